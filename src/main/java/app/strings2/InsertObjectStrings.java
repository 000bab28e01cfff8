/*
 * Holds Chinese UI text for inserting, converting and iconizing objects, plus font,
 * picture-loading and property-list captions, as implicitly public static final constants with no
 * methods or state. Each literal is a compile-time constant copied into the classes that read it,
 * so a changed value shows only after those classes are rebuilt.
 */
package app.strings2;

// UI labels for inserting and converting objects, plus font and property list labels.
public interface InsertObjectStrings {

public static final String INSERT_OBJECT = "插入对象"; // Insert Object
public static final String CONVERT = "转换";
public static final String RESULT = "结果";
public static final String CURRENT_TYPE = "当前类型:";
public static final String CHANGE_ICON = "更改图标(I)";
public static final String CONVERT_TO = "转换为(V):";
/**
 * These fragments carry no full stop, and only ICON_SUFFIX and PICTURE_SUFFIX end in "。", so text
 * joined from these pieces ends properly only when one of those two comes last.
 */
public static final String CONVERT_SELECTED = "将选中的";
public static final String PERMANENTLY_CHANGE_TO = "永久更改为";
public static final String TYPE_OBJECT = "类型的对象";
public static final String AND = "并";
public static final String DISPLAY_AS = "显示为";
public static final String ICON_SUFFIX = "图标。";
public static final String PICTURE_SUFFIX = "图片。";
public static final String LEFT_QUOTE = "“";
public static final String RIGHT_QUOTE = "”";
public static final String CREATE_NEW = "新建";
public static final String CREATE_FROM_FILE = "从文件创建";
public static final String OLE_OBJECT = "OLE 对象";
public static final String BROWSE = "浏览";
/**
 * Both prefixes end with an opening quote mark and OBJECT_SUFFIX begins with the closing one, so a
 * type name placed between a prefix and OBJECT_SUFFIX appears quoted; adding LEFT_QUOTE or
 * RIGHT_QUOTE there as well would double the marks.
 */
public static final String INSERT_NEW_PREFIX = "在您的文档中插入一个新“";
public static final String INSERT_NEW_AS_ICON_PREFIX = "在您的文档中以图标形式插入一个新“";
public static final String INSERT_FILE_CONTENTS_HINT = "将文件内容插入到文档，然后可以调用创建此文件的应用程序进行编辑。";
public static final String INSERT_FILE_ICON_HINT = "在文档中插入代表文件内容的图标。";
public static final String DESCRIPTION = "说明";
public static final String OBJECT_SUFFIX = "”对象。";
public static final String OBJECT_TYPE = "对象类型(O):";
public static final String DISPLAY_AS_ICON = "显示为图标(A)";
public static final String CHANGE_ICON_BUTTON = "更改图标(I)...";
public static final String CHANGE_ICON_TITLE = "更改图标";
public static final String ICON_FILE = "图标文件";
public static final String ICON = "图标(I):";
public static final String CAPTION = "题注(C):";
public static final String FILE_NAME = "文件名:";
public static final String FILE_NAME_LABEL = "文件名(N):";
public static final String BROWSE_BUTTON = "浏览(B)...";
public static final String OFFICE_SUITE = "示例办公套件";
public static final String WORKSHEET = "工作表";
public static final String DOCUMENT = "文档";
public static final String SLIDE = "幻灯片";
public static final String CHART = "图表";
public static final String PALETTE = "调色板";
public static final String SYSTEM = "系统";
public static final String FONT = "字体";
public static final String FONT_STYLE = "字形(Y):";
public static final String EFFECTS = "效果";
public static final String STRIKETHROUGH = "删除线(K)";
public static final String UNDERLINE = "下划线(U)";
public static final String PREVIEW = "示例";
public static final String FONT_SIZE = "字号(S):";
public static final String SAMPLE_TEXT = "集成创新 AaBbCc";
public static final String LOAD_PICTURE = "加载图片";
public static final String EMPTY = "(空)";
public static final String PROPERTIES = "属性";
public static final String ABOUT = "(关于)";
public static final String NAME = "(名称)";
/**
 * Parenthesized here, unlike ObjectFormatStrings.CUSTOM; a class implementing both interfaces must
 * qualify CUSTOM and PROPERTIES, because a simple name shared by two inherited fields is ambiguous
 * and does not compile.
 */
public static final String CUSTOM = "(自定义)";
public static final String ALPHABETIC = "按字母序";
public static final String CATEGORIZED = "按分类序";
public static final String OBJECT_OPTION = " 对象(O)";

} // END Interface - InsertObjectStrings
