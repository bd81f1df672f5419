/**
 * Base for screens: tick takes key-state bits, with lifecycle hooks and an isDone check.
 */
public abstract class Screen {
	public abstract void tick(int keyState);

	public abstract void onShow();

	public abstract void onHide();

	public abstract boolean isDone();

	public abstract void onPause();

	public abstract void onResume();
}
