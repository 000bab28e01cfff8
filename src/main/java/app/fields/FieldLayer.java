package app.fields;

import app.doc.util.TextEditor;
import java.util.Vector;

/**
 * The fields of a text document as a layer over its text: the field at or near a position, the next
 * and previous one, the fields of a type, inserting, updating and deleting them, whether a change
 * may be made over a range, and the positions and display text the fields give.
 */
public interface FieldLayer {

    CharInfo fieldAt(long position);

    CharInfo fieldNear(long position, boolean after);

    boolean allowChange(long position, long length);

    void refreshAll(boolean isFlag);

    long toggleRange(long position, long length);

    void updateField(CharInfo field);

    void updateType(int type);

    void deleteField(CharInfo field);

    CharInfo insertField(long position, int type, String code);

    CharInfo nextField(long position);

    CharInfo previousField(long position);

    boolean containsType(int type, long position, long length);

    Vector fieldsOfType(int type);

    long[] adjustSelection(TextEditor editor, long[] carets);

    long getEdgePosition(long position, boolean left);

    String getDisplayText(long position, long length);

    int getHandlerKey();
}
