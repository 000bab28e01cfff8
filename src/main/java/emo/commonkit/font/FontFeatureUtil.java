package emo.commonkit.font;

/**
 * Static helpers of text layout: the packed word that line layout hands between its break
 * measurement and the views it creates.
 * <p>
 * The packed break word holds, from the low bits up: the break flags in bits 0..7 (bit 0 a piece
 * that must not be split further or a forced break, bit 2 a tab, bit 5 a view of type 33, bit 6
 * a cluster; they are set and tested with {@link FontLayoutUtil#setBit} and
 * {@link FontLayoutUtil#testBit}), the char kind of the piece in bits 8..11, and the piece length
 * in bits 12..31.
 */
public final class FontFeatureUtil {

    /** Lowest bit of the char kind. */
    private static final int KIND_SHIFT = 8;

    /** Mask of the char kind, after shifting. */
    private static final int KIND_MASK = 0xF;

    /** Lowest bit of the length. */
    private static final int LENGTH_SHIFT = 12;

    /** Mask of the length, after shifting. */
    private static final int LENGTH_MASK = 0xFFFFF;

    private FontFeatureUtil() {
    }

    /**
     * Returns the piece length held in a packed break word.
     *
     * @param packed the packed break word
     * @return the length, in chars
     */
    public static int getLength(int packed) {
        return (packed >>> LENGTH_SHIFT) & LENGTH_MASK;
    }

    /**
     * Returns the packed break word with its length replaced; the flags and the kind are kept.
     *
     * @param packed the packed break word
     * @param length the new length, in chars (0 to 1,048,575)
     * @return the new packed word
     */
    public static int withLength(int packed, int length) {
        return (packed & ~(LENGTH_MASK << LENGTH_SHIFT)) | ((length & LENGTH_MASK) << LENGTH_SHIFT);
    }

    /**
     * Returns the packed break word with its char kind replaced; the flags and the length are
     * kept.
     *
     * @param packed the packed break word
     * @param kind   the new kind (0 to 15)
     * @return the new packed word
     */
    public static int withKind(int packed, byte kind) {
        return (packed & ~(KIND_MASK << KIND_SHIFT)) | ((kind & KIND_MASK) << KIND_SHIFT);
    }

    /**
     * Whether a run's kind code is the given kind.
     *
     * @param kindCode the run's kind code
     * @param kind     the kind asked for
     * @return true when they are the same
     */
    public static boolean isKind(int kindCode, byte kind) {
        return kindCode == kind;
    }
}
