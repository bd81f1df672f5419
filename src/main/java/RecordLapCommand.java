final class RecordLapCommand implements Action
{
    private final RaceScene timer;

    RecordLapCommand(RaceScene timer)
    {
        this.timer = timer;
    }

    public final void perform()
    {
        if (RaceScene.getRacer(this.timer).isFinished())
        {
            // A stored lap time of 0 means unset, so the first finish always records; after that
            // only a faster time replaces it.
            if (GameState.lapTimes[GameState.track] == 0 || GameState.lapTimes[GameState.track] > RaceScene.getElapsedMillis(this.timer))
            {
                GameState.lapTimes[GameState.track] = RaceScene.getElapsedMillis(this.timer);
            }

            // This runs only on every third entry, where (track+1) is a multiple of 3, and
            // sums the last three entries. For example, track 2 checks entries 0 to 2.
            if (GameState.stage > 2 && (GameState.track + 1) % 3 == 0)
            {
                if (GameState.timerValues[GameState.track] + GameState.timerValues[GameState.track - 1] + GameState.timerValues[GameState.track - 2] <= GameState.trackLengths[GameState.track] + GameState.trackLengths[GameState.track - 1] + GameState.trackLengths[GameState.track - 2])
                {
                    // Max keeps unlockedTrack from ever going down; it rises to track+3 at most.
                    GameState.unlockedTrack = (short)Math.max(GameState.unlockedTrack, GameState.track + 3);
                }
            }
        }

        // The results screen is appended whether or not the racer finished.
        GameState.drawBackground();
        GameState.screenManager.setScreen(GameState.scenes[1]);
    }

    public final boolean isEnabled()
    {
        return true;
    }
}
