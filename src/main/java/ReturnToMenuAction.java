final class ReturnToMenuAction implements Action {
    private final SplashScreen2 owner;

    ReturnToMenuAction(SplashScreen2 highscoreScreen) {
        this.owner = highscoreScreen;
    }

    @Override
    public final void perform() {
        // Removes high-score entry 0 before restarting the owner, then ticks its screen manager
        // once.
        GameState.removeHighscore(0);
        this.owner.onStart();
        SplashScreen2.getScreenManager(this.owner).setPendingIndex(12);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
