/*
 * A checked import failure that carries an int code; the one-argument constructor builds its
 * message from the code, such as "import error 7".
 */
package app.format2;

/**
 * 导入文件时的错误，带有错误码。
 */
public class ImportException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 错误码 */
	private final int code;

	public ImportException(int code) {
		super("import error " + code);
		this.code = code;
	}

	public ImportException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
