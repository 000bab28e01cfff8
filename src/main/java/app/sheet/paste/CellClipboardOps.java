/*
 * Moves cut cells from one range to another for cut-and-paste, drag-and-drop and insert-cut-cells.
 * Cell contents, formats, comments, shapes, links, defined names and print areas move with them,
 * and every change is recorded in a CompoundEdit. The public entry points dragMove, pasteCutRange
 * and insertCutCells build a ClipItem/ClipRange pair for each selected sheet, run the clip checks
 * and ask before overwriting non-empty cells, then hand each pair to moveCells. moveCells notifies
 * both workbooks and handles a whole-sheet cut on its own path. Otherwise it moves shapes and
 * print areas, then calls moveContent, which copies cells with copyCells and empties the vacated
 * source with clearSource. The static overwriteConfirmed flag is shared by dragMove and
 * checkDragMove, so one drag shows the overwrite prompt at most once.
 */
package app.sheet.paste;

import app.formula.calc.Dependencies;
import sheet.formula.text.token.NameToken;
import sheet.formula.text.token.FormulaToken;
import app.formula.util.FormulaText;
import app.formula.util.LinkFormulas;
import app.layout.CellAdjuster;
import app.layout.CellGeometry;
import app.page.PageBreaks;
import app.shape.model.ShapeStateEdit;
import app.chart.interaction.SheetShapeModel;
import app.sheet.CellEditor2;
import app.sheet.SheetState;
import app.sheet.SheetUpdater;
import app.sheet.names.NameManager;
import app.sheet.undo.BookStateEdit;
import app.sheet.undo.CommentMoveEdit;
import app.sheet.undo.SheetUndoManager;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.view.print.PrintRange;
import app.view.print.PrintRanges;
import app.view.status.StatusUpdater;

import game.commonkit.CellPool;
import game.commonkit.CommonUtil;
import game.commonkit.UndoSupport;
import game.commonkit.SheetFormulaUtil;
import emo.doors.AuxStore;
import emo.doors.BookData;
import emo.doors.CloneableCell;
import emo.doors.Region;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.Cell;
import emo.interfaces.spreadsheet.ClipRange;
import emo.interfaces.spreadsheet.LinkObject;
import emo.interfaces.spreadsheet.LinkRange;
import emo.interfaces.spreadsheet.Sheet;
import emo.interfaces.spreadsheet.SheetEditor;
import emo.interfaces.spreadsheet.Workbook;
import emo.spreadsheet.CalcEngine;
import emo.spreadsheet.CellImpl;
import emo.spreadsheet.WorkbookImpl;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import office.chart.ChartLink;
import office.chart.data.ChartData;
import office.common.cell.ChartHolder;
import office.common.cell.MoveEdit;
import office.core.range.NamedRange;
import sheet.edit.CompoundEdit;
import sheet.edit.ActionList;
import office.data.formula.FormulaObject;
import office.data.undo.RangeEdit;
import office.doc.attr.AttributeSet;
import app.clipboard.ShapeEditView;
import app.shape.GroupShape;
import office.macro.event.sheet.MacroRecorder;
import office.macro.event.sheet.RecordState;
import office.object.embed.EmbeddedObject;
import office.sync.sheet.ops.SyncNotifier;
import office.text.attr.TextInfo;
import app.editor.input.TextContent;
import office.text.field.FieldValue;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Holds only static members; the only mutable state is overwriteConfirmed. In every method a
 * ClipRange's startRow feeds the variables named *_c and its startColumn feeds those named *_r, so
 * *_c is a row and *_r a column throughout.
 */
public class CellClipboardOps {

    // set once the user has agreed to overwrite non-empty target cells during a drag
    private static boolean overwriteConfirmed;

    /**
     * Cut-and-paste form of moveCells: the same move with isDrag false, so the target
     * notifications report a non-drag move; recalculateType and undo are passed through unchanged.
     */
    public static void cutPaste(ClipItem data, ClipRange source, byte recalculateType, CompoundEdit undo) {
        moveCells(data, source, recalculateType, false, undo);
    }

    /**
     * clipData's assistant must be a ClipRangeImpl describing the cut area, and `source` is the
     * destination range despite its name. A whole-sheet cut takes a separate early-returning path.
     * Otherwise the order is: book state edit, shapes, print areas, undo snapshots, content move,
     * then notifications and afterPaste on both sheets.
     */
    public static void moveCells(ClipItem clipData, ClipRange source, byte recalculateType, boolean isDrag, CompoundEdit undo) {
        ClipRangeImpl data = (ClipRangeImpl) clipData.getAssistant();
        Sheet targetSheet = source.getSheet();
        Sheet sourceSheet = data.getSheet();
        Workbook sourceView = data.getWorkbook();
        AppContext2 context = sourceView.getMainControl();
        IShapeMediator shapeMediator = context.getShapeMediator();
        Workbook targetView = targetSheet.getWorkbook();
        Sheet[] sourceSheets = {sourceSheet};
        Sheet[] targetSheets = {targetSheet};
        // Both workbooks are told about the move with the trailing flag true before anything
        // changes; the target is told again with false once the move is finished.
        data.getWorkbook().notifyMove(sourceSheets, data.getArea(), targetSheets, source.getArea(), 30, true, null);
        ((WorkbookImpl) targetView).notifyMoveFrom(targetSheets, source.getArea(), sourceSheets, data.getArea(), isDrag, 32, true, undo);
        // Whole-sheet path: sheet objects, sheet data and shapes are moved first, and only then is
        // the full source grid reset. Dependencies are rebuilt afterwards so formulas see the new
        // layout, and the recorded MoveEdit spans 1048576 rows by 16384 columns from the origin.
        if (data.isWholeSheet()) {
            CutHelper.moveSheetObjects(source, undo);
            SheetMover.moveSheetData(sourceSheet, targetSheet, data.getPasteFlags(), undo);
            if (!targetView.isReadOnly() && !source.getWorkbook().isObjectsHidden()) {
                moveShapes(shapeMediator, data, source, undo);
            }
            // The reset covers rows 0..1048575 and columns 0..16383, the same full-sheet extents
            // that moveContent tests for with counts 1048576 and 16384.
            PasteUtil.resetRange(sourceSheet, 0, 0, 1048575, 16383, undo);
            targetView.notifyMoveFrom(targetSheets, source.getArea(), sourceSheets, data.getArea(), isDrag, 32, false, undo);
            Dependencies.rebuild(targetView, targetSheet);
            // The source book is rebuilt only when it differs from the target, because the first
            // rebuild already covered a single shared book.
            if (targetView != sourceSheet.getWorkbook())
                Dependencies.rebuild(sourceSheet.getWorkbook(), sourceSheet);
            undo.addEdit(new MoveEdit(context, source.getName(), sourceSheet.getIndex(), targetSheet.getIndex(),
                    0, 0,
                    0, 0,
                    1048576, 16384));
            context.getClipBoard().deleteTempItem(context);
            return;
        }
        // Range path: from_c/to_c take the start rows and from_r/to_r the start columns, and
        // from_cc/from_rc are the row and column counts of the cut area.
        int from_c = data.startRow;
        int from_r = data.startColumn;
        int to_c = ((ClipRangeImpl) source).startRow;
        int to_r = ((ClipRangeImpl) source).startColumn;
        int from_cc = data.rowCount;
        int from_rc = data.columnCount;
        boolean recalculate = false;
        // Added before any other edit of this move, so it is the first entry of these edits in the
        // compound.
        undo.addEdit(new BookStateEdit(sourceView));
        // Shapes are moved before cell content and skipped entirely when the target is read-only
        // or objects are hidden in the destination workbook.
        if (!targetView.isReadOnly() && !source.getWorkbook().isObjectsHidden()) {
            moveShapes(shapeMediator, data, source, undo);
        }
        movePrintAreas(data, source);
        // Both RangeEdits are built before moveContent changes any cell. For example, a
        // destination at row 10, column 2 with 3 rows and 4 columns gives a target rectangle of
        // rows 10..12 and columns 2..5.
        RangeEdit undo_target = new RangeEdit(targetSheet, to_c, to_r,
                to_c + ((ClipRangeImpl) source).rowCount - 1, to_r + ((ClipRangeImpl) source).columnCount - 1);
        RangeEdit undo_source = new RangeEdit(sourceSheet, from_c, from_r,
                from_c + data.rowCount - 1, from_r + data.columnCount - 1);
        // Records workbook name, both sheet indexes, both start corners and the cut size, so the
        // move can be described in the undo history.
        undo.addEdit(new MoveEdit(context, source.getName(), sourceSheet.getIndex(), targetSheet.getIndex(),
                from_c, from_r,
                to_c, to_r,
                from_cc, from_rc));
        undo.addEdit(undo_target);
        undo.addEdit(undo_source);
        // Content, formats and clearing of the vacated source all happen inside moveContent.
        moveContent(context, clipData, source, undo);
        targetView.notifyMove(targetSheets, source.getArea(), sourceSheets, data.getArea(), 32, false, undo);

        // Post-paste work runs for the destination and, when the source sheet and its BookData are
        // still present, for the source as well.
        PasteUtil.afterPaste(targetSheet, source, undo);

        if (sourceSheet != null && sourceSheet.getBookData() != null)
            PasteUtil.afterPaste(sourceSheet, data, undo);

        if (recalculate && shapeMediator != null) {
            ((ShapeEditView) shapeMediator.getView()).setChanged(true);
        }
        // In batch mode the temporary clipboard item is kept and action 22 is not fired, leaving
        // that to the caller.
        if (!targetView.isBatchMode()) {
            context.getClipBoard().deleteTempItem(context);
            context.getActionManager().fire(22, 3);
        }
    }

