package vba.excel;

/**
 * The value of one cell as Range.getValue2 hands it out, with its variant type (5 double,
 * 6 currency, 7 date, 8 string, 10 error, 11 boolean; 0 while empty).
 */
public class RangeValue {

    /** Rows and columns of the range last read. */
    public static int rows;
    public static int columns;

    /** The part of the last read range that lies in the used range, relative to its first cell (ends exclusive). */
    public static int usedStartRow;
    public static int usedEndRow;
    public static int usedStartColumn;
    public static int usedEndColumn;

    private Object value;

    private int type;

    public RangeValue(Object value, int type) {
        this.value = value;
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(int type) {
        this.type = type;
    }
}
