/**
 * Contract for a movable region that corrects vertex records or integer points lying inside it.
 */
public interface Collider {
	boolean collide(VertexBuffer buffer, int offset);

	void shift(int x, int y);

	int clamp(int x, int y, int value);
}
