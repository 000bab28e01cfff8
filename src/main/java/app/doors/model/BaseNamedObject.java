package app.doors.model;

import emo.doors.Binder;
import emo.system.AppContext2;

/**
 * The base of a link entry that a document keeps in its link table: the document (binder) the
 * entry belongs to, kept by its path so that the binder can be found again by name, the name and
 * page of the source document, the kind of link and the slot the entry holds in its row of the
 * link table (row 79 for link ranges).
 */
public class BaseNamedObject implements Cloneable {
    /** The application the entry works in; not saved. */
    protected transient AppContext2 host;
    /** The name (path) of the source document of the link. */
    protected String displayName;
    /** The binder the entry belongs to; not saved, found again by nodeName. */
    private transient Binder node;
    /** The path of the binder the entry belongs to. */
    private String nodeName;
    private int pageNo;
    /**
     * The kind of link: 0 and 1 text, 9 a range of cells shown as a picture, 11 an object linked
     * by its source id, 7 and 13 cross references, 12 a single position.
     */
    private int kind;
    private short flags;
    /** The slot of the entry in its row of the document's link table. */
    private int slot;

    /** The name (path) of the source document of the link. */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the binder the entry belongs to and keeps its path, which getNodeName gives back for
     * finding the binder again.
     */
    public void setNode(Binder node) {
        this.node = node;
        if (node != null) {
            nodeName = node.getPath();
        }
    }

    /** The path of the binder the entry belongs to. */
    public String getNodeName() {
        return nodeName;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    /** The slot of the entry in its row of the document's link table. */
    public int getSlot() {
        return slot;
    }

    /** Sets the slot the entry holds in its row of the link table (the link manager keeps it current). */
    public void setSlot(int slot) {
        this.slot = slot;
    }

    /** A copy with the same fields; subclasses copy what they hold beyond them. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /** Lets go of the application and the binder. */
    public void dispose() {
        host = null;
        node = null;
    }
}
