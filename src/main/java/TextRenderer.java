import javax.microedition.lcdui.Graphics;

/**
 * A class that groups text lines (TextLine) together. Handles custom text rendering / centering / etc inside the menu screens.
 */
public final class TextRenderer
{
    /** The list of TextLine objects used to render the text */
    private static TextLine[] lines;

    /** The graphics buffer used to draw text */
    private static Graphics graphics;

    /** The currently selected line from the list of available lines used to render text */
    private static int currentIndex;

    /**
     * Associates the Graphics buffer with this object.
     * 
     * @param graphics The new current graphics buffer.
     */
    public static void setGraphics(Graphics graphics)
    {
        TextRenderer.graphics = graphics;
    }

    /**
     * Adds a new text line to the list using a font.
     * 
     * @param fontPath Path of the font resource.
     */
    public static void addLine(String fontPath)
    {
        // A line is only added after setGraphics has been called; without a graphics buffer the
        // call is silently ignored.
        if (TextRenderer.graphics != null)
        {
            if (TextRenderer.lines == null)
            {
                TextRenderer.lines = new TextLine[1];
                TextRenderer.lines[0] = new TextLine(fontPath, TextRenderer.graphics);
            }
            else
            {
                TextLine[] newLines = new TextLine[TextRenderer.lines.length + 1];
                // The array grows by one on each add, so indices of existing lines never change.
                System.arraycopy(TextRenderer.lines, 0, newLines, 0, TextRenderer.lines.length);
                newLines[TextRenderer.lines.length] = new TextLine(fontPath, TextRenderer.graphics);
                TextRenderer.lines = newLines;
            }
        }
    }

    /**
     * Selects a new line to currently render text with.
     * 
     * @param lineIndex The index of the requested line.
     */
    public static void selectLine(int lineIndex)
    {
        // selectLine and the other index-checked methods read lines.length, so they throw if no
        // line has been added yet.
        if (lineIndex >= 0 && lineIndex < TextRenderer.lines.length)
        {
            TextRenderer.currentIndex = lineIndex;
        }
    }

    /**
     * Draws left-aligned text using the current line by calling the underlying TextLine drawLeft() method.
     * 
     * @param text The text to draw.
     * @param x The x-coordinate to draw at.
     * @param y The y-coordinate to draw at.
     */
    public static void drawLeft(String text, int x, int y)
    {
        // The draw methods do no bounds check; they rely on currentIndex, which only selectLine
        // changes and which starts at 0.
        TextRenderer.lines[TextRenderer.currentIndex].drawLeft(text, x, y);
    }

    /**
     * Draws center-aligned text using the current line by calling the underlying TextLine drawCenter() method.
     * 
     * @param text The text to draw.
     * @param x The x-coordinate to draw at.
     * @param y The y-coordinate to draw at.
     */
    public static void drawCenter(String text, int x, int y)
    {
        TextRenderer.lines[TextRenderer.currentIndex].drawCenter(text, x, y);
    }

    /**
     * Draws right-aligned text using the current line by calling the underlying TextLine drawRight() method.
     * 
     * @param text The text to draw.
     * @param x The x-coordinate to draw at.
     * @param y The y-coordinate to draw at.
     */
    public static void drawRight(String text, int x, int y)
    {
        TextRenderer.lines[TextRenderer.currentIndex].drawRight(text, x, y);
    }

    /**
     * Sets an option on a line by calling the underlying TextLine setOption() method.
     * 
     * @param mode The option value.
     * @param lineIndex The index of the line to change.
     */
    public static void setLineOption(int mode, int lineIndex)
    {
        if (lineIndex >= 0 && lineIndex < TextRenderer.lines.length)
        {
            TextRenderer.lines[lineIndex].setOption(mode);
        }
    }

    /**
     * Measures the width of a string of text using the current line, by calling the underlying TextLine measure() method.
     * 
     * @param text The text to measure.
     * 
     * @return The size, in pixels, of the text (non-truncated).
     */
    public static int measureText(String text)
    {
        return TextRenderer.lines[TextRenderer.currentIndex].measure(text);
    }

    /**
     * Measures the width of a string of text using the first line (index 0), by calling the underlying TextLine measure() method.
     * 
     * @param text The text to measure.
     * @param unused Unused line index. Always measures with the first line.
     * 
     * @return The size, in pixels, of the text, or 0 if there are no lines.
     */
    public static int firstLineWidth(String text, int unused)
    {
        // The zero-length check never helps, because lines is null until the first addLine, and
        // then its length is at least 1.
        if (0 >= TextRenderer.lines.length)
        {
            return 0;
        }

        // The width always comes from line 0, so labels keep their size when a different line is
        // selected.
        return TextRenderer.lines[0].measure(text);
    }

    /**
     * Enables a line so it can be rendered. Calls setEnabled(1) on the internal TextLine.
     * 
     * @param unused Unused. {@code setEnabled()} is always called with 1.
     * @param lineIndex The index of the requested line to enable.
     */
    public static void enableLine(int unused, int lineIndex)
    {
        if (lineIndex >= 0 && lineIndex < lines.length)
        {
            TextRenderer.lines[lineIndex].setEnabled(1);
        }
    }

    /**
     * Measures the line height of the first line (index 0), regardless of the parameter. Calls lineHeight() on the internal TextLine.
     * 
     * @param unused Unused line index. Always uses the first line.
     * 
     * @return The height of the first line, or 0 if there are no lines.
     */
    public static int lineHeight(int unused)
    {
        if (0 >= TextRenderer.lines.length)
        {
            return 0;
        }

        return TextRenderer.lines[0].lineHeight();
    }

    /**
     * Measures the line height of the currently selected line. Calls lineHeight() on the internal TextLine.
     * 
     * @return The height of the current line.
     */
    public static int currentLineHeight()
    {
        return TextRenderer.lines[TextRenderer.currentIndex].lineHeight();
    }

    /**
     * Sets the line spacing to 10 on the given line.
     * 
     * @param unused Unused. The spacing is always 10.
     * @param lineIndex The index of the line to change.
     */
    public static void setLineSpacing(int unused, int lineIndex)
    {
        if (lineIndex >= 0 && lineIndex < TextRenderer.lines.length)
        {
            // The spacing is fixed at 10 whatever value is passed in.
            TextRenderer.lines[lineIndex].setSpacing(10);
        }
    }
}
