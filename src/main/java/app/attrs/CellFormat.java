package app.attrs;

import app.doc.model.DocumentModel;

/**
 * The attribute manager of a text document: it reads and writes the attributes of elements and
 * of attribute sets (flat arrays of triples: attribute code, then the two shorts of its int value)
 * through the document's attribute table.
 */
public class CellFormat {
    /** The document whose attributes this manages. */
    protected DocumentModel source;
    protected DocumentModel DocProps;
    /** The type of the document. */
    protected int kind;

    public CellFormat(DocumentModel doc, int kind) {
        this.source = doc;
        this.DocProps = doc;
        this.kind = kind;
    }
}
