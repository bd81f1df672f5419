/**
 * Always enabled action that sets the language index and applies it to the main menu, then reloads
 * the owner's upsell properties. When the upsell item, name and link are all present, it copies
 * the name onto that item. Finally it asks the owner's screen manager for pending index 1.
 */
final class StartGameAction implements Action {
	private int level;
	private final SplashScreen2 owner;

	StartGameAction(SplashScreen2 own, int levelValue) {
		this.owner = own;
		this.level = levelValue;
	}

	public final void perform() {
		GameState.language = this.level;
		GameState.mainMenu.setLevel(this.level);
		SplashScreen2.reloadUpsellProperties(this.owner);
		if(SplashScreen2.getUpsellItem(this.owner) != null && SplashScreen2.getUpsellName(this.owner) != null && SplashScreen2.getUpsellLink(this.owner) != null) {
			System.out.println("Hallo");
			SplashScreen2.getUpsellItem(this.owner).setText(SplashScreen2.getUpsellName(this.owner));
		}

		SplashScreen2.getScreenManager(this.owner).setPendingIndex(1);
	}

	public final boolean isEnabled() {
		return true;
	}
}
