/*
 * Draws an image at a screen anchor chosen by sym: 1 is bottom center, 2 is near the bottom-right
 * corner and 0 is near the bottom-left corner; any other sym draws nothing. GameState.screenSize
 * picks the orientation: 0 draws the image as is, while 1 and 2 draw it rotated through
 * drawRegion.
 */
import javax.microedition.lcdui.Image;

public final class ImageAligner {
    public static void drawAligned(Image image, short sym) {
        switch (sym) {
            case 1:
                switch (GameState.screenSize) {
                    case 0:
                        // Anchor 33 is HCENTER | BOTTOM, so the image's bottom center sits at
                        // mid-width, 5 pixels above the bottom edge.
                        GameState.graphics.drawImage(image, GameState.screenWidth >> 1, GameState.screenHeight - 5, 33);
                        return;
                    case 1:
                        // Transform 5 is Sprite.TRANS_ROT90 and 6 is TRANS_ROT270. A screenSize
                        // other than 0 to 2 draws nothing.
                        GameState.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 5, GameState.screenWidth >> 1, GameState.screenHeight - 5, 33);
                        return;
                    case 2:
                        GameState.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 6, GameState.screenWidth >> 1, GameState.screenHeight - 5, 33);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (GameState.screenSize) {
                    case 0:
                        // Anchor 0 acts as TOP | LEFT, so the image's top-left corner goes at the
                        // given point, 19 pixels above the bottom edge.
                        GameState.graphics.drawImage(image, GameState.screenWidth - 15, GameState.screenHeight - 19, 0);
                        return;
                    case 1:
                        GameState.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 5, GameState.screenWidth - 19, GameState.screenHeight - 19, 0);
                        return;
                    case 2:
                        GameState.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 6, GameState.screenWidth - 19, GameState.screenHeight - 19, 0);
                        return;
                    default:
                        return;
                }
            case 0:
                switch (GameState.screenSize) {
                    case 0:
                        GameState.graphics.drawImage(image, 5, GameState.screenHeight - 19, 0);
                        return;
                    case 1:
                        GameState.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 5, 5, GameState.screenHeight - 19, 0);
                        return;
                    case 2:
                        GameState.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 6, 5, GameState.screenHeight - 19, 0);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
