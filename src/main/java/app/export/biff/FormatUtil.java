/*
 * Static helpers for writing spreadsheet data in a binary record format. They map line styles and
 * fill patterns to byte codes, rewrite number-format strings into currency and accounting
 * patterns, read and write little-endian numbers and strings in byte arrays, estimate a font's
 * digit width, store page width and height in a DoorData row, and check whether a cell range fits
 * 65536 rows by 256 columns. The class keeps no state of its own; it reads static settings from
 * UIConstants and PageSetup and writes results into the DoorData passed in. readDouble builds on
 * readLong, which builds on readInt, and setPaperSize combines findPaperIndex with
 * readUnsignedShort and readInt on native printer data.
 */
package app.export.biff;

import emo.commonkit.font.FontFileParseKit;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.print.PageSetup;
import emo.file.print.Precision;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MessageBox;
import game.commonkit.SheetUtils;
import app.drawing.reader.ObjectLayouter;

public class FormatUtil {
	/**
	 * Scans backwards and returns true as soon as it has seen both a character in 0..126 and one
	 * above 126. CR and LF are skipped, so "ab\n" counts as narrow only; null or empty input
	 * returns false.
	 */
	public static boolean hasMixedWidthChars(String string) {

		if (string == null)
			return false;

		boolean narrow = false;
		boolean wide = false;
		int i = string.length();
		char c;

		while (--i >= 0) {
			c = string.charAt(i);
			if (c != '\n' && c != '\r') {
				if (c < 0 || c > 126) {
					wide = true;
				} else {
					narrow = true;
				}

				if (narrow && wide)
					return true;
			}
		}
		return false;
	}

	protected static byte mapLineStyle(int style, float width) {
		byte code = 0;
		// A zero width or style -1 returns 0. For style 0 and unknown styles the width picks the
		// code: 1.0 gives 1, exactly 1.5 gives 2, and 2.0 or 3.0 both give 5.
		if (width != 0.0F && style != -1) {
			switch (style) {
			case 0:
				if (width < 1.5F) {
					code = 1;
				} else if (width == 1.5F) {
					code = 2;
				} else if (width <= 2.25F) {
					code = 5;
				} else {
					code = 5;
				}
				break;
			case 1:
				code = 7;
				break;
			case 2:
				// Style 2 splits at 1.0 inclusive while styles 3 to 5 split below 1.5, so width
				// 1.2 maps to 8 for style 2 but to 4 for style 3; for style 4, width 1.0 gives 9
				// and 2.0 gives 10.
				if (width <= 1.0F) {
					code = 4;
				} else {
					code = 8;
				}
				break;
			case 3:
				code = (byte) (width < 1.5F ? 4 : 8);
				break;
			case 4:
				code = (byte) (width < 1.5F ? 9 : 10);
				break;
			case 5:
				code = (byte) (width < 1.5F ? 11 : 12);
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				code = 6;
				break;
			default:
				if (width < 1.5F) {
					code = 1;
				} else if (width == 1.5F) {
					code = 2;
				} else if (width <= 2.25F) {
					code = 5;
				} else {
					code = 5;
				}
			}

			return code;
		} else {
			return code;
		}
	}

	/**
	 * Several pattern ids share one code, for example 1, 7, 9 and 11 all give 2; any id not listed
	 * falls through to 0.
	 */
	protected static byte mapPatternCode(int pattern) {
		byte code = 0;
		switch (pattern) {
		case 0:
			code = 0;
			break;
		case 1:
		case 7:
		case 9:
		case 11:
			code = 2;
			break;
		case 2:
		case 8:
		case 10:
		case 12:
			code = 5;
			break;
		case 3:
			code = 4;
			break;
		case 4:
			code = 6;
			break;
		case 5:
			code = 1;
			break;
		case 6:
			code = 3;
		}

		return code;
	}

