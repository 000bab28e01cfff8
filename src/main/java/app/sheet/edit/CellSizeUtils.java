/*
 * Spreadsheet cell geometry and merge helpers, all static. Merge lookups scan the sheet's render
 * snapshots when it has any, otherwise its merged-range list, and move a cell to a corner of the
 * range that contains it. Size helpers build header widths, cell rectangles and track sums from
 * column widths, row heights and zoom, adding a padding value read from the sheet's DoorData.
 * Other methods test whether drawing objects overlap a cell block, and turn the widest border
 * stroke along a run of cells into pixel spacing. The only state is an active row and column index
 * pair that callers set and read.
 */
package app.sheet.edit;

import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.CellAttributes;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsConfig;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.EmbeddedObjectView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.HmtxTable;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.AppContext2;
import emo.chart.control.ChartEditor;

import app.chart.data.ChartObject;
import app.listformat.ShapeBorderAttributes;
import app.shape.edit.ObjectFilters;
import app.shape.ShapeUtil;
import app.hyperlink.dialog.WrappedObject;
import app.draw.pattern.BorderStrokeFactory;
import app.print.sheet.RangeBounds;
import app.sheet.cellrender.CellTextView;
import app.sheet.cellrender.RenderSnapshot;
import app.sheet.cellrender.SheetCellView;
import app.chart.interaction.SheetShapeModel;
import app.format2.CellStyle2;
import app.view.control.ControlEditor;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Holds no per-sheet state. Every method takes the sheet as a parameter, and the two static
 * indices at the bottom are shared by all callers.
 */
public class CellSizeUtils {

   
    /**
     * Walks one column upward and returns the first row below the start that holds a cell with
     * content. It returns -1 when no such row exists. The start row itself is never examined. For
     * example, lastRow 3 checks rows 2, 1 and 0.
     */
    public static int findLastNonEmptyRow(SheetModel2 sheet, int col, int lastRow) {
        int tailingRow = sheet.getLastRow(col, col);
        // Clamps the start to one past the column's last used row. For example, lastRow 10 with
        // getLastRow 4 becomes 5, so scanning begins at row 4.
        if(lastRow > tailingRow) lastRow = tailingRow + 1;
        // Pre-decrement makes lastRow an exclusive bound. A start of 0 returns -1 without reading
        // any cell.
        while(--lastRow >= 0) {
            CellData cell = sheet.getCellObject(col, lastRow);
            // A cell object with null content still counts as filled when hasCellContent reports
            // content for that position.
            if(cell == null || (cell.getContent() == null && !sheet.hasCellContent(col, lastRow))) {
                continue;
            }
            return lastRow;
        }
        return -1;
    }

    /**
     * Picks the view used to show a cell's content. A non-null target must be a CellData, or the
     * cast throws. The content is unwrapped through WrappedObject and then SheetStorage before the
     * type test. A null target, null content or any unmatched type falls through to the
     * CellTextView renderer.
     */
    public static EmbeddedObjectView createObjectHandler(AppContext2 app, Object target) {
        Object object = null;
        if(target != null) {
            object = ((CellData) target).getContent();
        }
        if(object instanceof WrappedObject) {
            object = ((WrappedObject) object).getValue();
        }
        if(object instanceof SheetStorage) {
            object = ((SheetStorage) object).getEmbedded();
        }
        if(object instanceof SheetViewport) {
            return new SheetCellView(app);
        } else if(object instanceof ChartObject) {
            return createHandler(ChartEditor.class, app);
        } else if(object instanceof ControlEditor) {
            // A ControlEditor content is itself the view, so it is returned as is rather than
            // through a renderer lookup.
            return (EmbeddedObjectView) object;
        } else
            return createHandler(CellTextView.class, app);
    }

    /**
     * Passes the requested view class to SheetUtil.getRenderer for the current application
     * context.
     */
    private static EmbeddedObjectView createHandler(Class clazz, AppContext2 app) {
        return SheetUtil.getRenderer(app, clazz); 
    }

  
    /**
     * Uses only the sheet's merged-range list and ignores snapshots. It moves the cell to the
     * start corner of every range that contains it, so the last matching range wins. It then steps
     * right and down past hidden rows and columns. For example, range rows 2 to 5 with rows 2 and
     * 3 hidden yields row 4.
     */
    public static int[] adjustToMergeEnd(SheetModel2 sheet, int row, int col) {
        int[] pane = {row, col};
        Vector ranges = sheet.getMergedRanges();
        if(ranges != null && ranges.size() > 0) {
            int size = ranges.size();
            for(int i = 0; i < size; i++) {
                CellRange range = (CellRange) ranges.get(i);
                if(range.contains(row, col)) {
                    pane[0] = range.getStartRow();
                    pane[1] = range.getStartColumn();
                    while(sheet.isRowHidden(pane[0]) && pane[0] <= range.getEndRow())
                        pane[0]++;
                    while(sheet.isColumnHidden(pane[1]) && pane[1] <= range.getEndColumn())
                        pane[1]++;
                }
            }

        }
        // A cell outside every merged range comes back unchanged as {row, col}.
        return pane;
    }

