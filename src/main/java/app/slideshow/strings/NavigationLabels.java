package app.slideshow.strings;

/**
 * Simplified Chinese strings for the presentation navigation pane.
 */
public interface NavigationLabels {
    /**
     * The "(X)" suffix on labels in these files puts a mnemonic letter in the visible text. Keep
     * the letter matching the key binding the UI uses for that control.
     */
    String SLIDE_NAVIGATOR_TITLE = "\u5e7b\u706f\u7247\u6f2b\u6e38";
    String GO_TO = "\u5b9a\u4f4d\u81f3(G)";
    String SLIDE_TITLE_LABEL = "\u5e7b\u706f\u7247\u6807\u9898(L):";
}
