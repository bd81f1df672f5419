/*
 * Aims a camera from a hand-set eye toward a point fixed in a followed node's frame. The eye moves
 * only through setEye, while each update maps the anchor through the node's transform, turns the
 * result into a direction from the eye for lookAt, and then rolls.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class FollowCamera extends Camera
{
    private Transformable node;
    private Vector3D eye = new Vector3D(0, 0, 0);
    private Vector3D center = new Vector3D(0, 0, 0x1000);
    private Vector3D anchor;
    /**
     * Shared by all instances and overwritten on every update.
     */
    private static AffineTrans scratchTrans;
    private Vector3D up = new Vector3D(0, 0x1000, 0);

    public FollowCamera(int screenWidth, int screenHeight)
    {
        super(10, 32767, 1024, screenWidth, screenHeight);
        this.anchor = new Vector3D();
        this.anchor.set(this.anchor);

        if (scratchTrans == null)
        {
            scratchTrans = new AffineTrans();
        }
    }

    public final void resetUp()
    {
        // Points the up vector down the y axis; no method here turns it back.
        this.up.set(0, -0x1000, 0);
    }

    public final Vector3D getPosition(Vector3D result)
    {
        result.set(this.eye.x, this.eye.y, this.eye.z);
        return result;
    }

    public final void setNode(Transformable node)
    {
        this.node = node;
    }

    public final void setAnchor(Vector3D anchor)
    {
        this.anchor.set(anchor);
    }

    public final void setEye(int x, int y, int z)
    {
        this.eye.x = x;
        this.eye.y = y;
        this.eye.z = z;
    }

    public final void update()
    {
        if (this.node != null)
        {
            scratchTrans = this.node.copyTransformTo(scratchTrans);
            this.center = CameraMath.transform(scratchTrans, this.anchor, this.center);
            // A target of (500,0,800) with the eye at (100,0,200) gives the direction (400,0,600).
            this.center.x -= this.eye.x;
            this.center.y -= this.eye.y;
            this.center.z -= this.eye.z;
            super.view.lookAt(this.eye, this.center, this.up);
            roll();
        }
    }
}
