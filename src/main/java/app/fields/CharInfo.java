package app.fields;

import app.attrs.AttributeSet2;
import app.doc.model.DocumentModel;
import app.doc.model.RangeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of a text document: its start mark, the mark where its result begins and the offset
 * after its end mark, kept as keys of the document's position table so that they move with the
 * text. Fields form a tree: each has a parent, a first child and the siblings before and after it.
 */
public class CharInfo {
    private int startId;
    private int separatorId;
    private int endId;
    private int type;
    private int fieldType;
    private int index = -1;
    private boolean flagged;
    private boolean locked;
    private String name;
    private AttributeSet2 attributes;
    private CharInfo parent;
    private CharInfo child;
    private CharInfo next;
    private CharInfo prev;

    public CharInfo() {
    }

    /** A field from start to end whose result begins at separator, kept in doc's position table. */
    public CharInfo(long start, long separator, long end, DocumentModel doc) {
        RangeHandler positions = doc.getLayoutCache();
        this.startId = positions.insert(start, false);
        this.separatorId = positions.insert(separator, false);
        this.endId = positions.insert(end, false);
    }

    public int getStartId() {
        return this.startId;
    }

    public int getSeparatorId() {
        return this.separatorId;
    }

    public int getEndId() {
        return this.endId;
    }

    public long getStart(DocumentModel doc) {
        return doc.getLayoutCache().getPosition(this.startId);
    }

    /** The offset where the field's result (what it shows) begins. */
    public long getContentStart(DocumentModel doc) {
        return doc.getLayoutCache().getPosition(this.separatorId);
    }

    /** The offset after the field's end mark. */
    public long getEnd(DocumentModel doc) {
        return doc.getLayoutCache().getPosition(this.endId);
    }

    /** The text the field shows: its result, from the start of the result up to its end mark. */
    public String getDisplayText(DocumentModel doc) {
        long start = getContentStart(doc);
        long length = getEnd(doc) - 1L - start;
        return length > 0L ? doc.getString(start, length) : "";
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFieldType() {
        return this.fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    /** The index under which the field is kept in the document's store, or -1. */
    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AttributeSet2 getAttributes() {
        return this.attributes;
    }

    public void setAttributes(AttributeSet2 attributes) {
        this.attributes = attributes;
    }

    public CharInfo getParent(DocumentModel doc) {
        return this.parent;
    }

    public void setParent(CharInfo parent) {
        this.parent = parent;
    }

    /** The first field nested in this one. */
    public CharInfo getChild(DocumentModel doc) {
        return this.child;
    }

    public void setChild(CharInfo child) {
        this.child = child;
    }

    public CharInfo getNext(DocumentModel doc) {
        return this.next;
    }

    public void setNext(CharInfo next) {
        this.next = next;
    }

    public CharInfo getPrev(DocumentModel doc) {
        return this.prev;
    }

    public void setPrev(CharInfo prev) {
        this.prev = prev;
    }

    /**
     * Nests the sibling run fields (already linked to each other) in this field, among its
     * children in the order of their offsets.
     */
    public void attachChildren(CharInfo[] fields, DocumentModel doc) {
        CharInfo first = fields[0];
        CharInfo last = fields[fields.length - 1];
        for (int i = 0; i < fields.length; i++) {
            fields[i].parent = this;
        }
        long start = first.getStart(doc);
        CharInfo before = null;
        CharInfo after = this.child;
        while (after != null && after.getStart(doc) < start) {
            before = after;
            after = after.next;
        }
        first.prev = before;
        last.next = after;
        if (before == null) {
            this.child = first;
        } else {
            before.next = first;
        }
        if (after != null) {
            after.prev = last;
        }
    }

    /** Adds every field nested in this one, at any depth, to list. */
    public void collectDescendants(List list, DocumentModel doc) {
        for (CharInfo c = this.child; c != null; c = c.next) {
            list.add(c);
            c.collectDescendants(list, doc);
        }
    }

    /** Takes the sibling fields from first to last out of their parent's and siblings' links. */
    public static void unlink(CharInfo first, CharInfo last, DocumentModel doc) {
        CharInfo before = first.prev;
        CharInfo after = last.next;
        if (before != null) {
            before.next = after;
        } else if (first.parent != null) {
            first.parent.child = after;
        }
        if (after != null) {
            after.prev = before;
        }
        first.prev = null;
        last.next = null;
    }

    /** The last field in document order within field (the field itself when nothing is nested). */
    public static CharInfo lastOf(CharInfo field, DocumentModel doc) {
        if (field == null) {
            return null;
        }
        CharInfo c = field.child;
        if (c == null) {
            return field;
        }
        while (c.next != null) {
            c = c.next;
        }
        return lastOf(c, doc);
    }

    /** The fields of doc (kept by its field handler) that start from start up to end. */
    public static CharInfo[] rangeBetween(long start, long end, DocumentModel doc) {
        ArrayList list = new ArrayList();
        FieldManager manager = (FieldManager) doc.getHandler(5);
        for (CharInfo f = manager.findHead(64); f != null; f = f.next) {
            collectBetween(f, start, end, doc, list);
        }
        return (CharInfo[]) list.toArray(new CharInfo[list.size()]);
    }

    /**
     * The run of sibling fields from first to last, both included, in the order of their next
     * links (nested fields are not part of it): the run that unlink(first, last, doc) takes out.
     */
    public static CharInfo[] rangeBetween(CharInfo first, CharInfo last, DocumentModel doc) {
        ArrayList list = new ArrayList();
        for (CharInfo f = first; f != null; f = f.next) {
            list.add(f);
            if (f == last) {
                break;
            }
        }
        return (CharInfo[]) list.toArray(new CharInfo[list.size()]);
    }

    /** The fields of doc that start from the start of first up to the start of last, both included. */
    public static CharInfo[] collectBetween(CharInfo first, CharInfo last, DocumentModel doc) {
        return rangeBetween(first.getStart(doc), last.getStart(doc) + 1L, doc);
    }

    private static void collectBetween(CharInfo f, long start, long end, DocumentModel doc, List list) {
        long s = f.getStart(doc);
        if (s >= start && s < end) {
            list.add(f);
        }
        for (CharInfo c = f.child; c != null; c = c.next) {
            collectBetween(c, start, end, doc, list);
        }
    }

    public CharInfo getNextSibling(DocumentModel doc) {
        return this.next;
    }

    public CharInfo getFirstChild(DocumentModel doc) {
        return this.child;
    }

    /** The position key of the field's start. */
    public int getBound1() {
        return this.startId;
    }

    /** The position key of the start of the field's result. */
    public int getBound2() {
        return this.separatorId;
    }

    /** The position key of the offset after the field's end. */
    public int getBound3() {
        return this.endId;
    }

    /** Puts back the position key of the field's start (a key getBound1 gave). */
    public void setBound1(long key) {
        this.startId = (int) key;
    }

    /** Puts back the position key of the start of the field's result (a key getBound2 gave). */
    public void setBound2(long key) {
        this.separatorId = (int) key;
    }

    /** Puts back the position key of the offset after the field's end (a key getBound3 gave). */
    public void setBound3(long key) {
        this.endId = (int) key;
    }
}
