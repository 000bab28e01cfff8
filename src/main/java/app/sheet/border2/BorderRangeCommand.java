package app.sheet.border2;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import sheet.edit.ActionList;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;
import app.format2.IntList;
import app.sheet.edit2.RangeHelper;
import app.sheet.edit2.RangeShifter;
import app.sheet.edit2.RefCache;
import formula.eval.CellDrawing;
import sheet.formula.text.DependentEntry;
import sheet.formula.text.token.FormulaToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shifts the dependent entries and the ranges of the given sheets around the
 * given bounds, and restores them on undo.
 */
public class BorderRangeCommand extends Command {

    private static final int EDGE_ROW = 0;
    private static final int EDGE_COL = 1;
    private static final int EDGE_BOTH = 2;

    private CellRange[] bounds;     // reference boundary ranges
    private int[] indices;          // sheet indices to process
    private ArrayList[] originalLists;  // entries as read from the sheets
    private ArrayList[] workingLists;   // entries with adjusted positions
    private ArrayList[] pendingLists;   // ranges split by partitionRanges
    private SpreadsheetView sheet;
    private RangeShifter listener;
    private boolean overflow;
    private boolean reversed;
    private boolean combined;
    private boolean rowMode;
    private int mode;
    private int count;

    /**
     * Constructor
     *
     * @param indices sheet indices
     * @param bounds reference ranges
     * @param combined process within region intersection
     * @param reversed whether the bounds are added instead of removed
     * @param rowMode whether operating rows
     */
    public BorderRangeCommand(SpreadsheetView sheet, int[] indices, CellRange[] bounds,
                              boolean combined, boolean reversed, boolean rowMode) {
        this(sheet, indices, bounds, combined, reversed, rowMode, null);
    }

    /**
     * Constructor
     *
     * @param indices sheet indices
     * @param bounds reference ranges
     * @param combined process within region intersection
     * @param reversed whether the bounds are added instead of removed
     * @param rowMode whether operating rows
     * @param listener notified on undo, may be null
     */
    public BorderRangeCommand(SpreadsheetView sheet, int[] indices, CellRange[] bounds,
                              boolean combined, boolean reversed, boolean rowMode, RangeShifter listener) {
        this.sheet = sheet;
        this.indices = indices;
        this.combined = combined;
        this.reversed = reversed;
        this.rowMode = rowMode;
        this.listener = listener;

        this.bounds = new CellRange[bounds.length];
        System.arraycopy(bounds, 0, this.bounds, 0, bounds.length);

        count = indices.length;
        originalLists = new ArrayList[count];
        workingLists = new ArrayList[count];
        pendingLists = new ArrayList[count];

        if (combined) {
            mode = EDGE_BOTH;
        } else if (rowMode) {
            mode = EDGE_ROW;
        } else {
            mode = EDGE_COL;
        }

        loadRanges();
    }

    /**
     * Applies the adjusted entries and ranges for the first time.
     */
    public void commitChanges() {
        writeRanges(workingLists, workingLists);
        applyLists(workingLists, pendingLists, false);
    }


    /**
     * Generate compound edit command for the removed and moved ranges.
     *
     * @return the compound edit, or null if it is empty
     */
    public ActionList buildCommand() {
        CompoundEdit compound = new CompoundEdit();

        AppContext2 ctx = this.sheet.getDocument().getApp();
        String name = this.sheet.getDocument().getTitle();

        for (int i = count - 1; i >= 0; i--) {
            int index = indices[i];
            ArrayList pendingData = pendingLists[i];

            if (pendingData != null) {
                CellRange[] originalRanges = (CellRange[]) pendingData.get(0);
                CellRange[] modifiedRanges = (CellRange[]) pendingData.get(2);

                compound.addEdit(RangeHelper.buildRangeEdit(ctx, name, index, originalRanges, false));

                compound.addEdit(RangeHelper.buildRangeEdit(ctx, name, index, modifiedRanges, false));
            }
        }

        compound.end();
        return compound.isEmpty() ? null : compound;
    }

    @Override
    public boolean undo() {
        super.undo();

        this.applyChanges(true);

        if (this.listener != null) {
            this.listener.shiftCells(true);
        }

        return true;
    }

    @Override
    public boolean redo() {
        super.redo();

        this.applyChanges(false);

        return true;
    }

