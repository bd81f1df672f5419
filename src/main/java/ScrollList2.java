/*
 * Lays out a menu node's focusable children as a scrolling list along one of three orientations
 * chosen by ScreenStack.textAlign, draws a scrollbar and an easing highlight frame, and animates
 * the children sliding in and out. enter lays the children out, counts them and starts the
 * slide-in, and exit starts the slide-out. On each call, updateChildren recomputes the visible
 * window around the armed Widget, places and draws those children, and advances the animation
 * state. updateHighlight retargets the frame only when the armed child changes, and the frame then
 * closes half its gap to that target on every updateChildren call.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Its own onFocus and onBlur set x and y, the same calls it uses to move its children, so an
 * enclosing node can position this list like any other item.
 */
public final class ScrollList2 extends MenuNode {

    /**
     * Fixed at 35: the gap between the list's anchor and the screen edge (totalHeight in
     * orientation 0, totalWidth in 2), and the anchor itself in orientation 1.
     */
    private int barOffset;

    /**
     * Fixed at 10; enter copies it into x, the cross-axis position given to every child.
     */
    private int itemSpacing;

    /**
     * Start of the usable main-axis length; updateChildren subtracts it before dividing by
     * itemSize to get visibleCount.
     */
    private int originX;

    private int width;

    /**
     * Holds totalHeight until enter replaces it with the summed heights of the focusable children;
     * it is then both the slide-in starting step and the slide-out stop limit.
     */
    private int contentLength;

    private int totalWidth;

    private int totalHeight;

    /**
     * Cross-axis home position of the children, set by enter and onFocus; the slide-in offsets are
     * measured from it.
     */
    private int x;

    /**
     * Main-axis anchor: in orientation 0 the last visible child is placed at y, and in
     * orientations 1 and 2 enter stores a horizontal coordinate here.
     */
    private int y;

    private Graphics graphics;

    // 1: idle, 2: sliding out, 3: sliding in
    private short state;

    /**
     * Slide distance per child: the slide-out starts at 1 and doubles on each call, and the
     * slide-in starts at contentLength and halves.
     */
    private int scrollStep;

    /**
     * Set only by enter, and the slide-out calls its onEnd when it finishes, so enter must run
     * before exit's animation completes.
     */
    private Listener callback;

    /**
     * The drawn frame rectangle, which each updateChildren call moves halfway toward the highlight
     * fields below.
     */
    private int frameWidth;

    private int frameHeight;

    private int frameX;

    private int frameY;

    /**
     * Target rectangle around the armed child: highlightLeft and highlightTop hold width and
     * height, and highlightRight and highlightBottom hold x and y, matching frameWidth,
     * frameHeight, frameX and frameY in that order.
     */
    private int highlightLeft;

    private int highlightTop;

    private int highlightRight;

    private int highlightBottom;

    /**
     * Widget index last adopted by updateHighlight; enter sets it to -1 so the next lookup always
     * retargets.
     */
    private int selectedIndex;

    /**
     * Focusable children counted by enter; it caps lastVisible and sets the thumb size.
     */
    private int count;

    /**
     * With lastVisible, the inclusive range of focusable indices that are placed and drawn; the
     * range spans visibleCount + 1 items unless the list is shorter.
     */
    private int firstVisible;

    private int lastVisible;

    private int itemSize;

    private int thumbLength;

    private int thumbOffset;

    private int visibleCount;

    /**
     * Width and height start at the totals, and y starts at totalHeight - 35, the same anchor
     * enter uses for orientation 0; the children are not laid out until enter runs.
     */
    public ScrollList2(int left, int top, int originX, int bottom, int totalWidth, int totalHeight, int flags, Graphics graphics) {
        this.width = this.totalWidth = totalWidth;
        this.contentLength = this.totalHeight = totalHeight;
        this.barOffset = 35;
        this.itemSpacing = 10;
        this.originX = originX;
        this.x = 10;
        this.y = totalHeight - 35;
        this.graphics = graphics;
        this.callback = null;
        this.itemSize = 10;
    }

