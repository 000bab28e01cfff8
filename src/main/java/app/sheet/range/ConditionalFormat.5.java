package app.sheet.range;

import app.drawing.shape.ShapeObject;
import app.grid.GridElement;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.SheetEventAdapter;
import sheet.content.ContentObject;
import sheet.edit.CompoundEdit;
import java.util.Vector;

public class ConditionalFormat extends SheetEventAdapter
{
    private Vector ruleCache = new Vector<>();
    SheetModel2 sheet;
    private int currentIndex = -1;
    private GridElement[][] elements;
    public Vector rules;

    // 把指定区域应用到所有规则，然后合并多余的区域
    private void applyRangeToRules(CellRange range, CompoundEdit ce) {
        Vector ruleList = this.rules;
        if (ruleList.size() == 0) {
            return;
        }
        int editAdded = 0;
        for (RectRegion region : (Vector<RectRegion>) ruleList) {
            // One FrameEdge per call is enough, and it is added only when there is at least one
            // rule.
            if (editAdded == 0) {
                ce.addEdit(new FrameEdge(this, this));
                editAdded = 1;
            }
            region.applyRange(range);
            mergeRedundant(region);
        }
    }

    private void extendRulesOnFill(CellRange target, CellRange source, CompoundEdit ce) {
        // A fill extends rules only when it keeps the same width and adds rows, which is a
        // downward fill.
        int sameColumns = source.getColumnCount() == target.getColumnCount() ? 1 : 0;
        int fewerRows = source.getRowCount() < target.getRowCount() ? 1 : 0;
        if (sameColumns != 0 && fewerRows != 0) {
            extendRulesDown(source, target, ce);
        }
    }

