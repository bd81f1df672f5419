/*
 * Draws a rectangle in one colour through Graphics3D, with an alpha level added to the render
 * command. The four corners are fixed at construction at z 0. The static layout is created by the
 * first Quad only, so its width and height apply to every later one.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class Quad {
	private static FigureLayout layout;
	private int[] vertices;
	private int[] colors;
	private static final int[] indices = new int[]{0};
	private static final Texture texture = null;
	private int alpha;

	public Quad(int color, int x, int y, int quadWidth, int quadHeight, int width, int height, int alphaLevel) {
		if(layout == null) {
			layout = new FigureLayout();
			layout.setParallelSize(width, height);
		}

		this.vertices = new int[12];
		this.vertices[0] = x;
		this.vertices[1] = y;
		this.vertices[2] = 0;
		this.vertices[3] = x + quadWidth;
		this.vertices[4] = y;
		this.vertices[5] = 0;
		this.vertices[6] = x + quadWidth;
		this.vertices[7] = y + quadHeight;
		this.vertices[8] = 0;
		this.vertices[9] = x;
		this.vertices[10] = y + quadHeight;
		this.vertices[11] = 0;
		this.colors = new int[1];
		this.colors[0] = color;
		this.alpha = alphaLevel;
	}

	public Quad(int color, int x, int y, int quadWidth, int quadHeight, int width, int height) {
		// Position comes out as 0,0 and the alpha level as 32.
		this(color, 0, 0, quadWidth, quadHeight, width, height, 32);
	}

	public final void draw(Graphics3D graphics, Effect3D effect) {
		// alpha is ORed into the command value, and the single index and colour entries describe
		// one primitive.
		graphics.renderPrimitives((Texture)null, 0, 0, layout, effect, 67109888 | this.alpha, 1, this.vertices, indices, indices, this.colors);
	}
}
