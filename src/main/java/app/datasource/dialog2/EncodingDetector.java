package app.datasource.dialog2;

/**
 * Guesses the encoding of the bytes at the head of a text file that has no byte order mark, and
 * gives it under the name that InputStreamReader takes: "UTF8" when the bytes are well-formed
 * UTF-8 (plain ASCII included, and a sequence cut off by the end of the sample allowed), "GBK"
 * when they pair up as GBK double-byte characters, and "ISO8859_1" otherwise. A
 * BOM-less UTF-8 file is named "UTF8", never "UTF-8": readers skip three bytes only for "UTF-8",
 * which they take from a byte order mark.
 */
final class EncodingDetector
{
	private EncodingDetector()
	{
	}

	static String detect(byte[] data)
	{
		if (data == null || isUtf8(data))
		{
			return "UTF8";
		}
		if (isGbk(data))
		{
			return "GBK";
		}
		return "ISO8859_1";
	}

	private static boolean isUtf8(byte[] data)
	{
		int i = 0;
		while (i < data.length)
		{
			int b = data[i] & 0xFF;
			int trail;
			if (b < 0x80)
			{
				i++;
				continue;
			}
			else if (b >= 0xC2 && b <= 0xDF)
			{
				trail = 1;
			}
			else if (b >= 0xE0 && b <= 0xEF)
			{
				trail = 2;
			}
			else if (b >= 0xF0 && b <= 0xF4)
			{
				trail = 3;
			}
			else
			{
				return false;
			}
			for (int k = 1; k <= trail; k++)
			{
				if (i + k >= data.length)
				{
					// the sample ends inside this character
					return true;
				}
				if ((data[i + k] & 0xC0) != 0x80)
				{
					return false;
				}
			}
			i += trail + 1;
		}
		return true;
	}

	private static boolean isGbk(byte[] data)
	{
		int i = 0;
		while (i < data.length)
		{
			int b = data[i] & 0xFF;
			if (b < 0x80)
			{
				i++;
				continue;
			}
			if (b < 0x81 || b > 0xFE)
			{
				return false;
			}
			if (i + 1 >= data.length)
			{
				// the sample ends inside this character
				return true;
			}
			int t = data[i + 1] & 0xFF;
			if (t < 0x40 || t == 0x7F || t > 0xFE)
			{
				return false;
			}
			i += 2;
		}
		return true;
	}
}
