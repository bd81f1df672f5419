/*
 * A focusable button that draws one image, loaded at construction, through ImageAligner at its
 * layer index. A failed load is ignored and leaves image null, and width and height then report 0.
 */
import javax.microedition.lcdui.Image;

public final class ImageElement extends Button {
	private Image image;
	private short layer;

	public ImageElement(String path, short layerIndex, Action action) {
		super(action, layerIndex);
		this.layer = layerIndex;

		try {
			this.image = ImageLoader.loadEncryptedImage(path);
		} catch (Exception e) {
			;
		}

	}

	public final void updateChildren() {
		// The image is drawn before the children, so they paint over it.
		ImageAligner.drawAligned(this.image, this.layer);
		super.updateChildren();
	}

	public final int getHeight() {
		return this.image == null?0:this.image.getHeight();
	}

	public final int getWidth() {
		return this.image == null?0:this.image.getWidth();
	}

	public final int getOffsetX() {
		return 0;
	}

	public final int getOffsetY() {
		return 0;
	}

	/**
	 * True whatever the action, so a parent's updateChildren always reaches this node and draws
	 * its image.
	 */
	public final boolean isFocusable() {
		return true;
	}

	public final void onFocus(int index) {}

	public final void onBlur(int index) {}
}
