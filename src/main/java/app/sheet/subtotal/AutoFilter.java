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

public class AutoFilter extends DefinedName implements CellOperations {

    SheetModel2 sheet;
    private CellRange range;
    boolean left = true;
    boolean top;
    boolean bottom = false;
    boolean right = false;
    boolean exclude = true;
    private boolean dirty;
    public int index = -1;
    BinderImpl data;
    private String[] list;
    boolean active = true;
    ActionTarget listener = null;
    private int[] colWidths;
    private int[] sizes;
    private CellData[] colStyles;
    private int[] conditionIndex;
    private int[] formatIndex;
    private String[] cellNames;
    private String[] boxFormulas;
    boolean mode = true;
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

        SpreadsheetView page = sheet.getBook();
        boolean update = page.isRepaintEnabled();
        page.setRepaintEnabled(false);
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
        data = (BinderImpl) page.getObjectManager(10);
        if (data == null) {
            data = new BinderImpl(page);
        }
        setView(sheet);
        setName(data.nextTableName(page));
        // The name and refers-to formula must exist before applyFilter and addTable, which work
        // from the table's registered identity.
        setRefersTo(page, getFormulaText());

        initEditorState();

        applyFilter();

        data.addTable(this);

        // Header text is written only after the table is registered, so the cell writes see the
        // cells as belonging to it.
        fillCells(range.getStartColumn(), dataVector, true, edit);

        SheetModel2[] objs = {sheet};
        CellRange[] newRanges = {range};
        // Named ranges are always shifted; data validation is shifted only when a new header row
        // was inserted rather than reusing the existing top row.
        page.adjustRangeObjects(objs, newRanges, objs, oldRanges, "N",
                46, false, edit);

