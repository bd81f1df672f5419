/**
 * Holds the current screen and drives it once per tick. setScreen calls onHide on the old screen
 * at once but defers the new one's onShow to the next tick, and that tick does not also call the
 * screen's tick. Later ticks forward ticks to the screen.
 */
public final class ScreenManager {
    private Screen screen = null;
    private boolean screenPending = false;
    public CCMIDlet midlet;

    public ScreenManager(CCMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void setScreen(Screen scene) {
        if (this.screen != null) {
            this.screen.onHide();
        }
        this.screen = scene;
        this.screenPending = true;
    }

    public final Screen getScreen() {
        return this.screen;
    }

    public final void quit() {
        this.midlet.quit();
    }

    public final void tick(int ticks) {
        if (this.screenPending) {
            this.screen.onShow();
            this.screenPending = false;
        } else if (this.screen != null) {
            this.screen.tick(ticks);
        }
    }
}
