/*
 * Applies preset style, line-width and arrow formats to shape objects as one undoable compound
 * edit. Each entry point normalizes and expands the target objects and creates a
 * BarcodeEditCommand. It adds snapshot actions while it changes attributes directly, appends
 * fill-attribute records through addStyleRecords, and then ends the edit. Afterwards it posts the
 * edit, synchronizes mediator state, fires a selection state event and, except for arrow formats,
 * refreshes toolbar info. The *Command variants return the edit, post it only when postEvent is
 * true, and skip the event when the mediator has no view.
 */
package app.shape.edit;

import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import app.shape.draw.ShapeUtil;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.listformat.ShapeBorderAttributes;
import app.shape.line.CurveLine;
import app.clipboard.SelectionEvent;
import app.ui.view.update.ViewUpdater;
import app.view2.ContentView;
import app.view2.PageView;

public class ObjectFormatter {
    public static final void applyFormat(IShapeMediator mediator, int formatType) {
        applyFormatTo(mediator, formatType, mediator.getSelectedObjects());
    }

    /**
     * Both edit targets are the normalized objects, but the style is applied to the expanded list,
     * so every member reached by expansion is restyled.
     */
    public static final void applyFormatTo(IShapeMediator mediator, int formatType, ISolidObject[] objects) {
        AttrTable attrTable = mediator.getActiveCellSheet().getBinder().getAttrTable();
        ISolidObject[] normalizedObjects = ShapeObjectUtils.normalizeObjects(objects);
        objects = ShapeObjectUtils.expandObjects(normalizedObjects);
        CompoundEdit compoundEdit = new BarcodeEditCommand(mediator, normalizedObjects, normalizedObjects);
        compoundEdit.addEdit(makeStyleCommand(attrTable, objects, formatType));
        compoundEdit = addStyleRecords(compoundEdit, attrTable, objects);
        // end must run before the edit is posted or returned; records added after it would fall
        // outside the posted edit.
        compoundEdit.end();
        mediator.fireUndoableEditUpdate(compoundEdit, "对象格式");
        mediator.synchronizeState(normalizedObjects);
        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), normalizedObjects, false, 147));
        mediator.getMainControl().getSelectionState().setObjectInfo(mediator.getToolbarInfo());
    }

    /**
     * Same steps as applyFormatTo, but the caller chooses whether to post the edit and gets it
     * back. The selection event is skipped when there is no view.
     */
    public static final CompoundEdit applyFormatCommand(IShapeMediator mediator, int formatType, ISolidObject[] objects, boolean postEvent) {
        AttrTable attrTable = mediator.getActiveCellSheet().getBinder().getAttrTable();
        ISolidObject[] normalizedObjects = ShapeObjectUtils.normalizeObjects(objects);
        objects = ShapeObjectUtils.expandObjects(normalizedObjects);
        CompoundEdit compoundEdit = new BarcodeEditCommand(mediator, normalizedObjects, normalizedObjects);
        compoundEdit.addEdit(makeStyleCommand(attrTable, objects, formatType));
        compoundEdit = addStyleRecords(compoundEdit, attrTable, objects);
        compoundEdit.end();
        if (postEvent) {
            mediator.fireUndoableEditUpdate(compoundEdit, "对象格式");
        }
        mediator.synchronizeState(normalizedObjects);
        if (mediator.getView() != null) {
            mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), normalizedObjects, false, 147));
        }
        mediator.getMainControl().getSelectionState().setObjectInfo(mediator.getToolbarInfo());
        return compoundEdit;
    }

    public static final void applyLineFormat(IShapeMediator mediator, int formatType) {
        applyLineFormatTo(mediator, formatType, mediator.getSelectedObjects());
    }

    /**
     * Works only on line objects from the expanded list. The width edit is added before the
     * line-style edit, so both are recorded in that order.
     */
    public static final void applyLineFormatTo(IShapeMediator mediator, int formatType, ISolidObject[] objects) {
        // formatType indexes both the line-style mapping and the width table in applyLineWidth.
        int pos = ObjectFilters.toLineStyle(formatType);
        AttrTable attrTable = mediator.getActiveCellSheet().getBinder().getAttrTable();
        ISolidObject[] normalizedObjects = ShapeObjectUtils.normalizeObjects(objects);
        objects = ShapeObjectUtils.filterLineObjects(ShapeObjectUtils.expandObjects(normalizedObjects));
        CompoundEdit compoundEdit = new BarcodeEditCommand(mediator, normalizedObjects, normalizedObjects);
        compoundEdit.addEdit(makeSizeCommand(mediator, attrTable, objects, formatType));
        compoundEdit.addEdit(makeLineStyleCommand(attrTable, objects, pos));
        compoundEdit = addStyleRecords(compoundEdit, attrTable, objects);
        compoundEdit.end();
        mediator.fireUndoableEditUpdate(compoundEdit, "对象格式");
        mediator.synchronizeState(normalizedObjects);
        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), normalizedObjects, true, 147));
        mediator.getMainControl().getSelectionState().setObjectInfo(mediator.getToolbarInfo());
    }

    /**
     * Command form of applyLineFormatTo. It posts the edit only when postEvent is true and fires
     * the event only when a view exists.
     */
    public static final CompoundEdit applyLineFormatCommand(IShapeMediator mediator, int formatType, ISolidObject[] objects, boolean postEvent) {
        int pos = ObjectFilters.toLineStyle(formatType);
        AttrTable attrTable = mediator.getActiveCellSheet().getBinder().getAttrTable();
        ISolidObject[] normalizedObjects = ShapeObjectUtils.normalizeObjects(objects);
        objects = ShapeObjectUtils.filterLineObjects(ShapeObjectUtils.expandObjects(normalizedObjects));
        CompoundEdit compoundEdit = new BarcodeEditCommand(mediator, normalizedObjects, normalizedObjects);
        compoundEdit.addEdit(makeSizeCommand(mediator, attrTable, objects, formatType));
        compoundEdit.addEdit(makeLineStyleCommand(attrTable, objects, pos));
        compoundEdit = addStyleRecords(compoundEdit, attrTable, objects);
        compoundEdit.end();
        if (postEvent) {
            mediator.fireUndoableEditUpdate(compoundEdit, "对象格式");
        }
        mediator.synchronizeState(normalizedObjects);
        if (mediator.getView() != null) {
            mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), normalizedObjects, true, 147));
        }
        mediator.getMainControl().getSelectionState().setObjectInfo(mediator.getToolbarInfo());
        return compoundEdit;
    }

    public static final void applyArrowFormat(IShapeMediator mediator, int formatType) {
        // Sets the arrow type in ViewUpdater first, then applies the arrow to the selected line
        // objects.
        ViewUpdater.setArrowType(mediator.getMainControl(), formatType);
        ISolidObject[] newObjects = ShapeObjectUtils.normalizeObjects(mediator.getSelectedObjects());
        ISolidObject[] objects = ShapeObjectUtils.filterLineObjects(ShapeObjectUtils.expandObjects(newObjects));
        CompoundEdit compoundEdit = new BarcodeEditCommand(mediator, newObjects, newObjects);
        compoundEdit.addEdit(buildArrowCommand(mediator, objects, formatType));
        compoundEdit = addStyleRecords(compoundEdit, mediator.getActiveCellSheet().getBinder().getAttrTable(), objects);
        compoundEdit.end();
        mediator.fireUndoableEditUpdate(compoundEdit, "对象格式");
        mediator.synchronizeState(newObjects);
        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), newObjects, false, 147));
    }

    /**
     * Unlike the other command variants, this one does not normalize objects and does not refresh
     * toolbar info. The objects passed in are used directly as edit targets and event payload.
     */
    public static final CompoundEdit applyArrowFormatCommand(IShapeMediator mediator, int formatType, ISolidObject[] objects, boolean postEvent) {
        ViewUpdater.setArrowType(mediator.getMainControl(), formatType);
        ISolidObject[] lineObjects = ShapeObjectUtils.filterLineObjects(ShapeObjectUtils.expandObjects(objects));
        CompoundEdit compoundEdit = new BarcodeEditCommand(mediator, objects, objects);
        compoundEdit.addEdit(buildArrowCommand(mediator, lineObjects, formatType));
        compoundEdit = addStyleRecords(compoundEdit, mediator.getActiveCellSheet().getBinder().getAttrTable(), lineObjects);
        compoundEdit.end();
        if (postEvent) {
            mediator.fireUndoableEditUpdate(compoundEdit, "对象格式");
        }
        mediator.synchronizeState(objects);
        if (mediator.getView() != null) {
            mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), objects, false, 147));
        }
        return compoundEdit;
    }

    /**
     * The snapshot is constructed before AttLibUtil.applyStyle runs, and only the snapshot is
     * returned for the compound edit; the style itself is applied immediately. The two line
     * helpers below follow the same order.
     */
    private static final ActionList makeStyleCommand(AttrTable table, ISolidObject[] objects, int attrTypes) {
        AppContext2 ac = table.getOwner().getAppContext();
        ActionList snap = new ShapeSnapshot(ac.getMediator(), objects, 0);
        AttLibUtil.applyStyle(ac, objects, attrTypes);
        return snap;
    }

    private static final ActionList makeLineStyleCommand(AttrTable table, ISolidObject[] objects, int attrTypes) {
        AppContext2 ac = table.getOwner().getAppContext();
        ActionList snap = new ShapeSnapshot(ac.getMediator(), objects, 0);
        AttLibUtil.applyLineStyle(ac, objects, attrTypes);
        return snap;
    }

    private static final ActionList makeSizeCommand(IShapeMediator mediator, AttrTable table, ISolidObject[] objects, int sizeType) {
        AppContext2 ac = table.getOwner().getAppContext();
        ActionList snap = new ShapeSnapshot(ac.getMediator(), objects, 0);
        applyLineWidth(mediator, table, objects, sizeType);
        return snap;
    }

    /**
     * sizeType indexes sizeFactors, so values outside 0 to 12 throw. For example, sizeType 4 sets
     * width 1.5 on each eligible object and in ViewUpdater.
     */
    private static final void applyLineWidth(IShapeMediator mediator, AttrTable table, ISolidObject[] objects, int sizeType) {
        float[] sizeFactors = new float[]{0.25f, 0.5f, 0.75f, 1.0f, 1.5f, 2.25f, 3.0f, 4.5f, 6.0f, 3.0f, 4.5f, 4.5f, 6.0f};
        ViewUpdater.setLineWidth(mediator.getMainControl(), sizeFactors[sizeType]);
        // Read once before the loop and used to decide whether editor bounds are reset after a
        // content resize.
        boolean isEditing = mediator.getView() != null ? mediator.getView().isEditing() : false;
        int i = 0;
        int len = objects.length;
        while (i < len) {
            float width;
            int mode = mediator.getMainControl().getMode();
            int[] indexes = new int[]{1, 6};
            // In mode 2 the change is bracketed by ShapeUtil.beginAttributeChange here and
            // AttLibUtil.endAttributeChange after the width is set, both with indexes {1, 6}.
            if (mode == 2) {
                ShapeUtil.beginAttributeChange(objects[i], indexes);
            }
            // widths after index 8 are only applied to shapes that accept them
            if (sizeType <= 8 || AttLibUtil.supportsWideLine(objects[i])) {
                // Objects of type 24 keep their width. addStyleRecords skips that type as well.
                if (objects[i].getObjectType() != 24) {
                    width = sizeFactors[sizeType];
                    // Objects with a content view take the width on their page view's line
                    // attributes using a fixed attribute row. All other objects update their own
                    // line row.
                    if (ObjectRenderUtil.hasContentView(objects[i])) {
                        PageView pageView = ((ContentView) objects[i].getDataByPointer()).getPageView();
                        pageView.setLineAttLib(ShapeBorderAttributes.withLineWidth(table, 268435483, pageView.getLineAttLib(), width));
                    } else {
                        objects[i].setLineAttLib(ShapeBorderAttributes.withLineWidth(table, objects[i].getLineAttRow(), objects[i].getLineAttLib(), width));
                    }
                    // Objects flagged to reset text size are resized after the width change. An
                    // active editor is re-bounded so it follows the new size.
                    if (objects[i].isResetTextSizeType()) {
                        objects[i].resetContentSize(mediator);
                        if (isEditing) {
                            mediator.getView().resetEditorBounds();
                        }
                    }
                    if (mode == 2) {
                        AttLibUtil.endAttributeChange(objects[i], indexes);
                    }
                    objects[i].setShapeChanged(1);
                    IBaseShape ishape = objects[i].getShapeByPointer();
                    // Width-dependent curve lines also get the width directly and are marked
                    // dirty.
                    if (ishape != null && (ishape instanceof CurveLine) && ((CurveLine) ishape).isWidthDependent()) {
                        ((CurveLine) ishape).setLineWidth(width);
                        ((CurveLine) ishape).setDirty(true);
                    }
                }
            }
            i++;
        }
    }

    /**
     * arrowType indexes the table below, so it must be 0 to 10. For example, type 1 gives no begin
     * arrow, end style 2, begin size -1 and end size 4. Type 0 clears both arrows with sizes -1.
     */
    public static final ActionList buildArrowCommand(IShapeMediator mediator, ISolidObject[] objects, int arrowType) {
        ActionList command = new ShapeSnapshot(mediator, objects, 10);
        // per arrow type: {begin style, end style, begin size, end size}
        int[][] arrowTypes = new int[][]{new int[]{0, 0, -1, -1}, new int[]{0, 2, -1, 4}, new int[]{2, 0, 4, -1}, new int[]{2, 2, 4, 4}, new int[]{0, 1, -1, 4}, new int[]{1, 0, 4, -1}, new int[]{1, 1, 4, 4}, new int[]{4, 1, 4, 4}, new int[]{1, 4, 4, 4}, new int[]{4, 4, 4, 4}, new int[]{5, 5, 4, 4}};
        int[] thisType = arrowTypes[arrowType];
        // arrowType is reused to hold the begin style.
        arrowType = thisType[0];
        int end = thisType[1];
        int startSize = thisType[2];
        int endSize = thisType[3];
        int len = objects.length;
        int i = 0;
        while (i < len) {
            // Skips null objects, objects that cannot be formatted, shapes that reject arrows, and
            // objects whose arrows are locked.
            if (objects[i] != null && objects[i].isCanFormat()) {
                IBaseShape shape = objects[i].getShapeByPointer();
                if (shape.isArrowOK()) {
                    if (!ShapeUtils.isArrowLocked(objects[i])) {
                        shape.setBeginArrowStyle(arrowType);
                        shape.setBeginArrowSize(startSize);
                        shape.setEndArrowStyle(end);
                        shape.setEndArrowSize(endSize);
                        objects[i].setShapeChanged(1);
                    }
                }
            }
            i++;
        }
        return command;
    }

    /**
     * For each object without a content view and not of type 24, it checks whether the line-other
     * value is valid for its fill row. If not, it adds a FillAttributeAction to the edit before
     * replacing the value with updateLineOther, and returns the same edit. A null array returns
     * the edit unchanged.
     */
    private static CompoundEdit addStyleRecords(CompoundEdit edit, AttrTable table, ISolidObject[] objects) {
        if (objects == null) {
            return edit;
        }
        int i = 0;
        int len = objects.length;
        while (i < len) {
            int fillRow = objects[i].getFillAttRow();
            int lineOther = objects[i].getLineOtherLib();
            if (!ObjectRenderUtil.hasContentView(objects[i]) && objects[i].getObjectType() != 24) {
                if (!CellAttributes3.isLineOtherValid(table, fillRow, lineOther)) {
                    FillAttributeAction fillAttributeAction = new FillAttributeAction(table, objects[i], 1);
                    edit.addEdit(fillAttributeAction);
                    objects[i].setLineOtherLib(objects[i].getLineInfo().updateLineOther(table, fillRow, lineOther, 1));
                }
            }
            i++;
        }
        return edit;
    }
}
