/*
 * Holds an int constant under kind NUMBER_TYPE (30); unlike LongToken and DoubleToken, its value
 * is an int.
 */
package sheet.formula.text.token;

/**
 * 整数常量记号（如 SUBTOTAL 的函数号）。
 */
public class NumberToken extends FormulaToken {
	/** 整数常量记号的种类 */
	public static final short NUMBER_TYPE = 30;

	public int value;

	public NumberToken() {
		super(NUMBER_TYPE);
	}

	public NumberToken(int value) {
		super(NUMBER_TYPE);
		this.value = value;
	}
}
