package app.table.edit;

import game.commonkit.DlgUtility;
import emo.doors.CellRange;
import emo.system.MessageBox;

import app.link.CommentManager;
import app.index.edit.TocBuilder;
import app.content.field.link.LinkRemover;
import app.doc.content.mark.CharInfo;
import app.doc.util.TextEditor;
import app.draw.pattern.BorderStrokeFactory;
import app.draw.pattern.LayeredStyle;
import app.format.CellStyle;
import app.model.api.doc.DocumentModel;
import app.model.api.node.Bounds;
import app.model.api.node.LayoutNode;
import app.layout.pagestate.TextFlow;
import app.layout.pagestate.TextFlowEditor;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.props.ColorScheme;
import app.text.command.TableCommands;
import app.commands.ActionCommand;
import app.layout.flow.LayoutRow;
import app.layout.flow.TextFrame;
import app.border2.CursorFinder;

import java.awt.Color;

public class BorderShadingHelper {
    private int borderKind;
    private float lineWidth;
    private Color lineColor;
    private int borderStyle;
    private ColorScheme borderStyle2;
    private TextEditor document;
    private long stamp;
    private TableEditContext context;

    public void createTable(LayoutNode flow, Bounds box) {
        // With no flow selected, a text frame is created at the box's content bounds; coordinates
        // are offset by 1 and divided by TextFrame.scale to get model units.
        if (flow == null) { // 尚未选择区域
            Bounds absBox = TextFrame.findContentBounds(box);
            if (absBox != null) { // 直接创建
                flow = TextFrame.createFrameAt(document, TextFrame.findPage(absBox.x + 1, absBox.y + 1), (absBox.x + 1) / TextFrame.scale, (absBox.y + 1) / TextFrame.scale);
            }
        }
        // A box narrower or shorter than 6 on either side creates nothing, and a flow that is
        // still null after the attempt above ends here too.
        if (flow == null ||
                box.width < 6f || // 宽度过小
                box.height < 6f) { // 高度过小
            return;
        }
        TextFrame row = (TextFrame) flow;
        if (row.isEmpty()) {
            return;
        }
        ShapeNode table = row.getFrame();
        // A shared table is never edited here; the message is shown and nothing is recorded for
        // undo.
        if (table.getShareInfo().isShared()) { // 一个共享表格
            MessageBox.showMessage("w11069");
            return;
        }
        DocumentModel model = document.getModel();
        // The undo entry is added before the range is computed, so it is recorded even when
        // computeCellRange later returns null.
        if (model.isUndoEnabled()) {
            model.addEdit(new ActionCommand(table, 6));
        }
        CellRange range = computeCellRange(flow, box); // 选定表格或行中的区域（左上角、右下角）
        if (range == null) {
            return;
        }
        float x = 0;
        LayoutNode hostLine = row.getFirstChild();
        int startRow = 0;
        if (hostLine != null) {
            // This is the start column of the first line's cell range, even though the variable is
            // named startRow.
            startRow = ((LayoutRow) hostLine).getCell().getRange().getStartColumn();
        }
        // The anchor x is the box's left edge when the range ends past that column and starts at 0
        // or later; otherwise it is the right edge.
        if (range.getEndColumn() > startRow && range.getStartColumn() >= 0) {
            x = box.x;
        } else {
            x = box.x + box.width;
        }
        loadStyles();
        short orientation2 = row.getOrientation();
        // Index order is top, left, bottom, right in horizontal flow; in vertical flow
        // (orientation 1) slots 1 and 3 swap which physical side they test.
        boolean[] state = new boolean[4]; // 四边是否存在相邻文本行
        if (orientation2 == 1) { // 竖排
            state[0] = findFreeSlot(row, x, box.y, range, true, false); // 上边
            state[3] = checkSlotClearance(row, box.x, box.y, range, false, false); // 左边
            state[2] = findFreeSlot(row, x, box.y + box.height, range, false, false); // 下边
            state[1] = checkSlotClearance(row, box.x + box.width, box.y + box.height, range, true, false); // 右边
        } else {
            state[0] = findFreeSlot(row, x, box.y, range, true, false); // 上边
            state[1] = checkSlotClearance(row, box.x, box.y, range, true, false); // 左边
            state[2] = findFreeSlot(row, x, box.y + box.height, range, false, false); // 下边
            state[3] = checkSlotClearance(row, box.x + box.width, box.y + box.height, range, false, false); // 右边
            // With a grid, a side that fails at one corner is retried at the opposite vertical
            // corner before it is treated as having no neighbour.
            if (!state[1]) {
                if (CursorFinder.hasGrid(row)) {
                    state[1] = checkSlotClearance(row, box.x, box.y + box.height, range, true, false); // 左边
                }
            }
            if (!state[3]) {
                if (CursorFinder.hasGrid(row)) {
                    state[3] = checkSlotClearance(row, box.x + box.width, box.y, range, false, false); // 右边
                }
            }
        }
        // Columns one past the end are pulled back by one; a start equal to the column count
        // afterwards marks the right side as occupied.
        if (range.getStartColumn() > table.getColumnCount()) {
            range.setStartColumn(range.getStartColumn() - 1);
        }
        if (range.getEndColumn() > table.getColumnCount()) {
            range.setEndColumn(range.getEndColumn() - 1);
        }
        if (range.getStartColumn() == table.getColumnCount()) {
            state[1] = true; // 右侧有行
        }
        int count = table.getColumnCount();
        if (range.getStartColumn() >= 0 &&
                range.getStartColumn() < count) {
            PageLayout temp = table.getCell(range.getStartRow(), range.getStartColumn());
            // When the start cell opens a merge whose next cell closes it, the start moves just
            // past the merged block's right column.
            if (temp != null && temp.isMergeStart()) {
                PageLayout next = temp.getNext();
                if (next != null && next.isMergeEnd()) { // 合并结束
                    range.setStartColumn(temp.getRange().getRightColumn() + 1);
                }
            }
            // Without a start cell but with a right neighbour, the end column is clipped to where
            // the merge owning the cell before it begins.
            if (temp == null && state[3]) {
                int top = range.getEndColumn();
                temp = table.getCell(range.getStartRow(), top - 1);
                if (temp != null) {
                    temp = temp.getMergeOwner();
                    CellRange tempRange = temp.getRange();
                    if (range.getEndColumn() > tempRange.getStartColumn()) {
                        range.setEndColumn(tempRange.getStartColumn());
                    }
                }
            }
            if (temp != null && range.getStartColumn() < count && range.getEndColumn() >= count) {
                int maxCol = table.getRowCount();
                // A start column 6 wide or narrower is skipped when the range reaches the last
                // column. maxCol holds the row count.
                if (range.getStartRow() < maxCol && range.getEndRow() >= 0 && table.getColumnWidth(range.getStartColumn()) <= 6) {
                    range.setStartColumn(range.getStartColumn() + 1);
                }
            }
        }
        // style
        CellStyle style = new CellStyle();
        style.leftColor = lineColor; // 左边框
        style.leftStyle = borderStyle;
        style.leftScheme = borderStyle2;
        style.leftWidth = lineWidth;
        style.leftKind = borderKind;
        style.topColor = lineColor; // 上边框
        style.topStyle = borderStyle;
        style.topScheme = borderStyle2;
        style.topWidth = lineWidth;
        style.topKind = borderKind;
        style.rightColor = lineColor; // 右边框
        style.rightStyle = borderStyle;
        style.rightScheme = borderStyle2;
        style.rightWidth = lineWidth;
        style.rightKind = borderKind;
        style.bottomColor = lineColor; // 下边框
        style.bottomStyle = borderStyle;
        style.bottomScheme = borderStyle2;
        style.bottomWidth = lineWidth;
        style.bottomKind = borderKind;
        int row0 = range.getStartRow();
        int col0 = range.getStartColumn();
        // A one-column range with no left neighbour drops the right neighbour as well.
        if (range.getStartColumn() == range.getEndColumn() && !state[1] && state[3]) {
            state[3] = false;
        }
        short result = TableCommands
                .createTable(document, row.getContainer(), table, flow, range, state, style, alignRectToCell(flow, box, range));
        document.refresh();
        // Only result 10 moves the caret and closes the edit; for any other result the edit stays
        // open.
        if (result == 10) {
            // The caret cell is shifted one row or column inward where no neighbour exists, then
            // clamped to 0 and to at most the row and column counts.
            if (!state[0]) { // 下方没有行，上移
                row0++;
            }
            if (!state[1]) { // 右侧没有列，左移
                col0++;
            }
            if (row0 < 0) {
                row0 = 0;
            }
            if (col0 < 0) {
                col0 = 0;
            }
            if (row0 > table.getRowCount()) {
                row0--;
            }
            if (col0 > table.getColumnCount()) {
                col0--;
            }
            PageLayout psd = table.getCell(row0, col0);
            if (psd != null) { // 在重排时调整插入点
                document.getCaret().moveTo(box.x, box.y);
                long offset = psd.getOffset();
                // A covered cell puts the caret at its merge owner's offset; a merge-end cell puts
                // it one position earlier.
                if (psd.isCovered()) {
                    offset = psd.getMergeOwner().getOffset(); // 前一个开始
                } else if (psd.isMergeEnd()) {
                    offset = offset - 1; // 插入点在前一个
                }
                document.getCaret().setOffset(offset);
            }
            document.endEdit("\u521b\u5efa\u8868\u683c");
        }
    }

