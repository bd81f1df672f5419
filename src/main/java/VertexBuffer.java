/**
 * Holds a flat vertex array with ten floats per vertex, so count is the array length divided by
 * ten. It also keeps one processed flag per vertex and a next link for chaining buffers. reset
 * copies each vertex's slots 1 to 3 into both slots 4 to 6 and slots 7 to 9, clears the flags and
 * has every modifier measure its lengths. solve runs each modifier's solve step. The colliders
 * read and move slots 4 to 9 and set changed.
 */
public final class VertexBuffer {
    public float[] vertices;
    public VertexBuffer next;
    public int count;
    public boolean[] processed;
    public float weight;
    public float factor;
    public boolean changed;

    private SpringConstraints[] modifiers;
    private boolean active;
    private boolean detached = false;

    public VertexBuffer(float[] vertices, float weight, float factor, SpringConstraints[] modifiers) {
        next = null;
        this.modifiers = modifiers;
        this.vertices = vertices;
        this.weight = weight;
        this.factor = factor;
        count = vertices.length / 10;
        processed = new boolean[count];
        active = true;
    }

    public final void reset() {
        for (int i = 0; i < count; i++) {
            vertices[i * 10 + 7] = vertices[i * 10 + 4] = vertices[i * 10 + 1];
            vertices[i * 10 + 8] = vertices[i * 10 + 5] = vertices[i * 10 + 2];
            vertices[i * 10 + 9] = vertices[i * 10 + 6] = vertices[i * 10 + 3];
            processed[i] = false;
        }
        for (int i = 0; i < modifiers.length; i++) {
            modifiers[i].measureLengths();
        }
    }

    public final void solve() {
        if (modifiers != null) for (int i = 0; i < modifiers.length; i++) {
            modifiers[i].solve();
        }
    }

    public final boolean isActive() {
        return active;
    }

    public final void markDetached(boolean b) {
        detached = true;
    }
}
