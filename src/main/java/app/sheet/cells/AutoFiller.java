/*
 * Derives the values of one target column from an example cell and the text in the neighboring
 * columns of the same region, then writes them into the empty cells of that column. Construction
 * runs the whole fill. runFill resolves the region and the example cell. detectPattern classifies
 * how the example relates to the neighbor cells, recording column offsets in matchInfo and matched
 * substrings in matchedParts or reorderedParts. One fill method per pattern then appends values
 * for the region rows to fillValues, which runFill checks against cells that already hold data
 * before writing the rest under one compound edit and setting up the fill option tag. The static
 * counters and done flag outlive the instance and feed getResultMessage.
 */
package app.sheet.cells;

import app.attrs.RowSpanElement;
import game.commonkit.SheetUtils;
import game.commonkit.UndoHelper;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.IFillOptionTag;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.IPivotTable;
import emo.interfaces.spreadsheet.IRange;
import emo.interfaces.spreadsheet.ISheet;
import emo.interfaces.spreadsheet.ISheetHost;
import emo.system.MessageBox;
import sheet.edit.CompoundEdit;
import app.props.ErrorValue;
import office.cells.CellAttribute;
import app.format2.PictureObject;
import office.doc.link.Hyperlink;
import office.doc.parse.ValueParseException;
import app.shape.ShapeObject;
import app.sheet.calc.FormulaRecalc;
import office.sheet.calc.parser.ValueParser;
import office.sheet.fill.base.FillUpdater;
import app.sheet.subtotal.AutoFilter;
import office.sheet.pivot.model.PivotManager;
import app.pivot.FormulaEvaluator;
import office.sheet.table.Table;
import office.sheet.table.TableManager;
import emo.interfaces.spreadsheet.SheetComponent;
import app.value.DecimalValue;
import app.value.LongValue;
import office.sheetcore.region.RegionFinder;
import app.task.CellRangeUndo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Flash fill: derives the values of a column from an example cell and the data next to it.
 */
public class AutoFiller extends BaseFiller {
    /**
     * The region being worked on. It is set while the selection is scanned, widened to a bounding
     * box by extendFillRange, narrowed by clipRows or trimStartRow, and reassigned by runFill
     * before the table, pivot and pattern steps read it.
     */
    private CellRange fillRange;
    /**
     * Sheet of the host, read once in each constructor before runFill starts. Every helper that
     * reads or writes cells goes through it.
     */
    ISheet sheet;
    // [0] pattern type, [1] number of matched parts, [2..] column offsets of the matched parts
    private ArrayList matchInfo = new ArrayList();
    /**
     * Substrings of the example text that splitIntoParts found in neighbor cells, kept in the
     * order they occur in the example. splitIntoParts appends each entry together with its column
     * offset in matchInfo. fillByMerge may collapse the list to a single entry equal to the whole
     * neighbor cell.
     */
    Vector matchedParts = new Vector();
    /**
     * Computed values in row order starting at the region's first row. runFill reads the value for
     * row r at index r minus that first row. The example row holds the example text itself. Other
     * entries are Strings (empty for blanks) or Doubles for numeric results.
     */
    Vector fillValues = new Vector();
    /**
     * Cleared by a fill method as soon as a produced text reaches 255 characters. That method then
     * returns at once, and runFill shows w12027 without writing anything.
     */
    private boolean withinLimit = true;
    /**
     * True when the fill is rerun from the fill option tag. In that mode the tag's target and
     * changed ranges supply the working area and the example, no undo records are added, rows in
     * the changed range must already match, and the tag is not reconfigured afterwards.
     */
    private boolean adjustMode;
    /**
     * Set by detectPattern when several parts come from one neighbor column and concatenate to the
     * whole example. fillBySubstrings then studies that neighbor cell for separator characters.
     */
    private boolean partsCoverSource = false;
    /**
     * Pieces from matchesReordered whose concatenation is exactly the example text. fillByReorder
     * locates each piece in the neighbor cell and rebuilds every row in this order.
     */
    ArrayList reorderedParts = new ArrayList();
    /**
     * True when a table's range contains the whole region. The blank count reported to the tag
     * then also counts the table rows that lie outside the region.
     */
    private boolean insideTable = false;
    /**
     * Static counters of blank and changed results. runFill resets them just before the pattern's
     * fill method runs, and that method increments them per row. They therefore describe the
     * latest run and can be read by getResultMessage without an instance.
     */
    private static int blankCount = 0;
    private static int changedCount = 0;
    /**
     * Set at the end of every run that writes cells. getResultMessage returns text only while it
     * is true, and setLastFillDone lets callers clear it.
     */
    private static boolean lastFillDone;
    private static final String INDENT = "    ";
    /**
     * Pattern codes. detectPattern returns these numbers as literals and runFill's switch
     * dispatches on them: 0 and 3 go to fillBySubstrings, 1 to fillBySingleMatch, 2 to
     * fillConstant, 4 to fillByMerge, 6 to fillByReorder and 7 to fillByCase. -1 means no usable
     * pattern.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_SUBSTRING = 0;
    public static final int TYPE_SINGLE_PART = 1;
    public static final int TYPE_CONSTANT = 2;
    public static final int TYPE_MIXED_PARTS = 3;
    public static final int TYPE_MERGE = 4;
    public static final int TYPE_RESERVED = 5;
    public static final int TYPE_REORDER = 6;
    public static final int TYPE_CASE = 7;

    /**
     * Performs a complete normal-mode fill during construction. The object only carries the state
     * of that one run.
     */
    public AutoFiller(ISheetHost host) {
        super(host);
        this.adjustMode = false;
        this.sheet = host.getSheet();
        this.runFill(new CompoundEdit());
    }

    /**
     * Like the other constructor, but adjustMode true makes the run take its area and example from
     * the book's fill option tag. When the tag has no target range, runFill resets the flag and
     * performs a normal fill.
     */
    public AutoFiller(ISheetHost host, boolean adjustMode) {
        super(host);
        this.adjustMode = adjustMode;
        this.sheet = host.getSheet();
        this.runFill(new CompoundEdit());
    }

