package ooxml.chart;

import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import app.chart.core.ChartFormatUtil;
import app.chart.data.ChartUtil;
import chart.render.BitFields;
import app.format.presets.FormatConstants;
import app.model.FormatInfo;
import app.attr.AdjustAttr;
import app.office.ooxml.ChartConstants;
import app.tablestyle2.PresentationExporter;
import app.sheet.filter3.ExportContext;
import app.style.model.DocxPartWriter;
import app.office.text.StringUtil;
import app.office.util.BitFlags;

import java.awt.Color;
import java.util.HashMap;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

public class ChartContext {

	private int examChartId;
	private DoorData chartDoor;
	private ExportContext exportContext;
	private PresentationExporter presentationExporter;
	private DocxPartWriter partWriter;
	private ISolidObject solidObject;
	private Namespace chartNs;
	private Namespace drawingNs;
	private Document document;
	private ChartControl chartControl;
	private int chartType;
	private int[] seriesIds;
	private int[] seriesMap;
	private HashMap elementMap;
	private int[] indexMap;
	private HashMap axisElementMap;
	private int[] axisIds;
	private int styleId;
	private boolean useStyleDefaults;
	private int itemFlags;
	private int borderMode;
	private int itemCount;
	private boolean is3D;
	private int defaultFontIndex;
	private int itemIndex;
	private double ratio;
	private String label;

	private void writeDataTable(Element element) throws Exception {
		// The data table is written only when bit 2 of the -197 flags is set.
		if (!BitFlags.hasFlag(CommonKit.getIntValue(this.chartDoor,
				this.examChartId, 196608, -197), 2)) {
			return;
		}
		Element dTable = addChildElement(element, "dTable");
		int tableFlags = CommonKit.getIntValue(this.chartDoor, this.examChartId,
				393216, -192);
		// Flag bits 1, 2, 3 and 0 map to the horizontal border, vertical border, outline and keys,
		// in that order.
		setElementValue(addChildElement(dTable, "showHorzBorder"),
				ChartConstants.BOOLEAN_VALUES[BitFlags.hasFlag(tableFlags, 1) ? 1 : 0]);
		setElementValue(addChildElement(dTable, "showVertBorder"),
				ChartConstants.BOOLEAN_VALUES[BitFlags.hasFlag(tableFlags, 2) ? 1 : 0]);
		setElementValue(addChildElement(dTable, "showOutline"),
				ChartConstants.BOOLEAN_VALUES[BitFlags.hasFlag(tableFlags, 3) ? 1 : 0]);
		setElementValue(addChildElement(dTable, "showKeys"),
				ChartConstants.BOOLEAN_VALUES[BitFlags.hasFlag(tableFlags, 0) ? 1 : 0]);
		int lineIndex = CommonKit.getIntValue(this.chartDoor, this.examChartId,
				393216, 27);
		int lineStyle = CommonKit.resolveValue(this.chartDoor, 268435487,
				lineIndex, -155);
		if (useStyleDefaults && (lineStyle == -1 || lineStyle == 0)) {
			writeBorder(dTable, 0, BitFields.getLineColor(styleId, 12),
					BitFields.getLineWidth(styleId, 12));
		} else if (lineIndex != -1) {
			writeDefaultLine(dTable, lineIndex);
		}
		int fontIndex = CommonKit.getIntValue(this.chartDoor, this.examChartId,
				393216, 10);
		// Font fallback order is the data table font, then the chart default, then style colour
		// index 12. Integer.MAX_VALUE, like -1, leaves out txPr entirely.
		if (fontIndex == -1) {
			fontIndex = defaultFontIndex;
			if (useStyleDefaults && fontIndex == -1) {
				fontIndex = findColorIndex(12, null);
			}
		}
		if (fontIndex != -1 && fontIndex != Integer.MAX_VALUE) {
			Element txPr = addChildElement(dTable, "txPr");
			txPr.addElement(new QName("bodyPr", drawingNs));
			txPr.addElement(new QName("lstStyle", drawingNs));
			writeParagraph(txPr, fontIndex, "datatable", null);
		}
	}

