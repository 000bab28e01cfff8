package formula.eval;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The formula parser's table of argument classes (V value, R reference, A array) per function id. */
class StringTableTest {

	@Test
	void plainEntriesGiveResultAndArgumentClasses() {
		// entry 200: "VVV"
		assertEquals('V', StringTable.firstChar(200));
		assertEquals('V', StringTable.charAt2(200, 0));
		assertEquals('V', StringTable.charAt2(200, 1));
		assertEquals(0, StringTable.charAt2(200, 2), "past the last argument");
		assertEquals(0, StringTable.charAt2(200, -1));
	}

	@Test
	void trailingEllipsisRepeatsTheLastClassForEveryFurtherArgument() {
		// entry 500: "VR..." takes any number of reference arguments
		assertEquals('V', StringTable.firstChar(500));
		assertEquals('R', StringTable.charAt2(500, 0));
		assertEquals('R', StringTable.charAt2(500, 200));
		assertEquals('R', StringTable.charAt2(500, 254));
		assertEquals(0, StringTable.charAt2(500, 255));
	}

	@Test
	void parenthesisedGroupRepeatsAsAPair() {
		// entry 579: "VR(RV)..." alternates reference and value after the first argument
		assertEquals('V', StringTable.firstChar(579));
		assertEquals('R', StringTable.charAt2(579, 0));
		assertEquals('R', StringTable.charAt2(579, 1));
		assertEquals('V', StringTable.charAt2(579, 2));
		assertEquals('R', StringTable.charAt2(579, 101));
		assertEquals('V', StringTable.charAt2(579, 102));
	}

	@Test
	void idsOutsideTheTableGiveZero() {
		assertEquals(0, StringTable.firstChar(199));
		assertEquals(0, StringTable.firstChar(1024));
		assertEquals(0, StringTable.charAt2(1024, 0));
	}
}
