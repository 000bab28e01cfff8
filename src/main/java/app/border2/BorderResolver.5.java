package app.border2;

import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.BitMaskUtil;
import app.layout.selection.SelectionInfo;
import doc.api.model.DocumentModel;
import java.awt.geom.Point2D;

// Cell and range resolution helpers: classify edit actions, normalise and adjust selections,
// and check range spans against the table layout.
public class BorderResolver {
    public static final int INVALID = -1;
    public static final int ATTR_KIND_6 = 6;
    public static boolean[] flagBuffer;
    public static boolean enabled2 = true;
    public static boolean autoScroll = true;
    public static byte editState;
    public static app.layout.page.ShapeNode[] cachedOwners;
    public static app.layout.page.ShapeNode[] cachedBlocks;
    // Reused buffer for the bounds handed to the selection model
    public static long[] boundsBuffer = new long[2];

    /**
     * Works out the table action type for the current selection, stores it in the editor's table
     * state and returns it; -1 means no table action. Types 3 and 10 are kept from the last call
     * when mode allows, without looking at the selection again.
     */
    public static int classifyEditAction(TextEditor textEditor, byte mode) {
        if (!TableHelper.hasTables(textEditor.getDocument())) {
            return -1;
        }
        // The early return of 3 or 10 keeps the earlier state, so these checks must run before the
        // state is rebuilt.
        int current = textEditor.getTableState().getActionType();
        if (current == 3 && mode != 1) {
            return current;
        }
        if (current == 10 && mode == 0) {
            return 10;
        }
        DocumentModel doc = textEditor.getDocument();
        if (!TableHelper.hasTables(doc)) {
            textEditor.getTableState().setActionType(-1);
            textEditor.getTableState().setTableSelection(false);
            return -1;
        }
        if (textEditor.getSelection() == null) {
            textEditor.getTableState().setTableSelection(false);
            if (TableHelper.getTableAt(textEditor.getSelectionStart(), doc) == null) {
                textEditor.getTableState().setActionType(-1);
                return -1;
            }
            textEditor.getTableState().setActionType(0);
            return 0;
        }
        // Multi-selections give one start/end pair per part; when no ranges come back, the plain
        // selection start and end are used as a single pair.
        long[] ranges = textEditor.isMultiSelection() ? textEditor.getSelectionModel().getRanges() : getSelectionRanges(textEditor);
        if (ranges == null) {
            ranges = new long[]{textEditor.getSelectionStart(), textEditor.getSelectionEnd()};
        }
        app.layout.page.ShapeNode table = null;
        // Both one-slot arrays are made once and reused on every call, so compareObjectRange can
        // hand its owner and block back through them without new allocations.
        if (cachedOwners == null) {
            cachedOwners = new app.layout.page.ShapeNode[1];
            cachedBlocks = new app.layout.page.ShapeNode[1];
        }
        // Reads table, owner and block from the end of the last range minus one, so a range that
        // ends exactly on a cell boundary is taken as inside that cell.
        switch (compareObjectRange(doc, null, cachedOwners, cachedBlocks, ranges[0], ranges[ranges.length - 1] - 1L)) {
            case 0:
                {
                    app.layout.page.ShapeNode found = TableHelper.getTableAt(ranges[0], doc);
                    if (found == null) {
                        textEditor.getTableState().setTableSelection(false);
                        textEditor.getTableState().setActionType(-1);
                        return -1;
                    }
                    app.layout.page.PageLayout cell = found.getLayoutAt(ranges[0], doc);
                    if (cell.contains(ranges[1])) {
                        textEditor.getTableState().setActionType(1);
                        return 1;
                    }
                    textEditor.getTableState().setTableSelection(true);
                    if (mode == 0 && cell.isEmpty()) {
                        textEditor.getTableState().setActionType(10);
                        return 10;
                    }
                    if (found.getIndex() == 1) {
                        if (mode == 1 && found.getAnchor() == 2) {
                            textEditor.getTableState().setActionType(5);
                            return 5;
                        }
                        textEditor.getTableState().setActionType(3);
                        return 3;
                    }
                    textEditor.getTableState().setActionType(8);
                    return 8;
                }
            case 1:
                textEditor.getTableState().setTableSelection(true);
                if (cachedBlocks[0].getParentNode() == null) {
                    textEditor.getTableState().setActionType(-1);
                    return -1;
                }
                textEditor.getTableState().setActionType(1);
                return 1;
            case 2:
                {
                    textEditor.getTableState().setTableSelection(true);
                    app.layout.page.ShapeNode parent = (app.layout.page.ShapeNode) cachedOwners[0].getParentNode();
                    if (parent != null) {
                        app.layout.page.PageLayout cell = parent.getLayoutAt(ranges[0], doc);
                        if (cell.getStartTime() == ranges[0] && cell.getEndTime() == ranges[1]) {
                            if (isUniformRun(textEditor, ranges, parent)) {
                                textEditor.getTableState().setActionType(3);
                                return 3;
                            }
                            textEditor.getTableState().setActionType(8);
                            return 8;
                        }
                        textEditor.getTableState().setActionType(1);
                        return 1;
                    }
                    textEditor.getTableState().setActionType(-1);
                    return -1;
                }
            case 3:
                textEditor.getTableState().setTableSelection(true);
                if (cachedOwners[0].getParentNode() == null) {
                    textEditor.getTableState().setActionType(-1);
                    return -1;
                }
                textEditor.getTableState().setActionType(1);
                return 1;
            case 4:
                textEditor.getTableState().setTableSelection(true);
                table = cachedOwners[0];
                break;
            default:
                break;
        }
        // A single range is split into one start/end pair per row of the table before the row
        // checks below, which index pairs as ranges[2k] and ranges[2k+1].
        if (ranges.length == 2) {
            ranges = buildRun(ranges[0], ranges[1], table);
        }
        long start = ranges[0];
        long end = ranges[ranges.length - 1];
        int rangeCount = ranges.length / 2;
        // Only case 4 reaches this point with table set, so the other outcomes of the switch must
        // have returned already or table is null here.
        app.layout.page.PageLayout lastCell = table.getLayoutAt(end - 1L, doc);
        // A one-position selection in an empty last cell is treated as an empty-cell action (10)
        // before any row or table span test.
        if (lastCell.isEmpty() && end == start + 1L) {
            textEditor.getTableState().setActionType(10);
            return 10;
        }
        // When the selection stops short of the last cell's end, it is a partial cell selection
        // (1), whatever rows it touches.
        if (lastCell.getEndTime() != end) {
            textEditor.getTableState().setActionType(1);
            return 1;
        }
        if (table.getStartTime() == start) {
            long tableEnd = table.getEndTime();
            // In mode 1 a selection may end one position before the table end; each row may then
            // also run one position past its pair, e.g. a pair 10..19 still fits a row ending at
            // 20.
            if (mode == 1) {
                if (tableEnd == end) {
                    if (table.getIndex() == 1 && table.getContainer(0).getIndex() == 2) {
                        textEditor.getTableState().setActionType(5);
                        return 5;
                    }
                    // Every pair must match its row's start and end exactly; the first mismatch
                    // drops to the per-row test below, and only a full pass gives 4.
                    for (int k = 0; k < rangeCount; k++) {
                        app.layout.page.ContainerNode row = table.getContainerAt(ranges[2 * k], doc);
                        if (row.getStartTime() != ranges[2 * k] || row.getEndTime() != ranges[2 * k + 1]) {
                            break;
                        }
                        if (k == rangeCount - 1) {
                            textEditor.getTableState().setActionType(4);
                            return 4;
                        }
                    }
                } else if (tableEnd - 1L == end) {
                    if (table.getIndex() == 1 && table.getContainer(0).getIndex() == 2) {
                        textEditor.getTableState().setActionType(5);
                        return 5;
                    }
                    boolean allFit = true;
                    for (int k = 0; k < rangeCount; k++) {
                        if (table.getContainerAt(ranges[2 * k], doc).getEndTime() > ranges[2 * k + 1] + 1L) {
                            allFit = false;
                            break;
                        }
                    }
                    if (allFit) {
                        textEditor.getTableState().setActionType(4);
                        return 4;
                    }
                }
            } else if (tableEnd == end) {
                if (table.getIndex() == 1 && table.getContainer(0).getIndex() == 2) {
                    textEditor.getTableState().setActionType(5);
                    return 5;
                }
                for (int k = 0; k < rangeCount; k++) {
                    app.layout.page.ContainerNode row = table.getContainerAt(ranges[2 * k], doc);
                    if (row.getStartTime() != ranges[2 * k] || row.getEndTime() != ranges[2 * k + 1]) {
                        break;
                    }
                    if (k == rangeCount - 1) {
                        textEditor.getTableState().setActionType(4);
                        return 4;
                    }
                }
            }
        }
        for (int k = 0; k < rangeCount; k++) {
            app.layout.page.ContainerNode row = table.getContainerAt(ranges[2 * k], doc);
            // In view mode 2 a row may end one position after its pair, so pair 10..19 matches a
            // row 10..20 as well as 10..19.
            if (textEditor.getView().getViewMode() == 2) {
                if (row.getStartTime() != ranges[2 * k] || row.getEndTime() != ranges[2 * k + 1] && row.getEndTime() != ranges[2 * k + 1] + 1L) {
                    break;
                }
                if (k == rangeCount - 1) {
                    textEditor.getTableState().setActionType(2);
                    return 2;
                }
            } else {
                if (row.getStartTime() != ranges[2 * k] || row.getEndTime() != ranges[2 * k + 1]) {
                    break;
                }
                if (k == rangeCount - 1) {
                    textEditor.getTableState().setActionType(2);
                    return 2;
                }
            }
        }
        // Falls through to 3 when the pairs cover every row or the run is uniform; otherwise mode
        // picks among 10, 6, 7, 8 and 9.
        if (rangeCount != table.getFlipCount() && !isUniformRun(textEditor, ranges, table)) {
            if (mode == 0 && !isRangeClear(table, ranges)) {
                textEditor.getTableState().setActionType(10);
                return 10;
            }
            if (mode != 1 && mode != 2) {
                textEditor.getTableState().setActionType(6);
                return 6;
            }
            if (lastCell.contains(start)) {
                if (lastCell.isMerged()) {
                    textEditor.getTableState().setActionType(7);
                    return 7;
                }
                textEditor.getTableState().setActionType(8);
                return 8;
            }
            textEditor.getTableState().setActionType(9);
            return 9;
        }
        textEditor.getTableState().setActionType(3);
        return 3;
    }

