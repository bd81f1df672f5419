/**
 * The first screen's answer to the sound question: sets the sound and shows the intro.
 */
final class ConfirmAction implements Action {
	private boolean soundOn;
	private final SplashScreen owner;

	ConfirmAction(SplashScreen splashScreen, boolean soundOn) {
		this.owner = splashScreen;
		this.soundOn = soundOn;
	}

	public final void perform() {
		// Stored before the switch, so the next screen already sees the choice.
		GameState.soundEnabled = this.soundOn;
		GameState.screenManager.setScreen(GameState.scenes[2]);
	}

	public final boolean isEnabled() {
		return true;
	}
}
