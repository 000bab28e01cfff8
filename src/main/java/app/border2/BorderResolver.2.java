package app.border2;

import game.commonkit.DlgUtility;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.attrs.BitMaskUtil;
import app.doc.util.ShapeStateHandler;
import app.doc.util.TextEditor;
import app.editor.object.BorderUtil;
import app.format.CellStyle;
import app.chart.style2.LineWidthManager;
import app.model.doc.core.DocumentModel;
import app.model.doc.view.Bounds;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.align.BorderApplier;
import app.comment.nav.CommentSorter;
import java.awt.Color;

/**
 * Works out which border buttons of the table toolbar show as selected, by comparing each border
 * side of the selected cells with the active line style and width. Selections are passed as long
 * arrays of [start, end) offset pairs, one pair per block.
 */
public class BorderResolver {
    public static final int BORDER_TYPE_6 = 6;
    public static final int BORDER_TYPE_7 = 7;
    public static final int BORDER_TYPE_8 = 8;
    public static final int BORDER_TYPE_9 = 9;
    public static final int BORDER_TYPE_10 = 10;
    public static final int BORDER_TYPE_11 = 11;
    public static final int BORDER_TYPE_12 = 12;
    public static final int BORDER_TYPE_14 = 14;
    public static final int BORDER_TYPE_15 = 15;
    public static final int BORDER_TYPE_17 = 17;
    public static final int BORDER_TYPE_19 = 19;
    public static final int BORDER_TYPE_20 = 20;
    public static final int BORDER_TYPE_23 = 23;
    public static final int BORDER_TYPE_24 = 24;
    public static final int BORDER_TYPE_27 = 27;
    public static final int BORDER_TYPE_28 = 28;
    public static final int ATTR_MODE_2 = 2;
    public static final int ATTR_MODE_3 = 3;
    public static ShapeNode[] cachedBlocks;
    public static Bounds cachedView;
    public static byte editState;
    public static boolean autoScroll = true;

