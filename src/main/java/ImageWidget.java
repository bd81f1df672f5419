/*
 * A focusable Button that draws one image loaded through ImageLoader.loadEncryptedImage and
 * reports that image's size and position to layout code. If loading fails, the image is null,
 * nothing is drawn and the reported size is 0 by 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageWidget extends Button {
    private Graphics graphics;
    private Image image;
    private int imageX;
    private int imageY;
    private int imageWidth;
    private int imageHeight;

    public ImageWidget(Graphics g, String path, int x, int y, short pivot, Action command) {
        super(command, (short) 0);
        graphics = g;
        try {
            image = ImageLoader.loadEncryptedImage(path);
        } catch (Exception e) {
            image = null;
        }

        // The x argument and pivot are not used here: imageX starts at 5, and only onFocus changes
        // it.
        this.imageX = 5;
        this.imageY = y;

        if (image != null) {
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        } else
            imageHeight = imageWidth = 0;
    }

    public final void updateChildren() {
        // ScreenStack.textAlign picks upright drawing (0) or rotated drawing (1 uses transform 5,
        // 2 uses 6), and other values draw nothing. Drawing errors are dropped so that
        // super.updateChildren still runs.
        if (image != null)
            try {
                switch (ScreenStack.textAlign) {
                    case 0:
                        graphics.drawImage(image, imageX, imageY, 0);
                        break;
                    case 1:
                        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 5, imageX, imageY, 0);
                        break;
                    case 2:
                        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 6, imageX, imageY, 0);
                        break;
                }
            } catch (Exception e) {
            }
        super.updateChildren();
    }

    public final int getHeight() {
        return imageHeight;
    }

    public final int getWidth() {
        return imageWidth;
    }

    public final int getOffsetX() {
        return imageX;
    }


    public final int getOffsetY() {
        return imageY;
    }

    public final boolean isFocusable() {
        return true;
    }

    public final void onFocus(int x) {
        this.imageX = x;
    }

    public final void onBlur(int y) {
        this.imageY = y;
    }
}