    /**
     * Moves shapes anchored in the cut area. Inside the same workbook and sheet, each shape's
     * anchor cells are shifted by the row and column delta and its pixel position is recomputed.
     * Otherwise each shape is copied into the target store, removed from the source, offset, and
     * its text re-resolved against the clip's document context.
     */
    private static void moveShapes(IShapeMediator mediator, ClipRange clipData, ClipRange source,
                                   CompoundEdit undo) {
        Sheet sheet = clipData.getSheet();
        int from_c = ((ClipRangeImpl) clipData).startRow;
        int from_r = ((ClipRangeImpl) clipData).startColumn;
        int from_cc = ((ClipRangeImpl) clipData).rowCount;
        int from_rc = ((ClipRangeImpl) clipData).columnCount;
        Sheet targetSheet = source.getSheet();
        int to_c = ((ClipRangeImpl) source).startRow;
        int to_r = ((ClipRangeImpl) source).startColumn;
        // In standalone mode the context comes from the target workbook; otherwise it comes from
        // the mediator.
        AppContext2 context = AppContext2.standalone ? targetSheet.getWorkbook().getMainControl() : mediator.getMainControl();
        // The row and column offsets applied below are measured from this region's start, not from
        // the cut area's start.
        Region range = PasteUtil.getShapeRegion(context, ((ClipRangeImpl) clipData).sheetName,
                sheet.getIndex(),
                from_c, from_r,
                from_c + from_cc - 1, from_r + from_rc - 1); // 得到图形要被粘贴的区域
        int range_c = range.getStartRow();
        int range_r = range.getStartColumn();
        range.getRowCount();
        range.getColumnCount();
        Vector shapes = ((SheetShapeModel) sheet.getShapeModel()).getShapesIn(
                range_c, range.getEndRow(),
                range_r, range.getEndColumn(), true); // 得到被覆盖区域中的图形
        SpreadsheetView spread = (SpreadsheetView) sheet.getWorkbook().getMainControl().getActiveView();
        // True only when both ranges carry the same workbook name and the same sheet index; this
        // decides between shifting in place and copying across.
        boolean isSameBook = clipData.getName() == source.getName() && sheet.getIndex() == targetSheet.getIndex();
        boolean recalculate = false;
        if (shapes != null && shapes.size() != 0) {
            int size = shapes.size();
            int[] array = new int[size];
            int k = 0;
            for (int i = 0; i < size; i++) {
                // Shapes of object type 16 or 10, and shapes whose cell position is 2 or more, are
                // left where they are.
                if (((ISolidObject) shapes.get(i)).getObjectType() == 16 || ((ISolidObject) shapes.get(i)).getObjectType() == 10
                        || ((ISolidObject) shapes.get(i)).getCellPosition() >= 2)
                    continue;
                // The negated condition holds when exactly one of the two sheet indexes is at or
                // above 465537; in that case type-3 shapes are also left behind.
                if (!((((ClipRangeImpl) clipData).sheetIndex < 465537 || ((ClipRangeImpl) source).sheetIndex >= 465537)
                        && (((ClipRangeImpl) source).sheetIndex < 465537 || ((ClipRangeImpl) clipData).sheetIndex >= 465537))) {
                    if (((ISolidObject) shapes.get(i)).getObjectType() == 3)
                        continue;
                }
                // Collects the shape-model index of every shape kept; k counts them, so objects
                // and newobjs are sized to k rather than to the full list.
                array[k++] = ((SheetShapeModel) sheet.getShapeModel()).indexOf((ISolidObject) shapes.get(i));
            }
            ISolidObject[] objects = new ISolidObject[k];
            ISolidObject[] newobjs = new ISolidObject[k];
            // Only the in-place case records a ShapeStateEdit; the cross-book case records the
            // removal and insertion ActionLists instead.
            if (isSameBook && undo != null) {
                undo.addEdit(new ShapeStateEdit(sheet));
            }
            for (int i = 0; i < k; i++) {
                recalculate = true;
                objects[i] = (ISolidObject) sheet.getStore().getObject(49, array[i]);
                // Delta from the shape region's start to the destination start. For example, a
                // region starting at row 5, column 3 moved to row 8, column 1 gives rows = 3 and
                // cols = -2.
                int rows = to_c - range_c;
                int cols = to_r - range_r;
                if (isSameBook) {
                    objects[i].setStartRow(objects[i].getStartRow() + rows);
                    objects[i].setEndRow(objects[i].getEndRow() + rows);
                    objects[i].setStartColumn(objects[i].getStartColumn() + cols);
                    objects[i].setEndColumn(objects[i].getEndColumn() + cols);
                    // Pixel start and end are recomputed from the shifted anchor cells plus the
                    // stored in-cell scales.
                    Point2D start = CellGeometry.pointAt(targetSheet,
                            objects[i].getStartRow(), objects[i].getStartColumn(),
                            objects[i].getStartCellHorScale(), objects[i].getStartCellVerScale());
                    Point2D end = CellGeometry.pointAt(targetSheet, objects[i].getEndRow(),
                            objects[i].getEndColumn(), objects[i].getEndCellHorScale(),
                            objects[i].getEndCellVerScale());
                    // For cell position 1 the end point is rebuilt from the start point plus the
                    // current width and height, so the shape keeps its size instead of following
                    // the end cell.
                    if (objects[i].getCellPosition() == 1) {
                        end.setLocation(start.getX() + objects[i].getWidth(), start.getY() + objects[i].getHeight());
                    }
                    objects[i].setSSRC(false);
                    objects[i].setStartEnd((float) start.getX(), (float) start.getY(),
                            (float) end.getX(), (float) end.getY(), true);
                    objects[i].setSSRC(true);
                } else {
                    int flag = 0;
                    if (objects[i].getObjectType() == 7) {
                        flag = 536870912;
                    }
                    // Copies into a new slot of the target store (-1 asks for a fresh id) and
                    // returns the new id. Type-7 shapes are copied with flag 536870912 and all
                    // others with 0.
                    int newId = AuxStore.copyObject(sheet.getStore(), 49, array[i], targetSheet.getStore(),
                            49, -1, flag);
                    newobjs[i] = (ISolidObject) targetSheet.getStore().getObject(49, newId);
                    newobjs[i].setColumnNumber(newId);
                    // Removing the original from the source model yields the ActionList that is
                    // recorded for undo.
                    ActionList redo = sheet.getShapeModel().removeObject(objects[i], 0);
                    if (undo != null) {
                        undo.addEdit(redo);
                    }
                    ShapeModel model = targetSheet.getShapeModel();
                    // Call 17 receives {newId, rows, cols, 0} and returns the ActionList for the
                    // insertion, which is also recorded.
                    ActionList undoObj = (ActionList) model
                            .call(17, new int[]{newId, rows, cols, 0});
                    if (undo != null) {
                        undo.addEdit(undoObj);
                    }
                    // The state listener is registered on the content of the original shape
                    // object, and only when a mediator exists.
                    SolidContentInterface obj = objects[i].getDataByPointer();
                    if (obj != null && obj instanceof ISolidContentEvent && mediator != null) {
                        ((ISolidContentEvent) obj).addStateChangeListener(mediator);
                    }
                    SolidContentInterface obj1;
                    // For text shapes, the source attributes are resolved against the clip's
                    // document context and applied to the copied shape's text. A TextContentEdit
                    // is recorded when both a view and an undo exist.
                    if (obj != null && obj instanceof TextContent) {
                        TextContent shape = (TextContent) obj;
                        AttributeSet process = shape.getAttributes();
                        TextInfo info = shape.getDocument().getStyleManager()
                                .resolve(clipData.getDocumentContext(context), process);
                        PasteUtil.copyTextContent((TextContent) newobjs[i].getDataByPointer(),
                                info, newobjs[i], false, spread, undo, context);
                        if (spread != null && undo != null) {
                            undo.addEdit(new TextContentEdit(newobjs[i],
                                    (TextContent) newobjs[i].getDataByPointer(),
                                    spread.getMediator()));
                        }
                    } else if (newobjs[i] instanceof GroupShape) {
                        // For groups, text is copied child by child using the same index in the
                        // old and new group, so the two child arrays must line up.
                        GroupShape group = (GroupShape) newobjs[i];
                        GroupShape group_old = (GroupShape) objects[i];
                        ISolidObject[] objects_new = group.getObjects();
                        ISolidObject[] objects_old = group_old.getObjects();
                        for (int j = 0; j < objects_new.length; j++) {
                            obj1 = objects_old[j].getDataByPointer();
                            if (obj1 != null && obj1 instanceof TextContent) {
                                TextContent shape = (TextContent) obj1;
                                AttributeSet process = shape.getAttributes();
                                TextInfo info = shape.getDocument().getStyleManager()
                                        .resolve(clipData.getDocumentContext(spread.getAppContext()), process);
                                PasteUtil.copyTextContent((TextContent) objects_new[j].getDataByPointer(),
                                        info, objects_new[j], false, spread, undo, context);
                                if (spread != null && undo != null) {
                                    undo.addEdit(new TextContentEdit(objects_new[j],
                                            (TextContent) objects_new[j].getDataByPointer(),
                                            spread.getMediator()));
                                }
                            }
                        }
                    }
                    ((SheetShapeModel) targetSheet.getShapeModel()).offsetShape(newId, rows, cols, true);
                    newobjs[i] = (ISolidObject) targetSheet.getStore()
                            .getObject(49, newId);
                }
            }
            ((SheetShapeModel) source.getSheet().getShapeModel()).getLayout().refresh();
        }
        // When any shape moved, the mediator's view is flagged as changed, and so is the view
        // found by ClipSupport.viewKind when that view is not the active one.
        if (recalculate) {
            if (mediator != null) {
                ((ShapeEditView) mediator.getView()).setChanged(true);
                SpreadsheetView spreadsheetview = PasteUtil.findView(
                        mediator.getMainControl(),
                        ClipSupport.viewKind);
                if (spreadsheetview != null && spreadsheetview != spreadsheetview.getAppContext().getActiveView())
                    ((ShapeEditView) spreadsheetview.getMediator().getView())
                            .setChanged(true);
            }
        }
    }


