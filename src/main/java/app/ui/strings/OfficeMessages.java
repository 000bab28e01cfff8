package app.ui.strings;

/**
 * Office 相关消息
 */
public interface OfficeMessages {

    /** '示例Office 个人版没有安装帮助系统，请到示例网站下载安装。' */
    String noInstallHelpMessage = "示例Office 个人版没有安装帮助系统，请到示例网站下载安装。";

    /** '示例Office个人版没有安装剪贴画，请到示例网站下载安装。' */
    String noClipartMessage = "示例Office个人版没有安装剪贴画，请到示例网站下载安装。";

    /** '示例Office 个人版没有安装多媒体插件，不支持多媒体内容，请到示例网站下载安装。' */
    String noMultimediaPluginMessage = "示例Office 个人版没有安装多媒体插件，不支持多媒体内容，请到示例网站下载安装。";

    /** 'http://www.office.example/office/person.jsp' */
    String officeUrl = "http://www.office.example/office/person.jsp";
}
