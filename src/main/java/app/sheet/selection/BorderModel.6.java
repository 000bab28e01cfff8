package app.sheet.selection;

import emo.doors.Disposable;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.AppContext2;

import app.sheet.view.SheetView;
import app.sheet.edit.SheetUtil;
import app.macro.support.color.ColorSetter;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

public class BorderModel implements Disposable, SheetHost, Updatable {
    private CellSelection model;
    private SheetView sheetView;
    private AppContext2 eventHandler;
    private boolean active = false;
    private boolean autoScroll = false;
    private static int cursorState;
    private static int pendingState;
    private static int dragState;
    private String tipText;
    private Rectangle tipBounds = new Rectangle(0, 0, 0, BorderModel.handleSize2);
    private static final int FLAG_ACTIVE = 1;
    private CellRange[] ranges;
    private CellRange activeRange;
    private int activeIndex;
    /**
     * Row and column of the anchor cell. Both being -1 is read as "no anchor" by the extend
     * methods.
     */
    private int anchorX;
    private int anchorY;
    private int anchorIndex;
    private int lastHitIndex;
    private int anchorColStart;
    private Image cursorImage;
    private int cachedState;
    private int[] sizes;
    private int dragRight;
    private int dragStartRow2;
    private int dragStartCol;
    private int lastCol;
    private Rectangle dirtyRect;
    private int dragType = -1;
    private boolean dirty;
    private boolean insideSelection;
    private boolean extendMode;
    private boolean colEdgeMoved;
    private boolean columnSelecting;

    public void selectCell(int row, int col, boolean scroll) {
        selectRange(row, col, row, col, scroll, 8);
    }

    public void selectCellWithMode(int row, int col, int flags) {
        selectRange(row, col, row, col, true, flags);
    }

    private void selectRange(int startRow, int startCol, int endRow, int endCol, boolean scroll, int flags) {
        applySelectionRange(startRow, startCol, endRow, endCol, -1, -1, scroll, flags);
    }

    private void applySelectionRange(int startRow, int startCol, int endRow, int endCol, int anchorRow, int anchorCol, boolean scroll, int flags) {
        // Any coordinate outside rows 0-1048575 or columns 0-16383 makes the call do nothing.
        if (startRow < 0 || startCol < 0 || startRow > 1048575 || startCol > 16383 || endRow < 0 || endCol < 0 || endRow > 1048575 || endCol > 16383) {
            return;
        }
        // The range may already have grown over merged cells, so the selectable check and the
        // rectangle both use the grown range.
        CellRange range = findOrCreateDoor(startRow, startCol, endRow, endCol);
        if (!sheetView.isSelectable(range)) {
            return;
        }
        Rectangle rect = toRectangle(range);
        // An anchor outside the range, including the -1 passed by selectRange, falls back to the
        // range's top-left cell.
        if (anchorRow < startRow || anchorRow > endRow || anchorCol < startCol || anchorCol > endCol) {
            anchorRow = range.getStartRow();
            anchorCol = range.getStartColumn();
        }
        // anchorX always holds the row and anchorY the column. The other methods read them that
        // way.
        this.anchorX = anchorRow;
        this.anchorY = anchorCol;
        this.model.select(range, rect, anchorRow, anchorCol, flags);
        commitSelection(scroll);
        ColorSetter.update(sheetView.getDocument(), model.getSelection(), sheetView.getOffsetX(), sheetView.getOffsetY());
    }

    private Rectangle toRectangle(CellRange range) {
        int startRow = range.getStartRow();
        int startCol = range.getStartColumn();
        int endRow = range.getEndRow();
        int endCol = range.getEndColumn();
        int gridIndex = this.sheetView.getPaneIndex();
        return new Rectangle(this.sheetView.getColumnX(gridIndex, startCol, false), this.sheetView.getRowY(gridIndex, startRow, false), this.sheetView.getColumnsWidth(startCol, endCol), this.sheetView.getRowsHeight(startRow, endRow));
    }

