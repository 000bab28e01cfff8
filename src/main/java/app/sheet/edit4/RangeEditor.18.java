package app.sheet.edit4;

import app.config.table.Defaults;
import app.doc.model.core.DocumentModel;
import app.doc.model.core.TextEvent;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.table.core.TableNode;
import app.commands.ActionCommand;
import app.commands.CellCommand;
import app.commands.CellMoveAction;
import app.commands.ChartStyle;
import app.format2.CellStyle;
import app.format2.CellStyle2;
import app.border2.TableHelper;
import app.attrs.RowSpanElement;
import app.style2.SheetIndex;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import java.util.ArrayList;

public class RangeEditor {

    // Copies the style of the given sheet cell, applies the table's default borders and
    // paddings to it and registers it with the sheet's style pool.
    private static int createStyledItem(DocumentModel model, ShapeNode node, SheetModel2 sheet, int r, int c) {
        final CellStyle styles = node.getTableFormat().getDefaultStyle();
        CellStyle2 styleslong = TableHelper.copyStyleAt(sheet, r, c);
        // Every value set here also sets its has-flag, so the copied style overrides indent,
        // rotation, wrap, shrink, borders and paddings instead of inheriting them.
        styleslong.hasIndent = true;
        styleslong.indent = 0;
        styleslong.hasRotation = true;
        styleslong.rotation = 0;
        styleslong.hasWrapText = true;
        styleslong.wrapText = true;
        styleslong.hasShrinkToFit = true;
        styleslong.shrinkToFit = false;
        styleslong.hasRightBorder = true;
        styleslong.rightBorderType = styles.rightBorderType;
        styleslong.rightBorderColor = styles.rightBorderColor;
        styleslong.rightBorderWidth = styles.rightBorderWidth;
        styleslong.hasBottomBorder = true;
        styleslong.bottomBorderType = styles.bottomBorderType;
        styleslong.bottomBorderColor = styles.bottomBorderColor;
        styleslong.bottomBorderWidth = styles.bottomBorderWidth;
        styleslong.hasLeftBorder = true;
        styleslong.leftBorderType = styles.leftBorderType;
        styleslong.leftBorderColor = styles.leftBorderColor;
        styleslong.leftBorderWidth = styles.leftBorderWidth;
        styleslong.hasTopBorder = true;
        styleslong.topBorderType = styles.topBorderType;
        styleslong.topBorderColor = styles.topBorderColor;
        styleslong.topBorderWidth = styles.topBorderWidth;
        styleslong.bordersChanged = true;
        styleslong.hasLeftPadding = true;
        // Padding is rounded to a thousandth and kept as an integer in thousandths, so 0.19
        // becomes 190.
        styleslong.leftPadding = (int) (TableHelper.roundToThousandth(Defaults.CELL_PADDING) * 1000);
        styleslong.hasRightPadding = true;
        styleslong.rightPadding = (int) (TableHelper.roundToThousandth(Defaults.CELL_PADDING) * 1000);
        styleslong.hasTopPadding = true;
        styleslong.topPadding = (int) (TableHelper.roundToThousandth(0) * 1000);
        styleslong.hasBottomPadding = true;
        styleslong.bottomPadding = (int) (TableHelper.roundToThousandth(0) * 1000);

        // The returned id is the pool's id for the registered style; callers store this id, not
        // the style object.
        int stylesid = TableHelper.getSheetModel(model).getStylePool().addStyle(styleslong);
        return stylesid;

    }

    /**
     * A null ranges array counts as containing no cell.
     */
    private static boolean isInsideRanges(int[][][] ranges, int r, int c) {
        if(ranges == null)
            return false;
        for(int i=0, cnt=ranges.length; i<cnt; i++) {
            int[][] realpos = ranges[i];
            int len = realpos.length;
            // Entries of one range are ordered by consecutive row, so the entry for row r sits at
            // offset r minus the first row; this needs no gaps between rows.
            if(r >= realpos[0][0] && r <= realpos[len - 1][0]){
                int index = r - realpos[0][0];
                if(c >= realpos[index][1] && c <= realpos[index][2])
                    return true;
            }
        }
        return false;
    }

