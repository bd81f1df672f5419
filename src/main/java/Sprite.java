/*
 * Renders a figure placed by its own transform in camera space, skipping the draw when
 * camera.isVisible rejects the resulting position for partId, then passes render and update on to
 * the parent node.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class Sprite extends Transformable
{
  private Figure figure;
  private int partId;
  private static AffineTrans sharedTransform;
  
  public Sprite(final Figure figure, final int partId) {
    super();
    this.figure = figure;
    this.partId = partId;
    if (Sprite.sharedTransform == null) {
      Sprite.sharedTransform = new AffineTrans();
    }
    Sprite.sharedTransform.setIdentity();
  }
  
  public final void render(final Camera camera, final Graphics3D graphics3D, final Effect3D effect3D) {
    // The camera view is applied after the node transform, so m03, m13 and m23 hold the node's
    // position as seen by the camera.
    Sprite.sharedTransform.mul(camera.view, this.transform);
    camera.layout.setAffineTrans(Sprite.sharedTransform);
    if (camera.isVisible(Sprite.sharedTransform.m03, Sprite.sharedTransform.m13, Sprite.sharedTransform.m23, this.partId)) {
      graphics3D.renderFigure(this.figure, 0, 0, camera.layout, effect3D);
    }
    super.parent.render(camera, graphics3D, effect3D);
  }
  
  public final void update(final long time) {
    super.parent.update(time);
  }
}
