/*
 * Formats whatever object sits in the active cell of the active sheet through a format dialog, as
 * one undoable edit. The constructor reads the active cell's value and passes it to applyFormat as
 * both the original and the target. applyFormat unwraps the target through WrappedObject and
 * SheetStorage until it reaches a property set, keeping the outer original untouched. It stores
 * that set in sourceFormat and shows it in the dialog. On confirmation, commitFormat copies the
 * edited attributes back into the original container and stores it in the cell. Pictures other
 * than media objects are formatted through their cell object and are not written back.
 */
package app.sheet.fill;

import java.awt.Frame;

import app.task.CellRangeUndo;
import sheet.edit.CompoundEdit;
import app.format2.PictureObject;
import app.media.MediaObject;
import app.hyperlink.dialog.WrappedObject;
import app.sheet.core.calc.LineChain;
import app.search.CellFormatDialog;
import app.sheet.border2.ShapeAttributeUndo;
import app.shape.sync.RangeHelper;

import game.commonkit.SheetFormulaUtil;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetPropertySet;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

public class ObjectFormatter {
    private Frame parentFrame;
    private SheetPropertySet sourceFormat;

    public ObjectFormatter(Frame parentFrame, SpreadsheetView view) {
        this.parentFrame = parentFrame;
        // With no view, only the parent frame is kept and no dialog is shown.
        if (view == null) {
            return;
        }
        SheetModel2 model = view.getActiveSheet();
        int row = model.getActiveRow();
        int col = model.getActiveColumn();
        Object value = model.getValue(row, col);
        this.applyFormat(view, model, row, col, value, value);
    }

    /**
     * original stays the outermost cell value through the recursion, so commitFormat can write
     * back into the container rather than the unwrapped properties.
     */
    private void applyFormat(SpreadsheetView view, SheetModel2 model, int row, int col, Object original, Object target) {
        if (target instanceof WrappedObject) {
            this.applyFormat(view, model, row, col, original, ((WrappedObject)target).getValue());
        }
        if (target instanceof SheetStorage) {
            this.applyFormat(view, model, row, col, original, ((SheetStorage)target).getProperties());
        }
        if (target == null) {
            return;
        }
        // pictures are formatted through their cell object and not written back
        int pictureFlag = 0;
        if (target instanceof PictureObject && !(target instanceof MediaObject)) {
            pictureFlag = 1;
            target = model.getCellObject(row, col);
        }
        if (target instanceof SheetPropertySet) {
            // Both undo entries are built before the dialog is shown, and the compound edit is
            // closed with end() only after every change below.
            CompoundEdit edit = new CompoundEdit();
            edit.addEdit(new ShapeAttributeUndo(view.getDocument().getDocument(), view.getDocument().getTitle(), model.getIndex(), row, col, (SheetPropertySet)target));
            edit.addEdit(new CellRangeUndo(model, row, col, row, col));
            this.sourceFormat = (SheetPropertySet)target;
            CellFormatDialog dialog = new CellFormatDialog(this.parentFrame, this.sourceFormat);
            dialog.show();
            boolean confirmed = dialog.isConfirmed();
            if (confirmed) {
                if (target instanceof CellData) {
                    model.setCellData(row, col, (CellData)target);
                    // Column comes first in this call, unlike the row-first order used elsewhere
                    // in this method.
                    model.addRangeEdit(col, row, col, row, edit);
                }
                if (pictureFlag == 0) {
                    this.commitFormat(target, original, model, row, col);
                    LineChain.refreshRange(view, model, row, col, row, col);
                }
                edit.end();
                if (confirmed) {
                    // Registers the finished compound edit with the sheet under a fixed label.
                    SheetFormulaUtil.applyToSheet(edit, view, "\u5bf9\u8c61\u683c\u5f0f\u5316");
                    model.markDirty(0x2000000L);
                    view.refreshAll();
                }
            }
        }
    }

    /**
     * Copies eleven fill, line, shadow, rotation, text and protection attributes from source to
     * target.
     */
    private void copyFormat(SheetPropertySet source, SheetPropertySet target) {
        target.setFillColor(source.getFillColor());
        target.setFillPattern(source.getFillPattern());
        target.setLineColor(source.getLineColor());
        target.setLineWidth(source.getLineWidth());
        target.setLineStyle(source.getLineStyle());
        target.setTransparency(source.getTransparency());
        target.setShadowType(source.getShadowType());
        target.setRotation(source.getRotation());
        target.setTextColor(source.getTextColor());
        target.setAlignment(source.getAlignment());
        target.setProtection(source.getProtection());
    }

    /**
     * When called from applyFormat, current is always sourceFormat itself, so the first branch
     * runs and the original container receives the changes.
     */
    private void commitFormat(Object current, Object original, SheetModel2 model, int row, int col) {
        if (current == this.sourceFormat || !(current instanceof SheetPropertySet)) {
            // SheetStorage originals get the edited attributes copied into their own properties
            // and are stored whole.
            if (original instanceof SheetStorage) {
                this.copyFormat(this.sourceFormat, (SheetPropertySet)((SheetStorage)original).getProperties());
                current = original;
            }
            // Wrapped originals take the current value and are stored whole; a bare property set
            // is stored as it is.
            if (original instanceof WrappedObject) {
                ((WrappedObject)original).setValue(current);
                current = original;
            }
        } else {
            this.copyFormat(this.sourceFormat, (SheetPropertySet)current);
        }
        model.setObjectAt(row, col, current);
        // Repaints only the single cell, a 1 by 1 range at row and col.
        RangeHelper.repaintRange(row, col, 1, 1, model);
    }
}
