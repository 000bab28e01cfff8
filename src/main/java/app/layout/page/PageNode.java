/*
 * Declares the node contract that ShapeNode, ContainerNode and PageLayout share: owning document,
 * cell range, start and end offsets as longs, start and end indexes, size, an offset containment
 * test, child layout, offset lookup and child adding, plus dispose from Disposable.
 */
package app.layout.page;

import emo.doors.Disposable;

import emo.doors.CellRange;

import app.doc.model.DocumentModel;

import app.doc.model.TextEvent;

public interface PageNode extends Disposable {
   int getNodeType();

   DocumentModel getDocumentModel();

   int getIndex();

   CellRange getCellRange();

   long getStart();

   long getEnd();

   PageNode getParentNode();

   int getStartIndex();

   int getEndIndex();

   void setState(int state);

   float getWidth();

   float getHeight();

   boolean contains(long offset);

   @Override
   void dispose();

   void layoutChildren(DocumentModel model, int start, int end, PageNode[] children, TextEvent startEvent, TextEvent endEvent);

   int findOffset(DocumentModel model, long offset);

   void addChild(PageNode child);
}
