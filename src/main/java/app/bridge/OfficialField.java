package app.bridge;

import app.doc.model.DocumentModel;
import tools.word.model.Host;

/**
 * An official document field kept as a bookmark: its name, text and range, and whether it is
 * hidden, editable, protected or required. OfficialFieldItem implements it.
 */
public interface OfficialField {
    String getName();

    void setName(String name);

    String getText();

    void setText(String text);

    boolean isHidden();

    void setHidden(boolean hidden);

    boolean isEditable();

    void setEditable(boolean editable);

    boolean isProtected();

    void setProtected(boolean protect);

    void setLocked(boolean locked);

    boolean isRequired();

    Host getRange();

    void insertImage(String path);

    void delete();

    boolean isValid();

    DocumentModel getDocument();
}
