import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The localised text table. setLevel picks the language (0 DE, 1 EN, 2 FR, 3 IT, 4 ES; any other
 * value, such as the 6 that GameState.language holds before a choice, reads the English table).
 * Each table is /content/text/<language>.txt in UTF-8, one "id=text" a line, with "\n" written
 * for a line break inside a text.
 */
public final class GameMenu {
    private String[] texts;

    public final void setLevel(int language) {
        // Any value outside 0..4 falls back to English (1).
        if (language < 0 || language > 4) {
            language = 1;
        }
        String table;
        try {
            InputStream in = GameMenu.class.getResourceAsStream("/content/text/" + language + ".txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            table = new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            // On a read failure the table loaded before, if any, stays in use.
            return;
        }
        // Ids must lie in 0..116. A larger id throws, and a non-number before '=' throws. Ids
        // absent from the file stay null.
        String[] loaded = new String[117];
        int start = 0;
        while (start < table.length()) {
            // Lines are split on '\n' only; a trailing '\r' is removed by the trims below.
            int end = table.indexOf('\n', start);
            if (end == -1) {
                end = table.length();
            }
            String line = table.substring(start, end);
            int equals = line.indexOf('=');
            // Lines without '=' or starting with '=' are skipped.
            if (equals > 0) {
                int id = Integer.parseInt(line.substring(0, equals).trim());
                StringBuffer text = new StringBuffer(line.substring(equals + 1).trim());
                // Each "\\n" pair becomes one newline and the buffer shrinks by one, so the bound
                // is read afresh each pass. E.g. "a\\nb" becomes "a", newline, "b".
                for (int i = 0; i < text.length() - 1; i++) {
                    if (text.charAt(i) == '\\' && text.charAt(i + 1) == 'n') {
                        text.deleteCharAt(i);
                        text.setCharAt(i, '\n');
                    }
                }
                loaded[id] = text.toString();
            }
            start = end + 1;
        }
        // The new table is only swapped in after a complete parse.
        texts = loaded;
    }

    public final String getString(int id) {
        // Returns null until setLevel has succeeded once.
        return texts[id];
    }
}
