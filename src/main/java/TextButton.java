/*
 * Menu button that draws one text label from a GameMenu string and runs an Action through its
 * Widget base. enter loads the label and measures it, so the parent list can lay it out. The
 * parent then places it through onFocus (x) and onBlur (y), and updateChildren draws it each frame
 * in a style chosen by its state. Each activation switches the label between two string keys.
 */
import javax.microedition.lcdui.Graphics;

public final class TextButton
extends Widget {
    private int drawX;
    private GameMenu item;
    private String label;
    private int primaryKey;
    private int latestKey;
    private int drawY;
    private int secondaryKey;
    private int textWidth;
    private int textHeight;

    @Override
    public final void updateChildren() {
        if (this.armed) {
            TextRenderer.selectLine(1);
        } else if (this.action.isEnabled()) {
            TextRenderer.selectLine(0);
        } else {
            TextRenderer.selectLine(2);
        }
        // The alignment mode picks left, centred or right drawing at the same stored point.
        switch (ScreenStack.textAlign) {
            case 0: {
                TextRenderer.drawLeft(this.label, this.drawX, this.drawY);
                break;
            }
            case 1: {
                TextRenderer.drawCenter(this.label, this.drawX, this.drawY);
                break;
            }
            case 2: {
                TextRenderer.drawRight(this.label, this.drawX, this.drawY);
            }
        }
        super.updateChildren();
    }

    @Override
    public final void activate() {
        super.activate();
        // latestKey alternates: the first activation moves to secondaryKey, the next back to
        // primaryKey. If both keys are equal the label never changes.
        this.latestKey = this.latestKey == this.primaryKey ? this.secondaryKey : this.primaryKey;
        // The label is reloaded but not re-measured, so width and height keep the values from
        // enter.
        this.label = this.item.getString(this.latestKey);
        this.label = this.label.toUpperCase();
    }

    @Override
    public final boolean isFocusable() {
        return true;
    }

    @Override
    public final int getHeight() {
        return this.textHeight;
    }

    @Override
    public final int getWidth() {
        return this.textWidth;
    }

    @Override
    public final int getOffsetX() {
        return this.drawX;
    }

    @Override
    public final int getOffsetY() {
        return this.drawY;
    }

    @Override
    public final void onFocus(int x) {
        this.drawX = x;
    }

    @Override
    public final void onBlur(int y) {
        this.drawY = y;
    }

    @Override
    public final void enter(Listener listener) {
        this.label = this.item.getString(this.latestKey);
        this.label = this.label.toUpperCase();
        // The size must be known before super.enter, because the parent uses getWidth/getHeight to
        // stack children right after entering them.
        this.textWidth = TextRenderer.firstLineWidth(this.label, 0);
        this.textHeight = TextRenderer.lineHeight(0);
        super.enter(listener);
    }

    public TextButton(GameMenu gameMenu, int primary, int secondary, Graphics graphics, Action action) {
        super(action);
        this.item = gameMenu;
        this.primaryKey = primary;
        this.latestKey = primary;
        this.secondaryKey = secondary;
    }
}
