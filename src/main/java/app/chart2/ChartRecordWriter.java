/*
 * Serializes the series part of one chart object into a DataStream as tagged binary records, most
 * of them a short id, a short payload size and the payload. writeSeries drives the work: a group
 * header for series 0, the plot layout, per-item records from writeSeriesItem, the frame records
 * of writeDataLabels and the chart body through ChartWriter, then the same again for series 1 when
 * collectSeriesGroups returns true. The ChartObjectCodec taken from chartContext is shared state:
 * writeLayout stores plot and inner rectangles on it, and the style writers consult its theme and
 * needsRich flags. writeLineFormat leaves marker state in three fields that writeSeriesItem reads
 * afterwards.
 */
package app.chart2;

import emo.chart.control.AxisDescriptor;
import emo.chart.control.AuxHandleSet;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.CommonKit;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.doors.DoorData;

import app.core.io.DataStream;
import app.attrs.StyleUtil;
import app.chart.data.ChartUtil;
import chart.render.BitFields;
import chart.render.Dimensions;
import app.office.color.BitFlags;
import app.format2.IntList;
import app.attr.AdjustAttr;
import app.chart.style2.CharacterStyle;
import app.numfmt.DateFormatter;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Calendar;

public class ChartRecordWriter {
	private DoorData document;
	/**
	 * Index of the chart object inside document; most CommonKit lookups in this class are keyed by
	 * it.
	 */
	private int objectIndex;
	/**
	 * Series index of the writeSeries call in progress; writeLayout writes it and writeStyleRecord
	 * collects groups for it. After writeSeries(0) recurses, it is left at 1.
	 */
	private int seriesIndex;
	private CellData chartContext;
	private DataStream output;
	/**
	 * Created lazily by the first method that needs a nested record, then reused for every later
	 * one.
	 */
	private ChartRecordWriter2 subWriter;
	private ChartObjectCodec drawState;
	/**
	 * pendingIndex, hasStartMarker and hasEndMarker are set by writeLineFormat and read by the
	 * extension block at the end of writeSeriesItem. pendingIndex is -2 after the early-return
	 * layout, -1 when no axis base unit applies, otherwise that base unit.
	 */
	private int pendingIndex;
	private boolean hasStartMarker;
	private boolean hasEndMarker;

	public ChartRecordWriter(DataStream output, DoorData document, int objectIndex, CellData chartContext) {
		this.output = output;
		this.document = document;
		this.objectIndex = objectIndex;
		this.chartContext = chartContext;
		// The codec is fetched once here, so every later write goes through this same instance and
		// sees the state earlier writes left on it.
		drawState = chartContext.getCodec();
	}

	/**
	 * Writes one series block. values is handed unchanged to ChartWriter.writeChart for each
	 * collected group; the recursive call for series 1 passes null.
	 */
	protected void writeSeries(int seriesIndex, double[] values) throws IOException {
		this.seriesIndex = seriesIndex;

		// collectSeriesGroups fills seriesInfo with pairs of entries, the second of each pair
		// being used below as an object type; its result hasAxis decides the header count and
		// whether series 1 is written afterwards.
		IntList seriesInfo = new IntList();
		boolean hasAxis = drawState.collectSeriesGroups(seriesInfo, seriesIndex);

		// Only series 0 writes this header; its last short counts the series blocks that follow: 2
		// when writeSeries(1) will run, otherwise 1.
		if (seriesIndex == 0) {
			output.writeShort(0x1046);
			output.writeShort(2);
			if (hasAxis) {
				output.writeShort(2);
			} else {
				output.writeShort(1);
			}
		}

		writeLayout();
		boolean hasValueAxis = false;
		// hasValueAxis is computed only for series 0 and only when chart attribute 59 reads -1.
		// The upper 16 bits of attribute 16209 give the chart type, the lower 16 the format:
		// 0x00020006 gives type 2, format 6, which shouldShowLabel accepts.
		if (seriesIndex == 0 && CommonKit.read(document, objectIndex, 196608, 59) == -1) {
			int objType = CommonKit.read(document, objectIndex, 196608, 16209);
			int chartType = objType >> 16;
			int format = objType & 0xffff;
			hasValueAxis = shouldShowLabel(chartType, format);
		}

		if (seriesInfo.size() != 0) {
			int objType = CommonKit.read(document, objectIndex, 196608, 16209);
			// With at least one pair collected, the first pair's type replaces the chart-level
			// type read just above.
			if (seriesInfo.size() >= 2) {
				objType = seriesInfo.get(1);
			}

			// Records on the shared codec that a type-3 group appears while hasAxis holds.
			if (objType >> 16 == 3 && hasAxis) {
				drawState.secondaryAxisMarked = true;
			}

			// All item records are skipped when exactly one pair was collected and its type is 3
			// or 6; any other count or type writes them.
			if ((seriesInfo.size() != 2 || (objType >> 16 != 3 && objType >> 16 != 6))) {
				int plotFlags = CommonKit.read(document, objectIndex, 196608, -197);
				int[] dataIds = ChartUtil.getDataIds(document, objectIndex);
				// isPie can only be true when exactly one pair was collected and its type is 4 or
				// 8.
				boolean isPie = seriesInfo.size() == 2 && (objType >> 16 == 4 || objType >> 16 == 8);
				// Items come two per series: series 0 writes items 0 and 1, series 1 writes 2 and
				// 3. The sty argument is true when dataIds lists the item and plotFlags has flag 4
				// + 2*seriesIndex (5 + 2*seriesIndex for the second item), or, for the first item
				// only, when a pair of type 7 was collected. The non-short-circuit & and | always
				// evaluate both operands.
				writeSeriesItem(2 * seriesIndex, hasValueAxis,
					((BitFlags.indexOf(dataIds, 2 * seriesIndex) != -1) & BitFlags.isSet(plotFlags, 4 + 2 * seriesIndex))
						| ((seriesInfo.size() >= 2) && (objType >> 16 == 7)),
					isPie, objType);
				writeSeriesItem(2 * seriesIndex + 1, hasValueAxis, ((BitFlags.indexOf(dataIds, 2 * seriesIndex + 1) != -1) & BitFlags.isSet(plotFlags, 5 + 2 * seriesIndex)), isPie, objType);

				// Item 4 is added for types 0, 2, 10, 11 and 12 with subtype 6, type 5 with
				// subtype above 2, and every type-13 chart. Subtype here is only the low 4 bits,
				// so 0x00000016 gives type 0, subtype 6 and writes item 4.
				int groupType = objType >> 16;
				int subType = objType & 0xf;
				if ((((groupType == 0) || (groupType == 2) || (groupType == 10) || (groupType == 11) || (groupType == 12)) && subType == 6) || (groupType == 5 && subType > 2) || groupType == 13) {
					writeSeriesItem(4, hasValueAxis, ((BitFlags.indexOf(dataIds, 4) != -1) & BitFlags.isSet(plotFlags, 9)), isPie, objType);
				}

				// Each id found in getExtraIds becomes a nested record of kind 3 written by
				// subWriter; its last argument is 0 when attribute -186 of the 786432 group reads
				// 0, and 1 for any other value, including -1.
				int[] seriesExtraIds = ChartUtil.getExtraIds(document, objectIndex);
				if (BitFlags.indexOf(seriesExtraIds, 2 * seriesIndex + 1) != -1) {
					if (subWriter == null) {
						subWriter = new ChartRecordWriter2(output, document, objectIndex, chartContext);
					}

					int isVisible = CommonKit.read(document, objectIndex, 786432, 2 * seriesIndex + 1, -186) == 0 ? 0 : 1;
					subWriter.write(3, 2 * seriesIndex + 1, isVisible);
				}

				if (BitFlags.indexOf(seriesExtraIds, 2 * seriesIndex + 2) != -1) {
					if (subWriter == null) {
						subWriter = new ChartRecordWriter2(output, document, objectIndex, chartContext);
					}
					int isVisible = CommonKit.read(document, objectIndex, 786432, 2 * seriesIndex + 2, -186) == 0 ? 0 : 1;
					subWriter.write(3, 2 * seriesIndex + 2, isVisible);
				}

				if (BitFlags.indexOf(seriesExtraIds, 2 * seriesIndex + 9) != -1) {
					if (subWriter == null) {
						subWriter = new ChartRecordWriter2(output, document, objectIndex, chartContext);
					}

					int isVisible = CommonKit.read(document, objectIndex, 786432, 2 * seriesIndex + 3, -186) == 0 ? 0 : 1;
					subWriter.write(3, 2 * seriesIndex + 9, isVisible);
				}
			}
		}

		// The frame records are written once, inside the series 0 block, after its items.
		if (seriesIndex == 0) {
			writeDataLabels();
		}

		// Each pair becomes one writeChart call: the group entry is negated and decremented (entry
		// 0 becomes -1, entry 3 becomes -4), the paired type follows, and the mode is 0x3a for
		// series 0 and 0x3b otherwise.
		int mode = seriesIndex == 0 ? 0x3a : 0x3b;
		ChartWriter chartWriter = new ChartWriter(output, document, objectIndex, chartContext);
		if (null != seriesInfo && seriesInfo.size() > 0) {
			int len = seriesInfo.size();
			for (int i = 0; i < len; i += 2) {
				chartWriter.writeChart(-seriesInfo.get(i) - 1, seriesInfo.get(i + 1), mode, values);
			}
		}

		drawState.writeEnd(output, false);

		// Recursion is one level deep: the nested call has seriesIndex 1 and cannot reach this
		// branch again.
		if (seriesIndex == 0 && hasAxis) {
			writeSeries(1, null);
		}
	}

