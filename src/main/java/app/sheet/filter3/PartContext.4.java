package app.sheet.filter3;

import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import emo.commonkit.font.FontFileInfo;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtils;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.uof.handlers.UofUtils;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;

import app.tablestyle.ObjectAttribute;
import app.numfmt.FormatTypeParser;
import app.numfmt.NumberParser;
import app.format2.CellStyle2;
import app.export.html.MailCallback;
import app.export.biff.SheetRecordParser;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.docx.drawing.DrawingUtils;
import app.office.util.BitFlags;
import app.xml.nodes.NodeListParser;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

public class PartContext implements MailCallback {
	private DrawingContext context;
	private CellEditor2 workbook;
	private DoorData styleTable;
	private Document2 docFlags;
	private Hashtable numberFormats;
	private Hashtable fonts;
	private Hashtable fills;
	private Hashtable borders;
	private Hashtable dxfStyles2;
	private Hashtable cellXfs;
	private Hashtable cellStyleXfs;
	private Color[] indexedColors;
	private Vector cellStyles4;
	private StringBuffer textBuffer = new StringBuffer();
	private ColorParser palette;
	private int[] cellStyles;
	private int[] cellStyles2;
	private AttributeStore styleSheet;
	private Vector cellStyles3;
	private Vector changeLog;
	private boolean dirty;
	private int dataBaseEnd;
	private int autoFilterId;
	private int lastStyleIndex;
	private int cellCount2;
	private boolean applyFlag;
	private Object[][] attributeTable;
	private String[] timeFormats = { "[$-10850]h:mm:ss;@", "[$-450]h:mm:ss;@" };
	private int cachedNumFmtCode;
	private String lastText = "";

