package sheet.formula.text.token;

/**
 * 外部工作簿中的表格引用记号（种类 24）：其余同 NamedFuncToken（种类 23），refIndex 是外部引用表中的
 * 序号（-1 表示没有），由它经 SpreadsheetView.getRefTarget 取得表格所在的工作簿。
 */
public class BlockRefToken extends NamedFuncToken {
	public int refIndex = -1;

	public BlockRefToken() {
		setType((short) 24);
	}
}
