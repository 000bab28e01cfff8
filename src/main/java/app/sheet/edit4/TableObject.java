/*
 * Models a table whose cells live on one spreadsheet sheet, chosen by sheetIndex and bounded by
 * the inclusive range firstRow..lastRow by firstCol..lastCol, with the rows held as a list of
 * ContainerNode entries (CellRun). attachToDocument binds the document and sheet, installs a
 * TableLayoutState, builds the rows with rebuildRowsR or rebuildRowsS, and registers the table
 * with TableHelper; most other methods expect that call to have happened first. Lookups by row,
 * column or text offset read the rows list directly or binary-search it, while row heights, column
 * widths, merges and row edits are passed to RangeEditor together with the bound document and
 * sheet. Positioning and alignment settings live in the inherited attributes array, and each
 * getter falls back to the document options, stores that value and refreshes the view. getBytes
 * writes the attributes, then the range and the two offsets; copyRange copies the cell area into a
 * new sheet and returns a new table over it.
 */
package app.sheet.edit4;

import game.commonkit.DlgUtility;
import game.commonkit.ReflectUtil;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.attrs.TextLeaf;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.border2.TableHelper;
import text.lookup.ShortPairTable;
import app.clip.paste.ClipPaster;
import app.commands.CellCommand;
import app.commands.PropertyChangeAction;
import app.commands.StateApplyAction;
import app.commands.ShapeTransferAction;
import app.format2.CellStyle;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.PageNode;
import app.layout.page.ContainerNode;
import app.layout.page.ShapeNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.settings.DocumentSettings;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.style2.CellLookup;
import app.style2.ViewRefresher;

import java.util.ArrayList;
import java.util.Vector;

public class TableObject extends DoorObject implements ShapeNode {
    /**
     * Cached range object that getCellRect reuses; each call overwrites its bounds from the four
     * range fields, so a range passed to setCellRect keeps only its identity, not its bounds.
     */
    private transient CellRange cellRect;

    /**
     * Text run given by attachToDocument or setPrevTable; resolvePrevTable uses it when set and
     * otherwise looks up the run at the offset just before the table's end.
     */
    private transient TextRun prevTable;

    /**
     * Set by setDocument; getPointScale, resizeColumn, distributeColumnWidth and applyLayoutStyle
     * dereference it without a null check.
     */
    private transient DocumentModel document;

    /**
     * One ContainerNode per table row, replaced wholesale by the four rebuild methods and spliced
     * in place by replaceRows and replaceChildren; null until first built and again after dispose.
     */
    private transient ArrayList rows;

    /**
     * Resolved from the document and sheetIndex in setDocument; setSheetIndex does not refresh it,
     * so it points at the old sheet until setDocument runs again.
     */
    private transient SheetModel2 sheet;

    /**
     * Written by the constructor, setOldOffset and setOldOffsetRaw and saved by getBytes;
     * getOldOffset does not return it but computes the start offset from the rows.
     */
    private long oldOffset;

    /**
     * Only setEndOffset writes it and getBytes saves it; getEndOffset computes its result from the
     * last cell instead.
     */
    private long endOffset;

    /**
     * Index of the sheet holding the cells; it is saved and is also the key for the doors lookups
     * in countChars and createFormulas.
     */
    private int sheetIndex;

    /**
     * The four bounds are inclusive, so getRowCount is lastRow - firstRow + 1: rows 2..5 give 4
     * rows, and the same formula gives getColumnCount.
     */
    private int firstRow;

    private int firstCol;

    private int lastRow;

    private int lastCol;

    /**
     * Both constructors start it at 1; it is only read and written through its accessors.
     */
    private transient byte coordinateState;

    /**
     * Page coordinates are transient and not written by getBytes, so they must be set again after
     * loading.
     */
    private transient float pageX;

    private transient float pageY;

    /**
     * Created by attachToDocument as a TableLayoutState; isLayoutFixed, getWidth and the resize
     * methods call it without a null check.
     */
    private transient ObjectStyle layoutState;

    /**
     * Both cached position fields start at -1 and are touched only by their accessors.
     */
    private transient int cachedIndex;

    private transient int cachedRow;

    private transient ISolidObject solidObject;

    /**
     * Per-thread scratch storage created lazily by sharedList and sharedHandle; being transient,
     * it is recreated on first use after deserialization.
     */
    private transient ThreadLocal listCache;

    private transient ThreadLocal handleCache;

    /**
     * Leaves all range fields at zero, so getRowCount is 1 until the bounds are set.
     */
    public TableObject() {
        super();
        coordinateState = 1;
        cachedIndex = -1;
        cachedRow = -1;
    }

    /**
     * copyRange uses this constructor to build a copy that points at the newly created sheet.
     */
    public TableObject(long offset, int sheetIndex, int firstRow, int firstCol, int lastRow, int lastCol) {
        super();
        coordinateState = 1;
        cachedIndex = -1;
        cachedRow = -1;
        this.oldOffset = offset;
        this.sheetIndex = sheetIndex;
        this.firstRow = firstRow;
        this.firstCol = firstCol;
        this.lastRow = lastRow;
        this.lastCol = lastCol;
    }

    /**
     * Looks for options through the bound sheet, then the document's doors, and finally
     * AppContext2.current; the attribute getters call it when their stored value is unset.
     */
    private DocumentSettings defaultStyle() {
        DoorData h = this.sheet;
        if (h == null && this.document != null) {
            h = this.document.getDocument();
        }
        if (h != null) {
            return h.getBinder().getApp().getOptions();
        }
        return AppContext2.current.getOptions();
    }

    @Override
    public ArrayList getSelectedShapes() {
        this.rows = new ArrayList();
        int rowSize = getRowCount();
        for (int i = 0; i < rowSize; ++i) {
            ContainerNode cellRun = new CellRun(this);
            this.rows.add(i, cellRun);
            if (cellRun.loadShapes() == null) {
                return null;
            }
        }
        return this.rows;
    }

    @Override
    public ArrayList getPoints() {
        this.rows = new ArrayList();
        int rowSize = getRowCount();
        for (int i = 0; i < rowSize; ++i) {
            ContainerNode cellRun = new CellRun(this);
            this.rows.add(i, cellRun);
            if (cellRun.loadPoints() == null) {
                return null;
            }
        }
        return this.rows;
    }

    /**
     * Builds rows in the standard form through loadStandard(true); attachToDocument uses it for
     * every document type except 14.
     */
    public ArrayList rebuildRowsS() {
        this.rows = new ArrayList();
        int rowSize = getRowCount();
        for (int i = 0; i < rowSize; ++i) {
            // Each row is added at index i, so a list index equals its position in the table
            // counted from 0.
            CellRun cellRun = new CellRun(this);
            this.rows.add(i, cellRun);
            if (cellRun.loadStandard(true) == null) {
                return null;
            }
        }
        return this.rows;
    }

    /**
     * Builds rows in the compact form through loadCompact(true); attachToDocument chooses it when
     * the document type is 14.
     */
    public ArrayList rebuildRowsR() {
        this.rows = new ArrayList();
        int rowSize = getRowCount();
        for (int i = 0; i < rowSize; ++i) {
            CellRun cellRun = new CellRun(this);
            this.rows.add(i, cellRun);
            if (cellRun.loadCompact(true) == null) {
                return null;
            }
        }
        return this.rows;
    }

