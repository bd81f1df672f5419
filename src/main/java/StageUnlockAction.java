final class StageUnlockAction implements Action {
	private short stage;

	public StageUnlockAction(SplashScreen2 splashScreen2, short stageIndex) {
		this.stage = stageIndex;
	}

	/**
	 * Stages 0 to 2 map to themselves; stages 3 to 6 map to 0, 3, 6 and 9. Any other value leaves
	 * frameCount unchanged.
	 */
	public final void perform() {
		GameState.messageTimer = this.stage;
		if(GameState.messageTimer < 3) {
			GameState.frameCount = this.stage;
		} else {
			switch (GameState.messageTimer) {
				case 3:
					GameState.frameCount = 0;
					break;
				case 4:
					GameState.frameCount = 3;
					break;
				case 5:
					GameState.frameCount = 6;
					break;
				case 6:
					GameState.frameCount = 9;
			}
		}

		GameState.drawBackground();
		GameState.screenManager.setScreen(GameState.scenes[6]);
	}

	public final boolean isEnabled() {
		// Stages 4, 5 and 6 need carIndex of at least 5, 8 and 11; all other stages are always
		// available.
		switch (this.stage) {
			case 4:
				if(GameState.carIndex >= 5) {
					return true;
				}

				return false;
			case 5:
				if(GameState.carIndex >= 8) {
					return true;
				}

				return false;
			case 6:
				if(GameState.carIndex >= 11) {
					return true;
				}

				return false;
			default:
				return true;
		}
	}
}
