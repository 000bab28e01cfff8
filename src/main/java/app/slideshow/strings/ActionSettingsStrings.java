/*
 * Holds the fixed Chinese labels of a dialog that binds actions to mouse clicks and to mouse-over,
 * as String constants that are implicitly public static final. The click group and the hover group
 * are parallel. Each hover field ending in 2 carries the same text as its click counterpart, so
 * the two tabs can be edited apart. Every value is a compile-time constant, so code that reads
 * these fields embeds the text when it compiles. Changing a value means those users must be
 * rebuilt too.
 */
package app.slideshow.strings;

/**
 * 动作设置对话框相关字符串常量
 */
public interface ActionSettingsStrings {
    // 对话框标题
    String actionSettings = "\u52a8\u4f5c\u8bbe\u7f6e"; // 动作设置
    
    // 鼠标动作标签页
    String clickMouse = "\u5355\u51fb\u9f20\u6807"; // 单击鼠标
    String mouseOver = "\u9f20\u6807\u79fb\u8fc7"; // 鼠标移过
    
    // 鼠标动作标签页 - 选项
    String clickAction = "\u5355\u51fb\u9f20\u6807\u4ea7\u751f\u7684\u52a8\u4f5c"; // 单击鼠标产生的动作
    /**
     * Each option label from here through highlightOnClick begins with one space that is part of
     * the value, so trimming it or comparing against unpadded text will not match.
     */
    String noAction = " \u65e0\u52a8\u4f5c(N)"; // 无动作(N)
    String hyperlinkTo = " \u8d85\u94fe\u63a5\u81f3(H):"; // 超链接至(H):
    String runProgram = " \u8fd0\u884c\u7a0b\u5e8f(R):"; // 运行程序(R):
    String runMacro = " \u8fd0\u884c\u5b8f(M):"; // 运行宏(M):
    String objectAction = " \u5bf9\u8c61\u52a8\u4f5c(A):"; // 对象动作(A):
    String playSound = " \u64ad\u653e\u58f0\u97f3(P):"; // 播放声音(P):
    String highlightOnClick = " \u9f20\u6807\u5355\u51fb\u65f6\u9ad8\u4eae\u663e\u793a(C)"; // 鼠标单击时高亮显示(C)
    
    // 跳转目标
    String nextSlide = "\u4e0b\u4e00\u5f20\u5e7b\u706f\u7247"; // 下一张幻灯片
    String prevSlide = "\u4e0a\u4e00\u5f20\u5e7b\u706f\u7247"; // 上一张幻灯片
    String firstSlide = "\u7b2c\u4e00\u5f20\u5e7b\u706f\u7247"; // 第一张幻灯片
    String lastSlide = "\u6700\u540e\u4e00\u5f20\u5e7b\u706f\u7247"; // 最后一张幻灯片
    String recentlyViewed = "\u6700\u8fd1\u89c2\u770b\u7684\u5e7b\u706f\u7247"; // 最近观看的幻灯片
    String endShow = "\u7ed3\u675f\u653e\u6620"; // 结束放映
    /**
     * From here to moreOptions every target ends in three dots, while the six targets above have
     * none; urlDots is plain ASCII text.
     */
    String customShow = "\u81ea\u5b9a\u4e49\u653e\u6620..."; // 自定义放映...
    String slideShow = "\u5e7b\u706f\u7247..."; // 幻灯片...
    String urlDots = "URL..."; // URL...
    String otherPresentation = "\u5176\u4ed6\u7b80\u62a5..."; // 其他简报...
    String otherFile = "\u5176\u4ed6\u6587\u4ef6..."; // 其他文件...
    String moreOptions = "\u66f4\u591a\u9009\u9879..."; // 更多选项...
    
