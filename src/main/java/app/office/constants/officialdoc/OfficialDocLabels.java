/*
 * Names the parts of an electronic official document as Chinese constants: the header, body and
 * footer sections and the elements inside each, table and figure parts, security levels, date
 * characters, urgency levels and editor actions. Several values are name patterns or prefixed
 * variants of the same element, so related entries differ only by a prefix or suffix.
 */
package app.office.constants.officialdoc;

/**
 * 公文标签常量
 *
 */
public interface OfficialDocLabels {

    // 公文字体
    String officialFont = "公文体";

    // 公文模块标签
    String electronicDoc = "电子公文";
    String versionNumber = "版本号";
    String docMark = "公文标识";
    String docType = "文种";
    String outlineLevel = "大纲级别";
    String docHeader = "版头";
    String docBody = "主体";
    String docFooter = "版记";
    String copyNumber = "份号";
    String securityAndRetention = "密级和保密期限";
    String securityLevel = "密级";
    String retentionPeriod = "保密期限";
    String urgency = "紧急程度";
    String issuingAgencyMark = "发文机关标志";
    String issuingAgencyName = "发文机关名称";
    String mark = "标志";
    String minutesMark = "纪要标志";
    String issueNumber = "发文字号";
    String agencyCode = "发文机关代字";
    String year = "年份";
    String issueSequence = "发文顺序号";
    String signer = "签发人";
    String signerName = "签发人姓名";
    String extensionElement = "扩展要素";
    String title = "标题";
    String mainRecipient = "主送机关";
    String bodyText = "正文";
    String paragraph = "段落";
    String attachments = "附件";
    String issuerSignature = "发文机关或签发人署名";
    String issuingAgencySignature = "发文机关署名";
    String officialSeal = "公章";
    String signerTitle = "签发人职务";
    String signatureSeal = "签名章";
    String issueDate = "成文日期";
    String attachmentNote = "附件说明";
    String naturalParagraph = "自然段";
    String table = "表";
    String row = "行";
    String cell = "单元格";
    String tableOrder = "表序";
    String tableTitle = "表题";
    String figure = "图";
    String figureFileName = "图文件名";
    String figureOrder = "图序";
    String figureTitle = "图题";
    String attachmentName = "附件名称";
    String note = "附注";
    String issuerStamp = "发文机关印章";
    String tableNote = "表说明";
    String figureInfo = "图信息";
    String fileName = "文件名";
    String figureNote = "图说明";
    /**
     * Carries the footer section prefix, so the footer's recipient entry differs from
     * mainRecipient, which has the same base text.
     */
    String footerMainRecipient = "版记_主送机关";
    String ccAgency = "抄送机关";
    String printAgencyAndDate = "印发机关和印发日期";
    String printAgency = "印发机关";
    String printDate = "印发日期";
    String barcode = "条码";
    String signerSignatureSeal = "签发人签名章";
    String attachmentTitle = "附件_标题";
    /**
     * Attachment title and body each come in three spellings: joined, with an underscore, and with
     * the FJ prefix.
     */
    String fjTitle = "FJ_标题";
    String attachmentHeading = "附件标题";
    String attachmentBody = "附件正文";
    String attachmentBodyAlt = "附件_正文";
    String fjBody = "FJ_正文";
    String tableGrid = "表格";
    /**
     * The letters m, n, i, j and k in these names are stored as literal text, and nothing in this
     * interface replaces them with numbers.
     */
    String tableMn = "表格_m_n";
    String tableParagraphIjk = "表格自然段_m_n_i_j_k";
    String tableOrderMn = "表序_m_n";
    String tableTitleMn = "表题_m_n";
    String figureMn = "图_m_n";
    String figureFileNameN = "图文件名_n";
    String figureOrderMn = "图序_m_n";
    String figureTitleMn = "图题_m_n";

    // 密级
    String topSecret = "绝密";
    /**
     * Together with topSecret, these three run from the highest classification to the lowest.
     */
    String secret = "机密";
    String confidential = "秘密";
    // 日期字符
    String yearChar = "年";
    /**
     * These follow the year, month and day numbers when a date is written out in Chinese, starting
     * with yearChar above.
     */
    String monthChar = "月";
    String dayChar = "日";
    // 紧急程度
    String specialUrgent = "特提";
    String urgent = "特急";
    String expedited = "加急";
    String normalUrgent = "平急";
    // 印发
    String printIssue = "印发";

    String semanticTree = "语义树";
    String outline = "大纲";
    String insertHandSignature = "插入手写签批";
    String eraseHandSignature = "擦除手写签批";
    String saveAsOfd = "另存为 OFD 文件...";
}
