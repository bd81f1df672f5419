import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A menu (common) class that supports drawing text. The text is a fixed size and does not wrap. A separate highlighted font is used while the label is armed.
 */
public final class TextLabel extends Widget
{
    /** The list of options presented in the menu screen */
    private GameMenu table;

    /** The index of the current option in the option list */
    private int itemIndex;

    /** Graphics object used to draw the menu screen */
    private Graphics graphics;

    /** The text of the label */
    private String text;

    /** The x-coordinate of the text label */ 
    private int x;

    /** The y-coordinate of the text label */
    private int y;

    /** The width of the text label */
    private int width;

    /** The height of the text label */
    private int height;

    /** Icon drawn next to the label when its action is disabled */
    public static Image icon;

    /** Whether or not the icon may be drawn next to this label */
    private boolean showIcon;

    /**
     * Constructs a TextLabel object by obtaining the text from an item in a GameMenu list.
     * 
     * @param table The menu tab accessor.
     * @param itemIndex The index of the menu item to copy text from.
     * @param graphics The graphics object used to draw the label.
     * @param action The action associated with this menu item that will be executed when this menu item is "clicked"
     */
    public TextLabel(GameMenu table, int itemIndex, Graphics graphics, Action action)
    {
        super(action);
        this.table = table;
        this.itemIndex = itemIndex;
        this.graphics = graphics;
        this.showIcon = true;
    }

    /**
     * Constructs a TextLabel object with a custom label.
     * 
     * @param text The custom label as a {@code String}.
     * @param graphics The graphics object used to draw the label.
     * @param action The action associated with this menu item that will be executed when this menu item is "clicked". 
     */
    public TextLabel(String text, Graphics graphics, Action action)
    {
        super(action);
        // An itemIndex of -1 marks a custom-text label, which enter() will not overwrite from the
        // table.
        this.itemIndex = -1;
        this.graphics = graphics;
        this.text = text;
        this.showIcon = true;
    }

    /**
     * Constructs a TextLabel object that takes its text from item 99 of a GameMenu list. Never draws an icon.
     * 
     * @param table The menu tab accessor.
     * @param unused Unused (i.e. {@code itemIndex} parameter)
     * @param graphics The graphics object used to draw the label.
     * @param action The action associated with this menu item that will be executed when this menu item is "clicked". 
     */
    public TextLabel(GameMenu table, int unused, Graphics graphics, Action action, boolean unused2)
    {
        super(action);
        this.table = table;
        // This label always reads item 99 and ignores its index argument.
        this.itemIndex = 99;
        this.graphics = graphics;
        this.showIcon = false;
    }

    /**
     * Sets the text label manually instead of retrieving it from a list of menu items.
     * 
     * @param text The text label to use.
     */
    public final void setText(String text)
    {
        this.text = text;
        // setText measures the uppercased text with line 0, but unlike enter() it does not add 1
        // to the height.
        this.text = this.text.toUpperCase();
        this.width = TextRenderer.firstLineWidth(this.text, 0);
        this.height = TextRenderer.lineHeight(0);
    }

    /**
     * Draws the text label based on the current alignment mode.
     * <br /><br />
     * Also draws the icon next to the label if the label is not armed and its action is disabled.
     */
    public final void updateChildren()
    {
        if (this.armed)
        {
            // Line 1 is the highlighted font used while armed; the icon is only drawn while the
            // label is not armed.
            TextRenderer.selectLine(1);
        }
        else
        {
            TextRenderer.selectLine(0);

            if (super.action.isEnabled() == false && TextLabel.icon != null && this.showIcon == true)
            {
                switch (ScreenStack.textAlign)
                {
                case 0:
                    // Left alignment places the icon 3px past the text's right end.
                    this.graphics.drawImage(TextLabel.icon, this.x + this.width + 3, this.y + 2, 0);
                    break;

                case 1:
                    // For alignments 1 and 2 the icon is rotated a quarter turn and offset along y
                    // by the text width. This suggests the text runs vertically in those modes.
                    this.graphics.drawRegion(TextLabel.icon, 0, 0, TextLabel.icon.getWidth(), TextLabel.icon.getHeight(), Sprite.TRANS_ROT90, this.x - 1, this.y + this.width + 2, 0);
                    break;

                case 2:
                    this.graphics.drawRegion(TextLabel.icon, 0, 0, TextLabel.icon.getWidth(), TextLabel.icon.getHeight(), Sprite.TRANS_ROT270, this.x + 3, this.y - this.width - 11, 0);
                    break;
                }
            }
        }
        
        // A textAlign value outside 0 to 2 draws no text at all, though the children are still
        // updated.
        switch (ScreenStack.textAlign)
        {
        case 0:
            TextRenderer.drawLeft(this.text, this.x, this.y);
            break;

        case 1:
            TextRenderer.drawCenter(this.text, this.x, this.y);
            break;

        case 2:
            TextRenderer.drawRight(this.text, this.x, this.y);
            break;
        }

        super.updateChildren();
    }

    /**
     * Checks whether or not this menu item can currently be selected.
     * 
     * @return Whether or not this menu item can be selected (always {@code true} for a {@code TextLabel}).
     */
    public final boolean isFocusable()
    {
        return true;
    }

    /**
     * @return The height of the label.
     */
    public final int getHeight()
    {
        return this.height;
    }

    /**
     * @return The width of the label.
     */
    public final int getWidth()
    {
        return this.width;
    }

    /**
     * @return The x-coordinate of the text label.
     */
    public final int getOffsetX()
    {
        return this.x;
    }

    /**
     * @return The y-coordinate of the text label.
     */
    public final int getOffsetY()
    {
        return this.y;
    }

    /**
     * Sets the x-coordinate of the text label.
     * 
     * @param x The new x-coordinate of the label.
     */
    public final void onFocus(int x)
    {
        this.x = x;
    }

    /**
     * Sets the y-coordinate of the text label.
     * 
     * @param y The new y-coordinate of the label.
     */
    public final void onBlur(int y)
    {
        this.y = y;
    }

    /**
     * Obtains the label of the text field from the list of menu items if the menu item index has been set. Sets the width and height accordingly.
     * 
     * @param screen The screen this label is entered into.
     */
    public final void enter(Listener screen)
    {
        if (this.itemIndex != -1)
        {
            // The text is re-read from the table on every enter, so menu text that changes shows
            // up the next time the label is entered.
            this.text = this.table.getString(this.itemIndex);
        }

        // When itemIndex is -1 and no text was ever set, text is null and this call throws.
        this.text = this.text.toUpperCase();
        this.width = TextRenderer.firstLineWidth(this.text, 0);
        // The width is always measured with line 0, whatever line is selected for drawing.
        this.height = TextRenderer.lineHeight(0) + 1;
        super.enter(screen);
    }
}
