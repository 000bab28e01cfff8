package app.text.layout3;

import game.commonkit.DlgUtility;
import emo.ebeans.UIConstants;

import app.border2.CursorFinder;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.Bounds2;
import app.geom.render.Container2;
import app.geom.render.Drawable;
import app.geom.render.ElementMap;
import app.geom.render.LayoutNode;
import app.style2.TextEditUtil;
import java.util.List;

public final class LayoutUtils {
    private static float dpiScale  = UIConstants.DPIAdjust(4.0068607f);
    /**
     * U+0640 is the Arabic tatweel (kashida) character.
     */
    public  static final char[] tatweelChars = new char[] { '\u0640' };

    // Default 12 pt font size in pixels.
    public static final float defaultFontSizePx = 12f * DlgUtility.POINT_TO_PIXEL;

    private static CellRef[] cacheSlots = new CellRef[2];

    // Start offset of the list child that holds the offset; only when the root node is a list (kind 21).
    public static final long getNodeStartOffset(TextEditor editor, long clickOffset, boolean clickDir) {
        DocumentModel model = editor.getDocument();
        LayoutNode listNode = editor.getEditorView().getRootView().getFirst();
        if (listNode == null || listNode.getIndex() != 21) return clickOffset;

        boolean isBeforeList = false;
        LayoutNode firstAfterList = LayoutUtils.findLeafAt2(editor, clickOffset, clickDir);
        // Steps back over leaves that are inside the list node or enabled. isBeforeList records
        // that at least one step was taken, which switches the matching rule below.
        while (firstAfterList != null && (((Drawable) listNode).containsNode(firstAfterList) || firstAfterList.isEnabled())) {
            isBeforeList = true;
            firstAfterList = firstAfterList.getPrevious();
        }
        if (firstAfterList == null) return clickOffset;

        LayoutNode subListNode = firstAfterList.getFirst();
        while (subListNode != null) {
            long subListEnd   = subListNode.getEnd(model);
            long subListStart = subListNode.getStart(model);
            if (isBeforeList == false) {
                // Children match as half-open ranges [start, end), and an offset equal to the end
                // matches only when clickDir is true. A child spanning 10..15 matches offset 15
                // only with clickDir true.
                if ((subListNode.getStart(model) <= clickOffset && clickOffset < subListEnd) || (subListEnd == clickOffset && clickDir)) {
                    clickOffset = subListStart;
                    break;
                }
            } else {
                // After stepping back, the offset lies past the node reached, so the first child
                // ending at or before it supplies the start.
                if (subListNode.getEnd(model) <= clickOffset) {
                    clickOffset = subListStart;
                    break;
                }
            }
            subListNode = subListNode.getNext();
        }

        return clickOffset;
    }

    public static final long getEndOffset(TextEditor editor, long clickOffset) {
        // With clickDir false, an offset at a character's end does not match that character, so
        // the end of the following one is returned.
        return LayoutUtils.getNodeEndOffset(editor, clickOffset, false);
    }

    public static final long getNodeEndOffset(TextEditor editor, long clickOffset, boolean clickDir) {
        DocumentModel model = editor.getDocument();
        final LayoutNode hitNode = LayoutUtils.findLeafAt2(editor, clickOffset, clickDir);
        if (hitNode == null) return clickOffset;

        LayoutNode lineNode = hitNode;
        // Kind 66 is narrowed to its child at the offset and kind 4 to its line. Only a kind-3
        // line is scanned for characters.
        if (lineNode.getIndex() == 66) {
            lineNode = lineNode.getChildAtOffset(clickOffset, clickDir);
        }
        if (lineNode != null && lineNode.getIndex() == 4) {
            lineNode = CursorFinder.findLine(lineNode, clickOffset, clickDir);
        }

        if (lineNode == null || lineNode.getIndex() != 3) {
            // Kinds 24 and 25 advance by exactly one position, so 40 gives 41. Any other kind
            // returns the offset unchanged.
            if (lineNode != null && (lineNode.getIndex() == 25 || lineNode.getIndex() == 24))
                return clickOffset+1;

            return clickOffset;
        }

        LayoutNode charNode = lineNode.getFirst();
        while (charNode != null) {
            final long charEnd = charNode.getEnd(model);
            if (charNode.getStart(model) <= clickOffset && clickOffset < charEnd
                    || charEnd == clickOffset && clickDir) {
                clickOffset = charEnd;
                break;
            }
            charNode = charNode.getNext();
        }

        return clickOffset;
    }

