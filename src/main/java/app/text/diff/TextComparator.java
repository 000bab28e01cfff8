package app.text.diff;

import java.util.Comparator;

/**
 * TextComparator is a comparison class compares two strings and states if they are equal
 * or not. TextComparator takes into account if the comparison should be done in case
 * sensitive way and if lines starting with white space should be treated as equal.
 */
public class TextComparator implements Comparator {
    boolean caseSensitive;
    boolean relaxWordStart;

    public TextComparator(boolean caseSensitive, boolean relaxWordStart) {
        this.caseSensitive = caseSensitive;
        this.relaxWordStart = relaxWordStart;
    }

    /**
     * When relaxWordStart is false, any two lines both starting with whitespace count as equal
     * whatever follows.
     */
    public int compareStrings(String a, String b) {
        try {
            if (!relaxWordStart) {
                char[] aChars = a.toCharArray();
                char[] bChars = b.toCharArray();

                // An empty string throws here and is caught below.
                if (TextCompare.isWhitespace(aChars[0])
                        && TextCompare.isWhitespace(bChars[0])) {
                    return 0;
                }
            }

            if (caseSensitive) {
                return a.equals(b) ? 0 : 1;
            }
            else {
                return a.equalsIgnoreCase(b) ? 0 : 1;
            }
        }
        catch (Exception e) {
            // Errors such as null or empty input give -1, which DiffEngine treats as unequal.
            return -1;
        }
    }

    @Override
    public int compare(Object arg1, Object arg2) {
        return compareStrings((String) arg1, (String) arg2);
    }
}
