/*
 * Undoable command for a picture cell that works in one of two ways, chosen by the isUndo flag.
 * When the flag is set, undo and redo both swap the target cell's column width and row height with
 * the saved pair, so each call toggles between the two sizes. When it is clear, undo calls
 * insertImage to replace the floating picture shape with a DISPIMG formula in the cell, and redo
 * reapplies the picture data's attributes to the shape. The saved sizes are read from the target
 * sheet when the command is built. Both undo and redo act only after the base class call succeeds.
 */
package app.shape.edit;

import app.doors.model.clip.ClipStateUtils;
import app.doors.model.ClipUtils;
import app.format2.PictureObject;
import app.macro.support.events.ImageEvents;
import app.chart.interaction.CommentShape;
import app.sheet.edit2.SheetEditHandler;
import app.sheet.format.PictureInserter;
import app.sheet.paste.ClipItemFactory;
import app.sheet.calc.RecalcController;
import sheet.formula.text.FormulaUtil;
import app.shape.sync.RangeHelper;
import app.sheet.view.SheetView;
import sheet.edit.Command;
import emo.doors.CellRange;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.util.Map;

public class ImageInsertCommand extends Command {
    private ISolidObject shape;
    private SpreadsheetView app;
    private SheetModel2 sourceSheet;
    private SheetModel2 targetSheet;
    private int row;
    private int col;
    /**
     * Fixed for the command's life: true picks the size toggle for both undo and redo, false picks
     * picture conversion on undo.
     */
    private boolean isUndo;
    /**
     * Starts as the size at construction; after each swapSizes call it holds the size that call
     * replaced.
     */
    private int savedColWidth;
    private int savedRowHeight;

