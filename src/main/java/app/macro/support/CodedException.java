/*
 * Unchecked exception carrying an int code, CODE_NONE unless one is given, and a recoverable flag
 * that is true unless the three-argument constructor sets it.
 */
package app.macro.support;

public class CodedException extends RuntimeException {

	private int code = 0;
	
	public static final int CODE_NONE = 0;
	public static final int CODE_WARNING = 1;
		
	public boolean recoverable = true;

	public CodedException(String string) {
		this(string, CODE_NONE);
	}

	public CodedException(String string, int cd) {
		super(string);
		code = cd;
	}
	
	public CodedException(String string, int cd, boolean rcv) {
		this(string, cd);
		
		recoverable = rcv;
	}

	public int getCode() {
		return code;
	}

	public boolean isRecoverable() {
		return recoverable;
	}

}