	private void writePlotAreaShape(Element element) {
		// 3D charts other than type 3 read keys 66 and 72 and fall back to an empty line. Every
		// other case reads keys 19 and 27 and falls back to gray.
		if (is3D && chartType != 3) {
			int fillIndex = CommonKit.getIntValue(this.chartDoor,
					this.examChartId, 262144, 66);
			// A fill is written only when its resolved fill style is non-zero.
			if (fillIndex != -1 && fillIndex != Integer.MAX_VALUE
					&& CommonKit.resolveValue(this.chartDoor, 268435479,
							fillIndex, -210) != 0) {
				writeFillIndex(element, fillIndex);
			}
			int lineIndex = CommonKit.getIntValue(this.chartDoor,
					this.examChartId, 262144, 72);
			int lineStyle = CommonKit.resolveValue(this.chartDoor, 268435487,
					lineIndex, -155);
			if (useStyleDefaults && (lineStyle == -1 || lineStyle == 0)) {
				writeBorder(element, 0, BitFields.getBorderColor(styleId, 1),
						BitFields.getLineWidth(styleId, 1));
			} else if (lineStyle > 0) {
				writeNoLine(element, lineIndex);
			}
		} else {
			int fillIndex = CommonKit.getIntValue(this.chartDoor,
					this.examChartId, 262144, 19);
			int fillStyle = CommonKit.resolveValue(this.chartDoor, 268435479,
					fillIndex, -210);
			if (useStyleDefaults && (fillStyle == -1 || fillStyle == 0)) {
				Object[] fillInfo = new Object[3];
				writeFill(element, BitFields.getFillPaint(styleId, 1, null,
						fillInfo), fillInfo);
			} else if (CommonKit.getOptionValue(this.chartDoor,
					this.examChartId, 196608, 16199) != -1 && fillIndex != -1) {
				if (fillStyle == 0) {
					writeFillProperties(element, null);
				} else {
					writeFillIndex(element, fillIndex);
				}
			} else {
				writeFillProperties(element, "#C0C0C0");
			}
			int lineIndex = CommonKit.getIntValue(this.chartDoor,
					this.examChartId, 262144, 27);
			int lineStyle = CommonKit.resolveValue(this.chartDoor, 268435487,
					lineIndex, -155);
			if (useStyleDefaults && (lineStyle == -1 || lineStyle == 0)) {
				writeBorder(element, 0, BitFields.getBorderColor(styleId, 1),
						BitFields.getLineWidth(styleId, 1));
			} else if (lineStyle > 0) {
				writeGrayLine(element, lineIndex);
			}
		}
		// Effects are written for both branches, after the fill and line.
		int effectsIndex = CommonKit.getIntValue(this.chartDoor,
				this.examChartId, 262144, 21);
		if (effectsIndex != -1) {
			writeEffects(element, effectsIndex);
		}
	}

	/** Writes the given line, or an empty line when no line is set. */
	private void writeNoLine(Element element, int id) {
		if (id != -1 && id != Integer.MAX_VALUE) {
			writeDefaultLine(element, id);
			return;
		}
		// An spPr already present, for example from a fill, is reused so that the element keeps
		// one spPr with the line inside it.
		Element spPr = element.element("spPr");
		if (spPr == null) {
			spPr = addChildElement(element, "spPr");
		}
		spPr.addElement(new QName("ln", drawingNs)).addElement(new QName(
				"noFill", drawingNs));
	}

	/** Writes the given line, or a gray solid line when no line is set. */
	private void writeGrayLine(Element element, int id) {
		if (id != -1 && id != Integer.MAX_VALUE) {
			writeDefaultLine(element, id);
			return;
		}
		// Same spPr reuse as in writeNoLine.
		Element spPr = element.element("spPr");
		if (spPr == null) {
			spPr = addChildElement(element, "spPr");
		}
		spPr.addElement(new QName("ln", drawingNs)).addElement(new QName(
				"solidFill", drawingNs)).addElement(
				new QName("srgbClr", drawingNs)).addAttribute("val", "808080");
	}

