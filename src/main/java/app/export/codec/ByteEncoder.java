package app.export.codec;

/**
 * Encodes one block of bytes for a text part of an archive (see EncoderFactory).
 */
public interface ByteEncoder {

	/** The encoded form of the whole of data. */
	byte[] encode(byte[] data);
}
