/*
 * Holds fixed tables of dialog captions, option labels, font sizes, date name lists and color
 * names, filled once by the static initializer, plus helpers that use them. getColor takes a
 * color's position in colorNames and hands the name to parseColor, which maps each known name to a
 * fixed RGB value or a UI constant. computeMinWidth measures one settings tab's labels with given
 * font metrics and widens a proposed width so they fit. The KIND constants run 0 to 4 and line up
 * with the first five entries of fileTypeNames.
 */
package app.backup.settings;

import game.commonkit.ColorUtil;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.Color;
import java.awt.FontMetrics;

public class DialogResources {

    public static final String[] viewNames;
    public static final String[] sharedLabels;
    public static final String[] hiddenTextOptions;
    public static final String[] directionNames;
    public static final String[] embedOptions;
    public static final String[] pasteOptions;
    public static final String[] fontSizeNames;
    /**
     * Parallel to fontSizeNames: entry i is the numeric value of name i, so both hold 17 entries
     * and must be edited together; shortFontSizeNames repeats the first 12 names, ending at 24.
     */
    public static final int[] fontSizes;
    public static final String[] shortFontSizeNames;
    public static final String[] fileTypeNames;
    public static final String[] fileOptionNames;
    public static final int KIND_OPEN = 0;
    public static final int KIND_SAVE = 1;
    public static final int KIND_TEMPLATE = 2;
    public static final int KIND_IMAGE = 3;
    public static final int KIND_AUDIO = 4;
    public static final String INDENT = "                ";
    public static final String EMPTY = "";
    public static String[] dateNames;
    public static int[] dateNameLengths;
    public static final String headingFontName;
    public static final String bodyFontName;
    public static final String defaultFontName;
    public static final String[] colorNames;

