/*
 * Holds a floating-point constant as a token of kind 1; the no-argument form leaves the value at
 * 0.0.
 */
package sheet.formula.text.token;

/**
 * 小数常量记号（种类 1）：整数值放不下的数，如 1.5 或 1e20。
 */
public class DoubleToken extends FormulaToken {
	public double value;

	public DoubleToken() {
		super((short) 1);
	}

	public DoubleToken(double value) {
		super((short) 1);
		this.value = value;
	}
}
