/*
 * Copies a rectangular block of cell styles and row and column settings from a clip item's source
 * document into a target document, recording undo steps in a CompoundEdit. dragCellRange drives a
 * drag between views: for each selected sheet it builds a clip item and a target document and
 * calls dropCells, which forwards to copyCells. copyCells uses exchangeCells for a read-only
 * source; otherwise it runs fillCellsFromSource and then a whole-column, whole-row or per-cell
 * attribute copy. Style indexes are remapped through AttrTable when the two documents' names
 * differ. dropCells does not end the edit; dragCellRange ends it after all sheets are written.
 */
package app.sheet.paste;

import game.commonkit.SheetFormulaUtil;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.SheetContent;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.history.tasks.RangeTask;
import app.history.tasks.SheetTask;
import app.dalsavia.CellSyncSender;
import app.sheet.edit.CellTextBuilder;
import app.sheet.edit2.TrackChanges;
import app.sheet.border2.ListTableView;
import app.tablestyle.StyleManager;
import app.format2.CellStyle2;
import app.attrs.RowSpanElement;
import sheet.edit.CompoundEdit;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * 单元格拖拽与拖放（Drag &amp; Drop）逻辑。
 *
 * <p>把剪贴板项中的源单元格区域（样式、行列设置等）写入目标文档。</p>
 * <ul>
 *   <li>{@link ClipItem}：可粘贴的数据包，包含源文档对象（assistant）和源范围信息。</li>
 *   <li>{@link SheetDocument}（目标）：被写入的目标文档，通过 {@link SheetModel2} 读写单元格。</li>
 *   <li>{@link CompoundEdit}：把迁移单元格数据涉及的若干撤销动作合并为一个可整体回退的编辑单元。</li>
 * </ul>
 */
public class CellDragDrop {

    /**
     * 从剪贴板项拖放/粘贴到目标文档。
     *
     * @param item 剪贴板项（包含源文档、矩形尺寸等信息）
     * @param book 目标文档
     * @param skipEmpty 是否跳过没有样式的源单元格
     * @param transpose 是否行列转置写入
     * @param edit 撤销合并容器
     */
    public static void dropCells(ClipItem item, SheetDocument book, boolean skipEmpty, boolean transpose, CompoundEdit edit) {
        copyCells(item, book, skipEmpty, transpose, true, edit);
    }

    /**
     * 单元格块拷贝的统一实现。
     *
     * <p>这里有两条主要路径：</p>
     * <ul>
     *   <li>源文档 {@code isReadOnly()} 时——按整表交换行列与单元格样式（exchangeCells）</li>
     *   <li>其他情况——先填充单元格，再走 {@link RangeCopier} / {@link CellPaster} 的拷贝</li>
     * </ul>
     */
    public static void copyCells(ClipItem item, SheetDocument book, boolean skipEmpty, boolean transpose, boolean trackRange, CompoundEdit edit) {
        // The source document is the clip item's assistant, and its size is read through a
        // CellBlock cast, so the assistant must be both a SheetDocument and a CellBlock.
        SheetDocument source = (SheetDocument) item.getAssistant();
        SheetModel2 srcCursor = source.getCursor();
        if(trackRange){
            int l = ((CellBlock)book).left, t = ((CellBlock)book).top, w = ((CellBlock)source).width, h = ((CellBlock)source).height;
            Vector ranges = new Vector();
            ranges.add(new CellRange(l, t, l + w - 1, t + h - 1));
        }
        // A read-only source takes only the whole-sheet exchange path; neither fillCellsFromSource
        // nor the copier classes run for it.
        if(source.isReadOnly()){
            exchangeCells(source, book, skipEmpty, edit);
        }else{
            fillCellsFromSource(item, book, skipEmpty, transpose, edit);
            // The height test comes first, so when both sides are 16384 high and 1048576 wide,
            // only copyColumns runs; a mismatch on both tests falls through to CellPaster's
            // per-cell attribute copy.
            if(((CellBlock)source).height == 16384 && ((CellBlock)book).height == 16384){
                RangeCopier.copyColumns(source, book, false, edit);
            }else if(((CellBlock)source).width == 1048576 && ((CellBlock)book).width == 1048576){
                RangeCopier.copyRows(source, book, false, edit);
            }else{
                CellPaster.copyCellAttributes(srcCursor.getSheet().getAppContext(), source, book, skipEmpty, transpose);
            }
        }
    }

