/*
 * Caches per-cell fill colors and paints for a grid sized by allocate, keyed by each cell's row
 * and column. getCellColor and getCellPaint read the attribute table's fill type, and only fill
 * type 1 uses the cache; any other type, or a cell outside the allocated grid, is resolved
 * directly through CellAttributes3. applyCellStyle passes a format value into one cell's
 * CellStyle, or into the default style for column -1. Calls made before allocate find a 0 by 0
 * grid and always take the direct path.
 */
package app.chart.axis;

import app.chart.surface.ShapeBase;
import game.commonkit.CellAttributes3;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;

/**
 * 单元格样式缓存。
 *
 * <p>缓存按行列维度存放的填充样式与颜色，避免反复读取属性表。</p>
 */
public class CellStyleCache {

    /** 缓存的颜色。 */
    private Color[][] colors;
    /** 与缓存颜色对应的属性 ID。 */
    private int[][] colorIds;
    /** 每个单元格的填充样式配置。 */
    private CellStyle[][] cellStyles;
    /** 默认填充配置。 */
    private CellStyle defaultStyle;
    /**
     * Upper bounds checked by the lookups; both stay 0 until allocate runs, so earlier lookups
     * resolve directly.
     */
    private int rowCount;
    private int columnCount;

    /**
     * 为单元格缓存分配行列空间。
     *
     * <p>若当前缓存尺寸与请求一致则直接复用，否则重新分配并初始化所有样式对象。</p>
     *
     * @param rows 需要支撑的行数
     * @param cols 需要支撑的列数
     */
    public void allocate(int rows, int cols) {
        // A request for the same size keeps the existing colors and styles; any size change drops
        // the whole cache, including the default style.
        if (this.colors != null && this.colors.length == rows && this.colors[0].length == cols) {
            return;
        }

        this.defaultStyle = new CellStyle();
        this.colors = new Color[rows][cols];
        // New id arrays start at 0, and getCellColor compares the requested id against these
        // entries.
        this.colorIds = new int[rows][cols];
        this.cellStyles = new CellStyle[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                this.cellStyles[i][j] = new CellStyle();
            }
        }

        this.rowCount = rows;
        this.columnCount = cols;
    }

    /**
     * 将格式值写入指定单元格的缓存样式。
     *
     * @param cell        目标单元格
     * @param cellFormat  格式值
     */
    public void applyCellStyle(ShapeBase cell, int cellFormat) {
        if (cell == null) {
            return;
        }
        int row = cell.getRow();
        int col = cell.getColumn();
        // Column -1 addresses the default style; a row or column outside the grid is ignored.
        if (col == -1 && this.defaultStyle != null) {
            this.defaultStyle.ensureCapacity(cellFormat);
        } else if (this.cellStyles != null && this.cellStyles.length > row
            && this.cellStyles[row] != null && this.cellStyles[row].length > col) {
            this.cellStyles[row][col].ensureCapacity(cellFormat);
        }
    }

    /**
     * 返回指定单元格的颜色，必要时从属性表重新读取并刷新缓存。
     *
     * @param doc        文档对象
     * @param docType    文档类型
     * @param cell       单元格对象
     * @param attrTable  属性表
     * @param id         属性 ID
     * @return 缓存或实时计算的颜色
     */
    public Color getCellColor(DoorData doc, int docType, ShapeBase cell, AttrTable attrTable, int id) {
        if (cell == null) {
            return CellAttributes3.getColor(attrTable, 268435479, id, null, 0, 0, null);
        }

        int row = cell.getRow();
        int column = cell.getColumn();

        // Cells beyond the grid are resolved but not cached.
        if (row >= this.rowCount || column >= this.columnCount) {
            return CellAttributes3.getColor(attrTable, 268435479, id, null, 0, 0, null);
        }

        int kind = CellAttributes3.getFillType(attrTable, 268435479, id);
        // For fill types other than 1 the color is always re-read, and the cache entry is
        // overwritten with it and its id.
        if (kind != 1) {
            Color color = CellAttributes3.getColor(attrTable, 268435479, id, null, 0, 0, null);
            this.colors[row][column] = color;
            this.colorIds[row][column] = id;
            return color;
        } else if (id != this.colorIds[row][column]) {
            Color color = CellAttributes3.getColor(attrTable, 268435479, id, null, 0, 0, null);
            this.colors[row][column] = color;
            this.colorIds[row][column] = id;
            return color;
        } else {
            return this.colors[row][column];
        }
    }

    /**
     * 获取用于绘制单元格的 Paint 对象。
     *
     * @param doc        文档对象
     * @param docType    文档类型
     * @param cell       单元格对象
     * @param attrTable  属性表
     * @param id         属性 ID
     * @param bounds     目标绘制范围
     * @param fillMode   填充模式索引
     * @param flags      渲染标志位
     * @return 绘制所用的 Paint
     */
    public Paint getCellPaint(DoorData doc, int docType, ShapeBase cell, AttrTable attrTable, int id, Shape bounds, int fillMode, int flags) {
        if (cell == null) {
            // A NO_INDEX fill mode is passed to the direct resolver as 0.
            return CellAttributes3.resolveTexturedPaint(attrTable, 268435479, id, bounds, false, null, fillMode == SheetUtils.NO_INDEX ? 0 : fillMode, null);
        }

        int kind = CellAttributes3.getFillType(attrTable, 268435479, id);
        int row = cell.getRow();
        int column = cell.getColumn();
        if (row >= this.rowCount || column >= this.columnCount) {
            return CellAttributes3.resolveTexturedPaint(attrTable, 268435479, id, bounds, false, null, fillMode == SheetUtils.NO_INDEX ? 0 : fillMode, null);
        }

        if (kind != 1) {
            return CellAttributes3.resolveTexturedPaint(attrTable, 268435479, id, bounds, false, null, fillMode == SheetUtils.NO_INDEX ? 0 : fillMode, null);
        } else {
            // Only in-range cells with fill type 1 go through the cell's CellStyle, which receives
            // fillMode unchanged.
            return this.cellStyles[row][column].getCachedPaint(doc, docType, attrTable, id, bounds, fillMode, flags, false);
        }
    }
}
