package office.model.doc.service;

import app.doc.model.DocumentModel;

/**
 * A service of a text document: the document model it serves, the kind of service it is, and its
 * disposal.
 */
public interface ModelProvider {

    DocumentModel getModel();

    void dispose();

    int getServiceType();
}
