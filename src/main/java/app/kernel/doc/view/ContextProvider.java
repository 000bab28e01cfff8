package app.kernel.doc.view;

import app.doc.model.DocumentModel;

/**
 * A service of a text document: the document it serves, its kind, and its disposal.
 */
public interface ContextProvider {

    DocumentModel getDocument();

    void dispose();

    int getKind();
}
