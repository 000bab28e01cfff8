/*
 * Holds the page-by-page print layout of one sheet and hands out configured viewports for it. A
 * caller binds the sheet, the per-page column and row arrays and the zoom through setLayout, sets
 * the grid size with setDimensions and may set a span. It then asks for viewports by index: after
 * leadOffset is subtracted, indexes below rowCount*colCount map to grid pages, and higher ones map
 * into the extra viewports array. Three lazily created regions hold edge values and clip nodes,
 * chosen by segment flags. A page's row heights can be read as zoomed pixel arrays and written
 * back as one undoable compound edit.
 */
package app.print.sheet;

import app.chart.interaction.SheetShapeModel;
import app.shape.sync.RangeHelper;
import app.sheet.edit.CellSizeUtils;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;

import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.LayoutInfo;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetViewport;

import game.commonkit.SheetFormulaUtil;

import sheet.edit.CompoundEdit;

/**
 * 表格布局管理类
 * 实现LayoutInfo接口，用于管理Sheet的布局信息
 * 包括页面边界、单元格布局、区域边界等信息
 */
public class SheetLayout implements LayoutInfo{

    private float offsetX;

    private float offsetY;

    /** Sheet模型 */
    private SheetModel2 sheet;

    private TextRun context;

    /**
     * Extra viewports that come after the rowCount*colCount grid pages, so grid index count plus k
     * selects cells[k].
     */
    private SheetViewport[] cells;

    private int rowCount;

    private int colCount;

    /**
     * Per-page arrays indexed by the page's column or row index. getRangeArrays reads rowOffsets
     * as a page's first row and rowSizes as its last row.
     */
    private int[] colOffsets;

    private int[] colSizes;

    private int[] rowOffsets;

    private int[] rowSizes;

    private IndexRange span;

    private LayoutBounds primaryRegion;

    private LayoutBounds secondaryRegion;

    private LayoutBounds defaultRegion;

    /**
     * Scale from sheet units to pixels, used for viewport layout and for converting row heights
     * both ways.
     */
    private float zoom;

    /**
     * Subtracted from every incoming index before it is mapped to a page or to an extra viewport.
     */
    private int leadOffset;

    private int extent;

    /** Sheet视图的处理者（Sheet模型） */
    private SheetModel handler;

    @Override
    public void reset() {
        sheet = null;
        context = null;
        cells = null;
        colOffsets = null;
        colSizes = null;
        rowOffsets = null;
        rowSizes = null;
        if (primaryRegion != null){
            primaryRegion.reset();
            primaryRegion = null;
        }
        if (secondaryRegion != null){
            secondaryRegion.reset();
            secondaryRegion = null;
        }
        if (defaultRegion != null){
            defaultRegion.reset();
            defaultRegion = null;
        }
        if (span != null){
            span.reset();
            span = null;
        }
        handler = null;
    }

    @Override
    public void clear() {
        offsetX = 0;
        offsetY = 0;
        rowCount = 0;
        colCount = 0;
        sheet = null;
        context = null;
        cells = null;
        colOffsets = null;
        colSizes = null;
        rowOffsets = null;
        rowSizes = null;
        zoom = 0;
        if (primaryRegion != null){
            primaryRegion.reset();
            primaryRegion = null;
        }
        if (secondaryRegion != null){
            secondaryRegion.reset();
            secondaryRegion = null;
        }
        if (defaultRegion != null){
            defaultRegion.reset();
            defaultRegion = null;
        }
        if (span != null){
            span.reset();
            span = null;
        }
        handler = null;
    }

    @Override
    public void bind(SheetModel2 sheet, TextRun docCtx, SheetViewport[] cells) {
        this.sheet = sheet;
        this.context = docCtx;
        this.cells = cells;
    }

    /**
     * 设置水平偏移
     */
    public void setOffsetX(float x) { this.offsetX = x; }
    /**
     * 获取水平偏移
     */
    public float getOffsetX(){ return offsetX; }

    /**
     * 设置垂直偏移
     */
    public void setOffsetY(float y) { this.offsetY = y; }
    /**
     * 获取垂直偏移
     */
    public float getOffsetY(){ return offsetY; }

    /**
     * 设置当前绑定的Sheet模型
     * @param sheet Sheet模型
     */
    public void setSheet(SheetModel2 sheet){ this.sheet = sheet; }

