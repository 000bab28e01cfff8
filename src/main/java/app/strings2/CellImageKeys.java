/*
 * Holds Chinese label constants for font, text, table, shape, alignment and cell option groups.
 * Every field in an interface is implicitly public, static and final, so callers read them
 * directly without creating an instance.
 */
package app.strings2;

/** Labels for the font, table, shape and cell option groups. */
public interface CellImageKeys {
    String font = "字体";
    String textEffect = "文本效果";
    String insert = "插入";
    String options = "选项";
    String textAlign = "文本对齐";
    String tableProperties = "表格属性";
    String tableStyle = "表格样式";
    String tableOperations = "表格操作";
    /**
     * Two wrap choices held in an array so a caller can pick one by index: index 0 is none and
     * index 1 is wrap-around.
     */
    String[] wrapOptions = {"无", "环绕"};
    String shapeStyle = "形状样式";
    String shapeEffect = "形状效果";
    String moveUp = "上移";
    String moveDown = "下移";
    String text = "文本";
    String actionSettings = "动作设置";
    String objectAlign = "对象对齐";
    String align = "对齐";
    String textWrap = "文本环绕";
    String cellProperties = "单元格属性";
    String numberFormat = "数字格式";
    // Table style names
    String[] tableStyleNames = {
        "网格表 2 - 着色 1", "网格表 2 - 着色 2", "网格表 2 - 着色 3", "网格表 2 - 着色 4",
        "网格表 5 深色 - 着色 1", "网格表 5 深色 - 着色 2", "网格表 5 深色 - 着色 3", "网格表 5 深色 - 着色 4",
        "网格表 6 彩色 - 着色 1", "网格表 6 彩色 - 着色 2", "网格表 6 彩色 - 着色 3", "网格表 6 彩色 - 着色 4",
        "清单表 1 浅色 - 着色 1", "清单表 1 浅色 - 着色 2", "清单表 1 浅色 - 着色 3", "清单表 1 浅色 - 着色 4",
        "清单表 7 彩色 - 着色 1", "清单表 7 彩色 - 着色 2", "清单表 7 彩色 - 着色 3", "清单表 7 彩色 - 着色 4"
    };
}
