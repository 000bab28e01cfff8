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
}
