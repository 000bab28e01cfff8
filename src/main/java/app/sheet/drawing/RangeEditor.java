/*
 * Maintains, for one sheet model, a Vector of ValidationRange rectangles, each paired with a
 * ValidationRule, and rewrites that list when the sheet reports structural edits, fills, pastes,
 * moves and clears. Sheet events arrive through applyStyle, which dispatches on the event type to
 * shift, split and copy helpers; before changing the list most helpers add a
 * ValidationRangeListEdit or CellRangeEdit to the caller's CompoundEdit. markFlags saves the
 * ranges as sheet layers, and the second constructor rebuilds them from layer ids. A separate path
 * checks and applies criteria typed by the user. The validate* methods share the fields lastResult
 * and resultText, which parseInput, readResult and checkListSource fill, so each check must finish
 * before another starts on the same editor. Lookups such as findRangeAt, getCellAt and
 * suggestCompletions read the same list.
 */
package app.sheet.drawing;

import game.commonkit.CellReferenceParser;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.SheetEventAdapter;

import app.address.AreaReference;
import app.calc.engine.HotCalcAgent;
import app.value.CellValue;
import sheet.edit.CompoundEdit;
import app.props.ErrorValue;
import app.search.RangeHelper;
import app.filter.view.CellDropdown;
import app.filter.view.DataValidation;
import app.numfmt.NumberFormatter;
import formula.eval.CellDrawing;
import formula.eval.CellEvaluator;
import formula.eval.FormulaFormatter;
import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.RectObject;
import app.sheet.view.SheetView;
import app.numfmt.DateFormatter;
import app.text.numfmt.GeneralFormatter;
import app.numfmt.TimeFormatter;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

/*
 * Keeps the data validation ranges of a sheet and keeps them up to date on sheet events.
 */
public class RangeEditor extends SheetEventAdapter {

    public static final int DEFAULT_FLAGS = 0;

    public static final int DEFAULT_MODE = 0;

    /**
     * The two formatters are created once per editor; formatDate and formatTime reuse them both
     * for resultText and for the text getDisplayText returns.
     */
    DateFormatter dateFormat = new DateFormatter();
    TimeFormatter timeFormat = new TimeFormatter();
    private final double EPSILON = 1e-12;
    private final String valueErrorText = "#VALUE!";
    private final String nameErrorText = "#NAME?";
    private final float MAX_DATE_SERIAL = 2.958466E06F;
    private final float MIN_DATE_SERIAL = 2.0F;
    private final float ONE_F = 1.0F;
    private final float ZERO_F = 0.0F;

    /**
     * Result of the latest parseInput or checkListSource call; readResult and the validate*
     * methods read it right after it is set, so one editor can run only one criteria check at a
     * time.
     */
    private Object lastResult;
    /**
     * Text form of lastResult written by readResult, parsed back into a number by the validate*
     * methods and then rewritten by trimNumber, formatDate or formatTime, so after a check it
     * holds the last bound that was handled.
     */
    private String resultText;
    /**
     * Zero-based last row and column, one less than the 1048576 rows and 16384 columns that
     * moveRange compares against for a whole-sheet move.
     */
    public static final int MAX_ROW_INDEX = 1048575;
    public static final int MAX_COL_INDEX = 16383;

    /**
     * Validation ranges of the sheet in insertion order; null until a range is added or restored,
     * and null again after dispose. Pieces split off a range are appended at the end, which is why
     * most loops over this list run from the last index down.
     */
    private Vector ranges;
    /**
     * Single-cell ranges filled by collectAnchors, one per selected range, with -1 bounds when the
     * cell found has no validation; clearRegion reads them once and then replaces the list with an
     * empty one.
     */
    private Vector anchorRanges = new Vector();

    /**
     * Sheet this editor belongs to; layers, dirty marks, the selection list and the active view
     * are all reached through it.
     */
    SheetModel2 sheet;


    /**
     * Creates the validator for the given sheet and registers it there.
     *
     * @param sheet reference to sheet
     */
    public RangeEditor(SheetModel2 sheet) {
        this.sheet = sheet;
        // Each construction registers a new listener with the sheet; checkRangeOverlap and the
        // type 29 branch of applyStyle create editors for this side effect and do not store them
        // in a field.
        sheet.addOperations(this);
    }


    /**
     * Creates the validator for the given sheet and restores its saved ranges.
     *
     * @param sheet reference to sheet
     * @param obj   ids of the saved validation ranges
     */
    public RangeEditor(SheetModel2 sheet, Object obj) {
        this.sheet = sheet;

        // Any other object, null included, leaves ranges null, so the editor starts without
        // ranges.
        if (obj instanceof int[]) {
            int[] arr = (int[]) obj;
            ranges = new Vector(arr.length);

            for (int i = 0; i < arr.length; i++) {
                // Each int is one saved range id; the ValidationRange constructor rebuilds the
                // range from the sheet's doors store, from an id of the kind markFlags gets from
                // range.save.
                ValidationRange aRange = new ValidationRange(sheet.getDoors(), arr[i]);
                ranges.add(aRange);
            }
        }

        // Registration follows the restore, so the editor already holds its ranges when the sheet
        // receives it.
        sheet.addOperations(this);
    }


    /**
     * Queries whether the event may be processed.
     *
     * @param event   reference to current event
     * @param success successful query or not
     * @return Object
     */
    @Override
    public Object fetchValue(CalcEvent event, boolean success) {

        // Only event type 46 carrying the data "SETLISTTITLE" is examined; every other event gets
        // null.
        switch (event.getType()) {
            case 46:
                if (event.getData() != null && event.getData().equals("SETLISTTITLE")) {
                    CellRange[] indexes = event.getRanges();
                    // The title must arrive as exactly one range; a null array or an array of any
                    // other length answers false.
                    if (indexes != null && indexes.length == 1) {
                        CellRange titleRange = indexes[0];
                        // With no ranges nothing can conflict with the title, so null is returned.
                        if (ranges == null || ranges.size() == 0)
                            return null;

                        for (int i = 0, n = ranges.size(); i < n; i++) {
                            ValidationRange aRange = (ValidationRange) ranges.get(i);

                            // Each range's bounds are copied into a CellRange so that
                            // CellRange.intersects can test them against the title range.
                            CellRange d1 = new CellRange(aRange.getStartRow(), aRange.getStartColumn(),
                                    aRange.getEndRow(), aRange.getEndColumn());

                            // One overlapping range is enough to answer false: a range over rows 2
                            // to 5 of column 0 and a title at row 3 of column 0 give false. When
                            // no range overlaps, control falls through to null.
                            if (d1.intersects(titleRange))
                                return false;
                        }
                    } else
                        return false;
                }
                break;
            default:
                break;
        }

        return null;
    }


    /**
     * Handles the events of the sheet model.
     *
     * @param event reference to current event
     * @param bEdit reference to Compound edits
     */
    @Override
    public void applyStyle(CalcEvent event, CompoundEdit bEdit) {

        int type = event.getType();

        // Undo events leave the range list alone: types 29 and 30 may register an editor on the
        // event's sheet, type 41 collects anchors, and the method then returns before the dropdown
        // check at the end.
        if (event.isUndo()) {
            if (type == 29 || type == 30) {
                CellRange[] selectedCellRanges = event.getRanges();
                if (selectedCellRanges == null)
                    return;

                SheetModel2[] sheets = event.getSheets();

                // Only the first selected range and the first event sheet are checked.
                checkRangeOverlap(selectedCellRanges[0], sheets[0]);
            }

            // The anchors gathered here are read by clearRegion the next time a type 41 event is
            // applied.
            if (type == 41)
                collectAnchors(event.getRanges());

            return;
        }

        // Type 81 is ignored completely, including the dropdown check.
        if (type == 81)
            return;

        // Type 83 drops both lists, so the editor holds no ranges afterwards.
        if (type == 83) {
            dispose();
            return;
        }

        // Type 82 gives the first event sheet its own editor holding a deep copy of these ranges.
        if (type == 82) {
            copyToSheet(event.getSheets()[0]);
            return;
        }

        // What each array means depends on the event type: the selected ranges are the targets,
        // the source ranges are where a paste, fill or move came from, and the data object carries
        // extra flags; any of them may be null for some types.
        CellRange[] selectedCellRanges = event.getRanges();
        SheetModel2[] sheets = event.getSheets();
        CellRange[] cellRanges = event.getSourceRanges();
        Object othersObj = event.getData();

        // Each case passes the whole arrays, or only their first elements, to one helper; most
        // helpers add their own edit records when bEdit is not null.
        switch (type) {
            case 2:
                expandRows(selectedCellRanges, bEdit);
                break;

            case 3:
                deleteColumnRanges(selectedCellRanges, bEdit);
                break;

            case 4:
                shiftRowsAfter(selectedCellRanges, bEdit);
                break;

            case 5:
                deleteRowRanges(selectedCellRanges, bEdit);
                break;

            case 6:
                extendRowRanges(selectedCellRanges, bEdit);
                break;

            case 7:
                insertRowRanges(selectedCellRanges, bEdit);
                break;

            case 8:
                extendColumnRanges(selectedCellRanges, bEdit);
                break;

            case 9:
                insertColumnRanges(selectedCellRanges, bEdit);
                break;

            case 22:
                clearRangeList(selectedCellRanges, bEdit);
                break;

            case 29:
                if (ranges != null && ranges.size() > 0) {
                    // The new editor registers itself on the first event sheet and takes the
                    // SheetUtils.deepCopy result of this list through setRanges, which also marks
                    // that sheet dirty.
                    RangeEditor cellValidator = new RangeEditor(sheets[0]);
                    Vector vector = (Vector) SheetUtils.deepCopy(ranges);
                    cellValidator.setRanges(vector);
                }

                // Invalid-data markers in the active view of the first event sheet are redrawn
                // afterwards, whether or not any range was copied.
                DataValidation.refreshInvalidMarkers((SheetView) sheets[0].getSheet().getAppContext().getActiveView(),
                        null, null, false, false);
                break;

            // The data is an Integer, or an int[] whose first element is that number and whose
            // second, when nonzero, sets the flag; applyToSheets receives the number as type1, and
            // applyToSheet acts only on 0, 5 and 6, with the flag as splitPaste.
            case 31: {
                int width = 0;
                boolean bl = false;
                if (othersObj instanceof Integer) {
                    width = ((Integer) othersObj).intValue();
                } else if (othersObj instanceof int[]) {
                    width = ((int[]) othersObj)[0];
                    bl = ((int[]) othersObj)[1] != 0;
                }

                // Without source ranges there is nothing to paste, so the event is skipped.
                if (cellRanges == null)
                    break;
                applyToSheets(selectedCellRanges, sheets, cellRanges, width, bl, bEdit);
                break;
            }

            case 32:
                // A move uses only the first selected range, the first event sheet and the first
                // source range.
                moveRange(selectedCellRanges[0], sheets[0], cellRanges[0], bEdit);
                break;

            case 41:
                clearRegions(selectedCellRanges, bEdit);
                break;

            // type1 is read from the data object as in case 31, and values 16 to 46 are skipped.
            // With source ranges the cells are copied by copyRangeCells; without them
            // fillDirectional fills from a neighbouring range.
            case 45: {
                int type1 = 0;

                if (othersObj instanceof Integer) {
                    type1 = ((Integer) othersObj).intValue();
                } else if (othersObj instanceof int[]) {
                    type1 = ((int[]) othersObj)[0];
                    int rule = ((int[]) othersObj)[1];
                }

                if (type1 >= 16 && type1 <= 46)
                    break;

                if (cellRanges != null) {
                    // When the second element of the int[] data is 3, no validation is copied.
                    if (((int[]) othersObj)[1] == 3)
                        break;
                    copyRangeCells(selectedCellRanges[0], cellRanges[0], type1, bEdit);
                    break;
                }

                fillDirectional(selectedCellRanges[0], type1, bEdit);
                break;
            }

            case 46: {
                // For the "DATAVALIDATION" data, every range that intersects the selection and
                // either shares its top row or lies inside it gets its top moved down one row; a
                // range over rows 4 to 9 with a selection starting at row 4 then starts at row 5.
                if ("DATAVALIDATION".equals(othersObj)) {
                    CellRange sourceRange = cellRanges[0];
                    CellRange selectedRange = selectedCellRanges[0];

                    if (ranges != null && ranges.size() > 0) {
                        int m = ranges.size();

                        // The snapshot is taken once before the loop, so a single edit covers
                        // every range changed below.
                        if (null != bEdit) {
                            bEdit.addEdit(new ValidationRangeListEdit(this, this));
                        }

                        for (int i = 0; i < m; i++) {
                            ValidationRange aRange = (ValidationRange) ranges.get(i);

                            CellRange d2 = new CellRange(aRange.getStartRow(), aRange.getStartColumn(),
                                    aRange.getEndRow(), aRange.getEndColumn());

                            if (selectedCellRanges == null || selectedCellRanges.length == 0)
                                break;
                            if ((aRange.getStartRow() == selectedRange.getStartRow()
                                    || selectedRange.contains(aRange.getStartRow(), aRange.getStartColumn(),
                                    aRange.getEndRow(), aRange.getEndColumn()))
                                    && d2.intersects(selectedRange)) {
                                ((ValidationRange) ranges.get(i)).setTop(aRange.getStartRow() + 1);

                                // Rules of type 3 also go through offsetFormulas with one row and
                                // zero columns, which shifts their formula values by one row.
                                if (aRange.getRule().getType() == 3) {
                                    ValidationRule newRule = offsetFormulas(((ValidationRange) ranges.get(i)).getRule(), 1, 0);

                                    ((ValidationRange) ranges.get(i)).setRule(newRule);
                                }
                            }
                        }
                    }
                }

                // Data "S" removes validation from every selected range.
                if ("S".equals(othersObj)) {
                    clearRangeList(selectedCellRanges, bEdit);
                }

                // Data of the form {"E", Boolean} records a snapshot and then stretches formula
                // references through updateReferences, with the Boolean as its others flag.
                if (othersObj instanceof Object[]) {
                    Object[] others = (Object[]) othersObj;
                    Object dataValidataion = others[0];
                    Boolean isDataValidataion = (Boolean) others[1];
                    if ("E".equals(dataValidataion)) {
                        if (null != bEdit) {
                            bEdit.addEdit(new ValidationRangeListEdit(this, this));
                        }
                        updateReferences(selectedCellRanges, cellRanges, isDataValidataion);
                    }
                }
                break;
            }

            case 60:
                // clearing formats also removes the validation
                if ("N".equals(othersObj) && selectedCellRanges != null) {
                    clearRangeList(selectedCellRanges, bEdit);
                }
                break;

            default:
                break;
        }

        // After every applied event the active view's dropdown is switched off when its cell no
        // longer lies in a validation range, since the moves, deletes and clears above may have
        // removed the range under it.
        SheetView pView = (SheetView) sheet.getSheet().getAppContext().getActiveView();

        if (pView != null && pView.getHeaderModel() != null) {
            CellDropdown dropCombo = pView.getHeaderModel();
            int activeCol = dropCombo.getColumn();

            if (findRangeAt(dropCombo.getRow(), activeCol) == null)
                dropCombo.setActive(false);
        }
    }


    /**
     * Stretches references in each rule's first value that end on the selection's bottom row down
     * to the end row of the first source range. With a one-row selection at row 5 over columns 2
     * to 4 and a source ending at row 9, a RectObject over rows 5 to 5 at column 3 becomes rows 5
     * to 9.
     */
    public void updateReferences(CellRange[] selectedCellRanges, CellRange[] cellRanges, boolean others) {
        if (ranges == null || ranges.size() == 0)
            return;

        int size = ranges.size();

        // Only the first selected range and the first source range are used.
        CellRange selectedCellRange = selectedCellRanges[0];

        for (int k = 0; k < size; k++) {
            ValidationRule rule = ((ValidationRange) ranges.get(k)).getRule();

            Object object = rule.getFirstValue();
            // Only first values held as SheetStorage carry tokens; plain values and second values
            // are left alone.
            if (!(object instanceof SheetStorage))
                continue;

            // Tokens are changed by assigning into the array that getItems returns.
            FormulaToken[] token = ((SheetStorage) object).getItems();

            for (int i = 0; i < token.length; i++) {
                if (token[i] instanceof RectObject) {
                    RectObject rf = (RectObject) token[i];

                    // For a RectObject the last row must be the selection's bottom row, the first
                    // column must lie within the selection's columns, and the first row must be
                    // the selection's top row or, with others, also the row after it.
                    if (rf.lastRow == selectedCellRange.getBottomRow() && rf.firstCol <= selectedCellRange.getEndColumn()
                            && rf.firstCol >= selectedCellRange.getStartColumn()
                            && (others && (rf.firstRow == selectedCellRange.getTopRow()
                            || rf.firstRow == selectedCellRange.getTopRow() + 1) || !others && rf.firstRow == selectedCellRange.getTopRow())) {
                        rf.lastRow = cellRanges[0].getEndRow();
                    }
                }

                if (token[i] instanceof AreaToken) {
                    AreaToken af = (AreaToken) token[i];

                    // For an AreaToken both row tests apply to af.row, so it must equal the bottom
                    // row and also the top row, or with others the row after the top; this holds
                    // for a one-row selection, or for a two-row one when others is set.
                    if (af.row == selectedCellRange.getBottomRow() && af.col <= selectedCellRange.getEndColumn()
                            && af.col >= selectedCellRange.getStartColumn()
                            && (others && (af.row == selectedCellRange.getTopRow()
                            || af.row == selectedCellRange.getTopRow() + 1) || !others && af.row == selectedCellRange.getTopRow())) {
                        // An area token is replaced by a RectObject from its row/col position to the
                        // source's end row.
                        token[i] = new RectObject(af.row, af.col, cellRanges[0].getEndRow(), af.col, false, false, false, false);
                    }
                }
            }
        }
    }

