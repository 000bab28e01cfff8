/*
 * Declares the contract for an object that holds an index, a scale, a label, a cell range, a value
 * and an enabled flag, and that can take a two-dimensional grid of objects of its own type.
 */
package emo.interfaces.spreadsheet;

import emo.doors.CellRange;

public interface SheetAttributes {
    
    /**
     * UNSET is -1, below every other constant here, so it cannot be mistaken for any of ZERO
     * through SIX.
     */
    public static final int UNSET = -1;
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
    public static final int SIX = 6;
    
    void setIndex(int index);
    
    int getIndex();
    
    void setScale(double scale);
    
    double getScale();

    void setLabel(String label);

    String getLabel();

    void setRangeAddress(CellRange address);

    void setValue(Object value);

    void setCells(SheetAttributes[][] cells);

    CellRange getRangeAddress();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    Object getValue();
}
