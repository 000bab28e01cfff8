package sheet.formula.text.token;

/**
 * 公式的一个记号（后缀式中的一项）。type 是记号的种类：
 * 3/17 单元格引用，4/18 区域引用，5/6 FALSE/TRUE，7..13 错误值，16 数组常量，
 * 107 名称，109 字符串，118 缺省的参数，200..217 与 255 运算符。
 * 运算符、逻辑值与错误值的记号共用下面的常量。
 */
public class FormulaToken implements Cloneable {
	public static final short ADD_TYPE = 200, SUBTRACT_TYPE = 201, MULTIPLY_TYPE = 202, DIVIDE_TYPE = 203,
			POWER_TYPE = 204, LESS_TYPE = 205, INTERSECTION_TYPE = 211, CONCAT_TYPE = 212, PERCENT_TYPE = 213,
			RANGE_TYPE = 214, PARENTHESES_TYPE = 215, UNARY_PLUS_TYPE = 216, UNARY_MINUS_TYPE = 217,
			UNION_TYPE = 255, FALSE_TYPE = 5, TRUE_TYPE = 6, ERROR_TYPE = 7, MISSING_TYPE = 118, BLANK_TYPE = 0;

	public static final FormulaToken ADD = new FormulaToken(ADD_TYPE);
	public static final FormulaToken SUBTRACT = new FormulaToken(SUBTRACT_TYPE);
	public static final FormulaToken MULTIPLY = new FormulaToken(MULTIPLY_TYPE);
	public static final FormulaToken DIVIDE = new FormulaToken(DIVIDE_TYPE);
	public static final FormulaToken POWER = new FormulaToken(POWER_TYPE);
	/** 按 205..210 的顺序：&lt; &lt;= = &gt;= &gt; &lt;&gt; */
	public static final FormulaToken[] COMPARISON_OPERATORS = {
		new FormulaToken((short) 205), new FormulaToken((short) 206), new FormulaToken((short) 207),
		new FormulaToken((short) 208), new FormulaToken((short) 209), new FormulaToken((short) 210)};
	public static final FormulaToken INTERSECTION = new FormulaToken(INTERSECTION_TYPE);
	public static final FormulaToken CONCAT = new FormulaToken(CONCAT_TYPE);
	public static final FormulaToken PERCENT = new FormulaToken(PERCENT_TYPE);
	public static final FormulaToken RANGE = new FormulaToken(RANGE_TYPE);
	public static final FormulaToken PARENTHESES = new FormulaToken(PARENTHESES_TYPE);
	public static final FormulaToken UNARY_PLUS = new FormulaToken(UNARY_PLUS_TYPE);
	public static final FormulaToken UNARY_MINUS = new FormulaToken(UNARY_MINUS_TYPE);
	public static final FormulaToken UNION = new FormulaToken(UNION_TYPE);
	public static final FormulaToken FALSE_VALUE = new FormulaToken(FALSE_TYPE);
	public static final FormulaToken TRUE_VALUE = new FormulaToken(TRUE_TYPE);
	public static final FormulaToken MISSING_ARGUMENT = new FormulaToken(MISSING_TYPE);
	/** 空单元格的值 */
	public static final FormulaToken BLANK = new FormulaToken(BLANK_TYPE);
	/** 空引用 */
	public static final FormulaToken EMPTY_TOKEN = new FormulaToken(MISSING_TYPE);
	/** 错误值，按 7..13 的顺序：#NULL! #DIV/0! #VALUE! #REF! #NAME? #NUM! #N/A */
	public static final FormulaToken[] ERROR_VALUES = {
		new FormulaToken((short) 7), new FormulaToken((short) 8), new FormulaToken((short) 9),
		new FormulaToken((short) 10), new FormulaToken((short) 11), new FormulaToken((short) 12),
		new FormulaToken((short) 13)};
	/** 各错误值的文字，与 ERROR_VALUES 对应 */
	public static final String[] ERROR_TEXTS = {"#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A"};

	/** 记号的种类 */
	public short type;
	/** 运算数的类别（引用、值、数组） */
	public byte operandClass;
	/** 为 true 时记号的结果取决于运算数的类别 */
	public boolean classSensitive;
	/** 为 true 时记号是运算符 */
	public boolean operation;
	/** 记号的标志位（引用记号的操作数类别等），0 表示没有 */
	public byte flags;
	/** 为 true 时记号是某个公式独有的副本，可以直接修改；共享的常量记号为 false */
	protected boolean privateCopy;
	/**
	 * 记号所取的运算数个数：运算符为它的元数（见 getArity），函数调用为参数个数，其余记号为 0。
	 */
	public byte argCount;
	/**
	 * 为 true 时记号为记号缓存与其他记号表所共有（CellDrawing 的缓存置位）；改动之前须先 clone，
	 * 并把副本的这一位清掉。
	 */
	public boolean shared;

	public FormulaToken() {
	}

	public FormulaToken(short type) {
		this.type = type;
		this.operation = type >= ADD_TYPE && type <= UNARY_MINUS_TYPE || type == UNION_TYPE;
		this.argCount = getArity();
	}

	/** 运算数个数（argCount） */
	public byte getArgCount() {
		return argCount;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public short type() {
		return type;
	}

	public short getTokenType() {
		return type;
	}

	public short getTypeCode() {
		return type;
	}

	public short getId() {
		return type;
	}

	public int getCode() {
		return type;
	}

	/** 种类 300..1023 的记号是函数 */
	public boolean isFunction() {
		return type >= 300 && type <= 1023;
	}

	/** 运算符的运算数个数：百分号、正负号与括号取 1，其他运算符取 2，其余记号取 0 */
	public byte getArity() {
		if (!operation && type != PARENTHESES_TYPE) {
			return 0;
		}
		return type == PERCENT_TYPE || type == UNARY_PLUS_TYPE || type == UNARY_MINUS_TYPE
				|| type == PARENTHESES_TYPE ? (byte) 1 : (byte) 2;
	}

	public void setOperandClass(byte operandClass) {
		this.operandClass = operandClass;
	}

	public boolean isPrivateCopy() {
		return privateCopy;
	}

	/** 错误值记号的文字，其他记号为 null */
	public String getErrorText() {
		int i = type - ERROR_TYPE;
		return i >= 0 && i < ERROR_TEXTS.length ? ERROR_TEXTS[i] : null;
	}

	/** 可以修改的副本 */
	@Override
	public Object clone() {
		try {
			FormulaToken copy = (FormulaToken) super.clone();
			copy.privateCopy = true;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
