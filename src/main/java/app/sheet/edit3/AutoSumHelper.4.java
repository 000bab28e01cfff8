package app.sheet.edit3;

import game.commonkit.CellAttributes3;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.border2.CursorFinder;
import app.border.BorderUtil;
import app.sheet.edit4.RangeEditor;
import app.commands.ActionCommand;
import app.commands.CellRefAction;
import app.sheet.flow.TextFrame;
import app.layout.flow.GeometryUtil;
import app.layout.flow.LayoutRow;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.editor.dispatch.Dispatch;
import app.draw.style.BorderStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.ContainerNode;
import app.layout.page.TextStyle;
import app.layout.pagestate.TextFlowEditor;
import app.model.text.core.DocumentModel;
import app.model.text.core.TextRun;

import java.awt.Color;
import java.util.ArrayList;

public class AutoSumHelper {

    public static void updateToolbarState(TextEditor editor, boolean isSelecting)
    {
        AppContext2 c = editor.getContext();
        if (c == null) {
            return;
        }
        BorderResolver.enabled = true;
        int type;
        if(!isSelecting)
            type = BorderResolver.classifyEditAction(editor, (byte) 1);
        else
        {
            if (editor.findSelectionLayer() == null)
                type = -1;
            else
                type = editor.getSelectionLayer().getSelectType();
        }
        if(isSelecting && type == -1)
        {
            ISolidObject[] objs = editor.getMediator().getSelectedObjects();
            if(editor.actionTable() == null
                    && objs != null)
            {
                if(AutoSumHelper.getSingleSelectedData(objs) != null)
                    editor.getSelectionLayer().setSelectType(31);
                c.getActionManager().setState(820, 0);
                return;
            }
            if(editor.getSelections() == null)
            {
                ShapeNode table = null;
                if(DocumentViewUtils.hasListItems(editor.getDocument()))
                    table = TableHelper.getTableAt(EditorHelper.findParagraphStart(editor.getDocument(),
                            editor.getCaret().getPosition(), -2) - 1, editor.getDocument());
                if(table == null)
                {
                    if(editor.findSelectionLayer() != null)
                        editor.getSelectionLayer().setSelectType(28);
                    c.getActionManager().setState(820, 0);
                } else if(table.isProtected())
                {
                    editor.getSelectionLayer().setSelectType(32);
                    c.getActionManager().setState(820, 0);
                } else
                {
                    editor.getSelectionLayer().setSelectType(30);
                    c.getActionManager().setState(820, 2);
                }
            } else
            {
                // If only one of the cached arrays is null, the next branch indexes it at [0] and
                // throws; both arrays are set together only in fillCellColor.
                if(BorderResolver.cachedOwners == null && BorderResolver.cachedBlocks == null)
                {
                    editor.getSelectionLayer().setSelectType(-1);
                    c.getActionManager().setState(820, 0);
                } else if(BorderResolver.cachedOwners[0] == null && BorderResolver.cachedBlocks[0] != null)
                {
                    // A non-null selection array is read here as a count in sel[0] followed by
                    // start/end pairs; index 2*sel[0]+1 is the end of the last pair, e.g. sel[0]=2
                    // reads sel[5].
                    long sel[] = editor.getSelections();
                    // Only when the cached block ends exactly at the last selected position is the
                    // selection typed 33; any other end falls back to 28.
                    if(BorderResolver.cachedBlocks[0].getEnd() == sel[(int)(2 * sel[0] + 1)])
                        editor.getSelectionLayer().setSelectType(33);
                    else
                        editor.getSelectionLayer().setSelectType(28);
                    c.getActionManager().setState(820, 0);
                } else if(BorderResolver.cachedOwners[0] != null && BorderResolver.cachedBlocks[0] == null || BorderResolver.cachedOwners[0] != null && BorderResolver.cachedBlocks[0] != null)
                {
                    editor.getSelectionLayer().setSelectType(29);
                    c.getActionManager().setState(820, 2);
                } else
                    c.getActionManager().setState(820, 0);
            }
        } else if(type != 4 && type != 0 && type != 5)
        {
            if(type == 2)
                c.getActionManager().setState(820, 2);
            else if(type == 3)
                c.getActionManager().setState(820, 3);
            else if(type == 6 ||
                    type == 10 ||
                    type == 8 ||
                    type == 7 ||
                    type == 9)
                c.getActionManager().setState(820, 1);
            else if(type == 1)
            {
                if(c.getSelectionState().selectCanvas == -1 &&
                        c.getSelectionState().selectAutoShape == -1 &&
                        c.getSelectionState().selectTextBox == -1 &&
                        c.getSelectionState().selectInkMark == -1 &&
                        c.getSelectionState().selectFunctionGraph == -1)
                    c.getActionManager().setState(820, 1);
                else
                    c.getActionManager().setState(820, 0);
            }
        } else
            c.getActionManager().setState(820, 0);
    }


