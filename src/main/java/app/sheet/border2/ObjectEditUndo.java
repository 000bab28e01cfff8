/*
 * Inserts or removes a drawing object kept in slot 49 of a sheet's door data, together with its
 * layer in the sheet's shape model. Depending on mode and direction, applyObject either takes the
 * object out of the slot or puts it back. Taking it out keeps it in editedObject and detaches any
 * type-8 objects it holds from the chart-sheet linker. Putting it back reattaches those objects
 * and reinserts the layer. Afterwards it updates the drawing flag, the active view's selection
 * mediator and the pending clip, and release disposes an object still held out of the sheet.
 */
package app.sheet.border2;

import app.chart.data.ChartObject;
import sheet.edit.Command;
import app.link.chart.ChartSheetLinker;
import app.clipboard.ShapeEditView;
import app.shape.GroupShape;
import app.chart.interaction.EmbeddedShapeView;
import app.chart.interaction.SheetShapeModel;
import app.sheet.edit2.CellEditor2;
import app.sheet.paste.ClipItemFactory;
import app.sheet.view.SheetView;
import emo.chart.control.ChartControl;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

public class ObjectEditUndo extends Command {

    /**
     * Layer position used when the object's layer is reinserted into the shape model.
     */
    int objectIndex;
    /**
     * Index of the object in slot 49 of the door data and of its layer in the shape model.
     */
    int columnIndex;
    SheetModel2 sheetObject;
    private AppContext2 workbook;
    int mode;
    int phase;
    /**
     * Set when an object is taken out of slot 49 and cleared when it is put back, so a non-null
     * value is an object the sheet no longer holds.
     */
    ISolidObject editedObject;

    public ObjectEditUndo(int mode, int phase, SheetModel2 sheet, int objectIndex, int columnIndex) {
        this.objectIndex = objectIndex;
        this.columnIndex = columnIndex;
        this.sheetObject = sheet;
        this.workbook = sheet.getContextHolder().getAppContext();
        this.mode = mode;
        this.phase = phase;
        // For mode 1 outside phase 2 the object leaves the sheet here at construction, so the
        // command starts out holding it. For modes 0 and 2 nothing changes until undo or redo.
        if (mode == 1 && phase != 2) { // take the shape out of the sheet now and keep it for undo
            editedObject = (ISolidObject) sheet.getDoors().getEntry(49, columnIndex);
            // Objects of type 8, whether direct or members of a group, are detached from the
            // chart-sheet linker before the slot is cleared; restoring mirrors this with attach.
            if (editedObject.getObjectType() == 8) {
                ChartSheetLinker.detachSheetObject(sheet, editedObject);
            } else if (editedObject.isComposite()) {
                GroupShape group = (GroupShape) editedObject;
                ISolidObject[] ss = group.getObjects();
                for (int i = 0; i < ss.length; i++) {
                    if (ss[i].getObjectType() == 8) {
                        ChartSheetLinker.detachSheetObject(sheet, ss[i]);
                    }
                }
            }
            sheet.getDoors().replaceItem(49, columnIndex, null);
        }
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        // redo passes true and undo passes false; what each value does depends on mode, as
        // described at applyObject.
        applyObject(true);
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applyObject(false);
        return true;
    }

    @Override
    public void release() {
        sheetObject = null;
        // Only an object still held out of the sheet reaches here. Its apply call receives slot 49
        // and the size of its own cell-object sheet before it is disposed.
        if (editedObject != null) {
            ((DoorsObject) editedObject).apply(editedObject.getCellObjectSheet(), 49, editedObject.getCellObjectSheet().size());
            editedObject.dispose();
            editedObject = null;
        }
    }

