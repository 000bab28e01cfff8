package app.border2;

import game.commonkit.DlgUtility;
import emo.system.AppContext2;

import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import app.format2.CellStyle;
import app.chart.style2.LineWidthManager;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.layout.text.core.CellRef;
import app.layout.text.core.DocumentModel;
import app.layout.text.core.TextRun;
import app.layout.text.geom.Bounds;
import app.shape.draw.ShapeUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Static helpers that classify and validate table selections for border editing; offsets are
 * document positions and range arrays hold start/end pairs.
 */
public class BorderResolver {
    public static final int KIND_A = 2;
    public static final int ATTR_KIND_6 = 6;
    public static final int ATTR_KIND_10 = 10;
    public static final int ATTR_KIND_23 = 23;
    public static final int KIND_BLOCK = 4;
    public static final byte SELECT_CELL = 0;
    public static final byte SELECT_ROW = 1;
    public static final byte SELECT_COLUMN = 2;
    public static boolean borderEnabled = true;
    public static Bounds mbWhole;
    public static BasicStroke cell2RangePaths = new BasicStroke(3.0F);
    public static Rectangle selectionRect;
    public static float offsetX;
    public static float offsetY;
    public static boolean[] borderFlags;
    public static boolean oppoAttrFlag = true;
    public static boolean updateEnabled = true;
    public static boolean repaintEnabled = true;
    public static byte selectType;
    public static ShapeNode[] cachedOwners;
    public static ShapeNode[] cachedBlocks;
    /**
     * Shared scratch state: any caller of compareObjectRange may overwrite the cached arrays, so
     * their contents are only valid right after the call that filled them.
     */
    public static long[] cachedRuns2 = new long[2];

    /**
     * Returns defaultBorder when every leveled run and every non-empty nested cell agrees with it,
     * else -1. Recurses into nested tables.
     */
    private static int checkTopologyBorders(PageLayout cell, CellFormat attrs, int index, int defaultBorder) {
        ArrayList runs = cell.getTextRuns();
        for (int i = runs.size() - 1; i >= 0; i--) {
            if (((TextRun) runs.get(i)).getLevel(cell.getDocument()) != 0
                    && defaultBorder != adjustBorderForRun((TextRun) runs.get(i), attrs, index, attrs.getFormatId((CellRef) runs.get(i)))) {
                return -1;
            }
        }
        if (cell.hasNestedTables()) {
            ArrayList children = cell.getNestedTables();
            for (int i = children.size() - 1; i >= 0; i--) {
                int rowCount = ((ShapeNode) children.get(i)).getChildCount();
                for (int j = 0; j < rowCount; j++) {
                    ContainerNode r = ((ShapeNode) children.get(i)).getRowAt(j);
                    // the last child of a row is not a cell
                    int cellCount = r.getChildCount() - 1;
                    for (int x = 0; x < cellCount; x++) {
                        PageLayout child = r.getChild(x);
                        if (!child.isEmpty() && defaultBorder != checkTopologyBorders(child, attrs, index, defaultBorder)) {
                            return -1;
                        }
                    }
                }
            }
            return defaultBorder;
        }
        return defaultBorder;
    }

    // Maps a border side and position to an index of a 3x3 grid, or -1.
    private static int lookupBorderIndex(int mask, int x, byte index, int attrId) {
        if (ShapeUtil.isSimpleLayout()) {
            return lookupBorderIndexSimple(mask,x,index);
        }
        boolean isIndex = index == 0 || index == 4;
        boolean firstAttr = attrId == 0;
        if (isIndex) {
            if (firstAttr){
                if (x == 0) {
                    if (mask == 3) return 0;
                    if (mask == 1) return 1;
                    if (mask == 2) return 2;
                }else if (x == 1) {
                    if (mask == 3) return 3;
                    if (mask == 1) return 4;
                    if (mask == 2) return 5;
                }else{
                    if (mask == 3) return 6;
                    if (mask == 1) return 7;
                    if (mask == 2) return 8;
                }
            }else{
                if (x == 0) {
                    if (mask == 0) return 0;
                    if (mask == 1) return 1;
                    if (mask == 3) return 2;
                }else if (x == 1) {
                    if (mask == 0) return 3;
                    if (mask == 1) return 4;
                    if (mask == 3) return 5;
                }else{
                    if (mask == 0) return 6;
                    if (mask == 1) return 7;
                    if (mask == 3) return 8;
                }
            }
        }else{
            if (firstAttr){
                if (x == 0) {
                    if (mask == 3) return 0;
                    if (mask == 1) return 3;
                    if (mask == 2 || mask == 0) return 6;
                }else if (x == 1) {
                    if (mask == 3) return 1;
                    if (mask == 1) return 4;
                    if (mask == 2 || mask == 0) return 7;
                }else{
                    if (mask == 3) return 2;
                    if (mask == 1) return 5;
                    if (mask == 2 || mask == 0) return 8;
                }
            }else{
                if (x == 0) {
                    if (mask == 3) return 6;
                    if (mask == 2 || mask == 0) return 0;
                    if (mask == 1) return 3;
                }else if (x == 1) {
                    if (mask == 3) return 7;
                    if (mask == 2 || mask == 0) return 1;
                    if (mask == 1) return 4;
                }else{
                    if (mask == 3) return 8;
                    if (mask == 2 || mask == 0) return 2;
                    if (mask == 1) return 5;
                }
            }
        }
        return -1;
    }

