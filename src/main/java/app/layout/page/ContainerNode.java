package app.layout.page;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;

import emo.doors.CellRange;

import java.util.ArrayList;

/**
 * A row of a table (ShapeNode); it can look up a cell by index or by document offset. The row
 * members answer from the table-row members declared further down, which the implementation gives.
 */
public interface ContainerNode extends PageNode {
   int getContainerType();

   default ArrayList getLayouts() {
      return getAllItems();
   }

   default LineStyle getLineStyle() {
      return getFormat();
   }

   default ArrayList getLines() {
      return getVisibleItems();
   }

   ArrayList getColumns();

   default PageLayout getChildAt(int index) {
      return getChild(index);
   }

   default boolean isBalanced() {
      return isFull();
   }

   int getColumnCount();

   /**
    * The index of the sheet that holds the table's data.
    */
   default int getRowCount() {
      return getSheetIndex();
   }

   default int getFirstRow() {
      return getIndex3();
   }

   default int getLastRow() {
      return getRows();
   }

   float getContentWidth();

   default float getContentHeight() {
      return getOffset();
   }

   default void setContentHeight(float height) {
      setOffset(height);
   }

   float getBaseline();

   default PageLayout getPageAt(int index) {
      return findByPosition(index);
   }

   /**
    * Offsets are resolved against the model that is passed in, so the same offset can give
    * different layouts in different models.
    */
   default PageLayout getLayoutAtOffset(DocumentModel model, long offset) {
      return findChildAt(model, offset);
   }

   // The node contract of PageNode, answered from the row's own members.

   @Override
   default DocumentModel getDocumentModel() {
      return getDocument();
   }

   @Override
   default CellRange getCellRange() {
      return getDoor();
   }

   @Override
   default long getStart() {
      return getStartTime();
   }

   @Override
   default long getEnd() {
      return getEndTime();
   }

   @Override
   default int getStartIndex() {
      return getIndex3();
   }

   @Override
   default int getEndIndex() {
      return getRows();
   }

   @Override
   default void setState(int state) {
      setIndex(state);
   }

   @Override
   default boolean contains(long offset) {
      return containsTime(offset);
   }

   @Override
   default void layoutChildren(DocumentModel model, int start, int end, PageNode[] children, TextEvent startEvent, TextEvent endEvent) {
      replaceChildren(model, start, end, children, startEvent, endEvent);
   }

   // A table row: the members its implementation gives.

   DocumentModel getDocument();

   void setIndex(int index);

   /**
    * The index of the row in its table.
    */
   int getPosition();

   ArrayList getVisibleItems();

   ArrayList getAllItems();

   /**
    * The cells of the row, in order.
    */
   ArrayList getItems();

   LineStyle getFormat();

   PageLayout getChild(int idx);

   int getSheetIndex();

   CellRange getDoor();

   /**
    * The first occupied column of the row.
    */
   int getIndex3();

   /**
    * The last occupied column of the row.
    */
   int getRows();

   int getSpan();

   float getScale();

   float getOffset();

   float getEndOffset();

   void setOffset(float value);

   long getStartTime();

   long getEndTime();

   /**
    * Whether the row is the last one of its table.
    */
   boolean isFull();

   float getX();

   float getY();

   int getEntryCount();

   boolean containsTime(long time);

   void replaceChildren(DocumentModel doc, int offset, int size, PageNode[] children, TextEvent remove, TextEvent append);

   PageLayout findByPosition(int position);

   PageLayout findChildAt(DocumentModel doc, long time);

   /**
    * The table that holds the row.
    */
   default ShapeNode getTable() {
      return (ShapeNode) getParentNode();
   }
}
