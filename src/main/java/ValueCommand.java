/**
 * Passes its stored code to GameState.setOrientation on perform; always enabled, screen argument
 * ignored.
 */
final class ValueCommand implements Action {

    private short code;

    ValueCommand(SplashScreen2 splashScreen2, short code) {
        this.code = code;
    }

    @Override
    public final void perform() {
        GameState.setOrientation(code);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
