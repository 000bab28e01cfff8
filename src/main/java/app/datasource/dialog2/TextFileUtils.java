/*
 * Reads text from a file, a path or a byte array into one string with each line ended by '\n'. The
 * charset comes from a leading byte-order mark or, failing that, from EncodingDetector, and a few
 * control characters are rewritten on each line. The remaining helpers serve an import dialog:
 * they match quote and delimiter characters against option flags and map between character indexes
 * and display columns, where any char above 0x7F counts as two columns. The methods share only
 * static constants and keep no per-call state.
 */
package app.datasource.dialog2;

import app.sheet.input.SheetDataHandler;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.AppPaths;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import javax.swing.JComponent;

public class TextFileUtils
{
	/**
	 * Read once when the class loads; returned whenever there are no bytes to inspect.
	 */
	private static final String systemEncoding;
	static
	{
		systemEncoding = System.getProperties().getProperty("file.encoding");
	}
	private static final String UTF16_NAME = "UTF-16";

	private static final String UNICODE_BIG_UNMARKED = "UnicodeBigUnmarked";
	private static final String UTF8_NAME = "UTF8";
	static final int BLOCK_SIZE = 8;
	/**
	 * Caps the bytes sampled for detection in readText, so a large file is not read whole just to
	 * guess its charset.
	 */
	private static final int READ_SIZE = 8972;
	private static String[] DEFAULT_ENCODINGS = { "UTF8" };

	/**
	 * Strips a trailing separator so callers can append File.separator and a name themselves.
	 */
	static String getDataDirectory()
	{
		String dataDir = null;

		if (UIConstants.OS == 0)
			dataDir = AppPaths.getDefaultDataPath();
		else
			dataDir = AppPaths.getPath(5);

		if (dataDir.endsWith(File.separator))
			dataDir = dataDir.substring(0, dataDir.length() - 1);

		return dataDir;
	}

