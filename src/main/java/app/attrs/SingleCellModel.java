/*
 * Treats one row-span element in the auxiliary document as the whole text root. Bits 32 to 59 of
 * an offset select which cell of row 23 holds that element, and most row and offset queries take
 * their start and end from it. filterText adjusts typed text: a lone line break or tab clears
 * break attributes on the target, and for some document types a trailing newline is appended when
 * the current leaf qualifies. Deleting text can merge table content afterwards.
 */
package app.attrs;

import emo.doors.DoorData;
import emo.system.link.ClipItem;

import app.border2.TableHelper;
import app.doc.util.EditorHelper;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.RootStore;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;

public class SingleCellModel implements RootStore {

    private DocumentModel host;
    private DoorData store;
    /**
     * Row of the auxiliary store holding the row-span elements; getRootType returns it for any
     * offset.
     */
    private static int ROOT_TYPE = 23;
    /**
     * Decides whether events with code 111 are allowed.
     */
    private boolean enabled;
    private LayoutNode[] results = new LayoutNode[1];

    // the row index is kept in bits 32..59 of the offset
    private int rowIndex(long offset) {
        // E.g. offset (5L << 32) | 100 gives 5; bits 60 and up are masked out.
        return (int) ((offset & 0xfffffff00000000l) >> 32);
    }

    private RowSpanElement nodeAt(long offset) {
        // The row index picks the column within row 23; anything other than a RowSpanElement there
        // gives null.
        Object obj = CellHelper.getValueAt(store, ROOT_TYPE, rowIndex(offset));
        return obj instanceof RowSpanElement ? (RowSpanElement) obj : null;
    }

    public SingleCellModel(DocumentModel host) {
        this.host = host;
        store = host.getAuxiliaryDocument();
        enabled = true;
    }

    public SingleCellModel(DocumentModel host, boolean b) {
        this.host = host;
        store = host.getAuxiliaryDocument();
        enabled = b;
    }

    @Override
    public DoorData getTable(long offset) {
        return store;
    }

    @Override
    public int getFirstRow(long offset) {
        // First and last rows are the element's start and end rows.
        return getStartRow(offset);
    }

    @Override
    public int getLastRow(long offset) {
        return getEndRow(offset);
    }

    @Override
    public DoorData getTableOf(long offset) {
        return store;
    }

    @Override
    public int getRootType(long offset) {
        return ROOT_TYPE;
    }

    @Override
    public int getRowIndex(long offset) {
        return rowIndex(offset);
    }

    @Override
    public int getRowLimit(long offset) {
        // The limit is one past the index, so the range covers just the selected cell.
        return rowIndex(offset) + 1;
    }

    @Override
    public int getEndRow(long offset) {
        // getEndRow, getStartRow and getRowSpan need a RowSpanElement at the offset; a null from
        // nodeAt throws NullPointerException.
        return nodeAt(offset).getEndRow(host);
    }

    @Override
    public int getStartRow(long offset) {
        return nodeAt(offset).getStartRow(host);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void applyChange(TextEvent event, RowSpanElement element) {
    }

    @Override
    public TextRun getCell(int row, int column) {
        // Reads from the host's current auxiliary document rather than the cached store.
        return (TextRun) CellHelper.getValueAt(host.getAuxiliaryDocument(), row, column);
    }

    @Override
    public int getSpanCount(long offset) {
        return 0;
    }

    @Override
    public int getSpanIndex(long offset) {
        return 0;
    }

    @Override
    public RowSpanElement getRowAt(long offset, int order) {
        return nodeAt(offset);
    }

    @Override
    public int getRowCount(long offset) {
        return 1;
    }

    private LayoutNode filterBy(long offset, LayoutNode node) {
        // Keeps the node only when its model is the element at the offset, so the returned slot
        // may hold null.
        return node == null || nodeAt(offset) != node.getModel() ? null : node;
    }

    @Override
    public LayoutNode[] getLayoutNodes(TextEvent event, LayoutNode node) {
        results[0] = filterBy(event.getOffset(), node);
        return results;
    }

    @Override
    public int getRowSpan(long offset) {
        RowSpanElement r = nodeAt(offset);
        return r.getEndRow(host) - r.getStartRow(host);
    }

    @Override
    public long getStartOffset(DocumentModel host, long offset) {
        RowSpanElement r = nodeAt(offset);
        // Without an element the offset itself serves as both start and end.
        return r == null ? offset : r.getStartPosition(host);
    }

    @Override
    public long getEndOffset(DocumentModel host, long offset) {
        RowSpanElement r = nodeAt(offset);
        return r == null ? offset : r.getEndPosition(host);
    }

    @Override
    public boolean isEventAllowed(long offset, long propertyType, TextEvent event, short code) {
        switch (code) {
            case 101:
                return false;
            case 111:
                // Code 101 is refused, 111 follows the enabled flag, and every other code is
                // allowed.
                return enabled;
        }
        return true;
    }

    @Override
    public TextRun getRun(long offset) {
        return nodeAt(offset);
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
        host.removeText(offset, limit);
        host.insertString(offset, text, tar);
    }

    @Override
    public String filterText(long offset, String text, CellRef tar) {
        // A single newline, carriage return or tab first strips break attributes from the target.
        if (text != null && text.length() == 1 && (text.charAt(0) == '\n' || text.charAt(0) == '\r' || text.charAt(0) == '\t')) {
            applyBreaks(tar, host);
        }
        boolean isBreakable = false;
        // Only for group G documents or type 12: text not already ending in \n or \r gets a
        // newline when the leaf at the offset is breakable, e.g. "abc" becomes "abc\n" while
        // "abc\n" is kept.
        if (EditorHelper.isGroupG(host.getDocType()) || host.getDocType() == 12) {
            isBreakable = text.endsWith("\n") || text.endsWith("\r") ? false : isBreakable(host, host.getLeafElement(offset));
        }
        if (isBreakable) {
            text = text + "\n";
        }
        return text;
    }

    public void applyBreaks(CellRef tar, DocumentModel host) {
        // Targets other than AttributeSet2 are left unchanged.
        if (tar instanceof AttributeSet2) {
            // All three break attributes are removed, and only when the first is present.
            if (StyleUtil.hasAttribute(tar, -487, host)) {
                short[] styles = tar.getRawAttributes(host);
                styles = StyleUtil.removeAttr(StyleUtil.removeAttr(StyleUtil.removeAttr(styles, -487), -488), -489);
                ((AttributeSet2) tar).setAttrs(styles);
            }
        }
    }

    public boolean isBreakable(DocumentModel doc, TextRun tar) {
        if (tar == null) return false;
        // Breakable when the editor's order for the run's cursor is 1 or -48; a null run is not.
        int row = doc.getEditor().getOrder(tar.asCursor());
        return (row == 1 || row == -48);
    }

    @Override
    public void onDelete(long from, long to) {
        // Only the start offset is checked and merged; the end offset is not used.
        if (Searcher.needsMerge(host, from, 0L)) {
            TableHelper.mergeAfterRemove(host, from, 0L);
        }
    }

    @Override
    public void dispose() {
        // No spans are held here, so dropping the references is all that teardown does.
        host = null;
        store = null;
        results[0] = null;
        results = null;
    }
}