    /**
     * 根据选中的表格对象，刷新表格相关的界面状态
     *
     * @param edit
     *            编辑器对象
     * @param obj
     *            选中的对象
     */
    public static void applyCellStyle(TextEditor edit, ISolidObject obj) {

        AppContext2 editor = edit.getAppContext();
        if (editor == null)
            return;

        ShapeNode shapeNode = TableHelper.getTableOfObject(obj);
        if (shapeNode == null)
            return;

        long[] range = TableHelper.getTableRanges(shapeNode);

        ShapeStateHandler invator = edit.getShapeState();

        invator.setFlag(569, true);
        invator.setFlag(820, true);
        invator.setFlag(191, true);
        invator.setFlag(121, isInsertAllowed(edit));
        invator.setFlag(101, isSplitAllowed(edit));
        invator.setFlag(194, true);
        invator.setFlag(195, true);
        invator.setFlag(192, true);
        invator.setFlag(193, true);
        invator.setFlag(196, true);
        invator.setFlag(863, true);
        invator.setFlag(862, true);

        // Only value 1 turns flag 820 off. Values 0, 2 and 3 keep it on, and any other value,
        // including the -1 default, leaves it as set above.
        switch (editor.getControls().getInt(820, -1)) {
        case 0:
            invator.setFlag(820, true);
            break;
        case 1:
            invator.setFlag(820, false);
            break;
        case 2:
            invator.setFlag(820, true);
            break;
        case 3:
            invator.setFlag(820, true);
            break;
        }

        invator.setFlag(197, true);
        invator.setFlag(199, true);
        invator.setFlag(198, true);
        invator.setFlag(200, true);
        invator.setFlag(201, false);
        invator.setFlag(203, false);
        invator.setFlag(202, false);
        invator.setFlag(204, false);
        invator.setFlag(207, true);

        editor.getSettings().colorSetting = resolveColor(edit, range, shapeNode);

        // Border modes 0 and 4 select item 0 of control 508. Others select item 1. Control 568 is
        // set to currentIndex * 2 or currentIndex * 2 + 1, e.g. currentIndex 3 gives 6 or 7.
        byte borderMode = shapeNode.getLayoutAt(range[0], edit.getDocument()).getCellFormat().getBorderMode();
        if (borderMode == 0 || borderMode == 4) {
            editor.getControls().setInt(508, 0);
            editor.getControls().setInt(568, editor.getSettings().currentIndex * 2);
        } else {
            editor.getControls().setInt(508, 1);
            editor.getControls().setInt(568, editor.getSettings().currentIndex * 2 + 1);
        }

        invator.setFlag(205, isRangeMergeable(edit, range, shapeNode, true));
        invator.setFlag(206, true);

        LineWidthManager model = LineWidthManager.getInstance();
        int borderType = model.getActiveTableIndex();

        boolean isClear = isRangeClear(shapeNode, range);
        invator.setFlag(509, isClear);
        invator.setFlag(520, isClear);

        // Controls 521 and 522 are enabled only when the range is clear and a table style is
        // active, that is borderType != -1.
        isClear = isClear ? (borderType != -1) : false;
        editor.getControls().setEnabled(521, isClear);
        editor.getControls().setEnabled(522, isClear);

        Color color = model.getActiveItem().getColor();
        // When the active item has no color, the window font color is shown in its place.
        editor.getControls().setValue(522, 9, -1, color != null ? color : UIConstants.WINDOW_FONTCOLOR);
        editor.getControls().setItem(520, model.getActiveItem());
        editor.getControls().setItem(521, model.getActiveItem());

        isClear = true;
        editor.getControls().setEnabled(568, isClear);

        if (isClear) {
            int index = computeTargetIndex(edit, shapeNode, range);
            editor.getControls().setSelectedIndex(508, index);
            editor.getControls().setChecked(568, -1, index == editor.getSettings().currentIndex);
            editor.getControls().setValue(508, 8, 46, toBooleanFlag(edit, index));
        } else {
            editor.getControls().setChecked(508, -1, false);
            editor.getControls().setChecked(568, -1, false);
        }

        invator.setFlag(508, isClear);
        invator.setFlag(208, false);
        invator.setFlag(507, true);
        invator.setFlag(216, true);
        invator.setFlag(209, true);
        invator.setFlag(211, true);
        invator.setFlag(212, true);

        invator.setFlag(213, true);
        invator.setFlag(219, true);
        invator.setFlag(223, true);

        // Flag 221 is off only when the document has tables and its doc type is 5.
        invator.setFlag(221, !TableHelper.hasTables(edit.getDocument()) || edit.getDocType() != 5);

        boolean spacingEnabled = true;
        invator.setFlag(222, spacingEnabled);
        invator.setFlag(1122, spacingEnabled);
        invator.setFlag(1123, spacingEnabled);

        // The mask bits map in order to sub-items 0 to 6 and 8 to 11 of control 507. Index 7 is
        // skipped.
        int border = computeBorderMask(edit, shapeNode.getDocument(), shapeNode, range);

        // 按位设置边框按钮的选中状态
        editor.getControls().setChecked(507, 0, (border & 0x1) != 0);
        editor.getControls().setChecked(507, 1, (border & 0x2) != 0);
        editor.getControls().setChecked(507, 2, (border & 0x4) != 0);
        editor.getControls().setChecked(507, 3, (border & 0x8) != 0);
        editor.getControls().setChecked(507, 4, (border & 0x10) != 0);
        editor.getControls().setChecked(507, 5, (border & 0x20) != 0);
        editor.getControls().setChecked(507, 6, (border & 0x40) != 0);
        editor.getControls().setChecked(507, 8, (border & 0x80) != 0);
        editor.getControls().setChecked(507, 9, (border & 0x100) != 0);
        editor.getControls().setChecked(507, 10, (border & 0x200) != 0);
        editor.getControls().setChecked(507, 11, (border & 0x400) != 0);

        if (spacingEnabled) {
            editor.getControls().setChecked(934, 0, (border & 0x1) != 0);
            editor.getControls().setChecked(934, 1, (border & 0x2) != 0);
            editor.getControls().setChecked(934, 2, (border & 0x4) != 0);
            editor.getControls().setChecked(934, 3, (border & 0x8) != 0);
            editor.getControls().setChecked(934, 4, (border & 0x10) != 0);
            editor.getControls().setChecked(937, 5, (border & 0x20) != 0);
            editor.getControls().setChecked(934, 6, (border & 0x40) != 0);
            editor.getControls().setChecked(934, 8, (border & 0x80) != 0);
            editor.getControls().setChecked(934, 9, (border & 0x100) != 0);
            editor.getControls().setChecked(934, 10, (border & 0x200) != 0);
            editor.getControls().setChecked(937, 11, (border & 0x400) != 0);
        }
        editor.getControls().setEnabled(191, true);

        updateSpinnerText(editor, edit, range);
    }

