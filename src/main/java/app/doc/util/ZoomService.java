package app.doc.util;

import app.doc.model.DocumentModel;
import emo.system.AppContext2;

import java.awt.Component;

/**
 * Answers the zoom (1 is 100%) a text is shown at: that of the editor that shows it. A target is
 * an editor, a component inside one, a document (the editor that shows it) or a window (its
 * active editor); a target no editor shows is at 100%.
 */
public class ZoomService {

    private static final ZoomService SHARED = new ZoomService();

    public static ZoomService getShared() {
        return SHARED;
    }

    /** The editor that shows target, or null. */
    public TextEditor editorOf(Object target) {
        if (target instanceof TextEditor) {
            return (TextEditor) target;
        }
        if (target instanceof AppContext2) {
            return EditorHelper.getActiveEditor((AppContext2) target);
        }
        if (target instanceof DocumentModel) {
            return EditorRegistry.getShared().getEditor(target);
        }
        if (target instanceof Component) {
            return EditorHelper.findAncestor((Component) target, TextEditor.class);
        }
        return null;
    }

    /** The zoom of the editor that shows target; 1 when none does. */
    public float getZoom(Object target) {
        TextEditor editor = editorOf(target);
        float zoom = editor == null ? 0 : editor.getZoom();
        return zoom > 0 ? zoom : 1.0F;
    }

    /** The zoom of target in percent. */
    public int getZoomPercent(Object target) {
        return Math.round(getZoom(target) * 100.0F);
    }
}
