/*
 * Gives a table node a second set of names. Each default method, including the PageNode overrides,
 * makes one call to an abstract table member, passes its own arguments unchanged and in the same
 * order, and returns that member's result. An implementation writes only the abstract members; the
 * defaults add no checks, conversions or state. Argument names change on the way: x and y may land
 * in row or column index parameters, and width and height in end-index or count parameters. Read
 * the target member's parameters before calling an alias. Pairs such as setDoor and getCellRange
 * meet at setCellRect and getCellRect.
 */
package app.layout.page;

import app.doc.util.TextEditor;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsObject;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.LevelMargins;

import java.util.ArrayList;

/**
 * A table in a text document whose cells live in a sheet: rows (ContainerNode) of cells
 * (PageLayout), addressed by row and column or by document offset. The shape members answer
 * from the table members declared further down, which the implementation gives.
 */
public interface ShapeNode extends PageNode, LevelMargins {
   ArrayList getShapes();

   default void setTextRun(TextRun run) {
      setPrevTable(run);
   }

   default TextRun getTextRun() {
      return getPrevTable();
   }

   /**
    * Despite the name, forwards to findPrevTextRun. That member is separate from getPrevTable
    * (behind getTextRun) and resolvePrevTable (behind getDefaultRun).
    */
   default TextRun getNextRun() {
      return findPrevTextRun();
   }

   default void setModel(DocumentModel model) {
      setDocument(model);
   }

   /**
    * Writes through setOldOffsetRaw, which has no getter here, while getStart reads
    * getStartOffset. Unlike setEndTime and getEnd, the start setter and getter do not meet at one
    * member pair.
    */
   default void setStartTime(long time) {
      setOldOffsetRaw(time);
   }

   default void setDoor(CellRange range) {
      setCellRect(range);
   }

   ArrayList getSelectedShapes();

   /**
    * scale becomes adjustColumnWidth's deltaH, and mode becomes its row argument.
    */
   default void setScale(float scale, int mode) {
      adjustColumnWidth(scale, mode);
   }

   /**
    * scale, x and y arrive in resizeColumn as deltaH, row and rowIdx, and selected arrives as
    * flag. renderShapeBorder below maps the same way onto distributeColumnWidth.
    */
   default void renderShape(TextEditor editor, AppContext2 context, float scale, int x, int y, boolean selected) {
      resizeColumn(editor, context, scale, x, y, selected);
   }

   default void renderShapeBorder(TextEditor editor, AppContext2 context, float scale, int x, int y, boolean selected) {
      distributeColumnWidth(editor, context, scale, x, y, selected);
   }

   /**
    * The axis members all reach row-height members. setAxisScale and getAxisScale use float
    * heights, setIndexPair and getPointCount the raw int ones, and setAxisOffset and adjustAxis
    * the sheet row heights.
    */
   default void setAxisScale(int axis, float scale) {
      setRowHeightAt(axis, scale);
   }

   default void setIndexPair(int first, int second) {
      setRowHeightRaw(first, second);
   }

   default void setAxisOffset(int axis, float offset) {
      setSheetRowHeight(axis, offset);
   }

   default void adjustAxis(int axis, float value, boolean relative) {
      setSheetRowHeightIf(axis, value, relative);
   }

   default float getAxisScale(int axis) {
      return getRowHeight(axis);
   }

   default int getPointCount(int series) {
      return getRowHeightRaw(series);
   }

   /**
    * The point members reach column widths. setPointOffset writes the sheet width; setPointScale
    * and getPointScale use the width at an index, whose parameter setColumnWidthAt names rowIdx.
    */
   default void setPointOffset(int index, float offset) {
      setSheetColumnWidth(index, offset);
   }

   default void setPointScale(int index, float scale) {
      setColumnWidthAt(index, scale);
   }

   default float getPointScale(int index) {
      return getColumnWidth(index);
   }

   /**
    * The three two-int cell lookups forward to different members: this one to getCellAt, getLayout
    * to getCellAtIndex, and findLayoutAt to getCellInRow.
    */
   default PageLayout getLayoutAt(int row, int column) {
      return getCellAt(row, column);
   }

   /**
    * x, y, width and height land in mergeRangeDeferred's startRow, startCol, endRow and endCol. So
    * drawBounds(e, 1, 0, 3, 2) asks for rows 1 to 3 and columns 0 to 2 in that member's terms;
    * drawShape hands the same four to mergeCells.
    */
   default void drawBounds(TextEditor editor, int x, int y, int width, int height) {
      mergeRangeDeferred(editor, x, y, width, height);
   }

