/** Opens the page of the SMS challenge chosen in the list: its box, accept and delete. */
final class ChallengeAction implements Action {
    private final SplashScreen2 owner;
    private final int entry;

    ChallengeAction(SplashScreen2 highscoreScreen, int entry) {
        this.owner = highscoreScreen;
        this.entry = entry;
    }

    @Override
    public final void perform() {
        // The entry is stored before onStart runs, then the manager is asked for page 16.
        this.owner.chosenChallenge = this.entry;
        this.owner.onStart();
        SplashScreen2.getScreenManager(this.owner).setPendingIndex(16);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
