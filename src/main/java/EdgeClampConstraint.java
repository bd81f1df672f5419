/**
 * Keeps a vertex out of an axis-aligned box by snapping it to one edge picked at construction.
 * collide tests the vertex's slot-4 coordinate against minX/maxX and its slot-6 coordinate against
 * minY/maxY. When the vertex is strictly inside, collide moves one coordinate to an edge, then
 * pulls the previous position toward the new one. shift re-anchors the box from its initial
 * bounds, and clamp leaves terrain height unchanged.
 */
public final class EdgeClampConstraint implements Collider {
    private short mode = 0;
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private float initMinX;
    private float initMaxX;
    private float initMinY;
    private float initMaxY;

    public EdgeClampConstraint(float f, float f2, float f3, float f4, short s) {
        this.minX = f;
        this.initMinX = f;
        this.maxX = f2;
        this.initMaxX = f2;
        this.minY = f3;
        this.initMinY = f3;
        this.maxY = f4;
        this.initMaxY = f4;
        this.mode = s;
    }

    @Override
    public final boolean collide(VertexBuffer vertexBuffer, int i) {
        // A point on or outside an edge is left alone; returning false here and below lets the
        // caller go on to the next collider for this vertex.
        if (vertexBuffer.vertices[i + 4] <= this.minX || vertexBuffer.vertices[i + 4] >= this.maxX || vertexBuffer.vertices[i + 6] <= this.minY || vertexBuffer.vertices[i + 6] >= this.maxY) {
            return false;
        }
        // Mode 0 snaps slot 4 to minX, 1 to maxX, 2 snaps slot 6 to minY, 3 to maxY; any other
        // mode moves nothing but still runs the damping below.
        switch (this.mode) {
            case 0:
                vertexBuffer.vertices[i + 4] = this.minX;
                break;
            case 1:
                vertexBuffer.vertices[i + 4] = this.maxX;
                break;
            case 2:
                vertexBuffer.vertices[i + 6] = this.minY;
                break;
            case 3:
                vertexBuffer.vertices[i + 6] = this.maxY;
                break;
        }
        // The previous position moves toward the current one by factor: current 10, previous 6 and
        // factor 0.5 give previous 8, so the implied velocity drops from 4 to 2.
        vertexBuffer.vertices[i + 7] = vertexBuffer.vertices[i + 7] + ((vertexBuffer.vertices[i + 4] - vertexBuffer.vertices[i + 7]) * vertexBuffer.factor);
        vertexBuffer.vertices[i + 8] = vertexBuffer.vertices[i + 8] + ((vertexBuffer.vertices[i + 5] - vertexBuffer.vertices[i + 8]) * vertexBuffer.factor);
        vertexBuffer.vertices[i + 9] = vertexBuffer.vertices[i + 9] + ((vertexBuffer.vertices[i + 6] - vertexBuffer.vertices[i + 9]) * vertexBuffer.factor);
        vertexBuffer.changed = true;
        return false;
    }

    @Override
    public final void shift(int i, int i2) {
        // Offsets replace rather than add, so calling shift(5, 0) twice still leaves minX at its
        // initial value plus 5.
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