    /**
     * Drives the fill from the selection to the written cells. Most failing checks show w12026 and
     * return. Over-long text shows w12027 and pivot overlap shows w12039. A multi-column selection
     * and a missing example text return silently. The passed edit collects the undo records, and
     * in adjust mode none are added.
     */
    private void runFill(CompoundEdit edit) {
        int activeRow = this.sheet.getActiveRow();
        int activeColumn = this.sheet.getActiveColumn();
        new Vector();
        // Works on a copy, so appending the tag's target range in adjust mode leaves the sheet's
        // own selection list unchanged.
        Vector selection = (Vector) this.sheet.getSelectedRanges().clone();
        // Only a single selected range is handled. With more ranges, control falls to the final
        // w12026 message.
        if (selection != null && selection.size() <= 1) {
            if (this.adjustMode) {
                CellRange targetRange = this.sheet.getBook().getFillOptionTag().getTargetRange();
                if (targetRange != null) {
                    selection.add(targetRange);
                    // The tag's target range becomes the working area. When the active cell lies
                    // outside it, the target's top-left cell stands in for the active cell from
                    // here on.
                    if (!targetRange.contains(activeRow, activeColumn)) {
                        activeRow = targetRange.getStartRow();
                        activeColumn = targetRange.getStartColumn();
                    }
                } else {
                    // With no target range recorded, the rerun becomes an ordinary fill.
                    this.adjustMode = false;
                }
            }
            CellRange selected = (CellRange) selection.get(0);
            if (selected == null) {
                MessageBox.show("w12026");
                return;
            }
            // A selection spanning more than one column ends the run without any message.
            if (selected.getColumnCount() > 1) {
                return;
            }
            int startRow = selected.getStartRow();
            int startColumn = selected.getStartColumn();
            int endRow = selected.getEndRow();
            int endColumn = selected.getEndColumn();
            // Passed to findRegion, which treats an isolated cell of a single-row selection
            // differently.
            boolean singleRow = startRow == endRow;
            CellRange range = new CellRange();
            // A selection whose row count is 1048575 takes this path. Rows run from the selection
            // start to the sheet's last used row, and columns widen to the nearest completely
            // empty columns. Each emptiness test reads a column row by row, up to 1048576 rows,
            // until it meets a filled cell.
            if (selected.getRowCount() == 1048575) {
                range.setStartRow(startRow);
                range.setEndRow(this.sheet.getLastUsedRow());
                int emptyLeft = 0;
                // Walks left from the start column. The first column with no filled cell, or
                // column 0, becomes the start column, and the empty column itself is included.
                // Example: data in columns 1 to 3 and column 0 empty, start column 2. Columns 2
                // and 1 hold data and column 0 does not, so the start column is 0.
                for (int column = startColumn; column >= 0; column--) {
                    for (int row = 0; row < 1048576; row++) {
                        Object value = this.sheet.getCellValue(row, column);
                        if (value != null && !value.equals("")) {
                            break;
                        }
                        if (row == 1048575) {
                            emptyLeft = 1;
                        }
                    }
                    if (emptyLeft != 0 || column == 0) {
                        range.setStartColumn(column);
                        break;
                    }
                }
                int emptyRight = 0;
                // Walks right. At the first empty column, the end column is the column before it,
                // or that column itself when it is also the start column. Continuing the example
                // with column 4 empty, columns 2 and 3 hold data, so the end column is 3 and the
                // range spans columns 0 to 3.
                for (int column = startColumn; column < 16384; column++) {
                    for (int row = 0; row < 1048576; row++) {
                        Object value = this.sheet.getCellValue(row, column);
                        if (value != null && !value.equals("")) {
                            break;
                        }
                        if (row == 1048575) {
                            emptyRight = 1;
                        }
                    }
                    if (emptyRight != 0) {
                        if (range.getStartColumn() == column) {
                            range.setEndColumn(column);
                            break;
                        }
                        range.setEndColumn(column - 1);
                        break;
                    }
                }
            } else {
                // For a normal selection, each selected cell contributes its current region.
                // Regions spanning an entire column are ignored. The first kept region becomes
                // fillRange, and later ones widen it to their common bounding box.
                for (int row = startRow; row < endRow + 1; row++) {
                    for (int column = startColumn; column < endColumn + 1; column++) {
                        range = this.findRegion(row, column, this.sheet, singleRow);
                        if (!range.isEntireColumn()) {
                            if (row == startRow && column == startColumn || this.fillRange == null) {
                                this.fillRange = range;
                            } else {
                                this.extendFillRange(range);
                            }
                        }
                    }
                }
            }
            // range holds the region of the last cell visited. When fillRange reaches beyond it,
            // the merged fillRange is used instead. Otherwise fillRange takes range, so both names
            // refer to the same area afterwards.
            if (this.fillRange != null && !range.contains(this.fillRange)) {
                range = this.fillRange;
            } else {
                this.fillRange = range;
            }
            // The manager with id 10 is cast to TableManager here and in every later table lookup.
            // The region's own bounds are passed to findTable.
            TableManager tableManager = (TableManager) this.sheet.getBook().getManager(10);
            if (tableManager != null) {
                Table table = tableManager.findTable(this.sheet, range.getStartRow(), range.getStartColumn(),
                        range.getEndRow(), range.getEndColumn());
                if (table != null) {
                    CellRange tableRange = table.getTableRange();
                    // A multi-row selection that does not touch the table, with the active column
                    // directly left or right of the table, is refused.
                    if (startRow != endRow && !tableRange.intersects(selected)
                            && (activeColumn == tableRange.getEndColumn() + 1
                                    || activeColumn == tableRange.getStartColumn() - 1)) {
                        MessageBox.show("w12026");
                        return;
                    }
                    if (tableRange.contains(range)) {
                        this.insideTable = true;
                    }
                }
            }
            // For a single selected cell at the left or right edge of the region, trimStartRow may
            // move the region's first row down. For a larger selection, the region's rows are
            // clipped to the selection's rows. In both cases fillRange follows.
            if (selected.getStartRow() == selected.getEndRow() && selected.getStartColumn() == selected.getEndColumn()) {
                if (range.getStartColumn() == activeColumn || range.getEndColumn() == activeColumn) {
                    range = this.trimStartRow(range, activeRow, activeColumn);
                    this.fillRange = range;
                }
            } else {
                range = this.clipRows(selected, range);
                this.fillRange = range;
            }
            // At least two columns are needed: the target column and at least one column to learn
            // from.
            if (range.getColumnCount() <= 1) {
                MessageBox.show("w12026");
                return;
            }
            // Refuses a region covering both whole rows and whole columns, or an entire column or
            // row that the selection itself does not cover.
            if (range.isEntireColumn() && range.isEntireRow() || range.isEntireColumn() && !selected.isEntireColumn()
                    || range.isEntireRow() && !selected.isEntireRow()) {
                MessageBox.show("w12026");
                return;
            }
            // The manager with id 14 is the pivot manager. A region intersecting any area of any
            // pivot table on this sheet shows w12039 and stops.
            PivotManager pivotManager = (PivotManager) this.sheet.getBook().getManager(14);
            if (pivotManager != null) {
                IPivotTable[] pivotTables = pivotManager.getPivotTables(this.sheet);
                if (pivotTables != null && pivotTables.length > 0) {
                    for (int index = 0; index < pivotTables.length; index++) {
                        Iterator iterator = ((FormulaEvaluator) pivotTables[index]).getAreas().iterator();
                        while (iterator.hasNext()) {
                            if (range.intersects((CellRange) iterator.next())) {
                                MessageBox.show("w12039");
                                return;
                            }
                        }
                    }
                }
            }
            if (tableManager != null) {
                Table table = tableManager.findTable(this.sheet, range.getStartRow(), range.getStartColumn(),
                        range.getEndRow(), range.getEndColumn());
                if (table != null) {
                    CellRange tableRange = table.getTableRange();
                    CellRange headerRange = table.hasHeaderRow()
                            ? new CellRange(tableRange.getStartRow(), tableRange.getStartColumn(),
                                    tableRange.getStartRow(), tableRange.getEndColumn())
                            : null;
                    // When the region lies inside a table with a header row and reaches that row,
                    // the region is moved to start one row below the header. The header is then
                    // neither an example nor a target.
                    if (tableRange.contains(range) && table.hasHeaderRow() && range.intersects(headerRange)) {
                        range.setStartRow(tableRange.getStartRow() + 1);
                    }
                }
            }
            // The example cell. The branches below replace this default with a one-cell range once
            // they choose an example.
            CellRange sourceCell = new CellRange();
            if (this.adjustMode) {
                // In adjust mode the example is the cell the user changed. A one-cell changed
                // range gives that cell, a changed range starting on the target's first row gives
                // its first cell, and any other changed range gives its last cell. Without both
                // ranges, the active cell is the example.
                CellRange changedRange = this.sheet.getBook().getFillOptionTag().getChangedRange();
                CellRange targetRange = this.sheet.getBook().getFillOptionTag().getTargetRange();
                new Object();
                String sourceText;
                if (changedRange != null && targetRange != null) {
                    if (changedRange.getColumnCount() == 1 && changedRange.getRowCount() == 1) {
                        sourceText = SheetUtils.getCellDisplayText(this.sheet, changedRange.getStartRow(),
                                changedRange.getStartColumn()).trim();
                        sourceCell = new CellRange(changedRange.getStartRow(), changedRange.getStartColumn(),
                                changedRange.getStartRow(), changedRange.getStartColumn());
                    } else if (targetRange.getStartRow() == changedRange.getStartRow()) {
                        sourceText = SheetUtils.getCellDisplayText(this.sheet, changedRange.getStartRow(),
                                changedRange.getStartColumn()).trim();
                        sourceCell = new CellRange(changedRange.getStartRow(), changedRange.getStartColumn(),
                                changedRange.getStartRow(), changedRange.getStartColumn());
                    } else {
                        sourceText = SheetUtils.getCellDisplayText(this.sheet, changedRange.getEndRow(),
                                changedRange.getEndColumn()).trim();
                        sourceCell = new CellRange(changedRange.getEndRow(), changedRange.getEndColumn(),
                                changedRange.getEndRow(), changedRange.getEndColumn());
                    }
                } else {
                    sourceText = SheetUtils.getCellDisplayText(this.sheet, activeRow, activeColumn);
                    sourceCell = new CellRange(activeRow, activeColumn, activeRow, activeColumn);
                }
                // A missing display text ends the run without a message.
                if (sourceText == null) {
                    return;
                }
                if ((Object) sourceText instanceof SheetStorage || (Object) sourceText instanceof ErrorValue
                        || (Object) sourceText instanceof ShapeObject || (Object) sourceText instanceof PictureObject
                        || (Object) sourceText instanceof Boolean) {
                    MessageBox.show("w12026");
                    return;
                }
                // detectPattern classifies the example against the other cells of its row and
                // fills matchInfo. Its first slot then receives the returned pattern code, which
                // the switch below reads.
                int patternType = this.detectPattern(sourceText, range, sourceCell.getStartRow(),
                        sourceCell.getStartColumn());
                if (patternType == -1) {
                    MessageBox.show("w12026");
                    return;
                }
                this.matchInfo.set(0, patternType);
            } else {
                // Normal mode: the active cell's content is the example, unless it is empty.
                Object activeValue = this.sheet.getCellValue(activeRow, activeColumn);
                String activeText = SheetUtils.getCellDisplayText(this.sheet, activeRow, activeColumn);
                // Formula storage, error values, shapes, pictures and booleans cannot serve as an
                // example. Any of them in the active cell stops the run.
                if (activeValue instanceof SheetStorage || activeValue instanceof ErrorValue
                        || activeValue instanceof ShapeObject || activeValue instanceof PictureObject
                        || activeValue instanceof Boolean) {
                    MessageBox.show("w12026");
                    return;
                }
                Object chosenValue = activeValue == activeText ? activeValue : activeText;
                String chosenText = this.toText(chosenValue);
                if (chosenText == null || chosenText.isEmpty()) {
                    // the active cell is empty: take the first filled cell of the column as the example
                    for (int row = range.getStartRow(); row < range.getEndRow() + 1; row++) {
                        Object value = this.sheet.getCellValue(row, activeColumn);
                        if (value != null) {
                            if (!(value instanceof SheetStorage) && !(value instanceof ErrorValue)
                                    && !(value instanceof ShapeObject) && !(value instanceof PictureObject)
                                    && !(value instanceof Boolean)) {
                                String displayText = SheetUtils.getCellDisplayText(this.sheet, row, activeColumn);
                                Object candidate = value == displayText ? value : displayText;
                                // A row whose other region cells are all empty offers nothing to
                                // learn from, so the search moves on to the next row.
                                int othersEmpty = 1;
                                for (int column = range.getStartColumn(); column < range.getEndColumn() + 1; column++) {
                                    if (column != activeColumn
                                            && !this.toText(this.sheet.getCellValue(row, column)).isEmpty()) {
                                        othersEmpty = 0;
                                        break;
                                    }
                                }
                                if (othersEmpty != 0) {
                                    continue;
                                }
                                // Example text of 255 characters or more cannot be processed. The
                                // run stops with w12027.
                                if (this.toText(candidate).length() >= 255) {
                                    MessageBox.show("w12027");
                                    return;
                                }
                                sourceCell = new CellRange(row, activeColumn, row, activeColumn);
                                // The first row whose content yields a pattern becomes the example
                                // and ends the search. A row without a pattern is skipped, except
                                // that failing on the region's last row ends the run.
                                int patternType = this.detectPattern(candidate, range, row, activeColumn);
                                if (patternType == -1) {
                                    if (row == range.getEndRow()) {
                                        MessageBox.show("w12026");
                                        return;
                                    }
                                    continue;
                                }
                                this.matchInfo.set(0, patternType);
                                break;
                            }
                            // A non-null value of an unsupported kind in the target column stops
                            // the run instead of being skipped.
                            MessageBox.show("w12026");
                            return;
                        }
                        // Reaching the last region row while its target cell is still null ends
                        // the search with w12026.
                        if (row == range.getEndRow() && this.sheet.getCellValue(row, activeColumn) == null) {
                            MessageBox.show("w12026");
                            return;
                        }
                    }
                } else {
                    sourceCell = new CellRange(activeRow, activeColumn, activeRow, activeColumn);
                    int patternType = this.detectPattern(chosenValue, range, activeRow, activeColumn);
                    if (patternType == -1) {
                        MessageBox.show("w12026");
                        return;
                    }
                    this.matchInfo.set(0, patternType);
                }
            }
            // Re-reads the example cell, whichever branch chose it, and applies the kind check and
            // the 255-character check once more to its text.
            Object sourceValue = this.sheet.getCellValue(sourceCell.getStartRow(), sourceCell.getStartColumn());
            String sourceDisplay = SheetUtils.getCellDisplayText(this.sheet, sourceCell.getStartRow(),
                    sourceCell.getStartColumn());
            if (!(sourceValue instanceof SheetStorage) && !(sourceValue instanceof ErrorValue)
                    && !(sourceValue instanceof ShapeObject) && !(sourceValue instanceof PictureObject)
                    && !(sourceValue instanceof Boolean)) {
                String sourceString = this.toText(sourceValue == sourceDisplay ? sourceValue : sourceDisplay);
                if (sourceString.length() >= 255) {
                    MessageBox.show("w12027");
                    return;
                }
                // Continues only when an example cell with non-negative coordinates was chosen.
                // Otherwise the run ends with w12026.
                if (sourceCell.getEndRow() >= 0 && sourceCell.getEndColumn() >= 0) {
                    // A constant fill in normal mode is accepted only when every other non-empty
                    // cell of the target column already equals the example text. Any unsupported
                    // kind in that column refuses the fill as well.
                    if (!this.adjustMode && ((Integer) this.matchInfo.get(0)).intValue() == 2) {
                        CellRange columnRange = new CellRange(range.getStartRow(), sourceCell.getStartColumn(),
                                range.getEndRow(), sourceCell.getStartColumn());
                        for (int row = columnRange.getStartRow(); row < columnRange.getEndRow() + 1; row++) {
                            if (row != sourceCell.getStartRow()) {
                                Object value = this.sheet.getCellValue(row, sourceCell.getStartColumn());
                                if (value instanceof SheetStorage || value instanceof ErrorValue
                                        || value instanceof ShapeObject || value instanceof PictureObject
                                        || value instanceof Boolean) {
                                    MessageBox.show("w12026");
                                    return;
                                }
                                String valueText = this.toText(value);
                                if (valueText != null && !valueText.isEmpty() && !valueText.equals(sourceString)) {
                                    MessageBox.show("w12026");
                                    return;
                                }
                            }
                        }
                    }
                    // The undo data must be captured before any cell changes. CellRangeUndo snapshots
                    // the whole region, and AutoFillUndoEdit keeps the option tag state for undo.
                    if (!this.adjustMode) {
                        if (edit == null) {
                            edit = new CompoundEdit();
                        }
                        edit.addEdit(new CellRangeUndo(this.sheet, range.getStartRow(), range.getStartColumn(),
                                range.getEndRow(), range.getEndColumn()));
                        IFillOptionTag tag = this.sheet.getBook().getFillOptionTag();
                        edit.addEdit(new AutoFillUndoEdit(this, tag));
                    }
                    // The example cell's attribute is read once and applied to every cell written
                    // below.
                    CellAttribute sourceAttribute = this.sheet.getCellAttribute(sourceCell.getStartRow(),
                            sourceCell.getStartColumn());
                    // A one-row region contains only the example row, so there is nothing to fill.
                    if (range.getRowCount() == 1) {
                        MessageBox.show("w12026");
                        return;
                    }
                    // The counters are reset right before the fill method increments them. Runs
                    // that returned earlier leave the previous run's counts in place.
                    blankCount = 0;
                    changedCount = 0;
                    // Codes 0 and 3 share fillBySubstrings. Each fill method reads matchInfo,
                    // matchedParts or reorderedParts as left by detectPattern, and appends to
                    // fillValues.
                    switch ((Integer) this.matchInfo.get(0)) {
                        case 0:
                        case 3:
                            this.fillBySubstrings(range, sourceCell, sourceString);
                            break;
                        case 1:
                            this.fillBySingleMatch(range, sourceCell, sourceString);
                            break;
                        case 2:
                            this.fillConstant(range, sourceCell, sourceString);
                            break;
                        case 4:
                            this.fillByMerge(range, sourceCell, sourceString);
                            break;
                        case 6:
                            this.fillByReorder(range, sourceCell, sourceString);
                            break;
                        case 7:
                            this.fillByCase(range, sourceCell, sourceString);
                            break;
                        default:
                            break;
                    }
                    // A fill method met a value of 255 characters or more. Nothing is written, and
                    // the message replaces the fill.
                    if (!this.withinLimit) {
                        MessageBox.show("w12027");
                        return;
                    }
                    int lastRow = range.getEndRow();
                    int firstRow = range.getStartRow();
                    int firstColumn = range.getStartColumn();
                    int targetColumn = sourceCell.getStartColumn();
                    int sourceRow = sourceCell.getStartRow();
                    // For a single-part match, the region ends at the last row whose matched
                    // neighbor cell is not null. Trailing rows without source data are therefore
                    // neither checked nor filled.
                    if (((Integer) this.matchInfo.get(0)).intValue() == 1) {
                        for (int row = lastRow; row > firstRow - 1; row--) {
                            if (this.sheet.getCellValue(row,
                                    range.getStartColumn() + ((Integer) this.matchInfo.get(2)).intValue()) != null) {
                                range.setEndRow(row);
                                lastRow = row;
                                break;
                            }
                        }
                    }
                    int mismatch = 0;
                    if (!this.adjustMode) {
                        // Compares the computed values with values already in the target column:
                        // every existing non-empty cell must show the same text. A Long cell is
                        // compared as a double when the computed value is a Double. For example,
                        // Long 5 becomes "5.0" and matches Double 5.0, whose text is also "5.0".
                        for (int row = firstRow; row < lastRow + 1; row++) {
                            if (row != sourceRow) {
                                Object fillValue = this.fillValues.get(row - firstRow);
                                Object cellValue = this.sheet.getCellValue(row, targetColumn);
                                String fillText = fillValue.toString();
                                if (cellValue != null && !cellValue.equals("")) {
                                    String cellText = cellValue.toString();
                                    if (fillValue instanceof Double && cellValue != null && cellValue instanceof Long) {
                                        cellText = Double.valueOf(((Long) cellValue).doubleValue()).toString();
                                    }
                                    if (!fillText.equals(cellText)) {
                                        // For every pattern other than the single-part match, any
                                        // difference refuses the whole fill.
                                        if (((Integer) this.matchInfo.get(0)).intValue() != 1) {
                                            mismatch = 1;
                                            break;
                                        }
                                        // Under the single-part match, a difference is tolerated
                                        // only in one case: the computed value is empty, the row's
                                        // matched neighbor cell is empty, and the existing text is
                                        // not. The existing value then replaces the computed one,
                                        // so the row is left as it is.
                                        if (!fillText.isEmpty()
                                                || this.sheet.getCellValue(row,
                                                        firstColumn + ((Integer) this.matchInfo.get(2)).intValue()) != null
                                                        && !this.sheet.getCellValue(row,
                                                                firstColumn + ((Integer) this.matchInfo.get(2)).intValue())
                                                                .equals("")
                                                || cellText.isEmpty()) {
                                            mismatch = 1;
                                            break;
                                        }
                                        this.fillValues.set(row - firstRow, cellValue);
                                    }
                                }
                            }
                        }
                    } else {
                        // In adjust mode, every row of the changed range except the example row
                        // must already hold exactly the computed value. Otherwise the rerun is
                        // refused.
                        CellRange changedRange = this.sheet.getBook().getFillOptionTag().getChangedRange();
                        int changedStart = changedRange.getStartRow();
                        int changedEnd = changedRange.getEndRow();
                        for (int row = firstRow; row < lastRow + 1; row++) {
                            if (row != sourceRow) {
                                Object fillValue = this.fillValues.get(row - firstRow);
                                Object cellValue = this.sheet.getCellValue(row, targetColumn);
                                if (row >= changedStart && row <= changedEnd && !fillValue.equals(cellValue)) {
                                    MessageBox.show("w12026");
                                    return;
                                }
                            }
                        }
                    }
                    if (mismatch != 0) {
                        MessageBox.show("w12026");
                        return;
                    }
                    int allEmpty = 1;
                    // If every computed value besides the example row's is empty, there is nothing
                    // to write.
                    for (int row = firstRow; row < lastRow + 1; row++) {
                        if (row != sourceRow && !this.fillValues.get(row - firstRow).toString().isEmpty()) {
                            allEmpty = 0;
                            break;
                        }
                    }
                    if (allEmpty != 0) {
                        MessageBox.show("w12026");
                        return;
                    }
                    // getFilterRange gives the sheet's auto-filter area, or the active table's
                    // filter area, or an empty CellRange when neither exists. Only hidden rows
                    // inside that area are skipped below.
                    CellRange filterRange = getFilterRange(this.sheet);
                    // Counts the rows whose cell would change: the computed value differs from the
                    // cell. An empty computed value on a null cell does not count.
                    int changes = 0;
                    for (int row = firstRow; row < lastRow + 1; row++) {
                        // rows hidden by a filter are left untouched
                        if (row != sourceRow && (!filterRange.contains(row, targetColumn) || !this.sheet.isRowHidden(row))) {
                            new String();
                            Object fillValue = this.fillValues.get(row - firstRow);
                            if (fillValue instanceof String) {
                                this.trimHighSurrogate((String) fillValue);
                            }
                            Object cellValue = this.sheet.getCellValue(row, targetColumn);
                            if (!fillValue.equals(cellValue) && (!fillValue.equals("") || cellValue != null)) {
                                changes++;
                            }
                        }
                    }
                    // No row would change, so the run ends with w12026 and nothing is written.
                    if (changes == 0) {
                        MessageBox.show("w12026");
                        return;
                    }
                    // Inside a table, the reported blank count adds the table rows that lie
                    // outside the region, less one for a header row. Example: a 12-row table with
                    // a header and an 8-row region gives 12 - 8 - 1 = 3 extra blanks.
                    int tableBlankCount = 0;
                    if (this.insideTable && tableManager != null) {
                        Table table = tableManager.findTable(this.sheet, range.getStartRow(), range.getStartColumn(),
                                range.getEndRow(), range.getEndColumn());
                        if (table != null) {
                            int extraRows = table.getTableRange().getRowCount() - range.getRowCount();
                            if (table.hasHeaderRow()) {
                                extraRows--;
                            }
                            if (extraRows >= 0) {
                                tableBlankCount = blankCount + extraRows;
                            }
                        }
                    }
                    // Writes only cells that are null or hold an empty String. Cells that already
                    // hold data keep it, which is why the check above required them to match the
                    // computed values.
                    for (int row = firstRow; row < lastRow + 1; row++) {
                        if (row != sourceRow && (!filterRange.contains(row, targetColumn) || !this.sheet.isRowHidden(row))) {
                            Object cellValue = this.sheet.getCellValue(row, targetColumn);
                            if (cellValue == null || cellValue.equals("")) {
                                String text = new String();
                                Object fillValue = this.fillValues.get(row - firstRow);
                                // Only String values set text. Double results and empty strings
                                // skip parsing and are stored as they are.
                                if (fillValue instanceof String) {
                                    text = this.trimHighSurrogate((String) fillValue);
                                }
                                if (!text.isEmpty()) {
                                    // ValueParser turns the text into a typed cell value. Text it
                                    // cannot parse is stored as a plain String.
                                    try {
                                        Object parsed = ValueParser.parseValue(text, this.sheet, (short) 0);
                                        this.sheet.setCellValue(row, targetColumn, parsed);
                                    } catch (ValueParseException exception) {
                                        this.sheet.setCellValue(row, targetColumn, text);
                                    }
                                } else {
                                    this.sheet.setCellValue(row, targetColumn, fillValue);
                                }
                                // The example's attribute goes into the same edit as the run's
                                // undo records. After each written cell, formulas are recalculated
                                // across the target column from the first to the last region row.
                                this.sheet.setCellAttribute(row, targetColumn, sourceAttribute, edit);
                                FormulaRecalc.recalculate(this.sheet.getBook(), this.sheet, firstRow, targetColumn, lastRow,
                                        targetColumn);
                                // an e-mail address gets a mail link when the source cell has a link
                                if (this.sheet.getHyperlink(sourceRow, targetColumn) != null && !text.isEmpty()
                                        && text.contains("@")) {
                                    Hyperlink hyperlink = new Hyperlink(this.sheet.getBook().getMainControl());
                                    hyperlink.setOwnerSheet(this.sheet);
                                    // Address type 3 is used with "mailto:" followed by the
                                    // written text, and the link displays that text.
                                    hyperlink.setAddress(this.sheet.getBook().getMainControl(), 3,
                                            new StringBuilder("mailto:").append(text).toString());
                                    hyperlink.setDisplayText(text);
                                    hyperlink.setStyle(this.sheet.getBook().getMainControl().getDefaults().getHyperlinkStyle());
                                    hyperlink.setActive(true);
                                    hyperlink.setSeparator(":");
                                    this.sheet.setHyperlink(row, targetColumn, hyperlink);
                                }
                            }
                        }
                    }
                    // Normal mode only: the compound edit is ended and posted to the book with a
                    // fixed label. The fill option tag is reset and anchored on the active cell,
                    // records the filled range, the counts and the example cell, and is shown at
                    // the grid component.
                    if (!this.adjustMode) {
                        edit.end();
                        UndoHelper.postEdit(edit, this.sheet.getBook(), "\u5feb\u901f\u586b\u5145");
                        IFillOptionTag tag = this.sheet.getBook().getFillOptionTag();
                        tag.dispose();
                        tag.setVisible(false);
                        tag.setSheet(this.sheet);
                        int currentRow = this.sheet.getActiveRow();
                        int currentColumn = this.sheet.getActiveColumn();
                        CellRange activeCell = new CellRange(currentRow, currentColumn, currentRow, currentColumn);
                        Vector anchors = new Vector();
                        anchors.add(activeCell);
                        tag.setAnchorRanges(anchors);
                        tag.setFillRange(range);
                        // The tag receives the number of rows counted as changing in the preview
                        // pass above.
                        tag.setChangedCount(changes == 0 ? changedCount : changes);
                        // The table-adjusted blank count is used when the region is inside a table
                        // and that count is not zero. Otherwise the fill method's blank count is
                        // used.
                        tag.setBlankCount(this.insideTable && tableBlankCount != 0 ? tableBlankCount : blankCount);
                        tag.setSourceRange(sourceCell);
                        tag.showAt((SheetComponent) this.sheet.getSheetViewer().getPanel().getGridComponent(), 2);
                    }
                    // Both modes end here. The done flag enables getResultMessage, fill views are
                    // refreshed, the sheet is marked changed with flag 33554432, and the book
                    // announces the content change.
                    lastFillDone = true;
                    FillUpdater.update(this.sheet.getBook().getMainView().getPanel());
                    this.sheet.markChanged(33554432L);
                    this.sheet.getBook().fireContentChanged();
                    return;
                }
                MessageBox.show("w12026");
                return;
            }
            MessageBox.show("w12026");
            return;
        }
        MessageBox.show("w12026");
    }

