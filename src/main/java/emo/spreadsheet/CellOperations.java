package emo.spreadsheet;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import app.format2.CellStyle2;
import sheet.edit.CompoundEdit;

/**
 * 单元区域操作接口。
 */
public interface CellOperations {
	/**
	 * 按事件设置单元样式；
	 * 
	 * @param event
	 *            CalcEvent
	 * @param cmp
	 *            CompoundEdit
	 */
	void applyStyle(CalcEvent event, CompoundEdit cmp);

	/**
	 * 返回事件对应的值
	 * 
	 * @param e
	 *            CalcEvent
	 * @param isSheet
	 *            boolean
	 * @return Object
	 */
	Object fetchValue(CalcEvent e, boolean isSheet);

	/**
	 * 标记某个范围单元的区域
	 * 
	 * @param span
	 *            int[]
	 * @param area
	 *            boolean[][]
	 */
	void markFlags(int[] span, boolean[][] area);

	/**
	 * 销毁资源；
	 */
	void dispose();

	/**
	 * No documented meaning; implementations define the returned mode.
	 */
	int getLayoutMode();

	/**
	 * 复制填充单元格内容；
	 * 
	 * @param model2
	 *            SheetModel2 表格模型
	 * @param repCount
	 *            CellRange[]
	 * @param row
	 *            int
	 * @param col
	 *            int
	 * @param srcIndex
	 *            int
	 * @param srcLength
	 *            Object
	 */
	void fillRange(SheetModel2 model2, CellRange[] repCount, int row, int col, int srcIndex, Object srcLength);

	/**
	 * 返回指定模型中的边界
	 * 
	 * @param model2
	 *            SheetModel2
	 * @param fcell
	 *            int
	 * @param lcell
	 *            int
	 * @param repCount
	 *            CellStyle2
	 * @return CellStyle2
	 */
	CellStyle2 resolveBounds(SheetModel2 model2, int fcell, int lcell, CellStyle2 repCount);

	/**
	 * 
	 * @param model2
	 *            SheetModel2
	 * @param ranges
	 *            CellRange[]
	 * @param value
	 *            Object
	 * @param repSpan
	 *            int
	 * @return CellRange[]
	 */
	CellRange[] mapCells(SheetModel2 model2, CellRange[] ranges, Object value, int repSpan);

	/**
	 * @param model2
	 *            SheetModel2 当前模型
	 * @param startRow
	 *            int
	 * @param endRow
	 *            int
	 * @return int
	 */
	int countRows(SheetModel2 model2, int startRow, int endRow);

	/**
	 * @param model2
	 *            SheetModel2 表格
	 * @param startRow
	 *            int
	 * @param endRow
	 *            int
	 * @return int
	 */
	int countColumns(SheetModel2 model2, int startRow, int endRow);
}
