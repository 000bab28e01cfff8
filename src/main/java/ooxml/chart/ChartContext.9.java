package ooxml.chart;

import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CellAttributes3;
import game.commonkit.CellReferenceParser;
import game.commonkit.CommonKit;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.uof.handlers.NameUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;

import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import chart.render.BitFields;
import chart.render.ChartColors;
import app.model.CellRange;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import app.office.flags.BitFlags;
import app.office.ooxml.ColorNames;
import app.sheet.filter3.ExportContext;
import app.export.html.ColorParser;

import java.awt.Color;
import java.awt.Paint;
import java.util.HashMap;
import java.util.StringTokenizer;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Holds per-chart export state and writes series parts of the chart XML. Several methods also
 * change shared state: the scale field, ref flags and the model's attribute table.
 */
public class ChartContext {

	private int chartId;

	private DoorData chartModel;

	private SheetModel2 workbook;

	private int dataType;

	private ExportContext chartContext;

	private ISolidObject chartObject;

	private Namespace drawingNamespace;

	private int chartType;

	private int chartSubType;

	private int colorScheme2;

	private int[] pointIndexes;

	private int[] offsets;

	private HashMap axisElements;

	private int[] axisSubIds;

	private boolean dirty;

	private int fillType;

	private boolean autoColor;

	private int fillMode;

	private int borderMode;

	private int alphaBase;

	private boolean is3D;

	private int colorScheme;

	/**
	 * writeValues adds to this running sum, and nothing shown here resets it, so each call on the
	 * same instance keeps adding to the previous total.
	 */
	private double scale;

	private String chartTitle;

	private String getFormulaText(int index) {
		String expr = null;
		SheetModel2 book = workbook;
		AdjustAttr item = ChartUtil.getLabelItem(chartModel, chartId, index);
		int count = ChartHelper.getHandleCount(item);
		if (BitFlags.isBitSet(count, 0x1)) {
			SeriesRefAttr ref = ChartHelper.getHandle(item, 16237, chartModel, chartId);
			int flags = ref.getFlags();
			if ((flags & 0x10000) != 0) {
				String ownerName = book == null ? "" : book.getWorkbook().getName();
				if (ownerName.equalsIgnoreCase(ref.getChartName())) {
					// Keeping only the low 16 bits turns 0x10010 into 0x0010. The result is
					// written back into the ref, so the change outlasts this call and later reads
					// of the same handle see it.
					flags &= 0xFFFF;
					ref.setFlags(flags);
				}
			}
			// With bit 0x10 set and an export context present, or with any 0x60000 bit set, no
			// range formula is built. expr stays null, so the literal fallback below decides the
			// result.
			if (BitFlags.isBitSet(flags, 0x10) && chartContext != null
					|| (flags & 0x60000) != 0) {
			} else if (book == null) {
				expr = formatStandaloneRef(ref);
			} else if (dataType != -1) {
				expr = ChartHelper.formatRangeRefAt(ref, chartModel, dataType, book);
			} else {
				expr = ChartHelper.formatRangeRef(ref, book);
			}
		}
		if (expr == null) {
			String[] arr = ChartHelper.getDefaultStringArray(chartModel, item);
			if (arr != null && arr.length > 0) {
				expr = buildArrayLiteral(arr);
			}
		}
		// An empty formula is reported as null, the same as no formula.
		return expr == null || expr.length() == 0 ? null : expr;
	}

	/**
	 * Returns an empty string, not "={}", for null or empty input. Numeric arrays are joined as
	 * they are, so {"1","2.5"} gives ={1,2.5}.
	 */
	private String buildArrayLiteral(String[] values) {
		StringBuffer buf = new StringBuffer();
		if (values != null && values.length > 0) {
			buf.append("={");
			if (isNumericArray(values)) {
				final int len = values.length;
				for (int i = 0; i < len; i++) {
					buf.append(values[i]);
					if (i < values.length - 1) {
						buf.append(",");
					}
				}
			} else {
				final int len = values.length;
				for (int i = 0; i < len; i++) {
					// An entry is quoted unless it already starts with a double quote. A null
					// entry is appended by StringBuffer as the text null, inside quotes.
					boolean needQuote = values[i] == null || values[i].length() == 0
							|| values[i].length() > 0 && values[i].charAt(0) != '"';
					if (needQuote) {
						buf.append('"');
					}
					buf.append(values[i]);
					if (needQuote) {
						buf.append('"');
					}
					if (i < values.length - 1) {
						buf.append(",");
					}
				}
			}
			buf.append("}");
		}
		return buf.toString();
	}

