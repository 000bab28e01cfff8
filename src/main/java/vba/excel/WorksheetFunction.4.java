package vba.excel;
import vba.office.OfficeBaseImpl;

/**
 * Each method builds worksheet formula text, evaluates it with processFormula, and maps the
 * untyped result back to a Java type. Arguments reach the formula through string concatenation, so
 * whatever text getRangeString or toString produces becomes part of the formula.
 */
public class WorksheetFunction extends OfficeBaseImpl {
	/**IsErr(argument)
	IsErr
	IsErr函数
	可用IsErr函数检查单元格是否含有任意错误值（#N/A、#VALUE!、#REF!、#DIV/0!、#NUM!、#NAME?或#NULL!）。
	语法
	IsErr(argument)
	Argument         指错误值成立与否进行检测的表达式或值。Argument也可以是一个单元格、单元格区域或者名称的引用。
	说明
	·当argument 的值为任意错误值（#N/A 除外）时，IsErr 返回 TRUE。
	·Argument 可以是空（单元格）、错误值、逻辑值、文本值、数字或引用值。
	·如果argument参数是数组，则返回一个成员为逻辑值的内容数组，表示argument参数中的每个单元格的逻辑值。
	使用IsErr(Argument)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Boolean
	*/
	public boolean isErr(Object value) {
		// The argument is turned into formula text by getRangeString, so a range, a literal or a
		// value all go through the same path. The formula is rebuilt on every call; nothing is
		// cached.
		Object obj=processFormula("=iserr("+getRangeString(value)+")");
		// Any result that is not a Boolean is handed to throwException. The cast below relies on
		// that call not returning normally. A null result that got past it would fail on unboxing.
		if(!(obj instanceof Boolean)){
			throwException(obj);
		}
		return (Boolean)obj;
	}
	public boolean isError(Object value){
		// Same contract as isErr: a non-Boolean result is passed to throwException instead of
		// being returned.
		Object obj=processFormula("=iserror("+getRangeString(value)+")");
		if(!(obj instanceof Boolean)){
			throwException(obj);
		}
		return (Boolean)obj;
		
	}
	/**IsEven(argument)
	IsEven
	IsEven函数
	可用 IsEven 函数来测试指定的值是否为偶数。
	语法
	IsEven(argument)
	Argument         指错误值成立与否进行检测的表达式或值（数字式）。
	说明
	· 如果Argument为偶数，则 IsEven 返回 True；如果Argument为奇数，则 IsEven 返回 False。
	·Argument可以是空（单元格）、错误值、逻辑值、文本值、数字或引用值。如果Argument是数组，则返回一个成员为逻辑值的内容数组，表示Argument中的每个单元格的逻辑值。
	·如果Argument为非数字值，则 IsEven 返回 False。
	·如果Argument的单元格包含错误值，则函数返回相应的错误值。
	使用IsEven(Argument)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Boolean：
	指示表达式是否为偶数。
	*/
	public boolean isEven(Object value){
		Object obj=processFormula("=iseven("+getRangeString(value)+")");
		// Unlike isErr, a non-Boolean result here (for example an error value or null) quietly
		// becomes false rather than raising an exception.
		if(obj instanceof Boolean){
			return (boolean)obj;
		}
		return false;
	}
	/**IsLogical(argument)
	IsLogical
	IsLogical函数
	可用 IsLogical 函数检测表达式指定的值是否为逻辑值。
	语法
	IsLogical(argument)
	Argument         指定要测试的表达式或值。
	说明
	如果Argument为逻辑值（如 True、False 或逻辑判断所返回的结果）, IsLogical 返回 True；否则，返回 False。
	使用IsLogical(Argument)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Boolean
	*/
	public boolean isLogical(Object value) {
		Object obj=processFormula("=islogical("+getRangeString(value)+")");
		if(!(obj instanceof Boolean)){
			throwException(obj);
		}
		return (Boolean)obj;
		
	}
	/**IsNA(argument)
	IsNA
	IsNA函数
	可用 IsNA 函数测试 #N/A 错误值。
	语法
	IsNA(argument)
	Argument         指定要测试的表达式或值。
	说明
	·当 Argument 为值 #N/A (value not available)时，IsNA 返回 True。
	·Argument 可以是空（单元格）、错误值、逻辑值、文本值、数字或引用值。如果 Argument 是指定单元格区域或范围的引用，则返回一个成员为逻辑值的内容数组，表示引用中的每个单元格的逻辑值。
	使用IsNA(Argument)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Boolean
	*/
	public boolean isNA(Object value){
		Object obj=processFormula("=isna("+getRangeString(value)+")");
		if(!(obj instanceof Boolean)){
			throwException(obj);
		}
		return (Boolean)obj;
		
	}
	/**IsNonText(argument)
	IsNonText
	IsNonText函数
	可用 IsNonText 函数检测指定的值是否为（并非）文本。应注意 IsNonText 函数将空单元格作为非文本值返回。
	语法
	IsNonText(argument)
	Argument         指定要测试的表达式。Argument 也可以是一个单元格或范围的引用。
	说明
	如果 Argument 为非文本，则 IsNonText 返回 True；否则，返回 False。
	使用IsNonText(Argument)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Boolean
	*/
	public boolean isNonText(Object value) {
		Object obj=processFormula("=isnontext("+getRangeString(value)+")");
		if(!(obj instanceof Boolean)){
			throwException(obj);
		}
		return (Boolean)obj;
	}
	/**IsNumber(argument)
	IsNumber
	IsNumber函数
	可用 IsNumber 函数测试指定的值是否为数字。如果值是数字，函数将返回 True，否则将返回 False。
	语法
	IsNumber(argument)
	Argument         指定将进行测试的表达式或值。
	说明
	·如果Argument为数字，则 IsNumber 返回 True。
	·Argument 可以是空（单元格）、错误值、逻辑值、文本值、数字或引用值。如果Argument是引用，并且单元格为数字，则返回 True；否则，返回 False。
	使用IsNumber(Argument)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Boolean
	*/
	public boolean isNumber(Object value) {
		Object obj=processFormula("=isnumber("+getRangeString(value)+")");
		if(!(obj instanceof Boolean)){
			throwException(obj);
		}
		return (Boolean)obj;
		
	}
	/**IsOdd(argument)
	IsOdd
	IsOdd函数
	可用 IsOdd 函数来测试指定的值是否为奇数。
	语法
	IsOdd(argument)
	Argument         指定将进行测试的表达式或值。
	说明
	·如果Argument为奇数,则 IsOdd 返回 True；如果Argument为非奇数，则 IsOdd 返回 False。
	·如果Argument是数字，但不为整数，则函数返回 False。
	·Argument可以是空（单元格）、错误值、逻辑值、文本值、数字或引用值。如果Argument是数组，则返回一个成员为布尔值的内容数组，表示Argument中的每个单元格的布尔值。
	·如果Argument为非数字，则函数返回 False。
	·如果Argument为包含错误值的单元格引用，则函数返回出现错误的信息。
	使用IsOdd(Argument)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Boolean：
	指定的表达式或值是否为奇数。
	*/
	public boolean isOdd(Object value){
		Object obj=processFormula("=isodd("+getRangeString(value)+")");
		// Same as isEven: any non-Boolean result maps to false, so an evaluation error cannot be
		// told apart from "not odd".
		if(obj instanceof Boolean){
			return (boolean)obj;
		}
		return false;
	}
	/**IsPmt(RATE，Per，Nper, Pv)
	IsPmt
	IsPmt函数
	可用函数 IsPmt 根据定期付款和固定利率计算特定投资期间的利息。因为 IsPmt 是计算利息的第 (Per-1) 到 Per 之间的利息，所以涉及两个时间点：分别用 1 和 2 表示。
	语法
	IsPmt(Rate, Per, Nper, Pv)
	各个参数值如下所述：
	说明
	·Rate:每一期的利率。例如：如果用 6%贷款购买汽车，您可每月付款，则利率为 6%/12 或 0.5%。
	·Per:要计算其下期间利息的期次，必须在 1到 Nper 之间。
	·Nper:总投资期，即该项投资的付款期总数。
	·PV:现值，即一系列未来付款现在所值的总额。如果 Pv 被省略，则假设其值为零。
	使用IsPmt(RATE，Per，Nper, Pv)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	用于指定金额的数值，表示利息。
	*/
	public double ispmt(double rate,double per,double nper,double pv){
		// The doubles are written with Java's Double.toString. For example, 0.005 becomes "0.005",
		// 6 becomes "6.0", and 0.00001 becomes "1.0E-5", so the formula parser must accept that
		// notation.
		Object obj=processFormula("=ispmt("+rate+","+per+","+nper+","+pv+")");
		// Only Double and Long results are converted, and a Long is widened to double. Any other
		// result, including an error value or null, returns 0, which looks the same as a real
		// zero.
		if(obj instanceof Double){
			return (Double)obj;
		}
		else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**IsText(argument)
	IsText
	IsText函数
	可用 IsText 函数检测指定的值是否为文本。如果值为文本，则 IsText 返回 True；否则，返回 False。
	语法
	IsText(argument)
	Argument         指定将进行测试的表达式或值。Argument 也可以是一个单元格或范围的引用。
	说明
	如果Argument为文本，则 IsText 返回 True；如果Argument为数字、文本、表达式或值，则返回 False。
	使用IsText(Argument)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Boolean
	*/
	public boolean isText(Object value){
		Object obj=processFormula("=istext("+getRangeString(value)+")");
		if(!(obj instanceof Boolean)){
			throwException(obj);
		}
		return (Boolean)obj;
		
	}
	/**Kurt(number, ...)
	Kurt
	Kurt函数
	可用 Kurt 函数根据一组数据或一张工作表中一定范围的数据计算其峰值。此函数最多需要 30 个变量。
	语法
	Kurt(number, ...)
	各个参数说明如下：
	说明
	·Number... 是您想计算其峰值的 1 到 30 个参数或一个数组。您也可以使用单个数组或对数组的引用，而不用逗号将参数分开。
	·参数可以是数字，也可以是包含数字的数组或引用。逻辑值和直接键入到参数列表中代表数字的文本被计算在内。
	·如果数组或引用参数包含文本、逻辑值或空白单元格，则这些值将被忽略；但包含零值的单元格将计算在内。
	使用Kurt(number, ...)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double kurt(Object number1, Object number2, Object number3, Object number4, Object number5,
			Object number6, Object number7, Object number8, Object number9, Object number10,
			Object number11, Object number12, Object number13, Object number14, Object number15,
			Object number16, Object number17, Object number18, Object number19, Object number20,
			Object number21, Object number22, Object number23, Object number24, Object number25,
			Object number26, Object number27, Object number28, Object number29, Object number30) {
		// Only the first argument is turned into text here, and the opening parenthesis is left
		// unclosed. processFormulas receives that prefix together with the other 29 arguments.
		String formula="=kurt("+getRangeString(number1);
		Object obj=processFormulas(formula,number2,number3,number4,number5,number6,number7,number8,number9,
				number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,
				number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,
				number30);
		// The result mapping matches the single-formula methods: Double as is, Long widened,
		// anything else 0.
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**Large(AND(1, B4), Opearator2)
	Large
	Large函数
	可用 Large 函数计算数据集中第 k 个最大值。例如，通过 Large 函数可以得到第 3 名运动员的运动成绩。利用该函数可根据相对标准选择数值。
	语法
	Large(AND(1, B4), Opearator2)
	各个参数值如下所述：
	说明
	··Array:需要从中选择第 k 个最大值的数组或数字型数据区域。
	· k:指定要返回的是数组或单元格区域中的第几个最大值。
	使用Large(AND(1, B4), Opearator2)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double large(Object array, double k) {
		// The first argument goes through getRangeString, so it can be a range or an array.
		String arg1=getRangeString(array);
		// k is a double, so it is written in Java's double form. For example, k = 3 appears in the
		// formula as "3.0".
		Object obj=processFormula("=large("+arg1+","+(k)+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;		}
		return 0;
	}
	/**LCM(Number1, Number2, ...)
	LCM
	LCM函数
	可用LCM计算所有的参数的最小公倍数。
	语法
	LCM(Number1, Number2, ...)
	各参数分别为：
	·Number1:Required。计算最小公倍数的第一个数字参数。
	·（Number2, ...）:Optional。 将计算最小公倍数的附加数字参数。
	使用LCM(Number1, Number2, ...)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double lcm(Object number1, Object number2, Object number3, Object number4, Object number5,
			Object number6, Object number7, Object number8, Object number9, Object number10,
			Object number11, Object number12, Object number13, Object number14, Object number15,
			Object number16, Object number17, Object number18, Object number19, Object number20,
			Object number21, Object number22, Object number23, Object number24, Object number25,
			Object number26, Object number27, Object number28, Object number29, Object number30) {
		// Same prefix-and-rest pattern as kurt. Only number1 is formatted here, and
		// processFormulas handles number2 to number30.
		String formula="=lcm("+getRangeString(number1);
		Object obj=processFormulas(formula,number2,number3,number4,number5,number6,number7,number8,number9,
				number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,
				number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,
				number30);
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;		}
		return 0;
	}
	/**LinEst(Y，[X], [Const], [Stats])
	Linest
	Linest函数
	可用 Linest 函数根据最小二乘法对已知数据进行最佳直线拟合，并返回描述此直线的数组。
	语法
	Linest(Y，[X], [Const], [Stats])
	各个参数说明如下所述：
	说明
	·Y:表达式 Y=mx+b 中已知的 y 值集。如果数组Y只有一列，则X 的每一列被视为一个独立的变量。如果数组Y只有一行，则X 的每一行被视为一个独立的变量。
	· X:为关系表达式 Y=mx+b 中已知的 x 值（可选）。数组X可以包含一组或多组变量。如果只用到了一个变量，则数组Y和X可以为任何形状，只要维数相等即可。如果同时使用多个变量，则数组Y必须为向量（即必须为一行或一列）。
	·Const:为一逻辑值，用于指定是否将常量 B强制为 0（可选）。如果Const为 True 或省略 Const，则参数 B 将按正常计算。如果Const为 False，常量B将强制为0，此时将同时调整 m 值以使 Y=mx。
	·Stats:用于指定是否返回附加回归统计值。（可选）
	使用LinEst(Y，[X], [Const], [Stats])在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Object
	*/
	public Object linEst(Object y,Object x,Object Const,Object stats) {
		// y is formatted on its own. x is formatted by the two-argument getRangeString, which also
		// receives y.
		String yy=getRangeString(y);
		String xx=getRangeString(x,y);
		// A null Const becomes Boolean true and a null stats becomes Boolean false. They are
		// concatenated as the words "true" and "false". Non-null values go through getRangeString
		// instead.
		Object cc=Const==null?true:getRangeString(Const);
		Object ss=stats==null?false:getRangeString(stats);
		String formula="=linest("+yy+","+xx+","+cc+","+ss+")";
		Object obj=processFormula(formula);
		// Only a scalar Double or Long result is returned as a number. Any other result makes the
		// method return the boxed Integer 0, because the return type is Object.
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).doubleValue();
		}
		return 0;
	}
	/**Ln(Number)
	Ln
	Ln函数
	可用 Ln 函数返回一个数的自然对数。自然对数以常数项 e（e = 2.71828182845904）为底。
	语法
	Ln(Number)
	Number 要计算其自然对数的正实数。
	使用Ln(Number)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double ln(double value) {
		// The value is written with Double.toString, so 2 is sent as "2.0".
		Object obj=processFormula("=ln("+value+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**Log(Number, [Base])
	Log
	Log函数
	可用 Log 函数根据所给的底数返回数字的对数。
	语法
	Log(Number, [Base])
	参数Number 值如下所述：
	· Number 要计算其对数的正实数。
	· Base 对数的底数。如果 Base 省略，则假定其值为 10。
	使用Log(Number, Base)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double log(double value,Object base) {
		// A missing base is filled in by getDefaultArgByDouble with 10.0. For example, log(100,
		// null) builds "=log(100.0,10.0)".
		Object obj=processFormula("=log("+value+","+getDefaultArgByDouble(base, 10.0)+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**Log10(Number)
	Log10
	Log10函数
	可用 Log10 函数返回某数以 10 为底的对数。
	语法
	Log10(Number)
	Number 需要计算其以 10 为底的对数的正实数。
	使用Log10(Number)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double log10(double value) {
		// Same result mapping as ln: Double as is, Long widened, anything else 0.
		Object obj=processFormula("=log10("+value+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;		}
		return 0;
	}
	/**LogEst(Y， [X]，[Const]，[Stats])
	LogEst
	LogEst函数
	可用 LogEst 函数插入函数并设置其参数时，将改为计算回归分析中的统计数量，并返回统计数量构成的数组。LogEst返回的数组形式为 `Array(m，b)`，其中 b 为 1 个或多个 m 系数值所构成的数组。
	语法
	LogEst(Y， [X]，[Const]，[Stats])
	各参数值如下所述：
	说明
	· Y:表达式 Y = b*m^x 中已知的 y 值集。如果数组 Y 在单列中，则 X 的每一列被视为一个独立的变量。如果数组 Y 在单行中，则 X 的每一行被视为一个独立的变量。
	·X:表达式 Y = b*m^x 中已知的 x 值集合（可选）。数组 X 可包括一组或多组变量。如果只用到一个变量，则只要 Y 与 X 维数相同，它们可以是任何形状的区域。如果用到多于一个变量，则 Y 必须为向量（即必须为 1 行或 1 列）。此时，这叫作多元回归。
	·Const:是一个逻辑值，用于指定是否将常数 b 强制设为 1（可选）。如果 Const 为 True 或省略，b 将参与正常计算。如果 Const 为 False，b 将被设为 1，m 将被调整使得 Y = m^x。
	·Stats:是一个逻辑值，用于指定是否返回附加回归统计值（可选）。如果 Stats 为 True，函数返回附加回归统计值。如果 Stats 为 False 或省略，函数只返回系数 m 和常数 b。
	附加回归统计值出现的顺序如下表所示：
	统计值	说明
	m1,m2,...		mn	系数值。其中 mn 为最小 X 值的系数，m n-1 为下一个，依此类推，最后反顺序为 b。
	se1,se2,...		sen	m n 到 m 1 的标准误差值。
	seb	常数项 b 的标准误差值（如果 Const 设为 False，则 seb 将为 #N/A）。
	r2	可决系数。比较估计的和实际的 Y 值，然后用可决系数范围 0-1 来衡量相关程度。如果是中间值，表示未完全相关（即数学公式不能完全解释样本观察值的变化）。如果是 0 值，表明回归表达式无效，或者 Const 设为 True 并且无法确定 x 值。如果是 1，表明样本偏差中没有误差。参考函数 RSq。
	seY	Y 估计值中的标准误差。
	F	F 观察值。用于确定观察到的变量间的关系是由于偶然原因引起的概率。使用 F 分布可以确定该概率。
	df	自由度。使用 df 的值可以在统计表格中找到 F 分布的临界值。通过 F 临界值表，可以确定函数对变量分析的信度。Microsoft Excel 自动计算出的临界值近似解与表格中的值相同。参考 FDist 和 FInv。
	ssreg	回归平方和。
	Ssresid	残差平方和。
	使用LogEst(Y， [X]，[Const]，[Stats])在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Object
	*/
	public Object logEst(Object y, Object x, Object b, Object stats) {
		// Unlike linEst, b and stats are not passed through getRangeString. A non-null value is
		// concatenated with its toString, and a null value becomes true or false respectively.
		String formula="=logest("+getRangeString(y)+","+getRangeString(x,y)+","+
				(b==null?true:b)+","+(stats==null?false:stats)+")";
		Object obj=processFormula(formula);
		// Only a scalar Double or Long is returned as a number. Otherwise the method returns the
		// boxed Integer 0.
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).doubleValue();
		}
		return 0;
	}
	/**LogInv(Probability，Mean，Standard_dev)
	LogInv
	LogInv函数
	可用 LogInv 函数计算具有参数 Mean 和 standard_dev 的对数累积分布函数的反函数。
	语法
	LogInv(Probability，Mean，Standard_dev)
	各个参数说明如下所述：
	说明
	·如果参数为非数值型，则 LogInv 返回错误值 #VALUE!。
	·如果Probability < 0 或 Probability > 1，LogInv 返回错误值 #NUM!。
	·如果Standard_dev≤0，LogInv 返回错误值 #NUM!。
	如果 y=Ln(x)，则 Probability = LogNormDist(x,...)，且 x = LogInv(Probability,...)。因此，LogInv 的精度取决于 LogNormDist 的精度。
	使用LogInv(Probability，Mean，Standard_dev)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double logInv(double probability, double mean, double standard_dev)
	{
		// All three doubles are written with Double.toString, so a probability of 0.5 appears as
		// "0.5".
		Object obj=processFormula("=loginv("+probability+","+mean+","+standard_dev+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**LogNorm_Inv(Probability，Mean，Standard_dev)
	LogNorm_Inv
	LogNorm_Inv函数
	请参阅：LogInv
	可用 LogNorm_Inv 函数计算具有参数 Mean 和 standard_dev 的对数累积分布函数的反函数。
	语法
	LogNorm_Inv(Probability，Mean，Standard_dev)
	各个参数说明如下所述：
	说明
	·如果参数为非数值型，则 LogNorm_Inv 返回错误值 #VALUE!。
	·如果Probability < 0 或 Probability > 1，LogNorm_Inv 返回错误值 #NUM!。
	·如果Standard_dev≤0，LogNorm_Inv 返回错误值 #NUM!。
	如果 y=Ln(x)，则 Probability = LogNormDist(x,...)，且 x = LogNorm_Inv(Probability,...)。因此，LogNorm_Inv 的精度取决于 LogNormDist 的精度。
	使用LogNorm_Inv(Probability，Mean，Standard_dev)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double logNorm_Inv(double probability, double mean, double standard_dev)
	{
		// This method builds exactly the same loginv formula as logInv, so both methods always
		// give the same result for the same arguments.
		Object obj=processFormula("=loginv("+probability+","+mean+","+standard_dev+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**LogNormDist(x, mean, standard_dev)
	LogNormDist
	LogNormDist函数
	可用LogNormDist函数返回 x 的对数累积分布函数（其中 ln(x) 是按照参数 Mean 和 standard_dev 进行正态分布的）。使用该函数可以分析经过对数变换的数据。
	语法
	LogNormDist(x, mean, standard_dev)
	各个参数说明如下所述：
	说明
	如果参数为非数值型，LogNormDist 函数返回错误值 #VALUE!。
	如果 x ≤ 0, LogNormDist 函数返回错误值 #NUM!。
	如果 Standard_dev ≤ 0, LogNormDist 函数返回错误值 #NUM!。
	如果 y = Ln(x) 则 Probability = LogNormDist(x,...) 且 x = LogInv(Probability,...)。因此，LogInv 的精度取决于 LogNormDist 的精度。 
	使用LogNormDist(x, mean, standard_dev)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。 
	返回值类型
	Double 
	*/
	public double logNormDist(double x,double mean,double standard_dev){
		// x, mean and standard_dev are concatenated as Java doubles, so the formula always
		// contains decimal text such as "1.0".
		Object obj=processFormula("=lognormdist("+x+","+mean+","+standard_dev+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			// A Long result is taken through longValue and then widened to the double return type.
			return ((Long)obj).longValue();
		}
		return 0;
	}
	/**Lookup(lookup_value, lookup_vector, result_vector)
	Lookup
	Lookup函数
	可用Lookup函数通过数组或一行或一列在单元格区域中查找值，并从另一行或一列的同一位置返回该值。
	语法
	Lookup(lookup_value, lookup_vector, result_vector)
	各个参数说明如下所述：
	说明
	·LookupValue 是 Lookup 在Vector 中搜索到的数字、文本、逻辑值或者包含数字、文本或逻辑值的名字或引用。
	·Vector 是只包含一行或一列的区域。它里面的值可以是文本、数字或逻辑值。
	·行首或列首的数据（即Vector 总是按升序排列的，否则，不能得到正确的结果。文本值则不区分大小写。
	·ResultVector 是只包含一行或一列的区域，大小必须与Vector相同。
	以下表格列出了说明不同行为的示例。列1和列2分别对应Vector和ResultVector。
	列 1	列 2	公式	说明	结果
	2.22	-44.01		Lookup 在列 1 中查找 1，然后从说明相同行的第一个值（列 2）中返回值	6.07
	4.19	19.27	=LOOKUP(10.3,A2:A7,B2:B7)	Lookup 在列 1 中查找 10.3。由于列 1 中没有与之完全匹配的值，Lookup 查找小于或等于 10.3 的最大值，从而找到 9.51。然后返回与之位于同一行中的值（列 2）	-27.92
	6.07	107.90	=LOOKUP(5.8,A2:A7,B2:B7)	Lookup 在列 1 中搜索 5.8，找不到完全匹配的值，于是系统找到小于或等于 5.8 的最大值 4.19，然后返回与之位于同一行中的值（列 2）	19.27
	7.83	-20.17		Lookup 在列 1 中搜寻 0，找不到完全匹配的值，或任何小于 0 的值。因此，Lookup 将返回错误值 #N/A	#N/A
	9.32	-27.92		Lookup 在列 1 中查找 100.3，然后从列 2 中返回和列 1 中的最大值（9.51）处于同一位置的值。单元格公式为 LOOKUP(100.3,A2:A7,B2:B7)。	11.07
	9.51	11.07			
	使用Lookup(lookup_value, lookup_vector, result_vector)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Variant
	*/
	public Object lookup(Object lookup_value,
		Object lookup_vector, Object result_vector
		) {
		// When result_vector is null, lookup_vector is formatted a second time and used as the
		// result vector, so the lookup returns a value from the searched vector itself.
		String formula="=lookup("+getRangeString(lookup_value)+","+getRangeString(lookup_vector)+","+
				(result_vector==null?getRangeString(lookup_vector):getRangeString(result_vector))+")";
		Object obj=processFormula(formula);
		// Every non-null result is returned as its toString text. For example, a Double 6.07 comes
		// back as the String "6.07", not as a number.
		if(obj!=null){
			return obj.toString();
		}
		// A null result from processFormula is passed through as null.
		return null;
	}
	/**Match(lookup_value, lookup_array, match_type)
	Match
	Match函数
	可用 Match 函数搜索指定方式配置下的指定项，然后返回该项在数组中的位置。
	语法
	Match(lookup_value, lookup_array, match_type)
	各个参数说明如下所述：
	说明
	Match 函数的语法具有下列参数：
	·lookup_value 必选。 需要在Lookup_array 中搜索的值。 Lookup_value 的值可以是数值（数字、文本或逻辑值）或者是对数字、文本或逻辑值的单元格引用。
	·lookup_array 必选。 要搜索的单元格区域、数组或者数组的引用（如果 Lookup_array为一个区域，则该区域必须为单行或单列） 。
	·match_type 必选。 用数字-1、0或者1指定如何在Lookup_array 中查找Lookup_value 值。在默认情况下，它的值为 1。
	Match type值
	函数 Match 如何找到值
	1（默认值）		Match 查找小于或者等于lookup_value的最大值。参数Lookup_array必须按升序放置，即␣..., -2, -1, 0, 1, 2, ..., A-Z, FALSE, TRUE。
	0		Match 查找等于lookup_value的第一个值。参数Lookup_array可按任何顺序放置。
	-1		 Match 查找大于或者等于 lookup_value的最小值。参数lookup_array必须按降序放置，即 TRUE, FALSE, Z-A, ..., 2, 1, 0, -1, -2, ..., 等等。
	如果省略 match_type， 则假设它等于 1。
	·当 match_type等于0 或者 1 时 ，可以在 lookup_array 参数中使用通配符问号（?）和星号（*）。 问号匹配任意单个字符；星号匹配任意字符序列。如果要匹配问号或者星号实际字符，请在该字符前键入波形符（~）。
	·如果函数 Match 无法找到相匹配的项，则返回错误值 #N/A。
	·如果 match_type等于 0，并且lookup_value 为文本，则 Lookup_value 可以包含通配符（?和 *）。问号可匹配任何单个字符；星号可匹配任何字符序列。如果要查找实际的问号或星号，请在该字符前键入波形符 (~)。
	使用Match(lookup_value, lookup_array, match_type)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double match(Object lookup_value,
		Object lookup_array,Object match_type){
		// The raw arguments are logged before normalization, so the log shows match_type exactly
		// as the caller supplied it.
		writeLog("WorksheetFunction::match("+lookup_value+","+lookup_array+","+match_type+")");
		// match_type is reduced to 1, 0 or -1 before the formula is built. A null or any
		// non-Boolean, non-Number value keeps the default 1.
		Integer mt=1;
		if(match_type instanceof Boolean){
			// Boolean true maps to 1 and false maps to 0.
			mt=(Boolean)match_type?1:0;
		}else if(match_type instanceof Number){
			// intValue truncates toward zero before the sign test. For example, 2.7 gives 2 and
			// maps to 1, -3 maps to -1, and -0.5 truncates to 0 and so maps to 0.
			int number=((Number) match_type).intValue();
			if(number>0){
				mt=1;
			}else if(number<0){
				mt=-1;
			}else{
				// This branch only runs when number is zero, so mt is 0 here.
				mt=number;
			}
		}
		// mt is never null at this point, so the default of 1 given to getDefaultArgByInt is not
		// reached from this method.
		String formula="=match("+getRangeString(lookup_value)+","+getRangeString(lookup_array)+","+
				getDefaultArgByInt(mt, 1)+")";
		// The returned position is converted to double. A non-numeric result, such as a no-match
		// error, returns 0, which is not a valid position.
		Object obj=processFormula(formula);
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**Max(number, Number2, ...)
	Max
	Max函数
	可用 Max 函数返回一组值中的最大值。
	语法
	Max(number, Number2, ...)
	各个参数说明如下所述：
	说明
	·Number1, number2, ... 是要从中找出最大值的 1 到 30 个数字参数。
	·参数可以是数字或者是数字所在的名称、数组或引用。逻辑值和直接键入到参数列表中代表数字的文本被计算在内。
	·如果参数为数组或引用，则只计算数组或引用中的数字。数组或引用中的空白单元格、逻辑值或文本被忽略。
	·如果参数不包含任何数字，则 Max 返回 0 (零)。。
	使用Max(number, Number2, ...)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double max(Object number1, Object number2, Object number3, Object number4, Object number5,
			Object number6, Object number7, Object number8, Object number9, Object number10,
			Object number11, Object number12, Object number13, Object number14, Object number15,
			Object number16, Object number17, Object number18, Object number19, Object number20,
			Object number21, Object number22, Object number23, Object number24, Object number25,
			Object number26, Object number27, Object number28, Object number29, Object number30){
		// Same prefix-and-rest pattern as the other 30-argument methods: number1 here, number2 to
		// number30 through processFormulas.
		String formula="=max("+getRangeString(number1);
		Object obj=processFormulas(formula,number2,number3,number4,number5,number6,number7,number8,number9,
				number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,
				number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,
				number30);
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**MDeterm(array)
	MDeterm
	MDeterm 函数
	可用与工作表函数 MDeterm 返回一个数组的行列式。
	语法
	MDeterm(array)
	array    数值数组，行数和列数相等。
	使用MDeterm(array)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	数组的行列式。
	*/
	public double mDeterm(Object array) {
		// The array text comes from getRangeString. The result is reduced to a single double, or 0
		// for any non-numeric result.
		Object obj=processFormula("=mdeterm("+getRangeString(array)+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**MDuration(settlement, maturity, coupon, yld, frequency, [basis])
	MDuration
	MDuration函数
	可用 MDuration 函数返回假设面值为 ￥100 的修正 Macauley 有价证券年限。面值为 100 元美元的证券的年限是本金以现值价格的加权平均值。现值价格是指在第 t 期付款的价格。修正年限将有价证券年限 D 修正为假设没有发生收益的变化。
	语法
	MDuration(settlement, maturity, coupon, yld, frequency, [basis])
	MDuration 函数的语法具有下列参数：
	· Settlement    必需的。 代表证券成交日的日期。 这是在发行日期之后证券卖给买方的日期。
	· Maturity    必需的。 代表证券到期日的日期。 到期日是证券有效期截止时的日期。
	· Coupon    必需的。 证券的年息票利率。
	· Yld    必需的。 证券的年收益率。
	· Frequency    必需的。 每年息票的支付次数。
	·  年付款次数	Frequency 的值
	年付款number		1
	半年期付款number		2
	季度付款number		4
	·  Basis    可选的。 要使用的日计数基准类型。
	Basis
	日计数基准类型
	0 或省略		US (NASD) 30/360
	1		实际/实际
	2		实际/360
	3		实际/365
	4		欧洲 30/360
	使用MDuration(settlement, maturity, coupon, yld, frequency, [basis])在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double mDuration(Object settlement,
		Object maturity, Object coupon, Object yld,
		Object frequency, Object basis) {
		// Every required argument goes through getRangeString. Only basis has a default, which
		// getDefaultArgByInt fills with 0 when it is missing.
		Object obj=processFormula("=mduration("+getRangeString(settlement)+","+
		getRangeString(maturity)+","+getRangeString(coupon)+","+getRangeString(yld)+","+getRangeString(frequency)+","+getDefaultArgByInt(basis, 0)+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**Median(number, Number2, ...)
	Median
	Median函数
	可用 Median 函数返回一组数的中值。中值是在一组数中居于中间的数。如果集合中数值的个数为偶数，则中值就是处于数值最中间的两个数的平均值。
	语法
	Median(number, Number2, ...)
	各个参数说明如下所述：
	说明
	·参数可以是数字或者是数字所在的名称、数组或引用。逻辑值和直接键入到参数列表中代表数字的文本被计算在内。
	·如果参数是数组或是引用，则只计算其中的数字。数组或引用中的空白单元格、逻辑值或文本被忽略。
	·如果参数集合中包含偶数个数值，Median将返回位于中间的两个数的平均值。(请参阅下例，单元格A6中的公式 =MEDIAN(A1:A5))。
	使用Median(number, Number2, ...)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double median(Object number1, Object number2, Object number3, Object number4, Object number5,
			Object number6, Object number7, Object number8, Object number9, Object number10,
			Object number11, Object number12, Object number13, Object number14, Object number15,
			Object number16, Object number17, Object number18, Object number19, Object number20,
			Object number21, Object number22, Object number23, Object number24, Object number25,
			Object number26, Object number27, Object number28, Object number29, Object number30){
		// Same argument pattern as max. Which arguments processFormulas leaves out of the formula
		// is up to that method.
		String formula="=median("+getRangeString(number1);
		Object obj=processFormulas(formula,number2,number3,number4,number5,number6,number7,number8,number9,
				number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,
				number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,
				number30);
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**Min(number, Number2, ...)
	Min
	Min函数
	可用 Min 函数返回一组值中的最小值。
	语法
	Min(number, Number2, ...)
	各个参数说明如下所述：
	说明
	·number, Number2, ... 是要从中找出最小值的 1 到 30 个数字参数。
	·参数可以是数字或者是数字所在的名称、数组或引用。逻辑值和直接键入到参数列表中代表数字的文本被计算在内。
	·如果参数为错误值或为不能转换为数字的文本，将会导致错误。
	·如果参数为数组或引用，只有数字、逻辑值、错误值或为不能转换为数字的文本。如果为单元格中的数字、逻辑值或数字的文本表达式，则可被计算在内；数组或引用中的空白单元格、逻辑值、文字字符串或为不能转换为数字的文本将忽略。
	·如果参数不包含数字，函数Min返回 0。
	使用Min(number, Number2, ...)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double
	*/
	public double min(Object number1, Object number2, Object number3, Object number4, Object number5,
			Object number6, Object number7, Object number8, Object number9, Object number10,
			Object number11, Object number12, Object number13, Object number14, Object number15,
			Object number16, Object number17, Object number18, Object number19, Object number20,
			Object number21, Object number22, Object number23, Object number24, Object number25,
			Object number26, Object number27, Object number28, Object number29, Object number30){
		// Same pattern as max and median.
		String formula="=min("+getRangeString(number1);
		Object obj=processFormulas(formula, number2,number3,number4,number5,number6,number7,number8,number9,
				number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,
				number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,
				number30);
		if(obj instanceof Double){
			return (double)obj;
		}else if(obj instanceof Long ){
			return (long)obj;
		}
		return 0;
	}
	/**MInverse( array)
	MInverse
	MInverse 函数
	可用工作表函数 MInverse 返回一个矩阵的逆阵。
	语法
	MInverse( Array)
	Vararray    数字数组，行数和列数相等。
	说明
	·若 array 为空、含有空单元格、数据个数不等或其中任一单元格含有文字，则 MInverse 返回错误值 #NUM!。
	·逆阵（如同倒数）的积（逐个对应项相乘后求和）等于单位阵的数组。矩阵的行列式值不可为零。
	·求矩阵的逆阵经常与求矩阵的行列式值有关。
	使用MInverse( Array)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Object：
	返回结果为逆阵。 
	*/
	public Object mInverse(Object array) {
		// Only a scalar numeric result is returned as a Double. Any other result, including an
		// array-shaped one, makes the method return the boxed Integer 0.
		Object obj=processFormula("=minverse("+getRangeString(array)+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).doubleValue();
		}
		return 0;
	}
	/**MIrr(Values, Finance_rate,Reinvest_rate )
	MIrr
	MIrr函数
	可用 MIrr 返回某一连续期间内现金流的修正内部收益率。函数 Irr 是现金流的内部收益率，而这些现金流为正值时，按再投资率计算；为负值时，按融资利率计算。
	语法
	MIrr(Values, Finance_rate,Reinvest_rate 
	)
	各个参数说明如下所述：
	说明
	·Values   为一数组，或对数字单元格的引用。这些数值代表着投资的支出及收入。数组中必须至少要含有一个正值和一个负值，以计算修正后的内部收益率。否则，函数 MIrr 返回错误值 #DIV/0!。如果数组或引用包含文本、逻辑值或空白单元格，则这些值将忽略；但包含零值的单元格计算在内。
	·Finance_rate   为投入资金的融资利率，即支付给投资者的利率。
	·Reinvest_rate    为各期收入再投入的收益率。
	说明
	·函数 MIrr 根据输入值的顺序来解释现金流的顺序。务必要保证支付和收入的数值的输入次序正确。
	·函数 MIrr 与函数 NPV（净现值函数）及函数 Irr（内部收益率函数）密切相关。函数 Irr 即使用现金流计算的投资收益率。函数 NPV 与函数 Irr 之间的关系是这样的：函数 Irr 所返回的利率正好令函数 NPV 返回的净现值为零。函数 MIrr 所考虑的是投入资本的成本与资金再投资的收益率。
	使用MIrr(Values, Finance_rate,Reinvest_rate )在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回的数值，表示修正后的内部收益率。
	*/
	public double mIrr(Object values,double financeRate, double reinvestRate){
		// values is formatted as a range, while the two rates are concatenated as Java doubles.
		Object obj=processFormula("=mirr("+getRangeString(values)+","+financeRate+","+reinvestRate+")");
		if(obj instanceof Double){
			return (Double)obj;
		}
		else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**MMult(Array1, Array2)
	MMult
	MMult函数
	可用 MMult 函数返回两个数组的矩阵乘积。结果矩阵的行数与 Array1 的行数相同，而矩阵的列数与 Array2 的列数相同。
	语法
	MMult(Array1, Array2)
	各个参数说明如下所述：
	说明
	·Array1,Array2    表示要进行矩阵乘法运算的两个数组。
	·Array1的列数必须与 Array2 的行数相等，而且两个数组中都只能包含数值。
	·Array1 和 Array2 可以是单元格区域、数组常量或引用。
	·若 Array1 或 Array2 单元格为空、含有文字，或其行列数不等，则 MMult 返回错误值 #VALUE!。
	·在矩阵公式输入完毕后，必须按 Ctrl + Shift + Enter。
	·两数组的矩阵乘积为下列公式：
	结果( i)=
	其中 n 等于 array1 的列数。such as：
	1 2 的乘积和 2 2
	＝
	*
	22
	31
	为：＝
	2*2+2*3 2*2+ 2*1
	1*2+2*3 1*2+ 2*1
	使用MMult(Array1, Array2)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	表示两个数组的矩阵乘积。
	*/
	public Object mMult(Object array1,Object array2){
		// Same result mapping as mInverse: a scalar numeric result becomes a Double, and anything
		// else becomes the boxed Integer 0.
		Object obj=processFormula("=mmult("+getRangeString(array1)+","+getRangeString(array2)+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).doubleValue();
		}
		return 0;
	}
	/**Mode(number, Number2, ...)
	Mode
	Mode函数
	可用 Mode 函数返回一组数据或数据区域中的众数。与其它统计函数一样，可以为 Mode 函数指定 1 到 30 个参数，也可以指定单个数组，或对数组的引用。如果数据集合中不含有重复的数据，则 Mode 返回错误值 #N/A。
	语法
	Mode(number, Number2, ...)
	各个参数说明如下所述：
	说明
	·number, Number2, ... 是要从中计算众数的 1 到 30 个参数。也可以使用由参数组成的单个数组，或对数组的引用。
	·参数可以是数字或者是数字所在的名称、数组或引用。逻辑值和直接键入到参数列表中代表数字的文本被计算在内。
	·如果参数是数组或引用，则只计算其中的数字。数组或引用中的空白单元格、逻辑值或文本被忽略。
	·如果数据集合中不含有重复的数据，函数Mode返回 #N/A。
	使用Mode(number, Number2, ...)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回数据集合中的众数值。
	*/
	public double mode(Object number1, Object number2, Object number3, Object number4, Object number5,
			Object number6, Object number7, Object number8, Object number9, Object number10,
			Object number11, Object number12, Object number13, Object number14, Object number15,
			Object number16, Object number17, Object number18, Object number19, Object number20,
			Object number21, Object number22, Object number23, Object number24, Object number25,
			Object number26, Object number27, Object number28, Object number29, Object number30) {
		// A Long result is converted with doubleValue. A non-numeric result, such as an error for
		// data with no repeated value, returns 0.
		String formula="=mode("+getRangeString(number1);
		Object obj=processFormulas(formula,number2,number3,number4,number5,number6,number7,number8,number9,
				number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,
				number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,
				number30);
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).doubleValue();
		}
		return 0;
	}
	/**Mode_Sngl(number, Number2, ...)
	Mode_Sngl
	Mode_Sngl函数
	可用 Mode_Sngl 函数返回一组数据或数据区域中的数据对象。Excel 中不止有一个数据对象的说明，见 Mode。
	语法
	Mode_Sngl(number, Number2, ...)
	Number1, number2, ...    是要从中计算模式的 1 到 30 个参数。也可以使用由参数组成的单个数组，或对数组的引用。
	说明
	·参数可以是数字或者是数字所在的名称、数组或引用。逻辑值和直接键入到参数列表中代表数字的文本被计算在内。
	·如果参数是数组或引用，则只计算其中的数字。数组或引用中的空白单元格、逻辑值或文本被忽略。
	·如果数据集合中不含有重复的数据，函数 Mode_Sngl 返回 #N/A。
	使用Mode_Sngl(number, Number2, ...)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回数值数据集合或数据区域中的众数值。
	*/
	public double mode_Sngl(Object number1, Object number2, Object number3, Object number4, Object number5,
			Object number6, Object number7, Object number8, Object number9, Object number10,
			Object number11, Object number12, Object number13, Object number14, Object number15,
			Object number16, Object number17, Object number18, Object number19, Object number20,
			Object number21, Object number22, Object number23, Object number24, Object number25,
			Object number26, Object number27, Object number28, Object number29, Object number30) {
		// This builds the same "=mode(" formula as mode, so mode_Sngl and mode always evaluate
		// identically.
		String formula="=mode("+getRangeString(number1);
		Object obj=processFormulas(formula, number2,number3,number4,number5,number6,number7,number8,number9,
				number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,
				number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,
				number30);
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).doubleValue();
		}
		return 0;
	}
	/**MRound(number, multiple)
	MRound
	MRound函数
	可用 MRound 函数返回参数按指定基数进行四舍五入取整后的数值。    
	语法
	MRound(number, multiple)
	各个参数说明如下所述：
	说明
	·Number是要进行四舍五入的值，multiple是四舍五入的基数。
	·如果两个参数均为正数，则四舍五入函数 MRound 的结果为最接近的 multiple 的倍数。
	·如果两个参数均为负数，则四舍五入函数 MRound 的结果为最接近的 multiple 的倍数的绝对值。
	·如果两个参数符号相异，则函数 MRound 返回错误值 #NUM! ，因为函数 MRound 无法进行计算。
	使用MRound(number, multiple)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回按指定基数进行四舍五入取整后的数值。   
	*/
	public double mRound(Object number, Object multiple) {
		// Both number and multiple go through getRangeString, so either can be a cell reference or
		// a literal.
		Object obj=processFormula("=mround("+getRangeString(number)+","+getRangeString(multiple)+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).doubleValue();
		}
		return 0;
	}
	/**MultiNomial(number, Number2, ...)
	MultiNomial
	MultiNomial函数
	可用 MultiNomial 函数返回参数和的阶乘与各参数阶乘乘积的比值。
	语法
	MultiNomial(number, Number2, ...)
	Varnumber, Number2, ... 为需要进行计算的 1 到 30 个值。
	说明
	·参数为数值。
	·如果有不是数值的参数，函数 MultiNomial 会返回错误值。但若其中有字符串表达式为数值，则其值将被引用计入。
	·公式为：
	其中：
	该函数用于计算一定数目样本的可能组合数。
	使用MultiNomial(number, Number2, ...)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回参数和的阶乘与各参数阶乘乘积的比值。  
	*/
	public double multiNomial(Object number1, Object number2, Object number3, Object number4, Object number5,
			Object number6, Object number7, Object number8, Object number9, Object number10,
			Object number11, Object number12, Object number13, Object number14, Object number15,
			Object number16, Object number17, Object number18, Object number19, Object number20,
			Object number21, Object number22, Object number23, Object number24, Object number25,
			Object number26, Object number27, Object number28, Object number29, Object number30){
		// Same prefix-and-rest pattern as the other 30-argument methods.
		String formula="=multinomial("+getRangeString(number1);
		Object obj=processFormulas(formula, number2,number3,number4,number5,number6,number7,number8,number9,
				number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,
				number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,
				number30);
		// Only a Long result is accepted, so a Double result returns 0. The cast to int keeps just
		// the low 32 bits. For example, 3000000000 wraps to -1294967296 before being widened back
		// to double.
		if(obj instanceof Long ){
			return (int)(long)obj;
		}
		return 0;
	}
	/**NegBinomDist(number_f, number_s, probability )
	NegBinomDist
	NegBinomDist函数
	可用 NegBinomDist 函数返回负二项式分布。当存在概率为 probability 的成功概率时，NegBinomDist 函数将返回第 number_f 次失败之前成功次数为 number_s 的概率。此函数与二项式分布函数相似，只是它的试验次数是不定的，而二项式分布的试验次数是固定的。与二项式分布一样，成功概率是一个常量。
	语法
	NegBinomDist(number_f, number_s, probability )
	Number_f 失败次数
	Number_s 成功的临界次数
	Probability 成功的概率
	说明
	如果参数为非数值型，则 NegBinomDist 函数返回错误值 #VALUE!。
	如果 Number_f 或 Number_s 不是为整数，则将截尾取整。
	如果 Probability < 0 或 Probability > 1，则函数 NegBinomDist 返回错误值 #NUM!。
	如果（Number_f + Number_s -1） ≤ 0，则函数 NegBinomDist 返回错误值 #NUM!。
	使用NegBinomDist(number_f, number_s, probability )在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回负二项式分布。  
	*/
	public double negBinomDist(double number_f, double number_s,
			double probability) {
		// The result mapping matches normDist: Double as is, Long through longValue, anything else
		// 0.
		Object obj=processFormula("=negbinomdist("+number_f+","+number_s+","+probability+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long ){
			return ((Long)obj).longValue();
		}
		return 0;
	}
	/**Networkdays(start_date, end_date,[holidays])
	NetWorkDays
	NetWorkDays函数
	可用NetWorkDays 函数返回参数 Start_date 和 End_date 之间完整的工作日数值。工作日不包括周末和专门指定的节假日。    
	语法
	NetWorkDays(start_date, end_date,[holidays])
	各个参数说明如下所述：
	说明
	函数 NetWorkDays 语法具有下列参数：
	Start_date    必需：表示一个代表开始日期的日期。
	End_date   必需：表示一个代表终止日期的日期。
	Holidays   可选：表示要从工作日历中排除的一个或多个日期所构成的可选区域， 如省/市/自治区和国家/地区的法定假日及其它非法定假日。 此列表可以是包含日期的单元格区域，也可以是表示这些日期的连续数值。
	说明
	·请确保参数 Start_date 和 End_date 不显示为文本格式的日期。如果它们所表示的日期是以文本字符串的形式存在，则可能引出其它问题。例如，使用函数 NetWorkDays 时可能会产生不正确的结果。
	·在默认情况下，存储在 Microsoft Excel 中的日期系列值是从 January 1, 1900 到 December 31, 9999。
	·参数 Start_date 和 End_date 以及可选参数 Holidays 中的内容将被截尾取整。
	使用Networkdays(start_date, end_date,[holidays])在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回参数 Start_date 和 End_date 之间完整的工作日数值。   
	*/
	public double networkdays(Object start_date, Object end_date,
			Object holidays) {
		String formula;
		// A null holidays argument drops the third argument entirely instead of passing an empty
		// value.
		if(holidays!=null){
			formula="=networkdays("+getRangeString(start_date)+","+
					getRangeString(end_date)+","+getRangeString(holidays)+")";
		}else{
			formula="=networkdays("+getRangeString(start_date)+","+
					getRangeString(end_date)+")";
		}
		// The formula is built in one of two shapes and evaluated the same way in both cases.
		Object obj=processFormula(formula);
		if(obj instanceof Double){
			// A Double result is truncated toward zero through long. For example, 21.9 returns
			// 21.0 and -3.5 returns -3.0.
			return (long)(double)obj;
		}
		else if(obj instanceof Long){
			return (long)obj;
		}
		return 0;
	}
	/**Nominal(rate, nper)
	Nominal
	Nominal函数
	可用 Nominal 函数基于给定的年实际利率和每年的复利期数，返回年度的名义利率。
	语法
	Nominal(rate, nper)
	各个参数说明如下：
	· Rate    必需。实际利息。
	·  Nper    必需。年复利期数。
	使用Nominal(rate, nper)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回年度的名义利率。
	*/
	public double nominal(Object effectRate, Object npery) {
		// Both arguments go through getRangeString. The method takes its effective rate as
		// effectRate and its periods per year as npery.
		Object obj=processFormula("=nominal("+getRangeString(effectRate)+","+getRangeString(npery)+")");
		if(obj instanceof Double){
			return (Double)obj;
		}
		else if(obj instanceof Long){
			return ((Long)obj).longValue();
		}
		return 0;
	}
	/**Norm_Dist(x, mean, standard_dev, cumulative)
	Norm_Dist
	Norm_Dist函数
	可用 Norm_Dist 函数返回给定平均值和标准偏差的正态累积分布函数。该函数在统计方面有着广泛的应用（包括假设检验）。
	语法
	Norm_Dist(x, mean, standard_dev, cumulative)
	各个参数说明如下所述：
	备注    ·如果 mean = 0 且 standard_dev = 1，函数 Norm_Dist 返回标准正态分布，即 NORMS_DIST 函数。
	·如果参数为非数值型，函数 Norm_Dist 返回 #VALUE! 错误值。
	·如果 standard_dev ≤ 0，则函数 Norm_Dist 返回错误值 #NUM！。
	·如果 cumulative = TRUE，则函数 Norm_Dist 返回从负无穷大至 x 的范围内的分布函数值；如果 cumulative = FALSE，则函数 Norm_Dist 返回概率密度函数值。
	使用Norm_Dist(x, mean, standard_dev, cumulative)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回给定平均值和标准偏差的正态分布的累积分布。   
	*/
	public double norm_Dist(double x,double mean,double standard_dev,boolean cumulative){
		// cumulative is concatenated as the word "true" or "false". This method sends the normdist
		// function name, the same as normDist.
		Object obj=processFormula("=normdist("+x+","+mean+","+standard_dev+","+cumulative+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).longValue();
		}
		return 0;
	}
	/**Norm_Inv(probability, mean, standard_dev)
	Norm_Inv
	Norm_Inv函数
	可用 Norm_Inv 函数返回给定平均值和标准偏差的正态累积分布函数的反函数。
	语法
	Norm_Inv(probability, mean, standard_dev)
	各个参数说明如下所述：
	说明
	·如果参数为非数值型，函数 Norm_Inv 返回 #VALUE! 错误值。
	·如果参数 probability < 0 或 probability > 1，函数 Norm_Inv 返回错误值 #NUM！。
	·如果参数 standard_dev ≤ 0，函数 Norm_Inv 返回错误值 #NUM！。
	·如果参数 mean = 0 并且 standard_dev = 1，函数 Norm_Inv 使用标准正态分布（见函数 NORMS_INV）。
	使用Norm_Inv(probability, mean, standard_dev)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回给定平均值和标准偏差的正态分布的累积分布。   
	*/
	public double norm_Inv(double probability,double mean,double standard_dev){
		// This sends the norminv function name, so it evaluates the same formula as normInv for
		// the same arguments.
		Object obj=processFormula("=norminv("+probability+","+mean+","+standard_dev+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).longValue();
		}
		return 0;
	}
	/**NormDist(x, mean, standard_dev, cumulative)
	NormDist
	NormDist函数
	可用 NormDist 函数返回给定平均值和标准偏差的正态累积分布函数。该函数在统计方面有着广泛的应用（包括假设检验）。
	语法
	NormDist(x, mean, standard_dev, cumulative)
	各个参数说明如下所述：
	说明
	·如果 mean = 0 且 standard_dev = 1，函数 NOMDist 返回标准正态分布，即 函数 NOMSDist。
	·如果参数为非数值型，函数 NormDist 返回 #VALUE! 错误值。
	·如果 standard_dev ≤ 0, 则函数 NormDist 返回错误值 #NUM!。
	·如果 cumulative = TRUE, 则函数 NormDist 返回从负无穷大至 x 的范围内的分布函数值；如果 cumulative = FALSE, 则函数 NormDist 返回概率密度函数值。
	使用NormDist(x, mean, standard_dev, cumulative)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回给定平均值和标准偏差的正态分布的累积分布。  
	*/
	public double normDist(double x, double mean,double standard_dev,boolean cumulative){
		// Same formula shape as norm_Dist, so the two methods agree for identical arguments.
		Object obj=processFormula("=normdist("+x+","+mean+","+standard_dev+","+cumulative+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).longValue();
		}
		return 0;
	}
	/**NormInv(probability, mean, standard_dev)
	NormInv
	NormInv函数
	可用 NormInv 函数返回给定平均值和标准偏差的正态累积分布函数的反函数。
	语法
	NormInv(probability, mean, standard_dev)
	各个参数说明如下：
	说明
	·如果参数为非数值型，函数NormInv 将返回错误值 #VALUE!。
	·如果 probability < 0 或 probability > 1，函数 NormInv 将返回错误值 #NUM!。
	·如果 standard_dev ≤ 0，函数 NormInv 将返回错误值 #NUM!。
	·如果 mean = 0 和 standard_dev = 1，函数 NormInv 使用标准正态分布（参见函数 NormSInv）。
	使用NormInv(probability, mean, standard_dev)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回给定平均值和标准偏差的正态分布的累积分布。  
	*/
	public double normInv(double probability, double mean,double standard_dev) {
		Object obj=processFormula("=norminv("+probability+","+mean+","+standard_dev+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).longValue();
		}
		return 0;
	}
	/**NormSDist(z)
	NormSDist
	NormSDist函数
	可用 NormSDist 函数返回标准正态累积分布函数。该分布的平均值为 0，标准偏差为 1。
	语法
	NormSDist(z)
	Z    需要计算其分布的数值。
	说明
	函数 NormSDist 具有以下参数：
	·如果z是非数值型，则函数 NormSDist 返回错误值 #VALUE!。
	·函数 NormSDist 的参数和函数 NORMDIST 返回的正态分布数值有关。例如，返回正态分布在 8 到 L（包括 L）之间的值：NORMDIST(L) - NORMDIST(8)。要返回大于 8 的值，代入公式： NORMDIST(8,0,1,True) - 1。
	使用NormSDist(z)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回标准正态分布的累积分布。 
	*/
	public double normSDist(double z){
		// z is written with Double.toString, so a very small or very large z appears in E
		// notation, such as "1.0E-5".
		Object obj=processFormula("=normsdist("+z+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).longValue();
		}
		return 0;
	}
	/**NormSInv(probability)
	NormSInv
	NormSInv函数
	可用 NormSInv 函数返回标准正态累积分布函数的反函数。该分布的平均值为零，标准偏差为 1。   
	语法
	NormSInv(probability)
	Probability .必需的。正态分布的概率。
	使用NormSInv(probability)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回标准正态分布的反函数值。
	*/
	public double normSInv(double probability){
		// Same result mapping as the other distribution methods: Double as is, Long widened,
		// anything else 0.
		Object obj=processFormula("=normsinv("+probability+")");
		if(obj instanceof Double){
			return (Double)obj;
		}else if(obj instanceof Long){
			return ((Long)obj).longValue();
		}
		return 0;
	}
	/**NPer(Rate, Pmt, Pv, [Fv]，[Type])
	NPer
	NPer函数
	可用NPer 函数根据各期付款额和利率计算的某项投资（或贷款）的期数。例如，在 9% 的年利率下获得年数为 100,000 元的汽车贷款，支付 1200 元，则支付期数决定了能否在这笔贷款到期之前，还清全部本金和利息。
	语法
	NPer(Rate, Pmt, Pv, [Fv]，[Type])
	各个参数说明如下所述：
	说明
	·要确保所指定的 rate 和 nper 单位的一致性。例如，同样是四年期年利率为 12% 的贷款，如果按月支付，rate 应为 12%/12，nper 应为 4*12；如果按年支付，rate 应为 12%，nper 为 4。
	·函数 NPer 按照Nper=-(Pv+(Pmt*(1+(Rate*Type))/Rate)) / (Pmt + Pv*Rate)计算得计算到。
	·NPer函数反映为 计算 Nper 的函数为 :
	使用NPer(Rate, Pmt, Pv, [Fv]，[Type])在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回投资的期数。
	*/
	public double nPer(double rate, double pmt, double pv, Object fv, Object type) {
		// A missing fv defaults to 0.0 and a missing type defaults to 0. Both are always written
		// out, so the formula always has five arguments.
		Object obj=processFormula("=nper("+rate+","+pmt+","+pv+","
		+getDefaultArgByDouble(fv, 0.0)+","+getDefaultArgByInt(type, 0)+")");
		if(obj instanceof Double){
			return (Double)obj;
		}
		else if(obj instanceof Long){
			return ((Long)obj).longValue();
		}
		return 0;
	}
	/**Npv(rate, value1, value2, ...)
	Npv
	Npv函数
	可用Npv 函数通过使用贴现率以及一系列未来支出（负值）和收益（正值），返回一项投资的净现值。    
	语法
	Npv(rate, value1, value2, ...)
	各个参数说明如下所述：
	说明
	·函数 NPV 的含义与 函数 PV 相似。两者的区别在于函数 PV 允许现金流在期初或期末开始，而函数 NPV 的现金流需在期未开始。有关年金与净现值的更详细信息，请参阅函数 PV。
	·函数 NPV 与函数 Irr（内部收益率）关系密切。函数Irr是使净现值等于零时的贴现率。
	·函数 NPV 按以下公式进行计算：
	函数 NPV 使用的参数 value1, value2, ... 应在时间上有相等间隔，并都发生在期末。函数NPV 依据序列 value1, value2, ... 来解释现金流的顺序。请务必保证支出和收入的数额按正确的顺序输入。如果参数是数值、空白单元格、逻辑值或数字的文本表达式，则都会被计算在内；如果参数是错误值或不能转化为数值的文字，则被忽略。如果参数是一个数组或引用，只计算其中的数字。数组或引用中的空白单元格、逻辑值或文字将被忽略。
	使用Npv(rate, value1, value2, ...)在Excel中创建公式时，可以使用相应的工作表函数（在公式中使用时，在相应的工作表函数前添加 WorksheetFunction 限定词）。
	返回值类型
	Double：
	返回一项投资的净现值。 
	*/
	public double npv(Object rate, Object value1, Object value2, Object value3, Object value4, Object value5,
			Object value6, Object value7, Object value8, Object value9, Object value10,
			Object value11, Object value12, Object value13, Object value14, Object value15,
			Object value16, Object value17, Object value18, Object value19, Object value20,
			Object value21, Object value22, Object value23, Object value24, Object value25,
			Object value26, Object value27, Object value28, Object value29){
		// rate takes the first formula slot and is formatted here. The 29 cash-flow values follow
		// through processFormulas, so the formula has at most 30 arguments in total.
		String formula="=npv("+getRangeString(rate);
		Object obj=processFormulas(formula,value1,value2,value3,value4,value5,value6,value7,value8,value9,
				value10,value11,value12,value13,value14,value15,value16,value17,value18,value19,
				value20,value21,value22,value23,value24,value25,value26,value27,value28,value29);
		// A non-numeric result returns 0, which looks the same as a true net present value of
		// zero.
		if(obj instanceof Double){
			return (Double)obj;
		}
		else if(obj instanceof Long){
			return ((Long)obj).longValue();
		}
		return 0;
	}
}
