/**
 * Toggles GameState.soundEnabled. Switching sound off also calls stopAll on the renderer, while
 * switching it on starts nothing. The constructor argument is ignored.
 */
final class TogglePauseAction implements Action {
    TogglePauseAction(GamePlayScreen gamePlay) {
    }

    @Override
    public final void perform() {
        if (GameState.soundEnabled) {
            GameState.soundEnabled = false;
            GameState.renderer.stopAll();
        } else {
            GameState.soundEnabled = true;
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