    /**
     * In modes 0 and 2, true removes the layer, and for mode 0 it also takes the object out of the
     * slot. False puts a mode-0 object back and reinserts the layer. Mode 1 runs the other way:
     * true restores the object and its layer, while false removes the layer and, unless phase is
     * 2, takes the object out.
     */
    private void applyObject(boolean undo) {
        SheetShapeModel model = (SheetShapeModel) sheetObject.getShapeModel();
        // Without a shape model nothing is applied, and the drawing flag, selection mediator and
        // pending clip are left untouched.
        if (model == null) {
            return;
        }
        boolean charted = false;
        DoorData entry = sheetObject.getDoors();
        if (mode == 0 || mode == 2) {
            if (undo) {
                model.removeLayer(columnIndex);
                if (mode == 0 && entry != null) {
                    editedObject = (ISolidObject) entry.getEntry(49, columnIndex);
                    if (editedObject != null) {
                        if (editedObject.getObjectType() == 8) {
                            ChartSheetLinker.detachSheetObject(sheetObject, editedObject);
                        } else if (editedObject.isComposite()) {
                            GroupShape group = (GroupShape) editedObject;
                            ISolidObject[] ss = group.getObjects();
                            for (int i = 0; i < ss.length; i++) {
                                if (ss[i].getObjectType() == 8) {
                                    ChartSheetLinker.detachSheetObject(sheetObject, ss[i]);
                                }
                            }
                        }
                        // For an object of type 3 carrying a ChartObject, applyMode is called on
                        // its editor. If the chart is being edited inside an embedded shape view,
                        // that edit is stopped before the object leaves the sheet.
                        if (editedObject.getObjectType() == 3 && editedObject.getDataByPointer() instanceof ChartObject) {
                            ChartObject chartObject = (ChartObject) editedObject.getDataByPointer();
                            ChartControl editor = chartObject.getChartEditor();
                            editor.applyMode(0, true, 0);
                            if (chartObject.isEditing()) {
                                if (editor.getEditorComponent() instanceof EmbeddedShapeView) {
                                    chartObject.stopEdit(editor.getEditorComponent());
                                }
                            }
                        }
                        // charted records whether the moved object is of type 10; it decides below
                        // whether the drawing flag is refreshed.
                        charted = (editedObject.getObjectType() == 10);
                        entry.replaceItem(
                                49,
                                columnIndex,
                                null
                        );
                        if (editedObject != null) {
                            // justSave receives true when the object leaves the slot and false
                            // when it returns, using the object's own column number.
                            editedObject.justSave(sheetObject.getSheet().getAppContext(), entry,
                                    49,
                                    editedObject.getColumnNumber(),
                                    true,
                                    0
                            );
                        }
                        // A running OLE object is sent operation 3 once it is out of the sheet.
                        if (editedObject.getDataByPointer() instanceof OleObject) {
                            OleObject o = (OleObject) editedObject.getDataByPointer();
                            if (o.isOleRunning()) {
                                o.opOleObject(3);
                            }
                        }
                    }
                }
            } else {
                if (editedObject != null && entry != null && mode == 0) {
                    entry.replaceItem(49, columnIndex, editedObject);
                    charted = (editedObject.getObjectType() == 10);
                    if (editedObject.getObjectType() == 8) {
                        ChartSheetLinker.attachSheetObject(workbook, sheetObject, editedObject);
                    } else if (editedObject.isComposite()) {
                        GroupShape group = (GroupShape) editedObject;
                        ISolidObject[] ss = group.getObjects();
                        for (int i = 0; i < ss.length; i++) {
                            if (ss[i].getObjectType() == 8) {
                                ChartSheetLinker.attachSheetObject(workbook, sheetObject, ss[i]);
                            }
                        }
                    }
                    if (editedObject != null) {
                        editedObject.justSave(sheetObject.getSheet().getAppContext(), entry,
                                49,
                                editedObject.getColumnNumber(),
                                false,
                                0
                        );
                    }
                    // Clearing the reference after the restore hands the object back to the sheet,
                    // so release will not dispose it.
                    editedObject = null;
                }
                // The layer is reinserted only if the slot now holds an object. In mode 2 this
                // depends on whatever is already there, since mode 2 never changes the slot.
                if (entry.getEntry(49, columnIndex) != null) {
                    model.insertLayerAt(objectIndex, columnIndex);
                }
            }
        } else if (mode == 1) {
            if (undo && entry != null) {
                if (phase != 2) {
                    entry.replaceItem(49, columnIndex, editedObject);
                    if (editedObject != null) {
                        if (editedObject.getObjectType() == 8) {
                            ChartSheetLinker.attachSheetObject(workbook, sheetObject, editedObject);
                        } else if (editedObject.isComposite()) {
                            GroupShape group = (GroupShape) editedObject;
                            ISolidObject[] ss = group.getObjects();
                            for (int i = 0; i < ss.length; i++) {
                                if (ss[i].getObjectType() == 8) {
                                    ChartSheetLinker.attachSheetObject(workbook, sheetObject, ss[i]);
                                }
                            }
                        }
                        editedObject.justSave(sheetObject.getSheet().getAppContext(), entry,
                                49,
                                editedObject.getColumnNumber(),
                                false,
                                0
                        );
                        charted = (editedObject.getObjectType() == 10);
                    }
                    editedObject = null;
                }
                if (entry.getEntry(49, columnIndex) != null) {
                    model.insertLayerAt(objectIndex, columnIndex);
                }
            } else {
                // The layer is removed even in phase 2, where the slot itself is left as it is.
                model.removeLayer(columnIndex);
                if (phase != 2 && entry != null) {
                    editedObject = (ISolidObject) entry.getEntry(49, columnIndex);
                    if (editedObject != null) {
                        if (editedObject.getObjectType() == 8) {
                            ChartSheetLinker.detachSheetObject(sheetObject, editedObject);
                        } else if (editedObject.isComposite()) {
                            GroupShape group = (GroupShape) editedObject;
                            ISolidObject[] ss = group.getObjects();
                            for (int i = 0; i < ss.length; i++) {
                                if (ss[i].getObjectType() == 8) {
                                    ChartSheetLinker.detachSheetObject(sheetObject, ss[i]);
                                }
                            }
                        }
                    }
                    entry.replaceItem(49, columnIndex, null);
                    if (editedObject != null) {
                        editedObject.justSave(
                                sheetObject.getSheet().getAppContext(), entry,
                                49,
                                editedObject.getColumnNumber(),
                                true,
                                0
                        );
                        charted = (editedObject.getObjectType() == 10);
                    }
                }
            }
        }
        // The drawing flag is updated only after a type-10 object moved, and then follows
        // CellEditor2.isFlagSet for this sheet.
        if (charted) {
            if (!CellEditor2.isFlagSet(sheetObject)) {
                AppContext2 appContext = sheetObject.getContextHolder().getAppContext();
                appContext.getOptions().drawingFlag = false;
            } else {
                AppContext2 appContext = sheetObject.getContextHolder().getAppContext();
                appContext.getOptions().drawingFlag = true;
            }
        }
        IShapeMediator mediator;
        // In no-UI mode there is no active view to update, so the mediator step is skipped.
        if (AppContext2.noUi) {
            mediator = null;
        } else {
            mediator = ((SheetView) sheetObject.getContextHolder().getAppContext().getActiveView()).getSelectionMediator();
        }
        if (mediator != null) {  //更新图形选择器
            // An edit left running with nothing selected is stopped, line editing is turned off
            // and the view is marked changed.
            if (mediator.getView().isEditing() && mediator.getSelectedObjects() == null) {
                mediator.stopAll();
            }
            mediator.getView().setLineEdit(false);
            ((ShapeEditView) mediator.getView()).setChanged(true);
        }
        // Any pending clip item is dropped after every applied change.
        ClipItemFactory.pendingClip = null;
    }
}
