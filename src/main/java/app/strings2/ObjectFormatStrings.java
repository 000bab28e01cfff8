/*
 * Gathers the Chinese captions for formatting drawn objects, text boxes, fields and pictures as
 * implicitly public static final constants, with no methods or state. The values are compile-time
 * constants, so the compiler copies them into each class that reads them, and a changed value
 * shows only after those classes are rebuilt. Many captions hold a parenthesized letter or a
 * trailing colon as part of the text, and several groups repeat the same text under different
 * names, such as the horizontal and vertical alignment entries.
 */
package app.strings2;

// UI labels for object formatting (color and line, size, text box, picture and properties).
public interface ObjectFormatStrings {

public static final String COLOR_AND_LINE = "颜色与线条";  // Color And Line
public static final String SIZE = "大小";  // Size
public static final String TEXT_BOX = "文本框";  // Text Box
/**
 * PROPERTIES, CUSTOM and POINT_UNIT reuse names also declared in InsertObjectStrings or
 * ChartLabelStrings; a class implementing more than one of these interfaces has to write the
 * interface name before these fields.
 */
public static final String PROPERTIES = "属性";  // Attributes
public static final String PICTURE = "图片";  // Picture
public static final String FILL = "填充";  // Fill
/**
 * Same text as IMAGE_COLOR; each is its own constant, so a change to one does not carry over to
 * the other.
 */
public static final String FILL_COLOR = "颜色(C):";  // Color
/**
 * The leading space is part of the value, as in AUTO_SIZE, SIZE_WITH_CHART, FIXED_SIZE and the
 * three positioning options, so trimming it changes the text.
 */
public static final String SEMI_TRANSPARENT = " 半透明(T)"; // Semi-transparent
public static final String LINE = "线条";  // Line
public static final String LINE_COLOR = "颜色(O):";  // Color
public static final String LINE_STYLE = "样式(S):";  // Style
public static final String DASH_TYPE = "虚实(D):";  // Dash
public static final String LINE_WEIGHT = "粗细(W):";  // Width
public static final String CONNECTOR = "连接线(N):";// Connector Line
public static final String ARROWS = "箭头";  // Arrows
public static final String BEGIN_STYLE = "始端形状(A):"; // Start Type
public static final String END_STYLE = "末端形状(E):"; // End Type
public static final String BEGIN_SIZE = "始端大小(R):"; // Start Size
public static final String END_SIZE = "末端大小(Z):"; // End Size
public static final String SIZE_AND_ROTATE = "大小和转角";  // Size and Rotation
public static final String HEIGHT = "高度(E)";
public static final String WIDTH = "宽度(D)";
public static final String ROTATION = "旋转(T)";
public static final String SCALE = "比例";
public static final String SCALE_HEIGHT = "缩放高度(H)";
public static final String SCALE_WIDTH = "缩放宽度(W)";
public static final String LOCK_ASPECT_RATIO = "锁定纵横比(A)";
public static final String ORIGINAL_SIZE = "原始尺寸";
public static final String HEIGHT_LABEL = "高度:";
public static final String WIDTH_LABEL = "宽度:";
/**
 * Equal in text to RESET_IMAGE, but kept apart by name, so the two can diverge.
 */
public static final String RESET = "重新设置(S)";
public static final String OBJECT_POSITIONING = "对象位置";
public static final String MOVE_AND_SIZE_WITH_CELLS = " 大小和位置随单元格而变(S)";
public static final String MOVE_BUT_DONT_SIZE_WITH_CELLS = " 大小固定，位置随单元格而变(M)";
public static final String DONT_MOVE_OR_SIZE_WITH_CELLS = " 大小和位置均固定(D)";
// Text Alignment section
public static final String TEXT_ALIGNMENT = "文本对齐";
public static final String HORIZONTAL = "水平(H):";
public static final String VERTICAL = "垂直(V):";
public static final String ORIENTATION = "方向";
public static final String AUTO_SIZE = " 自动调整大小";
public static final String ALIGN_LEFT = "左端";
/**
 * ALIGN_CENTER and ALIGN_MIDDLE hold the same text, as do ALIGN_JUSTIFY and
 * ALIGN_VERTICAL_JUSTIFY; the separate horizontal and vertical names let the two lists change
 * independently.
 */
public static final String ALIGN_CENTER = "居中";
public static final String ALIGN_RIGHT = "右端";
public static final String ALIGN_JUSTIFY = "两端对齐";
public static final String ALIGN_TOP = "顶端";
public static final String ALIGN_MIDDLE = "居中";
public static final String ALIGN_BOTTOM = "底端";
public static final String ALIGN_VERTICAL_JUSTIFY = "两端对齐";

public static final String IMAGE_CONTROL = "图像控制";
public static final String IMAGE_COLOR = "颜色(C):";
public static final String BRIGHTNESS = "亮度(H):";
public static final String CONTRAST = "对比度(N):";
public static final String RESET_IMAGE = "重新设置(S)";
/**
 * Same text as ChartLabelStrings.POINT_UNIT, yet a distinct constant.
 */
public static final String POINT_UNIT = "磅";
public static final String PRINT_OBJECT = "打印对象(P)";

public static final String VERTICAL_ALIGNMENT = "垂直对齐方式(V)";
public static final String TEXT_DIRECTION = "文字方向(X)";
public static final String INTERNAL_MARGIN = "内部边距";
public static final String RESIZE_SHAPE_TO_FIT_TEXT = "根据文字调整形状大小(F)";
public static final String LEFT_MARGIN = "左边距(L)";
public static final String TOP_MARGIN = "上边距(T)";
public static final String RIGHT_MARGIN = "右边距(R)";
public static final String BOTTOM_MARGIN = "下边距(B)";
public static final String DOCUMENT_FIELD = "公文域";
public static final String RESIZE_FIELD_TO_FIT_TEXT = "调整公文域的尺寸以适应文字(F)";
public static final String PROTECTION = "保护";
/**
 * Identical in text to TEXT_BOX_LOCK_CONTENT and TEXT_BOX_LOCK_POSITION; the field set and the
 * text box set are independent constants.
 */
public static final String FIELD_LOCK_CONTENT = "内容锁定(C)";
public static final String FIELD_LOCK_POSITION = "位置锁定(O)";
public static final String PRINT_FIELD = "打印公文域(P)";
public static final String FIELD_NAMING = "公文域命名";
public static final String FIELD_NAME = "名称(M)";
public static final String EDIT_TOOLTIP = "修改提示信息";
public static final String INSERT_TOOLTIP = "插入提示信息";
public static final String ENTER_TOOLTIP = "请输入提示信息(T):";
public static final String CUSTOM = "自定义";
public static final String LIQUID = "液体";
public static final String PIPE = "导管";
public static final String PIPE_INNER_DIAMETER = "导管内径(M)";
public static final String TRANSPARENT = "透明(T)";
public static final String ALLOW_DRAG_BOTH_DIRECTIONS = "允许垂直水平拖拉(O)";
public static final String WRAP_TEXT_IN_SHAPE = "形状中的文字自动换行(W)";
public static final String TRANSPARENCY = "透明度(T):";
public static final String DONT_ROTATE_TEXT = "不旋转文本(O)";
public static final String ALLOW_TEXT_OVERFLOW = "允许文本溢出形状(O)";
public static final String SHRINK_TEXT_ON_OVERFLOW = "溢出时缩排文字(S)";
public static final String DO_NOT_AUTOFIT = "不自动调整(D)";
public static final String CROP = "裁剪";
public static final String OPTIONS_BUTTON = "选项(O)...";
public static final String CONVERT_TO_FRAME = "转换为图文框(C)";
public static final String TEXT_BOX_LOCK_CONTENT = "内容锁定(C)";
public static final String TEXT_BOX_LOCK_POSITION = "位置锁定(O)";
public static final String TEXT_BOX_LOCK_SIZE = "大小锁定(S)";
public static final String TEXT_BOX_NAMING = "文本框命名";
public static final String TEXT_BOX_OPTIONS = "文本框选项";

public static final String POSITION_ON_CANVAS = "在画布上的位置";
public static final String LAYOUT = "版式";
/**
 * RELATIVE_TO_F and RELATIVE_TO_R differ only in the parenthesized letter, which their names keep
 * visible.
 */
public static final String RELATIVE_TO_F = "相对于(F):";
public static final String RELATIVE_TO_R = "相对于(R):";
public static final String POSITION = "位置";
public static final String CUSTOM_DEPTH = "自定义深度";
public static final String ENTER_DEPTH = "输入深度值(D):";
public static final String SIZE_WITH_CHART = " 大小随图表改变(S)";
public static final String FIXED_SIZE = " 大小固定(D)";
public static final String SELECT_MULTIPLE_OBJECTS = "选择多个对象";
public static final String OBJECTS = "对象(O):";
public static final String SELECT_ALL = "全选(S)";
public static final String DESELECT_ALL = "全部不选(U)";
public static final String COMPRESS_BUTTON = "压缩(M)...";
public static final String COMPRESS_PICTURES = "压缩图片";
public static final String APPLY_TO = "应用于";
public static final String SELECTED_PICTURES = "选中的图片(S)";
public static final String ALL_PICTURES_IN_DOCUMENT = "文档中的所有图片(A)";
public static final String OPTIONS = "选项";
public static final String COMPRESS = "压缩(C)";
public static final String DELETE_CROPPED_AREAS = "删除图片的裁剪区域(D)";
/**
 * The full-width quote marks sit inside the literal itself rather than coming from LEFT_QUOTE or
 * RIGHT_QUOTE in InsertObjectStrings.
 */
public static final String COMPRESS_WARNING = "“压缩图片”命令可能会降低图片的质量。是否应用图片优化？";
public static final String APPLY = "应用(A)";
public static final String ALT_TEXT = "可选文字";
/**
 * Adds a letter and colon to ALT_TEXT; ALT_TEXT_DESCRIPTION is a full paragraph ending in a full
 * stop, unlike the fragment-style labels.
 */
public static final String ALT_TEXT_LABEL = "可选文字(A):";
public static final String ALT_TEXT_DESCRIPTION = "Web 浏览器在加载图片或图片丢失时用可选文字来显示。网站搜索引擎可利用可选文字来帮助查找网页。可选文字还可用来帮助残障人士。";
public static final String AUTHOR = "作者:";
public static final String TIME = "时间:";
public static final String PICTURE_POSITION = "图片位置";
public static final String CROP_POSITION = "裁剪位置";
public static final String OFFSET_X = "偏移量 X(X):";
public static final String OFFSET_Y = "偏移量 Y(Y):";
public static final String CROP_WIDTH = "宽度(I):";
public static final String CROP_HEIGHT = "高度(G):";
public static final String DEGREE = "°";
public static final String ROW_ORDER = "行顺序";

} // END Interface - ObjectFormatStrings