    /**
     * Mirror of getNodeStartOffset: it walks forward instead of back and returns a child's end. It
     * only acts when the root's first node is kind 21.
     */
    public static final long getNodeEndOffsetForward(TextEditor editor, long clickOffset, boolean clickDir) {
        DocumentModel model = editor.getDocument();
        LayoutNode listNode = editor.getEditorView().getRootView().getFirst();
        if (listNode == null || listNode.getIndex() != 21) return clickOffset;

        boolean isBeforeList = false;
        LayoutNode firstAfterList = LayoutUtils.findLeafAt2(editor, clickOffset, clickDir);
        while (firstAfterList != null && (((Drawable) listNode).containsNode(firstAfterList) || firstAfterList.isEnabled())) {
            isBeforeList = true;
            firstAfterList = firstAfterList.getNext();
        }
        if (firstAfterList == null) return clickOffset;

        LayoutNode subListNode = firstAfterList.getFirst();
        while (subListNode != null) {
            long subListEnd   = subListNode.getEnd(model);
            if (isBeforeList == false) {
                if ((subListNode.getStart(model) <= clickOffset && clickOffset < subListEnd) || (subListEnd == clickOffset && clickDir)) {
                    clickOffset = subListEnd;
                    break;
                }
            } else {
                // After stepping forward, the first child starting at or after the offset supplies
                // the end.
                if (subListNode.getStart(model) >= clickOffset) {
                    clickOffset = subListEnd;
                    break;
                }
            }
            subListNode = subListNode.getNext();
        }

        return clickOffset;
    }


    public static final long nextCaretOffset(TextEditor editor, long pos, boolean dir) {
        DocumentModel model = editor.getDocument();
        LayoutNode rowNode = LayoutUtils.findTopmostNode(editor, pos, dir);
        if (rowNode == null) return pos;

        if (rowNode.getIndex() == 24 || rowNode.getIndex() == 25) {
            return pos +1;
        }

        // Unless a kind-4 row already holds the offset, pos is moved into a row. Before the row it
        // goes to the row start; past the end, or at the end with dir false, it goes to the next
        // row's start. Either way dir is reset to false.
        if (rowNode.getIndex() != 4 || !rowNode.isAtOffset(pos, dir)) {
            long rowStart = rowNode.getStart(model);
            if (pos < rowStart) {
                pos = rowStart;
                dir = false;
            } else {
                long rowEnd = rowNode.getEnd(model);
                if (pos > rowEnd || (pos == rowEnd && !dir)) {
                    rowNode = rowNode.getNext();
                    if (rowNode != null) {
                        pos = rowNode.getStart(model);
                        dir = false;
                    }
                }
            }
        }

        // With no next row, pos is returned as it stands.
        if (rowNode == null) {
            return pos;
        }

        LayoutNode charNode = rowNode.getFirst();
        while (charNode != null) {
            final long charEnd = charNode.getEnd(model);
            if (charNode.getStart(model) <= pos && pos < charEnd || charEnd == pos && dir) {
                pos = charEnd;
                break;
            }
            charNode = charNode.getNext();
        }

        return pos;
    }

