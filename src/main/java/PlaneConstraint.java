/**
 * Keeps vertices above a sloped plane defined by three points, within an axis-aligned footprint
 * box. The constructor turns the triangle into a unit normal and precomputes slopes and an offset,
 * so the height test needs only a few multiplies. collide pushes vertices that fall below the
 * plane and damps them, and clamp reports the plane height for terrain queries. shift moves both
 * the box and the plane horizontally.
 */
public final class PlaneConstraint implements Collider {
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private float normalX;
    private float normalY;
    private float normalZ;
    private float pointX;
    private float pointY;
    private float pointZ;
    private float offsetD;
    private float slopeX;
    private float slopeZ;
    private float initMinX;
    private float initMaxX;
    private float initMinY;
    private float initMaxY;

    /**
     * The arguments are the box bounds (minX, maxX, minY, maxY), then three points A=(f5,f6,f7),
     * B=(f8,f9,f10) and C=(f11,f12,f13); only A is stored, for later shifts.
     */
    public PlaneConstraint(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8, float f9, float f10, float f11, float f12, float f13) {
        this.minX = f;
        this.initMinX = f;
        this.maxX = f2;
        this.initMaxX = f2;
        this.minY = f3;
        this.initMinY = f3;
        this.maxY = f4;
        this.initMaxY = f4;
        this.pointX = f5;
        this.pointY = f6;
        this.pointZ = f7;
        // plane normal from the cross product of two edges of the triangle
        this.normalX = ((f9 - f6) * (f13 - f7)) - ((f10 - f7) * (f12 - f6));
        this.normalY = ((f10 - f7) * (f11 - f5)) - ((f8 - f5) * (f13 - f7));
        this.normalZ = ((f8 - f5) * (f12 - f6)) - ((f9 - f6) * (f11 - f5));
        // The normal is (B-A) x (C-A) scaled to unit length; for example, A=(0,0,0), B=(1,0,0) and
        // C=(0,0,1) give (0,-1,0).
        float f14 = (float) Math.sqrt((this.normalX * this.normalX) + (this.normalY * this.normalY) + (this.normalZ * this.normalZ));
        this.normalX /= f14;
        this.normalY /= f14;
        this.normalZ /= f14;
        // Dividing by normalY rewrites the plane as y = -slopeX*x - slopeZ*z - offsetD, the height
        // formula clamp uses; the example gives offsetD 0 and both slopes 0.
        this.offsetD = ((((-this.normalX) * f5) - (this.normalY * f6)) - (this.normalZ * f7)) / this.normalY;
        this.slopeX = this.normalX / this.normalY;
        this.slopeZ = this.normalZ / this.normalY;
    }

    @Override
    public final boolean collide(VertexBuffer vertexBuffer, int i) {
        if (vertexBuffer.vertices[i + 4] > this.minX && vertexBuffer.vertices[i + 4] < this.maxX && vertexBuffer.vertices[i + 6] > this.minY && vertexBuffer.vertices[i + 6] < this.maxY) {
            // f is the vertex's y minus the plane height at its slot-4/slot-6 position, so a
            // negative f means the vertex is below; in the example, a vertex at y=-3 gives f=-3.
            float f = (this.slopeX * vertexBuffer.vertices[i + 4]) + vertexBuffer.vertices[i + 5] + (this.slopeZ * vertexBuffer.vertices[i + 6]) + this.offsetD;
            if (f < 0.0f) {
                // The vertex moves along the normal by f: with normal (0,-1,0) and f=-3, y goes
                // from -3 to 0. The previous position is then damped by weight.
                vertexBuffer.vertices[i + 4] = vertexBuffer.vertices[i + 4] + (this.normalX * f);
                vertexBuffer.vertices[i + 5] = vertexBuffer.vertices[i + 5] + (this.normalY * f);
                vertexBuffer.vertices[i + 6] = vertexBuffer.vertices[i + 6] + (this.normalZ * f);
                vertexBuffer.vertices[i + 7] = vertexBuffer.vertices[i + 7] + ((vertexBuffer.vertices[i + 4] - vertexBuffer.vertices[i + 7]) * vertexBuffer.weight);
                vertexBuffer.vertices[i + 8] = vertexBuffer.vertices[i + 8] + ((vertexBuffer.vertices[i + 5] - vertexBuffer.vertices[i + 8]) * vertexBuffer.weight);
                vertexBuffer.vertices[i + 9] = vertexBuffer.vertices[i + 9] + ((vertexBuffer.vertices[i + 6] - vertexBuffer.vertices[i + 9]) * vertexBuffer.weight);
                // Marks this vertex (stride 10) as corrected and returns true, which stops the
                // caller from trying further colliders on it.
                vertexBuffer.processed[i / 10] = true;
                return true;
            }
            // A vertex inside the box but above the plane clears the flag; a vertex outside the
            // box leaves the flag unchanged.
            vertexBuffer.processed[i / 10] = false;
        }
        return false;
    }

    @Override
    public final void shift(int i, int i2) {
        this.minX = this.initMinX + i;
        this.maxX = this.initMaxX + i;
        this.minY = this.initMinY + i2;
        this.maxY = this.initMaxY + i2;
        // Re-derives offsetD with A moved by i in x and by i2 in slot 6, so the plane's height
        // field moves with the box.
        this.offsetD = ((((-this.normalX) * (this.pointX + i)) - (this.normalY * this.pointY)) - (this.normalZ * (this.pointZ + i2))) / this.normalY;
    }

    @Override
    public final int clamp(int x, int y, int terrainY) {
        // Here y is the second horizontal coordinate, and the bounds are truncated to int; outside
        // the box the caller's terrainY passes through unchanged.
        if (x > ((int) this.minX) && x < ((int) this.maxX) && y > ((int) this.minY) && y < ((int) this.maxY)) {
            terrainY = (int) (((-this.slopeX) * x) - (this.slopeZ * y) - this.offsetD);
        }
        return terrainY;
    }
}