    /**
     * 计算创建一个表格的区域（区域的左上及右下两个单元格）
     * @param flow 响应方法所在的文本行
     * @param box 响应的框
     * @return 区域；如果查找失败，返回null
     */
    private CellRange computeCellRange(LayoutNode flow, Bounds box) {
        Bounds rect = TextFrame.getFrameBounds(flow, box.x, box.y); // 框/行
        if (rect == null) {
            return null;
        }
        CellRange range = new CellRange(); // 目标区域
        float x0 = box.x;
        float y0 = box.y;
        // A box 1 wide or less counts as a single point, so the bottom-right equals the top-left.
        float x1 = box.width > 1 ? box.x + box.width : x0; // 只选了一个点，不计算右下
        float y1 = box.height > 1 ? box.y + box.height : y0;
        boolean useTop = y0 == y1;
        int[] cellTL = new int[2]; // 单元格左上行列
        int[] cellBR = new int[2];
        TextFrame.findRows(flow, y0, y1, x0, cellTL, useTop);
        // A click above the frame sets the top-left row to -1, meaning before the table, and uses
        // the bottom edge for the column search.
        if (box.y < rect.y) { // 在框的上方
            cellTL[0] = -1; // 认为在表格前边
            y0 = y1;
        }
        TextFrame.findColumns(flow, x0, x1, y0, cellBR, cellTL[0], useTop);
        TextFrame row = (TextFrame) flow;
        if (row.isEmpty()) {
            return null;
        }
        if (row.getOrientation() == 1) {
            // In vertical flow, a box reaching past the frame's right edge sets cellBR[0] to -1,
            // meaning not computed.
            if (box.x + box.width > rect.x + rect.width) { // 超过最右边，作为未计算
                cellBR[0] = -1;
            }
        } else {
            // When column 0 is found in a grid, the line is located from the click's y, or failing
            // that from the top-left row, and the aligned x decides whether the point lies left of
            // the table.
            if (cellBR[0] == 0 &&
                    CursorFinder.hasGrid(row)) {
                LayoutNode lastLine = CursorFinder.findLineAt(flow, box.y - rect.y); // 最后相邻一行
                if (lastLine == null) { // 使用原点识别行
                    if (cellTL[0] == -1) {
                        lastLine = flow.getFirstChild();
                    } else if (cellTL[0] >= 0) {
                        lastLine = ((TextFlowEditor) flow).getLineAt(cellTL[0]);
                    } else if (box.y - rect.y < -2) {
                        lastLine = flow.getFirstChild();
                    }
                }
                if (lastLine != null) {
                    float left = CursorFinder.alignX(box.x, (TextFrame) flow, (LayoutRow) lastLine);
                    if (left < rect.x) {
                        cellBR[0] = -1; // 在表格左侧，作为自由区域，由后面代码处理
                    }
                }
            }
            if (box.x < rect.x) {
                cellBR[0] = -1; // 在表格左侧，作为自由区域，由后面代码处理
            }
        }
        // setRange takes both rows first and then both columns, so cellTL holds the start row and
        // column and cellBR the end ones.
        range.setRange(cellTL[0], cellBR[0], cellTL[1], cellBR[1]);
        return range;
    }