    /**
     * Returns the range clamped to the sheet; a whole-row or whole-column range is replaced by a
     * merged range that holds it, any other range is grown over the merged ranges it overlaps.
     */
    public CellRange findOrCreateDoor(int startRow, int startCol, int endRow, int endCol) {
        // Only upper bounds are clamped here; negative values pass through unchanged.
        if (startRow > 1048575) {
            startRow = 1048575;
        }
        if (endRow > 1048575) {
            endRow = 1048575;
        }
        if (startCol > 16383) {
            startCol = 16383;
        }
        if (endCol > 16383) {
            endCol = 16383;
        }
        // Start and end are swapped so that start is never after end. For example, (5, 3, 2, 1)
        // becomes rows 2-5, columns 1-3.
        if (startRow > endRow) {
            int temp = startRow;
            startRow = endRow;
            endRow = temp;
        }
        if (startCol > endCol) {
            int temp = startCol;
            startCol = endCol;
            endCol = temp;
        }
        Vector vector = this.sheetView.getSheet().getMergedRanges();
        // A range covering whole rows or whole columns is not grown. If one merged range holds it
        // entirely, that list element itself is returned rather than a new CellRange.
        if (startRow == 0 && endRow == 1048575 || startCol == 0 && endCol == 16383) {
            if (vector != null) {
                for (Iterator iterator = vector.iterator(); iterator.hasNext();) {
                    CellRange cellRange = (CellRange) iterator.next();
                    if (startRow >= cellRange.getStartRow() && endRow <= cellRange.getEndRow() && startCol >= cellRange.getStartColumn() && endCol <= cellRange.getEndColumn()) {
                        return cellRange;
                    }
                }
            }
            return new CellRange(startRow, startCol, endRow, endCol);
        }
        if (vector == null || vector.size() == 0) {
            return new CellRange(startRow, startCol, endRow, endCol);
        }
        // Growing over one merged range can make the range overlap another that the scan has
        // already passed, so the scan repeats until no bound moves. For example, a cell at row 5,
        // column 2, with merges A (rows 4-6, columns 2-3) and B (rows 6-8, columns 3-4), first
        // grows to rows 4-6, columns 2-3, and then to rows 4-8, columns 2-4. It ends because
        // bounds only move outward and never past a merged range's edge.
        boolean flag = true;
        while (flag) {
            flag = false;
            for (int i = vector.size() - 1; i >= 0; i--) {
                CellRange cellRange = (CellRange) vector.get(i);
                int curStartRow = cellRange.getStartRow();
                int curStartCol = cellRange.getStartColumn();
                int curEndRow = cellRange.getEndRow();
                int curEndCol = cellRange.getEndColumn();
                // The overlap test is inclusive at both ends, so a merge that only touches the
                // range's edge row or column still counts.
                if (startRow <= curEndRow && endRow >= curStartRow && startCol <= curEndCol && endCol >= curStartCol) {
                    if (curStartRow < startRow) {
                        startRow = curStartRow;
                        flag = true;
                    }
                    if (curStartCol < startCol) {
                        startCol = curStartCol;
                        flag = true;
                    }
                    if (curEndRow > endRow) {
                        endRow = curEndRow;
                        flag = true;
                    }
                    if (curEndCol > endCol) {
                        endCol = curEndCol;
                        flag = true;
                    }
                }
            }
        }
        return new CellRange(startRow, startCol, endRow, endCol);
    }

    public void extendSelection(int row, int col) {
        extendSelectionTo(row, col, 8);
    }

