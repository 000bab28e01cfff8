package app.doors.model;

import app.doc.model.DocumentModel;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import emo.doors.Binder;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

/**
 * Helpers of the clipboard and link code: whether a clip comes from the document it is pasted
 * into, and the editor and shape mediator that show a page of an open document, found by the
 * document's name and the page's number (the source end of a link names its page so), the
 * text document made over such a page and the objects on it.
 */
public final class ClipUtils {

    /** Set while selected objects are deleted under clip rules. */
    private static boolean clipMode;

    private ClipUtils() {
    }

    /**
     * Set around the deletion of the selection that a pasted picture replaces, so that the
     * selection is removed under clip rules.
     */
    public static void setClipMode(boolean value) {
        clipMode = value;
    }

    /**
     * Whether the item was copied from the document of the given name: a paste there is a paste
     * within one file, as the clipboard takes it when that document closes.
     */
    public static boolean isLocalClip(ClipItem item, String documentName) {
        return item != null && documentName != null && documentName.equals(item.getSourceBinderName());
    }

    /**
     * Page pageNo of the open document named documentName; null when the document is not open or
     * has no such page.
     */
    private static DoorData findPage(String documentName, int pageNo, AppContext2 host) {
        if (host == null || documentName == null) {
            return null;
        }
        Binder document = host.getDocumentManager().findBinder(documentName);
        return document == null ? null : document.getObject(pageNo);
    }

    /**
     * The editor that shows page pageNo of the open document named documentName; null when the
     * document is not open, it has no such page, or no editor shows it.
     */
    public static TextEditor findEditor(String documentName, int pageNo, AppContext2 host) {
        DoorData page = findPage(documentName, pageNo, host);
        // The editor is asked for the page's copy, so the stored table itself is not handed on.
        return page == null ? null : EditorHelper.getNavigationService().getEditor(page.copy(), 12);
    }

    /**
     * The text document made over page pageNo of the open document named documentName (the
     * source of a text link); null when there is none.
     */
    public static DocumentModel findDocumentModel(String documentName, int pageNo, AppContext2 host) {
        DoorData page = findPage(documentName, pageNo, host);
        return page == null ? null : EditorHelper.getNavigationService().getDocument(page);
    }

    /**
     * The object with the given id on page pageNo of the open document named documentName (row 49
     * of a page holds its objects); null when the document, the page or the object is not there.
     */
    public static ISolidObject findObject(String documentName, int pageNo, int objectId, AppContext2 host) {
        DoorData page = findPage(documentName, pageNo, host);
        if (page == null) {
            return null;
        }
        int count = page.getRowLength(49);
        for (int i = 0; i < count; i++) {
            Object value = page.getValue(49, i);
            if (value instanceof ISolidObject && ((ISolidObject) value).getObjectID() == objectId) {
                return (ISolidObject) value;
            }
        }
        return null;
    }

    /**
     * The shape mediator of the editor that shows page pageNo of the open document named
     * documentName (see {@link #findEditor}); null when there is none.
     */
    public static IShapeMediator getMediator(AppContext2 host, String documentName, int pageNo) {
        TextEditor editor = findEditor(documentName, pageNo, host);
        return editor == null ? null : editor.getShapeMediator();
    }
}
