package app.style.model;

import app.attrs.AttributeSet2;
import app.numfmt.NumberParser;
import app.export.html.ColorParser;
import app.office.ooxml.ColorNames;
import app.docx.reader.DocProps;
import app.docx.reader.ReaderHost;
import app.docx.drawing.DrawingReader;
import app.format2.CellStyle2;
import app.format.FormatList;
import app.text.model.attr.DefaultValues;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.uof.handlers.NameUtils;
import emo.spreadsheet.SheetContent;
import emo.system.link.ClipItem;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

/**
 * Reads table, cell and style border, margin and shading elements from WordprocessingML and writes
 * them into borderProps, bufferSink and the border arrays below. Table-level values are kept in
 * those arrays so that later cell reads can fall back to them.
 */
public class DrawingSink {

	public DocProps docProps;
	protected WpDocument context2;
	protected AttrStyleManager tableModel;
	protected AttrTable docModel2;
	private ReaderHost host;
	protected AttributeSet2 currentRun = new AttributeSet2(
			DefaultValues.DEFAULT_ATTRS);
	private AttrOps commentSource2;
	private SheetContent cellGrid;
	private DoorData bufferSink;
	private CellStyle2 borderProps;
	private ArrayList styleRanges = new ArrayList();
	protected CustomBarActionListener styleResolver;
	private Vector pendingItems = new Vector();
	private Hashtable itemTable = new Hashtable();
	private FormatList rowFormats = new FormatList();
	private FormatList cellFormats = new FormatList();
	private CellContext cellContext;
	private int rowCounter;
	private DrawingReader borderSource;
	private int columnCounter;
	private int charOffset;
	private int cellIndex;
	private boolean[] sectionFlags = new boolean[7];
	private Vector pendingRows = new Vector();
	private int nestingLevel;
	private int gridColumn;
	private int gridSpan;
	private Vector anchorNames;
	private Vector anchorIndices;
	private boolean[] cellBordersSet;
	private boolean[] boldFlags;
	private int[] borderStyles;
	private float[] borderWidths;
	private Color[] borderColors;
	private int[] borderStyleCodes;
	private float[] borderSpacings;
	private Color[] cellColors;
	private boolean tableBordersMode;

	/**
	 * Copies a style's outer borders into borderProps. Inside borders are written to bufferSink
	 * only when present, and their colours only when not null.
	 */
	private void applyCellStyle(StyleEntry ruleProperty,
			AttributeSet2 rule) {
		bufferSink.setAt(203, 9, ruleProperty.startRow);
		tableModel.setStyleId(rule, ruleProperty.startRow);
		bufferSink.setAt(203, 10, ruleProperty.startLib * 50);
		borderProps.hasTopBorder = ruleProperty.textStyle.hasTopBorder;
		borderProps.topBorderStyle = ruleProperty.textStyle.topBorderStyle;
		borderProps.topBorderWidth = (ruleProperty.textStyle.topBorderWidth);
		borderProps.topBorderColor = ruleProperty.textStyle.topBorderColor;
		borderProps.hasLeftBorder = ruleProperty.textStyle.hasLeftBorder;
		borderProps.leftBorderStyle = ruleProperty.textStyle.leftBorderStyle;
		borderProps.leftBorderWidth =(ruleProperty.textStyle.leftBorderWidth);
		borderProps.leftBorderColor = ruleProperty.textStyle.leftBorderColor;
		borderProps.hasBottomBorder = ruleProperty.textStyle.hasBottomBorder;
		borderProps.bottomBorderStyle = ruleProperty.textStyle.bottomBorderStyle;
		borderProps.bottomBorderWidth = (ruleProperty.textStyle.bottomBorderWidth);
		borderProps.bottomBorderColor = ruleProperty.textStyle.bottomBorderColor;
		borderProps.hasRightBorder = ruleProperty.textStyle.hasRightBorder;
		borderProps.rightBorderStyle = ruleProperty.textStyle.rightBorderStyle;
		borderProps.rightBorderWidth = (ruleProperty.textStyle.rightBorderWidth);
		borderProps.rightBorderColor = ruleProperty.textStyle.rightBorderColor;

		if (ruleProperty.textStyle.hasInsideH == true) {
			bufferSink.setAt(203, 18, ruleProperty.textStyle.insideHStyle);
			bufferSink.setAt(203, 20, (ruleProperty.textStyle.insideHWidth));
			if (ruleProperty.textStyle.insideHColor != null){
				bufferSink.setAt(203, 19, ruleProperty.textStyle.insideHColor.getRGB());
			}
		}
		if (ruleProperty.textStyle.hasInsideV == true) {
			bufferSink.setAt(203, 21, ruleProperty.textStyle.insideVStyle);
			bufferSink.setAt(203, 23, ruleProperty.textStyle.insideVWidth);
			if (ruleProperty.textStyle.insideVColor != null){
				bufferSink.setAt(203, 22, ruleProperty.textStyle.insideVColor.getRGB());
			}
		}
		borderProps.shading = (ruleProperty.textStyle.shading);
		borderProps.textFlow = (ruleProperty.textStyle.textFlow);
		// A positive index is stored times 100 and zero as -1; a negative index leaves key 0 as it
		// was.
		if (ruleProperty.index > 0)
			bufferSink.setAt(203, 0, (ruleProperty.index * 100));
		else if (ruleProperty.index == 0)
			bufferSink.setAt(203, 0, -1);
		bufferSink.setAt(203, 1, ruleProperty.weight);
		bufferSink.setAt(203, 3, ruleProperty.size);
		bufferSink.setAt(203, 2, ruleProperty.spacing);
		bufferSink.setAt(203, 4, ruleProperty.offset);
		bufferSink.setAt(203, 6, ruleProperty.visible ? 1 : 0);
	}