	private void writeAxisLine(Element element, int axis) {
		int lineIndex = CommonKit.getValue(this.chartDoor, examChartId,
				131072, axis, 70);
		int lineStyle = CommonKit.resolveValue(this.chartDoor, 268435487,
				lineIndex, -155);
		int tickFlags = CommonKit.getValue(this.chartDoor, examChartId,
				131072, axis, -189);
		if (useStyleDefaults && (lineStyle == -1 || lineStyle == 0)) {
			int styleItem = 6;
			if (axis == 1 || axis == 3) {
				styleItem = 5;
			} else if (axis == 4) {
				styleItem = 33;
			}
			Color color = BitFields.getFillColor(styleId, styleItem);
			int width = BitFields.getFillWidth(styleId, styleItem);
			// Style item 5 with no colour borrows item 6's colour and width, but only when the
			// axis shows a major or minor tick of 8, 4 or 2.
			if (styleItem == 5 && color == null) {
				short majorTick = BitFlags.extractBits(4, 4, tickFlags);
				short minorTick = BitFlags.extractBits(8, 4, tickFlags);
				if (majorTick == 8 || majorTick == 4 || majorTick == 2
						|| minorTick == 8 || minorTick == 4 || minorTick == 2) {
					color = BitFields.getFillColor(styleId, 6);
					width = BitFields.getFillWidth(styleId, 6);
				}
			}
			writeBorder(element, 0, color, width);
			return;
		}
		// Because lineIndex is -1, writeGrayLine skips writeDefaultLine, so this always writes the
		// solid 808080 line.
		if (lineIndex == -1 && presentationExporter != null) {
			writeGrayLine(element, lineIndex);
			return;
		}
		// The order matters here. Style defaults win first, then the presentation gray line; only
		// after both does a missing line with borderMode >= 0 write nothing.
		if (lineIndex == -1 && borderMode >= 0) {
			return;
		}
		boolean written = false;
		// On chart type 7, axes 1 and 3 with line style 1 take a solid line from the resolved RGB
		// only when a tick value of 8, 4 or 2 is set. Integer.MAX_VALUE means no RGB, so the
		// default line is written instead.
		if (chartType == 7 && (axis == 1 || axis == 3) && lineStyle == 1) {
			short majorTick = BitFlags.extractBits(4, 4, tickFlags);
			short minorTick = BitFlags.extractBits(8, 4, tickFlags);
			if (majorTick == 8 || majorTick == 4 || majorTick == 2
					|| minorTick == 8 || minorTick == 4 || minorTick == 2) {
				int rgb = CommonKit.resolveRgb(this.chartDoor, 268435487,
						lineIndex, -151, false);
				if (rgb != Integer.MAX_VALUE) {
					writeSolidLine(element, new Color(rgb));
					written = true;
				}
			}
		}
		if (!written) {
			writeDefaultLine(element, lineIndex);
		}
	}