	/**
	 * Order matters here. The indexed palette is set before any xf is read. cellXfs and then
	 * cellStyleXfs are added to the store. changeLog is stored only after both loops have filled
	 * it. cellStyles2 must be complete before the named-style loop reads cellStyles2[index].
	 * cellXfs and cellStyleXfs are looked up by int position, while fonts, fills and borders are
	 * looked up by string id.
	 */
	private void loadStyles() throws Exception {
		this.styleSheet = (AttributeStore) this.workbook.getStyleStore();
		// The palette is built once per instance and reused on later calls. Entries 0 to 7 stay
		// null.
		if (this.indexedColors == null) {
			// 内置索引色表（索引 8 到 63）
			final Color[] indexedColors = new Color[64];
			indexedColors[8] = ColorUtil.BLACK;
			indexedColors[9] = ColorUtil.WHITE;
			indexedColors[10] = ColorUtil.RED;
			indexedColors[11] = ColorUtil.BRIGHT_GREEN;
			indexedColors[12] = ColorUtil.BLUE;
			indexedColors[13] = ColorUtil.YELLOW;
			indexedColors[14] = ColorUtil.PINK;
			indexedColors[15] = ColorUtil.TURQUOISE;
			indexedColors[16] = ColorUtil.DARK_RED;
			indexedColors[17] = ColorUtil.getColor(0, 128, 0);
			indexedColors[18] = ColorUtil.DARK_BLUE;
			indexedColors[19] = ColorUtil.DARK_YELLOW;
			indexedColors[20] = ColorUtil.VIOLET;
			indexedColors[21] = ColorUtil.TEAL;
			indexedColors[22] = ColorUtil.GRAY_25;
			indexedColors[23] = ColorUtil.GRAY_50;
			indexedColors[24] = ColorUtil.PERIWINKLE;
			indexedColors[25] = ColorUtil.PLUM;
			indexedColors[26] = ColorUtil.IVORY;
			indexedColors[27] = ColorUtil.LIGHT_TURQUOISE;
			indexedColors[28] = ColorUtil.getColor(102, 0, 102);
			indexedColors[29] = ColorUtil.CORAL;
			indexedColors[30] = ColorUtil.OCEAN_BLUE;
			indexedColors[31] = ColorUtil.ICE_BLUE;
			indexedColors[32] = ColorUtil.DARK_BLUE;
			indexedColors[33] = ColorUtil.PINK;
			indexedColors[34] = ColorUtil.YELLOW;
			indexedColors[35] = ColorUtil.TURQUOISE;
			indexedColors[36] = ColorUtil.VIOLET;
			indexedColors[37] = ColorUtil.DARK_RED;
			indexedColors[38] = ColorUtil.TEAL;
			indexedColors[39] = ColorUtil.BLUE;
			indexedColors[40] = ColorUtil.SKY_BLUE;
			indexedColors[41] = ColorUtil.PALE_TURQUOISE;
			indexedColors[42] = ColorUtil.LIGHT_GREEN;
			indexedColors[43] = ColorUtil.LIGHT_YELLOW;
			indexedColors[44] = ColorUtil.PALE_BLUE;
			indexedColors[45] = ColorUtil.ROSE;
			indexedColors[46] = ColorUtil.LAVENDER;
			indexedColors[47] = ColorUtil.TAN;
			indexedColors[48] = ColorUtil.LIGHT_BLUE;
			indexedColors[49] = ColorUtil.AQUA;
			indexedColors[50] = ColorUtil.LIME;
			indexedColors[51] = ColorUtil.GOLD;
			indexedColors[52] = ColorUtil.LIGHT_ORANGE;
			indexedColors[53] = ColorUtil.ORANGE;
			indexedColors[54] = ColorUtil.BLUE_GRAY;
			indexedColors[55] = ColorUtil.GRAY_40;
			indexedColors[56] = ColorUtil.DARK_TEAL;
			indexedColors[57] = ColorUtil.SEA_GREEN;
			indexedColors[58] = ColorUtil.DARK_GREEN;
			indexedColors[59] = ColorUtil.OLIVE_GREEN;
			indexedColors[60] = ColorUtil.BROWN;
			indexedColors[61] = ColorUtil.PLUM;
			indexedColors[62] = ColorUtil.INDIGO;
			indexedColors[63] = ColorUtil.GRAY_80;
			this.indexedColors = indexedColors;
		}
		this.palette.setIndexedColors(this.indexedColors);
		if (this.cellXfs != null && this.cellXfs.size() > 0) {
			final int size = this.cellXfs.size();
			this.cellStyles = new int[size];
			for (int i = 0; i < size; ++i) {
				this.cellStyles[i] = this.styleSheet.addStyle(this.readXf((NodeListParser) this.cellXfs.get(i)));
			}
		}
		if (this.cellStyleXfs != null && this.cellStyleXfs.size() > 0) {
			final int size = this.cellStyleXfs.size();
			this.cellStyles2 = new int[size];
			for (int i = 0; i < size; ++i) {
				this.cellStyles2[i] = this.styleSheet.addStyle(this.readXf((NodeListParser) this.cellStyleXfs.get(i)));
			}
		}
		if (this.changeLog != null && this.changeLog.size() > 0) {
			this.styleTable.setAllFromArray(22, this.changeLog.toArray());
		}
		// The first cellXf, at position 0, becomes the workbook default style.
		if (this.cellStyles != null && this.cellStyles.length > 0) {
			this.styleTable.setAt(1, 2, this.cellStyles[0]);
			this.workbook.setDefaultStyle(this.styleSheet.getStyle(this.cellStyles[0]));
		}
		if (this.cellStyles3 != null && this.cellStyles3.size() > 0) {
			boolean addNormal = true;
			ObjectAttribute normalStyle = null;
			final int size2 = this.cellStyles3.size();
			for (int i = 0; i < size2; ++i) {
				final NodeListParser parser = (NodeListParser) this.cellStyles3.elementAt(i);
				final String attributeValue = parser.getAttributeValue("name");
				final ObjectAttribute cellStyle = new ObjectAttribute(attributeValue);
				final String attributeValue2 = parser.getAttributeValue("builtinId");
				// A builtinId of 54 or more is ignored, so the style keeps no builtin id.
				if (attributeValue2 != null && NumberParser.parseInt(attributeValue2) < 54) {
					cellStyle.setBuiltinId((short) NumberParser.parseInt(attributeValue2));
				}
				final int xfId = NumberParser.parseInt(parser.getAttributeValue("xfId"));
				NodeListParser parser2 = (NodeListParser) this.cellStyleXfs.get(xfId);
				int index = xfId;
				// If xfId has no entry, the slot after the previously placed style is tried. For
				// example, lastStyleIndex 4 tries index 5. If that slot is also empty, the named
				// style is dropped and lastStyleIndex stays as it was.
				if (parser2 == null) {
					index = this.lastStyleIndex + 1;
					parser2 = (NodeListParser) this.cellStyleXfs.get(index);
				}
				if (parser2 != null) {
					// readXf already moved this parser past the end of its xf element, so it is
					// rewound before its attributes are read again.
					parser2.setPosition(0);
					cellStyle.setXfIndex(index);
					cellStyle.setAttributeIndex(this.cellStyles2[index]);
					int applyFlags;
					try {
						String attributeValue3 = parser2.getAttributeValue("applyNumberFormat");
						String attributeValue4 = parser2.getAttributeValue("applyAlignment");
						String attributeValue5 = parser2.getAttributeValue("applyFont");
						String attributeValue6 = parser2.getAttributeValue("applyBorder");
						String attributeValue7 = parser2.getAttributeValue("applyFill");
						String attributeValue8 = parser2.getAttributeValue("applyProtection");
						// The words true and false are turned into 1 and 0 so that
						// parseIntOrDefault can read them. Other text is left as is.
						if ("true".equalsIgnoreCase(attributeValue3)) {
							attributeValue3 = "1";
						} else if ("false".equalsIgnoreCase(attributeValue3)) {
							attributeValue3 = "0";
						}
						if ("true".equalsIgnoreCase(attributeValue4)) {
							attributeValue4 = "1";
						} else if ("false".equalsIgnoreCase(attributeValue4)) {
							attributeValue4 = "0";
						}
						if ("true".equalsIgnoreCase(attributeValue5)) {
							attributeValue5 = "1";
						} else if ("false".equalsIgnoreCase(attributeValue5)) {
							attributeValue5 = "0";
						}
						if ("true".equalsIgnoreCase(attributeValue6)) {
							attributeValue6 = "1";
						} else if ("false".equalsIgnoreCase(attributeValue6)) {
							attributeValue6 = "0";
						}
						if ("true".equalsIgnoreCase(attributeValue7)) {
							attributeValue7 = "1";
						} else if ("false".equalsIgnoreCase(attributeValue7)) {
							attributeValue7 = "0";
						}
						if ("true".equalsIgnoreCase(attributeValue8)) {
							attributeValue8 = "1";
						} else if ("false".equalsIgnoreCase(attributeValue8)) {
							attributeValue8 = "0";
						}
						// Bit layout of applyFlags: bit 0 number format, 1 alignment, 2 font, 3
						// border, 4 fill, 5 protection. An absent attribute counts as 1, so a
						// style with only applyFont="0" gets 63 minus 4, which is 59.
						applyFlags = (NumberParser.parseIntOrDefault(attributeValue3, 1) | NumberParser.parseIntOrDefault(attributeValue4, 1) << 1 | NumberParser.parseIntOrDefault(attributeValue5, 1) << 2 | NumberParser.parseIntOrDefault(attributeValue6, 1) << 3 | NumberParser.parseIntOrDefault(attributeValue7, 1) << 4 | NumberParser.parseIntOrDefault(attributeValue8, 1) << 5);
						cellStyle.setApplyFlags((short) applyFlags);
					} catch (Exception ex) {
						// Any failure while reading the flags marks all six categories as applied
						// (63 has all six bits set).
						applyFlags = 63;
						cellStyle.setApplyFlags((short) applyFlags);
					}
					// 为 "Normal" 样式补一个 "常规" 样式，除非文件中已有
					if ("Normal".equalsIgnoreCase(attributeValue)) {
						normalStyle = new ObjectAttribute("\u5e38\u89c4");
						normalStyle.setAttributeIndex(this.cellStyles2[index]);
						normalStyle.setApplyFlags((short) applyFlags);
					} else if ("\u5e38\u89c4".equalsIgnoreCase(attributeValue)) {
						addNormal = false;
					}
					this.styleTable.setAt(18, index, cellStyle);
					this.lastStyleIndex = index;
				}
			}
			// The extra style is added only when a Normal style was seen and no style already uses
			// the second name. It is placed one past the last placed style.
			if (addNormal && normalStyle != null) {
				normalStyle.setXfIndex(this.lastStyleIndex + 1);
				this.styleTable.setAt(18, this.lastStyleIndex + 1, normalStyle);
			}
		}
	}
	/**
	 * 检查重名情况
	 */
	private void checkDuplicateNames() {
		if (this.cellStyleXfs != null && this.cellXfs != null && this.cellStyles3 != null) {
			final Vector<String> vector = new Vector<String>();
			for (int size = this.cellStyles3.size(), i = 0; i < size; ++i) {
				final NodeListParser parser = (NodeListParser) this.cellStyles3.get(i);
				if (vector.contains(parser.getAttributeValue("name"))) {
					return;
				}
				vector.add(parser.getAttributeValue("name"));
			}
		}
	}
	/**
	 * Builds one CellStyle2 from an xf element and reads the parser up to the end of that element.
	 * A missing fontId, fillId or borderId defaults to "0". With no alignment child, vertical
	 * alignment becomes 2. With no protection child, the cell is locked and not hidden.
	 */
	private CellStyle2 readXf(final NodeListParser parser) throws Exception {
		final CellStyle2 cellStyle2 = new CellStyle2(this.workbook.getBook());
		if (NumberParser.parseIntOrDefault(parser.getAttributeValue("quotePrefix"), 0) == 1) {
			cellStyle2.quotePrefix = true;
			cellStyle2.hasQuotePrefix = true;
		}
		final String attributeValue = parser.getAttributeValue("numFmtId");
		if (attributeValue != null) {
			cellStyle2.hasNumberFormat = true;
			String s = (String) this.numberFormats.get(attributeValue);
			// An empty format string gives type 0 and leaves numberFormat unset.
			if ("".equalsIgnoreCase(s)) {
				cellStyle2.numberFormatType = 0;
			} else if (this.lastText != null && this.lastText.equalsIgnoreCase(s)) {
				cellStyle2.numberFormat = this.lastText;
				cellStyle2.numberFormatType = this.cachedNumFmtCode;
			} else {
				//用于中文小写数字转换为大写数字
				if ("[DBNum20]General".equalsIgnoreCase(s)) {
					s = "[DBNum2]General";
				}
				// 含欧元符号的会计格式改为带区域代码的写法
				else if ("_([$\u20ac]* #,##0.00_);_([$\u20ac]* (#,##0.00);_([$\u20ac]* \"-\"??_);_(@_)"
						.equalsIgnoreCase(s)) {
					s = "_-[$\u20ac-1809]* #,##0.00_-;-[$\u20ac-1809]* #,##0.00_-;_-[$\u20ac-1809]* \"-\"??_-;_-@_-";
				}else {
					cellStyle2.numberFormat = s;
				    cellStyle2.numberFormatType = FormatTypeParser.getFormatType(s);
					this.lastText = s;
				    this.cachedNumFmtCode = cellStyle2.numberFormatType;
				}
			}
			String[] dateFormats;
			// These exact-case checks run after the cache and the parser, so they override any
			// type found there.
			for (int length = (dateFormats = this.dateFormats).length, j = 0; j < length; ++j) {
				if (dateFormats[j].equals(s)) {
					cellStyle2.numberFormatType = 4;
				}
			}
			String[] timeFormats;
			for (int length2 = (timeFormats = this.timeFormats).length, k = 0; k < length2; ++k) {
				if (timeFormats[k].equals(s)) {
					cellStyle2.numberFormatType = 5;
				}
			}
			// Each type-11 format is recorded once in changeLog. loadStyles later stores that list
			// under key 22.
			if (cellStyle2.numberFormatType == 11) {
				if (this.changeLog == null) {
					this.changeLog = new Vector();
					this.changeLog.addElement(s);
				} else if (!this.changeLog.contains(s)) {
					this.changeLog.addElement(s);
				}
			}
		}
		String attributeValue2 = parser.getAttributeValue("fontId");
		if (attributeValue2 == null) {
			attributeValue2 = "0";
		}
		if (this.fonts != null) {
			this.readFont((NodeListParser) this.fonts.get(attributeValue2), cellStyle2);
		}
		String attributeValue3 = parser.getAttributeValue("fillId");
		if (attributeValue3 == null) {
			attributeValue3 = "0";
		}
		if (this.fills != null) {
			int fillIndex = -1;
			final NodeListParser parser2 = (NodeListParser) this.fills.get(attributeValue3);
			// When fills is set, every referenced fillId must have an entry, including the default
			// "0".
			parser2.setPosition(0);
			// Scans up to the closing fill tag, where event 2 is a start tag and 3 is an end tag.
			// If both patternFill and gradientFill appear, the last one wins.
			while (parser2.next() != 3 || !parser2.equalsName("fill")) {
				if (parser2.getEventType() == 2 && (parser2.equalsName("patternFill") || parser2.equalsName("gradientFill"))) {
					fillIndex = DrawingUtils.readFill(this.workbook.getDocument(), 268435479, -1, this.context, parser2, null, null, null, -1, false, true, true);
				}
			}
			if (fillIndex != -1) {
				// hasFill needs applyFill to be exactly "1" (not "true") or the flag check on the
				// stored fill. fillIndex is recorded either way.
				if ("1".equals(parser.getAttributeValue("applyFill")) || CellAttributes3.isFlag(this.workbook.getDocument(), 268435479, fillIndex)) {
					cellStyle2.hasFill = true;
				}
				cellStyle2.fillIndex = fillIndex;
			}
		}
		String attributeValue4 = parser.getAttributeValue("borderId");
		if (attributeValue4 == null) {
			attributeValue4 = "0";
		}
		if (this.borders != null) {
			final boolean equals1 = "1".equals(parser.getAttributeValue("applyBorder"));
			final NodeListParser parser3 = (NodeListParser) this.borders.get(attributeValue4);
			parseBorder(parser3, cellStyle2, equals1);
		}
		if (false) {
			cellStyle2.setVerticalText(false);
		}
		final String attributeValue5 = parser.getAttributeValue("xfId");
		// The style name comes from the first named style whose xfId matches.
		if (attributeValue5 != null) {
			final int xfId = NumberParser.parseInt(attributeValue5);
			NodeListParser parser4;
			if (this.cellStyleXfs != null) {
				parser4 = (NodeListParser) this.cellStyleXfs.get(xfId);
			}
			String attributeValue6 = null;
			if (this.cellStyles3 != null && this.cellStyles3.size() > 0) {
				for (int size = this.cellStyles3.size(), i = 0; i < size; ++i) {
					final NodeListParser parser5 = (NodeListParser) this.cellStyles3.elementAt(i);
					if (NumberParser.parseInt(parser5.getAttributeValue("xfId")) == xfId) {
						attributeValue6 = parser5.getAttributeValue("name");
						break;
					}
				}
			}
			if (attributeValue6 != null) {
				cellStyle2.hasStyleName = true;
				cellStyle2.styleName = attributeValue6;
				cellStyle2.styleIndex = xfId;
			}
		}
		boolean hasAlignment = false;
		boolean hasProtection = false;
		while (parser.next() != 3 || !parser.equalsName("xf")) {
			if (parser.getEventType() == 2) {
				if (parser.equalsName("alignment")) {
					hasAlignment = true;
					this.readAlignment(parser, cellStyle2, false);
				} else if (parser.equalsName("protection")) {
					hasProtection = true;
					this.readProtection(parser, cellStyle2);
				}
			}
		}
		if (!hasAlignment) {
			cellStyle2.hasVerticalAlign = true;
			cellStyle2.verticalAlign = 2;
		}
		if (!hasProtection) {
			cellStyle2.hasLocked = true;
			cellStyle2.locked = true;
			cellStyle2.hasHidden = true;
			cellStyle2.hidden = false;
		}
		return cellStyle2;
	}