    /**
     * Apply the dependent cell relocation to the model.
     *
     * @param toRight true to restore the original state, false to apply the adjusted one
     */
    private void applyChanges(boolean toRight) {
        if (toRight) {
            this.writeRanges(this.workingLists, this.originalLists);
            this.applyLists(this.originalLists, this.pendingLists, toRight);
        } else {
            this.writeRanges(this.workingLists, this.workingLists);
            this.applyLists(this.workingLists, this.pendingLists, toRight);
        }
    }

    /**
     * Publish dependent cell list to corresponding sheet model.
     *
     * @param fromLists the entries whose ranges are written
     * @param toLists the entries whose formula and reference cells are used
     */
    private void writeRanges(ArrayList[] fromLists, ArrayList[] toLists) {
        String name = this.sheet.getDocument().getTitle();

        for (int i = this.count - 1; i >= 0; i--) {
            int index = this.indices[i];
            ArrayList modifiedData = fromLists[i];

            if (modifiedData != null) {
                ArrayList savedData = toLists[i];

                for (int j = modifiedData.size() - 1; j >= 0; j--) {
                    DependentEntry original = (DependentEntry) savedData.get(j);
                    FormulaToken[] saved = CellDrawing.buildRangeTokens(original.getType(), original.getFormulaRow(),
                            original.getFormulaColumn(), original.getRefRow(), original.getRefColumn());

                    DependentEntry entry = (DependentEntry) modifiedData.get(j);
                    RefCache.applyRefStyles(this.sheet.getDocument().getApp(), name, index,
                            entry.getStartRow(), entry.getStartColumn(), entry.getEndRow(), entry.getEndColumn(), saved);
                }
            }
        }
    }

    /**
     * Maps each entry by its reference key.
     */
    private static HashMap indexByKey(ArrayList data) {
        HashMap map = new HashMap(data.size());

        for (int i = data.size() - 1; i >= 0; i--) {
            Object element = data.get(i);
            DependentEntry entry = (DependentEntry) element;
            map.put(RefCache.buildRefKey(entry.getBookName(), entry.getSheetIndex(), entry.getStartRow(),
                    entry.getStartColumn()), element);
        }

        return map;
    }

    /**
     * Apply the dependent cells and the split ranges to the model.
     *
     * @param metaData dependent cells
     * @param labels ranges split by partitionRanges
     * @param toRight true to restore the original state, false to apply the adjusted one
     */
    private void applyLists(ArrayList[] metaData, ArrayList[] labels, boolean toRight) {
        AppContext2 ctx = this.sheet.getDocument().getApp();
        String name = this.sheet.getDocument().getTitle();

        for (int i = this.count - 1; i >= 0; i--) {
            int index = indices[i];

            ArrayList dependentCells = metaData[i];

            if (dependentCells != null) {
                HashMap lookup = indexByKey(dependentCells);
                RefCache.applyRefs(ctx, name, index, lookup);
            }

            ArrayList printLabels = labels[i];

            if (printLabels != null) {
                CellRange[] originalRanges = (CellRange[]) printLabels.get(0);
                int[] modifiedRanges = (int[]) printLabels.get(1);

                CellRange[] modifiedLabels = (CellRange[]) printLabels.get(2);
                int[] originalLabels = (int[]) printLabels.get(3);

                int dx = ((Integer) printLabels.get(4)).intValue();
                int dy = ((Integer) printLabels.get(5)).intValue();

                if (toRight) {
                    RangeHelper.updateRanges(ctx, name, index, modifiedLabels, false);
                    RangeHelper.shiftRanges(ctx, name, index, originalLabels, -dx, -dy);
                    RangeHelper.insertRanges(ctx, name, index, modifiedRanges, originalRanges, false);
                } else {
                    RangeHelper.extractRanges(ctx, name, index, modifiedRanges, false);
                    RangeHelper.shiftRanges(ctx, name, index, originalLabels, dx, dy);
                    RangeHelper.updateRanges(ctx, name, index, modifiedLabels, true);
                }
            }
        }
    }

