package app.sheet.subtotal;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.doors.Anchored;
import emo.doors.CellRange;
import emo.spreadsheet.CellOperations;
import emo.system.MessageBox;

import formula.eval.FormulaFormatter;
import app.sheet.view.SheetView;
import app.sheet.edit2.RangeHelper;
import app.bitset.RangeIterator;
import app.format2.CellStyle2;
import app.range.model.AutoFilterRange;
import app.range.model.FormatUndoCommand;
import app.range.model.FilterUtils;
import formula.eval.FunctionCalculator;
import app.filter.view.RangeLayout;
import app.tablestyle.StyleManager;
import app.layout.RowAutoFit;
import app.task.CellRangeUndo;
import app.numfmt.NumberFormatter;
import app.props.ErrorValue;
import app.attrs.RowSpanElement;
import app.names.DefinedName;
import app.names.LinkRange;
import sheet.edit.CompoundEdit;
import java.util.Vector;
import emo.interfaces.spreadsheet.CellArea;
import emo.doors.DataObject;
import emo.interfaces.spreadsheet.AdvancedFilter;
import emo.interfaces.spreadsheet.Book;
import emo.interfaces.spreadsheet.FilterState;
import emo.interfaces.spreadsheet.Sheet;
import emo.system.ActionInfo;
import emo.system.DocWindowManager;
import app.geom.render.Bounds;
import app.sheet.control.view.SheetPane;
import app.sheet.filter.AutoFilterData;
import app.sheet.filter.ColumnCondition;
import app.sheet.filter.FilterEdit;
import app.sheet.filter.SheetFilters;
import app.sheet.ui.data.FilterExecutor;
import app.sheet.ui.popup.FilterButtonBar;
import java.awt.Rectangle;
import app.sheet.edit2.DoorStateCache;
import app.sheet.cells.FillTaskBase;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.spreadsheet.CalcEvent;
import java.util.HashMap;
import app.filter.dialog.ConditionState;
import sheet.edit.Command;
import emo.interfaces.spreadsheet.SheetFlags;
import app.data.store.StorageEntry;
import app.format2.CellRange3;
import app.format2.IntList;
import app.range.model.FilterCondition;
import app.sheet.formula.parse.token.ReferenceToken;
import sheet.edit.ActionList;
import java.awt.Color;
import java.util.Arrays;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NumberToken;
import app.sheet.calc.RecalcController;
import app.numfmt.ArgSeparator;
import app.value.CellValue;
import app.task.RangeSnapshotUndo;
import app.layout.RangeStyler;
import app.layout.BorderMatcher;
import app.numfmt.CellTextUtil;
import app.sheet.edit.AddressFormat;
import app.sheet.edit2.MergeRegionManager;
import formula.eval.CellEvaluator;
import sheet.formula.text.FormulaUtil;
import app.format.presets.FormatConstants;
import app.sheet.border2.ListTableView;
import emo.doors.AttrTable;
import emo.spreadsheet.AttributeStore;
import game.commonkit.ReflectUtil;
import emo.spreadsheet.SheetModel;
import app.layout.CellStyleHelper;
import app.sheet.calc.FormulaRecalc;
import app.names.RangeSelection;
import game.commonkit.CellPool;
import app.model.calc.Calculator;
import app.model.cell.CellContent;
import formula.eval.PasteHelper;
import emo.interfaces.spreadsheet.MainFrame;
import app.range.model.RangeEditHandler;
import app.pivot.SheetInteractions;
import app.chart.interaction.SheetShapeModel;
import app.sheet.formula.util.FormulaFactory;
import app.sheet.edit.SheetUtil;
import app.sheet.edit2.CellEditor2;
import app.sheet.edit2.SheetReference;
import app.sheet.border2.ShapeAnchorAction;
import game.commonkit.CellReferenceParser;
import emo.interfaces.graphics.ISolidObject;
import emo.doors.Disposable;
import emo.interfaces.spreadsheet.SheetSelection;
import emo.system.ActionManager;
import emo.system.AppContext2;
import app.sheet.view.ObjectStateController;
import java.util.Collection;

public class AutoFilter extends DefinedName implements CellOperations {

    /* 包含筛选区域的工作表 */
	SheetModel2 sheet;
    private CellRange range;
    boolean left = true;
    boolean top;
    boolean bottom = false;
    boolean right = false;
    boolean exclude = true;
    private boolean dirty;
    public int index = -1;
    TableStyleManager data;
    private String[] list;
    boolean active = true;
    TableStyle listener = null;
    private int[] colWidths;
    private int[] sizes;
    // 首行中各列的样式索引
    private int[] colStyles;
    private int[] conditionIndex;
    private int[] formatIndex;
    // 各列的标题文字
    private String[] cellNames;
    private String[] boxFormulas;
    public int mode = -1;
    boolean dragging;
    private boolean isChange;
    int key = -1;
    private RangeLayout style;
    public SheetGrid grid;
    private StyleManager paper;
    boolean transferable = true;
    boolean autoCommit;
    private boolean autoExpand = false;
    private CellRange oldRange;
	private CellRange selection;
	boolean anchorLeft = true;
	private CellData[] filterItems;
	private FilterButtonBar popup;
	public FilterState filterState;
	boolean autoFit2 = true;
    // 是否总计行
    boolean anchorTop = false;
	TableStyleManager binder;
	boolean enabled = true;
	private int[] cachedIndexes;
	private int[] borderRefs;
	private String[] labels;
	private RangeLayout styleCache;
    boolean autoFit = true;
    TableStyleManager cache;
    boolean autoSelect = true;
    public SheetGrid attributeHolder;
    private CellRange lastRange;
    boolean wrapText;
    boolean anchorRight;
    boolean anchorBottom = false;
    TableStyle editor = null;
    private boolean deferUpdates;
    public SheetGrid filterRange;
    // 整个区域、首行、末行的样式索引及各自的边框样式索引
    private int[] borderIds;
    // 中间各行中各列所用的样式名
    private String[] notes;
    private StyleManager filterStyle;
	private CellRange tableRange;
	boolean refMode = true;
	TableStyleManager styleManager;
	boolean convertCellFormats = true;
	TableStyle tableStyle = null;
	private int[] elementStyles;
	private int[] columnStyles;
	private String[] elementStyleNames;
	private String[] columnStyleNames;
	boolean refFormulas;
	private RangeLayout layout;
    boolean dirty2;
	boolean pendingRefresh;
    private boolean busy = false;
	boolean keepFormat;
    boolean horizontalRepeat;
    int cacheKey = -1;
   boolean sortEnabled;
   TableStyleManager tableStyles;
   private String[] filterTexts;
   private int[] colSubtotalInfo;
	boolean fixtop = true;
	boolean fixleft;
	private CellData[] cellDatas;
	private int[] columnBorderIds;
	private String[] tlBorder;
	private String[] blBorder;
	private TableStyleManager blStyleManager;

    public AutoFilter(SheetModel2 sheet, CellRange range, boolean replaceTitle,
                      CompoundEdit edit, boolean transferable) {
        this.range = range;
        this.sheet = sheet;

        // Names are swapped against their getters: c1/c2 hold the range's row bounds and r1/r2 its
        // column bounds, and the checks below take them in that order.
        int c1 = range.getStartRow();
        int c2 = range.getEndRow();
        int r1 = range.getStartColumn();
        int r2 = range.getEndColumn();

        // An end row of -1 marks a single-cell selection, so the bounds collapse to the start
        // cell.
        if (c2 == -1) {
            c2 = c1;
            r2 = r1;
        }

        // Both guards run before repaint is switched off, so an early return leaves the view's
        // repaint state untouched.
        if (!isEditable(c1, r1, c2, r2, edit, transferable)) {
            return;
        }

        if (!canInsertAt(replaceTitle, c1, r1, c2, r2, transferable)) {
            return;
        }

        SpreadsheetView page = sheet.getSheet();
        boolean update = page.isEnabled();
        page.setEnabled(false);
        page.setMarquee(null, null);

        // The pre-insert range is cloned because later steps may widen the live range;
        // adjustRangeObjects needs both shapes.
        CellRange[] oldRanges = {(CellRange) range.clone()};

        // A null vector means a header cell held an unsupported value; construction stops here,
        // after repaint was disabled, without registering the table.
        Vector dataVector = buildValueVector(page, replaceTitle, edit);
        if (dataVector == null) {
            return;
        }

        // The binder is shared per book under manager id 10 and created on first use, so table
        // names from nextTableName stay unique across sheets.
        data = (TableStyleManager) page.findEntry(10);
        if (data == null) {
            data = new TableStyleManager(page);
        }
        setView(sheet);
        setName(data.nextTableName(page));
        // The name and refers-to formula must exist before applyFilter and addTable, which work
        // from the table's registered identity.
        setRefersTo(page, getFormulaText());

        initEditorState();

        applyFilter();

        data.addCell(this);

        // Header text is written only after the table is registered, so the cell writes see the
        // cells as belonging to it.
        fillCells(range.getStartColumn(), dataVector, true, edit);

        SheetModel2[] objs = {sheet};
        CellRange[] newRanges = {range};
        // Named ranges are always shifted; data validation is shifted only when a new header row
        // was inserted rather than reusing the existing top row.
        page.fireFullAction(objs, newRanges, objs, oldRanges, "N",
                46, false, edit);

        if (!replaceTitle) {
            page.fireFullAction(objs, newRanges, objs, oldRanges, "DATAVALIDATION",
                    46, false, edit);
        }

        if (edit != null) {
            // One MoveAction undoes the whole creation, recording whether a style was attached at
            // that moment.
            edit.addEdit(new MoveAction(data, this, true, hasListener()));
        }

        captureRangeStyles(c1, r1, range.getLastRow(), range.getLastColumn(), edit);

        sheet.setActiveCell(range.getFirstRow(), range.getFirstColumn());

        // Repaint is restored to its earlier state, not forced on, so nested callers that disabled
        // it keep it off.
        page.setEnabled(update);
    }

    // Restores a table from the object the sheet keeps under the given key.
    public AutoFilter(SheetModel2 sheet, int key, TableStyleManager data) {
        this.sheet = sheet;
        this.key = key;
        this.data = data;
        // Stored layout: 0 name, 1 range, 2 option bits, 3 header list, 4 packed refers-to, 5
        // filter object key, 6 style name, and from 7 on optional arrays that older saves may
        // lack.
        Object[] subtotal = sheet.getValues(key);
        if (subtotal != null) {
            setName((String) subtotal[0]);
            range = (CellRange) subtotal[1];
            if (subtotal[4] != null) {
                // A packed refers-to is preferred; otherwise it is rebuilt from the range, which
                // gives the same text only while the range is unchanged.
                setBytes((byte[]) subtotal[4]);
            } else {
                setRefersTo(sheet.getSheet(), getFormulaText());
            }
            int opt = ((Number) subtotal[2]).intValue();
            // Option bits: 1 left, 2 top, 8 right, 16 bottom, 32 exclude, 64 autoCommit. Bit 4 is
            // skipped and active is always true on load. For example opt 35 sets left, top and
            // exclude.
            left = (int) (opt & 1) != 0;
            top = (int) (opt & 2) != 0;
            active = true;
            right = (int) (opt & 8) != 0;
            bottom = (int) (opt & 16) != 0;
            exclude = (int) (opt & 32) != 0;
            autoCommit = (int) (opt & 64) != 0;
            list = (String[]) subtotal[3];
            // Documents whose version 0 is below 41 carry no style name, so the binder's legacy
            // style is used.
            if (sheet.getSheet().getDocumentInfo().getVersion(0) < 41) {
                listener = data.getLegacyStyle();
            } else {
                listener = data.getStyleByName((String) subtotal[6]);
            }
            int filterId = ((Number) subtotal[5]).intValue();
            // Key 0 means no filter was saved; a key whose stored object is missing also leaves
            // grid null.
            Object filterData = filterId != 0 ? sheet.getValues(filterId) : null;
            if (filterData != null) {
                grid = new AutoFilterRange(sheet, filterId);
            }
            // Each optional slot is checked by length and null, so shorter arrays from older files
            // load with these fields left null.
            if (subtotal.length > 7 && subtotal[7] != null) {
                conditionIndex = (int[]) subtotal[7];
            }
            if (subtotal.length > 8 && subtotal[8] != null) {
                formatIndex = (int[]) subtotal[8];
            }
            if (subtotal.length > 9 && subtotal[9] != null) {
                colWidths = (int[]) subtotal[9];
            }
            if (subtotal.length > 10 && subtotal[10] != null) {
                sizes = (int[]) subtotal[10];
            }
            if (subtotal.length > 11 && subtotal[11] != null) {
                cellNames = (String[]) subtotal[11];
            }
            if (subtotal.length > 12 && subtotal[12] != null) {
                boxFormulas = (String[]) subtotal[12];
            }
            if (grid != null) {
                // A restored filter's own flag overrides the default true.
                transferable = ((AutoFilterRange) grid).isTransferable();
            }
            sheet.addTable(this);
        }
    }

    public AutoFilter(SheetModel2 sheet, CellRange range, boolean replaceTitle,
                      CompoundEdit edit, TableStyle tableStyle, boolean keepFormat) {
        this.range = range;
        this.sheet = sheet;

        int c1 = range.getStartRow();
        int c2 = range.getEndRow();
        int r1 = range.getStartColumn();
        int r2 = range.getEndColumn();

        if (c2 == -1) {
            c2 = c1;
            r2 = r1;
        }

        if (!isEditable(c1, r1, c2, r2, edit, false)) {
            return;
        }

        if (!canInsertAt(replaceTitle, c1, r1, c2, r2, false)) {
            return;
        }

        SpreadsheetView page = sheet.getSheet();
        boolean update = page.isEnabled();
        page.setEnabled(false);
        page.setMarquee(null, null);

        CellRange[] oldRanges = {(CellRange) range.clone()};
        // This overload keeps a copy of the pre-insert bounds, readable through getSavedRange.
        saveOldRange(new CellRange(range.getFirstRow(), range.getFirstColumn(),
                range.getLastRow(), range.getLastColumn()));

        // Unlike the first constructor, a null vector does not abort here; fillCells then skips
        // writing headers.
        Vector dataVector = buildValueVector(page, replaceTitle, edit);

        data = (TableStyleManager) page.findEntry(10);
        if (data == null) {
            data = new TableStyleManager(page);
        }
        setView(sheet);
        setName(data.nextTableName(page));
        setRefersTo(page, getFormulaText());

        listener = tableStyle;
        // The caller's style is set before applyTableStyle, which decides with keepFormat whether
        // existing formatting survives.
        refreshRangeBorders(keepFormat, edit);

        applyFilter();

        data.addCell(this);

        fillCells(range.getStartColumn(), dataVector, true, edit);

        SheetModel2[] objs = {sheet};
        CellRange[] newRanges = {range};
        page.fireFullAction(objs, newRanges, objs, oldRanges, "N",
                46, false, edit);

        if (!replaceTitle) {
            // This passes newRanges as both old and new ranges, unlike the first constructor.
            page.fireFullAction(objs, newRanges, objs, newRanges, "DATAVALIDATION",
                    46, false, edit);
        }

        if (edit != null) {
            edit.addEdit(new MoveAction(data, this, true, hasListener()));
        }

        // The style capture uses the end row and end column, not the last row and column as the
        // first constructor does.
        captureRangeStyles(c1, r1, range.getEndRow(), r2, edit);

        sheet.setActiveCell(range.getFirstRow(), range.getFirstColumn());

        page.setEnabled(update);
    }

    private void initEditorState() {
        listener = data.getDefaultStyle();
    }

    private Vector buildValueVector(SpreadsheetView page, boolean replaceTitle,
                                    CompoundEdit edit) {
        Vector vector = buildColumnHeaders(replaceTitle);
        if (vector == null) {
            return null;
        }
        // The header list is stored after any list row is inserted; a result of 2 from
        // insertListRow with no title reuse clears range objects of kind 6 on the new header row.
        int innerRow = insertListRow(page, replaceTitle, edit);
        list = (String[]) vector.toArray(new String[0]);
        if (replaceTitle == false && innerRow == 2) {
            SheetModel2[] objs = {sheet};
            CellRange[] newRanges = {new CellRange(range.getStartRow(), range.getStartColumn(),
                    range.getStartRow(), range.getEndColumn())};
            page.fireActionOnCells(objs, newRanges, 6, edit);
        }

        return vector;
    }

    private void fillCells(int row, Vector dataVector, boolean replaceTitle,
                           CompoundEdit edit) {
        if (dataVector != null) {
            writeCells(row, dataVector, replaceTitle, edit);
        }
    }

    private void writeCells(int row, Vector dataVector, boolean replaceTitle,
                            CompoundEdit edit) {
        if (dataVector == null) {
            return;
        }

        // Despite its name, column is the table's first row: every header goes into that row, with
        // the loop index moving across columns starting at row.
        int column = range.getStartRow();
        int lastRow = dataVector.size() - 1;

        if (edit != null) {
            // Undo covers exactly the header cells about to be written, one per entry in
            // dataVector.
            edit.addEdit(new CellRangeUndo(sheet, column, row, column, row + lastRow));
        }

        int beginRow = row;
        int endRow = row;
        Vector rr = new Vector();

        // Very wide header rows skip the per-cell width check.
        if (sheet.getRowFormatIndex(column) < 0 && dataVector.size() > 9999) {
            for (int i = 0; i <= lastRow; i++) {
                sheet.setCellValue(column, row + i, dataVector.get(i));
            }
            rr.add(new CellRange(column, 10000, column, 10000));
            sheet.fitColumnWidths((CellRange[]) rr.toArray(new CellRange[rr
                    .size()]), edit);
            // The width fitted for column 10000 becomes the width for every header column written
            // here.
            int curheight = sheet.getColumnWidthAt(10000, true);
            sheet.setColumnWidth(new CellRange[]{new CellRange(column, 9999,
                    column, lastRow)}, curheight, true, edit);
            return;
        }

        for (int i = 0; i <= lastRow; i++) {
            sheet.setCellValue(column, row + i, dataVector.get(i));

            // Consecutive headers wider than their column are grouped into runs [beginRow,
            // endRow-1], so fitColumnWidths receives a few ranges instead of one per cell.
            if (replaceTitle) {
                if (RowAutoFit.measureCellHeight(sheet, column, row + i, false)
                        > sheet.getColumnWidthAt(row + i, true)) {
                    endRow += 1;
                } else if (beginRow == endRow) {
                    beginRow += 1;
                    endRow += 1;
                } else {
                    rr.add(new CellRange(column, beginRow, column, endRow - 1));
                    endRow += 1;
                    beginRow = endRow;
                }
            }
        }

        // Closes a run still open at the last header.
        if (beginRow != endRow && replaceTitle) {
            rr.add(new CellRange(column, beginRow, column, endRow - 1));
        }

        if (rr.size() > 0 && replaceTitle) {
            sheet.fitColumnWidths((CellRange[]) rr.toArray(new CellRange[rr
                    .size()]), edit);
        }

        if (replaceTitle) {
            // Row heights are fitted only up to the sheet's last row; nMaxRow > 0 avoids fitting
            // when the table is clamped to the very first row.
            int nMaxRow = Math.min(sheet.getMaxRowCount() - 1, range.getLastRow());
            if (nMaxRow >= range.getFirstRow() && nMaxRow > 0) {
                sheet.fitRowsWithEdit(range.getFirstRow(), nMaxRow, edit);
            }
        }
        else {
            sheet.fitRowsWithEdit(range.getFirstRow(), range.getFirstRow(), edit);
        }
    }

    private boolean hasContentAboveBelow(int startRow, int startCol,
                                         int endRow, int endCol) {
        // Here startBound and endBound are the table's column bounds; any part outside them counts
        // as neighbouring content at once.
        int startBound = range.getStartColumn();
        int endBound = range.getEndColumn();
        if (startCol < startBound || endCol > endBound) {
            return true;
        }
        // Rows are clamped to 1048575, the last index of a 1,048,576-row sheet, and then to the
        // last used row, so the scan never goes past data.
        if (startRow > 1048575) {
            startRow = 1048575;
        }
        endRow = endRow > 1048575 ? 1048575 : endRow;
        int max = sheet.getLastRow();
        endRow = endRow > max ? max : endRow;
        for (int i = startRow; i <= endRow; i++) {
            int j = startBound;
            for (; j < startCol; j++) {
                if (sheet.getCellValue(i, j) != null) {
                    return true;
                }
            }
            for (j = endCol + 1; j <= endBound; j++) {
                if (sheet.getCellValue(i, j) != null) {
                    return true;
                }
            }
        }
        return false;
    }
    private int findFirstOccupiedRow(int startCol, int startRow, int endCol,
                                     int endRow) {
        // The result starts one past endCol, meaning "none"; a merged area inside the scanned
        // block may pull the answer lower than the first non-empty cell.
        int col = endCol + 1;
        Vector mergeRanges = sheet.getMergedRanges();
        if (mergeRanges != null) {
            for (int i = mergeRanges.size() - 1; i >= 0; i--) {
                CellRange mr = (CellRange) mergeRanges.get(i);
                int r1 = mr.getStartColumn();
                int r2 = mr.getEndColumn();
                if (r1 >= startRow && r2 <= endRow && mr.getFirstRow() <= endCol
                        && mr.getLastRow() >= startCol) {
                    col = Math.min(col, mr.getStartRow());
                }
            }
        }

        for (int i = startCol; i <= endCol; i++) {
            for (int j = startRow; j <= endRow; j++) {
                if (sheet.getCellValue(i, j) != null) {
                    return i < col ? i : col;
                }
            }
        }

        // -1 when neither a value nor an overlapping merge was found inside the bounds.
        return col <= endCol ? col : -1;
    }

    private boolean hasContentLeftRight(int startRow, int endRow,
                                        int startCol, int endCol) {
        int startBound = range.getStartRow();
        int endBound = range.getEndRow();
        // A span reaching outside the table's rows returns false here, the opposite of
        // hasContentAboveBelow, which returns true in that case.
        if (startRow < startBound || endRow > endBound) {
            return false;
        }
        for (int i = startCol; i <= endCol; i++) {
            int j = startBound;
            for (; j < startRow; j++) {
                if (sheet.getCellValue(j, i) != null) {
                    return true;
                }
            }
            for (j = endRow + 1; j <= endBound; j++) {
                if (sheet.getCellValue(j, i) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether any cell of the block holds a value; rows past the last used row are not scanned.
     */
    public boolean hasContent(int startRow, int startCol, int endRow, int endCol) {
        int max = sheet.getLastRow();
        endRow = endRow > max ? max : endRow;
        for (int i = startRow; i <= endRow; i++) {
            for (int j = startCol; j <= endCol; j++) {
                if (sheet.getCellValue(i, j) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private Vector buildColumnHeaders(boolean replaceTitle) {
        Vector headers = new Vector();

        int r1 = range.getStartColumn();
        int r2 = range.getEndColumn();

        // The range is normalised in place, so callers see a single cell as a one-by-one range
        // afterwards.
        if (r2 == -1) {
            r2 = r1;
            range.setEndColumn(r2);
            int tempCol = range.getStartRow();
            range.setEndRow(tempCol);
        }
        int colCount = r2 - r1;

        // Without title reuse, default headers are generated by appending the 1-based column
        // number, one per column.
        if (!replaceTitle) {
            for (int i = 0; i <= colCount; i++) {
                headers.add(appendNumber("\u5217", i + 1));
            }
            return headers;
        }

        int col = range.getStartRow();
        // A first row with no data past the first column also falls back to default headers.
        if (sheet.getLastColumnInRow(col) <= r1) {
            for (int i = 0; i <= colCount; i++) {
                headers.add(appendNumber("\u5217", i + 1));
            }
            return headers;
        }

        int repeat = 1;
        int index = 1;
        for (int i = 0; i <= colCount; i++) {
            Object text = readCellValue(col, i + r1, true);

            if (text == null) {
                // null comes from readCellValue on an unsupported value, after the user has been
                // warned; the caller then cancels creation.
                return null;
            }
            String baseName;
            // Identity comparison matches only the "" literal that readCellValue returns for empty
            // cells, not equal strings built elsewhere.
            if (text == "") {
                text = appendNumber("\u5217", 1L);
                baseName = "\u5217";
            }
            else if (text instanceof RowSpanElement) {
                baseName = SheetUtils.getTrimmedText((RowSpanElement) text);
                text = baseName;
                if (!autoExpand) {
                    autoExpand = true;
                }
            }
            else {
                baseName = (String) text;
                if (!autoExpand) {
                    autoExpand = true;
                }
            }

            // repeat is shared across all columns, so suffixes keep rising: two "A" columns after
            // an earlier duplicate may become "A3" rather than "A2".
            if (headers.size() != 0) {
                // Append a number to the header until it is unique.
                while (!isUniqueName(headers, text)) {
                    repeat++;
                    index++;
                    text = appendNumber(baseName, repeat);
                }
                if (index > 1) {
                    text = appendNumber(baseName, repeat);
                    index = 1;
                }

                headers.add(text);
            }
            else {
                headers.add(text);
            }
        }
        return headers;
    }

    void setView(SheetModel2 sheet) {
        this.sheet = sheet;
        sheet.addTable(this);
    }

    public SheetModel2 getView() {
        return sheet;
    }

    @Override
    public int getSheetId() {
        return sheet.getIndex();
    }

    public TableStyleManager getCache() {
        return data;
    }

    private boolean allCellsFilled(int column, int startRow, int endRow) {
        for (int i = startRow; i <= endRow; i++) {
            if (readCellText(column, i, false) == null) {
                return false;
            }
        }
        return true;
    }

    private String readDisplayText(int row, int col) {
        return readCellText(row, col, true);
    }

    private String readCellText(int row, int col, boolean headRow) {
        // An empty string is returned for empty cells and for columns without a stored header;
        // null only for unsupported types.
        String head = "";
        if (left) {
            Object text = sheet.getCellValue(row, col);
            if (text == null) {
                return head;
            }
            if (text instanceof Number) {
                head = text.toString();
            }
            else if (text instanceof RowSpanElement) {
                head = SheetUtils.getTrimmedText((RowSpanElement) text);
            }
            else if (text instanceof SheetStorage) {
                head = ((SheetStorage) text).getDisplayText();
            }
            else if (text instanceof String) {
                head = text.toString();
            }
            else {
                if (headRow) {
                    MessageBox.show("w11326");
                }
                return null;
            }
            return head;
        }

        // When left is false, header text comes from the stored list indexed by offset from the
        // first column; out-of-range or null entries give "".
        if (col - range.getFirstColumn() >= 0 && col - range.getFirstColumn() < list.length
                && list[col - range.getFirstColumn()] != null) {
            return list[col - range.getFirstColumn()];
        }
        else {
            return head;
        }
    }

    private boolean hasInvalidReference(SheetModel2 sheet, int r1, int r2,
                                        int c1, int c2, boolean b) {
        RangeIterator iter = sheet.getRangeView(r1, r2, c1, c2);
        while (iter.hasNext()) {
            CellData _ci = (CellData) iter.next();

            Object cont2 = _ci.getValue();
            if (cont2 != null && !(cont2 instanceof Number)
                    && !(cont2 instanceof RowSpanElement)
                    && !(cont2 instanceof String)) {
                if (cont2 instanceof SheetStorage) {
                    String n2 = ((SheetStorage) cont2).getReference();
                    CellRange rs1 = RangeHelper.parseRange(sheet, n2);
                    Vector vt = new Vector();
                    vt.add(rs1);

                    // Only references of type 2 are checked for valid ranges, and only when b is
                    // set; other non-plain values always fail.
                    if (b && ((SheetStorage) cont2).getSize() == 2
                            && FilterUtils.areRangesValid(sheet, vt) == false) {
                        MessageBox.show("w11426");
                        return true;
                    }
                }
                else {
                    if (b) {
                        MessageBox.show("w11326");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private Object readCellValue(int row, int col, boolean headRow) {
        if (left) {
            Object text = null;
            Object cont = sheet.getCellValue(row, col);
            // A formula that evaluates to nothing gives a zero header, formatted with the cell's
            // number format when its type is 1.
            Object obj = FunctionCalculator.unwrapValue(sheet.getCellValue(row, col));
            if (obj == null) {
                CellStyle2 cs2 = sheet.getCellFormat(row, col);
                if (cont != null && cont instanceof SheetStorage) {
                    if (cs2 != null && cs2.formatType == 1) {
                        return NumberFormatter.formatLocalized(sheet.getSheet().getAppContext(),
                                0.0, cs2.formatCode);
                    }
                    else {
                        return Integer.toString(0);
                    }
                }
                else {
                    return "";
                }
            }
            else if (obj instanceof Number || obj instanceof String) {
                CellStyle2 cs2 = sheet.getCellFormat(row, col);
                // Numbers with a format code are shown as displayed, so a header matches what the
                // user sees.
                if (obj instanceof Number && cs2 != null && cs2.hasFormatCode) {
                    if (cs2.formatCode != null) {
                        if (obj instanceof Double) {
                            return NumberFormatter.formatLocalized(sheet.getSheet().getAppContext(),
                                    (Double) obj, cs2.formatCode);
                        }
                        else {
                            double value = ((Number) obj).doubleValue();
                            return NumberFormatter.formatLocalized(sheet.getSheet().getAppContext(),
                                    value, cs2.formatCode);
                        }
                    }
                }
                text = obj;
                if (obj instanceof Number) {
                    text = obj.toString();
                }
            }
            else if (obj instanceof RowSpanElement) {
                text = obj;
            }
            else if (obj instanceof SheetStorage) {
                text = SheetView.formatResult(sheet.getSheet(), sheet,
                        row, col, ((SheetStorage) obj).getPayload(), sheet
                                .getCellFormat(row, col), true);
            }
            else if (obj instanceof LinkRange) {
                text = obj.toString();
            }
            else if (obj instanceof ErrorValue) {
                text = obj.toString();
            }
            else {
                if (headRow){
                    MessageBox.show("w11326");
                }
                text = null;
            }
            return text;
        }
        else {
            if (col - range.getFirstColumn() >= 0 && col - range.getFirstColumn() < list.length
                    && list[col - range.getFirstColumn()] != null) {
                return list[col - range.getFirstColumn()];
            }
            else {
                return "";
            }
        }
    }

    public void refreshRange(CellRange range) {
        this.range = range;
        setRefersTo(sheet.getSheet(), getFormulaText());

        if (grid != null) {
            grid.setFrozenRow(range.getStartRow());
            grid.setHiddenRows(range.getStartColumn());
            // With a total row on top, the filter stops one row short so the total row is never
            // filtered out.
            if (top) {
                grid.setFrozenColumn(range.getEndRow() - 1);
            }
            else {
                grid.setFrozenColumn(range.getEndRow());
            }
            grid.setHiddenColumns(range.getEndColumn());
        }
    }

    public void moveRange(CellRange movedRange) {
        Vector frozen = sheet.getFilterRanges();
        // The header strip is re-registered at its new position only when a filter exists; without
        // one it is just removed.
        if (frozen != null && frozen.size() > 0 && left) {
            frozen.remove(new CellRange(range.getFirstRow(), range.getFirstColumn(), range
                    .getFirstRow(), range.getLastColumn()));
            if (grid != null) {
                CellRange fRange = new CellRange(movedRange.getFirstRow(), movedRange.getFirstColumn(),
                        movedRange.getFirstRow(), movedRange.getLastColumn());
                if (!frozen.contains(fRange)) {
                    frozen.add(fRange);
                }
            }
            sheet.setFilterRanges(frozen);
        }

        this.range = movedRange;
        setRefersTo(sheet.getSheet(), getFormulaText());
    }

    public CellRange getRange() {
        return range;
    }

    /**
     * The stored names of the columns (the header list, layout slot 3), the names the table's
     * columns go by when the range has no header row of its own.
     */
    public String[] getColumnNames() {
        return list;
    }

    /** Whether the first row of the range is a header row (option bit 1). */
    public boolean hasHeaderRow() {
        return left;
    }

    /** Whether the last row of the range is a total row (option bit 2). */
    public boolean hasTotalRow() {
        return top;
    }

    /** Whether the table is in force (set again on every load). */
    public boolean isActive() {
        return active;
    }

    /**
     * Whether the table is in force (set with applyVisible, recorded under undo code 4); while it
     * is not, the table adds no style layer to its cells.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /** Whether the filter buttons stand on the header row: a filter state is in force. */
    public boolean isFilterShown() {
        return filterState != null;
    }

    public CellRange getSavedRange() {
        return oldRange;
    }

    /** Keeps the table's bounds from before an insert; getSavedRange reads them back. */
    private void saveOldRange(CellRange bounds) {
        oldRange = bounds;
    }

    public CellRange getInnerRange() {
        int c1 = range.getStartRow();
        int c2 = range.getEndRow();
        int r1 = range.getStartColumn();
        int r2 = range.getEndColumn();
        int length = top ? c2 - 1 : c2;
        return new CellRange(c1, r1, length, r2);
    }

    public CellRange getContentRange() {
        int c1 = range.getStartRow();
        int c2 = range.getEndRow();
        int r1 = range.getStartColumn();
        int r2 = range.getEndColumn();
        // The content range drops the header row when left is set and the total row when top is
        // set. For example rows 2 to 10 with both flags give rows 3 to 9.
        int col = left ? c1 + 1 : c1;
        int length = top ? c2 - 1 : c2;

        return new CellRange(col, r1, length, r2);
    }

    public CellRange getBodyRange() {
        int c1 = range.getStartRow();
        int c2 = range.getEndRow();
        int r1 = range.getStartColumn();
        int r2 = range.getEndColumn();
        int length = top ? c2 - 1 : c2;

        return new CellRange(c1, r1, length, r2);
    }

    /** Whether the cell lies on the table's header row (shown only with option bit 1). */
    public boolean isHeaderCell(int row, int column) {
        return left && range.getStartRow() == row && range.getStartColumn() <= column
                && column <= range.getEndColumn();
    }

    public boolean isOnLastRow(int row, int column) {
        if (top && (range.getEndRow() == row) && (range.getStartColumn() <= column)
                && (column <= range.getEndColumn())) {
            return true;
        }
        return false;
    }

    public boolean overlapsLastRow(int startRow, int startCol, int endRow,
                                   int endCol) {
        if (!top) {
            return false;
        }

        int last = range.getEndRow();
        return startRow <= last && endRow >= last
                && startCol <= range.getEndColumn()
                && endCol >= range.getStartColumn();
    }

    public boolean containsRange(int startRow, int startCol, int endRow,
                                 int endCol) {
        if (startRow >= range.getStartRow() && endRow <= range.getEndRow()
                && startCol >= range.getStartColumn() && endCol <= range.getEndColumn()) {
            return true;
        }
        return false;
    }

    boolean intersectsRange(int startRow, int startCol, int endRow, int endCol) {
        if (startRow <= range.getEndRow() && endRow >= range.getStartRow()
                && startCol <= range.getEndColumn() && endCol >= range.getStartColumn()) {
            return true;
        }
        return false;
    }

    boolean isInnerRange(int row1, int col1, int row2, int col2) {
        if (col1 != range.getStartColumn()) {
            return false;
        }
        int internal = left ? range.getStartRow() + 1 : range.getStartRow();
        if (row1 != internal) {
            return false;
        }
        if (col2 != range.getEndColumn()) {
            return false;
        }
        internal = top ? range.getEndRow() - 1 : range.getEndRow();
        if (row2 != internal) {
            return false;
        }
        return true;
    }

    boolean isLastRowSpan(int r1, int c1, int r2, int c2) {
        if (top) {
            if (r1 != r2) {
                return false;
            }
            if (r1 != range.getEndRow() || c1 < range.getStartColumn() || c2 > range.getEndColumn()) {
                return false;
            }
            return true;
        }
        return false;
    }

    boolean coversRowEdge(int startRow, int startCol, int endRow, int endCol) {
        int _startRow = range.getLastRow();
        int _startCol = range.getFirstColumn();
        int _endCol = range.getLastColumn();

        // Columns match when the span fits inside the table or fully covers it; a partial overlap
        // does not.
        boolean interests = startCol >= _startCol && endCol <= _endCol
                || startCol <= _startCol && endCol >= _endCol;
        if (top) {
            for (int r = startRow; r <= endRow; r++) {
                if (r == _startRow && interests) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public String getFormulaText() {
        String boutiques = new StringBuilder(
                String.valueOf(FormulaFormatter.quoteSingle(sheet.getName())))
                .append('!').toString();
        CellRange rs = getContentRange();

        return new StringBuilder("=").append(
                boutiques.concat(SheetUtils.getRefText(0, 0, rs
                                .getStartColumn(), rs.getStartRow(), rs.getColumnCount(), rs
                        .getRowCount(), true, sheet.getSheet().isR1C1Style())))
                .toString();
    }

    @Override
    public SheetStorage getStorage() {
        String boutiques = new StringBuilder(String
                .valueOf(FormulaFormatter.quoteSingle(sheet.getName()))).append(
                '!').toString();
        // This matches getContentRange: the header row is skipped when left, the total row when
        // top.
        int startColumn = left ? range.getFirstRow() + 1 : range.getFirstRow();
        int endColumn = top ? range.getLastRow() - 1 : range.getLastRow();

        String formula = new StringBuilder("=").append(
                boutiques.concat(SheetUtils.toAreaText(range.getFirstColumn(),
                        startColumn, range.getLastColumn() - range.getFirstColumn() + 1,
                        endColumn - startColumn + 1))).toString();

        SheetStorage portal = sheet.parseFormula(formula, 0, 0);
        return portal;
    }

    public SheetGrid getDropdown() {
        return grid;
    }

    /** The table's bounds as its own edits keep them (the selection field the total row code moves). */
    public CellRange getSelectedRange() {
        return selection;
    }

    /** Sets the table's filter range (the grid that refreshRange keeps on the table's bounds). */
    public void setGrid(SheetGrid grid) {
        this.grid = grid;
    }

    /** The filter's column conditions, counts and show states; null while no filter is set. */
    public SheetGrid getFilterRange() {
        return filterRange;
    }

    public void setAutoReset(boolean ok) {
        if (ok) {
            applyFilter();
        }
        else {
            clearFilter();
        }
    }

    public void enableAutoFilter() {
        CompoundEdit edit = new CompoundEdit();
        applyAutoFilter(edit);

        if (edit.isEmpty()) {
            return;
        }

        edit.end();

        SheetFormulaUtil.applyToSheet(edit,
                sheet.getSheet(), "启用自动筛选");
    }

    public void applyAutoFilter(CompoundEdit edit) {
        if (edit != null) {
            // The filter is cloned before it changes so FormatUndoCommand can restore its prior
            // state.
            AutoFilterRange backup = grid != null ? (AutoFilterRange) ((Anchored) grid)
                    .clone()
                    : null;
            edit.addEdit(new FormatUndoCommand(this, backup, sheet, 1));
        }

        if (left == false) {
            applyVisible(true, edit);
        }
        else {

            boolean tranferable = transferable;
            // This expression always makes transferable true; the previous value is saved for the
            // undo record.
            transferable = (transferable == true) ? transferable : !transferable;

            applyFilter();
            if (edit != null)
            {
                boolean[] states = getCheckedStates();
                Object[] objs = {states, tranferable};
                edit.addEdit(new SettingSwapAction(this, objs, 19));
            }
        }

        // grid is read without a null check, so a filter must exist once the branches above have
        // run.
        int[] widths = grid.getColumnWidths();
        if (widths != null) {
            // One action is fired as soon as any column is filtered, at most once per call.
            for (int i : widths) {
                if(i > -1)
                {
                    sheet.getSheet().getAppContext().getActionManager().setEnabledState(225, -5);
                    break;
                }
            }
        }
    }


	public boolean[] getCheckedStates() {
		if(filterState == null)
			return null;
		
		ColumnCondition[] m = ((AutoFilterData)filterState).getConditions();
		boolean[] states = null;
		if(m != null && m.length > 0){
			states = new boolean[m.length];
			for(int i = 0; i< m.length; i++)
				states[i] = m[i].isChecked();
		}
		return states;
	}

	public void setCheckedStates(boolean[] checkStates) {
		if(filterState == null)
			return;
		ColumnCondition[] m = ((AutoFilterData)filterState).getConditions();
		if(m == null || m.length == 0)
			return;
		for(int i= 0;i < m.length; i++)
			m[i].setChecked(checkStates == null || checkStates[i]);
	}

	public void disableFilter() {
		// The state is cloned before buildCommand runs, because buildCommand clears the filter and
		// sets filterState to null. The clone decides whether any filtered columns need recording.
		FilterState fs = filterState == null ? null : (AutoFilterData)((DataObject)filterState).clone(); 
		CompoundEdit command = new CompoundEdit();
		buildCommand(command);
		// When no edits were collected, the method returns before firing the action or posting an
		// undo.
		if (command.isEmpty())
			return ;
		
		if (fs != null) {
			int[] array = fs.getFilterColumns();
			if (array != null && array.length > 0) {
				sheet.getSheet().fireActionInRange(sheet, selection, 
						10, command);
			}
		}			
		
		sheet.getSheet().getAppContext().getActionManager().setEnabledState(225, 4);
		command.end();
		SheetFormulaUtil.applyToSheet(command, sheet.getSheet(), "禁用自动筛选");
	}

	public void buildCommand(CompoundEdit command) {
		if(command != null)
			command.addEdit(new FilterEdit(this, this.filterState == null ? 
					this.filterState : (AutoFilterData)((DataObject)this.filterState).clone(), this.sheet, 0));
		
		// Checked states are recorded only when autoFit2 is false. Otherwise new conditions
		// default to checked, so there is nothing extra to restore.
		if( !autoFit2 && command != null)	{
			boolean[] statusMember = getCheckedStates();
			Object[] command2Object = new Object[]{statusMember, autoFit2};	
			command.addEdit(new AutoFilterEdit(this, command2Object, 19));
		}
		clearFilter();
	}

	public void applyFilter() {
		if (anchorLeft) {
			FilterExecutor data = null;
			if (filterState != null) {
				data = filterState.getExecutor();
				if (data == null) {
					data = new FilterExecutor();
					filterState.setExecutor(data);
				}
			} else
				data = new FilterExecutor();
			updateFilter(sheet, data, true);
		}
	}

	public void clearFilter() {
		// The first row of the selection is the only registered area. It must be unregistered
		// before the filter is dropped.
		unregisterRange(new CellRange(selection.getFirstRow(), selection
				.getFirstColumn(), selection.getFirstRow(), selection.getLastColumn()));

		FilterExecutor data = null;
		if (filterState != null) {
			data = filterState.getExecutor();
			if (data == null) {
				data = new FilterExecutor();
				filterState.setExecutor(data);
			}
		} else
			data = new FilterExecutor();
		updateFilter(sheet, data, false);
	}

	private void updateFilter(Sheet sheet, FilterExecutor data, boolean openState) {
		sheet.getBook();
		CellRange area = getInnerRange();

		// 如果是关闭自动筛选,执行下面的操作
		if (openState == false) {
			removeFilter(sheet, data);
			this.filterState = null;
			return;
		}

		// Advanced filters and any identical auto filter are removed before the new state is
		// built, so that only one filter covers the range.
		clearOverlappingFilters(sheet, area, data);
		clearMatchingFilter(sheet, area);
		buildFilterData(sheet, area, data);

	}

	private void clearOverlappingFilters(Sheet sheet, CellRange area, FilterExecutor data){
		SheetFilters filterPane = (SheetFilters)((Sheet)sheet).getExtension(5);
		if(filterPane == null)
			return;
		AdvancedFilter fs = filterPane.getAdvancedFilter();
		if(fs == null) return;
		
		int left = area.getLeft();
		int top = area.getStartRow();
		int right = area.getRight();
		int bottom = area.getEndRow();

		Bounds range = fs.getRange();
		if( intersects(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(),
				left, top, right, bottom)) {
			((SheetPane) sheet
					.getPane()).getDropDown().setOwner(null);
			data.clearAdvancedFilter(sheet);
			filterPane.setAdvancedFilter(null);
		}
	}

	private void clearMatchingFilter(Sheet sheet, CellRange area){
		SheetFilters holder = (SheetFilters)((Sheet)sheet).getExtension(5);
		FilterState fs = holder != null ? holder.getAutoFilter() : null;
		if(fs == null)
			return;
		int left = area.getLeft();
		int top = area.getStartRow();
		int right = area.getRight();
		int bottom = area.getEndRow();

		int rs = fs.getStartRow();
		int ts = fs.getStartColumn();
		int rr = fs.getEndRow();
		int br = fs.getEndColumn();
		
		// The bounds are compared field by field against a shared convention: left with the start
		// row, top with the start column, right with the end row, bottom with the end column. Only
		// an exact match removes the registered filter and releases the stored entry.
		if(left == rs && top == ts && right == rr && right == rr && bottom == br ) {
			fs.remove(sheet);
			Object actionInfo = sheet.getAttribute(210, 9);
			if(actionInfo instanceof int[])
				sheet.getBook().getSheetData(sheet.getId()).release(((int[])actionInfo)[0]);
			sheet.setAttribute(210, 9, null);
		}
	}

	private void buildFilterData(Sheet sheet, CellRange area, FilterExecutor data){
		int left = area.getLeft();
		int top = area.getStartRow();
		int right = area.getRight();
		int bottom = area.getEndRow();

		// This count is bottom - top + 1, so bottom and top must be the column bounds. For
		// example, top 2 and bottom 6 give five conditions.
		int columnNum = bottom - top + 1;

		ColumnCondition[] conditions = new ColumnCondition[columnNum];
		int[] tds = new int[columnNum];

		CellRange dc = null;
		Object fp = sheet.getBook().getAttr(sheet.getId(), 210,
				8);
		if (fp != null && fp instanceof int[]) {
			int fr = ((int[])fp)[0];
			dc = CellRange.of(((Sheet)sheet).getDocument(), fr);
		}
		for (int i = 0; i < tds.length; i++) {
			conditions[i] = new ColumnCondition();
			conditions[i].setChecked(autoFit2);
		}
		// An existing state is kept, and the freshly built conditions are then discarded. New
		// conditions start checked or unchecked according to autoFit2.
		if (filterState == null)	{
			filterState = new AutoFilterData(sheet,
					left, right, top, bottom, tds, conditions);
			((AutoFilterData)filterState).setAllChecked(autoFit2);
		}

		int fc = -1;
		AutoFilterRegistry ct = ((AutoFilterRegistry)((Sheet)sheet).getBook().getRegistry(10));
		if (dc != null && ct.find(this.getText()) != null) {
			int[][] datas = dc.getCriteria();
			if (datas != null && datas.length > 0
					&& classifyRect(sheet, dc.startRow, dc.startColumn, dc.startRow
						+ dc.rowCount - 1, dc.startColumn + dc.columnCount - 1) <= 2) {
				
				for (int i = 0; i < datas.length; i++) {
					// The offset always uses the column stored in the last criteria row, not the
					// current row's column. Each row is cloned before it is modified, so the
					// arrays held by the range stay unchanged.
					int offset = this.filterState.getStartColumn() + datas[datas.length - 1][0];
					datas[i] = datas[i].clone();
					
					// 根据条件数组的长度确定该列的筛选类型
					if(datas[i].length == 5)	{
						if(datas[i][1] == 3)	{
							datas[i][2] = ((AutoFilterData)filterState).resolveValue(datas[i],
									offset);
							fc = 5;
						}else	{
							datas[i][3] = ((AutoFilterData)filterState).resolveValue(datas[i],
									offset);
							fc = datas[i][1] + 1;
						}
					}
					// A three-element row carries its filter type at index 2. A four-element row
					// always maps to type 7. Any other length keeps the type from the previous
					// row, or -1.
					if(datas[i].length == 3)
						fc = datas[i][2];
					if(datas[i].length == 4)
						fc = 7;

					filterState.setColumnFilter(datas[i][0], fc);
					// datas[i][0] indexes conditions directly, so it must be below columnNum.
					// Every condition receives the whole criteria array.
					conditions[datas[i][0]].setFilterType((byte) dc
							.getType());
					conditions[datas[i][0]].setFilterValue(dc.getValue());
					conditions[datas[i][0]].setCriteria(datas);
				}
			}
		}
		data.applyAutoFilter(filterState);
		this.refreshPopups(sheet, data);
		((Sheet)sheet).fireChange(1l << 33);
	}

	private void refreshPopups(Sheet sheet, FilterExecutor data) {
		if(sheet == null)
			return;
		Book model = sheet.getBook();
		boolean oldState = model.isNotifying();
		// Notification is paused while button bars are rebuilt, and the previous setting is
		// restored afterwards.
		model.setNotifying(false);
		if (!((Sheet)sheet).isSuspended()) {
			boolean findActioninfo = false;
			DocWindowManager mgr = ((Sheet) sheet)
					.getBook().getAppContext().getWindowManager();
			ActionInfo infos[] = mgr.findWindows(
					mgr.activeWindow.document, -1, null, false,
					false);
			// When two or more windows show the document, every sheet view gets its own button
			// bar, but only the last one stays in popup. Otherwise only the active view gets one.
			if (infos != null && infos.length >= 2) {
				findActioninfo = true;
				for (int i = 0; i < infos.length; i++) {
					SheetView window = null;
					Object obj = infos[i].perform(3, null);
					if (obj != null && (obj instanceof SheetView)) {
						window = (SheetView) obj;
						FilterButtonBar popup = new FilterButtonBar(
								window, filterState);
						setPopup(popup);
						popup.setExecutor(data);
						Rectangle rec = popup.getBounds(false);
						window.repaintArea(
								window.getCanvas(),
								rec.x, rec.y, rec.width,
								rec.height, (byte) 1);
					}
				}
			}
			if (!findActioninfo) {
				SheetView window = (SheetView) ((Sheet) sheet)
						.getBook().getAppContext().getActiveView();
				if (window != null) {
					FilterButtonBar popup = new FilterButtonBar(
							window, filterState);
					setPopup(popup);
					popup.setExecutor(data);
					Rectangle rec = popup.getBounds(false);
					window.repaintArea(window
							.getCanvas(), rec.x, rec.y,
							rec.width, rec.height,
							(byte) 1);
				}
			}
		}
		model.setNotifying(oldState);
	}

	/**
	 * The first four arguments are one area as start row, start column, end row and end column.
	 * The last four are the other area in the same order. End bounds are treated as exclusive.
	 */
	private boolean intersects(int sa, int sb, int ea, int eb, int la,
			int lb, int ma, int mb) {
		if ((sa <= la && la < ea && (sb <= lb && lb < eb || sb <= lb && lb < eb))
				|| (la <= sa && sa < ma || la <= ea && ea < ma)
				&& lb <= sb && sb < mb)
			return true;
		return false;
	}

	private void removeFilter(Sheet sheet, FilterExecutor data) {
		if (filterState == null || data == null)
			return;
		SheetPane gn = (SheetPane) sheet
				.getPane();
		gn.getDropDown().setOwner(null);
		boolean flag = false;
		int fields[] = filterState.getColumnStates();
		int i = fields.length;
		// A positive column state means at least one column filters rows, so hidden rows must be
		// restored. Otherwise it is enough to clear the criteria and the result.
		while (i-- > 0) {
			if (fields[i] > 0) {
				flag = true;
				break;
			}
		}
		if (flag)
			data.restore(sheet, filterState, this);
		else {
			filterState.setCriteria(null);
			filterState.setResult(null);
		}
		if (popup != null) {
			SheetView view = popup.getView();
			// The bounds are taken before the bar is hidden and discarded, so the old button area
			// can still be repainted.
			Rectangle rec = popup.getBounds(true);
			this.popup.setVisible(false);
			setPopup(null);
			this.filterState = null;
			if (view == null)
				return;
			boolean findActioninfo = false;
			DocWindowManager mgr = ((Sheet) sheet)
					.getBook().getAppContext().getWindowManager();
			ActionInfo infos[] = mgr.findWindows(
					mgr.activeWindow.document, -1, null, false,
					false);
			if (infos != null && infos.length > 1) {
				findActioninfo = true;
				for (int i1 = 0; i1 < infos.length; i1++) {
					SheetView window = null;
					Object obj = infos[i1].perform(3, null);
					if (obj != null && (obj instanceof SheetView)) {
						window = (SheetView) obj;
						window.repaintArea(view.getCanvas(),
								rec.x, rec.y, rec.width, rec.height,
								(byte) 1);
					}
				}
			}
			if (!findActioninfo) {
				view.repaintArea(view.getCanvas(),
						rec.x, rec.y, rec.width, rec.height,
						(byte) 1);
			}
		}
	}

	/**
	 * 替换自动筛选状态,并更新登记的首行区域
	 */
	public void setFilterState(FilterState filterState) {
		if (this.filterState != null) {
			// Only the header row of the state, from its start column to its end column, is
			// registered. The old row is unregistered before the new one is registered.
			this.unregisterRange(new CellRange(this.filterState.getStartRow(), this.filterState.getStartColumn(),
					this.filterState.getStartRow(), this.filterState.getEndColumn()));
		}
		this.filterState = filterState;
		if (filterState != null) {
			this.registerRange(new CellRange(filterState.getStartRow(), filterState.getStartColumn(),
					filterState.getStartRow(), filterState.getEndColumn()));
		}
	}

	public FilterState getFilterState() {
		return this.filterState;
	}

	public void setPopup(FilterButtonBar popup) {
		this.popup = popup;
	}

	public FilterButtonBar getPopup() {
		return this.popup;
	}

	/**
	 * 检查范围与选择区域的冲突,返回提示键,无冲突时返回null
	 * 
	 * @param ranges
	 * @param bFlag
	 *            false:与选择区域相交即冲突,true:相交且不包含选择区域时冲突
	 */
	private Object validateRanges(CellRange[] ranges, boolean bFlag) {
		// Ranges are scanned from last to first, and the first intersecting range decides the
		// result.
		for (int i = ranges.length; i-- > 0;) {
			if (!bFlag && selection.intersects(ranges[i]))
				return "w11417";
			else if (bFlag && selection.intersects(ranges[i])) {
				return ranges[i].contains(selection) ? null : "w11434";
			}
		}
		return null;
	}

	/**
	 * Returns null when the filter raises no objection to the operation. A message key or false
	 * blocks it, and when show is true the message is also displayed.
	 */
	@Override
	public Object fetchValue(CalcEvent event, boolean show) {
		int eventType = event.getType();

		// These two event types are never checked against the filter.
		if (eventType == 22 || eventType == 40) {
			return null;

		}

		if(sheet.getSheet() == null){
			return null;
		}

		if(sheet.getSheet().getSelectedCells() == null){
			return null;
		}
		// Several checks below refuse an operation when more than one sheet is selected.
		int num = sheet.getSheet().getSelectedCells().length;

		// With several sheets selected this event is refused outright. With one sheet it always
		// passes.
		if (eventType == 80) {
			if (num > 1) {
				if (show) {
					MessageBox.show("w11918");

				}

				return false;

			} else {
				return null;

			}
		}

		CellRange[] ranges;
		CellRange[] ranges2;
		SheetModel2[] sheets;
		int x1;
		int y1;
		int x2;
		int y2;


		ranges = event.getRanges();

		ranges2 = event.getTargetRanges();

		sheets = event.getSheets();

		// With no ranges or sheets there is nothing to test, so the operation passes.
		if(ranges == null || sheets == null) {
			return null;
		}

		// Each range is checked in turn. Most branches return on the first non-null range, so
		// later ranges are only reached through a continue.
		for (int k = 0; k < ranges.length; k++) {
			if (ranges[k] == null) {
				continue;

			}

			// x1/y1 are the start/end rows, x2/y2 the start/end columns
			x1 = ranges[k].getStartRow();
			y1 = ranges[k].getEndRow();
			x2 = ranges[k].getStartColumn();
			y2 = ranges[k].getEndColumn();

			// These are the bounds of the filter selection, compared against the event range.
			int startRow = selection.getStartRow();
			int endRow = selection.getEndRow();
			int beginColumn = selection.getStartColumn();
			int endColumn = selection.getEndColumn();
			int getactivity = sheet.getActiveRow();
			int getacCol = sheet.getActiveColumn();
			boolean isEXIST = binder.hasCellInRange(sheet, getactivity, getacCol, getactivity, getacCol);
			// The arguments go in the order first row, first column, last row, last column. The
			// checks below treat results below 3 differently from 3 and above.
			int relation = classifyRect(sheet, x1, x2, y1, y2);

			if (eventType == 26) {

				if (num > 1 && isEXIST) {
					if (show) {
						MessageBox.show("w11425");

					}

					return "w11425";

				}

				return null;

			} else if (eventType == 2) {
				Object cutType = event.getArgument();

				if (ranges2 != null && ranges2.length > 0 && cutType != null && cutType instanceof String
						&& (String) cutType == "cutInsertPaste") {
					CellRange range = ranges2[0];

					// A cut-insert paste passes only if its target covers the whole filter
					// selection on both axes.
					if (range.getFirstRow() <= startRow && range.getLastRow() >= endRow
							&& range.getFirstColumn() <= beginColumn && range.getLastColumn() >= endColumn) {
						return null;

					}

					MessageBox.show("w10006");

					return "w10006";
				}

				// This counts filters in rows x1..y1 across every column up to index 16383, then
				// in the band shifted up one row. More than one filter there, plus any filter one
				// row higher, blocks the operation.
				int c1 = binder.findCellsInRange(sheet, x1, 0, y1, 16383).length;
				int c2 = binder.findCellsInRange(sheet, x1-1, 0, y1-1, 16383).length;
				if (c1 > 1 && c2 > 0) {
					if (show) {
						MessageBox.show("w11419");

					}

					return "w11419";

				}

				// The operation passes when the range crosses no filter. With several sheets
				// selected, those rows must also hold no filter.
				if (!binder.crossesFilter(sheet, x1, x2, y1, y2) && (num <= 1 || !binder.hasCellInRange(sheet, x1, 0, y1, 16383))) {
					return null;

				}

				if (show) {
					MessageBox.show("w11419");

				}

				return "w11419";

			} else if (eventType == 3) {
				if (num > 1) {
					if (show) {
						MessageBox.show("w11419");

					}
					
					return "w11419";
				}
				
				// With anchorLeft set, a range that starts at or above the first filter row but
				// ends before the last filter row is refused with its own message.
				if (anchorLeft && (relation == 0 || relation == 2 || x1 <= startRow && y1 >= startRow)
						&& x1 <= startRow && y1 < endRow) {
					if (show) {
						MessageBox.show("w11427");

					}

					return "w11427";

				}

				if (relation < 3) {
					if (x1 <= startRow && endRow <= y1) {
						continue;

					}
					if (x1 <= startRow && endRow <= y1) {
						MessageBox.show("w11419");

						return "w11419";

					}
				}

				return null;

			} else if (eventType == 4 || eventType == 5) {
				// This is the column counterpart of the row check above. Rows 0..1048575 span
				// every row of the columns x2..y2.
				int c1 = binder.findCellsInRange(sheet, 0, x2, 1048575, y2).length;
				int c2 = binder.findCellsInRange(sheet, 0, x2 - 1, 1048575, y2 - 1).length;
				if (c1 > 1 && c2 > 0) {
					if (show) {
						MessageBox.show("w11419");

					}

					return "w11419";

				}

				if (num > 1 && binder.hasCellInRange(sheet, 0, x2, 1048575, y2)) {
					if (show) {
						MessageBox.show("w11419");

					}

					return false;

				}

				return null;

			} else if (eventType == 6) {
				// The operation passes when the range spans all filter columns, lies fully left,
				// right or below the selection, or does not touch the filter (relation above 2).
				// Even then, an active filter blocks it when the full-width range ends above the
				// first row.
				if (x2 <= beginColumn && y2 >= endColumn || y2 < beginColumn || x2 > endColumn || x1 > endRow
						|| relation > 2) {
					if (x2 <= beginColumn && y2 >= endColumn && y1 < startRow && hasData()) {
						if (show) {
							MessageBox.show("w11925");

						}

						return "w11925";

					}

					return null;

				}

				if (show) {
					MessageBox.show("w11419");

				}

				return "w11419";

			} else if (eventType == 7) {
				// This check only runs when show is true. Without it, relation 0 falls through to
				// the later checks.
				if (relation == 0 && show) {
					if (anchorLeft && x1 == startRow) {
						MessageBox.show("w11427");

						return "w11427";

					}

					MessageBox.show("w11419");

					return "w11419";

				}

				if (relation == 2 && anchorLeft && x1 == startRow) {
					if (show) {
						MessageBox.show("w11427");

					}

					return "w11427";

				}

				if (x2 <= beginColumn && y2 >= endColumn || y2 < beginColumn || x2 > endColumn || x1 > endRow) {
					if (relation == 2 && anchorLeft && x1 == startRow) {
						if (show) {
							MessageBox.show("w11427");

						}

						return "w11427";

					}

					if (x2 <= beginColumn && y2 >= endColumn && y1 < startRow && hasData()) {
						if (show) {
							MessageBox.show("w11925");

						}

						return "w11925";

					}

					return null;

				}

				if (show) {
					MessageBox.show("w11419");

				}

				return "w11419";

			} else if (eventType == 8) {
				// The operation passes when the range starts on the first filter row and reaches
				// the last row, or lies outside the filter.
				if (x1 == startRow && y1 >= endRow || x1 > endRow || y1 < startRow || x2 > endColumn) {
					return null;

				}

				if (show) {
					MessageBox.show("w11419");

					return "w11419";

				}

				// Passing false to checkShiftedRange tests a column shift, not a row shift.
				return checkShiftedRange(x1, x2, y1, y2, false);

			} else if (eventType == 9) {
				if (x1 <= endRow && y1 >= startRow && x2 <= endColumn) {
					// A range that spans all filter rows but resolves to another filter passes.
					if (x1 <= startRow && y1 >= endRow && binder.findCellAt(sheet, x1, x2, y1, y2) != this) {
						return null;
					}

					if (relation == 1) {
						return null;
					}

					if (relation == 2) {
						if (binder.findCellAt(sheet, x1, x2, y1, y2) == this) {
							return null;

						}

						// The filter may keep relation 2 if nothing to the right of the range is
						// filtered, or if the filter there passes checkFilter with mode 2.
						if (!binder.hasCellInRange(sheet, x1, y2 + 1, y1, 16383)
								|| binder.checkFilter(sheet, x1, y2 + 1, y1, 16383, 2)) {
							return null;
						}
					}

					if (show) {
						MessageBox.show("w11419");

					}

					return "w11419";

				}

				return null;

			} else if (eventType == 20) {
				// The operation is refused only when two or more filters meet the range and at
				// least one of them does not classify it as 1. The range is then selected so it
				// can be seen.
				AutoFilter[] autofiltres = binder.findCellsInRange(sheets[0], x1, x2, y1, y2);
				int count = 0;
				if (autofiltres != null && autofiltres.length > 1) {
					int len = autofiltres.length;
					for (int i = 0; i < len; i++) {
						AutoFilter dataBase = autofiltres[i];

						int boundary = dataBase.classifyRect(sheets[0], x1, x2, y1, y2);
						if (boundary == 1) {
							count++;

						}
					}

					if (count == len) {
						return null;

					}

					if (show) {
						MessageBox.show("w11419");

					}

					Vector<CellRange> vector = new Vector<CellRange>();
					vector.add(new CellRange(x1, x2, y1, y2));
					sheet.setSelectionList(vector);
					return "w11419";

				}

				return null;

			} else if (eventType == 27) {
				if (event.getSheets().length > 1 && relation < 3) {
					if (show) {
						MessageBox.show("w11425");
					}
					return "w11425";
				}

				return probeShiftTarget(relation, x1, x2, y1, show, eventType, show);

			} else if (eventType == 28) {
				if (relation < 3 && (y2 != x2 || y1 != x1)) {
					if (show) {
						MessageBox.show("w11426");
					}
					return "w11426";
				}

				return null;

			} else if (eventType == 31 || eventType == 32) {
				if (num > 1 && (isEXIST || eventType == 32)) {
					if (show) {
						MessageBox.show("w11425");
					}
					return "w11425";
				}

				SheetDocument copy = null;
				int paramType = -1;
				int param = -1;
				SheetModel2 sh;
				Object obj = event.getArgument();
				if(obj instanceof SheetDocument) {
					copy = (SheetDocument) obj;
				} else if(obj instanceof Object[]) {
					copy = (SheetDocument) ((Object[]) obj)[0];
					// An Object[] parameter holds the source document at index 0 and an Integer at
					// index 1.
					param = (Integer) ((Object[]) obj)[1];
				} else if(obj instanceof HashMap) {
					Object p = ((HashMap) obj).get("sourceAppType");
					if(p != null && p instanceof Integer) {
						paramType = (Integer) p;
					}
				} else if("clearFormat".equals(obj)) {
					CellRange cell = ranges[0];

					// Clearing formats passes unless the cell classifies as 2. In that case any
					// positive borderRefs entry in its columns blocks the clear.
					if(classifyRect(sheet, cell.getFirstRow(), cell.getFirstColumn(), cell.getLastRow(), cell.getLastColumn()) != 2) {
						return true;
					}
					if(borderRefs != null && borderRefs.length > 0 ) {
						// borderRefs is indexed from the first selection column. For example, a
						// selection starting at column 3 and a cell over columns 5..6 check
						// indexes 2..3.
						int c = cell.getFirstColumn() - selection.getFirstColumn();
						int end = cell.getLastColumn() - selection.getFirstColumn();
						while(c <= end) {
							if(borderRefs[c] > 0)
								return false;
							c++;
						}
						
					}

					return true;
				}

				// Source area of the paste
				int top;
				int left;
				int bottom;
				int right;
				if (obj != null && copy != null) {
					sh = copy.getSheet();
					top = copy.getStartRow();
					left = copy.getStartColumn();
					// The copy is given as a start and a count, so the last index is start + count
					// - 1. For example, top 4 with 3 rows gives bottom 6.
					bottom = top + copy.getRowCount() - 1;
					right = left + copy.getColumnCount() - 1;
				} else {
					sh = event.getSheets()[0];
					CellRange source = event.getRanges()[0];
					top = source.getStartRow();
					left = source.getStartColumn();
					bottom = source.getEndRow();
					right = source.getEndColumn();
				}

				AutoFilter[] autofilters = binder.findCellsInRange(sh, top,
				left, bottom, right);

				// When pasting across several filters, any filter that classifies the source as 0
				// refuses it, but only if show is true.
				if (eventType == 32 && autofilters != null && autofilters.length > 1) {
					boolean hit = false;
					for (AutoFilter autofilter : autofilters) {
						int c = autofilter.classifyRect(sh, top,
						left, bottom, right);
						if (c == 0)
							hit = true;
					}					
					if (show && hit) {
						MessageBox.show("w11419");

						return "w11419";

					}
				}

				boolean paste = true;
				boolean paste1 = true;
				CellRange[] targets = event.getRanges();
				if(targets != null && targets[0] != null) {
					int targetTop = targets[0].getStartRow();
					int targetLeft = targets[0].getStartColumn();
					int targetBottom = targets[0].getEndRow();
					int targetRight = targets[0].getEndColumn();

					AutoFilter[] autofilters2 = binder.findCellsInRange(sh, targetTop,
					targetLeft, targetBottom, targetRight);
					
					AutoFilter auto2 = binder.findCellAt(sh, 
							sh.getActiveRow(), sh.getActiveColumn(),
							sh.getActiveRow(), sh.getActiveColumn());

					if (autofilters2 != null && autofilters2.length > 1) {
						for (int i = 0; i < autofilters2.length; i++) {
							int m1 = autofilters2[i].getRange().getFirstRow();
							int n1 = autofilters2[i].getRange().getLastRow();
							// A target that starts on a filter's first row but is taller than that
							// filter clears paste, which leads to the message at the end of this
							// branch.
							if (m1 == targetTop && targetBottom - targetTop > n1 - m1) {
								paste = false;
							}
							if (eventType == 31 && auto2 != null) {
								int m1_ = auto2.getRange().getFirstColumn();
								int n1_ = auto2.getRange().getLastColumn();
								int n2_ = auto2.getRange().getLastRow();
								if (autofilters2[i] != auto2) {
									int x1_ = autofilters2[i].getRange().getFirstRow();
									int y1_ = autofilters2[i].getRange().getFirstColumn();
									int y2_ = autofilters2[i].getRange().getLastColumn();
									// paste1 stays true only if no other filter starts above the
									// active filter's last row and overlaps its columns. When it
									// stays true, the operation is refused.
									if (x1_ < n2_ && y1_ <= n1_ && y2_ >= m1_) {
										paste1 = false;
									}
								}
							}
						}							
						if (paste1 && eventType == 31) {
							MessageBox.show("w11526");
							return "w11526";
						}
					}
				}	
				// Events other than 31 and 32 always take this path. Events 31 and 32 take it only
				// when paste was not cleared.
				if ((eventType != 32 && eventType != 31) || paste) {
					if (relation < 3 && hasInvalidReference(sh, top, left, bottom, right, true))
						return false;

					AutoFilter tgtDatabase = binder.findCellAt(sh, top, left, bottom, right);

					// A result of -1 marks a source that no filter covers.
					int tgtRelation = (tgtDatabase != null) ? tgtDatabase.classifyRect(sh, top, left, bottom, right)
							: -1;

					if (relation < 3 && tgtRelation != 1) {
						if (equals(tgtDatabase) && overlapsLastRow(top, left, bottom, right) && x1 >= startRow && x2 >= beginColumn
								&& y1 > (bottom > endRow ? endRow - 1 : endRow)) {
							MessageBox.show("w11969");

							return "w11969";

						}
					}

					if (tgtDatabase != null && tgtRelation == 1) {
						// If the source lies wholly in another filter, only a start cell inside
						// this filter needs the shift test.
						if (tgtDatabase != this) {
							if (getRange().contains(x1, x2)) {
								return probeShiftTarget(relation, x1, x2, y1, show, eventType, show);
							}
						} else {
							if (eventType == 32 && binder.findCellAt(sh, x1, x2, y1, y2) != null) {
								return null;
							}
							// A param of -1 or 3 skips the query of operation 46.
							if (param != -1 && param != 3 &&
									sheet.getSheet().getCellValuesChecked(new SheetModel2[] {
											sheet }, ranges, 46, false) != null) {
								if (show) {
									MessageBox.show("w11417");

								}

								return "w11417";
							}
						}

						return null;
					}

					if (relation > 2) {
						return null;
					}

					return probeShiftTarget(relation, x1, x2, y1, show, eventType, show);
				}

				MessageBox.show("w11526");
				return "w11526";

			} else if (eventType == 41) {

				if (relation < 3 && relation != 1) {
					if (show) {
						MessageBox.show("w11417");
					}

					return "w11417";

				}

				return null;

			} else if(eventType == 43) {
				
				Object obj = event.getArgument();
				CellRange[] targets = event.getTargetRanges();
				CellRange c = new CellRange();
				if(targets != null && targets[0] != null)
					c = targets[0];
				
				AutoFilter db = binder.findCellAt(sheet, c.getFirstRow(), c.getFirstColumn(), c.getLastRow(), c.getLastColumn());
				int p = -1;
				if(db != null) {
					p = db.classifyRange(sheet, c);
				}
				// x1 - 3 and x2 - 3 test the range moved three rows up and three columns left.
				int shiftedRelation = classifyRect(sheet, x1 - 3, x2, y1, y2);
				
				AutoFilter dataBase = binder.findCellAt(sheet, x1 - 3, x2, y1, y2);
				AutoFilter db1 = binder.findCellAt(sheet, x1, x2 - 3, y1, y2);
				
				if(obj != null && obj.equals("R") && obj.equals("R")) {
					if(dataBase == null && db1 == null) {
						return null;
					}
					if(selection.getColumnCount() > 1 && x2 > endColumn - ranges[k].getColumnCount()) {
						return false;
					}
					if(relation > 2 && shiftedRelation < 3) {
						return false;
					}
					if(p == 0) {
						return false;
					}
					if(p == 1) {
						if(c.contains(selection)) {
							return null;
						}
						return false;
					}
					if(anchorTop) {
						return false;
					}
					if(p == 2) {
						// Relation 2 passes only when the target lines up with the filter rows.
						// With anchorLeft it may start on the first row or the row below it.
						if((db.anchorLeft && (c.getFirstRow() == startRow || c.getFirstRow() == startRow + 1) && c.getLastRow() == endRow
								- (endRow - c.getLastRow())) || (!db.anchorLeft && c.getFirstRow() == startRow && c.getLastRow() == endRow)) {
							return null;
						}
						
						return false;
					}
				} 
				if(obj != null && obj.equals("I")) {
					if(relation == 2) {
						return null;
					}
					return false;
				}

				return null;

			} else if (eventType == 45) {
				if (event.getSheets().length > 1 && relation < 3) {
					if (show) {
						MessageBox.show("w11425");
					}
					return "w11425";
				}
				// An Integer parameter requires that no filter partly covers the target range.
				if(event.getArgument() instanceof Integer && !hasNoForeignCells(event.getTargetRanges())) {
					if (show) {
						MessageBox.show("w11921");

					}

					return "w11921";
				}
				
				CellRange[] targets = event.getTargetRanges();
				CellRange c = targets != null?targets[0]:null;
				
				if( relation == 1 && c != null && c.contains(selection)
						&& (y1 > endRow || x2 < beginColumn || x1 < startRow)) {
					if (show) {
						MessageBox.show("w11834");

					}
			
					return "w11834";
				}
				return probeShiftTarget(relation, x1, x2, y1, show, eventType, show);
			} else if(eventType == 46) {
				AutoFilter name = binder.findCellAt(sheet, x1, x2, y1, y2);
				Object obj = event.getArgument();
				if(name != null) {
					if("SETLISTTITLE".equals(obj)) {
						return false;
					}						
					if("N".equals(obj)) {
						if (show) {
							MessageBox.show("w11417");
						}

						return false;
					}
					if(name == this) {
						// The filter's own title row may only change when allCellsFilled passes
						// for the columns up to y2.
						if(name.isTitleRow() && !allCellsFilled(selection.getFirstRow(), selection.getLastColumn(), y2)) {
							if (show) {
								MessageBox.show("w11417");
							}

							return "w11417";
						}
						return null;
					}
					if(classifyRect(sheet, x1, x2, y1, y2) < 3) {
						if (show) {
							MessageBox.show("w11417");
						}

						return "w11417";
					}
				}
				
				if(relation != 0 && relation != 2) {
					// The rectangle is given to checkLocked as column, row, column, row.
					if (FillTaskBase.checkLocked(sheet.getSheet().getDocument(), sheet, new int[][] { {x2, x1, y2, y1 } }, true, true, show)) {
						return false;
					}

					Vector vector = sheet.getRangeVector();
					int size = vector != null ? vector.size() : 0;

					for (int i = 0; i < size; i++) {
						CellRange cr2 = (CellRange)vector.get(i);
						// Any stored range for which compareRange returns 0 blocks the operation.
						int cr = compareRange(cr2, x1, x2, y1, y2);
						if(cr == 0) {
							if (show) {
								MessageBox.show("w11417");
							}

							return "w11417";
						}
					}	

					if(DoorStateCache.isProtectedRange(sheet, x1, x2, y1, y2)) {
						return false;
					}
					return null;
				}

				if (show) {
					MessageBox.show("w11417");
				}

				return "w11417";
			} else if(eventType == 48) {
				if(relation > 2) {
					return null; 
				}
				if(relation != 0 && relation != 2) {
					return null;
				}
				Object obj = event.getArgument();
				// A Boolean true passes only when the range starts at or left of the first filter
				// column. Otherwise the operation is refused silently with false.
				if(obj != null && ((Boolean)obj).booleanValue()) {
					return x2 <= beginColumn ? null : Boolean.valueOf(false);
				}
				
				if (show) {
					MessageBox.show("w11417");
				}

				return "w11417";

			} else if (eventType == 50) {
				// This blocks ranges that lie in the filter columns and cross the first row
				// (anchorLeft) or the last row (anchorTop).
				if (anchorLeft && x1 >= startRow
						&& y1 <= startRow
						&& x2 >= beginColumn
						&& y2 <= endColumn) {
					return false;

				} else if (anchorTop
						&& x1 >= endRow
						&& y1 <= endRow
						&& x2 >= beginColumn
						&& y2 <= endColumn) {
					return false;

				} else {
					return null;

				}

			} else if (eventType == 60) {
				if ("C".equals(event.getArgument())) {
					CellRange range = event.getRanges()[0];
					if (classifyRange(event.getSheets()[0], range) < 3) {
						return "w11417";
					}
					return null;

				}

				return validateRanges(event.getRanges(), show);
			} else if (eventType == 75) {
				if (relation < 3) {
					if (show) {
						MessageBox.show("w11417");

					}

					return "w11417";

				} else {
					return null;

				}

			} else if(eventType == 100) {
				if (relation < 3) {
					return false;
				}
				return null;
			} else {
				continue;

			}
		}

		// If no range decided the outcome, event 46 is refused and all other events pass.
		if (eventType == 46) {
			return false;

		} else {
			return null;

		}
	}

	/**
	 * Returns false when a filter classifies the first range as 1 but does not fully contain it.
	 * With no ranges or no filters found, it returns true.
	 */
	private boolean hasNoForeignCells(CellRange[] cellRanges) {
		if(cellRanges != null) {
			CellRange range = cellRanges[0];
			AutoFilter[] dbs = binder.findCellsIntersecting(sheet, cellRanges);
			if(dbs != null && dbs.length >= 1) {
				for(AutoFilter db : dbs) {
					if(db.classifyRange(sheet, range) == 1 && !db.getRange().contains(range)) {
						return false;
					}
				}
				return true;
			}
		}
		
		return true;
	}

	/**
	 * Shifts the filter range by the size of the inserted block, along rows when isMove is true
	 * and along columns otherwise, then tests the shifted range. true means allowed. For example,
	 * a filter over columns 2..4 with columns 1..2 inserted becomes columns 4..6, and it passes if
	 * the insertion spans all the filter rows.
	 */
	private Object checkShiftedRange(int firstRow, int firstCol, int lastRow, int lastCol, boolean isMove) {
		CellRange currRange = getRange();
		int newStartCol = currRange.getFirstColumn();
		int newStartRow = currRange.getFirstRow();
		int newEndCol = currRange.getLastColumn();
		int newEndRow = currRange.getLastRow();
		if(isMove) {
			// A block that does not meet the filter leaves it unshifted, so the shift is allowed.
			if(!(firstRow > newEndRow || lastCol < newStartCol || firstCol > newEndCol)) {
				newStartRow += lastRow - firstRow + 1;
				newEndRow += lastRow - firstRow + 1;
			} else {
				return true;
			}
		} else {
			if (!(firstCol > newEndCol || lastRow < newStartRow || firstRow > newEndRow)) {
				newStartCol += lastCol - firstCol + 1;
				newEndCol += lastCol - firstCol + 1;
			} else {
				return true;
			}
		}
		// If the block still overlaps the shifted range, the shift is allowed only when both have
		// the same column width.
		if (!(lastCol < newStartCol || lastRow < newStartRow || firstCol > newEndCol || firstRow > newEndRow)) {
			if (lastCol - firstCol == newEndCol - newStartCol) {
				return true;
			} else {
				MessageBox.show("w11419");
				return "w11419";
			}
		}
		if(isMove) {
			if(!(firstCol > currRange.getFirstColumn() || currRange.getLastColumn() > lastCol)) {
				return true;
			} else {
				MessageBox.show("w11419");
				return "w11419";
			}
		} else {
			if(!(firstRow > currRange.getFirstRow() || currRange.getLastRow() > lastRow)) {
				return true;
			} else {
				MessageBox.show("w11419");
				return "w11419";
			}
		}
	}

    // Returns false when a blocking range is in the way, null when nothing applies,
    // otherwise the result of the edit check on the rows below the filter.
    private Object probeShiftTarget(int op, int row, int col, int endRow, boolean warn, int insColumn, boolean offsetByAnchor) {
        int handledItemCount = 0;
        int top = selection.getStartRow();
        int bottom = selection.getEndRow();
        int filterLeft = selection.getStartColumn();
        int filterRight = selection.getEndColumn();
        boolean targetBefore = false;
        boolean targetAfter = false;

        if (op == 0 || (op == 2 || op == 1) && anchorTop && endRow == bottom) {
            if (row < top || row > bottom || col < filterLeft || col > filterRight || !(endRow >= bottom)) {
                return null;
            }
        } else {
            return null;
        }
        // With insColumn 45, anchorTop set and the row on the filter's last row, there is nothing
        // to check.
        if (insColumn == 45 && anchorTop && row == bottom) {
            return null;
        }

        // Searches the filter's columns from the row just below the filter. The search runs one
        // row further when anchorTop is set, matching the +1 used for every later bound.
        handledItemCount = findFirstOccupiedRow(bottom + 1, filterLeft, anchorTop ? endRow + 1 : endRow, filterRight);
        if (!anchorTop) {
            // Without anchorTop, a first occupied row directly under the filter means nothing
            // applies.
            if (handledItemCount == bottom + 1) {
                return null;
            }
            // Without anchorTop, a range crossing the filter's columns on the row just below it
            // also means nothing applies.
            if (hasOverlap(bottom + 1, filterLeft, bottom + 1, filterRight, true)) {
                return null;
            }
        }
        // A range that straddles the filter's column edges in the band below blocks the edit. It
        // returns false, not null, so the caller can tell a blocked edit from one that does not
        // apply.
        targetBefore = hasOverlap(bottom + 1, filterLeft, anchorTop ? endRow + 1 : endRow, filterRight, true);

        if (targetBefore) {
            if (warn) {
                MessageBox.show("w11417");
            }
            return false;
        }
        // -1 from findFirstOccupiedRow means no occupied row was found, and the method returns
        // null.
        if (handledItemCount != -1) {
            // Checks from the band's end down to row 1048575 for ranges crossing the filter's
            // column edges.
            targetAfter = hasOverlap(anchorTop ? endRow + 1 : endRow, filterLeft, 1048575, filterRight, true);
            if (targetAfter) {
                if (warn) {
                    MessageBox.show("w11417");
                }
                return false;
            }
            // Worked example with bottom 10, endRow 15 and first occupied row 12. With anchorTop
            // the check covers rows 10..14 (10 + 15 - 12 + 1). Without anchorTop it covers rows
            // 11..14 (11 + 15 - 12).
            int off1 = anchorTop ? bottom : bottom + 1;
            int off2 = off1 + endRow - handledItemCount;
            if (anchorTop) off2++;
            return sheet.getSheet().getCellValueChecked(sheet, new CellRange(off1, filterLeft, off2, filterRight), 6, offsetByAnchor);
        }
        return null;
    }

    // True when a range of the sheet overlaps the rectangle; with excludeContain set,
    // only ranges reaching outside its columns count.
    private boolean hasOverlap(int r1, int c1, int r2, int c2, boolean excludeContain) {
        // A null range list counts as no overlap.
        Vector ranges = sheet.getRangeList();
        if (ranges == null) return false;

        // Stops at the first hit. The scan order does not change the boolean result.
        for (int i = ranges.size() - 1; i >= 0; --i) {
            CellRange curRange = (CellRange) ranges.get(i);
            // Only a partial overlap (code 0) counts. A range lying inside or containing the
            // rectangle is ignored.
            if (compareRange(curRange, r1, c1, r2, c2) == 0
                    && (!excludeContain || curRange.getStartColumn() < c1 || curRange.getEndColumn() > c2)) {
                return true;
            }
        }
        return false;
    }

    // 1: the range lies inside the rectangle, 2: it contains the rectangle, 0: they overlap, 3: apart
    private int compareRange(CellRange range, int r1, int c1, int r2, int c2) {
        int curCol1 = range.getStartColumn();
        int curRow1 = range.getStartRow();
        int curRow2 = range.getEndRow();
        int curCol2 = range.getEndColumn();
        // The containment tests come first, so a range equal to the rectangle returns 1, never 2
        // or 0.
        if (curRow1 >= r1 && curCol1 >= c1 && curRow2 <= r2 && curCol2 <= c2) return 1;
        if (curRow1 <= r1 && curCol1 <= c1 && curRow2 >= r2 && curCol2 >= c2) return 2;
        // Returns 3 when the range ends before the rectangle starts, or starts after it ends, on
        // either axis.
        if (c2 < curCol1 || r2 < curRow1 || c1 > curCol2 || r1 > curRow2) return 3;
        return 0;
    }

    @Override
    public void applyStyle(CalcEvent event, CompoundEdit compoundEdit) {
        // Before-events pass through only for type 3, so the filter can be removed while the
        // deleted rows still exist. Every other type is handled after the change.
        if (event.isBefore()) {
            if (event.getType() != 3) return;
        }
        int type = event.getType();
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 101:
            case 102: {
                // Only the first sheet of the event is used. The first range supplies dRows and
                // dCols for every branch below.
                SheetModel2 sheetArr = event.getSheets()[0];
                CellRange[] selectionRects = event.getRanges();
                CellRange selectionRect = selectionRects[0];
                int eventRow1 = selectionRect.getStartRow();
                int eventRow2 = selectionRect.getEndRow();
                int eventCol1 = selectionRect.getStartColumn();
                int eventCol2 = selectionRect.getEndColumn();
                // row1..col2 hold the filter bounds from before this event. The selection is
                // changed in place below, while these stay fixed.
                int row1 = selection.getStartRow();
                int row2 = selection.getEndRow();
                int col1 = selection.getStartColumn();
                int col2 = selection.getEndColumn();
                int dRows, dCols;
                dRows = eventRow2 - eventRow1 + 1;
                dCols = eventCol2 - eventCol1 + 1;

                Vector intVector = new Vector();
                boolean caught = false;
                Command state = null;

                ConditionState conditionState = null;
                // The condition state is created on first use so that shiftCells always receives a
                // non-null state when attributeHolder is set.
                if (attributeHolder != null) {
                    conditionState = attributeHolder.getFilter();
                    if (conditionState == null) {
                        conditionState = new ConditionState();
                        attributeHolder.setFilter(conditionState);
                    }
                }
                if (type == 3) {
                    // Type 3 handles each range in the event in turn.
                    for (CellRange range : selectionRects) {
                        int selRow1 = range.getFirstRow();
                        int selCol1 = range.getFirstColumn();
                        int selRow2 = range.getLastRow();
                        int selCol2 = range.getLastColumn();
                        int cmd = selRow2 - selRow1 + 1;
                        // A deletion covering every filter row removes the filter before the rows
                        // go.
                        if (selRow1 <= row1 && selRow2 >= row2 && event.isBefore()) {
                            cache.deleteCell(this, compoundEdit);
                        }
                        // In the before phase nothing after this point runs, so only the first
                        // range is looked at.
                        if (event.isBefore()) return;
                        // With no compound edit the changes are applied directly and nothing is
                        // recorded for undo.
                        if (compoundEdit != null) {
                            if (attributeHolder != null) {
                                compoundEdit.addEdit(deleteRows(selRow1, cmd));
                            }
                        } else {
                            if (attributeHolder != null) {
                                deleteRows(selRow1, cmd);
                            }
                        }

                        // Rows deleted wholly above the filter move both of its ends up. For
                        // example, filter rows 10..20 with rows 3..5 deleted (cmd 3) become rows
                        // 7..17.
                        if (selRow2 < row1) {
                            // The layout edit is created before the selection is moved.
                            state = new SettingSwapAction(this, selection, 0);
                            selection.setStartRow(selection.getFirstRow() - cmd);
                            selection.setEndRow(selection.getLastRow() - cmd);
                            caught = true;
                        } else if (selRow1 - 1 < row2) {
                            boolean b = coversRowEdge(selRow1, selCol1, selRow2, selCol2);
                            state = new SettingSwapAction(this, selection, 0);
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new SettingSwapAction(this, anchorTop, 2));
                            }
                            // Deleting from the row under the header through the end leaves only
                            // the header. With anchorLeft one data row below it is kept and passed
                            // through performEdit first.
                            if (selRow1 == row1 + 1 && selRow2 >= row2) {
                                // b from coversRowEdge decides whether the cached filter items and
                                // indexes are dropped and auto-select is turned back on.
                                if (b) {
                                    anchorTop = false;
                                    autoSelect = true;
                                    filterItems = null;
                                    cachedIndexes = null;
                                }
                                if (anchorLeft) {
                                    CellRange range2 = new CellRange(selection.getFirstRow() + 1, selection.getFirstColumn(),
                                            selection.getFirstRow() + 1, selection.getLastColumn());
                                    sheetArr.getSheet().applyToCell(sheetArr, range2, 6, false, compoundEdit);
                                    selection.setEndRow(selection.getFirstRow() + 1);
                                } else {
                                    selection.setEndRow(row1);
                                }
                                caught = true;
                            } else if (selRow2 < row2) {
                                // When fewer than 3 rows would remain with both anchors set, the
                                // two rows under the header are refreshed and one extra row is
                                // kept.
                                if ((row2 - dRows - selection.getFirstRow() + 1) < 3 && anchorTop && anchorLeft) {
                                    refreshSubtotalFormulas(selection.getFirstRow() + 1, selection.getFirstRow() + 2, compoundEdit);
                                    selection.setEndRow(selection.getLastRow() - cmd + 1);
                                } else {
                                    selection.setEndRow(selection.getLastRow() - cmd);
                                }
                                caught = true;
                            } else if (row2 - row1 > 1) {
                                if (b) {
                                    anchorTop = false;
                                    autoSelect = true;
                                    filterItems = null;
                                    cachedIndexes = null;
                                }
                                selection.setEndRow(selRow1 - 1);
                                caught = true;
                            }
                        }
                        // lastRange always records the bounds from before this event.
                        lastRange = new CellRange(row1, col1, row2, col2);
                    }
                }
                switch (type) {
                    case 2:
                    case 101:
                    case 102: {
                        for (int n = 0; n < selectionRects.length; ++n) {
                            if (selectionRects[n] == null) continue;
                            int selRow1 = selectionRects[n].getStartRow();
                            int selRow2 = selectionRects[n].getEndRow();
                            int cmd = selRow2 - selRow1 + 1;

                            // Rows inserted at or above the filter's first row push the whole
                            // filter down by cmd.
                            if (row1 >= selRow1) {
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                                    if (attributeHolder != null) {
                                        compoundEdit.addEdit(insertSpace(selRow1, cmd));
                                    }
                                } else {
                                    if (attributeHolder != null) {
                                        insertSpace(selRow1, cmd);
                                    }
                                }
                                selection.setStartRow(selection.getStartRow() + cmd);
                                selection.setEndRow(selection.getEndRow() + cmd);
                                caught = true;
                            }
                            else if (selRow1 <= row2) {
                                if (compoundEdit != null) {
                                    if (attributeHolder != null) {
                                        compoundEdit.addEdit(insertSpace(selRow1, cmd));
                                    }
                                    // In this branch the layout edit goes after the space edit,
                                    // while in the branch above it goes before.
                                    compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                                } else {
                                    if (attributeHolder != null) {
                                        insertSpace(selRow1, cmd);
                                    }
                                }
                                selection.setEndRow(selection.getEndRow() + cmd);
                                SheetView sheetView = (SheetView) sheetArr.getSheet().getMediator().getView();
                                // Hit handling in the view is reset only when anchorTop is set.
                                if (sheetView != null && anchorTop) {
                                    sheetView.getHitHandler().reset();
                                }
                                caught = true;
                            }
                        }

                        lastRange = new CellRange(row1, col1, row2, col2);
                        SheetModel2[] s1 = new SheetModel2[]{sheetArr};
                        // The notification passes a clone of the already updated selection,
                        // together with the live selection object.
                        CellRange selection1 = (CellRange) selection.clone();
                        CellRange[] selection2 = new CellRange[]{selection};
                        Object[] obj1 = new Object[]{"INSERT", anchorLeft};
                        CellRange[] selArray = new CellRange[]{selection1};
                        sheetArr.getSheet().fireFullAction(s1, selArray, s1, selection2, obj1, 46, false, compoundEdit);

                        // Inserted rows that fall strictly inside the filter take the per-column
                        // border styles.
                        for (int n = 0; n < selectionRects.length; ++n) {
                            if (selectionRects[n] == null) continue;
                            int selRow1 = selectionRects[n].getStartRow();
                            int selRow2 = selectionRects[n].getEndRow();
                            boolean b;
                            int i = 0;
                            // With anchorLeft an insert on the filter's first row does not count,
                            // and with anchorTop an insert on its last row does not count.
                            if (anchorLeft) {
                                if (anchorTop) {
                                    b = (selRow2 < selection.getEndRow()) && (selRow1 > selection.getStartRow());
                                } else {
                                    b = (selRow2 <= selection.getEndRow()) && (selRow1 > selection.getStartRow());
                                }
                            } else {
                                if (anchorTop) {
                                    b = (selRow2 < selection.getEndRow()) && (selRow1 >= selection.getStartRow());
                                } else {
                                    b = (selRow2 <= selection.getEndRow()) && (selRow1 >= selection.getStartRow());
                                }
                            }
                            SheetFlags flags = sheetArr.getSheetFlags();
                            if (b) {
                                for (int n1 = selRow1; n1 <= selRow2; ++n1) {
                                    for (int m1 = col1; m1 <= col2; ++m1) {
                                        // borderRefs is indexed by the column's offset from col1.
                                        // Only entries above 0 refer to a style.
                                        if (borderRefs != null && borderRefs[m1 - col1] > 0) {
                                            CellStyle2 cs;
                                            // A cell with no style starts from a new default
                                            // style.
                                            if ((cs = flags.getCellStyleFlag(sheetArr.resolveIndex(n1, m1), true)) == null) {
                                                cs = new CellStyle2(sheetArr);
                                            }
                                            // The existing style is cloned before merging so the
                                            // style object held by other cells is not changed.
                                            CellStyle2 newCs = (CellStyle2) cs.clone();
                                            newCs.merge(flags.getCellStyleFlag(borderRefs[m1 - col1], true));
                                            sheetArr.setCellStyle(n1, m1, newCs, compoundEdit);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Columns inserted at or before the filter's first column shift the whole
                        // filter right.
                        if (eventCol1 <= col1) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(deleteCells(eventCol1, dCols));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    deleteCells(eventCol1, dCols);
                                }
                            }
                            selection.setStartColumn(col1 + dCols);
                            selection.setEndColumn(col2 + dCols);
                            caught = true;
                        } else if (eventCol1 > col1 && eventCol1 <= col2) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(deleteCells(eventCol1, dCols));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    deleteCells(eventCol1, dCols);
                                }
                            }
                            selection.setEndColumn(col2 + dCols);
                            fillSeries(compoundEdit, eventCol1, eventCol2, 3);
                            intVector.removeAllElements();
                            caught = true;
                        }

                        lastRange = new CellRange(row1, col1, row2, col2);
                        SheetModel2[] s1 = new SheetModel2[]{sheetArr};
                        CellRange selection1 = (CellRange) selection.clone();
                        CellRange[] selection2 = new CellRange[]{selection};
                        Object[] obj1 = new Object[]{"INSERT", anchorLeft};
                        CellRange[] selArray = new CellRange[]{selection1};
                        sheetArr.getSheet().fireFullAction(s1, selArray, s1, selection2, obj1, 46, false, compoundEdit);
                        break;
                    }
                    case 5: {
                        // Deleting columns that cover the whole filter removes it, and nothing
                        // else runs for this type.
                        if (eventCol1 <= col1 && eventCol2 >= col2) {
                            cache.deleteCell(this, compoundEdit);
                            break;
                        }
                        // Columns deleted wholly to the left move both of the filter's edges left
                        // by dCols.
                        if (eventCol2 < col1) {
                            if (compoundEdit != null) {
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(shiftCells(sheetArr, conditionState, eventCol1, dCols));
                                }
                                compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                            } else {
                                if (attributeHolder != null) {
                                    shiftCells(sheetArr, conditionState, eventCol1, dCols);
                                }
                            }
                            selection.setStartColumn(col1 - dCols);
                            selection.setEndColumn(col2 - dCols);
                            caught = true;
                        } else if (eventCol1 > col1 && eventCol2 <= col2) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(shiftCells(sheetArr, conditionState, eventCol1, dCols));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    shiftCells(sheetArr, conditionState, eventCol1, dCols);
                                }
                            }
                            selection.setEndColumn(col2 - dCols);
                            fillSeries(compoundEdit, eventCol1, eventCol2, 1);
                            caught = true;
                        } else if (eventCol1 <= col1 && eventCol2 < col2) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(shiftCells(sheetArr, conditionState, eventCol1, dCols));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    shiftCells(sheetArr, conditionState, eventCol1, dCols);
                                }
                            }
                            selection.setStartColumn(eventCol1);
                            selection.setEndColumn(col2 - dCols);
                            fillSeries(compoundEdit, col1, eventCol2, 1);
                            caught = true;
                        } else if (eventCol1 <= col2 && eventCol2 >= col2) {
                            // Number of filter columns cut from the right. For example, with the
                            // filter on columns 2..8 and deletion from column 6, newCol2 is 3 and
                            // the end becomes column 5.
                            int newCol2 = col2 - eventCol1 + 1;
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(shiftCells(sheetArr, conditionState, eventCol1, newCol2));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    shiftCells(sheetArr, conditionState, eventCol1, newCol2);
                                }
                            }
                            selection.setStartColumn(col1);
                            selection.setEndColumn(col2 - newCol2);
                            fillSeries(compoundEdit, eventCol1, col2, 1);
                            caught = true;
                        }
                        lastRange = new CellRange(row1, col1, row2, col2);
                        SheetModel2[] s1 = new SheetModel2[]{sheetArr};
                        CellRange selection1 = (CellRange) selection.clone();
                        CellRange[] selection2 = new CellRange[]{selection};
                        Object[] obj1 = new Object[]{"DELETE", anchorLeft};
                        CellRange[] selArray = new CellRange[]{selection1};
                        sheetArr.getSheet().fireFullAction(s1, selArray, s1, selection2, obj1, 46, false, compoundEdit);
                        break;
                    }
                    case 6:
                        // Cells inserted below the filter do not affect it.
                        if (eventRow1 > row2) break;

                        // A full-width insertion in the filter's upper part pushes the whole
                        // filter down by dRows.
                        if (eventCol1 <= col1 && eventCol2 >= col2 && eventRow2 < row1 + dRows) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(insertSpace(eventRow1, dRows));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    insertSpace(eventRow1, dRows);
                                }
                            }
                            selection.setStartRow(row1 + dRows);
                            selection.setEndRow(row2 + dRows);
                            caught = true;
                        } else if (col1 == eventCol1 && col2 == eventCol2 && eventRow1 > row1
                                && sheetArr.getSheet().getCellValueChecked(sheetArr, new CellRange(row1, col1, row2 + dRows, col2), 46, false) == null) {
                            shiftRange(row1, col1, row2 + dRows, col2, compoundEdit, true, false);
                        } else {
                            // Otherwise the range is extended only when classifyRect returns 2.
                            int dir = classifyRect(sheetArr, eventRow1, eventCol1, eventRow2, eventCol2);
                            if (dir == 2) {
                                shiftRange(row1, col1, row2 + eventRow2 - eventRow1 + 1, col2, compoundEdit, true, false);
                            }
                        }
                        break;
                    case 7:
                        // Full-width cells deleted above the filter move it up by dRows.
                        if (eventRow2 < row1 && col1 >= eventCol1 && col2 <= eventCol2) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(deleteRows(eventRow1, dRows));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    deleteRows(eventRow1, dRows);
                                }
                            }
                            selection.setStartRow(row1 - dRows);
                            selection.setEndRow(row2 - dRows);
                            caught = true;
                        }
                        else {
                            int dir = classifyRect(sheetArr, eventRow1, eventCol1, eventRow2, eventCol2);
                            if (dir == 2) {
                                // Deleting exactly the filter's rows removes it. The MoveAction state
                                // is recorded so that undo can restore it.
                                if (eventRow2 == row2 && eventRow1 == row1) {
                                    state = new MoveAction(cache, this, false, hasListener());
                                    cache.deleteCell(this, compoundEdit);
                                    break;
                                }
                                int height = eventRow2 - eventRow1 + 1;
                                // A filter spanning fewer than 3 rows keeps its end row even
                                // though rows are deleted.
                                if ((row2 - row1) < 2) {
                                    height = 0;
                                }
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                                    if (attributeHolder != null) {
                                        compoundEdit.addEdit(deleteRows(eventRow1, dRows));
                                    }
                                } else {
                                    if (attributeHolder != null) {
                                        deleteRows(eventRow1, dRows);
                                    }
                                }
                                selection.setEndRow(row2 - height);
                                caught = true;
                            } else if (eventRow2 >= row2 && eventRow1 <= row1 && col1 >= eventCol1 && col2 <= eventCol2) {
                                cache.deleteCell(this, compoundEdit);
                            }
                        }
                        break;
                    case 8:
                        // eventRow1 is compared with row1 + dCols here, a column count, not with
                        // dRows.
                        if (eventCol1 <= col1 && eventRow2 >= row2 && eventRow1 < row1 + dCols) {
                            // Cells are deleted only when the insertion starts left of the filter,
                            // not when it starts on its first column.
                            if (eventCol1 != col1) {
                                if (compoundEdit != null) {
                                    if (attributeHolder != null) {
                                        compoundEdit.addEdit(deleteCells(eventCol1, dCols));
                                    }
                                } else {
                                    if (attributeHolder != null) {
                                        deleteCells(eventCol1, dCols);
                                    }
                                }
                            }
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                            }
                            selection.setStartColumn(col1 + dCols);
                            selection.setEndColumn(col2 + dCols);
                            caught = true;
                        }
                        else {
                            int dir = classifyRect(sheetArr, eventRow1, eventCol1, eventRow2, eventCol2);
                            if (dir == 2) {
                                int ein = eventCol2 - eventCol1 + 2;
                                state = new SettingSwapAction(this, selection, 0);
                                if (eventCol1 == col1) {
                                    selection.setStartColumn(col1 + dCols);
                                    selection.setEndColumn(col2 + dCols);
                                    fillSeries(compoundEdit, eventCol1, eventCol2, 1);
                                    selection.setStartColumn(eventRow1);
                                } else {
                                    selection.setEndColumn(col2 + ein - 1);
                                    // Header texts of the inserted column and of its left
                                    // neighbour. A trailing run of digits and dots is read as a
                                    // number from each.
                                    String s1 = getFilterTexts()[eventCol1 - col1];
                                    String s2 = getFilterTexts()[eventCol1 - col1 - 1];
                                    int k = 0;
                                    int k1 = 0;
                                    double ein1 = 0;
                                    double ein2 = 0;
                                    // find where the trailing number of each text begins
                                    if (s1 != null && s2 != null) {
                                        // The loop stops on the last character that is not a digit
                                        // or dot. k ends at -1 when the whole text is numeric.
                                        for (k = s1.length() - 1; k >= 0; k--) {
                                            if (s1.charAt(k) != '.' && !Character.isDigit(s1.charAt(k))) break;
                                        }
                                        for (k1 = s2.length() - 1; k1 >= 0; k1--) {
                                            if (s2.charAt(k1) != '.' && !Character.isDigit(s2.charAt(k1))) break;
                                        }
                                    }

                                    String intS1 = s1.substring(s1.length() - 1);
                                    String intS2 = s2.substring(s2.length() - 1);

                                    // Worked example with the left header "Col3" and this header
                                    // "Col4": ein1 is 3 and ein2 is 4. Because ein1 is not
                                    // greater, mode 3 is used. A falling pair, such as 4 then 3,
                                    // uses mode 1.
                                    if (k + 1 != s1.length() - 1) {
                                        intS1 = s1.substring(k + 1, s1.length());
                                    }
                                    if (k1 + 1 != s2.length() - 1) {
                                        intS2 = s2.substring(k1 + 1, s2.length());
                                    }
                                    // An empty trailing part leaves its value at 0.
                                    if (intS1.length() != 0) {
                                        ein2 = Double.valueOf(intS1);
                                    }
                                    if (intS2.length() != 0) {
                                        ein1 = Double.valueOf(intS2);
                                    }
                                    if (ein1 > ein2) {
                                        fillSeries(compoundEdit, eventCol1, eventCol2, 1);
                                    } else {
                                        fillSeries(compoundEdit, eventCol1, eventCol2, 3);
                                    }
                                }
                                // The definition formula is rewritten and the sheet is marked
                                // changed even though caught stays false in this branch.
                                setRefersTo(sheetArr.getSheet(), getFormulaText());
                                sheetArr.markDirty(4194304L);
                            }
                        }
                        lastRange = new CellRange(row1, col1, row2, col2);
                        break;
                    case 9: {
                        int dir = classifyRect(sheetArr, eventRow1, eventCol1, eventRow2, eventCol2);
                        if (dir == 2) {
                            // Deleting exactly the filter's columns inside it removes the filter.
                            if (eventCol1 == col1 && eventCol2 == col2) {
                                state = new MoveAction(cache, this, false, hasListener());
                                cache.deleteCell(this, compoundEdit);
                                break;
                            }
                            int ein = eventCol2 - eventCol1 + 1;
                            if (compoundEdit != null) {
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(shiftCells(sheetArr, conditionState, eventCol1, dCols));
                                }
                                compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                            } else {
                                if (attributeHolder != null) {
                                    shiftCells(sheetArr, conditionState, eventCol1, dCols);
                                }
                            }
                            // ein is the deleted column count, so the end moves left by that many.
                            selection.setEndColumn(col2 - ein);
                            fillSeries(compoundEdit, eventCol1, eventCol2, 1);
                            caught = true;
                        } else if (eventRow2 >= row2 && eventRow1 <= row1 && col2 >= eventCol1) {
                            // When the deletion covers the filter entirely, its cells are shifted,
                            // an AttrOps edit is recorded and the filter is detached instead of
                            // removed.
                            if (eventCol1 <= col1 && eventCol2 >= col2) {
                                if (compoundEdit != null) {
                                    if (attributeHolder != null) {
                                        compoundEdit.addEdit(shiftCells(sheetArr, conditionState, col1, col2 - col1 + 1));
                                    }
                                    compoundEdit.addEdit(new MoveAction(cache, this, false, hasListener()));
                                } else if (attributeHolder != null) {
                                    shiftCells(sheetArr, conditionState, col1, col2 - col1 + 1);
                                }
                                cache.removeCell(this);
                            } else {
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(new SettingSwapAction(this, selection, 0));
                                    if (attributeHolder != null) {
                                        compoundEdit.addEdit(shiftCells(sheetArr, conditionState, eventCol1, dCols));
                                    }
                                } else {
                                    if (attributeHolder != null) {
                                        shiftCells(sheetArr, conditionState, eventCol1, dCols);
                                    }
                                }
                                selection.setStartColumn(col1 - dCols);
                                selection.setEndColumn(col2 - dCols);
                                caught = true;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Types 2, 3, 4 and 5 get one more change notification, tagged INSERT, after any
                // sent above.
                if (type == 2 || type == 4 || type == 3 || type == 5) {
                    lastRange = new CellRange(row1, col1, row2, col2);
                    SheetModel2[] s1 = new SheetModel2[]{sheetArr};
                    CellRange selection1 = (CellRange) selection.clone();
                    CellRange[] selection2 = new CellRange[]{selection};
                    Object[] obj1 = new Object[]{"INSERT", anchorLeft};
                    CellRange[] selArray = new CellRange[]{selection1};
                    sheetArr.getSheet().fireFullAction(s1, selArray, s1, selection2, obj1, 46, false, compoundEdit);
                }

                // Only a change to the filter bounds rebuilds the cells and rewrites the
                // definition formula.
                if (caught) {
                    fillCells(eventCol1, intVector, false, compoundEdit);
                    setRefersTo(sheetArr.getSheet(), getFormulaText());
                }
                // The saved state is added after all other edits of this event.
                if (compoundEdit != null && state != null) {
                    compoundEdit.addEdit(state);
                }
                break;
            }
            case 82: {
                // A copy event duplicates the filter onto the first target sheet.
                copyFor(event.getTargetSheets()[0]);
                break;
            }
            case 83: {
                // Type 83 disposes of the filter.
                dispose();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 删除列时调整自动筛选范围及筛选条件
     *
     * @param np 表
     * @param state 筛选状态
     * @param type 被删除的第一列
     * @param group 删除的列数
     * @return 可撤销的编辑，未受影响时为 null
     */
    private ActionList shiftCells(SheetModel2 np, ConditionState state, int type, int group) {

        // 自动筛选范围
        int l = filterRange.getHiddenRows();
        int t = filterRange.getHiddenColumns();

        // offH is the last deleted column, inclusive. Deleting 2 columns from column 3 gives offH
        // = 4.
        int offH = type + group - 1;
        // When the deletion covers every filter column, all filter counts are cleared and the
        // filter's rows are unhidden. The range bounds themselves are left unchanged.
        if (type <= l && offH >= t) {

            LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this);

            // 自动筛选原列数
            int columnCount = t - l + 1;

            // 清空所有列筛选条件
            int[] clearedCounts = new int[columnCount];
            filterRange.setRowHeights(clearedCounts);
            CellRange3 rowRange = filterRange.getRowRange();
            // The row count is end - start + 1 because both ends are inclusive.
            this.refreshRangeStyles(np, rowRange.getStart(), rowRange.getEnd() - rowRange.getStart() + 1);

            return edit_l;
        }

        // When the deletion lies wholly left of the range, both ends move left by the full deleted
        // count and the conditions keep their order.
        if (offH < l) {

            // 删除发生在范围之前，整体前移
            LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this);

            filterRange.setHiddenRows(filterRange.getHiddenRows() - group);
            filterRange.setHiddenColumns(filterRange.getHiddenColumns() - group);

            if (this.styleCache != null) {
                styleCache.setFilterRange(filterRange);
                styleCache.refresh(styleCache.getView());
            }

            return edit_l;
        } else if (type >= l && type <= t || l >= type && l <= offH) {

            // 修改筛选条件
            boolean inRange = true;
            // When the deletion runs past the range end, group is clipped to the columns inside
            // it. inRange = false then skips the tail copy, because no columns remain after the
            // deleted block.
            if (type + group > t) {
                group = t - type + 1;
                inRange = false;
            }

            AutoFilterRange filter = (AutoFilterRange) this.filterRange;
            FilterCondition[] list = filter.getColumns();
            int[] tempNum1 = this.filterRange.getRowHeights();
            int[] tempNum2 = this.filterRange.getColumnWidths();

            int newLength = list.length - group;
            // off is relative to the range start. It is negative when the deletion begins left of
            // the range.
            int off = type - l;
            int offGroup = off + group;
            int tailLength = list.length - offGroup;

            // 删除起点在范围之前
            if (off < 0) {
                // Subtracting a negative off adds back the deleted columns that lay left of the
                // range. With range 5..9 (5 conditions) and deletion 3..6, newLength goes from 1
                // to 3, leaving columns 7..9. offGroup keeps the unclipped value 2, so the tail
                // copy starts at list[2].
                newLength -= off;
                off = 0;
            }

            LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) this.filterRange).clone(), this);

            boolean isDrp = false;
            // The loop is bounded by list.length as well, so a clipped or shifted block never
            // indexes past the condition array.
            for (int i = off; i < offGroup && i < list.length; i++) {
                // 将被删除的筛选条件统统去掉
                list[i] = new FilterCondition();

                // isDrp records whether any removed column had an active filter. Only then is a
                // refilter needed.
                if (!isDrp && tempNum1[i] > 0) {
                    isDrp = true;
                }

                tempNum1[i] = 0;
                // -1 marks a column with no show state. The same value fills new slots below.
                tempNum2[i] = -1;
            }

            // When the deletion starts left of the range, the columns deleted outside it shift
            // both ends. Only the remaining group is taken off the end afterwards. Range 5..9 with
            // deletion 3..6 becomes 3..7 here and 3..5 after the end adjustment.
            if (type < l) {
                // 区域起始位置小于自动筛选范围
                int group0 = l - type;
                filterRange.setHiddenRows(filterRange.getHiddenRows() - group0);
                filterRange.setHiddenColumns(filterRange.getHiddenColumns() - group0);
                type = l;
                group -= group0;
            }

            FilterCondition[] _List = new FilterCondition[newLength];

            if (inRange) {

                // 保留删除部分之后的条件
                System.arraycopy(list, offGroup, _List, off, tailLength);
            }

            System.arraycopy(list, 0, _List, 0, off);

            for (int j = 0; j < _List.length; j++) {
                if (_List[j] == null) {
                    continue;
                }

                int[][] hiddenItems = _List[j].getHiddenItems();
                if (hiddenItems == null)
                    continue;
                for (int k = 0; k < hiddenItems.length; k++) {
                    if (hiddenItems[k] == null)
                        continue;
                    // hiddenItems[k][0] is a column offset within the range. Entries past the
                    // deletion start move left by group, and any that would go negative are
                    // dropped.
                    if (hiddenItems[k][0] > type - l) {
                        hiddenItems[k][0] -= group;
                        if (hiddenItems[k][0] < 0) {
                            hiddenItems[k] = null;
                        }
                    }
                }
            }

            int[] newSum = new int[newLength];
            int[] newShowSum = new int[newLength];

            // Show states are pre-filled with -1 so slots not covered by the copies stay in the
            // no-state value.
            Arrays.fill(newShowSum, -1);

            System.arraycopy(tempNum1, 0, newSum, 0, off);
            System.arraycopy(tempNum2, 0, newShowSum, 0, off);

            if (inRange) {
                System.arraycopy(tempNum1, offGroup, newSum, off, tailLength);
                System.arraycopy(tempNum2, offGroup, newShowSum, off, tailLength);
            }

            tempNum1 = newSum;
            tempNum2 = newShowSum;

            // The end shrinks only by the columns deleted inside the range. The start was already
            // moved when the deletion began left of it.
            this.filterRange.setHiddenColumns(this.filterRange.getHiddenColumns() - group);

            this.filterRange.setMerges(_List);

            this.filterRange.setRowHeights(tempNum1);
            this.filterRange.setColumnWidths(tempNum2);

            // Rows are re-evaluated only when a removed column carried a filter. Otherwise the
            // visible rows cannot change.
            if (isDrp) {
                // 被删除的列带有筛选，重新筛选
                state.applyAutoFilter(np, this, this.filterRange);
            }

            if (this.styleCache != null) {
                styleCache.setFilterRange(filterRange);
                styleCache.refresh(styleCache.getView());
            }

            return edit_l;
        }
        return null;

    }

    /**
     * Unhides rows newType through newType + newGroup and resets their header colour, but only
     * while some column has an active filter count. It does nothing without a sheet or a book.
     */
    private void refreshRangeStyles(SheetModel2 np, int newType, int newGroup) {

        if (np == null) {
            return;
        }

        if (np.getSheet() == null) {
            return;
        }

        // end is used inclusively by the loop, so newGroup + 1 rows are touched.
        int end = newType + newGroup;

        if (this.filterRange != null) {
            int[] tls = this.filterRange.getRowHeights();
            int s = tls.length;
            boolean isT = false;
            while (s-- > 0) {
                if (tls[s] > 0) {
                    isT = true;
                    break;
                }
            }

            if (isT) {
                for (int j = newType; j <= end; j++) {
                    np.setRowHidden(j, false, null);
                    np.setRowHeaderColor(j, Color.black);
                }
            }
        }
    }

    /**
     * 插入列时调整自动筛选范围
     */
    private ActionList deleteCells(int offset, int size) {

        if (filterRange == null) {
            return null;
        }

        LinkSwapAction edit_b = null;

        int start = filterRange.getHiddenRows();
        int end = filterRange.getHiddenColumns();

        // 在范围之前插入，整体后移
        if (offset <= start) {
            edit_b = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this);
            filterRange.setHiddenRows(start + size);
            filterRange.setHiddenColumns(end + size);
            if (this.styleCache != null) {
                styleCache.refresh(styleCache.getView());
            }

            return edit_b;
        }

        if (offset >= start && offset <= end) {

            // 在范围内插入，扩大范围
            edit_b = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this);
            AutoFilterRange filter = (AutoFilterRange) this.filterRange;
            FilterCondition[] list = filter.getColumns();

            int newLength = list.length + size;

            int tailLength = list.length;

            // With range 2..6 (5 conditions), inserting 2 columns at 4 gives off 2, tail 3,
            // offGroup 4 and a new length of 7. Slots 2..3 get empty conditions.
            int off = offset - start;
            tailLength -= off;

            int offGroup = off + size;

            FilterCondition[] _List = new FilterCondition[newLength];

            System.arraycopy(list, off, _List, offGroup, tailLength);

            System.arraycopy(list, 0, _List, 0, off);

            for (int i = off; i < offGroup; i++) {
                _List[i] = new FilterCondition();
            }

            int[] tempNum1 = this.filterRange.getRowHeights();
            int[] tempNum2 = this.filterRange.getColumnWidths();

            int[] newSum = new int[newLength];
            System.arraycopy(tempNum1, 0, newSum, 0, off);
            System.arraycopy(tempNum1, off, newSum, offGroup, tailLength);

            int[] newShowSum = new int[newLength];
            Arrays.fill(newShowSum, -1);

            // When there are no show states, every column, old and new, starts at -1.
            if (tempNum2 != null) {
                System.arraycopy(tempNum2, 0, newShowSum, 0, off);
                System.arraycopy(tempNum2, off, newShowSum, offGroup, tailLength);
            }

            tempNum1 = newSum;
            tempNum2 = newShowSum;

            this.filterRange.setHiddenColumns(end + size);

            this.filterRange.setMerges(_List);

            this.filterRange.setRowHeights(tempNum1);
            this.filterRange.setColumnWidths(tempNum2);

            if (this.styleCache != null) {
                styleCache.refresh(styleCache.getView());
            }

        }

        return edit_b;

    }

    private ActionList insertCells(ConditionState state, int type, int group, int newType, int newGroup) {

        return insertOrDeleteRange(state, type, group, newType, newGroup, true);
    }

    private ActionList insertOrDeleteRange(ConditionState state, int type, int group, int newType, int newGroup, boolean isModType) {
        if (filterRange == null) {
            return null;
        }

        if (this.styleCache != null) {
            styleCache.setFilterRange(filterRange);
        }

        int l = filterRange.getFrozenRow();
        int t = filterRange.getHiddenRows();
        int b = filterRange.getFrozenColumn();
        int r = filterRange.getHiddenColumns();
        LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this, isModType);

        // type and group are the new start row and start column, and newType and newGroup are the
        // new end row and end column. Moving either start rebuilds the range. Otherwise only the
        // ends are adjusted below.
        if (group != t || type != l) {

            // 起始位置改变，重建自动筛选范围
            if (hasData()) {

                // restoring stays set only for the duration of showAll, so the state can tell this
                // unhide apart from a user action.
                state.restoring = true;
                state.showAll(sheet, filterRange, this);
                state.restoring = false;
            }

            // 新范围的列数
            int columnCount = newGroup - group + 1;

            FilterCondition[] conditions = new FilterCondition[columnCount];
            int[] counts = new int[columnCount];

            for (int i = 0; i < columnCount; i++) {
                conditions[i] = new FilterCondition();

                // Button visibility and hidden items are carried over only when the old and new
                // ranges have the same column count. Otherwise they are aligned by index.
                if (filterRange != null && ((AutoFilterRange) filterRange).getColumns() != null
                        && ((AutoFilterRange) filterRange).getColumns().length == columnCount) {
                    conditions[i].setButtonVisible(((AutoFilterRange) filterRange).getSheetAt(i).isButtonVisible());
                    conditions[i].setHiddenItems(((AutoFilterRange) filterRange).getSheetAt(i).getHiddenItems());
                } else if (!autoFit2) {
                    conditions[i].setButtonVisible(false);
                }
            }

            AutoFilterRange sT = new AutoFilterRange(sheet, type, newType, group, newGroup, counts,
                    conditions);
            sT.setOptions(((AutoFilterRange) filterRange).getOptions());
            sT.setShowStates((int[]) ((AutoFilterRange) filterRange).getShowStates().clone());

            CellRange p = null;

            // When the sheet attribute is an int array, its first element is the index used to
            // find the related CellRange.
            Object o = sheet.getSheet().getAttr(sheet.getIndex(), 210, 8);
            if (o != null && o instanceof int[]) {
                int index = ((int[]) o)[0];
                p = CellRange.find(sheet.getBinder(), index);
            }

            if (p != null) {

                int range = classifyRect(sheet, p.row, p.column, p.rowCount, p.columnCount);

                int[][] ignoreRows = p.getColumnFormats();

                if (ignoreRows != null && ignoreRows.length > 0 && range < 2) {
                    int newH = -1;
                    for (int i = 0; i < ignoreRows.length; i++) {

                        if (classifyRect(sheet, p.row, p.column, p.rowCount, p.column + ignoreRows[i][0]) < 3) {

                            int column = filterRange.getHiddenRows() + ignoreRows[ignoreRows.length - 1][0];

                            int[] modifiedFlag = (int[]) ignoreRows[i].clone();

                            // The shape of each column-format entry picks what is rewritten and
                            // the column type. Length 5 with [1] == 3 rewrites [2] and uses type
                            // 5. Any other length 5 rewrites [3] and uses [1] + 1. Length 3 uses
                            // [2], and length 4 uses 7.
                            if (modifiedFlag.length == 5) {
                                if (modifiedFlag[1] == 3) {
                                    modifiedFlag[2] = ((AutoFilterRange) filterRange).resolveIndex(modifiedFlag, column);
                                    newH = 5;
                                } else {
                                    modifiedFlag[3] = ((AutoFilterRange) filterRange).resolveIndex(modifiedFlag, column);
                                    newH = modifiedFlag[1] + 1;
                                }
                            }

                            if (modifiedFlag.length == 3) {
                                newH = modifiedFlag[2];
                            }

                            if (modifiedFlag.length == 4) {
                                newH = 7;
                            }

                            filterRange.setSize(modifiedFlag[0], newH);

                            ignoreRows[i] = modifiedFlag;
                            conditions[modifiedFlag[0]].setStyleType((byte) p.getStyleType());
                            conditions[modifiedFlag[0]].setStyleData(p.getStyleData());
                            conditions[modifiedFlag[0]].setHiddenItems(ignoreRows);
                        }
                    }
                }
            }

            // The new range is installed only after its conditions and column formats are fully
            // built.
            this.setFilterState(sT);

            // 关闭下拉并重绘其所占区域
            if (this.styleCache != null) {

                // The popup bounds are read before it is hidden and detached, so the area it
                // covered can still be repainted.
                SheetView view = styleCache.getView();
                Rectangle overRange = styleCache.getBounds(true);
                styleCache.setShowing(false);

                setPopup(null);
                view.repaint(view.getViewComponent(), overRange.x, overRange.y,
                        overRange.width, overRange.height, (byte) 1);
            }

            return edit_l;
        }

        // 起始位置不变，只调整结束行列
        if (newType < b) {
            insertRows(sheet, newType + 1, b - newType);
        }
        if (newType > b) {
            insertColumns(sheet, b + 1, newType - b);
        }
        if (newGroup < r) {
            shiftCells(sheet, state, newGroup + 1, r - newGroup);
        }
        if (newGroup > r) {
            insertRangeCells(newGroup, newGroup - r);
        }
        return edit_l;
    }

    /**
     * 从范围末尾移除行
     *
     * @param numb 行数
     */
    private ActionList insertRows(SheetModel2 np, int type, int numb) {

        if (filterRange == null) {
            return null;
        }

        int l = filterRange.getFrozenRow();
        int b = filterRange.getFrozenColumn();

        // Only rows strictly below the start row and within the range are removed. The start row
        // cannot be removed this way.
        if (numb == 0 || type > b || type <= l) {
            return null;
        }

        LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this);

        filterRange.setFrozenColumn(b - numb);

        int[] hiddenRows = filterRange.getRowHeights();

        int[] list = filterRange.getSelectedRowList();

        if (list != null && list.length > 0) {
            int count = list.length;
            for (int i = 0; i < count; i++) {

                // Shown rows inside the removed band are unhidden, since they leave the filter's
                // control.
                if (list[i] >= type && list[i] < type + numb) {
                    np.setRowHidden(list[i], false, null);
                }

            }

            collectCellIndices(list, np);
        }

        // The removed rows' header colour is reset once if any column has an active filter count.
        for (int h : hiddenRows) {
            if (h > 0) {
                for (int j = type; j < type + numb; j++) {
                    np.setRowHeaderColor(j, Color.black);
                }
                return edit_l;
            }
        }

        return edit_l;

    }

    /**
     * 把公式中引用的行号整体平移
     */
    private SheetStorage offsetRowPositions(SheetStorage candidate, int pendingIndex) {

        StorageEntry entry = (StorageEntry) candidate;
        FormulaToken[] tokens = candidate.getItems();
        // 共享公式本身不带记号，从共享表中取
        if (tokens == null && entry.getShareType() == 1) {
            tokens = sheet.getSharedFormulas()[entry.getShareIndex()].getStorage().getTokens();
        }
        int length = tokens.length;
        for (int i = 0; i < length; i++) {
            FormulaToken token = tokens[i];
            // Only type-4 reference tokens have their row shifted, by pendingIndex.
            if (token.getType() == 4) {
                ((ReferenceToken) token).y += pendingIndex;
            }
        }
        candidate.setItems(tokens);
        candidate.setModified(true);
        return candidate;
    }

    /**
     * 滤掉不可见的行
     *
     * @param list 显示的行
     * @return 可见的
     */
    private int[] collectCellIndices(int[] list, SheetModel2 np) {

        int l = list.length;

        IntList iL = new IntList();

        for (int i = 0; i < l; i++) {
            if (np.isRowVisible(list[i])) {
                iL.add(list[i]);
            }

        }

        return iL.toArray();
    }

    /**
     * 在范围末尾追加行
     *
     * @param numb 行数
     */
    private ActionList insertColumns(SheetModel2 np, int type, int numb) {
        // Nothing is done while updates are deferred.
        if (filterRange == null || deferUpdates) {
            return null;
        }

        int t = filterRange.getFrozenColumn();

        // Rows are only appended past the current end row. A start at or above the end returns
        // null.
        if (numb == 0 || type <= t) {
            return null;
        }

        LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this, false);
        filterRange.setFrozenColumn(t + numb);

        int[] list = filterRange.getRowHeights();

        int l = list.length;

        if (list == null || l == 0) {
            return edit_l;
        }

        // Appended rows get the blue header colour when a column before the last one has an active
        // filter count.
        for (int i = 0; i < l - 1; i++) {
            if (list[i] > 0) {
                for (int j = type; j < type + numb; j++) {
                    np.setRowHeaderColor(j, Color.blue);
                }
                break;
            }
        }

        return edit_l;
    }

    /**
     * 在范围内或范围末尾插入列，修改范围大小
     *
     * @param type 插入的第一列
     * @param group 插入的数量
     */
    private ActionList insertRangeCells(int type, int group) {

        int start = filterRange.getHiddenRows();
        // An insertion left of the range start is not handled here and returns null.
        if (type < start) {
            return null;
        }

        int end = filterRange.getHiddenColumns();
        LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this);

        FilterCondition[] list = ((AutoFilterRange) filterRange).getColumns();

        // 创建新的筛选条件数组
        int newLength = 0;
        FilterCondition[] _list = new FilterCondition[newLength = (list.length + group)];
        int i = list.length;
        int fillEnd = newLength;

        int[] tls = filterRange.getRowHeights();
        int[] tSg = filterRange.getColumnWidths();
        int[] _tls = new int[newLength];
        int[] _tSg = new int[newLength];

        Arrays.fill(_tSg, -1);

        // An insertion inside the range splits the arrays at the insertion point. One past the end
        // keeps everything and appends empty slots. For range 2..6 with 2 columns inserted at 4,
        // slots 2..3 are new and old slots 2..4 move to 4..6.
        if (type <= end) {
            i = type - start;
            System.arraycopy(list, 0, _list, 0, i);
            System.arraycopy(tls, 0, _tls, 0, i);
            System.arraycopy(tSg, 0, _tSg, 0, i);
            fillEnd = i + group;
            System.arraycopy(list, i, _list, fillEnd, end - type + 1);
            System.arraycopy(tls, i, _tls, fillEnd, end - type + 1);
            System.arraycopy(tSg, i, _tSg, fillEnd, end - type + 1);
        } else {
            System.arraycopy(list, 0, _list, 0, list.length);
            System.arraycopy(tls, 0, _tls, 0, tls.length);
            System.arraycopy(tSg, 0, _tSg, 0, tls.length);
        }
        for (int j = i; j < fillEnd; j++) {
            _list[j] = new FilterCondition();
        }

        tls = _tls;
        tSg = _tSg;

        filterRange.setHiddenColumns(end + group);

        filterRange.setMerges(_list);

        filterRange.setRowHeights(tls);
        filterRange.setColumnWidths(tSg);

        CellRange p = null;

        Object o = sheet.getSheet().getAttr(sheet.getIndex(), 210, 8);
        if (o != null && o instanceof int[]) {
            int index = ((int[]) o)[0];
            p = CellRange.find(sheet.getBinder(), index);
        }

        if (p != null) {

            int range = classifyRect(sheet, p.row, p.column,
                    p.row + p.rowCount - 1, p.column + p.columnCount - 1);

            int[][] ignoreRows = p.getColumnFormats();

            if (ignoreRows != null && ignoreRows.length > 0 && range <= 2) {
                int newH = -1;
                for (i = 0; i < ignoreRows.length; i++) {

                    if (classifyRect(sheet, p.row, p.column, p.row + p.rowCount - 1,
                            p.column + ignoreRows[i][0]) >= 3) {
                        continue;
                    }

                    int column = filterRange.getHiddenRows() + ignoreRows[ignoreRows.length - 1][0];

                    // 只处理落在新插入列中的设置
                    if (column < type || column > type + group - 1) {
                        continue;
                    }

                    int[] tS = (int[]) ignoreRows[i].clone();

                    if (tS.length == 5) {
                        if (tS[1] == 3) {
                            tS[2] = ((AutoFilterRange) filterRange).resolveIndex(tS, column);
                            newH = 5;
                        } else {
                            tS[3] = ((AutoFilterRange) filterRange).resolveIndex(tS, column);
                            newH = tS[1] + 1;

                        }
                    }

                    if (tS.length == 3) {
                        newH = tS[2];
                    }

                    if (tS.length == 4) {
                        newH = 7;
                    }

                    filterRange.setSize(tS[0], newH);

                    ignoreRows[i] = tS;
                    _list[tS[0]].setStyleType((byte) p.getStyleType());
                    _list[tS[0]].setStyleData(p.getStyleData());
                    _list[tS[0]].setHiddenItems(ignoreRows);

                }
            }

        }

        if (this.styleCache != null) {
            styleCache.refresh(styleCache.getView());
        }

        return edit_l;
    }

    /**
     * 删行
     *
     * @param numb 行数
     */
    private ActionList deleteRows(int type, int numb) {

        if (filterRange == null) {
            return null;
        }

        int l = filterRange.getFrozenRow();
        int b = filterRange.getFrozenColumn();

        // 在范围下方
        if (type > b) {
            return null;
        }

        LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this, false);

        int groupType = type + numb - 1;

        // When the deletion starts above the range and stays above it, the whole range moves up.
        // If it reaches into the range, the filter is dropped and only the undo snapshot is
        // returned.
        if (type < l) {
            // 范围上方

            if (groupType < l) {
                filterRange.setFrozenRow(l - numb);
                filterRange.setFrozenColumn(b - numb);
            } else {
                // 置空
                filterRange = null;
            }

            if (this.styleCache != null && filterRange != null) {
                styleCache.refresh(styleCache.getView());
            }

            if (filterRange == null) {
                return edit_l;
            }

        } else {
            // Deleting the start row removes the filter entirely and returns no edit.
            if (type == l) {
                filterRange = null;
                return null;
            }
            if (groupType < b) {
                filterRange.setFrozenColumn(b - numb);
            } else {
                // When the deletion reaches the range end, the end is clipped to the row just
                // above the deletion.
                filterRange.setFrozenColumn(type - 1);
            }

        }

        // The arrays are cloned because shiftIndices rewrites them in place, and the snapshot in
        // edit_l must keep the old values.
        int[] hiddenRows = filterRange.getHiddenRowList() != null ? filterRange.getHiddenRowList().clone() : null;

        hiddenRows = shiftIndices(hiddenRows, type, numb);

        filterRange.setHiddenRowList(hiddenRows);

        int[] promptRow = filterRange.getSelectedRowList() != null ? filterRange.getSelectedRowList().clone() : null;

        promptRow = shiftIndices(promptRow, type, numb);

        filterRange.setSelectedRowList(promptRow);

        return edit_l;
    }

    /**
     * 调整行号，被删除的行标为 -1 后去掉
     *
     * @param type 开始行
     * @param numb 行数
     */
    private int[] shiftIndices(Object node, int type, int numb) {

        if (node instanceof int[]) {
            int[] tVis = (int[]) node;

            if (tVis.length > 0) {

                int groupType = type + numb - 1;

                for (int i = tVis.length; i-- > 0; ) {
                    // Indices inside the deleted band become -1 and later ones shift up by numb.
                    // With type 10 and numb 3, row 11 becomes -1 and row 15 becomes 12. Earlier
                    // rows stay the same.
                    if (tVis[i] >= type) {
                        if (tVis[i] < type || tVis[i] > groupType) {
                            tVis[i] = tVis[i] - numb;
                        } else {
                            tVis[i] = -1;
                        }

                    }

                }

            }

            return removeDeletedIndices(tVis);
        }

        return null;
    }

    // 去掉被标为 -1 的行，全部删除时返回 null
    private int[] removeDeletedIndices(int[] tVis) {
        int no = 0;

        for (int i = tVis.length; i-- > 0; ) {
            if (tVis[i] == -1) {
                no++;
            }
        }

        // Returns null when every entry was removed, including for an empty array. Returns the
        // same array when nothing was removed.
        if (no == tVis.length) {
            return null;
        } else if (no == 0) {
            return tVis;
        } else {
            int[] tempArr = new int[tVis.length - no];
            int count = 0;

            for (int i = 0; i < tVis.length; i++) {
                if (tVis[i] != -1) {
                    tempArr[count] = tVis[i];
                    count++;
                }
            }
            return tempArr;
        }
    }

    /**
     * 修改enable设置，并作为一次可撤销的编辑提交
     *
     * @param edit 是否启用
     */
    public void showStyleDialog(boolean edit) {
        // The change is wrapped in its own compound edit so it can be undone as one step under the
        // given label.
        CompoundEdit compoundEdit = new CompoundEdit();
        applyVisible(edit, compoundEdit);
        compoundEdit.end();
        SheetFormulaUtil.applyToSheet(compoundEdit, sheet.getSheet(), "修改表样式布局");
    }

    void applyVisible(boolean bld, CompoundEdit model) {
        if (model != null) {
            // The previous value is recorded with code 4 before it is overwritten, so undo can
            // restore it.
            model.addEdit(new SettingSwapAction(this, enabled, 4));
        }
        enabled = bld;
        sheet.markDirty(4194304L);
    }

    /**
     * 设置listener
     *
     * @param light listener
     */
    public void setListener(TableStyle light) {
        setListener(light, null);
    }

    /**
     * 设置listener
     *
     * @param light listener
     * @param model 记录撤销的编辑，可为 null
     */
    public void setListener(TableStyle light, CompoundEdit model) {
        if (model != null) {
            // Code 7 pairs the undo record with the editor field.
            model.addEdit(new SettingSwapAction(this, editor, 7));
        }
        editor = light;
        sheet.markDirty(4194304L);
    }

    public void setLocked(boolean bmp, CompoundEdit model) {
        if (model != null) {
            // Code 9 pairs with anchorRight.
            model.addEdit(new SettingSwapAction(this, anchorRight, 9));
        }
        anchorRight = bmp;
        sheet.markDirty(4194304L);
    }

    public void setHidden(boolean bld, CompoundEdit model) {
        if (model != null) {
            // Code 10 pairs with anchorBottom.
            model.addEdit(new SettingSwapAction(this, anchorBottom, 10));
        }
        anchorBottom = bld;
        sheet.markDirty(4194304L);
    }

    public void setAutoFit(boolean bld, CompoundEdit model) {
        if (model != null) {
            // This method stores into wrapText, recorded under code 11.
            model.addEdit(new SettingSwapAction(this, wrapText, 11));
        }
        wrapText = bld;
        sheet.markDirty(4194304L);
    }

    public void setWrapText(boolean bld, CompoundEdit model) {
        if (model != null) {
            // This method stores into autoFit, recorded under code 12.
            model.addEdit(new SettingSwapAction(this, autoFit, 12));
        }

        autoFit = bld;
        sheet.markDirty(4194304L);
    }

    /**
     * 设置指定区域的单元格的样式；
     *
     * @param firstRow
     *            区域的第一行
     * @param startcol
     *            区域的第一列
     * @param endrow
     *            区域的最后一行
     * @param endcol
     *            区域的最后一列
     * @param newStyle
     *            样式数据对象
     */
    public void applyBorder(int firstRow, int startcol, int endrow,
                            int endcol, CellRange range, CellStyle2 newStyle, CompoundEdit edit) {

        if (newStyle == null)
            return;
        // 该区域是否属于某个筛选区域
        boolean contains = false;
        // contains is set by testing the stored selection, not the range passed in. So it depends
        // only on whether this region lies inside one of the sheet's filter ranges.
        CellRange[] rangeFilter = sheet.getFilterRanges();
        for (int i = 0; i < rangeFilter.length; i++) {
            if (rangeFilter[i].contains(selection)) {
                contains = true;
                break;
            }
        }


        // borderIds holds six slots in pairs. Slot 0 is the whole region's style, 1 its border, 2
        // the first row's style, 3 its border, 4 the last row's style and 5 its border. -1 means
        // nothing is recorded for that slot.
        if (borderIds == null) {
            borderIds = new int[6];
            borderIds = fillArray(borderIds, -1);
        }

        SheetFlags m = sheet.getSheet().getSheetFlags();
        int count = 0;
        // Despite their names, these four flags track the top, bottom, left and right borders.
        // count is the number of edges that are present and not cleared (style -1). Later it
        // decides whether the middle rows drop their edge borders.
        boolean dh_up = newStyle.hasTopBorder && newStyle.topBorderStyle != -1;
        boolean dv_up = newStyle.hasBottomBorder && newStyle.bottomBorderStyle != -1;
        boolean dh_down = newStyle.hasLeftBorder
                && newStyle.leftBorderStyle != -1;
        boolean dv_down = newStyle.hasRightBorder
                && newStyle.rightBorderStyle != -1;
        if (dh_up)
            count++;

        if (dh_down)
            count++;
        if (dv_up)
            count++;
        if (dv_down)
            count++;
        if (edit != null) {
            // Every SettingSwapAction gets a clone of the array, so an undo restores the values
            // from before this call even though the live array is changed in place below.
            edit.addEdit(new SettingSwapAction(this, borderIds.clone(), 15));
        }
        if (contains) {
            if (dh_up || dh_down || dv_up || dv_down) {
                CellStyle2 cellStyle = null;
                // Start from the region's recorded border style if there is one, then merge the
                // new borders over it. Merging into a fresh CellStyle2 leaves the pooled style at
                // borderIds[1] unchanged.
                if (borderIds[1] > -1)
                    cellStyle = m.getCellStyleFlag(borderIds[1], true);
                CellStyle2 cellStyle1 = new CellStyle2(sheet);
                cellStyle1.merge(cellStyle);
                cellStyle1.merge(newStyle);
                borderIds[1] = m.countStyle(cellStyle1);

            } else if (newStyle.usesNamedStyle) {
                String name = filterStyle.getStyleName(newStyle.namedStyleId);
                if (name != null) {
                    int newMeetIndex = filterStyle.getStyleIndex(name);
                    CellStyle2 style = m.getCellStyleFlag(newMeetIndex, true);
                    if (style != null) {
                        // Only styles whose flags have bit 8 set replace the region border. A
                        // named style with no edge borders resets slot 1 to -1, so the default
                        // border is used.
                        boolean isCommon = (filterStyle.getStyleFlags(name) & 8) != 0;
                        boolean styleLeft = style.hasLeftBorder && style.leftBorderStyle != -1;
                        boolean styleRight = style.hasRightBorder
                                && style.rightBorderStyle != -1;
                        boolean styleTop = style.hasTopBorder && style.topBorderStyle != -1;
                        boolean styleBottom = style.hasBottomBorder && style.bottomBorderStyle != -1;
                        if (isCommon) {
                            if (!styleLeft && !styleRight && !styleTop && !styleBottom) {
                                // 样式无边框，使用默认边框
                                borderIds[1] = -1;
                            } else {
                                borderIds[1] = m.countStyle(style);
                            }
                        }
                    }
                }
            }
        }

        StyleManager styleManager = (StyleManager) sheet.getSheet()
                .findEntry(1);
        // labels is created only when a named style is first applied. Later code writes
        // labels[0..2] only under usesNamedStyle, so a null labels is never indexed.
        if (newStyle.usesNamedStyle && labels == null) {
            labels = new String[3];
        }
        // This records borderIds a second time, after the filter-range branch may already have
        // changed slot 1. Undoing both entries returns slot 1 to its value before the call.
        if (edit != null) {
            edit.addEdit(new SettingSwapAction(this, borderIds.clone(), 15));
            if (labels != null)
                edit.addEdit(new SettingSwapAction(this, labels.clone(), 18));
        }
        int first = selection.getStartRow();
        int startCol = selection.getStartColumn();
        int end = selection.getEndRow();
        int endCol = selection.getEndColumn();
        // 设置的区域与本区域相交
        if (range.intersects(selection)) {
            int index = 1;
            // Index 1 is the region-wide border slot. The clone lets the edge edits below build a
            // new pooled style instead of changing the one already shared at that index.
            CellStyle2 cellStyle = m.getCellStyleFlag(borderIds[index], true);
            if (cellStyle == null) {
                cellStyle = new CellStyle2(sheet);
            }
            CellStyle2 cellStyle1 = (CellStyle2) cellStyle.clone();

            if (range.contains(selection)) {
                // 单列且跨越全部行：处理左右边框
                if (!newStyle.usesNamedStyle && (firstRow == first
                        && endrow == end
                        && startcol == endcol)) {
                    CellStyle2 cellStyle2 = null;
                    if (startcol == startCol) {
                        cellStyle2 = new CellStyle2(sheet);
                        cellStyle2.hasLeftBorder = newStyle.hasLeftBorder;
                        cellStyle2.leftBorderColor = newStyle.leftBorderColor;
                        cellStyle2.leftBorderStyle = newStyle.leftBorderStyle;
                        cellStyle2.leftBorderWidth = newStyle.leftBorderWidth;
                        cellStyle1.applyLeftBorder(cellStyle2);
                        // The border now lives in the region record, so the cell-level left border
                        // on that column is cleared with style -1. borderMask 4 limits the write
                        // to the left edge.
                        if (newStyle.hasLeftBorder) {
                            CellStyle2 underNewStyle = new CellStyle2(
                                    sheet);
                            underNewStyle.hasLeftBorder = true;
                            underNewStyle.leftBorderStyle = -1;
                            underNewStyle.borderMask = 4;
                            sheet.setRangeStyle(first, startcol, end, startcol,
                                    underNewStyle, edit);
                        }

                    }

                    if (startcol == endCol) {
                        cellStyle2 = new CellStyle2(sheet);
                        cellStyle2.hasRightBorder = newStyle.hasRightBorder;
                        cellStyle2.rightBorderColor = newStyle.rightBorderColor;
                        cellStyle2.rightBorderStyle = newStyle.rightBorderStyle;
                        cellStyle2.rightBorderWidth = newStyle.rightBorderWidth;
                        cellStyle1.applyRightBorder(cellStyle2);
                        // Same as the left edge: the column's own right border is cleared so that
                        // only the recorded border draws. borderMask 8 selects the right edge.
                        if (newStyle.hasRightBorder) {

                            CellStyle2 underNewStyle = new CellStyle2(
                                    sheet);
                            underNewStyle.hasRightBorder = true;
                            underNewStyle.rightBorderStyle = -1;
                            underNewStyle.borderMask = 8;
                            sheet.setRangeStyle(first, startcol, end, startcol,
                                    underNewStyle, edit);
                        }
                    }
                    // cellStyle2 is non-null only if an edge column matched. Otherwise the pool is
                    // not touched.
                    if (cellStyle2 != null) {
                        borderIds[index] = m.countStyle(cellStyle1);
                    }
                }
                // 单行且跨越全部列：处理上下边框
                if (!newStyle.usesNamedStyle && (startcol == startCol
                        && endCol == endcol && firstRow == endrow)) {
                    CellStyle2 cellStyle2 = null;
                    if (firstRow == end) {
                        cellStyle2 = new CellStyle2(sheet);
                        cellStyle2.hasBottomBorder = newStyle.hasBottomBorder;
                        cellStyle2.bottomBorderColor = newStyle.bottomBorderColor;
                        cellStyle2.bottomBorderStyle = newStyle.bottomBorderStyle;
                        cellStyle2.bottomBorderWidth = newStyle.bottomBorderWidth;
                        cellStyle1.applyBottomBorder(cellStyle2);
                        if (newStyle.hasBottomBorder) {

                            CellStyle2 underNewStyle = new CellStyle2(
                                    sheet);
                            underNewStyle.hasBottomBorder = true;
                            underNewStyle.bottomBorderStyle = -1;
                            // borderMask values follow one scheme: 1 top, 2 bottom, 4 left, 8
                            // right. Each clears only that edge on the cells.
                            underNewStyle.borderMask = 2;
                            sheet.setRangeStyle(firstRow, startCol, firstRow,
                                    endCol, underNewStyle, edit);
                        }
                    }
                    if (firstRow == first) {
                        cellStyle2 = new CellStyle2(sheet);
                        cellStyle2.hasTopBorder = newStyle.hasTopBorder;
                        cellStyle2.topBorderColor = newStyle.topBorderColor;
                        cellStyle2.topBorderStyle = newStyle.topBorderStyle;
                        cellStyle2.topBorderWidth = newStyle.topBorderWidth;
                        cellStyle1.applyTopBorder(cellStyle2);
                        if (newStyle.hasTopBorder) {

                            CellStyle2 underNewStyle = new CellStyle2(
                                    sheet);
                            underNewStyle.hasTopBorder = true;
                            underNewStyle.topBorderStyle = -1;
                            underNewStyle.borderMask = 1;
                            sheet.setRangeStyle(firstRow, startCol, firstRow,
                                    endCol, underNewStyle, edit);
                        }
                    }
                    if (cellStyle2 != null) {
                        borderIds[index] = m.countStyle(cellStyle1);
                    }
                }
            }

            // 设置的区域覆盖整个区域
            if (firstRow <= first && startcol <= startCol && endrow >= end && endcol >= endCol) {

                if (!newStyle.isBorderOnly() && anchorLeft) {
                    borderIds[3] = -1;

                }
                if (newStyle.usesNamedStyle && styleManager != null) {
                    labels[0] = styleManager.getStyleName(newStyle.namedStyleId);
                    int selectStyleIndex = styleManager.getStyleIndex(labels[0]);
                    // Merging happens only when both indexes are above 0. An index of 0, like -1,
                    // is treated as no style here.
                    if (selectStyleIndex > 0 && borderIds[0] > 0) {
                        CellStyle2 style1 = m.getStyle(borderIds[0]);
                        CellStyle2 style2 = m.getStyle(selectStyleIndex);
                        style1 = mergeStyle(style1, style2);
                        borderIds[0] = m.countStyle(style1);

                    }
                    // 两者都只有边框，设置默认边框
                    if (selectStyleIndex > 0 && borderIds[1] > 0
                            && m.getStyle(borderIds[1]).isBorderOnly()
                            && m.getStyle(selectStyleIndex).isBorderOnly())
                        borderIds[1] = -1;
                } else {
                    CellStyle2 firstStyle2 = m
                            .getStyle(borderIds[0]);
                    if (firstStyle2 == null) {
                        firstStyle2 = new CellStyle2(sheet);
                    }

                    CellStyle2 style1 = (CellStyle2) firstStyle2.clone();
                    if (!newStyle.isBorderOnly()) {
                        style1.merge(newStyle);
                        borderIds[0] = m.countStyle(style1);
                        // A fill-only style (every edge style -1) is also merged into the region
                        // border and stored as the last-row border. This keeps slots 1 and 5 in
                        // step with the new non-border settings.
                        if (borderIds != null && borderIds.length > 2
                                && borderIds[1] > 0
                                && newStyle.bottomBorderStyle == -1
                                && newStyle.topBorderStyle == -1
                                && newStyle.leftBorderStyle == -1
                                && newStyle.rightBorderStyle == -1) {
                            cellStyle1.merge(newStyle);
                            borderIds[1] = m.countStyle(cellStyle1);
                            borderIds[5] = m.countStyle(newStyle);
                        }
                    } else if (firstRow == first && startcol == startCol && endrow == end && endcol == endCol) {
                        // 四周都有边框
                        if (newStyle.hasBottomBorder && newStyle.hasTopBorder && newStyle.hasLeftBorder && newStyle.hasRightBorder) {
                            if (newStyle.bottomBorderStyle != -1 && newStyle.topBorderStyle != -1 && newStyle.leftBorderStyle != -1 && newStyle.rightBorderStyle != -1) {
                                cellStyle1.merge(newStyle);
                                borderIds[1] = m.countStyle(cellStyle1);

                                // The outer edges move into borderIds[1], so the matching cell
                                // borders along each side of the region are cleared. Without this
                                // they would draw twice.
                                CellStyle2 ca = new CellStyle2(sheet);
                                ca.hasLeftBorder = true;
                                ca.leftBorderStyle = -1;
                                ca.borderMask = 4;
                                sheet.setRangeStyle(first, startCol, end,
                                        startCol, ca, edit);

                                ca = new CellStyle2(sheet);
                                ca.hasRightBorder = true;
                                ca.rightBorderStyle = -1;
                                ca.borderMask = 8;
                                sheet.setRangeStyle(first, endCol, end,
                                        endCol, ca, edit);

                                ca = new CellStyle2(sheet);
                                ca.hasBottomBorder = true;
                                ca.bottomBorderStyle = -1;
                                ca.borderMask = 2;
                                sheet.setRangeStyle(end, startCol, end, endCol,
                                        ca, edit);
                                borderIds[5] = m.countStyle(newStyle);

                                ca = new CellStyle2(sheet);
                                ca.hasTopBorder = true;
                                ca.topBorderStyle = -1;
                                ca.borderMask = 1;
                                sheet.setRangeStyle(first, startCol, first, endCol,
                                        ca, edit);

                            }
                        }
                    }
                }
            }
        }
        // 首行
        if (anchorLeft) {
            // With a last row, the last data row is end - 1. A range reaching that row from above
            // the region counts as covering the first row for naming purposes.
            int newFirst = anchorTop ? end - 1 : end;
            if (((endrow == first)
                    || (endrow >= newFirst && first >= firstRow))
                    && startcol <= startCol && endcol >= endCol) {
                if (newStyle.usesNamedStyle && styleManager != null) {
                    labels[1] = styleManager.getStyleName(newStyle.namedStyleId);
                }
            }

            // This first-row block applies when the range ends on the first row, or covers from at
            // or above the first row down to the region's end.
            if ((endrow == first)
                    || (endrow >= end && first >= firstRow)) {
                if ((startcol <= startCol && endcol >= endCol)) {
                    if (newStyle.usesNamedStyle && styleManager != null) {
                        labels[1] = styleManager.getStyleName(newStyle.namedStyleId);
                        int selectStyleIndex = styleManager.getStyleIndex(labels[1]);
                        if (selectStyleIndex > 0 && borderIds[2] > 0) {
                            CellStyle2 style1 = m.getStyle(borderIds[2]);
                            CellStyle2 style2 = m.getStyle(selectStyleIndex);
                            style1 = mergeStyle(style1, style2);
                            borderIds[2] = m.countStyle(style1);

                        }
                        // 两者都只有边框，设置默认边框
                        if (selectStyleIndex > 0 && borderIds[3] > 0
                                && m.getStyle(borderIds[3]).isBorderOnly()
                                && m.getStyle(selectStyleIndex)
                                .isBorderOnly())
                            borderIds[3] = -1;
                    } else {
                        CellStyle2 otherStyle = m
                                .getStyle(borderIds[2]);

                        if (otherStyle == null) {
                            otherStyle = new CellStyle2(sheet);
                        }

                        CellStyle2 style1 = (CellStyle2) otherStyle.clone();
                        style1.merge(newStyle);
                        // The first-row style slot holds no borders. Its borders live in slot 3,
                        // so all four edges are stripped before pooling.
                        style1.hasBottomBorder = false;
                        style1.hasTopBorder = false;

                        style1.hasRightBorder = false;
                        style1.hasLeftBorder = false;
                        style1.bottomBorderStyle = -1;
                        style1.topBorderStyle = -1;

                        style1.leftBorderStyle = -1;
                        style1.rightBorderStyle = -1;
                        borderIds[2] = m.countStyle(style1);

                        CellStyle2 otherStyle1 = m
                                .getStyle(borderIds[3]);

                        // The first-row border is updated when the new style has a bottom border,
                        // or when the range covers the region and a border is already recorded.
                        if ((newStyle.hasBottomBorder && newStyle.bottomBorderStyle != -1)
                                || (range.contains(selection) && otherStyle1 != null)) {
                            if (otherStyle1 != null) {
                                otherStyle1.merge(newStyle);
                                borderIds[3] = m.countStyle(otherStyle1);
                            } else {
                                CellStyle2 style2 = (CellStyle2) newStyle.clone();
                                borderIds[3] = m.countStyle(style2);
                            }
                        }
                    }
                } else {
                    if (edit != null) {
                        // This passes colStyles itself, not a clone, unlike the other undo
                        // records.
                        edit.addEdit(new SettingSwapAction(this, colStyles, 13));
                    }
                    // For a partial-width range, each column's first-row style is stored per
                    // column. An index is the column minus startCol; for example, with the region
                    // at columns 3..7, column 5 maps to colStyles[2].
                    if (!newStyle.isBorderOnly() || !selection.contains(range)) {
                        int s = startcol > startCol ? startcol : startCol;
                        int e = endcol > endCol ? endCol : endcol;
                        // The array is rebuilt at -1 whenever the region's width has changed, so
                        // stale per-column indexes are dropped.
                        if (colStyles == null
                                || colStyles.length != endCol - startCol + 1) {
                            colStyles = new int[endCol - startCol + 1];

                            colStyles = fillArray(colStyles, -1);
                        }
                        for (int i = s; i <= e; i++) {
                            CellStyle2 itemStyle1 = m
                                    .getStyle(colStyles[i - startCol]);
                            if (itemStyle1 == null) {
                                itemStyle1 = new CellStyle2(sheet);
                            }

                            CellStyle2 style1 = (CellStyle2) itemStyle1.clone();
                            style1.merge(newStyle);
                            colStyles[i - startCol] = m.countStyle(style1);
                        }
                    }
                }
            }
        }
        // 末行
        if (anchorTop && endrow == end) {
            if ((startcol <= startCol && endcol >= endCol)) {
                if (newStyle.usesNamedStyle && styleManager != null) {
                    labels[2] = styleManager.getStyleName(newStyle.namedStyleId);
                    int selectStyleIndex = styleManager.getStyleIndex(labels[2]);
                    if (selectStyleIndex > 0 && borderIds[4] > 0) {
                        CellStyle2 style1 = m.getStyle(borderIds[4]);
                        CellStyle2 style2 = m.getStyle(selectStyleIndex);
                        style1 = mergeStyle(style1, style2);
                        borderIds[4] = m.countStyle(style1);

                    }
                    // 两者都只有边框，设置默认边框
                    if (selectStyleIndex > 0 && borderIds[5] > 0
                            && m.getStyle(borderIds[5]).isBorderOnly()
                            && m.getStyle(selectStyleIndex).isBorderOnly())
                        borderIds[5] = -1;
                } else {
                    CellStyle2 oldStyle = m.getStyle(borderIds[4]);

                    if (oldStyle == null) {
                        oldStyle = new CellStyle2(sheet);
                    }

                    CellStyle2 style1 = (CellStyle2) oldStyle.clone();
                    style1.merge(newStyle);
                    // The last-row style keeps its left and right borders, but its top and bottom
                    // are stripped. A top border goes to slot 5 instead.
                    style1.hasBottomBorder = false;
                    style1.hasTopBorder = false;
                    style1.bottomBorderStyle = -1;
                    style1.topBorderStyle = -1;

                    borderIds[4] = m.countStyle(style1);

                    if (newStyle.hasTopBorder && newStyle.topBorderStyle != -1) {
                        borderIds[5] = m
                                .countStyle(newStyle);
                    }
                }
            } else if (!newStyle.isBorderOnly() || !selection.contains(range)) {
                int s = startcol > startCol ? startcol : startCol;
                int e = endcol > endCol ? endCol : endcol;
                if (cachedIndexes == null
                        || cachedIndexes.length != endCol - startCol + 1) {
                    cachedIndexes = new int[endCol - startCol + 1];

                    cachedIndexes = fillArray(cachedIndexes, -1);
                }
                for (int i = s; i <= e; i++) {
                    CellStyle2 itemStyle1 = m
                            .getStyle(cachedIndexes[i - startCol]);
                    if (itemStyle1 == null) {
                        itemStyle1 = new CellStyle2(sheet);
                    }

                    // No clone is made here; itemStyle1 is merged and then pooled.
                    itemStyle1.merge(newStyle);
                    cachedIndexes[i - startCol] = m.countStyle(itemStyle1);
                }
            }
        }

        // 中间各行
        int righFirstRow = anchorLeft ? first + 1 : first;
        int rightEndRow = anchorTop ? end - 1 : end;
        if (firstRow <= righFirstRow && endrow >= rightEndRow) {
            boolean requireLeft = false, requireRight = false, requireDown = false, requireUp = false;

            // A single-column range on the region's right or left edge sets the require flags,
            // which decide whether the edge-only path below is taken.
            if (startcol == endcol && startcol == endCol && newStyle.hasRightBorder
                    && newStyle.rightBorderStyle != -1)
                requireLeft = true;
            if (startcol == endcol && startcol == startCol && newStyle.hasLeftBorder
                    && newStyle.leftBorderStyle != -1)
                requireRight = true;
            if (startcol == endcol && startcol == startCol && newStyle.hasTopBorder
                    && newStyle.topBorderStyle != -1)
                requireDown = true;
            if (startcol == endcol && startcol == startCol && newStyle.hasBottomBorder
                    && newStyle.bottomBorderStyle != -1)
                requireUp = true;
            int row = anchorLeft ? first + 1 : first;
            int rowEnd = anchorTop ? end - 1 : end;
            int cstart = startcol < startCol ? startCol : startcol;
            int cend = endcol > endCol ? endCol : endcol;
            // The header texts are reloaded when missing or when the column count has changed.
            // Their length sizes borderRefs and notes.
            if (cellNames == null || cellNames.length != selection.getColumnCount()) {
                cellNames = getHeaderTexts();
            }
            if (newStyle != null) {
                // This edge-only path records only the first clamped column and then returns, so
                // the per-column loop below is skipped.
                if (range.contains(selection) && (requireLeft || requireRight)) {
                    if (requireDown || requireUp) {
                        if (edit != null) {
                            edit.addEdit(new SettingSwapAction(this, borderRefs == null ? null
                                    : borderRefs.clone(), 14));
                            edit.addEdit(new SettingSwapAction(this, notes == null ? null
                                    : notes.clone(), 17));
                        }

                        if (borderRefs == null) {
                            borderRefs = new int[cellNames.length];
                            borderRefs = fillArray(borderRefs, -1);
                        }
                        CellStyle2 otherStyle = m
                                .getStyle(borderRefs[cstart - startCol]);
                        if (otherStyle == null) {
                            otherStyle = new CellStyle2(sheet);
                        }

                        CellStyle2 style1 = (CellStyle2) otherStyle.clone();
                        style1.merge(newStyle);
                        if (requireLeft) {
                            style1.hasRightBorder = true;
                            style1.rightBorderStyle = -1;
                            style1.borderMask = 8;
                        }
                        if (requireRight) {
                            style1.hasLeftBorder = true;
                            style1.leftBorderStyle = -1;
                            style1.borderMask = 4;
                        }
                        boolean hasBottom = false;
                        if (borderIds != null) {
                            CellStyle2 borderStyle = m.getCellStyleFlag(borderIds[1], true);
                            if (borderStyle != null
                                    && borderStyle.hasBottomBorder
                                    && borderStyle.bottomBorderStyle != -1) {
                                hasBottom = true;
                            }
                        }
                        // A bottom border is cleared here unless the region border itself already
                        // has one.
                        if (style1.hasBottomBorder && style1.bottomBorderStyle != -1 && !hasBottom) {
                            style1.bottomBorderStyle = -1;
                            style1.borderMask = 2;
                        }
                        borderRefs[cstart - startCol] = m.countStyle(style1);
                    }
                    return;
                }
                if (edit != null) {
                    edit.addEdit(new SettingSwapAction(this, borderRefs == null ? null
                            : borderRefs.clone(), 14));
                    edit.addEdit(new SettingSwapAction(this, notes == null ? null
                            : notes.clone(), 17));
                }

                if (borderRefs == null) {
                    borderRefs = new int[cellNames.length];
                    borderRefs = fillArray(borderRefs, -1);
                }
                if (newStyle.usesNamedStyle && notes == null) {
                    notes = new String[cellNames.length];
                }
                for (int i = cstart; i <= cend; i++) {
                    if (newStyle.usesNamedStyle && styleManager != null) {
                        notes[i - startCol] = styleManager
                                .getStyleName(newStyle.namedStyleId);
                        int selectStyleIndex = styleManager
                                .getStyleIndex(notes[i - startCol]);
                        if (selectStyleIndex > 0
                                && borderRefs[i - startCol] > 0) {
                            CellStyle2 style1 = m.getStyle(borderRefs[i - startCol]);
                            CellStyle2 style2 = m.getStyle(selectStyleIndex);
                            style1 = mergeStyle(style1, style2);
                            borderRefs[i - startCol] = m.countStyle(style1);
                        }

                    } else {
                        CellStyle2 otherStyle = m
                                .getStyle(borderRefs[i - startCol]);
                        if (otherStyle == null) {
                            otherStyle = new CellStyle2(sheet);
                        }

                        CellStyle2 style1 = (CellStyle2) otherStyle.clone();

                        style1.merge(newStyle);
                        boolean hasBorder = false;
                        CellStyle2 borderStyle = null;
                        if (borderIds != null) {
                            borderStyle = m.getCellStyleFlag(borderIds[1], true);
                            if (borderStyle != null
                                    && borderStyle.hasBottomBorder
                                    && borderStyle.bottomBorderStyle != -1) {
                                hasBorder = true;
                            }
                        }

                        // Inside a filter range, a style setting at most one edge and no diagonal
                        // loses all four cell edges. The outer columns also defer to the region's
                        // left and right borders.
                        if (contains) {
                            // 无斜线且最多设置了一条边框时，去掉四周边框
                            if (((!newStyle.hasDiagonalDown || newStyle.diagonalDownStyle == -1) && (!newStyle.hasDiagonalUp || newStyle.diagonalUpStyle == -1)) &&
                                    count <= 1) {
                                if (style1.hasBottomBorder) {
                                    style1.hasBottomBorder = false;
                                    style1.bottomBorderStyle = -1;
                                }
                                if (style1.hasTopBorder) {
                                    style1.hasTopBorder = false;
                                    style1.topBorderStyle = -1;
                                }
                                if (style1.hasLeftBorder) {
                                    style1.hasLeftBorder = false;
                                    style1.leftBorderStyle = -1;
                                }
                                if (style1.hasRightBorder) {
                                    style1.hasRightBorder = false;
                                    style1.rightBorderStyle = -1;
                                }
                            }

                            if (i == startCol && borderStyle != null) {
                                if (borderStyle.hasLeftBorder
                                        && borderStyle.leftBorderStyle != -1) {
                                    style1.resetLeft();
                                }
                            }
                            if (i == endCol && borderStyle != null) {
                                if (borderStyle.hasRightBorder
                                        && borderStyle.rightBorderStyle != -1) {
                                    style1.resetRight();
                                }
                            }
                        }
                        borderRefs[i - startCol] = m.countStyle(style1);
                    }
                }
                // Every path that reaches the middle rows ends the method here.
                return;
            }
        }
    }

    // src不是"常规"样式时返回dest与src合并后的样式，否则返回src
    private CellStyle2 mergeStyle(CellStyle2 dest,  CellStyle2 src) {
        String meetStyleName = ((StyleManager) sheet.getSheet().findEntry(1)).getStyleName(src.namedStyleId);
        // This compares string references, not contents, so the else branch runs only when the
        // name is the very same string object as the literal; an equal but distinct string still
        // takes the merge branch.
        if (meetStyleName != "\u5e38\u89c4") {
            CellStyle2 result = (CellStyle2) dest.clone();
            result.merge(src);
            return result;
        } else {
            return src;
        }
    }

    /**
     * 去除target中与source相同的设置
     */
    private CellStyle2 stripMatchingBorder(CellStyle2 target, CellStyle2 source) {
        if (source.hasPattern) {
            if (source.pattern == null && target.pattern == null) {
                target.hasPattern = false;
            }
            if (source.pattern != null && source.pattern.equals(target.pattern)) {
                target.hasPattern = false;
                target.pattern = null;
            }
        }
        if (source.hasAlignment() && source.alignment == target.alignment) {
            target.alignmentSet = false;
            target.alignment = 0;
        }
        return target;
    }

    /**
     * 清除指定区域内记录的样式；
     *
     * @param firstRow
     *            区域的第一行
     * @param startcol
     *            区域的第一列
     * @param endrow
     *            区域的最后一行
     * @param endcol
     *            区域的最后一列
     */
    public void clearBorder(int firstRow, int startcol, int endrow,
                            int endcol, CompoundEdit edit) {
        // There is nothing to clear until applyBorder has created the slots.
        if (borderIds == null)
            return;

        if (edit != null) {
            edit.addEdit(new SettingSwapAction(this, borderIds.clone(), 15));
            if (labels != null)
                edit.addEdit(new SettingSwapAction(this, labels.clone(), 18));
        }

        int first = selection.getStartRow();
        int startCol = selection.getStartColumn();
        int end = selection.getEndRow();
        int endCol = selection.getEndColumn();
        // 首行
        if (anchorLeft && firstRow <= first && endrow == first) {
            if (startcol <= startCol && endcol >= endCol) {
                borderIds[2] = -1;
                if (labels != null)
                    labels[1] = null;
            }
        }
        // 末行
        if (anchorTop && firstRow == end && endrow >= end) {
            if (startcol <= startCol && endcol >= endCol) {
                borderIds[4] = -1;
                if (labels != null)
                    labels[2] = null;
            }
        }
        // 中间各行
        int righFirstRow = anchorLeft ? first + 1 : first;
        int rightEndRow = anchorTop ? end - 1 : end;
        if (firstRow <= righFirstRow && endrow >= rightEndRow && startcol <= endCol && endcol >= startCol) {
            // If borderRefs was sized for a different width, the column indexes would not line up,
            // so nothing is cleared.
            if (borderRefs == null || borderRefs.length != endCol - startCol + 1)
                return;
            if (edit != null) {
                edit.addEdit(new SettingSwapAction(this, borderRefs.clone(), 14));
            }
            // The loop is clamped to the columns the range and the region share. Each maps to
            // index i - startCol.
            int s = startcol > startCol ? startcol : startCol;
            int e = endcol < endCol ? endcol : endCol;
            for (int i = s; i <= e; i++) {
                borderRefs[i - startCol] = -1;
                if (notes != null)
                    notes[i - startCol] = null;
            }
        }
    }

	/**
	 * Reads the table's styles from the sheet into borderIds, labels, borderRefs
	 * and notes, then applies them through setRangeBorder. The arrays are created
	 * lazily, so any of them may still be null afterwards. Slots that were never found hold -1 or
	 * null.
	 */
	public void captureRangeStyles(int startRow, int startCol, int endRow, int endCol, CompoundEdit compoundEdit) {
		int firstIndex = this.sheet.resolveIndex(startRow, startCol);
		StyleManager nameTable = (StyleManager) this.sheet.getSheet().findEntry(1);
		// the first row counts only when every column shares the first cell's style
		boolean uniformRow = true;
		for (int col = startCol + 1; col <= endCol; col++) {
			int index = this.sheet.resolveIndex(startRow, col);
			// An index of 0 or below, or any index different from the first cell's, means the row
			// is not uniform. A one-column range skips this loop and stays uniform.
			if (index <= 0 || index != firstIndex) {
				uniformRow = false;
				break;
			}
		}
		if (uniformRow) {
			CellStyle2 style = this.sheet.getSheetFlags().getCellStyle(firstIndex);
			if (style != null && style.hasStyleName) {
				if (this.labels == null) {
					this.labels = new String[3];
				}
				this.labels[1] = nameTable.getStyleName(style.styleNameIndex);
			}
			if (this.borderIds == null) {
				this.borderIds = new int[6];
				this.borderIds = fillArray(this.borderIds, -1);
			}
			if (style != null) {
				// The stored row style is a clone with all four borders and their indexes cleared,
				// so slot 2 keeps fill and font but no edges. indexOfStyle then gives the index of
				// that stripped copy.
				CellStyle2 copy = (CellStyle2) style.clone();
				copy.hasTopBorder = false;
				copy.hasBottomBorder = false;
				copy.hasLeftBorder = false;
				copy.hasRightBorder = false;
				copy.topBorderIndex = -1;
				copy.bottomBorderIndex = -1;
				copy.leftBorderIndex = -1;
				copy.rightBorderIndex = -1;
				this.borderIds[2] = this.sheet.getSheetFlags().indexOfStyle(copy);
			} else {
				this.borderIds[2] = firstIndex;
			}
		}
		// per column style, depending on how many rows the range has
		if (endRow - startRow < 3) {
			for (int col = startCol; col <= endCol; col++) {
				int count = 0;
				for (int row = startRow; row <= endRow; row++) {
					int index = this.sheet.resolveIndex(row, col);
					if (index >= 0) {
						if (this.sheet.resolveIndex(row + 1, col) != index) {
							break;
						}
						count++;
						if (count == endRow - startRow) {
							CellStyle2 style = this.sheet.getSheetFlags().getCellStyle(index);
							if (style != null && style.hasStyleName) {
								if (this.notes == null) {
									this.notes = new String[endCol - startCol + 1];
								}
								this.notes[col - startCol] = nameTable.getStyleName(style.styleNameIndex);
							}
							if (this.borderRefs == null) {
								this.borderRefs = new int[endCol - startCol + 1];
								this.borderRefs = fillArray(this.borderRefs, -1);
							}
							this.borderRefs[col - startCol] = index;
						}
					}
				}
			}
		}
		// With exactly 4 rows, the first row is skipped. The column counts only when rows
		// startRow+1 to endRow agree in unbroken pairs, reaching count 2.
		if (endRow - startRow == 3) {
			for (int col = startCol; col <= endCol; col++) {
				int count = 0;
				for (int row = startRow + 1; row <= endRow; row++) {
					int index = this.sheet.resolveIndex(row, col);
					if (index >= 0) {
						if (this.sheet.resolveIndex(row + 1, col) != index) {
							break;
						}
						count++;
						if (count == endRow - startRow - 1) {
							CellStyle2 style = this.sheet.getSheetFlags().getCellStyle(index);
							if (style != null && style.hasStyleName) {
								if (this.notes == null) {
									this.notes = new String[endCol - startCol + 1];
								}
								this.notes[col - startCol] = nameTable.getStyleName(style.styleNameIndex);
							}
							if (this.borderRefs == null) {
								this.borderRefs = new int[endCol - startCol + 1];
								this.borderRefs = fillArray(this.borderRefs, -1);
							}
							this.borderRefs[col - startCol] = index;
						}
					}
				}
			}
		}
		// With exactly 5 rows, pairs do not have to be consecutive. Any two equal adjacent pairs
		// among the inner rows are enough, and the column's first match wins through the break.
		if (endRow - startRow == 4) {
			int matches = 0;
			for (int col = startCol; col <= endCol; col++) {
				for (int row = startRow + 1; row < endRow; row++) {
					int index = this.sheet.resolveIndex(row, col);
					if (index >= 0) {
						if (index == this.sheet.resolveIndex(row + 1, col)) {
							matches++;
						}
						if (matches == 2) {
							CellStyle2 style = this.sheet.getSheetFlags().getCellStyle(index);
							if (style != null && style.hasStyleName) {
								if (this.notes == null) {
									this.notes = new String[endCol - startCol + 1];
								}
								this.notes[col - startCol] = nameTable.getStyleName(style.styleNameIndex);
							}
							if (this.borderRefs == null) {
								this.borderRefs = new int[endCol - startCol + 1];
								this.borderRefs = fillArray(this.borderRefs, -1);
							}
							this.borderRefs[col - startCol] = index;
							break;
						}
					}
				}
				// matches must be reset per column, or a pair found in one column would carry over
				// into the next.
				matches = 0;
			}
		}
		// Longer ranges only look at the rows from endRow-4 to endRow, using the same rule of two
		// matching pairs.
		if (endRow - startRow > 4) {
			int matches = 0;
			for (int col = startCol; col <= endCol; col++) {
				for (int row = endRow - 4; row < endRow; row++) {
					int index = this.sheet.resolveIndex(row, col);
					if (index >= 0) {
						if (index == this.sheet.resolveIndex(row + 1, col)) {
							matches++;
						}
						if (matches == 2) {
							CellStyle2 style = this.sheet.getSheetFlags().getCellStyle(index);
							if (style != null && style.hasStyleName) {
								if (this.notes == null) {
									this.notes = new String[endCol - startCol + 1];
								}
								this.notes[col - startCol] = nameTable.getStyleName(style.styleNameIndex);
							}
							if (this.borderRefs == null) {
								this.borderRefs = new int[endCol - startCol + 1];
								this.borderRefs = fillArray(this.borderRefs, -1);
							}
							this.borderRefs[col - startCol] = index;
							break;
						}
					}
				}
				matches = 0;
			}
		}
		// Styles are applied before the check below. If no column style was found at all, defaults
		// are applied and the border and uniformity steps are skipped.
		setRangeBorder(startRow, startCol, endRow, endCol, compoundEdit);
		if (this.borderRefs == null) {
			mergeBorders(startRow, startCol, endRow, endCol);
			return;
		}
		SheetFlags formats = this.sheet.getSheetFlags();
		CellStyle2 rowStyle;
		// Slot 1 must resolve to a style. If that row style already has a left or right border,
		// the outer column styles lose that edge, so the edge lives in one place only.
		if (this.borderIds != null && this.borderIds.length > 1
				&& (rowStyle = formats.getCellStyleFlag(this.borderIds[1], true)) != null && this.borderRefs.length > 0) {
			CellStyle2 firstStyle = formats.getCellStyleFlag(this.borderRefs[0], true);
			if (firstStyle != null && rowStyle.hasLeftBorder && rowStyle.leftBorderIndex != -1) {
				CellStyle2 copy = (CellStyle2) firstStyle.clone();
				copy.clearLeftBorder();
				this.borderRefs[0] = formats.indexOfStyle(copy);
			}
			CellStyle2 lastStyle = formats.getCellStyleFlag(this.borderRefs[this.borderRefs.length - 1], true);
			if (lastStyle != null && rowStyle.hasRightBorder && rowStyle.rightBorderIndex != -1) {
				CellStyle2 copy = (CellStyle2) lastStyle.clone();
				copy.clearRightBorder();
				this.borderRefs[this.borderRefs.length - 1] = formats.indexOfStyle(copy);
			}
		}
		// The loop compares every column against column 0. A differing index clears the flag only
		// when the names are absent or do not tell the columns apart, as the condition reads.
		boolean uniformColumns = true;
		for (int col = this.borderRefs.length - 1; col > 0; col--) {
			if (this.borderRefs[0] != this.borderRefs[col]
					&& (this.notes == null
							|| this.notes[0] == null && this.notes[col] == null
							|| this.notes[0] != null && this.notes[0].equals(this.notes[col]))) {
				uniformColumns = false;
				break;
			}
		}
		if (uniformColumns) {
			CellStyle2 namedStyle = null;
			if (this.notes != null && this.notes[0] != null) {
				namedStyle = this.sheet.getSheetFlags().getCellStyle(nameTable.getStyleIndex(this.notes[0]));
			}
			if (namedStyle != null) {
				if (this.labels == null) {
					this.labels = new String[3];
				}
				this.labels[0] = this.notes[0];
			}
			// An index of 0 is treated as no style, so slot 0 is left at -1.
			if (this.borderRefs[0] > 0) {
				if (this.borderIds == null) {
					this.borderIds = new int[6];
					this.borderIds = fillArray(this.borderIds, -1);
				}
				// Borders are stripped just as for the row style, so slot 0 holds only the body
				// look.
				CellStyle2 copy = (CellStyle2) this.sheet.getSheetFlags().getCellStyle(this.borderRefs[0]).clone();
				copy.hasTopBorder = false;
				copy.hasBottomBorder = false;
				copy.hasLeftBorder = false;
				copy.hasRightBorder = false;
				copy.topBorderIndex = -1;
				copy.bottomBorderIndex = -1;
				copy.leftBorderIndex = -1;
				copy.rightBorderIndex = -1;
				this.borderIds[0] = this.sheet.getSheetFlags().indexOfStyle(copy);
			}
		}
	}

	/**
	 * Fills the array in place and returns the same array, which lets the callers assign it in one
	 * line.
	 */
	private int[] fillArray(int[] values, int value) {
		Arrays.fill(values, value);
		return values;
	}

	/**
	 * Reapplies the operation to the given row. Each formula cell in totalRow is then rebuilt as
	 * SUBTOTAL over the table's rows, keeping the function number found in that formula.
	 */
	private void refreshSubtotalFormulas(int row, int totalRow, CompoundEdit compoundEdit) {
		CellRange[] rowRanges = {new CellRange(row, tableRange.getFirstColumn(), row, tableRange.getLastColumn())};
		this.sheet.getSheet().applyToCells(new SheetModel2[]{this.sheet}, rowRanges, 6, true, compoundEdit);
		int firstCol = tableRange.getFirstColumn();
		for (int offset = 0; offset < tableRange.getColumnCount(); offset++) {
			Object value = this.sheet.getCellValue(totalRow, firstCol + offset);
			if (value instanceof SheetStorage) {
				long function = 0;
				FormulaToken[] tokens = ((CellValue) value).getItems();
				// A null token list means the formula is stored elsewhere. Only formula type 1 is
				// looked up, through the shared-formula slot given by getCount.
				if (tokens == null) {
					CellValue cellValue = (CellValue) value;
					// shared formulas keep their tokens in the sheet's shared formula table
					if (cellValue.getSize() == 1) {
						tokens = this.sheet.getSharedFormulas()[cellValue.getCount()].getFormula().getItems();
					}
				}
				// The last number token in the formula wins. If there is none, the function number
				// stays 0.
				for (FormulaToken token : tokens) {
					if (token.getType() == 0) {
						function = ((NumberToken) token).value;
					}
				}
				String formula = "=SUBTOTAL(" + function + ArgSeparator.getSeparator();
				// refMode moves the first row down by one so the header row is left out. For
				// example, with startRow 4 the reference starts at row 5.
				this.sheet.setCellValue(totalRow, firstCol + offset, evaluateFormula(this.sheet, totalRow, firstCol + offset, formula + buildRangeReference((this.refMode ? 1 : 0) + tableRange.getStartRow(), totalRow, firstCol + offset)));
			}
		}
	}

	/**
	 * Writes a saved total cell back into the table's last row. A formula is rebuilt against the
	 * current range, so rows that were added or removed are picked up. Any other content is copied
	 * back as it is.
	 */
	private void restoreTotalCell(CellData cellData, int col) {
		int firstRow;
		Object value = cellData.getValue();
		int lastRow = tableRange.getEndRow();
		if (value instanceof SheetStorage) {
			long function = 0;
			for (FormulaToken token : ((SheetStorage) value).getItems()) {
				if (token.getType() == 0) {
					function = ((NumberToken) token).value;
				}
			}
			String formula = "=SUBTOTAL(" + function + ArgSeparator.getSeparator();
			if (this.refMode) {
				firstRow = tableRange.getStartRow() + 1;
			} else {
				firstRow = tableRange.getStartRow();
			}
			String concat = formula.concat(buildRangeReference(firstRow, lastRow, col));
			this.sheet.setCellValue(lastRow, col, evaluateFormula(this.sheet, lastRow, col, concat));
			return;
		}
		this.sheet.setCellData(lastRow, col, cellData);
	}

	/**
	 * Options 0 to 3 choose the change. Any other value still refreshes the style state and
	 * records an empty edit. All changes are grouped into one undo step.
	 */
	public void applyTableStyle(boolean enabled, int option) {
		CompoundEdit compoundEdit = new CompoundEdit();
		switch (option) {
			case 0:
				setLocked(enabled, compoundEdit);
				break;
			case 1:
				setHidden(enabled, compoundEdit);
				break;
			case 2:
				setWrapText(enabled, compoundEdit);
				break;
			case 3:
				setAutoFit(enabled, compoundEdit);
				break;
		}
		this.styleManager.refreshStyleState();
		compoundEdit.end();
		SheetFormulaUtil.applyToSheet(compoundEdit, this.sheet.getSheet(), "\u4fee\u6539\u8868\u6837\u5f0f\u5e03\u5c40");
	}

	public TableStyle getTableStyle() {
		return this.tableStyle;
	}

	public void refreshRangeBorders(boolean skip, CompoundEdit compoundEdit) {
		if (skip) {
			return;
		}
		int startRow = tableRange.getStartRow();
		int endRow = tableRange.getEndRow();
		int startCol = tableRange.getStartColumn();
		int endCol = tableRange.getEndColumn();
		RangeStyler.applyAttribute(this.sheet, (short) 92, startRow, startCol, endRow, endCol, compoundEdit);
	}

	boolean isConvertCellFormats() {
		return convertCellFormats;
	}

	/**
	 * The action stops unless the confirm dialog returns 0, or if the memory check returns
	 * anything other than null. The ranges are notified before the table is deleted, so listeners
	 * still see it as a table.
	 */
	public void convertTableToRange() {
		int rowCount = tableRange.getRowCount();
		int colCount = tableRange.getColumnCount();
		int sizeLimit = this.sheet.getSheet().getSizeLimit();
		if (MessageBox.prompt("c51982") != 0) {
			return;
		}
		if (SheetUtils.checkMemoryForCells(sizeLimit, rowCount, colCount, true) != null) {
			return;
		}
		CompoundEdit compoundEdit = new CompoundEdit();
		SheetModel2[] sheets = {this.sheet};
		CellRange[] ranges = {this.tableRange};
		CellRange[] contentRanges = {getContentRange()};
		this.sheet.getSheet().fireFullAction(sheets, contentRanges, sheets, contentRanges, new Object[]{"CONVERTORANGE", getText()}, 46, true, compoundEdit);
		this.sheet.getSheet().fireFullAction(sheets, ranges, sheets, ranges, true, 46, false, compoundEdit);
		this.styleManager.deleteCell(this, compoundEdit);
		// When a header is shown, its row is left out of the refresh.
		this.sheet.refreshRanges(new CellRange[]{new CellRange(hasHeaderRow() ? tableRange.getFirstRow() + 1 : tableRange.getFirstRow(), tableRange.getFirstColumn(), tableRange.getLastRow(), tableRange.getLastColumn())}, false, compoundEdit);
		if (this.convertCellFormats) {
			SheetFlags formats = this.sheet.getSheet().getSheetFlags();
			int startRow = tableRange.getStartRow();
			int startCol = tableRange.getStartColumn();
			int endRow = tableRange.getEndRow();
			int endCol = tableRange.getEndColumn();
			// The snapshot is taken before any cell style is rewritten, so undo can restore the
			// table look.
			compoundEdit.addEdit(new RangeSnapshotUndo(this.sheet, startRow, startCol, endRow, endCol));
			for (int row = startRow; row <= endRow; row++) {
				for (int col = startCol; col <= endCol; col++) {
					int styleIndex = formats.indexOfStyle(buildStyleAt(row, col));
					// Cells with their own style index of 1 or above get a freshly resolved style.
					// Any other cell takes the style built from the table.
					if (this.sheet.resolveIndex(row, col) >= 1) {
						CellStyle2 cellStyle = new CellStyle2(this.sheet);
						this.sheet.setCellEntry(row, col, this.sheet.getSheet().getSheetFlags().indexOfStyle(resolveBounds(this.sheet, row, col, cellStyle)));
					} else {
						this.sheet.setCellEntry(row, col, styleIndex);
					}
				}
			}
		}
		this.sheet.markDirty(4194304L);
		compoundEdit.end();
		SheetFormulaUtil.applyToSheet(compoundEdit, this.sheet.getSheet(), "\u5c06\u8868\u8f6c\u6362\u4e3a\u533a\u57df");
	}

	/**
	 * Code -1 clears the total cell. Any other negative code leaves the current value in place. A
	 * code of 0 or above writes a SUBTOTAL over the data rows of the column.
	 */
	public void updateSubtotalFormula(int col, int function) {
		String formula;
		if (this.sheet.getSheet().getCellValueFor(this.sheet, this.tableRange, true, 26, true) != null) {
			return;
		}
		int code = mapFunctionCode(function);
		int lastRow = tableRange.getEndRow();
		Object value = this.sheet.getCellValue(lastRow, col);
		if (code >= 0) {
			String prefix = "=SUBTOTAL(" + code + ArgSeparator.getSeparator();
			if (this.refMode) {
				formula = prefix + buildRangeReference(tableRange.getStartRow() + 1, lastRow, col);
			} else {
				formula = prefix + buildRangeReference(tableRange.getStartRow(), lastRow, col);
			}
			value = evaluateFormula(this.sheet, lastRow, col, formula);
		}
		if (code == -1) {
			value = null;
		}
		// The undo is created before the cell changes, so it records the old value.
		CellRangeUndo cellRangeUndo = new CellRangeUndo(this.sheet, lastRow, col, lastRow, col);
		this.sheet.setCellValue(lastRow, col, value);
		if (value instanceof SheetStorage) {
			this.sheet.getSheet().getSheetFlags().getCellStyle(this.sheet.resolveIndex(lastRow, col));
			int styleIndex = BorderMatcher.findSourceStyle(this.sheet, lastRow, col, ((SheetStorage) value).getPayload());
			// If no source style matches the formula's payload, the column's own data rows are
			// used to find a number format.
			if (styleIndex == -1) {
				styleIndex = findSummaryFormulaIndex(col);
			}
			if (styleIndex != -1) {
				CellStyle2 sourceStyle = this.sheet.getSheet().getSheetFlags().getCellStyle(styleIndex);
				if (sourceStyle.hasNumberFormat) {
					CellStyle2 totalStyle = new CellStyle2(this.sheet);
					totalStyle.hasNumberFormat = true;
					// counting functions get the general format
					if (code == 102 || code == 103) {
						totalStyle.numberFormatIndex = 0;
						totalStyle.numberFormatCode = "General";
					} else {
						totalStyle.numberFormatIndex = sourceStyle.numberFormatIndex;
						totalStyle.numberFormatCode = sourceStyle.numberFormatCode;
					}
					this.sheet.applyCellStyle(lastRow, col, totalStyle, null);
				}
			}
		}
		RecalcController.applyRect(this.sheet.getSheet(), this.sheet, lastRow, col, lastRow, col);
		this.sheet.markDirty(2L);
		SheetFormulaUtil.applyToSheet(cellRangeUndo, this.sheet.getSheet(), "\u66f4\u6539\u6c47\u603b\u884c\u516c\u5f0f");
	}

	/**
	 * Picks a style index with a number format from the data rows. These rows leave out the total
	 * row, and also the header when refMode is set. Returns -1 when nothing fits.
	 */
	private int findSummaryFormulaIndex(int col) {
		int startRow = tableRange.getStartRow();
		int endRow = tableRange.getEndRow();
		int firstDataRow = this.refMode ? startRow + 1 : startRow;
		int lastDataRow = endRow - 1;
		int row = lastDataRow;
		int result = -1;
		SheetFlags formats = this.sheet.getSheet().getSheetFlags();
		// With 1 or 2 data rows, the nearest formatted cell from the bottom wins.
		if ((lastDataRow - firstDataRow) + 1 < 3) {
			while (true) {
				if (row < firstDataRow) {
					break;
				}
				CellStyle2 cellStyle = formats.getCellStyle(this.sheet.resolveIndex(row, col));
				if (cellStyle != null && cellStyle.hasNumberFormat) {
					result = formats.indexOfStyle(cellStyle);
					break;
				}
				row--;
			}
			return result;
		}
		// With 3 or 4 data rows, the second formatted cell from the bottom wins, or the only one
		// if there is just one.
		if ((lastDataRow - firstDataRow) + 1 < 5) {
			int formatted = 0;
			while (true) {
				if (row < firstDataRow) {
					break;
				}
				CellStyle2 cellStyle = formats.getCellStyle(this.sheet.resolveIndex(row, col));
				if (cellStyle != null) {
					if (cellStyle.hasNumberFormat) {
						result = formats.indexOfStyle(cellStyle);
						formatted++;
					}
					if (formatted == 2) {
						break;
					}
				}
				row--;
			}
			return result;
		}
		// larger ranges: look at the last five data rows only
		int matches = 0;
		int formatted = 0;
		int firstFormatted = -1;
		// Two adjacent pairs with the same number format return at once. Otherwise, at least 4
		// formatted cells among the five rows return the lowest one. Any other case returns -1.
		for (int current = lastDataRow; current >= lastDataRow - 4; current--) {
			CellStyle2 cellStyle = formats.getCellStyle(this.sheet.resolveIndex(current, col));
			if (cellStyle != null) {
				if (current > lastDataRow - 4) {
					CellStyle2 above = formats.getCellStyle(this.sheet.resolveIndex(current - 1, col));
					if (cellStyle.hasNumberFormat && above != null && above.hasNumberFormat && cellStyle.numberFormatIndex == above.numberFormatIndex) {
						matches++;
					}
				}
				if (matches == 2) {
					return formats.indexOfStyle(cellStyle);
				}
				if (cellStyle.hasNumberFormat && ++formatted == 1) {
					firstFormatted = formats.indexOfStyle(cellStyle);
				}
				if (formatted >= 4 && current == lastDataRow - 4) {
					return firstFormatted;
				}
			}
		}
		return result;
	}

    /**
     * changeRow picks where the results go: true writes one result per data row into the column
     * just past the selection, false writes one per column into a single row. mode is set before
     * any early return, so it changes even when nothing is inserted.
     */
    public void insertSubtotal(String func, boolean changeRow, boolean skipRender, boolean addTitle){
    	if (changeRow) {
    		mode = 1;
		}
    	else {
    		mode = 3;
		}
    	SheetView view = (SheetView) sheet.getSpreadsheetView().getAppContext().getActiveView();
		if (view == null) {
			return;
		}
		SpreadsheetView spreadsheet = sheet.getSpreadsheetView();
        SheetModel2 model = spreadsheet.getActiveSheet();
        if (model == null) {
			return;
		}
		// A negative function code means func is not recognized, and nothing is changed.
		int funcCode = this.functionCode(func);
		if (funcCode < 0) {
			return;
		}
		Vector range = SheetUtils.getSelectedRanges(model, view.getSelectedRegion());
		// Only a single contiguous selected range is handled. An empty or multi-area selection
		// returns without changes.
		if (range == null || range.size() != 1) {
			return;
		}
		// The recalc and event flags are read before events are switched off. The finally block
		// restores the event flag; the early return on a cancelled prompt has to restore it by
		// itself because it is still outside the try.
		boolean all = spreadsheet.isAutoRecalc();
    	boolean enable = spreadsheet.getDocument().isUpdatesEnabled();
    	spreadsheet.getDocument().setUpdatesEnabled(false);
		
		String titleName = this.localizedFunctionName(func);	
		Object result = null;
		CellRange cellRange = (CellRange) range.get(0);
		// The getters differ by orientation: in column mode startRow holds a column index, the
		// last column, and endRow holds the last row. Callers must not read them as row numbers.
		int startRow = changeRow ? cellRange.getLastCol() : cellRange.getLastRow() ;
		int endRow = changeRow ? cellRange.getLastRow() : cellRange.getLastCol();
		int startCol = changeRow ? cellRange.getFirstRow() : cellRange.getFirstCol();
		
		boolean exitRowContnet = false;
        if (changeRow) {
        	// The target column is the first visible column to the right. Hidden columns are
        	// skipped, so with the last selected column at 5 and column 6 hidden, the target is 7.
        	startRow ++;
        	while (model.isHidden(startRow)) {
        		startRow++;
        	}
        	exitRowContnet = hasAnyCell(startCol, startRow, endRow, startRow);
        }
        // The warning is shown only when the target already holds data and auto recalculation is
        // off. A result of 2 cancels the whole step.
        if (exitRowContnet && !all) {
            int i = MessageBox.show("w20121");
            if (i ==  2){
            	spreadsheet.getDocument().setUpdatesEnabled(enable);
                return;
            }
        }
		
        try {
            
            CompoundEdit edit = new CompoundEdit();
            int fromRow = cellRange.getStartRow(), fromCol = cellRange.getStartCol(), toRow = cellRange.getEndRow(), toCol = cellRange.getEndCol();
            		
            // addOne is the first column that is summed. When a title takes the first column, the
            // sums start one column to the right.
            int addOne = fromCol;
            if (addTitle) {
				addOne++;
			}
            if (!changeRow) {
            	 if (!anchorTop) {
                     // When the table is not top-anchored, cells are shifted first to free a row.
                     // If the shift fails, the method stops before anything is written; the
                     // finally block still restores events.
                     if (!shiftCells(true, edit)) {
                         return;
                     }
                 }
            	// In row mode, col holds the row index that receives the results, the last row of
            	// the selection. It is passed as the row argument of setCellValue.
            	int col = selection.getLastRow();
            	
            	// A header row at the top of the selection is left out of the summed rows, unless
            	// it is the only row.
            	if (anchorLeft && fromRow == selection.getFirstRow()) {
                    if(toRow != selection.getFirstRow()){
                    	fromRow += 1;
                    }
                }
            	
             	// A total row at the bottom of the selection is left out, unless it is the only
             	// row, so the new formula does not count itself.
             	if (anchorTop && toRow == selection.getLastRow()) {
                    if(fromRow != selection.getLastRow()){
                    	toRow -= 1;
                    }
                }
            	
             	for (int i = fromCol; i <= toCol; i++) {
        			
        			String functionParams = null;
        			String functionParams2 = null;
        			if ("QA_SUBTOTAL".equals(func)) {
        				// When the summed rows match the whole table, a reference relative to the
        				// table is used. Otherwise an explicit address is built from addOne.
        				if (fromRow == getRange().getStartRow() && toRow == getRange().getEndRow()) {
							functionParams =  SheetUtils.getStructuredReference(fromRow, addOne, toRow, i, col, i, model, true);
						}
						else {
							functionParams = SheetUtils.cellReference(addOne, fromRow, 1, 1) + ":" + SheetUtils.areaReference(i, selection.getEndRow(), i, toRow, 1, 1, false,
									SheetFormulaUtil.isR1C1Style());
	
						}
					}
        			else if ("QA_SUBTOTAL_PERCENTAGE".equals(func)) {
        				functionParams = SheetUtils.getStructuredReference(fromRow, i, toRow, i, col, i, model, true);
						if (getRange().getStartRow() == fromRow && getRange().getEndRow() == toRow) {
							functionParams2 = SheetUtils.getStructuredReference(fromRow, fromCol, toRow, toCol, col, i, model, true);
							}
						else if (SheetFormulaUtil.isR1C1Style()) {
							functionParams2 = SheetUtils.getStructuredReference(fromRow, fromCol, toRow, toCol, col, i, model, true);
						}else {
							functionParams2 = AddressFormat.formatRangeA1(fromRow, fromCol, toRow, toCol);
						}
					}
					else if (!"QA_SUBTOTAL".equals(func)) {
						functionParams = SheetUtils.getStructuredReference(fromRow, i, toRow, i, col, i,
								model, true);
					}
        			
        			Object value = null;
        			try {
        				String formula;
        				if ("QA_SUBTOTAL_PERCENTAGE".equals(func)) {
        					formula = "=SUBTOTAL("+funcCode+ArgSeparator.separator()+functionParams+")"+"/"+"SUBTOTAL"+'('+funcCode+ArgSeparator.separator()+functionParams2+")";
						}
						else {
							formula = "=SUBTOTAL("+funcCode+ArgSeparator.separator()+functionParams+")";
						}
        				// When addTitle is set and there is more than one column, the first column
        				// gets the title text instead of a formula.
        				if (i == fromCol && addTitle && fromCol != toCol) {
        					value = titleName;
        				}
        				else {
        					value = FormulaUtil.evaluateRange(formula, model, selection.getEndRow(),
        							i);
        				}
					} catch (Exception e) {
						// a formula that cannot be parsed leaves the cell empty
					}
        			// With auto recalc on, the parsed formula is evaluated right away. Its
        			// computed value is what gets stored, not the formula object.
        			if (all) {
        				if (value instanceof SheetStorage) {
        					CellEvaluator.recalcCell(
        							(SheetStorage) value, model,
        							toRow, i);
        					
        					model.setCellWithUndo(col, i,
	    							((SheetStorage) value)
	    									.getValue(), edit);
						}
        				else {
        					model.setCellWithUndo(col, i, value,
	    							edit);
						}
					}
        			else {
        				model.setCellWithUndo(col, i, value,
    							edit);
					}
        			CellStyle2 property = new CellStyle2(model);
    				CellStyle2 pro2 = model.getCellStyle(col, i);
    				if (pro2 != null) {
    					property.copyFrom(pro2);
    				}
    				//计数特殊处理
    				if (value instanceof SheetStorage) {
    					if ("QA_SUBTOTAL_PERCENTAGE".equals(func)) {
    						property.hasFormat = true;
    						property.formatType = 6;
    						property.formatCode = "0.00%";
    					}
    					else if ("COUNTA".equals(func)) {
    						property.hasFormat = true;
    						property.formatType = 0;
    						property.formatCode = "General";
						}
					}
        			property.setModified(true);
        			model.setCellStyle(col, i, property, false, edit);
				}
				 
				// With auto recalc off, the written row is recalculated explicitly here so it does
				// not keep stale values.
				if(!all){
	            	RecalcController.applyRectFlag(
							spreadsheet, model, col, fromCol,
							col, toCol,true);
	            }
				
				RangeHelper.refreshRange(spreadsheet, model,
						col, fromCol, 1, toCol - fromCol + 1, true);
				//是否可以合并单元格
				if (model.getRowAttribute(selection.getLastRow())!=model.getRowAttribute(selection.getLastRow()-1)) {
					CellRange range2 = new CellRange(col, fromCol, col, toCol);
					model.mergeCells(new CellRange[] { range2 }, edit);
				}
                
			}
            else {
            	// The selection is copied before it is widened further down, so lastRange keeps
            	// the old bounds.
            	lastRange = new CellRange(selection);
            	// flag is worked out before fromRow is moved past a header, because the later
            	// tests need the original header position.
            	boolean flag = anchorLeft && fromRow == selection.getFirstRow() ? true : false;
                int row = startRow;
				String tableName = "QA";
            	if (anchorLeft && fromRow == selection.getFirstRow()) {
                    if(toRow != selection.getFirstRow()){
                    	fromRow += 1;
                    }
                }
            	if (anchorTop && toRow == selection.getLastRow()) {
                    if(fromRow != selection.getLastRow()){
                    	toRow -= 1;
                    }
                }
            	// When the selection is reduced to one interior row and the target is the column
            	// just past it, the whole table's rows are summed instead.
            	if (startRow == toCol + 1 && fromRow==toRow && selection.getLastCol() == toCol && (!anchorTop || fromRow != selection.getLastRow()) && (!anchorLeft || fromRow != selection.getFirstRow())) {
                    fromRow = getRange().getStartRow();
                    toRow = getRange().getEndRow();
                }
	
            	MergeRegionManager mm = (MergeRegionManager) model.getOperations(2);
				if (mm == null) {
					mm = new MergeRegionManager(model);
				}
				// Merges in the target column are removed over the rows that will be written, so
				// each row can hold its own formula.
				mm.unmergeRange(fromRow, row, toRow, row, true, edit);
				if (fromRow == getRange().getStartRow() && toRow == getRange().getEndRow()) {
					
					int formatIndex3 = model.resolveIndex(selection.getFirstRow(), row);
					CellStyle2 property2 = model.getSpreadsheetView().getSheetFlags()
							.getStyle(formatIndex3);
					CellStyle2 pro2 = new CellStyle2(model);
					pro2.copyFrom(property2);
					pro2.setModified(true);
					// When the target column sits just past the table, the table is about to grow
					// by one column. The undo for the new header cell is recorded before the
					// header is written.
					if (row == getRange().getEndCol()+1) {
						edit.addEdit(new CellRangeUndo(model, selection.getFirstRow(), selection.getLastCol()+1,
								selection.getFirstRow(), selection.getLastCol()+1));
						model.setCellWithUndo(selection.getFirstRow(), row, titleName, edit);
						model.setCellStyle(selection.getFirstRow(), row, pro2, false, edit);
						spreadsheet
								.fireValueActionOnCells(
										new SheetModel2[] { model },
										new CellRange[] { new CellRange(
												selection.getFirstRow(), selection.getLastCol()+1,
												selection.getFirstRow(), selection.getLastCol()+1) },
										tableName, 26, false, edit);
					}
					else if (flag) {
						model.setCellWithUndo(selection.getFirstRow(), row, titleName, edit);
						model.setCellStyle(selection.getFirstRow(), row, pro2, false, edit);
						spreadsheet
								.fireActionOnCells(
										new SheetModel2[] { model },
										new CellRange[] { new CellRange(
												selection.getFirstRow(), selection.getLastCol(),
												selection.getFirstRow(), selection.getLastCol()) },
										25,
										edit);
                    }
				}
				else if (anchorLeft && fromRow == selection.getFirstRow()
						&& toRow == selection.getFirstRow()) {
					String functionParams = null;
					if ("COUNTA".equals(func)) {
						functionParams = SheetUtils.getStructuredReference(fromRow, fromCol, fromRow,
                                toCol, fromRow, row, model, true);
					}
					
					try {
						if ("COUNTA".equals(func)) {
							result = FormulaUtil
									.evaluateRange("=" + func +"("+ functionParams +")", model,
											fromRow, toCol);
						}
					} catch (Exception e) {
						result = null;
					}
					
					if (all) {
        				if (result instanceof SheetStorage) {
        					CellEvaluator.recalcCell(
        							(SheetStorage) result, model,
        							selection.getFirstRow(), toCol);
        					
        					model.setCellWithUndo(selection.getFirstRow(), row,
	    							((SheetStorage) result)
	    									.getValue(), edit);
						}
        				else {
        					model.setCellWithUndo(selection.getFirstRow(), row, result,
	    							edit);
						}
					}
        			else {
        				// Without auto recalc, a header placed inside or just next to the table
        				// shows "0" until it is recalculated.
        				if (row <= getRange().getEndCol() +1) {
        					model.setCellWithUndo(selection.getFirstRow(), row, "0", edit);
						}
        				else {
        					model.setCellWithUndo(selection.getFirstRow(), row, result,
    								edit);
						}
					}
					int formatIndex3 = model.resolveIndex(fromRow, row);
					CellStyle2 property2 = model.getSpreadsheetView().getSheetFlags()
							.getStyle(formatIndex3);
					CellStyle2 pro2 = new CellStyle2(model);
					pro2.copyFrom(property2);
					pro2.setModified(true);
					model.setCellStyle(selection.getFirstRow(), row, pro2, false, edit);
					
					if (row == getRange().getEndCol() + 1) {
						// The selection swap is recorded before setBounds widens it by one column,
						// so undo can bring back the earlier bounds.
						edit.addEdit(new SettingSwapAction(this, selection, 0));
						edit.addEdit(insertOrDeleteRange(attributeHolder.getFilter(), selection.getFirstRow(), selection.getFirstCol(), selection
								.getLastRow(), selection.getLastCol() + 1, false));
						selection.setBounds(selection.getFirstRow(), selection.getFirstCol(), selection
								.getLastRow(), selection.getLastCol() + 1);
						
						fillSeries(edit, fromCol, row, 2);
						spreadsheet
								.fireValueActionOnCells(
										new SheetModel2[] { model },
										new CellRange[] { new CellRange(
												selection.getFirstRow(), selection.getLastCol() + 1,
												selection.getFirstRow(), selection.getLastCol() + 1) },
										tableName, 26, false, edit);
					}
					else  {
						spreadsheet
								.fireActionOnCells(
										new SheetModel2[] { model },
										new CellRange[] { new CellRange(
												selection.getFirstRow(), selection.getLastCol(),
												selection.getFirstRow(), selection.getLastCol()) },
										25,
										edit);
					}

                    // After the header row is filled in, the data rows start one row lower.
                    fromRow++;
				}
				else {
					int formatIndex3 = model.resolveIndex(selection.getFirstRow(), row);
					CellStyle2 property2 = model.getSpreadsheetView().getSheetFlags()
							.getStyle(formatIndex3);
					CellStyle2 pro2 = new CellStyle2(model);
					pro2.copyFrom(property2);
					pro2.setModified(true);
				
					if (row == getRange().getEndCol()+1) {
						// The table is widened only when the target column was empty. An occupied
						// column keeps the current table bounds.
						if (!exitRowContnet) {
							edit.addEdit(new SettingSwapAction(this, selection, 0));
							edit.addEdit(insertOrDeleteRange(attributeHolder.getFilter(), selection.getFirstRow(), selection.getFirstCol(), selection
									.getLastRow(), selection.getLastCol() + 1, false));
							selection.setBounds(selection.getFirstRow(), selection.getFirstCol(), selection
									.getLastRow(), selection.getLastCol() + 1);
							
							fillSeries(edit, selection.getFirstCol(), row, 2);
							spreadsheet
									.fireValueActionOnCells(
											new SheetModel2[] { model },
											new CellRange[] { new CellRange(
													selection.getFirstRow(), selection.getLastCol() + 1,
													selection.getFirstRow(), selection.getLastCol() + 1) },
											tableName, 26, false, edit);
						}
					}
					else if (flag) {
						model.setCellWithUndo(selection.getFirstRow(), row, titleName, edit);
						model.setCellStyle(selection.getFirstRow(), row, pro2, false, edit);
						spreadsheet
								.fireActionOnCells(
										new SheetModel2[] { model },
										new CellRange[] { new CellRange(
												selection.getFirstRow(), selection.getLastCol(),
												selection.getFirstRow(), selection.getLastCol()) },
										25,
										edit);
                    }
				}
				
				// The style index of the first data cell is read once. It is the fallback number
				// format when auto recalc is off.
				int formatIndex = model.resolveIndex(fromRow, fromCol);
				
				for (int i = fromRow; i <= toRow; i++) {
					
					String functionParams = null;
        			String functionParams2 = null;
        			
        			if (func.equals("QA_SUBTOTAL")) {
        				functionParams = SheetUtils.cellReference(addOne, fromRow, 1, 1) + ":" + SheetUtils.areaReference(row, i, toCol, i, 1, 1, false,
								SheetFormulaUtil.isR1C1Style());
					}
        			else if (func.equals("QA_SUBTOTAL_PERCENTAGE")) {
        				functionParams = SheetUtils.getStructuredReference(i, fromCol, i, toCol, i, row, model, true);
        				if (getRange().getFirstRow() == fromRow && getRange().getLastRow() == toRow) {
							functionParams2 = SheetUtils.getStructuredReference(fromRow, fromCol, toRow, toCol, i, row, model, true);
						}
						else if (SheetFormulaUtil.isR1C1Style()) {
							functionParams2 = SheetUtils.getStructuredReference(fromRow, fromCol, toRow, toCol, i, row, model, true);
						}else {
							functionParams2 = AddressFormat.formatRangeA1(fromRow, fromCol, toRow, toCol);
						}
					}
					else {
						functionParams = SheetUtils.getStructuredReference(i, fromCol, i, toCol, i, row, model, true);
					}
					
					Object value = null;
					try {
						String formula;
						if ("QA_SUBTOTAL".equals(func)) {
							// A target column that lies outside the table, more than one column
							// past its end, gets SUM instead of SUBTOTAL.
							if (row <= getRange().getEndCol() +1) {
								formula = "=SUBTOTAL("+funcCode+ArgSeparator.separator()+functionParams+")";
							}
							else {
								formula = "=SUM("+functionParams+")";
							}
						}
						else if ("QA_SUBTOTAL_PERCENTAGE".equals(func)) {
							// The SUBTOTAL denominator is used only when the target column was
							// empty and lies inside the table or just next to it. Otherwise both
							// parts use SUM.
							if (!exitRowContnet && row <= getRange().getEndCol() +1) {
								formula = "=SUM("+functionParams+")"+"/"+"SUBTOTAL"+'('+funcCode+ArgSeparator.separator()+functionParams2+")";
							}
							else {
								formula  = "=SUM("+functionParams+")"+"/"+"SUM"+'('+functionParams2+")";
							}
						}
						else {
							formula = "=" + func +"("+ functionParams +")";
						}
						value = FormulaUtil.evaluateRange(formula, model, i, selection.getEndCol());
					
					} catch (Exception e) {
						// a formula that cannot be parsed leaves the cell empty
					}
					
					if (all) {
        				if (value instanceof SheetStorage) {
        					CellEvaluator.recalcCell(
        							(SheetStorage) value, model,
        							i, toCol);
        					
        					model.setCellWithUndo(i, row,
	    							((SheetStorage) value)
	    									.getValue(), edit);
						}
        				else {
        					model.setCellWithUndo(i, row, value,
	    							edit);
						}
					}
        			else {
    					model.setCellWithUndo(i, row, value,
								edit);
					}
        			CellStyle2 property = new CellStyle2(model);
    				CellStyle2 pro2 = model.getCellStyle(i, row);
    				if (pro2 != null) {
    					property.copyFrom(pro2);
    				}
    				if (value instanceof SheetStorage) {
    					if ("QA_SUBTOTAL_PERCENTAGE".equals(func)) {
    						property.hasFormat = true;
    						property.formatType = 6;
    						property.formatCode = "0.00%";
    					}
    					else if ("COUNTA".equals(func)) {
    						property.hasFormat = true;
    						property.formatType = 0;
    						property.formatCode = "General";
						}
						else {
							// For other functions, the number format is taken from the source data
							// cell. With auto recalc on, each row's own first cell is used;
							// otherwise the format read before the loop is used.
							int formatIndex2 = -1;
							if (all) {
								formatIndex2 = model.resolveIndex(i, fromCol);
    						}else {
    							formatIndex2 = formatIndex;
							}
	    					CellStyle2 property2 = model.getSpreadsheetView().getSheetFlags()
	    								.styleAt(formatIndex2);
							
							// pickNumberFormat may return null. In that case the target cell keeps
							// its copied format.
							property2 = pickNumberFormat(model, i, row, property2);
							if (property2 != null) {
								property.hasFormat = property2.hasFormat;
	    						property.formatType = property2.formatType;
	    						property.formatCode = property2.formatCode;
							}
								
						}
						
    				}
    				property.setModified(true);
    				model.setCellStyle(i, row, property, false, edit);
    				
    			}
				if(!all){
	            	RecalcController.applyRect(
							spreadsheet, model, fromRow, row,
							toRow, row);
	            }
				RangeHelper.refreshRange(spreadsheet, model,
						fromRow, row, toRow - fromRow + 1, 1, true);
			}
            
            // The compound edit is closed before it is committed, so the whole insertion undoes as
            // one step.
            edit.end();
			view.getSheet().queueFlag(33554432L);
			if (edit != null) {
				SheetFormulaUtil.commitEdit(edit, spreadsheet,
						"\u6dfb\u52a0\u603b\u8ba1\u516c\u5f0f");
			}
            model.getSpreadsheetView().getAppContext().indicator.setState(0);
            
		} finally {
			spreadsheet.getDocument().setUpdatesEnabled(enable);
		}
    }

    /**
     * Picks between the existing format of the target cell and the format from the source cell.
     * Type 11 is first resolved from its format code. If the target format is a non-default custom
     * one, it is kept. Otherwise the source type decides. Null means neither one is chosen.
     */
    private CellStyle2 pickNumberFormat(SheetModel2 model, int row, int col, CellStyle2 currentFormat) {
    	if (currentFormat == null) {
			return null;
		}
    	CellStyle2 property2 = model.getCellStyle(row, col);
    	if (property2 == null) {
			return currentFormat;
		}
    	int type = property2.formatType;
        if (type == 11) {
        	type = CellTextUtil.getFormatType(property2.formatCode);
        }
        
        int type2 = currentFormat.formatType;
        if (type2 == 11) {
        	type2 = CellTextUtil.getFormatType(currentFormat.formatCode);
        }
        
    	switch (type) {
		case 0:
			return currentFormat;
		case 1:
			return property2;
		case 2:
			return property2;
		case 4:
			// A target cell that still has the default code for its type is treated as
			// unformatted. The break lets the source format decide.
			String formatCode = FormatConstants.formatCodes[0];
			if (property2.formatCode.equals(formatCode)) {
				break;
			}
			return property2;
		case 3:
			String formatCode2 = "_ [$\u00a5-804]* #,##0.00_ ;_ [$\u00a5-804]* -#,##0.00_ ;_ [$\u00a5-804]* \"-\"??_ ;_ @_ ";
			if (property2.formatCode.equals(formatCode2)) {
				break;
			}
			return property2;
		case 5:
			return property2;
		case 6:
			if (property2.formatCode.equals("0.00%")) {
				break;
			}
			return property2;
		case 7:
			if (property2.formatCode.equals("# ?/?")) {
				break;
			}
			return property2;
		case 8:
			if (property2.formatCode.equals("0.00E+00")) {
				break;
			}
			return property2;
		case 10:
			return property2;
		case 11:
			return property2;
		default:
			break;
		}
    	
		// The second switch compares the source type. When both types match, the target cell's own
		// variant is kept.
		switch (type2) {
		case 1:
			return property2;
		case 2:
			return currentFormat;
		case 4:
			if (type == 4) {
				return property2;
			}
			return currentFormat;
		case 3:
			if (type == 3) {
				return property2;
			}
			return currentFormat;
		case 0:
			return property2;
		case 5:
			return currentFormat;
		case 6:
			if (type == 6) {
				return property2;
			}
			return currentFormat;
		case 7:
			if (type == 7) {
				return property2;
			}
			return currentFormat;
		case 8:
			if (type == 8) {
				return property2;
			}
			return currentFormat;
		case 10:
			return currentFormat;
		case 9:
			return currentFormat;
		case 11:
			return currentFormat;
		default:
			break;
		}
    	return null;
    }

    public void applySubtotalQuick(String func, boolean changeRow) {
        applySubtotal(func, changeRow, null);
    }

	public void applySubtotal(String subtotal, boolean clear, CompoundEdit edit) {
		SheetView view = (SheetView) this.sheet.getSheet().getAppContext().getActiveView();
		if (view == null)
			return;
		SpreadsheetView app2 = this.sheet.getSheet();
		int indexes[] = app2.getSelectedIndices();
		Object obj = null;
		int functionNo = functionCode(subtotal);
		// Names not known to functionCode give -1, so the whole method does nothing for them.
		if (functionNo > 0) {
			Vector ranges = SheetUtils.collapseMergedRanges(view.getEditTarget(), view
					.getSelectedDoors());
			int n = ranges != null ? ranges.size() : 0;
			// Only a single selected block is handled; several disjoint blocks leave the sheet
			// unchanged.
			if (n > 1)
				return;
			SheetModel2 sheet = app2.getActiveSheet();
			if (sheet == null)
				return;
			app2.setChanged(true);
			boolean hasRowHeights = false;
			if (attributeHolder != null && attributeHolder.getRowHeights() != null) {
				for (int i : attributeHolder.getRowHeights()) {
					if (i > 0)
						hasRowHeights = true;
				}
			}

			String subFormula = null;

			// Any positive row height recorded in the attribute holder selects the SUBTOTAL form,
			// which skips rows hidden by the filter; otherwise the plain function is written.
			if (hasRowHeights) {
				switch (functionNo) {
				case 101:
					subFormula = "=SUBTOTAL(101,";
					break;
				case 102:
					subFormula = "=SUBTOTAL(102,";
					break;
				case 103:
					subFormula = "=SUBTOTAL(103,";
					break;
				case 104:
					subFormula = "=SUBTOTAL(104,";
					break;
				case 105:
					subFormula = "=SUBTOTAL(105,";
					break;
				case 109:
					subFormula = "=SUBTOTAL(109,";
					break;
				default:
					break;
				}
			} else {
				switch (functionNo) {
				case 101:
					subFormula = "=AVERAGE(";
					break;
				case 102:
					subFormula = "=COUNT(";
					break;
				case 103:
					subFormula = "=COUNTA(";
					break;
				case 104:
					subFormula = "=MAX(";
					break;
				case 105:
					subFormula = "=MIN(";
					break;
				case 109:
					subFormula = "=SUM(";
					break;
				default:
					break;
				}
			}
			CompoundEdit ca = null;
			boolean endCa = true;
			// When no edit is passed in, a compound edit is created here and closed, labelled and
			// registered for undo at the end; a caller's edit is left open for the caller.
			if (edit == null) {
				endCa = false;
				ca = new CompoundEdit();
			} else {
				ca = edit;
			}

			Vector oldRanges = sheet.getSelectionList();
			Vector newRanges = new Vector();

			CellRange cCellRange = (CellRange) view.getEditTarget().getRanges()[0]
					.clone();

			CellRange filterContentRange = (CellRange) getContentRange().clone();

			for (int n1 = 0; n1 < n; n1++) {
				CellRange range = (CellRange) ranges.get(n1);
				int x1 = range.startRow();
				int y1 = range.startColumn();
				int x2 = range.endRow();
				int y2 = range.endColumn();
				int tmpX2 = x2;
				int tmpY2 = y2;
				if (!clear) {
					// Counts down over every selected sheet index, writing the same subtotal row
					// into each grouped sheet.
					for (int i = indexes.length; i-- > 0;) {
						SheetModel2 sheet1 = app2.getSheetByIndex(indexes[i]);
						if (sheet1 == null)
							continue;

						// Without a total row, cells are shifted first to make room for the result
						// row below the data.
						if (!anchorTop)
							shiftCells(true, ca);

						x2 = selection.getEndRow();
						if (y1 < selection.getStartColumn()) {
							y1 = selection.getStartColumn();
							y2 = selection.getEndColumn();
						}

						for (int iCel = y1; iCel <= y2; iCel++) {
							// last visible row above the original end row
							int endRow;
							// Walks up from the original end row past hidden rows, so the
							// formula's last reference row is the nearest visible row at or above
							// it.
							for (endRow = tmpX2; view.getEditTarget().isRowHidden(endRow); endRow--)
								;

							// With a title row in the selection, the first row is a header and is
							// skipped so the formula does not include it; a selection that ends on
							// the start row keeps it.
							if (anchorLeft && x1 == selection.getStartRow() && tmpX2 != selection.getStartRow()) {
								x1 = x1 + 1;
							}
							// When the filter range already has a total row at its end, that row
							// is excluded so the new formula does not refer to its own cell.
							if (anchorTop && endRow == selection.getEndRow())
								endRow--;

							String strRange = null;
							String anotherStr = null;
							if ("QA_SUBTOTAL".equals(subtotal)) {
								strRange = SheetUtils.getRangeText(y1, x1, 1, 1)
										+ ":"
										+ SheetUtils.getRefText(sheet1
												.getBookName(), sheet1.getSheetName(), iCel, endRow,
												1, 1, false, SheetFormulaUtil.isEnabled());
							} else if ("QA_SUBTOTAL_PERCENTAGE".equals(subtotal)) {
								strRange = view.formatRef(x1, iCel, endRow, iCel);
								anotherStr = AddressFormat.format(x1, y1, endRow, y2);
							} else {
								strRange = view.formatRef(x1, iCel, endRow, iCel);
							}
							CellStyle2 cell = sheet1.getCellStyle(x2, iCel);
							if (cell == null) {
								cell = new CellStyle2(sheet1);
							}

							try {
								// The percentage form divides the column's subtotal by a SUBTOTAL
								// over the whole selected block and formats the result cell as
								// "0%".
								if ("QA_SUBTOTAL_PERCENTAGE"
										.equals(subtotal)) {
									obj = FormulaUtil
											.evaluateRange(
													subFormula
															+ strRange
															+ ")/"
															+ "SUBTOTAL"
															+ '(' + functionNo
															+ ArgSeparator
																	.separator()
															+ anotherStr
															+ ")",
													sheet1, endRow, iCel);
									cell.hasNumberFormat = true;
									cell.formatType = 6;
									cell.formatPattern = "0%";
									sheet1.setCellStyle(x2, iCel, cell,
													false, ca);
								} else {
									obj = FormulaUtil
											.evaluateRange(
													subFormula
															+ strRange
															+ ")", sheet1,
													x2, iCel);
								}
							} catch (Exception e) {
								// A formula that fails to parse leaves obj null, and null is then
								// written as the cell value.
								obj = null;
							}
							sheet1.setCellWithUndo(x2, iCel, obj, ca);
						}

						RecalcController.applyRectFlag(app2, app2
								.getSheetByIndex(indexes[i]), x2, y1, x2, y2, true);
						RangeHelper.refreshArea(app2, sheet1, x2, y1, 1,
								y2 - y1 + 1, true);

						// The number format of each result cell follows the style found for its
						// formula; COUNT (102) and COUNTA (103) are forced to General because a
						// count should not take, for example, a currency format from the data.
						for (int iCel = y1; iCel <= y2; iCel++) {

							int f = BorderMatcher.findStyleIndex(
									sheet,
									x2,
									iCel,
									((SheetStorage) obj)
											.getFormatId());

							if (f != -1) {
								CellStyle2 cell = sheet.getSheet()
										.getSheetFlags().getStyle(f);
								if (cell.hasNumberFormat) {
									CellStyle2 newCellStyle2 = new CellStyle2(
											sheet);
									newCellStyle2.hasNumberFormat = true;
									if (functionNo == 102
											|| functionNo == 103) {
										newCellStyle2.formatType = 0;
										newCellStyle2.formatPattern = "General";
									} else {
										newCellStyle2.formatType = cell.formatType;
										newCellStyle2.formatPattern = cell.formatPattern;
									}

									sheet.setStyle(
											x2, iCel,
											newCellStyle2, null);
								}
							}
						}
					}
				} else {
					// The clear branch writes row totals into the column to the right of the
					// selection when the selection starts at or above the content and reaches at
					// most one column past it, or when it is one row starting left of the content.
					if ((getContentRange().startRow() >= x1 && y2 <= getContentRange()
							.getEndColumn() + 1)
							|| (y1 < getContentRange().getStartColumn() && x1 == x2)) {
						x1 = getContentRange().startRow();
						x2 = getContentRange().endRow();
						for (int i = indexes.length; i-- > 0;) {

							SheetModel2 sheet1 = app2.getSheetByIndex(indexes[i]);
							if (sheet1 == null)
								continue;

							// Same header and total-row exclusions as the column case, applied to
							// the rows of the content range.
							if (anchorLeft && x1 == selection.getStartRow()) {
								x1 += 1;
							}
							if (anchorTop && x2 == selection.getEndRow()) {
								x2 -= 1;
							}

							for (int iCel = x1; iCel <= x2; iCel++) {
								for (int endCol = tmpY2; view.getEditTarget().isColumnHidden(endCol); endCol--)
									;
								String strRange = view.formatRef(iCel, y1,
										iCel, selection.getEndColumn());

								CellStyle2 cell = sheet1
										.getSheet().getSheetFlags().getCellStyleFlag(sheet1.resolveIndex(iCel, selection.getEndColumn()), true);
								if (cell == null) {
									cell = new CellStyle2(sheet1);
								}

								try {
									obj = FormulaUtil.evaluateRange(subFormula
											+ strRange + ")", sheet1,
											iCel, y2);
								} catch (Exception e) {
									obj = null;
								}

								// The existing total row keeps its contents; only data rows get a
								// row formula.
								if (anchorTop && iCel == selection.getEndRow()) {
									continue;
								}

								sheet1.setCellWithUndo(iCel, selection.getEndColumn() + 1,
										obj, ca);
								sheet1.setStyle(iCel, selection.getEndColumn() + 1,
										cell, ca);

							}

							sheet.getSheet().getSheetFlags().getCellStyleFlag(
									sheet.resolveIndex(selection.getStartRow() + 1, selection.getEndColumn() + 1), true);

							app2
									.runCommand(
											new SheetModel2[] { sheet1 },
											new CellRange[] { new CellRange(
													x1, getRange().getEndColumn() + 1, x2,
													getRange().getEndColumn() + 1) }, 26,
											ca);

							sheet.getSheet().getSheetFlags().getCellStyleFlag(
									sheet.resolveIndex(selection.getStartRow() + 1, selection.getEndColumn() + 1), true);

							RecalcController.applyRect(app2, app2
									.getSheetByIndex(indexes[i]), x1, getRange().getEndColumn() + 1,
									x2, getRange().getEndColumn() + 1);
							RangeHelper.refreshArea(app2, sheet1, x1, getRange().getEndColumn() + 1,
									x2 - x1 + 1, 1, true);
						}
					} else if (getContentRange().startRow() != x1) {
						switch (functionNo) {
						case 101:
							subFormula = "=SUBTOTAL(101,";
							break;
						case 102:
							subFormula = "=SUBTOTAL(102,";
							break;
						case 103:
							subFormula = "=SUBTOTAL(103,";
							break;
						case 104:
							subFormula = "=SUBTOTAL(104,";
							break;
						case 105:
							subFormula = "=SUBTOTAL(105,";
							break;
						case 109:
							subFormula = "=SUBTOTAL(109,";
							break;
						default:
							break;
						}
						if (ranges != null && ranges.size() > 0) {
							CellRange ar1 = (CellRange) ranges.get(0);
							int x = ar1.getStartRow();
							int y = ar1.getStartColumn();
							int x11 = ar1.getEndRow();
							int y11 = ar1.getEndColumn();
							int contentX = getContentRange().getStartRow();
							for (int iCel = x; iCel <= x11; iCel++) {
								for (int kkk = y; kkk <= y11; kkk++) {
									// Each formula covers its column from the start of the content
									// down to the row just above the target cell, offset by the
									// target's distance from the block start.
									int xxx = contentX + iCel - x;
									int yyy = kkk;
									int ppp = iCel - 1;
									int qqq = kkk;
									String strRange = view.formatRef(xxx, yyy, ppp, qqq);
									sheet
											.setCellWithUndo(iCel, kkk, FormulaUtil
													.evaluateRange(subFormula
															.concat(strRange),
															sheet, iCel, kkk), ca);
								}
							}
							RecalcController.applyRectFlag(app2, sheet, x, y, x11,
									y11, true);
							RangeHelper.refreshArea(app2, sheet, x, y, x11,
									y11, true);
						}

						if (y2 > getRange().getEndColumn()) {
							if (y2 > selection.getEndColumn()
									&& x2 > selection.getEndRow()) {
								// Records the old selection before it grows by one row, so undo
								// can restore it.
								ca.addEdit(new SettingSwapAction(this,
										selection,
										0));
								selection.setEndRow(selection.getEndRow() + 1);
							}

							app2.runCommand(new SheetModel2[] { sheet },
													new CellRange[] { new CellRange(
															x1,
															selection.getEndColumn() + 1,
															x2, y2) }, 26, ca);
						}
					}
				}

				// After writing, the selection is moved or extended so it includes the new totals,
				// for example one row lower when it began on the title row.
				CellRange c = new CellRange((CellRange) oldRanges.get(0));
				if (!clear) {
					if (c.startRow() == getRange().startRow() && isTitleRow()
							&& c.getEndRow() <= getContentRange().getEndRow()) {
						c.setStartRow(c.startRow() + 1);
						c.setEndRow(c.endRow() + 1);
						newRanges.add(c);

						view.getEditTarget().applySelections(newRanges, true);
					} else if (c.startRow() == getContentRange().getStartRow()
							&& c.getEndRow() <= getContentRange().getEndRow()) {
						c.setEndRow(c.endRow() + 1);
						newRanges.add(c);

						view.getEditTarget().applySelections(newRanges, true);
					} else if (c.startColumn() < getContentRange().getStartColumn()
							&& c.getStartRow() < getContentRange().getStartRow()) {
						c.setStartColumn(getContentRange().startColumn());
						c.setStartRow(getContentRange().startRow());
						c.setEndRow(getContentRange().endRow() + 1);
						newRanges.add(c);

						view.getEditTarget().applySelections(newRanges, true);
					} else if (c.startColumn() < getContentRange().getStartColumn()) {
						c.setStartColumn(getContentRange().startColumn());
						c.setEndColumn(getContentRange().endColumn());
						c.setStartRow(c.startRow());
						c.setEndRow(getContentRange().endRow() + 1);
						newRanges.add(c);

						view.getEditTarget().applySelections(newRanges, true);
					} else {
						c.setStartRow(getContentRange().startRow());
						c.setEndRow(c.endRow());
						newRanges.add(c);

						view.getEditTarget().applySelections(newRanges, true);
					}
				} else {
					if (y1 < getContentRange().getStartColumn() && range.startRow() == range.endRow()) {
						c.setEndColumn(getContentRange().endColumn());
						newRanges.add(c);

						view.getEditTarget().applySelections(newRanges, true);
					} else if (x1 == x2 && y2 > y1 && y2 <= getContentRange().getEndColumn()
							&& getContentRange().getStartRow() == getContentRange().getEndRow()) {
						if (isTitleRow() && c.startRow() == getRange().startRow()) {
							c.setStartRow(getContentRange().startRow());
						}
						c.setEndColumn(getContentRange().endColumn());
						newRanges.add(c);

						view.getEditTarget().applySelections(newRanges, true);
					} else if (range.getStartRow() == getRange().getStartRow() && x2 > x1
							&& range.getEndColumn() > filterContentRange.getEndColumn()) {
						c.setStartRow(getContentRange().getStartRow());
						c.setEndColumn(c.getEndColumn());

						newRanges.add(c);

						view.getEditTarget().applySelections(newRanges, true);
					} else {
						if (x1 <= getContentRange().getStartRow()) {
							c.setStartRow(getContentRange().startRow());
						} else {
							c.setStartRow(x1);
						}
						c.setEndColumn(c.endColumn());

						newRanges.add(c);

						view.getEditTarget().applySelections(newRanges, true);
					}
				}
			}
			// Only an edit created by this method is ended and labelled; the label stays empty for
			// subtotal names other than the six listed.
			if (ca != null && endCa == false) {
				ca.end();
				String applyCmd = "";
				if (subtotal.equals("SUM")) {
					applyCmd = "自动求和";
				} else if (subtotal.equals("AVERAGE")) {
					applyCmd = "平均值";
				} else if (subtotal.equals("COUNTA")) {
					applyCmd = "计数值";
				} else if (subtotal.equals("COUNT")) {
					applyCmd = "计数";
				} else if (subtotal.equals("MAX")) {
					applyCmd = "最大值";
				} else if (subtotal.equals("MIN")) {
					applyCmd = "最小值";
				}

				SheetFormulaUtil.applyToSheet(ca, app2, applyCmd);
				// The undo entry just registered is taken to be a ListTableView, so it can restore
				// the old selection and active cell.
				CompoundEdit undoAction = (CompoundEdit) SheetFormulaUtil
						.getCurrentUndoManager(sheet.getSheet().getAppContext())
						.lastEdit();
				((ListTableView) undoAction).setRanges(oldRanges, newRanges);
				((ListTableView) undoAction).setCellPosition(cCellRange.startRow(),
						cCellRange.startColumn());
			}
			sheet.getSheet().getAppContext().changeSupport.fire(0);
			view.getEditTarget().markDirty(33554432L);
			return;
		}
	}

	private String localizedFunctionName(String subtotal) {
		if ("SUM".equals(subtotal)) {
			return "求和";
		} else if ("AVERAGE".equals(subtotal)) {
			return "平均值";
		} else if ("COUNTA".equals(subtotal)) {
			return "计数";
		} else if ("QA_SUBTOTAL_PERCENTAGE".equals(subtotal)) {
			return "汇总百分比";
		} else if ("QA_SUBTOTAL".equals(subtotal)) {
			return "汇总";
		} else {
			return null;
		}
	}

	// SUBTOTAL function number for the given function name
	private int functionCode(String strFunction) {
		if ("SUM".equals(strFunction)) {
			return 109;
		} else if ("AVERAGE".equals(strFunction)) {
			return 101;
		} else if ("COUNTA".equals(strFunction)) {
			return 103;
		} else if ("MAX".equals(strFunction)) {
			return 104;
		} else if ("MIN".equals(strFunction)) {
			return 105;
		} else if ("COUNT".equals(strFunction)) {
			return 102;
		} else if ("QA_SUBTOTAL_PERCENTAGE".equals(strFunction)) {
			return 109;
		} else if ("QA_SUBTOTAL".equals(strFunction)) {
			return 109;
		}
		return -1;
	}

	/**
	 * 0 means no function (-1); 2, 3, 6 and 8 have their own mappings, and any other value v maps
	 * to 100 + v, for example 4 gives 104.
	 */
	private int mapFunctionCode(int function) {
		switch (function) {
		case 0:
			return -1;
		case 2:
			return 103;
		case 3:
			return 102;
		case 6:
			return 109;
		case 8:
			return 110;
		default:
			return 100 + function;
		}
	}

	/**
	 * x2 is the row of the result cell, so the reference stops at x2 - 1; in R1C1 mode, with x1 =
	 * 5 and x2 = 9, it is R[-4]C:R[-1]C.
	 */
	private String buildRangeReference(int x1, int x2, int y) {
		String topLeft = null;
		String bottomRight = null;
		if (SheetFormulaUtil.ssEnabled) {
			topLeft = "R[-" + (x2 - x1) + "]C";
			bottomRight = "R[-1]C";
		} else {
			CellRange contentRange = getContentRange();
			// When the reference spans the whole content column (one row more with a total row
			// present), a structured reference to the column title is used; '@' is escaped with a
			// leading quote.
			if (x1 == contentRange.getStartRow()
					&& ((!anchorTop && x2 == contentRange.getEndRow()) || (anchorTop && x2 - 1 == contentRange
							.getEndRow()))) {
				String temp = getTitleText(y - contentRange.getStartColumn() + 1);
				if (temp.indexOf('@') > -1) {
					temp = temp.replace("@", "'@");
				}
				return "[" + temp + "]" + ")";
			} else {
				topLeft = SheetUtils
						.getA1Reference(x1, y, x1, y);
				bottomRight = SheetUtils.getA1Reference(x2 - 1, y,
						x2 - 1, y);
			}

		}
		// The closing parenthesis is included, so callers append only the function prefix.
		return topLeft.concat(":").concat(bottomRight).concat(")");
	}

	/**
	 * Returns null for an empty formula or one that fails to parse or recalculate; a parsed
	 * formula is recalculated before it is returned.
	 */
	private Object evaluateFormula(SheetModel2 sheet, int row, int col,
			String formula) {
		if (formula == null || formula.length() == 0) {
			return null;
		}
		Object result;
		try {
			result = FormulaUtil.evaluateRange(
					formula, sheet, row, col);
			if (result instanceof SheetStorage) {
				CellEvaluator
						.recalcCell((SheetStorage) result,
								sheet, row, col);
			}
		} catch (Exception ignore) {
			return null;
		}
		return result;
	}

	public boolean shiftRange(int command, int firstRow, int firstCol, int lastRow, int lastCol, CompoundEdit edit) {
		return shiftRangeWithOptions(command, firstRow, firstCol, lastRow, lastCol, edit, true, false, false);
	}

	/**
	 * The range is first clipped to the selection; deferUpdates is reset on every exit.
	 */
	public boolean shiftRangeWithOptions(int command, int firstRow, int firstCol, int lastRow, int lastCol, CompoundEdit edit, boolean notifyChanges, boolean forceMove, boolean deferUpdates) {
		if (deferUpdates) {
			this.deferUpdates = true;
		}
		int rangeMinX = selection.startRow();
		int rangeMaxX = selection.endRow();
		int rangeMinY = selection.startColumn();
		int rangeMaxY = selection.endColumn();
		lastCol = lastCol > rangeMaxY ? rangeMaxY : lastCol;
		lastRow = lastRow > rangeMaxX ? rangeMaxX : lastRow;
		firstRow = firstRow < rangeMinX ? rangeMinX : firstRow;
		firstCol = firstCol < rangeMinY ? rangeMinY : firstCol;
		if (!tryShiftRange(command, firstRow, firstCol, lastRow, lastCol, edit, notifyChanges, forceMove)) {
			this.deferUpdates = false;
			return false;
		}
		boolean atLeft = firstCol == rangeMinY;
		boolean atRight = lastCol == rangeMaxY;
		switch (command) {
		case 0:
			resizeSelection(atLeft, false, firstCol, lastCol, edit);
			break;
		case 1:
			// Command 1 inserts the same number of columns right after lastCol; with columns 3 to
			// 4 the new ones are 5 to 6.
			int rightColumn = lastCol + lastCol - firstCol + 1;
			resizeSelection(false, rightColumn > rangeMaxY, lastCol + 1, rightColumn, edit);
			break;
		case 3:
			// Inserting rows below the last row extends the range by the number of rows inserted.
			if (rangeMaxX == lastRow)
				applyRange(rangeMinX, rangeMinY, rangeMaxX + 1 + lastRow - firstRow, rangeMaxY, edit, 1, rangeMaxY);
			break;
		default:
			break;
		}
		this.deferUpdates = false;
		lastRange = new CellRange(rangeMinX, rangeMinY, rangeMaxX, rangeMaxY);
		return true;
	}

	// 0/1: insert columns, 2/3: insert rows, 4: delete columns, 5: delete rows
	private boolean tryShiftRange(int command, int firstRow, int firstCol, int lastRow, int lastCol, CompoundEdit edit, boolean notifyChanges, boolean forceMove) {
		SpreadsheetView app2 = sheet.getSheet();
		int rangeMinX = selection.startRow();
		int rangeMaxX = selection.endRow();
		int rangeMinY = selection.startColumn();
		int rangeMaxY = selection.endColumn();
		// Makes sure a condition object exists before the shifts below, which may rely on it.
		if (attributeHolder != null && attributeHolder.getFilter() == null) {
			ConditionState conditionalFilter = new ConditionState();
			attributeHolder.setFilter(conditionalFilter);
		}
		if (command == 0 || command == 1) {
			CellRange ar = command == 0 ? new CellRange(rangeMinX, firstCol, rangeMaxX, lastCol)
					: new CellRange(rangeMinX, lastCol + 1, rangeMaxX, lastCol + lastCol - firstCol + 1);
			// Every branch checks protection first and changes nothing when the target cells are
			// protected.
			if (app2.getCellValuesChecked(new SheetModel2[] { sheet }, new CellRange[] { ar }, 8, notifyChanges) != null) {
				return false;
			}
			if (command == 0) {
				if (attributeHolder != null) {
					ActionList action = insertRangeCells(firstCol, lastCol - firstCol + 1);
					if (edit != null)
						edit.addEdit(action);
				}
			} else {
				if (attributeHolder != null) {
					ActionList action = insertRangeCells(lastCol + 1, lastCol - firstCol + 1);
					if (edit != null)
						edit.addEdit(action);
				}
			}
			app2.insertCells(new SheetModel2[] { sheet }, new CellRange[] { ar }, 8, false, edit);
		} else if (command == 2 || command == 3) {
			CellRange ar = command == 2 ? new CellRange(firstRow, rangeMinY, lastRow, rangeMaxY)
					: new CellRange(lastRow + 1, rangeMinY, lastRow + (lastRow - firstRow + 1), rangeMaxY);
			if (app2.getCellValuesChecked(new SheetModel2[] { sheet }, new CellRange[] { ar }, 6, notifyChanges) != null) {
				return false;
			}
			if (command == 2) {
				if (attributeHolder != null) {
					ActionList action = insertSpace(firstRow, lastRow - firstRow + 1);
					if (edit != null)
						edit.addEdit(action);
				}
			} else {
				if (attributeHolder != null) {
					ActionList action = insertSpace(lastRow + 1, lastRow - firstRow + 1);
					if (edit != null)
						edit.addEdit(action);
				}
			}
			app2.applyCellsWithMode(new SheetModel2[] { sheet }, new CellRange[] { ar }, 6, false, -1, edit);
			if (command == 2) {
				// Rows inserted above are given the range's style.
				RangeStyler.applyStyleToArea(
						sheet, (short) 127, firstRow,
						rangeMinY, lastRow,
						rangeMaxY, null);
			}
		} else if (command == 4) {
			CellRange ar = new CellRange(rangeMinX, firstCol, rangeMaxX, lastCol);
			if (app2.getCellValuesChecked(new SheetModel2[] { sheet }, new CellRange[] { ar }, 9, notifyChanges) != null) {
				return false;
			}
			app2.removeCells(new SheetModel2[] { sheet }, new CellRange[] { ar }, 9, edit);
		} else if (command == 5) {
			CellRange ar = new CellRange(firstRow, rangeMinY, lastRow, rangeMaxY);
			if (app2.getCellValuesChecked(new SheetModel2[] { sheet }, new CellRange[] { ar }, 7, notifyChanges) != null) {
				return false;
			}
			// The total-row flag is saved before the delete so undo can restore it.
			edit.addEdit(new SettingSwapAction(this, anchorTop, 2));
			// Deleting a row at the range edge drops the total row and clears the cached filter
			// items and indexes.
			if (coversRowEdge(firstRow, rangeMinY, lastRow, rangeMaxY) && !forceMove) {
				anchorTop = false;
				autoSelect = true;
				filterItems = null;
				cachedIndexes = null;
			}
			app2.removeCells(new SheetModel2[] { sheet }, new CellRange[] { ar }, 7, edit);
			// A range must keep at least two rows; when it would shrink below that, a row is
			// inserted back below the first row.
			if (selection.getRowCount() < 2 && !anchorTop && anchorLeft) {
				CellRange[] ranges = { new CellRange(selection.getStartRow() + 1, selection.getStartColumn(), selection.getStartRow() + 1, selection.getEndColumn()) };
				app2.insertCells(new SheetModel2[] { sheet }, ranges, 6, false, edit);
				selection.setEndRow(selection.endRow() + 1);
			}
			if (selection.getRowCount() < 3 && anchorTop && !forceMove
					&& (anchorLeft || (!anchorLeft && selection.getRowCount() < 2))) {
				refreshSubtotalFormulas(selection.getEndRow(), selection.getEndRow() + 1, edit);
				if (!anchorLeft)
					selection.setStartRow(selection.getStartRow() - 1);
			}
		}
		return true;
	}

	/* 插入条目 */
	private ActionList insertSpace(int p, int count) {
		if (attributeHolder == null || deferUpdates)
			return null;
		/* 保存原始属性 */
		int oldRows = attributeHolder.getFrozenRow();
		int oldCols = attributeHolder.getFrozenColumn();
		if (count == 0)
			return null;
		// The edit keeps a clone of the holder taken before any change, so undo can restore it.
		FrameEdge action = new FrameEdge((AutoFilterRange) ((Anchored) attributeHolder).clone(), this, false);
		// The frozen row moves only when the insert point is at or above it; the frozen column
		// always moves by count.
		if (p <= oldRows) {
			attributeHolder.setFrozenRow(oldRows + count);
		}
		attributeHolder.setFrozenColumn(oldCols + count);
		// Copies are shifted so the holder's arrays are only replaced through the setters.
		int[] cols = shiftIndices2(attributeHolder.getSelectedRowList() != null ? attributeHolder.getSelectedRowList().clone()
				: null, p, count);
		attributeHolder.setSelectedRowList(cols);
		int[] rows = shiftIndices2(attributeHolder.getHiddenRowList() != null ? attributeHolder.getHiddenRowList().clone()
				: null, p, count);
		attributeHolder.setHiddenRowList(rows);
		if (styleCache != null)
			styleCache.setModel(attributeHolder);
		// Checked against the frozen row after it has been moved above.
		if (p >= attributeHolder.getFrozenRow()) {
			int[] rowHeight = attributeHolder.getRowHeights();
			int len = rowHeight != null ? rowHeight.length : 0;
			if (rowHeight != null && len != 0) {
				// The last entry of rowHeights is never checked.
				for (int i = 0; i < len - 1; i++) {
					if (rowHeight[i] > 0) {
						for (int row = p; row <= p + count - 1; row++) {
							sheet.setRowColor(row, Color.blue);
						}
						break;
					}
				}
			}
		}
		if (styleCache != null)
			styleCache.update(styleCache.getSheet());
		return action;
	}

	/**
	 * Every index at or after p moves by n. Example: [1,4,6] with p=4, n=2 gives [1,6,8]. Input
	 * that is not an int[] returns null, and an empty array is returned as given.
	 */
	private int[] shiftIndices2(Object indices, int p, int n) {
		if (indices instanceof int[]) {
			int[] positions = (int[]) indices;
			if (positions.length > 0) {
				int len = positions.length;
				// The array is changed in place.
				while (len-- > 0) {
					if (positions[len] >= p)
						positions[len] += n;
				}
				return positions;
			} else {
				return positions;
			}
		}
		return null;
	}

	/**
	 * 筛选器内有数据
	 */
	public boolean hasData() {
		boolean result = false;
		if (attributeHolder != null) {
			int[] mRowFlag = attributeHolder.getRowHeights();
			if (mRowFlag != null) {
				int len = mRowFlag.length;
				while (--len >= 0) {
					if (mRowFlag[len] != 0) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 表格数据是否包含p行
	 */
	public boolean containsRow(int p) {
		boolean result = false;
		if (attributeHolder != null) {
			int mRowStart = attributeHolder.getHiddenRows();
			int[] mRowFlag = attributeHolder.getRowHeights();
			if (mRowFlag != null) {
				int len = mRowFlag.length;
				while (--len >= 0) {
					// Row p matches the flag at index p minus the hidden-row count. Example: with
					// 3 hidden rows, row 5 checks index 2.
					if (mRowFlag[len] != 0 && len == p - mRowStart) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/* 返回state状态 */
	public int classifyRange(SheetModel2 sheet1, CellRange area) {
		return classifyRect(sheet1, area.getFirstRow(), area.getFirstColumn(), area.getLastRow(), area.getLastColumn());
	}

	/*
	 * 返回筛选区域与给定区域的关系: 1 筛选区域在给定区域内, 2 筛选区域包含给定区域, 0 相交, 3 无关或不在同一工作表
	 */
	public int classifyRect(SheetModel2 sheet1, int startRow, int startCol, int endRow, int endCol) {
		if (sheet1 != sheet) {
			return 3;
		}
		int left = selection.getStartColumn(), top = selection.getStartRow();
		int bottom = selection.getEndRow(), right = selection.getEndColumn();
		// Order matters: an exactly equal range satisfies both tests and is reported as 1.
		if (top >= startRow && left >= startCol && bottom <= endRow && right <= endCol) {
			return 1;
		} else if (top <= startRow && left <= startCol && bottom >= endRow && right >= endCol) {
			return 2;
		} else if (endCol >= left && endRow >= top && startCol <= right && startRow <= bottom) {
			return 0;
		} else {
			return 3;
		}
	}

	/*
	 * 复制源区域的单元格属性到目标区域. rowFirst为false时按源区域平铺复制;
	 * 为true时行列转置, 仅在mode为2时处理
	 */
	void copyRegion(SheetModel2 todity, int startRow1, int startCol1, int endRow1, int endCol1, int startRow,
			int startCol, int endRow, int endCol, int mode, boolean rowFirst) {
		// 只矩阵复制
		if (!rowFirst) {
			if (todity.getSheet().getCellValueWithData(todity, new CellRange(startRow, startCol, endRow, endCol), "C",
					46) != null)
				return;
			tileCopy(todity, startRow1, startCol1, endRow1, endCol1, startRow, startCol, endRow, endCol);
			return;
		}
		if (!enabled) {
			return;
		}
		// Transposed copy is only done for mode 2; any other mode returns without copying.
		if (mode != 2) {
			return;
		}
		int row1Src = -1, col1Src = -1;
		int row2Src = -1, col2Src = -1;
		if (mode == 2) {
			row1Src = startRow1;
			col1Src = startCol1;
			row2Src = endRow1;
			col2Src = endCol1;
		}
		SheetFlags flag = sheet.getSheet().getSheetFlags();

		for (int row = row1Src; row <= row2Src; row++) {
			for (int col = col1Src; col <= col2Src; col++) {
				int attrIndex2 = flag.indexOfStyle(buildStyleAt(row, col));
				CellStyle2 attr;
				CellStyle2 selfattr;
				int todityRow, todityCol;
				// rowFirst is always true here, so source rows become target columns. Example:
				// source cell (row1Src+1, col1Src+2) goes to (startRow+2, startCol+1).
				if (rowFirst) {
					todityRow = startRow + col - col1Src;
					todityCol = startCol + row - row1Src;
				} else {
					todityRow = startRow + row - row1Src;
					todityCol = startCol + col - col1Src;
				}
				// A free target cell takes the stored source attribute directly; otherwise the
				// source and target styles are merged.
				if (cache.isRangeFree(todity, todityRow, todityCol, todityRow, todityCol)) {
					todity.setCellEntry(todityRow, todityCol, todity.getStoredAttr(row, col));
				} else {
					int pasteAttrIndex = todity.getCellValueIndex(todityRow, todityCol);
					int newPasteAttrIndex = AttrTable.copyAttr(todity.getSheet().getDocContext(),
							sheet.getSheet().getDocContext(), 268435484, pasteAttrIndex, 0);
					selfattr = flag.getCellStyleFlag(newPasteAttrIndex, true);
					CellStyle2 todityStyle = new CellStyle2(todity);
					attr = buildStyleAt(row, col);
					if (selfattr != null && attr != null) {
						// 先叠加源样式, 再叠加目标样式
						todityStyle.apply(attr);
						todityStyle.apply(selfattr);
						if (selfattr.borderSet && selfattr.borderInherited == false) {
							todityStyle.applyBorders(attr);
						}
						if (row == selection.getFirstRow() && anchorLeft || row == selection.getLastRow() && anchorTop
								|| col == selection.getFirstColumn() && anchorRight
								|| col == selection.getLastColumn() && anchorBottom) {
							boolean fitFont = attr.fitFont;
							if (fitFont != selfattr.fitFont) {
								todityStyle.setFitFont(fitFont);
							}
						}
						CellStyle2 mergedStyle = mergeStyles(todityStyle, attr, selfattr);
						copyBorders(todityRow, todityCol, mergedStyle);
						newPasteAttrIndex = flag.indexOfStyle(mergedStyle);
					}
					// A target index below 1 keeps the source attribute unchanged.
					int filterAttrIndex = newPasteAttrIndex >= 1
							? ((AttributeStore) flag).mergeAttrs(attrIndex2, newPasteAttrIndex, (short) 255)
							: attrIndex2;
					filterAttrIndex = AttrTable.copyAttr(sheet.getSheet().getDocContext(), todity.getSheet().getDocContext(),
							268435484, filterAttrIndex, 0);
					todity.setCellEntry(todityRow, todityCol, filterAttrIndex);
				}
			}
		}
	}

	/**
	 * 按源区域大小平铺复制属性
	 */
	void tileCopy(SheetModel2 todity, int startRow1, int startCol1, int endRow1, int endCol1, int startRow, int startCol,
			int endRow, int endCol) {
		// Copying a range onto itself on the same sheet changes nothing, so it returns at once.
		if (todity == sheet && startRow1 == startRow && startCol1 == startCol && endRow1 == endRow
				&& endCol1 == endCol) {
			return;
		}
		int srcRows = endRow1 - startRow1 + 1;
		int srcCols = endCol1 - startCol1 + 1;
		// Whole repeats of the source that fit in the target; integer division drops any partial
		// tile. Example: a 2-row source over a 5-row target gives 2, and the loops below also try
		// index 2, whose rows are cut off by the endRow check.
		int numRepeats = (endRow - startRow + 1) / srcRows;
		int numAcross = (endCol - startCol + 1) / srcCols;
		int totalAttr, pasteAttrIndex;
		CellStyle2 selfattr;
		SheetFlags flag = sheet.getSheet().getSheetFlags();
		for (int i = srcRows - 1; i >= 0; --i) {
			for (int j = srcCols - 1; j >= 0; --j) {
				int selfRow = startRow1 + i, selfCol = startCol1 + j;
				CellStyle2 attr = null;
				int originalAttr = -1;
				boolean targetBound = false;
				{
					TableStyleManager sdtoperation = (TableStyleManager) todity.getSheet().findEntry(10);
					// When the manager reports the whole target range as free, targetBound is set,
					// the merge below is skipped, and originalAttr stays -1.
					if (sdtoperation == null || !sdtoperation.isRangeFree(todity, startRow, startCol, endRow, endCol)) {
						originalAttr = flag.indexOfStyle(buildStyleAt(selfRow, selfCol));
					} else {
						targetBound = true;
					}
				}
				// 整列复制
				if (numRepeats == 1048576) {
					// A target narrower than the source gives 0 here; raising it to 1 still lets
					// the loop reach the columns that fit.
					if (numAcross == 0) {
						numAcross = 1;
					}

					// The count runs down to 0 inclusive, one more than numAcross; tiles past
					// endCol are skipped by the check below.
					for (int m = numAcross; m >= 0; m--) {
						int colTile = startCol + srcCols * m + j;
						if (colTile <= endCol) {
							pasteAttrIndex = todity.getColumnValue(colTile);
							totalAttr = pasteAttrIndex >= 1
									? ((AttributeStore) flag).mergeAttrs(originalAttr, pasteAttrIndex, (short) 255)
									: originalAttr;
							totalAttr = AttrTable.copyAttr(
									sheet.getSheet().getDocContext(), todity.getSheet().getDocContext(), 268435484, totalAttr,
									0);
							todity.setColumnAttr(colTile, totalAttr);
						}
					}
				}
				// 整行复制
				else if (numAcross == 16384) {
					if (numRepeats == 0) {
						numRepeats = 1;
					}
					for (int k = numRepeats; k >= 0; k--) {
						int rowTile = startRow + srcRows * k + i;
						if (rowTile <= endRow) {
							pasteAttrIndex = todity.getRowValue(rowTile);
							totalAttr = pasteAttrIndex >= 1
									? ((AttributeStore) flag).mergeAttrs(originalAttr, pasteAttrIndex, (short) 255)
									: originalAttr;
							totalAttr = AttrTable.copyAttr(
									sheet.getSheet().getDocContext(), todity.getSheet().getDocContext(), 268435484, totalAttr,
									0);
							todity.setRowAttr(rowTile, totalAttr);
						}
					}
					// 单元格复制
				} else {
					for (int k = numRepeats; k >= 0; k--) {
						int rowTile = startRow + srcRows * k + i;
						if (rowTile <= endRow) {
							for (int l = numAcross; l >= 0; l--) {
								int colTile = startCol + srcCols * l + j;
								if (colTile <= endCol) {
									pasteAttrIndex = todity.getCellValueIndex(rowTile, colTile);
									// The target index belongs to the target book; it is
									// translated into this sheet's book before its style is looked
									// up, then translated back before it is stored.
									int sourceAttr = AttrTable.copyAttr(
											todity.getSheet().getDocContext(), sheet.getSheet().getDocContext(), 268435484,
											pasteAttrIndex, 0);
									selfattr = flag.getCellStyleFlag(sourceAttr, true);
									CellStyle2 todityStyle = new CellStyle2(todity);
									attr = buildStyleAt(selfRow, selfCol);
									if (!targetBound && selfattr != null && attr != null) {
										// 复制目标样式
										CellStyle2 sSelfattr = (CellStyle2) selfattr.clone();
										if (filterStyle == null) {
											filterStyle = (StyleManager) sheet.getSheet().findEntry(1);
										}
										CellStyle2 normalStyle = sheet.getSheet().getSheetFlags()
												.getCellStyle(filterStyle.getStyleIndex("\u5e38\u89c4"));
										// Only for shaded or patterned target styles, borders
										// matching the normal style are stripped from the copy, so
										// the merge does not take them from the target.
										if (((selfattr.shaded || selfattr.hasPattern()) && normalStyle != null)) {
											stripMatchingBorder(sSelfattr, normalStyle);
										}
										// 先叠加源样式, 再叠加目标样式
										todityStyle.apply(attr);
										todityStyle.apply(sSelfattr);
										// A border set directly on the target is overwritten again
										// by the source borders.
										if (selfattr.borderSet && selfattr.borderInherited == false) {
											todityStyle.applyBorders(attr);
										}
										// Cells on the filter's edges keep the source fitFont
										// setting when the anchor flag for that edge is set.
										if (selfRow == selection.getFirstRow() && anchorLeft
												|| selfRow == selection.getLastRow() && anchorTop
												|| selfCol == selection.getFirstColumn() && anchorRight
												|| selfCol == selection.getLastColumn() && anchorBottom) {
											boolean fitFont2 = attr.fitFont;
											if (fitFont2 != selfattr.fitFont) {
												todityStyle.setFitFont(fitFont2);
											}
										}
										CellStyle2 trailAttr = mergeStyles(todityStyle, attr, selfattr);
										copyBorders(selfRow, selfCol, trailAttr);
										totalAttr = flag.indexOfStyle(trailAttr);
									} else {
										totalAttr = sourceAttr >= 1
												? ((AttributeStore) flag).mergeAttrs(originalAttr, sourceAttr,
														(short) 255)
												: originalAttr;
									}
									totalAttr = AttrTable.copyAttr(
											sheet.getSheet().getDocContext(), todity.getSheet().getDocContext(), 268435484,
											totalAttr, 0);
									todity.setCellEntry(rowTile, colTile, totalAttr);
								}
							}
						}
					}
				}
			}
		}
	}

	public AutoFilter press(SheetModel2 sheet1, SheetModel2 todity, int type, int startRow, int startCol, int endRow,
			int endCol, CompoundEdit b1) {
		if (sheet1 != sheet)
			return null;
		// Pending subtotal cells are written back once, by column offset from the left edge, and
		// then cleared so they are not written again.
		if (dirty2 && anchorTop && filterItems != null) {
			int left = selection.getStartColumn();
			for (int i = 0; i < filterItems.length; i++) {
				if (filterItems[i] == null) {
					continue;
				}
				restoreTotalCell(filterItems[i], i + left);
			}
			filterItems = null;
			dirty2 = false;
		}
		int state;
		state = classifyRect(sheet1, startRow, startCol, endRow, endCol);
		if (state == 0 || state == 2) {
			// A type 32 change that covers the header row refills the header columns, clamped to
			// the filter's own columns.
			if (startRow <= selection.getStartRow() && endRow >= selection.getStartRow() && type == 32)
				fillSeries(b1, startCol <= selection.getStartColumn() ? selection.getStartColumn() : startCol,
						endCol >= selection.getEndColumn() ? selection.getEndColumn() : endCol, 1);
		}
		if (state != 1)
			return null;
		// A type 32 move to another sheet records an undo entry and takes this filter out of the
		// cache.
		if (todity != sheet1 && type == 32) {
			b1.addEdit(new MoveAction(cache, this,
					false, this.hasListener()));
			if (attributeHolder != null)
				dirty = true;
			cache.removeCell(this);
		}
		return this;
	}

	public boolean adjustForDrop(Vector v, SheetModel2 todity, int startRow1, int startCol1, int endRow1, int endCol1,
			CompoundEdit b1, boolean insertRefs) {
		boolean ret = false;
		int top = selection.getStartRow(), left = selection.getStartColumn(), bottom = selection.getEndRow(),
				right = selection.getEndColumn();
		int state = classifyRect(todity, startRow1, startCol1, endRow1, endCol1);
		// An empty vector makes the result depend only on where the target lies relative to the
		// filter.
		if (v.size() == 0) {
			ret = true;
			switch (state) {
			case 0:
				if (!insertRefs)
					sheet.repaintRange(startRow1, startCol1, endRow1, endCol1, true, null);
				if (startRow1 <= top && !insertRefs)
					fillSeries(b1, startCol1, endCol1, 1);
				if (endRow1 > bottom && startCol1 >= left) {
					if (!insertRefs)
						shiftRange(top, left, endRow1, right, b1, false, false);
				} else if (endCol1 > right && startRow1 <= top && !insertRefs) {
					growRange(startRow1, startCol1, endRow1, endCol1, b1);
				}
				break;
			case 1:
				if (!insertRefs) {
					fillSeries(b1, startCol1, endCol1, 1);
				}
				break;
			case 2:
				if (!insertRefs)
					sheet.repaintRange(startRow1, startCol1, endRow1, endCol1, true, null);
				break;
			case 3:
				growRange(startRow1, startCol1, endRow1, endCol1, b1);
				break;
			default:
			}
		} else {
			// The vector holds pairs: a source range at each even index and its filter at the odd
			// index after it.
			int sz2 = v.size() / 2;
			for (int i = 0; i < sz2; i++) {
				CellRange src = (CellRange) v.get(i * 2);
				int row1Src = src.getStartRow(), col1Src = src.getStartColumn(), row2Src = src.getEndRow(),
						col2Src = src.getEndColumn();
				int state2 = classifyRect(todity, row1Src, col1Src, row2Src, col2Src);
				switch (state2) {
				case 0:
					ret = true;
					// An overlap that ends inside the filter only refills the header, clamped to
					// the filter's columns.
					if (row2Src <= bottom && col2Src <= right) {
						col1Src = col1Src < left ? left : col1Src;
						col2Src = col2Src > right ? right : col2Src;
						fillSeries(b1, col1Src, col2Src, 1);
					} else {
						// An overlap past the right or bottom edge grows the selection to reach
						// it.
						if (col2Src > right) {
							shiftRange(selection.getStartRow(), selection.getStartColumn(), selection.getEndRow(),
									col2Src, b1, false, false);
							fillSeries(b1, col1Src, col2Src, 1);
						}
						if (row2Src > bottom) {
							shiftRange(selection.getStartRow(), selection.getStartColumn(), row2Src,
									selection.getEndColumn(), b1, false, false);
						}
					}
					break;
				case 1:
					b1.addEdit(new MoveAction(cache, this,
							false, this.hasListener()));
					cache.removeCell(this);
					ret = false;
					break;
				case 2:
					if (!insertRefs) {
						Object o = v.get(2 * i + 1);
						AutoFilter frange = (AutoFilter) o;
						b1.addEdit(new MoveAction(frange.cache, frange, false, frange.hasListener()));
						frange.cache.removeCell(frange);
					}
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/* 处理筛选事件 */
	public void handleEvent(CalcEvent eve, SheetModel2 todity, int startRow, int startCol, int endRow, int endCol,
			CellRange shiftRange, CompoundEdit b1, AutoFilter[] filters) {
		AutoFilter filter = null;
		int type = eve.getType();
		boolean flag = false;
		int operation = 0;
		Object o = eve.getValue();
		if (o instanceof Boolean)
			flag = ((Boolean) o).booleanValue();
		else if (o instanceof int[])
			operation = ((int[]) o)[0];
		// Type 32 on this filter's own sheet moves the selection; other filters that would overlap
		// the shifted range are dropped.
		if (type == 32 && todity == sheet) {
			if (cache != null) {
				CellRange focusedRange = null;
				if (eve.getRanges() != null)
					focusedRange = eve.getRanges()[0];
				if (filters != null) {
					for (int i = filters.length - 1; i >= 0; i--) {
						AutoFilter otherFilter = filters[i];
						if (otherFilter != this) {
							CellRange mFocused = null;
							if (focusedRange != null) {
								// The focused range is mapped onto the shift target by keeping
								// this selection's offsets from the focused range.
								mFocused = new CellRange(
										shiftRange.getFirstRow() + (selection.getFirstRow() - focusedRange.getFirstRow()),
										shiftRange.getFirstColumn()
												+ (selection.getFirstColumn() - focusedRange.getFirstColumn()),
										shiftRange.getLastRow() - (focusedRange.getLastRow() - selection.getLastRow()),
										shiftRange.getLastColumn()
												- (focusedRange.getLastColumn() - selection.getLastColumn()));
							}
							// mFocused is null when the event has no ranges.
							int state = otherFilter.classifyRange(sheet, mFocused);
							if (state < 3) {
								// Any overlap other than full containment drops this filter
								// instead, and nothing else runs.
								if (state != 1) {
									if (b1 != null) {
										b1.addEdit(new MoveAction(cache,
												this, false, this.hasListener()));
									}
									cache.removeCell(this);
									return;
								}
								if (b1 != null) {
									b1.addEdit(new MoveAction(cache,
											otherFilter, false, otherFilter.hasListener()));
								}
								cache.removeCell(otherFilter);
							}
						}
					}
				}
			}
			if (attributeHolder != null) {
				ConditionState cond = attributeHolder.getFilter();
				if (cond == null) {
					cond = new ConditionState();
					attributeHolder.setFilter(cond);
				}
				ActionList action = null;
				// The edit must be made before the selection is replaced below.
				action = insertCells(cond, startRow, startCol, endRow, endCol);
				if (b1 != null)
					b1.addEdit(action);
			}
			// The undo entry is added before the change, so it can capture the current selection.
			if (b1 != null)
				b1.addEdit(new SettingSwapAction(this, selection, 0));
			selection = new CellRange(startRow, startCol, endRow, endCol);
			setRefersTo(sheet.getSheet(), this.getFormulaText());
			sheet.markDirty(4194304L);
			return;
		}
		filter = cache.findCellAt(todity, startRow, startCol, endRow, endCol);
		if (filter != null) {
			int state = filter.classifyRect(todity, startRow, startCol, endRow, endCol);
			// A filter that holds the whole given range is left as it is.
			if (state == 2)
				return;
			if (state == 1) {
				if (b1 != null)
					b1.addEdit(new MoveAction(cache, filter, false,
						filter.hasListener()));
				cache.removeCell(filter);
			} else if (state == 0) {
				filter.fillSeries(b1, startCol, endCol, 3);
				CellRange mRange = filter.getRange();
				boolean flag1 = mRange.contains(startRow, startCol);
				boolean flag2;
				// True only when neither the start row nor the start column matches the filter's
				// top-left corner.
				flag2 = (mRange.getStartRow() != startRow && mRange.getStartColumn() != startCol);
				if (flag1 && (flag2 || (flag && type == 31))) {
					filter.dropCells(todity, startRow, startCol, endRow,
							endCol, b1, true, eve);
				}
				return;
			}
		}
		// The copy keeps the size of this selection; the given end row and end column are
		// replaced.
		endRow = startRow + (selection.getEndRow() - selection.getStartRow());
		endCol = startCol + (selection.getEndColumn() - selection.getStartColumn());
		// Operation 6 passes false for the third argument; every other operation passes true.
		AutoFilter f = (AutoFilter) this.copyWith(todity, new CellRange(startRow, startCol, endRow,
				endCol), operation != 6, false);
		if (dirty
				&& f.attributeHolder == null) {
			f.applyFilter();
			dirty = false;
		}
		f.setRefersTo(todity.getSheet(), f.getFormulaText());
		if (b1 != null)
			b1.addEdit(new MoveAction(f.cache, f,
					true, f.hasListener()));
	}

    /**
     * Drop or paste handling. The drop is either treated as lying outside the table (it may extend
     * the table through `insertCells`), or as touching the table (rows, then columns, are grown or
     * shifted to fit).
     */
    public void dropCells(SheetModel2 model, int left, int top, int right, int bottom,
                          CompoundEdit undoEdit, boolean overwrite, CalcEvent event) {
        boolean noOverwrite = false;
        Object eventData = event.getData();
        // An int[] payload whose second element is 1 marks a drop that must not overwrite. Shorter
        // arrays and other payload types leave the flag false.
        if (eventData instanceof int[] && ((int[]) eventData).length > 1) {
            noOverwrite = ((int[]) eventData)[1] == 1;
        }

        int firstRow = selection.getFirstRow();
        int firstCol = selection.getFirstCol();
        int type = event.getType();
        // The -1 and 0 defaults remain when the event carries no source ranges. In that case
        // `saved` below becomes a 0x0 array.
        int snapRow0 = -1, snapCol0 = -1, snapRow1 = -1, snapCol1 = -1;
        int snapRows = 0, snapCols = 0;

        // 从事件中提取源区域
        if (event.getRanges() != null) {
            CellRange snapshot = event.getRanges()[0];
            snapRow0 = snapshot.getFirstRow();
            snapCol0 = snapshot.getFirstCol();
            snapRow1 = snapshot.getLastRow();
            snapCol1 = snapshot.getLastCol();
            // Counts are inclusive. For example, source rows 3..5 give snapRows = 3.
            snapRows = snapRow1 - snapRow0 + 1;
            snapCols = snapCol1 - snapCol0 + 1;
        }

        // True when the drop spans more than one index (right > left) and the source does not
        // overlap the table's last row.
        boolean singleColDrop = (right - left > 0) && !overlapsLastRow(snapRow0, snapCol0, snapRow1, snapCol1);
        int planeState = classifyRect(model, left, top, right, bottom);
        boolean overwriteAuto = false;
        Object dropData = event.getData();
        if (dropData instanceof Boolean) {
            overwriteAuto = ((Boolean) dropData).booleanValue();
        }
        // An override drop needs both a Boolean payload of true and event type 31.
        boolean overrideDrop = overwriteAuto && (type == 31);

        // This branch is taken unless the rectangle classifies as 0, or as 2 ending on the
        // reserved last row with `anchorTop` set, or as 1 starting exactly at the table's first
        // cell.
        if (planeState != 0 && (planeState != 2 || !anchorTop || right != selection.getEndRow())
                && (planeState != 1 || left != firstRow || top != firstCol)) {
            // A drop outside the table only proceeds when it sits directly beside the table on
            // free cells. Every other drop outside is ignored.
            if (!needsExtension(left, right, top, bottom)) {
                return;
            }
            if (event != null && event.getRanges() != null) {
                CellRange selected = event.getRanges()[0];
                // The drop is abandoned if the source range holds an invalid reference, or if it
                // lies wholly inside (classification 1) some other filter in the cache.
                if (hasInvalidReference(model, selected.getFirstRow(), selected.getFirstCol(),
                        selected.getLastRow(), selected.getLastCol(), false)) {
                    return;
                }
                AutoFilter[] filters = this.cache.findCellsInRange(model, snapRow0, snapCol0, snapRow1, snapCol1);
                for (AutoFilter f : filters) {
                    if (f.classifyRect(model, snapRow0, snapCol0, snapRow1, snapCol1) == 1) {
                        return;
                    }
                }
            }
            // A cut paste of type 31 or 32 is refused when the book reports an object blocking
            // COPYPASTE on the source.
            if (event.isCut() && (event.getType() == 31 || event.getType() == 32)
                    && model.getSheet().getCellValueWithData(model, event.getRanges()[0], "COPYPASTE", 46) != null) {
                return;
            }
            // A cut whose Boolean payload is true skips insertion entirely.
            if (!overwriteAuto || !event.isCut()) {
                insertCells(left, right, top, bottom, undoEdit, false);
            }
            return;
        }

        // The table bounds are read only after the outside-drop branch has returned.
        int filterLeft = selection.getStartRow();
        int filterRight = selection.getEndRow();
        int filterTop = this.selection.getStartCol();
        int filterBottom = selection.getEndCol();

        if (left >= filterLeft && bottom >= filterTop) {
            boolean insertedH = false;
            // With `anchorTop` the table's last row is reserved, so the drop counts as reaching
            // the end one row earlier. The same reason explains the `right + 1` adjustments in
            // this block.
            if (right >= (this.anchorTop ? filterRight - 1 : filterRight) && overwrite) {
                // The free row is searched over the rows between the table end and the drop end,
                // limited to the table's columns.
                int before = findFirstOccupiedRow(filterRight + 1, filterTop, this.anchorTop ? right + 1 : right, filterBottom);
                if (hasOverlap(filterRight + 1, filterTop, this.anchorTop ? right + 1 : right, filterBottom, true)) {
                    return;
                }
                if (before != -1 && !overrideDrop) {
                    int insertRow = this.anchorTop ? filterRight : filterRight + 1;
                    // Example: anchorTop false, filterRight 10, right 14, before 12. Then
                    // insertRow is 11 and endRow is 13. With anchorTop the start stays on row 10
                    // and one row is added to the end.
                    int endRow = insertRow + right - before;
                    if (this.anchorTop) endRow++;
                    CellRange toInsert = new CellRange(insertRow, filterTop, endRow, filterBottom);
                    if (model.getSheet().getCellValueChecked(model, toInsert, 6, false) != null) return;
                    // The source cells are copied before `clearRange`, because `removeObjects`
                    // below may otherwise discard what was dragged into the insertion band.
                    CellData[][] saved = new CellData[snapRows][snapCols];
                    dirty2 = false;
                    if (left < snapRow0 && (this.anchorTop ? right + 1 : right) >= snapRow0) {
                        if ((top <= snapCol0 && bottom >= snapCol0) || (top > snapCol0 && top <= snapCol1)) {
                            // A source starting to the left of the drop's first column is not
                            // handled, and the drop is abandoned.
                            if (top < snapCol0) return;
                            dirty2 = true;
                            for (int row = 0; row < snapRows; row++) {
                                for (int col = 0; col < snapCols; col++) {
                                    saved[row][col] = model.getCellData(snapRow0 + row, snapCol0 + col);
                                }
                            }
                            // With `anchorTop`, the reserved last row is kept in `filterItems`
                            // before the source is cleared.
                            if (this.anchorTop) {
                                if (this.filterItems == null) {
                                    this.filterItems = new CellData[snapCols];
                                }
                                for (int col = 0; col < filterBottom - filterTop + 1; col++) {
                                    this.filterItems[col] = model.getCellData(filterRight, col + filterTop);
                                }
                            }
                            model.getSheet().clearCellRange(model, snapRow0, snapCol0, snapRow1, snapCol1, undoEdit);
                        }
                    }
                    model.getSheet().applyToCell(model, toInsert, 6, false, undoEdit);
                    if (this.dirty2) {
                        if (undoEdit != null) {
                            // The undo snapshot covers the area about to be rewritten. It must be
                            // added before the cells are written back.
                            undoEdit.addEdit(new CellRangeUndo(model, left, snapCol0, snapRow1, snapCol1));
                        }
                        // dr equals left - snapRow0, so `left + row - dr` is `snapRow0 + row`.
                        // Rows are restored to their source rows, and columns are shifted by
                        // bottom - snapCol1.
                        int dr = left - snapRow0;
                        int dt = bottom - snapCol1;
                        for (int row = 0; row < snapRows; row++) {
                            for (int col = 0; col < snapCols; col++) {
                                model.setCellData(left + row - dr, top + col - dt, saved[row][col]);
                            }
                        }
                    }
                }
                // Entered only when the drop also runs past the table's right column or below its
                // (adjusted) last row.
                if (top >= filterTop && (bottom > filterBottom || (this.anchorTop ? right + 1 : right) > filterRight)) {
                    boolean ok;
                    // A true Boolean payload blocks the default grow unless the event type is 31.
                    if (overwriteAuto && type != 31) {
                        ok = false;
                    } else {
                        ok = true;
                    }

                    // An override drop shifts at most twice and then returns. With `anchorTop`
                    // only the column case is handled.
                    if (overrideDrop) {
                        if (left == snapRow0 && hasAnyCell(left, snapCol1 + 1, right, bottom)) {
                            int bottomEnd = filterBottom < bottom ? bottom : filterBottom;
                            shiftRange(filterLeft, filterTop, right, bottomEnd, undoEdit, false, true);
                        }
                        if (this.anchorTop) return;
                        if (right > snapRow1 && hasAnyCell(snapRow1 + 1, top, right, snapCol1)) {
                            shiftRange(filterLeft, filterTop, right, filterBottom, undoEdit, false, true);
                        }
                        return;
                    }

                    // This is the column-extension case: source cells lying beyond the table width
                    // hold data, so the right edge grows to max(bottom, filterBottom).
                    if (snapCol1 > snapCol0 && bottom > filterBottom
                            && hasAnyCell(snapRow0, snapCol0 + (filterBottom - top + 1), snapRow1, snapCol1)
                            && (ok || (overwriteAuto && hasAnyCell(left, top, filterRight, filterBottom)))) {
                        // With `anchorTop` and a multi-index drop, one extra row is kept for the
                        // reserved last row.
                        int rightEnd = (this.anchorTop && singleColDrop) ? right + 1 : right;
                        int bottomEnd = filterBottom < bottom ? bottom : filterBottom;
                        shiftRange(filterLeft, filterTop, rightEnd, bottomEnd, undoEdit, false, true);
                    } else if (ok || (overwriteAuto && hasAnyCell(left, top > filterTop ? top : filterTop, filterRight, filterBottom > bottom ? bottom : filterBottom))
                            || (overwriteAuto && hasAnyCell(snapRow0 + (filterRight - left + 1), snapCol0, snapRow1, snapCol0 + (filterBottom - top)))) {
                        int rightEnd = (this.anchorTop && singleColDrop) ? right + 1 : right;
                        shiftRange(filterLeft, filterTop, rightEnd, filterBottom, undoEdit, false, true);
                    }
                }
                insertedH = true;
            }
            // Without `anchorTop`, once the row case has run, columns are not extended as well.
            if (!this.anchorTop && insertedH) return;
            if (overwrite && bottom > filterBottom) {
                CellRange extension = new CellRange(filterLeft, filterTop, filterRight, bottom);
                // Columns are only extended when no blocking object of kind 46 covers the widened
                // table.
                if (model.getSheet().getCellValueChecked(model, extension, 46, false) == null) {
                    if (hasAnyCell(snapRow0, snapCol0 + (filterBottom - top), snapRow0 + (filterRight - left), snapCol1) || noOverwrite) {
                        // When the source's last column lies beyond the sheet's column count for a
                        // type 31 or 32 event, the growth stops at the sheet's last column.
                        if (model.getColumnCount() - 1 < snapCol1 && (event.getType() == 31 || event.getType() == 32)) {
                            growRange(left, top, right, model.getColumnCount() - 1, undoEdit);
                        } else {
                            growRange(left, top, right, bottom, undoEdit);
                        }
                    }
                }
            }
        } else if (left <= filterLeft) {
            // A drop starting at or before the table start only refreshes columns top..bottom with
            // mode 3.
            fillSeries(undoEdit, top, bottom, 3);
        }
    }

    /**
     * 检查指定区域是否需要扩展表范围。
     * <p>当区域紧邻表区域的右侧一列或下方一行且该位置无内容时返回 true。</p>
     *
     * @param startRow 区域起始行
     * @param endRow   区域结束行
     * @param startCol 区域起始列
     * @param endCol   区域结束列
     * @return {@code true} 表示区域紧邻表区域且空闲
     */
    public boolean needsExtension(int startRow, int endRow, int startCol, int endCol) {
        // Only classifications above 2 count as candidates. Lower classifications already touch
        // the table.
        int state = classifyRect(sheet, startRow, startCol, endRow, endCol);
        if (state > 2) {
            int filterRight = selection.getEndRow();
            int filterLeft = selection.getStartRow();
            int filterTop = selection.getStartCol();
            int filterBottom = selection.getEndCol();

            // The rectangle must lie in the first column after the table, within the table's rows,
            // and that column strip must be empty.
            if (startCol == filterBottom + 1 && startRow >= filterLeft && endRow <= filterRight
                    && !hasContentLeftRight(startRow, endRow, startCol, endCol)) {
                return true;
            }
            // The rectangle must lie in the first row below the table, within the table's columns,
            // and that row strip must be empty.
            if (startRow == filterRight + 1 && startCol >= filterTop && endCol <= filterBottom
                    && !hasContentAboveBelow(startRow, startCol, endRow, endCol)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在区域可编辑且未超出表区域右边界之前时扩展表范围。
     *
     * @param seriesStart 传给 fillSeries 的起始值
     * @param startRow    区域起始行
     * @param startCol    区域起始列
     * @param endRow      区域结束行
     * @param endCol      区域结束列
     * @param undoEdit    撤销编辑对象
     */
    public void extendRangeIfNeeded(int seriesStart, int startRow, int startCol, int endRow,
                                    int endCol, CompoundEdit undoEdit) {
        if (!isEditable(startRow, startCol, endRow, endCol, undoEdit, false)) {
            return;
        }
        int curBottom = selection.getEndCol();
        // A range ending before the table's current last column never extends it.
        if (endCol < curBottom) return;

        // Only the columns past the current end are added. Example: curBottom 5, startCol 3,
        // endCol 7 gives new columns 6..7.
        int sourceColStart = startCol > curBottom ? startCol : curBottom + 1;
        expandRange(seriesStart, startRow, endRow, sourceColStart, endCol, undoEdit);
    }

    /**
     * 根据区域与表区域的位置关系，对相应列调用 fillSeries。
     *
     * @param startRow 区域起始行
     * @param startCol 区域起始列
     * @param endRow   区域结束行
     * @param endCol   区域结束列
     * @param undoEdit 撤销编辑对象
     */
    public void showCellCursor(int startRow, int startCol, int endRow, int endCol,
                               CompoundEdit undoEdit) {
        // When `anchorLeft` is false, nothing is refreshed.
        if (!anchorLeft) return;

        int state = classifyRect(sheet, startRow, startCol, endRow, endCol);
        int filterTop = selection.getStartCol();
        int filterBottom = selection.getEndCol();

        if (state == 0) {
            // A classification-0 rectangle only triggers a refresh when it starts at or above the
            // table's first row. The columns are clamped to the table.
            if (startRow <= selection.getStartRow()) {
                int clampTop = (startCol > filterTop) ? startCol : filterTop;
                int clampBot = (endCol < filterBottom) ? endCol : filterBottom;
                fillSeries(undoEdit, clampTop, clampBot, 3);
            }
        } else if (state == 1) {
            fillSeries(undoEdit, filterTop, filterBottom, 3);
        } else {
            int clampTop = (startCol > filterTop) ? startCol : filterTop;
            int clampBot = (endCol < filterBottom) ? endCol : filterBottom;
            fillSeries(undoEdit, clampTop, clampBot, 3);
        }
    }

    /**
     * 扩展表范围（内部使用）。
     * <p>向下扩展行或向右扩展列，然后更新条件区域和边框。</p>
     *
     * @param seriesStart 传给 fillSeries 的起始值
     * @param rowStart    新增行的起始行
     * @param rowEnd      新增行的结束行
     * @param colStart    新增列的起始列
     * @param colEnd      新增列的结束列
     * @param undoEdit    撤销编辑对象
     */
    private void expandRange(int seriesStart, int rowStart, int rowEnd,
                             int colStart, int colEnd, CompoundEdit undoEdit) {
        int filterRight = this.selection.getEndRow();
        int filterBottom = this.selection.getEndCol();
        int filterTop = this.selection.getStartCol();

        // Rows are appended only when they lie below the table and `anchorTop` is false. Otherwise
        // columns to the right are tried.
        if (rowStart > filterRight && !this.anchorTop) {
            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            }
            // Example: filterRight 10, rows 12..14 gives a new end row of 13, because the table
            // grows by the row count rather than to rowEnd.
            this.selection.setEndRow(filterRight + rowEnd - rowStart + 1);
        } else if (colStart > filterBottom) {
            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            }
            this.selection.setEndCol(filterBottom + colEnd - colStart + 1);
            fillSeries(undoEdit, seriesStart, colEnd, 1);
        }

        // A condition state is created on demand, so the later range adjustment always has a
        // target when `attributeHolder` is set.
        ConditionState ruleList = null;
        if (this.attributeHolder != null) {
            ruleList = this.attributeHolder.getFilter();
            if (ruleList == null) {
                ruleList = new ConditionState();
                this.attributeHolder.setFilter(ruleList);
            }
        }

        // The same adjustment is made with or without undo. Only with undo is its returned edit
        // recorded.
        if (undoEdit != null) {
            if (this.attributeHolder != null) {
                // With `anchorTop` the reserved last row is left out of the condition range.
                undoEdit.addEdit(insertCells(ruleList,
                        this.selection.getStartRow(), this.selection.getStartCol(),
                        this.anchorTop ? this.selection.getEndRow() - 1 : this.selection.getEndRow(),
                        this.selection.getEndCol()));
            }
        } else if (this.attributeHolder != null) {
            insertCells(ruleList,
                    this.selection.getStartRow(), this.selection.getStartCol(),
                    this.anchorTop ? this.selection.getEndRow() - 1 : this.selection.getEndRow(),
                    this.selection.getEndCol());
        }

        // Border widths are passed as the added column count and the old table width, which
        // `filterBottom`/`filterTop` captured before the change.
        applyBorderRange(false, true, false, 0, 0, colEnd - colStart + 1, undoEdit,
                filterBottom - filterTop + 1);

        // The name definition and the change flag are refreshed after each size change, so
        // formulas see the new bounds.
        setRefersTo(this.sheet.getSheet(), this.getFormulaText());
        this.sheet.markDirty(4194304L);
    }

    public void insertCells(int startRow, int endRow, int startCol, int endCol, CompoundEdit undoEdit, boolean overwrite) {
        // 检查源区域是否完全填满（仅当 overwrite 为 true 时需要）
        if (!isFullyFilled(startRow, startCol, endRow, endCol) && overwrite) {
            return;
        }

        // A copy of the old bounds is taken before any change, as the "before" value for
        // `notifyRangesChanged`.
        CellRange[] legacy = new CellRange[]{(CellRange) selection.clone()};
        int filterRight = this.selection.getEndRow();
        int filterBottom = this.selection.getEndCol();
        int filterLeft = this.selection.getStartRow();
        int filterTop = this.selection.getStartCol();

        // 检查末列的各行是否都是表单元格
        boolean isBottomRowDirty = true;
        // Rows filterLeft+1..filterRight in the last column are checked. A single-row table leaves
        // the flag true.
        for (int row = filterLeft; row < filterRight; row++) {
            if (!(this.sheet.getCellObject(row + 1, filterBottom) instanceof g.a5.b.c)) {
                isBottomRowDirty = false;
                break;
            }
        }

        if (startRow > filterRight && !this.anchorTop) {
            // 向下扩展行
            if (hasOverlap(filterRight + 1, this.selection.getStartCol(), endRow, filterBottom, true)) {
                return;
            }
            // The growth is refused when a kind-46 object blocks the enlarged table.
            if (this.sheet.getSheet().getCellValueChecked(this.sheet, new CellRange(
                    this.selection.getStartRow(), this.selection.getStartCol(), filterRight + endRow - startRow + 1, filterBottom),
                    46, false) != null) {
                return;
            }

            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            }
            this.selection.setEndRow(filterRight + endRow - startRow + 1);
            applyBorderRange(false, false, true, endRow - startRow + 1, 0, 0, undoEdit, filterBottom - filterTop + 1);

            // A one-row addition whose first cell already holds that cell type turns on
            // `anchorTop`. The old value is recorded for undo first.
            if (startRow == endRow && this.sheet.getCellObject(startRow, startCol) instanceof g.a5.b.c) {
                if (undoEdit != null) {
                    if (filterTop != startCol) {
                        undoEdit.addEdit(new CellRangeUndo(this.sheet, endRow, filterTop, endRow, filterTop));
                    }
                    undoEdit.addEdit(new SettingSwapAction(this, this.anchorTop, 2));
                }
                this.anchorTop = true;
            } else if (startRow == endRow && isBottomRowDirty) {
                copyCell(this.sheet, filterLeft, filterTop, filterRight, filterBottom, startRow, startCol, endRow, endCol, undoEdit);
            }
        } else if (startCol > filterBottom) {
            // 向右扩展列
            if (hasOverlap(this.selection.getStartRow(), filterBottom + 1, filterRight, endCol, false)) {
                return;
            }
            if (this.sheet.getSheet().getCellValueFor(this.sheet, new CellRange(
                    this.selection.getStartRow(), this.selection.getStartCol(), filterRight, filterBottom + endCol - startCol + 1),
                    "LISTADJUSTCELL", 46, false) != null) {
                return;
            }

            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            }
            this.selection.setEndCol(filterBottom + endCol - startCol + 1);

            // The header row (mode 3) is used only when `anchorLeft` is set and the insertion
            // starts on the table's first row.
            if (this.anchorLeft && startRow == this.selection.getFirstRow()) {
                fillSeries(undoEdit, startCol, endCol, 3);
            } else {
                fillSeries(undoEdit, startCol, endCol, 1);
            }

            applyBorders(filterLeft, filterTop, filterRight, filterBottom, undoEdit, null);
            applyBorderRange(false, true, false, 0, 0, endCol - startCol + 1, undoEdit, filterBottom - filterTop + 1);
        }

        // 记录变更
        SheetModel2[] sheets = new SheetModel2[]{this.sheet};
        CellRange[] newValues = new CellRange[]{this.selection};
        Object[] extra = new Object[]{"E", this.anchorLeft};
        // This notification is sent even when neither branch above changed the bounds, in which
        // case the old and new values are equal.
        this.sheet.getSheet().fireFullAction(sheets, legacy, sheets, newValues, extra, 46, false, undoEdit);

        // 更新条件区域
        ConditionState ruleList = null;
        if (this.attributeHolder != null) {
            ruleList = this.attributeHolder.getFilter();
            if (ruleList == null) {
                ruleList = new ConditionState();
                this.attributeHolder.setFilter(ruleList);
            }
        }

        if (undoEdit != null) {
            if (this.attributeHolder != null) {
                undoEdit.addEdit(insertOrDeleteRange(ruleList,
                        this.selection.getStartRow(), this.selection.getStartCol(),
                        this.anchorTop ? this.selection.getEndRow() - 1 : this.selection.getEndRow(),
                        this.selection.getEndCol(), false));
            }
        } else if (this.attributeHolder != null) {
            insertOrDeleteRange(ruleList,
                    this.selection.getStartRow(), this.selection.getStartCol(),
                    this.anchorTop ? this.selection.getEndRow() - 1 : this.selection.getEndRow(),
                    this.selection.getEndCol(), false);
        }

        applyRangeAttrs(undoEdit, false);

        setRefersTo(this.sheet.getSheet(), this.getFormulaText());
        this.sheet.markDirty(4194304L);
    }

    /**
     * 把表区域末尾单元格复制到新增的行。
     * <p>按源单元格的类型分别处理：共享区域单元格扩展其区域，其他单元格新建区域对象。</p>
     *
     * @param factory  工作表
     * @param listRow0 表区域起始行
     * @param listCol0 表区域起始列
     * @param listRow1 表区域结束行
     * @param listCol1 表区域结束列
     * @param srcRow0  新增区域起始行
     * @param srcCol0  新增区域起始列
     * @param srcRow1  新增区域结束行
     * @param srcCol1  新增区域结束列
     * @param undoEdit 撤销编辑对象
     */
    public void copyCell(SheetModel2 factory, int listRow0, int listCol0, int listRow1, int listCol1,
                         int srcRow0, int srcCol0, int srcRow1, int srcCol1,
                         CompoundEdit undoEdit) {
        // Only the table's bottom-right cell is copied, and only when it is a `SheetStorage`.
        // Other cells leave the sheet unchanged.
        Object cell = factory.getCellObject(listRow1, listCol1);
        if (cell instanceof SheetStorage) {
            g.a5.b.c cellValue = (g.a5.b.c) cell;
            if (cellValue.getType() == 1) {
                int mergeIndex = cellValue.getAreaIndex();
                CellArea mergeArea = factory.getArea(mergeIndex);
                g.a5.b.c newCell = (g.a5.b.c) ReflectUtil.newInstanceWithArgs("g.a5.b.c", 1);
                newCell.setAreaIndex(mergeIndex);
                newCell.setContent(cellValue.getContent());
                CellStyleHelper.applyAttributes(newCell, cellValue.getAttributes());
                // When the table already runs past the shared area, the area is recalculated once
                // before it is stretched.
                if (listRow1 > mergeArea.getRight()) {
                    FormulaRecalc.recalcAt((SheetModel) factory, mergeArea.getLeft(), mergeArea.getTop(), mergeArea, false);
                }
                // The area only ever grows: its end row becomes max(srcRow1, current end).
                mergeArea.setRight(Math.max(srcRow1, mergeArea.getRight()));
                // A changed area is rebuilt and stored back, and its changed flag is cleared
                // before the final recalculation.
                if (mergeArea.isDirty()) {
                    mergeArea.refresh();
                    factory.setArea(mergeIndex, mergeArea);
                    mergeArea.setDirty(false);
                    FormulaRecalc.recalcAt((SheetModel) factory, mergeArea.getLeft(), mergeArea.getTop(), mergeArea, true);
                }
                factory.setCell(srcRow1, listCol1, newCell);
            } else {
                RangeSelection formula = new RangeSelection(factory, listRow1, listCol1, srcRow0, srcCol0,
                        srcRow1, srcCol1, (SheetStorage) cell);
                formula.setLevel(factory.registerArea(formula));
                FormulaRecalc.recalcAt((SheetModel) factory, listRow1, listCol1, formula, true);
                SheetStorage newCell = formula.createStyle();
                CellStyleHelper.applyAttributes((g.a5.b.c) newCell, formula.getFormat().getAttributes());
                // The new cell goes in the row just past the added block. Example: listRow1 10
                // with rows 11..12 added places it at row 13.
                factory.setCellValue(listRow1 + srcRow1 - srcRow0 + 1, listCol1, newCell);
            }
        }
    }

    /**
     * 扩展表范围（入口方法）。
     * <p>委托给 {@link #applyRange(int, int, int, int, CompoundEdit, int, int)} 处理。</p>
     *
     * @param startRow  起始行
     * @param startCol  起始列
     * @param endRow    结束行
     * @param endCol    结束列
     * @param anchorCol 传给 applyRange 的列
     * @param undoEdit  撤销编辑对象
     */
    public void appendRows(int startRow, int startCol, int endRow, int endCol,
                           int anchorCol, CompoundEdit undoEdit) {
        applyRange(startRow, startCol, endRow, endCol, undoEdit, 1, anchorCol);
    }

    /**
     * 按区域与表区域的关系扩展表区域。
     *
     * @param toRow    区域起始行
     * @param toCol    区域起始列
     * @param fromRow  区域结束行
     * @param fromCol  区域结束列
     * @param flag0    是否按表区域处理
     * @param flag1    是否向下扩展行（否则向右扩展列）
     * @param undoEdit 撤销编辑对象（为 null 时新建）
     */
    public void fillRange(int toRow, int toCol, int fromRow, int fromCol,
                          boolean flag0, boolean flag1, CompoundEdit undoEdit) {
        // A missing undo edit is replaced with a local one, so the steps below can record edits
        // unconditionally.
        if (undoEdit == null) {
            undoEdit = new CompoundEdit();
        }
        int selLeft = this.selection.getStartRow();
        int selRight = this.selection.getEndRow();
        int selTop = this.selection.getStartCol();
        int selBottom = this.selection.getEndCol();

        int position = classifyRect(this.sheet, toRow, toCol, fromRow, fromCol);
        if (flag0
                && ((position == 0)
                || (position == 1 && selLeft == toRow && selTop == toCol && selBottom == fromCol)
                || (position == 2 && this.anchorTop && fromRow == this.selection.getEndRow()))
                && toRow >= selLeft && toCol >= selTop) {
            // This is the row case. It only runs when `flag1` is set and the drop reaches the
            // table's last row.
            if (fromRow >= selRight) {
                if (flag1) {
                    int scrollPos = findFirstOccupiedRow(selRight + 1, selTop,
                            this.anchorTop ? fromRow + 1 : fromRow, selBottom);
                    if (scrollPos != -1) {
                        // Same layout as in `dropCells`. With `anchorTop` the clearing starts on
                        // the reserved last row and covers one extra row.
                        int copyEnd = this.anchorTop ? selRight : selRight + 1;
                        int copyEndRow = copyEnd + fromRow - scrollPos;
                        if (this.anchorTop) copyEndRow++;
                        CellRange range = new CellRange(copyEnd, selTop, copyEndRow, selBottom);
                        this.sheet.getSheet().applyToCell(this.sheet, range, 6, false, undoEdit);
                    }
                    CellRange[] legacy = new CellRange[]{(CellRange) this.selection.clone()};
                    shiftRange(selLeft, selTop, this.anchorTop ? fromRow + 1 : fromRow, selBottom, undoEdit, false, false);
                    // `lastRange` holds the pre-shift bounds, because the locals were read before
                    // `shiftRange`.
                    this.lastRange = new CellRange(selLeft, selTop, selRight, selBottom);
                    SheetModel2[] sheets = new SheetModel2[]{this.sheet};
                    CellRange[] newValues = new CellRange[]{this.selection};
                    Object[] extra = new Object[]{"E", this.anchorLeft};
                    this.sheet.getSheet().fireFullAction(sheets, legacy, sheets, newValues, extra, 46, true, undoEdit);
                    fillSeries(undoEdit, this.selection.getFirstCol(), this.selection.getLastCol(), 3);
                }
            } else if (fromCol > selBottom && !flag1 && isFullyFilled(toRow, toCol, fromRow, fromCol)
                    && this.sheet.getSheet().getCellValueChecked(this.sheet, new CellRange(selLeft, selTop, selRight, fromCol),
                    46, false) == null) {
                growRange(toRow, toCol, fromRow, fromCol, undoEdit);
                fillSeries(undoEdit, this.selection.getFirstCol(), this.selection.getLastCol(), 3);
            }
        }

        // This second column pass runs even after the first block has grown the table. It compares
        // against the current end column.
        if (fromCol > this.selection.getEndCol() && !flag1) {
            if (isFullyFilled(toRow, toCol, fromRow, fromCol)
                    && this.sheet.getSheet().getCellValueChecked(this.sheet, new CellRange(selLeft, selTop, selRight, fromCol),
                    46, false) != null) {
                // A fully filled range blocked by a kind-46 object stops the method before the
                // views are updated.
                return;
            }
            // Only the first column of the range is tested for content.
            if (hasAnyCell(toRow, toCol, fromRow, toCol)) {
                if (this.anchorLeft && toRow == selLeft) {
                    applyRange(selLeft, selTop, selRight, fromCol, undoEdit, 3, toCol);
                } else {
                    applyRange(selLeft, selTop, selRight, fromCol, undoEdit, 1, toCol);
                }
            }
            this.sheet.updateRange(toRow, toCol, fromRow, fromCol, true, undoEdit);
        }
        this.sheet.getSheet().updateViews(null, null);
    }

    public void applyStructureOpToSelection(int op) {
        Vector areas = (Vector) this.sheet.getSelectionList().clone();
        // Only a single selected range is accepted. Multiple ranges show a message and do nothing.
        if (areas.size() > 1) {
            MessageBox.show("w11425");
            return;
        }
        CellRange range = (CellRange) ((CellRange) areas.get(0)).clone();
        applyStructureOp(op, range.getStartRow(), range.getStartCol(), range.getEndRow(), range.getEndCol());
    }

    /**
     * Inserts or deletes table rows or columns over a range (op as in applyStructureOp: 0 insert
     * column, 2 insert row, 4 delete column, 5 delete row); false when the range can't be edited.
     */
    public boolean applyEdit(int op, int startRow, int startCol, int endRow, int endCol, CompoundEdit edit) {
        if (!isEditable(startRow, startCol, endRow, endCol, edit, true)) {
            return false;
        }
        applyStructureOp(op, startRow, startCol, endRow, endCol);
        return true;
    }

    public void applyStructureOp(int op, int startRow, int startCol, int endRow, int endCol) {
        this.mode = op;
        CompoundEdit resultEdit = new CompoundEdit();
        int curRow = this.selection.getStartRow();

        shiftRange(op, startRow, startCol, endRow, endCol, resultEdit);
        if (resultEdit == null) {
            return;
        }

        SheetModel2[] sheets = new SheetModel2[]{this.sheet};
        CellRange previous = (CellRange) this.selection.clone();
        CellRange[] newValues = new CellRange[]{this.selection};
        Object[] extra = new Object[]{"E", this.anchorLeft};
        CellRange[] legacy = new CellRange[]{previous};
        this.sheet.getSheet().fireFullAction(sheets, legacy, sheets, newValues, extra, 46, false, resultEdit);

        // An insert-row (op 2) at the table's first row keeps the table start on that row.
        if (op == 2 && curRow == startRow) {
            resultEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            this.selection.setStartRow(curRow);
        }

        String name = null;
        switch (op) {
            case 0: name = "\u63d2\u5165\u5217"; break;
            case 1: name = "\u6dfb\u52a0\u8868\u5217"; break;
            case 2: name = "\u63d2\u5165\u884c"; break;
            case 3: name = "\u6dfb\u52a0\u8868\u884c"; break;
            case 4: name = "\u5220\u9664\u5217"; break;
            case 5: name = "\u5220\u9664\u884c"; break;
            default: break;
        }

        // The edit is closed before it is handed to the undo handling under the operation's name.
        // Ops outside 0..5 get no name.
        resultEdit.end();
        if (name != null) {
            SheetFormulaUtil.applyToSheet(resultEdit, this.sheet.getSheet(), name);
        }

        SheetView sheetView = (SheetView) this.sheet.getSheet().getAppContext().getActiveView();
        if (sheetView != null && this.anchorTop) {
            sheetView.getHeader().refresh();
        }

        Vector tempSel = this.sheet.getSelectionList();
        if (tempSel != null && tempSel.size() == 1) {
            Vector backup = (Vector) tempSel.clone();
            Vector cellRange = new Vector<>();
            CellRange sel = (CellRange) ((CellRange) tempSel.get(0)).clone();
            // After adding a table row (3) or column (1), the selection moves by one so that it
            // follows the new position.
            if (op == 3) {
                sel.setStartRow(sel.getStartRow() + 1);
                sel.setEndRow(sel.getEndRow() + 1);
                cellRange.add(sel);
                this.sheet.getSheet().setSelectedRanges(cellRange, true);
            } else if (op == 1) {
                sel.setStartCol(sel.getStartCol() + 1);
                sel.setEndCol(sel.getEndCol() + 1);
                cellRange.add(sel);
                this.sheet.getSheet().setSelectedRanges(cellRange, true);
            }
            fillBorders(op, resultEdit, startCol, endCol);
            CompoundEdit tmpEdit = (CompoundEdit) SheetFormulaUtil
                    .getCurrentUndoManager(this.sheet.getSheet().getAppContext()).getLastEdit();
            // The last undo edit is cast to `ListTableView` so that it restores the pre-operation
            // selection.
            if (tmpEdit != null) {
                ((ListTableView) tmpEdit).setOldRanges(backup);
            }
        }
    }

    /**
     * 扩展表范围。
     * <ul>
     *   <li>区域紧邻表区域下方一行且该处无内容时，向下扩展</li>
     *   <li>区域紧邻或跨过表区域右边界且该处无内容时，向右扩展</li>
     * </ul>
     *
     * @param startRow 区域起始行
     * @param startCol 区域起始列
     * @param endRow   区域结束行
     * @param endCol   区域结束列
     * @param undoEdit 撤销编辑对象
     */
    public void growRange(int startRow, int startCol, int endRow, int endCol,
                          CompoundEdit undoEdit) {
        int selLeft = this.selection.getStartRow();
        int selTop = this.selection.getStartCol();
        int selRight = this.selection.getEndRow();
        int selBottom = this.selection.getEndCol();

        // Rows grow only when the range ends exactly one row below the table, overlaps its
        // columns, and is empty there.
        if (selTop <= endCol && selBottom >= startCol
                && endRow == selRight + 1
                && !hasContentAboveBelow(selRight + 1, startCol, endRow, endCol)) {
            // 向下扩展
            applyRange(selLeft, selTop, endRow, selBottom, undoEdit, 1, selBottom);
        } else if (selLeft <= endRow && selRight >= startRow
                && (startCol <= selBottom && endCol > selBottom || endCol == selBottom + 1)
                && !hasContentLeftRight(startRow, endRow, selBottom + 1, endCol)) {
            // 向右扩展
            applyRange(selLeft, selTop, selRight, endCol, undoEdit, 1, selBottom);
        }
    }

    /**
     * 检查指定区域是否完全填满（无空单元格）。
     *
     * @param startRow 起始行（含）
     * @param startCol 起始列（含）
     * @param endRow   结束行（含）
     * @param endCol   结束列（含）
     * @return {@code true} 表示该区域内所有单元格均非空
     */
    private boolean isFullyFilled(int startRow, int startCol, int endRow, int endCol) {
        // An empty rectangle (start after end) counts as filled.
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                if (this.sheet.getCellObject(row, col) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 区域内存在任一非空单元格时返回 true。 */
    public boolean hasAnyCell(int row0, int col0, int row1, int col1) {
        // An empty rectangle returns false.
        for (int row = row0; row <= row1; row++) {
            for (int col = col0; col <= col1; col++) {
                if (this.sheet.getCellObject(row, col) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 调整表区域大小（内部使用）。
     *
     * @param val0     是否设置起始列
     * @param val1     是否扩展结束列
     * @param val2     起始列
     * @param val3     结束列
     * @param undoEdit 撤销编辑对象
     */
    private void resizeSelection(boolean val0, boolean val1, int val2, int val3,
                                 CompoundEdit undoEdit) {
        if (undoEdit != null) {
            undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
        }

        if (val0) {
            this.selection.setStartCol(val2);
            fillSeries(undoEdit, val2, val3, 1);
        } else if (val1) {
            // The extra columns are val3 - val2 + 1. Example: val2 4, val3 6 adds 3 columns.
            this.selection.setEndCol(this.selection.getEndCol() + (val3 - val2 + 2) - 1);
            fillSeries(undoEdit, val2, val3, 1);
        }

        // A further refresh always follows: mode 3 when neither flag is set, otherwise mode 1 a
        // second time.
        if (!val0 && !val1) {
            fillSeries(undoEdit, val2, val3, 3);
        } else {
            fillSeries(undoEdit, val2, val3, 1);
        }

        setRefersTo(this.sheet.getSheet(), this.getFormulaText());
        this.sheet.markDirty(4194304L);
    }

    /**
     * Resizes the list to the given range.
     */
    public boolean resizeList(int top, int left, int bottom, int right) {
        CompoundEdit pos;
        pos = new CompoundEdit();
        if (sheet.getSheet().checkAction(new SheetModel2[] { sheet }, new CellRange[] { new CellRange(top, left, bottom, right) },
                new SheetModel2[] { sheet }, new CellRange[] { new CellRange(selection) }, null, 46, false) != null
                || hasInvalidReference(sheet, top, left, bottom, right, false)) {
            MessageBox.show("w11417");
            return false;
        }
        if (selection.contains(top, left, bottom, right)) {
            return true;
        }
        CellRange[] oldRanges = new CellRange[] { (CellRange) selection.clone() };
        if (anchorTop && bottom < selection.getBottom()) {
            ++bottom;
        }
        Object result = shiftRange(top, left, bottom, right, pos, false, false);
        if (result instanceof String) {
            return false;
        }
        SheetModel2[] oldSheets = new SheetModel2[] { sheet };
        CellRange[] newRanges = new CellRange[] { selection };
        Object[] flag = new Object[] { "E", anchorLeft };
        sheet.getSheet().fireFullAction(oldSheets, oldRanges, oldSheets, newRanges, flag, 46, false, pos);
        fillSeries(pos, left, right, 1);
        pos.end();
        SheetFormulaUtil.applyToSheet(pos, sheet.getSheet(), "调整列表大小");
        return true;
    }

    /**
     * Moves the list to the given range. Returns the message key when the change is refused.
     */
    public Object shiftRange(int top, int left, int bottom, int right, CompoundEdit edit, boolean force, boolean toTop) {
        // A range already inside the current selection is not a move. Nothing is recorded and the
        // method returns true instead of an edit.
        if (selection.contains(top, left, bottom, right)) {
            return true;
        }
        int oldLeft = selection.getLeft();
        int oldBottom = selection.getRow2();
        selection.getRow1();
        selection.getCol2();
        // When the last row is anchored and the list holds data, only a forced call may change the
        // bottom row. Growing and shrinking each have their own message key, which is also
        // returned so the caller can tell the refusal apart from an edit.
        if (anchorTop && hasData() && !force) {
            if (bottom > oldBottom) {
                MessageBox.show("w11925");
                return "w11925";
            }
            if (bottom < oldBottom) {
                MessageBox.show("w11926");
                return "w11926";
            }
        }
        // The cell move is recorded with the old selection and content range before applyRange
        // replaces selection. After that call the old bounds can only be read from the locals
        // taken above.
        PasteHelper.recordCellMove(sheet, (CellRange) selection.clone(), new CellRange(top, left, bottom, right),
                (CellRange) getContentRange().clone(), anchorTop, edit);
        int[] savedRefs = this.borderRefs;
        if (anchorTop && bottom != oldBottom && !force) {
            // the last row moves to the new bottom, the cells it passes are put back
            CellRange[] oldRowRanges = new CellRange[] { new CellRange(oldBottom, left, oldBottom, right) };
            CellRange[] nextRowRanges = new CellRange[] { new CellRange(bottom + 1, left, bottom + 1, right) };
            SheetModel2[] sheets = new SheetModel2[] { sheet };
            SpreadsheetView view = sheet.getSheet();
            int num = right - left + 1;
            // Both rows are read before applyRange and the row updates run. These arrays are the
            // only copy of the old last row and of the row at the new bottom.
            CellData[] oldCD = new CellData[right - left + 1];
            CellData[] newCD = new CellData[right - left + 1];
            for (int i = 0; i < num; i++) {
                oldCD[i] = sheet.getCellObject(oldBottom, left + i);
                newCD[i] = sheet.getCellObject(bottom, left + i);
            }
            // toTop reverses the sign given to fillSeries for the columns between the current
            // right edge and the new right edge.
            applyRange(top, left, bottom, right, edit, toTop ? -1 : 1, selection.getRight());
            CellRange[] newRanges = new CellRange[] { new CellRange(top, left, bottom, right) };
            CellRange[] oldRanges = new CellRange[] { new CellRange(top, left, oldBottom, right) };
            // The order of the row calls differs by direction. When shrinking, rows are removed
            // before the following row is updated. When growing, the following row is updated
            // first, then the old last row is removed, and applyRange runs a second time.
            if (bottom < oldBottom) {
                view.fireActionOnCells(sheets, oldRowRanges, 7, edit);
                view.fireFullAction(sheets, newRanges, sheets, oldRanges, "LIST_CHANGE", 103, false, edit);
                view.applyToCells(sheets, nextRowRanges, 6, false, edit);
            } else {
                // A pending recalculation is requested around the row update, but only when the
                // sheet has an editor and the view has a calculation cache.
                if (sheet.hasEditor() && view.getCalcCache() != null) {
                    Calculator.getInstance(sheets[0].getSheet(), null).setRecalcPending(true);
                }
                view.applyToCells(sheets, nextRowRanges, 6, false, edit);
                if (sheet.hasEditor() && view.getCalcCache() != null) {
                    Calculator.getInstance(sheets[0].getSheet(), null).setRecalcPending(true);
                }
                view.fireActionOnCells(sheets, oldRowRanges, 7, edit);
                applyRange(top, left, bottom, right, edit, 1, selection.getRight());
            }
            // oldCD is passed as the change detail, so listeners receive the cells of the old last
            // row.
            view.fireFullAction(sheets, newRanges, sheets, oldRanges, oldCD, 104, false, edit);
            if (edit != null) {
                edit.add(new CellRangeUndo(sheet, bottom, left, bottom, right));
            }
            // fillOld and fillNew are decided from whether the target rows already have a row
            // slot. Only then are empty or unstyled cells replaced by pooled cells with style
            // index -2 instead of being stored as they are.
            boolean fillOld = false;
            if (sheet.getRowSlot(bottom) != -1) {
                fillOld = true;
            }
            boolean fillNew = false;
            // The row next to the new bottom is bottom + 1 when shrinking and bottom - 1 when
            // growing. The same choice is made again below for the write and for writetitleRow.
            if (sheet.getRowSlot(bottom < oldBottom ? bottom + 1 : bottom - 1) != -1) {
                fillNew = true;
            }
            for (int c = 0; c < num; c++) {
                // Content held in sheet storage is cloned before it is written back. Other cells
                // are put directly, which may be null when no pooled cell was created.
                if (oldCD[c] != null && oldCD[c].getContent() instanceof SheetStorage) {
                    sheet.setCellData(bottom, left + c, (CellContent) ((CellContent) oldCD[c].getContent()).clone());
                    sheet.setCellEntry(bottom, left + c, oldCD[c].getStyleIndex());
                } else {
                    if (fillOld) {
                        if (oldCD[c] != null) {
                            if (oldCD[c].getStyleIndex() == -1) {
                                oldCD[c] = CellPool.findOrCreateCell(oldCD[c].getContent(), -2);
                            }
                        } else {
                            oldCD[c] = CellPool.findOrCreateCell(null, -2);
                        }
                    }
                    sheet.putCell(bottom, left + c, oldCD[c]);
                }
                if (newCD[c] != null && newCD[c] instanceof SheetStorage) {
                    sheet.setCellData(bottom, left + c, (CellContent) ((CellContent) newCD[c].getContent()).clone());
                    sheet.setCellEntry(bottom, left + c, newCD[c].getStyleIndex());
                } else {
                    if (fillNew) {
                        if (newCD[c] != null) {
                            if (newCD[c].getStyleIndex() == -1) {
                                newCD[c] = CellPool.findOrCreateCell(newCD[c].getContent(), -2);
                            }
                        } else {
                            newCD[c] = CellPool.findOrCreateCell(null, -2);
                        }
                    }
                    sheet.putCell(bottom < oldBottom ? bottom + 1 : bottom - 1, left + c, newCD[c]);
                    // The column style from borderRefs is reapplied to the row next to the new
                    // bottom, merged over the style selected by that column's note.
                    if (this.borderRefs != null && this.borderRefs[c] > 0) {
                        int styleIndex = 0;
                        if (notes != null && filterStyle != null) {
                            styleIndex = filterStyle.getStyleIndex(notes[c]);
                        }
                        SheetFlags sheetflags = sheet.getSheetFlags();
                        CellStyle2 oldstyle = sheetflags.getCellStyle(styleIndex);
                        CellStyle2 newstyle = new CellStyle2(sheet);
                        CellStyle2 opt = sheet.getSheetFlags().getCellStyleFlag(this.borderRefs[c], true);
                        int writetitleRow = bottom < oldBottom ? bottom + 1 : bottom - 1;
                        // When that row is the selection's bottom row and updates are deferred,
                        // the left border of the column style is kept only if borderIds[5] carries
                        // a left border with a set line style. Otherwise all of the copy's
                        // attributes are cleared before the merge.
                        if (writetitleRow == selection.getBottom() && deferUpdates && opt != null && opt.hasLeftBorder) {
                            opt = (CellStyle2) opt.clone();
                            if (borderIds != null && borderIds.length >= 6 && borderIds[5] > 0) {
                                CellStyle2 cellstyle3 = sheetflags.getCellStyleFlag(borderIds[5], true);
                                if (!cellstyle3.hasLeftBorder || cellstyle3.leftStyle == -1) {
                                    opt.reset();
                                }
                            } else {
                                opt.reset();
                            }
                        }
                        newstyle.mergeFrom(oldstyle);
                        newstyle.mergeFrom(opt);
                        sheet.applyCellStyle(writetitleRow, left + c, newstyle, edit);
                    }
                }
            }
            // With defer set to true, only the cells outside lastRange receive the list border
            // attributes. applyRange set lastRange to the old bounds.
            applyRangeAttrs(edit, true);
            RecalcController.applyRect(sheet.getSheet(), sheet, top, left, bottom, right);
            // After a move that anchors the last row, the edit is returned without the fillSeries
            // calls used on the other path.
            return edit;
        }
        applyRange(top, left, bottom, right, edit, toTop ? -1 : 1, selection.getRight());
        // Columns added at the left are filled from the new left edge up to the column before the
        // old left edge.
        if (left < oldLeft) {
            fillSeries(edit, left, oldLeft - 1, 1);
        }
        if (!toTop) {
            fillSeries(edit, left, right, 1);
        }
        return edit;
    }

    private void applyRange(int top, int left, int bottom, int right, CompoundEdit edit, int sign, int lastRight) {
        int oldBottom = selection.getRow2();
        int oldLeft = selection.getCol1();
        int oldRight = selection.getCol2();
        int oldTop = selection.getRow1();
        int blank = 0;
        // The old selection is recorded before it is replaced, so undo can restore it.
        if (edit != null) {
            edit.add(new SettingSwapAction(this, selection, 0));
        }
        boolean setBorder = true;
        selection = new CellRange(top, left, bottom, right);
        selection.setCol1(left);
        // When the left edge moves right, the dropped columns keep their column style only on the
        // rows from oldBottom + 1 down to the new bottom. The last of those rows has its style
        // reset. With anchorTop, the anchored last row is excluded.
        if (left > oldLeft) {
            // the columns dropped at the left keep their column styles
            if (borderRefs != null && borderRefs.length > 0) {
                SheetFlags sf = sheet.getSheetFlags();
                for (int c = oldLeft; c < left; c++) {
                    CellStyle2 srcStyle = sf.getCellStyleFlag(borderRefs[c - oldLeft], true);
                    if (srcStyle != null) {
                        int end = anchorTop ? bottom - 1 : bottom;
                        for (int row = oldBottom + 1; row <= end; row++) {
                            CellStyle2 style = sf.getCellStyleFlag(sheet.getCellKey(row, c), true);
                            CellStyle2 dstStyle;
                            if (style == null) {
                                dstStyle = new CellStyle2(sheet);
                            } else {
                                dstStyle = (CellStyle2) style.clone();
                            }
                            dstStyle.mergeFrom(srcStyle);
                            if (row == end) {
                                dstStyle.reset();
                            }
                            sheet.applyCellStyle(row, c, dstStyle, edit);
                        }
                    }
                }
            }
            if (borderRefs != null) {
                if (edit != null) {
                    edit.add(new SettingSwapAction(this, borderRefs, 14));
                }
                // This drops the entries of the removed left columns. For example, with oldLeft 2
                // and left 4, newRefs[0] takes borderRefs[2]. The new array is sized to the new
                // width, and the loop stops copying when the old array runs out.
                int len = left - oldLeft;
                int length = borderRefs.length;
                int[] newRefs = new int[right - left + 1];
                for (int i = 0; i < length; i++) {
                    if (len < length && len <= right - left + 1) {
                        newRefs[i] = borderRefs[len++];
                    }
                }
                borderRefs = newRefs;
            }
            if (notes != null) {
                if (edit != null) {
                    edit.add(new SettingSwapAction(this, notes, 17));
                }
                int len = left - oldLeft;
                int length = notes.length;
                String[] newNotes = new String[right - left + 1];
                for (int i = 0; i < length; i++) {
                    if (len < length && len <= right - left + 1) {
                        newNotes[i] = notes[len++];
                    }
                }
                notes = newNotes;
            }
        }
        // fillSeries runs from lastRight, which callers pass as the right edge before the move, to
        // the new right edge.
        fillSeries(edit, lastRight, right, sign);
        setRefersTo(sheet.getSheet(), getFormulaText());
        if (bottom != oldBottom || right != oldRight) {
            setBorder = true;
            // delta is the first column that leaves the range when the right edge shrinks. It is
            // used only when right < oldRight, where it becomes right + 1.
            int delta = oldRight == right ? left : right + 1;
            // The top row of the columns leaving the list is refreshed, but only when the first
            // row is anchored and no other update is in progress.
            if (anchorLeft && right < oldRight && !busy) {
                sheet.getSheet().refreshRange(sheet, top, delta, top, oldRight, edit);
            }
            if (anchorLeft && left > oldLeft && !busy) {
                sheet.getSheet().refreshRange(sheet, top, oldLeft, top, left - 1, edit);
            }
            if (edit != null) {
                edit.add(new SettingSwapAction(this, selection, 0));
            }
            selection.setCol2(right);
            selection.setRow2(bottom);
            setRefersTo(sheet.getSheet(), getFormulaText());
        }
        // setBorder is always true here, so the filter state is created when missing. With an
        // edit, the insertion is recorded for undo instead of applied directly.
        if (attributeHolder != null && setBorder) {
            ConditionState filter = attributeHolder.getFilter();
            if (filter == null) {
                filter = new ConditionState();
                attributeHolder.setFilter(filter);
            }
            if (edit != null) {
                edit.add(insertOrDeleteRange(filter, top, left, bottom, right, false));
            } else {
                insertCells(filter, top, left, bottom, right);
            }
            // The frozen column comes from the selection's bottom row, minus one when the last row
            // is anchored.
            attributeHolder.setFrozenColumn(anchorTop ? selection.getBottom() - 1 : selection.getBottom());
        }
        // When the left edge moves left, the entries move right by oldLeft - left. For example,
        // with oldLeft 5 and left 3, the old entry 0 lands at index 2. The array keeps its old
        // length, so entries pushed past the end are dropped.
        if (left < oldLeft) {
            // columns added at the left move the stored column values to the right
            if (borderRefs != null) {
                if (edit != null) {
                    edit.add(new SettingSwapAction(this, borderRefs, 14));
                }
                int len = borderRefs.length;
                int[] newRefs = new int[len];
                int j = 0;
                for (int i = oldLeft - left; i < right - left + 1; i++) {
                    if (i < len && j < len) {
                        newRefs[i] = borderRefs[j++];
                    }
                }
                borderRefs = newRefs;
            }
            if (notes != null) {
                if (edit != null) {
                    edit.add(new SettingSwapAction(this, notes, 17));
                }
                int len = notes.length;
                String[] newNotes = new String[len];
                int j = 0;
                for (int i = oldLeft - left; i < right - left + 1; i++) {
                    if (i < len && j < len) {
                        newNotes[i] = notes[j++];
                    }
                }
                notes = newNotes;
            }
        }
        // lastRange holds the bounds before this call. applyRangeAttrs with defer subtracts it, so
        // only newly covered cells are styled.
        lastRange = new CellRange(oldTop, oldLeft, oldBottom, oldRight);
        // The booleans report growth at the left, right and bottom. The integers are those growth
        // amounts plus the old width. Negative amounts mean the list shrank on that side.
        applyBorderRange(oldLeft - left > 0, right - oldRight > 0, bottom - oldBottom > 0, bottom - oldBottom,
                oldLeft - left, right - oldRight, edit, oldRight - oldLeft + 1);
        refreshStyles(edit, right - oldRight > 0, oldLeft, oldRight);
        sheet.addDirtyRect(selection.getTop(), selection.getLeft(), selection.getBottom(), selection.getRight(), 17592186044416L);
        sheet.markDirty(4194304L);
    }

    /**
     * Updates the styles of the columns added at the right.
     */
    public void refreshStyles(CompoundEdit edit, boolean fillStyle, int left, int right) {
        SheetFlags flags = sheet.getSheet().getSheetFlags();
        int row1 = selection.getRow1();
        int col1 = selection.getCol1();
        int row2 = selection.getRow2();
        selection.getCol2();
        // Column styles are reapplied only when borderRefs has entries and columns were added at
        // the right.
        if (borderRefs != null && borderRefs.length > 0) {
            selection.getCol1();
            int col2 = selection.getCol2();
            int _row1 = row1;
            int _row2 = row2;
            // The first row is skipped when anchorLeft is set, and the last row when anchorTop is
            // set, so these rows keep their own borders.
            if (anchorLeft) {
                _row1++;
            }
            if (anchorTop) {
                _row2--;
            }
            if (fillStyle) {
                // The name resolved for the old columns decides whether its style already supplies
                // a bottom border with a line style. If it does, the bottom-cell reset below is
                // skipped.
                String text = resolveName(left, right, flags, col1);
                boolean textOk = false;
                if (text != null) {
                    CellStyle2 s_l = flags.getCellStyleFlag(filterStyle.getStyleIndex(text), true);
                    if (s_l != null && s_l.hasBottomBorder && s_l.bottomStyle != -1) {
                        textOk = true;
                    }
                }
                CellStyle2 s_l = null;
                if (borderIds != null) {
                    s_l = flags.getCellStyleFlag(borderIds[0], true);
                }
                // Only the columns added beyond the old right edge are restyled. _col indexes
                // borderRefs relative to the current left edge.
                for (int i = right + 1; i <= col2; i++) {
                    int _col = i - selection.getCol1();
                    if (borderRefs != null && borderRefs[_col] > -1) {
                        CellStyle2 _s = flags.getCellStyleFlag(borderRefs[_col], true);
                        sheet.applyStyleRange(_row1, i, _row2, i, _s, edit);
                        if (anchorLeft && _s != null) {
                            CellStyle2 first = (CellStyle2) _s.clone();
                            // On the first row, a left border with a line style is cleared by
                            // setting its style to -1.
                            if (first.hasLeftBorder && first.leftStyle != -1) {
                                first.leftStyle = -1;
                                sheet.applyStyleRange(_row1, i, _row1, i, first, edit);
                            }
                        }
                        // bottom cell
                        if (!textOk && (s_l == null || s_l.hasBottomBorder && s_l.bottomStyle == -1)) {
                            CellStyle2 last = flags.getCellStyle(sheet.getCellKey(_row2, i));
                            if (last != null) {
                                CellStyle2 cleared = (CellStyle2) last.clone();
                                cleared.reset();
                                cleared.hasBottomBorder = true;
                                sheet.applyCellStyle(_row2, i, cleared, edit);
                            }
                        }
                    }
                }
            }
        }
        applyRangeAttrs(edit, true);
    }

    /**
     * Picks a name shared by the given columns, judged by equal borderRefs and equal notes.
     * Indexes are relative to col1, except in the widest case. When no style was found and
     * borderIds[0] or labels is set, the first label is returned instead, or null when labels is
     * null.
     */
    private String resolveName(int left, int right, SheetFlags stylelistmanager, int col1) {
        boolean iseverejudge = false;
        int akey = -1;
        String tack = null;
        int distance = right - left + 1;
        if (!iseverejudge) {
            // A single column resolves only when its borderRefs entry is positive, and then
            // returns null because tack is left unset.
            if (distance == 1 && borderRefs[0] > 0) {
                CellStyle2 keystyle = null;
                Object keycolor = null;
                CellStyle2 stylefill = new CellStyle2(sheet);
                if (notes != null && notes[0] != null) {
                    keystyle = stylelistmanager.getCellStyle(filterStyle.getStyleIndex(notes[0]));
                    keystyle.textSet = true;
                    keystyle.textRef = filterStyle.getTextIndex(filterStyle.getName(notes[0]));
                }
                CellStyle2 borderstyle = stylelistmanager.getCellStyle(borderRefs[0]);
                if (keystyle == null && borderstyle == null) {
                    int noStyle = -1;
                }
                if (keystyle != null) {
                    stylefill.mergeFrom(keystyle);
                }
                if (borderstyle != null) {
                    stylefill.mergeFrom(borderstyle);
                }
                akey = stylelistmanager.indexOfStyle(stylefill);
                iseverejudge = true;
            }
            // For two or three columns, every column must match the first one's borderRefs entry.
            // A column whose notes match sets tack to the first column's note.
            if (distance <= 3 && distance > 1) {
                boolean isanalogy = true;
                for (int i = left; i <= right; i++) {
                    if (borderRefs[i - col1] != borderRefs[left - col1]) {
                        isanalogy = false;
                        iseverejudge = false;
                        break;
                    }
                    if (notes == null || notes[i - col1] == null && notes[left - col1] == null
                            || notes[i - col1] != null && notes[i - col1].equals(notes[left - col1])) {
                        iseverejudge = true;
                        tack = notes == null ? null : notes[left - col1];
                    }
                }
                if (iseverejudge) {
                    CellStyle2 keystyle = null;
                    Object keycolor = null;
                    CellStyle2 stylefill = new CellStyle2(sheet);
                    if (notes != null && notes[left - col1] != null) {
                        keystyle = stylelistmanager.getCellStyle(filterStyle.getStyleIndex(notes[left - col1]));
                        keystyle.textSet = true;
                        keystyle.textRef = filterStyle.getTextIndex(filterStyle.getName(notes[left - col1]));
                    }
                    CellStyle2 borderstyle = stylelistmanager.getCellStyle(borderRefs[left - col1]);
                    if (keystyle == null && borderstyle == null) {
                        int noStyle = -1;
                    }
                    if (keystyle != null) {
                        stylefill.mergeFrom(keystyle);
                    }
                    if (borderstyle != null) {
                        if (borderstyle.hasBorder() && !isanalogy) {
                            // keep the border flags but drop their line styles
                            CellStyle2 bordermain = (CellStyle2) borderstyle.clone();
                            if (bordermain.hasLeftBorder && bordermain.leftStyle >= 0) {
                                bordermain.hasLeftBorder = true;
                                bordermain.leftStyle = -1;
                            }
                            if (bordermain.hasTopBorder && bordermain.topStyle >= 0) {
                                bordermain.hasTopBorder = true;
                                bordermain.topStyle = -1;
                            }
                            if (bordermain.hasRightBorder && bordermain.rightStyle >= 0) {
                                bordermain.hasRightBorder = true;
                                bordermain.rightStyle = -1;
                            }
                            if (bordermain.hasBottomBorder && bordermain.bottomStyle >= 0) {
                                bordermain.hasBottomBorder = true;
                                bordermain.bottomStyle = -1;
                            }
                            stylefill.mergeFrom(bordermain);
                        } else {
                            stylefill.mergeFrom(borderstyle);
                        }
                    }
                    akey = stylelistmanager.indexOfStyle(stylefill);
                }
            }
            // Four columns need two matching pairs that start from the same column. The first such
            // column supplies the style and the name.
            if (distance == 4) {
                int analogycount = 0;
                for (int i = left; i <= right; i++) {
                    for (int j = i + 1; j <= right; j++) {
                        if (borderRefs[i - col1] == borderRefs[j - col1] && (notes == null
                                || notes[i - col1] == null && notes[j - col1] == null
                                || notes[i - col1] != null && notes[i - col1].equals(notes[j - col1]))) {
                            analogycount++;
                        }
                        if (analogycount == 2) {
                            CellStyle2 keystyle = null;
                            Object keycolor = null;
                            CellStyle2 stylefill = new CellStyle2(sheet);
                            if (notes != null && notes[i - col1] != null) {
                                keystyle = stylelistmanager.getCellStyle(filterStyle.getStyleIndex(notes[i - col1]));
                                keystyle.textSet = true;
                                keystyle.textRef = filterStyle.getTextIndex(filterStyle.getName(notes[i - col1]));
                            }
                            CellStyle2 borderstyle = stylelistmanager.getCellStyle(borderRefs[i - col1]);
                            if (keystyle == null && borderstyle == null) {
                                int noStyle = -1;
                            }
                            if (keystyle != null) {
                                stylefill.mergeFrom(keystyle);
                            }
                            if (borderstyle != null) {
                                stylefill.mergeFrom(borderstyle);
                            }
                            akey = stylelistmanager.indexOfStyle(stylefill);
                            int judged = 1;
                            tack = notes == null ? null : notes[i - col1];
                            break;
                        }
                    }
                    if (analogycount == 2) {
                        break;
                    }
                    analogycount = 0;
                }
            }
            // wider lists only compare their last five columns
            if (distance > 4) {
                // For wider lists only the last five columns are compared, and startrow is an
                // index into the arrays, not a row. For example, with distance 7 and left equal to
                // col1, indexes 2 to 6 are compared.
                int startrow = distance - 5 + left - col1;
                int endrow = startrow + 5;
                int analogycount = 0;
                for (int i = startrow; i < endrow; i++) {
                    for (int j = i + 1; j < endrow; j++) {
                        if (borderRefs[i] == borderRefs[j] && (notes == null
                                || notes[i] == null && notes[j] == null
                                || notes[i] != null && notes[i].equals(notes[j]))) {
                            analogycount++;
                        }
                        if (analogycount == 2) {
                            CellStyle2 keystyle = null;
                            Object keycolor = null;
                            CellStyle2 stylefill = new CellStyle2(sheet);
                            if (notes != null && notes[i] != null) {
                                keystyle = stylelistmanager.getCellStyle(filterStyle.getStyleIndex(notes[i]));
                                keystyle.textSet = true;
                                keystyle.textRef = filterStyle.getTextIndex(filterStyle.getName(notes[i]));
                            }
                            CellStyle2 borderstyle = stylelistmanager.getCellStyle(borderRefs[i]);
                            if (keystyle == null && borderstyle == null) {
                                int noStyle = -1;
                            }
                            if (keystyle != null) {
                                stylefill.mergeFrom(keystyle);
                            }
                            if (borderstyle != null) {
                                stylefill.mergeFrom(borderstyle);
                            }
                            akey = stylelistmanager.indexOfStyle(stylefill);
                            int judged = 1;
                            tack = notes == null ? null : notes[i];
                            break;
                        }
                    }
                    if (analogycount == 2) {
                        break;
                    }
                    analogycount = 0;
                }
            }
        }
        // akey stays negative when no combined style was found, or when indexOfStyle found no
        // match.
        if ((borderIds != null && borderIds[0] > 0 || labels != null) && akey < 0) {
            tack = labels == null ? null : labels[0];
        }
        return tack;
    }

    /**
     * Applies the list border attributes, to the whole range or only to the part added since the last range.
     */
    public void applyRangeAttrs(CompoundEdit edit, boolean defer) {
        if (borderIds == null) {
            return;
        }
        SheetFlags sf = sheet.getSheet().getSheetFlags();
        CellRange[] sync = { selection };
        if (defer) {
            if (lastRange == null) {
                return;
            }
            sync = selection.subtract(lastRange);
        }
        if (sync == null) {
            return;
        }
        for (int ha = 0; ha < sync.length; ha++) {
            CellRange cell = sync[ha];
            int row1 = cell.getRow1();
            int col1 = cell.getCol1();
            int row2 = cell.getRow2();
            int col2 = cell.getCol2();
            int styleId = borderIds[1];
            // The first row of the selection takes only the bottom border of the style in
            // borderIds[3].
            if (anchorLeft && borderIds[3] > 0 && row1 == selection.getRow1()) {
                CellStyle2 borderstyle = sf.getCellStyleFlag(borderIds[3], true);
                CellStyle2 newstyle = new CellStyle2(sheet);
                newstyle.hasBottomBorder = true;
                newstyle.bottomStyle = borderstyle.bottomStyle;
                newstyle.bottomColor = borderstyle.bottomColor;
                newstyle.bottomColorIndex = borderstyle.bottomColorIndex;
                newstyle.mode = 2;
                sheet.applyStyleRange(row1, col1, row1, col2, newstyle, edit);
            }
            // The last row of the selection takes only the left border of the style in
            // borderIds[5]. This happens when that row is anchored, or when updates are deferred
            // and autoSelect is set.
            if ((anchorTop || deferUpdates && autoSelect) && borderIds[5] > 0 && row2 == selection.getRow2()) {
                CellStyle2 borderstyle = sf.getCellStyleFlag(borderIds[5], true);
                CellStyle2 newstyle = new CellStyle2(sheet);
                newstyle.hasLeftBorder = true;
                newstyle.leftStyle = borderstyle.leftStyle;
                newstyle.leftColor = borderstyle.leftColor;
                newstyle.leftColorIndex = borderstyle.leftColorIndex;
                newstyle.mode = 1;
                sheet.applyStyleRange(row2, col1, row2, col2, newstyle, edit);
            }
        }
    }

    /**
     * Copies each side of the style in borderIds[1] as a separate one-sided style; borderMask 1,
     * 2, 4 and 8 selects the left, right, top and bottom side. The left side goes to row t from l
     * to r, right to row b, top to column l, and bottom to column r.
     */
    private void copyEdgeBorders(CompoundEdit edit, int t, int l, int b, int r) {
        CellStyle2 temple = sheet.getSheet().getSheetFlags().getStyle(borderIds[1]);
        if (temple == null) {
            return;
        }
        if (temple.hasLeftBorder && temple.leftBorderStyle != -1) {
            CellStyle2 s = new CellStyle2(sheet);
            s.hasLeftBorder = true;
            s.leftBorderStyle = temple.leftBorderStyle;
            s.leftBorderColor = temple.leftBorderColor;
            s.leftBorderWidth = temple.leftBorderWidth;
            s.borderMask = 1;
            sheet.setRangeStyle(t, l, t, r, s, edit);
        }
        if (temple.hasRightBorder && temple.rightBorderStyle != -1) {
            CellStyle2 s = new CellStyle2(sheet);
            s.hasRightBorder = true;
            s.rightBorderStyle = temple.rightBorderStyle;
            s.rightBorderColor = temple.rightBorderColor;
            s.rightBorderWidth = temple.rightBorderWidth;
            s.borderMask = 2;
            sheet.setRangeStyle(b, l, b, r, s, edit);
        }
        if (temple.hasTopBorder && temple.topBorderStyle != -1) {
            CellStyle2 s = new CellStyle2(sheet);
            s.hasTopBorder = true;
            s.topBorderStyle = temple.topBorderStyle;
            s.topBorderColor = temple.topBorderColor;
            s.topBorderWidth = temple.topBorderWidth;
            s.borderMask = 4;
            sheet.setRangeStyle(t, l, b, l, s, edit);
        }
        if (temple.hasBottomBorder && temple.bottomBorderStyle != -1) {
            CellStyle2 s = new CellStyle2(sheet);
            s.hasBottomBorder = true;
            s.bottomBorderStyle = temple.bottomBorderStyle;
            s.bottomBorderColor = temple.bottomBorderColor;
            s.bottomBorderWidth = temple.bottomBorderWidth;
            s.borderMask = 8;
            sheet.setRangeStyle(t, r, b, r, s, edit);
        }
    }

    /**
     * Writes cleared borders, with a style of -1, for each side that the style in borderIds[1]
     * defines. columnStyles is indexed from leftCol, so it needs at least rightCol - leftCol + 1
     * entries.
     */
    public void applyBorders(int topRow, int leftCol, int bottomRow, int rightCol, CompoundEdit edit, int[] columnStyles) {
        if (borderIds == null) {
            return;
        }
        boolean extendLeft = true;
        boolean extendRight = true;
        SheetFlags sf = sheet.getSheet().getSheetFlags();
        // A top border on the first column's style keeps the left edge from being cleared, and a
        // bottom border on the last column's style does the same for the right edge.
        if (columnStyles != null) {
            CellStyle2 lastStyle = sf.getStyle(columnStyles[rightCol - leftCol]);
            if (lastStyle != null && lastStyle.hasBottomBorder && lastStyle.bottomBorderStyle != -1) {
                extendRight = false;
            }
            CellStyle2 firstStyle = sf.getStyle(columnStyles[0]);
            if (firstStyle != null && firstStyle.hasTopBorder && firstStyle.topBorderStyle != -1) {
                extendLeft = false;
            }
        }
        if (borderIds[1] > 0) {
            CellStyle2 s;
            CellStyle2 temple = sheet.getSheet().getSheetFlags().getStyle(borderIds[1]);
            if (temple.hasLeftBorder && temple.leftBorderStyle != -1) {
                s = new CellStyle2(sheet);
                s.hasLeftBorder = true;
                s.leftBorderStyle = -1;
                s.borderMask = 1;
                sheet.setRangeStyle(topRow, leftCol, topRow, rightCol, s, edit);
            }
            if (temple.hasRightBorder && temple.rightBorderStyle != -1) {
                s = new CellStyle2(sheet);
                s.hasRightBorder = true;
                s.rightBorderStyle = -1;
                s.borderMask = 2;
                if (columnStyles != null) {
                    // Columns whose own style already has a right border are skipped, and those
                    // cells keep their border.
                    for (int i = leftCol; i <= rightCol; ++i) {
                        CellStyle2 columnStyle = sf.getStyle(columnStyles[i - leftCol]);
                        if (columnStyle != null && columnStyle.hasRightBorder && columnStyle.rightBorderStyle != -1) continue;
                        sheet.applyCellStyle(bottomRow, i, s, edit);
                    }
                } else {
                    sheet.setRangeStyle(bottomRow, leftCol, bottomRow, rightCol, s, edit);
                }
            }
            if (temple.hasTopBorder && temple.topBorderStyle != -1 && extendLeft) {
                s = new CellStyle2(sheet);
                s.hasTopBorder = true;
                s.topBorderStyle = -1;
                s.borderMask = 4;
                sheet.setRangeStyle(topRow, leftCol, bottomRow, leftCol, s, edit);
            }
            if (temple.hasBottomBorder && temple.bottomBorderStyle != -1 && extendRight) {
                s = new CellStyle2(sheet);
                s.hasBottomBorder = true;
                s.bottomBorderStyle = -1;
                s.borderMask = 8;
                sheet.setRangeStyle(topRow, rightCol, bottomRow, rightCol, s, edit);
            }
        }
    }

    /**
     * Restyles the selection's header rows (top), trailing rows (bottom) and trailing columns
     * (left), taking row styles from borderRefs and notes, which are indexed by row offset from
     * the selection's start row. An anchored first column and an anchored last column are styled
     * on their own first and then left out of the later passes.
     */
    private void applyBorderRange(boolean top, boolean bottom, boolean left, int leftCount, int topCount, int bottomCount, CompoundEdit edit, int mode) {
        // There is nothing to apply when no border, label, reference or note data is set.
        if (borderIds == null && labels == null && borderRefs == null && notes == null) {
            return;
        }
        StyleManager styleManager = (StyleManager) sheet.getSheet().findEntry(1);
        int l = selection.getStartColumn();
        int t = selection.getStartRow();
        int r = selection.getEndColumn();
        int b = selection.getEndRow();
        // left2, top2 and bottom2 mark the edges of the untouched body. Trailing columns run from
        // left2+1 to r, header rows from t to top2-1, and trailing rows from bottom2+1 to b. A
        // negative count is treated as zero.
        int left2 = r - (leftCount > 0 ? leftCount : 0);
        int bottom2 = b - (bottomCount > 0 ? bottomCount : 0);
        int top2 = t + (topCount > 0 ? topCount : 0);
        SheetFlags sf = sheet.getSheetFlags();
        if (anchorLeft) {
            int cellStyleId = -1;
            int tmpBorderId = -1;
            int tmpBottomId = -1;
            if (borderIds != null) {
                if (borderIds[2] > 0) {
                    cellStyleId = borderIds[2];
                } else if (borderIds[0] > 0) {
                    cellStyleId = borderIds[0];
                }
                if (borderIds[3] > 0) {
                    tmpBottomId = borderIds[3];
                }
            }
            if (labels != null) {
                tmpBorderId = styleManager.getStyleIndex(labels[1]);
            }
            if (cellStyleId > 0 || tmpBorderId > 0 || tmpBottomId > 0) {
                // 记录原有单元格信息  l, t, l, b
                if (edit != null) {
                    edit.addEdit(new CellRangeUndo(sheet, l, t, l, b));
                }
                if (top) {
                    for (int row = t; row < top2; ++row) {
                        CellStyle2 columnStyle = sf.getStyle(cellStyleId);
                        CellStyle2 labelStyle = sf.getStyle(tmpBorderId);
                        CellStyle2 bottomStyle = sf.getStyle(tmpBottomId);
                        CellStyle2 current = sf.getStyle(sheet.getCellValueIndex(row, l));
                        CellStyle2 underneathCell = new CellStyle2(sheet);
                        if (current != null) {
                            underneathCell.merge(current);
                        }
                        // The style parts are layered in a fixed order: existing cell, label,
                        // column, then bottom.
                        underneathCell.merge(labelStyle);
                        underneathCell.merge(columnStyle);
                        underneathCell.merge(bottomStyle);
                        sheet.setCellEntry(row, l, sf.countStyle(underneathCell));
                    }
                }
                if (bottom) {
                    for (int row = bottom2 + 1; row <= b; ++row) {
                        CellStyle2 columnStyle = sf.getStyle(cellStyleId);
                        CellStyle2 labelStyle = sf.getStyle(tmpBorderId);
                        CellStyle2 bottomStyle = sf.getStyle(tmpBottomId);
                        CellStyle2 current = sf.getCellStyleFlag(sheet.getCellValueIndex(row, l), true);
                        CellStyle2 underneathCell = new CellStyle2(sheet);
                        if (current != null) {
                            underneathCell.merge(current);
                        }
                        underneathCell.merge(labelStyle);
                        underneathCell.merge(columnStyle);
                        underneathCell.merge(bottomStyle);
                        sheet.setCellEntry(row, l, sf.countStyle(underneathCell));
                    }
                }
            }
            // The anchored first column is finished, so the remaining passes start one column to
            // the right.
            ++l;
        }
        if (anchorTop) {
            int midBorderId = -1;
            int midCellId = -1;
            if (borderIds != null) {
                // The style of borderIds[4] is preferred, with borderIds[0] used when borderIds[4]
                // is not set.
                midBorderId = borderIds[4] > 0 ? borderIds[4] : (borderIds[0] > 0 ? borderIds[0] : -1);
            }
            if (labels != null) {
                midCellId = labels[2] != null ? styleManager.getStyleIndex(labels[2]) : styleManager.getStyleIndex(labels[0]);
            }
            if (midBorderId > 0 || midCellId > 0) {
                if (edit != null) {
                    edit.addEdit(new CellRangeUndo(sheet, r, t, r, b));
                }
                if (top) {
                    for (int top3 = t; top3 < top2; ++top3) {
                        sheet.setCellEntry(top3, r, midBorderId);
                    }
                }
                if (bottom) {
                    for (int b2 = bottom2 + 1; b2 <= b; ++b2) {
                        sheet.setCellEntry(b2, r, midBorderId);
                    }
                }
            }
            // The anchored last column is finished, so the remaining passes stop one column to the
            // left, and the left pass works within this narrower range.
            --r;
        }

        // flag is the number of body rows between the header and trailing rows. For example, rows
        // 2 to 11 with topCount 1 and bottomCount 2 give top2 = 3, bottom2 = 9 and flag = 7.
        int flag = bottom2 - top2 + 1;
        // borderRefs must hold exactly one entry per selected row. A size mismatch stops the
        // method after the anchored columns have already been styled.
        if (borderRefs != null && borderRefs.length != b - t + 1) {
            return;
        }
        // Created lazily, with every entry set to -1, meaning no style for that row.
        if (borderRefs == null) {
            borderRefs = new int[b - t + 1];
            fillArray(borderRefs, -1);
        }
        boolean found = false;
        int selStyleId = -1;
        int selStyleId2 = -1;
        String selNote = null;
        if (top || bottom) {
            // 批量数分支
            if (!found) {
                if (flag == 1 && borderRefs[0] > 0) {
                    CellStyle2 regularFont = null;
                    CellStyle2 s = new CellStyle2(sheet);
                    if (notes != null && notes[0] != null) {
                        regularFont = sf.getStyle(styleManager.getStyleIndex(notes[0]));
                        regularFont.hasNamedStyle = true;
                        regularFont.namedStyleIndex = styleManager.getNameIndex(styleManager.getNamedStyle(notes[0]));
                    }
                    CellStyle2 refStyle = sf.getStyle(borderRefs[0]);
                    if (regularFont == null && refStyle == null) {
                        selStyleId = -1;
                    }
                    if (regularFont != null) {
                        s.merge(regularFont);
                    }
                    if (refStyle != null) {
                        s.merge(refStyle);
                    }
                    selStyleId = sf.countStyle(s);
                    found = true;
                }
                // Two or three body rows: every row must carry the same borderRefs id, or found is
                // cleared. When the ids match but the notes differ, the borders are stripped from
                // the copied style so that inner row borders are not repeated into the header and
                // trailing rows.
                if (flag <= 3 && flag > 1) { // 行数2至3时
                    boolean divideAllSame = true;
                    for (int i = top2; i <= bottom2; ++i) {
                        if (borderRefs[i - t] != borderRefs[top2 - t]) {
                            divideAllSame = false;
                            found = false;
                            break;
                        }
                        if (notes == null || notes[i - t] == null && notes[top2 - t] == null
                                || notes[i - t] != null && notes[i - t].equals(notes[top2 - t])) {
                            found = true;
                            selStyleId2 = borderRefs[top2 - t];
                            selNote = notes == null ? null : notes[top2 - t];
                        }
                    }
                    if (found) {
                        CellStyle2 regularFont = null;
                        CellStyle2 s = new CellStyle2(sheet);
                        if (notes != null && notes[top2 - t] != null) {
                            regularFont = sf.getStyle(styleManager.getStyleIndex(notes[top2 - t]));
                            regularFont.hasNamedStyle = true;
                            regularFont.namedStyleIndex = styleManager.getNameIndex(styleManager.getNamedStyle(notes[top2 - t]));
                        }
                        CellStyle2 refStyle = sf.getStyle(borderRefs[top2 - t]);

                        if (regularFont == null && refStyle == null) {
                            selStyleId = -1;
                        }
                        if (regularFont != null) {
                            s.merge(regularFont);
                        }
                        if (refStyle != null) {
                            if (refStyle.hasBorder() && !divideAllSame) {
                                // use a copy of the style with every border cleared
                                CellStyle2 cellStyle2 = (CellStyle2) refStyle.clone();
                                if (cellStyle2.hasLeftBorder && cellStyle2.leftBorderStyle >= 0) {
                                    cellStyle2.hasLeftBorder = true;
                                    cellStyle2.leftBorderStyle = -1;
                                }
                                if (cellStyle2.hasTopBorder && cellStyle2.topBorderStyle >= 0) {
                                    cellStyle2.hasTopBorder = true;
                                    cellStyle2.topBorderStyle = -1;
                                }
                                if (cellStyle2.hasBottomBorder && cellStyle2.bottomBorderStyle >= 0) {
                                    cellStyle2.hasBottomBorder = true;
                                    cellStyle2.bottomBorderStyle = -1;
                                }
                                if (cellStyle2.hasRightBorder && cellStyle2.rightBorderStyle >= 0) {
                                    cellStyle2.hasRightBorder = true;
                                    cellStyle2.rightBorderStyle = -1;
                                }
                                s.merge(cellStyle2);
                                selStyleId2 = sf.countStyle(cellStyle2);
                            } else {
                                s.merge(refStyle);
                            }
                        }

                        selStyleId = sf.countStyle(s);
                    }
                }
                // Exactly four body rows: the first row whose style and note match two of the rows
                // after it supplies the style. If no row qualifies, found stays false and the
                // fallback below applies.
                if (flag == 4) { //批量数位4时
                    int sameCount = 0;
                    for (int i = top2; i <= bottom2; ++i) {
                        for (int m = i + 1; m <= bottom2; ++m) {
                            if (borderRefs[i - t] == borderRefs[m - t] && (notes == null
                                    || notes[i - t] == null && notes[m - t] == null
                                    || notes[i - t] != null && notes[i - t].equals(notes[m - t]))) {
                                ++sameCount;
                            }
                            if (sameCount != 2) continue;
                            CellStyle2 regularFont = null;
                            CellStyle2 s = new CellStyle2(sheet);
                            if (notes != null && notes[i - t] != null) {
                                regularFont = sf.getStyle(styleManager.getStyleIndex(notes[i - t]));
                                regularFont.hasNamedStyle = true;
                                regularFont.namedStyleIndex = styleManager.getNameIndex(styleManager.getNamedStyle(notes[i - t]));
                            }
                            CellStyle2 refStyle = sf.getStyle(borderRefs[i - t]);
                            if (regularFont == null && refStyle == null) {
                                selStyleId = -1;
                            }
                            if (regularFont != null) {
                                s.merge(regularFont);
                            }
                            if (refStyle != null) {
                                s.merge(refStyle);
                                selStyleId2 = borderRefs[i - t];
                            }
                            selStyleId = sf.countStyle(s);
                            found = true;
                            selNote = notes == null ? null : notes[i - t];
                            break;
                        }
                        if (sameCount == 2) break;
                        sameCount = 0;
                    }
                }
                // Five or more body rows: only a five-entry window of borderRefs is searched, and
                // it is indexed directly rather than relative to t. For example, with flag 7 and
                // topCount 1, begin is 3 and end is 8, so entries 3 to 7 are compared.
                if (flag > 4) { //批量数大于4时
                    int begin = flag - 5 + topCount;
                    int end = begin + 5;
                    int sameCount = 0;
                    // sameCount counts how many later entries in the window match entry i, for
                    // both style id and note. It is reset for each i, so a style is chosen only
                    // when one entry has two matches among the entries after it.
                    for (int i = begin; i < end; ++i) {
                        for (int j = i + 1; j < end; ++j) {
                            if (borderRefs[i] == borderRefs[j] && (notes == null || notes[i] == null && notes[j] == null
                                    || notes[i] != null && notes[i].equals(notes[j]))) {
                                ++sameCount;
                            }
                            if (sameCount != 2) continue;
                            CellStyle2 regularFont = null;
                            CellStyle2 s = new CellStyle2(sheet);
                            if (notes != null && notes[i] != null) {
                                regularFont = sf.getStyle(styleManager.getStyleIndex(notes[i]));
                                regularFont.hasNamedStyle = true;
                                regularFont.namedStyleIndex = styleManager.getNameIndex(styleManager.getNamedStyle(notes[i]));
                            }
                            CellStyle2 refStyle = sf.getStyle(borderRefs[i]);
                            if (regularFont == null && refStyle == null) {
                                selStyleId = -1;
                            }
                            if (regularFont != null) {
                                s.merge(regularFont);
                            }
                            if (refStyle != null) {
                                s.merge(refStyle);
                            }
                            selStyleId = sf.countStyle(s);
                            found = true;
                            selStyleId2 = borderRefs[i];
                            selNote = notes == null ? null : notes[i];
                            break;
                        }
                        if (sameCount == 2) break;
                        sameCount = 0;
                    }
                }
            }
            // fall back to the whole-range style when no repeated style was found
            if ((borderIds != null && borderIds[0] > 0 || labels != null) && selStyleId < 0) {
                CellStyle2 regularFont = null;
                CellStyle2 s = new CellStyle2(sheet);
                if (labels != null) {
                    regularFont = sf.getStyle(styleManager.getStyleIndex(labels[0]));
                }
                CellStyle2 newsMidCellStyle = borderIds != null ? sf.getStyle(borderIds[0]) : null;
                if (regularFont == null && newsMidCellStyle == null) {
                    selStyleId = -1;
                }
                if (regularFont != null) {
                    s.merge(regularFont);
                }
                if (newsMidCellStyle != null) {
                    s.merge(newsMidCellStyle);
                }
                selStyleId = sf.countStyle(s);

                found = true;
                selStyleId2 = borderIds != null ? borderIds[0] : -1;
                selNote = labels == null ? null : labels[0];
            }
        }
        if (left) {
            if (edit != null) {
                edit.addEdit(new CellRangeUndo(sheet, left2 + 1, t, r, b));
            }
            for (int i = left2 + 1; i <= r; ++i) {
                for (int j = t; j <= b; ++j) {
                    int newStyle = -1;
                    if (notes != null && styleManager != null) {
                        newStyle = styleManager.getStyleIndex(notes[j - t]);
                    }
                    if (borderRefs[j - t] <= 0 && newStyle <= 0) continue;
                    CellStyle2 regularFont = borderIds != null ? sf.getStyle(borderIds[1]) : null;
                    CellStyle2 newsMidCellStyle = sf.getStyle(borderRefs[j - t]);
                    CellStyle2 cellStyle2 = sf.getStyle(newStyle);
                    CellStyle2 mainCell = sf.getCellStyleFlag(sheet.getCellValueIndex(j, i), true);
                    CellStyle2 leftCell = sf.getCellStyleFlag(sheet.getCellValueIndex(j, i - 1), true);
                    CellStyle2 news = new CellStyle2(sheet);
                    if (mainCell != null) {
                        news.merge(mainCell);
                    }
                    news.merge(cellStyle2);
                    // While deferUpdates is set, the left border is dropped from a copy of the row
                    // style, unless borderIds[5] names a style that has its own left border. The
                    // shared style in the table is not modified.
                    if (deferUpdates && newsMidCellStyle != null && newsMidCellStyle.hasLeftBorder) {
                        newsMidCellStyle = (CellStyle2) newsMidCellStyle.clone();
                        if (borderIds != null && borderIds.length >= 6 && borderIds[5] > 0) {
                            CellStyle2 news2 = sf.getCellStyleFlag(borderIds[5], true);
                            if (!news2.hasLeftBorder || news2.leftBorderStyle == -1) {
                                newsMidCellStyle.resetLeft();
                            }
                        } else {
                            newsMidCellStyle.resetLeft();
                        }
                    }
                    // carry the neighbouring cell's top and bottom borders over
                    if (leftCell != null) {
                        CellStyle2 addedCell = null;
                        if (leftCell.hasTopBorder && leftCell.topBorderStyle != -1) {
                            if (addedCell == null) {
                                addedCell = new CellStyle2(sheet);
                            }
                            addedCell.hasTopBorder = true;
                            addedCell.topBorderStyle = leftCell.topBorderStyle;
                            addedCell.topBorderWidth = leftCell.topBorderWidth;
                            addedCell.topBorderColor = leftCell.topBorderColor;
                        }
                        if (leftCell.hasBottomBorder && leftCell.bottomBorderStyle != -1) {
                            if (addedCell == null) {
                                addedCell = new CellStyle2(sheet);
                            }
                            addedCell.hasBottomBorder = true;
                            addedCell.bottomBorderStyle = leftCell.bottomBorderStyle;
                            addedCell.bottomBorderWidth = leftCell.bottomBorderWidth;
                            addedCell.bottomBorderColor = leftCell.bottomBorderColor;
                        }
                        news.merge(addedCell);
                    }
                    news.merge(newsMidCellStyle);
                    // The rightmost column takes a cleared right border only when style
                    // borderIds[1] explicitly clears it.
                    if (i == r && regularFont != null && regularFont.hasRightBorder && regularFont.rightBorderStyle == -1) {
                        news.hasRightBorder = true;
                        news.rightBorderStyle = -1;
                    }
                    sheet.setCellEntry(j, i, sf.countStyle(news));
                }
            }
        }

        if (top && found && selStyleId > 0) {
            if (edit != null) {
                edit.addEdit(new CellRangeUndo(sheet, l, t, r, top2 - 1));
            }
            for (int j = t; j <= top2 - 1; ++j) {
                for (int k = l; k <= r; ++k) {
                    CellStyle2 regularFont = borderIds != null ? sf.getStyle(borderIds[1]) : null;
                    CellStyle2 newsMidCellStyle = sf.getStyle(selStyleId);
                    CellStyle2 cellStyle2 = sf.getStyle(sheet.getCellValueIndex(j, k));
                    CellStyle2 s2 = new CellStyle2(sheet);
                    if (cellStyle2 != null) {
                        s2.merge(cellStyle2);
                    }
                    s2.merge(newsMidCellStyle);
                    // Outer left and right borders are cleared only when no note was chosen and
                    // borderIds[1] is absent or clears that side.
                    if (selNote == null && k == l && (regularFont == null || regularFont.hasLeftBorder && regularFont.leftBorderStyle == -1)) {
                        s2.hasLeftBorder = true;
                        s2.leftBorderStyle = -1;
                    }
                    if (selNote == null && k == r && (regularFont == null || regularFont.hasRightBorder && regularFont.rightBorderStyle == -1)) {
                        s2.hasRightBorder = true;
                        s2.rightBorderStyle = -1;
                    }
                    sheet.setCellEntry(j, k, sf.countStyle(s2));
                    // The row's reference is overwritten with the chosen style, so later calls
                    // find these rows sharing one style.
                    borderRefs[j - t] = selStyleId2;
                    if (notes == null) continue;
                    notes[j - t] = selNote;
                }
            }
        }

        if (bottom && found && selStyleId > 0) {
            if (edit != null) {
                edit.addEdit(new CellRangeUndo(sheet, l, bottom2 + 1, r, b));
            }
            for (int j = bottom2 + 1; j <= b; ++j) {
                for (int k = l; k <= r; ++k) {
                    CellStyle2 regularFont = borderIds != null ? sf.getStyle(borderIds[1]) : null;
                    CellStyle2 newsMidCellStyle = borderIds != null ? sf.getStyle(borderIds[3]) : null;
                    CellStyle2 cellStyle2 = sf.getStyle(selStyleId);
                    CellStyle2 s2 = sf.getStyle(sheet.getCellValueIndex(j, k));
                    CellStyle2 news = new CellStyle2(sheet);
                    // Unlike the header pass, the chosen style goes under the cell's existing
                    // style here, with the existing style merged on top of it.
                    news.merge(cellStyle2);
                    if (s2 != null) {
                        news.merge(s2);
                    }
                    if (selNote == null && k == l && (newsMidCellStyle == null || newsMidCellStyle.hasLeftBorder && newsMidCellStyle.leftBorderStyle == -1)) {
                        news.hasLeftBorder = false;
                        news.leftBorderStyle = -1;
                    }
                    boolean notin = false;
                    // A chosen note whose style has its own right border keeps that border on the
                    // last column.
                    if (selNote != null) {
                        CellStyle2 cs2 = sf.getCellStyleFlag(styleManager.getStyleIndex(selNote), true);
                        if (cs2 != null && cs2.hasRightBorder && cs2.rightBorderStyle != -1) {
                            notin = true;
                        }
                    }
                    if (!notin && k == r && (regularFont == null || regularFont.hasRightBorder && regularFont.rightBorderStyle == -1)) {
                        news.hasRightBorder = false;
                        news.rightBorderStyle = -1;
                    }
                    sheet.setCellEntry(j, k, sf.countStyle(news));
                    borderRefs[j - t] = selStyleId2;
                    if (notes == null) continue;
                    notes[j - t] = selNote;
                }
            }
        }
    }

	// Resizes the per-column arrays after the rows fromRow..toRow changed and
	// gives the affected entries unique names based on the neighbouring one.
	public void fillSeries(CompoundEdit undo, int fromRow, int toRow, int direction) {
		Vector<Object> values = new Vector<Object>();
		Vector<Object> batch = new Vector<Object>();
		int startRow = this.selection.getFirstRow();
		int startCol = this.selection.getLeft();
		int endRow = this.selection.getLastRow();
		int total = endRow - startRow + 1;
		int filled = toRow - fromRow + 1;
		values.setSize(total);
		// The undo edit records the arrays before any of them is replaced, so all four swaps must
		// be added ahead of the resize.
		if (undo != null) {
			undo.add(new SettingSwapAction(this, this.cellNames, 8));
			undo.add(new SettingSwapAction(this, this.colStyles, 13));
			undo.add(new SettingSwapAction(this, this.borderRefs, 14));
			undo.add(new SettingSwapAction(this, this.notes, 17));
		}
		if (this.cellNames != null && this.cellNames.length != total) {
			String[] tempNames = new String[total];
			int[] tempBorders = new int[total];
			String[] tempNotes = new String[total];
			if (this.borderRefs != null) {
				for (int i = this.borderRefs.length - 1; i >= 0; i--) {
					if (i < total) {
						tempBorders[i] = this.borderRefs[i];
					}
				}
			}
			if (this.notes != null) {
				for (int i = this.notes.length - 1; i >= 0; i--) {
					if (i < total) {
						tempNotes[i] = this.notes[i];
					}
				}
			}
			CellData[] tempItems = null;
			if (this.filterItems != null) {
				// The old items are only carried over when an undo edit is given. Without one, the
				// items start empty at the new length.
				if (undo != null && total != this.filterItems.length) {
					undo.add(new SettingSwapAction(this, this.filterItems, 20));
					tempItems = new CellData[total];
					int bound = Math.min(total, this.filterItems.length);
					for (int i = 0; i < bound; i++) {
						tempItems[i] = this.filterItems[i];
					}
				}
				else {
					tempItems = new CellData[total];
				}
			}
			int[] tempStyles = new int[total];
			int i = startRow;
			while (i < fromRow) {
				if (i - startRow < total && i - startRow < this.cellNames.length) {
					tempNames[i - startRow] = this.cellNames[i - startRow];
					if (this.colStyles != null) {
						tempStyles[i - startRow] = this.colStyles[i - startRow];
					}
					if (this.borderRefs != null && i - startRow < this.borderRefs.length) {
						tempBorders[i - startRow] = this.borderRefs[i - startRow];
					}
					if (this.notes != null && i - startRow < this.notes.length) {
						tempNotes[i - startRow] = this.notes[i - startRow];
					}
				}
				if (this.filterItems != null && i - startRow < total && i - startRow < this.filterItems.length) {
					tempItems[i - startRow] = this.filterItems[i - startRow];
				}
				++i;
			}
			// Shrinking: entries after toRow move back by the number of removed rows.
			if (total <= this.cellNames.length) {
				i = toRow + 1;
				// The loop runs past endRow by filled rows, because endRow already reflects the
				// smaller selection and the old entries sit filled positions further down.
				while (i <= endRow + filled) {
					if (i - startRow < this.cellNames.length && i - startRow - filled >= 0) {
						// Example: with startRow 0 and filled 2, the old entry at index 5 lands at
						// index 3.
						tempNames[i - startRow - filled] = this.cellNames[i - startRow];
						if (this.colStyles != null) {
							tempStyles[i - startRow - filled] = this.colStyles[i - startRow];
						}
						if (this.borderRefs != null && i - startRow < this.borderRefs.length) {
							tempBorders[i - startRow - filled] = this.borderRefs[i - startRow];
						}
						if (this.notes != null && i - startRow < this.notes.length) {
							tempNotes[i - startRow - filled] = this.notes[i - startRow];
						}
					}
					if (this.filterItems != null && i - startRow < this.filterItems.length && i - startRow - filled >= 0) {
						tempItems[i - startRow - filled] = this.filterItems[i - startRow];
					}
					++i;
				}
				this.cellNames = tempNames;
				if (this.colStyles != null) {
					this.colStyles = tempStyles;
				}
				if (this.borderRefs != null) {
					this.borderRefs = tempBorders;
				}
				if (this.borderRefs != null) {
					this.notes = tempNotes;
				}
				if (this.filterItems != null) {
					this.filterItems = tempItems;
				}
				if (this.filterItems != null) {
					// The cached indexes are rebuilt from the moved items, so a null item maps to
					// -1 and a present item maps to its getIndex().
					this.cachedIndexes = new int[this.filterItems.length];
					this.cachedIndexes = this.fillArray(this.cachedIndexes, -1);
					for (int k = 0; k < this.filterItems.length; k++) {
						this.cachedIndexes[k] = this.filterItems[k] == null ? -1 : this.filterItems[k]
								.getIndex();
					}
				}
				// Shrinking ends here, so the tail below for growing never runs when the arrays
				// got shorter or kept their length.
				return;
			}
			// Growing: entries after toRow move forward by filled, reading from i - startRow -
			// filled in the old arrays.
			for (i = toRow + 1; i <= endRow; ++i) {
				tempNames[i - startRow] = this.cellNames[i - startRow - filled];
				if (this.colStyles != null) {
					tempStyles[i - startRow] = this.colStyles[i - startRow - filled];
				}
				if (this.borderRefs != null && i - startRow - filled < this.borderRefs.length) {
					tempBorders[i - startRow] = this.borderRefs[i - startRow - filled];
				}
				if (this.notes != null && i - startRow - filled < this.notes.length) {
					tempNotes[i - startRow] = this.notes[i - startRow - filled];
				}
				if (this.filterItems == null || i - startRow - filled >= this.filterItems.length) {
					continue;
				}
				tempItems[i - startRow] = this.filterItems[i - startRow - filled];
			}
			// New trailing slots take the style in borderIds[2] when it is positive. Otherwise
			// they keep the 0 from the fresh int array.
			if (this.borderIds != null && this.borderIds[2] > 0) {
				for (int k = this.cellNames.length; k < total; k++) {
					tempStyles[k] = this.borderIds[2];
				}
			}
			this.cellNames = tempNames;
			if (this.colStyles != null) {
				this.colStyles = tempStyles;
			}
			if (this.borderRefs != null) {
				this.borderRefs = tempBorders;
			}
			if (this.notes != null) {
				this.notes = tempNotes;
			}
			if (this.filterItems != null) {
				this.filterItems = tempItems;
			}
			if (this.filterItems != null) {
				this.cachedIndexes = new int[this.filterItems.length];
				this.cachedIndexes = this.fillArray(this.cachedIndexes, -1);
				for (int k = 0; k < this.filterItems.length; k++) {
					this.cachedIndexes[k] = this.filterItems[k] == null ? -1 : this.filterItems[k]
							.getIndex();
				}
			}
		}
		// When cellNames was null, none of the resizing above ran, so every array is created here
		// at the current selection size.
		if (this.cellNames == null) {
			this.cellNames = new String[total];
		}
		if (this.colStyles == null || this.colStyles.length != total) {
			this.colStyles = new int[total];
			// Styles start at -1 rather than 0, and the same holds for cachedIndexes below.
			this.colStyles = this.fillArray(this.colStyles, -1);
		}
		if (this.filterItems == null || this.filterItems.length != total) {
			this.filterItems = new CellData[total];
		}
		if (this.cachedIndexes == null || this.cachedIndexes.length != total) {
			this.cachedIndexes = new int[total];
			this.cachedIndexes = this.fillArray(this.cachedIndexes, -1);
		}
		// A negative direction only resizes the arrays and gives no entries new names.
		if (direction < 0) {
			return;
		}
		int inserted = values.size();
		for (int k = startRow; k < fromRow; k++) {
			Object val = this.readCellValue(startCol, k, true);
			// When toRow is -1, empty cells above the change are skipped so they do not take up
			// slots in the name list.
			if (toRow == -1) {
				if (val.equals("")) {
					continue;
				}
			}
			if (inserted > k - startRow) {
				values.setElementAt(val, k - startRow);
			}
		}
		for (int i = this.selection.getTop(); i <= endRow; ++i) {
			batch.add(this.readCellValue(startCol, i, false));
		}
		for (int i = toRow + 1; i <= endRow; ++i) {
			Object val = this.readCellValue(startCol, i, true);
			values.setElementAt(val, i - startRow);
		}
		String baseText = "列";
		if (values != null) {
			// The base name comes from the first changed row when that is the selection top, or
			// else from the row just above it.
			baseText = fromRow > 0 ? this.readDisplayText(startCol, fromRow == this.selection.getTop()
					? fromRow : fromRow - 1) : null;
		}
		String prefix = "列";
		if (baseText == null || baseText.length() == 0) {
			baseText = "列";
		}
		// Numbering starts at 2 unless direction is 1, and a trailing number in the base text can
		// override that.
		long seed = 2L;
		if (direction == 1) {
			seed = 1L;
		}
		// Split a trailing number off the base text so numbering continues from it.
		if (baseText != null && baseText.length() > 1 && direction == 1) {
			int idx = 0;
			// idx stops on the last non-digit. Example: for "列12" idx is 0, so the prefix is "列"
			// and the seed is 12.
			for (idx = baseText.length() - 1; idx >= 0; --idx) {
				char ch = baseText.charAt(idx);
				if (ch < '0') {
					break;
				}
				if (ch > '9') {
					break;
				}
			}
			// Digits are split off only when at least one trailing digit exists. Otherwise the
			// whole text stays as the base.
			if (idx < baseText.length() - 1) {
				prefix = baseText.substring(0, idx + 1);
				baseText = baseText.substring(idx + 1);
				try {
					seed = Long.parseLong(baseText);
				}
				catch (NumberFormatException _ex) {
					seed = 1L;
				}
			}
		}
		for (int i = 0; i < filled; i++) {
			Object val = this.readCellValue(startCol, i + fromRow, false);
			// A null cell value stops the naming, and later rows keep whatever names the list
			// already holds.
			if (val == null) {
				return;
			}
			if (val.equals("")) {
				if (direction == 1 || direction == 2) {
					baseText = prefix;
				}
				if (direction == 3) {
					// Direction 3 with no base text stops here, because there is nothing to number
					// from.
					if (baseText == null) {
						return;
					}
					if (baseText.equals("列")) {
						val = this.appendNumber(baseText, 1L);
					}
					else {
						val = baseText;
					}
				}
				else {
					val = this.appendNumber(baseText, seed);
				}
			}
			int len = values == null ? 0 : values.size();
			// With an empty list the value is stored directly and becomes the base for the next
			// row.
			if (len == 0) {
				String name = "";
				name = val instanceof RowSpanElement ? SheetUtils.getTrimmedText((RowSpanElement)val)
						: (String)val;
				values.setElementAt(val, i + fromRow - startRow);
				baseText = name;
				continue;
			}
			String baseName = "";
			baseName = val instanceof RowSpanElement ? SheetUtils.getTrimmedText((RowSpanElement)val)
					: (String)val;
			int idx = indexOfName(values, val);
			boolean duplicate = false;
			int target = i + fromRow;
			if (idx >= 0 && target >= startRow && target <= endRow) {
				// A clash further down the list is recorded as a duplicate only for directions
				// other than 1 and 2, and only when the cell is not numeric. That later entry is
				// then renamed in place of the current one.
				if (idx > fromRow + i - startRow && direction != 1) {
					if (direction != 2) {
						if (!(this.sheet.getCellValue(startCol, i + fromRow) instanceof Number)) {
							duplicate = true;
							values.setElementAt(val, fromRow + i - startRow);
						}
					}
				}
				int idx2 = indexOfName(batch, val);
				indexOfName(values, val);
				// Keep numbering until the name is unique.
				while (!isUniqueName(values, val) || idx2 > 0 && idx2 != i) {
					if (direction != 3) {
						if (direction != 2) {
							val = this.appendNumber(baseText, seed);
						}
						else {
							val = this.appendNumber(baseName, seed);
						}
					}
					else {
						val = this.appendNumber(baseName, seed);
					}
					idx2 = indexOfName(batch, val);
					int idx3 = indexOfName(values, val);
					if (!duplicate && idx3 > fromRow + i - startRow && direction != 1) {
						if (direction != 2) {
							if (!(this.sheet.getCellValue(startCol, i + fromRow) instanceof Number)) {
								duplicate = true;
								idx = idx3;
								values.setElementAt(val, fromRow + i - startRow);
							}
						}
					}
					++seed;
				}
				// After a duplicate, the last unused seed is given back, and the new name goes to
				// the clashing entry at idx.
				if (duplicate) {
					--seed;
					values.setElementAt(val, idx);
				}
				else if (fromRow + i - startRow < len) {
					values.setElementAt(val, fromRow + i - startRow);
				}
				else if (fromRow + i - startRow >= len) {
					values.add(val);
				}
				continue;
			}
			int destIdx = fromRow + i - startRow;
			// Rows outside the selection are not written into the list.
			if (target < startRow || target > endRow) continue;
			if (destIdx < len) {
				values.setElementAt(val, destIdx);
			}
			else if (destIdx >= len) {
				values.add(val);
			}
		}
		// Text values are trimmed and nulls become "", so every cellNames entry ends up as a
		// String.
		for (int k = 0; k < this.cellNames.length; k++) {
			Object value = values.get(k);
			value = value instanceof RowSpanElement ? SheetUtils.getTrimmedText((RowSpanElement)value)
					: value;
			if (value == null) {
				value = "";
			}
			if (value == null) {
				continue;
			}
			this.cellNames[k] = (String)value;
		}
		// Cell contents are only written back when anchorLeft is set. cellNames is updated either
		// way.
		if (this.anchorLeft) {
			this.writeCells(startRow, values, false, undo);
		}
	}

	public void applyAt(int x) {
		this.applyOperation(this.sheet.getTopRow(),
				this.sheet.getLeftColumn(), this.sheet.getViewBottom(), x, false);
	}

	public void applyRegion(int top, int bottom, Vector sheetView, int flag) {
		this.applyOperation(top, bottom, sheetView, flag, false);
	}

	public void applyOperation(int x, int startRow, Vector sheet, int index,
			boolean flipRows) {
		CellRange range2 = null;
		int size = sheet == null ? 0 : sheet.size();
		int i = 0;
		// Take the first range holding the cell, clamped to the selection.
		while (i < size) {
			range2 = (CellRange) ((CellRange) sheet.get(i)).clone();
			if (!range2.contains(x, startRow)) {
				i++;
				continue;
			}
			if (range2.getLeft() < this.selection.getLeft()) {
				range2.setLeft(this.selection.getLeft());
			}
			if (range2.getTop() < this.selection.getTop()) {
				range2.setTop(this.selection.getTop());
			}
			if (range2.getRight() > this.selection.getRight()) {
				range2.setRight(this.selection.getRight());
			}
			if (range2.getBottom() > this.selection.getBottom()) {
				range2.setBottom(this.selection.getBottom());
			}
			break;
		}
		// In the cases below, 0 and 3 leave out the first column when anchorLeft is set and the
		// last column when anchorTop is set. Cases 1, 2 and 4 take the full selection width or
		// height.
		switch (index) {
			case 0: {
				boolean created = false;
				if (range2 == null) {
					range2 = new CellRange();
					range2.setTop(startRow);
					range2.setBottom(startRow);
					created = true;
				}
				// When the cell sits on the left edge of an existing range, that edge column is
				// kept even with anchorLeft set.
				if (this.anchorLeft && x == this.selection.getLeft() && !created) {
					range2.setLeft(this.selection.getLeft());
				}
				else {
					range2.setLeft(this.anchorLeft
							? this.selection.getLeft() + 1
							: this.selection.getLeft());
				}
				if (this.anchorTop && x == this.selection.getRight()) {
					range2.setRight(this.selection.getRight());
					break;
				}
				range2.setRight(this.anchorTop ? this.selection.getRight() - 1
						: this.selection.getRight());
				break;
			}
			case 1: {
				if (range2 == null) {
					range2 = new CellRange();
					range2.setTop(startRow);
					range2.setBottom(startRow);
				}
				range2.setLeft(this.selection.getLeft());
				range2.setRight(this.selection.getRight());
				break;
			}
			case 2: {
				if (range2 == null) {
					range2 = new CellRange();
					range2.setLeft(x);
					range2.setRight(x);
				}
				range2.setTop(this.selection.getTop());
				range2.setBottom(this.selection.getBottom());
				break;
			}
			case 3: {
				if (range2 == null) {
					range2 = new CellRange();
				}
				range2.setLeft(this.anchorLeft ? this.selection.getLeft() + 1
						: this.selection.getLeft());
				range2.setRight(this.anchorTop ? this.selection.getRight() - 1
						: this.selection.getRight());
				range2.setTop(this.selection.getTop());
				range2.setBottom(this.selection.getBottom());
				this.sheet.invalidateRange(x, startRow);
				break;
			}
			case 4: {
				if (range2 == null) {
					range2 = new CellRange();
				}
				range2.setLeft(this.selection.getLeft());
				range2.setRight(this.selection.getRight());
				range2.setTop(this.selection.getTop());
				range2.setBottom(this.selection.getBottom());
				this.sheet.invalidateRange(x, startRow);
				break;
			}
			default:
				return;
		}
		// With no range list, the result is selected on the sheet directly. Otherwise it goes
		// through the active view, and flipRows appends it to the list as an extra selection.
		if (sheet == null) {
			Vector<CellRange> roles = new Vector<CellRange>();
			roles.add(range2);
			this.sheet.applySelectionRange(roles, range2.getLeft(), range2.getTop(),
					true);
		} else {
			SheetView sv = (SheetView) this.sheet.getHost().getDocument().getActiveView();
			if (sv != null) {
				if (flipRows) {
					sheet.add(range2);
					sv.getSelectionHandler().selectRangeList(sheet, -1, true);
				} else {
					sv.getSelectionHandler().setSelection(range2, this.sheet.getTopRow(),
							this.sheet.getLeftColumn(), true, 8);
				}
			}
		}
	}

	// Turns numeric values in the data column into their display text.
	public void refreshNumbers(int startRow, int startCol, int endRow, int endCol) {
		// The column bounds are checked against the selection's row span, and pos acts as a row
		// against startRow and endRow, so the argument roles are swapped here.
		if (startCol > this.selection.getLastRow() ||
				endCol < this.selection.getFirstRow()) {
			return;
		}
		int pos = this.selection.getDataColumn();
		if (startCol < this.selection.getFirstRow()) {
			startCol = this.selection.getFirstRow();
		}
		if (endCol >= this.selection.getLastRow()) {
			endCol = this.selection.getLastRow();
		}
		// Nothing changes unless anchorTop is set and the data position lies inside the requested
		// range.
		if (!this.anchorTop ||
				endRow < pos || startRow > pos) {
			return;
		}
		for (int c = startCol; c <= endCol; ++c) {
			Object val = this.sheet.getCellValue(pos, c);
			CellStyle2 xf = this.sheet.getCellStyle(pos, c);
			if (!(val instanceof Number)) continue;
			if (xf != null) {
				String text = SheetUtils.toDisplayString(this.sheet.getBinder(), val, xf);
				this.sheet.setCellValue(pos, c, text);
				continue;
			}
			this.sheet.setCellValue(pos, c, val.toString());
		}
	}

	public boolean isNumericColumn(int left, int top, int right, int dataRow) {
		Object val;
		for (int c = left; c <= right; ++c) {
			CellStyle2 xf = this.sheet.getCellStyleAt(c, top);
			// An active style of type 4 or 5 marks the column as non-numeric, whatever its values
			// are.
			if (xf != null && xf.active && (xf.type == 4 || xf.type == 5)) {
				return false;
			}
			val = this.sheet.getCellValue(c, top);
			if (val == null) continue;
			if (val instanceof Number) continue;
			// The first cell that is neither empty nor a Number decides the answer. A storage
			// object counts as numeric only when its payload is a Number.
			if (val instanceof SheetStorage && (val = ((SheetStorage)val).getPayload()) != null && val instanceof Number) {
				return true;
			}
			return false;
		}
		return true;
	}

	public boolean isEditable(int left, int top, int right, int bottom,
			CompoundEdit undo, boolean complete) {
		boolean showDialog = !complete;
		return this.canEditRange(left, top, right, bottom, showDialog, undo);
	}

	public boolean canEditRange(int left, int top, int right, int bottom,
			boolean showDialog, CompoundEdit undo) {
		int i;
		RangeEditHandler rh = (RangeEditHandler) this.sheet.getOperations(5);
		SheetGrid sr = null;
		if (rh != null) {
			sr = rh.getRange();
		}
		if (sr != null) {
			int r1 = sr.getFrozenRow();
			int c1 = sr.getHiddenRows();
			int r2 = sr.getFrozenColumn();
			int c2 = sr.getHiddenColumns();
			int hasIntersect = this.getOverlapType(this.sheet, r1, c1, r2, c2);
			// Overlap types below 3 are checked against the header row. A range starting below it,
			// or one that only partly covers the selection columns, refuses the edit.
			if (hasIntersect < 3) {
				if (r1 > this.selection.getHeaderRow()) {
					if (showDialog) {
						MessageBox.show("w11417");
					}
					return false;
				}
				if (hasIntersect == 1 || r1 < this.selection.getHeaderRow() ||
						r1 == this.selection.getHeaderRow() && c1 >= this.selection.getFirstRow() && c2 <= this.selection.getLastRow()) {
					ConditionState ft = sr.getFilter();
					if (ft == null) {
						ft = new ConditionState();
						sr.setFilter(ft);
					}
					if (undo != null) {
						Vector<CellRange> undoRanges = new Vector<CellRange>();
						undoRanges.add(new CellRange(sr.getFrozenRow(), sr.getHiddenRows(), sr.getFrozenColumn(), sr.getHiddenColumns()));
						undo.add(new FormatUndoCommand(ft, this.sheet, undoRanges, 1));
					}
					ft.apply(this.sheet, null);
				}
				else if (r1 == this.selection.getHeaderRow() &&
						(c1 < this.selection.getFirstRow() && c2 < this.selection.getLastRow() ||
						c1 > this.selection.getFirstRow() && c2 > this.selection.getLastRow())) {
					if (showDialog) {
						MessageBox.show("w11417");
					}
					return false;
				}
			}
		}
		// The checks run in order and the first block ends the method. Only the overlap and
		// view-range refusals show the message, and only when showDialog is set.
		if (FillTaskBase.isBlockedByFill(this.sheet.getBinder().getSheetIndex(), this.sheet, new int[][]{{top, left, bottom, right}}, true, true)) {
			return false;
		}
		Vector<CellRange> vecAreas = this.sheet.getViewRanges();
		int cnt = vecAreas == null ? 0 : vecAreas.size();
		for (i = 0; i < cnt; i++) {
			CellRange range = (CellRange)vecAreas.get(i);
			// A view range equal to the target range refuses the edit.
			if (this.compareRange(range, left, top, right, bottom) != 0) continue;
			if (showDialog) {
				MessageBox.show("w11417");
			}
			return false;
		}
		if (RangeHelper.isRegionBlocked(this.sheet, left, top, right - left + 1, bottom - top + 1)) {
			return false;
		}
		if (DoorStateCache.checkRectOpening(this.sheet, left, top, right, bottom)) {
			return false;
		}
		return true;
	}

	private boolean canInsertAt(boolean bColumn, int threadId, int startPos, int endPos, int pageIdx, boolean silent) {
		if (bColumn) {
			int i;
			int height = this.sheet.getRowHeight(threadId);
			// Only a column insert scans for stored cells. With silent set, or when the user
			// confirms, the scan stops and the checks continue.
			for (i = startPos; i <= pageIdx && height > startPos; i++) {
				Object cell = this.sheet.getCellValue(threadId, i);
				if (!(cell instanceof SheetStorage)) continue;
				if (silent || MessageBox.show("q51429") == 0) break;
				return false;
			}
		}
		if (this.isRangeFree(endPos + 1, startPos, endPos + 1, startPos - 1)) {
			if (!bColumn) {
				Object obj = this.sheet.getBinder().checkNamedRanges(new SheetModel2[]{this.sheet}, new CellRange[]{new CellRange(threadId, startPos, threadId, pageIdx)}, "list", 6, !silent);
				if (obj != null) {
					return false;
				}
				Object ret = this.sheet.getBinder().checkRange(this.sheet, new CellRange(threadId, startPos, endPos + 1, pageIdx), 1, 6, !silent);
				if (ret != null) {
					return false;
				}
			} else if (threadId == endPos
					&& this.sheet.getBinder().checkRanges(new SheetModel2[]{this.sheet}, new CellRange[]{new CellRange(threadId + 1, startPos, threadId + 1, pageIdx)}, 6, !silent) != null) {
				return false;
			}
		} else if (!bColumn || threadId == endPos) {
			Object rc;
			MainFrame sh = SheetInteractions.findPivot(this.sheet, endPos + 1, startPos);
			// A pivot object whose range spans exactly startPos..pageIdx next to the insertion
			// point refuses a column insert that sits at endPos.
			if (bColumn && threadId == endPos && sh != null && sh.getRange().getTop() == startPos && sh.getRange().getBottom() == pageIdx) {
				MessageBox.show("w10941");
				return false;
			}
			// 1048575 is the last sheet row; use the current column instead.
			if (endPos == 1048575) {
				int _col = this.sheet.getActiveColumn() < 0 ? 0 : this.sheet.getActiveColumn();
				rc = this.sheet.getBinder().checkRange(this.sheet, new CellRange(threadId, startPos, _col, pageIdx), 1, 6, !silent);
			} else {
				rc = this.sheet.getBinder().checkRange(this.sheet, new CellRange(threadId, startPos, endPos, pageIdx), 1, 6, !silent);
			}
			if (rc != null) {
				return false;
			}
		}
		return true;
	}

    private int insertListRow(SpreadsheetView etview, boolean isUndo,
                              CompoundEdit undoEdit) {
        try {
            int startRow = selection.getStartRow();
            int startCol = selection.getStartColumn();
            int endCol = selection.getEndColumn();
            int endRow = selection.getEndRow();

            sheet.expandRange(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, undoEdit);
            int result = 0;
            // 判定下方区域是否存在阻挡
            if (!hasOverlapRange(endRow + 1, startCol, endRow + 1, startCol - 1)
                    && !SheetInteractions.viewHitTest(sheet, endRow + 1, startCol, endRow + 1, endCol)) {
                // On undo, only a single-row range is extended here. When `isUndo` is false the
                // cells are shifted as well.
                if (!isUndo || startRow == endRow) {
                    if (!isUndo) {
                        CellRange listRange = new CellRange(startRow, startCol, startRow,
                                endCol > sheet.getLastColumn() ? endCol : sheet.getLastColumn());
                        (new CellRange[1])[0] = listRange;
                        SheetModel2[] sheets = {sheet};
                        CellRange movedRange = (CellRange) selection.clone();
                        etview.fireValueActionOnCells(sheets, new CellRange[]{movedRange}, "INSERT_LIST_COMMENT", 107, true, undoEdit);
                        movedRange.setEndRow(movedRange.getEndRow() + 1);
                        movedRange.setStartRow(movedRange.getStartRow() + 1);
                        if (undoEdit != null) {
                            undoEdit.addEdit(new CellRangeUndo(sheet, startRow, startCol, endRow + 1, endCol));
                        }
                        int lastRow = sheet.getUsedRowCount() - 1;
                        if (lastRow > endRow) {
                            lastRow = endRow;
                        }
                        // Row index 1048575 is the last row of a 1,048,576-row sheet. Stopping one
                        // row short keeps the `row + 1` target below inside the grid.
                        if (lastRow == 1048575) {
                            lastRow--;
                        }
                        // 自下而上逐格下移一行
                        for (int row = lastRow; row >= startRow; row--) {
                            for (int col = endCol; col >= startCol; col--) {
                                CellData cell = sheet.getCellData(row, col);
                                Object value = null;
                                if (cell != null) {
                                    cell = (CellData) cell.clone();
                                    value = cell.getValue();
                                }
                                // A type-1 storage value points into the sheet's shared cell
                                // areas, and its formula is relative to that area's first cell. It
                                // is rebuilt for this cell's offset, with the cached result
                                // carried over, so the moved copy keeps the same references.
                                if (value != null && value instanceof SheetStorage && ((SheetStorage) value).getSize() == 1) {
                                    CellArea area = sheet.getAreas()[((SheetStorage) value).getCount()];
                                    Object cachedResult = ((SheetStorage) value).getPayload();
                                    SheetStorage formula = FormulaFactory.createForOffset(area.getFormat(),
                                            col - area.getColumn(), row - area.getRow(), sheet, row, col, true);
                                    formula.setPayload(cachedResult);
                                    cell = cell.withValue(formula);
                                }
                                // Objects already anchored in the target cell are removed first,
                                // so the incoming cell does not land on top of them.
                                CellEditor2.removeObjectsInArea(sheet, row + 1, col, row + 1, col, undoEdit);
                                sheet.setCellData(row + 1, col, cell);
                                // Clearing the source after the copy leaves the top row of the
                                // range empty once the loop finishes. That empty row is the newly
                                // inserted list row.
                                sheet.setCellData(row, col, null);
                                sheet.setCellEntry(row, col, cell != null ? cell.getStyleIndex() : -1);
                                if (cell != null) {
                                    // Attribute 32716 holds the id of an object anchored to the
                                    // cell. The object's anchor is moved down one row along with
                                    // the cell, and the old anchor is recorded for undo first.
                                    int objectId = cell.getAttr(32716);
                                    if (SheetUtils.isValidObjectId(objectId)) {
                                        ISolidObject object = sheet.getSolidObject(objectId);
                                        if (object != null) {
                                            if (undoEdit != null) {
                                                undoEdit.addEdit(new ShapeAnchorAction(object));
                                            }
                                            object.setCommentRow(row + 1);
                                            object.setCommentColumn(col);
                                            object.justSave(sheet.getSheet().getDocument(), sheet.getIndex(), 49, objectId, false, 0);
                                        }
                                    }
                                }
                            }
                        }
                        // This is the second half of the `INSERT_LIST_COMMENT` notification. The
                        // first call passes `true` before the move and this call passes `false`
                        // after it.
                        etview.fireValueActionOnCells(sheets, new CellRange[]{movedRange}, "INSERT_LIST_COMMENT", 107, false, undoEdit);
                        etview.fireFullAction(sheets, new CellRange[]{movedRange}, sheets,
                                new CellRange[]{(CellRange) selection.clone()}, "InsertList", 46, false, undoEdit);
                        result = 0;
                    }
                    // The range grows by one row unless it already ends on the sheet's last row,
                    // 1048575.
                    selection.setEndRow(endRow < 1048575 ? endRow + 1 : endRow);
                }
            } else if (!isUndo) {
                CellRange cellRange = new CellRange(startRow, startCol, startRow, endCol);
                etview.applyCellsWithMode(new SheetModel2[]{sheet}, new CellRange[]{cellRange}, 6, true, -1, undoEdit);

                selection.setEndRow(endRow + 1);
                result = 1;
            } else if (startRow == endRow) {
                // 标记对象位置
                CellRange ts = new CellRange(startRow + 1, startCol, startRow + 1, endCol);
                etview.applyToCell(sheet, ts, 6, true, undoEdit);

                selection.setEndRow(endRow + 1);
            }

            Vector allRanges = new Vector<>();
            allRanges.add(selection);
            etview.refreshRanges(allRanges, true);

            return result;
        } catch (Throwable thrown) {
            // Any throwable, checked or not, is rethrown unchecked, so callers need no `throws`
            // clause.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Throws {@code thrown} unchanged, checked or not, without wrapping it; the declared result
     * only lets a caller write {@code throw rethrowUnchecked(t)} so the compiler sees the end of
     * the path.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Names are compared case-insensitively, after turning rich-text elements into trimmed text. A
     * name of any other type is compared as the empty string.
     */
    private boolean isUniqueName(Vector vector, Object name) {
        String nameStr = "";
        if (name instanceof String) {
            nameStr = (String) name;
        } else if (name instanceof RowSpanElement) {
            nameStr = SheetUtils.getTrimmedText((RowSpanElement) name);
        }

        int count = vector.size();

        for (int i = 0; i < count; i++) {
            Object name2 = vector.get(i);
            if (name2 instanceof RowSpanElement) {
                name2 = SheetUtils.getTrimmedText((RowSpanElement) name2);
            }

            if (nameStr.equalsIgnoreCase((String) name2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * This uses the same matching rules as `isUniqueName`, but returns the first match position,
     * or -1 when there is none.
     */
    private int indexOfName(Vector vector, Object name) {
        String nameStr = "";
        if (name instanceof String) {
            nameStr = (String) name;
        } else if (name instanceof RowSpanElement) {
            nameStr = SheetUtils.getTrimmedText((RowSpanElement) name);
        }

        int count = vector.size();

        for (int i = 0; i < count; i++) {
            Object name2 = vector.get(i);
            if (name2 instanceof RowSpanElement) {
                name2 = SheetUtils.getTrimmedText((RowSpanElement) name2);
            }

            if (nameStr.equalsIgnoreCase((String) name2)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 重命名
     */
    public boolean renameList(String newName) {
        // Names longer than 255 characters are cut to 255 before any check is made.
        if (newName.length() > 255) {
            newName = newName.substring(0, 255);
        }

        // Renaming to the current name counts as a success and adds nothing to undo.
        if (ArgSeparator.isSameName(getText(), newName)) {
            return true;
        }

        try {
            // The new name must parse as a sheet reference; otherwise the rename is refused with a
            // message.
            new SheetReference(newName);
        } catch (Exception e) {
            MessageBox.show("w11881");
            return false;
        }

        if (nameExists(sheet.getSheet(), newName)) {
            MessageBox.show("w10118");
            return false;
        } else if (cache.isNameUsed(sheet.getSheet(), newName)) {
            MessageBox.show("w11420");
            return false;
        } else {
            String oldName = getText();
            CompoundEdit undoEdit = new CompoundEdit();
            // The old name is recorded before the cache, the source name and formula references
            // are changed. The whole rename is then one undo step.
            undoEdit.addEdit(new SettingSwapAction(this, getText(), 3));
            cache.renameEntry(oldName, newName, getRangeIndex());
            setName(newName);
            PasteHelper.replaceNameInFormulas(this, oldName, undoEdit);
            undoEdit.end();
            SheetFormulaUtil.applyToSheet(undoEdit, this.sheet.getSheet(), "重命名表");
            this.sheet.getSheet().refreshNames();
            return true;
        }
    }

    private boolean nameExists(SpreadsheetView tbook, String name) {
        // The name counts as taken when it resolves as a reference in the workbook.
        if (CellReferenceParser.parseAtRange(name, tbook, 0, 0) == null
                && (SheetFormulaUtil.isEnabled() || CellReferenceParser.parseAtRange(name, tbook, 0, 0) == null)) {
            return false;
        }

        return true;
    }

    /**
     * 处理标题选择
     */
    public void applyTitleSelection(CellRange r, CompoundEdit edit) {
        if (anchorLeft
                && r.intersects(selection.getTopRow(),
                selection.getLeftColumn(),
                selection.getTopRow(),
                selection.getRightColumn())) {
            fillSeries(edit, r.getStartColumn(), r.getEndColumn(), 3);
            return;
        }
    }

    /**
     * For example, `appendNumber("列", 5)` returns "列5".
     */
    private String appendNumber(String prefix, long value) {
        return prefix.concat(Long.toString(value));
    }

    /**
     * 切换标题行
     */
    public Object toggleTitleRow(boolean newValue, boolean z) {
        // There is no change when the requested state already holds; the current state is
        // returned.
        if (anchorLeft == newValue) {
            return newValue;
        } else {
            int columnWidth = selection.getColumnCount();
            // A non-null result means the memory check refused the operation, so the title row
            // stays as it was.
            if (SheetUtils.checkMemoryForCells(sheet.getSheet().getSheets().size(), 1, columnWidth, z) != null) {
                return anchorLeft;
            } else {
                Vector oldSelections = sheet.getSelectionList();
                int activeRow = sheet.getActiveRow();
                int activeColumn = sheet.getActiveColumn();
                CompoundEdit undoEdit = new CompoundEdit();
                applyTitleRow(newValue, undoEdit);
                sheet.addDirtyRect(this.selection.getTopRow(), this.selection.getLeftColumn(),
                        this.selection.getBottomRow(), this.selection.getRightColumn(), 17592186044416L);
                if (!undoEdit.isEmpty()) {
                    undoEdit.end();
                    SheetFormulaUtil.applyToSheet(undoEdit, sheet.getSheet(), "切换标题行");
                    // When applying the title row changed the sheet selection, the old and new
                    // selections and the active cell are stored on the last undo edit. Undo can
                    // then restore where the user was.
                    if (oldSelections != sheet.getSelectionList()) {
                        CompoundEdit lastEdit = (CompoundEdit) SheetFormulaUtil
                                .getUndoManager(sheet.getSheet().getAppContext()).getLastEdit();
                        if (lastEdit != null) {
                            ((ListTableView) lastEdit).setRanges(oldSelections, sheet.getSelectionList());
                            ((ListTableView) lastEdit).setCellPosition(activeRow, activeColumn);
                        }
                    }

                    cache.refresh();
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * 应用标题行
     */
    public void applyTitleRow(boolean show, CompoundEdit undoEdit) {
        int startRow = selection.getStartRow();
        int startCol = selection.getStartColumn();
        int endCol = selection.getEndColumn();
        int endRow = selection.getEndRow();
        if (show) {
            CellRange[] oldRanges = {selection};
            boolean needInsert;
            // On row 0 there is no row above, so a row always has to be inserted. Above row 0, a
            // row is inserted only when the row above holds data, overlaps another object, or
            // conflicts.
            if (startRow > 0) {
                needInsert = findFirstOccupiedRow(startRow - 1, startCol, startRow - 1, endCol) != -1
                        || hasOverlap(startRow - 1, startCol, startRow - 1, endCol, true)
                        || sheet.getSheet().getCellValueWithData(sheet,
                        new CellRange(startRow - 1, startCol, startRow - 1, endCol), "SETLISTTITLE", 46) != null;
            } else {
                needInsert = true;
            }

            if (needInsert) {
                if (!shiftRange(2, startRow, startCol, startRow, endCol, undoEdit)) {
                    return;
                }
                // After the insert the old first row moves down, so the range start moves up one
                // row to take in the new title row.
                selection.setStartRow(selection.getStartRow() - 1);
                setRefersTo(sheet.getSheet(), getFormulaText());
            } else {
                if (undoEdit != null) {
                    undoEdit.addEdit(new SettingSwapAction(this, selection, 0));
                }
                selection.setStartRow(startRow - 1);
                setRefersTo(sheet.getSheet(), getFormulaText());
            }
            int titleRow = selection.getStartRow();
            // Only as many saved names are written as both the saved array and the current width
            // allow. For example, with 5 saved names and 3 columns, 3 names are written.
            int len = Math.min(cellNames != null ? cellNames.length : 0, selection.getColumnCount());
            if (undoEdit != null) {
                undoEdit.addEdit(new CellRangeUndo(sheet, titleRow, startCol, titleRow, startCol + len - 1));
            }
            for (int i = 0; i < len; ++i) {
                sheet.setCellValue(titleRow, startCol + i, this.cellNames[i]);
                if (this.borderIds != null && this.borderIds[2] > 0) {
                    // Saved title style: index 2 of `borderIds`, used only when it is positive.
                    sheet.setCellEntry(titleRow, startCol + i, this.borderIds[2]);
                }

                if (this.colStyles != null && this.colStyles.length <= this.selection.getEndColumn() - startCol + 1
                        && this.colStyles[i] > 0) {
                    sheet.setCellEntry(titleRow, startCol + i, this.colStyles[i]);
                }
            }
            sheet.updateRowHeights(titleRow, titleRow);
            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.anchorLeft, 1));
                undoEdit.addEdit(new SettingSwapAction(this, this.isStyleApplied(), 5));
            }
            this.anchorLeft = show;
            if (!this.autoFit2) {
                this.autoFit2 = !this.autoFit2;
            }
            RecalcController.applyRect(sheet.getSheet(), sheet, startRow, startCol, startRow, endCol);
            this.updateStyle(undoEdit, false);
            this.applyFilter();

            CellRange[] newRanges = {this.selection};
            SheetModel2[] sheets = {sheet};
            sheet.getSheet().fireFullAction(sheets, newRanges,
                    sheets, oldRanges, "SETTITLE",
                    46,
                    false, undoEdit);
            if (this.colStyles != null) {
                // Saved column styles are reset to -1 once they have been put back on the title
                // row.
                this.colStyles = this.fillArray(this.colStyles, -1);
            }
        } else {
            CellRange[] oldRanges = {selection};
            if (undoEdit != null && attributeHolder != null) {
                undoEdit.addEdit(new FormatUndoCommand(this,
                        (AutoFilterRange) ((AutoFilterRange) attributeHolder).clone(), sheet, 0));
            }

            clearFilter();
            applyBorders(startRow, startCol, endRow, endCol, undoEdit, null);
            int columnWidth = selection.getColumnCount();
            // The name and style caches are resized to the current width so that a later restore
            // can put each title back in its column.
            if (cellNames == null || cellNames.length != columnWidth) {
                cellNames = new String[columnWidth];
            }
            if (colStyles == null || colStyles.length != columnWidth) {
                colStyles = new int[columnWidth];
                colStyles = fillArray(colStyles, -1);
            }

            if (undoEdit != null) {
                undoEdit.addEdit(new CellRangeUndo(sheet, startRow, startCol, startRow, endCol));
            }

            CellEditor2.removeObjectsInArea(sheet,
                    startRow,
                    startCol,
                    startRow,
                    endCol,
                    undoEdit);
            for (int i = startCol; i <= endCol; ++i) {
                // Each title's text and style are saved before its cell is cleared. Turning the
                // title row back on restores them.
                String text = this.readDisplayText(startRow, i);
                this.colStyles[i - startCol] = sheet.getCellStyle(startRow, i);
                if (text != null) {
                    this.cellNames[i - startCol] = text;
                }
                sheet.setCellData(startRow, i, null);
            }
            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            }
            // The range now starts below the removed title row.
            this.selection.setStartRow(startRow + 1);
            this.setRefersTo(sheet.getSheet(), this.getFormulaText());
            if (undoEdit != null) {
                undoEdit.addEdit(new SettingSwapAction(this, this.anchorLeft, 1));
            }
            this.anchorLeft = show;
            RecalcController.applyRect(sheet.getSheet(), sheet, startRow, startCol, startRow, endCol);
            this.updateStyle(undoEdit, false);
            Vector<CellRange> selections = sheet.getSelectionList();
            // If the single selection starts on the removed title row, it is pushed down one row.
            // The selection is kept at least one row tall.
            if (selections.size() == 1 && startRow == sheet.getActiveRow()) {
                CellRange range = selections.get(0);
                if (range.getStartRow() == startRow) {
                    CellRange moved = (CellRange) range.clone();
                    moved.setStartRow(startRow + 1);
                    if (moved.getEndRow() <= startRow) {
                        moved.setEndRow(startRow + 1);
                    }
                    Vector<CellRange> newSelections = new Vector<>();
                    newSelections.add(moved);
                    sheet.applySelectionRange(newSelections, startRow + 1, sheet.getActiveColumn(), true);
                }
            }
            CellRange[] newRanges = {this.selection};
            SheetModel2[] sheets = {sheet};
            sheet.getSheet().fireFullAction(sheets, newRanges, sheets, oldRanges, "REMOVETITLE",
                    46, false, undoEdit);
        }
        sheet.markDirty(2L);
    }

    /**
     * 是否标题行
     */
    public boolean isTitleRow() {
        return anchorLeft;
    }

    /**
     * 获取标题文本
     */
    public String getTitleText(int colIndex) {
        // `colIndex` is 1-based. For example, with the range starting at column 3, `colIndex` 2
        // maps to sheet column 4.
        if (colIndex > 0 && colIndex <= selection.getColumnCount()) {
            int columnIndex = selection.getStartColumn() + colIndex - 1;

            if (anchorLeft) {
                Object titleText = sheet.getCellValue(selection.getStartRow(), columnIndex);
                if (titleText instanceof String) {
                    return (String) titleText;
                }

                if (titleText != null) {
                    if (titleText instanceof RowSpanElement) {
                        titleText = SheetUtils.getTrimmedText((RowSpanElement) titleText);
                    }

                    return titleText.toString();
                }
            } else {
                if (cellNames != null && colIndex <= cellNames.length) {
                    return cellNames[colIndex - 1];
                }
            }

            // When no title is found, the fallback name uses the absolute sheet column index, not
            // the 1-based `colIndex`.
            return appendNumber("列", columnIndex);
        }

        return null;
    }

    /**
     * 切换汇总行
     */
    public Object toggleSubtotal(boolean newValue, boolean isUndo) {
        CompoundEdit undoEdit = new CompoundEdit();
        int endRow = selection.getEndRow();
        int startCol = selection.getStartColumn();
        int endCol = selection.getEndColumn();
        int startRow = selection.getStartRow();
        Vector oldSelections = sheet.getSelectionList();
        int activeRow = sheet.getActiveRow();
        int activeColumn = sheet.getActiveColumn();
        undoEdit.addEdit(new SettingSwapAction(this, autoSelect, 16));
        SheetFlags flags = sheet.getFlags();
        if (!newValue) {
            undoEdit.addEdit(new CellRangeUndo(sheet, endRow, startCol, endRow, endCol));
            int columnWidth1 = selection.getColumnCount();
            applyBorders(startRow, startCol, endRow, endCol, undoEdit, null);
            undoEdit.addEdit(new SettingSwapAction(this, filterItems, 20));
            undoEdit.addEdit(new SettingSwapAction(this, cachedIndexes, 21));
            // Each total-row cell and its style index are cached per column before the row is
            // cleared. Turning the subtotal row back on restores them.
            if (filterItems == null || filterItems.length != columnWidth1) {
                filterItems = new CellData[columnWidth1];
            }
            if (cachedIndexes == null || cachedIndexes.length != columnWidth1) {
                cachedIndexes = new int[columnWidth1];
                cachedIndexes = fillArray(cachedIndexes, -1);
            }

            for (int i = startCol; i <= endCol; ++i) {
                CellData cell = sheet.getCellData(endRow, i);
                this.filterItems[i - startCol] = cell;
                this.cachedIndexes[i - startCol] = cell != null ? cell.getStyleIndex() : -1;
            }
            if (((SheetShapeModel) sheet.getShapeModel()).hasObjects()) {
                CellEditor2.removeObjectsInArea(sheet, endRow, startCol, endRow, endCol, undoEdit);
            }
            for (int i = startCol; i <= endCol; ++i) {
                sheet.setCellData(endRow, i, null);
            }
            this.shiftRangeWithOptions(5,
                    endRow,
                    startCol,
                    endRow,
                    endCol,
                    undoEdit,
                    false, true, false);
            undoEdit.addEdit(new SettingSwapAction(this, this.selection, 0));
            undoEdit.addEdit(new SettingSwapAction(this, this.anchorTop, 2));
            this.anchorTop = newValue;
            // A single selection ending on the removed total row is pulled up one row. It is kept
            // at least one row tall.
            if (activeRow == endRow) {
                Vector<CellRange> selections = sheet.getSelectionList();
                if (selections != null && selections.size() == 1 && endRow == activeRow) {
                    CellRange range = selections.get(0);
                    if (range.getEndRow() == endRow) {
                        CellRange moved = (CellRange) range.clone();
                        moved.setEndRow(endRow - 1);
                        if (moved.getStartRow() >= endRow) {
                            moved.setStartRow(endRow - 1);
                        }
                        Vector<CellRange> newSelections = new Vector<>();
                        newSelections.add(moved);
                        sheet.applySelectionRange(newSelections, endRow - 1, sheet.getActiveColumn(), true);
                    }
                }
            }

            CellRange[] oldRanges = new CellRange[]{new CellRange(selection.getBottomRow(),
                    selection.getLeftColumn(), selection.getBottomRow(), selection.getRightColumn())};
            this.selection.setEndRow(endRow - 1);
            this.refreshRange(this.selection);
            SheetModel2[] sheets = new SheetModel2[]{sheet};
            CellRange[] newRanges = new CellRange[]{new CellRange(selection.getBottomRow(),
                    selection.getLeftColumn(),
                    selection.getBottomRow(),
                    selection.getRightColumn())};
            sheet.getSheet().fireFullAction(sheets, newRanges, sheets, oldRanges,
                    "REMOVESUB", 46, false, undoEdit);
            this.updateStyle(undoEdit, false);
        } else {
            CellRange[] oldRanges = new CellRange[]{this.selection};
            // On undo the message is shown here and `false` is returned. Otherwise the message key
            // is handed back for the caller to show.
            if (this.hasConflict(endRow + 1, startCol, endRow + 1, endCol)) {
                if (isUndo) {
                    MessageBox.show("w11417");
                    return false;
                } else {
                    return "w11417";
                }
            }

            boolean blocked = this.findFirstOccupiedRow(endRow + 1, startCol, endRow + 1, endCol) != -1
                    || sheet.getSheet().getCellValueChecked(sheet,
                    new CellRange(this.selection.getStartRow(), startCol, endRow + 1, endCol), 46, false) != null;
            // If the rows below overlap something, or cells cannot be shifted down, the range
            // instead takes in the next row through `resizeTable`. When the row below is blocked,
            // the method returns `false` instead.
            if (this.hasOverlap(endRow + 2, startCol, 1048575, endCol, true)
                    || !this.shiftRangeWithOptions(3, endRow, startCol, endRow, endCol, undoEdit, blocked, false, true)) {
                if (blocked) {
                    return false;
                }

                undoEdit.addEdit(new SettingSwapAction(this, selection, 0));
                selection.setEndRow(endRow + 1);

                this.resizeTable(false, false, true, 1, 0, 0, undoEdit, endCol - startCol + 1);
            }

            int firstCol = this.selection.getStartColumn();
            int totalRow = this.selection.getEndRow();
            undoEdit.addEdit(new CellRangeUndo(sheet, totalRow, firstCol, totalRow, endCol));
            boolean numeric = false;
            undoEdit.addEdit(new SettingSwapAction(this, this.anchorTop, 2));
            this.anchorTop = newValue;
            Object value;
            if (this.autoSelect) {
                value = null;
                // Data starts one row below the top when a title row is shown.
                int dataStartRow = this.anchorLeft ? this.selection.getStartRow() + 1 : this.selection.getStartRow();
                numeric = this.isNumericRange(dataStartRow, endCol, totalRow - 1, endCol);
                String formula = "";
                // SUBTOTAL 109 sums visible numeric values; 103 counts visible non-empty cells.
                // The choice depends on whether the last column is numeric.
                formula = formula + "=" + "SUBTOTAL(" + (numeric ? 109 : 103) + ArgSeparator.getListSeparator();
                formula = formula + buildRangeReference(dataStartRow, this.selection.getBottomRow(), endCol);
                value = this.evaluateFormula(sheet, totalRow, endCol, formula);
                sheet.setCellValue(totalRow, endCol, value);
            }

            StyleManager styleManager = (StyleManager) sheet.getSheet().findEntry(1);
            boolean isSuccess = false;
            if (this.filterItems != null) {
                for (int i = firstCol; i <= endCol; ++i) {
                    if (i - firstCol < this.filterItems.length && this.filterItems[i - firstCol] != null) {
                        isSuccess = true;
                        sheet.setCellValue(totalRow, i, this.filterItems[i - firstCol].getValue());
                        long functionId = 0L;
                        value = this.filterItems[i - firstCol].getValue();
                        if (value instanceof SheetStorage) {
                            CellValue obj = (CellValue) value;
                            FormulaToken[] data = ((SheetStorage) value).getItems();
                            if (data == null && obj.getSize() == 1) {
                                data = sheet.getAreas()[obj.getCount()].getFormat().getItems();
                            }
                            int len1 = data.length;
                            for (int i1 = 0; i1 < len1; ++i1) {
                                FormulaToken token = data[i1];
                                if (token.getType() == 0) {
                                    functionId = ((NumberToken) token).value;
                                }
                            }
                        }
                        // A cached cell keeps its own style when it has one, or when its formula's
                        // function number is 102 or 103. These are the counting subtotals.
                        if (this.filterItems[i - firstCol].getStyleIndex() >= 0 || functionId == 102L || functionId == 103L) {
                            sheet.setCellEntry(totalRow, i, this.filterItems[i - firstCol].getStyleIndex());
                        } else {
                            if (this.notes != null && i - firstCol < this.notes.length && this.notes[i - firstCol] != null) {
                                sheet.setCellEntry(totalRow, i, styleManager.getStyleIndex(this.notes[i - firstCol]));
                            }
                            if (this.borderRefs != null && i - firstCol < this.borderRefs.length && this.borderRefs[i - firstCol] > 0) {
                                sheet.setCellEntry(totalRow, i, this.borderRefs[i - firstCol]);
                            }
                        }
                    } else {
                        if (!isSuccess) {
                            // Saved total-row style: index 4 of `borderIds`, used only when it is
                            // positive.
                            if (this.borderIds != null && this.borderIds[4] > 0) {
                                sheet.setCellEntry(totalRow, i, this.borderIds[4]);
                            }
                            if (this.notes != null && i - firstCol < this.notes.length && this.notes[i - firstCol] != null
                                    && styleManager != null && !newValue) {
                                int styleIndex = styleManager.getStyleIndex(this.notes[i - firstCol]);
                                sheet.setCellEntry(totalRow, i, styleIndex);
                            }
                            if (this.borderRefs != null && i - firstCol < this.borderRefs.length
                                    && this.borderRefs[i - firstCol] > 0 && !newValue) {
                                int mapped = styleManager.mapStyle(this.borderRefs[i - firstCol]);
                                sheet.setCellEntry(totalRow, i, mapped);
                            }
                        } else {
                            sheet.setCellEntry(totalRow, i, -1);
                        }
                        // 设置默认数字格式
                        if (this.autoSelect && !numeric) {
                            CellStyle2 format = new CellStyle2(sheet);
                            format.numberFormatSet = true;
                            format.numberFormatType = 0;
                            format.numberFormatCode = "General";
                            sheet.applyCellStyle(totalRow, endCol, format, null);
                        }
                    }
                }
            }
            if (this.cachedIndexes != null) {
                for (int i = firstCol; i <= endCol; ++i) {
                    // Cached style indexes are applied when auto-insert is off, or when the index
                    // is positive. An index of 0 or less clears the style to -1.
                    if (!this.autoSelect || this.cachedIndexes[i - firstCol] > 0) {
                        CellStyle2 style = flags.getCellStyleFlag(this.cachedIndexes[i - firstCol], true);
                        if (this.cachedIndexes[i - firstCol] <= 0) {
                            sheet.setCellEntry(totalRow, i, -1);
                        } else {
                            sheet.applyCellStyle(totalRow, i, style, undoEdit);
                        }
                    }
                }
            }
            // A first-column label "汇总" is written only for ranges wider than one column, when
            // that cell is empty or nothing was cached.
            if (this.autoSelect && this.selection.getColumnCount() > 1) {
                if (sheet.getCellValue(totalRow, firstCol) == null || this.filterItems == null) {
                    this.autoSelect = false;
                    sheet.setCellValue(totalRow, firstCol, "汇总");
                }
            }

            this.refreshRange(this.selection);
            SheetModel2[] sheets = new SheetModel2[]{sheet};
            CellRange[] newRanges = new CellRange[]{new CellRange(selection.getBottomRow(),
                    selection.getLeftColumn(), selection.getBottomRow(), selection.getRightColumn())};
            sheet.getSheet().fireFullAction(sheets, newRanges, sheets, oldRanges, "S", 46,
                    false, undoEdit);
            if (this.autoSelect) {
                this.updateStyle(undoEdit, true);
            }
            PasteHelper.rewriteRangeRefs(this, undoEdit);
        }
        RecalcController.applyRect(sheet.getSheet(), sheet,
                selection.getTopRow(), selection.getLeftColumn(), selection.getBottomRow(), selection.getRightColumn());
        undoEdit.end();
        sheet.addDirtyRect(this.selection.getTopRow(), this.selection.getLeftColumn(),
                this.selection.getBottomRow(), this.selection.getRightColumn(), 17592186044416L);
        SheetFormulaUtil.applyToSheet(undoEdit, sheet.getSheet(), "切换汇总行");

        if (oldSelections != sheet.getSelectionList()) {
            CompoundEdit ed = (CompoundEdit) SheetFormulaUtil
                    .getUndoManager(sheet.getSheet().getAppContext()).getLastEdit();
            if (ed != null) {
                ((ListTableView) ed).setRanges(oldSelections, sheet.getSelectionList());
                ((ListTableView) ed).setCellPosition(activeRow, activeColumn);
            }
        }
        if (newValue) {
            // The total row is resized only when its height differs from the row above.
            if (sheet.getRowHeight(selection.getBottomRow() - 1) != sheet.getRowHeight(selection.getBottomRow())) {
                sheet.adjustRowHeights(selection.getBottomRow(), selection.getBottomRow(), undoEdit);
            }
            SheetView view = (SheetView) sheet.getSheet().getAppContext().getActiveView();
            // When the total row lies below the visible area, the view scrolls so that the row
            // sits about half a pane above the bottom.
            if (view != null && getSelectedRange().getBottomRow() > view.getRowPosition(view.getGridIndex())) {
                int rows = SheetUtil.advanceRows(sheet, selection.getBottomRow(),
                        view.getPaneBounds(view.getGridIndex()).height / 2, -1, view.getZoom()) + 1;
                view.scrollTo(view.getGridIndex(), rows, selection.getLeftColumn());
            }
        }
        sheet.addDirtyRect(endRow, startCol, endRow, endCol, 2L);
        cache.refresh();
        // Auto-insert of the summary formula applies only to the first time the row is turned on.
        this.autoSelect = false;
        return true;
    }

    /**
     * Moves the last row down one while down is true, marking it as the total row and moving
     * objects of type 46 along; returns false if merged cells are in the way or the shift cannot
     * be made. With down false nothing changes and true is returned.
     */
    public boolean shiftCells(boolean down, CompoundEdit edit) {
        int row = selection.getEndRow();
        int firstCol = selection.getStartColumn();
        int lastCol = selection.getEndColumn();
        // The start row read here is unused; the same value is read again further down.
        selection.getStartRow();
        boolean keepHeaderStyle;
        if (down) {
            CellRange backup = selection;
            // A merged range crossing the row below stops the move with a message and changes
            // nothing.
            if(hasOverlap(row + 1, firstCol, row + 1, lastCol, true)){
                MessageBox.show("w11417");
                return false;
            }
            // If the row below holds data, or an object of type 46 lies within the table plus one
            // row, the cells must shift; the table cannot simply grow into that row.
            keepHeaderStyle = findFirstOccupiedRow(row + 1, firstCol, row + 1, lastCol) != -1 || sheet.getSheet().getCellValueChecked(sheet, new CellRange(selection.getStartRow(), firstCol, row + 1, lastCol), 46, false) != null;
            // When a shift is not possible or fails, the table instead takes over the empty row
            // below, recording an undo for the old range first.
            if(hasOverlap(row + 2, firstCol, 1048575, lastCol, true) || !shiftRangeWithOptions(3, row, firstCol, row, lastCol, edit, keepHeaderStyle, false, true)){
                if(keepHeaderStyle){
                    return false;
                }
                if(edit != null){
                    edit.addEdit(new SettingSwapAction(this, selection, 0));
                }
                selection.setEndRow(row + 1);
                // Extends borders and attributes over the new last row; the count is the table
                // width, e.g. columns 2..5 give 4.
                applyBorderRange(false, false, true, 1, 0, 0, edit, lastCol - firstCol + 1);
                applyRangeAttrs(edit, true);
            }
            int left = selection.getStartColumn();
            int top = selection.getEndRow();
            if(edit != null)
                edit.addEdit(new CellRangeUndo(sheet, top, left, top, lastCol));
            // filterItems is indexed from the first column, so it must hold at least lastCol -
            // left + 1 entries; null entries leave their cells unchanged.
            if(filterItems != null){
                for(int i = left; i <= lastCol; i++){
                    if(filterItems[i - left] != null){
                        sheet.setCellContent(top, i, filterItems[i - left].getContent());
                        sheet.setCellAttributes(top, i, filterItems[i - left].getAttributes());
                    }
                }
            }
            // The old anchorTop value is recorded for undo before it is overwritten.
            if(edit != null)
                edit.addEdit(new SettingSwapAction(this, anchorTop, 2));
            anchorTop = down;
            refreshRange(selection);
            SheetModel2[] sheets = {sheet};
            CellRange[] destRanges = {new CellRange(selection.getLastRow(), selection.getFirstColumn(), selection.getLastRow(), selection.getLastColumn())};
            // Objects anchored to the old range follow to the new last row.
            sheet.getSheet().fireFullAction(sheets, destRanges, sheets, new CellRange[]{backup}, "S", 46, false, edit);
            sheet.addDirtyRect(selection.getFirstRow(), selection.getFirstColumn(), selection.getLastRow(), selection.getLastColumn(), 0x100000000000L);
        }
        return true;
    }

    /**
     * True when a merged range crosses the given block without matching its column span; ranges
     * are checked from last to first.
     */
    private boolean hasOverlapRange(int firstRow, int firstCol, int lastRow, int lastCol) {
        Vector list = sheet.getMergedRanges();
        if (list == null) {
            return false;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            CellRange range = (CellRange) list.get(i);
            int cmp = compareRange(range, firstRow, firstCol, lastRow, lastCol);
            // Result codes 2 and 0 from compareRange are each treated as a crossing unless the
            // merged range's columns fit.
            if (cmp == 2) {
                if (firstCol != range.getFirstColumn() || lastCol != range.getLastColumn()) {
                    return true;
                }
            } else if (cmp == 0 && (range.getStartColumn() < firstCol || range.getEndColumn() > lastCol)) {
                return true;
            }
        }
        return false;
    }

    public boolean getVertical() {
        return anchorTop;
    }

    public boolean getHorizontalRepeat() {
        return horizontalRepeat;
    }

    public boolean getVerticalRepeat() {
        return autoFit;
    }

    public boolean getRightEdge() {
        return anchorRight;
    }

    public boolean getBottomEdge() {
        return anchorBottom;
    }

    public boolean hasListener() {
        if (attributeHolder != null) {
            return true;
        }
        return false;
    }

    @Override
    public CellStyle2 resolveBounds(SheetModel2 sheet, int row, int col, CellStyle2 result) {
        CellStyle2 autoStyle = buildStyleAt(row, col);
        CellStyle2 rawExisting = sheet.getSheet().getSheetFlags().getCellStyleFlag(sheet.resolveIndex(row, col), true);
        if (filterStyle == null) {
            filterStyle = (StyleManager) sheet.getSheet().findEntry(1);
        }
        boolean autoFiltered = false;
        if (rawExisting == null) {
            CellStyle2 normalStyle = sheet.getSheet().getSheetFlags().getStyle(filterStyle.getStyleIndex("常规"));
            if (normalStyle != null) {
                rawExisting = new CellStyle2(sheet);
                rawExisting.horizontalAlign = normalStyle.horizontalAlign;
                rawExisting.horizontalAlignSet = normalStyle.horizontalAlignSet;
                rawExisting.verticalAlign = normalStyle.verticalAlign;
                rawExisting.verticalAlignSet = normalStyle.verticalAlignSet;
                rawExisting.wrapText = normalStyle.wrapText;
                rawExisting.wrapTextSet = normalStyle.wrapTextSet;
                rawExisting.indent = normalStyle.indent;
                rawExisting.indentSet = normalStyle.indentSet;
                autoFiltered = true;
            }
        }
        // With no target object, one style alone is returned as is and is not copied.
        if (result == null) {
            if (autoStyle == null) {
                return rawExisting;
            }
            if (rawExisting == null) {
                return autoStyle;
            }
            result = new CellStyle2(sheet);
        }
        if (autoStyle == null) {
            result.merge(rawExisting);
        } else if (rawExisting == null) {
            result.merge(autoStyle);
        } else {
            CellStyle2 existingClone = (CellStyle2) rawExisting.clone();
            CellStyle2 normalStyle = sheet.getSheet().getSheetFlags().getStyle(filterStyle.getStyleIndex("常规"));
            if ((rawExisting.fontSet  || rawExisting.hasFontAttributes()) && normalStyle != null) {
                stripMatchingBorder(existingClone, normalStyle);
            }
            if (existingClone.font == null && existingClone.fontSet) {
                existingClone.fontSet = false;
            }
            result.merge(autoStyle);
            result.merge(existingClone);
            // Bold and italic from the table style stay on even when the cell's own style clears
            // them.
            if (autoStyle.bold && !result.bold) {
                result.bold = true;
            }
            if (autoStyle.italic && !result.italic) {
                result.italic = true;
            }
            // autoFiltered marks a style built from "常规", which does not carry a font, so the font
            // choice between cell and "常规" is skipped.
            if (rawExisting.font != null && normalStyle.font == null && !autoFiltered) {
                result.font = rawExisting.font;
            }
            if (rawExisting.font == null && normalStyle.font != null && !autoFiltered) {
                result.font = normalStyle.font;
            }
            if (rawExisting.fillSet && !rawExisting.fillColorSet) {
                result.applyFillColor(autoStyle);
            }
            CellStyle2 cellStyle2 = mergeStyles(result, autoStyle, rawExisting);
            boolean isBorder = autoStyle.bold;
            // Cells on an active edge (first row, total row, first or last column) take bold from
            // the table style unless already bold.
            if(!cellStyle2.bold && ((anchorLeft && row == selection.getFirstRow()) || (anchorTop && row == selection.getLastRow()) || (anchorRight && col == selection.getFirstColumn()) || (anchorBottom && col == selection.getLastColumn())))
                cellStyle2.setBold(isBorder);
            copyBorders(row, col, cellStyle2);
            // The total row drops its top border color when the cell above already has a bottom border.
            if (anchorTop && row == selection.getLastRow()) {
                // Reads the style of the row above, so the last row must not be row 0 here.
                CellStyle2 rawExisting2 = sheet.getSheet().getSheetFlags().getCellStyleFlag(sheet.resolveIndex(row - 1, col), true);
                if (rawExisting2 != null && rawExisting2.bottomBorderColor != -1) {
                    cellStyle2.topBorderColor = -1;
                }
            }
            return cellStyle2;
        }
        return result;
    }

    /**
     * Copies an edge from the table style where the cell has that border set with colour -1 (no
     * colour); codes 1-6 are top, left, right, bottom, inner horizontal, inner vertical as used
     * here.
     */
    private CellStyle2 mergeStyles(CellStyle2 result, CellStyle2 autoStyle, CellStyle2 rawExisting) {
        boolean isBorder = autoStyle.hasTopBorder;
        int color = autoStyle.topBorderColor;
        if (isBorder && color != -1 && rawExisting.hasTopBorder && rawExisting.topBorderColor == -1) {
            result.setBorderColor(1, color);
            result.topBorderStyle = autoStyle.topBorderStyle;
            result.topBorderWidth = autoStyle.topBorderWidth;
        }
        isBorder = autoStyle.hasRightBorder;
        color = autoStyle.rightBorderColor;
        if (isBorder && color != -1 && rawExisting.hasRightBorder && rawExisting.rightBorderColor == -1) {
            result.setBorderColor(3, color);
            result.rightBorderStyle = autoStyle.rightBorderStyle;
            result.rightBorderWidth = autoStyle.rightBorderWidth;
        }
        isBorder = autoStyle.hasBottomBorder;
        color = autoStyle.bottomBorderColor;
        if (isBorder && color != -1 && rawExisting.hasBottomBorder && rawExisting.bottomBorderColor == -1) {
            result.setBorderColor(4, color);
            result.bottomBorderStyle = autoStyle.bottomBorderStyle;
            result.bottomBorderWidth = autoStyle.bottomBorderWidth;
        }
        isBorder = autoStyle.hasLeftBorder;
        color = autoStyle.leftBorderColor;
        if (isBorder && color != -1 && rawExisting.hasLeftBorder && rawExisting.leftBorderColor == -1) {
            result.setBorderColor(2, color);
            result.leftBorderStyle = autoStyle.leftBorderStyle;
            result.leftBorderWidth = autoStyle.leftBorderWidth;
        }
        isBorder = autoStyle.hasInnerVertical;
        color = autoStyle.innerVerticalColor;
        if (isBorder && color != -1 && rawExisting.hasInnerVertical && rawExisting.innerVerticalColor == -1) {
            result.setBorderColor(6, color);
            result.innerVerticalStyle = autoStyle.innerVerticalStyle;
            result.innerVerticalWidth = autoStyle.innerVerticalWidth;
        }
        isBorder = autoStyle.hasInnerHorizontal;
        color = autoStyle.innerHorizontalColor;
        if (isBorder && autoStyle.innerHorizontalColor != -1 && rawExisting.hasInnerHorizontal && rawExisting.innerHorizontalColor == -1) {
            result.setBorderColor(5, color);
            result.innerHorizontalStyle = autoStyle.innerHorizontalStyle;
            result.innerHorizontalWidth = autoStyle.innerHorizontalWidth;
        }
        return result;
    }

    /**
     * Returns null while the table is disabled; otherwise builds the table-style layer for one
     * cell from the whole-table, stripe, edge and corner parts.
     */
    CellStyle2 buildStyleAt(int row, int col) {
        if (!enabled) {
            return null;
        }
        if (editor == null) {
            editor = cache.getTableStyle();
        }
        CellStyle2 cellStyle2 = new CellStyle2(sheet);
        boolean isGroupStart = false;
        int tmp = selection.getStartRow();
        int autoFilterLeft = selection.getStartColumn();
        int autoFilterTop = selection.getEndRow();
        int autoFilterRight = selection.getEndColumn();
        // Offsets of the cell inside the table; hidden rows and columns are skipped below.
        int curCol = row - tmp;
        int curRow = col - autoFilterLeft + 1;
        int firstRow = tmp;
        int firstCol = autoFilterLeft;
        int lastVisibleRow = autoFilterTop;
        int lastVisibleCol = autoFilterRight;
        int lastNumber = sheet.getHiddenRowCount(true, row);
        if (lastNumber > 0) {
            // Hidden rows between the first row and this row are subtracted so stripes follow
            // visible rows; getHiddenRowCount(true, r) is taken as hidden rows above r.
            curCol -= lastNumber - sheet.getHiddenRowCount(true, tmp);
        }
        // The visible-offset corrections are skipped when the hidden-row count equals 1048575, the
        // last row index also used as the sheet bottom in shiftCells.
        if (sheet.getHiddenRowCount(true, -1) != 1048575) {
            for (int i = firstCol; i < col; i++) {
                if (sheet.isColumnHidden(i)) {
                    curRow--;
                }
            }
            for (int i = lastVisibleRow; i >= firstRow && sheet.isRowHidden(i); i--) {
                lastVisibleRow--;
            }
            for (int i = autoFilterRight; i >= firstCol && sheet.isColumnHidden(i); i--) {
                lastVisibleCol--;
            }
            // With anchorLeft off, or the first row hidden, the first row is not treated as the
            // header, so every offset moves up by one and curCol 0 (header styling) never occurs.
            if (!anchorLeft || sheet.isRowHidden(firstRow)) {
                curCol++;
            }
            // isGroupStart marks a cell on the last row while anchorTop is set; such cells get
            // total-row styling and no stripes.
            if (anchorTop && row == autoFilterTop) {
                isGroupStart = true;
            }
        }

        boolean atLastRow = row == lastVisibleRow;
        boolean atFirstRow = row == firstRow;
        boolean atFirstCol = col == firstCol;
        boolean atLastCol = col == lastVisibleCol;
        boolean addDollar2 = row == lastVisibleRow;
        int i = row;
        // For a body row that is neither first nor last, skip hidden rows below it; if the next
        // visible row is the total row, this row keeps its bottom border like a last row.
        if (!isGroupStart && !atFirstRow && !addDollar2) {
            while (sheet.isRowHidden(++i))
                ;
            if (anchorTop && i == autoFilterTop) {
                addDollar2 = true;
            }
        } else if (isGroupStart && addDollar2) {
            addDollar2 = false;
        }
        boolean atTotalCorner = anchorTop && row == autoFilterTop && col == autoFilterRight;

        int rowStripeSize = editor.getFirstRowStripeSize();
        int columnStripeSize = editor.getFirstColumnStripeSize();
        int rowStripeGap = editor.getSecondRowStripeSize();
        int columnStripeGap = editor.getSecondColumnStripeSize();
        // A stripe cycle is the first band plus the second band; e.g. first size 1 and second size
        // 2 give a cycle of 3, so remainder 1 takes the first stripe and remainders 2 and 0 take
        // the second.
        int layerHorizontal = columnStripeSize + columnStripeGap;
        int layerVertical = rowStripeSize + rowStripeGap;
        // Each table element keeps an outer border only on the table's edge; an inner line takes
        // the place of a bottom or right border inside the table, then the inner fields are
        // cleared.
        if (editor.getWholeTable() != null) {
            CellStyle2 temp = (CellStyle2) editor.getWholeTable().clone();
            if (temp != null && temp.hasBorder()) {
                if (!atFirstRow && temp.hasTopBorder) {
                    temp.clearTopBorder();
                }
                if (!atFirstCol && temp.hasLeftBorder) {
                    temp.clearLeftBorder();
                }
                if (!atLastRow && (temp.hasBottomBorder || temp.hasInnerHorizontal)) {
                    temp.clearBottomBorder();
                    if (temp.hasInnerHorizontal) {
                        temp.setBorderColor(4, temp.innerHorizontalColor);
                        temp.bottomBorderStyle = temp.innerHorizontalStyle;
                        temp.bottomBorderWidth = temp.innerHorizontalWidth;
                        temp.clearInnerHorizontal();
                    }
                }
                if (!atLastCol && (temp.hasRightBorder || temp.hasInnerVertical)) {
                    temp.clearRightBorder();
                    if (temp.hasInnerVertical) {
                        temp.setBorderColor(3, temp.innerVerticalColor);
                        temp.rightBorderStyle = temp.innerVerticalStyle;
                        temp.rightBorderWidth = temp.innerVerticalWidth;
                        temp.clearInnerVertical();
                    }
                }
            }
            cellStyle2.merge(temp);
        }
        int stripe;
        // Column stripes use curRow, which starts at 1, so remainder 1..columnStripeSize is the
        // first band; the header row (curCol 0) and total row never get stripes.
        if (editor.getFirstColumnStripe() != null && horizontalRepeat && !isGroupStart && curCol > 0) {
            stripe = curRow % layerHorizontal;
            if (stripe <= columnStripeSize && stripe > 0) {
                CellStyle2 temp2 = (CellStyle2) editor.getFirstColumnStripe().clone();
                if (temp2 != null && temp2.hasBorder()) {
                    if (curCol > 1 && temp2.hasTopBorder) {
                        temp2.clearTopBorder();
                    }
                    if (stripe != 1 && temp2.hasLeftBorder)
                        temp2.clearLeftBorder();
                    if (!addDollar2 && (temp2.hasBottomBorder || temp2.hasInnerHorizontal)) {
                        temp2.clearBottomBorder();
                        if (temp2.hasInnerHorizontal) {
                            temp2.setBorderColor(4, temp2.innerHorizontalColor);
                            temp2.bottomBorderStyle = temp2.innerHorizontalStyle;
                            temp2.bottomBorderWidth = temp2.innerHorizontalWidth;
                            temp2.clearInnerHorizontal();
                        }
                    }
                    if (stripe != columnStripeSize && !atLastCol && (temp2.hasRightBorder || temp2.hasInnerVertical)) {
                        temp2.clearRightBorder();
                        if (temp2.hasInnerVertical) {
                            temp2.setBorderColor(3, temp2.innerVerticalColor);
                            temp2.rightBorderStyle = temp2.innerVerticalStyle;
                            temp2.rightBorderWidth = temp2.innerVerticalWidth;
                            temp2.clearInnerVertical();
                        }
                    }
                }
                cellStyle2.merge(temp2);
            }
        }
        if (editor.getSecondColumnStripe() != null && horizontalRepeat && !isGroupStart && curCol > 0) {
            stripe = curRow % layerHorizontal;
            // Remainder 0 is the last column of the second band, so it keeps its right border.
            if (stripe > columnStripeSize || stripe == 0) {
                CellStyle2 temp2 = (CellStyle2) editor.getSecondColumnStripe().clone();
                if (temp2 != null && temp2.hasBorder()) {
                    if (curCol > 1 && temp2.hasTopBorder) {
                        temp2.clearTopBorder();
                    }
                    if (stripe != (columnStripeSize + 1) % layerHorizontal && temp2.hasLeftBorder) {
                        temp2.clearLeftBorder();
                    }
                    if (!addDollar2 && (temp2.hasBottomBorder || temp2.hasInnerHorizontal)) {
                        temp2.clearBottomBorder();
                        if (temp2.hasInnerHorizontal) {
                            temp2.setBorderColor(4, temp2.innerHorizontalColor);
                            temp2.bottomBorderStyle = temp2.innerHorizontalStyle;
                            temp2.bottomBorderWidth = temp2.innerHorizontalWidth;
                            temp2.clearInnerHorizontal();
                        }
                    }
                    if (stripe != 0 && !atLastCol && (temp2.hasRightBorder || temp2.hasInnerVertical)) {
                        temp2.clearRightBorder();
                        if (temp2.hasInnerVertical) {
                            temp2.setBorderColor(3, temp2.innerVerticalColor);
                            temp2.rightBorderStyle = temp2.innerVerticalStyle;
                            temp2.rightBorderWidth = temp2.innerVerticalWidth;
                            temp2.clearInnerVertical();
                        }
                    }
                }
                cellStyle2.merge(temp2);
            }
        }
        if (editor.getFirstRowStripe() != null && autoFit && !isGroupStart && curCol > 0) {
            // Row stripes count from curCol 1, the first body row, with the same band arithmetic
            // as column stripes.
            stripe = curCol % layerVertical;
            if (stripe <= rowStripeSize && stripe > 0) {
                CellStyle2 temp2 = (CellStyle2) editor.getFirstRowStripe().clone();
                if (temp2 != null && temp2.hasBorder()) {
                    if (stripe != 1 && temp2.hasTopBorder) {
                        temp2.clearTopBorder();
                    }
                    if (curRow != 1 && temp2.hasLeftBorder) {
                        temp2.clearLeftBorder();
                    }
                    if (!addDollar2 && stripe != rowStripeSize && (temp2.hasBottomBorder || temp2.hasInnerHorizontal)) {
                        temp2.clearBottomBorder();
                        if (temp2.hasInnerHorizontal) {
                            temp2.setBorderColor(4, temp2.innerHorizontalColor);
                            temp2.bottomBorderStyle = temp2.innerHorizontalStyle;
                            temp2.bottomBorderWidth = temp2.innerHorizontalWidth;
                            temp2.clearInnerHorizontal();
                        }
                    }
                    if (!atLastCol && (temp2.hasRightBorder || temp2.hasInnerVertical)) {
                        temp2.clearRightBorder();
                        if (temp2.hasInnerVertical) {
                            temp2.setBorderColor(3, temp2.innerVerticalColor);
                            temp2.rightBorderStyle = temp2.innerVerticalStyle;
                            temp2.rightBorderWidth = temp2.innerVerticalWidth;
                            temp2.clearInnerVertical();
                        }
                    }
                }
                cellStyle2.merge(temp2);
            }
        }
        if (editor.getSecondRowStripe() != null && autoFit && !isGroupStart && curCol > 0) {
            stripe = curCol % layerVertical;
            if (stripe > rowStripeSize || stripe == 0) {
                CellStyle2 temp2 = (CellStyle2) editor.getSecondRowStripe().clone();
                if (temp2 != null && temp2.hasBorder()) {
                    // The second band's first row has remainder (rowStripeSize + 1) %
                    // layerVertical; only that row keeps a top border.
                    if (stripe != (rowStripeSize + 1) % layerVertical && temp2.hasTopBorder) {
                        temp2.clearTopBorder();
                    }
                    if (curRow != 1 && temp2.hasLeftBorder) {
                        temp2.clearLeftBorder();
                    }
                    if (!addDollar2 && stripe != 0 && (temp2.hasBottomBorder || temp2.hasInnerHorizontal)) {
                        temp2.clearBottomBorder();
                        if (temp2.hasInnerHorizontal) {
                            temp2.setBorderColor(4, temp2.innerHorizontalColor);
                            temp2.bottomBorderStyle = temp2.innerHorizontalStyle;
                            temp2.bottomBorderWidth = temp2.innerHorizontalWidth;
                            temp2.clearInnerHorizontal();
                        }
                    }
                    if (!atLastCol && (temp2.hasRightBorder || temp2.hasInnerVertical)) {
                        temp2.clearRightBorder();
                        if (temp2.hasInnerVertical) {
                            temp2.setBorderColor(3, temp2.innerVerticalColor);
                            temp2.rightBorderStyle = temp2.innerVerticalStyle;
                            temp2.rightBorderWidth = temp2.innerVerticalWidth;
                            temp2.clearInnerVertical();
                        }
                    }
                }
                cellStyle2.merge(temp2);
            }
        }
        // Element styles merge after the stripes, so later calls override earlier ones field by
        // field; the corner cells merge last and win.
        if (editor.getLastColumn() != null && atLastCol && anchorBottom) {
            CellStyle2 temp = (CellStyle2) editor.getLastColumn().clone();
            if (temp != null && temp.hasBorder()) {
                if (curCol != 1 && temp.hasTopBorder) {
                    temp.clearTopBorder();
                }
                if (!atLastRow && (temp.hasBottomBorder || temp.hasInnerHorizontal)) {
                    temp.clearBottomBorder();
                    if (temp.hasInnerHorizontal) {
                        temp.setBorderColor(4, temp.innerHorizontalColor);
                        temp.bottomBorderStyle = temp.innerHorizontalStyle;
                        temp.bottomBorderWidth = temp.innerHorizontalWidth;
                        temp.clearInnerHorizontal();
                    }
                }
            }
            cellStyle2.merge(temp);
        }
        if (editor.getFirstColumn() != null && curRow == 1 && anchorRight) {
            CellStyle2 temp = (CellStyle2) editor.getFirstColumn().clone();
            if (temp != null && temp.hasBorder()) {
                if (curCol != 1 && temp.hasTopBorder) {
                    temp.clearTopBorder();
                }
                if (!atLastRow && (temp.hasBottomBorder || temp.hasInnerHorizontal)) {
                    temp.clearBottomBorder();
                    if (temp.hasInnerHorizontal) {
                        temp.setBorderColor(4, temp.innerHorizontalColor);
                        temp.bottomBorderStyle = temp.innerHorizontalStyle;
                        temp.bottomBorderWidth = temp.innerHorizontalWidth;
                        temp.clearInnerHorizontal();
                    }
                }
            }
            cellStyle2.merge(temp);
        }

        if (editor.getHeaderRow() != null && curCol == 0) {
            CellStyle2 temp = (CellStyle2) editor.getHeaderRow().clone();
            if (temp != null && temp.hasBorder()) {
                if (curRow != 1 && temp.hasLeftBorder) {
                    temp.clearLeftBorder();
                }
                if (!atLastCol && (temp.hasRightBorder || temp.hasInnerVertical)) {
                    temp.clearRightBorder();
                    if (temp.hasInnerVertical) {
                        temp.setBorderColor(3, temp.innerVerticalColor);
                        temp.rightBorderStyle = temp.innerVerticalStyle;
                        temp.rightBorderWidth = temp.innerVerticalWidth;
                        temp.clearInnerVertical();
                    }
                }
            }
            cellStyle2.merge(temp);
        }
        if (editor.getTotalRow() != null && isGroupStart) {
            CellStyle2 temp = (CellStyle2) editor.getTotalRow().clone();
            if (temp != null && temp.hasBorder()) {
                if (curRow != 1 && temp.hasLeftBorder) {
                    temp.clearLeftBorder();
                }
                if (!atLastCol && (temp.hasRightBorder || temp.hasInnerVertical)) {
                    temp.clearRightBorder();
                    if (temp.hasInnerVertical) {
                        temp.setBorderColor(3, temp.innerVerticalColor);
                        temp.rightBorderStyle = temp.innerVerticalStyle;
                        temp.rightBorderWidth = temp.innerVerticalWidth;
                        temp.clearInnerVertical();
                    }
                }
            }
            cellStyle2.merge(temp);
        }
        if (editor.getFirstHeaderCell() != null && curCol == 0 && curRow == 1 && anchorRight) {
            cellStyle2.merge(editor.getFirstHeaderCell());
        }
        if (editor.getLastHeaderCell() != null && curCol == 0 && atLastCol && anchorBottom) {
            cellStyle2.merge(editor.getLastHeaderCell());
        }
        if (editor.getFirstTotalCell() != null && isGroupStart && curRow == 1 && anchorRight) {
            cellStyle2.merge(editor.getFirstTotalCell());
        }
        if (editor.getLastTotalCell() != null && isGroupStart && atTotalCorner && anchorBottom) {
            cellStyle2.merge(editor.getLastTotalCell());
        }
        // Inner lines were only needed to derive edges above; clearing them keeps them out of the
        // final cell style.
        if (cellStyle2.hasInnerHorizontal) {
            cellStyle2.clearInnerHorizontal();
        }
        if (cellStyle2.hasInnerVertical) {
            cellStyle2.clearInnerVertical();
        }
        return cellStyle2;
    }

    /**
     * Always removes the listener; ids below 250 are not kept in the sheet's id list and are only
     * dropped from the listener.
     */
    void unregisterListener() {
        sheet.removeObserver(this);
        if (cacheKey < 250) {
            return;
        }
        Object obj = sheet.getProperty(210, 16);
        if (obj instanceof int[]) {
            int[] cacheKeys = (int[]) obj;
            int len = cacheKeys.length;
            for (int i = 0; i < len; i++) {
                if (cacheKeys[i] == cacheKey) {
                    sheet.releaseId(cacheKey);
                    // Rebuilds the list without the matched id; an empty list is stored as null.
                    int[] newCacheKeys = new int[len - 1];
                    System.arraycopy(cacheKeys, 0, newCacheKeys, 0, i);
                    System.arraycopy(cacheKeys, i + 1, newCacheKeys, i, len - i - 1);
                    sheet.setProperty(210, 16, newCacheKeys.length > 0 ? newCacheKeys : null);
                    if (attributeHolder != null)
                        attributeHolder.update(sheet);
                    break;
                }
            }
        }
        // Reset so a second call removes nothing more.
        cacheKey = -1;
    }

    /**
     * Only with anchorTop on: true when the block covers the last row and overlaps the table's
     * columns.
     */
    public boolean containsRange2(int firstRow, int firstCol, int lastRow, int lastCol) {
        if (!anchorTop)
            return false;
        else
            return firstRow <= selection.getEndRow() && lastRow >= selection.getEndRow() && firstCol <= selection.getEndColumn() && lastCol >= selection.getStartColumn();
    }

   // Updates the command states for the given cell and selected ranges.
   @Override
   public void fillRange(SheetModel2 targetSheet, CellRange[] ranges, int row, int column, int kind, Object data) {
      AppContext2 app = targetSheet.getSheet().getAppContext();
      ActionManager actions = app.getActionManager();
      if (targetSheet.getSheet().getSelectedCells() == null) {
         return;
      }

      int sheetCount = targetSheet.getSheet().getSelectedCells().length;
      if (this.intersectsRange(row, column, row, column)) {
         ObjectStateController controller = (ObjectStateController)app.getCommandState().getController(null, 0);
         app.getOptions().updatePending = true;
         controller.inTransition = true;
         // The update flags are set before this return, so they stay set even on a locked view.
         if (targetSheet.getSheet().isLocked()) {
            return;
         }

         boolean singleSheet = true;
         boolean insideTable = true;
         boolean partialOverlap = false;
         boolean rangeInside = false;
         boolean reachesLastColumn = false;
         boolean dataRowsOnly = true;
         boolean atTotalRow = false;
         boolean allMatch = true;
         boolean anyMatch = false;
         Collection filters = this.tableStyles.getCellsOf(targetSheet);
         if (filters != null) {
            for (AutoFilter other : (Collection<AutoFilter>)filters) {
               CellRange otherRange = other.getRange();
               // Ranges are checked from last to first. The first time more than one selected
               // sheet is seen, the grouped commands are disabled and the loop stops.
               int index = ranges.length - 1;

               while (index >= 0) {
                  CellRange range = ranges[index];
                  int relation = other.classifyRange(targetSheet, range);
                  // allMatch is cleared only when several ranges are selected and a range cuts
                  // across this other table or lies outside it.
                  if (ranges.length > 1 && (relation == 1 && !range.isSameRange(otherRange) || relation == 0 || relation == 3)) {
                     allMatch = false;
                  }

                  if (insideTable) {
                     int ownRelation = this.classifyRange(targetSheet, range);
                     // A partial overlap means a relation of 0, or a relation of 1 with a range
                     // that is not exactly this table's selection.
                     if (ownRelation == 0 || ownRelation == 1 && !range.isSameRange(this.selection)) {
                        partialOverlap = true;
                     }

                     if (ownRelation > 2) {
                        insideTable = false;
                        dataRowsOnly = false;
                     } else if (dataRowsOnly && (ownRelation != 2 || this.anchorLeft && range.getStartRow() == this.selection.getStartRow())) {
                        dataRowsOnly = false;
                     }
                  }

                  if (sheetCount > 1) {
                     actions.setCheckStatus(712, 4);
                     actions.setCheckStatus(86, 4);
                     actions.setCheckStatus(710, 4);
                     actions.setCheckStatus(709, 4);
                     actions.setCheckStatus(708, 4);
                     actions.setCheckStatus(700, 4);
                     actions.setCheckStatus(697, 4);
                     actions.setCheckStatus(699, 4);
                     actions.setCheckStatus(701, 4);
                     actions.setCheckStatus(702, 4);
                     actions.setCheckStatus(698, 4);
                     actions.setCheckStatus(703, 4);
                     actions.setCheckStatus(704, 4);
                     actions.setCheckStatus(989, 4);
                     actions.setCheckStatus(990, 4);
                     actions.setCheckStatus(988, 4);
                     actions.setCheckStatus(991, 4);
                     actions.setCheckStatus(987, 4);
                     singleSheet = false;
                     break;
                  }

                  --index;
               }

               // anyMatch latches once any one table had all ranges matching. allMatch is reset
               // before the next table.
               if (!anyMatch) {
                  if (allMatch) {
                     anyMatch = true;
                  }

                  allMatch = true;
               }
            }
         }

         if (singleSheet) {
            actions.setCheckStatus(709, -5);
            actions.setCheckStatus(705, -5);
            actions.setCheckStatus(708, -5);
            actions.setCheckStatus(712, -5);
            actions.setCheckStatus(710, -5);
            actions.setCheckStatus(711, -5);
            actions.setCheckStatus(713, -5);
            actions.setCheckStatus(696, -5);
            actions.setCheckStatus(699, -5);
            actions.setCheckStatus(697, -5);
            actions.setCheckStatus(698, -5);
            actions.setCheckStatus(703, -5);
            actions.setCheckStatus(989, -5);
            actions.setCheckStatus(990, -5);
            actions.setCheckStatus(988, -5);
            actions.setCheckStatus(991, -5);
            actions.setCheckStatus(987, -5);
         }

         // 1048576 is the full row count and 1048575 the last row index. Without anchorTop, a
         // table that fills or touches the bottom of the sheet gets command 698 disabled.
         if (!this.anchorTop && (this.selection.getRowCount() == 1048576 || this.selection.getEndRow() == 1048575)) {
            actions.setCheckStatus(698, 4);
         }

         if (partialOverlap || !anyMatch) {
            controller.enableItem(579);
            actions.setCheckStatus(703, 4);
            actions.setCheckStatus(699, 4);
         }

         if (insideTable) {
            if (ranges.length == 1) {
               rangeInside = true;
               CellRange range = ranges[0];
               if (column == this.selection.getEndColumn()) {
                  reachesLastColumn = true;
               }

               // With anchorTop the total row is the one above the last row of the selection.
               // Otherwise it is the last row.
               if (dataRowsOnly && row == (this.anchorTop ? this.selection.getEndRow() - 1 : this.selection.getEndRow())) {
                  atTotalRow = true;
               }

               // A range that sticks out above, left of or below the table clears both the
               // last-column and the range-inside results.
               if (range.getStartRow() < this.selection.getStartRow() || range.getStartColumn() < this.selection.getStartColumn() || range.getEndRow() > this.selection.getEndRow()) {
                  reachesLastColumn = false;
                  rangeInside = false;
               }

               if (atTotalRow && range.getStartRow() < this.selection.getStartRow() || range.getStartColumn() < this.selection.getStartColumn() || range.getEndColumn() > this.selection.getEndColumn()) {
                  atTotalRow = false;
               }
            }
         }

         if (!reachesLastColumn) {
            actions.setCheckStatus(711, 4);
         }

         if (!dataRowsOnly) {
            actions.setCheckStatus(712, 4);
         }

         if (!atTotalRow) {
            actions.setCheckStatus(713, 4);
         }

         if (!rangeInside) {
            actions.setCheckStatus(710, 4);
         }

         if (this.editor == this.tableStyles.getNoneStyle()) {
            actions.setCheckStatus(987, 4);
         }

         if (this.attributeHolder != null) {
            if (!((AutoFilterRange)this.attributeHolder).isPending()) {
               actions.setSelectedFlag(224, true);
            } else {
               actions.setSelectedState(1139, 0, true);
            }

            actions.setProperty(1139, 8, 0, true);
            // Command 33 is enabled only when the holder is unprotected and the row and column
            // fall between the bounds given by its four getters.
            if (!this.attributeHolder.isProtected() && this.attributeHolder.getFrozenRow() <= row && this.attributeHolder.getFrozenColumn() >= row && this.attributeHolder.getHiddenRows() <= column && this.attributeHolder.getHiddenColumns() >= column) {
               actions.setCheckStatus(33, 4);
            }
         }

         if (this.attributeHolder == null) {
            actions.setSelectedFlag(224, false);
            actions.setSelectedFlag(1139, false);
            actions.setProperty(1139, 8, 0, false);
         }

         actions.setProperty(700, 7, -1, this.getText());
      }

      AutoFilter current = this.tableStyles.findCellAt(targetSheet, row, column, row, column);
      boolean columnFiltered = false;
      boolean anyFiltered = false;
      // The filter indicators are computed only when this table is the one at the cell.
      if (this == current && this.attributeHolder != null) {
         int[] flags = this.attributeHolder.getRowHeights();
         int index;
         if (flags != null) {
            index = flags.length;

            while (--index >= 0) {
               if (flags[index] != 0) {
                  anyFiltered = true;
               }
            }

            // The flags array is indexed from the holder's first column. For example, with first
            // column 4, column 6 reads flags[2].
            if (column >= this.attributeHolder.getHiddenRows() && column <= this.attributeHolder.getHiddenColumns() && flags[column - this.attributeHolder.getHiddenRows()] != 0) {
               columnFiltered = true;
            }
         }

         int[] widths = this.attributeHolder.getColumnWidths();
         if (widths != null) {
            index = widths.length;

            while (--index >= 0) {
               // A width of -1 or less means no entry for that column. Any larger value counts as
               // filtered.
               if (widths[index] > -1) {
                  anyFiltered = true;
               }
            }
         }

         actions.setEnabled3(225, anyFiltered);
         actions.setEnabled3(1110, columnFiltered);
      }

      AutoFilter[] touched = this.tableStyles.findCellsIntersecting(targetSheet, ranges);
      // When the selection touches more than one table, the commands that act on a single table
      // are disabled.
      if (touched != null && touched.length > 1) {
         actions.setCheckStatus(87, 4);
         actions.setCheckStatus(88, 4);
         actions.setCheckStatus(710, 4);
         actions.setCheckStatus(709, 4);
         actions.setCheckStatus(708, 4);
         actions.setCheckStatus(706, 4);
         actions.setCheckStatus(707, 4);
      }

      if (ranges != null && ranges.length > 0) {
         int top = ranges[0].getTopRow();
         int bottom = ranges[0].getBottomRow();
         int left = ranges[0].getLeftColumn();
         int right = ranges[0].getRightColumn();
         int tableTop = this.selection.getTopRow();
         int tableLeft = this.selection.getLeftColumn();
         int tableBottom = this.selection.getBottomRow();
         int tableRight = this.selection.getRightColumn();
         int relation = this.classifyRange(targetSheet, ranges[0]);
         // Relation 0 with the first range short of the table on both axes disables command 86.
         if (relation == 0 && (left > tableLeft || right < tableRight) && (top > tableTop || bottom < tableBottom)) {
            actions.setCheckStatus(86, 4);
         }

         if (relation < 3 && top <= tableTop && bottom < tableBottom) {
            actions.setCheckStatus(707, 4);
            actions.setCheckStatus(706, 4);
            actions.setCheckStatus(41, 4);
         }

         if (ranges.length > 0) {
            for (int index = 0; index < ranges.length; ++index) {
               int rangeRelation = this.classifyRange(targetSheet, ranges[index]);
               // Relation 0 disables 709 and 708. A relation-2 range that starts on the table's
               // top row disables only 708.
               if (rangeRelation == 0) {
                  actions.setCheckStatus(709, 4);
                  actions.setCheckStatus(708, 4);
               } else if (rangeRelation == 2 && ranges[index].getTopRow() == this.selection.getTopRow()) {
                  actions.setCheckStatus(708, 4);
               }
            }
         }
      }

      RangeEditHandler handler = (RangeEditHandler)targetSheet.getOperations(5);
      if (handler == null) {
         return;
      }

      SheetSelection filterSelection = handler.getSelection();
      // This runs only when no column carries a filter flag. The sheet's filter selection then
      // decides whether 225 is enabled.
      if (this == current && filterSelection != null && !anyFiltered) {
         CellRange3 area = filterSelection.getSelectedRange();
         if (this.classifyRect(targetSheet, area.startRow, area.startColumn, area.endRow, area.endColumn) < 3) {
            if (targetSheet.getProperty(216, 2) != null) {
               actions.setCheckStatus(225, -5);
            }
         } else {
            actions.setCheckStatus(225, 4);
         }
      }

   }

   @Override
   public CellRange[] mapCells(SheetModel2 targetSheet, CellRange[] ranges, Object data, int kind) {
      return null;
   }

   @Override
   public int countRows(SheetModel2 targetSheet, int row, int column) {
      return -1;
   }

   @Override
   public int countColumns(SheetModel2 targetSheet, int row, int column) {
      return -1;
   }

   @Override
   public int getLayoutMode() {
      return 10;
   }

   // Stores the settings as a sheet record and lists its key under property 210/16.
   @Override
   public void markFlags(int[] ids, boolean[][] states) {
      int flags = 0;
      if (this.anchorLeft) {
         flags |= 1;
      }

      if (this.anchorTop) {
         flags |= 2;
      }

      if (this.enabled) {
         flags |= 4;
      }

      if (this.anchorRight) {
         flags |= 8;
      }

      if (this.anchorBottom) {
         flags |= 16;
      }

      if (this.autoFit) {
         flags |= 32;
      }

      if (this.sortEnabled) {
         flags |= 64;
      }

      // When there is no filter range, 0 is saved as the filter state. Otherwise the range saves
      // itself against this sheet's index.
      int filterState = this.attributeHolder != null ? ((AutoFilterRange)this.attributeHolder).save(this.sheet.getIndex()) : 0;
      // A null editor stores the manager's current style name, and the none style stores null. Any
      // other editor stores its own name.
      Object styleName = this.editor == null ? this.tableStyles.getDefaultStyle().getName() : (this.editor == this.tableStyles.getNoneStyle() ? null : this.editor.getName());
      // The order of the record fields is the stored layout, so readers of the record depend on
      // it.
      Object[] record = new Object[]{this.getText(), this.selection, flags, this.filterTexts, this.getComment(), filterState, styleName, this.borderIds, this.borderRefs, this.colSubtotalInfo, this.cachedIndexes, this.labels, this.notes};
      // A key below 250, including the -1 set on copies, means no record is stored yet. So a new
      // record is stored and its key is appended to the int[] list under property 210/16; later
      // calls update that record in place. For example, keys [3, 7] become [3, 7, k].
      if (this.cacheKey < 250) {
         this.cacheKey = this.sheet.storeRecord(record);
         Object keys = this.sheet.getProperty(210, 16);
         if (keys == null) {
            this.sheet.setProperty(210, 16, new int[]{this.cacheKey});
         } else if (keys instanceof int[]) {
            int[] oldKeys = (int[])keys;
            int[] newKeys = new int[oldKeys.length + 1];
            System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
            newKeys[oldKeys.length] = this.cacheKey;
            this.sheet.setProperty(210, 16, newKeys);
         }
      } else {
         this.sheet.updateRecord(this.cacheKey, record);
      }

   }

   public Object copyFor(SheetModel2 targetSheet) {
      return this.copyFor(targetSheet, null);
   }

   public Object copyFor(SheetModel2 targetSheet, CellRange range) {
      return this.copyWith(targetSheet, range, true, true);
   }

   public Object copyWith(SheetModel2 targetSheet, CellRange range, boolean keepStyles, boolean keepFilters) {
      // Clearing cacheKey makes the next markFlags store a new record instead of overwriting the
      // source's record.
      AutoFilter copy = (AutoFilter)super.clone();
      copy.setView(targetSheet);
      copy.cacheKey = -1;
      copy.selection = range != null ? range : (CellRange)this.selection.clone();
      copy.anchorLeft = this.anchorLeft;
      copy.anchorTop = this.anchorTop;
      copy.autoFit2 = true;
      copy.filterStyle = (StyleManager)targetSheet.getSheet().findEntry(1);
      SpreadsheetView targetView = targetSheet.getSheet();
      // Across documents, the copy is moved to the target's style manager, which is created if it
      // is missing. The style is matched by name, or a custom style is copied over.
      if (this.sheet.getSheet() != targetView) {
         TableStyleManager manager = (TableStyleManager)targetView.findEntry(10);
         if (manager == null) {
            manager = new TableStyleManager(targetView);
         }

         copy.tableStyles = manager;
         if (copy.editor != null && copy.editor.getKind() == 1) {
            TableStyle style = manager.getStyleByName(copy.editor.getName());
            if (style == null) {
               copy.editor = copy.editor.copyTo(this.sheet.getSheet(), targetSheet.getSheet());
            } else {
               copy.editor = style;
            }
         } else if (copy.editor != null) {
            if (copy.editor == this.tableStyles.getNoneStyle()) {
               copy.editor = manager.getNoneStyle();
            } else {
               copy.editor = manager.getStyleByName(copy.editor.getName());
            }
         } else {
            copy.editor = manager.getStyleByName(this.tableStyles.getDefaultStyle().getName());
         }

         SheetView view = (SheetView)targetSheet.getSheet().getAppContext().getActiveView();
         if (view != null && view.getSheet() == targetView && view.getHitHandler() == null) {
            view.setHitHandler(new DocumentObserver(view));
         }
      }

      // Within the same manager, or when the name is already taken in the target, the copy gets a
      // fresh table name.
      if (this.tableStyles == copy.tableStyles || copy.tableStyles.isNameUsed(targetView, this.getText())) {
         copy.setName(copy.tableStyles.nextTableName(targetView));
      }

      copy.tableStyles.addCell(copy);
      if (this.attributeHolder != null) {
         AutoFilterRange filterRange = (AutoFilterRange)((Anchored)this.attributeHolder).clone();
         // Without keepFilters, the cloned filter flags are all zeroed, so the copy starts
         // unfiltered.
         if (!keepFilters) {
            int[] flags = filterRange.getRowHeights();
            if (flags != null) {
               for (int index = 0; index < flags.length; ++index) {
                  flags[index] = 0;
               }
            }
         }

         copy.setFilterState(filterRange);
         // When an explicit range is given, the filter range is moved to the copy's inner range
         // and every condition is turned on again.
         if (range != null) {
            CellRange inner = copy.getInnerRange();
            filterRange.setTopRow(inner.getTopRow());
            filterRange.setBottomRow(inner.getBottomRow());
            filterRange.setLeftColumn(inner.getLeftColumn());
            filterRange.setRightColumn(inner.getRightColumn());
            filterRange.setFilterOn(true);
            FilterCondition[] conditions = filterRange.getColumns();
            if (conditions != null && conditions.length > 0) {
               for (int index = 0; index < conditions.length; ++index) {
                  conditions[index].setActive(true);
               }
            }
         }
      }

      if (this.borderIds != null) {
         int count = this.borderIds.length;
         if (!keepStyles) {
            copy.borderIds = (int[])this.borderIds.clone();

            // Only the odd slots are reset to -1, and only where the source holds a positive id.
            // The even slots keep their values.
            for (int index = 1; index < count; index += 2) {
               if (this.borderIds[index] > 0) {
                  copy.borderIds[index] = -1;
               }
            }
         } else if (this.sheet.getSheet() != targetSheet.getSheet()) {
            // Style ids are copied into the target document's attribute table.
            int[] mapped = new int[6];

            for (int index = 0; index < count; ++index) {
               if (this.borderIds[index] > 0) {
                  mapped[index] = AttrTable.copyAttribute(this.sheet.getSheet().getDocument().getTitle(), targetSheet.getSheet().getDocument().getTitle(), 268435484, this.borderIds[index], 0);
               }
            }

            copy.borderIds = mapped;
         } else {
            copy.borderIds = (int[])this.borderIds.clone();
         }
      }

      // The copy never shares the source's popup.
      copy.setPopup(null);
      return copy;
   }

   private void unregisterRange(CellRange range) {
      Vector ranges = this.sheet.getRangeList();
      // An empty or missing list is left untouched.
      if (ranges != null && ranges.size() != 0) {
         ranges.remove(range);
         this.sheet.setRangeList(ranges);
      }
   }

   private void registerRange(CellRange range) {
      Vector ranges = this.sheet.getRangeList();
      if (ranges == null) {
         ranges = new Vector();
      }

      // The range is added only once, so registering twice keeps a single entry.
      if (!ranges.contains(range)) {
         ranges.add(range);
         this.sheet.setRangeList(ranges);
      }

   }

   @Override
   public void dispose() {
      // sheet is nulled after detaching, so a second dispose does nothing.
      if (this.sheet != null) {
         this.sheet.detach(this);
         super.dispose();
         this.sheet = null;
         if (this.styleCache != null) {
            this.styleCache.setVisible(false);
            this.styleCache = null;
         }

         if (this.attributeHolder != null) {
            ((Disposable)this.attributeHolder).dispose();
            this.attributeHolder = null;
         }

      }
   }

   public String[] getHeaderTexts() {
      int count = this.selection.getColumnCount();
      String[] texts = new String[count];

      // Title indexes are 1-based. For example, three columns yield titles 1, 2 and 3 in slots 0
      // to 2.
      for (int index = 1; index <= count; ++index) {
         texts[index - 1] = this.getTitleText(index);
      }

      return texts;
   }

   public String[] getFilterTexts() {
      return this.filterTexts;
   }

   public void setFilterTexts(String[] texts) {
      this.filterTexts = texts;
   }

   public int[] getColumnSorts() {
      return this.colSubtotalInfo;
   }

   public void setColumnSorts(int[] sorts) {
      this.colSubtotalInfo = sorts;
   }

   public int[] getRowIndexes() {
      return this.borderRefs;
   }

   public void setRowIndexes(int[] indexes) {
      this.borderRefs = indexes;
   }

   public int[] getFilterIds() {
      return this.borderIds;
   }

   public void setFilterIds(int[] ids) {
      this.borderIds = ids;
   }

   public String[] getCriteria1() {
      return this.labels;
   }

   public void setCriteria1(String[] criteria) {
      this.labels = criteria;
   }

   public String[] getCriteria2() {
      return this.notes;
   }

   public void setCriteria2(String[] criteria) {
      this.notes = criteria;
   }

   public boolean isTextColumn(int startRow, int column, int endRow, int endColumn) {
      // A lone header cell is never treated as text.
      if (this.anchorLeft && startRow == endRow && startRow == this.selection.getTopRow()) {
         return false;
      } else {
         for (int row = startRow; row <= endRow; ++row) {
            // Any number or empty cell in the column makes the answer false.
            if (this.sheet.getCellValue(row, column) instanceof Number || this.sheet.getCellValue(row, column) == null) {
               return false;
            }
         }

         return true;
      }
   }

   public void fillSubtotals(boolean belowTable, String functionName, CellRange columns) {
      int code = this.functionCode(functionName);
      String label = this.localizedFunctionName(functionName);
      CellRange tableRange = this.getRange();
      int startRow = tableRange.getStartRow();
      int startColumn = tableRange.getStartColumn();
      int endRow = tableRange.getEndRow();
      Object formula = null;
      String prefix = "";

      // Below the table, plain AVERAGE, COUNTA or SUM formulas go in row endRow+1 and refer to the
      // cell in endRow. Otherwise a SUBTOTAL goes in endRow itself.
      for (int column = columns.getStartColumn(); column <= columns.getEndColumn(); ++column) {
         if (belowTable) {
            switch (code) {
               // Codes 101, 103 and 109 pick AVERAGE, COUNTA and SUM. prefix starts empty and
               // carries over between columns.
               case 101:
                  prefix = "=AVERAGE(";
                  break;
               case 103:
                  prefix = "=COUNTA(";
                  break;
               case 109:
                  prefix = "=SUM(";
                  break;
               default:
                  break;
            }

            String reference = SheetUtils.getStructuredReference(endRow, column, endRow, column, endRow + 1, column, this.sheet, true);
            formula = FormulaUtil.evaluateRange(prefix + reference + ")", this.sheet, endRow + 1, column);
            // In the first column, a text cell in the last row gets the function label instead of
            // a formula.
            if (column == startColumn && this.sheet.getCellValue(endRow, column) instanceof String) {
               this.sheet.setCellValue(endRow + 1, column, label);
            } else {
               this.sheet.setCellValue(endRow + 1, column, formula);
            }
         } else {
            prefix = "=SUBTOTAL(" + code + ArgSeparator.getSeparator();
            // The SUBTOTAL skips the header row when anchorLeft is set, and always skips the total
            // row. For example, rows 0 to 10 give rows 1 to 9, written into row 10.
            String reference = !SheetFormulaUtil.isEnabled() ? SheetUtils.getA1Reference(this.anchorLeft ? startRow + 1 : startRow, column, endRow - 1, column) : AddressFormat.formatCellsAlt(this.anchorLeft ? startRow + 1 : startRow, column, endRow - 1, column);
            formula = FormulaUtil.evaluateRange(prefix + reference + ")", this.sheet, endRow, column);
            this.sheet.setCellValue(endRow, column, formula);
         }

         // Every pass recalculates the whole column span of the target row.
         if (belowTable) {
            RecalcController.applyRectFlag(this.sheet.getSheet(), this.sheet, endRow + 1, columns.getStartColumn(), endRow + 1, columns.getEndColumn(), true);
         } else {
            RecalcController.applyRectFlag(this.sheet.getSheet(), this.sheet, endRow, columns.getStartColumn(), endRow, columns.getEndColumn(), true);
         }
      }

   }

   public boolean setFilterEnabled(boolean filterOn, boolean skipUndo) {
      if (this.attributeHolder == null) {
         return false;
      } else {
         boolean[] checked = this.getCheckedStates();
         AutoFilterRange filterRange = (AutoFilterRange)this.attributeHolder;
         // The cached flag is first synced with the filter range, so an outside toggle is
         // respected.
         if (this.autoFit2 != filterRange.isFilterOn()) {
            this.autoFit2 = filterRange.isFilterOn();
         }

         // Asking for the current state changes nothing and returns that state.
         if (this.autoFit2 == filterOn) {
            return this.autoFit2;
         } else {
            if (!skipUndo) {
               CompoundEdit edit = new CompoundEdit();
               // The check states are taken before the conditions change. The swap action (code
               // 19) can then restore them along with the old flag.
               boolean[] previousChecked = this.getCheckedStates();
               if (this.styleCache != null) {
                  filterRange.setFilterOn(filterOn);
                  FilterCondition[] conditions = filterRange.getColumns();
                  if (conditions != null && conditions.length > 0) {
                     for (int index = 0; index < conditions.length; ++index) {
                        conditions[index].setActive(filterOn);
                     }

                     this.styleCache.updateChecks(this.getCheckedStates());
                     this.styleCache.refresh((SheetView)this.sheet.getSheet().getAppContext().getActiveView());
                     this.sheet.markDirty(17592186044416L);
                  }
               }

               Object[] previousState = new Object[]{previousChecked, this.autoFit2};
               edit.addEdit(new SettingSwapAction(this, previousState, 19));
               this.autoFit2 = filterOn;
               if (!edit.isEmpty()) {
                  edit.end();
                  SheetFormulaUtil.applyToSheet(edit, this.sheet.getSheet(), "切换筛选器");
                  this.tableStyles.refreshStyleState();
                  return true;
               }
            } else {
               if (this.styleCache != null) {
                  FilterCondition[] conditions = filterRange.getColumns();
                  if (conditions != null && conditions.length > 0) {
                     for (int index = 0; index < conditions.length; ++index) {
                        // With no stored check states, every condition is turned on.
                        conditions[index].setActive(checked == null ? true : checked[index]);
                     }

                     this.styleCache.updateChecks(checked);
                     this.autoFit2 = filterOn;
                     filterRange.setFilterOn(filterOn);
                  }

                  this.sheet.markDirty(17592186044416L);
               }

               return true;
            }

            return false;
         }
      }
   }

   public boolean isFilterEnabled() {
      return this.autoFit2;
   }

   public Object checkBlocked(CellStyle2 style) {
      if (style == null) {
         return null;
      } else {
         // Boolean false is returned only when the first selected range covers the whole table.
         // Otherwise null is returned.
         if (this.sheet.getSelectedRanges()[0].contains(this.selection)) {
            return false;
         }

         return null;
      }
   }

   public void copyBorders(int row, int column, CellStyle2 target) {
      if (target != null) {
         SheetFlags styles = this.sheet.getSheet().getSheetFlags();
         // All four edges take their border from the style id in borderIds[1]. An edge is copied
         // only when the source defines a style for it.
         if (row == this.selection.getTopRow() && this.borderIds != null && this.borderIds.length > 2 && this.borderIds[1] > 0) {
            CellStyle2 source = styles.getCellStyleFlag(this.borderIds[1], true);
            if (source != null && source.topBorderStyle >= 0) {
               target.topBorderColor = source.topBorderColor;
               target.topBorderWidth = source.topBorderWidth;
               target.topBorderStyle = source.topBorderStyle;
               target.topBorderSpacing = source.topBorderSpacing;
            }
         }

         if (row == this.selection.getBottomRow() && this.borderIds != null && this.borderIds.length > 2 && this.borderIds[1] > 0) {
            CellStyle2 source = styles.getCellStyleFlag(this.borderIds[1], true);
            if (source != null && source.bottomBorderStyle >= 0) {
               target.bottomBorderColor = source.bottomBorderColor;
               target.bottomBorderWidth = source.bottomBorderWidth;
               target.bottomBorderStyle = source.bottomBorderStyle;
               target.bottomBorderSpacing = source.bottomBorderSpacing;
            }
         }

         if (column == this.selection.getLeftColumn() && this.borderIds != null && this.borderIds.length > 2 && this.borderIds[1] > 0) {
            CellStyle2 source = styles.getCellStyleFlag(this.borderIds[1], true);
            if (source != null && source.leftBorderStyle >= 0) {
               target.leftBorderColor = source.leftBorderColor;
               target.leftBorderWidth = source.leftBorderWidth;
               target.leftBorderStyle = source.leftBorderStyle;
               target.leftBorderSpacing = source.leftBorderSpacing;
            }
         }

         if (column == this.selection.getRightColumn() && this.borderIds != null && this.borderIds.length > 2 && this.borderIds[1] > 0) {
            CellStyle2 source = styles.getCellStyleFlag(this.borderIds[1], true);
            if (source != null && source.rightBorderStyle >= 0) {
               target.rightBorderColor = source.rightBorderColor;
               target.rightBorderWidth = source.rightBorderWidth;
               target.rightBorderStyle = source.rightBorderStyle;
               target.rightBorderSpacing = source.rightBorderSpacing;
            }
         }

      }
   }

	public void setRangeBorder(int r1, int c1, int r2, int c2, CompoundEdit edit) {
		// Six slots are made on first use and all start at -1, meaning no stored style. This
		// method writes slot 1 (the outer edge borders) and slot 3 (the bottom border of the first
		// row); fillBorders also reads slots 0 and 2.
		if (borderIds == null) {
			borderIds = new int[6]; 
			borderIds = fillArray(borderIds, -1);
		}
		int mdy1 = r1;
		int mdx1 = c1;
		int mdy2 = r2;
		int mdx2 = c2;

		SheetFlags flags = sheet.getSheet().getSheetFlags();
		CellStyle2 lineNumCellStyle12 = flags.getStyle(borderIds[1]);
		if (lineNumCellStyle12 == null)
			lineNumCellStyle12 = new CellStyle2(sheet);
		// Works on a clone so the style already registered under borderIds[1] is not changed in
		// place; the result is registered again below.
		lineNumCellStyle12 = (CellStyle2) lineNumCellStyle12.clone();
		CellStyle2 cstyle = sheet.getCellStyle(mdy1, mdx1);
		CellStyle2 cstyle1;
		if (cstyle != null) {
			cstyle1 = (CellStyle2) cstyle.clone();
			// The stored cell style is laid over its virtual style, so borders the cell only shows
			// through a table style also count as the corner's border.
			cstyle1.overlay(FilterUtils.getVirtualStyle(mdy1, mdx1, sheet));
		} else {
			cstyle1 = FilterUtils.getVirtualStyle(mdy1, mdx1, sheet);
		}
		cstyle = sheet.getCellStyle(mdy2, mdx2);
		CellStyle2 cstyle2;
		if (cstyle != null) {
			cstyle2 = (CellStyle2) cstyle.clone();
			cstyle2.overlay(FilterUtils.getVirtualStyle(mdy2, mdx2, sheet));
		} else {
			cstyle2 = FilterUtils.getVirtualStyle(mdy2, mdx2, sheet);
		}

		// Count the cells along each edge whose border matches the corner cell's border.
		int cont = 0;
		if (cstyle1 != null && cstyle1.hasTopBorder) {
					for (int col = mdx1 + 1; col <= mdx2; col++) {
						CellStyle2	virtualHorizCellStyle = sheet.getSheet().getSheetFlags().getCellStyleFlag(sheet.resolveIndex(mdy1, col),true);
						if (virtualHorizCellStyle != null && virtualHorizCellStyle.hasTopBorder) {
							if (cstyle1.topLineColor == virtualHorizCellStyle.topLineColor && cstyle1.topLineStyle == virtualHorizCellStyle.topLineStyle && cstyle1.topLineWidth == virtualHorizCellStyle.topLineWidth) {
								cont++;
							}
						}
					}
		}
		int cont1 = 0;
		if (cstyle1 != null && cstyle1.hasLeftBorder) {
					for (int row = mdy1 + 1; row <= mdy2; row++) {
						CellStyle2	virtualVertCellStyle1 = sheet.getSheet().getSheetFlags().getCellStyleFlag(sheet.resolveIndex(row, mdx1),true);
						if (virtualVertCellStyle1 != null && virtualVertCellStyle1.hasLeftBorder) {
							if (cstyle1.leftLineColor == virtualVertCellStyle1.leftLineColor && cstyle1.leftLineStyle == virtualVertCellStyle1.leftLineStyle && cstyle1.leftLineWidth == virtualVertCellStyle1.leftLineWidth) {
								cont1++;
							}
						}
					}
		}
		int cont2 = 0;
		if (cstyle2 != null && cstyle2.hasRightBorder) {
			for (int row = mdy2 - 1; row >= mdy1; row--) {
				CellStyle2 virtualCellStyle = sheet.getSheet().getSheetFlags().getCellStyleFlag(
						sheet.resolveIndex(row, mdx2), true); 
				if (virtualCellStyle != null && virtualCellStyle.hasRightBorder) {
					if (cstyle2.rightLineColor == virtualCellStyle.rightLineColor
							&& cstyle2.rightLineStyle == virtualCellStyle.rightLineStyle
							&& cstyle2.rightLineWidth == virtualCellStyle.rightLineWidth) {
						cont2++;
					}
				}
			}
		}
		int cont3 = 0;
		if (cstyle2 != null && cstyle2.hasBottomBorder) {
			for (int col = mdx2 - 1; col >= mdx1; col--) {
				CellStyle2 virtualCellStyle = sheet.getSheet().getSheetFlags().getCellStyleFlag(
						sheet.resolveIndex(mdy2, col), true); 
				if (virtualCellStyle != null && virtualCellStyle.hasBottomBorder) {
					if (cstyle2.bottomLineColor == virtualCellStyle.bottomLineColor
							&& cstyle2.bottomLineStyle == virtualCellStyle.bottomLineStyle
							&& cstyle2.bottomLineWidth == virtualCellStyle.bottomLineWidth) {
						cont3++;
					}
				}
			}
		}

		// An edge whose border runs along its whole length is cleared and remembered.
		if (cont == mdx2 - mdx1) {
			CellStyle2 tempCellStyle1 = new CellStyle2(sheet);
			tempCellStyle1.hasTopBorder = true;
			// A line style of -1 together with borderMask 1 marks the top side as having no line;
			// masks 2, 4 and 8 do the same for bottom, left and right. Clearing goes through the
			// edit, so it can be undone.
			tempCellStyle1.topLineStyle = -1;
			tempCellStyle1.borderMask = 1;
			sheet.setRangeStyle(mdy1, mdx1, mdy1, mdx2, tempCellStyle1, edit);
			 // The cleared line is kept in the remembered style so the filter can put it back
			 // later.
			 lineNumCellStyle12.copyTopBorder(cstyle1);
			
		}

		if (cont1 == mdy2 - mdy1) {
			CellStyle2 tempCellStyle1 = new CellStyle2(sheet);
			tempCellStyle1.hasLeftBorder = true;
			tempCellStyle1.leftLineStyle = -1;
			tempCellStyle1.borderMask = 4;
			sheet.setRangeStyle(mdy1, mdx1, mdy2, mdx1, tempCellStyle1, edit);
			 lineNumCellStyle12.copyLeftBorder(cstyle1);
		}
		if (cont2 == mdy2 - mdy1) {
			CellStyle2 tempCellStyle2 = new CellStyle2(sheet);
			tempCellStyle2.hasRightBorder = true;
			tempCellStyle2.rightLineStyle = -1;
			tempCellStyle2.borderMask = 8;
			sheet.setRangeStyle(mdy1, mdx2, mdy2, mdx2, tempCellStyle2, edit);
			 lineNumCellStyle12.copyRightBorder(cstyle2);
		}


		if (cont3 == mdx2 - mdx1) {
			CellStyle2 tempCellStyle2 = new CellStyle2(sheet);
			tempCellStyle2.hasBottomBorder = true;
			tempCellStyle2.bottomLineStyle = -1;
			tempCellStyle2.borderMask = 2;
			sheet.setRangeStyle(mdy2, mdx1, mdy2, mdx2, tempCellStyle2, edit);
			 lineNumCellStyle12.copyBottomBorder(cstyle2);
		}

		// The style is registered again even when no edge was cleared, and the returned id
		// replaces the old one.
		borderIds[1] = flags
				.countStyle(lineNumCellStyle12);
		int cont4 = 0;
				// Unlike the counts above, this one uses the stored cell styles without the
				// virtual layer. The method returns after this block in every path.
				if (cstyle1 != null && cstyle1.hasBottomBorder) {
								for (int row = mdx1 + 1; row <= mdx2; row++) {
									CellStyle2	virtualVertCellStyle1 = sheet.getCellStyle(mdy1, row);
									if (virtualVertCellStyle1 != null && virtualVertCellStyle1.hasBottomBorder) {
										if (cstyle1.bottomLineColor == virtualVertCellStyle1.bottomLineColor && cstyle1.bottomLineStyle == virtualVertCellStyle1.bottomLineStyle && cstyle1.bottomLineWidth == virtualVertCellStyle1.bottomLineWidth) {
											cont4++;
										}
									}
								}



				// Slot 3 keeps the first row's bottom border only when every cell of that row
				// repeats it.
				if (cont4 == mdx2 - mdx1) {
					lineNumCellStyle12 = flags
							.getStyle(borderIds[3]);
					if (lineNumCellStyle12 == null)
						lineNumCellStyle12 = new CellStyle2(sheet);

					lineNumCellStyle12.hasBottomBorder = cstyle1.hasBottomBorder;
					lineNumCellStyle12.bottomLineStyle = cstyle1.bottomLineStyle;
					lineNumCellStyle12.bottomLineColor = cstyle1.bottomLineColor;
					lineNumCellStyle12.bottomLineWidth = cstyle1.bottomLineWidth;

					borderIds[3] = flags
							.countStyle(lineNumCellStyle12);

				}
				return;
				}
	}

	/**
	 * Records, for each column of the range, the borders that the column keeps. The results go
	 * into columnBorderIds and blBorder.
	 */
	public void mergeBorders(int r1, int c1, int r2, int c2) {
		StyleManager styleManager = (StyleManager) sheet.getSheet().findEntry(1);
		SheetFlags flag = sheet.getSheet().getSheetFlags();
		// Both arrays take their size from the first call's column span and keep that size on
		// later calls.
		if (blBorder == null)
			blBorder = new String[c2 - c1 + 1];
		if (columnBorderIds == null) {
			columnBorderIds = new int[c2 - c1 + 1];
			columnBorderIds = fillArray(columnBorderIds, -1);
		}
		CellStyle2 overCellStyle, t = null, l = null, b = null, n = null;
		boolean hasChanged = false;
		CellStyle2 overCellStyle1;
		// With fewer than three rows between r1 and r2, each column takes its borders straight
		// from row r2.
		if (r2 - r1 < 3) {
			for (int i = c1; i <= c2; i++) {

				overCellStyle = sheet.getSheet().getSheetFlags().getCellStyleFlag(sheet.resolveIndex(r2, i),true);

				if (overCellStyle != null && overCellStyle.hasTopBorder
						&& overCellStyle.topLineStyle != -1) {
					hasChanged = true;
					overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
					if (overCellStyle1 == null)
						overCellStyle1 = new CellStyle2(sheet);
					overCellStyle1 = (CellStyle2) overCellStyle1.clone();

					overCellStyle1.copyTopBorder(overCellStyle);
					columnBorderIds[i - c1] = flag.countStyle(overCellStyle1);

					// The style name is kept as well. When a cell has several sides, the last side
					// checked sets the name.
					if (styleManager != null)
						blBorder[i - c1] = styleManager
								.getStyleName(overCellStyle.styleIndex);
				}
				if (overCellStyle != null && overCellStyle.hasLeftBorder
						&& overCellStyle.leftLineKind != -1) {
					hasChanged = true;
					overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
					if (overCellStyle1 == null) {
						overCellStyle1 = new CellStyle2(sheet);
					}
					overCellStyle1 = (CellStyle2) overCellStyle1.clone();

					overCellStyle1.copyLeftBorder(overCellStyle);
					columnBorderIds[i - c1] = flag.countStyle(overCellStyle1);

					if (styleManager != null)
						blBorder[i - c1] = styleManager
								.getStyleName(overCellStyle.styleIndex);
				}
				if (overCellStyle != null && overCellStyle.hasRightBorder
						&& overCellStyle.rightLineKind != -1) {
					hasChanged = true;
					overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
					if (overCellStyle1 == null)
						overCellStyle1 = new CellStyle2(sheet);
					overCellStyle1 = (CellStyle2) overCellStyle1.clone();

					overCellStyle1.copyRightBorder(overCellStyle);
					columnBorderIds[i - c1] = flag.countStyle(overCellStyle1);

					if (styleManager != null)
						blBorder[i - c1] = styleManager
								.getStyleName(overCellStyle.styleIndex);
				}
				if (overCellStyle != null && overCellStyle.hasBottomBorder
						&&overCellStyle.bottomLineStyle != -1) {
					hasChanged = true;
					overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
					if (overCellStyle1 == null)
						overCellStyle1 = new CellStyle2(sheet);
					overCellStyle1 = (CellStyle2) overCellStyle1.clone();

					overCellStyle1.copyBottomBorder(overCellStyle);
					columnBorderIds[i - c1] = flag.countStyle(overCellStyle1);

					if (styleManager != null)
						 blBorder[i - c1] = styleManager
								.getStyleName(overCellStyle.styleIndex);
				}
			}
		}

			else {
				int lastCol = Math.min(c2, sheet.getColumnCount() - 1);

				for (int i = c1; i <= lastCol; i++) {
					int cont = 0;
					int cont1 = 0;
					int cont2 = 0;
					int cont3 = 0;
					// Each column is cut to its own row count, so short columns are scanned only
					// as far as they go.
					int lastRow = Math.min(r2, sheet.getRowCount(i) - 1);
					for (int j = r1; j <= lastRow; j++) {
						overCellStyle = sheet.getSheet().getSheetFlags().getCellStyleFlag(sheet.resolveIndex(j, i),true);
						// Each row is compared with the row below it. A pair where either style is
						// missing is skipped and does not count.
						overCellStyle1 = sheet.getSheet().getSheetFlags().getCellStyleFlag(sheet.resolveIndex(j + 1, i),true);
						if ((overCellStyle == null || overCellStyle1 == null))
							continue;

						if (overCellStyle.hasTopBorder
								&& overCellStyle1.topLineColor == overCellStyle.topLineColor
								&& overCellStyle1.topLineStyle == overCellStyle.topLineStyle
								&& overCellStyle1.topLineWidth == overCellStyle.topLineWidth) {
							t = overCellStyle;
							cont++;
						}
						if (overCellStyle.hasLeftBorder
								&& overCellStyle1.leftLineColor == overCellStyle.leftLineColor
								&& overCellStyle1.leftLineStyle == overCellStyle.leftLineStyle
								&& overCellStyle1.leftLineWidth == overCellStyle.leftLineWidth) {
							l = overCellStyle;
							cont1++;
						}
						if (overCellStyle.hasRightBorder
								&& overCellStyle1.rightLineColor == overCellStyle.rightLineColor
								&& overCellStyle1.rightLineStyle == overCellStyle.rightLineStyle
								&& overCellStyle1.rightLineWidth == overCellStyle.rightLineWidth) {
							b = overCellStyle;
							cont2++;
						}

						if (overCellStyle.hasBottomBorder
								&& overCellStyle1.bottomLineColor == overCellStyle.bottomLineColor
								&& overCellStyle1.bottomLineStyle == overCellStyle.bottomLineStyle
								&& overCellStyle1.bottomLineWidth == overCellStyle.bottomLineWidth) {
							n = overCellStyle;
							cont3++;
						}
					}

					// A border is kept for the column when it repeats in more than half of the rows.
					if (cont > (r2 - r1) / 2) {
						hasChanged = true;
						overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
						if (overCellStyle1 == null)
							overCellStyle1 = new CellStyle2(sheet);
						overCellStyle1 = (CellStyle2) overCellStyle1
								.clone();

						overCellStyle1.copyTopBorder(t);
						columnBorderIds[i - c1] = flag.countStyle(overCellStyle1);

						if (styleManager != null && t != null)
							blBorder[i - c1] = styleManager
									.getStyleName(t.styleIndex);
					}
					if (cont1 > (r2 - r1) / 2) {
						hasChanged = true;
						overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
						if (overCellStyle1 == null) {
							overCellStyle1 = new CellStyle2(sheet);
						}
						overCellStyle1 = (CellStyle2) overCellStyle1
								.clone();

						overCellStyle1.copyLeftBorder(l);
						columnBorderIds[i - c1] = flag.countStyle(overCellStyle1);

						if (styleManager != null && l != null)
							blBorder[i - c1] = styleManager
									.getStyleName(l.styleIndex);
					}
					if (cont2 > (r2 - r1) / 2) {
						hasChanged = true;
						overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
						if (overCellStyle1 == null)
							overCellStyle1 = new CellStyle2(sheet);
						overCellStyle1 = (CellStyle2) overCellStyle1
								.clone();

						overCellStyle1.copyRightBorder(b);
						columnBorderIds[i - c1] = flag.countStyle(overCellStyle1);

						if (styleManager != null && b != null)
							blBorder[i - c1] = styleManager
									.getStyleName(b.styleIndex);
					}
					if (cont3 > (r2 - r1) / 2) {
						hasChanged = true;
						overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
						if (overCellStyle1 == null)
							overCellStyle1 = new CellStyle2(sheet);
						overCellStyle1 = (CellStyle2) overCellStyle1
								.clone();

						overCellStyle1.copyBottomBorder(n);
						columnBorderIds[i - c1] = flag.countStyle(overCellStyle1);

						if (styleManager != null && n != null)
							blBorder[i - c1] = styleManager
									.getStyleName(n.styleIndex);
					}
				}
			}
			// When no column kept a border, both arrays go back to null. A later call then sizes
			// them again.
			if (!hasChanged) {
				columnBorderIds = null;
				blBorder = null;
			}
		}

	/**
	 * flag 0 lays the remembered borders onto the columns r1..r2 of every selected row. flag 1
	 * copies the next-to-last column into the last column. flag 2 copies the row below the current
	 * row into the current row.
	 */
	public void fillBorders(int flag, CompoundEdit edit, int r1, int r2)
	{
	    int mdy1 = selection.getStartRow();
	    int mdx1 = selection.getStartColumn();
	    int mdy2 = selection.getEndRow();
	    int mdx2 = selection.getEndColumn();
	    int cc = r2 - r1 + 1;
	    int c1, c2;
	    c1 = r1;
	    c2 = r2;
	    int r=0, c=0;
		SheetFlags flags = sheet.getSheet().getSheetFlags();
	    CellStyle2 ptr;
	    CellStyle2 overCellStyle1;
	    CellStyle2 t, l, b, n;
	    int t2 = -1, l2 = -1, b2 = -1, n2 = -1;
		if (flag == 0) {
	        // Only ids greater than 0 are used. For the top line, slot 2 is preferred over slot 0.
	        if (borderIds != null) {
	            if (borderIds[2] > 0)
	                t2 = borderIds[2];
	            else if (borderIds[0] > 0)
	                t2 = borderIds[0];
	            if (borderIds[3] > 0)
	                b2 = borderIds[3];
	            if (borderIds[1] > 0)
	                n2 = borderIds[1];
	        }
	        // The left border comes from the style name kept at index 1 of tlBorder.
	        if (tlBorder != null)
	            l2 = filterStyle.getStyleIndex(tlBorder[1]);
			for (r = mdy1; r <= mdy2; r++) {
	            // Only the first selected row, and only while fixtop is set, gets the top, left
	            // and bottom borders. Every other row gets the edge borders from slot 1.
	            boolean fillInLeft = (r == mdy1) && fixtop;
				// The base style is read from the column just past r2, at r1 + cc.
				ptr = flags.getCellStyleFlag(sheet.resolveIndex(r, r1 + cc), true);
				overCellStyle1 = new CellStyle2(sheet);
	            overCellStyle1.merge(ptr);

	            if (fillInLeft) {
					t = flags.getCellStyleFlag(t2, true);
					l = flags.getCellStyleFlag(l2, true);
					b = flags.getCellStyleFlag(b2, true);
	                overCellStyle1.merge(l);
	                overCellStyle1.merge(t);
	                overCellStyle1.merge(b);
					for (c = c1; c <= c2; c++) {
	                    // A column within cc of the selection's start column gets the combined
	                    // style. Any other column gets a fresh copy of its own style.
	                    if (c - mdx1 + 1 <= cc)
	                        sheet.setCellStyle(r, c, overCellStyle1, edit);
						else {
							ptr = flags.getCellStyleFlag(sheet.resolveIndex(r, c), true);
							overCellStyle1 = new CellStyle2(sheet);
	                        overCellStyle1.merge(ptr);
	                        sheet.setCellStyle(r, c, overCellStyle1, edit);
	                    }
	                }
	            }
	            else {
					n = flags.getCellStyleFlag(n2, true);
	                overCellStyle1.merge(n);
					for (c = c1; c <= c2; c++) {
	                    if (c - mdx1 + 1 <= cc)
	                        sheet.setCellStyle(r, c, overCellStyle1, edit);
						else {
							ptr = flags.getCellStyleFlag(sheet.resolveIndex(r, c), true);
							overCellStyle1 = new CellStyle2(sheet);
	                        overCellStyle1.merge(ptr);
	                        sheet.setCellStyle(r, c, overCellStyle1, edit);
	                    }
	                }
	            }
	        }
	    }
		if (flag == 1) {
			for (r = mdy1; r <= mdy2; r++) {
				// Cells with no style in the source column are left unchanged.
				overCellStyle1 = flags.getCellStyleFlag(sheet.resolveIndex(r, mdx2 - 1), true);//get the cell left of this cell
				if(overCellStyle1 != null)
					sheet.setCellStyle(r, mdx2, (CellStyle2)overCellStyle1.clone(), edit);
	        }
			return;
			}

		if (flag == 2) {
	        int ix = sheet.getActiveRow();
			
			for (c = mdx1; c <= mdx2; c++) {
				// Depends on the sheet's current row. Nothing is copied into a cell when the cell
				// below has no style.
				overCellStyle1 = flags.getCellStyleFlag(sheet.resolveIndex(ix + 1, c), true);//get the cell below this cell
				if(overCellStyle1 != null)
					sheet.setCellStyle(ix, c, (CellStyle2)overCellStyle1.clone(), edit);
	        }
			return;
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int[] getSizes() {
		return sizes;
	}

	public void setSizes(int[] sizes) {
		this.sizes = sizes;
	}

	/**
	 * Returns the array given to setCellDatas.
	 */
	public CellData[] getStyles() {
		return this.cellDatas;
	}

	public void setCellDatas(CellData[] cellDatas) {
		this.cellDatas = cellDatas;
	}
}
