package vba.excel;

import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;
import app.props.ErrorValue;
import java.util.Date;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class WorksheetFunction extends OfficeBaseImpl {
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
		return AppContext2.instance.getMainControl().getActiveBinder();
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
