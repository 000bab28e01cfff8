package app.glyph.unicode;

/**
 * The letters and digits of the Unicode block Mathematical Alphanumeric Symbols (U+1D400 -
 * U+1D7FF) that equation text is shown in, by the style of the equation (0 roman, 1 script,
 * 2 double-struck, 3 fraktur, 4 sans-serif, 5 monospace) and its weight and slant.
 * <p>
 * Latin tables hold 52 code points, A-Z then a-z. The letters that the block leaves out, as they
 * were coded before it (italic h, script B, fraktur C, double-struck R ...), are taken from the
 * Letterlike Symbols block. Digit tables hold 0-9. Greek tables hold 58 code points in the order of
 * {@link #greekTable}.
 */
public final class MathCharMap {

    /** Bold digits, of roman text that is bold or bold italic. */
    public static final int[] digitPlainA = run(0x1D7CE, 10);
    /** Double-struck digits. */
    public static final int[] digitDoubleStruck = run(0x1D7D8, 10);
    /** Sans-serif bold digits. */
    public static final int[] digitFamilyA = run(0x1D7EC, 10);
    /** Sans-serif digits. */
    public static final int[] digitFamilyB = run(0x1D7E2, 10);
    /** Monospace digits. */
    public static final int[] digitFamilySans = run(0x1D7F6, 10);

    /** Bold latin letters. */
    public static final int[] latinItalic = run(0x1D400, 52);
    /** Italic latin letters. */
    public static final int[] latinScript = patch(run(0x1D434, 52), new int[] {33, 0x210E});
    /** Bold italic latin letters. */
    public static final int[] latinFraktur = run(0x1D468, 52);
    /** Bold script latin letters. */
    public static final int[] latinBoldA = run(0x1D4D0, 52);
    /** Script latin letters. */
    public static final int[] latinBoldB = patch(run(0x1D49C, 52), new int[] {
            1, 0x212C, 4, 0x2130, 5, 0x2131, 7, 0x210B, 8, 0x2110, 11, 0x2112, 12, 0x2133,
            17, 0x211B, 30, 0x212F, 32, 0x210A, 40, 0x2134});
    /** Double-struck latin letters. */
    public static final int[] latinDoubleStruck = patch(run(0x1D538, 52), new int[] {
            2, 0x2102, 7, 0x210D, 13, 0x2115, 15, 0x2119, 16, 0x211A, 17, 0x211D, 25, 0x2124});
    /** Bold fraktur latin letters. */
    public static final int[] latinSansA = run(0x1D56C, 52);
    /** Fraktur latin letters. */
    public static final int[] latinSansB = patch(run(0x1D504, 52), new int[] {
            2, 0x212D, 7, 0x210C, 8, 0x2111, 17, 0x211C, 25, 0x2128});
    /** Sans-serif latin letters. */
    public static final int[] latinMonoA = run(0x1D5A0, 52);
    /** Sans-serif bold latin letters. */
    public static final int[] latinMonoB = run(0x1D5D4, 52);
    /** Sans-serif italic latin letters. */
    public static final int[] latinMonoC = run(0x1D608, 52);
    /** Sans-serif bold italic latin letters. */
    public static final int[] latinMonoD = run(0x1D63C, 52);
    /** Monospace latin letters. */
    public static final int[] latinExtra = run(0x1D670, 52);

    /**
     * The Greek characters the Greek tables map, in their order: the capitals Alpha to Omega (the
     * capital theta symbol in the place of the final sigma), nabla, the small letters alpha to
     * omega, the partial differential and the symbol forms of epsilon, theta, kappa, phi, rho and
     * pi.
     */
    public static final int[] greekTable = greek();
    /** Bold Greek. */
    public static final int[] greekPlainA = run(0x1D6A8, 58);
    /** Italic Greek. */
    public static final int[] greekPlainB = run(0x1D6E2, 58);
    /** Bold italic Greek. */
    public static final int[] greekPlainC = run(0x1D71C, 58);
    /** Sans-serif bold Greek. */
    public static final int[] greekBoldA = run(0x1D756, 58);
    /** Sans-serif bold italic Greek. */
    public static final int[] greekBoldB = run(0x1D790, 58);

    private MathCharMap() {
    }

    /** count code points from first on. */
    private static int[] run(int first, int count) {
        int[] table = new int[count];
        for (int i = 0; i < count; i++) {
            table[i] = first + i;
        }
        return table;
    }

    /** Puts into table the code points of pairs (index, code point). */
    private static int[] patch(int[] table, int[] pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            table[pairs[i]] = pairs[i + 1];
        }
        return table;
    }

    private static int[] greek() {
        int[] table = run(0x391, 58);
        table[17] = 0x3F4;
        table[25] = 0x2207;
        for (int i = 26; i < 51; i++) {
            table[i] = 0x3B1 + i - 26;
        }
        return patch(table, new int[] {51, 0x2202, 52, 0x3F5, 53, 0x3D1, 54, 0x3F0, 55, 0x3D5, 56, 0x3F1,
                57, 0x3D6});
    }
}