    /**
     * 处理编辑框中的数值文字显示
     *
     * @param context
     *            AppContext对象
     * @param editor
     *            编辑器对象
     * @param range
     *            表格ranges数组
     */
    public static void updateSpinnerText(AppContext2 context, TextEditor editor, long[] range) {

        // Nothing is updated until the context is ready or when no text span can be built for the
        // range.
        if (!context.ready)
            return;

        ShapeAttributes tb = BorderApplier.buildTextSpan(editor, range);
        if (tb == null)
            return;

        int value = context.getDocConfig().getUnit();
        // Unit 2 is shown with one decimal place, every other unit with two.
        int df = (value == 2 ? 1 : 2);
        String unitStr = DlgUtility.getUnitName(value);
        float tmp = tb.getOpacity();
        // A grid level of 1 shows an empty field and not a number.
        if (tb.getGridLevel() == 1) {
            context.getControls().setValue(1122, 7, 1, "");
        } else {
            // The converted value is rounded to hundredths before formatting, e.g. 1.2345 becomes
            // 1.23, followed by the unit name.
            tmp = Math.round(DlgUtility.convertUnit(value, tmp) * 100.0F) / 100.0F;
            context.getControls().setValue(1122, 7, 1, new StringBuilder()
                    .append(ESpinner.toString(df, tmp)).append(unitStr).toString());
        }

        tmp = tb.getOffsetX();
        // A space width of 1 leaves the second field blank, in the same way as the grid level does
        // for the first.
        if (tb.getSpaceWidth() == 1) {
            context.getControls().setValue(1123, 7, 2, "");
        } else {
            tmp = Math.round(DlgUtility.convertUnit(value, tmp) * 100.0F) / 100.0F;
            context.getControls().setValue(1123, 7, 2, new StringBuilder()
                    .append(ESpinner.toString(df, tmp)).append(unitStr).toString());
        }

    }

    /**
     * 判断当前选区能否进行单元格操作
     *
     * @param editor
     *            编辑器对象
     * @param singleCell
     *            是否按单元格判断
     * @param shape
     *            表格对象
     * @return boolean
     */
    public static boolean isCellLocked(TextEditor editor, boolean singleCell, ShapeNode shape) {
        // A caret inside a comment range, or in either of the two masked offset classes, always
        // reports not locked.
        long viewMode = BitMaskUtil.maskOf(editor.getCaret().getOffset());

        CommentSorter chain = (CommentSorter) editor.getDocument().getService(3);
        boolean editing = (chain != null && chain.isInCommentRange(editor.getCaret().getOffset()))
                || viewMode == 3458764513820540928L || viewMode == 4611686018427387904L;
        if (editing)
            return false;

        if (singleCell) {
            // With no editing object, the caret cell decides. A single block uses its first cell,
            // and a merge span counts as locked-free false.
            if (editor.getEditingObject() == null) {
                return !shape.getLayoutAt(editor.getCaret().getOffset(), editor.getDocument()).isMergeSpan();
            }
            long[] range = getSelectionRanges(editor);
            if (range.length == 2) {
                return !shape.getLayoutAt(range[0], editor.getDocument()).isMergeSpan();
            }
            // A selection of several blocks is decided by whether the whole range is clear.
            return isRangeClear(shape, range);
        }
        return isSelectionEditable(editor);
    }

