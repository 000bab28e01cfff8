package app.edit.input;

import java.text.Normalizer;

/**
 * Character tests of the text search: kana written with a separate voiced or semi-voiced sound
 * mark are compared as the one voiced kana they stand for, and the white space and dash wildcards
 * of a search pattern match any space or any dash.
 */
final class SearchCharUtil {

    /** The half-width voiced sound mark */
    private static final char VOICED_MARK = '\uff9e';

    /** The half-width semi-voiced sound mark */
    private static final char SEMI_VOICED_MARK = '\uff9f';

    private SearchCharUtil() {
    }

    /**
     * @param c
     *            a character
     * @return whether c is a kana that takes a voiced or a semi-voiced sound mark
     */
    static boolean isVoicedBase(char c) {
        return compose(c, VOICED_MARK) != 0 || compose(c, SEMI_VOICED_MARK) != 0;
    }

    /**
     * Joins a kana and the sound mark written beside it into the one voiced kana.
     *
     * @param c
     *            the character read
     * @param other
     *            the character after c when forward, the character before it otherwise
     * @param forward
     *            whether the search runs forward
     * @return the voiced kana the two stand for, or c where they stand for no single character
     */
    static char combineVoiced(char c, char other, boolean forward) {
        char joined = forward ? compose(c, other) : compose(other, c);
        return joined != 0 ? joined : c;
    }

    /**
     * @param c
     *            a character
     * @return whether c is a hyphen or a dash of any length, or the minus sign
     */
    static boolean isDashLike(char c) {
        return Character.getType(c) == Character.DASH_PUNCTUATION || c == '\u2212';
    }

    /** The one character that base and mark compose to, or 0 where they compose to none. */
    private static char compose(char base, char mark) {
        String joined = Normalizer.normalize(new String(new char[] { base, mark }), Normalizer.Form.NFKC);
        return joined.length() == 1 ? joined.charAt(0) : 0;
    }
}
