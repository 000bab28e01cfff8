package app.help;

/**
 * 帮助树数据接口，包含树结构字符串、分隔符和分组字符定义
 */
public interface HelpTreeStrings {
    /** 树结构分隔符 */
    char separator = ';';
    /** 分组开始字符 */
    char groupOpen = '[';
    /** 分组结束字符 */
    char groupClose = ']';

    /** 帮助树完整数据 */
    String helpTreeData =
            "恒远软件最终用户许可协议;隐私声明;关于恒远Office 帮助系统;恒远Office 的独特功能;快速入门[关于恒远 PDF 阅读器;启动恒远 PDF 阅读器;退出恒远 PDF 阅读器;恒远 PDF 阅读器用户界面;]文件操作[打开 pdf 文件;打印 pdf 文件;关闭 pdf 文件;]浏览文件[选择查看的页;通过书签定位到相关页查看;全屏显示文件;改变文件的荧屏倍率;同时显示多个 pdf 文件窗口;切换到其他 pdf 文件窗口;]";

}