    public ImageInsertCommand(SpreadsheetView app, SheetModel2 sourceSheet, SheetModel2 targetSheet, int row, int col, ISolidObject shape, boolean isUndo) {
        this.app = app;
        this.sourceSheet = sourceSheet;
        this.targetSheet = targetSheet;
        this.row = row;
        this.col = col;
        this.shape = shape;
        this.isUndo = isUndo;
        this.savedColWidth = targetSheet.getColumnWidthAt(col);
        this.savedRowHeight = targetSheet.getRowHeight(row);
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (this.isUndo) {
            this.swapSizes();
        } else {
            this.insertImage();
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (this.isUndo) {
            this.swapSizes();
        } else {
            PictureObject pic = (PictureObject)this.shape.getDataByPointer();
            pic.applyAttributesTo(this.shape);
        }
        return true;
    }

    /**
     * Applies the saved sizes and keeps the replaced ones, so two calls restore the start; e.g.
     * saved 80 and current 120 gives 80 with 120 kept, and the next call gives 120 again.
     */
    private void swapSizes() {
        int colWidth = this.targetSheet.getColumnWidthAt(this.col);
        int rowHeight = this.targetSheet.getRowHeight(this.row);
        // Current hidden flags are passed back unchanged, so only the sizes move.
        boolean rowHidden = this.targetSheet.isRowHidden(this.row);
        boolean colHidden = this.targetSheet.isColumnHidden(this.col);
        this.targetSheet.setColumnWidth(this.col, this.savedColWidth, colHidden, null);
        this.targetSheet.setRowHeight(this.row, this.savedRowHeight, rowHidden, null);
        this.savedColWidth = colWidth;
        this.savedRowHeight = rowHeight;
    }

    // Turns the floating picture back into a DISPIMG formula in the target cell
    public void insertImage() {
        if (this.app == null) {
            return ;
        }
        // Inside a merged range the work moves to the range's start row and column, and row and
        // col stay rewritten for later calls.
        CellRange merged = this.targetSheet.getRangeAt(this.row, this.col);
        if (merged != null) {
            this.row = merged.getRow();
            this.col = merged.getCol();
        }
        // A source sheet whose index is 100000 or more is handled only when it is also the target
        // sheet.
        if (sourceSheet.getIndex() >= 100000 && sourceSheet.getIndex() != targetSheet.getIndex()) {
            return ;
        }
        SheetView sheetView = (SheetView)this.app.getAppContext().getSheetUI().getView();
        if (sheetView == null) {
            return ;
        }
        CommentShape commentShape = sheetView.getSelectionMediator();
        // The busy flag is cleared during the work and restored in finally, including on the early
        // return below.
        boolean previousBusy = this.app.isBusy();
        this.app.setBusy(false);
        boolean imageInserted = false;
        try {
            RangeHelper.prepareShapes(targetSheet.copy(), this.sourceSheet.copy(), new ISolidObject[]{this.shape}, this.row, this.col);
            PictureObject pic;
            // Only object type 0 is converted; other shapes go straight to the view refresh after
            // this block.
            if (this.shape.getObjectType() == 0) {
                pic = (PictureObject)((PictureObject)this.shape.getDataByPointer()).clone(sourceSheet.copy(), -1, targetSheet.copy(), -1, 0);
                pic.copyAttributesFrom(this.shape);
                int hyperLinkPointer = this.shape.getHyperLinkPointer();
                // A hyperlink moves from the shape onto the cell property and is then removed from
                // the shape.
                if (DoorsUtil.isHyperLink(hyperLinkPointer)) {
                    this.targetSheet.setCellProperty(this.row, this.col, 32715, hyperLinkPointer);
                    this.shape.setHyperLinkByPointer(null);
                }
                // A non-null cell value query ends the method before the shape is deleted; finally
                // still restores the busy flag, and the active cell is left as it was.
                if (this.app.getCellValues(new SheetModel2[]{this.targetSheet}, new CellRange[]{new CellRange(this.row, this.col, this.row, this.col)}, 76) != null) {
                    return;
                }
                // The shape is selected and then deleted with clip mode on, and clip mode is
                // turned off afterwards.
                commentShape.select(this.shape, true);
                ClipUtils.setClipMode(true);
                commentShape.deleteSelectObjects();
                ClipUtils.setClipMode(false);
                int mode = sheetView.getAppContext().getOptions().getSheetPictureInsertMode();
                // Insert modes 1 and 2 pass true to resetImageFormat; any other mode passes false.
                PictureInserter.resetImageFormat(this.targetSheet, this.row, this.col, (mode == 1 || mode == 2));
                String linkTarget = pic.getLinkTarget(this.targetSheet.copy());
                // For a link target X the cell formula becomes =DISPIMG("X",1).
                String formula = "=DISPIMG(\"" + linkTarget + "\"" + "," + "1" + ")";
                Map attributes = sheetView.getAttributes();
                // The cloned picture is stored in the view's attribute map under the same link
                // target the formula names.
                if (attributes != null) {
                    attributes.put(linkTarget, pic);
                }
                SheetStorage storage = FormulaUtil.evaluateRange(formula, targetSheet, this.row, this.col);
                this.targetSheet.setCellWithUndo(this.row, this.col, storage, null);
                RangeHelper.repaintRange(this.row, this.col, 1, 1, this.targetSheet);
                // The handler is built only for its constructor's effect and is not kept.
                if (this.targetSheet.getCalcContext().getFormat(25) == null) {
                    new SheetEditHandler(this.targetSheet.getCalcContext());
                }
                RecalcController.scanRect(this.targetSheet.getCalcContext(), this.targetSheet, this.row, this.col, this.row, this.col);
                sheetView.focusCellIfIdle(this.targetSheet.getIndex());
                sheetView.addSelection(new CellRange(this.row, this.col, row, col));
                // Set only after the formula is written and recalculated, so finally moves the
                // active cell only on success.
                imageInserted = true;
                ImageEvents.notifyImageInserted(sheetView.getAppContext(), pic.resolveImagePath(), true);
            }
            // Runs for every object type, whether or not a conversion happened.
            ClipItemFactory.refreshViews(sheetView.getAppContext());
            ClipStateUtils.setClipMode(sheetView.getAppContext(), false);
            ClipStateUtils.setSelectionLocked(sheetView.getAppContext(), false);
            sheetView.clearEditors();
            this.app.getStatus().setStatusFlag(4194304L);
        }
        finally {
            this.app.setBusy(previousBusy);
            if (imageInserted) {
                sheetView.setActiveCell(sheetView.getGridIndex(), this.row, this.col);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        this.app = null;
        this.sourceSheet = null;
        this.targetSheet = null;
        this.shape = null;
    }
}
