/*
 * Captions for a CD audio options dialog and its player controls, as literal Chinese constants;
 * channelC and channelK carry the same word and differ only in the bracketed letter.
 */
package app.slideshow.strings;

/**
 * CD 乐曲选项对话框相关字符串常量
 */
public interface CdAudioStrings {
    String cdAudioOptions = "CD 乐曲选项";
    String playOptions = "播放选项";
    String loopUntilStop = "循环播放直到停止(L)";
    String playCd = "播放 CD 乐曲";
    String start = "开始";
    String end = "结束";
    String channelC = "磁道(C):";
    String channelK = "磁道(K):";
    String fileCdAudio = "文件 [CD 乐曲]";
    String playPause = "播放/暂停";
    String muteUnmute = "静音/取消静音";
    String stop = "停止";
    String loopToggle = "循环/取消循环";
    String forwardFive = "向前移动 5 秒";
    String backFive = "向后移动 5 秒";
}
