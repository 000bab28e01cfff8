package app.border2;

import app.attrs.CellHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.layout.pagestate.PageStateExtended;
import app.layout.pagestate.TextFlowEditor;
import app.shape.draw.SelectionUtil;
import doc.api.caret.CaretState;
import doc.api.caret.CursorView;
import doc.api.model.DocumentModel;
import doc.api.selection.SelectionInfo;
import doc.api.view.Bounds;
import doc.api.view.LayoutNode;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class BorderResolver {
    public static final int KIND_A = 2;
    public static BasicStroke borderStroke = new BasicStroke(3.0F);

    public static final int ATTR_KIND_6 = 6;
    public static final int ATTR_KIND_12 = 12;
    public static final int ATTR_KIND_14 = 14;

    public static Rectangle clipBounds;
    public static float anchorX;
    public static float anchorY;
    public static boolean[] flagBuffer;

    public static boolean enabled2 = true;
    public static boolean hasDiagonal = true;
    public static boolean autoScroll = true;

    public static byte editState;
    public static ShapeNode[] cachedOwners;
    public static ShapeNode[] cachedBlocks;

    // 2: both ends in the same table, 1: only the start in a table,
    // 0: only the end in a table, -1: no table involved
    public static int classifyRange(DocumentModel model, long start, long end) {
        // The end is exclusive, so the last covered position is end - 1. An empty range (start ==
        // end) is checked at start itself.
        long last = (start == end) ? start : (end - 1);
        ShapeNode shape = TableHelper.getTableAt(start, model);
        if (shape != null && shape.getGrid() != null) {
            if (shape.contains(last)) {
                return 2;
            }
            return 1;
        } else {
            if (start == last) {
                return -1;
            }
            // When the range is only one position long, it has already been checked at start, so
            // the second lookup is skipped.
            return (TableHelper.getTableAt(last, model) != null) ? 0 : -1;
        }
    }

    public static void normalizeRanges(TextEditor editor, long[] ranges) {
        int count = (int) ranges[0];
        cachedOwners = getPendingStarts();
        cachedBlocks = getPendingEnds();
        // ranges[0] holds the pair count, and pair i occupies ranges[2*i] and ranges[2*i+1]. For
        // example, {2, x, x, 10, 20, 30, 40} describes the ranges [10,20) and [30,40).
        for (int i = 1; i <= count; i++) {
            switch (compareObjectRange(editor.getDocument(), null, cachedOwners, cachedBlocks,
                    ranges[2 * i], ranges[2 * i + 1])) {
                // Only code 4, meaning both ends are in the same table but in different cells, is
                // changed. That pair is replaced by the bounds of the cell that holds its start.
                case 4:
                    ranges[2 * i] = cachedOwners[0].findCell(ranges[2 * i], editor.getDocument()).getStart();
                    ranges[2 * i + 1] = cachedOwners[0].findCell(ranges[2 * i], editor.getDocument()).getEnd();
                    break;
                default:
                    break;
            }
        }
    }

    public static ArrayList getClipList(ClipItem clipItem) {
        return (ArrayList) clipItem.getAssistant().getData(4, clipItem);
    }

    public static void clearCache() {
        flagBuffer = null;
        if (cachedOwners != null) {
            // Slot 0 is cleared before the arrays are dropped, so any holder that kept a reference
            // to the arrays stops seeing the stale owners.
            cachedOwners[0] = null;
            cachedBlocks[0] = null;
            cachedOwners = null;
            cachedBlocks = null;
        }
    }

    public static void paintRange(TextEditor editor, CaretState caret, long from,
            boolean[] savedState, long[] range, int index) {
        moveCaret(editor, caret, from, savedState, range, index, true);
    }

    private static boolean inRanges(long[] rangePairs, long pos) {
        if (rangePairs == null) {
            return false;
        }
        int count = rangePairs.length;
        for (int i = 0; i < count; i += 2) {
            long start = rangePairs[i];
            long end = rangePairs[i + 1];
            // Pairs are half-open, so pos equal to end is outside.
            if (pos >= start && pos < end) {
                return true;
            }
        }
        return false;
    }

    public static void paintSelection(Graphics2D g, float scale) {
        ArrayList<Bounds> bounds = CalcContext.selectionBounds;
        if (bounds == null) {
            return;
        }
        g.setColor(Color.BLACK);
        Stroke oldStroke = g.getStroke();
        // The previous stroke is restored afterwards. The color set here is left on the graphics
        // object.
        g.setStroke(borderStroke);
        int count = bounds.size();
        for (int i = 0; i < count; i++) {
            Bounds b = bounds.get(i);
            if (b != null) {
                g.drawRect((int) (b.x * scale), (int) (b.y * scale),
                        (int) (b.width * scale), (int) (b.height * scale));
            }
        }
        g.setStroke(oldStroke);
    }

    public static int getAlignment(TextEditor editor) {
        if (getBorderState(editor) != 4) {
            return -2;
        }
        long[] range = editor.isBlockSelection() ? editor.getCaret().getBlockRanges() : getSelectionRanges(editor);
        if (range == null) {
            return -2;
        }
        // The table is taken from the last selected position, which is the final range end minus
        // 1.
        ShapeNode table = TableHelper.getTableAt(range[range.length - 1] - 1L, editor.getDocument());
        if (table == null || table.getGrid() == null) {
            return -2;
        }
        if (AppContext2.getInstance(null).getMode() == 2) {
            byte state = editor.getSelectionInfo().getAlignment();
            // In mode 2 the alignment values 0 to 8 collapse onto three columns. Each value is
            // reduced to value mod 3, so 4 becomes 1 and 8 becomes 2. Values outside 0 to 8 pass
            // through unchanged.
            switch (state) {
                case 0:
                case 3:
                case 6:
                    state = 0;
                    break;
                case 1:
                case 4:
                case 7:
                    state = 1;
                    break;
                case 2:
                case 5:
                case 8:
                    state = 2;
                    break;
            }
            return state;
        }
        return table.getProperties().getAlignment();
    }

    public static Color findColor(TextEditor editor) {
        if (editor == null) {
            return null;
        }
        long[] sel = getSelectionRanges(editor);
        long[] effective = editor.isBlockSelection() ? editor.getCaret().getBlockRanges() : sel;
        if (effective == null) {
            effective = new long[]{editor.getSelectionStart(), editor.getSelectionEnd()};
        }
        ShapeNode table = findTable(editor.getDocument(), effective[0], effective[effective.length - 1]);
        if (table == null) {
            return null;
        }
        AppContext2 app = editor.getApp();
        if (app == null) {
            return null;
        }
        int rangeCount = effective.length;
        DocumentModel model = editor.getDocument();
        // An empty selection is widened to one position so that the end-cell lookup at
        // effective[1]-1 lands on the same cell. This writes into the array returned by the caret
        // or selection.
        if (effective[0] == effective[1]) {
            effective[1] = effective[0] + 1L;
        }
        PageLayout node = table.getCellAt(effective[0], model);
        Color result = CellAttributes3.resolveColor(CellHelper.getStyleSheet(model),
                268435479, node.getStyle().getShading());
        Color mixedColor = (Color) app.getSettings().getValue(509, 9);
        for (int i = 0; i < rangeCount; i += 2) {
            PageLayout start = table.getCellAt(effective[i], model);
            PageLayout end = table.getCellAt(effective[i + 1] - 1L, model);
            if (end != null) {
                // A continuation cell is swapped for the cell before it, so the shading is read
                // from the cell that carries the style.
                if (end.isContinuation()) {
                    end = end.previous();
                }
                int color = end == null ? 0 : end.getStyle().getShading();
                Color endColor = CellAttributes3.resolveColor(CellHelper.getStyleSheet(model),
                        268435479, color);
                if (!DlgUtility.isSameColor(result, endColor)) {
                    return mixedColor;
                }
                // Every cell from start up to, but not including, end is compared against the
                // first cell's color. Any mismatch returns the shared "mixed" color from settings
                // 509/9.
                while (start != null && end != null && start.getIndex() != end.getIndex()) {
                    Color c = CellAttributes3.resolveColor(CellHelper.getStyleSheet(model),
                            268435479, start.getStyle().getShading());
                    if (!DlgUtility.isSameColor(result, c)) {
                        return mixedColor;
                    }
                    start = start.next();
                }
            }
        }
        // When no color resolved, the mixed color is returned instead of null.
        return (result == null) ? mixedColor : result;
    }

    public static boolean forwardMouse(TextEditor editor, float x, float y) {
        return editor.getObjectManager().getHitHandler().handleMouse(editor, x, y);
    }

    public static boolean scrollToPoint(TextEditor editor, Point point) {
        if (!editor.getVisibleRect().contains(point)) {
            int w = editor.getWidth();
            int h = editor.getHeight();
            // Scrolling happens only for points strictly inside the editor's size but outside the
            // visible area. A single 10x10 rectangle is reused across calls.
            if (point.x > 0 && point.y > 0 && point.x < w && point.y < h) {
                if (clipBounds == null) {
                    clipBounds = new Rectangle(point.x, point.y, 10, 10);
                } else {
                    clipBounds.setLocation(point.x, point.y);
                }
                editor.scrollRectToVisible(clipBounds);
                return true;
            }
            return false;
        }
        return false;
    }

    public static void setAnchor(TextEditor editor, float x, float y) {
        if (PGTableUtil.isTableEditing(editor.getApp())) {
            anchorX = x;
            anchorY = y;
        } else {
            anchorX = -1.0F;
            anchorY = -1.0F;
        }
    }

    public static int mapKindToCode(int kind) {
        switch (kind) {
            case 24:
                return 3;
            case 25:
                return 2;
            case 26:
                return 6;
            case 27:
            case 28:
            case 65:
                return 4;
            default:
                return -1;
        }
    }

    public static boolean isPictureKind(int kind) {
        return kind == 27 || kind == 28 || kind == 65;
    }

    public static boolean isSpecialKind(int kind) {
        return kind == 27 || kind == 28 || kind == 25 || kind == 24
                || kind == 26 || kind == 29 || kind == 65;
    }

    public static ShapeNode findItemAtPoint(TextEditor editor, Point point) {
        long pos = editor.getPositionAt((int) point.getX(), (int) point.getY());
        if (pos < 0) {
            return null;
        }
        return TableHelper.getTableAt(pos, editor.getDocument());
    }

    public static void resetView(TextEditor editor) {
        SelectionInfo selection = editor.getSelectionInfo();
        if (selection != null && selection.isActive()) {
            selection.clear();
            selection.reset();
            selection.refresh();
        }
    }

    public static void refreshStyle(TextEditor editor) {
        if (editor.getObjectManager() != null) {
            editor.getObjectManager().getUpdater().update(editor);
        }
    }

    public static void moveCaretToEnd(TextEditor editor) {
        ShapeNode owner = TableHelper.getTableAt(editor.getSelectionStart(), editor.getDocument());
        if (owner == null || owner.getGrid() == null) {
            return;
        }
        // The target is the cell one row below the caret's cell, in the same column. If that cell
        // is missing, the method returns after editing has already been ended.
        int row = owner.findCell(editor.getSelectionStart(), editor.getDocument()).getPosition().getRow() + 1;
        int col = owner.findCell(editor.getSelectionStart(), editor.getDocument()).getPosition().getColumn();
        editor.getController().setEditing(editor, false);
        if (editor instanceof DocumentPane) {
            ((DocumentPane) editor).getImeSecondary().fireEvent(46, 1, 2);
            ((DocumentPane) editor).setInputFlag(false);
        }
        PageLayout last = owner.getCell(row, col);
        if (last == null) {
            return;
        }
        // For a merged cell the caret is placed at its parent's start.
        editor.getCaret().setPosition(last.isMerged() ? last.getParent().getStart() : last.getStart());
    }

    public static long resolveStart(TextEditor editor, long pos) {
        ShapeNode owner = TableHelper.getTableAt(pos, editor.getDocument());
        if (owner != null && owner.getCellAt(pos, editor.getDocument()).isContinuation()) {
            pos = owner.getCellAt(pos, editor.getDocument()).previous().getStart();
        }
        return pos;
    }

    public static void setFlagZero(boolean value) {
        hasDiagonal = value;
    }

    public static void setFlagOne(boolean value) {
        autoScroll = value;
    }

    public static void setEnabled(boolean value) {
        enabled2 = value;
    }

    public static int getPageIndex(DocumentModel model, long pos) {
        return model.getPageTree().getPageIndex(model.getParagraph(pos).getOffset());
    }

    public static TextFlowEditor findHitTarget(TextEditor editor, long docPos,
            boolean endFlag, Point2D.Float point) {
        if (editor.getObjectManager() != null) {
            return editor.getObjectManager().getHitHandler().hitTest(editor, docPos, endFlag, point);
        }
        return null;
    }

    public static Bounds findShapeAt(TextEditor editor, Point point) {
        if (editor.getObjectManager() != null) {
            return editor.getObjectManager().getHitHandler().findBounds(editor, point);
        }
        return null;
    }

    public static LayoutNode resolveTarget(TextFlowEditor node, long pos, boolean flag) {
        if (node != null) {
            LayoutNode found = node.getLayoutModel().findNode(node, pos, flag);
            if (found == null) {
                return node;
            }
            return found;
        }
        return null;
    }

    public static boolean hasShapeAt(TextEditor editor, Point point) {
        return findShapeAt(editor, point) != null;
    }

    public static boolean isEndOfRange(TextEditor editor, long pos, boolean flag) {
        DocumentModel model = editor.getDocument();
        long lastIdx = model.getParagraphStart(pos);
        // With flag set, the lookup steps back one position, though not before the paragraph
        // start. The test then asks whether pos begins the cell that holds that position.
        long lookup = flag ? ((pos > lastIdx) ? pos - 1L : lastIdx) : pos;
        ShapeNode table = TableHelper.getTableAt(lookup, model);
        if (table != null && table.getGrid() != null) {
            return table.getCellAt(lookup, model).getStart() == pos;
        }
        return false;
    }

    public static long[] trimRanges(TextEditor editor, long[] range) {
        // The first two slots (the count and one pair) are dropped, and the count times 2 values
        // from index 2 onward are kept. For a count of 2, this copies ranges[2..5].
        long[] result = new long[(int) range[0] * 2];
        System.arraycopy(range, 2, result, 0, result.length);
        return result;
    }

    public static boolean canEdit(TextEditor editor, int kind) {
        return isNavigationKey(kind)
                && editor.getSelectionInfo() != null && editor.getSelectionInfo().isActive();
    }

    public static boolean hasValidSelection(TextEditor editor, int kind) {
        return isSingleSelection(editor);
    }

    public static int compareRangeOwners(DocumentModel model, ShapeNode startOwner, long start, long end) {
        ShapeNode startTable;
        ShapeNode endTable;
        if (startOwner == null) {
            startTable = TableHelper.findTopTable(start, model);
            endTable = TableHelper.findTopTable(end, model);
        } else {
            startTable = TableHelper.findSubTable(startOwner, start, model);
            endTable = TableHelper.findSubTable(startOwner, end, model);
        }
        // When both sides are null, 0 is returned and the range touches no table at this level.
        if (startTable == null && startTable == endTable) {
            return 0;
        }
        if (startTable == null && endTable != null) {
            return 1;
        }
        if (startTable != null && endTable == null) {
            return 2;
        }
        // A result of 3 means both ends lie in tables, but the tables differ.
        if (startTable != null && endTable != null && startTable != endTable) {
            return 3;
        }
        // When both ends share a table but lie in different cells, 4 is returned. If they lie in
        // the same cell, the search descends one nesting level, so the result describes the
        // innermost level at which the ends still agree on a table.
        if (startTable != null && startTable == endTable) {
            if (startTable.getCellAt(start, model) != endTable.getCellAt(end, model)) {
                return 4;
            }
            return compareRangeOwners(model, startTable, start, end);
        }
        return -1;
    }

    public static boolean fillBounds(TextEditor editor, long pos, long[] bounds) {
        DocumentModel model = editor.getDocument();
        ShapeNode owner = TableHelper.getTableAt(pos, model);
        if (owner != null && owner.getGrid() != null) {
            PageLayout node = owner.getCellAt(pos, model);
            bounds[0] = node.getStart();
            bounds[1] = node.getEnd();
            return true;
        }
        return false;
    }

    public static long[] computeRanges(int startIdx, int endIdx, ShapeNode table) {
        int rows = table.getRowCount();
        long[] result = new long[rows * 2];
        int endCol = endIdx;
        // First pass: endCol is widened to the end column of any row whose first cell starts to
        // the right of the requested end.
        for (int i = 0; i < rows; i++) {
            int col = table.getFirstCell(i).getPosition().getColumn();
            if (col > endCol) {
                endCol = table.getCell(i, col).getPosition().getEndColumn();
            }
        }
        for (int i = 0; i < rows; i++) {
            int colStart = table.getFirstCell(i).getPosition().getColumn();
            int colEnd = table.getFirstCell(i).getPosition().getEndColumn();
            // A row whose cells all end before startIdx contributes the bounds of its last cell.
            if (colEnd < startIdx) {
                result[2 * i] = table.getCell(i, colEnd).getStart();
                result[2 * i + 1] = table.getCell(i, colEnd).getEnd();
            } else {
                PageLayout start = table.getCell(i, (colStart > startIdx) ? colStart : startIdx);
                PageLayout end = table.getCell(i, (colEnd > endCol) ? endCol : colEnd);
                // When both ends are merged cells, they are walked inward past merged cells. If
                // they meet, the row is marked -1/-1 because it contributes no range.
                if (start.isMerged() && end.isMerged()) {
                    if (start == end) {
                        result[2 * i] = -1L;
                        result[2 * i + 1] = -1L;
                    } else {
                        while (start.isMerged() && start != end) {
                            start = start.next();
                        }
                        if (start == end) {
                            result[2 * i] = -1L;
                            result[2 * i + 1] = -1L;
                        } else {
                            while (end.isMerged() && start != end) {
                                end = end.previous();
                            }
                            result[2 * i] = start.getStart();
                            result[2 * i + 1] = end.getEnd();
                        }
                    }
                } else {
                    result[2 * i] = start.getStart();
                    result[2 * i + 1] = end.getEnd();
                }
            }
        }
        // Rows are filled in index order, two slots per row, before compactRanges is applied.
        return compactRanges(result);
    }

    public static boolean hasSelection(TextEditor editor) {
        long[] range = editor.getSelectedRange();
        if (range == null) {
            return TableHelper.getTableAt(editor.getSelectionStart(), editor.getDocument()) != null;
        }
        return !editor.isBlockSelection() && isSameObjectAt(editor.getDocument(), range[2], range[3]);
    }

    public static boolean spansBoundary(DocumentModel model, long start, long end) {
        long last = (start == end) ? start : (end - 1L);
        ShapeNode shape = TableHelper.getTableAt(start, model);
        if (shape != null && shape.getGrid() != null) {
            if (!shape.contains(last)) {
                return true;
            }
        } else {
            if (start == last) {
                return false;
            }
            return TableHelper.getTableAt(last, model) != null;
        }
        return false;
    }

    public static boolean isSingleSelection(TextEditor editor) {
        DocumentModel model = editor.getDocument();
        if (!TableHelper.hasTables(model)) {
            return false;
        } else if (editor.isBlockSelection()) {
            return false;
        } else if (editor.getCaret().getMark() == editor.getCaret().getDot()) {
            return TableHelper.getTableAt(editor.getCaret().getDot(), model) != null;
        } else {
            long[] range = editor.getSelectedRanges();
            // range[0] is the pair count, so range[2*count+1] is the end of the last pair. The
            // check runs from the first start to the last end.
            return isSameObjectAt(model, range[2], range[2 * (int) range[0] + 1]);
        }
    }

    public static boolean isBlockAt(CursorView caret, long pos) {
        ShapeNode owner = TableHelper.getTableAt(pos, caret.getDocument());
        if (owner != null && owner.getGrid() != null) {
            PageLayout node = owner.getCellAt(pos, caret.getDocument());
            TextStyle style = (node != null) ? node.getStyle() : null;
            return style != null && style.isReadOnly();
        }
        return false;
    }

    public static boolean isItemEnabled(long pos, DocumentModel model) {
        ShapeNode item = TableHelper.getTableAt(pos, model);
        return (item != null) && item.getCellAt(pos, model).isContinuation();
    }

    public static boolean isInsideFrame(DocumentModel model, LayoutNode child, long start, long end, long minChildStart, long maxChildEnd) {
        if (!(child instanceof app.text.layout3.LayoutNode)) {
            return false;
        } else {
            LayoutNode parent;
            // The walk climbs to the nearest ancestor of type 3 and then checks that ancestor's
            // parent for type 29.
            for (parent = child.getParent(); parent != null && parent.getType() != 3; parent = parent.getParent()) {
            }
            if (parent == null) {
                return false;
            }
            parent = parent.getParent();
            if (parent != null && parent.getType() == 29) {
                PageStateExtended state = (PageStateExtended) parent;
                int shapeKind = state.getShapeType();
                if ((shapeKind == 35 || shapeKind == 36 || shapeKind == 33) && minChildStart <= start && maxChildEnd >= end) {
                    if (state.isLocked()) {
                        return false;
                    } else {
                        PageLayout parentNode = state.getDocumentLayout();
                        long parentStart = parentNode.getStart();
                        long parentEnd = parentNode.getEnd();
                        // The child span must cover both the requested range and the frame's whole
                        // document layout.
                        return minChildStart <= parentStart && maxChildEnd >= parentEnd;
                    }
                }
                return false;
            }
            return false;
        }
    }

    public static boolean hasAnyItem(TextEditor editor) {
        long[] ranges = getSelectionRanges(editor);
        if (ranges == null) {
            return false;
        }
        DocumentModel model = editor.getDocument();
        // Bit 1 records an end that lies inside a table, and bit 2 records an end that lies
        // outside any table. Once both bits are set (flags == 3), the selection mixes table and
        // non-table text.
        byte flags = 0;
        for (int i = 0; i < ranges.length; i += 2) {
            if (overlapsItems(model, ranges[i], ranges[i + 1])) {
                ShapeNode singleOwner = TableHelper.getTableAt(ranges[i], model);
                ShapeNode lastOwner = null;
                if (ranges[i] == ranges[i + 1]) {
                    lastOwner = singleOwner;
                } else {
                    lastOwner = TableHelper.getTableAt(ranges[i + 1] - 1L, model);
                }
                if (singleOwner != null) {
                    flags = (byte)(flags | 1);
                } else {
                    flags = (byte)(flags | 2);
                }
                if (lastOwner != null) {
                    flags = (byte)(flags | 1);
                } else {
                    flags = (byte)(flags | 2);
                }
                if (flags == 3) {
                    return true;
                }
            }
        }
        // Because bit 2 is 2, flags > 1 holds exactly when some end fell outside a table.
        return flags > 1;
    }

    public static ShapeNode findItemForRange(TextEditor editor, long[] ranges) {
        if (ranges[0] == ranges[1]) {
            return TableHelper.getTableAt(ranges[0], editor.getDocument());
        } else {
            // This produces the counted layout that findOwnerItem expects, with the pair count at
            // index 0, index 1 unused, and the pairs starting at index 2. For example, {10,20}
            // becomes {1,0,10,20}.
            long[] buffer = new long[ranges.length + 2];
            System.arraycopy(ranges, 0, buffer, 2, ranges.length);
            buffer[0] = ranges.length / 2;
            return findOwnerItem(editor.getDocument(), buffer);
        }
    }

    public static boolean overlapsItems(DocumentModel model, long start, long end) {
        if (start == end) {
            if (TableHelper.findTableContaining(model, start) != null) {
                return true;
            } else {
                return false;
            }
        } else {
            ArrayList list = model.getTableList();
            int i = 0;
            while(i < list.size()) {
                ShapeNode item = (ShapeNode)list.get(i);
                ShapeNode owner = TableHelper.getTableAt(item.getEnd() - 1L, model);
                // drop stale tables from the list
                if (owner == null || owner.getContainer() == null) {
                    list.remove(item);
                    continue;
                }

                // A table counts only if the range overlaps it and also reaches at least one of
                // its outer edges. A range lying strictly inside a single table is not a hit.
                if (start < item.getEnd() && end > item.getStart() && (start <= item.getStart() || end >= item.getEnd())) {
                    return true;
                }
                i++;
            }
            return false;
        }
    }

    public static ShapeNode findOwnerItem(DocumentModel model, long[] ranges) {
        // A single-point range (ranges[2] == ranges[3]) is resolved directly by position;
        // otherwise the end is made inclusive by subtracting 1 before comparing owners.
        if (ranges != null && ranges[2] == ranges[3]) {
            return TableHelper.getTableAt(ranges[2], model);
        } else {
            ShapeNode result = null;
            // The one-slot cache arrays are created lazily and reused, so compareObjectRange can
            // write the owners it finds into slot 0; clearCache empties and drops them.
            if (cachedOwners == null) {
                cachedOwners = new ShapeNode[1];
                cachedBlocks = new ShapeNode[1];
            }

            // The result codes are handled as follows: 0 takes the table at the start, 1 takes the
            // parent of the end-side owner, 2 and 3 take the parent of the start-side owner, 4
            // takes the start-side owner itself, and any other code leaves null.
            switch(compareObjectRange(model, null, cachedOwners, cachedBlocks, ranges[2], ranges[3] - 1L)) {
                case 0:
                    result = TableHelper.getTableAt(ranges[2], model);
                    break;
                case 1:
                    result = (ShapeNode)cachedBlocks[0].getParent();
                    break;
                case 2:
                case 3:
                    result = (ShapeNode)cachedOwners[0].getParent();
                    break;
                case 4:
                    result = cachedOwners[0];
            }
            return result;
        }
    }

    public static Rectangle getSelectedBounds(AppContext2 app) {
        TextEditor editor = SelectionUtil.findEditor(app.getSelectionModel().getSelectedObjects());
        return editor == null ? null : editor.getBounds();
    }

    public static int getObjectSelectionType(TextEditor editor, long[] ranges, boolean flag) {
        if (editor.getObjectManager() != null) {
            return editor.getObjectManager().getHitHandler().getSelectionType(editor, ranges, flag);
        }
        return -1;
    }

    public static boolean isRangeSelectable(TextEditor editor, long start, long end) {
        if (start == end) {
            return false;
        }
        int state = getBorderState(editor);
        if (state == -1) {
            return !TableHelper.hasTableInRange(editor.getDocument(), start, end);
        }
        if (state == 1) {
            ShapeNode table = findTable(editor.getDocument(), start, end);
            if (table == null) {
                return false;
            }
            PageLayout cell = table.getCellAt(start, editor.getDocument());
            // A selection that starts at the table start and reaches the end of its first cell is
            // rejected.
            if (start == table.getStart() && end >= cell.getEnd()) {
                return false;
            }
            ArrayList nested = cell.getNestedTables();
            if (nested == null) {
                return true;
            }
            // A selection that strictly encloses a nested table in the cell is not selectable.
            for (int i = nested.size() - 1; i >= 0; i--) {
                if (start < ((ShapeNode) nested.get(i)).getStart() && end > ((ShapeNode) nested.get(i)).getEnd()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isInTable(TextEditor editor, long pos) {
        if (TableHelper.getTableAt(pos, editor.getDocument()) != null) {
            return true;
        }
        return false;
    }

    public static boolean coversFloatingTable(DocumentModel model, long start, long end) {
        ArrayList list = model.getTableList();
        if (list != null && list.size() != 0) {
            // The list is scanned backwards, and the method returns true as soon as any floating
            // table lies fully inside [start, end].
            for (int i = list.size() - 1; i >= 0; i--) {
                ShapeNode table = (ShapeNode) list.get(i);
                if (start <= table.getStart() && end >= table.getEnd() && table.getProperties().isFloating()) {
                    break;
                }
                if (i == 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean matchesTableBounds(TextEditor editor, long[] ranges, ShapeNode table) {
        if (table.getStart() == ranges[0] && table.getEnd() == ranges[ranges.length - 1]) {
            return true;
        }
        return false;
    }
}