    /**
     * Performs the move through dragMove, since dragMove carries it out whenever its checks pass.
     * A String result is a message key for a failed check or a cancelled prompt, and maps to
     * false.
     */
    public static boolean canDragMove(int from_c, int from_r, int from_cc, int from_rc, int to_c, int to_r,
                                      Workbook sourceView, Workbook targetView) {
        Object o = dragMove(from_c, from_r, from_cc, from_rc,
                to_c, to_r, sourceView, targetView, null);
        return !(o instanceof String);
    }

    /**
     * Returns false when action 21 is disabled outside standalone mode, a String message key when
     * a check fails or the user cancels, and true after moving every selected sheet. The
     * assistant, when it is a Boolean, replaces the overwrite-alert option in checkDragMove.
     */
    public static Object dragMove(int from_c, int from_r, int from_cc, int from_rc, int to_c, int to_r,
                                  Workbook sourceView, Workbook targetView, Object assistant) {
        AppContext2 context = sourceView.getMainControl();
        if (!AppContext2.standalone && !context.getActionManager().isEnabled3(21))
            return false;
        ClipSupport.setBusy(true);
        // Auto-calculation is switched off for the whole move and, if it had been on, switched
        // back on only near the end.
        boolean isCalc = context.isAutoCalc();
        if (isCalc)
            context.setAutoCalc(false);
        Vector vdr = new Vector();
        // vdr is the selection applied afterwards: a rectangle of the source size placed at (to_c,
        // to_r).
        vdr.add(new Region(to_c, to_r, to_c + from_cc - 1, to_r + from_rc - 1));
        String srcFileName = sourceView.getFileName();
        String desFileName = targetView.getFileName();
        Vector contentData = targetView.getContentData();
        // Scroll offsets taken before the move are handed to the undo manager after commit.
        int scrollXBefore = targetView.getActiveSheet().getScrollX();
        int scrollYBefore = targetView.getActiveSheet().getScrollY();
        int[] sourceIds = sourceView.getSelectedSheetIds();
        int pos = targetView.indexOfSheet(targetView.getActiveSheet());
        // Target sheets start at the active sheet's position. With three selected sheets and the
        // active target at position 4 across files, the targets are 4, 5 and 6; a missing position
        // 6 shows w10005 and aborts.
        int[] targetIds = new int[sourceIds.length];
        targetIds[0] = pos;
        MacroRecorder.recordMoveStart(targetView,
                String.valueOf('<'), sourceIds, vdr,
                new StringBuilder().append((char) from_c).append((char) from_r).toString(),
                null);
        if (srcFileName != desFileName) {
            for (int i = 1; i < sourceIds.length; i++) {
                if (targetView.getSheetAt(pos + i) == null) {
                    MessageBox.show("w10005");
                    return "w10005";
                }
                targetIds[i] = pos + i;
            }
            targetView.selectSheets(targetIds);
        } else {
            targetIds = targetView.getSelectedSheetIndexes();
        }
        CompoundEdit undo_history = new CompoundEdit();
        AppContext2 appContext = targetView.getMainControl();
        // Reset for each drag so the overwrite prompt can appear again on the next one.
        overwriteConfirmed = false;
        SheetEditor flow = targetView.getSheetEditor();
        // Any open sheet editor is disposed before cells start changing.
        if (flow != null) {
            flow.dispose();
        }
        Region[] source_vdr = new Region[1];
        source_vdr[0] = new Region(from_c, from_r,
                from_c + from_cc - 1, from_r + from_rc - 1);
        // Sheets are handled from the last selected to the first. sourceIds[num] is paired with
        // targetIds[num] by position.
        for (int num = sourceIds.length - 1; num >= 0; num--) {
            int targetId = sourceIds[num];
            // adjustRegions may change the source rectangle for this sheet. In that case the
            // source corner and size are replaced and the selection rectangle is rebuilt with the
            // new size at the same destination.
            Region[] dest_vdr = sourceView.adjustRegions(
                    sourceView.getSheetById(targetId),
                    source_vdr, true, 30);
            if (dest_vdr != null) {
                Region vdr1 = dest_vdr[0];
                from_c = vdr1.getTopRow();
                from_r = vdr1.getLeftColumn();
                from_cc = vdr1.getRowCount();
                from_rc = vdr1.getColumnCount();
                vdr.clear();
                vdr.add(new Region(to_c, to_r,
                        to_c + from_cc - 1, to_r + from_rc - 1));
            }
            Sheet sheet = targetView.getSheetAt(targetIds[num]);
            int sheetNum = sheet.getIndex();
            ClipItem clipData = ClipSupport.createClipItem(sheet.getWorkbook().getMainControl(), srcFileName,
                    targetId, from_c, from_r, from_cc, from_rc);
            ClipRange source = ClipSupport.createClipRange(appContext, desFileName,
                    sheetNum, to_c, to_r, from_cc, from_rc);
            // Each sheet is validated just before it is moved; the first failure returns its
            // message key at once.
            Object return_val = checkDragMove(sourceView, targetView,
                    targetId, sheet, from_c, from_r, from_cc, from_rc,
                    to_c, to_r, assistant);
            if (return_val instanceof String)
                return return_val;

            // isDrag is true here, so moveCells reports the move to the target as a drag; all
            // sheets share one compound edit.
            moveCells(clipData, source, (byte) -1, true, undo_history);
            if (sheet != null) {
                sheet.setActiveCell(to_c, to_r);
                sheet.setSelection(vdr, true);
            }
        }
        if (isCalc)
            context.setAutoCalc(false);

        // Macro recording is locked while the paste is finished, the edit committed and the move
        // recorded; the previous lock state is restored afterwards.
        RecordState glh = targetView.getRecordState();
        boolean old = glh.isLocked();
        glh.setLocked(true);
        ClipSupport.finishPaste(context);
        if (targetView.getActiveSheet() != null)
            targetView.getActiveSheet().fireChange(2147483648L);
        undo_history.end();
        // After commit, the last edit of the current undo manager is given the drag state (content
        // data and selection) and the scroll offsets saved earlier.
        UndoSupport.commit(undo_history, targetView, "拖放");
        CompoundEdit undo = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(appContext).getLastEdit();
        if (undo != null) {
            ((SheetUndoManager) undo).setDragState(contentData, vdr);
            ((SheetUndoManager) undo).setScroll(scrollXBefore, scrollYBefore);
        }
        MacroRecorder.recordMove(targetView,
                String.valueOf('<'), sourceIds,
                new int[][]{new int[]{from_c, from_r, from_cc, from_rc}},
                new StringBuilder().append((char) to_c).append((char) to_r).toString(),
                null);
        glh.setLocked(old);
        StatusUpdater.update(null, null, null, false, false);
        if (isCalc)
            appContext.setAutoCalc(true);
        // Collaborators are notified only after the move is complete and committed.
        SyncNotifier.dragMoved(context, from_c, from_r, from_cc, from_rc, to_c, to_r);
        ClipSupport.setBusy(false);
        return true;
    }

