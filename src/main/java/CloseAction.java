/**
 * Always-enabled menu action that calls TitleScene.closeMenu on its owning scene with false.
 */
final class CloseAction implements Action {
    private final TitleScene owner;

    @Override
    public final void perform() {
        TitleScene.closeMenu(this.owner, false);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    CloseAction(TitleScene titleScene) {
        this.owner = titleScene;
    }
}