    private static int lookupBorderIndexSimple(int mask, int x, byte index) {
        boolean isIndex = index == 0 || index == 4;
        if (isIndex) {
            if (x == 0) {
                if (mask == 0) return 0;
                if (mask == 1) return 1;
                if (mask == 2) return 2;
            }else if (x == 1) {
                if (mask == 0) return 3;
                if (mask == 1) return 4;
                if (mask == 2) return 5;
            }else{
                if (mask == 0) return 6;
                if (mask == 1) return 7;
                if (mask == 2) return 8;
            }
        }else{
            if (x == 0) {
                // The side depends on the byte index as well as the mask: mask 2 only maps to the
                // first row for index 2, and mask 0 only for index 1 or 3.
                if (mask == 2 && index == 2 || mask == 0 && (index == 3 || index == 1)) return 0;
                if (mask == 1) return 3;
                if (mask == 2 || mask == 0) return 6;
            }else if (x == 1) {
                if (mask == 2 && index == 2 || mask == 0 && (index == 3 || index == 1)) return 1;
                if (mask == 1) return 4;
                if (mask == 2 || mask == 0) return 7;
            }else{
                if (mask == 2 && index == 2 || mask == 0 && (index == 3 || index == 1)) return 2;
                if (mask == 1) return 5;
                if (mask == 2 || mask == 0) return 8;
            }
        }
        return -1;
    }

    /**
     * When the run's row span differs from attrId, swaps border codes 0 and 2 and leaves any other
     * code unchanged.
     */
    protected static int adjustBorderForRun(TextRun run, CellFormat attrs, int attrId, int defaultBorder) {
        if (attrs.getRowSpan(run) == attrId)
            return defaultBorder;
        if (defaultBorder == 0)
            defaultBorder = 2;
        else if (defaultBorder == 2) defaultBorder = 0;
        return defaultBorder;
    }

    /**
     * For alignments 1 and 3, swaps 0 and 2 and leaves 1 unchanged; e.g. t = 2 gives 0.
     */
    private static int adjustForEdgeType(TextStyle cs, int t) {
        byte vectorCode = cs.getAlignment();
        if (vectorCode == 1 || vectorCode == 3)
            if (t != 1) return ((t == 2) ? 0 : 2);
        return t;
    }

