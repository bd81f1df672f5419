/**
 * Always-enabled action that flips the vibration setting, keeping GameState's flag and Car's flag
 * equal; it does not touch music.
 */
final class ToggleMusicFlagCommand implements Action
{
    ToggleMusicFlagCommand(RaceScene resultsScreen)
    {
    }

    public final void perform()
    {
        if (GameState.vibrationEnabled)
        {
            GameState.vibrationEnabled = false;
            Car.vibrationEnabled = false;
        }
        else
        {
            GameState.vibrationEnabled = true;
            Car.vibrationEnabled = true;
        }
    }

    public final boolean isEnabled()
    {
        return true;
    }
}
