/*
 * Holds fixed display text for the slideshow editing pane as String constants. Because they are
 * declared in an interface, each is implicitly public, static and final. Callers read them by
 * qualified name or by implementing the interface. As compile-time constants they are inlined into
 * the code that uses them, so a changed value reaches callers only after those callers are
 * recompiled. A class that also implements TransitionLabels sees two fields each named
 * ADVANCE_SLIDE, ON_MOUSE_CLICK, AUTOMATICALLY_EVERY, SOUND and LOOP_UNTIL_NEXT_SOUND, and must
 * qualify those names because the simple names are ambiguous there.
 */
package app.slideshow.strings;

/**
 * Simplified Chinese strings for the slideshow editing pane.
 */
public interface SlideshowEditorLabels {
    String SLIDE_LAYOUT = "\u5e7b\u706f\u7247\u7248\u5f0f";
    String ANIMATION_SCHEMES = "\u52a8\u753b\u65b9\u6848";
    String DESIGN_TEMPLATES = "\u8bbe\u8ba1\u6a21\u677f";
    String COLOR_SCHEMES = "\u914d\u8272\u65b9\u6848";
    /**
     * ANIMATION_SCHEMES_PANE holds exactly the same escape sequence as ANIMATION_SCHEMES, so the
     * two are equal strings, and as interned constants they are the same instance. They are still
     * separate literals, though, and editing one leaves the other unchanged.
     */
    String ANIMATION_SCHEMES_PANE = "\u52a8\u753b\u65b9\u6848";
    /**
     * Every constant named with _LABEL ends in an ASCII colon, and so do APPLY_SLIDE_LAYOUT,
     * APPLY_COLOR_SCHEME, START_EFFECT_ON_CLICK_OF and APPLY_DESIGN_TEMPLATE. Where a
     * parenthesized letter is also present, the colon comes after it, as in "(Z):".
     */
    String APPLY_SLIDE_LAYOUT = "\u5e94\u7528\u5e7b\u706f\u7247\u7248\u5f0f:";
    String SHOW_WHEN_INSERTING_SLIDE = "\u63d2\u5165\u65b0\u5e7b\u706f\u7247\u65f6\u663e\u793a\u6b64\u9762\u677f";

    String DURATION_LABEL = "\u6301\u7eed\u65f6\u95f4:";
    String EFFECT_OPTIONS_LABEL = "\u6548\u679c\u9009\u9879:";

    String APPLY_COLOR_SCHEME = "\u5e94\u7528\u914d\u8272\u65b9\u6848:";
    /**
     * APPLY_TO_MASTER_ITEM is APPLY_TO_MASTER plus a trailing "(M)". The same
     * plain-versus-suffixed pairing holds for DONT_DIM, HIDE_AFTER_ANIMATION, HIDE_ON_NEXT_CLICK,
     * APPLY_TO_CHOSEN_SLIDES and REPLACE_SELECTED_DESIGN, so any wording change has to be made in
     * both members of a pair to keep them matching.
     */
    String APPLY_TO_MASTER_ITEM = "\u5e94\u7528\u4e8e\u6bcd\u7248(M)";
    String APPLY_TO_MASTER = "\u5e94\u7528\u4e8e\u6bcd\u7248";
    String APPLY_TO_HANDOUT_MASTER = "\u5e94\u7528\u4e8e\u8bb2\u4e49\u6bcd\u7248(H)";
    String APPLY_TO_NOTES_MASTER = "\u5e94\u7528\u4e8e\u5907\u6ce8\u6bcd\u7248(N)";
    /**
     * Ends with three ASCII periods rather than a single ellipsis character, as BROWSE_THEMES and
     * REPLY also do.
     */
    String EDIT_COLOR_SCHEMES = "\u7f16\u8f91\u914d\u8272\u65b9\u6848...";

    String SELECT_ELEMENT_HINT = "\u9009\u4e2d\u5e7b\u706f\u7247\u7684\u67d0\u4e2a\u5143\u7d20\uff0c\u7136\u540e\u5355\u51fb\u201c\u6dfb\u52a0\u6548\u679c\u201d\u6dfb\u52a0\u52a8\u753b\u3002";
    String ADD_EFFECT = "\u6dfb\u52a0\u6548\u679c";
    String CHANGE = "\u66f4\u6539";
    String MODIFY_LABEL = "\u4fee\u6539:";
    String MODIFY_EFFECT = "\u4fee\u6539\u6548\u679c";
    String MODIFY_SELECTED_EFFECT = "\u4fee\u6539\u6240\u9009\u6548\u679c";
    /**
     * START_LABEL and START_ITEM_LABEL share their base text and differ only by "(S)" before the
     * colon. PROPERTY_LABEL has no such twin. DIRECTION_LABEL and SPEED_LABEL pair in the same way
     * with DIRECTION_ITEM_LABEL "(R)" and SPEED_ITEM_LABEL "(E)".
     */
    String START_LABEL = "\u5f00\u59cb:";
    String PROPERTY_LABEL = "\u5c5e\u6027:";
    String DIRECTION_LABEL = "\u65b9\u5411:";
    String SPEED_LABEL = "\u901f\u5ea6:";
    String REORDER = "\u91cd\u65b0\u6392\u5e8f";
    String PLAY_SLIDE_SHOW = "\u653e\u6620\u5e7b\u706f\u7247";
    String AUTO_PREVIEW = "\u81ea\u52a8\u9884\u89c8";
    String PREVIEW_EFFECT = "\u9884\u89c8\u6548\u679c(P)";