    /**
     * A state of 0, before any enter or exit, matches no case in the final switch, so only the
     * scrollbar and frame are drawn until then.
     */
    public final void updateChildren() {
        ScrollList2 list = this;

        // focusableCount ends as the number of focusable children ahead of the first armed Widget,
        // which is that child's index, or as the total if none is armed.
        int focusableCount = 0;
        MenuNode child = list.firstChild;
        while (child != null) {
            if (child.isFocusable()) {
                if (child instanceof Widget && ((Widget) child).isArmed()) break;
                ++focusableCount;
            }
            child = child.nextSibling;
        }

        // Orientation 0 measures from originX to the anchor y: with totalHeight 208 (so y is 173)
        // and originX 20, (173 - 20) / 10 - 1 = 14, which is a window of 15 items. Orientations 1
        // and 2 measure totalWidth minus originX and barOffset.
        switch (ScreenStack.textAlign) {
            case 0:
                list.visibleCount = (list.y - list.originX) / list.itemSize - 1;
                break;
            case 1:
                list.visibleCount = (list.totalWidth - list.originX - list.barOffset) / list.itemSize - 1;
                break;
            case 2:
                list.visibleCount = (list.totalWidth - list.originX - list.barOffset) / list.itemSize - 1;
                break;
        }

        // Centres the window on the armed child. With visibleCount 4 and the armed child at 1,
        // first is -1 and last is 3; the clamp below gives 0..4, and with count 3 the next clamp
        // gives 0..2.
        list.firstVisible = focusableCount - list.visibleCount / 2;
        list.lastVisible = list.firstVisible + list.visibleCount;

        if (list.firstVisible < 0) {
            list.firstVisible = 0;
            list.lastVisible = list.visibleCount;
        }

        // Pulling the window back from the end keeps it full where possible; firstVisible goes
        // negative only when count is below visibleCount + 1, hence the inner clamp.
        if (list.lastVisible >= list.count) {
            list.lastVisible = list.count - 1;
            list.firstVisible = list.lastVisible - list.visibleCount;

            if (list.firstVisible < 0) {
                list.firstVisible = 0;
            }
        }

        int index = 0;
        child = list.firstChild;

        // The last visible item sits at the anchor and each earlier one is itemSize further back,
        // so with lastVisible 4 the item at index 2 goes 20 pixels before it. Orientation 0 passes
        // the position through onBlur, the others through onFocus. index counts focusable
        // children, as focusableCount did, and ends as their total.
        while (child != null) {
            if (child.isFocusable()) {
                if (index >= list.firstVisible && index <= list.lastVisible) {
                    switch (ScreenStack.textAlign) {
                        case 0:
                            child.onBlur(list.y - list.itemSize * (list.lastVisible - index));
                            break;
                        case 1:
                            child.onFocus(list.barOffset + list.itemSize * (list.lastVisible - index));
                            break;
                        case 2:
                            child.onFocus(list.totalWidth - list.barOffset - list.itemSize * (list.lastVisible - index));
                            break;
                    }
                }
                ++index;
            }
            child = child.nextSibling;
        }

        // No scrollbar when everything fits, nor with fewer than two focusable children, since
        // thumbOffset divides by index-1 (a short screen's window of no slots has one overflow).
        if (list.count > list.visibleCount && index > 1) {
            // The colour is saved and restored so drawing the scrollbar leaves the caller's
            // Graphics colour as it was.
            int color = list.graphics.getColor();

            switch (ScreenStack.textAlign) {
                case 0:
                    // The track spans visibleCount + 1 items. The thumb is the track length
                    // divided by the number of hidden items, and its offset scales the remaining
                    // track by the armed index over the last index. With visibleCount 4, itemSize
                    // 10 and count 10, the track is 50, the thumb is 50 / 6 = 8, and armed child 9
                    // gives (50 - 8) * 9 / 9 = 42, the far end.
                    list.thumbLength = (list.visibleCount + 1) * list.itemSize / (list.count - list.visibleCount);
                    list.thumbOffset = ((list.visibleCount + 1) * list.itemSize - list.thumbLength) * focusableCount / (index - 1);
                    // Fills the track, outlines it, then fills the thumb two pixels inside the
                    // track's edge.
                    list.graphics.setColor(7829367);
                    list.graphics.fillRect(list.x - 9, list.y - list.visibleCount * list.itemSize, 5, (list.visibleCount + 1) * list.itemSize);
                    list.graphics.setColor(16777215);
                    list.graphics.drawRect(list.x - 9, list.y - list.visibleCount * list.itemSize, 5, (list.visibleCount + 1) * list.itemSize);
                    list.graphics.setColor(12303291);
                    list.graphics.fillRect(list.x - 7, list.y - list.visibleCount * list.itemSize + list.thumbOffset, 2, list.thumbLength);
                    break;
                case 1:
                    list.thumbLength = (list.visibleCount + 1) * list.itemSize / (list.count - list.visibleCount);
                    list.thumbOffset = ((list.visibleCount + 1) * list.itemSize - list.thumbLength) * focusableCount / (index - 1);
                    list.graphics.setColor(7829367);
                    // Orientation 1 lays the track horizontally at x - 9 and measures the thumb
                    // from the track's far end, because there the item index falls as the
                    // horizontal position grows.
                    list.graphics.fillRect(list.barOffset, list.x - 9, (list.visibleCount + 1) * list.itemSize, 5);
                    list.graphics.setColor(16777215);
                    list.graphics.drawRect(list.barOffset, list.x - 9, (list.visibleCount + 1) * list.itemSize, 5);
                    list.graphics.setColor(12303291);
                    list.graphics.fillRect(list.barOffset + (list.visibleCount + 1) * list.itemSize - list.thumbOffset - list.thumbLength, list.x - 7, list.thumbLength, 2);
                    break;
                case 2:
                    list.thumbLength = (list.visibleCount + 1) * list.itemSize / (list.count - list.visibleCount);
                    list.thumbOffset = ((list.visibleCount + 1) * list.itemSize - list.thumbLength) * focusableCount / (index - 1);
                    list.graphics.setColor(7829367);
                    // Orientation 2 puts the track near the bottom edge at totalHeight - 6,
                    // starting at the first visible slot, so the thumb moves forward as the index
                    // grows, as in orientation 0.
                    list.graphics.fillRect(list.totalWidth - list.barOffset - list.visibleCount * list.itemSize, list.totalHeight - 6, (list.visibleCount + 1) * list.itemSize, 5);
                    list.graphics.setColor(16777215);
                    list.graphics.drawRect(list.totalWidth - list.barOffset - list.visibleCount * list.itemSize, list.totalHeight - 6, (list.visibleCount + 1) * list.itemSize, 5);
                    list.graphics.setColor(12303291);
                    list.graphics.fillRect(list.totalWidth - list.barOffset - list.visibleCount * list.itemSize + list.thumbOffset, list.totalHeight - 4, list.thumbLength, 2);
                    break;
            }
            list.graphics.setColor(color);
        }

        // updateHighlight may retarget first. Each frame field then closes half its remaining gap
        // using integer division: 40 toward 10 goes 25, 17, 13, 11, 10, because a gap of 1 or -1
        // truncates to 0 and the field lands exactly on the target.
        this.updateHighlight();
        frameX = highlightRight + (frameX - highlightRight) / 2;
        frameY = highlightBottom + (frameY - highlightBottom) / 2;
        frameWidth = highlightLeft + (frameWidth - highlightLeft) / 2;
        frameHeight = highlightTop + (frameHeight - highlightTop) / 2;

        graphics.setColor(16777215);
        graphics.drawRoundRect(frameX, frameY, frameWidth, frameHeight, 2, 2);

        int position = 0;
        int step;
        switch (state) {
            // Idle: draws the windowed children where the placement above put them.
            case 1:
                for (child = super.firstChild; child != null; child = child.nextSibling) {
                    if (child.isFocusable()) {
                        if (position >= firstVisible && position <= lastVisible) {
                            child.updateChildren();
                        }
                        ++position;
                    }
                }
                break;
            case 2:
                // step grows by one for each windowed child, so the k-th child moves k times
                // scrollStep and later items lead, which staggers the slide. Positions are
                // cumulative, added to each child's current offset.
                step = 1;
                switch (ScreenStack.textAlign) {
                    case 0:
                        for (child = super.firstChild; child != null; child = child.nextSibling) {
                            if (child.isFocusable() && position >= firstVisible && position <= lastVisible) {
                                child.onFocus(child.getOffsetX() + scrollStep * step++);
                                child.updateChildren();
                            }
                            if (child.isFocusable()) {
                                ++position;
                            }
                        }
                        break;
                    case 1:
                        for (child = super.firstChild; child != null; child = child.nextSibling) {
                            if (child.isFocusable() && position >= firstVisible && position <= lastVisible) {
                                child.onBlur(child.getOffsetY() + scrollStep * step++);
                                child.updateChildren();
                            }
                            if (child.isFocusable()) {
                                ++position;
                            }
                        }
                        break;
                    case 2:
                        for (child = super.firstChild; child != null; child = child.nextSibling) {
                            if (child.isFocusable() && position >= firstVisible && position <= lastVisible) {
                                child.onBlur(child.getOffsetY() - scrollStep * step++);
                                child.updateChildren();
                            }
                            if (child.isFocusable()) {
                                ++position;
                            }
                        }
                        break;
                }
                // Doubling from the 1 set by exit ends the slide-out once the step passes
                // contentLength. With contentLength 30, the calls use 1, 2, 4, 8 and 16, then the
                // step reaches 32, the list goes idle and the listener's onEnd runs.
                scrollStep <<= 1;
                if (scrollStep > contentLength) {
                    state = 1;
                    callback.onEnd();
                }
                break;
            case 3:
                // Slide-in positions are absolute from the home offset x rather than cumulative,
                // so the children sit exactly at home when scrollStep reaches 0.
                step = 1;
                switch (ScreenStack.textAlign) {
                    case 0:
                        for (child = super.firstChild; child != null; child = child.nextSibling) {
                            if (child.isFocusable() && position >= firstVisible && position <= lastVisible) {
                                child.onFocus(x + scrollStep * step++);
                                child.updateChildren();
                            }
                            if (child.isFocusable()) {
                                ++position;
                            }
                        }
                        break;
                    case 1:
                        for (child = super.firstChild; child != null; child = child.nextSibling) {
                            if (child.isFocusable() && position >= firstVisible && position <= lastVisible) {
                                child.onBlur(x + scrollStep * step++);
                                child.updateChildren();
                            }
                            if (child.isFocusable()) {
                                ++position;
                            }
                        }
                        break;
                    case 2:
                        for (child = super.firstChild; child != null; child = child.nextSibling) {
                            if (child.isFocusable() && position >= firstVisible && position <= lastVisible) {
                                child.onBlur(totalHeight - x - scrollStep * step++);
                                child.updateChildren();
                            }
                            if (child.isFocusable()) {
                                ++position;
                            }
                        }
                        break;
                }
                // The zero test comes before the halving, so one call draws the children at home
                // before the list goes idle. From contentLength 30 the steps used are 30, 15, 7,
                // 3, 1, 0.
                if (scrollStep == 0) {
                    state = 1;
                }
                scrollStep >>= 1;
                break;
        }
    }

