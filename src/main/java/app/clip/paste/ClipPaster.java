/*
 * Builds a clipboard item from a selection inside a document table, and applies pasted table
 * content back into a document. Copying walks each selected range's cells and records tab- and
 * newline-separated plain text. It copies cell, row, column and merge data into the item's own
 * sheet model, relative to the top-left selected cell, then attaches a CellGrid holding per-cell
 * nodes, widths and table attributes. Pasting reads a mode number from that grid, runs lock,
 * protection and content-control checks, removes or clears cells, relayouts and moves the caret.
 * Selection arrays share one layout: element 0 holds the range count and start/end pairs begin at
 * element 2.
 */
package app.clip.paste;

import game.commonkit.ReflectUtil;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.doc.layout.DocumentHelper2;
import app.contentcontrol.ContentControls;
import app.doc.edit.control.ProtectionChecker;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.style2.ObjectNode;
import app.style2.SheetClipHelper;
import app.style2.WpDocument;
import app.doc.view.CaretUpdater;
import app.editor.input.DocumentViewUtils;
import app.attrs.FtRangeAttr;
import app.editor.attr.FtTableElement;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.layout.pagestate.TextFlowEditor;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.format2.CellStyle2;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.layout.align.BorderApplier;
import app.sheet.style.StyleUtil;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.TableObject;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 表格剪贴板操作：从文档中表格的选区生成剪贴板项 ({@link ClipItem})，
 * 以及把剪贴板中的表格内容粘贴到文档中。
 *
 * @see ClipItem
 * @see CachedLayoutEngine
 */
public class ClipPaster
{

    /**
     * 根据文档中表格的选择区域构建剪贴板项。
     *
     * @param range 选择区域数组，{@code range[0]} 为区域个数，区域从下标2开始成对存放
     * @param doc   文档模型
     * @param view  编辑器视图，可为null
     * @return 构建好的剪贴板项，失败时返回null
     * @see #fillClipItem(long[], DocumentModel, TextEditor, ClipItem)
     */
    public static ClipItem buildClipItem(long[] range, DocumentModel doc, TextEditor view)
    {
        // Passing null makes fillClipItem create a fresh item from the owning application's
        // clipboard.
        return fillClipItem(range, doc, view, null);
    }

