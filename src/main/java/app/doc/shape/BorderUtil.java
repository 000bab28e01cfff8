package app.doc.shape;

import app.attrs.RowSpanElement;
import app.barcode.ShapeLayoutUtil;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import emo.interfaces.graphics.ISolidObject;

/**
 * Finds the objects of a document: the object (a text box) whose own text holds a position, as
 * positions of the text-box story lie in the text of one object; the object of an id; and the
 * first object of a chain of linked text boxes.
 */
public final class BorderUtil {

    private BorderUtil() {
    }

    /**
     * The object whose text holds pos, or null where no object's text holds it.
     *
     * @param doc
     *            the document the objects and the position belong to
     * @param pos
     *            a position of the text-box story
     */
    public static ISolidObject getObjectAt(DocumentModel doc, long pos) {
        ISolidObject[] all = ShapeLayoutUtil.getAllObjects(doc);
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i] == null || !(all[i].getDataByPointer() instanceof TextContent)) {
                continue;
            }
            RowSpanElement text = ((TextContent) all[i].getDataByPointer()).getModel();
            if (text != null && text.getStartPosition(doc) <= pos && pos < text.getEndPosition(doc)) {
                return all[i];
            }
        }
        return null;
    }

    /**
     * The object of doc whose id is id, the id the text runs that anchor objects keep, or null.
     */
    public static ISolidObject getObject(DocumentModel doc, int id) {
        ISolidObject[] all = ShapeLayoutUtil.getAllObjects(doc);
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i] != null && all[i].getObjectID() == id) {
                return all[i];
            }
        }
        return null;
    }

    /**
     * The first object of the chain of linked text boxes that object belongs to: the one that no
     * other object of the chain links to. An object in no chain is its own first object.
     */
    public static ISolidObject getRootObject(ISolidObject object) {
        ISolidObject head = object;
        while (head != null && head.getPreSolidInLink() != null) {
            head = head.getPreSolidInLink();
        }
        return head;
    }

    /**
     * The object whose text holds pos in the document of editor, or null.
     */
    public static ISolidObject getObjectAt(TextEditor editor, long pos) {
        return editor == null ? null : getObjectAt(editor.getDocument(), pos);
    }
}