	/**
	 * Records only the edges the style defines, so edges it lacks keep the values from earlier
	 * calls. Slots 0 to 5 feed readTableBordersInherit.
	 */
	private void applyBorderFlags(StyleEntry ruleProperty, int style) {
		cellGrid.setCellAttr(style, 16262, ruleProperty.bold ? 1 : 0);
		cellGrid.setCellAttr(style, 16261, ruleProperty.enabled ? 1 : 0);
		if (ruleProperty.textStyle.hasTopBorder == true) {
			cellBordersSet[0] = true;
			borderStyles[0] = ruleProperty.textStyle.topBorderStyle;
			borderWidths[0] = ruleProperty.textStyle.topBorderWidth;
			borderColors[0] = ruleProperty.textStyle.topBorderColor;
		}
		if (ruleProperty.textStyle.hasLeftBorder == true) {
			cellBordersSet[1] = true;
			borderStyles[1] = ruleProperty.textStyle.leftBorderStyle;
			borderWidths[1] =ruleProperty.textStyle.leftBorderWidth;
			borderColors[1] = ruleProperty.textStyle.leftBorderColor;
		}
		if (ruleProperty.textStyle.hasBottomBorder == true) {
			cellBordersSet[2] = true;
			borderStyles[2] = ruleProperty.textStyle.bottomBorderStyle;
			borderWidths[2] = ruleProperty.textStyle.bottomBorderWidth;
			borderColors[2] = ruleProperty.textStyle.bottomBorderColor;
		}
		if (ruleProperty.textStyle.hasRightBorder == true) {
			cellBordersSet[3] = true;
			borderStyles[3] = ruleProperty.textStyle.rightBorderStyle;
			borderWidths[3] = ruleProperty.textStyle.rightBorderWidth;
			borderColors[3] = ruleProperty.textStyle.rightBorderColor;
		}
		if (ruleProperty.textStyle.hasInsideH == true) {
			cellBordersSet[4] = true;
			borderStyles[4] = ruleProperty.textStyle.insideHStyle;
			borderWidths[4] = ruleProperty.textStyle.insideHWidth;
			borderColors[4] = ruleProperty.textStyle.insideHColor;
		}
		if (ruleProperty.textStyle.hasInsideV == true) {
			cellBordersSet[5] = true;
			borderStyles[5] = ruleProperty.textStyle.insideVStyle;
			borderWidths[5] = ruleProperty.textStyle.insideVWidth;
			borderColors[5] = ruleProperty.textStyle.insideVColor;
		}
	}

