/**
 * Pushes a vertex out of an axis-aligned box through whichever edge is nearest, then damps its
 * motion. collide compares the slot-4 coordinate with minX/maxX and slot 6 with minY/maxY. shift
 * re-anchors the box from its initial bounds, and clamp returns the terrain height untouched.
 */
public final class NearestEdgeConstraint implements Collider {
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private float initMinX;
    private float initMaxX;
    private float initMinY;
    private float initMaxY;

    public NearestEdgeConstraint(float f, float f2, float f3, float f4) {
        this.minX = f;
        this.initMinX = f;
        this.maxX = f2;
        this.initMaxX = f2;
        this.minY = f3;
        this.initMinY = f3;
        this.maxY = f4;
        this.initMaxY = f4;
    }

    @Override
    public final boolean collide(VertexBuffer vertexBuffer, int i) {
        // The test is strict, so a point exactly on an edge counts as outside. collide returns
        // false in every case, so the caller keeps trying later colliders.
        if (vertexBuffer.vertices[i + 4] <= this.minX || vertexBuffer.vertices[i + 4] >= this.maxX || vertexBuffer.vertices[i + 6] <= this.minY || vertexBuffer.vertices[i + 6] >= this.maxY) {
            return false;
        }
        // push the point out through the closest edge of the box
        if (Math.min(vertexBuffer.vertices[i + 4] - this.minX, this.maxX - vertexBuffer.vertices[i + 4]) < Math.min(vertexBuffer.vertices[i + 6] - this.minY, this.maxY - vertexBuffer.vertices[i + 6])) {
            // When minX and maxX are equally far away, the point goes to maxX.
            if (vertexBuffer.vertices[i + 4] - this.minX < this.maxX - vertexBuffer.vertices[i + 4]) {
                vertexBuffer.vertices[i + 4] = this.minX;
            } else {
                vertexBuffer.vertices[i + 4] = this.maxX;
            }
        } else if (vertexBuffer.vertices[i + 6] - this.minY < this.maxY - vertexBuffer.vertices[i + 6]) {
            // This branch runs when the slot-6 distance is not larger than the x distance. For
            // example, a box of 0..100 by 0..50 with the point at (30, 10) gives 10 against 30,
            // then 10 < 40, so slot 6 becomes minY.
            vertexBuffer.vertices[i + 6] = this.minY;
        } else {
            vertexBuffer.vertices[i + 6] = this.maxY;
        }
        // The previous position is pulled toward the corrected one by factor, which shrinks the
        // implied Verlet velocity.
        vertexBuffer.vertices[i + 7] = vertexBuffer.vertices[i + 7] + ((vertexBuffer.vertices[i + 4] - vertexBuffer.vertices[i + 7]) * vertexBuffer.factor);
        vertexBuffer.vertices[i + 8] = vertexBuffer.vertices[i + 8] + ((vertexBuffer.vertices[i + 5] - vertexBuffer.vertices[i + 8]) * vertexBuffer.factor);
        vertexBuffer.vertices[i + 9] = vertexBuffer.vertices[i + 9] + ((vertexBuffer.vertices[i + 6] - vertexBuffer.vertices[i + 9]) * vertexBuffer.factor);
        vertexBuffer.changed = true;
        return false;
    }

    @Override
    public final void shift(int i, int i2) {
        // Bounds are the initial values plus the offset, so repeated shifts do not build up.
        this.minX = this.initMinX + i;
        this.maxX = this.initMaxX + i;
        this.minY = this.initMinY + i2;
        this.maxY = this.initMaxY + i2;
    }

    @Override
    public final int clamp(int x, int y, int terrainY) {
        return terrainY;
    }
}
