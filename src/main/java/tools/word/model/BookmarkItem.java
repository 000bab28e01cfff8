package tools.word.model;

import app.doc.model.DocumentModel;

/**
 * A named mark over a span of a text document, such as a bookmark: its name, its type and the
 * offsets of its ends in the document's model.
 */
public interface BookmarkItem {

    String getName();

    void setName(String name);

    int getType();

    boolean isVisible();

    void setVisible(boolean visible);

    /**
     * Whether the mark's text is printed (absent: not printed).
     */
    boolean isPrinted();

    void setPrinted(boolean printed);

    /**
     * Replaces the text that the mark covers in body with text.
     */
    void setText(DocumentBody body, String text);

    Object[] getUserData();

    void setUserData(Object[] userData);

    long getStartOffset(DocumentModel doc);

    long getEndOffset(DocumentModel doc);

    void setStartOffset(long position, DocumentModel doc);

    void setEndOffset(long position, DocumentModel doc);

    /**
     * Changes the mark in body: mode 1 renames it to text, any other mode deletes it.
     */
    void applyChange(DocumentBody body, int mode, String text);

    /** Whether the mark ends at the boundary of a table cell in body. */
    boolean endsAtCellBoundary(DocumentBody body);
}
