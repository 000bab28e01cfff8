package app.attrs;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.doors.AttrTable;
import emo.doors.DoorData;

import java.util.ArrayList;

/**
 * The attribute manager of a text document. Attributes are flat arrays of triples (attribute code,
 * then the two shorts of its int value) kept sorted by code; an element's attributes are kept in
 * the document's attribute table, under the table type of the element's kind (mapKind), and the
 * element holds their index there. This class reads and writes single values of such arrays and
 * of attribute sets, and registers attribute arrays in the table. The named styles of the
 * document are kept in row 50 of its store: their names in slot 0, the attributes of style i in
 * slot i + 2.
 */
public class CellFormat {
    /** Attribute table type of the document's own attributes. */
    public static final int DOCUMENT_TYPE = 268435467;
    /** Attribute table type of the attributes of paragraphs and the other branch elements. */
    public static final int PARAGRAPH_TYPE = 268435469;
    /** Attribute table type of the attributes of runs of characters. */
    public static final int RUN_TYPE = 268435470;

    /** The document whose attributes this manages. */
    protected DocumentModel source;
    protected DocumentModel DocProps;
    /** The type of the document. */
    protected int kind;
    /** The attributes last worked out, kept until clearCache. */
    protected short[] attrBuffer;
    protected int cachedIndex = -1;
    private AttrTable table;
    private boolean suspended;

    public CellFormat(DocumentModel doc, int kind) {
        this.source = doc;
        this.DocProps = doc;
        this.kind = kind;
    }

    public CellFormat(DocumentModel doc) {
        this(doc, doc == null ? 0 : doc.getDocType());
    }

    public CellFormat() {
        this(null, 0);
    }

    public DocumentModel getModel() {
        return this.source;
    }

    public DocumentModel getOwner() {
        return this.source;
    }

    /** The attribute table: the one set with setAttrTable, else the document's. */
    public AttrTable getAttrTable() {
        return this.table != null ? this.table : this.source.getAttrTable();
    }

    public void setAttrTable(AttrTable table) {
        this.table = table;
    }

    /** The attribute table type that holds the attributes of elements like run. */
    public static int mapKind(TextRun run) {
        short type = run.getSubType();
        if (type == 0) {
            return DOCUMENT_TYPE;
        }
        return type == 1 ? RUN_TYPE : PARAGRAPH_TYPE;
    }

    /** The value of code in attrs, or Integer.MIN_VALUE when attrs has none. */
    public int getAttrValue(short[] attrs, int code) {
        return StyleUtil.getValue(attrs, code);
    }

    public int findAttrValue(short[] attrs, int code) {
        return StyleUtil.getValue(attrs, code);
    }

    public boolean hasAttr(short[] attrs, int code) {
        return StyleUtil.hasKey(attrs, code);
    }

    public int getAttrValueOf(CellRef cr, int code) {
        return getAttrValue(cr.getAttrs(this.source), code);
    }

    public int getIntAttr(CellRef cr, int code) {
        return getAttrValueOf(cr, code);
    }

    /** The bits of mask of the value of code in cr, or Integer.MIN_VALUE when cr has none. */
    protected int getMaskedValueOf(CellRef cr, int code, int mask) {
        int v = getAttrValueOf(cr, code);
        return v == Integer.MIN_VALUE ? v : v & mask;
    }

    /** The value of code in cr, or in prev when cr has none. */
    public int getAttrValueBetween(CellRef cr, CellRef prev, int code) {
        int v = getAttrValueOf(cr, code);
        if (v == Integer.MIN_VALUE && prev != null) {
            v = getAttrValueOf(prev, code);
        }
        return v;
    }

    public int getIntAttrInRange(CellRef cr, CellRef prev, int code) {
        return getAttrValueBetween(cr, prev, code);
    }

    /**
     * Puts code = val into data and returns the array to keep; Integer.MIN_VALUE takes code out.
     * base holds the attributes data inherits; here they change nothing.
     */
    protected short[] putAttr(short[] data, short[] base, int code, int val) {
        if (val == Integer.MIN_VALUE) {
            return StyleUtil.removeAttr(data, code);
        }
        return StyleUtil.putAttr(data, code, val);
    }

    /** Sets code to value in attrs; Integer.MIN_VALUE takes code out. */
    public void setValue(AttributeSet2 attrs, int code, int value) {
        attrs.setAttrs(putAttr(attrs.getAttrs(this.source), null, code, value));
    }

    public void putAttribute(AttributeSet2 attrs, int code, int value) {
        setValue(attrs, code, value);
    }

    public void setRawValue(AttributeSet2 attrs, int code, int value) {
        attrs.setAttrs(StyleUtil.putAttr(attrs.getAttrs(this.source), code, value));
    }

    /** val with the bits of flags set. */
    protected int combineFlags(int val, int flags) {
        return val | flags;
    }

