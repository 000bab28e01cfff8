package app.bitset;

/**
 * Flag tests of the record readers and writers: single bits (bit 0 the lowest), bit fields
 * of a flag word, and the position of a code in a table of codes. A flag word that an attribute
 * read gives back as missing (Integer.MAX_VALUE) has no bit set.
 */
public final class BitFlags {

    /** The value an attribute read answers where the attribute is not there. */
    public static final int MISSING = Integer.MAX_VALUE;

    private BitFlags() {
    }

    /** Whether bit number bit of the flags is set. */
    public static boolean isSet(int flags, int bit) {
        return flags != MISSING && (flags >>> bit & 1) != 0;
    }

    /** The flags with bit number bit set (on) or cleared. */
    public static int setBit(int flags, int bit, boolean on) {
        return on ? flags | 1 << bit : flags & ~(1 << bit);
    }

    /** The field of count bits that starts at bit number start of the value, shifted down to bit 0. */
    public static int extractBits(int start, int count, int value) {
        int field = value >>> start;
        return count >= 32 ? field : field & ((1 << count) - 1);
    }

    /** The position of the name in the table, or -1 where it is not there (or is null). */
    public static int indexOf(String[] names, String name) {
        if (names == null || name == null) {
            return -1;
        }
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    /** The position of the code in the table, or -1 where it is not there. */
    public static int indexOf(int[] codes, int code) {
        if (codes == null) {
            return -1;
        }
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return i;
            }
        }
        return -1;
    }
}
