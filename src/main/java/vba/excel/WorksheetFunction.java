package vba.excel;

import emo.interfaces.spreadsheet.SheetModel2;
import vba.office.OfficeBaseImpl;

/**
 * 电子表格函数
 */
public class WorksheetFunction extends OfficeBaseImpl {
	private static final short clsid = 2225;

	/**
	 * 生成指定对象封装函数
	 */
	public WorksheetFunction(Object id, Object parent){
		super(id, parent);
	}
	
	/**
	 * Turns an optional integer argument into formula text: a Range becomes its reference text, a
	 * parsable integer becomes its digits, and null, unparsable or MAX_VALUE input becomes
	 * defaultArg. defaultArg must not be null, or the last line throws.
	 */
	public String getDefaultArgByInt(Object arg, Integer defaultArg){
		try{
			if (arg != null) {
				if (arg instanceof Range) {
					return getRangeString(arg);
				}else {
					// Any non-numeric or non-integer text, such as "1.5", makes valueOf throw, and
					// the catch falls back to defaultArg. Integer.MAX_VALUE is treated as
					// "argument omitted", so passing 2147483647 also yields defaultArg.
					int temp = Integer.valueOf(arg.toString()).intValue();
					if (Integer.MAX_VALUE != temp) {
						return String.valueOf(temp);
					}
				}
			}
		}catch(Exception e){}
		
		return defaultArg.toString();
	}
	
	public String getDefaultArgByDouble(Object arg, Double defaultArg) {
		try{
			if (arg != null) {
				if (arg instanceof Range) {
					return getRangeString(arg);
				}else {
					// Double.MAX_VALUE marks an omitted argument, just as MAX_VALUE does in the
					// int version. Parsing "abc" throws and falls back to defaultArg.
					double temp = Double.valueOf(arg.toString()).doubleValue();
					if (Double.MAX_VALUE != temp) {
						return String.valueOf(temp);
					}
				}
			}
		}catch(Exception e){}
		
		return defaultArg.toString();
	}
	

	public String getDefaultArgByLong(Object arg, Long defaultArg) {
		try{
			if (arg != null) {
				if (arg instanceof Range) {
					return getRangeString(arg);
				}else {
					// Same rule with long: Long.MAX_VALUE or text that is not a whole number gives
					// defaultArg.
					long temp = Long.valueOf(arg.toString()).longValue();
					if (Long.MAX_VALUE != temp) {
						return String.valueOf(temp);
					}
				}
			}
		}catch(Exception e){}
		
		return defaultArg.toString();
	}
	
