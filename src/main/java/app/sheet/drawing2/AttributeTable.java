package app.sheet.drawing2;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Color;
import java.util.Vector;

/**
 * 工作表窗口的属性表。
 * <p>
 * One window on a sheet: its id, zoom, split or freeze, and an entry per pane (a {@link ShapeAnchor}
 * of kind 0 to 3 whose start index is the first row the pane shows, whose level is its first
 * column and whose ranges are its selection), with the active cell and the selected objects of
 * each pane. Pane 0 always exists; pane 1 lies right of a vertical split, pane 2 below a
 * horizontal one and pane 3 below and right of both. The split flags: 1 rows split, 2 columns
 * split, 4 rows frozen, 8 columns frozen.
 * <p>
 * Entries past the four panes hold further anchors kept by index.
 */
public class AttributeTable implements Cloneable {

    /** Split flags. */
    public static final int SPLIT_ROWS = 1;
    public static final int SPLIT_COLUMNS = 2;
    public static final int FROZEN_ROWS = 4;
    public static final int FROZEN_COLUMNS = 8;

    private static final int PANES = 4;

    private SheetModel2 sheet;
    private int id;
    private int index;
    private int type;
    private int targetCode;

    private ShapeAnchor[] entries = new ShapeAnchor[PANES];
    private int[] entryFlags = new int[PANES];
    private int allocated;
    private int[] rows = new int[PANES];
    private int[] columns = new int[PANES];
    private Vector[] objects = new Vector[PANES];
    private int[] chartTypes = new int[PANES];
    private int[] chartSubTypes = new int[PANES];
    private int currentIndex;

    private int splitFlags;
    private int frozenRow;
    private int frozenColumn;
    private int horizontalSplit;
    private int verticalSplit;

    private float scale = 1f;
    private float sizeX = 1f;
    private float sizeY = 1f;
    private int viewKind;

    private boolean visible = true;
    private boolean locked;
    private boolean shrink;
    private boolean merged;
    private boolean active;
    private boolean selected;
    private boolean dirty;
    private boolean flagged;
    private boolean groupFlag;
    private boolean showValue = true;
    private boolean gridVisible = true;
    private boolean overflowEnabled = true;
    private Color color;
    private Color gridColor = new Color(0xD4, 0xD4, 0xD4);

    private int left;
    private int top;
    private int width;
    private int height;
    private int originX;
    private int originY;
    private int paintFlags;

    private boolean printing;

    /** Set while the window shows an instant (quick analysis) bar. */
    public boolean instantMode;

    private int start;
    private int end;
    private int value;
    private int status;

    /**
     * 构建一个只有主窗格的属性表。
     */
    public AttributeTable() {
        entries[0] = new ShapeAnchor(0);
        allocated = 1;
    }

    /**
     * 构建一个绑定到工作表的属性表。
     * @param sheet 工作表
     */
    public AttributeTable(SheetModel2 sheet) {
        this();
        bindSheet(sheet);
    }

    /**
     * 将属性表及其窗格绑定到工作表。
     */
    public void bindSheet(SheetModel2 sheet) {
        this.sheet = sheet;
        for (ShapeAnchor a : entries) {
            if (a != null && sheet != null) {
                a.attachTo(sheet);
            }
        }
    }

    /** Lets go of the sheet it was bound to. */
    public void detach(SheetModel2 sheet) {
        if (this.sheet == sheet) {
            this.sheet = null;
        }
    }

    public SheetModel2 getSheet() {
        return sheet;
    }

    /** A copy of the table bound to another sheet. */
    public AttributeTable copyTo(SheetModel2 target) {
        AttributeTable copy = (AttributeTable) clone();
        for (int i = 0; i < copy.entries.length; i++) {
            if (entries[i] != null) {
                copy.entries[i] = target != null ? entries[i].copyFor(target) : copyAnchor(entries[i]);
            }
        }
        copy.sheet = null;
        copy.bindSheet(target);
        return copy;
    }

    /** Puts the window settings of this table on the same window of another sheet. */
    public void applyTo(SheetModel2 target) {
        if (target instanceof emo.spreadsheet.SheetContent) {
            AttributeTable other = ((emo.spreadsheet.SheetContent) target).getAttributeTable(id);
            if (other != null && other != this) {
                other.setValues(toArray(), false);
            }
        }
    }