    /**
     * Edge 0 moves the start to (row, col) and keeps the end. Edge 1 pulls the start back to cover
     * the point and makes the end at least the anchor and the point. Any other edge value changes
     * nothing. The selection is rewritten only when a bound changed, and whole rows or columns are
     * not grown over merges.
     */
    public void adjustSelectionEdge(int row, int col, int edge) {
        CellRange anchorRange = getAnchorRange();
        int startRow = anchorRange.getStartRow();
        int startCol = anchorRange.getStartColumn();
        int endRow = anchorRange.getEndRow();
        int endCol = anchorRange.getEndColumn();

        int newStartRow = startRow;
        int newStartCol = startCol;
        int newEndRow = endRow;
        int newEndCol = endCol;

        if (edge == 0) {
            newStartRow = row;
            newStartCol = col;
        } else if (edge == 1) {
            newStartRow = startRow > row ? row : startRow;
            newStartCol = startCol > col ? col : startCol;
            newEndRow = anchorX > row ? anchorX : row;
            newEndCol = anchorY > col ? anchorY : col;
        }

        if (newStartRow != startRow || newStartCol != startCol || newEndRow != endRow || newEndCol != endCol) {
            setSelectionRange(newStartRow, newStartCol, newEndRow, newEndCol, true, false, 8);
        }
    }

    public void extendSelectionTo(int row, int col, int flags) {
        if (row < 0 || col < 0 || row > 1048575 || col > 16383) {
            return;
        }
        // With no anchor, extending becomes a plain single-cell selection.
        if (this.anchorX == -1 && this.anchorY == -1) {
            selectCell(row, col, true);
            return;
        }
        // Selectability is checked on the raw anchor-to-target range, before growing over merged
        // cells.
        if (!sheetView.isSelectable(new CellRange(this.anchorX, this.anchorY, row, col))) {
            return;
        }
        setSelectionRange(this.anchorX, this.anchorY, row, col, true, true, flags);
    }

    private void setSelectionRange(int startRow, int startCol, int endRow, int endCol, boolean scroll, boolean expandMerges, int flags) {
        if (startRow > endRow) {
            int temp = startRow;
            startRow = endRow;
            endRow = temp;
        }
        if (startCol > endCol) {
            int temp = startCol;
            startCol = endCol;
            endCol = temp;
        }
        // Whole rows or columns are only grown over merged ranges when asked to.
        if (expandMerges || (startRow != 0 || endRow != 1048575) && (startCol != 0 || endCol != 16383)) {
            Vector vector = this.sheetView.getSheet().getMergedRanges();
            if (vector != null && vector.size() != 0) {
                boolean flag = true;
                while (flag) {
                    flag = false;
                    for (int j = vector.size() - 1; j >= 0; j--) {
                        CellRange cellRange = (CellRange) vector.get(j);
                        int curStartRow = cellRange.getStartRow();
                        int curStartCol = cellRange.getStartColumn();
                        int curEndRow = cellRange.getEndRow();
                        int curEndCol = cellRange.getEndColumn();
                        if (startRow <= curEndRow && endRow >= curStartRow && startCol <= curEndCol && endCol >= curStartCol) {
                            if (curStartRow < startRow) {
                                startRow = curStartRow;
                                flag = true;
                            }
                            if (curStartCol < startCol) {
                                startCol = curStartCol;
                                flag = true;
                            }
                            if (curEndRow > endRow) {
                                endRow = curEndRow;
                                flag = true;
                            }
                            if (curEndCol > endCol) {
                                endCol = curEndCol;
                                flag = true;
                            }
                        }
                    }
                }
            }
        }
        // The rectangle is measured after merge growth, so it covers the grown range.
        int gridIndex = this.sheetView.getPaneIndex();
        Rectangle rect = new Rectangle(this.sheetView.getColumnX(gridIndex, startCol, false), this.sheetView.getRowY(gridIndex, startRow, false), this.sheetView.getColumnsWidth(startCol, endCol), this.sheetView.getRowsHeight(startRow, endRow));
        this.model.extend(new CellRange(startRow, startCol, endRow, endCol), rect, flags);
        commitSelection(scroll);
        ColorSetter.update(this.sheetView.getDocument(), this.model.getSelection(), this.sheetView.getOffsetX(), this.sheetView.getOffsetY());
    }

