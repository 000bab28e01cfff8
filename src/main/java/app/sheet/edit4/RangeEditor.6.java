package app.sheet.edit4;

import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;
import app.border2.TableHelper;
import app.commands.ActionCommand;
import app.doc.util.TextEditor;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.sheet.design.DesignHelp;
import app.style2.WpDocument;
import doc.api.text.DocumentModel;
import doc.api.text.TextEvent;
import java.util.Vector;

/**
 * 区域批量编辑操作。
 */
public class RangeEditor {

    /**
     * 为给定区域内的单元格创建更新事件并通知文档。
     * 输入 kt 是偶数个 long：(起始位置, 结束位置) 对。
     */
    public static void fillSeriesRanges(ShapeNode node, long[] kt) {
        DocumentModel doc = node.getDocument();
        suspendLayout(doc);

        // Undo is recorded before the change event is fired.
        if (doc.isUndoEnabled()) {
            doc.addUndo(new ActionCommand(node, kt, 10));
        }
		int n = kt.length;

        /* create event first */
        long start = kt[0];
		long end = kt[n-1];
		// One event covers the whole span from the first start to the last end, and each row below
		// adds a part to it. A zero-length span is widened to 1 so the event is not empty.
		TextEvent event = ((WpDocument) doc).createEvent(doc, start, end-start, 2097152, 0);
		if (event.getLength() < 1) {
			event.setLength(1);
		}

        // kt holds (start, end) pairs, one pair per row, and an odd trailing value is ignored. An
        // end that differs from its start is exclusive, so it steps back one to name the last
        // cell; an end equal to its start is kept as is.
        for (int i=0; i<n/2; i++) { // i表示行
            start = kt[2*i];
		    end = kt[2*i+1];
            if (end == start) {
                end = start;
            } else {
                end = end -1;
            }
            ContainerNode row = node.getContainerAt(start, doc);
            PageLayout first = node.getCellAt(start, doc);
            PageLayout last = node.getCellAt(end, doc);
            int sp = first.getIndex();
            int ep = last.getIndex();
            PageLayout[] cells = new PageLayout[ep - sp + 1];
            for (int j = sp; j <= ep; j++) {
                PageLayout cell = row.getCell(j);
                cells[j - sp] = cell;
            }
            /* add cells of one row in one event part */
            FrameEdge part = new FrameEdge(node, row, cells, 64);
            event.addPart(part);
        }
        ((WpDocument) doc).fireChangedUpdate(event);

    }

    /**
     * 设置区域内单元格的标志。
     * 坐标数组 kt 为偶数个 long。
     */
    public static void setCellFlags(ShapeNode node, long[] kt, byte flags) {
        DocumentModel doc = node.getDocument();
        int[][] ranges = mapRangesToSpans(doc, node, kt);
        int rowsNum = ranges.length;
        for (int i = 0; i < rowsNum; i++) {
            int ri = ranges[i][0];  //行索引
            int cs = ranges[i][1];  //起始位置
            int ce = ranges[i][2];  //结束位置
            ContainerNode row = node.getContainer(ri);
            for (int j = cs; j <= ce; j++) {
                PageLayout cell = row.getCell(j);
                TextStyle style = cell.getStyle();
                style.setFlags(flags);
            }
        }
        markFormatChanged(node);
    }

    /**
     * 找出容器中范围最大的单元格（处理合并格）。
     */
    private static PageLayout findLargestCell(ContainerNode row) {
        int i, count = row.getChildCount();
        // A merged cell is measured through its parent, so a merge is compared by its full range.
        // When widths tie, the first widest cell is kept.
        PageLayout del = row.getCell(0);
        if (del.isMerged()) {
            del = del.getParent();
        }
        int keep = del.getRange().getWidth();
        int width;
        PageLayout ms;
        for (i = 1; i < count; i++) {
            ms = row.getCell(i);
            if (ms.isMerged()) {
                ms = ms.getParent();
            }
            width = ms.getRange().getWidth();
            if (keep < width) {
                keep = width;
                del = ms;
            }
        }
        return del;
    }

    /**
     * 刷新表格的行布局。
     */
    public static void refreshLayout(ShapeNode node, float limit) {
        TableHelper.layoutTableRows(node);
    }

    public static void updateLayout(ShapeNode table, float limit) {


        TableHelper.adjustHeight(table, limit);
    }

