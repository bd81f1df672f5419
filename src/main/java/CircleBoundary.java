/**
 * Pushes one vertex onto a circle when its position (x at slot 4, y at slot 6) lies strictly
 * inside the box. It moves the point outward when inside is true and it is nearer than radius, and
 * inward when inside is false and it is farther. Adding (radius - v) * dx / v lands exactly on the
 * circle: center (0,0), radius 10 and point (3,4) give v 5 and the new point (6,8). Slots 7 to 9
 * then ease toward slots 4 to 6 by the buffer's factor, and changed is set. collide always returns
 * false, shift offsets box and center from the constructor values, and clamp returns value
 * unchanged.
 */
public final class CircleBoundary implements Collider {
    private float minX;
    private float minY;
    private float maxX;
    private float maxY;
    private float originalMinX;
    private float originalMinY;
    private float originalMaxX;
    private float originalMaxY;
    private float centerX;
    private float centerY;
    private float radius;
    private boolean inside;
    private float originalCenterX;
    private float originalCenterY;

    public CircleBoundary(float minX, float maxX, float minY, float maxY, float radius, float centerX, float centerY, boolean inside) {
        this.minX = minX;
        originalMinX = minX;
        this.maxX = maxX;
        originalMaxX = maxX;
        this.minY = minY;
        originalMinY = minY;
        this.maxY = maxY;
        originalMaxY = maxY;
        this.radius = radius;
        this.centerX = centerX;
        originalCenterX = centerX;
        this.centerY = centerY;
        originalCenterY = centerY;
        this.inside = inside;
    }

    public final boolean collide(VertexBuffer vertexBuffer, int i) {
        if (vertexBuffer.vertices[i + 4] > minX)
            if (vertexBuffer.vertices[i + 4] < maxX)
                if (vertexBuffer.vertices[i + 6] > minY)
                    if (vertexBuffer.vertices[i + 6] < maxY) {
                        final float dx = vertexBuffer.vertices[i + 4] - centerX;
                        final float dy = vertexBuffer.vertices[i + 6] - centerY;
                        final float v = (float) Math.sqrt(dx * dx + dy * dy);

                        if ((v < radius && inside) || (v > radius && !inside)) {
                            vertexBuffer.vertices[i + 4] += ((radius - v) * dx) / v;
                            vertexBuffer.vertices[i + 6] += ((radius - v) * dy) / v;
                            vertexBuffer.vertices[i + 7] += ((vertexBuffer.vertices[i + 4] - vertexBuffer.vertices[i + 7]) * vertexBuffer.factor);
                            vertexBuffer.vertices[i + 8] += ((vertexBuffer.vertices[i + 5] - vertexBuffer.vertices[i + 8]) * vertexBuffer.factor);
                            vertexBuffer.vertices[i + 9] += ((vertexBuffer.vertices[i + 6] - vertexBuffer.vertices[i + 9]) * vertexBuffer.factor);
                            vertexBuffer.changed = true;
                        }
                    }
        return false;
    }

    public final void shift(int x, int y) {
        this.minX = originalMinX + x;
        this.maxX = originalMaxX + x;
        this.centerX = originalCenterX + x;
        this.minY = originalMinY + y;
        this.maxY = originalMaxY + y;
        this.centerY = originalCenterY + y;
    }

    public final int clamp(int x, int y, int value) {
        return value;
    }
}
