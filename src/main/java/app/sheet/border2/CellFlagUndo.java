/*
 * Undoes a change to one row or one column: either its hidden flag, or its size together with its
 * hidden flag. Undo and redo both call applyChange, which writes the saved values and keeps the
 * ones they replace, so repeated calls toggle between the two states. Document updates are
 * switched off during the change and set back to their previous state afterwards.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.shape.sync.RangeHelper;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;

public class CellFlagUndo extends Command {

    private SheetModel2 sheet;
    private boolean horizontal;
    private int index;
    private boolean savedHidden;
    private int savedSize;
    private boolean savedFlag;

    /**
     * The locked argument is stored as the saved hidden flag. The index follows the encoding in
     * applyChange: row 0 is passed as 1 and column 0 as -1.
     */
    public CellFlagUndo(SheetModel2 sheet, int index, boolean locked, 
    		int savedSize,  boolean savedHidden, boolean horizontal) {
        this.sheet = sheet;
        this.index = index;
        savedFlag = locked;
        this.savedSize = savedSize;
        this.savedHidden = savedHidden;
        this.horizontal = horizontal;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applyChange();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applyChange();
        return true;
    }

    private void applyChange() {
        SpreadsheetView view = sheet.getSheet();
        // The earlier update state is kept so that it is restored as it was, not forced on.
        boolean lastState = view.getDocument().isUpdatesEnabled();
        view.getDocument().setUpdatesEnabled(false);

        try {
            // a positive index is a 1-based row, otherwise a negated 1-based column
            if (index > 0) {
                int row = index - 1;
                // When horizontal is true only the hidden flag is swapped. Otherwise the height
                // and hidden state are swapped together.
                if (horizontal) {
                    boolean tmpLocked = sheet.isRowHidden(row);
                    sheet.setRowHidden(row, savedFlag, null);
                    savedFlag = tmpLocked;
                    ((SheetContent) sheet).rowScanState = (byte) (savedFlag ? 1 : 0);
                    ((SheetContent) sheet).cachedRowCount = 0;
                } else {
                    int tmpSize = sheet.getRowHeight(row);
                    boolean tmpHidden = sheet.isRowHidden(row);
                    sheet.setRowHeight(row, savedSize, savedHidden, null);
                    savedSize = tmpSize;
                    savedHidden = tmpHidden;
                }
                // Only the row branch refreshes the affected range, here just the single row.
                RangeHelper.refreshRows(row, row, sheet);
            } else {
                // For example, an index of -3 gives column 2.
                int col = -index - 1;
                if (horizontal) {
                    boolean tmpLocked = sheet.isColumnHidden(col);
                    sheet.setColumnHidden(col, savedFlag, null);
                    savedFlag = tmpLocked;
                    ((SheetContent) sheet).colScanState = (byte) (savedFlag ? 1 : 0);
                    ((SheetContent) sheet).cachedColCount = 0;
                } else{
                    // The current width is read before setColumnWidth overwrites it, so redo can
                    // return to it.
                    int tmpSize = sheet.getColumnWidthAt(col, true);
                    boolean tmpHidden = sheet.isColumnHidden(col);
                    sheet.setColumnWidth(col, savedSize, savedHidden, null);
                    savedSize = tmpSize;
                    savedHidden = tmpHidden;
                }
            }

        } finally {
            // Runs even when a setter throws, so updates are never left switched off.
            view.getDocument().setUpdatesEnabled(lastState);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
    }
}
