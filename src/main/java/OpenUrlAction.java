/*
 * Asks the platform to open the owner's upsell link. Any exception from platformRequest is
 * swallowed, so a failed request shows nothing and perform returns normally.
 */
import javax.microedition.midlet.MIDlet;

final class OpenUrlAction implements Action {
    private final SplashScreen2 owner;

    OpenUrlAction(SplashScreen2 core) {
        this.owner = core;
    }

    @Override
    public final void perform() {
        try {
            ((MIDlet) GameState.midlet).platformRequest(SplashScreen2.getUpsellLink(this.owner));
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
