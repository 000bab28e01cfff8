package emo.doors;

import emo.system.AppContext2;
import sheet.edit.SheetRange;

/**
 * 表格数据的接口。
 * <p>
 * A table of a workbook document: row r holds the entries of one kind (a row number is a kind,
 * e.g. 49 the solid objects, 24 the strings), column f the entry's index in it; row 0 is the
 * header. BaseSheet implements the operations declared at the end; the members before them read
 * and change the table through those operations.
 */
public interface DoorData extends Cloneable,Disposable{
 
    public default void putObject(int r, int f, Object v) { setValue(r, f, v); }
    public default void putBoolean(int r, int f, boolean v) { setBoolean(r, f, v); }
    public default void putDouble(int r, int f, double d) { setDouble(r, f, d); }
    public default void putFloat(int r, int f, float v) { setFloat(r, f, v); }
    public default void putInt(int r, int f, int v) { setInt(r, f, v); }
    public default void putLong(int r, int f, long l) { setLong(r, f, l); }
    public default void putObjectAt(int r, int i, Object v, int m) { setValueAs(r, i, v, m); }
    public default void putRef(int f, int i, Object v) { setValue(f, i, v); }
    public default void putValue(int i, int f, Object v) { setValue(i, f, v); }
    public Object getValue(int r, int f);
    @Override
    public void dispose();
    /** Drops the entries of row r. */
    public default void removeAt(int r) { clearRow(r); }
    /** The id of the table in its document (proxies: their own id). */
    public default int size() { return getIndex(); }


    public String getName();
    public void setName(String a);

    /** The node kind: 0 a plain table, 1 a proxy (ProxyNode). */
    public default int getCount() { return getNodeKind(); }

    public default int getSlotCount() { return getKind(); }

    /**
     * The binder whose attribute table DoorObject reads levels from.
     */
    public default Binder getData() { return getBinder(); }


    /** The number of entries in row r (one past the last written). */
    public default int getFlags(int r) { return getRowLength(r); }

    public default int getCapacity() { return getRowCount(); }
    /** Adds obj as a new row after the last one and returns that row. */
    public default int indexOfAll(Object[] obj) {
        int r = getRowCount();
        setRow(r, obj);
        return r;
    }
    /** Puts rowData as row r and returns r. */
    public default int fillFrom(int r, Object[] rowData) {
        setRow(r, rowData);
        return r;
    }
    public default void setItem(int r, int f, Object v) { setValue(r, f, v); }
    /** Puts v at column f of row r (null clears the entry, as a shape's content slot in row 48). */

    /** Writes item into row r from column f on. */
    public default void setItems(int r, int f, Object[] item) {
        for (int i = 0; item != null && i < item.length; i++) {
            setValue(r, f + i, item[i]);
        }
    }

    public default void setValueAt(int r, int f, Object v) { setValue(r, f, v); }

    public Object[] getRow(int r);

    public default Object getItem(int f, int i) { return getValue(f, i); }

    /** Looks for i in row f from column 0 (findInRow). */
    public default int indexOf(int f, int i) { return findInRow(f, i, 0); }

    public default int findIndex(int f, int i, int r) { return findInRow(f, i, r); }

    public default void removeRange(int r) { clearRow(r); }

    public default Object getEntry(int f, int i) { return getValue(f, i); }

    /** The first column of row i holding v; v is added after the row's last entry when none does. */
    public default int indexOfValue(int i, Object v) {
        int n = getRowLength(i);
        for (int c = 0; c < n; c++) {
            Object o = getValue(i, c);
            if (o == v || o != null && o.equals(v)) {
                return c;
            }
        }
        setValue(i, n, v);
        return n;
    }

    /** The last column of row i holding v; v is added after the row's last entry when none does. */
    public default int lastIndexOfValue(int i, Object v) {
        int n = getRowLength(i);
        for (int c = n - 1; c >= 0; c--) {
            Object o = getValue(i, c);
            if (o == v || o != null && o.equals(v)) {
                return c;
            }
        }
        setValue(i, n, v);
        return n;
    }

