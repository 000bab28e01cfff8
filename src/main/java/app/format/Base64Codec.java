package app.format;

import java.util.Base64;

/**
 * Base64 encoding of byte arrays, used to keep a data source's password out of plain sight
 * when it is written with the query properties.
 */
public class Base64Codec {

	private Base64Codec() {
	}

	/** The Base64 form of the bytes. */
	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	/** The bytes that a Base64 form stands for. */
	public static byte[] decode(byte[] data) {
		return Base64.getDecoder().decode(data);
	}
}
