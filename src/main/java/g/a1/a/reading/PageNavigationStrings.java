package g.a1.a.reading;

/**
 * Interface constants are implicitly public static final, so each value is inlined into callers at
 * compile time; changing one needs those callers recompiled.
 */
public interface PageNavigationStrings {
    // 页面导航
    String goToPage = "\u8df3\u81f3\u9875\u9762"; // 跳至页面
    String pageLabel = "\u9875\u9762(P): "; // 页面(P):
    
    // 缩放标题
    String fitPage = "\u9002\u5408\u9875\u9762"; // 适合页面
    String fitWidth = "\u9002\u5408\u5bbd\u5ea6"; // 适合宽度
    String fitHeight = "\u9002\u5408\u9ad8\u5ea6"; // 适合高度
    String actualSize = "\u5b9e\u9645\u5927\u5c0f"; // 实际大小
    String zoomTo = "\u7f29\u653e\u5230"; // 缩放到
    String zoomRatio = "\u7f29\u653e\u6bd4\u4f8b(M):"; // 缩放比例(M):
    
    // 纸张设置
    String paperSetting = "\u7eb8\u5f20\u8bbe\u7f6e"; // 纸张设置
    String direction = "\u65b9\u5411:"; // 方向:
    
    // 搜索
    String searchTextLabel = "\u641c\u7d22\u6587\u672c:"; // 搜索文本:
    String search = "\u641c\u7d22"; // 搜索
    String stop = "\u505c\u6b62"; // 停止
    String clear = "\u6e05\u9664"; // 清除
    String matchCase = "\u5339\u914d\u5927\u5c0f\u5199"; // 匹配大小写
    String wholeWord = "\u6574\u5b57\u5339\u914d"; // 整字匹配
    String accumulate = "\u7d2f\u8ba1"; // 累计
    String showPage = "\u663e\u793a\u9875\u9762"; // 显示页面
    
    // 搜索结果
    String resultLabel = "\u7ed3\u679c:"; // 结果:
    String searching = "\u641c\u7d22.."; // 搜索..
    /**
     * Placeholders follow java.text.MessageFormat numbering; {0} and {1} are filled by position,
     * so the argument order at the call site must match.
     */
    String pageInfoFormat = "\u9875 {0} ({1})"; // 页 {0} ({1})
    /**
     * Uses only index {2}, so the caller must pass at least three arguments even though the first
     * two are not shown here.
     */
    String resultsFormat = "{2} \u7ed3\u679c"; // {2} 结果
    String resultsFormatAlt = "{2} \u7ed3\u679c"; // {2} 结果
    /**
     * Mixes {0} and {1}; translations may reorder them freely since MessageFormat binds by index,
     * not by position in the text.
     */
    String searchItemsFormat = "\u641c\u7d22 {0}\u9879\uff0c\u5171{1}"; // 搜索 {0}项，共{1}
    String pagesFormat = "{2} \u9875"; // {2} 页
    String pagesFormatAlt = "{2} \u9875"; // {2} 页
    String searchedFormat = "\u5df2\u641c\u7d22 {0} {1} ({2})"; // 已搜索 {0} {1} ({2})
    String matchesFormat = "{2} \u5339\u914d"; // {2} 匹配
    String matchesFormatAlt = "{2} \u5339\u914d"; // {2} 匹配
    String pageWord = "\u9875"; // 页
}
