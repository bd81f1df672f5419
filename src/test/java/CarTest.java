/*
 * Builds CarLoader's car on a one-cell TerrainGrid of flat ground, sometimes with a wall. Each
 * test drives it in 50 ms ticks, and each tick runs the car's update and then the Visitor's step.
 * Results are read from the body sprite's transform: m03, m13 and m23 for position, m02 for the
 * sideways heading. Other tests call pieces directly: a lone VertexBuffer falling, LineBoundary
 * projection, two SoftBodies in contact, and LapTimer sector rating. The @Before method sets
 * difficulty 0 and applies it before each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mascotcapsule.micro3d.v3.AffineTrans;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The car: CarLoader builds it, the Visitor steps its soft body against the colliders. */
@RunWith(Emulated.class)
public class CarTest {
    /**
     * Rebuilt by ground() and by the tests that make their own, so no test steps another test's
     * bodies.
     */
    private Visitor visitor;

    /** One 4096-unit cell of flat ground at height 0, with a wall at z = 1500 if asked. */
    private void ground(boolean wall) {
        // With a wall, the EdgeClampConstraint is listed before the floor's BoundsCollider in the
        // single cell.
        Collider[] cell = wall
            ? new Collider[] {new EdgeClampConstraint(-2100, 2100, 1500, 4096, (short) 2), new BoundsCollider(-2100, 2100, -2100, 2100, 0)}
            : new Collider[] {new BoundsCollider(-2100, 2100, -2100, 2100, 0)};
        // Car 0 is loaded fresh on each call. The order is: load, give the visitor its solver,
        // hand the car to the visitor, then reset the bodies.
        GameState.selectedCar = 0;
        CarLoader.loadCar(false);
        visitor = new Visitor();
        visitor.setSolver(new TerrainGrid(new Transformable[1], new int[1], new Collider[][] {cell}, 1, 1, 1));
        CarLoader.car.setHandler(visitor);
        visitor.resetBodies();
    }

    /**
     * steer is a sign: negative presses left, positive right, zero neither. Keys are applied
     * before update so the car sees them within the same tick.
     */
    private void drive(int steps, boolean throttle, int steer) {
        for (int i = 0; i < steps; i++) {
            if (throttle) {
                CarLoader.car.accelerate();
            }
            if (steer < 0) {
                CarLoader.car.steerLeft();
            } else if (steer > 0) {
                CarLoader.car.steerRight();
            }
            CarLoader.car.update(50L);
            visitor.step(50L);
        }
    }

    private static AffineTrans body() {
        return CarLoader.bodySprite.getTransform();
    }

    @Before
    public void level() {
        LevelLoader.difficulty = 0;
        GameState.applyDifficultySettings();
    }

    @Test
    public void fallsOntoTheFloorAndRests() {
        ground(false);
        // Dropped from a height of 600. After 60 ticks (3 s) the height must be within 40 of the
        // floor, and 20 more ticks must move it by at most 2.
        CarLoader.car.placeAt(0, 600, -1000, 0);
        drive(60, false, 0);
        int height = body().m13;
        drive(20, false, 0);
        assertTrue("on the floor: " + height, Math.abs(height) < 40);
        assertEquals("at rest", height, body().m13, 2);
    }

    @Test
    public void throttleDrivesAlongTheHeading() {
        ground(false);
        // A heading of -1024 out of 4096 is a quarter turn. Starting at x 1500, 50 throttle ticks
        // must bring x below 500 while z stays within 300 of 0.
        CarLoader.car.placeAt(1500, 50, 0, -1024);
        drive(50, true, 0);
        assertTrue("a quarter turn faces -x: " + body().m03, body().m03 < 500);
        assertEquals(0, body().m23, 300);
    }

    @Test
    public void steeringTurnsLeftAndRight() {
        ground(false);
        // The same start is driven twice, with ground rebuilt in between. Only the steering key
        // differs, so the two final m02 values must have opposite signs and each must exceed 200
        // in size.
        CarLoader.car.placeAt(0, 50, -1800, 0);
        drive(10, true, 0);
        drive(10, true, -1);
        int left = body().m02;
        ground(false);
        CarLoader.car.placeAt(0, 50, -1800, 0);
        drive(10, true, 0);
        drive(10, true, 1);
        int right = body().m02;
        assertTrue("the two keys turn opposite ways: " + left + " " + right, left * right < 0);
        assertTrue(Math.abs(left) > 200 && Math.abs(right) > 200);
    }

    @Test
    public void wallStopsTheCar() {
        // The wall is at z = 1500 and the start is at z = -1500. After 80 throttle ticks (4 s) the
        // car must have passed z 500 but not the wall.
        ground(true);
        CarLoader.car.placeAt(0, 50, -1500, 0);
        drive(80, true, 0);
        assertTrue("held by the wall: " + body().m23, body().m23 <= 1500);
        assertTrue(body().m23 > 500);
    }

