/**
 * Always-enabled action that flips GameState.vibrationEnabled and sets Car.vibrationEnabled to the
 * same new value.
 */
final class SoundToggleAction implements Action {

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

    SoundToggleAction(GamePlayScreen gamePlayScreen) {
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
