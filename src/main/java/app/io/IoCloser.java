package app.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Utility for closing I/O resources.
 */
public final class IoCloser {

	/**
	 * Closes all supplied resources.
	 *
	 * @param reportFailure whether close failures should be returned to the caller
	 * @param resources resources to close; null entries are ignored
	 * @throws IOException if {@code reportFailure} is true and at least one close failed
	 */
	public static void closeAll(boolean reportFailure, Closeable... resources) throws IOException {
		// Only the first reported failure is kept and thrown; later failures are dropped so every
		// remaining resource still gets its close call.
		IOException failure = null;
		for (Closeable closeable : resources) {
			if (closeable == null) {
				continue;
			}
			try {
				closeable.close();
			} catch (IOException e) {
				if (reportFailure && failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	private IoCloser() {
	}
}