    /**
     * 填充剪贴板项（ClipItem），将指定区域的表格数据收集到ClipItem中。
     * <p>
     * 收集选中区域内的单元格数据、样式属性、行列信息及纯文本内容，
     * 并处理合并单元格。
     * </p>
     *
     * @param range  选择区域数组，{@code range[0]} 为区域个数，区域从下标2开始成对存放
     * @param doc    文档模型，包含源表格
     * @param view   编辑器视图，可为null
     * @param result 待填充的目标剪贴板项，传null时自动创建
     * @return 填充后的剪贴板项，失败时返回null
     */
    public static ClipItem fillClipItem(long[] range, DocumentModel doc, TextEditor view, ClipItem result)
    {
        // The document is suspended before ranges are read; a successful fill ends by calling
        // setSuspended(doc, true).
        DocumentHelper2.suspendAll(doc);
        // pos is one past the last used index of the array. With range[0] = 2, pos is 6, the pairs
        // sit at (2,3) and (4,5), and range[pos - 1] is the end of the last range.
        int pos = ((int) range[0] + 1) * 2;
        // Range ends are exclusive, so subtracting 1 gives the last offset inside the selection,
        // which locates the table. When no table is found there, nothing is copied.
        long position = range[pos - 1] - 1;
        ShapeNode pld = TableHelper.getTableAt(position, doc);
        if (pld == null)
        {
            return null;
        }
        // When the active model is a sheet, the application comes from that sheet; otherwise it
        // comes from the model's binder.
        AppContext2 app = doc.getActiveModel() instanceof SheetModel2
                ? ((SheetModel2) doc.getActiveModel()).getSheet().getAppContext()
                : doc.getActiveModel().getBinder().getOwnerApp();

        if (result == null)
        {
            result = app.getClipBoard().createClipItem(app);
        }
        // src is the table's source sheet, and every later cell, row, column and attribute copy
        // reads from it.
        SheetModel2 src = TableHelper.getSheetAt(doc, pld.getSheetIndex());
        result.setSourceBinderName(src.getBinder().getTitle());
        result.setSourceSheetID(doc.getSheetAt(range[2]).getId());
        result.setSourceApplicationType(app.applicationType);
        result.setSourceObjectType(5);
        // The item owns its own data binder. Its active sheet model sdd receives every copied
        // cell, so it is mutated from here on.
        Document2 sd = result.getDataBinder();
        sd.setSelection(range);
        SpreadsheetView sss = sd.getActiveSheet();

        // When the binder has no active sheet view yet, one is created by reflection, with the
        // binder as the constructor argument.
        if (sss == null)
        {
            sss = (SpreadsheetView) ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", sd);
        }
        SheetModel2 sdd = sss.getActiveSheet(); // 拷贝过程中会修改这个对象
        DoorData dd = sdd.getDoorData();
        DoorData rdd = dd.getBookData().getSheetData(doc.getActiveSheet().getId());
        // The link info's source id is set to the size of the active sheet's data in the book.
        dd.getLinkInfo().setSourceId(rdd.size());

        // 复制源表编号为203的属性数组
        Object[] ob = src.getDoorData().getAllAsArray(203);

        if (ob != null)
        {
            // A cloned array is stored, so replacing entries in the clipboard copy leaves the
            // source sheet's array untouched.
            dd.setAllFromArray(203, (Object[]) ob.clone());
        }

        //把源表的systemAttr也复制
        if (DoorsUtil.isValid(src.getSystemAttr()))
        {
            // The system attribute is copied between the two attribute tables only when the source
            // value is valid.
            sdd.setSystemAttr(AttrTable.copyAttr(src.getBinder().getAttrTable(), sdd.getSheet().getSharedAttrs(), 268435484, src.getSystemAttr(), 0));
        }

        // The minimums start at Integer.MAX_VALUE and the maximums at 0, so the first kept cell
        // sets them. When no cell is kept they stay that way, which the guards after the root
        // array handle.
        int minRow = Integer.MAX_VALUE;               //最小的行
        int minCol = Integer.MAX_VALUE;               //最小的列
        int maxRow = 0;               //最大的行
        int maxCol = 0;               //最大的列
        ArrayList rows = new ArrayList();               //存放剪贴板所选的单元格对象
        ArrayList verRange = new ArrayList();            //纵向合并的范围
        StringBuffer buffer = new StringBuffer();    //制表符分开的纯文本内容

        // Holds indices into rows, the list of kept cells. The node built for each such cell gets
        // one extra character. Entries are added only for cut-cell document types.
        ArrayList emptyRows = new ArrayList();        //遇到无单元格的段时记录的单元格序号

        boolean cutCell = EditorHelper.isCutCellDocType(doc.getDocType());
        // eRow tracks the highest start row among single-row cells that have content. plusRow
        // counts kept cells from -1, so the first kept cell gets 0 and matches its index in rows
        // across all ranges.
        int eRow = -1;
        int plusRow = -1;
        for (int i = 2; i < pos; i += 2)
        {
            // Returns the cell layouts of one range and appends vertical merge regions touching it
            // to verRange.
            ArrayList rr = PasteHelper.collectCells(range[i], range[i + 1], verRange, pld, doc);

            int count = rr.size();
            for (int j = 0; j < count; j++)
            {
                PageLayout row = (PageLayout) rr.get(j);
                // Full entries are dropped from the list; j-- and count-- make the loop continue
                // with the entry that moved into slot j.
                if (row.isFull())
                {
                    if (cutCell)
                    {
                        // Records the index of the last kept cell before this full entry, or -1
                        // when none was kept yet.
                        emptyRows.add(plusRow);
                    }
                    if (buffer.length() > 0)
                    {
                        // A full entry ends a text line, so the trailing separator character is
                        // turned into a newline.
                        buffer.replace(buffer.length() - 1, buffer.length(), "\n");
                    }
                    rr.remove(j--);
                    count--; // 不再包括这段
                }
                else
                {
                    plusRow++;
                    CellRange cr = row.getCellRange();
                    int rowIndex = cr.getStartRow();
                    int colStart = cr.getStartCol();
                    int rowEnd = cr.getEndRow();
                    int colEnd = cr.getEndCol();

                    // A later cell that starts below eRow resets it to -1. Only a trailing run of
                    // single-row cells therefore leaves eRow set to clamp maxRow after the loop.
                    if (row.hasCell() && rowIndex == rowEnd)
                    {
                        eRow = Math.max(rowIndex, eRow);
                    }
                    if (rowIndex > eRow)
                    {
                        eRow = -1;
                    }
                    //为计算左上角
                    minRow = Math.min(rowIndex, minRow);
                    minCol = Math.min(colStart, minCol);
                    maxCol = Math.max(colEnd, maxCol);
                    maxRow = Math.max(rowEnd, maxRow);

                    // A cell with content adds its text through PasteHelper. An empty position
                    // adds a space and a tab, so the column count per line stays aligned.
                    if (row.hasCell())
                    {
                        PasteHelper.appendCellText(doc, src, rowIndex, colStart, buffer);

                    }
                    else
                    {
                        buffer.append(" ");
                        buffer.append("\t");
                    }
                }
            }
            rows.addAll(rr);
            // After each range its last character becomes a newline, so each range forms its own
            // line. For example, "a\tb\t" becomes "a\tb\n".
            if (buffer.length() > 0)
            {
                buffer.replace(buffer.length() - 1, buffer.length(), "\n");
            }
        }
        // When eRow survived, maxRow is cut back to it; rows reached only by taller cells after
        // that run are left out.
        if (eRow != -1)
        {
            maxRow = Math.min(eRow, maxRow);
        }
        // The final newline is dropped: "a\tb\n" becomes "a\tb".
        if (buffer.length() > 0)
        {
            buffer.delete(buffer.length() - 1, buffer.length());
        }
        // 根节点信息：[2]为剪贴板表格ID，[5]、[6]为相对的最大行、列
        int[][][] root = new int[1][1][7];//三维数组
        root[0][0][0] = 0;
        root[0][0][1] = 2818048;
        root[0][0][2] = sdd.getIndex();
        root[0][0][3] = 0;
        root[0][0][4] = 0;
        root[0][0][5] = maxRow - minRow;
        root[0][0][6] = maxCol - minCol;
        // When no cell was kept, maxRow - minRow is 0 - 2147483647 = -2147483647. These guards
        // turn both extents into 0, so the element grid below is 1 by 1.
        if (root[0][0][5] <= -2147483647)
        {
            root[0][0][5] = 0;
        }
        if (root[0][0][6] <= -2147483647)
        {
            root[0][0][6] = 0;
        }
        result.setRoots(root);

        // Indexed by row and column relative to minRow and minCol; only positions whose source has
        // a cell object receive a node.
        ObjectNode[][] element = new ObjectNode[root[0][0][5] + 1][root[0][0][6] + 1];
        // Collects merge rectangles in relative coordinates; they are set on sdd once all cells
        // are copied.
        Vector mergeList = new Vector();
        // 对选择中的单元逐个处理
        int rCount = rows.size();

        for (int j = 0; j < rCount; j++)
        {
            PageLayout row = (PageLayout) rows.get(j);
            CellRange cr = row.getCellRange();
            int rowIndex = cr.getStartRow();
            int colStart = cr.getStartCol();
            int rowEnd = cr.getEndRow();
            int colEnd = cr.getEndCol();
            // Spans that reach below the kept rows are cut at maxRow.
            rowEnd = rowEnd > maxRow ? maxRow : rowEnd;
            boolean crossFlag = false;
            CellRange virtualRange = null;

            RowSpanElement re = (RowSpanElement) TableHelper.getCellObject(src, rowIndex, colStart);
            // A position without a cell object on the top copied row may lie inside a vertical
            // merge that begins above the selection. In that case it is treated as that merge's
            // first cell, and its span ends at the smaller of the merge end and maxRow.
            if (re == null)
            {
                // 无单元格值时，从纵向合并范围中查找
                int size = verRange.size();

                for (int t = 0; t < size; t++)
                {
                    virtualRange = (CellRange) verRange.get(t);
                    if (rowIndex == minRow && virtualRange.contains(cr))
                    {
                        crossFlag = true;
                        rowEnd = Math.min(virtualRange.getEndRow(), maxRow);
                        break;
                    }
                }
            }
            else
            {
                // Cells listed in emptyRows get their node length increased by one, so the node
                // takes in the character after the cell.
                boolean b = emptyRows.contains(j);
                element[rowIndex - minRow][colStart - minCol] =
                        SheetClipHelper.buildNode(doc,
                                row.getStartOffset(),
                                row.getEndOffset() - row.getStartOffset() + (b ? 1 : 0),
                                sd);
            }
            // A merge is recorded only when the cell covers more than one position and is either a
            // real cell or a crossing merge. Source rows 4–5, columns 2–3 with minRow 4 and minCol
            // 1 become (0, 1, 1, 2).
            if ((rowEnd != rowIndex || colEnd != colStart) && (row.hasCell() || crossFlag))
            {
                mergeList.add(new CellRange(rowIndex - minRow, colStart - minCol,
                        rowEnd - minRow, colEnd - minCol));
            }
            for (int m = rowIndex; m <= rowEnd; m++)
            {
                for (int n = colStart; n <= colEnd; n++)
                {
                    // For a crossing merge, the top-left position is copied from the merge's own
                    // start row in the source, because the selected top row holds no cell object
                    // there. Two attributes are cleared when present, and resetCellStyle sets its
                    // content to a carriage return.
                    if (crossFlag && m == rowIndex && n == colStart)
                    {
                        // 纵向合并的首格
                        int y = m - minRow;
                        int x = n - minCol;
                        DoorsUtil.copyCell(src, virtualRange.getStartRow(), n, sdd, y, x,
                                268435456);
                        if (DoorsUtil.isValid(sdd.findCellIndex(y, x, 16270)))
                        {
                            sdd.setCellAttributeRange(y, x, 16268, 0);
                            sdd.setCellAttributeRange(y, x, 16270, 0);
                        }
                        resetCellStyle(sss, sdd, rowIndex, colStart, rowEnd, colEnd, minRow, minCol);
                    }
                    else
                    {
                        DoorsUtil.copyCell(src, m, n, sdd, m - minRow, n - minCol, 268435456);
                    }
                }
            }
        }

        // 复制行、列的属性
        for (int m = minRow; m <= maxRow; m++)
        {
            // Passing -1 in the column slot copies each row's own entry; the next loop passes -1
            // in the row slot to copy each column's entry.
            DoorsUtil.copyCell(src, m, -1, sdd, m - minRow, -1, 268435456);
        }
        for (int i = minCol; i <= maxCol; i++)
        {
            DoorsUtil.copyCell(src, -1, i, sdd, -1, i - minCol, 268435456);
        }
        // 补齐每行首尾单元格之间缺少的单元格
        for (int i = 0; i <= root[0][0][5] - root[0][0][3]; i++)
        {
            int s = -1;
            int u = -1;
            for (int m = 0; m <= root[0][0][6]; m++)
            {
                if (sdd.getCellObject(i, m) != null)
                {
                    s = m;
                    break;
                }
            }
            for (int m = root[0][0][6]; m >= 0; m--)
            {
                if (sdd.getCellObject(i, m) != null)
                {
                    u = m;
                    break;
                }
            }
            // Gaps are filled only when a row has at least two filled positions with distance
            // between them.
            if (s >= 0 && u >= 0 && u > s)
            {
                for (int k = s + 1; k < u; k++)
                {
                    if (sdd.getCellObject(i, k) == null)
                    {
                        DoorsUtil.copyCell(src, i + minRow, k + minCol, sdd, i, k, 268435456);
                        // resetCellStyle gets the row extent as its end row and k as its end
                        // column. Its single-cell style branch therefore fires only on the last
                        // relative row.
                        resetCellStyle(sss, sdd, i, k, root[0][0][5] - root[0][0][3], k, 0, 0);
                    }
                }
            }
        }
        result.setData(ClipItem.TEXT_DATAFLAVOR, buffer.toString());
        //设置合并数组
        sdd.setMergedRegions(mergeList);

        int sRow = -1;
        int sCol = -1;
        // Without a view, sRow and sCol stay -1 in the grid.
        if (view != null)
        {
            sRow = BorderResolver.getObjectSelectionType(view, BorderResolver.trimRanges(view, range), false);
            sCol = BorderResolver.countChainLength(doc, range[2], position);
        }
        // The table's font index is copied into the clipboard's attribute table, and the returned
        // index selects the attributes wrapped in FtTableElement.
        int w = ((FtRangeAttr) pld.getAttributes().getRangeAttr()).getFontIndex();
        AttrTable sa = src.getBinder().getAttrTable();
        AttrTable ta = sdd.getBinder().getAttrTable();
        int ord = AttrTable.copyAttr(sa, ta, 268435469, w, sdd.getIndex());
        FtTableElement fts = new FtTableElement(ta.getAttrs(268435469, ord));
        // Column widths of the source table are copied into the clipboard sheet alongside the
        // attributes.
        short[] bs = DoorsUtil.copyColumnWidths(((TableObject) pld).getColumnWidths(), src, sdd, 335544320);
        // The grid bundles the per-cell nodes, the selection values, table attributes and widths,
        // plus the kept cell list. pasteClip reads it back through getAssistant.
        CellGrid pe = new CellGrid(element, sRow, sCol, fts, bs);
        pe.setList(rows);
        result.setAssistant(pe);
        DocumentHelper2.setSuspended(doc, true);
        return result;
    }