    /**
     * 平均分布行高
     * @param editor
     */
    public static void applyColumnWidthToTable(TextEditor editor, ShapeNode table)
    {
        applyColumnWidth(editor, table,editor.getSelections());
    }

    /**
     * 平均分布行高
     * @param editor
     */
    public static void applyColumnWidthToSelection(TextEditor editor)
    {
        long[] sels = editor.getSelections();
        ShapeNode table = null;
        if(sels == null){
            table = TableHelper.getTableAt(editor.getCaretStart(), editor.getDocument());
        }else{
            table = BorderResolver.findOwnerItem(editor.getDocument(), sels);
        }
        applyColumnWidth(editor, table, sels);
    }
    /**
     * 行高
     * @param editor
     * @param table
     * @param sels
     */
    public static void applyColumnWidth(TextEditor editor, ShapeNode table, long[] sels)
    {
        if (table == null) return;
        // A table with one child row has nothing to distribute over, so the warning is shown
        // instead.
        if(table.getChildCount() == 1)
        {
            MessageBox.show("w10017");	//$NON-NLS-0$
            return;
        }
        float height = 0;
        int params = 0;
        if(sels != null)
            params = (int) sels[0];
        DocumentModel doc = editor.getDocument();
        TextFrame helper = (TextFrame)CursorFinder.findFrame(editor, table.getEnd() - 1);

        if ( params == 1)
        {
            PageLayout cell = table.getCellAt(sels[2], doc);
            if ( cell == null ) return;
            ContainerNode row = table.getRowAt(sels[2], doc);
            // A single-pair selection that stays inside one cell is treated like no selection, so
            // every row of the table is evenly sized.
            if ( cell.contains(sels[3]) )
                params = 0;
            else if ( cell.getEnd() == sels[3] ||
                    row.contains(sels[3]) ||
                    row.getEnd() == sels[3])
            {
                MessageBox.show("w10017");	//$NON-NLS-0$
                return;
            }
        }
        int start = params == 0 ? 0 :
                table.getRowAt(sels[2], doc).getIndex();
        // With one pair, the end row is looked up at sels[3] - 1 because the end offset is
        // exclusive; sels[2*params+1] is the end of the last pair.
        int end = params == 0 ? table.getRowCount() - 1
                : table.getRowAt(sels[2 * params + 1] - 1, doc).getIndex();
        int count = end - start + 1;
        float[] rowsHeight = null;
        float avgHeight = 0;
        float optRowsHeight[] = new float [count];	//最适合的高度.
        float setRowsHeight[] = new float [count];
        ContainerNode[] rows = new ContainerNode[count];
        // View mode 2 measures rows from their laid-out heights; other modes read stored and
        // fitted heights from the geometry helpers.
        if (editor.getContext() != null && editor.getContext().getViewMode() == 2)
        {
            float actRowsHeight[] = new float [count];	//实际的高度。
            int rowCount = table.getChildCount();	//总行数.
            for(int i = 0; i < count; i ++) {
                rows[i] = table.getRow(start);
                LayoutRow r = (LayoutRow) helper.getRow(start);
                optRowsHeight[i] = r.getHeight();
                // The last row gets a different gap, since the flag passed is true only when start
                // is the final row index.
                actRowsHeight[i] = r.getContentHeight() + helper.getLayoutHelper().getRowGap(r,
                        start == rowCount - 1);
                // start is advanced in the loop, so after it the value no longer names the first
                // selected row.
                start++;
                avgHeight += optRowsHeight[i];
            }
            // The target is the mean of the current heights, raised to the tallest content height
            // so no selected row is cut; e.g. heights 20 and 40 with content 45 give 45.
            height = avgHeight / count;
            for(int i = 0; i < count; i ++) {	//选中行的最大的高度。
                height = height > actRowsHeight[i]? height : actRowsHeight[i];
            }
        }
        else
        {
            rowsHeight = GeometryUtil.getRowHeights(helper, start, end);
            float[] fitRowsHeight = GeometryUtil.getFittedRowHeights(helper, start, end);
            for(int i = 0; i < count; i++)
            {
                rows[i] = table.getRow(start);
                // Height mode 1 keeps the row's stored height as the floor; other rows use their
                // current measured height.
                if(rows[i].getAttributes().getHeightMode() == 1)
                {
                    setRowsHeight[i] = rows[i].getAttributes().getHeight();
                }
                else
                {
                    setRowsHeight[i] = rowsHeight[i];
                }
                avgHeight += fitRowsHeight[i];
                start++;
            }
            // Here the mean of the fitted heights is raised to the largest floor, e.g. fitted 10
            // and 30 with a floor of 25 gives 25.
            height = avgHeight / count;
            for(int i = 0; i < count; i++)
            {
                height = height < setRowsHeight[i] ? setRowsHeight[i] : height;
            }
        }
        for(int i = 0; i < count; i ++)
        {
            CellRange merge = rows[i].getMergeRange();
            int RowSpan = merge.getRowSpan();
            int startRow = merge.getFirstRow();
            // A row merged across several rows splits the target among them, e.g. height 60 over a
            // span of 3 sets 20 on each of 3 rows starting at the merge's first row.
            if(RowSpan > 1)
            {
                float heightS = height / RowSpan;
                for (int r = 0; r < RowSpan; r ++)
                    table.setRowHeight(startRow ++, heightS);
            }else
                table.setRowHeight(startRow, height);
        }
        RangeEditor.markFormatChanged(table);
        return ;
    }

