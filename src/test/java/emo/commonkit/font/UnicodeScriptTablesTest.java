/*
 * Checks how UnicodeBlockScripts maps chars and code points to script numbers, including surrogate
 * halves and supplementary blocks. Also checks how UnicodeRangeTable finds a code point's value by
 * searching its ranges.
 */
package emo.commonkit.font;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Telling which script a character belongs to, so text layout can pick the font for it. */
class UnicodeScriptTablesTest {

	@Test
	void blocksMapToScriptNumbers() {
		assertEquals(0, UnicodeBlockScripts.scriptOfChar('A'));
		assertEquals(1, UnicodeBlockScripts.scriptOfChar('\u00e9'));
		assertEquals(7, UnicodeBlockScripts.scriptOfChar('\u03a9'));
		assertEquals(9, UnicodeBlockScripts.scriptOfChar('\u0416'), "Cyrillic, which layout treats apart");
		assertEquals(9, UnicodeBlockScripts.scriptOfCodePoint(0x0416));
		// The char and code point lookups agree for the same BMP character.
		assertEquals(UnicodeBlockScripts.scriptOfChar('\u4e2d'), UnicodeBlockScripts.scriptOfCodePoint(0x4e2d));
	}

	@Test
	void surrogatesAndSupplementaryPlanes() {
		// A high surrogate half and a low surrogate half both give 57, the same number as unmapped
		// supplementary code points.
		assertEquals(57, UnicodeBlockScripts.scriptOfChar('\ud801'));
		assertEquals(57, UnicodeBlockScripts.scriptOfChar('\udc00'));
		assertEquals(59, UnicodeBlockScripts.scriptOfCodePoint(0x2B820), "CJK extension E");
		assertEquals(57, UnicodeBlockScripts.scriptOfCodePoint(0x13000), "unmapped supplementary blocks");
		assertEquals(122, UnicodeBlockScripts.scriptOfCodePoint(0x1F000), "mapped supplementary blocks keep their number");
	}

	@Test
	void rangeTableFindsTheBlockBySearch() {
		assertEquals(0, UnicodeRangeTable.lookupValue('A'));
		assertEquals(-2, UnicodeRangeTable.lookupValue(0x00e9));
		assertEquals(2, UnicodeRangeTable.lookupValue(0x05a0));
		// 0x0590 gives 2 while 0x058f gives 0, so the range starts exactly at 0x0590.
		assertEquals(2, UnicodeRangeTable.lookupValue(0x0590));
		assertEquals(0, UnicodeRangeTable.lookupValue(0x058f));
		assertEquals(1, UnicodeRangeTable.lookupValue(0xac00));
		// The top code point 0x10FFFF still gives a value, while -1 throws.
		assertEquals(0, UnicodeRangeTable.lookupValue(0x10ffff));
		assertThrows(IllegalArgumentException.class, () -> UnicodeRangeTable.lookupValue(-1));
	}
}