	/**
	 * Writes the layout record for the current series and, as a side effect, stores plot and inner
	 * rectangles on the codec as fractions of the chart. Boxes are written in units of 1/4000 of
	 * the chart size, so a relative x of 0.25 becomes 1000.
	 */
	private void writeLayout() throws IOException {
		output.writeShort(0x1041);
		output.writeShort(18);
		output.writeShort(seriesIndex);

		// Attributes 16211-16214 hold the relative box; when all four read -1 the second set
		// 16662-16665 is tried, and isInner is true only when that second set is fully present.
		float relX = CommonKit.getFloatAttr(document, objectIndex, 262144, 16211);
		float relY = CommonKit.getFloatAttr(document, objectIndex, 262144, 16212);
		float relWidth = CommonKit.getFloatAttr(document, objectIndex, 262144, 16213);
		float relHeight = CommonKit.getFloatAttr(document, objectIndex, 262144, 16214);

		boolean isInner = false;

		if (relX == -1 && relY == -1 && relWidth == -1 && relHeight == -1) {
			relX = CommonKit.getFloatAttr(document, objectIndex, 262144, 16662);
			relY = CommonKit.getFloatAttr(document, objectIndex, 262144, 16663);
			relWidth = CommonKit.getFloatAttr(document, objectIndex, 262144, 16664);
			relHeight = CommonKit.getFloatAttr(document, objectIndex, 262144, 16665);
			isInner = relX != -1 && relY != -1 && relWidth != -1 && relHeight != -1;
		}

		int[] layBoxs = new int[4];
		// Adding 1 and comparing with 0.001 accepts any value above about -0.999, which rules out
		// the -1 marker. Negative x and y are clamped to 0, width and height are not. If any of
		// the four is unset the box stays all zeros.
		if ((relX + 1) > 0.001 && (relY + 1) > 0.001 && (relWidth + 1) > 0.001 && (relHeight + 1) > 0.001) {
			if (relX < 0) relX = 0;
			if (relY < 0) relY = 0;

			layBoxs[0] = (int) (relX * 4000);
			layBoxs[1] = (int) (relY * 4000);
			layBoxs[2] = (int) (relWidth * 4000);
			layBoxs[3] = (int) (relHeight * 4000);
		}

		ChartControl chartCtrl = drawState.resolveTextStyle();
		// ll, rr, tt and bb are margins in the same 1/4000 units. For the second attribute set
		// only bb and ll are set, and negative: a label height of 30 on a 600-high chart gives bb
		// = -30*4000/600 = -200. Integer division truncates toward zero.
		int ll = 0;
		int rr = 0;
		int tt = 0;
		int bb = 0;
		if (null != chartCtrl) {
			AuxHandleSet handleSet = chartCtrl.getAuxHandles();
			if (handleSet != null) {
				int sizeAxX = chartCtrl.getChartWidth();
				int sizeAxY = chartCtrl.getChartHeight();

				if (isInner) {
					if (sizeAxX > 0 && sizeAxY > 0) {
						AxisDescriptor yAxis = handleSet.getYAxis();
						if (null != yAxis) {
							bb = -yAxis.getLabelHeight() * 4000 / sizeAxY;
						}

						AxisDescriptor xAxis = handleSet.getXAxis();
						if (null != xAxis) {
							ll = -xAxis.getLabelWidth() * 4000 / sizeAxX;
						}

						Rectangle rect = handleSet.getLabelBounds();
						if (null != rect) {
							// The label rectangle height is subtracted in floating point and the
							// result truncated, so bb only grows more negative here.
							bb = (int) (bb - rect.getHeight() * 4000.0 / sizeAxY);
						}
					}
				} else {
					// Otherwise all four margins come from the handle set's margin dimensions,
					// scaled the same way; a chart width or height of 0 leaves them at 0 instead
					// of dividing by zero.
					Dimensions margin = handleSet.getMargin();
					if (margin != null && sizeAxX > 0 && sizeAxY > 0) {
						ll = margin.getLeft() * 4000 / sizeAxX;
						rr = margin.getRight() * 4000 / sizeAxX;
						tt = margin.getTop() * 4000 / sizeAxY;
						bb = margin.getBottom() * 4000 / sizeAxY;
					}
				}
			}
		}

		// Still unset after both attribute sets: the box is taken from the chart control's live
		// plot bounds as fractions of the chart size. It is accepted only with positive width and
		// height, x + w at most 1 and y + h at most 1.01; otherwise layBoxs stays zero and the
		// codec rectangles are left as they were.
		if (relX == -1 && relY == -1 && relWidth == -1 && relHeight == -1) {
			if (null != chartCtrl) {
				int sizeAxX = chartCtrl.getChartWidth();
				int sizeAxY = chartCtrl.getChartHeight();
				AuxHandleSet handleSet = chartCtrl.getAuxHandles();

				if (sizeAxX > 0 && sizeAxY > 0 && handleSet != null) {
					float x = (float) handleSet.getPlotX() * 1 / sizeAxX;
					float y = (float) handleSet.getPlotY() * 1 / sizeAxY;
					float w = (float) handleSet.getPlotWidth() * 1 / sizeAxX;
					float h = (float) handleSet.getPlotHeight() * 1 / sizeAxY;
					if (w > 0 && h > 0 && (w + x <= 1.000) && (h + y <= 1.010)) {
						layBoxs[0] = (int) (x * 4000);
						layBoxs[1] = (int) (y * 4000);
						layBoxs[2] = (int) (w * 4000);
						layBoxs[3] = (int) (h * 4000);

						drawState.plotPosition = new float[] { x, y };
						drawState.plotSize = new double[] { w, h };
						// Without margins the inner rectangle comes from the handle set's inner
						// plot bounds, and is left unchanged when there are none; with margins it
						// is the plot box shrunk by them.
						if (ll == 0 && rr == 0 && tt == 0 && bb == 0) {
							Rectangle r2 = handleSet.getInnerPlotBounds();
							if (null != r2) {
								float x2 = (float) r2.x * 1 / sizeAxX;
								float y2 = (float) r2.y * 1 / sizeAxY;
								float w2 = (float) r2.width * 1 / sizeAxX;
								float h2 = (float) r2.height * 1 / sizeAxY;
								drawState.innerPosition = new float[] { x2, y2 };
								drawState.innerSize = new double[] { w2, h2 };
							}
						} else {
							drawState.innerPosition = new float[] { x + (float) ll / 4000, y + (float) tt / 4000 };
							drawState.innerSize = new double[] { w - (float) (ll + rr) / 4000, h - (float) (tt + bb) / 4000 };
						}
					}
				}
			}
		} else {
			// With the second attribute set the box read is stored as inner and the plot box is
			// grown by the negative margins; otherwise the box read is the plot box and the inner
			// box is shrunk by the margins.
			if (isInner) {
				drawState.plotPosition = new float[] { relX + (float) ll / 4000, relY + (float) tt / 4000 };
				drawState.plotSize = new double[] { relWidth - (float) (ll + rr) / 4000, relHeight - (float) (tt + bb) / 4000 };
				drawState.innerPosition = new float[] { relX, relY };
				drawState.innerSize = new double[] { relWidth, relHeight };
			} else {
				drawState.plotPosition = new float[] { relX, relY };
				drawState.plotSize = new double[] { relWidth, relHeight };
				drawState.innerPosition = new float[] { relX + (float) ll / 4000, relY + (float) tt / 4000 };
				drawState.innerSize = new double[] { relWidth - (float) (ll + rr) / 4000, relHeight - (float) (tt + bb) / 4000 };
			}
		}

		// isInner decides which box goes first: the raw box when isInner, the margin-adjusted one
		// otherwise; the trailing record written below takes the other one.
		if (isInner) {
			output.writeInt(layBoxs[0]);
			output.writeInt(layBoxs[1]);
			output.writeInt(layBoxs[2]);
			output.writeInt(layBoxs[3]);
		} else {
			output.writeInt(layBoxs[0] + ll);
			output.writeInt(layBoxs[1] + tt);
			output.writeInt(layBoxs[2] - ll - rr);
			output.writeInt(layBoxs[3] - tt - bb);
		}
		drawState.writeEnd(output, true);

		// For series 1 the trailing record carries 16 zero bytes in place of the four coordinates.
		if (seriesIndex == 1) {
			output.writeShort(0x104f);
			output.writeShort(0x14);
			output.writeShort(0x2);
			output.writeShort(0x2);
			output.writeZeros(16);
		} else {
			output.writeShort(0x104f);
			output.writeShort(0x14);
			output.writeShort(0x2);
			output.writeShort(0x2);
			if (isInner) {
				output.writeInt(layBoxs[0] + ll);
				output.writeInt(layBoxs[1] + tt);
				output.writeInt(layBoxs[2] - ll - rr);
				output.writeInt(layBoxs[3] - tt - bb);
			} else {
				output.writeInt(layBoxs[0]);
				output.writeInt(layBoxs[1]);
				output.writeInt(layBoxs[2]);
				output.writeInt(layBoxs[3]);
			}
		}
	}

