/**
 * Always-enabled action that, when performed, hands the index fixed at construction to the screen
 * stack as its pending index, and does nothing if the stack is null.
 */
public final class IntArgTask implements Action {

    private ScreenStack screenStack;

    private int index;

    public IntArgTask(ScreenStack screenStack, int i) {
        this.screenStack = screenStack;
        this.index = i;
    }

    public final boolean isEnabled() {
        return true;
    }

    public final void perform() {
        if (this.screenStack != null) {
            this.screenStack.setPendingIndex(this.index);
        }
    }
}