    /* ---------------------------------------------------------------- ids */

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The pane ranges given by {@link #setRanges} without a pane go to. */
    public int getType() {
        return currentIndex;
    }

    public int getTargetCode() {
        return targetCode;
    }

    public void setTargetCode(int code) {
        targetCode = code;
    }

    /* ---------------------------------------------------------------- entries and panes */

    private ShapeAnchor copyAnchor(ShapeAnchor a) {
        ShapeAnchor c = new ShapeAnchor(a.getKind());
        c.setStartIndex(a.getStartIndex());
        c.setEndIndex(a.getEndIndex());
        c.setLevel(a.getLevel());
        c.setPosition(a.getPosition());
        Vector r = new Vector();
        for (Object o : a.getRects()) {
            r.add(o instanceof CellRange ? new CellRange((CellRange) o) : o);
        }
        c.setRects(r);
        return c;
    }

    public void ensurePanes() {
        for (int pane = 1; pane < PANES; pane++) {
            boolean shown = ((pane & 1) == 0 || (splitFlags & (SPLIT_COLUMNS | FROZEN_COLUMNS)) != 0)
                    && ((pane & 2) == 0 || (splitFlags & (SPLIT_ROWS | FROZEN_ROWS)) != 0);
            if (shown && entries[pane] == null) {
                ShapeAnchor a = new ShapeAnchor(pane);
                // A new pane starts where the pane beside or above it starts.
                ShapeAnchor from = entries[0];
                a.setStartIndex((pane & 2) != 0 && (splitFlags & FROZEN_ROWS) != 0 ? Math.max(frozenRow, from.getStartIndex()) : from.getStartIndex());
                a.setLevel((pane & 1) != 0 && (splitFlags & FROZEN_COLUMNS) != 0 ? Math.max(frozenColumn, from.getLevel()) : from.getLevel());
                if (sheet != null) {
                    a.attachTo(sheet);
                }
                entries[pane] = a;
                rows[pane] = rows[0];
                columns[pane] = columns[0];
            } else if (!shown) {
                entries[pane] = null;
            }
        }
        if (entries[currentIndex] == null) {
            currentIndex = 0;
        }
        int count = 0;
        for (ShapeAnchor a : entries) {
            if (a != null) {
                count++;
            }
        }
        allocated = count;
    }

    private ShapeAnchor pane(int pane) {
        if (pane < 0 || pane >= PANES) {
            pane = 0;
        }
        return entries[pane] != null ? entries[pane] : entries[0];
    }

    /** The anchor at an index: a pane for 0 to 3; null where none stands. */
    public ShapeAnchor getEntry(int i) {
        return i >= 0 && i < entries.length ? entries[i] : null;
    }

    /** Puts an anchor at an index, growing the table as needed. */
    public void setEntry(int i, ShapeAnchor anchor) {
        if (i < 0) {
            return;
        }
        if (i >= entries.length) {
            int size = Math.max(i + 1, entries.length * 2);
            ShapeAnchor[] e = new ShapeAnchor[size];
            System.arraycopy(entries, 0, e, 0, entries.length);
            entries = e;
            int[] f = new int[size];
            System.arraycopy(entryFlags, 0, f, 0, entryFlags.length);
            entryFlags = f;
        }
        if (entries[i] == null && anchor != null) {
            allocated++;
        } else if (entries[i] != null && anchor == null) {
            allocated--;
        }
        entries[i] = anchor;
    }

    public ShapeAnchor getPane(int pane) {
        return pane >= 0 && pane < PANES ? entries[pane] : null;
    }

    /** The four panes, null for those that do not show. */
    public ShapeAnchor[] getPanes() {
        ShapeAnchor[] panes = new ShapeAnchor[PANES];
        System.arraycopy(entries, 0, panes, 0, PANES);
        return panes;
    }

    public int getAllocatedCount() {
        return allocated;
    }

    public int getLength() {
        int last = -1;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null) {
                last = i;
            }
        }
        return last + 1;
    }

    public int getCapacity() {
        return entries.length;
    }

    /** The index past the last entry with flags set. */
    public int getExtent() {
        int last = -1;
        for (int i = 0; i < entryFlags.length; i++) {
            if (entryFlags[i] != 0) {
                last = i;
            }
        }
        return Math.max(last + 1, getLength());
    }

    public void setFlags(int i, int flags) {
        if (i >= entryFlags.length) {
            setEntry(i, getEntry(i));
        }
        if (i >= 0) {
            entryFlags[i] = flags;
        }
    }

    public int getFlags(int i) {
        return i >= 0 && i < entryFlags.length ? entryFlags[i] : 0;
    }

    /** The pane that holds the active cell. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int pane) {
        if (pane >= 0 && pane < PANES && entries[pane] != null) {
            currentIndex = pane;
        }
    }

    public int getActivePane() {
        return currentIndex;
    }

    public int getPaneIndex() {
        return currentIndex;
    }

    public int getActiveIndex() {
        return currentIndex;
    }

    /* ---------------------------------------------------------------- split and freeze */

    /** The split flags of the window. */
    public int getSplitFlags() {
        return splitFlags;
    }

    public int getFlags() {
        return splitFlags;
    }

    public void setSplitFlags(int flags) {
        splitFlags = flags & 15;
        ensurePanes();
    }

    /** Sets the first row and column below and right of the freeze lines. */
    public void setFrozen(int row, int column) {
        frozenRow = Math.max(0, row);
        frozenColumn = Math.max(0, column);
    }

    public int getFrozenRow() {
        return frozenRow;
    }

    public int getFrozenColumn() {
        return frozenColumn;
    }

    public int getRowIndex() {
        return frozenRow;
    }

    public void setRowIndex(int row) {
        frozenRow = Math.max(0, row);
    }

    public int getColumnIndex() {
        return frozenColumn;
    }

    public void setColumnIndex(int column) {
        frozenColumn = Math.max(0, column);
    }

    /** Sets the pixel positions of a split that does not freeze, from the top and left of the cells. */
    public void setSplitPositions(int y, int x) {
        horizontalSplit = Math.max(0, y);
        verticalSplit = Math.max(0, x);
    }

    public int getHorizontalSplit() {
        return horizontalSplit;
    }

    public int getVerticalSplit() {
        return verticalSplit;
    }

    /** The first row below the freeze line, or the first row of the lower panes of a split. */
    public int getSplitRow() {
        return (splitFlags & FROZEN_ROWS) != 0 ? frozenRow : entries[2] != null ? entries[2].getStartIndex() : 0;
    }

    /** The first column right of the freeze line, or the first column of the right panes of a split. */
    public int getSplitColumn() {
        return (splitFlags & FROZEN_COLUMNS) != 0 ? frozenColumn : entries[1] != null ? entries[1].getLevel() : 0;
    }

    /* ---------------------------------------------------------------- rows and columns of the panes */

    /** The first row the active pane shows. */
    public int getTopRow() {
        return getTopRow(currentIndex);
    }

    /** The first column the active pane shows. */
    public int getLeftColumn() {
        return getLeftColumn(currentIndex);
    }

    public int getTopRow(int pane) {
        return pane(pane).getStartIndex();
    }

    public void setTopRow(int pane, int row) {
        if (pane >= 0 && pane < PANES && entries[pane] != null) {
            entries[pane].setStartIndex(Math.max(0, row));
        }
    }

    public int getLeftColumn(int pane) {
        return pane(pane).getLevel();
    }

    public void setFirstColumn(int pane, int column) {
        if (pane >= 0 && pane < PANES && entries[pane] != null) {
            entries[pane].setLevel(Math.max(0, column));
        }
    }

    /** Sets the first row and column of a pane. */
    public void setPaneValue(int pane, int row, int column) {
        setTopRow(pane, row);
        setFirstColumn(pane, column);
    }

    /* ---------------------------------------------------------------- active cells and selection */

    /** Sets the active cell of a pane. */
    public void setPosition(int pane, int row, int column) {
        if (pane >= 0 && pane < PANES) {
            rows[pane] = row;
            columns[pane] = column;
            if (entries[pane] != null) {
                entries[pane].setPosition(row);
            }
        }
    }

    public int getPositionRow(int pane) {
        return pane >= 0 && pane < PANES ? rows[pane] : 0;
    }

    public int getPositionColumn(int pane) {
        return pane >= 0 && pane < PANES ? columns[pane] : 0;
    }

    public void setRow(int row) {
        setPosition(currentIndex, row, columns[currentIndex]);
    }

    public void setColumn(int column) {
        setPosition(currentIndex, rows[currentIndex], column);
    }

    /** The selected ranges of a pane. */
    public Vector getRanges(int pane) {
        return pane(pane).getRects();
    }

    public void setRanges(int pane, Vector ranges) {
        if (pane >= 0 && pane < PANES && entries[pane] != null) {
            entries[pane].setRects(ranges == null ? new Vector() : new Vector(ranges));
        }
    }

    /** The selected ranges of the active pane. */
    public CellRange[] getSelectedRanges() {
        Vector r = getRanges(currentIndex);
        Vector<CellRange> out = new Vector<CellRange>();
        for (Object o : r) {
            if (o instanceof CellRange) {
                out.add((CellRange) o);
            }
        }
        return out.toArray(new CellRange[out.size()]);
    }

    private CellRange currentRange() {
        Vector r = getRanges(currentIndex);
        for (int i = r.size() - 1; i >= 0; i--) {
            Object o = r.get(i);
            if (o instanceof CellRange && ((CellRange) o).contains(rows[currentIndex], columns[currentIndex])) {
                return (CellRange) o;
            }
        }
        return r.isEmpty() || !(r.lastElement() instanceof CellRange)
                ? new CellRange(rows[currentIndex], columns[currentIndex], rows[currentIndex], columns[currentIndex])
                : (CellRange) r.lastElement();
    }

    /** The first row of the selected range that holds the active cell. */
    public int getFirstRow() {
        return currentRange().getStartRow();
    }

    public int getFirstColumn() {
        return currentRange().getStartColumn();
    }

    /** The rows of that range past the first. */
    public int getRowSpan() {
        CellRange r = currentRange();
        return r.getEndRow() - r.getStartRow();
    }

    public int getColumnSpan() {
        CellRange r = currentRange();
        return r.getEndColumn() - r.getStartColumn();
    }

    /** Adds objects to the selected objects of a pane. */
    public void addObjects(int pane, Vector objs) {
        if (pane < 0 || pane >= PANES || objs == null) {
            return;
        }
        if (objects[pane] == null) {
            objects[pane] = new Vector();
        }
        for (Object o : objs) {
            if (!objects[pane].contains(o)) {
                objects[pane].add(o);
            }
        }
    }

    /** The selected objects of the active pane. */
    public Vector getItems() {
        Vector v = objects[currentIndex];
        return v == null ? new Vector() : new Vector(v);
    }

    /** The pane a chart of a pane shows as, with its sub type. */
    public int getChartType(int pane) {
        return pane >= 0 && pane < PANES ? chartTypes[pane] : 0;
    }

    public int getChartSubType(int pane) {
        return pane >= 0 && pane < PANES ? chartSubTypes[pane] : 0;
    }

    public void setChartType(int pane, int type, int subType) {
        if (pane >= 0 && pane < PANES) {
            chartTypes[pane] = type;
            chartSubTypes[pane] = subType;
        }
    }

    /* ---------------------------------------------------------------- zoom */

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        if (scale > 0) {
            this.scale = scale;
        }
    }

    /** Sets the zoom in percent. */
    public void setZoom(float percent) {
        setScale(percent / 100f);
    }

    public float getSizeX() {
        return sizeX;
    }

    public float getSizeY() {
        return sizeY;
    }

    public void setSize(float x, float y) {
        sizeX = x;
        sizeY = y;
    }

    /* ---------------------------------------------------------------- the area of the cells */

    /** Sets the area the cells of the window take. */
    public void setViewArea(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Sets the room the outline groups take left of and above the headers. */
    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    /** True while the window paints for printing rather than for the screen. */
    public boolean isPrinting() {
        return printing;
    }

    public void setPrinting(boolean printing) {
        this.printing = printing;
    }

    /** How the window shows the sheet: 0 the normal view, other kinds a page view. */
    public int getViewKind() {
        return viewKind;
    }

    public void setViewKind(int kind) {
        viewKind = kind;
    }

    public int getPaintFlags() {
        return paintFlags;
    }

    public void setPaintFlags(int flags) {
        paintFlags = flags;
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    public void setGridVisible(boolean visible) {
        gridVisible = visible;
    }

    public Color getGridColor() {
        return gridColor;
    }

    public void setGridColor(Color color) {
        if (color != null) {
            gridColor = color;
        }
    }

    /** Whether text may run over into empty cells beside it. */
    public boolean isOverflowEnabled() {
        return overflowEnabled;
    }

    public void setOverflowEnabled(boolean enabled) {
        overflowEnabled = enabled;
    }

    /** Whether cells show values (rather than formulas). */
    public boolean isShowValue() {
        return showValue;
    }

    public void setShowValue(boolean show) {
        showValue = show;
    }

    /* ---------------------------------------------------------------- state of the window */

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isShrink() {
        return shrink;
    }

    public void setShrink(boolean shrink) {
        this.shrink = shrink;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(boolean flag) {
        groupFlag = flag;
    }

    /** The colour of the sheet tab in this window. */
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** A range of indexes the window keeps (a group of rows or columns). */
    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /** The first-row and first-column anchor of the active pane (0 the rows, 1 the columns). */
    public Object getAttribute(int what) {
        ShapeAnchor a = pane(currentIndex);
        return what == 0 ? a : Integer.valueOf(what == 1 ? a.getLevel() : a.getStartIndex());
    }

    /* ---------------------------------------------------------------- saving */

    /** The settings as values: see {@link #setValues}. */
    public Object[] toArray() {
        Object[] v = new Object[12 + PANES * 4];
        v[0] = Integer.valueOf(id);
        v[1] = Integer.valueOf(splitFlags);
        v[2] = Integer.valueOf(frozenRow);
        v[3] = Integer.valueOf(frozenColumn);
        v[4] = Integer.valueOf(horizontalSplit);
        v[5] = Integer.valueOf(verticalSplit);
        v[6] = Float.valueOf(scale);
        v[7] = Integer.valueOf(currentIndex);
        v[8] = Boolean.valueOf(visible);
        v[9] = color;
        v[10] = Boolean.valueOf(gridVisible);
        v[11] = gridColor;
        for (int p = 0; p < PANES; p++) {
            ShapeAnchor a = entries[p];
            v[12 + p * 4] = a == null ? null : Integer.valueOf(a.getStartIndex());
            v[13 + p * 4] = a == null ? null : Integer.valueOf(a.getLevel());
            v[14 + p * 4] = new int[] {rows[p], columns[p]};
            v[15 + p * 4] = a == null ? null : new Vector(a.getRects());
        }
        return v;
    }

    /** Takes the settings of {@link #toArray}; with keepId the id of this table stays. */
    public void setValues(Object[] v, boolean keepId) {
        if (v == null || v.length < 12 + PANES * 4) {
            return;
        }
        if (!keepId && v[0] instanceof Integer) {
            id = ((Integer) v[0]).intValue();
        }
        splitFlags = v[1] instanceof Integer ? ((Integer) v[1]).intValue() : 0;
        frozenRow = v[2] instanceof Integer ? ((Integer) v[2]).intValue() : 0;
        frozenColumn = v[3] instanceof Integer ? ((Integer) v[3]).intValue() : 0;
        horizontalSplit = v[4] instanceof Integer ? ((Integer) v[4]).intValue() : 0;
        verticalSplit = v[5] instanceof Integer ? ((Integer) v[5]).intValue() : 0;
        scale = v[6] instanceof Float ? ((Float) v[6]).floatValue() : 1f;
        visible = !(v[8] instanceof Boolean) || ((Boolean) v[8]).booleanValue();
        color = v[9] instanceof Color ? (Color) v[9] : null;
        gridVisible = !(v[10] instanceof Boolean) || ((Boolean) v[10]).booleanValue();
        if (v[11] instanceof Color) {
            gridColor = (Color) v[11];
        }
        for (int p = 0; p < PANES; p++) {
            if (v[12 + p * 4] == null) {
                if (p > 0) {
                    entries[p] = null;
                }
                continue;
            }
            if (entries[p] == null) {
                entries[p] = new ShapeAnchor(p);
                if (sheet != null) {
                    entries[p].attachTo(sheet);
                }
            }
            entries[p].setStartIndex(((Integer) v[12 + p * 4]).intValue());
            entries[p].setLevel(((Integer) v[13 + p * 4]).intValue());
            if (v[14 + p * 4] instanceof int[]) {
                rows[p] = ((int[]) v[14 + p * 4])[0];
                columns[p] = ((int[]) v[14 + p * 4])[1];
            }
            if (v[15 + p * 4] instanceof Vector) {
                entries[p].setRects(new Vector((Vector) v[15 + p * 4]));
            }
        }
        ensurePanes();
        currentIndex = v[7] instanceof Integer && entries[((Integer) v[7]).intValue() & 3] != null ? ((Integer) v[7]).intValue() & 3 : 0;
    }

    @Override
    public Object clone() {
        try {
            AttributeTable c = (AttributeTable) super.clone();
            c.entries = new ShapeAnchor[entries.length];
            for (int i = 0; i < entries.length; i++) {
                c.entries[i] = entries[i] == null ? null : copyAnchor(entries[i]);
            }
            c.entryFlags = entryFlags.clone();
            c.rows = rows.clone();
            c.columns = columns.clone();
            c.chartTypes = chartTypes.clone();
            c.chartSubTypes = chartSubTypes.clone();
            c.objects = new Vector[PANES];
            for (int p = 0; p < PANES; p++) {
                c.objects[p] = objects[p] == null ? null : new Vector(objects[p]);
            }
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
