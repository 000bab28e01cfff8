/*
 * Orders CellRange objects for sorting, by rows or by columns as chosen once in the constructor.
 * In either mode, larger start values come first.
 */
package app.layout;

import emo.doors.CellRange;

import java.util.Comparator;

public class CellRangeComparator implements Comparator {
    boolean rowMajor;

    public CellRangeComparator(boolean rowMajor) {
        this.rowMajor = rowMajor;
    }

    @Override
    public int compare(Object first, Object second) {
        // In row mode, a lower start row returns 1, so that range sorts after the other. On equal
        // starts, a smaller end row also returns 1; otherwise the result is 0.
        if (this.rowMajor) {
            int diff = ((CellRange)first).getStartRow() - ((CellRange)second).getStartRow();
            if (diff < 0) {
                return 1;
            }
            if (diff > 0) {
                return -1;
            }
            if (((CellRange)first).getEndRow() - ((CellRange)second).getEndRow() < 0) {
                return 1;
            }
            return 0;
        }
        int diff = ((CellRange)first).getStartColumn() - ((CellRange)second).getStartColumn();
        if (diff < 0) {
            return 1;
        }
        if (diff > 0) {
            return -1;
        }
        if (((CellRange)first).getEndColumn() - ((CellRange)second).getEndColumn() < 0) {
            return 1;
        }
        return 0;
    }
}
