/*
 * Shifts the stored references of one sheet when a block of cells moves, and keeps the maps from
 * before and after the move so undo and redo can push either one back. The constructor does the
 * move at once through shiftRange, which loads the sheet's map from RefCache, edits its entries,
 * takes snapshots and applies the result. Redo and undo call the superclass first, then hand a
 * snapshot to applyMap. The changed flag gates every reapply, and in RefCache compatibility mode
 * each affected formula cell is also marked through markCellChanged.
 */
package app.sheet.edit2;

import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import sheet.edit.Command;
import sheet.formula.text.DependentEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Undoable edit that shifts the stored references of a sheet when a block of
 * cells is moved.
 */
class RangeMoveAction extends Command {

    private static final long serialVersionUID = 1;

    private AppContext2 context;
    private String sheetName;
    private int sheetIndex;
    /**
     * Snapshot taken before any entry is shifted; it is set only when the sheet has at least one
     * reference.
     */
    private HashMap originalValues;
    private HashMap changedValues;
    /**
     * Set once any entry moved or was cleared; whenever it is true both snapshots are set, so
     * applyMap never reads a null map.
     */
    private boolean changed;

    /**
     * The arguments reach shiftRange as source start (fsr, fsc), destination start (fer, fec) and
     * block size (w rows, h columns).
     */
    RangeMoveAction(AppContext2 context, String name, int sheetIndex, int fsr, int fsc, int fer, int fec, int w, int h) {
        this.context = context;
        this.sheetName = name;
        this.sheetIndex = sheetIndex;
        // Do the change.
        shiftRange(fsr, fsc, fer, fec, w, h);
    }

    @Override
    public boolean redo() {
        boolean r = super.redo();
        applyMap(true);
        return r;
    }

    @Override
    public boolean undo() {
        boolean r = super.undo();
        applyMap(false);
        return r;
    }

    private void applyMap(boolean advanced) {
        HashMap map;
        if (advanced) {
            map = originalValues;
        }
        else {
            map = changedValues;
        }
        // Nothing is reapplied when the move touched no reference, which also covers a sheet whose
        // map was empty.
        if (changed) {
            if (RefCache.compatMode) {
                for (Iterator values = map.entrySet().iterator(); values.hasNext();) {
                    Map.Entry entry = (Map.Entry) values.next();
                    markCellChanged((DependentEntry) entry.getValue());
                }
            }
            RefCache.applyRefs(context, sheetName, sheetIndex, map);
            RefCache.redrawRefs(context, map);
        }
    }

    /**
     * The cell that owns the reference must hold a SheetStorage, or the cast below fails.
     */
    private void markCellChanged(DependentEntry ref) {
        SpreadsheetView view = RefCache.getSheet(context, sheetName);
        ((SheetStorage) view.getSheetByIndex(sheetIndex).getCellObject(ref.getCellRow(), ref.getCellColumn())).setValid(true, 8192);
    }

    // Moves the references lying in the source block starting at (fsr, fsc)
    // by the offset to the destination block starting at (fdr, fdc), and
    // clears the references which lay in the destination block.
    // rs and cs are the row and column counts of the block.
    private void shiftRange(int fsr, int fsc, int fdr, int fdc, int rs, int cs) {
        HashMap refs = RefCache.loadRefMap(context, sheetName, sheetIndex);
        if (refs.isEmpty()) {
            // Nothing to be done on this table.
            return;
        }
        // Offset from source to destination; with fsr 2 and fdr 5 a start row of 3 in the source
        // block becomes 6.
        int irs = fdr - fsr;
        int ics = fdc - fsc;
        // Keep a copy of the references before the change.
        originalValues = RefCache.cloneRefMap(refs);
        for (Iterator values = refs.entrySet().iterator(); values.hasNext();) {
            Map.Entry entry = (Map.Entry) values.next();
            DependentEntry ref = (DependentEntry) entry.getValue();
            int type = ref.getType();
            int fsr2 = ref.getStartRow();
            int fsc2 = ref.getStartColumn();
            int fer2 = ref.getEndRow();
            int fec2 = ref.getEndColumn();
            boolean ichanged = false;
            // Both block tests use the corners read before any change, so with overlapping blocks
            // (fsr 2, fdr 3, rs 3) a start row of 4 is first moved to 5 and then cleared by the
            // destination test.
            if (fsr2 >= fsr && fsr2 < (fsr + rs) && fsc2 >= fsc && fsc2 < (fsc + cs)) {
                ref.setStartRow(fsr2 + irs);
                ref.setStartColumn(fsc2 + ics);
                ichanged = true;
            }
            // Only type 2 entries have their end corner tested; other types are moved or cleared
            // by their start corner alone.
            if (type == 2) {
                if (fer2 >= fsr && fer2 < (fsr + rs) && fec2 >= fsc && fec2 < (fsc + cs)) {
                    ref.setEndRow(fer2 + irs);
                    ref.setEndColumn(fec2 + ics);
                    ichanged = true;
                }
            }
            // A start corner that already lay in the destination block is overwritten by the move,
            // so it is set to -1.
            if (fsr2 >= fdr && fsr2 < (fdr + rs) && fsc2 >= fdc && fsc2 < (fdc + cs)) {
                ref.setStartRow(-1);
                ref.setStartColumn(-1);
                ichanged = true;
            }
            if (type == 2) {
                if (fer2 >= fdr && fer2 < (fdr + rs) && fec2 >= fdc && fec2 < (fdc + cs)) {
                    ref.setEndRow(-1);
                    ref.setEndColumn(-1);
                    ichanged = true;
                }
            }
            if (ichanged) {
                changed = true;
                if (RefCache.compatMode) {
                    markCellChanged(ref);
                }
            }
        }
        // Snapshot of the shifted state, then applied and redrawn so the move shows at once.
        if (changed) {
            changedValues = RefCache.cloneRefMap(refs);
            RefCache.applyRefs(context, sheetName, sheetIndex, changedValues);
            RefCache.redrawRefs(context, changedValues);
        }
    }

    @Override
    public void dispose() {
        // Release resources.
        context = null;
    }

}
