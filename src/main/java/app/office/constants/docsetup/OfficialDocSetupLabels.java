/*
 * Supplies the fixed Chinese captions and hints for a document setup form, covering upward,
 * downward or parallel, minutes, order and letter documents. The captions are grouped into header,
 * body and footer sections, plus punctuation and layout settings. Every field of an interface is
 * implicitly public, static and final, so callers read one shared compile-time constant and
 * nothing here can change at run time. Most captions end in a colon, and agencies and signers each
 * get up to three numbered captions.
 */
package app.office.constants.docsetup;

public interface OfficialDocSetupLabels {

    String basicUpward = "基础公文-上行文";
    String basicDownward = "基础公文-下行(平行)文";
    String specificMinutes = "特定公文 — 纪要";

    String copyNumberLabel = "份号：";
    /**
     * Six digits with leading zeros, so the default copy number has a fixed width of six
     * characters.
     */
    String copyNumberDefault = "000001";
    String officialDoc = "公文";
    String retentionLabel = "保密期限:";

    String headerLabel = "版头";
    String urgencyLabel = "紧急程度：";
    String mainRecipientLabel = "主送机关：";
    String issueNumberLabel = "发文字号：";

    // 括号 ﹝ ﹞ 的 Unicode 码位
    String quoteOpen = "'FE5D'";
    /**
     * Like the opening constant above, this holds four hex digits wrapped in apostrophes as text,
     * not the bracket character itself.
     */
    String quoteClose = "'FE5E'";
    String numberSuffix = "号";
    String singleAgency = "单一发文机关";
    String jointAgency = "联合发文机关";
    String agencyCountLabel = "机关个数：";
    String agencyLabel = "发文机关：";
    String agencyOne = "发文机关一：";
    String agencyTwo = "发文机关二：";
    String agencyThree = "发文机关三：";

    String singleSigner = "单一签发人";
    String multipleSigners = "多个签发人";

    String signerCountLabel = "签发人数：";
    String signerOne = "签发人一：";
    String signerTwo = "签发人二：";
    String signerThree = "签发人三：";

    String agencyCodeLabel = "发文机关代字";
    String yearLabel = "年份";
    String serialNumber = "序号";
    String numberSuffix2 = "号";               // 区别于 numberSuffix："号"
    String signerLabel = "签发人：";
    String bodyLabel = "主体";
    String openParen = "(";
    String closeParen = ")";
    String titleLabel = "公文标题：";
    String mainRecipientUnit = "主送单位：";
    String issueDateLabel = "成文日期：";
    String bodyTextLabel = "正文：";
    String importItem = "导入(I)....";

    String noteLabel = "附注：";
    String attachmentLabel = "附件：";
    String attachment1Title = "附件1 标题：";
    String attachment2Title = "附件2 标题：";

    String browse = "浏览";
    String footerLabel = "版记";

    String ccUnitLabel = "抄送单位：";
    String printUnitLabel = "印发单位：";
    String printDateLabel = "印发日期：";

    String officialDocShort = "公文";

    String meetingNumber = "会议编号：";
    String meetingName = "会议名称：";
    String diPrefix = "第";
    String numberWord = "编号";
    String hostUnit = "主办单位：";
    String attendance = "出席:";
    String leave = "请假:";
    String nonVotingAttend = "列席：";
    /**
     * The hint names the full-width comma, not the ASCII comma, as the separator between names,
     * and unitSeparatorHint gives the same rule for units.
     */
    String nameSeparatorHint = "姓名以逗号(，)分隔";

    String securityLabel = "密级：";
    String orderNumberLabel = "令号：";
    String signerPositionLabel = "签发人职务：";
    String orderNumber = "令号";

    String specificOrder = "特定公文-(命)令";
    String specificLetter = "特定公文-(信)函";
    String unitSeparatorHint = "单位间以逗号(，)分隔";

    String docSettings = "公文设置";
    String punctuationSettings = "标点设置";
    String layoutSettings = "排版设置";
    // 排版设置
    String fullBody = "全身";
    String facingPages = "对开";
    String openPage = "开明";
    String nameNoBreak = "特定名称不跨行显示";
    String singleCharNoLine = "单字不成行";
}
