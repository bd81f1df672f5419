/**
 * Menu node bound to an Action: it is focusable and can be activated only while its action exists
 * and is enabled. armed marks a widget chosen by MenuNode's focus walk.
 */
public abstract class Widget extends MenuNode {
	protected Action action;
	protected boolean armed = false;

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getOffsetX();

	public abstract int getOffsetY();

	public abstract void onFocus(int index);

	public abstract void onBlur(int index);

	public Widget(Action action) {
		this.action = action;
	}

	public void activate() {
		if(this.action != null) {
			// With no action, activate does nothing.
			this.action.perform();
		}

	}

	public void enter(Listener listener) {
		super.enter(listener);
		// armed is cleared after the base walk, whose recursive enter calls also clear it on
		// focusable Widget children.
		this.armed = false;
	}

	public boolean isFocusable() {
		// Same test as canActivate, but subclasses can override this one while canActivate stays
		// final.
		return this.action != null?this.action.isEnabled():false;
	}

	public final boolean canActivate() {
		return this.action != null?this.action.isEnabled():false;
	}

	public final boolean isArmed() {
		return this.armed;
	}

	public final void arm() {
		this.armed = true;
	}

	public final void disarm() {
		this.armed = false;
	}
}