    /** Opens a slot at column i of row f (the entries after it move right) and puts v there. */
    public default void insertItem(int f, int i, Object v) {
        doInsertColumns(f, i, 1, 1);
        setValue(f, i, v);
    }

    public default void removeItem(int r, int f) { setValue(r, f, null); }

    /** Puts v at column i of row f and returns i. */
    public default int replaceItem(int f, int i, Object v) {
        setValue(f, i, v);
        return i;
    }

    /**
     * DoorObject passes copies from this method, not the original, to DoorsUtil.
     * A plain table is its own data; a sheet gives its attribute store, a delegating table its delegate.
     */
    public default DoorData copy() { return this; }

    /**
     * Separate from copy(); this interface does not say how the two differ.
     */
    public default DoorData duplicate() { return this; }

    public default boolean isEnabled() { return !isReadOnly(); }

    public default void setEnabled(boolean b) { setReadOnly(!b); }

    public default void setTitle(String title) { setSheetName(title); }

    public default String getTitle() { return getSheetName(); }
   
    /** Inserts f rows at r. */
    public default void swapItems(int r, int f) { insertRows(r, f); }
    public default int getMaxSize() { return getMaxRowLength(); }
    public default int rangeStart(int i, int f) { return getMaxRowLengthInRange(i, f); }
    public default int rangeEnd(int f, int r) { return getUsedRowCountInColumns(f, r); }
    public default int getWidth() { return getMaxRowLength(); }
    public default int getIndexAt(int r) { return getRowLength(r); }
    public default void applyToRange(CellRange range, int r, int f) { removeRange(range, r, f); }
    public default void applyRows(CellRange range, int f, Object[][] values) { setRangeData(range, f, values); }
    public void clearRange(CellRange range, int f, int i);
    public default Object[][] collectRows(CellRange range, int f, int r) { return getRangeData(range, f, r); }
    
  
    public default void putIndexed(int r, int f, Object v) { setValue(r, f, v); }
    
    public default Object getIndexed(int f, int r) { return getValue(f, r); }
   
    /** Opens v slots at column f of row i. */
    public default void setIndexedInt(int i, int f, int v) { moveRect(i, f, 1, v); }
    
    /** Removes o slots at column r of row f. */
    public default void setIndexedFlag(int f, int r, int o) { fillRect(f, r, 1, o); }
    
    /** Drops the entries of row r. */
    public default void selectIndex(int r) { clearRow(r); }
    
    /** Removes f whole columns at r. */
    public default void moveItem(int r, int f) { deleteAllColumns(r, f); }
    
    public int getRowCount();
    public int getColumnCount(int f);
    /** Inserts f whole columns at r. */
    public default void setRowCount(int r, int f) { insertAllColumns(r, f); }
    
    public default boolean isLocked() { return isReadOnly(); }
    public boolean isVisible();
    public void setVisible(boolean visible);
    /** The kind of the table (a sheet: its type), which size() answers for a sheet. */
    public default void setStyle(int r) { setIndex(r); }
    public default void setLocked(boolean r) { setReadOnly(r); }
    public default void setRange(SheetRange range, SheetRange prop, boolean r) { updateRange(range, prop, r); }
    
 
    /** Removes the block of r rows and i columns at (f, c); the cells right of it move left. */
    public default void fillRect(int f, int c, int r, int i) { deleteColumns(f, c, r, i); }
    /** Removes the block of r rows and i columns at (f, c); the cells below it move up. */
    public default void drawRect(int f, int c, int r, int i) { deleteCellsShiftUp(f, c, r, i); }
    /** Removes i rows at f. */
    public default void setPosition(int f, int i) { deleteRows(f, i); }
    
 
    /** Opens a block of r rows and i columns at (f, c); the cells below it move down. */
    public default void scaleRect(int f, int c, int r, int i) { insertCellsShiftDown(f, c, r, i); }
    /** Opens a block of r rows and i columns at (f, c); the cells right of it move right. */
    public default void moveRect(int f, int c, int r, int i) { insertColumns(f, c, r, i); }
    /** Inserts i rows at f. */
    public default void setOffset(int f, int i) { insertRows(f, i); }
    
  
    public default Object getAt(int f, int i) { return getValue(f, i); }
    public default void setAt(int f, int i, Object v) { setValue(f, i, v); }
    public default void setAtWithFlags(int f, int i, Object v, int a) { setValueAs(f, i, v, a); }
    public default void setAllFromArray(int i, Object[] o) { setRow(i, o); }
    public default Object[] getAllAsArray(int i) { return getRow(i); }

   
    public void setIndex(int f);
    public default TableData getSettings() { return getTableData(); }
    /** Clears the lock count and the change flags. */
    public default void reset() { resetFlags(-1); }
    
 
    public void setLabel(String label);
    public String getLabel();
    public boolean isNamed();
    public void setNamed(boolean named);
    
  
    public default boolean isDirty() { return isModified(); }
    public default void setDirty(boolean f) { setModified(f); }
    
 
    public default Object getValueAt(int f, int i) { return getValue(f, i); }