    /**
     * Same steps as nextCaretOffset, but returns the start of the character holding the offset
     * instead of its end.
     */
    public  static final long nextCaretOffsetStart(TextEditor editor, long pos, boolean dir) {
        DocumentModel model = editor.getDocument();
        LayoutNode rowNode = LayoutUtils.findTopmostNode(editor, pos, dir);
        if (rowNode == null) return pos;

        if (rowNode.getIndex() == 24 || rowNode.getIndex() == 25) {
            return pos +1;
        }

        if (rowNode.getIndex() != 4 || !rowNode.isAtOffset(pos, dir)) {
            long rowStart = rowNode.getStart(model);
            if (pos < rowStart) {
                pos = rowStart;
                dir = false;
            } else {
                long rowEnd = rowNode.getEnd(model);
                if (pos > rowEnd || (pos == rowEnd && !dir)) {
                    rowNode = rowNode.getNext();
                    if (rowNode != null) {
                        pos = rowNode.getStart(model);
                        dir = false;
                    }
                }
            }
        }

        if (rowNode == null) {
            return pos;
        }

        LayoutNode charNode = rowNode.getFirst();
        while (charNode != null) {
            final long charEnd = charNode.getEnd(model);
            if (charNode.getStart(model) <= pos && pos < charEnd || charEnd == pos && dir) {
                pos = charNode.getStart(model);
                break;
            }
            charNode = charNode.getNext();
        }

        return pos;
    }

    public static final int hitTestIndex(PageLayoutView container, float px, float py) {
        return ((Integer) hitTestCore(container, px, py, false, false)).intValue();
    }

    public static final CellStyle hitTestNode(PageLayoutView container, float px, float py) {
        return (CellStyle) hitTestCore(container, px, py, true, false);
    }

    private static final Object hitTestCore(PageLayoutView container, float px, float py, boolean returnNode, boolean useExactHit) {
        // Compact mode ignores useExactHit and the pick tolerance and uses a fixed 5-unit margin
        // instead.
        if (container.isCompactMode())
            return hitTestFixedTolerance(container, px, py, returnNode);

        int rowCount = 1;
        float containerX = px - container.getX(), containerY = py - container.getY();
        float tolerance  = ((TextEditor)container.getOwner()).getPickTolerance() / 2;
        LayoutNode row = container.getFirst();
        int viewMode = ((TextEditor)container.getOwner()).getFrame().getAttributes().getTextFlow();
        // Text flows 1 and 15 are treated as vertical right-to-left, which flips the x tests below
        // from <= to >=.
        boolean vertical_rtl = viewMode == 1 || viewMode == 15;

        while (row != null) {
            if (row.containsPoint(containerX, containerY))
                break;

            LayoutNode nextRow = row.getNext();
            // On the last row, a point within tolerance of its bottom and trailing edge keeps that
            // row. Outside that band, only a container of kind 47 drops the row; elsewhere the
            // last row is still returned.
            if (nextRow == null) {
                if (!useExactHit) {
                    // In this class the byte argument picks the axis, 0 for x and 1 for y.
                    // getSpacingAfter gives a row's position and getSpacingBefore its extent, so
                    // this sum is the row's bottom edge.
                    float curBottom = row.getSpacingAfter((byte) 1)
                            + row.getSpacingBefore((byte) 1);
                    boolean hitY = false;

                    if (containerY <= curBottom + tolerance) {
                        float curRight = row.getSpacingAfter((byte) 0)
                                + row.getSpacingBefore((byte) 0);
                        if (vertical_rtl) {
                            hitY = containerX >= curRight + tolerance;
                        } else {
                            hitY = containerX <= curRight + tolerance;
                        }
                    }

                    if (!hitY)
                    {
                        if (container.getIndex() == 47)
                            row = null;
                    }
                }
                break;
            }

            float viewBottom = row.getSpacingAfter((byte) 1)
                    + row.getSpacingBefore((byte) 1);
            float nextTop = nextRow.getY();

            // When there is a gap before the next row, any point above this row's bottom plus
            // tolerance belongs to this row. Otherwise the rows touch or overlap, and the point
            // must also lie before this row's trailing edge.
            if (nextTop > viewBottom) {
                if (containerY <= viewBottom + tolerance)
                    break;

            } else {
                float nextBottom = nextTop + nextRow.getSpacingBefore((byte) 1);
                if (containerY <= viewBottom + tolerance || containerY <= nextBottom + tolerance) {
                    boolean hitX = false;
                    float viewRight = row.getSpacingAfter((byte) 0)
                            + row.getSpacingBefore((byte) 0);
                    if (vertical_rtl) {
                        hitX = containerX >= viewRight + tolerance;
                    } else {
                        hitX = containerX <= viewRight + tolerance;
                    }
                    if (hitX) break;
                }
            }

            row = nextRow;
            rowCount ++;
        }

        if (returnNode) {
            // A row is returned only when it still has a parent; otherwise the result is null.
            if (row != null && row.getParent() != null)
                return row;
        } else {
            // Index mode counts from 1 and never returns null. An empty container gives 1, and a
            // point past all rows gives the number of the last row.
            return new Integer(rowCount);
        }

        return null;
    }

