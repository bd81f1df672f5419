/**
 * Performing does nothing, it always reports disabled, and its argument is ignored.
 */
final class NoOpCommand implements Action {

    NoOpCommand(RaceScene raceScene) {
    }

    @Override
    public final void perform() {
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }
}
