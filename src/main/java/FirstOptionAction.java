/**
 * Accepts the SMS challenge chosen in the list: its sender, time and track become the challenge
 * race's opponent, and the page that tells of the challenge opens, with its play key.
 */
final class FirstOptionAction implements Action {
    private final SplashScreen2 owner;

    FirstOptionAction(SplashScreen2 highscoreScreen) {
        this.owner = highscoreScreen;
    }

    /** A time as mm:ss:hh, e.g. 120000 ms as 02:00:00. */
    static String time(long millis) {
        // Each pair holds two digits. E.g. 75430 ms is 7543 hundredths, which gives "01:15:43".
        // From 100 minutes up, the first field grows past two digits.
        long hundredths = millis / 10L;
        return "" + hundredths / 60000L + hundredths / 6000L % 10L + ":" + hundredths / 1000L % 6L
                + hundredths / 100L % 10L + ":" + hundredths / 10L % 10L + hundredths % 10L;
    }

    @Override
    public final void perform() {
        // An entry holds the sender in [0], the time in ms in [1] and the track in [2], as stored
        // by the SMS receiver.
        String[] entry = GameState.getHighscore(this.owner.chosenChallenge);
        GameState.defaultOwner = entry[0];
        GameState.frameTimeLimit = Long.parseLong(entry[1]);
        GameState.track = Byte.parseByte(entry[2]);
        // The time is formatted once here, so the page that opens does not reformat it every
        // frame.
        GameState.defaultTime = time(GameState.frameTimeLimit);
        SplashScreen2.getScreenManager(this.owner).setPendingIndex(7);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
