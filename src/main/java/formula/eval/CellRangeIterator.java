/*
 * Walks the cells of a single-cell or rectangular reference for formula evaluation, reading either
 * live sheets or a block of values cached from another workbook. A begin call (init2, beginRange
 * or beginWithContext) must run first. It fixes the bounds and picks the source, may clip to the
 * used area, and positions on the first value. After that, hasNext or next steps forward and
 * getCurrent returns the evaluated value, while moveTo and valueAt read by offset from the range's
 * top-left corner. Sheet-backed stepping goes through advance, which can skip hidden rows, flagged
 * cells and empty cells; array-backed stepping goes through nextInArray and nextArrayValue.
 */
package formula.eval;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import app.layout.CalcFactory;
import app.layout.CellStyleHelper;
import app.value.CellValue;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.RectObject;
import sheet.formula.text.ValueGrid;

import java.util.ArrayList;
import java.util.HashMap;

public class CellRangeIterator implements ValueGrid {
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    private int maxEndCol;
    /**
     * Link index for a reference into another workbook, or -1 otherwise; it takes part in equals
     * and hashCode.
     */
    private int rangeId;
    private ArrayList<SheetModel2> sheets = new ArrayList<SheetModel2>(3);
    /**
     * External values, one flat row-major array per sheet, used only when sheetBacked is false;
     * arrayIndex is the read position within the array for sheetIndex.
     */
    private Object[][] values;
    /**
     * Number of rows the range covers after clipping, not the number of cells; the early returns
     * in beginWithContext that come before it is set leave the value from the previous use.
     */
    private int count;
    private int row;
    private int col;
    private int sheetIndex;
    private int arrayIndex;
    private SheetModel2 currentSheet;
    private Object currentValue;
    private CellEvaluator context;
    private boolean skipSubtotals;
    private boolean skipHidden;
    private boolean sheetFiltered;
    private boolean sheetBacked;
    /**
     * When set, the bounds are clipped to the used area and advance jumps between existing rows
     * and cells through nextRow and nextCol instead of visiting every position.
     */
    private boolean dataOnly;
    private boolean skipHiddenRows;
    private boolean invalid;
    /**
     * The token's unclipped last row, kept with maxEndCol so each new sheet or row can be clipped
     * again from the original bounds.
     */
    private int maxEndRow;

    /**
     * Begins with skipHidden fixed to false; b becomes skipSubtotals and b2 becomes dataOnly.
     */
    boolean init2(final SheetModel2 sheetModel2, final FormulaToken formulaToken, final boolean b, final boolean b2) {
        return this.beginRange(sheetModel2, formulaToken, b, false, b2);
    }

    boolean beginRange(final SheetModel2 sheetModel2, final FormulaToken formulaToken, final boolean b, final boolean b2, final boolean b3) {
        // A null context makes beginWithContext obtain an evaluator from CalcFactory for the
        // sheet's handle id.
        return this.beginWithContext(sheetModel2, formulaToken, b, b2, b3, null);
    }