    /**
     * 获取当前绑定的Sheet模型
     * @return Sheet模型
     */
    public SheetModel2 getSheet(){ return sheet; }

    /**
     * 获取视口总数（网格视口数加附加视口数）
     */
    public int getCount(){ return rowCount * colCount + (cells != null ? cells.length : 0); }

    /**
     * 设置列数和行数
     * @param colCount 列数
     * @param rowCount 行数
     */
    @Override
    public void setDimensions(int colCount, int rowCount) {
        this.colCount = colCount;
        this.rowCount = rowCount;
    }

    @Override
    public void allocRegions(boolean primaryFlag, boolean secondaryFlag){
        if (primaryFlag){
            primaryRegion = new LayoutBounds();
        }
        if (secondaryFlag) {
            secondaryRegion = new LayoutBounds();
            defaultRegion = new LayoutBounds();
        }else{
            defaultRegion = new LayoutBounds();
        }

    }

    @Override
    public void setOffsets(float x, float y){
        offsetX = x;
        offsetY = y;
    }
	
	@Override
	public void setRegionBounds(boolean segmentStart, boolean segmentEnd, float left, float top, float right, float bottom){
		LayoutBounds region;
	    if (segmentStart){
            if (primaryRegion == null){
                primaryRegion = new LayoutBounds();
            }
            region = primaryRegion;
		}else{
	        if (segmentEnd){
                if (secondaryRegion == null){
                    secondaryRegion = new LayoutBounds();
                }
                region = secondaryRegion;
            }else{
                if (defaultRegion == null){
                    defaultRegion = new LayoutBounds();
                }
                region = defaultRegion;
            }
        }
        region.left = left;
        region.top = top;
        region.right = right;
        region.bottom = bottom;
	}

    @Override
    public void setRegionNodes(boolean segmentStart, boolean segmentEnd, LayoutNode leftClip, LayoutNode rightClip){
        LayoutBounds region;
        if (segmentStart){
            if (primaryRegion == null){
                primaryRegion = new LayoutBounds();
            }
            region = primaryRegion;
        }else{
            if (segmentEnd){
                if (secondaryRegion == null){
                    secondaryRegion = new LayoutBounds();
                }
                region = secondaryRegion;
            }else{
                if (defaultRegion == null){
                    defaultRegion = new LayoutBounds();
                }
                region = defaultRegion;
            }
        }
        region.leftClip = leftClip;
        region.rightClip = rightClip;
    }
	
    public void setContext(TextRun ctx){ context = ctx; }

    public TextRun getContext(){ return context; }

    public SheetViewport[] getCells(){ return cells; }

    public void setCells(SheetViewport[] cells){ this.cells = cells; }

    @Override
    public void setLayout(SheetModel2 sheet, int[] colOffsets, int[] colSizes, int[] rowOffsets, int[] rowSizes,
                          SheetViewport[] cells, float zoom) {
        this.sheet = sheet;
        this.colOffsets = colOffsets;
        this.colSizes = colSizes;
        this.rowOffsets = rowOffsets;
        this.rowSizes = rowSizes;
        this.cells = cells;
        this.zoom = zoom;
    }

    @Override
    public void setSpan(int lower, int upper, int lowerExt, int upperExt){
        if (span == null){
            span = new IndexRange();
        }
        span.startRow = lower;
        span.endRow = upper;
        span.startCol = lowerExt;
        span.endCol = upperExt;
    }

    public void setLeadOffset(int offset){ leadOffset = offset; }

    public int getLeadOffset(){ return leadOffset; }

    public void setExtent(int extent){ this.extent = extent; }

    public void setExtentAndLead(int extent, int offset){
        this.extent = extent;
        leadOffset = offset;
    }

    public int getExtent(){ return extent; }

    @Override
    public float getRegionValue(byte regionIndex, byte edge){
        LayoutBounds region;
        if (primaryRegion != null && regionIndex == 0){
            region = primaryRegion;
        } else if (secondaryRegion != null && regionIndex == 1){
            region = secondaryRegion;
        } else {
            region = defaultRegion;
        }
        if (region == null){
            return 0;
        }
        switch (edge) {
            case 1:
                return region.right;
            case 2:
                return region.bottom;
            case 4:
                return region.left;
            case 8:
                return region.top;
            default:
                return 0;
        }
    }

