/*
 * Reads an input stream to its end, two bytes per loop pass, discarding everything and swallowing
 * any exception.
 */
package app.media;

import java.io.InputStream;

class StreamDrainer implements Runnable {

	private final InputStream is;

	StreamDrainer(InputStream is) {
		super();
		this.is = is;
	}

	@Override
	public void run() {
		try {
			int c1;
			int c2;
			while ((c1 = is.read()) >= 0 && (c2 = is.read()) >= 0);
		} catch (Exception e) {
		}
	}

}
