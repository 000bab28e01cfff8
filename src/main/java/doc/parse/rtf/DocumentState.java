/*
 * Holds per-document parse state: vectors, two IntList maps, table references, position and size
 * fields, and flags, all protected so package classes and subclasses can reach them. The
 * constructor creates every Vector and IntList empty, so they can be appended to without null
 * checks; colorTable, fontTable, styleTable and reader stay null, and the ints and booleans keep
 * their Java defaults.
 */
package doc.parse.rtf;

import app.style2.CellAttr;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import app.doc.model.CellRef;
import app.doc.model.TextRun;

import java.util.Vector;

public class DocumentState {
    protected boolean dirty;
    protected Vector items;
    protected IntList fontMap;
    protected IntList colorMap;
    protected int width;
    protected int height;
    protected Vector names;
    protected boolean flagged;
    protected Vector columns;
    protected Vector rows;
    protected Vector cells;
    protected Vector marks;
    protected Vector notes;
    protected Vector links;
    protected boolean active;
    protected BorderState colorTable;
    protected TextRun fontTable;
    protected CellRef styleTable;
    protected boolean visible;
    protected int left;
    protected int top;
    protected int depth;
    protected CellAttr reader;
    protected boolean closed;

    public DocumentState() {
        this.items = new Vector();
        this.fontMap = new IntList();
        this.colorMap = new IntList();
        this.names = new Vector();
        this.columns = new Vector();
        this.rows = new Vector();
        this.cells = new Vector();
        this.marks = new Vector();
        this.notes = new Vector();
        this.links = new Vector();
    }
}
