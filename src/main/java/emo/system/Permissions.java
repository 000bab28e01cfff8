package emo.system;

import app.dalsavia.AppState;
import emo.doors.Document2;

/**
 * What the documents of a context may do: each permission is an id of the action table, allowed
 * while the context's action table has that action enabled for a document type this build opens
 * (the base types 0 to 2 and the extended types from 0x40000000 up). A permission that can't be
 * looked up (no action table yet) is denied.
 */
public class Permissions {

    /** The first of the extended document types. */
    private static final int EXTENDED_TYPES = 0x40000000;

    private final AppContext2 context;

    public Permissions(AppContext2 context) {
        this.context = context;
    }

    /** True when the action id may not run on doc (or, with null, on any document) of the type. */
    public boolean isDenied(Object doc, int type, int id) {
        ActionManager actions = this.context.actionManager;
        if (actions == null || !(type >= 0 && type < 3 || type >= EXTENDED_TYPES)) {
            return true;
        }
        if (doc instanceof Document2 && isLocked(doc)) {
            return true;
        }
        return !actions.isEnabled3(id);
    }

    /** True when the action id may run on the context's document in front, of the type it shows. */
    public boolean isEnabled(int id) {
        return !isDenied(this.context.getActiveDocument(), AppContext2.getAppType(), id);
    }

    /**
     * True when the document in front of context may be changed: neither the context nor that
     * document is locked, and the program does not run read-only.
     */
    public boolean canEdit(AppContext2 context) {
        Permissions p = context == null || context.permissions == null ? this : context.permissions;
        return !AppContext2.readOnly && !p.isLocked(null);
    }

    /** True when the action id may run on the document in a window of the given group (type). */
    public boolean check(Document2 doc, int group, int id) {
        return !isDenied(doc, group, id);
    }

    /**
     * True while the document is locked against a change of its type: a lock, a save or a
     * conversion holds it. With null, the context's documents: the context is locked, or its
     * document in front is.
     */
    public boolean isLocked(Object doc) {
        if (doc == null) {
            if (this.context.documentLocked || AppState.converting) {
                return true;
            }
            doc = this.context.getActiveDocument();
            if (doc == null) {
                return false;
            }
        }
        AppState state = doc instanceof Document2 ? ((Document2) doc).getAppState() : null;
        return state != null && (state.isLocked() || state.isBusy());
    }

    /**
     * Turns the document in place into one of the given type: its main window shows it as that
     * type from now on. Nothing changes while the conversion is denied.
     */
    public void convert(Document2 doc, int type) {
        if (doc == null || isDenied(doc, type, 275)) {
            return;
        }
        DocWindowManager manager = this.context.windowManager;
        ActionInfo w = manager == null ? null : manager.activeWindow;
        if (w == null || w.document != doc) {
            return;
        }
        AppState.converting = true;
        try {
            w.id = type;
            w.viewType = type;
            w.refresh(0x3F, false);
        } finally {
            AppState.converting = false;
        }
    }
}
