package app.sheet.edit3;

import game.commonkit.ShapeObjectUtils;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.doc.util.TextEditor;
import app.sheet.edit4.RangeEditor;
import app.layout.flow.TextFrame;
import app.layout.flow.GeometryUtil;
import app.editor.input.TextContent;
import app.editor.input.CaretPainter;
import app.barcode.SolidObjectModel;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.ContainerNode;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.border2.BorderHelper;
import app.border2.CursorFinder;
import app.layout.view.node.LayoutNode;
import app.layout.view.node.Bounds;
import java.util.ArrayList;

public class AutoSumHelper {

    /**
     * Returns offset pairs as start, end, start, end, or null when nothing applies. Action 43
     * lists every root table; other actions need a selection inside an editable table. Actions
     * other than 24 to 27 return null.
     */
    public static long[] resolveRange(TextEditor pane, int actionId) {
        long[] range = null;
        if (actionId == 43) {
            ArrayList tables = TableHelper.getRootTables(pane.getSheet());
            if (tables == null) {
                return null;
            } else {
                int len = tables.size();
                if (len > 0) {
                    // Two slots per table: for 3 tables the array has 6 entries, with table i at
                    // indices 2i and 2i+1.
                    range = new long[len * 2];
                    for (int i = 0; i < len; i++) {
                        ShapeNode table = (ShapeNode) tables.get(i);
                        range[i * 2] = table.getStart();
                        range[i * 2 + 1] = table.getEnd();
                    }
                    return range;
                } else {
                    return null;
                }
            }
        }

        if (pane.isCaretMode()) {
            range = ((CaretPainter) pane.getPainter()).getSelectionSpan();
            if (range == null) {
                // With no painted span, the plain selection start and end make a single pair.
                range = new long[]{pane.getSelectionStart(), pane.getSelectionEnd()};
            }
        } else {
            range = BorderResolver.getSelectionRanges(pane);
        }

        if (range == null) {
            return null;
        } else {
            // The table is looked up from the first start and the last end, so all pairs are
            // expected to lie in one table.
            ShapeNode table = BorderResolver.findTable(pane.getSheet(), range[0], range[range.length - 1]);
            if (table == null || !table.getPageInfo().isEditable()) {
                return null;
            }

            int len = range.length;
            long[] values = null;
            PageLayout startLayout, endLayout;
            int leftEdge, rightEdge;
            int span;
            switch (actionId) {
                case 24:
                    // Starts at the largest int so the first left edge always replaces it; right
                    // starts at the smallest int for the same reason.
                    span = Integer.MAX_VALUE;
                    int right = Integer.MIN_VALUE;
                    Object firstCell = null;
                    Object lastCell = null;
                    int lastIndex = -1;

                    for (int i = 0; i < range.length; i += 2) {
                        startLayout = table.getLayoutAt(range[i], pane.getSheet());
                        leftEdge = startLayout.getNode().getLeft();
                        if (leftEdge < span) {
                            span = leftEdge;
                        }

                        // A range that ends inside its starting layout covers one cell, so that
                        // cell's right edge is used directly.
                        if (range[i + 1] <= startLayout.getEnd()) {
                            rightEdge = startLayout.getNode().getRight();
                        } else {
                            // Otherwise the right edge comes from the cell holding the last offset
                            // of the range, which is one below its exclusive end.
                            endLayout = table.getLayoutAt(range[i + 1] - 1L, pane.getSheet());
                            // If that offset falls on a merged cell, step back one more offset to
                            // reach the cell that carries the geometry.
                            if (endLayout.isMergedCell()) {
                                endLayout = table.getLayoutAt(range[i + 1] - 2L, pane.getSheet());
                            }

                            rightEdge = endLayout.getNode().getRight();
                        }

                        if (rightEdge > right) {
                            right = rightEdge;
                        }
                    }

                    // The leftmost left edge and the rightmost right edge across all pairs bound
                    // the columns passed on for the result.
                    values = BorderResolver.computeRanges(span, right, table);
                    break;
                case 25:
                    values = new long[len];

                    for (int i = 0; i < len; i += 2) {
                        // Each pair is replaced by the start and end of the node that holds the
                        // pair's start offset.
                        values[i] = table.getNodeFor(range[i], pane.getSheet()).getStart();
                        values[i + 1] = table.getNodeFor(range[i], pane.getSheet()).getEnd();
                    }
                    break;
                case 26:
                    // A single pair lying inside one layout widens to that whole layout; anything
                    // else is returned unchanged, as the same array.
                    if (len / 2 == 1 && range[1] <= table.getLayoutAt(range[0], pane.getSheet()).getEnd()) {
                        values = new long[]{table.getLayoutAt(range[0], pane.getSheet()).getStart(), table.getLayoutAt(range[0], pane.getSheet()).getEnd()};
                    } else {
                        values = range;
                    }
                    break;
                case 27:
                    values = new long[]{table.getStart(), table.getEnd()};
                    break;
                default:
                    break;
            }

            return values;
        }
    }

