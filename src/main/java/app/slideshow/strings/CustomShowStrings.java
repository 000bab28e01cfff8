/*
 * Supplies the captions of a dialog for listing, creating, editing, copying and playing custom
 * slide shows. A second set serves the dialog that picks a show's slides.
 */
package app.slideshow.strings;

/**
 * 自定义放映对话框相关字符串常量
 */
public interface CustomShowStrings {
    String customShow = "\u81ea\u5b9a\u4e49\u653e\u6620"; // 自定义放映
    String customShowLabel = "\u81ea\u5b9a\u4e49\u653e\u6620(U):"; // 自定义放映(U):
    String newItem = "\u65b0\u5efa(N)..."; // 新建(N)...
    String edit = "\u7f16\u8f91(E)..."; // 编辑(E)...
    String delete = "\u5220\u9664(R)"; // 删除(R)
    String copy = "\u590d\u5236(Y)"; // 复制(Y)
    String close = "\u5173\u95ed(C)"; // 关闭(C)
    String play = "\u64ad\u653e(S)"; // 播放(S)
    String customShow2 = "\u81ea\u5b9a\u4e49\u653e\u6620"; // 自定义放映
    String setCustomShow = "\u8bbe\u7f6e\u81ea\u5b9a\u4e49\u653e\u6620"; // 设置自定义放映
    String customShowName = "\u81ea\u5b9a\u4e49\u653e\u6620\u7684\u540d\u79f0(N):"; // 自定义放映的名称(N):
    String slideInSummary = "\u7b80\u62a5\u4e2d\u7684\u5e7b\u706f\u7247(P):"; // 简报中的幻灯片(P):
    String slideInCustomShow = "\u81ea\u5b9a\u4e49\u653e\u6620\u4e2d\u7684\u5e7b\u706f\u7247(L):"; // 自定义放映中的幻灯片(L):
    String add = "\u6dfb\u52a0(A) >>"; // 添加(A) >>
    String delete2 = "\u5220\u9664(R)"; // 删除(R)
    /**
     * openParen opens a bracket with no leading space and closeParen closes it, so openParen
     * followed directly by closeParen gives the bracketed copy word; any spacing before it has to
     * come from the text it is joined to.
     */
    String openParen = "(\u590d\u4ef6"; // (复件
    String closeParen = ")"; // )
}