    public static void applyRangeFormat(TextEditor editor, ShapeNode table)
    {
        DocumentModel doc = editor.getDocument();
        long[] sel = editor.getSelections();
        if (table == null)return;
        TextFlowEditor helper = CursorFinder.findEditor(table, editor);
        if (helper == null)return;
        RangeEditor.applyFillSeries(doc, sel , helper.getFillData());
    }

    public static void applyRangeFormatToSelection(TextEditor editor)
    {
        DocumentModel doc = editor.getDocument();
        long[] sels = editor.getSelections();
        if(sels == null)
        {
            ShapeNode table =TableHelper.getTableAt(editor.getCaretStart(), doc);
            // isHeaderOnly reads the row count at once, so a caret outside any table, giving a
            // null table, fails here.
            if(AutoSumHelper.isHeaderOnly(table))
            {
                MessageBox.show("w10049");	//$NON-NLS-0$
                return;
            }
            ShapeNode owner = BorderResolver.findOwnerItem(doc, (editor).getCellSelections());
            long[] trueRanges = BorderResolver.getSelectionRanges(editor);
            TextFlowEditor helper = CursorFinder.findEditor(owner, editor);
            if (helper != null)
                RangeEditor.applyFillSeries(doc, trueRanges, helper.getFillData());
        }else
        {
            ShapeNode owner = BorderResolver.findOwnerItem(doc, sels);
            long[] trueRanges = BorderResolver.getSelectionRanges(editor);
            TextFlowEditor helper = CursorFinder.findEditor(owner, editor);
            // The warning shows when the owner table exists and no range is partial, so applying
            // the fill series needs a selection that crosses cells.
            if(owner != null && !isPartialMerge(editor, owner, trueRanges))
            {
                MessageBox.show("w10049");
                return;      //$NON-NLS-0$
            }
            if (helper != null)
                RangeEditor.applyFillSeries(doc, trueRanges,
                        CursorFinder.findEditor
                                (owner, editor).getFillData());
        }
        return ;
    }
    /**
     * Returns true when the border state is 4, 2 or 9, or when state 3 has some range spanning
     * more than one cell.
     */
    public static boolean isPartialMerge(TextEditor context, ShapeNode headerTable, long ranges[])
    {
        int itemType = BorderResolver.getBorderState(context);
        if(itemType == 3)
        {
            DocumentModel doc = context.getDocument();
            int i = 0;
            // ranges holds start/end pairs; each pair is tested on whether its start and its last
            // position (end - 1) fall in different cells.
            for(int cnt = ranges.length; i < cnt; i += 2){
                if(headerTable.getCellAt(ranges[i], doc) != headerTable.getCellAt(ranges[i + 1] - 1, doc))
                    return true;
            }
        }
        if(itemType == 4 || itemType == 2 || itemType == 9)
            return true;
        return false;
    }

