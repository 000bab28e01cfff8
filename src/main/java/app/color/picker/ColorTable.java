/*
 * Holds fixed color palettes for a color picker as public static arrays. Each array is built once,
 * in the static initializer, when the class is first initialized. Most palettes pair a Color array
 * with a String array of display names by position, so entry i of one goes with entry i of the
 * other. THEME_TINTS extends THEME_COLORS as a five-row grid of shades, with one column per theme
 * color. The only method, getColorName, reads INDEXED_COLOR_NAMES within the COLOR_COUNT bound and
 * returns null outside it.
 */
package app.color.picker;

import game.commonkit.ColorUtil;

import java.awt.Color;

// 颜色表
public final class ColorTable {
    // 全部颜色数目
    public static final int COLOR_COUNT = 56;
    // 索引颜色
    public static final Color[] INDEXED_COLORS;
    // 索引颜色的名字
    public static final String[] INDEXED_COLOR_NAMES;
    // 主题颜色
    public static final Color[] THEME_COLORS;
    // 主题颜色对应名字
    public static final String[] THEME_COLOR_NAMES;
    // 主题颜色深浅度
    public static final Color[] THEME_TINTS;
    // 主题颜色深浅对应名字
    public static final String[] THEME_TINT_NAMES;
    // 标准颜色
    public static final Color[] STANDARD_COLORS;
    // 标准颜色对应名字
    public static final String[] STANDARD_COLOR_NAMES;
    // 网页颜色名称
    public static final String[] WEB_COLOR_NAMES;
    // 网页颜色
    public static final Color[] WEB_COLORS;
    // 灰色颜色色块
    public static final Color[] GRAY_PALETTE;
    // 灰色颜色色块对应的名字
    public static final String[] GRAY_PALETTE_NAMES;
    // 基本颜色
    public static final String[] BASIC_COLOR_NAMES;
    /**
     * Fifteen basic swatches, matched by position with the fifteen entries of BASIC_COLOR_NAMES.
     * Like every static final field here, it is assigned exactly once in the static block below,
     * and the compiler rejects a second assignment or a missing one.
     */
    public static final Color[] BASIC_COLORS;
    // 图表颜色
    public static final Color[] CHART_COLORS;

