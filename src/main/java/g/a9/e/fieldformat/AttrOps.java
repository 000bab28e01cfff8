package g.a9.e.fieldformat;

import app.doc.model.DocumentModel;
import app.fields.CharInfo;

/**
 * A field plug-in of a text document (FieldHandler is plug-in 24): it creates a field at a position
 * and names the document it serves and its plug-in kind.
 */
public interface AttrOps {

    /**
     * Creates a field of the given type and code at pos; data carries the type's values, and
     * isUpdateField is true when an existing field is rebuilt. Returns the new field's range.
     */
    CharInfo createField(long pos, int fieldType, String fieldCode, Object data, boolean isUpdateField);

    DocumentModel getDocument();

    /** The plug-in kind under which the document holds it. */
    int getKind();

    /** Lets go of the document and the plug-in's state. */
    void dispose();
}
