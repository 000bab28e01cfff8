/*
 * Keeps one shared list of spreadsheet cells and mirrors it into a Swing table model with one row
 * per cell, showing workbook, sheet, defined name, address, value and formula. Each cell is stored
 * as a packed row/column key plus the sheet it belongs to. Cells enter through the constructor or
 * addRanges, which both funnel into appendCells, and they leave through removeIndices,
 * removeSheets or removeSheetCells; sort reorders them in place through swapRows. The arrays
 * cellKeys and sheets and the table's data vector are parallel, so any change must touch all three
 * at the same index. onModelChange and onStateChanged queue work on the Swing event thread and
 * onNotify refreshes directly, while adjustCells shifts or drops keys after rows, columns or cells
 * change and then calls refreshTable to rewrite the rows.
 */
package emo.sheet.data;

import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.ChangeRegionEvent;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.ActionInfo;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import app.attrs.RowSpanElement;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.fill.PrintNames;
import formula.eval.FormulaFormatter;
import app.search.SortDialog;
import sheet.edit.CompoundEdit;
import app.value.CellValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Only one instance is meant to hold the list: getInstance and the public constructor both route
 * their work into the static instance field.
 */
public class SheetDataManager {

    /**
     * Shared instance. Whichever constructor path runs first claims it, and later constructor
     * calls load their data into it rather than into themselves.
     */
    private static SheetDataManager instance;

    /**
     * Table shown to the user. It stays null until getTableModel or appendCells creates it, so
     * several methods check for null before touching it.
     */
    private SheetTableModel tableModel;
    private SortDialog dialog;
    /**
     * Each entry packs a cell with its row in the high 32 bits and its column in the low 32 bits.
     * For example, row 3 and column 5 give 3 << 32 | 5 = 12884901893. Index i here matches
     * sheets[i] and table row i.
     */
    private long[] cellKeys;
    /**
     * Sheet that owns the key at the same index. A sheet repeats once for every cell it
     * contributes.
     */
    private SheetModel2[] sheets;
    /**
     * Number of live entries, equal to the lengths of cellKeys and sheets whenever those are
     * non-null. addRanges caps it at 65530.
     */
    int count;
    /**
     * Mode of the last completed sort, or -1 once new cells are appended. A repeated request for
     * the same mode is skipped only while the current order is still valid.
     */
    byte sortMode = -1;

    /**
     * Used by getInstance; starts with an empty list and no table.
     */
    private SheetDataManager() {}

    /**
     * Makes this object the shared instance only if none exists yet, then loads the data into
     * whichever object is shared. A second construction therefore leaves its own fields empty.
     */
    public SheetDataManager(SheetModel2 sheet, Object data) {
        if (instance == null) instance = this;
        instance.loadCells(sheet, data);
    }

    /**
     * Creates an empty shared instance on first use.
     */
    public static SheetDataManager getInstance() {
        if (instance == null) instance = new SheetDataManager();
        return instance;
    }

    /**
     * Accepts only a long[] of packed keys; any other data is ignored. Keys are appended without
     * building table rows, because getTableModel builds rows from the arrays and refreshTable
     * appends any rows the table lacks.
     */
    private void loadCells(SheetModel2 sheet, Object data) {
        if (data instanceof long[]) {
            long[] keys = (long[]) data;
            // Boxes the keys into the Vector form that appendCells reads.
            Vector vector = new Vector();
            for (long key : keys) {
                vector.add(key);
            }
            SpreadsheetView book = sheet.getSheet();
            // The cast assumes the sheet model is a SheetContent.
            appendCells(vector, (SheetContent) sheet, true);
            // Starts a RefreshTask for the book only when property 12, which notifySheets reads
            // back as a RefreshTask, is still empty.
            if (book.getProperty(12) == null) new RefreshTask(this, book);
        }
    }

    /**
     * Adds every cell of each range to the list. It skips cells already recorded for the same
     * sheet and cells covered by a merged region, and stops once the list would reach 65530
     * entries. Each range's new keys are appended as one batch, with table rows built immediately.
     */
    public void addRanges(CellRange[] ranges, SheetContent sheet) {
        // The list is already at the cap, so nothing can be added.
        if (count == 65530) return;
        boolean full = false;
        Vector vector = new Vector();
        if (ranges == null) return;
        SpreadsheetView book = sheet.getSheet();

        for (CellRange range : ranges) {
            vector.clear();
            // Recomputed for each range, so cells appended by an earlier range in the same call
            // also count as duplicates.
            int length = cellKeys != null && sheets != null? cellKeys.length : 0;
            int beginRow = range.startRow;
            int beginColumn = range.startColumn;
            // An end of -1 means the range spans a single row or column, so it collapses to its
            // start.
            int endRow = range.endRow == -1? beginRow : range.endRow;
            int endColumn = range.endColumn == -1? beginColumn : range.endColumn;
            // The merge lookup is optional: when the sheet returns no MergeRegionManager, every
            // cell is taken as it is.
            MergeRegionManager m = (MergeRegionManager) sheet.getOperations(2);

            for (int row = beginRow; row <= endRow; ++row) {
                for (int col = beginColumn; col <= endColumn; ++col) {

                    long key = (long)row << 32 | col;

                    CellRange merged = null;
                    if (m != null) merged = m.findMergeAt(row, col);
                    // Only a merged region's top-left cell is recorded, and either way col jumps
                    // past the region's width. Take a merge at (5,2) spanning three columns: at
                    // col 2 the cell is kept and col becomes 4, then the loop step moves to 5. At
                    // (6,2) the cell is not the origin, so it is skipped the same way.
                    if (merged != null) {
                        if (merged.getStartRow() != row ||
                            merged.getStartColumn() != col) {
                            col += merged.getColumnCount() - 1;
                            continue;
                        } else {
                            col += merged.getColumnCount() - 1;
                        }
                    }

                    boolean added = false;
                    // Linear scan, so adding n cells against m stored entries costs n × m
                    // comparisons. A match needs both the same key and the same sheet object.
                    for (int i = 0; i < length; i++) {
                        if (cellKeys[i] == key && sheet == sheets[i]) {
                            added = true;
                            break;
                        }
                    }
                    if (added) continue;

                    vector.add(key); // 将未添加过的项目缓存到vector
                    // Counts pending cells plus stored ones so the batch stops exactly at 65530.
                    // This break leaves the column loop, and the flag checked below leaves the row
                    // loop.
                    if (vector.size() + count == 65530) {
                        full = true;
                        break;
                    }
                }
                if (full) break;
            }
            // Appends this range's batch with table rows; appendCells returns at once when the
            // batch is empty.
            appendCells(vector, sheet, false);
        }

        // One refresh check per call, made after all ranges are appended.
        if (book.getProperty(12) == null) new RefreshTask(this, book);
    }