    // 静态初始化块
    static {
        // 默认调色板，按索引顺序排列
        INDEXED_COLORS = new Color[] { ColorUtil.getColor(0,0,0), ColorUtil.getColor(153,51,0), ColorUtil.getColor(51,51,0), ColorUtil.getColor(0,51,0),
                ColorUtil.getColor(0,51,102), ColorUtil.getColor(0,0,128), ColorUtil.getColor(51,51,153), ColorUtil.getColor(51,51,51),
                ColorUtil.getColor(128,0,0), ColorUtil.getColor(255,102,0), ColorUtil.getColor(128,128,0), ColorUtil.getColor(0,128,0),
                ColorUtil.getColor(0,128,128), ColorUtil.getColor(0,0,255), ColorUtil.getColor(102,102,153), ColorUtil.getColor(128,128,128),
                ColorUtil.getColor(255,0,0), ColorUtil.getColor(255,153,0), ColorUtil.getColor(153,204,0), ColorUtil.getColor(51,153,102),
                ColorUtil.getColor(51,204,204), ColorUtil.getColor(51,102,255), ColorUtil.getColor(128,0,128), ColorUtil.getColor(150,150,150),
                ColorUtil.getColor(255,0,255), ColorUtil.getColor(255,204,0), ColorUtil.getColor(255,255,0), ColorUtil.getColor(0,255,0),
                ColorUtil.getColor(0,255,255), ColorUtil.getColor(0,204,255), ColorUtil.getColor(153,51,102), ColorUtil.getColor(192,192,192),
                ColorUtil.getColor(255,153,204), ColorUtil.getColor(255,204,153), ColorUtil.getColor(255,255,153), ColorUtil.getColor(204,255,204),
                ColorUtil.getColor(204,255,255), ColorUtil.getColor(153,204,255), ColorUtil.getColor(204,153,255), ColorUtil.getColor(255,255,255),
                ColorUtil.getColor(153,153,255), ColorUtil.getColor(153,51,102), ColorUtil.getColor(255,255,204), ColorUtil.getColor(204,255,255),
                ColorUtil.getColor(204,153,255), ColorUtil.getColor(255,128,128), ColorUtil.getColor(0,102,204), ColorUtil.getColor(204,204,255),
                ColorUtil.getColor(0,0,128), ColorUtil.getColor(255,0,255), ColorUtil.getColor(255,255,0), ColorUtil.getColor(0,255,255),
                ColorUtil.getColor(128,0,128), ColorUtil.getColor(128,0,0), ColorUtil.getColor(0,128,128), ColorUtil.getColor(0,0,225) };

        // This array holds sixty names, while INDEXED_COLORS and COLOR_COUNT hold fifty-six.
        // getColorName bounds its index by COLOR_COUNT, so only indices 0 to 55 are ever returned
        // through it. Within that range, name i describes INDEXED_COLORS[i]: index 9 is the RGB
        // triple (255,102,0), named "橙黄色". When editing either array, shift both together, or
        // every later lookup will report the wrong name.
        INDEXED_COLOR_NAMES = new String[] { "黑色", "褐色", "橄榄绿", "深绿色", "深青色", "深蓝色", "深紫蓝色", "灰色 80%", "暗红色", "橙黄色",
                "暗黄色", "绿色", "青色", "蓝色", "蓝灰", "灰色 45%", "红色", "淡橙色", "浅绿色", "海绿色", "水绿色", "浅蓝色", "紫罗兰色", "灰色 40%",
                "粉红色", "金色", "黄色", "鲜绿色", "青绿色", "天蓝色", "深紫色", "灰色 25%", "玫瑰色", "黄褐色", "淡黄色", "淡绿色", "淡青绿色", "淡蓝色",
                "淡紫色", "白色", "淡灰紫色", "深紫色", "柠檬色", "淡蓝色", "淡紫色", "砖红色", "灰蓝色", "淡紫灰色", "深蓝色", "粉红色", "黄色", "青绿色",
                "紫罗兰色", "暗红色", "青色", "蓝色", "紫罗兰色", "暗红色", "青色", "蓝色" };

        // Ten base theme colors. Their order fixes the column order of THEME_TINTS and
        // THEME_TINT_NAMES, so reordering them here means reordering all ten columns of both grids
        // as well.
        THEME_COLORS = new Color[] { ColorUtil.getColor(255,255,255), ColorUtil.getColor(0,0,0), ColorUtil.getColor(238,236,225),
                ColorUtil.getColor(31,73,125), ColorUtil.getColor(75,172,198), ColorUtil.getColor(192,80,77), ColorUtil.getColor(155,187,89),
                ColorUtil.getColor(128,100,162), ColorUtil.getColor(79,129,189), ColorUtil.getColor(247,150,70) };

        // Parallel to THEME_COLORS, entry for entry. For example, index 3 is (31,73,125), named
        // "深蓝，文字 2", and that label is the prefix reused by every THEME_TINT_NAMES entry in column
        // 3.
        THEME_COLOR_NAMES = new String[] { "白色，背景 1", "黑色，文字 1", "茶色，背景 2", "深蓝，文字 2", "水绿色，强调文字颜色 5", "红色，强调文字颜色 2",
                "橄榄色，强调文字颜色 3", "紫色，强调文字颜色 4", "蓝色，强调文字颜色 1", "橙色，强调文字颜色 6" };

        // Fifty shades stored row by row, five rows of ten. The entry at row r, column c sits at
        // index r*10 + c and is a shade of THEME_COLORS[c]. For example, index 13 is row 1, column
        // 3: (141,179,226), a lighter form of the dark blue (31,73,125). Going down any column,
        // the values get darker; in column 0 they run 242, 216, 191, 165, 127. Keep exactly ten
        // entries per row, or every later column shifts.
        THEME_TINTS = new Color[] {
                // 第一行
                ColorUtil.getColor(242,242,242), ColorUtil.getColor(127,127,127), ColorUtil.getColor(221,217,195), ColorUtil.getColor(198,217,240),
                ColorUtil.getColor(219,238,243), ColorUtil.getColor(242,220,219), ColorUtil.getColor(235,241,221), ColorUtil.getColor(229,224,236),
                ColorUtil.getColor(219,229,241), ColorUtil.getColor(253,234,218),
                // 第二行
                ColorUtil.getColor(216,216,216), ColorUtil.getColor(89,89,89), ColorUtil.getColor(196,189,151), ColorUtil.getColor(141,179,226),
                ColorUtil.getColor(183,221,232), ColorUtil.getColor(229,185,183), ColorUtil.getColor(215,227,188), ColorUtil.getColor(204,193,217),
                ColorUtil.getColor(184,204,228), ColorUtil.getColor(251,213,181),
                // 第三行
                ColorUtil.getColor(191,191,191), ColorUtil.getColor(63,63,63), ColorUtil.getColor(147,137,83), ColorUtil.getColor(84,141,212),
                ColorUtil.getColor(146,205,220), ColorUtil.getColor(217,150,148), ColorUtil.getColor(195,214,155), ColorUtil.getColor(178,162,199),
                ColorUtil.getColor(149,179,215), ColorUtil.getColor(250,192,143),
                // 第四行
                ColorUtil.getColor(165,165,165), ColorUtil.getColor(38,38,38), ColorUtil.getColor(73,68,41), ColorUtil.getColor(23,54,93),
                ColorUtil.getColor(49,133,155), ColorUtil.getColor(149,55,52), ColorUtil.getColor(118,146,60), ColorUtil.getColor(95,73,122),
                ColorUtil.getColor(54,96,146), ColorUtil.getColor(227,108,9),
                // 第五行
                ColorUtil.getColor(127,127,126), ColorUtil.getColor(12,12,12), ColorUtil.getColor(29,27,16), ColorUtil.getColor(15,36,62),
                ColorUtil.getColor(32,88,103), ColorUtil.getColor(99,36,35), ColorUtil.getColor(79,97,40), ColorUtil.getColor(63,49,81),
                ColorUtil.getColor(36,64,97), ColorUtil.getColor(151,72,6)
        };

        // Uses the same row-major layout as THEME_TINTS, so index r*10 + c names the shade at that
        // position. Each name is the base theme name followed by a lighten ("淡色") or darken ("深色")
        // percentage. Index 13 is "深蓝，文字 2，淡色 60%", which matches the (141,179,226) at
        // THEME_TINTS[13]. The percentages in each column follow the row, from the lightest shade
        // in row 0 to the darkest in row 4.
        THEME_TINT_NAMES = new String[] {
                // 第一行
                "白色，背景 1，深色 5%", "黑色，文字 1，淡色 50%", "茶色，背景 2，深色 10%", "深蓝，文字 2，淡色 80%", "水绿色，强调文字颜色 5，淡色 80%",
                "红色，强调文字颜色 2，淡色 80%", "橄榄色，强调文字颜色 3，淡色 80%", "紫色，强调文字颜色 4，淡色 80%", "蓝色，强调文字颜色 1，淡色 80%", "橙色，强调文字颜色 6，淡色 80%",
                // 第二行
                "白色，背景 1，深色 15%", "黑色，文字 1，淡色 35%", "茶色，背景 2，深色 25%", "深蓝，文字 2，淡色 60%", "水绿色，强调文字颜色 5，淡色 60%",
                "红色，强调文字颜色 2，淡色 60%", "橄榄色，强调文字颜色 3，淡色 60%", "紫色，强调文字颜色 4，淡色 60%", "蓝色，强调文字颜色 1，淡色 60%", "橙色，强调文字颜色 6，淡色 60%",
                // 第三行
                "白色，背景 1，深色 25%", "黑色，文字 1，淡色 25%", "茶色，背景 2，深色 50%", "深蓝，文字 2，淡色 40%", "水绿色，强调文字颜色 5，淡色 40%",
                "红色，强调文字颜色 2，淡色 40%", "橄榄色，强调文字颜色 3，淡色 40%", "紫色，强调文字颜色 4，淡色 40%", "蓝色，强调文字颜色 1，淡色 40%", "橙色，强调文字颜色 6，淡色 40%",
                // 第四行
                "白色，背景 1，深色 35%", "黑色，文字 1，淡色 15%", "茶色，背景 2，深色 75%", "深蓝，文字 2，深色 25%", "水绿色，强调文字颜色 5，深色 25%",
                "红色，强调文字颜色 2，深色 25%", "橄榄色，强调文字颜色 3，深色 25%", "紫色，强调文字颜色 4，深色 25%", "蓝色，强调文字颜色 1，深色 25%", "橙色，强调文字颜色 6，深色 25%",
                // 第五行
                "白色，背景 1，深色 50%", "黑色，文字 1，淡色 5%", "茶色，背景 2，深色 90%", "深蓝，文字 2，深色 50%", "水绿色，强调文字颜色 5，深色 50%",
                "红色，强调文字颜色 2，深色 50%", "橄榄色，强调文字颜色 3，深色 50%", "紫色，强调文字颜色 4，深色 50%", "蓝色，强调文字颜色 1，深色 50%", "橙色，强调文字颜色 6，深色 50%"
        };

        // Ten standard swatches, paired by index with STANDARD_COLOR_NAMES. Index 0 is (192,0,0),
        // named "深红", and index 9 is (112,48,160), named "紫色".
        STANDARD_COLORS = new Color[] { ColorUtil.getColor(192,0,0), ColorUtil.getColor(255,0,0), ColorUtil.getColor(255,192,0),
                ColorUtil.getColor(255,255,0), ColorUtil.getColor(146,208,80), ColorUtil.getColor(0,176,80), ColorUtil.getColor(0,176,240),
                ColorUtil.getColor(0,112,195), ColorUtil.getColor(0,32,96), ColorUtil.getColor(112,48,160) };

        // There must be exactly as many names as there are STANDARD_COLORS entries, one per
        // position, since lookups use the same index in both arrays.
        STANDARD_COLOR_NAMES = new String[] { "深红", "红色", "橙色", "黄色", "浅绿", "绿色", "浅蓝", "蓝色", "深蓝", "紫色" };

        // Ten chart colors with no matching name array. Seven of them reuse STANDARD_COLORS
        // values, such as (0,176,240) and (146,208,80). The value (227,108,9) also appears in
        // THEME_TINTS at row 3, column 9, and (119,119,119) appears in no other palette here.
        CHART_COLORS = new Color[] { ColorUtil.getColor(0,0,0), ColorUtil.getColor(119,119,119), ColorUtil.getColor(0,176,240), ColorUtil.getColor(0,112,195),
                ColorUtil.getColor(0,176,80), ColorUtil.getColor(255,0,0), ColorUtil.getColor(227,108,9), ColorUtil.getColor(255,192,0),
                ColorUtil.getColor(255,255,0), ColorUtil.getColor(146,208,80) };

        // Display names for the web palette, read together with WEB_COLORS by position. Nothing in
        // this class checks that the two arrays have the same length. When adding or removing a
        // web color, change both arrays at the same index so that later names stay aligned with
        // their colors.
        WEB_COLOR_NAMES = new String[] { "浅粉红", "粉红", "深红", "淡紫红", "弱紫罗兰红", "热情的粉红", "深粉红", "中紫罗兰红", "暗紫色", "蓟色",
                "洋李色", "紫罗兰", "洋红", "紫红", "深洋红", "紫色", "中兰花紫", "暗紫罗兰", "暗兰花紫", "靛青", "蓝紫罗兰", "中紫色", "中暗蓝色",
                "石蓝色", "暗灰蓝色", "淡紫色", "幽灵白", "蓝色", "中蓝色", "深蓝", "暗蓝色", "海军蓝", "靛蓝", "宝蓝", "矢车菊蓝", "亮钢蓝", "蓝灰",
                "亮蓝灰", "灰石色", "闪兰色", "爱丽丝蓝", "钢蓝", "亮天蓝色", "浅青绿", "天蓝色", "深天蓝", "浅蓝", "粉蓝色", "军兰色", "蔚蓝色",
                "淡青色", "弱绿宝石", "青色", "水绿", "暗绿宝石", "暗石板灰", "深青色", "水鸭色", "中绿宝石", "浅海洋绿", "鲜绿", "青绿", "宝石碧绿",
                "中宝石碧绿", "中春绿色", "薄荷奶油", "春绿色", "中海洋绿", "海洋绿", "蜜色", "淡绿色", "弱绿色", "暗海洋绿", "闪光深绿", "绿色",
                "森林绿", "深绿色", "暗绿色", "黄绿色", "草绿色", "绿黄色", "暗橄榄绿", "黄绿色", "橄榄褐色", "米色", "亮菊黄", "象牙色", "浅黄色",
                "黄色", "深黄", "橄榄", "暗黄褐色", "柠檬绸", "灰菊黄", "黄褐色", "金色", "玉米丝色", "金菊黄", "暗金菊黄", "花的白色", "老花色",
                "浅黄色", "鹿皮色", "橙色", "番木色", "白杏色", "纳瓦白", "古董白", "浅橙色", "茶色", "硬木色", "陶坯黄", "深橙色", "亚麻布",
                "秘鲁色", "桃肉色", "沙棕色", "巧克力色", "褐色", "重褐色", "海贝壳", "黄土赭色", "浅鲑鱼肉色", "珊瑚红", "橙红色", "深鲜肉色",
                "番茄红", "浅玫瑰色", "鲜肉色", "雪白色", "淡珊瑚色", "玫瑰棕色", "印度红", "红色", "棕色", "火砖色", "深红色", "栗色", "白色",
                "白烟", "淡灰色", "浅灰色", "银灰色", "深灰色", "灰色", "暗灰色", "黑色", "海螺", "酸橙色", "冰蓝", "柠檬" };

        // The web palette as RGB triples. Some values repeat: (255,0,255) appears at indices 12
        // and 13 back to back, and both (255,0,0) and (0,0,0) appear in other palettes too. A
        // color value therefore does not identify a single position in this array, and a search by
        // value returns whichever match it meets first.
        WEB_COLORS = new Color[] { ColorUtil.getColor(255,182,193), ColorUtil.getColor(255,192,203), ColorUtil.getColor(220,20,60),
                ColorUtil.getColor(255,240,245), ColorUtil.getColor(219,112,147), ColorUtil.getColor(255,105,180), ColorUtil.getColor(255,20,147),
                ColorUtil.getColor(199,21,133), ColorUtil.getColor(218,112,214), ColorUtil.getColor(216,191,216), ColorUtil.getColor(221,160,221),
                ColorUtil.getColor(238,130,238), ColorUtil.getColor(255,0,255), ColorUtil.getColor(255,0,255), ColorUtil.getColor(139,0,139),
                ColorUtil.getColor(128,0,128), ColorUtil.getColor(186,85,211), ColorUtil.getColor(148,0,211), ColorUtil.getColor(153,50,204),
                ColorUtil.getColor(75,0,130), ColorUtil.getColor(138,43,226), ColorUtil.getColor(147,112,219), ColorUtil.getColor(123,104,238),
                ColorUtil.getColor(106,90,205), ColorUtil.getColor(72,61,139), ColorUtil.getColor(230,230,250), ColorUtil.getColor(248,248,255),
                ColorUtil.getColor(0,0,255), ColorUtil.getColor(0,0,205), ColorUtil.getColor(25,25,112), ColorUtil.getColor(0,0,139),
                ColorUtil.getColor(0,0,128), ColorUtil.getColor(51,51,153), ColorUtil.getColor(65,105,225), ColorUtil.getColor(100,149,237),
                ColorUtil.getColor(176,196,222), ColorUtil.getColor(102,102,153), ColorUtil.getColor(119,136,153), ColorUtil.getColor(112,128,144),
                ColorUtil.getColor(30,144,255), ColorUtil.getColor(240,248,255), ColorUtil.getColor(70,130,180), ColorUtil.getColor(135,206,250),
                ColorUtil.getColor(204,255,255), ColorUtil.getColor(135,206,235), ColorUtil.getColor(0,191,255), ColorUtil.getColor(173,216,230),
                ColorUtil.getColor(176,224,230), ColorUtil.getColor(95,158,160), ColorUtil.getColor(240,255,255), ColorUtil.getColor(224,255,255),
                ColorUtil.getColor(175,238,238), ColorUtil.getColor(0,255,255), ColorUtil.getColor(50,255,255), ColorUtil.getColor(0,206,209),
                ColorUtil.getColor(47,79,79), ColorUtil.getColor(0,139,139), ColorUtil.getColor(0,128,128), ColorUtil.getColor(72,209,204),
                ColorUtil.getColor(32,178,170), ColorUtil.getColor(20,220,150), ColorUtil.getColor(64,224,208), ColorUtil.getColor(127,255,212),
                ColorUtil.getColor(102,205,170), ColorUtil.getColor(0,250,154), ColorUtil.getColor(245,255,250), ColorUtil.getColor(0,255,127),
                ColorUtil.getColor(60,179,113), ColorUtil.getColor(46,139,87), ColorUtil.getColor(240,255,240), ColorUtil.getColor(144,238,144),
                ColorUtil.getColor(152,251,152), ColorUtil.getColor(143,188,143), ColorUtil.getColor(50,205,50), ColorUtil.getColor(0,255,0),
                ColorUtil.getColor(34,139,34), ColorUtil.getColor(0,128,0), ColorUtil.getColor(0,100,0), ColorUtil.getColor(127,255,0),
                ColorUtil.getColor(124,252,0), ColorUtil.getColor(173,255,47), ColorUtil.getColor(85,107,47), ColorUtil.getColor(154,205,50),
                ColorUtil.getColor(107,142,35), ColorUtil.getColor(245,245,220), ColorUtil.getColor(250,250,210), ColorUtil.getColor(255,255,240),
                ColorUtil.getColor(255,255,224), ColorUtil.getColor(255,255,0), ColorUtil.getColor(139,139,0), ColorUtil.getColor(128,128,0),
                ColorUtil.getColor(189,183,107), ColorUtil.getColor(255,250,205), ColorUtil.getColor(238,232,170), ColorUtil.getColor(240,230,140),
                ColorUtil.getColor(255,215,0), ColorUtil.getColor(255,248,220), ColorUtil.getColor(218,165,32), ColorUtil.getColor(184,134,11),
                ColorUtil.getColor(255,250,240), ColorUtil.getColor(253,245,230), ColorUtil.getColor(245,222,179), ColorUtil.getColor(255,228,181),
                ColorUtil.getColor(255,165,0), ColorUtil.getColor(255,239,213), ColorUtil.getColor(255,235,205), ColorUtil.getColor(255,222,173),
                ColorUtil.getColor(250,235,215), ColorUtil.getColor(255,190,130), ColorUtil.getColor(210,180,140), ColorUtil.getColor(222,184,135),
                ColorUtil.getColor(255,228,196), ColorUtil.getColor(255,140,0), ColorUtil.getColor(250,240,230), ColorUtil.getColor(205,133,63),
                ColorUtil.getColor(255,218,185), ColorUtil.getColor(244,164,96), ColorUtil.getColor(210,105,30), ColorUtil.getColor(153,51,0),
                ColorUtil.getColor(139,69,19), ColorUtil.getColor(255,245,238), ColorUtil.getColor(160,82,45), ColorUtil.getColor(255,160,122),
                ColorUtil.getColor(255,127,80), ColorUtil.getColor(255,69,0), ColorUtil.getColor(233,150,122), ColorUtil.getColor(255,99,71),
                ColorUtil.getColor(255,228,225), ColorUtil.getColor(250,128,114), ColorUtil.getColor(255,250,250), ColorUtil.getColor(240,128,128),
                ColorUtil.getColor(188,143,143), ColorUtil.getColor(205,92,92), ColorUtil.getColor(255,0,0), ColorUtil.getColor(165,42,42),
                ColorUtil.getColor(178,34,34), ColorUtil.getColor(139,0,0), ColorUtil.getColor(128,0,0), ColorUtil.getColor(255,255,255),
                ColorUtil.getColor(245,245,245), ColorUtil.getColor(220,220,220), ColorUtil.getColor(211,211,211), ColorUtil.getColor(192,192,192),
                ColorUtil.getColor(169,169,169), ColorUtil.getColor(128,128,128), ColorUtil.getColor(105,105,105), ColorUtil.getColor(0,0,0),
                ColorUtil.getColor(180,180,200), ColorUtil.getColor(153,204,0), ColorUtil.getColor(185,205,246), ColorUtil.getColor(239,215,0)
        };

        // Fifteen basic swatches. They run from the full-intensity primaries and secondaries to
        // their 128-level forms, then to gray (128,128,128), silver (192,192,192) and black.
        BASIC_COLORS = new Color[] {
                ColorUtil.getColor(255,255,0), ColorUtil.getColor(0,255,0),
                ColorUtil.getColor(0,255,255), ColorUtil.getColor(255,0,255),
                ColorUtil.getColor(0,0,255), ColorUtil.getColor(255,0,0),
                ColorUtil.getColor(0,0,128), ColorUtil.getColor(0,128,128),
                ColorUtil.getColor(0,128,0), ColorUtil.getColor(128,0,128),
                ColorUtil.getColor(128,0,0), ColorUtil.getColor(128,128,0),
                ColorUtil.getColor(128,128,128), ColorUtil.getColor(192,192,192), ColorUtil.getColor(0,0,0)
        };

        // Parallel to BASIC_COLORS, entry for entry. Index 12, (128,128,128), is "灰色 50%", and
        // index 13, (192,192,192), is "灰色 25%". The percentage gives darkness, so the lighter gray
        // carries the smaller number.
        BASIC_COLOR_NAMES = new String[] {
                "黄色", "鲜绿色", "青绿色", "粉红色",
                "蓝色", "红色", "深蓝色", "青色",
                "绿色", "紫罗兰色", "暗红色", "暗黄色",
                "灰色 50%", "灰色 25%", "黑色"
        };

        // Sixty-four entries in two parts. Indices 0 to 24 form a gray ramp that steps down evenly
        // in each channel, from white (255,255,255) to black (0,0,0), with index 12 at
        // (128,128,128). Indices 25 to 63 are colored swatches, starting at (153,51,0) and ending
        // back at white. Their names, in GRAY_PALETTE_NAMES, repeat INDEXED_COLOR_NAMES from "褐色"
        // onward.
        GRAY_PALETTE = new Color[] { ColorUtil.getColor(255,255,255), ColorUtil.getColor(243,243,243), ColorUtil.getColor(230,230,230),
                ColorUtil.getColor(224,224,224), ColorUtil.getColor(217,217,217), ColorUtil.getColor(204,204,204), ColorUtil.getColor(192,192,192),
                ColorUtil.getColor(179,179,179), ColorUtil.getColor(166,166,166), ColorUtil.getColor(160,160,160), ColorUtil.getColor(153,153,153),
                ColorUtil.getColor(140,140,140), ColorUtil.getColor(128,128,128), ColorUtil.getColor(115,115,115), ColorUtil.getColor(102,102,102),
                ColorUtil.getColor(96,96,96), ColorUtil.getColor(89,89,89), ColorUtil.getColor(76,76,76), ColorUtil.getColor(64,64,64),
                ColorUtil.getColor(51,51,51), ColorUtil.getColor(38,38,38), ColorUtil.getColor(32,32,32), ColorUtil.getColor(25,25,25),
                ColorUtil.getColor(12,12,12), ColorUtil.getColor(0,0,0), ColorUtil.getColor(153,51,0), ColorUtil.getColor(51,51,0),
                ColorUtil.getColor(0,51,0), ColorUtil.getColor(0,51,102), ColorUtil.getColor(0,0,128), ColorUtil.getColor(51,51,153),
                ColorUtil.getColor(51,51,51), ColorUtil.getColor(128,0,0), ColorUtil.getColor(255,102,0), ColorUtil.getColor(128,128,0),
                ColorUtil.getColor(0,128,0), ColorUtil.getColor(0,128,128), ColorUtil.getColor(0,0,255), ColorUtil.getColor(102,102,153),
                ColorUtil.getColor(128,128,128), ColorUtil.getColor(255,0,0), ColorUtil.getColor(255,153,0), ColorUtil.getColor(153,204,0),
                ColorUtil.getColor(51,153,102), ColorUtil.getColor(51,204,204), ColorUtil.getColor(51,102,255), ColorUtil.getColor(128,0,128),
                ColorUtil.getColor(153,153,153), ColorUtil.getColor(255,0,255), ColorUtil.getColor(255,204,0), ColorUtil.getColor(255,255,0),
                ColorUtil.getColor(0,255,0), ColorUtil.getColor(0,255,255), ColorUtil.getColor(0,204,255), ColorUtil.getColor(153,51,102),
                ColorUtil.getColor(192,192,192), ColorUtil.getColor(255,153,204), ColorUtil.getColor(255,204,153), ColorUtil.getColor(255,255,153),
                ColorUtil.getColor(204,255,204), ColorUtil.getColor(204,255,255), ColorUtil.getColor(153,204,255), ColorUtil.getColor(204,153,255),
                ColorUtil.getColor(255,255,255)
        };

        // Paired by index with GRAY_PALETTE. The first twenty-five names label the ramp with
        // darkness percentages, so index 12 (128,128,128) is "灰色 50%", since 128 of 255 is about
        // half brightness. Index 24 is "黑色", and from index 25 the names follow the indexed
        // palette's names, starting at "褐色".
        GRAY_PALETTE_NAMES = new String[] { "白色", "灰色 5%", "灰色 10%", "灰色 12.5%", "灰色 15%", "灰色 20%", "灰色 25%", "灰色 30%",
                "灰色 35%", "灰色 37.5%", "灰色 40%", "灰色 45%", "灰色 50%", "灰色 55%", "灰色 60%", "灰色 62.5%", "灰色 65%", "灰色 70%",
                "灰色 75%", "灰色 80%", "灰色 85%", "灰色 87.5%", "灰色 90%", "灰色 95%", "黑色", "褐色", "橄榄绿", "深绿色", "深青色", "深蓝色",
                "深紫蓝色", "灰色 80%", "暗红色", "橙黄色", "暗黄色", "绿色", "青色", "蓝色", "蓝灰", "灰色 45%", "红色", "淡橙色", "浅绿色",
                "海绿色", "水绿色", "浅蓝色", "紫罗兰色", "灰色 40%", "粉红色", "金色", "黄色", "鲜绿色", "青绿色", "天蓝色", "深紫色",
                "灰色 25%", "玫瑰色", "黄褐色", "淡黄色", "淡绿色", "淡青绿色", "淡蓝色", "淡紫色", "白色" };
    }


    // 获取索引颜色的名字，索引越界时返回 null
    public static String getColorName(int index) {
        // The upper bound is COLOR_COUNT (56), not the length of INDEXED_COLOR_NAMES. Valid
        // indices are therefore 0 to 55, and 56 or any negative value falls through to null.
        if (index >= 0 && index < ColorTable.COLOR_COUNT) {
            // The index is used directly on the name array. For example, 0 returns "黑色" for
            // (0,0,0), and 55 returns the name paired with INDEXED_COLORS[55].
            return ColorTable.INDEXED_COLOR_NAMES[index];
        }
        // Out-of-range input is reported by returning null rather than throwing. Callers must
        // check the result before using it as text.
        return null;
    }
}