	/**
	 * Takes the first three characters as the symbol and quotes it, and takes the text from index
	 * 3 up to the first '_' or ';' as the number part, so input shorter than three characters
	 * throws. Example: "abc0.00;-abc0.00" has no "[Red]" and no "(", the ';' is at 7, and the
	 * result is "abc"0.00;\-"abc"0.00 with the quotes included.
	 */
	public static String buildRedConditionFormat(String format) {
		String result = "";
		String symbol = "\"" + format.substring(0, 3) + "\"";
		if (format.indexOf("[Red]") >= 0) {
			// Parenthesised formats are cut at '_' because their positive section ends in "_)"
			// padding; the other forms are cut at the first ';'.
			if (format.indexOf("(") != -1) {
				int index = format.indexOf("_");
				if (index >= 0) {
					String number = format.substring(3, index);
					result = symbol + number + "_);[Red]\\(" + symbol + number + "\\)";
				}
			} else if (format.indexOf("-") != -1) {
				int index = format.indexOf(";");
				if (index >= 0) {
					String number = format.substring(3, index);
					result = symbol + number + ";[Red]\\-" + symbol + number;
				}
			} else {
				int index = format.indexOf(";");
				if (index >= 0) {
					String number = format.substring(3, index);
					result = symbol + number + ";[Red]" + symbol + number;
				}
			}
		} else if (format.indexOf("(") >= 0) {
			int index = format.indexOf("_");
			if (index >= 0) {
				String number = format.substring(3, index);
				result = symbol + number + "_);\\(" + symbol + number + "\\)";
			}
		} else {
			int index = format.indexOf(";");
			if (index >= 0) {
				String number = format.substring(3, index);
				result = symbol + number + ";\\-" + symbol + number;
			}
		}

		// If no delimiter was found, the quoted symbol is put in front of the rest of the input,
		// which is left unchanged.
		if ("".equals(result)) {
			result = symbol.concat(format.substring(3, format.length()));
		}

		return result;
	}

	/**
	 * Relies on fixed offsets. The symbol is characters 2..4; the positive section runs from index
	 * 7 to two characters before the first ';'; the zero section starts 7 after the second ';' and
	 * ends one before the third. Input in another layout throws StringIndexOutOfBoundsException or
	 * gives wrong slices. The output has four sections: positive, negative with an escaped minus,
	 * zero and text.
	 */
	public static String buildAccountingFormatA(String format) {
		String symbol = format.substring(2, 5);
		int firstSemicolon = format.indexOf(';');
		String positivePart = format.substring(7, firstSemicolon - 2);
		int secondSemicolon = format.indexOf(';', firstSemicolon + 1);
		String zeroPart = format.substring(secondSemicolon + 7, format.indexOf(';', secondSemicolon + 1) - 1);
		String result = "_-\"" + symbol + "\"" + "* " + positivePart + "_ " + ";_-\"" + symbol + "\"* \\-" + positivePart
				+ "\\ " + ";_-\"" + symbol + "\"*" + zeroPart + " " + ";_-@_ ";
		return result;
	}

	public static String buildCurrencyFormat(String format) {
		// The symbol is the single character at index 2, with the fullwidth yen sign replaced by
		// the standard one.
		String symbol = format.substring(2, 3).replaceAll("\uffe5", "\u00a5");
		int firstSemicolon = format.indexOf(';');
		int secondSemicolon = format.indexOf(';', firstSemicolon + 1);
		int thirdSemicolon = format.indexOf(';', secondSemicolon + 1);
		String positivePart;
		String zeroPart;
		// A space at index 3 moves both sections one character to the right, so the slices start
		// at 6 instead of 5.
		if (" ".equals(format.substring(3, 4))) {
			positivePart = format.substring(6, firstSemicolon - 2);
			zeroPart = format.substring(secondSemicolon + 6, thirdSemicolon - 1);
		} else {
			positivePart = format.substring(5, firstSemicolon - 2);
			zeroPart = format.substring(secondSemicolon + 5, thirdSemicolon - 1);
		}

		String result = "_ \"" + symbol + "\"" + "* " + positivePart + "_ " + ";_ \"" + symbol + "\"* \\-" + positivePart
				+ "_ " + ";_ \"" + symbol + "\"*" + zeroPart + " " + ";_ @_ ";
		return result;
	}

