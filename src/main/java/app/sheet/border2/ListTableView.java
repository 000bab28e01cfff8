/*
 * Packages one undoable step that snapshots the active sheet's object list, plus its sheet index,
 * view index, anchor kind, chart type and subtype, selection flags and read-only state, when it is
 * built. Undo and redo first run the child edits through the base class and then call applyRanges.
 * That method focuses the recorded sheet window and view and restores the cell selection. It then
 * keeps or clears the shape and chart selection, and in one branch re-adds newRanges to the sheet
 * at the recorded position. It ends by swapping the two range snapshots, so successive undo and
 * redo calls alternate between them; merge folds another such edit into this one.
 */
package app.sheet.border2;

import app.chart.data.ChartObject;
import app.chart.mouse.ChartMediator;
import app.doc.model.Comparable;
import sheet.edit.CompoundEdit;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeToolbarState;
import app.sheet.calc.RecalcController;
import app.sheet.drawing2.AttributeTable;
import app.sheet.drawing2.ShapeAnchor;
import app.sheet.paste.CellRegionHelper;
import app.sheet.view.SheetView;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import java.util.Vector;

public class ListTableView extends CompoundEdit implements Comparable {

    /**
     * Objects applied by applyRanges; after each apply this field and oldRanges are swapped, so
     * undo and redo use them in turn.
     */
    private Vector newRanges;
    private Vector oldRanges;
    private AppContext2 workbook;
    /**
     * Taken from the sheet model's total width at construction or from setCellPosition, and passed
     * as the first position argument to addObjectsAt.
     */
    private int firstRow;
    /**
     * Taken from the total height at construction or from setCellPosition, and passed as the
     * second position argument to addObjectsAt.
     */
    private int firstColumn;
    private int viewIndex;
    private int sheetIndex;
    /**
     * Index of the active sheet at construction; applyRanges focuses this sheet again when the
     * edit target differs.
     */
    private int selectedRow;
    private int chartType;
    private int chartSubType;
    private int anchorKind;
    /**
     * Combined with the current editing state in applyRanges to decide whether the shape selection
     * is kept or cleared.
     */
    private boolean hasSelection;
    private boolean keepSelection;
    private boolean readOnly;

    /**
     * When true, applyRanges skips the linked-cell update and leaves an active text edit running.
     */
    private boolean fixedSelection;

    /**
     * A false keepOldRanges leaves oldRanges null, and a false hasSel is recomputed from the live
     * selection.
     */
    public ListTableView(boolean keepOldRanges, SpreadsheetView sheet, boolean keepSelection, boolean hasSel, boolean fixedSelection) {
        if (!hasSel) {
            // A non-null result from the shape model's call(8, null) counts as a selection; on a
            // chart sheet the chart control's selection replaces that answer.
            hasSel = sheet.getActiveSheet().getShapeModel().call(8, null) != null;
            if (sheet != null && sheet.getActiveSheet() != null && sheet.getActiveSheet().isChartSheet()) {
                SheetView sheetView = (SheetView) sheet.getDocument().getApp().getActiveView();
                if (sheetView != null && sheetView.getChartControl() != null) {
                    hasSel = sheetView.getChartControl().getShapeMediator().getSelectedObjects() != null;
                }
            }
        }
        this.workbook = sheet.getDocument().getApp();
        this.hasSelection = hasSel;
        this.keepSelection = keepSelection;
        this.fixedSelection = fixedSelection;
        selectedRow = sheet.getActiveSheet().getIndex();
        SheetModel2 model1 = sheet.getSheetByIndex(selectedRow);
        firstRow = model1.getTotalWidth();
        firstColumn = model1.getTotalHeight();
        Vector ranges = model1.getObjectList();
        if (ranges != null) {
            // Each vector gets its own deepCopy result instead of sharing the sheet's list or each
            // other.
            newRanges = (Vector) SheetUtils.deepCopy(ranges);
            oldRanges = (Vector) SheetUtils.deepCopy(ranges);
        }
        if (!keepOldRanges) {
            oldRanges = null;
        }
        viewIndex = sheet.getViewIndex();
        // anchorKind stays 0 when the view has no shape anchor, and it selects which chart type
        // and subtype are read from the attribute table.
        ShapeAnchor object = ((SheetContent) model1).getShapeAnchor(viewIndex);
        if (object != null) {
            anchorKind = object.getKind();
        }
        if (((SheetContent) model1).getAttributeTable(viewIndex) != null) {
            chartType = ((AttributeTable) model1.getAttributeTable(viewIndex)).getChartType(this.anchorKind);
            chartSubType = ((AttributeTable) model1.getAttributeTable(viewIndex)).getChartSubType(this.anchorKind);
        }
        sheetIndex = sheet.getDocument().getApp().getSheetWindow().getCurrentIndex();
        readOnly = sheet.isReadOnly();
    }

