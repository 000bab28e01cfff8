/*
 * Holds shared font-formatting presets as interface constants, so every class that uses them reads
 * the same arrays for style, spacing, family, size, zoom and underline choices. Several arrays run
 * in parallel by index: a label array and a float array of equal length describe the same sizes,
 * so a label picked at index i has its point value at that same index.
 */
package app.format.presets;

import emo.ebeans.UIConstants;

public interface FontOptions {
    String[] fontStyleNames = new String[]{"常规", "加粗", "倾斜", "加粗倾斜"};
    String[] charSpacingModes = new String[]{"标准", "扩展", "压缩"};
    String[] baselineOffsetModes = new String[]{"标准", "提升", "降低"};
    char[] codeLetters = new char[]{'K', 'G', 'P', 'B', 'W', 'O', 'E', 'V', 'L', 'A', 'H'};
    String[] fontNames = new String[]{"Alefbet", "Botanical", "Century Schoolbook L", "Crazy Creatures", "Crazy Creatures ", "Czar", "Default", "DF Calligraphic Ornaments LET", "DF Diversions LET", "DF Diversities LET", "Dialog", "DialogInput", "GeographicSymbols", "Keystroke", "Lotus Postal Barcode", "LotusWP Box", "LotusWP Icon", "LotusWP Int B", "Math A", "Math B", "Math C", "MICR 010 BT", "MICR 012 BT", "MICR 013 BT", "Monospaced", "Monotype Sorts", "MusicalSymbols", "Nimbus Mono L", "Nimbus Roman No9 L", "Nimbus Sans L", "SansSerif", "Serif", "StarBats", "StarMath", "URW Bookman L", "URW Gothic L", "URW Palladio L", "dialog.plain", "dialoginput.plain", "mini", "monospaced.plain", "sansserif.plain", "serif.plain", "中易仿宋18030", "超研澤海報體", "超研澤疊圓體", "长城小标宋体"};
    /**
     * 37 entries: the 16 named Chinese sizes, largest first, followed by the 21 numeric sizes also
     * held in fontSizeStrings.
     */
    String[] fontSizeNames = new String[]{"初号", "小初", "一号", "小一", "二号", "小二", "三号", "小三", "四号", "小四", "五号", "小五", "六号", "小六", "七号", "八号", "5", "5.5", "6.5", "7.5", "8", "9", "10", "10.5", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};
    String[] fontSizeLabelsShort = new String[]{"6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};
    /**
     * Same 37 entries as fontSizeNames with the two blocks swapped: numeric sizes first, then the
     * named sizes.
     */
    String[] fontSizeLabels = new String[]{"5", "5.5", "6.5", "7.5", "8", "9", "10", "10.5", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72", "初号", "小初", "一号", "小一", "二号", "小二", "三号", "小三", "四号", "小四", "五号", "小五", "六号", "小六", "七号", "八号"};
    /**
     * Parallel to fontSizeLabelsShort: both hold 17 entries in the same order, so the label "14"
     * at index 6 maps to 14.0f here.
     */
    float[] pointSizes = new float[]{(float)6, (float)8, (float)9, (float)10, (float)11, (float)12, (float)14, (float)16, (float)18, (float)20, (float)22, (float)24, (float)26, (float)28, (float)36, (float)48, (float)72};
    /**
     * Parallel to the 16 named sizes that open fontSizeNames, following the Chinese point-size
     * standard: index 0 pairs 初号 with 42 and index 15 pairs 八号 with 5.
     */
    float[] reversedPointSizes = new float[]{(float)42, (float)36, (float)26, (float)24, (float)22, (float)18, (float)16, (float)15, (float)14, (float)12, 10.5f, (float)9, 7.5f, 6.5f, 5.5f, (float)5};
    String[] fontSizeStrings = new String[]{"5", "5.5", "6.5", "7.5", "8", "9", "10", "10.5", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};
    String[] zoomLevels = new String[]{"200%", "150%", "100%", "90%", "80%", "66%", "50%", "33%"};
    String[] uiFontNames = new String[]{"Andale Sans UI", "DFKai-SB", "MingLiu", "MSung Light SC", "PMingLiu"};
    String[] chineseFontNames = new String[]{"fangsong ti", "fzkai_z03", "fzsongyi_z13", "東風明朝", "東風ゴシック"};
    String[] traditionalFontNames = new String[]{"MingLiu", "PMingLiu"};
    String[] allFontNames = new String[]{"FZShuTi", "FZYaoTi", "LiSu", "MingLiU", "NSimSun", "PMingLiU", "SimHei", "SimSun", "STCaiyun", "STFangsong", "STHupo", "STLiti", "STXihei", "STXingkai", "STXinwei", "STZhongsong", "YouYuan"};
    String[] expandedSpacingLabels = new String[]{"加宽量 ", "紧缩量 "};
    String[] raisedLoweredLabels = new String[]{"升高量 ", "降低量 "};
    /**
     * Parallel to fontSizeStrings, with 21 entries each, so "10.5" at index 7 reads as 10.5f here.
     */
    float[] standardPointSizes = new float[]{5.0f, 5.5f, 6.5f, 7.5f, 8.0f, 9.0f, 10.0f, 10.5f, 11.0f, 12.0f, 14.0f, 16.0f, 18.0f, 20.0f, 22.0f, 24.0f, 26.0f, 28.0f, 36.0f, 48.0f, 72.0f};
    /**
     * The 21 standard sizes plus 15 and 42, kept in ascending order so that they line up with
     * sizeLookupLabels index by index.
     */
    float[] extendedPointSizes = new float[]{5.0f, 5.5f, 6.5f, 7.5f, 8.0f, 9.0f, 10.0f, 10.5f, 11.0f, 12.0f, 14.0f, 15.0f, 16.0f, 18.0f, 20.0f, 22.0f, 24.0f, 26.0f, 28.0f, 36.0f, 42.0f, 48.0f, 72.0f};
    /**
     * 23 labels sorted by point size, with a named size standing in for the number where one
     * exists; index 11 gives 小三, and extendedPointSizes[11] is 15.0f.
     */
    String[] sizeLookupLabels = new String[]{"八号", "七号", "小六", "六号", "8", "小五", "10", "五号", "11", "小四", "四号", "小三", "三号", "小二", "20", "二号", "小一", "一号", "28", "小初", "初号", "48", "72"};
    String[] listBulletMarks = new String[]{"(无)", "\u2022", "\u3001"};
    String[] underlineStyles = new String[]{"无", "只在字下加下划线", "下划线", "双下划线", "粗下划线", "点式下划线", "点式粗下划线", "虚下划线", "粗虚下划线", "长虚下划线", "长粗虚下划线", "点-短线下划线", "点-短线粗下划线", "点-点-短线下划线", "点-点-短线粗下划线", "波浪线", "粗波浪线", "双波浪线"};
    /**
     * Read from UIConstants when this interface is initialized, on first use of a field that is
     * not a compile-time constant; an empty FONT_SCHEME would make that initialization throw.
     */
    String defaultFontScheme = UIConstants.FONT_SCHEME[0];
}
