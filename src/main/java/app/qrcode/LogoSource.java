package app.qrcode;

import java.io.InputStream;

/**
 * Logo stream paired with a flag.
 */
public final class LogoSource {

	/**
	 * Logo input stream.
	 */
	private InputStream stream;

	/**
	 * Logo flag.
	 */
	private Boolean flag;

	/**
	 * Creates a logo source.
	 */
	public LogoSource(InputStream stream, Boolean flag) {
		this.stream = stream;
		this.flag = flag;
	}

	/**
	 * Gets the logo stream.
	 */
	public InputStream getStream() {
		return stream;
	}

	/**
	 * Gets the logo flag.
	 */
	public boolean getFlag() {
		// Unboxes the flag, so a source built with a null flag throws NullPointerException here.
		return flag;
	}
}