    /**
     * Returns the shared selection color when all involved cells agree. Returns the constant value
     * when cells are hidden-type (-2), mixed, or not fully covered.
     */
    private static Object resolveColor(TextEditor tc, long[] positions, ShapeNode table) {
        AppContext2 context = tc.getContext();
        if (table != null) {
            if (positions[0] == positions[1]) {
                if (table == null) return context.getConstants().getValue(522,9);
                if (table.getCell(positions[0], tc.getDocument()).getAttributes().getSelection().type == -2)
                    return context.getConstants().getValue(522,9);
                return table.getCell(positions[0], tc.getDocument()).getAttributes().getSelection().color;
            }else{
                if (table == null) return context.getConstants().getValue(522,9);
                PageLayout startCell = table.getCell(positions[0], tc.getDocument());
                if (startCell.contains(positions[1])) {
                    if (startCell.getAttributes().getSelection().type == -2)
                        return context.getConstants().getValue(522,9);
                    // A range within one cell must span that whole cell, start to end - 1, to
                    // report the cell's own color.
                    if (startCell.getStart() != positions[0] || startCell.getEnd() - 1L !=positions[1])
                        return context.getConstants().getValue(522,9);
                    return startCell.getAttributes().getSelection().color;
                }
                startCell = table.getCell(positions[0], tc.getDocument());
                PageLayout endCell = table.getCell(positions[1] - 1L, tc.getDocument());
                // A merged end cell defers to its previous cell. With no previous cell, the first
                // color is used.
                if (endCell.isMerged())
                    endCell = endCell.getPrevious();
                CellStyle attrs = startCell.getAttributes().getSelection();
                if (attrs.type == -2)
                    return context.getConstants().getValue(522,9);
                Color firstColor = attrs.color;
                if (endCell == null)
                    return firstColor;
                attrs = endCell.getAttributes().getSelection();
                if (attrs.type == -2)
                    return context.getConstants().getValue(522,9);
                boolean flag = DlgUtility.sameColor(firstColor, attrs.colorValue);
                if (!flag)
                    return context.getConstants().getValue(522,9);
                int startIndex = startCell.getIndex() + 1;
                int endIndex = endCell.getIndex() - 1;
                int row = startCell.getParent().getIndex();
                for (int i = startIndex; i <= endIndex; i++) {
                    PageLayout ref = table.getCellAt(row, i);
                    attrs = ref.getAttributes().getSelection();
                    if (attrs.type == -2 || !DlgUtility.sameColor(firstColor, attrs.colorValue))
                        return context.getConstants().getValue(522,9);
                }
                return firstColor;
            }
        }else{
            return LineWidthManager.getInstance().getCurrentItem().getValue() == null ? (Object) null : context.getConstants().getValue(522,9);
        }
    }

    /**
     * Block selections never allow drawing. A multi-row range must be continuous and, for more
     * than one pair, clear of merged cells.
     */
    private static boolean canDrawBorder(TextEditor tc, long[] positions, ShapeNode table) {
        if (!tc.isBlockSelection()) {
            if (positions[0] == positions[1]) {
                PageLayout cell = table.getCell(positions[0], tc.getDocument());
                return !(cell.getAttributes().isHidden() || cell.isMerged());
            }else{
                PageLayout cell = table.getCell(positions[0], tc.getDocument());
                // The last element is the overall end, so a range that ends within the start cell
                // is judged by that cell alone.
                if (cell.getEnd() >= positions[positions.length - 1]) {
                    return !(cell.getAttributes().isHidden() || cell.isMerged());
                }else{
                    boolean ok = isContinuousRange(table, positions);
                    if (ok)
                        if (positions.length == 2)
                            return true;
                        else
                            return isRangeClear(table, positions);
                    return ok;
                }
            }
        }else{
            return false;
        }
    }

    /**
     * Walks pairs from last to first. Each pair must begin and end on visible cells, and every
     * cell between them in the row must be visible too.
     */
    public static boolean isContinuousRange(ShapeNode table, long[] positions) {
        for (int i = positions.length - 1; i > 0; i -= 2) {
            PageLayout startCell = table.getCell(positions[i - 1], table.getDocument());
            // Pair ends are exclusive, so the end cell is the one holding positions[i] - 1.
            PageLayout endCell = table.getCell(positions[i] - 1L, table.getDocument());
            if (startCell == null || endCell == null)
                return false;
            if (startCell.getAttributes().isHidden() || endCell.getAttributes().isHidden())
                return false;
            int startIndex = startCell.getIndex() + 1;
            int endIndex = endCell.getIndex() - 1;
            for (int j = startIndex; j <= endIndex; j++) {
                // Steps through the cells between the first and last one in the pair; endIndex -
                // startIndex + 1 steps reach the cell just before endCell.
                startCell = startCell.getNext();
                if (startCell.getAttributes().isHidden())
                    return false;
            }
        }
        return true;
    }

    private static boolean isLastCellBlank(TextEditor tc, ShapeNode table) {
        long[] positions = tc.getSelectedRanges();
        if (positions == null) {
            long pos = tc.getCaret().getOffset();
            // A caret at the table end is moved back one position so that it lands on the last
            // cell.
            if (pos == table.getEnd())
                pos--; 
            return table.getCell(pos, tc.getDocument()).isMerged() ? false : true;
        }
        // positions[0] holds the pair count, so the loop reads the starts stored at even indexes
        // 2, 4, and so on.
        for (int i = (int) positions[0]; i > 0; i--) {
            if (table.getCell(positions[2 * i], tc.getDocument()).isMerged())
                return false;
        }
        return true;
    }

