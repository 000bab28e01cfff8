/*
 * Named integer keys for international settings, held as constants on an interface so implementing
 * classes can use them unqualified. Each value from 1 to 45 is used by exactly one name, so a key
 * maps back to a single setting, and a new key needs a value not yet taken.
 */
package vba.excel.constants;

public interface YxApplicationInternational {

	/**
	 * Interface fields are implicitly public, static and final, and as compile-time constants
	 * their values are inlined into callers, so changing one means recompiling every class that
	 * uses it.
	 */
	public static final int yx4DigitYears = 43;
	public static final int yxAlternateArraySeparator = 16;
	public static final int yxColumnSeparator = 14;
	public static final int yxCountryCode = 1;
	public static final int yxCountrySetting = 2;
	public static final int yxCurrencyBefore = 37;
	public static final int yxCurrencyCode = 25;
	public static final int yxCurrencyDigits = 27;
	public static final int yxCurrencyLeadingZeros = 40;
	public static final int yxCurrencyMinusSign = 38;
	public static final int yxCurrencyNegative = 28;
	public static final int yxCurrencySpaceBefore = 36;
	public static final int yxCurrencyTrailingZeros = 39;
	public static final int yxDateOrder = 32;
	public static final int yxDateSeparator = 17;
	public static final int yxDayCode = 21;
	public static final int yxDayLeadingZero = 42;
	public static final int yxDecimalSeparator = 3;
	public static final int yxGeneralFormatName = 26;
	public static final int yxHourCode = 22;
	public static final int yxLeftBrace = 12;
	public static final int yxLeftBracket = 10;
	public static final int yxListSeparator = 5;
	public static final int yxLowerCaseColumnLetter = 9;
	public static final int yxLowerCaseRowLetter = 8;
	public static final int yxMDY = 44;
	public static final int yxMetric = 35;
	public static final int yxMinuteCode = 23;
	public static final int yxMonthCode = 20;
	public static final int yxMonthLeadingZero = 41;
	public static final int yxMonthNameChars = 30;
	public static final int yxNoncurrencyDigits = 29;
	public static final int yxNonEnglishFunctions = 34;
	public static final int yxRightBrace = 13;
	public static final int yxRightBracket = 11;
	public static final int yxRowSeparator = 15;
	public static final int yxSecondCode = 24;
	public static final int yxThousandsSeparator = 4;
	/**
	 * yxTimeLeadingZero holds 45, the highest value in use, so a new key would take 46 to stay
	 * unique.
	 */
	public static final int yxTimeLeadingZero = 45;
	public static final int yxTimeSeparator = 18;
	public static final int yxUpperCaseColumnLetter = 7;
	public static final int yxUpperCaseRowLetter = 6;
	public static final int yxWeekdayNameChars = 31;
	public static final int yxYearCode = 19;
	public static final int yx24HourClock = 33;
}
