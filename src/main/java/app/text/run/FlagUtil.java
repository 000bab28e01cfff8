package app.text.run;

/**
 * Reads and writes single bits of flag words: bit is the index of the bit (0 the lowest).
 */
public final class FlagUtil {
    private FlagUtil() {
    }

    /** Whether bit is set in flags. */
    public static boolean isSet(int flags, int bit) {
        return (flags & (1 << bit)) != 0;
    }

    /** flags with bit set when on, cleared otherwise. */
    public static int set(int flags, int bit, boolean on) {
        return on ? flags | (1 << bit) : flags & ~(1 << bit);
    }

    /** Whether c is drawn as a glyph: not a control character. */
    public static boolean isPrintableChar(char c) {
        return !Character.isISOControl(c);
    }

    /** Whether c is an Arabic letter or sign. */
    public static boolean isArabicChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.ARABIC
                || block == Character.UnicodeBlock.ARABIC_SUPPLEMENT
                || block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A
                || block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B;
    }

    /** Whether a is less than b once both are rounded to digits decimal places. */
    public static boolean lessThan(float a, float b, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(a * scale) < Math.round(b * scale);
    }
}
