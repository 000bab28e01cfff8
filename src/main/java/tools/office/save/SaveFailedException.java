package tools.office.save;

import java.io.IOException;

/**
 * A save that could not write the file, because the file (or its folder) is read-only.
 */
public class SaveFailedException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            the path that could not be written, or why
	 */
	public SaveFailedException(String message) {
		super(message);
	}
}
