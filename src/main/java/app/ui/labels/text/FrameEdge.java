/*
 * Holds Chinese label strings for a background dialog, including reset, apply-to-all, watermark
 * and master-graphics options.
 */
package app.ui.labels.text;

public interface FrameEdge {
    //背景相关的界面文字
    String text1="背景";
    String text2="查找背景";
    String text3="颜色";
    String text4="示例";
    String text5="全部应用(T)";
    String text6="重置背景(B)";
    String text7="水印(W)...";
    String text8="默认(D)";
    String text9="忽略母版的背景图形(G)";
    String text10="备注背景";
    String text11="背景水印";
    String text12="讲义背景";
    String text13="替换背景";

}
