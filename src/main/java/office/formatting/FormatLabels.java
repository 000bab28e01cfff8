package office.formatting;

/**
 * Names that the format dialogs list and compare with what the document holds.
 */
public final class FormatLabels {

	private FormatLabels() {
	}

	/** The built-in heading styles; the position of a name is its outline level less one. */
	public static final String[] headingNames = {
		"标题 1", "标题 2", "标题 3", "标题 4", "标题 5", "标题 6", "标题 7", "标题 8", "标题 9"
	};

	/**
	 * The names of the built-in styles of the text documents, in the order of their built-in
	 * indexes: "正文" first. A user style may not take one of them.
	 */
	public static final String[] styleNames = {
		"正文", "标题 1", "标题 2", "标题 3", "标题 4", "标题 5", "标题 6", "标题 7", "标题 8", "标题 9", "索引 1",
		"索引 2", "索引 3", "索引 4", "索引 5", "索引 6", "索引 7", "索引 8", "索引 9", "目录 1", "目录 2", "目录 3",
		"目录 4", "目录 5", "目录 6", "目录 7", "目录 8", "目录 9", "正文缩进", "脚注文本", "批注文字", "页眉", "页脚", "索引标题",
		"题注", "图表目录", "收信人地址", "寄信人地址", "脚注引用", "批注引用", "行号", "页码", "尾注引用", "尾注文本", "引文目录", "宏文本",
		"引文目录标题", "列表", "列表项目符号", "列表编号", "列表 2", "列表 3", "列表 4", "列表 5", "列表项目符号 2", "列表项目符号 3",
		"列表项目符号 4", "列表项目符号 5", "列表编号 2", "列表编号 3", "列表编号 4", "列表编号 5", "标题", "结束语", "签名", "默认段落字体",
		"正文文本", "正文文本缩进", "列表接续", "列表接续 2", "列表接续 3", "列表接续 4", "列表接续 5", "信息标题", "副标题", "称呼", "日期",
		"正文首行缩进", "正文首行缩进 2", "注释标题", "正文文本 2", "正文文本 3", "正文文本缩进 2", "正文文本缩进 3", "文本块", "超链接",
		"已访问的超链接", "要点", "强调", "文档结构图", "纯文本", "电子邮件签名", "普通(网站)", "HTML 缩写", "HTML 地址", "HTML 引文",
		"HTML 代码", "HTML 定义", "HTML 键盘", "HTML 预设格式", "HTML 样本", "HTML 打字机", "HTML 变量", "批注主题",
		"批注框文本", "占位符文本", "无间隔", "列出段落", "引用", "明显引用", "不明显强调", "明显强调", "不明显参考", "明显参考", "书籍标题",
		"书目", "TOC 标题"
	};
}