    /**
     * Collect dependent cells and range data to the lists.
     */
    private void loadRanges() {
        String name = this.sheet.getDocument().getTitle();

        for (int i = this.count - 1; i >= 0; i--) {
            int index = this.indices[i];

            int[] labels = (int[]) this.sheet.getDoorValue(index, 210, 14);
            if (labels != null) {
                ArrayList list = new ArrayList(3);

                for (int j = 0; j < labels.length; j++) {
                    Object[] info = this.sheet.getDoorValues(index, labels[j]);
                    int[] numbers = (int[]) info[0];

                    DependentEntry entry = new DependentEntry();
                    entry.setBookName(name);
                    entry.setSheetIndex(index);
                    entry.setType(numbers[0]);
                    entry.setStartRow(numbers[1]);
                    entry.setStartColumn(numbers[2]);
                    entry.setEndRow(numbers[3]);
                    entry.setEndColumn(numbers[4]);
                    entry.setFormulaRow(numbers[5]);
                    entry.setFormulaColumn(numbers[6]);
                    entry.setRefRow(numbers[7]);
                    entry.setRefColumn(numbers[8]);
                    list.add(entry);
                }

                this.originalLists[i] = list;
                this.workingLists[i] = this.cloneAdjusted(list);
            } else {
                this.originalLists[i] = null;
                this.workingLists[i] = null;
            }

            Object[] combined = this.sheet.getDoorValues(index, 213);
            if (combined != null && combined.length != 0) {
                ArrayList list = new ArrayList();
                int k = this.sheet.countDoorValues(index, 213);

                for (int m = 0; m < k; m++) {
                    CellRange range = (CellRange) combined[m];

                    if (range != null) {
                        list.add(range);
                    }
                }

                this.pendingLists[i] = this.partitionRanges(list);
            } else {
                this.pendingLists[i] = null;
            }
        }
    }

    /**
     * Adjust the position of the dependent cell in the cloned data.
     *
     * @param source the entries to clone
     * @return the adjusted clones
     */
    private ArrayList cloneAdjusted(ArrayList source) {
        int dx = 0;
        int dy = 0;

        int size = source.size();
        ArrayList cloned = new ArrayList(size);

        for (int i = 0; i < size; i++) {
            DependentEntry entry = (DependentEntry) ((DependentEntry) source.get(i)).clone();
            int type = entry.getType();

            // formula row, column
            int row = entry.getFormulaRow();
            int col = entry.getFormulaColumn();
            CellRange range = new CellRange(row, col, row, col);
            this.clampToBounds(range);
            row = range.getStartRow();
            col = range.getStartColumn();
            entry.setFormulaRow(row);
            entry.setFormulaColumn(col);

            // reference row, column
            if (type == 2) {
                row = entry.getRefRow();
                col = entry.getRefColumn();
                range = new CellRange(row, col, row, col);
                this.clampToBounds(range);
                row = range.getStartRow();
                col = range.getStartColumn();
                entry.setRefRow(row);
                entry.setRefColumn(col);
            }

            // reference range
            int top = entry.getStartRow();
            int left = entry.getStartColumn();
            int bottom = entry.getEndRow();
            int right = entry.getEndColumn();
            range = new CellRange(top, left, bottom, right);
            this.clampToBounds(range);
            top = range.getStartRow();
            left = range.getStartColumn();
            bottom = range.getEndRow();
            right = range.getEndColumn();
            entry.setStartRow(top);
            entry.setStartColumn(left);
            entry.setEndRow(bottom);
            entry.setEndColumn(right);

            cloned.add(entry);
        }

        return cloned;
    }

    /**
     * Splits the ranges into those that are removed by the adjustment and
     * those that are moved by it. Unchanged ranges are left out.
     *
     * @param source the ranges
     * @return removed ranges, their positions in source, moved ranges, their
     *   positions in source, and the row and column offset of the first moved range
     */
    private ArrayList partitionRanges(ArrayList source) {
        ArrayList data = new ArrayList();

        ArrayList vList = new ArrayList();
        IntList vOff = new IntList();

        ArrayList cList = new ArrayList();
        IntList cOff = new IntList();

        int dx = 0;
        int dy = 0;

        for (int i = 0, length = source.size(); i < length; i++) {
            CellRange range = (CellRange) source.get(i);
            CellRange adjusted = (CellRange) range.clone();
            this.clampToBounds(adjusted);

            if (adjusted.getEndRow() == -1) {
                vList.add(range);
                vOff.add(i);
            } else if (!adjusted.isSameRange(range)) {
                cList.add(range);
                cOff.add(i);

                if (dx == 0) {
                    dx = adjusted.getStartRow() - range.getStartRow();
                    dy = adjusted.getStartColumn() - range.getStartColumn();
                }
            }
        }

        data.add(vList.toArray(new CellRange[vList.size()]));
        data.add(vOff.toArray());

        data.add(cList.toArray(new CellRange[cList.size()]));
        data.add(cOff.toArray());

        data.add(Integer.valueOf(dx));
        data.add(Integer.valueOf(dy));

        return data;
    }

