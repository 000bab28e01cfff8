/*
 * Holds the tables of labels, descriptions and icon numbers for the print settings menus; within
 * one group, entry i of the names, descriptions and icons describes the same choice. PrintTabPanel
 * fills its layout and colour combo boxes from LAYOUT_NAMES and COLOR_NAMES. It stores a chosen
 * layout through LAYOUT_GROUP_NAMES and HANDOUT_NAMES by index, so reordering any table shifts
 * what gets stored.
 */
package emo.file.print;

/**
 * PrintPreviewStrings.java - 打印设置面板各下拉菜单的名称、说明和图标号
 * (图标号交给 ImageLoader.getIcon)
 */

public final class PrintPreviewStrings {

    /**
     * Private, so the class is used only through its constants.
     */
    private PrintPreviewStrings() {
    }

    /** 打印范围: 全部, 当前页, 页码范围, 选定内容 */
    public static final String[] RANGE_NAMES = {
        "打印全部页面", "打印当前页面", "自定义打印范围", "打印所选内容"
    };

    /**
     * Indexed like RANGE_NAMES, one description per range choice.
     */
    public static final String[] RANGE_DESCRIPTIONS = {
        "打印整个文档", "仅打印当前显示的页面", "输入要打印的页码或页码范围", "仅打印选定的内容"
    };

    /**
     * One icon per RANGE_NAMES entry, in the same order.
     */
    public static final int[] RANGE_ICONS = {
        6633, 6634, 6635, 6636
    };

    /** 在页码框中输入范围后, 第四项改为自定义范围 */
    public static final String[] ALT_RANGE_NAMES = {
        "打印全部页面", "打印当前页面", "自定义打印范围", "自定义范围"
    };

    /**
     * Parallel to ALT_RANGE_NAMES.
     */
    public static final String[] ALT_RANGE_DESCRIPTIONS = {
        "打印整个文档", "仅打印当前显示的页面", "输入要打印的页码或页码范围", "按页码框中输入的范围打印"
    };

    /**
     * The fourth choice reuses the third's icon, since both print a typed range.
     */
    public static final int[] ALT_RANGE_ICONS = {
        6633, 6634, 6635, 6635
    };

    /** 单双面: 单面, 双面长边翻页, 双面短边翻页, 手动双面 */
    public static final String[] DUPLEX_NAMES = {
        "单面打印", "双面打印(长边翻页)", "双面打印(短边翻页)", "手动双面打印"
    };

    /**
     * Parallel to DUPLEX_NAMES.
     */
    public static final String[] DUPLEX_DESCRIPTIONS = {
        "仅在纸张的一面打印", "沿长边翻转页面", "沿短边翻转页面", "提示翻转纸张后打印第二面"
    };

    /**
     * One icon per DUPLEX_NAMES entry.
     */
    public static final int[] DUPLEX_ICONS = {
        6637, 6638, 6639, 6640
    };

    /** 打印机不支持双面时的单双面选项 */
    public static final String[] SIMPLEX_NAMES = {
        "单面打印", "手动双面打印"
    };

    /**
     * The first and last entries of DUPLEX_DESCRIPTIONS, matching SIMPLEX_NAMES.
     */
    public static final String[] SIMPLEX_DESCRIPTIONS = {
        "仅在纸张的一面打印", "提示翻转纸张后打印第二面"
    };

    /** 逐份打印: 逐份, 逐页 */
    public static final String[] COLLATE_NAMES = {
        "逐份打印", "逐页打印"
    };

    /**
     * Each shows the sheet order of three copies of a three-page job.
     */
    public static final String[] COLLATE_DESCRIPTIONS = {
        "1,2,3  1,2,3  1,2,3", "1,1,1  2,2,2  3,3,3"
    };

    /**
     * Parallel to COLLATE_NAMES.
     */
    public static final int[] COLLATE_ICONS = {
        6630, 6631
    };

    /** 方向: 纵向, 横向 */
    public static final String[] ORIENTATION_NAMES = {
        "纵向", "横向"
    };

    /**
     * Parallel to ORIENTATION_NAMES.
     */
    public static final int[] ORIENTATION_ICONS = {
        6641, 6642
    };

    /** 颜色: 彩色, 灰度, 纯黑白 */
    public static final String[] COLOR_NAMES = {
        "颜色", "灰度", "纯黑白"
    };

    /**
     * Parallel to COLOR_NAMES, whose index PrintTabPanel stores as the colour code.
     */
    public static final int[] COLOR_ICONS = {
        6643, 6644, 6645
    };

    /**
     * 打印版式: 0-2 为整页幻灯片、备注页、大纲, 3-7 为讲义(1、2、4、6、9 张, 水平顺序),
     * 8-10 为讲义(4、6、9 张, 垂直顺序)
     */
    public static final String[] LAYOUT_NAMES = {
        "整页幻灯片", "备注页", "大纲",
        "1张幻灯片", "2张幻灯片", "4张水平放置的幻灯片", "6张水平放置的幻灯片", "9张水平放置的幻灯片",
        "4张垂直放置的幻灯片", "6张垂直放置的幻灯片", "9张垂直放置的幻灯片"
    };

    /** 版式说明, 水平和垂直讲义共用 3-7 项 */
    public static final String[] LAYOUT_DESCRIPTIONS = {
        "每页打印一张幻灯片", "打印幻灯片及其备注", "仅打印幻灯片中的文本",
        "每页1张幻灯片", "每页2张幻灯片", "每页4张幻灯片", "每页6张幻灯片", "每页9张幻灯片"
    };

    /**
     * Eleven icons, one per LAYOUT_NAMES entry, including the vertical handouts at 8 to 10.
     */
    public static final int[] LAYOUT_ICONS = {
        6646, 6647, 6648,
        6654, 6655, 6656, 6657, 6658,
        6659, 6660, 6661
    };

    /** 打印内容: 幻灯片, 讲义, 备注页, 大纲 */
    public static final String[] LAYOUT_GROUP_NAMES = {
        "幻灯片", "讲义", "备注页", "大纲"
    };

    /** 讲义每页的幻灯片数, 与 LAYOUT_NAMES 的 3-7 项对应 */
    public static final String[] HANDOUT_NAMES = {
        "1", "2", "4", "6", "9"
    };

    /** 显示或隐藏打印设置的按钮提示 */
    public static final String[] TOOLTIPS = {
        "显示/隐藏打印设置"
    };
}
