import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as the phone runs it: MicroEmulator's headless phone starts the MIDlet from the JAD,
 * keys are pressed on its display, and the game's statics are read from the MIDlet's class loader.
 */
final class Phone {
    /**
     * Key codes the emulated display takes: the game and soft keys are negative, and the digit
     * keys are their characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_0 = '0', KEY_1 = '1';

    /** Ends the game if it still runs: it saves on its way out. */
    static void end() throws Exception {
        // After the game has ended, the current MIDlet is another class, and the game must not be
        // destroyed twice.
        if (MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("CCMIDlet")) {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        }
    }

    /** Ends the game and forgets what the phone has saved: settings, progress and challenges. */
    static void wipe() throws Exception {
        end();
        // With "--rms file" the record stores are files in one folder per suite under this
        // directory. Only those files are deleted; the folders stay.
        java.io.File stores = new java.io.File(System.getProperty("user.home"), ".microemulator");
        for (java.io.File suite : stores.exists() ? stores.listFiles() : new java.io.File[0]) {
            for (java.io.File store : suite.isDirectory() ? suite.listFiles() : new java.io.File[0]) {
                store.delete();
            }
        }
    }

    /** Starts the game, ending one that still runs. */
    static void start() throws Exception {
        end();
        // The game's classes are loaded by the delegating class loader. The JAD gives the MIDlet's
        // properties, and CCMIDlet is the class that starts.
        Headless.main(new String[] {"--quiet", "--rms", "file", "--appclassloader", "delegating", "--appclasspath",
            GameState.class.getProtectionDomain().getCodeSource().getLocation().getPath(),
            "--propertiesjad", "racer.jad", "CCMIDlet"});
    }

    /** Presses a key for a moment, then waits for the game to take it in. */
    static void press(int key) throws InterruptedException {
        press(key, 60);
    }

    static void press(int key, long holdMillis) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        Thread.sleep(holdMillis);
        display.keyReleased(key);
        // Waits 400 ms after the release so the game's next frames see the key.
        Thread.sleep(400);
    }

    static void hold(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void release(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    /** From the first screen to the main menu, in English with the sound off. */
    static void toMainMenu() throws Exception {
        wipe();
        start();
        waitFor("SplashScreen", 5000);
        Thread.sleep(1000);
        press(DOWN);
        press(FIRE);
        Thread.sleep(600);
        press(DOWN);
        press(FIRE);
        waitFor("SplashScreen3", 3000);
        waitFor("SplashScreen2", 20000);
        Thread.sleep(2500);
    }

    /**
     * From car select to the race: FIRE, held over several frames, opens the setup menu on its
     * gears page and stays there; FIRE takes automatic gears, DOWN and FIRE the own throttle.
     */
    static boolean setUpCar(String race) throws Exception {
        if (!waitFor("TitleScene", 5000)) {
            return false;
        }
        Thread.sleep(2500);
        // Held 300 ms, so FIRE stays down over several frames.
        press(FIRE, 300);
        Object carSelect = of(get("GameState", "screenManager"), "screen");
        assertTrue("a held FIRE opens the gears page and stays on it", carSelect.getClass().getName().equals("TitleScene")
            && (Boolean) of(carSelect, "menuOpen") && field(carSelect, "menu", "currentIndex").equals(0));
        Thread.sleep(1200);
        press(FIRE);
        Thread.sleep(1200);
        press(DOWN);
        Thread.sleep(800);
        press(FIRE);
        boolean started = waitFor(race, 8000);
        Thread.sleep(1500);
        return started;
    }

    /** From track select: FIRE takes the track, then the car is set up and the race starts. */
    static void startRaceFromTrackSelect() throws Exception {
        assertTrue("track select", waitFor("GameScene", 5000));
        Thread.sleep(2500);
        press(FIRE);
        assertTrue("car select, then the race", setUpCar("RaceScene"));
    }

    /** Starts the countdown, finishes at once with the race's own '0' key, then presses FIRE. */
    static void finishRace(int fires) throws Exception {
        press(FIRE);
        Thread.sleep(4500);
        // The race's '0' key ends it at once; later FIREs step through the result screens, 1.2 s
        // apart.
        press(KEY_0);
        for (int i = 0; i < fires; i++) {
            Thread.sleep(1200);
            press(FIRE);
        }
    }

    /** A field of the car's body transform (m03 x, m13 y, m23 z, m02 and m22 the heading). */
    static int body(String field) throws Exception {
        Object transform = get("CarLoader", "bodySprite").getClass().getMethod("getTransform").invoke(get("CarLoader", "bodySprite"));
        return transform.getClass().getField(field).getInt(transform);
    }

    static Object get(String className, String field) throws Exception {
        return field(className, field).get(null);
    }

    static void set(String className, String field, Object value) throws Exception {
        field(className, field).set(null, value);
    }

    private static Field field(String className, String name) throws Exception {
        // Loaded through the running MIDlet's class loader. A class from the test's own classpath
        // would be a separate copy with separate statics.
        Field field = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A field of the object held in another object's field. */
    static Object field(Object owner, String name, String inner) throws Exception {
        return of(of(owner, name), inner);
    }

    /** A field of an object. */
    static Object of(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The class name of the screen the game shows. */
    static String screen() throws Exception {
        Object manager = get("GameState", "screenManager");
        Field screen = manager.getClass().getDeclaredField("screen");
        screen.setAccessible(true);
        Object current = screen.get(manager);
        // Null while no screen is set.
        return current == null ? null : current.getClass().getName();
    }

    /** Waits up to the given time for the game to show a screen of the given class. */
    static boolean waitFor(String screenClass, long millis) throws Exception {
        // Polls every 100 ms and returns false on timeout rather than failing, so each caller
        // chooses whether to assert.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (screenClass.equals(screen())) {
                return true;
            }
        }
        return false;
    }
}
