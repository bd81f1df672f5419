/**
 * Flips GameState.vibrationEnabled and copies the new value into Car.vibrationEnabled; always
 * enabled, and the constructor argument is ignored.
 */
final class ToggleSoundAction implements Action {

    ToggleSoundAction(SplashScreen2 splashScreen2) {
    }

    @Override
    public final void perform() {
        if (GameState.vibrationEnabled) {
            GameState.vibrationEnabled = false;
            Car.vibrationEnabled = false;
        } else {
            GameState.vibrationEnabled = true;
            Car.vibrationEnabled = true;
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