    /**
     * Removes the entries at the given positions from both arrays and from the table rows. Indices
     * must be ascending with no repeats: the copy loop advances through them in step with i, and
     * the table loop deletes from the last index backwards.
     */
    public void removeIndices(int[] indices) {
        SheetContent[] target = null;
        int len = indices == null? 0 : indices.length;
        // Empty input, or more indices than entries, is ignored.
        if (len == 0 || len > count) return;

        target = new SheetContent[indices.length];
        for (int i = 0; i < indices.length; i++) {
            target[i] = (SheetContent) sheets[i];
        }

        // Removing as many indices as there are entries clears everything. This branch reads the
        // table's data vector, so the table must already exist.
        if (len == count) {
            cellKeys = null;
            sheets = null;
            count = 0;
            tableModel.getDataVector().removeAllElements();
        } else {
            // Without a table, the partial removal is abandoned and the arrays stay untouched,
            // keeping entries and rows aligned.
            if (tableModel == null) return;

            long[] keys = new long[count - len];
            SheetModel2[] sheet = new SheetContent[count - len];

            int offset = 0;
            int index = 0;
            for (int i = 0; i < count; i++) {
                // offset points at the next index to drop; a match marks the owning binder changed
                // and skips the copy. For example, count 5 with indices {1,3} keeps old positions
                // 0, 2 and 4 as new positions 0, 1 and 2.
                if (offset < indices.length && i == indices[offset]) { // 不处理在移除范围内的项。
                    offset++;
                    sheets[i].getBinder().setChanged(true);
                    continue;
                }
                keys[index] = cellKeys[i];
                sheet[index++] = sheets[i];
            }

            // Deleting from the highest index down keeps the lower indices pointing at the same
            // rows.
            for (int i = indices.length - 1; i >= 0 ; i--) {
                tableModel.getDataVector().remove(indices[i]);
            }
            cellKeys = keys;
            sheets = sheet;
            count = count - len;
        }
        notifySheets(target);
    }

    /**
     * Drops every entry that belongs to any of the given sheets. Kept entries are copied into
     * temporary arrays from the end backwards, so they end up packed in the tail. Matching table
     * rows are first set to null and removed afterwards.
     */
    public void removeSheets(SheetContent[] sheet) {
        int deleted = 0;
        long[] keys = new long[count];
        SheetModel2[] sheets = new SheetContent[count];
        Vector vector = tableModel != null? tableModel.getDataVector() : null;

        for (SheetContent content : sheet) {
            // insertion counts down from the last slot. For example, count 5 with entries 1 and 3
            // removed puts kept entries 4, 2 and 0 into slots 4, 3 and 2.
            for (int index = count - 1, insertion = count - 1; index >= 0; --index)
                if (this.sheets[index] == content) {
                    deleted++;
                    if (vector != null) vector.set(index, null);
                    this.sheets[index].getBinder().setChanged(true);
                } else {
                    keys[insertion] = cellKeys[index];
                    sheets[insertion--] = this.sheets[index];
                }
        }

        // Removing the null rows from the end keeps the remaining positions valid while the loop
        // runs.
        if (vector != null)
            for (int t = count - 1; t >= 0; t--)
                if (vector.get(t) == null) {
                    vector.remove(t);
                }

        if (deleted > 0) {
            cellKeys = new long[count - deleted];
            this.sheets = new SheetContent[count - deleted];

            // Kept entries fill the last count - deleted slots, so copying starts at offset
            // deleted. In the example above, slots 2 to 4 become the new arrays.
            System.arraycopy(keys, deleted, cellKeys, 0, count - deleted);
            System.arraycopy(sheets, deleted, this.sheets, 0, count - deleted);
            count = count - deleted;
        }

        Object oldValue = null;
        Object newValue = null;
        // The whole table is reported as changed because rows went away at arbitrary positions.
        if (tableModel != null) tableModel.fireTableDataChanged();
        notifySheets(sheet);
    }