    /**
     * Chains through the three-argument constructor, which passes keepSelection as false, and then
     * overwrites it with the caller's value.
     */
    public ListTableView(boolean keepOldRanges, SpreadsheetView sheet, boolean keepSelection, boolean hasSel) {
        this(keepOldRanges, sheet, hasSel);
        this.keepSelection = keepSelection;
    }

    public ListTableView(boolean keepOldRanges, SpreadsheetView sheet, boolean hasSel) {
        // fixedSelection comes from application option 65536, not from the caller.
        this(keepOldRanges, sheet, false, hasSel, sheet.getDocument().getApp().getOptions().isOptionOn(65536));
    }

    public ListTableView(SpreadsheetView sheet, boolean hasSel) {
        // keepOldRanges is true, so both snapshots are kept.
        this(true, sheet, hasSel);
    }

    @Override
    public boolean redo() {
        // Child edits are redone before applyRanges restores the view around their result.
        super.redo();
        applyRanges();
        return true;
    }

    @Override
    public boolean undo() {
        // Same order as redo: child edits first, then the view state.
        super.undo();
        applyRanges();
        return true;
    }

    public void setChartPosition(int type, int subtype) {
        chartType = type;
        chartSubType = subtype;
    }

    public void setCellPosition(int row, int col) {
        firstRow = row;
        firstColumn = col;
    }

    /**
     * Ignored when the view was read-only at construction; the caller's vector is deep-copied, not
     * kept.
     */
    public void setNewRanges(Vector newRanges) {
        if (!readOnly) {
            this.newRanges = (Vector) SheetUtils.deepCopy(newRanges);
        }
    }

    public void setOldRanges(Vector oldRanges) {
        if (!readOnly) {
            this.oldRanges = (Vector) SheetUtils.deepCopy(oldRanges);
        }
    }

    /**
     * Each four-element array becomes a CellRange with its pairs exchanged, so {a, b, c, d} gives
     * CellRange(b, a, d, c); the read-only flag is not consulted here.
     */
    public void setRangesFromBounds(int[] tempA, int[] tempB) {
        newRanges = new Vector();
        newRanges.add(new CellRange(tempA[1], tempA[0], tempA[3], tempA[2]));
        oldRanges = new Vector();
        oldRanges.add(new CellRange(tempB[1], tempB[0], tempB[3], tempB[2]));
    }

    /**
     * Deep-copies both vectors whatever readOnly is.
     */
    public void setRanges(Vector newRanges, Vector oldRanges) {
        this.newRanges = (Vector) SheetUtils.deepCopy(newRanges);
        this.oldRanges = (Vector) SheetUtils.deepCopy(oldRanges);
    }

