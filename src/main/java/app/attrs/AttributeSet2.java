package app.attrs;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;

/**
 * A set of attributes held on its own, not in a document's attribute table: a flat array of
 * triples (attribute code, then the two shorts of its int value) kept sorted by code, as
 * StyleUtil.putAttr keeps it. The single-code methods (removeAttribute and the other names callers
 * use for it) take the code out of the set.
 */
public class AttributeSet2 implements CellRef, Cloneable {
    private short[] attrs;
    private short[] extra;
    private int index = -1;

    public AttributeSet2() {
    }

    public AttributeSet2(short[] attrs) {
        this.attrs = attrs;
    }

    /** A set that holds the attributes of cell as doc keeps them. */
    public AttributeSet2(CellRef cell, DocumentModel doc) {
        this.attrs = StyleUtil.copyAttrs(cell.getRawAttributes(doc));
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
    public int getCurrentValue() {
        return this.index;
    }

    @Override
    public void setCurrentValue(int value) {
        this.index = value;
    }

    public void setAttrs(short[] attrs) {
        this.attrs = attrs;
    }

    public void setAttributes(short[] attrs) {
        this.attrs = attrs;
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

    public void remove(int key) {
        removeAttribute(key);
    }

    public void removeAttr(int key) {
        removeAttribute(key);
    }

    public void clearAttribute(int key) {
        removeAttribute(key);
    }

    public void addAttr(int key) {
        removeAttribute(key);
    }

    public void addSprm(int key) {
        removeAttribute(key);
    }

    public void setAttr(int key) {
        removeAttribute(key);
    }

    public void put(int key) {
        removeAttribute(key);
    }

    /** The number of attributes in the set. */
    public int size() {
        return this.attrs == null ? 0 : this.attrs.length / 3;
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
}
