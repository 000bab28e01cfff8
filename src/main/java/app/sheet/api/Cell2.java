/*
 * Declares a cell handle with its text, formatting flags and style strings, plus navigation that
 * returns further Cell2 handles and a link up to the enclosing Row2.
 */
package app.sheet.api;

import emo.interfaces.ss.ma.CellRange;

public interface Cell2 {
    Object getOwner();

    String getText();

    /**
     * Row movement takes a numeric step, but offsetColumn below takes a String mode instead; both
     * return another Cell2.
     */
    Cell2 offsetRow(int step);

    Cell2 offsetColumn(String mode);

    Row2 getRow();

    CellRange getRange();

    void clearValue();

    void setWrapText(boolean wrap);

    boolean isWrapText();

    void setNumberFormat(String format);

    String getNumberFormat();

    boolean isFormula();

    CellRange getCellRange();

    void setComment(String comment);

    String getCellKind();

    Cell2 nextCell();

    boolean isEmptyCell();

    int getColumnIndex();

    void setRowSpan(int rows);

    int getRowSpan();

    void setBoldCell(boolean bold);

    boolean isBoldCell();

    String getStyleName();

    String getAlignment();

    void setFontFamily(String family);

    String getFontFamily();

    void setBackground(String color);

    String getBackground();

    void setItalicCell(boolean italic);

    boolean isItalicCell();
}
