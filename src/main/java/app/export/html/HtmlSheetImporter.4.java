package app.export.html;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.text.AttributeSet;
import org.ixsator.css.WStyleSheet;
import org.ixsator.sax.IProcessor;
import app.doc.api.model.DocumentModel;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.numfmt.ArgSeparator;
import app.numfmt.FormatTypeParser;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import emo.commonkit.font.FontFileInfo;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsConfig;
import emo.interfaces.spreadsheet.SpreadsheetView;

public class HtmlSheetImporter implements IProcessor, MailCallback {

	WStyleSheet styleSheet2;

	int rowSpan;

	SpreadsheetView workbook;

	private boolean dirtyFlag;

	private HtmlDocumentLoader context;

	boolean compatMode;

	private boolean inTable;

	private String basePath;

	private String baseFolder;

	private DoorData dataStore;

	private int baseIndex;

	private int columnStart;

	private Color[] palette;

	private Hashtable namedStyles = new Hashtable();

	private AttrTable borderStyle;

	private Hashtable cache;

	private Hashtable colorNames = new Hashtable();

	private Vector pending;

	private IntList fontCache;
	private StringBuffer textBuffer;

	/** 文档中所有涉及到的数字格式 **/
	private String[] columnNames;

	private boolean hasShape;
	boolean hasFrozenPane;

	private Vector fonts = new Vector();

	private Vector items;

	private String currentFormula;

	private DocumentModel baseFormat;

	private int documentType;

	private Vector fontFamilies;

	/**
	 * Sides 1 to 6 are left, top, right, bottom, diagonal-down and diagonal-up. A zero width
	 * clears that border; other values are ignored.
	 */
	private void applyBorder(int side, CellStyle2 style, int borderStyle, float width, Color color) {
		switch (side) {
			case 1:
				if (width == 0) {
					style.leftBorder = false;
				} else {
					style.leftBorder = true;
					style.leftBorderStyle = borderStyle;
					style.leftBorderWidth = width;
					style.leftBorderColor = color;
				}
				break;
			case 2:
				if (width == 0) {
					style.topBorder = false;
				} else {
					style.topBorder = true;
					style.topBorderStyle = borderStyle;
					style.topBorderWidth = width;
					style.topBorderColor = color;
				}
				break;
			case 3:
				if (width == 0) {
					style.rightBorder = false;
				} else {
					style.rightBorder = true;
					style.rightBorderStyle = borderStyle;
					style.rightBorderWidth = width;
					style.rightBorderColor = color;
				}
				break;

			case 4:
				if (width == 0) {
					style.bottomBorder = false;
				} else {
					style.bottomBorder = true;
					style.bottomBorderStyle = borderStyle;
					style.bottomBorderWidth = width;
					style.bottomBorderColor = color;
				}
				break;

			case 5:
				if (width == 0) {
					style.diagonalDownBorder = false;
				} else {
					style.diagonalDownBorder = true;
					style.diagonalDownBorderStyle = borderStyle;
					style.diagonalDownBorderWidth = width;
					style.diagonalDownBorderColor = color;
				}
				break;

			case 6:
				if (width == 0) {
					style.diagonalUpBorder = false;
				} else {
					style.diagonalUpBorder = true;
					style.diagonalUpBorderStyle = borderStyle;
					style.diagonalUpBorderWidth = width;
					style.diagonalUpBorderColor = color;
				}
				break;
		}
	}

	/**
	 * Unrecognised names, including "solid", map to 0.
	 */
	private int parseBorderStyle(String value) {
		int border_style = 0;
		if ("hairline".equalsIgnoreCase(value)) {
			border_style = 1;
		} else if ("dotted".equalsIgnoreCase(value)) {
			border_style = 2;
		} else if ("dashed".equalsIgnoreCase(value)) {
			border_style = 3;
		} else if ("dot-dash".equalsIgnoreCase(value) || "dot-dash-slanted".equalsIgnoreCase(value)) {
			border_style = 4;
		} else if ("dot-dot-dash".equalsIgnoreCase(value)) {
			border_style = 5;
		} else if ("double".equalsIgnoreCase(value)) {
			border_style = 6;
		}
		return border_style;
	}