	/**
	 * The symbol is backslash-escaped instead of quoted. A '-' at index 1 means a one-character
	 * shorter prefix, so the positive part starts at 5 and the zero part at 6 past the second ';',
	 * instead of 6 and 7.
	 */
	public static String buildAccountingFormatB(String format) {
		String result = "";
		String symbol = format.substring(2, 3);
		int firstSemicolon = format.indexOf(';');
		int secondSemicolon = format.indexOf(';', firstSemicolon + 1);
		int thirdSemicolon = format.indexOf(';', secondSemicolon + 1);
		String positivePart;
		String zeroPart;
		if (format.substring(1, 2).equals("-")) {
			positivePart = format.substring(5, firstSemicolon - 2);
			zeroPart = format.substring(secondSemicolon + 6, thirdSemicolon - 1);
		} else {
			positivePart = format.substring(6, firstSemicolon - 2);
			zeroPart = format.substring(secondSemicolon + 7, thirdSemicolon - 1);
		}

		result = "_-\\" + symbol + "* " + positivePart + "_ " + ";_-\\" + symbol + "* \\-" + positivePart + "\\ "
				+ ";_-\\" + symbol + "* " + zeroPart + " " + ";_-@_ ";
		return result;
	}

	/**
	 * Writes the lowest byte first and drops any bytes beyond length; for example, value 0x1234
	 * with length 2 stores 0x34 then 0x12.
	 */
	protected static void writeLittleEndian(byte[] buffer, long value, final int offset, int length) {
		for (int i = 0; i < length; ++i) {
			buffer[offset + i] = (byte) ((int) (value >>> (i * 8)));
		}

	}

	/**
	 * Rounds with Precision.roundValue and then scales by 10/25.4, so an input of 25.4 gives 10.0
	 * if rounding leaves it unchanged.
	 */
	public static double pointsToMillimetres(double value) {
		double factor = 10.0D;
		value = Precision.roundValue(value);

		return value * factor / 25.4D;
	}

	/**
	 * Each byte is masked with 255 so its sign bit does not spread; bytes {0x34, 0x12} give
	 * 0x1234, and the result is always 0..65535.
	 */
	public static int readUnsignedShort(byte[] data, final int offset) {
		int low = data[offset + 0] & 255;
		int high = data[offset + 1] & 255;
		return (high << 8) + (low << 0);
	}

	public static int readInt(byte[] data, final int offset) {
		int b0 = data[offset + 0] & 255;
		int b1 = data[offset + 1] & 255;
		int b2 = data[offset + 2] & 255;
		int b3 = data[offset + 3] & 255;
		// The top byte shifted by 24 sets the int's sign, so the result is a signed 32-bit value.
		return (b3 << 24) + (b2 << 16) + (b1 << 8) + (b0 << 0);
	}

	public static long readLong(byte[] data, final int offset) {
		// The 0xFFFFFFFF mask stops a negative low word from sign-extending into the high 32 bits
		// when the two halves are added.
		long low = (long) readInt(data, offset + 0) & 4294967295L;
		long high = (long) readInt(data, offset + 4) & 4294967295L;
		return (high << 32) + (low << 0);
	}

	public static double readDouble(byte[] data, int offset) {
		return Double.longBitsToDouble(readLong(data, offset));
	}

	/**
	 * Maps each byte to one char, so length is both the byte count and the character count.
	 */
	public static String readAsciiString(byte[] data, final int offset, final int length) {
		char[] chars = new char[length];
		for (int i = 0; i < length; ++i) {
			chars[i] = (char) data[i + offset];
		}

		return String.valueOf(chars);
	}

	/**
	 * length counts characters, so 2*length bytes are read, each pair low byte first.
	 */
	public static String readUtf16String(byte[] data, final int offset, final int length) {
		char[] chars = new char[length];
		int index = 0;
		for (int pos = 0; index < length; pos += 2) {
			int low = data[pos + offset] & 255;
			int high = data[pos + 1 + offset] & 255;
			chars[index] = (char) ((high << 8) + (low << 0));

			++index;
		}
		return String.valueOf(chars);
	}