    String ADD_ENTRANCE_EFFECT = "\u6dfb\u52a0\u8fdb\u5165\u6548\u679c";
    String CHANGE_ENTRANCE_EFFECT = "\u66f4\u6539\u8fdb\u5165\u6548\u679c";
    String ZOOM_RATIO_LABEL = "\u663e\u793a\u6bd4\u4f8b:";
    String ZOOM_LABEL = "\u7f29\u653e(Z):";
    String ADD_EMPHASIS_EFFECT = "\u6dfb\u52a0\u5f3a\u8c03\u6548\u679c";
    String CHANGE_EMPHASIS_EFFECT = "\u66f4\u6539\u5f3a\u8c03\u6548\u679c";
    String CUSTOM_LABEL = "\u81ea\u5b9a\u4e49(U):";
    /**
     * SIZE_LABEL and SIZE_ITEM_LABEL differ only by "(Z)" inserted before the colon.
     */
    String SIZE_LABEL = "\u5c3a\u5bf8:";
    String SIZE_ITEM_LABEL = "\u5c3a\u5bf8(Z):";
    String EXAMPLE = "\u793a\u4f8b";
    String ADD_EXIT_EFFECT = "\u6dfb\u52a0\u9000\u51fa\u6548\u679c";
    String CHANGE_EXIT_EFFECT = "\u66f4\u6539\u9000\u51fa\u6548\u679c";
    String ADD_MOTION_PATH = "\u6dfb\u52a0\u52a8\u4f5c\u8def\u5f84";
    String CHANGE_MOTION_PATH = "\u66f4\u6539\u52a8\u4f5c\u8def\u5f84";
    String EFFECT_OPTIONS = "\u6548\u679c\u9009\u9879";
    String DIRECTION_ITEM_LABEL = "\u65b9\u5411(R):";
    String ANIMATION_ANCHOR_LABEL = "\u52a8\u753b\u53c2\u8003\u70b9(P):";
    String AFTER_ANIMATION_LABEL = "\u52a8\u753b\u64ad\u653e\u540e(A):";
    String DONT_DIM = "\u4e0d\u53d8\u6697";
    String DONT_DIM_ITEM = "\u4e0d\u53d8\u6697(D)";
    String HIDE_AFTER_ANIMATION = "\u64ad\u653e\u52a8\u753b\u540e\u9690\u85cf";
    String HIDE_AFTER_ANIMATION_ITEM = "\u64ad\u653e\u52a8\u753b\u540e\u9690\u85cf(A)";
    String HIDE_ON_NEXT_CLICK = "\u4e0b\u6b21\u5355\u51fb\u540e\u9690\u85cf";
    String HIDE_ON_NEXT_CLICK_ITEM = "\u4e0b\u6b21\u5355\u51fb\u540e\u9690\u85cf(H)";

    String ENHANCEMENTS = "\u589e\u5f3a";
    String SOUND_LABEL = "\u58f0\u97f3(S):";
    String ANIMATE_TEXT_LABEL = "\u52a8\u753b\u6587\u672c(X):";
    String TIMING = "\u8ba1\u65f6";
    String START_ITEM_LABEL = "\u5f00\u59cb(S):";
    String WITH_PREVIOUS = "\u4e0e\u4e0a\u4e00\u52a8\u753b\u540c\u65f6";
    String AFTER_PREVIOUS = "\u4e0a\u4e00\u52a8\u753b\u4e4b\u540e";
    String DELAY_LABEL = "\u5ef6\u8fdf(D):";
    String SPEED_ITEM_LABEL = "\u901f\u5ea6(E):";
    String REPEAT_LABEL = "\u91cd\u590d(R):";
    String REWIND_WHEN_DONE = "\u64ad\u5b8c\u540e\u5feb\u9000(W)";
    /**
     * TRIGGERS_ITEM, TRIGGERS_LABEL and TRIGGERS (further down) share one base text in three
     * forms: followed by "(T)", followed by a colon, and bare.
     */
    String TRIGGERS_ITEM = "\u89e6\u53d1\u5668(T)";
    String TRIGGERS_LABEL = "\u89e6\u53d1\u5668:";
    String ANIMATE_AS_PART_OF_CLICK_SEQUENCE = "\u90e8\u5206\u5355\u51fb\u5e8f\u5217\u52a8\u753b(A)";
    String START_EFFECT_ON_CLICK_OF = "\u5355\u51fb\u4e0b\u5217\u5bf9\u8c61\u65f6\u542f\u52a8\u6548\u679c(C):";

