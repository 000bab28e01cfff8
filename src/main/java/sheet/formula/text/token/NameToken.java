/*
 * Refers to a defined name by its index as a token of kind 107; the no-argument form leaves the
 * index at 0.
 */
package sheet.formula.text.token;

/**
 * 名称记号（种类 107）：nameIndex 的低 16 位是名称在工作簿名称表中的序号。
 */
public class NameToken extends FormulaToken {
	public int nameIndex;

	public NameToken() {
		super((short) 107);
	}

	public NameToken(int nameIndex) {
		super((short) 107);
		this.nameIndex = nameIndex;
	}
}