	/**
	 * Adjusts the point size for certain fonts, measures a digit width, then applies fixed widths
	 * for particular font, size and DPI zoom combinations. A result of 0 or less becomes 8.
	 */
	public static int getFontWidth(String fontName, int size) {
		boolean rasterFont = false;
		// Example: a CJK font at size 11, other than the excluded names and the DPI 1.25 case, is
		// measured at size 12.
		if (size == 11 && (isCJKFont(fontName) || "\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af".equalsIgnoreCase(fontName))
				&& !fontName.equals("\u65b0\u7d30\u660e\u9ad4") && !fontName.equals("\u7b49\u7ebf")
				&& !fontName.equals("Microsoft YaHei UI") && (UIConstants.DPIZoom != 1.25D || !fontName.equals("\u5b8b\u4f53"))) {
			++size;
		} else if (size == 10) {
			// A non-CJK font at size 10 that is not in the exclusion list is measured at 9, and
			// three names among these are flagged as raster fonts for the native call.
			if (!isCJKFont(fontName) && !"Geneva".equalsIgnoreCase(fontName) && !"Arial Cyr".equalsIgnoreCase(fontName)
					&& !"Arial CE".equalsIgnoreCase(fontName) && !"Arial Tur".equalsIgnoreCase(fontName)
					&& !"Courier New".equalsIgnoreCase(fontName)) {
				--size;
				rasterFont = "MS Sans Serif".equalsIgnoreCase(fontName) || "Helv".equalsIgnoreCase(fontName)
						|| "Tms Rmn".equalsIgnoreCase(fontName);
			}
		}

		if (size == 9 && "Geneva".equalsIgnoreCase(fontName)) {
			++size;
		}

		if (size == 11 && "Calibri".equalsIgnoreCase(fontName)) {
			++size;
		}

		int width = 0;
		// On OS 0 the native call measures the width of "o"; the overrides below replace that
		// result only for the listed zoom, font and size combinations.
		if (UIConstants.OS == 0) {
			width = ENativeMethods.getWinOsFontWidth(fontName, rasterFont ? 1 : 0, size, "o");
			if (UIConstants.DPIZoom == 1.0D) {
				if ((fontName.equals("Czcionka tekstu podstawowego") && size == 11) || (fontName.equals("Yu Gothic") && size == 12)) {
					width = 8;
				} else if (fontName.hashCode() == 766224877 && size == 12 || (fontName.equals("Franklin Gothic Book") && size == 11)) {
					width = 9;
				}
			}

			if (UIConstants.DPIZoom == 1.25D && (fontName.equals("\u7b49\u7ebf") && size == 11 || fontName.equals("\u5b8b\u4f53") && size == 10)) {
				width = 9;
			}

			if (UIConstants.DPIZoom == 1.5D) {
				if (fontName.equals("\u7b49\u7ebf") && size == 11) {
					width = 12;
				} else if (fontName.equals("Arial") && size == 9) {
					width = 11;
				} else if (fontName.equals("Yu Gothic") && size == 12) {
					width = 12;
				}
			}
		} else {
			// On other systems the width is the first element returned by
			// SheetUtils.measureDigitWidth.
			width = SheetUtils.measureDigitWidth(fontName, size)[0];
			if (UIConstants.DPIZoom == 1.0D && "\u5b8b\u4f53".equalsIgnoreCase(fontName) && size == 12) {
				width = 8;
			}

			if (fontName.hashCode() == 1811189563 && size == 12) {
				width = 8;
			} else if (fontName.hashCode() == 63529059 && size == 9) {
				width = 7;
			}
		}

		// This font at size 14 returns 10 whatever was measured, and skips the fallback to 8.
		if ("Menk Qagan Tig".equals(fontName) && size == 14) {
			return 10;
		} else {
			if (width <= 0) {
				width = 8;
			}
			return width;
		}
	}

	/**
	 * type selects the column: 3 or 12 reads 16, 1 or 4 reads 15, 2 or 8 reads 14, and every other
	 * type reads 13. A null entry gives -1; a stored value that is not an Integer throws
	 * ClassCastException.
	 */
	public static int getCellIntAttribute(int type, int row, DoorData data) {
		Object obj;
		if (type != 3 && type != 12) {
			if (type != 1 && type != 4) {
				if (type != 2 && type != 8) {
					obj = data.getAt(row, 13);
				} else {
					obj = data.getAt(row, 14);
				}
			} else {
				obj = data.getAt(row, 15);
			}
		} else {
			obj = data.getAt(row, 16);
		}

		return obj != null ? ((Integer) obj).intValue() : -1;
	}

