package emo.product.install;

/**
 * Thrown when installing or registering a product key fails (a key that does not validate, a key
 * file that cannot be written or read); the message says which step failed.
 */
public class InstallException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstallException(String message) {
		super(message);
	}
}
