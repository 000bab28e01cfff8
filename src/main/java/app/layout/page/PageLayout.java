package app.layout.page;

import emo.doors.CellRange;

import java.util.ArrayList;

import sheet.edit.ActionList;

/**
 * Layout node of a page tree; it adds content, style, sibling links and offset bounds to the node
 * contract of PageNode.
 */
public interface PageLayout extends PageNode {
   void attachDoor(CellRange range);

   TextStyle getTextStyle();

   Object getContent();

   void setContent(Object content);

   void attach(Object target, ActionList actions);

   void release(Object target);

   boolean isVisible();

   boolean isLocked();

   boolean isEditable();

   boolean isActive();

   boolean isHidden();

   PageLayout getParent();

   ArrayList getChildren();

   /**
    * Offsets are long here, while TextStyle positions are int, so values crossing between the two
    * types must fit in an int.
    */
   long getStartOffset();

   long getEndOffset();

   boolean hasChildren();

   ArrayList getItems();

   void reset();

   PageLayout getNext();

   PageLayout getPrevious();

   Object getValue();

   float getWeight();

   boolean isFlagSet(int flag);

   boolean isRoot();

   void setOffset(long offset);
}
