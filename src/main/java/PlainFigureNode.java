/*
 * Draws a figure under the camera's rotation alone, so it keeps the same place relative to the
 * viewer whatever the camera position, then hands rendering and updates to the parent node.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class PlainFigureNode extends Transformable
{
  private Figure figure;
  /**
   * Static, so every instance shares it; each constructor resets it to identity, and render
   * overwrites it before use.
   */
  private static AffineTrans sharedTransform;
  
  public PlainFigureNode(final Figure figure) {
    super();
    this.figure = figure;
    if (PlainFigureNode.sharedTransform == null) {
      PlainFigureNode.sharedTransform = new AffineTrans();
    }
    PlainFigureNode.sharedTransform.setIdentity();
  }
  
  public final void render(final Camera camera, final Graphics3D graphics3D, final Effect3D effect3D) {
    PlainFigureNode.sharedTransform.set(camera.view);
    // keep only the camera rotation, dropping its translation
    PlainFigureNode.sharedTransform.m23 = 0;
    PlainFigureNode.sharedTransform.m13 = 0;
    PlainFigureNode.sharedTransform.m03 = 0;
    camera.layout.setAffineTrans(PlainFigureNode.sharedTransform);
    graphics3D.drawFigure(this.figure, 0, 0, camera.layout, effect3D);
    super.parent.render(camera, graphics3D, effect3D);
  }
  
  public final void update(final long time) {
    super.parent.update(time);
  }
}
