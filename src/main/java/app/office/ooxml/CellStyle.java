package app.office.ooxml;

/**
 * Character tables used when cell styles are written to an OOXML package.
 */
public class CellStyle {

    /** The hexadecimal digits by value, upper case as the package's colour values are written. */
    public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
            'D', 'E', 'F' };
}
