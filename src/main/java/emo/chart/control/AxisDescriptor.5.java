package emo.chart.control;

import app.chart.axis.scale.ScaleTable;
import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import chart.render.ChartColors;
import chart.render.TextLabel;
import app.numfmt.FormatResult;
import app.numfmt.NumberFormatter;
import app.format2.CellStyle2;
import app.text.run.FillStyle;
import app.attrs.StyleUtil;
import app.ui.chart.ChartComponent;
import app.ui.chart.ChartElement;
import emo.chart.control.ChartAccess;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;

import java.awt.Color;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class AxisDescriptor implements ChartElement,
		ChartComponent {

	private int originY;

	private int width;

	private int height;

	/**
	 * Which axis this is
	 */
	public int mode;

	public int gap;

	protected int extent = 1;

	private boolean dirty;

	private double baseAngle;

	/**
	 * The step between labels
	 */
	private double majorStep;

	private int defaultFontSize = 14;

	private boolean autoScale = true;

	private boolean inverted = true;

	protected boolean reversed;

	private int alignment = 1;

	private int direction = 3;

	private int anchorFlag;

	public int tickCount;

	/**
	 * The maximum axis value
	 */
	private double maxValue;

	/**
	 * The minimum axis value
	 */
	private double minValue;

	public double currentValue;

	private double baseValue;

	public AxisDescriptor linkedAxis;

	private int crossIndex;

	/**
	 * The display items for this axis
	 */
	public Vector items = new Vector<>();

	/**
	 * The chart owning this axis
	 */
	public ChartControl chart;

	/**
	 * The number format type used for the labels
	 */
	private int fontHandle;

	/**
	 * The number format pattern used for the labels
	 */
	private String label;

	private int stepCount = 1;

	private double accumulated;

	private Calendar calendar;

	boolean customText;

	/**
	 * Scaling coefficient for labels
	 */
	private double scaleFactor = 1.0D;

	private boolean dirty2 = false;

	/**
	 * Decides whether this axis draws its labels. Outside layout 3, or when the axes do not
	 * overlap, or when the float query at 122 is not -1, the answer is always true. Otherwise only
	 * the listed peer arrangements show labels. Both chart and linkedAxis must be non-null here.
	 */
	public boolean shouldDisplayLabel() {
		boolean touchScreen = ChartAccess.queryFloat(this.chart.document,
				this.chart.chartIndex, 262144, 16664) == -1.0F;

		int layout = this.getLayoutMode();
		boolean three = false;
		int[] seriesPoint = ChartUtil.getFilteredIndices(this.chart.document,
				this.chart.chartIndex, true);
		int chartType = ChartAccess.queryInt(this.chart.document,
				this.chart.chartIndex, 196608, 16209) >> 16;
		int seriesType;
		if (seriesPoint != null && seriesPoint.length > 0) {
			seriesType = ChartAccess.queryItem(this.chart.document,
					this.chart.chartIndex, 655360, seriesPoint[0], 16243,
					false);
			// Integer.MAX_VALUE means the series carries no type of its own, so the chart-level
			// type is used. Otherwise the type sits in the high 16 bits, like chartType.
			if (seriesType == 2147483647) {
				seriesType = chartType;
			} else {
				seriesType >>= 16;
			}

			three = seriesType == 7;
		}

		seriesPoint = ChartUtil.getFilteredIndices(this.chart.document,
				this.chart.chartIndex, false);
		// The second group is checked only when the first did not already yield type 7. Type 7 in
		// either group turns overlaps off.
		if (!three && seriesPoint != null && seriesPoint.length > 0) {
			seriesType = ChartAccess.queryItem(this.chart.document,
					this.chart.chartIndex, 655360, seriesPoint[0], 16243,
					false);
			if (seriesType == 2147483647) {
				seriesType = chartType;
			} else {
				seriesType >>= 16;
			}

			three = seriesType == 7;
		}

		boolean linkedFlag4 = ChartAccess.hasBitFlag(
				ChartAccess.queryValue(this.chart.document,
						this.chart.chartIndex, 131072, this.linkedAxis.mode,
						29, -140), 4);
		boolean linkedFlag8 = ChartAccess.hasBitFlag(
				ChartAccess.queryValue(this.chart.document,
						this.chart.chartIndex, 131072, this.linkedAxis.mode,
						29, -140), 8);
		int linkedMode = this.linkedAxis.getMode();
		boolean crosses = false;
		// Crossing is only tested for modes 2 and 3 and when neither linked flag is set. Linked
		// modes 0, 2 and 3 compare a stored ratio with 1.0, while mode 1 compares currentValue
		// with the stored crossing value.
		if (!linkedFlag4 && !linkedFlag8 && (this.mode == 2 || this.mode == 3)) {
			if (linkedMode != 0 && linkedMode != 3 && linkedMode != 2) {
				if (linkedMode == 1) {
					crosses = this.currentValue == ChartAccess.queryDouble(
							this.chart.document, this.chart.chartIndex,
							131072, this.linkedAxis.mode, 139);
				}
			} else {
				crosses = ChartAccess
						.queryRatio(this.chart.document,
								this.chart.chartIndex, 131072,
								this.linkedAxis.mode, 29, -137) == 1.0F;
			}
		}
		boolean overlaps = (crosses || linkedFlag4 || linkedFlag8) && !three;

		double linkedValue = this.linkedAxis.getValue();
		int linkedPixel = this.linkedAxis.toPixel(linkedValue);
		if (this.isVertical()) {
			if (this.direction == 4) {
				if (layout != 3 || !overlaps || !touchScreen) {
					return true;
				}

				// Every peer rule needs exactly two entries, and the entries are cast to
				// AxisDescriptor, so these lists must hold only axes.
				List peers = this.chart.getAuxHandles().getPeers();
				List peersAlt = this.chart.getAuxHandles().getPeersAlt();
				if (this.mode == 3 && peersAlt.size() == 2
						&& !((AxisDescriptor) peersAlt.get(0)).isLinked()
						&& !((AxisDescriptor) peersAlt.get(1)).isLinked()
						&& ((AxisDescriptor) peersAlt.get(0)).isShown()
						&& ((AxisDescriptor) peersAlt.get(0)).direction == 4) {
					return true;
				}

				if (this.mode == 2 && peers.size() == 2
						&& ((AxisDescriptor) peers.get(0)).isLinked()
						&& ((AxisDescriptor) peers.get(1)).isLinked()
						&& ((AxisDescriptor) peers.get(0)).isShown()
						&& ((AxisDescriptor) peers.get(0)).direction == 4) {
					return true;
				}

				if (this.mode == 1 && peers.size() == 2
						&& !((AxisDescriptor) peers.get(0)).isLinked()
						&& ((AxisDescriptor) peers.get(1)).isLinked()
						&& ((AxisDescriptor) peers.get(1)).isShown()
						&& ((AxisDescriptor) peers.get(1)).direction == 4) {
					return true;
				}

				if (this.mode == 3
						&& peers.size() == 2
						&& ((AxisDescriptor) peers.get(0)).isLinked()
						&& !((AxisDescriptor) peers.get(1)).isLinked()
						&& ((AxisDescriptor) peers.get(0)).isShown()
						&& ((AxisDescriptor) peers.get(0)).direction == 4) {
					return true;
				}

				return false;
			}

			if (layout != 3 || !overlaps || !touchScreen) {
				return true;
			}

			List peers = this.chart.getAuxHandles().getPeers();
			List peersAlt = this.chart.getAuxHandles().getPeersAlt();
			if (this.mode == 3 && peersAlt.size() == 2
					&& !((AxisDescriptor) peersAlt.get(0)).isLinked()
					&& !((AxisDescriptor) peersAlt.get(1)).isLinked()
					&& ((AxisDescriptor) peersAlt.get(0)).isShown()
					&& ((AxisDescriptor) peersAlt.get(0)).direction != 4) {
				return true;
			}

			if (this.mode == 2 && peers.size() == 2
					&& ((AxisDescriptor) peers.get(0)).isLinked()
					&& ((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(0)).isShown()
					&& ((AxisDescriptor) peers.get(0)).direction != 4) {
				return true;
			}

			if (this.mode == 1 && peers.size() == 2
					&& !((AxisDescriptor) peers.get(0)).isLinked()
					&& ((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(1)).isShown()
					&& ((AxisDescriptor) peers.get(1)).direction != 4) {
				return true;
			}

			if (this.mode == 3
					&& peers.size() == 2
					&& ((AxisDescriptor) peers.get(0)).isLinked()
					&& !((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(0)).isShown()
					&& ((AxisDescriptor) peers.get(0)).direction != 4) {
				return true;
			}

			return false;
		} else if (this.direction == 3) {
			if (layout != 3 || !overlaps || !touchScreen) {
				return true;
			}

			List peers = this.chart.getAuxHandles().getPeers();
			List peersAlt = this.chart.getAuxHandles().getPeersAlt();
			if (this.mode == 2 && peers.size() == 2
					&& !((AxisDescriptor) peers.get(0)).isLinked()
					&& !((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(0)).isShown()
					&& ((AxisDescriptor) peers.get(0)).direction == 3) {
				return true;
			}

			if (this.mode == 3 && peersAlt.size() == 2
					&& ((AxisDescriptor) peersAlt.get(0)).isLinked()
					&& ((AxisDescriptor) peersAlt.get(1)).isLinked()
					&& ((AxisDescriptor) peersAlt.get(0)).isShown()
					&& ((AxisDescriptor) peersAlt.get(0)).direction == 3) {
				return true;
			}

			if (this.mode == 3 && peers.size() == 2
					&& !((AxisDescriptor) peers.get(0)).isLinked()
					&& ((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(0)).isShown()
					&& ((AxisDescriptor) peers.get(0)).direction == 3) {
				return true;
			}

			if (this.mode == 2
					&& peersAlt.size() == 2
					&& ((AxisDescriptor) peersAlt.get(0)).isLinked()
					&& !((AxisDescriptor) peersAlt.get(1)).isLinked()
					&& ((AxisDescriptor) peersAlt.get(0)).isShown()
					&& ((AxisDescriptor) peersAlt.get(0)).direction == 3) {
				return true;
			}

			return false;
		} else {
			if (layout != 3 || !overlaps || !touchScreen) {
				return true;
			}

			List peers = this.chart.getAuxHandles().getPeers();
			List peersAlt = this.chart.getAuxHandles().getPeersAlt();
			if (this.mode == 2 && peers.size() == 2
					&& !((AxisDescriptor) peers.get(0)).isLinked()
					&& !((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(0)).isShown()
					&& ((AxisDescriptor) peers.get(0)).direction != 3) {
				// With this arrangement the labels hide only when the linked axis position lands
				// on the first peer's originY.
				if (linkedPixel != ((AxisDescriptor) peers.get(0)).originY) {
					return true;
				}

				return false;
			}

			if (this.mode == 3 && peersAlt.size() == 2
					&& ((AxisDescriptor) peersAlt.get(0)).isLinked()
					&& ((AxisDescriptor) peersAlt.get(1)).isLinked()
					&& ((AxisDescriptor) peersAlt.get(0)).isShown()
					&& ((AxisDescriptor) peersAlt.get(0)).direction != 3) {
				return true;
			}

			if (this.mode == 3 && peers.size() == 2
					&& !((AxisDescriptor) peers.get(0)).isLinked()
					&& ((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(0)).isShown()
					&& ((AxisDescriptor) peers.get(0)).direction != 3
					&& linkedPixel == ((AxisDescriptor) peers.get(0)).originY) {
				return true;
			}

			if (this.mode == 2
					&& peersAlt.size() == 2
					&& ((AxisDescriptor) peersAlt.get(0)).isLinked()
					&& !((AxisDescriptor) peersAlt.get(1)).isLinked()
					&& ((AxisDescriptor) peersAlt.get(0)).isShown()
					&& ((AxisDescriptor) peersAlt.get(0)).direction != 3) {
				return true;
			}

			return false;
		}
	}

	public double getScaleFactor() {
		return this.scaleFactor;
	}

	/**
	 * Rebuilds items from scratch for the axis kind from getMode(). 0 gives category text, 1 gives
	 * numeric ticks, 2 gives series labels, and any other value gives series titles. A pinned
	 * axis, or a hidden axis of mode 2 or 3, loses its items instead.
	 */
	public void buildLabels() {
		if (!this.isPinned()
				&& (this.mode != 2 && this.mode != 3 || this
						.isShown())) {
			int axisType = this.getMode();
			if (axisType == 0) {
				int countKey = this.mode != 0
						&& this.mode != 1 ? 59 : 58;
				// A marked, locked axis with no stored entries keeps an empty list rather than
				// building labels.
				if (this.isMarked()
						&& this.isLocked()
						&& ChartAccess.queryCount(this.chart.document,
								this.chart.chartIndex, 196608, countKey, -460) == 0) {
					if (this.items != null) {
						this.items.clear();
					}

					return;
				}

				this.items = new Vector<>();
				boolean plainText;
				String[][] texts;
				String[][] rawTexts;
				if (this.mode != 0 && this.mode != 1) {
					plainText = this.chart.hasSecondaryFlag();
					texts = this.chart.getTextTableAlt();
					rawTexts = this.chart.getTextTableAux2();
				} else {
					plainText = this.chart.hasPrimaryFlag();
					texts = this.chart.getTextTable();
					rawTexts = this.chart.getTextTableAux();
				}

				if (texts != null && rawTexts != null) {
					// Only row 0 sets the label count, so texts must have at least one row. An
					// empty row leaves items empty.
					int length = texts[0].length;
					if (length <= 0) {
						return;
					}

					int row = 0;
					int step = ChartAccess.hasBitFlag(
							ChartAccess
									.queryValue(this.chart.document,
											this.chart.chartIndex, 131072,
											this.mode, 29, -140), 5) ? this.chart
							.getScale2()
							: ChartAccess.queryValue(this.chart.document,
									this.chart.chartIndex, 131072,
									this.mode, 29, -139);
					this.majorStep = step;
					if (this.customText) {
						this.layoutCells(texts, rawTexts);
						return;
					}

					// Caps labels at (int) maxValue + 1. For example, 10 categories with maxValue
					// 4 give 5 labels.
					int count = length - 1 > (int) this.maxValue ? (int) this.maxValue + 1 : length;
					this.loadNumberFormat();
					int fontIndex = ChartAccess.queryIndex(
							this.chart.document,
							this.chart.chartIndex, 131072,
							this.mode, 10);
					if (fontIndex == -1) {
						fontIndex = ChartAccess
								.defaultIndex(this.chart.document);
					}

					CompositeFont font = FontCache
							.getFontGroupFromDocument(
									fontIndex,
									this.chart.document.getFontSet());
					this.stepCount = 1;
					boolean useRawText = ChartAccess
							.hasBitFlag(
									ChartAccess
											.queryIndex(
													this.chart.document,
													this.chart.chartIndex,
													131072, this.mode,
													-190), 4);
					CellStyle2 cellStyle = BorderEditor.getCellRange(
							this.chart.document, this.chart.chartIndex,
							false, true);
					boolean dateCells = false;
					if (cellStyle != null) {
						dateCells = cellStyle.getType() == 11;
					}

					boolean keepText = false;
					// refresh() on the editor runs only when the earlier tests pass, because of
					// short-circuit evaluation. When it returns true, the text is kept
					// unformatted.
					if (this.fontHandle <= 0
							&& !"".equals(ChartAccess.queryString(
									this.chart.document,
									this.chart.chartIndex, 196608,
									16698))
							&& this.chart.getChartEditor() != null
							&& this.chart.getChartEditor().refresh()) {
						keepText = true;
					}

					for (int i = 0; i < count; i += step) {
						if (texts[row][i] != null) {
							TextLabel text = new TextLabel();
							// setAngle receives the category index i.
							text.setAngle(i);
							if (!plainText && !keepText) {
								FormatResult result;
								if (useRawText && this.mode == 0) {
									// Type 11 matches the handle loadNumberFormat pairs with
									// getDateFormat(). For those cells the pattern is passed as
									// null.
									if (dateCells) {
										result = NumberFormatter
												.formatText(
														3,
														rawTexts[row][i],
														this.fontHandle,
														null,
														font, 5000,
														false);
									} else {
										result = NumberFormatter
												.formatText(
														3,
														rawTexts[row][i],
														this.fontHandle,
														this.label,
														font, 5000,
														false);
									}
								} else {
									result = NumberFormatter.formatText(
											3, texts[row][i],
											this.fontHandle,
											this.label, font, 5000,
											false);
								}

								String formatted = result.getText();
								// Text the formatter returns as null or starting with "#" gets no
								// label, so items may skip indexes.
								if (formatted == null
										|| formatted.startsWith("#")) {
									continue;
								}

								formatted = formatted.trim();
								// Each label must end in a line break. One is added only when
								// missing.
								if (!formatted.endsWith("\r")
										&& !formatted.endsWith("\n")) {
									formatted = formatted.concat("\n");
								}

								text.setText(formatted);
								text.setOwner(this);
								text.setHighlighted(result
										.getColor() != null
										&& result.getColor().equals(
												Color.RED));
							} else {
								String raw;
								// An index past the raw row gives an empty string, which is not
								// replaced. Only a null raw entry falls back to the formatted
								// table.
								if (i > rawTexts[row].length - 1) {
									raw = "";
								} else {
									raw = rawTexts[row][i];
								}

								if (raw == null) {
									raw = texts[row][i];
								}

								if (!raw.endsWith("\r")
										&& !raw.endsWith("\n")) {
									raw = raw.concat("\n");
								}

								text.setText(raw);
								text.setOwner(this);
							}

							this.items.addElement(text);
						}
					}
				}
			} else if (axisType == 1) {
				this.items = new Vector<>();
				int digits = this.extent;
				double step = this.majorStep;
				double tolerance = ChartColors.tolerance(digits);
				if (step <= 0.0D) {
					return;
				}

				// Limits the axis to about 500 ticks. For example, min 0, max 1000 and step 1 give
				// 1000 intervals, so the step becomes 2.
				if ((this.maxValue - this.minValue)
						/ step > 500.0D) {
					step = (this.maxValue - this.minValue)
							/ 500.0D;
					if (step <= 0.0D) {
						return;
					}
				}

				this.loadNumberFormat();
				int fontIndex = ChartAccess.queryIndex(
						this.chart.document,
						this.chart.chartIndex, 131072,
						this.mode, 10);
				if (fontIndex == -1) {
					fontIndex = ChartAccess
							.defaultIndex(this.chart.document);
				}

				CompositeFont font = FontCache.getFontGroupFromDocument(fontIndex,
						this.chart.document.getFontSet());
				FillStyle fill = ChartColors
						.fillOf(StyleUtil.createStyledNode(
								fontIndex,
								this.chart.document.getFontSet()
										.getDefaultStyleId(),
								ChartDefaults.borderInfo));
				double scale = 1.0D;
				// This condition holds exactly when isEmphasized() is false. Only then is the
				// stored level read.
				if ((!this.isEmphasized() || this.hasFixedScale()) && !this.isEmphasized()) {
					int level = ChartAccess.queryValue(
							this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -138);
					// The level is clamped to 0..9 because it indexes ScaleTable.factors.
					if (level > 9) {
						level = 9;
					} else if (level < 0) {
						level = 0;
					}

					scale = ScaleTable.factors[level];
				}

				this.scaleFactor = scale;
				if (this.isEmphasized()) {
					if (step <= 1.0D) {
						step *= scale;
					}

					if (this.maxValue < 100.0D) {
						this.maxValue *= scale;
					}
				}

				// Each tick is computed as first + index * step rather than by repeated adding, so
				// rounding errors do not build up across the axis.
				double tick = this.firstTickValue(step);
				// Snaps values that are zero apart from rounding to exactly 0. For example, -0.3 +
				// 3 * 0.1 gives about 5.5e-17, which would otherwise be formatted as a tiny
				// number.
				double epsilon = Math.min(Math.abs(tick), step) * 1e-14;
				double first = tick;
				int index = 0;

				// The tolerance lets a tick that equals maxValue only within rounding still get a
				// label.
				for (; tick <= this.maxValue + tolerance; tick = first
						+ index * step) {
					if (Math.abs(tick) < epsilon) {
						tick = 0.0D;
					}

					TextLabel text = new TextLabel(this, tick, digits);
					FormatResult result = null;

					try {
						result = NumberFormatter.formatValueAt(
								this.fontHandle, text.value / scale,
								this.label, font, fill, 5000, this.dirty2);
					} catch (Exception e) {
						// a value that cannot be formatted gets no label
					}

					if (result != null) {
						String formatted = result.getText();
						// Unlike the text branches, an unusable result here still adds a label
						// with empty text. With format type 4, negative values are also blanked.
						if (formatted == null || formatted.startsWith("#")
								|| this.fontHandle == 4 && text.value < 0.0D) {
							formatted = "";
						}

						if (this.fontHandle == 4) {
							// Replaces U+25CB (white circle) with U+3007 (ideographic zero) in
							// type 4 output.
							formatted = formatted.replace("\u25cb", "\u3007");
						}

						text.setText(formatted.trim().concat("\n"));
						text.setHighlighted(result.getColor() != null
								&& result.getColor().equals(Color.RED));
						this.items.addElement(text);
					}

					// The index advances even when formatting threw, so later ticks keep their
					// positions.
					++index;
				}
			} else if (axisType != 2) {
				int[] seriesIds = ChartUtil.getVisibleIds(this.chart.document, this.chart.chartIndex, 0);
				if (seriesIds != null && seriesIds.length != 0) {
					this.majorStep = ChartAccess
							.hasBitFlag(
									ChartAccess.queryValue(
											this.chart.document,
											this.chart.chartIndex,
											131072, this.mode, 29, -140),
									5) ? 1
							: ChartAccess.queryValue(this.chart.document,
									this.chart.chartIndex, 131072,
									this.mode, 29, -139);
					this.stepCount = 1;
					this.items = new Vector<>();
					this.loadNumberFormat();
					int fontIndex = ChartAccess.queryIndex(
							this.chart.document,
							this.chart.chartIndex, 131072,
							this.mode, 10);
					if (fontIndex == -1) {
						fontIndex = ChartAccess
								.defaultIndex(this.chart.document);
					}

					CompositeFont font = FontCache
							.getFontGroupFromDocument(fontIndex,
									this.chart.document.getFontSet());
					int length = seriesIds.length;

					// The step is cast to int on each pass, so any fraction is dropped.
					for (int i = 0; i < length; i = (int) (i + this.majorStep)) {
						TextLabel text = new TextLabel();
						text.setOwner(this);
						text.setAngle(i);
						FormatResult result = NumberFormatter.formatText(3,
								this.chart.getSeriesTitle(seriesIds[i]),
								this.fontHandle, this.label, font, 5000, false);
						if (result != null) {
							String formatted = result.getText();
							if (formatted != null
									&& !formatted.startsWith("#")) {
								formatted = formatted.trim();
								if (!formatted.endsWith("\r")
										&& !formatted.endsWith("\n")) {
									formatted = formatted.concat("\n");
								}

								text.setText(formatted);
								this.items.addElement(text);
							}
						}
					}
				}
			} else {
				this.buildSeriesLabels(false);
			}
		} else {
			// The size across the axis is zeroed so that a hidden axis reserves no room for
			// labels.
			if (this.items != null) {
				this.items.clear();
				if (this.isVertical()) {
					this.width = 0;
				} else {
					this.height = 0;
				}
			}

		}
	}

	/**
	 * Sets fontHandle and label in this order of precedence. First comes the axis's own format
	 * when it has one and is not linked to its source. Next, an emphasized value axis gets a
	 * percent format, and a mode-2 axis that is not linked gets a date format. After that the
	 * source cell range is used, then the stored format.
	 */
	private void loadNumberFormat() {
		int formatIndex = ChartAccess.queryIndex(this.chart.document,
				this.chart.chartIndex, 131072, this.mode, 25);
		boolean linkedSource = ChartAccess
				.hasBitFlag(
						ChartAccess.queryIndex(this.chart.document,
								this.chart.chartIndex, 131072, this.mode, -190),
						4);
		if (linkedSource || formatIndex == -1) {
			if (this.isEmphasized() && this.getMode() == 1) {
				this.fontHandle = ChartAccess.queryFormatIndex(
						this.chart.document, 268435485, formatIndex, -260);
				// Only an existing format of type 6 keeps its stored pattern. Any other type is
				// replaced with a percent pattern whose decimals depend on extent: 0% up to extent
				// 2, 0.00% above.
				if (this.fontHandle == 6) {
					this.label = ChartAccess.queryFormatName(
							this.chart.document, 268435485, formatIndex, 124);
				} else {
					this.fontHandle = 6;
					this.label = this.extent <= 2 ? "0%" : "0.00%";
				}
			} else if (this.getMode() == 2 && !linkedSource) {
				this.fontHandle = 11;
				this.label = this.getDateFormat();
			} else {
				CellStyle2 cellStyle = BorderEditor.findCellRange(this.chart.document,
						this.chart.chartIndex,
						this.mode == 1
								|| this.mode == 3, this.mode == 1
								|| this.mode == 0
								|| this.mode == 4, -1, false,
						false, this.mode == 4);
				if (cellStyle != null) {
					// A linked horizontal axis with origin 4 or 8 over a range that contains text
					// falls back to general format, with handle 0 and no pattern.
					if (linkedSource
							&& (this.chart.getOriginX() == 4 || this.chart
									.getOriginX() == 8) && !this.isVertical()
							&& BorderEditor.hasTextInRange(this.chart.document,
									this.chart.chartIndex)) {
						this.fontHandle = 0;
						this.label = null;
					} else {
						this.fontHandle = cellStyle.numberFormatType;
						this.label = cellStyle.numberFormatPattern;
					}
				} else if (!linkedSource) {
					this.fontHandle = 0;
					this.label = null;
				} else {
					this.fontHandle = ChartAccess.queryFormatIndex(
							this.chart.document, 268435485, formatIndex, -260);
					this.label = ChartAccess.queryFormatName(
							this.chart.document, 268435485, formatIndex, 124);
				}
			}
		} else {
			this.fontHandle = ChartAccess.queryFormatIndex(
					this.chart.document, 268435485, formatIndex, -260);
			this.label = ChartAccess.queryFormatName(this.chart.document,
					268435485, formatIndex, 124);
		}
	}

	public void refresh() {
		this.layout(false);
	}

}
