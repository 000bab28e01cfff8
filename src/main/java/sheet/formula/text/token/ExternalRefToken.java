package sheet.formula.text.token;

/**
 * 外部工作簿中的名称记号（种类 15）：nameIndex 同 NameToken，refIndex
 * 是外部引用表中的序号（-1 表示没有）。
 */
public class ExternalRefToken extends NameToken {
	public int refIndex = -1;

	public ExternalRefToken() {
		setType((short) 15);
	}
}
