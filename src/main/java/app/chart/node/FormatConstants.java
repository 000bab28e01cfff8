/*
 * Shared numeric, character and string constants for the formula node code, kept in one
 * non-instantiable holder. Several groups are runs of consecutive codes, and a few names hold
 * values equal to other names. Some constants line up with literals used elsewhere: node type
 * codes with getType results, Short.MIN_VALUE with the absent-attribute sentinel that StyleReader
 * checks, and two symbol strings with the sets in StyleReader.classifyChar.
 */
package app.chart.node;

/**
 * 格式常量类
 * 定义公式中使用的常量值
 */
public final class FormatConstants {

    /**
     * Node type codes; 5, 11, 13, 15 and 17 equal the literals returned by SparseNode, SingleNode,
     * ListNode, ChoiceNode and MarkNode from getType, although those classes do not reference
     * these fields.
     */
    public static final short NODE_TYPE_0 = 0;
    
    public static final short NODE_TYPE_1 = 1;

    public static final short NODE_TYPE_3 = 3;
    public static final short NODE_TYPE_5 = 5;
    public static final short NODE_TYPE_6 = 6;
    public static final short NODE_TYPE_11 = 11;
    public static final short NODE_TYPE_12 = 12;
    public static final short NODE_TYPE_13 = 13;
    public static final short NODE_TYPE_14 = 14;
    public static final short NODE_TYPE_15 = 15;
    public static final short NODE_TYPE_16 = 16;
    public static final short NODE_TYPE_17 = 17;
    public static final short NODE_TYPE_18 = 18;
    public static final short NODE_TYPE_19 = 19;
    
    /**
     * The numbering jumps past 19 to 100 and 106, so a range check such as type < 20 would not
     * include these two.
     */
    public static final short NODE_TYPE_100 = 100;
    public static final short NODE_TYPE_106 = 106;

    /**
     * Nine consecutive byte codes, 0 through 8.
     */
    public static final byte TILE_0 = 0;
    public static final byte TILE_1 = 1;
    public static final byte TILE_2 = 2;
    public static final byte TILE_3 = 3;
    public static final byte TILE_4 = 4;
    public static final byte TILE_5 = 5;
    public static final byte TILE_6 = 6;
    public static final byte TILE_7 = 7;
    public static final byte TILE_8 = 8;
    
    /**
     * Computed once at class load as 10 to the power -3 and narrowed to float, which gives the
     * float nearest 0.001, not an exact thousandth.
     */
    public static final float MILLI_FACTOR = (float) Math.pow(10.0, -3.0);
    public static final float TENTH = .1f;
    
    /**
     * Same value StyleReader treats as an absent attribute: readStyleByte returns 0, makeColor
     * uses 0, and readDimension falls back to another key when getValue yields Short.MIN_VALUE.
     */
    public static final short NO_VALUE = Short.MIN_VALUE;
    /**
     * UNSET and UNSET_INDEX are both -1, the same value indexAt methods return when no child
     * covers a position.
     */
    public static final short UNSET = -1;
    public static final int DEFAULT_SPACING = 10;
    public static final short UNSET_INDEX = -1;
    
    /**
     * Consecutive style codes 0 to 4 and alignment codes 0 to 3, held as bytes.
     */
    public static final byte STYLE_0 = 0;
    public static final byte STYLE_1 = 1;
    public static final byte STYLE_2 = 2;
    public static final byte STYLE_3 = 3;
    public static final byte STYLE_4 = 4;
    
    public static final byte ALIGN_0 = 0;
    public static final byte ALIGN_1 = 1;
    public static final byte ALIGN_2 = 2;
    public static final byte ALIGN_3 = 3;
    
    // Special characters
    public static final char CARRIAGE_RETURN = '\r';
    
    /**
     * Seven consecutive level codes, 0 through 6.
     */
    public static final short LEVEL_0 = 0;
    public static final short LEVEL_1 = 1;
    public static final short LEVEL_2 = 2;
    public static final short LEVEL_3 = 3;
    public static final short LEVEL_4 = 4;
    public static final short LEVEL_5 = 5;
    public static final short LEVEL_6 = 6;
    
