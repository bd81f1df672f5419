/**
 * Race-mode menu action that draws the background first. Mode 2 sets raceMode 1 and shows scene 3.
 * Any other mode sets raceMode 2, gives its mode to the RaceScreen at scene 7 and flags a restart.
 * Mode 0 then sets index 11 on the owner's screen manager and menu; any other mode shows scene 5.
 * Only mode 2 is enabled without GameState.bluetoothAvailable.
 */
final class SelectAction
implements Action {
    private int mode;
    private final SplashScreen2 owner;

    @Override
    public final void perform() {
        GameState.drawBackground();
        if (this.mode == 2) {
            GameState.raceMode = 1;
            GameState.screenManager.setScreen(GameState.scenes[3]);
            return;
        }
        GameState.raceMode = 2;
        RaceScreen raceScreen = (RaceScreen)GameState.scenes[7];
        raceScreen.mode = this.mode;
        raceScreen.restartPending = true;
        if (this.mode == 0) {
            SplashScreen2.getScreenManager(this.owner).setPendingIndex(11);
            SplashScreen2.setMenuIndex(this.owner, 11);
            return;
        }
        GameState.screenManager.setScreen(GameState.scenes[5]);
    }

    SelectAction(SplashScreen2 splashScreen2, int mode) {
        this.owner = splashScreen2;
        this.mode = mode;
    }

    @Override
    public final boolean isEnabled() {
        if (this.mode == 2) {
            return true;
        }
        return GameState.bluetoothAvailable;
    }
}