	/**
	 * Used for style definitions. A w:val found by the lookup gives its index, "none" or "nil"
	 * give -2, and a missing w:val leaves 0. A lookup result of -1 drops the edge, though size and
	 * colour were already read. In tableBordersMode the values go to the table arrays, indexed by
	 * ruleProperty.
	 */
	private void readBorderElement(XmlPullParser reader, int ruleProperty, EffectStyle style) {
		int bt = 0;
		Color frame = null;
		int width = 2;
		String val = reader.getAttributeValue("w:val");
		if (ColorParser.hasText(val)) {
			if (!"none".equals(val) && !"nil".equals(val))
				bt = NameUtils.indexOf(ColorNames.BORDER_TYPES, val);
			else
				bt = -2;
		}
		val = reader.getAttributeValue("w:sz");
		if (ColorParser
				.hasText(val)) {
			width = NumberParser.toInt(val, 0);
			if (width < 1 || width > 48)
				width = 2;
		}
		val = reader.getAttributeValue("w:color");
		if (ColorParser.hasText(val)) {
			frame = docProps.parseColor(val);
		}
		if (bt == -1)
			return;

		if (tableBordersMode) {
			cellBordersSet[ruleProperty] = true;
			borderStyles[ruleProperty] = bt;
			borderWidths[ruleProperty] = width / 8f;
			borderColors[ruleProperty] = frame;
		} else {
			if (ruleProperty == 0) {
				style.hasTopBorder = true;
				style.topBorderStyle = bt;
				style.topBorderWidth = width / 8f;
				style.topBorderColor = frame;
			} else if (ruleProperty == 1) {
				style.hasLeftBorder = true;
				style.leftBorderStyle = bt;
				style.leftBorderWidth = width / 8f;
				style.leftBorderColor = frame;
			} else if (ruleProperty == 2) {
				style.hasBottomBorder = true;
				style.bottomBorderStyle = bt;
				style.bottomBorderWidth = width / 8f;
				style.bottomBorderColor = frame;
			} else if (ruleProperty == 3) {
				style.hasRightBorder = true;
				style.rightBorderStyle = bt;
				style.rightBorderWidth = width / 8f;
				style.rightBorderColor = frame;
			} else if (ruleProperty == 6) {
				style.hasDiagDown = true;
				style.diagDownStyle = bt;
				style.diagDownWidth = width / 8f;
				style.diagDownColor = frame;
			} else if (ruleProperty == 7) {
				style.hasDiagUp = true;
				style.diagUpStyle = bt;
				style.diagUpWidth = width / 8f;
				style.diagUpColor = frame;
			} else if (ruleProperty == 5) {
				style.hasInsideV = true;
				style.insideVStyle = bt;
				style.insideVWidth = width / 8f;
				style.insideVColor = frame;
			} else if (ruleProperty == 4) {
				style.hasInsideH = true;
				style.insideHStyle = bt;
				style.insideHWidth = width / 8f;
				style.insideHColor = frame;
			}
		}
	}

	private void readMarginsInto(XmlPullParser reader, CellStyle2 style, String prop) throws Exception {
		// Event 3 is an end tag and 2 a start tag; the loop stops only at the end tag named prop.
		while (true) {
			if (reader.next() == 3 &&
					reader.equalsName(prop))
				break;
			if (reader.getEventType() == 2) {
				if (reader.equalsName("top"))
					readMarginWidth(reader, 0, style);
				else if (reader.equalsName("left")
						|| reader.equalsName("start"))
					readMarginWidth(reader, 1, style);
				else if (reader.equalsName("bottom"))
					readMarginWidth(reader, 2, style);
				else if (reader.equalsName("right")
						|| reader.equalsName("end"))
					readMarginWidth(reader, 3, style);
			}
		}
	}

