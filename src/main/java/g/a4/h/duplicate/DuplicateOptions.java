/*
 * Defines the contract DuplicateDialog2 works through: column labels, the header and blank flags,
 * the chosen column mask and the working range. It ends in applyDuplicates, which either deletes
 * the duplicates or exports them.
 */
package g.a4.h.duplicate;

import app.sheet.view.SheetView;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

public interface DuplicateOptions {
  /** 列标题列表 */
  String[] getHeaderColumns();

  /** 列数字列表 */
  String[] getDataColumns();

  /** 返回当前是否选中表头 */
  boolean hasHeaderRow();

  /** 是否设置首行为表头 */
  void setHeaderRow(boolean header, SheetView sheet);

  /** 是否将空值视为重复项 */
  void setBlankAsDuplicate(boolean blankAsDuplicate);

  /** 是否启用空单元格作为重复项的控件 */
  boolean canBlankDuplicate();

  /** 设置选中的列 */
  void setSelectedColumns(int selected[]);

  /** 执行删除或导出处理 */
  Object applyDuplicates(SheetModel2 sheet, boolean del);

  /** 获取处理的区域 */
  CellRange getSheetInfo();

  /** 调整选取的区域范围 */
  void adjustHeader(SheetModel2 sheet, int row, int col, int col2);

  void setModified(boolean modified);

  /** 是否可以设置标题行 */
  boolean isHeaderEnabled();

  /** 是否可以调整标题区域 */
  boolean canAdjustHeader();
}
