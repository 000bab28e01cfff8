package app.search;

/**
 * Finds a search text in a cell's text, as find and replace and the lookup functions match: '*'
 * stands for any run of characters, '?' for any one character and '~' makes the next character
 * plain, when wildcards are on; the case and the full- or half-width form of a letter count only
 * when asked for.
 */
public final class CellMatcher {

    /**
     * How many matches the last {@link #replace} replaced; ReplaceCommand's rich-text replace
     * counts its own matches into it and the bulk replace adds it to the number it reports.
     */
    public static int matchCount;

    private CellMatcher() {
    }

    /**
     * The first match of the pattern in the text at or after from.
     *
     * @param pattern   the search text
     * @param text      the text searched
     * @param width     whether full-width and half-width forms of a character differ
     * @param matchCase whether upper and lower case differ
     * @param wildcards whether '*', '?' and '~' are wildcards
     * @param entire    whether the pattern must cover the whole text from from to its end
     * @param from      where the search starts
     * @return the start and the length of the match, or null where the text holds none
     */
    public static int[] find(String pattern, String text, boolean width, boolean matchCase, boolean wildcards,
            boolean entire, int from) {
        if (pattern == null || text == null) {
            return null;
        }
        int len = text.length();
        if (from < 0) {
            from = 0;
        }
        if (from > len) {
            return null;
        }
        char[] p = pattern.toCharArray();
        char[] t = text.toCharArray();
        for (int i = 0; i < p.length; i++) {
            p[i] = fold(p[i], width, matchCase);
        }
        for (int i = 0; i < t.length; i++) {
            t[i] = fold(t[i], width, matchCase);
        }
        int last = entire ? from : len;
        for (int start = from; start <= last; start++) {
            int end = longestEnd(p, t, start, wildcards);
            if (end >= 0 && (!entire || end == len)) {
                return new int[] {start, end - start};
            }
        }
        return null;
    }

    /**
     * The text with every match of the pattern replaced, matched left to right as {@link #find}
     * matches and resumed after each match, so replaced text is not searched again. A match of no
     * characters ends the search, as ReplaceCommand's rich-text loop ends it. matchCount is set to
     * the number of matches replaced.
     *
     * @param buffer where the result is built (cleared first); a new one is used when null
     */
    public static String replace(String pattern, String replacement, String text, boolean width, boolean matchCase,
            boolean wildcards, boolean entire, StringBuffer buffer) {
        matchCount = 0;
        if (text == null) {
            return null;
        }
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        buffer.setLength(0);
        int from = 0;
        while (true) {
            int[] match = find(pattern, text, width, matchCase, wildcards, entire, from);
            if (match == null || match[1] == 0) {
                break;
            }
            buffer.append(text, from, match[0]);
            if (replacement != null) {
                buffer.append(replacement);
            }
            from = match[0] + match[1];
            matchCount++;
        }
        buffer.append(text, from, text.length());
        return buffer.toString();
    }

    /** The furthest end of a match that starts at start, or -1 where none starts there. */
    private static int longestEnd(char[] p, char[] t, int start, boolean wildcards) {
        boolean[] ends = ends(p, t, start, wildcards);
        for (int e = t.length; e >= start; e--) {
            if (ends[e]) {
                return e;
            }
        }
        return -1;
    }

    /** Marks each position of the text at which a match starting at start can end. */
    private static boolean[] ends(char[] p, char[] t, int start, boolean wildcards) {
        int len = t.length;
        boolean[] cur = new boolean[len + 1];
        cur[start] = true;
        for (int i = 0; i < p.length; i++) {
            char c = p[i];
            boolean[] next = new boolean[len + 1];
            boolean any = false;
            if (wildcards && c == '*') {
                boolean on = false;
                for (int e = start; e <= len; e++) {
                    on |= cur[e];
                    next[e] = on;
                    any |= on;
                }
            } else {
                boolean single = wildcards && c == '?';
                if (wildcards && c == '~' && i + 1 < p.length) {
                    c = p[++i];
                }
                for (int e = start; e < len; e++) {
                    if (cur[e] && (single || t[e] == c)) {
                        next[e + 1] = true;
                        any = true;
                    }
                }
            }
            if (!any) {
                return next;
            }
            cur = next;
        }
        return cur;
    }

    /** The character as it is compared: full-width forms made half-width and case made lower. */
    private static char fold(char c, boolean width, boolean matchCase) {
        if (!width) {
            if (c >= '\uff01' && c <= '\uff5e') {
                c = (char) (c - 0xfee0);
            } else if (c == '\u3000') {
                c = ' ';
            }
        }
        if (!matchCase) {
            c = Character.toLowerCase(Character.toUpperCase(c));
        }
        return c;
    }
}
