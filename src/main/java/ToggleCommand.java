final class ToggleCommand implements Action {
    ToggleCommand(SplashScreen2 screen2) {
    }

    public final void perform() {
        // Switches between 1 and 2; any other value becomes 2.
        if (GameState.credits == 2) GameState.credits = 1;
        else GameState.credits = 2;
    }

    public final boolean isEnabled() {
        return true;
    }
}
