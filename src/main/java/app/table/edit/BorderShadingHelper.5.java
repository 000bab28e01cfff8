package app.table.edit;

import emo.file.ole.OleObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;

import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.editor.shapes.ShapeModel;
import app.editor.tabs.TabManager;
import app.editor.tabs.TabManagers;
import app.editor.input.TextContent;
import app.layout.flow.TextFrame;
import app.layout.flow.ContainerBox;
import app.layout.flow.LayoutRow;
import app.layout.flow.GeometryUtil;
import app.layout.page.ShapeNode;
import app.layout.page.PageLayout;
import app.layout.page.TableRow;
import app.layout.page.ContainerNode;
import app.layout.pagestate.TextFlowEditor;
import app.text.layout3.LayoutUtils;
import app.border2.CursorFinder;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import app.commands.BorderCommands;
import app.commands.TableCommands;
import app.commands.ActionCommand;
import app.sheet.style.StyleUtil;
import app.format2.CellStyle2;
import app.graphics.line.LineStyle;
import doc.api.CellStyle;
import doc.api.Bounds;
import doc.core.DocModel;
import emo.doors.CellRange;

import java.awt.Color;

/**
 * Erases table borders and cell divisions hit by a pointer region.
 */
public class BorderShadingHelper {

    private static final byte FLAG_SIDE_NONE = 0;
    private static final byte FLAG_SIDE_MARK = 2;
    private Color lineColor;
    private LineStyle lineStyle;
    private EditState editState;

