final class ReturnToMenuAction implements Action {
    private final SplashScreen2 owner;

    ReturnToMenuAction(SplashScreen2 highscoreScreen) {
        this.owner = highscoreScreen;
    }

    @Override
    public final void perform() {
        // Removes the chosen high-score entry before restarting the owner, then moves its menu to
        // page 12.
        GameState.removeHighscore(this.owner.chosenChallenge);
        this.owner.onStart();
        SplashScreen2.getScreenManager(this.owner).setPendingIndex(12);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