    public static boolean isHeaderOnly(ShapeNode header)
    {
        int rows = header.getRowCount();
        boolean isHeader = false;
        // A single-row table counts as header-only just by its header type being 2.
        if(rows == 1)
        {
            if(header.getHeaderType() == 2)
                isHeader = true;
            return isHeader;
        }
        // Scans from the last row upward; the result is true only when every row has exactly two
        // children, reaching row 0 without a break.
        for(int i = rows - 1; i >= 0; i --){
            if(header.getRow(i).getChildCount() != 2)
                break;
            if(i == 0)
                isHeader = true;
        }
        return isHeader;
    }


    public static AttributeSet2 fillCellColor(TextEditor editor, Color clr)
    {
        DocumentModel doc = editor.getDocument();
        // A null colour encodes as 0; any other colour is packed into one int effect value with
        // white as its paired colour.
        int color = clr == null ? 0 : CellAttributes3.encodeEffect(Dispatch.getAttributeContext(editor.getDocument()), 268435479, -1, 0, -1, null, Color.WHITE, -1, null,clr, 0);
        int selectType = 0;
        long[] sels = ((CaretPainter)editor.getCaret()).getSelectedRanges();
        if (sels == null) {
            ShapeNode table = TableHelper.getTableAt(editor.getCaretStart(), doc);
            if (table == null) return null;
            PageLayout cell = table.getCellAt(editor.getCaretStart(), doc);
            // The whole cell is recorded for undo before its fill changes, so undoing restores the
            // colour of every run in it.
            long[] range = {cell.getStart(), cell.getEnd()};
            if (doc.isUndoEnabled())
                doc.addUndo(new ActionCommand(table, range, 12));
            cell.getAttributes().setFillColor(color);
            RangeEditor.updateRangeGroups(table, range);
        } else {
            // 查找表格的owner
            if (BorderResolver.cachedOwners == null) {
                BorderResolver.cachedOwners = new ShapeNode[1];
                BorderResolver.cachedBlocks = new ShapeNode[1];
            }
            switch (BorderResolver.compareObjectRange(doc, null,
                    BorderResolver.cachedOwners,
                    BorderResolver.cachedBlocks, sels[0],
                    sels[sels.length - 1] - 1)) {
                case 0 :
                    BorderResolver.cachedOwners[0] = TableHelper.getTableAt(sels[0], doc);
                    if (BorderResolver.cachedOwners[0] == null) {
                        selectType = 0;
                    } else if (BorderResolver.cachedOwners[0].getCellAt(sels[0],
                            doc).getStart() != sels[0] ||
                            (BorderResolver.cachedOwners[0].getCellAt(sels[0],
                                    doc).getEnd() != sels[1]
                                    && BorderResolver.cachedOwners[0].getCellAt(sels[0],
                                    doc).getEnd() - 1 != sels[1])) {
                        // When the first run reaches past the first range's end, the selection
                        // lies inside a single run and is treated as type 0.
                        if (doc.getRunAt(sels[0]).getEnd(doc) > sels[1]) {
                            selectType = 0;
                        } else {
                            selectType = 1;
                        }
                    } else {
                        selectType = 2;
                    }
                    break;
                case 1 :

                    BorderResolver.cachedBlocks[0] = (ShapeNode) BorderResolver.cachedBlocks[0].getParent();
                    if (BorderResolver.cachedBlocks[0] == null) {
                        selectType = 0;
                    } else {
                        selectType = 1;
                    }
                    break;
                case 2 :
                    BorderResolver.cachedOwners[0] = (ShapeNode) BorderResolver.cachedOwners[0].getParent();
                    if (BorderResolver.cachedOwners[0] == null) {
                        selectType = 0;
                    } else {
                        selectType = 1;
                    }
                    break;
                case 3 :

                    BorderResolver.cachedOwners[0] = (ShapeNode) BorderResolver.cachedOwners[0].getParent();
                    if (BorderResolver.cachedOwners[0] == null) {
                        selectType = 0;
                    } else {
                        selectType = 1;
                    }
                    break;
                case 4 :
                    selectType = 2;
                    break;
                default :
                    break;
            }
            // Types 0 and 1 are handled as a shaded line range and returned early; only type 2
            // writes cell fill colours.
            if (selectType == 0 || selectType == 1) {
                BorderStyle style = createShadedView(doc, clr, selectType);
                return BorderUtil.applyLineRange(style, editor, editor.getSelections());
            }
            applyToRanges(doc, editor.getSelections(), color);
            if(BorderResolver.cachedOwners[0] != null){
                int[] type = BorderResolver.cachedOwners[0].getStyle().getStyleIds();
                long[] ranges = editor.getSelections();
                // Table style ids in 1..105 also take the fill colour when the first two pairs
                // begin one past the table start and end at the table end.
                if(type[0] <= 105 && type[0] > 0){
                    if(ranges.length > 3
                            && ranges[0] == BorderResolver.cachedOwners[0].getStart() + 1
                            &&  ranges[3] == BorderResolver.cachedOwners[0].getEnd()){
                        BorderResolver.cachedOwners[0].getStyle().setFillColor(color);
                    }
                }
            }
            return null;
        }
        return null;
    }

