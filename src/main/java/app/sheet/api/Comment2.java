/*
 * Declares a comment tied to a row and column, carrying author, text, font styling flags,
 * visibility, locking, a timestamp, a creation date, and formula or value content. It also leads
 * to other API types: createShape returns a Big5FontNameComparator and createRange returns a
 * Workbook2.
 */
package app.sheet.api;

import app.util.font.Big5FontNameComparator;
import emo.interfaces.ss.ma.CellRange;
import java.util.Date;

public interface Comment2 {
    Object getOwner();

    Object getAuthorObject();

    boolean isVisible();

    void setVisible(boolean visible);

    void setAuthor(String author);

    String getText();

    int getRow();

    void setRow(int row);

    void setText(String text);

    String getAuthor();

    Big5FontNameComparator createShape(String left, int mode, double x, double y, double width, double height);

    Workbook2 createRange(CellRange range, String target, boolean focus);

    void setBold(boolean bold);

    boolean isBold();

    int getColumn();

    boolean isItalic();

    void setFontName(String name);

    String getFontName();

    void setItalic(boolean italic);

    boolean isUnderline();

    void clearFormat();

    int getFontSize();

    void setFontSize(int size);

    int getColor();

    boolean isStrike();

    boolean isWrap();

    void setStrike(boolean strike);

    int getIndent();

    int getAlign();

    void reset();

    Date getCreated();

    String getNote();

    void setLocked(boolean locked);

    boolean isLocked();

    /**
     * The timestamp is a long set and read through this pair, kept apart from the Date returned by
     * getCreated.
     */
    void setTimestamp(long value);

    long getTimestamp();

    void flush();

    int getSize();

    void setSize(int size);

    /**
     * Takes three strings at once, for content type, uri and bytes, so the argument order must
     * match the declaration.
     */
    void setAllParts(String contentType, String uri, String bytes);

    void setHidden(boolean hidden);

    boolean isHidden();

    void setFormula(String formula);

    String getFormula();

    void setValueObject(Object value);

    Object getValueObject();

    String getDisplay();

    int getKind();

    boolean isDirty();

    void setMerged(boolean merged);

    void setWrapped(boolean wrapped);

    boolean isMerged();
}
