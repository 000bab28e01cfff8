/*
 * Provides the link manager dialog's title, its source-file labels, its action button texts and
 * the three document type names shown for a link, all as interface constants.
 */
package app.find.labels;

/**
 * LinkManager 相关字符串常量。
 * 涉及链接管理器对话框的布局和操作。
 */
public interface LinkManagerStrings {
    public static final String linkManagerTitle = "链接管理器";
    public static final String sourceFileLabel = "源文件(S):";
    public static final String projectLabel = "项目";
    public static final String typeLabel = "类型";
    public static final String selectedLinkSourceInfo = "所选链接的源信息";
    public static final String sourceFileColon = "源文件:";
    public static final String itemsInFile = "文件中的项目:";
    public static final String linkTypeLabel = "链接类型:";

    // ── Action buttons ──
    public static final String gotoTarget = "定位到目标(G)";
    public static final String openSourceMenu = "打开源(O)";
    public static final String breakLinkButton = "断开链接(B)";

    // ── Type values ──
    public static final String worksheetType = "工作表";
    public static final String documentType = "文档";
    public static final String slideType = "幻灯片";
}
