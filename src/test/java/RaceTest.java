/*
 * Drives the emulated game end to end through the Phone helper: key presses and holds, sleeps that
 * give the game time to react, and reflective reads of game fields such as GameState statics and
 * the car body's matrix entries. Each test starts from the main menu, and startSingleRace holds
 * the menu walk shared by the two tests that need a plain race. The tests also force internal
 * state by reflection and restart the MIDlet to check what is saved. Positions are read in the
 * fixed-point units of AffineTrans, where 4096 is 1.0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Races played through the running game, from the main menu. */
public class RaceTest {
    /** From the first screen: Single race, the first class, the first track, the race. */
    private static void startSingleRace() throws Exception {
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        // The 800 ms pause gives the class screen time to open, so the second FIRE does not land
        // on the previous screen.
        Thread.sleep(800);
        Phone.press(Phone.FIRE);
        Phone.startRaceFromTrackSelect();
    }

    @Test
    public void singleRaceIsDrivenToTheFinishAndKeepsItsBestTime() throws Exception {
        startSingleRace();
        // autoThrottle must be false, so the car should only move while UP is held; startZ is the
        // body's z translation (m23) before driving.
        assertEquals(Boolean.FALSE, Phone.get("Car", "autoThrottle"));
        int startZ = Phone.body("m23");
        Phone.press(Phone.FIRE);
        // FIRE and a 4.5 s wait come before UP is held; after 3 s of UP, m23 must have grown by
        // more than 1500 units.
        Thread.sleep(4500);
        Phone.hold(Phone.UP);
        Thread.sleep(3000);
        assertTrue("UP drives the car up the track", Phone.body("m23") > startZ + 1500);
        Phone.hold(Phone.LEFT);
        Thread.sleep(400);
        Phone.release(Phone.LEFT);
        // m02 is a fixed-point matrix entry (4096 = 1.0). After 400 ms of LEFT it must be below
        // -300, about -0.07, and UP stays held so the car keeps moving while it turns.
        int left = Phone.body("m02");
        assertTrue("LEFT turns the car to its left (local -x): " + left, left < -300);
        Phone.hold(Phone.RIGHT);
        Thread.sleep(800);
        Phone.release(Phone.RIGHT);
        Phone.release(Phone.UP);
        // RIGHT is held twice as long as LEFT, so the entry must end more than 500 (about 0.12)
        // above the left-turn value; UP is released only after the turn.
        assertTrue("RIGHT turns it back: " + left + " " + Phone.body("m02"), Phone.body("m02") > left + 500);
        // KEY_1 must make screenManager.screen.currentCamera a CockpitCamera, checked by class
        // name.
        Phone.press(Phone.KEY_1);
        assertEquals("the in-car view", "CockpitCamera",
            Phone.field(Phone.get("GameState", "screenManager"), "screen", "currentCamera").getClass().getName());
        Thread.sleep(1000);
        Object race = Phone.of(Phone.get("GameState", "screenManager"), "screen");
        // lapTimeMillis is private, so reflection sets it to 400 ms of carried-over time. Half a
        // second later it must be under 100, meaning the race loop works the backlog off instead
        // of keeping it.
        java.lang.reflect.Field carried = race.getClass().getDeclaredField("lapTimeMillis");
        carried.setAccessible(true);
        carried.setLong(race, 400L);
        Thread.sleep(500);
        assertTrue("the eight steps a 400 ms stall leaves are run: " + carried.getLong(race), carried.getLong(race) < 100);
        // KEY_0, then two FIREs 1.5 s apart, must bring back the main menu (SplashScreen2) within
        // 5 s.
        Phone.press(Phone.KEY_0);
        Thread.sleep(1500);
        Phone.press(Phone.FIRE);
        Thread.sleep(1500);
        Phone.press(Phone.FIRE);
        assertTrue("back to the main menu", Phone.waitFor("SplashScreen2", 5000));
        // lapTimes[0] is the best time of the first track in milliseconds; 4 to 30 s fits the few
        // seconds driven above and rules out an unset 0.
        long best = ((long[]) Phone.get("GameState", "lapTimes"))[0];
        assertTrue("best time stored: " + best, best > 4000 && best < 30000);
    }

