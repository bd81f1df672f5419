/*
 * A Camera whose position is always the origin and whose view is rebuilt on each update as a fixed
 * rotation about Z with no translation.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class RotationTransform extends Camera {
    private int frameCount;
    private int yawStep;
    private int pitchStep;
    private int rollStep;
    private int offsetX;
    private int offsetY;

    /**
     * These scratch matrices are static: the first constructor creates them, and every instance's
     * update shares and overwrites them.
     */
    private static AffineTrans tempRotation;
    private static AffineTrans tempTransform;

    public RotationTransform(int x0, int x1) {
        super(10, 32767, 1024, x0, x1);
        if (tempRotation == null) {
            tempRotation = new AffineTrans();
        }
        if (tempTransform == null) {
            tempTransform = new AffineTrans();
        }
        frameCount = yawStep = pitchStep = rollStep = offsetX = 0;
        offsetY = 0;
    }

    public final Vector3D getPosition(Vector3D vector3D) {
        vector3D.set(0, 0, 0);
        return vector3D;
    }

    public final void update() {
        tempRotation.setIdentity();
        tempTransform.setIdentity();
        // micro3d counts 4096 units per full turn, so 2048 is a half turn. The zero X and Y
        // rotations and the identity translation change nothing, so view ends as that half turn.
        tempRotation.rotationZ(2048);
        tempTransform.rotationX(0);
        tempRotation.mul(tempTransform);
        tempTransform.rotationY(0);
        tempRotation.mul(tempTransform);

        tempTransform.setIdentity();
        tempTransform.m03 = 0;
        tempTransform.m13 = 0;
        tempTransform.m23 = 0;

        view.mul(tempRotation, tempTransform);
    }
}