    /**
     * Returns a String message key on any failed check or a declined overwrite, and true
     * otherwise. A Boolean receiver overrides the user's overwrite-alert option.
     */
    private static Object checkDragMove(Workbook sourceView, Workbook targetView,
                                        int targetId, Sheet targetSheets, int from_c, int from_r,
                                        int from_cc, int from_rc, int to_c, int to_r, Object receiver) {
        String srcFileName = sourceView.getFileName();
        String desFileName = targetView.getFileName();
        AppContext2 context = targetView.getMainControl();
        boolean original = true;
        if (receiver instanceof Boolean) {
            original = (Boolean) receiver;
        } else {
            original = context.getOptions().isAlertOverwrite();
        }
        ClipItem clip = ClipSupport.createClipItem(context, srcFileName,
                targetId, from_c, from_r, from_cc, from_rc);
        ClipRange clipData = (ClipRange) clip.getAssistant();
        // Three checks run in order — checkSource, check(-17) and checkTarget. The first result
        // other than "CORRECT" is shown and returned.
        String msg = ((ClipRangeImpl) clipData).checkSource((byte) (-1), false);
        if (msg != "CORRECT") {
            MessageBox.show(msg);
            return msg;
        }
        ClipRange source = ClipSupport.createClipRange(context, desFileName,
                targetSheets.getIndex(), to_c, to_r, from_cc, from_rc);
        if ((msg = clipData.check((byte) (-17))) == "CORRECT") {
            if ((msg = ((ClipRangeImpl) source).checkTarget((ClipRangeImpl) clipData, (byte) -1)) == "CORRECT") {
            } else {
                MessageBox.show(msg);
                return msg;
            }
        } else {
            MessageBox.show(msg);
            return msg;
        }
        // Scans the destination from its last cell back, skipping cells that lie inside the source
        // rectangle because they are being vacated. For example, moving rows 10..12 down to rows
        // 11..13 skips rows 11 and 12 and checks only row 13. Here col walks rows and row walks
        // columns.
        if (original && !overwriteConfirmed) {
            for (int col = from_cc - 1; col >= 0; col--) {
                for (int row = from_rc - 1; row >= 0; row--) {
                    if (to_c + col >= from_c && to_r + row >= from_r
                            && to_c + col <= from_c + from_cc - 1 && to_r + row <= from_r + from_rc - 1)
                        continue;
                    else if (targetSheets.getCellValue(to_c + col, to_r + row) != null) {
                        // Any in-cell editing is stopped before the modal prompt is shown.
                        if (context.getActiveView() != null)
                            ((SpreadsheetView) context.getActiveView()).getAppContext().getMediator().getView().stopEditing();
                        int result = MessageBox.show("w20121");
                        // Result 2 cancels and puts the active cell back on the source start. Any
                        // other answer sets col to -1 and breaks, which ends both loops, and marks
                        // the overwrite as confirmed for the rest of this drag.
                        if (result == 2) {
                            targetSheets.setActiveCell(from_c, from_r);
                            return "w20121";
                        } else {
                            col = -1;
                            overwriteConfirmed = true;
                            break;
                        }
                    }
                }
            }
        }
        // A non-null checkPaste result aborts with w10004 without showing a message here.
        if (((WorkbookImpl) targetView).checkPaste(targetView.getSelectedSheets(), source.getArea(), clipData, 32) != null) {
            return "w10004";
        }
        SheetState.refresh(sourceView);
        return true;
    }

    /**
     * Moves the same area on every selected sheet into the caller's undo, with isDrag false; used
     * by insertCutCells. Returns false on a disabled action, a missing target sheet, a failed
     * check or a declined overwrite.
     */
    private static boolean moveSelectedSheets(int from_c, int from_r, int from_cc, int from_rc, int to_c, int to_r,
                                              Workbook sourceView, Workbook targetView, CompoundEdit undo) {
        AppContext2 context = sourceView.getMainControl();
        if (!context.getActionManager().isEnabled3(21))
            return false;
        ClipSupport.setBusy(true);
        String srcFileName = sourceView.getFileName();
        String desFileName = targetView.getFileName();
        int[] sourceIds = sourceView.getSelectedSheetIds();
        int pos = targetView.indexOfSheet(targetView.getActiveSheet());
        int[] targetIds = new int[sourceIds.length];
        targetIds[0] = pos;
        Vector vdr = new Vector();
        vdr.add(new Region(to_c, to_r,
                to_c + from_cc - 1, to_r + from_rc - 1));
        MacroRecorder.recordMoveStart(targetView,
                String.valueOf('<'), sourceIds, vdr,
                new StringBuilder().append((char) from_c).append((char) from_r).toString(),
                null);
        if (srcFileName != desFileName) {
            for (int i = 1; i < sourceIds.length; i++) {
                if (targetView.getSheetAt(pos + i) == null) {
                    MessageBox.show("w10005");
                    return false;
                }
                targetIds[i] = pos + i;
            }
            targetView.selectSheets(targetIds);
        } else {
            targetIds = targetView.getSelectedSheetIndexes();
        }
        boolean original = false;
        for (int k = sourceIds.length - 1; k >= 0; k--) {
            int targetId = sourceIds[k];
            int sheet = targetView.getSheetAt(targetIds[k]).getIndex();
            ClipItem clipData = ClipSupport.createClipItem(targetView.getMainControl(), srcFileName,
                    targetId, from_c, from_r, from_cc, from_rc);
            ClipRange source = ClipSupport.createClipRange(targetView.getMainControl(), desFileName,
                    sheet, to_c, to_r, from_cc, from_rc);
            // The order differs from checkDragMove: the target is checked against the clip first,
            // then both ranges get check(-17).
            String msg = ((ClipRangeImpl) source).checkTarget((ClipRangeImpl) clipData.getAssistant(), (byte) (-1));
            if (msg != "CORRECT") {
                MessageBox.show(msg);
                return false;
            }
            if ((msg = source.check((byte) (-17))) == "CORRECT") {
                if ((msg = ((ClipRange) clipData.getAssistant()).check((byte) (-17))) == "CORRECT") {
                } else {
                    MessageBox.show(msg);
                    return false;
                }
            } else {
                MessageBox.show(msg);
                return false;
            }
            // The local flag original makes the overwrite prompt appear at most once across all
            // sheets of this call.
            if (targetView.getMainControl().getOptions().isAlertOverwrite() && original == false) {
                for (int col = from_cc - 1; col >= 0; col--) {
                    for (int row = from_rc - 1; row >= 0; row--) {
                        if (to_c + col >= from_c && to_r + row >= from_r
                                && to_c + col <= from_c + from_cc - 1 && to_r + row <= from_r + from_rc - 1)
                            continue;
                        else if (targetView.getSheetById(sheet).getCellValue(to_c + col, to_r + row) != null) {
                            int result = MessageBox.show("w20121");
                            if (result == 2) {
                                return false;
                            } else {
                                col = -1;
                                original = true;
                                break;
                            }
                        }
                    }
                }
            }
            moveCells(clipData, source, (byte) -1, false, undo);
        }
        // After all sheets are moved, the paste is finished, the sheet state refreshed and marked
        // not dirty, and the status bar updated.
        ClipSupport.finishPaste(sourceView.getMainControl());
        SheetState.refresh(sourceView);
        SheetState.setDirty(sourceView, false);
        StatusUpdater.update(null, null, null, false, false);
        ClipSupport.setBusy(false);
        return true;
    }