    /**
     * Three of these four flags are 0 and only the Z flag is 1, so comparing by value cannot tell
     * W, X and Y apart.
     */
    public static final short FLAG_W_ZERO = 0;
    public static final short FLAG_X_ZERO = 0;
    public static final short FLAG_Y_ZERO = 0;
    public static final short FLAG_Z_ONE = 1;
    
    /**
     * Consecutive codes 10 through 22.
     */
    public static final short CODE_10 = 10;
    public static final short CODE_11 = 11;
    public static final short CODE_12 = 12;
    public static final short CODE_13 = 13;
    public static final short CODE_14 = 14;
    public static final short CODE_15 = 15;
    public static final short CODE_16 = 16;
    public static final short CODE_17 = 17;
    public static final short CODE_18 = 18;
    public static final short CODE_19 = 19;
    public static final short CODE_20 = 20;
    public static final short CODE_21 = 21;
    public static final short CODE_22 = 22;
    
    /**
     * Codes 100 to 105 are consecutive; 120 and 180 stand apart from that run.
     */
    public static final short CODE_100 = 100;
    public static final short CODE_101 = 101;
    public static final short CODE_102 = 102;
    public static final short CODE_103 = 103;
    public static final short CODE_104 = 104;
    public static final short CODE_105 = 105;
    public static final short CODE_120 = 120;
    public static final short CODE_180 = 180;
    
    public static final short CODE_70 = 70;
    public static final short CODE_50 = 50;
    
    /**
     * Holds the same 120 as CODE_120, so the two are interchangeable wherever they are compared by
     * value.
     */
    public static final short CODE_120_ALT = 120;
    
    /**
     * Order codes 0 to 3.
     */
    public static final short ORDER_0 = 0;
    public static final short ORDER_1 = 1;
    public static final short ORDER_2 = 2;
    public static final short ORDER_3 = 3;
    
    /**
     * Each value is a single power of two, so they can be combined with | and tested with &; 4 and
     * 8 have no constant here.
     */
    public static final short BIT_1 = 1;
    public static final short BIT_2 = 2;
    public static final short BIT_16 = 16;
    public static final short BIT_32 = 32;
    public static final short BIT_64 = 64;
    public static final short BIT_128 = 128;
    public static final short BIT_256 = 256;
    
    // Font names
    public static final String DEFAULT_LATIN_FONT = "Times New Roman";
    /**
     * Font family names stored as literal text; two are in CJK script, so the source must be
     * compiled with an encoding that preserves them.
     */
    public static final String LUCIDA_FONT = "Lucida Sans";
    public static final String SONG_FONT = "永中宋体";
    public static final String SONG_BOLD_FONT = "永中明體";
    
    /**
     * All five scale constants are 100.
     */
    public static final short SCALE_PERCENT_1 = 100;
    public static final short SCALE_PERCENT_2 = 100;
    public static final short SCALE_PERCENT_3 = 100;
    public static final short SCALE_PERCENT_4 = 100;
    public static final short SCALE_PERCENT_5 = 100;

    /**
     * Written as Unicode escapes; some characters appear more than once, which makes no difference
     * to indexOf-style membership tests.
     */
    public static final String MATH_SYMBOLS = "=\u2260\u2261\u2248\u224c\u223c\u2264\u2265\u226e\u226f\u221d\u22b2\u22b3\u225c\u2259\u2243\u2245\u227a\u227b<>\u223c\u226a\u226b";
    /**
     * Same characters as the set StyleReader.classifyChar tests for class 2; the duplicated '+',
     * '<', '>' and others do not change membership.
     */
    public static final String MISC_SYMBOLS = "+-=\u00b0&#%\u00a9\u00ae|\u25a1\u25cb\u2103\u2111\u211c\u2135\u2660\u2663\u2665\u2666\u211d\u2124\u2102\u211a\u2115\u210f\u2127\u2118\u2026<>+\u00d7\u00f7\u00b1\u2044\u2329\u232a\u00b0\u2030\ue98f\u00ac\u2026";
    /**
     * Same characters as the set classifyChar tests, together with digits, for class 3.
     */
    public static final String PUNCT_SYMBOLS = "\u221e!?(),.:;{}/\u221e\u2032\u2033";
    