    /**
     * Returns the flag of the cell holding the caret, or of the first cell when the whole
     * selection is one pair ending inside that cell; any other selection gives false.
     */
    public static boolean checkCellFlag(TextEditor textEditor) {
        DocumentModel doc = textEditor.getDocument();
        long[] ranges = textEditor.getSelectionModel().getRanges();
        if (ranges == null) {
            app.layout.page.ShapeNode table = TableHelper.getTableAt(textEditor.getSelectionModel().getPosition(), doc);
            if (table == null) {
                return false;
            } else {
                return table.getLayoutAt(textEditor.getSelectionModel().getPosition(), doc).getProperties().hasFlag();
            }
        } else {
            app.layout.page.ShapeNode shapeNode = TableHelper.getTableAt(ranges[0], doc);
            if (shapeNode == null) {
                return false;
            } else {
                app.layout.page.PageLayout pageLayout = shapeNode.getLayoutAt(ranges[0], doc);
                if (ranges.length == 2 && pageLayout.getEndTime() >= ranges[1]) {
                    return pageLayout.getProperties().hasFlag();
                } else {
                    return false;
                }
            }
        }
    }

    public static boolean hasItemAtCursor(TextEditor textEditor) {
        return TableHelper.getTableAt(textEditor.getSelectionStart(), textEditor.getDocument()) != null;
    }

