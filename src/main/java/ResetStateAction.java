/**
 * Calls RaceScene's static clearStopped and then clearMenuVisible, each with false, on the stored
 * scene; the action is always enabled.
 */
final class ResetStateAction implements Action {
    private final RaceScene core;

    ResetStateAction(RaceScene raceView) {
        this.core = raceView;
    }

    @Override
    public final void perform() {
        RaceScene.clearStopped(this.core, false);
        RaceScene.clearMenuVisible(this.core, false);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
