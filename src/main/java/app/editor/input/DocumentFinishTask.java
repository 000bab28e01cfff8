package app.editor.input;

import app.doc.util.TextEditor;

/**
 * Flushes the document's layout when run.
 */
class DocumentFinishTask implements Runnable {
    final DocumentPanel owner;

    private final TextEditor document;

    DocumentFinishTask(DocumentPanel documentPanel,
            TextEditor adoc) {
        owner = documentPanel;
        document = adoc;
    }

    @Override
    public void run() {

        document.flushLayout();
    }
}
