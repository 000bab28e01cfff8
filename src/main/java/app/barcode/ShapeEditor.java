package app.barcode;

import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.shape.edit.ShapeController;
import app.style2.CellLookup;

import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.system.AppContext2;

/**
 * The shape mediator of text documents: the ShapeController that selects, moves and edits the
 * drawing objects anchored in a document's text.
 * <p>
 * It keeps the ids (columns) of the document's objects in their drawing order, back to front: in
 * the document's data, store 77 holds them and store 78 their count, where SolidObjectModel reads
 * them.
 */
public class ShapeEditor extends ShapeController {

    /** The stores of the document data that hold the object ids and their count. */
    static final int ID_STORE = 77;
    static final int COUNT_STORE = 78;

    public ShapeEditor(ShapeModel model, AppContext2 app) {
        super(model, app);
    }

    /** The shape mediator of document: its plugin of kind 2. */
    public static ShapeEditor of(DocumentModel document) {
        return (ShapeEditor) document.getHandler(2);
    }

    /** The document whose objects this mediator edits, or null. */
    public DocumentModel getDocument() {
        return getModel() instanceof SolidObjectModel ? ((SolidObjectModel) getModel()).getDocumentModel() : null;
    }

    /**
     * Hands a state change (a SelectionEvent) to the model; store is true when the relayout it
     * causes should be wrapped in an update pair for undo.
     */
    public void dispatchStateChange(Object event, boolean store) {
        ShapeModel model = getModel();
        if (model instanceof SolidObjectModel) {
            ((SolidObjectModel) model).applyStateChange(event, store);
        } else {
            model.fireStateChangeEvent(event);
        }
    }

    /** The offset of the character that anchors object in the document. */
    public long findCharPosition(ISolidObject object) {
        return ShapeLayoutUtil.getPositionOf(getDocument(), object);
    }

    // ---- the drawing order ----

    private int[] ids() {
        int[] ids = (int[]) CellLookup.getValueAt(getDocument().getDocument(), ID_STORE, 1);
        return ids == null ? new int[0] : ids;
    }

    private int count() {
        Object count = CellLookup.getValueAt(getDocument().getDocument(), COUNT_STORE, 1);
        return count == null ? 0 : ((Integer) count).intValue();
    }

    private void store(int[] ids, int count) {
        DocumentModel doc = getDocument();
        DoorData data = doc.getDocument();
        CellLookup.setValue(doc, data, ID_STORE, 1, ids);
        CellLookup.setValue(doc, data, COUNT_STORE, 1, Integer.valueOf(count));
    }

    /** The place of object id in the drawing order, or -1. */
    public int indexOfObjectId(int id) {
        int[] ids = ids();
        int count = count();
        for (int i = 0; i < count; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** Puts object id at index in the drawing order, moving those from there on one back. */
    public void insertObjectId(int index, int id) {
        int[] ids = ids();
        int count = count();
        if (count == ids.length) {
            int[] grown = new int[count * 2 + 4];
            System.arraycopy(ids, 0, grown, 0, count);
            ids = grown;
        }
        index = Math.max(0, Math.min(index, count));
        System.arraycopy(ids, index, ids, index + 1, count - index);
        ids[index] = id;
        store(ids, count + 1);
    }

    /** Puts object id in front of all the others. */
    public void addObjectId(int id) {
        insertObjectId(count(), id);
    }

    public void removeObjectId(int id) {
        int index = indexOfObjectId(id);
        if (index >= 0) {
            int[] ids = ids();
            int count = count();
            System.arraycopy(ids, index + 1, ids, index, count - index - 1);
            store(ids, count - 1);
        }
    }
}