    /**
     * Finds the first armed Widget. Only when its index differs from selectedIndex does it snap
     * the frame to the old target, so the ease starts there, and copy the child's padded bounds
     * into the target. index counts only focusable Widgets, unlike focusableCount in
     * updateChildren. If no Widget is armed, nothing changes.
     */
    private void updateHighlight() {
        int index = 0;
        MenuNode child = super.firstChild;

        while (child != null) {
            if (child.isFocusable()) {
                if (child instanceof Widget) {
                    if (((Widget) child).isArmed()) {
                        if (index != selectedIndex) {
                            frameWidth = highlightLeft;
                            frameHeight = highlightTop;
                            frameX = highlightRight;
                            frameY = highlightBottom;

                            // Orientation 0 widens the box by 4 and shifts it 2 left and 2 down.
                            // Orientations 1 and 2 swap the child's width and height because items
                            // run along the other axis, and orientation 2 places the box above the
                            // child's y by its width plus 3.
                            switch (ScreenStack.textAlign) {
                                case 0:
                                    highlightLeft = child.getWidth() + 4;
                                    highlightTop = child.getHeight();
                                    highlightRight = child.getOffsetX() - 2;
                                    highlightBottom = child.getOffsetY() + 2;
                                    break;
                                case 1:
                                    highlightLeft = child.getHeight();
                                    highlightTop = child.getWidth() + 4;
                                    highlightRight = child.getOffsetX() - 3;
                                    highlightBottom = child.getOffsetY() - 2;
                                    break;
                                case 2:
                                    highlightLeft = child.getHeight();
                                    highlightTop = child.getWidth() + 4;
                                    highlightRight = child.getOffsetX() + 2;
                                    highlightBottom = child.getOffsetY() - child.getWidth() - 3;
                                    break;
                            }

                            selectedIndex = index;
                        }
                        break;
                    }

                    ++index;
                }
            }
            child = child.nextSibling;
        }
    }

