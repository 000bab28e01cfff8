/*
 * Single-bit int flags, distinct powers of two combinable with OR, plus one float constant.
 */
package app.graphics.params;

public interface StyleFlags {
	//位标志
	static final int style00 = 0x0001;
	static final int style01 = 0x0002;
	static final int style02 = 0x0004;
	static final int style03 = 0x0008;
	static final int style04 = 0x0010;
	
	static final float style05 = 18.0f;
}
