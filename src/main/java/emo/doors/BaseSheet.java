/*
 * Keeps a table as a jagged Object[][] grid whose row 0 is a header: column 0 holds the name,
 * column 1 the index, column 2 the door type, and columns 248 and 249 the startup count and path.
 * Every cell write goes through storeValue, which grows the grid and keeps rowCount and the
 * per-row rowLengths up to date. The row and column shift operations rely on these recorded
 * lengths and on scans for non-null entries. Modified, changed and marked flags are guarded by a
 * lock counter and by whether the owning Binder is editable. changeSheet, replaceSheet and clone
 * copy the content into objects obtained from a Binder.
 */
package emo.doors;

import app.chart.style2.PositionRegistry;
import emo.system.AppContext2;
import app.dalsavia.AppState;
import app.graphics.model.base.LimitTable;
import app.sheet.edit.AlignParams;
import sheet.edit.SheetRange;
import game.commonkit.AttrStyleApplier;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.SheetUtils;
import java.io.File;
import java.util.Arrays;

/**
 * Row arrays may be null and may be longer than their recorded length, so readers check both the
 * row and the column bound before indexing.
 */
public class BaseSheet implements DoorData, DataStore {

    /**
     * Each row is sized on its own, and rows that were never written stay null; dispose sets the
     * whole grid to null.
     */
    protected Object[][] cells;
    /**
     * One past the highest row written or inserted; it can be smaller than cells.length, which is
     * only capacity.
     */
    protected int rowCount;
    /**
     * Parallel to cells: for each row, one past the highest column written. It is not lowered when
     * a value is overwritten with null, so the used-count getters scan back for the last non-null
     * entry.
     */
    protected int[] rowLengths;
    /**
     * Extra rows added past the requested row when storeValue grows the grid: writing row 15 into
     * a 10-row grid gives a capacity of 215.
     */
    protected int growStep = 200; // add some rows when increase
    /**
     * Padding for rows written at column 256 or beyond; a write at column 300 allocates 600 slots,
     * while smaller columns double instead.
     */
    protected int bigGrowStep = 300;
    /**
     * Kept apart from the header's door type; the dstype constructor sets it to 2, and changeSheet
     * tests it for 1.
     */
    protected int kind;
    /**
     * Mirror of header cell [0][2]. initHeader fills it in at construction, and getDoorType
     * resyncs it from the header.
     */
    protected int cachedValue = -2;
    protected int index;
    protected Binder owner;
    //当前文档的 AppState
    protected AppState eventGuard;
    /** 当前流程名 */
    private String name;
    private boolean selected = false;
    /**
     * Bit 1 is modified, bit 4 is changed and bit 16 is marked; setValueWith may OR in any other
     * bits.
     */
    protected int flags;
    /**
     * Nesting count from updateLock; while it is above zero, the flag setters leave flags
     * untouched.
     */
    private int lockCount;
    private String label;
    /** 当前流程是否只读 */
    private boolean readOnly;
    private boolean visible = true;
    /** Whether the table keeps the name it was given (saved and restored around an export). */
    private boolean named;
    /** The node kind (DoorData.getNodeKind): 0 a plain table. */
    protected int mode;
    /** The id callers know the table by (setIdentifier); -1 until one is given. */
    private int identifier = -1;

    /**
     * Starts with a 10x10 grid and one counted row. Because initHeader writes the header cells
     * directly, rowLengths[0] stays 0 until storeValue touches row 0.
     */
    protected BaseSheet(Binder book, int kind, int index) {
        cells = new Object[10][10];
        rowCount = 1;
        rowLengths = new int[cells.length];
        this.initHeader(book, kind, index);
    }

    /**
     * 创建新的流程
     * @param book 流程容器
     * @param kind 流程数据类型
     * @param index 流程的结构索引，用于通过流程ID获取与之匹配的流程结构信息
     * @param rowCount 流程数据初始可容纳的节点行数
     * @param colCount 流程数据初始可容纳的节点列数
     */
    protected BaseSheet(Binder book, int kind, int index, int rowCount, int colCount) {
        // Both counts negative gives 10x10, and both positive gives the exact size. Rows only
        // allocates the first two rows 10 wide and leaves the rest null; columns only gives 10
        // rows of colCount.
        if (rowCount < 0 && colCount < 0) {
            cells = new Object[10][10];
        } else if (rowCount > 0 && colCount > 0) {
            cells = new Object[rowCount][colCount];
        } else if (rowCount > 0 && colCount < 0) {
            cells = new Object[rowCount][];
            cells[0] = new Object[10];
            cells[1] = new Object[10];
        } else if (rowCount < 0 && colCount > 0) {
            cells = new Object[10][colCount];
        }
        this.rowCount = 1;
        this.rowLengths = new int[this.cells.length];
        this.initHeader(book, kind, index);
    }

    /**
     * 根据指定的每行节点数新建流程
     * @param book 流程容器
     * @param kind 流程类型
     * @param index 流程的结构索引，用于通过流程ID获取与之匹配的流程结构信息
     * @param lengths 每行可容纳的节点数
     */
    protected BaseSheet(Binder book, int kind, int index, int[] lengths) {
        // The lengths array is kept as rowLengths itself, so the caller's array and this table
        // share it. Each row is allocated exactly to its recorded length, and every row counts
        // toward rowCount.
        this.rowLengths = lengths;
        this.rowCount = lengths.length;
        cells = new Object[rowCount][];
        for (int i = 0; i < lengths.length; i++) {
            cells[i] = new Object[lengths[i]];
        }
        this.initHeader(book, kind, index);
    }