    @Test
    public void singleRaceChosenAfterBackingOutOfBluetoothHostIsASingleRace() throws Exception {
        Phone.toMainMenu();
        // Two DOWNs and FIRE open the third main-menu entry, then DOWN and FIRE pick the entry
        // that sets raceMode to 2, which the assertion calls host.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        assertEquals("host", (short) 2, Phone.get("GameState", "raceMode"));
        // LEFT_SOFT backs out of hosting. The same FIRE, pause, FIRE and track-select steps as
        // startSingleRace then have to start the race.
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(800);
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        Phone.press(Phone.FIRE);
        Phone.startRaceFromTrackSelect();
    }

    @Test
    public void aHeldKeyMovesThePauseMenuFocusByOneItem() throws Exception {
        startSingleRace();
        // LEFT_SOFT opens the pause menu during the race, and DOWN is then held for 600 ms.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN, 600);
        Object menu = Phone.field(Phone.get("GameState", "screenManager"), "screen", "menuStack");
        // The focused screen is the one in menuStack.screens at currentIndex. Its focus.itemIndex
        // must be the item the message calls restart, so the 600 ms hold moved the focus by only
        // one item.
        Object screen = ((Object[]) Phone.of(menu, "screens"))[(Integer) Phone.of(menu, "currentIndex")];
        assertEquals("restart", 0x56, Phone.field(screen, "focus", "itemIndex"));
        Thread.sleep(1000);
        // One more DOWN and FIRE choose the next entry, which must lead back to the main menu.
        Phone.press(Phone.DOWN);
        Thread.sleep(1000);
        Phone.press(Phone.FIRE);
        assertTrue("main menu", Phone.waitFor("SplashScreen2", 5000));
    }

    @Test
    public void championshipSetUnlocksTheNextCupAndIsSaved() throws Exception {
        Phone.toMainMenu();
        // The test needs a start where unlockedTrack is 2; it must rise to 5 once the set is won.
        assertEquals((short) 2, Phone.get("GameState", "unlockedTrack"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        Phone.press(Phone.FIRE);
        Phone.startRaceFromTrackSelect();
        // The first track is finished here. The loop then plays tracks 1 and 2, each time waiting
        // for GameScene, checking GameState.track, pressing FIRE and waiting for RaceScene.
        Phone.finishRace(2);
        for (int track = 1; track < 3; track++) {
            assertTrue("the next track of the cup", Phone.waitFor("GameScene", 5000));
            assertEquals(track, Phone.get("GameState", "track"));
            Thread.sleep(2500);
            Phone.press(Phone.FIRE);
            assertTrue(Phone.waitFor("RaceScene", 8000));
            Thread.sleep(1500);
            Phone.finishRace(track == 2 ? 1 : 2);
        }
        Thread.sleep(500);
        // phase 2 is the results table after the third race, and unlockedTrack is already 5 before
        // any key is pressed there.
        assertEquals("results table", 2, Phone.field(Phone.get("GameState", "screenManager"), "screen", "phase"));
        assertEquals("the next cup and cars are open", (short) 5, Phone.get("GameState", "unlockedTrack"));
        // Four FIRE presses, 1.2 s apart, step from the results back to the main menu.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(1200);
            Phone.press(Phone.FIRE);
        }
        assertTrue("set over", Phone.waitFor("SplashScreen2", 5000));
        // destroyApp(true) ends the MIDlet and Phone.start runs it again, so a value of 5 after
        // the restart must have been read back from storage, not kept in memory.
        org.microemu.MIDletBridge.getMIDletAccess().destroyApp(true);
        Thread.sleep(500);
        Phone.start();
        assertTrue(Phone.waitFor("SplashScreen", 5000));
        assertEquals("saved", (short) 5, Phone.get("GameState", "unlockedTrack"));
    }
}
