/*
 * Models a box-shaped soft body as eight corner particles joined by springs, with eight spheres
 * attached for collision. The constructor builds the particle buffer, one spring group linking
 * every pair of corners, and a MeshData of spheres. computeTransform and fillParams read the box's
 * orientation and position back from the three edges at particle 0, while applyTransform places
 * every particle from a given transform. update moves the sphere centres into world space from the
 * current corners and then updates nextScreen, and enter(MeshData) pushes overlapping spheres of
 * two meshes apart and marks both materials changed.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class SoftBody extends GameScreen {

    private SpringConstraints[] groups;

    private float width;
    private float height;
    private float depth;

    /**
     * 4096 divided by each size, so an edge of rest length times this gives 4096, the fixed-point
     * 1.0 of micro3d's AffineTrans. For example, sizeX 200 gives 20.48, and 200 * 20.48 = 4096.
     */
    private float scaleX;
    private float scaleY;
    private float scaleZ;

    public SoftBody(float sizeX, float sizeY, float sizeZ, float centerX, float centerY, float centerZ, float stiffness, float damping) {
        width = sizeX;
        height = sizeY;
        depth = sizeZ;

        scaleX = 1.0f / sizeX * 4096.0f;
        scaleY = 1.0f / sizeY * 4096.0f;
        scaleZ = 1.0f / sizeZ * 4096.0f;

        // The four bottom particles (negative Y) take this as their first value and the four top
        // ones take 1.0.
        float scale = defaultHalf;
        // ten floats per particle: a factor, the local corner position and two world-space copies
        float[] vertices = new float[]{
                scale, -sizeX * 0.5f + centerX, -sizeY * 0.5f + centerY, -sizeZ * 0.5f + centerZ, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, // particle 0
                scale,  sizeX * 0.5f + centerX, -sizeY * 0.5f + centerY, -sizeZ * 0.5f + centerZ, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, // particle 1
                scale,  sizeX * 0.5f + centerX, -sizeY * 0.5f + centerY,  sizeZ * 0.5f + centerZ, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, // particle 2
                scale, -sizeX * 0.5f + centerX, -sizeY * 0.5f + centerY,  sizeZ * 0.5f + centerZ, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, // particle 3
                1.0f,  -sizeX * 0.5f + centerX,  sizeY * 0.5f + centerY, -sizeZ * 0.5f + centerZ, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, // particle 4
                1.0f,   sizeX * 0.5f + centerX,  sizeY * 0.5f + centerY, -sizeZ * 0.5f + centerZ, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, // particle 5
                1.0f,   sizeX * 0.5f + centerX,  sizeY * 0.5f + centerY,  sizeZ * 0.5f + centerZ, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, // particle 6
                1.0f,  -sizeX * 0.5f + centerX,  sizeY * 0.5f + centerY,  sizeZ * 0.5f + centerZ, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f  // particle 7
        };
        // Created with one slot and passed to VertexBuffer before the slot is filled, because
        // SpringConstraints needs that buffer first.
        groups = new SpringConstraints[1];
        input = new VertexBuffer(vertices, stiffness, damping, groups);
        // Pairs of record offsets, each a particle number times ten. The 28 pairs cover every pair
        // of the 8 corners exactly once, so the box is braced along its edges, across its faces
        // and through its body.
        int[] indices = new int[]{
                0, 10, 10, 20, 20, 30, 30, 0, // bottom face edges
                40, 50, 50, 60, 60, 70, 70, 40, // top face edges
                0, 40, 10, 50, 20, 60, 30, 70, // vertical edges
                0, 20, 10, 30, 40, 60, 50, 70, // bottom and top face diagonals
                0, 50, 10, 40, 20, 70, 30, 60, // front and back face diagonals
                0, 70, 30, 40, 20, 50, 10, 60, // side face diagonals
                0, 60, 10, 70, 20, 40, 30, 50 // body diagonals
        };
        groups[0] = new SpringConstraints(input, indices);
        // The same value for all eight spheres: the mean of the three half sizes, so sizes 60, 60
        // and 60 give 30.
        float avgHalfSize = (sizeX + sizeY + sizeZ) / 6.0f;
        float[] normals = new float[]{
                avgHalfSize, avgHalfSize, avgHalfSize, avgHalfSize,
                avgHalfSize, avgHalfSize, avgHalfSize, avgHalfSize
        };
        // Sphere centres in cube-local units, a quarter of each size in from the sphere's own
        // corner along each axis.
        float[] positions = new float[]{
                sizeX * 0.25f, sizeY * 0.25f, sizeZ * 0.25f,
                sizeX * 0.75f, sizeY * 0.25f, sizeZ * 0.25f,
                sizeX * 0.75f, sizeY * 0.25f, sizeZ * 0.75f,
                sizeX * 0.25f, sizeY * 0.25f, sizeZ * 0.75f,
                sizeX * 0.25f, sizeY * 0.75f, sizeZ * 0.25f,
                sizeX * 0.75f, sizeY * 0.75f, sizeZ * 0.25f,
                sizeX * 0.75f, sizeY * 0.75f, sizeZ * 0.75f,
                sizeX * 0.25f, sizeY * 0.75f, sizeZ * 0.75f
        };
        // Offsets 4, 14, ..., 74, the first world-space copy in each particle's record, one for
        // each sphere.
        int[] remap = new int[]{4, 14, 24, 34, 44, 54, 64, 74};
        super.renderer = new MeshData(input, normals, positions, remap);
    }

    public final void accept(Visitor visitor) {
        visitor.addBody(input);
        visitor.addContact(this);
    }

    /**
     * Translation is particle 0's world position, and the three columns are the edges to particles
     * 1, 4 and 3 (its X, Y and Z neighbours), scaled so a rest-length edge maps to 4096. An
     * unrotated box with sizeX 200 gives m00 = 200 * 20.48 = 4096 and m10 = m20 = 0. Every value
     * is truncated to int.
     */
    public final AffineTrans computeTransform(AffineTrans trans) {
        trans.setIdentity();
        trans.m03 = (int) input.vertices[4];
        trans.m13 = (int) input.vertices[5];
        trans.m23 = (int) input.vertices[6];
        trans.m00 = (int) ((this.input.vertices[14] - this.input.vertices[4]) * this.scaleX);
        trans.m10 = (int) ((this.input.vertices[15] - this.input.vertices[5]) * this.scaleX);
        trans.m20 = (int) ((this.input.vertices[16] - this.input.vertices[6]) * this.scaleX);
        trans.m01 = (int) ((this.input.vertices[44] - this.input.vertices[4]) * this.scaleY);
        trans.m11 = (int) ((this.input.vertices[45] - this.input.vertices[5]) * this.scaleY);
        trans.m21 = (int) ((this.input.vertices[46] - this.input.vertices[6]) * this.scaleY);
        trans.m02 = (int) ((this.input.vertices[34] - this.input.vertices[4]) * this.scaleZ);
        trans.m12 = (int) ((this.input.vertices[35] - this.input.vertices[5]) * this.scaleZ);
        trans.m22 = (int) ((this.input.vertices[36] - this.input.vertices[6]) * this.scaleZ);
        return trans;
    }

    /**
     * Uses the same axes as computeTransform but as floats divided by 4096, so a rest-length edge
     * gives 1.0, followed by particle 0's world position in slots 9 to 11; params needs at least
     * 12 slots.
     */
    public final float[] fillParams(float[] params) {
        params[0] = (this.input.vertices[14] - this.input.vertices[4]) * this.scaleX / 4096.0f;
        params[1] = (this.input.vertices[15] - this.input.vertices[5]) * this.scaleX / 4096.0f;
        params[2] = (this.input.vertices[16] - this.input.vertices[6]) * this.scaleX / 4096.0f;
        params[3] = (this.input.vertices[44] - this.input.vertices[4]) * this.scaleY / 4096.0f;
        params[4] = (this.input.vertices[45] - this.input.vertices[5]) * this.scaleY / 4096.0f;
        params[5] = (this.input.vertices[46] - this.input.vertices[6]) * this.scaleY / 4096.0f;
        params[6] = (this.input.vertices[34] - this.input.vertices[4]) * this.scaleZ / 4096.0f;
        params[7] = (this.input.vertices[35] - this.input.vertices[5]) * this.scaleZ / 4096.0f;
        params[8] = (this.input.vertices[36] - this.input.vertices[6]) * this.scaleZ / 4096.0f;
        params[9] = input.vertices[4];
        params[10] = input.vertices[5];
        params[11] = input.vertices[6];
        return params;
    }

    /**
     * Works the opposite way from computeTransform. It converts the fixed-point rotation to floats
     * by multiplying by 1/4096, maps each particle's local corner through it, adds the translation
     * unscaled, and writes the result into both world copies (slots 4 to 6 and 7 to 9) so they
     * hold the same position.
     */
    public final void applyTransform(AffineTrans trans) {
        float r00 = trans.m00 * 0.00024414062f;
        float r10 = trans.m10 * 0.00024414062f;
        float r20 = trans.m20 * 0.00024414062f;
        float r01 = trans.m01 * 0.00024414062f;
        float r11 = trans.m11 * 0.00024414062f;
        float r21 = trans.m21 * 0.00024414062f;
        float r02 = trans.m02 * 0.00024414062f;
        float r12 = trans.m12 * 0.00024414062f;
        float r22 = trans.m22 * 0.00024414062f;
        for (int i = 0; i < this.input.vertices.length; i += 10) {
            float[] verts = this.input.vertices;
            float[] verts1 = this.input.vertices;
            float v4 = this.input.vertices[i + 1] * r00
                    + this.input.vertices[i + 2] * r01
                    + this.input.vertices[i + 3] * r02
                    + trans.m03;
            verts1[i + 7] = v4;
            verts[i + 4] = v4;
            float[] verts2 = this.input.vertices;
            float[] verts3 = this.input.vertices;
            float v5 = this.input.vertices[i + 1] * r10
                    + this.input.vertices[i + 2] * r11
                    + this.input.vertices[i + 3] * r12
                    + trans.m13;
            verts3[i + 8] = v5;
            verts2[i + 5] = v5;
            float[] verts4 = this.input.vertices;
            float[] verts5 = this.input.vertices;
            float v6 = this.input.vertices[i + 1] * r20
                    + this.input.vertices[i + 2] * r21
                    + this.input.vertices[i + 3] * r22
                    + trans.m23;
            verts5[i + 9] = v6;
            verts4[i + 6] = v6;
        }
    }

    /**
     * Half extents, truncated to int: sizes 61, 40 and 40 give 30, 20 and 20.
     */
    public final Vector3D getSize() {
        return new Vector3D((int) (width * 0.5f), (int) (height * 0.5f), (int) (depth * 0.5f));
    }

    /**
     * Tests every sphere of mesh against every sphere of this body using the centres in
     * transformedNormals, which update fills for this body. Penetration is the centre distance
     * minus both radii, so a negative value means overlap: centres 50 apart with radii 30 and 30
     * give -10, and each side moves 5. After the first overlap found for a sphere of mesh, the
     * inner loop breaks, so each of those spheres resolves at most one contact per call.
     */
    public final void enter(MeshData mesh) {
        for (int i = 0; i < mesh.indices.length; i++) {
            for (int j = 0; j < super.renderer.indices.length; j++) {
                float dx = mesh.transformedNormals[i * 3] - super.renderer.transformedNormals[j * 3];
                float dy = mesh.transformedNormals[i * 3 + 1] - super.renderer.transformedNormals[j * 3 + 1];
                float dz = mesh.transformedNormals[i * 3 + 2] - super.renderer.transformedNormals[j * 3 + 2];
                float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                float penetration = dist - mesh.vertices[i] - super.renderer.vertices[j];
                if (penetration < 0.0f) {
                    // push both spheres apart by half the overlap each
                    mesh.material.vertices[mesh.indices[i]] -= dx / dist * penetration * 0.5;
                    mesh.material.vertices[mesh.indices[i] + 1] -= dy / dist * penetration * 0.5;
                    mesh.material.vertices[mesh.indices[i] + 2] -= dz / dist * penetration * 0.5;
                    super.renderer.material.vertices[super.renderer.indices[j]] += dx / dist * penetration * 0.5;
                    super.renderer.material.vertices[super.renderer.indices[j] + 1] += dy / dist * penetration * 0.5;
                    super.renderer.material.vertices[super.renderer.indices[j] + 2] += dz / dist * penetration * 0.5;
                    super.renderer.material.changed = true;
                    mesh.material.changed = true;
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the box frame from particle 0 and its three edge neighbours, dividing each edge by
     * its rest length so an undeformed box gives unit axes. It then maps each sphere's box-local
     * position through that frame into transformedNormals: unrotated, with particle 0 at x = -20
     * and sizeX 40, a sphere at local 10 lands at -10.
     */
    public final void update() {
        float centerX = input.vertices[4];
        float centerY = input.vertices[5];
        float centerZ = input.vertices[6];
        float xAxisX = (this.input.vertices[14] - this.input.vertices[4]) * (this.scaleX / 4096.0f);
        float xAxisY = (this.input.vertices[15] - this.input.vertices[5]) * (this.scaleX / 4096.0f);
        float xAxisZ = (this.input.vertices[16] - this.input.vertices[6]) * (this.scaleX / 4096.0f);
        float yAxisX = (this.input.vertices[44] - this.input.vertices[4]) * (this.scaleY / 4096.0f);
        float yAxisY = (this.input.vertices[45] - this.input.vertices[5]) * (this.scaleY / 4096.0f);
        float yAxisZ = (this.input.vertices[46] - this.input.vertices[6]) * (this.scaleY / 4096.0f);
        float zAxisX = (this.input.vertices[34] - this.input.vertices[4]) * (this.scaleZ / 4096.0f);
        float zAxisY = (this.input.vertices[35] - this.input.vertices[5]) * (this.scaleZ / 4096.0f);
        float zAxisZ = (this.input.vertices[36] - this.input.vertices[6]) * (this.scaleZ / 4096.0f);
        for (int i = 0; i < super.renderer.indices.length; i++) {
            super.renderer.transformedNormals[i * 3] = super.renderer.normals[i * 3] * xAxisX
                    + super.renderer.normals[i * 3 + 1] * yAxisX
                    + super.renderer.normals[i * 3 + 2] * zAxisX
                    + centerX;
            super.renderer.transformedNormals[i * 3 + 1] = super.renderer.normals[i * 3] * xAxisY
                    + super.renderer.normals[i * 3 + 1] * yAxisY
                    + super.renderer.normals[i * 3 + 2] * zAxisY
                    + centerY;
            super.renderer.transformedNormals[i * 3 + 2] = super.renderer.normals[i * 3] * xAxisZ
                    + super.renderer.normals[i * 3 + 1] * yAxisZ
                    + super.renderer.normals[i * 3 + 2] * zAxisZ
                    + centerZ;
        }
        // Then updates nextScreen, when one is set, so chained objects all update from one call.
        if (nextScreen != null) {
            nextScreen.update();
        }
    }

    /**
     * Public and mutable, and the constructor reads it once, so changing it affects only bodies
     * built afterward.
     */
    public static float defaultHalf = 0.5f;
}
