package app.border2;

import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.attrs.Searcher;
import app.text.layout3.LayoutUtils;
import app.text.model.DocumentModel;
import app.text.model.TextRun;
import app.text.shape.JalsaLioData;
import app.text.view.IGMLayout;

import java.util.Objects;

public class BorderResolver {

    public static final int ATTR_KIND_6 = 6;
    public static final int ATTR_KIND_12 = 12;
    public static final int ATTR_KIND_14 = 14;
    public static final int ATTR_KIND_15 = 15;
    public static final int ATTR_KIND_20 = 20;
    public static final int KEY_STEP_TWENTYTWO = 22;
    public static final int ATTR_KIND_23 = 23;
    public static final int ATTR_KIND_24 = 24;
    public static final int MODE_25 = 25;
    public static final int MODE_26 = 26;
    public static final int ATTR_KIND_27 = 27;
    public static final int ATTR_KIND_28 = 28;
    public static final int MODE_29 = 29;
    public static final int MODE_30 = 30;
    public static final int MODE_31 = 31;
    public static final int MODE_32 = 32;
    public static final int MODE_33 = 33;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int ATTR_MODE_2 = 2;
    public static final int ATTR_MODE_3 = 3;
    public static final int KIND_BLOCK = 4;
    public static final byte BYTE_ZERO = 0;
    public static final byte BYTE_TWO = 2;
    public static boolean enabled = true;
    public static float scaleFactor;
    public static boolean autoScroll = true;
    public static byte borderMode;

    public static app.layout.page.ShapeNode[] cachedOwners = null;

    public static app.layout.page.ShapeNode[] cachedBlocks = null;

    public static long[] rangeBuffer = new long[2];

    public static boolean canModify(TextEditor editor, app.layout.page.ShapeNode anchor) {
        if (!TableHelper.hasTables(editor.getModel())) {
            return false;
        }
        if (editor.isObjectMode()) {
            return isContentPresent(editor);
        }
        long[] bounds = getSelectionRanges(editor);
        var frame = anchor != null ? anchor : findTable(editor.getModel(), bounds[0], bounds[bounds.length - 1]);
        if (frame == null) {
            return false;
        }
        var flow = BinderImpl.fixedFormatter(frame, editor);
        if (flow == null || flow.isDisposed()) {
            return false;
        }
        if (!isRangeClear(frame, bounds)) {
            return false;
        }
        return isRangeEditable(editor);
    }

    public static boolean isRangeDeletable(TextEditor editor, boolean active, app.layout.page.ShapeNode anchor) {
        if (!active) {
            return false;
        }
        if (editor == null || anchor == null) {
            return false;
        }

        if (editor.getRanges() == null) {
            // With no ranges, the caret is the whole selection. A caret sitting exactly at the
            // anchor's end is stepped back one position so the lookup lands on the last page
            // inside the anchor and not past it.
            long pos = editor.getCaret().getPosition();
            if (pos == anchor.getEnd()) {
                pos -= 1;
            }
            var pl = anchor.getPageAt(pos, editor.getModel());
            if (pl.isSentinel()) {
                return false;
            }
            return true;
        }

        // getSelectionRanges() returns plain start/end pairs, so length 2 means a single
        // contiguous range. More pairs go to the per-range check below.
        long[] bounds = getSelectionRanges(editor);
        if (bounds == null) {
            return false;
        }
        if (bounds.length == 2) {
            var target = classifyEditAction(editor, (byte) 2);
            var pl = anchor.getPageAt(bounds[0], editor.getModel());
            // In edit mode 1 only the sentinel test decides. In the other modes the action
            // classified with code 2 must also not be 1.
            if (editor.getAppContext() != null && editor.getAppContext().editMode == 1) {
                if (pl.isSentinel()) {
                    return false;
                }
                return true;
            }

            return !pl.isSentinel() && target != 1;
        }
        return isRangeClear(anchor, bounds);
    }

