package app.doc.util;

import app.doc.model.DocumentModel;
import app.style2.WpDocument;
import emo.doors.DoorData;
import emo.system.AppContext2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the text editors that stand and the documents made over stores, so that the code can
 * find the editor that shows a document and the document of a store. An owner is a document, a
 * store (DoorData) or its data, or a window (AppContext2: its active editor). Editors register
 * themselves when they are made and leave when they are disposed.
 */
public class EditorRegistry {

    private static final EditorRegistry SHARED = new EditorRegistry();

    private final List<WeakReference<TextEditor>> editors = new ArrayList<WeakReference<TextEditor>>();
    /** The documents made over stores, by store. */
    private final Map<Object, DocumentModel> models = new WeakHashMap<Object, DocumentModel>();

    public static EditorRegistry getShared() {
        return SHARED;
    }

    /** Adds editor to the editors that can be found. */
    public synchronized void register(TextEditor editor) {
        if (editor != null && indexOf(editor) < 0) {
            editors.add(new WeakReference<TextEditor>(editor));
        }
    }

    public synchronized void unregister(TextEditor editor) {
        int i = indexOf(editor);
        if (i >= 0) {
            editors.remove(i);
        }
    }

    private int indexOf(TextEditor editor) {
        for (int i = 0; i < editors.size(); i++) {
            if (editors.get(i).get() == editor) {
                return i;
            }
        }
        return -1;
    }

    /** Whether doc is owner, or is made over the store owner or over its data. */
    private static boolean shows(DocumentModel doc, Object owner) {
        if (doc == null || owner == null) {
            return false;
        }
        if (doc == owner) {
            return true;
        }
        DoorData store = doc.getDocument();
        if (store == null) {
            return false;
        }
        if (store == owner || doc.getAuxiliaryDocument() == owner || store.getBinder() == owner) {
            return true;
        }
        return owner instanceof DoorData && ((DoorData) owner).getBinder() != null
                && ((DoorData) owner).getBinder() == store.getBinder();
    }

    /** The editors that show owner, in the order they were made. */
    public synchronized TextEditor[] getEditors(Object owner) {
        List<TextEditor> found = new ArrayList<TextEditor>();
        if (owner instanceof AppContext2) {
            TextEditor editor = EditorHelper.getActiveEditor((AppContext2) owner);
            if (editor != null) {
                found.add(editor);
            }
        } else {
            for (Iterator<WeakReference<TextEditor>> it = editors.iterator(); it.hasNext();) {
                TextEditor editor = it.next().get();
                if (editor == null || editor.isDisposed()) {
                    it.remove();
                } else if (shows(editor.getDocument(), owner)) {
                    found.add(editor);
                }
            }
        }
        return found.toArray(new TextEditor[found.size()]);
    }

    /** The first editor that shows owner, or null. */
    public TextEditor getEditor(Object owner) {
        TextEditor[] found = getEditors(owner);
        return found.length > 0 ? found[0] : null;
    }

    /** The editor of type kind that shows owner, else the first that shows it, or null. */
    public TextEditor getEditor(Object owner, int kind) {
        TextEditor[] found = getEditors(owner);
        for (TextEditor editor : found) {
            if (editor.getEditorType() == kind) {
                return editor;
            }
        }
        return found.length > 0 ? found[0] : null;
    }

    /** The editor of type kind that shows owner; a new one over its document when none stands. */
    public TextEditor createEditor(Object owner, int kind) {
        TextEditor editor = getEditor(owner, kind);
        if (editor == null || editor.getEditorType() != kind) {
            DocumentModel doc = owner instanceof DoorData ? createModel((DoorData) owner) : getDocument(owner);
            if (doc != null) {
                editor = new TextEditor(doc, kind, doc.getAppContext());
            }
        }
        return editor;
    }

    /** The document of owner: owner itself, the one made over the store, or that of an editor. */
    public synchronized DocumentModel getDocument(Object owner) {
        if (owner instanceof DocumentModel) {
            return (DocumentModel) owner;
        }
        if (owner instanceof TextEditor) {
            return ((TextEditor) owner).getDocument();
        }
        DocumentModel doc = owner == null ? null : models.get(owner);
        if (doc == null && owner instanceof DoorData && ((DoorData) owner).getBinder() != null) {
            doc = models.get(((DoorData) owner).getBinder());
        }
        if (doc == null) {
            TextEditor editor = getEditor(owner);
            doc = editor == null ? null : editor.getDocument();
        }
        return doc;
    }

    /** The document over store: the one made before, else a new text document over it. */
    public synchronized DocumentModel createModel(DoorData store) {
        DocumentModel doc = getDocument(store);
        if (doc == null && store != null) {
            doc = new WpDocument(store);
            register(doc, store);
        }
        return doc;
    }

    /** A new document of type docType over store (-1: the plain text type). */
    public synchronized DocumentModel createDocument(DoorData store, int docType) {
        DocumentModel doc = new WpDocument(store, docType);
        register(doc, store);
        return doc;
    }

    /** Records doc as the document made over store. */
    public synchronized void register(DocumentModel doc, DoorData store) {
        if (doc != null && store != null) {
            models.put(store, doc);
        }
    }

    /** Forgets the document made over store. */
    public synchronized void unregister(DoorData store) {
        models.remove(store);
    }

}
