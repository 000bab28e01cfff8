package emo.chart.control;

import game.commonkit.CommonKit;
import emo.doors.AttrValues;
import emo.doors.DoorData;

import chart.render.Range2;
import app.chart.props.CellStyle;
import app.chart.props.FillStyle;
import app.chart.props.LineStyle;
import app.chart.props.TextStyle;
import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.attr.AdjustAttr;
import app.ui.chart.AxisBounds;
import app.ui.chart.AxisOptions;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Vector;

public class AxisDescriptor implements AxisBounds, AxisOptions {
	private int originX;
	private int originY;
	private int width;
	private int height;

	public int mode;	// axis type
	public int gap2;
	protected int extent = 1;
	protected boolean enabled4;
	private boolean dirty;
	private boolean autoFit;

	private boolean enabled = true;
	private double baseAngle;
	private boolean autoScale = true;
	private double baseValue;

	private double majorStep;
	private boolean autoMin = true;
	private boolean autoMax = true;
	private boolean autoFit2 = true;
	private boolean minorAuto = true;
	private boolean autoLayout = true;
	private boolean enabled2 = true;
	public int baseMode = 0;
	private int defaultFontSize = 14;
	private boolean maxAutoFlag = true;
	private boolean minAutoFlag = true;
	private boolean enabled3 = true;
	private boolean autoScale2 = true;

	private boolean inverted = true;
	protected boolean reversed;
	public int count = 0;
	private int alignment = 1;
	private int direction = 3;
	private int anchorFlag;
	public int lastSize;
	public int firstSize;
	public int count3;
	public int tickSize = 8;
	public double barWidth = 1;

	private double maxValue;	// maximum value
	private double minValue;	// minimum value
	private double scale = 1;
	private double offset;
	public double currentValue;
	private double accumulated;
	public AxisDescriptor parent;
	public AxisDescriptor linkedAxis;
	private int count2;

	public Vector items = new Vector();
	private Range2 bounds;

	public DrawSurface chart;

	private int fontHandle;
	private String label;
	private int stepCount = 1;
	private FillStyle labelStyle;
	private CellStyle tickStyle;
	private TextStyle gridStyle;
	private LineStyle axisPaint;
	private LineStyle brushB;
	private LineStyle brushC;

	private int flags;
	private int modeOverride = 1;
	private int unitType;
	private boolean clipped;
	private boolean fixedStep;
	private int dateUnit;
	private int maxUnitLimit;
	private int gridLines;
	private double limit;
	private double gap;
	private double baseValue2;
	private Calendar calendar;
	protected byte[][] gridMask;
	private byte[] hiddenRows;
	protected int baseOffset;

	boolean customText;
	private double scaleFactor = 1.0;

	private boolean dirty2 = false;

	public AxisDescriptor(DrawSurface chart, int mode) {
		this.chart = chart;
		this.mode = mode;
	}

	public boolean isVisible() {
		return autoMin;
	}

	public Range2 getAnchor() {
		return bounds;
	}