    // Returns one {row, firstCell, lastCell} entry for every row touched by the offset range.
    public static int[][] collectRowRanges(DocumentModel model, ShapeNode node, long[] range){
        long st = range[0];
        long ed = range[range.length - 1];
        int startRow = node.getRowAt(st, model).getIndex();

        // The offset range is half-open, so the last row comes from the offset just before the
        // end; an empty range (st == ed) uses st itself.
        int endRow = node.getRowAt(ed > st ? ed - 1 : ed, model).getIndex();
        PageLayout row1 = node.getCellAt(st, model);
        PageLayout row2;
        if(st == ed)
            row2 = node.getCellAt(ed, model);
        else
            row2 = node.getCellAt(ed - 1, model);
        boolean sc = row1 == row2;
        // When both ends fall in the same visible cell in mode 2, the rows come from that cell's
        // own range, so a merged cell yields all the rows it spans.
        if(model.getSettings().getMode() == 2 && sc && row1.isVisible()){
            CellRange srng = row1.getRange();
            startRow = srng.getStartRow();
            endRow = srng.getEndRow();
        }
        // Each entry spans the whole row: column 0 to the last child index. Example: rows 3..5
        // give {3,0,n3-1}, {4,0,n4-1}, {5,0,n5-1}.
        int[][] realpos = new int[endRow - startRow + 1][3];
        for(int i=0, cnt=realpos.length; i<cnt; i++){
            realpos[i][0] = i + startRow;
            realpos[i][1] = 0;
            realpos[i][2] = node.getRow(i + startRow).getChildCount() - 1;
        }
        return realpos;

    }

    private static void shiftBoundaryDoors(DocumentModel model, ShapeNode node, int[][] realpos,
            TextEvent range, TextEvent fValue) {

        int rcnt = realpos.length;
        int ss = realpos[0][0];
        int ee = realpos[rcnt - 1][0];
        // Merged cells reaching down into the first removed row are handled only when rows exist
        // above it, and those reaching up from the row after the block only when one exists below.
        if(ss != 0) {
            moveDoorsAcross(model, node, ss, ee, ss, range, fValue);
        }
        if(ee < node.getChildCount() - 1) {
            moveDoorsAcross(model, node, ss, ee, ee + 1, range, fValue);
        }
    }

    // Moves the door ranges of all cells from rowNext on up by rowCount rows.
    private static void shiftDoorsBack(DocumentModel model, ShapeNode node, int rowNext, int rowCount) {
        int rows = node.getFlipCount();
        if(rowCount > 0 && rowNext < rows) {
            for(int row = rowNext; row < rows; row++) {
                ContainerNode trow = node.getRow(row);
                int ttlCells = trow.getChildCount();
                for(int j = 0; j < ttlCells; j++) {
                    PageLayout oCell = trow.getCell(j);
                    CellRange range = oCell.getRange();
                    // Only the row bounds move; columns stay as they are. Example: rows 7..8 with
                    // rowCount 3 become rows 4..5.
                    range = new CellRange(range.getStartRow() - rowCount, range.getStartColumn(), range.getEndRow() - rowCount, range.getEndColumn());
                    // The undo edit keeps the range from before attachDoor replaces it.
                    if(model.isUndoEnabled())
                        model.addEdit(new CellMoveAction(node, oCell.getParent().getIndex(), oCell.getIndex(), oCell.getRange().clone(), 1));
                    oCell.attachDoor(range);
                }
            }
        }
    }

