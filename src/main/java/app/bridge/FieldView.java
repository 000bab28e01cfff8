package app.bridge;

import tools.word.model.BookmarkItem;

/**
 * One field of a document: its code, its result and the offsets of its parts. FieldSpan implements it.
 */
public interface FieldView {
    void remove();

    String getText();

    String getResult();

    String getFormatted(int flag);

    void setInnerText(String text);

    void setFieldText(String text);

    TextRange3 getRange();

    long getCodeStart();

    long getCodeEnd();

    long getStartMark();

    void setLocked(boolean locked);

    boolean isReadOnly();

    void refreshField();

    boolean isEmptyRange();

    FieldView getChild();

    FieldView getParent();

    int getDepth();

    boolean isUntouched();

    long getStart();

    long getEnd();

    long getValueStart();

    void setHyperlink(String name);

    String getHyperlink();

    void setBookmark(BookmarkItem bookmark, boolean b);
}
