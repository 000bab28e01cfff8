package app.export.codec;

import app.format.Base64Codec;

/**
 * Hands out the encoders of the archive writers. The encoder writes BASE64 without line breaks, so
 * blocks whose length is a multiple of 3 (MhtmlArchiver's 4104 bytes) join without padding.
 */
public class EncoderFactory {

	private static final ByteEncoder BASE64 = Base64Codec::encode;

	private EncoderFactory() {
	}

	/** The BASE64 encoder. */
	public static ByteEncoder getEncoder() {
		return BASE64;
	}
}