    // Adjusts merged cells that reach into or across the rows ss..ee being removed.
    private static void moveDoorsAcross(DocumentModel model, ShapeNode node, int ss, int ee, int row,
            TextEvent range, TextEvent fValue){
        ContainerNode trow = node.getRow(row);
        boolean sameRow = row == ss;
        boolean ctRow = row != ss;
        for(int j=0; j<trow.getChildCount(); j++){
            PageLayout oCell = trow.getCell(j);
            if(!oCell.isVisible() || !oCell.isMerged())
                continue;
            CellRange zCell = oCell.getRange();
            PageLayout cell = oCell.getMergeHead();
            CellRange rngCell = cell.getRange();
            // across means the merge starts above and ends below the removed block, so it only
            // loses rows and keeps its head.
            boolean across = rngCell.getStartRow() < ss && rngCell.getEndRow() > ee;
            // Only merges whose start lies within their row span of this row are adjusted.
            if(rngCell.getStartRow() - row < rngCell.getRowSpan()){
                if(sameRow && !across){
                    // On the first removed row a merge that does not cross the block is cut to end
                    // on the row just above.
                    CellRange range2 = new CellRange(rngCell.getStartRow(), rngCell.getStartColumn(), row - 1, rngCell.getEndColumn());
                    if(model.isUndoEnabled())
                        model.addEdit(new CellMoveAction(node, cell.getParent().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
                    cell.attachDoor(range2);
                    applyRangeChange(model, node.getSheetId(), range2);
                    if(range != null)
                        range.addItem(newTableSelection(node, cell, fValue));
                }
                if(ctRow && across){
                    // A crossing merge shrinks by the number of removed rows. Example: ss=2, ee=4
                    // removes 3 rows, so a merge over rows 1..6 ends on row 3.
                    int delta = ee - ss + 1;
                    CellRange range2 = new CellRange(rngCell.getStartRow(), rngCell.getStartColumn(), rngCell.getEndRow() - delta, rngCell.getEndColumn());
                    if(model.isUndoEnabled())
                        model.addEdit(new CellMoveAction(node, cell.getParent().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
                    cell.attachDoor(range2);
                    applyRangeChange(model, node.getSheetId(), range2);
                    if(range != null)
                        range.addItem(newTableSelection(node, cell, fValue));
                }else if(ctRow){
                    // The merge's head is in the removed rows, so this cell on the row below
                    // becomes the new head; its text is reset and it gets a fresh style before it
                    // takes the lower part of the merge.
                    CellRange ncr = new CellRange(row, zCell.getStartColumn(), rngCell.getEndRow(), zCell.getEndColumn());
                    long id = oCell.getStartOffset();
                    if(model.isUndoEnabled())
                        model.addEdit(new CellCommand(model, id, 1L, 0));
                    // The undo command for the text reset is queued before the reset so it records
                    // the old content.
                    model.resetRange(id, 1L, true);

                    RowSpanElement stylesID = createCellStyleAt(TableHelper.getDoors(node.getSheetId(), model), model, id);
                    oCell.setContent(stylesID);
                    if(model.isUndoEnabled())
                        model.addEdit(new CellMoveAction(node, oCell.getParent().getIndex(), oCell.getIndex(), oCell.getRange().clone(), 1));
                    oCell.attachDoor(ncr);
                    applyRangeChange(model, node.getSheetId(), ncr);
                    if(range != null)
                        range.addItem(newTableSelection(node, oCell, fValue));
                }
            }
        }
    }

    // Removes the rows listed in realpos together with their cells and their text.
    private static void removeRows(DocumentModel model, ShapeNode node, int[][] realpos,
            TextEvent range, TextEvent fValue){
        int rcnt = realpos.length;
        int y = realpos[0][0];
        int endRow = realpos[rcnt - 1][0];
        // The offsets are read before any cell is removed, since removal changes the offsets.
        long s1 = node.getRow(y).getStartOffset();
        long e1 = node.getRow(endRow).getEndOffset();
        long cnt = node.getEndOffset();
        int rows = endRow - y + 1;
        TableNode[] rowelems = new TableNode[rows];
        for(int i=0; i<rows; i++){
            rowelems[i] = node.getRow(y + i);
            int fcells = rowelems[i].getChildCount();
            if(fcells > 0){
                rowelems[i].removeChildren(model, 0, fcells, null, range, fValue);
            }
        }

        if(s1 < e1){
            SheetIndex index = (SheetIndex)model.getSheetIndex();
            int[] ids = null;
            // When the block reaches the table's end offset, index entries at the last offset are
            // looked up first so they can be moved to s1 - 1 after the text is gone.
            if(cnt == e1)
                ids = index.findRange(cnt - 1, 0);
            notifyRangeRemoved(model, s1, e1 - s1);
            if(cnt == e1 && ids != null){
                for(int i=0; i<ids.length; i++){
                    // Only negative ids are moved.
                    if(ids[i] < 0)
                        index.update(ids[i], s1 - 1);
                }
            }
        }

        node.removeChildren(model, y, rcnt, null, range, fValue);
        if(model.isUndoEnabled())
            model.addEdit(new ChartStyle(node, node.getLevel7(), node.getLevel7() - rcnt, 1));
        node.setLevel7(node.getLevel7() - rcnt);
        // The sheet is told about the removed rows only after the table's own rows are gone.
        model.addEdit(deleteRows(model, node.getSheetId(), y, endRow - y + 1));
    }

    public static void applyFromSelection(DocumentModel model, ShapeNode node, long[] range,
                                   boolean action, float percent){
        applyRows(model, range, action);

    }

    public static void applyRows(DocumentModel model, long[] range, boolean action) {

        ShapeNode node = TableHelper.getTableForRanges(model, range);
        if(node == null)
            return;
        int[][][] ranges = splitRanges(model, node, range);
        if(ranges == null)
            return;

        int ubound = ranges.length;
        int[][] r = ranges[0];
        if(action){
            // A selection that covers whole rows deletes the range and ends here.
            boolean fullrow = isFullRowRange(node, r);
            if(fullrow) {
                deleteRange(node);
                return;
            }else if(ubound == 1 && isFullColumnSpan(node, r)) {
                int lt = r.length;
                int ed = r[lt-1][0] - r[0][0] + 1;
                // If the selected entries skip rows, their count differs from the row distance,
                // and each row is edited alone from the bottom up so the lower edits do not shift
                // the indices of rows still to do.
                if(lt != ed) {
                    for(int i=lt - 1; i >= 0; i--) {
                        applyRowSpanEdits(model, node, node.getRow(r[i][0]),
                            node.getRow(r[i][0]));
                    }
                }else {
                    applyEdits(model, node, r);
                }
                return;
            }else if(ubound != 1) {
                int[] rng = getSpanEdgeBounds(node, r);
                // With several groups the edge bounds are used only if the span can be moved;
                // otherwise nothing happens.
                boolean added = canMoveSpan(node, r, rng);
                if(added) {

                    int[][] rcr = computeSpanBounds(model, node, rng[0], rng[1]);
                    boolean fullrow2 = isFullRowRange(node, rcr);
                    if(fullrow2) {
                        deleteRange(node);
                    }else {
                        trimRanges(model, node, rcr);
                    }
                    return;
                }else
                    return;
            }else {
                // Groups are handled from last to first so changes in later rows do not shift
                // earlier groups.
                for(int i=ubound - 1; i >= 0; i--) {
                    int lt = ranges[i].length;
                    for(int v=0; v<lt; v++) {
                        int lastCol = node.getRow(ranges[i][v][0]).getChildCount() - 1;
                        // A selection that ends on the row's last cell is cut back by one cell,
                        // unless that would leave it empty.
                        if(lastCol == ranges[i][v][2] &&
                            ranges[i][v][2] > ranges[i][v][1])
                            ranges[i][v][2] -= 1;
                    }
                    relayoutRanges(model, node, ranges[i]);
                }

                return;

            }
        }

        // Reached only when action is false.
        removeRangesWithDoors(model, node, ranges);

    }

    public static int[][][] splitRanges(DocumentModel model, ShapeNode node, long[] range) {

        int[][] r = mapRangesToSpansClamped(model, node, range);
        int len = r.length;
        ArrayList ls = new ArrayList();
        for(int i=0; i<len; i++) {
            for(int x=r[i][1]; x<=r[i][2]; x++) {
                collectSpanChildren(node, i, x, ls, r);
            }
        }

        int cnt = ls.size();
        // With no extra spans found, the clamped ranges are returned as the single group.
        if(cnt == 0)
            return new int[][][]{r};
        ArrayList tpls = new ArrayList();
        for(int i=0; i<cnt; i++) {
            int[][] data = (int[][])ls.get(i);
            for(int d=0; d<data.length; d++) {
                tpls.add(data[d]);
            }
        }

        len = r.length;
        int tlen = len + tpls.size();
        int[][] realpos = new int[tlen][3];
        System.arraycopy(r, 0, realpos, 0, len);
        for(int i=len; i<tlen; i++) {
            realpos[i] = (int[])tpls.get(i - len);
        }
        // The extra spans and the selection are sorted together before overlapping spans are
        // merged into groups.
        sortSpans(realpos);

        return mergeOverlappingSpans(realpos);
    }

    private static void removeRangesWithDoors(DocumentModel model, ShapeNode node,
                                      int[][][] ranges){

        long s1 = node.getStartOffset();
        long cCount = node.getEndOffset();

        // fValue collects changed items of the whole table; range is made only when undo is on,
        // and everything below must accept it being null.
        TextEvent fValue = newRangeAt(model, s1, cCount - s1, 4);
        TextEvent range = null;
        if(model.isUndoEnabled()){
            range = newRangeAt(model, s1, cCount - s1, 2);
            model.addEdit(new ActionCommand(node, range, 6, 0));
        }

        int[][] r = ranges[0];
        // With several groups only the cell formats are reset; segments are cut only for a single
        // group.
        if(ranges.length > 1) {
            resetCellFormats(model, node, r, fValue, range);
        }else {
            int[][][] ranges2 = splitIntoSegments(node, r);
            resetCellFormatsExcept(model, node, r, ranges2, fValue, range);
            if(ranges2 != null) {

                ranges2 = mergeAdjacent(ranges2);

                int len = ranges2.length;
                // Segments are processed from the rightmost one back so earlier column indices
                // stay valid.
                for(int i=len-1; i>=0; i--) {
                    processRange(model, node, ranges2[i], fValue, range);
                }
            }
        }

        // Layout, merges and structure are rebuilt only if some item changed; otherwise only the
        // style is marked as changed.
        if(fValue.getItems() != null){
            TableHelper.layoutTableRows(node);
            rebuildMerges(model, node);
            if(model.isUndoEnabled())
                model.addEdit(new ActionCommand(node, fValue, 6, 1));
            refreshStructure(node);
        }else
            markStyleChanged(node);

    }

    // Merges neighbouring segments whose columns touch; merged-away entries are moved to the
    // front and cut off.
    private static int[][][] mergeAdjacent(int[][][] ranges) {
        int len = ranges.length;
        if(len == 1)
            return ranges;
        int v = 0;
        // When i and i+1 touch, i+1 absorbs i's column bounds and i is bubbled to the front; v
        // counts the absorbed entries that are cut off after the loop.
        for(int i=0; i+1<len; i++) {
            boolean adj = areAdjacent(ranges[i], ranges[i+1]);
            if(adj) {
                int len2 = ranges[i+1].length;
                for(int k=0; k<len2; k++){
                    // Both segments must have the same rows, which areAdjacent checks, so entry k
                    // of each refers to the same row.
                    ranges[i+1][k][1] = Math.min(ranges[i][k][1], ranges[i+1][k][1]);
                    ranges[i+1][k][2] = Math.max(ranges[i][k][2], ranges[i+1][k][2]);
                }
                for(int k=i; k>=1; k--) {
                    swapRanges(ranges, k, k-1);
                }
                v++;
            }
        }

        if(v == 0)
            return ranges;
        int[][][] r = new int[len - v][][];
        System.arraycopy(ranges, v, r, 0, len - v);
        return r;
    }

    private static void swapRanges(int[][][] ranges, int i, int j) {
        int[][] temp = ranges[i];
        ranges[i] = ranges[j];
        ranges[j] = temp;
    }

    private static boolean areAdjacent(int[][] ranges, int[][] ranges2) {

        if(ranges.length != ranges2.length)
            return false;
        int ubound = ranges.length;
        for(int i=0; i<ubound; i++) {
            if(ranges[i][0] != ranges2[i][0])
                return false;
            // Segments touch when the second starts no more than one column from where the first
            // ends.
            if(Math.abs(ranges2[i][1] - ranges[i][2]) > 1)
                return false;
        }
        return true;
    }

    // Splits a selection into column segments whose borders line up in every selected row.
    private static int[][][] splitIntoSegments(ShapeNode node, int[][] r) {
        PageLayout cell1 = node.getCell(r[0][0], r[0][1]);
        PageLayout cell2;
        int ubound = r.length;
        if(ubound == 1) {
            int cc = node.getRow(r[0][0]).getChildCount();
            // With a single row the last cell is left out when the selection reaches it and holds
            // more than one cell.
            r[0][2] = r[0][2] == cc - 1 && r[0][2] > r[0][1] ? cc - 2 : r[0][2];
            int startCol = r[0][1];
            int endCol = r[0][2];
            int cols = endCol - startCol + 1;
            // A single column cannot be split and is returned as it is.
            if(cols == 1)
                return new int[][][]{r};
            int[][][] rcvRows = new int[cols][][];
            for(int i=startCol; i<=endCol; i++) {
                int[][] rcvCols = new int[1][3];
                rcvCols[0][0] = r[0][0];
                rcvCols[0][1] = i;
                rcvCols[0][2] = i;
                rcvRows[i - startCol] = rcvCols;
            }
            return rcvRows;
        }
        cell2 = node.getCell(r[0][0], r[0][2]);
        int startCol = cell1.getIndex();
        int endCol = cell2.getIndex();

        int[][][] segments0 = new int[endCol - startCol + 1][ubound][3];
        int v = 0;
        for(int x=startCol; x<=endCol; x++) {
            PageLayout oCell = node.getCell(r[0][0], x);
            // A segment may start only at a column where each later row also has a cell border,
            // and it ends at the first column where the borders meet again; x skips to that end.
            if(!canStartAt(node, r, oCell))
                continue;
            for(int start=x; start<=endCol; start++) {
                PageLayout endCell = node.getCell(r[0][0], start);
                x = start;
                if(canEndAt(node, r, endCell)){
                    int[][] coordinate = buildSegment(node, r, oCell, endCell);
                    if(coordinate != null)
                        segments0[v++] = coordinate;
                    break;
                }
            }
        }
        // Null means no column cut lines up in every row.
        if(v == 0)
            return null;

        int[][][] rcv = new int[v][ubound][3];
        System.arraycopy(segments0, 0, rcv, 0, v);
        return rcv;
    }

    private static boolean canStartAt(ShapeNode node, int[][] meta, PageLayout cell1) {
        CellRange rng = cell1.getRange();
        int row = rng.getStartColumn();
        int ubound = meta.length;
        for(int i=1; i<ubound; i++) {
            // Rows that end before this column are not checked.
            if(row < node.getRow(meta[i][0]).getCell(node.getRow(meta[i][0]).getChildCount() - 1).getRange().getEndColumn()) {
                PageLayout nCell1 = node.getCellAtColumn(meta[i][0], row);
                if(nCell1 == null)
                    return false;
                CellRange tStart = nCell1.getRange();
                if(tStart.getStartColumn() != row)
                    return false;
            }
        }
        return true;
    }

    private static boolean canEndAt(ShapeNode node, int[][] meta, PageLayout cell1) {
        CellRange rng = cell1.getRange();
        int col = rng.getEndColumn();
        int ubound = meta.length;
        for(int i=1; i<ubound; i++) {
            if(col < node.getRow(meta[i][0]).getCell(node.getRow(meta[i][0]).getChildCount() - 1).getRange().getEndColumn()) {
                PageLayout nCell1 = node.getCellAtColumn(meta[i][0], col);
                if(nCell1 == null)
                    return false;
                CellRange tEnd = nCell1.getRange();
                if(tEnd.getEndColumn() != col)
                    return false;
            }

        }
        return true;
    }

    // Builds the {row, firstCell, lastCell} rows of one segment, or null when the segment
    // cannot be cut out cleanly or holds only blank cells.
    private static int[][] buildSegment(ShapeNode node, int[][] meta, PageLayout cell1, PageLayout cell2) {
        CellRange rg1 = cell1.getRange();
        CellRange rg2 = cell2.getRange();
        int startRow = rg1.getStartColumn();
        int endCol = rg2.getEndColumn();
        int ubound = meta.length;
        // A blank last cell is widened to the end column of a later row's cell, so the segment
        // covers that cell fully.
        if(cell2.isBlank()) {
            for(int seg=1; seg<ubound; seg++) {
                PageLayout oCell = node.getCellAtColumn(meta[seg][0], endCol);
                if(oCell != null && !oCell.isBlank()) {
                    int ecc = oCell.getIndex();
                    if(ecc < meta[seg][2]) {
                        oCell = node.getCell(meta[seg][0], meta[seg][2]);
                        oCell = oCell.isBlank() ? oCell.getOwner() : oCell;
                        endCol = oCell.getRange().getEndColumn();
                        break;
                    }
                }
            }
        }
        int[][] segment = new int[ubound][3];
        segment[0][0] = meta[0][0];
        segment[0][1] = cell1.getIndex();
        segment[0][2] = cell2.getIndex();
        int spCount = 1;

        for(int i=1; i<ubound; i++) {
            PageLayout oCell1 = node.getCellAtColumn(meta[i][0], startRow);
            PageLayout oCell2 = node.getCellAtColumn(meta[i][0], endCol);
            if(oCell1 != null && !oCell1.isBlank()) {
                int v1 = oCell1.getIndex();
                if(oCell2 != null && !oCell2.isBlank()) {
                    int v2 = oCell2.getIndex();

                    if(v2 <= meta[i][2] && v1 >= meta[i][1]) {
                        segment[i][0] = meta[i][0];
                        segment[i][1] = v1;
                        segment[i][2] = v2;
                        spCount++;
                    }else{
                        // A cell reaching past the selection is allowed only if the earlier rows
                        // have a border right after it and it is not merged; either way the rows
                        // after this are dropped.
                        if(v2 > meta[i][2]) {
                            for(int x=0; x<i; x++) {
                                int nextCol = node.getCell(meta[i][0], meta[i][2]).getRange().getEndColumn() + 1;
                                PageLayout oCell = node.getCellAtColumn(meta[x][0], nextCol);
                                if(oCell != null && oCell.getRange().getStartColumn() != nextCol)
                                    return null;
                            }
                            oCell1 = node.getCell(meta[i][0], meta[i][2]);
                            if(oCell1.isMerged())
                                return null;
                        }
                        if(v1 < meta[i][1]) {
                            for(int x=0; x<i; x++) {
                                int prevCol = node.getCell(meta[i][0], meta[i][1]).getRange().getStartColumn() - 1;
                                PageLayout oCell = node.getCellAtColumn(meta[x][0], prevCol);
                                if(oCell != null && oCell.getRange().getEndColumn() != prevCol)
                                    return null;
                            }
                            oCell1 = node.getCell(meta[i][0], meta[i][1]);
                            if(oCell1.isMerged())
                                return null;
                        }

                        break;
                    }
                }else{
                    // When the end column has no cell in this row, the segment runs to the row's
                    // last cell.
                    segment[i][0] = meta[i][0];
                    int ubound2 = node.getRow(meta[i][0]).getChildCount();
                    int v2 = node.getRow(meta[i][0]).getCell(ubound2 - 1).getIndex();
                    segment[i][1] = v1;
                    segment[i][2] = v2;
                    spCount++;

                }
            }else{
                // When the start column has no cell here, the row's last cell alone is used.
                segment[i][0] = meta[i][0];
                int ubound2 = node.getRow(meta[i][0]).getChildCount();
                int v1 = node.getRow(meta[i][0]).getCell(ubound2 - 1).getIndex();

                segment[i][1] = v1;
                segment[i][2] = v1;
                spCount++;

            }
        }
        int[][] v = new int[spCount][3];
        System.arraycopy(segment, 0, v, 0, spCount);
        // A segment whose first cells are all blank yields null.
        return allBlank(node, v) ? null : v;
    }

    private static boolean allBlank(ShapeNode node, int[][] meta){
        int cnt = meta.length;
        for(int i=0; i<cnt; i++){
            if(!node.getCell(meta[i][0], meta[i][1]).isBlank())
                return false;
        }
        return true;
    }

    // Checks whether the cells below the segment line up with its column borders, so the
    // segment can be moved without breaking merged cells.
    private static boolean isSegmentMovable(ShapeNode node, int[][] meta) {
        int len = meta.length;
        // A segment ending on the last row has nothing below it and cannot move.
        if(meta[len - 1][0] == node.getLevel7())
            return false;
        PageLayout cell1 = node.getCell(meta[0][0], meta[0][1]);
        PageLayout cell2 = node.getCell(meta[0][0], meta[0][2]);
        if(cell1 == null || cell2 == null)
            return false;
        // When the first row starts blank, the bounds are taken from the last later row that does
        // not start blank.
        if(cell1.isBlank() && len > 1) {
            for(int i=1; i<len; i++) {
                PageLayout oCell1 = node.getCell(meta[i][0], meta[i][1]);
                if(!oCell1.isBlank()) {
                    cell1 = oCell1;
                    cell2 = node.getCell(meta[i][0], meta[i][2]);
                }
            }
        }
        CellRange rng = cell1.getRange();
        CellRange rng2 = cell2.getRange();
        int startRow = rng.getStartColumn();
        int endRow = rng2.getEndColumn();

        for(int c=startRow; c<=endRow; c++) {
            PageLayout oCell = node.getCellAtColumn(meta[0][0], c);
            if(oCell != null && oCell.isMerged()) {
                return false;
            }

        }
        // As many rows below the segment as it is tall are checked, but no further than the last
        // row.
        int sr = meta[len - 1][0] + 1;
        int er = sr + len - 1;
        er = er > node.getLevel7() ? node.getLevel7() : er;
        for(int r=sr; r<=er; r++) {
            PageLayout oCell = node.getCellAtColumn(r, startRow);
            if(oCell == null) {
                PageLayout parr = node.getCell(r, 0);
                if(startRow < parr.getRange().getStartColumn())
                    return false;
            }
            if(oCell != null && !oCell.isBlank() && (oCell.getRange().getFirstColumn() != startRow)) {
                return false;
            }

            oCell = node.getCellAtColumn(r, endRow);
            if(oCell != null && !oCell.isBlank() && (oCell.getRange().getLastColumn() != endRow)) {
                return false;
            }
        }
        for(int c=startRow; c<=endRow; c++) {
            PageLayout oCell1 = node.getCellAtColumn(er, c);
            if(oCell1 != null) {
                if(oCell1.isMerged()) {
                    // A merged cell in the last checked row must be the merge's bottom row so the
                    // move does not split it.
                    if(oCell1.getRange().getEndRow() != oCell1.getMergeHead().getRange().getEndRow())
                        return false;
                }else {
                    if(oCell1.getRange().getRowSpan() > 1)
                        return false;
                }
            }
        }

        return true;
    }

}
