/**
 * Times a run split into sectors by checkpoints given as flat x,z pairs. Each recordCheckpoint
 * call adds elapsed time to the current sector. Coming within range of the next checkpoint grades
 * that sector against GameState.sectorTimes for the current track and moves on, and passing the
 * last pair finishes the run; finish ends it early.
 */
public final class LapTimer {

    private int[] checkpoints = null;

    private int lapIndex;

    private boolean finished;

    private long lastTime;

    private long[] lapTimes;

    private byte[] sectorStates;

    public LapTimer(int[] checkpoints) {
        this.checkpoints = checkpoints;
        // Pair 0 is never a target, so n pairs give n-1 sectors; for example, 8 ints make 4 pairs
        // and 3 sectors.
        this.lapTimes = new long[((this.checkpoints.length / 2) - 1)];
        this.sectorStates = new byte[((this.checkpoints.length / 2) - 1)];
        this.lastTime = -1;
        this.lapIndex = 1;
        this.finished = false;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void finish() {
        this.finished = true;
    }

    public final void recordCheckpoint(int x, int z, long time) {
        if (!this.finished) {
            // lastTime is -1 until the first call, which adds time itself rather than the time since
            // a previous call.
            if (this.lastTime == -1) {
                this.lapTimes[this.lapIndex - 1] += time;
            } else {
                this.lapTimes[this.lapIndex - 1] += time - this.lastTime;
            }
            this.lastTime = time;
            // A checkpoint counts only when both axes are under 1000 units away. State 1 means at
            // or under the reference time, 2 means over, and 0 means not yet reached.
            if (Math.abs(x - this.checkpoints[(this.lapIndex * 2) + 0]) < 1000 && Math.abs(z - this.checkpoints[(this.lapIndex * 2) + 1]) < 1000) {
                if (this.lapTimes[this.lapIndex - 1] <= GameState.sectorTimes[GameState.track][this.lapIndex - 1]) {
                    this.sectorStates[this.lapIndex - 1] = 1;
                } else {
                    this.sectorStates[this.lapIndex - 1] = 2;
                }
                this.lapIndex++;
                if (this.lapIndex * 2 >= this.checkpoints.length) {
                    this.finished = true;
                }
            }
        }
    }

    public final long[] getLapTimes() {
        return this.lapTimes;
    }

    public final byte[] getSectorStates() {
        return this.sectorStates;
    }

    /**
     * Scales the car's waypoint index to 0..60 of the path's point count, so 50 of 200 gives 15;
     * it returns 0 when no level or car is loaded.
     */
    public static int getProgress() {
        if (LevelLoader.frameTime == null || CarLoader.car == null) {
            return 0;
        }
        return 60 * CarLoader.car.getWaypointIndex() / LevelLoader.frameTime.getPointCount();
    }
}
