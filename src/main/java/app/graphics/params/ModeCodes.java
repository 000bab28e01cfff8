/*
 * Int mode codes as interface constants; values repeat across runs, such as 0 in mode00, mode12,
 * mode23, mode26 and mode31.
 */
package app.graphics.params;

public interface ModeCodes {
	static final int mode00 = 0;
	static final int mode01 = 10;
	static final int mode02 = 11;
	static final int mode03 = 3;
	static final int mode04 = 4;
	static final int mode05 = 5;
	static final int mode06 = 7;
	static final int mode07 = 8;
	static final int mode08 = 9;
	static final int mode09 = 12;
	static final int mode10 = 13;
	/**
	 * mode11 to mode21 cover 1, 0 and then 2 through 10 in order.
	 */
	static final int mode11 = 1;
	static final int mode12 = 0;
	static final int mode13 = 2;
	static final int mode14 = 3;
	static final int mode15 = 4;
	static final int mode16 = 5;
	static final int mode17 = 6;
	static final int mode18 = 7;
	static final int mode19 = 8;
	static final int mode20 = 9;
	static final int mode21 = 10;
	static final int mode22 = 16;
	static final int mode23 = 0;
	static final int mode24 = 1;
	static final int mode25 = 2;
	/**
	 * mode26 to mode30 take each value 0 to 4 once, not in order.
	 */
	static final int mode26 = 0;
	static final int mode27 = 2;
	static final int mode28 = 1;
	static final int mode29 = 4;
	static final int mode30 = 3;
	static final int mode31 = 0;
	static final int mode32 = 1;
}
