/*
 * Keeps a sheet's drawing objects in step with row and column changes by updating both each
 * object's cell anchors (start and end row, column and in-cell offsets) and its sheet coordinates.
 * The public prepare methods load every layer object and open a CompoundEdit bracketed by
 * ShapeRestoreAction entries, with a ShapesEdit of the visible objects. They then either rederive
 * positions through moveObjects or shift objects for a range through adjustObjectsInRange, and
 * finish by refreshing connectors, ending resizes when a mediator exists and firing a selection
 * event. The shift path depends on state set beforehand: setMode fixes mode and rowMode, and
 * getRangeBounds or setCellBounds fills cellBounds, without which placeByComment leaves objects
 * untouched. mirrorWidth is captured at the start of each pass so right-to-left sheets mirror
 * every x against the same width.
 */
package app.chart.interaction;

import app.dalsavia.AppState;
import app.clipboard.SelectionEvent;
import app.chart.interaction.ShapeDragHelper;
import app.draw.action.ShapeAnchors;
import app.draw.action.ShapesEdit;
import app.shape.connector.ConnectorShape;
import app.shape.connector.ConnectorShape2;
import app.layout4.LayoutRules;
import app.shape.GroupShape;
import app.shape.GroupShape2;
import app.shape.ShapeUtil;
import app.shape.JalsaLioShape;
import app.sheet.edit.SheetUtil;
import app.editor.input.TextContent;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetUtils;
import emo.commonkit.image.ShapeUtils;
import emo.doors.Anchored;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Instances carry per-operation state (mode, rowMode, cellBounds, range, mirrorWidth), so a caller
 * configures them with setMode and getRangeBounds before asking for a range shift.
 */
public class ShapeAnchorHandler implements Anchored {
    /**
     * Starts at 1. Values 2 to 9 select row or column handling in moveByMode, getRangeRect,
     * computeCommentOffset and computeSnapOffset. Any other value makes moveByMode do nothing and
     * makes getRangeRect use the exact range rectangle.
     */
    private int mode;
    /**
     * True selects vertical shifting in computeSnapOffset and computeCommentOffset. It starts true
     * although mode starts at 1, and only setMode recomputes it from mode.
     */
    private boolean rowMode;
    /**
     * Range rectangle as {left, top, right, bottom} in sheet coordinates, filled by getRangeBounds
     * or setCellBounds; while null, placeByComment returns without touching any object.
     */
    private float[] cellBounds;
    /**
     * Total sheet width taken at the start of each pass; on right-to-left sheets every x is
     * mirrored as mirrorWidth - x.
     */
    private int mirrorWidth;
    SheetModel2 sheetContext;
    SpreadsheetView layoutInfo;
    public static boolean enabled;
    /**
     * Range last passed to getRangeBounds; computeSnapOffset reads its start and end rows and
     * columns for modes 2, 4, 6 and 8 and uses -1 for each while it is null.
     */
    private CellRange range;
    /**
     * -1 means unset. When set, a mode 2 insertion shifts shapes by this value truncated to an int
     * instead of by the computed row heights.
     */
    private float fixedWidth;

    public ShapeAnchorHandler(final SheetModel2 sheet) {
        this.mode = 1;
        this.rowMode = true;
        this.fixedWidth = -1.0f;
        this.sheetContext = sheet;
        // The view is captured once here, while most methods fetch it again through sheetContext;
        // setContext replaces both together.
        this.layoutInfo = sheet.getSpreadsheetView();
    }

    public void setMode(final int mode) {
        // The assignment stores mode before the tests run. Modes 2, 3, 6 and 7 give rowMode true
        // and every other value gives false, so setMode(6) selects rows and setMode(4) selects
        // columns.
        if (((this.mode = mode) != 2) && (mode != 3) && (mode != 6) && (mode != 7)) {
            this.rowMode = false;
        }
        else {
            this.rowMode = true;
        }
    }

    public ActionList prepareAll() {
        // A null range list reaches moveObjects as start and end -1, for which compareWithRange
        // returns 0, so no object is skipped as lying before the range.
        return this.prepareCommand(null, true);
    }

    public ActionList prepareCommand(final Vector vector, final boolean byRows) {
        CellRange[] ranges = null;
        if (vector != null) {
            // toArray fills a CellRange array, so every element of the vector must be a CellRange
            // or an ArrayStoreException is thrown.
            ranges = new CellRange[vector.size()];
            vector.toArray(ranges);
        }
        final CompoundEdit compoundEdit = new CompoundEdit();
        this.applyToObjects(ranges, byRows, compoundEdit);
        // end is called even when applyToObjects returned early, so the caller always receives a
        // non-null edit, which may hold no entries.
        compoundEdit.end();
        return compoundEdit;
    }

    public void applyToObjects(final CellRange[] ranges, final boolean byRows, final CompoundEdit compoundEdit) {

        // A read-only view changes no object and adds nothing to the edit.
        if (this.sheetContext.getSpreadsheetView().isReadOnly()) {
            return;
        }
        final SheetShapeModel sheetShapeModel = (SheetShapeModel) this.sheetContext.getShapeModel();
        ISolidObject[] objects = sheetShapeModel.getAllLayerObjects();
        final IShapeMediator mediator = this.sheetContext.getSpreadsheetView().getShapeControl().getMediator();
        // In picture-clip mode the view's picture objects are merged into the list so they are
        // repositioned with everything else.
        if (mediator != null && mediator.getView() != null && mediator.getView().isPictureClip()) {
            objects = ShapeUtils.insertPictureObjects(objects, mediator.getView());
        }
        if (objects == null || objects.length < 1) {
            return;
        }
        // Taken before any object moves so that all right-to-left mirroring in this pass uses one
        // width.
        this.mirrorWidth = this.sheetContext.getTotalWidth();
        // The recorded changes are bracketed by two restore actions: a fresh one added first, and
        // this one, built before any object moves, appended after all changes.
        final ShapeRestoreAction shapeRestoreAction = new ShapeRestoreAction(this.sheetContext);
        // A null compoundEdit is allowed; objects still move, but nothing is recorded.
        if (compoundEdit != null) {
            compoundEdit.add(new ShapeRestoreAction(this.sheetContext));
        }
        // The visible-object edit goes in before the moves run.
        final ActionList visibleObjects = this.collectVisibleObjects(objects, sheetShapeModel);
        if (compoundEdit != null) {
            compoundEdit.add(visibleObjects);
        }
        // The ranges are merged into one span of rows or columns. For example, rows 3–5 and 10–12
        // give start 3 and end 12, so objects lying between the two ranges are processed too.
        if (ranges != null && ranges.length > 0) {
            int start;
            int end;
            if (!byRows) {
                start = ranges[0].getLeftColumn();
                end = ranges[0].getRightColumn();
                for (int i = 1; i < ranges.length; ++i) {
                    start = Math.min(start, ranges[i].getLeftColumn());
                    end = Math.max(end, ranges[i].getRightColumn());
                }
            }
            else {
                start = ranges[0].getTopRow();
                end = ranges[0].getBottomRow();
                for (int j = 1; j < ranges.length; ++j) {
                    start = Math.min(start, ranges[j].getTopRow());
                    end = Math.max(end, ranges[j].getBottomRow());
                }
            }
            this.moveObjects(start, end, byRows, objects);
        }
        else {
            // Without ranges every object is processed, and the byRows argument is ignored.
            this.moveObjects(-1, -1, true, objects);
        }
        if (mediator != null) {
            // Runs after every object has moved, so ends of resizes and relayouts see final
            // positions.
            refreshObjects(mediator, objects);
        }
        // The selection change covers all objects and is fired only when obtainMulti returns an
        // event.
        final SelectionEvent obtainMulti = SelectionEvent.obtainMulti(sheetShapeModel.getShapeEditView(), objects);
        if (obtainMulti != null) {
            sheetShapeModel.fireStateChangeEvent(obtainMulti);
        }
        if (compoundEdit != null) {
            compoundEdit.add(shapeRestoreAction);
        }
    }

