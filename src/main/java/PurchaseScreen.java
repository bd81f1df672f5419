/*
 * Shows a purchase prompt for the full version, then either sends a purchase SMS or plays a timed
 * slideshow; both paths end by calling the screen manager's quit. onShow loads three slides,
 * builds a scrollable text box and starts at stage 0. tick is called with the pressed-key bits and
 * draws the current stage, and onHide drops the slides.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class PurchaseScreen extends Screen {

    private Image slides[];
    /**
     * Time of the last stage change; the slideshow timing counts from it.
     */
    private long startTime;
    private boolean active;
    private int stage;
    private TextBox purchaseText;

    /**
     * Lays its text out upright, leaving the player's display setting as it is for the save, and
     * loads three full-screen slides. If a slide fails to load, the rest stay null and drawing
     * them later fails.
     */
    public final void onShow() {
        ScreenStack.textAlign = 0;
        try {
            slides = new Image[3];
            for (int i = 0; i < slides.length; i++) {
                slides[i] = ImageLoader.loadScaledImage((new StringBuffer()).append("/content/interface/vrally_").append(i + 1).append(".jpg").toString(), GameState.screenWidth, GameState.screenHeight);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        purchaseText = new TextBox(GameState.graphics, "Preis in Deutschland 4,99 \u20ac *zzgl. netzbetreiberabh\u00e4ngigen GPRS/WAP-Geb\u00fchren/Transportanteilen. Die Anwendung sendet eine SMS an die 12345, um V-Rally 3D zu kaufen. Du erh\u00e4lst zur Best\u00e4tigung eine SMS mit dem Link zum Download. Dazu muss der Internet-Zugang deines Handys korrekt eingerichtet sein. Mit dem Kauf werden unsere AGB\u00b4s akzeptiert die auf unserer Website unter www.gamestore.example einzusehen sind.", 10, 30, 30, GameState.screenWidth, GameState.screenHeight);
        purchaseText.enter((Listener) null);
        startTime = System.currentTimeMillis();
        // Stage 0 is the purchase prompt; its "no" answer moves on to the timed slides.
        stage = 0;
        active = true;
    }

    /**
     * Releases the slides; clearing active makes isDone return false.
     */
    public final void onHide() {
        slides = null;
        active = false;
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    /**
     * Returns active, so it is true while the screen is shown, between onShow and onHide.
     */
    public final boolean isDone() {
        return active;
    }

    /**
     * i holds the pressed-key bits; 0x2000 and 0x4000 are GameState.keyRightSoft and keyLeftSoft,
     * under the drawn "Nein" and "Ja" labels.
     */
    public final void tick(int i) {
        GameState.graphics.setColor(0);
        GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        TextRenderer.selectLine(1);
        if (stage == 0) {
            TextRenderer.drawLeft("Vollversion kaufen?", (GameState.screenWidth >> 1) - (TextRenderer.measureText("Vollversion kaufen?") >> 1), 10);
            TextRenderer.drawLeft("Ja", 10, GameState.screenHeight - 20);
            TextRenderer.drawLeft("Nein", GameState.screenWidth - TextRenderer.measureText("Nein") - 10, GameState.screenHeight - 20);
            purchaseText.updateChildren();
            if ((i & 0x2000) != 0) {
                // Restarting the clock makes the slideshow count from this key press, not from
                // onShow.
                startTime = System.currentTimeMillis();
                stage++;
            }
            if ((i & 0x4000) != 0) {
                try {
                    // The quit in the finally block runs whether the send succeeds or throws.
                    MessageConnection messageconnection = (MessageConnection) Connector.open("sms://+12345");
                    TextMessage textmessage = (TextMessage) messageconnection.newMessage("text");
                    textmessage.setPayloadText("GOF");
                    messageconnection.send(textmessage);
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                } finally {
                    GameState.screenManager.quit();
                }
            }
            if ((i & GameCanvas.UP_PRESSED) != 0) {
                purchaseText.scrollUp();
            }
            if ((i & GameCanvas.DOWN_PRESSED) != 0) {
                purchaseText.scrollDown();
            }
        } else if (System.currentTimeMillis() - startTime < 8000L) {
            GameState.graphics.drawImage(slides[0], 0, 0, 0);
        } else if (System.currentTimeMillis() - startTime < 16000L) {
            GameState.graphics.drawImage(slides[1], 0, 0, 0);
        } else if (System.currentTimeMillis() - startTime < 24000L) {
            GameState.graphics.drawImage(slides[2], 0, 0, 0);
        } else {
            GameState.screenManager.quit();
        }
    }
}