    private static boolean isSelectionEditable(TextEditor editor) {
        // Outside view mode 1, the selection is never editable.
        if (editor.getAppContext().viewMode != 1)
            return false;
        long[] combination = editor.getCurrentRanges();
        // combination[0] above 1 is rejected, as are offsets in the two masked classes.
        if (combination[0] > 1L)
            return false;
        long viewMode = BitMaskUtil.maskOf(combination[2]);
        if (viewMode == 3458764513820540928L || viewMode == 4611686018427387904L)
            return false;
        // Offsets at or above this value address an object directly. Objects of type 23 are not
        // editable.
        boolean simpleSelection = combination[2] >= 5764607523034234880L;
        DocumentModel document = editor.getDocument();
        if (simpleSelection) {
            ISolidObject ir = BorderUtil.getObjectAtIndex(document, combination[2]);
            if (ir != null && ir.getObjectType() == 23)
                return false;
        }
        return true;
    }

    /**
     * Returns the border mask for the current selection, or 0 when the selection cannot be
     * modified or is not inside a table.
     */
    public static int computeBorderState(TextEditor document) {
        if (!canModify(document, null))
            return 0;
        boolean isFull = document.usesFullRange();
        long[] range = getSelectionRanges(document);

        DocumentModel local = document.getDocument();
        ShapeNode shape = TableHelper.getTableAt(range[0], local);
        if (shape == null || shape.getShapes() == null)
            return 0;
        ShapeNode table = shape;
        // A full-range selection is expanded to its whole block. A selection whose ends lie in
        // different objects is normalized. A selection within one object is left as it is.
        if (isFull) {
            range = BorderHelper.expandToBlock(document, true);
        } else if (isSameObjectAt(local, range[0], range[range.length - 1])) {
            // 属于同一个对象
        } else {
            range = BorderHelper.normalizeRanges(document);
        }

        // range有可能已经变化，重新判断
        if (isSameObjectAt(local, range[0], range[range.length - 1])) {
            table = BorderHelper.findBorderBlock(local, range);
        }

        return computeBorderMask(document, local, table, range);

    }