	private Color parseColor(String value) {
		// "windowtext" is matched case-sensitively here and means no explicit colour (null).
		return "windowtext".equals(value) ? null : ColorParser.getColor(value);
	}

	private int sheetIndex;

	/**
	 * Order matters: the text colour is set before the underline step, which copies it. The "font"
	 * shorthand runs last, so its bold, italic, size and family override the longhand properties
	 * above.
	 */
	private void applyCellAttributes(CellStyle2 style, AttributeSet attributes) {
		applyTextColor(style, attributes.getAttribute("color"));
		applyRotation(style, attributes.getAttribute("mso-rotate"));
		applyLayoutFlow(style, attributes.getAttribute("layout-flow"));
		applyNumberFormat(style, attributes.getAttribute("mso-number-format"));
		applyHorizontalAlign(style, attributes.getAttribute("text-align"));
		applyVerticalAlign(style, attributes.getAttribute("vertical-align"));
		// "white-space" wins. "word-break" is read only when "white-space" is missing.
		Object value = attributes.getAttribute("white-space");
		if (value == null) {
			value = attributes.getAttribute("word-break");
		}
		applyWrap(style, value);
		applyShrinkToFit(style, attributes.getAttribute("mso-text-control"));
		applyFontSize(style, attributes.getAttribute("font-size"));
		applyFontFamily(style, attributes.getAttribute("font-family"));
		applyIndent(style, attributes.getAttribute("mso-char-indent-count"));
		applyFontWeight(style, attributes.getAttribute("font-weight"));
		applyFontStyle(style, attributes.getAttribute("font-style"));
		applyUnderline(style, attributes.getAttribute("text-decoration"),
			attributes.getAttribute("text-underline-style"));
		applyBackground(style, attributes);
		applyFontShorthand(style, attributes.getAttribute("font"));
	}

	private void applyTextColor(CellStyle2 style, Object value) {
		// Always marks the font colour as set, even when the attribute is missing. A missing value
		// or "windowtext" gives a null colour, meaning automatic.
		style.fontColorSet = true;
		if (value != null && !"windowtext".equalsIgnoreCase(value.toString())) {
			style.fontColor = ColorParser.getColor(value.toString());
		} else {
			style.fontColor = null;
		}
	}

	private void applyRotation(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		// A non-numeric value throws NumberFormatException to the caller. 0 and angles outside
		// -90..90 are ignored.
		int rotate = Integer.parseInt(value.toString());
		if (rotate != 0 && rotate >= -90 && rotate <= 90) {
			style.rotationSet = true;
			style.rotation = rotate;
		}
	}

	private void applyLayoutFlow(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		if ("vertical-ideographic".equalsIgnoreCase(value.toString())) {
			style.setVerticalText(true);
		}
	}