	private boolean isNumericArray(String[] entries) {
		if (entries == null || entries.length == 0) {
			return false;
		}
		final int len = entries.length;
		for (int i = 0; i < len; i++) {
			// Entries rejected by hasText, and "*N/A", do not make the array non-numeric. They are
			// later emitted unquoted between commas.
			if (!ColorParser.hasText(entries[i]) || "*N/A".equals(entries[i])) {
				continue;
			}
			// A trailing f or F marks the array as text, whatever isNumeric says about values like
			// "1.5f".
			if (entries[i].endsWith("f") || entries[i].endsWith("F")) {
				return false;
			}
			if (!ChartHelper.isNumeric(entries[i])) {
				return false;
			}
		}
		return true;
	}

	private boolean containsMarker(String[] entries) {
		if (entries == null || entries.length == 0) {
			return false;
		}
		for (String entry : entries) {
			// Matches only an entry exactly equal to the marker; case and surrounding text matter.
			if ("&sxmk&".equals(entry)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Point values come from loadErrorValues. Any exception is swallowed, leaving whatever
	 * elements were already added under parent.
	 */
	private void writeBubbleSizes(Element parent, int colIndex) {
		try {
			Element wrapper = addChildElement(parent, "bubbleSize");
			String formula = getBubbleSizeRef(colIndex);
			Element container;
			// With a formula the values go in numRef/numCache, and without one in numLit.
			if (formula != null) {
				Element refNode = addChildElement(wrapper, "numRef");
				Element fNode = addChildElement(refNode, "f");
				fNode.setText(formula);
				container = addChildElement(refNode, "numCache");
			} else {
				container = addChildElement(wrapper, "numLit");
			}
			writeFormatCode(container, colIndex);
			Element ptCount = addChildElement(container, "ptCount");
			boolean isRows = chartType == 3;
			int count = BorderEditor.countCategories(chartModel, chartId, isRows);
			double[] values = BorderEditor.loadErrorValues(chartModel, chartId, colIndex, count);
			int total = values.length;
			// ptCount is the full array length, including NaN points that get no pt. The idx
			// values therefore keep their row positions and may have gaps.
			setElementValue(ptCount, String.valueOf(total));
			for (int rowIndex = 0; rowIndex < total; rowIndex++) {
				if (Double.isNaN(values[rowIndex])) {
					continue;
				}
				Element ptNode = addChildElement(container, "pt");
				ptNode.addAttribute("idx", String.valueOf(rowIndex));
				Element vNode = addChildElement(ptNode, "v");
				vNode.setText(Double.toString(values[rowIndex]));
			}
		} catch (Exception e) {
			return;
		}
	}

	private void writeValues(Element parent, int colIndex) {
		try {
			String tagName = "val";
			// Chart types 4 and 8 use yVal, all others val.
			if (chartType == 4 || chartType == 8) {
				tagName = "yVal";
			}
			Element wrapper = addChildElement(parent, tagName);
			Element refNode = addChildElement(wrapper, "numRef");
			// An f element is always written, and it stays empty when getValueRef returns null.
			Element fNode = addChildElement(refNode, "f");
			String formula = getValueRef(colIndex);
			if (formula != null) {
				fNode.setText(formula);
			}
			Element container = addChildElement(refNode, "numCache");
			writeFormatCode(container, colIndex);
			Element ptCount = addChildElement(container, "ptCount");
			boolean isRows = chartType == 3;
			int count = BorderEditor.countCategories(chartModel, chartId, isRows);
			double[] values = BorderEditor.loadBubbleSizes(chartModel, chartId, colIndex, count);
			int total = values.length;
			setElementValue(ptCount, String.valueOf(total));
			for (int rowIndex = 0; rowIndex < total; rowIndex++) {
				// Infinite values are skipped here as well as NaN, unlike in writeBubbleSizes.
				if (Double.isNaN(values[rowIndex]) || Double.isInfinite(values[rowIndex])) {
					continue;
				}
				Element ptNode = addChildElement(container, "pt");
				ptNode.addAttribute("idx", String.valueOf(rowIndex));
				Element vNode = addChildElement(ptNode, "v");
				vNode.setText(Double.toString(values[rowIndex]));
				// For chart type 3 with subtype 2 or 5, the first series' finite values are added
				// to scale. For example, points 2, NaN and 5 add 7.
				if (chartType == 3 && (chartSubType == 2 || chartSubType == 5)
						&& colIndex == 0) {
					scale += values[rowIndex];
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	private void writeSeriesStyle(Element parent, int colIndex) throws Exception {
		// fillMode 1 with borderMode from 0 to 15 is handled entirely by the range variant, which
		// also writes the shadow.
		if (fillMode == 1 && borderMode >= 0 && borderMode <= 15) {
			writeSeriesStyleRange(parent, colIndex, fillMode, borderMode);
			return;
		}
		int itemIndex = CommonKit.getSeriesAttr(chartModel, chartId, 655360, colIndex, 66);
		// Type 4 gets no fill, and type 2 gets one only with subtype 6.
		if ((chartType != 2 || chartSubType == 6) && chartType != 4) {
			int nullFlag = CommonKit.getStyleAttr(chartModel, 268435479, itemIndex, -210);
			if (autoColor && (nullFlag == -1 || nullFlag == 0)) {
				if (!dirty) {
					Color fillColor = ChartColors.getSeriesColor(colIndex, colorScheme2, borderMode, fillMode, alphaBase);
					Object[] imgHolder = new Object[3];
					Paint paint = BitFields.getFillPaint(fillType, fillColor, null, is3D,
							chartType == 1, imgHolder);
					writeFill(parent, paint, imgHolder);
				}
			} else if (itemIndex == -1 || nullFlag == 0) {
				writeFillProperties(parent, ChartColors.getBaseColor(colIndex, colorScheme2,
						borderMode, fillMode));
			} else {
				if (is3D && autoColor && chartType != 3) {
					Color fillColor = ChartColors.getSeriesColor(colIndex, colorScheme2, borderMode, fillMode, alphaBase);
					Paint paint = BitFields.getFillPaint(fillType, fillColor, null, is3D,
							chartType == 1, new Object[3]);
					// Stores alpha as a transparency percentage using integer division. Alpha 255
					// gives 0, 128 gives 50 (100 - 12800/255), and 0 gives 100. This changes the
					// model's attribute table, not just the output.
					if (paint != null && paint instanceof Color solidColor) {
						// store the paint's alpha as a transparency percentage
						CellAttributes3.setAlignment(chartModel.getData()
								.getAttributeTable(), 268435479, itemIndex, 100
								- (solidColor.getAlpha() * 100 / 255));
					}
				}
				// This runs after the transparency above has been stored in the attribute table
				// for itemIndex.
				writeFillIndex(parent, itemIndex);
				if (CellAttributes3.getLevel(chartModel.getData().getAttributeTable(),
							268435479, itemIndex) == 1 && CellAttributes3
								.getHangingIndent(chartModel.getData().getAttributeTable(),
								268435479, itemIndex) == -1) {
					if (autoColor) {
						if (!dirty) {
							Color fillColor = ChartColors.getSeriesColor(colIndex, colorScheme2,
									borderMode, fillMode, alphaBase);
							Object[] imgHolder = new Object[3];
							Paint paint = BitFields.getFillPaint(fillType, fillColor,
									null, is3D, chartType == 1, imgHolder);
							writeFill(parent, paint, imgHolder);
						}
					} else {
						writeFillProperties(parent, ChartColors.getBaseColor(colIndex,
								colorScheme2, borderMode, fillMode));
					}
				}
			}
		}
		int lineIndex = CommonKit.getSeriesAttr(chartModel, chartId, 655360, colIndex, 72);
		int lineFlag = CommonKit.getStyleAttr(chartModel, 268435487, lineIndex, -155);
		int defaultVal = CommonKit.getStyleValue(chartModel, 268435487, lineIndex, -151, false);
		if (autoColor && (lineFlag == -1 || lineFlag == 0)) {
			if (dirty && chartType != 3 && chartType != 6) {
				if (chartType == 4 && chartSubType == 0) {
					writeLineProperties(parent, "none");
				}
			} else {
				Color lineColor = ChartColors.getSeriesColor(colIndex, colorScheme2,
						borderMode, fillMode, alphaBase);
				int opacity = BitFields.getBorderStyle(fillType);
				if (chartType == 2 && chartSubType != 6 || chartType == 4
						|| chartType == 7 && chartSubType != 2) {
					Color strokeColor = BitFields.getBorderColor(fillType, lineColor);
					int thickness = BitFields.getBorderWidth(fillType);
					// Type 4 subtype 0 keeps its stroke colour only when the series flag is 1 and
					// lineFlag is -1.
					if (chartType == 4 && chartSubType == 0) {
						int v1 = CommonKit.getSeriesFlag(chartModel, chartId, 655360, colIndex, 16397, false);
						if (v1 != 1 || lineFlag != -1) {
							strokeColor = null;
						}
					}
					writeBorder(parent, opacity, strokeColor, thickness);
				} else if (chartType == 13 && (chartSubType == 1 || chartSubType == 3)) {
					int thickness = BitFields.getLineWidth(fillType);
					writeBorder(parent, opacity, lineColor, thickness);
				} else if (chartType != 13) {
					Color strokeColor = BitFields.getLineColor(fillType, lineColor, is3D);
					int thickness = BitFields.getLineWidth(fillType);
					// Type 10 writes a border only when a line colour exists. Type 13 with subtype
					// other than 1 or 3 writes none.
					if (chartType != 10 || strokeColor != null) {
						writeBorder(parent, opacity, strokeColor, thickness);
					}
				}
			}
		} else if (lineIndex == -1 || lineFlag == 0) {
			if (chartType == 2) {
				// Line colours use the base colour entry eight places on; for example, series 2
				// takes entry 10.
				Color nullColor = ChartColors.getBaseColor(colIndex + 8, colorScheme2, borderMode, fillMode);
				writeSolidLine(parent, nullColor);
			} else if (chartType == 4) {
				int v1 = CommonKit.getSeriesFlag(chartModel, chartId, 655360, colIndex, 16397, false);
				if (chartSubType != 0 || v1 == 1) {
					Color nullColor = ChartColors.getBaseColor(colIndex + 8, colorScheme2, borderMode, fillMode);
					writeSolidLine(parent, nullColor);
				} else {
					writeLineProperties(parent, "none");
				}
			}
		} else if (lineFlag != 2 || defaultVal != Integer.MAX_VALUE) {
			writeDefaultLine(parent, lineIndex);
		} else if ((chartType == 2 && chartSubType != 6) || chartType == 4
				|| chartType == 7 && chartSubType != 2 || chartType == 9) {
			writeLine(parent, lineIndex, ChartColors.getSeriesColor(colIndex, colorScheme2,
					borderMode, fillMode, alphaBase));
		} else {
			writeDefaultLine(parent, lineIndex);
		}
		int shadowVal = CommonKit.getSeriesAttr(chartModel, chartId, 655360, colIndex, -182);
		// A shadow is written only for the exact value 1.
		boolean shadow = shadowVal == 1;
		if (shadow) {
			writeShadow(parent, true);
		}
	}

	/**
	 * palette and subtype receive fillMode and borderMode, so getBaseColor gets them in the same
	 * order as in writeSeriesStyle. Chart types in neither list get nothing written.
	 */
	private void writeSeriesStyleRange(Element parent, int colIndex, int palette, int subtype)
			throws Exception {
		if (chartType == 0 || chartType == 1 || (chartType == 2 && chartSubType == 6)
				|| chartType == 5 || chartType == 8 || chartType == 3 || chartType == 6
				|| chartType == 7 && chartSubType == 2 || chartType == 10 || chartType == 11
				|| chartType == 12) {
			int itemIndex = CommonKit.getSeriesAttr(chartModel, chartId, 655360, colIndex, 66);
			// Both -1 and Integer.MAX_VALUE mean no item is stored.
			if (itemIndex == -1 || itemIndex == Integer.MAX_VALUE) {
				if (!dirty) {
					Color fillColor = ChartColors.getBaseColor(colIndex, colorScheme2, subtype, palette);
					writeFillProperties(parent, NameUtils.toColorValue(fillColor));
				}
			} else {
				writeFillIndex(parent, itemIndex);
			}
			int lineIndex = CommonKit.getSeriesAttr(chartModel, chartId, 655360, colIndex, 72);
			if (lineIndex == -1 || lineIndex == Integer.MAX_VALUE) {
				// With no line item, "none" is written unless the subtype is 9 or the chart is 3D.
				if (subtype != 9 && !is3D) {
					writeLineProperties(parent, "none");
				}
			} else {
				writeDefaultLine(parent, lineIndex);
			}
			int shadowVal = CommonKit.getSeriesAttr(chartModel, chartId, 655360, colIndex, -182);
			boolean shadow = shadowVal == 1;
			if (shadow) {
				writeShadow(parent, true);
			}
		} else if (chartType == 2 || chartType == 4 || chartType == 7 && chartSubType != 2
				|| chartType == 9) {
			int lineIndex = CommonKit.getSeriesAttr(chartModel, chartId, 655360, colIndex, 72);
			if (chartType == 4 && chartSubType == 0) {
				int lineFlag = CommonKit.getStyleAttr(chartModel, 268435487, lineIndex, -155);
				if (lineFlag == 0 || lineFlag == -1) {
					writeLineStyle(parent, lineFlag);
				} else {
					writeDefaultLine(parent, lineIndex);
				}
			} else if (lineIndex == -1) {
				Color lineColor = ChartColors.getBaseColor(colIndex, colorScheme2, subtype,
						palette);
				writeSolidLine(parent, lineColor);
			} else {
				Color lineColor = ChartColors.getBaseColor(colIndex, colorScheme2, subtype,
						palette);
				writeLine(parent, lineIndex, lineColor);
			}
		}
	}

	/**
	 * Reuses an existing spPr but appends a new ln on every call. lineFlag 0 gives black, 2 gives
	 * blue and -1 gives noFill. Any other value leaves an empty ln.
	 */
	private void writeLineStyle(Element parent, int lineFlag) {
		Element spPr = parent.element("spPr");
		if (spPr == null) {
			spPr = addChildElement(parent, "spPr");
		}
		Element ln = spPr.addElement(new QName("ln", drawingNamespace));
		if (lineFlag == 0) {
			Element solidFill = ln.addElement(new QName("solidFill", drawingNamespace));
			Element srgbElement = solidFill.addElement(new QName("srgbClr", drawingNamespace));
			srgbElement.addAttribute("val", "000000");
			ln.addAttribute("w", ColorNames.LINE_WIDTHS[0]);
			Element prstDash = ln.addElement(new QName("prstDash", drawingNamespace));
			prstDash.addAttribute("val", ColorNames.DASH_STYLES[0]);
		} else if (lineFlag == 2) {
			Element solidFill = ln.addElement(new QName("solidFill", drawingNamespace));
			Element srgbElement = solidFill.addElement(new QName("srgbClr", drawingNamespace));
			srgbElement.addAttribute("val", "0000ff");
			ln.addAttribute("w", ColorNames.LINE_WIDTHS[0]);
			Element prstDash = ln.addElement(new QName("prstDash", drawingNamespace));
			prstDash.addAttribute("val", ColorNames.DASH_STYLES[0]);
		} else if (lineFlag == -1) {
			ln.addAttribute("w", ColorNames.LINE_WIDTHS[1]);
			ln.addElement(new QName("noFill", drawingNamespace));
		}
	}

	private String getBubbleSizeRef(int colIndex) {
		String expr = null;
		String sheetName = workbook == null ? "" : workbook.getWorkbook().getName();
		if (sheetName == null) {
			sheetName = "";
		}
		AdjustAttr item = ChartUtil.getLabelItem(chartModel, chartId, colIndex);
		int count = ChartHelper.getHandleCount(item);
		if (BitFlags.isBitSet(count, 0x2)) {
			SeriesRefAttr ref = ChartHelper.getHandle(item, 16239, chartModel, chartId);
			if (ref != null) {
				int flags = ref.getFlags();
				// Same flag stripping as in getFormulaText, written back into the ref.
				if ((flags & 0x10000) != 0 && sheetName.equalsIgnoreCase(ref.getChartName())) {
					flags &= 0xFFFF;
					ref.setFlags(flags);
				}
				if (!BitFlags.isBitSet(flags, 0x10) && (flags & 0x60000) == 0) {
					if (workbook == null) {
						// Without a workbook the standalone form is returned as it is, bypassing
						// toRangeRef.
						return formatStandaloneRef(ref);
					}
					if (dataType != -1) {
						expr = ChartHelper.formatRangeRefAt(ref, chartModel, dataType, workbook);
					} else {
						expr = ChartHelper.formatRangeRef(ref, workbook);
					}
				}
			}
		}
		if (expr == null) {
			// no usable reference: write the cached sizes as an array literal
			double[] sizes = ChartHelper.getDoubleArray(chartModel, item, 32760);
			if (sizes == null || sizes.length <= 0) {
				return null;
			}
			StringBuffer buf = new StringBuffer();
			buf.append("={");
			final int len = sizes.length;
			for (int i = 0; i < len; i++) {
				// NaN is written as zero, so the literal keeps one entry per point.
				if (!Double.isNaN(sizes[i])) {
					buf.append(ChartHelper.formatNumber(sizes[i]));
				} else {
					buf.append(ChartHelper.formatNumber(0.0));
				}
				if (i < len - 1) {
					buf.append(",");
				}
			}
			buf.append("}");
			expr = buf.toString();
		}
		return toRangeRef(expr);
	}

	private String getValueRef(int colIndex) {
		String expr = null;
		String sheetName = workbook == null ? "" : workbook.getWorkbook().getName();
		if (sheetName == null) {
			sheetName = "";
		}
		AdjustAttr item = ChartUtil.getLabelItem(chartModel, chartId, colIndex);
		int count = ChartHelper.getHandleCount(item);
		if (BitFlags.isBitSet(count, 0x2)) {
			SeriesRefAttr ref = ChartHelper.getHandle(item, 16238, chartModel, chartId);
			int flags = ref.getFlags();
			// Only the exact value 0x40000 yields "#REF!". The same bit combined with others goes
			// on to the checks below.
			if (flags == 0x40000) {
				return "#REF!";
			}
			if ((flags & 0x10000) != 0 && sheetName.equalsIgnoreCase(ref.getChartName())) {
				flags &= 0xFFFF;
				ref.setFlags(flags);
			}
			if (BitFlags.isBitSet(flags, 0x10) && chartContext != null
					|| (flags & 0x60000) != 0) {
			} else if (workbook == null) {
				return formatStandaloneRef(ref);
			} else if (dataType != -1) {
				expr = ChartHelper.formatRangeRefAt(ref, chartModel, dataType, workbook);
			} else {
				// The ref's chart name is set to the workbook name only while formatting, then
				// restored. If formatRangeRef throws, the ref keeps the workbook name.
				String chartName = null;
				if (!sheetName.equals(ref.getChartName())) {
					chartName = ref.getChartName();
					ref.setChartName(sheetName);
				}
				expr = ChartHelper.formatRangeRef(ref, workbook);
				if (chartName != null) {
					ref.setChartName(chartName);
				}
			}
		}
		if (expr == null) {
			double[] values = ChartHelper.getDoubleArray(chartModel, item, 32760);
			if (values != null && values.length > 0) {
				StringBuffer buf = new StringBuffer();
				buf.append("={");
				final int len = values.length;
				for (int i = 0; i < len; i++) {
					if (!Double.isNaN(values[i])) {
						buf.append(ChartHelper.formatNumber(values[i]));
					} else {
						buf.append(ChartHelper.formatNumber(0.0));
					}
					if (i < len - 1) {
						buf.append(",");
					}
				}
				buf.append("}");
				expr = buf.toString();
			}
		}
		if (expr == null) {
			return null;
		}
		// a single relative sheet-qualified cell gets an absolute address
		if (expr.indexOf(':') == -1 && expr.indexOf('!') != -1 && expr.indexOf('$') == -1) {
			int pos1 = expr.indexOf("'");
			if (pos1 == -1) {
				if (expr.startsWith("=")) {
					pos1 = 1;
				} else {
					pos1 = 0;
				}
			}
			int pos2 = expr.indexOf("!");
			if (pos1 == -1 || pos2 == -1 || pos1 >= pos2) {
			} else {
				// sn starts at the opening quote when there is one, so "='My Sheet'!A1" keeps the
				// quotes. Without a quote the leading '=' is skipped, so "=Sheet1!A1" gives
				// Sheet1.
				String sn = expr.substring(pos1, pos2);
				if (ColorParser.hasText(sn)) {
					String cr = expr.substring(pos2 + 1);
					if (ColorParser.hasText(cr)) {
						String abs = formatCellRef(cr);
						if (abs != null) {
							return sn + "!" + abs;
						}
					}
				}
			}
		}
		return toRangeRef(expr);
	}

	private String toRangeRef(String ref) {
		if (ref == null) {
			return null;
		}
		int pos1 = ref.indexOf("!");
		int pos2 = ref.indexOf('$');
		// Continues only when there is a '!' and either no '$' or a first '$' before the '!'. A
		// reference already holding '$' after the '!' gives null.
		if (pos1 == -1 || pos2 >= pos1) {
			return null;
		}
		// rewrite each sheet-qualified part of the list with an absolute address
		StringTokenizer st = new StringTokenizer(ref, ",");
		String result = "";
		int tokenCount = st.countTokens();
		while (st.hasMoreElements()) {
			String token = st.nextToken();
			pos1 = token.indexOf("'");
			if (pos1 == -1) {
				if (token.startsWith("=")) {
					pos1 = 1;
				} else {
					pos1 = 0;
				}
			}
			// pos2 points just past the '!'. A token with no '!', or whose text before the '!' is
			// shorter than two characters, is dropped. For example, "=A!B1" is dropped, while
			// "=S1!B1" keeps "S1!".
			pos2 = token.indexOf("!") + 1;
			if (pos1 < 0 || pos1 + 2 >= pos2) {
				continue;
			}
			String sn = token.substring(pos1, pos2);
			String addr = formatCellRef(token.substring(pos2));
			// Every kept part except the last counted one is followed by a comma.
			if (tokenCount > 1) {
				result = result + sn + addr + ",";
				tokenCount--;
				continue;
			}
			result = result + sn + addr;
		}
		// Several parts are wrapped in parentheses, so "=S1!A1,S1!B2" becomes "(S1!…,S1!…)" with
		// each address made absolute.
		if (result.indexOf(",") != -1) {
			result = "(" + result + ")";
		}
		if (ColorParser.hasText(result)) {
			return result;
		}
		return null;
	}

	/**
	 * Returns null when there is no workbook or the text does not parse as a reference.
	 */
	private String formatCellRef(String cellRef) {
		if (workbook == null) {
			return null;
		}
		CellRange ref = CellReferenceParser.parseReferenceDefault(cellRef, workbook);
		if (ref == null) {
			return null;
		}
		int row1 = ref.startRow;
		int rowDiff = ref.endRow - row1;
		int col1 = ref.startCol;
		int colDiff = ref.endCol - col1;
		// Passes the size instead of the end corner. For example, B2:D5 goes in as 3 columns by 4
		// rows.
		return SheetUtils.getRefText(0, 0, col1, row1, colDiff + 1, rowDiff + 1, true, false);
	}

	private void writeDataLabels(Element parent, int seriesIndex, int ptIndex) {
		boolean isSet = false;
		int defaultVal = CommonKit.getChartAttr(chartModel, chartId, 196608, 31, -134);
		// -1 and Integer.MAX_VALUE mean the chart has no label default.
		if (defaultVal != -1 && defaultVal != Integer.MAX_VALUE) {
			isSet = BitFlags.getBits(0, 5, defaultVal) != 0;
		}
		int dlblIndex = CommonKit.getSeriesSubAttr(chartModel, chartId, 655360, seriesIndex, 31, -134);
		if (dlblIndex == -1 || dlblIndex == Integer.MAX_VALUE) {
			if (isSet) {
				dlblIndex = defaultVal;
			}
		} else if (!BitFlags.isBitSet(dlblIndex, 6)) {
			if (isSet) {
				dlblIndex |= defaultVal;
			}
		}
		if (dlblIndex != -1 && dlblIndex != Integer.MAX_VALUE) {
			if (chartType == 8) {
				// Clears the 0x08 and 0x80 bits, so 0xFF becomes 0x77.
				dlblIndex &= 0x77;
			}
			// A value of zero still writes dLbls, but only with the per-point items.
			if (dlblIndex != 0) {
				Element dLblsNode = addChildElement(parent, "dLbls");
				int fillIndex = CommonKit.getSeriesAttr(chartModel, chartId, 655360, seriesIndex, 67);
				int fillFlag = CommonKit.getStyleAttr(chartModel, 268435479, fillIndex, -210);
				if (autoColor && (fillFlag == -1 || fillFlag == 0)) {
					Color fillColor = ChartColors.getSeriesColor(seriesIndex, colorScheme2, borderMode,
							fillMode, alphaBase);
					Object[] holder = new Object[3];
					Paint paint = BitFields.getLabelPaint(fillType, fillColor, holder);
					writeFill(dLblsNode, paint, holder);
				} else if (fillIndex != -1 && fillIndex != Integer.MAX_VALUE) {
					writeFillIndex(dLblsNode, fillIndex);
				}
				int lineIndex = CommonKit.getSeriesAttr(chartModel, chartId, 655360, seriesIndex, 73);
				int lineFlag = CommonKit.getStyleAttr(chartModel, 268435487, lineIndex, -155);
				if (autoColor && (lineFlag == -1 || lineFlag == 0)) {
					Color lineColor = ChartColors.getSeriesColor(seriesIndex, colorScheme2, borderMode,
							fillMode, alphaBase);
					lineColor = BitFields.getLabelBorderColor(fillType, lineColor);
					writeBorder(dLblsNode, 0, lineColor, 1);
				} else if (lineIndex != -1 && lineIndex != Integer.MAX_VALUE) {
					writeDefaultLine(dLblsNode, lineIndex);
				}
				int fontColor = CommonKit.getSeriesAttr(chartModel, chartId, 655360, seriesIndex, 10);
				// A missing font colour falls back to colorScheme. With autoColor and no scheme
				// colour, the nearest palette index to the series colour is used.
				if (fontColor == -1) {
					fontColor = colorScheme;
					if (autoColor && fontColor == -1) {
						Color fc = ChartColors.getSeriesColor(seriesIndex, colorScheme2, borderMode,
								fillMode, alphaBase);
						fontColor = findColorIndex(17, fc);
					}
				}
				int fontHandle = CommonKit.getSeriesAttr(chartModel, chartId, 655360, seriesIndex, 26);
				writeLabelProps(dLblsNode, fontColor, fontHandle, null);
				boolean isVertical = CommonKit.getSeriesAttr(chartModel, chartId, 655360, seriesIndex, -175) == 1;
				int rotation = CommonKit.getSeriesAttr(chartModel, chartId, 655360, seriesIndex, 25);
				writeLabelAttrs(dLblsNode, rotation, isVertical, dlblIndex);
				writeDataLabelItems(dLblsNode, seriesIndex, dlblIndex, ptIndex);
				initSeries(dLblsNode);
			} else {
				Element dLblsNode = addChildElement(parent, "dLbls");
				writeDataLabelItems(dLblsNode, seriesIndex, dlblIndex, ptIndex);
			}
		}
	}

}