    public ActionList prepareSizeChange(final CellRange cellRange, final int sizeMode) {
        // Unlike prepareCommand, this returns null rather than an empty edit when nothing can
        // change.
        if (this.sheetContext.getSpreadsheetView().isReadOnly()) {
            return null;
        }
        final SheetShapeModel sheetShapeModel = (SheetShapeModel) this.sheetContext.getShapeModel();
        final ISolidObject[] objects = sheetShapeModel.getAllLayerObjects();
        if (objects == null || objects.length < 1) {
            return null;
        }
        // Captured before any shift, as in applyToObjects.
        this.mirrorWidth = this.sheetContext.getTotalWidth();
        final CompoundEdit compoundEdit = new CompoundEdit();
        // Same bracketing as applyToObjects: a new restore action first, and the one built before
        // the shift last.
        compoundEdit.add(new ShapeRestoreAction(this.sheetContext));
        final ShapeRestoreAction shapeRestoreAction = new ShapeRestoreAction(this.sheetContext);
        compoundEdit.add(this.collectVisibleObjects(objects, sheetShapeModel));
        // insert is false here; only sizeMode 3 or 5 allows adjustObjectsInRange to remove an
        // object that collapsed to zero width or height inside the range.
        this.adjustObjectsInRange(cellRange, false, objects, sizeMode, compoundEdit);
        final IShapeMediator mediator = this.sheetContext.getSpreadsheetView().getShapeControl().getMediator();
        if (mediator != null) {
            refreshObjects(mediator, objects);
        }
        final SelectionEvent obtainMulti = SelectionEvent.obtainMulti(sheetShapeModel.getShapeEditView(), objects);
        if (obtainMulti != null) {
            sheetShapeModel.fireStateChangeEvent(obtainMulti);
        }
        compoundEdit.add(shapeRestoreAction);
        compoundEdit.end();
        return compoundEdit;
    }

    public ActionList prepareMoveShift(final CellRange cellRange) {
        if (this.sheetContext.getSpreadsheetView().isReadOnly()) {
            return null;
        }
        final SheetShapeModel sheetShapeModel = (SheetShapeModel) this.sheetContext.getShapeModel();
        final ISolidObject[] objects = sheetShapeModel.getAllLayerObjects();
        if (objects == null || objects.length < 1) {
            return null;
        }
        this.mirrorWidth = this.sheetContext.getTotalWidth();
        final CompoundEdit compoundEdit = new CompoundEdit();
        compoundEdit.add(new ShapeRestoreAction(this.sheetContext));
        final ShapeRestoreAction shapeRestoreAction = new ShapeRestoreAction(this.sheetContext);
        compoundEdit.add(this.collectVisibleObjects(objects, sheetShapeModel));
        // insert is true with sizeMode -1, so this path grows or moves objects and never removes
        // one.
        this.adjustObjectsInRange(cellRange, true, objects, -1, compoundEdit);
        final IShapeMediator mediator = this.sheetContext.getSpreadsheetView().getShapeControl().getMediator();
        if (mediator != null) {
            refreshObjects(mediator, objects);
        }
        final SelectionEvent obtainMulti = SelectionEvent.obtainMulti(sheetShapeModel.getShapeEditView(), objects);
        if (obtainMulti != null) {
            sheetShapeModel.fireStateChangeEvent(obtainMulti);
        }
        compoundEdit.add(shapeRestoreAction);
        compoundEdit.end();
        return compoundEdit;
    }

    private ActionList collectVisibleObjects(final ISolidObject[] objects, final SheetShapeModel shapeModel) {
        // If flattening yields null, the top-level array is used unchanged, and a null input gives
        // a null result.
        ISolidObject[] flattened = ShapeObjectUtils.flattenGroupArray(objects);
        if (flattened == null) {
            if (objects == null) {
                return null;
            }
            flattened = objects;
        }
        ISolidObject[] allObjects = flattened;
        // A new array means groups were expanded. The result lists the top-level objects first,
        // then every flattened member whose group is set; for example, 2 top-level objects and 3
        // grouped members give 5 entries.
        if (flattened != objects) {
            int groupedCount = 0;
            // Counted first so the combined array can be sized exactly; members are then appended
            // in reverse of their flattened order.
            for (int i = flattened.length - 1; i >= 0; --i) {
                if (flattened[i].getGroup() != null) {
                    ++groupedCount;
                }
            }
            allObjects = new ISolidObject[groupedCount + objects.length];
            int length = objects.length;
            System.arraycopy(objects, 0, allObjects, 0, length);
            for (int j = flattened.length - 1; j >= 0; --j) {
                if (flattened[j].getGroup() != null) {
                    allObjects[length++] = flattened[j];
                }
            }
        }
        final Vector<ISolidObject> vector = new Vector<>();
        for (int k = 0; allObjects != null && k < allObjects.length; ++k) {
            final ISolidObject obj = allObjects[k];
            // Objects of type 10 are kept only when visible; every other type goes on to the
            // emptiness filter.
            if (obj.getObjectType() != 10 || obj.isVisible()) {
                final SolidContentInterface dataByPointer = obj.getDataByPointer();
                // Both the fill and the line test pass getFillAttRow as the row argument; only the
                // third argument differs.
                final boolean fillFlag = CellAttributes3.isFillVisible(obj.getShareAttLib(), obj.getFillAttRow(), obj.getFillAttLib());
                final boolean lineFlag = CellAttributes3.isFillVisible(obj.getShareAttLib(), obj.getFillAttRow(), obj.getLineOtherLib());
                final Rectangle2D.Float showBounds = obj.getShowBounds(1);
                // Tiny means narrower than 10 and lower than 5 at once; missing show bounds never
                // count as tiny.
                final boolean tinyBounds = showBounds != null && showBounds.getWidth() < 10.0 && showBounds.getHeight() < 5.0;
                final float startCellHorScale = obj.getStartCellHorScale();
                final float startCellVerScale = obj.getStartCellVerScale();
                final float endCellHorScale = obj.getEndCellHorScale();
                final float endCellVerScale = obj.getEndCellVerScale();
                // True only when both end scales are strictly greater than the matching start
                // scales.
                final boolean endAfterStart = endCellHorScale > startCellHorScale && endCellVerScale > startCellVerScale;
                if (dataByPointer instanceof TextContent) {
                    final TextContent textContent = (TextContent) dataByPointer;
                    String trim = null;
                    if (textContent != null && textContent.getContentText() != null) {
                        trim = textContent.getContentText().trim();
                    }
                    final boolean hasText = trim != null && trim.length() >= 1;
                    // A text object is dropped only when it has no visible fill, no visible line,
                    // no text after trimming, tiny bounds and endAfterStart; whitespace-only text
                    // counts as empty.
                    if (!fillFlag && !lineFlag && !hasText && tinyBounds && endAfterStart) {
                        continue;
                    }
                }
                else if (dataByPointer == null && !fillFlag && !lineFlag && tinyBounds && endAfterStart) {
                    continue;
                }
                vector.add(obj);
            }
        }
        final ISolidObject[] visible = new ISolidObject[vector.size()];
        for (int l = 0; l < vector.size(); ++l) {
            visible[l] = vector.get(l);
        }
        // Without a change listener there is no mediator for the edit, so null is returned.
        final ShapeDragHelper changeListener = shapeModel.getChangeListener();
        if (changeListener != null) {
            return new ShapesEdit(changeListener.getMediator(), visible, 10, true, false);
        }
        return null;
    }

    private void adjustObjectsInRange(final CellRange cellRange, final boolean insert, final ISolidObject[] objects, final int sizeMode, final CompoundEdit compoundEdit) {
        // Fetched once because every changed object is saved with the same state and cell data.
        final AppState appState = this.sheetContext.getSpreadsheetView().getAppState();
        final DoorData cellData = this.sheetContext.getCellData();
        final ShapeModel shapeModel = this.sheetContext.getShapeModel();
        for (int i = 0; i < objects.length; ++i) {
            final ISolidObject solidObject = objects[i];
            final int topRow = cellRange.getTopRow();
            final int bottomRow = cellRange.getBottomRow();
            final int leftColumn = cellRange.getLeftColumn();
            final int rightColumn = cellRange.getRightColumn();
            final ShapeSnapshot shapeSnapshot = new ShapeSnapshot(solidObject);
            // The containment flags are computed before placeByComment changes the anchors, so
            // they describe where the object was before the shift.
            final boolean insideRange = solidObject.getStartColumn() >= leftColumn && solidObject.getEndColumn() <= rightColumn && solidObject.getStartRow() >= topRow && solidObject.getEndRow() <= bottomRow;
            // Row containment counts only when sizeMode is 3, and column containment (next line)
            // only when it is 5.
            final boolean insideRows = sizeMode == 3 && solidObject.getStartRow() >= topRow && solidObject.getEndRow() <= bottomRow;
            final boolean insideColumns = sizeMode == 5 && solidObject.getStartColumn() >= leftColumn && solidObject.getEndColumn() <= rightColumn;
            placeByComment(this.sheetContext, cellRange, solidObject, insert);
            // These points come from the anchors as they stand after placeByComment.
            final Point2D.Float startPoint = (Point2D.Float) SheetUtil.getCellPosition(this.sheetContext, solidObject.getStartRow(), solidObject.getStartColumn(), solidObject.getStartCellHorScale(), solidObject.getStartCellVerScale());
            final Point2D.Float endPoint = (Point2D.Float) SheetUtil.getCellPosition(this.sheetContext, solidObject.getEndRow(), solidObject.getEndColumn(), solidObject.getEndCellHorScale(), solidObject.getEndCellVerScale());
            // Saving happens only when the snapshot shows a real change.
            if (shapeSnapshot.differsFrom(solidObject)) {
                solidObject.justSave(appState, cellData, 49, solidObject.getColumnNumber(), false, 0);
            }
            // On a removal pass, an object that lay inside the range and now has zero width or
            // zero height is deleted. For example, an object on rows 4–5 inside removed rows 4–6
            // ends with equal start and end y, so its removal edit joins compoundEdit.
            if (!insert && (insideRange || insideRows || insideColumns) && (endPoint.x - startPoint.x == 0.0f || endPoint.y - startPoint.y == 0.0f)) {
                compoundEdit.add(shapeModel.removeObjects(new ISolidObject[] { solidObject }, 0));
            }
        }
        // A second pass, so each connector is refreshed only after both of its end objects have
        // reached their final places.
        for (int j = 0; j < objects.length; ++j) {
            final IBaseShape shapeByPointer = objects[j].getShapeByPointer();
            if (shapeByPointer instanceof ConnectorShape2) {
                updateConnectorShape(shapeByPointer);
            }
            else if (objects[j].isGroup()) {
                final ISolidObject[] children = ((GroupShape2) objects[j]).getObjects();
                for (int k = children.length - 1; k >= 0; --k) {
                    final IBaseShape childShape = children[k].getShapeByPointer();
                    if (childShape instanceof ConnectorShape2) {
                        updateConnectorShape(childShape);
                    }
                }
            }
        }
    }

