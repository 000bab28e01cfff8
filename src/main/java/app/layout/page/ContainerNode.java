package app.layout.page;

import app.doc.model.DocumentModel;

import java.util.ArrayList;

/**
 * Container of layouts, lines and columns; it can look up a child by index or by document offset.
 */
public interface ContainerNode extends PageNode {
   int getContainerType();

   ArrayList getLayouts();

   LineStyle getLineStyle();

   ArrayList getLines();

   ArrayList getColumns();

   PageLayout getChildAt(int index);

   boolean isBalanced();

   int getColumnCount();

   int getRowCount();

   int getFirstRow();

   int getLastRow();

   float getContentWidth();

   float getContentHeight();

   void setContentHeight(float height);

   float getBaseline();

   PageLayout getPageAt(int index);

   /**
    * Offsets are resolved against the model that is passed in, so the same offset can give
    * different layouts in different models.
    */
   PageLayout getLayoutAtOffset(DocumentModel model, long offset);
}
