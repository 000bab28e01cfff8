package app.layout.page;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;

import emo.doors.CellRange;

import java.util.ArrayList;

import sheet.edit.ActionList;

/**
 * A cell of a table (ShapeNode) in a text document; it adds content, style, sibling links and
 * offset bounds to the node contract of PageNode. Its cell members answer from the members declared
 * further down, which the implementation gives.
 */
public interface PageLayout extends PageNode {
   void attachDoor(CellRange range);

   TextStyle getTextStyle();

   Object getContent();

   void setContent(Object content);

   default void attach(Object target, ActionList actions) {
      setDataWithUndo(target, actions);
   }

   void release(Object target);

   boolean isVisible();

   boolean isLocked();

   default boolean isEditable() {
      return isSingleRow();
   }

   default boolean isActive() {
      return hasChanges();
   }

   default boolean isHidden() {
      return isFull();
   }

   PageLayout getParent();

   ArrayList getChildren();

   /**
    * Offsets are long here, while TextStyle positions are int, so values crossing between the two
    * types must fit in an int.
    */
   long getStartOffset();

   long getEndOffset();

   default boolean hasChildren() {
      return hasTables();
   }

   ArrayList getItems();

   void reset();

   PageLayout getNext();

   PageLayout getPrevious();

   Object getValue();

   float getWeight();

   default boolean isFlagSet(int flag) {
      return containsRow(flag);
   }

   default boolean isRoot() {
      return isLast();
   }

   void setOffset(long offset);

   // The node contract of PageNode, answered from the segment's own members.

   @Override
   default int getNodeType() {
      return getKind();
   }

   @Override
   default DocumentModel getDocumentModel() {
      return getModel();
   }

   @Override
   default CellRange getCellRange() {
      return getRange();
   }

   @Override
   default long getStart() {
      return getStartPos();
   }

   @Override
   default long getEnd() {
      return getEndPos();
   }

   @Override
   default PageNode getParentNode() {
      return getParentContainer();
   }

   @Override
   default int getStartIndex() {
      return getTypeId();
   }

   @Override
   default int getEndIndex() {
      return getItemCount();
   }

   @Override
   default void setState(int state) {
      setSubIndex(state);
   }

   @Override
   default float getWidth() {
      return getPercent();
   }

   @Override
   default float getHeight() {
      return getTotalHeight();
   }

   @Override
   default boolean contains(long offset) {
      return containsPos(offset);
   }

   @Override
   default void layoutChildren(DocumentModel model, int start, int end, PageNode[] children, TextEvent startEvent, TextEvent endEvent) {
      paint(model, start, end, children, startEvent, endEvent);
   }

   @Override
   default int findOffset(DocumentModel model, long offset) {
      return hitTest(model, offset);
   }

   @Override
   default void addChild(PageNode child) {
      setParent(child);
   }

   // A table cell: the members its implementation gives.

   /**
    * The rows and columns the cell spans.
    */
   CellRange getRange();

   /**
    * Whether the cell is the last one of its row.
    */
   boolean isLast();

   /**
    * Whether the cell holds no content of its own (getContent() is null): a cell that a merged cell
    * of an earlier row covers. Such a cell borrows its text positions from its neighbours, and
    * getParent() finds the merged cell that covers it; isHidden asks the same.
    */
   boolean isFull();

   DocumentModel getModel();

   long getStartPos();

   long getEndPos();

   boolean isSingleRow();

   void setDataWithUndo(Object data, ActionList list);

   PageNode getParentContainer();

   int getTypeId();

   int getKind();

   boolean hasTables();

   boolean hasChanges();

   int getItemCount();

   void setSubIndex(int subIndex);

   float getPercent();

   float getTotalHeight();

   boolean containsRow(int rowIndex);

   boolean containsPos(long pos);

   void paint(DocumentModel model, int layoutHeight, int layoutWidth, PageNode[] pages, TextEvent context, TextEvent startMark);

   int hitTest(DocumentModel model, long offset);

   void setParent(PageNode index);

   // The cell's row and column, and the row that holds it.

   default int getRowIndex() {
      return getRange().getStartRow();
   }

   default int getColumnIndex() {
      return getRange().getStartColumn();
   }

   default ContainerNode getRow() {
      return (ContainerNode) getParentContainer();
   }
}
