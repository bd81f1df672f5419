/*
 * Moves a figure from a SoftBody. Each update copies the body's computed transform to the main
 * figure and the optional attachment, turns the four segment nodes, then pushes the body along a
 * heading taken from its vertices with a force sized by steer. accelerate raises steer, while
 * brake and a per-update relaxation lower it; steerLeft and steerRight set drift and spin. When a
 * SplinePath is set, update also advances or rewinds a waypoint index by proximity. Tuning values
 * and the finished flag are static, so onFinished or a new Car affects every instance.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Display;

public final class Car
{
  private Transformable target;
  private FigureNode[] segments;
  private Transformable attachment;
  private SoftBody body;
  private AffineTrans scratchTransform;
  private float forceX;
  private float forceY;
  private float forceZ;
  /**
   * Signed force size: update scales the heading vector to this length, then eases it toward zero
   * by steerRate.
   */
  private float steer;
  /**
   * Weight that blends a second body axis into the push direction; update clears it after each
   * use.
   */
  private float drift;
  private int gear;
  public static float maxSteer;
  public static float maxDrift;
  public static float steerRate;
  private static float springRate;
  private static final float[] gearRatios;
  private static float vibrateThreshold;
  private static float damping;
  private int spin;
  private static int maxSpin;
  public static Display display;
  public static boolean vibrationEnabled;
  public static boolean manualGears;
  public static boolean autoThrottle;
  public static boolean attachmentVisible;
  /**
   * Static, so onFinished stops the driving step for every Car until a new Car is constructed.
   */
  private static boolean finished;
  private SplinePath path;
  private int waypointIndex;
  private boolean headingForward;
  public final void setHandler(final Visitor visitor) {
    this.body.accept(visitor);
  }
  
  /**
   * Moves steer toward a cap that depends on gear and mode. Each call adds or removes 2 *
   * steerRate, scaled by the gear ratio when manualGears is set.
   */
  public final void accelerate() {
    if (!Car.manualGears) {
      if (Car.autoThrottle) {
        // With autoThrottle, gear 1 leaves steer alone, gear 2 drives it up to maxSteer, and any
        // other gear drives it down toward -maxSteer.
        if (this.gear == 1) {
          return;
        }
        if (this.gear == 2) {
          if (this.steer < Car.maxSteer) {
            this.steer += 2.0f * Car.steerRate;
          }
          // A negative steer snaps to zero here, so accelerating from below zero cancels it in one
          // call.
          if (this.steer < 0.0f) {
            this.steer = 0.0f;
          }
          else {
            return;
          }
        }
        else if (this.steer > -Car.maxSteer) {
          this.steer -= 2.0f * Car.steerRate;
          return;
        }
      }
      else {
        if (this.steer < Car.maxSteer) {
          this.steer += 2.0f * Car.steerRate;
        }
        if (this.steer < 0.0f) {
          this.steer = 0.0f;
          return;
        }
      }
    }
    else {
      if (this.gear == 1) {
        return;
      }
      // Gear 0 has ratio -3, so the cap is 0.5 / -3, about -0.167, and each step adds -0.024. A
      // positive steer is zeroed after the step.
      if (this.gear == 0) {
        if (this.steer > Car.maxSteer / Car.gearRatios[this.gear]) {
          this.steer += 2.0f * Car.steerRate * Car.gearRatios[this.gear];
        }
        if (this.steer > 0.0f) {
          this.steer = 0.0f;
          return;
        }
      }
      else {
        // For gears 2 to 6 the cap is maxSteer over the ratio. For example, gear 2 gives 0.5 / 3,
        // about 0.167, in steps of 0.024, while gear 6 gives 0.5 in steps of 0.008.
        if (this.steer < Car.maxSteer / Car.gearRatios[this.gear]) {
          this.steer += 2.0f * Car.steerRate * Car.gearRatios[this.gear];
        }
        if (this.steer < 0.0f) {
          this.steer = 0.0f;
        }
      }
    }
  }
  
  public final void brake() {
    if (this.steer > -Car.maxSteer) {
      this.steer -= 2.0f * Car.steerRate;
    }
  }
  
  public final void steerRight() {
    this.drift = Car.maxDrift;
    // The bound is checked before adding, so spin can pass maxSpin by up to 40 (and steerLeft
    // likewise below -maxSpin); updateParts pulls it back.
    if (this.spin < Car.maxSpin) {
      this.spin += 40;
    }
  }
  
  public final void steerLeft() {
    this.drift = -Car.maxDrift;
    if (this.spin > -Car.maxSpin) {
      this.spin -= 40;
    }
  }
  
  public final int getSpin() {
    return this.spin;
  }
  
  public final int getSteerAngle() {
    // Uses the same 500 scale as rollWheels, so a maxSteer of 0.5 reads as 250.
    return (int)(this.steer * 500.0f);
  }
  
  public final void rollWheels(final float steer) {
    for (int i = 0; i < this.segments.length; ++i) {
      this.segments[i].addPitch((int)(steer * 500.0f));
    }
  }
  
  public final void updateParts(final long time, final int yaw) {
    this.segments[2].setYaw(yaw);
    this.segments[3].setYaw(yaw);
    // Spin decays by a tenth per call, truncated toward zero; for example, 40 becomes 36 and 9
    // becomes 8.
    this.spin = (int)(this.spin * 0.9f);
    this.segments[0].update(time);
    this.segments[1].update(time);
    this.segments[2].update(time);
    this.segments[3].update(time);
  }
  
  public final void update(final long time) {
    // The body's transform is pulled into the target first, so the attachment copied below gets
    // the latest body state.
    this.target.setTransform(this.body.computeTransform(this.target.getTransform()));
    if (this.attachment != null) {
      this.attachment.setTransform(this.target.getTransform());
    }
    this.updateParts(time, this.spin);
    this.rollWheels(this.steer);
    // The driving step runs only until onFinished() sets the shared finished flag.
    if (!Car.finished) {
      if (Car.autoThrottle) {
        this.accelerate();
      }
      // The push direction blends the axis from vertex 4-6 to 34-36 with the axis from 4-6 to
      // 14-16. Drift 0 uses only the first axis; drift 0.4 weights them 0.6 and 0.4.
      this.forceX = (this.body.input.vertices[34] - this.body.input.vertices[4]) * (1.0f - Math.abs(this.drift)) + (this.body.input.vertices[14] - this.body.input.vertices[4]) * this.drift;
      this.forceY = (this.body.input.vertices[35] - this.body.input.vertices[5]) * (1.0f - Math.abs(this.drift)) + (this.body.input.vertices[15] - this.body.input.vertices[5]) * this.drift;
      this.forceZ = (this.body.input.vertices[36] - this.body.input.vertices[6]) * (1.0f - Math.abs(this.drift)) + (this.body.input.vertices[16] - this.body.input.vertices[6]) * this.drift;
      // Dividing by the blended length makes the force length equal |steer|, pointing backward
      // when steer is negative.
      final float scale = this.steer / (float)Math.sqrt(this.forceX * this.forceX + this.forceY * this.forceY + this.forceZ * this.forceZ);
      this.forceX *= scale;
      this.forceY *= scale;
      this.forceZ *= scale;
      // The force, scaled by time, is added only to vertex groups 24-26 and 34-36, each only while
      // its processed flag is set.
      if (this.body.input.processed[2]) {
        this.body.input.vertices[24] += time * this.forceX;
        this.body.input.vertices[25] += time * this.forceY;
        this.body.input.vertices[26] += time * this.forceZ;
      }
      if (this.body.input.processed[3]) {
        this.body.input.vertices[34] += time * this.forceX;
        this.body.input.vertices[35] += time * this.forceY;
        this.body.input.vertices[36] += time * this.forceZ;
      }
      // steer relaxes toward zero by steerRate on every update, and stops there.
      if (this.steer > 0.0f) {
        this.steer = Math.max(this.steer - Car.steerRate, 0.0f);
      }
      if (this.steer < 0.0f) {
        this.steer = Math.min(this.steer + Car.steerRate, 0.0f);
      }
      // Drift lasts a single update, so steerLeft or steerRight must be called every frame to hold
      // it.
      this.drift = 0.0f;
      // Waypoint tracking stops once waypointIndex reaches the point count, since nothing here
      // wraps it forward.
      if (this.path != null && this.waypointIndex < this.path.getPointCount()) {
        final float toTargetX = this.path.getCoord(this.waypointIndex, 0) - this.body.input.vertices[4];
        final float toTargetY = this.path.getCoord(this.waypointIndex, 1) - this.body.input.vertices[5];
        final float toTargetZ = this.path.getCoord(this.waypointIndex, 2) - this.body.input.vertices[6];
        final float headingX = this.body.input.vertices[34] - this.body.input.vertices[4];
        final float headingY = this.body.input.vertices[35] - this.body.input.vertices[5];
        final float headingZ = this.body.input.vertices[36] - this.body.input.vertices[6];
        final float invTargetLength = 1.0f / (float)Math.sqrt(toTargetX * toTargetX + toTargetY * toTargetY + toTargetZ * toTargetZ);
        final float invHeadingLength = 1.0f / (float)Math.sqrt(headingX * headingX + headingY * headingY + headingZ * headingZ);
        final float targetDirX = toTargetX * invTargetLength;
        final float targetDirY = toTargetY * invTargetLength;
        final float targetDirZ = toTargetZ * invTargetLength;
        final float headingDirX = headingX * invHeadingLength;
        final float headingDirY = headingY * invHeadingLength;
        final float headingDirZ = headingZ * invHeadingLength;
        // hysteresis: the threshold depends on the current direction state
        float threshold = -0.25f;
        if (!this.headingForward) {
          threshold = 0.25f;
        }
        // The dot product of two unit vectors is the cosine of the angle between them. While heading
        // forward, the state holds until about 104°. Once turned away, the angle must drop to about
        // 76° to return.
        if (targetDirX * headingDirX + targetDirY * headingDirY + targetDirZ * headingDirZ < threshold) {
          this.headingForward = false;
        }
        else {
          this.headingForward = true;
        }
        if (this.headingForward) {
          // Advancing needs the body within 1000 units of the waypoint on every axis; the position
          // is truncated to int first.
          if (Math.abs((int)this.body.input.vertices[4] - this.path.getCoord(this.waypointIndex, 0)) < 1000.0f && Math.abs((int)this.body.input.vertices[5] - this.path.getCoord(this.waypointIndex, 1)) < 1000.0f && Math.abs((int)this.body.input.vertices[6] - this.path.getCoord(this.waypointIndex, 2)) < 1000.0f) {
            ++this.waypointIndex;
          }
        }
        else {
          // When turned away, the target is two points back, wrapping around. For example, with 10
          // points, index 0 checks point 8, and reaching it steps the index back one, from 0 to 9.
          final int previousIndex = (this.waypointIndex - 2 + this.path.getPointCount()) % this.path.getPointCount();
          if (Math.abs((int)this.body.input.vertices[4] - this.path.getCoord(previousIndex, 0)) < 1000.0f && Math.abs((int)this.body.input.vertices[5] - this.path.getCoord(previousIndex, 1)) < 1000.0f && Math.abs((int)this.body.input.vertices[6] - this.path.getCoord(previousIndex, 2)) < 1000.0f) {
            this.waypointIndex = (this.waypointIndex - 1 + this.path.getPointCount()) % this.path.getPointCount();
          }
        }
      }
      // On a body change the device vibrates for 100 ms if enabled, and steer above
      // vibrateThreshold loses half its excess; for example, 0.5 becomes 0.35.
      if (this.body.input.changed) {
        if (Car.vibrationEnabled) {
          Car.display.vibrate(100);
        }
        if (this.steer > Car.vibrateThreshold) {
          this.steer -= (this.steer - Car.vibrateThreshold) * 0.5f;
        }
      }
    }
  }
  
  public final float[] getMatrix(final float[] array) {
    return this.body.fillParams(array);
  }
  
  public final Vector3D getPosition() {
    return this.body.getSize();
  }
  
  /**
   * Sets the body to a Y rotation by angle plus a translation, then syncs target and attachment at
   * once, so no update is needed before rendering.
   */
  public final void placeAt(final int x, final int y, final int z, final int angle) {
    this.scratchTransform.setIdentity();
    this.scratchTransform.rotationY(angle);
    this.scratchTransform.m03 = x;
    this.scratchTransform.m13 = y;
    this.scratchTransform.m23 = z;
    this.body.applyTransform(this.scratchTransform);
    this.target.setTransform(this.body.computeTransform(this.target.getTransform()));
    if (this.attachment != null) {
      this.attachment.setTransform(this.target.getTransform());
    }
  }
  
  public final void resetPosition(final int x, final int y, final int z, final int angle) {
    this.placeAt(x, y, z, angle);
  }
  
  public final void setPath(final SplinePath path) {
    this.path = path;
    this.waypointIndex = 0;
  }
  
  public final boolean isHeadingForward() {
    return this.headingForward;
  }
  
  public final void render(final Camera camera, final Graphics3D graphics3D, final Effect3D effect3D) {
    this.target.render(camera, graphics3D, effect3D);
    this.segments[0].render(camera, graphics3D, effect3D);
    this.segments[1].render(camera, graphics3D, effect3D);
    this.segments[2].render(camera, graphics3D, effect3D);
    this.segments[3].render(camera, graphics3D, effect3D);
    if (this.attachment != null && Car.attachmentVisible) {
      this.attachment.render(camera, graphics3D, effect3D);
    }
  }
  
  /**
   * With manualGears set the gear ranges over 0..6, otherwise over 0..2.
   */
  public final void shiftUp() {
    if (Car.manualGears) {
      if (this.gear < 6) {
        ++this.gear;
      }
    }
    else if (this.gear < 2) {
      ++this.gear;
    }
  }
  
  public final void shiftDown() {
    if (this.gear > 0) {
      --this.gear;
    }
  }
  
  /**
   * Without manualGears the gear is derived from steer. For example, 0.46 exceeds 0.5 - 0.05 and gives
   * 5, while 0.2 gives 1. With manualGears it is gear - 1, ranging from -1 to 5.
   */
  public final int getGear() {
    if (!Car.manualGears) {
      if (this.steer == 0.0f) {
        return 0;
      }
      if (this.steer < 0.0f) {
        return -1;
      }
      // Thresholds fall with the index: ratio 1.0 gives 0.45, 1.2 about 0.367, 1.5 about 0.283,
      // 2.0 gives 0.2 and 3.0 about 0.117. A steer below all of them reads as 0.
      for (int i = 6; i > 1; --i) {
        if (this.steer > Car.maxSteer / Car.gearRatios[i] - 0.05f) {
          return i - 1;
        }
      }
      return 0;
    }
    else {
      return this.gear - 1;
    }
  }
  
  public final float getRpm() {
    if (this.getGear() > 0) {
      // Adding 1 to getGear() recovers the ratio index. For example, steer 0.3 reads as gear 3,
      // ratio 1.5 and cap about 0.333, so the result is 0.9, clamped to 0..1.
      return Math.min(1.0f, Math.max(0.0f, this.steer / (Car.maxSteer / Car.gearRatios[this.getGear() + 1])));
    }
    return 0.0f;
  }
  
  public final int getWaypointIndex() {
    return this.waypointIndex;
  }
  
  public static void onFinished() {
    Car.finished = true;
  }
  
  public Car(final float x, final float y, final float z, final float angleX, final float angleY, final float angleZ, final Transformable target, final Transformable[] array, final Transformable attachment) {
    super();
    this.waypointIndex = 0;
    this.headingForward = true;
    this.target = target;
    // The array's runtime type must be FigureNode[], and it must hold at least four elements.
    this.segments = (FigureNode[])array;
    final AffineTrans transform = target.getTransform();
    this.segments[0].setTransform2(transform);
    this.segments[1].setTransform2(transform);
    this.segments[2].setTransform2(transform);
    this.segments[3].setTransform2(transform);
    this.attachment = attachment;
    if (this.attachment != null) {
      attachment.setTransform(target.getTransform());
    }
    // The body starts at x, y, z with zero angles, using the static springRate and damping.
    this.body = new SoftBody(x, y, z, 0.0f, 0.0f, 0.0f, Car.springRate, Car.damping);
    this.steer = 0.0f;
    this.drift = 0.0f;
    this.forceZ = 0.0f;
    this.forceY = 0.0f;
    this.forceX = 0.0f;
    this.body.input.markDetached(true);
    this.scratchTransform = new AffineTrans();
    // Gear 1 starts neutral: accelerate returns at once for it in manual mode and with
    // autoThrottle.
    this.gear = 1;
    // Resetting these statics on construction re-enables driving for every Car and hides every
    // attachment.
    Car.finished = false;
    Car.attachmentVisible = false;
  }
  
  static {
    Car.maxSteer = 0.5f;
    Car.maxDrift = 0.4f;
    Car.steerRate = 0.004f;
    Car.springRate = 0.1f;
    // Index 1 holds 0 and is never a divisor: accelerate returns for gear 1, and getGear and
    // getRpm only reach indices 2 to 6.
    gearRatios = new float[] { -3.0f, 0.0f, 3.0f, 2.0f, 1.5f, 1.2f, 1.0f };
    Car.vibrateThreshold = 0.2f;
    Car.damping = 0.1f;
    Car.maxSpin = 512;
  }
}
