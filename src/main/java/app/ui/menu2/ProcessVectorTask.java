package app.ui.menu2;

import app.doc.util.TextEditor;

import java.util.Vector;

/**
 * Deferred task that passes the payload to applyDocumentProtection; the payload must be a Vector or run
 * throws ClassCastException.
 */
class ProcessVectorTask implements Runnable {
    final DocumentMenuHandler target;

    private final TextEditor document;

    private final Object payload;

    ProcessVectorTask(DocumentMenuHandler objectProcessor, TextEditor doc, Object data) {
        target = objectProcessor;
        document = doc;
        payload = data;
    }

    @Override
    public void run() {
        target.applyDocumentProtection(document, (Vector) payload);
    }

}