    /**
     * Returns contentLength, the summed heights of the focusable children once enter has run.
     */
    public final int getHeight() {
        return contentLength;
    }

    public final int getWidth() {
        return width;
    }

    public final int getOffsetX() {
        return x;
    }

    public final int getOffsetY() {
        return y;
    }

    /**
     * Sets only the list's own position; children are moved separately by enter and
     * updateChildren.
     */
    public final void onFocus(int newX) {
        this.x = newX;
    }

    public final void onBlur(int newY) {
        this.y = newY;
    }

    /**
     * Must run before updateChildren draws any children. It stores the listener, enters each
     * focusable child, totals count and contentLength, and lays the children end to end from the
     * anchor. It then collapses the frame to a point there and starts the slide-in.
     */
    public final void enter(Listener listener) {
        this.callback = listener;
        contentLength = 0;
        count = 0;
        MenuNode child = super.firstChild;

        while (child != null) {
            if (child.isFocusable()) {
                ++count;
                // Each child's enter runs before its height is read, so the totals use the height
                // it has after entering.
                child.enter(listener);
                contentLength += child.getHeight();
            }
            child = child.nextSibling;
        }

        int offset = 0;
        switch (ScreenStack.textAlign) {
            case 0:
                // Orientation 0 stacks the children upward so the last one ends at the anchor.
                // totalHeight 208 gives y 173, and three children 10 high get 143, 153 and 163.
                x = itemSpacing;
                y = totalHeight - barOffset;
                child = super.firstChild;
                while (child != null) {
                    if (child.isFocusable()) {
                        child.onBlur(y - contentLength + offset);
                        child.onFocus(x);
                        offset += child.getHeight();
                    }
                    child = child.nextSibling;
                }
                break;
            case 1:
                x = itemSpacing;
                y = barOffset;
                // Orientation 1 walks backward from lastChild, so the last child gets the smallest
                // offset, matching updateChildren's placement in that orientation.
                child = super.lastChild;
                while (child != null) {
                    if (child.isFocusable()) {
                        child.onBlur(x);
                        child.onFocus(y + offset);
                        offset += child.getHeight();
                    }
                    child = child.prevSibling;
                }
                break;
            case 2:
                // Orientation 2 stacks forward so the run ends at totalWidth - barOffset, and sets
                // the cross coordinate measured up from totalHeight.
                x = itemSpacing;
                y = totalWidth - barOffset;
                child = super.firstChild;
                while (child != null) {
                    if (child.isFocusable()) {
                        child.onBlur(totalHeight - x);
                        child.onFocus(y - contentLength + offset);
                        offset += child.getHeight();
                    }
                    child = child.nextSibling;
                }
                break;
        }

        // A zero size at the anchor makes the first frame grow out of a point. Orientations 1 and
        // 2 swap x and y because y holds the horizontal anchor there.
        frameWidth = frameHeight = highlightTop = highlightLeft = 0;
        switch (ScreenStack.textAlign) {
            case 0:
                highlightRight = x;
                frameX = x;
                highlightBottom = y;
                frameY = y;
                break;
            case 1:
            case 2:
                highlightRight = y;
                frameX = y;
                highlightBottom = x;
                frameY = x;
                break;
        }

        // With -1, the updateHighlight call below always retargets. Because that call first snaps
        // the frame to the old target, the frame starts from the zero-size point set above.
        selectedIndex = -1;
        scrollStep = contentLength;
        callback.onStart();
        state = 3;
        updateHighlight();
    }

    /**
     * Exits each focusable child, then starts the slide-out from a step of 1; the children keep
     * being drawn until the step outgrows contentLength.
     */
    public final void exit(Listener listener) {
        MenuNode child = super.firstChild;

        while (child != null) {
            if (child.isFocusable()) {
                child.exit(listener);
            }
            child = child.nextSibling;
        }

        scrollStep = 1;
        state = 2;
    }

    /**
     * Always focusable, so a list like this one counts and places it as an item.
     */
    public final boolean isFocusable() {
        return true;
    }
}
