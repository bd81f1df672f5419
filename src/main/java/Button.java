/**
 * Menu node holding an optional Action and a fixed priority; activate runs the action only when
 * one was supplied, otherwise doing nothing.
 */
public abstract class Button extends MenuNode
{
    private short priority;

    private Action command;

    public Button(Action command, short priority)
    {
        this.command = command;
        this.priority = priority;
    }

    public final void activate()
    {
        if (this.command != null)
        {
            this.command.perform();
        }
    }

    public final short getPriority()
    {
        return this.priority;
    }
}
