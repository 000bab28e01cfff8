package vba.excel;
import vba.office.OfficeBaseImpl;

/**
 * This class <code>WorksheetFunction</code> provides vba like excel worksheet functions.
 */
public class WorksheetFunction extends OfficeBaseImpl {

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

}