    @Override
    public ArrayList getShapes() {
        return this.rows;
    }

    @Override
    public DoorsObject clone(DoorData doors1, int start1, DoorData doors2, int start2, int size) {
        return null;
    }

    @Override
    public DoorsObject copyRange(DoorData srcDoor, int srcIdx, DoorData dstDoor, int dstIdx, int col) {
        boolean needSwap = false;
        boolean coreMode = false;
        SheetModel2 srcSheet = null;
        SpreadsheetView view;
        // When both binders are SheetModel2 and the destination is a "ClipItem", needSwap is set
        // for an embedded source in the same app, and coreMode is set when neither side is
        // embedded; any other case keeps the default content view.
        if (srcDoor != null && dstDoor != null && srcDoor.getBinder() instanceof SheetModel2 && dstDoor.getBinder() instanceof SheetModel2) {
            view = ((SheetModel2) srcDoor.getBinder()).getSheet();
            SpreadsheetView sv1 = ((SheetModel2) dstDoor.getBinder()).getSheet();
            srcSheet = view.getSheetByIndex(this.sheetIndex);
            if ("ClipItem".equals(dstDoor.getBinder().getTypeName())) {
                if (view.isEmbedded() && srcDoor.getBinder().getApp() == dstDoor.getBinder().getApp()) {
                    needSwap = true;
                } else if (!view.isEmbedded() && !sv1.isEmbedded()) {
                    coreMode = true;
                }
            }
        } else {
            // Without sheet binders on both sides, the sheet comes from the source binder's core
            // view.
            srcSheet = srcDoor.getBinder().getCoreView().getSheet(this.sheetIndex);
        }
        if (srcSheet == null) {
            return null;
        }
        Document2 doc = dstDoor.getBinder();
        // needSwap takes the destination binder's own sheet view, coreMode takes the destination
        // core view, and any other case takes its content view.
        if (needSwap) {
            view = ((SheetModel2) dstDoor.getBinder()).getSheet();
        } else if (coreMode) {
            view = doc.getCoreView();
        } else {
            view = doc.getContent();
        }
        if (view == null) {
            // Without a view, one is created by reflection from the named class, with the
            // destination document as the constructor argument.
            view = (SpreadsheetView) ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", doc);
        }
        SheetModel2 dstSheet = view.createSheet();
        // Each merged range is cloned so the new sheet shares no CellRange objects with the
        // source; a null or empty list leaves the destination's merged ranges unset.
        Vector mrgs = srcSheet.getMergedRanges();
        if (mrgs != null) {
            int sz = mrgs.size();
            if (sz > 0) {
                Vector vec = new Vector();
                for (int i = 0; i < sz; ++i) {
                    CellRange rg = (CellRange) mrgs.get(i);
                    vec.add((CellRange) rg.clone());
                }
                dstSheet.setMergedRanges(vec);
            }
        }
        // The row array is cloned before it is stored, so the two sheets do not share the same
        // array.
        Object[] attr = srcSheet.getDoors().getRow(203);
        if (attr != null) {
            dstSheet.getDoors().setAllFromArray(203, (Object[]) attr.clone());
        }
        // The style is copied only when the source sheet's flags hold a style for its id; copyAttr
        // returns the id the style gets in the destination.
        if (srcSheet.getSheet().getSheetFlags().styleAt(srcSheet.getStyleId()) != null) {
            dstSheet.setStyleId(AttrTable.copyAttr(srcSheet.getBinder().getAttrTable(), dstSheet.getSheet().getDocContext(), 268435484, srcSheet.getStyleId(), 0));
        }
        dstSheet.getDoors().getHeader().setDocId(dstDoor.size());
        // Both loops start one before the first bound and include the last one, so rows 1..3 copy
        // rows 0..3, and each cell lands at the same coordinates in the new sheet.
        for (int i = this.firstRow - 1; i <= this.lastRow; ++i) {
            for (int j = this.firstCol - 1; j <= this.lastCol; ++j) {
                DoorsUtil.copyCell(srcSheet, i, j, dstSheet, i, j, 335544320);
            }
        }
        // The copy keeps the bounds and oldOffset but takes the new sheet's index; endOffset is
        // not carried over.
        TableObject copy = new TableObject(this.oldOffset, dstSheet.getIndex(), this.firstRow, this.firstCol, this.lastRow, this.lastCol);
        if (this.attributes != null) {
            // The attribute array is cloned so later attribute edits on either table do not reach
            // the other.
            copy.setAttributes((short[]) this.attributes.clone());
        }
        return copy;
    }

