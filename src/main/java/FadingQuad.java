/*
 * Draws a full-size rectangle whose grey level steps by 20 per draw toward white or black, giving
 * a fade. startFadeIn and startFadeOut only choose the direction; the level changes inside draw,
 * so the fade advances only as often as draw is called. isOpaque and isTransparent report when the
 * level has reached 255 or 0.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class FadingQuad {
	/**
	 * Shared by all instances and created only by the first constructor, so width and height
	 * passed to later ones do not change the projection size.
	 */
	private static FigureLayout layout;
	private int[] vertices;
	private int[] colors;
	private static final int[] zeroIndices = new int[]{0};
	private static final Texture noTexture = null;
	private int alpha;
	private boolean fadingIn;

	public FadingQuad(int width, int height) {
		if(layout == null) {
			layout = new FigureLayout();
			layout.setParallelSize(width, height);
		}

		// Four corners as (x, y, z) in the order (0,0), (width,0), (width,height), (0,height), all
		// at z 0.
		this.vertices = new int[12];
		this.vertices[0] = 0;
		this.vertices[1] = 0;
		this.vertices[2] = 0;
		this.vertices[3] = width;
		this.vertices[4] = 0;
		this.vertices[5] = 0;
		this.vertices[6] = width;
		this.vertices[7] = height;
		this.vertices[8] = 0;
		this.vertices[9] = 0;
		this.vertices[10] = height;
		this.vertices[11] = 0;
		this.colors = new int[1];
		this.colors[0] = 16777215;
		// Starts at 255 while fading out, so the first draws step down toward 0.
		this.alpha = 255;
		this.fadingIn = false;
	}

	public final void startFadeIn() {
		this.fadingIn = true;
	}

	public final void startFadeOut() {
		this.fadingIn = false;
	}

	public final boolean isOpaque() {
		if(this.alpha == 255) {
			return true;
		}
		return false;
	}

	public final boolean isTransparent() {
		if(this.alpha == 0) {
			return true;
		}
		return false;
	}

	public final void draw(Graphics3D graphics, Effect3D effect) {
		if(this.fadingIn) {
			if(this.alpha < 255) {
				// From 240 this gives 260, which the clamp below cuts back to 255.
				this.alpha += 20;
			}
		} else if(this.alpha > 0) {
			this.alpha -= 20;
		}

		this.alpha = Math.min(255, Math.max(0, this.alpha));
		// The same value in red, green and blue gives a grey; e.g. level 100 yields 0x646464.
		this.colors[0] = this.alpha << 16 | this.alpha << 8 | this.alpha;
		graphics.renderPrimitives((Texture)null, 0, 0, layout, effect, 67109952, 1, this.vertices, zeroIndices, zeroIndices, this.colors);
	}
}