   /**
    * clip becomes mergeRangeDeferredFlag's flag.
    */
   default void drawBoundsClipped(TextEditor editor, int x, int y, int width, int height, boolean clip) {
      mergeRangeDeferredFlag(editor, x, y, width, height, clip);
   }

   /**
    * Forwards to applyRows, while collectRunsAll forwards to updateRangeLayout, which takes no
    * inclusive flag.
    */
   default void collectRuns(DocumentModel model, long[] offsets, boolean inclusive) {
      applyRows(model, offsets, inclusive);
   }

   default void collectRunsAll(DocumentModel model, long[] offsets) {
      updateRangeLayout(model, offsets);
   }

   /**
    * Reads getRowCount, not getRowsSize, which getFlipCount uses; the two are separate members.
    */
   default int getShapeCount() {
      return getRowCount();
   }

   int getZOrder();

   default void drawShape(TextEditor editor, int x, int y, int width, int height) {
      mergeCells(editor, x, y, width, height);
   }

   /**
    * first becomes mergeRange's from cell and second its to cell, so argument order matters.
    */
   default void linkLayouts(TextEditor editor, PageLayout first, PageLayout second) {
      mergeRange(editor, first, second);
   }

   default ObjectStyle getStyle() {
      return getLayoutState();
   }

   default void setStyle(ObjectStyle style) {
      setLayoutState(style);
   }

   default boolean isGrouped() {
      return isLayoutFixed();
   }

   /**
    * Takes the offset before the model, the reverse of findOffset and the PageNode members;
    * findLayout keeps this same order for getCellAtOffset.
    */
   default ContainerNode getContainer(long offset, DocumentModel model) {
      return getRowAtOffset(offset, model);
   }

   default ContainerNode getContainerAt(int index) {
      return getRowAt(index);
   }

   default PageLayout findLayout(long offset, DocumentModel model) {
      return getCellAtOffset(offset, model);
   }

   default PageLayout getLayout(int row, int column) {
      return getCellAtIndex(row, column);
   }

   int getSegmentCount();

   void setSegmentCount(int count);

   int getLayer();

   void setLayer(int layer);

   int getDepth();

   void setDepth(int depth);

   /**
    * getRotation and setRotation go straight to the last-column pair; setRotation(4) calls
    * setLastCol(4).
    */
   default int getRotation() {
      return getLastCol();
   }

   default void setRotation(int rotation) {
      setLastCol(rotation);
   }

   default int getFlipCount() {
      return getRowsSize();
   }

   int getAnchor();

   void setAnchor(int anchor);

   default void setEndTime(long time) {
      setEndOffset(time);
   }

   /**
    * getAngle and setAngle forward to the height-in-points pair, and getScaleX and setScaleX
    * forward to the width-in-points pair.
    */
   default float getAngle() {
      return getHeightPoints();
   }

   default void setAngle(float angle) {
      setHeightPoints(angle);
   }

   default float getScaleX() {
      return getWidthPoints();
   }

   default void setScaleX(float scale) {
      setWidthPoints(scale);
   }

   /**
    * column becomes sumHeights' count: getScaleAt(2, 3) calls sumHeights(2, 3), whose parameters
    * are named start and count. setScaleAt hands spreadHeight its begin, count and delta the same
    * way.
    */
   default float getScaleAt(int row, int column) {
      return sumHeights(row, column);
   }

   default void setScaleAt(int row, int column, float scale) {
      spreadHeight(row, column, scale);
   }

   /**
    * end arrives as replaceRows' n, and force as its flag.
    */
   default void layoutContainers(DocumentModel model, int start, int end, ContainerNode[] containers, boolean force) {
      replaceRows(model, start, end, containers, force);
   }

   @Override
   default int findOffset(DocumentModel model, long offset) {
      // The int returned for PageNode.findOffset is indexOfRow's result for the offset.
      return indexOfRow(model, offset);
   }

   default TextRun getDefaultRun() {
      return resolvePrevTable();
   }

   int getRunCount();

   int getRunIndex();

   void setRunIndex(int index);

   void setRunCount(int count);

   /**
    * Returns getSheetModel's SheetModel2 as a DoorData, which compiles only because SheetModel2 is
    * assignable to DoorData.
    */
   default DoorData getData() {
      return getSheetModel();
   }

