/*
 * Labels of a bullet and numbering dialog, written as literal Chinese text; textHeight begins with
 * a percent sign so that it follows a size number.
 */
package app.slideshow.strings;

/**
 * 项目符号和编号对话框相关字符串常量
 */
public interface BulletNumberStrings {
    String itemSymbolAndNumber = "项目符号和编号";
    String itemSymbol = "项目符号";
    String number = "编号";
    String none = "无";
    String size = "大小(S)";
    String textHeight = "% 文本高度";
    String color = "颜色(C)";
    String picture = "图片(P)...";
    String character = "字符(H)...";
    String startNumber = "起始编号(T)";
}
