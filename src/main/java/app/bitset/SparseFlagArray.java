/*
 * Extends ChunkedSparseArray with searches up and down column 0 of its 64 rows for the nearest row
 * not counted as blank. A cell counts as blank when its value is a SheetNumber whose isBold() is
 * true, and an absent cell counts as blank only when skipBlanks is set. skipState caches whether
 * all 64 rows were found blank, so later searches on such an array return -1 at once;
 * onRangeChanged clears that cache.
 */
package app.bitset;

import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetNumber;

public class SparseFlagArray extends ChunkedSparseArray implements Cloneable {

    /**
     * -1 means unknown, 0 means a non-blank row was seen, and 1 means every row from 0 to 63 was
     * blank.
     */
    private short skipState;

    public SparseFlagArray() {
        super();
        skipState = -1;
    }
    
    @Override
    void onRangeChanged(int cVal, int a, int b) {
        // Only a change whose a is 0 drops the cached state.
        if (a == 0) {
            skipState = -1;
        }
    }

    int prevUnset(int row, boolean skipBlanks) {
        int i;
        
        if (skipState == -1) {
            for (i = row; i >= 0; i--) {
                if (!isBlankAt(i, skipBlanks)) {
                    skipState = 0;
                    return i;
                }
            }
            
            // Nothing was found at or below row, but a non-blank row above it still shows the
            // array is not all blank, even though the result stays -1.
            for (i = row + 1; i < 64; i++) {
                if (!isBlankAt(i, skipBlanks)) {
                    skipState = 0;
                    
                    return -1;
                }
            }
            
            skipState = 1;
            
            return -1;
        } else if (skipState == 1) {
            return -1;
        }
        
        // Rows past the stored chunks are absent, so with skipBlanks false the start row itself is
        // the answer.
        if (row >= chunks.length) {
            return skipBlanks ? -1 : row;
        }
        
        for (i = row; i >= 0; i--) {
            if (!isBlankAt(i, skipBlanks)) {
                return i;
            }
        }
        
        return -1;
    }

    int nextUnset(int row, boolean skipBlanks) {
        int i;
        
        if (skipState == -1) {
            for (i = row; i < 64; i++) {
                if (!isBlankAt(i, skipBlanks)) {
                    skipState = 0;
                    return i;
                }
            }
            
            for (i = 0; i < row; i++) {
                if (!isBlankAt(i, skipBlanks)) {
                    skipState = 0;
                    
                    return -1;
                }
            }
            
            skipState = 1;
            
            return -1;
        } else if (skipState == 1) {
            return -1;
        }
        
        int len = chunks.length;
        
        if (row >= len) {
            return skipBlanks ? -1 : row;
        }
        
        for (i = row; i < len; i++) {
            if (!isBlankAt(i, skipBlanks)) {
                return i;
            }
        }
        
        // No non-blank row was found below len: if fewer than 64 rows are stored, row len is
        // absent and is returned when skipBlanks is false; for example, len 10 gives 10.
        return len < 64 ? (skipBlanks ? -1 : len) : -1;
    }
    
    private boolean isBlankAt(int i, boolean skipBlanks){
        CellData cell = (CellData) get(i , 0);
        
        if (cell != null) {
            Object val = cell.getValue();
                    
            if (val instanceof SheetNumber && ((SheetNumber) val).isBold()) {
                return true;
            } else {
                return false;
            }
        } else {
            return skipBlanks;
        }
    }
    
    public Object clone(){
        SparseFlagArray clone = (SparseFlagArray) super.clone();
        // The chunks reference that super.clone() carried over is replaced with the result of
        // SheetUtils.deepCopy.
        clone.chunks = (Object[][]) SheetUtils.deepCopy(chunks);
        
        return clone;
    }
    
    public void clear() {
        SheetUtils.disposeAll(chunks);
        super.clear();
    }
    
}
