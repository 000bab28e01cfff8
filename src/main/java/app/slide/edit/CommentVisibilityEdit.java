package app.slide.edit;

import app.imagecache.DocumentModel;
import app.slide.view.SlideEditorPanel;
import sheet.edit.ActionList;

/**
 * An undoable show or hide of a presentation's annotations: it puts the visibility before or after
 * the change back on the document, on the app option and on the editor panel, as the change set
 * them.
 */
public class CommentVisibilityEdit extends ActionList {

    private final DocumentModel document;
    private final boolean oldVisible;
    private final boolean newVisible;

    public CommentVisibilityEdit(DocumentModel document, boolean oldVisible, boolean newVisible) {
        this.document = document;
        this.oldVisible = oldVisible;
        this.newVisible = newVisible;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply(oldVisible);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(newVisible);
        return true;
    }

    private void apply(boolean visible) {
        document.setCommentsVisible(visible);
        SlideEditorPanel panel = document.getViewport();
        if (panel != null) {
            panel.getApp().getOptions().setState(82, visible);
            panel.commentsVisible = visible;
            panel.repaint();
        }
    }
}