	/**
	 * Uses the component's current size, so it must be sized before the call; a 400-wide component
	 * on a 1920-wide screen gets x = 760.
	 */
	static void centerComponent(Component c)
	{
		c.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - c
				.getWidth()) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - c
				.getHeight()) / 2);

	}

	/**
	 * Applies the rule once after installing the listeners, so the initial state matches the
	 * current text before any edit.
	 */
	public static void bindEnableState(ETextField[] fields,
			JComponent[] components)
	{
		for (ETextField field : fields)
			field.setUpdateListener(new FieldChangeListener(fields, components));

		updateEnabled(fields, components);
	}

	/**
	 * One blank or whitespace-only field disables every component; with no fields at all,
	 * everything is enabled.
	 */
	static void updateEnabled(ETextField[] fields, JComponent[] components)
	{
		boolean empty = false;

		for (ETextField field : fields)
		{
			if (field.getText().trim().equals(""))
			{
				empty = true;
				break;
			}
		}

		for (JComponent component : components)
			component.setEnabled(!empty);

	}

	public static String readTextFile(File file, String fileName)
	{

		return readText(file, fileName, true);

	}

	/**
	 * Returns null after showing a message if opening fails, and " " if reading fails partway.
	 * When processTitle is false the first line is dropped. The mark is sniffed through fileName
	 * but the text is read through file.
	 */
	public static String readText(File file, String fileName,
			boolean processTitle)
	{
		InputStreamReader inStream = null;
		FileInputStream fi_inputstream = null;
		RandomAccessFile raf = null;
		String encoding = null;
		try
		{
			raf = new RandomAccessFile(fileName, "r");
			// Joins the first two bytes big-endian; FE then FF gives 0xfeff.
			int beginFlag = (raf.read() << 8) + raf.read();

			switch (beginFlag)
			{
			case 0xeffb:
				encoding = "UTF-8";
				break;
			case 0xfeff:
				encoding = "UTF-16BE";
				break;
			case 0xfffe:
				encoding = "Unicode";
				break;
			default:
			{
				// A 20000-byte file with no recognised mark yields an 8972-byte sample.
				int fl = (int) raf.length();
				if (fl > READ_SIZE)
					fl = READ_SIZE;
				byte[] bts = new byte[fl];

				raf.seek(0L);
				raf.read(bts, 0, fl);
				encoding = EncodingDetector.detect(bts);
			}
				break;
			}

			fi_inputstream = new FileInputStream(file);

			// Skips the mark bytes so they do not appear as a character at the start of the first
			// line.
			if (encoding.equals("UTF-16BE"))
			{
				fi_inputstream.skip(2);
			}
			if (encoding.equals("UTF-8"))
			{
				fi_inputstream.skip(3);
			}
			inStream = new InputStreamReader(fi_inputstream, encoding);

		}
		catch (Exception e)
		{
			MessageBox.show("w10130");
			return null;
		}

		BufferedReader in = new BufferedReader(inStream);

		StringBuffer content = new StringBuffer();
		int index = 1;
		try
		{
			String line = in.readLine();
			int i = 0;
			while (line != null)
			{		
				// The decoded line replaces the raw one only when decodeLine returns non-null.
				String sLine = SheetDataHandler.decodeLine(line, encoding != null ? encoding
						: DEFAULT_ENCODINGS[i]);
				if (sLine != null) {
					line = sLine;
				}
				
				// skip the first line when the title is not wanted
				if (processTitle == false && index == 1)
				{
					line = in.readLine();
					index++;
					continue;
				}
				
				char[] chars = line.toCharArray();
				content.append(normalizeChars(chars));
				content.append('\n');

				line = in.readLine();
				index++;
			}
			in.close();
		}
		catch (Exception e)
		{
			return " ";
		}
		finally
		{
			if (inStream != null || raf != null || fi_inputstream != null)
			{
				try
				{
					inStream.close();
					raf.close();
					fi_inputstream.close();
				}
				catch (IOException io){}
			}

		}

		return content.toString();
	}

	/**
	 * 读取文本内容
	 *
	 * @param source 文件、文件路径或字节数组
	 * @return 文本内容
	 */
	public static String readTextSource(Object source)
	{

		// The whole source is loaded once for detection and then read again through the reader.
		String encoding = resolveEncoding(source);

		InputStreamReader inStream = null;
		boolean isCSV = false;

		try
		{

			if (source instanceof File)
			{
				FileInputStream fi_inputstream = new FileInputStream(
						(File) source);
				inStream = new InputStreamReader(fi_inputstream, encoding);
				// The cap applies only to File sources, and the name check is case-sensitive, so
				// "data.CSV" is read in full.
				if (((File) source).getName().endsWith("csv")) {
					isCSV = true;
				}
			}

			if (source instanceof String)
			{

				File file = new File((String) source);
				FileInputStream fi_inputstream = new FileInputStream(file);

				inStream = new InputStreamReader(fi_inputstream, encoding);

			}
			else if (source instanceof byte[])
			{
				ByteArrayInputStream arrayStream = new ByteArrayInputStream(
						(byte[]) source);
				inStream = new InputStreamReader(arrayStream, encoding);
			}

		}
		catch (Exception e)
		{
			ErrorLog.log("WP235033", e);
			return " ";
		}

		BufferedReader in = new BufferedReader(inStream);

		StringBuffer content = new StringBuffer();

		try
		{
			String line = in.readLine();
			// index counts lines already appended, so the break comes after the 101st line.
			int index = 0;
			while (line != null)
			{
				char[] chars = line.toCharArray();
				content.append(normalizeChars(chars));
				
				content.append('\n');

				line = in.readLine();
				index++;
				// CSV files are only previewed up to about 100 lines
				if (isCSV && index > 100) break;
			}
			in.close();
		}
		catch (Exception e)
		{
			return " ";
		}
		return content.toString();
	}

	/**
	 * Unknown source types get the platform charset, and so does a read failure.
	 */
	private static String resolveEncoding(Object source)
	{
		byte[] values = null;

		try
		{
			if (source instanceof String)
			{
				File file = new File((String) source);
				values = readBytes(file);
			}
			else if (source instanceof File)
			{
				values = readBytes((File) source);
			}
			else if (source instanceof byte[])
			{
				values = (byte[]) source;
			}
			else
			{
				return systemEncoding;
			}
		}
		catch (Exception e)
		{
			return System.getProperties().getProperty("file.encoding");
		}

		return detectEncoding(values);
	}

	/**
	 * Marks are checked first: FF FE gives UTF-16, FE FF gives UnicodeBigUnmarked, and EF BB BF
	 * gives UTF8. Anything else goes to EncodingDetector.
	 */
	public static String detectEncoding(byte[] buff)
	{
		if (buff == null)
			return systemEncoding;

		if (buff.length >= 2)
		{
			if (buff[0] == (byte) 0xff && buff[1] == (byte) 0xfe)
				return UTF16_NAME;
			if (buff[0] == (byte) 0xfe && buff[1] == (byte) 0xff)
				return UNICODE_BIG_UNMARKED;
		}
		if (buff.length >= 3)
		{
			if (buff[0] == (byte) 0xef && buff[1] == (byte) 0xbb
					&& buff[2] == (byte) 0xbf)
				return UTF8_NAME;
		}
		return EncodingDetector.detect(buff);
	}

	private static byte[] readBytes(File in) throws IOException
	{
		FileInputStream fi_inputstream = null;
		try
		{
			fi_inputstream = new FileInputStream(in);
			long size = fi_inputstream.getChannel().size();
			// The buffer is sized from the channel, and a single read fills it.
			byte[] buff = new byte[(int) size];
			fi_inputstream.read(buff, 0, (int) size);
			return buff;
		}
		finally
		{
			if (fi_inputstream != null)
			{
				try
				{
					fi_inputstream.close();
				}
				catch (IOException io)
				{
				}
			}
		}

	}

	/**
	 * Works in place in one pass, so each char changes at most once: 0x0C becomes 0x0F and does
	 * not go on to become a space.
	 */
	private static char[] normalizeChars(char[] chars)
	{

		for (int i = 0; i < chars.length; i++)
		{
			switch (chars[i])
			{
				case 0x0f:
				{

					chars[i] = ' ';

				}
				break;
				case 0x05:
				{
					chars[i] = (char) 0x07;

				}
				break;
				case 0x0c:
				{
					chars[i] = (char) 0xF;

				}
				break;
			}
		}

		return chars;
	}

	/**
	 * Any quote value other than 0 or 1 matches only the NUL char.
	 */
	public static boolean isQuoteChar(int quote, char c)
	{

		switch (quote)
		{
		case 0:
			if (c == '\"')
				return true;
			else
				return false;

		case 1:
			if (c == '\'')
				return true;
			else
				return false;

		default:
		{
			if (c == 0x0)
				return true;
			else
				return false;
		}
		}
	}

	/**
	 * Index 1 covers both the ASCII space and U+3000, and index 5 is never read. A char matching
	 * none of the earlier flags reaches seps[6], so seps then needs at least seven entries.
	 */
	public static boolean isDelimiter(boolean[] seps, char c, char customSeps)
	{
		if ((seps[0] && c == '\t')
				|| (seps[1] && c == ' ')
				|| (seps[1] && c == '\u3000')
				|| (seps[2] && c == ';')
				|| (seps[3] && c == ',')
				|| (seps[4] && c == customSeps)
				|| (seps[6] && c == '\n'))

			return true;

		return false;
	}

	/**
	 * The result is as long as the widest line in display columns. "ab" and "中a" give width 3, so
	 * divisions {1,3} yield [0,1,0]: a position of 0, or one at or past the width, is dropped.
	 */
	public static int[] markColumnWidths(int[] divisions, String[] lines)
	{
		int maxWidth = 0;
		int width;

		for (int i = 0, max = lines.length; i < max; i++)
		{

			String line = lines[i];
			width = 0;

			if (line == null || line.length() == 0)
				continue;

			// non-ASCII characters take two columns
			for (int j = line.length(); --j >= 0;)
			{
				width++;
				if (line.charAt(j) > 0x7F)
					width++;

			}

			if (width > maxWidth)
				maxWidth = width;

		}

		int[] newDiv = new int[maxWidth];

		for (int i = divisions.length; --i >= 0;)
		{
			if (divisions[i] > 0 && divisions[i] < newDiv.length)
				newDiv[divisions[i]] = 1;

		}

		return newDiv;
	}

	/**
	 * A wide char at index itself adds one, so for "中a" index 0 gives 1 and index 1 gives 2. index
	 * must be below line.length().
	 */
	public static int displayColumn(String line, int index)
	{
		if (line.length() == 0)
			return 0;

		int x = index;
		for (int i = 0; i <= index; i++)
		{
			if (line.charAt(i) > 0x7F)
				x++;
		}

		return x;
	}

	/**
	 * Consumes chars until their width passes outlineX and returns the count, at least 1 for
	 * non-empty text. For "中a", outlineX 0 or 1 gives 1 and outlineX 2 gives 2.
	 */
	public static int charIndexForWidth(String line, int outlineX)
	{
		int x = 0;
		int i = 0;

		if (line.length() == 0)
			return 0;

		for (; x < outlineX + 1 && i < line.length(); x++)
			if (line.charAt(i++) > 0x7F)
				x++;

		if (i == 0)
			++i;

		return i;
	}

}
