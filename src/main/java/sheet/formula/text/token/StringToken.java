package sheet.formula.text.token;

/**
 * 值常量记号：种类 109 是字符串常量，value 是其文字；种类 117 是函数算出的对象值
 * （如 HYPERLINK 的链接、DISPIMG 的图片），value 是该对象。
 */
public class StringToken extends FormulaToken {
	public Object value;

	public StringToken(short type) {
		super(type);
	}

	public StringToken(short type, Object value) {
		super(type);
		this.value = value;
	}

	@Override
	public String toString() {
		return value == null ? null : value.toString();
	}
}
