package app.style2;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

/**
 * Static helpers over attribute arrays: flat arrays of triples (attribute code, then the two shorts
 * of its int value) kept sorted by code, as StyleUtil keeps them. Several methods are the other
 * names callers use for the same test or change.
 */
public final class SprmUtil {
    private SprmUtil() {
    }

    /** Whether attrs holds code. */
    public static boolean contains(short[] attrs, int code) {
        return StyleUtil.hasKey(attrs, code);
    }

    public static boolean contains(AttributeSet2 attrs, int code) {
        return contains(attrs.getRawAttributes(null), code);
    }

    /**
     * Whether the attributes of cell, read through doc's attribute table where they are kept there,
     * hold code.
     */
    public static boolean hasSprm(CellRef cell, int code, DocumentModel doc) {
        return cell != null && contains(cell.getRawAttributes(doc), code);
    }

    /**
     * Whether the attributes of cell, read through doc's attribute table, hold code with exactly
     * value (a note reference, 16040, is 2 for a footnote and 1 for an endnote).
     */
    public static boolean hasValue(CellRef cell, int code, int value, DocumentModel doc) {
        return cell != null && getValue(cell.getRawAttributes(doc), code) == value;
    }

    /** Whether attrs holds code with any bit of flag set in its value. */
    public static boolean hasFlag(short[] attrs, int code, int flag) {
        int v = StyleUtil.getValue(attrs, code);
        return v != Integer.MIN_VALUE && (v & flag) != 0;
    }

    /** The value of code in attrs, or Integer.MIN_VALUE when attrs has none. */
    public static int getValue(short[] attrs, int code) {
        return StyleUtil.getValue(attrs, code);
    }

    /**
     * The value of code in the attributes cell holds itself (an AttributeSet2, a run's attribute
     * holder), or Integer.MIN_VALUE when cell is null or has none.
     */
    public static int getValue(CellRef cell, int code) {
        return cell == null ? Integer.MIN_VALUE : getValue(cell.getRawAttributes(null), code);
    }

    /**
     * Whether the paragraph attributes kept at index1 and index2 of doc's attribute table (a
     * paragraph's getCachedAttr()) name the same paragraph style; contextual spacing drops the
     * space between two such paragraphs.
     */
    public static boolean isSameStyle(DocumentModel doc, int index1, int index2) {
        CellFormat format = doc.getEditor();
        return format.getAttr307Index(index1) == format.getAttr307Index(index2);
    }

    /** The index of code's triple in the attributes of cell, or -1. */
    public static int indexOf(CellRef cell, int code) {
        short[] attrs = cell.getRawAttributes(null);
        for (int i = 0; attrs != null && i < attrs.length; i += 3) {
            if (attrs[i] == code) {
                return i;
            }
        }
        return -1;
    }

    /** attrs with code set to value (a new array when code was not there). */
    public static short[] setSprm(short[] attrs, int code, int value) {
        return StyleUtil.putAttr(attrs, code, value);
    }

    /** The set attrs with code set to value; a new set when attrs is null. */
    public static AttributeSet2 setSprm(AttributeSet2 attrs, int code, int value) {
        AttributeSet2 set = attrs != null ? attrs : new AttributeSet2();
        set.setAttrs(StyleUtil.putAttr(set.getRawAttributes(null), code, value));
        return set;
    }

    /** attrs without code. */
    public static short[] remove(short[] attrs, int code) {
        return StyleUtil.removeAttr(attrs, code);
    }

    /** Writes value into the two shorts of attrs from index i (the slots after a code). */
    public static void putValue(short[] attrs, int i, int value) {
        StyleUtil.encodeValue(attrs, i, value);
    }

    public static void setAttribute(AttributeSet2 attrs, int code, int value) {
        attrs.setAttrs(StyleUtil.putAttr(attrs.getRawAttributes(null), code, value));
    }

    /** Empties attrs. */
    public static void resetAttrs(AttributeSet2 attrs) {
        attrs.setAttrs(null);
    }

    /** Puts the attributes of from over those of to. */
    public static void merge(AttributeSet2 to, AttributeSet2 from) {
        StyleUtil.mergeInto(to, from);
    }

    /** The attributes of base with those of over put over them. */
    public static short[] merge(short[] base, short[] over) {
        if (base == null) {
            return StyleUtil.copyAttrs(over);
        }
        return StyleUtil.mergeAttrs(base, over);
    }

    /** A set that holds the attributes of run as doc keeps them. */
    public static AttributeSet2 getAttributeSet(TextRun run, DocumentModel doc) {
        return new AttributeSet2(run, doc);
    }

    public static short[] copySprms(short[] attrs) {
        return StyleUtil.copyAttrs(attrs);
    }

    /** The built-in default of code for documents of type, Integer.MIN_VALUE when none. */
    public static int kindDefault(int code, int type) {
        return StyleUtil.getDefaultAttr(code, type);
    }

    /** The default of code for documents of type, as the document doc may set it. */
    public static int docDefault(int code, int type, DocumentModel doc) {
        return StyleUtil.getAttributeValue(code, type, doc);
    }

    /*
     * Tab stops are kept in triples too, sorted by position, as the DOCX tab reader of
     * BulletSettings writes them: the position in points times 100 in the first two shorts
     * (StyleUtil.getFloatValue reads it back), then the alignment in the low byte and the leader
     * in the high byte of the third (StyleUtil.getLowByte and getHighByte).
     */

    /** A tab-stop array that holds one stop at position (points) with alignment and leader. */
    public static short[] createTabStop(float position, int alignment, int leader) {
        short[] tab = new short[3];
        putValue(tab, 0, Math.round(position * 100.0F));
        tab[2] = (short) (alignment + (leader << 8));
        return tab;
    }

    /**
     * tabs (null for none) with a stop at position added in position order, as a new array. A
     * stop already at that position is kept and the new one dropped, as the tab reader does.
     */
    public static short[] addTabStop(short[] tabs, float position, int alignment, int leader) {
        short[] tab = createTabStop(position, alignment, leader);
        if (tabs == null) {
            return tab;
        }
        float pos = StyleUtil.getFloatValue(tab, 0);
        int count = StyleUtil.getAttrTripleCount(tabs);
        int i = 0;
        while (i < count && StyleUtil.getFloatValue(tabs, i) < pos) {
            i++;
        }
        if (i < count && StyleUtil.getFloatValue(tabs, i) == pos) {
            return (short[]) tabs.clone();
        }
        short[] out = new short[count * 3 + 3];
        System.arraycopy(tabs, 0, out, 0, i * 3);
        System.arraycopy(tab, 0, out, i * 3, 3);
        System.arraycopy(tabs, i * 3, out, i * 3 + 3, (count - i) * 3);
        return out;
    }

    /** tabs without its index-th stop, as a new array. */
    public static short[] withoutTab(short[] tabs, int index) {
        short[] out = new short[tabs.length - 3];
        System.arraycopy(tabs, 0, out, 0, index * 3);
        System.arraycopy(tabs, index * 3 + 3, out, index * 3, tabs.length - index * 3 - 3);
        return out;
    }

    /** tabs without the stops whose position is one of positions; null stays null. */
    public static short[] removeTabStops(short[] tabs, float[] positions) {
        if (tabs == null) {
            return null;
        }
        short[] out = tabs;
        for (int i = StyleUtil.getAttrTripleCount(out) - 1; i >= 0; i--) {
            float pos = StyleUtil.getFloatValue(out, i);
            for (int j = 0; j < positions.length; j++) {
                if (positions[j] == pos) {
                    out = withoutTab(out, i);
                    break;
                }
            }
        }
        return out;
    }
}
