final class StageUnlockAction implements Action {
	private short stage;

	public StageUnlockAction(SplashScreen2 splashScreen2, short stageIndex) {
		this.stage = stageIndex;
	}

	/**
	 * Stages 0 to 2 map to themselves; stages 3 to 6 map to 0, 3, 6 and 9. Any other value leaves
	 * track unchanged.
	 */
	public final void perform() {
		GameState.stage = this.stage;
		if(GameState.stage < 3) {
			GameState.track = this.stage;
		} else {
			switch (GameState.stage) {
				case 3:
					GameState.track = 0;
					break;
				case 4:
					GameState.track = 3;
					break;
				case 5:
					GameState.track = 6;
					break;
				case 6:
					GameState.track = 9;
			}
		}

		GameState.drawBackground();
		GameState.screenManager.setScreen(GameState.scenes[6]);
	}

	public final boolean isEnabled() {
		// Stages 4, 5 and 6 need unlockedTrack of at least 5, 8 and 11; all other stages are always
		// available.
		switch (this.stage) {
			case 4:
				if(GameState.unlockedTrack >= 5) {
					return true;
				}

				return false;
			case 5:
				if(GameState.unlockedTrack >= 8) {
					return true;
				}

				return false;
			case 6:
				if(GameState.unlockedTrack >= 11) {
					return true;
				}

				return false;
			default:
				return true;
		}
	}
}
