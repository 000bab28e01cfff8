package emo.net.email;

/**
 * Raised when a mail can't be handed to a mail client. The failure code, where one is known
 * (for example "NotSetDefaultMail" when no default mail client is set), says why.
 */
public class SendMailException extends RuntimeException {

	/** the failure code, or null where none is known */
	private final String exceptionString;

	public SendMailException() {
		this.exceptionString = null;
	}

	public SendMailException(String exceptionString) {
		this.exceptionString = exceptionString;
	}

	/**
	 * The failure code, or null where none is known.
	 */
	public String getExceptionString() {
		return exceptionString;
	}
}
