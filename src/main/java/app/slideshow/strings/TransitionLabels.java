/*
 * Supplies the slide-transition dialog's fixed text and a table of default values, all as shared
 * interface constants. Alongside scalar Strings it holds four arrays: CATEGORY_NAMES with three
 * names, EFFECT_NAMES with rows of 12 and 8 names, and SUBTYPE_NAMES and DEFAULT_DURATIONS with 20
 * rows each. The lengths of those last two arrays agree row by row, from 1 up to 8 entries.
 */
package app.slideshow.strings;

/**
 * Simplified Chinese strings.
 */
public interface TransitionLabels {
    String SLIDE_TRANSITION = "\u5e7b\u706f\u7247\u5207\u6362";
    String EFFECT = "\u6548\u679c";
    /**
     * SLOW, MEDIUM and FAST each end with a parenthesized capital letter, as do ON_MOUSE_CLICK,
     * AUTOMATICALLY_EVERY, LOOP_UNTIL_NEXT_SOUND, APPLY_TO_ALL and APPLY. No two of these eight
     * share a letter.
     */
    String SLOW = "\u6162\u901f(S)";
    String MEDIUM = "\u4e2d\u901f(M)";
    String FAST = "\u5feb\u901f(F)";
    String ADVANCE_SLIDE = "\u6362\u9875\u65b9\u5f0f";
    String ON_MOUSE_CLICK = "\u5355\u51fb\u9f20\u6807\u65f6(O)";
    String AUTOMATICALLY_EVERY = "\u6bcf\u9694(C)";
    String SOUND = "\u58f0\u97f3";
    /**
     * The only constant here that begins with a space.
     */
    String LOOP_UNTIL_NEXT_SOUND = " \u5faa\u73af\u64ad\u653e\u76f4\u81f3\u4e0b\u4e00\u58f0\u97f3\u5f00\u59cb(L)";
    String APPLY_TO_ALL = "\u5168\u90e8\u5e94\u7528(T)";
    String APPLY = "\u5e94\u7528(A)";

    /**
     * Array fields in an interface are public static final, but final fixes only the reference.
     * Any code that writes an element changes it for every reader, because one array instance is
     * shared.
     */
    String[] CATEGORY_NAMES = new String[] { // transition category names
            "\u7ec6\u5fae\u578b", "\u534e\u4e3d\u578b", "\u52a8\u6001\u5185\u5bb9"
    };

