package vba.excel;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;
import vba.office.OfficeBaseImpl;

public class WorksheetFunction extends OfficeBaseImpl {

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
}