    /**
     * When one sheet is selected, the passed targetIds replaces the selected source id and the
     * destination is the active sheet. With several sheets, positions follow the same rule as
     * dragMove. Returns null on success, false when the action is disabled, and a message key
     * otherwise.
     */
    public static Object pasteCutRange(int from_c, int from_r, int from_cc, int from_rc, int to_c, int to_r,
                                       Workbook sourceView, int targetIds, Workbook targetView, CompoundEdit undo) {
        AppContext2 context = sourceView.getMainControl();
        if (!AppContext2.standalone && !context.getActionManager().isEnabled3(21))
            return false;
        ClipSupport.setBusy(true);
        String srcFilename = sourceView.getFileName();
        String desFilename = targetView.getFileName();
        int[] sourceIds = sourceView.getSelectedSheetIds();
        int pos = targetView.indexOfSheet(targetView.getActiveSheet());
        int[] targetIds_2 = new int[sourceIds.length];
        targetIds_2[0] = pos;
        Vector vdr = new Vector();
        vdr.add(new Region(to_c, to_r,
                to_c + from_cc - 1, to_r + from_rc - 1));
        MacroRecorder.recordMoveStart(targetView,
                String.valueOf('<'), sourceIds, vdr,
                new StringBuilder().append((char) from_c).append((char) from_r).toString(),
                null);
        if (sourceIds.length == 1) {
            sourceIds[0] = targetIds;
        } else {
            if (srcFilename != desFilename) {
                for (int i = 1; i < sourceIds.length; i++) {
                    if (targetView.getSheetAt(pos + i) == null) {
                        MessageBox.show("w10005");
                        return "w10005";
                    }
                    targetIds_2[i] = pos + i;
                }
                targetView.selectSheets(targetIds_2);
            } else {
                targetIds_2 = targetView.getSelectedSheetIndexes();
            }
        }
        boolean original = false;
        AppContext2 appContext = targetView.getMainControl();
        // Validation and the overwrite prompt mirror moveSelectedSheets, but each sheet is moved
        // through cutPaste and failures return the message key.
        for (int i = sourceIds.length - 1; i >= 0; i--) {
            int sourceId = sourceIds[i];
            int sheetNum = targetView.getSheetAt(targetIds_2[i]).getIndex();
            ClipItem clipData = ClipSupport.createClipItem(appContext, srcFilename,
                    sourceId, from_c, from_r, from_cc, from_rc);
            ClipRange source = ClipSupport.createClipRange(appContext, desFilename,
                    sheetNum, to_c, to_r, from_cc, from_rc);
            String msg = ((ClipRangeImpl) source).checkTarget((ClipRangeImpl) clipData.getAssistant(), (byte) (-1));
            if (msg != "CORRECT") {
                MessageBox.show(msg);
                return msg;
            }
            if ((msg = source.check((byte) (-17))) == "CORRECT") {
                if ((msg = ((ClipRange) clipData.getAssistant()).check((byte) (-17))) == "CORRECT") {
                } else {
                    MessageBox.show(msg);
                    return msg;
                }
            } else {
                MessageBox.show(msg);
                return msg;
            }
            if (appContext.getOptions().isAlertOverwrite() && original == false) {
                for (int col = from_cc - 1; col >= 0; col--) {
                    for (int row = from_rc - 1; row >= 0; row--) {
                        if (to_c + col >= from_c && to_r + row >= from_r
                                && to_c + col <= from_c + from_cc - 1 && to_r + row <= from_r + from_rc - 1)
                            continue;
                        else if (targetView.getSheetById(sheetNum).getCellValue(to_c + col, to_r + row) != null) {
                            int result = MessageBox.show("w20121");
                            if (result == 2) {
                                return "w20121";
                            } else {
                                col = -1;
                                original = true;
                                break;
                            }
                        }
                    }
                }
            }
            cutPaste(clipData, source, (byte) -1, undo);
        }
        ClipSupport.finishPaste(context);
        SheetState.refresh(sourceView);
        SheetState.setDirty(sourceView, false);
        StatusUpdater.update(null, null, null, false, false);
        ClipSupport.setBusy(false);
        return null;
    }

    /**
     * Inserts empty cells at the destination, moves the cut block into them, then deletes the
     * vacated source cells so the neighbouring cells close the gap. Every step goes into one
     * compound edit committed at the end.
     */
    public static boolean insertCutCells(int from_c, int from_r, int from_cc, int from_rc, int to_c, int to_r,
                                         boolean column, Workbook sourceView, Workbook targetView) {
        AppContext2 context = targetView.getMainControl();
        boolean isCalc = context.isAutoCalc();
        if (isCalc)
            context.setAutoCalc(false);
        Vector vdr = new Vector();
        Vector contentData = targetView.getContentData();
        boolean visibility = false;
        // visibility is true only for a partial range, where the rows are not the full 1048576 and
        // the columns not the full 16384.
        if (from_cc != 1048576 && from_rc != 16384)
            visibility = true;
        vdr.add(new Region(to_c, to_r,
                to_c + from_cc - 1, to_r + from_rc - 1));
        // ds packs visibility in bit 1 and column in bit 0 to choose the insert mode: 0→4, 1→2,
        // 2→8, 3→6. For example, a partial range with column true gives ds = 3 and mode 6.
        int ds = visibility ? 1 : 0;
        ds <<= 1;
        ds |= column ? 1 : 0;
        int mode = 0;
        switch (ds) {
            case 0:
                mode = 4;
                break;
            case 1:
                mode = 2;
                break;
            case 2:
                mode = 8;
                break;
            case 3:
                mode = 6;
                break;
        }
        ClipRange clipData = ClipSupport.createClipRange(context,
                targetView.getFileName(),
                targetView.getActiveSheet().getIndex(),
                from_c, from_r, from_cc, from_rc);
        ClipRange source = ClipSupport.createClipRange(context,
                targetView.getFileName(),
                targetView.getActiveSheet().getIndex(),
                to_c, to_r, from_cc, from_rc);
        Sheet[] sheets = targetView.getSelectedSheets();
        // Both insert and paste checks run before any change; a non-null result aborts with false.
        Object o = targetView.checkInsert(sheets, source.getArea(), mode);
        if (o != null)
            return false;
        o = targetView.checkPaste(sheets, source.getArea(), clipData, 32);
        if (o != null)
            return false;
        CompoundEdit undo = new CompoundEdit();
        Region[] vr = new Region[1];
        vr[0] = new Region(to_c, to_r,
                to_c + from_cc - 1, to_r + from_rc - 1);
        targetView.insertCells(sheets, vr, mode, false, undo);
        // Inserting cells ahead of the source shifts it. With from_c = 10, from_cc = 3 and to_c =
        // 4 on the same start column, the source now begins at row 13. The column-wise case shifts
        // from_r the same way.
        if (column && to_c < from_c && from_r == to_r)
            from_c = from_c + from_cc;
        if (!column && to_r < from_r && from_c == to_c)
            from_r = from_r + from_rc;

        String msg = ((ClipRangeImpl) source).checkTarget((ClipRangeImpl) clipData, (byte) -1);
        if (msg != "CORRECT") {
            MessageBox.show(msg);
            return false;
        }
        // The vacated source is deleted only after a successful move, and only when it lines up
        // with the destination along the insert direction. Delete mode is 7 or 3, or 9 or 5,
        // depending on visibility.
        if (moveSelectedSheets(from_c, from_r, from_cc, from_rc, to_c, to_r, sourceView, targetView, undo)) {
            ActionList s_del = null;
            int xx = to_c, yy = to_r;
            if (column && from_r == to_r) {
                targetView.deleteCells(new Region[]{new Region(from_c, from_r,
                        from_c + from_cc - 1, from_r + from_rc - 1)}, visibility ? 7 : 3, undo);
                if (undo.isCanceled())
                    return false;
                else {
                    // Deleting a source that lay before the destination pulls the destination back
                    // by its size. For example, from_c = 2, from_cc = 3 and to_c = 10 give a final
                    // selection starting at row 7.
                    xx = (from_c < to_c) ? (xx >= from_cc ? xx - from_cc : xx) : xx;
                }
            } else if (!column && from_c == to_c) {
                targetView.deleteCells(new Region[]{new Region(from_c, from_r,
                        from_c + from_cc - 1, from_r + from_rc - 1)}, visibility ? 9 : 5, undo);
                if (undo.isCanceled())
                    return false;
                else {
                    yy = (from_r < to_r) ? (yy >= from_rc ? yy - from_rc : yy) : yy;
                }
            }
            undo.addEdit(s_del);
            undo.end();
            vdr.clear();
            vdr.add(new Region(xx, yy,
                    xx + from_cc - 1, yy + from_rc - 1));
            ((SpreadsheetView) context.getActiveView()).setSelection(vdr);
            // The whole insert, move and delete is committed as one step; its history entry then
            // receives the content data taken before the change.
            UndoSupport.commit(undo, targetView, "插入剪切单元格");
            CompoundEdit history = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(context).getLastEdit();
            if (history != null)
                ((SheetUndoManager) history).setContent(contentData);
            // Collaborators are notified only when auto-calculation was on at entry, which is also
            // the only case where it is switched back on.
            if (isCalc) {
                context.setAutoCalc(true);
                SyncNotifier.insertMoved(context, from_c, from_r, from_cc, from_rc,
                        to_c, to_r, column);
            }
            return true;
        }
        return false;
    }