	public void writeTextProperties(Element element, int axis) {
		Element element1 = DocumentHelper.createElement(new QName("txPr",
				chartNs));
		Element element2 = element1.addElement(new QName("bodyPr", drawingNs));
		boolean rotated = false;
		if (CommonKit.getSubValue(this.chartDoor, examChartId, 131072, axis,
				26, -149) == 0) {
			rotated = true;
			// The stored value is scaled by 60000 and negated. For example, 45 becomes rot
			// "-2700000".
			int rotation = CommonKit.getSubValue(this.chartDoor, examChartId,
					131072, axis, 26, -255) * 60000;
			element2.addAttribute("rot",
					String.valueOf(rotation != 0 ? -rotation : 0));
			int vertical = CommonKit.getSubValue(this.chartDoor, examChartId,
					131072, axis, 26, -256);
			int verticalFlag1 = CommonKit.getSubValue(this.chartDoor,
					examChartId, 131072, axis, 26, -259);
			int verticalFlag2 = CommonKit.getSubValue(this.chartDoor,
					examChartId, 131072, axis, 26, -258);
			if (vertical == 1) {
				if (verticalFlag1 == 1 && verticalFlag2 == 1) {
					element2.addAttribute("vert", "wordArtVertRtl");
				} else {
					element2.addAttribute("vert", "eaVert");
				}
			} else {
				element2.addAttribute("vert", "horz");
			}
			element2.addAttribute("anchor", "t");
			element2.addAttribute("anchorCtr", ChartConstants.BOOLEAN_VALUES[0]);
		}
		element1.addElement(new QName("lstStyle", drawingNs));
		int fontIdx = CommonKit.getValue(this.chartDoor, examChartId, 131072,
				axis, 10);
		if (fontIdx == -1) {
			fontIdx = defaultFontIndex;
			if (useStyleDefaults && fontIdx == -1) {
				int colorType = 6;
				// Only axis 1 maps to colour type 5 here, while writeAxisLine also gives axis 3
				// style item 5.
				if (axis == 1) {
					colorType = 5;
				} else if (axis == 4) {
					colorType = 33;
				}
				fontIdx = findColorIndex(colorType, null);
			}
		}
		// txPr is created detached, so it is attached only when writeParagraph reports output or a
		// rotation was written.
		if (writeParagraph(element1, fontIdx, "axes", null) || rotated) {
			element.add(element1);
		}
	}

	private void writeValueAxis(Element element, int o, boolean b)
			throws Exception {
		try {
			// Children are appended in schema sequence order, so a new element must be added at
			// its schema position, not at the end.
			Element eleVAll = addChildElement(element, "valAx");
			setElementValue(addChildElement(eleVAll, "axId"),
					Integer.toString(o));
			setElementValue(addChildElement(addChildElement(eleVAll, "scaling"),
					"orientation"), "minMax");
			Element eleDelete = addChildElement(eleVAll, "delete");
			int hiddenFlags = CommonKit.getIntValue(this.chartDoor, examChartId,
					196608, -197);
			if ((BitFlags.hasFlag(hiddenFlags, 5) && o == 1)
					|| (BitFlags.hasFlag(hiddenFlags, 7) && o == 3)
					|| (BitFlags.hasFlag(hiddenFlags, 4) && o == 0)
					|| (BitFlags.hasFlag(hiddenFlags, 6) && o == 2)) {
				setElementValue(eleDelete, ChartConstants.BOOLEAN_VALUES[0]);
			} else {
				setElementValue(eleDelete, ChartConstants.BOOLEAN_VALUES[1]);
			}
			// The crossing axis is the other axis of the same pair.
			int crossAxis = o % 2 == 1 ? o - 1 : o + 1;
			// With o = 3 the flags come from axis 2, and with o = 0 from axis 1. Bit 7 set on that
			// axis is passed to getAxisPosition as reversed.
			int crossFlags = CommonKit.getSubValue(this.chartDoor, examChartId,
					131072, crossAxis, 29, -140);
			boolean reversed = crossFlags != -1
					&& crossFlags != Integer.MAX_VALUE
					&& BitFlags.hasFlag(crossFlags, 7);
			setElementValue(addChildElement(eleVAll, "axPos"),
					getAxisPosition(o, reversed));
			writeGrid(eleVAll, o);
			writeTitle(eleVAll, o + 1);
			writeAxisNumFormat(eleVAll, o);
			writeTickMarks(eleVAll, o);
			writeAxisLine(eleVAll, o);
			writeTextProperties(eleVAll, o);
			if (axisElementMap == null) {
				axisElementMap = new HashMap<>();
			}
			// The map is created on first use and keyed by the axis index, so a second call for
			// the same axis replaces the earlier element.
			axisElementMap.put(o, eleVAll);
			Element crosses = addChildElement(eleVAll, "crosses");
			// Axes 2 and 3 cross at the maximum; axes 0 and 1 cross at zero.
			if (o != 3 && o != 2) {
				setElementValue(crosses, "autoZero");
			} else {
				setElementValue(crosses, "max");
			}
			writeValueAxis2(eleVAll, o, b);
		} catch (Exception err) {
		}
	}

