/**
 * Pulls pairs of vertices in a shared float buffer back toward their measured distance. Each pair
 * is two offsets into the buffer; at an offset, the first float weights the vertex, the next three
 * hold the position measured by measureLengths, and the three after hold the position that solve
 * moves. measureLengths must run before solve.
 */
public final class SpringConstraints
{
    private VertexBuffer mesh;
    private int[] pairs;
    private float[] lengthsSq;
    private int pairCount;

    public SpringConstraints(VertexBuffer mesh, int[] pairs)
    {
        this.mesh = mesh;
        this.pairs = pairs;
        // With an odd-length array, the last offset is never used.
        this.pairCount = pairs.length / 2;
        this.lengthsSq = new float[this.pairCount];
    }

    public final void measureLengths()
    {
        for(int i = 0; i < this.pairCount; i++)
        {
            float dx = mesh.vertices[pairs[i * 2] + 1] - mesh.vertices[pairs[i * 2 + 1] + 1];
            float dy = mesh.vertices[pairs[i * 2] + 2] - mesh.vertices[pairs[i * 2 + 1] + 2];
            float dz = mesh.vertices[pairs[i * 2] + 3] - mesh.vertices[pairs[i * 2 + 1] + 3];
            // The squared distance is kept, so a rest gap of (3,4,0) stores 25.
            this.lengthsSq[i] = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
            this.lengthsSq[i] *= this.lengthsSq[i];
        }
    }

    public final void solve()
    {
        int offset = 0;
        float half = 0.5F;

        for(int i = 0; i < this.pairCount; i++)
        {
            float dx = mesh.vertices[pairs[offset + 1] + 4] - mesh.vertices[pairs[offset] + 4];
            float dy = mesh.vertices[pairs[offset + 1] + 5] - mesh.vertices[pairs[offset] + 5];
            float dz = mesh.vertices[pairs[offset + 1] + 6] - mesh.vertices[pairs[offset] + 6];
            // Zero at rest length and negative when stretched: rest 100 and current 400 with
            // weights 1 and 1 give (100/500 - 0.5)/1 = -0.3, so each end moves 0.3 of the gap
            // inward and a length of 20 becomes 8.
            float corrective_impulse = (this.lengthsSq[i] / (dx * dx + dy * dy + dz * dz + this.lengthsSq[i]) - half) / ((mesh.vertices[pairs[offset]] + mesh.vertices[pairs[offset+1]]) * half);
            mesh.vertices[pairs[offset] + 4] -= corrective_impulse * dx * mesh.vertices[pairs[offset]];
            mesh.vertices[pairs[offset] + 5] -= corrective_impulse * dy * mesh.vertices[pairs[offset]];
            mesh.vertices[pairs[offset] + 6] -= corrective_impulse * dz * mesh.vertices[pairs[offset]];
            mesh.vertices[pairs[offset + 1] + 4] += corrective_impulse * dx * mesh.vertices[pairs[offset + 1]];
            mesh.vertices[pairs[offset + 1] + 5] += corrective_impulse * dy * mesh.vertices[pairs[offset + 1]];
            mesh.vertices[pairs[offset + 1] + 6] += corrective_impulse * dz * mesh.vertices[pairs[offset + 1]];
            offset += 2;
        }
    }
}