    @Override
    public byte[] getBytes(DoorData doors, int end) {
        adjustBeforeSave(doors, -1, -1);
        ByteWriter writer = new ByteWriter();
        byte[] b = super.getBytes(doors, end);
        if (b != null) {
            writer.write(b);
        }
        b = DoorsUtil.getAttributeBytes(this.attributes, doors, end);
        if (b != null) {
            writer.write(b);
        }
        // Each reserve call is followed by a write at writer.length minus the reserved size, which
        // fills the slot just reserved at the end.
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.sheetIndex);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.firstRow);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.firstCol);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.lastRow);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.lastCol);
        writer.reserve(8);
        // The stored oldOffset is the field itself, not the computed value that getOldOffset
        // returns.
        BinaryCodec.putLong(writer.buffer, writer.length - 8, this.oldOffset);
        writer.reserve(8);
        BinaryCodec.putLong(writer.buffer, writer.length - 8, this.endOffset);
        adjustAfterSave(doors, -1, -1);
        return writer.toByteArray();
    }

    public void setRows(ArrayList array) {
        this.rows = array;
    }

    @Override
    public CellRange getCellRect() {
        // Returns the same object on every call once created, so a range kept from an earlier call
        // changes when this runs again.
        if (this.cellRect == null) {
            this.cellRect = new CellRange(this.firstRow, this.firstCol, this.lastRow, this.lastCol);
        } else {
            this.cellRect.setStartRow(this.firstRow);
            this.cellRect.setStartCol(this.firstCol);
            this.cellRect.setEndRow(this.lastRow);
            this.cellRect.setEndCol(this.lastCol);
        }
        return this.cellRect;
    }

    @Override
    public void setPrevTable(TextRun run) {
        this.prevTable = run;
    }

    @Override
    public TextRun resolvePrevTable() {
        if (this.prevTable != null) {
            return this.prevTable;
        }
        // The fallback looks up the run at one offset before the table end, and getEndOffset
        // returns -1 when there are no rows or cells.
        return TableHelper.getCellAt(this.document, this.getEndOffset() - 1L);
    }

    @Override
    public TextRun getPrevTable() {
        return this.prevTable;
    }

    @Override
    public void setDocument(DocumentModel doc) {
        // The sheet is looked up again from the new document on each call, which is how a changed
        // sheetIndex takes effect.
        this.document = doc;
        this.sheet = TableHelper.getSheetAt(doc, this.sheetIndex);
    }

    @Override
    public DocumentModel getDocument() {
        return this.document;
    }

    @Override
    public void setCellRect(CellRange range) {
        this.cellRect = range;
    }

    @Override
    public long getStartOffset() {
        // The start is the start time of the row from getRowAt(0), which gives a row only when 0
        // lies in firstRow..lastRow.
        return this.getRowAt(0).getStartTime();
    }

    @Override
    public long countChars(DoorData doors) {
        long count = 0L;
        int sr = this.getFirstRow();
        int er = this.getLastRow();
        int sc = this.getFirstCol();
        int ec = this.getLastCol();
        int si = this.getSheetIndex();
        DoorData sheetDoors = doors.getBinder().getObject(si);
        // the cell contents are kept in a second doors at index + 100000
        DoorData raw = doors.getBinder().getObject(si + 100000);
        for (int i = sr; i <= er; ++i) {
            for (int j = sc; j <= ec; ++j) {
                Object value = TableHelper.getCellObject((SheetModel2) sheetDoors, i, j);
                if (value != null && value instanceof RowSpanElement) {
                    RowSpanElement span = (RowSpanElement) value;
                    int r1 = span.getStart(null);
                    int r2 = span.getEnd(null);
                    // The span is half-open: a start of 4 and an end of 6 visits paragraphs 4 and
                    // 5.
                    for (int k = r1; k < r2; ++k) {
                        FtRangeAttr cf = (FtRangeAttr) CellLookup.getCellObject(raw, k, 0);
                        int t = cf.getCachedAttr();
                        // The cached attribute of the paragraph's first object is mapped through
                        // the lookup table, and the result indexes a nested table in slot 89 of
                        // the doors.
                        t = ShortPairTable.lookup(t, 16048);
                        ShapeNode table = (ShapeNode) doors.getValue(89, t);
                        if (table == null) {
                            int sz = CellLookup.getCellObjectCount(raw, k);
                            // Objects are read from index 1 upward because index 0 holds the
                            // paragraph's FtRangeAttr, and only TextLeaf entries add characters.
                            for (int idx = 0; idx < sz; ++idx) {
                                Object obj = CellLookup.getCellObject(raw, k, idx + 1);
                                if (obj instanceof TextLeaf) {
                                    count += ((TextLeaf) obj).getChars().length;
                                }
                            }
                        } else {
                            count += ((TableObject) table).countChars(doors);
                        }
                    }
                }
            }
        }
        return count;
    }

    @Override
    public void setOldOffsetRaw(long offset) {
        this.oldOffset = offset;
    }

    @Override
    public long getEndOffset() {
        int rowSize = this.getRowsSize();
        int lastRowIndex = rowSize - 1;
        if (this.getRowAt(lastRowIndex) == null) {
            return -1L;
        }
        int cellIndex = this.getRowAt(lastRowIndex).getEntryCount() - 1;
        PageLayout cell = this.getCellAtIndex(lastRowIndex, cellIndex);
        if (cell == null) {
            return -1L;
        }
        return cell.getEndOffset();
    }

    @Override
    public void setEndOffset(long offset) {
        this.endOffset = offset;
    }

    @Override
    public int getCachedIndex() {
        return this.cachedIndex;
    }

    @Override
    public void setCachedIndex(int idx) {
        this.cachedIndex = idx;
    }

    @Override
    public int getCachedRow() {
        return this.cachedRow;
    }

    @Override
    public void setCachedRow(int r) {
        this.cachedRow = r;
    }

    @Override
    public ObjectStyle getLayoutState() {
        return this.layoutState;
    }

    @Override
    public void setLayoutState(ObjectStyle state) {
        this.layoutState = state;
    }

    @Override
    public boolean isLayoutFixed() {
        // Throws if attachToDocument has not yet installed a layout state.
        return this.layoutState.isFixed();
    }

    @Override
    public void mergeRange(TextEditor application, PageLayout from, PageLayout to) {
        RangeEditor.mergeCellRange(application, this.document, this, from, to, false);
    }

    @Override
    public void mergeCells(TextEditor application, int row1, int col1, int row2, int col2) {
        PageLayout from = this.getCellAtIndex(row1, col1);
        PageLayout to = this.getCellAtIndex(row2, col2);
        this.mergeRange(application, from, to);
    }

    @Override
    public void adjustColumnWidth(float deltaH, int row) {
        float currentHeight = this.getColumnWidth(row);
        if (currentHeight <= 0.0f) {
            currentHeight = 22.0f;
        }
        currentHeight += deltaH;
        if (currentHeight > 0.0f) {
            this.setColumnWidthAt(row, currentHeight);
        }
    }

    @Override
    public void resizeColumn(TextEditor application, AppContext2 app0, float deltaH, int row, int rowIdx, boolean flag) {
        PageLayout layout = this.getCellAtIndex(row, rowIdx);
        CellRange range = layout.getRange();
        int idx = range.getStartCol();
        float firstYaggr = this.getRowHeight(idx);
        firstYaggr += deltaH;
        if (firstYaggr > 0.0f && !flag) {
            this.setRowHeightAt(idx, firstYaggr);
        }
        // Read before the alignment is changed below, so the fixed-layout test reflects the state
        // at entry.
        boolean flag2 = this.isLayoutFixed();
        if (idx == 0 && app0.getViewMode() != 2) {
            ObjectStyle state = this.getLayoutState();
            float h = state.getIndent() - deltaH;
            // A negative indent becomes 0 only when another table overlaps this one; with no
            // overlap the negative value is kept.
            if (h < 0.0f && this.findOverlapping() != null) {
                state.setIndent(0.0f);
            } else {
                state.setIndent(h);
            }
        } else {
            firstYaggr = this.getRowHeight(idx - 1) - deltaH;
            if (firstYaggr > 0.0f) {
                this.setRowHeightAt(idx - 1, firstYaggr);
            }
        }
        // Turns alignment 0 into -1, so the following check also runs in that case and a 0
        // alignment goes through both blocks.
        if (idx == 0 && flag2 && this.getHorAlignType() == 0) {
            this.setHorAlignType((byte) -1);
        }
        if (idx == 0 && flag2 && this.getHorAlignType() == -1) {
            if (this.document.isRecording()) {
                // Records the current height points under the same key that getHeightPoints reads,
                // before the height changes.
                PropertyChangeAction a = new PropertyChangeAction(this, Float.valueOf(this.getHeightPoints()), 16295);
                this.document.fireCommand(a);
            }
            // The height shrinks by deltaH only when the editor compares equal to the pointer at
            // the table start.
            int rel = this.document.getEditor().comparePosition(this.document.getPointer(this.getStartOffset()));
            if (rel == 0) {
                this.setHeightPoints(this.getHeightPoints() - deltaH);
            }
        }
    }

    @Override
    public void distributeColumnWidth(TextEditor application, AppContext2 app0, float deltaH, int row, int rowIdx, boolean flag) {
        PageLayout layout = this.getCellAtIndex(row, rowIdx);
        CellRange range = layout.getRange();
        int idx = range.getStartCol();
        int color = this.getColumnCount();
        color -= 1;
        float dr = deltaH / (color - idx);
        for (int i = idx; i < color; ++i) {
            float interval = this.getRowHeight(i) + dr;
            if (interval > 15.0f) {
                this.setRowHeightAt(i, interval);
            } else {
                this.setRowHeightAt(i, 15.0f);
            }
        }
        boolean flag2 = this.isLayoutFixed();
        if (idx == 0 && app0.getViewMode() != 2) {
            ObjectStyle state = this.getLayoutState();
            float currentHeight = state.getIndent() - deltaH;
            if (currentHeight < 0.0f && this.findOverlapping() != null) {
                state.setIndent(0.0f);
            } else {
                state.setIndent(currentHeight);
            }
        } else {
            float currentHeight = this.getRowHeight(idx - 1) - deltaH;
            if (currentHeight > 0.0f) {
                this.setRowHeightAt(idx - 1, currentHeight);
            }
        }
        if (idx == 0 && flag2 && this.getHorAlignType() == 0) {
            this.setHorAlignType((byte) -1);
        }
        if (idx == 0 && flag2 && this.getHorAlignType() == -1) {
            if (this.document.isRecording()) {
                PropertyChangeAction a = new PropertyChangeAction(this, Float.valueOf(this.getHeightPoints()), 16295);
                this.document.fireCommand(a);
            }
            int rel = this.document.getEditor().comparePosition(this.document.getPointer(this.getStartOffset()));
            if (rel == 0) {
                this.setHeightPoints(this.getHeightPoints() - deltaH);
            }
        }
    }

    @Override
    public int getLastColumnOffset() {
        return this.getColumnCount() - 1;
    }

    @Override
    public int getRowSpan() {
        return this.getRowCount();
    }

    @Override
    public void setRowHeightAt(int row, float rowHeight) {
        // Passes the document and sheet to RangeEditor, whereas setSheetRowHeight passes only the
        // sheet.
        RangeEditor.applyRowHeight(this.document, this.sheet, row, rowHeight);
    }

    @Override
    public void setRowHeightRaw(int idx, int height) {
        RangeEditor.applyRowHeightRaw(this.document, this.sheet, idx, height);
    }

    @Override
    public void setSheetRowHeight(int r, float height) {
        RangeEditor.setRowHeightInSheet(this.sheet, r, height);
    }

    @Override
    public void setSheetRowHeightIf(int idx, float height, boolean flag) {
        // Writes only when flag is true; otherwise the call does nothing.
        if (flag) {
            RangeEditor.setRowHeightInSheet(this.sheet, idx, height);
        }
    }

    @Override
    public float sumHeights(int start, int count) {
        int end = start + count - 1;
        float sum = 0.0f;
        for (int i = start; i <= end; ++i) {
            sum += this.getRowHeight(i);
        }
        return sum;
    }

    @Override
    public void spreadHeight(int begin, int count, float delta) {
        float total = this.sumHeights(begin, count);
        int endIdx = begin + count - 1;
        for (int i = begin; i <= endIdx; ++i) {
            float rh = this.getRowHeight(i);
            rh += delta * (rh / total);
            this.setRowHeightAt(i, rh);
        }
    }

    @Override
    public float getRowHeight(int rowIdx) {
        return RangeEditor.getRowHeight(this.sheet, rowIdx);
    }

    @Override
    public int getRowHeightRaw(int rowIdx) {
        return RangeEditor.getRowHeightRaw(this.sheet, rowIdx);
    }

    @Override
    public void setColumnWidthAt(int rowIdx, float rh) {
        RangeEditor.applyColumnWidth(this.document, this.sheet, rowIdx, rh);
    }

    @Override
    public void setSheetColumnWidth(int rowIdx, float width) {
        RangeEditor.setColumnWidthInSheet(this.sheet, rowIdx, width);
    }

    @Override
    public float getColumnWidth(int idx) {
        int v = this.sheet.getRowCellAttribute(idx, 16260);
        float res = 0.0f;
        if (DoorsUtil.isValid(v) && v != 0) {
            res = DlgUtility.decodeLength(v) / 1000.0f;
        }
        return res;
    }

    @Override
    public void mergeRangeDeferred(TextEditor application, int startRow, int startCol, int endRow, int endCol) {
        // Same as mergeRangeDeferredFlag with the flag passed as false.
        RangeEditor.buildRangeMergeDeferred(application, this.document, this, startRow, startCol, endRow, endCol, false, true);
    }

    @Override
    public void mergeRangeDeferredFlag(TextEditor application, int startRow, int startCol, int endRow, int endCol, boolean flag) {
        RangeEditor.buildRangeMergeDeferred(application, this.document, this, startRow, startCol, endRow, endCol, flag, true);
    }

    @Override
    public void applyRows(DocumentModel doc, long[] longs, boolean flag) {
        RangeEditor.applyRows(doc, longs, flag);
    }

    @Override
    public void updateRangeLayout(DocumentModel doc, long[] longs) {
        RangeEditor.updateRangeLayout(doc, longs);
    }

    @Override
    public PageLayout getCellAt(int row, int col) {
        ContainerNode rowObj = this.getRowAt(row);
        if (rowObj == null) {
            return null;
        }
        int start = 0;
        int end = rowObj.getEntryCount() - 1;
        while (start <= end) {
            int idx = (start + end) >> 1;
            PageLayout cell = rowObj.getChild(idx);
            CellRange rg = cell.getRange();
            if (rg.contains(row, col)) {
                return cell;
            }
            if (col < rg.getStartCol()) {
                end = idx - 1;
                continue;
            }
            start = idx + 1;

        }
        return null;
    }

    @Override
    public PageLayout getCellInRow(int rowNum, int rowSpan) {
        ContainerNode rowObj = this.getRowAt(rowNum);
        if (rowObj == null) {
            return null;
        }
        PageLayout cell = rowObj.getChild(rowSpan);
        if (cell == null) {
            return null;
        }
        if (cell.isFull()) {
            cell = cell.getParent();
        }
        return cell;
    }

    @Override
    public ContainerNode getRowAtOffset(long offset, DocumentModel doc) {
        if (offset >= this.getStartOffset() && offset <= this.getEndOffset()) {
            int begin = this.getFirstRow();
            int end = this.getLastRow();
            while (begin <= end) {
                int idx = (begin + end) >> 1;
                ContainerNode r = this.getRowAt(idx);
                long s = r.getStartTime();
                long e = r.getEndTime();
                if (offset >= s && offset < e) {
                    return r;
                }
                if (offset < s) {
                    end = idx - 1;
                    continue;
                }
                begin = idx + 1;

            }
            return null;
        }
        return null;
    }

    @Override
    public ContainerNode getRowAt(int idx) {
        if (idx <= this.lastRow && idx >= this.firstRow) {
            return (ContainerNode) this.rows.get(idx);
        }
        return null;
    }

    @Override
    public PageLayout getCellAtOffset(long offset, DocumentModel doc) {
        ContainerNode rowNode = this.getRowAtOffset(offset, doc);
        if (rowNode == null) {
            return null;
        }
        if (offset >= rowNode.getStartTime() && offset <= rowNode.getEndTime()) {
            int count = rowNode.getEntryCount();
            int start = 0;
            int end = count - 1;
            while (start <= end) {
                int i = (start + end) >> 1;
                PageLayout layout = rowNode.getChild(i);
                long startOff = layout.getStartOffset();
                long endOff = layout.getEndOffset();
                if (offset >= startOff && offset < endOff) {
                    return layout;
                }
                if (offset < startOff) {
                    end = i - 1;
                    continue;
                }
                start = i + 1;

            }
            return null;
        }
        return null;
    }

    @Override
    public PageLayout getCellAtIndex(int x, int y) {
        if (this.getRowAt(x) == null) {
            return null;
        }
        return this.getRowAt(x).getChild(y);
    }

    @Override
    public int getSheetIndex() {
        return this.sheetIndex;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void setLevel(int l) {
    }

    @Override
    public PageNode findOverlapping() {
        ShapeNode result = this;
        DocumentModel doc = this.document;
        ShapeNode tab = TableHelper.getTableAt(this.getEndOffset(), doc);
        while (tab != null && tab.getStartOffset() == result.getEndOffset()) {
            ShapeNode next = TableHelper.getTableAt(tab.getEndOffset(), doc);
            if (next != null && tab != null && tab != next && next.getStartOffset() == tab.getStartOffset()) {
                long pos = next.getStartOffset();
                while (tab != null && tab.getStartOffset() == pos) {
                    result = tab;
                    tab = TableHelper.getTableAt(tab.getEndOffset(), doc);
                }
            } else {
                result = tab;
                tab = TableHelper.getTableAt(tab.getEndOffset(), doc);
            }
        }
        if (tab != null && tab != this && tab.getStartOffset() <= this.getStartOffset()) {
            return tab;
        }
        return null;
    }

    @Override
    public int getRowsSize() {
        // A null list counts as 0, so getEndOffset can run before the rows are built.
        return (this.rows == null) ? 0 : this.rows.size();
    }

    @Override
    public int getSheetIndexCopy() {
        return this.sheetIndex;
    }

    @Override
    public float getWidth() {
        float w = 0.0f;
        for (int i = this.firstCol; i <= this.lastCol - 1; ++i) {
            w += this.getRowHeight(i);
        }
        w += this.getLayoutState().getExtraWidth();
        return w;
    }

    @Override
    public float getHeight() {
        float h = 0.0f;
        for (int i = this.firstRow; i <= this.lastRow; ++i) {
            h += this.getColumnWidth(i);
        }
        return h;
    }

    @Override
    public int getDoorsObjectType() {
        // Both type getters return the same constant, so either can identify this class.
        return 4521984;
    }

    @Override
    public int getInternalType() {
        return 4521984;
    }

    @Override
    public void replaceRows(DocumentModel doc, int idx, int n, ContainerNode[] nlist, boolean flag) {
        ContainerNode[] olist = null;
        if (doc.isRecording() && flag && n > 0) {
            olist = new ContainerNode[n];
            for (int i = 0; i < n; ++i) {
                // Old rows come from getRowAt, so positions outside firstRow..lastRow are captured
                // as null.
                olist[i] = this.getRowAt(idx + i);
            }
            ShapeTransferAction a = new ShapeTransferAction(this, idx, olist, false, 1, null);
            doc.fireCommand(a);
        }
        if (this.rows == null) {
            this.rows = new ArrayList();
        }
        for (int i = 0; i < n; ++i) {
            this.rows.remove(idx);
        }
        if (nlist == null) {
            return;
        }
        if (doc.isRecording() && flag) {
            ShapeTransferAction a = new ShapeTransferAction(this, idx, nlist, true, 1, null);
            doc.fireCommand(a);
        }
        // Inserting from the last element backward at the same index keeps the order: [A,B,C] at 2
        // becomes A,B,C in slots 2 to 4.
        for (int i = nlist.length; i > 0; --i) {
            this.rows.add(idx, nlist[i - 1]);
        }
    }

    @Override
    public int indexOfRow(DocumentModel doc, long offset) {
        ContainerNode row = this.getRowAtOffset(offset, doc);
        // Returns the row's own position, or -1 when no row covers the offset.
        return (row == null) ? -1 : row.getPosition();
    }

    @Override
    public TextRun findPrevTextRun() {
        long end = this.getEndOffset() - 1L;
        DocumentModel doc = this.document;
        TextRun run = doc.getLeafElement(end);
        if (run == null) {
            return null;
        }
        TextRun tr = run.getElementAt(doc, end);
        while (tr != null && tr.getDepth(doc) != 0) {
            run = tr;
            if (tr.getDepth(doc) == 3) {
                break;
            }
            tr = run.getElementAt(doc, end);
        }
        if (run.getDepth(doc) == 2) {
            return run;
        }
        return null;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public long getRawOffset(int begin) {
        return -1L;
    }

    @Override
    public boolean containsOffset(long offset) {
        // The range is half-open, so the end offset itself is not contained.
        return offset >= this.getStartOffset() && offset < this.getEndOffset();
    }

    @Override
    public void setHorAlignType(byte align) {
        // Each alignment and layout setter stores its value under its own key in the attributes
        // array and refreshes the view only when a document is bound.
        this.attributes = DoorsUtil.setValue(this.attributes, 16297, align, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public byte getHorAlignType() {
        // Each getter of this kind writes the default on first read, so the read itself changes
        // attributes and can trigger a view refresh.
        int align = DoorsUtil.getValue(this.attributes, 16297);
        if (!DoorsUtil.isValid(align)) {
            DocumentSettings ds = this.defaultStyle();
            align = ds.getHorAlignType();
            this.attributes = DoorsUtil.setValue(this.attributes, 16297, align, false);
            if (this.document != null) {
                ViewRefresher.refresh(this, this.document);
            }
            return (byte) align;
        }
        return (byte) align;
    }

    @Override
    public void setHorAlignTo(byte align) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16298, align, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public byte getHorAlignTo() {
        int align = DoorsUtil.getValue(this.attributes, 16298);
        if (!DoorsUtil.isValid(align)) {
            DocumentSettings ds = this.defaultStyle();
            align = ds.getHorAlignTo();
            this.attributes = DoorsUtil.setValue(this.attributes, 16298, align, false);
            if (this.document != null) {
                ViewRefresher.refresh(this, this.document);
            }
            return (byte) align;
        }
        return (byte) align;
    }

    @Override
    public void setVerAlignType(byte align) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16299, align, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public byte getVerAlignType() {
        int align = DoorsUtil.getValue(this.attributes, 16299);
        if (!DoorsUtil.isValid(align)) {
            DocumentSettings ds = this.defaultStyle();
            align = ds.getVerAlignType();
            this.attributes = DoorsUtil.setValue(this.attributes, 16299, align, false);
            if (this.document != null) {
                ViewRefresher.refresh(this, this.document);
            }
            return (byte) align;
        }
        return (byte) align;
    }

    @Override
    public void setVerAlignTo(byte align) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16300, align, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public byte getVerAlignTo() {
        int align = DoorsUtil.getValue(this.attributes, 16300);
        if (!DoorsUtil.isValid(align)) {
            DocumentSettings ds = this.defaultStyle();
            align = ds.getVerAlignTo();
            this.attributes = DoorsUtil.setValue(this.attributes, 16300, align, false);
            if (this.document != null) {
                ViewRefresher.refresh(this, this.document);
            }
            return (byte) align;
        }
        return (byte) align;
    }

    @Override
    public void setHorPercentValue(float value) {
        this.attributes = DoorsUtil.setFloat(this.attributes, 16699, value, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public float getHorPercentValue() {
        // An unset value is filled from the options through the setter, which also refreshes the
        // view.
        float r = DoorsUtil.getFloat(this.attributes, 16699);
        if (!DoorsUtil.isValid(r)) {
            DocumentSettings ds = this.defaultStyle();
            r = ds.getHorPercentValue();
            this.setHorPercentValue(r);
            return r;
        }
        return r;
    }

    @Override
    public void setVerPercentValue(float value) {
        this.attributes = DoorsUtil.setFloat(this.attributes, 16700, value, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public float getVerPercentValue() {
        float r = DoorsUtil.getFloat(this.attributes, 16700);
        if (!DoorsUtil.isValid(r)) {
            DocumentSettings ds = this.defaultStyle();
            r = ds.getVerPercentValue();
            this.setVerPercentValue(r);
            return r;
        }
        return r;
    }

    @Override
    public void setHorAlignNewType(byte type) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16701, type, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public byte getHorAlignNewType() {
        int align = DoorsUtil.getValue(this.attributes, 16701);
        if (!DoorsUtil.isValid(align)) {
            DocumentSettings ds = this.defaultStyle();
            align = ds.getHorAlignNewType();
            this.setHorAlignNewType((byte) align);
            return (byte) align;
        }
        return (byte) align;
    }

    @Override
    public void setVerAlignNewType(byte type) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16703, type, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public byte getVerAlignNewType() {
        int align = DoorsUtil.getValue(this.attributes, 16703);
        if (!DoorsUtil.isValid(align)) {
            DocumentSettings ds = this.defaultStyle();
            align = ds.getVerAlignNewType();
            this.setVerAlignNewType((byte) align);
            return (byte) align;
        }
        return (byte) align;
    }

    @Override
    public void setNewHorAlignTo(byte type) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16702, type, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public byte getNewHorAlignTo() {
        int align = DoorsUtil.getValue(this.attributes, 16702);
        if (!DoorsUtil.isValid(align)) {
            DocumentSettings ds = this.defaultStyle();
            align = ds.getNewHorAlignTo();
            this.setNewHorAlignTo((byte) align);
            return (byte) align;
        }
        return (byte) align;
    }

    @Override
    public void setNewVerAlignTo(byte type) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16704, type, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public byte getNewVerAlignTo() {
        int align = DoorsUtil.getValue(this.attributes, 16704);
        if (!DoorsUtil.isValid(align)) {
            DocumentSettings ds = this.defaultStyle();
            align = ds.getNewVerAlignTo();
            this.setNewVerAlignTo((byte) align);
            return (byte) align;
        }
        return (byte) align;
    }

    @Override
    public void setMovedByText(boolean movedByText) {
        int move = movedByText ? 1 : 0;
        this.attributes = DoorsUtil.setValue(this.attributes, 16301, move, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public boolean isMovedByText() {
        // An unset flag is stored as 1 or 0 from the options, then read again through a recursive
        // call that sees the stored value.
        int val = DoorsUtil.getValue(this.attributes, 16301);
        if (!DoorsUtil.isValid(val)) {
            DocumentSettings ds = this.defaultStyle();
            boolean byText = ds.isMovedByText();
            int move = byText ? 1 : 0;
            this.attributes = DoorsUtil.setValue(this.attributes, 16301, move, false);
            if (this.document != null) {
                ViewRefresher.refresh(this, this.document);
            }
            return this.isMovedByText();
        }
        return val == 1;
    }

    @Override
    public void setAnchorLock(boolean anchorLock) {
        int lock = anchorLock ? 1 : 0;
        this.attributes = DoorsUtil.setValue(this.attributes, 16302, lock, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public boolean isAnchorLock() {
        // Follows the same unset-then-default pattern as isMovedByText, storing the option as 1 or
        // 0 before reading it again.
        int val = DoorsUtil.getValue(this.attributes, 16302);
        if (!DoorsUtil.isValid(val)) {
            DocumentSettings ds = this.defaultStyle();
            boolean locked = ds.isAnchorLock();
            int lockInt = locked ? 1 : 0;
            this.attributes = DoorsUtil.setValue(this.attributes, 16302, lockInt, false);
            if (this.document != null) {
                ViewRefresher.refresh(this, this.document);
            }
            return this.isAnchorLock();
        }
        return val == 1;
    }

    @Override
    public void setAllowOverlap(boolean allowOverlap) {
        int allow = allowOverlap ? 1 : 0;
        this.attributes = DoorsUtil.setValue(this.attributes, 16303, allow, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public boolean isAllowOverlap() {
        // Any overlapping table forces false whatever was stored; an unset flag also gives false,
        // and no default is written.
        PageNode need = this.findOverlapping();
        if (need != null) {
            return false;
        }
        int v = DoorsUtil.getValue(this.attributes, 16303);
        return DoorsUtil.isValid(v) && v == 1;
    }

    @Override
    public void setTableLayout(boolean layout) {
        int lay = layout ? 1 : 0;
        this.attributes = DoorsUtil.setValue(this.attributes, 16304, lay, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public boolean isTableLayout() {
        int val = DoorsUtil.getValue(this.attributes, 16304);
        if (!DoorsUtil.isValid(val)) {
            DocumentSettings ds = this.defaultStyle();
            boolean enabled = ds.isTableLayout();
            int enabledInt = enabled ? 1 : 0;
            this.attributes = DoorsUtil.setValue(this.attributes, 16304, enabledInt, false);
            if (this.document != null) {
                ViewRefresher.refresh(this, this.document);
            }
            return this.isTableLayout();
        }
        return val == 1;
    }

    @Override
    public void setLayoutType(byte type) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16305, type, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public byte getLayoutType() {
        // Unlike most getters here, an unset value gives 0 and nothing is written back.
        int v = DoorsUtil.getValue(this.attributes, 16305);
        return (byte) (DoorsUtil.isValid(v) ? v : 0);
    }

    @Override
    public void setWrapTextType(byte type) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16306, type, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public byte getWrapTextType() {
        int align = DoorsUtil.getValue(this.attributes, 16306);
        if (!DoorsUtil.isValid(align)) {
            DocumentSettings ds = this.defaultStyle();
            align = ds.getWrapTextType();
            // The default is cast to byte before it is stored, so the stored and returned values
            // match.
            this.attributes = DoorsUtil.setValue(this.attributes, 16306, (byte) align, false);
            if (this.document != null) {
                ViewRefresher.refresh(this, this.document);
            }
            return (byte) align;
        }
        return (byte) align;
    }

    @Override
    public void setLevelUp(float top) {
        this.attributes = DoorsUtil.setFloat(this.attributes, 16307, top, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public float getLevelUp() {
        // An unset float is filled from the options and stored, with a view refresh when a
        // document is bound.
        float levelUp = DoorsUtil.getFloat(this.attributes, 16307);
        if (!DoorsUtil.isValid(levelUp)) {
            DocumentSettings ds = this.defaultStyle();
            levelUp = ds.getLevelUp();
            this.attributes = DoorsUtil.setFloat(this.attributes, 16307, levelUp, false);
            if (this.document != null) {
                ViewRefresher.refresh(this, this.document);
            }
        }
        return levelUp;
    }

    @Override
    public void setLevelDown(float bottom) {
        this.attributes = DoorsUtil.setFloat(this.attributes, 16308, bottom, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public float getLevelDown() {
        float levelDown = DoorsUtil.getFloat(this.attributes, 16308);
        if (!DoorsUtil.isValid(levelDown)) {
            DocumentSettings ds = this.defaultStyle();
            levelDown = ds.getLevelDown();
            this.attributes = DoorsUtil.setFloat(this.attributes, 16308, levelDown, false);
            if (this.document != null) {
                ViewRefresher.refresh(this, this.document);
            }
        }
        return levelDown;
    }

    @Override
    public void setLevelLeft(float left) {
        this.attributes = DoorsUtil.setFloat(this.attributes, 16309, left, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public float getLevelLeft() {
        float levelLeft = DoorsUtil.getFloat(this.attributes, 16309);
        if (!DoorsUtil.isValid(levelLeft)) {
            DocumentSettings ds = this.defaultStyle();
            levelLeft = ds.getLevelLeft();
            this.attributes = DoorsUtil.setFloat(this.attributes, 16309, levelLeft, false);
            if (this.document != null) {
                ViewRefresher.refresh(this, this.document);
            }
        }
        return levelLeft;
    }

    @Override
    public void setLevelRight(float right) {
        this.attributes = DoorsUtil.setFloat(this.attributes, 16310, right, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public float getLevelRight() {
        float levelRight = DoorsUtil.getFloat(this.attributes, 16310);
        if (!DoorsUtil.isValid(levelRight)) {
            DocumentSettings ds = this.defaultStyle();
            levelRight = ds.getLevelRight();
            this.attributes = DoorsUtil.setFloat(this.attributes, 16310, levelRight, false);
            if (this.document != null) {
                ViewRefresher.refresh(this, this.document);
            }
        }
        return levelRight;
    }

    @Override
    public void setPositionID(int positionID) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16311, positionID, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public int getPositionID() {
        // Integer.MAX_VALUE is read as unset and mapped to 0 without writing anything back.
        int value = DoorsUtil.getValue(this.attributes, 16311);
        if (value == Integer.MAX_VALUE) {
            return 0;
        }
        return value;
    }

    @Override
    public float getHeightPoints() {
        // Returns the stored value times getPointScale, or 0 when unset; the setter stores its
        // argument unscaled, so a set followed by a get returns the value times the scale.
        float r = DoorsUtil.getFloat(this.attributes, 16295);
        if (!DoorsUtil.isValid(r)) {
            return 0.0f;
        }
        return r * this.getPointScale();
    }

    @Override
    public void setHeightPoints(float height) {
        // Ensures the sheet holds a point factor before the raw height is stored.
        this.ensurePointSize();
        this.attributes = DoorsUtil.setFloat(this.attributes, 16295, height, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    // ratio between the stored point-to-pixel factor and the current one
    protected float getPointScale() {
        // Looks in cell (84, 0) of the document doors first and then in slot (203, 28) of the
        // sheet doors, and returns 1 when neither holds a value. A stored factor equal to half of
        // POINT_TO_PIXEL gives a scale of 2.
        DoorData h = this.document.getDocument();
        Object obj = CellLookup.getCellObject(h, 84, 0);
        if (obj == null) {
            obj = this.sheet.getDoors().getValue(203, 28);
        }
        if (obj != null) {
            float v = ((Float) obj).floatValue();
            if (v == DlgUtility.POINT_TO_PIXEL) {
                return 1.0f;
            }
            return DlgUtility.POINT_TO_PIXEL / v;
        }
        return 1.0f;
    }

    /**
     * Writes the current POINT_TO_PIXEL into the sheet slot only when it is empty, and keeps an
     * existing value; without a sheet it does nothing.
     */
    protected void ensurePointSize() {
        if (this.sheet != null) {
            DoorData doors = this.sheet.getDoors();
            Object obj = doors.getValue(203, 28);
            if (obj == null) {
                doors.setFloat(203, 28, DlgUtility.POINT_TO_PIXEL);
            }
        }
    }

    @Override
    public float getWidthPoints() {
        // Mirrors getHeightPoints under its own key: the stored value is scaled, and 0 is returned
        // when unset.
        float r = DoorsUtil.getFloat(this.attributes, 16296);
        if (!DoorsUtil.isValid(r)) {
            return 0.0f;
        }
        return r * this.getPointScale();
    }

    @Override
    public void setWidthPoints(float width) {
        this.ensurePointSize();
        this.attributes = DoorsUtil.setFloat(this.attributes, 16296, width, false);
        if (this.document != null) {
            ViewRefresher.refresh(this, this.document);
        }
    }

    @Override
    public float getPageX() {
        return this.pageX;
    }

    @Override
    public void setPageX(float x) {
        this.pageX = x;
    }

    @Override
    public float getPageY() {
        return this.pageY;
    }

    @Override
    public void setPageY(float y) {
        this.pageY = y;
    }

    @Override
    public byte getCoordinateState() {
        return this.coordinateState;
    }

    @Override
    public void setCoordinateState(byte state) {
        this.coordinateState = state;
    }

    @Override
    public long getOldOffset() {
        // Returns the start offset computed from the rows, not the stored oldOffset field.
        return this.getStartOffset();
    }

    @Override
    public void setOldOffset(long offset) {
        this.oldOffset = offset;
    }

    @Override
    public int getFirstRow() {
        return this.firstRow;
    }

    @Override
    public int getFirstCol() {
        return this.firstCol;
    }

    @Override
    public int getLastRow() {
        return this.lastRow;
    }

    @Override
    public int getLastCol() {
        return this.lastCol;
    }

    @Override
    public int getRowCount() {
        return this.lastRow - this.firstRow + 1;
    }

    @Override
    public int getColumnCount() {
        return this.lastCol - this.firstCol + 1;
    }

    @Override
    public void setFirstRow(int row) {
        this.firstRow = row;
        if (this.document != null) {
            ViewRefresher.invalidate(this.document.getViewer(), 89);
        }
    }

    @Override
    public void setFirstCol(int col) {
        this.firstCol = col;
        if (this.document != null) {
            ViewRefresher.invalidate(this.document.getViewer(), 89);
        }
    }

    @Override
    public void setLastRow(int row) {
        this.lastRow = row;
        if (this.document != null) {
            ViewRefresher.invalidate(this.document.getViewer(), 89);
        }
    }

    @Override
    public void setLastCol(int col) {
        this.lastCol = col;
        if (this.document != null) {
            ViewRefresher.invalidate(this.document.getViewer(), 89);
        }
    }

    @Override
    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    @Override
    public void addChild(PageNode child) {
    }

    @Override
    public void replaceChildren(DocumentModel doc, int idx, int n, PageNode[] nlist, TextEvent event, TextEvent event1) {
        PageNode[] olist = null;
        if (n > 0) {
            olist = new PageNode[n];
            for (int i = 0; i < n; ++i) {
                olist[i] = this.getRowAt(idx + i);
            }
            if (doc.isRecording() && event1 != null) {
                ShapeTransferAction a = new ShapeTransferAction(this, idx, olist, false, 1, event1);
                doc.fireCommand(a);
            }
            for (int i = 0; i < n; ++i) {
                this.rows.remove(idx);
            }
        }
        if (nlist != null && nlist.length > 0) {
            if (doc.isRecording() && event1 != null) {
                ShapeTransferAction a = new ShapeTransferAction(this, idx, nlist, true, 1, event1);
                doc.fireCommand(a);
            }
            for (int i = nlist.length; i > 0; --i) {
                this.rows.add(idx, (ContainerNode) nlist[i - 1]);
            }
        }
        if (event != null) {
            event.addChange(new SegmentChange(this, this, idx, nlist, olist, 256));
        }
    }

    /**
     * Returns this thread's reusable list, cleared on each call, so a result stays valid only
     * until the same thread calls again; the first call in a thread creates it.
     */
    public ArrayList sharedList() {
        Object item = null;
        if (this.listCache == null) {
            this.listCache = new ThreadLocal();
            item = new ArrayList();
            this.listCache.set(item);
        } else {
            item = this.listCache.get();
            if (item == null) {
                item = new ArrayList();
                this.listCache.set(item);
            } else {
                ((ArrayList) item).clear();
            }
        }
        return (ArrayList) item;
    }

    /**
     * Returns this thread's CellStyle; initHandle sets its six indexes to -1 only when it is
     * created, so values left by an earlier caller on the same thread remain.
     */
    public CellStyle sharedHandle() {
        Object item = null;
        if (this.handleCache == null) {
            this.handleCache = new ThreadLocal();
            item = new CellStyle();
            item = this.initHandle((CellStyle) item, this.handleCache);
        } else {
            item = this.handleCache.get();
            if (item == null) {
                item = new CellStyle();
                item = this.initHandle((CellStyle) item, this.handleCache);
            }
        }
        return (CellStyle) item;
    }

    /**
     * Stores the handle in the cache as part of initialization, so sharedHandle finds it on the
     * next call from the same thread.
     */
    private CellStyle initHandle(CellStyle handle, ThreadLocal cache) {
        handle.rowIndex = -1;
        handle.colIndex = -1;
        handle.startIndex = -1;
        handle.endIndex = -1;
        handle.prevIndex = -1;
        handle.nextIndex = -1;
        cache.set(handle);
        return handle;
    }

    @Override
    public SheetModel2 getSheetModel() {
        // When no sheet is bound, it looks one up on each call without storing it.
        if (this.sheet == null && this.document != null) {
            return TableHelper.getSheetAt(this.document, this.sheetIndex);
        }
        return this.sheet;
    }

    @Override
    public void applyLayoutStyle(DocumentModel doc) {
        CellFormat format = doc.getEditor();
        ObjectStyle state = this.getLayoutState();
        state.setDirty(true);
        AttributeSet2 attrs = new AttributeSet2();
        format.fillAttributes(attrs, true);
        if (doc.isRecording()) {
            boolean ex = format.hasAttribute(((FtRangeAttr) this.resolvePrevTable()).getKey());
            StateApplyAction a = new StateApplyAction(doc, this, (FtRangeAttr) this.resolvePrevTable(), ex, true);
            doc.fireCommand(a);
        }
        ((FtRangeAttr) this.resolvePrevTable()).applyAttributes(attrs, doc.getViewer());
        RangeEditor.markFormatChanged(this);
    }

    @Override
    public void applySizes(float x1, float y1, float x2, float y2) {
        RangeEditor.applyAlternatingSizes(this, x1, y1, x2, y2);
    }

    @Override
    public ShapeNode moveSegment(TextEditor application, long unit) {
        return RangeEditor.moveSegmentSimple(application, this, unit);
    }

    @Override
    public long deleteRowAt(TextEditor application, DocumentModel doc, long offset, boolean dateSystem, boolean dir) {
        return RangeEditor.deleteRowAt(application, doc, this, offset, dateSystem, dir);
    }

    @Override
    public long shiftRows(TextEditor application, DocumentModel doc, long offset, boolean dateSystem) {
        return RangeEditor.shiftRowRange(application, doc, this, offset, dateSystem, true);
    }

    @Override
    public ShapeNode mergeSheetsInto(TextEditor application, DocumentModel doc, ShapeNode table) {
        return RangeEditor.mergeSheetsInto(application, doc, this, table);
    }

    @Override
    public TextRun[] getCellRuns(DocumentModel doc) {
        return ClipPaster.collectCells(this, doc);
    }

    @Override
    public TextRun[] getNonEmptyCells(DocumentModel doc) {
        return ClipPaster.collectNonEmptyCells(this, doc);
    }

    @Override
    public ArrayList collectElements(DocumentModel doc) {
        return RangeEditor.collectElements(this, doc);
    }

    @Override
    public void attachToDocument(DocumentModel doc, TextRun prev) {
        this.setDocument(doc);
        this.setLayoutState(new TableLayoutState(this));
        this.setPrevTable(prev);
        if (doc.getDocType() == 14) {
            this.rebuildRowsR();
        } else {
            this.rebuildRowsS();
        }
        this.getLayoutState().setState((byte) 3);
        TableHelper.addTable(doc, this);
    }

    @Override
    public ObjectStyle createLayoutState() {
        return new TableLayoutState(this);
    }

    @Override
    public DoorsObject copyRangeOf(DoorData doors, DoorData doors1, int begin, int end) {
        return RangeEditor.copySheetRange(this, doors, doors1, begin, end);
    }

    @Override
    public void insertLines(TextEditor application, int rowPos, int count, boolean flag) {
        RangeEditor.insertLines(application, this, rowPos, count, flag);
    }

    @Override
    public int createFormulas(DocumentModel doc, int a) {
        ContainerNode rowObj = this.getRowAt(0);
        int count = rowObj.getEntryCount();
        DoorData doors = TableHelper.getDoorsAt(this.getSheetIndex(), doc);
        for (int i = 0; i < count; ++i) {
            PageLayout cell = rowObj.getChild(i);
            if (cell.needsContent()) {
                // Each start offset is read just before its own insert, after any earlier inserts
                // have shifted it.
                long pos = cell.getStartOffset();
                if (doc.isRecording()) {
                    CellCommand action = new CellCommand(doc, pos, 1L, 0);
                    doc.fireCommand(action);
                }
                doc.insert(pos, 1L, true);
                ++a;
                cell.setContent(RangeEditor.createFormulaCell(doors, doc, pos, null, null));
            }
        }
        return a;
    }

    @Override
    public void setSolidObject(ISolidObject obj) {
        this.solidObject = obj;
    }

    @Override
    public ISolidObject getSolidObject() {
        return this.solidObject;
    }

    @Override
    public String toString() {
        // Requires built rows; it prints the rows list.
        return this.rows.toString();
    }

    @Override
    public void dispose() {
        if (this.rows != null) {
            this.rows.clear();
            this.rows = null;
        }
        this.document = null;
        this.solidObject = null;
        this.cellRect = null;
        this.prevTable = null;
        if (this.layoutState != null) {
            this.layoutState.reset();
            this.layoutState = null;
        }
        if (this.listCache != null) {
            this.listCache.remove();
            this.listCache = null;
        }
        if (this.sheet != null) {
            this.sheet.dispose();
            this.sheet = null;
        }
    }
}
