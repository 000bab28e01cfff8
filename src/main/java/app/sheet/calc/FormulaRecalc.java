package app.sheet.calc;

import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;

import emo.doors.CellRange;
import emo.doors.Document2;

import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;

import emo.system.AppContext2;
import emo.system.MessageBox;

import formula.eval.CellDrawing;
import formula.eval.CellTimeline;
import formula.eval.FormulaFormatter;

import sheet.edit.ActionList;

import sheet.formula.text.CellRef;
import sheet.formula.text.DependentEntry;
import sheet.formula.text.token.BlockRefToken;
import sheet.formula.text.token.ExternalRefToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NamedFuncToken;
import sheet.formula.text.token.NameToken;
import app.sheet.formula.text.token.RefFormulaToken;

import app.names.RangeSelection;
import app.sheet.edit2.CellRefs;
import app.sheet.edit2.RangeHelper;
import app.sheet.edit2.RefCache;
import app.sheet.edit2.SheetState;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.value.CellValue;
import app.bitset.RangeIterator;
import app.layout.CalcFactory;
import app.control.MainControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Each instance holds scratch lists, rectangles, a task stack and a node pool that every call
 * reuses and clears. Results exposed by getFirstItem, getDirtyCells and the returned chain
 * therefore stay valid only until the next call on the same instance.
 */
public class FormulaRecalc {
    /**
     * Receives queued cells, queue removals, content applications and full-calc marks. It must be
     * set through setUpdater before any path that uses it runs.
     */
    private RecalcController updater;
    /**
     * Set only for the length of recalcSheets. While it is true, evaluateCell also copies every
     * reference rectangle into rectPool and appends one mark to rangeMarks.
     */
    private boolean recording;
    /**
     * Sheets touched by the reference currently being handled; it is filled for one reference,
     * passed to a notify method and cleared again.
     */
    private ArrayList targets = new ArrayList(3);
    /**
     * Handed as the last argument to canvas.paint by notifyDependents. The recalculate and
     * recalcAndNotify entry points switch it on for their pass and off afterwards.
     */
    public boolean recalcMode;
    /**
     * CacheKey values already painted during one evaluateCell or notifyPending call, so an
     * identical target, range, source and key is registered only once per call.
     */
    private ArrayList visited = new ArrayList(3);
    /**
     * Newest node of the list built by buildDependencyChain; nodes link toward older ones through
     * next.
     */
    private RecalcNode chainHead;
    /**
     * The first node pushed into the current chain, which therefore sits at the tail of the list.
     */
    private RecalcNode firstItem;
    /**
     * Cache entries that canvas.collect returns for the range being looked up; the list is emptied
     * before and after each build.
     */
    private ArrayList hits = new ArrayList();
    /**
     * DependentEntry payloads gathered by buildDependencyChain when collectEntries is true. An
     * entry's queued flag keeps it from being added twice until clearDirtyCells resets it.
     */
    private ArrayList dirtyCells = new ArrayList(3);
    /**
     * Scratch rectangle for the reference being processed. The next reference overwrites it, so
     * every place that keeps it stores a clone.
     */
    private CellRange workRect = new CellRange();
    /**
     * Scratch rectangle for an area or object range while propagateDirty collects the cells inside
     * it.
     */
    private CellRange tempRect = new CellRange();
    /**
     * Positions that CellDrawing.collectDrawables reports for a formula's tokens. While recording,
     * entry i pairs with rectPool slot i and with the i-th mark in rangeMarks.
     */
    private ArrayList affected = new ArrayList(5);
    /**
     * Reusable rectangles holding the clamped range of each reference for propagateDirty to scan.
     * fillRectPool keeps at least 30 slots and growRectPool adds more when needed.
     */
    private ArrayList rectPool = new ArrayList(30);
    // One mark per affected range: -1 own sheet, -2 resolved through ref info, -3 already tracked,
    // otherwise first sheet << 32 | last sheet.
    private CellTimeline rangeMarks = new CellTimeline(30);
    // Stack of cells waiting for propagation, linked through their dependent field.
    private CellValue freeTasks;
    /**
     * DrawRequest records for references resolved through getRefTarget (TaggedSpanPos). The list
     * is created on the first registration of such a reference, then replayed by notifyPending and
     * settled by updateSheetCells.
     */
    private ArrayList pendingRefs;
    /**
     * Capacity of the node pool. storePoolItem compares against the same value 256 and drops
     * released nodes once the pool is full.
     */
    private static final int POOL_LIMIT = 256;
    /**
     * Number of live entries in pool; entries at or above this index are not used.
     */
    private int poolSize;
    /**
     * Released RecalcNode objects kept as a last-in, first-out stack.
     */
    private RecalcNode[] pool = new RecalcNode[256];
    /**
     * Static and so shared by every instance. It is true only while recalculateSheet runs, and
     * only then do the two flags below take part.
     */
    private static boolean tracking;
    /**
     * Cleared by notifyDependents just before each paint and set by flagChangeIfTracking. If it is
     * still false after the paint, changedDuringPass is raised.
     */
    private static boolean changeDetected;
    /**
     * Reset by recalculateSheet before each cell or area is evaluated; when it is found set
     * afterwards, showMissingFormulaError is called.
     */
    private static boolean changedDuringPass;

    /**
     * Resets queued on every collected entry before emptying the list, so a later
     * buildDependencyChain can gather the same entries again. Clearing the list alone would leave
     * them marked and silently skipped.
     */
    public void clearDirtyCells() {
        int size = this.dirtyCells.size();
        for (int i = 0; i < size; i++) {
            DependentEntry entry = (DependentEntry) this.dirtyCells.get(i);
            entry.queued = false;
        }
        this.dirtyCells.clear();
    }

    public void setUpdater(RecalcController updater) {
        this.updater = updater;
    }

