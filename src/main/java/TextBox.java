/*
 * A text panel, white with a grey border, that word-wraps a string into lines when entered and
 * draws one page of them in one of three layouts chosen by ScreenStack.textAlign. enter builds the
 * string, places the box from the screen size, padding, borderSize and gap, wraps the text and
 * resets scrolling. updateChildren paints the current page, and scrollDown and scrollUp move one
 * page at a time. enter must run before drawing or scrolling, since lines is only created there.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBox extends MenuNode {
    private int x;
    private int y;
    private Graphics graphics;
    private int width;
    private int height;
    private int padding;
    private int textIndex;
    private GameMenu source;
    private String text;
    private int borderSize;
    private int screenWidth;
    private int screenHeight;
    /**
     * Shared by all instances; when it is null, no scroll hint is drawn.
     */
    public static Image scrollIcon;
    private int gap;
    private String prefix;
    private String suffix;
    private String[] lines;
    private int scrollOffset = 0;
    private int lineSpacing;
    private int linesPerPage;

    /**
     * Takes its text from source at textIndex when entered.
     */
    public TextBox(Graphics graphics, GameMenu source, int textIndex, int padding, int borderSize, int gap, int screenWidth, int screenHeight) {
        this.graphics = graphics;
        this.source = source;
        this.textIndex = textIndex;
        x = y = width = height = 0;
        this.padding = padding;
        this.borderSize = borderSize;
        this.gap = gap;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        text = prefix = suffix = null;
    }

    /**
     * Works like the constructor above, but enter places the source string between prefix and
     * suffix.
     */
    public TextBox(Graphics graphics, GameMenu source, int textIndex, String prefix, String suffix, int padding, int borderSize, int gap, int screenWidth, int screenHeight) {
        this.graphics = graphics;
        this.source = source;
        this.textIndex = textIndex;
        x = y = width = height = 0;
        // This constructor ignores its padding, borderSize and gap arguments and uses fixed
        // values.
        this.padding = 10;
        this.borderSize = 10;
        this.gap = 32;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        text = null;
        this.suffix = suffix;
        this.prefix = prefix;
    }

    public TextBox(Graphics graphics, String text, int padding, int borderSize, int gap, int screenWidth, int screenHeight) {
        this.graphics = graphics;
        this.text = text;
        textIndex = -1;
        x = y = width = height = 0;
        // textIndex -1 makes enter() use text directly.
        this.padding = padding;
        this.borderSize = borderSize;
        this.gap = gap;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        prefix = suffix = null;
    }

    public final void enter(Listener listener) {
        lineSpacing = TextRenderer.currentLineHeight();
        String text = this.text;
        if (textIndex != -1) {
            text = source.getString(textIndex);
            if (suffix != null) text = text + suffix;
            if (prefix != null) text = prefix + text;
        }
        int lastBreak = 0;
        int lineStart = 0;
        int lineCount = 0;
        int wrapWidth = 0;
        int areaHeight = 0;
        // Layout 0 wraps lines to the box width and pages them by its height. Layouts 1 and 2 wrap
        // to the box height and page by its width, and they differ only in whether x is gap or
        // borderSize.
        switch (ScreenStack.textAlign) {
            case 2:
                width = screenWidth - borderSize - gap;
                height = screenHeight - (padding << 1);
                x = borderSize;
                y = padding;
                wrapWidth = height;
                areaHeight = width;
                break;
            case 0:
                width = screenWidth - (padding << 1);
                height = screenHeight - borderSize - gap;
                x = padding;
                y = borderSize;
                wrapWidth = width;
                areaHeight = height;
                break;
            case 1:
                width = screenWidth - borderSize - gap;
                height = screenHeight - (padding << 1);
                x = gap;
                y = padding;
                wrapWidth = height;
                areaHeight = width;
                break;
            default:
                break;
        }
        // This first pass only counts breaks so that the array can be sized. The second pass must
        // apply the same rules, or the array index overruns or a slot stays null.
        for (int charIndex = 0; charIndex < text.length(); charIndex++) {
            // Each carriage return and each line feed is a break of its own, so a CRLF pair yields
            // an empty line.
            if (text.charAt(charIndex) == '\n' || text.charAt(charIndex) == '\r') {
                lineCount++;
                lineStart = charIndex + 1;
                lastBreak = charIndex + 1;
            } else {
                // A soft break happens once the text from the line start up to just before this
                // character is wider than wrapWidth minus 20. If a space was seen since the start,
                // the line ends at that space and the next line starts after it. Otherwise the
                // line ends before the previous character, which then begins the next line.
                if (TextRenderer.measureText(text.substring(lineStart, charIndex)) > wrapWidth - 20) {
                    lineCount++;
                    if (lineStart < lastBreak) {
                        lineStart = lastBreak + 1;
                    } else {
                        lineStart = lastBreak = charIndex - 1;
                    }
                }
                if (text.charAt(charIndex) == ' ') lastBreak = charIndex;
            }
        }
        // One slot more than the counted breaks holds the text after the last break, which is
        // filled after the loop.
        lines = new String[lineCount + 1];
        int segmentBreak = 0;
        int segmentStart = 0;
        int segmentIndex = 0;
        for (int charIndex = 0; charIndex < text.length(); charIndex++) {
            if (text.charAt(charIndex) == '\n' || text.charAt(charIndex) == '\r') {
                lines[segmentIndex++] = text.substring(segmentStart, charIndex);
                segmentStart = charIndex + 1;
                segmentBreak = charIndex + 1;
            } else {
                // For "ab cd", with the limit first passed at index 4, the space at 2 yields the
                // line "ab" and the next line starts at 3, so "cd" becomes the last line.
                if (TextRenderer.measureText(text.substring(segmentStart, charIndex)) > wrapWidth - 20) {
                    if (segmentStart < segmentBreak) {
                        lines[segmentIndex++] = text.substring(segmentStart, segmentBreak);
                        segmentStart = segmentBreak + 1;
                    } else {
                        lines[segmentIndex++] = text.substring(segmentStart, charIndex - 1);
                        segmentStart = segmentBreak = charIndex - 1;
                    }
                }
                if (text.charAt(charIndex) == ' ') segmentBreak = charIndex;
            }
        }
        lines[segmentIndex] = text.substring(segmentStart, text.length());
        // Integer division: an area 200 high with 15-pixel lines gives (200 - 20) / 15 = 12 lines
        // per page.
        linesPerPage = (areaHeight - 20) / lineSpacing;
        scrollOffset = 0;
        if (listener != null) listener.onEnter(this);
        super.enter(listener);
    }

    /**
     * Paints the box in white with a grey outline, then draws up to linesPerPage lines starting at
     * scrollOffset, stopping at the last line.
     */
    public final void updateChildren() {
        graphics.setColor(16777215);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(8947848);
        graphics.drawRect(x, y, width, height);
        int lineIndex = 0;
        TextRenderer.selectLine(2);
        switch (ScreenStack.textAlign) {
            case 1:
                // Each further line's first drawCenter coordinate drops by lineSpacing from near
                // the right edge, while the second coordinate stays fixed. Case 2 instead raises
                // it from borderSize.
                for (int line = scrollOffset; line < linesPerPage + scrollOffset && line < lines.length; line++) {
                    TextRenderer.drawCenter(lines[line], screenWidth - borderSize - (lineIndex++ * lineSpacing) - 10, padding + 10);
                }
                // The scroll hint appears only when the text is longer than one page. It sits in a
                // corner that depends on the layout and is drawn with transform 5 in both rotated
                // layouts.
                if (scrollIcon != null && lines.length > linesPerPage) {
                    graphics.drawRegion(scrollIcon, 0, 0, scrollIcon.getWidth(), scrollIcon.getHeight(), 5, x + 5, height + y - 15, 0);
                }
                break;
            case 0:
                for (int line = scrollOffset; line < linesPerPage + scrollOffset && line < lines.length; line++) {
                    TextRenderer.drawLeft(lines[line], x + 10, y + (lineIndex++ * lineSpacing) + 10);
                }
                if (scrollIcon != null && lines.length > linesPerPage) {
                    graphics.drawImage(scrollIcon, width + x - 15, height + y - 15, 0);
                }
                break;
            case 2:
                for (int line = scrollOffset; line < linesPerPage + scrollOffset && line < lines.length; line++) {
                    TextRenderer.drawRight(lines[line], borderSize + (lineIndex++ * lineSpacing) + 10, screenHeight - padding - 10);
                }
                if (scrollIcon != null && lines.length > linesPerPage) {
                    graphics.drawRegion(scrollIcon, 0, 0, scrollIcon.getWidth(), scrollIcon.getHeight(), 5, width + x - 15, y + 5, 0);
                }
                break;
            default:
                break;
        }
        super.updateChildren();
    }

    public final int getHeight() {
        return height;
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

    public final boolean isFocusable() {
        return true;
    }

    /**
     * onFocus and onBlur set x and y, but the next enter recomputes both.
     */
    public final void onFocus(int x) {
        this.x = x;
    }

    public final void onBlur(int y) {
        this.y = y;
    }

    /**
     * Pages forward while lines remain past the current page. For example, 30 lines at 12 per page
     * give offsets 0, 12 and 24, and at 24 the check 24 < 18 fails.
     */
    public final void scrollDown() {
        if (scrollOffset < lines.length - linesPerPage) {
            scrollOffset += linesPerPage;
        }
    }

    public final void scrollUp() {
        scrollOffset -= linesPerPage;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }
}
