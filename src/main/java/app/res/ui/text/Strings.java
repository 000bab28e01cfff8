package app.res.ui.text;

/**
 * Captions of the effect options menu.
 */
public interface Strings {
    /**
     * Group captions of the effect options menu: font style, amount, direction, sequence and
     * path; the last one is the single item shown when an effect has no options.
     */
    String[] OPTION_LABELS = {
        "\u5b57\u5f62", "\u6570\u91cf", "\u65b9\u5411", "\u5e8f\u5217", "\u8def\u5f84", // 字形/数量/方向/序列/路径
        "\u65e0\u6548\u679c\u9009\u9879" // 无效果选项
    };
}
