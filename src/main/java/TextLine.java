import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One text style of TextRenderer, drawn with the MIDP font (GameState.font) in the style's colour.
 * drawLeft draws upright text from its top-left corner (x, y); for the rotated display modes
 * drawCenter turns it 90 degrees, running down from (x, y), and drawRight turns it 270 degrees,
 * running up from (x, y).
 */
public final class TextLine {
	private Graphics graphics;
	private int color;

	/**
	 * The font path is not read; every style draws with GameState.font.
	 */
	public TextLine(String fontPath, Graphics graphics) {
		this.graphics = graphics;
	}

	public final void setOption(int rgb) {
		this.color = rgb;
	}

	/** The MIDP font keeps its own letter and line spacing. */
	public final void setSpacing(int spacing) {
	}

	/** Every style is drawn; the flag changes nothing. */
	public final void setEnabled(int enabled) {
	}

	public final int measure(String text) {
		return GameState.font.stringWidth(text);
	}

	public final int lineHeight() {
		return GameState.font.getHeight();
	}

	public final void drawLeft(String text, int x, int y) {
		this.graphics.setFont(GameState.font);
		this.graphics.setColor(this.color);
		this.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawCenter(String text, int x, int y) {
		this.drawTurned(text, Sprite.TRANS_ROT90, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawRight(String text, int x, int y) {
		// The anchor applies to the turned region, so its bottom-left corner sits at (x, y) and
		// the text runs up from there.
		this.drawTurned(text, Sprite.TRANS_ROT270, x, y, Graphics.BOTTOM | Graphics.LEFT);
	}

	/** Draws the text into an image, makes its background transparent and draws it turned. */
	private void drawTurned(String text, int transform, int x, int y, int anchor) {
		int width = this.measure(text);
		int height = this.lineHeight();
		// Image.createImage throws for a zero width, so empty text draws nothing.
		if(width <= 0) {
			return;
		}

		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		// Black background and white text, so the loop below can tell glyph pixels from background
		// by colour alone.
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setFont(GameState.font);
		g.setColor(0xFFFFFF);
		g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		for(int i = 0; i < pixels.length; ++i) {
			// Any non-black pixel, grey edges included, becomes the style colour at full opacity;
			// black becomes fully transparent.
			pixels[i] = (pixels[i] & 0xFFFFFF) == 0 ? 0 : 0xFF000000 | this.color;
		}

		// With processAlpha true, the zero pixels stay transparent when drawn.
		image = Image.createRGBImage(pixels, width, height, true);
		this.graphics.drawRegion(image, 0, 0, width, height, transform, x, y, anchor);
	}
}
