package app.export.biff;

import java.nio.charset.StandardCharsets;

/**
 * Builds the body of a FONT record around a font name for BiffRecordWriter. The first 11 bytes
 * (height, options, colour, weight, escapement and underline) are left for the writer to fill;
 * then come the family, the character set, a reserved byte, the name's length in characters, the
 * flag of an uncompressed (UTF-16) name and the name itself, UTF-16LE.
 */
public class LineChain {

	/** The byte offset of the family, the first byte after the writer's fields. */
	private static final int NAME_OFFSET = 11;

	/** The character set of a name with Chinese characters (GB2312). */
	private static final int CHARSET_CHINESE = 134;

	/** The character set of a name of ASCII only. */
	private static final int CHARSET_ANSI = 0;

	/**
	 * The record body for the name: a name of 255 characters or more is cut to 255, the most a
	 * FONT record holds; a null name is taken as empty.
	 */
	public byte[] fontNameBytes(String name) {
		if (name == null) {
			name = "";
		}
		if (name.length() > 255) {
			name = name.substring(0, 255);
		}
		byte[] chars = name.getBytes(StandardCharsets.UTF_16LE);
		byte[] body = new byte[NAME_OFFSET + 5 + chars.length];
		boolean ascii = true;
		for (int i = 0; i < name.length(); i++) {
			if (name.charAt(i) > 0x7F) {
				ascii = false;
				break;
			}
		}
		body[NAME_OFFSET] = 0;
		body[NAME_OFFSET + 1] = (byte) (ascii ? CHARSET_ANSI : CHARSET_CHINESE);
		body[NAME_OFFSET + 2] = 0;
		body[NAME_OFFSET + 3] = (byte) name.length();
		body[NAME_OFFSET + 4] = 1;
		System.arraycopy(chars, 0, body, NAME_OFFSET + 5, chars.length);
		return body;
	}
}
