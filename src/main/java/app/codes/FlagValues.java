/*
 * Holds int constants shared through an interface, whose fields are implicitly public, static and
 * final.
 */
package app.codes;

public interface FlagValues {
	static final int flagValue00 = 0x1000;
	static final int flagValue01 = 0x1001;
	static final int flagValue02 = 0x1002;
	
	static final int flagValue03 = 0x0000;
	static final int flagValue04 = 0x0001;
	static final int flagValue05 = 0x0002;
	static final int flagValue06 = 0x0003;
	static final int flagValue07 = 0x0004;
	static final int flagValue08 = 0x0005;
	static final int flagValue09 = 0x0006;
	static final int flagValue10 = 0x0100;
	
	/**
	 * -16 is 0xFFFFFFF0 as an int: every bit set but the low four.
	 */
	static final int flagValue11 = -16;
	
	static final int flagValue12 = -0x8000;
}
