/*
 * Collects the literal names and codes that the SVG renderer compares against. These are element
 * and attribute names, keyword values, a colour name list and a hex list of equal length, and
 * numeric path command codes with their one-letter string and char forms. Stroke keywords,
 * transform function names and units are also here. Because this is an interface, every field is
 * implicitly public static final, so the constants are shared and carry no state.
 */
package svg.render;

/**
 * 常量定义类，集中所有SVG渲染用到的常量。
 */
public interface SvgConstants {
    // ==================== 标签名称常量 ====================
    String TAG_SVG = "svg";
    String TAG_DESC = "desc";
    String TAG_TEXT = "text";
    String TAG_RECT = "rect";
    String TAG_CIRCLE = "circle";
    String TAG_ELLIPSE = "ellipse";
    String TAG_LINE = "line";
    String TAG_POLYLINE = "polyline";
    String TAG_POLYGON = "polygon";
    String TAG_PATH = "path";
    String TAG_GROUP = "g";
    String TAG_STYLE = "style";
    /**
     * This is a full prefixed name, so a comparison against it needs the prefix exactly as
     * written.
     */
    String TAG_NAMED_VIEW = "sodipodi:namedview";
    String TAG_IMAGE = "image";
    String TAG_DEFS = "defs";
    String TAG_CLIP_PATH = "clipPath";
    String TAG_PATTERN = "pattern";
    /**
     * SvgRenderer.createPaint compares the two gradient tag names with equalsIgnoreCase, so a
     * gradient tag in any letter case selects the same branch.
     */
    String TAG_LINEAR_GRADIENT = "linearGradient";
    String TAG_RADIAL_GRADIENT = "radialGradient";
    String TAG_STOP = "stop";
    String TAG_USE = "use";
    String TAG_SWITCH = "switch";
    String TAG_TSPAN = "tspan";

    // ==================== 属性名称常量 ====================
    String ATTR_ID = "id";
    String ATTR_VERSION = "version";
    String ATTR_X = "x";
    String ATTR_X1 = "x1";
    String ATTR_X2 = "x2";
    String ATTR_Y = "y";
    String ATTR_Y1 = "y1";
    String ATTR_Y2 = "y2";
    String ATTR_RX = "rx";
    String ATTR_RY = "ry";
    String ATTR_CX = "cx";
    String ATTR_CY = "cy";
    String ATTR_FX = "fx";
    String ATTR_FY = "fy";
    String ATTR_POINTS = "points";
    String ATTR_R = "r";
    String ATTR_VIEW_BOX = "viewBox";
    String ATTR_VIEW_PORT = "viewPort";
    String ATTR_WIDTH = "width";
    String ATTR_HEIGHT = "height";
    String ATTR_TYPE = "type";
    String ATTR_CLASS = "class";
    String ATTR_FILL = "fill";
    String ATTR_STROKE = "stroke";
    String ATTR_STROKE_WIDTH = "stroke-width";
    String ATTR_STROKE_LINECAP = "stroke-linecap";
    String ATTR_STROKE_LINEJOIN = "stroke-linejoin";
    String ATTR_STROKE_MITERLIMIT = "stroke-miterlimit";
    String ATTR_STROKE_DASHARRAY = "stroke-dasharray";
    String ATTR_STROKE_DASHOFFSET = "stroke-dashoffset";
    /**
     * Path geometry is read from the single-letter attribute d.
     */
    String ATTR_PATH_DATA = "d";
    String ATTR_FONT_SIZE = "font-size";
    String ATTR_FONT_FAMILY = "font-family";
    String ATTR_FONT_WEIGHT = "font-weight";
    String ATTR_XMLNS = "xmlns";
    /**
     * The standard SVG namespace URI. It is kept beside the attribute names although it is a
     * value, not a name.
     */
    String SVG_NAMESPACE = "http://www.w3.org/2000/svg";
    String ATTR_OPACITY = "opacity";
    String ATTR_FILL_OPACITY = "fill-opacity";
    String ATTR_STROKE_OPACITY = "stroke-opacity";
    String ATTR_FILL_RULE = "fill-rule";
    String ATTR_CLIP_RULE = "clip-rule";
    String ATTR_ENABLE_BACKGROUND = "enable-background";
    /**
     * This is a parser feature URI, not an attribute. The SvgRenderer constructor sets it to
     * false, so the reader does not fetch an external DTD named by a document.
     */
    String FEATURE_LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    // ==================== 属性相关常量 ====================
    String ATTR_CLIP_PATH = "clip-path";
    String ATTR_HREF = "href";
    String ATTR_OFFSET = "offset";
    String ATTR_SPREAD_METHOD = "spreadMethod";
    /**
     * SvgRenderer tests fill, stroke and display against this value with equalsIgnoreCase, so NONE
     * and None are treated the same as none.
     */
    String VALUE_NONE = "none";
    /**
     * The literal word null, which is distinct from a Java null reference.
     */
    String VALUE_NULL = "null";
    String ATTR_STOP_COLOR = "stop-color";
    String ATTR_STOP_OPACITY = "stop-opacity";