	/**
	 * Maps a function index to category 1 to 4; any index not listed returns 0.
	 */
	public static byte getFormulaArgType(int i) {
		byte ret = 0;
		switch (i) {
		case 2:
		case 3:
		case 15:
		case 16:
		case 17:
		case 18:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 32:
		case 33:
		case 38:
		case 67:
		case 68:
		case 69:
		case 71:
		case 72:
		case 73:
		case 75:
		case 76:
		case 77:
		case 83:
		case 86:
		case 98:
		case 99:
		case 105:
		case 111:
		case 112:
		case 113:
		case 114:
		case 118:
		case 121:
		case 126:
		case 127:
		case 128:
		case 129:
		case 130:
		case 131:
		case 140:
		case 141:
		case 162:
		case 163:
		case 164:
		case 184:
		case 190:
		case 198:
		case 211:
		case 214:
		case 215:
		case 229:
		case 230:
		case 231:
		case 232:
		case 233:
		case 234:
		case 244:
		case 261:
		case 271:
		case 279:
		case 283:
		case 284:
		case 294:
		case 296:
		case 298:
		case 342:
		case 343:
		case 347:
		case 360:
			ret = 1;
			break;
		case 27:
		case 30:
		case 39:
		case 48:
		case 97:
		case 117:
		case 165:
		case 212:
		case 213:
		case 252:
		case 274:
		case 275:
		case 276:
		case 285:
		case 288:
		case 299:
		case 303:
		case 304:
		case 305:
		case 306:
		case 307:
		case 308:
		case 310:
		case 311:
		case 312:
		case 313:
		case 314:
		case 315:
		case 325:
		case 326:
		case 327:
		case 328:
		case 331:
		case 332:
		case 337:
		case 346:
		case 353:
		case 358:
			ret = 2;
			break;
		case 31:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 47:
		case 61:
		case 65:
		case 66:
		case 142:
		case 189:
		case 195:
		case 196:
		case 199:
		case 210:
		case 235:
		case 277:
		case 278:
		case 280:
		case 281:
		case 282:
		case 287:
		case 290:
		case 291:
		case 292:
		case 295:
		case 297:
		case 300:
		case 301:
		case 309:
		case 351:
			ret = 3;
			break;
		case 119:
		case 143:
		case 207:
		case 273:
		case 286:
		case 289:
		case 293:
		case 302:
		case 316:
		case 350:
			ret = 4;
			break;
		}
		return ret;
	}

	public static boolean isCJKFont(final String fontName) {
		return FontFileParseKit.isCJKFont(fontName);
	}

	public static void setDefaultPaperSize(int paperId, int index, DoorData data) {
		setPaperSize(paperId, index, data, false);
	}

