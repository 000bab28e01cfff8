/*
 * Undoes a change to the name list PrintNames.namesOf returns for a view. It keeps a copy of a
 * list and, on each undo or redo, finds at most one item where that list and the current one
 * differ. It then updates filters for that item and installs the kept list. The replaced list is
 * kept for the next call, so undo and redo alternate between the two lists.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.sheet.calc.FormulaRecalc;
import app.sheet.fill.PrintNames;
import app.names.DefinedName;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.util.Vector;

public class ListChangeUndo extends Command {

    private SpreadsheetView context;
    private Vector savedItems;
    private static final long serialVersionUID = 0x1L;

    public ListChangeUndo(SpreadsheetView view) {
        // Captures the view's current names.
        this(view, PrintNames.namesOf(view));
    }

    public ListChangeUndo(SpreadsheetView view, Vector list) {
        context = view;
        savedItems = (Vector) SheetUtils.deepCopy(list);
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applyListChange();

        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applyListChange();

        return true;
    }

    private void applyListChange() {
        // Without a view nothing is changed.
        if (context == null) {
            return;
        }
        // 0: the saved list has an extra item, 1: an item differs, 2: the current list has an extra item
        int operate = -1;
        int index = -1;

        Vector curItems = PrintNames.namesOf(context);
        int curSize = curItems == null ? 0 : curItems.size();
        int targetSize = savedItems == null ? 0 : savedItems.size();
        if (curSize < targetSize) {
            // For example, with 2 current and 3 saved items, the first saved item missing from the
            // current list is the one to add. With no current items only a single saved item is
            // handled, otherwise operate stays -1.
            if (curSize != 0) {
                for (int i = 0; i < targetSize; i++) {
                    if (!curItems.contains((SheetClipboard) savedItems.get(i))) {
                        index = i;
                        operate = 0;
                        break;
                    }
                }
            } else {
                if (targetSize == 1) {
                    index = 0;
                    operate = 0;
                }
            }
        } else if (curSize == targetSize) { 
            // With equal sizes, the first position where getIndex differs is the changed item.
            for (int i = 0; i < curSize; i++) {
                SheetClipboard s1 = (SheetClipboard) savedItems.get(i);
                SheetClipboard s2 = (SheetClipboard) curItems.get(i);
                if (s1.getIndex() != s2.getIndex()) {
                    index = i;
                    operate = 1;
                    break;
                }
            }
        } else {
            // Mirror of the case above: the first current item missing from the saved list is the
            // one being dropped.
            if (targetSize != 0) {
                for (int i = 0; i < curSize; i++) {
                    SheetClipboard item = (SheetClipboard) curItems.get(i);
                    if (!savedItems.contains(item)) {
                        index = i;
                        operate = 2;
                        break;
                    }
                }
            } else {
                if (curSize == 1) {
                    index = 0;
                    operate = 2;
                }
            }
        }

        if (operate == 1 || operate == 2) {
            SheetClipboard old = (SheetClipboard) curItems.get(index);
            // Detaches the filter of the current item that is being replaced or dropped.
            FormulaRecalc.applyFilter(context, old, false, false);
            if (operate == 2) {
                // A clone takes the dropped item's place in the list kept for the next call, so
                // the formula change below does not alter it.
                curItems.set(index, (SheetClipboard) ((DefinedName) old).clone());
                old.setFormula(context, "=#NAME?");
                FormulaRecalc.applyFilter(context, old, true, false);
            }
        }
        // Creates the names container if the view has none, before the saved list is installed.
        PrintNames names = PrintNames.getOrCreate(context, true);
        names.setNames(savedItems);
        if (operate == 0 || operate == 1) {
            // The item at this index in the newly installed list gets its filter attached.
            Object added = savedItems.get(index);
            FormulaRecalc.applyFilter(context, added, true, false);
        }

        // The list just replaced is kept, so the next call restores it.
        savedItems = curItems;
        if (context.getActiveSheet() != null) {
            context.getActiveSheet().markDirty(0x40000000L);
        }
    }
}
