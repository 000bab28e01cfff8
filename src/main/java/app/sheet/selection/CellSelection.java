package app.sheet.selection;

import app.sheet.view.SheetView;
import emo.doors.CellRange;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * The cell selection of a sheet view, which BorderModel keeps its frame and handles in step with:
 * the selected ranges with their bounds on the view, the index of the active range, the active
 * cell (the anchor the selection grows from, row and column), the frame of the active cell and the
 * flags of the last selection (8 for an exclusive one). The parts that follow the selection
 * ({@link CellSource}) are told of a change with a {@link SelectionEvent} whose source is this
 * selection; a change made with its notify argument false is not one to tell them of.
 */
public class CellSelection {

    /** The view the selection is shown on. */
    private SheetView view;

    /** The selected ranges; never null. */
    private CellRange[] ranges = new CellRange[0];

    /** The bounds of each range on the view, index for index with {@link #ranges}. */
    private Rectangle[] bounds = new Rectangle[0];

    /** The index of the active range, -1 when nothing is selected. */
    private int activeIndex = -1;

    /** The active cell: its row and its column, -1 when none. */
    private int row = -1;
    private int column = -1;

    /** The frame of the active cell when it was placed by {@link #moveActiveCell}, or null. */
    private Rectangle cellBounds;

    /** The flags the last selection was made with (8: exclusive). */
    private int flags;

    /** The option bits turned on by {@link #setOption}. */
    private int options;

    /** Whether a change was made that the parts have not been told of yet. */
    private boolean changed;

    /** Set while the parts are being told of a change. */
    private boolean busy;

    private final EventListenerList listenerList = new EventListenerList();

    /** Shows the selection on the given view. */
    public void init(SheetView view) {
        this.view = view;
    }

    // ---- the selection ----

    /**
     * Selects range alone, with its bounds rect; the active cell is (row, col).
     */
    public void select(CellRange range, Rectangle rect, int row, int col, int flags) {
        setSelection(range, rect, row, col, flags);
    }

    /**
     * Makes range the whole selection, with its bounds rect; the active cell is (row, col).
     */
    public void setSelection(CellRange range, Rectangle rect, int row, int col, int flags) {
        replace(new CellRange[] {range}, new Rectangle[] {rect}, 0, flags);
        this.row = row;
        this.column = col;
    }

    /**
     * Makes ranges the selection, rects being their bounds, with the range at activeIndex active;
     * the active cell is that range's first cell.
     */
    public void setSelection(CellRange[] ranges, Rectangle[] rects, int activeIndex, int flags) {
        replace(ranges, rects, activeIndex, flags);
        moveToActiveRange();
    }

    /**
     * Makes ranges the selection, rects being their bounds, with the range at activeIndex active;
     * the active cell is that range's first cell.
     */
    public void setRanges(CellRange[] ranges, Rectangle[] rects, int activeIndex, int flags) {
        setSelection(ranges, rects, activeIndex, flags);
    }

    /**
     * Grows the active range to range, whose bounds are rect; the active cell stays. With nothing
     * selected, range becomes the selection.
     */
    public void extend(CellRange range, Rectangle rect, int flags) {
        if (this.activeIndex < 0 || this.activeIndex >= this.ranges.length) {
            replace(new CellRange[] {range}, new Rectangle[] {rect}, 0, flags);
            moveToActiveRange();
            return;
        }
        this.ranges[this.activeIndex] = range;
        this.bounds[this.activeIndex] = rect;
        this.flags = flags;
        this.changed = true;
    }

    /** Selects nothing. */
    public void clear() {
        this.ranges = new CellRange[0];
        this.bounds = new Rectangle[0];
        this.activeIndex = -1;
        this.row = -1;
        this.column = -1;
        this.cellBounds = null;
        this.changed = true;
    }

    private void replace(CellRange[] ranges, Rectangle[] rects, int activeIndex, int flags) {
        int count = ranges == null ? 0 : ranges.length;
        this.ranges = new CellRange[count];
        this.bounds = new Rectangle[count];
        if (count > 0) {
            System.arraycopy(ranges, 0, this.ranges, 0, count);
            System.arraycopy(rects, 0, this.bounds, 0, Math.min(count, rects.length));
        }
        // An index outside the ranges falls to the last range, as BorderModel's callers do.
        this.activeIndex = activeIndex >= 0 && activeIndex < count ? activeIndex : count - 1;
        this.cellBounds = null;
        this.flags = flags;
        this.changed = true;
    }

    private void moveToActiveRange() {
        if (this.activeIndex >= 0) {
            this.row = this.ranges[this.activeIndex].getStartRow();
            this.column = this.ranges[this.activeIndex].getStartColumn();
        } else {
            this.row = -1;
            this.column = -1;
        }
    }

