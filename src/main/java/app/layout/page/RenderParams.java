/*
 * Rendering inputs: a size, a two-level array of view filters, a border cell, an order array, two
 * flags and a document setter.
 */
package app.layout.page;

import emo.doors.Document2;

import app.doc.model.CellRef;
import app.doc.model.ViewFilter;

public interface RenderParams {
   int getWidth();

   int getHeight();

   ViewFilter[][] getTables();

   CellRef getBorder();

   short[] getOrder();

   boolean isVisibleFlag();

   boolean isActive();

   void setDocument(Document2 document);
}