    String TEXT_ANIMATION = "\u6b63\u6587\u6587\u672c\u52a8\u753b";
    String GROUP_TEXT_LABEL = "\u7ec4\u5408\u6587\u672c(G):";
    /**
     * Has the same base text as AUTOMATICALLY_EVERY below, plus "(U)".
     * TransitionLabels.AUTOMATICALLY_EVERY uses the same base text with "(C)" instead.
     */
    String AUTOMATICALLY_AFTER = "\u6bcf\u9694(U)";

    String ANIMATE_ATTACHED_SHAPE = "\u52a8\u753b\u5f62\u72b6(A)";
    String IN_REVERSE_ORDER = "\u76f8\u53cd\u987a\u5e8f(V)";
    String PATH_LABEL = "\u8def\u5f84(H):";
    String SMOOTH_START = "\u5e73\u7a33\u5f00\u59cb(M)";
    String SMOOTH_END = "\u5e73\u7a33\u7ed3\u675f(N)";
    String AUTO_REVERSE = "\u81ea\u52a8\u7ffb\u8f6c(U)";
    String AUTO_ADJUST_LABEL = "\u81ea\u52a8\u8c03\u6574(J):";

    String SOUND_ACTION = "\u58f0\u97f3\u64cd\u4f5c";
    String MOVIE_ACTION = "\u5f71\u7247\u64cd\u4f5c(A)";
    String SOUND = "\u58f0\u97f3";
    String MOVIE = "\u5f71\u7247";
    String CD_TRACK = "CD \u4e50\u66f2";
    /**
     * The same text as CD_TRACK wrapped in ASCII square brackets. It is kept as its own literal
     * rather than built from CD_TRACK, so a change to one is not reflected in the other.
     */
    String CD_TRACK_BRACKETED = "[CD \u4e50\u66f2]";
    String SOUND_SETTINGS = "\u58f0\u97f3\u8bbe\u7f6e";
    String MOVIE_SETTINGS = "\u7535\u5f71\u8bbe\u7f6e";
    String MEDIA_SETTINGS = "\u5a92\u4f53\u8bbe\u7f6e";
    String START_PLAYING = "\u5f00\u59cb\u64ad\u653e";
    String FROM_BEGINNING = "\u4ece\u5934\u5f00\u59cb(B)";
    String FROM_LAST_POSITION = "\u4ece\u4e0a\u4e00\u4f4d\u7f6e(L)";
    String FROM_TIME_LABEL = "\u5f00\u59cb\u65f6\u95f4(M):";
    String ON_CLICK = "\u5355\u51fb\u65f6(K)";
    String AFTER_CURRENT_SLIDE = "\u5f53\u524d\u5e7b\u706f\u7247\u4e4b\u540e(C)";
    String AFTER_LABEL = "\u5728(F):";
    String SLIDES_LATER = "\u5f20\u5e7b\u706f\u7247\u540e";
    String SOUND_VOLUME_LABEL = "\u58f0\u97f3\u97f3\u91cf(V):";
    String DISPLAY_OPTIONS = "\u663e\u793a\u9009\u9879";
    String HIDE_SOUND_ICON_DURING_SHOW = "\u5e7b\u706f\u7247\u653e\u6620\u65f6\u9690\u85cf\u58f0\u97f3\u56fe\u6807(H)";
    String TOTAL_PLAYING_TIME_LABEL = "\u64ad\u653e\u65f6\u95f4\u603b\u548c:";
    String HIDE_WHILE_NOT_PLAYING = "\u4e0d\u64ad\u653e\u65f6\u9690\u85cf(H)";
    String ZOOM_TO_FULL_SCREEN = "\u7f29\u653e\u81f3\u5168\u5c4f(Z)";
    String CLIP_SELECTION_LABEL = "\u526a\u8f91\u9009\u62e9(S):";
    String START_TRACK_LABEL = "\u5f00\u59cb\u66f2\u76ee(T):";
    String END_TRACK_LABEL = "\u7ed3\u675f\u66f2\u76ee(N):";
    String TRACK_START_TIME_LABEL = "\u65f6\u95f4(M):";
    String TRACK_END_TIME_LABEL = "\u65f6\u95f4(E):";