    /**
     * Returns true when positioned on a first value or when the reference cannot be resolved, with
     * BLANK current. Returns false when external values are missing, the clipped range is empty,
     * or advance finds no cell.
     */
    boolean beginWithContext(final SheetModel2 currentSheet, final FormulaToken formulaToken, final boolean b, final boolean b2, final boolean b3, final CellEvaluator context) {
        if (context != null) {
            this.context = context;
        }
        else {
            this.context = CalcFactory.getEvaluator(currentSheet.getSheet(), currentSheet.getBinder().getHandleId());
        }
        // A single-cell token gives identical start, end and max bounds.
        if (formulaToken instanceof AreaToken) {
            final AreaToken areaToken = (AreaToken)formulaToken;
            final int n = areaToken.row;
            this.maxEndRow = n;
            this.endRow = n;
            this.startRow = n;
            final short x = areaToken.col;
            this.maxEndCol = x;
            this.endCol = x;
            this.startCol = x;
        }
        else {
            final RectObject rectObject = (RectObject)formulaToken;
            this.startRow = rectObject.firstRow;
            this.startCol = rectObject.firstCol;
            this.maxEndRow = (this.endRow = rectObject.lastRow);
            this.maxEndCol = (this.endCol = rectObject.lastCol);
        }
        this.invalid = false;
        this.sheets.clear();
        this.rangeId = -1;
        // A non-negative sheetIndex on these tokens marks a reference into another workbook; a
        // negative one falls back to the evaluating sheet.
        if (formulaToken instanceof ArcObject || formulaToken instanceof Area3DToken) {
            int n7 = -1;
            if (formulaToken instanceof ArcObject) {
                n7 = ((ArcObject)formulaToken).sheetIndex;
            }
            else {
                n7 = ((Area3DToken)formulaToken).sheetIndex;
            }
            if (n7 >= 0) {
                // reference into another workbook
                this.rangeId = n7;
                this.sheetBacked = false;
                final Object[] link = currentSheet.getSheet().getRefTarget(n7);
                // link[0] is the other workbook's view and link[1] holds its first and last sheet
                // index; when the view exists, every sheet in that span is iterated live.
                if (link != null && link[0] != null) {
                    final SpreadsheetView workbook = (CellEditor2)link[0];
                    final int[] array = (int[])link[1];
                    final int n8 = array[0];
                    final int n9 = array[1];
                    if (n8 == -1 || n9 == -1) {
                        this.currentValue = FormulaToken.BLANK;
                        this.invalid = true;
                        return true;
                    }
                    this.sheetBacked = true;
                    for (int i = n8; i <= n9; ++i) {
                        this.sheets.add(workbook.getItem((byte)0, i));
                    }
                }
                // Without a loaded view, values come from the binder. When link[1] is missing,
                // maxRow stays -1, so min is -1 and count is 0 for any non-negative start row;
                // values then stays null and the method returns false.
                if (!this.sheetBacked) {
                    int maxRow = -1;
                    if (link != null && link[1] != null) {
                        final int[] array2 = (int[])link[1];
                        maxRow = currentSheet.getBinder().getExternalMaxRow(n7, array2[0]);
                    }
                    final int min = Math.min(this.endRow, maxRow);
                    // Example: rows 0..999 with an external max row of 50 give count 51, but
                    // endRow drops to 50 only in data-only mode.
                    if (b3) {
                        this.endRow = min;
                    }
                    if (this.startRow > min) {
                        this.count = 0;
                    }
                    else {
                        this.count = min - this.startRow + 1;
                    }
                    this.values = null;
                    if (this.count != 0) {
                        final HashMap cache = this.context.getAuxWorker().formulaCache;
                        // The key concatenates the handle id, sheet index, link index and bounds;
                        // once the cache holds more than 60000 entries it is emptied in full, not
                        // trimmed.
                        final String s = new StringBuilder(String.valueOf(currentSheet.getBinder().getHandleId())).append(currentSheet.getIndex()).append(n7).append(this.startRow).append(this.startCol).append(this.endRow).append(this.endCol).append("ReferData").toString();
                        final Object value = cache.get(s);
                        if (value instanceof Object[][]) {
                            this.values = (Object[][])value;
                        }
                        else {
                            this.values = currentSheet.getBinder().getExternalValues(n7, this.startRow, this.startCol, this.endRow, this.endCol);
                            if (cache.size() > 60000) {
                                cache.clear();
                            }
                            cache.put(s, this.values);
                        }
                    }
                    if (this.values == null) {
                        this.currentValue = FormulaToken.BLANK;
                        this.invalid = true;
                        return false;
                    }
                }
            }
            else {
                this.sheetBacked = true;
                this.sheets.add(currentSheet);
            }
        }
        else {
            this.sheetBacked = true;
            this.sheets.add(currentSheet);
        }
        // Shared reset for both sources; the array path starts reading at row startRow, col
        // startCol, element 0.
        this.sheetIndex = 0;
        this.arrayIndex = 0;
        this.row = this.startRow;
        this.col = this.startCol;
        if (this.sheetBacked) {
            // A null first sheet yields BLANK and true, without setting count or the skip flags.
            if ((this.currentSheet = this.sheets.get(0)) == null) {
                this.currentValue = FormulaToken.BLANK;
                return true;
            }
            // Clips a rectangle to the sheet's max row and column, cached per sheet under the
            // maxDataRC key. Example: rows 0..999 and columns 0..25 with max row 20 and max column
            // 5 shrink to rows 0..20 and columns 0..5.
            if (b3 && formulaToken instanceof RectObject) {
                final HashMap cache2 = this.context.getAuxWorker().formulaCache;
                final String s2 = new StringBuilder(String.valueOf(this.currentSheet.getBinder().getHandleId())).append(this.currentSheet.getIndex()).append("maxDataRC").toString();
                final Object value2 = cache2.get(s2);
                int[] array3;
                if (value2 instanceof int[] && ((int[])value2).length == 2) {
                    array3 = (int[])value2;
                }
                else {
                    array3 = new int[] { this.currentSheet.getMaxRow(), this.currentSheet.getMaxColumn() };
                    if (cache2.size() > 60000) {
                        cache2.clear();
                    }
                    cache2.put(s2, array3);
                }
                this.endRow = Math.min(this.endRow, array3[0]);
                this.endCol = Math.min(this.endCol, array3[1]);
                if (this.startRow > this.endRow || this.startCol > this.endCol) {
                    return false;
                }
            }
            this.count = this.endRow - this.startRow + 1;
            this.skipHiddenRows = false;
            // Hidden rows are skipped only when subtotal skipping is on and the sheet has a filter
            // or skipHidden is requested; advance applies the same rule on each later sheet.
            if (b) {
                this.sheetFiltered = StringEncoder.hasFilter(this.currentSheet);
                this.sheetFiltered = StringEncoder.hasFilter(this.currentSheet);
                if (this.sheetFiltered) {
                    this.skipHiddenRows = true;
                }
                else {
                    this.skipHiddenRows = this.sheetFiltered || b2;
                }
            }
            this.skipSubtotals = b;
            this.skipHidden = b2;
            this.dataOnly = b3;
            // Setting row one above the start and col past endCol makes advance's first pass take
            // its row-advance branch, so it lands on startRow, or in data-only mode on the row
            // nextRow returns.
            --this.row;
            this.col = this.endCol + 1;
            return this.advance(true);
        }
        // Array-backed ranges read element 0 of the first sheet's array immediately.
        return this.nextArrayValue();
    }

