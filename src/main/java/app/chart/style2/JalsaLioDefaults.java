package app.chart.style2;

/**
 * The fixed choices the numbering and note numbering dialogs offer: the numbering kinds of the
 * list levels, the note number formats, the number alignments, what follows a number, and the
 * spinner steps of the length units.
 */
public final class JalsaLioDefaults {

    /**
     * The numbering kinds a list level offers, in the order of the kind combos (codes as
     * FontProvider.formatNumber writes them: 0 decimal, 22 decimal with a leading zero, 1 and 2
     * roman, 3 and 4 letters, 14 full-width digits, 26 to 29 enclosed numbers, 30 and 31 stems
     * and branches, 36, 37 and 39 Chinese digits, 11 and 34 Chinese legal digits); 100 is shown
     * with a sample in the default character style.
     */
    public static final byte[] NUMBER_KINDS = {0, 22, 1, 2, 3, 4, 14, 26, 27, 28, 29, 30, 31, 36, 37, 39, 11, 34,
            100};

    /** The number formats footnotes and endnotes offer, in the order of the format combo. */
    public static final byte[] numberFormats = {0, 4, 3, 2, 1, 28, 37, 11, 30, 31};

    /** Names of the number alignments by alignment (left, centre, right). */
    public static final String[] alignNames = {"\u5de6\u5bf9\u9f50", "\u5c45\u4e2d", "\u53f3\u5bf9\u9f50"};

    /** Names of the number alignments in vertical text by alignment (top, centre, bottom). */
    public static final String[] verticalAlignNames = {"\u9876\u7aef\u5bf9\u9f50", "\u5c45\u4e2d",
            "\u5e95\u7aef\u5bf9\u9f50"};

    /** What may follow a list number, by index: a tab, a space, nothing. */
    public static final String[] FOLLOW_NAMES = {"\u5236\u8868\u7b26", "\u7a7a\u683c",
            "\u4e0d\u7279\u522b\u6807\u6ce8"};

    /**
     * Spinner steps of the length units, by unit (DlgUtility.CM, MM, INCH, POINT, PIXEL, CHAR,
     * LINE).
     */
    public static final double[] unitSteps = {0.1, 1, 0.1, 1, 1, 1, 1};

    /** The font a level with a picture bullet is given. */
    public static final String PICTURE_FONT_NAME = "\u5b8b\u4f53";

    private JalsaLioDefaults() {
    }
}
