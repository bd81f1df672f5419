/*
 * Base for scene objects that hold a local AffineTrans and a parent link, with rotation built from
 * stored angles. Each instance starts at identity, with the shared RootTransformable as parent
 * until addChild reassigns it. setRotation rewrites only the 3x3 part and setPosition only the
 * translation, so each keeps what the other set. Subclasses supply update and render.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Vector3D;

public abstract class Transformable {
	/**
	 * One root shared by all instances as their default parent.
	 */
	private static Transformable defaultParent = new RootTransformable();
	protected Transformable parent;
	protected AffineTrans transform;
	/**
	 * Both scratch matrices are static and reused by every setRotation call, so no matrix is
	 * allocated per call.
	 */
	private static AffineTrans scratchTransform;
	private static AffineTrans scratchRotation;
	protected int angleX;
	protected int angleY;
	protected int angleZ;

	public Transformable() {
		this.parent = defaultParent;
		this.transform = new AffineTrans();
		this.transform.setIdentity();
		if(scratchTransform == null) {
			scratchTransform = new AffineTrans();
		}

		scratchTransform.setIdentity();
		if(scratchRotation == null) {
			scratchRotation = new AffineTrans();
		}

		scratchRotation.setIdentity();
	}

	public abstract void update(long time);

	/**
	 * Returns the child so calls can be chained on it; the parent keeps no list of its children.
	 */
	public final Transformable addChild(Transformable child) {
		child.parent = this;
		return child;
	}

	public abstract void render(Camera camera, Graphics3D graphics3D, Effect3D effect3D);

	public final void setPosition(int x, int y, int z) {
		// m03, m13 and m23 form the translation column.
		this.transform.m03 = x;
		this.transform.m13 = y;
		this.transform.m23 = z;
	}

	public void setRotation(int x, int y, int z) {
		this.angleX = x;
		this.angleY = y;
		this.angleZ = z;
		// scratchTransform becomes the Z rotation multiplied by the X rotation and then by the Y
		// rotation; changing this order changes the resulting orientation.
		scratchTransform.rotationZ(this.angleZ);
		scratchRotation.rotationX(this.angleX);
		scratchTransform.mul(scratchRotation);
		scratchRotation.rotationY(this.angleY);
		scratchTransform.mul(scratchRotation);
		// Only the 3x3 rotation part is copied, leaving the translation from setPosition in place.
		this.transform.m00 = scratchTransform.m00;
		this.transform.m01 = scratchTransform.m01;
		this.transform.m02 = scratchTransform.m02;
		this.transform.m10 = scratchTransform.m10;
		this.transform.m11 = scratchTransform.m11;
		this.transform.m12 = scratchTransform.m12;
		this.transform.m20 = scratchTransform.m20;
		this.transform.m21 = scratchTransform.m21;
		this.transform.m22 = scratchTransform.m22;
	}

	public final void setPose(int x, int y, int z, int xRot, int yRot, int zRot) {
		// Uses only x, z and yRot: height and the X and Z angles are all set to 0.
		this.setPosition(x, 0, z);
		this.setRotation(0, yRot, 0);
	}

	public final void setTransform(AffineTrans transform) {
		// Replaces the whole matrix, translation included, without updating the stored angles.
		this.transform.set(transform);
	}

	public final Vector3D getPosition(Vector3D dest) {
		dest.set(this.transform.m03, this.transform.m13, this.transform.m23);
		return dest;
	}

	public final AffineTrans getTransform() {
		// Returns the live matrix, so changes made by the caller alter this object's transform.
		return this.transform;
	}

	public final AffineTrans copyTransformTo(AffineTrans dest) {
		// Fills dest instead, for callers that need a copy they can change without affecting this
		// object.
		dest.set(this.transform);
		return dest;
	}
}
