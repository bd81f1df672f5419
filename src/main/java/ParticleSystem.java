/*
 * Keeps a fixed ring of particles in flat arrays: positions and velocities hold x, y, z per
 * particle, and colors holds eight ints per particle. spawn recycles the next slot, placing it at
 * origin as moved by the source's current transform, while update moves every particle and grows
 * its first two color entries. render draws all count particles in one renderPrimitives call,
 * spawned or not.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.util.Random;

public final class ParticleSystem implements ParticleEffect {

    private Texture texture;
    private int[] positions;
    private int[] colors;
    private static int[] texcoords = {0};
    private int[] velocities;
    private Vector3D position;
    private Vector3D origin;
    private Transformable source;
    private int count;
    private int cursor;
    private int color;
    private int maxSize;
    /**
     * Shared by all instances; each spawn overwrites it with the source transform.
     */
    private static AffineTrans tempTransform = new AffineTrans();

    public ParticleSystem(int maxParticles, int particleColor, int maxSizeVal,
                          Texture particleTexture, int unused1, int unused2, int unused3, int unused4,
                          Vector3D initialPosition, Transformable sourceTransform) {
        count = maxParticles;
        texture = particleTexture;
        origin = initialPosition;
        position = new Vector3D();
        source = sourceTransform;
        positions = new int[maxParticles * 3];
        colors = new int[maxParticles * 8];
        for (int i = 0; i < maxParticles; i++) {
            colors[i * 8] = particleColor;
            colors[i * 8 + 1] = particleColor;
            colors[i * 8 + 2] = 0;
            colors[i * 8 + 3] = 129;
            colors[i * 8 + 4] = 192;
            colors[i * 8 + 5] = 159;
            colors[i * 8 + 6] = 223;
            colors[i * 8 + 7] = 0;
        }
        cursor = 0;
        velocities = new int[maxParticles * 3];
        Random rnd = new Random();
        // Initial velocities are 0 to 9 per axis; spawn replaces only x and z, so y keeps its
        // random value for the slot's lifetime.
        for (int i = 0; i < velocities.length; i++) {
            velocities[i] = rnd.nextInt(10);
        }
        color = particleColor;
        maxSize = maxSizeVal;
    }

    public final void spawn(int x, int y) {
        tempTransform = source.copyTransformTo(tempTransform);
        position = CameraMath.transform(tempTransform, origin, position);
        positions[cursor] = position.x;
        positions[cursor + 1] = position.y;
        positions[cursor + 2] = position.z;
        velocities[cursor] = x;
        velocities[cursor + 2] = y;
        // cursor counts ints in positions, so cursor / 3 is the particle index and the shift by 3
        // multiplies by eight: cursor 6 gives particle 2 and colors[16].
        colors[(cursor / 3) << 3] = color;
        colors[((cursor / 3) << 3) + 1] = color;
        cursor += 3;
        if (cursor >= positions.length) {
            cursor = 0;
        }
    }

    public final void render(Camera camera, Graphics3D graphics3d, Effect3D effect) {
        // The view is loaded into the layout before each render so stored positions are drawn
        // through the camera's current view.
        camera.layout.setAffineTrans(camera.view);
        graphics3d.renderPrimitives(texture, 0, 0, camera.layout, effect, 83894336, count, positions, texcoords, colors, texcoords);
    }

    public final void update() {
        for (int i = 0; i < count; i++) {
            // horizontal velocity is halved every step
            positions[i * 3] += (velocities[i * 3] >>= 1);
            positions[i * 3 + 1] += velocities[i * 3 + 1];
            // Integer halving runs 9, 4, 2, 1, 0, so x and z motion dies out within a few updates.
            positions[i * 3 + 2] += (velocities[i * 3 + 2] >>= 1);
            // The first two entries grow by 4 until they reach or pass maxSize; the third shifts
            // by 10 * (vy - 5), so vy 7 adds 20 and vy 2 subtracts 30.
            if (colors[i * 8] < maxSize) {
                colors[i * 8] += 4;
                colors[i * 8 + 1] += 4;
            }
            colors[i * 8 + 2] += 10 * (velocities[i * 3 + 1] - 5);
        }
    }
}
