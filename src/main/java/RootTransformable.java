import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * The end of every parent chain: updating or rendering it does nothing.
 */
final class RootTransformable extends Transformable {
	/**
	 * Empty on purpose: calls that reach the end of a chain have no effect.
	 */
	public final void update(long time) {
	}

	public final void render(Camera camera, Graphics3D graphics3D, Effect3D effect3D) {
	}
}