    /**
     * Adjust the location of the range; a range that falls inside removed
     * bounds gets -1 as its rows or columns.
     *
     * @param range the range to adjust in place
     */
    private void clampToBounds(CellRange range) {
        int firstRow = range.getStartRow();
        int firstCol = range.getStartColumn();
        int lastRow = range.getEndRow();
        int lastCol = range.getEndColumn();

        if (firstRow < 0 || firstCol < 0) {
            return;
        }

        overflow = false;
        int delta;

        switch (mode) {
            case EDGE_ROW:
                if (firstRow == 0 && lastRow == 1048575) {
                    return;
                }
                delta = this.adjustOffset(range, true);
                if (!overflow) {
                    range.setStartRow(firstRow + delta);
                    range.setEndRow(lastRow + delta);
                } else {
                    range.setStartRow(-1);
                    range.setEndRow(-1);
                }
                break;

            case EDGE_BOTH:
                delta = this.adjustOffset(range, true);
                if (overflow) {
                    range.setStartRow(-1);
                    range.setEndRow(-1);
                } else {
                    if (this.rowMode) {
                        if (firstRow == 0 && lastRow == 1048575) {
                            return;
                        }
                        range.setStartRow(firstRow + delta);
                        range.setEndRow(lastRow + delta);
                    } else {
                        if (firstCol == 0 && lastCol == 16383) {
                            return;
                        }
                        range.setStartColumn(firstCol + delta);
                        range.setEndColumn(lastCol + delta);
                    }
                }
                break;

            case EDGE_COL:
                if (firstCol == 0 && lastCol == 16383) {
                    return;
                }
                delta = this.adjustOffset(range, true);
                if (!overflow) {
                    range.setStartColumn(firstCol + delta);
                    range.setEndColumn(lastCol + delta);
                } else {
                    range.setStartColumn(-1);
                    range.setEndColumn(-1);
                }
                break;
        }
    }

    /**
     * Calculate the offset of a range against the bounds.
     *
     * @param range the reference range
     * @param ignoreBound whether to measure from the start of the range
     *
     * @return the offset, the value could be negative
     */
    private int adjustOffset(CellRange range, boolean ignoreBound) {
        int result = 0;

        switch (mode) {
            case EDGE_ROW:
                result = this.rowOverlap(range, ignoreBound);
                break;

            case EDGE_COL:
                result = this.colOverlap(range, ignoreBound);
                break;

            case EDGE_BOTH:
                if (rowMode) {
                    result = this.rowOverlapWithin(range, ignoreBound);
                } else {
                    result = this.colOverlapWithin(range, ignoreBound);
                }
                break;

        }

        if (!this.reversed) {
            result = -result;
        }

        return result;
    }

    /**
     * Calculate the row offset of a range against the bounds.
     *
     * @param range the reference range
     * @param ignoreBound whether to measure from the start of the range
     * @return the offset
     */
    private int rowOverlap(CellRange range, boolean ignoreBound) {
        int row = ignoreBound ? range.getStartRow() : range.getEndRow();
        int offset = 0;

        for (int i = 0, length = this.bounds.length; i < length; i++) {
            CellRange bounds = this.bounds[i];
            if (row < bounds.getStartRow()) {
                continue;
            }

            if (this.reversed) {
                offset += bounds.getEndRow() - bounds.getStartRow() + 1;
                continue;
            }

            if (ignoreBound) {
                if (range.getEndRow() <= bounds.getEndRow()) {
                    this.overflow = true;
                } else if (row > bounds.getEndRow()) {
                    offset += bounds.getEndRow() - bounds.getStartRow() + 1;
                } else {
                    offset += row - bounds.getStartRow();
                }
            } else if (row > bounds.getEndRow()) {
                offset += bounds.getEndRow() - bounds.getStartRow() + 1;
            } else {
                offset += row - bounds.getStartRow() + 1;
            }
        }

        if (this.reversed && (row + offset > 1048575)) {
            this.overflow = true;
        }

        return offset;
    }