    public static void autoAdjustTable(TextEditor editor, int resizeType, boolean showLayout)
    {
        ShapeNode table = null;
        long [] sels = editor.getSelections();
        DocumentModel doc = editor.getDocument();
        if(sels == null){
            table = TableHelper.getTableAt(editor.getCaretStart(), doc);
        }else{
            table = BorderResolver.findOwnerItem(doc, sels);
        }
        if(table == null)
            return;
        DocumentModel document = editor.getDocument();
        if (document.isUndoEnabled())
            document.addUndo(new CellRefAction(table));
        String name = null;
        switch(resizeType)
        {
            case 0:
                name = "根据内容自动调整表格";
                break;

            case 1:
                name = "根据窗口自动调整表格";
                break;

            case 2:
                name = "自动调整固定列宽";
                break;
        }
        // The selection is rebuilt as one pair covering the whole table, in the count-then-pairs
        // layout, before auto-fit runs.
        sels = new long[]{1, 0, table.getStart(), table.getEnd()};
        int align = EditorHelper.getCellAlignment(document);
        // Alignment 4 stops the resize, but after the undo entry was already added.
        if(align == 4) return;
        if(SelectionUtil.applyAutoFit(editor, align, sels))
        {
            RangeEditor.markFormatChanged(table);
            // name is set only for resize types 0 to 2; other types skip the stack mode and the
            // action name.
            if(name != null)
            {
                RangeEditor.setChartStackMode(table, resizeType, true);
                if(showLayout)
                {
                    editor.setActionName(name);
                }
            }
            return;
        }
    }

