/**
 * A stack of {@link Listener} screens. Allows adding a new screen, switching screens, and querying which screen is currently active.
 * <br /><br />
 * The stack works by resolving a second screen in the ScreenStack to run after the current screen is finished.
 */
public final class ScreenStack
{
    /** Alignment used by <TextLabel> */
    public static short textAlign;

    /** The array of menu screens available in the stack */
    private Listener[] screens = null;

    /** The index of the currently displayed menu screen */
    private int currentIndex = 0;

    /** The index of the menu screen that will be displayed next */
    private int pendingIndex = 0;

    /**
     * Enters the first screen in the stack.
     */
    public final void startFirst()
    {
        // This assumes screen 0 exists once the array does; the array only ever holds at least one
        // screen.
        if (screens != null)
        {
            screens[0].enter();
        }
    }

    /**
     * Updates the stack by polling the current menu screen and switching screens if the current screen is finished.
     */
    public final void advance()
    {
        // A screen is only ever ticked, drawn, shown or hidden while currentIndex is inside the
        // array.
        if (screens != null && currentIndex < screens.length)
        {
            screens[currentIndex].tick();

            // Switch to new screen if the current sceen is done
            if (screens[currentIndex].isDone())
            {
                // The pending screen is entered before the index switches, so if the pending index
                // equals the current one the same screen is entered again.
                screens[pendingIndex].enter();
                currentIndex = pendingIndex;
            }
        }
    }

    /**
     * Adds a menu screen to the stack. Preserves existing screens.
     * 
     * @param screen The screen to add to the stack.
     */
    public final void addScreen(Listener screen)
    {
        if (screens == null)
        {
            screens = new Listener[1];
            screens[0] = screen;
        }
        else
        {
            // The array grows by exactly one slot on each add, copying every existing screen each
            // time.
            Listener[] newScreens = new Listener[screens.length + 1];
            
            for (int i = 0; i < screens.length; i++)
            {
                newScreens[i] = screens[i];
            }

            newScreens[screens.length] = screen;
            screens = newScreens;
        }
    }

    /**
     * Shows the current menu screen.
     */
    public final void enterCurrent()
    {
        if (screens != null && currentIndex < screens.length)
        {
            screens[currentIndex].show();
        }
    }

    /**
     * Draw the current menu screen.
     */
    public final void drawCurrent()
    {
        if (screens != null && currentIndex < screens.length)
        {
            screens[currentIndex].draw();
        }
    }

    /**
     * Hides the current menu screen.
     */
    public final void exitCurrent()
    {
        if (screens != null && currentIndex < screens.length)
        {
            screens[currentIndex].hide();
        }
    }

    /**
     * Sends keypresses to the current menu screen.
     */
    public final void handleKey(short key)
    {
        if (screens != null && currentIndex < screens.length)
        {
            screens[currentIndex].handleKey(key);
        }
    }

    /**
     * Sets the current pending screen index.
     * 
     * @param index The requested screen index.
     */
    public final void setPendingIndex(int index)
    {
        // An index that is out of range falls back to screen 0 instead of being ignored. A
        // negative index is not checked and would fail on the next advance().
        if (screens != null && index < screens.length)
        {
            this.pendingIndex = index;
        }
        else
        {
            this.pendingIndex = 0;
        }
    }

    /**
     * Switches to a requested screen index.
     * 
     * @param index The requested screen index.
     */
    public final void switchTo(int index)
    {
        // An index that is out of range is ignored here, unlike in setPendingIndex.
        if (screens != null && index < screens.length)
        {
            this.currentIndex = index;
            screens[this.currentIndex].enter();
        }
    }

    /**
     * @return The index of the current menu screen.
     */
    public final int getCurrentIndex()
    {
        return this.currentIndex;
    }
}