	/**
	 * Only dxa (twentieths of a point) widths are taken; other units leave the margin unset. With
	 * floatWidths the value is read as points and multiplied by 20. The result is clamped to
	 * 0..31680 and then multiplied by 50, so 144 gives 7200 and 40000 gives 1584000.
	 */
	private void readMarginWidth(XmlPullParser reader, int ruleProperty, CellStyle2 style) {
		String unitType = reader.getAttributeValueINS("type");
		if (ColorParser.hasText(unitType)
				&& "dxa".equals(unitType)) {
			String sizeStart = reader.getAttributeValueINS("w");
			if (ColorParser.hasText(sizeStart)) {
				int w = 0;
				if (docProps.floatWidths)	
					w = (int)(ColorParser.toFloat(sizeStart, 0) * 20);
				else
					w = NumberParser.toInt(sizeStart, 0);

				if (w > 31680)
					w = 31680;
				else if (w < 0)
					w = 0;
				w *= 50;
				if (ruleProperty == 0) {
					style.hasTopMargin = true;
					style.topMargin = w;
				} else if (ruleProperty == 1) {
					style.hasLeftMargin = true;
					style.leftMargin = w;
				} else if (ruleProperty == 2) {
					style.hasBottomMargin = true;
					style.bottomMargin = w;
				} else if (ruleProperty == 3) {
					style.hasRightMargin = true;
					style.rightMargin = w;
				}
			}
		}
	}

	/**
	 * When a conditional row or band style of commentSource2 has insideVStyle -2 and this position
	 * falls in that style's columns, the vertical edges get -2 too. With firstRow present, band1
	 * covers even positions other than 1 and band2 odd positions other than 1; without it the
	 * parity swaps. lastRow's position colCount is left out of both bands. Nothing changes when
	 * row is 1.
	 */
	private void fixAutoBorders(int row, int col, int colCount, int ruleProperty) {
		if (commentSource2 != null
				&& row != 1
				&& ((commentSource2.firstRow != null && commentSource2.firstRow.borders.insideVStyle == -2 && ruleProperty == 1)
						|| (commentSource2.lastRow != null && commentSource2.lastRow.borders.insideVStyle == -2 && ruleProperty == colCount)
						|| (commentSource2.band1 != null && commentSource2.band1.borders.insideVStyle == -2
								&& (commentSource2.firstRow == null && (ruleProperty % 2 == 1) || (commentSource2.firstRow != null && (ruleProperty % 2 == 0) && ruleProperty != 1))
								&& (commentSource2.lastRow == null || (commentSource2.lastRow != null && ruleProperty != colCount)))
						|| (commentSource2.band2 != null && commentSource2.band2.borders.insideVStyle == -2
								&& (commentSource2.firstRow == null && (ruleProperty % 2 == 0) || (commentSource2.firstRow != null && (ruleProperty % 2 == 1) && ruleProperty != 1))
								&& (commentSource2.lastRow == null || (commentSource2.lastRow != null && ruleProperty != colCount))))) {
			// If col is 1 only the right edge is cleared, if row equals col only the left edge,
			// and otherwise both.
			if (col == 1)
				borderProps.rightBorderStyle = -2;
			else if (row == col)
				borderProps.leftBorderStyle = -2;
			else {
				borderProps.leftBorderStyle = -2;
				borderProps.rightBorderStyle = -2;
			}
		}
	}

