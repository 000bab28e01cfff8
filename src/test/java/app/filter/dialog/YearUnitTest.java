/*
 * Checks that a YearUnit built from a date creates a MonthUnit child with a DayUnit under it. The
 * last constructor argument picks the label style for all three levels.
 */
package app.filter.dialog;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The year node of the auto-filter's date tree, with the month and day under it. */
class YearUnitTest {

	@Test
	void yearStartsItsBranchLabelledInTheDateStyle() {
		// Style 0 labels use characters only, with no ASCII digits.
		YearUnit digits = new YearUnit(2024, 3, 5, 7, 8, 9, 0);
		assertEquals("\u4e8c\u3007\u4e8c\u56db\u5e74", digits.text);
		MonthUnit month = (MonthUnit) digits.units.get(0);
		assertEquals(3, month.value);
		assertEquals("\u4e09\u6708", month.text);
		assertEquals("\u4e94\u65e5", ((DayUnit) month.units.get(0)).text);

		YearUnit numeric = new YearUnit(2024, 11, 5, 7, 8, 9, 3);
		// Style 3 puts the plain numbers 2024, 11 and 5, with no zero padding, before a suffix
		// character.
		assertEquals("2024\u5e74", numeric.text);
		month = (MonthUnit) numeric.units.get(0);
		assertEquals("11\u6708", month.text);
		assertEquals("5\u65e5", ((DayUnit) month.units.get(0)).text);
	}
}