    /**
     * Returns the top-left corner of the last range containing the cell, without any hidden-row
     * adjustment. Each snapshot is read as a CellRange, so the snapshot array must hold CellRange
     * instances.
     */
    public static int[] getMergeStartCell(SheetModel2 sheet, int row, int col) {
        int[] pane = {row, col};
        Vector ranges = new Vector();
        RenderSnapshot[] snapshots = sheet.getSnapshots();
        if(snapshots != null) {
            for(RenderSnapshot snapshot : snapshots)
                ranges.add(snapshot);
        } else
            ranges = sheet.getMergedRanges();
        // Covers both a null merged-range list and an empty one; in either case the input cell is
        // returned.
        if(ranges != null && ranges.size() > 0) {
            int size = ranges.size();
            for(int i = 0; i < size; i++) {
                CellRange range = (CellRange) ranges.get(i);
                if(range.contains(row, col)) {
                    pane[0] = range.getStartRow();
                    pane[1] = range.getStartColumn();
                }
            }

        }
        return pane;
    }

   
    /**
     * Mirror of adjustToMergeEnd, using the same snapshot-first source as getMergeStartCell. It
     * jumps to the bottom-right corner of a containing range, then steps up and left over hidden
     * rows and columns. For example, range rows 2 to 5 with row 5 hidden yields row 4.
     */
    public static int[] adjustToMergeStart(SheetModel2 sheet, int row, int col) {
        int[] pane = {row, col};
        Vector ranges = new Vector();
        RenderSnapshot[] snapshots = sheet.getSnapshots();
        if(snapshots != null){
            for(RenderSnapshot snapshot : snapshots)
                ranges.add(snapshot);
        } else{
            ranges = sheet.getMergedRanges();
        }
        if(ranges != null && ranges.size() > 0) {
            int size = ranges.size();
            for(int i = 0; i < size; i++) {
                CellRange range = (CellRange) ranges.get(i);
                if(range.contains(row, col)) {
                    pane[0] = range.getEndRow();
                    pane[1] = range.getEndColumn();
                    while(sheet.isRowHidden(pane[0]) && range.getStartRow() <= pane[0])
                        pane[0]--;
                    while(sheet.isColumnHidden(pane[1]) && range.getStartColumn() <= pane[1])
                        pane[1]--;
                }
            }

        }
        return pane;
    }

    /**
     * Returns the bottom-right corner of the last range containing the cell, with no hidden-row
     * adjustment. Like getMergeStartCell, it prefers snapshots over the merged-range list.
     */
    public static int[] getMergeEndCell(SheetModel2 sheet, int row, int col) {
        int[] pane = {row, col};
        Vector ranges = new Vector();
        RenderSnapshot[] snapshots = sheet.getSnapshots();
        if(snapshots != null) {
            for(RenderSnapshot snapshot : snapshots)
                ranges.add(snapshot);
        } else
            ranges = sheet.getMergedRanges();
        if(ranges != null && ranges.size() > 0) {
            int size = ranges.size();
            for(int i = 0; i < size; i++) {
                CellRange range = (CellRange) ranges.get(i);
                if(range.contains(row, col)) {
                    pane[0] = range.getEndRow();
                    pane[1] = range.getEndColumn();
                }
            }

        }
        return pane;
    }

    /**
     * Header width is four 'X' widths plus one more per decimal digit of (maxNumber + 1) / 100.
     * That value is then zoomed and rounded half up. For example, maxNumber 999 gives 1000/100 =
     * 10, which adds two digits for six widths. Any maxNumber below 99 keeps the base of four.
     */
    public static int computeRowHeaderWidth(HmtxTable hmtx, int maxNumber, float scale) {
        FontMetrics fontMetrics = SheetUtils.getFontMetrics(SheetUtils.createFont(DoorsConfig.fontName, 1, DoorsConfig.fontHeight));
        int charWidth = fontMetrics.charWidth('X');
        int width = charWidth * 4;
        maxNumber = (maxNumber + 1) / 100;
        for(; maxNumber > 0; maxNumber /= 10)
            width += charWidth;

        // Adding 0.5 before the int cast rounds half up for the non-negative widths this produces.
        return (int) (width * scale + 0.5D);
    }
    
    /**
     * Same width rule as computeRowHeaderWidth but returns the unrounded float product.
     */
    public static float computeRowHeaderWidthScaled(SheetModel2 sheet, int maxNumber, float scale) {
        FontMetrics fontMetrics = SheetUtils.getFontMetrics(SheetUtils.createFont(DoorsConfig.fontName, 1, DoorsConfig.fontHeight));
        int charWidth = fontMetrics.charWidth('X');
        int width = charWidth * 4;
        maxNumber = (maxNumber + 1) / 100;
        for(; maxNumber > 0; maxNumber /= 10)
            width += charWidth;

        return width * scale;
    }