    public static void applyBorderStyle(TextEditor editor, ShapeNode table, byte bordertype, byte lineType) {
        if (table == null) return;
        long[] sels = ((CaretPainter)editor.getCaret()).getSelectedRanges();
        if (sels == null)
            sels = new long[]{editor.getCaretStart(), editor.getCaretEnd()};
        // A plain two-value start/end is turned by buildRun into the per-row pair form the range
        // code expects.
        if(sels.length == 2)
            sels = BorderResolver.buildRun(sels[0], sels[1], table);
        applyBorderToRange(editor, table, sels, bordertype, lineType);
    }
    public static void applyBorderToSelection(TextEditor editor, byte bordertype, byte lineType)
    {
        long[] sels = ((CaretPainter)editor.getCaret()).getSelectedRanges();
        if(sels == null)
            sels = new long[] { editor.getCaretStart(), editor.getCaretEnd()};
        int len = sels.length;
        ShapeNode table = null;
        if(sels[0] == sels[1])
        {
            table = TableHelper.getTableAt(sels[0], editor.getDocument());
        }
        else
        {
            table = BorderResolver.findOwnerItem(editor.getDocument(), editor.getSelections());
            if(len == 2)
                sels = BorderResolver.buildRun(sels[0], sels[1], table);
        }
        if (table == null) return;
        applyBorderToRange(editor, table, sels, bordertype, lineType);
    }
    public static void applyBorderToRange(TextEditor editor, ShapeNode table, long[] sels, byte bordertype, byte lineType)
    {
        DocumentModel doc = editor.getDocument();
        CellFormat style = doc.getCellFormat();
        AttributeSet2 set = new AttributeSet2();
        int len = sels.length;
        // The position class of the first run is kept so resolveBorderType can flip the side for
        // runs whose position differs.
        int border = style.getPosition( doc.getRunAt(sels[0]));
        PageLayout cell;
        if(len != 2)
        {
            for(int i = 0; i < len; i += 2)
            {
                long begin = sels[i];
                long end = sels[i + 1];
                ContainerNode row = table.getRowAt(begin, doc);
                PageLayout first = table.getCellAt(begin, doc);
                PageLayout last = table.getCellAt(end - 1, doc);
                int start = first.getIndex();
                int endCol = last.getIndex();
                // A filler cell at the end of a row is not counted, so the last real cell is the
                // one before it.
                if(last.isFiller())
                {
                    endCol--;
                    cell = table.getCellAt((end - 1) - 1,doc);
                }
                int z = endCol - start + 1;
                for(int j = 0; j < z; j++)
                {
                    cell = row.getCell(start++);
                    if(!(cell).isFiller() && (cell).isVisible())
                        ((cell.getAttributes())).setBorderLines(resolveBorderStyle(cell.getAttributes(), lineType));
                    applyCellBorder(doc, cell, style,set, border, bordertype);
                }
            }
            return;
        }
        cell = table.getCellAt(sels[0], doc);
        if(cell.getEnd() < sels[1]){
            // A selection covering exactly the whole table applies the border to every cell of
            // every row.
            if(table.getStart() == sels[0] && table.getEnd() == sels[1])
            {
                int rowCount = table.getRowCount();
                for(int i = 0; i < rowCount; i++)
                {
                    ContainerNode row = table.getRow(i);
                    int colCount = row.getChildCount();
                    for(int j = 0; j < colCount; j++)
                    {
                        cell = row.getCell(j);
                        if(!(cell).isFiller() && (cell).isVisible())
                            ((cell.getAttributes())).setBorderLines(resolveBorderStyle(cell.getAttributes(), lineType));
                        applyCellBorder(doc, cell, style, set, border, bordertype);
                    }
                }
                return;	// applying style to whole table.
            }
            ContainerNode row = table.getRowAt(sels[0], doc);
            int start = row.getIndex();
            PageLayout last = table.getCellAt(sels[1] - 1, doc);
            int startCol = cell.getIndex();
            int endCol = last.getIndex();
            if(last.isFiller())
                endCol--;
            int num = endCol - startCol + 1;
            for(int j = 0; j < num; j++)
            {
                cell = table.getCell(start, startCol++);
                if(!(cell).isFiller() && (cell).isVisible())
                    ((cell.getAttributes())).setBorderLines(resolveBorderStyle(cell.getAttributes(), lineType));
                applyCellBorder(doc, cell, style, set, border, bordertype);
            }
        }else{
            ( cell.getAttributes()).setBorderLines(resolveBorderStyle(cell.getAttributes(), lineType));
            applyCellBorder(doc, cell, style, set, border, bordertype);
            ISolidObject[] objs = editor.getMediator().getSelectedObjects();
            if(objs != null && objs[0] != null &&
                    (objs[0].getObjectType() == 0 ||
                            objs[0].getObjectType() == 24
                            ||objs[0].getObjectType() == 1)){
                editor.getMediator().deSelectAll();

            }
            // The caret is moved onto the single cell in every view type except 14.
            if(doc.getViewType() != 14)	{
                editor.getCaret().select(new long[]{cell.getStart(), cell.getEnd()},
                        0);
            }
        }
    }
    private static void applyCellBorder(DocumentModel doc, PageLayout cell, CellFormat style, AttributeSet2 set,
                                        int posStyle, byte bordertype) {

        // A cell with more than one child is walked item by item; items of kind 0 are nested
        // tables and are handled cell by cell.
        if(cell.getChildCount() != 1)
        { // 递归
            ArrayList tables = cell.getItems();
            for(int h = tables.size() - 1; h >= 0; h --)
            {
                TextRun cellItem = (TextRun)tables.get(h);
                if(cellItem.getKind(doc) == 0)
                {
                    ShapeNode cellTable = TableHelper.createTableFromCell(cellItem, doc);
                    for(int c = cellTable.getChildCount() - 1;c >= 0;c--)
                    {
                        ContainerNode cellRow = cellTable.getRow(c);
                        for(int i= cellRow.getChildCount() - 1; i >= 0; i--){
                            applyCellBorder(doc, cellRow.getCell(i), style, set, posStyle, bordertype);
                        }
                    }
                }else
                {
                    // 根据上下文确定边框
                    style.setBorderType(set, resolveBorderType(cellItem, style, posStyle,bordertype));
                    doc.setAttributes(cellItem.getStart(doc), cellItem.getLength(doc),
                            set);
                }
            }
        } else
        {
            long begin = cell.getStart();
            style.setBorderType(set, resolveBorderType(doc.getRunAt(begin), style, posStyle, bordertype));
            doc.setAttributes(begin, (cell.getEnd()	- begin), set);
        }
    }