    /**
     * Replaces null slots with new rectangles, then ensures at least 30 slots. recalcSheets calls
     * it before recording starts, so evaluateCell finds a rectangle at each index it reads.
     */
    private void fillRectPool() {
        int size = this.rectPool.size();
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) this.rectPool.get(i);
            if (range == null) {
                range = new CellRange();
                this.rectPool.set(i, range);
            }
        }
        if (size < 30) {
            this.growRectPool(30);
        }
    }

    /**
     * Grows geometrically: the new size is twice the current size or minSize, whichever is larger.
     * For example, 30 slots asked for 31 become 60, and an empty pool asked for 30 becomes 30. A
     * request not above the current size adds nothing, which is the usual case when evaluateCell
     * passes i + 1.
     */
    private void growRectPool(int minSize) {
        int size = this.rectPool.size();
        if (minSize > size) {
            int newSize = 2 * size;
            if (newSize < minSize) {
                newSize = minSize;
            }
            this.rectPool.ensureCapacity(newSize);
            for (int i = size; i < newSize; i++) {
                this.rectPool.add(new CellRange());
            }
        }
    }

    /**
     * Pushes a cell onto an intrusive stack: the cell's own sheet, row and column fields record
     * where it lives, and its dependent field links to the previous top, so no node is allocated.
     * The 256 bit set here is the same bit collectDependents tests before pushing and
     * propagateDirty clears on pop.
     */
    private void pushTask(SheetContent sheet, int row, int col, CellValue cell) {
        cell.sheet = sheet;
        cell.row = row;
        // The column is stored as a short. Readers mask it with 0xFFFF, which returns every column
        // up to 16383 unchanged.
        cell.column = (short) col;
        cell.setValid(true, 256);
        cell.dependent = this.freeTasks;
        this.freeTasks = cell;
    }

    /**
     * Leaves the cell in place, because propagateDirty keeps a cell on the stack while it pushes
     * the cells it reads above it.
     */
    private CellValue peekTask() {
        if (this.freeTasks == null) {
            return null;
        }
        return this.freeTasks;
    }

    /**
     * Unlinks the top by following its dependent field. The popped cell's own dependent field
     * still points at the cell below it.
     */
    private CellValue popTask() {
        if (this.freeTasks == null) {
            return null;
        }
        CellValue task = this.freeTasks;
        this.freeTasks = (CellValue) this.freeTasks.dependent;
        return task;
    }

    private boolean isTaskStackEmpty() {
        if (this.freeTasks == null) {
            return true;
        }
        return false;
    }

    /**
     * Pushes every formula cell stored inside the rectangle, so propagateDirty handles the cells a
     * formula reads before it finishes the formula itself.
     */
    private void collectRangeCells(SheetContent sheet, CellRange range) {
        int firstRow = range.getFirstRow();
        int lastRow = range.getLastRow();
        int firstCol = range.getFirstCol();
        int lastCol = range.getLastCol();
        // getWidth() serves as the row bound here. A rectangle ending at row 1048575 on a sheet
        // whose getWidth() is 200 is cut to row 199.
        int rowCount = sheet.getWidth();
        if (lastRow > rowCount - 1) {
            lastRow = rowCount - 1;
        }
        // startIndex() and endIndex() give the current item's row and column, and are passed to
        // pushTask in that order.
        RangeIterator iterator = sheet.getRangeViewWithFlag(firstRow, firstCol, lastRow, lastCol, true);
        while (iterator.hasNext()) {
            CellData cellData = (CellData) iterator.next();
            Object content = cellData.getContent();
            if (content instanceof SheetStorage) {
                CellValue cell = (CellValue) content;
                // 1280 is 1024 plus 256, the two bits set by collectDependents and pushTask. Cells
                // carrying it are not pushed again here, and kind 3 cells (the value getSize()
                // returns) are never pushed.
                if (!cell.hasFlag(1280)) {
                    int kind = cell.getSize();
                    if (kind != 3) {
                        this.pushTask(sheet, iterator.startIndex(), iterator.endIndex(), cell);
                    }
                }
            }
        }
    }

    /**
     * With a negative kindFilter, every formula cell except kind 3 qualifies. Otherwise only kind
     * 1 cells whose getCount() equals kindFilter qualify, that is, members of that shared formula
     * area. Each qualifying cell receives the 1024 bit so that it is taken only once. A cell that
     * already has the 256 bit is marked but not pushed a second time.
     */
    private void collectDependents(SheetContent sheet, CellRange range, int kindFilter) {
        int firstRow = range.getFirstRow();
        int lastRow = range.getLastRow();
        int firstCol = range.getFirstCol();
        int lastCol = range.getLastCol();
        // Scanning from the bottom-right corner pushes the top-left cell last, so it ends up on
        // top of the stack and is handled first.
        for (int row = lastRow; row >= firstRow; row--) {
            for (int col = lastCol; col >= firstCol; col--) {
                Object obj = sheet.getCellObject(row, col);
                if (obj instanceof CellValue) {
                    CellValue cell = (CellValue) obj;
                    int kind = cell.getSize();
                    if (!cell.hasFlag(1024) && kind != 3
                            && (kindFilter < 0 || kind == 1 && cell.getCount() == kindFilter)) {
                        cell.setValid(true, 1024);
                        if (!cell.hasFlag(256)) {
                            this.pushTask(sheet, row, col, cell);
                        }
                    }
                }
            }
        }
    }

    /**
     * Depth-first walk from one formula cell. A processed cell stays on the stack while the cells
     * inside the ranges it reads are pushed above it, so those reach queueCellForModel first. The
     * cell itself is popped and queued once it is found on top carrying the 1024 bit.
     */
    private void propagateDirty(SpreadsheetView book, SheetContent startSheet, int startRow, int startCol,
            CellValue start) {
        this.pushTask(startSheet, startRow, startCol, start);
        while (!this.isTaskStackEmpty()) {
            CellValue current = this.peekTask();
            SheetContent sheet = (SheetContent) current.sheet;
            int row = current.row;
            int col = current.column & 0xFFFF;
            // A cell that has been processed is finished here: it is popped, its 256 bit is
            // cleared and it is handed to the updater.
            if (current.hasFlag(1024)) {
                this.popTask();
                current.setValid(false, 256);
                this.updater.queueCellForModel(sheet, row, col, current);
            } else {
                int kind = current.getSize();
                if (kind == 1) {
                    int index = current.getCount();
                    CellArea[] areas = sheet.getAreas();
                    // The walk ends here if the sheet has no area list, whatever is still on the
                    // stack.
                    if (areas == null) {
                        return;
                    }
                    int areaCount = areas.length;
                    RangeSelection area = (RangeSelection) areas[index];
                    // When the shared formula's format is encrypted, markSharedRange copies that
                    // state onto every member cell before they are collected.
                    if (area.getFormat().isEncrypted()) {
                        this.markSharedRange(sheet, area);
                    }
                    // For areas, getLeft, getTop, getRight and getBottom supply the first row,
                    // first column, last row and last column, as every area loop in this class
                    // uses them.
                    this.tempRect.setBounds(area.getLeft(), area.getTop(), area.getRight(), area.getBottom());
                    // All members of the same area share one formula, so they are marked together
                    // and pushed as one batch.
                    this.collectDependents(sheet, this.tempRect, index);
                    // collectDependents only marks cells inside the area rectangle. A current cell
                    // lying outside it is marked here so that it is popped on its next turn.
                    if (!this.tempRect.contains(row, col)) {
                        current.setValid(true, 1024);
                    }
                } else if (kind == 2) {
                    // For kind 2, getCount() selects an object range from RangeHelper, and every
                    // formula cell inside that range is collected without filtering.
                    CellRange range = RangeHelper.getObjectRange(sheet, current.getCount());
                    this.tempRect.setBounds(range.getTop(), range.getLeft(), range.getBottom(), range.getRight());
                    this.collectDependents(sheet, this.tempRect, -1);
                } else {
                    current.setValid(true, 1024);
                }
                // recording is set for the whole of recalcSheets, so this call refills affected,
                // rectPool and rangeMarks for the current cell's references.
                this.evaluateCell(sheet, row, col, current, true);
                int affectedCount = this.affected.size();
                if (affectedCount != 0) {
                    for (int i = 0; i < affectedCount; i++) {
                        // Marks -2 (resolved through ref info) and -3 (already tracked) are
                        // skipped. A mark of -1 scans the same rectangle on this sheet, and any
                        // other value is a packed sheet span. For example, 8589934596 is (2L <<
                        // 32) | 4, so sheets 2 through 4 are scanned.
                        long mark = this.rangeMarks.getMark(i);
                        if (mark > -2L) {
                            if (mark != -1L) {
                                int firstSheet = (int) (mark >> 32);
                                int lastSheet = (int) mark;
                                for (int sheetIndex = firstSheet; sheetIndex <= lastSheet; sheetIndex++) {
                                    // The book's sheet at each index of the span is fetched and
                                    // scanned with the rectangle stored for this reference.
                                    SheetContent linked = (SheetContent) book.getItem((byte) 0, sheetIndex);
                                    CellRange queryRect = (CellRange) this.rectPool.get(i);
                                    this.collectRangeCells(linked, queryRect);
                                }
                            } else {
                                CellRange queryRect = (CellRange) this.rectPool.get(i);
                                this.collectRangeCells(sheet, queryRect);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Static entry point for a dirty-propagation pass. recalcMode stays true for the whole pass,
     * so notifyDependents paints in recalculation mode.
     */
    public static void recalculate(SpreadsheetView book, Vector sheets) {
        FormulaRecalc impl = CalcFactory.create(book, book.getAppContext());
        impl.recalcMode = true;
        impl.recalcSheets(book, sheets);
        impl.recalcMode = false;
    }

    /**
     * The order of steps matters. The pool must be filled and recording switched on before any
     * evaluateCell call, and every listed sheet is marked dirty before the first walk.
     * notifyPending runs only after recording is off and all sheets are done.
     */
    private void recalcSheets(SpreadsheetView book, Vector sheets) {
        this.fillRectPool();
        this.recording = true;
        this.freeTasks = null;
        int size = sheets.size();
        for (int i = 0; i < size; i++) {
            SheetModel2 model = (SheetModel2) sheets.get(i);
            RangeHelper.applyDirtyState(model, true, false);
        }
        for (int i = 0; i < size; i++) {
            SheetContent sheet = (SheetContent) sheets.get(i);
            // Rows 0 to getWidth() - 1 and columns 0 to 16383 cover the whole sheet.
            RangeIterator iterator = sheet.getRangeViewWithFlag(0, 0, sheet.getWidth() - 1, 16383, true);
            while (iterator.hasNext()) {
                CellData cellData = (CellData) iterator.next();
                Object obj = cellData.getContent();
                if (obj instanceof SheetStorage) {
                    CellValue cell = (CellValue) obj;
                    int kind = cell.getSize();
                    // Cells finished by an earlier walk in this pass carry the 1024 bit, so each
                    // formula starts a walk at most once.
                    if (!cell.hasFlag(1024) && kind != 3) {
                        this.propagateDirty(book, sheet, iterator.startIndex(), iterator.endIndex(), cell);
                    }
                }
            }
            String bookName = sheet.getSheet().getName();
            int sheetIndex = sheet.getIndex();
            AppContext2 context = sheet.getSheet().getAppContext();
            // Afterwards the DependentEntry records that RefCache holds for this sheet are
            // registered with register true.
            FormulaRecalc.recalcSheetByName(context, bookName, sheetIndex, true);
        }
        this.recording = false;
        this.notifyPending(book);
    }

    /**
     * Static entry point for recalcSheetList, with recalcMode on during the pass so
     * notifyDependents paints in recalculation mode.
     */
    public static void recalcAndNotify(SpreadsheetView book, Vector sheets, boolean forceAll, boolean notifyPending) {
        FormulaRecalc impl = CalcFactory.create(book, book.getAppContext());
        impl.recalcMode = true;
        impl.recalcSheetList(book, sheets, forceAll, notifyPending);
        impl.recalcMode = false;
    }

    /**
     * Marks member cells as encrypted when the area's format is encrypted. Members are cells of
     * kind 1 whose getCount() equals the area's getLevel(). The method never clears the flag, and
     * it does nothing for an unencrypted format.
     */
    private void markSharedRange(SheetModel2 sheet, CellArea area) {
        if (area.getFormat().isEncrypted()) {
            int firstRow = area.getLeft();
            int firstCol = area.getTop();
            int lastRow = area.getRight();
            int lastCol = area.getBottom();
            int index = area.getLevel();
            for (int row = firstRow; row <= lastRow; row++) {
                for (int col = firstCol; col <= lastCol; col++) {
                    Object obj = sheet.getCellObject(row, col);
                    if (obj instanceof SheetStorage) {
                        SheetStorage cell = (SheetStorage) obj;
                        if (cell.getSize() == 1 && cell.getCount() == index) {
                            cell.setEncrypted(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when any token of type 110 is a RefFormulaToken whose refs object appears among the
     * objects the main control's registry lists for the book's document. A formula without such
     * tokens returns false.
     */
    private boolean dependsOnList(SpreadsheetView book, CellValue cell) {
        FormulaToken[] items = cell.getItems();
        MainControl control = (MainControl) book.getDocument().getHostContext().getService();
        Vector owners = control.getRegistry().listObjects(book.getDocument(), true);
        for (int i = 0; i < items.length; i++) {
            if (items[i].getType() == 110) {
                RefFormulaToken token = (RefFormulaToken) items[i];
                if (owners.contains(token.refs)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Follows referring cells to any depth. findRangeRefs reports references to this one cell.
     * Each reference is resolved to a document by sheetName and to a sheet by sheetId. Formula
     * cells there without the 1024 bit are queued and then followed in turn.
     */
    private void recalcDependents(SheetContent sheet, int row, int col, CellValue cell) {
        SpreadsheetView book = sheet.getSheet();
        AppContext2 context = book.getAppContext();
        Vector refs = new Vector();
        refs.addAll(CellRefs.findRangeRefs(context, book.getName(), sheet.getIndex(), row, col, row, col));
        // References are handled from last to first.
        for (int i = refs.size() - 1; i >= 0; i--) {
            CellRef ref = (CellRef) refs.get(i);
            int refRow = ref.row;
            int refCol = ref.col;
            Document2 doc = context.getDocumentManager().findBinder(ref.sheetName, true);
            SheetModel2 refSheet = doc.getView().getSheetByIndex(ref.sheetId);
            Object obj = refSheet.getCellObject(refRow, refCol);
            if (obj instanceof CellValue && !((CellValue) obj).hasFlag(1024)) {
                this.updater.queueCellForModel(refSheet, refRow, refCol, (CellValue) obj);
                this.recalcDependents((SheetContent) refSheet, refRow, refCol, (CellValue) obj);
            }
        }
    }

    /**
     * Full pass that fixes structured references, registers every formula and decides which cells
     * go to the updater queue. Areas are handled after the plain cells of each sheet, and the
     * sheet's RefCache entries last.
     */
    private void recalcSheetList(SpreadsheetView book, Vector sheets, boolean forceAll, boolean notifyPending) {
        // queueDeps is false when the formula level is 1. In that case no cell is queued in the
        // cell loop, and every formula cell except kind 3 only gets its position and payload
        // fixed.
        boolean queueDeps = SheetFormulaUtil.getLevel() != 1;
        AppContext2 context = book.getAppContext();
        boolean hasFormula = false;
        int size = sheets.size();
        for (int i = 0; i < size; i++) {
            SheetContent sheet = (SheetContent) sheets.get(i);
            RangeIterator iterator = sheet.getRangeViewWithFlag(0, 0, sheet.getWidth() - 1, 16383, true);
            while (iterator.hasNext()) {
                CellData cellData = (CellData) iterator.next();
                if (cellData != null) {
                    Object content = cellData.getContent();
                    if (content instanceof CellValue) {
                        hasFormula = true;
                        int row = iterator.startIndex();
                        int col = iterator.endIndex();
                        CellValue cell = (CellValue) content;
                        int kind = cell.getSize();
                        FormulaToken[] items = cell.getItems();
                        if (items != null) {
                            for (int t = 0; t < items.length; t++) {
                                // Structured references whose four bounds are all -1 have not been
                                // resolved yet, and resolveStructuredRef fills them in from the
                                // table.
                                if (items[t] instanceof NamedFuncToken) {
                                    NamedFuncToken named = (NamedFuncToken) items[t];
                                    int rowA = named.firstRow;
                                    int colA = named.firstCol;
                                    int rowB = named.lastRow;
                                    int colB = named.lastCol;
                                    if (rowA == -1 && colA == -1 && rowB == -1 && colB == -1) {
                                        FormulaRecalc.resolveStructuredRef(named, sheet, row, col);
                                    }
                                }
                            }
                        }
                        // Plain formulas (kind 0) are registered at once with register true, which
                        // also stores their position in the cell.
                        if (kind == 0) {
                            this.evaluateCell(sheet, row, col, cell, true);
                        }
                        if (kind != 3) {
                            if (queueDeps) {
                                // Cells carrying the 1024 bit are skipped entirely and keep their
                                // current state.
                                if (cell.hasFlag(1024) || kind == 3) {
                                    continue;
                                }
                                // With forceAll, every remaining formula is queued unless the book
                                // is locked with lock mode 1. The test reduces to !isLocked() ||
                                // getLockMode() != 1.
                                if (forceAll) {
                                    if (!book.isLocked() || book.isLocked() && book.getLockMode() != 1) {
                                        this.updater.queueCellForModel(sheet, row, col, cell);
                                    }
                                    continue;
                                } else if (cell.hasFlag(65536) && items != null && this.dependsOnList(book, cell)) {
                                    this.updater.queueCellForModel(sheet, row, col, cell);
                                    this.recalcDependents(sheet, row, col, cell);
                                    continue;
                                } else if (cell.hasFlag(16384) || cell.isEncrypted()) {
                                    if (!book.isLocked() || book.isLocked() && book.getLockMode() != 1) {
                                        this.updater.queueCellForModel(sheet, row, col, cell);
                                    }
                                    continue;
                                } else {
                                    // A formula whose text starts with =RANGE( is always queued,
                                    // whatever the lock state.
                                    String formulaText = FormulaFormatter.toText(cell, sheet, row, col);
                                    if (formulaText.startsWith("=RANGE(")) {
                                        this.updater.queueCellForModel(sheet, row, col, cell);
                                        continue;
                                    }
                                }
                            }
                            // Kind 0 cells already received their position from evaluateCell.
                            // Kinds 1 and 2 receive it here.
                            if (kind != 0) {
                                cell.sheet = sheet;
                                cell.row = row;
                                cell.column = (short) col;
                            }
                            // A cell with no content yet receives ColorUtil.DEFAULT_PAYLOAD.
                            Object peel = cell.peekContent();
                            if (peel == null) {
                                cell.setPayload(ColorUtil.DEFAULT_PAYLOAD);
                            }
                        }
                    }
                }
            }
            // Areas are registered from last to first at their first row and column. For areas
            // whose formula depends on a listed object, each member without the 1024 bit is queued
            // together with its referring cells.
            CellArea[] areas = sheet.getAreas();
            if (areas != null) {
                for (int j = areas.length - 1; j >= 0; j--) {
                    CellArea area = areas[j];
                    int firstRow = area.getLeft();
                    int firstCol = area.getTop();
                    this.evaluateCell(sheet, firstRow, firstCol, area, true);
                    // The area's format is the formula cell the whole area shares.
                    CellValue cell = (CellValue) area.getFormat();
                    if (cell.hasFlag(65536) && this.dependsOnList(sheet.getSheet(), cell)) {
                        int lastRow = area.getRight();
                        int lastCol = area.getBottom();
                        for (int areaRow = firstRow; areaRow <= lastRow; areaRow++) {
                            for (int areaCol = firstCol; areaCol <= lastCol; areaCol++) {
                                Object obj = sheet.getCellObject(areaRow, areaCol);
                                if (obj instanceof SheetStorage) {
                                    SheetStorage storage = (SheetStorage) obj;
                                    if (!storage.hasFlag(1024)) {
                                        this.updater.queueCellForModel(sheet, areaRow, areaCol, (CellValue) storage);
                                        this.recalcDependents(sheet, areaRow, areaCol, (CellValue) storage);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            String bookName = sheet.getSheet().getName();
            int sheetIndex = sheet.getIndex();
            // refreshSheet runs before the RefCache entries are registered.
            this.refreshSheet(sheet, true);
            FormulaRecalc.recalcSheetByName(context, bookName, sheetIndex, true);
        }
        // A full calculation is requested only when at least one formula cell was found across all
        // sheets, so a pass over formula-free sheets does not request one.
        if (hasFormula) {
            this.updater.markFullCalc();
        }
        if (notifyPending) {
            this.notifyPending(book);
        }
    }

    /**
     * Computes the rectangle a structured table reference denotes and writes it into the token
     * with setBounds. specifiers[0] selects rows or a column, and specifiers[1] is an optional
     * column part. The table is found by name, or by the formula's own cell when the name is null
     * or empty. If no table is found or nothing matches, the token receives the bounds of a fresh
     * CellRange.
     */
    public static void resolveStructuredRef(NamedFuncToken token, SheetModel2 sheet, int row, int col) {
        SpreadsheetView book = sheet.getSheet();
        int tableColumn = -1;
        // nameIndex is masked to an unsigned 16-bit index.
        String name = book.getNameAt(token.nameIndex & 0xFFFF);
        CellRange range = new CellRange();
        String specifier = token.specifiers[0];
        String columnSpec = token.specifiers[1];
        // A type 24 token carries a refIndex. When getRefTarget returns info for it, the table
        // manager of the referenced book is used instead, while the lookup by cell still uses the
        // original sheet.
        if (token.getType() == 24) {
            int node = ((BlockRefToken) token).refIndex;
            Object[] refInfo = book.getRefTarget(node);
            if (refInfo != null) {
                book = (CellEditor2) refInfo[0];
            }
        }
        if (book != null) {
            TableStyleManager manager = (TableStyleManager) book.getTableStyleManager(10);
            if (manager != null) {
                AutoFilter table = name == null || name.equals("") ? manager.findCellAt(sheet, row, col, row, col)
                        : manager.findCellByName(name);
                if (table != null) {
                    CellRange outer = table.getRange();
                    CellRange inner = table.getContentRange();
                    // Column names come from header texts when the table has a title row and from
                    // filter texts otherwise. A name's index i is its column offset from the
                    // table's first column.
                    String[] strings = table.isTitleRow() ? table.getHeaderTexts() : table.getFilterTexts();
                    // Without a column part, the specifier picks a whole block. Each keyword is
                    // accepted in two spellings, one of them #ALL, #DATA, #HEADERS or #TOTALS
                    // compared without case. #HEADERS yields nothing without a title row and
                    // #TOTALS nothing without a total row. @ yields the formula's row across the
                    // content columns, but only when that row lies inside the content range.
                    if (columnSpec.length() == 0) {
                        if (specifier.equals("#\u5168\u90e8") || specifier.equalsIgnoreCase("#ALL")) {
                            range.setTop(outer.getFirstRow());
                            range.setLeft(outer.getFirstCol());
                            range.setBottom(outer.getLastRow());
                            range.setRight(outer.getLastCol());
                        } else if (specifier.equals("#\u6570\u636e") || specifier.equalsIgnoreCase("#DATA")) {
                            range.setTop(inner.getFirstRow());
                            range.setLeft(inner.getFirstCol());
                            range.setBottom(inner.getLastRow());
                            range.setRight(inner.getLastCol());
                        } else if (specifier.equals("#\u6807\u9898") || specifier.equalsIgnoreCase("#HEADERS")) {
                            if (table.isTitleRow()) {
                                range.setTop(outer.getFirstRow());
                                range.setLeft(outer.getFirstCol());
                                range.setBottom(outer.getFirstRow());
                                range.setRight(outer.getLastCol());
                            }
                        } else if ((specifier.equals("#\u6c47\u603b") || specifier.equalsIgnoreCase("#TOTALS"))
                                && table.hasTotalRow()) {
                            range.setTop(outer.getLastRow());
                            range.setLeft(outer.getFirstCol());
                            range.setBottom(outer.getLastRow());
                            range.setRight(outer.getLastCol());
                        } else if (specifier.equals("@") && row >= inner.getFirstRow() && row <= inner.getLastRow()) {
                            range.setTop(row);
                            range.setLeft(inner.getFirstCol());
                            range.setBottom(row);
                            range.setRight(inner.getLastCol());
                        }
                    } else if (specifier.equals("#\u5168\u90e8") || specifier.equalsIgnoreCase("#ALL")) {
                        range.setTop(outer.getFirstRow());
                        range.setBottom(outer.getLastRow());
                    } else if (specifier.equals("#\u6570\u636e") || specifier.equalsIgnoreCase("#DATA")) {
                        range.setTop(inner.getFirstRow());
                        range.setBottom(inner.getLastRow());
                    } else if (specifier.equals("#\u6807\u9898") || specifier.equalsIgnoreCase("#HEADERS")) {
                        if (table.isTitleRow()) {
                            range.setTop(outer.getFirstRow());
                            range.setBottom(outer.getFirstRow());
                        }
                    } else if ((specifier.equals("#\u6c47\u603b") || specifier.equalsIgnoreCase("#TOTALS"))
                            && table.hasTotalRow()) {
                        range.setTop(outer.getLastRow());
                        range.setBottom(outer.getLastRow());
                    } else if (specifier.equalsIgnoreCase("#THIS ROW") && row >= inner.getFirstRow()
                            && row <= inner.getLastRow()) {
                        range.setTop(row);
                        range.setBottom(row);
                    }
                    String firstColumnName = "";
                    String lastColumnName = "";
                    // A column part containing a colon names a column span, and one character
                    // around each name is dropped. For example, [A]:[B] has its colon at 3, so
                    // substring(1, 2) gives A and substring(5, 6) gives B.
                    if (columnSpec.indexOf(":") != -1) {
                        int index = columnSpec.indexOf(":");
                        firstColumnName = columnSpec.substring(1, index - 1);
                        lastColumnName = columnSpec.substring(index + 2, columnSpec.length() - 1);
                    }
                    for (int i = 0; i < strings.length; i++) {
                        // Each name is passed through SheetUtils.quoteTableChars before comparing,
                        // and comparisons ignore case.
                        String text = SheetUtils.quoteTableChars(strings[i]);
                        if (columnSpec.length() == 0) {
                            // A specifier that is itself a column name, with no column part,
                            // selects that column's content rows, and the search stops.
                            if (specifier.equalsIgnoreCase(text)) {
                                range.setTop(inner.getFirstRow());
                                range.setLeft(inner.getFirstCol() + i);
                                range.setBottom(inner.getLastRow());
                                range.setRight(inner.getFirstCol() + i);
                                break;
                            }
                        } else if (specifier.equalsIgnoreCase(text)) {
                            range.setTop(inner.getFirstRow());
                            range.setLeft(inner.getFirstCol() + i);
                            range.setBottom(inner.getLastRow());
                            continue;
                        }
                        // The column part matched. After a keyword, the left edge also moves to
                        // this column; the right edge always does. For example, #DATA with a
                        // column part naming the third header (i = 2) gives the single column
                        // firstCol + 2 over the content rows.
                        if (columnSpec.equalsIgnoreCase(text)) {
                            if (specifier.equals("#\u5168\u90e8") || specifier.equalsIgnoreCase("#ALL")
                                    || specifier.equals("#\u6570\u636e") || specifier.equalsIgnoreCase("#DATA")
                                    || specifier.equals("#\u6807\u9898") || specifier.equalsIgnoreCase("#HEADERS")
                                    || specifier.equals("#\u6c47\u603b") || specifier.equalsIgnoreCase("#TOTALS")
                                    || specifier.equalsIgnoreCase("#THIS ROW")) {
                                range.setLeft(outer.getFirstCol() + i);
                            }
                            range.setRight(outer.getFirstCol() + i);
                            break;
                        }
                        // For a span, the first name sets the left edge and the last name sets the
                        // right edge and ends the search. A last name seen before the first leaves
                        // the left edge unset.
                        if (columnSpec.indexOf(":") != -1) {
                            if (firstColumnName.equalsIgnoreCase(text)) {
                                range.setLeft(inner.getFirstCol() + i);
                            } else if (lastColumnName.equalsIgnoreCase(text)) {
                                range.setRight(inner.getFirstCol() + i);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Writes whatever the branches above produced, including the defaults of the new CellRange
        // when nothing matched.
        token.setBounds(range.getFirstRow(), range.getFirstCol(), range.getLastRow(), range.getLastCol());
    }

    /**
     * Replays pending requests that point into book. Requests whose sheet no longer belongs to a
     * book are dropped, and requests aimed at other books are left in the list. For a match, every
     * sheet of the stored span is painted with the stored area and state, and the request itself
     * stays in the list.
     */
    private void notifyPending(SpreadsheetView book) {
        if (this.pendingRefs == null) {
            return;
        }
        // visited is cleared first, so keys painted by an earlier evaluateCell do not suppress
        // these replays.
        this.visited.clear();
        for (int i = this.pendingRefs.size() - 1; i >= 0; i--) {
            DrawRequest request = (DrawRequest) this.pendingRefs.get(i);
            SheetModel2 requestSheet = request.sheet;
            SpreadsheetView requestBook = requestSheet.getSheet();
            if (requestBook == null) {
                this.pendingRefs.remove(i);
            } else {
                Object[] refInfo = requestBook.getRefTarget(request.index);
                if (refInfo != null && refInfo[0] == book) {
                    int[] sheetSpan = (int[]) refInfo[1];
                    int first = sheetSpan[0];
                    int last = sheetSpan[1];
                    for (int sheetIndex = first; sheetIndex <= last; sheetIndex++) {
                        SheetContent content = (SheetContent) book.getItem((byte) 0, sheetIndex);
                        this.targets.add(content);
                    }
                    this.notifyDependents(this.targets, request.area, requestSheet, request.state);
                    this.targets.clear();
                }
            }
        }
    }

    /**
     * Delegates to RangeHelper.applyDirtyState with its third argument true. recalcSheets passes
     * false there when it marks the sheets at the start of its pass.
     */
    public static void refreshSheet(SheetModel2 sheet, boolean register) {
        RangeHelper.applyDirtyState(sheet, register, true);
    }

    /**
     * Registers each SheetState in map at its own left and top cell. The call does nothing when
     * the map, document, view or sheet is missing.
     */
    public static void applyCellMap(AppContext2 context, String bookName, int sheetIndex, HashMap map,
            boolean register) {
        if (map == null) {
            return;
        }
        Document2 document = context.getDocumentManager().findBinder(bookName, true);
        if (document == null) {
            return;
        }
        SpreadsheetView book = document.getView();
        if (book == null) {
            return;
        }
        SheetContent sheet = (SheetContent) book.getSheetByIndex(sheetIndex);
        if (sheet == null) {
            return;
        }
        Set<Map.Entry> entries = map.entrySet();
        for (Map.Entry entry : entries) {
            SheetState state = (SheetState) entry.getValue();
            FormulaRecalc.recalcAt(sheet, state.getLeft(), state.getTop(), state, register);
        }
    }

    /**
     * For each range RangeHelper.getCellRanges reports, the formula at the range's top-left cell
     * decides. If it refers to one of collections, directly or through named ranges, the range is
     * registered at that cell. With applyContent, each kind 2 cell inside the range is also handed
     * to applyCellContent.
     */
    private void applyToMatchingCells(AppContext2 context, String bookName, int sheetIndex,
            SheetClipboard[] collections, boolean register, boolean applyContent) {
        Document2 document = context.getDocumentManager().findBinder(bookName, true);
        if (document == null) {
            return;
        }
        SpreadsheetView book = document.getView();
        if (book == null) {
            return;
        }
        SheetContent sheet = (SheetContent) book.getSheetByIndex(sheetIndex);
        if (sheet == null) {
            return;
        }
        // Null slots in the returned array are skipped.
        CellRange[] ranges = RangeHelper.getCellRanges(sheet);
        for (int i = 0; i < ranges.length; i++) {
            CellRange range = ranges[i];
            if (range != null) {
                Object obj = sheet.getCellObject(range.getTop(), range.getLeft());
                if (obj instanceof CellValue) {
                    CellValue cell = (CellValue) obj;
                    if (this.matchesFilter(sheet, cell, collections)) {
                        FormulaRecalc.recalcAt(sheet, range.getTop(), range.getLeft(), range, register);
                        if (applyContent) {
                            int top = range.getTop();
                            int left = range.getLeft();
                            int bottom = range.getBottom();
                            int right = range.getRight();
                            for (int row = top; row <= bottom; row++) {
                                for (int col = left; col <= right; col++) {
                                    Object content = sheet.getCellObject(row, col);
                                    if (content instanceof SheetStorage) {
                                        SheetStorage storage = (SheetStorage) content;
                                        if (storage.getSize() == 2) {
                                            this.updater.applyCellContent(sheet, row, col, storage);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers every DependentEntry that RefCache.loadRefMap returns for the sheet, each at its
     * own row and column. register chooses notifyDependents or notifyDependentsQuiet inside
     * evaluateCell. With true, RefCache.clearRefFormats also runs for each entry. A missing
     * document, view or sheet ends the call silently.
     */
    public static void recalcSheetByName(AppContext2 context, String bookName, int sheetIndex, boolean register) {
        Document2 document = context.getDocumentManager().findBinder(bookName, true);
        if (document == null) {
            return;
        }
        SpreadsheetView book = document.getView();
        if (book == null) {
            return;
        }
        SheetContent sheet = (SheetContent) book.getSheetByIndex(sheetIndex);
        if (sheet == null) {
            return;
        }
        HashMap refMap = RefCache.loadRefMap(context, bookName, sheetIndex);
        Set<Map.Entry> entries = refMap.entrySet();
        for (Map.Entry entry : entries) {
            DependentEntry dep = (DependentEntry) entry.getValue();
            FormulaRecalc.recalcAt(sheet, dep.getRow(), dep.getCol(), dep, register);
            if (register) {
                RefCache.clearRefFormats(sheet, dep);
            }
        }
    }

    /**
     * cell may be one SheetClipboard or an array of them. Any other value, null included, leaves
     * the filter null, and containsTarget then accepts every name that resolves to a selection.
     */
    public static void applyFilter(SpreadsheetView book, Object cell, boolean register, boolean applyContent) {
        FormulaRecalc impl = CalcFactory.create(book, book.getAppContext());
        SheetClipboard[] cells = null;
        if (cell != null) {
            if (cell instanceof SheetClipboard) {
                cells = new SheetClipboard[] { (SheetClipboard) cell };
            } else if (cell instanceof SheetClipboard[]) {
                cells = (SheetClipboard[]) cell;
            }
        }
        impl.applyToAllSheets(book, cells, register, applyContent);
    }

    /**
     * Compares by identity, not equals. A null filter accepts everything.
     */
    private boolean containsTarget(SheetClipboard[] filter, SheetClipboard candidate) {
        if (filter == null) {
            return true;
        }
        for (int i = 0; i < filter.length; i++) {
            if (filter[i] == candidate) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a token of the cell is a name resolving to a selection in filter, or to a
     * selection whose own storage matches in turn. Type 107 names are looked up on the source
     * sheet. Every other NameToken is read as an ExternalRefToken and resolved through
     * getRefTarget to the first sheet of the referenced span. Names resolving to nothing are
     * ignored, and a cell without names returns false.
     */
    private boolean matchesFilter(SheetModel2 source, SheetStorage cell, SheetClipboard[] filter) {
        SpreadsheetView book = source.getSheet();
        int sheetIndex = source.getIndex();
        FormulaToken[] items = cell.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof NameToken) {
                NameToken nameToken = (NameToken) items[i];
                String name = book.getNameAt(nameToken.nameIndex & 0xFFFF);
                short type = items[i].getType();
                SheetClipboard selection = null;
                SheetModel2 targetSheet = null;
                if (type == 107) {
                    selection = book.getNamedObject(sheetIndex, name);
                    targetSheet = source;
                } else {
                    ExternalRefToken externalToken = (ExternalRefToken) items[i];
                    Object[] refInfo = book.getRefTarget(externalToken.refIndex);
                    if (refInfo != null) {
                        CellEditor2 view = (CellEditor2) refInfo[0];
                        if (view != null) {
                            int[] refs = (int[]) refInfo[1];
                            targetSheet = view.getSheetByIndex(refs[0]);
                            selection = view.getNamedObject(targetSheet.getIndex(), name);
                        }
                    }
                }
                if (selection != null) {
                    if (this.containsTarget(filter, selection)) {
                        return true;
                    }
                    SheetStorage storage = selection.getStorage();
                    if (!storage.hasFlag(2048)) {
                        // the 2048 flag guards against cycles between named ranges
                        storage.setValid(true, 2048);
                        // The bit is cleared again after the recursive check, so it guards only
                        // the current path, and a named range reached through two different names
                        // is checked twice.
                        boolean matches = this.matchesFilter(targetSheet, storage, filter);
                        storage.setValid(false, 2048);
                        if (matches) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each sheet goes through three stages in order: the ranges of applyToMatchingCells, then the
     * shared formula areas from last to first, then plain kind 0 formulas. Every stage registers a
     * match through recalcAt and, with applyContent, hands the cells to applyCellContent.
     */
    private void applyToAllSheets(SpreadsheetView book, SheetClipboard[] filter, boolean register,
            boolean applyContent) {
        Vector sheets = book.getAllSheets();
        int size = sheets.size();
        for (int i = 0; i < size; i++) {
            SheetContent sheet = (SheetContent) sheets.get(i);
            String bookName = sheet.getSheet().getName();
            int sheetIndex = sheet.getIndex();
            this.applyToMatchingCells(sheet.getSheet().getAppContext(), bookName, sheetIndex, filter, register,
                    applyContent);
            CellArea[] areas = sheet.getAreas();
            if (areas != null) {
                for (int j = areas.length - 1; j >= 0; j--) {
                    CellArea area = areas[j];
                    int startRow = area.getLeft();
                    int startCol = area.getTop();
                    SheetStorage storage = area.getFormat();
                    // An area matches through its format cell. Its members are the kind 1 cells
                    // whose getCount() equals the area's getLevel().
                    if (this.matchesFilter(sheet, storage, filter)) {
                        FormulaRecalc.recalcAt(sheet, startRow, startCol, storage, register);
                        if (applyContent) {
                            int firstRow = area.getLeft();
                            int firstCol = area.getTop();
                            int lastRow = area.getRight();
                            int lastCol = area.getBottom();
                            int index = area.getLevel();
                            for (int row = firstRow; row <= lastRow; row++) {
                                for (int col = firstCol; col <= lastCol; col++) {
                                    Object obj = sheet.getCellObject(row, col);
                                    if (obj instanceof SheetStorage) {
                                        SheetStorage member = (SheetStorage) obj;
                                        if (member.getSize() == 1 && member.getCount() == index) {
                                            this.updater.applyCellContent(sheet, row, col, member);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Rows run from 0 to getWidth() - 1. In a row with n items only columns 0 to n - 1 are
            // checked, and rows without items are skipped.
            int width = sheet.getWidth();
            for (int row = 0; row < width; row++) {
                int itemCount = sheet.getColumnItemCount(row);
                if (itemCount > 0) {
                    for (int col = 0; col < itemCount; col++) {
                        Object obj = sheet.getCellObject(row, col);
                        if (obj instanceof CellValue) {
                            CellValue cell = (CellValue) obj;
                            if (cell.getSize() == 0 && this.matchesFilter(sheet, cell, filter)) {
                                FormulaRecalc.recalcAt(sheet, row, col, cell, register);
                                if (applyContent) {
                                    this.updater.applyCellContent(sheet, row, col, cell);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs updateSheetCells with detach false, so each selected formula is re-evaluated through
     * recalcSingleCell.
     */
    public static void updateCells(SpreadsheetView book, Vector sheets) {
        FormulaRecalc impl = CalcFactory.create(book, book.getAppContext());
        impl.updateSheetCells(book, sheets, false);
    }

    /**
     * With detach true, selected formulas are taken out of the updater queue instead, and pending
     * requests of this book are replayed quietly and dropped.
     */
    public static void updateCellsWithMode(SpreadsheetView book, Vector sheets, boolean detach) {
        FormulaRecalc impl = CalcFactory.create(book, book.getAppContext());
        impl.updateSheetCells(book, sheets, detach);
    }

    /**
     * For each sheet, the dirty state is refreshed with register false, then the RefCache entries
     * and every area are registered quietly. After that the cells from getSelectionRange are
     * handled. Pending requests belonging to this book are settled at the end.
     */
    private void updateSheetCells(SpreadsheetView book, Vector sheets, boolean detach) {
        int size = sheets.size();
        for (int i = 0; i < size; i++) {
            SheetContent sheet = (SheetContent) sheets.get(i);
            String bookName = sheet.getSheet().getName();
            int sheetIndex = sheet.getIndex();
            AppContext2 context = sheet.getSheet().getAppContext();
            this.refreshSheet(sheet, false);
            FormulaRecalc.recalcSheetByName(context, bookName, sheetIndex, false);
            CellArea[] areas = sheet.getAreas();
            if (areas != null) {
                for (int j = areas.length - 1; j >= 0; j--) {
                    CellArea area = areas[j];
                    FormulaRecalc.recalcAt(sheet, area.getLeft(), area.getTop(), area.getFormat(), false);
                }
            }
            RangeIterator iterator = sheet.getSelectionRange();
            while (iterator.hasNext()) {
                CellData cellData = (CellData) iterator.next();
                Object content = cellData.getContent();
                if (content instanceof CellValue) {
                    CellValue cell = (CellValue) content;
                    if (cell.getSize() != 3) {
                        if (detach) {
                            if (!cell.hasFlag(1024)) {
                                this.updater.removeFromQueue(cell);
                            }
                        } else {
                            FormulaRecalc.recalcSingleCell(sheet, iterator.startIndex(), iterator.endIndex(), cell);
                        }
                    }
                }
            }
        }
        // Only the pendingRefs of this instance are looked at; without any, the method ends here.
        if (this.pendingRefs == null) {
            return;
        }
        for (int i = this.pendingRefs.size() - 1; i >= 0; i--) {
            DrawRequest request = (DrawRequest) this.pendingRefs.get(i);
            SheetModel2 requestSheet = request.sheet;
            if (requestSheet.getSheet() == book) {
                // With detach, each request of this book is replayed quietly on the sheets of its
                // span and then removed. Otherwise only requests whose sheet was in the updated
                // list are removed, without a replay.
                if (detach) {
                    int index = request.index;
                    Object[] refInfo = requestSheet.getSheet().getRefTarget(index);
                    if (refInfo != null && refInfo[0] != null) {
                        SpreadsheetView refBook = (SpreadsheetView) refInfo[0];
                        int[] sheetSpan = (int[]) refInfo[1];
                        int first = sheetSpan[0];
                        int last = sheetSpan[1];
                        for (int sheetIndex = first; sheetIndex <= last; sheetIndex++) {
                            SheetContent content = (SheetContent) refBook.getItem((byte) 0, sheetIndex);
                            this.targets.add(content);
                        }
                        this.notifyDependentsQuiet(this.targets, request.area, requestSheet, request.state);
                        this.targets.clear();
                    }
                    this.pendingRefs.remove(i);
                } else if (sheets.contains(requestSheet)) {
                    this.pendingRefs.remove(i);
                }
            }
        }
    }

    /**
     * Does nothing unless the sheet's calc is enabled or running and the sheet belongs to a book.
     * markFullCalc runs whatever the kind. Kind 0 cells are evaluated quietly, and every cell
     * without the 1024 bit is then removed from the updater queue.
     */
    public static void recalcSingleCell(SheetModel2 sheet, int row, int col, SheetStorage cell) {
        if (sheet.isCalcEnabled() || sheet.isCalcRunning()) {
            if (sheet.getSheet() != null) {
                AppContext2 context = sheet.getSheet().getAppContext();
                FormulaRecalc impl = CalcFactory.create(sheet.getSheet(), context);
                impl.updater.markFullCalc();
                if (cell.getSize() == 0) {
                    impl.evaluateCell(sheet, row, col, cell, false);
                }
                if (!cell.hasFlag(1024)) {
                    impl.updater.removeFromQueue((CellValue) cell);
                }
            }
        }
    }

    /**
     * Relies on the sheet, row and column stored in the cell by pushTask, evaluateCell or
     * recalcSheetList. A cell with no stored sheet is ignored.
     */
    public static void recalcCell(SheetStorage cell) {
        SheetContent sheet = (SheetContent) ((CellValue) cell).sheet;
        if (sheet != null) {
            FormulaRecalc.recalcSingleCell(sheet, ((CellValue) cell).row, ((CellValue) cell).column, cell);
        }
    }

    /**
     * Quietly re-evaluates kind 0 formulas in the rectangle and removes each found cell from the
     * updater queue. markFullCalc runs only when at least one stored cell was found, so an empty
     * rectangle changes nothing.
     */
    public static void recalcRange(SheetContent sheet, int firstRow, int firstCol, int lastRow, int lastCol) {
        AppContext2 context = sheet.getSheet().getAppContext();
        FormulaRecalc impl = CalcFactory.create(sheet.getSheet(), context);
        boolean found = false;
        RangeIterator iterator = sheet.getRangeView(firstRow, firstCol, lastRow, lastCol);
        while (iterator.hasNext()) {
            CellData cellData = (CellData) iterator.next();
            if (cellData != null) {
                Object content = cellData.getContent();
                if (content instanceof SheetStorage) {
                    found = true;
                    SheetStorage cell = (SheetStorage) content;
                    if (cell.getSize() == 0) {
                        impl.evaluateCell(sheet, iterator.startIndex(), iterator.endIndex(), cell, false);
                    }
                    // A cell stays queued if it carries the 1024 bit, or if the book is restricted
                    // and the cell carries the 16384 bit.
                    if (!cell.hasFlag(1024) && (!sheet.getSheet().isRestricted() || !cell.hasFlag(16384))) {
                        impl.updater.removeFromQueue((CellValue) cell);
                    }
                }
            }
        }
        if (found) {
            impl.updater.markFullCalc();
        }
    }

    /**
     * Like recalcRange, but registers with notifyDependents and leaves the updater queue
     * untouched.
     */
    public static void recalcRangeForced(SheetContent sheet, int firstRow, int firstCol, int lastRow, int lastCol) {
        AppContext2 context = sheet.getSheet().getAppContext();
        FormulaRecalc impl = CalcFactory.create(sheet.getSheet(), context);
        boolean found = false;
        RangeIterator iterator = sheet.getRangeView(firstRow, firstCol, lastRow, lastCol);
        while (iterator.hasNext()) {
            CellData cellData = (CellData) iterator.next();
            if (cellData != null) {
                Object content = cellData.getContent();
                if (content instanceof SheetStorage) {
                    found = true;
                    SheetStorage cell = (SheetStorage) content;
                    if (cell.getSize() == 0) {
                        impl.evaluateCell(sheet, iterator.startIndex(), iterator.endIndex(), cell, true);
                    }
                }
            }
        }
        if (found) {
            impl.updater.markFullCalc();
        }
    }

    /**
     * Requests a full calculation and then registers target. target may be a formula cell, a
     * shared formula area, a SheetState or a DependentEntry; evaluateCell ignores any other type.
     */
    public static void recalcAt(SheetModel2 sheet, int row, int col, Object target, boolean register) {
        AppContext2 context = sheet.getSheet().getAppContext();
        FormulaRecalc impl = CalcFactory.create(sheet.getSheet(), context);
        impl.updater.markFullCalc();
        impl.evaluateCell(sheet, row, col, target, register);
    }

    /**
     * Takes the position from the fields stored in the cell.
     */
    public static void recalcCellWith(SheetStorage cell, boolean register) {
        SheetContent sheet = (SheetContent) ((CellValue) cell).sheet;
        FormulaRecalc.recalcAt(sheet, ((CellValue) cell).row, ((CellValue) cell).column, cell, register);
    }

    /**
     * Works out the formula behind target. For each range the formula's tokens read, it registers
     * that range in the caches of the sheets involved, keyed by the cell, area or state. The
     * method is synchronized because it clears and refills the instance's shared scratch lists.
     * Nothing happens unless the sheet's calc is enabled or running.
     */
    private synchronized void evaluateCell(SheetModel2 source, int row, int col, Object target, boolean register) {
        if (source.isCalcEnabled() || source.isCalcRunning()) {
            int kind = -1;
            CellValue cell = null;
            RangeSelection area = null;
            SheetState state = null;
            DependentEntry entry = null;
            // A kind 1 cell is replaced by its area's format cell, with getCount() selecting the
            // area, and a kind 2 cell brings its SheetState.
            if (target instanceof CellValue) {
                cell = (CellValue) target;
                kind = cell.getSize();
                if (kind == 1) {
                    int index = cell.getCount();
                    area = (RangeSelection) source.getAreas()[index];
                    cell = (CellValue) area.getFormat();
                } else if (kind == 2) {
                    state = RangeHelper.getSheetState(source, cell.getCount());
                }
            } else if (target instanceof RangeSelection) {
                kind = 1;
                area = (RangeSelection) target;
                cell = (CellValue) area.getFormat();
            } else if (target instanceof SheetState) {
                kind = 2;
                state = (SheetState) target;
                Object obj = source.getCellObject(state.getLeft(), state.getTop());
                if (obj instanceof CellValue) {
                    cell = (CellValue) obj;
                } else {
                    return;
                }
            } else if (target instanceof DependentEntry) {
                kind = 3;
                entry = (DependentEntry) target;
            } else {
                return;
            }
            // Clearing visited here means deduplication spans one call only.
            this.visited.clear();
            this.affected.clear();
            this.rangeMarks.clearMarks();
            // Each member of a shared formula reads a shifted copy of the reference, so each
            // reference is widened to the rectangle covering what all members read. The shift mode
            // records how it was widened, for buildDependencyChain.
            if (kind == 1) {
                FormulaToken[] items = cell.getItems();
                CellDrawing.collectDrawables(source.getSheet(), source, row, col, items, null, this.affected,
                        true, false, false, false);
                int size = this.affected.size();
                // A formula that reads no ranges registers nothing.
                if (size == 0) {
                    return;
                }
                for (int i = 0; i < size; i++) {
                    CellPos position = (CellPos) this.affected.get(i);
                    // how the referenced range moves across the shared formula area
                    int shiftMode = 0;
                    int refRow = position.row;
                    int refCol = position.col;
                    boolean rowAbsolute = position.rowAbsolute;
                    boolean colAbsolute = position.colAbsolute;
                    // For a span, startFlag gives the end row's absoluteness and endFlag the end
                    // column's.
                    if (position instanceof SpanPos) {
                        SpanPos span = (SpanPos) position;
                        int endRow = span.endRow;
                        int endCol = span.endCol;
                        boolean endRowAbsolute = span.startFlag;
                        boolean endColAbsolute = span.endFlag;
                        // All four parts absolute: every member reads the same range, so it is
                        // used as written.
                        if (rowAbsolute && colAbsolute && endRowAbsolute && endColAbsolute) {
                            this.workRect.setBounds(refRow, refCol, endRow, endCol);
                            shiftMode = 0;
                        } else if (rowAbsolute && endRowAbsolute && !colAbsolute && !endColAbsolute) {
                            int colOffset = area.getColumn() - refCol;
                            int endColOffset = area.getColumn() - endCol;
                            this.workRect.setBounds(refRow, area.getTop() - colOffset, endRow,
                                    area.getBottom() - endColOffset);
                            shiftMode = 5;
                        } else if (!rowAbsolute && !endRowAbsolute && colAbsolute && endColAbsolute) {
                            int rowOffset = area.getRow() - refRow;
                            int endRowOffset = area.getRow() - endRow;
                            this.workRect.setBounds(area.getLeft() - rowOffset, refCol, area.getRight() - endRowOffset,
                                    endCol);
                            shiftMode = 6;
                        } else if (!rowAbsolute && !endRowAbsolute && !colAbsolute && !endColAbsolute) {
                            int rowOffset = area.getRow() - refRow;
                            int colOffset = area.getColumn() - refCol;
                            int endRowOffset = area.getRow() - endRow;
                            int endColOffset = area.getColumn() - endCol;
                            this.workRect.setBounds(area.getLeft() - rowOffset, area.getTop() - colOffset,
                                    area.getRight() - endRowOffset, area.getBottom() - endColOffset);
                            shiftMode = 4;
                        } else if (rowAbsolute && !endRowAbsolute && !colAbsolute && !endColAbsolute) {
                            int colOffset = area.getColumn() - refCol;
                            int endRowOffset = area.getRow() - endRow;
                            int endColOffset = area.getColumn() - endCol;
                            this.workRect.setBounds(refRow, area.getTop() - colOffset, area.getRight() - endRowOffset,
                                    area.getBottom() - endColOffset);
                            shiftMode = 7;
                        } else if (rowAbsolute && !endRowAbsolute && colAbsolute && !endColAbsolute) {
                            int endRowOffset = area.getRow() - endRow;
                            int endColOffset = area.getColumn() - endCol;
                            this.workRect.setBounds(refRow, refCol, area.getRight() - endRowOffset,
                                    area.getBottom() - endColOffset);
                            shiftMode = 8;
                        }
                    } else if (rowAbsolute && colAbsolute) {
                        this.workRect.setBounds(refRow, refCol, refRow, refCol);
                        shiftMode = 0;
                    } else if (rowAbsolute) {
                        int colOffset = area.getColumn() - refCol;
                        this.workRect.setBounds(refRow, area.getTop() - colOffset, refRow,
                                area.getBottom() - colOffset);
                        shiftMode = 2;
                    } else if (colAbsolute) {
                        int rowOffset = area.getRow() - refRow;
                        this.workRect.setBounds(area.getLeft() - rowOffset, refCol, area.getRight() - rowOffset,
                                refCol);
                        shiftMode = 3;
                    } else {
                        int rowOffset = area.getRow() - refRow;
                        int colOffset = area.getColumn() - refCol;
                        this.workRect.setBounds(area.getLeft() - rowOffset, area.getTop() - colOffset,
                                area.getRight() - rowOffset, area.getBottom() - colOffset);
                        shiftMode = 1;
                    }
                    // outer is clamped to the sheet limits. If clamping moved an edge, the key
                    // keeps the unclamped rectangle, so buildDependencyChain measures offsets from
                    // the true base. For example, a member in row 0 reading the row above gives
                    // top -1, which is clamped to 0.
                    CellRange outer = (CellRange) this.workRect.clone();
                    ExtendedKey extKey;
                    if (this.clampRect(outer)) {
                        extKey = new ExtendedKey((CellRange) this.workRect.clone(), area, shiftMode, true);
                    } else {
                        extKey = new ExtendedKey(null, area, shiftMode, false);
                    }
                    CellRange rect = null;
                    // While recording, slot i of rectPool receives the clamped rectangle, which
                    // propagateDirty later scans.
                    if (this.recording) {
                        this.growRectPool(i + 1);
                        rect = (CellRange) this.rectPool.get(i);
                        rect.setBounds(outer.getFirstRow(), outer.getFirstCol(), outer.getLastRow(),
                                outer.getLastCol());
                    }
                    // A reference resolved through ref info: with register a DrawRequest is kept
                    // for notifyPending, and mark -2 keeps propagateDirty away from it.
                    if (position instanceof TaggedSpanPos) {
                        int tag = ((TaggedSpanPos) position).tag;
                        if (register) {
                            // The pending list is created only once something needs to be kept.
                            if (this.pendingRefs == null) {
                                this.pendingRefs = new ArrayList(3);
                            }
                            CellRange outerCopy = (CellRange) this.workRect.clone();
                            DrawRequest request = new DrawRequest(source, extKey, tag, outerCopy);
                            this.pendingRefs.add(request);
                        }
                        if (this.recording) {
                            this.rangeMarks.addMark(-2L);
                        }
                        // With no target book the reference is skipped, after its mark and request
                        // have been recorded.
                        Object[] refInfo = source.getSheet().getRefTarget(tag);
                        if (refInfo == null || refInfo[0] == null) {
                            continue;
                        }
                        SpreadsheetView book = (SpreadsheetView) refInfo[0];
                        int[] refs = (int[]) refInfo[1];
                        int first = refs[0];
                        int last = refs[1];
                        for (int sheetIndex = first; sheetIndex <= last; sheetIndex++) {
                            SheetContent content = (SheetContent) book.getItem((byte) 0, sheetIndex);
                            this.targets.add(content);
                        }
                    } else if (position instanceof StyledSpanPos) {
                        StyledSpanPos styledSpan = (StyledSpanPos) position;
                        SpreadsheetView book = styledSpan.getStyle();
                        int first = styledSpan.getLayer();
                        int last = styledSpan.getDepth();
                        for (int sheetIndex = first; sheetIndex <= last; sheetIndex++) {
                            SheetContent content = (SheetContent) book.getItem((byte) 0, sheetIndex);
                            this.targets.add(content);
                        }
                        if (this.recording) {
                            long firstBits = first;
                            long mark = firstBits << 32 | last;
                            this.rangeMarks.addMark(mark);
                        }
                    } else if (position instanceof ModelSpanPos) {
                        SheetContent target2 = ((ModelSpanPos) position).getModel();
                        this.targets.add(target2);
                        if (this.recording) {
                            if ((rect.getLastRow() - rect.getFirstRow() + 1)
                                    * (rect.getLastCol() - rect.getFirstCol() + 1) > 16
                                    && this.isRangeDependent(target2, rect)) {
                                this.rangeMarks.addMark(-3L);
                            } else {
                                int sheetIdx = target2.getSheet().indexOfSheet(target2);
                                long sheetBits = sheetIdx;
                                long mark = sheetBits << 32 | sheetIdx;
                                this.rangeMarks.addMark(mark);
                            }
                        }
                    } else if (position instanceof ModelCellPos) {
                        SheetContent target2 = ((ModelCellPos) position).getModel();
                        this.targets.add(target2);
                        if (this.recording) {
                            int sheetIdx = target2.getSheet().indexOfSheet(target2);
                            long sheetBits = sheetIdx;
                            long mark = sheetBits << 32 | sheetIdx;
                            this.rangeMarks.addMark(mark);
                        }
                    } else {
                        this.targets.add(source);
                        if (this.recording) {
                            if ((rect.getLastRow() - rect.getFirstRow() + 1)
                                    * (rect.getLastCol() - rect.getFirstCol() + 1) > 16
                                    && this.isRangeDependent(source, rect)) {
                                this.rangeMarks.addMark(-3L);
                            } else {
                                this.rangeMarks.addMark(-1L);
                            }
                        }
                    }
                    // Only references resolved through ref info can leave targets empty, and they
                    // are skipped here.
                    if (this.targets.isEmpty()) {
                        continue;
                    }
                    // register chooses between a deduplicated paint that creates caches and the
                    // quiet variant.
                    if (register) {
                        this.notifyDependents(this.targets, outer, source, extKey);
                    } else {
                        this.notifyDependentsQuiet(this.targets, outer, source, extKey);
                    }
                    this.targets.clear();
                }
            } else if (kind != 0 && kind != 2) {
                if (kind == 3) {
                    this.targets.add(source);
                    // The rectangle is built from the entry's getTop, getLeft, getRow and getCol,
                    // in that order.
                    this.workRect.setBounds(entry.getTop(), entry.getLeft(), entry.getRow(), entry.getCol());
                    if (register) {
                        this.notifyDependents(this.targets, this.workRect, source, entry);
                    } else {
                        this.notifyDependentsQuiet(this.targets, this.workRect, source, entry);
                    }
                    this.targets.clear();
                }
            } else {
                // The position is stored in the cell only when registering.
                if (kind == 0 && register) {
                    cell.sheet = source;
                    cell.row = row;
                    cell.column = (short) col;
                }
                FormulaToken[] items = cell.getItems();
                CellDrawing.collectDrawables(source.getSheet(), source, row, col, items, null, this.affected,
                        false, false, false, false);
                int size = this.affected.size();
                if (size == 0) {
                    return;
                }
                // The cache key is the cell itself for kind 0 and the SheetState for kind 2.
                ViewState source2;
                if (kind == 0) {
                    source2 = cell;
                } else {
                    source2 = state;
                }
                for (int i = 0; i < size; i++) {
                    CellPos position = (CellPos) this.affected.get(i);
                    int refRow = position.row;
                    int refCol = position.col;
                    if (position instanceof SpanPos) {
                        int endRow = ((SpanPos) position).endRow;
                        int endCol = ((SpanPos) position).endCol;
                        this.workRect.setBounds(refRow, refCol, endRow, endCol);
                    } else {
                        this.workRect.setBounds(refRow, refCol, refRow, refCol);
                    }
                    // Positions carrying -1 coordinates are unresolved and are skipped before any
                    // rectangle or mark is recorded.
                    if (this.workRect.getTop() == -1 || this.workRect.getLeft() == -1 || this.workRect.getRight() == -1
                            || this.workRect.getRight() == -1) {
                        continue;
                    }
                    CellRange rect = null;
                    if (this.recording) {
                        this.growRectPool(i + 1);
                        rect = (CellRange) this.rectPool.get(i);
                        rect.setBounds(this.workRect.getFirstRow(), this.workRect.getFirstCol(),
                                this.workRect.getLastRow(), this.workRect.getLastCol());
                    }
                    if (position instanceof TaggedSpanPos) {
                        int tag = ((TaggedSpanPos) position).tag;
                        if (register) {
                            if (this.pendingRefs == null) {
                                this.pendingRefs = new ArrayList(3);
                            }
                            CellRange workCopy = (CellRange) this.workRect.clone();
                            DrawRequest request = new DrawRequest(source, source2, tag, workCopy);
                            this.pendingRefs.add(request);
                        }
                        if (this.recording) {
                            this.rangeMarks.addMark(-2L);
                        }
                        Object[] refInfo = source.getSheet().getRefTarget(tag);
                        if (refInfo == null || refInfo[0] == null) {
                            continue;
                        }
                        SpreadsheetView book = (SpreadsheetView) refInfo[0];
                        int[] refs = (int[]) refInfo[1];
                        int first = refs[0];
                        int last = refs[1];
                        for (int sheetIndex = first; sheetIndex <= last; sheetIndex++) {
                            SheetContent content = (SheetContent) book.getItem((byte) 0, sheetIndex);
                            this.targets.add(content);
                        }
                    } else if (position instanceof StyledSpanPos) {
                        StyledSpanPos styledSpan = (StyledSpanPos) position;
                        SpreadsheetView book = styledSpan.getStyle();
                        int first = styledSpan.getLayer();
                        int last = styledSpan.getDepth();
                        for (int sheetIndex = first; sheetIndex <= last; sheetIndex++) {
                            SheetContent content = (SheetContent) book.getItem((byte) 0, sheetIndex);
                            this.targets.add(content);
                        }
                        if (this.recording) {
                            long firstBits = first;
                            long mark = firstBits << 32 | last;
                            this.rangeMarks.addMark(mark);
                        }
                    } else if (position instanceof ModelSpanPos) {
                        SheetContent content = ((ModelSpanPos) position).getModel();
                        this.targets.add(content);
                        if (this.recording) {
                            if ((rect.getLastRow() - rect.getFirstRow() + 1)
                                    * (rect.getLastCol() - rect.getFirstCol() + 1) > 16
                                    && this.isRangeDependent(content, rect)) {
                                this.rangeMarks.addMark(-3L);
                            } else {
                                int sheetIdx = content.getSheet().indexOfSheet(content);
                                long sheetBits = sheetIdx;
                                long mark = sheetBits << 32 | sheetIdx;
                                this.rangeMarks.addMark(mark);
                            }
                        }
                    } else if (position instanceof ModelCellPos) {
                        SheetContent content = ((ModelCellPos) position).getModel();
                        this.targets.add(content);
                        if (this.recording) {
                            int sheetIdx = content.getSheet().indexOfSheet(content);
                            long sheetBits = sheetIdx;
                            long mark = sheetBits << 32 | sheetIdx;
                            this.rangeMarks.addMark(mark);
                        }
                    } else {
                        this.targets.add(source);
                        if (this.recording) {
                            if ((rect.getLastRow() - rect.getFirstRow() + 1)
                                    * (rect.getLastCol() - rect.getFirstCol() + 1) > 16
                                    && this.isRangeDependent(source, rect)) {
                                this.rangeMarks.addMark(-3L);
                            } else {
                                this.rangeMarks.addMark(-1L);
                            }
                        }
                    }
                    if (this.targets.isEmpty()) {
                        continue;
                    }
                    if (register) {
                        this.notifyDependents(this.targets, this.workRect, source, source2);
                    } else {
                        this.notifyDependentsQuiet(this.targets, this.workRect, source, source2);
                    }
                    this.targets.clear();
                }
            }
        }
    }

    /**
     * Clamps rows to 0 through 1048575 and columns to 0 through 16383, and returns whether any
     * edge moved. For example, rows -1 to 3 become 0 to 3 and the result is true.
     */
    private boolean clampRect(CellRange range) {
        boolean clamped = false;
        if (range.getTop() < 0) {
            range.setTop(0);
            clamped = true;
        }
        if (range.getBottom() > 1048575) {
            range.setBottom(1048575);
            clamped = true;
        }
        if (range.getLeft() < 0) {
            range.setLeft(0);
            clamped = true;
        }
        if (range.getRight() > 16383) {
            range.setRight(16383);
            clamped = true;
        }
        return clamped;
    }

    /**
     * Registers range with each target sheet's cache. The cache is created on first use, and
     * entries already painted during this call are skipped.
     */
    private void notifyDependents(ArrayList targets, CellRange range, SheetModel2 source, ViewState key) {
        for (int i = targets.size() - 1; i >= 0; i--) {
            SheetModel2 target = (SheetModel2) targets.get(i);
            if (target == null) {
                continue;
            }
            TiledCache canvas = ((SheetContent) target).paintState;
            if (canvas == null) {
                ((SheetContent) target).paintState = new TiledCache();
                canvas = ((SheetContent) target).paintState;
            }
            // workRect is reused for the next reference, so it is cloned before a key or cache can
            // hold it.
            if (range == this.workRect) {
                range = (CellRange) range.clone();
            }
            // Deduplication works through visited.contains on the key built from target, range,
            // source and key.
            CacheKey cacheKey = new CacheKey(target, range, source, key);
            if (!this.visited.contains(cacheKey)) {
                this.visited.add(cacheKey);
                // Under tracking, changeDetected is reset before the paint. If
                // flagChangeIfTracking is not called before the paint returns, changedDuringPass
                // is raised for recalculateSheet.
                if (tracking) {
                    changeDetected = false;
                }
                // source is passed only when painting into another sheet. For the formula's own
                // sheet it is null.
                canvas.paint(range, target == source ? null : source, key, true, this.recalcMode);
                if (tracking && !changeDetected) {
                    changedDuringPass = true;
                }
            }
        }
    }

    /**
     * True only when the sheet has a cache and that cache contains the whole range; a sheet
     * without a cache returns false.
     */
    public boolean isRangeDependent(SheetModel2 target, CellRange range) {
        TiledCache canvas = ((SheetContent) target).paintState;
        if (canvas == null) {
            return false;
        }
        return canvas.contains(range);
    }

    /**
     * Edges of type SheetEdge carry their own sheet; all others belong to the sheet being queried.
     */
    private SheetModel2 resolveSource(SheetModel2 source, EdgeNode focus) {
        if (focus instanceof SheetEdge) {
            return ((SheetEdge) focus).sheet;
        }
        return source;
    }

    /**
     * Maps a changed range on source to the formula cells that read it. Each cache hit's payload
     * is turned into a RecalcNode whose area is the affected region and whose sheet holds the
     * formula. Nodes come from the pool, and the returned head lists them newest first. A negative
     * bottom or right, or a sheet without a cache, yields null.
     */
    public RecalcNode buildDependencyChain(SheetModel2 source, CellRange range, boolean collectEntries) {
        if (range.getBottom() < 0 || range.getRight() < 0) {
            return null;
        }
        TiledCache canvas = ((SheetContent) source).paintState;
        if (canvas == null) {
            return null;
        }
        // Earlier chain state is dropped, but earlier nodes are not returned to the pool here.
        this.chainHead = null;
        this.firstItem = null;
        this.hits.clear();
        canvas.collect(range, this.hits);
        // Hits are walked from last to first, and every node is prepended.
        for (int i = this.hits.size() - 1; i >= 0; i--) {
            FrameEdge entry = (FrameEdge) this.hits.get(i);
            for (EdgeNode child = entry.first; child != null; child = child.next) {
                ViewState payload = child.payload;
                ExtendedKey extKey = null;
                CellRange clampedRange = null;
                boolean isExtended;
                int mode;
                // Only keys created for shared formula areas carry a shift mode. Every other
                // payload is treated as mode 0.
                if (payload instanceof ExtendedKey) {
                    isExtended = true;
                    extKey = (ExtendedKey) payload;
                    mode = extKey.mode;
                    // When evaluateCell had to clamp, extKey.area is the unclamped rectangle, and
                    // offsets below are measured from it instead of the hit's own range.
                    if (extKey.hasArea) {
                        clampedRange = extKey.area;
                    }
                } else {
                    isExtended = false;
                    mode = 0;
                }
                switch (mode) {
                // Mode 0: the whole area, the whole SheetState, or the single formula cell is
                // affected.
                case 0: {
                    RecalcNode node = this.obtainChainItem();
                    CellRange nodeRange = node.area;
                    if (isExtended) {
                        RangeSelection area = extKey.selection;
                        nodeRange.setBounds(area.getLeft(), area.getTop(), area.getRight(), area.getBottom());
                    } else if (payload instanceof SheetState) {
                        SheetState state = (SheetState) payload;
                        nodeRange.setBounds(state.getLeft(), state.getTop(), state.getRight(), state.getBottom());
                    } else {
                        // A DependentEntry is added to dirtyCells once, if collectEntries is true,
                        // and its node goes back to the pool. Other payload types add nothing.
                        if (!(payload instanceof CellValue)) {
                            if (payload instanceof DependentEntry) {
                                if (collectEntries) {
                                    DependentEntry dep = (DependentEntry) payload;
                                    if (!dep.queued) {
                                        this.dirtyCells.add(dep);
                                        dep.queued = true;
                                    }
                                }
                                this.releaseChainItem(node);
                            }
                            break;
                        }
                        CellValue cell = (CellValue) payload;
                        int cellRow = cell.row;
                        int cellCol = cell.column & 0xFFFF;
                        nodeRange.setBounds(cellRow, cellCol, cellRow, cellCol);
                    }
                    node.sheet = this.resolveSource(source, child);
                    this.pushChainItem(node);
                    break;
                }
                // Mode 1, a fully relative cell: the overlap is shifted from the base's corner to
                // the area's corner. With base rows 9 to 13, column 1, an area starting at (10, 2)
                // and a change at (11, 1), the result is (12, 2), the member reading (11, 1).
                case 1:
                    if (isExtended) {
                        RangeSelection area = extKey.selection;
                        int firstRow = area.getLeft();
                        int firstCol = area.getTop();
                        CellRange base = clampedRange == null ? entry.range : clampedRange;
                        RecalcNode node = this.intersectRects(range, base);
                        FormulaRecalc.shiftRect(node, firstRow - base.getTop(), firstCol - base.getLeft());
                        node.sheet = this.resolveSource(source, child);
                        this.pushChainItem(node);
                    }
                    break;
                // Mode 2, absolute row: every member row reads that row, and only the columns are
                // shifted.
                case 2:
                    if (isExtended) {
                        RangeSelection area = extKey.selection;
                        int firstRow = area.getLeft();
                        int firstCol = area.getTop();
                        int lastRow = area.getRight();
                        CellRange base = clampedRange == null ? entry.range : clampedRange;
                        RecalcNode node = this.intersectRects(range, base);
                        node.area.setTop(firstRow);
                        node.area.setBottom(lastRow);
                        FormulaRecalc.shiftRect(node, 0, firstCol - base.getLeft());
                        node.sheet = this.resolveSource(source, child);
                        this.pushChainItem(node);
                    }
                    break;
                // Mode 3, absolute column: every member column is affected, and only the rows are
                // shifted.
                case 3:
                    if (isExtended) {
                        RangeSelection area = extKey.selection;
                        int firstRow = area.getLeft();
                        int firstCol = area.getTop();
                        int lastCol = area.getBottom();
                        CellRange base = clampedRange == null ? entry.range : clampedRange;
                        RecalcNode node = this.intersectRects(range, base);
                        node.area.setLeft(firstCol);
                        node.area.setRight(lastCol);
                        FormulaRecalc.shiftRect(node, firstRow - base.getTop(), 0);
                        node.sheet = this.resolveSource(source, child);
                        this.pushChainItem(node);
                    }
                    break;
                // Mode 4, a relative span: the top moves by the bottom offset and the bottom by
                // the top offset. With base rows 8 to 13, area rows 10 to 14 and a change in row
                // 11, the top becomes 11 + 1 and the bottom 11 + 2, so rows 12 to 13 are affected.
                case 4:
                    if (isExtended) {
                        CellRange base = clampedRange == null ? entry.range : clampedRange;
                        RecalcNode node = this.intersectRects(range, base);
                        RangeSelection area = extKey.selection;
                        int firstRow = area.getLeft();
                        int firstCol = area.getTop();
                        int lastRow = area.getRight();
                        int lastCol = area.getBottom();
                        FormulaRecalc.adjustRect(node, firstRow - base.getTop(), firstCol - base.getLeft(),
                                lastRow - base.getBottom(), lastCol - base.getRight());
                        // The result is cut to the area's own bounds, so no rows or columns
                        // outside the shared formula are reported.
                        RecalcNode bounds = this.obtainChainItem();
                        bounds.area.setBounds(firstRow, firstCol, lastRow, lastCol);
                        RecalcNode candidate = this.intersectRects(node.area, bounds.area);
                        candidate.sheet = this.resolveSource(source, child);
                        this.pushChainItem(candidate);
                    }
                    break;
                // Mode 5: columns are adjusted as in mode 4, and all member rows are affected.
                case 5:
                    if (isExtended) {
                        CellRange base = clampedRange == null ? entry.range : clampedRange;
                        RecalcNode node = this.intersectRects(range, base);
                        RangeSelection area = extKey.selection;
                        int firstRow = area.getLeft();
                        int firstCol = area.getTop();
                        int lastRow = area.getRight();
                        int lastCol = area.getBottom();
                        FormulaRecalc.adjustRect(node, 0, firstCol - base.getLeft(), 0, lastCol - base.getRight());
                        node.area.setTop(firstRow);
                        node.area.setBottom(lastRow);
                        RecalcNode bounds = this.obtainChainItem();
                        bounds.area.setBounds(firstRow, firstCol, lastRow, lastCol);
                        RecalcNode candidate = this.intersectRects(node.area, bounds.area);
                        candidate.sheet = this.resolveSource(source, child);
                        this.pushChainItem(candidate);
                    }
                    break;
                // Mode 6: rows are adjusted as in mode 4, and all member columns are affected.
                case 6:
                    if (isExtended) {
                        CellRange base = clampedRange == null ? entry.range : clampedRange;
                        RecalcNode node = this.intersectRects(range, base);
                        RangeSelection area = extKey.selection;
                        int firstRow = area.getLeft();
                        int firstCol = area.getTop();
                        int lastRow = area.getRight();
                        int lastCol = area.getBottom();
                        FormulaRecalc.adjustRect(node, firstRow - base.getTop(), 0, lastRow - base.getBottom(), 0);
                        node.area.setLeft(firstCol);
                        node.area.setRight(lastCol);
                        RecalcNode bounds = this.obtainChainItem();
                        bounds.area.setBounds(firstRow, firstCol, lastRow, lastCol);
                        RecalcNode candidate = this.intersectRects(node.area, bounds.area);
                        candidate.sheet = this.resolveSource(source, child);
                        this.pushChainItem(candidate);
                    }
                    break;
                // Mode 7: the bottom and right edges are adjusted, and the top is pinned to the
                // area's first row.
                case 7:
                    if (isExtended) {
                        CellRange base = clampedRange == null ? entry.range : clampedRange;
                        RecalcNode node = this.intersectRects(range, base);
                        RangeSelection area = extKey.selection;
                        int firstRow = area.getLeft();
                        int firstCol = area.getTop();
                        int lastRow = area.getRight();
                        int lastCol = area.getBottom();
                        FormulaRecalc.adjustRect(node, firstRow - base.getTop(), firstCol - base.getLeft(), 0,
                                lastCol - base.getRight());
                        node.area.setTop(firstRow);
                        RecalcNode bounds = this.obtainChainItem();
                        bounds.area.setBounds(firstRow, firstCol, lastRow, lastCol);
                        RecalcNode candidate = this.intersectRects(node.area, bounds.area);
                        candidate.sheet = this.resolveSource(source, child);
                        this.pushChainItem(candidate);
                    }
                    break;
                // Mode 8: the fixed start cell means every member from the first row down may be
                // affected. The columns are then re-ordered so that left does not exceed right.
                case 8:
                    if (isExtended) {
                        CellRange base = clampedRange == null ? entry.range : clampedRange;
                        RecalcNode node = this.intersectRects(range, base);
                        RangeSelection area = extKey.selection;
                        int firstRow = area.getLeft();
                        int firstCol = area.getTop();
                        int lastRow = area.getRight();
                        int lastCol = area.getBottom();
                        FormulaRecalc.adjustRect(node, firstRow - base.getTop(), firstCol - base.getLeft(), 0, 0);
                        node.area.setTop(firstRow);
                        int tempLeft = node.area.getFirstCol();
                        int tempRight = node.area.getLastCol();
                        if (tempLeft > tempRight) {
                            node.area.setLeft(tempRight);
                            node.area.setRight(firstCol);
                        } else {
                            node.area.setLeft(firstCol);
                        }
                        RecalcNode bounds = this.obtainChainItem();
                        bounds.area.setBounds(firstRow, firstCol, lastRow, lastCol);
                        RecalcNode candidate = this.intersectRects(node.area, bounds.area);
                        candidate.sheet = this.resolveSource(source, child);
                        this.pushChainItem(candidate);
                    }
                    break;
                default:
                    break;
                }
            }
        }
        this.hits.clear();
        return this.chainHead;
    }

    public RecalcNode getFirstItem() {
        return this.firstItem;
    }

    /**
     * Returns the live list, which clearDirtyCells empties.
     */
    public ArrayList getDirtyCells() {
        return this.dirtyCells;
    }

    /**
     * Returns a node from the pool holding the overlap, or null when either rectangle is null or
     * they do not meet. Touching edges count as overlap. For example, (5,2)-(9,6) and (7,4)-(12,8)
     * give (7,4)-(9,6).
     */
    private RecalcNode intersectRects(CellRange first, CellRange second) {
        if (first != null && second != null) {
            int y1 = first.getTop();
            int x1 = first.getLeft();
            int y2 = first.getBottom();
            int x2 = first.getRight();
            int bTop = second.getTop();
            int bLeft = second.getLeft();
            int bBottom = second.getBottom();
            int bRight = second.getRight();
            if (x1 <= bRight && y1 <= bBottom && x2 >= bLeft && y2 >= bTop) {
                RecalcNode item = this.obtainChainItem();
                item.area.setBounds(Math.max(y1, bTop), Math.max(x1, bLeft), Math.min(y2, bBottom),
                        Math.min(x2, bRight));
                return item;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Moves all four edges, so the size of the rectangle does not change.
     */
    private static void shiftRect(RecalcNode node, int rowDelta, int colDelta) {
        CellRange area = node.area;
        int top = area.getTop();
        int left = area.getLeft();
        int bottom = area.getBottom();
        int right = area.getRight();
        top += rowDelta;
        bottom += rowDelta;
        left += colDelta;
        right += colDelta;
        area.setBounds(top, left, bottom, right);
    }

    /**
     * The deltas arrive in the order bottom, right, top, left, which callers rely on to swap the
     * base offsets as mode 4 shows.
     */
    private static void adjustRect(RecalcNode node, int bottomDelta, int rightDelta, int topDelta, int leftDelta) {
        CellRange area = node.area;
        int top = area.getTop();
        int left = area.getLeft();
        int bottom = area.getBottom();
        int right = area.getRight();
        top += topDelta;
        bottom += bottomDelta;
        left += leftDelta;
        right += rightDelta;
        area.setBounds(top, left, bottom, right);
    }

    /**
     * Packs a position as row << 8 | col and compares it with the range's top-left packed the same
     * way. For example, (2, 5) packs to 517 against 515 for (2, 3), so the result is 1.
     */
    public static int compareTopLeft(int row, int col, CellRange range) {
        int posAddr = row << 8 | col;
        int rangeAddr = range.getTop() << 8 | range.getLeft();
        return posAddr < rangeAddr ? -1 : posAddr == rangeAddr ? 0 : 1;
    }

    /**
     * Compares the first range's packed bottom-right with the second's packed top-left. -1 means
     * the first ends before the second begins in that order.
     */
    public static int compareBottomRight(CellRange first, CellRange second) {
        int bottomRight = first.getBottom() << 8 | first.getRight();
        int topLeft = second.getTop() << 8 | second.getLeft();
        return bottomRight < topLeft ? -1 : bottomRight == topLeft ? 0 : 1;
    }

    /**
     * Orders cache edges by their ranges' packed top-left corners.
     */
    public static int compareChainItems(FrameEdge first, FrameEdge second) {
        CellRange firstRange = first.range;
        CellRange secondRange = second.range;
        int topLeft1 = firstRange.getTop() << 8 | firstRange.getLeft();
        int topLeft2 = secondRange.getTop() << 8 | secondRange.getLeft();
        return topLeft1 < topLeft2 ? -1 : topLeft1 == topLeft2 ? 0 : 1;
    }

    /**
     * Paints without registration or recalculation mode, without deduplication and without
     * creating a missing cache.
     */
    private static void notifyDependentsQuiet(ArrayList targets, CellRange range, SheetModel2 source, ViewState key) {
        for (int i = targets.size() - 1; i >= 0; i--) {
            SheetModel2 target = (SheetModel2) targets.get(i);
            if (target == null) {
                return;
            }
            TiledCache canvas = ((SheetContent) target).paintState;
            if (canvas == null) {
                return;
            }
            canvas.paint(range, target == source ? null : source, key, false, false);
        }
    }

    public void onRecalcHook() {
    }

    /**
     * Prepends the node. Only the first node of a chain is recorded in firstItem and has its next
     * cleared.
     */
    private void pushChainItem(RecalcNode node) {
        if (this.chainHead == null) {
            node.next = null;
            this.firstItem = node;
        } else {
            node.next = this.chainHead;
        }
        this.chainHead = node;
    }

    /**
     * Reuses a pooled node when one is available and allocates a new one otherwise.
     */
    protected RecalcNode obtainChainItem() {
        RecalcNode node = this.takePoolItem();
        if (node == null) {
            node = new RecalcNode();
        }
        return node;
    }

    /**
     * Only nodes whose pooled flag is set are reset and kept for reuse.
     */
    public void releaseChainItem(RecalcNode node) {
        if (node.pooled) {
            node.next = null;
            node.sheet = null;
            this.storePoolItem(node);
        }
    }

    private void storePoolItem(RecalcNode node) {
        if (this.poolSize == 256) {
            return;
        }
        this.pool[this.poolSize] = node;
        ++this.poolSize;
    }

    private RecalcNode takePoolItem() {
        if (this.poolSize <= 0) {
            return null;
        }
        return this.pool[--this.poolSize];
    }

    /**
     * Drops all pooled nodes and the current chain and clears visited. dirtyCells and pendingRefs
     * are kept.
     */
    public void clearState() {
        this.poolSize = 0;
        Arrays.fill((Object[]) this.pool, (Object) null);
        this.firstItem = null;
        this.chainHead = null;
        this.visited.clear();
    }

    /**
     * Registers only the shared formula areas of the sheet, from last to first.
     */
    public static void recalcAllCells(SheetModel2 sheet, boolean register) {
        SheetContent content = (SheetContent) sheet;
        CellArea[] areas = sheet.getAreas();
        if (areas != null) {
            for (int i = areas.length - 1; i >= 0; i--) {
                CellArea area = areas[i];
                FormulaRecalc.recalcAt(content, area.getLeft(), area.getTop(), area, register);
            }
        }
    }

    /**
     * Registers all areas with registration, then returns a RefreshTask for the sheet.
     */
    public static ActionList createRecalcView(SheetModel2 sheet) {
        FormulaRecalc.recalcAllCells(sheet, true);
        return new RefreshTask((SheetContent) sheet);
    }

    /**
     * Re-registers every formula of the sheet under tracking, so a paint that does not call
     * flagChangeIfTracking raises an error message for that formula. tracking is static, so the
     * check applies to every instance until the method finishes.
     */
    public void recalculateSheet(SheetContent sheet) {
        if (sheet == null) {
            return;
        }
        tracking = true;
        RangeIterator iterator = sheet.getSelectionRange();
        while (iterator.hasNext()) {
            CellData cellData = (CellData) iterator.next();
            Object content = cellData.getContent();
            if (content instanceof CellValue) {
                CellValue cell = (CellValue) content;
                if (cell.getSize() == 0) {
                    // The flag is reset before each formula, so a message refers only to the
                    // formula that caused it.
                    changedDuringPass = false;
                    this.evaluateCell(sheet, iterator.startIndex(), iterator.endIndex(), cell, true);
                    if (changedDuringPass) {
                        this.showMissingFormulaError(sheet, cell);
                    }
                }
            }
        }
        CellArea[] areas = sheet.getAreas();
        if (areas != null) {
            for (int i = areas.length - 1; i >= 0; i--) {
                CellArea area = areas[i];
                int firstRow = area.getLeft();
                int firstCol = area.getTop();
                changedDuringPass = false;
                this.evaluateCell(sheet, firstRow, firstCol, area, true);
                // For an area, the message appears only if at least one member cell with the
                // area's index is still present.
                if (changedDuringPass) {
                    int lastRow = area.getRight();
                    int lastCol = area.getBottom();
                    int index = area.getLevel();
                    boolean found = false;
                    for (int row = firstRow; row <= lastRow; row++) {
                        for (int col = firstCol; col <= lastCol; col++) {
                            Object obj = sheet.getCellObject(row, col);
                            if (obj instanceof CellValue) {
                                CellValue member = (CellValue) obj;
                                if (member.getSize() == 1 && member.getCount() == index) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                    if (found) {
                        this.showMissingFormulaError(sheet, area);
                    }
                }
                // markSharedRange runs for every area, whether or not the check failed.
                this.markSharedRange(sheet, area);
            }
        }
        String bookName = sheet.getSheet().getName();
        int sheetIndex = sheet.getIndex();
        AppContext2 context = sheet.getSheet().getAppContext();
        this.refreshSheet(sheet, true);
        FormulaRecalc.recalcSheetByName(context, bookName, sheetIndex, true);
        // tracking is switched off only after the RefCache entries are registered too.
        tracking = false;
    }

    /**
     * Called while a cache paints; it has an effect only while recalculateSheet is running.
     */
    public static void flagChangeIfTracking() {
        if (tracking) {
            changeDetected = true;
        }
    }

    /**
     * Shows a message box titled with the sheet name followed by a fixed text. The body is a label
     * chosen by target type, followed by the target's A1 reference, or a fixed text for other
     * types.
     */
    private void showMissingFormulaError(SheetContent sheet, Object target) {
        StringBuffer buffer = new StringBuffer(50);
        if (target instanceof CellValue) {
            CellValue cell = (CellValue) target;
            buffer.append("\u666E\u901A\u516C\u5F0F :");
            buffer.append(SheetUtils.getA1Reference(cell.row, cell.column, cell.row, cell.column));
        } else if (target instanceof RangeSelection) {
            RangeSelection area = (RangeSelection) target;
            buffer.append("\u5171\u4EAB\u516C\u5F0F :");
            buffer.append(SheetUtils.getA1Reference(area.getLeft(), area.getTop(), area.getRight(), area.getBottom()));
        } else if (target instanceof SheetState) {
            SheetState state = (SheetState) target;
            buffer.append("\u6570\u7EC4\u516C\u5F0F :");
            buffer.append(SheetUtils.getA1Reference(state.getLeft(), state.getTop(), state.getRight(),
                    state.getBottom()));
        } else {
            buffer.append("\u8868\u516C\u5F0F\u6570\u636E\u7F3A\u5931!");
        }
        MessageBox.show(String.valueOf(sheet.getName()) + "\u7684\u516C\u5F0F\u6570\u636E\u7F3A\u5931\uff01", -2, -1,
                buffer.toString());
    }
}