    /**
     * 重置单元格内容及样式。
     * <p>
     * 把单元格内容设为回车符；若范围只有一个单元格，还会清除其样式中的
     * 一个开关属性并重新登记样式。
     * </p>
     *
     * @param sss      剪贴板数据的表格视图
     * @param sdd      剪贴板数据中的表格模型
     * @param s        起始行
     * @param e        起始列
     * @param u        结束行
     * @param w        结束列
     * @param startRow 行偏移量（用于坐标转换）
     * @param startCol 列偏移量（用于坐标转换）
     */
    private static void resetCellStyle(SpreadsheetView sss, SheetModel2 sdd, int s, int e, int u, int w, int startRow, int startCol)
    {
        // The content is a single carriage return written at the position shifted by startRow and
        // startCol.
        String retString = Character.toString('\r');
        TableHelper.setCellValueStyle(sdd, s - startRow, e - startCol, PasteHelper.createTextValue(sdd.getDoorData(), 0L, retString));
        // Only a one-cell range, where end equals start in both directions, has its style changed.
        // Auto-advance is switched off, and the index returned by countStyle is stored as the
        // cell's entry. A null style leaves only the content change.
        if (u == s && w == e)
        {
            CellStyle2 cs = sss.getSheetFlags().getStyle(sdd.resolveIndex(s - startRow, e - startCol));
            if (cs != null)
            {
                cs.setAutoAdvance(false);
                sdd.setCellEntry(s - startRow, e - startCol, sss.getSheetFlags().countStyle(cs));
            }
        }
    }