    private static final Object hitTestFixedTolerance(PageLayoutView container, float px, float py, boolean returnNode) {
        int rowCount = 1;
        float containerX = px - container.getX(), containerY = py - container.getY();
        float tolerance = 5f;
        LayoutNode row = container.getFirst();
        int viewMode = ((TextEditor)container.getOwner()).getFrame().getAttributes().getTextFlow();
        boolean vertical_rtl = viewMode == 1 || viewMode == 15;

        while (row != null) {
            if (row.containsPoint(containerX, containerY))
                break;

            LayoutNode nextRow = row.getNext();
            if (nextRow == null)
                break;

            float viewBottom = row.getSpacingAfter((byte) 1)
                    + row.getSpacingBefore((byte) 1);
            // The next row's top comes from its y spacing, and rows that only touch still take the
            // gap branch because of >=.
            float nextTop = nextRow.getSpacingAfter((byte) 1);

            if (nextTop >= viewBottom) {
                if (containerY <= viewBottom + tolerance)
                    break;

            } else {
                float nextBottom = nextTop + nextRow.getSpacingBefore((byte) 1);
                if (containerY <= viewBottom + tolerance || containerY <= nextBottom + tolerance) {
                    boolean hitX = false;
                    float viewRight = row.getSpacingAfter((byte) 0)
                            + row.getSpacingBefore((byte) 0);
                    if (vertical_rtl) {
                        hitX = containerX >= viewRight + tolerance;
                    } else {
                        hitX = containerX <= viewRight + tolerance;
                    }
                    if (hitX) break;
                }
            }

            row = nextRow;
            rowCount ++;
        }

        // Unlike hitTestCore, the row is returned even when it has no parent.
        if (returnNode) return row;
        return new Integer(rowCount);
    }

    /** Fills rectWide with the caret rectangle at the offset, scaled by the zoom when t is set; returns rectWide. */
    public static Bounds fillCaretBounds(TextEditor editor, long nodePos, boolean dirCondition, Bounds rectWide, boolean t) {
        CellStyle cellNode = getNodeAtOffset(editor, nodePos, dirCondition);

        boolean visited = false;
        // embedded objects first
        if (cellNode != null) {
            for (ShapeUtils shape : (List<ShapeUtils>) ((CellBorder) cellNode).getAllShapes()) {
                byte type = shape.getShapeType();
                if (type == 1 || type == 2) {
                    // visited is set when the offset sits on a shape only in the true direction
                    // and the selection is not in object mode. It then forces dir false for the
                    // remaining shape checks and for the row lookup.
                    if (!shape.isAtOffset(nodePos, false) && shape.isAtOffset(nodePos, true) && !editor.getSelection().isObjectMode())
                        visited = true;
                    // In object mode the caret box is the shape's own bounds, shifted by the
                    // cell's position and scaled by the zoom when t is set. For example, zoom 2,
                    // shape x 10 and cell x 5 give x 30.
                    if (shape.isAtOffset(nodePos, visited ? false : dirCondition) && editor.getSelection().isObjectMode()) {
                        Bounds2 zone = shape.getBounds();
                        float scale = t ? editor.getZoom() : 1.0f;
                        rectWide.setBounds(scale * (zone.getX() + cellNode.getSpacingAfter((byte) 0)),
                                (zone.getY() + cellNode.getSpacingAfter((byte) 1)) * scale, zone.getWidth() * scale, zone.getHeight() * scale);
                        return rectWide;
                    }
                }
            }
        }

        // A null cell or a null rectWide returns rectWide as given. When no row matches the
        // offset, rectWide is also left untouched.
        if (cellNode == null) return rectWide;
        if (rectWide == null) return rectWide;

        final float cellX = cellNode.getX(), cellY = cellNode.getY();
        // then the rows
        LayoutNode row;
        for (row = cellNode.getFirst(); row != null; row = row.getNext()) {
            if (row.isAtOffset(nodePos, visited ? false : dirCondition)) break;
        }

        if (row != null) {
            float scale = t ? editor.getZoom() : 1.0f;
            rectWide.setBounds(scale * (cellX + row.getSpacingAfter((byte) 0)),
                    (cellY + row.getSpacingAfter((byte) 1)) * scale,
                    row.getSpacingBefore((byte) 0) * scale,
                    row.getSpacingBefore((byte) 1) * scale
            );
        }

        return rectWide;
    }