    public ActionList createDragCommand(final float oldScale, final float newScale, final EmbeddedShapeView embeddedShapeView) {
        // Builds the action only; neither this handler nor any object changes here.
        return new ScaleAdjustAction(this, oldScale, newScale, embeddedShapeView);
    }

    public float[] getRangeBounds(final CellRange cellRange) {
        if (this.sheetContext.getSpreadsheetView().isReadOnly()) {
            return null;
        }
        // The object list comes from call(1, null). When it is empty, or the range is null,
        // cellBounds and range keep their previous values.
        final ISolidObject[] objects = (ISolidObject[]) this.sheetContext.getShapeModel().call(1, null);
        if (objects == null || objects.length < 1) {
            return null;
        }
        if (cellRange == null) {
            return null;
        }
        // Side effect: range and cellBounds are stored for later use by placeByComment,
        // computeSnapOffset and computeCommentOffset.
        this.range = cellRange;
        return this.cellBounds = this.getRangeRect(cellRange);
    }

    public void setCellBounds(final float[] cellBounds) {
        // Lets a caller supply bounds directly; range is not updated, so computeSnapOffset still
        // reads the range from the last getRangeBounds call.
        this.cellBounds = cellBounds;
    }

    private float getRowOffset(final int row) {
        // Summed heights of rows 0 to row - 1 at scale 1, used as the y of the row's top edge;
        // getRangeRect passes bottomRow + 1 to get a bottom edge.
        return this.sheetContext.getRowsHeight(0, row - 1, 1.0f);
    }

    private float getColumnOffset(final int column) {
        // Summed widths of columns 0 to column - 1 at scale 1, used as the x of the column's left
        // edge.
        return this.sheetContext.getColumnsWidth(0, column - 1, 1.0f);
    }

    /**
     * Rederives either coordinates from anchors or anchors from coordinates for every object
     * touching or following the span, then refreshes connectors. The shape model is flagged and
     * loses its focus object before the loop.
     */
    private void moveObjects(final int start, final int end, final boolean byRows, final ISolidObject[] objects) {
        ((SheetShapeModel) this.sheetContext.getShapeModel()).setFlagged(true);
        ((SheetShapeModel) this.sheetContext.getShapeModel()).setFocusObject(null);
        final AppState appState = this.sheetContext.getSpreadsheetView().getAppState();
        final DoorData cellData = this.sheetContext.getCellData();
        for (int i = 0; i < objects.length; ++i) {
            final ISolidObject solidObject = objects[i];
            // Objects entirely before the span keep their place, except type 10 objects, which are
            // always processed.
            if (this.compareWithRange(start, end, byRows, solidObject) == -1) {
                if (solidObject.getObjectType() != 10) {
                    continue;
                }
            }
            // Snapshot taken before any change, so the save below runs only for objects that
            // actually moved.
            final ShapeSnapshot shapeSnapshot = new ShapeSnapshot(solidObject);
            final int cellPosition = solidObject.getCellPosition();
            if (solidObject.getObjectType() == 10) {
                solidObject.setCommentPointChange(true);
            }
            final CellRange[] selectedRanges = this.sheetContext.getSelectedRanges();
            boolean wholeRowsSelected = false;
            boolean wholeColumnsSelected = false;
            final boolean wholeRowEnabled = this.sheetContext.isWholeRowEnabled();
            final boolean wholeColumnEnabled = this.sheetContext.isWholeColumnEnabled();
            // A whole-sheet selection is a single range spanning rows 0–1048575 (or columns
            // 0–16383) while the matching whole-row or whole-column option is on.
            if (selectedRanges != null && selectedRanges.length == 1) {
                final CellRange cellRange = selectedRanges[0];
                if (cellRange.getTopRow() == 0 && cellRange.getBottomRow() == 1048575 && wholeRowEnabled) {
                    wholeRowsSelected = true;
                }
                if (cellRange.getLeftColumn() == 0 && cellRange.getRightColumn() == 16383 && wholeColumnEnabled) {
                    wholeColumnsSelected = true;
                }
            }
            // The hide check runs for cell position 0, for type 10 objects that are shown or
            // already hidden, and for anchored objects while a whole row or column selection
            // exists.
            if (cellPosition == 0
                    || (solidObject.getObjectType() == 10 && (solidObject.getCommentVisible() == 1 || solidObject.getHide() > 0))
                    || (cellPosition != 0 && (wholeRowsSelected || wholeColumnsSelected))) {
                // Objects whose hide value is 1 are skipped without calling hideIfOutside, so
                // their hide value is never updated here.
                if (solidObject.getHide() == 1) {
                    continue;
                }
                final boolean hidden = hideIfOutside(this.sheetContext, solidObject);
                // Every false return from hideIfOutside also sets hide to 0, so this skips an
                // object exactly when hideIfOutside returned true.
                if ((solidObject.getHide() > 0 && !hidden) || hidden) {
                    continue;
                }
            }
            // Anchored type 10 objects stop here, after any hide update above.
            if (solidObject.getObjectType() == 10 && cellPosition != 0) {
                continue;
            }
            final SolidContentInterface dataByPointer = solidObject.getDataByPointer();
            final boolean fillFlag = CellAttributes3.isFillVisible(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getFillAttLib());
            final boolean lineFlag = CellAttributes3.isFillVisible(solidObject.getShareAttLib(), solidObject.getFillAttRow(), solidObject.getLineOtherLib());
            final Rectangle2D.Float showBounds = solidObject.getShowBounds(1);
            // Same emptiness filter as collectVisibleObjects, so objects left out of the visible
            // edit are also left unmoved.
            final boolean tinyBounds = showBounds != null && showBounds.getWidth() < 10.0 && showBounds.getHeight() < 5.0;
            final float startCellHorScale = solidObject.getStartCellHorScale();
            final float startCellVerScale = solidObject.getStartCellVerScale();
            final float endCellHorScale = solidObject.getEndCellHorScale();
            final float endCellVerScale = solidObject.getEndCellVerScale();
            final boolean endAfterStart = endCellHorScale > startCellHorScale && endCellVerScale > startCellVerScale;
            if (dataByPointer instanceof TextContent) {
                final TextContent textContent = (TextContent) dataByPointer;
                String trim = null;
                if (textContent != null && textContent.getContentText() != null) {
                    trim = textContent.getContentText().trim();
                }
                final boolean hasText = trim != null && trim.length() >= 1;
                if (!fillFlag && !lineFlag && !hasText && tinyBounds && endAfterStart) {
                    continue;
                }
            }
            else if (dataByPointer == null && !fillFlag && !lineFlag && tinyBounds && endAfterStart) {
                continue;
            }
            // Cell position 2 keeps the current coordinates and recomputes the anchors from them,
            // for a group's members as well.
            if (cellPosition == 2) {
                this.recomputeAnchors(solidObject);
                if (solidObject.isGroup()) {
                    final ISolidObject[] children = ((GroupShape2) solidObject).getObjects();
                    for (int j = 0; j < children.length; ++j) {
                        this.recomputeAnchors(children[j]);
                    }
                }
            }
            else {
                // Any other cell position recomputes coordinates from the anchors.
                this.applyCellShift(solidObject, cellPosition);
            }
            // setSSRC is false only while justSave runs and is set back to true afterwards.
            if (shapeSnapshot.differsFrom(solidObject)) {
                solidObject.setSSRC(false);
                solidObject.justSave(appState, cellData, 49, solidObject.getColumnNumber(), false, 0);
                solidObject.setSSRC(true);
            }
        }
        // invokeLater queues the updater on the event dispatch thread, so it runs after the
        // current event finishes rather than during this loop.
        SwingUtilities.invokeLater(new CellSizeUpdater(this));
        // Connectors are refreshed only after every object has moved, so both ends are final.
        for (int k = 0; k < objects.length; ++k) {
            final ISolidObject solidObject = objects[k];
            final IBaseShape shapeByPointer = solidObject.getShapeByPointer();
            if (shapeByPointer instanceof ConnectorShape2) {
                updateConnectorShape(shapeByPointer);
            }
            else if (solidObject.isGroup()) {
                final ISolidObject[] children = ((GroupShape2) solidObject).getObjects();
                for (int l = children.length - 1; l >= 0; --l) {
                    final IBaseShape childShape = children[l].getShapeByPointer();
                    if (childShape instanceof ConnectorShape2) {
                        updateConnectorShape(childShape);
                    }
                }
            }
            // Each attached end gets the point at its stored index in the target's connector
            // points, with 0 for the start and 1 for the end; that index must be within the
            // target's array.
            if (shapeByPointer instanceof ConnectorShape) {
                final ConnectorShape connectorShape = (ConnectorShape) shapeByPointer;
                final ISolidObject startAim = connectorShape.getStartAim();
                if (startAim != null) {
                    connectorShape.setMorphPoint(startAim.getConnectorPoints()[connectorShape.getStartIndex()], 0);
                }
                final ISolidObject endAim = connectorShape.getEndAim();
                if (endAim != null) {
                    connectorShape.setMorphPoint(endAim.getConnectorPoints()[connectorShape.getEndIndex()], 1);
                }
            }
        }
    }