	public int getIndex() {
		return fontHandle;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getX() {
		return originX;
	}

	@Override
	public int getY() {
		return originY;
	}

	public double getMinValue() {
		return maxValue;
	}

	public double getMaxValue() {
		return minValue;
	}

	public double getValue() {
		return computeValue(false);
	}

	public double computeValue(boolean value) {
		// Without a parent axis the value is always 0.
		if (parent == null) {
			return 0;
		}

		int axisMode = getMode();
		if (parent.alignment == 2) {
			return isSpecial() ?
				(isInverted() ? (isActive() ? maxValue : minValue) : minValue) : maxValue;
		}

		// In normal layout, mode 1 uses currentValue and other modes shift half a bar left:
		// currentValue 3 with barWidth 1 gives 2.5.
		return isSpecial() ?
			(isInverted() ? (isActive() ? maxValue : minValue) :
			(value ? (isActive() ? maxValue : minValue) : currentValue)) :
			(axisMode == 1 ? currentValue : (currentValue - barWidth / 2));
	}

	public double getScale() {
		return majorStep;
	}

	public double getStep() {
		// The minor step is a fifth of the major step, so 10 gives 2.
		return majorStep / 5.0;
	}

	public int getIntScale() {
		// The cast truncates toward zero, so 2.9 gives 2.
		return (int) majorStep;
	}

	public double parseValue() {
		String currentRegion = ChartAccess.getSeriesName(chart);
		// With a series name the result is maxValue - barWidth / 2 + 1, so maxValue 5 and barWidth
		// 1 give 5.5. Without a text table it stays 0.
		double dynamicValue = currentRegion == null ? 0 : (maxValue - barWidth / 2 + 1);
		if (currentRegion == null) {
			String[][] values = chart.getTextTable();
			if (values != null && values.length != 0) {
				int m = values[0].length - 1;
				String s = values[0][m];
				// An empty last cell of the first row uses the same formula; unparseable text
				// gives 0.
				if (s == null || s.length() == 0) {
					dynamicValue = maxValue - barWidth / 2 + 1;
				}
				else {
					try {
						dynamicValue = Double.parseDouble(s);
					}
					catch (NumberFormatException e1) {
						dynamicValue = 0;
					}
				}
			}
		}

		return dynamicValue;
	}

	public void setSize(int width, int height) {
		setBounds(width, height, this.width, this.height);
	}

	public void setPosition(int originX, int originY) {
		setBounds(this.originX, this.originY, originX, originY);
	}

	public void setBounds(int x, int y, int backgroundAlpha2, int h) {
		originX = x;
		originY = y;
		width = backgroundAlpha2;
		height = h;
		updateScale();
	}

	private void layoutDefault() {
		if (isReversed() && !isLocked()) {
			Rectangle rect = chart.getPlot().getPlotBounds();
			int w = rect.width;
			int h = rect.height;
			// The axis sits at the plot's horizontal centre with zero width. Its height is half
			// the smaller side, so a 400x300 plot gives 150.
			setBounds(rect.x + w / 2,
				rect.y, 0, w > h ? h / 2 : w / 2);
		}
		else {
			if (isVertical()) {
				setBounds(0, 0, 0, chart.getPlot().getPlotHeight());
			}
			else {
				// The horizontal axis runs the full plot width, 30 pixels above the plot bottom.
				setBounds(0, chart.getPlot().getPlotHeight()
					- 30, chart.getPlot().getPlotWidth(), 0);
			}
		}
	}

	public Range2 getRange() {
		if (getMode() == 2) {
			// Mode 2 trims half a bar from each end: min 0, max 10 and barWidth 1 give 0.5 to 9.5.
			return new Range2(minValue + barWidth / 2, maxValue - barWidth / 2);
		}
		else if (getMode() == 1 && bounds == null) {
			return new Range2(0, 1);
		}
		else if (getMode() == 0 && bounds == null) {
			return new Range2();
		}
		else {
			return bounds;
		}
	}

	public double getOffset() {
		return 0;
	}

	public double[] getValues() {
		return null;
	}

	public boolean isVertical() {
		// Bit 0 flips orientation. Modes 1 and 3 are vertical unless it is set, modes 0 and 2 only
		// when it is set, and mode 4 is never vertical.
		if (((mode == 1 || mode == 3) && (flags & 0x1) != 1)
			|| ((mode == 0 || mode == 2) && (flags & 0x1) == 1)) {
			return true;
		} else {
			return false;
		}
	}

	public int getFlags() {
		return flags;
	}

	public void addFlags(int flags) {
		// New flags are ignored when both sides are non-zero and either the current bit 4 meets an
		// incoming bit 2, or the incoming bit 15 is set.
		if (flags != 0 && this.flags != 0
			&& (((this.flags >> 4) & 0x1) == 1 && ((flags >> 2) & 0x1) == 1
			|| ((flags >> 15) & 0x1) == 1)) {
			return;
		}

		// Flags are ORed only when both sides are non-zero; otherwise they are replaced, so
		// addFlags(0) clears every flag.
		if (flags != 0 && this.flags != 0) {
			this.flags |= flags;
		}
		else {
			this.flags = flags;
		}
	}

	protected boolean isLocked() {
		// Bit 1 locks only modes 0 and 2; isReversed reads the same bit for every mode.
		return (flags != 0 && ((flags >> 1) & 0x1) == 1
			&& (mode == 0
				|| mode == 2)) ? true : false;
	}

	public boolean isLinked() {
		return (flags != 0 && (flags & 0x1) == 1) ? true : false;
	}

	public boolean isReversed() {
		return (flags != 0 && ((flags >> 1) & 0x1) == 1) ? true : false;
	}

	protected boolean isHidden() {
		return (flags != 0 && ((flags >> 2) & 0x1) == 1) ? true : false;
	}

	protected boolean isPinned() {
		return (flags != 0 && ((flags >> 3) & 0x1) == 1) ? true : false;
	}

	public boolean isMarked() {
		return (flags != 0 && ((flags >> 15) & 0x1) == 1) ? true : false;
	}

	public boolean isEmphasized() {
		return (flags != 0 && ((flags >> 16) & 0x1) == 1) ? true : false;
	}

	@Override
	public boolean hasDisplayOption() {
		int code = CommonKit.getAttribute(chart.doors,
			chart.drawId, 131072, mode, -190);
		boolean result = ((code >> 1) & 0x1) == 1 ? true : false;
		return result;
	}

	@Override
	public boolean isGridDisplayed() {
		return isGridVisible();
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean b) {
		enabled = b;
	}

	public boolean isAutoFit() {
		return autoFit;
	}

	private boolean isSpecial() {
		return chart.getPlot().isSpecialLayout();
	}

	public boolean isEditable() {
		if (chart.getOriginX() == 13
			&& (chart.getOriginY() == 2 || chart.getOriginY() == 3)
			&& mode == 1) {
			return false;
		}

		int value;
		int[] indies = ChartUtil.getSeriesIndexes(chart.doors, chart.drawId, false);
		if (indies != null && indies.length > 0) {
			value = CommonKit.getSeriesAttribute(chart.doors,
				chart.drawId, 655360, indies[0], 16243, false);
			// Integer.MAX_VALUE means the series attribute is absent, so flags are used instead;
			// otherwise only the upper 16 bits count.
			if (value != Integer.MAX_VALUE) {
				value >>= 16;
			}
			else {
				value = flags;
			}

			if (value == 1) {
				return true;
			}
		}

		if (mode == 2
			|| mode == 3) {
			return true;
		}
		else {
			int value2 = 1;
			if (isSpecial()) {
				chart.getPlot().getRotation().getAngle();
				value2 = chart.getPlot().getRotation().isRotated() ? 0 : 1;
			}

			if (!isLinked() && chart.isReadOnly() && getMode() == 2
				&& hasSpecialContent()) {
				return false;
			}

			if (!isLinked() && getMode() == 0
				&& chart.isReadOnly()
				&& ((!chart.isReadOnly() || getMode() != 0
				|| (isSpecial() || !isVertical()) && (!isSpecial() || value2 == 0)))) {
				return false;
			}

			return true;
		}
	}

	// True when the first flagged series has no group data and its stored values are empty.
	public boolean hasSpecialContent() {
		boolean b = false;
		int[] indies = ChartUtil.getAllSeries(chart.doors, chart.drawId);

		if (indies != null && indies.length > 0) {
			int f;
			AdjustAttr attr = null;
			int len = indies.length;
			for (int i = 0; i < len; i++) {
				f = CommonKit.getAttribute(chart.doors,
					chart.drawId, 655360, indies[i], -180);
				// The attribute counts only when it is exactly 1. Setting i to len ends the loop,
				// so attr belongs to the first flagged series.
				f = f == 1 ? 1 : 0;

				if (f != 0) {
					attr = ChartUtil.getSeriesAttr(chart.doors, chart.drawId, indies[i]);
					i = len;
				}
			}

			if (attr != null) {
				f = AttrValues.getInt(attr.getData(), 16240);

				// Integer.MAX_VALUE means the attribute is absent. A set bit 1 also skips the
				// emptiness check.
				if (f != Integer.MAX_VALUE && ((f >> 1) & 0x1) == 0) {
					Object o = readData(chart.doors, chart.drawId, attr);

					// A table read by readData never counts as empty content.
					if (!(o instanceof String[][])) {
						String[] values = (String[]) o;
						if (values == null || values.length == 0) {
							b = true;
						}
					}
				}
			}
		}

		return b;
	}

	/**
	 * Separator-terminated values come back as a String[][] table; any other values go through
	 * BorderEditor.removeBlankItems.
	 */
	private static Object readData(DoorData doors, int index, AdjustAttr attr) {
		String[] values = (String[]) AttrValues.getObject(attr.getData(), 32759, doors);
		String s = "&sxmk&";
		if (values != null && values.length > 0
			&& s.equals(values[values.length - 1])) {	// the separator must close the data
			String[][] values2 = null;
			int len = 0;
			int len2 = values.length;
			int flag = 0;

			// The first separator sets the column count. The last entry is a separator, so this
			// loop always finds one.
			for (int i = 0; i < len2; i++) {
				if (s.equals(values[i])) {
					len = i;
					break;
				}
			}

			// Each row holds len values plus one separator, so the row count is len2 / (len + 1).
			// With six entries and the separator at indexes 2 and 5, len is 2 and the result is 2
			// rows of 2 values.
			values2 = new String[len2 / (len + 1)][len];

			// The step is len + 1 so the separator after each row is skipped; rows are filled in
			// order through flag.
			for (int i = 0; i + len < len2; i += len + 1) {
				System.arraycopy(values, i, values2[flag++], 0, len);
			}

			return values2;
		} else {
			return BorderEditor.removeBlankItems(doors, index, attr, values);
		}
	}

	@Override
	public int getScaleType() {
		int code = CommonKit.getAttribute(
			chart.doors, chart.drawId, 131072, mode, -189);

		if (CommonKit.hasBit(code, 12)) {
			return 0;
		}
		else if (CommonKit.hasBit(code, 13)) {
			if (isReversed()) {
				return 3;
			}
			else {
				return 1;
			}
		}
		else if (CommonKit.hasBit(code, 14)) {
			if (isReversed()) {
				return 3;
			}
			else {
				return 2;
			}
		}
		else {
			return 3;
		}
	}

	public int getMode() {
		// With custom text, modes 0 and 2 map to 0 and every other mode maps to 3.
		if (customText) {
			return mode == 0 || mode == 2
				? 0 : 3;
		}
		else if (mode == 4) {
			return 3;
		}
		else {
			int code = CommonKit.getAttribute(
				chart.doors, chart.drawId, 131072, mode, -189);

			// Bit 16 returns the override only when it differs from 1. Bit 2 gives mode 2 unless
			// chart flags or invalid date serials for mode 0 force 0.
			if (((code >> 16) & 0x1) == 1 && modeOverride != 1) {
				return modeOverride;
			}
			else if (((code >> 16) & 0x1) != 1 && ((code >> 2) & 0x1) == 1 && !isSpecial() && !isHidden()) {
				if (mode == 0 && chart.hasPrimaryFlag()
					|| mode == 2 && chart.hasSecondaryFlag()) {
					return 0;
				}
				else if (mode == 0
					&& !BorderEditor.isValidDateSerials(
					chart.getValues(0))) {
					return 0;
				}

				return 2;
			}
			else if ((code & 0x1) == 1 && !isHidden() && mode != 0 && mode != 2
					|| (code & 0x1) == 1 && mode == 1 && mode == 3
					|| isHidden()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	public Vector getChildren() {
		return items;
	}

	public int getCount() {
		return count;
	}

	public double getAccumulated() {
		return accumulated;
	}

	public boolean isActive() {
		return reversed;
	}

	public int getPixelSize(boolean useTransform) {
		float scale = chart.getScale();
		float zoom = chart.getRotationAngle();
		// The smaller of the two factors is passed on.
		return computePixelSize(useTransform, scale < zoom ? scale : zoom);
	}

	public int computePixelSize(boolean useTransform, float value) {
		float scaled = value;
		// useTransform forces factor 1 only on the style paths; computeLength still receives the
		// raw value.
		if (useTransform) {
			scaled = 1;
		}

		int code = CommonKit.getAttribute(
			chart.doors, chart.drawId, 131072, mode, 10);
		int actualSize = 6;
		// Code -1 means no size attribute. The default size is 6, with 5 for mode 1 and 33 for
		// mode 4.
		if (code == -1) {
			if (mode == 1) {
				actualSize = 5;
			}
			else if (mode == 4) {
				actualSize = 33;
			}

			return chart.computeLength(useTransform, value, true, actualSize);
		}
		else {
			if (chart.isVisibleFlag()) {
				// This path ignores the passed factor and uses the zoom scale times 0.78125.
				return ChartAccess.scaledStyleIndex(chart, chart.getZoomScale() * 0.78125F, code, actualSize);
			}
			else {
				if (getStyle() == 0) {
					return ChartAccess.scaledStyleIndex(chart, scaled, code, actualSize);
				}
				else {
					return ChartAccess.scaledStyleIndex(chart, chart.getZoomScale() * scaled, code, actualSize);
				}
			}
		}
	}

	public int getStyle() {
		return CommonKit.getAttribute(
			chart.doors, chart.drawId, 131072, mode, -188);
	}

	public boolean canMoveBack() {
		if (isSpecial() && mode == 1) {
			return true;
		}

		// A reversed parent swaps which alignment allows each move.
		boolean value = false;
		if (parent != null) {
			value = parent.reversed;
		}

		if (isVertical()
			&& (alignment == 1
				&& !value
			|| alignment == 2 && value)) {
			return true;
		}

		return false;
	}

	public boolean canMoveForward() {
		if (isSpecial() && mode == 1) {
			return false;
		}

		boolean value = false;
		if (parent != null) {
			value = parent.reversed;
		}

		if (isVertical()
			&& (alignment == 2 && !value
			|| alignment == 1 && value)) {
			return true;
		}

		return false;
	}

	public boolean canExpand() {
		if (isSpecial() && mode == 1) {
			return true;
		}

		boolean value = false;
		if (parent != null) {
			value = parent.reversed;
		}

		if (!isVertical()
			&& (((alignment == 1 || alignment == 2 && isInverted())
			&& !value
			|| alignment == 2 && !isInverted() && value))) {
			return true;
		}

		return false;
	}

	public boolean canCollapse() {
		if (isSpecial() && mode == 1) {
			return false;
		}

		boolean value = false;
		if (parent != null) {
			value = parent.reversed;
		}

		if (!isVertical()
			&& ((alignment == 2 && !isInverted()
			&& !value
			|| (alignment == 1 || alignment == 2 && isInverted()) && value))) {
			return true;
		}

		return false;
	}

	public void clearExtent() {
		bounds = null;
	}

	public void addExtent(Range2 range) {
		if (bounds == null) {
			bounds = new Range2();
		}

		bounds.includeRange(range);
		// An inverted union resets the extent to null, so getRange falls back to its defaults.
		if (bounds.min > bounds.max) {
			bounds = null;
		}
	}

	public void update(boolean all) {
		// Pinned axes skip all layout and recomputation.
		if (isPinned()) {
			return;
		}

		if (all) {
			layoutDefault();
			AxisDescriptor axis = this;
			// Modes 0 and 1 look up slot 0; all other modes look up slot 1.
			int otherMode = mode != 0 && mode != 1 ? 1 : 0;

			// A primary axis takes the secondary as parent, and the reverse; linkedAxis follows
			// parent.
			if (chart.getPlot().getPrimaryAxis(otherMode) == axis) {
				parent = chart.getPlot().getSecondaryAxis(otherMode);
				linkedAxis = parent;
				autoFit = chart.isCircularType();
			}

			if (chart.getPlot().getSecondaryAxis(otherMode) == axis) {
				parent = chart.getPlot().getPrimaryAxis(otherMode);
				linkedAxis = parent;
				autoFit = chart.isCircularType();
			}

			// inverted is cleared only for a special layout that is not circular.
			if (!autoFit && isSpecial()) {
				inverted = false;
			}
			else {
				inverted = true;
			}
		}

		float zoom = 1;

		if (chart.isVisibleFlag()) {
			zoom = 0.78125F;
		}

		// Ticks are 8 pixels, or 6 when the visible flag applies (8 * 0.78125 = 6.25 truncated).
		tickSize = (int) (8 * zoom);

		if (enabled && chart.getPlot().hasAxisLabels(this)
			&& !chart.isRingType()) {
			// Half a tick is scaled by a percentage in integer math: tickSize 8 and 150 give 6.
			gap2 = (tickSize / 2) * CommonKit.getAttributeValue(chart.doors,
				chart.drawId, 131072, mode, 26, -148) / 100;

			if (isSpecial()) {
				int angle = chart.getPlot().getRotation().getAngle();
				int value = (chart.getPlot().getRotation().isRotated() && (angle >= 0 && angle < 45 || angle >= 135 && angle < 224
					|| angle >= 315 && angle <= 360)) ? 1 : 0;

				if (value == 0 && chart.getOriginX() == 13
					&& CommonKit.getTableAttribute(chart.doors,
					chart.drawId, 196608,
					58, -103, false) == Integer.MAX_VALUE
					&& chart.getOriginY() < 6
					&& (angle >= 0 && angle < 45 || angle >= 135 && angle < 224
					|| angle >= 315 && angle <= 360)) {
					value = 1;
				}
			}
		}
		else {
			gap2 = tickSize / 2;
		}

		// A disabled vertical axis reserves an extra tick length while the chart has data.
		if (!isEnabled() && isVertical() && !chart.hasNoData()) {
			gap2 += tickSize;
		}

		reversed = CommonKit.hasBit(CommonKit.getAttributeValue(chart.doors,
			chart.drawId, 131072, mode, 29, -140), 7);

		// The range is recomputed last so it sees the updated gap, tick and reversed values.
		computeNiceRange();
	}

}