    static {
        viewNames = new String[]{"幻灯片", "讲义(每页 2 张幻灯片)", "讲义(每页 3 张幻灯片)", "讲义(每页 6 张幻灯片)", "备注页", "大纲视图"};
        // Assigned by reference, so this field and SharedStrings.labels are the same array.
        sharedLabels = app.common.text.resources.SharedStrings.labels;
        hiddenTextOptions = new String[]{"打印隐藏文字", "套打隐藏文字"};
        directionNames = new String[]{"向下", "向右", "向上", "向左"};
        embedOptions = new String[]{"浮于工作表上方", "嵌入单元格（显示图标）", "嵌入单元格（显示对象）"};
        pasteOptions = new String[]{"询问", "只粘贴值到可见单元格", "粘贴到连续区域"};
        fontSizeNames = new String[]{"6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};
        fontSizes = new int[]{6, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};
        shortFontSizeNames = new String[]{"6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24"};
        // Every name ends in a newline; fileOptionNames repeats the first three, the positions of
        // KIND_OPEN, KIND_SAVE and KIND_TEMPLATE.
        fileTypeNames = new String[]{"打开文件\n", "保存文件\n", "用户模板\n", "图片文件\n", "声音文件\n", "电影文件\n"};
        fileOptionNames = new String[]{"打开文件\n", "保存文件\n", "用户模板\n"};
        // The switch always takes the first branch, which adds the Chinese date name lists
        switch (1) {
            case 1:
            case 2:
            case 3:
                dateNames = new String[]{"Sun, Mon, Tue, Wed, Thu, Fri, Sat", "Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday", "Jan, Feb, Mar, Apr, May, Jun, Jul, Aug, Sep, Oct, Nov, Dec", "January, February, March, April, May, June, July, August, September, October, November, December", "\u65e5, \u4e00, \u4e8c, \u4e09, \u56db, \u4e94, \u516d", "\u661f\u671f\u65e5, \u661f\u671f\u4e00, \u661f\u671f\u4e8c, \u661f\u671f\u4e09, \u661f\u671f\u56db, \u661f\u671f\u4e94, \u661f\u671f\u516d", "\u4e00\u6708, \u4e8c\u6708, \u4e09\u6708, \u56db\u6708, \u4e94\u6708, \u516d\u6708, \u4e03\u6708, \u516b\u6708, \u4e5d\u6708, \u5341\u6708, \u5341\u4e00\u6708, \u5341\u4e8c\u6708", "\u7b2c\u4e00\u5b63, \u7b2c\u4e8c\u5b63, \u7b2c\u4e09\u5b63, \u7b2c\u56db\u5b63", "\u6b63\u6708, \u4e8c\u6708, \u4e09\u6708, \u56db\u6708, \u4e94\u6708, \u516d\u6708, \u4e03\u6708, \u516b\u6708, \u4e5d\u6708, \u5341\u6708, \u5341\u4e00\u6708, \u814a\u6708", "\u5b50, \u4e11, \u5bc5, \u536f, \u8fb0, \u5df3, \u5348, \u672a, \u7533, \u9149, \u620c, \u4ea5", "\u7532, \u4e59, \u4e19, \u4e01, \u620a, \u5df1, \u5e9a, \u8f9b, \u58ec, \u7678"};
                // Each length equals the count of comma-separated names in the matching dateNames
                // entry, e.g. 7 weekdays and 12 months, then 4 and 10 for two shorter lists, so
                // the two arrays must keep the same length and order.
                dateNameLengths = new int[]{7, 7, 12, 12, 7, 7, 12, 4, 12, 12, 10};
                break;
            default:
                // This branch keeps only the four English lists, with lengths 7, 7, 12 and 12.
                dateNames = new String[]{"Sun, Mon, Tue, Wed, Thu, Fri, Sat", "Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday", "Jan, Feb, Mar, Apr, May, Jun, Jul, Aug, Sep, Oct, Nov, Dec", "January, February, March, April, May, June, July, August, September, October, November, December"};
                dateNameLengths = new int[]{7, 7, 12, 12};
                break;
        }
        // Read once at class initialization, so later changes to FONT_SCHEME or FONT_NAME are not
        // seen by these fields.
        headingFontName = UIConstants.FONT_SCHEME[2];
        bodyFontName = UIConstants.FONT_SCHEME[0];
        defaultFontName = UIConstants.FONT_NAME;
        // Order matters because getColor indexes this array: index 0 is the automatic color and
        // the other 19 names map through parseColor to fixed colors.
        colorNames = new String[]{"自动", "黑色", "蓝色", "青绿色", "深灰色", "灰色", "鲜绿色", "浅灰色", "洋红色", "金色", "青色", "绿色", "紫罗兰色", "暗红色", "暗黄色", "红色", "白色", "橙色", "深蓝色", "粉红色"};
    }

    /**
     * Indices at or past the 20 names fall back to black; a negative index is not checked and
     * makes the array access throw. E.g. getColor(2) picks 蓝色 and returns RGB (0, 0, 235).
     */
    public static Color getColor(int index) {
        if (index >= colorNames.length) {
            return Color.black;
        } else {
            return parseColor(colorNames[index]);
        }
    }

    public static Color parseColor(String name) {
        // Null or empty names, and any name not matched below, give black; matching uses equals,
        // so it is exact.
        if (name != null && name.length() >= 1) {
            // 按作者 is accepted although it is not in colorNames, so only direct callers of
            // parseColor can reach it.
            if (name.equals("按作者") || name.equals("黑色")) {
                return Color.black;
            }

            if (name.equals("自动")) {
                // The automatic color follows the window text color constant instead of a fixed
                // RGB value.
                return UIConstants.WINDOW_FONTCOLOR;
            }

            if (name.equals("蓝色")) {
                return ColorUtil.getColor(0, 0, 235);
            }

            if (name.equals("青绿色")) {
                return ColorUtil.getColor(0, 224, 224);
            }

            if (name.equals("深灰色")) {
                return ColorUtil.getColor(64, 64, 64);
            }

            if (name.equals("灰色")) {
                return ColorUtil.getColor(128, 128, 128);
            }

            if (name.equals("鲜绿色")) {
                return ColorUtil.getColor(0, 235, 0);
            }

            if (name.equals("浅灰色")) {
                return ColorUtil.getColor(192, 192, 192);
            }

            if (name.equals("洋红色")) {
                return ColorUtil.getColor(235, 0, 235);
            }

            if (name.equals("金色")) {
                return ColorUtil.getColor(245, 192, 0);
            }

            if (name.equals("青色")) {
                return ColorUtil.getColor(0, 163, 163);
            }

            if (name.equals("绿色")) {
                return ColorUtil.getColor(0, 163, 0);
            }

            if (name.equals("紫罗兰色")) {
                return ColorUtil.getColor(163, 0, 163);
            }

            if (name.equals("暗红色")) {
                return ColorUtil.getColor(163, 0, 0);
            }

            if (name.equals("暗黄色")) {
                return ColorUtil.getColor(163, 163, 0);
            }

            if (name.equals("红色")) {
                return ColorUtil.getColor(240, 0, 0);
            }

            if (name.equals("白色")) {
                return Color.white;
            }

            if (name.equals("橙色")) {
                return ColorUtil.getColor(235, 142, 75);
            }

            if (name.equals("深蓝色")) {
                return ColorUtil.getColor(0, 0, 163);
            }

            // The last name is tested in the return itself, so any unknown string ends here as
            // black.
            return name.equals("粉红色") ? ColorUtil.getColor(245, 168, 168) : Color.black;
        } else {
            return Color.black;
        }
    }

    /**
     * Returns width unchanged for null metrics and for any tab other than 0, 1, 2 and 8; for those
     * four it returns the larger of width and a minimum measured from that tab's labels, so the
     * result is never below width.
     */
    protected static int computeMinWidth(int width, FontMetrics metrics, int tab) {
        if (metrics == null) {
            return width;
        }

        int result;
        int partWidth;
        byte marginCount;
        switch (tab) {
            case 0:
                // Tab 0 takes the widest first-column label, then adds a check box, the wider
                // second-column label and two margins; e.g. first column 200, check box 20, second
                // label 150 and margin 10 give 200 + 20 + 150 + 20 = 390, so a proposed 350
                // becomes 390.
                result = Math.max(metrics.stringWidth("R1C1 引用格式(Y)"), metrics.stringWidth("最近使用文件列表(F):")) + LayoutMetrics.checkBoxSize;
                result = Math.max(result, Math.max(metrics.stringWidth("保存多媒体文件最大为(K):"), Math.max(metrics.stringWidth("新电子表格文档的工作表数目(H):"), metrics.stringWidth("系统右键新建类型(W):"))));
                marginCount = 2;
                partWidth = result + (LayoutMetrics.checkBoxSize + Math.max(metrics.stringWidth("在字体列表中预览字体(V)"), metrics.stringWidth("为 HTML 功能显示像素(X)"))) + marginCount * LayoutMetrics.margin;
                result = Math.max(width, partWidth);
                // Tab 0 returns here directly; the other tabs break to the shared return below.
                return result;
            case 1:
                // Tab 1: the left block is the widest of its check box labels, the color label
                // with its combo, and the view panel width less two margins; the right block is
                // the wider of two check box columns side by side and one wide row.
                int labelWidth = Math.max(Math.max(LayoutMetrics.checkBoxSize + Math.max(metrics.stringWidth("状态栏(U)"), Math.max(metrics.stringWidth("工作表标签(E)"), Math.max(metrics.stringWidth("编辑栏(F):"), metrics.stringWidth("全部显示(L)")))), DialogMetrics2.colorLabelIndent + metrics.stringWidth("颜色(C):") + DialogMetrics2.colorComboWidth), DialogMetrics2.viewPanelWidth - 2 * LayoutMetrics.margin);
                partWidth = Math.max(metrics.stringWidth("启动任务面板(1)"), Math.max(metrics.stringWidth("水平滚动条(H)"), Math.max(metrics.stringWidth("垂直滚动条(V)"), metrics.stringWidth("显示指示符(D)"))));
                partWidth += LayoutMetrics.checkBoxSize;
                int secondColumnWidth = Math.max(metrics.stringWidth("以黑色幻灯片结尾(B)"), Math.max(metrics.stringWidth("弹出式菜单按钮(M)"), metrics.stringWidth("右击鼠标弹出快捷菜单(O)")));
                secondColumnWidth += LayoutMetrics.checkBoxSize;
                int rowWidth = Math.max(2 * LayoutMetrics.checkBoxSize + metrics.stringWidth("行头列标(O)") + metrics.stringWidth("右击鼠标弹出快捷菜单(O)") + LayoutMetrics.margin, partWidth + secondColumnWidth + LayoutMetrics.margin);
                int wideRowWidth = Math.max(metrics.stringWidth("将新建应用的图标置于单元格内(W)"), metrics.stringWidth("插入新幻灯片时，显示幻灯片版式任务面板(2)"));
                wideRowWidth += LayoutMetrics.checkBoxSize;
                result = Math.max(width, labelWidth + Math.max(rowWidth, wideRowWidth) + 2 * LayoutMetrics.margin);
                break;
            case 2:
                // Tab 2 sums one column of check box labels, a second check box, the wider of the
                // edit label and field pair and one more label, and two margins.
                labelWidth = Math.max(metrics.stringWidth("直接在单元格内编辑(C)"), Math.max(metrics.stringWidth("允许单元格拖放(A)"), metrics.stringWidth("输入内容替换所选内容(T)")));
                labelWidth = Math.max(labelWidth, Math.max(metrics.stringWidth("覆盖内容前提出警告(B)") + LayoutMetrics.checkBoxSize, metrics.stringWidth("自动进行百分比输入(E)")));
                labelWidth += LayoutMetrics.checkBoxSize;
                result = Math.max(DialogMetrics2.editLabelWidth + DialogMetrics2.editFieldWidth, metrics.stringWidth("使用 Ins 键粘贴(K)"));
                labelWidth += LayoutMetrics.checkBoxSize + result;
                labelWidth = 2 * LayoutMetrics.margin + labelWidth;
                result = Math.max(width, labelWidth);
                break;
            case 8:
                // Tab 8 pairs the widest label with a combo, then adds the wider of a color combo
                // and a check box label, plus three margins.
                labelWidth = Math.max(metrics.stringWidth("插入内容(I):"), metrics.stringWidth("删除内容(D):"));
                labelWidth = Math.max(labelWidth, metrics.stringWidth("格式(F):"));
                labelWidth = Math.max(labelWidth, metrics.stringWidth("修订行(A):"));
                labelWidth = Math.max(labelWidth, metrics.stringWidth("删除内容(D):"));
                labelWidth = Math.max(labelWidth, metrics.stringWidth("修订行(A):"));
                labelWidth = Math.max(labelWidth, metrics.stringWidth("批注颜色(N):"));
                labelWidth = Math.max(labelWidth, metrics.stringWidth("指定宽度(W):"));
                labelWidth = Math.max(labelWidth, metrics.stringWidth("边距(M):"));
                labelWidth = Math.max(labelWidth, metrics.stringWidth("纸张方向(P):"));
                result = labelWidth + DialogMetrics2.comboWidth;
                partWidth = metrics.stringWidth("颜色(C):") + DialogMetrics2.comboWidth;
                result += Math.max(partWidth, metrics.stringWidth("显示修订用户信息(H)") + LayoutMetrics.checkBoxSize);
                result += 3 * LayoutMetrics.margin;
                result = Math.max(width, result);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            default:
                result = width;
        }

        return result;
    }
}