	public double accrInt(
			Object issue,
			Object firstInterest,
			Object settlement,
			Object rate, 
			Object par,
			Object frequency,
			Object basis){
		// Basis defaults to 0 when omitted. A value such as 1 is appended as "1", so the formula
		// ends with ",1)".
		String temp_basis = getDefaultArgByInt(basis, 0);
		
		// The call is built as formula text and evaluated. For example, if every argument's text
		// is its plain value, the result looks like "=accrint(a,b,c,r,p,f,0)". The argument order
		// must match the spreadsheet function's signature.
		Object s = processFormula(new StringBuilder("=accrint(")
		.append(getRangeString(issue)).append(",")
		.append(getRangeString(firstInterest)).append(",")
		.append(getRangeString(settlement)).append(",")
		.append(getRangeString(rate)).append(",")
		.append(getRangeString(par)).append(",")
		.append(getRangeString(frequency)).append(",")
		.append(temp_basis).append(")").toString());
		// Evaluation may yield Double or Long for numbers. Any other result, including an error
		// value or null, is reported as 0, so callers cannot tell an error from a real zero.
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double accrIntM(
			Object issue,
			Object settlement,
			Object rate,
			Object par,
			Object basis){
		String temp_basis = getDefaultArgByInt(basis, 0);
		Object s = processFormula(new StringBuilder("=accrintm(")
		.append(getRangeString(issue)).append(",")
		.append(getRangeString(settlement)).append(",")
		.append(getRangeString(rate)).append(",")
		.append(getRangeString(par)).append(",")
		.append(temp_basis).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double acos(double number){
		Object s = processFormula(new StringBuilder("=acos(")
		.append(number).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double acosh(double number){
		Object s = processFormula(new StringBuilder("=acosh(")
		.append(number).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double amorDegrc(
			Object cost,
			Object datePurchased,
			Object firstPeriod,
			Object salvage,
			Object period,
			Object rate,
			Object basis){
		String temp_basis = getDefaultArgByInt(basis, 0);
		Object s = processFormula(new StringBuilder("=amordegrc(")
		.append(getRangeString(cost)).append(",")
		.append(getRangeString(datePurchased)).append(",")
		.append(getRangeString(firstPeriod)).append(",")
		.append(getRangeString(salvage)).append(",")
		.append(getRangeString(period)).append(",")
		.append(getRangeString(rate)).append(",")
		.append(temp_basis).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double amorLinc(
			Object cost,
			Object datePurchased,
			Object firstPeriod,
			Object salvage,
			Object period,
			Object rate,
			Object basis){
		String temp_basis = getDefaultArgByInt(basis, 0);
		Object s = processFormula(new StringBuilder("=amorlinc(")
		.append(getRangeString(cost)).append(",")
		.append(getRangeString(datePurchased)).append(",")
		.append(getRangeString(firstPeriod)).append(",")
		.append(getRangeString(salvage)).append(",")
		.append(getRangeString(period)).append(",")
		.append(getRangeString(rate)).append(",")
		.append(temp_basis).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public boolean and(
			Object logical1,
			Object logical2,
			Object logical3,
			Object logical4,
			Object logical5,
			Object logical6,
			Object logical7,
			Object logical8,
			Object logical9,
			Object logical10,
			Object logical11,
			Object logical12,
			Object logical13,
			Object logical14,
			Object logical15,
			Object logical16,
			Object logical17,
			Object logical18,
			Object logical19,
			Object logical20,
			Object logical21,
			Object logical22,
			Object logical23,
			Object logical24,
			Object logical25,
			Object logical26,
			Object logical27,
			Object logical28,
			Object logical29,
			Object logical30){
		// Only the first argument is written into the text, with no closing parenthesis.
		// processFormulas appends the remaining 29 arguments and closes the call, so the prefix
		// must stay open.
		Object s = processFormulas(new StringBuilder("=and(")
		.append(getRangeString(logical1)).toString(),
		logical2,logical3,logical4,logical5,logical6,logical7,logical8,logical9,logical10,logical11,logical12,logical13,logical14,logical15,
		logical16,logical17,logical18,logical19,logical20,logical21,logical22,logical23,logical24,logical25,logical26,logical27,logical28,logical29,logical30);
		if(s instanceof Boolean){
			return (boolean)s;
		}else{
			throwException(s);
			// throwException(s) is expected to raise for a non-Boolean result; if it returns
			// normally, this cast throws ClassCastException, or NullPointerException when s is
			// null.
			return (boolean)s;
		}
	}
	
	public String asc(String text){
		Object s = processFormula(new StringBuilder("=asc(")
		.append(getRangeString(text)).append(")").toString());
		// Throws NullPointerException if evaluation returns null. An error result is returned as
		// its string form, not raised.
		return s.toString();
	}
	
	public double asin(double number){
		Object s = processFormula(new StringBuilder("=asin(")
		.append(number).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double asinh(double number){
		Object s = processFormula(new StringBuilder("=asinh(")
		.append(number).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	/**
	 * The values are passed in the order x, y and reach the function unchanged.
	 */
	public double atan2(double x, double y){
		Object s = processFormula(new StringBuilder("=atan2(")
		.append(x).append(",").append(y).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double atanh(double x){
		Object s = processFormula(new StringBuilder("=atanh(")
		.append(x).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double aveDev(
			Object number1,
			Object number2,
			Object number3,
			Object number4,
			Object number5,
			Object number6,
			Object number7,
			Object number8,
			Object number9,
			Object number10,
			Object number11,
			Object number12,
			Object number13,
			Object number14,
			Object number15,
			Object number16,
			Object number17,
			Object number18,
			Object number19,
			Object number20,
			Object number21,
			Object number22,
			Object number23,
			Object number24,
			Object number25,
			Object number26,
			Object number27,
			Object number28,
			Object number29,
			Object number30){
		Object s = processFormulas(new StringBuilder("=avedev(")
		.append(getRangeString(number1)).toString(),
		number2,number3,number4,number5,number6,number7,number8,number9,number10,number11,number12,number13,number14,number15,
		number16,number17,number18,number19,number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,number30);
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double average(
			Object number1,
			Object number2,
			Object number3,
			Object number4,
			Object number5,
			Object number6,
			Object number7,
			Object number8,
			Object number9,
			Object number10,
			Object number11,
			Object number12,
			Object number13,
			Object number14,
			Object number15,
			Object number16,
			Object number17,
			Object number18,
			Object number19,
			Object number20,
			Object number21,
			Object number22,
			Object number23,
			Object number24,
			Object number25,
			Object number26,
			Object number27,
			Object number28,
			Object number29,
			Object number30){
		Object s = processFormulas(new StringBuilder("=average(")
		.append(getRangeString(number1)).toString(),
		number2,number3,number4,number5,number6,number7,number8,number9,number10,number11,number12,number13,number14,number15,
		number16,number17,number18,number19,number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,number30);
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public String bahtText(double number){
		// Always returns null for any input; no formula is evaluated.
		return null;
	}
	
	public double besselI(Object x, Object n){
		Object s = processFormula(new StringBuilder("=besseli(")
		.append(getRangeString(x)).append(",")
		.append(getRangeString(n)).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double besselJ(Object x, Object n){
		Object s = processFormula(new StringBuilder("=besselj(")
		.append(getRangeString(x)).append(",")
		.append(getRangeString(n)).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double besselK(Object x, Object n){
		Object s = processFormula(new StringBuilder("=besselk(")
		.append(getRangeString(x)).append(",")
		.append(getRangeString(n)).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double besselY(Object x, Object n){
		Object s = processFormula(new StringBuilder("=bessely(")
		.append(getRangeString(x)).append(",")
		.append(getRangeString(n)).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double beta_Dist(
			double x,
			double alpha,
			double beta,
			boolean cumulative,
			Object A,
			Object B){
		// The cumulative flag is never written into the text, so this produces the same formula as
		// betaDist. A and B default to the bounds 0.0 and 1.0 when omitted.
		Object s = processFormula(new StringBuilder("=betadist(")
		.append(x).append(",")
		.append(alpha).append(",")
		.append(beta).append(",")
		.append(getDefaultArgByDouble(A, 0d)).append(",")
		.append(getDefaultArgByDouble(B, 1d)).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double beta_Inv(double probability,
			double alpha,
			double beta,
			Object A,
			Object B){
		Object s = processFormula(new StringBuilder("=betainv(")
		.append(probability).append(",")
		.append(alpha).append(",")
		.append(beta).append(",")
		.append(getDefaultArgByDouble(A, 0d)).append(",")
		.append(getDefaultArgByDouble(B, 1d)).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double betaDist(double x, double alpha, double beta, Object A, Object B) {
		Object s = processFormula(new StringBuilder("=betadist(")
		.append(x).append(",")
		.append(alpha).append(",")
		.append(beta).append(",")
		.append(getDefaultArgByDouble(A, 0d)).append(",")
		.append(getDefaultArgByDouble(B, 1d)).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double betaInv(double probability, double alpha, double beta, Object A, Object B) {
		Object s = processFormula(new StringBuilder("=betainv(")
		.append(probability).append(",")
		.append(alpha).append(",")
		.append(beta).append(",")
		.append(getDefaultArgByDouble(A, 0d)).append(",")
		.append(getDefaultArgByDouble(B, 1d)).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public String bin2Dec(Object number) {
		Object s = processFormula(new StringBuilder("=bin2dec(")
		.append(getRangeString(number)).append(")").toString());
		
		return s.toString();
	}
	
	public String bin2Hex(Object number, Object places){
		String text = new StringBuilder("=bin2hex(")
		.append(getRangeString(number)).toString();
		// places is left out of the call when it is null or the Integer MAX_VALUE sentinel. For
		// example, number "101" with no places gives "=bin2hex(101)".
		if (places != null && 
				(!(places instanceof Integer) || ((int)places) != Integer.MAX_VALUE)) {
			text += new StringBuilder(",").append(getRangeString(places)).append(")").toString();
		} else {
			text += ")";
		}
		Object s = processFormula(text);
		// A non-String result, such as an error or a numeric result, is returned as an empty
		// string.
		if (s instanceof String) {
			return (String)s;
		}
		return "";
	}

	public String bin2Oct(Object number, Object places) {
		String text = new StringBuilder("=bin2oct(")
		.append(getRangeString(number)).toString();
		if (places != null && 
				(!(places instanceof Integer) || ((int)places) != Integer.MAX_VALUE)) {
			text += new StringBuilder(",").append(getRangeString(places)).append(")").toString();
		} else {
			text += ")";
		}
		Object s = processFormula(text);
		
		if (s instanceof String) {
			return (String)s;
		}
		return "";
	}
	
	public double binom_Dist(double numberS, double trials, double probabilityS, boolean cumulative) {
		Object s = processFormula(new StringBuilder("=binomdist(")
		.append(numberS).append(",")
		.append(trials).append(",")
		.append(probabilityS).append(",")
		.append(cumulative).append(")").toString());
		// Unlike the numeric wrappers above, a Long result is not accepted here; any non-Double
		// result goes to throwException.
		if (s instanceof Double) {
			return ((Double)s);
		}
		else{
			throwException(s);
			// Reached only if throwException(s) returned; the Double cast then throws
			// ClassCastException for any other result type.
			return ((Double)s);
		}
	}
	
	public double binomDist(double numberS, double trials, double probabilityS, boolean cumulative) {
		Object s = processFormula(new StringBuilder("=binomdist(")
		.append(numberS).append(",")
		.append(trials).append(",")
		.append(probabilityS).append(",")
		.append(cumulative).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}
		else{
			throwException(s);
			return ((Double)s);
		}
	}
	
	public double ceiling(double number, double significance) {
		Object s = processFormula(new StringBuilder("=ceiling(")
		.append(number).append(",")
		.append(significance).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double chiDist(double x, double degChfree){
		Object s = processFormula(new StringBuilder("=chidist(")
		.append(x).append(",")
		.append(degChfree).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double chiInv(double probability, double degChfree){
		Object s = processFormula(new StringBuilder("=chiinv(")
		.append(probability).append(",")
		.append(degChfree).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double chiTest(Object actualRange, Object expectedRange){
		Object s = processFormula(new StringBuilder("=chitest(")
		.append(getRangeString(actualRange)).append(",")
		.append(getRangeString(expectedRange)).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public Object choose(
			Object index,
			Object value2,
			Object value3,
			Object value4,
			Object value5,
			Object value6,
			Object value7,
			Object value8,
			Object value9,
			Object value10,
			Object value11,
			Object value12,
			Object value13,
			Object value14,
			Object value15,
			Object value16,
			Object value17,
			Object value18,
			Object value19,
			Object value20,
			Object value21,
			Object value22,
			Object value23,
			Object value24,
			Object value25,
			Object value26,
			Object value27,
			Object value28,
			Object value29,
			Object value30){
		// The index and the first value are both written into the opening text, so the variable
		// list starts at value3.
		Object s = processFormulas(new StringBuilder("=choose(")
		.append(getRangeString(index)).append(",")
		.append(getRangeString(value2)).toString(),
		value3,value4,value5,value6,value7,value8,value9,
		value10,value11,value12,value13,value14,value15,
		value16,value17,value18,value19,value20,value21,value22,
		value23,value24,value25,value26,value27,value28,value29,
		value30);
		// Whatever the chosen value's type, it is returned as text. A null result becomes "".
		if(s != null){
			return s.toString();
		}else{
			return "";
		}
	}
	
	public String clean(String text) {
		Object s = processFormula(new StringBuilder("=clean(")
		.append(getRangeString(text)).append(")").toString());
		if(s instanceof String){
			return (String)s;
		}else{
			throwException(s);
			// As in and(), a non-String result is meant to be raised by throwException(s); a null
			// result falls through and is returned as null.
			return (String)s;
		}
	}
	
	public String complex(Object realNum, Object iNum, Object suffix) {
		Object s = processFormula(new StringBuilder("=complex(")
		.append(getRangeString(realNum)).append(",")
		.append(getRangeString(iNum)).append(",")
		.append(suffix == null ? "\"i\"" : getRangeString(suffix)).append(")").toString());
		if (s instanceof String) {
			return (String)s;
		}
		else {
			return "";
		}
	}
	
	public double combin(double number, double number_Chosen){
		Object s = processFormula(new StringBuilder("=combin(")
		.append(number).append(",")
		.append(number_Chosen).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double confidence(double alpha, double standardDev,double size){
		Object s = processFormula(new StringBuilder("=confidence(")
		.append(alpha).append(",")
		.append(standardDev).append(",")
		.append(size).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double convert(Object number,Object fromUnit,Object toUnit){
		Object s = processFormula(new StringBuilder("=convert(")
		.append(getRangeString(number)).append(",")
		.append(getRangeString(fromUnit)).append(",")
		.append(getRangeString(toUnit)).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double correl(Object array1, Object array2){
		Object s = processFormula(new StringBuilder("=correl(")
		.append(getRangeString(array1)).append(",")
		.append(getRangeString(array2)).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double cosh(double number){
		Object s = processFormula(new StringBuilder("=cosh(")
		.append(number).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double count(
			Object value1,
			Object value2,
			Object value3,
			Object value4,
			Object value5,
			Object value6,
			Object value7,
			Object value8,
			Object value9,
			Object value10,
			Object value11,
			Object value12,
			Object value13,
			Object value14,
			Object value15,
			Object value16,
			Object value17,
			Object value18,
			Object value19,
			Object value20,
			Object value21,
			Object value22,
			Object value23,
			Object value24,
			Object value25,
			Object value26,
			Object value27,
			Object value28,
			Object value29,
			Object value30){
		Object s = processFormulas(new StringBuilder("=count(")
		.append(getRangeString(value1)).toString(), 
		value2,value3,value4,value5,value6,value7,value8,
		value9,value10,value11,value12,value13,value14,value15,
		value16,value17,value18,value19,value20,value21,value22,
		value23,value24,value25,value26,value27,value28,value29,value30);
		if(s instanceof Double){
			return (double)s;
		}
		else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double countA(
			Object value1,
			Object value2,
			Object value3,
			Object value4,
			Object value5,
			Object value6,
			Object value7,
			Object value8,
			Object value9,
			Object value10,
			Object value11,
			Object value12,
			Object value13,
			Object value14,
			Object value15,
			Object value16,
			Object value17,
			Object value18,
			Object value19,
			Object value20,
			Object value21,
			Object value22,
			Object value23,
			Object value24,
			Object value25,
			Object value26,
			Object value27,
			Object value28,
			Object value29,
			Object value30){
		// Only the first three arguments are logged; the rest are left out of the log line.
		writeLog(new StringBuilder("WorksheetFunction::countA(")
		.append(value1).append(",")
		.append(value2).append(",")
		.append(value3).append(")").toString());
		// 默认使用当前活动工作表，若首个参数为区域则使用该区域所在的工作表
		SheetModel2 m = getActiveBinder().getBook().getActiveSheet();
		// The formula is evaluated against the sheet that holds the first range, so a reference
		// without a sheet name resolves on that sheet rather than on the active one. Ranges given
		// in later arguments do not affect this choice.
		if(value1 instanceof Range){
			m = ((Range)value1).getMRange().getCellRange().getSheet();
		}
		Object s = processFormulas(m, new StringBuilder("=counta(")
		.append(getRangeString(value1)).toString(), 
		value2,value3,value4,value5,value6,value7,value8,
		value9,value10,value11,value12,value13,value14,value15,
		value16,value17,value18,value19,value20,value21,value22,
		value23,value24,value25,value26,value27,value28,value29,value30);
		if (s instanceof Double) {
			return (double) s;
		} else if (s instanceof Long) {
			return ((Long) s).longValue();
		} else {
			return 0;
		}
	}
	
	public double countBlank(Range range){
		Object s = processFormula(new StringBuilder("=countblank(")
		.append(getRangeString(range)).append(")").toString());
		if (s instanceof Double) {
			return (double)s;
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}
	
	public double countIf(Range range,Object criteria){
		Object s = processFormula(new StringBuilder("=countif(")
		.append(getRangeString(range)).append(",")
		.append(criteria).append(")").toString());
		if (s instanceof Double) {
			return ((Double)s);
		}else if (s instanceof Long) {
			return ((Long) s).longValue();
		}else {
			return 0;
		}
	}

}