    // 在单元格上方或左侧查找相邻的规则区域，并把它扩展到该单元格
    private void autoExtendRules(CellRange cell, CompoundEdit ce) {
        Vector ruleList = this.rules;
        int row = cell.getStartRow();
        int col = cell.getStartColumn();
        boolean byRow = true;
        int count = 0;
        // Auto-extend is abandoned if any target cell holds storage, content or a shape object.
        for (int r = cell.getStartRow(); r <= cell.getEndRow(); r++) {
            for (int c = cell.getStartColumn(); c <= cell.getEndColumn(); c++) {
                Object o = sheet.getCellObject(r, c);
                if (o instanceof SheetStorage || o instanceof ContentObject || o instanceof ShapeObject) {
                    return;
                }
            }
        }
        SheetModel2[] sheets = {sheet};
        CellRange[] cellRanges = {cell};
        int step = 1;
        if (ce != null) {
            ce.addEdit(new FrameEdge(this, this));
        }
        if (ruleList != null) {
            Object found = null;
            int size = ruleList.size();
            // 65535 only serves as "no match yet", so the first candidate always wins.
            int minDistance = 65535;
            RectRegion[] matched = new RectRegion[size];
            for (int index = 0; index < size; index++) {
                RectRegion region = (RectRegion) ruleList.get(index);
                CellRange[] ranges = region.getRects();
                // Any relation between the cell and an existing rule region stops the search, so a
                // rule never extends onto a cell it already touches.
                if (region.getRelation(cell) != 0) {
                    return;
                }
                for (int k = 0; k < ranges.length; k++) {
                    CellRange range = ranges[k];
                    int depth;
                    // Rectangles taller than two rows may reach up to three rows down to the cell.
                    // Shorter ones must sit directly above it.
                    if (range.getRowCount() > 2) {
                        depth = 3;
                    } else {
                        depth = 1;
                    }
                    for (int distance = 1; distance <= depth; distance++) {
                        int aboveRow = row - distance;
                        // The neighbour above must be inside the rectangle and must have no cell
                        // of its own.
                        if (aboveRow > -1 && range.containsCell(aboveRow, col) && sheet.getCell(aboveRow, col) == null) {
                            if (minDistance > aboveRow) {
                                minDistance = distance;
                                // A region is not used when the format manager reports a conflict
                                // between the cell and the region's rectangles.
                                if (sheet.getFormatManager().findConflict(sheets, cellRanges, sheets, ranges, "R", 43, true) != null) {
                                    break;
                                }
                                // A nearest match is recorded only for rectangles of at least
                                // three rows. Later regions at the same distance are added as
                                // well.
                                if (range.getRowCount() >= 3) {
                                    if (count <= matched.length - 1) {
                                        matched[count] = region;
                                        count++;
                                    }
                                    break;
                                }
                            } else if (minDistance == distance) {
                                if (sheet.getFormatManager().findConflict(sheets, cellRanges, sheets, region.getRects(), "R", 43, true) != null || count > matched.length - 1) {
                                    break;
                                }
                                matched[count] = region;
                                count++;
                                break;
                            }
                        }
                    }
                }
            }
            // When nothing matched above, the search falls back to the left side with a fresh
            // distance.
            if (count == 0) {
                byRow = false;
                minDistance = 65535;
            }
            if (!byRow) {
                for (int index = 0; index < size; index++) {
                    RectRegion region = (RectRegion) ruleList.get(index);
                    CellRange[] ranges = region.getRects();
                    for (int k = 0; k < ranges.length; k++) {
                        CellRange range = ranges[k];
                        int depth;
                        if (range.getColumnCount() > 2) {
                            depth = 3;
                        } else {
                            depth = 1;
                        }
                        for (int distance = 1; distance < depth + 1; distance++) {
                            // The check uses col - distance > 0, so column 0 is never taken as the
                            // left neighbour.
                            if (col - distance > 0 && region.coversCell(row, col - distance) && sheet.getCell(row, col - distance) == null) {
                                if (minDistance > distance) {
                                    if (sheet.getFormatManager().findConflict(sheets, cellRanges, sheets, ranges, "R", 43, true) != null) {
                                        break;
                                    }
                                    if (range.getColumnCount() >= 3) {
                                        minDistance = distance;
                                        if (count <= matched.length - 1) {
                                            matched[count] = region;
                                            count++;
                                        }
                                        break;
                                    }
                                } else if (minDistance == distance) {
                                    if (sheet.getFormatManager().findConflict(sheets, cellRanges, sheets, region.getRects(), "R", 43, true) != null || count > matched.length - 1) {
                                        break;
                                    }
                                    matched[count] = region;
                                    count++;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (count != 0) {
                for (int index = 0; index < count; index++) {
                    // Only regions that can expand for the chosen direction grow to the single
                    // cell at row, col. Their rectangles are merged column-wise afterwards.
                    if (matched[index].canExpand(row, col, row, col, byRow, sheet)) {
                        matched[index].expand(row, col, row, col);
                    }
                }
            }
            for (int index = 0; index < count; index++) {
                matched[index].setRects(mergeRangesColumn(matched[index].getRects()));
            }
            return;
        }
    }

    // 向下填充时，把源区域所在的规则扩展到目标区域的末行
    private void extendRulesDown(CellRange source, CellRange target, CompoundEdit ce) {
        Vector ruleList = this.rules;
        if (ruleList == null) {
            return;
        }
        int firstCol = source.getStartColumn();
        int firstRow = source.getStartRow();
        int lastRow = source.getEndRow();
        int lastCol = source.getEndColumn();
        int columnCount = source.getColumnCount();
        // offset is the number of rows the fill adds below the source. For example, source rows
        // 2..4 filled to row 9 gives 5.
        int offset = target.getEndRow() - lastRow;
        CellRange added = new CellRange(lastRow, firstCol, target.getEndRow(), lastCol);
        // Any storage, content or shape in the added rows cancels the extension.
        for (int r = added.getStartRow(); r <= added.getEndRow(); r++) {
            for (int c = added.getStartColumn(); c <= added.getEndColumn(); c++) {
                Object o = sheet.getCellObject(r, c);
                if (o instanceof SheetStorage || o instanceof ContentObject || o instanceof ShapeObject) {
                    return;
                }
            }
        }
        int size = ruleList.size();
        for (int index = 0; index < size; index++) {
            RectRegion region = (RectRegion) ruleList.get(index);
            int newExtent = region.getExtent() + offset;
            CellRange[] ranges = region.getRects().clone();
            // Only regions whose first rectangle lies inside the source are extended. That
            // rectangle's bottom moves down by offset.
            if (source.containsRange(ranges[0])) {
                for (int c = firstCol; c < firstCol + columnCount; c++) {
                    // The edit is recorded before the rectangle changes, so it can be undone.
                    if (region.getRelation(new CellRange(firstRow + 1, c, lastRow, c)) == 2 && newExtent > region.getExtent()) {
                        ce.addEdit(new RuleRangeEdit(this, region, true));
                        ranges[0].setBottom(ranges[0].getEndRow() + offset);
                        region.setRects(ranges);
                    }
                }
            }
        }
    }

    private void insertRows(CellRange[] updRanges, CompoundEdit ce) {
        if (ce != null) {
            ce.addEdit(new FrameEdge(this, this));
        }
        for (CellRange range : updRanges) {
            // Each inserted range replaces the rule list with the rebuilt one. Several ranges are
            // therefore applied in order on top of each other.
            setRules(collectRowInsertions(range.getStartRow(), range.getRowCount()));
        }
    }

    private Vector collectRowInsertions(int row, int num) {
        if (this.rules == null) {
            return null;
        }
        Vector updateRangeList = new Vector<>();
        for (int j = this.rules.size() - 1; j >= 0; j--) {
            RectRegion region = (RectRegion) this.rules.elementAt(j);
            if (region != null) {
                updateRangeList.add(insertRowSpans(row, num, -1, -1, region));
            }
        }
        return updateRangeList;
    }

    private void deleteRows(CellRange[] updRanges, CompoundEdit ce) {
        // The ranges are updated before the per-range rebuild of the rule list.
        updateRanges(updRanges, ce);
        for (CellRange range : updRanges) {
            setRules(collectRowDeletions(range.getStartRow(), range.getRowCount()));
        }
    }

    private Vector collectRowDeletions(int row, int num) {
        if (this.rules == null) {
            return null;
        }
        Vector updateRangeList = new Vector<>();
        for (int j = this.rules.size() - 1; j >= 0; j--) {
            RectRegion region = (RectRegion) this.rules.elementAt(j);
            if (region != null) {
                // A null result means the region vanished, so it is disposed instead of kept.
                RectRegion rg = deleteRangeFromDoor(row, num, -1, -1, region);
                if (rg != null) {
                    updateRangeList.add(rg);
                } else {
                    region.dispose(sheet);
                }
            }
        }
        return updateRangeList;
    }

    private void insertColumns(CellRange[] updRanges, CompoundEdit ce) {
        if (ce != null) {
            ce.addEdit(new FrameEdge(this, this));
        }
        for (CellRange range : updRanges) {
            setRules(collectColumnInsertions(range.getStartColumn(), range.getColumnCount()));
        }
    }

    private Vector collectColumnInsertions(int col, int num) {
        if (this.rules == null) {
            return null;
        }
        Vector updateRangeList = new Vector<>();
        for (int j = this.rules.size() - 1; j >= 0; j--) {
            RectRegion region = (RectRegion) this.rules.elementAt(j);
            if (region != null) {
                updateRangeList.add(insertColumnSpans(col, num, -1, -1, region));
            }
        }
        return updateRangeList;
    }

    /**
     * 插入列时调整规则区域；startRow 小于 0 时表示整列插入，否则只在 startRow 到 endRow 之间插入，
     * 区域会被切分。
     */
    private RectRegion insertColumnSpans(int col, int spNum, int startRow, int endRow, RectRegion region) {
        CellRange[] ranges = region.getRects();
        new CellRange();
        // Only the first rectangle is copied before it is changed. That snapshot is the area
        // handed to refreshRanges afterwards.
        CellRange oldRect = (CellRange) ranges[0].clone();
        for (int i = 0; i < ranges.length; i++) {
            CellRange range = ranges[i];
            int l = range.getStartColumn();
            int r = range.getEndColumn();
            // A rectangle spanning every column from 0 to 16383 is left alone, because inserting
            // columns cannot widen it further. Otherwise it is touched only if the insert column
            // is at or left of one past its right edge. When startRow is given, the rectangle must
            // also overlap startRow..endRow.
            if ((l != 0 || r != 16383) && col <= range.getRight() + 1
                    && (startRow < 0 || startRow <= range.getBottom() && endRow >= range.getTop())) {
                // This is a partial-height insert that does not cover the whole rectangle. Only
                // the rows inside startRow..endRow shift right. The rows outside are split off
                // into new rectangles that keep the old columns.
                if (startRow >= 0 && (startRow > range.getTop() || endRow < range.getBottom())) {
                    // The insert band reaches the top of the rectangle, so only the part below
                    // endRow stays in place as one extra rectangle.
                    if (startRow <= range.getTop()) {
                        CellRange addRect = new CellRange(endRow + 1, l, range.getBottom(), r);
                        CellRange[] rects = region.getRects();
                        CellRange[] newRects = new CellRange[rects.length + 1];
                        System.arraycopy(rects, 0, newRects, 0, rects.length);
                        newRects[rects.length] = addRect;
                        // The left edge moves only when the insert is at or before it. An insert
                        // strictly inside the rectangle widens it, with the left edge kept.
                        if (col < l + 1) {
                            // Both edges are clamped to 16383. For example, right edge 16380 plus
                            // 5 inserted columns gives 16383, not 16385.
                            range.setLeft(l + spNum <= 16383 ? l + spNum : 16383);
                        }
                        range.setRight(r + spNum <= 16383 ? r + spNum : 16383);
                        range.setBottom(endRow);
                        region.setRects(newRects);
                    } else if (endRow >= range.getBottom()) {
                        CellRange addRect = new CellRange(range.getTop(), l, startRow - 1, r);
                        CellRange[] rects = region.getRects();
                        CellRange[] newRects = new CellRange[rects.length + 1];
                        System.arraycopy(rects, 0, newRects, 0, rects.length);
                        newRects[rects.length] = addRect;
                        if (col < l + 1) {
                            range.setLeft(l + spNum <= 16383 ? l + spNum : 16383);
                        }
                        range.setRight(r + spNum <= 16383 ? r + spNum : 16383);
                        range.setTop(startRow);
                        region.setRects(newRects);
                    } else {
                        CellRange addRect = new CellRange(range.getTop(), l, startRow - 1, r);
                        CellRange addRect2 = new CellRange(endRow + 1, l, range.getBottom(), r);
                        CellRange[] rects = region.getRects();
                        CellRange[] newRects = new CellRange[rects.length + 2];
                        System.arraycopy(rects, 0, newRects, 0, rects.length);
                        newRects[rects.length] = addRect;
                        newRects[rects.length + 1] = addRect2;
                        if (col < l + 1) {
                            range.setLeft(l + spNum <= 16383 ? l + spNum : 16383);
                        }
                        range.setRight(r + spNum <= 16383 ? r + spNum : 16383);
                        range.setTop(startRow);
                        range.setBottom(endRow);
                        region.setRects(newRects);
                    }
                } else {
                    if (col < l + 1) {
                        range.setLeft(l + spNum <= 16383 ? l + spNum : 16383);
                    }
                    range.setRight(r + spNum <= 16383 ? r + spNum : 16383);
                }
            }
        }
        Vector changed = new Vector<>();
        changed.add(oldRect);
        sheet.getFormatManager().refreshRanges(changed, true);
        return region;
    }

    private void deleteColumns(CellRange[] updRanges, CompoundEdit ce) {
        updateRanges(updRanges, ce);
        for (CellRange range : updRanges) {
            setRules(collectColumnDeletions(range.getStartColumn(), range.getColumnCount()));
        }
    }

    private Vector collectColumnDeletions(int col, int num) {
        if (this.rules == null) {
            return null;
        }
        Vector updateRangeList = new Vector<>();
        for (int j = this.rules.size() - 1; j >= 0; j--) {
            RectRegion region = (RectRegion) this.rules.elementAt(j);
            if (region != null) {
                RectRegion rg = removeColumnSpans(col, num, -1, -1, region);
                if (rg != null) {
                    updateRangeList.add(rg);
                } else {
                    region.dispose(sheet);
                }
            }
        }
        return updateRangeList;
    }

    /**
     * 删除列时调整规则区域；区域被全部删除且只剩这一个矩形时返回 null。
     */
    private RectRegion removeColumnSpans(int col, int spNum, int startRow, int endRow, RectRegion region) {
        int unusedCount = 0;
        int oldEnd = col + spNum - 1;
        CellRange[] ranges = region.getRects();
        for (int i = ranges.length - 1; i >= 0; i--) {
            CellRange range = ranges[i];
            int l = range.getStartColumn();
            int r = range.getEndColumn();
            int currentSpanNum = r - l + 1;
            if (col <= range.getRight() && (startRow < 0 || startRow <= range.getBottom() && endRow >= range.getTop())) {
                // The rectangle starts right of the deleted columns col..oldEnd. If its left edge
                // is past oldEnd it shifts left by spNum. For example, col 2 with spNum 3 deletes
                // 2..4, so columns 6..8 become 3..5.
                if (l > col && r > oldEnd) {
                    if (l >= oldEnd) {
                        if (startRow >= 0 && (startRow > range.getTop() || endRow < range.getBottom())) {
                            if (startRow <= range.getTop()) {
                                CellRange addRect = new CellRange(endRow + 1, l, range.getBottom(), r);
                                CellRange[] rects = region.getRects();
                                CellRange[] newRects = new CellRange[rects.length + 1];
                                System.arraycopy(rects, 0, newRects, 0, rects.length);
                                newRects[rects.length] = addRect;
                                range.setLeft(l - spNum);
                                range.setRight(r - spNum);
                                range.setBottom(endRow);
                                region.setRects(newRects);
                            } else if (endRow >= range.getBottom()) {
                                CellRange addRect = new CellRange(range.getTop(), l, startRow - 1, r);
                                CellRange[] rects = region.getRects();
                                CellRange[] newRects = new CellRange[rects.length + 1];
                                System.arraycopy(rects, 0, newRects, 0, rects.length);
                                newRects[rects.length] = addRect;
                                range.setLeft(l - spNum);
                                range.setRight(r - spNum);
                                range.setTop(startRow);
                                region.setRects(newRects);
                            } else {
                                CellRange addRect = new CellRange(range.getTop(), l, startRow - 1, r);
                                CellRange addRect2 = new CellRange(endRow + 1, l, range.getBottom(), r);
                                CellRange[] rects = region.getRects();
                                CellRange[] newRects = new CellRange[rects.length + 2];
                                System.arraycopy(rects, 0, newRects, 0, rects.length);
                                newRects[rects.length] = addRect;
                                newRects[rects.length + 1] = addRect2;
                                range.setLeft(l - spNum);
                                range.setRight(r - spNum);
                                range.setTop(startRow);
                                range.setBottom(endRow);
                                region.setRects(newRects);
                            }
                        } else {
                            range.setLeft(l - spNum);
                            range.setRight(r - spNum);
                        }
                    } else {
                        int offset = r - oldEnd;
                        range.setLeft(col);
                        range.setRight(col + offset - 1);
                    }
                } else if (l >= col && r <= oldEnd) {
                    // Returning null makes the caller dispose of the whole region.
                    if (ranges.length == 1) {    // 要考虑全部删除
                        return null;
                    }
                    // 去掉被整个删除的矩形
                    CellRange[] rects = region.getRects();
                    CellRange[] newRects = new CellRange[rects.length - 1];
                    // The array is walked from the end, so removing index i leaves the earlier
                    // indexes still valid for the rest of the loop.
                    System.arraycopy(rects, 0, newRects, 0, i);
                    System.arraycopy(rects, i + 1, newRects, i, rects.length - i - 1);
                    region.setRects(newRects);
                } else if (l < col && r >= oldEnd) {
                    range.setRight(l + (currentSpanNum - spNum) - 1);
                } else if (l < col && r < oldEnd && r > col) {
                    range.setRight(l + (col - l) - 1);
                }
            }
        }
        return region;
    }

    private void updateRangesForCells(CellRange[] updRanges, CompoundEdit ce) {
        for (CellRange range : updRanges) {
            setRules(collectAffectedRanges(range.getStartRow(), range.getStartColumn(),
                    range.getRowCount(), range.getColumnCount(), ce, true));
        }
    }

    /**
     * @param start 插入的位置
     * @param start1 插入的开始列
     * @param spNum 插入的行数
     */
    private Vector collectAffectedRanges(int start, int start1, int spNum, int colNum, CompoundEdit ce, boolean isInsert) {
        if (this.rules == null) {
            return null;
        }
        Vector updateRangeList = new Vector<>();
        int end1 = start1 + colNum - 1;
        // Rules are walked from last to first, so the rebuilt list comes out in reverse order.
        for (int j = this.rules.size() - 1; j >= 0; j--) {
            RectRegion region = (RectRegion) this.rules.elementAt(j);
            if (region == null) {
                continue;
            }
            boolean isMatched = false;
            CellRange[] ranges = region.getRects();
            for (int i = 0, len = ranges.length; i < len; i++) {
                CellRange range = ranges[i];
                if (isInsert) {
                    // For an insert, a rectangle is hit when the insert row is at or above one
                    // past its bottom and the column span overlaps it.
                    if (start > range.getBottom() + 1 || start1 > range.getRight() || end1 < range.getLeft()) {
                        continue;
                    }
                } else {
                    // For other operations, a rectangle is hit when it intersects the changed
                    // block, or when the block starts right under its bottom edge within its
                    // columns.
                    if (!range.intersects(new CellRange(start, start1, start + spNum - 1, start1 + colNum - 1))
                            && (start != range.getBottom() + 1 || start1 > range.getRight() || end1 < range.getLeft())) {
                        continue;
                    }
                }
                isMatched = true;
                break;
            }
            if (isMatched) {
                if (ce != null) {
                    ce.addEdit(new FrameEdge(this, this));
                }
                // A region that is hit is rewritten by the row insert limited to columns
                // start1..end1. A region that is not hit is passed through unchanged, so the
                // returned list still holds every region.
                updateRangeList.add(insertRowSpans(start, spNum, start1, end1, region));
            } else {
                updateRangeList.add(region);
            }
        }
        return updateRangeList;
    }

    /**
     * 插入行时调整规则区域；start1 小于 0 时表示整行插入，否则只在 start1 到 end1 之间插入，
     * 区域会被切分。
     */
    private RectRegion insertRowSpans(int row, int spNum, int start1, int end1, RectRegion region) {
        CellRange[] ranges = region.getRects();
        new CellRange();
        CellRange oldRect = (CellRange) ranges[0].clone();
        for (int i = 0; i < ranges.length; i++) {
            CellRange range = ranges[i];
            int t = range.getTop();
            int b = range.getBottom();
            // This mirrors the column case. A rectangle covering rows 0 to 1048575 is skipped, and
            // the insert row may be up to one past the bottom edge. A row inserted directly below
            // a rectangle therefore still grows it.
            if ((t != 0 || b != 1048575) && row <= range.getBottom() + 1
                    && (start1 < 0 || start1 <= range.getRight() && end1 >= range.getLeft())) {
                // In a partial-width insert, only columns start1..end1 move down. The columns
                // outside keep their old rows as separate rectangles.
                if (start1 >= 0 && (start1 > range.getLeft() || end1 < range.getRight())) {
                    if (start1 <= range.getLeft()) {
                        CellRange addRect = new CellRange(t, end1 + 1, b, range.getRight());
                        CellRange[] rects = region.getRects();
                        CellRange[] newRects = new CellRange[rects.length + 1];
                        System.arraycopy(rects, 0, newRects, 0, rects.length);
                        newRects[rects.length] = addRect;
                        // Top moves only if the insert row is at or above it. Bottom always moves
                        // and is clamped to 1048575.
                        if (row < t + 1) {
                            range.setTop(t + spNum <= 1048575 ? t + spNum : 1048575);
                        }
                        range.setBottom(b + spNum <= 1048575 ? b + spNum : 1048575);
                        range.setRight(end1);
                        region.setRects(newRects);
                    } else if (end1 >= range.getRight()) {
                        CellRange addRect = new CellRange(t, range.getLeft(), b, start1 - 1);
                        CellRange[] rects = region.getRects();
                        CellRange[] newRects = new CellRange[rects.length + 1];
                        System.arraycopy(rects, 0, newRects, 0, rects.length);
                        newRects[rects.length] = addRect;
                        if (row < t + 1) {
                            range.setTop(t + spNum <= 1048575 ? t + spNum : 1048575);
                        }
                        range.setBottom(b + spNum <= 1048575 ? b + spNum : 1048575);
                        range.setLeft(start1);
                        region.setRects(newRects);
                    } else {    // 切断重写矩形区域
                        CellRange addRect = new CellRange(t, range.getLeft(), b, start1 - 1);
                        CellRange addRect2 = new CellRange(t, end1 + 1, b, range.getRight());
                        CellRange[] rects = region.getRects();
                        CellRange[] newRects = new CellRange[rects.length + 2];
                        System.arraycopy(rects, 0, newRects, 0, rects.length);
                        newRects[rects.length] = addRect;
                        newRects[rects.length + 1] = addRect2;
                        if (row < t + 1) {
                            range.setTop(t + spNum <= 1048575 ? t + spNum : 1048575);
                        }
                        range.setBottom(b + spNum <= 1048575 ? b + spNum : 1048575);
                        range.setLeft(start1);
                        range.setRight(end1);
                        region.setRects(newRects);
                    }
                } else {
                    if (row < t + 1) {
                        range.setTop(t + spNum <= 1048575 ? t + spNum : 1048575);
                    }
                    range.setBottom(b + spNum <= 1048575 ? b + spNum : 1048575);
                }
            }
        }
        Vector changed = new Vector<>();
        changed.add(oldRect);
        sheet.getFormatManager().refreshRanges(changed, true);
        return region;
    }

    private Vector collectSubtractions(CellRange range, CellRange other, CompoundEdit ce) {
        if (this.rules == null) {
            return null;
        }
        Vector updateRangeList = new Vector<>();
        for (int j = this.rules.size() - 1; j >= 0; j--) {
            RectRegion region = (RectRegion) this.rules.elementAt(j);
            if (region != null) {
                updateRangeList.add(subtractRange(range, other, region));
            }
        }
        return updateRangeList;
    }
}