    /**
     * This ends the resize for each object. Type 21 objects lock their children and are laid out
     * again only when isJalsaLioCan allows it. Groups relayout only their children that allow it,
     * and skip a null child array.
     */
    public static void refreshObjects(final IShapeMediator shapeMediator, final ISolidObject[] objects) {
        // A null array does nothing; endResize is called on each object before any layout of it.
        if (objects == null) {
            return;
        }
        for (int length = objects.length, i = 0; i < length; ++i) {
            objects[i].endResize(shapeMediator);
            if (objects[i].getObjectType() == 21) {
                ((JalsaLioShape) objects[i]).setChildrenMovable(false);
                if (!((JalsaLioShape) objects[i]).isJalsaLioCan()) {
                    continue;
                }
                LayoutRules.layoutJalsaLio(shapeMediator, objects[i]);
            }
            else if (objects[i].isGroup()) {
                final ISolidObject[] children = objects[i].getObjects();
                // A group whose member array is null is treated as having no members.
                for (int count = (children == null) ? 0 : children.length, j = 0; j < count; ++j) {
                    final ISolidObject child = children[j];
                    if (!child.isJalsaLioCan()) {
                        continue;
                    }
                    LayoutRules.layoutJalsaLio(shapeMediator, child);
                }
            }
        }
    }

    /**
     * Returns -1 when the object lies wholly before the span, 1 when wholly after it, and 0 when
     * it overlaps or no span is given. Min and max allow reversed anchors: rows 2–4 against span
     * 5–8 give -1, and rows 9–12 give 1.
     */
    private int compareWithRange(final int start, final int end, final boolean byRows, final ISolidObject solidObject) {
        // Either bound at -1 means there is no span.
        if (start == -1 || end == -1) {
            return 0;
        }
        int result = 0;
        if (byRows) {
            if (Math.max(solidObject.getStartRow(), solidObject.getEndRow()) < start) {
                result = -1;
            }
            else if (Math.min(solidObject.getStartRow(), solidObject.getEndRow()) > end) {
                result = 1;
            }
        }
        else if (Math.max(solidObject.getStartColumn(), solidObject.getEndColumn()) < start) {
            result = -1;
        }
        else if (Math.min(solidObject.getStartColumn(), solidObject.getEndColumn()) > end) {
            result = 1;
        }
        return result;
    }

    /**
     * The argument must be a ConnectorShape2, or the cast throws.
     */
    public static void updateConnectorShape(final IBaseShape shape) {
        final ConnectorShape2 connectorShape2 = (ConnectorShape2) shape;
        final ISolidObject startAim = connectorShape2.getStartAim();
        final ISolidObject endAim = connectorShape2.getEndAim();
        // Only a connector with both ends attached to shapes whose hide value is 0 is marked
        // changed; otherwise it is left alone.
        if (startAim != null && startAim.getHide() == 0 && endAim != null && endAim.getHide() == 0) {
            connectorShape2.setChanged(true);
            // The result is discarded; the call follows setChanged.
            connectorShape2.getShape();
        }
    }

    /**
     * computeObjectBounds returns {row, column, horizontal offset, vertical offset}; the start
     * uses (x, y) with true, the end uses (x2, y2) with false, and row and column are truncated to
     * ints.
     */
    private void recomputeAnchors(final ISolidObject solidObject) {
        final float[] startBounds = SheetUtils.computeObjectBounds(this.sheetContext, solidObject.getX(), solidObject.getY(), solidObject, true);
        solidObject.setStartColumn((int) startBounds[1]);
        solidObject.setStartRow((int) startBounds[0]);
        solidObject.setStartCellHorScale(startBounds[2]);
        solidObject.setStartCellVerScale(startBounds[3]);
        final float[] endBounds = SheetUtils.computeObjectBounds(this.sheetContext, solidObject.getX2(), solidObject.getY2(), solidObject, false);
        solidObject.setEndColumn((int) endBounds[1]);
        solidObject.setEndRow((int) endBounds[0]);
        solidObject.setEndCellHorScale(endBounds[2]);
        solidObject.setEndCellVerScale(endBounds[3]);
    }

    /**
     * Clamps each in-cell offset to its cell, then either places both corners from the anchors
     * (cell position 0) or keeps the size and moves only the start corner.
     */
    private void applyCellShift(final ISolidObject solidObject, final int cellPosition) {
        final int startRow = solidObject.getStartRow();
        final int startColumn = solidObject.getStartColumn();
        final int endRow = solidObject.getEndRow();
        final int endColumn = solidObject.getEndColumn();
        float startCellVerScale;
        // A hidden row gives offset 0; otherwise the offset is capped at the row height, so 30 in
        // a row now 20 high becomes 20.
        if (this.sheetContext.isRowHidden(startRow)) {
            startCellVerScale = 0.0f;
        }
        else {
            startCellVerScale = solidObject.getStartCellVerScale();
            final float rowHeight = this.sheetContext.getRowHeight(startRow);
            if (startCellVerScale > rowHeight) {
                startCellVerScale = rowHeight;
            }
        }
        float startCellHorScale;
        if (this.sheetContext.isColumnHidden(startColumn)) {
            startCellHorScale = 0.0f;
        }
        else {
            startCellHorScale = solidObject.getStartCellHorScale();
            final float columnWidth = this.sheetContext.getColumnWidthAt(startColumn);
            if (startCellHorScale > columnWidth) {
                startCellHorScale = columnWidth;
            }
        }
        float endCellVerScale;
        if (this.sheetContext.isRowHidden(endRow)) {
            endCellVerScale = 0.0f;
        }
        else {
            endCellVerScale = solidObject.getEndCellVerScale();
            final float rowHeight2 = this.sheetContext.getRowHeight(endRow);
            if (endCellVerScale > rowHeight2) {
                endCellVerScale = rowHeight2;
            }
        }
        float endCellHorScale;
        if (this.sheetContext.isColumnHidden(endColumn)) {
            endCellHorScale = 0.0f;
        }
        else {
            endCellHorScale = solidObject.getEndCellHorScale();
            final float columnWidth2 = this.sheetContext.getColumnWidthAt(endColumn);
            if (endCellHorScale > columnWidth2) {
                endCellHorScale = columnWidth2;
            }
        }
        // Position 0 rebuilds both corners as edge offset plus in-cell offset, so the object can
        // stretch with its cells.
        if (cellPosition == 0) {
            float x1 = this.getColumnOffset(startColumn) + startCellHorScale;
            float y1 = this.getRowOffset(startRow) + startCellVerScale;
            float x2 = this.getColumnOffset(endColumn) + endCellHorScale;
            float y2 = this.getRowOffset(endRow) + endCellVerScale;
            final float abs = Math.abs(x2 - x1);
            final float abs2 = Math.abs(y2 - y1);
            // For a vertical angle the box is swapped around its centre: (0,0)–(100,40) becomes
            // (30,-30)–(70,70), 40 wide by 100 high, with the centre still at (50,20).
            if (ObjectRenderUtil.isVerticalAngle(solidObject.getViewRotateAngle())) {
                // Right-to-left applies the opposite adjustment, since x is mirrored just after.
                if (this.sheetContext.isRightToLeft()) {
                    x1 = x1 - abs / 2.0f + abs2 / 2.0f;
                    y1 = y1 - abs2 / 2.0f + abs / 2.0f;
                    x2 = x2 + abs / 2.0f - abs2 / 2.0f;
                    y2 = y2 + abs2 / 2.0f - abs / 2.0f;
                }
                else {
                    x1 = x1 + abs / 2.0f - abs2 / 2.0f;
                    y1 = y1 + abs2 / 2.0f - abs / 2.0f;
                    x2 = x2 - abs / 2.0f + abs2 / 2.0f;
                    y2 = y2 - abs2 / 2.0f + abs / 2.0f;
                }
            }
            if (this.sheetContext.isRightToLeft()) {
                x1 = this.mirrorWidth - x1;
                x2 = this.mirrorWidth - x2;
            }
            this.setBoundsAndFlip(solidObject, x1, y1, x2, y2, true);
        }
        else {
            // Other positions keep the current width and height and take only the start anchor.
            this.placeAtCell(solidObject, startCellHorScale, startCellVerScale, startColumn, startRow, endCellHorScale, endCellVerScale, endColumn, endRow);
        }
    }