    public static boolean isCellHidden(TextEditor tc, long pos) {
        PageLayout cell;
        ShapeNode table = TableHelper.getTableAt(pos, tc.getDocument());
        if (table == null)
            return false;
        cell = table.getCell(pos, tc.getDocument());
        if (cell == null)
            return false;
        if (cell.getAttributes().isHidden())
            return true;
        return false;
    }

    public static long getRangeEnd(TextEditor tc, long pos) {
        ShapeNode table = TableHelper.getTableAt(pos, tc.getDocument());
        if (table == null)
            return -1L;
        PageLayout cell = table.getCell(pos, tc.getDocument());
        // The cell end is exclusive, so the last offset within the cell is returned.
        return cell.getEnd() - 1L;
    }

    public static boolean hasBorderAt(TextEditor tc, long pos) {
        ShapeNode table;
        DocumentModel model = tc.getDocument();
        table = TableHelper.getTableAt(pos, model);
        if (table == null || table.getBorderInfo() == null)
            return false;
        PageLayout cell = table.getCell(pos, model);
        if (cell == null)
            return false;
        return cell.getAttributes().hasBorder();
    }

    // Classifies the current selection inside tables; -1 when there is no table.
    public static int getBorderState(TextEditor tc) {
        if (!TableHelper.hasTables(tc.getDocument()))
            return -1;
        int pageNum = tc.getSelectionState().getType();
        if (pageNum == 2 || pageNum == 3 || pageNum == 4 || pageNum == 10)
            return pageNum;

        DocumentModel model = tc.getDocument();
        ShapeNode o2 = null;

        if (tc.getSelectedRanges() == null) {
            ShapeNode o = TableHelper.getTableAt(tc.getSelectionStart(), model);
            return o == null ? -1 : 0;
        }else{
            long[] positions = null;
            int index;
            if (tc.isBlockSelection()) {
                positions = tc.getCaret().getBlockRanges();
            }else{
                positions = getSelectionRanges(tc);
            }
            if (positions == null)
                positions = new long[]{tc.getSelectionStart(), tc.getSelectionEnd()};

            int flag;
            if (positions.length == 2) {
                if (cachedOwners == null) {
                    cachedOwners = new ShapeNode[1];
                    cachedBlocks = new ShapeNode[1];
                }
                // compareObjectRange fills cachedOwners and cachedBlocks and returns the
                // relationship code used in the switch below.
                flag = compareObjectRange(model, null, cachedOwners, cachedBlocks, positions[0], positions[1] - 1L);

                switch (flag) {
                    case 0: {
                        ShapeNode table = TableHelper.getTableAt(positions[0], model);
                        if (table == null)
                            return -1;
                        PageLayout cell = table.getCell(positions[0], model);
                        if (cell.contains(positions[1]))
                            return 1;
                        if (cell.isMerged()) {
                            tc.getSelectionState().setType(10);
                            return 10;
                        }
                        if (table.getChildCount() == 1) {
                            if (table.getLayoutType() == 2)
                                return 4;
                            return 3;
                        }
                        return 8;
                    }
                    case 1:
                        // 17 when the selection ends exactly at the block end, otherwise 16.
                        return cachedBlocks[0].getEnd() == positions[1] ? 17 : 16;
                    case 2: {
                        ShapeNode parent = (ShapeNode) cachedOwners[0].getParent();
                        if (parent != null) {
                            PageLayout cell = parent.getCell(positions[0], model);
                            if (cell.getStart() == positions[0] && cell.getEnd() == positions[1])
                                return isUniformRun(tc, positions, parent) ? 3 : 8;
                            return cachedOwners[0].getStart() == positions[0] ? 17 : 16;
                        }
                        return cachedOwners[0].getStart() == positions[0] ? 17 : 16;
                    }
                    case 3:
                        return cachedOwners[0].getStart() == positions[0] && cachedBlocks[0].getEnd() == positions[1] ? 17 : 16;
                    case 4:
                        o2 = cachedOwners[0];
                        break;
                    default:
                        break;
                }
                // o2 is still null unless the state was 4, so buildRun must only be reached
                // through that case.
                positions = buildRun(positions[0], positions[1], o2);
            }else{
                boolean bl = isSameObjectAt(model, positions[0], positions[positions.length - 1]);
                if (!bl)
                    return 16;
                o2 = findTable(model, positions[0], positions[positions.length - 1]);
                if (o2 == null)
                    return 16;
            }

            long start = positions[0];
            long end = positions[positions.length - 1];
            index = positions.length / 2;

            PageLayout endCell = o2.getCell(end - 1L, model);
            // A single-position selection on a merged cell is reported as 10.
            if (endCell.isMerged() && end == start + 1L) {
                tc.getSelectionState().setType(10);
                return 10;
            }else
            if (endCell.getEnd() != end)
                return 1;

            if (o2.getStart() == start) {
                long endTable = o2.getEnd();
                // The last row of a table is excluded from the end here; one row plus end ==
                // tableEnd - 1 means the whole table is selected.
                if (o2.getChildCount() == 1 && endTable - 1L == end)
                    return 4;
                if (endTable == end) {
                    int tj = 0;
                    for (; tj < index; tj++) {
                        ContainerNode row = o2.getRow(positions[2 * tj], model);
                        if (row.getStart() != positions[2 * tj] || row.getEnd() != positions[2 * tj + 1])
                            break;
                        if (tj != index - 1)
                            continue;
                        return 4;
                    }

                }
            }

            // When every pair matches a full row exactly, the selection is whole rows (2).
            int row = 0;
            for (; row < index; row++) {
                ContainerNode r = o2.getRow(positions[2 * row], model);
                if (r.getStart() != positions[2 * row] || r.getEnd() != positions[2 * row + 1])
                    break;
                if (row == index - 1)
                    return 2;
            }
            boolean cleared = isRangeClear(o2, positions);

            if (!cleared) {
                tc.getSelectionState().setType(10);
                return 10;
            }
            // The selection counts as whole columns (3) when the number of pairs equals the column
            // count or when the styles repeat per column. Otherwise it is 8 if start lies in
            // endCell, else 9.
            if (index == o2.getColumnCount() || isUniformRun(tc, positions, o2))
                return 3;
            else
                    if (endCell.contains(start))
                return 8;
            else
                return 9;
        }
    }