    /** Hit test of a view point (zoomed coordinates) against the rows of the current layout. */
    public static boolean isPointOnText(TextEditor editor, final float px, final float py)
    {
        // Returns false when the point falls inside a row box or has a negative coordinate.
        // Returns true only when it lies within the x span of the rows on its line without hitting
        // any of them.
        final DocumentModel model = editor.getDocument();
        int navType = resolveKind(editor, 0);
        Container2 navContainer = EditorHelper.getNavigationService().findContainer(model, navType);
        if (navContainer == null || navContainer.getIndex() != navType)
            return false;

        float scale = editor.getZoom();
        // Zoomed coordinates are divided back into layout units, so at zoom 1.5 a px of 300
        // becomes 200.
        float nx = px / scale, ny = py / scale;

        PageLayoutView container = (PageLayoutView) navContainer;
        float tolerance = editor.getPickTolerance() / 2;
        CellStyle node;
        if (!container.isVerticalScroll()) {     // 横排
            if (ny < 0)
                return false;
            // Scans rows from the last one upward for the row whose vertical band holds ny. A row
            // without positive height ends the scan.
            node = (CellStyle)container.getLast();
            while (node!=null) {
                float preBottom = node.getY() + (container.isCompactMode() ? node.getContentTop() + node.getContentHeight() : node.getHeight());
                if (preBottom <= node.getY())
                    break;
                if (ny >= node.getY() && ny <= node.getY() + (container.isCompactMode() ? node.getContentTop() + node.getContentHeight() : node.getHeight()))
                    break;

                node = (CellStyle)node.getPrevious();
            }
            if (node!=null) {
                float adjustBottom = node.getY() + (container.isCompactMode() ? node.getContentTop() + node.getContentHeight() : node.getHeight());
                // A point below the row where the scan stopped is pulled to 5 units under its
                // bottom.
                if (ny > adjustBottom)
                    ny = adjustBottom + 5.0F;
            }
            node = (CellStyle)container.getFirst();
            if(node==null) return false;
            float cellBottom = node.getY() + (container.isCompactMode() ? node.getContentTop() + node.getContentHeight() : node.getHeight()) + tolerance;
            // minX starts very large so that the first row visited sets it.
            float maxX = 0.0F, minX = 2.1474836E09F;
            // Skips rows that the point lies below, widening the x span as it goes. It ends at the
            // first row whose bottom plus tolerance reaches ny.
            while (true) {
                if (node==null) break;
                if (!(ny > cellBottom)) break;		// jump out
                if (isPointInRun(node, container.isCompactMode(), nx, ny, tolerance))
                    return false;
                maxX = Math.max(maxX, node.getX() + node.getWidth());
                minX = Math.min(minX, node.getX());
                node = (CellStyle)node.getNext();
                if (node == null) break;
                cellBottom = node.getY() + (container.isCompactMode() ? node.getContentTop() + node.getContentHeight() : node.getHeight()) + tolerance;
            }
            float preBottomY = 0.0F;
            // Adds the following rows that start above that bottom as part of the same line. In
            // compact mode a row's start is shifted by its content top plus the previous row's
            // content height.
            while (true) {
                if (node == null) break;
                if (!(node.getY() + (container.isCompactMode() ? node.getContentTop() + preBottomY : 0.0F) < cellBottom)) break;
                if (isPointInRun(node, container.isCompactMode(), nx, ny, tolerance)) {
                    return false;
                }
                maxX = Math.max(maxX, node.getX() + node.getWidth());
                minX = Math.min(minX, node.getX());
                preBottomY = node.getContentHeight();
                node = (CellStyle) node.getNext();
                if (node == null) break;
            }
            // minX is exclusive and maxX inclusive.
            if (nx > minX && nx <= maxX) {
                return true;
            }
            return false;
        }

        // 竖排
        if (nx < 0) return false;
        CellBorder cellNode = (CellBorder)container.getFirst();
        if (cellNode == null) return false;
        // Vertical flow walks cells while ny lies within the cell's height. A point beyond the
        // outer edges (with tolerance) or inside a cell's content width gives false; passing the
        // last cell gives true.
        while (ny >= (cellNode.getY()) && ny <= (cellNode.getY() + cellNode.getHeight())) {
            if (cellNode.getNext() == null) {
                float curRight = cellNode.getX() + tolerance + (cellNode.hasContentBox() ? cellNode.getContentLeft() + cellNode.getContentWidth() : cellNode.getWidth());
                if (nx > curRight)
                    return false;
            }
            if (cellNode.getPrevious() == null) {
                float curLeft = cellNode.getX() - tolerance + (cellNode.hasContentBox() ? cellNode.getContentLeft() : 0.0F);
                if (nx < curLeft)
                    return false;
            }
            if (nx > cellNode.getX() + (cellNode.hasContentBox() ? cellNode.getContentLeft() : 0.0F)
                    && nx < cellNode.getX() + (cellNode.hasContentBox() ? cellNode.getContentLeft() + cellNode.getContentWidth() : cellNode.getWidth()))
                return false;
            cellNode = (CellBorder)cellNode.getNext();
            if (cellNode == null)
                return true;
        }

        return false;
    }

