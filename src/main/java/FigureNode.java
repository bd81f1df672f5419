/*
 * Places a Figure in the scene as a node. update builds the node's transform from a parent
 * transform, a fixed offset, yaw and pitch, and render draws the figure through the camera's view.
 * Each of the two methods then passes the same call on to super.parent, so this node is handled
 * before its parent.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class FigureNode
extends Transformable {
    private AffineTrans translation;
    private Vector3D offset;
    private Figure figure;
    private AffineTrans rotation;
    private AffineTrans baseTransform;
    private AffineTrans parentTransform;

    public FigureNode(Figure figure, int x, int y, int z, int angleZ) {
        new Vector3D();
        this.figure = figure;
        this.offset = new Vector3D(x, 26, z);
        this.parentTransform = new AffineTrans();
        this.translation = new AffineTrans();
        this.rotation = new AffineTrans();
        if (this.baseTransform == null) {
            this.baseTransform = new AffineTrans();
        }
        this.baseTransform.setIdentity();
    }

    /**
     * Keeps a reference to the given transform rather than a copy, so changes its owner makes show
     * up at the next update.
     */
    public final void setTransform2(AffineTrans transform) {
        this.parentTransform = transform;
    }

    @Override
    public final void render(Camera camera, Graphics3D graphics3D, Effect3D effect3D) {
        // Multiplying the view by the node transform takes the figure into camera space.
        // baseTransform is overwritten on every call.
        this.baseTransform.mul(camera.view, super.transform);
        camera.layout.setAffineTrans(this.baseTransform);
        graphics3D.renderFigure(this.figure, 0, 0, camera.layout, effect3D);
        super.parent.render(camera, graphics3D, effect3D);
    }

    /**
     * angleZ is stored, but update reads only angleX and angleY.
     */
    @Override
    public final void setRotation(int angleX, int angleY, int angleZ) {
        super.angleX = angleX;
        super.angleY = angleY;
        super.angleZ = angleZ;
    }

    public final void setYaw(int yaw) {
        super.angleY = yaw;
    }

    /**
     * Pitch accumulates across calls, while setYaw replaces the yaw.
     */
    public final void addPitch(int delta) {
        super.angleX = super.angleX + delta;
    }

    @Override
    public final void update(long delta) {
        // 4096 on the diagonal is the fixed-point unit scale, so this matrix is a pure translation
        // by the offset.
        this.translation.set(4096, 0, 0, this.offset.x, 0, 4096, 0, this.offset.y, 0, 0, 4096, this.offset.z);
        super.transform.set(this.parentTransform);
        // Post-multiplying yields parent × translation × rotY × rotX. A point is pitched first,
        // then yawed, then offset, then taken into the parent's space.
        super.transform.mul(this.translation);
        this.rotation.setRotationY(super.angleY);
        super.transform.mul(this.rotation);
        this.rotation.setRotationX(super.angleX);
        super.transform.mul(this.rotation);
        super.parent.update(delta);
    }
}