    /**
     * 计算表格选择框
     * @param flow 响应方法所在的文本行
     * @param box 响应的框（相对于对象的原点）
     * @param range 行/列
     * @return 实际选择框
     */
    private Bounds alignRectToCell(LayoutNode flow, Bounds box, CellRange range) {
        Bounds rect = TextFrame.getFrameBounds(flow, box.x, box.y); // 框/行
        if (rect == null) {
            return box;
        }
        float x = box.x - rect.x;
        float y = box.y - rect.y;
        // In right-to-left vertical flow x is mirrored. For example, width 100, x 10 and box width
        // 20 give 100 - 10 - 20 = 70.
        if (((TextFlowEditor) flow).getOrientation() == 1) { // 从右到左的竖排格式
            x = rect.width - x - box.width;
        }
        int row = range.getStartRow(); // 表格的起点
        // If the start row is -1, meaning before the table, the end row anchors the x alignment.
        if (row < 0) {
            row = range.getEndRow();
        }
        TextFlow hostRow = ((TextFlowEditor) flow).getLineAt(row); // 第一个文本行
        if (hostRow != null) { // 精确处理表格位置
            x = CursorFinder.alignX(x, (TextFrame) flow, (LayoutRow) hostRow);
        }
        // Results are divided by TextFrame.scale, so callers receive model units rather than
        // screen units.
        return new Bounds(x / TextFrame.scale, y / TextFrame.scale, box.width / TextFrame.scale, box.height / TextFrame.scale);
    }

