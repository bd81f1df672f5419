/**
 * Always-enabled action that sets race mode 3 and then switches to scene 5.
 */
final class SetModeCommand implements Action
{
    SetModeCommand(SplashScreen2 scene)
    {
    }

    public final void perform()
    {
        GameState.raceMode = 3;
        GameState.screenManager.setScreen(GameState.scenes[5]);
    }

    public final boolean isEnabled()
    {
        return true;
    }
}
