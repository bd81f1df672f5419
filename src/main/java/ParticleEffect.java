/*
 * Interface with three calls: spawn with two ints, per-step update, and render through Camera and
 * Graphics3D.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public interface ParticleEffect {

    public void spawn(int x, int y);

    public void render(Camera camera, Graphics3D graphics3d, Effect3D effect);

    public void update();
}
