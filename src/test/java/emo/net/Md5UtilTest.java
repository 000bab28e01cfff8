package emo.net;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The MD5 digest used to sign requests to the net store. */
class Md5UtilTest {

	@Test
	void digestIsUpperCaseHexWithLeadingZeros() {
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.md5("abc"));
		assertEquals("D41D8CD98F00B204E9800998ECF8427E", Md5Util.md5(""));
	}

	@Test
	void digitSumFoldsTheDecimalDigitsIntoAnInt() {
		assertEquals(2125846508, Md5Util.md5DigitSum("abc"));
	}
}
