/*
 * Loads every .wb1 level through LevelLoader and checks the fields callers use: name, a 4-value
 * start pose, 10 checkpoint values, a racing line, textures and cameras. It then drives car 3
 * round each of the 12 tracks with a simple steering rule until LapTimer finishes inside the
 * track's target time. Two smaller tests cover LevelLoader's step-by-step loading and SplinePath's
 * poses at both ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The tracks: every level file loads whole, and a car driven along its racing line finishes a lap. */
@RunWith(Emulated.class)
public class LevelTest {
    /**
     * Index 0 is the splash level; 1 to 12 are the numbered tracks.
     */
    private static String level(int index) {
        return index == 0 ? "/content/level/splash.wb1" : "/content/level/" + index + ".wb1";
    }

    @Test
    public void everyLevelLoadsWithWhatItsCallersRelyOn() {
        // 13 levels. Expected difficulty is 1 for the splash and (i - 1) % 3 for track i, so
        // tracks 1, 2, 3 and 4 give 0, 1, 2 and 0.
        for (int i = 0; i <= 12; i++) {
            LevelLoader.load(level(i), false);
            assertNotNull(LevelLoader.levelName);
            assertEquals(4, LevelLoader.startPose.length);
            assertEquals(10, LevelLoader.checkpoints.length);
            assertTrue(LevelLoader.frameTime.getPointCount() >= 2);
            assertNotNull(LevelLoader.getTextures()[0]);
            assertNotNull(LevelLoader.getCameraAt((int) LevelLoader.startPose[0], (int) LevelLoader.startPose[2]));
            // A point far outside the grid must still yield a camera.
            assertNotNull("outside the grid", LevelLoader.getCameraAt(-100000, -100000));
            assertEquals("surface of track " + i, i == 0 ? 1 : (i - 1) % 3, LevelLoader.difficulty);
            // Every racing-line point must sit on ground of height 0.
            for (int p = 0; p < LevelLoader.frameTime.getPointCount(); p++) {
                assertEquals("ground under the racing line", 0, LevelLoader.levelData.heightAt(
                    (int) LevelLoader.frameTime.getCoord(p, 0), (int) LevelLoader.frameTime.getCoord(p, 2)));
            }
        }
        LevelLoader.unload();
        assertEquals(null, LevelLoader.frameTime);
    }

    @Test
    public void loadStepCountsDownToZero() {
        // loadStep returns the steps still left. The first call leaves count - 1, each further
        // call one fewer, ending at 0.
        LevelLoader.unload();
        int left = LevelLoader.loadStep(level(2));
        int steps = LevelLoader.getStepCount();
        assertTrue(steps >= 1);
        assertEquals(steps - 1, left);
        for (int i = 1; i < steps; i++) {
            assertEquals(steps - 1 - i, LevelLoader.loadStep(level(2)));
        }
        assertNotNull(LevelLoader.levelData);
        // Passing a different level path starts its loading over, so a positive remainder is
        // expected whenever steps exist.
        assertEquals("another level starts afresh", LevelLoader.getStepCount() > 0, LevelLoader.loadStep(level(3)) > 0);
    }

    @Test
    public void everyTrackIsDrivenRoundInsideItsTargetTime() {
        for (int track = 0; track < 12; track++) {
            GameState.track = track;
            GameState.selectedCar = 3;
            LevelLoader.load(level(track + 1), false);
            GameState.applyDifficultySettings();
            CarLoader.loadCar(false);
            Visitor visitor = new Visitor();
            visitor.setSolver(LevelLoader.levelData);
            CarLoader.car.setHandler(visitor);
            visitor.resetBodies();
            float[] start = LevelLoader.startPose;
            // The start is raised by 50. Its angle in degrees becomes 4096-unit turns with the
            // sign flipped, so 90° gives -1024.
            CarLoader.car.placeAt((int) start[0], (int) start[1] + 50, (int) start[2], -(int) (start[3] / 360F * 4096F));
            LapTimer timer = new LapTimer(LevelLoader.checkpoints);
            Vector3D position = new Vector3D();
            long time = 0;
            // Capped at 200000 ms, 4000 ticks, so a car that never finishes ends the loop and
            // fails the next assert.
            while (!timer.isFinished() && time < 200000) {
                CarLoader.bodySprite.getPosition(position);
                steerTowardsTheLine(position);
                CarLoader.car.accelerate();
                CarLoader.car.update(50L);
                visitor.step(50L);
                time += 50;
                CarLoader.bodySprite.getPosition(position);
                // Checked every tick: the car must never leave the ground by 100 or more.
                assertTrue("on the ground", Math.abs(position.y) < 100);
                timer.recordCheckpoint(position.x, position.z, time);
            }
            assertTrue("track " + (track + 1) + " finished", timer.isFinished());
            assertTrue("track " + (track + 1) + " in " + time, time < GameState.trackLengths[track]);
            assertTrue(CarLoader.car.isHeadingForward());
            // Reading progress after the lap must give 60 within 3.
            assertEquals(60, LapTimer.getProgress(), 3);
        }
    }

    @Test
    public void racingLineHasAPoseAtBothEnds() {
        // Three points make two segments. At t = 0 the heading is +z (m22 = 4096) and upright (m11
        // = 4096). t = 2 is at or past the end, so the pose there is (1000, 2000), and the heading
        // along the last diagonal gives m02 and m22 near 4096·cos45° ≈ 2896, above 2800.
        SplinePath path = new SplinePath();
        path.addPoint(0, 0, 0);
        path.addPoint(0, 0, 1000);
        path.addPoint(1000, 0, 2000);
        path.computeParameterization();
        AffineTrans start = path.evaluateTransform(0F, new AffineTrans());
        assertEquals("heads along +z", 4096, start.m22, 2);
        assertEquals(4096, start.m11, 2);
        AffineTrans end = path.evaluateTransform(2F, new AffineTrans());
        assertEquals("past the end is the end", 1000, end.m03);
        assertEquals(2000, end.m23);
        assertTrue("heading along the last stretch", end.m02 > 2800 && end.m22 > 2800);
    }

    /** Turns the car towards the racing line's point after the one it is heading for. */
    private static void steerTowardsTheLine(Vector3D position) {
        // Aims one point past the current waypoint, clamped to the last point of the line.
        int next = Math.min(CarLoader.car.getWaypointIndex() + 1, LevelLoader.frameTime.getPointCount() - 1);
        float dx = LevelLoader.frameTime.getCoord(next, 0) - position.x;
        float dz = LevelLoader.frameTime.getCoord(next, 2) - position.z;
        AffineTrans heading = CarLoader.bodySprite.getTransform();
        // Cross product of the heading (m02, m22) with the direction to the target, divided by
        // 4096 and the distance, giving the sine of the angle between them. For a heading of +z
        // with the target at dx = -100, dz = 0, side = 4096·100 / (4096·100) = 1, so it steers
        // left. Within ±0.1 (about 5.7°) it does not steer.
        float side = (heading.m02 * dz - heading.m22 * dx) / (4096F * (float) Math.sqrt(dx * dx + dz * dz));
        if (side > 0.1F) {
            CarLoader.car.steerLeft();
        } else if (side < -0.1F) {
            CarLoader.car.steerRight();
        }
    }
}