    /**
     * Calculate the column offset of a range against the bounds.
     *
     * @param range the reference range
     * @param ignoreBound whether to measure from the start of the range
     * @return the offset
     */
    private int colOverlap(CellRange range, boolean ignoreBound) {
        int col = ignoreBound ? range.getStartColumn() : range.getEndColumn();
        int offset = 0;

        for (int i = 0, length = this.bounds.length; i < length; i++) {
            CellRange bounds = this.bounds[i];
            if (col < bounds.getStartColumn()) {
                continue;
            }

            if (this.reversed) {
                offset += bounds.getEndColumn() - bounds.getStartColumn() + 1;
                continue;
            }

            if (ignoreBound) {
                if (range.getEndColumn() <= bounds.getEndColumn()) {
                    this.overflow = true;
                } else if (col > bounds.getEndColumn()) {
                    offset += bounds.getEndColumn() - bounds.getStartColumn() + 1;
                } else {
                    offset += col - bounds.getStartColumn();
                }
            } else if (col > bounds.getEndColumn()) {
                offset += bounds.getEndColumn() - bounds.getStartColumn() + 1;
            } else {
                offset += col - bounds.getStartColumn() + 1;
            }
        }

        if (this.reversed && (col + offset > 16383)) {
            this.overflow = true;
        }

        return offset;
    }

    /**
     * Calculate the row offset of a range against the bounds whose columns
     * contain the range's columns.
     *
     * @param range the reference range
     * @param ignoreBound whether to measure from the start of the range
     * @return the offset
     */
    private int rowOverlapWithin(CellRange range, boolean ignoreBound) {
        int row = ignoreBound ? range.getStartRow() : range.getEndRow();
        int offset = 0;

        for (int i = 0, length = this.bounds.length; i < length; i++) {
            CellRange bounds = this.bounds[i];
            if (row < bounds.getStartRow()) {
                continue;
            }

            if (range.getStartColumn() < bounds.getStartColumn()) {
                continue;
            } else if (range.getEndColumn() > bounds.getEndColumn()) {
                continue;
            }

            if (this.reversed) {
                offset += bounds.getEndRow() - bounds.getStartRow() + 1;
                continue;
            }

            if (ignoreBound) {
                if (range.getEndRow() <= bounds.getEndRow()) {
                    this.overflow = true;
                } else if (row > bounds.getEndRow()) {
                    offset += bounds.getEndRow() - bounds.getStartRow() + 1;
                } else {
                    offset += row - bounds.getStartRow();
                }
            } else if (row > bounds.getEndRow()) {
                offset += bounds.getEndRow() - bounds.getStartRow() + 1;
            } else {
                offset += row - bounds.getStartRow() + 1;
            }
        }

        if (this.reversed && (row + offset > 1048575)) {
            this.overflow = true;
        }

        return offset;
    }

    /**
     * Calculate the column offset of a range against the bounds whose rows
     * contain the range's rows.
     *
     * @param range the reference range
     * @param ignoreBound whether to measure from the start of the range
     * @return the offset
     */
    private int colOverlapWithin(CellRange range, boolean ignoreBound) {
        int col = ignoreBound ? range.getStartColumn() : range.getEndColumn();
        int offset = 0;

        for (int i = 0, length = this.bounds.length; i < length; i++) {
            CellRange bounds = this.bounds[i];
            if (col < bounds.getStartColumn()) {
                continue;
            }

            if (range.getStartRow() < bounds.getStartRow()) {
                continue;
            } else if (range.getEndRow() > bounds.getEndRow()) {
                continue;
            }

            if (this.reversed) {
                offset += bounds.getEndColumn() - bounds.getStartColumn() + 1;
                continue;
            }

            if (ignoreBound) {
                if (range.getEndColumn() <= bounds.getEndColumn()) {
                    this.overflow = true;
                } else if (col > bounds.getEndColumn()) {
                    offset += bounds.getEndColumn() - bounds.getStartColumn() + 1;
                } else {
                    offset += col - bounds.getStartColumn();
                }
            } else if (col > bounds.getEndColumn()) {
                offset += bounds.getEndColumn() - bounds.getStartColumn() + 1;
            } else {
                offset += col - bounds.getStartColumn() + 1;
            }
        }

        if (this.reversed && (col + offset > 16383)) {
            this.overflow = true;
        }

        return offset;
    }
}