    // 鼠标悬停动作标签页 - 选项
    String hoverAction = "\u9f20\u6807\u79fb\u8fc7\u4ea7\u751f\u7684\u52a8\u4f5c"; // 鼠标移过产生的动作
    /**
     * noAction2 through playSound2 repeat the text of noAction through playSound exactly, leading
     * space included; only highlightOnHover differs from highlightOnClick, in its wording and its
     * bracketed letter.
     */
    String noAction2 = " \u65e0\u52a8\u4f5c(N)"; // 无动作(N)
    String hyperlinkTo2 = " \u8d85\u94fe\u63a5\u81f3(H):"; // 超链接至(H):
    String runProgram2 = " \u8fd0\u884c\u7a0b\u5e8f(R):"; // 运行程序(R):
    String runMacro2 = " \u8fd0\u884c\u5b8f(M):"; // 运行宏(M):
    String objectAction2 = " \u5bf9\u8c61\u52a8\u4f5c(A):"; // 对象动作(A):
    String playSound2 = " \u64ad\u653e\u58f0\u97f3(P):"; // 播放声音(P):
    String highlightOnHover = " \u9f20\u6807\u79fb\u8fc7\u65f6\u9ad8\u4eae\u663e\u793a(O)"; // 鼠标移过时高亮显示(O)
    
    // 鼠标悬停动作标签页 - 跳转目标
    String nextSlide2 = "\u4e0b\u4e00\u5f20\u5e7b\u706f\u7247"; // 下一张幻灯片
    /**
     * Together with nextSlide2 above, this hover target list matches the click list entry for
     * entry and in the same order, so a change to one list's text does not reach the other.
     */
    String prevSlide2 = "\u4e0a\u4e00\u5f20\u5e7b\u706f\u7247"; // 上一张幻灯片
    String firstSlide2 = "\u7b2c\u4e00\u5f20\u5e7b\u706f\u7247"; // 第一张幻灯片
    String lastSlide2 = "\u6700\u540e\u4e00\u5f20\u5e7b\u706f\u7247"; // 最后一张幻灯片
    String recentlyViewed2 = "\u6700\u8fd1\u89c2\u770b\u7684\u5e7b\u706f\u7247"; // 最近观看的幻灯片
    String endShow2 = "\u7ed3\u675f\u653e\u6620"; // 结束放映
    String customShow2 = "\u81ea\u5b9a\u4e49\u653e\u6620..."; // 自定义放映...
    String slideShow2 = "\u5e7b\u706f\u7247..."; // 幻灯片...
    String urlDots2 = "URL..."; // URL...
    String otherPresentation2 = "\u5176\u4ed6\u7b80\u62a5..."; // 其他简报...
    String otherFile2 = "\u5176\u4ed6\u6587\u4ef6..."; // 其他文件...
    String moreOptions2 = "\u66f4\u591a\u9009\u9879..."; // 更多选项...
    
    // 其他按钮
    String linkToCustomShow = "\u94fe\u63a5\u5230\u81ea\u5b9a\u4e49\u653e\u6620"; // 链接到自定义放映
    String customShowLabel = "\u81ea\u5b9a\u4e49\u653e\u6620(U):"; // 自定义放映(U):
    String linkToUrl = "\u94fe\u63a5\u81f3 URL"; // 链接至 URL
    String urlLabel = "URL(U):"; // URL(U):
    String linkToSlide = "\u94fe\u63a5\u81f3\u5e7b\u706f\u7247"; // 链接至幻灯片
    String slideTitleLabel = "\u5e7b\u706f\u7247\u6807\u9898(S):"; // 幻灯片标题(S):
    String play = "\u64ad\u653e"; // 播放
    /**
     * play2, edit2, open2 and browse2 repeat the text of play, edit, open and browse, but they are
     * separate constants, so each can be changed alone.
     */
    String play2 = "\u64ad\u653e"; // 播放
    String edit = "\u7f16\u8f91"; // 编辑
    String open = "\u6253\u5f00"; // 打开
    String edit2 = "\u7f16\u8f91"; // 编辑
    String open2 = "\u6253\u5f00"; // 打开
    String selectProgram = "\u9009\u62e9\u8981\u8fd0\u884c\u7684\u7a0b\u5e8f"; // 选择要运行的程序
    String hyperlinkToOtherFile = "\u8d85\u94fe\u63a5\u5230\u5176\u4ed6\u6587\u4ef6"; // 超链接到其他文件
    String addSound = "\u6dfb\u52a0\u58f0\u97f3"; // 添加声音
    String program = "\u7a0b\u5e8f"; // 程序
    String browse = "\u6d4f\u89c8(B)..."; // 浏览(B)...
    String browse2 = "\u6d4f\u89c8(B)..."; // 浏览(B)...
}