    private static boolean isPointInRun(CellStyle node, boolean h, float px, float py, float tolerance) {
        // The tolerance only widens the right edge. With h set, the y range is the content box;
        // otherwise the top is exclusive and the bottom inclusive.
        boolean bX = node.getX() <= px && px <= node.getX() + node.getWidth() + tolerance;
        if (h) {
            boolean bY = node.getY() <= py && py <= node.getY() + node.getContentTop() + node.getContentHeight() && py >= node.getY() + node.getContentTop();
            return (bX && bY);
        } else
            return (bX && (node.getY() < py && py <= node.getY() + node.getHeight()));
    }

    /** Child count of the layout of kind 10 */
    public static int getCount10(TextEditor editor) {
        return getChildCount(editor, 10);
    }

    /** Unit count of the current layout kind */
    public static int getCountCurrent(TextEditor editor) {
        int targetType = resolveKind(editor, 0);
        return getUnitCount(editor, targetType);
    }

    /** Count units of given type */
    public static int getUnitCount(TextEditor editor, int unitType)
    {
        Container2 container = EditorHelper.getNavigationService().findContainer(editor.getDocument(), unitType);
        // With no container of that kind, the count defaults to 1.
        if (container == null || container.getIndex() != unitType) return 1;

        return ((PageLayoutView)container).units.getCount();
    }

    /** Child count of the current layout kind */
    public static int getChildCountCurrent(TextEditor editor) {
        return getChildCount(editor, resolveKind(editor, 0));
    }

    /** Count children at a given type */
    public static int getChildCount(TextEditor editor, int unitType) {
        Container2 container = EditorHelper.getNavigationService().findContainer(editor.getDocument(), unitType);
        if (container == null || container.getIndex() != unitType) return 1;

        PageLayoutView unit = (PageLayoutView) container;
        int count = unit.getPendingCount();
        // Only a positive stored count is reused, so an empty layout is counted again on each
        // call.
        if (count > 0) return count;

        LayoutNode child = unit.getFirst();
        while (child != null) {
            count ++;
            // A row that has an extra row counts twice.
            if (((CellStyle)child).hasExtraRow())
                count ++;
            child = child.getNext();
        }

        unit.setPendingCount(count);
        return count;
    }