    /**
     * 初始化流程头部，包括设置流程索引、流程类型和所属流程容器。
     * @param book 流程所属流程容器
     * @param kind 流程类型
     * @param index 流程索引
     **/
    private void initHeader(Binder book, int kind, int index) {
        // Writes the index, door type and a 1 at column 6 straight into row 0 without going
        // through storeValue. eventGuard stays null when no Binder is given.
        cells[0][1] = this.index = index;
        cells[0][2] = cachedValue = kind;
        owner = book;
        eventGuard = book == null ? null : book.getAppState();
        cells[0][6] = 1;
    }

    /**
     * 新建流程的构造方法
     *
     * @param book
     *            流程容器
     * @param kind
     *            流程数据类型
     * @param index
     *            流程的结构索引，用于通过流程ID获取与之匹配的流程结构信息
     * @param dstype
     *       流程的类型
     */
    protected BaseSheet(Binder book, int kind, int index, int dstype) {
        // Only a dstype of 2 changes anything: kind becomes 2 and header column 7 is set to 2; any
        // other dstype leaves kind at 0.
        this(book, kind, index);
        if (dstype == 2) {
            this.kind = 2;
            this.setHeaderValue(0, 7, 2);
        }
    }

    /**
     * Moves the stored values to another binder.
     */
    @Override
    public void attachTo(Binder book, int asIndex, int lastIndex) {
        // Each non-null cell is handed to Dispatch.moveToBinder together with the old owner, so
        // owner must be replaced only after the loop. A lastIndex of 0x7fffffff keeps the current
        // index. Only the field changes here, not header cell [0][1], whereas setIndex updates
        // both.
        if (cells != null) {
            for (int i = 0, rl = cells.length; i < rl; i++) {
                final Object[] row = cells[i];
                if (row != null) {
                    for (int j = 0, cl = row.length; j < cl; j++) {
                        if (row[j] != null) {
                            Dispatch.moveToBinder(row[j], owner, book, asIndex, lastIndex);
                        }
                    }
                }
            }
        }
        owner = book;
        if (lastIndex != 0x7fffffff) {
            index = lastIndex;
        }
    }

    /**
     * The typed setters box their value and all take the same storeValue path, with 1 as the last
     * argument.
     */
    @Override
    public void setValue(int row, int col, Object value) {
        storeValue(row, col, value, 1);
    }

    @Override
    public void setBoolean(int row, int col, boolean value) {
        storeValue(row, col, value, 1);
    }

    @Override
    public void setDouble(int row, int col, double value) {
        storeValue(row, col, value, 1);
    }

    @Override
    public void setFloat(int row, int col, float value) {
        storeValue(row, col, value, 1);
    }

    @Override
    public void setInt(int row, int col, int value) {
        storeValue(row, col, value, 1);
    }

    @Override
    public void setLong(int row, int col, long value) {
        storeValue(row, col, value, 1);
    }

    @Override
    public void setValueAs(int row, int col, Object value, int pos) {
        storeValue(row, col, value, pos);
    }

    @Override
    public void setValueQuietly(int row, int col, Object value) {
        // Pauses the AppState for the write and then restores its previous state rather than
        // unpausing it, so nested quiet writes keep an outer pause. When no AppState is set,
        // nothing is stored.
        if (eventGuard != null) { // 有时 eventGuard 会为 null
            boolean state = eventGuard.isPaused();
            eventGuard.setPaused(true);
            setValue(row, col, value);
            eventGuard.setPaused(state);
        }
    }

    @Override
    public void setHeaderValue(int row, int col, Object value) {
        storeValue(row, col, value, 2);
    }

    /**
     * Growth in three cases. If the row is beyond capacity, the grid grows to row+growStep rows;
     * for example, row 12 in a 10-row grid gives 212 rows with rowCount 13. If the row is null, a
     * fresh array is allocated. If the column is beyond the row's array, the row is resized.
     */
    protected void storeValue(int row, int col, Object value, int kind) {
        Object o = value;
        if (row >= cells.length) {
            cells = Dispatch.resizeTable(cells, row + growStep);
            rowLengths = Dispatch.resizeInts(rowLengths, row + growStep);
            rowCount = row + 1;
        }
        if (cells[row] == null) {
            // A new row gets (col+1)*2 slots below column 256, so column 3 gives 8 slots, and
            // col+bigGrowStep slots from 256 up. Its recorded length becomes col+1.
            Object[] r = new Object[col >= 256 ? col + bigGrowStep : (col + 1) * 2];
            r[col] = o;
            if (row >= rowCount) {
                rowCount = row + 1;
            }
            rowLengths[row] = col + 1;
            cells[row] = r;
            return;
        }
        Object[] r = cells[row];
        if (col < r.length) {
            r[col] = o;
            // Inside the existing array, the recorded length is only ever raised, never lowered.
            if (col >= rowLengths[row]) {
                rowLengths[row] = col + 1;
            }
            if (row >= rowCount) {
                rowCount = row + 1;
            }
        } else {
            // Resizing uses the same sizing rule as a new row. Since col is at or past the old
            // array length, col+1 is also the new recorded length.
            r = Dispatch.resizeArray(r, col >= 256 ? col + bigGrowStep : (col + 1) * 2);
            r[col] = o;
            rowLengths[row] = col + 1;
            cells[row] = r;
            if (row >= rowCount) {
                rowCount = row + 1;
            }
        }
    }

