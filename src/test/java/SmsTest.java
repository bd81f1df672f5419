/*
 * Runs the game with SMS going through the folder-based SMS connection, and checks both the game's
 * screens and the files left in that folder. The folder is wiped before each test, so counts of
 * files and subfolders cover only that test. sendTime fills in and submits the race-end form by
 * calling its CommandListener directly, while singleRace and fireToTheMenu move between races and
 * the main menu. The first test sends times to the number the game listens on, to a number no copy
 * has and to an empty number, then races and deletes the challenge it picked. The second sends the
 * purchase message and checks that nothing is unlocked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** SMS challenges and the purchase, through the running game and the SMS stand-in's folder. */
public class SmsTest {
    /**
     * The SMS connection reads the same sms.folder property but falls back to racer-sms in the
     * temporary folder, so the property must be set for both sides to use one folder.
     */
    private static final File FOLDER = new File(System.getProperty("sms.folder", "target/sms"));

    @Before
    public void emptyFolder() throws Exception {
        if (FOLDER.exists()) {
            // Reverse order puts the deepest paths first, since File.delete cannot remove a folder
            // that still has entries; the folder itself goes last.
            Files.walk(FOLDER.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    private static Object menu() throws Exception {
        return Phone.of(Phone.get("GameState", "screenManager"), "screen");
    }

    private static int menuPage() throws Exception {
        // The menu keeps its own screenManager of pages. getCurrentIndex is called by reflection
        // and gives the page number the tests compare with 15, 16 and 7.
        Object pages = Phone.of(menu(), "screenManager");
        return ((Integer) pages.getClass().getMethod("getCurrentIndex").invoke(pages)).intValue();
    }

    private static int challenges() throws Exception {
        // highscoreCount is the number of stored challenges, which the tests use as the count of
        // received messages.
        return ((Integer) Phone.get("GameState", "highscoreCount")).intValue();
    }

    /** A single race of the class chosen with the given DOWN presses, finished at once, then its replay. */
    private static void singleRace(int downs) throws Exception {
        // FIRE from the main menu, a 1 s pause, then the DOWN presses pick the class and FIRE
        // confirms it; finishRace(1) ends the race, and 1.2 s lets the end screen appear.
        Phone.press(Phone.FIRE);
        Thread.sleep(1000);
        for (int i = 0; i < downs; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.startRaceFromTrackSelect();
        Phone.finishRace(1);
        Thread.sleep(1200);
    }

    /** FIRE leaves for the main menu, which opens anew. */
    private static void fireToTheMenu() throws Exception {
        Phone.press(Phone.FIRE);
        // SplashScreen2 must appear within 5 s, and 2.5 s more pass before the next key.
        assertTrue(Phone.waitFor("SplashScreen2", 5000));
        Thread.sleep(2500);
    }

    /** At the race end the right soft key opens the form; the player fills it in and sends. */
    private static void sendTime(String number, String name) throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        Thread.sleep(800);
        Object form = Phone.of(menu(), "raceState");
        ((TextField) Phone.of(form, "nameField")).setString(number);
        ((TextField) Phone.of(form, "secondField")).setString(name);
        ((CommandListener) form).commandAction((Command) Phone.of(form, "okCommand"), (Displayable) form);
        Thread.sleep(1500);
        // Two FIREs follow the send, leaving the screen where the next call can open the form
        // again.
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        Phone.press(Phone.FIRE);
        Thread.sleep(1200);
    }

    @Test
    public void challengesSentFromTheRaceEndReachTheirNumberAndTheChosenOneIsRacedAndDeleted() throws Exception {
        Phone.toMainMenu();
        // hintsEnabled must be TRUE; the assertion calls it the phone's SMS support.
        assertEquals("the phone can send SMS", Boolean.TRUE, Phone.get("GameState", "hintsEnabled"));
        singleRace(0);
        // Three sends from one race end: to the number the SMS connection listens on by default,
        // to 999, and to an empty number.
        sendTime("5550100", "Anna");
        sendTime("999", "Nobody");
        sendTime("", "Empty");
        Thread.sleep(1000);
        // Only the message to the listening number is received, which also deletes its file. The
        // one to 999 stays as a single file in 999/16576, port 16576. The empty number makes no
        // subfolder, so the folder holds exactly two: 999 and the receiver's.
        assertEquals("only the copy with the number gets it", 1, challenges());
        assertEquals("no copy has 999", 1, new File(FOLDER, "999/16576").list().length);
        assertEquals("an empty number sends nothing", 2, FOLDER.list().length);
        fireToTheMenu();
        // Back at the menu, the page shown first is 15, the challenges page.
        assertEquals("the menu opens on the challenges", 15, menuPage());
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(800);
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(800);
        // A second race, with one DOWN at class select, sends a second challenge to the same
        // number, making two.
        singleRace(1);
        sendTime("5550100", "Bert");
        assertEquals(2, challenges());
        fireToTheMenu();
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        // FIRE opens page 16, the chosen challenge, whose unusedItem text starts with the sender's
        // name, then the number, each on its own line.
        assertEquals(16, menuPage());
        assertTrue("the page of the chosen one", ((String) Phone.of(Phone.of(menu(), "unusedItem"), "text")).startsWith("Bert\n5550100\n"));
        Phone.press(Phone.DOWN);
        // DOWN then FIRE accept it: page 7 shows the challenge, and GameState.track is set to its
        // track, 1.
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        assertEquals("accepted: the page of the challenge", 7, menuPage());
        assertEquals("the chosen one's track", 1, Phone.get("GameState", "track"));
        Phone.press(Phone.RIGHT_SOFT);
        // RIGHT_SOFT goes to car select; setUpCar must reach GamePlayScreen, then FIRE starts the
        // race and 10 s pass with no key held.
        assertTrue("car select, then the challenge race", Phone.setUpCar("GamePlayScreen"));
        Thread.sleep(1000);
        Phone.press(Phone.FIRE);
        Thread.sleep(10000);
        // With nothing driven, the player cannot finish, so outcome must be 0, the challenger's
        // time running out first.
        assertEquals("the challenger's time ran out first", 0, Phone.of(menu(), "outcome"));
        // LEFT_SOFT, two DOWNs and FIRE leave the race; two FIREs at the menu then delete the
        // raced challenge.
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(1000);
        Phone.press(Phone.DOWN);
        Thread.sleep(1000);
        Phone.press(Phone.DOWN);
        Thread.sleep(1000);
        fireToTheMenu();
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        assertEquals("deleted", 1, challenges());
        // GameState is loaded through the running MIDlet's class loader, so the static
        // getHighscore called is the game's own; entry 3 of the remaining record is the first
        // race's sender name.
        Class<?> state = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameState");
        assertEquals("the other one is left", "Anna", ((String[]) state.getMethod("getHighscore", int.class).invoke(null, 0))[3]);
    }

    @Test
    public void thePurchaseSmsIsSentAndGrantsNothing() throws Exception {
        Phone.toMainMenu();
        short unlocked = ((Short) Phone.get("GameState", "unlockedTrack")).shortValue();
        // UP then FIRE, DOWN then FIRE must reach PurchaseScreen, where LEFT_SOFT sends the
        // purchase message.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Thread.sleep(600);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("PurchaseScreen", 3000));
        Thread.sleep(500);
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(1000);
        // A message to a number with no port lands straight in that number's folder, +12345, as
        // one file: the sender number, a newline, then the payload, which must end with a line
        // GOF.
        File[] sent = new File(FOLDER, "+12345").listFiles();
        assertEquals(1, sent.length);
        assertTrue(new String(Files.readAllBytes(sent[0].toPath()), "UTF-8").endsWith("\nGOF"));
        // The running MIDlet is no longer CCMIDlet, so the game has closed after sending.
        assertTrue("the game has ended", !"CCMIDlet".equals(org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName()));
        // list() is null because the folder for the default number's port 16576 was never created:
        // no reply arrived after the wipe.
        assertEquals("no answer comes back", null, new File(FOLDER, "5550100/16576").list());
        Phone.start();
        assertTrue(Phone.waitFor("SplashScreen", 5000));
        // After the restart, unlockedTrack must equal the value read before the purchase.
        assertEquals("unpaid: nothing opens", unlocked, ((Short) Phone.get("GameState", "unlockedTrack")).shortValue());
    }
}
