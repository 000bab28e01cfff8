/*
 * Holds a constant table linking PDF reader keywords to the help topic titles that relate to each.
 */
package app.license;

/**
 * Each string puts its keyword before the brackets and ends every topic with a semicolon,
 * including the last.
 */
public interface PdfMenuDescriptions {
    /**
     * 每项格式：关键词[相关条目;相关条目;]
     */
    static final String[] pdfMenuItems = { "pdf[打开 pdf 文件;打印 pdf 文件;关闭 pdf 文件;关于晨星 PDF 阅读器;切换到其他 pdf 文件窗口;通过书签定位到相关页查看;同时显示多个 pdf 文件窗口;选择查看的页;晨星 PDF 阅读器用户界面;]",
            "打开[打开 pdf 文件;关闭 pdf 文件;关于晨星 PDF 阅读器;关于晨星Office 帮助系统;通过书签定位到相关页查看;选择查看的页;]",
            "打印[打印 pdf 文件;晨星Office 的独特功能;晨星软件最终用户许可协议;]",
            "关闭[关闭 pdf 文件;退出晨星 PDF 阅读器;]",
            "切换[切换到其他 pdf 文件窗口;通过书签定位到相关页查看;]",
            "全屏[全屏显示文文件;]",
            "书签[通过书签定位到相关页查看;]",
            "缩放[改变文件的荧屏倍率;]",
            "阅读器[打开 pdf 文件;关于晨星 PDF 阅读器;启动晨星 PDF 阅读器;通过书签定位到相关页查看;退出晨星 PDF 阅读器;晨星 PDF 阅读器用户界面;]" };
}
