/**
 * Always enabled action that calls quit on the global screen manager; the owner passed in is not
 * kept.
 */
final class ResumeAction implements Action {
	ResumeAction(SplashScreen2 owner) {
	}

	public final void perform() {
		GameState.screenManager.quit();
	}

	public final boolean isEnabled() {
		return true;
	}
}