    public static long[] getSelectionRanges(TextEditor tc) {
        return expandRanges(tc, tc.getSelectionData());
    }

    public static long[] expandRanges(TextEditor tc, long[] positions) {
        long[] re;
        // positions[0] is the pair count and the pairs follow from index 2. Only a single pair
        // covering a non-empty span is a candidate for row expansion.
        if (positions[2] != positions[3] && positions[0] == 1L) {
            if (cachedOwners == null) {
                cachedOwners = new ShapeNode[1];
                cachedBlocks = new ShapeNode[1];
            }
            // State 4 from compareObjectRange means the span lies in one table, cachedOwners[0];
            // the end passed is end - 1 because ends are exclusive.
            if (compareObjectRange(tc.getDocument(), null, cachedOwners, cachedBlocks, positions[2], positions[3] - 1L) == 4)
                return buildRun(positions[2], positions[3], cachedOwners[0]);
        }

        // Copies the count * 2 stored offsets after the two header slots; e.g. a count of 2 copies
        // positions[2..5].
        re = new long[(int) positions[0] * 2];
        for (int i = 0; i < re.length; i++) {
            re[i] = positions[i + 2];
        }
        return re;
    }

    /**
     * Returns whole-row pairs when start..end lies inside a single table, otherwise null.
     */
    public static long[] buildRangeArray(DocumentModel model, long start, long end) {
        if (cachedOwners == null) {
            cachedOwners = new ShapeNode[1];
            cachedBlocks = new ShapeNode[1];
        }
        if(compareObjectRange(model, null, cachedOwners, cachedBlocks, start, end - 1L) == 4)
            return buildRun(start, end, cachedOwners[0]);
        return null;
    }

