package emo.chart.control;

import app.chart.data.ChartUtil;
import chart.render.ChartColors;
import chart.render.Range2;
import game.commonkit.CommonKit;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class AxisDescriptor implements app.view.model.ChartElement, app.view.model.ChartShape {

	public int mode;
	
	public int gap2;

	protected int extent = 1;

	protected boolean autoFit;

	public AxisDescriptor parent;

	private boolean autoMax = true;

	private boolean autoMin = true;

	private int defaultFontSize = 14;

	private int width;

	private int originY;

	private double majorStep;

	private boolean enabled = true;

	private boolean autoFit2 = true;

	private boolean autoScale2 = true;

	private boolean minorAuto = true;

	private boolean autoLayout = true;

	private int direction = 3;

	private int alignment = 1;

	protected boolean reversed;

	private boolean inverted = true;

	public int count3;

	private boolean enabled4;

	public double currentValue;

	public int count = 0;

	private double maxValue;

	private double minValue;

	public ChartControl chart;

	private double baseValue2;

	protected int baseOffset;

	boolean customText;

	public Vector items = new Vector();

	public double barWidth = 1;

	private double accumulated;

	public AxisDescriptor linkedAxis;

	private Calendar calendar;

	private int count2;

	private double scaleFactor = 1;

	private boolean dirty2 = false;

	private Range2 bounds;

	/**
	 * Recomputes extent from majorStep or from the value range. Fixed limits can only widen it,
	 * and the result is always clamped to plus or minus defaultFontSize, which starts at 14.
	 */
	private void updateExtent() {
		int mode = getMode();
		if (autoLayout) {
			// A mode above 1 or missing bounds gives extent 0 before the fixed-limit checks below.
			if (mode <= 1 && bounds != null) {
				if (!autoFit2) {
					extent = ChartColors.scaleOf(majorStep);
				} else {
					double minv = this.autoMin ? bounds.min : this.minValue;
					double maxv = this.autoMax ? bounds.max : this.maxValue;

					// A fixed non-negative minimum at or above the maximum sets the maximum to
					// twice the minimum, e.g. min 5 and max 3 give max 10. The mirror case is a
					// fixed non-positive maximum, e.g. max -4 and min -2 give min -8.
					if (!autoMin && minv >= 0 && minv >= maxv)
						maxv = 2 * minv;
					else if (!autoMax && maxv <= 0 && minv >= maxv)
						minv = 2 * maxv;
					// An all-zero range becomes 0..1 when the maximum is automatic and -1..0
					// otherwise.
					if (maxv == minv && maxv == 0) {
						if ((this.autoMax))
							maxv = 1;
						else
							minv = -1;
					}
					// A range that is still empty or inverted uses the maximum alone.
					if (maxv <= minv)
						extent = ChartColors.scaleOfRange(maxv);
					else
						extent = ChartColors.scaleOfRange(maxv - minv);
				}
			} else
				extent = 0;
		}
		// These checks run even when autoLayout is off, so fixed limits always take part.
		if (!this.autoMax) {
			this.extent = Math.max(this.extent, ChartColors.scaleOf(this.maxValue));
		}
		if (!this.autoMin) {
			this.extent = Math.max(this.extent, ChartColors.scaleOf(this.minValue));
		}
		this.extent = ChartColors.clamp(this.extent, -defaultFontSize,
				defaultFontSize);
	}

	/**
	 * Nothing changes while locked or pinned. Reversed forces direction 5 and leaves alignment as
	 * it was.
	 */
	public void updateMode() {
		if (isLocked() == false && isPinned() == false) {
			if (isReversed())
				direction = 5;
			else {
				// Bit 8 of the parent's stored value forces alignment 2. Otherwise count is used,
				// and 0 becomes 1.
				if (parent != null)
					alignment = CommonKit.hasFlag(
							CommonKit.getInt(chart.document, chart.chartIndex,
									131072,
									parent.mode, 29, -140), 8) ? 2
							: count;
				else
					alignment = count;

				if (this.alignment == 0)
					this.alignment = 1;

				// Alignment is settled before the side checks below.
				if (isVertical()) {
					if (isNearSide()) {
						this.direction = 5;
					} else
						this.direction = 4;
				} else {
					if (isFarSide()) {
						this.direction = 1;
					} else
						this.direction = 3;
				}
			}
		}
	}

	/**
	 * Makes room when the crossing pixel is within count3 pixels of the chart edge. Disabled axes,
	 * alignment 1 or 2, and a missing linked axis return without changes.
	 */
	public void keepVisible() {

		if (enabled == false) {
			return;
		}

		if (this.alignment == 1 || alignment == 2) {
			return;

		}

		if (linkedAxis == null)
			return;

		Rectangle target4 = chart.getView().getPlotArea();

		Rectangle window2 = chart.getView().getBounds();
		// shrink the plot area when the axis would reach past the chart edge
		if (isVertical()) {
			int left2 = 0;
			// Alignment 4 crosses at accumulated rather than at the linked axis's currentValue.
			if (alignment == 4) {
				left2 = linkedAxis.toPixel(this.accumulated);
			} else
				left2 = linkedAxis.toPixel(linkedAxis.currentValue);
			// A crossing outside the linked axis's extent leaves everything unchanged.
			if (left2 < linkedAxis.getLeft()
					|| left2 > linkedAxis.getLeft() + linkedAxis.getThickness())
				return;
			// e.g. count3 40 and left2 25 give delta 15, so the plot area moves right 15 and
			// narrows by 15.
			if (left2 < count3) {
				if (chart.getView().getAutoLayout().adjustsLeft()) {
					int delta = count3 - left2;
					target4.width -= delta;
					target4.x += delta;
				}
				// The axis is resized to count3 whether or not auto layout allowed the plot area
				// to change.
				setSize(count3, getSpan());

			} else if (window2.width - left2 < count3) {
				// The right gap is measured from the window width, e.g. width 800, left2 780 and
				// count3 40 give delta 20.
				if (chart.getView().getAutoLayout().adjustsRight()) {
					int delta = count3 - (window2.width - left2);
					target4.width -= delta;
				}
				setSize(count3, getSpan());
			}
		} else {
			int top2 = 0;
			if (alignment == 4) {
				top2 = linkedAxis.toPixel(this.accumulated);
			} else
				top2 = linkedAxis.toPixel(linkedAxis.currentValue);
			if (top2 < linkedAxis.getTop()
					|| top2 > linkedAxis.getTop() + linkedAxis.getSpan())
				return;
			// Bottom is tested before top, so at most one edge is adjusted per call.
			if (window2.height - top2 < count3) {
				if (chart.getView().getAutoLayout().adjustsBottom()) {
					int delta = count3 - (window2.height - top2);
					target4.height -= delta;
				}
				setSize(getThickness(), count3);
			} else if (top2 < count3) {
				if (chart.getView().getAutoLayout().adjustsTop()) {
					int delta = count3 - top2;
					target4.height -= delta;
					target4.y += delta;
				}
				setSize(getThickness(), count3);
			}
		}
	}

	/**
	 * Pinned axes keep their bounds. Unless the axis is reversed, parent must be non-null, because
	 * it becomes linkedAxis and is read at once.
	 */
	public void layoutBounds(boolean adjust) {

		if (isPinned()) {
			return;
		}

		if (isReversed()) {
			if (!(isLocked())) {
				Rectangle target3 = chart.getView().getPlotArea();
				int width2 = target3.width;
				int height2 = target3.height;
				// A reversed axis is centred with its right edge at the plot centre and its length
				// half the smaller side, e.g. a 400x300 plot gives 150.
				setBounds(
						target3.x + (width2) / 2
								- getThickness(),
						target3.y,
						getThickness(),
						width2 > height2 ? height2 / 2
								: width2 / 2);
				updateScale();
			}
			// Reversed axes return here even when locked, leaving bounds and scale untouched.
			return;
		}

		// Only negative offsets count, as positive amounts, and positive offsets give 0.
		int r2 = Math.max(-chart.getView().getOffsetX(), 0);
		int b2 = Math.max(-chart.getView().getOffsetY(), 0);

		int left4 = chart.getView().getOffsetX();
		int top4 = chart.getView().getOffsetY();

		// adjust turns the positive offset on (1) or off (0) in the stacked placements.
		int dx3 = (adjust ? 1 : 0);
		linkedAxis = parent;

		double currentValue2 = linkedAxis.getValue();

		int index2 = 0;

		if (isVertical()) {
			if (isStacked() == false) {
				index2 = linkedAxis.toPixel(currentValue2);
				// An unstacked vertical axis ends at the crossing pixel, with its right edge
				// there.
				setBounds(
						index2 - getThickness(),
						chart.getView().getPlotArea().y,
						getThickness(),
						chart.getView().getPlotArea().height);
			} else {
				if (isSideways()) {
					setBounds(
							chart.getView().getPlotArea().x - getThickness(),
							chart.getView().getPlotArea().y + b2,
							getThickness(),
							chart.getView().getPlotArea().height
									- Math.abs(top4));
				} else {
					int value1 = Math.max(chart.getView().getOffsetY(), 0);
					// The side is picked from the current left edge, so the result depends on the
					// previous bounds.
					if (getLeft() <= chart.getView().getPlotArea().x) {
						int value2 = Math.max(chart.getView().getOffsetX(), 0);
						setBounds(
								chart.getView().getPlotArea().x + value2 * dx3
										- getThickness(),
								chart.getView().getPlotArea().y + value1,
								getThickness(),
								chart.getView().getPlotArea().height
										- Math.abs(top4));
					} else {
						setBounds(
								chart.getView().getPlotArea().x + chart.getView().getPlotArea().width
										- r2
										* dx3,
										chart.getView().getPlotArea().y + value1,
										getThickness(),
										chart.getView().getPlotArea().height
										- Math.abs(top4));
					}
				}
			}
		} else {
			if (isStacked() == false) {
				index2 = linkedAxis.toPixel(currentValue2);
				setBounds(
						chart.getView().getPlotArea().x,
						index2,
						chart.getView().getPlotArea().width,
						getSpan());
			} else {
				if (isSideways()) {
					setBounds(
							chart.getView().getPlotArea().x + r2,
							chart.getView().getPlotArea().y
									+ (chart.getView().getPlotArea().height),
									chart.getView().getPlotArea().width
									- Math.abs(left4),
									getSpan());
				} else {
					int value1 = Math.max(chart.getView().getOffsetX(), 0);
					// The side is picked from the current top, so the result depends on the
					// previous bounds.
					if (getTop() <= (chart.getView().getPlotArea().y)) {
						int value2 = Math.max(chart.getView().getOffsetY(), 0);
						setBounds(
								chart.getView().getPlotArea().x + value1,
								chart.getView().getPlotArea().y + value2 * dx3
										- getSpan(),
										chart.getView().getPlotArea().width
										- Math.abs(left4),
										getSpan());
					} else {
						setBounds(
								chart.getView().getPlotArea().x + value1,
								chart.getView().getPlotArea().y
										+ chart.getView().getPlotArea().height
										- b2 * dx3,
										chart.getView().getPlotArea().width
										- Math.abs(left4),
										getSpan());
					}
				}
			}
		}

	}

	public void resolveOverlap() {
		if ((this.isReversed()) || (this.isPinned())) {
			return;
		}

		linkedAxis = this.parent;
		if (linkedAxis == null) {

			return;
		}

		double cValue = linkedAxis.getValue();
		int l1 = linkedAxis.toPixel(cValue);
		// reverse2 holds only when the stored value is exactly -1.
		boolean reverse2 = CommonKit.getChartFloat(chart.document, chart.chartIndex,
				262144, 16664) == -1;

		boolean isRadar = false;

		int[] selectedIds = ChartUtil.getFilteredIndices(chart.document,
				chart.chartIndex, true);
		// The type sits in the upper 16 bits of the stored value.
		int chartType = CommonKit.getChartInt(chart.document, chart.chartIndex,
				196608, 16209) >> 16;
		if (selectedIds != null && selectedIds.length > 0) {
			int type2 = CommonKit.getIndexedInt(chart.document, chart.chartIndex,
					655360, selectedIds[0], 16243, false);
			// Integer.MAX_VALUE means no per-item type, so the chart-wide type applies.
			if (type2 == Integer.MAX_VALUE)
				type2 = chartType;
			else
				type2 = type2 >> 16;
			if (type2 == 07) {
				isRadar = true;
			}
		}
		// The lookup repeats with the other flag value, and it only counts when the first lookup
		// did not already set isRadar.
		selectedIds = ChartUtil.getFilteredIndices(chart.document,
				chart.chartIndex, false);
		if ((isRadar == false) && (selectedIds != null)
				&& (selectedIds.length > 0)) {
			int type2 = CommonKit.getIndexedInt(chart.document, chart.chartIndex,
					655360, selectedIds[0], 16243, false);
			if (type2 == Integer.MAX_VALUE)
				type2 = chartType;
			else
				type2 = type2 >> 16;
			if (type2 == 07) {
				isRadar = true;
			}
		}

		// Bits 4 and 8 are read from the same stored value. Either one makes overlap true and
		// skips the hasorigin check.
		boolean defferentSide = CommonKit.hasFlag(CommonKit.getInt(chart.document,
				chart.chartIndex, 131072,
				linkedAxis.mode, 29, -140), 4);
		boolean leftMove = CommonKit.hasFlag(CommonKit.getInt(chart.document,
				chart.chartIndex, 131072,
				linkedAxis.mode, 29, -140), 8);

		// hasorigin is only read when neither bit is set and this axis is mode 2 or 3. Modes 0, 2
		// and 3 of the linked axis read a stored flag, and mode 1 compares currentValue with a
		// stored value.
		boolean hasorigin = false;
		int mode2 = linkedAxis.getMode();
		if ((defferentSide == false) && (leftMove == false)) {
			if (mode == 2 || mode == 3) {
				if (mode2 == 0 || mode2 == 3 || mode2 == 2)
					hasorigin = CommonKit
							.getFloat(chart.document, chart.chartIndex,
									131072,
									linkedAxis.mode,
									29,
									-137) == 1;
				else if (mode2 == 1)
					hasorigin = currentValue == CommonKit.getValue(
							chart.document, chart.chartIndex,
							131072, linkedAxis.mode,
							139);
			}
		}

		// isRadar suppresses every neighbour adjustment below.
		boolean overlap = (hasorigin || defferentSide || leftMove)
				&& isRadar == false;

		chartType = this.getChartType();
		// Fixed 4-pixel spacing between a moved axis and the neighbour it steps past.
		int l2 = 4;
		if (isVertical()) {
			if (direction == 4) {
				switch (chartType) {
				case 03:
					// This direction reacts to overlap alone. The other three directions also
					// require reverse2.
					if (overlap) {
						List xVec = chart.getView().getPrimaryAxes();
						List xVec2 = chart.getView().getSecondaryAxes();
						if ((mode == 3) && (xVec2.size() == 2)
								&& (((AxisDescriptor) xVec2.get(0)).isLinked() == false)
								&& ((((AxisDescriptor) xVec2.get(0))
										.isLinked() == false))
								&& (((((AxisDescriptor) xVec2.get(0))
										.isGrouped())))
								&& (((((AxisDescriptor) xVec2.get(0)).direction) == 4))) {
							// Steps past the neighbour by its thickness, the spacing and its gap2,
							// e.g. thickness 30 and gap2 6 move this axis 40 pixels.
							l1 += ((((AxisDescriptor) xVec2.get(0))
									.getThickness())) + l2
									+ (((((AxisDescriptor) xVec2.get(0)).gap2)));
							this.setPosition(l1, getTop());
							break;
						} else if ((mode == 2)
								&& (xVec.size() == 2)
								&& (((AxisDescriptor) xVec.get(0)).isLinked())
								&& (((AxisDescriptor) xVec.get(1)).isLinked())
								&& (((AxisDescriptor) xVec.get(0))
										.isGrouped())
										&& ((((AxisDescriptor) xVec.get(0))
												.direction) == 4)) {
							l1 += (((AxisDescriptor) xVec.get(0))
									.getThickness())
									+ l2
									+ (((AxisDescriptor) xVec.get(0))
											.gap2);
							this.setPosition(l1, getTop());
							break;
						} else if ((mode == 1)
								&& (xVec.size() == 2)
								&& (((AxisDescriptor) xVec.get(0))
										.isLinked() == false)
										&& (((AxisDescriptor) xVec.get(1))
												.isLinked())
												&& (((AxisDescriptor) xVec.get(1))
														.isGrouped())
														&& ((((AxisDescriptor) xVec.get(1))
																.direction) == 4)) {
							l1 += (((AxisDescriptor) xVec.get(1))
									.getThickness())
									+ l2
									+ (((AxisDescriptor) xVec.get(1))
											.gap2);
							this.setPosition(l1, getTop());
							break;
						}

						if ((mode == 3) && (xVec.size() == 2)
								&& (((AxisDescriptor) xVec.get(0)).isLinked())
								&& (((AxisDescriptor) xVec.get(1))
										.isLinked() == false)
										&& (((AxisDescriptor) xVec.get(0))
												.isGrouped())
												&& ((((AxisDescriptor) xVec.get(0))
														.direction) == 4)) {
							l1 += (((AxisDescriptor) xVec.get(0))
									.getThickness())
									+ l2
									+ (((AxisDescriptor) xVec.get(0))
											.gap2);
							this.setPosition(l1, getTop());
							break;
						}
					}
				// Reached by fall-through from case 03, which has no break when no neighbour
				// pattern matches, and directly for every other chart type.
				default:
					this.setPosition(l1, getTop());
					break;

				}

			} else {
				switch (chartType) {
				case 03:
					if (overlap && reverse2) {
						List xVec = chart.getView().getPrimaryAxes();
						List xVec2 = chart.getView().getSecondaryAxes();
						if ((mode == 3) && (xVec2.size() == 2)
								&& (((AxisDescriptor) xVec2.get(0)).isLinked() == false)
								&& ((((AxisDescriptor) xVec2.get(0))
										.isLinked() == false))
								&& (((((AxisDescriptor) xVec2.get(0))
										.isGrouped())))
								&& (((((AxisDescriptor) xVec2.get(0)).direction) != 4))) {
							// Own thickness is added as well, because the position given is the
							// left edge of an axis that must end before the neighbour.
							l1 -= this.getThickness()
									+ ((((AxisDescriptor) xVec2.get(0))
											.getThickness())) + l2
											+ (((((AxisDescriptor) xVec2.get(0)).gap2)));
							this.setPosition(l1, getTop());
							break;
						} else if ((mode == 2)
								&& (xVec.size() == 2)
								&& (((AxisDescriptor) xVec.get(0)).isLinked())
								&& (((AxisDescriptor) xVec.get(1)).isLinked())
								&& (((AxisDescriptor) xVec.get(0))
										.isGrouped())
										&& ((((AxisDescriptor) xVec.get(0))
												.direction) != 4)) {
							l1 -= this.getThickness()
									+ ((((AxisDescriptor) xVec.get(0))
											.getThickness()))
											+ l2
											+ (((((AxisDescriptor) xVec.get(0))
													.gap2)));
							this.setPosition(l1, getTop());
							break;
						} else if ((mode == 1)
								&& (xVec2.size() == 2)
								&& (((AxisDescriptor) xVec.get(0))
										.isLinked() == false)
										&& (((AxisDescriptor) xVec.get(1))
												.isLinked())
												&& (((AxisDescriptor) xVec.get(1))
														.isGrouped())
														&& ((((AxisDescriptor) xVec.get(1))
																.direction) != 4)) {
							AxisDescriptor axis = (AxisDescriptor) xVec2.get(1);
							boolean include = false;
							// When that neighbour's currentValue is above its own maximum, only
							// this axis's thickness is subtracted and the neighbour is not stepped
							// over.
							if ((axis) != null
									&& (axis).currentValue > (axis)
									.getMaxValue()) {
								include = true;
							}

							if (include == false) {
								l1 -= (this.getThickness() + (((AxisDescriptor) xVec
										.get(1)).getThickness())
										+ (l2)
										+ ((((AxisDescriptor) xVec
												.get(1)).gap2)));
								this.setPosition(l1, getTop());
							} else
								this.setPosition(l1 - this.getThickness(),
										this.getTop());
							break;
						} else if ((mode == 3)
								&& (xVec.size() == 2)
								&& (((AxisDescriptor) xVec.get(0))
										.isLinked())
										&& (((AxisDescriptor) xVec.get(1)).isLinked() == false)
										&& (((AxisDescriptor) xVec.get(0))
												.isGrouped())
												&& ((((AxisDescriptor) xVec.get(0))
														.direction) != 4)) {
							l1 -= this.getThickness()

									+ ((((AxisDescriptor) xVec.get(0))
											.getThickness()))
											+ (l2)
											+ ((((AxisDescriptor) xVec
													.get(0)).gap2));
							this.setPosition(l1, getTop());
							break;
						}
					}

				// Also reached by fall-through from case 03. A left-side axis ends at the crossing
				// pixel, so its left edge is l1 minus its own thickness.
				default:
					this.setPosition(l1 - this.getThickness(), getTop());
					break;
				}
			}
		} else {
			if (direction == 3) {
				switch (chartType) {
				case 03:
					if (overlap && reverse2) {
						List xVec = chart.getView().getPrimaryAxes();
						List xVec2 = chart.getView().getSecondaryAxes();
						if ((mode == 2) && (xVec.size() == 2)
								&& (((AxisDescriptor) xVec.get(0)).isLinked() == false)
								&& ((((AxisDescriptor) xVec.get(1))
										.isLinked() == false))
								&& ((((AxisDescriptor) xVec.get(0))
										.isGrouped()))
										&& ((((AxisDescriptor) xVec.get(0))
												.direction) == 3)) {
							l1 -= this.getSpan()
									+ (((AxisDescriptor) xVec.get(0))
											.getSpan())
											+ (l2)
											+ ((((AxisDescriptor) xVec
													.get(0)).gap2));
							this.setPosition(getLeft(), l1);
						} else if ((mode == 3)
								&& (xVec2.size() == 2)
								&& (((AxisDescriptor) xVec2.get(0)).isLinked())
								&& (((AxisDescriptor) xVec2.get(1))
										.isLinked())
										&& (((AxisDescriptor) xVec2.get(0))
												.isGrouped())
												&& ((((AxisDescriptor) xVec2.get(0))
														.direction) == 3)) {
							l1 -= this.getSpan()
									+ (((AxisDescriptor) xVec2.get(0))
											.getSpan())
											+ l2
											+ (((((AxisDescriptor) xVec2.get(0)).gap2)));
							this.setPosition(getLeft(), l1);
						} else if ((mode == 3)
								&& (xVec.size() == 2)
								&& (((AxisDescriptor) xVec.get(0))
										.isLinked() == false)
										&& (((AxisDescriptor) xVec.get(1))
												.isLinked())
												&& (((AxisDescriptor) xVec.get(0))
														.isGrouped())
														&& ((((AxisDescriptor) xVec.get(0))
																.direction) == 3)) {
							l1 -= this.getSpan()
									+ (((AxisDescriptor) xVec.get(0))
											.getSpan())
											+ l2
											+ (((((AxisDescriptor) xVec.get(0)).gap2)));
							this.setPosition(getLeft(), l1);
						} else if ((mode == 2)
								&& (xVec2.size() == 2)
								&& (((AxisDescriptor) xVec2.get(0)).isLinked())
								&& (((AxisDescriptor) xVec2.get(1))
										.isLinked() == false)
										&& (((AxisDescriptor) xVec2.get(0))
												.isGrouped())
												&& ((((AxisDescriptor) xVec2.get(0))
														.direction) == 3)) {
							l1 -= this.getSpan()
									+ (((AxisDescriptor) xVec2.get(0))
											.getSpan())
											+ l2
											+ (((((AxisDescriptor) xVec2.get(0)).gap2)));
							this.setPosition(getLeft(), l1);
						} else {

							if (mode == 0 && isLinked() == false
									&& linkedAxis.isActive() && defferentSide
									&& ChartAccess.isSelectableTarget(chart.document, chart.chartIndex)) {
								// A mode 0 unlinked axis on a differing side, with an active
								// linked axis, crosses at the linked axis's maximum instead of its
								// current value.
								l1 = linkedAxis.toPixel(linkedAxis.maxValue);
							}

							this.setPosition(getLeft(), l1 - this.getSpan());
						}
						break;
					}
				// Also reached by fall-through from case 03. The axis sits above the crossing
				// pixel, with its top at l1 minus its span.
				default:
					if (mode == 0 && isLinked() == false && linkedAxis.isActive() && defferentSide
								&& ChartAccess.isSelectableTarget(chart.document, chart.chartIndex)) {
							l1 = linkedAxis.toPixel(linkedAxis.maxValue);
						}

					this.setPosition(getLeft(), l1 - this.getSpan());
					break;
				}

			} else {
				switch (chartType) {
				case 03:
					if (overlap && reverse2) {
						List xVec = chart.getView().getPrimaryAxes();
						List xVec2 = chart.getView().getSecondaryAxes();
						if ((mode == 2) && (xVec.size() == 2)
								&& (((AxisDescriptor) xVec.get(0)).isLinked() == false)
								&& ((((AxisDescriptor) xVec.get(1))
										.isLinked() == false))
								&& ((((AxisDescriptor) xVec.get(0))
										.isGrouped()))
										&& ((((AxisDescriptor) xVec.get(0))
												.direction) != 3)) {

							// On a selectable chart with an unfixed neighbour, the axis drops by
							// the title area height less 2 pixels.
							if (ChartAccess.isSelectableTarget(chart.document, chart.chartIndex)
									&& !((AxisDescriptor) xVec.get(0)).isFixed()) {
								l1 += chart.getView().getTitleArea().height - 2;

								this.setPosition(getLeft(), l1);
							} else if (l1 != (((AxisDescriptor) xVec.get(0)).originY)) {
								this.setPosition(getLeft(), l1);
							} else
								this.setPosition(
										getLeft(),
										l1
										+ ((AxisDescriptor) xVec
												.get(0)).getSpan()
										+ (l2)
										+ ((((AxisDescriptor) xVec
												.get(0)).gap2)));

						} else if ((mode == 3)
								&& (xVec2.size() == 2)
								&& (((AxisDescriptor) xVec2.get(0)).isLinked())
								&& (((AxisDescriptor) xVec2.get(1))
										.isLinked())
										&& (((AxisDescriptor) xVec2.get(0))
												.isGrouped())
												&& ((((AxisDescriptor) xVec2.get(0))
														.direction) != 3)) {
							l1 += ((AxisDescriptor) xVec2.get(0)).getSpan()
									+ (l2)
									+ ((((AxisDescriptor) xVec2.get(0)).gap2));
							this.setPosition(getLeft(), l1);
						} else if ((mode == 3)
								&& (xVec.size() == 2)
								&& (((AxisDescriptor) xVec.get(0))
										.isLinked() == false)
										&& (((AxisDescriptor) xVec.get(1))
												.isLinked())
												&& (((AxisDescriptor) xVec.get(0))
														.isGrouped())
														&& ((((AxisDescriptor) xVec.get(0))
																.direction) != 3)) {
							// The shift applies only when this axis and the neighbour share the
							// same originY.
							if (l1 == (((AxisDescriptor) xVec.get(0)).originY)) {
								l1 += ((AxisDescriptor) xVec.get(0))
										.getSpan()
										+ (l2)
										+ ((((AxisDescriptor) xVec.get(0)).gap2));
								this.setPosition(getLeft(), l1);
							} else
								this.setPosition(getLeft(), l1);

						} else if ((mode == 2)
								&& (xVec2.size() == 2)
								&& (((AxisDescriptor) xVec2.get(0)).isLinked())
								&& (((AxisDescriptor) xVec2.get(1))
										.isLinked() == false)
										&& (((AxisDescriptor) xVec2.get(0))
												.isGrouped())
												&& ((((AxisDescriptor) xVec2.get(0))
														.direction) != 3)) {
							l1 += (((AxisDescriptor) xVec2.get(0)).getSpan())
									+ (l2)
									+ ((((AxisDescriptor) xVec2.get(0)).gap2));
							this.setPosition(getLeft(), l1);
						} else {
							if (mode == 0 && isLinked() == false
									&& linkedAxis.isActive() && defferentSide
									&& ChartAccess.isSelectableTarget(chart.document, chart.chartIndex)) {
								l1 = linkedAxis.toPixel(linkedAxis.maxValue);
							}

							this.setPosition(getLeft(), l1);
						}

						break;
					}
				// Also reached by fall-through from case 03. The axis top is at the crossing
				// pixel.
				default:

					if (mode == 0 && isLinked() == false && linkedAxis.isActive() && defferentSide
						&& ChartAccess.isSelectableTarget(chart.document, chart.chartIndex)) {
					l1 = linkedAxis.toPixel(linkedAxis.maxValue);
				}
					this.setPosition(getLeft(), l1);
					break;
				}
			}

		}
	}

}