    @Override
    public LayoutNode getRegionNode(byte regionIndex, boolean segmentStart) {
        LayoutBounds region;
        if (primaryRegion != null && regionIndex == 0){
            region = primaryRegion;
        } else if (secondaryRegion != null && regionIndex == 1){
            region = secondaryRegion;
        } else {
            region = defaultRegion;
        }
        if (region == null){
            return null;
        }
        return segmentStart ? region.leftClip : region.rightClip;
    }
	
    /**
     * 设置Sheet视图的处理者（Sheet模型）的引用
     * @param model Sheet模型
     */
    public void setHandler(SheetModel model){ handler = model; }

    /**
     * 判断索引是否超出网格视口的范围（即指向附加视口）
     * @param index 索引
     * @return 超出网格视口范围返回true，否则返回false
     */
    public boolean containsIndex(int index){ return index - leadOffset - rowCount * colCount >= 0; }

    /**
     * 获取当前索引对应的表格视口
     * @param index 索引
     * @return 表格视口
     */
    @Override
    public SheetViewport getCellAt(int index) {
        // Without a handler no viewport can be acquired, so even extra viewports are unavailable.
        if (handler == null){
            return null;
        }
        int localOffset = index - leadOffset;
        int elemOffset = localOffset - rowCount * colCount;
        // Example with rowCount 3, colCount 2 and leadOffset 0: index 7 gives elemOffset 1 and
        // returns cells[1]. An offset past the array returns null.
        if (elemOffset >= 0){
            return elemOffset < cells.length ? cells[elemOffset] : null;
        }
        SheetViewport cell = handler.acquirePage(sheet.getSpreadsheetView().getAppContext());
        PageSetup pageSetup = sheet.getPageSetup();
        int colIdx, rowIdx;
        // The smooth flag fills pages column by column, otherwise row by row. Index 4 gives column
        // 1 and row 1 when smooth, or column 0 and row 2 when not.
        if (pageSetup.isSmoothFlag()) {
            colIdx = localOffset / rowCount;
            rowIdx = localOffset % rowCount;
        } else {
            colIdx = localOffset % colCount;
            rowIdx = localOffset / colCount;
        }
        if (SheetFormulaUtil.printing){
            colIdx = rowIdx = 0;
        }
        // Without a span, -1 is passed for all four span bounds.
        if (span != null) {
            cell.setCellLayout(sheet.getSpreadsheetView(), sheet.getLevel(), colOffsets[colIdx], rowOffsets[rowIdx],
                    colSizes[colIdx], rowSizes[rowIdx], span.startRow, span.startCol, span.endRow, span.endCol, zoom, pageSetup);
        } else {
            cell.setCellLayout(sheet.getSpreadsheetView(), sheet.getLevel(), colOffsets[colIdx], rowOffsets[rowIdx],
                    colSizes[colIdx], rowSizes[rowIdx], -1, -1, -1, -1, zoom, pageSetup);
        }
        // The viewport came from the handler, so callers return it through releaseViewport.
        return cell;
    }

