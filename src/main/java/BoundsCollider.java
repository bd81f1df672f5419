/**
 * Keeps vertices and integer points at or above a floor height, limitY, while they lie inside an
 * axis-aligned rectangle that shift can move. collide works on one vertex record in a
 * VertexBuffer: it tests floats 4 and 6 against the rectangle and lifts float 5 to limitY. clamp
 * does the same test for integer coordinates. The rectangle's edges are exclusive, so a point
 * lying exactly on a bound is left alone.
 */
public final class BoundsCollider implements Collider {
	private float limitY;
	/**
	 * The constructor's bounds are kept, so every shift offsets from them and repeated shifts
	 * never accumulate.
	 */
	private float originalMinX;
	private float originalMaxX;
	private float originalMinY;
	private float originalMaxY;
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;

	public BoundsCollider(float minX, float maxX, float minY, float maxY, float limitY) {
		this.minX = minX;
		this.originalMinX = minX;
		this.maxX = maxX;
		this.originalMaxX = maxX;
		this.minY = minY;
		this.originalMinY = minY;
		this.maxY = maxY;
		this.originalMaxY = maxY;
		this.limitY = limitY;
	}

	/**
	 * offset is the start of one vertex record, and its processed flag sits at index offset / 10.
	 */
	public final boolean collide(VertexBuffer vertexBuffer, int offset) {
		if(vertexBuffer.vertices[offset + 4] > this.minX && vertexBuffer.vertices[offset + 4] < this.maxX && vertexBuffer.vertices[offset + 6] > this.minY && vertexBuffer.vertices[offset + 6] < this.maxY) {
			if(vertexBuffer.vertices[offset + 5] < this.limitY) {
				vertexBuffer.vertices[offset + 5] = this.limitY;
				// Floats 7 to 9 move toward the corrected position in floats 4 to 6 by the
				// buffer's weight; e.g. with weight 0.5, float 4 at 10 and float 7 at 6, float 7
				// becomes 6 + (10 - 6) * 0.5 = 8.
				vertexBuffer.vertices[offset + 7] += (vertexBuffer.vertices[offset + 4] - vertexBuffer.vertices[offset + 7]) * vertexBuffer.weight;
				vertexBuffer.vertices[offset + 8] += (vertexBuffer.vertices[offset + 5] - vertexBuffer.vertices[offset + 8]) * vertexBuffer.weight;
				vertexBuffer.vertices[offset + 9] += (vertexBuffer.vertices[offset + 6] - vertexBuffer.vertices[offset + 9]) * vertexBuffer.weight;
				vertexBuffer.processed[offset / 10] = true;
				return true;
			}

			// A vertex inside the rectangle but already at or above limitY gets its flag cleared,
			// while a vertex outside leaves its flag as it was.
			vertexBuffer.processed[offset / 10] = false;
		}

		return false;
	}

	public final void shift(int deltaX, int deltaY) {
		// e.g. originalMinX 10 with deltaX 5 gives 15, and a later shift(2, 0) gives 12, not 17.
		this.minX = this.originalMinX + (float)deltaX;
		this.maxX = this.originalMaxX + (float)deltaX;
		this.minY = this.originalMinY + (float)deltaY;
		this.maxY = this.originalMaxY + (float)deltaY;
	}

	public final int clamp(int x, int y, int z) {
		if(x > this.minX && x < this.maxX && y > this.minY && y < this.maxY && (float)z < this.limitY) {
			// limitY is cut toward zero, so a floor of 3.7 returns 3.
			z = (int)this.limitY;
		}

		return z;
	}
}
