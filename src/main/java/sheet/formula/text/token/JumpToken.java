package sheet.formula.text.token;

/**
 * 带跳转的函数记号（如 IF、CHOOSE）及其参数间的分隔记号（种类 256）：type 是函数的种类，
 * offsets 是各参数结束处在记号序列中的位置，最后一项是整个函数的结束处；结束处不大于 0
 * 表示条件是数组，各分支就地求值，不跳转。函数记号与分隔记号共用同一个 offsets。
 */
public class JumpToken extends FormulaToken {
	public short[] offsets;

	public JumpToken(short type, short[] offsets) {
		super(type);
		this.offsets = offsets;
	}

	public void setOffsets(short[] offsets) {
		this.offsets = offsets;
	}

	/**
	 * 与本函数记号共用同一个 offsets 的分隔记号（种类 256），如解析时的那一对；
	 * 复制记号序列时给函数记号的副本配上的分隔记号。
	 */
	public JumpToken linkedCopy() {
		JumpToken separator = new JumpToken((short) 256, offsets);
		separator.privateCopy = true;
		return separator;
	}
}