    String APPLY_TO_SELECTED_SLIDES_LABEL = "\u5e94\u7528\u4e8e\u6240\u9009\u5e7b\u706f\u7247:";

    String APPLY_TO_ALL_SLIDES = "\u5e94\u7528\u4e8e\u6240\u6709\u5e7b\u706f\u7247";
    /**
     * Same escape sequence as APPLY_TO_MASTER, giving two names for one value.
     */
    String APPLY_TRANSITION_TO_MASTER = "\u5e94\u7528\u4e8e\u6bcd\u7248";

    String MODIFY_TRANSITION = "\u4fee\u6539\u5207\u6362\u6548\u679c";

    String TRANSITION_SOUND_LABEL = "\u58f0\u97f3:";
    /**
     * Uses an ASCII comma inside the text. It differs from TransitionLabels.LOOP_UNTIL_NEXT_SOUND,
     * which starts with a space and ends with "(L)", so the two constants are not interchangeable.
     */
    String LOOP_UNTIL_NEXT_SOUND = "\u5faa\u73af\u64ad\u653e,\u5230\u4e0b\u4e00\u58f0\u97f3\u5f00\u59cb\u65f6";

    /**
     * Differs from TransitionLabels.ADVANCE_SLIDE in its second character escape. ON_MOUSE_CLICK
     * and AUTOMATICALLY_EVERY here lack the "(O)" and "(C)" suffixes that the same-named constants
     * in that interface carry.
     */
    String ADVANCE_SLIDE = "\u6362\u7247\u65b9\u5f0f";
    String ON_MOUSE_CLICK = "\u5355\u51fb\u9f20\u6807\u65f6";
    String AUTOMATICALLY_EVERY = "\u6bcf\u9694";

    String APPLY_DESIGN_TEMPLATE = "\u5e94\u7528\u8bbe\u8ba1\u6a21\u677f:";
    String BROWSE_THEMES = "\u6d4f\u89c8\u4e3b\u9898...";

    String APPLY_TO_CHOSEN_SLIDES_ITEM = "\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247(S)";
    String APPLY_TO_CHOSEN_SLIDES = "\u5e94\u7528\u4e8e\u9009\u5b9a\u5e7b\u706f\u7247";
    String USE_FOR_ALL_NEW_PRESENTATIONS = "\u7528\u4e8e\u6240\u6709\u65b0\u7b80\u62a5(N)";
    String REPLACE_SELECTED_DESIGN_ITEM = "\u66ff\u6362\u6240\u9009\u8bbe\u8ba1(S)";
    String REPLACE_SELECTED_DESIGN = "\u66ff\u6362\u6240\u9009\u8bbe\u8ba1";

    String NONE_ITEM = "\u65e0(N)";
    /**
     * Starts with a literal percent sign and ends with "(D)". It contains no digits of its own.
     */
    String PERCENT_DELAY = "%\u5ef6\u8fdf(D)";
    String TRIGGERS = "\u89e6\u53d1\u5668";

    String JALSALIO_ANIMATION = "JalsaLio \u52a8\u753b";
    String GROUP_GRAPHIC_LABEL = "\u7ec4\u5408\u56fe\u5f62(G):";
    String REVERSE_ORDER = "\u5012\u5e8f(R)";

    // comment pane.
    String COMMENTS = "\u6279\u6ce8";
    /**
     * Like REPLY, these comment-pane button texts carry no parenthesized letter.
     */
    String NEW = "\u65b0\u5efa";
    String PREVIOUS = "\u4e0a\u4e00\u6761";
    String NEXT = "\u4e0b\u4e00\u6761";
    String REPLY = "\u7b54\u590d...";
    /**
     * Neither constant holds a count. Joining the prefix, a number and the suffix, for example "("
     * + 3 + REPLY_COUNT_SUFFIX, yields a parenthesized run with a space after the 3, because the
     * suffix starts with a space and ends with ")".
     */
    String REPLY_COUNT_PREFIX = "(";
    String REPLY_COUNT_SUFFIX = " \u6761\u7b54\u590d)";

    /**
     * Each of the five unit suffixes from YEARS_AGO to SECONDS_AGO starts with a space, so
     * prefixing a count such as 5 gives "5", a space, then the unit text. FEW_SECONDS_AGO has no
     * leading space and is not shaped to follow a number.
     */
    String YEARS_AGO = " \u5e74\u524d";
    String MONTHS_AGO = " \u6708\u524d";
    String DAYS_AGO = " \u5929\u524d";
    String HOURS_AGO = " \u5c0f\u65f6\u524d";
    String MINUTES_AGO = " \u5206\u949f\u524d";
    String SECONDS_AGO = " \u79d2\u524d";
    String FEW_SECONDS_AGO = "\u51e0\u79d2\u524d";
}
