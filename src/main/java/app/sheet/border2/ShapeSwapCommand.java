/*
 * Takes a deep copy of a spreadsheet's names when built and, on each undo or redo that the base
 * Command allows, exchanges that copy with the sheet's current names. The swap pairs entries of
 * equal scope whose values differ, passes the current side to FormulaRecalc.applyFilter with false
 * flags, installs the saved list through PrintNames, then passes the saved side with true flags.
 * The pre-swap names become the new saved list, so the next swap reverses this one.
 */
package app.sheet.border2;

import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import sheet.edit.Command;
import app.sheet.fill.PrintNames;
import app.names.DefinedName;
import app.sheet.calc.FormulaRecalc;
import app.value.CellValue;

import java.util.Vector;

/**
 * Swaps the saved names of a workbook with its current ones on undo and redo.
 */
public class ShapeSwapCommand extends Command {
    private int sheetIndex;
    private Vector savedShapes;
    private AppContext2 sheetModel;

    public ShapeSwapCommand(SpreadsheetView sheet) {
        // Only the book index is kept; the view is looked up again from the app context on every
        // swap.
        this.sheetIndex = sheet.getBookIndex();
        this.sheetModel = sheet.getDocument().getApp();
        // A deep copy keeps later edits to the sheet's names from changing this snapshot.
        this.savedShapes =
                (Vector) SheetUtils.deepCopy(sheet.getNames());
    }

    @Override
    public boolean undo() {
        // The swap runs only when the base command accepts the undo; otherwise nothing changes and
        // false is returned.
        if (!super.undo()) {
            return false;
        }
        this.swapShapes();

        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        this.swapShapes();

        return true;
    }

    /**
     * Collects the pairs that have the same scope and name but a different value.
     * @param shapeListX  the current names
     * @param shapeListS  the names to compare with
     * @param xs  output of the matching entries of shapeListX
     * @param ss  output of the matching entries of shapeListS
     */
    private void collectMismatches(Vector shapeListX, Vector shapeListS, Vector xs, Vector ss) {
        int sizeX = shapeListX.size();
        int sizeS = shapeListS.size();

        for (int i = 0; i < sizeX; i++) {
            SheetClipboard s = (DefinedName) shapeListX.get(i);

            for (int j = 0; j < sizeS; j++) {
                SheetClipboard shapeS = (DefinedName) shapeListS.get(j);

                // The inner loop breaks only on a differing value, so each current entry gives at
                // most one pair. If its first match has an equal value, the scan goes on and can
                // pair it with a later match.
                if ((s.getScope() == shapeS.getScope())
                        && s.isFormatSupported(shapeS.getText())) {
                    CellValue cv = (CellValue) s.getValue();
                    CellValue cv2 = (CellValue) shapeS.getValue();

                    if (!cv.equals(cv2)) {
                        xs.add(s);
                        ss.add(shapeS);
                        break;
                    }
                }
            }
        }
    }

    private void swapShapes() {
        SpreadsheetView ss = this.sheetModel.getWorkbooks().getAt(sheetIndex).getSpreadsheet();
        Vector savedShapes = this.savedShapes;
        // This copy is taken before setNames, so it holds the state that the next swap restores.
        Vector curShapes = (Vector) SheetUtils.deepCopy(ss.getNames());
        Vector xs = new Vector();
        Vector ss2 = new Vector();
        this.collectMismatches(curShapes, savedShapes, xs, ss2);

        // Both lists grow together, so n sizes both arrays.
        int n = xs.size();

        if (n > 0) {
            SheetClipboard[] nv = (SheetClipboard[]) xs.toArray(new SheetClipboard[n]);
            FormulaRecalc.applyFilter(ss, nv, false, false);
        }

        // Old entries are filtered before the switch and their counterparts after it, each with
        // its own flags.
        PrintNames.getOrCreate(ss, true).setNames(savedShapes);   //switch back

        if (n > 0) {
            SheetClipboard[] in = (SheetClipboard[]) ss2.toArray(new SheetClipboard[n]);
            FormulaRecalc.applyFilter(ss, in, true, true);
        }

        this.savedShapes = curShapes;  //save

        if (this.sheetModel.eventListener != null) {
            this.sheetModel.eventListener.fireEvent(2);
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        // The null check lets dispose run after the snapshot has already been released.
        if (this.savedShapes != null) {
            this.savedShapes.removeAllElements();
            this.savedShapes = null;
        }

        this.sheetModel = null;
    }
}