   /**
    * mode is passed as copyRange's last parameter, named col. blendDoors instead reaches
    * copyRangeOf with a start and an end.
    */
   default DoorsObject blendData(DoorData source, int sourceIndex, DoorData target, int targetIndex, int mode) {
      return copyRange(source, sourceIndex, target, targetIndex, mode);
   }

   default void attachModel(DocumentModel model) {
      applyLayoutStyle(model);
   }

   /**
    * width and height land in applySizes' x2 and y2.
    */
   default void setBounds(float x, float y, float width, float height) {
      applySizes(x, y, width, height);
   }

   /**
    * offset is passed as moveSegment's unit.
    */
   default ShapeNode cloneFor(TextEditor editor, long offset) {
      return moveSegment(editor, offset);
   }

   /**
    * forward and extend become deleteRowAt's dateSystem and dir; computeOffsetSimple passes
    * forward to shiftRows the same way.
    */
   default long computeOffset(TextEditor editor, DocumentModel model, long offset, boolean forward, boolean extend) {
      return deleteRowAt(editor, model, offset, forward, extend);
   }

   default long computeOffsetSimple(TextEditor editor, DocumentModel model, long offset, boolean forward) {
      return shiftRows(editor, model, offset, forward);
   }

   /**
    * getRunsFor, getRunsAt and getRunList reach three different members: getCellRuns,
    * getNonEmptyCells and collectElements.
    */
   default TextRun[] getRunsFor(DocumentModel model) {
      return getCellRuns(model);
   }

   default TextRun[] getRunsAt(DocumentModel model) {
      return getNonEmptyCells(model);
   }

   default ArrayList getRunList(DocumentModel model) {
      return collectElements(model);
   }

   default void setRunFor(DocumentModel model, TextRun run) {
      attachToDocument(model, run);
   }

   /**
    * Forwards to createLayoutState, a separate member from getLayoutState behind getStyle.
    */
   default ObjectStyle getObjectStyle() {
      return createLayoutState();
   }

   default ShapeNode mergeShape(TextEditor editor, DocumentModel model, ShapeNode other) {
      return mergeSheetsInto(editor, model, other);
   }

   default DoorsObject blendDoors(DoorData source, DoorData target, int start, int end) {
      return copyRangeOf(source, target, start, end);
   }

   default long getDataSize(DoorData data) {
      return countChars(data);
   }

   /**
    * width becomes insertLines' rowPos, and height its count.
    */
   default void layoutShape(TextEditor editor, int width, int height, boolean force) {
      insertLines(editor, width, height, force);
   }

   default int getShapeIndex(DocumentModel model, int index) {
      return createFormulas(model, index);
   }

   void setSolidObject(ISolidObject solidObject);

   ISolidObject getSolidObject();

   default PageLayout findLayoutAt(int row, int column) {
      return getCellInRow(row, column);
   }

   ArrayList getPoints();

   // The node contract of PageNode, answered from the table's own members.

   @Override
   default int getNodeType() {
      return getDoorsObjectType();
   }

   @Override
   default DocumentModel getDocumentModel() {
      return getDocument();
   }

   @Override
   default int getIndex() {
      // Reads getSheetIndexCopy, a separate member from getSheetIndex.
      return getSheetIndexCopy();
   }

   @Override
   default CellRange getCellRange() {
      return getCellRect();
   }

   @Override
   default long getStart() {
      return getStartOffset();
   }

   @Override
   default long getEnd() {
      return getEndOffset();
   }

   @Override
   default PageNode getParentNode() {
      return findOverlapping();
   }

   @Override
   default int getStartIndex() {
      // The start and end indexes are the first and last row, the values setFirstRow and
      // setLastRow write by name.
      return getFirstRow();
   }

   @Override
   default int getEndIndex() {
      return getLastRow();
   }

   @Override
   default boolean contains(long offset) {
      return containsOffset(offset);
   }

   @Override
   default void layoutChildren(DocumentModel model, int start, int end, PageNode[] children, TextEvent startEvent, TextEvent endEvent) {
      // Makes the same call as ContainerNode's layoutChildren, but on the table's own
      // replaceChildren.
      replaceChildren(model, start, end, children, startEvent, endEvent);
   }

   // A table whose cells live in a sheet: the members its implementation gives.

   int getLevel();

   DoorsObject copyRange(DoorData srcDoor, int srcIdx, DoorData dstDoor, int dstIdx, int col);

   CellRange getCellRect();

   void setPrevTable(TextRun run);

   TextRun resolvePrevTable();

   TextRun getPrevTable();

   void setDocument(DocumentModel doc);

   DocumentModel getDocument();

   void setCellRect(CellRange range);

