// Action that does nothing and reports itself as disabled.
final class NullCommand implements Action
{
    /**
     * The screen argument is accepted but never stored.
     */
    NullCommand(GamePlayScreen resultsScreen)
    {
    }

    public final void perform()
    {
    }

    public final boolean isEnabled()
    {
        return false;
    }
}