    /**
     * copyCells' result is passed as the last argument of clearSource. Whole-row or whole-column
     * cuts record a WholeRangeEdit instead of moving formats cell by cell. Page breaks are then
     * updated for the destination first and the source second.
     */
    private static void moveContent(AppContext2 appContext, ClipItem clipData, ClipRange source,
                                    CompoundEdit undo) {
        ClipRange clipData_assistant = (ClipRange) clipData.getAssistant();
        boolean recalculate = copyCells(clipData, source, undo);
        if (((ClipRangeImpl) clipData_assistant).columnCount == 16384
                || ((ClipRangeImpl) clipData_assistant).rowCount == 1048576)
            undo.addEdit(WholeRangeEdit.create(clipData_assistant, source));
        else
            CellFormatMover.moveFormats(appContext, clipData_assistant, source, false, false);
        clearSource(clipData_assistant, source, undo, recalculate);
        if (source.getSheet() != clipData_assistant.getSheet())
            SheetUpdater.update(source.getSheet());
        PageBreaks.update(source.getRowTotal(), source.getColumnTotal(),
                ((ClipRangeImpl) source).rowCount, ((ClipRangeImpl) source).columnCount, source.getSheet());
        PageBreaks.update(clipData_assistant.getRowTotal(),
                clipData_assistant.getColumnTotal(), ((ClipRangeImpl) clipData_assistant).rowCount,
                ((ClipRangeImpl) clipData_assistant).columnCount, clipData_assistant.getSheet());
    }

    /**
     * Empties the cut area after copyCells. The loop extent uses rowSpan and getColumnSpan, while
     * the queried rectangle uses rowCount and columnCount.
     */
    private static void clearSource(ClipRange sourceData, ClipRange source,
                                    CompoundEdit undo, boolean recalculate) {
        int from_c = ((ClipRangeImpl) sourceData).startRow;
        int from_r = ((ClipRangeImpl) sourceData).startColumn;
        int from_cc = ((ClipRangeImpl) sourceData).rowSpan;
        int from_rc = sourceData.getColumnSpan();
        Sheet fromSheet = sourceData.getSheet();
        int to_sheet_num = source.getSheetCount();
        Rectangle range = new Rectangle(((ClipRangeImpl) source).startRow,
                ((ClipRangeImpl) source).startColumn, ((ClipRangeImpl) source).rowCount,
                ((ClipRangeImpl) source).columnCount);
        boolean sameSheet = sourceData.getName() == source.getName()
                && fromSheet.getIndex() == to_sheet_num;
        boolean recalculate_shape = false;
        // A change event is fired on the source sheet only when the two ranges carry different
        // workbook names.
        if (sourceData.getName() != source.getName()) {
            fromSheet.fireChange(2L);
        }
        // A Boolean answer to the "clearFormat" query decides between removing each cell (true,
        // the default when no Boolean comes back) and keeping the cell with its value and two
        // attributes cleared.
        Object obj = fromSheet.getWorkbook().queryRangeAction(fromSheet,
                new Region(from_c, from_r,
                        from_c + ((ClipRangeImpl) sourceData).rowCount - 1,
                        from_r + ((ClipRangeImpl) sourceData).columnCount - 1),
                "clearFormat", 32);
        boolean update = true;
        if (obj != null && obj instanceof Boolean) {
            update = (Boolean) obj;
        }
        // 从大到小删除
        for (int i = from_c + from_cc - 1; i >= from_c; i--)
            for (int j = from_r + from_rc - 1; j >= from_r; j--) {
                Object object = fromSheet.getCellValue(i, j);
                // Comments are removed from source cells only when moving to another sheet; on the
                // same sheet copyCells has already moved them to their new cells.
                if (!sameSheet) {
                    Cell cell = fromSheet.getCell(i, j);
                    if (cell instanceof CellImpl) {
                        int id = cell.getAttribute(32716);
                        if (CommonUtil.isValidId(id)) {
                            ISolidObject solid = fromSheet
                                    .getCommentObject(id);
                            if (solid != null) {
                                ActionList redo = fromSheet.getShapeModel().removeObject(solid, 0);
                                undo.addEdit(redo);
                                recalculate_shape = true;
                            }
                        }
                    }
                }
                // On the same sheet, cells inside the destination rectangle already hold moved
                // content, so clearing them would erase the result.
                if (sameSheet && range.contains(i, j)) {
                    // 被覆盖区不删除
                } else {
                    // Embedded objects are released and chart links detached before the cell
                    // itself is cleared.
                    if (object instanceof EmbeddedObject) {
                        ClipSupport.releaseObject(object);
                    } else if (object instanceof ChartLink) {
                        ((ChartLink) object).detach(fromSheet.getStore(),
                                24,
                                fromSheet.getStore().getOwnerId());
                        fromSheet.setCellObject(i, j, null);
                    }
                    if (update) {
                        // 真的删掉单元格
                        fromSheet.setCell(i, j, null);
                    } else {
                        // 清除所有的内容
                        Cell cell = fromSheet.getCell(i, j);
                        if (cell instanceof CellImpl) {
                            if (CommonUtil.isValidId(cell
                                    .getAttribute(32716)))
                                ((CellImpl) cell).removeAttribute(32716);
                            if (CommonUtil.isValidId(cell
                                    .getAttribute(32715)))
                                ((CellImpl) cell).removeAttribute(32715);
                        }
                        fromSheet.setCellValue(i, j, null);
                    }
                }
            }
        if (recalculate_shape) {
            if (((SheetShapeModel) fromSheet.getShapeModel())
                    .getOwnerView() != null)
                ((SheetShapeModel) fromSheet.getShapeModel())
                        .getOwnerView().setChanged(true);

        }
    }

