/*
 * Runs a startup menu: onShow sizes the logo from the screen width, then builds a ScreenStack of
 * two screens, one listing five languages and one offering entries 7 and 6 of GameState.mainMenu.
 * tick does nothing until onShow sets running, then polls keys with a 200 ms lockout, repaints the
 * black background and white bars and advances the menu. onHide drops the menu, sets
 * GameState.unlocked and stops ticking; isDone reports running, so it is true while the screen is
 * active.
 */
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashScreen extends Screen {

    private int remaining;
    private boolean running = false;
    private long now;
    private long previous;
    private long elapsed;
    private ScreenStack menu;

    public final void onShow() {
        // Widths above 200 load the 320 logo, above 150 the 176 one, else the 128 one, so width
        // 176 loads logo_ru176; on a load failure logoHeight keeps its previous value.
        try {
            // The logo height is stored in GameState.logoHeight and later used as the width or height of the
            // white bar.
            if (GameState.screenWidth > 200) {
                GameState.logoHeight = ImageLoader.loadEncryptedImage("/content/interface/splash/logo_ru320.png").getHeight();
            } else if (GameState.screenWidth > 150) {
                GameState.logoHeight = ImageLoader.loadEncryptedImage("/content/interface/splash/logo_ru176.png").getHeight();
            } else {
                GameState.logoHeight = ImageLoader.loadEncryptedImage("/content/interface/splash/logo_ru128.png").getHeight();
            }
        } catch (Exception e) {
        }
        menu = new ScreenStack();
        Listener listener1 = new Listener();
        Listener screen2 = new Listener();
        MenuNode optionList;
        // Each language row carries a SelectLevelAction whose index runs from 4 for Español down
        // to 0 for Deutsch.
        MenuNode languageList;

        (languageList = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(
                new TextLabel("Espa\u00f1ol", GameState.graphics, new SelectLevelAction(this, 4)));
        languageList.addChild(new TextLabel("Italiano", GameState.graphics, new SelectLevelAction(this, 3)));
        languageList.addChild(new TextLabel("Fran\u00e7ais", GameState.graphics, new SelectLevelAction(this, 2)));
        languageList.addChild(new TextLabel("English", GameState.graphics, new SelectLevelAction(this, 1)));
        languageList.addChild(new TextLabel("Deutsch", GameState.graphics, new SelectLevelAction(this, 0)));

        // Both screens place the same soft-key image ahead of their list.
        listener1.addChild(new ImageElement("/content/interface/soft_play.png", (short) 2, null));
        listener1.addChild(languageList);

        screen2.addChild(new ImageElement("/content/interface/soft_play.png", (short) 2, null));
        (optionList = new ScrollList(30, 10, GameState.screenWidth, GameState.screenHeight, GameState.graphics)).addChild(
                new TextLabel(GameState.mainMenu, 7, GameState.graphics, new ConfirmAction(this, false)));
        optionList.addChild(new TextLabel(GameState.mainMenu, 6, GameState.graphics, new ConfirmAction(this, true)));
        screen2.addChild(optionList);

        menu.addScreen(listener1);
        menu.addScreen(screen2);
        menu.startFirst();
        // remaining starts at 0, so the first key seen after any elapsed time acts at once.
        remaining = 0;
        elapsed = 0L;
        previous = now = System.currentTimeMillis();
        running = true;
    }

    public final boolean isDone() {
        return running;
    }

    public final void onPause() {
    }

    public final void tick(int stateFlags) {
        if (running) {
            previous = now;
            now = System.currentTimeMillis();
            elapsed = now - previous;
            remaining = (int) (remaining - elapsed);
            // The three key checks share one lockout: whichever acts sets remaining to 200, so the
            // rest fail this tick, and down beats up, up beats soft key or fire. With 50 ms ticks
            // the next key is accepted on the fifth tick, when remaining reaches -50.
            if (remaining < 0 && (stateFlags & GameState.keyDown) != 0) {
                remaining = 200;
                menu.drawCurrent();
            }
            if (remaining < 0 && (stateFlags & GameState.keyUp) != 0) {
                remaining = 200;
                menu.enterCurrent();
            }
            if (remaining < 0 && (stateFlags & (GameState.keyRightSoft | GameCanvas.FIRE_PRESSED)) != 0) {
                remaining = 200;
                menu.exitCurrent();
            }
            GameState.graphics.setColor(0);
            GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
            GameState.graphics.setColor(0xFFFFFF);
            // screenSize 0 puts the logo bar across the top and a 24-pixel bar along the bottom; 1
            // puts the logo bar on the right and the 24-pixel bar on the left; 2 swaps those
            // sides.
            switch (GameState.screenSize) {
                case 0:
                    GameState.graphics.fillRect(0, GameState.screenHeight - 24, GameState.screenWidth, 24);
                    GameState.graphics.fillRect(0, 0, GameState.screenWidth, GameState.logoHeight + 10);
                    break;
                case 1:
                    GameState.graphics.fillRect(GameState.screenWidth - GameState.logoHeight - 10, 0, GameState.logoHeight + 10, GameState.screenHeight);
                    GameState.graphics.fillRect(0, 0, 24, GameState.screenHeight);
                    break;
                case 2:
                    GameState.graphics.fillRect(0, 0, GameState.logoHeight + 10, GameState.screenHeight);
                    GameState.graphics.fillRect(GameState.screenWidth - 24, 0, 24, GameState.screenHeight);
                    break;
            }
            menu.advance();
        }
    }

    public final void onHide() {
        menu = null;
        GameState.unlocked = true;
        running = false;
    }

    /**
     * Static accessor for the menu field, which is null before onShow and after onHide.
     */
    static ScreenStack getMenu(SplashScreen screen) {
        return screen.menu;
    }

    public final void onResume() {
    }
}
