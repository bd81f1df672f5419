/*
 * Plays the whole game through Phone's headless emulator rather than the Emulated runner, reading
 * statics from the MIDlet's class loader. After wiping saved stores it picks English and sound
 * off, waits for the intro and the main menu, and checks that pausing and resuming the MIDlet sets
 * and clears the menu screen's suspended flag. It then toggles vibration and turns the display,
 * and leaves through the purchase screen. A second start without a wipe must bring those settings
 * back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The game started by the phone, played from the first screen. */
public class GameTest {
    @Test
    public void reachesTheMainMenuKeepsItsOptionsAndExits() throws Exception {
        Phone.wipe();
        Phone.start();
        assertTrue(Phone.waitFor("SplashScreen", 5000));
        Thread.sleep(1000);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Thread.sleep(600);
        // One DOWN on the language list selects index 1, English.
        assertEquals("English", 1, Phone.get("GameState", "language"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue("the intro", Phone.waitFor("SplashScreen3", 3000));
        assertTrue("the main menu", Phone.waitFor("SplashScreen2", 20000));
        Thread.sleep(3000);
        // pauseApp and startApp are called as the phone would call them, and the private suspended
        // flag of the current screen is read to see the effect.
        MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(300);
        Object menu = Phone.get("GameState", "screenManager").getClass().getMethod("getScreen").invoke(Phone.get("GameState", "screenManager"));
        java.lang.reflect.Field suspended = menu.getClass().getDeclaredField("suspended");
        suspended.setAccessible(true);
        assertTrue("a phone pause pauses the screen", suspended.getBoolean(menu));
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(300);
        assertTrue("and resumes it", !suspended.getBoolean(menu));
        // The vibration flag is compared by negation, so the test does not depend on its starting
        // value.
        boolean vibration = ((Boolean) Phone.get("GameState", "vibrationEnabled")).booleanValue();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Thread.sleep(600);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Thread.sleep(600);
        assertEquals(!vibration, Phone.get("GameState", "vibrationEnabled"));
        Phone.press(Phone.FIRE);
        Thread.sleep(600);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Thread.sleep(600);
        // The DOWN and FIRE in the display setting give screenSize 1.
        assertEquals("turned right", (short) 1, Phone.get("GameState", "screenSize"));
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(600);
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(600);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Thread.sleep(600);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertTrue("the buy prompt comes before the end", Phone.waitFor("PurchaseScreen", 3000));
        Thread.sleep(500);
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(1000);
        // After LEFT_SOFT on the purchase screen, the current MIDlet must no longer be CCMIDlet.
        assertTrue("the game has ended", !"CCMIDlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));

        // No wipe here, so what the first run saved on exit is what loads.
        Phone.start();
        assertTrue(Phone.waitFor("SplashScreen", 5000));
        assertEquals("saved and loaded back", !vibration, Phone.get("GameState", "vibrationEnabled"));
        assertEquals(1, Phone.get("GameState", "language"));
        // screenSize must be the chosen 1 even though the purchase screen was shown last.
        assertEquals("the display setting, not the purchase screen's upright one", (short) 1, Phone.get("GameState", "screenSize"));
    }
}
