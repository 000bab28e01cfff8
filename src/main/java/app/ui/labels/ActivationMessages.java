package app.ui.labels;

/**
 * ActivationMessages class contains the user-facing messages related to activation,
 * trial usage, product authorization and upgrade notifications.
 */
public class ActivationMessages {
    /**
     * Welcome message shown on the activation page.
     */
    public static String welcomeMessage = "欢迎使用示例办公";

    /**
     * Activation instructions shown on the authorization interface,
     * displays as "Please select the authorization file through the \"Browse\" command, then click \"Activate\" to complete product authorization."
     */
    public static String activationInstructions = "请通过“浏览”命令选择授权文件后，点击“激活”完成产品授权。";

    /**
     * Label for activate button on the authorization interface,
     * displays as "Activate"
     */
    public static String activateButton = "激活";

    /**
     * Label for browse button on the authorization interface,
     * displays as "Browse(B)"
     */
    public static String browseButton = "浏览(B)";

    /**
     * Error message shown when product authorization encounters an exception,
     * displays as "Your product authorization has an exception."
     */
    public static String activationErrorMessage = "您的产品授权存在异常。";

    /**
     * Message shown when hardware device changes and re-authorization is needed,
     * displays as "If you adjusted your hardware device, you need to reapply for the authorization file. "
     */
    public static String hardwareChangeMessage = "若您调整过您的硬件设备，则需要重新申请授权文件。   ";

    /**
     * Thank you message for the trial version.
     */
    public static String thanksMessage = "感谢您使用示例办公 体验版!";

    /**
     * Message shown when the trial period has expired, suggesting the
     * "Upgrade to Full Version" command.
     */
    public static String trialExpiredMessage = "欢迎使用示例办公 体验版！您的试用期已到期，可选择“升级为正式版”命令进行升级。";

    /**
     * Message prefix shown during trial period, followed by the remaining days.
     */
    public static String trialRemainingPrefix = "欢迎使用示例办公 体验版！您的试用期还剩 ";

    /**
     * Message suffix shown during trial period indicating selection options,
     * displays as " days, you can select the \"OK\" command to continue using it, or select"
     */
    public static String trialRemainingSuffix = " 天，可选择“确定”命令继续使用，或选择";

    /**
     * Instruction shown for upgrading product to full version,
     * displays as "“Upgrade to Full Version” command for an upgrade."
     */
    public static String upgradeInstruction = "“升级为正式版”命令进行产品升级。";

    /**
     * Label for upgrade to full version button,
     * displays as "Upgrade to Full Version"
     */
    public static String upgradeButton = "升级为正式版";

    /**
     * Label for product activation dialog title,
     * displays as "Product Authorization"
     */
    public static String productActivation = "产品授权";
}
