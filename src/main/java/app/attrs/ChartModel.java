package app.attrs;

import app.doc.model.AreaDirector;
import app.doc.model.DocumentModel;

/**
 * The base of the area directors of a text document: it holds the document whose elements it
 * finds.
 */
public abstract class ChartModel implements AreaDirector {
    protected final DocumentModel model;

    protected ChartModel(DocumentModel model) {
        this.model = model;
    }
}
