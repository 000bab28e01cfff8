package app.office.ooxml;

/**
 * Character tables used when cell styles are written to an OOXML package.
 */
public class CellStyle {

    /** The hexadecimal digits by value, upper case as the package's colour values are written. */
    public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
            'D', 'E', 'F' };

    /**
     * The w:shd val names of the shading patterns 0..24: clear, solid, then the percentages in
     * the order the reader numbers them ((n + 4) / 5 + (n + 35) / 25 for pctn).
     */
    public static final String[] PATTERN_NAMES = { "clear", "solid", "pct5", "pct10", "pct12", "pct15", "pct20",
            "pct25", "pct30", "pct35", "pct37", "pct40", "pct45", "pct50", "pct55", "pct60", "pct62", "pct65",
            "pct70", "pct75", "pct80", "pct85", "pct87", "pct90", "pct95" };
}
