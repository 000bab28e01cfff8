/*
 * Compares two character codes by a collation weight read from one of nine tables, each covering a
 * consecutive band of codes between 33 and 65534. compareChars maps each code to its table and to
 * its offset within that band, then orders by weight; equal weights of 0 or 65535 fall back to the
 * offsets. Codes outside 33..65534 have no table, and the result is then -2.
 */
package game.commonkit;

public class CharOrderComparator {
	/**
	 * Returns -1, 0 or 1 like a comparator, or -2 when either code is unmapped: 32 gives offset
	 * -1, so compareChars(32, 65) returns -2.
	 */
	public static int compareChars(int a, int b) {
		int ia = toTableIndex(a);
		int ib = toTableIndex(b);
		int[] ta = getCharTable(a);
		int[] tb = getCharTable(b);
		if ((ta == null) || (tb == null) || (ia == -1) || (ib == -1)) {
			return -2;
		}
		int va = ia == 65534 ? 0 : ia == 65535 ? 65535 : ta[ia];
		int vb = ib == 65534 ? 0 : ib == 65535 ? 65535 : tb[ib];
		if (va != vb) {
			return va < vb ? -1 : 1;
		}
		// Weights 0 and 65535 do not separate characters, so distinct offsets order them instead;
		// offsets 4 and 9 give -1.
		if (((va == 0) || (va == 65535)) && (ia != ib)) {
			return ia < ib ? -1 : 1;
		}
		return 0;
	}

	/**
	 * The offset is relative to the first code of the band, so 7330 falls in the second band and
	 * gives 2.
	 */
	private static int toTableIndex(int charCode) {
		if ((charCode >= 33) && (charCode <= 7327)) {
			return charCode - 33;
		}
		if ((charCode >= 7328) && (charCode <= 14623)) {
			return charCode - 7328;
		}
		if ((charCode >= 14624) && (charCode <= 21919)) {
			return charCode - 14624;
		}
		if ((charCode >= 21920) && (charCode <= 29215)) {
			return charCode - 21920;
		}
		if ((charCode >= 29216) && (charCode <= 36511)) {
			return charCode - 29216;
		}
		if ((charCode >= 36512) && (charCode <= 43807)) {
			return charCode - 36512;
		}
		if ((charCode >= 43808) && (charCode <= 51103)) {
			return charCode - 43808;
		}
		if ((charCode >= 51104) && (charCode <= 58399)) {
			return charCode - 51104;
		}
		if ((charCode >= 58400) && (charCode <= 65534)) {
			return charCode - 58400;
		}
		return -1;
	}

	private static int[] getCharTable(int charCode) {
		if ((charCode >= 33) && (charCode <= 7327)) {
			return CodeRangeTable1.codePoints;
		}
		if ((charCode >= 7328) && (charCode <= 14623)) {
			return CodeRangeTable2.codePoints;
		}
		if ((charCode >= 14624) && (charCode <= 21919)) {
			return CodeTable.codes;
		}
		if ((charCode >= 21920) && (charCode <= 29215)) {
			return CodePointTable.codePoints;
		}
		if ((charCode >= 29216) && (charCode <= 36511)) {
			return CharCodeTable.codePoints;
		}
		if ((charCode >= 36512) && (charCode <= 43807)) {
			return CodeRangeTable6.codePoints;
		}
		if ((charCode >= 43808) && (charCode <= 51103)) {
			return CodeRangeTable7.codePoints;
		}
		if ((charCode >= 51104) && (charCode <= 58399)) {
			return CodeRangeTable8.codePoints;
		}
		if ((charCode >= 58400) && (charCode <= 65534)) {
			return CodeRangeTable9.codePoints;
		}
		return null;
	}
}
