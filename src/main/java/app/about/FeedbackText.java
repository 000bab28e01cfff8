package app.about;

/**
 * Feedback dialog text constants.
 */
public interface FeedbackText {

    // Title text
    String TITLE = "\u95ee\u9898\u53cd\u9988"; // "问题反馈"
    /**
     * TITLE_COLON, CONTACT_LABEL and ATTACHMENT_LABEL are measured by FormulaInputDialog to size
     * its layout, so changing their text changes that dialog's computed widths.
     */
    String TITLE_COLON = "\u95ee\u9898\u53cd\u9988\uff1a"; // "问题反馈："
    /**
     * Comments beside each constant show the decoded text; keep them in step when the escapes
     * change.
     */
    String GREETING = "\u60a8\u597d\uff0c\u6b22\u8fce\u60a8\u7ed9\u6211\u4eec\u63d0\u51fa\u4f7f\u7528\u4e2d\u9047\u5230\u7684\u95ee\u9898\u6216\u5efa\u8bae\uff01"; // "您好，欢迎您给我们提出使用中遇到的问题或建议！"
    String REQUIRED_MARK = "*\u5fc5\u586b"; // "*必填"
    String CONTACT_LABEL = "\u8054\u7cfb\u65b9\u5f0f\uff1a"; // "联系方式："
    String ATTACHMENT_LABEL = "\u9644\u4ef6\uff1a"; // "附件："
    String ADD_ATTACHMENT = "\u6dfb\u52a0\u9644\u4ef6"; // "添加附件"
    String SUBMIT = "\u63d0\u4ea4"; // "提交"
}
