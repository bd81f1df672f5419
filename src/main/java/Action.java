/**
 * A runnable command that also reports whether it is currently enabled.
 */
public interface Action {

    void perform();

    boolean isEnabled();
}
