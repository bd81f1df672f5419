/**
 * Always-enabled action that, when performed, copies the flag given at construction into
 * Car.autoThrottle, sets the owning title scene's exit state to 4 and starts its transition
 * fade-in.
 */
final class DeferredToggle implements Action {
    private boolean braking;

    private final TitleScene owner;

    public DeferredToggle(final TitleScene titleScene, final boolean braking) {
        this.owner = titleScene;
        this.braking = braking;
    }

    public final void perform() {
        Car.autoThrottle = this.braking;
        TitleScene.setExitState(this.owner, (short) 4);
        TitleScene.getTransition(this.owner).startFadeIn();
    }

    public final boolean isEnabled() {
        return true;
    }
}