    @Test
    public void releasedThrottleLetsTheCarComeToRest() throws Exception {
        ground(false);
        CarLoader.car.placeAt(0, 50, -1800, 0);
        // In manual gears, four shiftUp calls reach gear 5, as the assert message states. 11
        // throttle ticks and then 200 idle ticks must leave steer back at exactly 0.
        Car.manualGears = true;
        for (int i = 0; i < 4; i++) {
            CarLoader.car.shiftUp();
        }
        drive(11, true, 0);
        drive(200, false, 0);
        Car.manualGears = false;
        // steer is private, so it is read by reflection.
        java.lang.reflect.Field steer = Car.class.getDeclaredField("steer");
        steer.setAccessible(true);
        assertEquals("gear 5 steps steer by 2.4 times the rate it relaxes by", 0F, steer.getFloat(CarLoader.car), 0F);
        int z = body().m23;
        drive(100, false, 0);
        assertEquals("at rest", z, body().m23, 2);
    }

    @Test
    public void aBodyWithNoContactListenersIsStepped() {
        // Ten floats with 100 at index 2, 5 and 8. Index 5 is the height checked after one 50 ms
        // step with no colliders.
        VertexBuffer point = new VertexBuffer(new float[] {0, 0, 100, 0, 0, 100, 0, 0, 100, 0}, 0, 0, null);
        visitor = new Visitor();
        visitor.addBody(point);
        visitor.step(50L);
        assertTrue("it falls", point.vertices[5] < 100);
    }

    @Test
    public void lineBoundaryPutsAPointOnItsLine() {
        // The point starts at x 20 (index 4) and z 30 (index 6). Projecting it onto x + z = 100
        // gives (20 + 25, 30 + 25) = (45, 55). Projecting (60, 20) onto x = z gives (40, 40). The
        // last argument, 3 or 1, selects which of the two lines is used.
        VertexBuffer point = new VertexBuffer(new float[] {0, 0, 0, 0, 20, 0, 30, 0, 0, 0}, 0, 0, null);
        new LineBoundary(0, 100, 0, 100, (short) 3).collide(point, 0);
        assertEquals("the foot on x + z = 100", 45F, point.vertices[4], 0.01F);
        assertEquals(55F, point.vertices[6], 0.01F);
        point.vertices[4] = 60;
        point.vertices[6] = 20;
        new LineBoundary(0, 100, 0, 100, (short) 1).collide(point, 0);
        assertEquals("the foot on x = z", 40F, point.vertices[4], 0.01F);
        assertEquals(40F, point.vertices[6], 0.01F);
    }

    @Test
    public void softBodiesTouchWithTheirFacingCorners() {
        visitor = new Visitor();
        // Two 100-unit bodies at x 0 and 140. The step uses 0 ms, and the test checks that both
        // report changed input and that their facing vertices moved apart.
        SoftBody near = new SoftBody(100, 100, 100, 0, 0, 0, 0.1F, 0.1F);
        SoftBody far = new SoftBody(100, 100, 100, 140, 0, 0, 0.1F, 0.1F);
        near.accept(visitor);
        far.accept(visitor);
        visitor.resetBodies();
        visitor.step(0L);
        assertTrue("40 apart, the corner spheres overlap", near.input.changed && far.input.changed);
        assertTrue("the near body's +x corner is pushed back: " + near.input.vertices[14], near.input.vertices[14] < 50);
        assertTrue(far.input.vertices[4] > 90);
    }

    @Test
    public void lapTimerRatesEachSectorAgainstItsReferenceTime() {
        GameState.track = 0;
        long[] reference = GameState.sectorTimes[0];
        // The checkpoint array reads as the x/z corners (0,0), (0,10000), (10000,10000),
        // (10000,0), (0,0). Sector 0 ends exactly on its reference time and is rated 1. Sector 1
        // is 1 ms over and is rated 2, with a lap time of reference[1] + 1. Sector 2 ends on its
        // reference and is rated 1. The lap finishes only with the last call, 5000 ms later.
        LapTimer timer = new LapTimer(new int[] {0, 0, 0, 10000, 10000, 10000, 10000, 0, 0, 0});
        timer.recordCheckpoint(0, 5000, 1000);
        timer.recordCheckpoint(0, 10500, reference[0]);
        timer.recordCheckpoint(9500, 10000, reference[0] + reference[1] + 1);
        assertEquals(2, timer.getSectorStates().length - 2);
        timer.recordCheckpoint(10000, 0, reference[0] + reference[1] + reference[2]);
        assertTrue(!timer.isFinished());
        timer.recordCheckpoint(300, -300, reference[0] + reference[1] + reference[2] + 5000);
        assertTrue(timer.isFinished());
        assertEquals(1, timer.getSectorStates()[0]);
        assertEquals(2, timer.getSectorStates()[1]);
        assertEquals(1, timer.getSectorStates()[2]);
        assertEquals(1, timer.getSectorStates()[3]);
        assertEquals(reference[1] + 1, timer.getLapTimes()[1]);
    }
}