    /**
     * Copies validation for a fill whose source lies inside the selection. For each range, a
     * getOverlap result of 2 with the source replaces the list by a copy that holds the rule
     * resolved at the selection's top-left cell over the whole selection; a result of 1 repeats
     * the range through extendRangeSeries. When no range gives either result, validation is
     * removed from the selection.
     */
    private void copyRangeCells(CellRange selectedCellRange, CellRange cellRange, int type1, CompoundEdit bEdit) {
        ValidationRange range;
        int size = (ranges != null) ? ranges.size() : 0;
        if (0 == size) {
            return;
        }
        // A source outside the selection leaves every range unchanged.
        if (!selectedCellRange.contains(cellRange)) {
            return;
        }

        boolean flags = true;

        Vector temp = ranges;

        // One snapshot of the whole list covers every change below, including the subtractRange
        // calls inside extendRangeSeries, which pass no edit.
        if (null != bEdit) {
            bEdit.addEdit(new ValidationRangeListEdit(this, this));
        }

        for (int j = ranges.size(); j > 0; j--) {
            // Clamps j to the current size on each pass, since setRanges or extendRangeSeries may
            // have changed the list's length in the previous pass.
            j = j > ranges.size() ? ranges.size() : j;

            range = (ValidationRange) ranges.get(j - 1);
            CellRange destRanges = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());

            if (range.getOverlap(cellRange.getLeftColumn(), cellRange.getTopRow(), cellRange.getRightColumn(), cellRange.getBottomRow()) == 2) {

                // The new range starts at the selection's top row and left column and uses its row
                // and column counts; its rule is resolved at that top-left cell, so the formulas
                // move there from the range's own first cell.
                Vector vector = addRangeSplit(selectedCellRange.getTopRow(), selectedCellRange.getLeftColumn(),
                        selectedCellRange.getRowCount(), selectedCellRange.getColumnCount(),
                        resolveCell(selectedCellRange.getTopRow(), selectedCellRange.getLeftColumn(), range, true));

                // setRanges installs the copied list in place of the current one, so later passes
                // read ranges from the copy.
                setRanges(vector);

                flags = false;

            } else if (range.getOverlap(cellRange.getLeftColumn(), cellRange.getTopRow(), cellRange.getRightColumn(), cellRange.getBottomRow()) == 1) {

                extendRangeSeries(destRanges, selectedCellRange, cellRange, type1, range.getRule());

                flags = false;
            }
        }

