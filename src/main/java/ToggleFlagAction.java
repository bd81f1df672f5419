/**
 * Always-enabled action that calls GamePlayScreen.resetPaused with false on its owner screen, then
 * clears that screen's menuOpen flag.
 */
final class ToggleFlagAction implements Action {
    private final GamePlayScreen owner;

    @Override
    public final void perform() {
        GamePlayScreen.resetPaused(this.owner, false);
        this.owner.menuOpen = false;
    }

    ToggleFlagAction(GamePlayScreen screen) {
        this.owner = screen;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
