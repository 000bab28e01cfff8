package app.qrcode;

/**
 * The module ranges of a QR finder pattern, counted from the pattern's outer corner:
 * POINT_BORDER is the whole 7 x 7 pattern (the dark ring with its light ring inside),
 * POINT the 3 x 3 dark centre. Each range is half open: start is the first module, end
 * the module just past the last. QrCodeRenderer turns them into pixel zones so it can
 * paint the finder ring and its centre in their own colours.
 */
public enum Big5FontNameComparator {

    /** 定位符：整个 7 x 7 定位图形 */
    POINT_BORDER(0, 7),

    /** 定位点：定位图形中心的 3 x 3 深色块 */
    POINT(2, 5);

    private final int start;
    private final int end;

    Big5FontNameComparator(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** First module of the range. */
    public int getStart() {
        return start;
    }

    /** Module just past the last one of the range. */
    public int getEnd() {
        return end;
    }
}