    /**
     * Copies each cut cell into the destination and returns the destroy flag handed to
     * clearSource. It starts true and becomes false when a source cell object is reused directly,
     * taken from CellPool, or is null in the calc branches. Returns false at once when the clip's
     * source object type is -1.
     */
    private static boolean copyCells(ClipItem clipData, ClipRange source,
                                     CompoundEdit undo) {
        ClipRange clipData_assistant = (ClipRange) clipData.getAssistant();
        int from_c = ((ClipRangeImpl) clipData_assistant).startRow;
        int from_r = ((ClipRangeImpl) clipData_assistant).startColumn;
        int to_c = ((ClipRangeImpl) source).startRow;
        int to_r = ((ClipRangeImpl) source).startColumn;
        int from_cc = ((ClipRangeImpl) clipData_assistant).rowCount;
        int from_rc = ((ClipRangeImpl) clipData_assistant).columnCount;

        Workbook targetView = source.getWorkbook();
        Workbook sourceView = clipData_assistant.getWorkbook();
        String toSheetName = ((ClipRangeImpl) source).sheetName;
        String fromSheetName = ((ClipRangeImpl) clipData_assistant).sheetName;
        String targetDataSource = sourceView.getBookName();
        String targetDataSourcePath = sourceView.getBookPath();
        Sheet targetSheet = source.getSheet();
        Sheet sourceSheet = clipData_assistant.getSheet();
        int targetSheetIndex = ((ClipRangeImpl) source).sheetIndex;
        int sourceSheetIndex = ((ClipRangeImpl) clipData_assistant).sheetIndex;
        Rectangle old_range = new Rectangle(from_c, from_r,
                from_cc, from_rc);
        boolean intersection = old_range.intersects(to_c, to_r,
                ((ClipRangeImpl) source).rowCount,
                ((ClipRangeImpl) source).columnCount);
        // is_equals is true when source and destination rectangles coincide exactly; an overlap
        // that is not an exact match clears the source selection further down.
        boolean is_equals = from_c == to_c && from_r == to_r
                && from_cc == ((ClipRangeImpl) source).rowCount
                && from_rc == ((ClipRangeImpl) source).columnCount;
        boolean sameSheet = clipData_assistant.getName() == source.getName()
                && sourceSheet.getIndex() == targetSheet.getIndex();
        boolean recalculate_shape = false;
        Sheet fromSheet = sourceSheet;

        // More than one running EIO forces every non-null cell onto the calc path and makes
        // cross-sheet copies pass through CellAdjuster.
        int ecount = ENativeMethods
                .getRuningEIOCount();
        if (clipData.getSourceObjectType() == -1)
            return false;
        // On the same sheet an "ECut" event is fired over the source before copying (flag true)
        // and over the destination after (flag false).
        if (sameSheet) {
            sourceView.fireRangeEvent(fromSheet,
                    new Region[]{new Region(from_c, from_r,
                            from_c + from_cc - 1,
                            from_r + from_rc - 1)},
                    "ECut", 107, true, undo);
        }
        boolean destroy = true;
        Cell cell = null;
        // Copying to a different sheet that has its own style pool forces explicit style handling
        // for every destination cell.
        boolean change_style_pool = sourceSheet != targetSheet
                && targetSheet.getStylePoolId() > -1;
        Workbook dataBook = clipData.getDataBinder().getActiveSheet();
        BookData doorsAdapter = fromSheet.getBookData();
        if (sameSheet && intersection && !is_equals)
            clipData_assistant.selectRange(null);
        Object data = null;
        boolean first_cell_recalc = false;
        boolean showDots = clipData_assistant.isGridLines();
        // Cells are walked from the bottom-right corner back to the top-left.
        for (int i = from_cc - 1; i >= 0; i--) {
            int to_c_i = to_c + i;
            // When a row style, column style or style-pool change applies, a null or unstyled cell
            // is written with style -2 instead of being left plain.
            boolean to_c_i_notnull = (change_style_pool || targetSheet.getRowStyle(to_c_i) > -1);
            for (int j = from_rc - 1; j >= 0; j--) {
                int to_r_j = to_r + j;
                boolean to_r_j_notnull = (change_style_pool || to_c_i_notnull || targetSheet.getColumnStyle(to_r_j) > -1);
                cell = clipData_assistant.getCellAt(null, i,
                        j);
                // false only for plain cells that can be copied directly
                boolean calc = cell instanceof CellImpl;
                // The calc flag routes cell implementations, chart links, chart holders, field
                // values and link objects through the cloning branches below.
                calc |= (cell != null && cell.getValue() instanceof ChartLink);
                calc |= (cell != null && cell
                        .getValue() instanceof ChartHolder);
                calc |= (cell != null && cell
                        .getValue() instanceof FieldValue);
                calc |= ecount > 1;
                calc |= (cell != null && cell
                        .getValue() instanceof LinkObject);
                // In a restricted book, only plain cells or same-sheet moves are copied; other
                // cells are skipped.
                if (!targetSheet.getBookData().isRestricted() || !calc || sameSheet) {
                    Cell toCell = targetSheet.getCell(to_c_i,
                            to_r_j);
                    Object toObject = toCell == null ? null
                            : toCell.getValue();
                    // An existing destination cell outside the source rectangle loses its comment
                    // shape, which is recorded for undo. Otherwise an embedded object or chart
                    // link already in the destination is released or detached.
                    if (toCell instanceof CellImpl
                            && !old_range.contains(to_c_i, to_r_j)
                            && !targetSheet.getBookData()
                                .isRestricted()) {
                        int id = toCell
                                .getAttribute(32716);
                        if (CommonUtil.isValidId(id)) {
                            ISolidObject solid = targetSheet
                                    .getCommentObject(id);
                            if (solid != null) {
                                ActionList redo = targetSheet
                                        .getShapeModel()
                                        .removeObject(
                                                solid,
                                                0);
                                undo.addEdit(redo);
                                recalculate_shape = true;
                            }
                        }
                    } else if (toObject instanceof EmbeddedObject)
                        ClipSupport.releaseObject(toObject);
                    else if (toObject instanceof ChartLink) {
                        ((ChartLink) toObject)
                                .detach(targetSheet
                                                .getStore(),
                                        24,
                                        targetSheet
                                                .getStore().getOwnerId());
                        targetSheet
                                .setCellObject(i, j, null);
                    }
                    toObject = null;
                    // Plain-cell path. A null source clears the target. The same workbook without
                    // grid lines (or a non-AttributeSet value) reuses the cell object, cloning it
                    // when grid lines show. Without BookData, a CellPool cell is used when there
                    // is no data binder sheet; every other case clones.
                    if (!calc) {
                        if (cell == null)
                            toCell = null;
                        else if ((sameSheet && !showDots
                                || !(cell
                                .getValue() instanceof AttributeSet))
                                && clipData_assistant
                                .getName() == source
                                .getName()) {
                            if (showDots) {
                                toCell = (Cell) ((CloneableCell) cell)
                                        .clone(
                                                fromSheet,
                                                -1,
                                                targetSheet,
                                                -1,
                                                0);
                            } else {
                                toCell = cell;
                                destroy = false;
                            }
                        } else if (doorsAdapter == null) {
                            if (dataBook == null) {
                                toCell = CellPool
                                        .getCell(cell
                                                .getValue());
                                destroy = false;
                            } else
                                toCell = (Cell) ((CloneableCell) cell)
                                        .clone(
                                                fromSheet,
                                                -1,
                                                targetSheet,
                                                -1,
                                                0);
                        } else {
                            toCell = (Cell) ((CloneableCell) cell)
                                    .clone(
                                            fromSheet,
                                            -1,
                                            targetSheet,
                                            -1,
                                            0);
                        }
                    } else if (sameSheet) {
                        // Same-sheet calc path: a cell's comment shape is re-pointed to the new
                        // cell and saved, with a CommentMoveEdit recorded. The cell is copied with
                        // copyTo when grid lines show and reused otherwise.
                        if (cell instanceof CellImpl) {
                            int id = cell
                                    .getAttribute(32716);
                            if (CommonUtil.isValidId(id)) {
                                ISolidObject solid = targetSheet
                                        .getCommentObject(id);
                                if (solid != null
                                        && !targetSheet
                                        .getBookData()
                                        .isRestricted()) {
                                    undo.addEdit(new CommentMoveEdit(
                                            solid));
                                    solid.setCommentRow(to_c_i);
                                    solid.setCommentColumn(to_r_j);
                                    solid.justSave(
                                            targetSheet
                                                    .getBookData()
                                                    .getSaveContext(),
                                            targetSheet
                                                    .getStore(),
                                            49,
                                            id,
                                            false, 0);

                                }
                            }
                            if (showDots) {
                                toCell = (Cell) cell
                                        .copyTo(fromSheet,
                                                -1,
                                                targetSheet,
                                                -1,
                                                0, false);
                            } else {
                                toCell = cell;
                                destroy = false;
                            }
                        } else {
                            // Non-CellImpl values on the same sheet are cloned with flag
                            // 1342177280. A null source clears the target and marks destroy false.
                            if (cell != null) {
                                toCell = (Cell) ((CloneableCell) cell)
                                        .clone(
                                                fromSheet,
                                                -1,
                                                targetSheet,
                                                -1,
                                                1342177280);
                            } else {
                                toCell = null;
                                destroy = false;
                            }
                        }
                    } else {
                        // Cross-sheet calc path: clone with flag 1342177280, then adjust the copy
                        // for the target sheet when more than one EIO is running.
                        if (cell != null) {
                            toCell = (Cell) ((CloneableCell) cell)
                                    .clone(
                                            fromSheet,
                                            -1,
                                            targetSheet,
                                            -1,
                                            1342177280);
                        } else {
                            toCell = null;
                            destroy = false;
                        }

                        if (ecount > 1 && toCell != null) {
                            CellAdjuster.adjust(toCell,
                                    targetSheet);
                        }
                    }
                    // 处理单元格内容和样式
                    if (to_r_j_notnull) {
                        // With explicit styling, a null cell becomes format -2 with no value, and
                        // a cell without a style index is written as a copy styled -2.
                        if (toCell == null) {
                            targetSheet
                                    .setCellFormat(to_c_i,
                                            to_r_j,
                                            -2);
                            targetSheet.setCellValue(
                                    to_c_i, to_r_j,
                                    null);
                        } else if (toCell.getStyleIndex() == -1) {
                            targetSheet.setCell(to_c_i,
                                    to_r_j, toCell
                                            .withStyle(-2));
                        } else
                            targetSheet.setCell(to_c_i,
                                    to_r_j, toCell);
                    } else {
                        targetSheet.setCell(to_c_i, to_r_j,
                                toCell);
                    }
                    {
                        // After the write, link and chart values in the destination need follow-up
                        // so they refer to the right place.
                        Object to_sheet_object = toCell == null ? null
                                : toCell.getValue();
                        if (to_sheet_object != null
                                && to_sheet_object instanceof LinkObject) {
                            LinkObject link_object = (LinkObject) to_sheet_object;
                            int link_type = link_object
                                    .getLinkType();
                            // Link type 1 is rebuilt from the source sheet's link range, using
                            // offsets from that range's corner and keeping the old result. For a
                            // range at row 5, column 2 and a source cell at row 8, column 3, the
                            // offsets passed are column 1 then row 3.
                            if (link_type == 1) {
                                int index = link_object
                                        .getRangeIndex();
                                LinkRange range = fromSheet
                                        .getLinkRanges()[index];
                                Object r_object = link_object
                                        .getResult();
                                to_sheet_object = LinkFormulas
                                        .createControlLink(range.getContent(),
                                                j + from_r
                                                        - range.getColumn(),
                                                i + from_c
                                                        - range.getRow(),
                                                fromSheet,
                                                i + from_c,
                                                j + from_r,
                                                true);
                                ((LinkObject) to_sheet_object)
                                        .setResult(r_object);
                                targetSheet.setCellValue(to_c_i,
                                        to_r_j,
                                        to_sheet_object);
                            }
                            // Across sheets the link is re-pointed at the target with the source
                            // book's name and path. Names it uses are copied unless the link type
                            // is 3. On the same sheet only the 0x8002 bits of the formula flags
                            // are kept.
                            if (!sameSheet) {
                                to_sheet_object = LinkFormulas
                                        .relink(
                                                sourceView,
                                                targetView,
                                                to_sheet_object,
                                                targetDataSource,
                                                targetDataSourcePath,
                                                sourceSheetIndex,
                                                targetSheetIndex,
                                                fromSheetName == toSheetName);
                                if (link_type != 3)
                                    copyNames(fromSheet,
                                            targetSheet,
                                            (LinkObject) to_sheet_object,
                                            true);
                                targetSheet
                                        .setCellValue(to_c_i,
                                                to_r_j,
                                                to_sheet_object);
                            } else {
                                ((FormulaObject) to_sheet_object).flags &= 0x8002;
                            }
                        } else if (to_sheet_object instanceof ChartHolder) {
                            // Chart data is saved again into the target sheet's save context with
                            // the holder's shape and mode.
                            ChartData chartData = ((ChartHolder) to_sheet_object)
                                    .getChartData();
                            if (chartData != null)
                                chartData
                                        .justSave(
                                                targetSheet
                                                        .getBookData()
                                                        .getSaveContext(),
                                                ((ChartHolder) to_sheet_object)
                                                        .getShape(),
                                                ((ChartHolder) to_sheet_object)
                                                        .getMode(),
                                                0, false, 0);
                        }
                    }
                }
            }
        }
        if (sameSheet) {
            targetView.fireRangeEvent(targetSheet,
                    new Region[]{new Region(to_c, to_r,
                            to_c + from_cc - 1,
                            to_r + from_rc - 1)},
                    "ECut", 107, false, undo);
        }
        // Objects attached to the range follow a cross-sheet move, but not while the target
        // workbook is loading.
        if (!sameSheet
                && !targetSheet.getWorkbook().isLoading()) {
            CutHelper.moveRangeObjects(clipData_assistant, source, true, undo);
        }
        if (!targetSheet.getBookData().isRestricted())
            ((SheetShapeModel) targetSheet.getShapeModel())
                    .getLayout().refresh();
        if (first_cell_recalc) {
            CalcEngine.recalculate();
        }
        // When any target comment was removed, the sheet is notified. If no comments remain,
        // actions 389 and 410 are disabled and comment display is switched off.
        if (recalculate_shape) {
            targetSheet.fireChange(131072L);
            if (!CellEditor2.hasComments(targetSheet)) {
                targetView.getMainControl().getActionManager().setEnabled3(389, false);
                targetView.getMainControl().getActionManager().setEnabled3(410, false);
                targetView.getMainControl().getStatus().showComments = false;
            }
        }
        return destroy;
    }

