/**
 * One menu page held by a ScreenStack, the root of its soft keys, lists and text boxes. UP and
 * DOWN move the focus or scroll the page's text box; select and the soft keys remember the chosen
 * item and start the slide-out. The chosen action runs from tick() once the lists have slid out,
 * so that an action which changes the Screen never runs inside a key handler.
 */
public final class Listener extends MenuNode {
	private Widget focus;
	private TextBox textBox;
	private Object chosen;
	private int slidingLists;
	private boolean exiting;
	private boolean done;

	public final void enter() {
		// State is cleared before super.enter(this), and the first focus is taken only after it.
		this.focus = null;
		this.textBox = null;
		this.chosen = null;
		this.slidingLists = 0;
		this.exiting = false;
		this.done = false;
		super.enter(this);
		this.focus = this.nextFocus();
	}

	public final void tick() {
		this.updateChildren();
		// The action runs once. It waits until every list that started sliding has finished; <=
		// also covers extra finish calls.
		if(this.exiting && this.slidingLists <= 0 && !this.done) {
			// A chosen item that is neither a Widget nor a Button only ends the page.
			if(this.chosen instanceof Widget) {
				((Widget)this.chosen).activate();
			} else if(this.chosen instanceof Button) {
				((Button)this.chosen).activate();
			}

			this.done = true;
		}
	}

	public final boolean isDone() {
		return this.done;
	}

	/** The logical UP key. */
	public final void show() {
		// While a text box is registered, UP and DOWN only scroll it and the focus never moves.
		if(this.textBox != null) {
			this.textBox.scrollUp();
		} else {
			// With no focus yet, the search starts from the page itself.
			this.moveFocus(this.focus == null ? this.previousFocus() : this.focus.previousFocus());
		}
	}

	/** The logical DOWN key. */
	public final void draw() {
		if(this.textBox != null) {
			this.textBox.scrollDown();
		} else {
			this.moveFocus(this.focus == null ? this.nextFocus() : this.focus.nextFocus());
		}
	}

	private void moveFocus(Widget next) {
		// With a single focusable widget the search disarms it and finds nothing; it keeps focus.
		if(next != null) {
			this.focus = next;
		} else if(this.focus != null) {
			this.focus.arm();
		}
	}

	/** Select: FIRE or the right soft key picks the armed widget. */
	public final void hide() {
		// Only an armed widget can be chosen.
		if(this.focus != null && this.focus.isArmed()) {
			this.choose(this.focus);
		}
	}

	/** A soft key: 0 left, 2 right. */
	public final void handleKey(short key) {
		for(MenuNode node = this.firstChild; node != null; node = node.nextSibling) {
			// The first Button in child order whose priority equals the key wins.
			if(node instanceof Button && ((Button)node).getPriority() == key) {
				this.choose(node);
				return;
			}
		}
	}

	private void choose(Object item) {
		// Only the first choice counts until the page is entered again.
		if(!this.exiting) {
			this.chosen = item;
			this.exiting = true;
			this.exit(this);
		}
	}

	public final void onEnter() {
	}

	public final void onEnter(TextBox box) {
		this.textBox = box;
	}

	public final void onExit() {
	}

	/** A list of this page started sliding in, so the page waits for it to slide out. */
	public final void onStart() {
		// Each start must be matched by an onFinish or onEnd before tick runs the action.
		++this.slidingLists;
	}

	/** A ScrollList finished sliding out. */
	public final void onFinish() {
		--this.slidingLists;
	}

	/** A ScrollList2 finished sliding out. */
	public final void onEnd() {
		this.onFinish();
	}

	public final boolean isFocusable() {
		return true;
	}

	public final int getWidth() {
		return 0;
	}

	public final int getHeight() {
		return 0;
	}

	public final int getOffsetX() {
		return 0;
	}

	public final int getOffsetY() {
		return 0;
	}

	public final void onFocus(int index) {
	}

	public final void onBlur(int index) {
	}
}
