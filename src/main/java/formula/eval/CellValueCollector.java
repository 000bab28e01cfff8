/*
 * Collects the values of a rectangular block on one sheet in batches, driven by span data from the
 * sheet rather than by visiting each cell. Callers set the evaluator with setContext and the block
 * with setRange. They then repeat hasMore and collectValues, reading getResultCount entries from
 * the returned shared buffer, and finally call reset. Numbers are copied as stored. Other contents
 * are evaluated, with subtotal-marked cells and hidden rows skipped under flag rules matching the
 * range iterator's.
 */
package formula.eval;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.Cell;
import app.bitset.SpanCollector;
import app.layout.CellStyleHelper;
import app.value.CellValue;

import java.util.Arrays;

public class CellValueCollector {
    private SheetModel2 sheet;
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    /**
     * A shared output of 16384 slots reused by every collectValues call; entries past resultCount
     * are left over from earlier batches.
     */
    private Object[] buffer;
    private CellEvaluator context;
    private SpanCollector spans;
    private boolean sheetFiltered;
    private boolean skipSubtotals;
    private boolean skipHiddenRows;
    int resultCount;

    public CellValueCollector() {
        this.buffer = new Object[16384];
    }

    void setContext(final CellEvaluator context) {
        this.context = context;
    }

    /**
     * For the same sheet, the existing span collector is reset with one-based bounds (rows 0..9
     * become 1..10). A new sheet asks for fresh spans and rereads its filter state.
     */
    void setRange(final SheetModel2 sheet, final int startRow, final int startCol, final int endRow, final int endCol, final boolean skipSubtotals, final boolean b) {
        if (sheet != this.sheet) {
            this.spans = sheet.getRangeBounds(startRow, startCol, endRow, endCol);
            this.sheetFiltered = StringEncoder.hasFilter(this.sheet = sheet);
        }
        else {
            this.spans.reset(startRow + 1, startCol + 1, endRow + 1, endCol + 1);
        }
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.skipSubtotals = skipSubtotals;
        this.skipHiddenRows = (skipSubtotals && (this.sheetFiltered || b));
    }

    /**
     * Moves the span collector to its next batch; returns false when no batch remains.
     */
    public boolean hasMore() {
        return this.spans.collect();
    }

    public Object[] collectValues() {
        // The batch's last position is checked as a row, and a hidden row yields an empty result.
        if (this.skipHiddenRows && this.sheet.isRowHidden(this.spans.getLastPos())) {
            this.resultCount = 0;
            return this.buffer;
        }
        int n = 0;
        final Object[][] results = this.spans.results;
        final int[] resultSpans = this.spans.resultSpans;
        final Object[] buffer = this.buffer;
        for (int resultCount = this.spans.resultCount, i = 0; i < resultCount; ++i) {
            final Object[] array = results[i];
            final int n2 = resultSpans[i];
            // each span packs its start index in the high and its end index in the low 16 bits
            for (int j = n2 >> 16; j < (n2 & 0xFFFF); ++j) {
                final Cell cell = (Cell)array[j];
                if (cell != null) {
                    final Object value = cell.value;
                    // Numbers are copied without evaluation.
                    if (value instanceof Number) {
                        buffer[n++] = value;
                    }
                    else if (value != null) {
                        final int activeCol = this.context.getWorker().getColumn();
                        final int activeRow = this.context.getWorker().getRow();
                        // For a read-only evaluator whose active cell lies outside the block, a
                        // flag-4096 cell ends the batch, and its evaluated value becomes the only
                        // result.
                        if (!this.context.isEditable() && value instanceof CellValue && (activeCol > this.endCol || activeCol < this.startCol || activeRow > this.endRow || activeRow < this.startRow) && ((CellValue)value).hasFlag(4096)) {
                            buffer[0] = this.sheet.evaluateValue(value, this.context);
                            this.resultCount = 1;
                            return buffer;
                        }
                        Object resolved = this.sheet.evaluateValue(value, this.context);
                        // A result that is still pending queues the block's uncomputed cells
                        // through clearRange and becomes the only value returned.
                        if (this.context.pendingCount == 1024 && CellStyleHelper.isPending(resolved)) {
                            this.clearRange();
                            buffer[0] = resolved;
                            this.resultCount = 1;
                            return buffer;
                        }
                        // Subtotal-marked cells are dropped unless they carry flag 1024.
                        if (!this.skipSubtotals || !(value instanceof CellValue) || !CellDrawing.endsWithPrintFlag((CellValue)value, this.sheet) || ((CellValue)value).hasFlag(1024)) {
                            if (resolved instanceof String) {
                                final String str = (String)resolved;
                                // A one-character string holding U+0014 is stored as null.
                                if (str.length() == 1 && str.charAt(0) == '\u0014') {
                                    resolved = null;
                                }
                            }
                            buffer[n++] = resolved;
                        }
                    }
                }
            }
        }
        this.resultCount = n;
        return buffer;
    }

    public int getResultCount() {
        return this.resultCount;
    }

    /**
     * Clamps the block to the sheet's used area, or to a single cell when the max row is -1. It
     * then moves every flag-1024 cell lacking flag 2048 to the head of the settings list. The
     * clamped bounds stay until the next setRange.
     */
    private void clearRange() {
        final int maxRow = this.sheet.getMaxRow();
        final int maxCol = this.sheet.getMaxColumn();
        if (maxRow == -1) {
            this.endRow = this.startRow;
            this.endCol = this.startCol;
        }
        else {
            this.endRow = Math.min(this.endRow, maxRow);
            this.endCol = Math.min(this.endCol, maxCol);
        }
        for (int i = this.startCol; i <= this.endCol; ++i) {
            for (int j = this.startRow; j <= this.endRow; ++j) {
                final Object cellObject = this.sheet.getCellObject(j, i);
                if (cellObject instanceof CellValue) {
                    final CellValue cellValue = (CellValue)cellObject;
                    if (cellValue.hasFlag(1024) && !cellValue.hasFlag(2048)) {
                        this.context.settings.moveToHead(cellValue);
                    }
                }
            }
        }
    }

    /**
     * Clearing the sheet forces the next setRange to fetch new spans.
     */
    public void reset() {
        this.sheet = null;
        this.spans = null;
        Arrays.fill(this.buffer, null);
    }
}