    /**
     * Builds values for patterns 0 and 3, where the example consists of substrings of neighbor
     * cells. With partsCoverSource, it first looks for separator characters in the one neighbor
     * cell. Otherwise each matched part is cut from the row's cell in the part's column, according
     * to where the part sits in the example row's cell, and the pieces are joined in part order.
     */
    private void fillBySubstrings(CellRange range, CellRange sourceCell, String sourceText) {
        int partCount = (Integer) this.matchInfo.get(1);
        int firstRow = range.getStartRow();
        int firstColumn = range.getStartColumn();
        int lastRow = range.getEndRow();
        int sourceRow = sourceCell.getStartRow();
        int sameSeparator = 0;
        int singleSeparator = 0;
        String separator = new String();
        int tailMatched = 1;
        int sameLength = 0;
        // Runs only when the parts come from one column and rebuild the whole example. The
        // neighbor cell's extra characters around and between the parts are collected as
        // separators.
        if (this.partsCoverSource) {
            int offset = (Integer) this.matchInfo.get(2);
            ArrayList separators = new ArrayList();
            String text = this.toText(this.sheet.getCellValue(sourceRow, firstColumn + offset));
            // Equal lengths mean the neighbor cell holds no extra characters. sameLength is then
            // set, and the per-part slicing below skips its start and end rules in favor of plain
            // positions.
            if (sourceText.length() != text.length()) {
                int length = text.length();
                String firstPart = (String) this.matchedParts.get(0);
                String lastPart = (String) this.matchedParts.get(this.matchedParts.size() - 1);
                int firstIndex = text.indexOf(firstPart);
                int lastIndex = text.indexOf(lastPart);
                // Text before the first part counts as a separator and is cut off, so the scan
                // below starts at the first part.
                if (firstIndex > 0) {
                    separators.add(text.substring(0, firstIndex));
                    text = text.substring(firstIndex);
                }
                if (lastIndex != length - lastPart.length()) {
                    if (lastIndex < text.length() && lastIndex > firstIndex) {
                        separators.add(text.substring(lastIndex - firstIndex));
                        text = text.substring(0, lastIndex);
                    } else {
                        tailMatched = 0;
                    }
                }
                if (!text.isEmpty()) {
                    // Text between consecutive parts is collected as separators. A part that
                    // cannot be found ends the scan early.
                    for (int index = 0; index < this.matchedParts.size(); index++) {
                        String part = (String) this.matchedParts.get(index);
                        int partIndex = text.indexOf(part);
                        if (partIndex == -1) {
                            break;
                        }
                        if (partIndex > 0) {
                            separators.add(text.substring(0, partIndex));
                        }
                        text = text.substring(partIndex + part.length());
                    }
                    // One separator that is a space, or several separators that are all equal,
                    // sets sameSeparator with that separator text. One separator of any other text
                    // sets singleSeparator instead.
                    if (separators.size() == 1 && tailMatched != 0) {
                        if (((String) separators.get(0)).equals(" ")) {
                            sameSeparator = 1;
                        } else {
                            sameSeparator = 0;
                            singleSeparator = 1;
                            separator = (String) separators.get(0);
                        }
                    } else if (tailMatched != 0) {
                        sameSeparator = 1;
                        for (int index = 0; index < separators.size() - 1; index++) {
                            if (!((String) separators.get(index)).equals((String) separators.get(index + 1))) {
                                sameSeparator = 0;
                                break;
                            }
                        }
                    }
                    if (sameSeparator != 0 && !separators.isEmpty()) {
                        separator = (String) separators.get(0);
                    }
                }
            } else {
                sameLength = 1;
            }
        }
        for (int row = firstRow; row < lastRow + 1; row++) {
            if (row == sourceRow) {
                if (sourceText.length() >= 255) {
                    this.withinLimit = false;
                    return;
                }
                this.fillValues.add(sourceText);
            } else {
                int stopped = 0;
                String result = new String();
                // With one repeated separator, the row's value is its neighbor cell with every
                // character equal to the separator removed. Example: example "JohnSmith" next to
                // "John Smith" gives separator " ". A row holding "Ann Lee" gets "AnnLee".
                if (sameSeparator != 0 && !separator.isEmpty()) {
                    Object value = this.sheet.getCellValue(row, firstColumn + ((Integer) this.matchInfo.get(2)).intValue());
                    if (value instanceof SheetStorage || value instanceof ErrorValue || value instanceof ShapeObject
                            || value instanceof PictureObject || value instanceof Boolean) {
                        this.fillValues.add("");
                        blankCount++;
                        continue;
                    }
                    String valueText = this.toText(value);
                    for (int index = 0; index < valueText.length(); index++) {
                        String character = valueText.substring(index, index + 1);
                        if (!character.equals(separator)) {
                            result = result.concat(character);
                        }
                    }
                } else if (singleSeparator != 0 && !separator.isEmpty()) {
                    Object value = this.sheet.getCellValue(row, firstColumn + ((Integer) this.matchInfo.get(2)).intValue());
                    if (value instanceof SheetStorage || value instanceof ErrorValue || value instanceof ShapeObject
                            || value instanceof PictureObject || value instanceof Boolean) {
                        this.fillValues.add("");
                        blankCount++;
                        continue;
                    }
                    int length = this.toText(value).length();
                    for (int index = 0; index < length; index++) {}
                } else {
                    // Without separators, each matched part is located in its neighbor column's
                    // cell on the example row. The corresponding slice of the row's cell in that
                    // column is appended to the row result.
                    for (int partIndex = 0; partIndex < partCount; partIndex++) {
                        if (stopped == 0) {
                            int offset = (Integer) this.matchInfo.get(partIndex + 2);
                            int exampleRow = sourceRow;
                            int column = firstColumn + offset;
                            int wholeMatch = 0;
                            int atEnd = 0;
                            int atStart = 0;
                            int bounded = 0;
                            Object exampleValue = this.sheet.getCellValue(exampleRow, column);
                            if (!(exampleValue instanceof SheetStorage) && !(exampleValue instanceof ErrorValue)
                                    && !(exampleValue instanceof ShapeObject) && !(exampleValue instanceof PictureObject)
                                    && !(exampleValue instanceof Boolean)) {
                                String exampleText = this.toText(exampleValue);
                                String exampleDisplay = SheetUtils.getCellDisplayText(this.sheet, exampleRow, column).trim();
                                String example = exampleText.equals(exampleDisplay) ? exampleText : exampleDisplay;
                                String part = (String) this.matchedParts.get(partIndex);
                                int partLength = part.length();
                                int exampleLength = example.length();
                                // bounded records whether a pure digit, number or letter part
                                // meets a character of another class, or the cell edge, on the
                                // sides that face the rest of the cell. Mixed parts are never
                                // bounded.
                                if (this.isDigits(part) || SheetUtils.isNumberText(part) || this.isLetters(part)) {
                                    if (!this.isDigits(part) && !SheetUtils.isNumberText(part)) {
                                        if (this.isLetters(part)) {
                                            int index = example.indexOf(part);
                                            if (index != -1) {
                                                if (index == 0) {
                                                    if (exampleLength > partLength
                                                            && !this.isLetters(example.substring(partLength, partLength + 1))) {
                                                        bounded = 1;
                                                    }
                                                } else if (index + partLength == exampleLength) {
                                                    if (!this.isLetters(example.substring(index - 1, index))) {
                                                        bounded = 1;
                                                    }
                                                } else if (!this.isLetters(example.substring(partLength, partLength + 1))
                                                        && !this.isLetters(example.substring(index - 1, index))) {
                                                    bounded = 1;
                                                }
                                            }
                                        }
                                    } else {
                                        int index = example.indexOf(part);
                                        if (index != -1) {
                                            if (index == 0) {
                                                if (exampleLength > partLength
                                                        && !this.isDigits(example.substring(partLength, partLength + 1))
                                                        && !SheetUtils.isNumberText(example.substring(partLength, partLength + 1))) {
                                                    bounded = 1;
                                                }
                                            } else if (index + partLength == exampleLength) {
                                                if (!this.isDigits(example.substring(index - 1, index))
                                                        && !SheetUtils.isNumberText(example.substring(index - 1, index))) {
                                                    bounded = 1;
                                                }
                                            } else if (!this.isDigits(example.substring(partLength, partLength + 1))
                                                    && !SheetUtils.isNumberText(example.substring(partLength, partLength + 1))
                                                    && !this.isDigits(example.substring(index - 1, index))
                                                    && !SheetUtils.isNumberText(example.substring(index - 1, index))) {
                                                bounded = 1;
                                            }
                                        }
                                    }
                                }
                                // A part equal to the whole neighbor cell takes the row's whole
                                // cell in that column.
                                if (part.equals(example)) {
                                    wholeMatch = 1;
                                }
                                int index = example.indexOf(part);
                                if (index < 0) {
                                    this.fillValues.add("");
                                    blankCount++;
                                } else {
                                    // atStart and atEnd mark parts that touch one end of the
                                    // neighbor cell without filling it completely.
                                    if (index == 0 && wholeMatch == 0) {
                                        atStart = 1;
                                    }
                                    if (index + part.length() == example.length() && wholeMatch == 0) {
                                        atEnd = 1;
                                    }
                                    int partSize = part.length();
                                    Object target = this.sheet.getCellValue(row, column);
                                    if (!(target instanceof SheetStorage) && !(target instanceof ErrorValue)
                                            && !(target instanceof ShapeObject) && !(target instanceof PictureObject)
                                            && !(target instanceof Boolean)) {
                                        String targetText = this.toText(target);
                                        String targetDisplay = SheetUtils.getCellDisplayText(this.sheet, row, column).trim();
                                        String current = targetText.equals(targetDisplay) ? targetText : targetDisplay;
                                        String piece = new String();
                                        if (wholeMatch != 0) {
                                            piece = current;
                                        } else if (atStart != 0 && sameLength == 0) {
                                            // For a part at the start, a bounded part takes the
                                            // row's leading run of the same class. Example: part
                                            // "12" in "12-ab" yields "345" from "345-cd". A row
                                            // whose first character is of another class stops the
                                            // part loop. An unbounded part takes as many leading
                                            // characters as it has.
                                            if (bounded != 0) {
                                                if (this.isDigits(part) || SheetUtils.isNumberText(part)) {
                                                    int found = 0;
                                                    int begin = 0;
                                                    for (int position = 0; position < current.length() - 1; position++) {
                                                        String character = current.substring(position, position + 1);
                                                        String next = current.substring(position + 1, position + 2);
                                                        if ((this.isDigits(character) || SheetUtils.isNumberText(character))
                                                                && found == 0) {
                                                            begin = position;
                                                            found = 1;
                                                        }
                                                        if (found == 0) {
                                                            break;
                                                        }
                                                        if (!this.isDigits(next) && !SheetUtils.isNumberText(next)) {
                                                            piece = current.substring(begin, position + 1);
                                                            break;
                                                        }
                                                    }
                                                    if (found == 0) {
                                                        break;
                                                    }
                                                } else if (this.isLetters(part)) {
                                                    int found = 0;
                                                    int begin = 0;
                                                    for (int position = 0; position < current.length() - 1; position++) {
                                                        String character = current.substring(position, position + 1);
                                                        String next = current.substring(position + 1, position + 2);
                                                        if (this.isLetters(character) && found == 0) {
                                                            begin = position;
                                                            found = 1;
                                                        }
                                                        if (found == 0) {
                                                            break;
                                                        }
                                                        if (!this.isLetters(next)) {
                                                            piece = current.substring(begin, position + 1);
                                                            break;
                                                        }
                                                    }
                                                    if (found == 0) {
                                                        break;
                                                    }
                                                }
                                            } else {
                                                if (current.length() < partSize) {
                                                    int tooShort = 1;
                                                    break;
                                                }
                                                piece = current.substring(0, part.length());
                                            }
                                        } else if (atEnd != 0 && sameLength == 0) {
                                            if (sameLength == 0 || sameLength != 0) {
                                                // For a part at the end, a bounded part takes the
                                                // row's trailing run of its class, found by scanning
                                                // back from the end. An unbounded part is cut by
                                                // length arithmetic against the example cell.
                                                if (bounded != 0) {
                                                    if (this.isDigits(part) || SheetUtils.isNumberText(part)) {
                                                        int found = 0;
                                                        int end = 0;
                                                        for (int position = current.length(); position > 1; position--) {
                                                            String character = current.substring(position - 1, position);
                                                            String previous = current.substring(position - 2, position - 1);
                                                            if ((this.isDigits(character) || SheetUtils.isNumberText(character))
                                                                    && found == 0) {
                                                                end = position;
                                                                found = 1;
                                                            }
                                                            if (found == 0) {
                                                                break;
                                                            }
                                                            if (!this.isDigits(previous) && !SheetUtils.isNumberText(previous)) {
                                                                piece = current.substring(position - 1, end);
                                                                break;
                                                            }
                                                        }
                                                        if (found == 0) {
                                                            break;
                                                        }
                                                    } else if (this.isLetters(part)) {
                                                        int found = 0;
                                                        int end = 0;
                                                        for (int position = current.length(); position > 1; position--) {
                                                            String character = current.substring(position - 1, position);
                                                            String previous = current.substring(position - 2, position - 1);
                                                            if (this.isLetters(character) && found == 0) {
                                                                end = position;
                                                                found = 1;
                                                            }
                                                            if (found == 0) {
                                                                break;
                                                            }
                                                            if (!this.isLetters(previous)) {
                                                                piece = current.substring(position - 1, end);
                                                                break;
                                                            }
                                                        }
                                                        if (found == 0) {
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // currentRest is how many characters of the row cell
                                                    // lie outside a part-length slice, and exampleRest
                                                    // is the same for the example cell. A negative
                                                    // currentRest, meaning the row is shorter than the
                                                    // part, stops the part loop.
                                                    int currentRest = current.length() - part.length();
                                                    int exampleRest = example.length() - part.length();
                                                    if (index > 0 && ((Integer) this.matchInfo.get(0)).intValue() == 0
                                                            && sourceText.length() > currentRest && currentRest >= 0) {
                                                        piece = sourceText.substring(0, currentRest);
                                                    }
                                                    if (currentRest < 0) {
                                                        int invalid = 1;
                                                        break;
                                                    }
                                                    if (current.length() > exampleRest) {
                                                        piece = piece.concat(current.substring(exampleRest, current.length()));
                                                    } else {
                                                        piece = piece.concat(current.substring(currentRest, current.length()));
                                                    }
                                                }
                                            }
                                        } else {
                                            // A part in the middle takes the slice at the same
                                            // index and length in the row's cell, or up to the
                                            // cell's end when the cell is shorter. Example: "A7"
                                            // at index 2 of "abA7cd" yields "B9" from "xyB9zw". An
                                            // empty slice moves on to the next part.
                                            if (index > current.length()) {
                                                break;
                                            }
                                            if (index + partSize <= current.length()) {
                                                piece = current.substring(index, index + partSize);
                                            } else {
                                                piece = current.substring(index, current.length());
                                                if (piece.equals("")) {
                                                    continue;
                                                }
                                            }
                                        }
                                        result = result.concat(piece);
                                    } else {
                                        // A row cell of an unsupported kind adds nothing for this
                                        // part and counts as a blank.
                                        blankCount++;
                                    }
                                }
                            } else {
                                this.fillValues.add("");
                                blankCount++;
                            }
                        }
                    }
                }
                // Converts the joined result. 255 or more characters stops the fill. An empty
                // result is a blank. Digits only become a Double. Text accepted by isNumberText
                // goes through parseNumber. Anything else stays text unless parseFormatted returns
                // a number.
                if (result.length() >= 255) {
                    this.withinLimit = false;
                    return;
                }
                if (result.isEmpty()) {
                    this.fillValues.add(result);
                    blankCount++;
                } else if (this.isDigits(result)) {
                    changedCount++;
                    Double number = Double.valueOf(result);
                    this.fillValues.add(number);
                } else if (SheetUtils.isNumberText(result)) {
                    changedCount++;
                    double number = ValueParser.parseNumber(result);
                    this.fillValues.add(Double.valueOf(number));
                } else {
                    double number = ValueParser.parseFormatted(result, this.sheet);
                    if (Double.isNaN(number)) {
                        this.fillValues.add(result);
                    } else {
                        this.fillValues.add(Double.valueOf(number));
                    }
                    changedCount++;
                }
            }
        }
    }

    /**
     * Builds values for pattern 1, where the example is one piece of a single neighbor cell. It
     * first studies how that piece sits in the example row's neighbor cell: adjacent symbols,
     * bounding by character class, and position. It then extracts the corresponding piece from
     * each row's cell in the same column.
     */
    private void fillBySingleMatch(CellRange range, CellRange sourceCell, String sourceText) {
        int firstRow = range.getStartRow();
        int firstColumn = range.getStartColumn();
        int lastRow = range.getEndRow();
        int sourceRow = sourceCell.getStartRow();
        int endsWithSource = 0;
        int bounded = 0;
        int boundKind = -1;
        int symbolAdjacent = 0;
        int symbolAfter = 0;
        int symbolBefore = 0;
        // With one matched part, notes whether a symbol directly follows or precedes the example
        // inside the neighbor cell. isSymbol accepts only single characters, so exactly one
        // neighboring character is tested on each side.
        if (((Integer) this.matchInfo.get(1)).intValue() == 1) {
            int column = range.getStartColumn() + ((Integer) this.matchInfo.get(2)).intValue();
            Object value = this.sheet.getCellValue(sourceRow, column);
            if (!(value instanceof SheetStorage) && !(value instanceof ErrorValue) && !(value instanceof ShapeObject)
                    && !(value instanceof PictureObject) && !(value instanceof Boolean)) {
                String valueText = this.toText(value);
                String displayText = SheetUtils.getCellDisplayText(this.sheet, sourceRow, column).trim();
                String example = valueText.equals(displayText) ? valueText : displayText;
                int index = example.indexOf(sourceText);
                int afterIndex = index + sourceText.length();
                if (afterIndex < example.length() && this.isSymbol(example.substring(afterIndex, afterIndex + 1))) {
                    symbolAfter = 1;
                    symbolAdjacent = 1;
                }
                if (index < example.length() && index > 0 && this.isSymbol(example.substring(index - 1, index))) {
                    symbolBefore = 1;
                    symbolAdjacent = 1;
                }
            }
        }
        // bounds holds the example's start and end inside the neighbor cell. When the example
        // touches the cell's end, bounds[1] is the cell length; when it touches the start,
        // bounds[0] is 0.
        int[] bounds = new int[2];
        // Letter examples (boundKind 1) are bounded when the characters on each existing side are
        // not letters. Symbol examples (boundKind 2) are bounded when those characters are not
        // symbols. Digit or number examples (boundKind 0) are bounded when those characters are
        // not digits. Example: "12" inside "Room 12" is bounded, with kind 0 and bounds [5, 7].
        if (!sourceText.equals("")) {
            if (!this.isDigits(sourceText) && !SheetUtils.isNumberText(sourceText)) {
                if (this.isLetters(sourceText)) {
                    int offset = (Integer) this.matchInfo.get(2);
                    Object value = this.sheet.getCellValue(sourceRow, firstColumn + offset);
                    String displayText = SheetUtils.getCellDisplayText(this.sheet, sourceRow, firstColumn + offset).trim();
                    String valueText = this.toText(value);
                    String example = valueText.equals(displayText) ? valueText : displayText;
                    int index = example.indexOf(sourceText);
                    if (index > -1) {
                        String before = null;
                        String after = null;
                        if (index != 0) {
                            before = example.substring(index - 1, index);
                        }
                        if (index + sourceText.length() < example.length()) {
                            after = example.substring(index + sourceText.length(), index + sourceText.length() + 1);
                        }
                        if (before != null) {
                            if (after != null) {
                                if (!this.isLetters(before) && !this.isLetters(after)) {
                                    bounded = 1;
                                    boundKind = 1;
                                    bounds[0] = index;
                                    bounds[1] = index + sourceText.length();
                                }
                            } else if (!this.isLetters(before)) {
                                bounded = 1;
                                boundKind = 1;
                                bounds[0] = index;
                                bounds[1] = example.length();
                            }
                        } else if (after != null && !this.isLetters(after)) {
                            bounded = 1;
                            boundKind = 1;
                            bounds[0] = 0;
                            bounds[1] = index + sourceText.length();
                        }
                    }
                } else if (this.isSymbol(sourceText)) {
                    int offset = (Integer) this.matchInfo.get(2);
                    Object value = this.sheet.getCellValue(sourceRow, firstColumn + offset);
                    String displayText = SheetUtils.getCellDisplayText(this.sheet, sourceRow, firstColumn + offset).trim();
                    String valueText = this.toText(value);
                    String example = valueText.equals(displayText) ? valueText : displayText;
                    int index = example.indexOf(sourceText);
                    if (index > -1) {
                        String before = null;
                        String after = null;
                        if (index != 0) {
                            before = example.substring(index - 1, index);
                        }
                        if (index + sourceText.length() < example.length()) {
                            after = example.substring(index + sourceText.length(), index + sourceText.length() + 1);
                        }
                        if (before != null) {
                            if (after != null) {
                                if (!this.isSymbol(before) && !this.isSymbol(after)) {
                                    bounded = 1;
                                    boundKind = 2;
                                    bounds[0] = index;
                                    bounds[1] = index + sourceText.length();
                                }
                            } else if (!this.isSymbol(before)) {
                                bounded = 1;
                                boundKind = 2;
                                bounds[0] = index;
                                bounds[1] = example.length();
                            }
                        } else if (after != null && !this.isSymbol(after)) {
                            bounded = 1;
                            boundKind = 2;
                            bounds[0] = 0;
                            bounds[1] = index + sourceText.length();
                        }
                    }
                }
            } else {
                int offset = (Integer) this.matchInfo.get(2);
                String valueText = this.toText(this.sheet.getCellValue(sourceRow, firstColumn + offset));
                String displayText = SheetUtils.getCellDisplayText(this.sheet, sourceRow, firstColumn + offset).trim();
                String example = valueText.equals(displayText) ? valueText : displayText;
                int index = example.indexOf(sourceText);
                if (index > -1) {
                    String before = null;
                    String after = null;
                    if (index != 0) {
                        before = example.substring(index - 1, index);
                    }
                    if (index + sourceText.length() < example.length()) {
                        after = example.substring(index + sourceText.length(), index + sourceText.length() + 1);
                    }
                    if (before != null) {
                        if (after != null) {
                            if (!this.isDigits(before) && !SheetUtils.isNumberText(before) && !this.isDigits(after)
                                    && !SheetUtils.isNumberText(after)) {
                                bounded = 1;
                                boundKind = 0;
                                bounds[0] = index;
                                bounds[1] = index + sourceText.length();
                            }
                        } else if (!this.isDigits(before) && !SheetUtils.isNumberText(before)) {
                            bounded = 1;
                            boundKind = 0;
                            bounds[0] = index;
                            bounds[1] = example.length();
                        }
                    } else if (!this.isDigits(after) && !SheetUtils.isNumberText(after)) {
                        bounded = 1;
                        boundKind = 0;
                        bounds[0] = 0;
                        bounds[1] = index + sourceText.length();
                    }
                }
            }
        }
        String exampleText = this.toText(this.sheet.getCellValue(sourceRow,
                firstColumn + ((Integer) this.matchInfo.get(2)).intValue()));
        String exampleDisplay = SheetUtils.getCellDisplayText(this.sheet, sourceRow,
                firstColumn + ((Integer) this.matchInfo.get(2)).intValue()).trim();
        String example = exampleText.equals(exampleDisplay) ? exampleText : exampleDisplay;
        // wholeMatch is set when the example is the entire neighbor cell. Such rows copy their own
        // neighbor cell whole.
        int wholeMatch = 0;
        if (example.equals(sourceText)) {
            wholeMatch = 1;
        }
        int sourceIndex = example.indexOf(sourceText);
        // endsWithSource is set when the example ends the neighbor cell. Later branches then read
        // the row's cell up to its end.
        if (sourceIndex > -1 && sourceIndex + sourceText.length() == example.length()) {
            endsWithSource = 1;
        }
        // firstPart and partIndex locate the first matched part in the neighbor cell. wrapped
        // means exactly one character surrounds the part on each side, as "abc" in "(abc)": index
        // 1 and end 4, equal to length 5 minus 1.
        String firstPart = (String) this.matchedParts.get(0);
        int partIndex = example.indexOf(firstPart);
        int wrapped = 0;
        if (partIndex == 1 && partIndex + firstPart.length() == example.length() - 1) {
            wrapped = 1;
        }
        for (int row = firstRow; row < lastRow + 1; row++) {
            if (row == sourceRow) {
                this.fillValues.add(sourceText);
            } else {
                int column = firstColumn + ((Integer) this.matchInfo.get(2)).intValue();
                // The neighbor value is read from the example row on every iteration, giving
                // sourceExample. The row's own cell is read a few lines further down.
                Object value = this.sheet.getCellValue(sourceRow, column);
                if (!(value instanceof ErrorValue) && !(value instanceof ShapeObject) && !(value instanceof PictureObject)
                        && !(value instanceof Boolean)) {
                    String valueText = this.toText(value);
                    String displayText = SheetUtils.getCellDisplayText(this.sheet, sourceRow, column).trim();
                    String sourceExample = valueText.equals(displayText) ? valueText : displayText;
                    if (partIndex < 0) {
                        this.fillValues.add("");
                        blankCount++;
                    } else {
                        int partLength = firstPart.length();
                        int restLength = sourceExample.length() - firstPart.length();
                        Object target = this.sheet.getCellValue(row, column);
                        if (!(target instanceof ErrorValue) && !(target instanceof ShapeObject)
                                && !(target instanceof PictureObject) && !(target instanceof Boolean)) {
                            String targetText = this.toText(target);
                            String targetDisplay = SheetUtils.getCellDisplayText(this.sheet, row, column).trim();
                            String current = targetText.equals(targetDisplay) ? targetText : targetDisplay;
                            // A null or empty row cell gives a blank for that row.
                            if (target != null && !target.equals("")) {
                                String piece = new String();
                                if (bounded != 0) {
                                    // Digit extraction. If the example ends the cell, the row's
                                    // last digit run is taken, so "Suite 305" gives "305" for "12"
                                    // in "Room 12". If the example starts the cell, the first
                                    // digit run is taken. Otherwise the first run at or after
                                    // bounds[0] is used, falling back to the last run before
                                    // bounds[0], or to the row's last run when bounds[0] lies past
                                    // the row's end.
                                    if (boundKind == 0) {
                                        if (bounds[1] == sourceExample.length()) {
                                            int end = -1;
                                            for (int position = current.length(); position > 0; position--) {
                                                String character = current.substring(position - 1, position);
                                                if (this.isDigits(character) || SheetUtils.isNumberText(character)) {
                                                    end = position;
                                                    break;
                                                }
                                            }
                                            if (end != -1) {
                                                for (int position = end; position > 0; position--) {
                                                    String tail = current.substring(position - 1, end);
                                                    if (!this.isDigits(tail) && !SheetUtils.isNumberText(tail)) {
                                                        piece = current.substring(position, end);
                                                        break;
                                                    }
                                                    if (position == 1) {
                                                        piece = current;
                                                    }
                                                }
                                            }
                                        } else if (bounds[0] == 0) {
                                            int start = -1;
                                            for (int position = 0; position < current.length(); position++) {
                                                String character = current.substring(position, position + 1);
                                                if (this.isDigits(character) || SheetUtils.isNumberText(character)) {
                                                    start = position;
                                                    break;
                                                }
                                            }
                                            if (start != -1) {
                                                for (int position = start; position < current.length(); position++) {
                                                    if (!this.isDigits(current.substring(start, position + 1))) {
                                                        piece = current.substring(start, position);
                                                        break;
                                                    }
                                                    if (position == current.length() - 1) {
                                                        piece = current.substring(start, position + 1);
                                                    }
                                                }
                                            }
                                        } else {
                                            int found = -1;
                                            if (bounds[0] > current.length()) {
                                                for (int position = current.length(); position > 0; position--) {
                                                    String character = current.substring(position - 1, position);
                                                    if (this.isDigits(character) || SheetUtils.isNumberText(character)) {
                                                        found = position;
                                                        break;
                                                    }
                                                }
                                                if (found != -1) {
                                                    for (int position = found; position > 0; position--) {
                                                        String tail = current.substring(position - 1, found);
                                                        if (!this.isDigits(tail) && !SheetUtils.isNumberText(tail)) {
                                                            piece = current.substring(position, found);
                                                            break;
                                                        }
                                                    }
                                                }
                                            } else {
                                                for (int position = bounds[0]; position < current.length(); position++) {
                                                    String character = current.substring(position, position + 1);
                                                    if (this.isDigits(character) || SheetUtils.isNumberText(character)) {
                                                        found = position;
                                                        break;
                                                    }
                                                }
                                                if (found != -1) {
                                                    for (int position = found; position < current.length(); position++) {
                                                        String head = current.substring(found, position + 1);
                                                        if (!this.isDigits(head) && !SheetUtils.isNumberText(head)) {
                                                            piece = current.substring(found, position);
                                                            break;
                                                        }
                                                        if (position == current.length() - 1) {
                                                            piece = current.substring(found, position + 1);
                                                        }
                                                    }
                                                }
                                                if (found == -1) {
                                                    for (int position = bounds[0]; position > 0; position--) {
                                                        String character = current.substring(position - 1, position);
                                                        if (this.isDigits(character) || SheetUtils.isNumberText(character)) {
                                                            found = position;
                                                            break;
                                                        }
                                                    }
                                                    if (found != -1) {
                                                        for (int position = found; position > 0; position--) {
                                                            String tail = current.substring(position - 1, found);
                                                            if (!this.isDigits(tail) && !SheetUtils.isNumberText(tail)) {
                                                                piece = current.substring(position, found);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else if (boundKind == 1) {
                                        // Letter extraction follows the same three cases, using
                                        // runs of letters instead of digits.
                                        if (bounds[1] == sourceExample.length()) {
                                            int end = -1;
                                            for (int position = current.length(); position > 0; position--) {
                                                if (this.isLetters(current.substring(position - 1, position))) {
                                                    end = position;
                                                    break;
                                                }
                                            }
                                            if (end != -1) {
                                                for (int position = end; position > 0; position--) {
                                                    if (!this.isLetters(current.substring(position - 1, end))) {
                                                        piece = current.substring(position, end);
                                                        break;
                                                    }
                                                    if (position == 1) {
                                                        piece = current;
                                                    }
                                                }
                                            }
                                        } else if (bounds[0] == 0) {
                                            int start = -1;
                                            for (int position = 0; position < current.length(); position++) {
                                                if (this.isLetters(current.substring(position, position + 1))) {
                                                    start = position;
                                                    break;
                                                }
                                            }
                                            if (start != -1) {
                                                for (int position = start; position < current.length(); position++) {
                                                    if (!this.isLetters(current.substring(start, position + 1))) {
                                                        piece = current.substring(start, position);
                                                        break;
                                                    }
                                                    if (position == current.length() - 1) {
                                                        piece = current.substring(start, position + 1);
                                                    }
                                                }
                                            }
                                        } else {
                                            int found = -1;
                                            if (bounds[0] > current.length()) {
                                                for (int position = current.length(); position > 0; position--) {
                                                    if (this.isLetters(current.substring(position - 1, position))) {
                                                        found = position;
                                                        break;
                                                    }
                                                }
                                                if (found != -1) {
                                                    for (int position = found; position > 0; position--) {
                                                        if (!this.isLetters(current.substring(position - 1, found))) {
                                                            piece = current.substring(position, found);
                                                            break;
                                                        }
                                                    }
                                                }
                                            } else {
                                                for (int position = bounds[0]; position < current.length(); position++) {
                                                    if (this.isLetters(current.substring(position, position + 1))) {
                                                        found = position;
                                                        break;
                                                    }
                                                }
                                                if (found != -1) {
                                                    for (int position = found; position < current.length(); position++) {
                                                        if (!this.isLetters(current.substring(found, position + 1))) {
                                                            piece = current.substring(found, position);
                                                            break;
                                                        }
                                                        if (position == current.length() - 1) {
                                                            piece = current.substring(found, position + 1);
                                                        }
                                                    }
                                                }
                                                if (found == -1) {
                                                    for (int position = bounds[0]; position > 0; position--) {
                                                        if (this.isLetters(current.substring(position - 1, position))) {
                                                            found = position;
                                                            break;
                                                        }
                                                    }
                                                    if (found != -1) {
                                                        for (int position = found; position > 0; position--) {
                                                            if (!this.isLetters(current.substring(position - 1, found))) {
                                                                piece = current.substring(position, found);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if (symbolAdjacent != 0 && bounded == 0) {
                                    // the example part is delimited by symbols
                                    int sourcePosition = sourceExample.indexOf(sourceText);
                                    int tailLength = sourceExample.length() - sourcePosition - firstPart.length();
                                    int length = current.length();
                                    int separatorIndex = -1;
                                    int endIndex = -1;
                                    int symbolsBefore = 0;
                                    int symbolsAfter = 0;
                                    // With symbols on both sides, the symbol counts before and
                                    // after the example are taken from the neighbor cell. When
                                    // both are non-zero and the after count does not exceed the
                                    // before count, the row's characters are collected starting at
                                    // its symbolsBefore-th symbol, which is included, and stopping
                                    // before the next symbol.
                                    if (symbolAfter != 0 && symbolBefore != 0) {
                                        String head = sourceExample.substring(0, sourcePosition);
                                        for (int k = 0; k < head.length(); k++) {
                                            if (this.isSymbol(head.substring(k, k + 1))) {
                                                symbolsBefore++;
                                            }
                                        }
                                        String rest = sourceExample.substring(sourcePosition + sourceText.length());
                                        for (int k = 0; k < rest.length(); k++) {
                                            if (this.isSymbol(rest.substring(k, k + 1))) {
                                                symbolsAfter++;
                                            }
                                        }
                                        if (symbolsBefore != 0 && symbolsAfter != 0 && symbolsAfter <= symbolsBefore) {
                                            int counted = 0;
                                            String collected = new String();
                                            for (int k = 0; k < current.length(); k++) {
                                                String character = current.substring(k, k + 1);
                                                if (this.isSymbol(character)) {
                                                    counted++;
                                                }
                                                if (counted == symbolsBefore) {
                                                    collected = collected.concat(character);
                                                }
                                            }
                                            piece = collected;
                                        }
                                    } else if (symbolAfter != 0) {
                                        // With a symbol only after the example, the piece is the
                                        // row text from the example's position up to the row's
                                        // first symbol or space. Example: "abc" in "abc-def"
                                        // yields "wxyz" from "wxyz-q", the separator being at
                                        // index 4.
                                        for (int k = 0; k < length; k++) {
                                            String character = current.substring(k, k + 1);
                                            if (this.isSymbol(character) || character.equals(" ")) {
                                                separatorIndex = k;
                                                break;
                                            }
                                        }
                                        if (separatorIndex == -1) {
                                            separatorIndex = current.length();
                                        }
                                        if (separatorIndex != -1 && separatorIndex >= sourcePosition && separatorIndex != 0) {
                                            piece = current.substring(sourcePosition, separatorIndex);
                                        } else if (separatorIndex == 0) {
                                            int startIndex = -1;
                                            int wordEnd = -1;
                                            int inWord = 0;
                                            for (int k = 1; k < current.length(); k++) {
                                                String character = current.substring(k, k + 1);
                                                if (inWord == 0) {
                                                    if (!this.isSymbol(character)) {
                                                        int wordStart = k;
                                                        inWord = 1;
                                                    }
                                                } else if (this.isSymbol(character) || k == current.length() - 1) {
                                                    wordEnd = k;
                                                    break;
                                                }
                                            }
                                            piece = current.substring(separatorIndex, wordEnd + 1);
                                        }
                                    }
                                    // With a symbol before the example, the piece starts after the
                                    // row's last symbol or space and stops tailLength characters
                                    // before the row's end. tailLength counts the neighbor cell's
                                    // characters after the part. Example: "ab12" in "id-ab12"
                                    // (tailLength 0) yields "cd34" from "no-cd34". A row without
                                    // any symbol gets a leading "@", so the piece starts at its
                                    // first character.
                                    if (symbolBefore != 0) {
                                        for (int k = length - 1; k > -1; k--) {
                                            String character = current.substring(k, k + 1);
                                            if (this.isSymbol(character) || character.equals(" ")) {
                                                separatorIndex = k;
                                                break;
                                            }
                                        }
                                        if (separatorIndex == -1) {
                                            separatorIndex = 0;
                                            current = "@".concat(current);
                                        }
                                        if (separatorIndex != -1 && separatorIndex < current.length() - 1) {
                                            if (separatorIndex + 1 <= current.length() - tailLength) {
                                                piece = current.substring(separatorIndex + 1, current.length() - tailLength);
                                            } else if (separatorIndex + firstPart.length() + 1 <= current.length()) {
                                                piece = current.substring(separatorIndex + 1, separatorIndex + firstPart.length() + 1);
                                            } else {
                                                piece = current.substring(separatorIndex + 1, current.length());
                                            }
                                        } else if (separatorIndex == current.length() - 1) {
                                            piece = current.substring(0, separatorIndex
                                                    - (sourceExample.length() - sourcePosition - sourceText.length()));
                                        }
                                    }
                                    // Converts the symbol-delimited piece. 255 or more characters
                                    // stops the fill. Digit or number text goes through
                                    // Double.valueOf, and other text is kept, an empty piece
                                    // counting as a blank.
                                    if (piece.length() >= 255) {
                                        this.withinLimit = false;
                                        return;
                                    }
                                    if (!this.isDigits(piece) && !SheetUtils.isNumberText(piece)) {
                                        this.fillValues.add(piece);
                                        if (piece.equals("")) {
                                            blankCount++;
                                        } else {
                                            changedCount++;
                                        }
                                    } else {
                                        Double number = Double.valueOf(piece);
                                        this.fillValues.add(number);
                                        changedCount++;
                                    }
                                } else if (current.length() < partIndex && bounded == 0) {
                                    // This branch handles a row cell shorter than the part's
                                    // position when the piece is unbounded. If the example ends
                                    // its neighbor cell, the row's last characters are taken, as
                                    // many as the part has. Otherwise the row becomes a blank.
                                    if (wholeMatch != 0) {
                                        String copy = current;
                                    } else if (symbolAdjacent == 0) {
                                        if (endsWithSource != 0) {
                                            if (current.length() >= firstPart.length()) {
                                                String tail = current.substring(current.length() - firstPart.length(),
                                                        current.length());
                                                if (tail.length() >= 255) {
                                                    this.withinLimit = false;
                                                    return;
                                                }
                                                if (!this.isDigits(tail) && !SheetUtils.isNumberText(tail)) {
                                                    this.fillValues.add(tail);
                                                    if (tail.equals("")) {
                                                        blankCount++;
                                                    } else {
                                                        changedCount++;
                                                    }
                                                } else {
                                                    Double number = Double.valueOf(tail);
                                                    this.fillValues.add(number);
                                                    changedCount++;
                                                }
                                            } else {
                                                this.fillValues.add("");
                                                blankCount++;
                                            }
                                        } else {
                                            this.fillValues.add("");
                                            blankCount++;
                                        }
                                    } else {
                                        if (piece.length() >= 255) {
                                            this.withinLimit = false;
                                            return;
                                        }
                                        if (!this.isDigits(piece) && !SheetUtils.isNumberText(piece)) {
                                            this.fillValues.add(piece);
                                            if (piece.equals("")) {
                                                blankCount++;
                                            } else {
                                                changedCount++;
                                            }
                                        } else {
                                            Double number = Double.valueOf(sourceText);
                                            this.fillValues.add(number);
                                            changedCount++;
                                        }
                                    }
                                } else {
                                    // Otherwise, a whole-cell example copies the row cell. An
                                    // unbounded piece without adjacent symbols is cut by position:
                                    // "A7" at index 2 of "abA7cd" yields "B9" from "xyB9zw". When
                                    // the row is too short, a wrapped part drops the final
                                    // character, a part ending the cell runs to the end, and any
                                    // other part drops as many trailing characters as the neighbor
                                    // cell has outside the part.
                                    if (wholeMatch != 0) {
                                        piece = current;
                                    } else if (bounded == 0 && symbolAdjacent == 0) {
                                        if (current.length() < partIndex + partLength) {
                                            if (wrapped != 0) {
                                                piece = current.substring(partIndex, current.length() - 1);
                                            } else if (endsWithSource != 0) {
                                                piece = current.substring(partIndex, current.length());
                                            } else if (current.length() - restLength > partIndex) {
                                                piece = current.substring(partIndex, current.length() - restLength);
                                            }
                                        } else if (partIndex + partLength == sourceExample.length()) {
                                            piece = current.substring(partIndex, current.length());
                                        } else {
                                            piece = current.substring(partIndex, partIndex + partLength);
                                        }
                                    }
                                    if (piece.length() >= 255) {
                                        this.withinLimit = false;
                                        return;
                                    }
                                    // Digits only become a Double, and text accepted by
                                    // isNumberText goes through parseNumber. Other text is kept,
                                    // with an empty piece counted as a blank.
                                    if (this.isDigits(piece)) {
                                        Double number = Double.valueOf(piece);
                                        this.fillValues.add(number);
                                        changedCount++;
                                    } else if (SheetUtils.isNumberText(piece)) {
                                        Double number = ValueParser.parseNumber(piece);
                                        this.fillValues.add(number);
                                        changedCount++;
                                    } else {
                                        this.fillValues.add(piece);
                                        if (piece.equals("")) {
                                            blankCount++;
                                        } else {
                                            changedCount++;
                                        }
                                    }
                                }
                            } else {
                                this.fillValues.add("");
                                blankCount++;
                            }
                        } else {
                            this.fillValues.add("");
                            blankCount++;
                        }
                    }
                } else {
                    this.fillValues.add("");
                    blankCount++;
                }
            }
        }
    }

    /**
     * Pattern 2: every region row, the example row included, gets the example. It is stored as a
     * Double when all digits, as parseNumber's result when isNumberText accepts it, or as text
     * otherwise. Each row other than the example row counts as changed.
     */
    private void fillConstant(CellRange range, CellRange sourceCell, String sourceText) {
        CellRange columnRange = new CellRange(range.getStartRow(), sourceCell.getStartColumn(), range.getEndRow(),
                sourceCell.getStartColumn());
        for (int row = columnRange.getStartRow(); row < columnRange.getEndRow() + 1; row++) {
            if (this.isDigits(sourceText)) {
                Double number = Double.valueOf(sourceText);
                this.fillValues.add(number);
            } else if (SheetUtils.isNumberText(sourceText)) {
                Double number = ValueParser.parseNumber(sourceText);
                this.fillValues.add(number);
            } else {
                this.fillValues.add(sourceText);
            }
            if (row != sourceCell.getStartRow()) {
                changedCount++;
            }
        }
    }

    /**
     * Pattern 4: the example is the neighbor cell's pieces with separator text inserted.
     * collectSeparators finds that inserted text. Each row's neighbor cell is then cut into
     * pieces, either at class changes or by part lengths, and the separators are put back between
     * them.
     */
    private void fillByMerge(CellRange range, CellRange sourceCell, String sourceText) {
        int sourceRow = sourceCell.getStartRow();
        int firstRow = range.getStartRow();
        int lastRow = range.getEndRow();
        int firstColumn = range.getStartColumn();
        int column = ((Integer) this.matchInfo.get(2)).intValue() + range.getStartColumn();
        Object value = this.sheet.getCellValue(sourceRow, column);
        if (!(value instanceof SheetStorage) && !(value instanceof ErrorValue) && !(value instanceof ShapeObject)
                && !(value instanceof PictureObject) && !(value instanceof Boolean)) {
            String example = this.toText(value);
            // A part equal to the whole neighbor cell replaces the part list, so the cell is
            // treated as a single piece.
            for (int index = 0; index < this.matchedParts.size(); index++) {
                String part = (String) this.matchedParts.get(index);
                if (part.equals(example)) {
                    this.matchedParts.removeAllElements();
                    this.matchedParts.add(part);
                    break;
                }
            }
            ArrayList separators = this.collectSeparators(sourceText, this.matchedParts, example);
            // leadingSeparator is set when the example does not start with its first part. The
            // first separator then goes before the row's text, and the rest follow the pieces.
            int leadingSeparator = sourceText.indexOf((String) this.matchedParts.get(0)) != 0 ? 1 : 0;
            // alternating stays true only when each pair of consecutive parts differs in class
            // (digits or number text, letters, symbols, isChinese). Rows are then cut wherever
            // their own class changes.
            Boolean alternating = false;
            if (this.matchedParts.size() >= 2) {
                alternating = true;
                for (int index = 0; index < this.matchedParts.size() - 1; index++) {
                    String part = (String) this.matchedParts.get(index);
                    String next = (String) this.matchedParts.get(index + 1);
                    if ((this.isDigits(part) || SheetUtils.isNumberText(part)) && (this.isDigits(next) || SheetUtils.isNumberText(next))
                            || this.isLetters(part) && this.isLetters(next) || this.isSymbol(part) && this.isSymbol(next)
                            || this.isChinese(part) && this.isChinese(next)) {
                        alternating = false;
                        break;
                    }
                }
            }
            for (int row = firstRow; row < lastRow + 1; row++) {
                if (row == sourceRow) {
                    this.fillValues.add(sourceText);
                } else {
                    ArrayList remaining = (ArrayList) separators.clone();
                    Object cellValue = this.sheet.getCellValue(row, column);
                    if (!(cellValue instanceof SheetStorage) && !(cellValue instanceof ErrorValue)
                            && !(cellValue instanceof ShapeObject) && !(cellValue instanceof PictureObject)
                            && !(cellValue instanceof Boolean)) {
                        String text = this.toText(cellValue);
                        if (text != null && !text.isEmpty()) {
                            // A non-alternating row shorter than the neighbor cell minus its last
                            // part's length becomes a blank.
                            int minLength = example.length()
                                    - ((String) this.matchedParts.get(this.matchedParts.size() - 1)).length();
                            if (text.length() < minLength && !alternating) {
                                this.fillValues.add("");
                                blankCount++;
                            } else {
                                String result = new String();
                                // Example: neighbor "12ab" and example "12-ab" give parts "12" and
                                // "ab" and separators ["-"]. For row "345cd", the scan finds the
                                // class change after "345", provided isNumberText rejects "345c",
                                // and appends "345-". The remaining "cd" is appended last, giving
                                // "345-cd".
                                if (alternating) {
                                    String rest = text;
                                    if (leadingSeparator != 0) {
                                        result = result.concat((String) remaining.get(0));
                                        remaining.remove(0);
                                    }
                                    if (!remaining.isEmpty()) {
                                        for (int index = 0; index < (leadingSeparator != 0 ? separators.size() - 1
                                                : separators.size()); index++) {
                                            String separator = leadingSeparator != 0 ? (String) separators.get(index + 1)
                                                    : (String) separators.get(index);
                                            // isKindChange compares the head with the head plus
                                            // one more character. The first position where the
                                            // longer string leaves the head's class marks the cut.
                                            for (int position = 0; position < rest.length() - 1; position++) {
                                                String head = rest.substring(0, position + 1);
                                                if (this.isKindChange(head, rest.substring(0, position + 2))) {
                                                    result = result.concat(head).concat(separator);
                                                    separator = "";
                                                    rest = rest.substring(position + 1);
                                                    break;
                                                }
                                            }
                                            if (rest.isEmpty()) {
                                                break;
                                            }
                                            if (index == (leadingSeparator != 0 ? separators.size() - 2 : separators.size() - 1)) {
                                                result = result.concat(rest);
                                                if (!separator.isEmpty()) {
                                                    result = result.concat(separator);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Without alternation, the row is cut from the left by the
                                    // part lengths, the last part taking the rest, and the
                                    // separator with the same index follows each piece. Example:
                                    // parts "ab" and "cd" from "abcd" with example "ab-cd" turn
                                    // row "wxyz" into "wx-yz".
                                    if (leadingSeparator != 0) {
                                        result = result.concat((String) remaining.get(0));
                                        remaining.remove(0);
                                    }
                                    int size = this.matchedParts.size();
                                    // A single part equal to the whole neighbor cell gives the row
                                    // text followed by the first separator.
                                    if (size != 1 || !((String) this.matchedParts.get(0)).equals(example)) {
                                        for (int index = 0; index < size; index++) {
                                            String part = (String) this.matchedParts.get(index);
                                            if (text.length() >= part.length()) {
                                                result = result.concat(index == size - 1 ? text : text.substring(0, part.length()));
                                                text = text.substring(part.length(), text.length());
                                            } else if (!text.equals("")) {
                                                result = result.concat(text.substring(0, text.length()));
                                                text = text.substring(text.length(), text.length());
                                            }
                                            if (index < remaining.size()) {
                                                result = result.concat((String) remaining.get(index));
                                            }
                                        }
                                    } else {
                                        result = result.concat(text);
                                        if (!remaining.isEmpty()) {
                                            result = result.concat((String) remaining.get(0));
                                        }
                                    }
                                }
                                // Converts the merged result like the other fill methods. A result
                                // that trims to empty counts as a blank even though it is stored.
                                if (result.length() >= 255) {
                                    this.withinLimit = false;
                                    return;
                                }
                                if (this.isDigits(result)) {
                                    Double number = Double.valueOf(result);
                                    this.fillValues.add(number);
                                    changedCount++;
                                } else if (SheetUtils.isNumberText(result)) {
                                    Double number = ValueParser.parseNumber(result);
                                    this.fillValues.add(number);
                                    changedCount++;
                                } else {
                                    double number = ValueParser.parseFormatted(result, this.sheet);
                                    if (Double.isNaN(number)) {
                                        this.fillValues.add(result);
                                    } else {
                                        this.fillValues.add(Double.valueOf(number));
                                    }
                                    if (result.trim().equals("")) {
                                        blankCount++;
                                    } else {
                                        changedCount++;
                                    }
                                }
                            }
                        } else {
                            this.fillValues.add("");
                            blankCount++;
                        }
                    } else {
                        this.fillValues.add("");
                        blankCount++;
                    }
                }
            }
            return;
        }
    }

    /**
     * Pattern 6: the example uses the neighbor cell's pieces in another order, held in
     * reorderedParts. Each piece's position in the neighbor cell is found once. Each row's
     * neighbor cell is then rebuilt by taking, for every piece in example order, either the
     * matching class run or the slice at the piece's position.
     */
    private void fillByReorder(CellRange range, CellRange sourceCell, String sourceText) {
        int sourceRow = sourceCell.getStartRow();
        int firstRow = range.getStartRow();
        int lastRow = range.getEndRow();
        int firstColumn = range.getStartColumn();
        CellRange exampleCell = new CellRange(sourceCell.getStartRow(),
                range.getStartColumn() + ((Integer) this.matchInfo.get(2)).intValue(), sourceCell.getStartRow(),
                range.getStartColumn() + ((Integer) this.matchInfo.get(2)).intValue());
        int matchedAtEnd = 0;
        int matchedAtStart = 0;
        int matchedWhole = 0;
        Object value = this.sheet.getCellValue(exampleCell.getStartRow(), exampleCell.getStartColumn());
        if (!(value instanceof SheetStorage) && !(value instanceof ErrorValue) && !(value instanceof ShapeObject)
                && !(value instanceof PictureObject) && !(value instanceof Boolean)) {
            String example = this.toText(value);
            int size = this.reorderedParts.size();
            // positions holds where each piece starts in the example row's neighbor cell, found by
            // indexOf.
            int[] positions = new int[size];
            for (int index = 0; index < size; index++) {
                positions[index] = example.indexOf((String) this.reorderedParts.get(index));
            }
            // Whether class-run extraction is used for all pieces is decided by the first piece
            // alone, through isBoundedToken.
            boolean bounded = this.isBoundedToken((String) this.reorderedParts.get(0), example, positions[0]);
            for (int row = firstRow; row < lastRow + 1; row++) {
                if (row == sourceRow) {
                    this.fillValues.add(sourceText);
                } else {
                    int column = firstColumn + ((Integer) this.matchInfo.get(2)).intValue();
                    String result = new String();
                    Object cellValue = this.sheet.getCellValue(row, column);
                    if (!(cellValue instanceof SheetStorage) && !(cellValue instanceof ErrorValue)
                            && !(cellValue instanceof ShapeObject) && !(cellValue instanceof PictureObject)
                            && !(cellValue instanceof Boolean)) {
                        String text = this.toText(cellValue);
                        for (int index = 0; index < size; index++) {
                            int atEnd = 0;
                            int atStart = 0;
                            int copyPart = 0;
                            int unchanged = 0;
                            int position = positions[index];
                            String part = (String) this.reorderedParts.get(index);
                            if (part.length() + position == example.length()) {
                                atEnd = 1;
                            }
                            if (position == 0) {
                                atStart = 1;
                            }
                            // When bounded, a piece at the cell's end takes the row's trailing run
                            // of its class, a piece at the start takes the leading run, and a
                            // middle piece takes the trailing run. Example: neighbor "ab12" and
                            // example "12ab": "12" yields "345" from "cd345" and "ab" yields "cd",
                            // giving "345cd". A run equal to the whole row text falls back to the
                            // slice below.
                            if (bounded) {
                                if (atEnd != 0) {
                                    if (!this.isDigits(part) && !SheetUtils.isNumberText(part)) {
                                        if (this.isLetters(part)) {
                                            String token = this.trailingLetters(text);
                                            if (token.equals(text)) {
                                                copyPart = 1;
                                                unchanged = 1;
                                            } else {
                                                result = result.concat(token);
                                            }
                                        } else if (this.isSymbol(part)) {
                                            String token = this.trailingSymbols(text);
                                            if (token.equals(text)) {
                                                copyPart = 1;
                                                unchanged = 1;
                                            } else {
                                                result = result.concat(token);
                                            }
                                        }
                                    } else {
                                        String token = this.trailingDigits(text);
                                        if (token.equals(text)) {
                                            copyPart = 1;
                                            unchanged = 1;
                                        } else {
                                            result = result.concat(token);
                                        }
                                    }
                                } else if (atStart != 0) {
                                    if (!this.isDigits(part) && !SheetUtils.isNumberText(part)) {
                                        if (this.isLetters(part)) {
                                            String token = this.leadingLetters(text);
                                            if (token.equals(text)) {
                                                copyPart = 1;
                                                unchanged = 1;
                                            } else {
                                                result = result.concat(token);
                                            }
                                        } else if (this.isSymbol(part)) {
                                            String token = this.leadingSymbols(text);
                                            if (token.equals(text)) {
                                                copyPart = 1;
                                                unchanged = 1;
                                            } else {
                                                result = result.concat(token);
                                            }
                                        }
                                    } else {
                                        String token = this.leadingDigits(text);
                                        if (token.equals(text)) {
                                            copyPart = 1;
                                            unchanged = 1;
                                        } else {
                                            result = result.concat(token);
                                        }
                                    }
                                } else if (!this.isDigits(part) && !SheetUtils.isNumberText(part)) {
                                    if (this.isLetters(part)) {
                                        String token = this.trailingLetters(text);
                                        if (token.equals(text)) {
                                            copyPart = 1;
                                            unchanged = 1;
                                        } else {
                                            result = result.concat(token);
                                        }
                                    } else if (this.isSymbol(part)) {
                                        String token = this.trailingSymbols(text);
                                        if (token.equals(text)) {
                                            copyPart = 1;
                                            unchanged = 1;
                                        } else {
                                            result = result.concat(token);
                                        }
                                    }
                                } else {
                                    String token = this.trailingDigits(text);
                                    if (token.equals(text)) {
                                        copyPart = 1;
                                        unchanged = 1;
                                    } else {
                                        result = result.concat(token);
                                    }
                                }
                            } else {
                                copyPart = 1;
                            }
                            // Slice copy takes the row text at the piece's position and length. An
                            // end piece runs to the row's end and a start piece begins at the
                            // row's start. When the row is too short, a piece covering the whole
                            // neighbor cell copies the row. Otherwise, except for a first piece
                            // that fell back from run extraction, the whole row text replaces the
                            // result so far.
                            if (copyPart != 0) {
                                new String();
                                String piece;
                                if (text.length() < position + part.length()) {
                                    if (atEnd != 0 && atStart != 0) {
                                        piece = text;
                                    } else {
                                        if (unchanged == 0 || index != 0) {
                                            result = text;
                                            continue;
                                        }
                                        piece = text;
                                    }
                                } else if (atEnd != 0) {
                                    piece = text.substring(position, text.length());
                                } else if (atStart != 0) {
                                    piece = text.substring(0, position + part.length());
                                } else {
                                    piece = text.substring(position, position + part.length());
                                }
                                result = result.concat(piece);
                            }
                        }
                        // Converts the rebuilt text. 255 or more characters stops the fill. Digits
                        // only become a Double and isNumberText text goes through parseNumber.
                        // Other text is kept, an empty result counting as a blank.
                        if (result.length() >= 255) {
                            this.withinLimit = false;
                            return;
                        }
                        if (this.isDigits(result)) {
                            Double number = Double.valueOf(result);
                            this.fillValues.add(number);
                            changedCount++;
                            continue;
                        }
                        if (SheetUtils.isNumberText(result)) {
                            Double number = ValueParser.parseNumber(result);
                            this.fillValues.add(number);
                            changedCount++;
                            continue;
                        }
                        this.fillValues.add(result);
                        if (result.equals("")) {
                            blankCount++;
                            continue;
                        }
                        changedCount++;
                        continue;
                    }
                    this.fillValues.add("");
                    blankCount++;
                }
            }
            return;
        }
    }

    /**
     * Pattern 7: the example equals a neighbor cell except for letter case. Each row's neighbor
     * cell is recased to follow the example.
     */
    private void fillByCase(CellRange range, CellRange sourceCell, String sourceText) {
        int sourceRow = sourceCell.getStartRow();
        int firstRow = range.getStartRow();
        int lastRow = range.getEndRow();
        int firstColumn = range.getStartColumn();
        String trimmed = this.toText(sourceText).trim();
        int hasOther = 0;
        int allUpper = 0;
        int allLower = 0;
        int sameIgnoringCase = 0;
        // allUpper needs every letter uppercase and no space. allLower needs every letter
        // lowercase, with spaces allowed. Mixed case leaves both at 0.
        if (!trimmed.isEmpty()) {
            for (int k = 0; k < trimmed.length(); k++) {
                String character = trimmed.substring(k, k + 1);
                if (this.isLetters(character) && !this.isUpperCase(character) || character.equals(" ")) {
                    allUpper = 0;
                    break;
                }
                if (k == trimmed.length() - 1) {
                    allUpper = 1;
                }
            }
            if (allUpper == 0) {
                for (int k = 0; k < trimmed.length(); k++) {
                    String character = trimmed.substring(k, k + 1);
                    if (this.isLetters(character) && !this.isLowerCase(character) && !character.equals(" ")) {
                        allLower = 0;
                        break;
                    }
                    if (k == trimmed.length() - 1) {
                        allLower = 1;
                    }
                }
            }
        }
        // hasOther marks a character in the example that is neither a letter nor a space.
        for (int k = 0; k < trimmed.length(); k++) {
            String character = trimmed.substring(k, k + 1);
            if (!this.isLetters(character) && !character.equals(" ")) {
                hasOther = 1;
                break;
            }
        }
        Object value = this.sheet.getCellValue(sourceRow, firstColumn + ((Integer) this.matchInfo.get(2)).intValue());
        if (!(value instanceof SheetStorage) && !(value instanceof ErrorValue) && !(value instanceof ShapeObject)
                && !(value instanceof PictureObject) && !(value instanceof Boolean) && value != null) {
            // sameIgnoringCase is set when the neighbor's display text equals the example ignoring
            // case. It lets letters beyond the last template word use that last word.
            if (SheetUtils.getCellDisplayText(this.sheet, sourceRow, firstColumn + ((Integer) this.matchInfo.get(2)).intValue())
                    .trim().equalsIgnoreCase(trimmed)) {
                sameIgnoringCase = 1;
            }
            new ArrayList();
            // The example split at spaces serves as the case template, one word per
            // space-separated group.
            ArrayList words = this.splitWords(trimmed.trim());
            for (int row = firstRow; row < lastRow + 1; row++) {
                if (row == sourceRow) {
                    this.fillValues.add(sourceText);
                } else {
                    Object cellValue = this.sheet.getCellValue(row,
                            range.getStartColumn() + ((Integer) this.matchInfo.get(2)).intValue());
                    if (!(cellValue instanceof SheetStorage) && !(cellValue instanceof ErrorValue)
                            && !(cellValue instanceof ShapeObject) && !(cellValue instanceof PictureObject)
                            && !(cellValue instanceof Boolean) && cellValue != null) {
                        String valueText = this.toText(cellValue);
                        String displayText = SheetUtils.getCellDisplayText(this.sheet, row,
                                range.getStartColumn() + ((Integer) this.matchInfo.get(2)).intValue());
                        String text = valueText.equals(displayText) ? valueText : displayText;
                        if (!text.substring(0, 1).equals("")) {
                            int hasLetter = 0;
                            for (int k = 0; k < text.length(); k++) {
                                if (this.isLetters(text.substring(k, k + 1))) {
                                    hasLetter = 1;
                                    break;
                                }
                            }
                            int length = text.length();
                            String result = new String();
                            this.findSpaceIndexes(trimmed.trim());
                            // Space positions of the row text. When there are none, the text
                            // length stands in, so every letter belongs to word 0.
                            ArrayList spaces = this.findSpaceIndexes(text.trim());
                            if (spaces.isEmpty()) {
                                spaces.add(Integer.valueOf(text.length()));
                            }
                            // An all-uppercase example uppercases the row and an all-lowercase
                            // example lowercases it. A mixed example copies case letter by letter
                            // from the template.
                            if (allUpper != 0) {
                                result = text.toUpperCase();
                            } else if (allLower == 0) {
                                // copy the case of the matching letter of the matching word in the example
                                for (int position = 0; position < length; position++) {
                                    String character = text.substring(position, position + 1);
                                    if (this.isLetters(character)) {
                                        // The word index comes from the row's space positions:
                                        // before the first space is word 0, after the k-th space
                                        // is word k. Example: with example "John Smith" and row
                                        // "ann lee" (space at 3), "a" takes the case of "J", and
                                        // "l" at position 4 is letter 0 of word 1 and takes the
                                        // case of "S", giving "Ann Lee".
                                        int wordIndex = -1;
                                        for (int k = 0; k < spaces.size(); k++) {
                                            if (k == 0 && position < ((Integer) spaces.get(0)).intValue()) {
                                                wordIndex = 0;
                                                break;
                                            }
                                            if (k + 1 == spaces.size() && position > ((Integer) spaces.get(k)).intValue()
                                                    || position > ((Integer) spaces.get(k)).intValue()
                                                            && position < ((Integer) spaces.get(k + 1)).intValue()) {
                                                wordIndex = k + 1;
                                                break;
                                            }
                                        }
                                        String word = new String();
                                        if (wordIndex < words.size()) {
                                            word = (String) words.get(wordIndex);
                                        }
                                        if (wordIndex >= words.size() && sameIgnoringCase != 0) {
                                            word = (String) words.get(words.size() - 1);
                                        }
                                        int letterIndex = position
                                                - (wordIndex == 0 ? 0 : ((Integer) spaces.get(wordIndex - 1)).intValue() + 1);
                                        // A letter beyond the end of its template word takes the
                                        // case of a word's last letter. Normally that is its own
                                        // word. For a one-letter word among several, the first
                                        // word long enough for this position is used, or else the
                                        // nearest word with more than one letter.
                                        if (letterIndex >= word.length()) {
                                            if (words.size() != 1 && word.length() == 1) {
                                                for (int k = 0; k < words.size(); k++) {
                                                    if (((String) words.get(k)).length() > letterIndex) {
                                                        word = (String) words.get(k);
                                                        break;
                                                    }
                                                }
                                                if (word.equals(words.get(wordIndex))) {
                                                    if (wordIndex < words.size() - 1 && wordIndex > 0) {
                                                        for (int k = wordIndex; k < words.size(); k++) {
                                                            if (((String) words.get(k)).length() > 1) {
                                                                word = (String) words.get(k);
                                                                break;
                                                            }
                                                        }
                                                        if (word.equals(words.get(wordIndex))) {
                                                            for (int k = wordIndex; k >= 0; k--) {
                                                                if (((String) words.get(k)).length() > 1) {
                                                                    word = (String) words.get(k);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    } else if (wordIndex == 0) {
                                                        for (int k = wordIndex; k < words.size(); k++) {
                                                            if (((String) words.get(k)).length() > 1) {
                                                                word = (String) words.get(k);
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        for (int k = wordIndex; k >= 0; k--) {
                                                            if (((String) words.get(k)).length() > 1) {
                                                                word = (String) words.get(k);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                letterIndex = word.length() - 1;
                                                for (int k = letterIndex; k > 0; k--) {
                                                    if (this.isLetters(word.substring(k, k + 1))) {
                                                        letterIndex = k;
                                                        break;
                                                    }
                                                }
                                            } else {
                                                letterIndex = word.length() - 1;
                                                for (int k = letterIndex; k > 0; k--) {
                                                    if (this.isLetters(word.substring(k, k + 1))) {
                                                        letterIndex = k;
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            // Inside the word, the first letter at or after the
                                            // computed index supplies the case, so non-letters in
                                            // the template are skipped.
                                            for (int k = letterIndex; k < word.length(); k++) {
                                                if (this.isLetters(word.substring(k, k + 1))) {
                                                    letterIndex = k;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!word.isEmpty()) {
                                            if (this.isUpperCase(word.substring(letterIndex, letterIndex + 1))) {
                                                result = result.concat(character.toUpperCase());
                                                continue;
                                            }
                                            result = result.concat(character.toLowerCase());
                                        }
                                    } else {
                                        // Non-letter characters other than spaces are kept only
                                        // when the example itself contains such characters.
                                        if (character.equals(" ")) {
                                            result = result.concat(character);
                                        }
                                        if (hasOther != 0) {
                                            result = result.concat(character);
                                        }
                                    }
                                }
                            } else {
                                result = text.toLowerCase();
                            }
                            // A row with no letters keeps its text unchanged.
                            if (hasLetter == 0) {
                                result = text;
                            }
                            // Converts the recased text. 255 or more characters stops the fill.
                            // Number text goes through parseNumber. Other text is kept, a result
                            // that trims to empty counting as a blank.
                            if (result.length() >= 255) {
                                this.withinLimit = false;
                                return;
                            }
                            if (this.isDigits(result)) {
                                Double number = Double.valueOf(sourceText);
                                this.fillValues.add(number);
                                changedCount++;
                                continue;
                            }
                            if (SheetUtils.isNumberText(result)) {
                                Double number = ValueParser.parseNumber(result);
                                this.fillValues.add(number);
                                changedCount++;
                                continue;
                            }
                            this.fillValues.add(result);
                            if (result.trim().equals("")) {
                                blankCount++;
                                continue;
                            }
                            changedCount++;
                            continue;
                        }
                        this.fillValues.add("");
                        blankCount++;
                    } else {
                        this.fillValues.add("");
                        blankCount++;
                    }
                }
            }
            return;
        }
    }

    /**
     * Classifies the example against the other cells of its region row and returns a pattern code.
     * matchInfo receives the match count and the column offsets, and through splitIntoParts,
     * matchedParts receives the substrings. The tests run in order: case-only match, reordering,
     * substring split, and finally constant.
     */
    private int detectPattern(Object source, CellRange range, int row, int column) {
        int firstColumn = range.getStartColumn();
        // Holds the trimmed text of each region column on the example row, indexed by column
        // offset. The text of the value is used when it equals the display text, otherwise the
        // display text. The example's own column is blank, so the example never matches itself.
        String[] examples = new String[range.getEndColumn() - firstColumn + 1];
        int length = examples.length;
        for (int index = 0; index < length; index++) {
            if (firstColumn + index != column) {
                String valueText = this.toText(this.sheet.getCellValue(row, firstColumn + index));
                String displayText = SheetUtils.getCellDisplayText(this.sheet, row, firstColumn + index).trim();
                examples[index] = valueText.equals(displayText) ? valueText : displayText;
            } else {
                examples[index] = new String("");
            }
        }
        int allEmpty = 1;
        for (int index = 0; index < length; index++) {
            if (!examples[index].isEmpty()) {
                allEmpty = 0;
                break;
            }
        }
        // Returns -1 when no neighbor cell has text or the example text is empty.
        if (allEmpty != 0) {
            return -1;
        }
        String sourceText = this.toText(source);
        if (sourceText.equals(new String(""))) {
            return -1;
        }
        int columnIndex = column - firstColumn + 1;
        // The type and count slots are appended here, so runFill's later set(0, ...) has a slot to
        // write.
        this.matchInfo.add(Integer.valueOf(-1));
        this.matchInfo.add(Integer.valueOf(0));
        // Returns 7 when the example has the same letters as a neighbor cell in different case.
        if (this.matchesIgnoringCase(sourceText, examples, columnIndex)) {
            return 7;
        }
        Boolean reordered = this.matchesReordered(sourceText, examples, columnIndex);
        ArrayList savedInfo = new ArrayList();
        // A reordering match is saved and matchInfo restarted, so the substring split works on
        // fresh slots. The saved entries come back whenever 6 is returned.
        if (reordered) {
            savedInfo = (ArrayList) this.matchInfo.clone();
            this.matchInfo = new ArrayList();
            this.matchInfo.add(Integer.valueOf(-1));
            this.matchInfo.add(Integer.valueOf(0));
        }
        ArrayList prefixMatches = new ArrayList();
        for (int index = 0; index < examples.length; index++) {
            String example = examples[index];
            if (!example.equals("")) {
                ArrayList candidates = new ArrayList();
                candidates.add(example);
                prefixMatches = this.collectPrefixMatches(sourceText, candidates, prefixMatches);
            }
        }
        // splitIntoParts returns the matchedParts field, which it also fills.
        Vector parts = this.splitIntoParts(sourceText, examples, columnIndex);
        if (parts != null && parts.size() > 0) {
            this.matchedParts = parts;
            int size = parts.size();
            String joined = new String();
            int coversSource = 0;
            for (int index = 0; index < size; index++) {
                joined = joined.concat((String) parts.get(index));
            }
            // coversSource is set when the joined parts give the whole trimmed example.
            if (joined.equals(this.toText(source).trim())) {
                coversSource = 1;
            }
            // Several parts that rebuild the example: parts from different columns give 3. Parts
            // from one column set partsCoverSource and give 6 after a reordering match, else 0.
            if (parts.size() > 1) {
                if (coversSource != 0) {
                    int differs = 0;
                    for (int index = 2; index < this.matchInfo.size(); index++) {
                        if (this.matchInfo.get(2) != this.matchInfo.get(index)) {
                            differs = 1;
                            break;
                        }
                    }
                    if (differs != 0) {
                        return 3;
                    }
                    this.partsCoverSource = true;
                    if (reordered) {
                        this.matchInfo = (ArrayList) savedInfo.clone();
                        return 6;
                    }
                    return 0;
                }
                // Several parts that leave gaps: all from one column give 4 when the joined parts
                // contain that column's whole text, else 1. Parts from different columns give 0.
                // Example: "John Smith" next to "John" and "Smith" gives offsets 0 and 1 and code
                // 0.
                int sameColumn = 1;
                int count = (Integer) this.matchInfo.get(1);
                if (count != 1) {
                    for (int index = 2; index < count + 1; index++) {
                        if (this.matchInfo.get(index) != this.matchInfo.get(index + 1)) {
                            sameColumn = 0;
                            break;
                        }
                    }
                    if (sameColumn != 0) {
                        int offset = (Integer) this.matchInfo.get(2);
                        String valueText = this.toText(this.sheet.getCellValue(row, firstColumn + offset));
                        String displayText = SheetUtils.getCellDisplayText(this.sheet, row, firstColumn + offset).trim();
                        if (joined.indexOf(valueText.equals(displayText) ? valueText : displayText) > -1) {
                            return 4;
                        }
                        return 1;
                    }
                    return 0;
                }
            } else if (parts.size() == 1) {
                // With one part, a part equal to the example gives 1 and a part equal to the whole
                // neighbor cell gives 4. Otherwise the code is 0.
                if (sourceText.equals(parts.get(0))) {
                    return 1;
                }
                if (this.toText(this.sheet.getCellValue(row, firstColumn + ((Integer) this.matchInfo.get(2)).intValue()))
                        .equals(parts.get(0))) {
                    return 4;
                }
                return 0;
            }
        }
        // No parts at all: 6 after a reordering match. Otherwise the example is taken as a
        // constant, code 2.
        if (reordered) {
            this.matchInfo = (ArrayList) savedInfo.clone();
            return 6;
        }
        return 2;
    }

    /**
     * Finds the first neighbor that equals the example ignoring case but not exactly, as "ABC"
     * against "abc". It records that neighbor's offset with a count of 1.
     */
    private Boolean matchesIgnoringCase(String text, String[] examples, int columnIndex) {
        int length = examples.length;
        for (int index = 0; index < length; index++) {
            String example = examples[index];
            if (!text.trim().equals(example.trim()) && text.trim().equalsIgnoreCase(example.trim())) {
                this.matchInfo.set(1, 1);
                this.matchInfo.add(Integer.valueOf(index));
                return true;
            }
        }
        return false;
    }

    /**
     * Tries only neighbors of the same length. collectPrefixMatches splits the example into pieces
     * found in the neighbor. A split whose pieces rebuild the example is stored and records the
     * neighbor's offset. Example: "12ab" against "ab12" gives "12" and "ab".
     */
    private Boolean matchesReordered(String text, String[] examples, int columnIndex) {
        int length = examples.length;
        for (int index = 0; index < length; index++) {
            String example = examples[index];
            if (example.length() == text.length() && example != null && !example.equals("")) {
                ArrayList matches = new ArrayList();
                ArrayList candidates = new ArrayList();
                candidates.add(example);
                ArrayList pieces = this.collectPrefixMatches(text, candidates, matches);
                if (pieces != null && pieces.size() > 0) {
                    String joined = new String();
                    for (int k = 0; k < pieces.size(); k++) {
                        joined = joined.concat((String) pieces.get(k));
                    }
                    if (joined.equals(text)) {
                        this.reorderedParts = pieces;
                        this.matchInfo.set(1, 1);
                        this.matchInfo.add(Integer.valueOf(index));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Greedy recursive split. It tries substrings of text from longest to shortest, left to right,
     * and takes the first that equals a neighbor cell or occurs inside one. It recurses on the
     * left remainder, records the piece, then recurses on the right, so parts come out in text
     * order. Example: "John Smith" with neighbors "John" and "Smith" yields "John" and "Smith",
     * leaving the space unmatched.
     */
    private Vector splitIntoParts(String text, String[] examples, int columnIndex) {
        int length = examples.length;
        int matched = 0;
        for (int partLength = text.length(); partLength > 0; partLength--) {
            for (int start = 0; start < text.length() - partLength + 1; start++) {
                String piece = text.substring(start, partLength + start);
                for (int index = 0; index < length; index++) {
                    String example = examples[index];
                    // matched limits each call to a single piece; the loops keep running but
                    // record nothing further. For every candidate piece, equality with a whole
                    // cell is tried before containment.
                    if (example != null && matched == 0 && example.equals(piece)) {
                        if (start > 0) {
                            if (partLength + start < text.length()) {
                                String head = text.substring(0, start);
                                String tail = text.substring(partLength + start, text.length());
                                this.splitIntoParts(head, examples, columnIndex);
                                this.matchInfo.set(1, ((Integer) this.matchInfo.get(1)).intValue() + 1);
                                this.matchInfo.add(Integer.valueOf(index));
                                this.matchedParts.add(example);
                                this.splitIntoParts(tail, examples, columnIndex);
                            } else {
                                this.splitIntoParts(text.substring(0, start), examples, columnIndex);
                                this.matchInfo.set(1, ((Integer) this.matchInfo.get(1)).intValue() + 1);
                                this.matchInfo.add(Integer.valueOf(index));
                                this.matchedParts.add(example);
                            }
                        } else if (partLength + start < text.length()) {
                            this.matchInfo.set(1, ((Integer) this.matchInfo.get(1)).intValue() + 1);
                            this.matchInfo.add(Integer.valueOf(index));
                            this.matchedParts.add(example);
                            this.splitIntoParts(text.substring(partLength + start, text.length()), examples, columnIndex);
                        } else {
                            this.matchInfo.set(1, ((Integer) this.matchInfo.get(1)).intValue() + 1);
                            this.matchInfo.add(Integer.valueOf(index));
                            this.matchedParts.add(example);
                        }
                        matched = 1;
                    }
                }
                for (int index = 0; index < length; index++) {
                    String example = examples[index];
                    if (example != null) {
                        for (int subLength = example.length(); subLength > 0; subLength--) {
                            for (int subStart = 0; subStart < example.length() - subLength + 1; subStart++) {
                                String sub = example.substring(subStart, subLength + subStart);
                                if (matched == 0 && piece.equals(sub)) {
                                    if (start > 0) {
                                        if (partLength + start < text.length()) {
                                            String head = text.substring(0, start);
                                            String tail = text.substring(partLength + start, text.length());
                                            this.splitIntoParts(head, examples, columnIndex);
                                            this.matchInfo.set(1, ((Integer) this.matchInfo.get(1)).intValue() + 1);
                                            this.matchInfo.add(Integer.valueOf(index));
                                            this.matchedParts.add(sub);
                                            this.splitIntoParts(tail, examples, columnIndex);
                                        } else {
                                            this.splitIntoParts(text.substring(0, start), examples, columnIndex);
                                            this.matchInfo.set(1, ((Integer) this.matchInfo.get(1)).intValue() + 1);
                                            this.matchInfo.add(Integer.valueOf(index));
                                            this.matchedParts.add(sub);
                                        }
                                    } else if (partLength + start < text.length()) {
                                        this.matchInfo.set(1, ((Integer) this.matchInfo.get(1)).intValue() + 1);
                                        this.matchInfo.add(Integer.valueOf(index));
                                        this.matchedParts.add(sub);
                                        this.splitIntoParts(text.substring(partLength + start, text.length()), examples,
                                                columnIndex);
                                    } else {
                                        this.matchInfo.set(1, ((Integer) this.matchInfo.get(1)).intValue() + 1);
                                        this.matchInfo.add(Integer.valueOf(index));
                                        this.matchedParts.add(sub);
                                    }
                                    matched = 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        return this.matchedParts;
    }

    /**
     * For each candidate, finds the longest prefix of text occurring in it and appends that prefix
     * to matches. It then recurses with the rest of the text against the candidate's leftovers on
     * either side of the occurrence. Example: "12ab" against "ab12" finds "12" at index 2 with
     * leftover "ab", which then matches, giving ["12", "ab"].
     */
    private ArrayList collectPrefixMatches(String text, ArrayList candidates, ArrayList matches) {
        int size = candidates.size();
        int found = 0;
        ArrayList leftovers = new ArrayList();
        if (candidates != null && !candidates.isEmpty()) {
            for (int index = 0; index < size; index++) {
                int length = text.length();
                for (int prefixLength = length; prefixLength > 0; prefixLength--) {
                    String prefix = text.substring(0, prefixLength);
                    String candidate = (String) candidates.get(index);
                    int position = 0;
                    while (position < candidate.length() - prefixLength + 1) {
                        String piece = candidate.substring(position, position + prefixLength);
                        if (!piece.equals(prefix)) {
                            position++;
                            continue;
                        }
                        found = 1;
                        matches.add(piece);
                        String rest = text.substring(prefixLength, length);
                        if (position > 0) {
                            leftovers.add(candidate.substring(0, position));
                        }
                        if (position + prefixLength < candidate.length()) {
                            leftovers.add(candidate.substring(position + prefixLength, candidate.length()));
                        }
                        if (!leftovers.isEmpty()) {
                            matches = this.collectPrefixMatches(rest, leftovers, matches);
                        }
                        text = rest;
                        break;
                    }
                    if (found != 0) {
                        found = 0;
                        break;
                    }
                }
            }
            return matches;
        }
        return matches;
    }

    /**
     * Walks the parts in order through text. The text before each part is recorded as a separator
     * and the consumed prefix is dropped. Alongside, each part is removed from the unmatched
     * pieces of the example, and the walk stops when none remain. Text left after the last part
     * becomes the final separator. Example: "12-ab" with parts "12", "ab" and example "12ab" gives
     * ["-"].
     */
    private ArrayList collectSeparators(String text, Vector parts, String example) {
        ArrayList separators = new ArrayList();
        ArrayList pending = new ArrayList();
        pending.add(example);
        int size = parts.size();
        for (int index = 0; index < size; index++) {
            String part = (String) parts.get(index);
            int position = text.indexOf(part);
            if (position != 0) {
                separators.add(text.substring(0, position));
            }
            text = text.substring(position + part.length(), text.length());
            if (!pending.isEmpty()) {
                int pendingSize = pending.size();
                for (int k = 0; k < pendingSize; k++) {
                    String item = (String) pending.get(k);
                    int itemPosition = item.indexOf(part);
                    if (itemPosition > -1) {
                        pending.remove(k);
                        if (itemPosition > 0) {
                            pending.add(item.substring(0, itemPosition));
                        }
                        if (itemPosition + part.length() <= item.length()) {
                            pending.add(item.substring(itemPosition + part.length()));
                        }
                    }
                }
            }
            if (pending.isEmpty()) {
                break;
            }
            if (index == size - 1 && !text.equals("")) {
                separators.add(text);
            }
        }
        return separators;
    }

    /**
     * Splits at each space and trims each word. Consecutive spaces produce empty words, so "a  b"
     * gives "a", "" and "b".
     */
    private ArrayList splitWords(String text) {
        int length = text.length();
        int index = 0;
        int wordStart = 0;
        ArrayList words = new ArrayList();
        for (int position = 0; position < length; position++) {
            if (text.substring(position, position + 1).equals(" ")) {
                int previous = wordStart;
                wordStart = position;
                words.add(text.substring(previous, wordStart).trim());
            } else if (position == length - 1) {
                words.add(text.substring(wordStart, length).trim());
            }
        }
        return words;
    }

    /**
     * Converts a cell value to comparable text. Strings are trimmed, storage is unwrapped
     * recursively, error values and booleans are uppercased, shapes give their text or "", and
     * pictures their display text. Double, DecimalValue, Long and LongValue use toString, so
     * Double 5.0 gives "5.0". null and other types give "".
     */
    private String toText(Object value) {
        if (value != null) {
            if (value instanceof String) {
                return ((String) value).trim();
            }
            if (value instanceof RowSpanElement) {
                return SheetUtils.getTrimmedText((RowSpanElement) value);
            }
            if (value instanceof SheetStorage) {
                return this.toText(((SheetStorage) value).getPayload());
            }
            if (value instanceof ErrorValue) {
                return ((ErrorValue) value).toString().toUpperCase();
            }
            if (value instanceof Boolean) {
                return ((Boolean) value).toString().toUpperCase();
            }
            if (value instanceof ShapeObject) {
                String text = ((ShapeObject) value).getTextContent();
                return text != null ? text : "";
            }
            if (value instanceof PictureObject) {
                return ((PictureObject) value).getDisplayText();
            }
            if (value instanceof Double || value instanceof DecimalValue) {
                return value.toString();
            }
            if (value instanceof Long || value instanceof LongValue) {
                return value.toString();
            }
        }
        return "";
    }

    /**
     * Starts from RegionFinder's current region. Multi-row selections use that region as it is.
     */
    private CellRange findRegion(int row, int column, ISheet targetSheet, boolean singleRow) {
        CellRange region = RegionFinder.getCurrentRegion(targetSheet, row, column);
        // For a single-row selection, a cell with nothing above, below, or elsewhere in its region
        // row is reduced to itself. A region of just that cell then becomes the whole grid, rows 0
        // to 1048575 and columns 0 to 16383.
        if (singleRow) {
            int isolated = 1;
            if (row != 0 && targetSheet.getCellValue(row - 1, column) != null
                    || row != 1048575 && targetSheet.getCellValue(row + 1, column) != null) {
                isolated = 0;
            }
            for (int other = region.getStartColumn(); other <= region.getEndColumn(); other++) {
                if (other != column && targetSheet.getCellValue(row, other) != null) {
                    isolated = 0;
                }
            }
            if (isolated != 0) {
                region = new CellRange(row, column, row, column);
            }
            if (region.isSameRange(new CellRange(row, column, row, column))) {
                region = new CellRange(0, 0, 1048575, 16383);
            }
            return region;
        }
        return region;
    }

    /**
     * Widens fillRange to the bounding box of itself and range. Example: rows 2 to 5 and columns 1
     * to 3, plus rows 4 to 9 and columns 0 to 2, give rows 2 to 9 and columns 0 to 3.
     */
    private void extendFillRange(CellRange range) {
        this.fillRange.setStartRow(this.fillRange.getStartRow() > range.getStartRow() ? range.getStartRow() : this.fillRange.getStartRow());
        this.fillRange.setStartColumn(this.fillRange.getStartColumn() > range.getStartColumn() ? range.getStartColumn()
                : this.fillRange.getStartColumn());
        this.fillRange.setEndRow(this.fillRange.getEndRow() < range.getEndRow() ? range.getEndRow() : this.fillRange.getEndRow());
        this.fillRange.setEndColumn(this.fillRange.getEndColumn() < range.getEndColumn() ? range.getEndColumn()
                : this.fillRange.getEndColumn());
    }

    /**
     * Restricts the region's rows to the selection's rows on a copy and leaves the columns alone.
     * Example: region rows 0 to 20 with selection rows 5 to 9 give rows 5 to 9. fillRange is set
     * to the result too.
     */
    private CellRange clipRows(CellRange selected, CellRange range) {
        int selectedStart = selected.getStartRow();
        int selectedEnd = selected.getEndRow();
        int rangeStart = range.getStartRow();
        int rangeEnd = range.getEndRow();
        CellRange clipped = (CellRange) range.clone();
        if (selectedStart > rangeStart) {
            clipped.setStartRow(selectedStart);
        }
        if (selectedEnd < rangeEnd) {
            clipped.setEndRow(selectedEnd);
        }
        this.fillRange = clipped;
        return clipped;
    }

    /**
     * For an active cell on the region's left or right edge, may move the region's first row down
     * to where the adjacent column's content changes class above the active column's first filled
     * cell. Other positions, and regions of one column, are returned unchanged.
     */
    private CellRange trimStartRow(CellRange range, int row, int column) {
        if (range.getColumnCount() <= 1) {
            return range;
        }
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();
        int atStart = column == startColumn ? 1 : 0;
        if (atStart == 0 && (column == endColumn ? 1 : 0) == 0) {
            return range;
        }
        int neighborColumn = atStart != 0 ? column + 1 : column - 1;
        int firstFilled;
        // firstFilled becomes the first row at or below the active row whose active-column cell is
        // not null.
        for (firstFilled = row; this.sheet.getCellValue(firstFilled, column) == null && firstFilled <= endRow; firstFilled++) {}
        // Only when that row lies above the region's last row and is not its first row: the walk
        // goes upward, comparing each neighbor cell with the one above. At the first class change,
        // the region starts at the lower row. Example: a String in row 3 and numbers from row 4
        // down, with firstFilled 6, give start row 4.
        if (firstFilled < endRow && firstFilled != startRow) {
            for (int current = firstFilled; current > startRow; current--) {
                Object value = this.sheet.getCellValue(current, neighborColumn);
                Object previous = this.sheet.getCellValue(current - 1, neighborColumn);
                if (value instanceof String && previous instanceof String) {
                    if (this.isKindChange((String) value, (String) previous)) {
                        range.setStartRow(current);
                        return range;
                    }
                } else if (!this.isSameKind(value, previous)) {
                    range.setStartRow(current);
                    return range;
                }
            }
            return range;
        }
        return range;
    }

    /**
     * Two non-null values are the same kind when both are Numbers or both are Strings. A null on
     * either side counts as different.
     */
    private boolean isSameKind(Object first, Object second) {
        boolean same = false;
        if (first != null && second != null) {
            if (first instanceof Number && second instanceof Number) {
                same = true;
            } else if (first instanceof String && second instanceof String) {
                same = true;
            }
        }
        return same;
    }

    /**
     * Tells whether token at index in text meets a different class on both sides, or the text
     * edge. A digit token fails next to digits or number text, and a letter or symbol token fails
     * next to letters. Other tokens, and a token equal to the whole text, give false. Example:
     * "12" at 2 in "ab12" gives true.
     */
    private boolean isBoundedToken(String token, String text, int index) {
        if (token.equals(text)) {
            return false;
        }
        String before = new String();
        String after = new String();
        if (index > 0) {
            before = text.substring(index - 1, index);
        }
        if (index + token.length() < text.length()) {
            after = text.substring(index + token.length(), index + token.length() + 1);
        }
        if (!this.isDigits(token) && !SheetUtils.isNumberText(token)) {
            if (this.isLetters(token)) {
                if (!before.equals("") && this.isLetters(before)) {
                    return false;
                }
                if (!after.equals("") && this.isLetters(after)) {
                    return false;
                }
                return true;
            }
            if (this.isSymbol(token)) {
                if (!before.equals("") && this.isLetters(before)) {
                    return false;
                }
                if (!after.equals("") && this.isLetters(after)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        if (!before.equals("") && (this.isDigits(before) || SheetUtils.isNumberText(before))) {
            return false;
        }
        if (!after.equals("") && (this.isDigits(after) || SheetUtils.isNumberText(after))) {
            return false;
        }
        return true;
    }

    /**
     * True only for non-blank text made entirely of ASCII digits, so "12" passes and "1.5" does
     * not.
     */
    public boolean isDigits(String text) {
        if (text != null && !"".equals(text.trim())) {
            return text.matches("^[0-9]*$");
        }
        return false;
    }

    /**
     * True only for non-blank text whose every character lies in the pattern's character range.
     */
    public boolean isChinese(String text) {
        if (text != null && !"".equals(text.trim())) {
            return text.matches("^[\u4e00-\u9fa5]*$");
        }
        return false;
    }

    /**
     * The pattern is one character class without a quantifier, so only single characters can
     * match. Blank strings are refused before matching, so a lone space gives false even though
     * the class lists one.
     */
    public boolean isSymbol(String text) {
        if (text != null && !"".equals(text.trim())) {
            return text.matches("[~!@#$%^&*()=+|{}':;',\\[\\].<>/?\uff01~#\uffe5%\u2026\u2026&\uff08\uff09\u2014\u2014\\-_\u3010\u3011\u201c\u201d\uff1a\uff1b\u2018\u2019\uff0c\u3002|\u3001\uff1f ]");
        }
        return false;
    }

    /**
     * True only for non-blank text made entirely of ASCII letters.
     */
    public boolean isLetters(String text) {
        if (text != null && !"".equals(text.trim())) {
            return text.matches("^[a-zA-Z]*$");
        }
        return false;
    }

    /**
     * True only for non-blank text made entirely of ASCII uppercase letters. The lowercase test
     * below mirrors it.
     */
    public boolean isUpperCase(String text) {
        if (text != null && !"".equals(text.trim())) {
            return text.matches("^[A-Z]*$");
        }
        return false;
    }

    public boolean isLowerCase(String text) {
        if (text != null && !"".equals(text.trim())) {
            return text.matches("^[a-z]*$");
        }
        return false;
    }

    /**
     * True when first belongs to one class (digits or number text, letters, symbol, isChinese) and
     * second does not belong to that same class. Example: "34" against "345c" is true when
     * isNumberText rejects "345c".
     */
    public boolean isKindChange(String first, String second) {
        boolean changed = false;
        if ((this.isDigits(first) || SheetUtils.isNumberText(first)) && !this.isDigits(second) && !SheetUtils.isNumberText(second)
                || this.isLetters(first) && !this.isLetters(second) || this.isSymbol(first) && !this.isSymbol(second)
                || this.isChinese(first) && !this.isChinese(second)) {
            changed = true;
        }
        return changed;
    }

    /**
     * Reports whether the last run reached its end and wrote cells.
     */
    public static boolean isLastFillDone() {
        return lastFillDone;
    }

    /**
     * Lets callers clear or set the shared done flag, which gates getResultMessage.
     */
    public static void setLastFillDone(boolean lastFillDone) {
        AutoFiller.lastFillDone = lastFillDone;
    }

    /**
     * After a completed fill, returns a fixed label with the blank count followed by a label with
     * the changed count, each only when its count is positive. Both labels start with spaces.
     * Otherwise the result is empty.
     */
    public static String getResultMessage() {
        String message = "";
        if (lastFillDone) {
            if (blankCount > 0) {
                message = new StringBuilder(String.valueOf(message))
                        .append("    \u5feb\u901f\u586b\u5145\u7a7a\u767d\u5355\u5143\u683c\uff1a").append(blankCount)
                        .toString();
            }
            if (changedCount > 0) {
                message = new StringBuilder(String.valueOf(message))
                        .append("     \u5feb\u901f\u586b\u5145\u66f4\u6539\u7684\u5355\u5143\u683c\uff1a").append(changedCount)
                        .toString();
            }
        }
        return message;
    }

    /**
     * Returns the indexes of all spaces in text in ascending order, an empty list when there are
     * none, and null for null.
     */
    private ArrayList findSpaceIndexes(String text) {
        if (text == null) {
            return null;
        }
        ArrayList spaces = new ArrayList();
        int length = text.length();
        for (int index = 0; index < length; index++) {
            if (text.substring(index, index + 1).equals(" ")) {
                spaces.add(Integer.valueOf(index));
            }
        }
        return spaces;
    }

    /**
     * Scans back from the end and skips trailing characters until a digit or number character
     * appears. It stops at the first non-digit before that run, so the result includes anything
     * after the run. Example: "ab12cd" gives "12cd" and "ab12" gives "12". Text without digits
     * comes back whole.
     */
    private String trailingDigits(String text) {
        new String();
        int length = text.length();
        int found = 0;
        int start;
        for (start = length; start > 0; start--) {
            String character = text.substring(start - 1, start);
            if (this.isDigits(character) || SheetUtils.isNumberText(character)) {
                found = 1;
            }
            if (found != 0 && !this.isDigits(character) && !SheetUtils.isNumberText(character)) {
                break;
            }
        }
        return text.substring(start, length);
    }

    /**
     * Same scan as trailingDigits with letters: "12ab" gives "ab", and text without letters comes
     * back whole.
     */
    private String trailingLetters(String text) {
        new String();
        int length = text.length();
        int found = 0;
        int start;
        for (start = length; start > 0; start--) {
            String character = text.substring(start - 1, start);
            if (this.isLetters(character)) {
                found = 1;
            }
            if (found != 0 && !this.isLetters(character)) {
                break;
            }
        }
        return text.substring(start, length);
    }

    /**
     * Same scan with single symbol characters. Text without symbols comes back whole.
     */
    private String trailingSymbols(String text) {
        new String();
        int length = text.length();
        int found = 0;
        int start;
        for (start = length; start > 0; start--) {
            String character = text.substring(start - 1, start);
            if (this.isSymbol(character)) {
                found = 1;
            }
            if (found != 0 && !this.isSymbol(character)) {
                break;
            }
        }
        return text.substring(start, length);
    }

    /**
     * Scans forward, passing leading characters until a digit run starts, and ends after that run.
     * Example: "x12y" gives "x12". Text without digits comes back whole.
     */
    private String leadingDigits(String text) {
        new String();
        int length = text.length();
        int found = 0;
        int end;
        for (end = 0; end < length; end++) {
            String character = text.substring(end, end + 1);
            if (this.isDigits(character) || SheetUtils.isNumberText(character)) {
                found = 1;
            }
            if (found != 0 && !this.isDigits(character) && !SheetUtils.isNumberText(character)) {
                break;
            }
        }
        return text.substring(0, end);
    }

    /**
     * Same forward scan with letters: "cd345" gives "cd".
     */
    private String leadingLetters(String text) {
        new String();
        int length = text.length();
        int found = 0;
        int end;
        for (end = 0; end < length; end++) {
            String character = text.substring(end, end + 1);
            if (this.isLetters(character)) {
                found = 1;
            }
            if (found != 0 && !this.isLetters(character)) {
                break;
            }
        }
        return text.substring(0, end);
    }

    /**
     * Same forward scan with symbol characters. Text without symbols comes back whole.
     */
    private String leadingSymbols(String text) {
        new String();
        int length = text.length();
        int found = 0;
        int end;
        for (end = 0; end < length; end++) {
            String character = text.substring(end, end + 1);
            if (this.isSymbol(character)) {
                found = 1;
            }
            if (found != 0 && !this.isSymbol(character)) {
                break;
            }
        }
        return text.substring(0, end);
    }

    /**
     * Drops a final high surrogate, which cutting strings by char index can leave without its
     * partner. Other text, including null and "", is returned as given.
     */
    private String trimHighSurrogate(String text) {
        if (text != null && text.length() > 0) {
            if (Character.isHighSurrogate(text.charAt(text.length() - 1))) {
                text = text.substring(0, text.length() - 1);
            }
            return text;
        }
        return text;
    }

    /**
     * Empty: all of this class's filling happens in runFill during construction.
     */
    @Override
    protected void fillSeries(int[] cells, boolean reverse, int count) {}

    @Override
    protected void fillBlock(int[][] cells, int rows, int columns) {}

    /**
     * Starts from an empty CellRange, takes the sheet's auto-filter area when one exists (sheet
     * object 5), and replaces it with the active table's filter area when that exists.
     */
    private static CellRange getFilterRange(ISheet sheet) {
        CellRange range = new CellRange();
        AutoFilter autoFilter = (AutoFilter) sheet.getSheetObject(5);
        if (autoFilter != null) {
            IRange filterArea = autoFilter.getFilterArea();
            if (filterArea != null) {
                range.setBounds(filterArea.getFirstRow(), filterArea.getFirstColumn(), filterArea.getLastRow(),
                        filterArea.getLastColumn());
            }
        }
        // Uses the book's active table, which need not be the table that holds the fill region.
        TableManager tableManager = (TableManager) sheet.getBook().getManager(10);
        if (tableManager != null) {
            Table table = tableManager.getActiveTable(sheet.getBook());
            if (table != null) {
                IRange tableFilter = table.getAutoFilterRange();
                if (tableFilter != null) {
                    range.setBounds(tableFilter.getFirstRow(), tableFilter.getFirstColumn(), tableFilter.getLastRow(),
                            tableFilter.getLastColumn());
                }
            }
        }
        return range;
    }
}