	private void applyNumberFormat(CellStyle2 style, Object value) {
		// Null or empty values leave the style's number format untouched.
		if (value == null || (value != null && value.toString().length() == 0)) {
			return;
		}
		try {
			// Aliases are matched only after normalizeFormat has stripped escapes, quoted currency
			// signs and locale blocks.
			String formatString = normalizeFormat(value.toString());
			if ("Standard".equalsIgnoreCase(formatString)) {
				formatString = "#,##0.00";
			} else if ("Short Date".equalsIgnoreCase(formatString)) {
				formatString = "yyyy-m-d".replace('-', ArgSeparator.getDateSeparator());
			} else if ("Long Date".equalsIgnoreCase(formatString)) {
				formatString = "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\"";
			} else if ("General Date".equalsIgnoreCase(formatString)) {
				formatString = "yyyy-m-d h:mm".replace('-', ArgSeparator.getDateSeparator());
			} else if ("Short Time".equalsIgnoreCase(formatString)) {
				formatString = "h:mm";
			} else if ("Long Time".equalsIgnoreCase(formatString)) {
				formatString = "h:mm:ss AM/PM";
			} else if ("Percent".equalsIgnoreCase(formatString)) {
				formatString = "0.00%";
			} else if ("Scientific".equalsIgnoreCase(formatString)) {
				formatString = "0.00E+00";
			} else if ("Fixed".equalsIgnoreCase(formatString)) {
				formatString = "0.00";
			} else if ("Medium Time".equalsIgnoreCase(formatString)) {
				formatString = "h:mm AM/PM";
			} else if ("Medium Date".equalsIgnoreCase(formatString)) {
				formatString = "d-mmm-yy".replace('-', ArgSeparator.getDateSeparator());
			} else if ("dddd".equalsIgnoreCase(formatString)) {
				formatString = "aaaa";
			} else if ("ddd".equalsIgnoreCase(formatString)) {
				formatString = "aaa";
			} else if ("dddd;@".equalsIgnoreCase(formatString)) {
				formatString = "aaaa;@";
			} else if ("ddd;@".equalsIgnoreCase(formatString)) {
				formatString = "aaa;@";
			} else if (formatString.startsWith("[ENG]")) {
				formatString = formatString.substring(5, formatString.length());
				if ("dddd, mmmm dd, yyyy".equals(formatString)) {
					formatString = "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\";@";
				}
			} else if ("_@;* #,##0.00_A;;_@;* @;#,##0.00A;;_@;* \"-\"??_A;;_@;@_A".equalsIgnoreCase(formatString)
				|| "General".equalsIgnoreCase(formatString)) {
				formatString = "General";
			} else if (formatString.indexOf("AM/PM") != -1 && formatString.indexOf(":") == -1) {
				formatString = formatString.replaceAll("AM/PM", "\u4E0A\u5348/\u4E0B\u5348");
			} else if ("[DBNum2][$RMB]General;[Red][DBNum2][$RMB]General".equals(formatString)) {
				formatString = "[DBNum5]General;[Red][DBNum5]General";
			}

			int type = FormatTypeParser.getType(formatString);
			// Types 1 and 2 with a single section (no ';') are retyped as 11. Each distinct
			// type-11 string is then stored once in columnNames.
			if (type == 1 || type == 2) {
				if (formatString.indexOf(";") == -1) {
					type = 11;
				}
			}

			if (type >= 0) {
				style.numberFormatSet = true;
				style.numberFormatType = type;
				style.numberFormat = formatString;
				if (type == 11) {

					// Grows the array by one per new format, e.g. {"0.0"} plus "0.000" becomes
					// {"0.0","0.000"}, keeping insertion order.
					if (columnNames == null) {
						columnNames = new String[] { formatString };
					} else if (!containsString(columnNames, formatString)) {
						String[] temp = columnNames;
						int length = columnNames.length;
						columnNames = new String[length + 1];
						System.arraycopy(temp, 0, columnNames, 0, length);
						columnNames[length] = formatString;
					}

				}
			}
		} catch (Exception e) {

		}
	}