    /**
     * When the run's position differs from the reference, border types 0 and 2 are swapped; every
     * other type passes through.
     */
    protected static int resolveBorderType(TextRun pos, CellFormat style, int posStyle, int bordertype)
    {
        if(style.getPosition(pos) != posStyle)
        {
            if(bordertype == 0) {
                bordertype = 2;
            } else if(bordertype == 2) {
                bordertype = 0;
            }
        }
        return bordertype;
    }

    /**
     * For merge types 1 and 3, line types 0 and 2 trade places, while line type 1 is kept.
     */
    protected static int resolveBorderStyle(TextStyle paraStyle, int lineType)
    {

        byte value = paraStyle.getMergeType();
        if(value == 1 || value == 3)
        {
            if(lineType != 1)
                lineType = lineType == 2 ? 0 : 2;
        }
        return lineType;
    }

    public static long  autoFitRange(TextEditor editor, boolean showLayout
    )
    {
        // A locked editor returns -2 without touching the document.
        if (editor.isLocked()) return -2;
        long begin = BorderResolver.getSelectionRanges(editor)[0];
        long end = RangeEditor.shiftAt(editor, editor.getDocument(), begin,showLayout);
        return end;

    }

    public static boolean isFullRows(TextEditor controller, long[] sel, ShapeNode table)
    {
        DocumentModel doc = controller.getDocument();
        // A selection that matches the range test is never reported as full rows, and isFullCells
        // likewise excludes full rows.
        if(BorderResolver.matchesRange(controller, sel, table))
            return false;
        long begin = sel[0];
        long end = sel[sel.length - 1];
        ContainerNode low = table.getRowAt(begin, doc);
        ContainerNode high = table.getRowAt(end - 1, doc);
        // Full rows means the first offset opens its row and the last end closes its row, each end
        // being exclusive.
        if(low.getStart() == begin && high.getEnd() == end)
            return true;
        return false;
    }

    public static boolean isFullCells(TextEditor controller, long[] sel, ShapeNode table)
    {
        DocumentModel doc = controller.getDocument();
        if(isFullRows(controller, sel, table))
            return false;
        long begin = sel[0];
        long end = sel[sel.length - 1];
        PageLayout low = table.getCellAt(begin, doc);
        PageLayout high = table.getCellAt(end - 1, doc);
        if(low.getStart() == begin && high.getEnd() == end)
            return true;
        return false;
    }

    public static boolean isRangeStart(TextEditor controller, ShapeNode table, long beginPos)
    {
        DocumentModel doc = controller.getDocument();
        ContainerNode row = table.getRowAt(beginPos, doc);
        if(row.getStart() == beginPos)
            return true;
        return false;
    }

    public static int getCellIndex(TextEditor context)
    {
        long pos = context.getCaretStart();
        ShapeNode table = TableHelper.getTableAt(pos, context.getDocument());
        // This assumes the caret is inside a table; a null table throws here.
        return table.getCellAt(pos, context.getDocument()).getIndex();
    }
}
