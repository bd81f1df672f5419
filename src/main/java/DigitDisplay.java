/*
 * Draws one of thirteen images, d_0 to d_12, picked from a fractional value that shrinks by 0.05
 * per draw while above 0.1; SharedState.sharedValue chooses an upright, 90-degree or 270-degree
 * placement near the given position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitDisplay {

    private Image[] digits;
    private float value = 0.0f;
    private int posX;
    private int posY;

    public DigitDisplay(int x, int y) {
        posX = x;
        posY = y;
        try {
            digits = new Image[13];
            for (int i = 0; i < digits.length; i++) {
                digits[i] = ImageLoader.loadEncryptedImage("/content/interface/dm/d_" + i + ".png");
            }
        } catch (Exception e) {
        }
    }

    public final void setValue(float val) {
        value = val;
    }

    public final void draw(Graphics g) {
        if (value > 0.1f) {
            value -= 0.05f;
        }
        int idx;
        switch (SharedState.sharedValue) {
            case 0:
                // The index truncates value times 13, so 0.5 picks image 6; value must stay below
                // 1 for the index to stay within 0 to 12.
                idx = (int) (value * 13.0f);
                g.drawImage(digits[idx], posX - digits[0].getWidth() - 5,
                        posY - digits[0].getHeight() - 18, 0);
                break;
            case 1:
                idx = (int) (value * 13.0f);
                // Transform 5 is Sprite.TRANS_ROT90 and case 2 uses 6, TRANS_ROT270; sizes come
                // from image 0, and other sharedValue values draw nothing.
                g.drawRegion(digits[idx], 0, 0, digits[0].getWidth(), digits[0].getHeight(),
                        5, 20, posY - digits[0].getWidth() - 8, 0);
                break;
            case 2:
                idx = (int) (value * 13.0f);
                g.drawRegion(digits[idx], 0, 0, digits[0].getWidth(), digits[0].getHeight(),
                        6, posX - digits[0].getHeight() - 18, 5, 0);
                break;
        }
    }
}
