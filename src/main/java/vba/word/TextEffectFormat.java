package vba.word;

import app.core.shape.LineChain;

import vba.office.OfficeBaseImpl;

/**
 * TextEffectFormat 对象
 * 
 */
public class TextEffectFormat extends OfficeBaseImpl {
	private static final short clsid = 234;
	/**
	 * Every call that reaches the text effect itself goes to this object, so it must not be null
	 * once any of those methods runs.
	 */
	LineChain mTextEffectFormat;
	/**
	 * Kept only on this wrapper and never passed to mTextEffectFormat, so the value lasts only as
	 * long as this instance and starts at 0.
	 */
	private int kernedPairs;
	/**
	 * Like kernedPairs, stored only here with a default of 0; the shape's own vertical flag is the
	 * separate toggleVerticalText path.
	 */
	private int rotatedChars;

	public TextEffectFormat(Application mApplication, Object mParent, LineChain mTextEffectFormatImpl) {
		super(mApplication, mParent);
		mTextEffectFormat = mTextEffectFormatImpl;
	}

	/**
	 * 设置对齐方式
	 * 
	 * @param alignment WdParagraphAlignment 类型，可取的值为 1，2，3，4
	 */
	public void setAlignment(int alignment) {
		// The type array has to match the Impl signature exactly, primitive int and not Integer,
		// or the lookup by name in invoke() will not find setAlignmentImpl.
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(alignment);
		invoke(TextEffectFormat.this, "setAlignmentImpl", parameterTypes, args);
	}

	/**
	 * Maps the VBA alignment code to an internal value, but the result stays in a local and
	 * nothing is written to mTextEffectFormat.
	 */
	public void setAlignmentImpl(int alignment) {
		writeLog("TextEffectFormat::setAlignment" + "(" + alignment + ")");
		// 映射后的值暂未应用到文本效果
		int alignment2 = 0;
		// Codes 1, 2 and 3 map to themselves; 5 and any other code, 4 included, map to 4.
		switch (alignment) {
		case 1:
			alignment2 = 1;
			break;
		case 2:
			alignment2 = 2;
			break;
		case 3:
			alignment2 = 3;
			break;
		case 5:
			alignment2 = 4;
			break;
		default:
			alignment2 = 4;
			break;
		}
	}

	/**
	 * 获得对齐方式
	 * 
	 * @return WdParagraphAlignment 类型，可取的值为 1，2，3，4
	 */
	public int getAlignment() {
		// invoke() returns Object, so the cast to Integer relies on getAlignmentImpl returning
		// int, which reflection boxes; changing that return type breaks this cast at run time.
		return ((Integer) invoke(TextEffectFormat.this, "getAlignmentImpl", null, null)).intValue();
	}

	public int getAlignmentImpl() {
		writeLog("TextEffectFormat::getAlignment");
		int alignment = 0;
		// Values 1 to 4 from the LineChain pass through unchanged; anything else reads back as 4.
		switch (mTextEffectFormat.getAlignment()) {
		case 2:
			alignment = 2;
			break;
		case 1:
			alignment = 1;
			break;
		case 3:
			alignment = 3;
			break;
		case 4:
			alignment = 4;
			break;
		default:
			alignment = 4;
			break;
		}
		return alignment;
	}