    /**
     * 检测矩形区域相对于内容框的位置。
     * @param flow 矩形相对的文本行
     * @param box 绝对位置的矩形
     * @return 处理后的矩形(原点相对于文本框的原点)
     */
    private Bounds toRelativeRect(LayoutNode flow, Bounds box) {
        Bounds rect = TextFrame.getFrameBounds(flow, box.x, box.y); // 框/行
        if (rect == null) {
            return box;
        }
        float x = box.x - rect.x;
        float y = box.y - rect.y;
        if (((TextFlowEditor) flow).getOrientation() == 1) { // 从右到左的竖排格式
            x = rect.width - x - box.width;
        }
        return new Bounds(x / TextFrame.scale, y / TextFrame.scale, box.width / TextFrame.scale, box.height / TextFrame.scale);
    }

    /**
     * 计算表格选择框
     * @param flow 响应方法所在的文本行
     * @param box 响应的框（相对于对象的原点）
     * @param range 行/列
     * @return 实际选择框
     */
    private Bounds alignRectToRow(LayoutNode flow, Bounds box, CellRange range) {
        Bounds rect = TextFrame.getFrameBounds(flow, box.x, box.y); // 框/行
        if (rect == null) {
            return box;
        }
        float x = box.x - rect.x;
        float y = box.y - rect.y;
        if (((TextFlowEditor) flow).getOrientation() == 1) { // 从右到左的竖排格式
            x = rect.width - x - box.width;
        }
        // 要减去超出框一半的文本行部分
        LayoutNode row = CursorFinder.findLineAt(flow, y / TextFrame.scale);
        if (row != null) {
            LayoutRow textRow = (LayoutRow) flow.getFirstChild();
            if (textRow.isEmpty()) {
                return box;
            }
            // Half the top margin of each line up to the hit line is subtracted, plus half the
            // bottom margin of each line passed. The last line in the flow loses a second half of
            // its top margin instead.
            while (textRow != null) {
                y -= textRow.getTopMargin() / 2f; // 超出顶一半
                LayoutNode next = textRow.getNext();
                if (next == null) {
                    y -= textRow.getTopMargin() / 2f;
                    break;
                }
                if (textRow == row) { // 最后一个文本行
                    break;
                }
                y -= textRow.getBottomMargin() / 2f; // 超出下一半
                textRow = (LayoutRow) next;
            }
        }
        TextFlow hostRow = ((TextFlowEditor) flow).getLineAt(range.getStartRow()); // 第一个文本行
        if (hostRow != null) { // 精确处理表格位置
            x = CursorFinder.alignX(x, (TextFrame) flow, (LayoutRow) hostRow);
        }
        return new Bounds(x / TextFrame.scale, y / TextFrame.scale, box.width / TextFrame.scale, box.height / TextFrame.scale);
    }

