package app.sheet.range;

import app.format2.CellStyle2;
import app.sheet.cellrender.CondFormatPainter;
import app.sheet.border2.ListSwapAction;
import formula.eval.CellDrawing;
import emo.ss.formatrule.RangeSelection;
import sheet.edit.CompoundEdit;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetEventAdapter;

import java.util.HashMap;
import java.util.Vector;

/**
 * Keeps the conditional-format regions of one sheet and adjusts them when cells are moved,
 * inserted or deleted.
 */
public class ConditionalFormat extends SheetEventAdapter {
    private Vector cachedRegions = new Vector<>();
    private Vector cachedRanges = new Vector<>();
    SheetModel2 sheet;
    private int selectedIndex = -1;
    private CellStyle2[][] cellStyles;
    public Vector rules;
    private HashMap lookupTable = new HashMap<>();
    private CellStyle2[][] backupGrid;

    /**
     * Rewrites the first and second condition values of every rule in every open document's sheets
     * when those values refer to cells that moved from oldRange to newRange. The move adjustment
     * runs first, then the cross-view relocation, then the copy adjustment, and the three calls
     * are nested in that order.
     */
    private void adjustReferences(CellRange oldRange, SheetModel2 changedSheet, CellRange newRange) {
        Vector binders = changedSheet.getView().getApplication().getDocumentManager().getDocuments();
        if (binders == null) return;
        int binderCount = binders.size();
        if (binderCount == 0) return;
        SpreadsheetView changedView = changedSheet.getView();
        SpreadsheetView ownView = sheet.getView();
        String name1 = changedView.getFullName();
        String name2 = ownView.getShortName();
        // Passed on so the relocation can tell whether the move happened within this view or in
        // another one.
        boolean sameView = (changedView == ownView);
        for (int i = 0; i < binderCount; i++) {
            SpreadsheetView view = ((Document2) binders.get(i)).getView();
            if (view != null) {
                Vector sheetsInView = view.getSheets();
                if (sheetsInView == null || sheetsInView.size() == 0) continue;
                int sheetCount = sheetsInView.size();
                for (int j = 0; j < sheetCount; j++) {
                    SheetModel2 candidate = (SheetModel2) sheetsInView.get(j);
                    ConditionalFormat format = (ConditionalFormat) candidate.getAttachment(4);
                    Vector ruleList = (format != null) ? format.getRules() : null;
                    if (ruleList != null) {
                        int ruleCount = ruleList.size();
                        if (ruleCount == 0) continue;
                        for (int k = 0; k < ruleCount; k++) {
                            ConditionalRule[] ranges = ((RectRegion) ruleList.get(k)).getAttrs().getConditions();
                            for (int m = 0; m < ranges.length; m++) {
                                Object value = ranges[m].getFirstValue();
                                // Only values that overlap the moved area are rewritten. The
                                // second value is checked on its own, so one of the two can change
                                // while the other stays as it was.
                                if (CellDrawing.overlapsRange(changedSheet, newRange, candidate, oldRange, value, view)) {
                                    Object result = CellDrawing.adjustOnCopy(changedSheet, newRange, candidate, oldRange,
                                            CellDrawing.relocateFormulas(changedView, view,
                                                    CellDrawing.adjustOnMove(changedSheet, newRange, candidate, oldRange, value, view, candidate),
                                                    name1, name2, changedSheet.getSheetIndex(), changedSheet.getSheetIndex(), sameView),
                                            view, candidate, true);
                                    ranges[m].setFirstValue(result);
                                }
                                Object value1 = ranges[m].getSecondValue();
                                if (CellDrawing.overlapsRange(changedSheet, newRange, candidate, oldRange, value1, view)) {
                                    Object result = CellDrawing.adjustOnCopy(changedSheet, newRange, candidate, oldRange,
                                            CellDrawing.relocateFormulas(changedView, view,
                                                    CellDrawing.adjustOnMove(changedSheet, newRange, candidate, oldRange, value1, view, candidate),
                                                    name1, name2, changedSheet.getSheetIndex(), changedSheet.getSheetIndex(), sameView),
                                            view, candidate, true);
                                    ranges[m].setSecondValue(result);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Grows or shrinks rule regions next to an insert or delete, depending on the direction code.
     * If no region was resized and the direction is not one of the exempt codes, the range change
     * is applied in the usual way instead.
     */
    private void expandDoorsByDirection(CellRange range, int direction, CompoundEdit edit) {
        // Direction 160 leaves the regions untouched.
        if (direction == 160) return;
        int count = this.rules != null ? this.rules.size() : 0;
        if (count == 0) return;
        boolean needsFallback = true;
        int top = range.getStartRow();
        int left = range.getStartColumn();
        int bottom = range.getEndRow();
        int right = range.getEndColumn();
        int rows = range.getRowCount();
        int cols = range.getColumnCount();
        switch (direction) {
            case 0: {
                for (int j = 0; j < count; j++) {
                    RectRegion region = (RectRegion) this.rules.get(j);
                    if (!((region.relationOf(top, left, top, left) != 1) &&
                            (region.relationOf(top - 1, left, top - 1, right) != 2 ||
                                    region.relationOf(top, left, top, left) != 0)) &&
                            region.relationOf(top, left, top, left) != 2) continue;
                    resizeRule(region, top, Math.min(left, region.getLeft()),
                            bottom, Math.max(right, region.getRight()), edit);
                    needsFallback = false;
                }
                break;
            }
            case 1: {
                for (int j = 0; j < count; j++) {
                    RectRegion region = (RectRegion) this.rules.get(j);
                    if (!(region.relationOf(top, left, top, left) > 0 ||
                            region.relationOf(top - 1, left, top - 1, right) > 0 ||
                            region.relationOf(top + 1, left, top + 1, right) > 0 ||
                            region.relationOf(top, left - 1, top, left) > 0)) continue;
                    resizeRule(region, Math.min(top, region.getTop()), left,
                            Math.max(bottom, region.getBottom()), right, edit);
                    needsFallback = false;
                }
                break;
            }
            case 2: {
                for (int j = 0; j < count; j++) {
                    RectRegion region = (RectRegion) this.rules.get(j);
                    if (region.relationOf(bottom, right, bottom, right) <= 0 &&
                            region.relationOf(bottom - 1, right, bottom - 1, left) <= 0)
                        continue;
                    resizeRule(region, top, Math.min(left, region.getLeft()),
                            bottom, Math.min(right, region.getRight()), edit);
                    needsFallback = false;
                }
                break;
            }
            case 3: {
                // This case walks the rules backward, unlike cases 0 through 2.
                for (int j = count - 1; j >= 0; j--) {
                    RectRegion region = (RectRegion) this.rules.get(j);
                    if (region.relationOf(bottom, right, bottom, right) <= 0 &&
                            region.relationOf(bottom - 1, right, bottom - 1, left) <= 0)
                        continue;
                    resizeRule(region, Math.max(top, region.getTop()), left,
                            Math.max(bottom, region.getBottom()), right, edit);
                    needsFallback = false;
                }
                break;
            }
            // These directions need no fallback range change
            case 16:
            case 18:
            case 128:
            case 129:
            case 130:
            case 131:
            case 134:
            case 138:
            case 142:
            case 161:
            case 162:
            case 163:
            case 166:
            case 170:
            case 174:
            case 224:
            case 225:
                needsFallback = false;
                break;
            default:
                break;
        }
        // This fallback shifts regions generically when no adjacent rule took on the change.
        if (needsFallback) {
            applyRangeChange(top, left, rows, cols, edit);
        }
    }

    /**
     * Moves the region parts of the source range to the target, one column or one row at a time.
     * Regions are spread across the cells that open up in round-robin order, and their pieces are
     * merged after each step.
     */
    private void moveDoorRange(CellRange target, CellRange source, boolean vertical, CompoundEdit edit) {
        int count = this.rules != null ? this.rules.size() : 0;
        if (count == 0) return;
        if (edit != null) {
            // The snapshot is recorded before any region changes, so undo brings back the state
            // from before the move.
            edit.addEdit(new RangeEditSnapshot(this, this));
        }
        boolean needsRefresh = true;
        int srcTop = source.getStartRow();
        int srcLeft = source.getStartColumn();
        int srcRight = source.getEndColumn();
        int srcBottom = source.getEndRow();
        int tgtTop = target.getStartRow();
        int tgtLeft = target.getStartColumn();
        int tgtBottom = target.getEndRow();
        int tgtRight = target.getEndColumn();
        // sameLeft means the block was extended to the right from the same left edge. In that case
        // shiftA is the number of new columns; otherwise it is the distance the block moved left.
        boolean sameLeft = (srcLeft == tgtLeft);
        boolean sameTop = (srcTop == tgtTop && srcBottom <= tgtBottom);
        int shiftA = sameLeft ? (tgtRight - srcRight) : (srcLeft - tgtLeft);
        int shiftB = (srcTop == tgtTop) ? (tgtBottom - srcBottom) : (srcTop - tgtTop);
        Vector extra = new Vector();
        for (int a = 0; a < this.rules.size(); a++) {
            CellRange[] ranges = ((RectRegion) this.rules.get(a)).getRanges();
            for (int b = 0; b < ranges.length; b++) {
                CellRange other = ranges[b];
                // If one existing range already covers both the source and the target, the move
                // leaves the regions as they are.
                if (other.contains(source) && other.contains(target)) return;
            }
        }
        if (extra.size() > 0) {
            for (int a = extra.size() - 1; a >= 0; a--) {
                this.rules.remove(extra.get(a));
            }
        }
        if (!vertical) {
            int n;
            if (sameLeft) {
                applyRangeChange(tgtTop, srcRight + 1, target.getRowCount(), shiftA, edit);
                n = this.rules != null ? this.rules.size() : 0;
                if (n == 0) return;
            } else {
                n = this.rules != null ? this.rules.size() : 0;
                if (n == 0) return;
            }
            int columns = source.getColumnCount();
            // regionGrid[k] holds the regions that touch source column k, and fill[k] counts them.
            // Each region is taken off from the end as columns are filled.
            RectRegion[][] regionGrid = new RectRegion[columns][n];
            int[] fill = new int[columns];
            for (int j = 0; j < columns; j++) {
                fill[j] = 0;
            }
            for (int j = 0; j < n; j++) {
                RectRegion region = (RectRegion) this.rules.get(j);
                for (int k = 0; k < columns; k++) {
                    if (region.relationOf(tgtTop, srcLeft + k, srcBottom, srcLeft + k) > 0) {
                        regionGrid[k][fill[k]] = region;
                        fill[k]++;
                    }
                }
                // A region that touches the target but not the source loses the overlapped area,
                // so the region carried over can replace it.
                if (region.relationTo(source) == 0 && region.relationTo(target) > 0) {
                    CellRange piece = new CellRange();
                    piece.setStartRow(tgtTop);
                    piece.setStartColumn(srcLeft < tgtLeft ? tgtLeft : srcLeft);
                    piece.setEndRow(tgtBottom);
                    piece.setEndColumn(srcRight < tgtRight ? tgtRight : srcRight);
                    region.subtractArea(region, piece);
                }
            }
            for (int j = 1; j < shiftA + 1; j++) {
                // This maps step j to a source column, wrapping with 1-based steps. For example,
                // with columns = 3, j = 1, 2, 3, 4 maps to k = 0, 1, 2, 0.
                int k = j % columns - 1;
                int shift = shiftA / columns;
                if (k == -1) k = columns - 1;
                for (int m = 0; m < columns && m >= 0; m++) {
                    if (k != m || fill[m] == 0) continue;
                    fill[m]--;
                    RectRegion region = regionGrid[m][fill[m]];
                    CellRange[] ranges = region.getRanges();
                    Object value = null;
                    for (int p = ranges.length - 1; p >= 0; p--) {
                        CellRange piece = ranges[p];
                        if (piece.intersects(source)) {
                            int from = (piece.getStartRow() < tgtTop) ? tgtTop : piece.getStartRow();
                            int to = (piece.getEndRow() > srcBottom) ? srcBottom : piece.getEndRow();
                            for (int q = 0; q < shift + 1; q++) {
                                if (from <= to) {
                                    if (sameLeft) {
                                        int col = srcRight + q * columns + j;
                                        resizeRule(region, from, (col > tgtRight) ? tgtRight : col,
                                                to, (col > tgtRight) ? tgtRight : col, edit);
                                    } else {
                                        int col = tgtLeft + q * columns + j - 1;
                                        resizeRule(region, from, col, to, col, edit);
                                    }
                                }
                                // Merging is skipped once a region has 1000 or more pieces, to
                                // keep the cost per step bounded.
                                if (region.getRanges().length < 1000) {
                                    region.setRanges(mergeRangesRow(region.getRanges()));
                                }
                            }
                            needsRefresh = false;
                            // Decrementing m here lets the same column index be handled again
                            // while fill[m] still has regions left in it.
                            m--;
                        }
                    }
                }
            }
        } else {
            SheetModel2[] sheets = {sheet};
            CellRange[] targets = {target};
            CellRange[] sources = {source};
            // The range change runs only when references between source and target are found.
            // After it runs, count is read again because rules may have been removed.
            Object result = sheet.getView().findReferences(sheets, targets, sheets, sources, "I", 43, true);
            if (result != null) {
                if (sameTop) {
                    applyRangeChange(srcBottom + 1, tgtLeft, shiftB, target.getColumnCount(), edit);
                    count = this.rules != null ? this.rules.size() : 0;
                    if (count == 0) return;
                } else if (srcTop > tgtTop) {
                    applyRangeChange(tgtTop, tgtLeft, shiftB, target.getColumnCount(), edit);
                    count = this.rules != null ? this.rules.size() : 0;
                    if (count == 0) return;
                }
            }
            int rowCount = source.getRowCount();
            RectRegion[][] regionGrid = new RectRegion[rowCount][count];
            int[] fill = new int[rowCount];
            for (int j = 0; j < rowCount; j++) {
                fill[j] = 0;
            }
            for (int j = 0; j < count; j++) {
                RectRegion region = (RectRegion) this.rules.get(j);
                for (int k = 0; k < rowCount; k++) {
                    if (region.relationOf(srcTop + k, tgtLeft, srcTop + k, srcRight) > 0) {
                        regionGrid[k][fill[k]] = region;
                        fill[k]++;
                    }
                }
                if (region.relationTo(source) == 0 && region.relationTo(target) > 0) {
                    CellRange piece = new CellRange();
                    piece.setStartRow(srcTop < tgtTop ? tgtTop : srcTop);
                    piece.setStartColumn(tgtLeft);
                    piece.setEndRow(tgtBottom < srcBottom ? srcBottom : tgtBottom);
                    piece.setEndColumn(tgtRight);
                    region.subtractArea(region, piece);
                }
            }
            for (int j = 1; j < shiftB + 1; j++) {
                int k = j % rowCount - 1;
                int shift = shiftB / rowCount;
                if (k == -1) k = rowCount - 1;
                for (int m = 0; m < rowCount && m >= 0; m++) {
                    if (k != m || fill[m] == 0) continue;
                    fill[m]--;
                    RectRegion region = regionGrid[m][fill[m]];
                    CellRange[] ranges2 = region.getRanges();
                    Object value = null;
                    for (int p = ranges2.length - 1; p >= 0; p--) {
                        CellRange piece = ranges2[p];
                        if (piece.intersects(source)) {
                            int from = (piece.getStartColumn() < tgtLeft) ? tgtLeft : piece.getStartColumn();
                            int to = (piece.getEndColumn() > srcRight) ? srcRight : piece.getEndColumn();
                            for (int q = 0; q < shift + 1; q++) {
                                int row;
                                if (sameTop) {
                                    row = srcBottom + q * rowCount + j;
                                } else {
                                    row = tgtTop + q * rowCount + j - 1;
                                }
                                // Rows the piece already covers are skipped, and so are rows past
                                // the target's bottom edge.
                                if ((piece.getEndRow() >= row && piece.getStartRow() <= row) || row > tgtBottom) continue;
                                if (from > to) continue;
                                if (region.getRanges().length < 1000) {
                                    resizeRule(region, row, from, row, to, edit);
                                    region.setRanges(mergeRangesRow(region.getRanges()));
                                }
                            }
                            needsRefresh = false;
                            m--;
                        }
                    }
                }
            }
        }
        if (extra.size() > 0) {
            for (int j = 0; j < extra.size(); j++) {
                this.rules.add((RectRegion) extra.get(j));
            }
        }
        Vector allRules = getRules();
        for (int j = 0; j < allRules.size(); j++) {
            mergeRedundant((RectRegion) allRules.get(j));
        }
        // If no piece was moved, the target area gets the generic range change instead.
        if (needsRefresh) {
            applyRangeChange(target.getStartRow(), target.getStartColumn(), target.getRowCount(), target.getColumnCount(), edit);
        }
    }

    /**
     * Removes count rows starting at row from every range in the region, limited to columns
     * startCol to endCol when startCol >= 0. It returns null when the region's only range is
     * deleted in full. Ranges that span all 1048576 rows are left alone.
     */
    private RectRegion deleteRangeFromDoor(int row, int count, int startCol, int endCol, RectRegion region) {
        CellRange[] ranges = region.getRanges();
        for (int k = ranges.length - 1; k >= 0; k--) {
            CellRange range = ranges[k];
            // skip ranges spanning every row
            if (range.getRowCount() == 1048576) continue;
            int lastRow = row + count - 1;
            int rangeTop = range.getFirstRow();
            int rangeBottom = range.getLastRow();
            int rowSpan = rangeBottom - rangeTop + 1;
            if (row > range.getLastRow() || (startCol >= 0 && (startCol > range.getLastColumn() || endCol < range.getFirstColumn())))
                continue;
            // This range lies wholly below the deleted rows' start. Columns outside the deletion
            // are split off into new pieces that stay in place, while the covered columns move up
            // by count.
            if (rangeTop > row && rangeBottom > lastRow) {
                if (rangeTop >= lastRow) {
                    if (startCol < 0 || (startCol <= range.getFirstColumn() && endCol >= range.getLastColumn())) {
                        range.setStartRow(rangeTop - count);
                        range.setEndRow(rangeBottom - count);
                    } else if (startCol > range.getFirstColumn() && endCol >= range.getLastColumn()) {
                        CellRange added = new CellRange(rangeTop, range.getFirstColumn(), rangeBottom, startCol - 1);
                        CellRange[] old1 = region.getRanges();
                        CellRange[] new2 = new CellRange[old1.length + 1];
                        System.arraycopy(old1, 0, new2, 0, old1.length);
                        new2[old1.length] = added;
                        range.setStartRow(rangeTop - count);
                        range.setEndRow(rangeBottom - count);
                        range.setStartColumn(startCol);
                        region.setRanges(new2);
                    } else if (startCol <= range.getFirstColumn()) {
                        CellRange added = new CellRange(rangeTop, endCol + 1, rangeBottom, range.getLastColumn());
                        CellRange[] old1 = region.getRanges();
                        CellRange[] new2 = new CellRange[old1.length + 1];
                        System.arraycopy(old1, 0, new2, 0, old1.length);
                        new2[old1.length] = added;
                        range.setStartRow(rangeTop - count);
                        range.setEndRow(rangeBottom - count);
                        range.setEndColumn(endCol);
                        region.setRanges(new2);
                    } else if (endCol < range.getLastColumn()) {
                        CellRange added = new CellRange(rangeTop, range.getFirstColumn(), rangeBottom, startCol - 1);
                        CellRange added2 = new CellRange(rangeTop, endCol + 1, rangeBottom, range.getLastColumn());
                        CellRange[] old1 = region.getRanges();
                        CellRange[] new2 = new CellRange[old1.length + 2];
                        System.arraycopy(old1, 0, new2, 0, old1.length);
                        new2[old1.length] = added;
                        new2[old1.length + 1] = added2;
                        range.setStartRow(rangeTop - count);
                        range.setEndRow(rangeBottom - count);
                        range.setStartColumn(startCol);
                        range.setEndColumn(endCol);
                        region.setRanges(new2);
                    }
                } else {
                    range.setStartRow(row);
                    range.setEndRow(rangeBottom - count);
                }
            } else if (rangeTop >= row && rangeBottom <= lastRow) {
                // The deleted rows cover this range completely. The array is shortened by one from
                // the end, so the last element is the one dropped.
                if (ranges.length == 1) {
                    return null;
                }
                CellRange[] old1 = region.getRanges();
                CellRange[] new2 = new CellRange[old1.length - 1];
                System.arraycopy(old1, 0, new2, 0, new2.length);
                region.setRanges(new2);
            } else if (rangeTop < row && rangeBottom >= lastRow) {
                // The deletion falls inside this range, so the range shrinks by count rows. For
                // example, rows 5 to 14 with 3 rows deleted at row 8 become rows 5 to 11.
                range.setEndRow(rangeTop + (rowSpan - count) - 1);
            } else if (rangeTop < row && rangeBottom < lastRow && rangeBottom > row) {
                range.setEndRow(row - 1);
            }
        }
        // The array read at the start is the one merged here, so pieces added or removed in the
        // loop above do not show up in the result.
        region.setRanges(mergeRangesColumn(ranges));
        return region;
    }

    public int lookupResultIndex(int row, int col) {
        Vector matches = getMatchingRules(row, col, 1);
        if (matches == null) return -1;
        Object value = CellLookup.resolveValue(sheet.getCellValue(row, col));
        // Only numeric cell values can fall into a threshold band. Text, empty cells and errors
        // give -1.
        if (!(value instanceof Number)) return -1;
        double doubleValue = ((Number) value).doubleValue();
        // order the matching rules by priority
        Vector sorted = (Vector) matches.clone();
        for (int a = 0; a < sorted.size(); a++) {
            for (int b = a; b < sorted.size(); b++) {
                RangeSelection rangeA = (RangeSelection) sorted.get(a);
                RangeSelection rangeB = (RangeSelection) sorted.get(b);
                if (rangeA.getFormat().priority > rangeB.getFormat().priority) {
                    RangeSelection swap = (RangeSelection) rangeA.clone();
                    sorted.set(a, rangeB);
                    sorted.set(b, swap);
                }
            }
        }
        for (RangeSelection selection : (Vector<RangeSelection>) sorted) {
            if (selection.getFormat().getType() != 3) continue;
            int result = matchCondition(doubleValue, row, col, selection);
            // Zero or negative results are treated as no match, and the next rule by priority is
            // tried.
            if (result > 0) return result;
        }
        return -1;
    }

    // Walks the thresholds in order and returns the result of the band the value falls in.
    private int matchCondition(double value, int row, int col, RangeSelection selection) {
        DoorCondition cond = (DoorCondition) selection.getFormat();
        Double[] thresholds = getSortedNumericValues(cond);
        if (thresholds == null) return -1;
        // Each threshold is resolved to a number before it is compared; if any threshold in the
        // chain does not resolve to a Number, the whole match gives -1 rather than falling through
        // to a later band.
        int tp0 = cond.getValueType(0);
        int op0 = cond.getOperator(0);
        int rs0 = cond.getResult(0);
        Object ob0 = CondFormatPainter.resolveThreshold(tp0, cond.getValue(0),
                thresholds, sheet, selection.getMinRow(), selection.getMinCol(), row, col);
        if (!(ob0 instanceof Number)) return -1;
        double n0 = ((Number) ob0).doubleValue();
        // Band 0 is the top band. Operator 4 is a strict greater-than test and operator 6 is
        // greater-or-equal, so with n0 = 80 and op0 = 4 a value of 80 misses this band and 80.1
        // hits it.
        if ((op0 == 4 && value > n0) || (op0 == 6 && value >= n0)) return rs0;
        int tp1 = cond.getValueType(1);
        int op1 = cond.getOperator(1);
        int rs1 = cond.getResult(1);
        Object v1 = CondFormatPainter.resolveThreshold(tp1, cond.getValue(1),
                thresholds, sheet, selection.getMinRow(), selection.getMinCol(), row, col);
        if (!(v1 instanceof Number)) return -1;
        double n1 = ((Number) v1).doubleValue();
        // A value lands in band 1 only when it fails band 0's test and passes band 1's, so bands
        // are checked from the highest threshold downward.
        if ((op0 == 4 && value <= n0 || op0 == 6 && value < n0) &&
                (op1 == 4 && value > n1 || op1 == 6 && value >= n1)) return rs1;
        int spare0 = -1;
        int spare1 = -1;
        int rs2 = cond.getResult(2);
        Object ob2 = cond.getValue(2);
        if (ob2 != null) {
            int tp2 = cond.getValueType(2);
            int op2 = cond.getOperator(2);
            Object v2 = CondFormatPainter.resolveThreshold(tp2, ob2,
                    thresholds, sheet, selection.getMinRow(), selection.getMinCol(), row, col);
            if (!(v2 instanceof Number)) return -1;
            double n2 = ((Number) v2).doubleValue();
            if ((op1 == 4 && value <= n1 || op1 == 6 && value < n1) &&
                    (op2 == 4 && value > n2 || op2 == 6 && value >= n2)) return rs2;
            Object ob3 = cond.getValue(3);
            int spare2 = -1;
            int spare3 = -1;
            int rs3 = cond.getResult(3);
            if (ob3 != null) {
                int tp3 = cond.getValueType(3);
                int op3 = cond.getOperator(3);
                Object v3 = CondFormatPainter.resolveThreshold(tp3, ob3,
                        thresholds, sheet, selection.getMinRow(), selection.getMinCol(), row, col);
                if (!(v3 instanceof Number)) return -1;
                double n3 = ((Number) v3).doubleValue();
                if ((op2 == 4 && value <= n2 || op2 == 6 && value < n2) &&
                        (op3 == 4 && value > n3 || op3 == 6 && value >= n3)) return rs3;
                Object ob4 = cond.getValue(4);
                int spare4 = -1;
                int spare5 = -1;
                int rs4 = cond.getResult(4);
                if (ob4 != null) {
                    int tp4 = cond.getValueType(4);
                    int op4 = cond.getOperator(4);
                    Object v4 = CondFormatPainter.resolveThreshold(tp4, ob4,
                            thresholds, sheet, selection.getMinRow(), selection.getMinCol(), row, col);
                    if (!(v4 instanceof Number)) return -1;
                    double n4 = ((Number) v4).doubleValue();
                    if ((op3 == 4 && value <= n3 || op3 == 6 && value < n3) &&
                            (op4 == 4 && value > n4 || op4 == 6 && value >= n4)) return rs4;
                    // With five thresholds, the slot after the last threshold is never read; a
                    // value below n4 returns rs4, the same result as the band above it.
                    if (op4 == 4 && value <= n4 || op4 == 6 && value < n4) return rs4;
                } else {
                    if (op3 == 4 && value <= n3 || op3 == 6 && value < n3) return rs3;
                }
            } else {
                // With three thresholds, a value below the last one returns rs3, the result of the
                // slot after threshold 2.
                if (op2 == 4 && value <= n2 || op2 == 6 && value < n2) return rs3;
            }
        } else {
            // With only two thresholds, a value below the second one takes the third result slot,
            // rs2, even though value 2 is null.
            if (op1 == 4 && value <= n1 || op1 == 6 && value < n1) return rs2;
        }
        return -1;
    }

    /**
     * Builds one compound edit that first records a swap of the sheet's range list and then
     * applies the controller's rule group. setTopRank is called on the holder's only slot before
     * the attrs are passed on.
     */
    public void applyEdit(CondFormatController controller, CellRange range, int row, int col) {
        ConditionalRule[] holder = new ConditionalRule[1];
        CellAttrs cellAttrs = new CellAttrs(holder);
        CompoundEdit edit = new CompoundEdit();
        Vector items = sheet.getRangeList();
        edit.addEdit(new ListSwapAction(sheet, items, 1));
        setTopRank(holder[0]);
        controller.applyRuleGroup(sheet, cellAttrs, edit);
    }
}
