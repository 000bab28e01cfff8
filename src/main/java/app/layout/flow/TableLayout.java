package app.layout.flow;

import app.core.frame.view.RowNode;
import app.doc.model.DocumentModel;
import app.util.table.RowList;

/**
 * Lays out one table: it keeps the rows of the table in order, whichever frame (page part) each
 * stands in, the frame the table starts in, and the state bits of the layout. A table set in a
 * cell of another table answers to the controller of the outermost one.
 */
public class TableLayout {

    /** The controller of the table this one is set in, when it is nested. */
    public TableLayout ownerController;
    /** Whether the table is aligned by the bounds its borders are drawn at. */
    public boolean useVisualBounds;
    public float totalWidth;
    public float leftIndent;
    public float rightIndent;

    private final TextFrame primaryFrame;
    private RowList rows;
    private int state;
    private boolean nested;
    private boolean disposed;

    public TableLayout(TextFrame primaryFrame) {
        this.primaryFrame = primaryFrame;
    }

    /** The frame the table starts in. */
    public TextFrame getPrimaryFrame() {
        return primaryFrame;
    }

    /** The first of the frames frame is chained with. */
    public TextFrame getFirstFrame(TextFrame frame) {
        return primaryFrame;
    }

    /** The controller of the outermost table, this one when it is not nested. */
    public TableLayout getOwnerController() {
        return ownerController != null ? ownerController : this;
    }

    public void setNested(boolean nested) {
        this.nested = nested;
    }

    public DocumentModel getDocument() {
        return primaryFrame.getScaleInfo();
    }

    // ---- rows ----

    public RowList getRowList() {
        return rows;
    }

    public void setRowList(RowList rows) {
        this.rows = rows;
    }

    public RowList getRows() {
        return rows;
    }

    public int getChildCount() {
        return rows == null ? 0 : rows.size();
    }

    public LayoutRow getChildAt(int index) {
        return rows == null || index < 0 || index >= rows.size() ? null : rows.getRow(index);
    }

    public float getRowHeight(int index) {
        LayoutRow row = getChildAt(index);
        return row == null ? -1f : row.getHeight();
    }

    /** The row whose range holds offset; forward takes the later row where two meet. */
    public LayoutRow findRow(long offset, boolean forward) {
        DocumentModel doc = getDocument();
        for (int i = 0; i < getChildCount(); i++) {
            LayoutRow row = getChildAt(i);
            long end = row.getEndOffset(doc);
            if (!forward && offset == end || offset >= row.getStartOffset(doc) && offset < end) {
                return row;
            }
        }
        return null;
    }

    /** The box of the cell whose range holds offset. */
    public ContainerBox findCellAt(long offset, boolean forward) {
        LayoutRow row = findRow(offset, forward);
        return row == null ? null : (ContainerBox) row.getChildAtOffset(offset, forward);
    }

    // ---- state ----

    public boolean isFlagSet(int bit) {
        return (state & (1 << bit)) != 0;
    }

    public void markDirty(int bit) {
        state |= 1 << bit;
    }

    public void clearState(int bit) {
        state &= ~(1 << bit);
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** Drops the rows; the table is laid out no more. */
    public void dispose() {
        if (rows != null) {
            rows.clear();
        }
        disposed = true;
    }
}