    public int[][] getRangeArrays(int index){
        // No row data is produced while a shape is selected or for indexes that fall in the extra
        // viewports.
        if (sheet == null || sheet.isShapeSelected()){
            return null;
        }
        int adjusted = index - leadOffset;
        if (adjusted - rowCount * colCount >= 0){
            return null;
        }
        PageSetup pageSetup = sheet.getPageSetup();
        int colIdx, rowIdx;
        if (pageSetup.isSmoothFlag()) {
            colIdx = adjusted / rowCount;
            rowIdx = adjusted % rowCount;
        } else {
            colIdx = adjusted % colCount;
            rowIdx = adjusted / colCount;
        }
        if (SheetFormulaUtil.printing){
            colIdx = rowIdx = 0;
        }
        int primaryStart = rowOffsets[rowIdx];
        int primaryEnd = rowSizes[rowIdx];
        int secondaryStart, secondaryEnd;
        if (span != null) {
            secondaryStart = span.startCol;
            secondaryEnd = span.endCol;
        } else {
            secondaryStart = secondaryEnd = -1;
        }
        int idx = 0;
        int[] heights;
        int[] rows;
        int count = primaryEnd - primaryStart + 1;
        // Span rows that start before this page's first row are listed first, clipped to end just
        // before it. Example: page rows 10 to 20 with span 2 to 15 gives rows 2 to 9 followed by
        // 10 to 20, 19 entries in all.
        if (secondaryStart >= 0 && secondaryStart < primaryStart) {
            if (primaryStart < secondaryEnd) {
                secondaryEnd = primaryStart - 1;
            }
            heights = new int[count + (secondaryEnd - secondaryStart + 1)];
            rows = new int[heights.length];
            for (int i = secondaryStart; i <= secondaryEnd; i++) {
                // Hidden rows count as 0; other heights are scaled and rounded, so 15 at zoom 1.5
                // gives (int)(22.5 + 0.5) = 23.
                heights[idx] = sheet.isRowHidden(i) ? 0 : (int) (sheet.getRowHeight(i) * zoom + 0.5);
                rows[idx] = i;
                idx++;
            }
        } else {
            heights = new int[count];
            rows = new int[heights.length];
        }
        for (int i = primaryStart; i <= primaryEnd; i++) {
            heights[idx] = sheet.isRowHidden(i) ? 0 : (int) (sheet.getRowHeight(i) * zoom + 0.5);
            rows[idx] = i;
            idx++;
        }
        // In halftone mode the row header width is folded into the first entry; setRowHeightAt
        // subtracts it again for the page's first row.
        if (pageSetup.isHalftone()) {
            heights[0] += CellSizeUtils.computeRowHeaderWidth(sheet.getSpreadsheetView(), colSizes[colIdx], zoom);
        }
        // Returns null when no rows were collected.
        if (idx == 0) {
            return null;
        }
        return new int[][]{rows, heights};
    }

    @Override
    public void setRowHeightAt(int index, int row, int height, DocumentModel document){
        SheetModel2 model = getSheet();
        sheet.edit.CompoundEdit edit = new CompoundEdit();
        if (model == null || model.isShapeSelected()) {
            return;
        } else if (row < 0) {
            return;
        }
        PageSetup pageSetup = model.getPageSetup();
        // Undoes the header width that getRangeArrays added, but only when the edited row is the
        // page's first row.
        if (pageSetup.isHalftone()) {
            int localIndex = index - leadOffset;
            int colIdx, rowIdx;
            if (pageSetup.isSmoothFlag()) {
                colIdx = localIndex / rowCount;
                rowIdx = localIndex % rowCount;
            } else {
                colIdx = localIndex % colCount;
                rowIdx = localIndex / colCount;
            }
            if (row == rowOffsets[rowIdx]) {
                height -= CellSizeUtils.computeRowHeaderWidth(model.getSpreadsheetView(), colSizes[colIdx], zoom);
            }
        }
        // A zero or negative pixel height hides the row. Otherwise it is converted back to sheet
        // units with rounding, so 30 at zoom 1.5 stores 20.
        if (height <= 0) {
            model.setRowHidden(row, true, edit);
        } else {
            model.setRowHeight(row, (int) (height / zoom + 0.5), true, edit);
            // A hidden row is shown again. A row that was already visible instead has its
            // dependent layout updated through RangeHelper.
            if (model.isRowHidden(row)) {
                model.setRowHidden(row, false, edit);
            } else {
                RangeHelper.updateRowLayout(row, model);
            }
        }
        // The comment model's snapshot joins the same compound edit, so one undo reverts the whole
        // change. The edit is ended before it is applied to the view.
        edit.addEdit(((SheetShapeModel)model.getShapeModel()).getCommentModel().getSnapshot());
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, model.getSpreadsheetView(), "设置列宽");
    }

    @Override
    public int getColorMode(){
        // The sheet must be bound. A missing page setup gives mode 0, and getQuality does the
        // same.
        PageSetup pageSetup = sheet.getPageSetup();
        return pageSetup == null ? 0 : (int) pageSetup.getColorMode();
    }

    @Override
    public int getQuality(){
        PageSetup pageSetup = sheet.getPageSetup();
        return pageSetup == null ? 0 : (int) pageSetup.getQuality();
    }

    @Override
    public void releaseViewport(SheetViewport cell) {
        // Gives a viewport from getCellAt back to the handler; with no handler the call does
        // nothing.
        if (handler != null){
            handler.recycleViewport(cell);
        }
    }
}
