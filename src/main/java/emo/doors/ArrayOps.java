package emo.doors;

/**
 * Block moves on the row arrays of a table (BaseSheet): slots opened and removed inside a row,
 * rows opened and removed inside the table, and runs of slots copied out of and into a row.
 * Slots that no row holds read as null.
 */
public final class ArrayOps {

    private ArrayOps() {
    }

    /**
     * Opens count empty slots at column (the slots from column on move right) and returns the
     * row, a new array; a missing row gives a row of column + count empty slots.
     */
    public static Object[] insertSlots(Object[] row, int column, int count) {
        if (row == null) {
            return new Object[column + count];
        }
        Object[] out = new Object[Math.max(row.length, column) + count];
        System.arraycopy(row, 0, out, 0, Math.min(row.length, column));
        if (column < row.length) {
            System.arraycopy(row, column, out, column + count, row.length - column);
        }
        return out;
    }

    /**
     * Removes count slots at column in place: the slots after them move left and the freed tail
     * is emptied. Returns the row.
     */
    public static Object[] removeSlots(Object[] row, int column, int count) {
        if (row == null || column >= row.length || count <= 0) {
            return row;
        }
        int moved = Math.max(0, row.length - column - count);
        System.arraycopy(row, column + count, row, column, moved);
        for (int i = column + moved; i < row.length; i++) {
            row[i] = null;
        }
        return row;
    }

    /**
     * Removes count rows at row in place: the rows after them move up and the freed rows at the
     * end are emptied.
     */
    public static void removeRows(Object[][] cells, int row, int count) {
        if (cells == null || row >= cells.length || count <= 0) {
            return;
        }
        int moved = Math.max(0, cells.length - row - count);
        System.arraycopy(cells, row + count, cells, row, moved);
        for (int i = row + moved; i < cells.length; i++) {
            cells[i] = null;
        }
    }

    /**
     * Opens count empty rows at row (the rows from row on move down) and returns the table. When
     * the used rows no longer fit, a new table is made with growStep spare rows.
     */
    public static Object[][] insertRows(Object[][] cells, int row, int count, int growStep) {
        int used = usedLength(cells);
        int length = cells == null ? 0 : cells.length;
        int needed = Math.max(used, row) + count;
        Object[][] out = cells;
        if (needed > length) {
            out = new Object[needed + growStep][];
            if (cells != null) {
                System.arraycopy(cells, 0, out, 0, Math.min(row, length));
            }
        }
        if (row < used) {
            System.arraycopy(cells, row, out, row + count, used - row);
        }
        for (int i = row; i < row + count && i < out.length; i++) {
            out[i] = null;
        }
        return out;
    }

    /** A copy of the len slots of row from column on, or null without a row. */
    public static Object[] extract(Object[] row, int column, int len) {
        if (row == null) {
            return null;
        }
        Object[] out = new Object[len];
        if (column < row.length) {
            System.arraycopy(row, column, out, 0, Math.min(len, row.length - column));
        }
        return out;
    }

    /**
     * Writes values into row from column on and returns the row; a row too short for them, or a
     * missing one, is replaced by a longer array.
     */
    public static Object[] overwrite(Object[] row, int column, Object[] values) {
        int end = column + values.length;
        if (row == null) {
            row = new Object[end];
        } else if (row.length < end) {
            Object[] grown = new Object[end];
            System.arraycopy(row, 0, grown, 0, row.length);
            row = grown;
        }
        System.arraycopy(values, 0, row, column, values.length);
        return row;
    }

    /** One past the last row of the table that is there (0 for an empty table). */
    public static int usedLength(Object[][] cells) {
        if (cells == null) {
            return 0;
        }
        int i = cells.length;
        while (i > 0 && cells[i - 1] == null) {
            i--;
        }
        return i;
    }
}
