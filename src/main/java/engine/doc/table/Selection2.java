package engine.doc.table;

import tools.word.model.BorderAttributes;
import app.api.format.ColorFormat;

/**
 * The formatting of a table of a text document, or of a block of its cells, as the table commands
 * and the macro table objects read and change it: the table's style, position and wrapping, its
 * rows, and the paddings, alignment, wrapping and font flags of its cells. Setters record the
 * change; most of them write it at once through applyChanges, the others on its next call. All
 * recorded changes are written as one undoable edit. Lengths are in pixels.
 */
public interface Selection2 {

    // ---- the table as a whole: its style (line width, visibility, alignment, spacing, margins,
    // lock), borders and shading

    float getLineWidth();

    void setLineWidth(float value);

    boolean isVisible();

    void setVisible(boolean value);

    int getHorAlign();

    void setHorAlign(int value);

    float getSpacing();

    void setSpacing(float value);

    float getMarginLeft();

    void setMarginLeft(float value);

    float getMarginRight();

    void setMarginRight(float value);

    float getMarginTop();

    void setMarginTop(float value);

    float getMarginBottom();

    void setMarginBottom(float value);

    boolean isLocked();

    void setLocked(boolean value);

    ColorFormat getCellFormat();

    void setCellFormat(ColorFormat value);

    BorderAttributes getCondition();

    void setCondition(BorderAttributes value);

    int getTextMode();

    void setTextMode(int value);

    // ---- position of the table on the page: moving with text, distances from the text around it
    // (levels), rotation, alignment to the page

    void setMovedByText(boolean value);

    boolean isMovedByText();

    float getLevelDown();

    void setLevelDown(float value);

    float getLevelLeft();

    void setLevelLeft(float value);

    float getLevelRight();

    void setLevelRight(float value);

    float getLevelUp();

    void setLevelUp(float value);

    boolean hasLineWidth();

    boolean isRotationZero();

    float getRotation();

    void setRotation(float value);

    void setHorAlignments(int type, int alignTo);

    int getHorAlignType();

    int getHorAlignTo();

    float getIndent();

    void setIndent(float value);

    void setVerAlignments(int type, int alignTo);

    int getVerAlignType();

    int getVerAlignTypeRaw();

    void setVerAlignType(int value);

    float getWidth();

    void setWidth(float value);

    int getVerAlignTo();

    void setVerAlignTo(int value);

    void setBounds(float up, float down, float left, float right);

    void setAllowOverlap(boolean value);

    boolean isAllowOverlap();

    // ---- rows of the table by index: the value, mode and flags of each row

    boolean hasFirstValue();

    boolean hasValueAt(int index);

    float getFirstValue();

    float getValueAt(int index);

    void setAllValues(float value);

    void setValueAt(float value, int index);

    boolean isFirstFlagged();

    boolean isFlaggedAt(int index);

    void setFirstFlag(boolean value);

    void setFlagAt(boolean value, int index);

    boolean isFirstFlagOn();

    boolean isFlagOnAt(int index);

    void setAllFlagOn(boolean value);

    void setFlagOnAt(boolean value, int count);

    boolean isFirstChecked();

    boolean isCheckedAt(int index);

    void setFirstChecked(boolean value);

    void setCheckedAt(boolean value, int index);

    void setCheckedRange(boolean value, int start, int end);

    // ---- row heights and whether rows may be hidden

    boolean hasSizeAt(int index);

    float getFirstSize();

    float getSizeAt(int index);

    void setSize(float value);

    void setSizeAt(float value, int index);

    boolean isFirstUnlocked();

    boolean isUnlockedAt(int index);

    void setItalic(boolean value);

    void setUnderlineAt(boolean value, int index);

    // ---- the cells of a block, given as first row, first column, last row, last column (all
    // inclusive); a "First" method works on the first cell of the selection

    boolean hasFirstShadow();

    boolean hasShadowIn(int left, int top, int right, int bottom);

    float getFirstShadow();

    float getShadowIn(int left, int top, int right, int bottom);

    void setColorValue(float value);

    void setRect(float value, int left, int top, int right, int bottom);

    float getFirstCharSpacing();

    float getCharSpacingIn(int left, int top, int right, int bottom);

    void setShadowFromCell(float value);

    void setShadowValues(float value, int left, int top, int right, int bottom);

    float getFirstIndent();

    float getIndentIn(int left, int top, int right, int bottom);

    void setPaddingFromCell(float value);

    void setPaddingValues(float value, int left, int top, int right, int bottom);

    float getFirstSpacing();

    float getSpacingIn(int left, int top, int right, int bottom);

    void setBorderFromCell(float value);

    void setBorderValues(float value, int left, int top, int right, int bottom);

    float getFirstLevel();

    float getLevelIn(int left, int top, int right, int bottom);

    void setFontFromCell(float value);

    void setFontValues(float value, int left, int top, int right, int bottom);

    int getFirstIndex();

    int getIndexIn(int left, int top, int right, int bottom);

    void setKeep(int value);

    void setRowRange(int value, int left, int top, int right, int bottom);

    boolean isFirstEditable();

    boolean isEditableIn(int left, int top, int right, int bottom);

    void setLock(boolean value);

    void setHiddenRange(boolean value, int left, int top, int right, int bottom);

    boolean isFirstMatching();

    boolean isAllMatching(int fromRow, int fromColumn, int toRow, int toColumn);

    void setWrap(boolean value);

    void setBlankRange(boolean value, int left, int top, int right, int bottom);

    void setShrink(boolean value);

    void setProtectRange(boolean value, int left, int top, int right, int bottom);

    boolean isFirstBold();

    boolean isBoldIn(int left, int top, int right, int bottom);

    void setLockedText(boolean value);

    void setLockedTextRange(boolean value, int left, int top, int right, int bottom);

    boolean isFirstItalic();

    boolean isItalicIn(int left, int top, int right, int bottom);

    // ---- text wrapping around the table and its layout

    void setWrapText(boolean value);

    boolean isWrapped();

    void setLayout(boolean value);

    boolean isLayout();

    /**
     * Writes every recorded change to the document, as one undoable edit.
     */
    void applyChanges();

    // ---- table style options

    boolean isStyleFlag();

    void setStyleFlag(boolean value);

    boolean isFlagThree();

    void setFlagThree(boolean value);

    boolean isFlagOne();

    void setFlagOne(boolean value);

    boolean isFlagFour();

    void setFlagFour(boolean value);

    boolean isFlagTwo();

    void setFlagTwo(boolean value);

    int getFlagsIndex();

    void setFlagsIndex(int value);

    int getVerticalMode();

    void setVerticalMode(int value);

    void updateFlags(Object flagsIndexValue, Object reserved1, Object reserved2, Object reserved3,
            Object reserved4, Object flagOneValue, Object flagTwoValue, Object flagThreeValue,
            Object flagFourValue, Object lockedValue);

    int getShapeMode();

    void setShapeMode(int value);

    // ---- the position of the first cell of the selection

    boolean isVisibleCell();

    int getLeftIndex();

    int getTopIndex();

    int getRightIndex();

    int getRowIndex();

}