    /** Count rows before pos in the current layout kind */
    public static int countBeforeOffset(TextEditor editor, long pos, boolean dir) {
        int kind = resolveKind(editor, 0);
        return countBeforeOffsetIn(editor, pos, dir, kind);
    }

    /** Count rows before pos at type */
    public static int countBeforeOffsetIn(TextEditor editor, long pos, boolean dir, int kind)
    {
        int count = 0;
        // Offsets whose area is not 0 always count as 0 rows.
        if (TextEditUtil.getArea(pos) != 0L) return count;
        DocumentModel model = editor.getDocument();
        Container2 container = EditorHelper.getNavigationService().findContainer(model, kind);
        if (container == null || container.getIndex() != kind) return count;

        LayoutNode node;
        int stIdx = TextEditUtil.getSectionIndex(model, pos);
        ElementMap memory = ((PageLayoutView)container).getSections();
        for (int i = 0; i < stIdx; ++i) {
            node = memory.getAt(i);
            // Earlier sections add their row counts, including continuations, with negative counts
            // taken as 0.
            count += Math.max(0, ((LayoutElement) node).getRowCount());
            for (LayoutNode part = node.getContinuation(); part != null; part = part.getContinuation())
                count += Math.max(0, ((LayoutElement) part).getRowCount());
        }
        node = memory.getAt(stIdx);
        for (boolean flag = true; flag && node != null; node = node.getContinuation())
        {
            for (LayoutNode line = node.getFirst(); line != null; line = line.getNext()) {
                long nodePos = line.getStart(model);
                // In the offset's own section, lines starting before pos are counted, and a line
                // starting exactly at pos counts only with dir false. Lines at 0, 10 and 20 with
                // pos 10 give 2 for dir false and 1 for dir true. The stop also ends the walk over
                // continuations.
                if (nodePos > pos || (dir && nodePos == pos)) {
                    flag = false;
                    break;
                }
                count++;
            }
        }

        return count;
    }

    public static int countAll(TextEditor editor) {
        return countLeafWidths(editor, 0L);
    }

    public static int countLeafWidths(TextEditor editor, long startOffset) {
        Container2 container = EditorHelper.getNavigationService().findContainer(editor.getDocument(), 10);
        int total = 0;
        if (container == null || !(container instanceof Container2)) return total;
        Container2 container2 = container;

        int currentIndex = 0;
        DocumentModel model = editor.getDocument();
        LayoutNode node = container2.getItemAt(currentIndex++, startOffset);
        long docEnd = model.getLength(0L);
        while (node != null) {
            // Enabled nodes are skipped without being counted.
            if (node.isEnabled()) {
                node = (LayoutElement) container2.getItemAt(currentIndex++, startOffset);
                continue;
            }
            // This applies only to the final node of a count from offset 0. An empty node is
            // skipped, and a one-position node ending at the document end stops the count without
            // being added.
            if (node.getNext() == null && startOffset == 0L) {
                if (node.getEnd(model) - node.getStart(model) < 1L) {
                    node = (LayoutElement) container2.getItemAt(currentIndex++, startOffset);
                    continue;
                }
                if (node.getEnd(model) - node.getStart(model) == 1L && node.getEnd(model) == docEnd)
                    return total;
            }
            total += ((LayoutElement) node).getItemCount();
            for (LayoutNode part = node.getContinuation(); part != null; part = part.getContinuation()) {
                total += ((LayoutElement) part).getItemCount();
            }
            node = container2.getItemAt(currentIndex++, startOffset);
        }

        return total;
    }

    /**
     * Count nodes from the one at startOffset up to and including the one at endOffset
     */
    public static int countNodesBetween(TextEditor editor, long startOffset, long endOffset) {
        // Both end nodes are included. If the node at endOffset is never reached, every node from
        // the start onward is counted, and a missing start node gives 0.
        int count = 0;
        LayoutNode startNode = getFirstAt(editor, startOffset);
        CellStyle boundNode = getFirstAt(editor, endOffset);
        while (startNode!=null) {
            count++;
            if (startNode==boundNode)
                return count;
            startNode = startNode.getNext();
        }
        return count;
    }