	/**
	 * centerIfMissing makes a missing vertical attribute mean center instead of bottom. readXf
	 * passes false.
	 */
	private void readAlignment(final NodeListParser tree, final CellStyle2 cellStyle2, final boolean centerIfMissing) {
		final int horizontal = this.parseHorizontal(tree.getAttributeValue("horizontal"));
		if (horizontal > 0) {
			cellStyle2.hasHorizontalAlign = true;
			cellStyle2.horizontalAlign = horizontal;
		}
		final String attributeValue = tree.getAttributeValue("indent");
		if (attributeValue != null) {
			cellStyle2.hasIndent = true;
			// A non-numeric indent throws NumberFormatException, which propagates out of readXf
			// and loadStyles.
			cellStyle2.indent = Integer.parseInt(attributeValue);
		}
		cellStyle2.setJustifyLastLine("1".equals(tree.getAttributeValue("justifyLastLine")));
		final int vertical = this.parseVertical(tree.getAttributeValue("vertical"), centerIfMissing);
		if (vertical >= 0) {
			cellStyle2.hasVerticalAlign = true;
			cellStyle2.verticalAlign = vertical;
		}
		final String attributeValue2 = tree.getAttributeValue("wrapText");
		// wrapText accepts "1" or "true", case-sensitive. shrinkToFit and justifyLastLine accept
		// only "1".
		cellStyle2.setWrapText("1".equals(attributeValue2) || "true".equals(attributeValue2));
		cellStyle2.setShrinkToFit("1".equals(tree.getAttributeValue("shrinkToFit")));
		final String attributeValue3 = tree.getAttributeValue("textRotation");
		if (attributeValue3 == null) {
			if (false) {
				cellStyle2.setVerticalText(false);
			}
			return;
		}
		final int rotation = Integer.parseInt(attributeValue3);
		if (rotation == 0) {
			return;
		}
		// 1..90 为逆时针角度，255 为竖排文字，其余为顺时针角度
		if (rotation > 0 && rotation <= 90) {
			cellStyle2.hasRotation = true;
			cellStyle2.rotation = rotation;
		} else if (rotation == 255) {
			cellStyle2.setVerticalText(true);
		} else {
			cellStyle2.hasRotation = true;
			// Example: 135 becomes -45 and 180 becomes -90.
			cellStyle2.rotation = 90 - rotation;
		}
	}

