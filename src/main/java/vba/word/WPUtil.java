package vba.word;

import java.math.BigDecimal;

import vba.office.OfficeBaseImpl;

/**
 * Helpers of the text-document macro objects.
 */
public class WPUtil {

	private WPUtil() {
	}

	/**
	 * Rounds half up to the given number of decimals (2.345 to 2 gives 2.35).
	 */
	public static double round(double value, int decimals) {
		return new BigDecimal(Double.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * @return the document an object of the model belongs to, found up its parents, or null
	 */
	public static Document getDocument(Object object) {
		while (object instanceof OfficeBaseImpl && !(object instanceof Document)) {
			object = ((OfficeBaseImpl) object).getParent();
		}
		return object instanceof Document ? (Document) object : null;
	}

	/**
	 * Whether text from start to end lies in a protected area of the document; with a negative
	 * start, whether the document has any protected area.
	 */
	public static boolean isProtected(Document doc, long start, long end) {
		if (doc == null) {
			return false;
		}
		Range[] areas = doc.getProtectedArea();
		if (start < 0) {
			return areas.length > 0;
		}
		for (int i = 0; i < areas.length; i++) {
			long from = areas[i].getStart();
			long to = areas[i].getEnd();
			if (start < to && (end > from || start >= from)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks the document of the object as changed, so it asks to be saved.
	 */
	public static void mustSave(Object object) {
		Document doc = getDocument(object);
		if (doc != null) {
			doc.setSaved(false);
		}
	}

	/**
	 * Shading percentages of the document's patterns 2 to 24, in tenths of a percent, as the
	 * macro texture indexes give them.
	 */
	private static final int[] TEXTURE_PERCENTS = { 50, 100, 125, 150, 200, 250, 300, 350, 375,
			400, 450, 500, 550, 600, 625, 650, 700, 750, 800, 850, 875, 900, 950 };

	/**
	 * The document's stripe and cross patterns, each at the place of its macro texture index
	 * (-1 dark horizontal to -12 diagonal cross).
	 */
	private static final int[] TEXTURE_STRIPES = { 36, 35, 27, 28, 57, 53, 32, 31, 25, 26, 55, 59 };

	/**
	 * @return the macro texture index (WdTextureIndex) of a shading pattern of the document: 0
	 *         none, 1000 solid, a percentage in tenths, or -1 to -12 for stripes and crosses
	 */
	public static int getMSTextureIndexFromYozo(int pattern) {
		if (pattern == 1) {
			return 1000;
		}
		if (pattern >= 2 && pattern < 2 + TEXTURE_PERCENTS.length) {
			return TEXTURE_PERCENTS[pattern - 2];
		}
		for (int i = 0; i < TEXTURE_STRIPES.length; i++) {
			if (TEXTURE_STRIPES[i] == pattern) {
				return -1 - i;
			}
		}
		return 0;
	}

	/**
	 * @return the document's shading pattern for a macro texture index; a percentage the document
	 *         lacks takes the next pattern up, as a file's shading percentage does when read
	 */
	public static int getYozoTextureIndexFromMS(int texture) {
		if (texture >= 1000) {
			return 1;
		}
		if (texture < 0) {
			return texture >= -TEXTURE_STRIPES.length ? TEXTURE_STRIPES[-1 - texture] : 0;
		}
		int percent = Math.min(texture / 10, 95);
		if (percent < 1) {
			return 0;
		}
		return (percent + 4) / 5 + (percent + 35) / 25;
	}

	/**
	 * The document's names of the built-in styles, by built-in index; an empty entry is one the
	 * document lacks. The macro constant of a built-in style (WdBuiltinStyle) is -1 - index.
	 */
	private static final String[] BUILTIN_STYLE_NAMES = {
		"正文", "标题 1", "标题 2", "标题 3", "标题 4", "标题 5", "标题 6", "标题 7",
		"标题 8", "标题 9", "索引 1", "索引 2", "索引 3", "索引 4", "索引 5", "索引 6",
		"索引 7", "索引 8", "索引 9", "目录 1", "目录 2", "目录 3", "目录 4", "目录 5",
		"目录 6", "目录 7", "目录 8", "目录 9", "正文缩进", "脚注文本", "批注文字", "页眉",
		"页脚", "索引标题", "题注", "图表目录", "收信人地址", "寄信人地址", "脚注引用", "批注引用",
		"行号", "页码", "尾注引用", "尾注文本", "引文目录", "宏文本", "引文目录标题", "列表",
		"列表项目符号", "列表编号", "列表 2", "列表 3", "列表 4", "列表 5", "列表项目符号 2", "列表项目符号 3",
		"列表项目符号 4", "列表项目符号 5", "列表编号 2", "列表编号 3", "列表编号 4", "列表编号 5", "标题", "结束语",
		"签名", "默认段落字体", "正文文本", "正文文本缩进", "列表接续", "列表接续 2", "列表接续 3", "列表接续 4",
		"列表接续 5", "信息标题", "副标题", "称呼", "日期", "正文首行缩进", "正文首行缩进 2", "注释标题",
		"正文文本 2", "正文文本 3", "正文文本缩进 2", "正文文本缩进 3", "文本块", "超链接", "已访问的超链接", "要点",
		"强调", "文档结构图", "纯文本", "电子邮件签名", "", "", "普通(网站)", "HTML 缩写",
		"HTML 地址", "HTML 引文", "HTML 代码", "HTML 定义", "HTML 键盘", "HTML 预设格式", "HTML 样本", "HTML 打字机",
		"HTML 变量"
	};

	/**
	 * @return the document's name of the built-in style of a macro constant (-1 normal, -2 to -10
	 *         headings 1 to 9, down to -105), or null where the document has no such style
	 */
	public static String convertStyleIndexFormMs2Yozo(int index) {
		int i = -1 - index;
		if (i < 0 || i >= BUILTIN_STYLE_NAMES.length || BUILTIN_STYLE_NAMES[i].length() == 0) {
			return null;
		}
		return BUILTIN_STYLE_NAMES[i];
	}
}
