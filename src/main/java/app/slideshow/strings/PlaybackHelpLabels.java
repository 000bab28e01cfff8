package app.slideshow.strings;

/**
 * Simplified Chinese strings for the presentation playback help window.
 */
public interface PlaybackHelpLabels {
    /**
     * Window title; no mnemonic because titles take no keyboard shortcut.
     */
    String HELP_TITLE = "\u5e7b\u706f\u7247\u653e\u6620\u5e2e\u52a9";
    String WHILE_PRESENTING = "\u653e\u6620\u5e7b\u706f\u7247\u65f6";
    /**
     * No mnemonic suffix here, unlike most button labels in these files.
     */
    String CLOSE = "\u5173\u95ed";
}