    /**
     * Returns a bit mask for the selection: 0x1 all four outer sides match, 0x2 the outer sides
     * and both inner directions match, 0x4 top, 0x8 left, 0x10 inner horizontal lines between
     * blocks, 0x20 inner style, 0x40 both inner directions, 0x80 bottom, 0x100 right, 0x200 inner
     * vertical lines within blocks, 0x400 cross style. It returns 0 when there is no app context
     * or no active style.
     */
    public static int computeBorderMask(TextEditor page, DocumentModel model, ShapeNode shape, long[] range) {
        AppContext2 context = page.getAppContext();
        if (context == null)
            return 0;
        // View modes 1 and 3 compare against the width and position from LineWidthManager. All
        // other modes use the active table width and index.
        boolean inthidden = context.viewMode == 1 || context.viewMode == 3;
        CellStyle defStyle = shape.getDefaultFormat().getStyle();
        // This writes into the caller's array. A collapsed pair (start == end) is widened by one
        // so that the later lookups at range[1] - 1 land on the start cell and not the one before
        // it; e.g. {40, 40} becomes {40, 41}.
        range[1] = range[0] == range[1] ? range[1] + 1 : range[1];
        float val = inthidden ? LineWidthManager.getInstance().getWidth() : LineWidthManager.getInstance().getActiveWidth();
        int type = inthidden ? LineWidthManager.getInstance().getSelectedPosition() : LineWidthManager.getInstance().getActiveTableIndex();
        // An index of -1 means no style is active. It is mapped to -2 and the method then returns
        // 0, so no side is compared against a missing style.
        type = type == -1 ? -2 : type;
        if (type == -2)
            return 0;
        boolean top_bod = allTopEdgesMatch(model, shape, range, type, val, defStyle);
        boolean bod_bod = allBottomEdgesMatch(model, shape, range, type, val, defStyle);
        boolean left_bod = allRowStartsMatch(model, shape, range, type, val, defStyle);
        boolean right_bod = allRightEdgesMatch(model, shape, range, type, val, defStyle);
        boolean ROW_BOD = allInnerAMatch(model, shape, range, type, val, defStyle);
        boolean COL_BOD = allInnerXMatch(model, shape, range, type, val, defStyle);
        int v_code = classifyVerticalSpan(model, shape, range, type, val, defStyle);// 纵向范围内边框是否一样
        int h_code = classifyHorizontalSpan(model, shape, range, type, val, defStyle);// 横向范围内边框是否一样
        // 结果为2时由另一方向的结果决定
        switch (v_code) {
        case 0:
            v_code = 0;
            break;
        case 1:
            v_code = 1;
            break;
        case 2:
            v_code = h_code == 1 ? 1 : 0;
            break;
        default:
            v_code = 0;
            break;
        }
        // This must run after the v_code switch, because it reads the already resolved v_code and
        // not the raw classifier result.
        switch (h_code) {
        case 0:
            h_code = 0;
            break;
        case 1:
            h_code = 1;
            break;
        case 2:
            h_code = v_code == 1 ? 1 : 0;
            break;
        default:
            h_code = 0;
            break;
        }
        int format = 0;
        if (top_bod && bod_bod && left_bod && right_bod)
            format |= 0x1;
        // This bit needs all four outer sides plus a resolved inner code in both directions.
        // Example: top, bottom, left and right match, v_code = 1 and h_code = 0 gives 0x1 without
        // 0x2.
        if (top_bod && bod_bod && left_bod && right_bod && (v_code != 0 && h_code != 0))
            format |= 0x2;
        if (top_bod)
            format |= 0x4;
        if (left_bod)
            format |= 0x8;
        if (v_code != 0)
            format |= 0x10;
        if (ROW_BOD)
            format |= 0x20;
        if (v_code != 0 && h_code != 0)
            format |= 0x40;
        if (bod_bod)
            format |= 0x80;
        if (right_bod)
            format |= 0x100;
        if (h_code != 0)
            format |= 0x200;
        if (COL_BOD)
            format |= 0x400;
        return format;
    }

    /*
     * 判断顶部边框是否一样
     */
    private static boolean allTopEdgesMatch(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        long startPos = range[0];
        long endOffset = range[1];
        PageLayout node = shape.getLayoutAt(startPos, model);
        if (node == null)
            return false;
        PageLayout end = shape.getLayoutAt(endOffset - 1, model);
        if (end == null)
            return false;
        int start_pos = node.getPosition();
        int end_pos = end.getPosition();
        // When the last cell of the block is a merge span, the scan stops one position earlier so
        // that it ends on the last real cell.
        if (end.isMergeSpan()) {
            end_pos -= 1;// 最后一个非MergeSpan
        }
        int depth = node.getNode().getDepth();
        // Only the row of the first block is scanned, from its first to its last position. Empty
        // cells are skipped, and a missing cell fails the check.
        for (int i = start_pos; i <= end_pos; i++) {
            PageLayout child = shape.getCellAt(depth, i);
            if (child == null)
                return false;
            if (child.isEmptyCell())
                continue;
            CellStyle base = child.getCellFormat().getStyle();
            int style = base.topStyle;
            float width = base.topWidth;
            // A style of -1 means the cell inherits its border from the table default. Documents
            // of kind 14 get no inheritance, so the check fails there.
            if (style == -1) {
                if (model.getKind() == 14)
                    return false;
                // Only cells at depth 0 take the table's outer top border. Any other cell falls
                // back to the default horizontal inner border.
                boolean value = child.getNode().getDepth() == 0;
                style = value ? defStyle.topStyle : defStyle.defaultHStyle;
                width = value ? defStyle.topWidth : defStyle.defaultHWidth;
            }
            if (!(style == type && width == val)) {
                return false;
            }

        }
        return true;
    }

