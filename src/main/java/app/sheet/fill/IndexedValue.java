/*
 * Holds an index, a value and flag bits, of which only the low 16 are kept.
 */
package app.sheet.fill;

public class IndexedValue {
    int index;
    short flags;
    Object value;

    public IndexedValue(int index, int flagBits, Object value) {
        this.index = index;
        this.flags = (short)flagBits;
        this.value = value;
    }
}
