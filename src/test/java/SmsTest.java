import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** SMS challenges and the purchase, through the running game and the SMS stand-in's folder. */
public class SmsTest {
    private static final File FOLDER = new File(System.getProperty("sms.folder", "target/sms"));

    @Before
    public void emptyFolder() {
        for (File box : FOLDER.exists() ? FOLDER.listFiles() : new File[0]) {
            for (File message : box.listFiles()) {
                message.delete();
            }
        }
    }

    private static int menuPage() throws Exception {
        Object menu = Phone.field(Phone.get("GameState", "screenManager"), "screen", "screenManager");
        return ((Integer) menu.getClass().getMethod("getCurrentIndex").invoke(menu)).intValue();
    }

    private static void receive(String name, long time, int track, int count) throws Exception {
        new SmsSender("5550123", time, (byte) track, name, "Can you beat my time?").start();
        for (int i = 0; i < 50 && ((Integer) Phone.get("GameState", "highscoreCount")).intValue() < count; i++) {
            Thread.sleep(100);
        }
        assertEquals("stored", count, Phone.get("GameState", "highscoreCount"));
    }

    /** Main menu, single race, tarmac, then back from the track select: the menu shows anew. */
    private static void showMenuAgain() throws Exception {
        Phone.press(Phone.FIRE);
        Thread.sleep(1000);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameScene", 5000));
        Thread.sleep(2000);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor("SplashScreen2", 5000));
        Thread.sleep(2500);
    }

    @Test
    public void challengesAreStoredListedDeletedAndRaced() throws Exception {
        Phone.toMainMenu();
        receive("Bert", 60000L, 2, 1);
        receive("Anna", 4000L, 1, 2);
        showMenuAgain();
        assertEquals("the menu opens on the challenges", 15, menuPage());
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        assertEquals(16, menuPage());
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        assertEquals("deleted", 1, ((Integer) Phone.get("GameState", "highscoreCount")).intValue());
        assertEquals(12, menuPage());
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(800);
        showMenuAgain();
        assertEquals(15, menuPage());
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        assertEquals("accepted: the page of the challenge", 7, menuPage());
        assertEquals("5550100", Phone.get("GameState", "defaultOwner"));
        assertEquals("00:04:00", Phone.get("GameState", "defaultTime"));
        assertEquals(1, Phone.get("GameState", "frameCount"));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue("car select, then the challenge race", Phone.setUpCar("GamePlayScreen"));
        Thread.sleep(1000);
        Phone.press(Phone.FIRE);
        Thread.sleep(10000);
        assertEquals("the challenger's time ran out first", 0,
            Phone.field(Phone.get("GameState", "screenManager"), "screen", "outcome"));
    }

    @Test
    public void thePurchaseSmsIsSentAndGrantsNothing() throws Exception {
        Phone.toMainMenu();
        short unlocked = ((Short) Phone.get("GameState", "carIndex")).shortValue();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Thread.sleep(600);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("PurchaseScreen", 3000));
        Thread.sleep(500);
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(1000);
        File[] sent = new File(FOLDER, "+12345").listFiles();
        assertEquals(1, sent.length);
        assertTrue(new String(Files.readAllBytes(sent[0].toPath()), "UTF-8").endsWith("\nGOF"));
        assertTrue("the game has ended", !"CCMIDlet".equals(org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName()));
        assertEquals("no answer comes back", null, new File(FOLDER, "16576").list() == null ? null : (new File(FOLDER, "16576").list().length == 0 ? null : "a reply"));
        Phone.start();
        assertTrue(Phone.waitFor("SplashScreen", 5000));
        assertEquals("unpaid: nothing opens", unlocked, ((Short) Phone.get("GameState", "carIndex")).shortValue());
    }
}
