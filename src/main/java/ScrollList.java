/*
 * Lays out a vertical or rotated list of focusable MenuNode children and animates them sliding in
 * and out. A white rounded box eases onto whichever Widget child is armed. enter measures the
 * children, places them for the current ScreenStack.textAlign (0, 1 or 2) and starts the slide-in.
 * exit starts the slide-out. updateChildren runs once per frame: it moves the highlight, advances
 * the animation and draws the children, calling listener.onStart when entering and
 * listener.onFinish when the slide-out ends. Positions go to children through onFocus for the x
 * coordinate and onBlur for the y coordinate.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollList extends MenuNode {
    /**
     * crossSize and anchorY are this node's own x and y, as reported by getOffsetX/getOffsetY and
     * set by onFocus/onBlur.
     */
    private int crossSize;
    private int anchorY;
    private int screenWidth;
    private int mainSize;
    private int margin;
    private Listener listener;
    // 1 = idle, 2 = sliding out, 3 = sliding in
    private short animationState;
    /**
     * pixelX/pixelY and clipX/clipY are the drawn box position and size; startX/startY and
     * borderWidth/borderHeight are the target they ease toward.
     */
    private int pixelX;
    private int clipX;
    private int pixelY;
    private int clipY;
    private int borderWidth;
    /**
     * endPos is the summed height of the focusable children after enter, and it serves as the
     * animation distance limit.
     */
    private int endPos;
    private Graphics gfx;
    private int borderHeight;
    private int endOffset;
    private int startPos;
    private int startX;
    private int selectedIndex;
    private int startY;
    /**
     * delta is the slide step: it halves each frame while sliding in and doubles each frame while
     * sliding out.
     */
    private int delta;

    public final void updateChildren() {
        this.updateHighlight();
        // Each frame closes half the remaining gap with integer division. A box 9 pixels off moves
        // to 5, 3, 2, 1 pixel and then lands.
        this.pixelX = this.startX + (this.pixelX - this.startX) / 2;
        this.pixelY = this.startY + (this.pixelY - this.startY) / 2;
        this.clipX = this.borderWidth + (this.clipX - this.borderWidth) / 2;
        this.clipY = this.borderHeight + (this.clipY - this.borderHeight) / 2;
        this.gfx.setColor(0xFFFFFF);
        this.gfx.drawRoundRect(this.pixelX, this.pixelY, this.clipX, this.clipY, 2, 2);
        // Any other state, including the initial 0 before enter, draws only the highlight box and
        // no children.
        switch (this.animationState) {
            default: {
                return;
            }
            case 3: {
                // step is the 1-based count of focusable children, so later children are pushed
                // further. With delta 30 the first sits 30 past its rest position and the second
                // 60.
                int step = 1;
                switch (ScreenStack.textAlign) {
                    case 0: {
                        MenuNode menuNode = this.firstChild;
                        while (menuNode != null) {
                            if (menuNode.isFocusable()) {
                                menuNode.onFocus(this.crossSize + this.delta * step++);
                                menuNode.updateChildren();
                            }
                            menuNode = menuNode.nextSibling;
                        }
                        break;
                    }
                    case 1: {
                        MenuNode menuNode = this.firstChild;
                        while (menuNode != null) {
                            if (menuNode.isFocusable()) {
                                menuNode.onBlur(this.crossSize + this.delta * step++);
                                menuNode.updateChildren();
                            }
                            menuNode = menuNode.nextSibling;
                        }
                        break;
                    }
                    case 2: {
                        MenuNode menuNode = this.firstChild;
                        while (menuNode != null) {
                            if (menuNode.isFocusable()) {
                                menuNode.onBlur(this.screenWidth - this.crossSize - this.delta * step++);
                                menuNode.updateChildren();
                            }
                            menuNode = menuNode.nextSibling;
                        }
                        break;
                    }
                }
                // delta is checked before it is halved, so the last frame draws the children at
                // rest with delta 0. With endPos 30 the offsets are 30, 15, 7, 3, 1, 0, which is
                // six frames.
                if (this.delta == 0) {
                    this.animationState = 1;
                }
                this.delta >>= 1;
                return;
            }
            case 1: {
                MenuNode menuNode = this.firstChild;
                while (menuNode != null) {
                    if (menuNode.isFocusable()) {
                        menuNode.updateChildren();
                    }
                    menuNode = menuNode.nextSibling;
                }
                return;
            }
            case 2: {
                // Unlike sliding in, offsets add to each child's current position, so the shifts
                // accumulate. Alignment 0 moves along x, alignment 1 moves y up the screen by
                // increasing values, and alignment 2 moves y the other way.
                int step = 1;
                switch (ScreenStack.textAlign) {
                    case 0: {
                        MenuNode menuNode = this.firstChild;
                        while (menuNode != null) {
                            if (menuNode.isFocusable()) {
                                menuNode.onFocus(menuNode.getOffsetX() + this.delta * step++);
                                menuNode.updateChildren();
                            }
                            menuNode = menuNode.nextSibling;
                        }
                        break;
                    }
                    case 1: {
                        MenuNode menuNode = this.firstChild;
                        while (menuNode != null) {
                            if (menuNode.isFocusable()) {
                                menuNode.onBlur(menuNode.getOffsetY() + this.delta * step++);
                                menuNode.updateChildren();
                            }
                            menuNode = menuNode.nextSibling;
                        }
                        break;
                    }
                    case 2: {
                        MenuNode menuNode = this.firstChild;
                        while (menuNode != null) {
                            if (menuNode.isFocusable()) {
                                menuNode.onBlur(menuNode.getOffsetY() - this.delta * step++);
                                menuNode.updateChildren();
                            }
                            menuNode = menuNode.nextSibling;
                        }
                        break;
                    }
                }
                this.delta <<= 1;
                // With endPos 30, delta runs 1, 2, 4, 8, 16. It then doubles to 32, which passes
                // 30, so onFinish fires after five frames. This branch uses the listener stored by
                // enter.
                if (this.delta <= this.endPos) return;
                this.animationState = 1;
                this.listener.onFinish();
                return;
            }
        }
    }

    /**
     * Only focusable Widget children are counted, and the search stops at the first armed one.
     * When its index differs from selectedIndex, the current target becomes the animated box's
     * start point, so the box glides from the old item to the new one. If no child is armed, the
     * target is unchanged.
     */
    private void updateHighlight() {
        int index = 0;
        MenuNode menuNode = this.firstChild;
        while (menuNode != null) {
            if (menuNode.isFocusable() && menuNode instanceof Widget) {
                if (((Widget) menuNode).isArmed()) {
                    if (index != this.selectedIndex) {
                        this.clipX = this.borderWidth;
                        this.clipY = this.borderHeight;
                        this.pixelX = this.startX;
                        this.pixelY = this.startY;
                        switch (ScreenStack.textAlign) {
                            case 0: {
                                this.borderWidth = menuNode.getWidth() + 4;
                                this.borderHeight = menuNode.getHeight();
                                this.startX = menuNode.getOffsetX() - 2;
                                this.startY = menuNode.getOffsetY() + 2;
                                break;
                            }
                            case 1: {
                                // In the rotated alignments the box's width and height come from
                                // the child's height and width, swapped.
                                this.borderWidth = menuNode.getHeight();
                                this.borderHeight = menuNode.getWidth() + 4;
                                this.startX = menuNode.getOffsetX() - 3;
                                this.startY = menuNode.getOffsetY() - 2;
                                break;
                            }
                            case 2: {
                                this.borderWidth = menuNode.getHeight();
                                this.borderHeight = menuNode.getWidth() + 4;
                                this.startX = menuNode.getOffsetX() + 2;
                                this.startY = menuNode.getOffsetY() - menuNode.getWidth() - 3;
                                break;
                            }
                        }
                        this.selectedIndex = index;
                        return;
                    }
                    return;
                }
                ++index;
            }
            menuNode = menuNode.nextSibling;
        }
    }

    @Override
    public final int getHeight() {
        // After enter this is the summed child height; before that it is the value given to the
        // constructor.
        return this.endPos;
    }

    @Override
    public final int getWidth() {
        return this.startPos;
    }

    @Override
    public final int getOffsetX() {
        return this.crossSize;
    }

    @Override
    public final int getOffsetY() {
        return this.anchorY;
    }

    @Override
    public final void onFocus(int offsetX) {
        this.crossSize = offsetX;
    }

    @Override
    public final void onBlur(int offsetY) {
        this.anchorY = offsetY;
    }

    @Override
    public final void enter(Listener listener) {
        // The first pass must finish before layout, because every alignment needs the total height
        // endPos to place the first child.
        int offset;
        this.listener = listener;
        this.endPos = 0;
        MenuNode menuNode = this.firstChild;
        while (menuNode != null) {
            if (menuNode.isFocusable()) {
                menuNode.enter(listener);
                this.endPos += menuNode.getHeight();
            }
            menuNode = menuNode.nextSibling;
        }
        offset = 0;
        switch (ScreenStack.textAlign) {
            case 0: {
                this.crossSize = this.mainSize;
                // Example for alignment 0: screenWidth 220, margin 20 and two children 15 high
                // give anchorY 200, so the children get y 170 and 185 and the last one ends at
                // anchorY.
                this.anchorY = this.screenWidth - this.margin;
                menuNode = this.firstChild;
                while (menuNode != null) {
                    if (menuNode.isFocusable()) {
                        menuNode.onBlur(this.anchorY - this.endPos + offset);
                        menuNode.onFocus(this.crossSize);
                        offset += menuNode.getHeight();
                    }
                    menuNode = menuNode.nextSibling;
                }
                break;
            }
            case 1: {
                this.crossSize = this.mainSize;
                this.anchorY = this.margin;
                // Alignment 1 walks from lastChild backward, fixing y at crossSize and stacking x
                // upward from margin, so the list order is reversed on screen.
                menuNode = this.lastChild;
                while (menuNode != null) {
                    if (menuNode.isFocusable()) {
                        menuNode.onBlur(this.crossSize);
                        menuNode.onFocus(this.anchorY + offset);
                        offset += menuNode.getHeight();
                    }
                    menuNode = menuNode.prevSibling;
                }
                break;
            }
            case 2: {
                this.crossSize = this.mainSize;
                this.anchorY = this.endOffset - this.margin;
                menuNode = this.firstChild;
                while (menuNode != null) {
                    if (menuNode.isFocusable()) {
                        menuNode.onBlur(this.screenWidth - this.crossSize);
                        menuNode.onFocus(this.anchorY - this.endPos + offset);
                        offset += menuNode.getHeight();
                    }
                    menuNode = menuNode.nextSibling;
                }
                break;
            }
        }
        // The drawn box starts at zero size on this node's own position, so the first highlight
        // grows out of that point.
        this.borderHeight = 0;
        this.borderWidth = 0;
        this.clipY = 0;
        this.clipX = 0;
        switch (ScreenStack.textAlign) {
            case 0: {
                this.pixelX = this.startX = this.crossSize;
                this.pixelY = this.startY = this.anchorY;
                break;
            }
            case 1: 
            case 2: {
                this.pixelX = this.startX = this.anchorY;
                this.pixelY = this.startY = this.crossSize;
                break;
            }
        }
        // -1 matches no index, so the updateHighlight call below always picks up the armed child.
        this.selectedIndex = -1;
        this.delta = this.endPos;
        this.listener.onStart();
        this.animationState = 3;
        this.updateHighlight();
    }

    @Override
    public final void exit(Listener listener) {
        MenuNode menuNode = this.firstChild;
        while (menuNode != null) {
            if (menuNode.isFocusable()) {
                menuNode.exit(listener);
            }
            menuNode = menuNode.nextSibling;
        }
        // exit does not store the listener passed to it; the finish callback goes to the one given
        // to enter.
        this.delta = 1;
        this.animationState = 2;
    }

    /**
     * The same parameters fill several fields: endOffsetP1 is both endOffset and the reported
     * width, and endOffsetP2 is both screenWidth and the initial height. mainSize and crossSize
     * start at 10.
     */
    public ScrollList(int originX, int originY, int endOffsetP1, int endOffsetP2, Graphics graphics) {
        this.endOffset = endOffsetP1;
        this.startPos = endOffsetP1;
        this.screenWidth = endOffsetP2;
        this.endPos = endOffsetP2;
        this.margin = originX;
        this.mainSize = 10;
        this.crossSize = 10;
        this.anchorY = endOffsetP2 - originX;
        this.gfx = graphics;
        this.listener = null;
    }

    @Override
    public final boolean isFocusable() {
        return true;
    }
}
