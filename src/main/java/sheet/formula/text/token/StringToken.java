package sheet.formula.text.token;

/**
 * 字符串常量记号（种类 109）。
 */
public class StringToken extends FormulaToken {
	public String value;

	public StringToken(short type) {
		super(type);
	}

	public StringToken(short type, String value) {
		super(type);
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
