package emo.chart.control;

import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.doors.AttrTable;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.attrs.AttributeSet2;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.numfmt.CellTextUtil;
import app.numfmt.FormatTypeParser;
import app.fill2.ObjectTaskPane;
import app.office.labels.ChartDialogLabels;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Static helpers that write number formats into chart attribute records. The static fields are
 * shared by every chart control.
 */
public class ChartAccess implements app.render.kit.api.DocumentController
{

	/**
	 * These are the type and code used for a series or data point whose format record lookup
	 * returns -1.
	 */
	private static int numFormatLastId;
	private static String numFormatLastFormat;
	private static Rectangle rect;

	/**
	 * Applies a number format to the selected axis or data label.
	 * action: 0 currency, 1 percent, 2 thousands separator, 3 more decimals, 4 fewer decimals.
	 */
	public static void applyNumberFormat(ChartControl control, int action, int currency)
	{
		String format = null;
		int formatType = 0;
		// Fill modes 6, 5, 20, 19 and 33 address axes, with axis indexes 0, 1, 2, 3 and 4. Modes
		// 32, 17 and 18 address label, series and point records. The read and write blocks below
		// test these modes in the same order.
		int fillMode = control.getFillMode();
		if (action == 0)
		{
			int defaultType = control.getSurface().getCurrencyFormat().getFormatType();
			String defaultCode = control.getSurface().getCurrencyFormat().getFormatCode();
			// Currency 8 keeps the surface's default type and code. Any other value forces type 3.
			// A value with no case, such as 7 or anything above 10, keeps the default code but
			// still gets type 3.
			if (currency != 8)
			{
				defaultType = 3;
				switch (currency)
				{
					case 0:
						defaultCode = "_ [$\uffe5-804]* #,##0.00_ ;_ [$\uffe5-804]* -#,##0.00_ ;_ [$\uffe5-804]* \"-\"??_ ;_ @_ ";
						break;
					case 1:
						defaultCode = "_-[$NT$-404]* #,##0.00_-;-[$NT$-404]* #,##0.00_-;_-[$NT$-404]* \"-\"??_-;_-@_-";
						break;
					case 2:
						defaultCode = "_-[$$-409]* #,##0.00_ ;_-[$$-409]* -#,##0.00 ;_-[$$-409]* \"-\"??_ ;_-@_ ";
						break;
					case 3:
						defaultCode = "_-[$\u00a5-411]* #,##0.00_-;-[$\u00a5-411]* #,##0.00_-;_-[$\u00a5-411]* \"-\"??_-;_-@_-";
						break;
					case 4:
						defaultCode = "_ [$SFr.-100C] * #,##0.00_ ;_ [$SFr.-100C] * -#,##0.00_ ;_ [$SFr.-100C] * \"-\"??_ ;_ @_ ";
						break;
					case 5:
						defaultCode = "_-[$\u00a3-809]* #,##0.00_-;-[$\u00a3-809]* #,##0.00_-;_-[$\u00a3-809]* \"-\"??_-;_-@_-";
						break;
					case 6:
						defaultCode = "_ [$\u20ac-2] * #,##0.00_ ;_ [$\u20ac-2] * -#,##0.00_ ;_ [$\u20ac-2] * \"-\"??_ ;_ @_ ";
						break;
					case 9:
						defaultCode = "_-[$\u00a5-804]* #,##0.00_-;-[$\u00a5-804]* #,##0.00_-;_-[$\u00a5-804]* \"-\"??_-;_-@_-";
						break;
					case 10:
						defaultCode = "_ * #,##0.00  [$\u20ac-1]_-;_ * #,##0.00  [$\u20ac-1]-;_ * \"-\"??[$\u20ac-1]_- ;_ @_";
						break;
					default:
						break;
				}
			}
			formatType = defaultType;
			format = defaultCode;
		}
		else if (action == 1)
		{
			format = "0%";
			formatType = 6;
		}
		else if (action == 2)
		{
			formatType = 3;
			format = "_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ";
		}
		else if (action == 3)
		{
			String sampleText = null;
			String formatCode = null;
			int currentType = 0;
			if (fillMode != 6 && fillMode != 5 && fillMode != 20 && fillMode != 19 && fillMode != 33)
			{
				if (fillMode == 32)
				{
					int handle = control.getHandleSize();
					// The handle packs a 1-based series in its high 16 bits and a 1-based item in
					// its low 16 bits. This repacks both as 0-based, so 0x00020003 becomes
					// 0x00010002.
					int record = CommonKit.getChartAttribute(control.document, control.chartIndex, 851968,
							((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1), 25);
					currentType = CommonKit.getIntAttribute(control.document, 268435485, record, -260);
					formatCode = CommonKit.getStringAttribute(control.document, 268435485, record, 124);
					sampleText = getLabelText(control);
				}
				else if (fillMode == 17)
				{
					// Only the series half of the handle is used here, converted to 0-based.
					int seriesIndex = (control.getHandleSize() >> 16) - 1;
					int record = CommonKit.getChartAttribute(control.document, control.chartIndex, 655360, seriesIndex, 25);
					currentType = CommonKit.getIntAttribute(control.document, 268435485, record, -260);
					formatCode = CommonKit.getStringAttribute(control.document, 268435485, record, 124);
					sampleText = getLabelText(control);
					// When there is no series record, the cached type and code are used instead.
					if (record == -1)
					{
						currentType = numFormatLastId;
						formatCode = numFormatLastFormat;
					}
				}
				else if (fillMode == 18)
				{
					int handle = control.getHandleSize();
					int record = CommonKit.getChartAttribute(control.document, control.chartIndex, 327680,
							((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1), 25);
					currentType = CommonKit.getIntAttribute(control.document, 268435485, record, -260);
					formatCode = CommonKit.getStringAttribute(control.document, 268435485, record, 124);
					sampleText = getLabelText(control);
					if (record == -1)
					{
						currentType = numFormatLastId;
						formatCode = numFormatLastFormat;
					}
				}
			}
			else
			{
				Object axisSource = null;
				int axisIndex;
				ChartAxis axis;
				if (fillMode == 6)
				{
					axisIndex = 0;
					axis = control.getChart().getXAxis(0);
				}
				else if (fillMode == 5)
				{
					axisIndex = 1;
					axis = control.getChart().getYAxis(0);
				}
				else if (fillMode == 20)
				{
					axisIndex = 2;
					axis = control.getChart().getXAxis(1);
				}
				else if (fillMode == 33)
				{
					axisIndex = 4;
					axis = control.getChart().getZAxis(0);
				}
				else
				{
					axisIndex = 3;
					axis = control.getChart().getYAxis(1);
				}
				int record = CommonKit.getChartAttribute(control.document, control.chartIndex, 131072, axisIndex, 25);
				currentType = CommonKit.getIntAttribute(control.document, 268435485, record, -260);
				formatCode = CommonKit.getStringAttribute(control.document, 268435485, record, 124);
				// When no axis record exists, the format is read from the axis object itself.
				if (record == -1)
				{
					currentType = axis.getNumberFormatType();
					formatCode = axis.getNumberFormatCode();
				}
				sampleText = axis.getDisplayText();
			}
			// A series with no label text is left untouched: nothing is written and no undo step
			// is made.
			if (fillMode == 17 && sampleText == null)
			{
				return;
			}
			// Types 0 and -1 mean there is no usable stored type, so the else branch derives a
			// format from the shown text.
			if (currentType != 0 && currentType != -1)
			{
				// These types are never changed by this action. Type 11 is parsed from its code
				// and checked against the same set.
				if (currentType == 4 || currentType == 5 || currentType == 7 || currentType == 10 || currentType == 9)
				{
					return;
				}
				if (currentType == 11 && formatCode != null)
				{
					int parsedType = FormatTypeParser.getFormatType(formatCode);
					if (parsedType == 4 || parsedType == 5 || parsedType == 7 || parsedType == 10 || parsedType == 9)
					{
						return;
					}
				}
				String section = formatCode;
				StringBuffer buffer = new StringBuffer();
				String[] split = CellTextUtil.splitSections(section);
				String[] sections = split == null ? new String[]{formatCode} : split;
				// add one decimal place to every section of the format code
				for (int n = 0; n < sections.length; n++)
				{
					section = sections[n];
					// Digits are searched only after the first ']', which skips a bracketed
					// prefix. Without a ']' the index is -1 and the search starts at 0.
					int indexOf = section.indexOf(93);
					// A section containing no '0', such as the text section "@", is kept as it is.
					if (section.indexOf(48, indexOf) != -1)
					{
						buffer.setLength(0);
						if (section.equals("0E+00"))
						{
							sections[n] = "0.0E+00";
						}
						else
						{
							// For example, "#,##0" gains ".0" after its zero and becomes
							// "#,##0.0", while "0.00" gains a zero after the point and becomes
							// "0.000".
							if (section.indexOf(46, indexOf) == -1)
							{
								for (; (indexOf = section.indexOf(48, indexOf)) != -1; section = section.substring(indexOf + 1,
										section.length()))
								{
									buffer = buffer.append(section.substring(0, indexOf + 1).concat(".0"));
								}
							}
							else
							{
								for (; (indexOf = section.indexOf(46, indexOf)) != -1; section = section.substring(indexOf + 1,
										section.length()))
								{
									buffer = buffer.append(section.substring(0, indexOf + 1).concat("0"));
								}
							}
							sections[n] = buffer.append(section).toString();
						}
					}
				}
				formatType = currentType;
				// Sections are joined back with ';'. Up to four sections are rebuilt.
				switch (sections.length)
				{
					case 1:
						format = sections[0];
						break;
					case 2:
						format = new StringBuilder(String.valueOf(sections[0])).append(";").append(sections[1]).toString();
						break;
					case 3:
						format = new StringBuilder(String.valueOf(sections[0])).append(";").append(sections[1]).append(";")
								.append(sections[2]).toString();
						break;
					case 4:
						format = new StringBuilder(String.valueOf(sections[0])).append(";").append(sections[1]).append(";")
								.append(sections[2]).append(";").append(sections[3]).toString();
						break;
					default:
						format = section;
						break;
				}
			}
			else
			{
				// no stored format: derive one from the displayed text
				StringBuffer buffer = new StringBuffer("0.0");
				formatType = 1;
				// For example, with "12.345" the value of decimals is 4 because the point is
				// counted. Three zeros follow "0.0", giving "0.0000_ ", one place more than shown.
				// The cap of 10 limits the result to 10 places.
				if (sampleText != null)
				{
					sampleText = sampleText.trim();
				}
				// For scientific text, "1.23E+05" gives decimals 2. Two zeros go after the point
				// in "0.0E+00", making "0.000E+00".
				if (sampleText != null && sampleText.contains("E"))
				{
					buffer.setLength(0);
					buffer.append("0.0E+00");
					formatType = 8;
					if (sampleText.indexOf(46) != -1)
					{
						int decimals = sampleText.indexOf(69) - sampleText.indexOf(46) - 1;
						int count = decimals > 10 ? 10 : decimals;
						while (count-- > 0)
						{
							buffer.insert(sampleText.indexOf(46) + 1, "0");
						}
					}
					format = buffer.toString();
				}
				else
				{
					if (sampleText != null && sampleText.indexOf(46) != -1)
					{
						int decimals = sampleText.length() - sampleText.indexOf(46);
						int count = decimals > 10 ? 10 : decimals;
						for (int n = 0; n < count - 1; n++)
						{
							buffer.append("0");
						}
						buffer.append("_ ");
					}
					format = buffer.toString();
				}
			}
		}
		else if (action == 4)
		{
			String sampleText = null;
			String formatCode = null;
			int currentType = 0;
			if (fillMode != 6 && fillMode != 5 && fillMode != 20 && fillMode != 19 && fillMode != 33)
			{
				if (fillMode == 32)
				{
					int handle = control.getHandleSize();
					int record = CommonKit.getChartAttribute(control.document, control.chartIndex, 851968,
							((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1), 25);
					currentType = CommonKit.getIntAttribute(control.document, 268435485, record, -260);
					formatCode = CommonKit.getStringAttribute(control.document, 268435485, record, 124);
					sampleText = getLabelText(control);
				}
				else if (fillMode == 17)
				{
					int seriesIndex = (control.getHandleSize() >> 16) - 1;
					int record = CommonKit.getChartAttribute(control.document, control.chartIndex, 655360, seriesIndex, 25);
					currentType = CommonKit.getIntAttribute(control.document, 268435485, record, -260);
					formatCode = CommonKit.getStringAttribute(control.document, 268435485, record, 124);
					sampleText = getLabelText(control);
					if (record == -1)
					{
						currentType = numFormatLastId;
						formatCode = numFormatLastFormat;
					}
				}
				else if (fillMode == 18)
				{
					int handle = control.getHandleSize();
					int record = CommonKit.getChartAttribute(control.document, control.chartIndex, 327680,
							((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1), 25);
					currentType = CommonKit.getIntAttribute(control.document, 268435485, record, -260);
					formatCode = CommonKit.getStringAttribute(control.document, 268435485, record, 124);
					sampleText = getLabelText(control);
					if (record == -1)
					{
						currentType = numFormatLastId;
						formatCode = numFormatLastFormat;
					}
				}
			}
			else
			{
				Object axisSource = null;
				int axisIndex;
				ChartAxis axis;
				if (fillMode == 6)
				{
					axisIndex = 0;
					axis = control.getChart().getXAxis(0);
				}
				else if (fillMode == 5)
				{
					axisIndex = 1;
					axis = control.getChart().getYAxis(0);
				}
				else if (fillMode == 20)
				{
					axisIndex = 2;
					axis = control.getChart().getXAxis(1);
				}
				else if (fillMode == 33)
				{
					axisIndex = 4;
					axis = control.getChart().getZAxis(0);
				}
				else
				{
					axisIndex = 3;
					axis = control.getChart().getYAxis(1);
				}
				int record = CommonKit.getChartAttribute(control.document, control.chartIndex, 131072, axisIndex, 25);
				currentType = CommonKit.getIntAttribute(control.document, 268435485, record, -260);
				formatCode = CommonKit.getStringAttribute(control.document, 268435485, record, 124);
				if (record == -1)
				{
					currentType = axis.getNumberFormatType();
					formatCode = axis.getNumberFormatCode();
				}
				sampleText = axis.getDisplayText();
			}
			if (fillMode == 17 && sampleText == null)
			{
				return;
			}
			StringBuffer buffer = new StringBuffer();
			if (formatCode != null)
			{
				if (currentType == 4 || currentType == 5 || currentType == 7 || currentType == 10 || currentType == 9)
				{
					return;
				}
				if (currentType == 11)
				{
					int parsedType = FormatTypeParser.getFormatType(formatCode);
					if (parsedType == 4 || parsedType == 5 || parsedType == 7 || parsedType == 10 || parsedType == 9)
					{
						return;
					}
				}
				// A code with no ".0" has no decimal to drop, so the action ends without writing
				// anything.
				if (formatCode.indexOf(".0") == -1)
				{
					return;
				}
				String[] split = CellTextUtil.splitSections(formatCode);
				String[] sections = split == null ? new String[]{formatCode} : split;
				// remove one decimal place from every section of the format code
				for (int n = 0; n < sections.length; n++)
				{
					String section = sections[n];
					int indexOf;
					// Only a '.' after the first ']' counts as a decimal point.
					if ((indexOf = section.indexOf(46, section.indexOf(93))) != -1)
					{
						// The scientific code with one decimal loses its point and becomes
						// "0E+00", and its type changes to 11.
						if (indexOf == 1 && section.equals("0.0E+00"))
						{
							sections[n] = "0E+00";
							currentType = 11;
							break;
						}
						buffer.setLength(0);
						// With a single decimal place the point goes too, so "0.0" becomes "0".
						// With more places one zero after the point is dropped, so "#,##0.00"
						// becomes "#,##0.0".
						if (section.indexOf(".0") != -1 && section.indexOf(".00") == -1)
						{
							for (; section.indexOf(".0") != -1; section = section.substring(indexOf + 2, section.length()))
							{
								buffer = buffer.append(section.substring(0, indexOf));
							}
						}
						else
						{
							for (; section.indexOf(".0") != -1; section = section.substring(indexOf + 2, section.length()))
							{
								buffer = buffer.append(section.substring(0, indexOf + 1));
							}
						}
						sections[n] = buffer.append(section).toString();
					}
				}
				formatType = currentType;
				switch (sections.length)
				{
					case 1:
						format = sections[0];
						break;
					case 2:
						format = new StringBuilder(String.valueOf(sections[0])).append(";").append(sections[1]).toString();
						break;
					case 3:
						format = new StringBuilder(String.valueOf(sections[0])).append(";").append(sections[1]).append(";")
								.append(sections[2]).toString();
						break;
					case 4:
						format = new StringBuilder(String.valueOf(sections[0])).append(";").append(sections[1]).append(";")
								.append(sections[2]).append(";").append(sections[3]).toString();
						break;
					default:
						break;
				}
			}
			else
			{
				// no stored format: derive one from the displayed text
				formatType = 1;
				if (sampleText != null)
				{
					sampleText = sampleText.trim();
				}
				// Plain text without a point has no decimals to remove.
				if (sampleText == null || sampleText.indexOf(46) == -1)
				{
					return;
				}
				if (sampleText.contains("E"))
				{
					// Here decimals counts the digits between the point and the 'E'. A count of 3,
					// as in "1.234E+05", gives "0.00E+00". A count of 2 gives "0.0E+00", and a
					// count of 1 gives "0E+00".
					int decimals = sampleText.indexOf(69) - sampleText.indexOf(46) - 1;
					int count = decimals > 10 ? 10 : decimals;
					if (count == 1)
					{
						buffer.append("0E+00");
					}
					else if (count != 2)
					{
						buffer.append("0.0E+00");
						int insertAt = sampleText.indexOf(46) + 1;
						int extra = count - 2;
						while (extra-- > 0)
						{
							// insert(int, int) inserts the digit 0 as text.
							buffer.insert(insertAt, 0);
						}
					}
					else
					{
						buffer.append("0.0E+00");
					}
				}
				else
				{
					if (sampleText.indexOf(46) == -1)
					{
						return;
					}
					// The point is included in decimals. So "12.345" gives 4 and becomes "0.00_ ",
					// and "1.5" gives 2 and becomes "0_ ".
					int decimals = sampleText.length() - sampleText.indexOf(46);
					int count = decimals > 10 ? 10 : decimals;
					if (count != 2)
					{
						buffer.append("0.");
						for (int n = 0; n < count - 2; n++)
						{
							buffer.append("0");
						}
						buffer.append("_ ");
					}
					else
					{
						buffer.append("0_ ");
					}
				}
				format = buffer.toString();
			}
		}
		String undoName = null;
		ChartEditAction editAction = null;
		if (fillMode != 6 && fillMode != 5 && fillMode != 20 && fillMode != 19 && fillMode != 33)
		{
			if (fillMode == 32)
			{
				undoName = "\u6570\u636e\u6807\u7b7e\u683c\u5f0f";
				editAction = ChartActions.createUndoAction(control);
				int handle = control.getHandleSize();
				int labelIndex = ((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1);
				int record = CommonKit.getChartAttribute(control.document, control.chartIndex, 851968, labelIndex, 25);
				// The type is written first, and the code is written onto the record that write
				// returns, so both end up in one record. That record is then stored as attribute
				// 25 of the label.
				int typeRecord = CommonKit.setIntAttribute(control.document, 268435485, record, -260, formatType);
				AttrTable table = control.document.getBook().getAttrTable();
				// Data label records are registered in the book's attribute table against this
				// document's id before being stored.
				int sharedType = table.registerRecord(268435485, -1, control.document.getDocId(), 268435485, typeRecord,
						control.document.getDocId());
				int codeRecord = CommonKit.setStringAttribute(control.document, 268435485, sharedType, 124, format);
				int sharedCode = table.registerRecord(268435485, -1, control.document.getDocId(), 268435485, codeRecord,
						control.document.getDocId());
				CommonKit.setChartAttribute(control.document, control.chartIndex, 851968, labelIndex, 25, sharedCode);
				int flags = CommonKit.setFlag(
						CommonKit.getChartAttribute(control.document, control.chartIndex, 851968, labelIndex, -172), false, 1);
				CommonKit.setChartAttribute(control.document, control.chartIndex, 851968, labelIndex, -172, flags);
			}
			else if (fillMode == 17)
			{
				undoName = "\u6570\u636e\u6807\u7b7e\u683c\u5f0f";
				editAction = ChartActions.createUndoAction(control);
				int seriesIndex = (control.getHandleSize() >> 16) - 1;
				int record = CommonKit.getChartAttribute(control.document, control.chartIndex, 655360, seriesIndex, 25);
				int typeRecord = CommonKit.setIntAttribute(control.document, 268435485, record, -260, formatType);
				// The code is chained onto the record returned by the type write, as with data
				// labels.
				int codeRecord = CommonKit.setStringAttribute(control.document, 268435485, typeRecord, 124, format);
				CommonKit.setChartAttribute(control.document, control.chartIndex, 655360, seriesIndex, 25, codeRecord);
				// points of the series drop their own formats
				int[] points = ChartUtil.getPointIndexes(control.document, control.chartIndex, seriesIndex);
				if (points != null)
				{
					int length = points.length;
					for (int n = 0; n < length; n++)
					{
						// Attributes 25 and -177 are reset on every point of the series before the
						// series-level marker -175 is set to 0.
						ChartUtil.resetPointAttribute(control.document, control.chartIndex, 327680, points[n], -1, 25, true);
						ChartUtil.resetPointAttribute(control.document, control.chartIndex, 327680, points[n], -1, -177, true);
					}
				}
				CommonKit.setChartAttribute(control.document, control.chartIndex, 655360, seriesIndex, -175, 0);
			}
			else if (fillMode == 18)
			{
				undoName = "\u6570\u636e\u6807\u7b7e\u683c\u5f0f";
				editAction = ChartActions.createUndoAction(control);
				int handle = control.getHandleSize();
				int pointIndex = ((handle >> 16) - 1 << 16) + ((handle & 0xffff) - 1);
				int record = CommonKit.getChartAttribute(control.document, control.chartIndex, 327680, pointIndex, 25);
				int typeRecord = CommonKit.setIntAttribute(control.document, 268435485, record, -260, formatType);
				int codeRecord = CommonKit.setStringAttribute(control.document, 268435485, typeRecord, 124, format);
				CommonKit.setChartAttribute(control.document, control.chartIndex, 327680, pointIndex, 25, codeRecord);
				CommonKit.setChartAttribute(control.document, control.chartIndex, 327680, pointIndex, -177, 0);
			}
		}
		else
		{
			undoName = ChartDialogLabels.texts[3];
			editAction = ChartActions.createUndoAction(control);
			int axisIndex;
			if (fillMode == 6)
			{
				axisIndex = 0;
			}
			else if (fillMode == 5)
			{
				axisIndex = 1;
			}
			else if (fillMode == 20)
			{
				axisIndex = 2;
			}
			else if (fillMode == 33)
			{
				axisIndex = 4;
			}
			else
			{
				axisIndex = 3;
			}
			int record = CommonKit.getChartAttribute(control.document, control.chartIndex, 131072, axisIndex, 25);
			int typeRecord = CommonKit.setIntAttribute(control.document, 268435485, record, -260, formatType);
			int codeRecord = CommonKit.setStringAttribute(control.document, 268435485, typeRecord, 124, format);
			CommonKit.setChartAttribute(control.document, control.chartIndex, 131072, axisIndex, 25, codeRecord);
			// Besides the new format record, bit 4 of axis attribute -190 is cleared.
			int flags = CommonKit.setFlag(
					CommonKit.getChartAttribute(control.document, control.chartIndex, 131072, axisIndex, -190), false, 4);
			CommonKit.setChartAttribute(control.document, control.chartIndex, 131072, axisIndex, -190, flags);
		}
		SpreadsheetView view = control.document.getBook().getSheetView();
		// A chart held by an ObjectMediatorHub that is not detached commits through ChartHelper.
		// Any other chart goes through the formula path at the sheet's selected cell.
		if (control.getParent() instanceof ObjectMediatorHub && !control.isDetached())
		{
			ChartHelper.commitChartEdit(control.getSurface(), control.getOwnerObject(), editAction, undoName);
		}
		else
		{
			SheetFormulaUtil.applyFormula(control.getSurface(), editAction, undoName, view.getSelectedRow(),
					view.getSelectedColumn(), true, true, true);
		}
		// After the commit the chart is marked modified, reset and repacked before the command
		// runs and the repaints happen.
		CommonKit.setModified(control.document, control.chartIndex, true);
		control.resetState3();
		control.setSnapping(true);
		control.pack();
		executeCommand(control);
		// Task panel 67 is rebuilt only when it is an ObjectTaskPane.
		ITaskPanel panel = control.getSurface().getTaskPanes().getPanel(67);
		if (panel != null && panel instanceof ObjectTaskPane)
		{
			((ObjectTaskPane) panel).rebuildPanels();
		}
		control.repaint();
		ChartHelper.repaintCharts(control.getSurface(), view, false);
		control.document.getBook().fireDocumentChanged();
	}

	/**
	 * Returns an editable style set for the given record. The array is cloned, so changes to the
	 * set do not reach the table's stored array. A missing record gives an empty set.
	 */
	private static AttributeSet2 readStyleCopy(int index, AttrTable at)
	{
		short[] attrs = at.getAttrArray(268435470, index);
		AttributeSet2 set;
		if (attrs == null)
		{
			set = new AttributeSet2();
		}
		else
		{
			short[] copy = attrs.clone();
			set = new AttributeSet2(copy);
		}
		return set;
	}

	/**
	 * Finds or adds the set's attributes in the table, registers that record for the given index,
	 * and returns the registered record index.
	 */
	public static int findRecordIndex(AttributeSet2 set, AttrTable at, int index)
	{
		return at.registerRecord(268435470, -1, index, 268435470, at.findOrAdd(set.getAttributes(null), 268435470), index);
	}

	/**
	 * Each wrapper passes one value to applyFormat and fills the other parameters with -1.0F, -1,
	 * false or null.
	 */
	public static void applyFormatText(ChartControl control, String text, int mode)
	{
		applyFormat(control, text, -1.0F, false, -1, null, mode);
	}

	public static void applyFormatSize(ChartControl control, float size, int mode)
	{
		applyFormat(control, null, size, false, -1, null, mode);
	}

	public static void applyFormatFlag(ChartControl control, boolean flag, int mode)
	{
		applyFormat(control, null, -1.0F, flag, -1, null, mode);
	}

	public static void applyFormatColor(ChartControl control, int index, Color color, int mode)
	{
		applyFormat(control, null, -1.0F, false, index, color, mode);
	}

	public static void applyFormatIndex(ChartControl control, int index, int mode)
	{
		applyFormat(control, null, -1.0F, false, index, null, mode);
	}
}