    // ---------------------------------------------------------------- the operations BaseSheet implements

    public void attachTo(Binder book, int asIndex, int lastIndex);
    public void setValue(int row, int col, Object value);
    public void setBoolean(int row, int col, boolean value);
    public void setDouble(int row, int col, double value);
    public void setFloat(int row, int col, float value);
    public void setInt(int row, int col, int value);
    public void setLong(int row, int col, long value);
    public void setValueAs(int row, int col, Object value, int pos);
    public void setValueQuietly(int row, int col, Object value);
    public void setHeaderValue(int row, int col, Object value);
    public void disposeRow(int row);
    public int getIndex();
    public String getSheetName();
    public void setSheetName(String name);
    public int getKind();
    /** Sets the sub-kind of the table (getKind), as a table of the shared type 26 or 1 takes its local type. */
    public void setKind(int kind);
    public int getDoorType();
    public Binder getBinder();
    public void setBinder(Binder doc);
    public int getRowLength(int row);
    public DoorData changeSheet(int tabid, Binder doc);
    public DoorData replaceSheet(int tabid, Binder doc, int index);
    public int appendRow(Object[] row);
    public int insertRow(int row, Object[] columns);
    public void insertValue(int row, int column, Object obj);
    public void insertValues(int row, int columns, Object[] values);
    public void replaceValue(int row, int column, Object values);
    public int appendRows(Object[][] rows);
    public Object[] getRowCopy(int no);
    public Object getCellObject(int row, int col);
    public int getCellInt(int row, int col);
    public int findInRow(int row, int col, int index);
    public void removeRow(int row);
    public Object getCellRef(int row, int col);
    public int indexOfInRow(int row, Object ref);
    public int lastIndexOfInRow(int row, Object table);
    public void setCellObject(int row, int col, Object table);
    public void removeCell(int row, int column);
    public int addCell(int row, int col, Object table);
    public DoorData getLinkedDoor();
    public DoorData getOwnerDoor();
    public boolean isShared();
    public void setShared(boolean state);
    public void insertColumns(int row, int column, int rows, int count);
    public boolean doInsertColumns(int row, int column, int rows, int count);
    public void swapRows(int row, int row2);
    public int getMaxRowLength();
    public int getMaxRowLengthInRange(int row, int maxColumn);
    public int getUsedRowCount();
    public int getUsedRowCountInColumns(int x1, int x2);
    public int getUsedColumnCount(int no);
    public void initStartup();
    public void setStartupPath(String value);
    public void setStartupCount(int value);
    public String getStartupPath();
    public void setDoorType(int sub);
    public void deleteRows(int row, int count);
    public boolean doDeleteRows(int row, int count);
    public void updateLock(boolean add);
    public void resetFlags(int kind);
    public boolean isModified();
    public void setModified(boolean edit);
    public void setChanged(boolean show);
    public boolean isChanged();
    public int getSize();
    public void insertRows(int row, int width);
    public boolean doInsertRows(int row, int width);
    public void deleteCellsShiftUp(int row, int column, int rows, int columns);
    public boolean doDeleteCellsShiftUp(int row, int column, int rows, int columns);
    public void deleteAllColumns(int column, int count);
    public void doDeleteAllColumns(int column, int count);
    public void insertCellsShiftDown(int row, int column, int rows, int columns);
    public boolean doInsertCellsShiftDown(int row, int column, int rows, int columns);
    public void clearRow(int row);
    public void deleteColumns(int row, int column, int rows, int count);
    public boolean doDeleteColumns(int row, int column, int rows, int count);
    public void updateRange(SheetRange outSide, SheetRange inSide, boolean isIn);
    public void insertAllColumns(int column, int num);
    public void doInsertAllColumns(int column, int num);
    public void removeRange(CellRange key, int row, int columns);
    public void setRangeData(CellRange key, int row, Object[][] table);
    public Object[][] getRangeData(CellRange key, int row, int column);
    public void setCellAttribute(int row, int col, Object table);
    public Object getCellAttribute(int row, int col);
    public void setCellStyle(int row, int col, int value);
    public void setCellFormat(int row, int col, int value);
    public Object getCellValue(int row, int col);
    public void setCellValue(int row, int col, Object obj);
    public void setCellValueAs(int row, int col, Object obj, int kind);
    public void setRow(int row, Object[] log);
    public TableData getTableData();
    public void setRowCapacity(int capacity);
    public void setColumnCapacity(int row, int capacity);
    public void setReadOnly(boolean state);
    public boolean isReadOnly();
    public Object getRawValue(int row, int col);
    public String findStartupPath();
    public boolean isMarked();
    public void setMarked(boolean state);
    public boolean isSelected();
    public void setSelected(boolean b);
    /** Where the table stands: its binder and its id there. */
    public DoorContext getDoorContext();
    /** Writes value at (row, col) and raises the given change flags on the table. */
    public void setValueWith(int row, int col, Object value, int flags);
    /** The rows the table has room for, used or not. */
    public int getTotalRows();
    /** The widest row the table has room for. */
    public int getTotalColumns();
    /** The columns in use (one past the last entry) across count rows from row. */
    public int getColumnExtent(int row, int count);
    /** The number of rows that hold at least one entry. */
    public int getContentRowCount();
    /** The place of (row, col) among the entries of its row, or -1 when it holds none. */
    public int getContentIndex(int row, int col);
    public void setIdentifier(int id);
    public int getIdentifier();
    /** The entry as stored, without what a subclass does on reading. */
    public Object getStoredValue(int row, int col);
    /** -1 for a row the table has no room for; else the number of entries the row holds. */
    public int getRowState(int row);
    /** Stores the entry as it is, without what a subclass does on writing. */
    public void setStoredValue(int row, int col, Object value);

    // ---------------------------------------------------------------- the node and its document

    /** 0 for a plain table; a proxy (ProxyNode) answers 1. */
    public default int getNodeKind() { return 0; }

    /** The table a proxy stands for; a plain table stands for itself. */
    public default DoorData getTarget() { return this; }

    /** The proxy registered for this table, under its id plus 100000, or null. */
    public default DoorData getProxy() {
        Binder book = getBinder();
        return book == null ? null : book.findObject(size() + 100000);
    }

    public default DoorData getDoorData() { return this; }


    /** The application context of the table's document. */
    public default AppContext2 getAppContext() {
        Binder book = getBinder();
        return book == null ? null : book.getContext();
    }


    /** The application type (AppContext2.getAppType). */
    public default int getAppType() {
        return AppContext2.getAppType();
    }

    /** A free column of row f for a new entry: the first empty one, else the one after the row's last entry. */
    public default int allocate(int f) {
        int n = getRowLength(f);
        for (int c = 0; c < n; c++) {
            if (getValue(f, c) == null) {
                return c;
            }
        }
        return n;
    }

    /** Adds v after the last entry of row r and returns its column. */
    public default int addObject(int r, Object v) {
        int c = getRowLength(r);
        setValue(r, c, v);
        return c;
    }


}