    private boolean hasContentBetween(TextEditor doc, DocumentModel model, long start, long end) {
        if (model.hasHandler(1)) { // 如果不存在，就不需要任何成本
            // 普通内容
            long pos;
            // The range is walked one paragraph at a time, and each step is capped at end.
            for (long cur = start; cur < end; cur = pos) {
                pos = model.getParagraph(cur).getEndOffset(model);
                if (pos > end) {
                    pos = end;
                }
                long temp = ((CommentManager) model.getHandler(1)).getStart(pos - 1);
                long temp2 = ((CommentManager) model.getHandler(1)).getEnd(pos - 1);
                long temp3 = ((CommentManager) model.getHandler(1)).getInnerStart(pos - 1);
                long temp4 = ((CommentManager) model.getHandler(1)).getInnerEnd(pos - 1);
                // Content counts as present at any paragraph end that is not a field and either
                // has a comment start or has a comment boundary that does not sit exactly at pos -
                // 1.
                if (!LinkRemover.isField(model, pos) && // 不是域
                        (temp >= 0 || // 在原有数据中插入点不能恰在表格中间
                                temp2 != pos - 1 || temp3 != pos - 1 || temp4 != pos - 1)) {
                    return true;
                }
            }
        }
        TocBuilder index = (TocBuilder) model.getHandler(14);
        // When the range lies in an empty index, the answer depends only on whether start or end
        // falls strictly inside the mark; touching its bounds is allowed.
        if (index.containsRange(start, end - start)) { // 说明在空索引内
            CharInfo marker = index.findMark(start, end); // 获取空索引
            if (marker != null) { // 检测开始结束位置
                long markStart = marker.getStart(model);
                long markEnd = marker.getEnd(model);
                if (start > markStart && start < markEnd || end > markStart && end < markEnd) { // 禁止修改索引对象
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private boolean isCellSplit(TextEditor doc, DocumentModel model, long pos) {
        if (model.hasHandler(1)) { // 如果不存在，就不需要任何成本
            if (!LinkRemover.isField(model, pos)) { // 不是域
                long temp = ((CommentManager) model.getHandler(1)).getStart(pos);
                long temp2 = ((CommentManager) model.getHandler(1)).getEnd(pos);
                long temp3 = ((CommentManager) model.getHandler(1)).getInnerStart(pos);
                long temp4 = ((CommentManager) model.getHandler(1)).getInnerEnd(pos);
                // A cell split is reported when pos lies within a comment's outer span or strictly
                // inside its inner span.
                if (temp >= 0 && pos < temp2 || pos > temp3 && pos < temp4) { // 有内容分隔单元格
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only styles 2 (top) and 3 (bottom) are measured; any other style returns 0. size is given in
     * points and converted to pixels, and results are floored at 0.5.
     */
    private float measureBorderWidth(byte style, int pattern, float size, Color clr) {
        float result = 0;
        switch (style) {
            case 2:
                result = new LayeredStyle(null, BorderStrokeFactory.createStroke(pattern, clr, size * DlgUtility.POINT_TO_PIXEL), null, null, false).getTopWidth();
                if (result < 0.5f) {
                    result = 0.5f;
                } // 最细线是0.5像素
                break;
            case 3:
                result = new LayeredStyle(null, null, null, BorderStrokeFactory.createStroke(pattern, clr, size * DlgUtility.POINT_TO_PIXEL), false).getBottomWidth();
                if (result < 0.5f) {
                    result = 0.5f;
                } // 最细线是0.5像素
                break;
        }
        return result;
    }

}
