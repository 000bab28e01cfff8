package app.sheet.selection;
import emo.commonkit.font.FontCache;
import emo.doors.Disposable;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.AppContext2;
import app.sheet.view.SheetView;
import app.sheet.edit.SheetUtil;
import app.format2.CellStyle2;
import app.macro.support.FormulaWriter;
import app.macro.support.ColorSetter;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

public class BorderModel
implements Disposable, SheetHost, Updatable {
    private boolean active = false;
    private CellSelection model;
    private emo.doors.CellRange[] ranges;
    private Rectangle[] rangeBounds;
    private Rectangle[] cellBounds;
    private int anchorX;
    private int anchorY;
    private int activeIndex;
    private boolean boundsChanged;
    private SheetView sheetView;
    private AppContext2 eventHandler;
    private int[] sizes;
    private boolean busy;
    private boolean fillEnabled;
    private int hitY;
    private Rectangle[] rects;
    private Rectangle dirtyRect;
    private int dragStartCol;
    private int anchorCol;
    private int anchorColStart;
    private int anchorIndex;
    private static int cursorState;
    private static int dragStartRow;
    private static int dragStartRow2;
    private static final int handleSize = UIConstants.DPIAdjust(3);
    private static BasicStroke selectionStroke = new BasicStroke(1.0f);
    private static Font labelFont = FontCache.getFontByPoint(UIConstants.FONT_NAME, 0, 10.0f);
    private emo.doors.CellRange lastRange;
    private int anchorX2;
    private int anchorY2;
    private static final int MODE_EXTEND = 2;
    private static final int BORDER_WIDTH = 3;
    private static int cachedState;
    private static Cursor borderMoveCursor;

    public boolean moveToNextCell(int deltaX, int deltaY, boolean skipLocked) {
        boolean clamped;
        // Navigation runs only when bit 1 of the style flags is set. Returning false leaves the
        // move to the caller.
        if ((this.getStyleFlags() & 1) == 0) {
            return false;
        }
        // modes 0 and 1 step forward, modes 2 and 3 step backward
        int mode = -1;
        if (deltaX < 0) {
            mode = 2;
        } else if (deltaX > 0) {
            mode = 0;
        } else if (deltaY < 0) {
            mode = 3;
        } else if (deltaY > 0) {
            mode = 1;
        } else {
            return true;
        }
        int rangeCount = this.ranges.length;
        if (rangeCount > 0) {
            int curIdx = this.model.getActiveIndex();
            emo.doors.CellRange curRange = this.ranges[curIdx];
            SheetModel2 sm = this.sheetView.getEditTarget();
            boolean enableMerge = sm.isProtected();
            boolean clamped2 = false;
            // With a single range, the step cannot switch ranges. A single-cell selection on a
            // protected sheet with skipLocked set widens to the whole sheet, and clamped2 keeps
            // the walk inside it.
            if (rangeCount == 1) {
                if (SheetUtil.overlapsAnyRange(this.sheetView.getEditTarget(), curRange)) {
                    return false;
                }
                if (curRange.getRowCount() == 1 && curRange.getColumnCount() == 1) {
                    if (enableMerge && skipLocked) {
                        clamped2 = true;
                        curRange = new emo.doors.CellRange(0, 0, sm.getRowCount() - 1, sm.getColumnCount() - 1);
                    } else {
                        return false;
                    }
                }
            }
            // When bit 1 of the protection options is set and skipLocked is false, locked cells
            // are not stepped over.
            boolean ignoreLock = (sm.getProtectionOptions() & 1) == 0;
            // loopCount counts range switches. Once it exceeds rangeCount + 1, every range has
            // been tried, and the method returns true without moving the selection. This keeps a
            // sheet where every cell is locked from looping forever.
            int loopCount = 1;
            do {
                if (!this.moveWithin(curRange, mode, clamped2)) {
                    int startY;
                    int startX;
                    // After running off the end of the current range, forward modes restart at the
                    // next range's start corner and backward modes at the previous range's end
                    // corner, wrapping around the range list. In clamped mode the same widened
                    // range is reused.
                    if (mode == 0 || mode == 1) {
                        if (!clamped2) {
                            curIdx = (curIdx + 1) % rangeCount;
                            curRange = this.ranges[curIdx];
                        }
                        startX = curRange.getStartRow();
                        startY = curRange.getStartColumn();
                        ++loopCount;
                    } else {
                        if (!clamped2) {
                            --curIdx;
                            if (curIdx < 0) {
                                curIdx = rangeCount - 1;
                            }
                            curRange = this.ranges[curIdx];
                        }
                        startX = curRange.getEndRow();
                        startY = curRange.getEndColumn();
                        ++loopCount;
                    }
                    Vector overlaps = this.collectOverlappingTables(curRange);
                    this.findCellFrom(overlaps, mode, curRange, startX, startY, clamped2);
                }
                if (loopCount > rangeCount + 1) {
                    return true;
                }
                CellStyle2 style = sm.getCellStyle(this.anchorX, this.anchorY);
                clamped = enableMerge && style.locked;
                if (!skipLocked) {
                    clamped = clamped && ignoreLock;
                }
            } while (clamped);
            int lockedCol = this.model.getCursorRow();
            int lockedRow = this.model.getCursorColumn();
            if (curIdx != this.model.getActiveIndex() || lockedCol != this.anchorX || lockedRow != this.anchorY) {
                if (clamped2) {
                    this.selectCell(this.anchorX, this.anchorY);
                } else {
                    emo.doors.CellRange door = this.findOrCreateDoor(lockedCol, lockedRow, this.anchorX, this.anchorY);
                    Rectangle newBounds = this.toRectangle(door);
                    // Insets the rectangle by 4 on the start sides and shrinks it by 6, so the far
                    // edges move in by 2. For example, x 100 and width 60 become x 104 and width
                    // 54.
                    newBounds.x += 4;
                    newBounds.y += 4;
                    newBounds.width -= 6;
                    newBounds.height -= 6;
                    this.model.moveActiveCell(curIdx, this.anchorX, this.anchorY, newBounds, true);
                    this.restoreSelection(true);
                }
            }
            FormulaWriter.writeActiveCell(this.sheetView.getAppContext(), this.anchorX, this.anchorY);
            return true;
        }
        return false;
    }

    /**
     * Computes the next cell in reading order for the mode. Mode 0 increments anchorX and wraps to
     * left on anchorY + 1. With a range of 2..4 and anchor (4,7), the next cell is (2,8). Returns
     * false when the step would leave the range, which makes the caller switch ranges.
     */
    private boolean moveWithin(emo.doors.CellRange range, int direction, boolean clamped) {
        int left = range.getStartRow();
        int top = range.getStartColumn();
        int right = range.getEndRow();
        int bottom = range.getEndColumn();
        Vector overlaps = this.collectOverlappingTables(range);
        int nextX = -1;
        int nextY = -1;
        if (direction == 0) {
            nextX = this.anchorX + 1;
            nextY = this.anchorY;
            if (nextX > right) {
                nextX = left;
                nextY = this.anchorY + 1;
            }
        } else if (direction == 1) {
            nextX = this.anchorX;
            nextY = this.anchorY + 1;
            if (nextY > bottom) {
                nextX = this.anchorX + 1;
                nextY = top;
            }
        } else if (direction == 2) {
            nextX = this.anchorX - 1;
            nextY = this.anchorY;
            if (nextX < left) {
                nextX = right;
                nextY = this.anchorY - 1;
            }
        } else if (direction == 3) {
            nextX = this.anchorX;
            nextY = this.anchorY - 1;
            if (nextY < top) {
                nextX = this.anchorX - 1;
                nextY = bottom;
            }
        }
        if (nextX >= left && nextX <= right && nextY >= top && nextY <= bottom) {
            return this.findCellFrom(overlaps, direction, range, nextX, nextY, clamped);
        }
        return false;
    }

    /**
     * Resolves a candidate position against the overlap ranges and hidden rows and columns, and
     * stores it in anchorX and anchorY only if the final position still lies inside range. Returns
     * false otherwise and leaves the anchor unchanged.
     */
    private boolean findCellFrom(Vector overlaps, int direction, emo.doors.CellRange range, int targetX, int targetY, boolean clamped) {
        int i;
        int left = range.getStartRow();
        int top = range.getStartColumn();
        int right = range.getEndRow();
        int bottom = range.getEndColumn();
        boolean retry = overlaps != null;
        // Any overlap that moves the target restarts the scan from the end of the list. This is
        // needed because the new position can fall inside an overlap that was already checked.
        while (retry) {
            retry = false;
            for (i = overlaps.size() - 1; i >= 0; --i) {
                emo.doors.CellRange overlap = (emo.doors.CellRange)overlaps.get(i);
                int oLeft = overlap.getStartRow();
                int oTop = overlap.getStartColumn();
                int oRight = overlap.getEndRow();
                int oBottom = overlap.getEndColumn();
                if (!overlap.contains(targetX, targetY)) continue;
                boolean partial = this.intersectsPartially(overlap, range);
                // The target stops on an overlap's start corner only when the overlap lies wholly
                // inside range. For a partial overlap, the target keeps stepping cell by cell.
                if (targetX == oLeft && targetY == oTop && !partial) {
                    retry = false;
                    break;
                }
                // Forward modes jump past the overlap's far edge in one step. For example, with
                // oRight 7 the next candidate is 8, or it wraps to left on the next line when 8
                // exceeds right.
                if (direction == 0) {
                    targetX = oRight + 1;
                    if (targetX > right) {
                        targetX = left;
                        ++targetY;
                    }
                    retry = true;
                    continue;
                }
                if (direction == 1) {
                    targetY = oBottom + 1;
                    if (targetY > bottom) {
                        targetY = top;
                        ++targetX;
                    }
                    retry = true;
                    continue;
                }
                if (direction == 2) {
                    // Backward modes land on the overlap's start edge instead of skipping it, so
                    // moving backward onto a block selects its start cell.
                    if (targetY == oTop && !partial) {
                        targetX = oLeft;
                        retry = false;
                        break;
                    }
                    targetX = partial ? targetX - 1 : oLeft - 1;
                    if (targetX < left) {
                        targetX = right;
                        --targetY;
                    }
                    retry = true;
                    continue;
                }
                if (direction != 3) continue;
                if (targetX == oLeft && !partial) {
                    targetY = oTop;
                    retry = false;
                    break;
                }
                targetY = partial ? targetY - 1 : oTop - 1;
                if (targetY < top) {
                    targetY = bottom;
                    --targetX;
                }
                retry = true;
            }
        }
        SheetModel2 sm = this.sheetView.getEditTarget();
        // skip hidden rows and columns
        while (targetX > 0 && targetX < 1048575 && (sm.getRowHeight(targetX) == 0 || clamped && sm.getRowState(targetX) < 0)) {
            if (direction == 0 || direction == 1) {
                ++targetX;
                continue;
            }
            if (direction != 2 && direction != 3) continue;
            --targetX;
        }
        // The same skip for zero-width columns, bounded by 0 and 16383.
        while (targetY > 0 && targetY < 16383 && sm.getColumnWidth(targetY) == 0) {
            if (direction == 1 || direction == 0) {
                ++targetY;
                continue;
            }
            if (direction != 3 && direction != 2) continue;
            --targetY;
        }
        if (targetX >= left && targetX <= right && targetY >= top && targetY <= bottom) {
            this.anchorX = targetX;
            this.anchorY = targetY;
            return true;
        }
        return false;
    }

    /**
     * Returns false when outer lies wholly inside inner, true when the two only overlap, and false
     * when they are disjoint.
     */
    private boolean intersectsPartially(emo.doors.CellRange outer, emo.doors.CellRange inner) {
        if (outer.getStartRow() >= inner.getStartRow() && outer.getStartColumn() >= inner.getStartColumn() && outer.getEndRow() <= inner.getEndRow() && outer.getEndColumn() <= inner.getEndColumn()) {
            return false;
        }
        if (outer.getStartRow() <= inner.getEndRow() && outer.getEndRow() >= inner.getStartRow() && outer.getStartColumn() <= inner.getEndColumn() && outer.getEndColumn() >= inner.getStartColumn()) {
            return true;
        }
        return false;
    }

    public void setCursor(int x, int y) {
        this.setCursorAndNotify(x, y, true);
    }

    /**
     * Does nothing when the position is unchanged, so restoreSelection is not run again.
     */
    public void setCursorAndNotify(int x, int y, boolean notify) {
        if (this.model.getCursorRow() != x || this.model.getCursorColumn() != y) {
            this.model.setCursorPosition(x, y, notify);
            this.restoreSelection(notify);
        }
    }

    public int getCursorCol() {
        return this.model.getCursorRow();
    }

    public int getCursorRow() {
        return this.model.getCursorColumn();
    }

    public void updateBounds() {
        int count = this.ranges.length;
        Rectangle tempRect = new Rectangle(0, 0, 0, 0);
        // Walks the ranges from the last to the first and writes into rects[i]. This requires
        // rects to be allocated for at least as many entries as ranges.
        int i = count - 1;
        while (i >= 0) {
            int left = this.ranges[i].getStartRow();
            int top = this.ranges[i].getStartColumn();
            // tempRect is reused across iterations, so it is zeroed before fillCellBounds.
            tempRect.y = 0;
            tempRect.x = 0;
            tempRect.width = 0;
            tempRect.height = 0;
            tempRect = this.sheetView.fillCellBounds(tempRect, 0, left, top, false);
            int offsetX = tempRect.x;
            int offsetY = tempRect.y;
            int w = 0;
            int h = 0;
            int rowRight = this.ranges[i].getEndRow();
            int rowBottom = this.ranges[i].getEndColumn();
            // Selections spanning the full sheet on an axis take their extent from
            // computeRowExtent or computeColumnExtent instead of the far cell's rectangle.
            if (rowRight == 1048575 && left == 0 && rowBottom == 16383 && top == 0) {
                h = this.computeRowExtent();
                w = this.computeColumnExtent();
            } else if (rowRight == 1048575 && left == 0) {
                h = this.computeRowExtent();
                tempRect = this.sheetView.computeCellRect(0, 0, rowBottom, false);
                w = tempRect.x + tempRect.width - offsetX;
            } else if (rowBottom == 16383 && top == 0) {
                w = this.computeColumnExtent();
                tempRect = this.sheetView.computeCellRect(0, rowRight, 0, false);
                h = tempRect.y + tempRect.height - offsetY;
            } else {
                tempRect = this.sheetView.computeCellRect(0, rowRight, rowBottom, false);
                w = tempRect.x + tempRect.width - offsetX;
                h = tempRect.y + tempRect.height - offsetY;
            }
            this.rects[i].x = offsetX;
            this.rects[i].y = offsetY;
            this.rects[i].width = w;
            this.rects[i].height = h;
            --i;
        }
        // The adjusted rectangles and handles are rebuilt only after every entry in rects has been
        // refreshed.
        this.rangeBounds = this.adjustRects(this.rects, this.anchorX, this.anchorY);
        if (this.sheetView.isLocked2()) {
            this.cellBounds = this.buildHandles();
        }
    }

    public void refreshVisibleBounds() {
        if (this.sheetView.isLocked2()) {
            this.cellBounds = this.buildHandles();
        }
    }

    /**
     * Returns 0 when there are no ranges. The getLast methods all read the last range.
     */
    public int getLastRight() {
        int count = this.ranges.length;
        if (count == 0) {
            return 0;
        }
        return this.ranges[count - 1].getEndRow();
    }

    public int getLastBottom() {
        int count = this.ranges.length;
        if (count == 0) {
            return 0;
        }
        return this.ranges[count - 1].getEndColumn();
    }

    /**
     * Returns a new 0,0,0,0 range when there are no ranges, so the result is never null.
     */
    public emo.doors.CellRange getLastRange() {
        if (this.ranges != null && this.ranges.length > 0) {
            return this.ranges[this.ranges.length - 1];
        }
        return new emo.doors.CellRange(0, 0, 0, 0);
    }

    /**
     * Falls back to a new 0,0,0,0 range when activeIndex is past the end of the ranges.
     */
    public emo.doors.CellRange getAnchorRange() {
        if (this.ranges != null && this.ranges.length > this.activeIndex) {
            return this.ranges[this.activeIndex];
        }
        return new emo.doors.CellRange(0, 0, 0, 0);
    }

    public boolean isModelBusy() {
        return this.model.isBusy();
    }

    public int getLastLeft() {
        int count = this.ranges.length;
        if (count == 0) {
            return 0;
        }
        return this.ranges[count - 1].getStartRow();
    }

    public int getLastTop() {
        int count = this.ranges.length;
        if (count == 0) {
            return 0;
        }
        return this.ranges[count - 1].getStartColumn();
    }

    public emo.doors.CellRange[] getRanges() {
        return this.model.getRanges();
    }

    public void setModelOption(boolean flag, int option) {
        this.model.setOption(flag, option);
        this.restoreSelection(true);
    }

    public void selectRange(emo.doors.CellRange range, int flags) {
        this.selectRangeInternal(range, -1, -1, true, flags);
    }

    @Override
    public void selectCell(int x, int y) {
        this.selectRangeNoScroll(this.findOrCreateDoor(x, y, x, y), true);
    }

    public void selectRangeNoScroll(emo.doors.CellRange range, boolean notify) {
        this.selectRangeInternal(range, -1, -1, notify, 8);
    }

    public void selectRangeAt(emo.doors.CellRange range, int x, int y) {
        this.selectRangeInternal(range, x, y, true, 8);
    }

    /**
     * A null range, or one rejected by the view's filter, leaves the selection untouched. A busy
     * view only clears the model and skips clearSelection.
     */
    public void selectRangeInternal(emo.doors.CellRange range, int x, int y, boolean notify, int flags) {
        if (range == null) {
            return;
        }
        if (!this.sheetView.passesFilter(range)) {
            return;
        }
        this.sheetView.getSheet().getController().setActive(true);
        if (this.sheetView.isBusy()) {
            this.model.clear();
        } else {
            this.resetSelection();
        }
        this.applySelectionRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), x, y, notify, flags);
    }

    public void selectRanges(Vector nameRanges, int anchorCol, int anchorRow, boolean notify) {
        int count;
        if (nameRanges == null || (count = nameRanges.size()) == 0) {
            return;
        }
        this.resetSelection();
        emo.doors.CellRange[] doors = new emo.doors.CellRange[count];
        Rectangle[] rects = new Rectangle[count];
        int anchorIdx = -1;
        for (int i = 0; i < count; ++i) {
            emo.doors.CellRange src = (emo.doors.CellRange)nameRanges.get(i);
            doors[i] = this.findOrCreateDoor(src.getStartRow(), src.getStartColumn(), src.getEndRow(), src.getEndColumn());
            rects[i] = this.toRectangle(doors[i]);
            if (anchorIdx != -1 || !doors[i].contains(anchorCol, anchorRow)) continue;
            anchorIdx = i;
        }
        // If no range holds the requested anchor, the last range becomes active and its start
        // corner becomes the anchor.
        if (anchorIdx < 0) {
            this.model.setSelection(doors, rects, count - 1, 8);
            this.anchorX = doors[count - 1].getStartRow();
            this.anchorY = doors[count - 1].getStartColumn();
            this.commitSelection(notify);
            return;
        }
        emo.doors.CellRange anchorRange = doors[anchorIdx];
        int left = anchorRange.getStartRow();
        int top = anchorRange.getStartColumn();
        int right = anchorRange.getEndRow();
        int bottom = anchorRange.getEndColumn();
        emo.doors.CellRange overlap = null;
        boolean isBorder = false;
        int type = 0;
        // type 3 is the whole sheet, type 1 spans the full 0..1048575 axis, type 2 spans the full
        // 0..16383 axis, and 0 is anything else.
        if (left == 0 && right == 1048575 && top == 0 && bottom == 16383) {
            type = 3;
        } else if (left == 0 && right == 1048575) {
            type = 1;
        } else if (top == 0 && bottom == 16383) {
            type = 2;
        }
        Vector overlaps = this.sheetView.getEditTarget().getMergedRanges();
        if (overlaps == null || overlaps.size() == 0) {
            // With no merged ranges, isBorder is set, so no extension is attempted.
            isBorder = true;
        } else {
            Iterator it = overlaps.iterator();
            while (it.hasNext()) {
                emo.doors.CellRange o = (emo.doors.CellRange)it.next();
                if (!o.contains(anchorCol, anchorRow)) continue;
                overlap = new emo.doors.CellRange(o);
                // Only the first merged range that holds the anchor is used. A merged range
                // spanning the whole axis of the selection type counts as a border and is not
                // extended past.
                if (type == 1 && o.getRowCount() == 1048576 || type == 2 && o.getColumnCount() == 16384) {
                    isBorder = true;
                }
                break;
            }
        }
        this.anchorX = anchorCol;
        this.anchorY = anchorRow;
        if (overlap != null) {
            this.anchorX = overlap.getStartRow();
            this.anchorY = overlap.getStartColumn();
        }
        boolean extended = false;
        if (type == 2) {
            if (overlap != null && overlap.getStartRow() != overlap.getEndRow() && !isBorder) {
                this.anchorY = this.extendRange(overlaps, this.anchorX, this.anchorY, false);
                // An extension that runs past the last index is dropped, and the anchor falls back
                // to the merged range's start.
                if (this.anchorY > 16383) {
                    this.anchorX = overlap.getStartRow();
                    this.anchorY = overlap.getStartColumn();
                } else {
                    extended = true;
                }
            }
        } else if (type == 1 && overlap != null && overlap.getStartColumn() != overlap.getEndColumn() && !isBorder) {
            this.anchorX = this.extendRange(overlaps, this.anchorX, this.anchorY, true);
            if (this.anchorX > 1048575) {
                this.anchorX = overlap.getStartRow();
                this.anchorY = overlap.getStartColumn();
            } else {
                extended = true;
            }
        }
        // Without an extension, the active range is grown in place to cover the merged range. This
        // changes doors[anchorIdx] itself, and its rectangle is recomputed.
        if (overlap != null && !extended) {
            anchorRange.setStartColumn(Math.min(overlap.getStartColumn(), top));
            anchorRange.setStartRow(Math.min(overlap.getStartRow(), left));
            anchorRange.setEndColumn(Math.max(overlap.getEndColumn(), bottom));
            anchorRange.setEndRow(Math.max(overlap.getEndRow(), right));
            rects[anchorIdx] = this.toRectangle(anchorRange);
        }
        this.model.setSelection(doors, rects, anchorIdx, 8);
        // The cursor is moved without notifying. Only the commit below notifies, so listeners see
        // one update.
        if (this.anchorX != doors[anchorIdx].getStartRow() || this.anchorY != doors[anchorIdx].getStartColumn()) {
            this.setCursorAndNotify(this.anchorX, this.anchorY, false);
        }
        this.commitSelection(notify);
    }

    /**
     * Pushes the position past every range that contains it and spans more than one cell on the
     * other axis. For example, with columnOnly set, point (5,3) and a range covering start row 3
     * to end row 8 and start column 2 to end column 4, x becomes 9. The result can exceed the last
     * index, and callers check for that.
     */
    private int extendRange(Vector tables, int x, int y, boolean columnOnly) {
        int count;
        if (tables == null || (count = tables.size()) <= 0) {
            return columnOnly ? x : y;
        }
        emo.doors.CellRange[] buf1 = new emo.doors.CellRange[count];
        emo.doors.CellRange[] buf2 = new emo.doors.CellRange[count];
        tables.toArray(buf1);
        boolean clean = true;
        boolean allMatched = true;
        emo.doors.CellRange[] src = buf1;
        emo.doors.CellRange[] dst = buf2;
        int idx = count - 1;
        int pass = 0;
        // repeat passes over the ranges kept from the last pass until the position stops moving
        while (idx >= 0) {
            if (columnOnly) {
                if (x > 1048575) break;
                if (src[idx].getStartColumn() <= y && y <= src[idx].getEndColumn() && src[idx].getEndRow() >= x) {
                    if (src[idx].contains(x, y) && src[idx].getFirstColumn() != src[idx].getLastColumn()) {
                        x = 1 + Math.max(x, src[idx].getEndRow());
                        clean = false;
                        allMatched = false;
                    }
                } else {
                    allMatched = false;
                }
            } else {
                if (y > 16383) break;
                if (src[idx].getStartRow() <= x && x <= src[idx].getEndRow() && src[idx].getEndColumn() >= y) {
                    if (src[idx].contains(x, y) && src[idx].getFirstRow() != src[idx].getLastRow()) {
                        y = 1 + Math.max(y, src[idx].getEndColumn());
                        clean = false;
                        allMatched = false;
                    }
                } else {
                    allMatched = false;
                }
            }
            if (allMatched) {
                dst[pass++] = src[idx];
            } else {
                allMatched = true;
            }
            --idx;
            if (idx < 0) {
                if (clean || pass <= 0) break;
                int passCount = pass;
                idx = passCount - 1;
                pass = 0;
                src = dst;
                dst = new emo.doors.CellRange[passCount];
                clean = true;
                continue;
            }
        }
        return columnOnly ? x : y;
    }

    public void setRanges(emo.doors.CellRange[] nameRanges, int anchorCol, int anchorRow, boolean notify) {
        if (nameRanges == null) {
            return;
        }
        int count = nameRanges.length;
        this.resetSelection();
        int asl = 0;
        int asr = 0;
        int ast = 0;
        int asb = 0;
        int i = 0;
        while (i < count) {
            this.appendSelectionRange(nameRanges[i].getStartRow(), nameRanges[i].getStartColumn(), nameRanges[i].getEndRow(), nameRanges[i].getEndColumn(), false, 8);
            this.anchorX = anchorCol;
            this.anchorY = anchorRow;
            Vector vecSelections = this.sheetView.getEditTarget().getMergedRanges();
            if (vecSelections != null && vecSelections.size() != 0) {
                // The list is scanned downward without a break, so the matching merged range with
                // the lowest index sets the anchor.
                for (int j = vecSelections.size() - 1; j >= 0; --j) {
                    emo.doors.CellRange cellRange = (emo.doors.CellRange)vecSelections.get(j);
                    if (!cellRange.contains(this.anchorX, this.anchorY)) continue;
                    this.anchorX = cellRange.getStartRow();
                    this.anchorY = cellRange.getStartColumn();
                }
            }
            ++i;
        }
        // The cursor is set to the requested position only when a merged range moved the anchor
        // away from it.
        if (this.anchorX != anchorCol || this.anchorY != anchorRow) {
            this.setCursorAndNotify(anchorCol, anchorRow, false);
        }
        this.commitSelection(notify);
    }

    public void selectRangeAndCursor(emo.doors.CellRange range, int anchorCol, int anchorRow, boolean notify) {
        if (range == null) {
            return;
        }
        int asl = 0;
        int asr = 0;
        int ast = 0;
        int asb = 0;
        emo.doors.CellRange door = this.findOrCreateDoor(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
        this.selectRangeNoScroll(door, false);
        this.anchorX = anchorCol;
        this.anchorY = anchorRow;
        Vector vecSelections = this.sheetView.getEditTarget().getMergedRanges();
        if (vecSelections != null && vecSelections.size() != 0) {
            // As in setRanges, the lowest-index merged range holding the anchor decides its final
            // position.
            for (int j = vecSelections.size() - 1; j >= 0; --j) {
                emo.doors.CellRange cellRange = (emo.doors.CellRange)vecSelections.get(j);
                if (!cellRange.contains(this.anchorX, this.anchorY)) continue;
                this.anchorX = cellRange.getStartRow();
                this.anchorY = cellRange.getStartColumn();
            }
        }
        this.setCursorAndNotify(this.anchorX, this.anchorY, false);
        this.commitSelection(notify);
    }

    public void selectRangeList(Vector ranges, int activeIndex, boolean notify) {
        int count;
        if (ranges == null || (count = ranges.size()) == 0) {
            return;
        }
        if (this.sheetView.isBusy()) {
            this.model.clear();
        } else {
            this.resetSelection();
        }
        emo.doors.CellRange[] doors = new emo.doors.CellRange[count];
        Rectangle[] rects = new Rectangle[count];
        // An out-of-bounds activeIndex falls back to the last range.
        if (activeIndex < 0 || activeIndex >= count) {
            activeIndex = count - 1;
        }
        for (int i = 0; i < count; ++i) {
            emo.doors.CellRange src = (emo.doors.CellRange)ranges.get(i);
            doors[i] = this.findOrCreateDoor(src.getStartRow(), src.getStartColumn(), src.getEndRow(), src.getEndColumn());
            rects[i] = this.toRectangle(doors[i]);
            if (i != activeIndex) continue;
            this.anchorX = doors[i].getStartRow();
            this.anchorY = doors[i].getStartColumn();
        }
        this.model.setSelection(doors, rects, activeIndex, 8);
        this.commitSelection(notify);
        // Range colors are applied after the commit, from the ranges the model now holds.
        ColorSetter.setRangeColors(this.sheetView.getAppContext(), this.model.getRanges(), this.sheetView.getColumnStart(), this.sheetView.getColumnCount());
    }

    /**
     * Clears the model first, then the shown selection without notifying.
     */
    public void resetSelection() {
        this.model.clear();
        this.clearSelection(false);
    }
}
