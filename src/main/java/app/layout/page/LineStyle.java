package app.layout.page;

import app.doc.model.DocumentModel;

/**
 * Per-line state; the first and last flags and the start and end positions can each be set on
 * their own, so callers keep them consistent.
 */
public interface LineStyle {
   int getType();

   DocumentModel getDocumentModel();

   int getCount();

   void setHeight(float height);

   void setCount(int count);

   float getHeight();

   int getFlags();

   boolean isFirst();

   void setFirst(boolean first);

   boolean isLast();

   void setLast(boolean last);

   boolean isEmpty();

   int getStart();

   void setStart(int start);

   int getEnd();

   void setEnd(int end);

   int getLevel();

   void setLevel(int level);

   void reset();

   // Members the first commit's implementer (app.sheet.edit4.CellFormat) overrides, with its
   // names and signatures.

   /** The index of the sheet the row belongs to. */
   int getWidthValue();

   /** The index of the row the line style belongs to. */
   int getDashStyle();

   /** The line width; a stored negative value reads as 0. */
   float getWidth();

   void setWidth(float lineWidth);

   /** The stored raw value of the width; a negative value reads as 0. */
   int getStyleIndex();

   void setStyleIndex(int styleIndex);

   boolean isFlagA();

   void setFlagA(boolean flag);

   boolean isFlagB();

   void setFlagB(boolean flag);

   /** Whether a width is set. */
   boolean hasWidth();

   int getValueD();

   void setValueD(int value);

   int getValueE();

   void setValueE(int value);

   /** A flag: 1 or 0. */
   int getFlagC();

   void setFlagC(int type);
}
