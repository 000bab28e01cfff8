package app.layout.page;

import app.format2.CellStyle;

import emo.doors.CellRange;

import app.doc.model.DocumentModel;

/**
 * Paragraph-level formatting of a layout; setters and apply or reset methods change the same
 * state, so callers must choose one path per change.
 */
public interface TextStyle {
   int getType();

   DocumentModel getDocumentModel();

   CellRange getCellRange();

   int getStart();

   int getEnd();

   void setEnd(int end);

   int getCount();

   int getIndex();

   void setIndex(int index);

   void setLeftIndent(float indent);

   float getLeftIndent();

   void setRightIndent(float indent);

   float getRightIndent();

   void setSpaceBefore(float space);

   float getSpaceBefore();

   void setSpaceAfter(float space);

   float getSpaceAfter();

   void setWrapEnabled(boolean enabled);

   boolean isWrapEnabled();

   void setKeepTogether(boolean keep);

   boolean isKeepTogether();

   /**
    * Alignment is held in a single byte, so any alignment code must fit in the byte range.
    */
   void setAlignment(byte alignment);

   byte getAlignment();

   void setKeepWithNext(boolean keep);

   boolean isKeepWithNext();

   void setPageBreakBefore(boolean breakBefore);

   boolean isPageBreakBefore();

   boolean isWidowControl();

   void setWidowControl(boolean enabled);

   void setAutoSpacing(boolean enabled);

   boolean isAutoSpacing();

   boolean isRightToLeft();

   boolean isSnapToGrid();

   void setSnapToGrid(boolean snap);

   float getLineSpacing();

   /**
    * The rule is kept apart from the spacing value, so getLineSpacing alone does not say how the
    * value is to be read.
    */
   int getLineSpacingRule();

   void setLineSpacing(float spacing);

   void setLineSpacingRule(int rule);

   void clearLayout();

   boolean isLayoutValid();

   void invalidate();

   CellStyle getStyle();

   CellStyle getBaseStyle();

   void setStyle(CellStyle style);

   void setBaseStyle(CellStyle style);

   void applyStyle(CellStyle style);

   /**
    * The range array and the two flags are passed through unchanged; their meaning is fixed by the
    * implementing class.
    */
   void applyStyleRange(CellStyle style, int[] range, boolean first, boolean second);

   void applyIndents(CellStyle style);

   void resetIndents();

   void applySpacing(CellStyle style);

   void resetSpacing();

   void applyAlignment(CellStyle style);

   void resetAlignment();

   void applyBorders(CellStyle style);

   void applyShading(CellStyle style);

   void resetBorders();

   void applyTabs(CellStyle style);

   void resetTabs();

   void applyNumbering(CellStyle style);

   void resetNumbering();

   void applyFont(CellStyle style);

   void applyDefaults(CellStyle style);

   boolean isModified();

   void setModified(boolean modified);

   int getLevel();

   void setLevel(int level);

   void applyLevel(int level);

   void applyLevelRange(int level, int[] range, boolean first, boolean second);

   /**
    * Returns an int array that a caller can pass on as the range argument of applyStyleRange or
    * applyLevelRange.
    */
   int[] computeRange(ShapeNode shape, PageLayout layout);

   /**
    * Returns an int, not a boolean, so a caller must not treat it as a plain true or false flag.
    */
   int isDirty();

   boolean isReadOnly();

   boolean isEnabled();

   void setEnabled(boolean enabled);

   void refresh();

   void mergeStyle(CellStyle style);

   void setOutlineLevel(int level);

   void setScale(float scale);

   float getScale();
}
