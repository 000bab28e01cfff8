package sheet.formula.text.token;

/**
 * 整数常量记号（种类 0）：值放得下一个 long 的数，如 3 或 -12。
 */
public class LongToken extends FormulaToken {
	public long value;

	public LongToken(long value) {
		super((short) 0);
		this.value = value;
	}
}