    public boolean isInvalid() {
        return this.invalid;
    }

    /**
     * Uses advance(false), so later steps may queue pending cells.
     */
    public boolean next() {
        return this.advance(false);
    }

    /**
     * Finds the next cell to return from the current row and col, then evaluates it into
     * currentValue. b is true only for the first positioning from beginWithContext and suppresses
     * pending-cell queueing. Returns false once every sheet in sheets is used up.
     */
    public boolean advance(final boolean b) {
        while (true) {
            if (this.col > this.endCol) {
                // move to the next row (and sheet) that has cells to visit
                while (true) {
                    ++this.row;
                    // nextRow returns a negative value when no data rows remain, which ends
                    // the current sheet.
                    if (this.dataOnly && this.row <= this.endRow) {
                        this.row = this.currentSheet.nextRow(this.row);
                        if (this.row < 0) {
                            this.row = this.endRow + 1;
                        }
                    }
                    // Past the last row the walk moves to the next sheet, recomputing the filter
                    // state and, in data-only mode, the row bound from that sheet's max row minus
                    // one.
                    if (this.row > this.endRow) {
                        ++this.sheetIndex;
                        if (this.sheetIndex == this.sheets.size()) {
                            return false;
                        }
                        this.currentSheet = this.sheets.get(this.sheetIndex);
                        this.sheetFiltered = StringEncoder.hasFilter(this.currentSheet);
                        this.skipHiddenRows = this.skipSubtotals && (this.sheetFiltered || this.skipHidden);
                        if (this.dataOnly) {
                            this.endRow = Math.min(this.maxEndRow, this.currentSheet.getMaxRow() - 1);
                        }
                        this.row = this.startRow;
                    }
                    // In data-only mode the column bound is recomputed for each row from its
                    // length, e.g. row length 3 with maxEndCol 10 gives endCol 2.
                    if (this.dataOnly) {
                        this.endCol = Math.min(this.maxEndCol, this.currentSheet.getRowLength(this.row) - 1);
                    }
                    if (this.skipHiddenRows && this.currentSheet.isRowHidden(this.row)) {
                        continue;
                    }
                    if (!this.dataOnly) {
                        this.col = this.startCol;
                        break;
                    }
                    // When the row has no data column within bounds, the inner loop continues to
                    // the next row.
                    this.col = this.currentSheet.nextCol(this.row, this.startCol);
                    if (this.col >= 0 && this.col <= this.endCol) {
                        break;
                    }
                }
            }
            this.currentValue = this.currentSheet.getCellObject(this.row, this.col);
            // The worker's active cell decides below which flagged cells are returned or skipped.
            final int activeCol = this.context.getWorker().getColumn();
            final int activeRow = this.context.getWorker().getRow();
            final boolean editable = this.context.isEditable();
            // When not editable, a CellValue with flag 4096 is returned at once, evaluated, if the
            // active cell lies outside the range, bypassing the subtotal check and the pending
            // queueing.
            if (!editable && this.currentValue instanceof CellValue && (activeCol > this.endCol || activeCol < this.startCol || activeRow > this.endRow || activeRow < this.startRow) && ((CellValue)this.currentValue).hasFlag(4096)) {
                this.currentValue = this.currentSheet.evaluateValue(this.currentValue, this.context);
                return true;
            }
            // The active cell itself, when not editable, and any object that is not a CellValue
            // are never skipped.
            if (activeCol == this.col && activeRow == this.row && !editable || !(this.currentValue instanceof CellValue)) {
                break;
            }
            // With subtotal skipping, cells for which endsWithPrintFlag holds are skipped unless
            // they carry flag 1024.
            if (this.skipSubtotals) {
                if (CellDrawing.endsWithPrintFlag((CellValue)this.currentValue, this.currentSheet) && !((CellValue)this.currentValue).hasFlag(1024)) {
                    ++this.col;
                    continue;
                }
            }
            else if (!editable) {
                final CellValue cellValue = (CellValue)this.currentValue;
                if (cellValue.hasFlag(4096) && !cellValue.hasFlag(1024)) {
                    ++this.col;
                    continue;
                }
            }
            break;
        }
        this.currentValue = this.currentSheet.evaluateValue(this.currentValue, this.context);
        // On later steps, when the context's pendingCount equals 1024 and the evaluated value is
        // still pending, each CellValue in the range with flag 1024 and without 2048 is moved to
        // the head of context.settings, scanning column by column; the pending value is still
        // returned with true.
        if (!b && this.context.pendingCount == 1024 && CellStyleHelper.isPending(this.currentValue)) {
            // queue the range's not yet calculated cells
            for (int i = this.startCol; i <= this.endCol; ++i) {
                for (int j = this.startRow; j <= this.endRow; ++j) {
                    final Object cellObject = this.currentSheet.getCellObject(j, i);
                    if (cellObject instanceof CellValue) {
                        final CellValue cellValue2 = (CellValue)cellObject;
                        if (cellValue2.hasFlag(1024) && !cellValue2.hasFlag(2048)) {
                            this.context.settings.moveToHead(cellValue2);
                        }
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Reads the next flat element for the current sheet; a null sheet array gives BLANK and false.
     */
    public boolean nextArrayValue() {
        if (this.values[this.sheetIndex] == null) {
            this.currentValue = FormulaToken.BLANK;
            return false;
        }
        this.currentValue = this.values[this.sheetIndex][this.arrayIndex];
        ++this.arrayIndex;
        return true;
    }

    /**
     * Loads the following value instead of only testing for one, so two calls in a row move two
     * steps; getCurrent then returns the loaded value.
     */
    public boolean hasNext() {
        if (this.invalid) {
            return false;
        }
        if (this.sheetBacked) {
            return this.nextInSingle();
        }
        return this.nextInArray();
    }

    /**
     * Keeps row and col in step with the row-major arrayIndex. Example: with 3 columns, row offset
     * 1 and column offset 0 reads element 3; arrayIndex restarts at 0 on each new sheet.
     */
    private boolean nextInArray() {
        ++this.col;
        if (this.col > this.endCol) {
            ++this.row;
            if (this.row > this.endRow) {
                ++this.sheetIndex;
                if (this.sheetIndex == this.values.length) {
                    return false;
                }
                this.row = this.startRow;
                this.arrayIndex = 0;
            }
            this.col = this.startCol;
        }
        return this.nextArrayValue();
    }

    /**
     * Stepping col past the current cell lets advance continue from the next position.
     */
    private boolean nextInSingle() {
        ++this.col;
        return this.next();
    }

    /**
     * n and n2 are row and column offsets from the range start. Returns false when the target is
     * out of bounds or the sheet's array is null.
     */
    public boolean moveTo(final int n, final int n2) {
        if (this.sheetBacked) {
            final int n3 = n + this.startRow;
            final int n4 = n2 + this.startCol;
            if (n3 >= 1048575 || n4 >= 16383) {
                return false;
            }
            // Always evaluates on currentSheet, whatever sheetIndex the caller has in mind.
            this.currentValue = this.currentSheet.evaluateCell(n3, n4, this.context);
        }
        else {
            if (this.invalid) {
                this.currentValue = FormulaToken.BLANK;
                return true;
            }
            final Object[] array;
            if ((array = this.values[this.sheetIndex]) == null) {
                this.currentValue = FormulaToken.BLANK;
                return false;
            }
            // Flat index from the offsets and the range width. Example: columns 2..4 give width 3,
            // so offset (1, 2) reads element 5.
            final int n5 = n * (this.endCol - this.startCol + 1) + n2;
            if (n5 < array.length) {
                this.currentValue = array[n5];
            }
            else {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object valueAt(final int n, final int n2) {
        // moveTo's result is not checked, so when the position is refused, getCurrent returns the
        // value that was current before, or BLANK if moveTo set it.
        this.moveTo(n, n2);
        return this.getCurrent();
    }

    public int getSheetCount() {
        return this.sheetBacked ? this.sheets.size() : this.values.length;
    }

    public int getCount() {
        return this.count;
    }

    public Object getCurrent() {
        return this.currentValue;
    }

    /**
     * Offsets of the current position from the range start, in the same terms moveTo takes.
     */
    public int getRowOffset() {
        return this.row - this.startRow;
    }

    public int getColOffset() {
        return this.col - this.startCol;
    }

    public SheetModel2 getCurrentSheet() {
        return this.currentSheet;
    }

    /**
     * Drops the sheets, context and external values; a new begin call sets them again.
     */
    public void release() {
        this.currentSheet = null;
        this.context = null;
        this.sheets.clear();
        this.values = null;
    }

    @Override
    public int hashCode() {
        // Because advance changes currentSheet, and in data-only mode endRow and endCol, the hash
        // of an instance can change while it iterates.
        return 31 * (31 * (31 * (31 * (31 * (31 * 1 + ((this.currentSheet == null) ? 0 : this.currentSheet.hashCode())) + this.endCol) + this.endRow) + this.startCol) + this.startRow) + this.rangeId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        final CellRangeIterator cellRangeIterator = (CellRangeIterator)o;
        // Sheets are compared by identity, together with the bounds and rangeId; the skip flags
        // and position play no part.
        if (this.currentSheet == null) {
            if (cellRangeIterator.currentSheet != null) {
                return false;
            }
        }
        else if (this.currentSheet != cellRangeIterator.currentSheet) {
            return false;
        }
        return this.endCol == cellRangeIterator.endCol && this.endRow == cellRangeIterator.endRow && this.startCol == cellRangeIterator.startCol && this.startRow == cellRangeIterator.startRow && this.rangeId == cellRangeIterator.rangeId;
    }
}
