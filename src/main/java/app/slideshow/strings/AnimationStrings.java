/*
 * Collects the Chinese captions of a custom animation dialog as interface constants, grouped by
 * its tabs for order and timing, effect and multimedia settings, plus a few shared labels. Every
 * field is implicitly public static final and a compile-time constant, so its users inline the
 * text when they compile.
 */
package app.slideshow.strings;

public interface AnimationStrings {
    // 对话框标题
    String customAnimation = "\u81ea\u5b9a\u4e49\u52a8\u753b"; // 自定义动画
    
    // 制表符标签
    String selectObjects = "\u9009\u53d6\u8981\u8bbe\u7f6e\u52a8\u753b\u7684\u5e7b\u706f\u7247\u5bf9\u8c61(S)"; // 选取要设置动画的幻灯片对象(S)
    String preview = "\u9884\u89c8(P)"; // 预览(P)
    String stopPreview = "\u505c\u6b62\u9884\u89c8(T)"; // 停止预览(T)
    String orderAndTime = "\u987a\u5e8f\u4e0e\u65f6\u95f4"; // 顺序与时间
    String effect = "\u6548\u679c"; // 效果
    String multiMediaSettings = "\u591a\u5a92\u4f53\u8bbe\u7f6e"; // 多媒体设置
    
    // 顺序与时间标签
    String animationOrder = "\u52a8\u753b\u987a\u5e8f(O)"; // 动画顺序(O)
    String move = "\u79fb\u52a8"; // 移动
    String startAnimation = "\u5f00\u59cb\u52a8\u753b"; // 开始动画
    String onClick = "\u5355\u51fb\u9f20\u6807\u65f6(M)"; // 单击鼠标时(M)
    String afterPrevious = "\u5728\u524d\u4e00\u4e8b\u4ef6\u540e(U)"; // 在前一事件后(U)
    /**
     * secondsAutoStart begins with the seconds unit and ends with a full-width full stop, so it
     * reads correctly only when placed right after a number of seconds.
     */
    String secondsAutoStart = "\u79d2\uff0c\u81ea\u52a8\u542f\u52a8\u3002"; // 秒，自动启动。
    
    // 效果标签
    String setAnimationAndSound = "\u8bbe\u7f6e\u52a8\u753b\u548c\u58f0\u97f3"; // 设置动画和声音
    String afterAnimationPlay = "\u52a8\u753b\u64ad\u653e\u4ee5\u540e"; // 动画播放以后
    String introduceText = "\u5f15\u5165\u6587\u672c"; // 引入文本
    String byGroup = "\u6309\u7167(G)"; // 按照(G)
    String levelGroup = "\u5c42\u6bb5\u843d\u5206\u7ec4"; // 层段落分组
    String customGraphic = "\u81ea\u9009\u56fe\u5f62\u7684\u52a8\u753b(N)"; // 自选图形的动画(N)
    String reverse = "\u9006\u5e8f(R)"; // 逆序(R)
    String playInOrder = "\u7528\u52a8\u753b\u987a\u5e8f\u64ad\u653e(U)"; // 用动画顺序播放(U)
    
    // 多媒体设置标签
    String playTime = "\u64ad\u653e\u65f6"; // 播放时
    String pauseSlideshow = "\u6682\u505c\u5e7b\u706f\u7247\u64ad\u653e(N)"; // 暂停幻灯片播放(N)
    String continueSlideshow = "\u7ee7\u7eed\u64ad\u653e\u5e7b\u706f\u7247(C)"; // 继续播放幻灯片(C)
    String stopPlay = "\u505c\u6b62\u64ad\u653e"; // 停止播放
    String afterCurrentSlide = "\u5f53\u524d\u5e7b\u706f\u7247\u4e4b\u540e(F)"; // 当前幻灯片之后(F)
    /**
     * atR and afterSlide form a phrase around a slide count: atR goes before the number, and
     * afterSlide, which starts with a measure word, goes after it.
     */
    String atR = "\u5728(R)"; // 在(R)
    String afterSlide = "\u5f20\u5e7b\u706f\u7247\u4ee5\u540e"; // 张幻灯片以后
    
    String otherOptions = "\u5176\u4ed6\u9009\u9879(M)..."; // 其他选项(M)...
    String hideWhilePlaying = "\u64ad\u653e\u65f6\u9690\u85cf(H)"; // 播放时隐藏(H)
    String moreColors = "\u66f4\u591a\u989c\u8272(M)..."; // 更多颜色(M)...
    String noGray = "\u4e0d\u53d8\u7070"; // 不变灰
    String hideAfterAnimation = "\u52a8\u753b\u64ad\u653e\u540e\u9690\u85cf"; // 动画播放后隐藏
    String hideNextClick = "\u4e0b\u6b21\u5355\u51fb\u65f6\u9690\u85cf"; // 下次单击时隐藏
    
    String videoOptions = "\u5f71\u7247\u9009\u9879"; // 影片选项
    String soundOptions = "\u58f0\u97f3\u9009\u9879"; // 声音选项
    String showOptions = "\u64ad\u653e\u9009\u9879"; // 播放选项
    /**
     * loopUntilStop2 has the same text, bracketed letter included, as
     * CdAudioStrings.loopUntilStop, yet the two are independent constants.
     */
    String loopUntilStop2 = "\u5faa\u73af\u64ad\u653e\u76f4\u5230\u505c\u6b62(L)"; // 循环播放直到停止(L)
    String rewindAfterVideo = "\u5f71\u7247\u64ad\u5b8c\u8fd4\u56de\u5f00\u5934(R)"; // 影片播完返回开头(R)
    
    // 其他
    String fileLabel = "\u6587\u4ef6: "; // 文件:
    /**
     * color2 and addSound2 share their text with ColorSchemeStrings.color and
     * ActionSettingsStrings.addSound, but each is a separate constant.
     */
    String color2 = "\u989c\u8272"; // 颜色
    String addSound2 = "\u6dfb\u52a0\u58f0\u97f3"; // 添加声音
    String soundFile = "\u58f0\u97f3\u6587\u4ef6"; // 声音文件
    String playAnimation = "\u64ad\u653e\u52a8\u753b"; // 播放动画
}
