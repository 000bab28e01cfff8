package sheet.formula.text.token;

/**
 * 数据透视表引用记号（种类 2）：packed 的高 32 位是字段号，低 32 位是项的 id（-1 表示没有），
 * itemKey 是求值时查项值所用的键。两个这样的记号只在 packed 相同时相交。
 */
public class PackedRefToken extends FormulaToken {
	public long packed;
	public long itemKey;

	public PackedRefToken(long packed) {
		super((short) 2);
		this.packed = packed;
	}

	public PackedRefToken(long packed, long itemKey) {
		super((short) 2);
		this.packed = packed;
		this.itemKey = itemKey;
	}
}
