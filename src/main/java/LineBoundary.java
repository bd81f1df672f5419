public final class LineBoundary implements Collider {
    // Keeps a point inside the bounding box on one side of a line.
    // * mode:          one of the following
    //                  0, 3 = line from (minX, maxY) to (maxX, minY)
    //                  1, 2 = line from (minX, minY) to (maxX, maxY)
    //                  modes 0 and 1 move the point when the computed x is smaller,
    //                  modes 2 and 3 when it is larger

    private float minX;
    private float minY;
    private float maxX;
    private float maxY;
    private float originalMinX;
    private float originalMinY;
    private float originalMaxX;
    private float originalMaxY;
    private float dx;
    private float dy;
    private float slope;
    private float invSlope;
    private short mode;

    public LineBoundary(float minX, float maxX, float minY, float maxY, short mode) {
        this.minX = minX;
        originalMinX = minX;
        this.minY = minY;
        originalMinY = minY;
        this.maxX = maxX;
        originalMaxX = maxX;
        this.maxY = maxY;
        originalMaxY = maxY;
        dx = (maxX - minX);
        dy = (maxY - minY);
        // Both ratios are fixed here from the original box; shift() moves the box but never
        // rescales, so slope and invSlope stay valid. A box with zero height or zero width gives
        // an infinite ratio.
        slope = ((float) (dx / dy));
        invSlope = ((float) (dy / dx));
        this.mode = mode;
    }

    public final boolean collide(VertexBuffer vertexBuffer, int _off) {
        // is the point inside the bounding box?
        if (vertexBuffer.vertices[_off + 4] > this.minX) if (vertexBuffer.vertices[_off + 4] < this.maxX) {
            if (vertexBuffer.vertices[_off + 6] > this.minY) if (vertexBuffer.vertices[_off + 6] < maxY) switch (mode) {
                case 0:
                    // line: y = minY - invSlope * (x - maxX)
                    final float x0 = vertexBuffer.vertices[_off + 4];
                    final float y0 = vertexBuffer.vertices[_off + 6];
                    // Foot of the perpendicular from (x0, y0) onto the line, found by intersecting
                    // it with the normal through the point, which has gradient slope.
                    final float newX = (float) ((y0 - x0 * slope - (minY + invSlope * maxX)) / (-invSlope - slope));
                    // The line's y at newX, so the point written back is the perpendicular foot.
                    final float newY = (float) (-newX * invSlope + minY + invSlope * maxX);

                    // Only a push toward smaller x is applied; a point already on that side keeps
                    // its position.
                    if (newX < x0) {
                        vertexBuffer.vertices[_off + 4] = newX;
                        vertexBuffer.vertices[_off + 6] = newY;
                        vertexBuffer.changed = true;
                    }
                    break;
                case 1:
                    // line: y = minY + invSlope * (x - minX)
                    final float x1 = vertexBuffer.vertices[_off + 4];
                    final float y1 = vertexBuffer.vertices[_off + 6];
                    // Same perpendicular projection as mode 0, for the rising diagonal through
                    // (minX, minY).
                    final float newX2 = (float) ((y1 + x1 * slope - (minY - invSlope * minX)) / (invSlope + slope));
                    final float newY2 = (float) (newX2 * invSlope + minY - invSlope * minX);

                    if (newX2 < x1) {
                        vertexBuffer.vertices[_off + 4] = newX2;
                        vertexBuffer.vertices[_off + 6] = newY2;
                        vertexBuffer.changed = true;
                    }
                    break;
                case 2:
                    // line: y = minY + invSlope * (x - minX)
                    final float x3 = vertexBuffer.vertices[_off + 4];
                    final float y3 = vertexBuffer.vertices[_off + 6];
                    final float newX4 = (float) ((y3 + x3 * slope - (minY - invSlope * minX)) / (invSlope + slope));
                    final float newY4 = (float) (newX4 * invSlope + minY - invSlope * minX);

                    // Mode 2 shares mode 1's line but accepts the projection only when it moves x
                    // upward.
                    if (newX4 > x3) {
                        vertexBuffer.vertices[_off + 4] = newX4;
                        vertexBuffer.vertices[_off + 6] = newY4;
                        vertexBuffer.changed = true;
                    }
                    break;
                case 3:
                    // line: y = minY - invSlope * (x - maxX)
                    final float x5 = vertexBuffer.vertices[_off + 4];
                    final float y5 = vertexBuffer.vertices[_off + 6];
                    // Mode 3 shares mode 0's line but accepts the projection only when it moves x
                    // upward.
                    final float newX6 = (float) ((y5 - x5 * slope - (minY + invSlope * maxX)) / (-invSlope - slope));
                    final float newY6 = (float) (-newX6 * invSlope + minY + invSlope * maxX);

                    if (newX6 > x5) {
                        vertexBuffer.vertices[_off + 4] = newX6;
                        vertexBuffer.vertices[_off + 6] = newY6;
                        vertexBuffer.changed = true;
                    }
                    break;
            }
        }
        // Always false; the effect is the in-place edit of the buffer and its changed flag.
        return false;
    }

    public final void shift(int offsetX, int offsetY) {
        // Offsets apply to the stored originals, so repeated shifts replace one another instead of
        // adding up.
        minX = originalMinX + offsetX;
        maxX = originalMaxX + offsetX;
        minY = originalMinY + offsetY;
        maxY = originalMaxY + offsetY;
    }

    /**
     * Returns value untouched whatever x and y are.
     */
    public final int clamp(int x, int y, int value) {
        return value;
    }
}
