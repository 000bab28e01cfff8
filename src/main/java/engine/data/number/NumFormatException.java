package engine.data.number;

/**
 * Thrown where a text that should give a number, a date or a cell range cannot be read as one.
 */
public class NumFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public NumFormatException(String message) {
		super(message);
	}
}
