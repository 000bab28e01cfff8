package app.slideshow.strings;

/**
 * Simplified Chinese strings for the presentation playback fullscreen window.
 */
public interface PlaybackLabels {
    /**
     * Used on its own as a word, so it carries no colon or trailing space.
     */
    String SLIDE = "\u5e7b\u706f\u7247";
    /**
     * Ends with its own ellipsis characters; callers should not append another.
     */
    String LOADING = "\u8f7d\u5165\u4e2d\u2026\u2026";
    /**
     * A full sentence with closing punctuation, shown alone rather than joined to other text.
     */
    String SHOW_ENDED = "\u653e\u6620\u7ed3\u675f\uff0c\u5355\u51fb\u9f20\u6807\u9000\u51fa\u3002";
}