    /**
     * Reorders entries in place by the key chosen in the cases below. Each outer step walks the
     * entry at index row down toward 0, swapping adjacent pairs that are out of order, which
     * insertion-sorts the list. The inner loop never stops early, so step row always makes row
     * comparisons.
     */
    public void sort(byte mode) {
        // Skips the work when the list is already in this order; appendCells resets sortMode, so
        // newly added entries force a fresh sort.
        if (sortMode == mode) return;

        // With zero or one entry nothing moves, and sortMode is left unchanged.
        if (count > 1) {
            for (int row = 0; row < count; row++) {
                for (int i = row; i > 0; i--) {
                    switch(mode) {
                        case 0: // 根据工作簿排序
                            SheetModel2 sheet1 = sheets[i - 1];
                            SheetModel2 sheet2 = sheets[i];
                            SpreadsheetView book1 = sheet1.getSheet();
                            SpreadsheetView book2 = sheet2.getSheet();

                            // Entries from the same book never swap here, so they keep their
                            // relative order. Different books are ordered by full path, ignoring
                            // case.
                            if (book1 != book2) {
                                String path1 = book1.getPath();
                                String path2 = book2.getPath();
                                if  (path1.compareToIgnoreCase(path2) > 0) {
                                    swapRows(i - 1, i);
                                }
                            }
                            break;
                        case 1: // 根据工作表排序
                            sheet1 = sheets[i - 1];
                            sheet2 = sheets[i];
                            // Entries of the same sheet never swap; different sheets are ordered
                            // by name, ignoring case.
                            if (sheet1 != sheet2) {
                                String name1 = sheet1.getName();
                                String name2 = sheet2.getName();
                                if (name1.compareToIgnoreCase(name2) > 0) {
                                    swapRows(i - 1, i);
                                }
                            }
                            break;
                        case 2: // 根据名称排序
                            long key1 = cellKeys[i - 1];
                            long key2 = cellKeys[i];
                            sheet1 = sheets[i - 1];
                            sheet2 = sheets[i];
                            // Names come from PrintNames for the single-cell range at the unpacked
                            // row and column. getOrCreate is asked to create the lookup when the
                            // book has none.
                            String name1 = PrintNames.getOrCreate(sheet1.getSheet(), true)
                                    .nameAt(sheet1, (int)(key1 >> 32), (int)key1, (int)(key1 >> 32), (int)key1);
                            String name2 = PrintNames.getOrCreate(sheet2.getSheet(), true)
                                    .nameAt(sheet2, (int)(key2 >> 32), (int)key2, (int)(key2 >> 32), (int)key2);

                            if (name1 != null && name2 != null) {
                                if (name1.compareToIgnoreCase(name2) > 0) {
                                    swapRows(i - 1, i);
                                }
                            } else if (name2 == null && name1 != null) {
                                swapRows(i - 1, i);
                            }
                            break;
                        case 3: // 根据单元格地址排序
                            long key = cellKeys[i - 1];
                            key2 = cellKeys[i];
                            // Comparing packed keys orders by row first, then by column. For
                            // example, (2,9) is 2 << 32 | 9, which is smaller than (3,0) = 3 <<
                            // 32.
                            if (key > key2) {
                                swapRows(i - 1, i);
                            }
                            break;
                        case 4: // 根据值排序
                            key1 = cellKeys[i - 1];
                            key2 = cellKeys[i];
                            sheet1 = sheets[i - 1];
                            sheet2 = sheets[i];
                            Object value1 = sheet1.getCellObject2((int)(key1 >> 32), (int)key1);
                            Object value2 = sheet2.getCellObject2((int)(key2 >> 32), (int)key2);

                            if (value1 != null && value2 != null) {
                                // compareValues puts numbers before text and compares text
                                // ignoring case.
                                if (compareValues(value1, value2) > 0) {
                                    swapRows(i - 1, i);
                                }
                            } else if (value1 == null && value2 != null) {
                                swapRows(i - 1, i);
                            }
                            break;
                        default:break;
                    } //switch
                } //for
            }
            sortMode = mode;
        }
    }

    /**
     * Opens the sort dialog if none is held and otherwise disposes it. Either way, it then starts
     * a RefreshTask for the active sheet of every visible document that has none stored under
     * property 12.
     */
    public void toggleDialog(AppContext2 app) {
        if (dialog == null) {
            dialog = new SortDialog(app, this);
        } else {
            dialog.dispose();
            dialog = null;
        }
        Vector vector = app.getDocumentManager().getVisibleBinders();
        if (vector != null && vector.size() > 0) {
            // i-- > 0 tests before decrementing, so i runs from size - 1 down to 0.
            for (int i = vector.size(); i-- > 0; ) {
                SpreadsheetView book = ((Document2) vector.get(i)).getActiveSheet();
                if (book != null && book.getProperty(12) == null) {
                    new RefreshTask(this, book);
                }
            }
        }
    }

    /**
     * Returns the live field itself. Adds and removes replace it with a new array, so a held
     * reference can go stale, and it is null before any load or after the list is emptied.
     */
    public long[] getCellKeys() {
        return cellKeys;
    }

    public SheetModel2[] getSheets() {
        return sheets;
    }

    /**
     * Authoritative entry count; it may be 0 while the arrays are null.
     */
    public int getCount() {
        return count;
    }

