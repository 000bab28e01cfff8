/*
 * Holds the Chinese captions for a presenter view and for slide show progress: a title suffix,
 * tooltips, timer and status texts, pieces of a slide count phrase, and pairs of integer ids. The
 * strings are compile-time constants. The array fields are final references, but their elements
 * can still be overwritten by any code, and such writes are seen by every reader.
 */
package app.slideshow.strings;

/**
 * Simplified Chinese GUI strings for presenter view and slideshow progress.
 */
public interface PresenterViewStrings {
    // Title suffix
    String presenterViewSuffix = " - \u6f14\u793a\u8005\u89c6\u56fe"; // 演示者视图
    
    // End slideshow label
    String endSlideshowLabel = "\u5e7b\u706f\u7247\u653e\u6620\u7ed3\u675f"; // 幻灯片放映结束
    
    // Notes
    String noNotes = "\u65e0\u5907\u6ce8\u3002"; // 无备注。
    
    // Timer labels
    String playedTime = "\u5df2\u64ad\u653e\u65f6\u95f4:"; // 已播放时间:
    
    // Tooltips
    String forwardNext = "\u524d\u8fdb\u5230\u4e0b\u4e00\u52a8\u753b\u6216\u5e7b\u706f\u7247"; // 前进到下一动画或幻灯片
    String backPrevious = "\u8fd4\u56de\u4e0a\u4e00\u5f20\u52a8\u753b\u6216\u5e7b\u706f\u7247"; // 返回上一张动画或幻灯片
    String play = "\u64ad\u653e"; // 播放
    String pause = "\u6682\u505c"; // 暂停
    String currentSlide = "\u5f53\u524d\u5e7b\u706f\u7247"; // 当前幻灯片
    String nextSlideAndNotes = "\u4e0b\u4e00\u5f20\u5e7b\u706f\u7247\u548c\u5907\u6ce8"; // 下一张幻灯片和备注
    String notes = "\u5907\u6ce8"; // 备注
    String showTaskbar = "\u663e\u793a\u4efb\u52a1\u680f"; // 显示任务栏
    String showSettings = "\u663e\u793a\u8bbe\u7f6e"; // 显示设置
    /**
     * switchPresenterViewAlt is a two-element array holding two alternative captions at index 0
     * and index 1, rather than a single string.
     */
    String[] switchPresenterViewAlt = {"\u5207\u6362\u6f14\u793a\u8005\u89c6\u56fe\u548c\u5e7b\u706f\u7247\u653e\u6620", "\u91cd\u590d\u5e7b\u706f\u7247\u653e\u6620"}; // 切换演示者视图和幻灯片放映/重复幻灯片放映
    String endSlideshow = "\u7ed3\u675f\u5e7b\u706f\u7247\u653e\u6620"; // 结束幻灯片放映
    String nextAnimation = "\u4e0b\u4e00\u4e2a\u52a8\u753b"; // 下一个动画
    String nextSlide = "\u4e0b\u4e00\u5f20\u5e7b\u706f\u7247"; // 下一张幻灯片
    
    String markerPen = "\u7b14\u548c\u6fc0\u5149\u7b14\u5de5\u5177"; // 笔和激光笔工具
    String blackOrRestore = "\u53d8\u9ed1\u6216\u8fd8\u539f\u5e7b\u706f\u7247\u653e\u6620"; // 变黑或还原幻灯片放映
    String zoomIn = "\u8bf7\u653e\u5927\u5230\u5e7b\u706f\u7247"; // 请放大到幻灯片
    String viewAllSlides = "\u8bf7\u67e5\u770b\u6240\u6709\u5e7b\u706f\u7247"; // 请查看所有幻灯片
    String moreOptions = "\u66f4\u591a\u5e7b\u706f\u7247\u653e\u6620\u9009\u9879"; // 更多幻灯片放映选项
    String lastViewed = "\u4e0a\u6b21\u67e5\u770b\u8fc7\u7684"; // 上次查看过的
    String customShowLabel2 = "\u81ea\u5b9a\u4e49\u653e\u6620"; // 自定义放映
    String hidePresenterView = "\u9690\u85cf\u6f14\u793a\u8005\u89c6\u56fe"; // 隐藏演示者视图
    String showPresenterView = "\u663e\u793a\u6f14\u793a\u8005\u89c6\u56fe"; // 显示演示者视图
    
    // Slide info display
    String pageNumber = "\u7b2c "; // 第 
    /**
     * pageNumber, slidesCount and slidesSuffix are fragments. Placed around two numbers, for
     * example 3 and 10, as pageNumber + 3 + slidesCount + 10 + slidesSuffix, they form one phrase,
     * and their own spaces separate the numbers.
     */
    String slidesCount = " \u5f20\u5e7b\u706f\u7247\uff0c\u5171 "; // 张幻灯片，共 
    String slidesSuffix = " \u5f20"; // 张
    
    // Status messages
    String zoomInText = "\u653e\u5927\u6587\u5b57"; // 放大文字
    String zoomOutText = "\u7f29\u5c0f\u6587\u5b57"; // 缩小文字
    String returnLabel = "\u8fd4\u56de"; // 返回
    String autoLabel = "\u81ea\u52a8"; // 自动
    String shrink = "\u7f29\u5c0f"; // 缩小
    String pauseTimer = "\u6682\u505c\u8ba1\u65f6\u5668"; // 暂停计时器
    String resumeTimer = "\u6062\u590d\u8ba1\u65f6\u5668"; // 恢复计时器
    String restartTimer = "\u91cd\u65b0\u542f\u52a8\u8ba1\u65f6\u5668"; // 重新启动计时器
    
    // ID pairs
    int[] imageIdsL = {6725, 6756};
    int[] imageIdsM = {6726, 6757};
    int[] imageIdsN = {6717, 6748};
    int[] imageIdsO = {6718, 6749};
    int[] imageIdsP = {6719, 6750};
    int[] imageIdsQ = {6713, 6744};
    int[] imageIdsR = {6713, 6744};
    int[] imageIdsS = {6716, 6747};
    int[] imageIdsT = {6720, 6751};
    int[] imageIdsU = {6723, 6754};
    int[] imageIdsV = {6722, 6753};
    int[] imageIdsW = {6721, 6752};
    int[] imageIdsX = {6724, 6755};
    int[] imageIdsY = {6731, 6762};
    int[] imageIdsZ = {6732, 6763};
    int[] imageIdsA0 = {6733, 6764};
    /**
     * imageIdsA1 repeats one value in both elements, so reading either index gives the same id.
     */
    int[] imageIdsA1 = {6746, 6746};
}