    /**
     * Only settings values 1 and 2 count as editable; a null context is not.
     */
    public static boolean isViewEditable(AppContext2 context) {
        if (context == null) {
            return false;
        } else {
            int n = context.getSettings().getInt(0x1FE);
            if (n != 1 && n != 2) {
                return false;
            } else {
                return true;
            }
        }
    }

    public static final void scalePoint(float x, float y, Point2D.Float point, float scale) {
        // Both branches divide the same way, so the sign of x or y makes no difference.
        float scaledX = x > 0 ? x / scale : x / scale;
        float scaledY = y > 0 ? y / scale : y / scale;
        point.x = scaledX;
        point.y = scaledY;
    }

    public static int dispatchPointEvent(TextEditor textEditor, Point2D.Float point, SelectionInfo info) {
        if (textEditor.getTabManager() != null) {
            return textEditor.getTabManager().getPointHandler().handlePoint(textEditor, point, info);
        } else {
            return -1;
        }
    }

    public static byte getCellAlignment(TextEditor textEditor, long pos) {
        app.layout.page.ShapeNode shapeNode = TableHelper.getTableAt(pos, textEditor.getDocument());
        if (shapeNode != null && shapeNode.getShapes() != null) {
            app.layout.page.PageLayout pageLayout = shapeNode.getLayoutAt(pos, textEditor.getDocument());
            if (pageLayout != null) {
                return pageLayout.getParagraph().getStyle().getAlignment();
            }
        }
        return -1;
    }