    /**
     * Replaces the stored dialog; toggleDialog treats null as no dialog being open.
     */
    public void setDialog(SortDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returns a negative, zero or positive result in the manner of compareTo, after unwrapping
     * CellValue payloads. Long and Double are compared numerically across types, so 3L against 2.5
     * gives 1. Any number sorts before any non-number. Two non-numbers compare by toString
     * ignoring case, so value1 must not be null here.
     */
    private int compareValues(Object value1, Object value2) {
        if (value1 instanceof CellValue) {
            value1 = ((CellValue) value1).getPayload();
        }
        if (value2 instanceof CellValue) {
            value2 = ((CellValue) value2).getPayload();
        }

        if (value1 instanceof Long) {
            if (value2 instanceof Long) {
                return (Long) value1 == (Long) value2? 0 : ((Long) value1 > (Long) value2? 1 : -1);
            } else if (value2 instanceof Double) {
                return ((Long) value1).longValue() == ((Double) value2).doubleValue()? 0 : ((Long) value1 > (Double) value2? 1 : -1);
            } else {
                return -1;
            }
        } else if (value1 instanceof Double) {
            if (value2 instanceof Long) {
                return ((Double) value1).doubleValue() == ((Long) value2).longValue()? 0 : ((Double) value1 > (Long) value2? 1 : -1);
            } else if (value2 instanceof Double) {
                return (Double) value1 == (Double) value2? 0 : ((Double) value1 > (Double) value2? 1 : -1);
            } else {
                return -1;
            }
        } else if (value2 instanceof Long || value2 instanceof Double) { // 字符串大于数字
            return 1;
        } else {
            return value1.toString().compareToIgnoreCase(value2.toString());
        }
    }

    /**
     * Swaps two entries in all three parallel structures and marks the owning binders changed,
     * marking only once when both entries share a sheet. Out-of-range positions are ignored, but
     * the table must exist because its data vector is read first.
     */
    private void swapRows(int row1, int row2) {
        Vector dataVector = tableModel.getDataVector();
        if (row1 >= 0 && row1 < count && row2 >= 0 && row2 < count) {
            long temp = cellKeys[row1];
            cellKeys[row1] = cellKeys[row2];
            cellKeys[row2] = temp;

            SheetModel2 sheet = sheets[row1];
            sheets[row1] = sheets[row2];
            sheets[row2] = sheet;

            Vector v1 = (Vector) dataVector.get(row1);
            Vector v2 = (Vector) dataVector.get(row2);

            dataVector.setElementAt(v1, row2);
            dataVector.setElementAt(v2, row1);

            sheets[row1].getBinder().setChanged(true);
            if (sheets[row1] != sheets[row2]) {
                sheets[row2].getBinder().setChanged(true);
            }
        }
    }

    /**
     * Appends a batch of boxed packed keys for one sheet by allocating arrays of count + size and
     * copying the old entries across. With noTable false it also builds one table row per key,
     * creating the table on first need. With noTable true the table is left for getTableModel or
     * refreshTable to fill.
     */
    private void appendCells(Vector vector, SheetContent sheet, boolean noTable) {
        int size = vector.size();
        if (size == 0) return;

        // find may return null, and then the name column stays empty; getTableModel uses
        // getOrCreate instead.
        PrintNames printNames = PrintNames.find(sheet.getSheet());
        long[] keys = new long[count + size];
        SheetContent[] sheets = new SheetContent[count + size];
        if (count > 0) {
            System.arraycopy(cellKeys, 0, keys, 0, count);
            System.arraycopy(this.sheets, 0, sheets, 0, count);
        }

        for (int i = 0; i < size; i++) {
            Vector newRow = new Vector();
            keys[count + i] = (Long) vector.elementAt(i);
            sheets[count + i] = sheet;
            // The key and sheet are stored before this check, so the arrays grow even when no row
            // is built.
            if (noTable) continue;

            String wbName = sheet.getBinder().getPath();
            // Only the file name after the last path separator is shown. A path with no separator
            // is shown whole because lastIndexOf returns -1.
            newRow.add(wbName.substring(wbName.lastIndexOf(File.separatorChar) + 1));
            newRow.add(sheet.getName());
            // Unpacks the key: the high half gives the row and the low half the column.
            int row = (int)((Long)vector.elementAt(i) >> 32);
            int col = (int)(long)((Long)vector.elementAt(i));
            if (printNames != null) {
                newRow.add(printNames.nameAt(sheet, row, col, row, col));
            } else {
                newRow.add(null);
            }
            // The address is the column name from SheetUtils followed by the one-based row number,
            // so row index 4 ends in 5.
            newRow.add(SheetUtils.getColumnName(col).concat(String.valueOf(row + 1)));
            Object value = sheet.getCellObject2(row, col);
            // Only constant values get display text. RowSpanElement values are rendered against a
            // copy of the sheet; other values are formatted with the cell's style.
            if (SheetUtils.isConstantValue(value)) {
                if (value instanceof RowSpanElement) {
                    newRow.add(SheetUtils.getDisplayText(sheet.copy(), (RowSpanElement) value));
                } else {
                    newRow.add(SheetUtils.toDisplayString(sheet.getSheet(), value, sheet.getCellStyle(row, col)));
                }
            } else {
                newRow.add(null);
            }
            // Formula text is filled only for SheetStorage values.
            if (value instanceof SheetStorage) {
                newRow.add(FormulaFormatter.toText((SheetStorage)value, sheet, row, col));
            } else {
                newRow.add(null);
            }
            // The seventh column is always empty, matching the blank seventh header.
            newRow.add(null);

            // getTableModel builds rows from cellKeys, which still holds only the old entries at
            // this point, so the new row added next lands after them.
            if (tableModel == null)
                tableModel = getTableModel();
            tableModel.getDataVector().add(newRow);
        }

        this.cellKeys = keys;
        this.sheets = sheets;
        count += size;
        // New entries break any previous ordering.
        sortMode = -1;
    }

    /**
     * For every sheet of the book, gathers the keys of entries belonging to it and stores them as
     * a long[] under property (202, 11). It stores null when the sheet has none, so sheets without
     * entries are cleared too. The cost is count comparisons per sheet.
     */
    public void updateHighlights(SpreadsheetView book) {
        ArrayList unsorted = new ArrayList();
        for (SheetModel2 sheet : (Vector<SheetModel2>) book.getSheets()) {
            for (int i = 0; i < count; i++) {
                if (sheet == sheets[i]) {
                    unsorted.add(cellKeys[i]);
                }
            }
            if (unsorted.size() > 0) {
                long[] newKeys = new long[unsorted.size()];
                for (int k = 0; k < unsorted.size(); k++) {
                    newKeys[k] = (Long) unsorted.get(k);
                }
                sheet.setProperty(202, 11, newKeys);
                // Emptied so the next sheet starts a fresh collection.
                unsorted.clear();
            } else {
                sheet.setProperty(202, 11, null);
            }
        }
    }

    /**
     * Collects each distinct sheet of the given book that has entries, then removes them all in
     * one removeSheets call. Nothing happens when the list is empty or the book has no entries.
     */
    public void removeSheetCells(SpreadsheetView book) {
        ArrayList<SheetModel2> target = new ArrayList<>();
        if (sheets != null) {
            for (SheetModel2 sheet : sheets) {
                if (sheet.getSheet() == book && !target.contains(sheet)) {
                    target.add(sheet);
                }
            }
        }
        if (target.size() > 0) {
            SheetContent[] array = new SheetContent[target.size()];
            target.toArray(array);
            removeSheets(array);
        }
    }

    /**
     * Reacts to a calculation event. For the shifting and moving types listed, a non-silent event
     * produces a CellEventTask, added to the compound edit when one is supplied, and a
     * RefreshRunnable with the same sheets and ranges posted to the Swing event thread. Silent
     * events are skipped. Type 83 removes every entry of the event's target sheets, and other
     * types do nothing.
     */
    public void onModelChange(CalcEvent e, CompoundEdit edit) {
        SheetModel2[] fromSheets;
        CellRange[] fromRanges;
        CellRange[] toRanges;
        SheetModel2[] toSheets;

        int type = e.getType();
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 32:
            case 81:
            case 83:

                // 排序器行位置的变更消息
                fromSheets = e.getSheets();
                fromRanges = e.getRanges();
                toRanges = e.getTargetRanges();
                toSheets = e.getTargetSheets();

                switch (type) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 32:
                    case 81:
                        if (!e.isSilent()) {
                            // This constructor takes the target sheets and ranges first, unlike
                            // adjustCells, which takes the source ones first.
                            CellEventTask task = new CellEventTask(this, type, toSheets, toRanges,
                                    fromSheets, fromRanges);
                            if (edit != null) {
                                edit.addEdit(task);
                            }
                        }

                        if (!e.isSilent()) {
                            // invokeLater runs the refresh on the event thread after the current
                            // handler returns.
                            SwingUtilities.invokeLater(
                                    new RefreshRunnable(this, type, toSheets, toRanges, fromSheets, fromRanges));
                        }
                        break;
                    case 83:
                        // The cast assumes the target sheets arrive as a SheetContent[].
                        removeSheets((SheetContent[]) toSheets);
                        break;
                    default:
                        break;
                }

            default:
                break;
        }
    }

    /**
     * Type 1 rewrites the table immediately. Type 5, when it carries a SpreadsheetView, starts a
     * RefreshTask unless the book already stores one under property 12.
     */
    public void onNotify(ActionInfo info, CompoundEdit edit) {
        int type = info.getType();
        if (type == 1) {
            refreshTable();
        } else if (type == 5) {
            Object obj = info.getData();
            if (obj instanceof SpreadsheetView) {
                SpreadsheetView book = (SpreadsheetView) obj;
                if (book.getProperty(12) == null) {
                    new RefreshTask(this, book);
                }
            }
        }
    }

    /**
     * Queues a ReloadRunnable only when three conditions hold: a table exists, the flags share at
     * least one bit with the first mask, and the bit tested second is clear.
     */
    public void onStateChanged(ChangeRegionEvent e) {
        long flag = e.getFlags();
        if (tableModel != null && (flag & 0x201d02bL) != 0L
                && (flag & 0x100000L) == 0L) {
            SwingUtilities.invokeLater(new ReloadRunnable(this));
        }
    }

    /**
     * Builds the table on the first call from the current arrays, with seven columns whose last
     * header is empty, and returns the same model on later calls. Rows follow the layout used in
     * appendCells, except that the name lookup uses getOrCreate rather than find.
     */
    public SheetTableModel getTableModel() {
        if (tableModel == null) {
            Vector columns = new Vector();
            columns.add("\u5de5\u4f5c\u7c3f");
            columns.add("\u5de5\u4f5c\u8868");
            columns.add("\u540d\u79f0");
            columns.add("\u5355\u5143\u683c");
            columns.add("\u503c");
            columns.add("\u516c\u5f0f");
            columns.add("");
            Vector rows = new Vector();
            // length is 0 when either array is null, which gives an empty table.
            int length = cellKeys != null && sheets != null? cellKeys.length : 0;
            for (int i = 0; i < length; i++) {
                Vector newRow = new Vector();
                String wbName = sheets[i].getBinder().getPath();
                newRow.add(wbName.substring(wbName.lastIndexOf(File.separatorChar) + 1));
                newRow.add(sheets[i].getName());
                PrintNames printNames = PrintNames.getOrCreate(sheets[i].getSheet(), true);
                int row = (int)(cellKeys[i] >> 32);
                int col = (int)cellKeys[i];
                newRow.add(printNames.nameAt(sheets[i], row, col, row, col));
                newRow.add(SheetUtils.getColumnName(col).concat(String.valueOf(row + 1)));
                Object value = sheets[i].getCellObject2(row, col);
                if (SheetUtils.isConstantValue(value)) {
                    if (value instanceof RowSpanElement) {
                        newRow.add(SheetUtils.getDisplayText(sheets[i].copy(), (RowSpanElement) value));
                    } else {
                        newRow.add(SheetUtils.toDisplayString(sheets[i].getSheet(), value,
                                sheets[i].getCellStyle(row, col)));
                    }
                } else {
                    newRow.add(null);
                }
                if (value instanceof SheetStorage) {
                    newRow.add(FormulaFormatter.toText((SheetStorage) value, sheets[i], row, col));
                } else {
                    newRow.add(null);
                }
                newRow.add(null);
                rows.add(newRow);
            }
            tableModel = new SheetTableModel(rows, columns);
        }
        return tableModel;
    }

    /**
     * Brings the table in line with the arrays. If it has fewer rows than entries, only the
     * missing tail rows are built with fillRow and existing rows are left as they are. Otherwise,
     * columns 0 to 5 of the first count rows are rewritten in place, and column 6 is untouched.
     */
    final void refreshTable() {
        if (tableModel == null) return;
        Vector dataVector = tableModel.getDataVector();
        if (dataVector.size() < count) { // 添加新的单元格单元格坐标
            for (int i = dataVector.size(); i < count; i++) {
                if (sheets[i] == null)
                    continue;
                int row = (int)(cellKeys[i] >> 32);
                int col = (int)cellKeys[i];
                Vector vector = new Vector();
                fillRow(sheets[i], row, col, vector);
                dataVector.add(vector);
            }
            tableModel.fireTableDataChanged();
        } else {
            for (int i = 0; i < count; i++) {
                if (sheets[i] == null) continue;
                Vector rowVector = (Vector) dataVector.get(i);
                int row = (int)(cellKeys[i] >> 32);
                int col = (int)cellKeys[i];
                String workbookName = sheets[i].getBinder().getPath();
                // Column 0 is rewritten as well, so a changed binder path shows its new file name.
                rowVector.setElementAt(workbookName.substring(workbookName.lastIndexOf(File.separatorChar) + 1), 0);
                rowVector.setElementAt(sheets[i].getName(), 1);
                PrintNames printNames = PrintNames.find(sheets[i].getSheet());
                if (printNames != null) {
                    rowVector.setElementAt(printNames.nameAt(sheets[i], row, col, row, col), 2);
                } else {
                    rowVector.setElementAt(null, 2);
                }
                rowVector.setElementAt(SheetUtils.getColumnName(col).concat(String.valueOf(row + 1)), 3);
                Object value = sheets[i].getCellObject2(row, col);
                if (SheetUtils.isConstantValue(value)) {
                    if (value instanceof RowSpanElement) {
                        rowVector.setElementAt(
                                SheetUtils.getDisplayText(sheets[i].copy(), (RowSpanElement) value), 4);
                    } else {
                        rowVector.setElementAt(SheetUtils.toDisplayString(sheets[i].getSheet(),
                                value, sheets[i].getCellStyle(row, col)), 4);
                    }
                } else {
                    rowVector.setElementAt(null, 4);
                }
                if (value instanceof SheetStorage) {
                    rowVector.setElementAt(FormulaFormatter.toText((SheetStorage) value, sheets[i], row, col), 5);
                } else {
                    rowVector.setElementAt(null, 5);
                }
                // rowVector was already edited in place, so this store puts the same object back
                // at index i.
                dataVector.setElementAt(rowVector, i);
            }
            // Listeners repaint every row, since any of them may have changed.
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Appends the first six table cells for one entry in the same order as appendCells; unlike
     * there, no seventh empty cell is added.
     */
    private void fillRow(SheetModel2 sheet, int row, int col, Vector newRow) {
        String wbName = sheet.getBinder().getPath();
        newRow.add(wbName.substring(wbName.lastIndexOf(File.separatorChar) + 1));
        newRow.add(sheet.getName());

        PrintNames printNames = PrintNames.find(sheet.getSheet());
        if (printNames != null) {
            newRow.add(printNames.nameAt(sheet, row, col, row, col));
        } else {
            newRow.add(null);
        }

        newRow.add(SheetUtils.getColumnName(col).concat(String.valueOf(row + 1)));
        Object value = sheet.getCellObject2(row, col);
        if (SheetUtils.isConstantValue(value)) {
            if (value instanceof RowSpanElement) {
                newRow.add(SheetUtils.getDisplayText(sheet.copy(), (RowSpanElement) value));
            } else {
                newRow.add(SheetUtils.toDisplayString(sheet.getSheet(), value, sheet.getCellStyle(row, col)));
            }
        } else {
            newRow.add(null);
        }
        if (value instanceof SheetStorage) {
            newRow.add(FormulaFormatter.toText(
                    (SheetStorage) value, sheet, row, col));
        } else {
            newRow.add(null);
        }
    }

    /**
     * For each sheet, checks whether its book holds a RefreshTask under property 12 and still has
     * at least one entry in the list.
     */
    private void notifySheets(SheetModel2[] sheets) {
        boolean send = true;
        for (SheetModel2 sheet : sheets) {
            send = true;
            SpreadsheetView book = sheet.getSheet();
            RefreshTask task = (RefreshTask) book.getProperty(12);
            if (task != null && SheetDataManager.this.sheets != null) {
                for (SheetModel2 sh : SheetDataManager.this.sheets) {
                    if (book == sh.getSheet()) {
                        send = false;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Updates stored keys after a structural change to the listed source sheets, then refreshes
     * the table; only entries whose sheet is in fromSheets are touched. Shift cases rewrite only
     * the half of the key that moves. Delete cases gather, in ascending order as removeIndices
     * needs, the indices of entries inside the removed area and remove them before the refresh.
     */
    final void adjustCells(int type, SheetModel2[] fromSheets, CellRange[] fromRanges,
                             SheetModel2[] toSheets, CellRange[] toRanges) {

        switch (type) {
            case 2: // 起始行及其后的单元格下移
                for (int i = 0; i < count; i++) {
                    for (SheetModel2 sheet : fromSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : fromRanges) {
                                int movedRow = range.getStartRow();
                                int rowCount = range.getRowCount();
                                long keys = cellKeys[i];
                                int row = (int)(cellKeys[i] >> 32);
                                // For example, inserting 3 rows at row 5 moves a cell at row 7 to
                                // row 10 and one at row 5 to row 8, while a cell at row 4 stays.
                                if (row >= movedRow) {
                                    // Casting the old key to int keeps its column half; the new
                                    // row is shifted back into the high half.
                                    cellKeys[i] = (long)(row + rowCount) << 32 | (int) keys;
                                }
                            }
                        }
                    }
                }
                refreshTable();
                break;
            case 3: // 移除区域行中的单元格，其后的单元格上移
                ArrayList array = new ArrayList();
                for (int i = 0; i < count; i++) {
                    boolean consumed = false;
                    for (SheetModel2 sheet : fromSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : fromRanges) {
                                int movedRow = range.getStartRow();
                                int rowCount = range.getRowCount();
                                long keys = cellKeys[i];
                                int row = (int)(cellKeys[i] >> 32);

                                // For example, deleting rows 5 to 7 (rowCount 3) removes an entry
                                // at row 6 and moves one at row 9 to row 6.
                                for (int t = movedRow; t < movedRow + rowCount; t++) {
                                    if (row == t) {
                                        array.add(i);
                                        // consumed keeps a removed entry from also being shifted,
                                        // including by later ranges.
                                        consumed = true;
                                        break;
                                    }
                                }
                                // The test is strictly greater than the start row, because rows
                                // inside the deleted band were already caught above.
                                if (!consumed && row > movedRow) {
                                    cellKeys[i] = (long)(row - rowCount) << 32 | (int) keys;
                                }
                            }
                        }
                    }
                }

                int size = array.size();
                if (size > 0) {
                    int[] indices = new int[size];
                    for (int j = 0; j < size; j++) {
                        indices[j] = (Integer) array.get(j);
                    }
                    removeIndices(indices);
                }
                refreshTable();
                break;

            case 4: // 起始列及其后的单元格右移
                for (int i = 0; i < count; i++) {
                    for (SheetModel2 sheet : fromSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : fromRanges) {
                                int movedColumn = range.getStartColumn();
                                int columnCount = range.getColumnCount();
                                long keys = cellKeys[i];
                                int column = (int)cellKeys[i];
                                // For example, inserting 2 columns at column 2 moves a cell in
                                // column 3 to column 5, while its row stays as it was.
                                if (column >= movedColumn) {
                                    keys = cellKeys[i];
                                    cellKeys[i] = keys &0xfffffff0000000L | column + columnCount;
                                }
                            }
                        }
                    }
                }
                refreshTable();
                break;

            case 5: // 移除区域列中的单元格，其后的单元格左移
                array = new ArrayList();
                for (int i = 0; i < count; i++) {
                    boolean consumed = false;
                    for (SheetModel2 sheet : fromSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : fromRanges) {
                                int movedColumn = range.getStartColumn();
                                int columnCount = range.getColumnCount();
                                long keys = cellKeys[i];
                                int column = (int)cellKeys[i];

                                // For example, deleting columns 4 and 5 removes an entry in column
                                // 5 and moves one in column 8 to column 6.
                                for (int t = movedColumn; t < movedColumn + columnCount; t++) {
                                    if (column == t) {
                                        array.add(i);
                                        consumed = true;
                                        break;
                                    }
                                }
                                if (!consumed && column > movedColumn) {
                                    keys = cellKeys[i];
                                    cellKeys[i] = keys &0xfffffff0000000L | column - columnCount;
                                }
                            }
                        }
                    }
                }

                size = array.size();
                if (size > 0) {
                    int[] indices = new int[size];
                    for (int j = 0; j < size; j++) {
                        indices[j] = (Integer) array.get(j);
                    }
                    removeIndices(indices);
                }
                refreshTable();
                break;
            case 6: // 区域列范围内、起始行及其后的单元格下移
                for (int i = 0; i < count; i++) {
                    for (SheetModel2 sheet : fromSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : fromRanges) {
                                int movedRow = range.getStartRow();
                                int rowCount = range.getRowCount();
                                int movedColumn = range.getStartColumn();
                                int endColumn = range.getEndColumn();
                                long keys = cellKeys[i];
                                int row = (int)(cellKeys[i] >> 32);
                                int column = (int)cellKeys[i];
                                // Only cells within the range's column span shift. With range
                                // columns 1 to 3 and 2 rows inserted at row 4, (6,2) becomes (8,2)
                                // but (6,5) stays.
                                if (row >= movedRow) {
                                    if (column >= movedColumn && column <= endColumn) {
                                        cellKeys[i] = (long)(row + rowCount) << 32 | (int) keys;
                                    }
                                }
                            }
                        }
                    }
                }
                refreshTable();
                break;
            case 7: // 移除区域内的单元格，区域下方的单元格上移
                array = new ArrayList();
                for (int i = 0; i < count; i++) {
                    boolean consumed = false;
                    for (SheetModel2 sheet : fromSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : fromRanges) {
                                int movedRow = range.getStartRow();
                                int rowCount = range.getRowCount();
                                int movedColumn = range.getStartColumn();
                                int endColumn = range.getEndColumn();
                                long keys = cellKeys[i];
                                int row = (int)(cellKeys[i] >> 32);
                                int column = (int)cellKeys[i];

                                // An entry is removed only when both its row and column fall
                                // inside the range; entries below it, within the same columns,
                                // shift up by the row count.
                                for (int t = movedRow; t < movedRow + rowCount; t++) {
                                    for (int v = movedColumn; v <= endColumn; v++) {
                                        if (row == t && column == v) {
                                            array.add(i);
                                            consumed = true;
                                            break;
                                        }
                                    }
                                    if (consumed) {
                                        break;
                                    }
                                }
                                if (!consumed && row > movedRow) {
                                    if (column >= movedColumn && column <= endColumn) {
                                        cellKeys[i] = (long)(row - rowCount) << 32 | (int) keys;
                                    }
                                }
                            }
                        }
                    }
                }

                size = array.size();
                if (size > 0) {
                    int[] indices = new int[size];
                    for (int j = 0; j < size; j++) {
                        indices[j] = (Integer) array.get(j);
                    }
                    removeIndices(indices);
                }
                refreshTable();
                break;
            case 8: // 区域行范围内、起始列及其后的单元格右移
                for (int i = 0; i < count; i++) {
                    for (SheetModel2 sheet : fromSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : fromRanges) {
                                int startRow = range.getStartRow();
                                int endRow = range.getEndRow();
                                int movedColumn = range.getStartColumn();
                                int columnCount = range.getColumnCount();
                                long keys = cellKeys[i];
                                int row = (int)(cellKeys[i] >> 32);
                                int column = (int)cellKeys[i];
                                // Only cells within the range's row span shift right, and rows
                                // outside it keep their columns.
                                if (column >= movedColumn && row >= startRow && row <= endRow) {
                                    cellKeys[i] = keys &0xfffffff0000000L | column + columnCount;
                                }
                            }
                        }
                    }
                }
                refreshTable();
                break;
            case 9: // 移除区域内的单元格，区域右侧的单元格左移
                array = new ArrayList();
                for (int i = 0; i < count; i++) {
                    boolean consumed = false;
                    for (SheetModel2 sheet : fromSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : fromRanges) {
                                int startRow = range.getStartRow();
                                int endRow = range.getEndRow();
                                int movedColumn = range.getStartColumn();
                                int columnCount = range.getColumnCount();
                                long keys = cellKeys[i];
                                int row = (int)(cellKeys[i] >> 32);
                                int column = (int)cellKeys[i];

                                // Entries inside the range are removed, and entries to its right
                                // in the same rows shift left by the column count. With range rows
                                // 2 to 3 and columns 1 to 2, (2,4) becomes (2,2).
                                for (int t = startRow; t <= endRow; t++) {
                                    for (int v = movedColumn; v < movedColumn + columnCount; v++) {
                                        if (row == t && column == v) {
                                            array.add(i);
                                            consumed = true;
                                            break;
                                        }
                                    }
                                    if (consumed) {
                                        break;
                                    }
                                }
                                if (!consumed && column > movedColumn && row >= startRow && row <= endRow) {
                                    cellKeys[i] = keys &0xfffffff0000000L | column - columnCount;
                                }
                            }
                        }
                    }
                }

                size = array.size();
                if (size > 0) {
                    int[] indices = new int[size];
                    for (int j = 0; j < size; j++) {
                        indices[j] = (Integer) array.get(j);
                    }
                    removeIndices(indices);
                }
                refreshTable();
                break;
            case 32: // 移动区域
            {
                array = new ArrayList();
                for (int i = 0; i < count; i++) {
                    for (SheetModel2 sheet : fromSheets) {
                        if (sheet == sheets[i]) {
                            int row = (int) (cellKeys[i] >> 32);
                            int column = (int) cellKeys[i];
                            // Only the first source range, the first destination range and the
                            // first target sheet are used.
                            CellRange cellRange2 = toRanges[0];
                            CellRange cellRange3 = fromRanges[0];
                            // Entries already in the destination area are dropped, tested before
                            // any move, so each entry is judged by its old position.
                            if (cellRange2.contains(row, column)) {
                                array.add(i);
                            }
                            if (cellRange3.contains(row, column)) {
                                // Keeps the offset within the range: moving (2,1)–(3,2) to start
                                // at (10,4) sends (3,2) to (11,5).
                                int r = cellRange2.getStartRow() + (row-cellRange3.getStartRow());
                                int col = cellRange2.getStartColumn() + (column-cellRange3.getStartColumn());
                                cellKeys[i] = (long)r << 32 | col;
                                // Entries move to the target sheet when the move crosses sheets.
                                if (toSheets[0] != sheet) {
                                    sheets[i] = toSheets[0];
                                }
                            }
                        }
                    }
                }

                size = array.size();
                if (array.size() > 0) {
                    int[] indices = new int[size];
                    for (int j = 0; j < size; j++) {
                        indices[j] = (Integer) array.get(j);
                    }
                    removeIndices(indices);
                }
                refreshTable();
                break;
            }
            // Type 81 changes no keys; the table is only refreshed.
            case 81:
                refreshTable();
                break;

            default:
                break;
        }
    }
}
