package app.export.codec;

import app.format.Base64Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Hands out the encoders of the archive writers. The encoder writes BASE64 without line breaks, so
 * blocks whose length is a multiple of 3 (MhtmlArchiver's 4104 bytes) join without padding.
 */
public class EncoderFactory {

	private static final ByteEncoder BASE64 = Base64Codec::encode;

	private static final EncoderFactory INSTANCE = new EncoderFactory();

	private EncoderFactory() {
	}

	/** The factory that encodes whole streams. */
	public static EncoderFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Writes the BASE64 form of everything in in to out, without line breaks, and closes both
	 * streams, also when reading or writing fails.
	 */
	public void encode(InputStream in, OutputStream out) throws IOException {
		try (InputStream source = in; OutputStream target = Base64.getEncoder().wrap(out)) {
			byte[] buffer = new byte[4104];
			int n;
			while ((n = source.read(buffer)) != -1) {
				target.write(buffer, 0, n);
			}
		}
	}

	/** The BASE64 encoder. */
	public static ByteEncoder getEncoder() {
		return BASE64;
	}
}
