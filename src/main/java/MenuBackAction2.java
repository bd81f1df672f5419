/**
 * Quits through the global screen manager; the scene argument is ignored and the action is always
 * enabled.
 */
final class MenuBackAction2 implements Action {
    MenuBackAction2(RaceScene scene) {
    }

    @Override
    public final void perform() {
        GameState.screenManager.quit();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