	private boolean containsString(String[] original, String name) {
		if (original == null || original.length == 0) {
			return false;
		}
		// Scans from the end. A null element throws NullPointerException.
		for (int i = original.length; --i >= 0;) {
			if (original[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	private String normalizeFormat(String formatString) {
		textBuffer.setLength(0);
		textBuffer.append(formatString);
		boolean extractCNY = formatString.indexOf("\"\uffe5\"") != -1;
		boolean extractUSD = formatString.indexOf("\"US$\"") != -1;
		boolean extractLocalCurrency = formatString.indexOf("[$-") != -1;
		boolean extractSymbol = ((formatString.indexOf(9650) != -1)
			| (formatString.indexOf(9651) != -1));
		boolean extractManLocale = ((formatString.indexOf("[$-F800]") != -1)
			| (formatString.indexOf("[$-40C]") != -1));
		for (int i = 0; i < textBuffer.length(); ++i) {
			char ch = textBuffer.charAt(i);
			// Drops a backslash escape unless it sits inside a quoted pair ("\") or comes before
			// ':'. The i-- keeps the scan on the char that shifts into place. A trailing backslash
			// makes charAt(i + 1) throw, and the catch in applyNumberFormat then skips the whole
			// format.
			if (ch == '\\'
				&& !(i > 0 && textBuffer.charAt(i - 1) == '\"'
					&& textBuffer.charAt(i + 1) == '\"')
				&& textBuffer.charAt(i + 1) != ':') {
				textBuffer.deleteCharAt(i--);
				continue;
			}

			// Unquotes the yuan sign: after deleting the opening quote at i, the closing quote has
			// shifted to i + 1.
			if (extractCNY && ch == '\"' && textBuffer.charAt(i + 1) == '\uffe5'
				&& textBuffer.charAt(i + 2) == '\"') {
				textBuffer.deleteCharAt(i);
				textBuffer.deleteCharAt(i + 1);
				continue;
			}

			if (extractUSD && ch == '\"' && textBuffer.charAt(i + 1) == 'U'
				&& textBuffer.charAt(i + 2) == 'S' && textBuffer.charAt(i + 3) == '$'
				&& textBuffer.charAt(i + 4) == '\"') {
				// Deleting at i shifts "US$" left, so the closing quote that was at i + 4 is now
				// at i + 3.
				textBuffer.deleteCharAt(i);
				textBuffer.deleteCharAt(i + 3);
				continue;
			}

			// Locale blocks are removed only when no [$-F800] or [$-40C] block occurs anywhere in
			// the format; if one does, every [$-...] block is kept.
			if (!extractManLocale && extractLocalCurrency && ch == '[' && textBuffer.charAt(i + 1) == '$'
				&& textBuffer.charAt(i + 2) == '-') {
				// 删除整个 [$-...] 区域设置块
				int end = i;
				// Deletes chars at a fixed index until ']' slides into it, then deletes the ']'
				// too. An unclosed block erases the rest of the format.
				while (end < textBuffer.length()) {
					if (textBuffer.charAt(end) == ']') {
						break;
					} else {
						textBuffer.deleteCharAt(end);
					}
				}
				if (end < textBuffer.length()) {
					textBuffer.deleteCharAt(end);
				}
				continue;
			}

			if (extractSymbol && ch == '\"'
				&& (textBuffer.charAt(i + 1) == '\u25B2' || textBuffer.charAt(i + 1) == '\u25B3')
				&& textBuffer.charAt(i + 2) == '\"') {
				textBuffer.deleteCharAt(i);
				textBuffer.deleteCharAt(i + 1);
				continue;
			}

			if (extractSymbol && ch == '\"'
				&& (textBuffer.charAt(i + 1) == '\u25B2' || textBuffer.charAt(i + 1) == '\u25B3')
				&& textBuffer.charAt(i + 2) == ' ' && textBuffer.charAt(i + 3) == '\"') {
				// Removes the opening quote, the space and the closing quote around a triangle
				// symbol, leaving just the symbol.
				textBuffer.deleteCharAt(i);
				textBuffer.deleteCharAt(i + 1);
				textBuffer.deleteCharAt(i + 1);
				continue;
			}

		}
		return textBuffer.toString();
	}

	private void applyHorizontalAlign(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		style.horizontalAlignSet = true;
		if ("left".equals(value)) {
			style.horizontalAlign = 1;
		} else if ("center".equals(value) || "middle".equals(value)) {
			style.horizontalAlign = 2;
		} else if ("right".equals(value)) {
			style.horizontalAlign = 3;
		} else if ("fill".equals(value)) {
			style.horizontalAlign = 4;
		} else if ("justify".equals(value)) {
			style.horizontalAlign = 5;
		} else if ("center-across".equals(value)) {
			style.horizontalAlign = 6;
		} else if ("121".equals(value)) {
			style.horizontalAlign = 7;
		}
	}

	private void applyVerticalAlign(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		style.verticalAlignSet = true;
		if ("top".equals(value)) {
			style.verticalAlign = 0;
		} else if ("middle".equals(value)) {
			style.verticalAlign = 1;
		} else if ("bottom".equals(value)) {
			style.verticalAlign = 2;
		} else if ("justify".equals(value)) {
			style.verticalAlign = 3;
		} else if ("121".equals(value)) {
			style.verticalAlign = 3;
		}
	}

	private void applyWrap(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		style.wrapSet = true;
		// "break-word" is treated as no-wrap here. Any other present value turns wrapping on.
		if ("nowrap".equals(value) || "no-wrap".equals(value) || "break-word".equals(value)) {
			style.wrapText = false;
		} else {
			style.wrapText = true;
		}
	}

	private void applyShrinkToFit(CellStyle2 style, Object value) {
		if ("shrinktofit".equals(value)) {
			style.shrinkToFitSet = true;
			style.shrinkToFit = true;
		}
	}

	private void applyFontShorthand(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}
		// In the shorthand, tokens that are not bold, italic or a px size count as the family only
		// when they are the last token. For "bold 12px Arial", Arial becomes the family.
		ArrayList list = splitWords(value.toString());
		int length = list.size();
		for (int i = 0; i < length; i++) {
			String val = (String) list.get(i);
			if (val == null) {
				continue;
			}
			if (val.equalsIgnoreCase("bold")) {
				applyFontWeight(style, val);
			} else if (val.endsWith("px")) {
				applyFontSize(style, val.substring(0, val.indexOf("px") + 2));
			} else if (val.equalsIgnoreCase("italic")) {
				applyFontStyle(style, val);
			} else if (i == length - 1) {
				applyFontFamily(style, val);
			}
		}
	}

	private ArrayList splitWords(String words) {
		ArrayList list = new ArrayList();
		int idx;
		// Splits on single spaces. A leading space ends the loop at once, so the whole string
		// becomes one token.
		while ((idx = words.indexOf(' ')) > 0) {
			list.add(words.substring(0, idx));
			words = words.substring(idx + 1);
		}
		list.add(words);
		return list;
	}

	private void applyFontSize(CellStyle2 style, Object value) {
		if (value == null) {
			// A missing size still marks the size as set. The 12pt value is replaced by the
			// workbook default: style0's size, then td's size in compat mode, else 11.
			style.fontSet = true;
			style.fontAttributesSet = true;
			style.fontSizeSet = true;
			if (style.fontSize == 12f && !compatMode) {
				style.fontSize = defaultFontSize();
			} else if (compatMode && style.fontSize == 12f) {
				if (namedStyles.get("style0") != null) {
					style.fontSize = ((CellStyle2) namedStyles.get("style0")).fontSize;
				} else if (namedStyles.get("td") != null) {
					style.fontSize = ((CellStyle2) namedStyles.get("td")).fontSize;
				} else {
					style.fontSize = 11f;
				}
			}
			return;
		}
		float fontSize = ColorParser.getSize(value.toString());
		if (fontSize > 0) {
			style.fontSet = true;
			style.fontAttributesSet = true;
			style.fontSizeSet = true;
			style.fontSize = fontSize;
		} else if (value.toString().equalsIgnoreCase("smaller")) {
			style.fontSet = true;
			style.fontAttributesSet = true;
			style.fontSizeSet = true;
			style.fontSize = 7.5f;
		} else if (value.toString().equalsIgnoreCase("x-large")) {
			style.fontSet = true;
			style.fontAttributesSet = true;
			style.fontSizeSet = true;
			style.fontSize = 24f;
		}
	}

	/**
	 * Prefers the size of the "style0" named style. Otherwise UTF-8/UTF-16 pages get 10pt and
	 * every other encoding gets 11pt.
	 */
	final float defaultFontSize() {
		if (namedStyles.get("style0") != null) {
			return ((CellStyle2) namedStyles.get("style0")).fontSize;
		}

		String encoding = context.encoding;
		if ("UTF-8".equalsIgnoreCase(encoding) || "UTF8".equalsIgnoreCase(encoding)
			|| "UTF-16".equalsIgnoreCase(encoding)) {
			return 10f;
		}
		return 11f;
	}

	private void applyFontFamily(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		String fontName = value.toString();
		// An empty family falls back to the configured default font. For a list, only the first
		// name before ',' is kept, with no trimming.
		if (fontName.length() == 0) {
			fontName = DoorsConfig.fontName;
		} else {
			int index = fontName.indexOf(',');
			if (index != -1) {
				fontName = fontName.substring(0, index);
			}
		}

		// Each family is registered with FontUtils only once per importer. Some names get a
		// fallback font at registration.
		if (fontFamilies == null) {
			fontFamilies = new Vector();
		}
		if (!fontFamilies.contains(fontName)) {
			if ("Arial Unicode MS".equals(fontName)) {
				FontUtils.registerFont(dataStore.getData(), new FontFileInfo(null, fontName,
					FontUtils.getFontType(fontName), "Times New Roman"));
			} else if ("Courier".equals(fontName)) {
				FontUtils.registerFont(dataStore.getData(), new FontFileInfo(null, fontName,
					FontUtils.getFontType(fontName), "Courier New"));
			} else if ("\uFF2D\uFF33 \uFF30\u30B4\u30B7\u30C3\u30AF".equals(fontName)) {
				FontUtils.registerFont(dataStore.getData(), new FontFileInfo(null, fontName,
					FontUtils.getFontType(fontName), DoorsConfig.fontName));
			} else {
				FontUtils.registerFont(dataStore.getData(),
					new FontFileInfo(null, fontName, FontUtils.getFontType(fontName), null));
			}
			fontFamilies.addElement(fontName);
		}

		style.fontNameSet = true;
		style.fontName = fontName;
	}

	private void applyIndent(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		style.indentSet = true;
		// A non-integer value throws NumberFormatException to the caller after indentSet has been
		// set.
		style.indent = Integer.parseInt(value.toString());
	}

	private void applyFontWeight(CellStyle2 style, Object value) {
		if ("700".equals(value) || "bold".equals(value)) {
			style.bold = true;
			style.setBold(true);
		} else if ("normal".equals(value) && style.bold) {
			style.bold = false;
			style.setBold(false);
		}
	}

	private void applyFontStyle(CellStyle2 style, Object value) {
		if ("italic".equals(value)) {
			style.italic = true;
			style.setItalic(true);
		}
	}

	private void applyUnderline(CellStyle2 style, Object textDecoration, Object type) {
		// Underline needs both text-decoration "underline" and a known text-underline-style. The
		// underline colour follows the font colour only once that colour has been set.
		if ("underline".equals(textDecoration) && type != null) {
			String value = type.toString();
			if ("single".equals(value) || "single-accounting".equals(value)) {
				style.underlineSet = true;
				style.underlineType = 2;
				if (style.fontColorSet) {
					style.underlineColorSet = true;
					style.underlineColor = style.fontColor;
				}
			} else if ("double".equals(value) || "double-accounting".equals(value)) {
				style.underlineSet = true;
				style.underlineType = 3;
				if (style.fontColorSet) {
					style.underlineColorSet = true;
					style.underlineColor = style.fontColor;
				}
			}
		}
	}

	private void applySingleUnderline(CellStyle2 style, Object value) {
		if ("single".equals(value)) {
			style.underlineStyleSet = true;
			style.underlineStyle = 1;
		}
	}

	private void applyBackground(CellStyle2 style, AttributeSet attributes) {
		// While hasFrozenPane is set, backgrounds are ignored entirely.
		if (hasFrozenPane) {
			return;
		}
		style.fillSet = true;
		Object pattern = attributes.getAttribute("mso-pattern");
		pattern = pattern != null ? pattern.toString() : null;
		Object backgroundColor = attributes.getAttribute("background");
		if (backgroundColor == null) {
			backgroundColor = attributes.getAttribute("background-color");
		}
		Color backGColor;
		// "auto" gives a null background. A missing colour keeps the default, so no fill is built
		// unless a pattern or colour differs.
		if (backgroundColor != null && !"auto".equals(backgroundColor.toString())) {
			backGColor = ColorParser.getColor(backgroundColor.toString());

		} else if (backgroundColor != null && "auto".equals(backgroundColor.toString())) {
			backGColor = null;
		} else {
			backGColor = ColorUtil.defaultBackground;
		}
		Color foreColor = ColorUtil.defaultForeground;
		int style_pattern = -1;
		// mso-pattern is split into colour and pattern name. Only a two-part result is used, and
		// "auto" as the colour keeps the default foreground.
		if (!"auto".equals(pattern)) {
			String[] patterns = ColorParser.splitPattern((String) pattern);
			if (patterns != null && patterns.length == 2) {
				style_pattern = patternIndex(patterns[1]);
				if (!"auto".equals(patterns[0])) {
					foreColor = ColorParser.getColor(patterns[0]);
				}
			}
		}
		// The checks use reference equality against the default colours, so a parsed colour equal
		// in value to a default still triggers a fill.
		if (style_pattern != -1 || foreColor != ColorUtil.defaultForeground || backGColor != ColorUtil.defaultBackground) {
			AttrTable attrTable = workbook.getBook().getAttrTable();
			style.fillSet = true;
			style.fill = createPatternFill(style_pattern, backGColor, foreColor, attrTable);
		}
	}

	private int createPatternFill(int pattern, Color nColor, Color pColor, AttrTable attr) {
		// -1 means no pattern, so a solid background is set. A positive value builds a patterned
		// fill. 0 falls through to setFlag.
		if (pattern == -1) {
			return CellAttributes3.setCellState(attr, 0x10000017, 0, false, -1, nColor, 0);
		}
		if (pattern > 0) {
			return CellAttributes3.encodeEffectSimple(attr, 0x10000017, -1, pattern, -1,
				pColor, -1, nColor, 0);
		}
		return CellAttributes3.setFlag(attr, 0x10000017, 0, false);
	}

	/**
	 * Pattern names are compared after trimming and lower-casing. Unknown names return -1, which
	 * becomes a solid fill.
	 */
	private int patternIndex(String pattern) {
		pattern = pattern.trim().toLowerCase();
		if ("gray-50".equals(pattern)) {
			return 1;
		} else if ("gray-25".equals(pattern)) {
			return 24;
		} else if ("gray-75".equals(pattern)) {
			return 17;
		} else if ("gray-125".equals(pattern)) {
			return 16;
		} else if ("gray-0625".equals(pattern)) {
			return 8;
		} else if ("horz-stripe".equals(pattern)) {
			return 43;
		} else if ("vert-stripe".equals(pattern)) {
			return 35;
		} else if ("reverse-diag-stripe".equals(pattern)) {
			return 18;
		} else if ("diag-stripe".equals(pattern)) {
			return 26;
		} else if ("diag-cross".equals(pattern)) {
			return 23;
		} else if ("thick-diag-cross".equals(pattern)) {
			return 38;
		} else if ("thin-horz-stripe".equals(pattern)) {
			return 11;
		} else if ("thin-vert-stripe".equals(pattern)) {
			return 3;
		} else if ("thin-reverse-diag-stripe".equals(pattern)) {
			return 2;
		} else if ("thin-diag-stripe".equals(pattern)) {
			return 10;
		} else if ("thin-horz-cross".equals(pattern)) {
			return 7;
		} else if ("thin-diag-cross".equals(pattern)) {
			return 32;
		}
		return -1;
	}

}
