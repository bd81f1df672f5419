final class SoundToggleAction implements Action {

    @Override
    public final void perform() {
        if (GameState.vibrationEnabled) {
            GameState.vibrationEnabled = false;
            Car.vibrating = false;
        } else {
            GameState.vibrationEnabled = true;
            Car.vibrating = true;
        }
    }

    SoundToggleAction(GamePlayScreen gamePlayScreen) {
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
