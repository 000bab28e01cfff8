package emo.doors;

/**
 * What a table (BaseSheet) does with its storage as a whole: growing the row table and the row
 * arrays, letting go of the stored values, and moving them to another binder.
 */
public final class Dispatch {

    private Dispatch() {
    }

    /** The table with room for at least size rows: the same table when it has them, else a larger copy. */
    public static Object[][] resizeTable(Object[][] cells, int size) {
        if (cells == null) {
            return new Object[size][];
        }
        if (cells.length >= size) {
            return cells;
        }
        Object[][] out = new Object[size][];
        System.arraycopy(cells, 0, out, 0, cells.length);
        return out;
    }

    /** The lengths with room for at least size rows: the same array when it has them, else a larger copy. */
    public static int[] resizeInts(int[] values, int size) {
        if (values == null) {
            return new int[size];
        }
        if (values.length >= size) {
            return values;
        }
        int[] out = new int[size];
        System.arraycopy(values, 0, out, 0, values.length);
        return out;
    }

    /** The row with room for at least size slots: the same row when it has them, else a larger copy. */
    public static Object[] resizeArray(Object[] row, int size) {
        if (row == null) {
            return new Object[size];
        }
        if (row.length >= size) {
            return row;
        }
        Object[] out = new Object[size];
        System.arraycopy(row, 0, out, 0, row.length);
        return out;
    }

    /** Disposes every stored value that can be disposed, rows within the table included. */
    public static void disposeAll(Object[] values) {
        if (values == null) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value instanceof Object[]) {
                disposeAll((Object[]) value);
            } else if (value instanceof Disposable) {
                ((Disposable) value).dispose();
            }
        }
    }

    /**
     * Moves a stored value from binder from to binder to: a table goes with it, and the
     * attribute references of an attribute array are numbered anew in the attribute table of
     * to.
     */
    public static void moveToBinder(Object value, Binder from, Binder to, int asIndex, int lastIndex) {
        if (value instanceof DoorData) {
            ((DoorData) value).attachTo(to, asIndex, lastIndex);
        } else if (value instanceof short[] && from != null && to != null && from != to) {
            AttrTable src = from.getAttrTable();
            AttrTable dst = to.getAttrTable();
            if (src != null && dst != null && src != dst) {
                short[] attrs = (short[]) value;
                short[] moved = DoorsUtil.copyRefs(attrs, src, dst);
                System.arraycopy(moved, 0, attrs, 0, attrs.length);
            }
        }
    }
}
