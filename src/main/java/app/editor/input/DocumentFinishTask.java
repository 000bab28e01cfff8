/*
 * Runnable that flushes the layout of the text editor passed at construction when it runs, so a
 * layout flush can be scheduled as a task.
 */
package app.editor.input;

import g.a9.view.DocumentPanel;
import app.doc.util.TextEditor;

public class DocumentFinishTask implements Runnable {
    final DocumentPanel owner;

    private final TextEditor document;

    public DocumentFinishTask(DocumentPanel documentPanel,
            TextEditor adoc) {
        owner = documentPanel;
        document = adoc;
    }

    @Override
    public void run() {

        document.flushLayout();
    }
}