	/**
	 * Edges the cell names itself are read first; edges it leaves out are then filled from the
	 * table-level arrays filled by applyBorderFlags. Index 1 is outer left, 2 outer bottom, 3
	 * outer right, 4 insideH and 5 insideV.
	 */
	private void readTableBordersInherit(XmlPullParser reader, boolean element, boolean isLastRow, int row, int col, String prop)
			throws Exception {
		boolean hasTop = false, hasLeft = false, hasBottom = false, hasRight = false, hasInsideV = false;
		for (;;) {
			if (reader.next() == 3
					&& reader.equalsName(prop))
				break;
			if (reader.getEventType() == 2) {
				if (reader.equalsName("top")) {
					hasTop = true;
					readBorderEdge(reader, 0, element);
				} else if (reader.equalsName("left")
						|| reader.equalsName("start")) {
					hasLeft = true;
					readBorderEdge(reader, 1, element);
				} else if (reader.equalsName("bottom")) {
					hasBottom = true;
					readBorderEdge(reader, 2, element);
				} else if (reader.equalsName("right")
						|| reader.equalsName("end")) {
					hasRight = true;
					readBorderEdge(reader, 3, element);
				} else if (reader.equalsName("insideH")) {
					readBorderEdge(reader, 4, element);
				} else if (reader.equalsName("insideV")) {
					hasInsideV = true;
					readBorderEdge(reader, 5, element);
				} else if (reader.equalsName("tl2br")) {
					readBorderEdge(reader, 6, element);
				} else if (reader.equalsName("tr2bl")) {
					readBorderEdge(reader, 7, element);
				}
			}
		}
		// A cell that names none of its four outer edges inherits nothing, even if it had insideV
		// or a diagonal.
		if (!hasTop && !hasLeft && !hasBottom && !hasRight)
			return;

		if (!hasTop) {
			borderProps.hasTopBorder = true;
			// Top takes insideH without checking cellBordersSet[4], so it may copy whatever the
			// array holds.
			borderProps.topBorderStyle = borderStyles[4];
			borderProps.topBorderWidth = (borderWidths[4]);
			borderProps.topBorderColor = borderColors[4];
		}
		if (!hasLeft) {
			if (row == 1 && cellBordersSet[1]) {
				borderProps.hasLeftBorder = true;
				borderProps.leftBorderStyle = borderStyles[1];
				borderProps.leftBorderWidth = (borderWidths[1]);
				borderProps.leftBorderColor = borderColors[1];
			} else if (cellBordersSet[5]) {
				borderProps.hasLeftBorder = true;
				borderProps.leftBorderStyle = borderStyles[5];
				borderProps.leftBorderWidth = (borderWidths[5]);
				borderProps.leftBorderColor = borderColors[5];
			}
		}
		if (!hasBottom) {
			if (isLastRow) {
				borderProps.hasBottomBorder = true;
				borderProps.bottomBorderStyle = borderStyles[2];
				borderProps.bottomBorderWidth = (borderWidths[2]);
				borderProps.bottomBorderColor = borderColors[2];
			} else {
				borderProps.hasBottomBorder = true;
				borderProps.bottomBorderStyle = borderStyles[4];
				borderProps.bottomBorderWidth = (borderWidths[4]);
				borderProps.bottomBorderColor = borderColors[4];
			}
		}
		if (!hasRight) {
			// Only when row equals col does the outer right edge apply. Elsewhere insideV is used
			// only if its style equals the outer right style.
			if (row == col) {
				borderProps.hasRightBorder = true;
				borderProps.rightBorderStyle = borderStyles[3];
				borderProps.rightBorderWidth = (borderWidths[3]);
				borderProps.rightBorderColor = borderColors[3];
			} else if (borderStyles[5] == borderStyles[3]) {
				borderProps.hasRightBorder = true;
				borderProps.rightBorderStyle = borderStyles[5];
				borderProps.rightBorderWidth = (borderWidths[5]);
				borderProps.rightBorderColor = borderColors[5];
			}
		}
		if (!hasInsideV && !hasRight && !hasLeft) {
			if (row != 1) {
				if (cellBordersSet[5]) {
					borderProps.hasLeftBorder = true;
					borderProps.leftBorderStyle = borderStyles[5];
					borderProps.leftBorderWidth = (borderWidths[5]);
					borderProps.leftBorderColor = borderColors[5];
				}
			}
		}
	}