    // 判断每个区域首格的左边框是否一样
    private static boolean allRowStartsMatch(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        int size = range.length;
        PageLayout node;
        // The step of 2 visits the start offset of every block, so each block's first cell is
        // checked for its left side.
        for (int i = 0; i < size; i += 2) {
            long startPos = range[i];
            node = shape.getLayoutAt(startPos, model);
            if (node == null)
                return false;
            // Empty and merge-span first cells are skipped and do not count as a mismatch.
            if (node.isEmptyCell() || node.isMergeSpan()) {
                continue;
            }
            CellStyle base = node.getCellFormat().getStyle();
            int style = base.leftStyle;
            float width = base.leftWidth;
            if (style == -1) {
                if (model.getKind() == 14)
                    return false;
                // Position 0 is the first column and takes the outer left default. Any other cell
                // takes the default vertical inner border.
                boolean value = node.getPosition() == 0;
                style = value ? defStyle.leftStyle : defStyle.defaultVStyle;
                width = value ? defStyle.leftWidth : defStyle.defaultVWidth;
            }
            if (!(style == type && width == val)) {
                return false;
            }
        }
        return true;
    }

    // 判断底部边框是否一样
    private static boolean allBottomEdgesMatch(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        PageLayout node;
        int size = range.length;
        // The bottom side is judged from the last [start, end) pair only.
        long startPos = range[size - 2];
        long endOffset = range[size - 1];
        node = shape.getLayoutAt(startPos, model);
        if (node == null)
            return false;
        PageLayout end = shape.getLayoutAt(endOffset - 1, model);
        if (end == null)
            return false;
        int start_pos = node.getPosition();
        int end_pos = end.getPosition();
        if (end.isMergeSpan()) {
            end_pos -= 1;// 最后一个非MergeSpan
        }
        int depth = node.getNode().getDepth();
        for (int i = start_pos; i <= end_pos; i++) {
            PageLayout child = shape.getCellAt(depth, i);
            if (child == null)
                return false;
            if (child.isEmptyCell())
                continue;
            CellStyle base = child.getCellFormat().getStyle();
            int style = base.bottomStyle;
            float width = base.bottomWidth;

            if (style == -1) {
                if (model.getKind() == 14)
                    return false;
                // The outer bottom default applies only to the table's last row, that is depth
                // rowCount - 1.
                boolean value = child.getNode().getDepth() == shape.getRowCount() - 1;
                style = value ? defStyle.bottomStyle : defStyle.defaultHStyle;
                width = value ? defStyle.bottomWidth : defStyle.defaultHWidth;
            }
            if (!(style == type && width == val)) {
                return false;
            }
        }
        return true;
    }

    // 判断最右列
    private static boolean allRightEdgesMatch(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        int size = range.length;
        PageLayout node;
        for (int i = 1; i < size; i += 2) {
            // Ends are exclusive, so range[i] - 1 is the last cell of each block.
            long pos = range[i] - 1;
            node = shape.getLayoutAt(pos, model);
            if (node == null)
                return false;
            if (node.isEmptyCell()) {
                continue;
            }
            if (node.isMergeSpan()) {
                // A merge span has no format of its own, so the cell before it supplies the right
                // side.
                node = node.getPrevious();
            }
            if (node == null)
                return false;
            CellStyle base = node.getCellFormat().getStyle();
            int style = base.rightStyle;
            float width = base.rightWidth;
            if (style == -1) {
                if (model.getKind() == 14)
                    return false;
                // A cell whose position equals its row's index minus 2 is treated as the last
                // column and takes the outer right default.
                boolean value = node.getPosition() == node.getNode().getIndex() - 2;
                style = value ? defStyle.rightStyle : defStyle.defaultVStyle;
                width = value ? defStyle.rightWidth : defStyle.defaultVWidth;
            }
            if (!(style == type && width == val)) {
                return false;
            }
        }
        return true;
    }