	/**
	 * Returns 1 to 7, or -1 for null or unknown text. readAlignment ignores -1 because it only
	 * accepts values above 0.
	 */
	private int parseHorizontal(final String s) {
		int n = -1;
		if ("left".equalsIgnoreCase(s)) {
			n = 1;
		} else if ("center".equalsIgnoreCase(s)) {
			n = 2;
		} else if ("right".equalsIgnoreCase(s)) {
			n = 3;
		} else if ("fill".equalsIgnoreCase(s)) {
			n = 4;
		} else if ("justify".equalsIgnoreCase(s)) {
			n = 5;
		} else if ("centerContinuous".equalsIgnoreCase(s)) {
			n = 6;
		} else if ("distributed".equalsIgnoreCase(s)) {
			n = 7;
		}
		return n;
	}

	/**
	 * Returns 0 for top, 1 for center, 2 for bottom and 3 for justify or distributed. Null gives 2
	 * unless centerIfMissing is set. Unknown text gives -1, which the caller ignores.
	 */
	private int parseVertical(final String s, final boolean centerIfMissing) {
		int n = -1;
		if ("top".equalsIgnoreCase(s)) {
			n = 0;
		} else if ("center".equalsIgnoreCase(s) || (centerIfMissing && s == null)) {
			n = 1;
		} else if (s == null || "bottom".equalsIgnoreCase(s)) {
			n = 2;
		} else if ("justify".equalsIgnoreCase(s) || "distributed".equalsIgnoreCase(s)) {
			n = 3;
		}
		return n;
	}

