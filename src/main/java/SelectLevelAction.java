/**
 * Always enabled action that stores its index as the language, applies it to the main menu and
 * asks the owner's menu for pending index 1.
 */
final class SelectLevelAction implements Action {
	private int levelIndex;
	private final SplashScreen owner;

	SelectLevelAction(SplashScreen splashScreen, int levelIndex) {
		this.owner = splashScreen;
		this.levelIndex = levelIndex;
	}

	public final void perform() {
		GameState.language = this.levelIndex;
		GameState.mainMenu.setLevel(this.levelIndex);
		SplashScreen.getMenu(this.owner).setPendingIndex(1);
	}

	public final boolean isEnabled() {
		return true;
	}
}
