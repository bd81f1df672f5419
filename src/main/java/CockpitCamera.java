import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * The in-car camera: the eye sits at a fixed point of the car (the driver's head) and looks along
 * the car's heading with the car's up, taken from the car's live transform.
 */
public final class CockpitCamera extends Camera
{
    private AffineTrans carTransform;
    private Vector3D anchor = new Vector3D();
    private Vector3D eye = new Vector3D();
    /**
     * Micro3D fixed point, where 0x1000 is 1.0: looking down +z with +y up until the first update.
     */
    private Vector3D forward = new Vector3D(0, 0, 0x1000);
    private Vector3D up = new Vector3D(0, 0x1000, 0);

    public CockpitCamera(int screenWidth, int screenHeight, Vector3D eyeAnchor)
    {
        super(10, 32767, 1024, screenWidth, screenHeight);
        this.anchor.set(eyeAnchor);
    }

    /** Keeps the car's transform; the camera follows it on every update. */
    public final void follow(AffineTrans transform)
    {
        this.carTransform = transform;
    }

    public final Vector3D getPosition(Vector3D result)
    {
        result.set(this.eye);
        return result;
    }

    public final void update()
    {
        // Until follow is called, update does nothing and the eye stays at the origin.
        if (this.carTransform != null)
        {
            // The anchor is in car-local coordinates; the car's transform carries it into the
            // world.
            this.eye = CameraMath.transform(this.carTransform, this.anchor, this.eye);
            // The third column of the transform is the car's local z axis, taken as forward; the
            // second column, its y axis, is taken as up.
            this.forward.set(this.carTransform.m02, this.carTransform.m12, this.carTransform.m22);
            this.up.set(this.carTransform.m01, this.carTransform.m11, this.carTransform.m21);
            super.view.lookAt(this.eye, this.forward, this.up);
            roll();
        }
    }
}