    /**
     * DEFAULT_DURATIONS mirrors this shape, so [i][j] in one pairs with [i][j] in the other. For
     * example, row 8 has five names and durations {800, 800, 1000, 1200, 1200}, giving 1000 at
     * [8][2]. Adding or removing an option means editing both arrays at the same position. Rows 9
     * and 10 hold identical escape sequences, and rows 0, 11, 12 and 19 each hold the same single
     * entry.
     */
    String[][] SUBTYPE_NAMES = new String[][] { // option names, one row per transition
            { "\u65e0" },
            { "\u65e0", "\u5168\u9ed1" },
            { "\u5e73\u6ed1", "\u5168\u9ed1" },
            { "\u81ea\u9876\u7aef", "\u81ea\u53f3\u4fa7", "\u81ea\u5de6\u4fa7",
                "\u81ea\u5e95\u90e8" },
            { "\u81ea\u9876\u7aef", "\u81ea\u53f3\u4fa7", "\u81ea\u5de6\u4fa7",
                "\u81ea\u5e95\u90e8", "\u4ece\u53f3\u4e0a\u90e8", "\u4ece\u53f3\u4e0b\u90e8",
                "\u4ece\u5de6\u4e0a\u90e8", "\u4ece\u5de6\u4e0b\u90e8" },
            { "\u4e0a\u4e0b\u5411\u4e2d\u592e\u6536\u7f29", "\u4e2d\u592e\u5411\u4e0a\u4e0b\u5c55\u5f00",
                "\u5de6\u53f3\u5411\u4e2d\u592e\u6536\u7f29",
                "\u4e2d\u592e\u5411\u5de6\u53f3\u5c55\u5f00" },
            { "\u4ece\u53f3\u4fa7\u6de1\u51fa", "\u4ece\u5de6\u4fa7\u6de1\u51fa", "\u4ece\u53f3\u4fa7\u5168\u9ed1",
                "\u4ece\u5de6\u4fa7\u5168\u9ed1" },
            { "\u6c34\u5e73", "\u5782\u76f4" },
            { "\u5706\u5f62", "\u83f1\u5f62", "\u52a0\u53f7", "\u7f29\u5c0f", "\u653e\u5927" },
            { "\u81ea\u9876\u90e8", "\u81ea\u53f3\u4fa7", "\u81ea\u5de6\u4fa7", "\u81ea\u5e95\u90e8",
                "\u4ece\u53f3\u4e0a\u90e8", "\u4ece\u53f3\u4e0b\u90e8", "\u4ece\u5de6\u4e0a\u90e8",
                "\u4ece\u5de6\u4e0b\u90e8" },
            { "\u81ea\u9876\u90e8", "\u81ea\u53f3\u4fa7", "\u81ea\u5de6\u4fa7", "\u81ea\u5e95\u90e8",
                "\u4ece\u53f3\u4e0a\u90e8", "\u4ece\u53f3\u4e0b\u90e8", "\u4ece\u5de6\u4e0a\u90e8",
                "\u4ece\u5de6\u4e0b\u90e8" },
            { "\u65e0" },
            { "\u65e0" },
            { "\u81ea\u5de6\u4fa7", "\u81ea\u9876\u90e8" },
            { "\u5782\u76f4", "\u6c34\u5e73" },
            { "\u987a\u65f6\u9488", "\u9006\u65f6\u9488", "\u6954\u5165" },
            { "1\u6839\u8f6e\u8f90", "2\u6839\u8f6e\u8f90", "3\u6839\u8f6e\u8f90", "4\u6839\u8f6e\u8f90",
                "8\u6839\u8f6e\u8f90" },
            { "\u6c34\u5e73", "\u5782\u76f4" },
            { "\u5207\u5165", "\u5207\u51fa", "\u7f29\u653e\u548c\u65cb\u8f6c" },
            { "\u65e0" }
    };

    // default durations, laid out like SUBTYPE_NAMES
    int[][] DEFAULT_DURATIONS = new int[][] {
        { 2000 },
        { 100, 500 },
        { 700, 1000 },
        { 1000, 1000, 1000, 1000 },
        { 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000 },
        { 1500, 1500, 1500, 1500 },
        { 3400, 3400, 3400, 3400 },
        { 1000, 1000 },
        { 800, 800, 1000, 1200, 1200 },
        { 750, 750, 750, 750, 1000, 1000, 1000, 1000 },
        { 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000 },
        { 1000 },
        { 1200 },
        { 2500, 2500 },
        { 1600, 1400 },
        { 1000, 1000, 1000 },
        { 1000, 1000, 1000, 1000, 1000 },
        { 1000, 1000 },
        { 900, 900, 1500 },
        { 1500 }
    };

    /**
     * Counting row by row, the 12 names of row 0 take positions 0 to 11 and row 1 takes positions
     * 12 to 19. That gives 20 names, matching the 20 rows of SUBTYPE_NAMES.
     */
    String[][] EFFECT_NAMES = new String[][] { // transition effect names
        { "\u65e0\u5207\u6362", "\u5207\u51fa", "\u6de1\u51fa", "\u63a8\u8fdb", "\u64e6\u9664", "\u5206\u5272",
            "\u663e\u793a", "\u968f\u673a\u7ebf\u6761", "\u5f62\u72b6", "\u63ed\u5f00", "\u8986\u76d6", "\u95ea\u5149" },
        { "\u6eb6\u89e3", "\u68cb\u76d8", "\u767e\u53f6\u7a97", "\u65f6\u949f", "\u8f6e\u8f90", "\u68b3\u7406", "\u7f29\u653e", "\u968f\u673a" }
    };
}
