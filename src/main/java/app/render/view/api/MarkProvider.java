package app.render.view.api;

import app.doc.model.DocumentModel;

/**
 * The provider of the marks of a text document: the document that hosts them, its kind, and its
 * disposal.
 */
public interface MarkProvider {

    DocumentModel getHost();

    int getKind();

    void dispose();
}