    @Override
    public Object getValue(int row, int col) {
        return getStoredValue(row, col);
    }

    @Override
    public Object getStoredValue(int row, int col) {
        // Negative, out-of-range or unallocated positions, and a disposed grid, all give null
        // instead of throwing.
        if (cells == null || row < 0 || col < 0 || row >= cells.length) {
            return null;
        }
        Object[] r = cells[row];
        if (r == null || col >= r.length) {
            return null;
        }
        return r[col];
    }

    @Override
    public void setStoredValue(int row, int col, Object value) {
        storeValue(row, col, value, 0);
    }

    @Override
    public void setValueWith(int row, int col, Object value, int flags) {
        storeValue(row, col, value, 1);
        // The flags are raised as setChanged raises bit 4: not while the table is locked or its
        // owner is not editable.
        synchronized (this) {
            if (lockCount <= 0 && owner != null && owner.isEditable()) {
                this.flags |= flags;
            }
        }
    }

    @Override
    public DoorContext getDoorContext() {
        return new DoorContext(this);
    }

    @Override
    public int getTotalRows() {
        // Returns the row capacity, not rowCount; this is 0 after dispose.
        return cells == null ? 0 : cells.length;
    }

    @Override
    public int getTotalColumns() {
        // Returns the widest allocated row array, which is capacity and not content.
        int max = 0;
        for (int i = getTotalRows() - 1; i >= 0; i--) {
            if (cells[i] != null && cells[i].length > max) {
                max = cells[i].length;
            }
        }
        return max;
    }

    @Override
    public int getColumnExtent(int row, int count) {
        // Entries are looked at, not the recorded row lengths: a row whose last entries were
        // cleared counts only up to its last non-null entry.
        int end = Math.min(row + count, getTotalRows());
        int max = 0;
        for (int i = Math.max(row, 0); i < end; i++) {
            Object[] r = cells[i];
            if (r == null) {
                continue;
            }
            // The scan stops at the current max, so a row can only raise it: rows whose last
            // entries sit at columns 3 and 7 give 8.
            for (int c = r.length - 1; c >= max; c--) {
                if (r[c] != null) {
                    max = c + 1;
                    break;
                }
            }
        }
        return max;
    }

    @Override
    public int getContentRowCount() {
        // Counts rows, across the whole capacity, that hold at least one non-null entry.
        int n = 0;
        for (int i = getTotalRows() - 1; i >= 0; i--) {
            if (getRowState(i) > 0) {
                n++;
            }
        }
        return n;
    }

    @Override
    public int getContentIndex(int row, int col) {
        // Returns the cell's position among the non-null entries before it: in row [a, null, b,
        // c], column 3 gives 2. An empty cell gives -1.
        if (getStoredValue(row, col) == null) {
            return -1;
        }
        int n = 0;
        Object[] r = cells[row];
        for (int c = 0; c < col; c++) {
            if (r[c] != null) {
                n++;
            }
        }
        return n;
    }

    @Override
    public void setIdentifier(int id) {
        this.identifier = id;
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }

    @Override
    public int getRowState(int row) {
        // Returns -1 outside the grid, 0 for an unallocated row, and otherwise the number of
        // non-null entries in the row.
        if (cells == null || row < 0 || row >= cells.length) {
            return -1;
        }
        int n = 0;
        if (cells[row] != null) {
            for (Object o : cells[row]) {
                if (o != null) {
                    n++;
                }
            }
        }
        return n;
    }

    @Override
    public void dispose() {
        // Unregisters from PositionRegistry, disposes every cell, then asks the owner to release
        // this table before dropping the references. With cells null, a second call does nothing,
        // and the getters that test cells return their empty values.
        if (cells != null) {
            PositionRegistry.removeInstance(this);
            Dispatch.disposeAll(cells);
            owner.releaseObject(this);
            cells = null;
            owner = null;
            eventGuard = null;
        }
    }

