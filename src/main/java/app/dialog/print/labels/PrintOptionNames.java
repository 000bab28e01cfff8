package app.dialog.print.labels;

/**
 * PrintOptionNames.java - 打印设置中各选项的显示名称, 下标与设置中保存的代码一致
 * (颜色/灰度与打印内容的名称见 emo.file.print.PrintPreviewStrings)
 */

public final class PrintOptionNames {

    private PrintOptionNames() {
    }

    /** 讲义每页的幻灯片数, 下标为讲义代码: 0-2 张, 1-3 张, 2-4 张, 3-6 张, 4-9 张 */
    public static final String[] paperSizeNames = {
        "2", "3", "4", "6", "9"
    };

    /** 文字文档的打印内容: 文档内容, 文档信息 */
    public static final String[] fontNames = {
        "文档内容", "文档信息"
    };

    /** 打印的页: 0 所有页面, 1 奇数页, 2 偶数页 */
    public static final String[] familyNames = {
        "所有页面", "奇数页", "偶数页"
    };

    /** 每页的版数, 下标 0-5 对应每张纸 1、2、4、6、8、16 页 */
    public static final String[] inkNames = {
        "1 版", "2 版", "4 版", "6 版", "8 版", "16 版"
    };
}
