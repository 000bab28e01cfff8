/*
 * Declares border and line codes as interface fields, which Java makes public, static and final,
 * so implementing classes and static imports use them as compile-time constants. The codes form
 * groups: four channel masks, alignment levels in steps of 256, line alignments 0 to 7 with -1 as
 * invalid, line widths 0 to 29 with 45 as invalid, line styles 256 to 300, line width types in
 * runs from 512 and from 768, line kinds 0 to 9, and a second width series with -1 as invalid.
 * Values repeat across groups, so a bare int must be read within the group it came from.
 */
package app.render;

public interface BorderStyleCodes
{
    /**
     * A mask of 255 keeps only the low eight bits, so a channel held higher in a packed int has to
     * be shifted down before it is masked.
     */
    int RED_MASK = 255;
    int GREEN_MASK = 255;
    int BLUE_MASK = 255;
    int ALPHA_MASK = 255;
    /**
     * Carries the same value, 2, as LINE_ALIGN_DASH and LINE_WIDTH_TYPE_BROKEN, so an equality
     * test alone cannot tell these apart.
     */
    int LINE_ALIGN_DOWN = 2;
    int ALIGN_LEVEL_0 = 0;
    /**
     * Each level is its number shifted left by eight, so the levels sit in bits 8 and 9: 256 is 1
     * << 8 and 768 is 3 << 8.
     */
    int ALIGN_LEVEL_1 = 256;
    int ALIGN_LEVEL_2 = 512;
    int ALIGN_LEVEL_3 = 768;
    // ALIGN_LEVEL_3 together with the low byte
    int ALIGN_LEVEL_MASK = 1023;
    /**
     * -1 lies outside the valid alignment codes, which run from 0 to 7.
     */
    int LINE_ALIGN_INVALID = -1;
    int LINE_ALIGN_TOP = 0;
    int LINE_ALIGN_BOTTOM = 1;
    int LINE_ALIGN_DASH = 2;
    int LINE_ALIGN_BOTTOM_ZERO = 3;
    int LINE_ALIGN_BOTTOM_10 = 4;
    int LINE_ALIGN_BOTTOM_20 = 5;
    int LINE_ALIGN_BOTTOM_30 = 6;
    int LINE_ALIGN_BOTTOM_40 = 7;
    /**
     * These width types do not form one series: 256 and 257 fall in the 256 band, 2 falls in no
     * band, and 768 to 771 fall in the 768 band; code & ~255 gives the band, e.g. 770 & ~255 is
     * 768.
     */
    int LINE_WIDTH_TYPE_DOT_DASH = 256;
    int LINE_WIDTH_TYPE_BROKEN_DASH = 257;
    int LINE_WIDTH_TYPE_BROKEN = 2;
    int LINE_WIDTH_TYPE_DOUBLE_POINT_DASH = 768;
    int LINE_WIDTH_TYPE_DOUBLE_WAVE = 769;
    int LINE_WIDTH_TYPE_DOUBLE_DOT_DASH = 770;
    int LINE_WIDTH_TYPE_LARGE_DOOT_DASH = 771;
    int SUPERSCRIPT_MAGIC = 4;
    /**
     * Each LINE_WIDTH_n holds n itself, from 0 to 29.
     */
    int LINE_WIDTH_0 = 0;
    int LINE_WIDTH_1 = 1;
    int LINE_WIDTH_2 = 2;
    int LINE_WIDTH_3 = 3;
    int LINE_WIDTH_4 = 4;
    int LINE_WIDTH_5 = 5;
    int LINE_WIDTH_6 = 6;
    int LINE_WIDTH_7 = 7;
    int LINE_WIDTH_8 = 8;
    int LINE_WIDTH_9 = 9;
    int LINE_WIDTH_10 = 10;
    int LINE_WIDTH_11 = 11;
    int LINE_WIDTH_12 = 12;
    int LINE_WIDTH_13 = 13;
    int LINE_WIDTH_14 = 14;
    int LINE_WIDTH_15 = 15;
    int LINE_WIDTH_16 = 16;
    int LINE_WIDTH_17 = 17;
    int LINE_WIDTH_18 = 18;
    int LINE_WIDTH_19 = 19;
    int LINE_WIDTH_20 = 20;
    int LINE_WIDTH_21 = 21;
    int LINE_WIDTH_22 = 22;
    int LINE_WIDTH_23 = 23;
    int LINE_WIDTH_24 = 24;
    int LINE_WIDTH_25 = 25;
    int LINE_WIDTH_26 = 26;
    int LINE_WIDTH_27 = 27;
    int LINE_WIDTH_28 = 28;
    int LINE_WIDTH_29 = 29;
    /**
     * LINE_STYLE_n is 256 + n for n from 0 to 44, so subtracting ALIGN_LEVEL_1 gives n back, e.g.
     * 270 - 256 is 14 for LINE_STYLE_14; LINE_STYLE_0 and LINE_STYLE_1 hold the same values as
     * LINE_WIDTH_TYPE_DOT_DASH and LINE_WIDTH_TYPE_BROKEN_DASH.
     */
    int LINE_STYLE_0 = 256;
    int LINE_STYLE_1 = 257;
    int LINE_STYLE_2 = 258;
    int LINE_STYLE_3 = 259;
    int LINE_STYLE_4 = 260;
    int LINE_STYLE_5 = 261;
    int LINE_STYLE_6 = 262;
    int LINE_STYLE_7 = 263;
    int LINE_STYLE_8 = 264;
    int LINE_STYLE_9 = 265;
    int LINE_STYLE_10 = 266;
    int LINE_STYLE_11 = 267;
    int LINE_STYLE_12 = 268;
    int LINE_STYLE_13 = 269;
    int LINE_STYLE_14 = 270;
    int LINE_STYLE_15 = 271;
    int LINE_STYLE_16 = 272;
    int LINE_STYLE_17 = 273;
    int LINE_STYLE_18 = 274;
    int LINE_STYLE_19 = 275;
    int LINE_STYLE_20 = 276;
    int LINE_STYLE_21 = 277;
    int LINE_STYLE_22 = 278;
    int LINE_STYLE_23 = 279;
    int LINE_STYLE_24 = 280;
    int LINE_STYLE_25 = 281;
    int LINE_STYLE_26 = 282;
    int LINE_STYLE_27 = 283;
    int LINE_STYLE_28 = 284;
    int LINE_STYLE_29 = 285;
    int LINE_STYLE_30 = 286;
    int LINE_STYLE_31 = 287;
    int LINE_STYLE_32 = 288;
    int LINE_STYLE_33 = 289;
    int LINE_STYLE_34 = 290;
    int LINE_STYLE_35 = 291;
    int LINE_STYLE_36 = 292;
    int LINE_STYLE_37 = 293;
    int LINE_STYLE_38 = 294;
    int LINE_STYLE_39 = 295;
    int LINE_STYLE_40 = 296;
    int LINE_STYLE_41 = 297;
    int LINE_STYLE_42 = 298;
    int LINE_STYLE_43 = 299;
    int LINE_STYLE_44 = 300;
    /**
     * 45 lies outside 0 to 29, the range of the LINE_WIDTH_n values.
     */
    int LINE_WIDTH_INVALID = 45;
    /**
     * Codes 512 to 531 run without a gap in the 512 band, so code & 255 gives the position in the
     * run, e.g. 519 & 255 is 7.
     */
    int LINE_WIDTH_TYPE_NORMAL = 512;
    int LINE_WIDTH_TYPE_DOT = 513;
    int LINE_WIDTH_TYPE_DASH = 514;
    int LINE_WIDTH_TYPE_PARA_DASH = 515;
    int LINE_WIDTH_TYPE_POINT = 516;
    int LINE_WIDTH_TYPE_SEP = 517;
    int LINE_WIDTH_TYPE_S = 518;
    int LINE_WIDTH_TYPE_JLCBRC = 519;
    int LINE_WIDTH_TYPE_JLCBL = 520;
    int LINE_WIDTH_TYPE_JLCBCL = 521;
    int LINE_WIDTH_TYPE_JLCBHL = 522;
    int LINE_WIDTH_TYPE_JLCE = 523;
    int LINE_WIDTH_TYPE_JLCET = 524;
    int LINE_WIDTH_TYPE_JLCETB = 525;
    int LINE_WIDTH_TYPE_JLCB = 526;
    int LINE_WIDTH_TYPE_JLCBO = 527;
    int LINE_WIDTH_TYPE_CHINESE_DASH = 528;
    int LINE_WIDTH_TYPE_I = 529;
    int LINE_WIDTH_TYPE_DEGRADE = 530;
    int LINE_WIDTH_TYPE_STR = 531;
    /**
     * TOP1 is 20, outside every band, while TOP2 starts a run from 768 to 782 that reuses the
     * numbers 768 to 771 listed earlier, so 769 is both LINE_WIDTH_TYPE_BRACKET and
     * LINE_WIDTH_TYPE_DOUBLE_WAVE.
     */
    int LINE_WIDTH_TYPE_TOP1 = 20;
    int LINE_WIDTH_TYPE_TOP2 = 768;
    int LINE_WIDTH_TYPE_BRACKET = 769;
    int LINE_WIDTH_TYPE_ARROW_UP = 770;
    int LINE_WIDTH_TYPE_ARROW_DOWN = 771;
    int LINE_WIDTH_TYPE_ARROW_LEFT = 772;
    int LINE_WIDTH_TYPE_ARROW_RIGHT = 773;
    int LINE_WIDTH_TYPE_ARROW_LR = 774;
    int LINE_WIDTH_TYPE_ARROW_UD = 775;
    int LINE_WIDTH_TYPE_EARTH_UP = 776;
    int LINE_WIDTH_TYPE_EARTH_DOWN = 777;
    int LINE_WIDTH_TYPE_SOURCE_RIGHT = 778;
    int LINE_WIDTH_TYPE_SOURCE_LEFT = 779;
    int LINE_WIDTH_TYPE_SHUIDI_DOWN = 780;
    int LINE_WIDTH_TYPE_SHUIDI_UP = 781;
    int LINE_WIDTH_TYPE_BLUE_DOWN = 782;
    /**
     * Holds the same value as LINE_WIDTH_15.
     */
    int OPTIONAL_LINE_WIDTH = 15;
    /**
     * Each LINE_KIND_n holds n itself, from 0 to 9.
     */
    int LINE_KIND_0 = 0;
    int LINE_KIND_1 = 1;
    int LINE_KIND_2 = 2;
    int LINE_KIND_3 = 3;
    int LINE_KIND_4 = 4;
    int LINE_KIND_5 = 5;
    int LINE_KIND_6 = 6;
    int LINE_KIND_7 = 7;
    int LINE_KIND_8 = 8;
    int LINE_KIND_9 = 9;
    /**
     * The valid entries run from 0 to 14 and each holds its own suffix number; -1 lies below them.
     */
    int LINE_WIDTH_JLC_INVALID = -1;
    int LINE_WIDTH_JLC0 = 0;
    int LINE_WIDTH_JLC1 = 1;
    int LINE_WIDTH_JLC2 = 2;
    int LINE_WIDTH_JLC3 = 3;
    int LINE_WIDTH_JLC4 = 4;
    int LINE_WIDTH_JLC5 = 5;
    int LINE_WIDTH_JLC6 = 6;
    int LINE_WIDTH_JLC7 = 7;
    int LINE_WIDTH_JLC8 = 8;
    int LINE_WIDTH_JLC9 = 9;
    int LINE_WIDTH_JLC10 = 10;
    int LINE_WIDTH_JLC11 = 11;
    int LINE_WIDTH_JLC12 = 12;
    int LINE_WIDTH_JLC13 = 13;
    int LINE_WIDTH_JLC14 = 14;


}
