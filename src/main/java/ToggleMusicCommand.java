/**
 * Always-enabled action that flips the sound flag; switching off stops all playback, and switching
 * on starts the MIDI track.
 */
final class ToggleMusicCommand implements Action
{
    ToggleMusicCommand(SplashScreen2 scene)
    {
    }

    public final void perform()
    {
        if (GameState.soundEnabled)
        {
            GameState.soundEnabled = false;
            GameState.renderer.stopAll();
        }
        else
        {
            GameState.soundEnabled = true;
            GameState.renderer.playMidi("/content/sound/speed_spirit.mid");
        }
    }

    public final boolean isEnabled()
    {
        return true;
    }
}