	private void writeGrid(Element element, int element0) {
		int gridFlags = CommonKit.getValue(this.chartDoor, examChartId,
				131072, element0, -190);
		if ((gridFlags & 0x40) != 0) {
			Element minorGridLine = addChildElement(element, "minorGridlines");
			int lineIndex = CommonKit.getValue(this.chartDoor, examChartId,
					131072, element0, 82);
			int layerIndex = CommonKit.resolveValue(this.chartDoor, 268435487,
					lineIndex, -155);
			// A missing or zero line style under style defaults uses the style's grid paint.
			// Otherwise an explicit line is used, and with no line only presentation exports get
			// the gray line.
			if (useStyleDefaults && (layerIndex == -1 || layerIndex == 0)) {
				writeLineDefault(minorGridLine,
						BitFields.getGridPaint(styleId, 31));
			} else if (lineIndex != -1) {
				writeDefaultLine(minorGridLine, lineIndex);
			} else if (presentationExporter != null) {
				writeGrayLine(minorGridLine, lineIndex);
			}
		}
		if ((gridFlags & 0x2) != 0) {
			Element majorGridLine = addChildElement(element, "majorGridlines");
			int lineIndex = CommonKit.getValue(this.chartDoor, examChartId,
					131072, element0, 71);
			int layerIndex = CommonKit.resolveValue(this.chartDoor, 268435487,
					lineIndex, -155);
			if (useStyleDefaults && (layerIndex == -1 || layerIndex == 0)) {
				writeLineDefault(majorGridLine,
						BitFields.getGridPaint(styleId, 11));
			} else if (lineIndex != -1) {
				writeDefaultLine(majorGridLine, lineIndex);
			} else if (presentationExporter != null) {
				writeGrayLine(majorGridLine, lineIndex);
			}
		} else if (chartType == 7 && element0 == 0) {
			int tickFlags = CommonKit.getValue(this.chartDoor, examChartId,
					131072, 1, -189);
			short s = BitFlags.extractBits(4, 4, tickFlags);
			short s1 = BitFlags.extractBits(8, 4, tickFlags);
			if (s == 8 || s == 4 || s == 2 || s1 == 8 || s1 == 4 || s1 == 2) {
				return;
			}
			addChildElement(element, "majorGridlines");
		}
	}

	private void writeSeriesAxis(Element element) {
		try {
			// As in valAx, children follow schema sequence order.
			Element serAx = addChildElement(element, "serAx");
			setElementValue(addChildElement(serAx, "axId"),
					ChartConstants.AXIS_IDS[4]);
			Element eleOrientation = addChildElement(addChildElement(serAx,
					"scaling"), "orientation");
			int el = CommonKit.getValue(this.chartDoor, examChartId, 131072, 4,
					29);
			int o = CommonKit.resolveValue(this.chartDoor, 268435489, el, -140);
			// Bit 7 of the resolved series-axis flags reverses the orientation to maxMin. -1 and
			// Integer.MAX_VALUE mean unset.
			if (o != -1 && o != Integer.MAX_VALUE && BitFlags.hasFlag(o, 7)) {
				setElementValue(eleOrientation, "maxMin");
			} else {
				setElementValue(eleOrientation, "minMax");
			}
			Element delete = addChildElement(serAx, "delete");
			if (BitFlags.hasFlag(CommonKit.getIntValue(this.chartDoor,
					examChartId, 196608, -197), 9)) {
				setElementValue(delete, ChartConstants.BOOLEAN_VALUES[0]);
			} else {
				setElementValue(delete, ChartConstants.BOOLEAN_VALUES[1]);
			}
			setElementValue(addChildElement(serAx, "axPos"), "b");
			writeGrid(serAx, 4);
			writeTitle(serAx, 9);
			writeAxisNumFormat(serAx, 4);
			writeTickMarks(serAx, 4);
			writeAxisLine(serAx, 4);
			writeTextProperties(serAx, 4);
			setElementValue(addChildElement(serAx, "crossAx"),
					ChartConstants.AXIS_IDS[1]);
			setElementValue(addChildElement(serAx, "crosses"), "autoZero");
			int testPos = CommonKit.getSubValue(this.chartDoor, examChartId,
					131072, 4, 29, -140);
			int intervalNumberValue = CommonKit.getSubValue(this.chartDoor,
					examChartId, 131072, 4, 29, -139);
			// tickLblSkip is written only when bit 5 is clear and the interval is at least 1.
			// tickMarkSkip is written only above 1, since 1 means every mark.
			if (!BitFlags.hasFlag(testPos, 5) && intervalNumberValue >= 1) {
				setElementValue(addChildElement(serAx, "tickLblSkip"),
						Integer.toString(intervalNumberValue));
			}
			int markSkip = CommonKit.getSubValue(this.chartDoor, examChartId,
					131072, 4, 29, -136);
			if (markSkip > 1) {
				setElementValue(addChildElement(serAx, "tickMarkSkip"),
						Integer.toString(markSkip));
			}
		} catch (Exception err) {
		}
	}

