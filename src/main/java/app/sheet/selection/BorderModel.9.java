package app.sheet.selection;

import app.attrs.RowSpanElement;
import app.format2.CellStyle2;
import app.history.edit.SheetEdit;
import app.sheet.cells.AutoFillCommand;
import app.sheet.cells.CellMatrix;
import app.sheet.edit.history.SelectionEdit;
import app.range.model.RangeEditHandler;
import app.search.SeriesFillDialog;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.view.SheetView;
import game.commonkit.SheetUtils;
import game.commonkit.UndoRegistry;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.interfaces.spreadsheet.FillHandler;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.MessageBox;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class BorderModel implements Disposable, FillHandler, Updatable {

    private static final int BORDER_WIDTH = 3;

    private static Cursor cornerDragCursor;

    private CellRange[] ranges;

    private CellRange activeRange;

    private CellRange anchorRange;

    /**
     * The values -50 and -1 have special meaning here. -50 makes shiftCells act on the whole
     * range, and -1 lets the other axis's insert branches apply.
     */
    private int anchorCol;

    private int anchorRow;

    private int anchorIndex;

    private boolean active = false;

    private boolean extendMode = false;

    /**
     * 标记选中的区域是否为空
     */
    private boolean autoScroll = false;

    private boolean dragActive;

    private int dragType = -1;

    private boolean insideSelection;

    private boolean boundsChanged;

    /**
     * 0 means no drag. 5 and 6 are the fill modes checked by isFillMode.
     */
    private byte dragMode;

    private static int dragStartRow;
    private static int dragStartRow2;

    private CellRange fillResult;

    /**
     * 记录填充方向
     */
    private int fillDirection;

    private boolean copyMode;

    private int anchorX;
    private int anchorY;
    private SheetView sheetView;

    private boolean busy;

    private int[][] fillSources;

    private boolean dirty;

    /**
     * 按拖动位置删除或插入单元格，并把前后选区写入最近的撤销记录
     */
    private void shiftCells(CellRange range) {
        // The selection and active cell are captured before any branch replaces them, because they
        // become the "before" state of the last undo edit.
        Vector oldRanges = sheetView.getSelectionRanges();
        int activeColumn = sheetView.getCurrentColumn();
        int activeRow = sheetView.getCurrentRow();
        int startCol = range.getStartColumn();
        int startRow = range.getStartRow();
        int endCol = range.getEndColumn();
        int endRow = range.getEndRow();
        // Only the first matching branch runs, so a -50 anchor column wins over every row case. If
        // no branch matches, nothing is deleted or inserted, but resetState still runs and the
        // undo edit is still updated.
        if(anchorCol == -50) {
            CellRange first = new CellRange(startCol, startRow, endCol, endRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().deleteCells(7);
            CellRange second = new CellRange(startCol, startRow, endCol, endRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorRow == -50) {
            CellRange first = new CellRange(startCol, startRow, endCol, endRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().deleteCells(9);
            CellRange second = new CellRange(startCol, startRow, endCol, endRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorCol >= startCol && anchorCol <= endCol) {
            CellRange first = new CellRange(anchorCol + 1, startRow, endCol, endRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().deleteCells(7);
            CellRange second = new CellRange(startCol, startRow, anchorCol, endRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorRow >= startRow && anchorRow <= endRow) {
            CellRange first = new CellRange(startCol, anchorRow + 1, endCol, endRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().deleteCells(9);
            CellRange second = new CellRange(startCol, startRow, endCol, anchorRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorCol == -1 && anchorRow > endRow) {
            CellRange first = new CellRange(startCol, endRow + 1, endCol, anchorRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().insertCells(8);
            CellRange second = new CellRange(startCol, startRow, endCol, anchorRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorCol == -1 && anchorRow < startRow) {
            CellRange first = new CellRange(startCol, anchorRow, endCol, startRow - 1);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().insertCells(8);
            CellRange second = new CellRange(startCol, anchorRow, endCol, endRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorRow == -1 && anchorCol > endCol) {
            CellRange first = new CellRange(endCol + 1, startRow, anchorCol, endRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().insertCells(6);
            CellRange second = new CellRange(startCol, startRow, anchorCol, endRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorRow == -1 && anchorCol < startCol) {
            CellRange first = new CellRange(anchorCol, startRow, startCol - 1, endRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().insertCells(6);
            CellRange second = new CellRange(anchorCol, startRow, endCol, endRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }
        resetState();
        SheetEdit edit = (SheetEdit) UndoRegistry.get(sheetView.getAppContext()).getLastEdit();
        if(edit == null) {
            return;
        }
        // Only a SelectionEdit gets the old and new selections; an edit of any other type is left
        // as it is.
        if(edit instanceof SelectionEdit) {
            ((SelectionEdit) edit).setSelections(oldRanges, sheetView.getSelectionRanges());
            ((SelectionEdit) edit).setActiveCell(activeColumn, activeRow);
        }
    }

    @Override
    public boolean isActive() {
        return dragMode != 0;
    }

    @Override
    public boolean isFillMode() {
        return dragMode == 5 || dragMode == 6;
    }

    /**
     * While the view is busy, any nonzero mode counts; otherwise only mode 5 does.
     */
    public boolean isAutoFill() {
        if(sheetView.isBusy()) {
            return dragMode != 0;
        }else {
            return dragMode == 5;
        }
    }

    public boolean isDragging(){
        return dragActive;
    }

    /**
     * 根据按键状态重设光标，并显示拖动提示
     */
    private void updateCursor(int flags) {
        boolean shiftDown = (flags & 0x1400) != 0 ;

        copyMode = (flags & 0x40) != 0;


        boundsChanged = (flags & 0x80) != 0;


        // The non-short-circuit & and | operate on plain booleans here, so they give the same
        // result as && and ||.
        boolean showCopyCursor = shiftDown & busy;
        String hint = null;
        if(showCopyCursor) {
            sheetView.setCursor(getCornerDragCursor());
            if(copyMode | boundsChanged) {
                hint ="拖动单元格，松开鼠标弹出粘贴选项";
            }else {
                if(insideSelection) {
                    hint ="拖动单元格，松开鼠标弹出粘贴选项";
                }else {
                    hint = "向外拖动单元格，松开鼠标弹出填充选项；向内拖动则清除数据";
                }
            }

        }else {
            if(copyMode) {
                sheetView.setCursor(getCornerShiftCursor());
                hint = "向外拖动选定区域插入单元格；向内拖动选定区域删除单元格";
            }else {
                if(boundsChanged) {
                    sheetView.setCursor(getCornerCtrlCursor());
                    hint = "向外拖动选定区域，可以扩展或填充序列；向内拖动则进行清除";
                }else {
                    sheetView.setCursor(cornerDragCursor);
                    if(insideSelection) {
                        hint = "向内拖动选定区域可以清除单元格";
                    }else {
                        hint = "向外拖动选定区域可以填充序列；向内拖动则进行清除";
                    }
                }
            }

        }

        // The cursor is set on every path, but the hint is shown only when a bit of 0x1400 is set.
        if(shiftDown) {
            sheetView.getEditorContext().showHint(sheetView.getEditTarget(), hint);
        }

    }

    private int computeColumnExtent() {
        int lastCol = sheetView.getColumnPosition(0);
        // Indexes at or beyond 16383 are clamped, and the extent becomes the screen offset plus
        // the size of that one index. Otherwise the margin is used when zoom is above 1, or the
        // spacing when it is not.
        if(lastCol >= 16383) {
            lastCol = 16383;
            return sheetView.computeRowScreenY(0, lastCol, false) + sheetView.sumRowHeights(lastCol, lastCol);
        }else if(sheetView.getZoom()>1){
            return sheetView.getCellMargin(0);
        }
        return sheetView.getCellSpacing(0);
    }

    private int computeRowExtent() {
        int lastRow = sheetView.getRowPosition(0);
        // This follows the same rule as the column extent, with the clamp at 1048575.
        if(lastRow >= 1048575) {
            lastRow = 1048575;
            return sheetView.computeColumnScreenX(0, lastRow, false) + sheetView.computeWidthRange(lastRow, lastRow);
        }else if(sheetView.getZoom()>1){
            return sheetView.getCellMargin(1);
        }
        return sheetView.getCellSpacing(1);

    }


    /**
     * 是否数字单元格
     */
    private boolean checkNumericCell(CellRange range) {
        // A null range, or one with more than one column, clears dirty and returns false.
        if(range == null||range.getColumnCount() != 1 || range.getColumnCount() != 1) {
            dirty = false;
            return dirty;
        }
        SheetModel2 model = sheetView.getEditTarget();
        int col = range.getStartColumn();
        int row = range.getStartRow();
        Object value = model.getCellValue(col,row);

        CellStyle2 xStyle = model.getCellStyle(col, row);
        // Any style kind other than 0 or 1 rules the cell out before its value is read.
        if (xStyle != null && xStyle.kind != 0 &&  xStyle.kind != 1) {
            dirty = false;
        } else if(value instanceof Number && !model.getWorkbook().isTextFormat(model.getFormatIndex(col, row))){
            CellRange r = new CellRange(col,row,col,row);
            if(hasValueInRange(model, r, true)){
                dirty = false;
            } else {
                dirty = true;
            }
        }else if (value instanceof String && SheetUtils.isNumericText(value)) {
            dirty = false;
        } else {
            dirty = false;
        }
        return dirty;
    }

    /**
     * 对目标区域进行判断，即填充区域的判断
     */
    private boolean checkFillTarget(CellRange range, int orient, boolean anchor) {
        // Only a single row with orient 1, or a single column with orient -1, is examined.
        // Anything else returns false.
        if(range == null || !((orient == 1 && range.getRowCount() == 1) || (orient == -1 && range.getColumnCount()==1))){
            active = false;
            return active;
        }
        active = false;

        SheetModel2 model = sheetView.getEditTarget();

        int c1 = range.getFirstColumn(), r1 = range.getFirstRow(), c2 = range.getLastColumn(), r2 = range.getLastRow();

        //遍历填充范围内的每一个单元格
        int col = c1;
        // The first numeric-text cell in a non-text format decides at once: the result is true
        // only if hasValueInRange reports the range.
        while(col < c2 + 1 && !active) {
            int row = r1;
            while(row < r2 + 1 && !active) {
                Object value = model.getCellValue(col, row);

                if(SheetUtils.isNumericText(value) && value instanceof String && !model.getWorkbook().isTextFormat(model.getFormatIndex(col, row))){

                    if(hasValueInRange(model, range, true)) {
                        active = true;
                    }
                    return active;
                }
                row++;
            }
            col++;
        }

        // A line of more than one cell passes when any cell is a Number or its text contains a
        // digit. For example, orient 1 over row r1 where one cell reads "A3" passes.
        if((orient == 1 && range.getRowCount() == 1 && range.getColumnCount() != 1) || (orient == -1 && range.getColumnCount() == 1 && range.getRowCount() != 1)){
            int start = orient == 1 ? c1 : r1;
            int end = orient == 1 ? c2 : r2;
            boolean valid = false;
            for (int k = start; k <= end; k++) {
                Object num = orient == 1 ? model.getCellValue(k, r1) : model.getCellValue(c1, k);
                String result = new String();
                if(num instanceof RowSpanElement) {
                    result = SheetUtils.getTrimmedText((RowSpanElement)num);
                }else if (num instanceof String) {
                    result = (String)num;
                }
                if(containsDigit(result) || (num instanceof Number)){
                    valid = true;
                    break;
                }


            }
            if(valid) {
                active = true;
            }else {
                return active;
            }
        } else {
            //遍历填充范围内的每一个单元格
            col = c1;
            // A single cell passes when it holds a number or numeric text in a non-text format.
            // The break leaves only the inner loop.
            while(col < c2 + 1) {
                int row = r1;
                while(row < r2 + 1) {
                    Object value = model.getCellValue(col, row);
                    if((value instanceof Number || SheetUtils.isNumericText(value)) && !model.getWorkbook().isTextFormat(model.getFormatIndex(col, row))) {
                        active = true;
                        break;
                    }
                    row++;
                }
                col++;
            }
        }
        return active;
    }

    private boolean containsDigit(String text) {
        if(text == null || text.isEmpty()){
            return  false;
        }
        int length = text.length();
        boolean contains= false;
        for (int i = 0; i < length; i++) {
            // The result is true as soon as one character alone passes isNumericText. Null or
            // empty text is false.
            String ch = text.substring(i, i + 1);
            if(SheetUtils.isNumericText(ch)){
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 区域是否与编辑区域或筛选区域相交
     */
    private boolean hasValueInRange(SheetModel2 model, CellRange range, boolean flag) {

        // The area starts empty. A filter dropdown range, when present, overwrites the edit range
        // from handler 5, so only one of the two is tested.
        CellRange result=new CellRange();
        RangeEditHandler rangeEditHandler=(RangeEditHandler)model.getHandler(5);
        if( rangeEditHandler!=null){
            SheetGrid trace=rangeEditHandler.getRange();
            if(trace!=null)
                result.setBounds(trace.getStartColumn(),trace.getStartRow(), trace.getEndColumn(), trace.getEndRow());
        }

        TableStyleManager styleManager = (TableStyleManager)model.getWorkbook().getManager(10);
        AutoFilter topListSpan;
        if(styleManager != null && ((topListSpan = styleManager.getCellAtSelection(model.getWorkbook()))!=null)) {
            SheetGrid grid = topListSpan.getDropdown();
            if(grid != null) {
                result.setBounds(grid.getStartColumn(),grid.getStartRow(), grid.getEndColumn(), grid.getEndRow());
            }
        }

        // With flag set, the result is true only when the area meets range and one of its columns
        // is hidden. With flag false, any intersection is enough.
        if(result.intersects(range)) {
            boolean valued = false;
            int c1 = result.getFirstColumn();
            int c2 = result.getLastColumn();

            int i = c1;
            while(i <= c2 && !valued) {
                if(model.isHidden(i)) {
                    valued = true;
                }
                i++;
            }

            if(flag)
                valued = valued;
            else valued = true;

            return valued;
        }else {
            return false;
        }
    }

    /**
     * 是否都是空单元格
     */
    private boolean isRangeEmpty(CellRange range) {
        SheetModel2 model = sheetView.getEditTarget();

        int c1 = range.getFirstColumn(), r1 = range.getFirstRow(), c2 = range.getLastColumn(), r2 = range.getLastRow();
        // The result is kept in autoScroll. Both loops stop at the first value whose text is not
        // empty, so null and empty strings count as empty.
        autoScroll = true;
        //遍历填充范围内的每一个单元格
        int col = c1;
        while(col < c2 + 1 && autoScroll) {
            int row = r1;
            while(row < r2 + 1 && autoScroll) {
                Object value = model.getCellValue(col, row);
                if(value != null) {
                    if(!value.toString().isEmpty())
                        autoScroll = false;
                }
                row++;
            }
            col++;
        }
        return autoScroll;
    }

    /**
     * 拖动结束后按填充类型处理选区
     */
    @Override
    public void handleMouse(MouseEvent event, int col, boolean ieWebContent) {
        handleMouseEvent(event,col,ieWebContent, false, activeRange);
    }

    @Override
    public void handleMouseEvent(MouseEvent event, int col, boolean ieWebContent, boolean pb, CellRange prevCellRange) {

        // While the view is busy, the fill is applied directly (col 11 skips it) and the method
        // returns before any modifier handling or selection work.
        if(sheetView.isBusy()){
            if(col != 11) {
                int clear = AutoFillCommand.fill(sheetView.getSheet(), activeRange, col);
                if(clear != 0) {
                    Vector copied = sheetView.getEditTarget().getCopiedRanges();
                    // fillDirection is 0 when the target equals the first copied range, 2 when it
                    // only overlaps it, and 1 otherwise. fillResult is null only in the first
                    // case.
                    if(copied.size() > 0 && copied.get(0) != null && prevCellRange.sameRange((CellRange) copied.get(0))) {
                        fillDirection = 0;
                        fillResult = null;
                    }else {
                        fillDirection = (copied.size() > 0 && copied.get(0) != null && prevCellRange.intersects((CellRange) copied.get(0)) ? 2 : 1);
                        fillResult = activeRange;
                    }
                    selectRangeAt(activeRange, anchorX,anchorY);
                }else {
                    resetState();
                }
            }
            if(sheetView.getRangeBindings() != null){
                sheetView.clearSheetRanges();
            }
            return;
        }

        // With an event, the incoming col is replaced. The dirty and default paths read modifier
        // bit 2, while active forces 1.
        if(event != null){
            if(dirty){
                col = (event.getModifiers()  & 2) != 0 ? 1 : 0;
            }else if(active){
                col = 1;
            }else {
                col = (event.getModifiers() & 2) != 0 ? 1 : 0;
            }
            this.dragType = col;
        }

        // A drop is fillable only when this is not a pb call and the target equals the first
        // selection. Only then is the protected-cell check skipped.
        boolean fillable = !pb && prevCellRange.sameRange(ranges[0]);
        if(!fillable){
            if(containsProtectedCell(prevCellRange.getStartColumn(), prevCellRange.getStartRow(), prevCellRange.getEndColumn(), prevCellRange.getEndRow())){
                MessageBox.showWarning("w11392");
                return;
            }
        }

        int dragCount = 0;
        SpreadsheetView sheet = sheetView.getSheet();
        boolean isFill = sheetView.passesFilter(prevCellRange);
        if(!isFill) {
            return;
        }
        // The fill count is computed only when the drop is not fillable or an anchor is -50.
        // Otherwise dragCount stays 0, and a non-pb call resets the state and returns unless
        // ieWebContent is set.
        if(!fillable || anchorCol == -50 || anchorRow == -50) {
            if(col == 11) {
                dragCount = SeriesFillDialog.open(sheetView.getAppContext().getMainFrame(),sheet,prevCellRange);
            }else if(pb && fillSources != null){
                // Each row is cloned so the saved fillSources keep their values whatever the fill
                // does with the arrays it gets.
                int[][] sources = fillSources.clone();
                for (int i = 0; i < sources.length; i++) {
                    sources[i] = fillSources[i].clone();
                }
                dragCount = AutoFillCommand.fillCount(sheet,prevCellRange,col, CellMatrix.of(sheet, sources));
            }else {
                dragCount = AutoFillCommand.fillCount(sheet,prevCellRange,col,null);
            }
        }


        if(dragCount == 0) {
            if(!pb) {
                resetState();
            }
            if(! ieWebContent)
                return;
        } else {
            if(!pb) {
                Vector copied = sheetView.getEditTarget().getCopiedRanges();
                if(copied.size() > 0 && copied.get(0) != null && prevCellRange.sameRange((CellRange) copied.get(0))) {
                    fillDirection = 0;
                    fillResult = null;
                }else {

                    fillDirection = (copied.size() > 0 && copied.get(0) != null && prevCellRange.intersects((CellRange) copied.get(0)) ? 2 : 1);
                    fillResult = activeRange;
                }
            }
        }

        int mouseX = 0;
        int mouseY = 0;
        if(!ieWebContent) {
            mouseX = anchorX;
            mouseY = anchorY;
        }

        // After a counted drag with ordinary anchors, the active range is selected. Otherwise the
        // selection goes back to the first original range.
        if(anchorRow != -50 &&  anchorCol != -50 && dragCount != 0) {
            selectRangeNoScroll(activeRange,true);
        }else {
            CellRange range = ranges[0];
            resetSelection();
            selectRangeNoScroll(range,true);
        }
        if(!ieWebContent && !pb) {
            setCursorAndNotify(mouseX, mouseY, true);
        }

        if(!fillable && sheetView.getRangeBindings() != null){
            sheetView.clearSheetRanges();
        }

        if(!pb){
            resetState();
        }
    }

    public void setSavedPositions(CellMatrix curLocs) {
        if(curLocs != null) {
            // clone() on an int[][] copies only the outer array, so each row is cloned as well.
            fillSources = curLocs.getPositions().clone();
            for (int i = 0; i < fillSources.length; i++) {
                fillSources[i] = curLocs.getPositions()[i].clone();
            }
        }else {
            fillSources = null;
        }
    }

    /**
     * 获取填充方向
     */
    @Override
    public int getFillDirection() {
        return this.fillDirection;
    }


    public void setFillDirection(int fillDirection) {
        this.fillDirection = fillDirection;
    }

    /**
     * 锁定方向
     */
    public void setLocked(boolean bl) {
        this.extendMode = bl;
    }

    public CellRange getTargetRange(){
        return fillResult;
    }

    public void setTargetRange(CellRange targetRange){

        this.fillResult = targetRange;
    }


    /**
     * 更新选区边界下标
     */
    private void updateSelectionBounds(){

        // Start from the first selection, then move one edge to the anchor. insideSelection ends
        // true only when the anchor lies before the end edge. A row anchor overwrites the column
        // result. For example, columns 2..8 with anchor 5 give 2..5 and true, while anchor 1 gives
        // 1..8 and false.
        activeRange.setBounds(ranges[0].getStartColumn(),ranges[0].getStartRow(),ranges[0].getEndColumn(),ranges[0].getEndRow());

        if(anchorCol >= 0) {
            if(anchorCol < ranges[0].getStartColumn()) {
                activeRange.setStartColumn(anchorCol);
                insideSelection = false;
            }else {
                activeRange.setEndColumn(anchorCol);

                if(anchorCol < ranges[0].getEndColumn()) {
                    insideSelection = true;
                }else {
                    insideSelection = false;
                }
            }

        }else if(anchorCol == -50) {
            insideSelection = true;
        }

        if(anchorRow >= 0) {
            if(anchorRow < ranges[0].getStartRow()) {
                activeRange.setStartRow(anchorRow);
                insideSelection = false;
            }else {
                activeRange.setEndRow(anchorRow);
                if(anchorRow < ranges[0].getEndRow()) {
                    insideSelection = true;
                }else {
                    insideSelection = false;
                }
            }
        }else if(anchorRow == -50) {
            insideSelection = true;
        }

    }

    /**
     * 调整选区坐标
     */
    private void adjustSelection(int mode, boolean insideSelection){
        // The bounds move only when the insideSelection parameter is false. That parameter hides
        // the field of the same name.
        activeRange.setBounds(ranges[0].getStartColumn(),ranges[0].getStartRow(),ranges[0].getEndColumn(),ranges[0].getEndRow());
        if(!insideSelection){
            if(anchorCol >= 0) {
                // Modes 1 and 5 pivot on the end column of anchorRange, and modes 3 and 6 on its
                // start column. The range always runs from the smaller index to the larger. For
                // example, end column 6 with anchor 4 gives 4..6, and anchor 9 gives 6..9.
                if(dragMode == 1 || dragMode == 5) {
                    if(anchorCol == anchorRange.getEndColumn()) {
                        activeRange.setStartColumn(anchorCol);
                        activeRange.setEndColumn(anchorCol);
                    }else if(anchorCol < anchorRange.getEndColumn()) {
                        activeRange.setStartColumn(anchorCol);
                        activeRange.setEndColumn(anchorRange.getEndColumn());
                    }else {
                        activeRange.setStartColumn(anchorRange.getEndColumn());
                        activeRange.setEndColumn(anchorCol);
                    }
                }else if(dragMode == 3 || dragMode == 6) {
                    if(anchorCol == anchorRange.getStartColumn()) {
                        activeRange.setStartColumn(anchorCol);
                        activeRange.setEndColumn(anchorCol);
                    }else if(anchorCol < anchorRange.getStartColumn()) {
                        activeRange.setEndColumn(anchorRange.getStartColumn());
                        activeRange.setStartColumn(anchorCol);
                    }else {
                        activeRange.setStartColumn(anchorRange.getStartColumn());
                        activeRange.setEndColumn(anchorCol);
                    }
                }
            }
            // Rows follow the same rule: modes 4 and 5 pivot on the end row, and modes 2 and 6 on
            // the start row.
            if(anchorRow >= 0 ) {
                if(dragMode == 4 || dragMode == 5) {
                    if(anchorRow == anchorRange.getEndRow()) {
                        activeRange.setStartRow(anchorRow);
                        activeRange.setEndRow(anchorRow);
                    }else if(anchorRow < anchorRange.getEndRow()) {
                        activeRange.setStartRow(anchorRow);
                        activeRange.setEndRow(anchorRange.getEndRow());
                    }else {
                        activeRange.setStartRow(anchorRange.getEndRow());
                        activeRange.setEndRow(anchorRow);
                    }
                }else if(dragMode == 2 || dragMode == 6) {
                    if(anchorRow == anchorRange.getStartRow()) {
                        activeRange.setStartRow(anchorRow);
                        activeRange.setEndRow(anchorRow);
                    }else if(anchorRow < anchorRange.getStartRow()) {
                        activeRange.setEndRow(anchorRange.getStartRow());
                        activeRange.setStartRow(anchorRow);
                    }else {
                        activeRange.setStartRow(anchorRange.getStartRow());
                        activeRange.setEndRow(anchorRow);
                    }
                }

            }
        }

    }



}
