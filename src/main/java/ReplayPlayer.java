/**
 * Records a run as keyframes, one per sample interval, and plays it back: the car's 12-float
 * transform is interpolated between the keyframes around the replay time, and the steering angle,
 * wheel spin and skidding of the keyframe reached are played back with it.
 */
final class ReplayPlayer {
    /** Time of the first keyframe. */
    public long startTime;
    /** Length of the finished run; the keyframe at this time is always kept. */
    public long lastPlayTime;
    /** Time gathered since the last keyframe. */
    public long pending;

    private final long interval;
    private float[][] frames;
    private long[] times;
    private int[] steerAngles;
    private int[] spins;
    private boolean[] skids;
    private int count;
    private long lastTime;
    private int cursor;

    ReplayPlayer(long sampleInterval, long capacity) {
        this.interval = sampleInterval;
        // One keyframe per interval over the capacity, plus two. E.g. 60000 / 100 + 2 = 602. The
        // interval must not be 0, or this division throws.
        int size = (int) (capacity / sampleInterval) + 2;
        this.frames = new float[size][12];
        this.times = new long[size];
        this.steerAngles = new int[size];
        this.spins = new int[size];
        this.skids = new boolean[size];
    }

    /** Starts an empty recording; the game hands in no saved replay. */
    final void load(byte[] data) {
        this.count = 0;
        this.cursor = 0;
        this.startTime = 0L;
        this.lastPlayTime = 0L;
        this.pending = 0L;
        this.lastTime = 0L;
    }

    /** The keyframe at time 0: the car on its start pose. */
    final void setStart(float[] transform) {
        this.load(null);
        this.store(transform, 0L, 0, 0, false);
    }

    /**
     * Called every step; keeps a keyframe once per interval and at the end of the run. The
     * progress marker is not played back.
     */
    final void record(float[] transform, long time, int steerAngle, int spin, boolean skidding, int marker) {
        // Times that are repeated or earlier are ignored, so the times kept always rise strictly.
        if (time <= this.lastTime) {
            return;
        }
        this.pending += time - this.lastTime;
        this.lastTime = time;
        // The end keyframe is forced only when a step lands exactly on lastPlayTime; a step that
        // jumps past it gets none.
        if (this.pending >= this.interval || time - this.startTime == this.lastPlayTime) {
            this.pending = 0L;
            this.store(transform, time, steerAngle, spin, skidding);
        }
    }

    private void store(float[] transform, long time, int steerAngle, int spin, boolean skidding) {
        // Once the arrays are full, further keyframes are dropped, and playback holds the last one
        // kept.
        if (this.count < this.times.length) {
            System.arraycopy(transform, 0, this.frames[this.count], 0, 12);
            this.times[this.count] = time;
            this.steerAngles[this.count] = steerAngle;
            this.spins[this.count] = spin;
            this.skids[this.count] = skidding;
            this.count++;
        }
    }

    /** The transform at replay time t, or out[10] = -10000 when nothing is recorded. */
    final float[] interpolate(float[] out, long time) {
        if (this.count == 0) {
            out[10] = -10000F;
            return out;
        }
        time += this.startTime;
        // The cursor only moves forward. Playing an earlier time needs restart(); otherwise the
        // later keyframe is held.
        while (this.cursor < this.count - 1 && this.times[this.cursor + 1] <= time) {
            this.cursor++;
        }
        float[] from = this.frames[this.cursor];
        // Before the first keyframe or past the last one, the nearest keyframe is copied as it is.
        if (this.cursor == this.count - 1 || time <= this.times[this.cursor]) {
            System.arraycopy(from, 0, out, 0, 12);
            return out;
        }
        float[] to = this.frames[this.cursor + 1];
        // Keyframes at 100 and 200 with time 130 give a share of 0.3. The divisor is never 0,
        // since keyframe times rise strictly.
        float share = (float) (time - this.times[this.cursor]) / (float) (this.times[this.cursor + 1] - this.times[this.cursor]);
        for (int i = 0; i < 12; i++) {
            out[i] = from[i] + (to[i] - from[i]) * share;
        }
        return out;
    }

    final float getSteer() {
        // The steering angle is stored scaled by 500, so 250 plays back as 0.5.
        return this.steerAngles[this.cursor] / 500F;
    }

    final int getGear() {
        // Reports the keyframe reached by the last interpolate call.
        return this.spins[this.cursor];
    }

    final boolean isSkidding() {
        return this.skids[this.cursor];
    }

    final void restart() {
        this.cursor = 0;
    }

    final void release() {
        this.frames = null;
        this.times = null;
        this.steerAngles = null;
        this.spins = null;
        this.skids = null;
        this.count = 0;
    }
}
