/*
 * Holds fixed choice lists for document header fields: option strings for security level,
 * retention period and urgency, numbered labels for attachments, issuing agencies and signers, and
 * three boxed Integer sequences.
 */
package office.document;

/**
 * Option lists for document header fields.
 */
public interface DocumentOptions {
	/** 密级选项 */
	public final static String[] securityLevels = { "无", "秘密", "机密", "绝密" };

	/** 保密期限选项 */
	public final static String[] retentionPeriods = { "1年", "2年", "3年", "5年", "10年", "20年", "30年", "长期" };

	/** 缓急选项 */
	public final static String[] urgencyLevels = { "特提", "特急", "加急", "平急", "无" };

	/**
	 * Boxed Integer values 1 to 5, the same count as issuingAgencyLabels.
	 */
	public final static Integer[] serialNumbers = { 1, 2, 3, 4, 5 };

	public final static Integer[] attachmentIndices = { 1, 2, 3 };

	/** 附件标签 */
	public final static String[] attachmentLabels = { "附件1：", "附件2：", "附件3：" };

	/** 发文机关标签 */
	public final static String[] issuingAgencyLabels = { "发文机关一:", "发文机关二:", "发文机关三:", "发文机关四:", "发文机关五:" };

	/** 签发人标签 */
	public final static String[] signerLabels = { "签发人一:", "签发人二:", "签发人三:" };

	/**
	 * Starts at 0, unlike serialNumbers and attachmentIndices, which start at 1.
	 */
	public final static Integer[] zeroBasedIndices = { 0, 1, 2, 3 };

}