    // 判断当前选择的是不是一个纵向范围内边框
    private static int classifyVerticalSpan(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        int size = range.length;
        // With a single block there are no horizontal lines between blocks to compare, so the
        // undecided code 2 is returned.
        if (size == 2)
            return 2; // 只有一个块的选择方式
        // 检查除最后一个区域外各区域的底线
        for (int k = 0; k < size - 2; k += 2) {
            PageLayout start = shape.getLayoutAt(range[k], model);
            if (start == null)
                return 0;
            PageLayout end = shape.getLayoutAt(range[k + 1] - 1, model);
            if (end == null)
                return 0;
            int depth = start.getNode().getDepth();
            int start_pos = start.getPosition();
            int end_pos = end.getPosition();
            if (end.isMergeSpan()) {
                end_pos -= 1;// 最后一个非MergeSpan
            }
            for (int i = start_pos; i <= end_pos; i++) {
                PageLayout node = shape.getCellAt(depth, (int) i);
                if (node == null)
                    return 0;
                if (node.isEmptyCell()) // 空单元格跳过
                    continue;
                CellStyle base = node.getCellFormat().getStyle();
                int style = base.bottomStyle;
                float width = base.bottomWidth;

                // Inherited styles here always use the inner horizontal default, because these
                // edges are never on the outer boundary.
                if (style == -1) {
                    style = defStyle.defaultHStyle;
                    width = defStyle.defaultHWidth;
                }
                if (!(style == type && width == val)) {
                    return 0;
                }
            }
        }

        // 检查除第一个区域外各区域的顶线
        for (int k = 2; k < size; k += 2) {
            PageLayout start = shape.getLayoutAt(range[k], model);
            if (start == null)
                return 0;
            PageLayout end = shape.getLayoutAt(range[k + 1] - 1, model);
            if (end == null)
                return 0;
            int depth = start.getNode().getDepth();
            int start_pos = start.getPosition();
            int end_pos = end.getPosition();
            if (end.isMergeSpan()) {
                end_pos -= 1;// 最后一个非MergeSpan
            }
            for (int i = start_pos; i <= end_pos; i++) {
                PageLayout node = shape.getCellAt(depth, (int) i);
                if (node == null)
                    return 0;
                if (node.isEmptyCell()) // 空单元格跳过
                    continue;
                CellStyle base = node.getCellFormat().getStyle();
                int style = base.topStyle;
                float width = base.topWidth;
                if (style == -1) {
                    style = defStyle.defaultHStyle;
                    width = defStyle.defaultHWidth;
                }
                if (!(style == type && width == val)) {
                    return 0;
                }
            }
        }
        return 1;
    }

