package app.editor.view;

import app.doc.util.TextEditor;

import tools.word.model.DocumentBody;

/**
 * One pane of a text document window: the surface on which the editor of a document body draws
 * the document.
 */
public class DrawSurface {

    /** The body of the document the pane shows */
    private final DocumentBody body;

    /**
     * @param body
     *            the body of the document the pane shows
     */
    public DrawSurface(DocumentBody body) {
        this.body = body;
    }

    /** @return the body of the document the pane shows */
    public DocumentBody getDocumentBody() {
        return body;
    }

    /** Lays the editor of the pane out again and repaints it. */
    public void refresh() {
        TextEditor editor = body.getEditor();
        if (editor != null) {
            editor.revalidate();
            editor.repaint();
        }
    }
}
