/*
 * Maps the main document's text onto a DoorData store split into five top-level sections, each
 * handled by a RootSpan whose cells lie in row 101 plus its section number. Offsets carry the
 * section number in bits 60 and up; getRun, getSpanIndex and getRowLimit use it to pick the
 * matching span, and the row-span cell at the end of a section's row yields its end row and end
 * offset. initialize seeds an empty store, applyChange shifts rows when a change alters an item
 * count, and dispose releases every span.
 */
package app.attrs;

import emo.doors.DoorData;
import emo.system.link.ClipItem;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.RootStore;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;

public class SectionModel implements RootStore {

    protected DocumentModel host;
    protected DoorData store;
    /**
     * One span per section, indexed by section number; getRun, getSpanIndex and getRowLimit index
     * it directly.
     */
    protected RootSpan[] nodes;
    /**
     * Single-slot array reused by getLayoutNodes, so callers share it and each call overwrites the
     * previous result.
     */
    private LayoutNode[] results = new LayoutNode[1];

    public SectionModel(DocumentModel host) {
        this.host = host;
        store = host.getDocument();
        // The spans must exist before setRowBase assigns their rows.
        createNodes();
        setRowBase(101);
    }

    /**
     * Gives span i the row base + i, so base 101 puts section 0 in row 101 and section 4 in row
     * 105; null slots are skipped.
     */
    protected void setRowBase(int base) {
        if (nodes != null) {
            for (int i = 0; i < nodes.length; ++i) {
                if (nodes[i] != null) {
                    nodes[i].row = base + i;
                }
            }
        }
    }

    protected void createNodes() {
        // Section i starts at i << 60, the form sectionIndexOf reverses.
        nodes = new RootSpan[5];
        nodes[0] = new RootSpan(this, host, 0l);
        nodes[1] = new RootSpan(this, host, 1l << 60);
        nodes[2] = new RootSpan(this, host, 2l << 60);
        nodes[3] = new RootSpan(this, host, 3l << 60);
        nodes[4] = new RootSpan(this, host, 4l << 60);
    }

    @Override
    public DoorData getTable(long offset) {
        return store;
    }

    @Override
    public int getFirstRow(long offset) {
        // The same row for every offset; getEndRow and getStartRow fall back to it.
        return 111;
    }

    @Override
    public int getLastRow(long offset) {
        return CellHelper.getItemCount(store, 0);
    }

    @Override
    public DoorData getTableOf(long offset) {
        return store;
    }

    @Override
    public int getRootType(long offset) {
        return BitMaskUtil.sectionIndex(offset) + 101;
    }

    @Override
    public int getRowLimit(long offset) {
        int row = nodes[BitMaskUtil.sectionIndex(offset)].row;
        // Number of cells in the row of the span that the offset's section selects.
        return CellHelper.getValueCount(store, row);
    }

    @Override
    public int getRowIndex(long offset) {
        return 0;
    }

    @Override
    public int getEndRow(long offset) {
        int rootType = getRootType(offset), limit = getRowLimit(offset);
        // Looks at the section's last cell; if it is a RowSpanElement its end row is used,
        // otherwise row 111.
        TextRun tr = host.findRun(offset, rootType, limit - 1);
        return (tr == null || !(tr instanceof RowSpanElement)) ? getFirstRow(offset) : ((RowSpanElement) tr).getEndRow(host);
    }

    @Override
    public int getStartRow(long offset) {
        int rootType = getRootType(offset), limit = getRowIndex(offset);
        // getRowIndex is always 0 here, so the section's first cell supplies the start row, with
        // 111 as the fallback.
        TextRun tr = host.findRun(offset, rootType, limit);
        return (tr == null || !(tr instanceof RowSpanElement)) ? getFirstRow(offset) : ((RowSpanElement) tr).getStartRow(host);
    }

    @Override
    public void initialize() {
        DoorData table = host.getDocument();
        int colIdx = getFirstRow(0l);
        // Cell (111, 1) is the last one written below, so once it is set, repeated calls do
        // nothing.
        if (table.getValue(colIdx, 1) != null) {
            return;
        }
        int rowIdx = getRootType(0l);
        DoorData dest = getTable(0l);
        DoorData rt = getTable(0l);
        // Seeds three cells: a run over rows 111 to 112 at column 0 of section 0's root row, a
        // paragraph over offsets 0 to 1 at (111, 0), and a single newline run at (111, 1); dest
        // and rt are the same store.
        TextRun tr = BitMaskUtil.createRun(host, null, colIdx, colIdx + 1);
        CellHelper.setValue(host, rt, rowIdx, 0, tr);
        tr = BitMaskUtil.createParagraph(host, null, 0l, 1l);
        CellHelper.setValue(host, dest, colIdx, 0, tr);
        tr = BitMaskUtil.createRun(host, null, new char[]{'\n'});
        CellHelper.setValue(host, dest, colIdx, 1, tr);
    }

