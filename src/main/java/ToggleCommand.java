/**
 * Always-enabled action that sets GameState.effectsDetail to 1 when it is 2, and otherwise to 2.
 */
final class ToggleCommand implements Action {
    ToggleCommand(SplashScreen2 screen2) {
    }

    public final void perform() {
        if (GameState.effectsDetail == 2) GameState.effectsDetail = 1;
        else GameState.effectsDetail = 2;
    }

    public final boolean isEnabled() {
        return true;
    }
}
