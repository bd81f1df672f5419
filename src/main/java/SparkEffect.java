/*
 * Keeps a ring of 8 spark particles in world coordinates. Each particle has a position, a velocity
 * and a per-axis random jitter. spawn places a particle at an anchor point on a Transformable,
 * update moves every particle one frame, and render draws the whole vertex array at once. The
 * three int arrays hold x, y, z per particle at indices i*3, i*3+1 and i*3+2. jitter's y slot is
 * overwritten by spawn and used as the floor height.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

public final class SparkEffect
implements ParticleEffect {
    private Vector3D origin;
    private static AffineTrans tmpTrans = new AffineTrans();
    private Vector3D scratch;
    private int[] vertices;
    private Texture texture;
    private int[] colors;
    private int index;
    private static int[] ZERO_INDEX = new int[]{0};
    private int[] jitter;
    private Transformable anchor;
    private int count;
    private int[] velocities;

    @Override
    public final void spawn(int velocityX, int velocityZ) {
        // The anchor's current transform maps origin into world space. The spark starts 10 above
        // that point, and the point's own y becomes its floor.
        tmpTrans = this.anchor.copyTransformTo(tmpTrans);
        this.scratch = CameraMath.transform(tmpTrans, this.origin, this.scratch);
        this.vertices[this.index] = this.scratch.x;
        this.vertices[this.index + 1] = this.scratch.y + 10;
        this.vertices[this.index + 2] = this.scratch.z;
        this.velocities[this.index] = velocityX;
        this.velocities[this.index + 1] = 5;
        this.velocities[this.index + 2] = velocityZ;
        this.jitter[this.index + 1] = this.scratch.y;
        // index advances 3 ints per spark and wraps at 24, so a ninth spawn overwrites the oldest
        // spark.
        this.index += 3;
        if (this.index >= this.vertices.length) {
            this.index = 0;
        }
    }

    @Override
    public final void render(Camera camera, Graphics3D graphics3D, Effect3D effect3D) {
        // The vertices are already in world space, so only the camera view is applied.
        camera.layout.setAffineTrans(camera.view);
        graphics3D.renderPrimitives(this.texture, 0, 0, camera.layout, effect3D, 0x5001010, this.count, this.vertices, ZERO_INDEX, this.colors, ZERO_INDEX);
    }

    @Override
    public final void update() {
        for (int i = 0; i < this.count; ++i) {
            // A spark moves only while above its floor; otherwise it is reset to 0,0,0 in the else
            // branch below.
            if (this.vertices[i * 3 + 1] > this.jitter[i * 3 + 1]) {
                this.vertices[i * 3] = this.vertices[i * 3] + (this.velocities[i * 3] + this.jitter[i * 3]);
                int slot = i * 3 + 1;
                // Post-decrement adds the old vertical speed and then lowers it by 1. Starting 10
                // above the floor with speed 5, y climbs to 25 above and falls back, dropping
                // below the floor on the thirteenth update.
                this.vertices[slot] = this.vertices[slot] + this.velocities[slot]--;
                slot = i * 3 + 2;
                this.vertices[slot] = this.vertices[slot] + (this.velocities[slot] + this.jitter[slot]);
                slot = i * 3;
                // Horizontal speeds halve each frame by arithmetic shift, so negative speeds
                // settle at -1 rather than 0, while the jitter keeps adding its drift.
                this.velocities[slot] = this.velocities[slot] >> 1;
                slot = i * 3 + 2;
                this.velocities[slot] = this.velocities[slot] >> 1;
                continue;
            }
            this.vertices[i * 3 + 2] = 0;
            this.vertices[i * 3 + 1] = 0;
            this.vertices[i * 3] = 0;
        }
    }

    public SparkEffect(int width, int height, Texture texture, int texX, int texY, int texWidth, int texHeight, Vector3D vector3D, Transformable transformable) {
        this.count = 8;
        this.texture = texture;
        this.origin = vector3D;
        this.scratch = new Vector3D();
        this.anchor = transformable;
        this.vertices = new int[24];
        this.colors = new int[8];
        this.colors[1] = 60;
        this.colors[0] = 60;
        this.colors[2] = 0;
        this.colors[3] = 129;
        this.colors[4] = 129;
        this.colors[5] = 159;
        this.colors[6] = 159;
        this.colors[7] = 0;
        this.index = 0;
        this.velocities = new int[24];
        this.jitter = new int[24];
        Random random = new Random();
        // Jitter values fall in -5..4, fixed per slot for the lifetime of the effect.
        for (int i = 0; i < this.jitter.length; ++i) {
            this.jitter[i] = random.nextInt(10) - 5;
        }
    }
}