    private void applyRanges() {
        // workbook is null after release, so a released edit does nothing.
        if (workbook == null) {
            return;
        }
        workbook.getSheetWindow().setCurrentIndex(sheetIndex);
        Object focus = CellRegionHelper.findSheetView(workbook, sheetIndex);
        // Falls back to the active view only when the active index is non-zero.
        if (focus == null && workbook.getActiveIndex() != 0) {
            focus = workbook.getActiveView();
        }
        if (focus == null) {
            return;
        }
        if (AppContext2.noUi && ((SheetView) focus).getEditTarget() == null) { // 不显示UI，并且focus对象的editTarget为空时，直接返回
            return;
        }
        SheetModel2 lastSheet = null;
        // If the editing sheet is not the recorded one and keepSelection is false, the previous
        // target goes into lastSheet and the recorded sheet is focused; otherwise lastSheet stays
        // null.
        if (!(((SheetView) focus).getEditTarget().getIndex() == selectedRow)) {
            if (!(keepSelection)) {
                lastSheet = ((SheetView) focus).getEditTarget();
                ((SheetView) focus).focusCellIfIdle(selectedRow);
            }
        }
        SheetModel2 sheet = ((SheetView) focus).getEditTarget();
        // A frozen sheet that is not selectable is marked dirty with flag 2147483648L before the
        // cells are selected.
        if (sheet.isFrozen() && !sheet.isSelectable()) {
            sheet.markDirty(2147483648L);
        }
        ((SheetView) focus).selectCells(anchorKind, chartType, chartSubType);
        ShapeController c = ((SheetView) focus).getSelectionMediator();
        ISolidObject[] objs = c.getSelectedObjects();

        final boolean cmd = ((SheetView) focus).getAppContext().getSelectionState().objectInfo.isSSCommondEditing();
        // The selection survives only if the edit was built with one and a command edit or
        // workbook edit is in progress; otherwise chart and shape selections are cleared and objs
        // is nulled, so the branches below treat the view as having no selection.
        if ((hasSelection && (cmd || workbook.getEditState().isEditingIn(workbook)))
                ) {
            // Linked cells are updated only when fixedSelection is off and the first edit name
            // exists and does not start with "c".
            if (!fixedSelection && editNames != null && editNames[0] != null && !editNames[0].startsWith("c")) {
                RecalcController.updateLinkedCells(workbook, sheet.getSheet());
            }
            ChartControl chartControl = ((SheetView) focus).getChartControl();
            if (chartControl != null) {
                if (objs != null) chartControl.setStrokeWidth(-1);
            }
        } else {
            if (sheet.isChartSheet() && !workbook.getEditState().isEditingIn(workbook) && ((SheetView) focus).getChartControl() != null) {
                ((SheetView) focus).getChartControl().getShapeMediator().deSelectAll();
            }
            IShapeMediator selMediator1 = ((SheetView) focus).getShapeController();
            if (selMediator1 instanceof ChartMediator && selMediator1.getSelectedObjects() != null) {
                selMediator1.deSelectAll();
            }
            if (objs != null) {
                c.deSelectAll();
            }
            objs = null;
        }

        if (objs != null) {
            ((SheetView) focus).getSelectionMediator().synchronizeState(objs);
            // The chart wizard is reset only for a single selected object of type 3 whose payload
            // is a ChartObject and whose editor fill mode is 0.
            if (objs.length == 1 && objs[0].getObjectType() == 3) {
                Object obj = objs[0].getDataByPointer();
                if (obj instanceof ChartObject) {
                    ChartObject chartObj = (ChartObject) obj;
                    ChartControl s = chartObj.getChartEditor();
                    if (s.getFillMode() == 0) {
                        ChartHelper.resetWizard(s.getSurface(), s);
                    }
                }
            }
            if (((SheetView) focus).getTextEditor().isEditing() && !this.fixedSelection) {
                ((SheetView) focus).getTextEditor().stopEdit();
            }
            ShapeView shapeView = ((SheetView)focus).getSelectionMediator().getView();
            if (shapeView != null && shapeView.isPictureClip()) {
                if(!readOnly)shapeView.setPictureClip(false);
            }
            ((SheetView) focus).tryHideEditor(false);
            ((SheetView) focus).getTextEditor().requestFocus();
            ((SheetView) focus).repaint();
        } else if (((SheetView) focus).getEditTarget().isChartSheet()) { // 当前sheet是图表页
            // flag is cleared when the chart mediator is editing or any chart object is selected;
            // then a single chart-control selection is copied into the mediator and the toolbar is
            // left alone.
            boolean flag = true;
            IShapeMediator mediator1 = ((SheetView) focus).getShapeController();
            if (mediator1 != null && mediator1 instanceof ChartMediator) {
                if (mediator1.getView().isEditing()
                                || mediator1.getSelectedObjects() != null
                                || (((SheetView) focus).getChartControl() != null && ((SheetView) focus).getChartControl().getShapeMediator().getSelectedObjects() != null)
                        ) {
                    if (((SheetView) focus).getChartControl() != null && ((SheetView) focus).getChartControl().getShapeMediator() != null) {
                        ISolidObject[] objects = ((SheetView) focus).getChartControl().getShapeMediator().getSelectedObjects();
                        if (objects != null && objects.length == 1) {
                            mediator1.synchronizeState(((SheetView) focus).getChartControl().getShapeMediator().getSelectedObjects());
                        }
                    }
                    flag = false;
                }
            }
            // Otherwise the editor is closed and a toolbar state marked as a sheet chart is
            // published under selection id 32.
            if (flag) {
                ((SheetView) focus).tryCloseEditor();
                IToolbarInfo tb = new ShapeToolbarState(((SheetView) focus).getSelectionMediator());
                tb.setSheetChart(true);
                int[] T_SHEET = {32};
                ((SheetView) focus).getAppContext().getSelectionState().setSelectedObject(T_SHEET, tb);
            }
            ShapeView shapeView = mediator1.getView();
            if (shapeView != null && shapeView.isPictureClip()) {
                if(!readOnly)shapeView.setPictureClip(false);
            }
        } else if (!workbook.getPermissions().isEnabled(360)) {
            // Bit 2 of the state flags triggers a selection-state reset and the status text
            // update.
            if ((workbook.getStateFlags() & 2) != 0) {
                workbook.getSelectionState().reset();
                workbook.getStatusBar().setStatusText("\u5c31\u7eea");
            }
            ((SheetView) focus).getSelectionMediator().synchronizeState((ISolidObject) null);
            Object[] chartsel = ((SheetView) focus).getChartSelection();
            // Objects are re-added only when there is no chart selection, or its second entry is
            // null, and newRanges is non-empty; a copy is handed to the sheet so it does not hold
            // this edit's vector.
            if ((chartsel == null || chartsel[1] == null) && (newRanges != null && newRanges.size() > 0)) {
                if(((SheetView)focus).getAppContext() != null && ((SheetView)focus).getAppContext().getAttribute("mainChartEditor") == null) {
                    // Overlapping items on lastSheet are detached and resources released only when
                    // no "mainChartEditor" attribute is set; lastSheet is null unless another
                    // sheet was focused above.
                    ChartHelper.detachOverlappingDoors(lastSheet, newRanges);
                    ChartHelper.releaseResources(((SheetView)focus).getAppContext());
                }
                ((SheetView) focus).getEditTarget().addObjectsAt((Vector) SheetUtils.deepCopy(newRanges), firstRow,
                        firstColumn, viewIndex, false);
                ((SheetView) focus).deselectShape();
                ((SheetView) focus).startEditingWith(false);
                // Panning is forced on for the view update and then set back to its earlier value.
                boolean p = ((SheetView) focus).isPanning();
                ((SheetView) focus).setPanning(true);
                ((SheetView) focus).updateSheetView(true);
                ((SheetView) focus).setPanning(p);
                ((SheetView) focus).repaint();
            }
            workbook.getStatusBar().setActiveSheet(sheet);
            workbook.getOptions().applyStartupSettings();
            ((SheetView) focus).refreshCellTip();
        } else {
            // objs is null here, because any non-null objs took the first branch; it is
            // synchronized only when the text editor's edit mode is not 1.
            if (workbook.getPermissions().isEnabled(360) && ((SheetView) focus).getTextEditor().getEditMode() != 1) {
                ((SheetView) focus).getSelectionMediator().synchronizeState(objs);
            }
        }
        // swap the old and new ranges
        Vector tmp = (Vector) SheetUtils.deepCopy(oldRanges);
        // The next apply uses what was oldRanges, and since that vector is copied first, the two
        // fields never share one vector.
        oldRanges = newRanges;
        newRanges = tmp;
    }

