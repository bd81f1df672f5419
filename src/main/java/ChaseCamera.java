/*
 * Aims a camera from just behind a followed node toward a point fixed in that node's own frame.
 * Each update reads the node's transform and position, shifts the eye by the pivot, maps the
 * anchor through the transform to get the target, and turns the target into a direction from the
 * eye for lookAt before rolling. Until setNode supplies a node, update does nothing.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class ChaseCamera extends Camera
{
    private Transformable node = null;
    private Vector3D eye = new Vector3D(0, 0, 0);
    private Vector3D center = new Vector3D(0, 0, 0x1000);
    private Vector3D anchor;
    private Vector3D pivot;
    /**
     * Shared by every instance and made by the first constructor; each update overwrites it with
     * the node's transform.
     */
    private static AffineTrans scratchTrans;
    private Vector3D up = new Vector3D(0, 0x1000, 0);

    private ChaseCamera(int screenWidth, int screenHeight, Transformable node, Vector3D anchorPos, Vector3D pivotPos)
    {
        super(10, 32767, 1024, screenWidth, screenHeight);
        this.anchor = new Vector3D();
        // Copies components, so later changes to the caller's vectors do not move the camera.
        this.anchor.set(anchorPos);
        this.pivot = new Vector3D();
        this.pivot.set(pivotPos);

        if (scratchTrans == null)
        {
            scratchTrans = new AffineTrans();
        }
    }

    public ChaseCamera(int screenWidth, int screenHeight)
    {
        this(screenWidth, screenHeight, null, new Vector3D(0, 0, 0), new Vector3D(0, 0, 0));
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

    public final void setAnchor(Vector3D anchorPos)
    {
        this.anchor.set(anchorPos);
    }

    public final void setPivot(Vector3D pivotPos)
    {
        this.pivot.set(pivotPos);
    }

    public final void update()
    {
        if (this.node != null)
        {
            scratchTrans = this.node.copyTransformTo(scratchTrans);
            this.eye = this.node.getPosition(this.eye);
            // Only y is added: a node at (100,50,200) with pivot (10,20,30) gives an eye at
            // (90,70,170).
            this.eye.x -= this.pivot.x;
            this.eye.y += this.pivot.y;
            this.eye.z -= this.pivot.z;
            this.center = CameraMath.transform(scratchTrans, this.anchor, this.center);
            // Turns the world target into the direction from eye to target, which lookAt takes as
            // its look vector.
            this.center.x -= this.eye.x;
            this.center.y -= this.eye.y;
            this.center.z -= this.eye.z;
            super.view.lookAt(this.eye, this.center, this.up);
            roll();
        }
    }
}