	private void readBorderSet(XmlPullParser reader, boolean element, String prop) throws Exception {
		for (;;) {
			if (reader.next() == 3
					&& reader.equalsName(prop))
				break;
			if (reader.getEventType() == 2) {
				if (reader.equalsName("top")) {
					readBorderEdge(reader, 0, element);
				} else if (reader.equalsName("left")
						|| reader.equalsName("start")) {
					readBorderEdge(reader, 1, element);
				} else if (reader.equalsName("bottom")) {
					readBorderEdge(reader, 2, element);
				} else if (reader.equalsName("right")
						|| reader.equalsName("end")) {
					readBorderEdge(reader, 3, element);
				} else if (reader.equalsName("insideH")) {
					readBorderEdge(reader, 4, element);
				} else if (reader.equalsName("insideV")) {
					readBorderEdge(reader, 5, element);
				} else if (reader.equalsName("tl2br")) {
					readBorderEdge(reader, 6, element);
				} else if (reader.equalsName("tr2bl")) {
					readBorderEdge(reader, 7, element);
				}
			}
		}
	}

	/**
	 * With element true the edge belongs to a cell and goes into borderProps. With element false
	 * it is a table-level edge and is also stored at index ruleProperty (0 to 7), so those four
	 * arrays need at least 8 slots. The cell fallback below reads slots 4 and 5, so table edges
	 * must be read before cell edges.
	 */
	private void readBorderEdge(XmlPullParser reader, int ruleProperty, boolean element) {
		// With no w:val the edge keeps -2.
		int bt = -2;
		int width = 2;
		Color frame = null;
		String val = reader.getAttributeValue("w:val");
		if (ColorParser.hasText(val)) {
			if ("none".equals(val))
				if (element)
					bt = -1;
				else
					bt = -2;
			else if ("nil".equals(val))
				bt = -2;
			else
				bt = NameUtils.indexOf(ColorNames.BORDER_TYPES, val);
		}
		val = reader.getAttributeValue("w:sz");
		if (ColorParser.hasText(val)) {
			width = NumberParser.toInt(val, 0);
			// A "none" cell edge that gives a positive size becomes -2, so it does not take the
			// fallback below.
			if (bt == -1 && width > 0)
				bt = -2;
			// w:sz is in eighths of a point and is kept between 1 and 48; for example 12 gives a
			// width of 1.5f, and 0 or 60 become 2, giving 0.25f.
			if (width < 1 || width > 48)
				width = 2;
		}

		val = reader.getAttributeValue("w:color");
		if (ColorParser.hasText(val)) {
			frame = docProps.parseColor(val);
		}

		if (ruleProperty == 0) {
			borderProps.hasTopBorder = true;
			borderProps.topBorderStyle = bt;
			borderProps.topBorderWidth = (width / 8f);
			borderProps.topBorderColor = frame;
		} else if (ruleProperty == 1) {
			borderProps.hasLeftBorder = true;
			borderProps.leftBorderStyle = bt;
			borderProps.leftBorderWidth = (width / 8f);
			borderProps.leftBorderColor = frame;
		} else if (ruleProperty == 2) {
			borderProps.hasBottomBorder = true;
			borderProps.bottomBorderStyle = bt;
			borderProps.bottomBorderWidth = (width / 8f);
			borderProps.bottomBorderColor = frame;
		} else if (ruleProperty == 3) {
			borderProps.hasRightBorder = true;
			borderProps.rightBorderStyle = bt;
			borderProps.rightBorderWidth = (width / 8f);
			borderProps.rightBorderColor = frame;
		} else if (ruleProperty == 4) {
			// Inside edges go to bufferSink rather than borderProps, and the colour key is written
			// only when a colour was parsed.
			bufferSink.setAt(203, 18, bt);
			bufferSink.setAt(203, 20, (width / 8f));
			if (frame != null){
				bufferSink.setAt(203, 19, frame.getRGB());
			}
		} else if (ruleProperty == 5) {
			bufferSink.setAt(203, 21, bt);
			bufferSink.setAt(203, 23, (width / 8f));
			if (frame != null){
				bufferSink.setAt(203, 22, frame.getRGB());
			}
		} else if (ruleProperty == 6) {
			borderProps.hasDiagDown = true;
			if (bt == 17)
				bt = 0;
			borderProps.diagDownStyle = bt;
			borderProps.diagDownWidth = (width / 8f);
			borderProps.diagDownColor = frame;
		} else if (ruleProperty == 7) {
			borderProps.hasDiagUp = true;
			if (bt == 17)
				bt = 0;
			borderProps.diagUpStyle = bt;
			borderProps.diagUpWidth = (width / 8f);
			borderProps.diagUpColor = frame;
		}

		if (element) {
			// a "none" edge of default size falls back to the table's inside borders
			if (bt == -1 && width == 2) {
				if (ruleProperty == 0) {
					borderProps.hasTopBorder = true;
					borderProps.topBorderStyle = borderStyleCodes[4];
					borderProps.topBorderWidth = (borderSpacings[4]);
					borderProps.topBorderColor = cellColors[4];
				} else if (ruleProperty == 1) {
					borderProps.hasLeftBorder = true;
					borderProps.leftBorderStyle = borderStyleCodes[5];
					borderProps.leftBorderWidth = (borderSpacings[5]);
					borderProps.leftBorderColor = cellColors[5];
				} else if (ruleProperty == 2) {
					borderProps.hasBottomBorder = true;
					borderProps.bottomBorderStyle = borderStyleCodes[4];
					borderProps.bottomBorderWidth = (borderSpacings[4]);
					borderProps.bottomBorderColor = cellColors[4];
				} else if (ruleProperty == 3) {
					borderProps.hasRightBorder = true;
					borderProps.rightBorderStyle = borderStyleCodes[5];
					borderProps.rightBorderWidth = (borderSpacings[5]);
					borderProps.rightBorderColor = cellColors[5];
				}
			}
		} else {
			boldFlags[ruleProperty] = true;
			borderStyleCodes[ruleProperty] = bt;
			borderSpacings[ruleProperty] = (width / 8f);
			cellColors[ruleProperty] = frame;
		}
	}