    /** The selected ranges, a copy of the model's array. */
    public CellRange[] getRanges() {
        CellRange[] copy = new CellRange[this.ranges.length];
        System.arraycopy(this.ranges, 0, copy, 0, copy.length);
        return copy;
    }

    /** The selected ranges in a Vector (CellRange each), as they are sent with a selection. */
    public Vector getSelection() {
        Vector selection = new Vector(this.ranges.length);
        for (int i = 0; i < this.ranges.length; i++) {
            selection.add(this.ranges[i]);
        }
        return selection;
    }

    /** The bounds of the selected ranges on the view, index for index with {@link #getRanges()}. */
    public Rectangle[] getRangeBounds() {
        Rectangle[] copy = new Rectangle[this.bounds.length];
        System.arraycopy(this.bounds, 0, copy, 0, copy.length);
        return copy;
    }

    /** The bounds of the selected ranges on the view, index for index with {@link #getRanges()}. */
    public Rectangle[] getBounds() {
        return getRangeBounds();
    }

    /**
     * Every rectangle the selection covers on the view: the bounds of its ranges and, when set,
     * the frame of the active cell.
     */
    public Rectangle[] getRectangles() {
        int count = this.bounds.length;
        Rectangle[] rects = new Rectangle[this.cellBounds != null ? count + 1 : count];
        System.arraycopy(this.bounds, 0, rects, 0, count);
        if (this.cellBounds != null) {
            rects[count] = this.cellBounds;
        }
        return rects;
    }

    public int getActiveIndex() {
        return this.activeIndex;
    }

    // ---- the active cell ----

    /** The row of the active cell. */
    public int getAnchorX() {
        return this.row;
    }

    /** The column of the active cell. */
    public int getAnchorY() {
        return this.column;
    }

    /** The row of the active cell. */
    public int getCursorRow() {
        return this.row;
    }

    /** The column of the active cell. */
    public int getCursorColumn() {
        return this.column;
    }

    /** The row of the active cell. */
    public int getRow() {
        return this.row;
    }

    /** The column of the active cell. */
    public int getColumn() {
        return this.column;
    }

    /** Puts the active cell at (row, col); notify says whether the parts are to be told. */
    public void setCursorPosition(int row, int col, boolean notify) {
        this.row = row;
        this.column = col;
        this.changed |= notify;
    }

    /** Puts the active cell at (row, col); notify says whether the parts are to be told. */
    public void setActiveCell(int row, int col, boolean notify) {
        setCursorPosition(row, col, notify);
    }

    /**
     * Makes the range at index active with its active cell at (row, col), framed by cellBounds on
     * the view; notify says whether the parts are to be told.
     */
    public void moveActiveCell(int index, int row, int col, Rectangle cellBounds, boolean notify) {
        if (index >= 0 && index < this.ranges.length) {
            this.activeIndex = index;
        }
        this.row = row;
        this.column = col;
        this.cellBounds = cellBounds;
        this.changed |= notify;
    }

    // ---- options, painting and the parts told of changes ----

    /** Turns the option bits on (flag true) or off. */
    public void setOption(boolean flag, int option) {
        if (flag) {
            this.options |= option;
        } else {
            this.options &= ~option;
        }
    }

    /** Whether the parts that follow the selection are being told of a change. */
    public boolean isBusy() {
        return this.busy;
    }

    /**
     * Tells the parts that follow the selection of the change made since they were last told, with
     * the selected ranges; nothing is sent when no such change was made or while they are being
     * told already.
     */
    public void fireChanged() {
        if (!this.changed || this.busy) {
            return;
        }
        this.changed = false;
        this.busy = true;
        try {
            SelectionEvent event = new SelectionEvent(this, getSelection(), this.flags);
            // EventListenerList stores class and listener pairs, so the loop steps by 2.
            Object[] listeners = this.listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == CellSource.class) {
                    ((CellSource) listeners[i + 1]).onSelection(event);
                }
            }
        } finally {
            this.busy = false;
        }
    }

    /** Repaints the view over the rectangles of the selection. */
    public void refresh() {
        if (this.view == null) {
            return;
        }
        Rectangle[] rects = getRectangles();
        Rectangle area = null;
        for (int i = 0; i < rects.length; i++) {
            if (rects[i] != null) {
                area = area == null ? new Rectangle(rects[i]) : area.union(rects[i]);
            }
        }
        if (area != null) {
            this.view.repaint(area);
        }
    }

    /** Lets go of the view and of the parts told of changes, and selects nothing. */
    public void release() {
        Object[] listeners = this.listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            this.listenerList.remove(CellSource.class, (CellSource) listeners[i + 1]);
        }
        clear();
        this.changed = false;
        this.view = null;
    }
}