    /**
     * Returns 0 when the sheet reports the header at index col as not visible. Otherwise it
     * applies the same four-plus-digits width rule with rounding.
     */
    public static int computeHeaderWidthIfVisible(SheetModel2 sheet, int col, int maxNum, float scale){
        FontMetrics fontMetrics = SheetUtils.getFontMetrics(SheetUtils.createFont(DoorsConfig.fontName, 1, DoorsConfig.fontHeight));
        int charWidth = fontMetrics.charWidth('X');
        int width = 0;
        if(sheet.isHeaderVisible(col)) {
            width = charWidth * 4;
            maxNum = (maxNum + 1) / 100;
            for(; maxNum > 0; maxNum /= 10)
                width += charWidth;
        }

        return (int) (width * scale + 0.5D);
    }

    /**
     * Returns sheet.getColumnWidthAt for the index, or 0 when the sheet is null, has no columns,
     * or hides that column. The bounds methods use it for horizontal extents.
     */
    private static int getVisibleRowHeight(SheetModel2 sheet, int row){
        return sheet == null || sheet.getColumnCount() == 0 || sheet.isColumnHidden(row) ? 0 : sheet.getColumnWidthAt(row);
    }

    /**
     * Returns sheet.getRowHeight for the index, or 0 when the sheet is null, has no rows, or hides
     * that row. The bounds methods use it for vertical extents.
     */
    private static int getVisibleColumnWidth(SheetModel2 sheet, int col){
        return sheet == null || sheet.getRowCount() == 0 || sheet.isRowHidden(col) ? 0 : sheet.getRowHeight(col);
    }

    /**
     * Computes a cell's rectangle in float units, measured from the frozen row and column origin.
     * A merged cell takes the whole span of its range. Out-of-range or null input returns an empty
     * rectangle at 0,0. For example, with frozenColumn 0, column 3, widths of 64, no padding and
     * zoom 1, x is 192 and width is 64.
     */
    public static Rectangle2D.Float getCellBoundsF(SheetModel2 sheet, int frozenRow, int frozenColumn, int row, int column, float zoomX, float zoomY){
        Rectangle2D.Float cellRect = new Rectangle2D.Float(0, 0, 0, 0);
        // last valid row and column index of a sheet
        if(sheet == null || row < 0 || column < 0 || row > 1048575 || column > 16383)
            return cellRect;
        DoorData collDefaults = sheet.getDoorData();
        float cellPadding = 0f;
        if(collDefaults != null){
            // The padding comes from the DoorData value stored at (203, 0) and must be a Float. A
            // null value means no padding.
            Object data = collDefaults.getValue(203, 0);
            cellPadding = data == null ?
                    0 : ((Float)data).floatValue();
        }
        float height = 0;
        float width = 0;
        float x = cellPadding;
        float y = cellPadding;
        int beginColumn = column;
        int endColumn = column;
        int beginRow = row;
        int endRow = row;
        // Only the first merged range returned is used to widen the cell.
        CellRange[] interRange = SheetUtils.getMergedRangesIn(sheet, row, column, row,column);

        if(interRange != null && interRange.length > 0){
            beginColumn = interRange[0].getStartColumn();
            endColumn = interRange[0].getEndColumn();
            beginRow = interRange[0].getStartRow();
            endRow = interRange[0].getEndRow();
        }
        // Rows between the frozen row and the cell push y down. Rows above the frozen row pull y
        // up, giving negative offsets for cells in the frozen area.
        if(beginRow > frozenRow){
            for(int yy = frozenRow; yy < beginRow; yy++)
                y += getVisibleColumnWidth(sheet, yy) * zoomY;
        }else if(beginRow < frozenRow){
            for(int yy = frozenRow - 1; yy >= beginRow; yy--){
                y -= (getVisibleColumnWidth(sheet, yy) + cellPadding) * zoomY;
            }
        }
        // Columns left of the frozen column give a negative x, counted back from frozenColumn - 1
        // to endColumn.
        if(beginColumn > frozenColumn){
            for(int xx = frozenColumn; xx < beginColumn; xx++)
                x += (getVisibleRowHeight(sheet, xx) + cellPadding) * zoomX;
        }else if(endColumn < frozenColumn){
            for(int xx = frozenColumn - 1; xx >= endColumn; xx--)
                x -= (getVisibleRowHeight(sheet, xx) + cellPadding) * zoomX;
        }
        // Hidden tracks add only padding, since their size is 0.
        for(int xx = beginColumn; xx <= endColumn; xx++)
            width += (getVisibleRowHeight(sheet, xx) + cellPadding) * zoomX;
        for(int yy = beginRow; yy <= endRow; yy++)
            height += (getVisibleColumnWidth(sheet, yy) + cellPadding) * zoomY;
        cellRect.x = x;
        cellRect.y = y;
        cellRect.width = width;
        cellRect.height = height;
        return cellRect;
    }

    
    /**
     * Integer form of getCellBoundsF. Each track is zoomed and rounded on its own before summing,
     * so totals can differ from the float result. For example, three columns of 10.4 scaled units
     * give 30 here but 31.2 there.
     */
    public static Rectangle getCellBounds(SheetModel2 sheet, int frozenRow, int frozenColumn, int row, int column, float zoomX, float zoomY){
        Rectangle cellRect = new Rectangle(0, 0, 0, 0);
        // last valid row and column index of a sheet
        if(sheet == null || row < 0 || column < 0 || row > 1048575 || column > 16383)
            return cellRect;
        DoorData collDefaults = sheet.getDoorData();
        float cellPadding = 0f;
        if(collDefaults != null){
            Object data = collDefaults.getValue(203, 0);
            cellPadding = data == null ?
                    0 : ((Float)data).floatValue();
        }
        int height = 0;
        int width = 0;
        // The padding is truncated, not rounded, for the starting origin.
        int x = (int)cellPadding;
        int y = (int)cellPadding;
        int beginColumn = column;
        int endColumn = column;
        int beginRow = row;
        int endRow = row;
        CellRange[] interRange = SheetUtils.getMergedRangesIn(sheet, row, column, row,column);
        
        if(interRange != null && interRange.length > 0){
            beginColumn = interRange[0].getStartColumn();
            endColumn = interRange[0].getEndColumn();
            beginRow = interRange[0].getStartRow();
            endRow = interRange[0].getEndRow();
        }
        if(beginRow > frozenRow){
            for(int yy = frozenRow; yy < beginRow; yy++)
                y += (int)(getVisibleColumnWidth(sheet, yy) * zoomY + 0.5);
        }else if(beginRow < frozenRow){
            for(int yy = frozenRow - 1; yy >= beginRow; yy--){
                y -= (int)((getVisibleColumnWidth(sheet, yy) + cellPadding) * zoomY + 0.5);
            }
        }
        if(beginColumn > frozenColumn){
            for(int xx = frozenColumn; xx < beginColumn; xx++)
                x += (int)((getVisibleRowHeight(sheet, xx) + cellPadding) * zoomX + 0.5);
        }else if(endColumn < frozenColumn){
            for(int xx = frozenColumn - 1; xx >= endColumn; xx--)
                x -= (int)((getVisibleRowHeight(sheet, xx) + cellPadding) * zoomX + 0.5);
        }
        for(int xx = beginColumn; xx <= endColumn; xx++)
            width += (int)((getVisibleRowHeight(sheet, xx) + cellPadding) * zoomX + 0.5);
        for(int yy = beginRow; yy <= endRow; yy++)
            height += (int)((getVisibleColumnWidth(sheet, yy) + cellPadding) * zoomY + 0.5);
        cellRect.x = x;
        cellRect.y = y;
        cellRect.width = width;
        cellRect.height = height;
        return cellRect;
    }