	private void writeFormatCode(Element element, int index) throws Exception {
		boolean linked = CommonKit.getValue(this.chartDoor, examChartId,
				655360, index, -175) == 1;
		int formatIndex = CommonKit.getValue(this.chartDoor, examChartId,
				655360, index, 25);
		if (!linked) {
			// A series not linked itself can inherit linking from bit 4 of axis 1's flags. Its
			// format index then comes from axis 1 when its -180 value is 1, otherwise from axis 3.
			linked = BitFlags.hasFlag(CommonKit.getValue(this.chartDoor,
					examChartId, 131072, 1, -190), 4);
			if (linked) {
				int axis = CommonKit.getValue(this.chartDoor, examChartId,
						655360, index, -180) == 1 ? 1 : 3;
				formatIndex = CommonKit.getValue(this.chartDoor, examChartId,
						131072, axis, 25);
			}
		}
		if (!linked && (formatIndex == -1 || formatIndex == Integer.MAX_VALUE)) {
			return;
		}
		Element formatCode = addChildElement(element, "formatCode");
		String code = CommonKit.getFormatCode(this.chartDoor, 268435485,
				formatIndex, 124);
		// An empty code falls back to a computed number format only for presentation or part
		// exports. Otherwise it ends as "General".
		if ((presentationExporter != null || partWriter != null)
				&& !StringUtil.isNotEmpty(code)) {
			FormatInfo format = ChartFormatUtil.getNumberFormat(this.chartDoor,
					examChartId, true, true, index, true);
			if (format != null && format.valid) {
				code = format.formatCode;
			}
		}
		if (StringUtil.isNotEmpty(code)) {
			formatCode.setText(code);
		} else {
			formatCode.setText("General");
		}
	}

	private void writeAxisNumFormat(Element element, int o) throws Exception {
		int formatIndex = CommonKit.getValue(this.chartDoor, examChartId,
				131072, o, 25);
		boolean sourceLinked = BitFlags.hasFlag(CommonKit.getValue(
				this.chartDoor, examChartId, 131072, o, -190), 4);
		// For axis 0, an explicit format index turns off source linking when the first series'
		// label item lacks handle-count bit 1. No series means the check is skipped.
		if (o == 0 && seriesIds != null && seriesIds.length >= 1) {
			AdjustAttr aa = ChartUtil.getLabelItem(this.chartDoor, examChartId,
					seriesIds[0]);
			if (aa != null
					&& !BitFlags.hasFlag(ChartHelper.getHandleCount(aa), 1)
					&& formatIndex != -1 && formatIndex != Integer.MAX_VALUE) {
				sourceLinked = false;
			}
		}
		if (!sourceLinked
				&& (formatIndex == -1 || formatIndex == Integer.MAX_VALUE)) {
			return;
		}
		writeNumFmt(element, formatIndex, sourceLinked, 0);
	}

