/**
 * Always-enabled menu action that draws the game background and then makes entry 8 of
 * GameState.scenes the current screen.
 */
final class MenuBackAction
implements Action {

    @Override
    public final void perform() {
        GameState.drawBackground();
        GameState.screenManager.setScreen(GameState.scenes[8]);
    }

    MenuBackAction(GamePlayScreen gamePlayScreen) {
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