	/**
	 * Turns a day count into months or years counted from 1900, chosen by type; type 0 or a value
	 * of 0 return value unchanged. It reuses the Calendar stored in DateFormatter.calendar and
	 * leaves its fields changed.
	 */
	private int convertDateValue(int value, int type) {
		if (type == 0 || value == 0)
			return value;

		Calendar calendar = DateFormatter.calendar;
		calendar.set(Calendar.DAY_OF_YEAR, value - 1);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.YEAR, 1900);
		calendar.set(Calendar.MONTH, 0);
		// Type 1 returns months since January 1900 as (year - 1900) * 12 + month with a zero-based
		// month, so year 1902, month 2 gives 26; any other non-zero type returns whole years since
		// 1900.
		if (type == 1) {
			return (calendar.get(Calendar.YEAR) - 1900) * 12 + calendar.get(Calendar.MONTH);
		} else {
			return calendar.get(Calendar.YEAR) - 1900;
		}
	}

	/**
	 * Writes one item block: header, a line or fill format, then for sty items the marker, number
	 * format, label format and color, then the style records and an optional extension record.
	 */
	private void writeSeriesItem(int seri, boolean hasAxis, boolean sty, boolean isPie, int objType) throws IOException {
		writeSeriesHeader(seri);
		drawState.writeEnd(output, true);
		boolean hasFill = false;

		// -190 holds the flags tested here and in writeStyleRecord, -189 the flags choosing
		// between line and fill output, and sub-attribute -140 of 29 is the style mask passed to
		// writeLineFormat and writeFillFormat.
		int plotFlags = CommonKit.read(document, objectIndex, 131072, seri, -190);
		int hasImppulseLabel = CommonKit.read(document, objectIndex, 131072, seri, -189);
		int useStyle = CommonKit.read(document, objectIndex, 131072, seri, 29, -140);
		// Flag 0x8 or 0x4 in hasImppulseLabel forces a line format. Otherwise a non-sty, even,
		// non-pie item gets a line format; other items get output only when flag 0x1 is set, a
		// line for even non-pie items and a fill plus optional trendline for the rest. With none
		// of these no format is written and hasFill stays false.
		if ((hasImppulseLabel & 0x8) != 0x8 && (hasImppulseLabel & 0x4) != 0x4) {
			if (!sty && seri % 2 == 0 && !isPie) {
				writeLineFormat(seri, useStyle);
			} else if ((hasImppulseLabel & 0x1) == 0x1) {
				boolean drawLine = (seri % 2 == 0 && !isPie);

				if (drawLine) {
					writeLineFormat(seri, useStyle);
				} else {
					hasFill = true;
					writeFillFormat(seri, useStyle, objType);
					// 添加趋势线
					if (CommonKit.read(document, objectIndex, 131072, seri, 29, -138) > 0) {
						writeTrendline(seri);
					}
				}
			}
		} else {
			writeLineFormat(seri, useStyle);
		}

		// Integer.MAX_VALUE from getItemAttr is treated below as "not given" and is resolved only
		// for sty items; non-sty items keep the raw value.
		int subIdx = CommonKit.getItemAttr(document, objectIndex, 131072, seri, 10, false);
		if (sty) {
			int markerSize = CommonKit.read(document, objectIndex, 131072, seri, 26, -148);
			// The marker record is skipped when a fill format was written; both branches of the
			// size test write the value of markerSize.
			if (!hasFill) {
				output.writeShort(2134);
				output.writeShort(0x0c);
				output.writeInt(2134);

				if (markerSize != 100) {
					output.writeShort(markerSize);
				} else {
					output.writeShort(100);
				}
				output.writeShort(0x2);
				output.writeShort(BitFlags.isSet(useStyle, 5) ? 0x0 : 0x2);
				output.writeShort(0);
			}

			int colorRef = CommonKit.read(document, objectIndex, 131072, seri, 25);
			// At most one number-format record follows: the item's own format when
			// BitFlags.isSet(plotFlags, 4) is false and a reference exists, a General format when
			// there is no reference and the first formula's label item lacks adjust value 16237,
			// or, for item 0 only, the item's format when that label item's flags fail the 0x1
			// test.
			if (!BitFlags.isSet(plotFlags, 4) && colorRef != -1) {
				int sty2 = drawState.tables.getFormatIndex(CommonKit.read(document, 268435485, colorRef, 124), CommonKit.read(document, objectIndex, 131072, seri, 25, -260));
				output.writeShort(4174);
				output.writeShort(2);
				output.writeShort(sty2);
			} else if (BitFlags.isSet(hasImppulseLabel, 2) && !BitFlags.isSet(hasImppulseLabel, 16) && BitFlags.isSet(plotFlags, 4) && colorRef == -1) {
				int[] formulaIds = ChartUtil.getFormulaIds(document, objectIndex, false);
				if (null != formulaIds && formulaIds.length > 0) {
					AdjustAttr attr = ChartUtil.getLabelItem(document, objectIndex, formulaIds[0]);
					if (null != attr && ChartHelper.findAdjustValue(attr, 16237, document, objectIndex) == null) {
						output.writeShort(4174);
						output.writeShort(2);
						output.writeShort(drawState.tables.getFormatIndex("General", 0));
					}
				}
			} else if (BitFlags.isSet(plotFlags, 4) && colorRef != -1 && seri == 0) {
				int[] formulaIds = ChartUtil.getFormulaIds(document, objectIndex, false);
				if (null != formulaIds && formulaIds.length >= 1) {
					AdjustAttr attr = ChartUtil.getLabelItem(document, objectIndex, formulaIds[0]);
					if (null != attr && !BitFlags.isSet(ChartHelper.getFlags(attr), 0x1)) {
						int colorRef2 = drawState.tables.getFormatIndex(CommonKit.read(document, 268435485, colorRef, 124), CommonKit.read(document, objectIndex, 131072, seri, 25, -260));
						output.writeShort(4174);
						output.writeShort(2);
						output.writeShort(colorRef2);
					}
				}
			}

			// A missing color takes the codec's series color; if that is -1 and the codec's
			// isPresent flag is set, theme slot 5 is used for item 1, 0x21 for item 4 and 6
			// otherwise. A result still at -1 falls back to defaultColorIndex below.
			if (subIdx == Integer.MAX_VALUE) {
				subIdx = drawState.seriesColorIndex;
				if (drawState.isPresent && subIdx == -1) {
					int indx = 0x6;
					if (seri == 1) {
						indx = 0x5;
					} else if (seri == 4) {
						indx = 0x21;
					}
					subIdx = drawState.getThemeColorIndex(indx);
				}
			}

			if (subIdx == -1) {
				subIdx = drawState.defaultColorIndex;
			}

			writeLabelFormat(seri, hasImppulseLabel, subIdx);
			writeForeColorIndex(subIdx, seri);
		}

		// Style records 0, 1 and 2 are always attempted, though 1 and 2 may write nothing; record
		// 3 is added only with hasAxis and never for item 4.
		writeStyleRecord(seri, 0);
		writeStyleRecord(seri, 1);
		writeStyleRecord(seri, 2);

		if (hasAxis && seri != 4) {
			writeStyleRecord(seri, 3);
		}

		// A failed color registration is printed and ignored, so the rest of the item block is
		// still written.
		if (null != drawState.writer && subIdx != -1 && subIdx != Integer.MAX_VALUE) {
			try {
				drawState.writer.recordColorIndex(131072, seri, subIdx, -1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The extension record is considered only for items 0, 2 and 4 without a fill, and it
		// reads the marker fields as the latest writeLineFormat call left them.
		if (seri == 0 || seri == 2 || seri == 4) {
			if (!hasFill) {
				if (pendingIndex > -1 || hasStartMarker || hasEndMarker) {
					output.writeShort(2206);
					int strtPos = output.available();
					// output.available() before the length is kept as the offset to patch. len
					// starts at 0x18 and grows by 16 per start or end marker and by 6 for a
					// pending index: all three give 24 + 16 + 16 + 6 = 62, and the field at
					// strtPos + 14 becomes 42.
					int len = 0x18;
					output.writeShort(len);
					output.writeShort(2206);
					output.writeZeros(10);
					output.writeInt(len - 20);
					output.writeShort(0);
					output.writeShort(4);
					if (hasStartMarker) {
						len += 0x10;
						output.writeShort(3);
						output.writeShort(83);
						output.writeInt(0);
						output.writeInt(0);
						output.writeInt(1072693248);
					}
					if (hasEndMarker) {
						len += 0x10;
						output.writeShort(3);
						output.writeShort(84);
						output.writeInt(0);
						output.writeInt(0);
						output.writeInt(1072693248);
					}
					if (pendingIndex > -1) {
						len += 6;
						output.writeShort(6);
						output.writeShort(95);
						output.writeShort(96 + pendingIndex);
					}
					output.writeInt(0);

					// patch the lengths once the optional entries are known
					output.writeIntAt(strtPos, len);
					output.writeShortAt(strtPos + 14, len - 20);
				} else {
					// Without markers or a pending index, a fixed extension is written only when
					// BitFlags.isSet(useStyle, 5) holds.
					boolean flag = BitFlags.isSet(useStyle, 5);
					if (flag) {
						output.writeShort(2206);
						output.writeShort(0x20);

						output.writeShort(2206);
						output.writeZeros(10);
						output.writeInt(12);
						output.writeShort(0);
						output.writeShort(4);
						output.writeShort(4);
						output.writeShort(81);
						output.writeInt(1);
						output.writeInt(0);
					}
				}
			}
		}

		drawState.writeEnd(output, false);
	}

	/**
	 * Writes a fixed 30-byte record: three mapped flag bytes, a constant byte, an RGB triple, 17
	 * zero bytes, then three shorts for flags, color index and angle. plotFlags here is the item's
	 * -189 attribute passed by writeSeriesItem.
	 */
	private void writeLabelFormat(int seri, int plotFlags, int useColorSchemeIdx) throws IOException {
		output.writeShort(0x101e);
		output.writeShort(30);

		// Each nibble at 0xF0, 0xF00 and 0xF000 maps to one byte: its lowest flag alone gives 0,
		// the second 2, the third 1, and anything else, zero or several flags included, gives 3.
		// Example: plotFlags 0x0420 gives bytes 2, 1 and 3.
		int triangulation = plotFlags & 240;
		int nSurfaceStyle = plotFlags & 3840;
		int z_axis = plotFlags & 61440;
		if (triangulation == 0x10) {
			output.writeByte(0);
		} else if (triangulation == 0x20) {
			output.writeByte(2);
		} else if (triangulation == 0x40) {
			output.writeByte(1);
		} else {
			output.writeByte(3);
		}

		if (nSurfaceStyle == 0x100) {
			output.writeByte(0);
		} else if (nSurfaceStyle == 0x200) {
			output.writeByte(2);
		} else if (nSurfaceStyle == 0x400) {
			output.writeByte(1);
		} else {
			output.writeByte(3);
		}

		if (z_axis == 0x1000) {
			output.writeByte(0);
		} else if (z_axis == 0x2000) {
			output.writeByte(2);
		} else if (z_axis == 0x4000) {
			output.writeByte(1);
		} else {
			output.writeByte(3);
		}

		output.writeByte(1);
		// dwBackColor collects flags; 1 is set when no foreground color was found, and then the
		// RGB bytes are zero and the color index written is 77.
		int dwBackColor = 0;
		Color foreColor = null;
		if (useColorSchemeIdx != -1) {
			CharacterStyle style = StyleUtil.getColorStyle(useColorSchemeIdx, document.getBinder().getColorScheme());
			if (null != style) {
				foreColor = style.getForeground();
			}
		}

		if (null != foreColor) {
			output.writeByte(foreColor.getRed());
			output.writeByte(foreColor.getGreen());
			output.writeByte(foreColor.getBlue());
		} else {
			output.writeZeros(3);
			dwBackColor = 1;
		}

		output.writeZeros(17); // 跳过

		// A negative angle r becomes 90 - r, so -30 is written as 120; an angle of 90 sets flag
		// 0x8. For other angles, attribute -256 equal to 1 sets flag 4 and replaces the angle with
		// 255.
		int rot = CommonKit.read(document, objectIndex, 131072, seri, 26, -255);
		int s;
		if (rot < 0) {
			s = 90 - rot;
		} else {
			s = rot;
		}

		if (s == 90) {
			dwBackColor |= 0x8;
		} else if (s == -90) {
			dwBackColor |= 0x10;
		} else {
			int method = CommonKit.read(document, objectIndex, 131072, seri, 26, -256);
			if (method == 1) {
				dwBackColor |= 4;
				s = 255;
			}
		}

		// Attribute -149 equal to 1 adds flag 0x20 whatever the angle.
		int method = CommonKit.read(document, objectIndex, 131072, seri, 26, -149);
		if (method == 1) {
			dwBackColor |= 0x20;
		}

		output.writeShort(dwBackColor);
		if (null == foreColor) {
			output.writeShort(77);
		} else {
			// Palette index 0x3f from the lookup is written as 8 instead.
			int color = drawState.tables.getColorIndex(foreColor.getRGB());
			if (color == 0x3f) {
				output.writeShort(8);
			} else {
				output.writeShort(color);
			}
		}
		output.writeShort(s);
	}

	/**
	 * Writes a color-index record unless the codec cannot map the color. The item attribute -188
	 * wins; when it is Integer.MAX_VALUE the chart-level -194 is used, and only whether it is zero
	 * reaches the codec.
	 */
	private void writeForeColorIndex(int foreColorIdx, int seri) throws IOException {
		int foreIdx = CommonKit.getItemAttr(document, objectIndex, 131072, seri, -188, false);
		if (foreIdx == Integer.MAX_VALUE) {
			foreIdx = CommonKit.read(document, objectIndex, 196608, -194);
		}

		int foreIdxAuto = foreIdx == 0 ? 0 : 1;
		int nColr2 = drawState.getColorIndex(foreColorIdx, foreIdxAuto);
		// -1 from the codec means no record at all, not even the header.
		if (nColr2 == -1) return;

		output.writeShort(0x1026);
		output.writeShort(2);
		output.writeShort(nColr2);
	}

	/**
	 * Writes style record kind stype for item seri; each starts with the shorts 0x1021, 2 and
	 * stype, and the offset after them is registered with drawState.writer before the style bytes.
	 * Kinds 1 and 2 write nothing when the item's -190 flags lack 0x02 or 0x40.
	 */
	private void writeStyleRecord(int seri, int stype) throws IOException {
		if (stype == 0) {
			int styleId = CommonKit.read(document, objectIndex, 131072, seri, 70);
			int usetheme = CommonKit.read(document, 268435487, styleId, -155);

			byte[] arr = null;
			// With theme defaults, meaning codec isPresent and style flag -155 at -1 or 0, the
			// color comes from the chart type's theme slot: 5 for items 1 and 3, 0x21 for item 4,
			// 6 otherwise.
			if (drawState.isPresent && (usetheme == -1 || usetheme == 0)) {
				int indx = 0x6;
				if (seri == 1 || seri == 3) {
					indx = 0x5;
				} else if (seri == 4) {
					indx = 0x21;
				}

				Color color = BitFields.getBorderColor(drawState.chartType, indx);
				IntList seriesInfo = new IntList();
				// Groups are recollected for the current series; for item 3, a first pair of type
				// 7 passes a null color to the encoder.
				drawState.collectSeriesGroups(seriesInfo, seriesIndex);
				if (seri == 3 && (seriesInfo.get(1) >> 16) == 7) {
					color = null;
				}

				int alpha = BitFields.getFillAlpha(drawState.chartType, indx);
				arr = drawState.encodeColorFill(0, color, alpha);
			} else {
				arr = drawState.encodeLineStyle(styleId, 0, -1, 0);
			}

			int plotFlags = CommonKit.read(document, objectIndex, 196608, -197);
			// The chart-level flag for this item is 0x10 shifted by seri, doubled for item 4:
			// items 0 to 3 test 0x10, 0x20, 0x40 and 0x80, item 4 tests 0x200. Set, it ORs 4 into
			// byte 12 of the encoded style; clear, it writes 5 into byte 8, so the array needs at
			// least 13 bytes.
			int dwFlag = (int) Math.pow(2, seri) * 0x10;
			if (seri == 4) dwFlag *= 2;

			if ((plotFlags & dwFlag) == dwFlag) {
				arr[12] |= 4;
			} else {
				arr[8] = 5;
			}

			output.writeShort(0x1021);
			output.writeShort(2);
			output.writeShort(stype);
			drawState.writer.setTxPrStart(output.available());
			output.writeBytes(arr);
			if (drawState.needsRich) {
				drawState.writer.writeShapeProperties(131072, -1, styleId, 0, false);
			}
		} else if (stype == 1) {
			int plotFlags = CommonKit.read(document, objectIndex, 131072, seri, -190);
			if ((plotFlags & 0x02) == 0) return;

			int styleId = CommonKit.read(document, objectIndex, 131072, seri, 71);
			int usetheme = CommonKit.read(document, 268435487, styleId, -155);

			output.writeShort(0x1021);
			output.writeShort(2);
			output.writeShort(stype);
			drawState.writer.setTxPrStart(output.available());
			if (drawState.isPresent && (usetheme == -1 || usetheme == 0)) {
				Paint paint = BitFields.getBorderColor(drawState.chartType, 0x0b);
				if (paint instanceof Color) {
					output.writeBytes(drawState.encodeColorFill(0, (Color) paint, 1));
				} else if (paint instanceof MultiStopGradientPaint) {
					output.writeBytes(drawState.encodeColorFill(0, ((MultiStopGradientPaint) paint).getColors()[0], 1));
					// Only the first gradient stop is written inline; setting needsRich makes
					// this and later style records also emit style references through the writer.
					drawState.needsRich = true;
					drawState.writer.setOutlinePaint(paint);
				} else {
					byte[] arr = drawState.encodeLineStyle(styleId, 0, -1, 0);
					output.writeBytes(arr);
				}
			} else {
				byte[] arr = drawState.encodeLineStyle(styleId, 0, -1, 0);
				output.writeBytes(arr);
			}

			if (drawState.needsRich) {
				drawState.writer.writeShapeProperties(131072, -1, styleId, 1, false);
			}
		} else if (stype == 2) {
			int plotFlags = CommonKit.read(document, objectIndex, 131072, seri, -190);
			if ((plotFlags & 0x40) == 0) return;

			int styleId = CommonKit.read(document, objectIndex, 131072, seri, 82);
			int usetheme = CommonKit.read(document, 268435487, styleId, -155);

			output.writeShort(0x1021);
			output.writeShort(2);
			output.writeShort(stype);
			drawState.writer.setTxPrStart(output.available());
			if (drawState.isPresent && (usetheme == -1 || usetheme == 0)) {
				Paint paint = BitFields.getBorderColor(drawState.chartType, 0x1f);
				if (paint instanceof Color) {
					output.writeBytes(drawState.encodeColorFill(0, (Color) paint, 1));
				} else if (paint instanceof MultiStopGradientPaint) {
					output.writeBytes(drawState.encodeColorFill(0, ((MultiStopGradientPaint) paint).getColors()[0], 1));
				} else {
					byte[] arr = drawState.encodeLineStyle(styleId, 0, -1, 0);
					output.writeBytes(arr);
				}
			} else {
				byte[] arr = drawState.encodeLineStyle(styleId, 0, -1, 0);
				output.writeBytes(arr);
			}

			if (drawState.needsRich) {
				drawState.writer.writeShapeProperties(131072, -1, styleId, 2, false);
			}
		} else if (stype == 3) {
			output.writeShort(0x1021);
			output.writeShort(2);
			output.writeShort(stype);
			drawState.writer.setTxPrStart(output.available());
			if (seri == 0) {
				// Item 0 reads chart attributes 27 for the line and 19 for the fill with theme
				// slot 0x26; when attribute 16199 is -1 a fixed fill using the palette indexes of
				// 0xC0C0C0 and black is written. Its shape properties are written even when
				// needsRich is off.
				int styleId = CommonKit.read(document, objectIndex, 262144, 27);
				int usetheme = CommonKit.read(document, 268435487, styleId, -155);
				if (drawState.isPresent && (usetheme == -1 || usetheme == 0)) {
					Color color = BitFields.getBorderColor(drawState.chartType, 0x26);
					int alpha = BitFields.getFillAlpha(drawState.chartType, 0x26);
					output.writeBytes(drawState.encodeColorFill(0, color, alpha));
				} else {
					byte[] arr = drawState.encodeLineStyle(styleId, 0, -1, 0);
					output.writeBytes(arr);
				}
				drawState.writer.setSpPrStart(output.available());

				int styleId2 = CommonKit.read(document, objectIndex, 262144, 19);
				int usetheme2 = CommonKit.read(document, 268435479, styleId2, -210);
				if (drawState.isPresent && (usetheme2 == -1 || usetheme2 == 0)) {
					Object[] arr = new Object[3];
					Paint paint = BitFields.getFillPaint(drawState.chartType, 0x26, null, arr);
					drawState.writePaint(output, paint, arr, false);
				} else if (CommonKit.getFloatAttr(document, objectIndex, 196608, 16199) == -1) {
					output.writeShort(4106);
					output.writeShort(0x10);
					output.writeInt(789516);
					output.writeZeros(4);
					output.writeInt(0x01);
					output.writeShort(drawState.tables.getColorIndex(0x00c0c0c0));
					output.writeShort(drawState.tables.getColorIndex(0x00000000));
				} else if (usetheme2 == 0 && 1 == drawState.lineMode) {
					output.writeShort(4106);
					output.writeShort(0x10);
					output.writeInt(16777215);
					output.writeInt(16777215);
					output.writeShort(0x00);
					output.writeShort(0x00);
					output.writeShort(77);
					output.writeShort(78);
				} else {
					output.writeBytes(drawState.encodeFillStyle(styleId2, 0, false));

					if (drawState.sThree) {
						drawState.writer.setLinePropStart(output.available());
						drawState.writeEmbeddedChart(output, styleId2, false);
					}
				}

				drawState.writer.writeShapeProperties(131072, styleId2, styleId, 3, true);
			} else if (seri == 1) {
				// Item 1 reads attributes 74 and 68 with theme slot 0x25; with theme flag 0 its
				// encoded line style gets byte 8 forced to 5 and byte 12 cleared.
				int styleId = CommonKit.read(document, objectIndex, 262144, 74);
				int usetheme = CommonKit.read(document, 268435487, styleId, -155);
				if (drawState.isPresent && (usetheme == -1 || usetheme == 0)) {
					Color color = BitFields.getBorderColor(drawState.chartType, 0x25);
					int alpha = BitFields.getFillAlpha(drawState.chartType, 0x25);
					output.writeBytes(drawState.encodeColorFill(0, color, alpha));
				} else {
					byte[] arr = drawState.encodeLineStyle(styleId, 0, -1, 0);
					if (usetheme == 0) {
						arr[8] = 5;
						arr[12] = 0;
					}
					output.writeBytes(arr);
				}
				drawState.writer.setSpPrStart(output.available());

				int styleId3 = CommonKit.read(document, objectIndex, 262144, 68);
				int usetheme3 = CommonKit.read(document, 268435479, styleId3, -210);
				if (drawState.isPresent && (usetheme3 == -1 || usetheme3 == 0)) {
					Object[] arr = new Object[3];
					Paint paint = BitFields.getFillPaint(drawState.chartType, 0x25, null, arr);
					drawState.writePaint(output, paint, arr, false);
				} else if (styleId3 != -1 && styleId3 != Integer.MAX_VALUE) {
					if (usetheme3 == 0 && 1 == drawState.lineMode) {
						output.writeShort(4106);
						output.writeShort(0x10);
						output.writeInt(16777215);
						output.writeInt(16777215);
						output.writeShort(0x00);
						output.writeShort(0x00);
						output.writeShort(77);
						output.writeShort(78);
					} else {
						output.writeBytes(drawState.encodeFillStyle(styleId3, 0, false));
						if (drawState.sThree) {
							drawState.writeEmbeddedChart(output, styleId3, false);
						}
					}
				} else {
					output.writeShort(4106);
					output.writeShort(0x10);
					output.writeZeros(4);
					output.writeInt(0xffffff);
					output.writeShort(0x01);
					output.writeShort(0x01);
					output.writeShort(77);
					output.writeShort(78);
				}

				if (drawState.needsRich) {
					drawState.writer.writeShapeProperties(131072, styleId3, styleId, 3, true);
				}
			}
		}
	}

	/**
	 * Writes, once per chart, a zero-length record and a record with payload 3, then a line part
	 * and a fill part bracketed by writeEnd. Chart types accepted by the test below read
	 * attributes 72 and 66; all others read 27 and 19 with theme slot 0x01 and fixed defaults.
	 */
	private void writeDataLabels() throws IOException {
		output.writeShort(0x1035);
		output.writeZeros(2);
		output.writeShort(0x1032);
		output.writeShort(4);
		output.writeZeros(2);

		output.writeShort(3);
		drawState.writeEnd(output, true);

		int objType = CommonKit.read(document, objectIndex, 196608, 16209);
		int chartType = objType >> 16;
		// format keeps only the low 4 bits, so 0x00000013 counts as type 0, format 3 and takes the
		// first branch; writeSeries passes the low 16 bits to shouldShowLabel for the same type
		// list.
		int format = objType & 0xf;
		if (chartType == 10 || chartType == 11 || chartType == 12
			|| chartType == 13 || (chartType == 0 && format > 2)
			|| (chartType == 1 && format > 2) || (chartType == 2 && format == 6)
			|| (chartType == 5 && format > 2)) {

			drawState.writer.setTxPrStart(output.available());
			int value = CommonKit.read(document, objectIndex, 262144, 72);
			// -1 and Integer.MAX_VALUE both mean no line style, and then nothing is written
			// between the two offset marks.
			if (value != -1 && value != Integer.MAX_VALUE) {
				byte[] arr = drawState.encodeLineStyle(value, 0, -1, 0);
				output.writeBytes(arr);
			}

			drawState.writer.setSpPrStart(output.available());
			int titleFormat = CommonKit.read(document, objectIndex, 262144, 66);
			// A fill style whose theme flag -210 reads 0 gets a fixed record; any other value is
			// encoded and, when the codec's sThree is set, followed by writeEmbeddedChart output.
			if (titleFormat != -1 && titleFormat != Integer.MAX_VALUE) {
				if (CommonKit.read(document, 268435479, titleFormat, -210) == 0) {
					output.writeShort(4106);
					output.writeShort(0x10);
					output.writeInt(0xffffff);
					output.writeZeros(4);
					output.writeShort(0x01);
					output.writeShort(0x01);
					output.writeShort(drawState.tables.getColorIndex(0xffffff));
					output.writeShort(77);
				} else {
					output.writeBytes(drawState.encodeFillStyle(titleFormat, 0, false));
					if (drawState.sThree) {
						drawState.writeEmbeddedChart(output, titleFormat, false);
					}
				}
			}

			if (drawState.needsRich) {
				drawState.writer.writeShapeProperties(262144, titleFormat, value, 0, true);
			}
			drawState.writeEnd(output, false);
		} else {
			drawState.writer.setTxPrStart(output.available());
			int value = CommonKit.read(document, objectIndex, 262144, 27);
			int valued = CommonKit.read(document, 268435487, value, -155);
			byte[] arr = null;
			// Theme defaults come first; otherwise a line style of -1 gets a fixed default record,
			// and theme flag 0 with both lineMode and fillMode positive encodes a null color.
			if (drawState.isPresent && (valued == -1 || valued == 0)) {
				Color color = BitFields.getBorderColor(drawState.chartType, 0x01);
				int alpha = BitFields.getFillAlpha(drawState.chartType, 0x01);
				arr = drawState.encodeColorFill(0, color, alpha);
				output.writeBytes(arr);
			} else if (value == -1) {
				//强制加个默认的
				output.writeShort(4103);
				output.writeShort(0x0c);
				output.writeInt(0x808080);
				output.writeZeros(0x06);
				output.writeShort(drawState.tables.getColorIndex(0x808080));
			} else {
				if (valued == 0 && value != -1 && drawState.lineMode > 0 && drawState.fillMode > 0) {
					output.writeBytes(drawState.encodeColorFill(0, null, 1));
				} else {
					arr = drawState.encodeLineStyle(value, 0, -1, 0);
					output.writeBytes(arr);
				}
			}

			drawState.writer.setSpPrStart(output.available());
			int titleValue = CommonKit.read(document, objectIndex, 196608, 16199);
			int titleFormat = CommonKit.read(document, objectIndex, 262144, 19);
			valued = CommonKit.read(document, 268435479, titleFormat, -210);
			if (drawState.isPresent && (valued == -1 || valued == 0)) {
				Object[] arr2 = new Object[3];
				Paint paint = BitFields.getFillPaint(drawState.chartType, 0x01, null, arr2);
				drawState.writePaint(output, paint, arr2, false);
			} else if (titleValue == -1 || titleFormat == -1) {
				output.writeShort(4106);
				output.writeShort(0x10);
				output.writeInt(789516);
				output.writeZeros(4);
				output.writeInt(1);
				output.writeShort(drawState.tables.getColorIndex(0xc0c0c0));
				output.writeShort(drawState.tables.getColorIndex(0));
			} else {
				if (valued == 0 && (chartType == 3 || chartType == 6)) {
					output.writeShort(4106);
					output.writeShort(0x10);
					output.writeInt(0x00ffff);
					output.writeZeros(0x8);
					output.writeShort(0x4e);
					output.writeShort(0x4d);
				} else {
					output.writeBytes(drawState.encodeFillStyle(titleFormat, 0, false));
					if (drawState.sThree) {
						// Attribute 19 is read again here and gives the same value as titleFormat.
						drawState.writeEmbeddedChart(output, CommonKit.read(document, objectIndex, 262144, 19), false);
					}
				}
			}

			if (drawState.needsRich) {
				drawState.writer.writeShapeProperties(262144, titleFormat, value, 0, true);
			}

			drawState.writeEnd(output, false);
		}
	}

	/**
	 * Writes an 8-byte record of three values from the line style referenced by item attribute 29,
	 * each clamped to at least 1, and a flag short, then a second record in one of three layouts.
	 * It resets pendingIndex and both marker flags, which writeSeriesItem reads after this
	 * returns.
	 */
	private void writeLineFormat(int seri, int style) throws IOException {
		output.writeShort(4128);
		output.writeShort(0x8);

		int plotFlags = CommonKit.read(document, objectIndex, 131072, seri, 29);

		int xt = (int) CommonKit.read(document, 268435489, plotFlags, -137);
		int xtef = CommonKit.read(document, 268435489, plotFlags, -139);
		int xteff = CommonKit.read(document, 268435489, plotFlags, -136);
		if (xt < 1) xt = 1;
		// xtef is also forced to 1 when BitFlags.isSet(style, 5) holds.
		if (xtef < 1 || BitFlags.isSet(style, 5)) xtef = 1;
		if (xteff < 1) xteff = 1;

		int ss = 0;
		// Style bits 128, 256 and 512 map to 4, 2 and 1, so style 0x180 gives ss = 6; a style of
		// -1 contributes nothing.
		if (style != -1 && (style & 128) == 128) {
			ss |= 0x4;
		}
		if (style != -1 && (style & 256) == 256) {
			ss |= 0x2;
		}
		if (style != -1 && (style & 512) == 512) {
			ss |= 0x1;
		}

		output.writeShort(xt);
		output.writeShort(xtef);
		output.writeShort(xteff);
		output.writeShort(ss);

		pendingIndex = -2;
		hasStartMarker = false;
		hasEndMarker = false;

		// Axis values default to -1 and are filled from the chart control's axis with the same
		// index as seri; rate3 and interval both take the major unit, and flagA is 1 only for axis
		// type 2.
		int rate1 = -1, rate2 = -1, pendingExp = -1, rate3 = -1, interval = -1;
		int flagA = 0;

		ChartControl chartCtrl = drawState.resolveTextStyle();
		if (null != chartCtrl) {
			AuxHandleSet handleSet = chartCtrl.getAuxHandles();
			if (handleSet != null) {
				AxisDescriptor axisDesc = handleSet.getAxis(seri);
				if (axisDesc != null) {
					rate1 = axisDesc.getMinimum();
					rate2 = axisDesc.getMaximum();
					pendingExp = axisDesc.getBaseUnit();
					rate3 = axisDesc.getMajorUnit();
					interval = axisDesc.getMajorUnit();
					flagA = axisDesc.getAxisType() == 2 ? 1 : 0;
				}
			}
		}

		output.writeInt(1183842);
		int flagB = CommonKit.read(document, objectIndex, 131072, seri, -189);
		boolean linefll = BitFlags.isSet(CommonKit.read(document, objectIndex, 131072, seri, -189), 16);

		// First layout: a fixed payload and an early return with pendingIndex at -2 and no
		// markers, so writeSeriesItem adds only the fixed extension that useStyle may request.
		if ((!linefll && BitFlags.isSet(flagB, 0x3)) || drawState.plainLines) {
			output.writeZeros(4);
			output.writeShort(0x1);
			output.writeShort(0x0);
			output.writeByte(1);
			output.writeZeros(7);
			output.writeShort(0x4F);
			return;
		} else if (linefll && !BitFlags.isSet(flagB, 2) && (style & 0xfc00) == 0xfc00) {
			int bLineType = 0x1;
			output.writeZeros(4);
			output.writeByte(1);
			output.writeZeros(3);
			output.writeByte(bLineType);

			if (1 < xt) {
				if (flagA != 0 && pendingExp > -1) {
					pendingIndex = pendingExp;
					output.writeZeros(1);
					output.writeShort(pendingExp);
					output.writeZeros(2);
				} else {
					output.writeZeros(5);
				}
				output.writeShort(xt);
				output.writeShort(0xaf);
			} else {
				if (flagA != 0 && pendingExp > -1) {
					pendingIndex = pendingExp;
					hasStartMarker = hasEndMarker = true;
					output.writeZeros(3);
					output.writeShort(pendingExp);
					output.writeZeros(2);
				} else {
					output.writeZeros(7);
				}
				output.writeShort(0xef);
			}
		} else {
			// Third layout: each value comes from the line style, and one that a style bit masks
			// or that reads -1 is defaulted and flagged in bLineType: low 0x1, high 0x2, start
			// 0x4, end 0x8, unit 0x20, marker 0x40. Flag 0x80 marks linefll and 0x10 flag 2 or an
			// incomplete 0xFC00 mask.
			pendingIndex = -1;
			int lowValue = 0, highValue = 0;
			int bLineType = 0;
			int start_x = 1, start_y = 0;
			int end_x = 1, end_y = 0;
			int br_x = 0;
			int bMarkerType = 0;

			if (linefll) {
				bLineType |= 0x80;
			}

			if (BitFlags.isSet(flagB, 0x2) || (style & 0xfc00) != 0xfc00) {
				bLineType |= 0x10;
			}

			if (BitFlags.isSet(style, 10)) {
				bLineType |= 0x1;
			} else {
				lowValue = CommonKit.read(document, 268435489, plotFlags, -468);
				if (lowValue == -1) {
					lowValue = 0;
					bLineType |= 0x1;
				}
			}

			if (BitFlags.isSet(style, 11)) {
				bLineType |= 0x2;
			} else {
				highValue = CommonKit.read(document, 268435489, plotFlags, -469);
				if (highValue == -1) {
					highValue = 0;
					bLineType |= 0x2;
				}
			}

			if (BitFlags.isSet(style, 13)) {
				bLineType |= 0x4;
			} else {
				start_x = CommonKit.read(document, 268435489, plotFlags, -472);
				start_y = CommonKit.read(document, 268435489, plotFlags, -471);
				if (start_x == -1) {
					start_x = 1;
					start_y = 0;
					bLineType |= 0x4;
				} else if (start_y == -1) {
					start_y = 0;
				}
			}

			if (BitFlags.isSet(style, 14)) {
				bLineType |= 0x8;
			} else {
				end_x = CommonKit.read(document, 268435489, plotFlags, -474);
				end_y = CommonKit.read(document, 268435489, plotFlags, -473);
				if (end_x == -1) {
					end_x = 1;
					end_y = 0;
					bLineType |= 0x8;
				}
			}

			if (BitFlags.isSet(style, 12)) {
				bLineType |= 0x20;
			} else {
				br_x = CommonKit.read(document, 268435489, plotFlags, -470);
				if (br_x == -1) {
					br_x = 0;
					bLineType |= 0x20;
				}
			}

			if (BitFlags.isSet(style, 15)) {
				bLineType |= 0x40;
			} else {
				bMarkerType = CommonKit.read(document, 268435489, plotFlags, -475);
				if (bMarkerType == -1) {
					bMarkerType = 0;
					bLineType |= 0x40;
				}
			}

			// values taken from the chart's axis replace unset ones
			if ((BitFlags.isSet(style, 0x0a) || lowValue == 0) && rate1 > 0) lowValue = rate1;
			if ((BitFlags.isSet(style, 0x0b) || highValue == 0) && rate2 > 0) {
				highValue = rate2;
			}

			// The XOR toggles the start flag: it clears 0x4 when the start was defaulted and sets
			// it when an explicit start_y of 0 is replaced. Example: BitFlags.isSet(style, 13)
			// with a major unit of 5 gives start_y = 5, flag 0x4 cleared and hasStartMarker true.
			if ((BitFlags.isSet(style, 0x0d) || start_y == 0) && rate3 > 0) {
				start_y = rate3;
				hasStartMarker = true;
				bLineType ^= 0x4;
			}

			if ((BitFlags.isSet(style, 0x0e) || end_y == 0) && interval > 0) {
				end_y = interval;
				hasEndMarker = true;
				bLineType ^= 0x8;
			}

			// br_x is also the date unit for convertDateValue, so a base unit taken from the axis
			// changes how low and high are written.
			if ((BitFlags.isSet(style, 0x0c) || br_x == 0) && pendingExp > 0) {
				br_x = pendingExp;
				pendingIndex = pendingExp;
			}

			// high is raised to low when low exceeds it, so low 10 and high 4 are both written as
			// 10 before date conversion.
			if (lowValue > highValue) {
				highValue = lowValue;
			}

			output.writeShort(convertDateValue(lowValue, br_x));
			output.writeShort(convertDateValue(highValue, br_x));
			output.writeShort(start_x);
			output.writeShort(start_y);
			output.writeShort(end_x);
			output.writeShort(end_y);
			output.writeShort(br_x);
			output.writeShort(bMarkerType);
			output.writeShort(bLineType);
		}
	}

	/**
	 * Writes a 42-byte record: five doubles from item attributes 135 to 139 and a flag short.
	 * Style bits 0x01, 0x02, 0x04, 0x08 and 0x10 each mark a value as absent: eight zero bytes are
	 * written and the same bit is set in bFillFlags, which always carries 0x100.
	 */
	private void writeFillFormat(int index, int style, int objType) throws IOException {
		output.writeShort(4127);
		output.writeShort(0x2a);

		int bFillFlags = 0x100;
		int groupType = objType >> 16;
		int subType = objType & 0xffff;

		if ((style & 0x01) == 0x01) {
			bFillFlags |= 0x01;
			output.writeZeros(8);
		} else {
			double fore = CommonKit.getDoubleAttr(document, objectIndex, 131072, index, 135);
			// For group types 0, 1, 2, 5, 10, 11 and 12 with subtype 2 or 5 each value is
			// multiplied by 100, so 0.25 is written as 25.0; subtype here is the full low 16 bits.
			if ((groupType == 0 || groupType == 1 || groupType == 2 || groupType == 5 || groupType == 10 || groupType == 11 || groupType == 12)
				&& (subType == 2 || subType == 5)) {
				fore *= 100;
			}
			output.writeLong(Double.doubleToLongBits(fore));
		}

		if ((style & 0x02) == 0x02) {
			bFillFlags |= 0x02;
			output.writeZeros(8);
		} else {
			double back = CommonKit.getDoubleAttr(document, objectIndex, 131072, index, 136);

			if ((groupType == 0 || groupType == 1 || groupType == 2 || groupType == 5 || groupType == 10 || groupType == 11 || groupType == 12)
				&& (subType == 2 || subType == 5)) {
				back *= 100;
			}
			output.writeLong(Double.doubleToLongBits(back));
		}

		if ((style & 0x04) == 0x04) {
			bFillFlags |= 0x04;
			output.writeZeros(8);
		} else {
			double xNumHas = CommonKit.getDoubleAttr(document, objectIndex, 131072, index, 137);

			if ((groupType == 0 || groupType == 1 || groupType == 2 || groupType == 5 || groupType == 10 || groupType == 11 || groupType == 12)
				&& (subType == 2 || subType == 5)) {
				xNumHas *= 100;
			}
			output.writeLong(Double.doubleToLongBits(xNumHas));
		}

		if ((style & 0x08) == 0x08) {
			bFillFlags |= 0x08;
			output.writeZeros(8);
		} else {
			double xNumEmpty = CommonKit.getDoubleAttr(document, objectIndex, 131072, index, 138);

			if ((groupType == 0 || groupType == 1 || groupType == 2 || groupType == 5 || groupType == 10 || groupType == 11 || groupType == 12)
				&& (subType == 2 || subType == 5)) {
				xNumEmpty *= 100;
			}
			output.writeLong(Double.doubleToLongBits(xNumEmpty));
		}

		if ((style & 0x10) == 0x10) {
			bFillFlags |= 0x10;
			output.writeZeros(8);
		} else {
			double yNumHas = CommonKit.getDoubleAttr(document, objectIndex, 131072, index, 139);

			if ((groupType == 0 || groupType == 1 || groupType == 2 || groupType == 5 || groupType == 10 || groupType == 11 || groupType == 12)
				&& (subType == 2 || subType == 5)) {
				yNumHas *= 100;
			}
			output.writeLong(Double.doubleToLongBits(yNumHas));
		}

		// Style bits 0x80 and 0x100 become flags 0x40 and 0x80 without writing any data.
		if ((style & 0x80) == 0x80) {
			bFillFlags |= 0x40;
		}

		if ((style & 0x100) == 0x100) {
			bFillFlags |= 0x80;
		}

		output.writeShort(bFillFlags);
	}

	// 写入趋势线
	private void writeTrendline(int seri) throws IOException {
		// The kind is read from the same attribute that gated this call, so it is above 0, and
		// writeByte keeps only its low 8 bits.
		int type = CommonKit.read(document, objectIndex, 131072, seri, 29, -138);

		output.writeInt(1050711);
		output.writeInt(0x857);
		output.writeByte(type);
		output.writeZeros(7);

		output.writeInt(213081);
		output.writeInt(788564);
		output.writeInt(0x854);
		output.writeShort(16);
		output.writeZeros(6);

		// Shares the lazily created subWriter with writeSeries; the nested record uses id seri +
		// 5, so item 1 gives 6, with visibility 0 only when attribute -186 for that id reads 0.
		if (subWriter == null) {
			subWriter = new ChartRecordWriter2(output, document, objectIndex, chartContext);
		}

		int isVisible = CommonKit.read(document, objectIndex, 786432, seri + 5, -186) == 0 ? 0 : 1;
		subWriter.write(3, seri + 5, isVisible);

		output.writeInt(788565);
		output.writeInt(0x855);
		output.writeShort(16);
		output.writeZeros(6);
	}

	/**
	 * Writes an 18-byte item header whose first short is 0 for items 0 and 2, 2 for item 4 and 1
	 * for any other item, followed by 16 zero bytes.
	 */
	private void writeSeriesHeader(int seri) throws IOException {
		output.writeShort(4125);
		output.writeShort(0x12);
		if (seri == 0 || seri == 2) {
			output.writeShort(0);
		} else if (seri == 4) {
			output.writeShort(2);
		} else {
			output.writeShort(1);
		}
		output.writeZeros(16);
	}

	/**
	 * True for types 0, 1 and 5 with subtype above 2, type 2 with subtype 6, and types 10 to 13
	 * whatever the subtype; every other case returns false.
	 */
	private boolean shouldShowLabel(int chartType, int subType) {
		switch (chartType) {
			case 5:
				if (subType > 2) {
					return true;
				}
				break;
			case 1:
				if (subType > 2) {
					return true;
				}
				break;
			case 2:
				if (subType == 6) {
					return true;
				}
				break;
			case 0:
				if (subType > 2) {
					return true;
				}
				break;
			case 10:
			case 11:
			case 12:
			case 13:
				return true;
			default:
				return false;
		}
		return false;
	}
}