	private void writeNumFmt(Element element, int formatIndex,
			boolean sourceLinked, int flags) {
		Element numFmt = addChildElement(element, "numFmt");
		String formatString = CommonKit.getFormatCode(this.chartDoor,
				268435485, formatIndex, 124);
		// Flag bit 3 with no stored format writes "0%" as not linked and returns before the
		// general rules.
		if (BitFlags.hasFlag(flags, 3) && formatString == null) {
			numFmt.addAttribute("formatCode", "0%");
			numFmt.addAttribute("sourceLinked", ChartConstants.BOOLEAN_VALUES[0]);
			return;
		}
		if (sourceLinked && formatString == null) {
			numFmt.addAttribute("formatCode", "General");
		} else if (formatString != null) {
			if (StringUtil.isNotEmpty(formatString)) {
				int styleType = CommonKit.resolveValue(this.chartDoor,
						268435485, formatIndex, -260);
				// These two preset strings are replaced with locale 804 DBNum forms before being
				// written.
				if (FormatConstants.CHINESE_NUMBER_FORMATS[2].equals(formatString)) {
					formatString = "[DBNum2][$-804]General";
				} else if (FormatConstants.DATE_FORMATS[0].equals(formatString)) {
					formatString = "[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\";@";
				} else if (styleType == 6 && BitFlags.hasFlag(flags, 3)
						&& !formatString.endsWith("%")) {
					formatString = CommonKit.getFormatCode(this.chartDoor,
							268435485, styleType, 124);
				}
				numFmt.addAttribute("formatCode", formatString);
			} else {
				// A stored but empty string writes "0.00_ " rather than "General".
				numFmt.addAttribute("formatCode", "0.00_ ");
			}
		} else {
			numFmt.addAttribute("formatCode", "General");
		}
		numFmt.addAttribute("sourceLinked",
				sourceLinked ? ChartConstants.BOOLEAN_VALUES[1]
						: ChartConstants.BOOLEAN_VALUES[0]);
	}

	private void writeTickMarks(Element element, int o) {
		int tickFlags = CommonKit.getValue(this.chartDoor, examChartId,
				131072, o, -189);

		// Tick bit values 8, 4 and 2 map to the indexes 3, 2 and 1.
		int majorTickMark;
		short majorUnit = BitFlags.extractBits(4, 4, tickFlags);
		if (majorUnit == 8) {
			majorTickMark = 3;
		} else if (majorUnit == 4) {
			majorTickMark = 2;
		} else if (majorUnit == 2) {
			majorTickMark = 1;
		} else {
			majorTickMark = 0;
		}
		setElementValue(addChildElement(element, "majorTickMark"),
				ChartConstants.TICK_MARKS[majorTickMark]);

		// The minor marks use the same 8/4/2 to 3/2/1 mapping, read with extractBits(8, 4). Any
		// other value gives index 0.
		int minorTickMark;
		short minorUnit = BitFlags.extractBits(8, 4, tickFlags);
		if (minorUnit == 8) {
			minorTickMark = 3;
		} else if (minorUnit == 4) {
			minorTickMark = 2;
		} else if (minorUnit == 2) {
			minorTickMark = 1;
		} else {
			minorTickMark = 0;
		}
		setElementValue(addChildElement(element, "minorTickMark"),
				ChartConstants.TICK_MARKS[minorTickMark]);

		// The label position uses the same mapping, read with extractBits(12, 4).
		int tickLblPos;
		short labelUnit = BitFlags.extractBits(12, 4, tickFlags);
		if (labelUnit == 8) {
			tickLblPos = 3;
		} else if (labelUnit == 4) {
			tickLblPos = 2;
		} else if (labelUnit == 2) {
			tickLblPos = 1;
		} else {
			tickLblPos = 0;
		}
		setElementValue(addChildElement(element, "tickLblPos"),
				ChartConstants.TICK_LABEL_POSITIONS[tickLblPos]);
	}
}
