/**
 * Tree of menu items linked by parent, first and last child and sibling pointers, with focus
 * movement over Widget nodes. enter, exit and updateChildren recurse into focusable children only.
 * nextFocus and previousFocus walk the tree depth-first from this node, arming the first Widget
 * that is unarmed and can activate and disarming each armed one passed over. Two statics are
 * shared by every tree: forward holds the walk direction, and focused marks the start node so that
 * coming back to it ends the walk with null.
 */
public abstract class MenuNode {
	private MenuNode parent = null;
	protected MenuNode nextSibling = null;
	protected MenuNode firstChild = null;
	protected MenuNode prevSibling = null;
	protected MenuNode lastChild = null;
	/**
	 * true descends into children and siblings, false climbs back through parents; enter resets it
	 * to true.
	 */
	private static boolean forward = true;
	/**
	 * Start node of the current walk; reaching it again ends the walk with null.
	 */
	private static MenuNode focused = null;

	public abstract boolean isFocusable();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getOffsetX();

	public abstract int getOffsetY();

	public abstract void onFocus(int index);

	public abstract void onBlur(int index);

	public void enter(Listener listener) {
		forward = true;
		if(listener != null) {
			listener.onEnter();
		}

		// The listener is called once per visited node, the parent before its focusable children.
		for(MenuNode node = this.firstChild; node != null; node = node.nextSibling) {
			if(node.isFocusable()) {
				node.enter(listener);
			}
		}

	}

	public void exit(Listener listener) {
		if(listener != null) {
			listener.onExit();
		}

		for(MenuNode node = this.firstChild; node != null; node = node.nextSibling) {
			if(node.isFocusable()) {
				node.exit(listener);
			}
		}

	}

	public void updateChildren() {
		for(MenuNode node = this.firstChild; node != null; node = node.nextSibling) {
			if(node.isFocusable()) {
				node.updateChildren();
			}
		}

	}

	/**
	 * New children go in at the front, so adding A then B gives B, A: firstChild is the newest,
	 * and lastChild is set only by the first add.
	 */
	public final void addChild(MenuNode node) {
		if(this.firstChild == null) {
			node.parent = this;
			node.prevSibling = null;
			node.nextSibling = null;
			this.firstChild = node;
			this.lastChild = node;
		} else {
			node.parent = this;
			node.prevSibling = null;
			node.nextSibling = this.firstChild;
			this.firstChild.prevSibling = node;
			this.firstChild = node;
		}

	}

	/**
	 * e.g. a root with children A and B, A armed: nextFocus on A disarms A, finds no child, moves
	 * to sibling B and, if B can activate, arms and returns it.
	 */
	public final Widget nextFocus() {
		focused = this;
		return this.findNext(true);
	}

	private Widget findNext(boolean isFirst) {
		// isFirst lets the walk leave its start node rather than stop on it at once.
		if(focused == this && !isFirst) {
			return null;
		} else {
			if(forward) {
				if(this instanceof Widget) {
					if(!((Widget)this).isArmed() && ((Widget)this).canActivate()) {
						((Widget)this).arm();
						return (Widget)this;
					}

					((Widget)this).disarm();
				}

				// Depth-first order: first child, then next sibling, then climb to the parent with
				// forward set false.
				if(this.firstChild != null) {
					return this.firstChild.findNext(false);
				}

				if(this.nextSibling != null) {
					return this.nextSibling.findNext(false);
				}

				if(this.parent != null) {
					forward = false;
					return this.parent.findNext(false);
				}
			} else {
				// Climbing: at the root the walk turns forward and restarts at the root itself,
				// wrapping around; a node with a next sibling resumes forward there; otherwise it
				// keeps climbing.
				if(this.parent == null) {
					forward = true;
					return this.findNext(false);
				}

				if(this.nextSibling == null) {
					return this.parent.findNext(false);
				}

				forward = true;
				return this.nextSibling.findNext(false);
			}

			return null;
		}
	}

	/**
	 * Mirror of nextFocus that uses lastChild and prevSibling, so the same tree is walked in
	 * reverse depth-first order.
	 */
	public final Widget previousFocus() {
		focused = this;
		return this.findPrevious(true);
	}

	private Widget findPrevious(boolean isFirst) {
		if(focused == this && !isFirst) {
			return null;
		} else {
			if(forward) {
				if(this instanceof Widget) {
					if(!((Widget)this).isArmed() && ((Widget)this).canActivate()) {
						((Widget)this).arm();
						return (Widget)this;
					}

					((Widget)this).disarm();
				}

				if(this.lastChild != null) {
					return this.lastChild.findPrevious(false);
				}

				if(this.prevSibling != null) {
					return this.prevSibling.findPrevious(false);
				}

				if(this.parent != null) {
					forward = false;
					return this.parent.findPrevious(false);
				}
			} else {
				if(this.parent == null) {
					forward = true;
					return this.findPrevious(false);
				}

				if(this.prevSibling == null) {
					return this.parent.findPrevious(false);
				}

				forward = true;
				return this.prevSibling.findPrevious(false);
			}

			return null;
		}
	}
}