    /**
     * True only for a non-caret selection that forms a rectangular block in one table with no
     * spans crossing its borders. Ends are exclusive, so the last covered offset is end minus one.
     */
    public static boolean canMergeRange(TextEditor pane, long[] range) {
        if (!pane.isCaretMode() && range != null && range.length >= 2) {
            if (range[0] == range[1]) {
                return false;
            } else {
                ShapeNode table = TableHelper.getTableAt(range[range.length - 1] - 1L, pane.getSheet());
                if (table != null && table.containsOffset(range[0])) {
                    // A table with a flip count of 1 and anchor 2 is always refused.
                    if (table.getFlipCount() == 1 && table.getAnchor() == 2) {
                        return false;
                    } else {
                        long start = range[0];
                        long end = range[range.length - 2];
                        long endCell = range[1] - 1L;
                        long endTableCell = range[range.length - 1] - 1L;
                        PageLayout startLayout = table.getLayoutAt(start, pane.getSheet());
                        if (range.length == 2) {
                            if (table.getEnd() < range[1]) {
                                return false;
                            }

                            if (range[1] <= startLayout.getEnd()) {
                                return false;
                            }

                            // For a single pair running past the first node, the last row start
                            // and the last cell end are taken from the nodes instead of the raw
                            // offsets.
                            if (table.getNodeFor(range[0], pane.getSheet()).getEnd() <= range[1]) {
                                end = table.getNodeFor(range[1] - 1L, pane.getSheet()).getStart();
                                endCell = table.getNodeFor(range[0], pane.getSheet()).getEnd() - 1L;
                            }
                        }

                        if (range[range.length - 1] > table.getEnd()) {
                            return false;
                        }

                        PageLayout firstLayout = table.getLayoutAt(start, pane.getSheet());
                        int startRow = firstLayout.getNode().getTop();
                        int startLeft = firstLayout.getNode().getLeft();
                        PageLayout lastStartLayout = table.getLayoutAt(end, pane.getSheet());
                        int endRow = lastStartLayout.getNode().getBottom();
                        int endLeft = lastStartLayout.getNode().getLeft();
                        PageLayout endLayout = table.getLayoutAt(endCell, pane.getSheet());
                        if (endLayout.isMergedCell()) {
                            endLayout = endLayout.getPrevious();
                        }

                        int endTop = endLayout.getNode().getTop();
                        int endRightCol = endLayout.getNode().getRight();
                        PageLayout tableEndLayout = table.getLayoutAt(endTableCell, pane.getSheet());
                        if (tableEndLayout.isMergedCell()) {
                            tableEndLayout = tableEndLayout.getPrevious();
                        }

                        int tableEndRow = tableEndLayout.getNode().getBottom();
                        int tableEndRight = tableEndLayout.getNode().getRight();
                        // A block may not start on a merged cell; otherwise the first row and the
                        // last row must line up with the table end at the top, bottom and one
                        // side.
                        if (firstLayout.isMergedCell()) {
                            return false;
                        } else if (startRow == endTop && endRow == tableEndRow && (startLeft == endLeft || endRightCol == tableEndRight)) {
                            if (firstLayout.getNode().getBottom() == endRow) {
                                endLeft = startLeft;
                            }

                            if (endLayout.getNode().getBottom() == tableEndRow) {
                                tableEndRight = endRightCol;
                            }

                            if (endLeft == startLeft && tableEndRight == endRightCol) {
                                int i;
                                // Cells along the top row between the left and right edges must
                                // not be spanned.
                                for (i = startLeft + 1; i < endRightCol; i++) {
                                    if (table.getLayoutAtCell(startRow, i).isSpanned()) {
                                        return false;
                                    }
                                }

                                // The right column must be plain cells on every row, lying within
                                // the left edge.
                                for (i = endTop; i < tableEndRow; i++) {
                                    PageLayout cell = table.getLayoutAtCell(i, endRightCol);
                                    if (cell == null || cell.isMergedCell() || cell.getNode().getRight() != endRightCol || cell.getNode().getLeft() < startLeft) {
                                        return false;
                                    }
                                }

                                // Cells along the bottom row must end on that row and match the
                                // range's borders; spanned cells are checked through their owner.
                                for (i = endLeft + 1; i < tableEndRight; i++) {
                                    PageLayout cell = table.getLayoutAtCell(endRow, i);
                                    if (cell.isSpanned()) {
                                        cell = cell.getSpanOwner();
                                    }

                                    if (cell.getNode().getBottom() != endRow || !BorderHelper.isMatchingBorder(cell, range)) {
                                        return false;
                                    }
                                }

                                // The left column must keep its left edge and stay within the
                                // right edge on every row.
                                for (i = startRow; i < endRow; i++) {
                                    PageLayout cell = table.getLayoutAtCell(i, startLeft);
                                    if (cell.getNode().getLeft() != startLeft || cell.getNode().getRight() > endRightCol) {
                                        return false;
                                    }
                                }

                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Checks that the pairs form a full rectangular block. A given table is used as is; with no
     * table and includeHidden false the table is found from the last end offset.
     */
    public static boolean isCompleteBlock(TextEditor pane, long[] range, ShapeNode table, boolean includeHidden) {
        if (!pane.isCaretMode() && range != null) {
            if (range[0] == range[1]) {
                return false;
            } else {
                ShapeNode cursorOnTable = table;
                if (cursorOnTable == null && !includeHidden) {
                    cursorOnTable = TableHelper.getTableAt(range[range.length - 1] - 1L, pane.getSheet());
                }

                if (cursorOnTable == null) {
                    return false;
                } else if (!cursorOnTable.containsOffset(range[0]) || range.length == 2 && cursorOnTable.getLayoutAt(range[0], pane.getSheet()).getEnd() >= range[1]) {
                    return false;
                } else {
                    PageLayout startLayout = cursorOnTable.getLayoutAt(range[0], pane.getSheet());
                    if (startLayout.isMergedCell()) {
                        return false;
                    }

                    PageLayout endLayout = cursorOnTable.getLayoutAt(range[1] - 1L, pane.getSheet());
                    // Two neighbouring cells where the second is merged, with a visible start,
                    // count as a single cell.
                    if (startLayout.getNext() == endLayout && endLayout.isMergedCell() && range.length == 2 && startLayout.isVisible()) {
                        return false;
                    }

                    int startRow = startLayout.getNode().getTop();
                    int startLeft = startLayout.getNode().getLeft();
                    if (endLayout.isMergedCell()) {
                        endLayout = endLayout.getPrevious();
                    }

                    int endRow = endLayout.getNode().getTop();
                    int endRight = endLayout.getNode().getRight();
                    if (startRow != endRow) {
                        return false;
                    }

                    PageLayout lastLayout = cursorOnTable.getLayoutAt(range[range.length - 1] - 1L, pane.getSheet());
                    if (lastLayout.isMergedCell()) {
                        lastLayout = lastLayout.getPrevious();
                    }

                    int tableEndRow = lastLayout.getNode().getBottom();
                    int tableEndRight = lastLayout.getNode().getRight();
                    if (endRight < tableEndRight) {
                        return false;
                    }

                    // When the first row reaches further right than the last cell, walk forward
                    // through the following cells until one ends exactly at that edge;
                    // overshooting it or reaching a merged cell or the end fails.
                    if (endRight > tableEndRight) {
                        // the cells after the last one must reach exactly the right edge of the first row
                        lastLayout = lastLayout.getNext();
                        if (lastLayout == null || lastLayout.isMergedCell()) {
                            return false;
                        }

                        int right = lastLayout.getNode().getRight();
                        if (right > endRight) {
                            return false;
                        }

                        while (right != endRight) {
                            lastLayout = lastLayout.getNext();
                            if (lastLayout == null || lastLayout.isMergedCell()) {
                                return false;
                            }

                            right = lastLayout.getNode().getRight();
                            if (right > endRight) {
                                return false;
                            }
                        }
                    }

                    if (startLayout.isVisible() && startLayout.getNode().getBottom() > tableEndRow) {
                        return false;
                    }

                    if (endLayout.isVisible() && endLayout.getNode().getBottom() > tableEndRow) {
                        return false;
                    }

                    // Every cell between the first and the end cell of the first row must be
                    // unspanned and must not reach below the last row.
                    while (startLayout != endLayout) {
                        startLayout = startLayout.getNext();
                        if (startLayout.isSpanned()) {
                            return false;
                        }

                        if (startLayout.isVisible() && startLayout.getNode().getBottom() > tableEndRow) {
                            return false;
                        }
                    }

                    // the last row must end at the same bottom edge back to the left column
                    PageLayout rowCell = lastLayout.getPrevious();
                    while (rowCell != null && rowCell.getNode().getLeft() >= startLeft) {
                        if (rowCell.isSpanned()) {
                            if (rowCell.getSpanOwner().getNode().getBottom() != tableEndRow) {
                                return false;
                            }
                        } else if (rowCell.getNode().getBottom() != tableEndRow) {
                            return false;
                        }

                        if (rowCell.getNode().getLeft() == startLeft) {
                            break;
                        }

                        rowCell = rowCell.getPrevious();
                        if (rowCell == null || rowCell.getNode().getLeft() < startLeft) {
                            return false;
                        }
                    }

                    // Every later pair must start on the left column, or just after a spanned cell
                    // that does not reach past it, and must end at the first row's right edge or
                    // before a spanned cell.
                    int len = range.length;
                    for (int i = 2; i < len; i += 2) {
                        PageLayout layout = cursorOnTable.getLayoutAt(range[i], pane.getSheet());
                        if (layout.getNode().getLeft() != startLeft) {
                            layout = layout.getPrevious();
                            if (layout == null || !layout.isSpanned()) {
                                return false;
                            }

                            if (layout.isSpanned() && layout.getNode().getLeft() < startLeft) {
                                return false;
                            }
                        }

                        // A pair one offset long holds a single cell; a merged one fails and a
                        // hidden one is skipped.
                        if (range[i + 1] - range[i] == 1L) {
                            if (layout.isMergedCell()) {
                                return false;
                            }

                            if (!layout.isVisible()) {
                                continue;
                            }
                        }

                        PageLayout rangeEnd = cursorOnTable.getLayoutAt(range[i + 1] - 1L, pane.getSheet());
                        if (rangeEnd.isMergedCell()) {
                            rangeEnd = rangeEnd.getPrevious();
                        }

                        if (rangeEnd.getNode().getRight() != endRight) {
                            PageLayout next = rangeEnd.getNext();
                            if (next == null || !next.isSpanned()) {
                                return false;
                            }
                        }
                    }

                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Pairs are read from the end backwards. False when either end of a pair is missing or hidden,
     * or a hidden layout lies between them.
     */
    public static boolean isFreeOfSpans(ShapeNode table, long[] range) {
        for (int i = range.length - 1; i > 0; i -= 2) {
            PageLayout startLayout = table.getLayoutAt(range[i - 1], table.getSheet());
            PageLayout endLayout = table.getLayoutAt(range[i] - 1L, table.getSheet());
            if (startLayout != null && endLayout != null) {
                if (!startLayout.getPageState().isHidden() && !endLayout.getPageState().isHidden()) {
                    int startRow = startLayout.getRowIndex() + 1;
                    int endRow = endLayout.getRowIndex() - 1;

                    for (int j = startRow; j <= endRow; j++) {
                        startLayout = startLayout.getNext();
                        if (startLayout.getPageState().isHidden()) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * A layout longer than one offset counts as merged; hidden layouts are ignored.
     */
    public static boolean hasMergedCells(ShapeNode table, long[] range) {
        for (int i = range.length - 1; i > 0; i -= 2) {
            PageLayout startLayout = table.getLayoutAt(range[i - 1], table.getSheet());
            PageLayout endLayout = table.getLayoutAt(range[i] - 1L, table.getSheet());
            if (!startLayout.getPageState().isHidden() && startLayout.getEnd() - startLayout.getStart() > 1L) {
                return true;
            }

            if (!endLayout.getPageState().isHidden() && endLayout.getEnd() - endLayout.getStart() > 1L) {
                return true;
            }

            int startRow = startLayout.getRowIndex() + 1;
            int endRow = endLayout.getRowIndex() - 1;

            for (int j = startRow; j <= endRow; j++) {
                startLayout = startLayout.getNext();
                if (!startLayout.getPageState().isHidden() && startLayout.getEnd() - startLayout.getStart() > 1L) {
                    return true;
                }
            }
        }

        return false;
    }

    public static PageLayout createRangeShape(TextEditor pane, long[] range) {
        return RangeEditor.resizeRowsToFit(pane, pane.getSheet(), range, getRangeBounds(pane, range));
    }

    /**
     * A single selected group is narrowed to its selected children, and a text-content object is
     * deselected before the spans are adjusted.
     */
    public static long[] applyRangeOperation(TextEditor pane, long[] range, boolean addColumn, int headerRows, int footerRows) {
        ISolidObject[] objects = pane.getShapeMediator().getSelectedObjects();
        if (objects != null && objects.length == 1) {
            if (objects[0].getObjectType() == 22) {
                objects = ShapeObjectUtils.getSelectedChildren(objects);
            }

            if (objects != null && objects[0].getDataByPointer() instanceof TextContent) {
                pane.getShapeMediator().deSelect(objects[0]);
            }
        }

        return RangeEditor.adjustSpans(pane, pane.getSheet(), range, addColumn, headerRows, footerRows, getRangeRects(pane, range));
    }

    /**
     * Returns 0 when either argument is null; otherwise the height of the cell's single row.
     */
    public static float measureCellHeight(TextEditor pane, TextFrame item, ContainerNode cell) {
        if (item != null && cell != null) {
            int row = cell.getRowNumber();
            float[] heights = GeometryUtil.getRowHeights(item, row, row);
            return heights[0];
        } else {
            return 0.0F;
        }
    }

    /**
     * The last row is taken from the cell at the bottom-right of the last pair's start cell, so a
     * cell spanning several rows includes all of them.
     */
    private static float[] getRangeRects(TextEditor pane, long[] range) {
        ShapeNode ste = BorderResolver.findItemForRange(pane, range);
        int ri1 = ste.getNodeFor(range[0], pane.getSheet()).getRowNumber();
        PageLayout cl = ste.getLayoutAt(range[range.length - 2], pane.getSheet());
        int ri2;
        if (cl.isVisible()) {
            cl = ste.getLayoutAtCell(cl.getNode().getBottom(), cl.getNode().getRight());
            ri2 = cl.getRowNode().getRowNumber();
        } else {
            ri2 = cl.getRowNode().getRowNumber();
        }

        // In mode 1, any running OLE object inside the rows is stopped before measuring.
        if (pane.getConfig().mode == 1) {
            IShapeMediator shapes = pane.getShapeMediator();
            if (shapes != null) {
                SolidObjectModel model = (SolidObjectModel) shapes.getModel();
                if (model != null) {
                    long start = ste.getNodeAt(ri1).getStart();
                    long length = ste.getNodeAt(ri2).getEnd() - start;
                    ISolidObject[] objects = model.getObjectsInRange(start, length);
                    if (objects != null) {
                        for (int i = 0; i < objects.length; i++) {
                            if (objects[i].getDataByPointer() instanceof OleObject) {
                                OleObject ole = (OleObject) objects[i].getDataByPointer();
                                if (ole.isOleRunning()) {
                                    ole.setOleRunning(false);
                                    ole.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }

        TextFrame item = (TextFrame) CursorFinder.findCursor(ste, pane);
        return GeometryUtil.getRowHeights(item, ri1, ri2);
    }

    /**
     * Same row range and OLE handling as getRangeRects, but returns column heights.
     */
    private static float[] getRangeBounds(TextEditor pane, long[] range) {
        ShapeNode ste = BorderResolver.findItemForRange(pane, range);
        int ri1 = ste.getNodeFor(range[0], pane.getSheet()).getRowNumber();
        PageLayout cl = ste.getLayoutAt(range[range.length - 2], pane.getSheet());
        int ri2;
        if (cl.isVisible()) {
            cl = ste.getLayoutAtCell(cl.getNode().getBottom(), cl.getNode().getRight());
            ri2 = cl.getRowNode().getRowNumber();
        } else {
            ri2 = cl.getRowNode().getRowNumber();
        }

        if (pane.getConfig().mode == 1) {
            IShapeMediator shapes = pane.getShapeMediator();
            if (shapes != null) {
                SolidObjectModel model = (SolidObjectModel) shapes.getModel();
                if (model != null) {
                    long start = ste.getNodeAt(ri1).getStart();
                    long length = ste.getNodeAt(ri2).getEnd() - start;
                    ISolidObject[] objects = model.getObjectsInRange(start, length);
                    if (objects != null) {
                        for (int i = 0; i < objects.length; i++) {
                            if (objects[i].getDataByPointer() instanceof OleObject) {
                                OleObject ole = (OleObject) objects[i].getDataByPointer();
                                if (ole.isOleRunning()) {
                                    ole.setOleRunning(false);
                                    ole.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }

        TextFrame item = (TextFrame) CursorFinder.findCursor(ste, pane);
        return GeometryUtil.getColumnHeights(item, ri1, ri2);
    }

    /**
     * Adds each parent's width and height to the node's own bounds until a kind 14 or 18 parent is
     * reached; returns null if no such parent exists, or if node is null.
     */
    public static Bounds computeTotalSize(LayoutNode node) {
        if (node == null) {
            return null;
        } else {
            Bounds total = node.fillBounds(new Bounds());
            for (LayoutNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
                if (parent.getKind() == 14 || parent.getKind() == 18) {
                    return total;
                }

                total.width += parent.getWidth();
                total.height += parent.getHeight();
            }

            return null;
        }
    }
}
