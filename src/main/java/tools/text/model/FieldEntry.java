package tools.text.model;

import tools.word.model.Host;

/**
 * A field of a text document as the macro object model works on it: its span (from the field's
 * start through its code to the end of its result), its type, its code and result, and the edits
 * of the field as a whole.
 */
public interface FieldEntry {

    /**
     * @return the offset of the field's start mark
     */
    long getStart();

    /**
     * @return the offset after the field's end mark
     */
    long getEnd();

    /**
     * @return the offset of the mark that ends the field's code
     */
    long getCodeEnd();

    /**
     * @return the span that protection of the document covers for the field
     */
    long getProtectedStart();

    long getProtectedEnd();

    /**
     * @return the field's type (81 an add-in field)
     */
    int getType();

    /**
     * Replaces the field's code with code.
     */
    void setCodeText(String code);

    /**
     * Replaces the field's result with text.
     */
    void setText(String text);

    /**
     * @return the range of the field's result
     */
    Host getResultHost();

    /**
     * @return the data an add-in field holds
     */
    String getData();

    void setData(String data);

    boolean isLocked();

    void setLocked(boolean locked);

    /**
     * Computes the field's result again.
     * @return whether it could be computed
     */
    boolean update();

    /**
     * Replaces the field with its result.
     */
    void unlink();

    /**
     * Selects the field in its document.
     */
    void select();
}