	/**
	 * A missing w:val gives pattern 0, and missing colours are passed as null.
	 */
	private int readShading(XmlPullParser reader) {
		int bt = 0;
		Color fgColor = null, bgColor = null;
		String val = reader.getAttributeValue("w:val");
		if (ColorParser.hasText(val)) {
			bt = styleResolver.parseShadePattern(val);
		}
		val = reader.getAttributeValue("w:color");
		if (ColorParser.hasText(val)) {
			fgColor = docProps.parseColor(val);
		}
		val = reader.getAttributeValue("w:fill");
		if (ColorParser.hasText(val)) {
			bgColor = docProps.parseColor(val);
		}
		return CellAttributes3.encodeEffect(docModel2, 268435479, -1,
				bt, -1, null, fgColor, -1, null,
				bgColor, 0);
	}

	/**
	 * Reads the cell margins and returns whether they still match the
	 * table's default margins.
	 */
	private boolean readDefaultMargins(XmlPullParser reader) throws Exception {
		boolean isSame = true;

		for (;;) {
			if (reader.next() == 3
					&& reader.equalsName("tcMar"))
				break;
			if (reader.getEventType() == 2) {
				if (reader.equalsName("top"))
					isSame = readMarginEdge(reader, 0, isSame);
				else if (reader.equalsName("left")
						|| reader.equalsName("start"))
					isSame = readMarginEdge(reader, 1, isSame);
				else if (reader.equalsName("bottom"))
					isSame = readMarginEdge(reader, 2, isSame);
				else if (reader.equalsName("right")
						|| reader.equalsName("end"))
					isSame = readMarginEdge(reader, 3, isSame);
			}
		}
		return isSame;
	}