    /**
     * Sets the corners while a group's members may move, then restores the group's previous
     * movable setting; setSSRC is false during the set.
     */
    private void setBoundsAndFlip(final ISolidObject solidObject, float x1, float y1, float x2, float y2, final boolean flag) {
        final boolean isGroupShape = solidObject instanceof GroupShape;
        boolean childrenMovable = false;
        if (isGroupShape) {
            childrenMovable = ((GroupShape) solidObject).isChildrenMovable();
            ((GroupShape) solidObject).setChildrenMovable(true);
        }
        solidObject.setSSRC(false);
        // Texture shapes swap a coordinate pair whenever the matching flip is set, whatever the
        // order.
        if (ShapeUtil.isTextureShapeType(solidObject.getShapeType())) {
            if (solidObject.isHorizontalFlip()) {
                final float swap = x1;
                x1 = x2;
                x2 = swap;
            }
            if (solidObject.isVerticalFlip()) {
                final float swap = y1;
                y1 = y2;
                y2 = swap;
            }
            solidObject.setStartEnd(x1, y1, x2, y2, flag);
        }
        else if (ShapeUtil.isContentTypeCode(solidObject.getShapeType(), false)) {
            if (solidObject.isHorizontalFlip() && x1 > x2) {
                final float swap = x1;
                x1 = x2;
                x2 = swap;
            }
            if (solidObject.isVerticalFlip() && y1 > y2) {
                final float swap = y1;
                y1 = y2;
                y2 = swap;
            }
            solidObject.setStartEnd(x1, y1, x2, y2, flag);
        }
        else {
            solidObject.setStartEnd(x1, y1, x2, y2, flag);
        }
        solidObject.setSSRC(true);
        if (isGroupShape) {
            ((GroupShape) solidObject).setChildrenMovable(childrenMovable);
        }
    }

    /**
     * Moves the object so its top-left sits at the start anchor and keeps the current width and
     * height.
     */
    private void placeAtCell(final ISolidObject solidObject, final float startHorScale, final float startVerScale, final int startColumn, final int startRow, final float endHorScale, final float endVerScale, final int endColumn, final int endRow) {
        float columnOffset = 0.0f;
        float rowOffset = 0.0f;
        float endOffset = 0.0f;
        final float width = solidObject.getWidth();
        final float height = solidObject.getHeight();
        float x = this.getColumnOffset(startColumn) + startHorScale;
        float y = this.getRowOffset(startRow) + startVerScale;
        // For a vertical angle the top-left is moved by half the size difference; width 100 and
        // height 40 shift x by -30 and y by +30.
        if (ObjectRenderUtil.isVerticalAngle(solidObject.getViewRotateAngle())) {
            x = x - width / 2.0f + height / 2.0f;
            y = y - height / 2.0f + width / 2.0f;
        }
        // Only the left edge is mirrored; the box then extends width to the right of it.
        if (this.sheetContext.isRightToLeft()) {
            x = this.mirrorWidth - x;
            final float mirroredEnd = this.mirrorWidth - endOffset;
        }
        this.setBoundsAndFlip(solidObject, x, y, x + width, y + height, true);
    }

    /**
     * Sets the hide value from the visibility of the cells under an object and returns true when
     * it is treated as hidden. A comment whose cell row or column is hidden gets 2.
     */
    public static boolean hideIfOutside(final SheetModel2 sheetModel2, final ISolidObject solidObject) {
        if (solidObject.getObjectType() == 10 && (sheetModel2.isRowHidden(solidObject.getCommentRow()) || sheetModel2.isColumnHidden(solidObject.getCommentColumn()))) {
            solidObject.setHide(2);
            return true;
        }
        // Other anchored type 10 objects are always shown.
        if (solidObject.getObjectType() == 10 && solidObject.getCellPosition() != 0) {
            solidObject.setHide(0);
            return false;
        }
        // The helpers return true only when every row (or every column) in the span is hidden;
        // when neither holds, the object and any group members get 0.
        final boolean rowRangeVisible = isRowRangeVisible(sheetModel2, solidObject.getStartRow(), solidObject.getEndRow());
        final boolean columnRangeVisible = isColumnRangeVisible(sheetModel2, solidObject.getStartColumn(), solidObject.getEndColumn());
        if (!rowRangeVisible && !columnRangeVisible) {
            solidObject.setHide(0);
            if (solidObject.isGroup()) {
                setHideAll(((GroupShape2) solidObject).getObjects(), 0);
            }
            return false;
        }
        // During a whole row or column selection the object's own value is left as it was, but the
        // method still returns true and group members still get 2.
        final CellRange[] selectedRanges = sheetModel2.getSelectedRanges();
        boolean notWholeRows = true;
        boolean notWholeColumns = true;
        final boolean wholeRowEnabled = sheetModel2.isWholeRowEnabled();
        final boolean wholeColumnEnabled = sheetModel2.isWholeColumnEnabled();
        if (selectedRanges != null && selectedRanges.length == 1) {
            final CellRange cellRange = selectedRanges[0];
            if (cellRange.getTopRow() == 0 && cellRange.getBottomRow() == 1048575 && wholeRowEnabled) {
                notWholeRows = false;
            }
            if (cellRange.getLeftColumn() == 0 && cellRange.getRightColumn() == 16383 && wholeColumnEnabled) {
                notWholeColumns = false;
            }
        }
        if (notWholeRows && notWholeColumns) {
            solidObject.setHide(2);
        }
        if (solidObject.isGroup()) {
            setHideAll(((GroupShape2) solidObject).getObjects(), 2);
        }
        return true;
    }

    /**
     * The array must be non-null; each entry receives the same value.
     */
    static void setHideAll(final ISolidObject[] objects, final int hide) {
        for (int i = 0; i < objects.length; ++i) {
            objects[i].setHide(hide);
        }
    }

