/*
 * Checks game rules by calling game classes directly inside a headless MicroEmulator, with no key
 * presses; phone starts the emulator once and builds a GameView before any test runs.
 * leaveFinishedRace fakes a finished race: it builds a RaceScene with a finished LapTimer and a
 * chosen elapsed time, sets the private fields by reflection, and runs RecordLapCommand, where the
 * tests expect best times and cup unlocks to be recorded. Each test sets the GameState statics it
 * depends on first. The replay test feeds ReplayPlayer synthetic frames whose entry 9 equals their
 * time, so interpolated results can be read straight off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.app.Headless;

/** The rules the races rest on: best times, unlocking the cups, the replay. */
@RunWith(Emulated.class)
public class RuleTest {
    @BeforeClass
    public static void phone() {
        // --quiet starts MicroEmulator without a window. GameView(null) is built before the tests,
        // which then use GameState.screenManager and scenes.
        Headless.main(new String[] {"--quiet"});
        new GameView(null);
    }

    /** Leaves a finished race through the pause menu's "main menu" entry. */
    private static void leaveFinishedRace(long time) throws Exception {
        RaceScene race = new RaceScene();
        // A LapTimer over ten zeroed ints, marked finished, stands for a completed race.
        LapTimer racer = new LapTimer(new int[10]);
        racer.finish();
        set(race, "racer", racer);
        set(race, "elapsedMillis", Long.valueOf(time));
        new RecordLapCommand(race).perform();
    }

    /**
     * Sets a field declared on owner's own class, even a private one; getDeclaredField does not
     * find inherited fields and throws NoSuchFieldException for them.
     */
    private static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    @Test
    public void bestTimeKeepsTheFastestRun() throws Exception {
        GameState.stage = 0;
        GameState.track = 4;
        // lapTimes[4] = 0 is the unset state, so the first time, 50000, must be stored as it
        // stands.
        GameState.lapTimes[4] = 0;
        leaveFinishedRace(50000);
        assertEquals(50000, GameState.lapTimes[4]);
        leaveFinishedRace(60000);
        // 60000 is slower and leaves 50000; 40000 is faster and replaces it, so only a lower time
        // overwrites.
        assertEquals(50000, GameState.lapTimes[4]);
        leaveFinishedRace(40000);
        assertEquals(40000, GameState.lapTimes[4]);
        // Leaving the race must switch screenManager to scenes[1].
        assertTrue(GameState.screenManager.getScreen() == GameState.scenes[1]);
    }

    @Test
    public void aCupSetInsideItsTargetsOpensTheNextCup() throws Exception {
        GameState.unlockedTrack = 2;
        // While unlockedTrack is 2, the unlock entry for 4 is disabled.
        StageUnlockAction secondCup = new StageUnlockAction(null, (short) 4);
        assertFalse(secondCup.isEnabled());
        // With stage 3 on track 2, the third track, the cup result comes from timerValues 0 to 2
        // compared with trackLengths 0 to 2; the first two are exactly on target.
        GameState.stage = 3;
        GameState.track = 2;
        GameState.timerValues[0] = GameState.trackLengths[0];
        GameState.timerValues[1] = GameState.trackLengths[1];
        // Track 2 is 1 ms over its target, so nothing opens. Set exactly to the target, it opens
        // and unlockedTrack goes from 2 to 5, so a time equal to the target counts as inside it.
        GameState.timerValues[2] = GameState.trackLengths[2] + 1;
        leaveFinishedRace(GameState.timerValues[2]);
        assertEquals("one millisecond too slow", 2, GameState.unlockedTrack);
        GameState.timerValues[2] = GameState.trackLengths[2];
        leaveFinishedRace(GameState.timerValues[2]);
        assertEquals(5, GameState.unlockedTrack);
        assertTrue(secondCup.isEnabled());
        // After the unlock, entry 4 is enabled while entry 5 is still not.
        assertFalse(new StageUnlockAction(null, (short) 5).isEnabled());
    }

    @Test
    public void replayPlaysTheRecordedRunBack() {
        // With 250 as the first argument, the state read at 375 ms comes from the sample at 250:
        // steer 250, gear 250 / 50 = 5, not skidding.
        ReplayPlayer replay = new ReplayPlayer(250L, 300000L);
        replay.load(null);
        float[] out = new float[16];
        // Before anything is recorded, interpolate writes -10000 into out[10].
        assertEquals("nothing recorded", -10000F, replay.interpolate(out, 0L)[10], 0F);
        replay.setStart(frame(0));
        // Samples every 50 ms from 50 to 1000, with steer value t, gear t / 50, skidding only
        // after 500 and frame[9] = t.
        for (long t = 50; t <= 1000; t += 50) {
            replay.record(frame(t), t, (int) t, (int) t / 50, t > 500, 0);
        }
        // lastPlayTime is moved to 1030 ms after the start, so the two samples at 1030 are
        // recorded at the current time. Of these, the first (gear 99, skidding) is kept and the
        // repeat at the same time is not.
        replay.lastPlayTime = 1030 - replay.startTime;
        replay.record(frame(1030), 1030, 1030, 99, true, 60);
        replay.record(frame(1030), 1030, 1, 1, false, 60);
        // frame[9] equals each frame's time, so linear interpolation gives back the time asked,
        // 375; steering is the stored value over 500, so 250 gives 0.5.
        assertEquals(375F, replay.interpolate(out, 375L)[9], 0.01F);
        assertEquals("the steering of the keyframe reached", 250 / 500F, replay.getSteer(), 0F);
        assertEquals(5, replay.getGear());
        assertFalse(replay.isSkidding());
        assertEquals(1030F, replay.interpolate(out, 1030L)[9], 0.01F);
        assertEquals("the last step is kept, a repeat is not", 99, replay.getGear());
        assertTrue(replay.isSkidding());
        // restart plays from the beginning again: at 100 ms, entry 9 interpolates to 100.
        replay.restart();
        assertEquals(100F, replay.interpolate(out, 100L)[9], 0.01F);
    }

    /**
     * Entry 9 carries the time; the other entries stay 0, apart from frame[0] = 1.
     */
    private static float[] frame(long t) {
        float[] frame = new float[16];
        frame[0] = 1F;
        frame[9] = t;
        return frame;
    }
}
