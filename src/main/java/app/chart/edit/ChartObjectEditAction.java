/*
 * Takes a chart object out of its storage slot on undo and puts it back on redo. Mode 1 keeps the
 * object in the sheet by sheet id and data pointer; mode 0 keeps it in door data under sheet id
 * 48, reached through a shape. Redo also restores the object's pointer and registers or saves it,
 * while undo records that pointer and releases chart wizard resources. Both directions then swap a
 * chart mode index, may reselect the shape, and repaint.
 */
package app.chart.edit;

import app.chart.data.ChartObject;
import app.attr.FlagsAttr;
import app.clipboard.ShapeEditView;
import app.shape.edit.ShapeController;
import sheet.edit.Command;
import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartWizardHelper;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel;

/**
 * Undo action for adding/removing chart objects in the sheet.
 */
public class ChartObjectEditAction extends Command {
    private SheetModel sheet;
    private ChartObject chartObject;
    /**
     * Pointer saved when the object is taken out and written back on redo, so the restored chart
     * keeps the same pointer.
     */
    private int objectId;
    private ISolidObject shape;
    /**
     * 0 for shape-held charts in door data, 1 for objects held by the sheet; any other value
     * leaves chartObject null and the constructor fails at getObjectPointer.
     */
    private int editMode;
    private int sheetId;
    private int dataPointer;
    private ShapeController editContext;
    /**
     * Mode index applied to the chart on redo; -1 unless passed in.
     */
    private int previousIndex = -1;
    /**
     * Chart mode index read on redo just before previousIndex replaces it, then written back on
     * undo; it stays -1 until the first redo, and only a non-negative value triggers the wizard
     * reset.
     */
    private int currentIndex = -1;

    /**
     * Mode 1 form for a known sheet id and data pointer; the object found there must be a
     * ChartObject.
     */
    public ChartObjectEditAction(SheetModel sheet, int sheetId, int dataPointer) {
        this.sheet = sheet;
        this.editMode = 1;
        this.sheetId = sheetId;
        this.dataPointer = dataPointer;
        this.chartObject = (ChartObject) sheet.getObject(sheetId, dataPointer);
        this.objectId = this.chartObject.getObjectPointer();
        ChartWizardHelper.releaseResources(sheet.getBook().getChartContext());
    }

    public ChartObjectEditAction(SheetModel sheet, ISolidObject shape, int editMode, ShapeController editContext) {
        this(sheet, shape, editMode, editContext, -1);
    }

    public ChartObjectEditAction(SheetModel sheet, ISolidObject shape, int editMode, ShapeController editContext, int previousIndex) {
        this.previousIndex = -1;
        this.currentIndex = -1;
        this.editMode = editMode;
        this.editContext = editContext;
        this.sheet = sheet;
        this.previousIndex = previousIndex;
        // Mode 1 uses the sheet's current sheet id and data pointer.
        if (editMode == 1) {
            this.sheetId = sheet.getCurrentSheetId();
            this.dataPointer = sheet.getCurrentDataPointer();
            this.chartObject = (ChartObject) sheet.getObject(this.sheetId, this.dataPointer);
        } else if (editMode == 0) {
            this.sheetId = 48;
            this.dataPointer = shape.getDataPointer();
            this.shape = shape;
            this.chartObject = (ChartObject) shape.getDataByPointer();
            // Stops editing in the view, disposes the chart and empties its door-data slot, in
            // that order, while this instance stays referenced for redo.
            this.chartObject.stopEdit((ShapeEditView) editContext.getView());
            this.chartObject.dispose();
            this.sheet.getDoorData().replaceItem(this.sheetId, this.dataPointer, null);
        }

        this.objectId = this.chartObject.getObjectPointer();
        ChartWizardHelper.releaseResources(sheet.getBook().getChartContext());
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        } else {
            this.applyState(false);
            return true;
        }
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        } else {
            this.applyState(true);
            return true;
        }
    }

    private void applyState(boolean isRedo) {
        if (isRedo) {
            this.chartObject.setObjectPointer(this.objectId);
            if (this.editMode == 0) {
                this.sheet.getDoorData().replaceItem(this.sheetId, this.dataPointer, this.chartObject);
                this.sheet.getBook().getObjectStore().registerObject(this.shape.getCellObjectSheet().size(), 48, this.shape.getDataPointer(), this.chartObject);
            } else if (this.editMode == 1) {
                this.sheet.setObject(this.sheetId, this.dataPointer, this.chartObject);
                DoorData store = this.sheet.getDoorData();
                ((FlagsAttr) store.getItem(this.objectId, 0)).justSave(this.sheet.getBook().getObjectStore(), store, this.objectId, 0, false, 0);
            }
        } else {
            // Saves the pointer before removal so that redo can restore it.
            this.objectId = this.chartObject.getObjectPointer();
            if (this.editMode == 0) {
                this.chartObject = (ChartObject) this.sheet.getDoorData().getEntry(this.sheetId, this.dataPointer);
                // The entry is read with the old data pointer before it is refreshed from the
                // shape.
                this.dataPointer = this.shape.getDataPointer();
                this.chartObject.stopEdit((ShapeEditView) this.editContext.getView());
                this.sheet.getDoorData().replaceItem(this.sheetId, this.dataPointer, null);
                this.chartObject.dispose();
            } else if (this.editMode == 1) {
                this.chartObject = (ChartObject) this.sheet.getObject(this.sheetId, this.dataPointer);
                this.sheet.setObject(this.sheetId, this.dataPointer, null);
            }

            ChartWizardHelper.releaseResources(this.sheet.getBook().getChartContext());
        }

        // Nothing further happens when door data reports zero columns for the object's pointer.
        if (this.sheet.getDoorData().getColumnCount(this.chartObject.getObjectPointer()) == 0) {
            return;
        }

        ChartControl chartControl = this.chartObject.getChartEditor();
        // Redo records the chart's current mode index and then applies previousIndex; undo writes
        // the recorded index back.
        if (isRedo) {
            this.currentIndex = chartControl.getFillMode();
            chartControl.setStrokeWidth(this.previousIndex);
        } else {
            chartControl.setStrokeWidth(this.currentIndex);
        }

        if (this.currentIndex >= 0) {
            ChartWizardHelper.resetWizard(chartControl.getSurface(), chartControl);
        }

        // Runs only for shape-held charts that are not being edited, and only when a mediator hub
        // exists.
        if (!this.chartObject.isEditing() && this.shape != null) {
            ObjectMediatorHub notifyHub = chartControl.getSurface().getMediatorHub();
            if (notifyHub != null) {
                this.shape.setSelected((ShapeView) notifyHub.invoke(22, null), true);
                ((IShapeMediator) notifyHub.invoke(21, null)).synchronizeState(this.shape);
                ((IShapeMediator) notifyHub.invoke(21, null)).getView().stopEdit();
            }
        }

        // Flags the record name and modified state, marks the chart dirty and repaints it
        // directly.
        CommonKit.setRecordName(this.sheet.getDoorData(), this.chartObject.getObjectPointer(), true);
        CommonKit.setModified(this.sheet.getDoorData(), this.chartObject.getObjectPointer(), true);
        chartControl.markDirty();
        chartControl.repaint();
    }
}
