package emo.net;

import java.util.Base64;

/**
 * Base64 text of bytes, broken into lines of 76 characters (57 bytes) as the MIME form asks; the
 * last line carries no line end.
 */
public class Base64Encoder {
	private static final Base64.Encoder MIME = Base64.getMimeEncoder(76, System.lineSeparator().getBytes());

	/** The Base64 text of data; an empty string for no data. */
	public String encode(byte[] data) {
		if (data == null || data.length == 0) {
			return "";
		}
		return MIME.encodeToString(data);
	}
}