    @Override
    public void disposeRow(int row) {
        // Only rows below rowCount are disposed; the row's contents are disposed before the row is
        // dropped, unlike clearRow.
        if (row < getRowCount() && cells != null && cells[row] != null) {
            Dispatch.disposeAll(cells[row]);
            cells[row] = null;
            rowLengths[row] = 0;
        }
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public String getSheetName() {
        // Without a name in header cell 0, the owner's extended data is searched from the last
        // entry back for one whose int[] at slot 0 has this index at position 2. That entry's slot
        // 2 is then cached into the header through storeValue.
        if (cells[0][0] instanceof String) {
            return (String) cells[0][0];
        } else {
            Object[][] directory = owner.getExtendedData();
            if (directory == null || directory.length <= 0) {
                return null;
            }
            for (int i = directory.length; i-- > 0; ) {
                Object[] objects = directory[i];
                if (objects == null) {
                    continue;
                }
                final int[] exKind_b_root = (int[]) objects[0];
                if (exKind_b_root[2] == index) {
                    storeValue(0, 0, objects[2], 1); //为了生成 dsname
                    return (String) objects[2];
                }
            }
            return null;
        }
    }

    @Override
    public void setSheetName(String name) {
        // A rename is announced only when the header already holds a name and a type and the new
        // name differs, so the first naming fires nothing. The name is stored afterwards either
        // way.
        name = ConfigStore.normalizeName(name);
        final String dsname = (String) cells[0][0];
        Object kind2 = cells[0][2];
        if (kind2 != null && dsname != null && !dsname.equals(name)) {
            notifyRename((Integer) kind2, dsname, name);
        }
        storeValue(0, 0, name, 1);
    }

    private void notifyRename(int kind, String dsname, String name) {
        AppContext2.fireSheetRenamed(owner, kind, dsname, name);
    }

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public void setKind(int kind) {
        this.kind = kind;
    }

    @Override
    public int getDoorType() {
        // Because initHeader always sets cachedValue, this first branch normally runs and simply
        // resyncs the cache from header cell [0][2].
        if (cachedValue > -2) {
            if (cachedValue != ((Integer) cells[0][2]).intValue()) {
                cachedValue = (Integer) cells[0][2];
            }
            return cachedValue;
        }
        Object value = cells[0][2];
        if (value != null && (Integer) value > 0) {
            cachedValue = (int) (Integer) value;
            if (cachedValue != ((Integer) cells[0][2]).intValue()) {
                cachedValue = (Integer) cells[0][2];
            }
            return cachedValue;
        }
        // Fallback lookup by index in the owner's extended data. The loop does not break, so when
        // several entries match, the lowest-index one scanned last wins. The value found is
        // written back into the header.
        Object[][] directory = owner.getExtendedData();
        if (directory == null || directory.length <= 0) {
            return cachedValue;
        }
        for (int i = directory.length; i-- > 0; ) {
            Object[] entry = directory[i];
            if (entry == null) {
                continue;
            }
            int[] exKind_b_root = (int[]) entry[0];
            if (exKind_b_root[2] == index) {
                cachedValue = exKind_b_root[1];
                cells[0][2] = cachedValue;
            }
        }
        return cachedValue;
    }

    @Override
    public Binder getBinder() {
        return owner;
    }

    @Override
    public void setBinder(Binder doc) {
        owner = doc;
        // doc must not be null, because the AppState is read from it straight away.
        eventGuard = owner.getAppState();
    }

    @Override
    public int getRowLength(int row) {
        // Returns the recorded length, not the allocated size; rows outside rowLengths give 0.
        if (row < rowLengths.length && row >= 0) {
            return rowLengths[row];
        }
        return 0;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public Object clone() {
        try {
            // For door type 1, a fresh object of that type is obtained from the owner. Only the
            // used header columns and column 0 of rows 1 up to the used row count are copied into
            // it. Any other type, or any exception on the way, falls back to cloneInternal, which
            // copies every stored value.
            DoorData sheet = (DoorData) super.clone();
            if (cachedValue == 1) { //表格需要克隆
                DoorData s = owner.getObject(cachedValue);
                int x = getUsedColumnCount(0);
                while (x-- > 0) {
                    s.setValue(0, x, DoorsUtil.copyValue(getStoredValue(0, x)));
                }
                int y = getUsedRowCount();
                while (y-- > 1) {
                    s.setValue(y, 0, DoorsUtil.copyValue(getStoredValue(y, 0)));
                }
                return s;
            }
            return cloneInternal(owner);
        } catch (Exception e) {
            return cloneInternal(owner);
        }
    }

    @Override
    public DoorData changeSheet(int tabid, Binder doc) {
        // Called first for its side effect: it caches the name into header cell [0][0] so that the
        // name is copied too.
        getSheetName();
        DoorData sheet = doc.createObject(tabid);
        int rc = getRowCount();
        AppState ap = doc.getAppState();
        boolean flag = ap.isPaused();
        // Events are unpaused while the cells are copied and the earlier pause state is restored
        // at the end; an exception in between skips the restore.
        ap.setPaused(false);
        AttrTable attr = getBinder().getAttrTable();
        AttrTable attr1 = doc.getAttrTable();
        // Copies only columns below each row's recorded length. DoorsObject cells clone themselves
        // against the target, and certain rows, chosen by kind or door type, have their attributes
        // re-registered in the target's attribute table.
        for (int i = 0; i < rc; i++) {
            final int w = getRowLength(i);
            for (int j = 0; j < w; j++) {
                Object pointer = getCellValue(i, j);
                Object value;
                if (pointer instanceof DoorsObject) {
                    value = ((DoorsObject) pointer).clone(this, i, sheet, i, 805306368);
                } else {
                    Object v1 = getCellAttribute(i, j);
                    if (kind == 1 && i == 50 && v1 instanceof short[]) {
                        value = attr1.addAttrs(268435470, AttrTable.resolveAttIndex(attr, attr1, 268435470, attr.addAttrs((short[]) v1, 268435470), getIndex(), tabid));
                    } else if (cachedValue == 0 && i == 37
                            || (cachedValue == 1 || cachedValue == 2) && i == 125) {
                        value = AttrStyleApplier.remapAttributes(attr, attr1, (short[]) v1, 805306368);
                    } else {
                        value = DoorsUtil.copyValue(pointer);
                    }
                }
                sheet.setCellValue(i, j, value);
            }
        }
        // Relinking and recalculation run after every cell is in place, so they see the complete
        // target.
        ObjectRenderUtil.relinkSolidObjects(sheet);
        SheetUtils.recalcAll(sheet);
        ap.setPaused(flag);
        return sheet;
    }

    // 虽然 ChangeSheet 和 ReplaceSheet 两个方法很相似，但是还是分开实现
    @Override
    public DoorData replaceSheet(int tabid, Binder doc, int index) {
        // Same copy as changeSheet, except that the target is the door the Binder puts at the
        // given index instead of a newly created one.
        getSheetName();
        DoorData sheet = doc.replaceDoorAt(index, tabid);
        int rc = getRowCount();
        AppState ap = doc.getAppState();
        boolean flag = ap.isPaused();
        ap.setPaused(false);
        AttrTable attr = getBinder().getAttrTable();
        AttrTable attr1 = doc.getAttrTable();
        for (int i = 0; i < rc; i++) {
        	final int w = getRowLength(i);
        	for (int j = 0; j < w; j++) {
            	Object pointer = getCellValue(i, j);
                Object value;
                if (pointer instanceof DoorsObject) {
                    value = ((DoorsObject) pointer).clone(this, i, sheet, i, 805306368);
                } else {
                    Object v1 = getCellAttribute(i, j);
                    if (kind == 1 && i == 50 && v1 instanceof short[]) {
                        value = attr1.addAttrs(268435470, AttrTable.resolveAttIndex(attr, attr1, 268435470, attr.addAttrs((short[]) v1, 268435470), getIndex(), tabid));
                    } else if (cachedValue == 0 && i == 37
                            || (cachedValue == 1 || cachedValue == 2) && i == 125) {
                        value = AttrStyleApplier.remapAttributes(attr, attr1, (short[]) v1, 805306368);
                    } else {
                        value = DoorsUtil.copyValue(pointer);
                    }
                }
                sheet.setCellValue(i, j, value);
            }
        }
        ObjectRenderUtil.relinkSolidObjects(sheet);
        SheetUtils.recalcAll(sheet);
        ap.setPaused(flag);
        return sheet;
    }

    private DoorData cloneInternal(Binder doc) {
        // attachTo receives this table's index as asIndex and the copy's own index as lastIndex,
        // so the copy keeps its index.
        DoorData copy = copyCells(doc);
        copy.attachTo(doc, index, copy.getIndex());
        return copy;
    }

    private DoorData copyCells(Binder doc) {
        DoorData copy = doc.getObject(cachedValue);
        int rc = getRowCount();
        for (int i = 0; i < rc; i++) {
            // Starts one column past the last used one, where getStoredValue gives null. Null
            // cells are skipped, so only real values are copied.
            for (int j = getUsedColumnCount(i); j >= 0; j--) {
                Object value = getStoredValue(i, j);
                if (value != null) {
                    copy.setValue(i, j, DoorsUtil.copyValue(value));
                }
            }
        }
        return copy;
    }

    @Override
    public int appendRow(Object[] row) {
        // Here and below, this class gives the row and cell edit methods no behaviour: writes do
        // nothing, and lookups return -1 or null.
        return -1;
    }

    @Override
    public int insertRow(int row, Object[] columns) {
        return -1;
    }

    @Override
    public void insertValue(int row, int column, Object obj) {
    }

    @Override
    public void insertValues(int row, int columns, Object[] values) {
    }

    @Override
    public void replaceValue(int row, int column, Object values) {
    }

    @Override
    public int appendRows(Object[][] rows) {
        return -1;
    }

    @Override
    public Object[] getRowCopy(int no) {
        return null;
    }

    @Override
    public Object getCellObject(int row, int col) {
        return null;
    }

    @Override
    public int getCellInt(int row, int col) {
        return -1;
    }

    @Override
    public int findInRow(int row, int col, int index) {
        return -1;
    }

    @Override
    public void removeRow(int row) {
    }

    @Override
    public Object getCellRef(int row, int col) {
        return null;
    }

    @Override
    public int indexOfInRow(int row, Object ref) {
        return -1;
    }

    @Override
    public int lastIndexOfInRow(int row, Object table) {
        return -1;
    }

    @Override
    public void setCellObject(int row, int col, Object table) {

    }

    @Override
    public void removeCell(int row, int column) {
    }

    @Override
    public int addCell(int row, int col, Object table) {
        return -1;
    }

    @Override
    public DoorData getLinkedDoor() {
        return null;
    }

    @Override
    public DoorData getOwnerDoor() {
        // This table is its own owner door; there is no linked door and it is never shared.
        return this;
    }

    @Override
    public boolean isShared() {
        return false;
    }

    @Override
    public void setShared(boolean state) {

    }

    @Override
    public void insertColumns(int row, int column, int rows, int count) {
        // Row 0, the header, is never shifted. The result of doInsertColumns does not matter here.
        if (row != 0 && doInsertColumns(row, column, rows, count)) {
            return;
        }
    }

    @Override
    public boolean doInsertColumns(int row, int column, int rows, int count) {
        // Shifts only when the target area has content: rows that use the inserted columns, or
        // rows whose recorded length reaches the column. It returns true either way.
        int last = getUsedRowCountInColumns(column, column + count - 1);
        int width = getMaxRowLengthInRange(row, row + rows - 1);
        if (row < last || column < width) {
            int end = cells.length > row + rows ? row + rows : cells.length;
            if (end > cells.length) {
                rowCount = end;
                rowLengths = Dispatch.resizeInts(rowLengths, end);
            }
            for (int i = row; i < end; i++) {
                cells[i] = ArrayOps.insertSlots(cells[i], column, count);
                // A row with no recorded length takes the full length of its new array.
                rowLengths[i] = rowLengths[i] > 0 ? rowLengths[i] + count : cells[i].length;
            }
            if (end > rowCount) {
                rowCount = end;
            }
            return true;
        }
        return true;
    }

    @Override
    public void swapRows(int row, int row2) {
    }

    public void applyAlignment(AlignParams minPosition, AlignParams maxPosition, boolean mode) {

    }

    @Override
    public int getMaxRowLength() {
        int max = 0;
        // Returns the largest recorded length among the counted rows.
        for (int i = getRowCount() - 1; i >= 0; i--) {
            if (max < rowLengths[i]) {
                max = rowLengths[i];
            }
        }
        return max;
    }

    @Override
    public int getMaxRowLengthInRange(int row, int maxColumn) {
        int max = 0;
        // The second argument is used as the last row, inclusive. Rows at or past rowCount are
        // skipped, so (2, 5) with rowCount 4 checks only rows 3 and 2.
        for (int i = maxColumn; i >= row; i--) {
            if (i >= rowCount) { // 避免超过 rows 长度
                continue;
            }
            if (max < rowLengths[i]) {
                max = rowLengths[i];
            }
        }
        return max;
    }

    @Override
    public int getUsedRowCount() {
        // Scans down from min(rowCount, capacity) for the last row holding any non-null entry and
        // returns its index plus one. It returns 0 when every row is empty.
        if (cells == null) { // 已释放时返回 -1
            return -1;
        }
        for (int cy = (rowCount < cells.length ? rowCount : cells.length) - 1; cy >= 0; cy--) {
            if (cells[cy] != null) {
                Object[] row = cells[cy];
                for (int cx = row.length - 1; cx >= 0; cx--) {
                    if (row[cx] != null) {
                        return cy + 1;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getUsedRowCountInColumns(int x1, int x2) {
        // Like getUsedRowCount, but only columns x1 to x2, clipped to each row's array, are looked
        // at; rows too short to reach x1 are skipped.
        for (int cy = getUsedRowCount() - 1; cy >= 0; cy--) {
            if (cells[cy] != null) {
                Object[] row = cells[cy];
                if (x1 < row.length) {
                    int cx = x2 < row.length ? x2 : row.length - 1;
                    for (int i = x1; i <= cx; i++) {
                        if (row[i] != null) {
                            return cy + 1;
                        }
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getUsedColumnCount(int no) {
        // Scans back within the recorded length, clipped to the array: a recorded length of 5 with
        // entries at 0 and 2 gives 3.
        if (cells == null || no < 0 || no >= cells.length || cells[no] == null) {
            return 0;
        }
        int max = getRowLength(no);
        if (max == 0) {
            return 0;
        }
        Object[] row = cells[no];
        for (int i = max > cells[no].length ? cells[no].length - 1 : max - 1; i >= 0; i--) {
            if (row[i] != null) {
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    public void initStartup() {
        // The startup path is Normal.eit in the application's template folder; both values land in
        // the header through setHeaderValue.
        final String path = String.valueOf(owner.getApp().getOptions().getTemplateFolder());
        String startup = path + File.separator + "Normal.eit"; //$NON-NLS-1$
        setStartupPath(startup);
        setStartupCount(LimitTable.limits[1][0] + 1);
    }

    @Override
    public void setStartupPath(String value) {
        setHeaderValue(0, 249, value);
    }

    @Override
    public void setStartupCount(int value) {
        setHeaderValue(0, 248, value);
    }

    @Override
    public String getStartupPath() {
        return (String) getStoredValue(0, 249);
    }

    @Override
    public void setDoorType(int sub) {
        // Header and cache are written together, so getDoorType's resync finds them equal.
        cells[0][2] = cachedValue = sub;
    }

    @Override
    public void deleteRows(int row, int count) {
        // Row 0, the header, cannot be deleted.
        if (row != 0 && doDeleteRows(row, count)) {
            return;
        }
    }

    @Override
    public boolean doDeleteRows(int row, int count) {
        // Shifts the recorded lengths down by count and zeroes the freed tail. For example,
        // rowCount 10 with 5 rows deleted at row 8 zeroes rows 8 and 9 and leaves rowCount at 8,
        // because the drop is clipped to the rows that exist.
        ArrayOps.removeRows(cells, row, count);
        for (int l = row; l < rowCount - count; l++) {
            rowLengths[l] = rowLengths[l + count];
        }
        int maxl = Math.max(row, rowCount - count);
        for (int l = maxl; l < rowCount; l++) {
            rowLengths[l] = 0;
        }
        rowCount -= Math.min(rowCount - row, count);
        return true;
    }

    @Override
    public synchronized void updateLock(boolean add) {
        // The counter never goes below zero, so unbalanced releases are absorbed.
        if (add) {
            lockCount++;
        } else if (lockCount > 0) {
            lockCount--;
        }
    }

    @Override
    public synchronized void resetFlags(int kind) {
        // Clears the lock counter unconditionally, but clears the bits only when the owner is
        // editable.
        lockCount = 0;
        if (owner != null && owner.isEditable()) {
            flags &= ~kind;
        }
    }

    @Override
    public boolean isModified() {
        if ((flags & 1) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized void setModified(boolean edit) {
        // A force-editable owner overrides the lock and editability checks. Marking raises bits 1,
        // 4 and 16 and notifies the owner only on the first change: from flags 0 the result is 21
        // and markModified runs, and a second call does not notify. Clearing drops bits 1 and 4
        // but keeps 16.
        if ((lockCount > 0 || owner == null || !owner.isEditable()) && !owner.isForceEditable()) {
            return;
        }
        int v = flags;
        if (edit) {
            flags = v | 1 | 4 | 16;
            if ((v & 0x2001) == 0) {
                owner.markModified();
            }
        } else {
            flags = v & (~(1 | 4));
        }
    }

    @Override
    public synchronized void setChanged(boolean show) {
        // Same guard as setModified, but without the force-editable override.
        if (lockCount <= 0 && owner != null && owner.isEditable()) {
            if (show) {
                flags |= 4;
            } else {
                flags &= ~4;
            }
        }
    }

    @Override
    public boolean isChanged() {
        if ((flags & 4) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getSize() {
        return getRowCount();
    }

    @Override
    public void insertRows(int row, int width) {
        // Needs a row inside the counted rows and above the header.
        if (row != 0 && row < rowCount && doInsertRows(row, width)) {
            return;
        }
    }

    @Override
    public boolean doInsertRows(int row, int width) {
        // rowCount grows by width, clipped to the new capacity. The recorded lengths are moved up
        // by width and the opened slots zeroed: with rowCount 5 and 2 rows inserted at 3, lengths
        // 3–4 move to 5–6 and 3–4 become 0.
        cells = ArrayOps.insertRows(cells, row, width, growStep);
        if (row >= rowCount) {
            rowCount = row + width;
        } else {
            rowCount += width;
        }
        if (rowCount > cells.length) {
            rowCount = cells.length;
        }
        rowLengths = Dispatch.resizeInts(rowLengths, cells.length);
        System.arraycopy(rowLengths, row, rowLengths, row + width, rowCount - row - width);
        Arrays.fill(rowLengths, row, row + width, 0);
        return true;
    }

    @Override
    public void deleteCellsShiftUp(int row, int column, int rows, int columns) {
        if (row != 0 && doDeleteCellsShiftUp(row, column, rows, columns)) {
            return;
        }
    }

    @Override
    public boolean doDeleteCellsShiftUp(int row, int column, int rows, int columns) {
        // m is the number of used rows in the deleted columns, and l the widest recorded length
        // from row down. With neither reaching the area, there is nothing to shift.
        int m = getUsedRowCountInColumns(column, column + columns - 1);
        int l = getMaxRowLengthInRange(row, getRowCount());
        if (row >= m && column >= l) {
            return false;
        }
        // Moves at most the columns that actually exist past column, not the full count asked for.
        int len = Math.min(l - column, columns);
        Object[] rdb = new Object[len];
        Object[] rdb2 = new Object[len];
        // Each block from row i moves to i-rows and its source is cleared: with rows 2 and m 6,
        // blocks from rows 3–5 move to rows 1–3.
        if (row + rows < m) {
            for (int i = row + rows; i < m; i++) {
                Object[] row1 = cells[i] == null ? null : ArrayOps.extract(cells[i], column, len);
                cells[i] = ArrayOps.overwrite(cells[i], column, rdb2);
                cells[i - rows] = ArrayOps.overwrite(cells[i - rows], column, row1 != null ? row1 : rdb2);
            }
            return true;
        }
        if (row + rows >= m) {
            // When the deleted band reaches the last used row, there is nothing below to pull up,
            // so the blocks are only cleared.
            for (int i = row; i < m; i++) {
                cells[i] = ArrayOps.overwrite(cells[i], column, rdb2);
            }
            return true;
        }
        return true;
    }

    @Override
    public void deleteAllColumns(int column, int count) {
        doDeleteAllColumns(column, count);
    }

    @Override
    public void doDeleteAllColumns(int column, int count) {
        // Row 0, the header, is skipped; each non-null row's recorded length drops by count.
        int last = ArrayOps.usedLength(cells);
        for (int i = 1; i < last; i++) {
            Object[] row = cells[i];
            if (row != null) {
                ArrayOps.removeSlots(row, column, count);
                rowLengths[i] = rowLengths[i] - count;
            }
        }
    }

    @Override
    public void insertCellsShiftDown(int row, int column, int rows, int columns) {
        if (row != 0 && doInsertCellsShiftDown(row, column, rows, columns)) {
            return;
        }
    }

    @Override
    public boolean doInsertCellsShiftDown(int row, int column, int rows, int columns) {
        // Grows the grid to m+rows first so the moved blocks fit, then recomputes rowCount from
        // the rows in use.
        int m = getUsedRowCountInColumns(column, column + columns - 1);
        int l = getMaxRowLengthInRange(row, getRowCount());
        if (row < m || column < l) {
            int cnt = Math.min(l - column, columns);
            Object[] rdb = new Object[cnt];
            Object[] restore = new Object[cnt];
            cells = Dispatch.resizeTable(cells, m + rows);
            rowCount = getUsedRowCount();
            rowLengths = Dispatch.resizeInts(rowLengths, Math.max(m + rows, rowCount));
            // Works from the bottom up so no block is overwritten before it moves: with m 5 and
            // rows 2, the blocks from rows 4 down to 1 go to rows 6 down to 3.
            for (int i = m - 1; i >= row; i--) { // do move
                Object[] row2 = ArrayOps.extract(cells[i], column, cnt);
                cells[i] = ArrayOps.overwrite(cells[i], column, restore);
                rowLengths[i] = cells[i].length;
                cells[i + rows] = ArrayOps.overwrite(cells[i + rows], column, row2 != null ? row2 : restore);
                rowLengths[i + rows] = cells[i + rows].length;
            }
            return true;
        }
        return true;
    }

    @Override
    public void clearRow(int row) {
        // Drops the row array without disposing its contents, unlike disposeRow.
        if (cells == null || row < 0 || row >= cells.length) {
            return;
        }
        cells[row] = null;
        rowLengths[row] = 0;
    }

    @Override
    public int getColumnCount(int no2) {
        return getRowLength(no2);
    }

    @Override
    public void deleteColumns(int row, int column, int rows, int count) {
        if (row != 0 && doDeleteColumns(row, column, rows, count)) {
            return;
        }
    }

    @Override
    public boolean doDeleteColumns(int row, int column, int rows, int count) {
        int last = getUsedRowCountInColumns(column, column + count - 1);
        int width = getMaxRowLengthInRange(row, row + rows - 1);
        if (row >= last && column >= width) {
            return false;
        }
        // Only rows up to the last one holding content from the column onward are touched.
        int limit = getUsedRowCountInColumns(column, getMaxRowLength());
        for (int i = row; i < Math.min(limit, row + rows); i++) {
            if (cells[i] != null) {
                cells[i] = ArrayOps.removeSlots(cells[i], column, count);
                // A row that ends inside the deleted range keeps only the columns before it:
                // length 5 with column 3 and count 4 gives 3, while length 10 gives 6.
                if (rowLengths[i] < column + count) {
                    rowLengths[i] = rowLengths[i] - (rowLengths[i] - column);
                } else {
                    rowLengths[i] = rowLengths[i] - count;
                }
            }
        }
        return true;
    }

    @Override
    public void updateRange(SheetRange outSide, SheetRange inSide, boolean isIn) {
    }

    @Override
    public void insertAllColumns(int column, int num) {
        doInsertAllColumns(column, num);
    }

    @Override
    public void doInsertAllColumns(int column, int num) {
        // Row 0, the header, is left unshifted; every other allocated row gets num empty slots at
        // column.
        int last = ArrayOps.usedLength(cells);
        for (int i = 1; i < last; i++) {
            Object[] row = cells[i];
            if (row != null) {
                row = ArrayOps.insertSlots(row, column, num);
                cells[i] = row;
                rowLengths[i] = rowLengths[i] + num;
            }
        }
    }

    @Override
    public void setIndex(int index) {
        // Keeps header cell [0][1] and the field equal.
        cells[0][1] = this.index = index;
    }

    @Override
    public void removeRange(CellRange key, int row, int columns) {
    }

    @Override
    public void setRangeData(CellRange key, int row, Object[][] table) {
    }

    @Override
    public void clearRange(CellRange key, int column, int rows) {
    }

    @Override
    public Object[][] getRangeData(CellRange key, int row, int column) {
        return null;
    }

    @Override
    public void setCellAttribute(int row, int col, Object table) {

    }

    @Override
    public Object getCellAttribute(int row, int col) {
        return null;
    }

    @Override
    public void setCellStyle(int row, int col, int value) {
    }

    @Override
    public void setCellFormat(int row, int col, int value) {
    }

    @Override
    public Object getCellValue(int row, int col) {
        return getStoredValue(row, col);
    }

    @Override
    public void setCellValue(int row, int col, Object obj) {
        storeValue(row, col, obj, 1);
    }

    @Override
    public void setCellValueAs(int row, int col, Object obj, int kind) {
        storeValue(row, col, obj, kind);
    }

    @Override
    public void setRow(int row, Object[] log) {
        // Grows by 0.618 of the current capacity, at most 2007 rows past row: a capacity of 100
        // with row 150 gives 211.
        int l = cells.length;
        if (row >= l) { // do make room
            l = Math.min((int) (l * 0.618), 2007);
            cells = Dispatch.resizeTable(cells, row + l);
            rowLengths = Dispatch.resizeInts(rowLengths, row + l);
        }
        // The given array is stored as it is; its full length becomes the recorded length, and
        // null clears the row.
        cells[row] = log; //针对行插入
        if (row >= rowCount) {
            rowCount = row + 1;
        }
        rowLengths[row] = log == null ? 0 : log.length;
    }

    @Override
    public DataStore getParent() {
        return owner instanceof DataStore ? (DataStore) owner : null;
    }

    @Override
    public Object[] getRow(int row) {
        // Returns the live row array, not a copy, or null at or past rowCount.
        if (row >= rowCount) {
            return null;
        }
        return cells[row];
    }

    @Override
    public TableData getTableData() {
        return null;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setRowCapacity(int capacity) {
        // Changes capacity only; rowCount and the recorded lengths keep their values.
        cells = Dispatch.resizeTable(cells, capacity);
        rowLengths = Dispatch.resizeInts(rowLengths, capacity);
    }

    @Override
    public void setColumnCapacity(int row, int capacity) {
        // Leaves the row's recorded length unchanged.
        if (cells.length > row) {
            cells[row] = Dispatch.resizeArray(cells[row], capacity);
        }
    }

    @Override
    public void setReadOnly(boolean state) {
        this.readOnly = state;
    }

    @Override
    public boolean isReadOnly() {
        return this.readOnly;
    }

    @Override
    public Object getRawValue(int row, int col) {
        return getStoredValue(row, col);
    }

    @Override
    public String findStartupPath() {
        // Checks the type, whereas getStartupPath casts.
        Object value = getValue(0, 249);
        if (value instanceof String)
            return (String) value;
        else
            return null;
    }

    @Override
    public boolean isMarked() {
        if ((flags & 16) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized void setMarked(boolean state) {
        // Unlike setModified, a force-editable owner does not bypass the guards. Bit 16 is also
        // raised by setModified(true).
        if (lockCount != 0 || owner == null || !owner.isEditable()) {
            return;
        }
        int v = flags;
        flags = state ? (v | 16) : (v & (~16));
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean b) {
        selected = b;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isNamed() {
        return named;
    }

    @Override
    public void setNamed(boolean named) {
        this.named = named;
    }

    @Override
    public int getNodeKind() {
        // mode is never assigned in this class.
        return mode;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name2) {
        name = name2;
    }
}