	/**
	 * Writes page height to column 6 and width to column 5 of row index, swapping them when
	 * rotated is true. The PageSetup id table is tried first, then on OS 0 the native printer
	 * paper list, then PageSetup.selectedPaperSize. Ids below 1 write nothing.
	 */
	public static void setPaperSize(int paperId, int index, DoorData data, boolean rotated) {
		if (paperId < 1) {
			return;
		}

		int paperIndex = findPaperIndex(paperId);
		if (paperIndex != -1 && PageSetup.paperSizes != null) {
			double[] size = PageSetup.paperSizes[paperIndex];
			if (size != null) {
				if (rotated) {
					data.putObject(index, 6, size[0]);
					data.putObject(index, 5, size[1]);
				} else {
					data.putObject(index, 6, size[1]);
					data.putObject(index, 5, size[0]);
				}

				return;
			}
		}

		// When selectedPaperSize is null the method returns here, so the native printer list is
		// not consulted either.
		if (PageSetup.selectedPaperSize == null) {
			return;
		}

		try {
			if (UIConstants.OS == 0) {
				byte[] info = null;
				Object[] pmInfo = ENativeMethods.getPrinterPmInfo();
				if (pmInfo != null) {
					info = (byte[]) pmInfo[1];
				}

				if (info != null) {
					// one 32-byte record per printer paper, the paper id is stored at offset 24
					int count = info.length / 32;

					for (int i = 0; i < count; ++i) {
						// Each stored id is offset by 118 before the comparison, and sizes are
						// divided by 10000. If either side is over 55.87, the search stops and the
						// default size below is used.
						int rawId = readUnsignedShort(info, i * 32 + 24);
						int id = rawId + 118;
						if (id == paperId) {
							double width = (double) readInt(info, i * 32) / 10000.0D;
							double height = (double) readInt(info, i * 32 + 4) / 10000.0D;
							if (width > 55.87D || height > 55.87D) {
								break;
							}

							data.putObject(index, 6, Precision.convertLength(height));
							data.putObject(index, 5, Precision.convertLength(width));
							return;
						}
					}

					Object entry = null;
				}
			}

			double[] defaultSize = PageSetup.selectedPaperSize;
			data.putObject(index, 6, defaultSize[1]);
			data.putObject(index, 5, defaultSize[0]);
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

	}

	/**
	 * Linear search where the first match wins; the result is -1 when the table is null, when
	 * paperId is -1 or when there is no match.
	 */
	private static int findPaperIndex(int paperId) {
		int[] ids = PageSetup.paperIds;
		if (ids != null && paperId != -1) {
			int length = ids.length;
			for (int i = 0; i < length; ++i) {
				if (ids[i] == paperId) {
					return i;
				}
			}

			return -1;
		} else {
			return -1;
		}
	}

	// Returns 0 when the range fits into 65536 rows and 256 columns, 1 to 3 when it can be clipped,
	// and a negative value when it cannot.
	public static int checkRangeLimit(SheetModel2 sheet, int startRow, int endRow, int startColumn, int endColumn, boolean silent) {
		// A negative result is -1 when silent, or -1 when the message dialog returns 0 and -2
		// otherwise. A start beyond 65535 rows or 255 columns always gives a negative result.
		if (startRow > 65535 || startColumn > 255) {
			return silent || MessageBox.show("cb1603") == 0 ? -1 : -2;
		} else {
			int maxColumn;
			// Without a sheet only the range's shape decides. For example, rows 0..1048575 with
			// columns 0..16383 give 1, rows from 0 past 65535 give 2, and columns from 0 past 255
			// give 3.
			if (sheet == null) {
				if (startRow <= 65535 && startColumn <= 255 && endRow <= 65535 && endColumn <= 255) {
					return 0;
				} else if (startRow == 0 && endRow > 65535 && startColumn == 0 && endColumn > 255) {
					return 1;
				} else if (startRow == 0 && endRow > 65535) {
					return 2;
				} else if (startColumn == 0 && endColumn > 255) {
					return 3;
				} else {
					return silent || MessageBox.show("cb1603") == 0 ? -1 : -2;
				}
			} else {
				// With a sheet, a range that spans whole rows and whole columns is clipped (result
				// 1) only when the sheet's used rows and columns both fit the limits.
				int maxRow = sheet.getMaxRow();
				maxColumn = sheet.getMaxColumn();
				if (startRow == 0 && endRow > 65535 && startColumn == 0 && endColumn > 255) {
					return maxRow <= 65535 && maxColumn <= 255 ? 1
							: (silent || MessageBox.show("cb1603") == 0 ? -1 : -2);
				} else if (endRow > 65535) {
					// If the used rows fit, the rows beyond the limit are empty, so clipping to
					// 65536 rows loses nothing and 2 is returned.
					if (maxRow <= 65535) {
						return 2;
					} else {
						if (endColumn <= 255) {
							// Walks down the rows past 65535 and checks only rows whose last
							// column exceeds 255; a non-null value anywhere in
							// startColumn..endColumn of such a row makes the result negative.
							for (int i = endRow; i > 65535; --i) {
								if (sheet.getLastColumnInRow(i) > 255) {
									for (int j = endColumn; j >= startColumn; --j) {
										CellData cell = sheet.getCellObject(i, j);
										if (cell != null && cell.getValue() != null) {
											return silent || MessageBox.show("cb1603") == 0 ? -1 : -2;
										}
									}
								}
							}

							return 2;
						}

						return silent || MessageBox.show("cb1603") == 0 ? -1 : -2;
					}
				} else if (endRow > 65535) {
					return silent || MessageBox.show("cb1603") == 0 ? -1 : -2;
				} else if (startColumn == 0 && endColumn > 255) {
					if (maxColumn <= 255) {
						return 3;
					}
					if (endRow <= 65535) {
						// Checks each row whose last used column is past 255; any value in columns
						// above 255 blocks clipping, and otherwise 3 is returned.
						for (int i = startRow; i <= endRow; ++i) {
							int rowMaxColumn = sheet.getLastColumnInRow(i);
							if (rowMaxColumn > 255) {
								if (rowMaxColumn < endColumn) {
									int column = endColumn;
								}
								for (int j = endColumn; j > 255; --j) {
									CellData cell = sheet.getCellObject(i, j);
									if (cell != null && cell.getValue() != null) {
										return silent || MessageBox.show("cb1603") == 0 ? -1 : -2;
									}
								}
							}
						}

						return 3;
					}
					return silent || MessageBox.show("cb1603") == 0 ? -1 : -2;
				} else if (endColumn > 255) {
					return silent || MessageBox.show("cb1603") == 0 ? -1 : -2;
				} else {
					return 0;
				}
			}
		}
	}

	/**
	 * For rows start..start+count-1, rewrites a row stored as [v0, first, last, values...] into
	 * id/value pairs; for example, [x,5,7,a,b,c] becomes [x,5,a,6,b,7,c]. Rows without an array,
	 * and count 0 or less, are skipped.
	 */
	public static void copyCellRange(DoorData data, int start, int count) {
		int end = start + count - 1;
		Object[] values;
		int column;
		for (int row = start; row <= end; ++row) {
			if (data.getAllAsArray(row) != null) {
				// The clone keeps the original values readable while setAt overwrites the same
				// row.
				values = (Object[]) data.getAllAsArray(row).clone();
				data.selectIndex(row);
				column = 0;
				data.setAt(row, column++, values[0]);
				if (values[1] != null && values[2] != null) {
					int first = ((Integer) values[1]).intValue();
					int last = ((Integer) values[2]).intValue();
					int target = 1;
					int valueIndex = 3;

					// Stops at last or when the stored values run out, whichever comes first.
					for (int id = first; id <= last && valueIndex < values.length; ++id) {
						data.setAt(row, target++, id);
						data.setAt(row, target++, values[valueIndex++]);
					}
				}
			}
		}

	}

	/**
	 * The reverse of copyCellRange. The pair form [x,5,a,6,b,7,c] with size 7 has a non-Integer at
	 * index 2, so first is 5, last is values[size-2], which is 7, and values 2, 4 and 6 are
	 * copied, giving [x,5,7,a,b,c].
	 */
	public static void normalizeCellRange(DoorData data, int row) {
		if (data != null && data.getAllAsArray(row) != null) {
			Object[] values = (Object[]) data.getAllAsArray(row).clone();
			int size = data.getFlags(row);
			// A row already in range form, such as [x,5,7,a,b,c] with size 6, passes this check
			// (7-5+1 equals 6-3) and is left untouched.
			if (!(values[2] instanceof Integer) || ((Integer) values[2]).intValue() - ((Integer) values[1]).intValue()
					+ 1 != size - 3) {
				data.selectIndex(row);
				int column = 0;
				data.setAt(row, column++, values[0]);
				int first = ((Integer) values[1]).intValue();
				int last = ((Integer) values[size - 2]).intValue();
				data.setAt(row, column++, first);
				data.setAt(row, column++, last);
				int count = last - first + 1;

				for (int i = 0; i < count && 2 + 2 * i < values.length; ++i) {
					data.setAt(row, column++, values[2 + 2 * i]);
				}

			}
		}
	}
}
