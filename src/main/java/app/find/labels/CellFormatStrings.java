/*
 * Holds the text for the cell and picture formatting dialogs as compile-time constants: alignment,
 * margins, rotation, scaling, text wrapping and positioning. Because these are interface fields,
 * they are implicitly public static final. A class that implements the interface can name them
 * unqualified, and the compiler inlines each value wherever it is used.
 */
package app.find.labels;

/**
 * CellFormat 相关字符串常量。
 * 涉及单元格格式化对话框中的对齐、大小、链接区域等字段标签。
 */
public interface CellFormatStrings {
    /**
     * The letter in parentheses at the end of a label is part of the string value, so changing it
     * changes the text exactly as shown.
     */
    public static final String verticalAlign = "垂直对齐(E):";
    public static final String horizontalAlign = "水平对齐(O):";
    public static final String adjust = "调整";
    public static final String topMargin = "顶边界(T):";
    public static final String leftMargin = "左边界(L):";
    public static final String rotation = "旋转角度(R):";

    // ── 设置链接区域格式 ──
    public static final String setLinkAreaFormat = "设置链接区域格式";
    public static final String pictureFormat = "图片格式";
    public static final String setChartFormat = "设置图表格式";
    public static final String scale = "缩放比例";
    public static final String overallScale = "整体缩放(B):";
    public static final String width = "宽度(H):";
    public static final String height = "高度(V):";
    public static final String alignment = "对齐";
    public static final String alignLeft = "靠左";
    public static final String alignCenter = "居中";
    public static final String alignRight = "靠右";
    public static final String alignTop = "靠上";
    public static final String alignBottom = "靠下";
    public static final String display = "显示(D)";
    public static final String fitToCell = "调整至单元格大小(F)";
    public static final String linkArea = "链接区域";
    public static final String alignMode = "对齐方式";
    public static final String leftAlignOption = "左对齐(L)";
    public static final String centerAlignOption = "居中对齐(C)";
    public static final String rightAlignOption = "右对齐(G)";
    public static final String otherOption = "其他(O)";
    public static final String textWrap = "文字环绕";
    public static final String wrapOption = "环绕(W)";

    // ── 定位 ──
    public static final String locateButton = "定位(A)...";
    public static final String linkAreaLocate = "链接区域定位";
    public static final String horizontal = "水平";
    public static final String vertical = "垂直";
    public static final String distanceToText = "距正文";
    public static final String positionS = "位置(S):";
    public static final String relativeToV = "相对于(V):";
    public static final String positionI = "位置(I):";
    public static final String relativeToE = "相对于(E):";

    // ── 定位 labels ──
    public static final String upT = "上(T):";
    public static final String downB = "下(B):";
    public static final String leftL = "左(L):";
    public static final String rightR = "右(R):";

    // ── 位置选项 ──
    public static final String leftSide = "左侧";
    /**
     * centerSide, centerPositionU and alignCenter all hold the same text, so code that matches a
     * label by its text cannot tell these three apart.
     */
    public static final String centerSide = "居中";
    public static final String rightSide = "右侧";
    public static final String topEnd = "顶端";
    public static final String centerPositionU = "居中";
    public static final String bottomEnd = "底端";

    // ── 相对于选项 ──
    public static final String column = "栏";
    public static final String pageMargin = "页边距";
    public static final String page = "页面";
    public static final String paragraph = "段落";
}
