/**
 * Always-enabled action that redraws the background, then switches the screen manager to scene 0.
 */
final class OpenMainScreenCommand implements Action
{
    OpenMainScreenCommand(RaceScene resultsScreen)
    {
    }

    public final void perform()
    {
        GameState.drawBackground();
        GameState.screenManager.setScreen(GameState.scenes[0]);
    }

    public final boolean isEnabled()
    {
        return true;
    }
}