	/**
	 * Same conversion as readMarginWidth. Once isSame is false it stays false. Edges that are not
	 * dxa leave it unchanged.
	 */
	private boolean readMarginEdge(XmlPullParser reader, int ruleProperty, boolean isSame) {
		String unitType = reader.getAttributeValueINS("type");
		if (ColorParser.hasText(unitType)
				&& "dxa".equals(unitType)) {
			String sizeStart = reader.getAttributeValueINS("w");
			if (ColorParser.hasText(sizeStart)) {
				int w = 0;
				if (docProps.floatWidths)
					w = (int)(ColorParser.toFloat(sizeStart, 0) * 20);
				else
				 w = NumberParser.toInt(sizeStart,
						0);
				if (w > 31680)
					w = 31680;
				else if (w < 0)
					w = 0;
				w *= 50;
				if (ruleProperty == 0) {
					borderProps.hasTopMargin = true;
					borderProps.topMargin = w;
					// Top is compared with key 1. When that key is empty, only a top of zero
					// counts as matching.
					if (isSame){
						if (bufferSink.getAt(203, 1) == null){
							isSame = w == 0;
						} else {
							if (!ColorUtil.valueOf(w).equals(
									bufferSink.getAt(203, 1)))
								isSame = false;
						}
					}
				} else if (ruleProperty == 1) {
					borderProps.hasLeftMargin = true;
					borderProps.leftMargin = (w);
					// Left, bottom and right are compared with keys 3, 2 and 4, the keys
					// applyCellStyle writes from size, spacing and offset; an empty key never
					// matches.
					if (isSame && !ColorUtil.valueOf(w).equals(bufferSink.getAt(203, 3)))
						isSame = false;
				} else if (ruleProperty == 2) {
					borderProps.hasBottomMargin = true;
					borderProps.bottomMargin = (w);
					if (isSame && !ColorUtil.valueOf(w).equals(bufferSink.getAt(203, 2)))
						isSame = false;
				} else if (ruleProperty == 3) {
					borderProps.hasRightMargin = true;
					borderProps.rightMargin = (w);
					if (isSame && !ColorUtil.valueOf(w).equals(bufferSink.getAt(203, 4)))
						isSame = false;
				}
			}
		}

		return isSame;
	}

	private void pushStyleRange(XmlPullParser reader, int t) {
		int[] range = styleResolver.readStyleRange(reader, t,
				currentRun);
		styleRanges.add(range);
	}

	/**
	 * Does nothing when the list is empty.
	 */
	private void popStyleRange() {
		if (styleRanges.size() > 0)
			styleRanges.remove(styleRanges.size() - 1);
	}

	/**
	 * Only the first four ints of each range are kept. New ranges are appended after those already
	 * on the rule; for example two pending and three old give 20 ints, old first. The list is not
	 * cleared here.
	 */
	private void writeStyleRanges(AttributeSet2 rule) {
		int lc = styleRanges.size();
		if (lc > 0) {
			int[] ranges = new int[4 * lc];

			for (int i = 0; i < lc; i++) {
				int[] range = (int[]) styleRanges.get(i);
				System.arraycopy(range, 0, ranges, i * 4, 4);
			}

			int[] oldRanges = tableModel.getCharRanges(rule);
			if (oldRanges != null) {
				int[] tmp = (int[])ranges.clone();
				ranges = new int[tmp.length + oldRanges.length];
				System.arraycopy(oldRanges, 0, ranges, 0, oldRanges.length);
				System.arraycopy(tmp, 0, ranges, oldRanges.length, tmp.length);
			}
			tableModel.setCharRanges(rule, ranges);
		}
	}	
	
	/**
	 * The level paragraph is sent before the break paragraph. Anchors are sent in reverse order,
	 * and each name is paired with the entry at the same position in anchorIndices, so that list
	 * must be at least as long.
	 */
	private void flushPending() {
		if (styleResolver.levelPending && styleResolver.levelActive) {
			AttributeSet2 pRule = new AttributeSet2(
					DefaultValues.DEFAULT_ATTRS);
			tableModel.setLevel(pRule, 4);
			if (styleResolver.levelNested)
				tableModel.setNestedLevel(pRule, 4);
			context2.acceptParagraph(pRule);
		}
		if (styleResolver.breakPending) {
			AttributeSet2 pRule = new AttributeSet2(
					DefaultValues.DEFAULT_ATTRS);
			tableModel.setBreakBefore(pRule, true);
			context2.acceptParagraph(pRule);
		}

		if (anchorNames != null && anchorNames.size() > 0) {
			for (int i = anchorNames.size() - 1; i >= 0; i--) {
				long name = ((Long) anchorNames.get(i)).longValue();
				ClipItem id = (ClipItem) anchorIndices.get(i);
				context2.acceptObjectAnchor(name, id);
			}
		}
	}
}
