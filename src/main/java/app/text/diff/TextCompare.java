package app.text.diff;

/**
 * Character tests of the text comparison (DiffEngine, TextComparator).
 */
public final class TextCompare {

    private TextCompare() {
    }

    /**
     * Whether ch is white space: the space characters, tabs and line breaks, the ideographic
     * space included.
     */
    public static boolean isWhitespace(char ch) {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }
}
