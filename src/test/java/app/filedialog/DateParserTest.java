/*
 * Checks DateParser, which takes typed text through setInput and returns the date through
 * formatDate or as a Date from getDate. Text the parser rejects is formatted as "error".
 */
package app.filedialog;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** Reading a date the user typed into the file dialog's date filter. */
class DateParserTest {

	/**
	 * Each call uses a new parser and formats the result as yyyy-MM-dd.
	 */
	private static String parse(String input) {
		DateParser p = new DateParser();
		p.setInput(input);
		return p.formatDate("yyyy-MM-dd");
	}

	@Test
	void fullDatesInSlashDashAndDotForms() {
		assertEquals("2024-03-15", parse("2024/03/15"));
		// When the year comes last, the order is month, day, year, and single-digit parts are
		// accepted.
		assertEquals("2024-03-15", parse("03/15/2024"));
		assertEquals("2024-03-05", parse("2024-3-5"));
		assertEquals("2023-12-31", parse("12.31.2023"));
	}

	@Test
	void shortFormsTakeTheCurrentYearOrATwoDigitYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(year + "-03-15", parse("03/15"));
		assertEquals(year + "-03-05", parse("Mar/05"));
		// 45 cannot be a day, so "02/45" is read as February 2045, on the first of the month.
		assertEquals("2045-02-01", parse("02/45"), "second number too big for a day is a year");
		// The two-digit year 29 becomes 2029.
		assertEquals("2029-01-02", parse("01/02/29"));
	}

	@Test
	void impossibleOrTooEarlyDatesAreErrors() {
		assertEquals("error", parse("hello"));
		// 30 February does not exist, and in "15.03.2024" the 15 cannot be a month, so both are
		// errors.
		assertEquals("error", parse("2024/02/30"));
		assertEquals("error", parse("15.03.2024"));
		// The earliest date accepted is 1899-12-30, and one day earlier is already an error.
		assertEquals("1899-12-30", parse("1899/12/30"));
		assertEquals("error", parse("1899/12/29"));
		assertEquals("error", parse("1800/01/01"));
	}

	@Test
	void getDateGivesTheParsedDay() {
		DateParser p = new DateParser();
		// The leap day 29 February 2020 is accepted and comes back as that day.
		p.setInput("2020/02/29");
		Calendar c = Calendar.getInstance();
		c.setTime(p.getDate());
		assertEquals(2020, c.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		assertEquals(29, c.get(Calendar.DAY_OF_MONTH));
	}
}
