/*
 * Aims a camera from a stored eye point at a stored target point. setEye and setTarget only record
 * coordinates. update builds the eye position and the eye-to-target direction into static vectors,
 * passes them with a fixed up vector to the view's lookAt, and then calls roll, so update must
 * follow the setters.
 */
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class LookAtCamera extends Camera {
    private int eyeX;
    private int eyeY;
    private int eyeZ;
    private int targetX;
    private int targetY;
    private int targetZ;
    /**
     * These scratch vectors are static, so every instance shares them; update overwrites eyePos
     * and forwardVec on each call.
     */
    private static Vector3D eyePos = new Vector3D(0, 0, 0);
    private static Vector3D forwardVec = new Vector3D(0, 0, 4096);
    private static Vector3D upVec = new Vector3D(0, 4096, 0);

    public LookAtCamera(int i, int i2) {
        super(10, Short.MAX_VALUE, 1024, i, i2);
    }

    /**
     * Fills the caller's vector rather than allocating one, and returns that same vector.
     */
    public final Vector3D getPosition(Vector3D vector3D) {
        vector3D.x = this.eyeX;
        vector3D.y = this.eyeY;
        vector3D.z = this.eyeZ;
        return vector3D;
    }

    public final void setEye(int i, int i2, int i3) {
        this.eyeX = i;
        this.eyeY = i2;
        this.eyeZ = i3;
    }

    public final void setTarget(int i, int i2, int i3) {
        this.targetX = i;
        this.targetY = i2;
        this.targetZ = i3;
    }

    public final void update() {
        eyePos.set(this.eyeX, this.eyeY, this.eyeZ);
        forwardVec.set(this.targetX - this.eyeX, this.targetY - this.eyeY, this.targetZ - this.eyeZ);
        super.view.lookAt(eyePos, forwardVec, upVec);
        roll();
    }
}