    private TextEditor document;
    public void deleteSelection(CellStyle targetCell, Bounds regionRect) {
        if (targetCell == null) {
            return;  //  no target cell specified
        }
        Bounds visibleBounds = TextFrame.boundsAt(targetCell, regionRect.x, regionRect.y);
        Bounds cellRect = TextFrame.clipBounds(visibleBounds, regionRect);
        if (cellRect == null || cellRect.width < 0 || cellRect.height < 0) {
            return;  //  no visible region
        }
        TextFrame frame = (TextFrame) targetCell;
        if (frame.isReleased()) {
            return;
        }
        ShapeNode shapeNode = frame.getFrame();
        if (shapeNode == null) {
            return;
        }
        int savedAnchor = shapeNode.getLevel7();
        int savedFlip = shapeNode.getRotation();
        DocModel docModel = frame.getDocumentModel();
        CellRange editRange = computeCellDoors(targetCell, regionRect, true);
        boolean[] sideFlags = new boolean[4];
        short fillType = ((TextFlowEditor) targetCell).getFlowMode();
        boolean[] sideFlags2;
        boolean[] flags;
        // Flow mode 1 probes the second side from the right edge of the clipped region and the
        // fourth from the left edge; every other mode uses the opposite corners.
        if(fillType==1) 
        {
        	// Five slots: 0 to 3 are per-side flags and 4 records whether the last probe hit an
        	// edge. All four sides start enabled.
        	flags = new boolean[5];
        	flags[0] = flags[1] = flags[2] = flags[3] = true;
            sideFlags2 = findEdgeHit(frame, cellRect.x, cellRect.y, editRange, true, true, flags);
            // Slot 4 of the returned array is the hit result; slots 0 to 3 carry the per-side
            // state into the next probe, so each call feeds the array returned by the one before.
            sideFlags[0] = sideFlags2[4];
            flags = checkSideCollision(frame, cellRect.x + cellRect.width, cellRect.y, editRange, true, true, sideFlags2);
            sideFlags[1] = flags[4];
            sideFlags2 = findEdgeHit(frame, cellRect.x, cellRect.y + cellRect.height, editRange, false, true, flags);
            sideFlags[2] = sideFlags2[4];
            flags = checkSideCollision(frame, cellRect.x, cellRect.y, editRange, false, true, sideFlags2);
            sideFlags[3] = flags[4];
	        
        }else{
        	 flags = new boolean[5];
        	flags[0] = flags[1] = flags[2] = flags[3] = true;
            sideFlags2 = findEdgeHit(frame, cellRect.x, cellRect.y, editRange, true, true, flags);
            sideFlags[0] = sideFlags2[4];
            flags = checkSideCollision(frame, cellRect.x, cellRect.y, editRange, true, true, sideFlags2);
            sideFlags[1] = flags[4];
            sideFlags2 = findEdgeHit(frame, cellRect.x, cellRect.y + cellRect.height, editRange, false, true, flags);
            sideFlags[2] = sideFlags2[4];
            flags = checkSideCollision(frame, cellRect.x + cellRect.width, cellRect.y, editRange, false, true, sideFlags2);
            sideFlags[3] = flags[4];
        }
        // A click inside one cell that touches none of its sides leaves nothing to erase.
        if (editRange.getStartCol() == editRange.getEndCol() && editRange.getStartRow() == editRange.getEndRow()
                && !sideFlags[0] && !sideFlags[1] && !sideFlags[2] && !sideFlags[3]) {
            return;  //  single-cell click — no edge hit to operate on
        }
        PageLayout cellNode = shapeNode.getCellAt(editRange.getStartRow(), editRange.getStartCol());
        // visualDom0 stays 1 unless the cell and the one above it lie in different blocks; only
        // then is the first lookup kept as it is.
        int visualDom0 = 1;
        if (cellNode != null) {
            PageLayout nextCNode = shapeNode.getPageAt(cellNode.getPosition().getRow() - 1,
                    cellNode.getPosition().getColumn());
            if (nextCNode != null) {
                int blockID = LayoutUtils.getBlockId(document, cellNode.getStartOffset(), true);
                int preBlockID = LayoutUtils.getBlockId(document, nextCNode.getStartOffset(), true);
                visualDom0 = blockID == preBlockID ? 1 : 0;
            }
        }
        if (visualDom0 != 0) {
            // One row with spanned rows, or one visible cell with zero content height, is enough
            // to switch the lookup to getPageAt.
            boolean hasRowSpan = false;
            for (int row = 0; row < shapeNode.getFlipCount(); row++) {
                ContainerNode rowNode = frame.getRowView(row);
                if (rowNode.getRowInfo().getSpanCount() > 0) {
                    hasRowSpan = true;
                    break;
                }
                int count = rowNode.getChildCount();
                for (int i = 0; i < count; i++) {
                    ContainerBox cellBox = (ContainerBox) rowNode.getChild(i);
                    if (!cellBox.isContinuation() && cellBox.getContentArea().getHeight() <= 0) {
                        hasRowSpan = true;
                        break;
                    }
                }
            }
            if (hasRowSpan) {
                cellNode = shapeNode.getPageAt(editRange.getStartRow(), editRange.getStartCol());
            } else {
                cellNode = shapeNode.getCellAt(editRange.getStartRow(), editRange.getStartCol());
            }
        }
        if (cellNode == null) {
            return;
        }
        long cursor = cellNode.getStartOffset();
        TabManager tabManager = TabManagers.getTabManager(docModel);
        TextContent content = tabManager == null ? null : tabManager.findContent(cursor, true);
        if (content != null && content.isReadOnly()) {
            return;
        }
        boolean isSubTable = false;
        TableRow rowNode = shapeNode.getContainerAt(cellNode.getPosition().getRow());
        if (rowNode != null && rowNode.getRowType() == 2
                && shapeNode.getLevel7() != 0) {
            isSubTable = true;
        }
        // Borders can be edited directly only on a cell that no other cell covers, or whose split
        // source is covered and which is not in a row of type 2 in a table with a nonzero level.
        boolean operableBorder = ((cellNode.getCoveringCell() == null && (cellNode.getSplitSource() == null
                || cellNode.getSplitSource() != null && cellNode.getSplitSource().isCovered() && !isSubTable)));
        boolean big = false;
        if (operableBorder) {
            CellRange selRange = cellNode.getRange();
            int startRow = selRange.getStartRow();
            int startCol = selRange.getStartCol();
            CellStyle2 cell = TableHelper.getCellStyle(docModel,
                    shapeNode.getTableId(), startRow, startCol);
            // Side styles below -1 count as erased; the checks below treat -2 as such.
            int topBorder = cell.topStyle, leftBorder = cell.leftStyle;
            int b = cell.bottomStyle, rt = cell.rightStyle;
            // In a merged cell the right side comes from the bottom-right cell and the left side
            // from the bottom-left cell of its range.
            if (cellNode.isMerged()) {
                rt = TableHelper.getCellStyle(docModel,
                        shapeNode.getTableId(), selRange.getEndRow(), selRange.getEndCol()).rightStyle;
                leftBorder = TableHelper.getCellStyle(docModel,
                        shapeNode.getTableId(), selRange.getEndRow(), selRange.getStartCol()).leftStyle;
            }
            //  -2 marks a side that is being erased
            if (sideFlags[0]) {
                topBorder = -2;
            }
            if (sideFlags[1]) {
                leftBorder = -2;
            }
            if (sideFlags[2]) {
                b = -2;
            }
            if (sideFlags[3]) {
                rt = -2;
            }
            // When three of the four sides end up erased, merging the cell does the work and the
            // border erase is skipped.
            if ((topBorder < -1 && b < -1 && leftBorder < -1)
                    || (topBorder < -1 && b < -1 && rt < -1)
                    || (topBorder < -1 && rt < -1 && leftBorder < -1)) {
                big = true;
            } else {
                big = false;
            }
        }
        // A single-flip table in view mode 2 only has its side bits cleared (1 top, 2 left, 4
        // bottom, 8 right) and then returns, with no row or column deletion.
        if (operableBorder && shapeNode.getFlipCount() == 1
                && document.getView() != null
                && document.getView().getMode() == 2) {
            document.beginBatch();
            document.endBatch();
            if (sideFlags[0]) {
                BorderCommands.setBorderSide(cellNode, (short) 1, false);
            }
            if (sideFlags[1]) {
                BorderCommands.setBorderSide(cellNode, (short) 2, false);
            }
            if (sideFlags[2]) {
                BorderCommands.setBorderSide(cellNode, (short) 4, false);
            }
            if (sideFlags[3]) {
                BorderCommands.setBorderSide(cellNode, (short) 8, false);
            }
            if (docModel.isRecording()) {
                docModel.record(new ActionCommand(shapeNode, 6));
            }
            TableCommands.updateLayout(shapeNode.getDocumentRef(), shapeNode);
            TableCommands.rebuild(shapeNode);
            if (docModel.getView().getMode() == 2) {
                TableCommands.repaint(
                        TableHelper.resolveTarget(docModel.getView()),
                        docModel, false, false);
            }
            document.refreshView();
            document.setStatusText("删除单元格划分");
            if (document.getCaret() != null) {
                document.getCaret().reset();
            }
            return;
        }
        boolean orginShap = TextFrame.isBusy();
        // The merge shortcut is not taken while TextFrame reports busy.
        if (big && !orginShap) {
            ((DocumentPane) document).getTableHandler().getMergeHandler().mergeCells(document,
                    cellNode.getStartOffset(), shapeNode);
            return;
        }
        if (shapeNode.getOwner().isProtected()) {
            MessageBox.show("w11069");
            return;
        }
        if (TextFrame.isCompactMode()) {
            return;
        }
        // The lock manager is disabled here and enabled again at the very end, so every return
        // between these two points would leave it disabled.
        if (orginShap) {
            document.getLockManager().setEnabled(false);
        }
        refresh();
        if (docModel.isRecording()) {
            docModel.record(new ActionCommand(shapeNode, 6));
        }
        long pos = shapeNode.getStartOffset();
        // filterEdges may clear the top or bottom flag when that edge belongs to a part of a split
        // cell; the original sideFlags stay untouched for the later checks.
        boolean[] As4F = filterEdges(frame, sideFlags, editRange, flags);
        if (document.getView().type == 1) {
            IShapeMediator shapeMediator = document.getShapeMediator();
            if (shapeMediator != null) {
                ShapeModel shapeModel = (ShapeModel) shapeMediator.getModel();
                if (shapeModel != null) {
                    // Both bounds are clamped to savedAnchor, so the containers looked up below
                    // stay inside the table that existed before the erase.
                    int startQ = editRange.getFirstCol() > savedAnchor ? savedAnchor
                            : editRange
                            .getFirstCol();
                    int endQ = editRange.getLastCol() > savedAnchor ? savedAnchor
                            : editRange.getLastCol();
                    long p = shapeNode.getContainerAt(startQ).getStartOffset();
                    long e = shapeNode.getContainerAt(endQ).getEndOffset()
                            - p;
                    ISolidObject[] shs = shapeModel.getObjectsInRange(p, e);
                    if (shs != null) {
                        for (int i = 0; i < shs.length; i++) {
                            // Running OLE objects in the affected span are stopped before their
                            // surrounding cells are changed.
                            if (shs[i].getDataByPointer() instanceof OleObject) {
                                OleObject ole = (OleObject) shs[i].getDataByPointer();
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
        float dpiScale = frame.getDpiScale();
        short oper;
        boolean isFLHead = CursorFinder.hasHeaderRows(frame);
        int maxLevel = shapeNode.getZOrder();
        int R = shapeNode.getShapeCount() - 1;
        // True when the range reaches the last row (zOrder) and goes past the last shape column;
        // such a range skips the header-row loop.
        boolean isAllColAndRows = (((editRange.getStartRow() >= 0) && (editRange
                .getEndRow() >= maxLevel) && (editRange.getStartCol() <= 0) && (editRange
                .getEndCol() > R)));
        // When the table has header rows, the range is erased one row view at a time from the
        // bottom up, with the inner seams forced on.
        if (isFLHead && !isAllColAndRows) {
            new Bounds(regionRect.x,
                    regionRect.y, regionRect.width, regionRect.height);
            boolean[] As4 = {sideFlags[0], sideFlags[1],
                    sideFlags[2], sideFlags[3]};
            boolean[] As4F2 = {As4F[0], As4F[1],
                    As4F[2], As4F[3], As4F[4]};
            int startRow = editRange.getStartRow();
            int B = editRange.getEndRow();
            int firstRow = startRow < 0 ? 0 : startRow;
            CellRange cr = new CellRange(startRow, editRange.getStartCol(), B,
                    editRange.getEndCol());
            int y;
            //  each pass continues above the row view handled before
            for (int kr = B; kr >= firstRow; kr = y, kr--) {
                // Rows past the last one are clamped so getRowViewIndex gets a valid row.
                if (kr >= maxLevel) {
                    kr = maxLevel - 1;
                }
                y = GeometryUtil.getRowViewIndex(frame, kr);
                ContainerNode container = frame.getRowView(y);
                if (container != null) {
                    Bounds bb = TextFrame.boundsAt(container, regionRect.x,
                            regionRect.y);
                    bb.x = regionRect.x;     //  使用指定的 X 值
                    bb.width = regionRect.width;
                    cr = computeCellDoors(targetCell, bb, true);
                }
                if (container == null) {
                    break;
                }
                cr.setStartRow(y);
                // A row view that does not start the range erases its top seam, and the filtered
                // flag for that seam is cleared.
                if (y > firstRow) {
                    As4[0] = true;
                    As4F2[0] = false;
                } else {
                    As4[0] = sideFlags[0];
                    As4F2[0] = As4F[0];
                }
                As4[1] = sideFlags[1];
                As4[3] = sideFlags[3];
                // Every pass except the first erases the bottom seam up to the row below, which
                // joins it to the piece handled before.
                if (kr < B) {
                    As4[2] = true;
                    As4F2[2] = false;
                    cr.setEndRow(kr + 1);
                } else {
                    As4[2] = sideFlags[2];
                    As4F2[2] = As4F[2];
                    cr.setEndRow(kr);
                }
                // Each piece is clamped back into the original editRange.
                if (cr.getEndRow() > editRange.getEndRow()) {
                    cr.setEndRow(editRange.getEndRow());
                }
                if (cr.getStartRow() < editRange.getStartRow()) {
                    cr.setStartRow(editRange.getStartRow());
                }
                BorderCommands.eraseBorders(document, docModel,
                        shapeNode, targetCell, cr, As4, As4F2, dpiScale);
            }
            oper = 5;
        } else {
            // The coverage test reads the anchor and level values as column and row extents of the
            // whole table.
            int colunMay = shapeNode.getAnchor() - 1;
            int rowMay = shapeNode.getLevel7() + 1;
            if ((editRange.getEndRow() == rowMay)
                    && (((editRange.getEndCol() - editRange.getStartCol()) == colunMay))) {
                if (BorderCommands.coversFullWidth(docModel,
                        shapeNode, editRange, sideFlags)) {
                    PGTableUtil.resetSelection(document, false);
                }
            }
            if (BorderCommands.coversFullColumn(docModel,
                    shapeNode, editRange, sideFlags)) {
                PGTableUtil.resetSelection(document, false);
            }
            oper = BorderCommands.eraseBorders(document, docModel,
                    shapeNode, targetCell, editRange, sideFlags, As4F,
                    dpiScale);
        }
        if (docModel.getView().getMode() == 2) {
            StyleUtil.refreshTable(TableHelper.resolveTarget(docModel.getView()),
                    shapeNode, shapeNode.getOwner().getOwnerId(), false);
        }
        document.refreshView();
        //  光标设置
        int newDepth = shapeNode.getLevel7();
        int newFlip = shapeNode.getRotation();
        // oper is 5 on the header-row path; otherwise it is whatever eraseBorders returns. The
        // cases below treat 3 as a row deletion and 4 as a column deletion.
        switch (oper) {
            case 3: {
                document.setStatusText("删除行");
                TableRow toRow = shapeNode
                        .getContainerAt(editRange.getStartRow());
                if (toRow != null) {
                    document.getCaret().setLocation(regionRect.x, regionRect.y);
                    document.getCaret().moveTo(toRow.getStartOffset());
                    break;
                }
                // When the deleted rows were at the end, the caret goes to the table end;
                // otherwise it goes to the last remaining row.
                if (editRange.getStartRow() >= shapeNode.getZOrder()) {
                    document.getCaret().setLocation(regionRect.x, regionRect.y);
                    document.getCaret().moveTo(shapeNode.getEndOffset());
                    break;
                }
                toRow = shapeNode.getContainerAt(shapeNode.getZOrder() - 1);
                if (toRow != null) {
                    document.getCaret().setLocation(regionRect.x, regionRect.y);
                    document.getCaret().moveTo(toRow.getStartOffset());
                } else {
                    document.getCaret().setLocation(regionRect.x, regionRect.y);
                    document.getCaret().moveTo(shapeNode.getEndOffset());
                }
                break;
            }
            case 4: {
                document.setStatusText("删除列");
                PageLayout toCol = shapeNode.getCellAt(0, editRange
                        .getStartCol());
                if (toCol != null) {
                    // A covered first cell is not placed directly, so the caret moves to the cell
                    // that covers it.
                    if (toCol.isCovered()) {
                        document.getCaret().setLocation(regionRect.x, regionRect.y);
                        document.getCaret().moveTo(toCol.getCoveringCell().getStartOffset());
                        break;
                    }
                    document.getCaret().setLocation(regionRect.x, regionRect.y);
                    document.getCaret().moveTo(toCol.getStartOffset());
                } else {
                    if (editRange.getStartCol() < 0) {
                        document.getCaret().setLocation(regionRect.x, regionRect.y);
                        document.getCaret().moveTo(pos);
                        break;
                    }
                    TableRow firstTableRow = shapeNode.getContainerAt(0);
                    if (firstTableRow != null) {
                        document.getCaret().setLocation(regionRect.x, regionRect.y);
                        // Places the caret two positions before the end of the first row.
                        document.getCaret().moveTo(firstTableRow.getEndOffset() - 2L);
                    }
                }
                break;
            }
            case 5: {
                document.setStatusText("删除单元格划分");
                document.getCaret().setLocation(regionRect.x, regionRect.y);
                // If the level and rotation are unchanged and the rotation was 1, the caret stays
                // at the pointer location.
                if (newDepth == savedAnchor
                        && newFlip == savedFlip
                        && savedFlip == 1) {
                    break;
                }
                document.getCaret().moveTo(pos);
                break;
            }
            default:
                break;
        }
        invalidate();
        if (orginShap) {
            document.getLockManager().setEnabled(true);
        }
    }
    /**
     * Returns sideFlags (the same array, changed in place). For a continued part, the top edge is
     * cleared when its first row is the range start; for any part, the bottom edge is cleared when
     * the next type 4 part starts at the range end row.
     */
    private boolean[] filterEdges(CellStyle part,
                                        boolean[] which, CellRange cr, boolean[] sideFlags) {
        if (part == null) {
            return sideFlags;
        }
        //  跨页处理:判断某个被操作的边是否由不同的单元格所拆出来的每个单元格的边
        if (part.isContinued()) {
            if (which[0]) {
                CellStyle upPart = part.getFirstChild();
                if (upPart != null
                        && ((LayoutRow) upPart).getRowInfo().getRowIndex() == cr
                        .getStartRow()) {
                    sideFlags[0] = false;
                }
            }
            if (which[2]) {
                CellStyle nextPart = part
                        .getNextPart();
                if (nextPart != null
                        && nextPart.getType() == 4) {
                    CellStyle downPart = nextPart
                            .getFirstChild();
                    if (downPart != null
                            && ((LayoutRow) downPart).getRowInfo().getRowIndex() == cr
                            .getEndRow()) {
                        sideFlags[2] = false;
                    }
                }
            }
        } else {
            if (which[2]) {
                CellStyle nextPart = part
                        .getNextPart();
                if (nextPart != null
                        && nextPart.getType() == 4) {
                    CellStyle downPart = nextPart
                            .getFirstChild();
                    if (downPart != null
                            && ((LayoutRow) downPart).getRowInfo().getRowIndex() == cr
                            .getEndRow()) {
                        sideFlags[2] = false;
                    }
                }
            }
        }
        return sideFlags;
    }
    /**
     * Maps a rectangle to the row and column range it covers. A zero-height rectangle is looked up
     * as a line, and columns are probed 6 units below the top.
     */
    private CellRange computeCellDoors(CellStyle part,
                                             Bounds rect, boolean isMarkMode) {
        if (part == null) {
            return null;
        }
        CellRange entityCell = new CellRange();
        float x = rect.x;
        float y = rect.y;
        float r = rect.x + rect.width;
        float b = rect.y + rect.height;
        boolean byLine = (y == b);
        int[] A = new int[2];
        int[] As4 = new int[2];
        TextFrame.findRows(part, y, b, x, A, byLine, isMarkMode);
        TextFrame.findColumns(part, x, r, y + 6, As4, byLine);
        entityCell.setRange(A[0], As4[0], A[1], As4[1]);
        return entityCell;
    }
    /**
     * Probes for a horizontal edge near (x, y): isMarkMode true for the top edge, false for the
     * bottom. It may move the start or end row of cr and writes slot 0 or 2 plus slot 4 (hit) into
     * sideFlags, which it then returns.
     */
    private boolean[] findEdgeHit(CellStyle part,
                                        float x, float y, CellRange cr, boolean isMarkMode,
                                        boolean isMarkTop, boolean[] sideFlags) {
        // A negative row means the range has no such edge, and the array comes back unchanged.
        int dothis = isMarkMode ? cr.getStartRow() : cr.getEndRow();
        if (dothis < 0) {
            return sideFlags;
        }
        if (part.getType() == 4) {
            // Because of precedence, the tolerance is 2 when isMarkTop is set, otherwise 5 /
            // SCALE.
            final float rate = isMarkTop ? 2 : 5 / TextFrame.SCALE; //  不精确检测
            TextFrame ret = (TextFrame) part;
            ContainerBox cellPart = null;
            if (ret.isReleased()) {
                return sideFlags;
            }
            float srcX = x;
            float srcY = y;
            Bounds cellRect = TextFrame.boundsAt(part, srcX, srcY);
            float initX = (srcX - cellRect.x)
                    / TextFrame.SCALE;
            float initY = (srcY - cellRect.y)
                    / TextFrame.SCALE;
            float extend = ret.getFrame().getOwner().getLineWidth()
                    / 2;
            float y2;
            // In row 0 the probe looks below the point first, since there is no row above it.
            boolean captureUnder = isMarkMode
                    && cr.getStartRow() == 0;
            if (isMarkMode) {
                if (captureUnder) {
                    y2 = initY + 1;
                    cellPart = GeometryUtil.findCellBox(ret, initX + 1,
                            y2);
                    if (cellPart == null) {
                        y2 = initY - 1;
                        cellPart = GeometryUtil.findCellBox(
                                ret, initX, y2);
                    }
                } else {
                    y2 = initY - 1;
                    cellPart = GeometryUtil.findCellBox(ret, initX + 1,
                            y2);
                    if (cellPart == null) {
                        y2 = initY + 1;
                        cellPart = GeometryUtil.findCellBox(
                                ret, initX, y2);
                    }
                }
            } else {
                y2 = initY - 1;
                cellPart = GeometryUtil.findCellBox(ret, initX - 1,
                        y2);
                if (cellPart == null) {
                    y2 = initY + 1;
                    cellPart = GeometryUtil.findCellBox(ret, initX, y2);
                }
            }
            if (cellPart == null) {
                CellStyle cellView = TextFrame.findCellView(ret, x, y);
                if (cellView != null) {
                    cellPart = (ContainerBox) cellView;
                }
            }
            float cellMasrK = 0;
            float cellMasrA = 0;
            if (cellPart != null) {
                // Continuations and non-master parts resolve to the master cell, so the insets
                // come from the cell that owns the edge.
                if (cellPart.isContinuation()) {
                    cellPart = (ContainerBox) cellPart.getPrevious();
                }
                if (!cellPart.isMaster()) {
                    cellPart = (ContainerBox) cellPart.getMaster();
                }
                cellMasrK = cellPart.getTopInset();
                cellMasrA = cellPart.getBottomInset();
            }
            // Without a cell box, rows are scanned for a top or bottom line within tolerance.
            if (cellPart == null) {
                CellStyle cellNodeNr = ret.getFirstChild();
                while (cellNodeNr != null) {
                    LayoutRow cellNode = (LayoutRow) cellNodeNr;
                    float topRow = cellNodeNr.getY();
                    float bootomRow = topRow
                            + cellNodeNr.getHeight();
                    if (cr.getStartRow() == 0) {
                        topRow = 0;
                    }
                    if ((Math.abs(topRow - initY) <= rate)) {
                        // A point above the line belongs to the next row, so the range edge moves
                        // down one row.
                        if (Math.round(initY) < Math.round(topRow)) {
                            if (isMarkMode) {
                                cr.setStartRow(cr.getStartRow() + 1);
                            } else {
                                cr.setEndRow(cr.getEndRow() + 1);
                            }
                        }
                        if (extend > 0) {
                            float upRuleH = extend;
                            CellStyle upRow = cellNode.getPrevious();
                            if (upRow != null) {
                                upRuleH += ((LayoutRow) upRow).getBorderSpace();
                            } else {
                                upRuleH += extend;
                            }
                            if (isMarkMode) {
                                // The side flag is set only when the point lies past the line
                                // width plus the neighboring border space; a point closer to the
                                // line leaves the side off.
                                sideFlags[0] = (initY < (topRow + upRuleH))
                                        ? false : true;
                            } else {
                                sideFlags[2] = (initY < (topRow + upRuleH))
                                        ? false : true;
                            }
                        }
                        sideFlags[4] = true;
                        return sideFlags;
                    }
                    float botA = bootomRow;
                    if ((Math.abs(botA - initY) <= rate + cellNode.getBorderSpace()
                            + cellMasrA )) {
                        float bottonY = bootomRow - (cellNode.getBorderSpace()
                                + cellMasrA);
                        if (initY < bottonY) {
                            if (isMarkMode) {
                                // The start row is not moved past the flip count.
                                int maxRow = ret.getFrame().getFlipCount();
                                if (cr.getStartRow() < maxRow) {
                                    cr.setStartRow(cr.getStartRow() + 1);
                                }
                            } else {
                                cr.setEndRow(cr.getEndRow() + 1);
                            }
                        }
                        if (extend > 0) {
                            float upRuleH = extend;
                            CellStyle nextRow = cellNode.getNext();
                            if (nextRow == null) {
                                upRuleH += extend;
                            }
                            if (isMarkMode) {
                                sideFlags[0] = (initY > bottonY - upRuleH)
                                        ? false : true;
                            } else {
                                sideFlags[2] = (initY > bottonY - upRuleH)
                                        ? false : true;
                            }
                        }
                        sideFlags[4] = true;
                        return sideFlags;
                    }
                    cellNodeNr = cellNodeNr.getNext();
                }
            } else {
                CellStyle rowPart = CursorFinder.findRowAt(ret, y2);
                if (rowPart == null) {
                    rowPart = cellPart.getParentRow();
                }
                LayoutRow cellNode = (LayoutRow) rowPart;
                float topRow = cellNode.getY();
                float bootomRow = topRow + cellPart.getY();
                float bootomRow0 = topRow + cellNode.getHeight();
                float cellBufBottom = 0;
                float cellBufTop = 0;
                float underLineH = 0;
                if (extend != 0) {
                    cellBufBottom = cellNode.getBorderSpace();
                    cellBufTop = cellPart.getBorderWidth((byte) 2);
                    bootomRow = bootomRow + cellBufTop;
                    underLineH = ret.getBorderWidth((byte) 2);
                }
                int bodyRow = cellNode.getRowInfo().getRowIndex();
                boolean hitUnder = bodyRow > dothis;
                if (initY >= topRow - rate
                        && initY <= bootomRow + rate) {
                    if (Math.round(initY) < Math.round(bootomRow
                            - cellMasrK - cellBufTop - underLineH)) {
                        if (isMarkMode) {
                            cr.setStartRow(cr.getStartRow() + 1);
                        } else {
                            cr.setEndRow(cr.getEndRow() + 1);
                        }
                    } else if (hitUnder && !isMarkMode) {
                        cr.setEndRow(bodyRow);
                    }
                    if (extend > 0) {
                        float upRuleH = extend;
                        CellStyle upRow = cellNode.getPrevious();
                        if (upRow != null) {
                            upRuleH += ((LayoutRow) upRow).getBorderSpace();
                        } else {
                            upRuleH += extend;
                        }
                        if (isMarkMode) {
                            sideFlags[0] = initY < topRow + upRuleH
                                    ? false
                                    : true;
                        } else {
                            sideFlags[2] = initY < topRow + upRuleH
                                    ? false
                                    : true;
                        }
                    }
                    sideFlags[4] = true;
                    return sideFlags;
                }
                float botA = bootomRow0;
                if ((Math.abs(botA - initY) <= rate + cellBufBottom
                        + Math.abs(cellMasrA))) {
                    float bottonY0 = bootomRow0 - (cellBufBottom
                            + Math.abs(cellMasrA));
                    if (Math.round(initY) < Math.round(bottonY0)) {
                        if (isMarkMode) {
                            int maxRow = ret.getFrame().getFlipCount();
                            if (cr.getStartRow() < maxRow) {
                                cr.setStartRow(cr.getStartRow() + 1);
                            }
                        } else {
                            cr.setEndRow(cr.getEndRow() + 1);
                        }
                    } else if (Math.round(initY) > Math.round(bottonY0)) {
                        // A point below the cell's lower edge moves the range past the whole
                        // merged cell.
                        CellRange cparent = cellPart.getCell().getRange();
                        if (isMarkMode) {
                            if (cr.getStartRow() <= cparent.getStartRow()) {
                                cr.setStartRow(cparent.getStartRow() + 1);
                            }
                        } else {
                            if (cr.getEndRow() <= cparent.getEndRow()
                                    && cr.getStartRow() != cr.getEndRow()) {
                                cr.setEndRow(cparent.getEndRow() + 1);
                            }
                        }
                    }
                    if (extend > 0) {
                        float upRuleH = extend;
                        CellStyle nextRow = cellNode.getNext();
                        if (nextRow == null) {
                            upRuleH += extend;
                        }
                        if (isMarkMode) {
                            sideFlags[0] = (initY > bottonY0 - upRuleH)
                                    ? false : true;
                        } else {
                            sideFlags[2] = (initY > bottonY0 - upRuleH)
                                    ? false : true;
                        }
                    }
                    sideFlags[4] = true;
                    return sideFlags;
                }
            }
        }
        // Nothing was hit; the caller reads slot 4 as the hit result.
        sideFlags[4] = false;
        return sideFlags;
    }
}