    /**
     * 把源视图中的单元格区域拖放到目标视图的落点：对每个选中的工作表通过 {@link #dropCells} 写入，
     * 之后更新目标选区并提交撤销编辑。发现冲突或目标工作表不足时返回 {@code false}。
     *
     * @param col 源矩形左上角列
     * @param row 源矩形左上角行
     * @param rowCount 源矩形行数
     * @param colCount 源矩形列数
     * @param targetCol 拖拽落点列
     * @param targetRow 拖拽落点行
     * @param srcDraw 源侧视图（用于读取源数据）
     * @param targetDraw 目标侧视图（用于读取/更新目标数据）
     */
    public static boolean dragCellRange(int col, int row, int rowCount, int colCount, int targetCol, int targetRow, SpreadsheetView srcDraw, SpreadsheetView targetDraw) {
        // The right edge adds rowCount and the bottom edge adds colCount, the same way the source
        // rectangle passed to fireFullAction is built; for example targetCol 5, targetRow 2,
        // rowCount 3, colCount 4 gives columns 5..7 and rows 2..5.
        CellRange range = new CellRange(targetCol, targetRow, targetCol + rowCount - 1, targetRow + colCount - 1);
        Vector destRanges = new Vector();
        destRanges.add(range);

        String srcSheetName = srcDraw.getActiveSheet().getSheetName();
        String tarSheetName = targetDraw.getActiveSheet().getSheetName();
        // The target's selection before the drop is kept so that it can be handed, with the new
        // ranges, to the formula edit at the end.
        Vector oldSele = targetDraw.getSelectionVector();
        int[] oldSelIndex = srcDraw.getSelectedIndices();
        int startIndex = targetDraw.indexOfContent(targetDraw.getActiveContent());
        // newSelIndex has one slot per selected source sheet and its first slot is the active
        // target sheet, so the source selection must not be empty or the next line throws
        // ArrayIndexOutOfBoundsException.
        int[] newSelIndex = new int[oldSelIndex.length];
        newSelIndex[0] = startIndex;

        // The selected indices and the destination range are sent through CellSyncSender before
        // any cell is changed, with col and row packed as characters of one string.
        CellSyncSender.sendPlainVectors(targetDraw, String.valueOf((char)63), oldSelIndex, destRanges, new StringBuilder(String.valueOf(String.valueOf((char)col))).append((char)row).toString(), null);

        // 源与目标名称不同时，为目标依次选中对应数量的工作表
        SheetModel2 targetSheetCursor = null;
        // When the sheet names differ, the extra selected source sheets map to consecutive target
        // sheets after the active one; with three selected sheets and active target index 4 the
        // targets are 4, 5 and 6, and a missing sheet shows message w10005 and returns false
        // before anything is written.
        if(srcSheetName != tarSheetName){
            for(int i = 1; i < oldSelIndex.length; i++){
                targetSheetCursor = targetDraw.getSheetByIndex(startIndex + i);
                if(targetSheetCursor == null) {
                    MessageBox.show("w10005");
                    return false;
                }else{
                    newSelIndex[i] = startIndex + i;
                }
            }
            targetDraw.setSelectedIndexes(newSelIndex);
        }else{
            // When the names match, the target view supplies the sheet indexes itself.
            newSelIndex = targetDraw.getTargetIndexes();
        }

        // One CompoundEdit collects the drops for every selected sheet, so a single undo reverts
        // all of them.
        CompoundEdit edit = new CompoundEdit();
        AppContext2 context = srcDraw.getAppContext();

        SheetModel2[] srcCK = new SheetModel2[oldSelIndex.length];
        SheetModel2[] tarCK = new SheetModel2[oldSelIndex.length];

        // Sheets are handled from the last selected index down to the first; srcCK and tarCK are
        // filled at the same position so fireFullAction receives matching source and target pairs.
        for (int i = -1 + oldSelIndex.length; i >= 0; i--) {
            int srcModelIndex = oldSelIndex[i];
            SheetModel2 src = srcDraw.getSheetByIndex(srcModelIndex);
            srcCK[i] = src;
            SheetModel2 target = targetDraw.getSheetByIndex(newSelIndex[i]);
            int targetModelIndex = target.getIndex();
            tarCK[i] = target;

            ClipItem item = ClipItemFactory.createClipItem(context, srcSheetName, srcModelIndex, col, row,  rowCount, colCount);
            SheetDocument sd = ClipItemFactory.createSheetDocument(targetDraw.getAppContext(), tarSheetName, targetModelIndex, targetCol, targetRow, rowCount, colCount);
            // A non-null result from getCellValueWithData over the destination rectangle makes the
            // drag return false before this sheet is written.
            if(targetDraw.getCellValueWithData(target, new CellRange(targetCol, targetRow, targetCol + rowCount - 1, targetRow + colCount - 1), new Object[]{(SheetDocument)item.getAssistant(), Integer.valueOf(3)}, 31) != null){
                return false;
            }
            // skipEmpty and transpose are both false here, so every source cell is written in its
            // original orientation.
            dropCells(item, sd, false, false, edit);
        }

        // One action is fired for all target and source sheets together, each side described by a
        // single rectangle.
        targetDraw.fireFullAction(tarCK, new CellRange[]{range}, srcCK, new CellRange[]{new CellRange(col, row, col + rowCount - 1, row + colCount - 1)}, 3, 31, false, edit);

        // The updating flag is cleared only if it was set, around the view refresh and selection
        // change, and restored just before returning.
        boolean isUpdate = context.isUpdating();
        if(isUpdate) context.setUpdating(false);
        ClipItemFactory.refreshViews(context);
        if(targetDraw.getActiveContent() != null) targetDraw.getActiveContent().markDirty(2147483648L);
        targetDraw.setSelectedRanges(destRanges, true);
        // The edit is ended before it is handed to SheetFormulaUtil.applyToSheet, so no further
        // steps are added to it afterwards.
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, targetDraw, "\u62d6\u653e");