    /**
     * Returns the style indexes of the cells whose pair starts in the first row, in pair order.
     */
    public static int[] collectIndexes(DocumentModel model, ShapeNode table, long[] positions) {
        int count = positions.length / 2;
        ContainerNode bo = table.getRowAt(0);
        // Fixed capacity of 64; only pairs that start in the first row are collected, so more than
        // 64 of them would overflow.
        int[] attT = new int[64];
        int ci = 0;
        for (int i = 0; i < count; i++) {
            long start = positions[i * 2];
            ContainerNode o2 = table.getRow(start, model);
            PageLayout cell = table.getCell(start, model);
            int bs0 = cell.getAttributes().getStyleIndex();
            if (o2 == bo) {
                attT[ci++] = bs0;
            }
        }
        int[] ret = new int[ci];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = attT[i];
        }
        return ret;
    }

    /**
     * True when the pairs cover whole columns whose style indexes repeat row by row, as measured
     * against the first row.
     */
    public static boolean isUniformRun(TextEditor tc, long[] positions, ShapeNode table) {
        DocumentModel model = tc.getDocument();
        int count = positions.length / 2;
        ContainerNode b0 = table.getRowAt(0);
        int allow = 0;
        // Fixed capacity of 64; more than 64 first-row pairs would overflow this array.
        int[] attT = new int[64];
        int ci = 0;
        int rc = table.getColumnCount();

        for (int i = 0; i < count; i++) {
            long start = positions[i * 2];
            ContainerNode o2 = table.getRow(start, model);
            PageLayout cell = table.getCell(start, model);
            int bs0 = cell.getAttributes().getStyleIndex();

            if (o2 == b0) {

                attT[ci++] = bs0;
                // allow becomes the expected total number of pairs, first-row pairs times column
                // count; a selection only counts as uniform when count equals it exactly.
                allow = ci * rc;
            }else{
                // A pair before any first-row pair has no reference style, so uniformity cannot
                // hold.
                if (ci == 0)
                    return false;
                // Cells of later rows are checked against the first-row style at the same column
                // position, cycling with i % ci; e.g. with ci = 3, entry 4 is compared with
                // attT[1].
                if (attT[i % ci] !=bs0)
                    return false;
            }
        }
        if (count == allow)
            return true;
        return false;
    }

    /**
     * A start/end pair that spans more than one row is widened to whole rows: one start/end pair
     * per row from the start row to the row holding end - 1. A pair inside one row is returned
     * unchanged as {start, end}.
     */
    public static long[] buildRun(long start, long end, ShapeNode table) {
        long[] re;
        ContainerNode endRow = table.getRow(start, table.getDocument());
        // end is exclusive, so the row containing end - 1 is the last row covered.
        if (endRow.getEnd() < end) {
            int startRowIndex = endRow.getIndex();
            int endRowIndex = table.getRow(end - 1L, table.getDocument()).getIndex();
            long[] rowPos = new long[2 * (endRowIndex - startRowIndex + 1)];
            int index = 0;
            rowPos[index++] = endRow.getStart();
            rowPos[index++] = endRow.getEnd();
            for (int i = startRowIndex + 1; i <= endRowIndex; i++) {
                rowPos[index++] = table.getRowAt(i).getStart();
                rowPos[index++] = table.getRowAt(i).getEnd();
            }
            re = rowPos;
        }else{
            re = new long[2];
            re[0] = start;
            re[1] = end;
        }
        return re;
    }

    /**
     * Finds the table that owns start..end by the state compareObjectRange reports. Unmatched
     * states return null.
     */
    public static ShapeNode findTable(DocumentModel model, long start, long end) {
        ShapeNode table = null;
        if (start == end) {
            table = TableHelper.getTableAt(start, model);
            return table;
        }
        if (cachedOwners == null) {
            cachedOwners = new ShapeNode[1];
            cachedBlocks = new ShapeNode[1];
        }

        // end is exclusive, hence end - 1 for the inclusive comparison.
        int state = compareObjectRange(model, null, cachedOwners, cachedBlocks, start, end - 1L);
        switch (state) {
            default:
                break;
            case 0:
                table = TableHelper.getTableAt(start, model);
                break;
            case 1:
                table = (ShapeNode) cachedBlocks[0].getParent();
                break;
            case 2:
                table = TableHelper.findTopTable(start, model);
                break;
            case 3:
                table = (ShapeNode) cachedOwners[0].getParent();
                break;
            case 4:
                table = cachedOwners[0];
                break;

        }
        return table;
    }

    /**
     * A pair fails when its start is not in a cell, or when it starts on a merged cell whose
     * previous cell has content.
     */
    public static boolean isRangeClear(ShapeNode table, long[] positions) {
        PageLayout cell;
        for (int i = positions.length - 2; i >= 0; i -= 2) {
            cell = table.getCell(positions[i], table.getDocument());
            if (cell == null)
                return false;
            if (cell.isMerged())
                if (cell.getPrevious() != null && !cell.getPrevious().isEmpty())
                    return false;
        }
        return true;
    }
}