    public static boolean isRangeEmpty(TextEditor editor, app.layout.page.ShapeNode anchor) {
        long[] bounds = editor.getRanges();
        if (bounds == null) {
            long pos = editor.getCaret().getPosition();
            // A caret at the anchor's end is stepped back one position so the container lookup
            // stays inside the anchor.
            if (pos == anchor.getEnd()) {
                pos -= 1;
            }
            return anchor.getContainerAt(pos, editor.getModel()).getFirstPage().isSentinel();
        }
        // Slot 2 holds the first range's start in the raw getRanges() layout, unlike
        // getSelectionRanges(), where pairs start at slot 0.
        var start = anchor.getContainerAt(bounds[2], editor.getModel());

        // editor.getRanges() keeps the range count in slot 0 and start/end pairs from slot 2 on,
        // so the last range's end is at 2 * count + 1. With 3 ranges that is slot 7. The container
        // lookup uses end - 1 because range ends are exclusive.
        var end = anchor.getContainerAt(bounds[2 * (int) bounds[0] + 1] - 1, editor.getModel());
        if (start.getFirstPage().isSentinel() && end.getFirstPage().isSentinel()) {
            // Both end containers are sentinel-led. Only the containers strictly between them
            // still need checking, so the loop runs from start depth + 1 to end depth - 1. When
            // the ends are adjacent the loop is empty and the answer is true.
            int i = start.getDepth() + 1;
            int e = end.getDepth() - 1;
            for (; i <= e; i++) {
                if (!anchor.getContainerByIndex(i).getFirstPage().isSentinel()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isAtBoundary(TextEditor editor, boolean active, app.layout.page.ShapeNode anchor, long pos) {
        if (!active) {
            return false;
        }
        var container = anchor.getContainerAt(pos, editor.getModel());

        int depth = container.getDepth();
        // Depth 0 is the first container, so it is a boundary by definition. This test also guards
        // the depth - 1 lookup below from going to index -1.
        if (depth == 0 || container.getFirstPage().isSentinel()) {
            return true;
        }
        var prev = anchor.getContainerByIndex(depth - 1);
        if (prev.getFirstPage().isSentinel()) {
            return true;
        }
        return false;
    }

    public static boolean isRangeMergeable(TextEditor editor, long[] bounds, app.layout.page.ShapeNode frame, boolean check) {
        if (editor.isObjectMode()) {
            return false;
        }

        if (bounds == null) {
            return false;
        }
        // A collapsed first range (start == end) covers no cells and can never be merged.
        if (bounds[0] == bounds[1]) {
            return false;
        }

        // When no frame is given and check is false, the table is found from the last position
        // actually covered by the selection, which is the final end minus one.
        if (frame == null && !check) {
            frame = TableHelper.getTableAt(bounds[bounds.length - 1] - 1, editor.getModel());
        }
        if (frame == null || frame.getShapes() == null) {
            return false;
        }

        if (frame.containsPosition(bounds[0])) {
            // A single range that ends inside its starting page stays within one cell, so there is
            // nothing to merge. Only multi-range selections, or ranges that reach past the first
            // page, go on.
            if (bounds.length != 2 || frame.getPageAt(bounds[0], editor.getModel()).getEndPosition() < bounds[1]) {
                final var startPl = frame.getPageAt(bounds[0], editor.getModel());
                if (startPl.isSentinel()) {
                    return false;
                }
                final var endPl = frame.getPageAt(bounds[1] - 1, editor.getModel());

                // Two pages where the second is the sentinel means the range covers one cell plus
                // its terminator. That is rejected for a visible start page or for editor kind 14.
                if (startPl.getNext() == endPl && endPl.isSentinel() && bounds.length == 2 && startPl.isVisible()) {
                    return false;
                }

                if (startPl.getNext() == endPl && endPl.isSentinel() && bounds.length == 2 && editor.getKind() == 14) {
                    return false;
                }
                final int top = startPl.getCell().getTop();
                final int bottom = startPl.getCell().getBottom();

                // A sentinel end page marks a row end and has no cell geometry of its own, so the
                // page before it supplies the right edge.
                final var pl = endPl.isSentinel() ? endPl.getPrevious() : endPl;
                final int endTop = pl.getCell().getTop();
                final int right = pl.getCell().getRight();

                // The first and last cells must start on the same top edge, or the selection is
                // not rectangular.
                if (top != endTop) {
                    return false;
                }

                var tmpPl = frame.getPageAt(bounds[bounds.length - 1] - 1, editor.getModel());
                if (tmpPl.isSentinel()) {
                    tmpPl = tmpPl.getPrevious();
                }
                final int endAfter = tmpPl.getCell().getLeft();
                final int endBefore = tmpPl.getCell().getRight();

                // The selection's last page must reach at least to the right edge of the end cell.
                // When it falls short, the walk moves forward cell by cell until a right edge
                // equals `right` exactly. Overshooting `right`, or hitting a row end first, means
                // the edges never line up.
                if (right < endBefore) {
                    return false;
                } else if (right > endBefore) {
                    // Walk forward until a cell's right edge lines up with the selection's right edge
                    tmpPl = tmpPl.getNext();
                    if ((tmpPl == null) || tmpPl.isSentinel()) {
                        return false;
                    }
                    int currRight = tmpPl.getCell().getRight();
                    if (currRight > right) {
                        return false;
                    }
                    // The loop condition reduces to currRight < right. It stops once the right
                    // edges match, and each step fails fast if it overshoots.
                    for (; currRight <= right && currRight != right; ) {
                        tmpPl = tmpPl.getNext();
                        if ((tmpPl == null) || tmpPl.isSentinel()) {
                            return false;
                        }
                        if (tmpPl.getCell().getRight() > right) {
                            return false;
                        }
                        currRight = tmpPl.getCell().getRight();
                    }
                }
                // endAfter is the left edge of the selection's last cell. No visible cell in the
                // first row may start to the right of it, or the block would be ragged on the
                // left.
                if (startPl.isVisible()) {
                    if (startPl.getCell().getLeft() > endAfter) {
                        return false;
                    }
                }
                if (pl.isVisible()) {
                    if (pl.getCell().getLeft() > endAfter) {
                        return false;
                    }
                }

                var cellPl = startPl;
                for (; cellPl != pl; ) {
                    cellPl = cellPl.getNext();
                    // A nested cell between the first and last cell of the top row blocks the
                    // merge.
                    if (cellPl.isNested()) {
                        return false;
                    } else if (cellPl.isVisible()) {
                        if (cellPl.getCell().getLeft() > endAfter) {
                            return false;
                        }
                    }
                }
                var currEnd = tmpPl.getPrevious();
                // Walking back from the last cell, every cell down to the top row's bottom edge
                // must share the left edge endAfter. For nested cells the parent's left edge is
                // used. If the walk runs out, or drops below `bottom` before matching it exactly,
                // the column is not aligned.
                for (; Objects.nonNull(currEnd) && currEnd.getCell().getBottom() >= bottom; ) {
                    if (currEnd.isNested()) {
                        if (currEnd.getParent().getCell().getLeft() != endAfter) {
                            return false;
                        }

                    } else if (currEnd.getCell().getLeft() != endAfter) {
                        return false;
                    }
                    if (currEnd.getCell().getBottom() == bottom) {
                        break;
                    } else {
                        currEnd = currEnd.getPrevious();
                        if (currEnd == null || currEnd.getCell().getBottom() < bottom) {
                            return false;
                        }
                    }
                }
                final int size = bounds.length;
                // Each further range, at pairs 2, 4 and so on, must start on a cell whose bottom
                // matches the first row's. The only exception is the page just after a nested cell
                // whose bottom is at least `bottom`.
                for (int i = 2; i < size; i += 2) {
                    var pl1stCell = frame.getPageAt(bounds[i], editor.getModel());
                    if (pl1stCell.getCell().getBottom() != bottom) {
                        pl1stCell = pl1stCell.getPrevious();
                        if (pl1stCell == null || !pl1stCell.isNested()) {
                            return false;
                        }
                        if (pl1stCell.isNested()) {
                            if (pl1stCell.getCell().getBottom() < bottom) {
                                return false;
                            }
                        }
                    }

                    // A one-position range is a single cell marker. A sentinel is rejected, and a
                    // hidden cell is skipped without the right-edge test.
                    if (bounds[i + 1] - bounds[i] == 1) {
                        if (pl1stCell.isSentinel()) {
                            return false;
                        } else {
                            if (!pl1stCell.isVisible()) {
                                continue;
                            }
                        }

                    }

                    var plLastCell = frame.getPageAt(bounds[i + 1] - 1, editor.getModel());
                    if (plLastCell == null) {
                        continue;
                    }

                    if (plLastCell.isSentinel()) {
                        plLastCell = plLastCell.getPrevious();
                    }
                    // The range's last cell must end on the same right edge as the first row,
                    // unless a nested cell follows it.
                    if (plLastCell.getCell().getRight() == right) {
                        continue;
                    } else {
                        final var nextCell = plLastCell.getNext();
                        if (nextCell == null || !nextCell.isNested()) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    public static void updateToolbarState(TextEditor editor, boolean editing) {
        AppContext2 accessor = editor.getAppContext();
        if (accessor == null) {
            return;
        }
        // enabled is reset on every call before any dispatch is posted.
        enabled = true;
        int actionType;
        // While editing, the action code comes from the current action target, with -1 when there
        // is none. Otherwise it is classified with code 1.
        if (editing) {
            if (editor.getActionInfo() == null || editor.getActionTarget() == null) {
                actionType = -1;
            } else {
                actionType = editor.getActionTarget().getCode();
            }

        } else {
            actionType = classifyEditAction(editor, (byte) 1);
        }
        if (editing && actionType == -1) {
            ISolidObject[] objs = editor.getShapeMediator().getSelectedObjects();
            // With objects selected and no action table, the state is always posted as 0. A single
            // JalsaLio selection first tags the action target with code 31.
            if (editor.getActionTable() == null && (objs != null)) {
                JalsaLioData jalsaLio = getTableObject(objs);
                if (jalsaLio != null && editor.getActionTarget() != null) {
                    editor.getActionTarget().setCode(31);
                }
                accessor.getDispatch().post(820, 0);
                return;
            }
            if (editor.getRanges() == null) {
                app.layout.page.ShapeNode frame = null;
                if (TableHelper.hasTables(editor.getModel())) {
                    // The table is looked up just before the paragraph start found from the caret,
                    // so a caret at the start of the paragraph after a table still finds that
                    // table.
                    frame = TableHelper.getTableAt(EditorHelper.findParagraphStart(editor.getModel(), editor.getCaret().getPosition(), -2) - 1, editor.getModel());
                }
                if (frame == null) {
                    if (editor.getActionInfo() != null) {
                        editor.getActionTarget().setCode(28);
                    }
                    accessor.getDispatch().post(820, 0);
                    return;
                }
                boolean draw = false;
                IGMLayout root = LayoutUtils.findLayoutNode(editor, editor.getCaret().getPosition(), false);
                // Node kind 66 at a cell depth of 1 to 3 sets draw. In that case the method
                // returns without posting any toolbar state.
                if (root != null && root.getNodeKind() == 66) {
                    int cellLevel = editor.getModel().getCellFormat().getDepth(root.getData());
                    if (cellLevel > 0 && cellLevel < 4) {
                        draw = true;
                    }
                }
                if (!draw) {
                    if (frame.isGrouped()) {
                        editor.getActionTarget().setCode(32);
                        accessor.getDispatch().post(820, 0);
                        return;
                    } else {
                        editor.getActionTarget().setCode(30);
                        accessor.getDispatch().post(820, 2);
                        return;
                    }
                }
                return;
            }
            // The cached owner and block arrays pick the code. Blocks only gives 33 or 28,
            // depending on whether the first block ends where the last range ends. Owners, with or
            // without blocks, gives 29 with state 2.
            if ((cachedOwners == null) && (cachedBlocks == null)) {
                if (editor.getActionTarget() != null) {
                    editor.getActionTarget().setCode(-1);
                }
                accessor.getDispatch().post(820, 0);
                return;
            } else if (cachedOwners[0] == null && cachedBlocks[0] != null) {
                long[] rng = editor.getRanges();

                // rng uses the raw getRanges() layout, so 2 * rng[0] + 1 indexes the last range's
                // end.
                if (cachedBlocks[0].getEnd() == rng[2 * (int) rng[0] + 1]) {
                    editor.getActionTarget().setCode(33);
                } else {
                    editor.getActionTarget().setCode(28);
                }
                accessor.getDispatch().post(820, 0);
                return;
            } else if (cachedOwners[0] != null && cachedBlocks[0] == null) {
                if (editor.getActionTarget() != null) {
                    editor.getActionTarget().setCode(29);
                }
                accessor.getDispatch().post(820, 2);
                return;
            } else if (cachedOwners[0] != null && cachedBlocks[0] != null) {
                if (editor.getActionTarget() != null) {
                    editor.getActionTarget().setCode(29);
                }
                accessor.getDispatch().post(820, 2);
                return;
            } else {
                accessor.getDispatch().post(820, 0);
                return;
            }
        }
        // Action codes map to toolbar states: 0, 4 and 5 map to 0; 2 maps to 2; 3 maps to 3; 6
        // through 10 map to 1. Code 1 maps to 1 only when no canvas, shape, text box, ink mark or
        // function graph is selected. Any other code posts nothing.
        if (actionType == 4 || actionType == 0 || actionType == 5) {
            accessor.getDispatch().post(820, 0);
            return;
        } else if (actionType == 2) {
            accessor.getDispatch().post(820, 2);
            return;
        } else if (actionType == 3) {
            accessor.getDispatch().post(820, 3);
            return;
        } else if (actionType == 6 || actionType == 10 || actionType == 8 || actionType == 7 || actionType == 9) {
            accessor.getDispatch().post(820, 1);
            return;
        } else if (actionType == 1) {
            if ((accessor.getSelectionInfo().selectCanvas == -1) &&
                    (accessor.getSelectionInfo().selectAutoShape == -1) &&
                    (accessor.getSelectionInfo().selectTextBox == -1) &&
                    (accessor.getSelectionInfo().selectInkMark == -1) &&
                    (accessor.getSelectionInfo().selectFunctionGraph == -1)) {
                accessor.getDispatch().post(820, 1);
                return;
            } else {
                accessor.getDispatch().post(820, 0);
                return;
            }
        }

    }

    private static JalsaLioData getTableObject(ISolidObject[] objs) {
        // Only a single selected object is considered. A type 22 object is replaced by its
        // selected children, and only the first child's data is tested.
        if (objs.length != 1) {
            return null;
        }
        if (objs[0].getObjectType() == 22) {
            objs = game.commonkit.ShapeObjectUtils.getSelectedChildren(objs);
        }
        if (objs != null && (objs[0].getDataByPointer() instanceof JalsaLioData)) {
            return (JalsaLioData) objs[0].getDataByPointer();
        }
        return null;
    }

    public static boolean isSplitAllowed(TextEditor editor) {
        long start = editor.getSelectionStart();
        long end = editor.getSelectionEnd();

        if (!TableHelper.hasTables(editor.getModel())) {
            return true;
        }

        app.layout.page.ShapeNode frame = TableHelper.getTableAt(start, editor.getModel());
        if (frame == null) {
            return true;
        }

        app.layout.page.PageLayout pl;
        // Splitting is refused when the start is on a row-end sentinel. For a real range it is
        // allowed when the range sticks out of the table, or stays inside one cell without
        // covering the whole table exactly.
        if (!(pl = frame.getPageAt(start, editor.getModel())).isSentinel()) {
            if (start == end) {
                return true;
            } else {
                if (start < frame.getStart() || end > frame.getEnd())
                    return true;
                else if ((start != frame.getStart() || end != frame.getEnd())
                        && pl == frame.getPageAt(end - 1, editor.getModel())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isInsertAllowed(TextEditor editor) {

        // Edit mode 2 allows insertion without any table checks.
        if (editor.getAppContext().editMode == 2) {
            return true;
        }
        long start = editor.getSelectionStart();
        if (!TableHelper.hasTables(editor.getModel())) {
            return true;
        }
        app.layout.page.ShapeNode frame = TableHelper.getTableAt(start, editor.getModel());
        // Outside object mode, insertion is allowed off tables, or on a real cell page whose style
        // is not blank.
        if (!editor.isObjectMode() && (frame == null || (!frame.getPageAt(start, editor.getModel()).isSentinel() && !frame.getPageAt(start, editor.getModel()).getStyle().isBlank()))) {
            return true;
        }
        return false;
    }

    private static boolean canDeleteCell(TextEditor editor) {
        long start = editor.getSelectionStart();
        long end = editor.getSelectionEnd();
        var dm = editor.getModel();
        if (editor.isObjectMode()) {
            return false;
        }
        AppContext2 accessor = editor.getAppContext();
        if (accessor == null) {
            return false;
        }
        if (accessor.editMode == 1 || accessor.editMode == 3) {
            if (TableHelper.hasTables(dm)) {
                app.layout.page.ShapeNode frame = TableHelper.getTableAt(start, dm);
                if (frame != null && frame.getShapes() != null) {
                    app.layout.page.PageLayout pl = frame.getPageAt(start, dm);
                    app.layout.page.TextStyle style = pl.getStyle();
                    if (pl.isSentinel() || style.isBlank()) {
                        return false;
                    }
                    // The alignment limits differ between these checks. With style index 5, delete
                    // is refused for alignments 1 to 3, while insert is refused only for 2 and 3.
                    if (EditorHelper.getStyleIndex(start) == 5) {
                        if ((style.getAlignment() > 0) && (style.getAlignment() < 4)) {
                            return false;
                        }
                    }
                    int type;
                    if (editor.getActionTarget() != null) {
                        type = editor.getActionTarget().getCode();
                    } else {
                        type = -1;
                    }
                    if (type == 10) {
                        return false;
                    }
                }
            }

            // In edit modes 1 and 3, both selection ends must lie in the same object.
            if (dm.getObjectIdAt(start) != dm.getObjectIdAt(end)) {
                return false;
            }
        }

        return true;
    }

    private static boolean canInsertCell(TextEditor editor) {
        long start = editor.getSelectionStart();
        long end = editor.getSelectionEnd();

        var dm = editor.getModel();
        if (editor.isObjectMode()) {
            return false;
        }
        AppContext2 accessor = editor.getAppContext();
        if (accessor == null) {
            return false;
        }
        if (accessor.editMode == 1 || accessor.editMode == 3) {
            if (TableHelper.hasTables(dm)) {
                app.layout.page.ShapeNode frame = TableHelper.getTableAt(start, dm);
                if (frame != null && frame.getShapes() != null) {
                    app.layout.page.PageLayout pl = frame.getPageAt(start, dm);
                    app.layout.page.TextStyle style = pl.getStyle();
                    if (pl.isSentinel() || style.isBlank()) {
                        return false;
                    }
                    if (EditorHelper.getStyleIndex(start) == 5) {
                        // Alignment 1 blocks deletion but not insertion.
                        if ((style.getAlignment() > 1) && (style.getAlignment() < 4)) {
                            return false;
                        }
                    }
                    int type;
                    if (editor.getActionTarget() != null) {
                        type = editor.getActionTarget().getCode();
                    } else {
                        type = -1;
                    }
                    if (type == 10) {
                        return false;
                    }
                }
            }
            if (dm.getObjectIdAt(start) != dm.getObjectIdAt(end)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isContentPresent(TextEditor editor) {

        var dm = editor.getModel();
        if (!TableHelper.hasTables(dm)) {
            return false;
        }

        app.layout.page.ShapeNode frame;

        final long[] bounds = getSelectionRanges(editor);
        long start = bounds[0];
        int size = bounds.length;

        // A collapsed selection only needs a table with shapes at the caret whose fixed formatter
        // is live and bound to that same frame.
        if (start == bounds[size - 1]) {
            frame = TableHelper.getTableAt(start, dm);
            if (frame == null || frame.getShapes() == null) {
                return false;
            }
            var flow = BinderImpl.fixedFormatter(frame, editor);
            if (flow == null || flow.isDisposed() || flow.getFrame() != frame) {
                return false;
            }
            return true;
        }

        // For one range, both ends must sit in the same top-level table. The innermost table
        // spanning the range must then have a live formatter bound to it.
        if (size == 2) {
            frame = TableHelper.findTopTable(bounds[0], dm);
            if (frame == null) {
                return false;
            }
            var frame1 = TableHelper.findTopTable(bounds[1] - 1, dm);
            if (frame1 == null) {
                return false;
            }
            if (frame == frame1) {
                app.layout.page.ShapeNode container = findTable(dm, bounds[0], bounds[1]);
                var flow = BinderImpl.fixedFormatter(container, editor);
                if (flow == null || flow.isDisposed() || flow.getFrame() != container) {
                    return false;
                }
                return true;
            }
            return false;
        }

        // For several ranges, each range's table is taken from its last covered position and must
        // also contain the range's start. Later ranges that begin before that table's end are
        // skipped, so each table is checked once.
        for (int i = 0; i < size; i += 2) {
            frame = TableHelper.getTableAt(bounds[i + 1] - 1L, dm);
            if (frame == null || !frame.containsPosition(bounds[i])) {
                return false;
            }
            long tableEnd = frame.getEnd();
            while (i + 2 < size && bounds[i + 2] < tableEnd) {
                i = i + 2;
            }
        }
        frame = findTable(dm, editor.getSelectionStart(), editor.getSelectionEnd());
        if (frame == null) {
            return false;
        }
        var flow = BinderImpl.fixedFormatter(frame, editor);
        if (flow == null || flow.isDisposed() || flow.getFrame() != frame) {
            return false;
        }
        return true;
    }

    private static boolean isRangeEditable(TextEditor editor) {
        if (editor.isObjectMode()) {
            return isContentPresent(editor);
        }
        if (!TableHelper.hasTables(editor.getModel())) {
            return false;
        }
        app.layout.page.ShapeNode frame = TableHelper.getTableAt(editor.getSelectionStart(), editor.getModel());
        if (frame == null) {
            return false;
        }

        var flow = BinderImpl.fixedFormatter(frame, editor);
        if (flow == null || flow.isDisposed() || flow.getFrame() != frame) {
            return false;
        }
        return true;
    }

    private static boolean canPasteHere(TextEditor editor, app.layout.page.ShapeNode anchor, boolean flag) {
        if (editor.isObjectMode()) {
            return false;
        }
        final long[] bounds = getSelectionRanges(editor);
        // A collapsed selection counts only when exactly one selected object is selected, has data
        // and is not in editing.
        if (bounds[1] == bounds[0]) {
            var objs = editor.getShapeMediator().getSelectedObjects();
            if (objs == null || objs.length != 1 || !objs[0].isSelected() || objs[0].isEditing() || objs[0].getDataByPointer() == null) {
                return false;
            }
        }

        if (Searcher.findInRange(editor.getModel(), bounds[0], bounds[1] - bounds[0]) == null) {
            return false;
        }

        // Pasting across objects is refused, and so is a linked cell at cell depth 1.
        if (editor.getModel().getObjectIdAt(bounds[0]) != editor.getModel().getObjectIdAt(bounds[1])) {
            return false;
        }

        if (isLinkedCell(editor.getKind(), bounds[0])) {
            if (editor.getModel().getCellFormat().getDepth(editor.getModel().getObjectIdAt(bounds[0])) == 1) {
                return false;
            }
        }

        int type = getBorderState(editor);
        // Border states 8, -1, 4, 17 and 1 allow pasting only with no anchor, or with flag set,
        // and only onto a visible cell. State 3 needs the anchor page to match the selection
        // exactly.
        if (type == 8 || type == -1 || type == 4 || type == 17 || type == 1) {
            if (anchor == null || flag) {
                if (isCellHidden(editor, bounds[0])) {
                    return false;
                }
                return true;
            }
            return false;
        } else if (type == 3 && anchor != null && flag) {
            app.layout.page.PageLayout pl = anchor.getPageAt(bounds[0], editor.getModel());
            if (pl.getStartPosition() == bounds[0] && pl.getEndPosition() == bounds[bounds.length - 1]) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLinkedCell(int code, long pos) {
        if (EditorHelper.isEmbeddedKind(code)) {
            if (BitMaskUtil.getHighBits(pos) == 5764607523034234880L) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRangeTail(boolean ok, TextEditor editor) {
        if (!ok) {
            return false;
        }
        long[] bounds = getSelectionRanges(editor);
        long start = bounds[0];
        long end = bounds[bounds.length - 1];

        var dm = editor.getModel();
        if (!TableHelper.hasTables(dm)) {
            return false;
        }

        app.layout.page.ShapeNode frame;

        // A non-empty range is resolved from its last covered position, end - 1. A caret is
        // resolved from its own position.
        if (start != end) {
            frame = TableHelper.getTableAt(end - 1L, dm);
        } else {
            frame = TableHelper.getTableAt(start, dm);
        }
        if (frame == null || start < frame.getStart() || frame.getPageAt(start, dm).isSentinel()) {
            return false;
        }

        if (frame.getPageAt(start, dm).isHidden()) {
            return false;
        }
        return true;
    }

    private static Object toBooleanFlag(TextEditor editor, int code) {
        if (code == -1) {
            return Boolean.FALSE;
        }
        // Returns TRUE only when code is not -1 and equals the action target's current code.
        if (editor.getActionTarget() != null && code == editor.getActionTarget().getCurrentCode()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private static int computeTargetIndex(TextEditor tc, app.layout.page.ShapeNode tbl, long[] csPos) {
        int result = -1;

        DocumentModel dm = tc.getModel();
        int csLen = csPos.length;
        long selectStart = csPos[0];
        long selectEnd = csPos[csPos.length - 1];
        CellFormat cf = dm.getCellFormat();
        app.layout.page.PageLayout pl = tbl.getPageAt(selectStart, dm);
        app.layout.page.TextStyle ts = null;
        byte aligns = tbl.getPageAt(csPos[0], tbl.getModel()).getStyle().getAlignment();
        int rows = cf.getRowSpan(dm.getRunAt(selectStart));
        int styleIndex = -1;

        int format = cf.getFormatId(dm.getRunAt(selectStart));


        // A single range that ends inside its first page is one cell. Every run it covers must
        // resolve to the same format id, or the result stays -1.
        if (csLen == 2) {
            if (pl.getEndPosition() >= selectEnd) {

                int level = pl.getStyle().getLevel();
                if (selectStart != selectEnd) {
                    TextRun next = dm.getRunAt(selectStart);
                    for (long nextStart = next.getNextOffset(dm); (nextStart < selectEnd); ) {
                        next = dm.getRunAt(nextStart);
                        if (format != resolveRunCode(next, cf, rows, cf.getFormatId(next))) {
                            return result;
                        }
                        nextStart = next.getNextOffset(dm);
                    }

                    styleIndex = adjustForEdgeType(pl.getStyle(), level);
                    result = lookupBorderIndex(format, styleIndex, aligns, rows);
                    return result;
                }
                styleIndex = adjustForEdgeType(pl.getStyle(), level);
                result = lookupBorderIndex(format, styleIndex, aligns, rows);
                return result;
            }

            int level = pl.getStyle().getLevel();
            styleIndex = adjustForEdgeType(pl.getStyle(), level);
            app.layout.page.PageLayout plNext = tbl.getPageAt(selectEnd - 1L, dm);
            int rowIndex = plNext.getParentNode().getDepth();
            // rowIndex is read before the sentinel step-back, so it reflects the page that holds
            // end - 1.
            if (plNext.isSentinel()) {
                plNext = plNext.getPrevious();
            }
            if (plNext == pl) {
                if (pl.getSpanCount() == 1) {
                    result = lookupBorderIndex(format, styleIndex, aligns, rows);
                } else {
                    int format1 = checkTopologyBorders(pl, cf, rows, format);
                    if (format1 == -1) {
                        return result;
                    }
                    result = lookupBorderIndex(format1, styleIndex, aligns, rows);
                }
                return result;
            }
            int startCol = pl.getColumn();
            int endCol = plNext.getColumn();
            int col;

            // Every non-nested cell between the first and last column must share the edge-adjusted
            // style index, and later the same topology border format. One mismatch gives -1.
            for (col = startCol + 1; col <= endCol; col++) {

                if (!tbl.getCellAt(rowIndex, col).isNested()) {

                    ts = tbl.getCellAt(rowIndex, col).getStyle();
                    int styles = adjustForEdgeType(ts, ts.getLevel());
                    if (styles != styleIndex) {
                        return result;
                    }
                }
            }
            int format1 = checkTopologyBorders(pl, cf, rows, format);
            if (format1 == -1) {
                return result;
            }

            for (col = startCol + 1; col <= endCol; col++) {
                if (!tbl.getCellAt(rowIndex, col).isNested()) {
                    int format2 = checkTopologyBorders(tbl.getCellAt(rowIndex, col), cf, rows, format1);
                    if (format1 != format2) {
                        return result;
                    }
                }

            }
            result = lookupBorderIndex(format1, styleIndex, aligns, rows);
            return result;
        }
        // For several ranges the array holds plain pairs, so csLen / 2 is the range count. The end
        // is made inclusive by subtracting 1.
        int csPosIndent = csLen / 2;

        for (int csIdx = 0; csIdx < csPosIndent; csIdx++) {
            long start = csPos[2 * csIdx];
            long end = csPos[csIdx * 2 + 1] - 1L;
            app.layout.page.PageLayout start_pl = tbl.getPageAt(start, dm);
            app.layout.page.PageLayout end_pl = tbl.getPageAt(end, dm);
            int row = start_pl.getParentNode().getDepth();
            int cell1 = start_pl.getColumn();
            if (end_pl.isSentinel()) {
                end_pl = end_pl.getPrevious();
                // A range whose end sentinel has no previous page has no cells and is skipped.
                if (end_pl == null) {
                    continue;
                }
            }
            int cell2 = end_pl.getColumn();


            int level = start_pl.getStyle().getLevel();
            styleIndex = adjustForEdgeType(start_pl.getStyle(), level);
            int col;


            for (col = cell1 + 1; col <= cell2; col++) {
                if (!tbl.getCellAt(row, col).isNested()) {
                    ts = tbl.getCellAt(row, col).getStyle();
                    int styles = adjustForEdgeType(ts, ts.getLevel());
                    if (styles != styleIndex) {
                        return result;
                    }
                }
            }
            int format1;
            // The first range may set the format, but -1 aborts. Later ranges must reproduce the
            // running format exactly.
            if (csIdx == 0) {
                format1 = checkTopologyBorders(start_pl, cf, rows, format);
                if (format1 == -1) {
                    return result;
                }
            } else {
                format1 = checkTopologyBorders(start_pl, cf, rows, format);
                if (format != format1) {
                    return result;
                }
            }
            // The first range's result becomes the reference for all later ranges
            format = format1;

            for (col = cell1 + 1; col <= cell2; col++) {
                if (!tbl.getCellAt(row, col).isNested()) {
                    int format2 = checkTopologyBorders(tbl.getCellAt(row, col), cf, rows, format1);
                    if (format1 != format2) {
                        return result;
                    }
                }
            }

        }
        // styleIndex here comes from the last processed range, while every range had to match its
        // own row internally.
        result = lookupBorderIndex(format, styleIndex, aligns, rows);
        return result;
    }

}