   long getStartOffset();

   long countChars(DoorData doors);

   void setOldOffsetRaw(long offset);

   long getEndOffset();

   void setEndOffset(long offset);

   int getCachedIndex();

   void setCachedIndex(int idx);

   int getCachedRow();

   void setCachedRow(int r);

   ObjectStyle getLayoutState();

   void setLayoutState(ObjectStyle state);

   boolean isLayoutFixed();

   void mergeRange(TextEditor application, PageLayout from, PageLayout to);

   void mergeCells(TextEditor application, int row1, int col1, int row2, int col2);

   void adjustColumnWidth(float deltaH, int row);

   void resizeColumn(TextEditor application, AppContext2 app0, float deltaH, int row, int rowIdx, boolean flag);

   void distributeColumnWidth(TextEditor application, AppContext2 app0, float deltaH, int row, int rowIdx, boolean flag);

   int getLastColumnOffset();

   int getRowSpan();

   void setRowHeightAt(int row, float rowHeight);

   void setRowHeightRaw(int idx, int height);

   void setSheetRowHeight(int r, float height);

   void setSheetRowHeightIf(int idx, float height, boolean flag);

   float sumHeights(int start, int count);

   void spreadHeight(int begin, int count, float delta);

   float getRowHeight(int rowIdx);

   int getRowHeightRaw(int rowIdx);

   void setColumnWidthAt(int rowIdx, float rh);

   void setSheetColumnWidth(int rowIdx, float width);

   float getColumnWidth(int idx);

   void mergeRangeDeferred(TextEditor application, int startRow, int startCol, int endRow, int endCol);

   void mergeRangeDeferredFlag(TextEditor application, int startRow, int startCol, int endRow, int endCol, boolean flag);

   void applyRows(DocumentModel doc, long[] longs, boolean flag);

   void updateRangeLayout(DocumentModel doc, long[] longs);

   /**
    * The cell whose range holds the given row and column.
    */
   PageLayout getCellAt(int row, int col);

   /**
    * The cell at the given index of the row; a covered cell gives the cell that covers it.
    */
   PageLayout getCellInRow(int rowNum, int rowSpan);

   ContainerNode getRowAtOffset(long offset, DocumentModel doc);

   ContainerNode getRowAt(int idx);

   PageLayout getCellAtOffset(long offset, DocumentModel doc);

   /**
    * The cell at the given index of the row, covered or not.
    */
   PageLayout getCellAtIndex(int x, int y);

   int getSheetIndex();

   PageNode findOverlapping();

   int getRowsSize();

   int getSheetIndexCopy();

   int getDoorsObjectType();

   void replaceRows(DocumentModel doc, int idx, int n, ContainerNode[] nlist, boolean flag);

   int indexOfRow(DocumentModel doc, long offset);

   TextRun findPrevTextRun();

   long getRawOffset(int begin);

   boolean containsOffset(long offset);

   float getHeightPoints();

   void setHeightPoints(float height);

   float getWidthPoints();

   void setWidthPoints(float width);

   int getFirstRow();

   int getFirstCol();

   int getLastRow();

   int getLastCol();

   int getRowCount();

   int getColumnCount();

   void setFirstRow(int row);

   void setFirstCol(int col);

   void setLastRow(int row);

   void setLastCol(int col);

   void setSheetIndex(int sheetIndex);

   void replaceChildren(DocumentModel doc, int idx, int n, PageNode[] nlist, TextEvent event, TextEvent event1);

   SheetModel2 getSheetModel();

   void applyLayoutStyle(DocumentModel doc);

   void applySizes(float x1, float y1, float x2, float y2);

   ShapeNode moveSegment(TextEditor application, long unit);

   long deleteRowAt(TextEditor application, DocumentModel doc, long offset, boolean dateSystem, boolean dir);

   long shiftRows(TextEditor application, DocumentModel doc, long offset, boolean dateSystem);

   ShapeNode mergeSheetsInto(TextEditor application, DocumentModel doc, ShapeNode table);

   TextRun[] getCellRuns(DocumentModel doc);

   TextRun[] getNonEmptyCells(DocumentModel doc);

   ArrayList collectElements(DocumentModel doc);

   void attachToDocument(DocumentModel doc, TextRun prev);

   ObjectStyle createLayoutState();

   DoorsObject copyRangeOf(DoorData doors, DoorData doors1, int begin, int end);

   void insertLines(TextEditor application, int rowPos, int count, boolean flag);

   int createFormulas(DocumentModel doc, int a);
}