        if (!replaceTitle) {
            page.adjustRangeObjects(objs, newRanges, objs, oldRanges, "DATAVALIDATION",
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
        page.setRepaintEnabled(update);
    }

    // Restores a table from the object the sheet keeps under the given key.
    public AutoFilter(SheetModel2 sheet, int key, BinderImpl data) {
        this.sheet = sheet;
        this.key = key;
        this.data = data;
        // Stored layout: 0 name, 1 range, 2 option bits, 3 header list, 4 packed refers-to, 5
        // filter object key, 6 style name, and from 7 on optional arrays that older saves may
        // lack.
        Object[] subtotal = sheet.getStoredObject(key);
        if (subtotal != null) {
            setName((String) subtotal[0]);
            range = (CellRange) subtotal[1];
            if (subtotal[4] != null) {
                // A packed refers-to is preferred; otherwise it is rebuilt from the range, which
                // gives the same text only while the range is unchanged.
                restoreRefersTo((byte[]) subtotal[4]);
            } else {
                setRefersTo(sheet.getBook(), getFormulaText());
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
            if (sheet.getBook().getDocumentInfo().getVersion(0) < 41) {
                listener = data.getLegacyStyle();
            } else {
                listener = data.getStyle((String) subtotal[6]);
            }
            int filterId = ((Number) subtotal[5]).intValue();
            // Key 0 means no filter was saved; a key whose stored object is missing also leaves
            // grid null.
            Object filterData = filterId != 0 ? sheet.getStoredObject(filterId) : null;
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
                      CompoundEdit edit, ActionTarget tableStyle, boolean keepFormat) {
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

        SpreadsheetView page = sheet.getBook();
        boolean update = page.isRepaintEnabled();
        page.setRepaintEnabled(false);
        page.setMarquee(null, null);

        CellRange[] oldRanges = {(CellRange) range.clone()};
        // This overload keeps a copy of the pre-insert bounds, readable through getSavedRange.
        saveOldRange(new CellRange(range.getFirstRow(), range.getFirstColumn(),
                range.getLastRow(), range.getLastColumn()));

        // Unlike the first constructor, a null vector does not abort here; fillCells then skips
        // writing headers.
        Vector dataVector = buildValueVector(page, replaceTitle, edit);

        data = (BinderImpl) page.getObjectManager(10);
        if (data == null) {
            data = new BinderImpl(page);
        }
        setView(sheet);
        setName(data.nextTableName(page));
        setRefersTo(page, getFormulaText());

        listener = tableStyle;
        // The caller's style is set before applyTableStyle, which decides with keepFormat whether
        // existing formatting survives.
        applyTableStyle(keepFormat, edit);

        applyFilter();

        data.addTable(this);

        fillCells(range.getStartColumn(), dataVector, true, edit);

        SheetModel2[] objs = {sheet};
        CellRange[] newRanges = {range};
        page.adjustRangeObjects(objs, newRanges, objs, oldRanges, "N",
                46, false, edit);

        if (!replaceTitle) {
            // This passes newRanges as both old and new ranges, unlike the first constructor.
            page.adjustRangeObjects(objs, newRanges, objs, newRanges, "DATAVALIDATION",
                    46, false, edit);
        }

        if (edit != null) {
            edit.addEdit(new MoveAction(data, this, true, hasListener()));
        }

        // The style capture uses the end row and end column, not the last row and column as the
        // first constructor does.
        captureRangeStyles(c1, r1, range.getEndRow(), r2, edit);

        sheet.setActiveCell(range.getFirstRow(), range.getFirstColumn());

        page.setRepaintEnabled(update);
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
            page.clearRangeObjects(objs, newRanges, 6, edit);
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
            int curheight = sheet.getColumnWidth(10000, true);
            sheet.setColumnWidth(new CellRange[]{new CellRange(column, 9999,
                    column, lastRow)}, curheight, true, edit);
            return;
        }

        for (int i = 0; i <= lastRow; i++) {
            sheet.setCellValue(column, row + i, dataVector.get(i));

            // Consecutive headers wider than their column are grouped into runs [beginRow,
            // endRow-1], so fitColumnWidths receives a few ranges instead of one per cell.
            if (replaceTitle) {
                if (RowAutoFit.getPreferredWidth(sheet, column, row + i)
                        > sheet.getColumnWidth(row + i, true)) {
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
                sheet.fitRowHeights(range.getFirstRow(), nMaxRow, edit);
            }
        }
        else {
            sheet.fitRowHeights(range.getFirstRow(), range.getFirstRow(), edit);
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
        int max = sheet.getLastUsedRow();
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
        if (sheet.getRowLastColumn(col) <= r1) {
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
                baseName = SheetUtils.toText((RowSpanElement) text);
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
        return sheet.getId();
    }

    public BinderImpl getCache() {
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
                head = SheetUtils.toText((RowSpanElement) text);
            }
            else if (text instanceof SheetStorage) {
                head = ((SheetStorage) text).getDisplayText();
            }
            else if (text instanceof String) {
                head = text.toString();
            }
            else {
                if (headRow) {
                    MessageBox.showMessage("w11326");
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
        RangeIterator iter = sheet.getCellIterator(r1, r2, c1, c2);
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
                    if (b && ((SheetStorage) cont2).getType() == 2
                            && FilterUtils.areRangesValid(sheet, vt) == false) {
                        MessageBox.showMessage("w11426");
                        return true;
                    }
                }
                else {
                    if (b) {
                        MessageBox.showMessage("w11326");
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
            Object obj = FilterUtils.getPlainValue(sheet.getCellValue(row, col));
            if (obj == null) {
                CellStyle2 cs2 = sheet.getCellFormat(row, col);
                if (cont != null && cont instanceof SheetStorage) {
                    if (cs2 != null && cs2.formatType == 1) {
                        return NumberFormatter.format(sheet.getBook().getMainControl(),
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
                            return NumberFormatter.format(sheet.getBook().getMainControl(),
                                    (Double) obj, cs2.formatCode);
                        }
                        else {
                            double value = ((Number) obj).doubleValue();
                            return NumberFormatter.format(sheet.getBook().getMainControl(),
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
                text = SheetView.formatResult(sheet.getBook(), sheet,
                        row, col, ((SheetStorage) obj).getResult(), sheet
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
                    MessageBox.showMessage("w11326");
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
        setRefersTo(sheet.getBook(), getFormulaText());

        if (grid != null) {
            grid.setStartRow(range.getStartRow());
            grid.setStartColumn(range.getStartColumn());
            // With a total row on top, the filter stops one row short so the total row is never
            // filtered out.
            if (top) {
                grid.setEndRow(range.getEndRow() - 1);
            }
            else {
                grid.setEndRow(range.getEndRow());
            }
            grid.setEndColumn(range.getEndColumn());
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
        setRefersTo(sheet.getBook(), getFormulaText());
    }

    public CellRange getRange() {
        return range;
    }

    public CellRange getSavedRange() {
        return oldRange;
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
                String.valueOf(FormulaFormatter.quoteSheetName(sheet.getName())))
                .append('!').toString();
        CellRange rs = getContentRange();

        return new StringBuilder("=").append(
                boutiques.concat(SheetUtils.toRangeText(0, 0, rs
                                .getStartColumn(), rs.getStartRow(), rs.getColumnCount(), rs
                        .getRowCount(), true, sheet.getBook().isR1C1Style())))
                .toString();
    }

    @Override
    public SheetStorage getStorage() {
        String boutiques = new StringBuilder(String
                .valueOf(FormulaFormatter.quoteSheetName(sheet.getName()))).append(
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
                sheet.getBook(), "启用自动筛选");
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
            setVisible(true, edit);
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
        int[] widths = grid.getFilteredColumns();
        if (widths != null) {
            // One action is fired as soon as any column is filtered, at most once per call.
            for (int i : widths) {
                if(i > -1)
                {
                    sheet.getBook().getMainControl().getActionManager().fireAction(225, -5);
                    break;
                }
            }
        }
    }

}