        // The undo manager's active edit after applyToSheet receives the selection before and
        // after the drop.
        CompoundEdit formulaEdit = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(targetDraw.getAppContext()).getActiveEdit();
        if(formulaEdit != null) {
            ((ListTableView)formulaEdit).setRanges(oldSele, destRanges);
        }
        if(isUpdate) context.setUpdating(true);

        // True is returned only when every selected sheet passed the conflict check and was
        // written.
        return true;
    }

    /**
     * 可编辑源的单元格样式填充实现。
     *
     * <p>逻辑步骤（简化版）：</p>
     * <ol>
     *   <li>判断源/目标是否为同一表（决定样式索引是否需要跨表 remap）。</li>
     *   <li>目标 {@code isReadOnly()} 时，若源区域样式一致，先把该样式设为目标默认样式。</li>
     *   <li>按目标范围循环写入：根据 {@code skipEmpty} 决定是否跳过没有样式的单元格。</li>
     *   <li>整列/整行时写入列样式或行样式，其余情况逐个单元格写入样式索引。</li>
     *   <li>最后按需清理受影响的范围。</li>
     * </ol>
     */
    private static void fillCellsFromSource(ClipItem item, SheetDocument book, boolean skipEmpty, boolean transpose, CompoundEdit edit) {
        SheetDocument source = (SheetDocument) item.getAssistant();
        // Target bounds are inclusive: left 2 with width 3 gives right 4.
        int left = ((CellBlock)book).left, top = ((CellBlock)book).top, right = left + ((CellBlock)book).width - 1, bot = top + ((CellBlock)book).height - 1;

        int startCol = -1, endCol = -1;
        boolean isPersistent = false;
        boolean isWhole = ((CellBlock)book).width == 1048576 || ((CellBlock)book).height == 16384; // 目标整行/整列拖拽

        int w = ((CellBlock)source).width, h = ((CellBlock)source).height;
        int l = ((CellBlock)source).left, t = ((CellBlock)source).top;
        boolean isSrcWhole = w == 1048576 || h == 16384; // 源整行/整列拖拽

        SheetModel2 targetSheet = book.getCursor();
        SheetModel2 srcCursor = source.getCursor();

        if(edit != null) {
            // The RangeTask is added before any change so the whole target rectangle can be
            // restored by undo.
            edit.add(new RangeTask(targetSheet, left, top, right, bot)); // 记录范围修改
        }
        // Same-sheet is decided by comparing document name references and the cursor's sheet
        // index.
        boolean isSameSrc = source.getName() == book.getName() && srcCursor.getIndex() == targetSheet.getIndex(); // 同表操作
        boolean isIntersect = new Rectangle(l, t, w, h).intersects(new Rectangle(left, top, ((CellBlock)book).width, ((CellBlock)book).height)); // 相交
        boolean isSameRange = l == left && t == top && w == ((CellBlock)book).width && h == ((CellBlock)book).height; // 同矩形
        // On the same sheet, overlapping but not identical rectangles clear the source selection
        // before writing starts.
        if(isSameSrc && isIntersect && !isSameRange){
            source.selectRange(null);
        }

        // 源区域样式一致时，将其作为目标默认样式
        SheetFlags srcFlag = srcCursor.getSheetFlags();
        // For a read-only target the representative style is the top-left cell's index, falling
        // back to getRowStyle(l), then getColumnStyle(t), then the source's active index; when the
        // active index is used, the uniformity check is skipped and flag stays true.
        if(book.isReadOnly()){
            boolean flag = true;
            int styleIndex = srcCursor.resolveIndex(l, t);
            if (styleIndex == -1) {
                styleIndex = srcCursor.getRowStyle(l);
            }
            if (styleIndex == -1) {
                styleIndex = srcCursor.getColumnStyle(t);
            }
            if (styleIndex == -1) {
                styleIndex = srcCursor.getActiveIndex();
            } else if (w != 1 || h != 1) {
                if(w == 1048576){
                    int minRow = srcCursor.countRowsBetween(t, t + h - 1) - 1;
                    for (int row = 0; row < minRow; row++) {
                        for(int col = 0; col < h; col++){
                            if(styleIndex != srcCursor.countCellStyle(l + row, t + col)){
                                flag = false;
                                break;
                            }
                        }
                    }
                } else {
                    for(int col = 0; col < w; col++){
                        for(int row = 0; row < h; row++){
                            if(styleIndex != srcCursor.resolveIndex(l + col, t + row)){
                                flag = false;
                                break;
                            }
                        }
                    }
                }
            }
            // srcFlag may be null, in which case cs is null and the uniform case below takes the
            // clearing path.
            CellStyle2 cs = srcFlag != null ? srcFlag.getCellStyle(styleIndex) : null;
            if(flag){
                // With a uniform source and no style object, every cell entry of the target sheet
                // that holds an index is set to -1, including index -1 on both axes, a region
                // style is applied over the whole sheet and the method returns without the
                // per-cell loop.
                if(cs == null){
                    for(int col = targetSheet.getWidth() - 1; col >= -1; col--){
                        for(int row = targetSheet.getLastColumnInRow(col) - 1; row >= -1; row--){
                            if(targetSheet.resolveIndex(col, row) != -1){
                                targetSheet.setCellEntry(col, row, -1);
                            }
                        }
                    }
                    if (cs != null && cs.isEmptyStyle()) {
                        targetSheet.clearCellRange(left, right, edit);
                    }
                    CellRegionHelper.applyRegionStyle(targetSheet, 0, 0, 1048575, 16383, cs, edit);
                    return;
                }
                // Otherwise the uniform style becomes the target's active index and the per-cell
                // copy continues.
                targetSheet.setActiveIndex(styleIndex);
            }
        }

        SheetFlags targetFlag = targetSheet.getSheetFlags();
        // colGps and rowGps count how often the source block repeats across the target, with
        // transpose swapping source width and height; target width 6 and source width 2 give 3,
        // target width 5 gives 2 by integer division.
        int colGps = transpose ? ((CellBlock)book).width / h : ((CellBlock)book).width / w;
        int rowGps = transpose ? ((CellBlock)book).height / w : ((CellBlock)book).height / h;

        boolean isFormat = false; //格式判断
        // TrackChanges.changeCount is static shared state reset here before the copy loop.
        TrackChanges.changeCount = 0;
        // Cells are visited from the bottom-right back to the origin, so the first visited cell is
        // (w - 1, h - 1), which triggers the one-time clears in the whole-row and whole-column
        // branches.
        for (int col = w - 1; col >= 0; col--) {
            for (int row = h - 1; row >= 0; row--) {
                CellData cd = source.getCellAt(null, col, row);
                // With skipEmpty, null cells and cells without a style are skipped entirely;
                // without it a null cell is written as index -1.
                if (!skipEmpty || (cd != null && cd.getStyle() != null)) {
                    int srcStyleIndex = cd == null ? -1 : cd.getStyleId();
                    CellStyle2 cs = null;
                    if (srcStyleIndex != -1) {
                        cs = srcFlag.getCellStyle(srcStyleIndex);
                        // For a whole source with a persistent style, the index is dropped to -1
                        // when any listed range starts left of l and ends at or after it; a range
                        // over columns 1..5 with l 3 drops it.
                        if (cs != null && isSrcWhole) {
                            if (cs.persistent) {
                                Vector vec = source.getCursor().getRangeList();
                                if(vec != null) {
                                    for (int i = 0, size = vec.size(); i < size; i++) {
                                        CellRange cell = (CellRange) vec.get(i);
                                        if (l > cell.getStartColumn() && cell.getEndColumn() >= l) {
                                            srcStyleIndex = -1;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // isFormat is rechecked for each cell until it becomes true: no style or an
                    // empty style sets it, otherwise the emptiness of the named style found
                    // through StyleManager entry 1 decides; isPersistent is taken from cs when
                    // isFormat turns true.
                    if(!isFormat) {
                        isFormat = cs != null ? cs.isEmptyStyle() : true;
                        if(!isFormat){
                            StyleManager sm = (StyleManager)srcCursor.getSheet().findEntry(1);
                            if(sm != null){
                                String name = sm.getStyleName(cs.styleId);
                                if(name != null) {
                                    CellStyle2 style = srcFlag.getCellStyle(sm.getStyleIndex(name));
                                    isFormat = style.isEmptyStyle();
                                }
                            }
                        }
                        if(isFormat && cs != null && !isPersistent){
                            isPersistent = cs.persistent;
                        }
                    }
                    // The index is remapped into the target document only when names differ and
                    // the clip item reports a source object type other than -1.
                    if(srcStyleIndex != -1 && source.getName() != book.getName() && item.getSourceObjectType() != -1){
                        srcStyleIndex = AttrTable.remapAttrIndex(source.getPrintSettings().getKey(), book.getPrintSettings().getKey(), 268435484, srcStyleIndex, 0);
                    }
                    // colGps equals 1048576 only for a one-wide source over a 1048576-wide target;
                    // rowGps is forced to at least 1, existing cell entries in the affected band
                    // up to bot are re-encoded once, then each repetition index top + h * j + row
                    // up to bot gets the source index merged with its current getColumnStyle.
                    if (colGps == 1048576) {
                        rowGps = rowGps == 0 ? 1 : rowGps;
                        if (col == w - 1 && row == h - 1) {
                            for (int i = targetSheet.getWidth() - 1; i >= -1; i--) {
                                for (int j = top + h * rowGps - 1; j >= top; j--) {
                                    int styleIndex = targetSheet.resolveIndex(i, j);
                                    if (styleIndex != -1 && j <= bot) {
                                        styleIndex = ((AttributeStore) targetFlag).encodeStyle(styleIndex, (short) 127);
                                        targetSheet.setCellEntry(i, j, styleIndex);
                                    }
                                }
                            }
                        }
                        for (int j = rowGps - 1; j >= 0; j--) {
                            int x = top + h * j + row;
                            if (x <= bot) {
                                srcStyleIndex = ((AttributeStore) targetFlag).mergeAttrs(targetSheet.getColumnStyle(x), srcStyleIndex, (short) 127);
                                targetSheet.setColumnStyle(x, srcStyleIndex);
                            }
                        }
                        if(cs != null && cs.needsRefresh()){
                            CellRegionHelper.applyRegionStyle(targetSheet, 0, top, 1048575, bot, cs, edit);
                        }
                    }else if(rowGps == 16384){
                        colGps = colGps == 0 ? 1 : colGps;
                        if(col == w - 1 && row == h - 1){
                            for(int j = targetSheet.getColumnCount() - 1; j >= -1; j--){
                                for(int i = left + w * colGps - 1; i >= left; i--){
                                    int styleIndex = targetSheet.resolveIndex(i, j);
                                    if(styleIndex != -1 && i <= right){
                                        targetSheet.setCellEntry(i, j, -1);
                                    }
                                }
                            }
                        }
                        for(int i = colGps - 1; i >= 0; i--){
                            int y = left + w * i + col;
                            if(y <= right){
                                targetSheet.setRowEntry(y, srcStyleIndex);
                            }
                        }
                        CellRegionHelper.applyRegionStyle(targetSheet, left, 0, right, 16383, cs, edit);
                    }else{
                        // The loops run from colGps and rowGps down to 0 inclusive, one step past
                        // the full repetitions, so a partial copy fills the edge: target width 5
                        // and source width 2 give colGps 2, and j 2 writes left + 4 for col 0
                        // while col 1 lands past right and is skipped.
                        for (int j = colGps; j >= 0; j--) {
                            int x = transpose ? left + h * j + row : left + w * j + col;
                            if (x <= right) {
                                for(int n = rowGps; n >= 0; n--){
                                    int y = transpose ? top + w * n + col : top + h * n + row;
                                    if(y <= bot){
                                        // For a whole, persistent target, endCol is fixed at the
                                        // first column found holding an object and startCol is
                                        // overwritten by each later one; the final clear runs only
                                        // if endCol > startCol and startCol > -1.
                                        if(isWhole && isPersistent){
                                            if(targetSheet.getCellObject2(x, y) != null){
                                                startCol = x;
                                                endCol = endCol != -1 ? endCol : x;
                                            }
                                        }
                                        // A source cell with no style over a target that has a
                                        // cell, row or column style writes -1 on the same sheet
                                        // with an active index and -2 otherwise; whole sources
                                        // skip this branch.
                                        if (srcStyleIndex <= -1 && (targetSheet.countCellStyle(x, y) >= 1 || targetSheet.getRowStyle(x) >= 1 || targetSheet.getColumnStyle(y) >= 1) && w != 1048576 && h != 16384) {
                                            if(isSameSrc && targetSheet.getActiveIndex() != -1){
                                                targetSheet.setCellEntry(x, y, srcStyleIndex);
                                            }else{
                                                targetSheet.setCellEntry(x, y, -2);
                                            }
                                            // A RowSpanElement is replaced by its getText() result
                                            // when that text is non-null, or when isUniformRange
                                            // holds for it.
                                            Object obj = targetSheet.getCellObject2(x, y);
                                            if(obj instanceof RowSpanElement){
                                                String str = ((RowSpanElement)obj).getText();
                                                if(str != null){
                                                    targetSheet.setCellObject(x, y, str);
                                                }else{
                                                    if(((SheetContent)targetSheet).isUniformRange(((RowSpanElement)obj))){
                                                        targetSheet.setCellObject(x, y, ((RowSpanElement)obj).getText());
                                                    }
                                                }
                                            }
                                        }else{
                                            // Only a changed index is written, so matching cells
                                            // keep their content objects untouched.
                                            if(srcStyleIndex != targetSheet.resolveIndex(x, y)){
                                                targetSheet.setCellEntry(x, y, srcStyleIndex);
                                                Object obj = targetSheet.getCellObject2(x, y);
                                                if(obj instanceof RowSpanElement){
                                                    String str = ((RowSpanElement)obj).getText();
                                                    if(str != null){
                                                        targetSheet.setCellObject(x, y, str);
                                                    }else{
                                                        if(((SheetContent)targetSheet).isUniformRange(((RowSpanElement)obj))){
                                                            targetSheet.setCellObject(x, y, ((RowSpanElement)obj).getText());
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
        }
        // Copied formatting triggers a final clear: the tracked object columns for a whole,
        // persistent target, otherwise the full left..right span.
        if(isFormat){
            if(isWhole && isPersistent){
                if(endCol > startCol && startCol > -1){
                    targetSheet.clearCellRange(startCol, endCol, edit);
                }
            }else{
                targetSheet.clearCellRange(left, right, edit);
            }
        }
    }

    /**
     * Copies every column, row and cell style from sd to book, returning at once when the names
     * match and both have the same sheet count; previous target column and row settings are saved
     * for undo.
     */
    private static void exchangeCells(SheetDocument sd, SheetDocument book, boolean skipEmpty, CompoundEdit edit) {
        boolean flag = sd.getName() == book.getName();
        if(flag && sd.getSheetCount() == book.getSheetCount()) return;
        SheetModel2 s = sd.getCursor();
        SheetModel2 t = book.getCursor();
        int activeIndex = s.getActiveIndex();
        int b_row = t.getRowCount();
        int b_col = t.getMaxColumn();
        int s_row = s.getRowCount();
        int s_col = s.getMaxColumn();
        // The working size is the larger of the two sheets, clamped to 1048575 rows and 16383
        // columns; a 2000000-row sheet is treated as 1048575.
        int row = Math.max(b_row, s_row);
        row = row > 1048575 ? 1048575 : row;
        int col = Math.max(b_col, s_col);
        col = col > 16383 ? 16383 : col;
        // Both undo tasks are added before any change so the target's previous state is captured.
        if (edit != null) edit.add(new RangeTask(book.getCursor(), -1, -1, row, col));
        if (edit != null) edit.add(new SheetTask(t));
        // Across documents the active index is remapped from the source document title into the
        // target's print settings key; -1 is kept as is.
        if (!flag && activeIndex != -1) {
            activeIndex = AttrTable.remapAttrIndex(s.getSheet().getDocument().getTitle(), book.getPrintSettings().getKey(), 268435484, activeIndex, 0);
        }
        t.setActiveIndex(activeIndex);
        // The arrays are indexed 0..row and 0..col and hold the target's previous style ids, flags
        // and hidden states, which become the two Config undo entries.
        int[] rsId = new int[row + 1];
        boolean[] rfId = new boolean[row + 1];
        boolean[] rIds = new boolean[row + 1];
        int[] csId = new int[col + 1];
        boolean[] cfId = new boolean[col + 1];
        boolean[] cIds = new boolean[col + 1];
        // Column settings run when i == row, the first inner pass for each column, and row
        // settings only when j == col, the first outer pass, so each column and each row is
        // processed once.
        for (int j = col; j >= 0; j--) {
            for (int i = row; i >= 0; i--) {
                int id;
                if (i == row) {
                    id = s.getColumnStyle(j);
                    if (!flag && id != -1) {
                        id = AttrTable.remapAttrIndex(s.getSheet().getDocument().getTitle(), book.getPrintSettings().getKey(), 268435484, id, 0);
                    }
                    if (id != -1) {
                        t.setColumnStyle(j, id);
                    }
                    csId[j] = t.getColumnStyleId(j, true);
                    cIds[j] = t.isColumnHidden(j);
                    t.setColumnStyleId(j, s.getColumnStyleId(j, true), true, null);
                    cfId[j] = t.getColumnFlag(j);
                    // Flags are written only when they differ, leaving matching columns untouched.
                    if (cfId[j] != s.getColumnFlag(j)) {
                        t.setColumnFlag(j, s.getColumnFlag(j), null);
                    }
                }
                if (j == col) {
                    id = s.getRowStyle(i);
                    if (!flag && id != -1) {
                        id = AttrTable.remapAttrIndex(s.getSheet().getDocument().getTitle(), book.getPrintSettings().getKey(), 268435484, id, 0);
                    }
                    if (id != -1) {
                        t.setRowEntry(i, id);
                    }
                    rsId[i] = t.getRowStyleId(i, true);
                    rIds[i] = t.isRowHidden(i);
                    // The row's hidden state is copied together with its style id.
                    t.setRowStyleId(i, s.getRowStyleId(i, true), s.isRowHidden(i), null);
                    rfId[i] = t.getRowFlag(i);
                    if (rfId[i] != s.getRowFlag(i)) {
                        t.setRowFlag(i, s.getRowFlag(i), null);
                    }
                }
                CellData srcCd = s.getCellObject(i, j);
                // With skipEmpty, null or unstyled source cells are skipped; an index of -1 is
                // never written, so target cells keep their style when the source has none.
                if (!skipEmpty || (srcCd != null && srcCd.getStyle() != null)) {
                    int styleId = srcCd == null ? -1 : srcCd.getStyleId();
                    if (!flag && styleId != -1) {
                        styleId = AttrTable.remapAttrIndex(s.getSheet().getDocument().getTitle(), book.getPrintSettings().getKey(), 268435484, styleId, 0);
                    }
                    if (styleId != -1) {
                        t.setCellEntry(i, j, styleId);
                    }
                }
            }
        }
        // Column settings are added to the edit before row settings, each tagged with the source
        // and target sheet names and ids.
        if (edit != null) {
            Config ccfg = new Config(t.getSheet().getAppContext(), 0, 0, 1, csId, cfId, false, cIds);
            ccfg.setSheetInfo(((CellBlock)sd).sheetName, ((CellBlock)book).sheetName, ((CellBlock)sd).sheetId, ((CellBlock)book).sheetId);
            edit.add(ccfg);
            Config rcfg = new Config(t.getSheet().getAppContext(), 0, 0, 1, rsId, rfId, true, rIds);
            rcfg.setSheetInfo(((CellBlock)sd).sheetName, ((CellBlock)book).sheetName, ((CellBlock)sd).sheetId, ((CellBlock)book).sheetId);
            edit.add(rcfg);
        }
    }

}
