import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public abstract class Camera {
    private float tanHalfFov;
    public AffineTrans view;
    private int farClip;
    private int nearClip;
    public FigureLayout layout;
    private static AffineTrans rollTrans = new AffineTrans();

    public Camera(int near, int far, int fov, int screenWidth, int screenHeight) {
        this.view = new AffineTrans();
        this.view.lookAt(new Vector3D(0, 0, 0), new Vector3D(0, 0, 4096), new Vector3D(0, 4096, 0));
        this.layout = new FigureLayout();
        this.nearClip = 10;
        this.farClip = 32767;
        // The fov argument goes unused; the half-angle tangent is always taken at 512 units,
        // matching the 1024 passed to setPerspective below.
        this.tanHalfFov = (float) Util3D.sin(512) / (float) Util3D.cos(512);
        this.layout.setPerspective(this.nearClip, this.farClip, 1024);
        // The projection centre is the screen midpoint, so a 176x220 screen projects around (88,
        // 110).
        this.layout.setCenter(screenWidth / 2, screenHeight / 2);
    }

    public final void resetPerspective(int fov) {
        this.tanHalfFov = (float) Util3D.sin(256) / (float) Util3D.cos(256);
        this.layout.setPerspective(this.nearClip, this.farClip, 512);
    }

    /**
     * fovAngle is in the same angle units as Util3D.sin, and its half gives the tangent that
     * isVisible uses.
     */
    public final void setPerspective(int newNear, int newFar, int fovAngle) {
        this.nearClip = newNear;
        this.farClip = newFar;
        this.tanHalfFov = (float) Util3D.sin(fovAngle / 2) / (float) Util3D.cos(fovAngle / 2);
        this.layout.setPerspective(this.nearClip, this.farClip, fovAngle);
    }

    // Tests a sphere at (x, y, z) with the given radius against the view frustum.
    public final boolean isVisible(int x, int y, int z, int radius) {
        // A sphere counts as visible when it overlaps the near-far slab on z and its larger
        // lateral extent fits inside the cone at that depth; behind the camera z*tan goes
        // negative, so only a sphere reaching forward past nearClip passes.
        if (z + radius > this.nearClip && z - radius < this.farClip && Math.max(Math.abs(x), Math.abs(y)) - radius < (float) z * this.tanHalfFov) {
            return true;
        }
        return false;
    }

    /**
     * Rolls the view a quarter turn about Z for a turned display: SharedState.sharedValue 1 by
     * +1024, 2 by -1024; any other value leaves it unrolled. The roll is multiplied on the left,
     * so it is applied after the look-at in view space.
     */
    protected final void roll() {
        switch (SharedState.sharedValue) {
            case 1:
                rollTrans.setIdentity();
                rollTrans.rotationZ(1024);
                this.view.mul(rollTrans, this.view);
                break;
            case 2:
                rollTrans.setIdentity();
                rollTrans.rotationZ(-1024);
                this.view.mul(rollTrans, this.view);
                break;
        }
    }

    public abstract Vector3D getPosition(Vector3D position);

    public abstract void update();
}