    // ==================== 颜色相关常量 ====================
    String[] COLOR_NAMES = {
        "aqua", "aquamarine", "black", "blue", "blue-gray", "blueviolet", "brown",
        "brightgreen", "cadctblue", "cornflowerblue", "chartreuse", "dodgerblue",
        "darkblue", "darkcyan", "darkgray", "darkgreen", "darkmagenta", "darkseagreen",
        "darkolivegreen", "darkred", "darkteal", "darkturquoise", "darkyellow",
        "darkslategray", "darkslateblue", "darkviolet", "deepskyblue", "dimgray",
        "fuchsia", "gold", "gray", "gray-25%", "gray-40%", "gray-50%", "gray-80%",
        "green", "greenyellow", "indigo", "lavender", "lawngreen", "lightblue",
        "lightorange", "lightgreen", "lightseagreen", "lightskyblue", "lightslategray",
        "lightyellow", "lightturquoise", "lime", "limegreen", "maroon", "midnightblue",
        "mediumblue", "mediumaquamarine", "mediumpurple", "mediumseagreen",
        "mediumspringgreen", "mediumturquoise", "mediumslateblue", "navy", "olive",
        "olivegreen", "orange", "paleblue", "palegreen", "paleturquoise", "purple",
        "pink", "plum", "red", "rose", "royalblue", "seagreen", "springgreen",
        "sienna", "silver", "skyblue", "slateblue", "slategray", "steelblue",
        "tan", "teal", "turquoise", "violet", "white", "yellow", "yellowgreen",
        "deeppink", "darkorchid", "crimson", "khaki", "cyan", "magenta", "lightgray"
    };
    /**
     * Has the same length as COLOR_NAMES, 94 entries each. Values are six hex digits without a
     * leading hash; index 2 is black in the name list and 000000 here. Letter case is mixed, for
     * example 00ff00 appears beside 00FF00.
     */
    String[] COLOR_HEX_VALUES = {
        "00FFFF", "7CFC00", "000000", "0000FF", "666699", "8A2BE2", "A52A2A",
        "00FF00", "5F9EA0", "6495ED", "7FFF00", "1E90FF", "000080", "008080",
        "808080", "008000", "800080", "8FBC8B", "6495ED", "800000", "003366",
        "00CED1", "808000", "2F4F4F", "433D8B", "9400D3", "00BFFF", "696969",
        "FF00FF", "FFCC00", "808080", "C0C0C0", "969696", "808080", "333333",
        "00FF00", "ADFF2F", "4B0082", "CC99FF", "7CFC00", "ADD8E6", "FF9900",
        "90EE90", "20B2AA", "87CEFA", "778899", "FFFFE0", "CCFFFF", "00ff00",
        "32CD32", "800000", "191970", "0000CD", "66CDAA", "9370DB", "3CB371",
        "00FA9A", "48D1CC", "7B68EE", "000080", "808000", "333300", "FF6600",
        "99CCFF", "98FB98", "AFEEEE", "800080", "FFC0CB", "993366", "FF0000",
        "FF99CC", "4169E1", "2E6B57", "00FF7F", "A0522D", "C0C0C0", "87CEEB",
        "6A5ACD", "708090", "4682B4", "FFCC99", "008080", "40E0D0", "800080",
        "FFFFFF", "FFFF00", "9ACD32", "FF1493", "9932CC", "DC143C", "F0E68C",
        "00FFFF", "FF00FF", "C0C0C0"
    };

    // ==================== 字体相关常量 ====================
    String FONT_WEIGHT_BOLD = "bold";
    String FONT_STYLE_ITALIC = "italic";
    String VALUE_NORMAL = "normal";

    // ==================== 渐变相关常量 ====================
    String SPREAD_PAD = "pad";
    /**
     * Keyword values of spreadMethod. toCycleMethod maps pad to NO_CYCLE, reflect to REFLECT and
     * repeat to REPEAT, ignoring case.
     */
    String SPREAD_REFLECT = "reflect";
    String SPREAD_REPEAT = "repeat";