	/**
	 * 设置 Wige 文本框中文本的字形的加粗设置,此属性的默认值为 false。
	 * 
	 * @param fontBold Long 类型，可取值：-1，0
	 */
	public void setFontBold(int fontBold) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(fontBold);
		invoke(TextEffectFormat.this, "setFontBoldImpl", parameterTypes, args);
	}

	/**
	 * VBA True is -1, so only -1 turns bold on; 0, 1 or any other value turns it off.
	 */
	public void setFontBoldImpl(int fontBold) {
		writeLog("TextEffectFormat::setFontBold" + "(" + fontBold + ")");
		// The comparison is written with the constant first and needs the exact -1, so a VB-style
		// 1 for true is read as false.
		mTextEffectFormat.setBold(-1 == fontBold);
	}

	/**
	 * 返回 Wige 文本框中文本的字形的加粗设置
	 * 
	 * @return Long 类型，可取值：-1，0
	 */
	public int getFontBold() {
		return ((Integer) invoke(TextEffectFormat.this, "getFontBoldImpl", null, null)).intValue();
	}

	public int getFontBoldImpl() {
		writeLog("TextEffectFormat::getFontBold");
		// Converts back to VBA's Long boolean: -1 for true, 0 for false.
		return mTextEffectFormat.isBold() ? -1 : 0;
	}

	/**
	 * 设置 Wige 文本框中文本的字形的斜体设置,默认值为 false。
	 * 
	 * @param fontItalic Long 类型，可取值：-1，0
	 */
	public void setFontItalic(int fontItalic) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(fontItalic);
		invoke(TextEffectFormat.this, "setFontItalicImpl", parameterTypes, args);
	}

	public void setFontItalicImpl(int fontItalic) {
		writeLog("TextEffectFormat::setFontItalic" + "(" + fontItalic + ")");
		// Same rule as setFontBoldImpl: only -1 means italic, every other value clears it.
		mTextEffectFormat.setItalic(-1 == fontItalic);
	}

	/**
	 * 返回 Wige 文本框中文本的字形的斜体设置
	 * 
	 * @return Long 类型，可取值：-1，0
	 */
	public int getFontItalic() {
		return ((Integer) invoke(TextEffectFormat.this, "getFontItalicImpl", null, null)).intValue();
	}

	public int getFontItalicImpl() {
		writeLog("TextEffectFormat::getFontItalic");
		return mTextEffectFormat.isItalic() ? -1 : 0;
	}

	/**
	 * 指定 Wige 文本框中文本的字体
	 * 
	 * @param fontName String 类型，空字符串说明字体未定义 。
	 */
	public void setFontName(final String fontName) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = String.class;
		Object[] args = new Object[1];
		args[0] = fontName;
		invoke(TextEffectFormat.this, "setFontNameImpl", parameterTypes, args);
	}

	/**
	 * The name goes to the LineChain unchanged; this method neither checks it against installed
	 * fonts nor rejects null.
	 */
	public void setFontNameImpl(final String fontName) {
		writeLog("TextEffectFormat::setFontName" + "(" + fontName + ")");
		mTextEffectFormat.setFontName(fontName);
	}

	/**
	 * 返回 Wige 文本框中文本的字体
	 * 
	 * @return String 类型。 如果所有 Wige （不管数量多少 ）都采用相同的字体，则返回该字体；否则返回空字符串
	 */
	public String getFontName() {
		return (String) invoke(TextEffectFormat.this, "getFontNameImpl", null, null);
	}

	public String getFontNameImpl() {
		writeLog("TextEffectFormat::getFontName");
		return mTextEffectFormat.getFontName();
	}

	/**
	 * 指定 Wige 文本框中文本的字号
	 * 
	 * @param fontSize Single 类型
	 */
	public void setFontSize(double fontSize) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = double.class;
		Object[] args = new Object[1];
		args[0] = Double.valueOf(fontSize);
		invoke(TextEffectFormat.this, "setFontSizeImpl", parameterTypes, args);
	}

	/**
	 * Setting a size always drops the fractional part before storing.
	 */
	public void setFontSizeImpl(double fontSize) {
		writeLog("TextEffectFormat::setFontSize" + "(" + fontSize + ")");
		// Casting to int truncates toward zero, so 10.5 is stored as 10 and 10.9 also as 10; a
		// later getFontSize then returns 10.0, not the value that was set.
		mTextEffectFormat.setFontSize((int) fontSize);
	}

	/**
	 * 返回 Wige 文本框中文本的字号
	 * 
	 * @return Single 类型
	 */
	public double getFontSize() {
		return ((Double) invoke(TextEffectFormat.this, "getFontSizeImpl", null, null)).doubleValue();
	}

	public double getFontSizeImpl() {
		writeLog("TextEffectFormat::getFontSize");
		return mTextEffectFormat.getFontSize();
	}

	/**
	 * 控制是否对 Wige 文本框中的文本使用跟踪字距微调。
	 * 
	 * @param kerned Long 类型。允许值为 0（默认值）和 -1
	 */
	public void setKernedPairs(int kerned) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(kerned);
		invoke(TextEffectFormat.this, "setKernedPairsImpl", parameterTypes, args);
	}

	/**
	 * Only updates the local field, so kerning never reaches the rendered text; any int is taken
	 * without checking for -1 or 0.
	 */
	public void setKernedPairsImpl(int kerned) {
		writeLog("TextEffectFormat::setKernedPairs" + "(" + kerned + ")");
		this.kernedPairs = kerned;
	}

	/**
	 * 控制 Wige 文本框中的文本是否已经过字距调整
	 * 
	 * @return Long 类型。-1 表示该文本已经过字距调整，0 表示该文本未经过字距调整
	 */
	public int isKernedPairs() {
		return ((Integer) invoke(TextEffectFormat.this, "isKernedPairsImpl", null, null)).intValue();
	}

	public int isKernedPairsImpl() {
		writeLog("TextEffectFormat::isKernedPairs");
		return kernedPairs;
	}

	/**
	 * 设置 Wige 文本框中的文本的大小写设置
	 * 
	 * @param tracking Long 类型
	 */
	public void setNormalizedHeight(int tracking) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(tracking);
		invoke(TextEffectFormat.this, "setNormalizedHeightImpl", parameterTypes, args);
	}

	/**
	 * Unlike the bold and italic setters, any nonzero value turns the flag on here, so both 1 and
	 * -1 mean true.
	 */
	public void setNormalizedHeightImpl(int tracking) {
		writeLog("TextEffectFormat::setNormalizedHeight" + "(" + tracking + ")");
		// Only 0 clears it, so VBA True (-1) and a plain 1 give the same result.
		mTextEffectFormat.setNormalizedHeight(0 != tracking);
	}

	/**
	 * 返回 Wige 文本框中的文本的大小写设置
	 * 
	 * @return Long 类型。-1（值为 msoTrue）表示所有文本均为大写，0（值为 msoFalse）表示所有文本均为小写
	 */
	public int getNormalizedHeight() {
		return ((Integer) invoke(TextEffectFormat.this, "getNormalizedHeightImpl", null, null)).intValue();
	}

	public int getNormalizedHeightImpl() {
		writeLog("TextEffectFormat::getNormalizedHeight");
		// Reads back as -1 or 0 whatever nonzero value was passed to the setter.
		return mTextEffectFormat.isNormalizedHeight() ? -1 : 0;
	}

	/**
	 * 设置 Wige 形状; 表 1：可用的 wige 形状
	 * 
	 * <table>
	 * <tr>
	 * <th>常量</th>
	 * <th>值</th>
	 * <th>说明</th>
	 * </tr>
	 * <tr>
	 * <td>WdPresetTextEffectShape10</td>
	 * <td>10</td>
	 * <td>扇形形状，符合 "拱形" 预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape11</td>
	 * <td>11</td>
	 * <td>扇形形状，符合 "菱铁矿" 预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape12</td>
	 * <td>12</td>
	 * <td>标记样式形状，适合 "虚下标" 文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape13</td>
	 * <td>13</td>
	 * <td>标记样式形状，符合 "上标" 预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape14</td>
	 * <td>14</td>
	 * <td>标记样式形状，适合 "翼形下标" 文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape15</td>
	 * <td>15</td>
	 * <td>标记样式形状，适合 "翼形上标" 文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape16</td>
	 * <td>16</td>
	 * <td>挥舞形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape17</td>
	 * <td>17</td>
	 * <td>上行文本形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape18</td>
	 * <td>18</td>
	 * <td>碗形形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape19</td>
	 * <td>19</td>
	 * <td>波浪 1</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape1</td>
	 * <td>1</td>
	 * <td>矩形形状，符合 "左倾斜" 预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape20</td>
	 * <td>20</td>
	 * <td>波浪 2</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape21</td>
	 * <td>21</td>
	 * <td>上拱形状，符合 "石膏" 预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape22</td>
	 * <td>22</td>
	 * <td>矩形形状：与平面 12 形相同，但指定了不同的字体和字号</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape23</td>
	 * <td>23</td>
	 * <td>矩形形状：与平面 12 形相同，但指定了不同的字体和字号</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape24</td>
	 * <td>24</td>
	 * <td>矩形形状：与平面 12 形相同，但指定了不同的字体和字号</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape25</td>
	 * <td>25</td>
	 * <td>矩形形状：与平面 12 形相同，但指定了不同的字体和字号</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape26</td>
	 * <td>26</td>
	 * <td>矩形形状：与平面 12 形相同，但指定了不同的字体和字号</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape27</td>
	 * <td>27</td>
	 * <td>矩形形状：与平面 12 形相同，但指定了不同的字体和字号</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape28</td>
	 * <td>28</td>
	 * <td>矩形形状：平 11 形，但文本间距略有不同</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape2</td>
	 * <td>2</td>
	 * <td>倾斜的矩形形状，符合右倾斜的预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape3</td>
	 * <td>3</td>
	 * <td>垂直波形，符合 "垂直波形 1" 预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape4</td>
	 * <td>4</td>
	 * <td>垂直波形，适合 "垂直波形 2" 预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape5</td>
	 * <td>5</td>
	 * <td>拱形，符合 "上拱形" 预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape6</td>
	 * <td>6</td>
	 * <td>拱形，符合 "下拱形" 预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape7</td>
	 * <td>7</td>
	 * <td>圆形，符合 "圆" 预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape8</td>
	 * <td>8</td>
	 * <td>按钮形，适合 "按钮" 预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShape9</td>
	 * <td>9</td>
	 * <td>扇形形状，符合 "扇形" 预设文本效果</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeCascadeDown</td>
	 * <td>304</td>
	 * <td>矩形形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeCascadeUp</td>
	 * <td>305</td>
	 * <td>倾斜的矩形形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeChevronDown</td>
	 * <td>306</td>
	 * <td>按钮窗体控件形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeChevronUp</td>
	 * <td>307</td>
	 * <td>按钮窗体控件形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeCircleCurve</td>
	 * <td>308</td>
	 * <td>文本环绕饼文本框</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeCircleInside</td>
	 * <td>309</td>
	 * <td>封闭形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeCircleOutside</td>
	 * <td>310</td>
	 * <td>圆形形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeDoubleRing</td>
	 * <td>311</td>
	 * <td>双环形形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeFadeDown</td>
	 * <td>312</td>
	 * <td>倾斜的矩形形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeFadeUp</td>
	 * <td>313</td>
	 * <td>矩形形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeInflate</td>
	 * <td>314</td>
	 * <td>吹气形状，其中文本将跟随形状消息线</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeInflateBottom</td>
	 * <td>315</td>
	 * <td>吹气形状，其中文本包装在形状中心线的圆周范围内</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeInflateTop</td>
	 * <td>316</td>
	 * <td>吹气形状，其中文本包装在反转的形状中心线的圆圈周围</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeMixed</td>
	 * <td>-2</td>
	 * <td>各种各样的形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapePlainText</td>
	 * <td>303</td>
	 * <td>矩形形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeStop</td>
	 * <td>317</td>
	 * <td>按钮框形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeTriangleDown</td>
	 * <td>318</td>
	 * <td>倒三角形形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeTriangleUp</td>
	 * <td>319</td>
	 * <td>按钮框形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeWave1</td>
	 * <td>31</td>
	 * <td>倾斜的扇形形状与指定的较小的字体</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeWave2</td>
	 * <td>32</td>
	 * <td>倾斜的扇形形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeWave3</td>
	 * <td>33</td>
	 * <td>扇形形状</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeWave4</td>
	 * <td>34</td>
	 * <td>平直的矩形,但指定了较大的字体</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>WdPresetTextEffectShapeRingInside</td>
	 * <td>314</td>
	 * <td>封闭环形状</td>
	 * </tr>
	 * <tr>
	 * <td>WdPresetTextEffectShapeRingOutside</td>
	 * <td>314</td>
	 * <td>开放循环形状</td>
	 * </tr>
	 * </table>
	 * 
	 * @param shape WdPresetTextEffectShape
	 */
	public void setPresetShape(int shape) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(shape);
		invoke(TextEffectFormat.this, "setPresetShapeImpl", parameterTypes, args);
	}

	/**
	 * The VBA constant is shifted to a zero-based index on write and shifted back by the getter,
	 * so the two methods must change together; -2 (mixed) is stored as -3 without any check.
	 */
	public void setPresetShapeImpl(int shape) {
		writeLog("TextEffectFormat::setPresetShape" + "(" + shape + ")");
		// For example shape 1 becomes index 0 and shape 10 becomes 9.
		mTextEffectFormat.setPresetShape(shape - 1);
	}

	/**
	 * 返回 Wige 文本框的形状设置
	 * 
	 * @return WdPresetTextEffectShape
	 */
	public int getPresetShape() {
		return ((Integer) invoke(TextEffectFormat.this, "getPresetShapeImpl", null, null)).intValue();
	}

	public int getPresetShapeImpl() {
		writeLog("TextEffectFormat::getPresetShape");
		// The reverse of the setter's shift: stored index 0 reads back as shape 1.
		return mTextEffectFormat.getPresetShape() + 1;
	}

	/**
	 * 指定 Wige 艺术文本框中的预设文本效果
	 * 
	 * @param presetTextEffect WdPresetTextEffect
	 */
	public void setPresetTextEffect(int presetTextEffect) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(presetTextEffect);
		invoke(TextEffectFormat.this, "setPresetTextEffectImpl", parameterTypes, args);
	}

	/**
	 * Unlike the preset shape, this value is stored without any shift.
	 */
	public void setPresetTextEffectImpl(int presetTextEffect) {
		writeLog("TextEffectFormat::setPresetTextEffect" + "(" + presetTextEffect + ")");
		mTextEffectFormat.setPresetTextEffect(presetTextEffect);
	}

	/**
	 * 返回指定的 Wige 对象中的预设文本效果
	 * 
	 * @return WdPresetTextEffect
	 */
	public int getPresetTextEffect() {
		return ((Integer) invoke(TextEffectFormat.this, "getPresetTextEffectImpl", null, null)).intValue();
	}

	public int getPresetTextEffectImpl() {
		writeLog("TextEffectFormat::getPresetTextEffect");
		return mTextEffectFormat.getPresetTextEffect();
	}

	/**
	 * 控制是否为 Wige 文本框中的文本设置竖排文字
	 * 
	 * @param rotated Long 类型，可取值：-1，0
	 */
	public void setRotatedChars(int rotated) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = int.class;
		Object[] args = new Object[1];
		args[0] = Integer.valueOf(rotated);
		invoke(TextEffectFormat.this, "setRotatedCharsImpl", parameterTypes, args);
	}

	/**
	 * Stored only on this wrapper; it does not change whether the text is drawn vertically, which
	 * toggleVerticalText controls.
	 */
	public void setRotatedCharsImpl(int rotated) {
		writeLog("TextEffectFormat::setRotatedChars" + "(" + rotated + ")");
		this.rotatedChars = rotated;
	}

	/**
	 * 获取 Wige 文本框中的文本是横排文字或竖排文字
	 * 
	 * @return Long 类型，可取值：-1，0
	 */
	public int getRotatedChars() {
		return ((Integer) invoke(TextEffectFormat.this, "getRotatedCharsImpl", null, null)).intValue();
	}

	public int getRotatedCharsImpl() {
		writeLog("TextEffectFormat::getRotatedChars");
		return rotatedChars;
	}

	/**
	 * 指定 Wige 文本框中的文本
	 * 
	 * @param text String 类型
	 */
	public void setText(final String text) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = String.class;
		Object[] args = new Object[1];
		args[0] = text;
		invoke(TextEffectFormat.this, "setTextImpl", parameterTypes, args);
	}

	public void setTextImpl(final String text) {
		writeLog("TextEffectFormat::setText" + "(" + text + ")");
		mTextEffectFormat.setText(text);
	}

	/**
	 * 获取 Wige 文本框中的文本
	 * 
	 * @return String 类型
	 */
	public String getText() {
		return (String) invoke(TextEffectFormat.this, "getTextImpl", null, null);
	}

	public String getTextImpl() {
		writeLog("TextEffectFormat::getText");
		return mTextEffectFormat.getText();
	}

	/**
	 * 指定 Wige 文本框中的文本的跟踪值(即字母之间的距离)
	 * 
	 * @param tracking Single 类型
	 */
	public void setTracking(double tracking) {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = double.class;
		Object[] args = new Object[1];
		args[0] = Double.valueOf(tracking);
		invoke(TextEffectFormat.this, "setTrackingImpl", parameterTypes, args);
	}

	/**
	 * Narrowed to float before it is stored, so a double with more precision than float will not
	 * read back exactly.
	 */
	public void setTrackingImpl(double tracking) {
		writeLog("TextEffectFormat::setTracking" + "(" + tracking + ")");
		mTextEffectFormat.setTracking((float) tracking);
	}

	/**
	 * 返回 Wige 文本框中的文本的跟踪值
	 */
	public double getTracking() {
		return ((Double) invoke(TextEffectFormat.this, "getTrackingImpl", null, null)).doubleValue();
	}

	public double getTrackingImpl() {
		writeLog("TextEffectFormat::getTracking");
		return mTextEffectFormat.getTracking();
	}

	/**
	 * 所有者控制文本是竖排还是横排
	 */
	public void toggleVerticalText() {
		invoke(TextEffectFormat.this, "toggleVerticalTextImpl", null, null);
	}

	/**
	 * Reads the current vertical state and writes its inverse, so calling this twice returns the
	 * shape to where it started.
	 */
	public void toggleVerticalTextImpl() {
		writeLog("TextEffectFormat::toggleVerticalText");
		// This read and write are two separate steps, so two unsynchronized callers could both
		// read the same state and end up not toggling at all.
		boolean is = !mTextEffectFormat.isVertical();
		mTextEffectFormat.setVertical(is);
	}
}
