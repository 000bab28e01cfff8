/*
 * Reads one name table record and the string bytes it points to, leaving the reader just past the
 * string. getString decodes UTF-16BE for platform 3 with encoding 0 or 1, uses the default charset
 * for platform 1 with encoding 0, and otherwise strips zero bytes first.
 */
package emo.commonkit.font;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class NameRecord extends FontTable {
	
	private int platformId;
	private int encodingId;
	private int languageId;
	private int nameId;
	private int length2;
	private int offset2;
	private byte[] bytes;
	
	public NameRecord(NameTable table, int recordNum) throws IOException {
		// Records follow three 16-bit header fields, so record 2 begins at table offset + 3 *
		// UINT16_SIZE + 2 * recordSize.
		super(table.reader, table.offset + 3 * UINT16_SIZE + recordNum
				* NameTable.recordSize, NameTable.recordSize);
		reader.seek(offset);
		byte[] b = new byte[6 * UINT16_SIZE];
		reader.read(b);
		int boffset = 0;
		platformId = toInt16(b[boffset++], b[boffset++]);
		encodingId = toInt16(b[boffset++], b[boffset++]);
		languageId = toInt16(b[boffset++], b[boffset++]);
		nameId = toInt16(b[boffset++], b[boffset++]);
		// Masking with 0xFFFF keeps a stored length or offset above 32767 positive.
		length2 = toInt16(b[boffset++], b[boffset++]) & 0xFFFF;
		offset2 = toInt16(b[boffset++], b[boffset++]) & 0xFFFF;
		
		// Strings are addressed from the table start plus the string storage offset, so NameTable
		// must read stringOffset before building any record.
		reader.seek(table.offset + table.stringOffset + offset2);
		bytes = new byte[length2];
		reader.read(bytes);
	}
	
	public boolean isMacRoman() {
		boolean isMacRoman = false;
		if (platformId == NameTable.macintoshPlatform
				&& encodingId == NameTable.englishLanguage) {
			isMacRoman = true;
		}
		return isMacRoman;
	}
	
	public boolean isUnicode() {
		boolean unicode = false;
		if (platformId == NameTable.windowsPlatform
				&& (encodingId == NameTable.unicodeEncodingBmp || encodingId == NameTable.unicodePlatform)) {
			unicode = true;
		}
		return unicode;
	}
	
	public String getString() {
		if (isUnicode()) {
			try {
				return new String(bytes, "utf-16be");
			} catch (UnsupportedEncodingException e) {
				return new String(bytes);
			}
		} else if (isMacRoman()) {
			return new String(bytes);
		} else {
			// drop zero bytes in place
			int out = 0;
			// Because the compaction writes back into bytes, the stored bytes differ after the
			// first call; for example 0, 'A', 0, 'B' yields "AB".
			int in = 0;
			for (int i = 0; i < length2; i++) {
				byte b = bytes[in++];
				if ((b & 0xFF) != 0)
					bytes[out++] = b;
			}
			byte[] chars2 = new byte[out];
			System.arraycopy(bytes, 0, chars2, 0, out);
			return new String(chars2);
		}		
	}

	public boolean isFamilyName() {
		boolean result = false;
		if (nameId == NameTable.familyNameId) {
			result = true;
		}
		return result;
	}

	public boolean isStyleName() {
		boolean result = false;
		if (nameId == NameTable.styleNameId) {
			result = true;
		}
		return result;
	}

	public int getEncodingId() {
		return encodingId;
	}

	public int getLanguageId() {
		return languageId;
	}

	public int getNameId() {
		return nameId;
	}

	public int getPlatformId() {
		return platformId;
	}

}