        // flags stays true only when no range overlapped the source.
        if (flags)
            subtractRange(selectedCellRange.getTopRow(), selectedCellRange.getLeftColumn(),
                    selectedCellRange.getRowCount(), selectedCellRange.getColumnCount(), bEdit);
    }


    /**
     * Fills validation into the selection from ranges next to it, one case per direction code 0 to
     * 3. A single-cell selection takes the rule of the range holding its neighbour (above for 0,
     * left for 1, below for 2, right for 3); a larger selection takes, strip by strip, the rules
     * of ranges covering its edge cells. Code 160 returns at once, and any code that matches
     * nothing ends in removing validation from the selection.
     */
    private void fillDirectional(CellRange selectedCellRange, int type1, CompoundEdit bEdit) {
        if (type1 == 160)
            return;

        ValidationRange range;
        int size = (ranges != null) ? ranges.size() : 0;

        if (0 == size)
            return;

        boolean flags = true;

        int startRow = selectedCellRange.getTopRow();
        int startCol = selectedCellRange.getLeftColumn();
        int endRow = selectedCellRange.getBottomRow();
        int endCol = selectedCellRange.getRightColumn();

        // selectedWidth holds the selection's row count and selectedHeight its column count;
        // addCellRange takes them in that order as its width and height.
        int selectedWidth = selectedCellRange.getRowCount();
        int selectedHeight = selectedCellRange.getColumnCount();

        switch (type1) {
            case 0:
                // size is read once, so ranges that addCellRange appends during the loop are not
                // visited.
                for (int j = size; j-- > 0; ) {
                    range = (ValidationRange) ranges.get(j);

                    // The column loop reads a clone, because addCellRange may remove this very
                    // range from the list while splitting it around the new strip.
                    ValidationRange temp = (ValidationRange) range.clone();
                    if (null == temp)
                        continue;

                    // A single cell below a validated cell takes that range's rule with its
                    // formulas moved to the filled cell: a range holding (4,3) and a selection of
                    // just (5,3) add a 1 by 1 range at (5,3).
                    if (range.contains(startRow - 1, startCol) && selectedWidth == 1 && selectedHeight == 1) {
                        ValidationRule obj = resolveCell(startRow, startCol, range, true);

                        addCellRange(startRow, startCol, selectedWidth, selectedHeight, obj, bEdit);
                        flags = false;

                        continue;
                    }

                    // For a selection of more than one row, each column whose top cell lies in the
                    // range gets a strip selectedWidth rows tall and one column wide, with its
                    // rule resolved at that top cell.
                    for (int i = startCol; i <= endCol; i++) {
                        if (temp.contains(startRow, i) && selectedWidth > 1) {
                            ValidationRule obj = resolveCell(startRow, i, temp, true);

                            addCellRange(startRow, i, selectedWidth, 1, obj, bEdit);

                            flags = false;
                        }
                    }
                }
                break;

            // Same as case 0 but looking left of a single cell; for larger selections each row
            // whose left cell lies in the range gets a strip one row tall and selectedHeight
            // columns wide.
            case 1:
                for (int j = size; j-- > 0; ) {
                    range = (ValidationRange) ranges.get(j);
                    if (range.contains(startRow, startCol - 1) && selectedWidth == 1 && selectedHeight == 1) {
                        ValidationRule obj = resolveCell(startRow, startCol, range, true);

                        addCellRange(startRow, startCol, selectedWidth, selectedHeight, obj, bEdit);
                        flags = false;

                        continue;
                    }

                    for (int i = startRow; i <= endRow; i++)
                        if (range.contains(i, startCol)) {
                            ValidationRange temp = (ValidationRange) range.clone();

                            ValidationRule obj = resolveCell(i, startCol, temp, true);

                            addCellRange(i, startCol, 1, selectedHeight, obj, bEdit);
                            flags = false;
                        }
                }
                break;

            // Looks below a single cell; for larger selections the bottom row decides which
            // columns match, while the rule is still resolved at the selection's top row.
            case 2:
                for (int j = size; j-- > 0; ) {
                    range = (ValidationRange) ranges.get(j);
                    if (range.contains(startRow + 1, startCol) && selectedWidth == 1 && selectedHeight == 1) {
                        ValidationRule obj = resolveCell(startRow, startCol, range, true);

                        addCellRange(startRow, startCol, selectedWidth, selectedHeight, obj, bEdit);
                        flags = false;

                        continue;
                    }

                    for (int i = startCol; i <= endCol; i++)
                        if (range.contains(endRow, i)) {
                            ValidationRange temp = (ValidationRange) range.clone();

                            ValidationRule obj = resolveCell(startRow, i, temp, true);

                            addCellRange(startRow, i, selectedWidth, 1, obj, bEdit);
                            flags = false;
                        }
                }
                break;

            // Looks right of a single cell; for larger selections the test on the left column is
            // the same as in case 1.
            case 3:
                for (int j = size; j-- > 0; ) {
                    range = (ValidationRange) ranges.get(j);
                    if (range.contains(startRow, startCol + 1) && selectedWidth == 1 && selectedHeight == 1) {
                        ValidationRule obj = resolveCell(startRow, startCol, range, true);

                        addCellRange(startRow, startCol, selectedWidth, selectedHeight, obj, bEdit);
                        flags = false;

                        continue;
                    }

                    for (int i = startRow; i <= endRow; i++)
                        if (range.contains(i, startCol)) {
                            ValidationRange temp = (ValidationRange) range.clone();

                            ValidationRule obj = resolveCell(i, startCol, temp, true);

                            addCellRange(i, startCol, 1, selectedHeight, obj, bEdit);
                            flags = false;
                        }
                }
                break;

            default:
                break;
        }

        // When no range matched, validation is removed from the whole selection, so filling from
        // cells without validation clears it in the target.
        if (flags)
            subtractRange(startRow, startCol, selectedWidth, selectedHeight, bEdit);
    }

    /**
     * Creates a validator for the sheet when the selection overlaps one of this editor's ranges
     * and the sheet has none yet. Listener type 6 is the code getLayoutMode returns.
     */
    private void checkRangeOverlap(CellRange selectedCellRange, SheetModel2 sheet) {
        // An editor already registered under code 6 means there is nothing to create.
        if (sheet.getOperations(6) != null)
            return;

        int startRow = selectedCellRange.getTopRow();
        int startCol = selectedCellRange.getLeftColumn();
        int endRow = selectedCellRange.getBottomRow();
        int endCol = selectedCellRange.getRightColumn();

        int size = (ranges != null) ? ranges.size() : 0;
        for (int i = 0; i < size; i++) {
            ValidationRange range = (ValidationRange) ranges.get(i);

            int rangeStartRow = range.getStartRow();
            int rangeStartCol = range.getStartColumn();
            int rangeEndRow = range.getEndRow();
            int rangeEndCol = range.getEndColumn();

            // Inclusive overlap test on both axes: a selection over rows 2 to 4 and a range over
            // rows 4 to 7 overlap because 2 <= 7 and 4 >= 4.
            if (startRow <= rangeEndRow && startCol <= rangeEndCol &&
                    endRow >= rangeStartRow && endCol >= rangeStartCol) {

                // The new editor registers itself and starts without ranges; one overlap is
                // enough, so the scan stops here.
                new RangeEditor(sheet);
                return;
            }
        }
    }


    /*
     * Saves all ranges as layers of the sheet, marks the cells their list formulas refer to
     * and removes the layers of ranges that no longer exist.
     */
    @Override
    public void markFlags(int[] owner, boolean[][] feltFlags) {
        // Layer ids stored by the previous call are read before they are overwritten, so the ids
        // of removed ranges can be found below.
        int[] layers = (int[]) sheet.getProperty(210, 10);
        int[] newLayers = null;
        // With no ranges the property is set to null, so every previously stored layer is removed
        // further down.
        if ((ranges != null) && (ranges.size() != 0)) {
            SpreadsheetView sView = sheet.getSheet();

            int sheetIndex = sheet.getIndex();
            newLayers = new int[ranges.size()];
            int i = ranges.size();
            ValidationRule rule;
            while (i-- > 0) {
                ValidationRange range = (ValidationRange) ranges.get(i);
                // save returns the id of the stored range; the ids keep the list's index order
                // even though the loop runs from the end.
                newLayers[i] = range.save(sheet.getDoors());
                // feltFlags may be null, in which case the ranges are only saved.
                if (feltFlags != null) {
                    rule = range.getRule();
                    if (rule != null) {
                        Object valObj = rule.getFirstValue();
                        // Only CellValue bounds carry items to mark; both the first and the second
                        // value of each rule are checked.
                        if (valObj instanceof CellValue)
                            CellDrawing.markCells(((CellValue) valObj).getItems(),
                                    sView, sheetIndex, feltFlags, null);
                        valObj = rule.getSecondValue();
                        if (valObj instanceof CellValue)
                            CellDrawing.markCells(((CellValue) valObj).getItems(),
                                    sView, sheetIndex, feltFlags, null);
                    }
                }
            }
            sheet.putProperty(210, 10, newLayers);
        } else
            sheet.putProperty(210, 10, null);

        // unmarks any removed ranges
        if (layers != null) {
            // An old id that is not among the new ones belongs to a range that no longer exists,
            // so its layer is removed; each old id is compared with every new id.
            for (int layer : layers) {
                boolean delete = true;
                if (newLayers != null) {
                    for (int currentLayer : newLayers) {
                        if (layer == currentLayer) {
                            delete = false;
                            break;
                        }
                    }
                }
                if (delete) {
                    sheet.getLayerOwners(layer);
                    sheet.removeLayer(layer);
                }
            }
        }
    }

    /*
     * Copies the ranges of this cell validator into a new cell validator attached to
     * the given sheet.
     */
    public void copyToSheet(SheetModel2 sheet) {
        // A null list copies nothing and creates no editor; an empty list still gives the target
        // sheet an editor.
        if (ranges == null)
            return;

        RangeEditor cellValidator = new RangeEditor(sheet);

        Object obj = SheetUtils.deepCopy(ranges);
        Vector vector = (Vector) obj;

        // The field is set directly instead of through setRanges, so the target sheet is not
        // marked dirty here.
        cellValidator.ranges = vector;
    }


    /*
     * Free resources used by this object.
     */
    @Override
    public void dispose() {
        // After dispose both lists are null; addRange, addCellRange and addRangeItem create ranges
        // again, while anchorRanges is recreated only by clearRegion.
        if (ranges != null) {
            ranges.clear();
            ranges = null;
        }

        if (anchorRanges != null) {
            anchorRanges.clear();
            anchorRanges = null;
        }
    }


    @Override
    public int getLayoutMode() {
        // This code identifies the validator. Other code looks it up with
        // sheet.getOperations(6).
        return 6;
    }


    /*
     * Assigns a given Vector of Cell Validator Ranges to this cell validator
     */
    public void setRanges(Vector aVector) {

        // The vector itself is kept, so later changes made through the caller's reference show in
        // this editor too.
        this.ranges = aVector;

        // Changes made through setRanges mark the sheet dirty with this flag value; code that
        // assigns the field directly skips the mark.
        sheet.markDirty(262144L);
    }


    /*
     * Adds a Cell Validator Range within the given cell range
     */
    public void addRange(int top, int left, int width, int height, ValidationRule rule) {

        // Unlike addCellRange, no edit is recorded and the sheet is not marked dirty.
        if (ranges == null)
            ranges = new Vector();

        ValidationRange vRange = new ValidationRange(top, left, width, height, rule);
        Vector vector = ranges;

        // insertRangeSorted first removes the new range's cells from every existing range, then
        // appends the new range.
        insertRangeSorted(vector, this.sheet, vRange);
    }

    /*
     * Applies the validation settings to every selected range of the active sheet.
     * Returns true on success, false or a message key otherwise.
     */
    public Object applyValidation(SheetView view, SpreadsheetView book, Object[] settings, boolean markInvalid, CompoundEdit bEdit) {
        // Layout of settings: 0 allow, 1 operator, 2 first value text, 3 second value text, 4
        // ignore blank, 5 show dropdown, 6 to 8 input message flag, title and text, 9 to 12 error
        // flag, style, title and text. A null text at 2 or 3 becomes an empty string here and a
        // null bound later.
        boolean noFirst = settings[2] == null;
        boolean noSecond = settings[3] == null;
        String firstText = noFirst ? "" : (String) settings[2];
        String secondText = noSecond ? "" : (String) settings[3];
        ValidationRule rule = new ValidationRule(book);
        // -1 for both is passed to matchesRule as the position of the rule being applied.
        int ruleRow = -1;
        int ruleCol = -1;
        SheetModel2 activeSheet = book.getActiveSheet();
        // A non-null answer from checkLocked with code 54 stops the whole operation with false
        // before anything is changed.
        if (book.checkLocked(new SheetModel2[]{activeSheet}, book.getSelectedIndices(), 54) != null) {
            return false;
        }
        boolean firstIsFormula = false;
        boolean secondIsFormula = false;
        int activeRow = activeSheet.getActiveRow();
        int activeCol = activeSheet.getActiveColumn();
        applyBasicSettings(rule, settings);
        // A first value that does not start with '=' is stored now; a formula is evaluated later
        // for each selected range, at that range's top-left cell.
        if (firstText.length() == 0 || firstText.charAt(0) != '=') {
            try {
                // For type 3 the trimmed text is stored as typed; other types parse it at the
                // active cell, and a null parse result or any exception gives false.
                if (rule.getType() == 3) {
                    rule.setMinimum(firstText.trim());
                } else {
                    Object value = FormulaUtil.parseValue(firstText, activeSheet, activeRow, activeCol);
                    if (value == null) {
                        return false;
                    }
                    // A null first text is still parsed as an empty string, but null is what gets
                    // stored as the minimum.
                    rule.setMinimum(noFirst ? null : value);
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            firstIsFormula = true;
        }
        if (secondText.length() != 0 && secondText.charAt(0) == '=') {
            secondIsFormula = true;
        } else {
            try {
                Object value = FormulaUtil.parseValue(secondText, activeSheet, activeRow, activeCol);
                // Unlike the first value, a parsed second value is stored even when the parse
                // returns null; only an exception gives false.
                rule.setMaximum(noSecond ? null : value);
            } catch (Exception e) {
                return false;
            }
        }
        applyInputSettings(rule, settings);
        applyErrorSettings(rule, settings);
        Vector selection = activeSheet.getSelectionList();
        // Automatic recalculation is off while ranges are added and is restored in the finally
        // block, also when a message key is returned from inside the loop.
        boolean autoRecalc = book.isAutoRecalc();
        book.getDocument().setAutoRecalc(false);
        try {
            // A rule that matchesRule finds equal to a fresh rule of the book stands for no
            // validation, and applying it removes validation from the selected ranges.
            ValidationRule emptyRule = new ValidationRule(book);
            for (int i = 0; i < selection.size(); i++) {
                CellRange range = (CellRange) selection.elementAt(i);
                int top = range.getStartRow();
                int left = range.getStartColumn();
                int bottom = range.getEndRow();
                int right = range.getEndColumn();
                if (rule.matchesRule(emptyRule, ruleRow, ruleCol, 0, 0, false)) {
                    // an empty rule removes the validation
                    subtractRange(top, left, bottom - top + 1, right - left + 1, bEdit);
                } else {
                    // Each selected range works on a new clone of the rule, whose bounds
                    // setRuleFormula then sets for that range.
                    rule = (ValidationRule) rule.clone();
                    if (firstIsFormula) {
                        // Formula bounds are evaluated at the top-left cell of the current range;
                        // a String result is a message key and ends the operation at once.
                        Object result = setRuleFormula(rule, firstText, activeSheet, top, left, activeRow, activeCol, true);
                        if (result instanceof String) {
                            return result;
                        }
                    }
                    if (secondIsFormula) {
                        Object result = setRuleFormula(rule, secondText, activeSheet, top, left, activeRow, activeCol, false);
                        if (result instanceof String) {
                            return result;
                        }
                    }
                    // Rows span bottom - top + 1 and columns right - left + 1: a selection from
                    // (2,1) to (4,3) is added as 3 rows by 3 columns.
                    addCellRange(top, left, bottom - top + 1, right - left + 1, rule, bEdit);
                }
                // DataValidation.applyValidation runs for every selected range, also for ones
                // whose validation was just removed.
                DataValidation.applyValidation(book.getActiveSheet(), top, left, markInvalid, rule);
            }
        } finally {
            book.getDocument().setAutoRecalc(autoRecalc);
        }
        // bEdit must not be null here; the finished edit is handed to
        // SheetFormulaUtil.applyToSheet together with a fixed label string.
        bEdit.end();
        SheetFormulaUtil.applyToSheet(bEdit, book, "\u8bbe\u7f6e\u5355\u5143\u683c\u6709\u6548\u6027");
        book.fireChanged();
        // Markers are refreshed and the view repainted only when a view is given.
        if (view != null) {
            DataValidation.refreshInvalidMarkers(view, book, activeSheet, ((SheetContent) activeSheet).circleInvalid, false);
            view.repaint();
        }
        return true;
    }

    /*
     * Evaluates a formula of the rule at the given cell and stores it as first or second value.
     */
    private Object setRuleFormula(ValidationRule rule, String text, SheetModel2 targetSheet, int row, int col,
                                  int activeRow, int activeCol, boolean first) {
        // Evaluates the formula text at (row, col), the top-left cell of the range being set.
        Object value = RangeHelper.evaluateAt(targetSheet, row, col, text);
        String valueText = value.toString();
        // Error results reject the value with key w10036; #VALUE! is accepted only for rules of
        // type 3.
        if (value != null && value instanceof SheetStorage && !valueText.equals("#REF!") && !valueText.equals("#NUM!")
                && !valueText.equals("#NAME?") && !valueText.equals("#NULL!") && !valueText.equals("#N/A")
                && !valueText.equals("#DIV/0!") && (!valueText.equals("#VALUE!") || rule.getType() == 3)) {
            // The evaluated formula is shifted from the active cell to the range's top-left cell:
            // with the active cell at (2,2) and a range starting at (5,3), the offsets are 3 rows
            // and 1 column.
            Object shifted = FormulaShifter.shift(targetSheet, (SheetStorage) value, activeRow, activeCol,
                    row - activeRow, col - activeCol);
            String shiftedText = shifted.toString();
            // After the shift, the same error texts give key w10125 instead.
            if (!shiftedText.equals("#REF!") && !shiftedText.equals("#NUM!") && !shiftedText.equals("#NAME?")
                    && !shiftedText.equals("#NULL!") && !shiftedText.equals("#N/A") && !shiftedText.equals("#DIV/0!")
                    && (!shiftedText.equals("#VALUE!") || rule.getType() == 3)) {
                Object result = ((SheetStorage) shifted).getValue();
                // When evaluateNumberInBook on the formula text gives exactly the shifted result
                // number, the number is stored instead of the formula; if both give 5.0, the
                // Number 5.0 becomes the bound.
                if (text.length() > 1 && text.charAt(0) == '=' && result instanceof Number
                        && FormulaUtil.evaluateNumberInBook(targetSheet.getSheet().getAppContext(), text.substring(1))
                        == ((Number) result).doubleValue()) {
                    shifted = result;
                }
                // first selects which bound the result becomes: the minimum for the first value,
                // the maximum for the second.
                if (first) {
                    rule.setMinimum(shifted);
                } else {
                    rule.setMaximum(shifted);
                }
                return true;
            }
            return "w10125";
        }
        return "w10036";
    }

    /**
     * Error alert settings come from indices 9 to 12 of the settings array.
     */
    private void applyErrorSettings(ValidationRule rule, Object[] settings) {
        rule.setShowError((Boolean) settings[9]);
        rule.setAlertStyle((Integer) settings[10]);
        rule.setAlertTitle((String) settings[11]);
        rule.setAlertMessage((String) settings[12]);
    }

    /**
     * Input message settings come from indices 6 to 8 of the settings array.
     */
    private void applyInputSettings(ValidationRule rule, Object[] settings) {
        rule.setShowMessage((Boolean) settings[6]);
        rule.setTitle((String) settings[7]);
        rule.setMessage((String) settings[8]);
    }

    /**
     * Indices 0, 1, 4 and 5 hold the allow code, the operator, the ignore-blank flag and the
     * dropdown flag; the value texts at 2 and 3 are handled by applyValidation.
     */
    private void applyBasicSettings(ValidationRule rule, Object[] settings) {
        rule.setAllow((Integer) settings[0]);
        rule.setOperator((Integer) settings[1]);
        rule.setIgnoreBlank((Boolean) settings[4]);
        rule.setShowDropDown((Boolean) settings[5]);
    }

    /*
     * Checks the criteria entered for the given validation type.
     * Returns true when valid, otherwise a message key.
     */
    public Object validateInput(SpreadsheetView book, int type, int operator, String first, String second) {
        // Type codes outside 1 to 7, negative ones included, are accepted without any check.
        if (type >= 0) {
            switch (type) {
                case 1:
                    return validateWhole(book, operator, first, second);
                case 2:
                    return validateDecimal(book, operator, first, second);
                case 3:
                    return validateList(book, first);
                case 4:
                    return validateDate(book, operator, first, second);
                case 5:
                    return validateTime(book, operator, first, second);
                case 6:
                    return validateTextLength(book, operator, first, second);
                case 7:
                    return validateCustom(book, first);
                default:
                    return true;
            }
        }
        return true;
    }

    private Object validateCustom(SpreadsheetView book, String text) {
        if (text != null && text.length() != 0) {
            // A leading '=' is dropped before the text is parsed as an area reference at the
            // active cell.
            AreaReference area = CellReferenceParser.parseArea(text.charAt(0) == '=' ? text.substring(1) : text,
                    book.getActiveSheet(), book.getActiveRow(), book.getActiveColumn());
            // An area of more than one cell, such as rows 1 to 3 of one column, is refused with
            // w10110.
            if (area != null && (area.startRow < area.endRow || area.startColumn < area.endColumn)) {
                return "w10110";
            }
            // A bare TRUE or FALSE, in any case, gets a leading '=' so that it is compiled as a
            // formula below.
            if (text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("FALSE")) {
                text = new StringBuilder(String.valueOf('=')).append(text).toString();
            }
            // Text still without a leading '=' is accepted as it is.
            if (text.indexOf('=') != 0) {
                return true;
            }
            // Custom formulas are compiled with text allowed.
            if (!parseInput(book, text, true)) {
                return "w10125";
            }
            // The compiled result is read with toString rather than through readResult, so it is
            // not evaluated first.
            resultText = lastResult.toString();
            if (resultText.equals("#VALUE!")) {
                return "w10110";
            }
            if (resultText.equals("#NAME?")) {
                return "w10024";
            }
            return true;
        }
        // Null or empty text gives w10096.
        return "w10096";
    }

    private Object validateTextLength(SpreadsheetView book, int operator, String first, String second) {
        int maxLength = 65536;
        int minLength = 0;
        // An empty first value gets one of four keys, chosen from the operator by
        // pickEmptyMessage.
        if (first.length() == 0) {
            return pickEmptyMessage("w10092", "w10100", "w10102", "w10101", operator);
        }
        // The text is compiled with text allowed into lastResult, which readResult then turns into
        // resultText.
        if (!parseInput(book, first, true)) {
            return "w10125";
        }
        Object result = readResult(book);
        if (result instanceof String) {
            return result;
        }
        // The bound is parsed as a float; a NaN result gets its key from pickMessage.
        float minValue = (float) FormulaUtil.parseNumber(lastResult == null ? "" : resultText, book.getActiveSheet());
        if (Float.isNaN(minValue)) {
            return pickMessage(operator, "w10126", "w10036", "w10022");
        }
        resultText = trimNumber(minValue);
        // The bound must be whole: 3.5 differs from its rint value by 0.5 and gets w10034, while
        // 4.0 passes with resultText "4".
        if (Math.abs(minValue - Math.rint(minValue)) > 1e-12) {
            return "w10034";
        }
        // Lengths below 0 or above 65536 are refused.
        if (minValue < 0.0F) {
            return "w10035";
        }
        if (minValue > 65536.0F) {
            return "w10037";
        }
        float maxValue;
        // Operators other than 0 and 1 take one bound, so maxValue is set to minValue and the
        // checks below pass again for it.
        if (operator != 0 && operator != 1) {
            maxValue = minValue;
        } else {
            if (second.length() == 0) {
                return "w10092";
            }
            if (!parseInput(book, second, false)) {
                return "w10125";
            }
            Object result1 = readResult(book);
            if (result1 instanceof String) {
                return result1;
            }
            maxValue = (float) FormulaUtil.parseNumber(lastResult == null ? "" : resultText, book.getActiveSheet());
            if (Float.isNaN(maxValue)) {
                return "w10022";
            }
            resultText = trimNumber(maxValue);
        }
        if (Math.abs(maxValue - Math.rint(maxValue)) > 1e-12) {
            return "w10034";
        }
        if (maxValue < 0.0F) {
            return "w10035";
        }
        if (maxValue > 65536.0F) {
            return "w10037";
        }
        // A lower bound above the upper one, such as 10 and 5, gives w10023.
        if (minValue > maxValue) {
            return "w10023";
        }
        return true;
    }

    private Object validateTime(SpreadsheetView book, int operator, String first, String second) {
        double minTime = 0.0;
        double maxTime = 0.0;
        // Time bounds go through the same compile, read and parse steps, with text not allowed.
        if (first.length() == 0) {
            return pickEmptyMessage("w10095", "w10099", "w10105", "w10106", operator);
        }
        if (!parseInput(book, first, false)) {
            return "w10125";
        }
        Object result = readResult(book);
        if (result instanceof String) {
            return result;
        }
        double value = FormulaUtil.parseNumber(lastResult == null ? "" : resultText, book.getActiveSheet());
        if (Double.isNaN(value)) {
            return pickMessage(operator, "w10124", "w10031", "w10032");
        }
        // Only values in [0, 1) are accepted as times; anything else ends with the pickMessage key
        // at the bottom.
        if (value >= 0.0 && value < 1.0) {
            resultText = formatTime(value);
            double value2;
            // Single-bound operators reuse the first value as the second, so no second value is
            // read.
            if (operator != 0 && operator != 1) {
                value2 = value;
            } else {
                if (second.length() == 0) {
                    return "w10095";
                }
                if (!parseInput(book, second, false)) {
                    return "w10125";
                }
                Object result1 = readResult(book);
                if (result1 instanceof String) {
                    return result1;
                }
                value2 = FormulaUtil.parseNumber(lastResult == null ? "" : resultText, book.getActiveSheet());
                if (Double.isNaN(value2)) {
                    return "w10032";
                }
            }
            // For operators 0 and 1 the second value must also lie in [0, 1) and must not be below
            // the first, else w10032 or w10033.
            if (operator == 0 || operator == 1) {
                if (value2 < 0.0 || value2 >= 1.0) {
                    return "w10032";
                }
                if (value > value2) {
                    return "w10033";
                }
                resultText = formatTime(value2);
            }
            return true;
        }
        // Values below 0, or at 1 and above, get a key chosen from the operator.
        return pickMessage(operator, "w10124", "w10031", "w10032");
    }

    private String formatTime(double value) {
        // The fixed pattern gives hours, minutes, seconds and an AM/PM marker.
        return timeFormat.format(value, "h:mm:ss AM/PM");
    }

    private Object validateDate(SpreadsheetView book, int operator, String first, String second) {
        double minDate = 0.0;
        double maxDate = 0.0;
        if (first.length() == 0) {
            return pickEmptyMessage("w10094", "w10098", "w10103", "w10104", operator);
        }
        if (!parseInput(book, first, false)) {
            return "w10125";
        }
        Object result = readResult(book);
        if (result instanceof String) {
            return result;
        }
        // A formula first value whose evaluateNumberInBook result is not NaN is treated as a plain
        // number from here on; a formula that does not evaluate to a number skips the numeric
        // checks.
        boolean isFormula = first.charAt(0) == '=';
        if (isFormula) {
            String formula = first.substring(1);
            if (!Double.isNaN(FormulaUtil.evaluateNumberInBook(book.getAppContext(), formula))) {
                String numericFormula = formula;
                isFormula = false;
            }
        }
        if (!isFormula) {
            minDate = FormulaUtil.parseNumber(lastResult == null ? "" : resultText, book.getActiveSheet());
            if (Double.isNaN(minDate)) {
                return pickMessage(operator, "w10123", "w10028", "w10029");
            }
            // Serials below 2 or above 2958466 are refused; 2 and 2958466 themselves pass.
            if (minDate < 2.0 || minDate > 2.958466E06) {
                return pickMessage(operator, "w10123", "w10028", "w10029");
            }
        }
        resultText = formatDate(minDate);
        // Single-bound operators set maxDate to -1 and skip the second value; the order check at
        // the end runs only for operators 0 and 1.
        if (operator != 0 && operator != 1) {
            maxDate = -1.0;
        } else {
            if (second.length() == 0) {
                return "w10094";
            }
            if (!parseInput(book, second, false)) {
                return "w10125";
            }
            Object result1 = readResult(book);
            if (result1 instanceof String) {
                return result1;
            }
            isFormula = second.charAt(0) == '=';
            if (isFormula) {
                String formula = second.substring(1);
                // Here the evaluated number is kept in maxDate; when it is NaN the second value
                // stays a formula.
                maxDate = FormulaUtil.evaluateNumberInBook(book.getAppContext(), formula);
                if (!Double.isNaN(maxDate)) {
                    String numericFormula = formula;
                    isFormula = false;
                }
            }
            // A numeric second bound gets the same range test as the first, with key w10029 for
            // every failure.
            if (!isFormula) {
                maxDate = FormulaUtil.parseNumber(lastResult == null ? "" : resultText, book.getActiveSheet());
                if (Double.isNaN(maxDate)) {
                    return "w10029";
                }
                if (maxDate < 2.0 || maxDate > 2.958466E06) {
                    return "w10029";
                }
            } else {
                // A formula second bound keeps isFormula true, which skips the order check below.
                isFormula = true;
            }
            resultText = formatDate(maxDate);
        }
        // For two plain bounds, a first date later than the second gives w10030.
        if (!isFormula && (operator == 0 || operator == 1)) {
            if (minDate > maxDate) {
                return "w10030";
            }
            resultText = formatDate(maxDate);
        }
        return true;
    }

    private String formatDate(double value) {
        // A whole serial prints as a date alone and a fractional one adds the time, so 45000 and
        // 45000.25 use different patterns.
        if (value != (int) value) {
            return dateFormat.format(value, "yyyy-M-d h:mm:ss");
        }
        return dateFormat.format(value, "yyyy-M-d");
    }

    /**
     * Operators 2 and 3 give betweenKey; 0, 1, 4 and 6 give compareKey; any other operator, 5 for
     * example, gives otherKey.
     */
    private Object pickMessage(int operator, String betweenKey, String compareKey, String otherKey) {
        if (operator != 2 && operator != 3) {
            if (operator != 0 && operator != 1 && operator != 4 && operator != 6) {
                return otherKey;
            }
            return compareKey;
        }
        return betweenKey;
    }

    /**
     * The active cell of the book is where a list formula is evaluated.
     */
    private Object validateList(SpreadsheetView book, String source) {
        int row = book.getActiveRow();
        int col = book.getActiveColumn();
        if (source != null && source.length() != 0) {
            // Text that does not start with '=' is a literal list and is accepted without checks.
            if (source.indexOf('=') != 0) {
                return true;
            }
            // checkListSource stores its answer in lastResult; a message key String or Boolean
            // true is returned as it is.
            if ((lastResult = checkListSource(book, source, row, col)) != null) {
                if (lastResult instanceof String) {
                    return lastResult;
                }
                if (lastResult instanceof Boolean) {
                    return lastResult;
                }
            }
            return false;
        }
        // Null or empty source text gives w10093.
        return "w10093";
    }

    /*
     * A list source must be a single row or column on the current sheet.
     */
    private Object checkListSource(SpreadsheetView book, String source, int row, int col) {
        String text = source;
        // A source of at most one character, such as "=" alone, is refused.
        if (text.length() <= 1) {
            return "w10038";
        }
        SheetModel2 activeSheet = book.getActiveSheet();
        // The text must evaluate to a range at the active cell; null at this step or the next
        // gives w10038.
        SheetStorage formula = FormulaUtil.evaluateRange(text, activeSheet, row, col);
        if (formula == null) {
            return "w10038";
        }
        AreaReference area = CellEvaluator.getArea(formula, activeSheet, row, col);
        if (area == null) {
            return "w10038";
        }
        // An area whose end sheet name is set and differs from its start sheet name spans sheets
        // and is refused.
        if (area.endSheetName != null && area.endSheetName.length() > 0 && !area.endSheetName.equals(area.sheetName)) {
            return "w10038";
        }
        int startRow = area.startRow;
        int startCol = area.startColumn;
        int endRow = area.endRow;
        int endCol = area.endColumn;
        // An area with more than one row and more than one column, such as A1:B3, is refused; a
        // bound of -1 skips this test.
        if (startCol != -1 && endCol != -1 && startRow != -1 && endRow != -1 && startCol != endCol && startRow != endRow) {
            return "w10038";
        }
        // The source is evaluated again as a value, and its result is kept in lastResult.
        if ((lastResult = RangeHelper.evaluateAt(book.getActiveSheet(), row, col, source)) == null) {
            return "w10038";
        }
        String valueText = lastResult.toString();
        // An error value is read through its own text so that it can be compared with the error
        // strings below.
        if (lastResult instanceof SheetStorage) {
            Object value = ((SheetStorage) lastResult).getValue();
            if (value instanceof ErrorValue) {
                valueText = ((ErrorValue) value).getText();
            }
        }
        if (endRow - startRow != 0 && endCol - startCol != 0 && !valueText.equals("#VALUE!") && endCol != -1 && endRow != -1) {
            if (valueText.equals("#NAME?")) {
                return "w10024";
            }
            return "w10038";
        }
        return true;
    }

    /**
     * Decimal bounds follow the whole-number path without the integral test.
     */
    private Object validateDecimal(SpreadsheetView book, int operator, String first, String second) {
        if (first.length() == 0) {
            return pickEmptyMessage("w10092", "w10097", "w10102", "w10101", operator);
        }
        if (!parseInput(book, first, false)) {
            return "w10125";
        }
        Object result = readResult(book);
        if (result instanceof String) {
            return result;
        }
        // A NaN first value gets its key through pickMessage; a NaN second value always gets
        // w10022.
        double value = FormulaUtil.parseNumber(lastResult == null ? "" : resultText, book.getActiveSheet());
        if (Double.isNaN(value)) {
            return pickMessage(operator, "w10125", "w10036", "w10022");
        }
        double value2;
        if (operator != 0 && operator != 1) {
            value2 = value;
        } else {
            if (second.length() == 0) {
                return "w10092";
            }
            if (!parseInput(book, second, false)) {
                return "w10125";
            }
            Object result1 = readResult(book);
            if (result1 instanceof String) {
                return result1;
            }
            value2 = FormulaUtil.parseNumber(lastResult == null ? "" : resultText, book.getActiveSheet());
            if (Double.isNaN(value2)) {
                return "w10022";
            }
        }
        // For single-bound operators value2 equals value, so the order check can fail only for
        // operators 0 and 1.
        if (value > value2) {
            return "w10023";
        }
        return true;
    }

    /**
     * The grouping differs from pickMessage: here 0 and 1 give the first key, 2 and 3 the second,
     * 4 and 6 the third and anything else the fourth.
     */
    private Object pickEmptyMessage(String betweenKey, String equalKey, String compareKey, String otherKey, int operator) {
        switch (operator) {
            case 0:
            case 1:
                return betweenKey;
            case 2:
            case 3:
                return equalKey;
            case 4:
            case 6:
                return compareKey;
            default:
                return otherKey;
        }
    }

    /**
     * Whole-number bounds: compile, read and parse each bound, then require whole values and a
     * first bound not above the second.
     */
    private Object validateWhole(SpreadsheetView book, int operator, String first, String second) {
        if (first.length() == 0) {
            return pickEmptyMessage("w10092", "w10097", "w10102", "w10101", operator);
        }
        if (!parseInput(book, first, false)) {
            return "w10125";
        }
        Object result = readResult(book);
        if (result instanceof String) {
            return result;
        }
        double value = FormulaUtil.parseNumber(lastResult == null ? "" : resultText, book.getActiveSheet());
        if (Double.isNaN(value)) {
            return pickMessage(operator, "w10125", "w10036", "w10022");
        }
        // resultText keeps the trimmed text of the first bound until the second bound overwrites
        // it.
        resultText = trimNumber(value);
        // The fraction test runs only inside the range of long, since the cast clamps larger
        // values: 7.25 differs from 7 by 0.25 and gets w10026, while values beyond about 9.22E18
        // count as whole.
        if (value > -9.223372036854776E18 && value < 9.223372036854776E18 && Math.abs(value - (long) value) > 1e-12) {
            return "w10026";
        }
        double value2;
        if (operator != 0 && operator != 1) {
            value2 = value;
        } else {
            if (second.length() == 0) {
                return "w10092";
            }
            if (!parseInput(book, second, false)) {
                return "w10125";
            }
            Object result1 = readResult(book);
            if (result1 instanceof String) {
                return result1;
            }
            value2 = FormulaUtil.parseNumber(lastResult == null ? "" : resultText, book.getActiveSheet());
            if (Double.isNaN(value2)) {
                return "w10022";
            }
            resultText = trimNumber(value2);
        }
        // The second bound gets the same integral test.
        if (value2 < 9.223372036854776E18 && Math.abs(value2 - (long) value2) > 1e-12) {
            return "w10026";
        }
        if (value > value2) {
            return "w10023";
        }
        return true;
    }

    // drops a fraction made of zeros only, e.g. "5.0" becomes "5"
    private String trimNumber(double value) {
        String text = String.valueOf(value);
        // Text with an exponent, such as 1.0E10, is left as it is, since cutting at the dot would
        // drop the exponent.
        if (text.indexOf("E") < 0 && text.indexOf("e") < 0) {
            int lastIndexOf = text.lastIndexOf(".");
            // Only a fraction made of zeros is cut: 5.0 becomes 5, while 5.25 stays.
            if (lastIndexOf > 0 && isAllZeros(text.substring(lastIndexOf + 1))) {
                text = text.substring(0, lastIndexOf);
            }
        }
        return text;
    }

    private boolean isAllZeros(String text) {
        int length;
        // Null or empty text counts as all zeros and returns true.
        if (text != null && (length = text.length()) > 0) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < length; i++) {
                if (chars[i] != '0') {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Turns lastResult into resultText and returns true, or a message key when a formula result is
     * an error.
     */
    private Object readResult(SpreadsheetView book) {
        if (!(lastResult instanceof SheetStorage)) {
            if (lastResult instanceof Number) {
                // Plain numbers are formatted with the General format in the book's locale, other
                // plain values with toString.
                resultText = GeneralFormatter.format(((Number) lastResult).doubleValue(), 0, "General", book.getLocale());
            } else {
                resultText = lastResult.toString();
            }
            return true;
        }
        SheetModel2 activeSheet = book.getActiveSheet();
        // A compiled formula is evaluated at the active cell of the active sheet, and its key text
        // is read afterwards.
        CellEvaluator.evaluate((SheetStorage) lastResult, activeSheet, activeSheet.getActiveRow(), activeSheet.getActiveColumn());
        resultText = ((SheetStorage) lastResult).getKey();
        if (resultText.equals("#VALUE!")) {
            return "w10125";
        }
        if (resultText.equals("#NAME?")) {
            return "w10024";
        }
        return true;
    }

    private boolean parseInput(SpreadsheetView book, String text, boolean allowText) {
        if (book != null && text != null) {
            int row = book.getActiveRow();
            int col = book.getActiveColumn();
            // Compiles the text at the active cell with allowText passed on; the result goes into
            // lastResult, which readResult and the callers read next.
            if ((lastResult = FormulaUtil.compile(text, book.getActiveSheet(), row, col, allowText)) == null) {
                return false;
            }
            if (lastResult == null && text != null) {
                return false;
            }
            return true;
        }
        return false;
    }

    /*
     * Returns the text shown for a rule value at the active cell of the given sheet.
     */
    public String getDisplayText(SheetModel2 targetSheet, Object value, int type, int row, int col) {
        // numeric matters only for a shifted formula that yields a number; plain numbers are
        // formatted by the switch below.
        boolean numeric = type == 1 || type == 4 || type == 6;
        int activeRow = targetSheet.getActiveRow();
        int activeCol = targetSheet.getActiveColumn();
        String text = "";
        if (value != null) {
            if (value instanceof SheetStorage) {
                // A formula stored for the range's first cell (row, col) is shifted to the active
                // cell: with row 3 and the active row 5 it moves 2 rows down.
                Object shifted = FormulaShifter.shift(targetSheet, (SheetStorage) value, row, col, activeRow - row, activeCol - col);
                if (shifted instanceof SheetStorage) {
                    // A result that is still a formula is turned back into text at the active
                    // cell; a number is formatted with NumberFormatter only for types 1, 4 and 6.
                    text = FormulaFormatter.toText((SheetStorage) shifted, targetSheet, activeRow, activeCol);
                } else if (numeric && shifted instanceof Number) {
                    text = NumberFormatter.format(((Number) shifted).doubleValue());
                } else {
                    text = shifted.toString();
                }
            } else if (value instanceof Number) {
                // Plain numbers are formatted by type: 4 as a date, 5 as a time, 1, 2, 6 and 7
                // with NumberFormatter, any other type with toString.
                switch (type) {
                    case 1:
                    case 2:
                    case 6:
                    case 7:
                        text = NumberFormatter.format(((Number) value).doubleValue());
                        break;
                    case 4:
                        text = formatDate(((Number) value).doubleValue());
                        break;
                    case 5:
                        text = formatTime(((Number) value).doubleValue());
                        break;
                    default:
                        text = value.toString();
                        break;
                }
            } else {
                text = value.toString();
            }
        }
        return text;
    }


    /*
     * Adds a Cell Validator Range for the given cells, recording the change in the edit.
     */
    public void addCellRange(int top, int left, int width, int height, ValidationRule rule, CompoundEdit bEdit) {

        if (ranges == null)
            ranges = new Vector();

        if (null != bEdit) {
            bEdit.addEdit(new ValidationRangeListEdit(this, this));
        }

        ValidationRange vRange = new ValidationRange(top, left, width, height, rule);

        Vector vector = ranges;

        // insertRangeSorted removes the new cells from every existing range and then appends the
        // new range; setRanges with the same vector only marks the sheet dirty.
        insertRangeSorted(vector, sheet, vRange);
        setRanges(ranges);
    }

    private Vector addRangeSplit(int row, int col, int height, int width, ValidationRule rule) {

        // The new range covers the cells given; the list it goes into is a deep copy.
        ValidationRange vRange = new ValidationRange(row, col, height, width, rule);

        // Working on a copy leaves the current list unchanged until the caller installs the result
        // with setRanges, as copyRangeCells does.
        Object objTemp = SheetUtils.deepCopy(ranges);
        Vector vector = (Vector) objTemp;

        // This local named ranges hides the field; insertRangeSorted changes and returns the
        // copied vector.
        Vector ranges = insertRangeSorted(vector, this.sheet, vRange);

        return ranges;
    }


    /**
     * Repeats the part of sourceRange that lies inside relatedCells, the fill source, across
     * selectCells in steps of the source size. Code 163 repeats along rows, down when the
     * selection starts at the source's top row and up otherwise; other codes repeat along columns,
     * right when the selection starts at the source's left column and left otherwise. Existing
     * validation in the filled part is removed before the copies are appended.
     */
    private void extendRangeSeries(CellRange sourceRange, CellRange selectCells, CellRange relatedCells, int type1, ValidationRule rule) {
        int startRow = sourceRange.getTopRow();
        int startCol = sourceRange.getLeftColumn();
        int endRow = sourceRange.getBottomRow();
        int endCol = sourceRange.getRightColumn();

        int sHeight = endRow - startRow + 1;
        int sWidth = endCol - startCol + 1;

        int startRow1 = selectCells.getTopRow();
        int startCol1 = selectCells.getLeftColumn();
        int endRow1 = selectCells.getBottomRow();
        int endCol1 = selectCells.getRightColumn();

        int startRow2 = relatedCells.getTopRow();
        int startCol2 = relatedCells.getLeftColumn();
        int endRow2 = relatedCells.getBottomRow();
        int endCol2 = relatedCells.getRightColumn();

        int height = endRow2 - startRow2 + 1;
        int width = endCol2 - startCol2 + 1;

        Vector vector = new Vector();

        // Code 163 repeats the source vertically.
        if (type1 == 163) {

            if (startRow1 == startRow2) {
                // This branch handles a range lying wholly inside the source; the else branch
                // first clips the range to the source.
                if (startRow >= startRow2 && startCol >= startCol2 && endRow <= endRow2 && endCol <= endCol2) {

                    // multiple counts whole source heights in the selection and remainder the rows
                    // left over. With a source over rows 2 to 3, a selection over rows 2 to 8 and
                    // a range at row 2, multiple is 3 and remainder 1, and copies go to rows 4, 6
                    // and 8.
                    int multiple = selectCells.getRowCount() / relatedCells.getRowCount();
                    int remainder = selectCells.getRowCount() % relatedCells.getRowCount();

                    for (int k = 0; k < multiple; k++) {
                        int offsetCol = (k + 1) * height;
                        if (k == multiple - 1) {
                            if (remainder != 0) {
                                // horizontalOffset is how far the range starts below the source's
                                // top; the last step adds a copy only when the remainder reaches
                                // the range, cut to the rows that fit.
                                int horizontalOffset = startRow - startRow2;
                                if (remainder >= horizontalOffset) {
                                    if (remainder < horizontalOffset + sHeight)
                                        vector.add(new ValidationRange(startRow + offsetCol, startCol,
                                                sHeight + horizontalOffset - remainder, sWidth, rule));
                                    else
                                        vector.add(new ValidationRange(startRow + offsetCol, startCol,
                                                sHeight, sWidth, rule));
                                }
                            }
                        } else
                            vector.add(new ValidationRange(startRow + offsetCol, startCol, sHeight, sWidth, rule));
                    }
                } else {
                    // The range is clipped to the source so that only its part inside the source
                    // is repeated.
                    int startRow3 = startRow < startRow2 ? startRow2 : startRow;
                    int startCol3 = startCol < startCol2 ? startCol2 : startCol;
                    int endRow3 = endRow > endRow2 ? endRow2 : endRow;
                    int endCol3 = endCol > endCol2 ? endCol2 : endCol;

                    int height2 = endRow3 - startRow3 + 1;
                    int width2 = endCol3 - startCol3 + 1;

                    new CellRange(startRow3, startCol3, endRow3, endCol3);

                    int multiple = selectCells.getRowCount() / relatedCells.getRowCount();
                    int remainder = selectCells.getRowCount() % relatedCells.getRowCount();

                    for (int k = 0; k < multiple; k++) {
                        int offsetCol = (k + 1) * height;
                        if (k == multiple - 1) {
                            if (remainder != 0) {
                                int horizontalOffset = startRow3 - startRow2;
                                if (remainder >= horizontalOffset) {
                                    if (remainder < horizontalOffset + height2)
                                        vector.add(new ValidationRange(startRow3 + offsetCol, startCol3,
                                                height2 + horizontalOffset - remainder, width2, rule));
                                    else
                                        vector.add(new ValidationRange(startRow3 + offsetCol, startCol3,
                                                height2, width2, rule));
                                }
                            }
                        } else
                            vector.add(new ValidationRange(startRow3 + offsetCol, startCol3, height2, width2, rule));
                    }
                }

                // The rows below the source, across the source's columns, lose their validation
                // before the copies are appended; no edit is recorded here, as the caller's
                // snapshot covers it.
                subtractRange(endRow2 + 1, startCol2, endRow1 - endRow2 + 1, width, null);
            } else {
                // The selection starts above the source, so the copies go upward with the same
                // step.
                if (startRow >= startRow2 && startCol >= startCol2 && endRow <= endRow2 && endCol <= endCol2) {

                    int multiple = selectCells.getRowCount() / relatedCells.getRowCount();
                    int remainder = selectCells.getRowCount() % relatedCells.getRowCount();

                    for (int k = 0; k < multiple; k++) {
                        int offsetCol = (k + 1) * height;
                        if (k == multiple - 1) {
                            if (remainder != 0) {
                                int horizontalOffset = startRow - startRow2;
                                if (remainder >= horizontalOffset) {
                                    if (remainder < horizontalOffset + sHeight)
                                        vector.add(new ValidationRange(startRow - offsetCol, startCol,
                                                sHeight + horizontalOffset - remainder, sWidth, rule));
                                    else
                                        vector.add(new ValidationRange(startRow - offsetCol, startCol,
                                                sHeight, sWidth, rule));
                                }
                            }
                        } else
                            vector.add(new ValidationRange(startRow - offsetCol, startCol, sHeight, sWidth, rule));
                    }
                } else {
                    int startRow3 = startRow < startRow2 ? startRow2 : startRow;
                    int startCol3 = startCol < startCol2 ? startCol2 : startCol;
                    int endRow3 = endRow > endRow2 ? endRow2 : endRow;
                    int endCol3 = endCol > endCol2 ? endCol2 : endCol;

                    int height2 = endRow3 - startRow3 + 1;
                    int width2 = endCol3 - startCol3 + 1;

                    new CellRange(startRow3, startCol3, endRow3, endCol3);

                    int multiple = selectCells.getRowCount() / relatedCells.getRowCount();
                    int remainder = selectCells.getRowCount() % relatedCells.getRowCount();

                    for (int k = 0; k < multiple; k++) {
                        int offsetCol = (k + 1) * height;
                        if (k == multiple - 1) {
                            if (remainder != 0) {
                                int horizontalOffset = startRow3 - startRow2;
                                if (remainder >= horizontalOffset) {
                                    if (remainder < horizontalOffset + height2)
                                        vector.add(new ValidationRange(startRow3 - offsetCol, startCol3,
                                                height2 + horizontalOffset - remainder, width2, rule));
                                    else
                                        vector.add(new ValidationRange(startRow3 - offsetCol, startCol3,
                                                height2, width2, rule));
                                }
                            }
                        } else
                            vector.add(new ValidationRange(startRow3 - offsetCol, startCol3, height2, width2, rule));
                    }
                }

                // The rows of the selection above the source lose their validation first.
                subtractRange(startRow1, startCol2, startRow2 - startRow1, width, null);
            }
        } else if (startCol1 == startCol2) {
            if (startRow >= startRow2 && startCol >= startCol2 && endRow <= endRow2 && endCol <= endCol2) {
                int multiple = selectCells.getColumnCount() / relatedCells.getColumnCount();
                int remainder = selectCells.getColumnCount() % relatedCells.getColumnCount();

                for (int k = 0; k < multiple; k++) {
                    int offsetCol = (k + 1) * width;

                    if (k == multiple - 1) {
                        if (remainder != 0) {
                            int verticalOffset = startCol - startCol2;
                            if (remainder >= verticalOffset) {
                                if (remainder < verticalOffset + sWidth)
                                    vector.add(new ValidationRange(startRow, startCol + offsetCol,
                                            sHeight, sWidth + verticalOffset - remainder, rule));
                                else
                                    vector.add(new ValidationRange(startRow, startCol + offsetCol,
                                            sHeight, sWidth, rule));
                            }
                        }
                    } else
                        vector.add(new ValidationRange(startRow, startCol + offsetCol, sHeight, sWidth, rule));
                }
            } else {
                int startRow3 = startRow < startRow2 ? startRow2 : startRow;
                int startCol3 = startCol < startCol2 ? startCol2 : startCol;
                int endRow3 = endRow > endRow2 ? endRow2 : endRow;
                int endCol3 = endCol > endCol2 ? endCol2 : endCol;

                int height2 = endRow3 - startRow3 + 1;
                int width2 = endCol3 - startCol3 + 1;

                new CellRange(startRow3, startCol3, endRow3, endCol3);

                int multiple = selectCells.getColumnCount() / relatedCells.getColumnCount();
                int remainder = selectCells.getColumnCount() % relatedCells.getColumnCount();

                for (int k = 0; k < multiple; k++) {
                    int offsetCol = (k + 1) * width;
                    if (k == multiple - 1) {
                        if (remainder != 0) {
                            int verticalOffset = startCol3 - startCol2;
                            if (remainder >= verticalOffset) {
                                if (remainder < verticalOffset + width2)
                                    vector.add(new ValidationRange(startRow3, startCol3 + offsetCol,
                                            height2, width2 + verticalOffset - remainder, rule));
                                else
                                    vector.add(new ValidationRange(startRow3, startCol3 + offsetCol,
                                            height2, width2, rule));
                            }
                        }
                    } else
                        vector.add(new ValidationRange(startRow, startCol + offsetCol, height2, width2, rule));
                }
            }

            // Part of the selection beside the source loses its validation before the copies are
            // appended.
            subtractRange(endRow2, startCol2 + 1, height, endCol1 - endCol2 + 1, null);
        } else {
            if (startRow >= startRow2 && startCol >= startCol2 && endRow <= endRow2 && endCol <= endCol2) {

                int multiple = selectCells.getColumnCount() / relatedCells.getColumnCount();
                int remainder = selectCells.getColumnCount() % relatedCells.getColumnCount();

                for (int k = 0; k < multiple; k++) {
                    int offsetCol = (k + 1) * width;

                    if (k == multiple - 1) {
                        if (remainder != 0)
                            vector.add(new ValidationRange(startRow, startCol - offsetCol, remainder, sWidth, rule));
                    } else
                        vector.add(new ValidationRange(startRow, startCol - offsetCol, sHeight, sWidth, rule));
                }
            } else {
                int startRow3 = startRow < startRow2 ? startRow2 : startRow;
                int startCol3 = startCol < startCol2 ? startCol2 : startCol;
                int endRow3 = endRow > endRow2 ? endRow2 : endRow;
                int endCol3 = endCol > endCol2 ? endCol2 : endCol;

                int height2 = endRow3 - startRow3 + 1;
                int width2 = endCol3 - startCol3 + 1;

                new CellRange(startRow3, startCol3, endRow3, endCol3);

                int multiple = selectCells.getColumnCount() / relatedCells.getColumnCount();
                int remainder = selectCells.getColumnCount() % relatedCells.getColumnCount();

                for (int k = 0; k < multiple; k++) {
                    int offsetCol = (k + 1) * width;
                    if (k == multiple - 1) {
                        if (remainder != 0)
                            vector.add(new ValidationRange(startRow, startCol - offsetCol, remainder, width2, rule));
                    } else
                        vector.add(new ValidationRange(startRow, startCol - offsetCol, height2, width2, rule));
                }
            }

            // The columns of the selection from its left edge to the source's left column lose
            // their validation first.
            subtractRange(startRow1, startCol1, height, startCol2 - startCol1 + 1, null);
        }

        // Copies are appended directly, without insertRangeSorted, so they are not cut against
        // other ranges; findRangeAt chooses between ranges that share a cell.
        if (!vector.isEmpty())
            for (int i = 0; i < vector.size(); i++)
                ranges.add((ValidationRange) vector.get(i));
    }


    /*
     * Removes the Cell Validator Ranges from the given cells.
     */
    public void subtractRange(int row, int col, int height, int width, CompoundEdit bEdit) {
        // A null list leaves nothing to remove, and no edit is recorded.
        if (ranges == null)
            return;

        if (null != bEdit) {
            ValidationRangeListEdit listEdit = new ValidationRangeListEdit(this, this);

            bEdit.addEdit(listEdit);
        }

        Vector vector = ranges;

        // subtractFromAll and subtractRangeFrom name these slots width then height, yet the
        // Rectangle built in subtractRangeFrom reads them back as row count and column count in
        // the right places, so a call for 3 rows and 2 columns cuts a rectangle 2 columns wide and
        // 3 rows tall.
        subtractFromAll(vector, sheet, row, col, height, width);
        // setRanges with the same vector only marks the sheet dirty.
        setRanges(ranges);
    }


    /*
     * Appends the new range after removing the given cells from all existing ranges,
     * so that the new range replaces them.
     */
    public Vector insertRangeSorted(Vector ranges, SheetModel2 sheet, ValidationRange rangeNew) {
        int size = ranges.size();

        // An empty list just gains the new range.
        if (size == 0) {
            ranges.addElement(rangeNew);
            return ranges;
        }

        // The new range's height and width go into the slots subtractRangeFrom names width and
        // height, which its Rectangle reads back as rows and columns in the right places.
        int topNew = rangeNew.getStartRow();
        int leftNew = rangeNew.getStartColumn();
        int lff = rangeNew.getHeight();
        int bottomNew = rangeNew.getWidth();

        // Walks from the end because subtractRangeFrom removes the old range and appends its
        // leftover pieces at the end; those pieces lie outside the new range and are not visited
        // again.
        for (int j = size - 1; j >= 0; j--) {
            ValidationRange rangeOld = (ValidationRange) ranges.elementAt(j);

            subtractRangeFrom(ranges, sheet, rangeOld, topNew, leftNew, lff, bottomNew);
        }

        // The new range goes last, after every overlap has been cut away, so it replaces the
        // earlier validation on its cells.
        ranges.addElement(rangeNew);

        return ranges;
    }

    /*
     * Return the Cell Validator Vector
     */
    public Vector getRanges() {
        // Returns the field itself, which may be null; callers that change it change this editor.
        return ranges;
    }

    private void applyToSheets(CellRange[] selectCellRanges, SheetModel2[] mySheets, CellRange[] sourceCellRanges, int type1, boolean splitPaste, CompoundEdit bEdit) {
        // Every sheet gets every selection; the k-th selected range is paired with the k-th source
        // range, so the source array must be at least as long as the selection array.
        if (mySheets == null)
            return;

        for (int i = 0; i < mySheets.length; i++) {
            SheetModel2 tempSheet = mySheets[i];
            for (int k = 0; k < selectCellRanges.length; k++)
                applyToSheet(selectCellRanges[k], tempSheet, sourceCellRanges[k], type1, splitPaste, bEdit);
        }
    }

    private void applyToSheet(CellRange selectCellRanges, SheetModel2 sheet, CellRange sourceCellRanges, int type1, boolean splitPaste, CompoundEdit bEdit) {
        // A non-null answer from getCellValueChecked with code 54 for the target cells stops the
        // paste.
        if (this.sheet.getSheet().getCellValueChecked(this.sheet, selectCellRanges, 54, false) != null)
            return;

        if (sheet == null)
            return;

        // Only codes 0, 5 and 6 paste validation; any other code leaves the ranges unchanged.
        if (type1 != 0 && type1 != 5 && type1 != 6)
            return;

        boolean sameSheet = (sheet == this.sheet);

        Rectangle selection = new Rectangle(selectCellRanges.getTopRow(), selectCellRanges.getLeftColumn(),
                selectCellRanges.getRowCount(), selectCellRanges.getColumnCount());

        // Validation in the target is cleared first unless the target overlaps the source on the
        // same sheet.
        if (!sameSheet ||
                !selection.intersects(sourceCellRanges.getTopRow(), sourceCellRanges.getLeftColumn(),
                        sourceCellRanges.getRowCount(), sourceCellRanges.getColumnCount())) {
            subtractRange(selectCellRanges.getTopRow(), selectCellRanges.getLeftColumn(),
                    selectCellRanges.getRowCount(), selectCellRanges.getColumnCount(), bEdit);
        }

        // The ranges are read from the editor of the event's sheet, which may be another sheet or
        // this one.
        RangeEditor mov = (RangeEditor) sheet.getOperations(6);

        Vector vector = (mov != null) ? mov.getRanges() : null;

        if (vector == null)
            return;

        // One snapshot of this editor covers all addCellRange calls below, which pass no edit.
        if (null != bEdit) {
            bEdit.addEdit(new ValidationRangeListEdit(this, this));
        }

        // sourceWidth and selectWidth hold row counts, sourceHeight and selectHeight column
        // counts.
        int sourceRow = sourceCellRanges.getTopRow();
        int sourceCol = sourceCellRanges.getLeftColumn();
        int sourceWidth = sourceCellRanges.getRowCount();
        int sourceHeight = sourceCellRanges.getColumnCount();

        int selectRow = selectCellRanges.getTopRow();
        int selectCol = selectCellRanges.getLeftColumn();
        int selectWidth = selectCellRanges.getRowCount();
        int selectHeight = selectCellRanges.getColumnCount();

        // how often the source fits into the selection; a transposed paste swaps the sides
        int horizontalOffset = (splitPaste) ? (selectWidth / sourceHeight) : (selectWidth / sourceWidth);
        // For a plain paste of a 2-row by 3-column source into a 6-row by 3-column selection,
        // horizontalOffset is 6 / 2 = 3 and verticalOffset 3 / 3 = 1, so three copies go down.
        int verticalOffset = (splitPaste) ? (selectHeight / sourceWidth) : (selectHeight / sourceHeight);

        SpreadsheetView ah = this.sheet.getSheet();
        SpreadsheetView mh = sheet.getSheet();

        int vLen = vector.size();
        for (int i = 0; i < vLen; i++) {
            ValidationRange range = (ValidationRange) vector.get(i);

            Rectangle targetMe = range.getBounds();

            // The source area is given as x = column and y = row; computeIntersection writes its
            // result into the rectangle passed, hence the clone of the range bounds.
            Rectangle intersection = SwingUtilities.computeIntersection(sourceCol, sourceRow, sourceHeight,
                    sourceWidth, (Rectangle) targetMe.clone());

            // Ranges that do not meet the source are not pasted.
            if (intersection.width == 0 || intersection.height == 0)
                continue;

            int hOff, vOff;

            // Here either a single copy is made or the range does not hold the whole source. A
            // range that still spans the source's full columns, or its full rows, is stretched
            // over the selection in that direction and the repeat count there drops to 1;
            // otherwise a transposed paste swaps the intersection's width and height.
            if ((horizontalOffset == 1 && verticalOffset == 1) ||
                    targetMe.x > sourceCol || targetMe.y > sourceRow ||
                    targetMe.x + targetMe.width < sourceCol + sourceHeight ||
                    targetMe.y + targetMe.height < sourceRow + sourceWidth) {
                // validator range spans the source columns
                if (verticalOffset != 1 && targetMe.x <= sourceCol &&
                        targetMe.x + targetMe.width >= sourceCol + sourceHeight) {
                    intersection.width = selectHeight;
                    verticalOffset = 1;
                }
                // validator range spans the source rows
                else if (horizontalOffset != 1 && targetMe.y <= sourceRow &&
                        targetMe.y + targetMe.height >= sourceRow + sourceWidth) {
                    intersection.height = selectWidth;
                    horizontalOffset = 1;
                } else if (splitPaste) {
                    int tmp = intersection.width;
                    intersection.width = intersection.height;
                    intersection.height = tmp;
                }
            } else {
                // the whole source lies inside the validator range
                intersection.width = selectHeight;
                intersection.height = selectWidth;
                horizontalOffset = 1;
                verticalOffset = 1;
            }

            // m walks the copies down the selection and n walks them across it.
            for (int m = 0; m < horizontalOffset; m++)
                for (int n = 0; n < verticalOffset; n++) {
                    // In a transposed paste the row and column offsets inside the source are
                    // swapped to find where the intersection lands.
                    if (splitPaste) {
                        int destX = selectRow + (m * sourceHeight) + intersection.x - sourceCol;
                        int destY = selectCol + (n * sourceWidth) + intersection.y - sourceRow;
                        vOff = destX - intersection.y;
                        hOff = destY - intersection.x;
                    } else {
                        // For a plain paste the offset is the selection's corner plus m times the
                        // source's row count minus the source's corner: a 2-row source at row 2
                        // pasted at row 10 gives vOff 8 for m = 0 and 10 for m = 1.
                        vOff = selectRow + (m * sourceWidth) - sourceRow;
                        hOff = selectCol + (n * sourceHeight) - sourceCol;
                    }

                    // Each copy takes the rule of a new clone of the range before its formulas are
                    // moved.
                    ValidationRule newRuleEdit = ((ValidationRange) range.clone()).getRule();

                    CellRange[] sources = new CellRange[]{sourceCellRanges};
                    CellRange[] targets = new CellRange[]{selectCellRanges};
                    SheetModel2[] targetModels = new SheetModel2[]{this.sheet};
                    SheetModel2[] sourceModels = new SheetModel2[]{sheet};

                    // Formula bounds are first announced through fireFullAction with code 54, then
                    // moved from the range's top-left cell by the distance between that cell and
                    // where the intersection lands.
                    if (newRuleEdit.getFirstValue() instanceof SheetStorage) {
                        ah.fireFullAction(targetModels, targets, sourceModels, sources,
                                newRuleEdit.getFirstValue(), 54, false, bEdit);

                        newRuleEdit.setMinimum(CellDrawing.moveFormula(ah, mh, (SheetStorage) newRuleEdit.getFirstValue(),
                                this.sheet, sheet, targetMe.y, targetMe.x,
                                vOff + intersection.y - targetMe.y, hOff + intersection.x - targetMe.x, true));
                    }
                    if (newRuleEdit.getSecondValue() instanceof SheetStorage) {
                        ah.fireFullAction(targetModels, targets, sourceModels, sources,
                                newRuleEdit.getSecondValue(), 54, false, bEdit);

                        newRuleEdit.setMaximum(CellDrawing.moveFormula(ah, mh, (SheetStorage) newRuleEdit.getSecondValue(),
                                this.sheet, sheet, targetMe.y, targetMe.x,
                                vOff + intersection.y - targetMe.y, hOff + intersection.x - targetMe.x, true));
                    }

                    // The paste goes through addCellRange with no edit, so existing validation
                    // under each copy is cut away; the single snapshot above covers it.
                    addCellRange(intersection.y + vOff, intersection.x + hOff, intersection.height, intersection.width, newRuleEdit, null);
                }
        }
    }

    private void moveRange(CellRange selectCellsRanges, SheetModel2 sheet, CellRange sourceCellRanges, CompoundEdit bEdit) {

        // A non-null answer from getCellValueChecked with code 54 for the destination stops the
        // move.
        if (this.sheet.getSheet().getCellValueChecked(this.sheet, selectCellsRanges, 54, false) != null)
            return;

        // The dest* values are read from sourceCellRanges and are passed to moveRangesOut as the
        // source position, while the select* values describe the destination on this sheet; the
        // *Width values hold row counts.
        int destRow = sourceCellRanges.getTopRow();
        int destCol = sourceCellRanges.getLeftColumn();
        int destWidth = sourceCellRanges.getRowCount();
        int destHeight = sourceCellRanges.getColumnCount();

        int selectRow = selectCellsRanges.getTopRow();
        int selectCol = selectCellsRanges.getLeftColumn();
        int selectWidth = selectCellsRanges.getRowCount();
        int selectHeight = selectCellsRanges.getColumnCount();

        // whole sheet moved
        if (destWidth == 1048576 && destHeight == 16384 &&
                destWidth == selectWidth && destHeight == selectHeight) {
            if (null != bEdit) {
                bEdit.addEdit(new ValidationRangeListEdit(this, this));
            }

            // For a whole-sheet move this editor drops its ranges, takes a deep copy of the source
            // editor's list, and the source editor then clears the same area with its own edit.
            subtractRange(selectRow, selectCol, selectWidth, selectHeight, null);

            RangeEditor mov = (RangeEditor) sheet.getOperations(6);

            if (mov != null) {
                Object obj = SheetUtils.deepCopy(mov.getRanges());
                Vector vector = (Vector) obj;
                setRanges(vector);

                mov.subtractRange(destRow, destCol, destWidth, destHeight, bEdit);
            }

            return;
        }

        boolean sameSheet = (sheet == this.sheet);
        Rectangle selection = new Rectangle(selectRow, selectCol,
                selectWidth, selectHeight);

        // As for a paste, the destination is cleared unless it overlaps the source on the same
        // sheet.
        if (!sameSheet || !selection.intersects(destRow, destCol, destWidth, destHeight)) {
            subtractRange(selectRow, selectCol, selectWidth, selectHeight, bEdit);
        }

        // Formula bounds of the source ranges are moved first; moveRangesOut then relocates the
        // rectangles.
        shiftRangeContents(selectCellsRanges, sheet, sourceCellRanges, bEdit);

        moveRangesOut(sheet, this.sheet, destRow, destCol, selectRow, selectCol, selectWidth, selectHeight, bEdit);
    }

    /**
     * Moves the formula bounds of each rule in the source sheet's editor by the offset between the
     * new and old top-left corners, updating the rules in place through setMinimum and setMaximum.
     */
    private void shiftRangeContents(CellRange newSelectCellRanges, SheetModel2 sheet, CellRange oldSelectedCellRanges, CompoundEdit bEdit) {
        if (sheet == null)
            return;

        SpreadsheetView mySpread = sheet.getSheet();
        SpreadsheetView spread = this.sheet.getSheet();
        boolean changed = false;

        RangeEditor mov = (RangeEditor) sheet.getOperations(6);

        if (mov == null)
            return;

        Vector vector = mov.getRanges();
        int count;
        if (vector == null || (count = vector.size()) == 0)
            return;

        ValidationRangeListEdit listEdit = null;

        if (null != bEdit) {
            listEdit = new ValidationRangeListEdit(this, mov);
        }

        // Offsets between the corners: an old corner at (2,1) and a new one at (7,4) give 5 rows
        // and 3 columns.
        int rowOffset = newSelectCellRanges.getTopRow() - oldSelectedCellRanges.getTopRow();
        int colOffset = newSelectCellRanges.getLeftColumn() - oldSelectedCellRanges.getLeftColumn();

        for (int i = 0; i < count; i++) {
            ValidationRange vRange = (ValidationRange) vector.get(i);
            ValidationRule rule = vRange.getRule();

            int top = vRange.getStartRow();
            int left = vRange.getStartColumn();
            int bottom = vRange.getEndRow();
            int right = vRange.getEndColumn();

            if (rule.getFirstValue() instanceof SheetStorage) {
                // A single source range lying wholly inside the moved area goes through
                // moveFormulaInPlace; every other case goes through moveFormula.
                if (oldSelectedCellRanges.contains(new CellRange(top, left, bottom, right)) && count == 1) {
                    rule.setMinimum(CellDrawing.moveFormulaInPlace(spread, mySpread, (SheetStorage) rule.getFirstValue(),
                            this.sheet, sheet, top, left, rowOffset, colOffset, true));
                } else {
                    rule.setMinimum(CellDrawing.moveFormula(spread, mySpread, (SheetStorage) rule.getFirstValue(),
                            this.sheet, sheet, top, left, rowOffset, colOffset, true));
                }
            }

            if (rule.getSecondValue() instanceof SheetStorage) {
                if (oldSelectedCellRanges.contains(new CellRange(top, left, bottom, right)) && count == 1) {
                    rule.setMaximum(CellDrawing.moveFormulaInPlace(spread, mySpread, (SheetStorage) rule.getSecondValue(),
                            this.sheet, sheet, oldSelectedCellRanges.getTopRow(), oldSelectedCellRanges.getLeftColumn(),
                            rowOffset, colOffset, true));
                } else {
                    rule.setMaximum(CellDrawing.moveFormula(spread, mySpread, (SheetStorage) rule.getSecondValue(),
                            this.sheet, sheet, oldSelectedCellRanges.getTopRow(), oldSelectedCellRanges.getLeftColumn(),
                            rowOffset, colOffset, true));
                }
            }
        }

        if (changed) {
            if (null != bEdit) {
                bEdit.addEdit(listEdit);
            }

            mov.setRanges(vector);
        }
    }

    private void moveRangesOut(SheetModel2 sourceSheet, SheetModel2 sheet, int sourceRow, int sourceCol, int destRow, int destCol, int destWidth, int destHeight, CompoundEdit bEdit) {

        // A source sheet without an editor, or whose editor has no list, has nothing to move.
        RangeEditor sourceCellValidator = (RangeEditor) sourceSheet.getOperations(6);
        Vector sourceRanges = (sourceCellValidator != null) ? sourceCellValidator.getRanges() : null;

        if (sourceRanges == null)
            return;

        // bEdit must not be null here; this editor's snapshot is added first and, for a move
        // between sheets, one for the source editor too.
        bEdit.addEdit(new ValidationRangeListEdit(this, this));

        if (sourceSheet != sheet)
            bEdit.addEdit(new ValidationRangeListEdit(this, sourceCellValidator));

        // A shallow clone of the source list is walked and edited, and is installed in the source
        // editor only at the end.
        Vector saved = (Vector) sourceRanges.clone();
        int count = saved.size();

        Vector clones = new Vector(count);

        for (int i = 0; i < count; i++) {
            ValidationRange range = (ValidationRange) saved.get(i);
            clones.add(range.clone());

            Rectangle extent = range.getBounds();
            // The moved area is given as x = column and y = row, with destHeight columns and
            // destWidth rows, and is intersected with a clone of the range's bounds.
            Rectangle combined = SwingUtilities.computeIntersection(sourceCol, sourceRow, destHeight,
                    destWidth, (Rectangle) extent.clone());

            // Ranges outside the moved area stay where they are.
            if (combined.width == 0 || combined.height == 0)
                continue;

            if (sourceSheet != sheet) {
                // the moved part goes to this sheet
                count--;

                // Between sheets the moved piece is appended to this editor's list at the
                // destination, offset by the distance between the two corners, and is taken out of
                // the source list.
                ranges = appendRange(combined, destRow - sourceRow, destCol - sourceCol,
                        (ValidationRange) range.clone(), ranges);

                // i and count are lowered with the removal, so the next range is not skipped and
                // the pieces appended later are not visited.
                saved.remove(i);
                i--;
            } else {
                // On the same sheet the range itself becomes the moved piece: with the area at row
                // 3, the destination at row 10 and the range at row 4, the new top is 4 + 7 = 11.
                range.setTop(combined.y + (destRow - sourceRow));
                range.setLeft(combined.x + (destCol - sourceCol));

                range.setHeight(combined.height);
                range.setWidth(combined.width);
            }

            // The parts of the range outside the moved area stay behind as new ranges with cloned
            // rules; they are appended past count and so are not processed again.
            if (!combined.equals(extent)) {
                Rectangle[] rects = SwingUtilities.computeDifference(extent, combined);
                for (int j = 0, len = rects.length; j < len; j++)
                    saved.add(new ValidationRange(rects[j].y, rects[j].x, rects[j].height, rects[j].width,
                            (ValidationRule) range.getRule().clone()));
            }
        }

        sourceCellValidator.setRanges(saved);
    }

    private Vector appendRange(Rectangle bounds, int verticalOffset,
                               int horizontalOffset, ValidationRange range,
                               Vector moving) {

        // A null list is created, so a move into a sheet without ranges still has a list to append
        // to.
        if (moving == null)
            moving = new Vector();

        // The range is reshaped to the bounds moved by the offsets; the bounds use x for columns
        // and y for rows.
        range.setTop(bounds.y + verticalOffset);
        range.setLeft(bounds.x + horizontalOffset);

        range.setHeight(bounds.height);
        range.setWidth(bounds.width);

        moving.add(range);

        return moving;
    }

    private Vector subtractFromAll(Vector ranges, SheetModel2 sheet, int row, int col, int width, int height) {
        int size = ranges.size();

        if (size == 0) {
            return ranges;
        }

        // Runs from the end for the same reason as insertRangeSorted: pieces left over from a
        // split are appended and are not visited again.
        for (int j = size - 1; j >= 0; j--) {
            ValidationRange rangeOld = (ValidationRange) ranges.elementAt(j);

            subtractRangeFrom(ranges, sheet, rangeOld, row, col, width, height);
        }

        return ranges;
    }

    /*
     * Subtract region from active ranges.
     */
    public void removeFromAll(int row, int col, int width, int height) {
        // No edit is recorded and the sheet is not marked dirty; a null list is left alone.
        if (ranges != null)
            subtractFromAll(ranges, sheet, row, col, width, height);
    }

    private void clearRegions(CellRange[] selectCellRanges, CompoundEdit bEdit) {
        // Each selected range is cleared through clearRegion, last one first.
        for (int i = selectCellRanges.length - 1; i >= 0; i--) {
            CellRange cellRange = selectCellRanges[i];
            clearRegion(cellRange.getTopRow(), cellRange.getLeftColumn(), cellRange.getRowCount(), cellRange.getColumnCount(), bEdit);
        }
    }

    private void clearRegion(int top, int left, int width, int height, CompoundEdit bEdit) {
        // The width and height slots hold the row count and column count that clearRegions passes.
        if ((ranges == null) || (ranges.size() == 0))
            return;

        ValidationRange range;
        ValidationRangeListEdit listEdit = null;
        if (null != bEdit) {
            listEdit = new ValidationRangeListEdit(this, this);
        }

        // whether one of the collected anchor cells lies in the cleared area
        boolean setanchor = false;

        // The anchor test treats the area as the CellRange from (top, left) to (top + width - 1,
        // left + height - 1).
        if (anchorRanges != null) {
            Iterator iterator = anchorRanges.iterator();
            while (iterator.hasNext()) {
                CellRange range1 = (CellRange) iterator.next();
                if (new CellRange(top, left, top + width - 1, left + height - 1).contains(range1)) {
                    setanchor = true;
                    break;
                }
            }
        }

        // The anchors apply to this one area only; the list is emptied before the ranges are
        // processed.
        anchorRanges = new Vector();
        boolean flags = false;

        for (int j = ranges.size(); j-- > 0; ) {
            range = (ValidationRange) ranges.get(j);

            int topOld = range.getStartRow();
            int leftOld = range.getStartColumn();
            int lffOld = range.getHeight();
            int bottomOld = range.getWidth();

            Rectangle rectSelect = new Rectangle(left, top, height, width);
            Rectangle rectRange = new Rectangle(leftOld, topOld, bottomOld, lffOld);

            // When one range holds the whole cleared area the method stops at once, so clearing
            // cells inside a single validation range keeps that validation.
            if (rectRange.contains(rectSelect))
                return;

            // computeDifference returns an empty array both when the area misses the range and
            // when it covers it; the contains test below tells the two apart, and a missed range
            // is skipped.
            Rectangle[] diffRects = SwingUtilities.computeDifference(rectRange, rectSelect);

            int len = diffRects.length;
            if (len == 0) {
                if (rectSelect.contains(rectRange)) {
                    ValidationRule newRuleEdit;

                    // A range wholly covered by the area leaves a 1 by 1 range with its rule at
                    // the area's top-left cell when it started there, or when an anchor lay inside
                    // the area.
                    if (topOld == top && leftOld == left) {
                        newRuleEdit = offsetFormulas((ValidationRule) range.getRule().clone(), top - topOld, left - leftOld);
                        ranges.add(new ValidationRange(top, left, 1, 1, newRuleEdit));
                    }

                    if (setanchor) {
                        newRuleEdit = offsetFormulas((ValidationRule) range.getRule().clone(), top - topOld, left - leftOld);
                        ranges.add(new ValidationRange(top, left, 1, 1, newRuleEdit));
                    }

                    // The covered range is then removed from the list and released from the
                    // sheet's doors store.
                    ranges.remove(range);
                    range.delete(sheet.getDoors());

                    flags = true;
                }
                continue;
            }

            flags = true;

            // Each leftover piece gets a rule whose formulas are shifted by the piece's distance
            // from the old corner: a range over rows 1 to 10 of column 0, cleared over rows 4 to 6
            // of columns 0 to 1, leaves rows 1 to 3 unshifted and rows 7 to 10 shifted by 6 rows.
            for (int k = 0; k < len; k++) {
                Rectangle theRect = diffRects[k];

                ValidationRule newRuleEdit = offsetFormulas((ValidationRule) range.getRule().clone(),
                        theRect.y - topOld, theRect.x - leftOld);
                ranges.add(new ValidationRange(theRect.y, theRect.x, theRect.height, theRect.width, newRuleEdit));
            }

            // When the area's top-left cell lies in the range, that cell keeps the validation as a
            // 1 by 1 range.
            if (rectRange.contains(left, top)) {
                ValidationRule newRuleEdit = offsetFormulas((ValidationRule) range.getRule().clone(), top - topOld, left - leftOld);
                ranges.add(new ValidationRange(top, left, 1, 1, newRuleEdit));
            }

            ranges.remove(range);
            range.delete(sheet.getDoors());
        }

        // The snapshot is added only when some range changed.
        if (flags && bEdit != null) {
            bEdit.addEdit(listEdit);
        }
    }

    /**
     * Cuts the area at (top, left), width rows tall and height columns wide, out of one range; the
     * pieces outside it replace the range at the end of the list.
     */
    private void subtractRangeFrom(Vector ranges, SheetModel2 sheet, ValidationRange range, int top, int left, int width, int height) {
        int topOld = range.getStartRow();
        int leftOld = range.getStartColumn();
        int lffOld = range.getHeight();
        int bottomOld = range.getWidth();

        Rectangle rectRange = new Rectangle(leftOld, topOld, bottomOld, lffOld);
        Rectangle rectSelect = new Rectangle(left, top, height, width);

        // The pieces outside the area come from computeDifference; an empty result means the area
        // either missed the range or covered it.
        Rectangle[] diffRects = SwingUtilities.computeDifference(rectRange, rectSelect);
        int len = diffRects.length;
        if (len != 0) {
            ranges.remove(range);
            for (int k = 0; k < len; k++) {
                Rectangle theRect = diffRects[k];

                // Each piece's formulas are shifted by its distance from the old corner: a range
                // on row 0 over columns 0 to 4, cut at column 2, leaves pieces at columns 0 to 1
                // and 3 to 4, the second shifted by 3 columns.
                ValidationRule newRuleEdit = offsetFormulas((ValidationRule) range.getRule().clone(),
                        theRect.y - topOld, theRect.x - leftOld);
                ranges.add(new ValidationRange(theRect.y, theRect.x, theRect.height, theRect.width, newRuleEdit));
            }
            range.delete(sheet.getDoors());
            return;
        }

        // A fully covered range is removed and released; a missed one stays untouched.
        if (rectSelect.contains(rectRange)) {
            ranges.remove(range);
            range.delete(sheet.getDoors());
        }
    }


    // create a new validation rule for this range and offset its reference(s)
    private ValidationRule offsetFormulas(ValidationRule rule, int vertOffset, int horzOffset) {

        Object obj1 = rule.getFirstValue();
        Object obj2 = rule.getSecondValue();

        // Setters are called only on the clone.
        ValidationRule newRuleEdit = (ValidationRule) rule.clone();
        Object newFirstObj;
        Object newSecondObj;

        // Only SheetStorage values are shifted; null and plain values are kept as the clone holds
        // them.
        if (null != obj1)
            if (obj1 instanceof SheetStorage) {
                newFirstObj = CellDrawing.shiftBy((SheetStorage) obj1, vertOffset, horzOffset, null);

                newRuleEdit.setMinimum(newFirstObj);
            }

        if (null != obj2)
            if (obj2 instanceof SheetStorage) {
                newSecondObj = CellDrawing.shiftBy((SheetStorage) obj2, vertOffset, horzOffset, null);

                newRuleEdit.setMaximum(newSecondObj);
            }
        return newRuleEdit;
    }


    /**
     * Copies all of orig into dest starting at pos and returns the index after the copied bytes,
     * so calls can be chained: 4 bytes at pos 10 return 14. dest must have room, or
     * System.arraycopy throws.
     */
    static int copyBytes(int pos, byte[] orig, byte[] dest) {
        System.arraycopy(orig, 0, dest, pos, orig.length);
        return pos + orig.length;
    }


    private void deleteRowSpan(int deletionRow, int rowCount, ValidationRange range, int index) {
        int unused = 0;
        // deleteEnd is the last deleted index: deletionRow 5 with rowCount 3 gives 7.
        int deleteEnd = deletionRow + rowCount - 1;

        int beginRow = range.getStartColumn();
        int endRow = range.getEndColumn();
        int nHeight = endRow - beginRow + 1;

        // The cases in order: an exact match is removed; a span starting at or after deletionRow
        // and ending at or after deleteEnd moves back or keeps only its part after the deletion; a
        // span inside the deletion is removed by index; a span covering it shrinks; a span ending
        // inside it is cut at deletionRow.
        if (beginRow == deletionRow && endRow == deleteEnd) {
            ranges.remove(range);
            return;
        }

        if (beginRow >= deletionRow && endRow >= deleteEnd) {
            if (beginRow >= deleteEnd) {
                range.setLeft(beginRow - rowCount);
                return;
            }
            int nLen = endRow - deleteEnd;

            range.setLeft(deletionRow);
            range.setWidth(nLen);
            return;
        }
        if (beginRow >= deletionRow && endRow <= deleteEnd) {
            ranges.remove(index);
            return;
        }
        // A span from 2 to 10 covering a deletion from 5 to 7 keeps 9 - 3 = 6 cells.
        if (beginRow < deletionRow && endRow >= deleteEnd) {
            range.setWidth(nHeight - rowCount);
            return;
        }
        if (beginRow < deletionRow && endRow < deleteEnd && endRow >= deletionRow) {
            range.setWidth(deletionRow - beginRow);
            return;
        }
    }


    private void deleteColumnSpan(int deletionCol, int colCount, ValidationRange range, int index) {
        // Same layout as deleteRowSpan; deleteEnd is again the last deleted index.
        int deleteEnd = deletionCol + colCount - 1;

        int beginCol = range.getStartRow();
        int endCol = range.getEndRow();
        int nWidth = endCol - beginCol + 1;

        if (endCol < deletionCol) {
            return;
        }
        // A span after the deletion moves back whole: deleting 2 from index 3 (deleteEnd 4) moves
        // a span from 6 to 9 to 4 to 7.
        if (beginCol > deleteEnd) {
            int newBeginCol = beginCol - colCount;
            int newEndCol = endCol - colCount;

            range.setTop(newBeginCol);
            range.setBottom(newEndCol);
            return;
        }
        // A span starting inside the deletion and ending after it keeps only its part after the
        // deletion, moved to deletionCol.
        if (beginCol > deletionCol && endCol > deleteEnd) {
            range.setTop(deletionCol);
            range.setHeight(endCol - colCount - deletionCol + 1);
            return;
        }
        if (beginCol >= deletionCol && endCol <= deleteEnd) {
            ranges.remove(index);
            return;
        }
        // A span covering the deletion shrinks by colCount.
        if (beginCol < deletionCol && endCol >= deleteEnd) {
            range.setHeight(nWidth - colCount);
            return;
        }
        // A span ending inside the deletion is cut just before deletionCol.
        if (beginCol < deletionCol && endCol < deleteEnd && endCol >= deletionCol) {
            range.setHeight(deletionCol - beginCol);
            range.setBottom(deletionCol - 1);
            return;
        }
    }

    private void deleteRowRanges(CellRange[] selectCellRanges, CompoundEdit bEdit) {
        for (int j = 0; j < selectCellRanges.length; j++) {
            CellRange range = selectCellRanges[j];
            // deleteRowsAt receives each selected range's left column and column count.
            deleteRowsAt(range.getLeftColumn(), range.getColumnCount(), bEdit);
        }
    }

    /*
     * Delete ranges in column range.
     */
    public void deleteRowsAt(int deletionRow, int rowCount, CompoundEdit bEdit) {
        if (ranges == null) return;

        // One snapshot is added per call, even when no range is affected.
        if (null != bEdit) {
            bEdit.addEdit(new ValidationRangeListEdit(this, this));
        }

        ValidationRange range;

        // Runs from the end, so removing by index leaves the unvisited ranges at their positions.
        for (int j = ranges.size() - 1; j >= 0; j--) {
            range = (ValidationRange) ranges.elementAt(j);

            if (range != null) {
                deleteRowSpan(deletionRow, rowCount, range, j);
            }
            // Stops as soon as the list is empty.
            if (ranges.isEmpty()) {
                return;
            }
        }
    }

    private void deleteColumnRanges(CellRange[] selectCellRanges, CompoundEdit bEdit) {
        for (int j = 0; j < selectCellRanges.length; j++) {
            CellRange selectCellRange = selectCellRanges[j];
            // deleteColumnsAt receives each selected range's top row and row count.
            deleteColumnsAt(selectCellRange.getTopRow(), selectCellRange.getRowCount(), bEdit);
        }
    }


    private void deleteColumnsAt(int deletionCol, int colCount, CompoundEdit bEdit) {
        if (ranges == null || ranges.isEmpty()) {
            return;
        }

        if (null != bEdit) {
            bEdit.addEdit(new ValidationRangeListEdit(this, this));
        }

        ValidationRange range;

        // Same reverse walk as in deleteRowsAt.
        for (int j = ranges.size() - 1; j >= 0; j--) {
            range = (ValidationRange) ranges.elementAt(j);

            if (range != null) {
                deleteColumnSpan(deletionCol, colCount, range, j);
            }
            if (ranges.isEmpty()) {
                return;
            }
        }
    }

    private void insertRowRanges(CellRange[] selectCellsRanges, CompoundEdit bEdit) {
        for (int j = 0; j < selectCellsRanges.length; j++) {
            CellRange selectCellRanges = selectCellsRanges[j];

            // Each selected range is handed over with its top row, left column, row count and
            // column count.
            insertRangesAt(selectCellRanges.getTopRow(), selectCellRanges.getLeftColumn(),
                    selectCellRanges.getRowCount(), selectCellRanges.getColumnCount(), bEdit);
        }
    }


    public void insertRangesAt(int startRow, int startCol, int rowCount, int colCount, CompoundEdit bEdit) {
        if (ranges == null) return;

        if (null != bEdit) {
            bEdit.addEdit(new ValidationRangeListEdit(this, this));
        }

        // The snapshot covers every change shiftRangesDown makes.
        shiftRangesDown(startRow, startCol, rowCount, colCount, bEdit);
    }

    private void insertColumnRanges(CellRange[] selectCellsRanges, CompoundEdit bEdit) {
        for (int j = 0; j < selectCellsRanges.length; j++) {
            CellRange range = selectCellsRanges[j];
            // insertColumnsAt gets the same four values for each selected range.
            insertColumnsAt(range.getTopRow(), range.getLeftColumn(), range.getRowCount(), range.getColumnCount(), bEdit);
        }
    }

    private void insertColumnsAt(int startRow, int startCol, int rowCount, int colCount, CompoundEdit bEdit) {
        if (ranges == null) {
            return;
        }

        if (null != bEdit) {
            bEdit.addEdit(new ValidationRangeListEdit(this, this));
        }

        // The snapshot covers every change shiftRangesRight makes.
        shiftRangesRight(startRow, startCol, rowCount, colCount, bEdit);
    }

    /*
     * Removes the given cells from the ranges and moves the parts below them up by rowCount.
     */
    private void shiftRangesDown(int startRow, int startCol, int rowCount, int colCount, CompoundEdit bEdit) {
        // Only the size is taken from the clone; the walk reads the live list from the end, so
        // pieces appended during it are not visited.
        for (int j = ((Vector) ranges.clone()).size() - 1; j >= 0; j--) {
            ValidationRange tempRange = (ValidationRange) ranges.elementAt(j);
            ValidationRule oldRule = (ValidationRule) tempRange.getRule().clone();

            int oldTop = tempRange.getStartRow();
            int oldLeft = tempRange.getStartColumn();
            int oldBottom = tempRange.getEndRow();
            int oldRight = tempRange.getEndColumn();

            int bottom = startRow + rowCount - 1;
            int right = startCol + colCount - 1;

            // Ranges sharing columns with the removed block and reaching down to startRow are cut
            // from row max(startRow, oldTop) to their bottom, across the shared columns.
            if (startCol <= oldRight && right >= oldLeft && startRow <= oldBottom) {
                int top = (startRow > oldTop) ? startRow : oldTop;
                int bott = oldBottom;
                int left = (startCol > oldLeft) ? startCol : oldLeft;
                int rgt = (right > oldRight) ? oldRight : right;

                subtractRangeFrom(ranges, sheet, tempRange, top, left, bott - top + 1, rgt - left + 1);

                CellRange intersectRange = new CellRange(top, left, bott, rgt).intersection(new CellRange(startRow, startCol, bottom, right));

                // A part lying wholly below the removed block moves up by rowCount: a range over
                // rows 10 to 14 with rows 3 to 5 removed comes back at rows 7 to 11.
                if (intersectRange == null) {
                    int newTop = top - rowCount;
                    int newBott = bott - rowCount;

                    ValidationRule newRuleEdit = offsetFormulas(oldRule, oldTop - newTop, oldLeft - left);

                    ranges.add(new ValidationRange(newTop, left, newBott - newTop + 1, rgt - left + 1, newRuleEdit));
                } else {
                    if (bottom >= oldBottom && startRow <= oldTop)
                        return;

                    // A part overlapping the removed block comes back from the row after the
                    // block, moved up: a range over rows 2 to 8 with rows 4 to 5 removed keeps
                    // rows 2 to 3 and gets rows 4 to 6 back.
                    int newTop = intersectRange.getEndRow() + 1 - rowCount;
                    int newBott = oldBottom - rowCount;

                    ValidationRule newRuleEdit = offsetFormulas(oldRule, oldTop - newTop, oldLeft - left);

                    ranges.add(new ValidationRange(newTop, left, newBott - newTop + 1, rgt - left + 1, newRuleEdit));
                }
            }
        }
    }

    /*
     * Removes the given cells from the ranges and moves the parts right of them left by colCount.
     */
    public void shiftRangesRight(int startRow, int startCol, int rowCount, int colCount, CompoundEdit bEdit) {
        for (int j = ((Vector) ranges.clone()).size() - 1; j >= 0; j--) {
            ValidationRange tempRange = (ValidationRange) ranges.elementAt(j);
            ValidationRule oldRule = (ValidationRule) tempRange.getRule().clone();

            int oldTop = tempRange.getStartRow();
            int oldLeft = tempRange.getStartColumn();
            int oldBottom = tempRange.getEndRow();
            int oldRight = tempRange.getEndColumn();

            int bottom = startRow + rowCount - 1;
            int right = startCol + colCount - 1;

            // Ranges sharing rows with the removed block and reaching right to startCol are cut
            // from column max(startCol, oldLeft) to their right edge, across the shared rows.
            if (startCol <= oldRight && bottom >= oldTop && startRow <= oldBottom) {
                int top = (startRow > oldTop) ? startRow : oldTop;
                int bott = (bottom > oldBottom) ? oldBottom : bottom;
                int left = (startCol > oldLeft) ? startCol : oldLeft;
                int rgt = oldRight;

                subtractRangeFrom(ranges, sheet, tempRange, top, left, bott - top + 1, rgt - left + 1);

                CellRange intersectRange = new CellRange(top, left, bott, rgt).intersection(new CellRange(startRow, startCol, bottom, right));

                // A part wholly right of the removed block moves left by colCount: columns 10 to
                // 12 with columns 3 to 4 removed come back at 8 to 10.
                if (intersectRange == null) {
                    int newLeft = left - colCount;
                    int newRight = rgt - colCount;

                    ValidationRule newRuleEdit = offsetFormulas(oldRule, top - oldTop, newLeft - oldLeft);

                    ranges.add(new ValidationRange(top, newLeft, bott - top + 1, newRight - newLeft + 1, newRuleEdit));
                } else if (right < oldRight || startCol > oldLeft) {
                    int newLeft = intersectRange.getEndColumn() + 1 - colCount;
                    int newRight = oldRight - colCount;

                    ValidationRule newRuleEdit = offsetFormulas(oldRule, top - oldTop, newLeft - oldLeft);

                    ranges.add(new ValidationRange(top, newLeft, bott - top + 1, newRight - newLeft + 1, newRuleEdit));
                }
            }
        }
    }

    /*
     * Moves the parts of the ranges at or below startRow down by rowCount,
     * stretching ranges that start above it.
     */
    public void shiftRangesLeft(int startRow, int startCol, int rowCount, int colCount, CompoundEdit bEdit) {
        for (int j = ((Vector) ranges.clone()).size() - 1; j >= 0; j--) {
            ValidationRange tempRange = (ValidationRange) ranges.elementAt(j);
            ValidationRule oldRule = (ValidationRule) tempRange.getRule().clone();

            int oldTop = tempRange.getStartRow();
            int oldLeft = tempRange.getStartColumn();
            int oldBottom = tempRange.getEndRow();
            int oldRight = tempRange.getEndColumn();

            int bottom = startRow + rowCount - 1;
            int right = startCol + colCount - 1;

            // Ranges sharing columns with the block and reaching down to startRow are cut from row
            // max(startRow, oldTop) to their bottom and put back moved or stretched.
            if (startCol <= oldRight && right >= oldLeft && startRow <= oldBottom) {
                int top = (startRow > oldTop) ? startRow : oldTop;
                int bott = oldBottom;
                int left = (startCol > oldLeft) ? startCol : oldLeft;
                int rgt = (right > oldRight) ? oldRight : right;

                subtractRangeFrom(ranges, sheet, tempRange, top, left, bott - top + 1, rgt - left + 1);

                CellRange self = new CellRange(top, left, bott, rgt);

                // A range starting above startRow keeps its part above and gains rowCount rows:
                // rows 2 to 7 with 2 rows at 4 become 2 to 3 plus 4 to 9.
                if (oldTop < startRow) {
                    int newTop = self.getStartRow();
                    int newBott = oldBottom + rowCount;

                    ValidationRule newRuleEdit = offsetFormulas(oldRule, newTop - oldTop, left - oldLeft);

                    ranges.add(new ValidationRange(newTop, left, newBott - newTop + 1, rgt - left + 1, newRuleEdit));
                } else {
                    // A range starting at or below startRow moves down whole: rows 5 to 7 with 2
                    // rows at 3 become 7 to 9.
                    int newTop = self.getStartRow() + rowCount;
                    int newBott = oldBottom + rowCount;

                    ValidationRule newRuleEdit = offsetFormulas(oldRule, newTop - oldTop, left - oldLeft);

                    ranges.add(new ValidationRange(newTop, left, newBott - newTop + 1, rgt - left + 1, newRuleEdit));
                }
            }
        }
    }

    /**
     * Moves the parts of the ranges at or right of startCol right by colCount,
     * stretching ranges that start left of it.
     *
     * @param startRow the starting row
     * @param startCol the starting column
     * @param rowCount the number of rows
     * @param colCount the number of columns
     * @param bEdit    reference to Compound edits
     */
    public void extendColumns(int startRow, int startCol, int rowCount, int colCount, CompoundEdit bEdit) {
        for (int j = ((Vector) ranges.clone()).size() - 1; j >= 0; j--) {
            ValidationRange tempRange = (ValidationRange) ranges.elementAt(j);
            ValidationRule oldRule = (ValidationRule) tempRange.getRule().clone();

            int oldTop = tempRange.getStartRow();
            int oldLeft = tempRange.getStartColumn();
            int oldBottom = tempRange.getEndRow();
            int oldRight = tempRange.getEndColumn();

            int bottom = startRow + rowCount - 1;

            // Ranges sharing rows with the block and reaching right to startCol are cut from
            // column max(startCol, oldLeft) to their right edge; the block's right edge plays no
            // part.
            if (startCol <= oldRight && bottom >= oldTop && startRow <= oldBottom) {
                int top = (startRow > oldTop) ? startRow : oldTop;
                int bott = (bottom > oldBottom) ? oldBottom : bottom;
                int left = (startCol > oldLeft) ? startCol : oldLeft;
                int rgt = oldRight;

                subtractRangeFrom(ranges, sheet, tempRange, top, left, bott - top + 1, rgt - left + 1);

                CellRange self = new CellRange(top, left, bott, rgt);

                // A range starting left of startCol keeps its part on the left and gains colCount
                // columns; one starting at or after startCol moves right whole, so columns 5 to 6
                // with 2 columns at 3 become 7 to 8.
                if (oldLeft < startCol) {
                    int left1 = self.getStartColumn();
                    int right1 = oldRight + colCount;

                    ValidationRule newRuleEdit = offsetFormulas(oldRule, top - oldTop, left1 - oldLeft);

                    ranges.add(new ValidationRange(top, left1, bott - top + 1, right1 - left1 + 1, newRuleEdit));
                } else {
                    int left1 = self.getStartColumn() + colCount;
                    int right1 = oldRight + colCount;

                    ValidationRule newRuleEdit = offsetFormulas(oldRule, top - oldTop, left1 - oldLeft);

                    ranges.add(new ValidationRange(top, left1, bott - top + 1, right1 - left1 + 1, newRuleEdit));
                }
            }
        }
    }

    private void growRangeRows(int rowCurs, int rowsInserted, ValidationRange range, CompoundEdit bEdit) {
        int unused = 0;
        // A span at or after rowCurs moves by rowsInserted through setLeft; one starting before
        // rowCurs and ending at or after rowCurs - 1 grows through setWidth. Either change is made
        // only while the new end stays at or below 16383, the value of MAX_COL_INDEX.
        int topRow = range.getStartColumn();
        int bottomRow = range.getEndColumn();

        int height = bottomRow - topRow + 1;

        if (topRow >= rowCurs) {
            int startRow1 = topRow + rowsInserted;

            if (startRow1 <= 16383 && bottomRow + rowsInserted <= 16383) {
                if (null != bEdit) {
                    // Each changed range records its own CellRangeEdit before the change.
                    bEdit.addEdit(new CellRangeEdit(this, range));
                }
                range.setLeft(startRow1);
                return;
            }
        } else if (topRow < rowCurs && bottomRow >= rowCurs - 1 && bottomRow + rowsInserted <= 16383) {
            // For rowCurs 4 and two inserted, a span from 3 to 3 ends at rowCurs - 1 and grows to
            // three cells.
            if (null != bEdit) {
                bEdit.addEdit(new CellRangeEdit(this, range));
            }
            range.setWidth(height + rowsInserted);
            return;
        }
    }

    private void shiftRangeRows(int rowCurs, int rowsInsert, ValidationRange range, CompoundEdit bEdit, int operation) {
        int unused = 0;

        int topRow = range.getStartRow();
        int bottomRow = range.getEndRow();
        int height = bottomRow - topRow + 1;

        // A range at or below rowCurs moves down by rowsInsert with its height kept: rows 7 to 9
        // with 3 rows at 5 become 10 to 12.
        if (topRow >= rowCurs) {
            // An edit is recorded only for operation 2, the value expandRowsAt passes.
            if (operation == 2 && null != bEdit) {
                bEdit.addEdit(new CellRangeEdit(this, range));
            }
            range.setTop(topRow + rowsInsert);
            range.setHeight(height);
        } else if (topRow < rowCurs && bottomRow >= rowCurs - 1) {
            // A range starting above rowCurs and ending at or after rowCurs - 1 grows: rows 2 to 4
            // with 3 rows at 5 become 2 to 7.
            if (operation == 2 && null != bEdit) {
                bEdit.addEdit(new CellRangeEdit(this, range));
            }
            int rowBottom = bottomRow + rowsInsert;

            range.setHeight(height + rowsInsert);
        }
    }

    private void shiftRowsAfter(CellRange[] selectCellsRanges, CompoundEdit bEdit) {
        for (int j = 0; j < selectCellsRanges.length; j++) {
            CellRange selectCellsRange = selectCellsRanges[j];
            // shiftRowsAfterAt receives each selected range's left column and column count.
            shiftRowsAfterAt(selectCellsRange.getLeftColumn(), selectCellsRange.getColumnCount(), bEdit);
        }
    }

    private void shiftRowsAfterAt(int rowCurs, int rowsInserted, CompoundEdit bEdit) {
        if (ranges == null)
            return;

        ValidationRange range;

        // No list snapshot is taken here; growRangeRows records one edit per changed range.
        for (int j = ranges.size() - 1; j >= 0; j--) {
            range = (ValidationRange) ranges.elementAt(j);
            if (range != null) {
                growRangeRows(rowCurs, rowsInserted, range, bEdit);
            }
        }
    }


    private void extendColumnRanges(CellRange[] selectCellsRanges, CompoundEdit bEdit) {
        for (int j = 0; j < selectCellsRanges.length; j++) {
            CellRange selectCellsRange = selectCellsRanges[j];
            extendColumnsAt(selectCellsRange.getTopRow(), selectCellsRange.getLeftColumn(),
                    selectCellsRange.getRowCount(), selectCellsRange.getColumnCount(), bEdit);
        }
    }

    private void extendColumnsAt(int startRow, int startCol, int rowCount, int colCount, CompoundEdit bEdit) {
        if (ranges == null) {
            return;
        }

        // extendColumns does the work; this wrapper only guards against a null list.
        extendColumns(startRow, startCol, rowCount, colCount, bEdit);
    }

    private void expandRows(CellRange[] selectCellsRanges, CompoundEdit bEdit) {
        for (int j = 0; j < selectCellsRanges.length; j++) {
            CellRange range = selectCellsRanges[j];
            // expandRowsAt receives each selected range's top row and row count.
            expandRowsAt(range.getTopRow(), range.getRowCount(), bEdit);
        }
    }

    private void expandRowsAt(int topRow, int rowsInsert, CompoundEdit bEdit) {
        if (ranges == null || ranges.size() == 0)
            return;

        ValidationRange range;

        for (int j = ranges.size() - 1; j >= 0; j--) {
            range = (ValidationRange) ranges.elementAt(j);
            if (range != null) {
                // Operation 2 makes shiftRangeRows record a CellRangeEdit for each changed range.
                shiftRangeRows(topRow, rowsInsert, range, bEdit, 2);
            }
        }
    }


    private void extendRowRanges(CellRange[] selectCellsRanges, CompoundEdit bEdit) {
        for (int j = 0; j < selectCellsRanges.length; j++) {
            CellRange selectCellsRange = selectCellsRanges[j];
            // extendRowsAt gets the top row, left column, row count and column count of each
            // selected range.
            extendRowsAt(selectCellsRange.getTopRow(), selectCellsRange.getLeftColumn(),
                    selectCellsRange.getRowCount(), selectCellsRange.getColumnCount(), bEdit);
        }
    }

    private void extendRowsAt(int startRow, int startCol, int rowCount, int colCount, CompoundEdit bEdit) {
        if (ranges == null) return;

        // One snapshot, then shiftRangesLeft moves or stretches the ranges.
        if (null != bEdit) {
            bEdit.addEdit(new ValidationRangeListEdit(this, this));
        }

        shiftRangesLeft(startRow, startCol, rowCount, colCount, bEdit);
    }

    private void clearRangeList(CellRange[] selectCellRanges, CompoundEdit bEdit) {
        // Each selected range goes through subtractRange, which adds its own snapshot when bEdit
        // is given.
        for (int i = selectCellRanges.length - 1; i >= 0; i--) {
            CellRange cellRange = selectCellRanges[i];
            subtractRange(cellRange.getTopRow(), cellRange.getLeftColumn(), cellRange.getRowCount(), cellRange.getColumnCount(), bEdit);
        }
    }

    /*
     * Add a specific Validation Range Item.
     */
    public void addRangeItem(ValidationRange range) {
        if (ranges == null) ranges = new Vector();
        // The range is appended as it is: overlaps are not cut, no edit is recorded and the sheet
        // is not marked dirty.
        ranges.add(range);
    }

    /*
     * Removes a specific validation range
     */
    public void removeRangeItem(ValidationRange range, CompoundEdit aEdit) {
        // Removal matches with equals; a null list is left alone.
        if (ranges != null) ranges.remove(range);

        if (null != aEdit) {
            // The CellRangeEdit with code 2 is recorded after the removal, even when the range was
            // not in the list.
            aEdit.addEdit(new CellRangeEdit(this, this, range, 2));
        }
    }

    /*
     * Returns the validation rule of the cell at (row, col).
     */
    public ValidationRule getCellAt(int row, int col) {
        ValidationRange range = findRangeAt(row, col);

        if (range != null) {
            // resolveCell is called without copyFromAnchor, so the result is what range.getRule
            // gives, not a clone.
            return resolveCell(row, col, range, false);
        }
        return null;
    }

    /*
     * Returns the ValidationRange at the given position, or null if none exists.
     */
    public ValidationRange findRangeAt(int row, int col) {
        Vector textRangeVector = new Vector();

        int count;
        if (ranges != null && (count = ranges.size()) != 0) {
            for (int j = 0; j < count; j++) {
                ValidationRange range = (ValidationRange) ranges.elementAt(j);

                // Every range holding the cell is collected, since ranges appended without
                // cutting, as extendRangeSeries and addRangeItem do, may overlap.
                if (range != null && range.contains(row, col))
                    textRangeVector.add(range);
            }
        }

        // list rules give way to other rules covering the same cell
        for (int i = textRangeVector.size() - 1; i >= 0 && textRangeVector.size() > 1; i--) {
            // Removal stops when one match is left, so when every match has a CellValue first
            // value, the first one in list order is kept.
            if (((ValidationRange) textRangeVector.get(i)).getRule().getFirstValue() instanceof CellValue)
                textRangeVector.remove(i);
        }

        if (textRangeVector != null && textRangeVector.size() != 0)
            return (ValidationRange) textRangeVector.get(0);

        return null;
    }

    /*
     * Returns the rule of the range; if copyFromAnchor is set, a copy whose formulas are moved
     * from the range's first cell to (row, col).
     */
    public ValidationRule resolveCell(int row, int col, ValidationRange range, boolean copyFromAnchor) {
        Object obj;
        int rangeStartRow;
        int rangeStartCol;

        ValidationRule newRule;
        ValidationRule oldRule = range.getRule();

        // Without copyFromAnchor the rule is returned as range.getRule gives it.
        if (!copyFromAnchor) return oldRule;

        newRule = (ValidationRule) oldRule.clone();

        rangeStartRow = range.getStartRow();
        rangeStartCol = range.getStartColumn();

        // At the range's first cell the clone is returned unchanged; elsewhere both formula bounds
        // move by the cell's distance from that cell, for example 3 rows and 2 columns from (2,1)
        // to (5,3).
        if (row != rangeStartRow || col != rangeStartCol) {
            obj = newRule.getFirstValue();
            if (obj instanceof SheetStorage) {
                newRule.setMinimum(translateFormula(sheet, (SheetStorage) obj, rangeStartRow, rangeStartCol,
                        row - rangeStartRow, col - rangeStartCol));
            }
            obj = newRule.getSecondValue();
            if (obj instanceof SheetStorage) {
                newRule.setMaximum(translateFormula(sheet, (SheetStorage) obj, rangeStartRow, rangeStartCol,
                        row - rangeStartRow, col - rangeStartCol));
            }
        }

        return newRule;
    }

    /*
     * Returns the formula translated by the given rowOffset and colOffset.
     */
    public Object translateFormula(SheetModel2 sheet, SheetStorage sc, int row, int col, int rowOffset, int colOffset) {
        // Rows are passed as not absolute and columns as absolute to translateFormulaFull.
        return translateFormulaFull(sheet, sc, row, col, rowOffset, colOffset, false, true);
    }

    /**
     * Translates the formula by the given offsets and, when possible, calculates its result.
     */
    public SheetStorage translateFormulaFull(SheetModel2 sheet, SheetStorage sc, int row, int col, int rowOffset, int colOffset, boolean absoluteRow, boolean absoluteCol) {
        // CellDrawing.translate builds the translated formula at the starting cell (row, col).
        SheetStorage translation = CellDrawing.translate(sc, rowOffset, colOffset, sheet, row, col, absoluteRow, absoluteCol);

        // Only in mode 0 is a result calculated and cached, at the translated cell (row +
        // rowOffset, col + colOffset).
        if (SheetFormulaUtil.getMode() == 0) {
            HotCalcAgent.prepare(sheet.getSheet(), sheet.getSheet().getAppContext());

            translation.setCachedResult(CellEvaluator.calculate(translation, sheet, row + rowOffset, col + colOffset));
        }

        return translation;
    }


    /*
     * Returns true if the specified String contains at least one letter a-z or A-Z.
     */
    public boolean containsLetter(String text) {
        char[] letters = text.toCharArray();
        boolean letterFound = false;
        int len = letters.length;

        for (int i = 0; i < len; i++) {
            // Only ASCII letters count, so text made only of letters from other scripts gives
            // false, as does empty text.
            if (((letters[i] >= 'a') & (letters[i] <= 'z')) || ((letters[i] >= 'A') & (letters[i] <= 'Z'))) {
                letterFound = true;
                break;
            }
        }
        return letterFound;
    }

    /*
     * Returns the list entries of the cell's validation that contain the typed text,
     * used for Auto-Complete of a list validation.
     */
    public Vector suggestCompletions(int row, int col, String text) {
        Vector v = new Vector();
        // Null or empty text gives an empty vector without reading the list.
        if (text == null || text.isEmpty())
            return v;
        Vector autoCompleteServiceVector = new Vector();
        ValidationRule rule = getCellAt(row, col);
        // The list entries are read through DataValidation.getListEntries for the cell and its
        // rule from getCellAt.
        Vector allCurrentEntries = DataValidation.getListEntries(sheet, row, col, rule);
        if (allCurrentEntries == null || allCurrentEntries.isEmpty())
            return v;
        // every third element is the entry text
        for (int ti = 0; ti < allCurrentEntries.size() - 1; ti++) {
            // Indices 0, 3, 6 and so on below 60000 are taken, at most 20000 entries; the loop
            // stops one before the last element.
            if ((ti % 3 == 0) && ti < 60000)
                autoCompleteServiceVector.add((String) allCurrentEntries.get(ti));
        }
        if (autoCompleteServiceVector.isEmpty())
            return autoCompleteServiceVector;
        // The upper-case forms of the text and of every entry are made once for the case-free
        // comparisons below.
        String newText = text.toUpperCase();
        Vector upercaseAutoCompleteEntriesVector = new Vector();
        for (String entry : (Vector<String>) autoCompleteServiceVector)
            upercaseAutoCompleteEntriesVector.add(entry.toUpperCase());
        Vector autoCompleteEntriesVector = new Vector();
        Vector unicodeAutoCompleteEntriesVector = new Vector();
        for (int i = 0; i < autoCompleteServiceVector.size(); i++) {
            String autoCompleteEntry = (String) autoCompleteServiceVector.get(i);
            String checkAutoCompleteEntry = (String) upercaseAutoCompleteEntriesVector.get(i);
            // When both the entry and the text contain a letter, the match ignores case and
            // duplicates are judged by the upper-case form; otherwise the match and the duplicate
            // test are exact.
            if (containsLetter(autoCompleteEntry) && containsLetter(text)) {
                // letters are compared without regard to case
                if (checkAutoCompleteEntry.contains(newText)) {
                    boolean uniAdd = true;
                    for (String str : (Vector<String>) unicodeAutoCompleteEntriesVector) {
                        if (checkAutoCompleteEntry.equals(str)) {
                            uniAdd = false;
                            break;
                        }
                    }
                    if (uniAdd) {
                        autoCompleteEntriesVector.add(autoCompleteEntry);
                        unicodeAutoCompleteEntriesVector.add(checkAutoCompleteEntry);
                    }
                }
                // Collection stops at 200 matches.
                if (autoCompleteEntriesVector.size() >= 200
                        || unicodeAutoCompleteEntriesVector.size() >= 200)
                    break;
            } else {
                if (autoCompleteEntry.contains(text)) {
                    boolean add = true;
                    for (String str : (Vector<String>) autoCompleteEntriesVector) {
                        if (autoCompleteEntry.equals(str)) {
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        autoCompleteEntriesVector.add(autoCompleteEntry);
                    }
                }
                if (autoCompleteEntriesVector.size() >= 200)
                    break;
            }
        }

        // Ordering is applied only with at least two matches in both lists; otherwise the matches
        // come back in the order found.
        if (autoCompleteEntriesVector.size() >= 2 && unicodeAutoCompleteEntriesVector.size() >= 2) {
            Vector AutoCompleteUnicodeEntriesVector = new Vector();
            int unicodeInt = ((String) autoCompleteEntriesVector.get(0)).indexOf(text);
            int unicodeTwo = ((String) autoCompleteEntriesVector.get(0)).indexOf(text);

            for (int i = 0; i < autoCompleteEntriesVector.size(); i++) {
                String allString = (String) autoCompleteEntriesVector.get(i);
                String checkWorkbook = (String) unicodeAutoCompleteEntriesVector.get(i);

                int suc;
                if (containsLetter(allString))
                    suc = checkWorkbook.indexOf(newText);
                else
                    suc = allString.indexOf(text);

                // Each entry is stored followed by the position where the text was found, so the
                // list alternates entry and Integer.
                AutoCompleteUnicodeEntriesVector.add(allString);
                AutoCompleteUnicodeEntriesVector.add(Integer.valueOf(suc));

                // unicodeTwo and unicodeInt end as the largest and smallest match positions, the
                // range the grouping below walks.
                if (suc > unicodeTwo) unicodeTwo = suc;

                if (suc < unicodeInt) unicodeInt = suc;
            }

            // group the entries by the position of the match
            for (int level = unicodeInt; level <= unicodeTwo; level++) {
                Vector forEntryVec = new Vector();
                // Steps of two read each entry together with its position.
                for (int j = 0; j < AutoCompleteUnicodeEntriesVector.size(); j += 2) {
                    String tmpUnicodeEntryStr = (String) AutoCompleteUnicodeEntriesVector.get(j);
                    if (((Integer) AutoCompleteUnicodeEntriesVector.get(j + 1)).intValue() == level) {
                        forEntryVec.add(tmpUnicodeEntryStr);
                    }
                }

                // entries continuing with a digit right after the match come first
                for (int i2 = 0; i2 < forEntryVec.size() - 1; i2++) {
                    String entry = (String) forEntryVec.get(i2);
                    // fStr is the rest of the entry after the first exact occurrence of the text;
                    // only an entry whose rest is not empty and does not start with a space takes
                    // part in the swaps below.
                    String fStr = entry.substring(entry.indexOf(text) + text.length());
                    if (!fStr.isEmpty() && !fStr.substring(0, 1).equals(" ")) {
                        for (int j2 = i2 + 1; j2 < forEntryVec.size(); j2++) {
                            String current = (String) forEntryVec.get(i2);
                            String iFStr = current.substring(current.indexOf(text) + text.length());
                            String extendS = (String) forEntryVec.get(j2);
                            String extendSTmpStr = extendS.substring(extendS.indexOf(text) + text.length());

                            if (!iFStr.isEmpty() && !iFStr.substring(0, 1).equals(" ")) {
                                if (!extendSTmpStr.isEmpty() && !extendSTmpStr.substring(0, 1).equals(" ")
                                        || iFStr.isEmpty() || iFStr.substring(0, 1).equals(" ")) {
                                    if (isDigits(extendSTmpStr.substring(0, 1)) && !isDigits(iFStr.substring(0, 1))) {
                                        String ckTStr = current;
                                        forEntryVec.set(i2, extendS);
                                        forEntryVec.set(j2, ckTStr);
                                    }
                                } else {
                                    String ckTStr = current;
                                    forEntryVec.set(i2, extendS);
                                    forEntryVec.set(j2, ckTStr);
                                }
                            }
                        }
                    }
                }

                // Groups are added in order of match position, so for the text "ab" the entry
                // "abc" comes before "xabc" even when "xabc" is listed first.
                for (String forStr : (Vector<String>) forEntryVec)
                    v.add(forStr);
            }
            return v;
        }

        // The matches are returned in the order they were found.
        return autoCompleteEntriesVector;
    }

    public boolean isDigits(String s) {
        // Null or blank text gives false; otherwise every character must be a digit, so "12" is
        // true while " 1" and "1a" are false.
        if (s != null && !"".equals(s.trim()))
            return s.matches("^[0-9]*$");
        return false;
    }

    /*
     * Checks the validation ranges touched by the selection. Returns "w20020" when they carry
     * different rules, "c60021" when a partly covered selection is not uniform, otherwise null.
     */
    public Object validateSelection(CellRange[] selectCellRanges) {
        if (ranges == null)
            return null;

        int len = ranges.size();
        boolean hasRanges = false, intersectsRanges = false;
        ValidationRule storerule = null;
        int oTp = 0;
        int oLe = 0;

        for (CellRange selectcr : selectCellRanges) {
            // The rectangle uses x for columns and y for rows, the layout it is compared against
            // in range.getBounds.
            Rectangle selectRect = new Rectangle(selectcr.getStartColumn(), selectcr.getStartRow(),
                    selectcr.getColumnCount(), selectcr.getRowCount());

            for (int i = 0; i < len; i++) {
                ValidationRange range = (ValidationRange) ranges.elementAt(i);

                Rectangle rangeRect = range.getBounds();

                // A range holding the whole selected area and one merely meeting it both count as
                // touched; ranges that do not meet it are skipped.
                if (rangeRect.contains(selectRect)) {
                    hasRanges = true;
                } else if (rangeRect.intersects(selectRect)) {
                    intersectsRanges = true;
                } else {
                    continue;
                }

                // The first touched range fixes the rule and corner; each later one is compared
                // with matchesRule using both corners, and a mismatch returns w20020 at once.
                if (storerule == null) {
                    storerule = range.getRule();
                    oTp = range.getStartRow();
                    oLe = range.getStartColumn();
                } else if (!storerule.matchesRule(range.getRule(), oTp, oLe, range.getStartRow(), range.getStartColumn(), false))
                    return "w20020";
            }
        }

        // A partly covered selection must have the same rule, or none, in every cell, as checked
        // by isUniformSelection.
        if (intersectsRanges) {
            if (!isUniformSelection(selectCellRanges))
                return "c60021";
        } else if (!hasRanges) {
            return null;
        }

        return null;
    }

    /*
     * Returns true if all cells of the given ranges have the same validation rule (or none).
     */
    public boolean isUniformSelection(CellRange[] cellRanges) {
        ValidationRule lastRule = null;
        int lastTop = 0;
        int lastLeft = 0;
        boolean firstCell = true;

        for (CellRange destRange : cellRanges) {
            int rowEnd = destRange.getEndRow();
            int colEnd = destRange.getEndColumn();

            // Every cell is visited and each visit scans all ranges through findRangeAt, so a 1000
            // by 100 selection makes 100000 lookups.
            for (int row = destRange.getStartRow(); row <= rowEnd; row++)
                for (int col = destRange.getStartColumn(); col <= colEnd; col++) {
                    // The first cell sets the reference rule, or none; when it has none, any later
                    // cell with validation makes the result false.
                    if (firstCell && lastRule == null) {
                        ValidationRange range = findRangeAt(row, col);
                        if (range != null) {
                            lastRule = range.getRule();
                            lastTop = range.getStartRow();
                            lastLeft = range.getStartColumn();
                        }

                        firstCell = false;
                    } else {
                        ValidationRange currentRange = findRangeAt(row, col);

                        ValidationRule currentRule = null;
                        int currentTop = 0;
                        int currentLeft = 0;
                        if (currentRange != null) {
                            currentRule = currentRange.getRule();
                            currentTop = currentRange.getStartRow();
                            currentLeft = currentRange.getStartColumn();
                        }

                        // Rules are compared with matchesRule together with the corners of their
                        // ranges.
                        if ((lastRule == null && currentRule != null) || (lastRule != null &&
                                !lastRule.matchesRule(currentRule, lastTop, lastLeft, currentTop, currentLeft, false)))
                            return false;
                    }
                }
        }

        return true;
    }


    /*
     * Removes the "reject duplicate input" validation from the selected cells of the given validator.
     */
    public void rejectDuplicates(RangeEditor oldValidator) {
        // The edit is built here rather than passed in, and handed over as one step at the end.
        CompoundEdit edit = new CompoundEdit();

        Vector vector2 = oldValidator.getRanges();

        Vector newVector = new Vector();
        int len = (vector2 != null) ? vector2.size() : 0;

        if (null != edit) {
            edit.addEdit(new ValidationRangeListEdit(this, oldValidator));
        }

        // The selection comes from this editor's sheet, while the ranges come from oldValidator.
        Vector BaseItemVec = sheet.getSelectionList();

        if (BaseItemVec != null && BaseItemVec.size() > 0) {
            for (int b = 0; b < BaseItemVec.size(); b++) {
                CellRange bIR = (CellRange) BaseItemVec.get(b);

                int bTop = bIR.getStartRow();
                int bLe = bIR.getStartColumn();
                int bBo = bIR.getEndRow();
                int bRe = bIR.getEndColumn();

                for (int j = len - 1; j >= 0; j--) {
                    ValidationRange range = (ValidationRange) vector2.elementAt(j);
                    ValidationRule rule = range.getRule();

                    int top = range.getStartRow();
                    int left = range.getStartColumn();
                    int bottom = range.getEndRow();
                    int right = range.getEndColumn();

                    CellRange rangeRect = new CellRange(top, left, bottom, right);

                    // A range qualifies when it meets the selected area and its error message and
                    // error title equal two fixed strings.
                    if (bIR.intersects(top, left, bottom, right)
                            && rule.getErrorMessage().equals("\u5f53\u524d\u8f93\u5165\u7684\u5185\u5bb9\uff0c\u4e0e\u672c\u533a\u57df\u7684\u5176\u4ed6\u5355\u5143\u683c\u5185\u5bb9\u91cd\u590d\u3002")
                            && rule.getErrorTitle().equals("\u62d2\u7edd\u91cd\u590d\u8f93\u5165")) {
                        // removeRangeItem takes the range out of oldValidator's list and records a
                        // CellRangeEdit in the same edit.
                        oldValidator.removeRangeItem(range, edit);
                        // keep the parts outside the selection
                        if (!bIR.contains(rangeRect)) {
                            Rectangle rectSe = new Rectangle(bLe, bTop, bRe - bLe + 1, bBo - bTop + 1);
                            Rectangle[] rects = SwingUtilities.computeDifference(new Rectangle(left, top,
                                    right - left + 1, bottom - top + 1), rectSe);

                            // Each leftover piece outside the selection gets a rule whose formulas
                            // are shifted by the piece's distance from the range's old corner.
                            if (rects.length > 0)
                                for (int r = 0; r < rects.length; r++) {
                                    Rectangle rangeI_1 = rects[r];

                                    ValidationRule extendEdit = offsetFormulas((ValidationRule) range.getRule().clone(),
                                            rangeI_1.y - top, rangeI_1.x - left);

                                    newVector.add(new ValidationRange(rangeI_1.y, rangeI_1.x, rangeI_1.height, rangeI_1.width, extendEdit));
                                }
                        }
                    } else {
                        // Ranges that do not qualify are carried over unchanged.
                        newVector.add(range);
                    }
                    // setRanges runs after every range, installing newVector as oldValidator's
                    // list while the walk continues over vector2.
                    oldValidator.setRanges(newVector);
                }
            }
        }
        // The finished edit goes to SheetFormulaUtil.applyToSheet with a fixed label string; then
        // the sheet is marked dirty with this flag and a change is fired.
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, sheet.getSheet(), "\u62d2\u7edd\u91cd\u590d\u8f93\u5165");
        sheet.markDirty(33554432L);
        sheet.getSheet().fireChanged();
    }


    /*
     * Remembers for every range the first non-empty cell after its top left cell
     * if that cell has a validation.
     */
    private void collectAnchors(CellRange[] selectCellRanges) {
        for (CellRange range : selectCellRanges) {
            int startRow, startCol, down, right, row, col;
            int onceRow, onceCol;

            onceRow = startRow = range.getTopRow();
            onceCol = startCol = range.getLeftColumn();
            down = range.getBottomRow();
            right = range.getRightColumn();

            boolean findAnchor = true;
            int rowTemp = startRow;
            int colTemp = startCol;

            Label1:
            for (row = startRow; row < down + 1; row++) {
                for (col = startCol; col < right + 1; col++) {
                    // The range's own top-left cell is skipped, so the search starts at the next
                    // cell in row order.
                    if (row == onceRow && col == onceCol) {
                        continue;
                    }

                    Object obj = sheet.getCellValue(row, col);

                    // Cells whose value is null or an empty string are passed over.
                    if (obj == null || obj.equals("")) continue;

                    rowTemp = row;
                    colTemp = col;

                    findAnchor = false;
                    break Label1;
                }
            }
            // If no non-empty cell is found, rowTemp and colTemp stay at the top-left cell, so
            // that cell's validation decides.
            ValidationRange tmpRange = findRangeAt(rowTemp, colTemp);
            if (tmpRange != null) {
                anchorRanges.add(new CellRange(rowTemp, colTemp, rowTemp, colTemp));
            } else {
                // A -1 placeholder keeps one entry per selected range.
                anchorRanges.add(new CellRange(-1, -1, -1, -1));
            }
        }
    }


    /**
     * Returns a new list edit built from this editor and parent.
     */
    public ValidationRangeListEdit createListener(RangeEditor parent) {
        return new ValidationRangeListEdit(this, parent);
    }

    // rule of the first validated cell in the given ranges
    public ValidationRule getRangeEditAt(Vector selectCellRanges) {
        // Cells are scanned range by range, row by row and left to right; the rule returned is
        // what getCellAt gives, not a clone.
        for (CellRange cr : (Vector<CellRange>) selectCellRanges)
            for (int r = cr.getTopRow(); r <= cr.getBottomRow(); r++)
                for (int c = cr.getLeftColumn(); c <= cr.getRightColumn(); c++) {
                    ValidationRule rule = getCellAt(r, c);
                    if (rule != null)
                        return rule;
                }
        return null;
    }

}
