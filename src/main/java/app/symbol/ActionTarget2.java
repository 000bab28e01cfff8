package app.symbol;

import javax.swing.plaf.basic.BasicTableUI;

/**
 * 符号表格的外观：按基本表格的方式绘制单元格与网格，处理选择的键盘与鼠标操作。
 */
public class ActionTarget2 extends BasicTableUI {

    /** The column of the table's selected symbol, -1 where none is selected. */
    public int getColumnIndex() {
        return table == null ? -1 : table.getSelectedColumn();
    }
}