    @Override
    public void release() {
        // Empties and drops both vectors and the workbook, after which applyRanges returns at
        // once.
        super.release();
        if (newRanges != null) {
            newRanges.removeAllElements();
            newRanges = null;
        }
        if (oldRanges != null) {
            oldRanges.removeAllElements();
            oldRanges = null;
        }
        workbook = null;
    }

    @Override
    public boolean merge(Comparable item) {
        // Rejects itself and other types; otherwise absorbs item and always returns true. Both
        // edit lists must be non-empty, since Vector.lastElement throws on an empty vector.
        if (this == item || !(item instanceof ListTableView)) {
            return false;
        }
        ListTableView that = (ListTableView) item;
        Vector list1 = this.getEdits();
        Vector list2 = that.getEdits();
        Object o1 = list1.lastElement();
        Object o2 = list2.lastElement();
        boolean merged = false;
        // A single child edit on each side of the same class is merged directly; if that is not
        // possible or fails, all of item's edits move here and its list is cleared.
        if (list1.size() == 1 && o1 instanceof Comparable && list2.size() == 1 && o2 instanceof Comparable
                && o1.getClass() == o2.getClass()) {
            merged = ((Comparable) o1).merge((Comparable) o2);
        }
        if (!merged) {
            list1.addAll(list2);
            list2.clear();
        }
        // This edit keeps its own newRanges but takes the other's oldRanges, then the other edit
        // is discarded.
        this.oldRanges = that.oldRanges;
        that.discard();
        return true;
    }
}
