/**
 * Action that does nothing when performed and always reports disabled.
 */
final class NoOpCommand2 implements Action {
    NoOpCommand2(SplashScreen2 screen2) {
    }

    public final void perform() {
    }

    public final boolean isEnabled() {
        return false;
    }
}
