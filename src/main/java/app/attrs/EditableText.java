package app.attrs;

import app.doc.model.DocumentModel;

/**
 * An element that holds its characters itself and edits them in place.
 */
public interface EditableText {
    void insertChars(int pos, char[] chars);

    int charCount();

    void removeChars(int pos, int count);

    /** Replaces delLen chars at pos with count chars of add from s. */
    void replaceChars(int pos, int delLen, char[] add, int s, int count);

    char[] getChars(int offset, int len);

    void setCharAt(int offset, char c);

    char charAt(int offset);

    /** The characters themselves (not a copy). */
    char[] getChars();

    char[] copyText();

    void insertChar(DocumentModel doc, long start, int index, char c);

    void deleteChar(DocumentModel doc, long start, int index);

    void refreshRecord(DocumentModel doc, long row, int startCol, int dis, int oldLength);
}
