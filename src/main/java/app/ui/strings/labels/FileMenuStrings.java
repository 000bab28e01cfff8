/*
 * Holds Chinese labels for a file menu, covering new-document choices, saving a copy, recently
 * accessed entries, help and feedback items, and other formats.
 */
package app.ui.strings.labels;

/** Labels for the file menu. */
public interface FileMenuStrings {

    // New / save / help
    String newDocument = "新建文档";
    String saveCopy = "保存文档副本";
    String help = "帮助";

    // Recently accessed
    String recentlyAccessed = "最近访问";
    /**
     * Begins with two spaces before the parenthesised word for none, unlike
     * ParagraphPanelStrings.none, which has no leading spaces.
     */
    String none = "  (无)";

    // New document types
    String blankText = "空白文字(D)";
    String blankSpreadsheet = "空白表格(S)";
    String blankPresentation = "空白简报(P)";
    String onlineTemplates = "星文在线模板(O)";
    String blankWordDoc = "空白文字处理文档(D)";
    String blankSpreadsheetDoc = "空白电子表格文档(S)";
    String blankPresentationDoc = "空白简报制作文档(P)";
    String blankIntegratedFile = "空白集成文件(I)";

    // Help menu
    String helpMenu = "帮助(H)";
    String onlineMenu = "星文在线(O)";
    String weiboFeedback = "微博反馈(D)...";
    String emailFeedback = "邮件反馈(M)...";
    String issueFeedback = "问题反馈(B)...";
    String onlineUpgrade = "在线升级(U)...";
    String aboutOffice = "关于星文办公(A)...";

    // Additional
    String otherFormats = "其他格式(O)...";
}
