final class SelectScreenCommand implements Action
{
    private int index;
    private ScreenStack screens;
    private final SplashScreen2 game;

    public SelectScreenCommand(final SplashScreen2 game, ScreenStack screens, int index)
    {
        this.game = game;
        this.screens = screens;
        this.index = index;
    }

    public final boolean isEnabled()
    {
        return true;
    }

    public final void perform()
    {
        // A menu page chosen leaves a Bluetooth race that was set up but not started.
        GameState.raceMode = 0;
        // Even without a stack, the menu index on the game is still updated.
        if (this.screens != null)
        {
            this.screens.setPendingIndex(this.index);
        }

        SplashScreen2.setMenuIndex(game, this.index);
    }
}
