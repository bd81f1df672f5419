/**
 * Action whose perform sends the owning SplashScreen2's screen manager to the screen chosen by
 * GameState.screenSize (0 goes to 4, 1 to 17, 2 to 18) and records that same index as the owner's
 * menu index; isEnabled returns true unconditionally.
 */
final class ButtonHandler implements Action {

    private final SplashScreen2 owner;

    public ButtonHandler(SplashScreen2 sceneController) {
        owner = sceneController;
    }

    public final void perform() {
        // Any other screenSize value leaves the current screen and menu index as they are.
        switch (GameState.screenSize) {
            case 0:
                SplashScreen2.getScreenManager(owner).switchTo(4);
                SplashScreen2.setMenuIndex(owner, 4);
                break;

            case 1:
                SplashScreen2.getScreenManager(owner).switchTo(17);
                SplashScreen2.setMenuIndex(owner, 17);
                break;

            case 2:
                SplashScreen2.getScreenManager(owner).switchTo(18);
                SplashScreen2.setMenuIndex(owner, 18);
                break;
            default:
                break;
        }
    }

    public final boolean isEnabled() {
        return true;
    }
}