    /**
     * Default size from the sheet's HmtxTable times zoom, with no rounding.
     */
    public static float getScaledDefaultHeight(SheetModel2 sheet, float zoom){
        return sheet.getHmtxTable().getDefaultSize() * zoom;
    }

    /**
     * Returns 0 unless the sheet reports a visible header at the index; otherwise returns the
     * default size zoomed and rounded. For example, default 20 at zoom 1.25 gives 25.
     */
    public static int getScaledRowHeight(SheetModel2 sheet, int row, float zoom){
        int rowHeight = 0;
        if(sheet.isHeaderVisible(row))
            rowHeight = sheet.getHmtxTable().getDefaultSize();
        return (int)(rowHeight * zoom + 0.5);
    }

    /**
     * Rounded-half-up counterpart of getScaledDefaultHeight that takes the HmtxTable directly.
     */
    public static int getScaledDefaultSize(HmtxTable hmtx, float zoom){
        return (int)(hmtx.getDefaultSize() * zoom + 0.5);
    }

    /**
     * Sums getColumnWidthAt plus padding, times zoom, across a column span; hidden columns add
     * only padding. An end index of -1 is replaced by the begin index before the single-cell test.
     * For example, a single cell in a merge over columns 1 to 4 sums columns 1 through 4.
     */
    public static float sumRowHeightsExpanded(SheetModel2 sheet, int beginRow, int beginColumn, int endRow, int endColumn, float zoom){
        // Working copies that the merge widening may move outward. The loop at 386 reads these,
        // not the parameters.
        int $beginColumn = beginColumn;
        int $endColumn = endColumn;
        if(beginRow >= 0 && endRow == -1)
            endRow = beginRow;
        if(beginColumn >= 0 && endColumn == -1)
            endColumn = beginColumn;
        DoorData collDefaults = sheet.getDoorData();
        float cellPadding = 0f;
        if(collDefaults != null){
            Object data = collDefaults.getValue(203, 0);
            cellPadding = data == null ?
                    0 : ((Float)data).floatValue();
        }
        // a single cell is widened to the columns of the merged ranges containing it
        if(beginRow == endRow && beginColumn == endColumn){
            // Every range containing the cell widens the span, so overlapping merges give their
            // combined column extent.
            CellRange[] interRanges = SheetUtils.getMergedRangesIn(sheet, beginRow, beginColumn, endRow, endColumn);
            if(interRanges != null && interRanges.length > 0){
                for(int c = interRanges.length - 1; c >= 0; c--){
                    for(int r = beginRow; r <= endRow; r++){
                        for(int cl = beginColumn; cl <= endColumn; cl++){
                            if(!interRanges[c].contains(beginRow, beginColumn))
                                continue;
                            int tempColumn = interRanges[c].getStartColumn();
                            if(tempColumn < $beginColumn)
                                $beginColumn = tempColumn;
                            tempColumn = interRanges[c].getEndColumn();
                            if(tempColumn > $endColumn)
                                $endColumn = tempColumn;
                        }

                    }

                }

            }
        }
        // Accumulates in float, so zoomed fractions are kept rather than rounded per column.
        float sum = 0;
        for(int i = $beginColumn; i <= $endColumn; i++){
            int h = sheet.isColumnHidden(i) ? 0 : sheet.getColumnWidthAt(i);
            sum += ((float)h + cellPadding) * zoom;
        }

        return sum;
    }