    @Override
    public void applyChange(TextEvent event, RowSpanElement element) {
        AttrChange cfg = event.getChange();
        if (cfg == null) return;
        long offset = event.getOffset();
        int first = cfg.getRow();
        // A given element supplies the first row instead of the change's own row.
        if (element != null) {
            first = element.getStartRow(host);
        }
        // Only a net change in item count moves rows, e.g. 3 new items replacing 1 shifts by 2,
        // and 1 replacing 3 shifts by -2.
        int delta = cfg.getNewItems().length - cfg.getOldItems().length;
        if (delta == 0) {
            return;
        }
        int rowIdx = BitMaskUtil.rowOf(host, offset);
        int colIdx = BitMaskUtil.columnOf(host, first, offset);
        BitMaskUtil.shiftRows(host, rowIdx, colIdx, delta, false);
    }

    @Override
    public TextRun getCell(int row, int column) {
        // Reads from the host's current document rather than the cached store.
        return (TextRun) CellHelper.getValueAt(host.getDocument(), row, column);
    }

    @Override
    public int getSpanCount(long offset) {
        return 0;
    }

    // the section index is kept in the top bits of the offset
    private static int sectionIndexOf(long value) {
        return (int) (value >> 60);
    }

    @Override
    public int getSpanIndex(long offset) {
        // Negative offsets map to index 0; otherwise the section's span finds the cell containing
        // the offset.
        return offset < 0 ? 0 : (int) nodes[sectionIndexOf(offset)].findIndexAt(host, offset);
    }

    @Override
    public RowSpanElement getRowAt(long offset, int order) {
        int limit = getRootType(offset);
        return (RowSpanElement) getTableOf(offset).getValueAt(limit, order);
    }

    @Override
    public int getRowCount(long offset) {
        int limit = getRootType(offset);
        return CellHelper.getValueCount(getTableOf(offset), limit);
    }

    @Override
    public LayoutNode[] getLayoutNodes(TextEvent event, LayoutNode node) {
        // Passes the node through unchanged in the shared array.
        results[0] = node;
        return results;
    }

    @Override
    public int getRowSpan(long offset) {
        return getEndRow(offset) - getStartRow(offset);
    }

    @Override
    public long getStartOffset(DocumentModel host, long offset) {
        return BitMaskUtil.getTypeBits(offset);
    }

    @Override
    public long getEndOffset(DocumentModel host, long offset) {
        DoorData data = getTableOf(offset);
        // Same derivation as RootSpan.getEndPosition: the end row of the root row's last cell,
        // minus one, locates the run whose end position is returned, with 0 when a cell is
        // missing.
        Object obj = data.getValueAt(getRootType(offset), getRowLimit(offset) - 1);
        if (obj == null) return 0l;
        RowSpanElement r = (RowSpanElement) obj;
        TextRun tr = (TextRun) data.getValueAt(r.getEndRow(host) - 1, 0);
        return tr == null ? 0l : tr.getEndPosition(host);
    }

    @Override
    public boolean isEventAllowed(long offset, long propertyType, TextEvent event, short code) {
        // Codes 101 and 111 are refused; every other code is allowed.
        switch (code) {
            case 101:
                return false;
            case 111:
                return false;
        }
        return true;
    }

    @Override
    public TextRun getRun(long offset) {
        // Negative offsets are rejected; section numbers beyond the five spans yield null.
        if (offset < 0) throw new IllegalArgumentException("Offset不合法！" + offset);
        int idx = BitMaskUtil.sectionIndex(offset);
        if (idx >= nodes.length) return null;
        return nodes[idx];
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void onRunRemoved(TextRun node) {
    }

    @Override
    public void onRangeChanged(long offset, long limit) {
    }

    @Override
    public void onCopy(long cxt, ClipItem item) {
    }

    @Override
    public void onPaste(long cxt, ClipItem clipContent) {
    }

    @Override
    public boolean canEdit(long from, long to) {
        return true;
    }

    @Override
    public void insertText(long offset, long limit, String text, CellRef tar) {
        // Replacement is a removal followed by an insert at the same offset.
        host.removeText(offset, limit);
        host.insertString(offset, text, tar);
    }

    @Override
    public String filterText(long offset, String text, CellRef tar) {
        return text;
    }

    @Override
    public void onDelete(long from, long to) {
    }

    @Override
    public void dispose() {
        host = null;
        results[0] = null;
        results = null;
        // Each span is released so it drops its own host and store references.
        if (nodes != null && nodes.length > 0) {
            for (int i = 0; i < nodes.length; ++i) {
                RootSpan node = nodes[i];
                if (node != null) {
                    node.release();
                }
                node = null;
            }
        }
        nodes = null;
    }

    @Override
    public String toString() {
        // Prints the five spans in section order.
        return "{WP:" + nodes[0] + nodes[1] + nodes[2] + nodes[3] + nodes[4] + "}";
    }
}