    // type 0: index is a row and whole rows are selected; type 1: index is a column and whole columns are selected.
    public void selectRowOrColumn(int index, int type, boolean scroll) {
        if (index < 0) {
            return;
        }
        if (type == 0 && index > 1048575 || type == 1 && index > 16383) {
            return;
        }
        SheetModel2 model2 = this.sheetView.getSheet();
        // The first visible row and column of pane 0 supply the anchor's other coordinate. Hidden
        // ones are skipped, stopping at the last index.
        int topRow = this.sheetView.getTopRow(0);
        int leftCol = this.sheetView.getLeftColumn(0);
        // Skip hidden rows and columns at the top left of the view.
        for (; model2.isRowHidden(topRow) && topRow < 1048575; topRow++) {
        }
        for (; model2.isColumnHidden(leftCol) && leftCol < 16383; leftCol++) {
        }
        int newIndex2 = index;
        CellRange hitRange = null;
        Vector vector = model2.getMergedRanges();
        // expanded starts true when there are no merged ranges. Otherwise it becomes true only
        // when a full-span merge widened the selection, and that decides whether a hit merge may
        // still move the anchor below.
        boolean expanded = true;
        if (vector != null && vector.size() != 0) {
            expanded = false;
            // The scan runs backward without stopping on a hit, so hitRange keeps the
            // lowest-indexed merge holding the anchor cell. The exception is when the scan breaks
            // early at the first merge spanning every column (or row). Only that one full-span
            // merge widens index and newIndex2.
            for (int j = vector.size() - 1; j >= 0; j--) {
                CellRange cellRange2 = (CellRange) vector.get(j);
                int curStartRow = cellRange2.getStartRow();
                int curStartCol = cellRange2.getStartColumn();
                int curEndRow = cellRange2.getEndRow();
                int curEndCol = cellRange2.getEndColumn();
                if (type == 0) {
                    if (cellRange2.contains(index, leftCol)) {
                        hitRange = new CellRange(cellRange2);
                    }
                    if (curStartCol == 0 && curEndCol == 16383 && index <= curEndRow && newIndex2 >= curStartRow) {
                        if (index > curStartRow) {
                            index = curStartRow;
                            expanded = true;
                        }
                        if (newIndex2 < curEndRow) {
                            newIndex2 = curEndRow;
                            expanded = true;
                        }
                        break;
                    }
                } else if (type == 1) {
                    if (cellRange2.contains(topRow, index)) {
                        hitRange = new CellRange(cellRange2);
                    }
                    if (curStartRow == 0 && curEndRow == 1048575 && index <= curEndCol && newIndex2 >= curStartCol) {
                        if (index > curStartCol) {
                            index = curStartCol;
                            expanded = true;
                        }
                        if (newIndex2 < curEndCol) {
                            newIndex2 = curEndCol;
                            expanded = true;
                        }
                        break;
                    }
                }
            }
        }
        CellRange cellRange1 = new CellRange();
        boolean protectOn = model2.isProtected();
        int protectFlags = model2.getProtectionFlags();
        if (type == 0 && protectOn && (protectFlags & 0x10) == 0 && (protectFlags & 0x40) == 0 && (protectFlags & 0x200) == 0) {
            cellRange1 = new CellRange(index, 0, newIndex2, 16383);
            if (!canSelectRange(index, 0, newIndex2, 16383)) {
                // A refused selection still marks the state changed and commits, but nothing new
                // is selected.
                this.sheetView.getHost().getSelectionState().setChanged(true);
                commitSelection(scroll);
                return;
            }
        } else if (type == 1 && protectOn && (protectFlags & 8) == 0 && (protectFlags & 0x20) == 0 && (protectFlags & 0x100) == 0) {
            cellRange1 = new CellRange(0, index, 1048575, newIndex2);
            if (!canSelectRange(0, index, 1048575, newIndex2)) {
                this.sheetView.getHost().getSelectionState().setChanged(true);
                commitSelection(scroll);
                return;
            }
        }
        if (!this.sheetView.isSelectable(cellRange1)) {
            this.sheetView.getHost().getSelectionState().setChanged(true);
            commitSelection(scroll);
            return;
        }
        Rectangle r;
        if (type == 0) {
            this.anchorX = index;
            this.anchorY = leftCol;
            // This applies only when the anchor cell sits in a merge spanning several rows and no
            // full-span merge widened the selection. If extendRange returns a column past 16383,
            // the anchor column falls back to leftCol and the selection is stretched to the
            // merge's rows.
            if (hitRange != null && hitRange.getStartRow() != hitRange.getEndRow() && !expanded) {
                this.anchorY = extendRange(vector, this.anchorX, this.anchorY, false);
                if (this.anchorY > 16383) {
                    this.anchorY = leftCol;
                    if (hitRange != null) {
                        int hitStartRow = hitRange.getStartRow();
                        int hitEndRow = hitRange.getEndRow();
                        if (index > hitStartRow) {
                            this.anchorX = hitStartRow;
                            index = hitStartRow;
                        }
                        newIndex2 = hitEndRow;
                    }
                }
            }
            // The rectangle spans every column's width and reaches the bottom of row newIndex2.
            // For example, a start row at y=100 and an end row at y=160 with height 20 give a
            // height of 80.
            r = this.sheetView.getCellBounds(0, index, 0, false);
            r.width = computeColumnExtent();
            if (index != newIndex2) {
                Rectangle r2 = this.sheetView.getCellBounds(0, newIndex2, 0, false);
                r.height = r2.y + r2.height - r.y;
            }
        } else {
            if (type != 1) {
                return;
            }
            this.anchorX = topRow;
            this.anchorY = index;
            // Same rule as for rows, with the roles swapped: an extendRange result past row
            // 1048575 resets the anchor row to topRow and stretches the selection to the merge's
            // columns.
            if (hitRange != null && hitRange.getStartColumn() != hitRange.getEndColumn() && !expanded) {
                this.anchorX = extendRange(vector, this.anchorX, this.anchorY, true);
                if (this.anchorX > 1048575) {
                    this.anchorX = topRow;
                    if (hitRange != null) {
                        int hitStartCol = hitRange.getStartColumn();
                        int hitEndCol = hitRange.getEndColumn();
                        if (index > hitStartCol) {
                            this.anchorY = hitStartCol;
                            index = hitStartCol;
                        }
                        newIndex2 = hitEndCol;
                    }
                }
            }
            r = this.sheetView.getCellBounds(0, 0, index, false);
            r.height = computeRowExtent();
            if (index != newIndex2) {
                Rectangle r2 = this.sheetView.getCellBounds(0, 0, newIndex2, false);
                r.width = r2.x + r2.width - r.x;
            }
        }
        this.sheetView.getHost().getSelectionState().setChanged(true);
        if (type == 0) {
            // This overwrites whatever the protection branch stored, because index and newIndex2
            // may have been moved since then.
            cellRange1.set(index, 0, newIndex2, 16383);
        } else {
            cellRange1.set(0, index, 1048575, newIndex2);
        }
        this.model.select(cellRange1, new Rectangle(r.x, r.y, r.width, r.height), this.anchorX, this.anchorY, 0);
        commitSelection(scroll);
        ColorSetter.update(this.sheetView.getDocument(), this.model.getSelection(), this.sheetView.getOffsetX(), this.sheetView.getOffsetY());
    }

