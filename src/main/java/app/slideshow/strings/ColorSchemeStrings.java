/*
 * Gathers the captions of a color scheme dialog: its standard and custom tabs, its buttons, the
 * names of the scheme color slots and a tip. The values are compile-time String constants that
 * their users inline when they compile.
 */
package app.slideshow.strings;

/**
 * 配色方案相关字符串常量
 */
public interface ColorSchemeStrings {
    String colorScheme = "\u914d\u8272\u65b9\u6848"; // 配色方案
    String standard = "\u6807\u51c6"; // 标准
    String custom = "\u81ea\u5b9a\u4e49"; // 自定义
    /**
     * colorScheme2 has the same text as colorScheme, while apply2 is apply without its bracketed
     * letter; each is kept as its own constant.
     */
    String colorScheme2 = "\u914d\u8272\u65b9\u6848"; // 配色方案
    String applyAll = "\u5168\u90e8\u5e94\u7528(T)"; // 全部应用(T)
    String apply = "\u5e94\u7528(A)"; // 应用(A)
    String apply2 = "\u5e94\u7528"; // 应用
    String preview = "\u9884\u89c8(P)"; // 预览(P)
    String deleteScheme = "\u5220\u9664\u914d\u8272\u65b9\u6848(L)"; // 删除配色方案(L)
    String addAsStandard = "\u6dfb\u52a0\u4e3a\u6807\u51c6\u914d\u8272\u65b9\u6848(D)"; // 添加为标准配色方案(D)
    String schemeColor = "\u914d\u8272\u65b9\u6848\u989c\u8272"; // 配色方案颜色
    String changeColor = "\u66f4\u6539\u989c\u8272(O)..."; // 更改颜色(O)...
    String background = "\u80cc\u666f"; // 背景
    String textAndLines = "\u6587\u672c\u548c\u7ebf\u6761"; // 文本和线条
    String shadow = "\u9634\u5f71"; // 阴影
    String titleText = "\u6807\u9898\u6587\u672c"; // 标题文本
    /**
     * The slot names run from accent1 to accent6, with the two emphasis and hyperlink entries
     * placed between accent2 and accent3, so the field order here is not a plain numeric sequence.
     */
    String accent1 = "\u7740\u8272 1"; // 着色 1
    String accent2 = "\u7740\u8272 2"; // 着色 2
    String emphasisHyperlink = "\u5f3a\u8c03\u548c\u8d85\u94fe\u63a5"; // 强调和超链接
    String emphasisFollowedHyperlink = "\u5f3a\u8c03\u548c\u5c3e\u968f\u8d85\u94fe\u63a5"; // 强调和尾随超链接
    String accent3 = "\u7740\u8272 3"; // 着色 3
    String accent4 = "\u7740\u8272 4"; // 着色 4
    String accent5 = "\u7740\u8272 5"; // 着色 5
    String accent6 = "\u7740\u8272 6"; // 着色 6
    String title = "\u6807\u9898"; // 标题
    String slideTitle = "\u5e7b\u706f\u7247\u6807\u9898"; // 幻灯片标题
    String itemSymbol = "\u9879\u76ee\u7b26\u53f7"; // 项目符号
    String itemSymbolText = "\u9879\u76ee\u7b26\u53f7\u6587\u672c"; // 项目符号文本
    String hyperlink = "\u8d85\u94fe\u63a5"; // 超链接
    String hyperlink2 = "\u8d85\u94fe\u63a5"; // 超链接
    String thumbnail = "\u5c0f\u7a8d\u95e8"; // 小窍门
    /**
     * projectorTip is a single long sentence that uses full-width punctuation around an embedded
     * ASCII number.
     */
    String projectorTip = "\u6295\u5f71\u5e7b\u706f\u7247\u8bf7\u7528\u6d45\u8272\u80cc\u666f\uff0c\u5728\u7535\u8111\u5c4f\u5e55\u4e0a\u6f14\u793a\u7684\u5e7b\u706f\u7247\u548c 35 \u6beb\u7c73\u7684\u5e7b\u706f\u7247\u8bf7\u91c7\u7528\u6697\u8272\u80cc\u666f\u3002"; // 投影幻灯片请用浅色背景，在电脑屏幕上演示的幻灯片和 35 毫米的幻灯片请采用暗色背景。
    String color = "\u989c\u8272"; // 颜色
}
