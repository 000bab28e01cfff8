package app.doc.model;

import emo.doors.DoorData;

/**
 * An element of a text document: the document root, a section, a paragraph or a run of
 * characters. It covers the offsets from getStartPosition to getEndPosition, has attributes
 * (asCursor, or an index in the attribute table) and, when it is a branch, children kept in a row
 * of its store, reached by index from getFirstRow to getLastIndex. As a CellRef its attributes are
 * getStyleAttrs. The default methods are the members that the element classes declare under
 * their own names (TextLeaf's getStartOffset, PooledElement's getStart, FtRangeAttr's getCellRef
 * ...); by default each reads the abstract member it stands for, and a class that declares one
 * answers it itself.
 */
public interface TextRun extends CellRef {
    /** Called when the element is attached to doc. */
    void onAttach(DocumentModel doc);

    long getStartPosition(DocumentModel doc);

    long getEndPosition(DocumentModel doc);

    /** The attributes of this element. */
    CellRef asCursor();

    /** Sets the index of this element's attributes in the attribute table. */
    void setPosition(int attrIndex, DocumentModel doc);

    /** The index of this element's attributes in the attribute table. */
    int getCachedAttr();

    short getSubType();

    long getSpanLength(DocumentModel doc);

    int getSizeAt(DocumentModel doc);

    byte getTypeCode(DocumentModel doc);

    byte getDefaultTypeCode(DocumentModel doc);

    /** Attribute triples held by the element itself, or null. */
    short[] getAttrs();

    void setAttrs(short[] attrs);

    String getText();

    /** The kind of element; 3 is a range leaf. */
    byte getDepth(DocumentModel doc);

    /** The child that holds offset. */
    TextRun getSpanAt(DocumentModel doc, long offset);

    long getRangeKey(DocumentModel doc);

    /** The index of the child that holds offset. */
    long findIndexAt(DocumentModel doc, long offset);

    /** The child at index. */
    TextRun getElementAt(DocumentModel doc, long index);

    /** The store that holds the children. */
    DoorData getOwnerSheet(DocumentModel doc);

    long getFirstRow(DocumentModel doc);

    long nextIndex(DocumentModel doc, long index);

    long getLastIndex(DocumentModel doc);

    long prevIndex(DocumentModel doc, long index);

    short[] getStyleAttrs(DocumentModel doc);

    short[] getMergedAttrs(DocumentModel doc);

    @Override
    default short[] getRawAttributes(DocumentModel doc) {
        return getStyleAttrs(doc);
    }

    @Override
    default int getAttrIndex() {
        return getCachedAttr();
    }

    /** Sets the attribute index of an element that needs no document for it (see setPosition). */
    @Override
    default void setCurrentValue(int value) {
        setPosition(value, null);
    }

    default long getStartOffset(DocumentModel doc) {
        return getStartPosition(doc);
    }

    default long getStart(DocumentModel doc) {
        return getStartPosition(doc);
    }


    default long getEndOffset(DocumentModel doc) {
        return getEndPosition(doc);
    }

    default long getEnd(DocumentModel doc) {
        return getEndPosition(doc);
    }


    default long getLength(DocumentModel doc) {
        return getSpanLength(doc);
    }

    default CellRef getCellRef() {
        return asCursor();
    }

    default CellRef getAttrRef() {
        return asCursor();
    }

    default short getKind() {
        return getSubType();
    }

    default byte getKind(DocumentModel doc) {
        return getDepth(doc);
    }

    @Override
    default short[] getFlags() {
        return getAttrs();
    }

    default TextRun getChild(DocumentModel doc, long index) {
        return getElementAt(doc, index);
    }

    default DoorData getOwnerData(DocumentModel doc) {
        return getOwnerSheet(doc);
    }

    // Start, end, attribute index and store, as the default methods above.

    default long getRunStart(DocumentModel doc) {
        return getStartPosition(doc);
    }

    default long getRunEnd(DocumentModel doc) {
        return getEndPosition(doc);
    }

    default long getOffset(DocumentModel doc) {
        return getStartPosition(doc);
    }

    default int getIndex() {
        return getCachedAttr();
    }

    default DoorData getDoorData(DocumentModel doc) {
        return getOwnerSheet(doc);
    }
}
