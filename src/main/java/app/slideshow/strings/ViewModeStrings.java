/*
 * Lists Chinese captions for the editor's view modes, master views, rename dialogs and reading
 * view navigation, as compile-time String constants that their users inline.
 */
package app.slideshow.strings;

/**
 * 视图模式相关字符串常量
 */
public interface ViewModeStrings {
    String normalView = "\u666e\u901a\u89c6\u56fe"; // 普通视图
    String outlineView = "\u5927\u7eb2\u89c6\u56fe"; // 大纲视图
    String slideView = "\u5e7b\u706f\u7247\u89c6\u56fe"; // 幻灯片视图
    String slideSorterView = "\u5e7b\u706f\u7247\u6d4f\u89c8\u89c6\u56fe"; // 幻灯片浏览视图
    /**
     * startFromCurrentShow embeds its keyboard shortcut as text inside the caption, so the
     * shortcut shown changes only when this string does.
     */
    String startFromCurrentShow = "\u4ece\u5f53\u524d\u5e7b\u706f\u7247\u5f00\u59cb\u653e\u6620(Shift + F5)"; // 从当前幻灯片开始放映(Shift + F5)
    String bestFit = "\u6700\u4f73\u5927\u5c0f"; // 最佳大小
    String outline = "\u5927\u7eb2"; // 大纲
    String slide = "\u5e7b\u706f\u7247"; // 幻灯片
    String slideNotes = "\u5e7b\u706f\u7247\u5907\u6ce8"; // 幻灯片备注
    String slideBrowse = "\u5e7b\u706f\u7247\u6d4f\u89c8"; // 幻灯片浏览
    String notes = "\u5907\u6ce8"; // 备注
    String slideMaster = "\u5e7b\u706f\u7247\u6bcd\u7248"; // 幻灯片母版
    String version = "\u7248\u5f0f"; // 版式
    String handoutMaster = "\u8bb2\u4e49\u6bcd\u7248"; // 讲义母版
    String notesMaster = "\u5907\u6ce8\u6bcd\u7248"; // 备注母版
    /**
     * separator and underscore hold punctuation only; separator has a space on each side, so
     * joining two names with it needs no extra spacing.
     */
    String separator = " / "; // 分隔符
    String defaultDesignVersion = "\u9ed8\u8ba4\u8bbe\u8ba1\u7248\u5f0f"; // 默认设计版式
    String designTemplate = "\u8bbe\u8ba1\u6a21\u677f"; // 设计模板
    String renameMaster = "\u91cd\u547d\u540d\u6bcd\u7248"; // 重命名母版
    String renameVersion = "\u91cd\u547d\u540d\u7248\u5f0f"; // 重命名版式
    String masterNameLabel = "\u6bcd\u7248\u540d\u79f0(M):"; // 母版名称(M):
    String versionNameLabel = "\u7248\u5f0f\u540d\u79f0(L):"; // 版式名称(L):
    /**
     * normalViewRestore wraps its qualifier in full-width parentheses, unlike the ASCII brackets
     * used by the labels above.
     */
    String normalViewRestore = "\u666e\u901a\u89c6\u56fe\uff08\u6062\u590d\u9762\u677f\uff09"; // 普通视图（恢复面板）
    String underscore = "_"; // 下划线
    String customVersion = "\u81ea\u5b9a\u4e49\u7248\u5f0f"; // 自定义版式
    String readingView = "\u9605\u8bfb\u89c6\u56fe"; // 阅读视图
    String prevOne = "\u4e0a\u4e00\u5f20"; // 上一张
    String menu = "\u83dc\u5355"; // 菜单
    String nextOne = "\u4e0b\u4e00\u5f20"; // 下一张
    String slideShowPlayback = "\u5e7b\u706f\u7247\u653e\u6620"; // 幻灯片放映
}
