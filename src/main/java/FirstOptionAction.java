import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * Accepts the first stored SMS challenge: its sender, time and track become the challenge race's
 * opponent, and the car select for that race opens.
 */
final class FirstOptionAction implements Action {
    private final SplashScreen2 owner;

    FirstOptionAction(SplashScreen2 highscoreScreen) {
        this.owner = highscoreScreen;
    }

    @Override
    public final void perform() {
        try {
            RecordStore store = RecordStore.openRecordStore("SMSGames", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            in.readInt();
            GameState.defaultOwner = in.readUTF();
            GameState.frameTimeLimit = in.readLong();
            GameState.frameCount = in.readByte();
            long hundredths = GameState.frameTimeLimit / 10L;
            GameState.defaultTime = "" + hundredths / 6000L / 10L + hundredths / 6000L % 10L + ":"
                    + hundredths / 100L % 60L / 10L + hundredths / 100L % 10L + ":" + hundredths % 100L / 10L + hundredths % 10L;
        } catch (Exception e) {
            return;
        }
        GameState.messageState = 3;
        GameState.screenManager.setScreen(GameState.scenes[5]);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
