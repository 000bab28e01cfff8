package emo.net;

import java.io.IOException;
import java.util.Base64;

/**
 * The bytes of Base64 text; line ends and other characters outside the Base64 alphabet are passed
 * over.
 */
public class Base64Decoder {
	private static final Base64.Decoder MIME = Base64.getMimeDecoder();

	/** The bytes the text stands for; text that is not Base64 throws an IOException. */
	public byte[] decodeBuffer(String text) throws IOException {
		if (text == null) {
			throw new IOException("no Base64 text");
		}
		try {
			return MIME.decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
