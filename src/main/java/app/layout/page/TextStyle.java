/*
 * Declares the format contract of a paragraph or table cell's text. It covers its place (type,
 * document model, cell range, start, end and index), indents, spacing, alignment, pagination and
 * line spacing. It also holds a current and a base CellStyle, apply and reset members for each
 * format area, and outline levels and scale. Then come font flags, tracking, kerning, per-side and
 * diagonal borders, rotation and opacity. Every member is abstract, so defaults, ranges and null
 * handling come from the implementation.
 */
package app.layout.page;

import app.format2.CellStyle;

import emo.doors.CellRange;

import app.doc.model.DocumentModel;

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

   int getLineSpacingRule();

   /**
    * The spacing value and its rule have separate setters; nothing here links them, so changing
    * both takes two calls.
    */
   void setLineSpacing(float spacing);

   void setLineSpacingRule(int rule);

   void clearLayout();

   boolean isLayoutValid();

   void invalidate();

   CellStyle getStyle();

   CellStyle getBaseStyle();

   void setStyle(CellStyle style);

   void setBaseStyle(CellStyle style);

   /**
    * Each format area has an apply member taking a CellStyle. Indents, spacing, alignment,
    * borders, tabs and numbering also have a matching reset; shading, font and defaults have apply
    * only.
    */
   void applyStyle(CellStyle style);

   /**
    * applyStyleRange, applyLevelRange, writeStyleWithShift and applyIndentLevel all end with an
    * int array followed by two booleans.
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
    * computeRange and findCellIndex both take a table and one of its cells and return an int
    * array.
    */
   int[] computeRange(ShapeNode shape, PageLayout layout);

   /**
    * Returns an int, not a boolean.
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

   // The members its implementation gives for a table cell's format and borders.

   int getFontSize();

   DocumentModel getFontFamily();

   CellRange getDocument();

   int getStartRow();

   int getStartCol();

   void setSpacingValue(int value);

   int getSpacingValue();

   int getLineMode();

   void setLineMode(int value);

   void setCharSpacing(float value);

   float getCharSpacing();

   void setIndent(float indent);

   float getIndent();

   void setBold(boolean bold);

   boolean isBold();

   void setItalic(boolean italic);

   boolean isItalic();

   void setLocked(boolean u);

   boolean isUnderline();

   void setStrike(boolean b);

   boolean isStrike();

   boolean isShadow();

   void setShadow(boolean b);

   void setCaps(boolean b);

   boolean isOutline();

   boolean isCaps();

   boolean isSmallCaps();

   void setSmallCaps(boolean b);

   float getTracking();

   int getKerning();

   void setTracking(float t);

   void setKerning(int t);

   void clearStyle();

   boolean isEmpty();

   void apply();

   CellStyle getRange();

   CellStyle getSelection();

   void writeStyle(CellStyle borderSet);

   void applyStyleToRows(CellStyle borderSet);

   void applyBorderSet(CellStyle borderSet);

   void writeStyleWithShift(CellStyle borderSet, int[] params, boolean changeSelection, boolean must);

   /**
    * Each side and diagonal has a setter taking a CellStyle border set and a clear member. The
    * left side sets only through setLeftBorderWithUndo, while the right side has both
    * setRightBorder and setRightBorderWithUndo.
    */
   void setTopBorder(CellStyle borderSet);

   void clearTopBorder();

   void setBottomBorder(CellStyle borderSet);

   void clearBottomBorder();

   void setLeftBorderWithUndo(CellStyle borderSet);

   void clearLeftBorder();

   void setRightBorder(CellStyle borderSet);

   void setRightBorderWithUndo(CellStyle borderSet);

   void clearRightBorder();

   void setDiagonalA(CellStyle borderSet);

   void clearDiagonalA();

   void setDiagonalB(CellStyle borderSet);

   void clearDiagonalB();

   void setAllBorders(CellStyle borderSet);

   void setBorders(CellStyle borderSet);

   boolean isVerticalText();

   void setVerticalText(boolean b);

   int getTextRotation();

   void setTextRotation(int t);

   /**
    * The indent level is written by setIndentLevel, setIndentLevelOnly and the range form
    * applyIndentLevel, all separate members.
    */
   void setIndentLevel(int t);

   void applyIndentLevel(int t, int[] params, boolean flag, boolean b);

   int[] findCellIndex(ShapeNode shape, PageLayout cell);

   void release();

   void setIndentLevelOnly(int level);

   void setOpacity(float opacity);

   float getOpacity();
}