	/**
	 * Always sets both hasLocked and hasHidden. locked stays true unless it is explicitly false,
	 * and hidden stays false unless it is explicitly true.
	 */
	private void readProtection(final NodeListParser tree, final CellStyle2 cellStyle2) {
		if (BitFlags.isFalse(tree.getAttributeValue("locked"))) {
			cellStyle2.hasLocked = true;
			cellStyle2.locked = false;
		} else {
			cellStyle2.hasLocked = true;
			cellStyle2.locked = true;
		}
		if (BitFlags.isTrue(tree.getAttributeValue("hidden"))) {
			cellStyle2.hasHidden = true;
			cellStyle2.hidden = true;
		} else {
			cellStyle2.hasHidden = true;
			cellStyle2.hidden = false;
		}
	}

	/**
	 * A null tree leaves the style unchanged. The tree is rewound because several xfs can share
	 * the same font entry.
	 */
	private void readFont(final NodeListParser tree, final CellStyle2 cellStyle2) throws Exception {
		if (tree == null) {
			return;
		}
		tree.setPosition(0);
		String attributeValue2 = null;
		String attributeValue3 = null;
		String lValue = null;
		Object attributeValue4 = null;
		String attributeValue5 = null;
		while (tree.next() != 3 || !tree.equalsName("font")) {
			if (tree.getEventType() == 2) {
				if (tree.equalsName("sz")) {
					cellStyle2.hasFontSize = true;
					// 11.0f is passed as the default size, and the result is rounded to a half
					// point.
					cellStyle2.fontSize = SheetRecordParser.roundToHalfPoint(UofUtils.fixDefaultFontSize(tree.getAttributeValue("val"), 11.0f));
				} else if (tree.equalsName("color")) {
					cellStyle2.hasFontColor = true;
					cellStyle2.fontColor = parseTabColor(tree);
					// The underline colour follows the font colour whichever of color and u comes
					// first. It is copied here if u was already read, and under u if color was.
					if (cellStyle2.hasFontColor && cellStyle2.hasUnderline && cellStyle2.underline > 0) {
						cellStyle2.hasUnderlineColor = true;
						cellStyle2.underlineColor = cellStyle2.fontColor;
					}
				} else if (tree.equalsName("name")) {
					attributeValue2 = tree.getAttributeValue("val");
					cellStyle2.hasFontName = true;
					cellStyle2.fontName = attributeValue2;
					if (attributeValue4 != null && FontFileParseKit.isMongoFont(attributeValue2)) {
						cellStyle2.hasMongoFontName = true;
						cellStyle2.mongoFontName = attributeValue2;
					}
				} else if (tree.equalsName("scheme")) {
					final String attributeValue6 = tree.getAttributeValue("val");
					// scheme and name both set fontName, so whichever element comes later in the
					// font wins.
					attributeValue2 = this.context.getTheme().getSchemeFont(attributeValue6);
					if (attributeValue2 != null) {
						cellStyle2.hasFontName = true;
						cellStyle2.fontName = attributeValue2;
					}
				} else if (tree.equalsName("b")) {
					attributeValue3 = tree.getAttributeValue("val");
					// b, i and strike are skipped when val is 0 or false. A missing val turns them
					// on.
					if (attributeValue3 != null && (attributeValue3.equalsIgnoreCase("0") || attributeValue3.equalsIgnoreCase("false"))) {
						continue;
					}
					cellStyle2.bold = true;
					cellStyle2.hasFontStyle = true;
					cellStyle2.fontStyle |= 0x1;
				} else if (tree.equalsName("i")) {
					attributeValue3 = tree.getAttributeValue("val");
					if (attributeValue3 != null && (attributeValue3.equalsIgnoreCase("0") || attributeValue3.equalsIgnoreCase("false"))) {
						continue;
					}
					cellStyle2.hasFontStyle = true;
					cellStyle2.fontStyle |= 0x2;
					cellStyle2.italic = true;
				} else if (tree.equalsName("strike")) {
					attributeValue3 = tree.getAttributeValue("val");
					if (attributeValue3 != null && (attributeValue3.equalsIgnoreCase("0") || attributeValue3.equalsIgnoreCase("false"))) {
						continue;
					}
					cellStyle2.hasStrikethrough = true;
					cellStyle2.strikethrough = 1;
				} else if (tree.equalsName("u")) {
					attributeValue3 = tree.getAttributeValue("val");
					// single, singleAccounting or no val gives 2. double or doubleAccounting gives
					// 3. Any other value leaves the underline unset.
					if (attributeValue3 != null && !attributeValue3.equalsIgnoreCase("single") && !attributeValue3.equalsIgnoreCase("singleAccounting")) {
						if (!attributeValue3.equalsIgnoreCase("double") && !attributeValue3.equalsIgnoreCase("doubleAccounting")) {
							continue;
						}
						cellStyle2.hasUnderline = true;
						cellStyle2.underline = 3;
						if (cellStyle2.hasFontColor) {
							cellStyle2.hasUnderlineColor = true;
							cellStyle2.underlineColor = cellStyle2.fontColor;
						}
					} else {
						cellStyle2.hasUnderline = true;
						cellStyle2.underline = 2;
						if (cellStyle2.hasFontColor) {
							cellStyle2.hasUnderlineColor = true;
							cellStyle2.underlineColor = cellStyle2.fontColor;
						}
					}
				} else if (tree.equalsName("vertAlign")) {
					final String attributeValue7 = tree.getAttributeValue("val");
					// val must be present here. Values other than superscript and subscript leave
					// the script position unset.
					if (attributeValue7.equalsIgnoreCase("superscript")) {
						cellStyle2.hasScriptPosition = true;
						cellStyle2.scriptPosition = 1;
					} else if (attributeValue7.equalsIgnoreCase("subscript")) {
						cellStyle2.hasScriptPosition = true;
						cellStyle2.scriptPosition = 2;
					}
				} else if (tree.equalsName("family")) {
					attributeValue5 = tree.getAttributeValue("val");
				} else if (tree.equalsName("charset")) {
					lValue = tree.getAttributeValue("val");
				}
			}
		}
		// 字体名、字族与字符集都齐全时登记该字体
		if (attributeValue2 != null && attributeValue5 != null && lValue != null) {
			// family and charset must be decimal integers or parseInt throws. charset is cast to a
			// byte, so 134 becomes -122.
			FontUtils.registerFont(this.docFlags, new FontFileInfo(null,
					attributeValue2, (byte) Integer.parseInt(attributeValue5),
					null, new byte[] { (byte) Integer.parseInt(lValue) }));
			lValue = null;
			attributeValue2 = null;
			attributeValue5 = null;
			attributeValue4 = null;
		}
	}


}
