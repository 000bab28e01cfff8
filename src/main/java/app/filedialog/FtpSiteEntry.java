/*
 * Holds one row of the search conditions: whether it joins the previous row by "or", the
 * attribute, the condition and an optional value. toString joins these into the row's text.
 */
package app.filedialog;

/**
 * 查找对话框中的一行条件：属性、条件与值，以及它与上一行是“或”还是“且”。
 */
public class FtpSiteEntry {

	/** 与上一行是否为“或” */
	private final boolean orCondition;

	/** 属性，如“文件名” */
	private final String site;

	/** 条件，如“包含” */
	private final String detail;

	/** 值；没有值时为 null */
	private final Object extra;

	public FtpSiteEntry(boolean orCondition, String site, String detail, Object extra) {
		this.orCondition = orCondition;
		this.site = site;
		this.detail = detail;
		this.extra = extra;
	}

	public String getSite() {
		return site;
	}

	public String getDetail() {
		return detail;
	}

	public Object getExtra() {
		return extra;
	}

	public boolean isOrCondition() {
		return orCondition;
	}

	@Override
	public String toString() {
		// The "or" word leads only for or-rows, and a null value adds nothing after the condition.
		return (orCondition ? "或 " : "") + site + " " + detail + (extra == null ? "" : " " + extra);
	}
}
