/**
 * Action that is never enabled and does nothing, so a Widget holding it is neither focusable nor
 * activatable.
 */
public final class NoOpAction implements Action {
	public final boolean isEnabled() {
		return false;
	}

	public final void perform() {
		;
	}
}