    /**
     * Acts only across workbooks and for a non-null link. Each name token (type 107) in the link
     * has its name text looked up in the source book and defined in the destination book. A named
     * range is defined as an external reference string; any other name is defined with its formula
     * text. With is_changed_refer true, the token's index is also re-pointed to the destination's
     * index for that name.
     */
    private static void copyNames(Sheet sourceSheet, Sheet targetSheet,
                                  LinkObject assistant,
                                  boolean is_changed_refer) {
        Workbook sourceView = sourceSheet.getWorkbook();
        Workbook destView = targetSheet.getWorkbook();
        if (sourceView != destView && assistant != null) {
            FormulaToken[] items = assistant.getTokens();
            FormulaToken item;
            FormulaObject chart;
            String sourceRef;
            for (int i = 0; i < items.length; i++) {
                item = items[i];
                if (item.type == 107) {
                    NameToken property = (NameToken) item;
                    // Masking with 0xffff reads the stored short index as unsigned, so a stored -1
                    // becomes 65535.
                    String definedName = sourceView.getNameAt(property.nameIndex & 0xffff);
                    if (is_changed_refer) {
                        property.nameIndex = (short) destView
                                .getNameIndex(definedName);
                    }
                    NamedRange am = sourceView.findNamedRange(definedName);
                    if (am != null) {
                        chart = null;
                        String path = sourceView.getBookPath();
                        String filename = sourceView.getBookName();
                        String sheetname = sourceSheet.getName();
                        // Builds "='", path, "[", file name, "]", sheet name, "'!" followed by the
                        // range text of the named range's first and last row and column.
                        sourceRef = "='"
                                .concat(path)
                                .concat("[")
                                .concat(filename)
                                .concat("]")
                                .concat(sheetname)
                                .concat("'!")
                                .concat(CommonUtil.toRangeString(am.getFirstRow(), am
                                        .getFirstColumn(), am.getLastRow(), am.getLastColumn()));
                    } else {
                        chart = (FormulaObject) NameManager
                                .forBook(sourceView)
                                .findName(sourceSheet, definedName)
                                .getValue();
                        sourceRef = FormulaText.toText(chart
                                .getExpression(), sourceSheet, sourceSheet
                                .getScrollX(), sourceSheet
                                .getScrollY(), true);
                    }
                    NameManager.define(
                            destView, definedName, sourceRef);

                    // Recursion sends the name's own formula with is_changed_refer false, so names
                    // nested inside it are defined too but its tokens keep their source indexes. A
                    // named range passes null, which ends the recursion at once.
                    copyNames(sourceSheet, targetSheet, chart, false);
                }
            }
            return;
        }
    }

    /**
     * Shifts print ranges of the key's sheet that fall inside the key's bounds by the difference
     * between the destination's and the key's row and column totals. The list is walked from its
     * end, and null ranges or areas are skipped.
     */
    static void movePrintAreas(
            ClipRange key,
            ClipRange destprops) {
        int prt_nums_start_row = key.getRowTotal();
        int prt_nums_start_col = key.getColumnTotal();
        int pages_cnts = key.getPageCount();
        int inc = key.getFirstRow();
        int prt_nums_start_row2 = destprops.getRowTotal();
        int prt_nums_start_col2 = destprops.getColumnTotal();
        PrintRanges ranges = PrintRanges.get(key.getWorkbook(), key
                .getSheet());
        int[] area;
        Vector vector = ranges.getItems();
        int count = vector.size();
        while (count-- > 0) {
            PrintRange page_range = (PrintRange) vector
                    .get(count);
            if (page_range == null)
                continue;
            area = page_range.getRange();
            if (area == null)
                continue;
            // An area is moved only when area[0] and area[1] are at least the key's row and column
            // totals, and area[2] and area[3] do not exceed the key's page count and first row.
            if (prt_nums_start_row > area[0]
                    || prt_nums_start_col > area[1]
                    || pages_cnts < area[2]
                    || inc < area[3])
                continue;
            // Only the first two entries are shifted. For example, a key row total of 10, a
            // destination row total of 20 and area[0] of 12 give 22.
            area[0] = prt_nums_start_row2
                    + area[0]
                    - prt_nums_start_row;
            area[1] = prt_nums_start_col2
                    + area[1]
                    - prt_nums_start_col;
            page_range.setRange(area);
        }
    }

}