    // 判断当前选择的是不是一个横向范围内边框
    private static int classifyHorizontalSpan(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        int size = range.length;
        boolean isSplite = false; // 是否存在包含多个单元格的区域
        for (int k = 0; k < size; k += 2) {
            long startPos = range[k];
            PageLayout start = shape.getLayoutAt(startPos, model);
            if (start == null)
                return 0;
            int depth = start.getNode().getDepth();
            long endOffset = range[k + 1];
            PageLayout end = shape.getLayoutAt(endOffset - 1, model);
            if (end == null)
                return 0;
            int start_pos = start.getPosition();
            int end_pos = end.getPosition();
            if (end.isMergeSpan()) {
                end_pos -= 1;// 最后一个非MergeSpan
            }
            // A block with one cell has no vertical inner line. If every block is like this,
            // isSplite stays false and the result is 2.
            if (start_pos == end_pos) { // 只有一个单元格
                continue;
            }
            isSplite = true;

            // The right sides of all cells except the last in the block, then from 663 the left
            // sides of all except the first, must match. These are the two faces of each inner
            // vertical line.
            for (int i = start_pos; i < end_pos; i++) {
                PageLayout node = shape.getCellAt(depth, (int) i);
                if (node == null)
                    return 0;
                if (node.isEmptyCell()) // 空单元格跳过
                    continue;
                CellStyle base = node.getCellFormat().getStyle();
                int style = base.rightStyle;
                float width = base.rightWidth;
                if (style == -1) {
                    style = defStyle.defaultVStyle;
                    width = defStyle.defaultVWidth;
                }
                if (!(style == type && width == val)) {
                    return 0;
                }
            }

            for (int i = start_pos + 1; i <= end_pos; i++) {
                PageLayout node = shape.getCellAt(depth, (int) i);
                if (node == null)
                    return 0;
                if (node.isEmptyCell()) // 空单元格跳过
                    continue;
                CellStyle base = node.getCellFormat().getStyle();
                int style = base.leftStyle;
                float width = base.leftWidth;
                if (style == -1) {
                    style = defStyle.defaultVStyle;
                    width = defStyle.defaultVWidth;
                }
                if (!(style == type && width == val)) {
                    return 0;
                }
            }
        }
        return isSplite ? 1 : 2;
    }

    // 判断所选单元格的inner边框是否一样
    private static boolean allInnerAMatch(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        PageLayout node;
        int size = range.length;
        long startPos;
        long endOffset;
        int start_pos;
        int end_pos;
        int depth;
        for (int i = 0; i < size; i += 2) {
            startPos = range[i];
            node = shape.getLayoutAt(startPos, model);
            if (node == null)
                return false;
            depth = node.getNode().getDepth();
            endOffset = range[i + 1];
            PageLayout end = shape.getLayoutAt(endOffset - 1, model);
            if (end == null)
                return false;
            start_pos = node.getPosition();
            end_pos = end.getPosition();
            if (end.isMergeSpan()) {
                end_pos -= 1;// 最后一个非MergeSpan
            }
            for (int k = start_pos; k <= end_pos; k++) {
                PageLayout child = shape.getCellAt(depth, k);
                if (child == null)
                    return false;
                if (child.isEmptyCell())
                    continue;
                CellStyle base = child.getCellFormat().getStyle();
                int style = base.innerStyle;
                float width = base.innerWidth;

                if (style == -1) {
                    style = defStyle.innerStyle;
                    width = defStyle.innerWidth;
                }
                if (!(style == type && width == val)) {
                    return false;
                }
            }
        }
        return true;
    }

    // 判断所选单元格的cross边框是否一样
    private static boolean allInnerXMatch(DocumentModel model, ShapeNode shape, long[] range, int type, float val, CellStyle defStyle) {
        PageLayout node;
        int size = range.length;
        long startPos;
        long endOffset;
        int start_pos;
        int end_pos;
        int depth;
        for (int i = 0; i < size; i += 2) {
            startPos = range[i];
            node = shape.getLayoutAt(startPos, model);
            if (node == null)
                return false;
            depth = node.getNode().getDepth();
            endOffset = range[i + 1];
            PageLayout end = shape.getLayoutAt(endOffset - 1, model);
            if (end == null)
                return false;
            start_pos = node.getPosition();
            end_pos = end.getPosition();
            if (end.isMergeSpan()) {
                end_pos -= 1;// 最后一个非MergeSpan
            }
            for (int k = start_pos; k <= end_pos; k++) {
                PageLayout child = shape.getCellAt(depth, k);
                if (child == null)
                    return false;
                if (child.isEmptyCell())
                    continue;
                CellStyle base = child.getCellFormat().getStyle();
                int style = base.crossStyle;
                float width = base.crossWidth;

                if (style == -1) {
                    style = defStyle.crossStyle;
                    width = defStyle.crossWidth;
                }
                if (!(style == type && width == val)) {
                    return false;
                }
            }
        }
        return true;
    }

}