    public static int sumWidthBetween(TextEditor editor, long startOffset, long endOffset) {
        LayoutNode panel = editor.getEditorView().getRootView().getFirst();
        int total = 0;
        if (panel instanceof Container2) {
            DocumentModel model = editor.getDocument();
            Container2 list = (Container2) panel;
            // Walks leaf by leaf, resuming at each leaf's end, and sums the spans. It returns the
            // partial sum when no leaf is found at the next offset.
            while (startOffset < endOffset) {
                LayoutNode leafNode = list.getItemByPos(startOffset, false);
                if (leafNode == null) return total;
                total += ((LayoutElement)leafNode).getSpan();
                startOffset = leafNode.getEnd(model);
            }
            return total;
        }
        return total;
    }

    /* geometry */

    public static final long getOffsetAtPoint(TextEditor editor, float px, float py, boolean dir) {
        CellStyle targetNode = findNodeAtPoint(editor, px, py);
        if (targetNode != null)
        {
            // dir true takes the node's end leaf and false its start leaf.
            LayoutNode lineNode = dir ? targetNode.getEndLeaf() : targetNode.getStartLeaf();
            if (lineNode != null)
                return lineNode.getCaretOffset(editor.getDocument());
        }

        DocumentModel model = editor.getDocument();
        TextRun unit = model.getRunAt(0L);
        // Without a node at the point, falls back to the end or start run reached from the
        // document's first run, then to an area limit.
        unit = dir ? TextEditUtil.getEndRun(model, unit) : TextEditUtil.getStartRun(model, unit);
        if (unit != null)
            return unit.getOffset(model);

        return dir ? model.getAreaLimit(1152921504606846976L) : model.getAreaLimit(2305843009213693952L);
    }

    public  static final  CellStyle findNodeAtPoint(TextEditor editor, float px, float py) {
        return findNodeAt(editor, px, py, resolveKind(editor, 0), true);
    }

    public  static final  CellStyle findNodeAtPointFlag(TextEditor editor, float px, float py, boolean returnNode) {
        return findNodeAt(editor, px, py, resolveKind(editor, 0), returnNode);
    }

    public  static final  CellStyle findNodeAt(TextEditor editor, float px, float py, int type, boolean returnFlag) {
        Container2 container = EditorHelper.getNavigationService().findContainer(editor.getDocument(), type);
        if (container == null || container.getIndex() != type) return null;

        // The last argument is passed as useExactHit, not returnNode. When it is true, the
        // tolerance band past the last row is dropped, so a point below all rows gives null
        // instead of the last row.
        Object hitNode = hitTestCore((PageLayoutView)container, px, py, true, returnFlag);
        if (hitNode != null) {
            return (CellStyle) hitNode;
        }
        return null;
    }

    public  static final  CellStyle getNodeAtOffset(TextEditor editor, long pos, boolean dir) {
        int kind = resolveKind(editor, 0);
        return getNodeAtOffsetIn(editor, pos, dir, kind);
    }

    /**
     * Finds the enclosing node of kind 8 at the offset in the layout of the given type.
     */
    public  static final  CellStyle getNodeAtOffsetIn(TextEditor editor, long pos, boolean dir, int type) {
        Container2 viewNode = EditorHelper.getNavigationService().findContainer(editor.getDocument(), type);
        if (viewNode == null || viewNode.getIndex() != type) return null;

        LayoutNode containerNode = null;
        // The lookup uses the offset returned by resolveObjectPosition, not pos itself.
        pos = resolveObjectPosition(editor, pos, dir);
        containerNode = ((PageLayoutView)viewNode).getItemByPos(pos, dir);
        while (containerNode != null) {
            if (containerNode.getIndex() == 8) {
                return (CellStyle) containerNode;
            }
            containerNode = containerNode.getParent();
        }

        // After the loop containerNode is null. So an offset with no kind-8 ancestor falls back to
        // the layout's first node, which is null only for an empty layout.
        containerNode = (containerNode != null && containerNode.getParent() != null) ? containerNode : null;
        if (containerNode == null)
            return (CellStyle)((PageLayoutView)viewNode).getFirst();
        return null;
    }

}