    /**
     * Sums getRowHeight plus padding, times zoom, over the rows from beginRow to endRow. The
     * column arguments do not affect the result.
     */
    public static float sumColumnWidthsExpanded(SheetModel2 sheet, int beginRow, int beginColumn, int endRow, int endColumn, float zoom){
        int $beginRow = beginRow;
        int $endRow = endRow;
        if(beginRow >= 0 && endRow == -1) {
            int lastRow = beginRow;
        }
        if(beginColumn >= 0 && endColumn == -1) {
            int lastColumn = beginColumn;
        }
        DoorData collDefaults = sheet.getDoorData();
        float cellPadding = 0f;
        if(collDefaults != null){
            Object data = collDefaults.getValue(203, 0);
            cellPadding = data == null ?
                    0 : ((Float)data).floatValue();
        }
        // Accumulates in double and narrows to float only at the return.
        double sum = 0;
        for(int i = $beginRow; i <= $endRow; i++){
            int w = sheet.isRowHidden(i) ? 0 : sheet.getRowHeight(i);
            sum += ((float)w + cellPadding) * zoom;
        }

        return (float)sum;
    }

    /**
     * Same column-width sum as sumRowHeightsExpanded, without merge widening, so the span is
     * exactly beginColumn to endColumn.
     */
    public static float sumRowHeights(SheetModel2 sheet, int beginRow, int beginColumn, int endRow, int endColumn, float zoom){
        int $beginColumn = beginColumn;
        int $endColumn = endColumn;
        if(beginRow >= 0 && endRow == -1) {
            int lastRow = beginRow;
        }
        if(beginColumn >= 0 && endColumn == -1) {
            int lastColumn = beginColumn;
        }
        DoorData collDefaults = sheet.getDoorData();
        float cellPadding = 0f;
        if(collDefaults != null){
            Object data = collDefaults.getValue(203, 0);
            cellPadding = data == null ?
                    0 : ((Float)data).floatValue();
        }
        float sum = 0;
        for(int i = $beginColumn; i <= $endColumn; i++){
            int h = sheet.isColumnHidden(i) ? 0 : sheet.getColumnWidthAt(i);
            sum += ((float)h + cellPadding) * zoom;
        }

        return sum;
    }

    /**
     * Same row-height sum as sumColumnWidthsExpanded over beginRow to endRow, accumulated in
     * float.
     */
    public static float sumColumnWidths(SheetModel2 sheet, int beginRow, int beginColumn, int endRow, int endColumn, float zoom){
        int $beginRow = beginRow;
        int $endRow = endRow;
        if(beginRow >= 0 && endRow == -1) {
            int lastRow = beginRow;
        }
        if(beginColumn >= 0 && endColumn == -1) {
            int lastColumn = beginColumn;
        }
        DoorData collDefaults = sheet.getDoorData();
        float cellPadding = 0f;
        if(collDefaults != null){
            Object data = collDefaults.getValue(203, 0);
            cellPadding = data == null ?
                    0 : ((Float)data).floatValue();
        }
        float sum = 0;
        for(int i = $beginRow; i <= $endRow; i++){
            int w = sheet.isRowHidden(i) ? 0 : sheet.getRowHeight(i);
            sum += ((float)w + cellPadding) * zoom;
        }
        return sum;
    }
    