    /**
     * True only when every row in the span is hidden; reversed bounds are swapped first, so 5–3
     * checks rows 3, 4 and 5.
     */
    private static boolean isRowRangeVisible(final SheetModel2 sheetModel2, int start, int end) {
        if (start > end) {
            final int swap = start;
            start = end;
            end = swap;
        }
        for (int row = start; row <= end; ++row) {
            if (!sheetModel2.isRowHidden(row)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every column in the span is hidden, with reversed bounds swapped first.
     */
    private static boolean isColumnRangeVisible(final SheetModel2 sheetModel2, int start, int end) {
        if (start > end) {
            final int swap = start;
            start = end;
            end = swap;
        }
        for (int column = start; column <= end; ++column) {
            if (!sheetModel2.isColumnHidden(column)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shifts one object for the range according to its cell position; both the shift and the save
     * are driven by adjustObjectsInRange.
     */
    private void placeByComment(final SheetModel2 sheetModel2, final CellRange cellRange, final ISolidObject solidObject, final boolean insert) {
        // Without range bounds there is nothing to shift by.
        if (this.cellBounds == null) {
            return;
        }
        ((SheetShapeModel) sheetModel2.getShapeModel()).setFlagged(true);
        final float[] offsets = new float[4];
        final int cellPosition = solidObject.getCellPosition();
        // Position 2 comments move by the comment offset alone, starting from zeros; other
        // position 2 objects get their anchors reset.
        if (cellPosition == 2) {
            if (solidObject.getObjectType() == 10) {
                final float[] commentOffset = this.computeCommentOffset(solidObject, cellRange, offsets, insert);
                this.applyBoundsDelta(solidObject, commentOffset[0], commentOffset[1], commentOffset[2], commentOffset[3]);
                solidObject.setCommentPointChange(true);
            }
            else {
                ShapeAnchors.resetAnchor(solidObject);
            }
            return;
        }
        // Position 0 shifts the anchors by whole rows or columns, and updateShapeBounds then sets
        // coordinates from them.
        if (cellPosition == 0) {
            this.moveByMode(cellRange, solidObject, insert, this.mode);
            return;
        }
        // Other positions get edge offsets in sheet coordinates; null leaves the object as it is,
        // and comments may have the offsets replaced.
        float[] snapOffset = this.computeSnapOffset(solidObject, this.getShapeRect(solidObject), cellPosition, insert);
        if (snapOffset != null) {
            if (solidObject.getObjectType() == 10) {
                snapOffset = this.computeCommentOffset(solidObject, cellRange, snapOffset, insert);
            }
            this.applyBoundsDelta(solidObject, snapOffset[0], snapOffset[1], snapOffset[2], snapOffset[3]);
        }
    }

    /**
     * Modes 2 and 3 shift rows and modes 4 and 5 shift columns. Modes 6 to 9 do the same only for
     * objects inside the range's other axis, and any other mode does nothing.
     */
    private void moveByMode(final CellRange cellRange, final ISolidObject solidObject, final boolean insert, final int moveMode) {
        switch (moveMode) {
            case 2:
            case 3: {
                this.shiftRows(solidObject, insert, cellRange.getTopRow(), cellRange.getBottomRow(), solidObject.getStartRow(), solidObject.getEndRow());
                break;
            }
            case 4:
            case 5: {
                this.shiftColumns(solidObject, insert, cellRange.getLeftColumn(), cellRange.getRightColumn(), solidObject.getStartColumn(), solidObject.getEndColumn());
                break;
            }
            case 6:
            case 7: {
                // With range columns 2–6, an object on columns 3–5 is shifted, and one on columns
                // 1–5 is not.
                if (solidObject.getStartColumn() >= cellRange.getLeftColumn() && solidObject.getEndColumn() <= cellRange.getRightColumn()) {
                    this.shiftRows(solidObject, insert, cellRange.getTopRow(), cellRange.getBottomRow(), solidObject.getStartRow(), solidObject.getEndRow());
                    break;
                }
                break;
            }
            case 8:
            case 9: {
                if (solidObject.getStartRow() >= cellRange.getTopRow() && solidObject.getEndRow() <= cellRange.getBottomRow()) {
                    this.shiftColumns(solidObject, insert, cellRange.getLeftColumn(), cellRange.getRightColumn(), solidObject.getStartColumn(), solidObject.getEndColumn());
                    break;
                }
                break;
            }
        }
    }

    /**
     * Shifts column anchors by n = last - first + 1. Inserting columns 3–4 moves an object on
     * columns 5–7 to 7–9 and widens one on 2–6 to 2–8.
     */
    private void shiftColumns(final ISolidObject solidObject, final boolean insert, final int first, final int last, final int startColumn, final int endColumn) {
        if (insert) {
            // For texture shapes the end moves only when first is not beyond endColumn.
            if (ShapeUtil.isTextureShapeType(solidObject.getShapeType()) && first >= 0 && first <= startColumn) {
                solidObject.setStartColumn(startColumn + last - first + 1);
                if (first <= endColumn) {
                    solidObject.setEndColumn(endColumn + last - first + 1);
                }
                this.updateShapeBounds(solidObject, this.sheetContext);
            }
            else if (first >= 0 && first <= startColumn) {
                solidObject.setStartColumn(startColumn + last - first + 1);
                solidObject.setEndColumn(endColumn + last - first + 1);
                this.updateShapeBounds(solidObject, this.sheetContext);
            }
            else if (first > startColumn && first <= endColumn) {
                solidObject.setEndColumn(endColumn + last - first + 1);
                this.updateShapeBounds(solidObject, this.sheetContext);
            }
        }
        else if (first < 0 || first > startColumn) {
            if (first <= endColumn) {
                // The end shrinks by n, or when the removal reaches past it, the end collapses to
                // column first with offset 0. An object on 2–8 losing 4–5 becomes 2–6, and losing
                // 6–10 ends at column 6.
                if (last < endColumn) {
                    solidObject.setEndColumn(endColumn - (last - first + 1));
                }
                else {
                    solidObject.setEndColumn(endColumn - (endColumn - first));
                    solidObject.setEndCellHorScale(0.0f);
                }
                this.updateShapeBounds(solidObject, this.sheetContext);
            }
        }
        else {
            // Texture shapes wholly after the removal shift both ends and return early.
            if (ShapeUtil.isTextureShapeType(solidObject.getShapeType()) && last < startColumn) {
                solidObject.setStartColumn(startColumn - (last - first + 1));
                if (last < endColumn) {
                    solidObject.setEndColumn(endColumn - (last - first + 1));
                }
                else if (last == endColumn) {
                    solidObject.setEndColumn(first);
                }
                this.updateShapeBounds(solidObject, this.sheetContext);
                return;
            }
            if (last < startColumn) {
                solidObject.setStartColumn(startColumn - (last - first + 1));
                solidObject.setEndColumn(endColumn - (last - first + 1));
                this.updateShapeBounds(solidObject, this.sheetContext);
            }
            else {
                // The removal covers the start, so the start moves to column first with offset 0.
                // An object on 3–6 losing 2–4 becomes 2–3.
                solidObject.setStartColumn(startColumn - (startColumn - first));
                solidObject.setStartCellHorScale(0.0f);
                if (last < endColumn) {
                    solidObject.setEndColumn(endColumn - (last - first + 1));
                }
                else {
                    solidObject.setEndColumn(endColumn - (endColumn - first));
                    solidObject.setEndCellHorScale(0.0f);
                }
                this.updateShapeBounds(solidObject, this.sheetContext);
            }
        }
    }

    /**
     * Same rules as shiftColumns applied to rows, with no texture-shape case.
     */
    private void shiftRows(final ISolidObject solidObject, final boolean insert, final int first, final int last, final int startRow, final int endRow) {
        if (insert) {
            if (first >= 0 && first <= startRow) {
                solidObject.setStartRow(startRow + last - first + 1);
                solidObject.setEndRow(endRow + last - first + 1);
                this.updateShapeBounds(solidObject, this.sheetContext);
            }
            else if (first > startRow && first <= endRow) {
                solidObject.setEndRow(endRow + last - first + 1);
                this.updateShapeBounds(solidObject, this.sheetContext);
            }
        }
        else if (first < 0 || first > startRow) {
            if (first <= endRow) {
                if (last < endRow) {
                    solidObject.setEndRow(endRow - (last - first + 1));
                }
                else {
                    solidObject.setEndRow(endRow - (endRow - first));
                    solidObject.setEndCellVerScale(0.0f);
                }
                this.updateShapeBounds(solidObject, this.sheetContext);
            }
        }
        else {
            if (last < startRow) {
                solidObject.setStartRow(startRow - (last - first + 1));
                solidObject.setEndRow(endRow - (last - first + 1));
            }
            else {
                solidObject.setStartRow(startRow - (startRow - first));
                solidObject.setStartCellVerScale(0.0f);
                if (last < endRow) {
                    solidObject.setEndRow(endRow - (last - first + 1));
                }
                else {
                    solidObject.setEndRow(endRow - (endRow - first));
                    solidObject.setEndCellVerScale(0.0f);
                }
            }
            // Every removal that begins at or before the start row updates coordinates, even when
            // no anchor changed.
            this.updateShapeBounds(solidObject, this.sheetContext);
        }
    }

    /**
     * Converts the anchors to points. For a vertical angle the box is turned around its centre
     * using signed deltas: corners (0,0) and (100,40) become (30,-30) and (70,70).
     */
    private void updateShapeBounds(final ISolidObject solidObject, final SheetModel2 sheetModel2) {
        final Point2D.Float startPoint = (Point2D.Float) SheetUtil.getCellPosition(sheetModel2, solidObject.getStartRow(), solidObject.getStartColumn(), solidObject.getStartCellHorScale(), solidObject.getStartCellVerScale());
        final Point2D.Float endPoint = (Point2D.Float) SheetUtil.getCellPosition(sheetModel2, solidObject.getEndRow(), solidObject.getEndColumn(), solidObject.getEndCellHorScale(), solidObject.getEndCellVerScale());
        if (ObjectRenderUtil.isVerticalAngle(solidObject.getViewRotateAngle())) {
            final float x = startPoint.x;
            final float y = startPoint.y;
            final float x2 = endPoint.x;
            final float y2 = endPoint.y;
            final float dx = x2 - x;
            final float dy = y2 - y;
            final float rotatedX1 = x + dx / 2.0f - dy / 2.0f;
            final float rotatedY1 = y + dy / 2.0f - dx / 2.0f;
            final float rotatedX2 = x2 - dx / 2.0f + dy / 2.0f;
            final float rotatedY2 = y2 - dy / 2.0f + dx / 2.0f;
            solidObject.setSSRC(false);
            solidObject.setStartEnd(rotatedX1, rotatedY1, rotatedX2, rotatedY2, true);
            solidObject.setSSRC(true);
        }
        else {
            solidObject.setSSRC(false);
            boolean flag = true;
            // Connector and content-type shapes pass false as the last argument; all others pass
            // true.
            if (ObjectRenderUtil.isConnectorType(solidObject.getShapeType(), false) || ShapeUtil.isContentTypeCode(solidObject.getShapeType(), false)) {
                flag = false;
            }
            solidObject.setStartEnd(startPoint.x, startPoint.y, endPoint.x, endPoint.y, flag);
            solidObject.setSSRC(true);
        }
    }

    /**
     * Fills and returns the given array as {dx1, dy1, dx2, dy2}. Shifts are positive on insertion
     * and negative on removal.
     */
    private float[] computeCommentOffset(final ISolidObject solidObject, final CellRange cellRange, final float[] offsets, final boolean insert) {
        final int commentRow = solidObject.getCommentRow();
        final int commentColumn = solidObject.getCommentColumn();
        // A comment below the range moves by the range height. With cellBounds top 100 and bottom
        // 140 it moves 40 down on insertion and 40 up on removal.
        if ((this.mode == 2 || this.mode == 3) && commentRow > cellRange.getBottomRow()) {
            offsets[3] = (offsets[1] = (insert ? (this.cellBounds[3] - this.cellBounds[1]) : (this.cellBounds[1] - this.cellBounds[3])));
        }
        else if ((this.mode == 4 || this.mode == 5) && commentColumn > cellRange.getRightColumn()) {
            offsets[2] = (offsets[0] = (insert ? (this.cellBounds[2] - this.cellBounds[0]) : (this.cellBounds[0] - this.cellBounds[2])));
        }
        // A hidden comment (visibility 0) counts as unshifted even when an offset was just set.
        final boolean noOffset = (offsets[0] == 0.0f && offsets[1] == 0.0f && offsets[2] == 0.0f && offsets[3] == 0.0f) || solidObject.getCommentVisible() == 0;
        // A comment whose cell lies inside the range is then moved by the range height along
        // rowMode's axis, replacing any earlier offsets.
        if (this.rowMode && commentColumn >= cellRange.getLeftColumn() && commentColumn <= cellRange.getRightColumn() && noOffset && commentRow >= cellRange.getTopRow() && commentRow <= cellRange.getBottomRow()) {
            offsets[1] = (offsets[3] = this.cellBounds[3] - this.cellBounds[1]);
            offsets[0] = (offsets[2] = 0.0f);
            if (!insert) {
                offsets[1] = -offsets[1];
                offsets[3] = -offsets[3];
            }
        }
        else if (!this.rowMode && commentRow >= cellRange.getTopRow() && commentRow <= cellRange.getBottomRow() && noOffset && commentColumn >= cellRange.getLeftColumn() && commentColumn <= cellRange.getRightColumn()) {
            offsets[0] = (offsets[2] = this.cellBounds[2] - this.cellBounds[0]);
            offsets[3] = (offsets[1] = 0.0f);
            if (!insert) {
                offsets[0] = -offsets[0];
                offsets[2] = -offsets[2];
            }
        }
        return offsets;
    }

    /**
     * Compares to thousandths by truncation. A difference of 0.0009 gives 0 (equal), and 0.0015
     * gives 2.
     */
    public static int compareDelta(final float x1, final float y1, final float x2, final float y2) {
        if ((int) ((x1 - x2) * 1000.0f) != 0.0 || (int) ((y1 - y2) * 1000.0f) != 0.0) {
            return 2;
        }
        return 0;
    }

    /**
     * Adds the four deltas to the left, top, right and bottom edges as seen on the sheet, then
     * writes the bounds back.
     */
    private void applyBoundsDelta(final ISolidObject solidObject, final float dx1, final float dy1, final float dx2, final float dy2) {
        float x = solidObject.getX();
        float y = solidObject.getY();
        float x2 = solidObject.getX2();
        float y2 = solidObject.getY2();
        final float width = solidObject.getWidth();
        final float height = solidObject.getHeight();
        // A vertical angle stores a turned box, so the visual box is found first by swapping width
        // and height around the centre.
        if (ObjectRenderUtil.isVerticalAngle(solidObject.getViewRotateAngle())) {
            x = x + width / 2.0f - height / 2.0f;
            y = y + height / 2.0f - width / 2.0f;
            x2 = x2 - width / 2.0f + height / 2.0f;
            y2 = y2 - height / 2.0f + width / 2.0f;
        }
        float left = x + dx1;
        float top = y + dy1;
        float right = x2 + dx2;
        float bottom = y2 + dy2;
        float newWidth = right - left;
        float newHeight = bottom - top;
        // The new visual size is turned back into stored orientation, so the visual width becomes
        // the stored height.
        if (ObjectRenderUtil.isVerticalAngle(solidObject.getViewRotateAngle())) {
            newHeight = right - left;
            newWidth = bottom - top;
            left = left - newWidth / 2.0f + newHeight / 2.0f;
            top = top - newHeight / 2.0f + newWidth / 2.0f;
            right = right + newWidth / 2.0f - newHeight / 2.0f;
            bottom = bottom + newHeight / 2.0f - newWidth / 2.0f;
        }
        final boolean isGroupShape = solidObject instanceof GroupShape;
        boolean childrenMovable = false;
        // A group's members may move during setBounds, and the previous setting is restored
        // afterwards.
        if (isGroupShape) {
            childrenMovable = ((GroupShape) solidObject).isChildrenMovable();
            ((GroupShape) solidObject).setChildrenMovable(true);
        }
        solidObject.setBounds(left, top, newWidth, newHeight);
        if (isGroupShape) {
            ((GroupShape) solidObject).setChildrenMovable(childrenMovable);
        }
        // Type 10 objects are passed to the shape model through call(16, ...) after their bounds
        // change.
        if (solidObject.getObjectType() == 10) {
            this.sheetContext.getShapeModel().call(16, solidObject);
        }
    }

    /**
     * Returns {left, top, right, bottom}. Modes 2 and 3 span the full width and modes 4 and 5 the
     * full height. With 20-high rows, rows 2–3 in mode 2 give top 40 and bottom 80.
     */
    private float[] getRangeRect(final CellRange cellRange) {
        float left;
        float top;
        float right;
        float bottom;
        if (this.mode == 2 || this.mode == 3) {
            left = 0.0f;
            top = this.getRowOffset(cellRange.getTopRow());
            right = this.sheetContext.getTotalWidth();
            bottom = this.getRowOffset(cellRange.getBottomRow() + 1);
        }
        else if (this.mode == 4 || this.mode == 5) {
            left = this.getColumnOffset(cellRange.getLeftColumn());
            top = 0.0f;
            right = this.getColumnOffset(cellRange.getRightColumn() + 1);
            bottom = this.sheetContext.getTotalHeight();
        }
        else {
            left = this.getColumnOffset(cellRange.getLeftColumn());
            top = this.getRowOffset(cellRange.getTopRow());
            right = this.getColumnOffset(cellRange.getRightColumn() + 1);
            bottom = this.getRowOffset(cellRange.getBottomRow() + 1);
        }
        return new float[] { left, top, right, bottom };
    }

    /**
     * Returns the visual box; for a vertical angle the top-left is moved and width and height are
     * swapped.
     */
    private Rectangle2D.Float getShapeRect(final ISolidObject solidObject) {
        float x = solidObject.getX();
        float x2 = solidObject.getX2();
        float y = solidObject.getY();
        float y2 = solidObject.getY2();
        float width = solidObject.getWidth();
        float height = solidObject.getHeight();
        if (ObjectRenderUtil.isVerticalAngle(solidObject.getViewRotateAngle())) {
            x = x + width / 2.0f - height / 2.0f;
            y = y + height / 2.0f - width / 2.0f;
            x2 = x2 - width / 2.0f + height / 2.0f;
            y2 = y2 - height / 2.0f + width / 2.0f;
            height = solidObject.getWidth();
            width = solidObject.getHeight();
        }
        return new Rectangle2D.Float(x, y, width, height);
    }

    /**
     * Returns {leftShift, topShift, rightShift, bottomShift} in the order applyBoundsDelta takes.
     * Null means the shape is left unchanged.
     */
    private float[] computeSnapOffset(final ISolidObject solidObject, final Rectangle2D.Float rect, final int cellPosition, final boolean insert) {
        final float rangeLeft = this.cellBounds[0];
        final float rangeTop = this.cellBounds[1];
        final float rangeRight = this.cellBounds[2];
        final float rangeBottom = this.cellBounds[3];
        final float x = rect.x;
        final float y = rect.y;
        // Negative left and top values are clamped to 0 before the comparisons.
        float left = x < 0.0f ? 0.0f : x;
        float right = x + rect.width;
        final float top = y < 0.0f ? 0.0f : y;
        final float bottom = y + rect.height;
        final int rangeStartRow = (this.range != null) ? this.range.getStartRow() : -1;
        final int rangeEndRow = (this.range != null) ? this.range.getEndRow() : -1;
        final int rangeStartColumn = (this.range != null) ? this.range.getStartColumn() : -1;
        final int rangeEndColumn = (this.range != null) ? this.range.getEndColumn() : -1;
        final int startRow = solidObject.getStartRow();
        final int startColumn = solidObject.getStartColumn();
        // On right-to-left sheets both edges are mirrored and swapped, so left stays the smaller
        // value.
        if (this.sheetContext.isRightToLeft()) {
            final float mirroredLeft = this.sheetContext.getTotalWidth() - left;
            final float mirroredRight = this.sheetContext.getTotalWidth() - right;
            left = mirroredRight;
            right = mirroredLeft;
        }
        float bottomShift = 0.0f;
        float rightShift = 0.0f;
        float topShift = 0.0f;
        float leftShift = 0.0f;
        // A shape under 1 high at top 0 in row mode, or under 1 wide at left 0 in column mode, is
        // not shifted.
        if ((this.rowMode && top == 0.0f && bottom - top < 1.0f) || (!this.rowMode && left == 0.0f && right - left < 1.0f)) {
            return null;
        }
        if (this.rowMode) {
            // In row mode only shapes lying horizontally within the range move; others get zero
            // shifts.
            if (rangeLeft <= left && rangeRight >= right) {
                if (insert) {
                    if (rangeTop <= top) {
                        // Mode 2 uses fixedWidth when set; otherwise it uses the first range row's
                        // height times the row count, so 20 high for rows 4–6 gives 60.
                        if (this.mode == 2 && this.range != null) {
                            int unusedIndex = -1;
                            int shift;
                            if (this.fixedWidth != -1.0f) {
                                shift = (int) this.fixedWidth;
                            }
                            else {
                                shift = (int) (this.sheetContext.getRowsHeight(rangeStartRow, rangeStartRow, 1.0f) * (rangeEndRow - rangeStartRow + 1));
                            }
                            topShift = shift;
                            bottomShift = shift;
                        }
                        else if (this.mode == 6 && this.range != null) {
                            topShift = (bottomShift = this.sheetContext.getRowsHeight(startRow, startRow + rangeEndRow - rangeStartRow, 1.0f));
                        }
                        else {
                            topShift = (bottomShift = rangeBottom - rangeTop);
                        }
                    }
                    else if (rangeTop <= bottom) {
                        bottomShift = rangeBottom - rangeTop;
                    }
                }
                else if (rangeBottom < bottom) {
                    bottomShift = rangeTop - rangeBottom;
                    if (rangeBottom >= top) {
                        if (rangeTop <= top) {
                            topShift = rangeTop - top;
                        }
                    }
                    else {
                        topShift = rangeTop - rangeBottom;
                    }
                }
                else if (rangeTop <= bottom) {
                    bottomShift = rangeTop - bottom;
                    if (rangeTop <= top) {
                        topShift = rangeTop - top;
                    }
                }
                // Cell position 1 gives the bottom the top's shift, so the shape keeps its height.
                if (cellPosition == 1) {
                    bottomShift = topShift;
                }
            }
        }
        else if (rangeTop <= top && rangeBottom >= bottom) {
            if (insert) {
                if (rangeLeft <= left) {
                    // Mode 4 does not consult fixedWidth; it multiplies the first range column's
                    // width by the column count.
                    if (this.mode == 4 && this.range != null) {
                        leftShift = (rightShift = this.sheetContext.getColumnsWidth(rangeStartColumn, rangeStartColumn, 1.0f) * (rangeEndColumn - rangeStartColumn + 1));
                    }
                    else if (this.mode == 8 && this.range != null) {
                        leftShift = (rightShift = this.sheetContext.getColumnsWidth(startColumn, startColumn + rangeEndColumn - rangeStartColumn, 1.0f));
                    }
                    else {
                        leftShift = (rightShift = rangeRight - rangeLeft);
                    }
                }
                else if (rangeLeft <= right) {
                    rightShift = rangeRight - rangeLeft;
                }
            }
            else if (rangeRight < right) {
                rightShift = rangeLeft - rangeRight;
                if (rangeRight >= left) {
                    if (rangeLeft <= left) {
                        leftShift = rangeLeft - left;
                    }
                }
                else {
                    leftShift = rangeLeft - rangeRight;
                }
            }
            else if (rangeLeft <= right) {
                rightShift = rangeLeft - right;
                if (rangeLeft <= left) {
                    leftShift = rangeLeft - left;
                }
            }
            if (cellPosition == 1) {
                rightShift = leftShift;
            }
        }
        // On right-to-left sheets x runs the other way, so the shifts are negated and swapped:
        // left 0 and right 40 become left -40 and right 0.
        if (this.sheetContext.isRightToLeft()) {
            final float swapped = -leftShift;
            leftShift = -rightShift;
            rightShift = swapped;
        }
        return new float[] { leftShift, topShift, rightShift, bottomShift };
    }

    /**
     * Puts an object back to a snapshot's coordinates and anchors and saves it; comments are
     * flagged even when nothing else differs.
     */
    public static void restoreShapeState(final ISolidObject solidObject, final ShapeSnapshot shapeSnapshot, final AppState appState, final DoorData doorData) {
        if (solidObject.getObjectType() == 10) {
            solidObject.setCommentPointChange(true);
        }
        if (!shapeSnapshot.differsFrom(solidObject)) {
            return;
        }
        final boolean isGroupShape = solidObject instanceof GroupShape;
        boolean childrenMovable = false;
        if (isGroupShape) {
            childrenMovable = ((GroupShape) solidObject).isChildrenMovable();
            ((GroupShape) solidObject).setChildrenMovable(true);
        }
        solidObject.setSSRC(false);
        // Coordinates are restored before anchors, with group members allowed to move during the
        // set.
        solidObject.setStartEnd((float) shapeSnapshot.startPoint.getX(), (float) shapeSnapshot.startPoint.getY(), (float) shapeSnapshot.endPoint.getX(), (float) shapeSnapshot.endPoint.getY(), true);
        solidObject.setSSRC(true);
        if (isGroupShape) {
            ((GroupShape) solidObject).setChildrenMovable(childrenMovable);
        }
        solidObject.setStartRow(shapeSnapshot.startRow);
        solidObject.setStartColumn(shapeSnapshot.startColumn);
        solidObject.setEndRow(shapeSnapshot.endRow);
        solidObject.setEndColumn(shapeSnapshot.endColumn);
        solidObject.setStartCellHorScale(shapeSnapshot.startCellHorScale);
        solidObject.setStartCellVerScale(shapeSnapshot.startCellVerScale);
        solidObject.setEndCellHorScale(shapeSnapshot.endCellHorScale);
        solidObject.setEndCellVerScale(shapeSnapshot.endCellVerScale);
        solidObject.justSave(appState, doorData, 49, solidObject.getColumnNumber(), false, 0);
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares the cellBounds array and
            // range.
            return (ShapeAnchorHandler) super.clone();
        }
        catch (Exception ex) {
            // If cloning fails, the same instance is returned rather than a copy.
            return this;
        }
    }

    public void setContext(final SpreadsheetView layoutInfo, final SheetModel2 sheetContext) {
        // Only the view and the model change; cellBounds, range, mode and mirrorWidth keep their
        // values.
        this.layoutInfo = layoutInfo;
        this.sheetContext = sheetContext;
    }

    public void setFixedWidth(final float fixedWidth) {
        // Pass -1 to return to row-height-based shifting for mode 2 insertions.
        this.fixedWidth = fixedWidth;
    }

    public float getFixedWidth() {
        return this.fixedWidth;
    }
}
