package app.symbol;

import javax.swing.plaf.basic.BasicTableUI;

/**
 * 符号表格的外观：按基本表格的方式绘制单元格与网格，处理选择的键盘与鼠标操作。
 */
public class ActionTarget2 extends BasicTableUI {
}
