/*
 * Represents a function call whose kind and functionId are the same function number.
 */
package sheet.formula.text.token;

/**
 * 函数调用记号：种类即函数号（300..1023），argCount 是参数个数。
 */
public class ParenToken extends FormulaToken {
	/** 函数号，与种类相同 */
	public short functionId;

	public ParenToken(short functionId, byte argCount) {
		super(functionId);
		this.functionId = functionId;
		// Set after super, because for a function number (not an operator) the constructor leaves
		// argCount at 0.
		this.argCount = argCount;
	}
}
