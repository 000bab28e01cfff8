package app.datasource.dialog2;

/**
 * An error while browsing or importing from a data source. The code says what failed (2 a
 * database error, 7 a missing driver, and so on); the cause is the error behind it, if any.
 */
public class BrowserException extends Exception {

	private static final long serialVersionUID = 1L;

	public BrowserException(int code) {
		super("data source error " + code);
	}

	public BrowserException(Exception cause, int code) {
		super(cause == null ? "data source error " + code : "data source error " + code + ": " + cause.getMessage(), cause);
	}
}
