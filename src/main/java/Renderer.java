/*
 * Wraps two media players, one for looping MIDI music and one for single AMR clips, each loaded
 * from a class resource. playMidi starts music and clears GameState.isPaused; pause and resume
 * stop and restart it, and a failed resume releases the player and sets isPaused. stopAll releases
 * whichever players are running. Every method catches media errors.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Renderer {

    private Player midiPlayer;

    private Player amrPlayer;

    public final void playMidi(final String s) {
        try {
            InputStream stream = getClass().getResourceAsStream(s);
            midiPlayer = Manager.createPlayer(stream, "audio/midi");
            // A loop count of -1 repeats the track indefinitely, and the stream is closed only
            // after start returns.
            midiPlayer.setLoopCount(-1);
            midiPlayer.start();
            stream.close();
            GameState.isPaused = false;
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false when there is no player, when it is not STARTED, or when querying its state
     * throws.
     */
    public final boolean isPlaying() {
        boolean result = true;
        try {
            if (this.midiPlayer == null || this.midiPlayer.getState() != Player.STARTED) {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public final void stopAll() {
        try {
            // Only players in the STARTED state are released; a player never created is skipped.
            if (this.midiPlayer != null && this.midiPlayer.getState() == Player.STARTED) {
                this.midiPlayer.stop();
                this.midiPlayer.deallocate();
                this.midiPlayer.close();
            }
            if (this.amrPlayer != null && this.amrPlayer.getState() == Player.STARTED) {
                this.amrPlayer.stop();
                this.amrPlayer.deallocate();
                this.amrPlayer.close();
            }
        } catch (Exception e) {
        }
    }

    public final void pause() {
        try {
            this.midiPlayer.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Restarts music only when sound is enabled; with sound off the player stays stopped but is
     * kept.
     */
    public final void resume() {
        try {
            if (GameState.soundEnabled) {
                this.midiPlayer.start();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            GameState.isPaused = true;
            // A failed restart drops the player, so isPlaying reports false until playMidi builds
            // a new one; with no player there is nothing to drop.
            if (this.midiPlayer != null) {
                this.midiPlayer.deallocate();
                this.midiPlayer.close();
            }
            this.midiPlayer = null;
        }
    }

    public final void playAmr(final String s) {
        try {
            // Any earlier clip is stopped and released first, so at most one clip plays at a time,
            // and setLoopCount(1) plays the new one once. Failures are silent.
            if (this.amrPlayer != null) {
                this.amrPlayer.stop();
                this.amrPlayer.deallocate();
                this.amrPlayer.close();
                this.amrPlayer = null;
            }
            this.amrPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(s), "audio/amr");
            this.amrPlayer.setLoopCount(1);
            this.amrPlayer.start();
        } catch (final Exception e) {
        }
    }
}
