package app.doc.model;

/**
 * The attributes of a text element or of a whole document: a flat array of triples (attribute
 * code, then the two shorts of its int value) that may be kept in the document's attribute table
 * under an index.
 */
public interface CellRef {
    /**
     * The attribute triples, read through doc's attribute table where they are kept there.
     */
    short[] getRawAttributes(DocumentModel doc);

    /**
     * Extra attribute triples kept beside the main ones, or null.
     */
    short[] getFlags();

    /**
     * The index of the attributes in the attribute table, or -1 when they are held here alone.
     */
    int getAttrIndex();

    void setCurrentValue(int value);
}