    public void extendRowOrColumn(int index, int type, boolean scroll) {
        if (index < 0) {
            return;
        }
        if (type == 0 && index > 1048575 || type == 1 && index > 16383) {
            return;
        }
        // Without an anchor, this becomes a fresh row or column selection.
        if (this.anchorX == -1 && this.anchorY == -1) {
            selectRowOrColumn(index, type, scroll);
            return;
        }
        boolean rowsSwapped = false;
        boolean colsSwapped = false;
        Vector vector = this.sheetView.getSheet().getMergedRanges();
        int startRowIndex;
        int startColIndex;
        // For rows, the anchor row is the fixed end. A swap keeps the start at or above the
        // target, and rowsSwapped records that the target lay above the anchor.
        if (type == 0) {
            startRowIndex = this.anchorX;
            startColIndex = 0;
            if (startRowIndex > index) {
                int temp = startRowIndex;
                startRowIndex = index;
                index = temp;
                rowsSwapped = true;
            }
            if (vector != null) {
                // The last merged range holding the target cell may push the end row down.
                CellRange hitRange = null;
                for (int k = vector.size() - 1; k >= 0; k--) {
                    CellRange cellRange = (CellRange) vector.get(k);
                    if (cellRange.contains(index, this.anchorY)) {
                        hitRange = cellRange;
                        break;
                    }
                }
                int endRow;
                // The end row is pushed down only when the start row also lies inside that merge.
                if (hitRange != null && startRowIndex >= hitRange.getStartRow() && index < (endRow = hitRange.getEndRow())) {
                    index = endRow;
                }
            }
        } else {
            if (type != 1) {
                return;
            }
            startRowIndex = 0;
            startColIndex = this.anchorY;
            if (startColIndex > index) {
                int temp = startColIndex;
                startColIndex = index;
                index = temp;
                colsSwapped = true;
            }
        }

        // Only merges spanning every column (or every row) are applied here, and only when they
        // hold both ends of the current span. The span then becomes exactly that merge. If the
        // target was swapped to be the start, an end inside such a merge is first pushed to the
        // merge's end.
        if (vector != null && vector.size() != 0) {
            boolean changed = true;
            while (changed) {
                changed = false;
                for (int j = vector.size() - 1; j >= 0; j--) {
                    CellRange cellRange2 = (CellRange) vector.get(j);
                    int curStartRow = cellRange2.getStartRow();
                    int curStartCol = cellRange2.getStartColumn();
                    int curEndRow = cellRange2.getEndRow();
                    int curEndCol = cellRange2.getEndColumn();
                    if (type == 0) {
                        if (curStartCol == 0 && curEndCol == 16383) {
                            if (rowsSwapped && index < curEndRow && index >= curStartRow) {
                                index = curEndRow;
                            }
                            if (startRowIndex <= curEndRow && index >= curStartRow && startRowIndex >= curStartRow && index <= curEndRow) {
                                if (startRowIndex > curStartRow) {
                                    startRowIndex = curStartRow;
                                    changed = true;
                                }
                                if (index < curEndRow) {
                                    index = curEndRow;
                                    changed = true;
                                }
                            }
                        }
                    } else if (type == 1 && curStartRow == 0 && curEndRow == 1048575) {
                        if (colsSwapped && index < curEndCol && index >= curStartCol) {
                            index = curEndCol;
                        }
                        if (startColIndex <= curEndCol && index >= curStartCol && startColIndex >= curStartCol && index <= curEndCol) {
                            if (startColIndex > curStartCol) {
                                startColIndex = curStartCol;
                                changed = true;
                            }
                            if (index < curEndCol) {
                                index = curEndCol;
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        // The selection rectangle's top-left comes from the start cell. For rows, that is column
        // 0.
        Rectangle r2 = this.sheetView.getCellBounds(0, startRowIndex, startColIndex, false);
        int selXPos = r2.x;
        int selYPos = r2.y;
        if (type == 0) {
            // Protection is checked after merge widening, so the widened span is what gets
            // checked. A refusal returns without committing.
            if (!canSelectRange(startRowIndex, startColIndex, index, 16383)) {
                return;
            }
            r2 = this.sheetView.getCellBounds(0, index, 0, false);
            int width = computeColumnExtent();
            int height = r2.y + r2.height - selYPos;
            this.model.extend(new CellRange(startRowIndex, startColIndex, index, 16383), new Rectangle(selXPos, selYPos, width, height), 0);
            commitSelection(scroll);
        } else {
            if (!canSelectRange(startRowIndex, startColIndex, 1048575, index)) {
                return;
            }
            r2 = this.sheetView.getCellBounds(0, 0, index, false);
            int width = r2.x + r2.width - selXPos;
            int height = computeRowExtent();
            this.model.extend(new CellRange(startRowIndex, startColIndex, 1048575, index), new Rectangle(selXPos, selYPos, width, height), 0);
            commitSelection(scroll);
        }
        ColorSetter.update(this.sheetView.getDocument(), this.model.getSelection(), 0, 0);
    }

    // On a protected sheet, flag 1 allows selecting locked ranges and flag 2 unlocked ones.
    private boolean canSelectRange(int startRow, int startCol, int endRow, int endCol) {
        SheetModel2 sheet = sheetView.getSheet();
        if (sheet.isProtected()) {
            int flags = sheet.getProtectionFlags();
            if (sheet.isRangeLocked(startRow, startCol, endRow, endCol)) {
                if ((flags & 1) != 0) {
                    return true;
                }
                return false;
            }
            if ((flags & 2) != 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    public void selectActiveColumn() {
        if (this.ranges == null || this.ranges.length < 1) {
            return;
        }
        // Protected sheets never reach canSelectRange from here, so it always allows the column
        // range. activeIndex must be a valid index into ranges.
        if (sheetView.getSheet().isProtected()) {
            return;
        }
        int left = this.ranges[this.activeIndex].getStartColumn();
        int right = this.ranges[this.activeIndex].getEndColumn();
        if (!canSelectRange(0, left, 1048575, right)) {
            return;
        }
        Rectangle r = this.sheetView.getCellBounds(0, 0, left, false);
        r.width = this.sheetView.getColumnsWidth(left, right);
        r.height = computeRowExtent();
        CellRange cellRange = new CellRange(0, left, 1048575, right);
        this.model.extend(cellRange, r, 8);
        commitSelection(true);
    }

    public void selectActiveRow() {
        if (this.ranges == null || this.ranges.length < 1) {
            return;
        }
        // Unlike selectActiveColumn, a protected sheet is not refused outright; the protection
        // flags decide.
        int top = this.ranges[this.activeIndex].getStartRow();
        int bottom = this.ranges[this.activeIndex].getEndRow();
        if (!canSelectRange(top, 0, bottom, 16383)) {
            return;
        }
        Rectangle r = this.sheetView.getCellBounds(0, top, 0, false);
        r.height = this.sheetView.getRowsHeight(top, bottom);
        r.width = computeColumnExtent();
        CellRange cellRange = new CellRange(top, 0, bottom, 16383);
        this.model.extend(cellRange, r, 8);
        commitSelection(true);
    }

    /**
     * Moves by minus the active range's start row, which brings it to the first row.
     */
    public void moveToFirstRow(boolean extend) {
        // ranges must not be null here; only its length is tested. For example, a start row of 7
        // gives getNextSelection(-7, 0, extend).
        if (this.ranges.length > 0) {
            CellRange currentRange = this.ranges[this.activeIndex];
            int dx = 0 - currentRange.getStartRow();
            getNextSelection(dx, 0, extend);
        }
    }

    /**
     * Moves by minus the active range's start column, which brings it to the first column.
     */
    public void moveToFirstColumn(boolean extend) {
        // For example, a start column of 4 gives getNextSelection(0, -4, extend).
        if (this.ranges.length > 0) {
            CellRange currentRange = this.ranges[this.activeIndex];
            int dx = 0 - currentRange.getStartColumn();
            getNextSelection(0, dx, extend);
        }
    }

    /**
     * Moves the active cell from the current active cell.
     */
    public int[] moveActiveCell(boolean stateHasSelection, int deltaRow, int deltaColumn) {
        int currentRow = this.anchorX;
        int currentCol = this.anchorY;
        //Find any merge ranges that contain the current cell ref.
        CellRange range = SheetUtil.findRangeAt(this.sheetView.getSheet(), this.anchorX, this.anchorY);
        //If we are in a merge range, set our cursor position to the appropriate edge of the range based on direction.
        if (range != null) {
            if (deltaRow < 0) {
                currentRow = range.getStartRow();
            }
            if (deltaRow > 0) {
                currentRow = range.getEndRow();
            }
            if (deltaColumn < 0) {
                currentCol = range.getStartColumn();
            }
            if (deltaColumn > 0) {
                currentCol = range.getEndColumn();
            }
        }
        //Skip hidden rows or columns in the direction of travel.
        if (deltaRow == 1 || deltaRow == -1) {
            SheetModel2 doc = this.sheetView.getSheet();
            while (currentRow + deltaRow >= 0 && currentRow + deltaRow <= 1048575 &&
                    doc.isRowHidden(currentRow + deltaRow)) {
                currentRow += deltaRow;
            }
        } else if (deltaColumn == 1 || deltaColumn == -1) {
            SheetModel2 doc = this.sheetView.getSheet();
            while ((currentCol + deltaColumn) >= 0 && (currentCol + deltaColumn) <= 16383 &&
                    doc.isColumnHidden(currentCol + deltaColumn)) {
                currentCol += deltaColumn;
            }
        }
        //Move cursor to the next available row or column in the direction requested
        //Never go outside sheet bounds
        currentRow = currentRow + deltaRow;
        currentCol = currentCol + deltaColumn;
        if (currentRow < 0) {
            currentRow = 0;
        } else if (currentRow > 1048575) {
            currentRow = 1048575;
        }
        if (currentCol < 0) {
            currentCol = 0;
        } else if (currentCol > 16383) {
            currentCol = 16383;
        }
        // Without a selection, the anchor is set directly to the destination, or to its merge's
        // top-left cell, before the cursor moves. With one, a fresh single-cell selection replaces
        // it.
        if (!stateHasSelection) {
            //Check to see if the destination cell is merged, and if so, use the top left cell of the merge.
            CellRange newRange = SheetUtil.findRangeAt(this.sheetView.getSheet(), currentRow, currentCol);
            if (newRange != null) {
                currentRow = newRange.getStartRow();
                currentCol = newRange.getStartColumn();
            }
            this.anchorX = currentRow;
            this.anchorY = currentCol;
            setSelectionRange(currentRow, currentCol, currentRow, currentCol, true, false, 8);
            setCursor(currentRow, currentCol);
        } else {
            selectCell(currentRow, currentCol, true);
        }
        // The returned pair is the final row and column after clamping, not after the merge
        // adjustment of the selected branch.
        return new int[]{currentRow, currentCol};
    }

    public int[] navigate(int deltaRow, int deltaCol, boolean extend) {
        // End mode is checked before everything else and is cleared after a single move.
        if (sheetView.getKeyState().isEndMode()) {
            int[] result;
            if (extend) {
                result = expandToDataEdge(deltaRow, deltaCol);
            } else {
                result = moveByGrid(deltaRow, deltaCol);
            }
            sheetView.getKeyState().clearEndMode();
            return result;
        }
        // In mode 2, the first call, before handled is set, goes through the selecting branch of
        // moveActiveCell. Later calls move the anchor directly.
        if (this.sheetView.getKeyState().getMode() == 2) {
            int[] result = moveActiveCell(!this.sheetView.getKeyState().isHandled(), deltaRow, deltaCol);
            this.sheetView.getKeyState().setHandled(true);
            return result;
        }
        if (extend) {
            return moveSelectionByDelta(deltaRow, deltaCol);
        }
        return moveCursor(deltaRow, deltaCol, true, false);
    }

    /**
     * A zero delta leaves that coordinate at the anchor.
     */
    private int[] moveByGrid(int deltaRow, int deltaCol) {
        int[] result = new int[2];
        int targetRow = this.anchorX;
        int targetCol = this.anchorY;
        SheetModel2 doc = this.sheetView.getSheet();
        if (deltaRow < 0) {
            targetRow = SheetUtil.findBoundaryLeft(doc, this.anchorX, this.anchorY);
        } else if (deltaRow > 0) {
            targetRow = SheetUtil.findBoundaryRight(doc, this.anchorX, this.anchorY);
        }
        if (deltaCol < 0) {
            targetCol = SheetUtil.findBoundaryUp(doc, this.anchorX, this.anchorY);
        } else if (deltaCol > 0) {
            targetCol = SheetUtil.findBoundaryDown(doc, this.anchorX, this.anchorY);
        }
        setAnchorCell(targetRow, targetCol);
        result[0] = targetRow;
        result[1] = targetCol;
        return result;
    }

}
