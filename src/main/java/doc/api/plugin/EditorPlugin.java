package doc.api.plugin;

import app.doc.model.DocumentModel;

/**
 * A plug-in of a text document: the document it serves, its plug-in type, and its disposal.
 */
public interface EditorPlugin {

    DocumentModel getDocument();

    void dispose();

    int getPluginType();
}