    // ==================== 命令相关常量 ====================
    short CMD_MOVE_TO = 1;
    /**
     * Each absolute command has an odd code and its relative form the next even code, so line to
     * is 3 and relative line to is 4.
     */
    short CMD_MOVE_TO_REL = 2;
    short CMD_LINE_TO = 3;
    short CMD_LINE_TO_REL = 4;
    short CMD_HLINE_TO = 5;
    short CMD_HLINE_TO_REL = 6;
    short CMD_VLINE_TO = 7;
    short CMD_VLINE_TO_REL = 8;
    short CMD_CUBIC_TO = 9;
    short CMD_CUBIC_TO_REL = 10;
    short CMD_SMOOTH_CUBIC_TO = 11;
    short CMD_SMOOTH_CUBIC_TO_REL = 12;
    short CMD_QUAD_TO = 13;
    short CMD_QUAD_TO_REL = 14;
    short CMD_SMOOTH_QUAD_TO = 15;
    short CMD_SMOOTH_QUAD_TO_REL = 16;
    short CMD_ARC_TO = 17;
    short CMD_ARC_TO_REL = 18;
    /**
     * Close uses 0, which is also the default value of a short field, so a fresh PathState already
     * reads as CMD_CLOSE.
     */
    short CMD_CLOSE = 0;
    /**
     * One-letter command strings compared by PathState.setCommand. Only lowercase z is defined for
     * close, so an uppercase Z string is not mapped there.
     */
    String SEG_MOVE_ABS = "M";
    String SEG_MOVE_REL = "m";
    String SEG_LINE_ABS = "L";
    String SEG_LINE_REL = "l";
    String SEG_HLINE_ABS = "H";
    String SEG_HLINE_REL = "h";
    String SEG_VLINE_ABS = "V";
    String SEG_VLINE_REL = "v";
    String SEG_CUBIC_ABS = "C";
    String SEG_CUBIC_REL = "c";
    String SEG_SMOOTH_CUBIC_ABS = "S";
    String SEG_SMOOTH_CUBIC_REL = "s";
    String SEG_QUAD_ABS = "Q";
    String SEG_QUAD_REL = "q";
    String SEG_SMOOTH_QUAD_ABS = "T";
    String SEG_SMOOTH_QUAD_REL = "t";
    String SEG_ARC_ABS = "A";
    String SEG_ARC_REL = "a";
    String SEG_CLOSE = "z";

    // ==================== 字符命令常量 ====================
    char CHAR_MOVE_ABS = 'M';
    /**
     * Char forms of the same letters. Unlike the strings, close has both an uppercase and a
     * lowercase constant.
     */
    char CHAR_MOVE_REL = 'm';
    char CHAR_LINE_ABS = 'L';
    char CHAR_LINE_REL = 'l';
    char CHAR_HLINE_ABS = 'H';
    char CHAR_HLINE_REL = 'h';
    char CHAR_VLINE_ABS = 'V';
    char CHAR_VLINE_REL = 'v';
    char CHAR_ARC_ABS = 'A';
    char CHAR_ARC_REL = 'a';
    char CHAR_CLOSE_UPPER = 'Z';
    char CHAR_CLOSE = 'z';
    char CHAR_SMOOTH_CUBIC_ABS = 'S';
    char CHAR_SMOOTH_CUBIC_REL = 's';
    char CHAR_QUAD_ABS = 'Q';
    char CHAR_QUAD_REL = 'q';
    char CHAR_CUBIC_ABS = 'C';
    char CHAR_CUBIC_REL = 'c';
    char CHAR_SMOOTH_QUAD_ABS = 'T';
    char CHAR_SMOOTH_QUAD_REL = 't';

    // ==================== 样式属性相关常量 ====================
    String CAP_BUTT = "butt";
    /**
     * Line cap keywords. SvgRenderer.toStrokeCap also uses CAP_ROUND as the round line-join
     * keyword, and no separate round-join constant is defined.
     */
    String CAP_ROUND = "round";
    String CAP_SQUARE = "square";
    /**
     * toStrokeCap matches miter ignoring case but compares bevel case-sensitively.
     */
    String JOIN_MITER = "miter";
    String JOIN_BEVEL = "bevel";

    // ==================== 变换相关常量 ====================
    String ATTR_TRANSFORM = "transform";
    /**
     * Function names that may appear inside a transform attribute value.
     */
    String TRANSFORM_TRANSLATE = "translate";
    String TRANSFORM_MATRIX = "matrix";
    String TRANSFORM_SCALE = "scale";
    String TRANSFORM_ROTATE = "rotate";

    // ==================== 单位相关常量 ====================
    String UNIT_PX = "px";
    /**
     * Length unit suffixes.
     */
    String UNIT_PT = "pt";

    // ==================== 函数相关常量 ====================
    String FUNC_RGB = "rgb";

    // ==================== 显示相关常量 ====================
    String ATTR_DISPLAY = "display";
    /**
     * SvgRenderer.paintShape returns without drawing a shape whose display is none or inline,
     * while paintText skips text only when display is none.
     */
    String VALUE_INLINE = "inline";

    // ==================== URL相关常量 ====================
    String FUNC_URL = "url";

    // ==================== 其他常量 ====================
    String ATTR_OVERFLOW = "overflow";
    String VALUE_VISIBLE = "visible";

    // ==================== 头部常量 ====================
    String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
}