    /**
     * Float defaults held as plain numbers with no stated unit.
     */
    public static final float DEFAULT_LINE_WIDTH     = 4f;
    public static final float DEFAULT_MARGIN         = 15f;
    
    /**
     * Both slot counts are 4.
     */
    public static final int   SLOT_COUNT_A   = 4;
    public static final int   SLOT_COUNT_B   = 4;
    
    /**
     * HASH_SEED is the char '#' widened to int, which is 35.
     */
    public static final int   GLYPH_LIMIT         = 48;
    public static final int   HASH_SEED         = '#';
    
    /**
     * Thirty-seven consecutive class codes, 0 through 36, with -1 below reserved for no class.
     */
    public static final byte CHAR_CLASS_0 = 0;
    public static final byte CHAR_CLASS_1 = 1;
    public static final byte CHAR_CLASS_2 = 2;
    public static final byte CHAR_CLASS_3 = 3;
    public static final byte CHAR_CLASS_4 = 4;
    public static final byte CHAR_CLASS_5 = 5;
    public static final byte CHAR_CLASS_6 = 6;
    public static final byte CHAR_CLASS_7 = 7;
    public static final byte CHAR_CLASS_8 = 8;
    public static final byte CHAR_CLASS_9 = 9;
    public static final byte CHAR_CLASS_10 = 10;
    public static final byte CHAR_CLASS_11 = 11;
    public static final byte CHAR_CLASS_12 = 12;
    public static final byte CHAR_CLASS_13 = 13;
    public static final byte CHAR_CLASS_14 = 14;
    public static final byte CHAR_CLASS_15 = 15;
    public static final byte CHAR_CLASS_16 = 16;
    public static final byte CHAR_CLASS_17 = 17;
    public static final byte CHAR_CLASS_18 = 18;
    public static final byte CHAR_CLASS_19 = 19;
    public static final byte CHAR_CLASS_20 = 20;
    public static final byte CHAR_CLASS_21 = 21;
    public static final byte CHAR_CLASS_22 = 22;
    public static final byte CHAR_CLASS_23 = 23;
    public static final byte CHAR_CLASS_24 = 24;
    public static final byte CHAR_CLASS_25 = 25;
    public static final byte CHAR_CLASS_26 = 26;
    public static final byte CHAR_CLASS_27 = 27;
    public static final byte CHAR_CLASS_28 = 28;
    public static final byte CHAR_CLASS_29 = 29;
    public static final byte CHAR_CLASS_30 = 30;
    public static final byte CHAR_CLASS_31 = 31;
    public static final byte CHAR_CLASS_32 = 32;
    public static final byte CHAR_CLASS_33 = 33;
    public static final byte CHAR_CLASS_34 = 34;
    public static final byte CHAR_CLASS_35 = 35;
    public static final byte CHAR_CLASS_36 = 36;

    public static final byte CHAR_CLASS_NONE = -1;
    
    /**
     * Nine consecutive shape codes, 0 through 8.
     */
    public static final byte SHAPE_0 = 0;
    public static final byte SHAPE_1 = 1;
    public static final byte SHAPE_2 = 2;
    public static final byte SHAPE_3 = 3;
    public static final byte SHAPE_4 = 4;
    public static final byte SHAPE_5 = 5;
    public static final byte SHAPE_6 = 6;
    public static final byte SHAPE_7 = 7;
    public static final byte SHAPE_8 = 8;
    
    /**
     * The orientation codes run 0 to 5 and then resume at 11 to 14; nothing is defined for 6 to
     * 10.
     */
    public static final byte ORIENT_0 = 0;
    public static final byte ORIENT_1 = 1;
    public static final byte ORIENT_2 = 2;
    public static final byte ORIENT_3 = 3;
    public static final byte ORIENT_4 = 4;
    public static final byte ORIENT_5 = 5;
    public static final byte ORIENT_11 = 11;
    public static final byte ORIENT_12 = 12;
    public static final byte ORIENT_13 = 13;
    public static final byte ORIENT_14 = 14;
    
    /**
     * Merge codes start at 1, and fill codes run 0 to 2.
     */
    public static final byte MERGE_1 = 1;
    public static final byte MERGE_2 = 2;

    public static final byte FILL_0 = 0;
    public static final byte FILL_1 = 1;
    public static final byte FILL_2 = 2;
}