    /**
     * Returns true as soon as one drawing object's cell span overlaps the inclusive block;
     * otherwise false. Objects that are hidden, or lie wholly at or left of x 0 or at or above y
     * 0, are skipped. When isFloat is false, objects of type 10 are also skipped unless visible
     * under print mode 2.
     */
    public static boolean intersectsDrawObject(SheetModel2 sheet, int beginRow, int endRow, int beginColumn, int endColumn, boolean isFloat) {
        SheetShapeModel sShapeModel = (SheetShapeModel) sheet.getShapeModel();
        if(sShapeModel != null && sShapeModel.hasObjects()){
            int objectBeginRow = -1, objectBeginColumn = -1;
            int objectEndRow = -1, objectEndColumn = -1;
            ISolidObject[] objs = sShapeModel.getCurrentObjects();
            for(int i = 0; i < objs.length; i++){
                if(!isFloat){
                    if(objs[i].getObjectType() == 10 && !(objs[i].isVisible() && sheet.getPrintSettings().getPrintMode() == 2))
                        continue;
                    if(objs[i].getHide() > 0 || (objs[i].getY() <= 0 && objs[i].getY2() <= 0)
                        || (objs[i].getX() <= 0 && objs[i].getX2() <= 0))
                        continue;
                }else{
                    if(objs[i].getHide() > 0
                        || (objs[i].getY() <= 0 && objs[i].getY2() <= 0)
                        || (objs[i].getX() <= 0 && objs[i].getX2() <= 0))
                        continue;
                }
                // A style index of 3 from CellAttributes keeps an object off the anchored-cell
                // path below.
                int shareAttLibIndx = CellAttributes.getStyle(objs[i].getShareAttLib(), objs[i].getTextAttRow(), objs[i].getTextAttLib());
                // Plain shapes that pass every filter use their stored start and end cells, sorted
                // with min and max so a reversed anchor still forms a valid span.
                if(!objs[i].isGroup() && shareAttLibIndx != 3
                    && !ObjectFilters.isChart(objs[i])
                    && !ObjectFilters.isOleObject(objs[i]) && !ObjectFilters.isFormControl(objs[i])
                    && !ShapeUtil.isLinkedShapeType(objs[i].getShapeType())
                    && !ObjectFilters.isTextObject(objs[i])
                    && !objs[i].isOrganization()
                    && !(objs[i].getObjectType() == 10 && objs[i].isVisible() && sheet.getPrintSettings().getPrintMode() == 2)
                    && !(ShapeBorderAttributes.getArrowScale(objs[i].getShareAttLib(), objs[i].getLineAttRow(), objs[i].getLineAttLib()) > 1.5f)
                    && objs[i].getTotalAngle() == 0 && !objs[i].isJalsaLio()){
                    
                    objectBeginRow = Math.min(objs[i].getStartRow(), objs[i].getEndRow());
                    objectBeginColumn = Math.min(objs[i].getStartColumn(), objs[i].getEndColumn());
                    objectEndRow = Math.max(objs[i].getEndRow(), objs[i].getStartRow());
                    objectEndColumn = Math.max(objs[i].getEndColumn(), objs[i].getStartColumn());
                }else if(objs[i].isGroup()){
                    
                        // each member of a group is mapped to cells from its shown bounds
                        ISolidObject[] errObjs = objs[i].getObjects();
                        for(ISolidObject obj : errObjs){
                            // Each group member's shown bounds are converted to cells at both
                            // corners. The first member that overlaps returns true at once.
                            Rectangle2D errRect = ObjectRenderUtil.transformShape(obj.getShowBounds(1), 1.0, 1.0, new Point2D.Float(0, 0)).getBounds2D();
                            float[] coord = SheetUtils.locateCell(sheet, (float)errRect.getX(), 
                                (float)errRect.getY(), 0.0f, (float)errRect.getWidth(), (float)errRect.getHeight(), false);
                            objectBeginRow = (int)coord[0];
                            objectBeginColumn = (int)coord[1];
                            coord = SheetUtils.locateCell(sheet, (float)(errRect.getX() + errRect.getWidth()),
                            (float)(errRect.getY() + errRect.getHeight()), 0.0f, (float)errRect.getWidth(), (float)errRect.getHeight(), false);
                            objectEndRow = (int)coord[0];
                            objectEndColumn = (int)coord[1];
                            if (beginRow <= objectEndRow && endRow >= objectBeginRow
                                && beginColumn <= objectEndColumn && endColumn >= objectBeginColumn){
                                    return true;
                                }
                        }
                }else{
                    // Charts, controls, rotated shapes and the other filtered kinds are placed by
                    // mapping their transformed shown bounds to cells.
                    final Rectangle2D rect = ObjectRenderUtil.transformShape(objs[i].getShowBounds(1), 1.0, 1.0, new Point2D.Float(0, 0)).getBounds2D();
                    float[] coord = SheetUtils.locateCell(sheet, (float)rect.getX(), 
                        (float)rect.getY(), 0.0f, (float)rect.getWidth(), (float)rect.getHeight(), false);
                    objectBeginRow = (int)coord[0];
                    objectBeginColumn = (int)coord[1];
                    coord = SheetUtils.locateCell(sheet, (float)(rect.getX() + rect.getWidth()),
                        (float)(rect.getY() + rect.getHeight()), 0.0f, (float)rect.getWidth(), (float)rect.getHeight(), false);
                    objectEndRow = (int)coord[0];
                    objectEndColumn = (int)coord[1];
                }
                // Inclusive overlap test. For example, an object on rows 3 to 6 and columns 2 to 4
                // misses a block on rows 6 to 10 and columns 0 to 1, because column 2 exceeds 1.
                if (beginRow <= objectEndRow && beginColumn <= objectEndColumn
                    && objectBeginRow <= endRow && objectBeginColumn <= endColumn) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Delegates to computeTopSpacing with isGetMaxValue set to false.
     */
    public static int getTopSpacing(SheetModel2 sheet, int beginRow, int endRow, int column){
        return computeTopSpacing(sheet, beginRow, endRow, column, false);
    }
    
    /**
     * Finds the widest top border stroke along a column's rows and turns it into pixel spacing. A
     * max in 2 to 4 gives 2, above 4 gives half, a positive value below 2 gives 1, and 0 gives 0.
     * The int cast truncates, so a max of 5 gives 2.
     */
    public static int computeTopSpacing(SheetModel2 sheet, int beginRow, int endRow, int column, boolean isGetMaxValue){
        int rowsCount = RangeBounds.maxRow(sheet);
        // Clamps the range to RangeBounds.maxRow so rows beyond the sheet's extent are not styled.
        if(endRow > rowsCount)
            endRow = rowsCount;
        float maxSpacing = 0, iSpacing = 0f;
        float deviceResolution = DlgUtility.POINT_TO_PIXEL;
    
        for(int i = beginRow; i <= endRow; i++) {
            CellStyle2 defs = sheet.getHmtxTable().getCellStyle(sheet, i, column, null, true);
            // Merged cells count only when bit 0x100 of getMergeEdges is set for that position.
            if((defs.isMerged() &&
                    (SheetUtil.getMergeEdges(sheet, i, column) & 0x100) == 0) ||
                    defs == null) {
                continue;
            }
    
            int style = defs.topBorderStyle;
            // A border style of -1 means no top border, so the row adds nothing.
            if(style == -1) {
                continue;
            }
    
            if(defs.isMerged()) {
                int[] mergePane = getMergeStartCell(sheet, i, column);
                // A merged cell whose merge starts left of this column counts as a 1-pixel stroke.
                // Otherwise the border width is raised to at least one point before conversion.
                if(mergePane[1] < column) {
                    iSpacing = 1f;
                } else {
                    float lineWidth = defs.topBorderWidth < 1 ? 1 : defs.topBorderWidth;
                    // Point widths are scaled by POINT_TO_PIXEL, and BorderStrokeFactory returns
                    // the drawn stroke width for the style.
                    iSpacing = BorderStrokeFactory.getStrokeWidth(style, lineWidth * deviceResolution);
                }
            } else{
                iSpacing = BorderStrokeFactory.getStrokeWidth(style, defs.topBorderWidth * deviceResolution);
            }
    
            if(iSpacing > maxSpacing) {
                maxSpacing = iSpacing;
            }
        }
    
        float spacing;
        if(maxSpacing >= 2 && maxSpacing <= 4) {
            spacing = 2;
        } else if(maxSpacing > 4) {
            spacing = maxSpacing / 2;
        } else{
            if(maxSpacing > 0f) {
                spacing = 1;
            } else {
                spacing = 0;
            }
        }
        
        return(int) spacing;
    }
    

    public static int getBottomSpacing(SheetModel2 sheet, int beginRow, int endRow, int column){
        return computeBottomSpacing(sheet, beginRow, endRow, column, false);
    }
    
    /**
     * Bottom counterpart of computeTopSpacing, testing bit 0x1000. It takes the upper half of the
     * widest stroke, at least 1 when positive, rounded half up. For example, a max of 5 gives 3
     * here and 2 on top, so the two spacings total 5.
     */
    public static int computeBottomSpacing(SheetModel2 sheet, int beginRow, int endRow, int column, boolean isGetMaxValue){
        int rowsCount = RangeBounds.maxRow(sheet);
        if(endRow > rowsCount)
            endRow = rowsCount;
        float maxSpacing = 0, iSpacing = 0f;
        float deviceResolution = DlgUtility.POINT_TO_PIXEL;
    
        for(int i = beginRow; i <= endRow; i++) {
            CellStyle2 defs = sheet.getHmtxTable().getCellStyle(sheet, i, column, null, true);
            if((defs.isMerged() &&
                    (SheetUtil.getMergeEdges(sheet, i, column) & 0x1000) == 0)
                    || defs == null) {
                continue;
            }
    
            int style = defs.bottomBorderStyle;
            if(style == -1) {
                continue;
            }
    
            if(defs.isMerged()) {
                // A merged cell whose merge ends right of this column contributes no bottom
                // stroke.
                int[] mergePane = getMergeEndCell(sheet, i, column);
                if(mergePane[1] > column) {
                    iSpacing = 0f;
                } else {
                    float lineWidth = defs.bottomBorderWidth < 1 ? 1 : defs.bottomBorderWidth;
                    iSpacing = BorderStrokeFactory.getStrokeWidth(style, lineWidth * deviceResolution);
                }
            } else{
                iSpacing = BorderStrokeFactory.getStrokeWidth(style, defs.bottomBorderWidth * deviceResolution);
            }
    
            if(iSpacing > maxSpacing) {
                maxSpacing = iSpacing;
            }
        }
        
        // max - max/2 keeps the larger half when values are split by truncation, complementing the
        // top spacing.
        float spacing = maxSpacing - maxSpacing/2;
        spacing = spacing > 0 ? (spacing < 1 ? 1 : spacing) : 0;
        
        return(int) (spacing + 0.5);
    }
    
    
    /**
     * Delegates to computeLeftSpacing with isGetMaxValue set to false.
     */
    public static int getLeftSpacing(SheetModel2 sheet, int beginColumn, int endColumn, int row){
        return computeLeftSpacing(sheet, beginColumn, endColumn, row, false);
    }
    
    /**
     * Widest left border stroke along a row's columns, limited by RangeBounds.maxCol and bit 0x001
     * for merged cells. Half of it, at least 1 when positive, rounded half up. For example, a max
     * of 3 gives 1.5 and returns 2.
     */
    public static int computeLeftSpacing(SheetModel2 sheet, int beginColumn, int endColumn, int row, boolean isGetMaxValue){
            int columnsCount = RangeBounds.maxCol(sheet);
            if(endColumn > columnsCount)
                endColumn = columnsCount;
            float maxSpacing = 0, iSpacing = 0f;
            float deviceResolution = DlgUtility.POINT_TO_PIXEL;
    
            for(int i = beginColumn; i <= endColumn; i++) {
                CellStyle2 defs = sheet.getHmtxTable().getCellStyle(sheet, row, i, null, true);
                if((defs.isMerged() &&
                        (SheetUtil.getMergeEdges(sheet, row, i) & 0x001) == 0)
                        || defs == null) {
                    continue;
                }
    
                int style = defs.leftBorderStyle;
                if(style == -1) {
                    continue;
                }
                // Unlike top and bottom, merged cells get no minimum width or merge-position rule
                // here.
                iSpacing = BorderStrokeFactory.getStrokeWidth(style, defs.leftBorderWidth * deviceResolution);
    
                if(iSpacing > maxSpacing) {
                    maxSpacing = iSpacing;
                }
            }
    
            float spacing = maxSpacing / 2;
            spacing = spacing > 0 ? (spacing < 1 ? 1 : spacing)
                    : 0;
            return(int) (spacing + 0.5);
    }
    
    /**
     * Delegates to computeRightSpacing with isGetMaxValue set to false.
     */
    public static int getRightSpacing(SheetModel2 sheet, int beginColumn, int endColumn, int row){
        return computeRightSpacing(sheet, beginColumn, endColumn, row, false);
    }
    
    /**
     * Right counterpart using bit 0x010 and the right border fields. In float, max - max/2 equals
     * max/2, so a max of 3 also returns 2, matching left.
     */
    public static int computeRightSpacing(SheetModel2 sheet, int beginColumn, int endColumn, int row, boolean isGetMaxValue){
        int columnsCount = RangeBounds.maxCol(sheet);
        if(endColumn > columnsCount)
            endColumn = columnsCount;
        float maxSpacing = 0, iSpacing = 0f;
        float deviceResolution = DlgUtility.POINT_TO_PIXEL;
    
        for(int i = beginColumn; i <= endColumn; i++) {
            CellStyle2 defs = sheet.getHmtxTable().getCellStyle(sheet, row, i, null, true);
            if((defs.isMerged() &&
                    (SheetUtil.getMergeEdges(sheet, row, i) & 0x010) == 0)
                    || defs == null) {
                continue;
            }
    
            int style = defs.rightBorderStyle;
            if(style == -1) {
                continue;
            }
    
            iSpacing = BorderStrokeFactory.getStrokeWidth(style, defs.rightBorderWidth * deviceResolution);
    
            if(iSpacing > maxSpacing) {
                maxSpacing = iSpacing;
            }
        }
    
        float spacing = maxSpacing - maxSpacing / 2;
        spacing = spacing > 0 ? (spacing < 1 ? 1 : spacing)
                : 0;
        return(int) (spacing + 0.5);
    }
    
    public static void reset() {};
    
    /**
     * Class-wide value set by setActiveRowIndex and returned unchanged by getActiveRowIndex; it
     * starts at 0.
     */
    private static int activeRowIndex;
    
    /**
     * Class-wide value set by setActiveColumnIndex and returned unchanged by getActiveColumnIndex;
     * it starts at 0.
     */
    private static int activeColumnIndex;
    
    /**
     * Stores the index as given, with no range check.
     */
    public static void setActiveRowIndex(int activeRowIndex) {
        CellSizeUtils.activeRowIndex = activeRowIndex;
    }
    
    /**
     * Stores the index as given, with no range check.
     */
    public static void setActiveColumnIndex(int activeColumnIndex) {
        CellSizeUtils.activeColumnIndex = activeColumnIndex;
    }
    
    public static int getActiveColumnIndex() {
        return activeColumnIndex;
    }
    
    public static int getActiveRowIndex() {
        return activeRowIndex;
    }
    
}
