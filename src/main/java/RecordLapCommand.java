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
            if (GameState.lapTimes[GameState.frameCount] == 0 || GameState.lapTimes[GameState.frameCount] > RaceScene.getElapsedMillis(this.timer))
            {
                GameState.lapTimes[GameState.frameCount] = RaceScene.getElapsedMillis(this.timer);
            }

            // This runs only on every third entry, where (frameCount+1) is a multiple of 3, and
            // sums the last three entries. For example, frameCount 2 checks entries 0 to 2.
            if (GameState.messageTimer > 2 && (GameState.frameCount + 1) % 3 == 0)
            {
                if (GameState.timerValues[GameState.frameCount] + GameState.timerValues[GameState.frameCount - 1] + GameState.timerValues[GameState.frameCount - 2] <= GameState.trackLengths[GameState.frameCount] + GameState.trackLengths[GameState.frameCount - 1] + GameState.trackLengths[GameState.frameCount - 2])
                {
                    // Max keeps carIndex from ever going down; it rises to frameCount+3 at most.
                    GameState.carIndex = (short)Math.max(GameState.carIndex, GameState.frameCount + 3);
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
