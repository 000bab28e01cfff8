package vba.excel;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * Wraps spreadsheet functions by building a formula string, evaluating it through processFormula
 * and mapping the result back to a Java type. Most numeric wrappers return 0 when the result is
 * neither Double nor Long, so an error value from the formula becomes 0 rather than an exception.
 */
public class WorksheetFunction extends OfficeBaseImpl{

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
}
