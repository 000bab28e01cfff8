/*
 * A FilterInputStream over the given stream that adds one abstract step, fillBuffer, which each
 * concrete subclass defines.
 */
package app.bridge;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ReadAheadInputStream extends FilterInputStream {

	public ReadAheadInputStream(InputStream stream) {
		super(stream);
	}

	/**
	 * Implemented by subclasses.
	 */
	public abstract void fillBuffer() throws IOException;
}