    /** 根据总尺寸规范化线宽。 */
    public static void normalizeTotals(ShapeNode node, float w) {

        ObjectStyle style = node.getStyle();
        float sp = node.getTotalSize();
        if (style.getLineWidth() != 0) {
            if (style.isAutoFit()) {
                // In auto-fit mode the total is converted to a percentage of w. For example, 300
                // of 600 gives 50. A width already at 100, or a bound node, is left unchanged.
                if (style.getLineWidth() != 100 && node.getBinding() == null) {
                    sp = 100 * sp / w;
                    style.setLineWidth(sp);
                }
            } else {
				style.setLineWidth(sp);		
            }
        }
	}

    public static void applyPercentages(ShapeNode node, float[] pcts) {
        int n, i, m, j;
        ContainerNode row;
        PageLayout de;

        m = node.getContainerCount();
        for (i = 0; i < m; i++) {
            row = node.getContainer(i);
            n = row.getChildCount();
            for (j = 0; j < n; j++) {
                de = row.getCell(j);
                // Only locked cells receive a percentage.
                if (de.isLocked()) {
                    float pv = computeCellPercent(node, de,  pcts);
                    de.getStyle().setPercent(pv);
                }
            }
        }
    }

    /**
     * 计算单元格所跨范围内的值之和，百分比模式下换算为百分比。
     */
    private static float computeCellPercent(ShapeNode node, PageLayout de, float[] pcts) {
        int n, i;
        float sum = 0f;
        CellRange r = de.getRange();
        n = r.getLast();
        for (i = r.getFirst(); i <= n; i++) {
            sum += pcts[i];
        }

        if (node.getStyle().isPercent()) {
            // In percent mode the span's sum is taken as a share of the whole array. For example,
            // pcts {10,20,30,40} with a span over 1..2 gives 100*50/100 = 50. An all-zero array
            // divides by zero.
            return 100 * sum / sumValues(node,pcts);
        } else {
            return sum;
        }
    }

    /* 得到数组和，为百分比计算 */
    private static float sumValues(ShapeNode node, float[] pcts) {
        float v = 0f;
        for (float t : pcts) {
            v += t;
        }
        return v;
    }

    /*
     * 用 newValue 设置该行的高度，只处理正值
     */
    public static void adjustSeriesValue(float newValue, ContainerNode row) {

        // Zero and negative heights are ignored, and nothing is marked changed.
        if (newValue > 0) {
            ShapeNode node = (ShapeNode) row.getParent();
            node.setRowHeight(row.getIndex(), newValue);
            markFormatChanged(node);
        }
    }

