package app.attrs;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;

/**
 * A set of attributes held on its own, not in a document's attribute table: a flat array of
 * triples (attribute code, then the two shorts of its int value) kept sorted by code, as
 * StyleUtil.putAttr keeps it. removeAttribute takes a code out of the set. The array is never
 * null; an empty set holds none.
 */
public class AttributeSet2 implements CellRef, Cloneable {
    private static final short[] EMPTY = new short[0];

    private short[] attrs = EMPTY;
    private short[] extra;
    private int index = -1;

    public AttributeSet2() {
    }

    public AttributeSet2(short[] attrs) {
        setAttrs(attrs);
    }

    /** A set that holds the attributes of cell as doc keeps them. */
    public AttributeSet2(CellRef cell, DocumentModel doc) {
        setAttrs(StyleUtil.copyAttrs(cell.getRawAttributes(doc)));
    }

    @Override
    public short[] getRawAttributes(DocumentModel doc) {
        return this.attrs;
    }

    @Override
    public short[] getFlags() {
        return this.extra;
    }

    public void setFlags(short[] extra) {
        this.extra = extra;
    }

    @Override
    public int getAttrIndex() {
        return this.index;
    }

    @Override
    public void setCurrentValue(int value) {
        this.index = value;
    }

    /** Makes attrs (null for none) the attributes of this set. */
    public void setAttrs(short[] attrs) {
        this.attrs = attrs == null ? EMPTY : attrs;
    }

    /** Replaces the attributes of this set by a copy of attrs (null for none). */
    public void reset(short[] attrs) {
        setAttrs(StyleUtil.copyAttrs(attrs));
    }

    /** The value of attribute key, or Integer.MIN_VALUE when the set has none. */
    public int getAttribute(int key) {
        return StyleUtil.getValue(this.attrs, key);
    }

    public boolean hasAttribute(int key) {
        return StyleUtil.hasKey(this.attrs, key);
    }

    public void putAttribute(int key, int value) {
        this.attrs = StyleUtil.putAttr(this.attrs, key, value);
    }

    public void removeAttribute(int key) {
        this.attrs = StyleUtil.removeAttr(this.attrs, key);
    }

    /** The number of attributes in the set. */
    public int size() {
        return this.attrs.length / 3;
    }

    public AttributeSet2 copy() {
        AttributeSet2 a = new AttributeSet2(StyleUtil.copyAttrs(this.attrs));
        a.extra = StyleUtil.copyAttrs(this.extra);
        a.index = this.index;
        return a;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /** Puts the attribute triples of attrs over those of this set. */
    public void addAttributes(short[] attrs) {
        this.attrs = StyleUtil.mergeAttrs(this.attrs, attrs);
    }

    /** Whether other holds the same attributes as this set. */
    public boolean sameAs(AttributeSet2 other) {
        return StyleUtil.isSameAttrs(this, other);
    }
}