    /** val, or the value of type in model's own attributes (its defaults) when val is unset. */
    protected int resolveDefault(int val, int type, DocumentModel model) {
        if (val != Integer.MIN_VALUE || model == null) {
            return val;
        }
        return getAttrValue(model.getRawAttributes(model), type);
    }

    /** Keeps attrs in the attribute table under type and returns their index. */
    public int register(short[] attrs, int type) {
        return getAttrTable().addAttrs(attrs, type);
    }

    public Object getObjectFromModel(int type, int index) {
        return getAttrTable().getObject(type, index);
    }

    /**
     * The index, in the attribute table, of the attributes of run with those of cr put over them:
     * what run's attribute index becomes when cr is applied to it.
     */
    public int evaluate(TextRun prev, TextRun run, CellRef cr) {
        short[] merged = StyleUtil.mergeAttrs(StyleUtil.copyAttrs(run.getAttrs(this.source)), cr.getAttrs(this.source));
        return register(merged == null ? new short[0] : merged, mapKind(run));
    }

    /** The attributes of currentSlot with requestFormats put over them. */
    public short[] applyAttributes(TextRun currentSlot, TextRun baseRow, short[] requestFormats) {
        short[] attrs = StyleUtil.copyAttrs(currentSlot.getAttrs(this.source));
        if (attrs == null) {
            return StyleUtil.copyAttrs(requestFormats);
        }
        return StyleUtil.mergeAttrs(attrs, requestFormats);
    }

    /** The triples of requestFormats whose values model does not already hold. */
    public short[] filterAttributes(short[] requestFormats, CellRef model) {
        short[] have = model.getAttrs(this.source);
        short[] out = new short[0];
        for (int i = 0; requestFormats != null && i < requestFormats.length; i += 3) {
            int v = StyleUtil.decodeValue(requestFormats[i + 1], requestFormats[i + 2]);
            if (!StyleUtil.hasKey(have, requestFormats[i]) || StyleUtil.getValue(have, requestFormats[i]) != v) {
                out = StyleUtil.putAttr(out, requestFormats[i], v);
            }
        }
        return out;
    }

    /** The object kept in row, slot of store. */
    public static Object getObjectAt(DoorData store, int row, int slot) {
        return CellHelper.getValueAt(store, row, slot);
    }

    /** The attributes of the named style index. */
    public short[] getData(int index) {
        if (index < 0) {
            return null;
        }
        return (short[]) getObjectAt(this.source.getDoorData(), 50, index + 2);
    }

    public void setDataAt(int index, short[] attrs) {
        CellHelper.setValue(this.source, this.source.getDoorData(), 50, index + 2, attrs);
        clearCache();
    }

    /** The number of name slots of the named styles. */
    public int getDefaultCode() {
        Object[] names = (Object[]) getObjectAt(this.source.getDoorData(), 50, 0);
        return names == null ? 0 : names.length;
    }

    /** The names of the named styles, without the empty slots. */
    public String[] getNames() {
        String[] all = (String[]) getObjectAt(this.source.getDoorData(), 50, 0);
        if (all == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < all.length; i++) {
            if (all[i] != null) {
                list.add(all[i]);
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    public String getStringAt(int index) {
        String[] all = (String[]) getObjectAt(this.source.getDoorData(), 50, 0);
        return all == null || index < 0 || index >= all.length ? null : all[index];
    }

    /** The index of the named style called name, or -1. */
    public int indexOfName(String name) {
        String[] all = (String[]) getObjectAt(this.source.getDoorData(), 50, 0);
        for (int i = 0; all != null && i < all.length; i++) {
            if (name.equals(all[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Drops the attributes last worked out. */
    public void clearCache() {
        this.attrBuffer = null;
        this.cachedIndex = -1;
    }

    public void clearCache2() {
        clearCache();
    }

    /** While suspended the manager works nothing out ahead. */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    /** The value of attribute -307 (the index of the base attributes) in attrs. */
    public int getAttr307Index(CellRef attrs) {
        return getAttrValue(attrs.getAttrs(this.source), -307);
    }

    public void setAttr307(AttributeSet2 attrs, int value) {
        setValue(attrs, -307, value);
    }

    public void setAttr305(AttributeSet2 attrs, boolean on) {
        setValue(attrs, -305, on ? 1 : 0);
    }

    public void setAttr306(AttributeSet2 attrs, boolean on) {
        setValue(attrs, -306, on ? 1 : 0);
    }

    public int getAttr282(CellRef cr) {
        return getAttrValueOf(cr, -282);
    }

    public boolean isFlag277(CellRef cr) {
        return getAttrValueOf(cr, -277) > 0;
    }

    public void setAttr16370(AttributeSet2 attrs, int value) {
        setValue(attrs, 16370, value);
    }
}