    /**
     * True for the codes 22 to 29, 65, 74, 102 and 103; every other code is false.
     */
    public static boolean isNavigationKey(int code) {
        if (code != 27) {
            if (code != 28) {
                if (code != 29) {
                    if (code != 25) {
                        if (code != 24) {
                            if (code != 26) {
                                if (code != 23) {
                                    if (code != 22) {
                                        if (code != 65) {
                                            if (code != 103) {
                                                if (code != 102) {
                                                    if (code == 74) {
                                                        return true;
                                                    } else {
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public static boolean isPointOnSelection(TextEditor textEditor, int x, int y) {
        if (!TableHelper.hasTables(textEditor.getDocument())) {
            return false;
        } else {
            // The mouse point is scaled by the zoom into the shared point held in the table state,
            // then tested against borders and handles in unzoomed units.
            scalePoint(x, y, textEditor.getTableState().getScaledPoint(), textEditor.getZoom());
            float px = textEditor.getTableState().getScaledPoint().x;
            float py = textEditor.getTableState().getScaledPoint().y;
            if (!textEditor.getTableState().hitsBorder(px, py) && !textEditor.getTableState().hitsHandle(px, py)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The array is made on first use with one true entry; callers share it and may change it.
     */
    public static boolean[] getFlagCache() {
        if (flagBuffer == null) {
            flagBuffer = new boolean[]{true};
        }
        return flagBuffer;
    }

    public static boolean confirmAndRestore(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        // Only asks the user when the document is restricted and the position lies outside any
        // marker range; pending changes are cleared whatever the answer.
        if (enabled2 && doc.isRestricted() && !EditorHelper.isInMarkerRange(doc, editor.getSelectionModel().getPosition())) {
            int answer = MessageBox.showDialog("q21048");
            doc.clearPending();
            // Answer 2 turns updates back on and then restores the document; updates are enabled
            // first so the restore can be redrawn.
            if (answer == 2) {
                setUpdatesEnabled(true);
                doc.restore();
                return true;
            }
            return false;
        }
        return false;
    }

    public static void resetSheetView(AppContext2 view) {
        view.refreshPending = true;
        CalcContext.setViewport(0.0F, 0.0F, 0.0F, 0.0F, -1, 1, 1.0F);
    }

    public static boolean dispatchRangeCheck(long start, long end, boolean strict, TextEditor editor, int minCol, int maxCol, int row, boolean report) {
        if (editor.getTabManager() != null) {
            return editor.getTabManager().getRangeHandler().checkRange(start, end, strict, editor, minCol, maxCol, row, report);
        }
        return false;
    }

    public static boolean canEditRange(long start, long end, boolean strict, TextEditor editor, boolean report) {
        return dispatchRangeCheck(start, end, strict, editor, -1, -1, -1, report);
    }

    public static boolean canEditRangeWithFlag(long start, long end, boolean strict, TextEditor editor, int flag, boolean report) {
        return dispatchRangeCheck(start, end, strict, editor, -1, -1, flag, report);
    }

    /**
     * Changes range in place and returns it. A caret in a cell with a border grows to the whole
     * cell; a selection inside one cell grows to the cell edges in its own direction, so a
     * backward selection keeps its start at the cell end.
     */
    public static long[] normalizeSelection(TextEditor textEditor, long[] range) {
        DocumentModel doc = textEditor.getDocument();
        if (!TableHelper.hasTables(doc)) {
            return range;
        } else {
            if (range[0] == range[1]) {
                app.layout.page.ShapeNode shapeNode = TableHelper.getTableAt(range[0], doc);
                if (shapeNode != null && shapeNode.getShapes() != null && hasBorderAt(textEditor, range[0])) {
                    app.layout.page.PageLayout pageLayout = shapeNode.getLayoutAt(range[0], doc);
                    range[0] = pageLayout.getStartTime();
                    range[1] = pageLayout.getEndTime();
                    textEditor.getTableState().setAnchor(range[0]);
                }
            } else {
                long low;
                long high;
                if (range[0] < range[1]) {
                    low = range[0];
                    high = range[1];
                } else {
                    low = range[1];
                    high = range[0];
                }
                app.layout.page.ShapeNode shapeNode2 = TableHelper.getTableAt(low, doc);
                if (shapeNode2 != null && shapeNode2.getShapes() != null && shapeNode2.getLayoutAt(low, doc).getEndTime() >= high) {
                    if (hasBorderAt(textEditor, low)) {
                        app.layout.page.PageLayout pageLayout2 = shapeNode2.getLayoutAt(low, doc);
                        long cellStart = pageLayout2.getStartTime();
                        long cellEnd = pageLayout2.getEndTime();
                        if (range[0] < range[1]) {
                            if (range[0] > cellStart) {
                                range[0] = cellStart;
                            }
                            range[1] = cellEnd;
                        } else {
                            if (range[0] < cellEnd) {
                                range[0] = cellEnd;
                            }
                            range[1] = cellStart;
                        }
                        textEditor.getTableState().setAnchor(range[0]);
                    } else {
                        if (range[0] > range[1]) {
                            low = range[1];
                        } else {
                            low = range[0];
                        }
                        if (range[0] > range[1]) {
                            high = range[0];
                        } else {
                            high = range[1];
                        }
                        app.layout.page.PageLayout pageLayout3 = shapeNode2.getLayoutAt(low, doc);
                        app.layout.page.PageLayout pageLayout2 = shapeNode2.getLayoutAt(high - 1, doc);
                        // Without a border, only a selection that lies in one cell and ends at
                        // that cell's end while starting after its start is widened to the whole
                        // cell.
                        if (pageLayout3 == pageLayout2 && pageLayout3.getEndTime() == high && pageLayout3.getStartTime() != low) {
                            range[0] = pageLayout3.getStartTime();
                            range[1] = pageLayout2.getEndTime();
                        }
                    }
                }
            }
            return range;
        }
    }

    /**
     * Grows range in place to whole rows and returns true when at least one end lies in a table.
     * Backward selections keep their direction: range[0] moves to a row end and range[1] to a row
     * start.
     */
    public static boolean adjustSelectionBounds(TextEditor textEditor, long[] range) {
        boolean flag;
        DocumentModel doc = textEditor.getDocument();
        flag = false;
        if (range[0] == range[1]) {
            app.layout.page.ShapeNode shapeNode = TableHelper.getTableAt(range[0], doc);
            if (shapeNode != null && shapeNode.getShapes() != null) {
                app.layout.page.ContainerNode containerNode = shapeNode.getContainerAt(range[0], doc);
                range[0] = containerNode.getStartTime();
                range[1] = containerNode.getEndTime();
                flag = true;
            }
        } else if (range[0] > range[1]) {
            app.layout.page.ShapeNode shapeNode2 = TableHelper.getTableAt(range[0], doc);
            app.layout.page.ShapeNode shapeNode3 = TableHelper.getTableAt(range[1], doc);
            boolean sameTable = false;
            if (shapeNode2 != null || shapeNode3 != null) {
                if (shapeNode2 != null && shapeNode3 != null) {
                    long start2 = shapeNode2.getStartTime();
                    long end2 = shapeNode2.getEndTime();

                    long start3 = shapeNode3.getStartTime();
                    long end3 = shapeNode3.getEndTime();

                    // When one table lies inside the other, both ends use the outer one
                    if (end3 < end2 && end3 > start2) {
                        shapeNode3 = shapeNode2;
                        sameTable = true;
                    } else if (end2 < end3 && end2 > start3) {
                        shapeNode2 = shapeNode3;
                        sameTable = true;
                    } else {
                        if (shapeNode2 == shapeNode3) {
                            sameTable = true;
                        }
                    }
                }

                if (shapeNode2 != null) {
                    if (!sameTable) {
                        // When the ends lie in different tables, each end snaps to the row of its
                        // top table rather than to the nested table it sits in.
                        shapeNode2 = TableHelper.findTopTable(range[0], doc);
                    }
                    range[0] = shapeNode2.getContainerAt(range[0], doc).getEndTime();

                }
                if (shapeNode3 != null) {
                    if (!sameTable) {
                        shapeNode3 = TableHelper.findTopTable(range[1], doc);
                    }
                    range[1] = shapeNode3.getContainerAt(range[1], doc).getStartTime();

                }

                flag = true;
            }

        } else {
            // Forward case mirrors the backward one: range[1] goes to the row end and range[0] to
            // the row start.
            app.layout.page.ShapeNode shapeNode4 = TableHelper.getTableAt(range[1], doc);
            app.layout.page.ShapeNode shapeNode5 = TableHelper.getTableAt(range[0], doc);
            if (shapeNode4 != null || shapeNode5 != null) {
                boolean sameTable = false;

                if (shapeNode5 != null && shapeNode4 != null) {
                    long start5 = shapeNode5.getStartTime();
                    long end5 = shapeNode5.getEndTime();

                    long start4 = shapeNode4.getStartTime();
                    long end4 = shapeNode4.getEndTime();

                    if (end4 < end5 && end4 > start5) {
                        shapeNode4 = shapeNode5;
                        sameTable = true;
                    } else if (end5 < end4 && end5 > start4) {
                        shapeNode5 = shapeNode4;
                        sameTable = true;
                    } else {
                        if (shapeNode5 == shapeNode4) {
                            sameTable = true;
                        }
                    }
                }

                if (shapeNode4 != null) {
                    if (!sameTable) {
                        shapeNode4 = TableHelper.findTopTable(range[1], doc);
                    }
                    range[1] = shapeNode4.getContainerAt(range[1], doc).getEndTime();
                }
                if (shapeNode5 != null) {
                    if (!sameTable) {
                        shapeNode5 = TableHelper.findTopTable(range[0], doc);
                    }
                    range[0] = shapeNode5.getContainerAt(range[0], doc).getStartTime();
                }
                flag = true;
            }
        }

        return flag;
    }

    public static boolean isRangeCrossing(TextEditor textEditor, long start, long end) {
        if (start == end) {
            return false;
        } else {
            return checkRangeSpan(textEditor, null, start, end);
        }
    }

    /**
     * Returns true when start and end cross a cell or table boundary. It gives false at once when
     * the two ends have different style indexes, and otherwise steps into a nested table when both
     * ends share one cell.
     */
    public static boolean checkRangeSpan(TextEditor textEditor, app.layout.page.ShapeNode shapeNode, long start, long end) {
        if (EditorHelper.getStyleIndex(start) != EditorHelper.getStyleIndex(end)) {
            return false;
        } else {
            DocumentModel doc = textEditor.getDocument();
            app.layout.page.ShapeNode startShape = null;
            app.layout.page.ShapeNode endShape = null;
            if (shapeNode == null) {
                startShape = TableHelper.getTableAt(start, doc);
                endShape = TableHelper.getTableAt(end, doc);
            } else {
                startShape = TableHelper.findSubTable(shapeNode, start, doc);
                endShape = TableHelper.findSubTable(shapeNode, end, doc);
            }

            // Only one end inside a table, or a start before the table's start, counts as
            // crossing.
            if (startShape == null || endShape != null || start < startShape.getStartTime()) {
                if (startShape != null || endShape == null || endShape.getEndTime() <= end) {
                    if (startShape != null && endShape != null && startShape != endShape && (start > startShape.getContainerAt(start, doc).getStartTime() || end < endShape.getContainerAt(end, doc).getEndTime())) {
                        return true;
                    } else if (startShape != null && startShape == endShape) {
                        app.layout.page.PageLayout pageLayout_start = startShape.getLayoutAt(start, doc);
                        app.layout.page.PageLayout pageLayout_end = startShape.getLayoutAt(end, doc);
                        // Different cells of one table: records the drag direction, where column 7
                        // and 3 stand for leftward and rightward and row 1 and 5 for upward and
                        // downward, and leaves a direction unchanged when that index is equal.
                        if (pageLayout_start != pageLayout_end) {
                            int row_start = pageLayout_start.getParentNode().getOrdinal();
                            int row_end = pageLayout_end.getParentNode().getOrdinal();

                            int col_start = pageLayout_start.getOrdinal();
                            int col_end = pageLayout_end.getOrdinal();

                            if (col_start > col_end) {
                                textEditor.getTableState().setHorizontalDirection(7);
                            } else if (col_start < col_end) {
                                textEditor.getTableState().setHorizontalDirection(3);
                            }

                            if (row_start > row_end) {
                                textEditor.getTableState().setVerticalDirection(1);
                            } else if (row_start < row_end) {
                                textEditor.getTableState().setVerticalDirection(5);
                            }

                            return true;
                        } else {
                            // Both ends in one cell: the check repeats on the tables nested in
                            // that cell until the ends part or no nested table is left.
                            return checkRangeSpan(textEditor, startShape, start, end);
                        }
                    } else if (shapeNode != null && startShape == endShape && startShape == null) {
                        // Inside a nested search with no sub-table at either end, it crosses only
                        // when end sits exactly at its cell's end.
                        long cellEnd = shapeNode.getLayoutAt(end, doc).getEndTime();
                        if (end == cellEnd) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * ranges must have exactly two slots per row of shape, or null comes back; the filled pairs
     * are then compacted, so empty rows drop out.
     */
    public static long[] buildSelectionRanges(TextEditor editor, app.layout.page.ShapeNode shape, int startCol, int endCol, long[] ranges) {
        int rowCount = shape.getFlipCount();
        if (ranges.length != rowCount * 2) {
            return null;
        } else {
            fillRangeBounds(editor, shape, 0, rowCount - 1, startCol, endCol, ranges);
            return compactRanges(ranges);
        }
    }

    /**
     * With other below limit: 1 when value is 0, else 3. With other at or past limit: 0 when value
     * is 0, else 3 at limit and 2 past it.
     */
    public static int computeDirection(int value, int other, int limit) {
        if (other >= limit) {
            if (value == 0) {
                return 0;
            } else {
                return other == limit ? 3 : 2;
            }
        } else {
            return value == 0 ? 1 : 3;
        }
    }

    /**
     * Compacts in place, dropping pairs that are empty or hold -1; e.g. {5,9,-1,0,7,7} becomes
     * {5,9}. A new shorter array is made only when something was dropped; null or empty input
     * gives null.
     */
    public static long[] compactRanges(long[] ranges) {
        if (ranges != null && ranges.length != 0) {
            int validCount = 0;
            for (int i = 0; i < ranges.length; i = i + 2) {
                if (ranges[i] != ranges[i + 1] && ranges[i] != -1 && ranges[i + 1] != -1) {
                    ranges[validCount] = ranges[i];
                    ranges[(validCount + 1)] = ranges[i + 1];
                    validCount = validCount + 2;
                }
            }
            if (validCount != ranges.length) {
                long[] copy = new long[validCount];
                System.arraycopy(ranges, 0, copy, 0, validCount);
                ranges = copy;
            }
            return ranges;
        } else {
            return null;
        }
    }

    /**
     * Writes one start/end pair per row from startRow to endRow; when the length is wrong it only
     * prints a message and leaves bounds unchanged.
     */
    public static void fillRangeBounds(TextEditor editor, app.layout.page.ShapeNode shape, int startRow, int endRow, int startCol, int endCol, long[] bounds) {
        int expectedLength = (endRow - startRow + 1) * 2;
        if (bounds.length != expectedLength) {
            System.out.println("\u9009\u62e9\u533a\u57df\u7684\u6570\u7ec4\u957f\u5ea6\u4e0d\u5bf9");
        } else {
            int arrayIndex = 0;
            for (int row = startRow; row <= endRow; row++, arrayIndex += 2) {
                // First column
                app.layout.page.PageLayout firstLayout = shape.getLayout(row, startCol);
                int col = startCol;

                app.layout.page.ContainerNode containerNode = shape.getContainer(row);

                // 行的首列在起始列之前时，直接取该单元的范围
                int tmpColStart = containerNode.getDoor().getFirstColumn();
                // A row whose first column lies before startCol takes that head cell's bounds as
                // they are, since a merged cell there covers the selected columns.
                if (tmpColStart < startCol) {
                    app.layout.page.PageLayout headLayout = containerNode.getLayout(tmpColStart);
                    bounds[arrayIndex] = headLayout.getStartTime();
                    bounds[(arrayIndex + 1)] = headLayout.getEndTime();
                    continue;
                }

                // 找到实际选中范围的起始单元
                for (; firstLayout == null && col < endCol; ) {
                    col++;
                    firstLayout = shape.getLayout(row, col);
                }

                // 跳过隐藏的单元
                for (; firstLayout != null && firstLayout.isHidden() && col <= endCol; col++) {
                    firstLayout = firstLayout.getNext();
                }

                // A row with no visible cell gets -1 at its start, which compactRanges then drops.
                if (firstLayout == null) {
                    bounds[arrayIndex] = -1L;
                } else {
                    // Last column
                    app.layout.page.PageLayout lastLayout = shape.getLayout(row, endCol);
                    int lastCol = endCol;

                    // 找到有效的最后一个单元
                    for (; lastLayout == null && lastCol > startCol; ) {
                        lastCol--;
                        lastLayout = shape.getLayout(row, lastCol);
                    }
                    for (; lastLayout != null && lastLayout.isHidden() && lastCol >= startCol; lastCol--) {
                        lastLayout = lastLayout.getPrevious();
                    }
                    if (lastLayout == null) {
                        bounds[arrayIndex] = -1L;
                    } else {
                        bounds[arrayIndex] = firstLayout.getStartTime();
                        bounds[(arrayIndex + 1)] = lastLayout.getEndTime();
                    }
                }
            }

        }
    }

    // In group mode the range is reported only when both ends carry the full mask; otherwise it always is.
    public static void selectRange(long start, long end, boolean strict, TextEditor editor) {
        if (EditorHelper.isGroupMode(editor.getKind())) {
            // Both ends must carry exactly this mask for the range check to report.
            if (BitMaskUtil.getMask(end) == 5764607523034234880L && BitMaskUtil.getMask(start) == 5764607523034234880L) {
                canEditRange(start, end, strict, editor, true);
            } else {
                canEditRange(start, end, strict, editor, false);
            }
        } else {
            canEditRange(start, end, strict, editor, true);
        }
    }

    public static boolean isRangeEnd(TextEditor textEditor, long pos, long end) {
        app.layout.page.ShapeNode shapeNode = TableHelper.getTableAt(pos, textEditor.getDocument());
        if (shapeNode == null) {
            return false;
        } else {
            app.layout.page.PageLayout pageLayout = shapeNode.getLayoutAt(pos, textEditor.getDocument());
            return pageLayout.getEndTime() == end;
        }
    }

    /**
     * Sorts the ends with their flags; a set flag moves that end back one position but never below
     * 0. It is true only when the larger table's cell at one end holds the other end.
     */
    public static boolean isSelectionAt(long start, boolean startFlag, long end, boolean endFlag, TextEditor editor) {
        if (start > end) {
            long temp = start;
            start = end;
            end = temp;
            boolean tempFlag = startFlag;
            startFlag = endFlag;
            endFlag = tempFlag;
        }

        if (startFlag) {
            if (start > 0) {
                start--;
            } else {
                start = 0;
            }
        }

        if (endFlag) {
            if (end > 0) {
                end--;
            } else {
                end = 0;
            }
        }

        DocumentModel doc = editor.getDocument();

        app.layout.page.ShapeNode shape1 = TableHelper.getTableAt(start, doc);
        app.layout.page.ShapeNode shape2 = TableHelper.getTableAt(end, doc);

        if (shape1 != null && shape2 != null) {
            if (shape1.getEndTime() > shape2.getEndTime()) {
                return shape1.getLayoutAt(start, doc).contains(end);
            } else {
                return shape2.getLayoutAt(end, doc).contains(start);
            }
        } else {
            return false;
        }
    }

    public static boolean isSpecialKey(int code) {
        if (code != 51) {
            if (code == 52) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static boolean loadItemBounds(TextEditor textEditor, long pos) {
        app.layout.page.ShapeNode shapeNode = TableHelper.getTableAt(pos, textEditor.getDocument());
        if (shapeNode != null && shapeNode.getShapes() != null) {
            app.layout.page.ContainerNode containerNode = shapeNode.getContainerAt(pos, textEditor.getDocument());
            // The shared buffer is handed to the selection model, so a later call overwrites
            // bounds that model still holds.
            boundsBuffer[0] = containerNode.getStartTime();
            boundsBuffer[1] = containerNode.getEndTime();
            textEditor.getSelectionModel().setRanges(boundsBuffer);
            return true;
        } else {
            return false;
        }
    }

    public static int getSelectionIndex(TextEditor textEditor) {
        if (textEditor.getTabManager() != null) {
            return textEditor.getTabManager().getRangeHandler().getSelectedIndex(textEditor);
        } else {
            return -1;
        }
    }

    public static int dispatchClipItem(TextEditor editor, ClipItem item) {
        if (editor.getTabManager() != null) {
            return editor.getTabManager().getRangeHandler().handleClipItem(editor, item);
        } else {
            return -1;
        }
    }

    /**
     * Counts parent nodes above the table found for the range; -1 when there is no table or it has
     * no shapes.
     */
    public static int countChainLength(DocumentModel doc, long start, long end) {
        app.layout.page.ShapeNode table = findTable(doc, start, end);
        if (table != null && table.getShapes() != null) {
            app.layout.page.PageNode parent = table;
            int length = 0;
            while ((parent = parent.getParentNode()) != null) {
                length++;
            }
            return length;
        } else {
            return -1;
        }
    }

    public static long[] getTrimmedSelection(TextEditor editor) {
        return trimRanges(editor, editor.getRangeArray());
    }

}
