package app.qrcode;

/**
 * Runtime exception for QR code rendering errors.
 */
public class QrException extends RuntimeException {

	/**
	 * The serial version ID.
	 */
	private static final long serialVersionUID = -3123966199040432229L;

	/**
	 * Constructs from a {@code cause} the exception.
	 *
	 * @param cause the cause the exception
	 */
	public QrException( final Throwable cause )
	{
		// Unchecked, so rendering callers do not need to declare it.
		super( cause );
	}

	/**
	 * Constructs from a {@code message} the exception.
	 *
	 * @param message the message the exception
	 */
	public QrException( final String message )
	{
		super( message );
	}

	/**
	 * Constructs from a {@code message} and a {@code cause} the exception.
	 *
	 * @param message the message the exception
	 * @param cause the cause the exception
	 */
	public QrException( final String message, final Throwable cause )
	{
		super( message, cause );
	}

	/**
	 * Constructs the exception.
	 */
	public QrException()
	{
		super();
	}

}
