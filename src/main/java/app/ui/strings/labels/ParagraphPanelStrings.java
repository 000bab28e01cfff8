/*
 * Groups Chinese labels for a paragraph formatting dialog, covering alignment, indentation and
 * spacing, line spacing, pagination, Chinese typography, text alignment and direction. It also
 * holds three integer widths. Several later entries repeat earlier text under an Alt name, and
 * many labels appear both with and without a parenthesised letter, such as spacing and
 * spacingLabel.
 */
package app.ui.strings.labels;

/** Labels for the paragraph formatting dialog. */
public interface ParagraphPanelStrings {
    // Titles & headers
    String paragraphLayout = "段落布局";
    String tabStopsMenu = "制表位(T)...";

    // Dialog tabs
    String paragraph = "段落";
    String indentAndSpacing = "缩进和间距";
    String linebreakAndPagination = "换行和分页";

    // Generic
    String general = "常规";
    String alignLeft = "左对齐";
    String alignCenter = "居中";
    String alignRight = "右对齐";
    String alignJustify = "两端对齐";
    String alignDistributed = "分散对齐";
    String leftLabel = "左(L)";
    String rightLabel = "右(R)";
    String left = "左";
    String right = "右";

    // Spacing & indentation
    String beforeParagraph = "段前";
    String beforeText = "文本之前(R)";
    String afterParagraph = "段后";
    String lineSpacingLabel = "行距:";
    String indentLabel = "缩进:";
    String spacingLabel = "间距:";
    String spacing = "间距";
    String alignmentMode = "对齐方式(G)";
    String outlineLevel = "大纲级别(O)";
    String indent = "缩进";
    String bodyText = "正文";
    /**
     * level1 to level9 name outline levels one to nine in order and are listed after bodyText.
     */
    String level1 = "第一级";
    String level2 = "第二级";
    String level3 = "第三级";
    String level4 = "第四级";
    String level5 = "第五级";
    String level6 = "第六级";
    String level7 = "第七级";
    String level8 = "第八级";
    String level9 = "第九级";
    String pageBreak = "分页";
    /**
     * Parenthesised none without the leading spaces used in FileMenuStrings.none.
     */
    String none = "(无)";
    String firstLineIndent = "首行缩进";
    String hangingIndent = "悬挂缩进";
    String specialFormat = "特殊格式(S)";
    String measureValue = "度量值(Y)";
    /**
     * The text refers to adjusting the right indent when a document grid is defined, while
     * alignGrid refers to aligning to that grid.
     */
    String snapToGrid = "如果定义了文档网格，则自动调整右缩进(D)";
    String beforeBtn = "段前(B)";
    String afterBtn = "段后(E)";

    // Line spacing options
    String singleSpacing = "单倍行距";
    /**
     * singleSpacing, oneHalfSpacing and doubleSpacing are presets of 1, 1.5 and 2 lines. They are
     * followed by the minimum, exactly and multiple labels.
     */
    String oneHalfSpacing = "1.5 倍行距";
    String doubleSpacing = "两倍行距";
    String minimum = "最小值";
    String exactly = "固定值";
    String multiple = "多倍行距";
    String lineSpacingN = "行距(N)";
    String atValue = "设置值(A)";

    // Grid options and preview
    String noSpaceSameStyle = "在相同样式的段落间不添加空格(M)";
    String alignGrid = "如果定义了文档网格，则对齐网格(W)";
    String preview = "预览";

    // Pagination options
    String widowControl = "孤行控制(W)";
    String keepWithNext = "与下段同页(X)";
    String keepLinesTogether = "段中不分页(K)";
    String pageBreakBefore = "段前分页(B)";
    String suppressLineNumbers = "取消行号(S)";
    String suppressHyphens = "取消断字(D)";

    // Chinese typography
    String chineseLayout = "中文版式";
    String lineBreak = "换行";
    String allowWordBreak = "允许西文在单词中间换行(W)";
    String allowPunctOverhang = "允许标点溢出边界(N)";
    String characterSpacing = "字符间距";
    String compressFirstLinePunct = "允许行首标点压缩(C)";
    String adjustCjkLatinSpacing = "自动调整中文与西文的间距(E)";
    String adjustCjkDigitSpacing = "自动调整中文与数字的间距(S)";

    // Text alignment
    String textAlignLabel = "文本对齐方式(A):";
    String optionsButton = "选项(O)...";
    /**
     * These are vertical choices, top, center, baseline and bottom. alignCenterV holds different
     * text from the horizontal alignCenter.
     */
    String alignTop = "顶端对齐";
    String alignCenterV = "居中对齐";
    String alignBaseline = "基线对齐";
    String alignBottom = "底端对齐";
    String auto = "自动";
    String integrated = "集成";
    String innovative = "创新";

    /**
     * These are the only non-String constants here, ordered large 17, medium 15 and small 11.
     */
    int widthLarge = 17;
    int widthMedium = 15;
    int widthSmall = 11;

    // Find/replace, Asian typography and text direction options
    String findParagraph = "查找段落";
    String replaceParagraph = "替换段落";
    /**
     * From here most Alt constants repeat earlier text exactly; for example, allowWordBreakAlt
     * equals allowWordBreak. textAlignLabelAlt differs from textAlignLabel only by dropping the
     * trailing colon.
     */
    String keepWithNextAlt = "与下段同页(X)";
    String firstLastCharControl = "按中文习惯控制首尾字符(U)";
    String allowWordBreakAlt = "允许西文在单词中间换行(W)";
    String allowPunctOverhangAlt = "允许标点溢出边界(N)";
    String characterSpacingAlt = "字符间距";
    String compressFirstLinePunctAlt = "允许行首标点压缩(C)";
    String adjustCjkLatinSpacingAlt = "自动调整中文与西文的间距(E)";
    String adjustCjkDigitSpacingAlt = "自动调整中文与数字的间距(S)";
    String textAlignLabelAlt = "文本对齐方式(A)";
    String directionLabel = "方向:";
    String rightToLeft = "从右向左(H)";
    String leftToRight = "从左向右(F)";
    String syllableBreak = "按音节断行(Y)";
    String stretchCharMode = "拉长字符模式(M)";
}
