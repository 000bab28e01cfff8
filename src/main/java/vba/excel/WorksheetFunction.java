package vba.excel;

import emo.interfaces.spreadsheet.SheetModel2;
import vba.office.OfficeBaseImpl;
import vba.office.MacroRunException;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;
import app.props.ErrorValue;

/**
 * 电子表格函数
 *
 * This class <code>WorksheetFunction</code> provides vba like excel worksheet functions.
 *
 * 模拟Worksheet函数。
 * 
 *
 *
 * Each method builds worksheet formula text, evaluates it with processFormula, and maps the
 * untyped result back to a Java type. Arguments reach the formula through string concatenation, so
 * whatever text getRangeString or toString produces becomes part of the formula.
 *
 * Wraps spreadsheet functions by building a formula string, evaluating it through processFormula
 * and mapping the result back to a Java type. Most numeric wrappers return 0 when the result is
 * neither Double nor Long, so an error value from the formula becomes 0 rather than an exception.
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
		SheetModel2 m = getActiveBinder().getActiveSheet().getActiveSheet();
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


	/**
	 * Returns the number of cells within a range that meet the criteria.
	 * 
	 * @param criteria_range1
	 *            Required. The first range in which to evaluate the associated criteria.
	 * @param criteria1
	 *            Required. The criteria you want applied to the cells of criteria_range1 only in order to determine which ones will be counted.
	 * @param criteria_range2
	 *            Optional.
	 * @param criteria2
	 *            Optional.
	 * @param criteria_range3
	 *            Optional.
	 * @param criteria3
	 *            Optional.
	 * @param criteria_range4
	 *            Optional.
	 * @param criteria4
	 *            Optional.
	 * @param criteria_range5
	 *            Optional.
	 * @param criteria5
	 *            Optional.
	 * @param criteria_range6
	 *            Optional.
	 * @param criteria6
	 *            Optional.
	 * @param criteria_range7
	 *            Optional.
	 * @param criteria7
	 *            Optional.
	 * @param criteria_range8
	 *            Optional.
	 * @param criteria8
	 *            Optional.
	 * @param criteria_range9
	 *            Optional.
	 * @param criteria9
	 *            Optional.
	 * @param criteria_range10
	 *            Optional.
	 * @param criteria10
	 *            Optional.
	 * @param criteria_range11
	 *            Optional.
	 * @param criteria11
	 *            Optional.
	 * @param criteria_range12
	 *            Optional.
	 * @param criteria12
	 *            Optional.
	 * @param criteria_range13
	 *            Optional.
	 * @param criteria13
	 *            Optional.
	 * @param criteria_range14
	 *            Optional.
	 * @param criteria14
	 *            Optional.
	 * @param criteria_range15
	 *            Optional.
	 * @param criteria15
	 *            Optional.
	 */
	@SuppressWarnings("unused")
	public double countIfs(
			Range criteria_range1,
			Object criteria1,
			Object criteria_range2,
			Object criteria2,
			Object criteria_range3,
			Object criteria3,
			Object criteria_range4,
			Object criteria4,
			Object criteria_range5,
			Object criteria5,
			Object criteria_range6,
			Object criteria6,
			Object criteria_range7,
			Object criteria7,
			Object criteria_range8,
			Object criteria8,
			Object criteria_range9,
			Object criteria9,
			Object criteria_range10,
			Object criteria10,
			Object criteria_range11,
			Object criteria11,
			Object criteria_range12,
			Object criteria12,
			Object criteria_range13,
			Object criteria13,
			Object criteria_range14,
			Object criteria14,
			Object criteria_range15,
			Object criteria15) {
		// The formula is left open here, with no closing parenthesis, because processFormulas
		// receives the prefix and appends the remaining optional pairs.
		StringBuilder formula = new StringBuilder("=countifs(");
		// Only the first range is formatted at this point; criteria1 is handed on with the
		// optional pairs so that it stays in order directly after its range.
		formula.append(getRangeString(criteria_range1));
		// The arguments must stay in range, criteria order, because the worksheet function pairs
		// them positionally; swapping two would pair a criterion with the wrong range.
		Object res = processFormulas(formula.toString(),criteria1,criteria_range2,criteria2,criteria_range3,criteria3,criteria_range4,criteria4,criteria_range5,criteria5,
				criteria_range6,criteria6,criteria_range7,criteria7,criteria_range8,criteria8,criteria_range9,criteria9,criteria_range10,criteria10,criteria_range11,criteria11,
				criteria_range12,criteria12,criteria_range13,criteria13,criteria_range14,criteria14,criteria_range15,criteria15);
		// A Long result, as a count may be returned, is converted so the method always reports a
		// double.
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the number of days from the beginning of the coupon period to the settlement date.
	 * 
	 * @param Settlement
	 *            Required. The security's settlement date, expressed as a serial date number.
	 * @param Maturity
	 *            Required. The security's maturity date, expressed as a serial date number.
	 * @param Frequency
	 *            Required. The number of coupon payments per year. For annual payments, frequency = 1; for semiannual, frequency = 2; for quarterly, frequency = 4.
	 * @param Basis
	 *            Optional. The type of day count basis to use.
	 */
	public double coupDayBs(Object Settlement, Object Maturity, Object Frequency, Object Basis) {
		// Basis falls back to 0 through getDefaultArgByDouble when not supplied; the other three
		// arguments go through getRangeString unchanged. For example, Settlement 39493, Maturity
		// 39583, Frequency 2 and no Basis give "=coupdaybs(39493,39583,2,0.0)" if the double
		// default is written by Double.toString.
		StringBuilder formula = new StringBuilder("=coupdaybs(");
		formula.append(getRangeString(Settlement));
		formula.append(",").append(getRangeString(Maturity));
		formula.append(",").append(getRangeString(Frequency));
		// The remaining arguments are required and have no fallback, so only Basis may be left out
		// by the caller.
		formula.append(",").append(getDefaultArgByDouble(Basis, (double) 0));
		formula.append(")");
		Object res = processFormula(formula.toString());
		// Double and Long results are both widened to double; any other result, including null or
		// an error value, comes back as 0, which cannot be told apart from a real zero.
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the number of days in the coupon period that contains the settlement date.
	 * 
	 * @param Settlement
	 *            Required. The security's settlement date, expressed as a serial date number.
	 * @param Maturity
	 *            Required. The security's maturity date, expressed as a serial date number.
	 * @param Frequency
	 *            Required. The number of coupon payments per year. For annual payments, frequency = 1; for semiannual, frequency = 2; for quarterly, frequency = 4.
	 * @param Basis
	 *            Optional. The type of day count basis to use.
	 */
	public double coupDays(Object Settlement, Object Maturity, Object Frequency, Object Basis) {
		// Same four-argument layout as coupDayBs, with Basis falling back to 0.
		StringBuilder formula = new StringBuilder("=coupdays(");
		formula.append(getRangeString(Settlement));
		formula.append(",").append(getRangeString(Maturity));
		formula.append(",").append(getRangeString(Frequency));
		formula.append(",").append(getDefaultArgByDouble(Basis, (double) 0));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the number of days from the settlement date to the next coupon date.
	 * 
	 * @param Settlement
	 *            Required. The security's settlement date, expressed as a serial date number.
	 * @param Maturity
	 *            Required. The security's maturity date, expressed as a serial date number.
	 * @param Frequency
	 *            Required. The number of coupon payments per year. For annual payments, frequency = 1; for semiannual, frequency = 2; for quarterly, frequency = 4.
	 * @param Basis
	 *            Optional. The type of day count basis to use.
	 */
	public double coupDaysNc(Object Settlement, Object Maturity, Object Frequency, Object Basis) {
		// Same four-argument layout as coupDayBs, with Basis falling back to 0.
		StringBuilder formula = new StringBuilder("=coupdaysnc(");
		formula.append(getRangeString(Settlement));
		formula.append(",").append(getRangeString(Maturity));
		formula.append(",").append(getRangeString(Frequency));
		formula.append(",").append(getDefaultArgByDouble(Basis, (double) 0));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the next coupon date after the settlement date.
	 * 
	 * @param Settlement
	 *            Required. The security's settlement date, expressed as a serial date number.
	 * @param Maturity
	 *            Required. The security's maturity date, expressed as a serial date number.
	 * @param Frequency
	 *            Required. The number of coupon payments per year. For annual payments, frequency = 1; for semiannual, frequency = 2; for quarterly, frequency = 4.
	 * @param Basis
	 *            Optional. The type of day count basis to use.
	 */
	public double coupNcd(Object Settlement, Object Maturity, Object Frequency, Object Basis) {
		// Same four-argument layout as coupDayBs, with Basis falling back to 0. The result is a
		// serial date returned as a double.
		StringBuilder formula = new StringBuilder("=coupncd(");
		formula.append(getRangeString(Settlement));
		formula.append(",").append(getRangeString(Maturity));
		formula.append(",").append(getRangeString(Frequency));
		formula.append(",").append(getDefaultArgByDouble(Basis, (double) 0));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the number of coupons payable between the settlement date and maturity date, rounded up to the nearest whole coupon.
	 * 
	 * @param Settlement
	 *            Required. The security's settlement date, expressed as a serial date number.
	 * @param Maturity
	 *            Required. The security's maturity date, expressed as a serial date number.
	 * @param Frequency
	 *            Required. The number of coupon payments per year. For annual payments, frequency = 1; for semiannual, frequency = 2; for quarterly, frequency = 4.
	 * @param Basis
	 *            Optional. The type of day count basis to use.
	 */
	public double coupNum(Object Settlement, Object Maturity, Object Frequency, Object Basis) {
		// Same four-argument layout as coupDayBs, with Basis falling back to 0.
		StringBuilder formula = new StringBuilder("=coupnum(");
		formula.append(getRangeString(Settlement));
		formula.append(",").append(getRangeString(Maturity));
		formula.append(",").append(getRangeString(Frequency));
		formula.append(",").append(getDefaultArgByDouble(Basis, (double) 0));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the previous coupon date before the settlement date.
	 * 
	 * @param Settlement
	 *            Required. The security's settlement date, expressed as a serial date number.
	 * @param Maturity
	 *            Required. The security's maturity date, expressed as a serial date number.
	 * @param Frequency
	 *            Required. The number of coupon payments per year. For annual payments, frequency = 1; for semiannual, frequency = 2; for quarterly, frequency = 4.
	 * @param Basis
	 *            Optional. The type of day count basis to use.
	 */
	public double coupPcd(Object Settlement, Object Maturity, Object Frequency, Object Basis) {
		// Same four-argument layout as coupDayBs, with Basis falling back to 0. The result is a
		// serial date returned as a double.
		StringBuilder formula = new StringBuilder("=couppcd(");
		formula.append(getRangeString(Settlement));
		formula.append(",").append(getRangeString(Maturity));
		formula.append(",").append(getRangeString(Frequency));
		formula.append(",").append(getDefaultArgByDouble(Basis, (double) 0));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the covariance, the average of the products of paired deviations.
	 * 
	 * @param Array1
	 *            Required. The first cell range of integers.
	 * @param Array2
	 *            Required. The second cell range of integers.
	 */
	public double covar(Object Array1, Object Array2) {
		// Both arrays are required and are formatted with getRangeString without defaults.
		StringBuilder formula = new StringBuilder("=covar(");
		formula.append(getRangeString(Array1));
		formula.append(",").append(getRangeString(Array2));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the smallest value for which the cumulative binomial distribution is less than or equal to a criterion value.
	 * 
	 * @param Trials
	 *            Required. The number of Bernoulli trials.
	 * @param ProbabilityS
	 *            Required. The probability of a success on each trial.
	 * @param Alpha
	 *            Required. The criterion value.
	 */
	public double critBinom(double Trials, double ProbabilityS, double Alpha) {
		StringBuilder formula = new StringBuilder("=critbinom(");
		// Each double is written with Double.toString, so 10 trials appear as "10.0" and a
		// probability of 0.5 as "0.5".
		formula.append(Trials);
		formula.append(",").append(ProbabilityS);
		formula.append(",").append(Alpha);
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Calculates the cumulative interest paid between two periods.
	 * 
	 * @param Rate
	 *            Required. The interest rate.
	 * @param Nper
	 *            Required. The total number of payment periods.
	 * @param Pv
	 *            Required. The present value.
	 * @param Start_period
	 *            Required. The first period in the calculation. Payment periods are numbered beginning with 1.
	 * @param End_period
	 *            Required. The last period in the calculation.
	 * @param Type
	 *            Required. The timing of the payment.
	 */
	public double cumIPmt(Object Rate, Object Nper, Object Pv, Object Start_period, Object End_period, Object Type) {
		StringBuilder formula = new StringBuilder("=cumipmt(");
		// All six arguments are required and have no fallback; Type is passed as given, without a
		// default.
		formula.append(getRangeString(Rate));
		formula.append(",").append(getRangeString(Nper));
		formula.append(",").append(getRangeString(Pv));
		formula.append(",").append(getRangeString(Start_period));
		formula.append(",").append(getRangeString(End_period));
		formula.append(",").append(getRangeString(Type));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the cumulative principal paid on a loan between two periods.
	 * 
	 * @param Rate
	 *            Required. The interest rate.
	 * @param Nper
	 *            Required. The total number of payment periods.
	 * @param Pv
	 *            Required. The present value.
	 * @param Start_period
	 *            Required. The first period in the calculation. Payment periods are numbered beginning with 1.
	 * @param End_period
	 *            Required. The last period in the calculation.
	 * @param Type
	 *            Required. The timing of the payment.
	 */
	public double cumPrinc(Object Rate, Object Nper, Object Pv, Object Start_period, Object End_period, Object Type) {
		StringBuilder formula = new StringBuilder("=cumprinc(");
		// All six arguments are required, with Type passed as given and no default.
		formula.append(getRangeString(Rate));
		formula.append(",").append(getRangeString(Nper));
		formula.append(",").append(getRangeString(Pv));
		formula.append(",").append(getRangeString(Start_period));
		formula.append(",").append(getRangeString(End_period));
		formula.append(",").append(getRangeString(Type));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Averages the values in a column (field) of records in a list or database that match conditions you specify.
	 * 
	 * @param Database
	 *            Required. The range of cells that makes up the list or database.
	 * @param Field
	 *            Required. Indicates which column is used in the function.
	 * @param Criteria
	 *            Required. The range of cells that contains the conditions you specify.
	 */
	public double dAverage(Range Database, Object Field, Object Criteria) {
		StringBuilder formula = new StringBuilder("=daverage(");
		// Database is typed as Range, while Field and Criteria accept any value that
		// getRangeString can format.
		formula.append(getRangeString(Database));
		formula.append(",").append(getRangeString(Field));
		formula.append(",").append(getRangeString(Criteria));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the number of days between two dates based on a 360-day year (twelve 30-day months), which is used in some accounting calculations.
	 * 
	 * @param Start_date
	 *            Required. The start date to use in the calculation.
	 * @param End_date
	 *            Required. The end date to use in the calculation.
	 * @param Method
	 *            Optional. A logical value that specifies whether to use the U.S. or European method in the calculation.
	 */
	public double days360(Object Start_date, Object End_date, Object Method) {
		StringBuilder formula = new StringBuilder("=days360(");
		formula.append(getRangeString(Start_date));
		formula.append(",").append(getRangeString(End_date));
		formula.append(",");
		// A null Method is written as the literal false; StringBuilder.append(boolean) produces
		// the text "false", so the formula always has three arguments.
		if (Method == null) {
			// For example, two dates with no Method build "=days360(<start>,<end>,false)".
			formula.append(false);
		}
		else 
			formula.append(getRangeString(Method));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the depreciation of an asset for a specified period using the fixed-declining balance method.
	 * 
	 * @param Cost
	 *            Required. The initial cost of the asset.
	 * @param Salvage
	 *            Required. The value at the end of the depreciation (also called the salvage value of the asset).
	 * @param Life
	 *            Required. The number of periods over which the asset is being depreciated (also called the useful life of the asset).
	 * @param Period
	 *            Required. The period for which you want to calculate the depreciation.
	 * @param Month
	 *            Optional. The number of months in the first year. If month is omitted, it is assumed to be 12.
	 */
	public double db(double Cost, double Salvage, double Life, double Period, Object Month) {
		StringBuilder formula = new StringBuilder("=db(");
		// Numeric doubles are written with Double.toString, so 1000 becomes "1000.0" and very
		// small or large values appear in exponent form such as "1.0E-5".
		formula.append(Cost);
		formula.append(",").append(Salvage);
		formula.append(",").append(Life);
		formula.append(",").append(Period);
		// Month falls back to 12 through getDefaultArgByInt when not supplied, giving the
		// full-first-year case.
		formula.append(",").append(getDefaultArgByInt(Month, 12));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Not supported; always returns null.
	 * 
	 * @param Text
	 *            The text to change.
	 */
	public String dbcs(String Text) {
		// Always returns null whatever Text is; callers must handle a null result.
		return null;
	}

	/**
	 * Counts the cells that contain numbers in a column (field) of records in a list or database that match conditions you specify.
	 * 
	 * @param Database
	 *            Required. The range of cells that makes up the list or database.
	 * @param Field
	 *            Required. Indicates which column is used in the function.
	 * @param Criteria
	 *            Required. The range of cells that contains the conditions you specify.
	 */
	public double dCount(Range Database, Object Field, Object Criteria) {
		StringBuilder formula = new StringBuilder("=dcount(");
		// Same three-argument database form as dAverage.
		formula.append(getRangeString(Database));
		formula.append(",").append(getRangeString(Field));
		formula.append(",").append(getRangeString(Criteria));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Counts the cells that aren't empty in a column (field) of records in a database that match conditions you specify.
	 * 
	 * @param Database
	 *            Required. The range of cells that makes up the list or database.
	 * @param Field
	 *            Required. Indicates which column is used in the function.
	 * @param Criteria
	 *            Required. The range of cells that contains the conditions you specify.
	 */
	public double dCountA(Range Database, Object Field, Object Criteria) {
		StringBuilder formula = new StringBuilder("=dcounta(");
		// Same three-argument database form as dAverage.
		formula.append(getRangeString(Database));
		formula.append(",").append(getRangeString(Field));
		formula.append(",").append(getRangeString(Criteria));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the depreciation of an asset for a specified period using the double-declining balance method or some other method you specify.
	 * 
	 * @param Cost
	 *            Required. The initial cost of the asset.
	 * @param Salvage
	 *            Required. The value at the end of the depreciation (also called the salvage value of the asset). This value can be 0.
	 * @param Life
	 *            Required. The number of periods over which the asset is being depreciated (also called the useful life of the asset).
	 * @param Period
	 *            Required. The period for which you want to calculate the depreciation.
	 * @param Factor
	 *            Optional. The rate at which the balance declines. If factor is omitted, it is assumed to be 2 (the double-declining balance method).
	 */
	public double ddb(double Cost, double Salvage, double Life, double Period, Object Factor) {
		StringBuilder formula = new StringBuilder("=ddb(");
		// The doubles are written with Double.toString, so a cost of 2400 appears as "2400.0".
		formula.append(Cost);
		formula.append(",").append(Salvage);
		formula.append(",").append(Life);
		formula.append(",").append(Period);
		// Factor falls back to 2 when not supplied, which selects the double-declining balance
		// method.
		formula.append(",").append(getDefaultArgByDouble(Factor, (double) 2));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Converts a decimal number to binary.
	 * 
	 * @param Number
	 *            Required. The decimal integer that you want to convert.
	 * @param Places
	 *            Optional. The number of characters to use. If places is omitted, dec2bin uses the minimum number of characters necessary. Places is useful for padding the return value with
	 *            leading 0s (zeros).
	 */
	public String dec2Bin(Object Number, Object Places) {
		StringBuilder formula = new StringBuilder("=dec2bin(");
		formula.append(getRangeString(Number));
		// A null Places or Integer.MAX_VALUE both mean the argument was left out, so the formula
		// is closed with only Number inside. Any other value, including 0 or a negative number, is
		// passed through as written.
		if (Places == null || (Places instanceof Integer && (Integer)Places == Integer.MAX_VALUE)) {
			// Closing here gives a one-argument call such as "=dec2bin(9)", letting the worksheet
			// choose the minimum width.
			formula.append(")"); // places omitted
		} else {
			// With Places 4 and Number 9 the formula becomes "=dec2bin(9,4)", so the result is
			// padded to four characters.
			formula.append(",").append(getRangeString(Places));
			formula.append(")");
		}
		Object res = processFormula(formula.toString());
		// Only a String result is returned; a number, an error value or null yields the empty
		// string instead.
		if(res instanceof String)
			return ((String)res).toString();
		else
			return "";
	}

	/**
	 * Converts a decimal number to hexadecimal.
	 * 
	 * @param Number
	 *            Required. The decimal integer that you want to convert.
	 * @param Places
	 *            Optional. The number of characters to use. If places is omitted, dec2hex uses the minimum number of characters necessary. Places is useful for padding the return value with
	 *            leading 0s (zeros).
	 */
	public String dec2Hex(Object Number, Object Places) {
		StringBuilder formula = new StringBuilder("=dec2hex(");
		formula.append(getRangeString(Number));
		// Same omission rule as dec2Bin: null or Integer.MAX_VALUE drops the Places argument
		// entirely.
		if (Places == null || (Places instanceof Integer && (Integer)Places == Integer.MAX_VALUE)) {
			// One-argument form, for example "=dec2hex(255)".
			formula.append(")"); // places omitted
		} else {
			formula.append(",").append(getRangeString(Places));
			formula.append(")");
		}
		Object res = processFormula(formula.toString());
		// Any non-String result is reported as the empty string.
		if(res instanceof String)
			return ((String)res).toString();
		else
			return "";
	}

	/**
	 * Converts a decimal number to octal.
	 * 
	 * @param Number
	 *            Required. The decimal integer that you want to convert.
	 * @param Places
	 *            Optional. The number of characters to use. If places is omitted, dec2oct uses the minimum number of characters necessary. Places is useful for padding the return value with
	 *            leading 0s (zeros).
	 */
	public String dec2Oct(Object Number, Object Places) {
		StringBuilder formula = new StringBuilder("=dec2oct(");
		formula.append(getRangeString(Number));
		// Same omission rule as dec2Bin: null or Integer.MAX_VALUE drops the Places argument
		// entirely.
		if (Places == null || (Places instanceof Integer && (Integer)Places == Integer.MAX_VALUE)) {
			// One-argument form, for example "=dec2oct(8)".
			formula.append(")"); // places omitted
		} else {
			formula.append(",").append(getRangeString(Places));
			formula.append(")");
		}
		Object res = processFormula(formula.toString());
		// Any non-String result is reported as the empty string.
		if(res instanceof String)
			return ((String)res).toString();
		else
			return "";
	}

	/**
	 * Converts radians to degrees.
	 * 
	 * @param Angle
	 *            Required. The angle to convert from radians to degrees.
	 */
	public double degrees(double Angle) {
		StringBuilder formula = new StringBuilder("=degrees(");
		// For example, degrees(Math.PI) builds "=degrees(3.141592653589793)" and should return
		// 180.
		formula.append(Angle);
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Tests whether two values are equal. Returns 1 if number1 = number2; otherwise returns 0.
	 * 
	 * @param Number1
	 *            Required. The first number.
	 * @param Number2
	 *            Optional. The second number.
	 */
	public double delta(Object Number1, Object Number2) {
		StringBuilder formula = new StringBuilder("=delta(");
		formula.append(getRangeString(Number1));
		// Number2 falls back to 0 when omitted, so delta(5, null) tests 5 against 0 and gives 0.
		formula.append(",").append(getDefaultArgByDouble(Number2, (double) 0));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the sum of the squares of deviations of data points from their sample mean.
	 * 
	 * @param Number1
	 *            Required. The first number, number, or range for which you want the sum of the squares.
	 * @param Number2
	 *            Optional. Further numbers, or ranges for which you want the sum of the squares.
	 * @param Number3
	 *            Optional.
	 * @param Number4
	 *            Optional.
	 * @param Number5
	 *            Optional.
	 * @param Number6
	 *            Optional.
	 * @param Number7
	 *            Optional.
	 * @param Number8
	 *            Optional.
	 * @param Number9
	 *            Optional.
	 * @param Number10
	 *            Optional.
	 * @param Number11
	 *            Optional.
	 * @param Number12
	 *            Optional.
	 * @param Number13
	 *            Optional.
	 * @param Number14
	 *            Optional.
	 * @param Number15
	 *            Optional.
	 * @param Number16
	 *            Optional.
	 * @param Number17
	 *            Optional.
	 * @param Number18
	 *            Optional.
	 * @param Number19
	 *            Optional.
	 * @param Number20
	 *            Optional.
	 * @param Number21
	 *            Optional.
	 * @param Number22
	 *            Optional.
	 * @param Number23
	 *            Optional.
	 * @param Number24
	 *            Optional.
	 * @param Number25
	 *            Optional.
	 * @param Number26
	 *            Optional.
	 * @param Number27
	 *            Optional.
	 * @param Number28
	 *            Optional.
	 * @param Number29
	 *            Optional.
	 * @param Number30
	 *            Optional.
	 */
	@SuppressWarnings("unused")
	public double devSq(Object Number1, Object Number2, Object Number3, Object Number4, Object Number5, Object Number6, Object Number7, Object Number8, Object Number9, Object Number10, Object Number11, Object Number12, Object Number13, Object Number14, Object Number15, Object Number16, Object Number17, Object Number18, Object Number19, Object Number20, Object Number21, Object Number22, Object Number23, Object Number24, Object Number25, Object Number26, Object Number27, Object Number28, Object Number29, Object Number30) {
		// As with countIfs, the formula is left open and processFormulas appends the optional
		// numbers and the closing parenthesis.
		StringBuilder formula = new StringBuilder("=devsq(");
		formula.append(getRangeString(Number1));
		// Number2 through Number30 are passed in order; the first number is already in the prefix
		// and must not be passed again.
		Object res = processFormulas(formula.toString(),Number2,Number3,Number4,Number5,Number6,Number7,Number8,Number9,Number10,Number11,Number12,Number13,Number14,Number15,Number16,Number17,Number18,Number19,Number20,Number21,Number22,Number23,Number24,Number25,Number26,Number27,Number28,Number29,Number30);
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Extracts from a database a single record that matches the specified criteria.
	 * 
	 * @param Database
	 *            Required. The range of cells that makes up the list or database.
	 * @param Field
	 *            Required. Indicates which column is used in the function.
	 * @param Criteria
	 *            Required. The range of cells that contains the conditions you specify.
	 */
	public Object dGet(Range Database, Object Field, Object Criteria) {
		StringBuilder formula = new StringBuilder("=dget(");
		formula.append(getRangeString(Database));
		formula.append(",").append(getRangeString(Field));
		formula.append(",").append(getRangeString(Criteria));
		formula.append(")");
		Object res = processFormula(formula.toString());
		// Any non-null result is returned as its toString text, so a numeric match comes back as a
		// String, not a number; null yields the empty string.
		if(res!=null)
			return ((Object)res).toString();
		else
			return "";
	}

	/**
	 * Returns the discount rate for a security. 
	 * 
	 * @param Settlement
	 *            Required. The security's settlement date, expressed as a serial date number.
	 * @param Maturity
	 *            Required. The security's maturity date, expressed as a serial date number.
	 * @param Price
	 *            Required. The security's price per $100 face value.
	 * @param Redemption
	 *            Required. The security's redemption value per $100 face value.
	 * @param Basis
	 *            Optional. The type of day count basis to use.
	 */
	public double disc(Object Settlement, Object Maturity, Object Price, Object Redemption, Object Basis) {
		StringBuilder formula = new StringBuilder("=disc(");
		formula.append(getRangeString(Settlement));
		formula.append(",").append(getRangeString(Maturity));
		formula.append(",").append(getRangeString(Price));
		formula.append(",").append(getRangeString(Redemption));
		// Basis falls back to 0 through getDefaultArgByInt here, unlike the coupon methods, which
		// use getDefaultArgByDouble for the same default.
		formula.append(",").append(getDefaultArgByInt(Basis, 0));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the maximum number in a column (field) of records in a database that match conditions you specify.
	 * 
	 * @param Database
	 *            Required. The range of cells that makes up the list or database.
	 * @param Field
	 *            Required. Indicates which column is used in the function.
	 * @param Criteria
	 *            Required. The range of cells that contains the conditions you specify.
	 */
	public double dMax(Range Database, Object Field, Object Criteria) {
		StringBuilder formula = new StringBuilder("=dmax(");
		// Same three-argument database form as dAverage.
		formula.append(getRangeString(Database));
		formula.append(",").append(getRangeString(Field));
		formula.append(",").append(getRangeString(Criteria));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the minimum number in a column (field) of records in a database that match conditions you specify.
	 * 
	 * @param Database
	 *            Required. The range of cells that makes up the list or database.
	 * @param Field
	 *            Required. Indicates which column is used in the function.
	 * @param Criteria
	 *            Required. The range of cells that contains the conditions you specify.
	 */
	public double dMin(Range Database, Object Field, Object Criteria) {
		StringBuilder formula = new StringBuilder("=dmin(");
		// Same three-argument database form as dAverage.
		formula.append(getRangeString(Database));
		formula.append(",").append(getRangeString(Field));
		formula.append(",").append(getRangeString(Criteria));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Converts a number to text, using currency format.
	 * 
	 * @param Number
	 *            Required. A number, a reference to a cell containing a number, or a formula that evaluates to a number.
	 * @param Decimals
	 *            Optional. The number of digits to the right of the decimal point. If omitted, the default, 2, is used.
	 */
	public String dollar(double Number, Object Decimals) {
		StringBuilder formula = new StringBuilder("=dollar(");
		formula.append(Number);
		// Decimals falls back to 2 when not supplied.
		formula.append(",").append(getDefaultArgByInt(Decimals, 2));
		formula.append(")");
		Object res = processFormula(formula.toString());
		// Only a String result is expected; any other result, including an error value, is first
		// handed to throwException.
		if(!(res instanceof String))
			throwException(res);
		// This cast is reached only after the check above, so a String result is returned
		// unchanged.
		return (String)res;
	}

	/**
	 * Converts a dollar price expressed as an integer part and a fraction part (such as 1.02) into a decimal number. Fractional dollar numbers are sometimes used for security prices.
	 * 
	 * @param Fractional_dollar
	 *            Required. A number expressed as an integer part and a fraction part separated by a decimal symbol.
	 * @param Fraction
	 *            Required. The integer to use in the denominator of the fraction.
	 */
	public double dollarDe(Object Fractional_dollar, Object Fraction) {
		StringBuilder formula = new StringBuilder("=dollarde(");
		// Both arguments are required; Fraction is formatted as given, without a default.
		formula.append(getRangeString(Fractional_dollar));
		formula.append(",").append(getRangeString(Fraction));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Converts a dollar price expressed as a decimal number into a dollar price expressed as an integer part and a fraction part. Fractional dollar numbers can be used for security prices.
	 * 
	 * @param Decimal_dollar
	 *            Required. A decimal number.
	 * @param Fraction
	 *            Required. The integer to use in the denominator of a fraction.
	 */
	public double dollarFr(Object Decimal_dollar, Object Fraction) {
		StringBuilder formula = new StringBuilder("=dollarfr(");
		// Both arguments are required; Fraction is formatted as given, without a default.
		formula.append(getRangeString(Decimal_dollar));
		formula.append(",").append(getRangeString(Fraction));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Multiplies the values in a column (field) of records in a database that match conditions you specify.
	 * 
	 * @param Database
	 *            Required. The range of cells that makes up the list or database.
	 * @param Field
	 *            Required. Indicates which column is used in the function.
	 * @param Criteria
	 *            Required. The range of cells that contains the conditions you specify.
	 */
	public double dProduct(Range Database, Object Field, Object Criteria) {
		StringBuilder formula = new StringBuilder("=dproduct(");
		// Same three-argument database form as dAverage.
		formula.append(getRangeString(Database));
		formula.append(",").append(getRangeString(Field));
		formula.append(",").append(getRangeString(Criteria));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Estimates the standard deviation based on a sample from selected database entries.
	 * 
	 * @param Database
	 *            Required. The range of cells that makes up the list or database.
	 * @param Field
	 *            Required. Indicates which column is used in the function.
	 * @param Criteria
	 *            Required. The range of cells that contains the conditions you specify.
	 */
	public double dStDev(Range Database, Object Field, Object Criteria) {
		StringBuilder formula = new StringBuilder("=dstdev(");
		// Same three-argument database form as dAverage.
		formula.append(getRangeString(Database));
		formula.append(",").append(getRangeString(Field));
		formula.append(",").append(getRangeString(Criteria));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Calculates the standard deviation based on the entire population of selected database entries.
	 * 
	 * @param Database
	 *            Required. The range of cells that makes up the list or database.
	 * @param Field
	 *            Required. Indicates which column is used in the function.
	 * @param Criteria
	 *            Required. The range of cells that contains the conditions you specify.
	 */
	public double dStDevp(Range Database, Object Field, Object Criteria) {
		StringBuilder formula = new StringBuilder("=dstdevp(");
		// Same three-argument database form as dAverage.
		formula.append(getRangeString(Database));
		formula.append(",").append(getRangeString(Field));
		formula.append(",").append(getRangeString(Criteria));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Adds the numbers in the field column of records in the database that match the criteria.
	 * 
	 * @param Database
	 *            Required. The range of cells that makes up the list or database.
	 * @param Field
	 *            Required. Indicates which column is used in the function.
	 * @param Criteria
	 *            Required. The range of cells that contains the conditions you specify.
	 */
	public double dSum(Range Database, Object Field, Object Criteria) {
		StringBuilder formula = new StringBuilder("=dsum(");
		// Same three-argument database form as dAverage.
		formula.append(getRangeString(Database));
		formula.append(",").append(getRangeString(Field));
		formula.append(",").append(getRangeString(Criteria));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the Macauley duration for an assumed par value of $100.
	 * 
	 * @param Settlement
	 *            Required. The security's settlement date, expressed as a serial date number.
	 * @param Maturity
	 *            Required. The security's maturity date, expressed as a serial date number.
	 * @param Coupon
	 *            Required. The security's annual coupon rate.
	 * @param Yld
	 *            Required. The security's annual yield.
	 * @param Frequency
	 *            Required. The number of coupon payments per year. For annual payments, Frequency = 1; for semiannual, Frequency = 2; for quarterly, Frequency = 4.
	 * @param Basis
	 *            Optional. The type of day count basis to use.
	 */
	public double duration(Object Settlement, Object Maturity, Object Coupon, Object Yld, Object Frequency, Object Basis) {
		StringBuilder formula = new StringBuilder("=duration(");
		formula.append(getRangeString(Settlement));
		formula.append(",").append(getRangeString(Maturity));
		formula.append(",").append(getRangeString(Coupon));
		formula.append(",").append(getRangeString(Yld));
		formula.append(",").append(getRangeString(Frequency));
		// Basis falls back to 0 through getDefaultArgByInt, like disc.
		formula.append(",").append(getDefaultArgByInt(Basis, 0));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Calculates variance based on a sample from the selected database entries.
	 * 
	 * @param Database
	 *            Required. The range of cells that makes up the list or database.
	 * @param Field
	 *            Required. Indicates which column is used in the function.
	 * @param Criteria
	 *            Required. The range of cells that contains the conditions you specify.
	 */
	public double dVar(Range Database, Object Field, Object Criteria) {
		StringBuilder formula = new StringBuilder("=dvar(");
		// Same three-argument database form as dAverage.
		formula.append(getRangeString(Database));
		formula.append(",").append(getRangeString(Field));
		formula.append(",").append(getRangeString(Criteria));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Calculates variance based on the entire population of selected database entries.
	 * 
	 * @param Database
	 *            Required. The range of cells that makes up the list or database.
	 * @param Field
	 *            Required. Indicates which column is used in the function.
	 * @param Criteria
	 *            Required. The range of cells that contains the conditions you specify.
	 */
	public double dVarp(Range Database, Object Field, Object Criteria) {
		StringBuilder formula = new StringBuilder("=dvarp(");
		// Same three-argument database form as dAverage.
		formula.append(getRangeString(Database));
		formula.append(",").append(getRangeString(Field));
		formula.append(",").append(getRangeString(Criteria));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the serial number that represents the date that is the indicated number of months before or after a specified date (the start_date).
	 * Use to determine same day of the month as the issue date for securities instead of using a fixed number of days to represent a month.
	 * 
	 * @param Start_date
	 *            Required. A date that represents the start date. Enter dates by using the DATE function, or enter dates as the results of formulas or functions.
	 * @param Months
	 *            Required. The number of months before or after start_date. A positive value for months yields a future date; a negative value yields a past date.
	 */
	public double eDate(Object Start_date, Object Months) {
		StringBuilder formula = new StringBuilder("=edate(");
		// Both arguments are required and are passed through getRangeString without defaults.
		formula.append(getRangeString(Start_date));
		formula.append(",").append(getRangeString(Months));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the effective annual interest rate, given the nominal annual interest rate and the number of compounding periods per year.
	 * 
	 * @param Nominal_rate
	 *            Required. The nominal interest rate.
	 * @param Npery
	 *            Required. The number of compounding periods per year.
	 */
	public double effect(Object Nominal_rate, Object Npery) {
		StringBuilder formula = new StringBuilder("=effect(");
		// Both arguments are required and have no defaults.
		formula.append(getRangeString(Nominal_rate));
		formula.append(",").append(getRangeString(Npery));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the serial number for the last day of the month that is the indicated number of months before or after start_date.
	 * 
	 * @param Start_date
	 *            Required. A date that represents the start date.
	 * @param Next_month
	 *            Required. The number of months before or after start_date. A positive value yields a future date; a negative value yields a past date.
	 */
	public double eoMonth(Object Start_date, Object Next_month) {
		StringBuilder formula = new StringBuilder("=eomonth(");
		// Both arguments are required and have no defaults.
		formula.append(getRangeString(Start_date));
		formula.append(",").append(getRangeString(Next_month));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the error function.
	 * 
	 * @param Lower_limit
	 *            Required. The lower bound for integrating ERF.
	 * @param Upper_limit
	 *            Optional. The upper bound for integrating ERF. If omitted, ERF integrates between zero and lower_limit.
	 */
	public double erf(Object Lower_limit, Object Upper_limit) {
		StringBuilder formula = new StringBuilder("=erf(");
		// When Upper_limit is absent the call is rewritten into the two-argument form with a lower
		// bound of zero, so the formula always carries two arguments.
		if (Upper_limit == null) {
			// The order of these two assignments matters: Upper_limit must take the caller's value
			// before Lower_limit is overwritten, otherwise both would end up as 0.
			Upper_limit = Lower_limit;
			// This stores an Integer 0, so getRangeString formats an Integer here rather than
			// whatever type the caller passed. For example, erf(1.5, null) builds "=erf(0,1.5)".
			Lower_limit = 0;
		}
		formula.append(getRangeString(Lower_limit));
		formula.append(",").append(getRangeString(Upper_limit));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the error function
	 * 
	 * @param X
	 *            Required. The lower bound for integrating ERF.
	 */
	public double erf_Precise(Object X) {
		// Passing null always takes the rewrite path in erf, so X becomes the upper bound and the
		// lower bound is 0.
		return erf(X, null);
	}

	/**
	 * Returns the complementary error function.
	 * 
	 * @param X
	 *             Required. The lower bound for integrating ERFC.
	 */
	public double erfC(Object X) {
		StringBuilder formula = new StringBuilder("=erfc(");
		// Only the single-argument form is written.
		formula.append(getRangeString(X));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the complementary ERF function, integrated between x and infinity.
	 * 
	 * @param X
	 *            Required. The lower bound for integrating ERF.
	 */
	public double erfC_Precise(Object X) {
		// Builds exactly the same one-argument formula as erfC, so both methods return the same
		// value for the same X.
		StringBuilder formula = new StringBuilder("=erfc(");
		formula.append(getRangeString(X));
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Rounds a positive number up and negative number down to the nearest even integer.
	 * 
	 * @param Number
	 *            Required. The value to round.
	 */
	public double even(double Number) {
		StringBuilder formula = new StringBuilder("=even(");
		// The value is written with Double.toString, so -1.5 appears as "-1.5" and the worksheet
		// rounds it away from zero to -2.
		formula.append(Number);
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the exponential distribution.
	 * 
	 * @param X
	 *            Required. The value of the function.
	 * @param Lambda
	 *            Required. The parameter value.
	 * @param Cumulative
	 *            Required. A logical value: for the cumulative distribution function, use TRUE; for the probability density function, use FALSE.
	 */
	public double expon_Dist(double X, double Lambda, boolean Cumulative) {
		// Writes the same "expondist" formula as exponDist, so the two methods give identical
		// results for identical arguments.
		StringBuilder formula = new StringBuilder("=expondist(");
		formula.append(X);
		formula.append(",").append(Lambda);
		// StringBuilder.append(boolean) writes the literal text "true" or "false" into the
		// formula.
		formula.append(",").append(Cumulative);
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the exponential distribution.
	 * 
	 * @param X
	 *            Required. The value of the function.
	 * @param Lambda
	 *            Required. The parameter value.
	 * @param Cumulative
	 *            Required. A logical value: for the cumulative distribution function, use TRUE; for the probability density function, use FALSE.
	 */
	public double exponDist(double X, double Lambda, boolean Cumulative) {
		// Cumulative is written as the literal text "true" or "false" before the closing
		// parenthesis.
		StringBuilder formula = new StringBuilder("=expondist(");
		formula.append(X);
		formula.append(",").append(Lambda);
		// The boolean is written as the literal text "true" or "false".
		formula.append(",").append(Cumulative);
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Returns the F probability distribution.
	 * 
	 * @param X
	 *            Required. The value at which to evaluate the function.
	 * @param Deg_freedom1
	 *            Required. The numerator degrees of freedom.
	 * @param Deg_freedom2
	 *            Required. The denominator degrees of freedom.
	 * @param Cumulative
	 *            Not used in the formula.
	 */
	public double f_Dist(double X, double Deg_freedom1, double Deg_freedom2, boolean Cumulative) {
		// Only three arguments are written; Cumulative is accepted but never appended, so its
		// value has no effect on the result.
		StringBuilder formula = new StringBuilder("=fdist(");
		formula.append(X);
		formula.append(",").append(Deg_freedom1);
		formula.append(",").append(Deg_freedom2);
		formula.append(")");
		Object res = processFormula(formula.toString());
		if(res instanceof Double)
			return ((Double)res).doubleValue();
		else if(res instanceof Long)
			return ((Long)res).doubleValue();
		else
			return 0;
	}

	/**
	 * Every numeric method below reads the result the same way: a Double is returned as is and a
	 * Long is widened to double. Any other result type, such as an error value, becomes 0.0, so a
	 * formula error cannot be told apart from a true zero.
	 */
	public double f_Dist_RT(double x,double degrees_freedom,double degrees_freedom1){
		// A double argument is joined in with Java's default text form, so 3 becomes "3.0" and 1e7
		// becomes "1.0E7". The formula text therefore carries those forms.
		Object rs = processFormula("=fdist("+x+","+degrees_freedom+","+degrees_freedom1+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	public double f_Inv(double x,double degrees_freedom,double degrees_freedom1){
		Object rs = processFormula("=finv("+x+","+degrees_freedom+","+degrees_freedom1+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	public double f_Test(Object array1,Object array2){
		Object rs = processFormula("=ftest("+getRangeString(array1)+","+getRangeString(array2)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	public double fact(double number){
		Object rs = processFormula ("=fact("+number+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	public double factDouble(Object val){
		Object rs = processFormula ("=factdouble("+getRangeString(val)+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	/**
	 * This builds the same "fdist" formula as f_Dist_RT, so the two methods return identical
	 * results for identical arguments.
	 */
	public double fDist(double x,double degrees_freedom,double degrees_freedom1){
		Object rs = processFormula("=fdist("+x+","+degrees_freedom+","+degrees_freedom1+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	/**
	 * If start_num is omitted, it defaults to 1, which starts the search at the first character.
	 */
	public double find(String find_text,String within_text,Object start_num){
		Object rs = processFormula("=find("+getRangeString(find_text)+","+getRangeString(within_text)+","+getDefaultArgByInt(start_num,1)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else if(rs instanceof Integer) 
			return ((Integer) rs).intValue();
		else 
			return 0.0;
	}

	/**
	 * This matches find but calls "findb". It uses the same start default of 1 and the same
	 * Integer handling.
	 */
	public double findB(String find_text,String within_text,Object start_num){
		Object rs = processFormula("=findb("+getRangeString(find_text)+","+getRangeString(within_text)+","+getDefaultArgByInt(start_num,1)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else if(rs instanceof Integer) 
			return ((Integer) rs).intValue();
		else 
			return 0.0;
	}

	/**
	 * This builds the same "finv" formula as f_Inv; only the parameter name differs.
	 */
	public double fInv(double probability,double degrees_freedom,double degrees_freedom1){
		Object rs = processFormula("=finv("+probability+","+degrees_freedom+","+degrees_freedom1+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	public double fisher(double x){
		Object rs = processFormula ("=fisher("+x+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	public double fisherInv(double y){
		Object rs = processFormula ("=fisherinv("+y+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	/**
	 * If decimals is omitted, it defaults to 2.0. If no_commas is null, the literal FALSE is
	 * written in its place, so the third argument is always present.
	 */
	public String fixed(double number,Object decimals,Object no_commas){
		Object rs = processFormula("=fixed("+number+","+getDefaultArgByDouble(decimals,2.0)+","+(no_commas == null ? "FALSE" : getRangeString(no_commas))+")");
		// A text result is the only success case. Any other result is handed to throwException
		// rather than turned into an empty string.
		if(!(rs instanceof String)) 
			throwException(rs);
		return (String) rs;
		
	}

	public double floor(double number,double significance){
		Object rs = processFormula ("=floor("+number+","+significance+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	public double forecast(double x,Object known_ys,Object known_xs){
		Object rs = processFormula("=forecast("+x+","+getRangeString(known_ys)+","+getRangeString(known_xs)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	public Object frequency(Object data_array,Object bins_array){
		return null;
	}

	/**
	 * This builds the same "ftest" formula as f_Test.
	 */
	public double fTest(Object array1,Object array2){
		Object rs = processFormula("=ftest("+getRangeString(array1)+","+getRangeString(array2)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	/**
	 * If pv is omitted, it defaults to 0.0; if type is omitted, it defaults to 0. Both defaults
	 * are written out, so the formula always has five arguments.
	 */
	public double fv(double rate,double nper,double pmt,Object pv,Object type){
		Object rs = processFormula("=fv("+rate+","+nper+","+pmt+","+getDefaultArgByDouble(pv,0.0)+","+getDefaultArgByInt(type,0)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	public double fVSchedule(Object principal,Object schedule){
		Object rs = processFormula("=fvschedule("+getRangeString(principal)+","+getRangeString(schedule)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	/**
	 * Each argument, including the boolean, goes through getRangeString here. gammaDist instead
	 * joins the raw values directly.
	 */
	public double gamma_Dist(double x,double alpha,double beta,boolean cumulative){
		Object rs = processFormula ("=gammadist("+getRangeString(x)+","+getRangeString(alpha)+","+getRangeString(beta)+","+getRangeString(cumulative)+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	public double gamma_Inv(double probability,double alpha,double beta){
		Object rs = processFormula ("=gammainv("+probability+","+alpha+","+beta+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	public double gammaDist(double x,double alpha,double beta,boolean cumulative){
		// The boolean is joined in as the Java text "true" or "false".
		Object rs = processFormula("=gammadist("+x+","+alpha+","+beta+","+cumulative+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	/**
	 * This builds the same "gammainv" formula as gamma_Inv.
	 */
	public double gammaInv(double probability,double alpha,double beta){
		Object rs = processFormula ("=gammainv("+probability+","+alpha+","+beta+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	public double gammaLn(double x){
		Object rs = processFormula ("=gammaln("+x+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	public double gammaLn_Precise(double x){
		// This builds the same "gammaln" formula as gammaLn.
		Object rs = processFormula ("=gammaln("+x+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	public double gcd(Object number1,Object number2,Object number3,Object number4,Object number5,Object number6,Object number7,Object number8,Object number9,Object number10,Object number11,Object number12,Object number13,Object number14,Object number15,Object number16,Object number17,Object number18,Object number19,Object number20,Object number21,Object number22,Object number23,Object number24,Object number25,Object number26,Object number27,Object number28,Object number29,Object number30){
		// The opening text holds only the function name and the first converted argument, with no
		// closing parenthesis. The other 29 arguments are passed to processFormulas unconverted,
		// and it must finish the argument list.
		Object rs = processFormulas("=gcd("+getRangeString(number1),number2,number3,number4,number5,number6,number7,number8,number9,number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,number30);
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	public double geoMean(Object number1,Object number2,Object number3,Object number4,Object number5,Object number6,Object number7,Object number8,Object number9,Object number10,Object number11,Object number12,Object number13,Object number14,Object number15,Object number16,Object number17,Object number18,Object number19,Object number20,Object number21,Object number22,Object number23,Object number24,Object number25,Object number26,Object number27,Object number28,Object number29,Object number30){
		// This uses the same split as gcd: the first argument is converted here, and the rest are
		// passed raw to processFormulas.
		Object rs = processFormulas("=geomean("+getRangeString(number1),number2,number3,number4,number5,number6,number7,number8,number9,number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,number30);
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	public double geStep(Object number,Object step){
		// If step is omitted, it defaults to 0.0.
		Object rs = processFormula ("=gestep("+getRangeString(number)+","+getDefaultArgByDouble(step,0.0)+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	public Object growth(Object known_y_s,Object known_x_s,Object new_x_s,Object _const){
		// known_x_s is converted in relation to known_y_s. The result is reused below as the new x
		// values when new_x_s is null.
		String range = getRangeString(known_x_s,known_y_s);
		// If _const is null, the literal true is written. Otherwise the object is joined in
		// through its own toString, not through getRangeString.
		Object rs = processFormula("=growth("+getRangeString(known_y_s)+","+range+","+(new_x_s == null ? range : getRangeString(new_x_s,known_y_s))+","+(_const == null ? "true" : _const)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).doubleValue();
		else 
			return 0.0;
	}

	public double harMean(Object number1,Object number2,Object number3,Object number4,Object number5,Object number6,Object number7,Object number8,Object number9,Object number10,Object number11,Object number12,Object number13,Object number14,Object number15,Object number16,Object number17,Object number18,Object number19,Object number20,Object number21,Object number22,Object number23,Object number24,Object number25,Object number26,Object number27,Object number28,Object number29,Object number30){
		// This uses the same split as gcd: the first argument is converted here, and the rest are
		// passed raw to processFormulas.
		Object rs = processFormulas("=harmean("+getRangeString(number1),number2,number3,number4,number5,number6,number7,number8,number9,number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,number30);
		if(rs instanceof Double)
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else
			return 0.0;
	}

	/**
	 * If places is null, it is left out entirely, so the formula has one argument instead of two.
	 * Otherwise places is joined in through its toString.
	 */
	public String hex2Bin(Object number,Object places){
		String rs = "=hex2bin("+getRangeString(number);
		if(places == null)
			rs += ")";
		else
			rs +=","+places+")";
		Object ro = processFormula(rs);
		// Only a text result is returned. Any other result type becomes an empty string.
		if(ro instanceof String)
			return (String) ro;
		else
			return "";
	}

	public String hex2Dec(Object number){
		// The result is returned through toString whatever its type. A numeric result therefore
		// comes back as its Java text, for example "255" or "255.0".
		Object rs = processFormula("=hex2dec("+getRangeString(number)+")");
		return rs.toString();
	}

	/**
	 * The places handling matches hex2Bin: it is omitted when null and joined raw otherwise.
	 */
	public String hex2Oct(Object number,Object places){
		String rs = "=hex2oct("+getRangeString(number);
		if(places == null)
			rs += ")";
		else
			rs +=","+places+")";
		Object ro = processFormula(rs);
		if(ro instanceof String)
			return (String) ro;
		else
			return "";
	}

	public Object hLookup(Object lookup_value,Object table_array,Object row_index_num,Object range_lookup){
		// table_array is turned into text first, and that text is passed through getRangeString
		// again when the formula is built.
		String range = getRangeString(table_array);
		// If range_lookup is null, the boolean true is joined in and shows as "true" in the
		// formula.
		Object rs = processFormula("=hlookup("+getRangeString(lookup_value)+","+getRangeString(range)+","+getRangeString(row_index_num)+","+(range_lookup == null ? true : getRangeString(range_lookup))+")");
		// Any non-null result is returned as text, including numbers. A null result becomes an
		// empty string.
		if(rs != null){
			return rs.toString();
		}else{
			return "";
		}
	}

	public double hypGeomDist(double x,double n,double M,double N){
		Object rs = processFormula ("=hypgeomdist("+x+","+n+","+M+","+N+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	public double hypGeom_Dist(double sample_s,double number_sample,double population_s,double number_pop,boolean cumulative){
		Object rs = processFormula ("=hypgeomdist("+sample_s+","+number_sample+","+population_s+","+number_pop+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	/**
	 * The result is returned through toString, so a numeric magnitude comes back as text.
	 */
	public String imAbs(Object inumber){
		return processFormula("=imabs("+getRangeString(inumber)+")").toString();
	}

	public double imaginary(Object inumber){
		Object rs = processFormula ("=imaginary("+getRangeString(inumber)+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	public String imArgument(Object inumber){
		return processFormula("=imargument("+getRangeString(inumber)+")").toString();
	}

	/**
	 * Every complex-number method that returns text gives back only a String result. Any other
	 * result, such as a number or an error, becomes an empty string.
	 */
	public String imConjugate(Object inumber){
		Object rs = processFormula("=imconjugate("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public String imCos(Object inumber){
		Object rs = processFormula("=imcos("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public String imDiv(Object inumber1,Object inumber2){
		Object rs = processFormula("=imdiv("+getRangeString(inumber1)+","+getRangeString(inumber2)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public String imExp(Object inumber){
		Object rs = processFormula("=imexp("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public String imLn(Object inumber){
		Object rs = processFormula("=imln("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public String imLog10(Object inumber){
		Object rs = processFormula("=imlog10("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public String imLog2(Object inumber){
		Object rs = processFormula("=imlog2("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public String imPower(Object inumber,Object number){
		Object rs = processFormula("=impower("+getRangeString(inumber)+","+getRangeString(number)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public String imProduct(Object inumber1,Object inumber2,Object inumber3,Object inumber4,Object inumber5,Object inumber6,Object inumber7,Object inumber8,Object inumber9,Object inumber10,Object inumber11,Object inumber12,Object inumber13,Object inumber14,Object inumber15,Object inumber16,Object inumber17,Object inumber18,Object inumber19,Object inumber20,Object inumber21,Object inumber22,Object inumber23,Object inumber24,Object inumber25,Object inumber26,Object inumber27,Object inumber28,Object inumber29,Object inumber30){
		// The first argument is converted here, and the other 29 are passed raw to processFormulas
		// to finish the list.
		Object rs = processFormulas("=improduct("+getRangeString(inumber1),inumber2,inumber3,inumber4,inumber5,inumber6,inumber7,inumber8,inumber9,inumber10,inumber11,inumber12,inumber13,inumber14,inumber15,inumber16,inumber17,inumber18,inumber19,inumber20,inumber21,inumber22,inumber23,inumber24,inumber25,inumber26,inumber27,inumber28,inumber29,inumber30);
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public double imReal(Object inumber){
		Object rs = processFormula ("=imreal("+getRangeString(inumber)+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}

	public String imSin(Object inumber){
		Object rs = processFormula("=imsin("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public String imSqrt(Object inumber){
		Object rs = processFormula("=imsqrt("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public String imSub(Object inumber1,Object inumber2){
		Object rs = processFormula("=imsub("+getRangeString(inumber1)+","+getRangeString(inumber2)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public String imSum(Object inumber1,Object inumber2,Object inumber3,Object inumber4,Object inumber5,Object inumber6,Object inumber7,Object inumber8,Object inumber9,Object inumber10,Object inumber11,Object inumber12,Object inumber13,Object inumber14,Object inumber15,Object inumber16,Object inumber17,Object inumber18,Object inumber19,Object inumber20,Object inumber21,Object inumber22,Object inumber23,Object inumber24,Object inumber25,Object inumber26,Object inumber27,Object inumber28,Object inumber29,Object inumber30){
		// This uses the same split as imProduct.
		Object rs = processFormulas("=imsum("+getRangeString(inumber1),inumber2,inumber3,inumber4,inumber5,inumber6,inumber7,inumber8,inumber9,inumber10,inumber11,inumber12,inumber13,inumber14,inumber15,inumber16,inumber17,inumber18,inumber19,inumber20,inumber21,inumber22,inumber23,inumber24,inumber25,inumber26,inumber27,inumber28,inumber29,inumber30);
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}

	public Object index(Object array,double row_num,Object column_num,Object area_num){
		return null;
	}

	public double intercept(Object known_y_s,Object known_x_s){
		return 0.0;
	}

	public double intRate(Object settlement,Object maturity,Object investment,Object redemption,Object basis){
		// If basis is omitted, it defaults to 0. The four date and amount arguments must all be
		// given.
		Object rs = processFormula("=intrate("+getRangeString(settlement)+","+getRangeString(maturity)+","+getRangeString(investment)+","+getRangeString(redemption)+","+getDefaultArgByInt(basis,0)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	/**
	 * If fv is omitted, it defaults to 0.0; if type is omitted, it defaults to 0.
	 */
	public double ipmt(double rate,double per,double nper,double pv,Object fv,Object type){
		Object rs = processFormula("=ipmt("+rate+","+per+","+nper+","+pv+","+getDefaultArgByDouble(fv,0.0)+","+getDefaultArgByInt(type,0)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

	/**
	 * If guess is omitted, it defaults to 0.1, so the formula always has two arguments.
	 */
	public double irr(Object values,Object guess){
		Object rs = processFormula("=irr("+getRangeString(values)+","+getDefaultArgByDouble(guess,0.1)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}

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

	public String oct2Bin(Object number, Object places) {
		String formula = "=oct2bin(" + getRangeString(number);
		// A null places, or Integer.MAX_VALUE used as an "omitted" marker, drops the second
		// argument so the formula's own default width applies; any other value, including a
		// non-Integer, is appended as text.
		if (places == null || ((places instanceof Integer) && (Integer) places == Integer.MAX_VALUE)) {
			formula = formula + ")";
		} else {
			formula = formula + "," + places + ")";
		}
		Object obj = processFormula(formula);
		// A non-String result, such as an error value, becomes an empty string instead of being
		// thrown.
		if (!(obj instanceof String)) {
			return "";
		} else {
			return (String) obj;
		}
	}

	public String oct2Dec(Object number) {
		String formula = "=oct2dec(" + getRangeString(number) + ")";
		Object obj = processFormula(formula);
		// Unlike the other wrappers, this returns whatever the formula produced as text, error
		// values included, and fails with a NullPointerException if processFormula returns null.
		return obj.toString();
	}

	public String oct2Hex(Object number, Object places) {
		String formula = "=oct2hex(" + getRangeString(number);
		// Same "omitted" rule as oct2Bin: null or Integer.MAX_VALUE leaves out the places
		// argument.
		if (places == null || ((places instanceof Integer) && (Integer) places == Integer.MAX_VALUE)) {
			formula = formula + ")";
		} else {
			formula = formula + "," + places + ")";
		}
		Object obj = processFormula(formula);
		if (!(obj instanceof String)) {
			return "";
		} else {
			return (String) obj;
		}
	}

	public double odd(double number) {
		// The double is inserted with Java's toString, so 3 becomes "3.0" and very large or small
		// values use exponent form such as "1.0E10".
		String formula = "=odd(" + number + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double oddFPrice(Object settlement, Object maturity, Object issue, Object firstCoupon, Object rate,
			Object yield, Object redemption, Object frequency, Object basis) {
		// Basis defaults to 0 when omitted; the other arguments go through getRangeString, so a
		// range reference or a literal value can be passed.
		String formula = "=oddfprice(" + getRangeString(settlement) + "," + getRangeString(maturity) + ","
				+ getRangeString(issue) + "," + getRangeString(firstCoupon) + "," + getRangeString(rate) + ","
				+ getRangeString(yield) + "," + getRangeString(redemption) + "," + getRangeString(frequency) + ","
				+ getDefaultArgByInt(basis, 0) + ")";

		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double oddFYield(Object settlement, Object maturity, Object issue, Object firstCoupon, Object rate,
			Object price, Object redemption, Object frequency, Object basis) {
		String formula = "=oddfyield(" + getRangeString(settlement) + "," + getRangeString(maturity) + ","
				+ getRangeString(issue) + "," + getRangeString(firstCoupon) + "," + getRangeString(rate) + ","
				+ getRangeString(price) + "," + getRangeString(redemption) + "," + getRangeString(frequency) + ","
				+ getDefaultArgByInt(basis, 0) + ")";

		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	/**
	 * The opening "=or(" is left without a closing parenthesis; processFormulas appends the
	 * remaining arguments and is expected to close the call.
	 */
	public Boolean or(Object logical1, Object... logicals) {
		String lastFormula = "=or(" + getRangeString(logical1);

		Object obj = processFormulas(lastFormula, logicals);

		// Any non-Boolean result is handed to throwException; the cast below relies on that call
		// not returning normally.
		if (!(obj instanceof Boolean)) {
			throwException(obj);
		}
		return (Boolean) obj;
	}

	public double oddLPrice(Object settlement, Object maturity, Object lastInterest, Object rate, Object yield,
			Object redemption, Object frequency, Object basis) {
		String formula = "=oddlprice(" + getRangeString(settlement) + "," + getRangeString(maturity) + ","
				+ getRangeString(lastInterest) + "," + getRangeString(rate) + "," + getRangeString(yield) + ","
				+ getRangeString(redemption) + "," + getRangeString(frequency) + "," + getDefaultArgByInt(basis, 0)
				+ ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double oddLYield(Object settlement, Object maturity, Object lastInterest, Object rate, Object price,
			Object redemption, Object frequency, Object basis) {
		String formula = "=oddlyield(" + getRangeString(settlement) + "," + getRangeString(maturity) + ","
				+ getRangeString(lastInterest) + "," + getRangeString(rate) + "," + getRangeString(price) + ","
				+ getRangeString(redemption) + "," + getRangeString(frequency) + "," + getDefaultArgByInt(basis, 0)
				+ ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	/**
	 * This 30-argument overload never evaluates anything and always returns true, whatever its
	 * arguments.
	 */
	public boolean or(Object logical1, Object logical2, Object logical3, Object logical4, Object logical5,
			Object logical6, Object logical7, Object logical8, Object logical9, Object logical10, Object logical11,
			Object logical12, Object logical13, Object logical14, Object logical15, Object logical16,
			Object logical17, Object logical18, Object logical19, Object logical20, Object logical21,
			Object logical22, Object logical23, Object logical24, Object logical25, Object logical26,
			Object logical27, Object logical28, Object logical29, Object logical30) {
		return true;
	}

	public double pearson(Object array1, Object array2) {
		String arrayRange1 = getRangeString(array1);
		String arrayRange2 = getRangeString(array2);
		String formula = "=pearson(" + arrayRange1 + "," + arrayRange2 + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double percentile(Object array, double k) {
		String arrayRange = getRangeString(array);
		String formula = "=percentile(" + arrayRange + "," + k + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double percentile_Exc(Object array, double k) {
		String arrayRange = getRangeString(array);
		// Builds the same formula as percentile, so results match percentile for every k.
		String formula = "=percentile(" + arrayRange + "," + k + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double percentile_Inc(Object array, double k) {
		String arrayRange = getRangeString(array);
		// Identical to percentile as well.
		String formula = "=percentile(" + arrayRange + "," + k + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double percentRank(Object array, double x, Object significance) {
		// Significance defaults to 3 digits when omitted.
		String sig = getDefaultArgByInt(significance, 3);
		String arrayRange = getRangeString(array);
		String formula = "=percentRank(" + arrayRange + "," + x + "," + sig + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double percentRank_Exc(Object array, double x, Object significance) {
		// Always returns 0 without evaluating a formula.
		return 0;
	}

	public double percentRank_Inc(Object array, double x, Object significance) {
		String sig = getDefaultArgByInt(significance, 3);
		String arrayRange = getRangeString(array);
		// Same formula as percentRank, including the default significance of 3.
		String formula = "=percentRank(" + arrayRange + "," + x + "," + sig + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double permut(double number, double numberChosen) {
		// Rejects bad input before evaluating: a negative numberChosen, a number of zero or less,
		// or numberChosen greater than number all raise "*NUM!". For example, permut(3, 5) throws,
		// while permut(5, 3) evaluates to 60.
		if (numberChosen < 0 || number <= 0 || number < numberChosen) {
			throw new MacroRunException("*NUM!");
		}
		String formula = "=permut(" + number + "," + numberChosen + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public String phonetic(Range reference) {
		// Always returns null; the reference is never read.
		return null;
	}

	public double pi() {
		// Fixed to 14 decimal places rather than Math.PI, so it differs from Math.PI after that
		// point.
		return 3.14159265358979;
	}

	public double pmt(double rate, double nper, double pv, Object fv, Object type) {
		// fv defaults to 0.0 and type defaults to 0, meaning payment at period end, when omitted.
		String formula = "=pmt(" + rate + "," + nper + "," + pv + "," + getDefaultArgByDouble(fv, 0.0) + ","
				+ getDefaultArgByInt(type, 0) + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double poisson(double x, double mean, boolean cumulative) {
		// The boolean goes in as "true" or "false" literal text.
		String formula = "=poisson(" + x + "," + mean + "," + cumulative + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double poisson_Dist(double x, double mean, boolean cumulative) {
		// Builds the same formula as poisson.
		String formula = "=poisson(" + x + "," + mean + "," + cumulative + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double power(double number, double power) {
		String formula = "=power(" + number + "," + power + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double ppmt(double rate, double per, double nper, double pv, Object fv, Object type) {
		String formula = "=ppmt(" + rate + "," + per + "," + nper + "," + pv + "," + getDefaultArgByDouble(fv, 0.0)
				+ "," + getDefaultArgByInt(type, 0) + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double price(Object settlement, Object maturity, Object rate, Object yield, Object redemption,
			Object frequency, Object basis) {
		String formula = "=price(" + getRangeString(settlement) + "," + getRangeString(maturity) + ","
				+ getRangeString(rate) + "," + getRangeString(yield) + "," + getRangeString(redemption) + ","
				+ getRangeString(frequency) + "," + getDefaultArgByInt(basis, 0) + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double priceDisc(Object settlement, Object maturity, Object discount, Object redemption, Object basis) {
		String formula = "=pricedisc(" + getRangeString(settlement) + "," + getRangeString(maturity) + ","
				+ getRangeString(discount) + "," + getRangeString(redemption) + "," + getDefaultArgByInt(basis, 0)
				+ ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double priceMat(Object settlement, Object maturity, Object issue, Object rate, Object yield, Object basis) {
		String formula = "=pricemat(" + getRangeString(settlement) + "," + getRangeString(maturity) + ","
				+ getRangeString(issue) + "," + getRangeString(rate) + "," + getRangeString(yield) + ","
				+ getDefaultArgByInt(basis, 0) + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double prob(Object xRange, Object probRange, double lowerLimit, Object upperLimit) {

		String xRangeString = getRangeString(xRange);
		String probRangeString = getRangeString(probRange);
		// When upperLimit is omitted it takes lowerLimit, so the formula asks for the probability
		// of exactly that value rather than leaving the argument out.
		String upperLimitString = getDefaultArgByDouble(upperLimit, lowerLimit);

		String formula = "=prob(" + xRangeString + "," + probRangeString + "," + lowerLimit + "," + upperLimitString
				+ ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double product(Object number1, Object number2, Object number3, Object number4, Object number5,
			Object number6, Object number7, Object number8, Object number9, Object number10, Object number11,
			Object number12, Object number13, Object number14, Object number15, Object number16, Object number17,
			Object number18, Object number19, Object number20, Object number21, Object number22, Object number23,
			Object number24, Object number25, Object number26, Object number27, Object number28, Object number29,
			Object number30) {
		// The opening is left unclosed, as in or; processFormulas appends number2 through number30
		// and the closing parenthesis.
		String lastFormula = "=product(" + getRangeString(number1);

		Object obj = processFormulas(lastFormula, number2, number3, number4, number5, number6, number7, number8,
				number9, number10, number11, number12, number13, number14, number15, number16, number17, number18,
				number19, number20, number21, number22, number23, number24, number25, number26, number27, number28,
				number29, number30);

		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public String proper(String text) {
		// Text goes through getRangeString like a range argument, so what the formula receives for
		// a literal depends on that method's quoting.
		String formula = "=proper(" + getRangeString(text) + ")";
		Object obj = processFormula(formula);
		if (!(obj instanceof String)) {
			// A non-String result is raised through throwException, unlike rept and roman, which
			// return "" instead.
			throwException(obj);
		}
		return (String) obj;
	}

	public double pv(double rate, double nper, double pmt, Object fv, Object type) {
		String formula = "=pv(" + rate + "," + nper + "," + pmt + "," + getDefaultArgByDouble(fv, 0.0) + ","
				+ getDefaultArgByInt(type, 0) + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double quartile(Object array, double quart) {
		String arrayRange = getRangeString(array);
		String formula = "=quartile(" + arrayRange + "," + quart + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double quartile_Exc(Object array, double quart) {
		// Exclusive quartile accepts only 0 < quart < 4 and rejects 0 and 4 here. The formula that
		// follows is the ordinary quartile, so valid values of 1 to 3 give the same results as
		// quartile.
		if (quart <= 0 || quart >= 4) {
			throw new MacroRunException("*NUM!");
		}
		String arrayRange = getRangeString(array);
		String formula = "=quartile(" + arrayRange + "," + quart + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double quartile_Inc(Object array, double quart) {
		String arrayRange = getRangeString(array);
		// Same formula as quartile.
		String formula = "=quartile(" + arrayRange + "," + quart + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double quotient(Object numerator, Object denominator) {
		String formula = "=quotient(" + getRangeString(numerator) + "," + getRangeString(denominator) + ")";
		Object obj = processFormula(formula);

		// Only a Long result is accepted. A Double result, which the other wrappers pass through,
		// yields 0 here.
		if (obj instanceof Long) {
			// Narrowing to int wraps values outside the int range; for example, 3000000000 becomes
			// -1294967296.
			return (int) (long) (Long) obj;
		} else {
			return 0;
		}
	}

	public double radians(double degrees) {
		String formula = "=radians(" + degrees + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double randBetween(Object bottom, Object top) {
		String formula = "=randbetween(" + getRangeString(bottom) + "," + getRangeString(top) + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double rank(double number, Range reference, Object order) {
		String arrayRange = getRangeString(reference);
		// Order defaults to 0.0, which ranks in descending order, and it is written as "0.0" in
		// the formula.
		String formula = "=rank(" + number + "," + arrayRange + "," + getDefaultArgByDouble(order, 0.0) + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double rank_Eq(double number, Range reference, Object order) {
		String arrayRange = getRangeString(reference);
		// Builds the same formula as rank.
		String formula = "=rank(" + number + "," + arrayRange + "," + getDefaultArgByDouble(order, 0.0) + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double rate(double nper, double pmt, double pv, Object fv, Object type, Object guess) {
		// fv is defaulted through getDefaultArgByInt here, while pv and pmt use
		// getDefaultArgByDouble. guess defaults to 0.1.
		String formula = "=rate(" + nper + "," + pmt + "," + pv + "," + getDefaultArgByInt(fv, 0) + ","
				+ getDefaultArgByInt(type, 0) + "," + getDefaultArgByDouble(guess, 0.1) + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double received(Object settlement, Object maturity, Object investment, Object discount, Object basis) {
		String formula = "=received(" + getRangeString(settlement) + "," + getRangeString(maturity) + ","
				+ getRangeString(investment) + "," + getRangeString(discount) + "," + getDefaultArgByInt(basis, 0)
				+ ")";

		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public String replace(String oldText, double startNum, double numChars, String newText) {
		String formula = "=replace(" + getRangeString(oldText) + "," + startNum + "," + numChars + ","
				+ getRangeString(newText) + ")";
		Object obj = processFormula(formula);
		if (!(obj instanceof String)) {
			throwException(obj);
		}
		return (String) obj;
	}

	public String replaceB(String oldText, double startNum, double numBytes, String newText) {
		String formula = "=replaceb(" + getRangeString(oldText) + "," + startNum + "," + numBytes + ","
				+ getRangeString(newText) + ")";
		Object obj = processFormula(formula);
		if (!(obj instanceof String)) {
			throwException(obj);
		}
		return (String) obj;
	}

	public String rept(String text, double numberTimes) {
		String formula = "=rept(" + getRangeString(text) + "," + numberTimes + ")";
		Object obj = processFormula(formula);
		if (!(obj instanceof String)) {
			return "";
		} else {
			return (String) obj;
		}
	}

	public String roman(double number, Object form) {
		// Form defaults to 0.0, which is the classic Roman style, and is written as a decimal.
		String formula = "=roman(" + number + "," + getDefaultArgByDouble(form, 0.0) + ")";
		Object obj = processFormula(formula);
		if (obj instanceof String) {
			return (String) obj;
		} else {
			return "";
		}
	}

	public double round(double number, double numDigits) {
		String formula = "=round(" + number + "," + numDigits + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			// The explicit double cast has the same effect as the implicit widening used by the
			// other wrappers.
			return (double) (Long) obj;
		} else {
			return 0;
		}
	}

	public double roundDown(double number, double numDigits) {
		String formula = "=rounddown(" + number + "," + numDigits + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double roundUp(double number, double numDigits) {
		// The mixed-case function name relies on formula names being matched without regard to
		// case, as the lowercase names elsewhere are.
		String formula = "=roundUp(" + number + "," + numDigits + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	public double rSq(Object knownYs, Object knownXs) {

		String knownYsRangeString = getRangeString(knownYs);
		String knownXsRangeString = getRangeString(knownXs);
		String formula = "=rsq(" + knownYsRangeString + "," + knownXsRangeString + ")";
		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Long) {
			return (Long) obj;
		} else {
			return 0;
		}
	}

	/**
	 * Every argument is ignored and no formula is evaluated.
	 */
	public void rtd(Object progId, Object server, Object topic, Object topic1, Object topic2,
			Object topic3, Object topic4, Object topic5, Object topic6, Object topic7, Object topic8,
			Object topic9, Object topic10, Object topic11, Object topic12, Object topic13, Object topic14,
			Object topic15, Object topic16, Object topic17, Object topic18, Object topic19, Object topic20,
			Object topic21, Object topic22, Object topic23, Object topic24, Object topic25, Object topic26,
			Object topic27) {
	}

	/**
	 * getDefaultArgByInt stands in 1 when startNum is not given. This matches the usual start
	 * position for a search.
	 */
	public double search(String findText, String withinText, Object startNum) {
		String formula = new StringBuilder("=search(").append(getRangeString(findText)).append(",")
		.append(getRangeString(withinText)).append(",")
		.append(getDefaultArgByInt(startNum, 1)).append(")").toString();

		Object obj = processFormula(formula);

		// The evaluator may give either Double or Long. Any other result, such as an error or a
		// string, returns 0.0, which cannot be told apart from a real zero.
		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double searchB(String findText, String withinText, Object Start_num) {
		String formula = new StringBuilder("=searchb(").append(getRangeString(findText)).append(",")
		.append(getRangeString(withinText)).append(",")
		.append(getDefaultArgByInt(Start_num, 1)).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double seriesSum(Object X, Object n, Object m, Object a) {
		String formula = new StringBuilder("=seriessum(").append(getRangeString(X)).append(",")
		.append(getRangeString(n)).append(",")
		.append(getRangeString(m)).append(",")
		.append(getRangeString(a)).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double sinh(double number) {
		String formula = new StringBuilder("=sinh(").append(number).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	/**
	 * Only number1 is put in the prefix, which is left open. processFormulas is handed the rest
	 * and is relied on to append them and close the parenthesis.
	 */
	public double skew(Object number1, Object number2, Object number3, Object number4, Object number5, Object number6, Object number7, Object number8, Object number9, Object number10, Object number11, Object number12, Object number13, Object number14, Object number15, Object number16, Object number17, Object number18, Object number19, Object number20, Object number21, Object number22, Object number23, Object number24, Object number25, Object number26, Object number27, Object number28, Object number29, Object number30) {
		String formula = new StringBuilder("=skew(").append(getRangeString(number1)).toString();

		Object obj = processFormulas(formula, number2, number3, number4, number5, number6, number7, number8, number9, number10, number11, number12, number13, number14, number15, number16, number17, number18, number19, number20, number21, number22, number23, number24, number25, number26, number27, number28, number29, number30);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double sln(double cost, double salvage, double life) {
		String formula = new StringBuilder("=sln(").append(cost).append(",")
		.append(salvage).append(",").append(life).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double slope(Object known_ys, Object knownXs) {
		String strKnown_ys = getRangeString(known_ys);
		String strKnownXs = getRangeString(knownXs);

		String formula = new StringBuilder("=slope(").append(strKnown_ys).append(",")
		.append(strKnownXs).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double small(Object array, double k) {
		String strArray = getRangeString(array);

		String formula = new StringBuilder("=small(").append(strArray).append(",")
		.append(k).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double sqrtPi(Object number) {
		String formula = new StringBuilder("=sqrtpi(").append(getRangeString(number)).append(")").toString();

		Object obj = processFormula(formula);
		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double standardize(double number, double mean, double standard_dev) {
		String formula = new StringBuilder("=standardize(").append(number).append(",")
		.append(mean).append(",").append(standard_dev).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double stDev(Object number1, Object number2, Object number3, Object number4, Object number5, Object number6, Object number7, Object number8, Object number9, Object number10, Object number11, Object number12, Object number13, Object number14, Object number15, Object number16, Object number17, Object number18, Object number19, Object number20, Object number21, Object number22, Object number23, Object number24, Object number25, Object number26, Object number27, Object number28, Object number29, Object number30) {
		String formula = new StringBuilder("=stdev(").append(getRangeString(number1)).toString();

		Object obj = processFormulas(formula, number2, number3, number4, number5, number6, number7, number8, number9, number10, number11, number12, number13, number14, number15, number16, number17, number18, number19, number20, number21, number22, number23, number24, number25, number26, number27, number28, number29, number30);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	/**
	 * This builds the same stdevp formula as stDevP.
	 */
	public double stDev_P(Object number1, Object number2, Object number3, Object number4, Object number5, Object number6, Object number7, Object number8, Object number9, Object number10, Object number11, Object number12, Object number13, Object number14, Object number15, Object number16, Object number17, Object number18, Object number19, Object number20, Object number21, Object number22, Object number23, Object number24, Object number25, Object number26, Object number27, Object number28, Object number29, Object number30) {
		String formula = new StringBuilder("=stdevp(").append(getRangeString(number1)).toString();

		Object obj = processFormulas(formula, number2, number3, number4, number5, number6, number7, number8, number9, number10, number11, number12, number13, number14, number15, number16, number17, number18, number19, number20, number21, number22, number23, number24, number25, number26, number27, number28, number29, number30);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double stDevP(Object number1, Object number2, Object number3, Object number4, Object number5, Object number6, Object number7, Object number8, Object number9, Object number10, Object number11, Object number12, Object number13, Object number14, Object number15, Object number16, Object number17, Object number18, Object number19, Object number20, Object number21, Object number22, Object number23, Object number24, Object number25, Object number26, Object number27, Object number28, Object number29, Object number30) {
		String formula = new StringBuilder("=stdevp(").append(getRangeString(number1)).toString();

		Object obj = processFormulas(formula, number2, number3, number4, number5, number6, number7, number8, number9, number10, number11, number12, number13, number14, number15, number16, number17, number18, number19, number20, number21, number22, number23, number24, number25, number26, number27, number28, number29, number30);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double stEyx(Object knownYs, Object knownXs) {
		String strknownYs = getRangeString(knownYs);
		String strknownXs = getRangeString(knownXs);

		String formula = new StringBuilder("=steyx(").append(strknownYs).append(",")
		.append(strknownXs).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	/**
	 * A null instanceNum leaves the fourth argument out entirely, so the formula's own default
	 * applies. Any result that is not a String, an error value included, goes to throwException
	 * before the cast.
	 */
	public String substitute(String text, String oldText, String newText, Object instanceNum) {
		String formula;
		if (instanceNum == null) {
			formula = new StringBuilder("=substitute(").append(getRangeString(text)).append(",")
			.append(getRangeString(oldText)).append(",")
			.append(getRangeString(newText)).append(")").toString();
		} else {
			formula = new StringBuilder("=substitute(").append(getRangeString(text)).append(",")
			.append(getRangeString(oldText)).append(",")
			.append(getRangeString(newText)).append(",")
			.append(getRangeString(instanceNum)).append(")").toString();
		}

		Object obj = processFormula(formula);

		// Without this check, the cast below would fail with a ClassCastException instead of the
		// error that throwException produces.
		if (!(obj instanceof String)) {
			throwException(obj);
		}

		return (String) obj;
	}

	/**
	 * Only function_num and arg1 reach the formula. arg2 to arg29 are accepted but never used.
	 */
	public double subtotal(double function_num, Range arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9, Object arg10, Object arg11, Object arg12, Object arg13, Object arg14, Object arg15, Object arg16, Object arg17, Object arg18, Object arg19, Object arg20, Object arg21, Object arg22, Object arg23, Object arg24, Object arg25, Object arg26, Object arg27, Object arg28, Object arg29) {
		String strArg1 = getRangeString(arg1);

		// A double appends in Java form, so 9 becomes "9.0" in the formula text.
		String formula = new StringBuilder("=subtotal(").append(function_num).append(",")
		.append(strArg1).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double sum(Object number1, Object number2, Object number3, Object number4, Object number5, Object number6, Object number7, Object number8, Object number9, Object number10, Object number11, Object number12, Object number13, Object number14, Object number15, Object number16, Object number17, Object number18, Object number19, Object number20, Object number21, Object number22, Object number23, Object number24, Object number25, Object number26, Object number27, Object number28, Object number29, Object number30) {
		String formula = new StringBuilder("=sum(").append(getRangeString(number1)).toString();

		Object obj = processFormulas(formula, number2, number3, number4, number5, number6, number7, number8, number9, number10, number11, number12, number13, number14, number15, number16, number17, number18, number19, number20, number21, number22, number23, number24, number25, number26, number27, number28, number29, number30);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	/**
	 * When sumRange is null, range is used as the sum range as well, which gives the same result
	 * as leaving it out.
	 */
	public double sumIf(Range range, Object criteria, Object sumRange) {
		String strRange = getRangeString(range);
		String strSumRange = sumRange == null ? strRange : getRangeString(sumRange);

		String formula = new StringBuilder("=sumif(").append(strRange).append(",")
		.append(getRangeString(criteria)).append(",")
		.append(strSumRange).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	/**
	 * criteria1 is appended through its toString, with no getRangeString call, unlike the other
	 * arguments. It is also not quoted, so text criteria go into the formula raw. A null criteria1
	 * appends the text "null".
	 */
	public double sumIfs(Range sumRange, Range criteriaRange1, Object criteria1, Object criteriaRange2, Object criteria2, Object arg6, Object arg7, Object arg8, Object arg9, Object arg10, Object arg11, Object arg12, Object arg13, Object arg14, Object arg15, Object arg16, Object arg17, Object arg18, Object arg19, Object arg20, Object arg21, Object arg22, Object arg23, Object arg24, Object arg25, Object arg26, Object arg27, Object arg28, Object arg29) {
		String strSumRange = getRangeString(sumRange);
		String strCriteriaRange1 = getRangeString(criteriaRange1);

		String formula = new StringBuilder("=sumifs(").append(strSumRange).append(",")
		.append(strCriteriaRange1).append(",").append(criteria1).toString();

		// The further range/criteria pairs are passed in order, so they must alternate range then
		// criteria.
		Object obj = processFormulas(formula, criteriaRange2, criteria2, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15, arg16, arg17, arg18, arg19, arg20, arg21, arg22, arg23, arg24, arg25, arg26, arg27, arg28, arg29);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double sumProduct(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9, Object arg10, Object arg11, Object arg12, Object arg13, Object arg14, Object arg15, Object arg16, Object arg17, Object arg18, Object arg19, Object arg20, Object arg21, Object arg22, Object arg23, Object arg24, Object arg25, Object arg26, Object arg27, Object arg28, Object arg29, Object arg30) {
		String formula = new StringBuilder("=sumproduct(").append(getRangeString(arg1)).toString();

		Object obj = processFormulas(formula, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15, arg16, arg17, arg18, arg19, arg20, arg21, arg22, arg23, arg24, arg25, arg26, arg27, arg28, arg29, arg30);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double sumSq(Object number1, Object number2, Object number3, Object number4, Object number5, Object number6, Object number7, Object number8, Object number9, Object number10, Object number11, Object number12, Object number13, Object number14, Object number15, Object number16, Object number17, Object number18, Object number19, Object number20, Object number21, Object number22, Object number23, Object number24, Object number25, Object number26, Object number27, Object number28, Object number29, Object number30) {
		String formula = new StringBuilder("=sumsq(").append(getRangeString(number1)).toString();

		Object obj = processFormulas(formula, number2, number3, number4, number5, number6, number7, number8, number9, number10, number11, number12, number13, number14, number15, number16, number17, number18, number19, number20, number21, number22, number23, number24, number25, number26, number27, number28, number29, number30);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double sumX2MY2(Object arrayX, Object arrayY) {
		String strArrayX = getRangeString(arrayX);
		String strArrayY = getRangeString(arrayY);

		String formula = new StringBuilder("=sumx2my2(").append(strArrayX).append(",")
		.append(strArrayY).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double sumX2PY2(Object arrayX, Object arrayY) {
		String strArrayX = getRangeString(arrayX);
		String strArrayY = getRangeString(arrayY);

		String formula = new StringBuilder("=sumx2py2(").append(strArrayX).append(",")
		.append(strArrayY).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double sumXMY2(Object arrayX, Object arrayY) {
		String strArrayX = getRangeString(arrayX);
		String strArrayY = getRangeString(arrayY);

		String formula = new StringBuilder("=sumxmy2(").append(strArrayX).append(",")
		.append(strArrayY).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double syd(double cost, double salvage, double life, double per) {
		String formula = new StringBuilder("=syd(").append(cost).append(",")
		.append(salvage).append(",")
		.append(life).append(",").append(per).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	/**
	 * This always calls tdist with tails fixed at 2.
	 */
	public double t_Dist_2T(double X, double Deg_freedom) {
		String formula = new StringBuilder("=tdist(").append(X).append(",")
		.append(Deg_freedom).append(",").append(2).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	/**
	 * This always calls tdist with tails fixed at 1, the one-tailed right-hand value.
	 */
	public double t_Dist_RT(double X, double Deg_freedom) {
		String formula = new StringBuilder("=tdist(").append(X).append(",")
		.append(Deg_freedom).append(",").append(1).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	/**
	 * As with substitute, any non-String result is passed to throwException rather than returned.
	 */
	public String text(Object number, String format_text) {
		String formula = new StringBuilder("=text(").append(getRangeString(number)).append(",")
		.append(getRangeString(format_text)).append(")").toString();

		Object obj = processFormula(formula);

		if (!(obj instanceof String)) {
			throwException(obj);
		}

		return (String) obj;
	}

	/**
	 * This builds exactly the same tinv formula as tInv, with no change for the two-tailed form.
	 */
	public double t_Inv_2T(double probability, double deg_freedom) {
		String formula = new StringBuilder("=tinv(").append(probability).append(",")
		.append(deg_freedom).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double tInv(double probability, double deg_freedom) {
		String formula = new StringBuilder("=tinv(").append(probability).append(",")
		.append(deg_freedom).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	/**
	 * tails and type append as doubles, for example "2.0", so the evaluator must accept
	 * non-integer text for these choices.
	 */
	public double t_Test(Object array1, Object array2, double tails, double type) {
		String formula = new StringBuilder("=ttest(").append(getRangeString(array1)).append(",")
		.append(getRangeString(array2)).append(",")
		.append(tails).append(",").append(type).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double tanh(double number) {
		String formula = new StringBuilder("=tanh(").append(number).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double tBillEq(Object settlement, Object maturity, Object discount) {
		String formula = new StringBuilder("=tbilleq(").append(getRangeString(settlement)).append(",")
		.append(getRangeString(maturity)).append(",")
		.append(getRangeString(discount)).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	/**
	 * When discount is not given, getDefaultArgByDouble stands in 0.0 instead of leaving the
	 * argument empty.
	 */
	public double tBillPrice(Object settlement, Object maturity, Object discount) {
		String formula = new StringBuilder("=tbillprice(").append(getRangeString(settlement)).append(",")
		.append(getRangeString(maturity)).append(",")
		.append(getDefaultArgByDouble(discount, 0.0d)).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	/**
	 * Likewise, a missing pr becomes 0.0.
	 */
	public double tBillYield(Object settlement, Object maturity, Object pr) {
		String formula = new StringBuilder("=tbillyield(").append(getRangeString(settlement)).append(",")
		.append(getRangeString(maturity)).append(",")
		.append(getDefaultArgByDouble(pr, 0.0d)).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	public double tDist(double X, double Deg_freedom, double tails) {
		String formula = new StringBuilder("=tdist(").append(X).append(",")
		.append(Deg_freedom).append(",")
		.append(tails).append(")").toString();

		Object obj = processFormula(formula);

		if (obj instanceof Double) {
			return ((Double) obj).doubleValue();
		}

		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}

		return 0.0d;
	}

	/**
	 * Returns the argument with rows and columns swapped, as a new Object[][] where any swap
	 * happens. A Range is read through getValue(null) first. A single RangeValue or a non-array
	 * comes back unswapped. A one-dimensional array becomes a single column.
	 */
	public Object transpose(Object array) {
		writeLog(new StringBuilder("WorksheetFunction::transpose(").append(array).append(")").toString());

		boolean isRange = false;
		if ((array != null) && ((array instanceof Range))) {
			array = ((Range)array).getValue(null);
			isRange = true;
		}

		// A 3x2 grid comes back as 2x3, with ret[j][i] taken from array[i][j]. The column count
		// comes from row 0, so an empty outer array throws here and rows are assumed equal in
		// length.
		if ((array != null) && ((array instanceof RangeValue[][]))) {
			int tempXLength = ((RangeValue[][])array).length;
			int tempYLength = ((RangeValue[][])array)[0].length;

			Object[][] ret = new Object[tempYLength][tempXLength];
			for (int i = 0; i < tempXLength; i++) {
				for (int j = 0; j < tempYLength; j++) {
					// A null cell stays null in the result, as it was left by the array
					// allocation.
					if (((RangeValue[][])array)[i][j] != null) {
						Object tempValue = ((RangeValue[][])array)[i][j].getValue();
						if ((tempValue instanceof Date)) {
							// A Date read from a Range becomes its epoch milliseconds as a Double.
							// A Date in a RangeValue grid passed in directly becomes dd/MM/yyyy
							// text instead, so the same date gives a different type depending on
							// the input kind.
							if (isRange) {
								tempValue = Double.valueOf(((Date)tempValue).getTime());
							} else {
								SimpleDateFormat dFormat = new SimpleDateFormat("dd/MM/yyyy");
								tempValue = dFormat.format((Date)tempValue);
							}
						}
						ret[j][i] = tempValue;
					}
				}
			}
			return ret;
		}

		// A single RangeValue is unwrapped rather than transposed. Its Date, if any, always
		// becomes epoch milliseconds, whether or not it came from a Range.
		if ((array != null) && ((array instanceof RangeValue))) {
			Object tempValue = ((RangeValue)array).getValue();
			if ((tempValue instanceof Date)) {
				tempValue = Double.valueOf(((Date)tempValue).getTime());
			}
			return tempValue;
		}

		// Null reaches this point unchanged, and array.getClass() then throws a
		// NullPointerException.
		String componentTypeName = null;
		int arrayDeep = 0;
		if (array.getClass().isArray()) {
			// count the dimensions by stripping trailing "[]" from the type name
			componentTypeName = array.getClass().getCanonicalName();
			// The canonical name of int[][] is "int[][]", which strips twice and gives a depth of
			// 2. A non-array keeps depth 0 and drops to the final return.
			if ((componentTypeName.length() > 2) && (componentTypeName.indexOf("[]") > 0)) {
				while ((componentTypeName.length() > 2) && ("[]".equals(componentTypeName.substring(componentTypeName.length() - 2)))) {
					componentTypeName = componentTypeName.substring(0, componentTypeName.length() - 2);
					arrayDeep++;
				}
			}
		}

		// A length-n vector becomes an n x 1 column. Array.get boxes primitive elements, so int[]
		// and Object[] both work.
		if (arrayDeep == 1) {
			int len = Array.getLength(array);

			Object[][] ret = new Object[len][1];

			for (int i = 0; i < len; i++) {
				Object obj = Array.get(array, i);
				ret[i][0] = obj;
			}
			return ret;
		}

		// Arrays of depth 2 or more are swapped on their first two levels only. The inner arrays
		// at deeper levels are copied as they are. Row 0 sets the width, so a shorter later row
		// throws.
		if (array.getClass().isArray()) {
			int tempXLength = Array.getLength(array);
			int tempYLength = Array.getLength(Array.get(array, 0));

			Object[][] ret = new Object[tempYLength][tempXLength];
			for (int i = 0; i < tempXLength; i++) {
				for (int j = 0; j < tempYLength; j++) {
					ret[j][i] = Array.get(Array.get(array, i), j);
				}
			}
			return ret;
		}

		// Only a non-null value that is neither a Range result, a RangeValue nor an array gets
		// here, and it is returned as given.
		return array;
	}

	/**
	 * When knownX is null, x defaults to 1..n, with n taken from knownY. newX then defaults to
	 * that same x, and a null _const is passed as true.
	 */
	public Object trend(Object knownY, Object knownX, Object newX, Object _const) {
		String xs = getRangeString(knownX, knownY);
		String newXs = newX != null ? getRangeString(newX) : xs;
		
		StringBuilder fs = new StringBuilder("=trend(");
		fs.append(getRangeString(knownY)).append(",")
		.append(xs).append(",").append(newXs).append(",").append(_const == null ? "true" : _const.toString()).append(")");
		Object v = processFormula(fs.toString());
		
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).doubleValue();
		else return 0;
	}

	public String trim(String range) {
		StringBuilder fs = new StringBuilder("=trim(");
		Object v = processFormula(fs.append(getRangeString(range)).append(")").toString());
		// Only an ErrorValue result is turned into a macro exception here; other non-string
		// results still reach the cast below.
		if(!(v instanceof String))
			throwException(v);
		
		return (String)v;
	}

	public double trimMean(Object array, double percent) {
		String range = getRangeString(array);
		StringBuilder fs = new StringBuilder("=trimmean(");
		Object v = processFormula(
				fs.append(range).append(",").append(percent).append(")").toString()
				);
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else return 0;
	}

	public double tTest(Object array1, Object array2, double tails, double type) {
		StringBuilder fs = new StringBuilder("=ttest(");
		Object v = processFormula(
				fs.append(getRangeString(array1)).append(",")
				.append(getRangeString(array2)).append(",")
				.append(tails).append(",")
				.append(type).append(")").toString()
				);
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else return 0;
	}

	/**
	 * Always returns null; no formula is evaluated.
	 */
	public String usDollar(double number, double decimals) {
		return null;
	}

	public double var(Object number1, Object number2,
			Object number3, Object number4, Object number5, Object number6,
			Object number7, Object number8, Object number9, Object number10,
			Object number11, Object number12, Object number13,
			Object number14, Object number15, Object number16,
			Object number17, Object number18, Object number19,
			Object number20, Object number21, Object number22,
			Object number23, Object number24, Object number25,
			Object number26, Object number27, Object number28, Object number29,
			Object number30) {
		StringBuilder fs = new StringBuilder("=var(");
		// Arguments 2..30 are appended by processFormulas, which also closes the parenthesis.
		Object v = processFormulas(
				fs.append(getRangeString(number1)).toString()
				, number2, number3, number4, number5, number6, number7, number8, number9, number10
				, number11, number12, number13, number14, number15, number16, number17, number18, number19, number20
				, number21, number22, number23, number24, number25, number26, number27, number28, number29, number30);
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else return 0;
	}

	public double var_P(Object number1, Object number2, Object number3,
			Object number4, Object number5, Object number6, Object number7,
			Object number8, Object number9, Object number10, Object number11,
			Object number12, Object number13, Object number14,
			Object number15, Object number16, Object number17,
			Object number18, Object number19, Object number20,
			Object number21, Object number22, Object number23,
			Object number24, Object number25, Object number26,
			Object number27, Object number28, Object number29, Object number30) {
		StringBuilder fs = new StringBuilder("=varp(");
		Object v = processFormulas(
				fs.append(getRangeString(number1)).toString()
				, number2, number3, number4, number5, number6, number7, number8, number9, number10
				, number11, number12, number13, number14, number15, number16, number17, number18, number19, number20
				, number21, number22, number23, number24, number25, number26, number27, number28, number29, number30);
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else return 0;
	}

	public double varP(Object number1, Object number2, Object number3,
			Object number4, Object number5, Object number6, Object number7,
			Object number8, Object number9, Object number10, Object number11,
			Object number12, Object number13, Object number14,
			Object number15, Object number16, Object number17,
			Object number18, Object number19, Object number20,
			Object number21, Object number22, Object number23,
			Object number24, Object number25, Object number26,
			Object number27, Object number28, Object number29, Object number30) {
		StringBuilder fs = new StringBuilder("=varp(");
		Object v = processFormulas(
				fs.append(getRangeString(number1)).toString()
				, number2, number3, number4, number5, number6, number7, number8, number9, number10
				, number11, number12, number13, number14, number15, number16, number17, number18, number19, number20
				, number21, number22, number23, number24, number25, number26, number27, number28, number29, number30);
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else return 0;
	}

	public double vdb(double cost, double salvage, double life,
			double start, double end, Object factor, Object no_switch) {
		StringBuilder fs = new StringBuilder("=");
		// A null factor defaults to 2.0 and a null no_switch to false.
		fs.append("vdb(").append(cost).append(",").append(salvage).append(",").append(life).append(",").append(start).append(",")
		.append(end).append(",").append(getDefaultArgByDouble(factor, 2.0)).append(",").append(no_switch != null ? no_switch : false).append(")");
		
		Object v = processFormula(fs.toString());
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else return 0;
	}

	public Object vLookup(Object lookupValue, Object tableArray,
			Object colIndexNum, Object rangeLookup) {
		String v1 = getRangeString(lookupValue);
		String v2 = getRangeString(tableArray);

		StringBuilder fs = new StringBuilder("=vlookup(");
		// A null rangeLookup is sent as true. Any non-null result is returned as its string form,
		// and a null result becomes "".
		fs.append(v1).append(",").append(v2).append(",").append(getRangeString(colIndexNum)).append(",")
		.append(rangeLookup != null ? rangeLookup : true).append(")");
		
		Object v = processFormula(fs.toString());
		if(v != null)
			return v.toString();
		else return "";
	}

	public double weekday(Object serialNumber, Object returnType) {
		StringBuilder fs = new StringBuilder("=weekday(");
		// A null returnType defaults to 1. The result is truncated to a whole number before
		// widening back to double.
		fs.append(getRangeString(serialNumber)).append(",").append(getDefaultArgByInt(returnType, 1))
		.append(")");
		
		Object v = processFormula(fs.toString());
		if(v instanceof Double)
			return ((Double)v).intValue();
		else if(v instanceof Long)
			return ((Long)v).intValue();
		else return 0;
	}

	public double weekNum(Object serialNumber, Object returnType) {
		StringBuilder fs = new StringBuilder("=weeknum(");
		fs.append(getRangeString(serialNumber)).append(",").append(getDefaultArgByInt(returnType, 1))
		.append(")");
		
		Object v = processFormula(fs.toString());
		if(v instanceof Double)
			return ((Double)v).intValue();
		else if(v instanceof Long)
			return ((Long)v).intValue();
		else return 0;
	}

	public double weibull(double x, double alpha, double beta,
			boolean cumulative) {
		StringBuilder fs = new StringBuilder("=weibull(");
		fs.append(x).append(",").append(alpha).append(",").append(beta)
		.append(",").append(cumulative).append(")");
		
		Object v = processFormula(fs.toString());
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else return 0;
	}

	public double weibull_Dist(double x, double alpha, double beta,
			boolean cumulative) {
		// Builds the same "weibull" formula as weibull().
		StringBuilder fs = new StringBuilder("=weibull(");
		fs.append(x).append(",").append(alpha).append(",").append(beta)
		.append(",").append(cumulative).append(")");
		
		Object v = processFormula(fs.toString());
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else return 0;
	}

	public long workday(Object startDate, Object days, Object holidays) {
		StringBuilder fs = new StringBuilder();
		// Without holidays, days is appended with its own string form rather than through
		// getRangeString, so a String value is not quoted.
		if(holidays == null) {
			fs.append("=workday(");
			fs.append(getRangeString(startDate)).append(",")
			.append(days).append(")");
		}else {
			fs.append("=workday(");
			fs.append(getRangeString(startDate)).append(",")
			.append(getRangeString(days)).append(",").append(getRangeString(holidays)).append(")");
		}
		
		Object v = processFormula(fs.toString());
		if(v instanceof Double)
			return ((Double)v).longValue();
		else if(v instanceof Long)
			return (Long)v;
		else return 0L;
	}

	public double xirr(Object values, Object dates, Object guess) {
		StringBuilder fs = new StringBuilder("=xirr(");
		// guess is appended as-is, so a null guess is written as the text "null".
		fs.append(getRangeString(values)).append(",")
		.append(getRangeString(dates)).append(",").append(guess)
		.append(")");
		
		Object v = processFormula(fs.toString());
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else return 0;
	}

	public double yearFrac(Object startDate, Object endDate, Object basis) {
		StringBuilder fs = new StringBuilder("=yearfrac(");
		fs.append(getRangeString(startDate)).append(",")
		.append(getRangeString(endDate))
		.append(",").append(getDefaultArgByInt(basis, 0)).append(")");
		
		// Only a Double result is returned; a Long result gives 0.
		Object v = processFormula(fs.toString());
		if(v instanceof Double)
			return (Double)v;
		else return 0;
	}

	public double yieldDisc(Object settlement, Object maturity, Object pr,
			Object redemption, Object basis) {
		StringBuilder fs = new StringBuilder("=yielddisc(");
		fs.append(getRangeString(settlement)).append(",")
		.append(getRangeString(maturity)).append(",").append(pr).append(",").append(redemption)
		.append(",").append(getDefaultArgByInt(basis, 0)).append(")");
		
		Object v = processFormula(fs.toString());
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else return 0;
	}

	public double yieldMat(Object settlement, Object maturity, Object issue,
			Object rate, Object pr, Object basis) {
		StringBuilder fs = new StringBuilder("=yieldmat(");
		fs.append(getRangeString(settlement)).append(",")
		.append(getRangeString(maturity)).append(",")
		.append(getRangeString(issue)).append(",")
		.append(getRangeString(rate)).append(",")
		.append(getRangeString(pr)).append(",")
		.append(getDefaultArgByInt(basis, 0))
		.append(")");
		
		Object v = processFormula(fs.toString());
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else return 0;
	}

	public double z_Test(Object array, double x, Object sigma) {
		StringBuilder fs = new StringBuilder();
		fs.append("=ztest(").append(getRangeString(array)).append(",").append(x).append(")");
		// With sigma given, the formula is rebuilt with sigma as a third argument. Without it,
		// ztest gets two arguments.
		if(sigma != null)
			fs = new StringBuilder("=ztest(").append(getRangeString(array)).append(",").append(x).append(",").append(getDefaultArgByDouble(sigma, 0.0)).append(")");
		Object v = processFormula(fs.toString());
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else
			return 0;
	}

	public double zTest(Object array, double x, Object sigma) {
		StringBuilder fs = new StringBuilder();
		fs.append("=ztest(").append(getRangeString(array)).append(",").append(x).append(")");
		if(sigma != null)
			fs = new StringBuilder("=ztest(").append(getRangeString(array)).append(",").append(x).append(",").append(getDefaultArgByDouble(sigma, 0.0)).append(")");
		Object v = processFormula(fs.toString());
		if(v instanceof Double)
			return (Double)v;
		else if(v instanceof Long)
			return ((Long)v).longValue();
		else
			return 0;
	}

	/**
	 * Uses the active sheet model.
	 */
	private Object processFormula(String f) {
		return processFormula(null, f);
	}

	private Object processFormula(SheetModel2 sm, String f) {
		Object v = null;
		
		// Formulas need an active binder with a spreadsheet application. When no sheet model is
		// passed, the active sheet model is used, and a null model throws.
		if(getActiveBinder() != null && getActiveBinder().getSpreadsheetApp() != null) {
			if(sm == null)
				sm = getActiveBinder().getSpreadsheetApp().getActiveSheetModel();
			if(sm == null) {
				throw new MacroRunException("当前电子表格应用程序未被激活");
			}
			
			// quote the second argument when it holds a comparison operator
			if(f.contains("<") || f.contains(">")) {
				String[] ss = f.split(",");
				ss[1] = ss[1].replace(")", "\")");
				ss[1] = "\"" + ss[1];
				f = ss[0] + "," + ss[1];
			}
			
			// Evaluates the formula against the sheet model; a null result is reported as a
			// #VALUE-style macro error rather than returned.
			SheetStorage tmp = sm.evaluateFormula(f, 36350, 250);
			if(tmp == null)
				throw new MacroRunException("*VALUE!");
			// The storage is released before its payload is read, so v must come from the same tmp
			// object just evaluated.
			sm.releaseStorage(tmp, 36350, 250);
			v = tmp.getPayload();
			if(v instanceof ErrorValue) {
				ErrorValue ev = (ErrorValue)v;
				String msg = "*NUM!";
				// Codes outside 7..13 keep the default "*NUM!" message. Every ErrorValue payload
				// ends the macro with an exception and is never returned.
				switch(ev.getCode()) {
				case 7:msg = "*VALUE!";break;
				case 8:msg = "*DIV/0!";break;
				case 9:msg = "*N/A";break;
				case 10:msg = "*NULL!";break;
				case 11:msg = "*NAME?";break;
				case 12:msg = "*NUM!";break;
				case 13:msg = "*REF!";break;
				}
				throw new MacroRunException(msg);
			}
		}else throw new MacroRunException("集成文件中必须至少包含一个可见的工作表");
		
		return v;
	}

	private Object processFormulas(String f, Object...otherNumbers) {
		return processFormulas(null, f, otherNumbers);
	}

	/**
	 * Null entries among the extra arguments are skipped, so optional trailing arguments simply
	 * drop out of the call. For example, "=var(A1:A3" with extras (B1:B3, null, ...) becomes
	 * "=var(A1:A3,B1:B3)". The closing parenthesis is added here, so callers must not append it.
	 */
	private Object processFormulas(SheetModel2 sm, String f, Object...otherNumbers) {
		StringBuilder sb = new StringBuilder(f);
		
		if(otherNumbers != null) {
			int i = 0;
			while(i < otherNumbers.length) {
				if(otherNumbers[i] != null)
					sb.append(",").append(getRangeString(otherNumbers[i]));
				i++;
			}
		}
		sb.append(")");
		return processFormula(sm, sb.toString());
	}

	private Document2 getActiveBinder() {
		return AppContext2.current.getMainControl().getActiveBinder();
	}

	/**
	 * Throws only when v is an ErrorValue; any other value returns normally.
	 */
	void throwException(Object v) {
		if(v instanceof ErrorValue) {
			ErrorValue ev = (ErrorValue)v;
			int code = ev.getCode();
			throw new MacroRunException(getPromptString(code));
		}
	}

	/**
	 * Maps error codes 7..13 to message text. Any other code yields null.
	 */
	private String getPromptString(int code) {
		String msg = null;
		switch(code) {
		case 7:msg = "*VALUE!";break;
		case 8:msg = "*DIV/0!";break;
		case 9:msg = "*N/A";break;
		case 10:msg = "*NULL!";break;
		case 11:msg = "*NAME?";break;
		case 12:msg = "*NUM!";break;
		case 13:msg = "*REF!";break;
		}
		return msg;
	}

	private String getArrayString(float[] f) {
		return getArrayString(f, true);
	}

	/**
	 * Writes elements separated by commas. containsUR controls the outer braces so that rows
	 * nested inside a two-dimensional constant are not braced twice. For example, {1.0,2.0} gives
	 * "{1.0,2.0}".
	 */
	private String getArrayString(float[] f, boolean containsUR) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		if(containsUR)
			sb.append("{");
		
		while(i < f.length) {
			if(i != 0)
				sb.append(",");
			sb.append(f[i]);
			i++;
		}
		if(containsUR)
			sb.append("}");
		return sb.toString();
	}

	/**
	 * Rows are separated by ";" inside a single pair of braces. For example, {{1,2},{3,4}} gives
	 * "{1.0,2.0;3.0,4.0}".
	 */
	private String getArrayString(float[][] f) {
		int i = 0;
		StringBuilder sb = new StringBuilder("{");
		while(i < f.length) {
			if(i != 0) sb.append(";");
			sb.append(getArrayString(f[i], false));
			i++;
		}
		sb.append("}");
		return sb.toString();
	}

	private String getArrayString(double[] f) {
		return getArrayString(f, true);
	}

	private String getArrayString(double[] f, boolean containsUR) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		if(containsUR)
			sb.append("{");
		while(i < f.length) {
			if(i != 0)
				sb.append(",");
			sb.append(f[i]);
			i++;
		}
		if(containsUR)
			sb.append("}");
		return sb.toString();
	}

	private String getArrayString(double[][] f) {
		int i = 0;
		StringBuilder sb = new StringBuilder("{");
		while(i < f.length) {
			if(i != 0) sb.append(";");
			sb.append(getArrayString(f[i], false));
			i++;
		}
		sb.append("}");
		return sb.toString();
	}

	private String getArrayString(int[] f) {
		return getArrayString(f, true);
	}

	private String getArrayString(int[] f, boolean containsUR) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		if(containsUR)
			sb.append("{");
		while(i < f.length) {
			if(i != 0)
				sb.append(",");
			sb.append(f[i]);
			i++;
		}
		if(containsUR)
			sb.append("}");
		return sb.toString();
	}

	private String getArrayString(int[][] f) {
		int i = 0;
		StringBuilder sb = new StringBuilder("{");
		while(i < f.length) {
			if(i != 0) sb.append(";");
			sb.append(getArrayString(f[i], false));
			i++;
		}
		sb.append("}");
		return sb.toString();
	}

	private String getArrayString(long[] f) {
		return getArrayString(f, true);
	}

	private String getArrayString(long[] f, boolean containsUR) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		if(containsUR)
			sb.append("{");
		while(i < f.length) {
			if(i != 0)
				sb.append(",");
			sb.append(f[i]);
			i++;
		}
		if(containsUR)
			sb.append("}");
		return sb.toString();
	}

	private String getArrayString(long[][] f) {
		int i = 0;
		StringBuilder sb = new StringBuilder("{");
		while(i < f.length) {
			if(i != 0) sb.append(";");
			sb.append(getArrayString(f[i], false));
			i++;
		}
		sb.append("}");
		return sb.toString();
	}

	private String getArrayString(String[] f, boolean containsUR) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		if(containsUR)
			sb.append("{");
		while(i < f.length) {
			if(i != 0)
				sb.append(",");
			// Each element is wrapped in double quotes so that it is passed as text. Quotes inside
			// an element are not escaped.
			sb.append("\"").append(f[i]).append("\"");
			i++;
		}
		if(containsUR)
			sb.append("}");
		return sb.toString();
	}

	private String getArrayString(String[] f) {
		return getArrayString(f, true);
	}

	private String getArrayString(String[][] f) {
		int i = 0;
		StringBuilder sb = new StringBuilder("{");
		while(i < f.length) {
			if(i != 0) sb.append(";");
			sb.append(getArrayString(f[i], false));
			i++;
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Supplies a default x range when r is null: {1,2,...,n}, where n is the length of known. For
	 * example, three known values give "{1,2,3}".
	 */
	public String getRangeString(Object r, Object known) {
		if(r != null)
			return getRangeString(r);
		
		// no range given: build {1,2,...,n} with n taken from the known values
		int count = 0;
		if(known instanceof double[])
			count = ((double[])known).length;
		else if(known instanceof String[])
			count = ((String[])known).length;
		else if(known instanceof long[])
			count = ((long[])known).length;
		else if(known instanceof int[])
			count = ((int[])known).length;
		else if(known instanceof float[])
			count = ((float[])known).length;
		else if(known instanceof Range)
			count = ((Range)known).getCount();
		
		StringBuilder sb = new StringBuilder("{");
		int i = 0;
		while(i < count) {
			sb.append(i + 1).append(",");
			i++;
		}
		// Replaces the trailing comma with the closing brace. When count is 0 the only character
		// is "{", which is replaced, so the result is "}".
		int x = sb.length();
		sb.replace(x - 1, x, "}");
		return sb.toString();
	}

	/**
	 * Recognises the seven error literals produced by getPromptString and by processFormula.
	 */
	private boolean isFUNCTION_ERROR(String code) {
		if("*VALUE!".equals(code))
			return true;
		if("*DIV/0!".equals(code))
			return true;
		if("*N/A".equals(code))
			return true;
		if("*NULL!".equals(code))
			return true;
		if("*NAME?".equals(code))
			return true;
		if("*NUM!".equals(code))
			return true;
		if("*REF!".equals(code))
			return true;
		
		return false;
	}

	/**
	 * Turns a macro argument into formula text. Null throws "*NULL!". A Range becomes its address.
	 * A String is quoted unless it is one of the error literals. Any other non-array value uses
	 * toString(), so a Double 2.5 becomes "2.5".
	 */
	public String getRangeString(Object r) {
		if(r == null) {
			throw new MacroRunException("*NULL!");
		}
		if(r instanceof Range) {
			return ((Range)r).getAddress(null, null, Integer.MAX_VALUE, null, null);
		}else if(r instanceof String) {
			String s = r.toString();
			// Error literals stay unquoted so the formula receives the error itself rather than a
			// text string.
			if(isFUNCTION_ERROR((String)r)) {
				return s;
			}else
				return new StringBuilder().append("\"").append(s).append("\"").toString();
		}else if(r instanceof Date) {
			// Dates are written as a quoted "year/month/day" string using the local-time getters.
			// getYear() counts from 1900 and getMonth() from 0, hence the +1900 and +1.
			Date d = (Date)r;
			int year = d.getYear() + 1900;
			int month = d.getMonth() + 1;
			int day = d.getDate();
			return new StringBuilder().append("\"").append(year).append("/").append(month)
			.append("/").append(day).append("\"").toString();
		}else {
			String result = null;
			// One- and two-dimensional primitive and String arrays become array constants. Any
			// other array type throws.
			if(r.getClass().isArray()) {
				if(r instanceof String[])
					result = getArrayString((String[])r);
				else if(r instanceof double[])
					result = getArrayString((double[])r);
				else if(r instanceof int[])
					result = getArrayString((int[])r);
				else if(r instanceof long[])
					result = getArrayString((long[])r);
				else if(r instanceof float[])
					result = getArrayString((float[])r);
				else if(r instanceof String[][])
					result = getArrayString((String[][])r);
				else if(r instanceof double[][])
					result = getArrayString((double[][])r);
				else if(r instanceof int[][])
					result = getArrayString((int[][])r);
				else if(r instanceof long[][])
					result = getArrayString((long[][])r);
				else if(r instanceof float[][])
					result = getArrayString((float[][])r);
				else
					throw new MacroRunException("WorksheetFunction.getRangeString():Other Data Type");
			}else
				result = r.toString();
			return result;
		}
	}
}
