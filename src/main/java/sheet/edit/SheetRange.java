package sheet.edit;

/**
 * SheetRange 是一个被编辑操作保存的工作表区域: 整列 (类型 10, ColumnRange), 一组单元格
 * (类型 20, CellRange) 或整行 (类型 30), 连同其原始数据.
 */
public abstract class SheetRange {

    /**
     * @return 区域的类型值: 10 整列, 20 单元格, 30 整行
     */
    public abstract int getType();

    /**
     * @return 区域保存的原始数据, 按行列排列
     */
    public abstract Object[][] getCells();

    /**
     * @return 起始行; 整列区域从第 0 行开始
     */
    public int getStartRow() {
        return 0;
    }

    /**
     * @return 起始列; 整行区域从第 0 列开始
     */
    public int getStartColumn() {
        return 0;
    }

    /**
     * @return 行数; 未另外给出时为保存数据的行数
     */
    public int getRowCount() {
        Object[][] cells = getCells();
        return cells == null ? 0 : cells.length;
    }

    /**
     * @return 列数; 未另外给出时为保存数据第一行的列数
     */
    public int getColumnCount() {
        Object[][] cells = getCells();
        return cells == null || cells.length == 0 || cells[0] == null ? 0 : cells[0].length;
    }

    /**
     * 释放区域保存的数据. 子类清除自己的数据后调用; 本类不保存数据.
     */
    void clear() {
    }
}
