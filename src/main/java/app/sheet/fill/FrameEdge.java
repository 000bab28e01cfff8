/*
 * Undoes and redoes edits to a sheet's list of defined names by swapping a saved deep copy of the
 * list with the sheet's current list. On each undo or redo, syncItems compares the two lists to
 * find the single entry that was removed, changed or added, refreshes formulas that depend on it,
 * renames references when its text changed, and installs the saved list on the sheet. The list
 * that was current is then kept in items, so successive undo and redo calls alternate between the
 * same two lists.
 */
package app.sheet.fill;

import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SpreadsheetView;

import emo.spreadsheet.CellEditor2;

import sheet.edit.Command;
import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import app.names.DefinedName;

import java.util.Vector;

public class FrameEdge extends Command {
    private static final long serialVersionUID = 1L;
    private SpreadsheetView sheet;
    /**
     * Name list to install on the next undo or redo; after each sync it holds the list that was
     * replaced.
     */
    private Vector items;
    final PrintNames owner;

    public FrameEdge(PrintNames owner, SpreadsheetView sheet) {
        this(owner, sheet, PrintNames.namesOf(sheet));
    }

    public FrameEdge(PrintNames owner, SpreadsheetView sheet, Vector initial) {
        this.owner = owner;
        this.sheet = sheet;
        // Deep copy so later edits to the sheet's live list do not alter this snapshot.
        this.items = (Vector)SheetUtils.deepCopy(initial);
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        this.syncItems();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        this.syncItems();
        return true;
    }

    /**
     * Does nothing unless the base command's undo or redo succeeded first.
     */
    private void syncItems() {
        if (this.sheet == null) {
            return;
        }
        // 0: an entry was removed, 1: an entry was changed, 2: an entry was added
        int changeKind = -1;
        int changedIndex = -1;
        Vector current = PrintNames.namesOf(this.sheet);
        int currentSize = current == null ? 0 : current.size();
        int savedSize = this.items == null ? 0 : this.items.size();
        // Fewer current entries means removal: the first saved entry not found in the current list
        // by equals() is the removed one, e.g. saved [A,B,C] and current [A,C] gives index 1.
        if (currentSize < savedSize) {
            if (currentSize != 0) {
                for (int index = 0; index < savedSize; ++index) {
                    if (current.contains((SheetClipboard)this.items.get(index))) continue;
                    changedIndex = index;
                    changeKind = 0;
                    break;
                }
            } else if (savedSize == 1) {
                changedIndex = 0;
                changeKind = 0;
            }
        } else if (currentSize == savedSize) {
            // Equal sizes means an in-place change, detected as the first position whose ids
            // differ under ==.
            for (int index = 0; index < currentSize; ++index) {
                SheetClipboard saved = (SheetClipboard)this.items.get(index);
                SheetClipboard cur = (SheetClipboard)current.get(index);
                if (saved.getId() == cur.getId()) continue;
                changedIndex = index;
                changeKind = 1;
                break;
            }
        } else if (savedSize != 0) {
            for (int index = 0; index < currentSize; ++index) {
                SheetClipboard cur = (SheetClipboard)current.get(index);
                if (this.items.contains(cur)) continue;
                changedIndex = index;
                changeKind = 2;
                break;
            }
        } else if (currentSize == 1) {
            changedIndex = 0;
            changeKind = 2;
        }
        if (changeKind == 1 || changeKind == 2) {
            SheetClipboard changed = (SheetClipboard)current.get(changedIndex);
            if (changeKind == 1) {
                SheetClipboard other = (SheetClipboard)this.items.get(changedIndex);
                // Rename references only when the entry's text actually differs between the two
                // lists.
                if (!changed.getText().equals(other.getText())) {
                    ((CellEditor2)this.sheet).renameEntry(changed.getText(), other.getText());
                }
            }
            FormulaRecalc.applyFilter(this.sheet, changed, false, false);
            if (changeKind == 2) {
                // The list kept for the next swap gets a clone, while the live added entry is
                // rewritten to "=#NAME?" and refreshed.
                current.set(changedIndex, (SheetClipboard)((DefinedName)changed).clone());
                changed.setPasteText(this.sheet, "=#NAME?");
                FormulaRecalc.applyFilter(this.sheet, changed, true, false);
            }
        }
        // Installs the saved list as the sheet's names before the restored entry's formulas are
        // refreshed below.
        PrintNames.getOrCreate(this.sheet, true).setNames(this.items);
        if (changeKind == 0 || changeKind == 1) {
            FormulaRecalc.applyFilter(this.sheet, this.items.get(changedIndex), true, false);
        }
        // Recalculation is skipped only when both lists are empty.
        if (current != null && current.size() > 0 || this.items != null && this.items.size() > 0) {
            RecalcController.applyOpenNatural(this.sheet);
        }
        this.items = current;
        if (this.sheet.getActiveSheet() != null) {
            this.sheet.getActiveSheet().markDirty(1073741824L);
        }
    }
}
