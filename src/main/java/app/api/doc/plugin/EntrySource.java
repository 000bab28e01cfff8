package app.api.doc.plugin;

import app.doc.model.DocumentModel;

/**
 * A source of entries of a text document (a table of contents): the document it reads, its type,
 * and its disposal.
 */
public interface EntrySource {

    DocumentModel getDocument();

    void dispose();

    int getType();
}
