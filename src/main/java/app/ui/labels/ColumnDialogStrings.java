package app.ui.labels;

/**
 * ColumnDialogStrings interface provides the UI strings for the column dialog,
 * which configures document column layouts.
 */
public interface ColumnDialogStrings {
    /**
     * Main column dialog title, displays as "Columns"
     */
    String columnsLabel = "分栏";

    /**
     * Group label for preset formats in the column dialog, displays as "Presets"
     */
    String presetFormat = "预设格式";

    /**
     * Preset for one column, displays as "One(O)"
     */
    String oneOption = "一(O)";

    /**
     * Preset for two columns, displays as "Two(W)"
     */
    String twoOption = "二(W)";

    /**
     * Preset for three columns, displays as "Three(T)"
     */
    String threeOption = "三(T)";

    /**
     * Preset "Left", displays as "Left(L)"
     */
    String leftOption = "左(L)";

    /**
     * Preset "Right", displays as "Right(R)"
     */
    String rightOption = "右(R)";

    /**
     * Label for number of columns, displays as "Number of columns(N):"
     */
    String columnCountLabel = "栏数(N):";

    /**
     * Title for width and spacing section, displays as "Width and Spacing"
     */
    String widthAndSpacing = "宽度和间距";

    /**
     * Header for column number, displays as "Column number(C):"
     */
    String columnNumberLabel = "栏号(C):";

    /**
     * Header for column width, displays as "Width(I):"
     */
    String widthLabel = "宽度(I):";

    /**
     * Header for column spacing, displays as "Spacing(S):"
     */
    String spacingLabel = "间距(S):";

    /**
     * Title for the column preview area, displays as "Preview"
     */
    String previewLabel = "预览";

    /**
     * Checkbox label for a dividing line between columns, displays as "Line between(B)"
     */
    String dividerLine = "分隔线(B)";

    /**
     * Checkbox label for equal column width option, displays as "Equal column width(E)"
     */
    String equalColumnWidth = "相等栏位宽度(E)";

    /**
     * Second "Left" label, displays as "Left(L)"
     */
    String leftLabel = "左(L)";

    /**
     * Second "Right" label, displays as "Right(R)"
     */
    String rightLabel = "右(R)";

    /**
     * Option for starting a new column, displays as " Start new column(U)"
     */
    String startNewColumn = " 开始新栏(U)";

    /**
     * Label for apply to scope selection, displays as "Apply to(A):"
     */
    String applyToLabel = "应用于(A):";

    /**
     * Scope option for whole document, displays as "Whole document"
     */
    String wholeDocument = "整篇文档";

    /**
     * Scope option after insertion point, displays as "After insertion point"
     */
    String afterInsertionPoint = "插入点之后";

    /**
     * Scope option for current section, displays as "This section"
     */
    String thisSection = "本节";

    /**
     * Scope option for selected text, displays as "Selected text"
     */
    String selectedTextLabel = "所选文字";

    /**
     * Scope option for selected sections, displays as "Selected sections"
     */
    String selectedSection = "所选节";

    /**
     * Checkbox label for right-to-left column layout, displays as "Right to left(H)"
     */
    String rightToLeft = "从右向左(H)";
}