    /**
     * 执行粘贴操作，按剪贴板项中记录的粘贴方式（2、3、4 或其它）分别处理。
     * <p>
     * 处理过程中会检查表格锁定、受保护内容及内容控件，不允许修改时中止粘贴。
     * </p>
     *
     * @param view 目标编辑器视图
     * @param doc  目标文档
     * @param cd   待粘贴的剪贴板项
     * @param p    目标选区，{@code p[0]} 为区域个数，区域从下标2开始成对存放
     */
    public static void pasteClip(TextEditor view, DocumentModel doc, ClipItem cd, long[] p)
    {
        // A position mark is used only when marking is enabled and the first range start is
        // outside a marker range.
        boolean e = doc.isMarkEnabled() && !EditorHelper.isInMarkerRange(doc, p[2]);
        int mN = 0;
        if (e)
        {
            // The mark sits at the end of the last range: with p[0] = 1 that is p[3]. A nonzero mN
            // must be removed on every exit path, which each early return below does.
            mN = ((WpDocument) doc).getLayoutCache().insert(p[((int) p[0]) * 2 + 1], true);
        }
        CellGrid pe = (CellGrid) cd.getAssistant();
        // The grid's width value selects the paste branch: 2, 3, 4, or the default deletion.
        int bs = pe.getWidth();
        long[] sels = BorderResolver.getSelectionRanges(view);
        // The table is found from the view's current selection, not from p.
        ShapeNode itd = BorderResolver.findTable(doc, sels[0], sels[sels.length - 1]);
        if (bs == 2)
        {
            if (!checkEditable(view, doc, p, itd))
            {
                if (mN != 0)
                {
                    doc.getLayoutCache().removeMark(mN);
                }
                return;
            }

            long[] start = BorderResolver.expandRanges(view, p);

            // Rows are checked and cleared only when the edit check returns 0; otherwise the
            // branch goes straight to syncing and relayout.
            int kk = view.getEditChecker().check(1, start);
            if (kk == 0)
            {
                long begin = itd.getRowAtOffset(start[0], doc).getStartTime();
                // For a collapsed range the row at the first offset is used. Otherwise the row at
                // the last end minus 1 is used, since ends are exclusive.
                ContainerNode last = itd.getRowAtOffset(start[0] == start[1] ? start[0] : start[start.length - 1] - 1L, doc);
                // For editor type 14, when the selection reaches the table's last row, begin moves
                // back to the start of the previous row.
                if (view.getEditorType() == 14 && last.getCellRange().getEndRow() == itd.getLastRow())
                {
                    begin = itd.getRowAtOffset(begin - 1L, doc).getStartTime();
                }
                long[] bounds = {begin, last.getEndTime()};
                // Wraps bounds in the shared range layout: {1, 0, begin, end}.
                long[] checked = new long[bounds.length + 2];
                checked[0] = bounds.length / 2;
                System.arraycopy(bounds, 0, checked, 2, bounds.length);
                boolean locked = ProtectionChecker.isLocked(view, checked, 1);
                boolean readOnly = ProtectionChecker.isReadOnly(view, checked);
                // Locked or read-only content aborts with a warning, unless the main component
                // allows editing.
                if ((locked || readOnly) && !DocumentViewUtils.isEditAllowed(AppContext2.getMainComponent(null)))
                {
                    view.getNotifier().showWarning("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
                    if (mN != 0)
                    {
                        doc.getLayoutCache().removeMark(mN);
                    }
                    return;
                }
                // 内容控件检查
                boolean bEnable = DocumentViewUtils.isEditAllowed(view.getComponent());
                SdtController ctrl = ContentControls.getFormStore(doc);
                if ((ctrl != null) && (itd != null))
                {
                    // Each content control inside the table's offsets is mapped to its row. Any
                    // locked row aborts the paste silently when editing is not allowed.
                    ShapeElement[] sdts = ctrl.getControlsIn(itd.getStartOffset(), itd.getEndOffset(), false);
                    if (sdts != null)
                    {
                        for (int csdt = 0; csdt < sdts.length; csdt++)
                        {
                            ShapeElement sdt = sdts[csdt];
                            if (sdt != null)
                            {
                                ContainerNode snode = itd.getRowAtOffset(sdt.getSizeAttr(doc), doc);
                                if ((snode != null) && ProtectionChecker.isRangeLocked(view, snode.getStartTime(), snode.getEndTime(), false) && !bEnable)
                                {
                                    if (mN != 0)
                                    {
                                        doc.getLayoutCache().removeMark(mN);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
                // Cells are cleared before the control ranges over bounds are refreshed.
                RangeEditor.clearCells(doc, start);
                ContentControls.refreshRange(doc, bounds[0], bounds[1], true);
            }

            AppContext2 application = doc.getApplication();
            // In application mode 2, a selected free table is synced with this table before
            // relayout.
            if (application.getMode() == 2)
            {
                ISolidObject obj = TableHelper.getSelectedFreeTableFromEvent(application);
                if (obj != null)
                {
                    StyleUtil.syncSolidObject(obj, itd, itd.getLayoutState().getSheet(), false);
                }
            }

            TextFlowEditor tfe = CursorFinder.findCursor(itd, view);
            // The scale comes from the cursor's text flow editor when one is found, otherwise from
            // the table.
            float dwScale = tfe != null ? tfe.getScale() : itd.getScale();
            TableHelper.relayout(itd, dwScale);
        }
        else if (bs == 3)
        {

            if (!checkEditable(view, doc, p, itd))
            {
                if (mN != 0)
                {
                    doc.getLayoutCache().removeMark(mN);
                }
                return;
            }

            int cMeth = BorderResolver.classifyEditAction(view, (byte) 1);
            // In sheet-type documents, edit classifications 4 and 5 fall back to plain range
            // deletion.
            if (EditorHelper.isSheetDocType(doc.getDocType()) && (cMeth == 4 || cMeth == 5))
            {
                deleteRanges(view, doc, p);
            }
            else
            {
                // Strips the header: {1, 0, 10, 20} becomes {10, 20}.
                long[] position = new long[((int) p[0]) * 2];
                System.arraycopy(p, 2, position, 0, position.length);

                // The span groups are computed before cells are removed, and are used later for
                // the layout adjustment.
                int[][][] tdvi = RangeEditor.splitSpanGroups(doc, itd, position);

                TextFlowEditor tfe = CursorFinder.findCursor(itd, view);
                float dwScale = tfe.getScale();

                ShapeNode ph = TableHelper.getTableForRanges(doc, position);

                // The column bounds are turned into ranges lb, which are wrapped in the range
                // layout for the lock checks.
                int[] bords = RangeEditor.rangeColumnBounds(doc, itd, position);
                long[] lb = BorderResolver.computeRanges(bords[0], bords[1], itd);
                long[] checked = new long[lb.length + 2];
                checked[0] = lb.length / 2;
                System.arraycopy(lb, 0, checked, 2, lb.length);
                boolean locked = ProtectionChecker.isLocked(view, checked, 1);
                boolean readOnly = ProtectionChecker.isReadOnly(view, checked);
                if ((locked || readOnly) && !DocumentViewUtils.isEditAllowed(AppContext2.getMainComponent(null)))
                {
                    view.getNotifier().showWarning("\u4e0d\u5141\u8bb8\u4fee\u6539\uff0c\u56e0\u4e3a\u6240\u9009\u5185\u5bb9\u5df2\u88ab\u9501\u5b9a\u3002");
                    if (mN != 0)
                    {
                        doc.getLayoutCache().removeMark(mN);
                    }
                    return;
                }
                // Cells are removed after the lock check and before the content-control check.
                RangeEditor.removeCells(itd, doc, lb, 1);
                // 内容控件检查
                boolean bEnable = DocumentViewUtils.isEditAllowed(view.getComponent());
                SdtController ctrl = ContentControls.getFormStore(doc);
                if ((ctrl != null) && (itd != null))
                {
                    ShapeElement[] sdts = ctrl.getControlsIn(itd.getStartOffset(), itd.getEndOffset(), false);
                    if (sdts != null)
                    {
                        for (int csdt = 0; csdt < sdts.length; csdt++)
                        {
                            ShapeElement sdt = sdts[csdt];
                            if (sdt != null)
                            {
                                ContainerNode snode = itd.getRowAtOffset(sdt.getSizeAttr(doc), doc);
                                if ((snode != null) && ProtectionChecker.isRangeLocked(view, snode.getStartTime(), snode.getEndTime(), false) && !bEnable)
                                {
                                    if (mN != 0)
                                    {
                                        doc.getLayoutCache().removeMark(mN);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
                RangeEditor.removeSelection(doc, position, true);

                int[] dominW = itd.getLayoutState().getLayoutFlags();
                // When the first layout flag lies in 1..105, applyEdit gets the first span group's
                // start ve[1] and count ve[2] - ve[1] + 1; for example, 2 and 4 give 3.
                if (dominW[0] <= 105 && dominW[0] > 0)
                {
                    int[] ve = tdvi[0][0];
                    BorderApplier.applyEdit(view, itd, dominW, false, new int[]{20003, 3, ve[1], ve[2] - ve[1] + 1}, false);
                }
                AppContext2 application = doc.getApplication();
                if (application.getMode() == 2)
                {
                    ISolidObject obj = TableHelper.getSelectedFreeTableFromEvent(application);
                    if (obj != null)
                    {
                        StyleUtil.syncSolidObject(obj, itd, itd.getLayoutState().getSheet(), false);
                    }
                }
                // Relayout uses the table found from the original ranges, and control ranges are
                // updated from lb[0].
                TableHelper.relayout(ph, dwScale);
                ContentControls.updateControlRange(doc, lb[0], 1L, 0);
            }
        }
        else if (!EditorHelper.isSheetDocType(doc.getDocType()) && bs == 4)
        {
            // Mode 4 applies only to non-sheet documents; sheet documents fall through to
            // deletion.
            if (itd.getLayoutState().isLocked())
            {
                MessageBox.show("w11070");
                if (mN != 0)
                {
                    doc.getLayoutCache().removeMark(mN);
                }
                return;
            }

            // The table is looked up at p[3] - 1, the last offset of the first range.
            RangeEditor.refreshTable(view, TableHelper.getTableAt(p[3] - 1L, doc));
        }
        else
        {
            deleteRanges(view, doc, p);
        }

        // With a mark, the caret goes to the mark's current position, which reflects the edits,
        // and the mark is then removed.
        if (e)
        {
            CaretUpdater.current.moveTo(((WpDocument) doc).getLayoutCache().getPosition(mN));
            doc.getLayoutCache().removeMark(mN);
        }
        else
        {
            if (EditorHelper.isSheetDocType(doc.getDocType()))
            {
                // In a sheet document, a first range starting at or past the table end puts the
                // caret at the start of the table's last row.
                long off = p[2] >= itd.getEndOffset() ?
                        itd.getRowAt(itd.getRowsSize() - 1).getStartTime() :
                        p[2];
                CaretUpdater.current.moveTo(off);
            }
            else
            {
                CaretUpdater.current.moveTo(p[2]);
            }
        }
    }


    /**
     * 检查目标表格是否可编辑（即未被锁定），被锁定时显示提示。
     *
     * @param view 编辑器视图
     * @param doc  文档模型
     * @param p    目标选择区域
     * @param itd  表格对象节点
     * @return 若表格可编辑返回true，否则返回false
     */
    private static boolean checkEditable(TextEditor view, DocumentModel doc, long[] p, ShapeNode itd)
    {
        // Only the table's locked state is tested; view, doc and p are not read. The message is
        // shown by its resource key.
        if (itd.getLayoutState().isLocked())
        {
            MessageBox.show("w11070");
            return false;
        }
        return true;
    }

    /**
     * 删除多个范围内容，从最后一个范围向前处理。
     *
     * @param view 编辑器视图
     * @param doc  文档模型
     * @param p    选择区域数组，{@code p[0]} 为区域个数，区域从下标2开始成对存放
     */
    private static void deleteRanges(TextEditor view, DocumentModel doc, long[] p)
    {
        // Same index arithmetic as fillClipItem: pos is one past the last used index, and p[pos -
        // 1] - 1 is the last selected offset.
        int pos = (int) (p[0] + 1L) * 2;
        ShapeNode ele = TableHelper.getTableAt(p[pos - 1] - 1, doc);
        if (ele == null)
        {
            return;
        }
        // Walks the pairs from the last one down to index 2, so removing later ranges does not
        // shift the offsets of earlier ones.
        for (int i = pos - 2; i > 0; i -= 2)
        {
            long fPara = p[i];
            // Only ranges longer than one offset are deleted: (3,5) is deleted, while (3,4) is
            // skipped.
            if (p[i + 1] - fPara > 1)
            {
                deleteRange(fPara, p[i + 1], ele, doc);
            }
        }
    }

    /**
     * 删除范围内的单元格元素，从后向前处理。
     *
     * @param start 起始位置
     * @param end   结束位置
     * @param ele   所在表格节点
     * @param doc   文档模型
     */
    private static void deleteRange(long start, long end, ShapeNode ele, DocumentModel doc)
    {
        // Scans offsets from end - 1 down to start, looking for the cell at each one.
        for (long i = end - 1; i >= start; i--)
        {
            PageLayout node = ele.getCellAtOffset(i, doc);
            if (node != null)
            {
                node.remove();
                // After removal, i jumps to the cell's start; the loop's i-- then continues just
                // before it, so each cell is removed once.
                i = node.getStartOffset();
            }
        }
    }

    /**
     * 按剪贴板项的来源类型创建粘贴处理对象。
     *
     * @param item 剪贴板项
     * @return 来源类型为0或5时的处理对象，否则返回null
     */
    public static CachedLayoutEngine createPasteOps(ClipItem item)
    {
        Object value = null;
        CachedLayoutEngine ops;
        // Source type 0 gets SheetGridView, 5 gets RangeStyler, and any other type returns null
        // before binding.
        if (item.getSourceObjectType() == 0)
        {
            ops = new SheetGridView();
        }
        else
        {
            if (item.getSourceObjectType() != 5)
            {
                return null;
            }
            ops = new RangeStyler();
        }
        ops.bindItem(item);
        return ops;
    }

    /**
     * 把剪贴板项粘贴到文档的指定位置。
     *
     * @param withFormat 是否带格式
     * @param range      目标选区，为null时取视图当前选区
     * @param doc        文档模型
     * @param view       编辑器视图，为null时不处理
     * @param item       剪贴板项
     */
    public static void pasteItem(boolean withFormat, long[] range, DocumentModel doc, TextEditor view, ClipItem item)
    {
        if (view == null)
        {
            return;
        }
        // Items of source type 5 keep the document suspended during the paste; the finally block
        // resumes it on both the normal and the abort path.
        if (item.getSourceObjectType() == 5)
        {
            DocumentHelper2.suspendAll(doc);
        }
        CachedLayoutEngine ops = createPasteOps(item);
        // sel refers to the caller's array when one is passed, so the caret adjustment below
        // writes into it.
        long[] sel = range;
        if (sel == null)
        {
            sel = BorderResolver.getCurrentSelection(view);
        }
        // 选区为一个点时，确定实际的插入位置
        if (sel.length == 2 && sel[0] == sel[1])
        {
            long offset = sel[0];
            int type = CachedLayoutEngine.getMode();
            boolean adjust = true;
            ShapeNode table = TableHelper.getTableAt(sel[0], doc);
            // In mode 1 inside a table, the caret moves to the end of its row; in every other case
            // the view adjusts the position.
            if (table != null && type == 1)
            {
                offset = table.getRowAtOffset(offset, doc).getEndTime();
                adjust = false;
            }
            if (adjust)
            {
                offset = DocumentViewUtils.adjustPosition(view, sel[0]);
            }
            sel[1] = offset;
            sel[0] = offset;
        }
        try
        {
            // A PasteAbortException restores the view's selection and ends the paste.
            ops.fillFromSelection(withFormat, sel, doc, view, item);
        }
        catch (PasteAbortException ex)
        {
            PasteHelper.restoreSelection(view, doc);
            return;
        }
        finally
        {
            if (item.getSourceObjectType() == 5)
            {
                DocumentHelper2.setSuspended(doc, false);
            }
        }
    }

    /**
     * 设置下一次粘贴使用的类型。
     *
     * @param type 粘贴类型
     */
    public static void setPendingType(int type)
    {
        // Static state shared by all calls; pasteItem reads it through getMode to place a
        // collapsed caret.
        CachedLayoutEngine.mode = type;
    }

    /**
     * 收集表格中的全部元素。
     *
     * @param table 表格对象
     * @param doc   文档模型
     * @return 元素数组
     */
    public static TextRun[] getAllElements(TableObject table, DocumentModel doc)
    {
        ArrayList list = new ArrayList();
        PasteHelper.collectAllElements(table, doc, list);
        // An empty table yields an empty array, unlike getElements.
        return (TextRun[]) list.toArray(new TextRun[list.size()]);
    }

    /**
     * 收集表格中的元素。
     *
     * @param table 表格对象
     * @param doc   文档模型
     * @return 元素数组，没有元素时返回null
     */
    public static TextRun[] getElements(TableObject table, DocumentModel doc)
    {
        ArrayList list = new ArrayList();
        PasteHelper.collectElements(table, doc, list);
        int size = list.size();
        // Returns null rather than an empty array when nothing was collected.
        if (size > 0)
        {
            return (TextRun[]) list.toArray(new TextRun[size]);
        }
        return null;
    }
}
