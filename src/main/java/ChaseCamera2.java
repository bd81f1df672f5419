/*
 * Third-person camera that follows a Transformable. Each update maps two anchor points from the
 * target's local space into world space through the target's current transform. It eases the eye
 * toward the first point and aims along the offset to the second, then rebuilds the inherited view
 * with lookAt and an optional quarter-turn roll. The eye keeps its position between frames, so the
 * camera trails the target and the gap shrinks by a third per call. With no target set, update
 * leaves the view as it was.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class ChaseCamera2
extends Camera {
    /**
     * The scratch transforms are static, so every instance shares them. tmpTransA is created by
     * the first constructor call and refilled from the target at the start of each update.
     */
    private static AffineTrans tmpTransB = new AffineTrans();
    private Vector3D center;
    private Vector3D up;
    private Vector3D eye;
    private static AffineTrans tmpTransA;
    private Transformable target;
    private Vector3D anchorTarget;
    private Vector3D anchorEye;

    /**
     * Copies the eye into the caller's vector and returns that same vector, so a caller can reuse
     * one instance every frame.
     */
    public final Vector3D getPosition(Vector3D position) {
        position.set(this.eye.x, this.eye.y, this.eye.z);
        return position;
    }

    public final void setTarget(Transformable transformable) {
        this.target = transformable;
    }

    /**
     * Copies the components, so later changes to the caller's vector do not move this anchor.
     */
    public final void setAnchorEye(Vector3D anchor) {
        this.anchorEye.set(anchor);
    }

    public final void setAnchorTarget(Vector3D anchor) {
        this.anchorTarget.set(anchor);
    }

    public final void setEye(int x, int y, int z) {
        this.eye.x = x;
        this.eye.y = y;
        this.eye.z = z;
    }

    @Override
    public final void update() {
        if (this.target != null) {
            tmpTransA = this.target.copyTransformTo(tmpTransA);
            // center first holds the target anchor in world space; it is the point the eye eases
            // toward.
            this.center = CameraMath.transform(tmpTransA, this.anchorTarget, this.center);
            // Ease the eye a third of the way towards its goal each frame.
            this.eye.x -= (this.eye.x - this.center.x) / 3;
            // Integer division truncates toward zero, so a gap below 3 never closes. For example,
            // eye.x starting at 0 toward 90 steps to 30, 50, 63, 72, 78, 82, 84, 86, 87, 88, then
            // stays 2 short.
            this.eye.y -= (this.eye.y - this.center.y) / 3;
            this.eye.z -= (this.eye.z - this.center.z) / 3;
            // center is reused: it now holds the eye anchor in world space, and after subtracting
            // the eye it becomes the direction passed to lookAt.
            this.center = CameraMath.transform(tmpTransA, this.anchorEye, this.center);
            this.center.x -= this.eye.x;
            this.center.y -= this.eye.y;
            this.center.z -= this.eye.z;
            super.view.lookAt(this.eye, this.center, this.up);
            // This is the same roll as Camera.roll, using this class's own scratch transform after
            // lookAt has rebuilt the view.
            switch (SharedState.sharedValue) {
                case 1: {
                    tmpTransB.setIdentity();
                    tmpTransB.rotationZ(1024);
                    super.view.mul(tmpTransB, super.view);
                    return;
                }
                case 2: {
                    tmpTransB.setIdentity();
                    tmpTransB.rotationZ(-1024);
                    super.view.mul(tmpTransB, super.view);
                    return;
                }
            }
        }
    }

    private ChaseCamera2(int screenWidth, int screenHeight, Transformable transformable, Vector3D eyeAnchor, Vector3D targetAnchor, int distance) {
        // The anchors are copied into vectors this camera owns. target starts null, so update does
        // nothing until setTarget is called.
        super(10, 32767, 1024, screenWidth, screenHeight);
        this.target = null;
        this.center = new Vector3D(0, 0, 4096);
        this.up = new Vector3D(0, 4096, 0);
        this.eye = new Vector3D(0, 0, 0);
        this.anchorEye = new Vector3D();
        this.anchorEye.set(eyeAnchor);
        this.anchorTarget = new Vector3D();
        this.anchorTarget.set(targetAnchor);
        if (tmpTransA == null) {
            tmpTransA = new AffineTrans();
        }
    }

    public ChaseCamera2(int screenWidth, int screenHeight) {
        this(screenWidth, screenHeight, null, new Vector3D(0, 0, 0), new Vector3D(0, 0, 0), 100);
    }
}