    /*
     * 按位移 dy 移动单元格边框；位移越过相邻行高时，改为对同一起始位置的锁定单元格整体处理
     */
    public static void moveSeriesPoint(
            TextEditor controller, AppContext2 helper,
            float dy, PageLayout temp, float limit, boolean shift) {

        ISolidObject item;
        // A zero move does nothing.
        if (dy == 0) return;

        ContainerNode row  = (ContainerNode)temp.getContainer();
        ShapeNode node = (ShapeNode) row.getParent();
        DocumentModel doc = node.getDocument();
        PageLayout prev, temp1;
        int i, sp, first, last, len, n;
        if (dy > 0) {
            prev = temp.getPrevious();
            if (prev != null) {
                i = prev.getRange().getLast();
                // A downward move that comes within 2 units of the previous row's height, or
                // exceeds it, switches to moving every locked cell that starts at the same
                // position across all rows. That path returns before the ordinary resize.
                if (dy >= node.getRowHeight(i) - 2 ) {
                    sp = temp.getRange().getFirst();
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] delayed = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAtRowCol(i, sp);
                        // A cell is collected only if it is locked and its range starts exactly at
                        // sp, so cells merged in from an earlier position are skipped. The array
                        // is then trimmed to the count found.
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            delayed[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] slots = new PageLayout[n];
                        System.arraycopy(delayed, 0, slots, 0, n);
                        delayed = slots;
                    }
                    if (shift) {
                        applyBordersUniform(doc, node, delayed, dy, limit);
                    } else {
                        applyBordersFiltered(controller, doc, node, delayed, dy, limit);
                    }
                    int split = doc.getDocType();
                    // For document type 14 the table's shape style is copied to its graphic
                    // object. If the node has no object, the selected free table is used; if there
                    // is none, this step is skipped.
                    if (split == 14) {
                        item = node.getObject();
                        if (item == null) {
                            item = TableHelper.getSelectedFreeTableFromEvent(doc.getAppContext());
                        }
                        if (item != null) {
                            DesignHelp.applyShapeStyle(item, node, node.getStyle().getAttributes(), false);
                        }
                    }

                    return;
                }
            } else {
                sp = temp.getRange().getFirst();
                float limit1 = 0;
                // With no previous cell there is no neighbour to collapse at position 0, so the
                // group move only applies when sp > 0.
                if (sp > 0) {
                    limit1 = node.getRowHeight(sp - 1);
                }
                if (sp > 0 && dy >= limit1 - 2) {
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] divs = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAtRowCol(i, sp);
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            divs[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] divs1 = new PageLayout[n];
                        System.arraycopy(divs, 0, divs1, 0, n);
                        divs = divs1;
                    }
                    if (shift) {
                        applyBordersUniform(doc, node, divs, dy, limit);
                    } else {
                        applyBordersFiltered(controller, doc, node, divs, dy, limit);
                    }
                    int kind = doc.getDocType();
                    if (kind == 14) {
                        item = node.getObject();
                        if (item == null) {
                            item = TableHelper.getSelectedFreeTableFromEvent(doc.getAppContext());
                        }
                        if (item != null) {
                            DesignHelp.applyShapeStyle(item, node, node.getStyle().getAttributes(), false);
                        }
                    }
                    return;
                }
            }
        } else {
            sp = temp.getRange().getFirst();
            // An upward move that comes within 2 units of this row's own height, or exceeds it,
            // also becomes a group move.
            if (-dy >= node.getRowHeight(sp) - 2) {
                first = node.getFirstRow();
                last = node.getLastRow();
                len = last - first + 1;
                PageLayout[] divs = new PageLayout[len];
                n = 0;
                for (i = first; i <= last; i++) {
                    temp1 = node.getCellAtRowCol(i, sp);
                    if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                        divs[n++] = temp1;
                    }
                }
                if (n < len) {
                    PageLayout[] divs1 = new PageLayout[n];
                    System.arraycopy(divs, 0, divs1, 0, n);
                    divs = divs1;
                }
                if (shift) {
                    applyBordersUniform(doc, node, divs, dy, limit);
                } else {
                    applyBordersFiltered(controller, doc, node, divs, dy, limit);
                }
                int kind = doc.getDocType();
                if (kind == 14) {
                    item = node.getObject();
                    if (item == null) {
                        item = TableHelper.getSelectedFreeTableFromEvent(doc.getAppContext());
                    }
                    if (item != null) {
                        DesignHelp.applyShapeStyle(item, node, node.getStyle().getAttributes(), false);
                    }
                }
                return;
            }
        }

        ObjectStyle style = node.getStyle();
        // Mode 3 is set before the resize.
        style.setMode((byte) 3);
        node.resizeRange(controller, helper, dy, row.getIndex(), temp.getIndex(), shift);

        float rawWidth = style.getLineWidth();
        float covered = node.getTotalSize();
        // After the resize, an auto-fit width is stored as a percentage of limit. Otherwise the
        // new total is stored when it differs from a positive stored width, or when it exceeds
        // limit. The && binds before ||.
        if (style.isAutoFit()) {
            /* 根据调整后的界线，更改百分比坐标 */
            style.setLineWidth(100 * covered / limit);
        } else if (rawWidth > 0 && covered != rawWidth || covered > limit) {
            style.setLineWidth(covered);
        }
        refreshLayout(node, limit);
        int kind = doc.getDocType();
        if (kind == 14) {
            item = node.getObject();
            if (item == null) {
                item = TableHelper.getSelectedFreeTableFromEvent(doc.getAppContext());
            }
            if (item != null) {
                DesignHelp.applyShapeStyle(item, node, style.getAttributes(), false);
            }
        }
        markFormatChanged(node);
    }

    /**
     * 与 moveSeriesPoint 相同，但不更新设计文档中的图形样式。
     *
     * @param controller 文档编辑控制器
     * @param helper 应用上下文
     * @param dy 移动距离
     * @param temp 要移动的单元格
     * @param limit 最大限制尺寸
     * @param shift true 时使用 applyBordersUniform，否则使用 applyBordersFiltered
     */
    public static void moveSeriesPointQuietly(
            TextEditor controller, AppContext2 helper,
            float dy, PageLayout temp, float limit, boolean shift) {

        if (dy == 0) return;

        ContainerNode row  = (ContainerNode)temp.getContainer();
        ShapeNode node = (ShapeNode) row.getParent();
        DocumentModel doc = node.getDocument();
        PageLayout prev, temp1;
        int i, sp, first, last, len, n;
        if (dy > 0) {
            prev = temp.getPrevious();
            if (prev != null) {
                i = prev.getRange().getLast();
                if (dy >= node.getRowHeight(i) - 2 ) {
                    sp = temp.getRange().getFirst();
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] delayed = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAtRowCol(i, sp);
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            delayed[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] slots = new PageLayout[n];
                        System.arraycopy(delayed, 0, slots, 0, n);
                        delayed = slots;
                    }
                    if (shift) {
                        applyBordersUniform(doc, node, delayed, dy, limit);
                    } else {
                        applyBordersFiltered(controller, doc, node, delayed, dy, limit);
                    }

                    return;
                }
            } else {
                sp = temp.getRange().getFirst();
                float limit1 = 0;
                if (sp > 0) {
                    limit1 = node.getRowHeight(sp - 1);
                }
                if (sp > 0 && dy >= limit1 - 2) {
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] divs = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAtRowCol(i, sp);
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            divs[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] divs1 = new PageLayout[n];
                        System.arraycopy(divs, 0, divs1, 0, n);
                        divs = divs1;
                    }
                    if (shift) {
                        applyBordersUniform(doc, node, divs, dy, limit);
                    } else {
                        applyBordersFiltered(controller, doc, node, divs, dy, limit);
                    }

                    return;
                }
            }
        } else {
            sp = temp.getRange().getFirst();
            // In this variant an upward move never takes the group path; it always falls through
            // to the ordinary resize.
            float limit1 = node.getRowHeight(sp);
        }

        ObjectStyle style = node.getStyle();
        style.setMode((byte) 3);
        node.resizeRangeQuietly(controller, helper, dy, row.getIndex(), temp.getIndex(), shift);

        float rawWidth = style.getLineWidth();
        float covered = node.getTotalSize();
        if (style.isAutoFit()) {
            /* 根据调整后的界线，更改百分比坐标 */
            style.setLineWidth(100 * covered / limit);
        } else if (rawWidth > 0 && covered != rawWidth || covered > limit) {
            style.setLineWidth(covered);
        }
        refreshLayout(node, limit);

        markFormatChanged(node);
    }

    /**
     * 与 moveSeriesPoint 类似，但总是使用 applyBordersFiltered；
     * 向上移动首行边框时，位移受单元格缩进与段前间距之和限制。
     */
    public static void moveSeriesPointClamped(
            TextEditor controller, AppContext2 helper,
            float dy, PageLayout temp, float limit) {

        if (dy == 0) return;

        ContainerNode row  = (ContainerNode)temp.getContainer();
        ShapeNode node = (ShapeNode) row.getParent();
        DocumentModel doc = node.getDocument();
        PageLayout prev, temp1;
        int i, sp, first, last, len, n;
        if (dy > 0) {  //移动下面的边框向下
            prev = temp.getPrevious();
            if (prev != null) {      //有前一单元格
                i = prev.getRange().getLast(); //前一单元格范围的末位
                if (dy >= node.getRowHeight(i) - 2 ) {
                    sp = temp.getRange().getFirst();
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] delayed = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAtRowCol(i, sp);
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            delayed[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] slots = new PageLayout[n];
                        System.arraycopy(delayed, 0, slots, 0, n);
                        delayed = slots;
                    }
                    applyBordersFiltered(controller, doc, node, delayed, dy, limit);
                    return;
                }
            } else {    //没有前一单元格
                i = temp.getRange().getFirst();
                // With no previous cell, this reads the height at index first - 1. When first is 0
                // that index is -1.
                if (dy >= node.getRowHeight(i - 1) - 2 ) {
                    sp = temp.getRange().getFirst();
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] delayed = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAtRowCol(i, sp);
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            delayed[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] slots = new PageLayout[n];
                        System.arraycopy(delayed, 0, slots, 0, n);
                        delayed = slots;
                    }
                    applyBordersFiltered(controller, doc, node, delayed, dy, limit);
                    return;
                }

            }
        } else {    //将线向上移动
            sp = temp.getRange().getFirst();
            float limit1 = node.getRowHeight(sp);
            // Moving the first row's line upward is clamped rather than grouped. If the move
            // reaches the row height, dy is cut so the row keeps the cell's indent plus
            // space-before. For example, height 20 and minimum 6 give dy = -14.
            if (sp == 0) {  //向上移动第一行的线
                if (-dy >= limit1 - 2 ) {
                    TextStyle style21 = temp.getStyle();
                    float mnh = style21.getIndent() + style21.getSpaceBefore();
                    if (limit1 > mnh) {
                        dy = mnh - limit1;
                    }
                }
            } else {
                if (-dy >= limit1 - 2) {
                    first = node.getFirstRow();
                    last = node.getLastRow();
                    len = last - first + 1;
                    PageLayout[] divs = new PageLayout[len];
                    n = 0;
                    for (i = first; i <= last; i++) {
                        temp1 = node.getCellAtRowCol(i, sp);
                        if (temp1 != null && temp1.isLocked() && temp1.getRange().getFirst() == sp) {
                            divs[n++] = temp1;
                        }
                    }
                    if (n < len) {
                        PageLayout[] divs1 = new PageLayout[n];
                        System.arraycopy(divs, 0, divs1, 0, n);
                        divs = divs1;
                    }
                    applyBordersFiltered(controller, doc, node, divs, dy, limit);
                    return;
                }
            }

        }

        ObjectStyle style = node.getStyle();
        style.setMode((byte) 3);
        // This variant always resizes with shift set to false.
        node.resizeRange(controller, helper, dy, row.getIndex(), temp.getIndex(), false);

        float rawWidth = style.getLineWidth();
        float covered = node.getTotalSize();
        if (style.isAutoFit()) {
            /* 根据调整后的界线，更改百分比坐标 */
            style.setLineWidth(100 * covered / limit);
        } else if (rawWidth > 0 && covered != rawWidth || covered > limit) {

            style.setLineWidth(covered);
        }
        refreshLayout(node, limit);

        markFormatChanged(node);
    }

    /**
     * 在选区内平均分布边框。
     */
    public static void applyFillSeries(DocumentModel model, long[] kt, float limit) {
        ShapeNode node = TableHelper.getTableForRanges(model, kt);
        if (node == null) {
            return;
        }
        int[][] ranges;
        // A single pair that lies within one span selects every row of the table. Otherwise the
        // selection must form exactly one group, or the user is shown a message and nothing
        // changes.
        if (kt.length == 2 && TableHelper.isSameSpan(node, kt[0], kt[1], model)) {
            ranges = buildAllRanges(node);
        } else {
            int[][][] index = splitSpanGroups(model, node, kt);
            if (index.length > 1) {
                MessageBox.showMessage("w10049");
                return;
            }
            ranges = index[0];
        }
        // A selection that contains any merged cell is refused.
        if (!isRangeEditable(node, ranges)) {
            MessageBox.showMessage("w10049");
            return;
        }
        int[] fallback = filterMergeableRows(node, ranges);
        // When whole rows are selected and either no merge spans several rows or some rows cannot
        // be merged, the row heights are evened out instead.
        if (isFullRowRange(node, ranges)) {
            boolean singleRow = isSingleStacked(model, node);
            // Here fallback is shorter than ranges exactly when some selected rows were filtered
            // out as not mergeable.
            if (singleRow || fallback.length < ranges.length) {
                distributeEvenly(model, node, limit);
                return;
            }
        }
        // All edits are grouped in one batch, and the finally block always ends it, even if an
        // edit throws.
        try {
            model.beginBatch();
            long start, end;
            start = kt[0];
            end = kt[kt.length - 1];
            TextEvent fallback1 = newRangeAt(model, start, end - start, 4);
            TextEvent pending = null;
            if (model.isUndoEnabled()) {
                // A second event of the same span is created for undo, and the command with flag 0
                // is queued before any edit. Together with the command with flag 1 queued after
                // the edits, it brackets the change.
                pending = newRangeAt(model, start, end - start, 4);
                model.addUndo(new ActionCommand(node, pending, 9, 0));
            }
            int prev, cur;
            float sp;
            // Mergeable rows are walked from last to first. Neighbouring indices (difference 1)
            // are filled one row at a time. A gap (difference greater than 1) is handled as one
            // block from prev+1 to cur, but only if every row in it lines up column for column.
            for (int i = fallback.length - 1; i > 0; i--) {
                prev = fallback[i-1];
                cur = fallback[i];
                if (cur - prev == 1) { //上下相邻
                    // The target width is the average over the span. For example, widths summing
                    // to 300 across columns 2..4 give 300 / 3 = 100 per cell.
                    sp = sumColumnWidths(node, ranges[cur][0], ranges[cur][1], ranges[cur][2]) / (ranges[cur][2] - ranges[cur][1] + 1);
                    fillSegmentRecursive(model, node, ranges[cur][0], ranges[cur][1], ranges[cur][2], fallback1, pending, sp, limit);
                } else if (cur - prev > 1) {
                    if (areBlocksAligned(node, ranges, prev + 1, cur)) {
                        sp = sumColumnWidths(node, ranges[prev+1][0], ranges[prev+1][1], ranges[prev+1][2]) / (ranges[prev+1][2] - ranges[prev+1][1] + 1);
                        applyBorderRange(model, node, ranges[prev+1][0], ranges[cur][0], ranges[prev+1][1], ranges[prev+1][2], fallback1, pending, sp, limit);
                    }
                }
            }
            int prev1;
            // Index 0 is never reached by the loop above, so the first group is handled here. It
            // is filled row-wise when it is itself mergeable, or as a block ending at fallback[0]
            // when rows 0..prev1 are aligned.
            prev1 = fallback[0];
            if (prev1 == 0) {
                sp = sumColumnWidths(node, ranges[0][0], ranges[0][1], ranges[0][2]) / (ranges[0][2] - ranges[0][1] + 1);
                fillSegmentRecursive(model, node, ranges[0][0], ranges[0][1], ranges[0][2], fallback1, pending, sp, limit);
            } else if (areBlocksAligned(node, ranges, 0, prev1)) {
                sp = sumColumnWidths(node, ranges[0][0], ranges[0][1], ranges[0][2]) / (ranges[0][2] - ranges[0][1] + 1);
                applyBorderRange(model, node, ranges[0][0], ranges[prev1][0], ranges[0][1], ranges[0][2], fallback1, pending, sp, limit);
            }
            // Layout, undo and the update event are produced only when at least one segment was
            // recorded into the event. If nothing changed, the batch just closes.
            if (fallback1.getSegment() != null) {
                node.getStyle().setChanged(false);
                compactEmptyLines(model, node, fallback1, pending, true);
                rebuildMerges(model, node);
                refreshLayout(node, limit);
                TableHelper.adjustHeight(node, limit);
                if (model.isUndoEnabled()) {
                    model.addUndo(new ActionCommand(node, fallback1, 9, 1));
                }
                applyCellUpdate(model, node, fallback1);
            }
        } finally {
            model.endBatch();
        }
    }

    private static void distributeEvenly(DocumentModel doc, ShapeNode node, float width) {
        float total = node.getTotalSize();
        // The slot count minus one is the number of rows evened. For example, a total of 300 with
        // 4 slots gives 3 rows of 100.
        int leaves = node.getSlotCount() - 1;
        float height = total / leaves;
        boolean modified = false;
        for (int z = 0; z < leaves; z++) {
            // Only rows that differ from the target by more than 1 are rewritten, which avoids
            // churn from float rounding.
            if (Math.abs(node.getRowHeight(z) - height) > 1) {
                node.setRowHeightInternal(z, height);
                modified = true;
            }
        }
        if (modified) { node.getStyle().setChanged(false); }
        refreshLayout(node, width);
        markFormatChanged(node);
    }

    private static boolean isSingleStacked(DocumentModel doc, ShapeNode node) {
        Vector merges = TableHelper.getSheetAt(doc, node.getSheetIndex()).getTableVector();
        // A missing or empty merge list counts as single-stacked.
        if (merges == null) { return true; }
        int count = merges.size();
        if (count == 0) { return true; }
        // 只要有一个范围跨多行即返回 false
        for (int i = 0; i < count; i++) {
            CellRange cr = (CellRange) merges.get(i);
            if (cr.getCount() > 1) {
                return false;
            }
        }
        return true;
    }

    private static int[][] buildAllRanges(ShapeNode node) {
        int rowsNum = node.getSectionCount();
        int[][] ranges = new int[rowsNum][3];
        for (int i = 0; i < rowsNum; i++) {
            ranges[i][0] = i;
            ranges[i][1] = 0;
            int actualCount = node.getContainer(i).getChildCount();
            // The end column is childCount - 2, so the last child of each container is left out of
            // the range.
            ranges[i][2] = actualCount - 2;
        }
        return ranges;
    }

    private static boolean isRangeEditable(ShapeNode node, int[][] ranges) {
        int rowsNum = ranges.length;
        for (int i = 0; i < rowsNum; i++) {
            for (int j = ranges[i][1]; j <= ranges[i][2]; j++) {
                PageLayout cell = node.getCellRaw(ranges[i][0], j);
                if (cell.isMerged()) { return false; }
            }
        }
        return true;
    }

    private static boolean areBlocksAligned(ShapeNode node, int[][] ranges, int start, int end) {
        // A block made of one row is aligned by definition.
        if (start == end) { return true; }
        for (int k = start + 1; k <= end; k++) {
            if (!isBlockAligned(node, ranges, k)) { return false; }
        }
        return true;
    }

    private static boolean isBlockAligned(ShapeNode node, int[][] ranges, int i) {
        int curStart = ranges[i][1];
        int curEnd = ranges[i][2];
        int prevStart = ranges[i-1][1];
        int prevEnd = ranges[i-1][2];
        // Both ranges must cover the same number of columns, and each pair of cells must share
        // both range keys. Otherwise the rows are not treated as one block.
        int curCols = curEnd - curStart;
        int prevCols = prevEnd - prevStart;
        if (curCols != prevCols) { return false; }
        for (int k = 0; k <= curCols; k++) {
            PageLayout cellCur = node.getCellRaw(ranges[i][0], curStart + k);
            PageLayout cellPrev = node.getCellRaw(ranges[i-1][0], prevStart + k);
            CellRange rangeCur = cellCur.getRange();
            CellRange rangePrev = cellPrev.getRange();
            if (rangeCur.getKeyA() != rangePrev.getKeyA()
                    || rangeCur.getKeyB() != rangePrev.getKeyB()) {
                return false;
            }
        }
        return true;
    }

    /*
     * 递归调整行 ep 在 (is, ie) 范围内的边框，直到没有明显偏差；width 为该范围的平均宽度
     * */
    private static void fillSegmentRecursive(DocumentModel model, ShapeNode node, int ep, int is, int ie, TextEvent fallback, TextEvent pending, float width, float limit) {
        // A span with a single cell has no inner border to move, so recursion ends here.
        if (is == ie) { return; }
        float[] offsets = rowOffsets(node, ep, is, ie, width);
        if (!hasSignificantDelta(offsets)) { return; }
        int kx = offsets.length - 1;
        int px = ie;
        // This walks from the right end ie back toward is, pairing each cell with the matching
        // offset from the end of the array. The cell at index is is never visited, so its left
        // edge stays fixed.
        while ((px > is) && (kx >= 0)) {
            PageLayout cell = node.getCellRaw(ep, px);
            float pv = offsets[kx];
            // Offsets within half a unit are ignored so that rounding noise does not cause a
            // resize.
            if (Math.abs(pv) > 0.5f) {
                if (pv > 0) {
                    // A positive offset is applied only when the previous cell's weight is greater
                    // than the offset. A negative one is applied only when this cell's own weight
                    // is greater than its magnitude. This keeps a shift from consuming a whole
                    // neighbouring cell.
                    if (cell.getPrevious().getWeight() > pv) {
                        resizeLineBlock(model, node, cell, pv, fallback, pending, false);
                    }
                } else if (cell.getWeight() > -pv) {
                    shiftSegment(model, node, cell, pv, fallback, pending, limit);
                }
            }
            px--;
            kx--;
        }
        // Each pass adjusts the cells and then calls itself again; recursion stops only when
        // rowOffsets reports no delta that hasSignificantDelta counts. If an adjustment is skipped
        // because a neighbour's weight is too small, the same offsets can come back on the next
        // pass, so termination depends on those helpers.
        fillSegmentRecursive(model, node, ep, is, ie, fallback, pending, width, limit);
    }

}
