package emo.chart.control;

import game.commonkit.CommonKit;
import emo.doors.AttrValues;
import emo.doors.DoorData;

import chart.render.Range2;
import app.chart.props.ScaleStyle;
import app.chart.props.TickLabelStyle;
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
import app.attrs.StyleUtil;
import chart.render.ChartColors;
import app.chart.surface.ChartPreviewModel;
import app.chart.surface.PlotPoint;
import app.chart.surface.SurfaceUtil;
import app.numfmt.DoubleUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import java.util.List;
import base.ui.chart.ChartAttributes;
import emo.commonkit.font.CompositeFontMetrics;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.math.RoundingMode;
import app.chart.axis.scale.ScaleTable;
import chart.render.TextLabel;
import app.numfmt.FormatResult;
import app.numfmt.NumberFormatter;
import app.format2.CellStyle2;
import java.awt.Color;
import app.chart.surface.ColorUtil;
import app.chart.surface.Point3D;
import app.jalsalio.JalsaLioData;
import app.doc.util.EditorHelper;
import emo.ebeans.UIConstants;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import org.apache.commons.lang.StringUtils;
import chart.render.BitFields;
import emo.commonkit.font.CompositeTextLayout;
import emo.commonkit.font.NativeFont;
import emo.doors.AttrTable;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import emo.interfaces.graphics.ShapeModel;
import app.render.shape.model.ShapeNode;
import app.render.shape.paint.ShapePainter;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontContext;
import emo.commonkit.font.FontData;
import engine.model.graph.ChartPainter;
import engine.model.layout.SeriesLayout;
import engine.text.layout.TextMetrics;
import engine.text.unit.UnitConverter;
import emo.commonkit.font.FontUtils;
import app.text.run.TextPaint;
import java.util.Arrays;
import tools.display.screen.ScreenMetrics;
import app.chart.attr.axis.AxisConstants;
import java.awt.Stroke;
import app.attrs.TextLeaf;
import app.chart.axis.AdjustableSettings;
import app.chart.model.axis.DisplayUnits;
import app.chart.style2.CharacterStyle;
import app.text.attrs.FontAttributes;
import app.api.chart.AxisScale;
import app.api.chart.AxisTitleFormat;
import app.api.chart.LineFormat;
import app.api.chart.TickLabelFormat;
import java.util.ArrayList;
import java.util.HashMap;
import app.chart.data.BinderImpl;

public class AxisDescriptor implements AxisBounds, AxisOptions {
	private int originX;
	private int originY;
	private int width;
	private int height;

	/**
	 * Which axis this is
	 */
	public int mode;	// axis type
	public int gap2;
	protected int extent = 1;
	protected boolean enabled4;
	private boolean dirty;
	private boolean autoFit = true;

	private boolean enabled = true;
	private double baseAngle;
	private boolean autoScale = true;
	private double baseValue;

	// 坐标轴可显示的最大值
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
	// 底线位置：0 自动，1 最小值，2 最大值，3 零
	public int count = 0;
	private int alignment = 1;
	/**
     * The default of 3 places a horizontal axis's origin on the bottom edge of its bounds.
     */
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
	// 交叉坐标轴
    private Range2 bounds;

	public ChartControl chart;

	/**
	 * The number format type used for the labels
	 */
	private int fontHandle;
	/**
	 * The number format pattern used for the labels
	 */
	private String label;
	/**
     * Number of label groups that share one slot, set by the placement methods. fitLabelPoint
     * divides by it.
     */
    private int stepCount = 1;
	private TickLabelStyle labelStyle;
	private ScaleStyle tickStyle;
	private TextStyle gridStyle;
	private LineStyle axisPaint;
	private LineStyle brushB;
	private LineStyle brushC;

	private int flags;
	private int modeOverride = 1;
	/**
     * Label angle in degrees, 45 or 90, written as a side effect of the rotation and placement
     * methods.
     */
    private int unitType;
	private boolean clipped;
	private boolean fixedStep;
	private int dateUnit;
	private int maxUnitLimit;
	// 刻度数目
	private int gridLines;
	// 主刻度步长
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
    private boolean autoFlag = true;
    public int status = 0;
    private int tickLevel = 3;
    public int labelSpace;
// 交叉点值
    public AxisDescriptor parentDescriptor;
    private int nsubTick;
    private int subTickWeight = 1;
    protected byte[][] nbyte2;
	private int currentAlign = 3;
	public int tickCount;
	private int crossIndex;
	private boolean autoStep = true;
	private double maxLevel;
	private boolean autoAlign = true;
	private int tiltAngle;
	public int labelExtent;
	boolean wrapText;
	public int labelGap;
	private boolean formatOption = false;
	private LineStyle brushStyle;
	private int position;
    public int labelOffset;
    private double minorStep;
    private boolean autoMinor;
    private int minorUnit;
    protected int gapType = 1;
    private boolean autoMinimum = true;
    private boolean autoMaximum = true;
    private boolean autoMajorUnit = true;
    protected boolean suppressed;
    private int tickMarkType = 1;
    private double crossValue;
    private boolean autoBaseUnit;
    private boolean labelsShown = true;
    private boolean ticksShown = true;
    protected boolean selected;

	public AxisDescriptor(ChartControl chart, int mode) {
		this.chart = chart;
		this.mode = mode;
	}

	public boolean isVisible() {
		return autoMin;
	}

	public boolean isHorizontal() {
		return !isVertical();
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

	@Override
    public AxisScale getScale() {
        if (this.tickStyle == null) {
            this.tickStyle = new ScaleStyle();
        }
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 135, this.minValue);
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 136, this.maxValue);
        int tooltype = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140);
        this.tickStyle.setMinimumAuto(CommonKit.isBitSet(tooltype, 0));
        this.tickStyle.setMaximumAuto(CommonKit.isBitSet(tooltype, 1));
        this.tickStyle.setMajorUnitAuto(CommonKit.isBitSet(tooltype, 2));
        this.tickStyle.setMinorUnitAuto(CommonKit.isBitSet(tooltype, 3));
        this.tickStyle.setCrossesAtAuto(CommonKit.isBitSet(tooltype, 4));
        this.tickStyle.setLogarithmic(CommonKit.isBitSet(tooltype, 5));
        this.tickStyle.setReversed(CommonKit.isBitSet(tooltype, 6));
        this.tickStyle.setCrossesAtMaximum(CommonKit.isBitSet(tooltype, 7));
        this.tickStyle.setBetweenCategories(CommonKit.isBitSet(tooltype, 8));
        this.tickStyle.setMinimum(CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 135));
        this.tickStyle.setMaximum(CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 136));
        this.tickStyle.setMajorUnit(CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 137));
        this.tickStyle.setMinorUnit(CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138));
        this.tickStyle.setCrossesAt(CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 139));
        this.tickStyle.setTickLabelSpacing(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -139));
        this.tickStyle.setDisplayUnit(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -138));
        // The log base is stored as a long and narrowed to int here.
        this.tickStyle.setLogBase((int)CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -137));
        this.tickStyle.setTickMarkSpacing(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136));
        return this.tickStyle;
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
			Rectangle rect = chart.getAuxHandles().getPlotBounds();
			int w = rect.width;
			int h = rect.height;
			// The axis sits at the plot's horizontal centre with zero width. Its height is half
			// the smaller side, so a 400x300 plot gives 150.
			setBounds(rect.x + w / 2,
				rect.y, 0, w > h ? h / 2 : w / 2);
		}
		else {
			if (isVertical()) {
				setBounds(0, 0, 0, chart.getAuxHandles().getPlotHeight());
			}
			else {
				// The horizontal axis runs the full plot width, 30 pixels above the plot bottom.
				setBounds(0, chart.getAuxHandles().getPlotHeight()
					- 30, chart.getAuxHandles().getPlotWidth(), 0);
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

	/** The value the axis crosses at, where bars and areas start. */
	public double getBaseValue() {
		return baseValue;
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

	/** Whether the chart shows this axis: the display flag of its axis number (mode). */
	public boolean isDisplayed() {
		return chart.isDisplayOption(mode);
	}

	@Override
	public boolean hasDisplayOption() {
		int code = CommonKit.read(chart.document,
			chart.chartIndex, 131072, mode, -190);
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
		return chart.getAuxHandles().isSpecialLayout();
	}

	public boolean isEditable() {
		if (chart.getOriginX() == 13
			&& (chart.getOriginY() == 2 || chart.getOriginY() == 3)
			&& mode == 1) {
			return false;
		}

		int value;
		int[] indies = ChartUtil.getItemIdsFiltered(chart.document, chart.chartIndex, false);
		if (indies != null && indies.length > 0) {
			value = CommonKit.getItemAttr(chart.document,
				chart.chartIndex, 655360, indies[0], 16243, false);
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
				chart.getAuxHandles().getRotation().getAngle();
				value2 = chart.getAuxHandles().getRotation().isRotated() ? 0 : 1;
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
		int[] indies = ChartUtil.getAllSeries(chart.document, chart.chartIndex);

		if (indies != null && indies.length > 0) {
			int f;
			AdjustAttr attr = null;
			int len = indies.length;
			for (int i = 0; i < len; i++) {
				f = CommonKit.read(chart.document,
					chart.chartIndex, 655360, indies[i], -180);
				// The attribute counts only when it is exactly 1. Setting i to len ends the loop,
				// so attr belongs to the first flagged series.
				f = f == 1 ? 1 : 0;

				if (f != 0) {
					attr = ChartUtil.getLabelItem(chart.document, chart.chartIndex, indies[i]);
					i = len;
				}
			}

			if (attr != null) {
				f = AttrValues.getInt(attr.getData(), 16240);

				// Integer.MAX_VALUE means the attribute is absent. A set bit 1 also skips the
				// emptiness check.
				if (f != Integer.MAX_VALUE && ((f >> 1) & 0x1) == 0) {
					Object o = readData(chart.document, chart.chartIndex, attr);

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
		int code = CommonKit.read(
			chart.document, chart.chartIndex, 131072, mode, -189);

		if (CommonKit.isBitSet(code, 12)) {
			return 0;
		}
		else if (CommonKit.isBitSet(code, 13)) {
			if (isReversed()) {
				return 3;
			}
			else {
				return 1;
			}
		}
		else if (CommonKit.isBitSet(code, 14)) {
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
			int code = CommonKit.read(
				chart.document, chart.chartIndex, 131072, mode, -189);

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

		int code = CommonKit.read(
			chart.document, chart.chartIndex, 131072, mode, 10);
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
		return CommonKit.read(
			chart.document, chart.chartIndex, 131072, mode, -188);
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
			if (chart.getAuxHandles().getPrimaryAxis(otherMode) == axis) {
				parent = chart.getAuxHandles().getSecondaryAxis(otherMode);
				linkedAxis = parent;
				autoFit = chart.isCircularType();
			}

			if (chart.getAuxHandles().getSecondaryAxis(otherMode) == axis) {
				parent = chart.getAuxHandles().getPrimaryAxis(otherMode);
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

		if (enabled && chart.getAuxHandles().hasAxisLabels(this)
			&& !chart.isRingType()) {
			// Half a tick is scaled by a percentage in integer math: tickSize 8 and 150 give 6.
			gap2 = (tickSize / 2) * CommonKit.read(chart.document,
				chart.chartIndex, 131072, mode, 26, -148) / 100;

			if (isSpecial()) {
				int angle = chart.getAuxHandles().getRotation().getAngle();
				int value = (chart.getAuxHandles().getRotation().isRotated() && (angle >= 0 && angle < 45 || angle >= 135 && angle < 224
					|| angle >= 315 && angle <= 360)) ? 1 : 0;

				if (value == 0 && chart.getOriginX() == 13
					&& CommonKit.getTableAttribute(chart.document,
					chart.chartIndex, 196608,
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

		reversed = CommonKit.isBitSet(CommonKit.read(chart.document,
			chart.chartIndex, 131072, mode, 29, -140), 7);

		// The range is recomputed last so it sees the updated gap, tick and reversed values.
		computeNiceRange();
	}


    /**
     * 值轴自动对最小最大值
     */
    private void computeNiceRange() {
        loadAxisSettings();
        int axisMode = getMode();
        if (axisMode == 1) {
            layoutAxisLabels();
            return;
        }
        if (axisMode == 2) {
            updateRange();
            return;
        }
        double minValue = this.minValue;
        double maxValue = this.maxValue;
        if (minValue < 0.0) {
            minValue = 0.0;
        }
        double majorStep = this.majorStep;
        double baseValue = this.baseValue;
        boolean bubble = chart.isBubbleType();
        if (bubble && !isVertical()) {
            this.minValue = 0.0;
            this.maxValue = 360.0;
        }
        do {
            updateExtent();
        } while (updateAutoMax());
        int extent = this.extent;
        // The clamped local minValue is used from here on, so a negative data minimum is rounded
        // as if it were 0; the minValue field keeps its sign.
        double minTick = ChartColors.stepFloor(extent, minValue);
        double maxTick = ChartColors.stepCeil(extent, maxValue);
        // The rounded ends met, so the auto end is pushed away by 10^-exp. exp drops each pass, so
        // the gap grows tenfold each time (extent 2: 0.01, then 0.1, then 1) until the two ends
        // differ.
        if (maxTick <= minTick) {
            int exp = this.extent;
            if (autoMax) {
                do {
                    maxTick = minTick + Math.pow(10.0, -exp);
                    exp--;
                } while (maxTick <= minTick);
            } else {
                do {
                    minTick = maxTick - Math.pow(10.0, -exp);
                    exp--;
                } while (maxTick <= minTick);
            }
        }
        if (bubble) {
            maxTick = this.maxValue;
        }
        double low = autoMin ? minTick : this.minValue;
        double high = autoMax ? maxTick : this.maxValue;
        double computeBaseValue = selectBase(low, high);
        double lowLimit = autoMin ? Math.min(low, computeBaseValue) : low;
        double highLimit = autoMax ? Math.max(high, computeBaseValue) : high;
        int step = 0;
        // The loop runs at most twice. A second pass runs only if the first pass could not trim a
        // step from both ends.
        for (int pass = 0; pass < 2 && step == 0; pass++) {
            // This keeps high away from Double.MAX_VALUE, so the rounding and step additions below
            // stay finite.
            if (high > 1.6E308) {
                high = 1.0;
            }
            double floorLow = ChartColors.stepFloor(this.extent, low);
            double ceilHigh = ChartColors.stepCeil(this.extent, high);
            if (bubble) {
                ceilHigh = this.maxValue;
            }
            double startLow = autoMin ? floorLow : this.minValue;
            double startHigh = autoMax ? ceilHigh : this.maxValue;
            double roundedLow = autoMin ? Math.min(startLow, computeBaseValue) : startLow;
            double roundedHigh = autoMax ? Math.max(startHigh, computeBaseValue) : startHigh;
            low = roundedLow;
            high = roundedHigh;
            // This is half a unit of the digit after extent. For example, extent 2 gives 0.0005.
            double tolerance = 0.5 * Math.pow(10.0, -this.extent - 1);
            majorStep = this.majorStep;
            baseValue = this.baseValue;
            int labelSize = measureLabelSize(low, high);
            if (autoFit2 && minorAuto) {
                // labelSize 0 gives no labels on screen, which leaves majorStep and baseValue at
                // 0.
                int onScreen = labelSize == 0 ? 0 : getPixelLength() / (labelSize + 2);
                double screenRange = Math.abs(roundedHigh - roundedLow);
                if (onScreen <= 0) {
                    majorStep = 0.0;
                    baseValue = 0.0;
                } else if (bubble) {
                    // onScreen is lowered until range / (onScreen * 4) is a whole multiple of 5
                    // that divides the range exactly, or onScreen reaches 1. For example, range
                    // 360 with onScreen 6 gives 15.
                    double majorValue = screenRange / (onScreen * 4);
                    int whole = (int) majorValue;
                    while ((majorValue - whole != 0.0 || screenRange % majorValue != 0.0 || whole % 5 != 0 && whole % 10 != 0)
                            && onScreen > 1) {
                        onScreen--;
                        majorValue = screenRange / (onScreen * 4);
                        whole = (int) majorValue;
                    }
                    baseValue = majorValue;
                    int factor;
                    // The major step is a multiple of the minor step, chosen from the final
                    // onScreen. For example, onScreen 6 is even and not a multiple of 4, so the
                    // factor is 2, and a minor step of 15 gives a major step of 30.
                    if (onScreen < 4) {
                        factor = 1;
                    } else if (onScreen % 2 == 1) {
                        if (onScreen % 3 == 0) {
                            factor = 3;
                        } else {
                            factor = 1;
                        }
                    } else if (onScreen > 4 && onScreen % 4 == 0) {
                        factor = 4;
                    } else {
                        factor = 2;
                    }
                    majorStep = baseValue * factor;
                } else {
                    double newMajor = ChartColors.stepForSpan(screenRange / onScreen, this.extent);
                    baseValue = newMajor;
                    majorStep = newMajor;
                }
            } else if (minorAuto) {
                majorStep = ChartColors.snapStep(this.extent, majorStep);
                baseValue = this.majorStep / 2.0;
            } else if (autoFit2) {
                majorStep = ChartColors.snapStep(this.extent, 2.0 * baseValue);
            }
            if (majorStep != 0.0) {
                // This snaps both ends onto the grid base + k * majorStep. An off-grid low falls
                // one extra step below its floor. An off-grid high goes to its ceiling. For
                // example, base 0, step 10 and range 23..47 gives 10..50.
                double dif = (low - computeBaseValue) / majorStep;
                if (dif != Math.floor(dif)) {
                    low = computeBaseValue + Math.floor(dif - 1.0) * majorStep;
                } else {
                    low = computeBaseValue + Math.floor(dif) * majorStep;
                }
                double dif2 = (high - computeBaseValue) / majorStep;
                if (dif2 != Math.floor(dif2)) {
                    high = computeBaseValue + Math.floor(dif2 + 1.0) * majorStep;
                } else {
                    high = computeBaseValue + Math.floor(dif2) * majorStep;
                }
                // A range that collapsed under snapping is reopened by one major step, or by 1.0
                // when there is no step.
                if (Math.abs(high - low) < tolerance) {
                    high = low + majorStep;
                }
            } else if (Math.abs(high - low) < tolerance) {
                high = low + 1.0;
            }
            // If snapping moved an end, one step is trimmed from each end that would still cover
            // its limit. step becomes 1 only when both ends are trimmed, and that ends the loop.
            if (Math.abs(low - roundedLow) > tolerance || Math.abs(high - roundedHigh) > tolerance) {
                step = 1;
                if (high - majorStep >= highLimit) {
                    high -= majorStep;
                } else {
                    step = 0;
                }
                if (low + majorStep <= lowLimit) {
                    low += majorStep;
                } else {
                    step = 0;
                }
            }
        }
        double min = minValue;
        double max = maxValue;
        if (autoMin) {
            // Each auto end is padded by half of barWidth. For example, data 0..10 with barWidth
            // 1.0 gives -0.5..10.5.
            min = minValue - barWidth / 2.0;
        }
        if (autoMax) {
            double b = barWidth;
            // With a zero barWidth, a full width of 1.0 is used only under the series condition
            // below and when no selected series has type 5. Otherwise the max end gets no padding.
            if (barWidth == 0.0) {
                List axisHandles;
                if (!isLinked()) {
                    axisHandles = chart.getChartView().getSeriesList();
                } else {
                    axisHandles = chart.getChartView().getLinkedSeries();
                }
                boolean hasBarColumn = false;
                for (int chartSeriesIndex : chart.getSelectionIndices()) {
                    if (chart.getSeriesType(chartSeriesIndex) == 5) {
                        hasBarColumn = true;
                        break;
                    }
                }
                if ((mode == 0 && chart.hasUnfinishedItems() && axisHandles.size() == 2
                        && axisHandles.get(1) != null
                        && !((AxisDescriptor) axisHandles.get(1)).isVisible()
                        || mode == 2 && !isVisible())
                        && (isLinked() && ((AxisDescriptor) axisHandles.get(1)).isLinked()
                        || !isLinked() && !((AxisDescriptor) axisHandles.get(1)).isLinked())
                        && !hasBarColumn) {
                    b = 1.0;
                }
            }
            max = maxValue + b / 2.0;
        }
        // The stored range can only widen, never shrink below the data range.
        double newMin = Math.min(minValue, min);
        double newMax = Math.max(maxValue, max);
        if (enabled) {
            if (autoMin) {
                this.minValue = newMin;
            }
            if (autoMax) {
                this.maxValue = newMax;
            }
        } else {
            if (autoMin) {
                this.minValue = newMin;
            }
            if (autoMax) {
                this.maxValue = newMax;
            }
        }
        // An all-zero range becomes 0..1, so the axis never has zero length.
        if (this.maxValue == this.minValue && this.maxValue == 0.0) {
            this.maxValue = 1.0;
        }
        // The crossing value may not lie past the padded top of the axis.
        if (currentValue > this.maxValue + barWidth / 2.0) {
            currentValue = this.maxValue + barWidth / 2.0;
        }
        // The steps from the passes are stored only where the matching auto flag is set. A fixed
        // step keeps the value that was loaded.
        if (minorAuto) {
            this.baseValue = baseValue;
        }
        if (autoFit2) {
            this.majorStep = majorStep;
        }
        // baseAngle follows majorStep only while autoScale is set.
        if (autoScale) {
            baseAngle = this.majorStep;
        }
    }

    public void loadAxisSettings() {
        int axisMode = getMode();
        // Without bounds, the range defaults to 0..1.
        maxValue = bounds == null ? 1.0 : bounds.max;
        // This writes to the bounds object itself before minValue is read from it, so the 0.0 min
        // also stays for later readers of bounds.
        if (chart.getOriginX() == 4 && !isVertical()
                && bounds != null && bounds.min > -0.05 && maxValue == 0.0)
        {
            bounds.min = 0.0;
        }
        minValue = bounds == null ? 0.0 : bounds.min;
        // In mode 1, an all-zero range becomes 0..1. An unmarked axis with equal ends starts at 0.
        // For example, 5..5 becomes 0..5.
        if (axisMode == 1) {
            if (isMarked()) {
                if (maxValue == 0.0 && minValue == 0.0) {
                    maxValue = 1.0;
                }
            } else if (maxValue == 0.0 && minValue == 0.0) {
                maxValue = 1.0;
            } else if (maxValue == minValue) {
                minValue = 0.0;
            }
            // Each set bit means the value is automatic. A cleared bit means the fixed value is
            // read from the document instead.
            int value = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -140);
            maxAutoFlag = CommonKit.isBitSet(value, 1);
            minAutoFlag = CommonKit.isBitSet(value, 0);
            enabled3 = CommonKit.isBitSet(value, 2);
            autoScale2 = CommonKit.isBitSet(value, 4);
            maxValue = maxAutoFlag ? maxValue
                    : CommonKit.getDoubleAttr(chart.document, chart.chartIndex, 131072, mode, 136);
            minValue = minAutoFlag ? minValue
                    : CommonKit.getDoubleAttr(chart.document, chart.chartIndex, 131072, mode, 135);
            currentValue = autoScale2 ? minValue
                    : CommonKit.getDoubleAttr(chart.document, chart.chartIndex, 131072, mode, 139);
            majorStep = enabled3 ? 0.0
                    : CommonKit.getDoubleAttr(chart.document, chart.chartIndex, 131072, mode, 137);

            // One flag drives minorAuto, autoFit2 and autoScale together, so the step is either
            // fully automatic or fully fixed.
            autoMin = minAutoFlag;
            autoMax = maxAutoFlag;
            minorAuto = enabled3;
            autoFit2 = enabled3;
            enabled2 = autoScale2;
            autoScale = enabled3;
        } else if (axisMode != 0 && axisMode != 3) {
            int value = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -140);
            autoMin = CommonKit.isBitSet(value, 10);
            autoMax = CommonKit.isBitSet(value, 11);
            clipped = CommonKit.isBitSet(value, 12);
            autoFit2 = CommonKit.isBitSet(value, 13);
            minorAuto = autoFit2;
            fixedStep = CommonKit.isBitSet(value, 14);
            enabled2 = CommonKit.isBitSet(value, 15);
            // These defaults stand for every setting whose auto bit is set. The reads below
            // override only the fixed ones.
            currentValue = minValue;
            unitType = 0;
            dateUnit = 0;
            maxUnitLimit = 0;
            majorStep = 1.0;
            gridLines = 1;

            if (!autoMin) {
                // A negative stored min or max falls back to bounds. Without bounds, the defaults
                // here are 0 and 100, not the 0..1 used above.
                minValue = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -468);
                if (minValue < 0.0) {
                    minValue = bounds == null ? 0.0 : bounds.min;
                }
            }
            if (!autoMax) {
                maxValue = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -469);
                if (maxValue < 0.0) {
                    maxValue = bounds == null ? 100.0 : bounds.max;
                }
            }
            if (!clipped) {
                unitType = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -470);
                if (unitType < 0) {
                    unitType = 0;
                }
            }
            if (!autoFit2) {
                majorStep = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -472);
                // A non-positive stored step is replaced by 1, which keeps the step usable as a
                // divisor.
                if (majorStep <= 0.0) {
                    majorStep = 1.0;
                }
                baseValue = majorStep;
                dateUnit = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -471);
                if (dateUnit < 0) {
                    dateUnit = 0;
                }
            }
            if (!fixedStep) {
                gridLines = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -474);
                maxUnitLimit = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -473);
                if (gridLines <= 0) {
                    gridLines = 1;
                }
                if (maxUnitLimit < 0) {
                    maxUnitLimit = 0;
                }
            }
            if (!enabled2) {
                currentValue = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -475);
            }
        } else {
            // Modes 0 and 3 always take automatic ends and no fitted step. Only the crossing value
            // is read.
            currentValue = CommonKit.readDouble(chart.document, chart.chartIndex, 131072, mode, 29, -137) - 1.0F;
            enabled2 = false;
            autoMin = true;
            autoMax = true;
            autoFit2 = false;
            minorAuto = false;
        }
    }

    private void layoutAxisLabels() {
        // This holds four tick levels of five slots each: [0] step, [1] count, [2] max, [3] min,
        // [4] length needed. Slot n * 5 + 4 holds the length for level n - 1.
        double[] steps = new double[20];
        boolean reversed = isReversed();
        // Without bounds, a special axis defaults to a max of 1.2, except when the origin is 13.
        double max = bounds == null ? isSpecial() && chart.getOriginX() != 13 ? 1.2 : 1.0 : bounds.max;
        double min = bounds == null ? 0.0 : bounds.min;
        updateExtent();
        if (autoMax && (autoMin || minValue == 0.0 || !isSpecial()) && autoFit2 && (autoMin || isSpecial())) {
            if (isMarked() && max <= 100.0) {
                computeSpanTicks(new int[2], steps);
            } else {
                computeTickSteps(max, min, reversed || isSpecial(), steps);
            }
        } else {
            computeLayout(max, min, reversed, steps);
        }
        CompositeFont font = FontCache.lookupFont(getLabelAttr(true), chart.document.getBinder());
        TextFontMetrics metrics = FontCache.getFontMetrics((FamilyFont) font.getFont());
        metrics.getHeight();
        int lineHeight = metrics.getHeight();
        float textHeight = ChartColors.measureLineHeight(metrics, font,
                StyleUtil.resolveTextAttrs(getLabelAttr(true), chart.document.getBinder().getAttrTable(),
                        ChartDefaults.textContext), lineHeight);
        int fontSize = ((FamilyFont) font.getFont()).getSize();
        // fontSize / 3 and rounded / 6 are integer divisions, so their fractions are dropped
        // before ceilTo and roundTo see them.
        int rounded = (int) DoubleUtil.ceilTo(fontSize / 3, 0) * 3;
        int adjusted = (int) (rounded - DoubleUtil.roundTo(rounded / 6, 0));
        int charWidth = rounded - fontSize == 2 ? adjusted - 1 : adjusted;
        // With fitting on, level 3 stays selected when no level fits the available length.
        int level = autoFit2 ? 3 : 0;
        int rotation = getLabelRotation();
        boolean useAxisAngle = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 26, -149) == 1;
        if (isSpecial() && useAxisAngle) {
            rotation = SurfaceUtil.getLabelAngles(chart, mode)[1];
        }
        int wrapMode = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 26, -256);
        boolean subTypeAxis = chart.getOriginX() == 13 && (chart.getOriginY() == 2 || chart.getOriginY() == 3) && mode == 1;
        if (autoFit2) {
            // 每个刻度级别所需的标签长度
            for (int n = 1; n < 4; n++) {
                if (reversed) {
                    if (wrapMode == 1) {
                        steps[n * 5 + 4] = ((charWidth + 1) * steps[(n - 1) * 5 + 1]
                                + Math.round(steps[(n - 1) * 5 + 1] * charWidth / 8.0 - charWidth * 2 / 3)) * 5.0;
                    } else {
                        steps[n * 5 + 4] = ((lineHeight + 1) * steps[(n - 1) * 5 + 1]
                                + Math.round(steps[(n - 1) * 5 + 1] * lineHeight / 8.0 - lineHeight * 2 / 3)) * 2.0;
                    }
                } else if (wrapMode == 1 && !subTypeAxis || Math.abs(rotation) == 90 && !isSpecial() || isLinked()
                        || isHidden() && !isVertical()) {
                    if (chart.getChartView().isCompact()) {
                        steps[n * 5 + 4] = (charWidth - 0.9) * steps[(n - 1) * 5 + 1] * 5.0;
                    } else {
                        steps[n * 5 + 4] = charWidth * steps[(n - 1) * 5 + 1] * 5.0;
                    }
                } else if (isSpecial()) {
                    if (chart.getChartView().isCompact()) {
                        steps[n * 5 + 4] = lineHeight * (steps[(n - 1) * 5 + 1] * 1.4);
                    } else {
                        steps[n * 5 + 4] = lineHeight * ((steps[(n - 1) * 5 + 1] + 1.0) * 1.4);
                    }
                } else {
                    steps[n * 5 + 4] = textHeight * (steps[(n - 1) * 5 + 1] + 1.0);
                }
            }
            // A stored value of -1 marks automatic sizing.
            boolean autoSize = CommonKit.getFloatAttr(chart.document, chart.chartIndex, 262144, 16664) == -1.0F;
            int available;
            if (!isLinked() && (!isHidden() || isVertical())) {
                if (isSpecial()) {
                    PlotPoint[] points = SurfaceUtil.getAxisEndpoints(chart)[1];
                    available = (int) ChartColors.distance((float) points[0].getX(), (float) points[0].getY(),
                            (float) points[1].getX(), (float) points[1].getY());
                    // If the axis endpoints coincide, 85% of the view height, less one line and
                    // the crossing axis's labels, is used instead.
                    if (available == 0 && parentDescriptor != null) {
                        available = (int) ((chart.getChartView().getBounds().height - lineHeight
                                - parentDescriptor.labelSpace) * 0.85);
                    }
                } else {
                    int length;
                    if (chart.getChartView().isCompact()) {
                        length = chart.getChartView().getAxisLength(this, autoSize);
                    } else {
                        length = chart.getChartView().getBounds().height;
                    }
                    if (autoSize) {
                        int offset = parentDescriptor.isVisible() && parentDescriptor.isLabelShown()
                                ? parentDescriptor.labelSpace : 0;
                        available = reversed ? length : length - offset;
                    } else {
                        available = reversed ? length : mode != 1 && mode != 3 ? length : length + lineHeight;
                    }
                }
            } else {
                int legendWidth = chart.getHeaderHandle() == null ? 0 : chart.getHeaderHandle().getPreferredWidth();
                if (autoSize) {
                    int offset = parentDescriptor == null ? 0 : parentDescriptor.labelSpace;
                    available = chart.getChartView().getBounds().width;
                    if (isSpecial() && isLinked()) {
                        ChartPreviewModel range = chart.getChartView().getPlotRange();
                        if (range != null && !range.isEmpty()) {
                            // getLength is a percentage of getTotalLength. For example, total 800
                            // at 50 gives 400, less the offset.
                            available = range.getTotalLength() * range.getLength() / 100 - offset;
                        }
                    }
                } else {
                    available = chart.getChartView().getWidth() - legendWidth;
                    if (isSpecial() && isLinked()) {
                        ChartPreviewModel range = chart.getChartView().getPlotRange();
                        if (range != null && !range.isEmpty()) {
                            available = range.getTotalLength() * range.getLength() / 100 - legendWidth;
                        }
                    }
                }
            }
            // The first level whose needed length fits is taken. Setting n to 4 ends the search.
            for (int n = 1; n < 4; n++) {
                if (available > steps[n * 5 + 4]) {
                    level = n - 1;
                    n = 4;
                }
            }
        }
        majorStep = steps[level * 5];
        baseValue = steps[level * 5];
        maxValue = steps[level * 5 + 2];
        minValue = steps[level * 5 + 3];
        // An automatic crossing value is placed on the chosen base. A fixed one is clamped into
        // minValue..maxValue.
        if (enabled2) {
            currentValue = selectBase(minValue, maxValue);
        } else {
            currentValue = currentValue > maxValue ? maxValue : currentValue < minValue ? minValue : currentValue;
        }
        refreshLayout();
    }

	/**
	 * 计算布局
	 * tickData 每5项一组：步长、刻度数、最大值、最小值
	 * 0.952380555555556 为刻度范围相对数据范围的留白比例
	 */
	private void computeLayout( double dataMax, double dataMin, boolean isOpposite, double[] tickData )
	{
		double majorStep = this.majorStep;
		int[] order = new int[2];
		int stepCount = 10;
		double pre_step;

		if ( dataMax >= 0 && dataMin >= 0 )
		{
			if ( !autoMin && autoMax && autoFit2 ) // 最小值用户设置，最大值自动
			{
				this.computeLowerTicks( dataMax, order, tickData, false, isOpposite );
				return;
			}
			else if ( !autoMax && autoMin && autoFit2 ) // 最大值用户设置，最小值自动
			{
				this.computeUpperTicks( dataMin, order, tickData, false, isOpposite );
				return;
			}
			else if ( !autoMax && !autoMin && autoFit2 ) // 用户设置了最大最小值
			{
				this.computeSpanTicks( order, tickData );
			}
			else if ( !autoFit2 && autoMax && autoMin )
			{
				// Same as dataMin >= dataMax*5/6 with unequal ends: close ends make the lower end
				// start above zero. Otherwise, including equal ends, the axis starts at zero.
				if ( !( dataMin < dataMax * 5 / 6d ) && dataMin != dataMax )
				{
					if ( dataMin >= dataMax * 5 / 6d )
					{
						if ( isOpposite )
						{
							minValue = ChartColors.roundTo( extent, minValue );
							stepCount = (int) DoubleUtil.roundUp( ( dataMax - minValue ) / majorStep, 0 );
							maxValue = minValue + stepCount * majorStep;
							maxValue = ChartColors.roundTo( extent, maxValue );
						}
						else
						{
							double step = this.isHidden() ? 6 : 3;
							int number = this.isHidden() ? 5 : 2;
							// The lower end is rounded down to a step multiple and the top is
							// rounded up to one, so the count is a whole number of steps.
							minValue = DoubleUtil.roundDown( ( step * minValue - maxValue ) / number / majorStep, 0 ) * majorStep;
							maxValue = DoubleUtil.roundUp( ( dataMax - minValue ) / 0.952380555555556 / majorStep, 0 ) * majorStep + minValue;
							maxValue = ChartColors.roundTo( extent, maxValue );
							minValue = ChartColors.roundTo( extent, minValue );
							stepCount = (int) Math.round( ( maxValue - minValue ) / majorStep );
						}
					}
				}
				else
				{
					// With both ends zero, maxValue keeps its current value and is only rounded to
					// extent.
					if ( dataMin != 0 || dataMax != 0 )
					{
						minValue = 0;
						if ( this.isSpecial() )
						{
							if ( isOpposite || this.isMarked() )
							{
								stepCount = (int) DoubleUtil.roundUp( dataMax / majorStep, 0 );
							}
							else
							{
								stepCount = (int) DoubleUtil.roundUp( dataMax / majorStep, 0 );
							}
						}
						else
						{
							if ( isOpposite || this.isMarked() )
							{
								stepCount = (int) DoubleUtil.roundUp( dataMax / majorStep, 0 );
							}
							else
							{
								stepCount = (int) DoubleUtil.roundUp( dataMax / 0.952380555555556 / majorStep, 0 );
							}
						}
						maxValue = stepCount * majorStep;
					}
					maxValue = ChartColors.roundTo( extent, maxValue );
				}

				tickData[0] = majorStep;
				tickData[1] = stepCount;
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
			else if ( !autoFit2 && !autoMax && autoMin )
			{
				this.computeDecimalTicks( dataMin, majorStep, tickData, false, isOpposite );
			}
			else if ( !autoFit2 && !autoMin && autoMax )
			{
				this.computeLinearTicks( dataMax, majorStep, tickData, false, isOpposite );
			}
			else
			{
				tickData[0] = majorStep;
				tickData[1] = stepCount;
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
		}
		else if ( dataMax > 0 && dataMin < 0 )
		{
			if ( !autoMin && autoMax && autoFit2 )
			{
				this.computeLowerTicks( dataMax, order, tickData, false, isOpposite );
			}
			else if ( !autoMax && autoMin && autoFit2 )
			{
				// The user maximum is at or below every data value, so the span is sized from its
				// magnitude alone.
				if ( maxValue <= dataMin )
				{
					pre_step = Math.abs( maxValue ) / 10;
					order[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
					for ( int j = 0; j < 4; j++ )
					{
						pre_step = roundToNiceStep( order, pre_step );
						pre_step = ChartColors.roundTo( extent, pre_step );
						int abs = (int) DoubleUtil.roundUp( Math.abs( maxValue ) / pre_step, 0 );
						minValue = maxValue - abs * pre_step;
						minValue = ChartColors.roundTo( extent, minValue );

						// Each tickData group is 5 slots wide: step, count, top, bottom. These
						// methods never write the fifth slot.
						tickData[j * 5] = pre_step;
						tickData[j * 5 + 1] = abs;
						tickData[j * 5 + 2] = maxValue;
						tickData[j * 5 + 3] = minValue;
					}
					return;
				}
				else if ( maxValue > dataMin )
				{
					pre_step = ( ( isOpposite ) ? ( maxValue - dataMin ) / 10 : ( maxValue - dataMin ) / 10 / 0.952380555555556 );
					order[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
					for ( int j = 0; j < 4; j++ )
					{
						pre_step = roundToNiceStep( order, pre_step );
						pre_step = ChartColors.roundTo( extent, pre_step );
						int abs = ( isOpposite ) ? (int) DoubleUtil.roundUp( ( maxValue - dataMin ) / pre_step, 0 ) : (int) DoubleUtil.roundUp( ( maxValue - dataMin ) / 0.952380555555556 / pre_step, 0 );

						minValue = maxValue - abs * pre_step;
						minValue = ChartColors.roundTo( extent, minValue );
						tickData[j * 5] = pre_step;
						tickData[j * 5 + 1] = abs;
						tickData[j * 5 + 2] = maxValue;
						tickData[j * 5 + 3] = minValue;
					}
					return;
				}
			}
			else if ( !autoMax && !autoMin && autoFit2 )
			{
				this.computeSpanTicks( order, tickData );
			}
			else if ( !autoFit2 && autoMax && autoMin )
			{
				if ( isOpposite )
				{
					maxValue = (int) ( DoubleUtil.roundUp( dataMax / majorStep, 0 ) ) * majorStep;
					stepCount = (int) ( DoubleUtil.roundUp( -dataMin / majorStep, 0 ) );
					minValue = -1 * stepCount * majorStep;
				}
				else
				{
					// 0.04761944444444399 = 1 - 0.952380555555556
					minValue = -1 * (int) ( DoubleUtil.roundUp( ( 0.04761944444444399 * dataMax - dataMin ) / 0.952380555555556 / majorStep, 0 ) ) * majorStep;
					stepCount = (int) ( DoubleUtil.roundUp( ( dataMax - 0.04761944444444399 * dataMin ) / 0.952380555555556 / majorStep, 0 ) );
					maxValue = stepCount * majorStep;
				}

				maxValue = ChartColors.roundTo( extent, maxValue );
				minValue = ChartColors.roundTo( extent, minValue );

				tickData[0] = majorStep; // 设置步长
				tickData[1] = stepCount; // 设置数目
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
			else if ( !autoMax && !autoFit2 && autoMin )
			{
				// 最大值取用户设置值
				if ( isOpposite )
				{
					if ( dataMin < maxValue )
					{
						stepCount = (int) DoubleUtil.roundUp( ( maxValue - dataMin ) / majorStep, 0 );
					}
					else
					{
						stepCount = 1;
					}
				}
				else
				{
					if ( dataMax <= maxValue )
					{
						// The user maximum is above the data, so the count covers the data span
						// with the margin plus the gap up to the maximum.
						stepCount = (int) DoubleUtil.roundUp( ( ( dataMax - dataMin ) / 0.952380555555556 + maxValue - dataMax ) / majorStep, 0 );
					}
					else if ( ( maxValue > dataMin ) && ( maxValue < dataMax ) ) // 用户设置值介于极小值、极大值之间
					{
						stepCount = (int) DoubleUtil.roundUp( ( maxValue - dataMin ) / 0.952380555555556 / majorStep, 0 );
					}
					else if ( dataMin >= maxValue )
					{
						stepCount = 1;
					}
				}

				minValue = maxValue - stepCount * majorStep;
				minValue = ChartColors.roundTo( extent, minValue );

				tickData[0] = majorStep; // 设置步长
				tickData[1] = stepCount; // 设置数目
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
			else if ( !autoMin && !autoFit2 && autoMax )
			{
				if ( isOpposite )
				{
					if ( dataMax > minValue )
					{
						stepCount = (int) DoubleUtil.roundUp( ( dataMax - minValue ) / majorStep, 0 );
					}
					else
					{
						stepCount = 1;
					}
				}
				else
				{
					if ( dataMin >= minValue )
					{
						// The data sit above the user minimum, so the count covers the data span
						// with the margin plus the gap down to the minimum.
						stepCount = (int) DoubleUtil.roundUp( ( ( dataMax - dataMin ) / 0.952380555555556 + dataMin - minValue ) / majorStep, 0 );
					}
					else if ( ( minValue < dataMax ) && ( minValue > dataMin ) )
					{
						stepCount = (int) DoubleUtil.roundUp( ( dataMax - minValue ) / 0.952380555555556 / majorStep, 0 );
					}
					else if ( dataMax <= minValue )
					{
						stepCount = 1;
					}
				}
				maxValue = minValue + stepCount * majorStep;
				maxValue = ChartColors.roundTo( extent, maxValue );

				tickData[0] = majorStep; // 设置步长
				tickData[1] = stepCount; // 设置数目
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
			else
			{
				tickData[0] = majorStep;
				tickData[1] = stepCount;
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
		}
		else if ( dataMax < 0 && dataMin < 0 || dataMax == 0 )
		{
			if ( !autoMin && autoMax && autoFit2 && minValue > 0 )
			{
				pre_step = minValue / 10;
				order[1] = (int) Math.round( Math.log10( pre_step ) );
				for ( int j = 0; j < 4; j++ )
				{
					pre_step = roundToNiceStep( order, pre_step );
					pre_step = ChartColors.roundTo( extent, pre_step );
					int abs = (int) DoubleUtil.roundUp( minValue / pre_step, 0 );
					maxValue = minValue + abs * pre_step;
					maxValue = ChartColors.roundTo( extent, maxValue );
					tickData[j * 5] = pre_step;
					tickData[j * 5 + 1] = abs;
					tickData[j * 5 + 2] = maxValue;
					tickData[j * 5 + 3] = minValue;
				}
				return;
			}

			if ( !autoMax && !autoMin && autoFit2 )
			{
				this.computeSpanTicks( order, tickData );
			}
			else if ( !autoMax && !autoMin && !autoFit2 )
			{
				tickData[0] = majorStep;
				tickData[1] = stepCount;
				tickData[2] = maxValue;
				tickData[3] = minValue;
			}
			else
			{
				// 取绝对值按正数计算，结果再取负
				double tempMax = Math.abs( dataMin );
				double tempMin = Math.abs( dataMax );

				if ( !autoMin && autoMax && autoFit2 )
				{
					if ( minValue > 0 )
						this.computeLowerTicks( tempMax, order, tickData, false, isOpposite );
					else
					{
						// The user minimum is mirrored into the positive frame. computeUpperTicks
						// runs on magnitudes, and isReverse negates and swaps the ends on output.
						maxValue = -minValue;
						this.computeUpperTicks( tempMin, order, tickData, true, isOpposite );
					}
				}
				else if ( !autoMax && autoMin && autoFit2 )
				{
					minValue = -maxValue;
					this.computeLowerTicks( tempMax, order, tickData, true, isOpposite );
				}
				else if ( !autoFit2 && !autoMin && autoMax )
				{
					maxValue = -minValue;
					this.computeDecimalTicks( tempMin, majorStep, tickData, true, isOpposite );
				}
				else if ( !autoFit2 && !autoMax && autoMin )
				{
					minValue = -maxValue;
					this.computeLinearTicks( tempMax, majorStep, tickData, true, isOpposite );
				}
				else
				{
					if ( !( tempMin < tempMax * 5 / 6d ) && tempMin != tempMax )
					{
						if ( tempMin >= tempMax * 5 / 6d )
						{
							if ( isOpposite )
							{
								minValue = ChartColors.roundTo( extent, minValue );
								stepCount = (int) DoubleUtil.roundUp( ( tempMax - minValue ) / majorStep, 0 );
								maxValue = minValue + stepCount * majorStep;
								maxValue = ChartColors.roundTo( extent, maxValue );
							}
							else
							{
								maxValue = DoubleUtil.roundUp( ( tempMax - minValue ) / 0.952380555555556 / majorStep, 0 ) * majorStep + minValue;
								maxValue = ChartColors.roundTo( extent, maxValue );
								minValue = ChartColors.roundTo( extent, minValue );
								stepCount = (int) Math.round( ( maxValue - minValue ) / majorStep );
							}
						}
					}
					else
					{
						minValue = 0;
						if ( isOpposite )
						{
							stepCount = (int) DoubleUtil.roundUp( tempMax / majorStep, 0 );
						}
						else
						{
							stepCount = (int) DoubleUtil.roundUp( tempMax / 0.952380555555556 / majorStep, 0 );
						}

						maxValue = stepCount * majorStep;
						maxValue = ChartColors.roundTo( extent, maxValue );
					}

					tickData[0] = majorStep;
					tickData[1] = stepCount;
					// Ends were computed on magnitudes, so negating and swapping puts -minValue on
					// top.
					tickData[2] = -minValue;
					tickData[3] = -maxValue;
				}
			}
		}
	}

	/**
	 * 最大值由用户设置时计算主刻度信息
	 */
	private void computeUpperTicks( double dblBaseValt, int[] nOrder, double[] tickData, boolean isReverse, boolean isOpposite )
	{
		double pre_step;
		if ( ( maxValue > dblBaseValt ) && dblBaseValt < ( maxValue * 5d / 6d ) )
		{
			pre_step = maxValue / 10;
			nOrder[1] = (int) Math.round( Math.log10( pre_step ) );
			for ( int j = 0; j < 4; j++ )
			{
				pre_step = roundToNiceStep( nOrder, pre_step );
				pre_step = ChartColors.roundTo( extent, pre_step );
				int abs = (int) DoubleUtil.roundUp( (int) Math.round( maxValue / pre_step ), 0 );
				minValue = ( maxValue - abs * pre_step );
				minValue = ChartColors.roundTo( extent, minValue );

				tickData[j * 5] = pre_step;
				tickData[j * 5 + 1] = abs;
				tickData[j * 5 + 2] = isReverse ? -minValue : maxValue;
				tickData[j * 5 + 3] = isReverse ? -maxValue : minValue;
			}
			return;
		}
		else if ( ( maxValue > dblBaseValt ) && ( dblBaseValt >= ( maxValue * 5d / 6d ) ) )
		{
			pre_step = ( ( isOpposite ) ? ( maxValue - dblBaseValt ) / 6 : ( ( maxValue - dblBaseValt ) * 3 / 20d ) ); // 步长初始化
			nOrder[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
			for ( int j = 0; j < 4; j++ )
			{
				pre_step = roundToNiceStep( nOrder, pre_step );
				pre_step = ChartColors.roundTo( extent, pre_step );
				// The count covers 3/2 of the gap between the user maximum and the data. Max 100,
				// data 90, step 2: 15/2 = 7.5 rounds up to 8, so the lower end is 100-16 = 84.
				int abs = (int) DoubleUtil.roundUp( ( ( maxValue - dblBaseValt ) * 3 / 2d / pre_step ), 0 );
				minValue = ( maxValue - abs * pre_step );
				minValue = ChartColors.roundTo( extent, minValue );

				tickData[j * 5] = pre_step;
				tickData[j * 5 + 1] = abs;
				tickData[j * 5 + 2] = isReverse ? -minValue : maxValue;
				tickData[j * 5 + 3] = isReverse ? -maxValue : minValue;
			}
			return;
		}
		double dblTempAxis = Math.abs( maxValue );
		pre_step = dblTempAxis / 10; // 步长初始化
		// A zero maximum would make log10 of the step negative infinity. The scan works as if the
		// magnitude were 1, starting from a step of 0.1.
		if ( maxValue == 0 )
		{
			dblTempAxis = 1;
			pre_step = 1 / 10d;
		}
		nOrder[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
		for ( int j = 0; j < 4; j++ )
		{
			pre_step = roundToNiceStep( nOrder, pre_step );
			pre_step = ChartColors.roundTo( extent, pre_step );
			int abs = (int) DoubleUtil.roundUp( dblTempAxis / pre_step, 0 );
			// 根据步长和数目求出上下端点值
			minValue = ( maxValue - abs * pre_step );
			minValue = ChartColors.roundTo( extent, minValue );

			tickData[j * 5] = pre_step;
			tickData[j * 5 + 1] = abs;
			tickData[j * 5 + 2] = isReverse ? -minValue : maxValue;
			tickData[j * 5 + 3] = isReverse ? -maxValue : minValue;
		}
	}

	/**
	 * 最小值由用户设置时计算主刻度信息
	 */
	private void computeLowerTicks( double dblBaseValt, int[] nOrder, double[] tickData, boolean isReverse, boolean isOpposite )
	{
		double pre_step;
		if ( minValue >= dblBaseValt )
		{
			double dblTempAxis = minValue;
			// A zero user minimum is handled as in computeUpperTicks: magnitude 1, starting step
			// 0.1.
			if ( minValue == 0 )
			{
				dblTempAxis = 1;
				pre_step = 1 / 10d;
			}
			else
			{
				pre_step = minValue / 10;
			}
			nOrder[1] = (int) Math.round( Math.log10( pre_step ) );// 计算math.log10
			for ( int j = 0; j < 4; j++ )
			{
				pre_step = roundToNiceStep( nOrder, pre_step );
				pre_step = ChartColors.roundTo( extent, pre_step );
				int abs = (int) DoubleUtil.roundUp( dblTempAxis / pre_step, 0 );
				// 根据步长和数目求出上下端点值
				maxValue = ( minValue + abs * pre_step );
				maxValue = ChartColors.roundTo( extent, maxValue );
				tickData[j * 5] = pre_step;
				tickData[j * 5 + 1] = abs;
				tickData[j * 5 + 2] = isReverse ? -minValue : maxValue;
				tickData[j * 5 + 3] = isReverse ? -maxValue : minValue;
			}
			return;
		}
		pre_step = ( isOpposite ) ? ( ( dblBaseValt - minValue ) / 10 ) : ( ( dblBaseValt - minValue ) / 10 / 0.952380555555556 );
		nOrder[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
		for ( int j = 0; j < 4; j++ )
		{
			pre_step = roundToNiceStep( nOrder, pre_step );
			pre_step = ChartColors.roundTo( extent, pre_step );
			int temp = (int) DoubleUtil.roundUp( ( dblBaseValt - minValue ) / 0.952380555555556 / pre_step, 0 );
			// 根据步长和数目求出上下端点值
			maxValue = ( (double) ( minValue + temp * pre_step ) );
			maxValue = ChartColors.roundTo( extent, maxValue );

			tickData[j * 5] = pre_step;
			tickData[j * 5 + 1] = temp;
			tickData[j * 5 + 2] = isReverse ? -minValue : maxValue;
			tickData[j * 5 + 3] = isReverse ? -maxValue : minValue;
		}
	}

	/**
	 * 最大值由用户设置时，按给定步长计算刻度数目和最小值
	 */
	private void computeDecimalTicks( double tempEndAxis, double dblStepHA, double[] tickData, boolean isReverse, boolean isOpposite )
	{
		int abs = 0;
		if ( tempEndAxis < maxValue && tempEndAxis < maxValue * 5d / 6d )
		{
			// The division goes through decimal strings and is rounded to 2 places HALF_UP before
			// the ceiling. A quotient that lands a hair above a whole number therefore does not
			// add an extra tick.
			BigDecimal bigEndVal = new BigDecimal( String.valueOf( maxValue ) );
			BigDecimal bigStpeWidth = new BigDecimal( String.valueOf( dblStepHA ) );
			BigDecimal bigTemp = bigEndVal.divide( bigStpeWidth, 2, RoundingMode.HALF_UP );
			abs = (int) DoubleUtil.roundUp( bigTemp.doubleValue(), 0 );
		}
		else if ( tempEndAxis < maxValue && tempEndAxis >= maxValue * 5d / 6d )
		{
			// 不改变上端点值，只调整下端点的刻度数量，取3/2(D1-D0)的刻度
			abs = (int) DoubleUtil.roundUp( ( maxValue - tempEndAxis ) * 3 / 2d / dblStepHA, 0 );
		}
		else
		{
			if ( isOpposite )
			{
				// With the user maximum at or below the data, only one or two ticks are kept below
				// it.
				abs = ( maxValue > dblStepHA ? 2 : 1 );
			}
			else
			{
				if ( maxValue > 0 && dblStepHA <= maxValue / 6d )
				{
					abs = 2;
				}
				else if ( maxValue > 0 && dblStepHA > maxValue / 6d )
				{
					abs = ( (int) DoubleUtil.roundUp( maxValue / dblStepHA, 0 ) );
				}
				else
				{
					abs = 1;
				}
			}
		}
		minValue = maxValue - abs * dblStepHA;
		minValue = ChartColors.roundTo( extent, minValue );

		tickData[0] = dblStepHA;
		tickData[1] = abs;
		tickData[2] = isReverse ? -minValue : maxValue;
		tickData[3] = isReverse ? -maxValue : minValue;
	}

	/**
	 * 最小值由用户设置时，按给定步长计算刻度数目和最大值
	 */
	private void computeLinearTicks( double tempEndAxis, double dblStepHA, double[] tickData, boolean isReverse, boolean isOpposite )
	{
		// The count is rounded up, so the top lands on or above the data end, one step at most
		// when the data sit below the minimum.
		int temp = 0;
		if ( tempEndAxis > minValue )
		{
			if ( isOpposite )
			{
				temp = (int) DoubleUtil.roundUp( ( tempEndAxis - minValue ) / dblStepHA, 0 );
			}
			else
			{
				temp = (int) DoubleUtil.roundUp( ( tempEndAxis - minValue ) / 0.952380555555556 / dblStepHA, 0 );
			}
		}
		else
		{
			// 端点值不在最小值上方时只取一个刻度
			temp = 1;
		}
		maxValue = minValue + temp * dblStepHA;
		maxValue = ChartColors.roundTo( extent, maxValue );

		tickData[0] = dblStepHA;
		tickData[1] = temp;
		tickData[2] = isReverse ? -minValue : maxValue;
		tickData[3] = isReverse ? -maxValue : minValue;
	}

	/**
	 * 最大值和最小值都由用户设置时计算主刻度信息
	 */
	private void computeSpanTicks( int[] nOrder, double[] tickData )
	{
		// Both ends are fixed here; only the step and count vary across the four candidates. The
		// count is rounded up, so count*step may exceed the span.
		double pre_step = ( maxValue - minValue ) / 10; // 步长初始化
		nOrder[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
		double temp = 0;
		for ( int j = 0; j < 4; j++ )
		{
			pre_step = roundToNiceStep( nOrder, pre_step );

			pre_step = ChartColors.roundTo( extent, pre_step );
			temp = (int) DoubleUtil.roundUp( ( maxValue - minValue ) / pre_step, 0 );

			tickData[j * 5] = pre_step;
			tickData[j * 5 + 1] = temp;
			tickData[j * 5 + 2] = maxValue;
			tickData[j * 5 + 3] = minValue;
		}
	}

	/**
	 * 根据数据范围自动计算主刻度信息
	 */
	private void computeTickSteps( double dataMax, double dataMin, boolean isVertical, double[] tickData )
	{
		boolean nMaxMinDb = false;
		// With both ends zero, log10 of a zero step would be negative infinity. A range of 0..1 is
		// used instead, and nMaxMinDb skips the margin division for it.
		if ( dataMin == 0 && dataMax == 0 )
		{
			dataMax = 1;
			nMaxMinDb = true;
		}

		int stepSizePlusOne = 10;
		int[] order = new int[2];
		int pre_stepCount;
		double pre_step;
		double pre_maxValue;
		double pre_minValue;

		if ( dataMax > 0 && dataMin < 0 )
		{
			int num = 11;

			// Data crossing zero start from a span divided into 11 parts, before any margin is
			// applied.
			pre_step = ( dataMax - dataMin ) / num / 0.826363636363636; // 步长初始化

			order[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
			for ( int j = 0; j < 4; j++ )
			{
				pre_step = roundToNiceStep( order, pre_step );

				pre_step = ChartColors.roundTo( extent, pre_step );

				double neg_min = DoubleUtil.roundUp( ( ( dataMin - dataMax ) / 0.952380555555556 + dataMax ) / pre_step, 0 ) * pre_step;

				double neg_maxValue = DoubleUtil.roundUp( ( ( dataMax - dataMin ) / 0.952380555555556 + dataMin ) / pre_step, 0 ) * pre_step;

				if ( isSpecial() )
				{
					// For isSpecial, the lower end moves up one step when that still leaves it
					// below dataMin.
					neg_min = neg_min + pre_step < dataMin ? neg_min + pre_step : neg_min;
				}
				neg_maxValue = ChartColors.roundTo( extent, neg_maxValue );
				neg_min = ChartColors.roundTo( extent, neg_min );
				pre_stepCount = (int) Math.round( ( neg_maxValue - neg_min ) / pre_step );

				tickData[j * 5] = pre_step;
				tickData[j * 5 + 1] = pre_stepCount;
				tickData[j * 5 + 2] = neg_maxValue;
				tickData[j * 5 + 3] = neg_min;
			}
			return;
		}
		// Values at or below zero are mirrored to positive magnitudes here. The ends are then
		// flipped back when written, so for -100..-90 the top is -neg_min and the bottom is
		// -neg_maxValue.
		boolean isOpposite = ( dataMax <= 0 && dataMin < 0 ); // 轴线反转

		dataMax = Math.abs( dataMax );
		dataMin = Math.abs( dataMin );

		double posMax_y = Math.max( dataMax, dataMin );
		double posMin_y = Math.min( dataMax, dataMin );

		// 两端绝对值接近时，下端点不从0开始
		if ( posMin_y >= ( posMax_y * 5 / 6d ) && posMin_y != posMax_y )
		{
			posMax_y = Math.max( dataMax, dataMin );
			posMin_y = Math.min( dataMax, dataMin );
			pre_step = ( posMax_y - posMin_y ) / ( this.isHidden() ? 9 : 6 );
			int nFactor1 = 3;
			int nFactor2 = 2;
			if ( this.isHidden() )
			{
				nFactor1 = 6;
				nFactor2 = 5;
			}

			order[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
			for ( int j = 0; j < 4; j++ )
			{
				pre_step = roundToNiceStep( order, pre_step );
				pre_step = ChartColors.roundTo( extent, pre_step );
				// Worked example, not hidden, data 90..100, step 2: (3*90-100)/2 = 85, and 85/2 =
				// 42.5 truncates to 42, giving a lower end of 84. Then
				// (100-84)/0.952380555555556/2 = 8.4 rounds up to 9, so the top is 84+9*2 = 102
				// with 9 ticks. The (int) cast truncates toward zero.
				double neg_min = (int) ( ( nFactor1 * posMin_y - posMax_y ) / nFactor2 / pre_step ) * pre_step;

				double neg_maxValue = ( DoubleUtil.roundUp( ( ( posMax_y - neg_min ) / 0.952380555555556 / pre_step ), 0 ) ) * pre_step + neg_min;

				neg_maxValue = ChartColors.roundTo( extent, neg_maxValue );
				neg_min = ChartColors.roundTo( extent, neg_min );
				pre_stepCount = (int) Math.round( ( neg_maxValue - neg_min ) / pre_step );

				tickData[j * 5] = pre_step;
				tickData[j * 5 + 1] = pre_stepCount;
				tickData[j * 5 + 2] = ( isOpposite ? neg_min * -1 : neg_maxValue );
				tickData[j * 5 + 3] = ( isOpposite ? neg_maxValue * -1 : neg_min );
			}
			return;
		}

		if ( posMin_y < ( posMax_y * 5 / 6d ) || posMin_y == posMax_y )
		{
			pre_step = ( isVertical ? posMax_y / stepSizePlusOne : ( nMaxMinDb == true ? posMax_y / stepSizePlusOne : ( posMax_y / stepSizePlusOne / 0.952380555555556 ) ) ); // 步长初始化

			if ( posMin_y == posMax_y )
			{
				double zeroValue = 0.0;
			}
			order[1] = (int) Math.round( Math.log10( pre_step ) ); // 计算math.log10
			for ( int j = 0; j < 4; j++ )
			{
				pre_step = roundToNiceStep( order, pre_step );
				// This branch rounds to the precision of the step itself rather than to extent, so
				// small steps are not flattened to the axis precision.
				int nOrderTemp = ChartColors.precisionOf( pre_step );
				pre_step = ChartColors.roundTo( nOrderTemp, pre_step );
				// A horizontal axis whose bounds end at zero on the outer side keeps the data
				// maximum as its top exactly. It gets no margin and no rounding up to a step
				// multiple.
				pre_maxValue = ( isVertical ? ( DoubleUtil.roundUp( ( posMax_y ) / pre_step, 0 ) * pre_step ) : ( ( bounds != null && bounds.max == 0 && !isOpposite ) || ( bounds != null && bounds.min == 0 && isOpposite ) ? ( posMax_y ) : ( DoubleUtil.roundUp( ( posMax_y ) / 0.952380555555556 / pre_step, 0 ) * pre_step ) ) );
				pre_minValue = 0;
				pre_maxValue = ChartColors.roundTo( nOrderTemp, pre_maxValue );
				pre_minValue = ChartColors.roundTo( nOrderTemp, pre_minValue );
				pre_stepCount = (int) Math.round( pre_maxValue / pre_step );

				tickData[j * 5] = pre_step;
				tickData[j * 5 + 1] = pre_stepCount;
				tickData[j * 5 + 2] = ( isOpposite ? pre_minValue * -1 : pre_maxValue );
				tickData[j * 5 + 3] = ( isOpposite ? pre_maxValue * -1 : pre_minValue );
			}
			return;
		}
	}

	/**
	 * 把步长调整为不小于原值的下一个规整步长，nOrder[0] 为规整系数的下标，nOrder[1] 为10的指数
	 */
	private double roundToNiceStep( int[] nOrder, double num )
	{
		// Walks NICE_STEPS from index nOrder[0], scaling each entry by 10 to the power nOrder[1],
		// and takes the first value not below num. Afterwards nOrder[0] points just past the
		// chosen entry, so the next call resumes from there. That is why the four-pass loops
		// produce successive candidates instead of the same step four times. num must be positive
		// and finite: a NaN never satisfies num <= dTemp, so the outer loop keeps raising the
		// exponent.
		int arrTemp = ChartColors.NICE_STEPS.length;
		for ( int i = 0; i < arrTemp; i++ )
		{
			// 如果已达上一个整数宿
			if ( nOrder[0] + i == arrTemp )
			{
				nOrder[1]++; // 指数增一
			}
			double dTemp = ( ChartColors.NICE_STEPS[ ( nOrder[0] + i ) % arrTemp] * Math.pow( 10, nOrder[1] ) );
			if ( num <= dTemp )
			{
				num = dTemp;
				nOrder[0] = nOrder[0] + i + 1; // 下一次开始
				nOrder[1] = nOrder[0] == arrTemp ? nOrder[1] + 1 : nOrder[1];
				nOrder[0] = nOrder[0] == arrTemp ? nOrder[0] % arrTemp : nOrder[0];
				// Setting i to arrTemp ends the for loop after a match.
				i = arrTemp;
			}
			else
			{
				if ( i == arrTemp - 1 )
				{
					// 重头开始跑，往上调一个数量级
					i = -1;
					nOrder[1]++;
				}
			}
		}
		return num;
	}

	/**
	 * 最大最小值都由用户设置且最小值不小于最大值时，改为自动最大值
	 */
	private boolean updateAutoMax()
	{
		// An inverted or empty user range would give computeSpanTicks a zero or negative span, and
		// a step whose log10 is not finite. Letting the maximum go automatic avoids that. The
		// return value reports whether the flag was changed.
		if ( !autoMin && !autoMax && minValue >= maxValue )
		{
			autoMax = true;
			return true;
		}
		return false;
	}

	/**
	 * 确定坐标轴底线的位置
	 */
	private double selectBase( double dblMin2, double dblMax2 )
	{
		double dblBaseVal = 0;
		// A disabled axis always puts the base at zero.
		if ( !enabled2 )
		{
			dblBaseVal = 0;
		}
		else
		{
			switch ( baseMode )
			{
			case 0:
				// In automatic mode, a range containing zero uses zero. All-negative data use the
				// top, and anything else uses the bottom.
				if ( dblMin2 <= 0 && dblMax2 >= 0 )
				{
					dblBaseVal = 0;
				}
				else if ( dblMin2 < 0 && dblMax2 < 0 )
				{
					dblBaseVal = dblMax2;
				}
				else
				{
					dblBaseVal = dblMin2;
				}
				break;
			case 1:
				dblBaseVal = dblMin2;
				break;
			case 2:
				dblBaseVal = dblMax2;
				break;
			case 3:
				dblBaseVal = 0;
				break;
			// Unknown modes leave the base at zero.
			default:
				break;
			}
		}
		return dblBaseVal;
	}

	/**
	 * 确定坐标轴主刻度标签字符串宽度或高度的最大值
	 */
	private int measureLabelSize( double dblBaseVal, double dblStepHA )
	{
		// Both the step label and the base label are measured, and each dimension keeps the larger
		// of the two.
		Dimension capSize = new Dimension();

		int numberFormat = extent;

		accumulateLabelSize( capSize, dblStepHA, numberFormat );

		accumulateLabelSize( capSize, dblBaseVal, numberFormat );

		// A vertical axis reports label height, any other axis reports width. This is after any
		// swap made by anchorFlag.
		double width = isVertical() ? capSize.height : capSize.width;

		return (int) width;
	}

	private void accumulateLabelSize( Dimension capSize, double val, int numberFormat )
	{
		int nFont = CommonKit.getFontIndex( chart.document, chart.chartIndex, 0x20000, mode, 10 );
		// -1 means no font is set for this axis, so the chart default font is used.
		if ( nFont == -1 )
		{
			nFont = CommonKit.getDefaultAttr( chart.document );
		}
		CompositeFontMetrics fm = ChartColors.getFontMetrics( nFont, chart.document );
		// Without metrics, capSize is left as it was, so a result of 0 is possible.
		if ( fm == null )
			return;

		String s2 = ChartColors.formatValue( val, numberFormat );
		Dimension labelSize = new Dimension( fm.stringWidth( s2 ), fm.getHeight() );
		// When anchorFlag is nonzero, the label is rotated, so its height counts as width and its
		// width as height.
		if ( anchorFlag == 0 )
		{
			if ( capSize.width < labelSize.width )
			{
				capSize.width = labelSize.width;
			}
			if ( capSize.height < labelSize.height )
			{
				capSize.height = labelSize.height;
			}
		}
		else
		{
			if ( capSize.width < labelSize.height )
			{
				capSize.width = labelSize.height;
			}

			if ( capSize.height < labelSize.width )
			{
				capSize.height = labelSize.width;
			}
		}
	}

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
					alignment = CommonKit.isBitSet(
							CommonKit.read(chart.document, chart.chartIndex,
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

		Rectangle target4 = chart.getAuxHandles().getPlotBounds();

		Rectangle window2 = chart.getAuxHandles().getBounds();
		// shrink the plot area when the axis would reach past the chart edge
		if (isVertical()) {
			int left2 = 0;
			// Alignment 4 crosses at accumulated rather than at the linked axis's currentValue.
			if (alignment == 4) {
				left2 = linkedAxis.toPixel(this.accumulated);
			} else
				left2 = linkedAxis.toPixel(linkedAxis.currentValue);
			// A crossing outside the linked axis's extent leaves everything unchanged.
			if (left2 < linkedAxis.getX()
					|| left2 > linkedAxis.getX() + linkedAxis.getWidth())
				return;
			// e.g. count3 40 and left2 25 give delta 15, so the plot area moves right 15 and
			// narrows by 15.
			if (left2 < count3) {
				if (chart.getAuxHandles().getAutoLayout().adjustsLeft()) {
					int delta = count3 - left2;
					target4.width -= delta;
					target4.x += delta;
				}
				// The axis is resized to count3 whether or not auto layout allowed the plot area
				// to change.
				setSize(count3, getHeight());

			} else if (window2.width - left2 < count3) {
				// The right gap is measured from the window width, e.g. width 800, left2 780 and
				// count3 40 give delta 20.
				if (chart.getAuxHandles().getAutoLayout().adjustsRight()) {
					int delta = count3 - (window2.width - left2);
					target4.width -= delta;
				}
				setSize(count3, getHeight());
			}
		} else {
			int top2 = 0;
			if (alignment == 4) {
				top2 = linkedAxis.toPixel(this.accumulated);
			} else
				top2 = linkedAxis.toPixel(linkedAxis.currentValue);
			if (top2 < linkedAxis.getY()
					|| top2 > linkedAxis.getY() + linkedAxis.getHeight())
				return;
			// Bottom is tested before top, so at most one edge is adjusted per call.
			if (window2.height - top2 < count3) {
				if (chart.getAuxHandles().getAutoLayout().adjustsBottom()) {
					int delta = count3 - (window2.height - top2);
					target4.height -= delta;
				}
				setSize(getWidth(), count3);
			} else if (top2 < count3) {
				if (chart.getAuxHandles().getAutoLayout().adjustsTop()) {
					int delta = count3 - top2;
					target4.height -= delta;
					target4.y += delta;
				}
				setSize(getWidth(), count3);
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
				Rectangle target3 = chart.getAuxHandles().getPlotBounds();
				int width2 = target3.width;
				int height2 = target3.height;
				// A reversed axis is centred with its right edge at the plot centre and its length
				// half the smaller side, e.g. a 400x300 plot gives 150.
				setBounds(
						target3.x + (width2) / 2
								- getWidth(),
						target3.y,
						getWidth(),
						width2 > height2 ? height2 / 2
								: width2 / 2);
				updateScale();
			}
			// Reversed axes return here even when locked, leaving bounds and scale untouched.
			return;
		}

		// Only negative offsets count, as positive amounts, and positive offsets give 0.
		int r2 = Math.max(-chart.getAuxHandles().getWidth3(), 0);
		int b2 = Math.max(-chart.getAuxHandles().getHeight2(), 0);

		int left4 = chart.getAuxHandles().getWidth3();
		int top4 = chart.getAuxHandles().getHeight2();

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
						index2 - getWidth(),
						chart.getAuxHandles().getPlotBounds().y,
						getWidth(),
						chart.getAuxHandles().getPlotBounds().height);
			} else {
				if (isSideways()) {
					setBounds(
							chart.getAuxHandles().getPlotBounds().x - getWidth(),
							chart.getAuxHandles().getPlotBounds().y + b2,
							getWidth(),
							chart.getAuxHandles().getPlotBounds().height
									- Math.abs(top4));
				} else {
					int value1 = Math.max(chart.getAuxHandles().getHeight2(), 0);
					// The side is picked from the current left edge, so the result depends on the
					// previous bounds.
					if (getX() <= chart.getAuxHandles().getPlotBounds().x) {
						int value2 = Math.max(chart.getAuxHandles().getWidth3(), 0);
						setBounds(
								chart.getAuxHandles().getPlotBounds().x + value2 * dx3
										- getWidth(),
								chart.getAuxHandles().getPlotBounds().y + value1,
								getWidth(),
								chart.getAuxHandles().getPlotBounds().height
										- Math.abs(top4));
					} else {
						setBounds(
								chart.getAuxHandles().getPlotBounds().x + chart.getAuxHandles().getPlotBounds().width
										- r2
										* dx3,
										chart.getAuxHandles().getPlotBounds().y + value1,
										getWidth(),
										chart.getAuxHandles().getPlotBounds().height
										- Math.abs(top4));
					}
				}
			}
		} else {
			if (isStacked() == false) {
				index2 = linkedAxis.toPixel(currentValue2);
				setBounds(
						chart.getAuxHandles().getPlotBounds().x,
						index2,
						chart.getAuxHandles().getPlotBounds().width,
						getHeight());
			} else {
				if (isSideways()) {
					setBounds(
							chart.getAuxHandles().getPlotBounds().x + r2,
							chart.getAuxHandles().getPlotBounds().y
									+ (chart.getAuxHandles().getPlotBounds().height),
									chart.getAuxHandles().getPlotBounds().width
									- Math.abs(left4),
									getHeight());
				} else {
					int value1 = Math.max(chart.getAuxHandles().getWidth3(), 0);
					// The side is picked from the current top, so the result depends on the
					// previous bounds.
					if (getY() <= (chart.getAuxHandles().getPlotBounds().y)) {
						int value2 = Math.max(chart.getAuxHandles().getHeight2(), 0);
						setBounds(
								chart.getAuxHandles().getPlotBounds().x + value1,
								chart.getAuxHandles().getPlotBounds().y + value2 * dx3
										- getHeight(),
										chart.getAuxHandles().getPlotBounds().width
										- Math.abs(left4),
										getHeight());
					} else {
						setBounds(
								chart.getAuxHandles().getPlotBounds().x + value1,
								chart.getAuxHandles().getPlotBounds().y
										+ chart.getAuxHandles().getPlotBounds().height
										- b2 * dx3,
										chart.getAuxHandles().getPlotBounds().width
										- Math.abs(left4),
										getHeight());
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
		boolean reverse2 = CommonKit.getFloatAttr(chart.document, chart.chartIndex,
				262144, 16664) == -1;

		boolean isRadar = false;

		int[] selectedIds = ChartUtil.getFilteredIndices(chart.document,
				chart.chartIndex, true);
		// The type sits in the upper 16 bits of the stored value.
		int chartType = CommonKit.read(chart.document, chart.chartIndex,
				196608, 16209) >> 16;
		if (selectedIds != null && selectedIds.length > 0) {
			int type2 = CommonKit.getItemAttr(chart.document, chart.chartIndex,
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
			int type2 = CommonKit.getItemAttr(chart.document, chart.chartIndex,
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
		boolean defferentSide = CommonKit.isBitSet(CommonKit.read(chart.document,
				chart.chartIndex, 131072,
				linkedAxis.mode, 29, -140), 4);
		boolean leftMove = CommonKit.isBitSet(CommonKit.read(chart.document,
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
					hasorigin = currentValue == CommonKit.read(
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
						List xVec = chart.getAuxHandles().getPrimaryAxes();
						List xVec2 = chart.getAuxHandles().getSecondaryAxes();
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
									.getWidth())) + l2
									+ (((((AxisDescriptor) xVec2.get(0)).gap2)));
							this.setPosition(l1, getY());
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
									.getWidth())
									+ l2
									+ (((AxisDescriptor) xVec.get(0))
											.gap2);
							this.setPosition(l1, getY());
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
									.getWidth())
									+ l2
									+ (((AxisDescriptor) xVec.get(1))
											.gap2);
							this.setPosition(l1, getY());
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
									.getWidth())
									+ l2
									+ (((AxisDescriptor) xVec.get(0))
											.gap2);
							this.setPosition(l1, getY());
							break;
						}
					}
				// Reached by fall-through from case 03, which has no break when no neighbour
				// pattern matches, and directly for every other chart type.
				default:
					this.setPosition(l1, getY());
					break;

				}

			} else {
				switch (chartType) {
				case 03:
					if (overlap && reverse2) {
						List xVec = chart.getAuxHandles().getPrimaryAxes();
						List xVec2 = chart.getAuxHandles().getSecondaryAxes();
						if ((mode == 3) && (xVec2.size() == 2)
								&& (((AxisDescriptor) xVec2.get(0)).isLinked() == false)
								&& ((((AxisDescriptor) xVec2.get(0))
										.isLinked() == false))
								&& (((((AxisDescriptor) xVec2.get(0))
										.isGrouped())))
								&& (((((AxisDescriptor) xVec2.get(0)).direction) != 4))) {
							// Own thickness is added as well, because the position given is the
							// left edge of an axis that must end before the neighbour.
							l1 -= this.getWidth()
									+ ((((AxisDescriptor) xVec2.get(0))
											.getWidth())) + l2
											+ (((((AxisDescriptor) xVec2.get(0)).gap2)));
							this.setPosition(l1, getY());
							break;
						} else if ((mode == 2)
								&& (xVec.size() == 2)
								&& (((AxisDescriptor) xVec.get(0)).isLinked())
								&& (((AxisDescriptor) xVec.get(1)).isLinked())
								&& (((AxisDescriptor) xVec.get(0))
										.isGrouped())
										&& ((((AxisDescriptor) xVec.get(0))
												.direction) != 4)) {
							l1 -= this.getWidth()
									+ ((((AxisDescriptor) xVec.get(0))
											.getWidth()))
											+ l2
											+ (((((AxisDescriptor) xVec.get(0))
													.gap2)));
							this.setPosition(l1, getY());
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
								l1 -= (this.getWidth() + (((AxisDescriptor) xVec
										.get(1)).getWidth())
										+ (l2)
										+ ((((AxisDescriptor) xVec
												.get(1)).gap2)));
								this.setPosition(l1, getY());
							} else
								this.setPosition(l1 - this.getWidth(),
										this.getY());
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
							l1 -= this.getWidth()

									+ ((((AxisDescriptor) xVec.get(0))
											.getWidth()))
											+ (l2)
											+ ((((AxisDescriptor) xVec
													.get(0)).gap2));
							this.setPosition(l1, getY());
							break;
						}
					}

				// Also reached by fall-through from case 03. A left-side axis ends at the crossing
				// pixel, so its left edge is l1 minus its own thickness.
				default:
					this.setPosition(l1 - this.getWidth(), getY());
					break;
				}
			}
		} else {
			if (direction == 3) {
				switch (chartType) {
				case 03:
					if (overlap && reverse2) {
						List xVec = chart.getAuxHandles().getPrimaryAxes();
						List xVec2 = chart.getAuxHandles().getSecondaryAxes();
						if ((mode == 2) && (xVec.size() == 2)
								&& (((AxisDescriptor) xVec.get(0)).isLinked() == false)
								&& ((((AxisDescriptor) xVec.get(1))
										.isLinked() == false))
								&& ((((AxisDescriptor) xVec.get(0))
										.isGrouped()))
										&& ((((AxisDescriptor) xVec.get(0))
												.direction) == 3)) {
							l1 -= this.getHeight()
									+ (((AxisDescriptor) xVec.get(0))
											.getHeight())
											+ (l2)
											+ ((((AxisDescriptor) xVec
													.get(0)).gap2));
							this.setPosition(getX(), l1);
						} else if ((mode == 3)
								&& (xVec2.size() == 2)
								&& (((AxisDescriptor) xVec2.get(0)).isLinked())
								&& (((AxisDescriptor) xVec2.get(1))
										.isLinked())
										&& (((AxisDescriptor) xVec2.get(0))
												.isGrouped())
												&& ((((AxisDescriptor) xVec2.get(0))
														.direction) == 3)) {
							l1 -= this.getHeight()
									+ (((AxisDescriptor) xVec2.get(0))
											.getHeight())
											+ l2
											+ (((((AxisDescriptor) xVec2.get(0)).gap2)));
							this.setPosition(getX(), l1);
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
							l1 -= this.getHeight()
									+ (((AxisDescriptor) xVec.get(0))
											.getHeight())
											+ l2
											+ (((((AxisDescriptor) xVec.get(0)).gap2)));
							this.setPosition(getX(), l1);
						} else if ((mode == 2)
								&& (xVec2.size() == 2)
								&& (((AxisDescriptor) xVec2.get(0)).isLinked())
								&& (((AxisDescriptor) xVec2.get(1))
										.isLinked() == false)
										&& (((AxisDescriptor) xVec2.get(0))
												.isGrouped())
												&& ((((AxisDescriptor) xVec2.get(0))
														.direction) == 3)) {
							l1 -= this.getHeight()
									+ (((AxisDescriptor) xVec2.get(0))
											.getHeight())
											+ l2
											+ (((((AxisDescriptor) xVec2.get(0)).gap2)));
							this.setPosition(getX(), l1);
						} else {

							if (mode == 0 && isLinked() == false
									&& linkedAxis.isActive() && defferentSide
									&& ChartAccess.isSelectableTarget(chart.document, chart.chartIndex)) {
								// A mode 0 unlinked axis on a differing side, with an active
								// linked axis, crosses at the linked axis's maximum instead of its
								// current value.
								l1 = linkedAxis.toPixel(linkedAxis.maxValue);
							}

							this.setPosition(getX(), l1 - this.getHeight());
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

					this.setPosition(getX(), l1 - this.getHeight());
					break;
				}

			} else {
				switch (chartType) {
				case 03:
					if (overlap && reverse2) {
						List xVec = chart.getAuxHandles().getPrimaryAxes();
						List xVec2 = chart.getAuxHandles().getSecondaryAxes();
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
								l1 += chart.getAuxHandles().getTitleArea().height - 2;

								this.setPosition(getX(), l1);
							} else if (l1 != (((AxisDescriptor) xVec.get(0)).originY)) {
								this.setPosition(getX(), l1);
							} else
								this.setPosition(
										getX(),
										l1
										+ ((AxisDescriptor) xVec
												.get(0)).getHeight()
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
							l1 += ((AxisDescriptor) xVec2.get(0)).getHeight()
									+ (l2)
									+ ((((AxisDescriptor) xVec2.get(0)).gap2));
							this.setPosition(getX(), l1);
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
										.getHeight()
										+ (l2)
										+ ((((AxisDescriptor) xVec.get(0)).gap2));
								this.setPosition(getX(), l1);
							} else
								this.setPosition(getX(), l1);

						} else if ((mode == 2)
								&& (xVec2.size() == 2)
								&& (((AxisDescriptor) xVec2.get(0)).isLinked())
								&& (((AxisDescriptor) xVec2.get(1))
										.isLinked() == false)
										&& (((AxisDescriptor) xVec2.get(0))
												.isGrouped())
												&& ((((AxisDescriptor) xVec2.get(0))
														.direction) != 3)) {
							l1 += (((AxisDescriptor) xVec2.get(0)).getHeight())
									+ (l2)
									+ ((((AxisDescriptor) xVec2.get(0)).gap2));
							this.setPosition(getX(), l1);
						} else {
							if (mode == 0 && isLinked() == false
									&& linkedAxis.isActive() && defferentSide
									&& ChartAccess.isSelectableTarget(chart.document, chart.chartIndex)) {
								l1 = linkedAxis.toPixel(linkedAxis.maxValue);
							}

							this.setPosition(getX(), l1);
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
					this.setPosition(getX(), l1);
					break;
				}
			}

		}
	}

	/**
	 * Decides whether this axis draws its labels. Outside layout 3, or when the axes do not
	 * overlap, or when the float query at 122 is not -1, the answer is always true. Otherwise only
	 * the listed peer arrangements show labels. Both chart and linkedAxis must be non-null here.
	 */
	public boolean shouldDisplayLabel() {
		boolean touchScreen = CommonKit.getFloatAttr(this.chart.document,
				this.chart.chartIndex, 262144, 16664) == -1.0F;

		int layout = this.getLayoutMode();
		boolean three = false;
		int[] seriesPoint = ChartUtil.getFilteredIndices(this.chart.document,
				this.chart.chartIndex, true);
		int chartType = CommonKit.read(this.chart.document,
				this.chart.chartIndex, 196608, 16209) >> 16;
		int seriesType;
		if (seriesPoint != null && seriesPoint.length > 0) {
			seriesType = CommonKit.getItemAttr(this.chart.document,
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
			seriesType = CommonKit.getItemAttr(this.chart.document,
					this.chart.chartIndex, 655360, seriesPoint[0], 16243,
					false);
			if (seriesType == 2147483647) {
				seriesType = chartType;
			} else {
				seriesType >>= 16;
			}

			three = seriesType == 7;
		}

		boolean linkedFlag4 = CommonKit.isBitSet(
				CommonKit.read(this.chart.document,
						this.chart.chartIndex, 131072, this.linkedAxis.mode,
						29, -140), 4);
		boolean linkedFlag8 = CommonKit.isBitSet(
				CommonKit.read(this.chart.document,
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
					crosses = this.currentValue == CommonKit.getDoubleAttr(
							this.chart.document, this.chart.chartIndex,
							131072, this.linkedAxis.mode, 139);
				}
			} else {
				crosses = CommonKit
						.getFloat(this.chart.document,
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
				List peers = this.chart.getAuxHandles().getPrimaryAxes();
				List peersAlt = this.chart.getAuxHandles().getSecondaryAxes();
				if (this.mode == 3 && peersAlt.size() == 2
						&& !((AxisDescriptor) peersAlt.get(0)).isLinked()
						&& !((AxisDescriptor) peersAlt.get(1)).isLinked()
						&& ((AxisDescriptor) peersAlt.get(0)).isVisible()
						&& ((AxisDescriptor) peersAlt.get(0)).direction == 4) {
					return true;
				}

				if (this.mode == 2 && peers.size() == 2
						&& ((AxisDescriptor) peers.get(0)).isLinked()
						&& ((AxisDescriptor) peers.get(1)).isLinked()
						&& ((AxisDescriptor) peers.get(0)).isVisible()
						&& ((AxisDescriptor) peers.get(0)).direction == 4) {
					return true;
				}

				if (this.mode == 1 && peers.size() == 2
						&& !((AxisDescriptor) peers.get(0)).isLinked()
						&& ((AxisDescriptor) peers.get(1)).isLinked()
						&& ((AxisDescriptor) peers.get(1)).isVisible()
						&& ((AxisDescriptor) peers.get(1)).direction == 4) {
					return true;
				}

				if (this.mode == 3
						&& peers.size() == 2
						&& ((AxisDescriptor) peers.get(0)).isLinked()
						&& !((AxisDescriptor) peers.get(1)).isLinked()
						&& ((AxisDescriptor) peers.get(0)).isVisible()
						&& ((AxisDescriptor) peers.get(0)).direction == 4) {
					return true;
				}

				return false;
			}

			if (layout != 3 || !overlaps || !touchScreen) {
				return true;
			}

			List peers = this.chart.getAuxHandles().getPrimaryAxes();
			List peersAlt = this.chart.getAuxHandles().getSecondaryAxes();
			if (this.mode == 3 && peersAlt.size() == 2
					&& !((AxisDescriptor) peersAlt.get(0)).isLinked()
					&& !((AxisDescriptor) peersAlt.get(1)).isLinked()
					&& ((AxisDescriptor) peersAlt.get(0)).isVisible()
					&& ((AxisDescriptor) peersAlt.get(0)).direction != 4) {
				return true;
			}

			if (this.mode == 2 && peers.size() == 2
					&& ((AxisDescriptor) peers.get(0)).isLinked()
					&& ((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(0)).isVisible()
					&& ((AxisDescriptor) peers.get(0)).direction != 4) {
				return true;
			}

			if (this.mode == 1 && peers.size() == 2
					&& !((AxisDescriptor) peers.get(0)).isLinked()
					&& ((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(1)).isVisible()
					&& ((AxisDescriptor) peers.get(1)).direction != 4) {
				return true;
			}

			if (this.mode == 3
					&& peers.size() == 2
					&& ((AxisDescriptor) peers.get(0)).isLinked()
					&& !((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(0)).isVisible()
					&& ((AxisDescriptor) peers.get(0)).direction != 4) {
				return true;
			}

			return false;
		} else if (this.direction == 3) {
			if (layout != 3 || !overlaps || !touchScreen) {
				return true;
			}

			List peers = this.chart.getAuxHandles().getPrimaryAxes();
			List peersAlt = this.chart.getAuxHandles().getSecondaryAxes();
			if (this.mode == 2 && peers.size() == 2
					&& !((AxisDescriptor) peers.get(0)).isLinked()
					&& !((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(0)).isVisible()
					&& ((AxisDescriptor) peers.get(0)).direction == 3) {
				return true;
			}

			if (this.mode == 3 && peersAlt.size() == 2
					&& ((AxisDescriptor) peersAlt.get(0)).isLinked()
					&& ((AxisDescriptor) peersAlt.get(1)).isLinked()
					&& ((AxisDescriptor) peersAlt.get(0)).isVisible()
					&& ((AxisDescriptor) peersAlt.get(0)).direction == 3) {
				return true;
			}

			if (this.mode == 3 && peers.size() == 2
					&& !((AxisDescriptor) peers.get(0)).isLinked()
					&& ((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(0)).isVisible()
					&& ((AxisDescriptor) peers.get(0)).direction == 3) {
				return true;
			}

			if (this.mode == 2
					&& peersAlt.size() == 2
					&& ((AxisDescriptor) peersAlt.get(0)).isLinked()
					&& !((AxisDescriptor) peersAlt.get(1)).isLinked()
					&& ((AxisDescriptor) peersAlt.get(0)).isVisible()
					&& ((AxisDescriptor) peersAlt.get(0)).direction == 3) {
				return true;
			}

			return false;
		} else {
			if (layout != 3 || !overlaps || !touchScreen) {
				return true;
			}

			List peers = this.chart.getAuxHandles().getPrimaryAxes();
			List peersAlt = this.chart.getAuxHandles().getSecondaryAxes();
			if (this.mode == 2 && peers.size() == 2
					&& !((AxisDescriptor) peers.get(0)).isLinked()
					&& !((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(0)).isVisible()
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
					&& ((AxisDescriptor) peersAlt.get(0)).isVisible()
					&& ((AxisDescriptor) peersAlt.get(0)).direction != 3) {
				return true;
			}

			if (this.mode == 3 && peers.size() == 2
					&& !((AxisDescriptor) peers.get(0)).isLinked()
					&& ((AxisDescriptor) peers.get(1)).isLinked()
					&& ((AxisDescriptor) peers.get(0)).isVisible()
					&& ((AxisDescriptor) peers.get(0)).direction != 3
					&& linkedPixel == ((AxisDescriptor) peers.get(0)).originY) {
				return true;
			}

			if (this.mode == 2
					&& peersAlt.size() == 2
					&& ((AxisDescriptor) peersAlt.get(0)).isLinked()
					&& !((AxisDescriptor) peersAlt.get(1)).isLinked()
					&& ((AxisDescriptor) peersAlt.get(0)).isVisible()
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
						.isVisible())) {
			int axisType = this.getMode();
			if (axisType == 0) {
				int countKey = this.mode != 0
						&& this.mode != 1 ? 59 : 58;
				// A marked, locked axis with no stored entries keeps an empty list rather than
				// building labels.
				if (this.isMarked()
						&& this.isLocked()
						&& CommonKit.read(this.chart.document,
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
					int step = CommonKit.isBitSet(
							CommonKit
									.read(this.chart.document,
											this.chart.chartIndex, 131072,
											this.mode, 29, -140), 5) ? this.chart
							.getScale2()
							: CommonKit.read(this.chart.document,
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
					int fontIndex = CommonKit.read(
							this.chart.document,
							this.chart.chartIndex, 131072,
							this.mode, 10);
					if (fontIndex == -1) {
						fontIndex = CommonKit
								.getDefaultAttr(this.chart.document);
					}

					CompositeFont font = FontCache
							.getFontGroupFromDocument(
									fontIndex,
									this.chart.document.getFontSet());
					this.stepCount = 1;
					boolean useRawText = CommonKit
							.isBitSet(
									CommonKit
											.read(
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
							&& !"".equals(CommonKit.getAttrString(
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
												.formatValue(
														3,
														rawTexts[row][i],
														this.fontHandle,
														null,
														font, 5000,
														false);
									} else {
										result = NumberFormatter
												.formatValue(
														3,
														rawTexts[row][i],
														this.fontHandle,
														this.label,
														font, 5000,
														false);
									}
								} else {
									result = NumberFormatter.formatValue(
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
				int fontIndex = CommonKit.read(
						this.chart.document,
						this.chart.chartIndex, 131072,
						this.mode, 10);
				if (fontIndex == -1) {
					fontIndex = CommonKit
							.getDefaultAttr(this.chart.document);
				}

				CompositeFont font = FontCache.getFontGroupFromDocument(fontIndex,
						this.chart.document.getFontSet());
				app.text.run.FillStyle fill = ChartColors
						.fillOf(StyleUtil.createStyledNode(
								fontIndex,
								this.chart.document.getFontSet()
										.getDefaultStyleId(),
								ChartDefaults.borderInfo));
				double scale = 1.0D;
				// This condition holds exactly when isEmphasized() is false. Only then is the
				// stored level read.
				if ((!this.isEmphasized() || this.hasFixedScale()) && !this.isEmphasized()) {
					int level = CommonKit.read(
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
						result = NumberFormatter.formatNumber(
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
					this.majorStep = CommonKit
							.isBitSet(
									CommonKit.read(
											this.chart.document,
											this.chart.chartIndex,
											131072, this.mode, 29, -140),
									5) ? 1
							: CommonKit.read(this.chart.document,
									this.chart.chartIndex, 131072,
									this.mode, 29, -139);
					this.stepCount = 1;
					this.items = new Vector<>();
					this.loadNumberFormat();
					int fontIndex = CommonKit.read(
							this.chart.document,
							this.chart.chartIndex, 131072,
							this.mode, 10);
					if (fontIndex == -1) {
						fontIndex = CommonKit
								.getDefaultAttr(this.chart.document);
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
						FormatResult result = NumberFormatter.formatValue(3,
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
		int formatIndex = CommonKit.read(this.chart.document,
				this.chart.chartIndex, 131072, this.mode, 25);
		boolean linkedSource = CommonKit
				.isBitSet(
						CommonKit.read(this.chart.document,
								this.chart.chartIndex, 131072, this.mode, -190),
						4);
		if (linkedSource || formatIndex == -1) {
			if (this.isEmphasized() && this.getMode() == 1) {
				this.fontHandle = CommonKit.read(
						this.chart.document, 268435485, formatIndex, -260);
				// Only an existing format of type 6 keeps its stored pattern. Any other type is
				// replaced with a percent pattern whose decimals depend on extent: 0% up to extent
				// 2, 0.00% above.
				if (this.fontHandle == 6) {
					this.label = CommonKit.getAttrString(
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
					this.fontHandle = CommonKit.read(
							this.chart.document, 268435485, formatIndex, -260);
					this.label = CommonKit.getAttrString(
							this.chart.document, 268435485, formatIndex, 124);
				}
			}
		} else {
			this.fontHandle = CommonKit.read(
					this.chart.document, 268435485, formatIndex, -260);
			this.label = CommonKit.getAttrString(this.chart.document,
					268435485, formatIndex, 124);
		}
	}

	public void refresh() {
		this.layout(false);
	}

	/**
	 * Performs text label layout for an axis.
	 * @param reuseState If true, can reuse previous state re text layout
	 */

	public void layout(boolean reuseState) {

		int tickHalf = tickSize / 2;

		// Each extent starts at half a tick (4 for tickSize 8). An early return leaves them at
		// that value.
		labelExtent = firstSize = lastSize = tickHalf;
		if (!isPresent() || !isEditable() || getValueCount() == 0 || items == null || items.size() == 0)
			return; // Just exit if there isn't anything to do

		int pixelSize = getPixelSize(true);
		int seriesCount = items.size();

		int textStartIndex = 0;
		int textEndIndex = items.size() - 1;

		int itemsSize = items.size();
		// Multi-level labels are used only on axes that are not reversed.
		boolean col_spand = isMultiLine() && !isReversed() ? true : false;

		if (col_spand) {
			String[][] textTable = null;

			if (mode != 0 && mode != 1)
				textTable = chart.getTextTableAlt();
			else
				textTable = chart.getTextTable();

			int textTableLength = textTable[0].length;

			int tempCount = (textTableLength - 1 > (int) maxLevel) ? (int) maxLevel + 1 : textTableLength;
			int countNumber = tempCount;

			seriesCount = countNumber;
			// Only the last seriesCount items are measured in the main passes. The table width is
			// capped at maxLevel + 1: a width of 5 with maxLevel 2 gives 3.
			textStartIndex = itemsSize - seriesCount;
			textEndIndex = items.size() - 1;

		}

		int displayMode = getMode();
		// With more than one item, mode 1 places labels between values and so gets one step fewer:
		// 5 items give 4 steps. The divisions below need this to be positive.
		int visibleSteps = seriesCount > 1 ? (displayMode == 1 ? seriesCount - 1 : seriesCount) : seriesCount;

		stepCount = 1;
		int availWidth = 0;
		int availHeight = 0;
		// A reused layout keeps the tilt found by the previous pass.
		if (!reuseState)
			tiltAngle = 0;
		boolean noScale;

		double rotationAngle = getDisplayValue(); // Get desired rotation angle
		boolean alignMode = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 26, -149) == 1;
		int textLrpt = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29);
		boolean valueInRange = CommonKit.isBitSet(
				(CommonKit.read(chart.document, 268435489, textLrpt, -140)),
				5);
		// Auto rotation needs mode 0, attribute value 1, no explicit angle, and flag 5 clear.
		boolean autoRotate = displayMode == 0
				&& CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -139) == 1
				&& rotationAngle == 0
				&& !CommonKit.isBitSet(
						CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -140),
						5);
		
		// On special axes in align mode, index 1 of the axis ranges replaces the configured angle.
		if( isSpecial() && alignMode){
			 rotationAngle = ColorUtil.getAxisRanges(chart,mode)[1] ;
		}
		
		boolean chkTxtRotate = !isVertical() && (displayMode == 0 || displayMode == 2) && alignMode
				&& !isReversed();
		boolean canRotateXAxis = true;
		float maxLableWidth = 0f;
		this.dirty = false;
		CompositeFontMetrics metrics = ChartColors.getFontMetrics(pixelSize, chart.document);

		// The widest label is measured only when a tilt check applies. Otherwise maxLableWidth
		// stays 0 and canRotateXAxis cannot become true.
		if (chkTxtRotate) {
			//检查是否需要端点斜放
			app.text.run.FillStyle fillStyle = ChartColors.toFillStyle(StyleUtil
					.createStyledNode(pixelSize,
							chart.document.getBinder()
									.getAttrTable(), ChartAccess.borderInfo));
			CompositeFont compositeFont = (CompositeFont) metrics.getFont();
			for (int i = textStartIndex; i <= textEndIndex; i++) {
				TextLabel textLabel = (TextLabel) items.elementAt(i);
				if (textLabel.text == null)
					continue;
				float tw = ChartColors.charsWidth(textLabel.text.toCharArray(), fillStyle, metrics, false, compositeFont.styleFlags);
				maxLableWidth = tw > maxLableWidth ? tw : maxLableWidth;
			}
		}

		// Label width of the linked parent axis
		int parentLableWidth = 0;
		// The parent's label width is measured by formatting its minimum value. It stays 0 when
		// the parent is absent, not mode 1, or formatting returns null.
		if (parent != null && parent.isPresent() && parent.getMode() == 1) {
			int attrIdx = parent.getPixelSize(true);
			CompositeFont font = FontCache.getFontGroupFromDocument(attrIdx, chart.document.getBinder());
			app.text.run.FillStyle fillStyle = ChartColors.toFillStyle(StyleUtil
					.createStyledNode(attrIdx,
							chart.document.getBinder()
									.getAttrTable(), ChartAccess.borderInfo));
			parent.loadNumberFormat();
			FormatResult fr = NumberFormatter.formatNumber(parent.fontHandle, parent.getMinValue(), parent.label, font, fillStyle, 5000, formatOption);
			if (fr != null)
				parentLableWidth = fr.getWidth();
		}

		if (isLocked()) { // Locked just halves main axis length
			availWidth = chart.getAuxHandles().getBoundsSize().width / 2;
			availHeight = chart.getAuxHandles().getFrameSize().height / 2;
		} else {
			noScale = CommonKit.getFloatAttr(chart.document, chart.chartIndex, 262144, 16664) == -1;

			if (isVertical()) {
				if (chart.getAuxHandles().getScaleFactor() != -1 && chart.getOriginX() == 1 && !noScale) {
					if (chart.getXAxisHandle() == null || !chart.getXAxisHandle().layoutDefault())
						availWidth = chart.getAuxHandles().getOriginPoint().x
								+ (parent == null ? 0 : parent.toPixel(parent.getValue())) - 8;
					else
						availWidth = chart.getAuxHandles().getBoundsSize().width / 2;

				} else if (displayMode == 1) {
					// Vertical labels in mode 1 get no width limit.
					availWidth = Integer.MAX_VALUE;
				} else {
					availWidth = chart.getAuxHandles().getBoundsSize().width / 2;
				}
				availHeight = chart.getAuxHandles().getFrameSize().height / visibleSteps + 2;

				if (rotationAngle == 0)
					availHeight = availHeight < metrics.getHeight() ? metrics.getHeight() : availWidth;
				
			} else {

				if (chart.getAuxHandles().hasScale()
						&& (!noScale || chart.getAuxHandles().getFrameSize().height != chart.getAuxHandles().getBoundsSize().height)) {

					if (parent != null)
						availHeight = chart.getHeightPixels() - chart.getAuxHandles().getFrameSize().height
								- chart.getAuxHandles().getMarginValue() + parent.labelExtent + parent.labelGap;
					else

						availHeight = chart.getHeightPixels() - chart.getAuxHandles().getFrameSize().height
								- chart.getAuxHandles().getMarginValue();

				} else {
					int textMode = CommonKit.read(chart.document, chart.chartIndex,
							131072, mode, 26, -256);
					if (alignMode || rotationAngle != 0 || !valueInRange || textMode == 1)
						availHeight = chart.getHeightPixels() / 2;
					else
						availHeight = metrics.getHeight();
				}
				if (rotationAngle == 0) {

					int textLrptRef = CommonKit.read(chart.document, chart.chartIndex,
							131072, mode, 26);
					int textHvalue = chart.document.getBinder().getAttrTable().getInt(
							268435486,
							textLrptRef, -149);
					boolean isAutoV;
					// Integer.MAX_VALUE means the attribute is unset, and it is treated the same
					// as 1.
					if (textHvalue == Integer.MAX_VALUE)
						isAutoV = true;
					else
						isAutoV = textHvalue == 1;
					int blankNum = 0;

					if (!col_spand && !isAutoV && chart.getAuxHandles().hasScale()) {
						availWidth = (chart.getAuxHandles().getFrameSize().width) / 2;

					} else if (parent != null && isSpecial() && chart.getOriginX() != 13) {

						Point3D[] line;
						if (isLinked())
							line = ColorUtil.getEdgePoints(chart)[1];
						else
							line = ColorUtil.getEdgePoints(chart)[0];
						int axisWith = (int) ChartColors.distance((float) line[0].getX(),
								(float) line[0].getY(), (float) line[1].getX(),
								(float) line[1].getY());
						// The width comes from the length of the axis edge line less the parent
						// tick, split per step.
						availWidth = (axisWith - parent.tickSize) / visibleSteps;	
					} else if (noScale) {/* 根据整个绘图框宽度均分 */
						int availWidth2 = chart.getAuxHandles().getFrameSize().width;
						if (isLinked()) {
							if (parent != null)
								availWidth2 -= (parent.labelExtent + parent.labelGap);

						} else {
							if (parent != null)
								availWidth2 -= (parent.labelExtent + parent.labelGap);
							// Mode 0 subtracts the extent of the axis linked to sibling 1, and
							// mode 2 that of sibling 0. Both apply only when the list holds
							// exactly two entries.
							if (mode == 0) {
								List groupList = chart.getAuxHandles().getValueAxes();
								if (groupList.size() == 2) {
									AxisDescriptor sibling = (AxisDescriptor) groupList.get(1);
									if (!sibling.isLinked() && sibling.parent != null
											&& sibling.parent.isPresent()
											&& sibling.parent.isEditable())
										availWidth2 -= (sibling.parent.labelExtent + sibling.parent.labelGap);
								}
							} else if (mode == 2) {
								List groupList = chart.getAuxHandles().getValueAxes();
								if (groupList.size() == 2) {
									AxisDescriptor sibling = (AxisDescriptor) groupList.get(0);
									if (!sibling.isLinked() && sibling.parent != null
											&& sibling.parent.isPresent()
											&& sibling.parent.isEditable())
										availWidth2 -= (sibling.parent.labelExtent + sibling.parent.labelGap);
								}
							}
						}
						// Labels holding only line breaks or whitespace count as blank. This reads
						// the first visibleSteps items, so items must hold at least that many.
						for (int i = 0; i < visibleSteps; i++) {
							String blankText = ((TextLabel) this.items.get(i)).getText();
							if (blankText != null
									&& StringUtils.isBlank(blankText.replace("\r\n", "").replace("\n", "")))
								blankNum++;
						}
						// Without align mode and with valueInRange, each label may use the full
						// remaining width rather than one step's share.
						if (!alignMode && valueInRange)
							availWidth = (availWidth2 - parentLableWidth);
						else
							availWidth = (availWidth2 - parentLableWidth) / visibleSteps;

					} else {
						if (CommonKit.isBitSet(CommonKit.read(chart.document,
								chart.chartIndex, 131072, mode, 29, -140),
								5) || parent == null) {
							availWidth = chart.getAuxHandles().getFrameSize().width / visibleSteps;
						} else {
							availWidth = (chart.getAuxHandles().getFrameSize().width
									+ (int) (maxLableWidth / 2)) / visibleSteps;
						}
						if (getMode() == 2 && alignMode) {
							FamilyFont latinFont = (FamilyFont) metrics.getCjkFont();
							int newAv = availWidth - latinFont.getSize();
							availWidth = newAv;
						}
					}
					// The width is never allowed below one font height.
					availWidth = availWidth < metrics.getHeight() ? metrics.getHeight() : availWidth;
					if (isInverted()) {
						AxisDescriptor ax = chart.getAuxHandles().getAxisAt(0);
						if (ax != null) {
							if (ax.isPresent()) {
								availWidth = availWidth - (ax.labelExtent + ax.labelGap) / visibleSteps;
							}
							availWidth = (int) (availWidth * 0.95);
						}

					}
					
					// If every label is blank, the whole available width is compared. Otherwise
					// the per-step width is spread over the non-blank labels: 50 px, 4 steps and 2
					// blanks give 100. The first branch also keeps visibleSteps - blankNum from
					// being zero.
					if (blankNum == visibleSteps)
						canRotateXAxis = chkTxtRotate && (int) (maxLableWidth) > availWidth;
					else	
						canRotateXAxis = chkTxtRotate
						&& (int) (maxLableWidth) > (availWidth * visibleSteps) / (visibleSteps - blankNum);
						
				} else {
					if (displayMode == 1) {
						availWidth = chart.getAuxHandles().getFrameSize().width / visibleSteps;
					} else
						availWidth = chart.getAuxHandles().getFrameSize().width;
				}
			}
		}
		////////////////////////////////////////////////////////////////////////////////
		// Set up text editor
		////////////////////////////////////////////////////////////////////////////////
		int vertical = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 26, -256);

		boolean canirotate = (rotationAngle == 0
				|| ((Math.abs(rotationAngle) != 90) || Math.abs(rotationAngle) == 90 && alignMode)
						&& (displayMode == 0 || displayMode == 2
								|| (displayMode == 1 && chart.getOriginX() == 13 && isPresent())))
				&& vertical == 0;
		// The following overrides can only turn canirotate on, and each needs vertical == 0,
		// except the mode 0 case at ±90 degrees.
		if (autoRotate && vertical == 0)
			canirotate = true;

		if (!canirotate && ((Math.abs(rotationAngle) == 90)))
			if (mode == 0) {
				canirotate = true;
			}

		int attrValue = chart.document.getBinder().getAttrTable().getInt(
				268435486,
				CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 26),
				-149);

		boolean isAutoT;

		if (attrValue == Integer.MAX_VALUE) {
			isAutoT = true;
		} else
			isAutoT = attrValue == 1;

		if (!isAutoT && vertical == 0)
			canirotate = true;
		
		if (displayMode == 3 || displayMode == 0) {
			app.text.run.FillStyle fillStyle = ChartColors.toFillStyle(StyleUtil.createStyledNode(
					computePixelSize(false, chart.getScale() < chart.getRotationAngle() ? chart.getScale()
							: chart.getRotationAngle()),
					chart.document.getBinder().getAttrTable(), ChartAccess.borderInfo));
			// This runs after all the overrides above, so a fill style with both mode and kind set
			// always turns rotation off.
			if ((fillStyle.mode != 0 && fillStyle.kind != 0))
				canirotate = false;

		}

		// The text editor is set up only for labels that will not rotate. The alignment is 5 for
		// vertical text in mode 1, 1 for other vertical text and 0 for horizontal text.
		if (!canirotate) {
			chart.getTransform().setFontContext(pixelSize, chart.document);

			JalsaLioData jalsaLioData = chart.attachRendererA(null);
			jalsaLioData.attachEditor(chart.getTransform(), -1.0F, -1.0F, 0.0, false);
			if (vertical == 1) {
				if (getMode() == 1) {
					jalsaLioData.setAlignment(5);
				} else
					jalsaLioData.setAlignment(1);

			} else
				jalsaLioData.setAlignment(0);

		}

		for (int i = textStartIndex; i <= textEndIndex; i++) {
			TextLabel textLabel = (TextLabel) items.elementAt(i);
			textLabel.measure(availWidth, availHeight, rotationAngle, canirotate, wrapText && !isVertical(),
					vertical);
			// Vertical axes and mode 3 grow by label width, the others by label height. Half a
			// tick is added unless the axis is locked.
			int tl = (isVertical() || displayMode == 3) ? textLabel.getWidth()
					: textLabel.getHeight();
			if (!isLocked())
				tl += tickSize / 2;
			if (tl > labelExtent)
				labelExtent = tl;
		}
		// In order to deal with special cases where layout is dependent on label width of either possibly first or last series
		TextLabel firstLabel = null;
		TextLabel lastLabel = null;
		if (col_spand == false) {
			firstLabel = (TextLabel) items.elementAt(textStartIndex);
			lastLabel = (TextLabel) items.elementAt(textEndIndex);

			// On vertical axes the ends take half heights, and firstSize comes from the last
			// label.
			if (isVertical()) {
				firstSize = lastLabel.getHeight() / 2;
				lastSize = firstLabel.getHeight() / 2;
			} else {
				firstSize = firstLabel.getHeight();
				lastSize = lastLabel.getHeight();
			}
		}
		// Labels that don't fit are laid out again with a tilt
		if (col_spand) {
			// needsLabelRotation is called last, so it runs only once every earlier test has
			// passed.
			if (canRotateXAxis && !reuseState && !isReversed() && alignMode
					&& needsLabelRotation(col_spand, visibleSteps)) {
				canirotate = tiltAngle == 0 && vertical == 0;

				boolean isAutoTain;
				if (attrValue == Integer.MAX_VALUE) {
					isAutoTain = true;
				} else
					isAutoTain = attrValue == 1;

				if (col_spand && displayMode == 0 && isAutoTain && vertical == 0) {
					canirotate = true;
				}

				if (!canirotate) {
					chart.getTransform().setFontContext(pixelSize, chart.document);

					JalsaLioData jalsaLioData = chart.attachRendererA(null);

					jalsaLioData.setEditorRotation(chart.getTransform(), 0.0);
					if (vertical == 1) {
						if (getMode() == 1) {
							jalsaLioData.setAlignment(5);
						} else
							jalsaLioData.setAlignment(1);

					} else
						jalsaLioData.setAlignment(0);

				}
				tickHalf = tickSize / 2;
				// Extents are reset so the remeasured labels set them again.
				labelExtent = firstSize = lastSize = tickHalf;
				int initTextWidth;
				int initTextHeight;

				if (isVertical()) {
					initTextWidth = chart.getAuxHandles().getBoundsSize().width / 2;
					if (displayMode == 1)
						initTextHeight = chart.getAuxHandles().getFrameSize().height / visibleSteps;
					else
						initTextHeight = chart.getAuxHandles().getFrameSize().height;
				} else {
					initTextHeight = chart.getAuxHandles().getBoundsSize().height / 2;
					if (tiltAngle == 0 && displayMode != 2)
						initTextWidth = chart.getAuxHandles().getFrameSize().width / visibleSteps;
					else if (displayMode == 1)
						initTextWidth = chart.getAuxHandles().getFrameSize().width / visibleSteps;
					else
						initTextWidth = chart.getAuxHandles().getFrameSize().width;
				}

				if (!col_spand) {
					firstLabel.measure(initTextWidth, initTextHeight, tiltAngle, canirotate,
							wrapText && !isVertical(), vertical);
					lastLabel.measure(initTextWidth, initTextHeight, tiltAngle, canirotate,
							wrapText && !isVertical(), vertical);

					if (isVertical()) {
						firstSize = lastLabel.getHeight() / 2;
						lastSize = firstLabel.getHeight() / 2;
					} else {
						firstSize = firstLabel.getHeight();
						lastSize = lastLabel.getHeight();
					}
				}
				for (int i = textStartIndex; i <= textEndIndex; i++)// 设置文字的旋转角度，重新计算文本的宽度
				{
					TextLabel textLabel = (TextLabel) items.elementAt(i);
					textLabel.measure(initTextWidth, initTextHeight, tiltAngle, canirotate,
							wrapText && !isVertical(), vertical);
					int tl = (isVertical() ? textLabel.getWidth() : textLabel.getHeight());
					tl += tickSize / 2;
					if (tl > labelExtent)
						labelExtent = tl;
				}
			}
		} else {
			Point textLadPoint = new Point();
			// layoutLabels fills textLadPoint with the width and height used below.
			if (canRotateXAxis && !reuseState && !isReversed() && alignMode
					&& layoutLabels(col_spand, visibleSteps, textLadPoint)) {
				canirotate = (tiltAngle == 0 || displayMode == 0 || displayMode == 2) && vertical == 0;

				if (!canirotate) {
					chart.getTransform().setFontContext(pixelSize, chart.document);
					JalsaLioData jalsaLioData = chart.attachRendererA(null);

					jalsaLioData.setEditorRotation(chart.getTransform(), 0.0);
					if (vertical == 1) {
						if (getMode() == 1) {
							jalsaLioData.setAlignment(5);
						} else
							jalsaLioData.setAlignment(1);

					} else
						jalsaLioData.setAlignment(0);

				}

				tickHalf = tickSize / 2;
				labelExtent = firstSize = lastSize = tickHalf;

				int initTextWidth, initTextHeight;
				initTextWidth = textLadPoint.x;
				initTextHeight = textLadPoint.y;
				dirty = true;// 表示要重新measure文本

				// Only every stepCount-th label is measured.
				for (int i = textStartIndex; i <= textEndIndex; i += stepCount) {
					TextLabel text = (TextLabel) items.elementAt(i);
					text.measure(initTextWidth, initTextHeight, tiltAngle, canirotate,
							wrapText && !isVertical(), vertical);
					int tl = (isVertical() ? text.getWidth() : text.getHeight()) + tickSize / 2;

					if (tl > labelExtent)
						labelExtent = tl;

					// Both end sizes come from the first label measured.
					if (i == textStartIndex) {
						lastSize = text.getHeight();
						firstSize = text.getHeight();
					}

				}
			}
		}

		// Multi-level labels: each cell is measured over the columns it spans
		if (col_spand) {

			// Items before textStartIndex are outer-level cells. They are measured only here, over
			// the columns they span.
			int pIndex = textStartIndex - 1; 
			int availWidth2, availHeight2 = 0;
			if (isVertical()) {
				availWidth2 = chart.getAuxHandles().getBoundsSize().width / 2;
				noScale = CommonKit.getFloatAttr(chart.document, chart.chartIndex, 262144, 16664) == -1;
				int availHeight3 = chart.getAuxHandles().getFrameSize().height;
				if (noScale && parent != null) {
					availHeight3 -= parent.labelExtent + parent.labelGap;
				}
				availHeight2 = availHeight3 / visibleSteps;
			} else {
				if (parent != null && isSpecial() && chart.getOriginX() != 13) {
					Point3D[] line;
					line = ColorUtil.getEdgePoints(chart)[0];

					int axisWith = (int) ChartColors.distance((float) line[0].getX(), (float) line[0].getY(),
							(float) line[1].getX(), (float) line[1].getY());
					availWidth2 = (axisWith - parent.tickSize - parent.labelExtent - parent.labelGap) / visibleSteps - 4;

				} else {
					availWidth2 = chart.getAuxHandles().getFrameSize().width / visibleSteps;
				}
				availHeight2 = chart.getAuxHandles().getFrameSize().height / 2;

			}

			if (isVertical()) {
				rotationAngle = 90;
				canirotate = false;
				chart.getTransform().setFontContext(pixelSize, chart.document);
                JalsaLioData jalsaLioData = chart.attachRendererA(null);
                jalsaLioData.setEditorRotation(chart.getTransform(), 0.0);
                jalsaLioData.setAlignment(0);
			} else {
				rotationAngle = 0;
				canirotate = true;
			}
			// baseOffset is taken before the extra rows are added to labelExtent, so it covers
			// only the innermost row.
			baseOffset = labelExtent + labelGap;

			int h_alignment = 0;

			// Each outer-level cell index j maps into gridMask from its bottom row: row = rows - 1
			// - j / cols and col = j % cols. With 2 rows and 3 columns, j = 4 gives row 0, col 1.
			// Each following 1 in that row widens the cell by one column, so count is the number
			// of columns it spans. When row is negative, count stays 1.
			for (int j = 0; j <= pIndex; j++) {
				int count = 1;
				int row = gridMask.length - 1 - j / gridMask[0].length;
				int col = j % gridMask[0].length;
				if (row >= 0 && gridMask[row][col] == 0) {
					while (!(col == gridMask[0].length - 1)) {
						if (gridMask[row][col + 1] == 1) {
							col++;
							count++;
						} else {
							break;
						}
					}
				}

				TextLabel textLabel = (TextLabel) items.elementAt(j);
				if (isVertical()) {
					textLabel.measure(availWidth2, availHeight2 * count, rotationAngle, canirotate,
							wrapText && !isVertical(), h_alignment);

				} else {
					textLabel.measure(availWidth2 * count, availHeight2, rotationAngle, canirotate,
							wrapText && !isVertical(), h_alignment);
				}
			}

			int lineDiff = countVisibleRows();

			int realCloNumis = gridMask[0].length;

			String textTable[][] = null;

			if (mode != 0 && mode != 1) {
				textTable = chart.getTextTableAlt();
			} else
				textTable = chart.getTextTable();

			if (textTable != null)
				realCloNumis = textTable[0].length;

			int[] rowHeight = computeRowSizes(lineDiff, realCloNumis, isVertical());

			if (rowHeight != null) {
				int preRowH = 0; 
				for (int i = 0; i < rowHeight.length - 1; i++) {
					preRowH += rowHeight[i];
				}
				// Adds every row height except the last, plus half a tick and the gap for each
				// extra row. With rowHeight {20, 18, 16}, lineDiff 3, tickSize 8 and labelGap 2,
				// this adds 38 + 6 * 2 = 50.
				labelExtent += (preRowH + ((tickSize / 2) + labelGap) * (lineDiff - 1));

			} else
				labelExtent += (metrics.getHeight() + (tickSize / 2) + labelGap) * (lineDiff - 1);

		} else {
			if ((rotationAngle != 0 || tiltAngle != 0) && (displayMode == 0
					|| displayMode == 2) && vertical == 0) {
				// When the ellipsis is wider than the tick, the difference is added to the current
				// labelGap.
				if (metrics.stringWidth("\u2026") - tickSize > 0)
					labelGap += (metrics.stringWidth("\u2026") - tickSize);
			}

		}

		// Reversed axes swap their end sizes after all measuring is done.
		if (reversed) {
			int temp = firstSize;
			firstSize = lastSize;
			lastSize = temp;
		}
    }

    public int getAlignment() {
        // When the parent is reversed, 1 becomes 2 and every other value becomes 1.
        return (this.parent == null || !this.parent.reversed) ? this.alignment : this.alignment == 1 ? 2 : 1;
    }

    /**
     * Paints the axis labels.
     */
    public void paintLabels(Graphics frameG, boolean pageFormatCall, int tkWidth, float offsetX, float offsetY) {

        if (isPinned())
            return;

        int attrIdx = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, -190);
        // Labels are painted only when bit 1 of this attribute index is set.
        if ((attrIdx >> 1 & 1) == 0)
            return;

        if (isLocked())
            return;
           
        Graphics2D g2D = (Graphics2D) frameG;
        float xScaleFactor = 1;
        boolean scale = false;
        // Page formatting on OS values other than 1 converts using 72 / defaultSize[0]. A default
        // of 96 gives 0.75.
        if (pageFormatCall && UIConstants.OS != 1) {
            xScaleFactor = 72f / (EditorHelper.defaultSize[0]);
            scale = true;
        }

        attrIdx = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 71);
        boolean lineSet = ChartColors.needsScaling(chart.document, attrIdx, scale);
        if (lineSet) {
            // The offsets are multiplied by the factor so they land in the same place after the
            // graphics are scaled by its inverse.
            g2D.scale(1 / xScaleFactor, 1 / xScaleFactor);
            {
                offsetX *= xScaleFactor;

                offsetY *= xScaleFactor;
            }
        }

		if (this.autoScale) {

			drawGridLines(frameG, false, Double.MAX_VALUE, Double.MAX_VALUE, pageFormatCall, tkWidth, offsetX, offsetY);

		} else
			drawSteppedLines(frameG, false, Double.MAX_VALUE, Double.MAX_VALUE, pageFormatCall, tkWidth, offsetX,
					offsetY);
		// This undoes the scale applied above, so the caller's Graphics gets its transform back.
		if (lineSet) {
			g2D.scale(xScaleFactor, xScaleFactor);
		}
    }

    public void paintGrid(Graphics graphics, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        if (this.enabled && graphics != null && !isPinned()) {
            Graphics2D g2d = (Graphics2D) graphics;

            float adjustValue = 1.0f;
            boolean needAdjust = false;
            // On full-size output outside OS 1, the graphics is scaled by 1/adjustValue and
            // scaleX/scaleY are multiplied by adjustValue, so drawn coordinates end up the same
            // size while line strokes are rescaled. With a defaultSize[0] of 96, adjustValue is
            // 0.75, the graphics scale is about 1.333 and scaleX 1 becomes 0.75.
            if (fullSize && (UIConstants.OS != 1)) {
                adjustValue = 72.0f / EditorHelper.defaultSize[0];
                needAdjust = true;
            }
            int axisIndex = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70);
            needAdjust = ChartColors.needsScaling(this.chart.document, axisIndex, needAdjust);
            if (needAdjust) {
                g2d.scale(1 / adjustValue, 1 / adjustValue);
                scaleX = scaleX * adjustValue;
                scaleY = scaleY * adjustValue;
            }
            // paintMarks reads enabled4 to decide whether labels are drawn, so paintGrid must run
            // before paintMarks in each paint pass. Each branch below sets enabled4 again.
            this.enabled4 = false;
            if (isReversed()) {
                this.enabled4 = true;
                if (!isLocked()) {
                    this.drawRadialMarkers(graphics, fullSize, lineStretchWidth, scaleX, scaleY);
                } else if (CommonKit.getSeriesCount(this.chart.document, this.chart.chartIndex) <= 1) {
                    return;
                } else {
                    boolean drawBoundary = false;
                    boolean isPie = false;
                    int[] seriesIndexs = ChartUtil.getFilteredIndices(this.chart.document, this.chart.chartIndex, false);
                    // The chart type is kept in the high 16 bits of the attribute, so it is
                    // shifted down before comparing.
                    int seriesType = CommonKit.read(this.chart.document, this.chart.chartIndex, 196608, 16209) >> 16;
                    if (seriesIndexs != null && seriesIndexs.length > 0) {
                        // 这里肯定是判断第一个系列的类型所以取第零项
                        int seriesType2 = CommonKit.getItemAttr(this.chart.document, this.chart.chartIndex, 655360, seriesIndexs[0], 16243, false);
                        // Integer.MAX_VALUE means the first filtered series has no type of its
                        // own, so the chart-level type is used instead.
                        if (seriesType2 == Integer.MAX_VALUE) {
                            seriesType2 = seriesType;
                        } else {
                            seriesType2 = seriesType2 >> 16;
                        }
                        drawBoundary = (seriesType2 == 0 || seriesType2 == 1 || seriesType2 == 5);
                        isPie = (seriesType2 == 7);
                    }
                    int chartStyle = CommonKit.read(this.chart.document, this.chart.chartIndex, 196608, -197);
                    // These type, flag and mode combinations turn off the labels of a locked
                    // reversed axis without drawing anything.
                    if ((this.chart.getOriginX() == 7 && drawBoundary && !CommonKit.isBitSet(chartStyle, 4) && this.mode == 0) ||
                            (this.chart.getOriginX() != 7 && isPie && !CommonKit.isBitSet(chartStyle, 6) && this.mode == 2)) {
                        this.enabled4 = false;
                    }
                }
                return;
            }
            // A vertical axis is drawn by drawHorizontal and a horizontal one by drawVertical.
            // Their result becomes enabled4, so an axis whose origin falls outside the plot also
            // loses its labels.
            if (this.isVertical()) {
                this.enabled4 = this.drawHorizontal(graphics, fullSize, lineStretchWidth, scaleX, scaleY);
            } else {
                this.enabled4 = this.drawVertical(graphics, fullSize, lineStretchWidth, scaleX, scaleY);
            }
            if (needAdjust) {
                g2d.scale(adjustValue, adjustValue);
            }
        }
    }

    public void paintMarks(Graphics graphics, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        // Labels need at least one item, and getMode() must not be 0.
        if (this.enabled && !this.isPinned() && this.items != null && this.items.size() >= 1 && this.isEditable() && this.getMode() != 0) {
            // For a locked axis, modes 0 and 1 read sub-attribute 58 and the other modes read 59.
            // A value of 0 there suppresses all labels.
            if (this.isLocked() && CommonKit.read(this.chart.document, this.chart.chartIndex, 196608, (this.mode == 0 || this.mode == 1) ? 58 : 59, -460) == 0) {
                return;

            }

            if (this.enabled4) {
                if (isMultiLine() && !isReversed()) {
                    paintTicks2(graphics, fullSize, lineStretchWidth, scaleX, scaleY);
                }
                //画坐标系数.
                int seriesType = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -256);
                int orientation = 0;
                // An orientation is only computed for seriesType 0. Flag -149 equal to 1 selects
                // the stored count2, otherwise the document's value is used.
                if (seriesType == 0) {
                    if (CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -149) == 1) {
                        orientation = this.count2;
                    } else {
                        orientation = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -255);
                    }
                }
                this.drawSeries(graphics, seriesType, orientation, fullSize, lineStretchWidth, scaleX, scaleY);
            }
        }
    }

    private void drawGridLines(Graphics graphics, boolean rangeOnly, double startValue, double endValue, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        double value;
        int axisTypeStyle, seriesStyle, axisLineStyle, gridLineStyle, lineStyle;
        float style;
        Color gridLineColor;
        axisTypeStyle = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71);
        gridLineStyle = CommonKit.read(this.chart.document, 268435487, axisTypeStyle, -155);
        // A grid style of 1 means no grid lines. Below 1 a clipped default line is drawn, and
        // above 1 the document's styled line is drawn. drawSegment and drawTick follow the same
        // three-way split.
        if (gridLineStyle == 1) return;
        seriesStyle = CommonKit.getSeriesStyle(this.chart.document, this.chart.chartIndex);
        axisLineStyle = CommonKit.getAxisLineStyle(this.chart.document, this.chart.chartIndex);

        lineStyle = CommonKit.read(this.chart.document, 268435487, axisTypeStyle, -154);
        style = ChartColors.getLineWidth(this.chart.document, -1, axisTypeStyle);
        gridLineColor = ChartColors.getLineColor(this.chart.document, -1, axisTypeStyle, gridLineStyle);

        // Default-style lines take their colour from field 6 of the axis line style when that
        // style is positive. Otherwise, with a non-negative series style, they use a fixed mid
        // grey.
        if (gridLineStyle < 1) {
            if (axisLineStyle > 0) {
                gridLineColor = BitFields.getBorderColor(axisLineStyle, 6);
            } else if (seriesStyle >= 0) {
                gridLineColor = game.commonkit.ColorUtil.getColor(0x9E, 0x9E, 0x9E);
            }
        }

        double currentValue = this.getValue();

        int count = this.items.size();
        TextLabel textLabel;
        int scaleType = this.getScaleType();
        if (scaleType == 0) {
            value = ChartColors.computeStep(this.extent);
            double lineSpacing = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136);
            int style11 = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, 1, 70);
            int gridLineStyle1 = CommonKit.read(this.chart.document, 268435487, style11, -155);
            boolean drawY = (this.parent != null && this.parent.isDisplayed() && gridLineStyle1 > 1);
            // Lines start half a bar before the first category and continue up to maxValue plus
            // the extent value. For example, barWidth 1, maxValue 4 and spacing 1 give lines at
            // -0.5, 0.5, … while the value stays within 4 plus the extent value.
            double i = -this.barWidth / 2.0, end = this.maxValue + value;
            int xPos;

            for (; i <= end; i += lineSpacing) {
                xPos = this.toPixel(i);
                // Where the crossing axis draws its own line at the current value, the grid line
                // at that pixel is skipped so the two are not drawn over each other. Special axes
                // always keep it.
                if (drawY && xPos == this.toPixel(currentValue) && !isSpecial()) {
                    continue;
                }
                if (rangeOnly) {
                    // A startValue of Double.MAX_VALUE means the range is unrestricted and every
                    // tick is drawn.
                    if (startValue == Double.MAX_VALUE || (i >= startValue && i <= endValue)) {
                        this.drawTick(axisTypeStyle, graphics, i, style, lineStyle, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY);
                    }
                } else {
                    this.drawSegment(axisTypeStyle, graphics, xPos, style, lineStyle, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY, 11);
                }
            }
        } else if (scaleType == 1) {
            // Category scaling checks the grid style of axis 0, while value scaling checks axis 1.
            int style11 = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, 0, 70);
            int gridLineStyle1 = CommonKit.read(this.chart.document, 268435487, style11, -155);
            boolean drawY = (this.parent != null && this.parent.isDisplayed() && gridLineStyle1 != 1);
            // With a positive axis line style that has no colour in field 6, a parent in mode 0
            // does not suppress the coinciding line.
            if (drawY && gridLineStyle1 != 1 && axisLineStyle > 0
                    && this.parent != null && this.parent.mode == 0 && BitFields.getBorderColor(axisLineStyle, 6) == null) {
                drawY = false;
            }
            if (drawY && this.isReversed() && this.reversed) {
                drawY = false;
            }

            for (int i = 0; i < count; i++) {
                textLabel = (TextLabel) this.items.elementAt(i);
                int xPos = this.toPixel(textLabel.angle);
                if (drawY && xPos == this.toPixel(currentValue) && !isSpecial()) {
                    continue;
                }
                if (rangeOnly) {
                    if (startValue == Double.MAX_VALUE || (textLabel.angle >= startValue && textLabel.angle <= endValue)) {
                        this.drawTick(axisTypeStyle, graphics, textLabel.angle, style, lineStyle, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY);
                    }
                } else if (!this.isReversed()) {
                    this.drawSegment(axisTypeStyle, graphics, xPos, style, lineStyle, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY, 11);
                } else if (!this.isLocked()) {
                    this.drawPolygonEdges(axisTypeStyle, graphics, xPos, style, lineStyle, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY, 11);
                }
            }
        } else {
            this.drawCustomGridLines(graphics, -1, 1, axisTypeStyle, style, lineStyle, gridLineColor, gridLineStyle, false, rangeOnly, fullSize, lineStretchWidth, scaleX, scaleY);
        }

    }

    /**
     * Draws one full-length grid line at a pixel position, clipped to the plot bounds scaled into
     * device units. The line ends at width-1 or height-1, which is the last pixel inside the
     * bounds.
     */
    private void drawSegment(int axisTypeStyle, Graphics graphics, int position, float style, int gridLineStyle, Color gridLineColor, int styleSeries, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY, int type) {
        Rectangle pos = this.chart.getAuxHandles().getBounds();
        int width = this.chart.getAuxHandles().getWidth3();
        int height = this.chart.getAuxHandles().getHeight2();
        int seriesStyle = CommonKit.getSeriesStyle(this.chart.document, this.chart.chartIndex);
        int axisLineStyle = CommonKit.getAxisLineStyle(this.chart.document, this.chart.chartIndex);
        int gridLineStyle1 = CommonKit.read(this.chart.document, 268435487, axisTypeStyle, -155);
        Rectangle pos1 = this.chart.getAuxHandles().getBounds();
        Rectangle graphicsRect = new Rectangle((int) (pos1.x * scaleX), (int) (pos1.y * scaleY), (int) (pos1.width * scaleX), (int) (pos1.height * scaleY));

        if (this.isVertical()) {                        //竖向坐标轴.
            // Special axes shift the line by the aux-handle offsets. A negative offset keeps the
            // start and shortens the far end by the offset. A positive one moves the start
            // instead. When the axis is not inverted, the offset across the line is zeroed first.
            if (this.isSpecial()) {
                if (!this.inverted) height = 0;
                if (width < 0) {
                    if (gridLineStyle1 < 1) {
                        ChartColors.drawClippedLine(graphics, pos.x, position + height, pos.x + pos.width - 1 + width, position + height, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, type, graphicsRect);
                    } else if (gridLineStyle1 > 1) {
                        ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, pos.x, position + height, pos.x + pos.width - 1 + width, position + height, fullSize, lineStretchWidth, scaleX, scaleY);
                    }
                } else {
                    if (gridLineStyle1 < 1) {
                        ChartColors.drawClippedLine(graphics, pos.x + width, position + height, pos.x + pos.width - 1, position + height, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, type, graphicsRect);
                    } else if (gridLineStyle1 > 1) {
                        ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, pos.x + width, position + height, pos.x + pos.width - 1, position + height, fullSize, lineStretchWidth, scaleX, scaleY);
                    }
                }
            } else {
                if (gridLineStyle1 < 1) {
                    ChartColors.drawClippedLine(graphics, pos.x, position, pos.x + pos.width - 1, position, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, type, graphicsRect);
                } else if (gridLineStyle1 > 1) {
                    ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, pos.x, position, pos.x + pos.width - 1, position, fullSize, lineStretchWidth, scaleX, scaleY);
                }
            }
        } else {
            if (this.isSpecial()) {
                if (!this.inverted) width = 0;
                if (height < 0) {
                    if (gridLineStyle1 < 1) {
                        ChartColors.drawClippedLine(graphics, width + position, pos.y, width + position, pos.y + pos.height - 1 + height, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, type, graphicsRect);
                    } else if (gridLineStyle1 > 1) {
                        ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, width + position, pos.y, width + position, pos.y + pos.height - 1 + height, fullSize, lineStretchWidth, scaleX, scaleY);
                    }
                } else {
                    if (gridLineStyle1 < 1) {
                        ChartColors.drawClippedLine(graphics, width + position, pos.y + height, width + position, pos.y + pos.height - 1, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, type, graphicsRect);
                    } else if (gridLineStyle1 > 1) {
                        ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, width + position, pos.y + height, width + position, pos.y + pos.height - 1, fullSize, lineStretchWidth, scaleX, scaleY);
                    }
                }
            } else {
                if (gridLineStyle1 < 1) {
                    ChartColors.drawClippedLine(graphics, position, pos.y, position, pos.y + pos.height - 1, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, type, graphicsRect);
                } else if (gridLineStyle1 > 1) {
                    ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, position, pos.y, position, pos.y + pos.height - 1, fullSize, lineStretchWidth, scaleX, scaleY);
                }
            }
        }
    }

    /**
     * Draws nothing unless the axis is special, isEditable2() holds and the offset across the axis
     * is non-zero. In that case it draws a diagonal from the origin position out by the aux-handle
     * offsets.
     */
    private void drawTick(int axisTypeStyle, Graphics graphics, double value, float style, int gridLineStyle, Color gridLineColor, int styleSeries, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        int position = this.toPixel(value);
        int width = this.chart.getAuxHandles().getWidth3();
        int height = this.chart.getAuxHandles().getHeight2();
        int seriesStyle = CommonKit.getSeriesStyle(this.chart.document, this.chart.chartIndex);
        int axisLineStyle = CommonKit.getAxisLineStyle(this.chart.document, this.chart.chartIndex);
        int gridLineStyle1 = CommonKit.read(this.chart.document, 268435487, axisTypeStyle, -155);

        Rectangle pos1 = this.chart.getAuxHandles().getBounds();
        Rectangle graphicsRect = new Rectangle((int) (pos1.x * scaleX), (int) (pos1.y * scaleY), (int) (pos1.width * scaleX), (int) (pos1.height * scaleY));

        if (this.isVertical()) {
            if (this.isSpecial() && this.isEditable2() && width != 0) {
                int xPos = this.getOriginPosition();
                if (gridLineStyle1 < 1) {
                    ChartColors.drawClippedLine(graphics, xPos, position, xPos + width, position + height, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, 11, graphicsRect);
                } else if (gridLineStyle1 > 1) {
                    ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, xPos, position, xPos + width, position + height, fullSize, lineStretchWidth, scaleX, scaleY);
                }
            }
        } else {
            if (this.isSpecial() && this.isEditable2() && height != 0) {
                int yPos = this.getOriginPosition();
                if (gridLineStyle1 < 1) {
                    ChartColors.drawClippedLine(graphics, position, yPos, position + width, yPos + height, scaleX, scaleY, lineStretchWidth, seriesStyle, axisLineStyle, 11, graphicsRect);
                } else if (gridLineStyle1 > 1) {
                    ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, position, yPos, position + width, yPos + height, fullSize, lineStretchWidth, scaleX, scaleY);
                }
            }
        }
    }

    private void drawSteppedLines(Graphics graphics, boolean rangeOnly, double startValue, double endValue, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        int axisTypeStyle, gridLineStyle, gridLineStyle1;
        double width = this.autoScale ? this.baseAngle : CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 137);
        double currentValue = width / 2;

        if (currentValue < 0) {
            currentValue = -currentValue;
        }
        // A zero or negative step would never advance, so nothing is drawn.
        if (width <= 0) {
            return;
        }
        // Caps the number of stepped lines at 500. A range of 0 to 10000 with step 1 would need
        // 10000 lines, so the step becomes 20.
        int maxLines = 500;
        if ((this.maxValue - this.minValue) / width > maxLines) {
            width = (this.maxValue - this.minValue) / maxLines;
            if (width <= 0) {
                return;
            }
        }

        axisTypeStyle = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71);
        gridLineStyle = CommonKit.read(this.chart.document, 268435487, axisTypeStyle, -155);
        if (gridLineStyle == 1) return;
        gridLineStyle1 = CommonKit.read(this.chart.document, 268435487, axisTypeStyle, -154);
        float style = ChartColors.getLineWidth(this.chart.document, -1, axisTypeStyle);
        Color gridLineColor = ChartColors.getLineColor(this.chart.document, -1, axisTypeStyle, gridLineStyle);

        // The loop runs floor(index)+1 times, counting with i rather than testing value. For a
        // range of 0 to 100 with step 20, index is 5 and 6 lines are drawn, starting from
        // nextTickValue(width).
        double index = (this.maxValue - this.minValue) / width;
        double value = nextTickValue(width);
        for (double i = 0; i <= index; i += 1.0) {
            if (rangeOnly) {
                if (startValue == Double.MAX_VALUE || (value >= startValue && value <= endValue)) {
                    this.drawTick(axisTypeStyle, graphics, value, style, gridLineStyle1, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY);
                }
            } else {
                int _v = this.toPixel(value);
                if (!this.isReversed()) {
                    this.drawSegment(axisTypeStyle, graphics, _v, style, gridLineStyle1, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY, 11);
                } else if (!this.isLocked()) {
                    this.drawPolygonEdges(axisTypeStyle, graphics, _v, style, gridLineStyle1, gridLineColor, gridLineStyle, fullSize, lineStretchWidth, scaleX, scaleY, 11);
                }
            }
            value += width;
        }
    }

    public void paintRange(Graphics graphics, double start, double end, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        int styleAttr = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);

        // Range ticks are only drawn when bit 1 of attribute -190 is set.
        if ((styleAttr >> 1 & 1) == 0) return;
        // Auto-scaled axes place range ticks at grid positions, and other axes place them at
        // stepped values.
        if (this.autoScale) {
            this.drawGridLines(graphics, true, start, end, fullSize, lineStretchWidth, scaleX, scaleY);
        } else {
            this.drawSteppedLines(graphics, true, start, end, fullSize, lineStretchWidth, scaleX, scaleY);
        }
    }

    private boolean drawHorizontal(Graphics graphics, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        int width = this.height;
        int height = this.originY;
        int originX = this.getOriginPosition();
        // With alignment 4 or 5, the axis line and its labels are skipped when the origin lies
        // outside the plot's horizontal extent.
        if (this.alignment == 5 || this.alignment == 4) {
            if (!(originX <= this.chart.getAuxHandles().getBounds().x + this.chart.getAuxHandles().getBounds().width && originX >= this.chart.getAuxHandles().getBounds().x)) {
                return false;
            }
        }
        int axisTypeStyle = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70);
        float style = scaleY;
        int seriesStyle = CommonKit.getSeriesStyle(this.chart.document, this.chart.chartIndex);
        int axisLineStyle = CommonKit.getAxisLineStyle(this.chart.document, this.chart.chartIndex);
        int gridLineStyle1 = CommonKit.read(this.chart.document, 268435487, axisTypeStyle, -155);
        if (gridLineStyle1 < 1) {
            int gridLineStyle = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
            boolean drawY = (this.isEditable() && (!CommonKit.isBitSet(gridLineStyle, 4) || !CommonKit.isBitSet(gridLineStyle, 8)));
            if (drawY) {
                // Axis line styles 211 and 213 are passed as -1 for this line.
                if (axisLineStyle == 211 || axisLineStyle == 213) {
                    ChartColors.drawLine(graphics, originX, height, originX, height + width, scaleX, style, lineStretchWidth, seriesStyle, -1, 6);
                } else {
                    ChartColors.drawLine(graphics, originX, height, originX, height + width, scaleX, style, lineStretchWidth, seriesStyle, axisLineStyle, 6);
                }
            } else {
                // Modes 1 and 3 use line kind 5 and the other modes use 6.
                ChartColors.drawLine(graphics, originX, height, originX, height + width, scaleX, style, lineStretchWidth, seriesStyle, axisLineStyle, (this.mode == 1 || this.mode == 3) ? 5 : 6);
            }
        } else if (gridLineStyle1 > 1) {
            ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, originX, height, originX, height + width, fullSize, lineStretchWidth, scaleX, style);
        }

        // A special inverted axis also draws a second parallel line at the linked axis's maximum
        // value.
        if (this.isSpecial() && this.isInverted()) {
            int _xx = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue());
            if (gridLineStyle1 < 1) {
                ChartColors.drawLine(graphics, _xx, height, _xx, height + width, scaleX, style, lineStretchWidth, seriesStyle, axisLineStyle, 6);
            } else if (gridLineStyle1 > 1) {
                ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, _xx, height, _xx, height + width, fullSize, lineStretchWidth, scaleX, style);
            }
        }
        // Ticks are painted after the axis line so they lie on top of it.
        this.paintTicks(graphics, fullSize, lineStretchWidth, scaleX, style);
        return true;
    }

    private boolean drawVertical(Graphics graphics, boolean fullSize, int lineStretchWidth, float scaleX, float scaleY) {
        int width = this.width;
        int height = this.originX;
        int originY = this.getOriginPosition();

        Rectangle auxHandleRect = this.chart.getAuxHandles().getBounds();
        if (this.alignment == 5 || this.alignment == 4) {
            if (!(originY <= auxHandleRect.y + auxHandleRect.height && originY >= auxHandleRect.y)) {
                return false;
            }
        }

        int axisTypeStyle = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70);
        float style = scaleY;
        float upperLimit = (auxHandleRect.y + auxHandleRect.height) * scaleY;
        int seriesStyle = CommonKit.getSeriesStyle(this.chart.document, this.chart.chartIndex);
        int axisLineStyle = CommonKit.getAxisLineStyle(this.chart.document, this.chart.chartIndex);
        int gridLineStyle1 = CommonKit.read(this.chart.document, 268435487, axisTypeStyle, -155);

        if (gridLineStyle1 < 1) {
            ChartColors.drawLine(graphics, height, originY, height + width, originY, scaleX, style, lineStretchWidth, seriesStyle, axisLineStyle, (this.mode == 1 || this.mode == 3) ? 5 : 6);
        } else if (gridLineStyle1 > 1) {
            ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, height, originY, height + width, originY, fullSize, lineStretchWidth, scaleX, style);
        }
        if (this.isSpecial() && this.isInverted()) {
            int _yy = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue());
            float styleTemp = scaleY;
            // The second line is clamped to the bottom of the plot in device units. Because _yy is
            // then already scaled, its scale factor becomes 1 so it is not scaled twice.
            if (_yy * scaleY > upperLimit) {
                _yy = (int) upperLimit;
                styleTemp = 1;
            }
            if (gridLineStyle1 < 1) {
                ChartColors.drawLine(graphics, height, _yy, height + width, _yy, scaleX, styleTemp, lineStretchWidth, seriesStyle, axisLineStyle, 6);
            } else if (gridLineStyle1 > 1) {
                ChartColors.drawStyledLine(this.chart.document, axisTypeStyle, graphics, height, _yy, height + width, _yy, fullSize, lineStretchWidth, scaleX, styleTemp);
            }
        }
        this.paintTicks(graphics, fullSize, lineStretchWidth, scaleX, style);
        return true;
    }

    private void paintTicks(Graphics graphics, boolean flag, int layer, float scaleX, float scaleY) {
        if(!this.isEditable()) {
            return;
        }

        int maskA = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        int maskB = maskA;
        // maskB holds the same value as maskA. Bit 4 turns off start ticks and bit 8 end ticks, so
        // with both set there is nothing to paint.
        if(CommonKit.isBitSet(maskA, 4) && CommonKit.isBitSet(maskB, 8)) {
            return;
        }

        int styleId = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70);
        int colorIdx = CommonKit.read(this.chart.document, 268435487, styleId, -155);
        int widthCode = CommonKit.read(this.chart.document, 268435487, styleId, -154);
        float tickWidth = ChartColors.getLineWidth(this.chart.document, -1, styleId);
        Color color = ChartColors.getLineColor(this.chart.document, -1, styleId, colorIdx);
        int axisMode = this.getMode();
        if(axisMode == 2) {
            // Mode 2 hands all drawing to paintTickMarks and skips the step logic below.
            this.paintTickMarks(graphics, maskA, 3, styleId, tickWidth, widthCode, color, colorIdx, false, false, flag, layer, scaleX, scaleY);
        } else {
            double minStep = ChartColors.tolerance(this.extent);
            // Mode 0 reads its step from the document; other modes space ticks by the magnitude of
            // baseValue.
            double step = Math.abs(this.baseValue);
            if(axisMode == 0) {
                step = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136);
            }

            // A step that is not positive would never advance the loops below. Steps at or below
            // the tolerance are handled the same way and draw nothing.
            if(!(step <= 0.0D) && !(step <= minStep)) {
                // Cap the number of ticks at 500.
                if((this.maxValue - this.minValue) / step > 500.0D) {
                    // For example, a range of 0 to 10000 with step 1 would give 10000 ticks, so
                    // the step becomes 20.
                    step = (this.maxValue - this.minValue) / 500.0D;
                    if(step <= 0.0D) {
                        return;
                    }
                }

                boolean auxFlag = this.chart.getAuxHandles().getEntry(0).isActive();
                int originPos = this.getOriginPosition();
                double value = this.firstTickValue(step);
                // Without the active first aux entry, mode 0 always starts at 0. With it, vertical
                // axes never start below 0.
                if(!auxFlag) {
                    if(axisMode == 0) {
                        value = 0.0D;
                    }
                } else if(this.isVertical() && value < 0.0D) {
                    value = 0.0D;
                }

                // firstValue keeps the start before the half-bar shift, for use by the end-tick
                // and linked-axis loops.
                double firstValue = value;
                if(axisMode == 0) {
                    // Mode 0 start ticks sit half a bar width before each value.
                    value -= this.barWidth / 2.0D;
                }

                Rectangle rectangle = this.chart.getAuxHandles().getPlotBounds();
                // maxPixel is already multiplied by scaleY. The draw helpers pin vertical-axis
                // ticks to it.
                float maxPixel = (float)(rectangle.y + rectangle.height) * scaleY;
                float pixelFactor = scaleY;
                int tickLen = this.tickSize;
                double tickValue;
                if(!CommonKit.isBitSet(maskA, 4)) {
                    // The limit includes the tolerance so that a tick landing on the maximum after
                    // repeated addition is still drawn.
                    for(tickValue = value; tickValue <= this.maxValue + minStep; tickValue += step) {
                        this.drawStartTick(graphics, originPos, this.toPixel(tickValue), styleId, tickWidth, widthCode, color, colorIdx, maskA, (int)maxPixel, tickLen, scaleX, pixelFactor, flag, layer);
                    }
                }

                if(!CommonKit.isBitSet(maskB, 8) && axisMode == 0) {
                    for(tickValue = firstValue - this.barWidth / 2.0D; tickValue <= this.maxValue + minStep; tickValue += step) {
                        // Mode 0 end ticks fall halfway between start ticks, and any at or below
                        // the minimum are skipped.
                        if(tickValue - step / 2.0D > this.minValue) {
                            this.drawEndTick(graphics, originPos, this.toPixel(tickValue - step / 2.0D), styleId, tickWidth, widthCode, color, colorIdx, maskB, (int)maxPixel, tickLen, scaleX, pixelFactor, flag, layer);
                        }
                    }
                }

                if(!CommonKit.isBitSet(maskB, 8) && axisMode == 1) {
                    tickValue = firstValue;
                    double steps;
                    // When bit 3 of this attribute is set, end ticks are placed at one fifth of
                    // the step; otherwise their spacing is read from the document.
                    if((CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140) >> 3 & 1) == 1) {
                        steps = step / 5.0D;
                    } else {
                        steps = CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138);
                    }

                    // A spacing below the tolerance, including zero or negative, is raised to
                    // twice the tolerance so the loop always advances.
                    step = steps < minStep ? minStep * 2.0D : steps;

                    while(tickValue <= this.maxValue + minStep) {
                        this.drawEndTick(graphics, originPos, this.toPixel(tickValue), styleId, tickWidth, widthCode, color, colorIdx, maskB, (int)maxPixel, tickLen, scaleX, pixelFactor, flag, layer);
                        tickValue += step;
                    }
                }

                // Repeat the ticks at the position of the linked axis.
                if(this.isSpecial() && this.isInverted()) {
                    int linkedPos = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue());
                    float factorD = scaleY;
                    // Only horizontal axes are clamped here. The position is replaced by maxPixel,
                    // which is already scaled, so the factor drops to 1 to avoid scaling twice.
                    if(!this.isVertical() && (float)linkedPos * scaleY > maxPixel) {
                        linkedPos = (int)maxPixel;
                        factorD = 1.0F;
                    }

                    tickValue = firstValue;
                    if(axisMode == 0) {
                        tickValue = firstValue - this.barWidth / 2.0D;
                    }

                    if(!CommonKit.isBitSet(maskA, 4)) {
                        while(tickValue <= this.maxValue + minStep) {
                            this.drawStartTick(graphics, linkedPos, this.toPixel(tickValue), styleId, tickWidth, widthCode, color, colorIdx, maskA, (int)maxPixel, tickLen, scaleX, factorD, flag, layer);
                            tickValue += step;
                        }
                    }

                    if(!CommonKit.isBitSet(maskB, 8) && axisMode == 0) {
                        for(tickValue = firstValue - this.barWidth / 2.0D; tickValue <= this.maxValue + minStep; tickValue += step) {
                            if(tickValue - step / 2.0D > this.minValue) {
                                this.drawEndTick(graphics, linkedPos, this.toPixel(tickValue - step / 2.0D), styleId, tickWidth, widthCode, color, colorIdx, maskB, (int)maxPixel, tickLen, scaleX, factorD, flag, layer);
                            }
                        }
                    }

                    // The remaining linked-axis end ticks exist only in mode 1 with bit 8 clear.
                    if(CommonKit.isBitSet(maskB, 8) || axisMode != 1) {
                        return;
                    }

                    tickValue = firstValue;
                    double steps;
                    if((CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140) >> 3 & 1) == 1) {
                        steps = step / 5.0D;
                    } else {
                        steps = CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138);
                    }

                    // Same floor as in the first mode 1 pass.
                    double nextStep = steps < minStep ? minStep * 2.0D : steps;

                    while(tickValue <= this.maxValue + minStep) {
                        this.drawEndTick(graphics, linkedPos, this.toPixel(tickValue), styleId, tickWidth, widthCode, color, colorIdx, maskB, (int)maxPixel, tickLen, scaleX, factorD, flag, layer);
                        tickValue += nextStep;
                    }
                }

                return;
            }
        }
    }

    private void drawStartTick(Graphics graphics, int origin, int pixel, int styleId, float tickWidth, int widthCode, Color color, int colorIdx, int mask, int maxPixel, int tickLen, float factorA, float factorB, boolean flag, int layer) {
        // Start ticks reach tickLen/2 + gap on each side, and end ticks tickLen/2 - gap. With
        // tickSize 8, a centred start tick spans 10 pixels and an end tick 6.
        int gap = 1;
        int attrA = CommonKit.getRenderMode(this.chart.document, this.chart.chartIndex);
        int attrB = CommonKit.getRenderStyle(this.chart.document, this.chart.chartIndex);
        int kind = CommonKit.read(this.chart.document, 268435487, styleId, -155);
        // For plain lines, render style 211 or 213 is replaced by -1 before drawing.
        if(kind < 1 && (attrB == 211 || attrB == 213)) {
            attrB = -1;
        }

        // A kind below 1 draws a plain line and a kind above 1 a styled one. Exactly 1 draws
        // nothing.
        if(this.isVertical()) {
            // Ticks past the plot bottom are pinned to maxPixel, which is already scaled, so
            // factorB becomes 1.
            if((float)pixel * factorB > (float)maxPixel) {
                pixel = maxPixel;
                factorB = 1.0F;
            }

            if(CommonKit.isBitSet(mask, 4)) {
                return;
            }

            // Bit 5 or 6 draws the tick on one side of the axis only, and canMoveForward swaps
            // that side. With neither bit set, the tick is centred on the axis.
            if(CommonKit.isBitSet(mask, 5)) {
                if(this.canMoveForward()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, origin, pixel, origin + tickLen / 2 + gap, pixel, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin, pixel, origin + tickLen / 2 + gap, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, origin - tickLen / 2 - gap, pixel, origin, pixel, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin - tickLen / 2 - gap, pixel, origin, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(CommonKit.isBitSet(mask, 6)) {
                if(this.canMoveForward()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, origin - tickLen / 2 - gap, pixel, origin, pixel, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin - tickLen / 2 - gap, pixel, origin, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, origin, pixel, origin + tickLen / 2 + gap, pixel, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin, pixel, origin + tickLen / 2 + gap, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(kind < 1) {
                ChartColors.drawLine(graphics, origin - tickLen / 2 - gap, pixel, origin + tickLen / 2 + gap, pixel, factorA, factorB, layer, attrA, attrB, 6);
            } else if(kind > 1) {
                ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin - tickLen / 2 - gap, pixel, origin + tickLen / 2 + gap, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
            }
        } else {
            if(CommonKit.isBitSet(mask, 4)) {
                return;
            }

            // canCollapse swaps the side for horizontal axes, as canMoveForward does for vertical
            // ones. Here bit 5 with canCollapse draws toward smaller y.
            if(CommonKit.isBitSet(mask, 5)) {
                if(this.canCollapse()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, pixel, origin, pixel, origin - tickLen / 2 - gap, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin, pixel, origin - tickLen / 2 - gap, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, pixel, origin, pixel, origin + tickLen / 2 + gap, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin, pixel, origin + tickLen / 2 + gap, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(CommonKit.isBitSet(mask, 6)) {
                if(this.canCollapse()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, pixel, origin + tickLen / 2 + gap, pixel, origin, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin + tickLen / 2 + gap, pixel, origin, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, pixel, origin - tickLen / 2 - gap, pixel, origin, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin - tickLen / 2 - gap, pixel, origin, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(kind < 1) {
                ChartColors.drawLine(graphics, pixel, origin - tickLen / 2 - gap, pixel, origin + tickLen / 2 + gap, factorA, factorB, layer, attrA, attrB, 6);
            } else if(kind > 1) {
                ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin - tickLen / 2 - gap, pixel, origin + tickLen / 2 + gap, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
            }
        }

    }

    private void drawEndTick(Graphics graphics, int origin, int pixel, int styleId, float tickWidth, int widthCode, Color color, int colorIdx, int mask, int maxPixel, int tickLen, float factorA, float factorB, boolean flag, int layer) {
        // This gap shortens end ticks instead of lengthening them. The side rules match
        // drawStartTick, with bits 8, 9 and 10 in place of 4, 5 and 6.
        int gap = 1;
        int attrA = CommonKit.getRenderMode(this.chart.document, this.chart.chartIndex);
        int attrB = CommonKit.getRenderStyle(this.chart.document, this.chart.chartIndex);
        int kind = CommonKit.read(this.chart.document, 268435487, styleId, -155);
        if(kind < 1 && (attrB == 211 || attrB == 213)) {
            attrB = -1;
        }

        if(this.isVertical()) {
            if((float)pixel * factorB > (float)maxPixel) {
                pixel = maxPixel;
                factorB = 1.0F;
            }

            if(CommonKit.isBitSet(mask, 8)) {
                return;
            }

            if(CommonKit.isBitSet(mask, 9)) {
                if(this.canMoveForward()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, origin, pixel, origin + tickLen / 2 - gap, pixel, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin, pixel, origin + tickLen / 2 - gap, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, origin - tickLen / 2 + gap, pixel, origin, pixel, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin - tickLen / 2 + gap, pixel, origin, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(CommonKit.isBitSet(mask, 10)) {
                if(this.canMoveForward()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, origin - tickLen / 2 + gap, pixel, origin, pixel, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin - tickLen / 2 + gap, pixel, origin, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, origin, pixel, origin + tickLen / 2 - gap, pixel, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin, pixel, origin + tickLen / 2 - gap, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(kind < 1) {
                ChartColors.drawLine(graphics, origin - tickLen / 2 + gap, pixel, origin + tickLen / 2 - gap, pixel, factorA, factorB, layer, attrA, attrB, 6);
            } else if(kind > 1) {
                ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, origin - tickLen / 2 + gap, pixel, origin + tickLen / 2 - gap, pixel, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
            }
        } else {
            if(CommonKit.isBitSet(mask, 8)) {
                return;
            }

            if(CommonKit.isBitSet(mask, 9)) {
                if(this.canCollapse()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, pixel, origin, pixel, origin - tickLen / 2 + gap, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin, pixel, origin - tickLen / 2 + gap, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, pixel, origin, pixel, origin + tickLen / 2 - gap, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin, pixel, origin + tickLen / 2 - gap, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(CommonKit.isBitSet(mask, 10)) {
                if(this.canCollapse()) {
                    if(kind < 1) {
                        ChartColors.drawLine(graphics, pixel, origin + tickLen / 2 - gap, pixel, origin, factorA, factorB, layer, attrA, attrB, 6);
                    } else if(kind > 1) {
                        ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin + tickLen / 2 - gap, pixel, origin, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                    }
                } else if(kind < 1) {
                    ChartColors.drawLine(graphics, pixel, origin - tickLen / 2 + gap, pixel, origin, factorA, factorB, layer, attrA, attrB, 6);
                } else if(kind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin - tickLen / 2 + gap, pixel, origin, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
                }
            } else if(kind < 1) {
                ChartColors.drawLine(graphics, pixel, origin - tickLen / 2 + gap, pixel, origin + tickLen / 2 - gap, factorA, factorB, layer, attrA, attrB, 6);
            } else if(kind > 1) {
                ChartColors.drawStyledLine(this.chart.document, -1, styleId, graphics, pixel, origin - tickLen / 2 + gap, pixel, origin + tickLen / 2 - gap, tickWidth, widthCode, color, colorIdx, flag, layer, factorA, factorB);
            }
        }

    }

    public int toPixel(double value) {
        return this.toPixelOriented(value, false, false);
    }

    /** Maps a pixel coordinate back to a data value: the inverse of toPixel. */
    public double toValue(int pixel) {
        double position = this.isVertical() ? this.height - pixel : pixel;
        return (position - this.offset) / this.scale;
    }

    /** The lower end of the axis range. */
    public double getMin() {
        return minValue;
    }

    /** The upper end of the axis range. */
    public double getMax() {
        return maxValue;
    }

    /** Whether the lower end is automatic rather than a fixed value read from the document. */
    public boolean isMinAuto() {
        return minAutoFlag;
    }

    /** Whether the upper end is automatic rather than a fixed value read from the document. */
    public boolean isMaxAuto() {
        return maxAutoFlag;
    }

    /** The value the other axis crosses this one at. */
    public double getCrossValue() {
        return currentValue;
    }

    // Maps a data value to a pixel coordinate; vertical axes are measured from the bottom.
    public int toPixelOriented(double value, boolean useOverride, boolean overrideValue) {
        // NaN or infinite values are mapped as 0, so the int conversion below always gets a finite
        // number.
        if(Double.isNaN(value) || Double.isInfinite(value)) {
            value = 0.0D;
        }
        // This rounding step is what keeps negative and positive coordinates consistent.
        double pixel = this.scale * value + this.offset + 0.5D;

        int result;
        if(pixel >= 0.0D) {
            result = (int)pixel;
        } else {
            result = (int)Math.floor(pixel);
        }

        // The override only replaces the orientation used for this flip. Scale and offset stay
        // this axis's own.
        return (useOverride ? overrideValue : this.isVertical()) ? this.height - result : result;
    }

    public int toPixelOffset(double value, boolean noInvert) {
        return this.toPixelWithOffset(value, noInvert, false, false);
    }

    public int toPixelWithOffset(double value, boolean noInvert, boolean useOverride, boolean overrideValue) {
        // The aux offset is added for an inverted axis unless noInvert is set, and subtracted for
        // a non-inverted axis when noInvert is set. In the other two cases it is left out.
        if(this.inverted && !noInvert) {
            boolean vertical = useOverride ? overrideValue : this.isVertical();
            return this.toPixelOriented(value, useOverride, overrideValue) + (vertical ? this.chart.getAuxHandles().getDepthY() : this.chart.getAuxHandles().getDepthX());
        } else if(!this.inverted && noInvert) {
            boolean vertical = useOverride ? overrideValue : this.isVertical();
            return this.toPixelOriented(value, useOverride, overrideValue) - (vertical ? this.chart.getAuxHandles().getDepthY() : this.chart.getAuxHandles().getDepthX());
        } else {
            return this.toPixelOriented(value, useOverride, overrideValue);
        }
    }

    /**
     * For vertical axes, direction 5 selects the right edge and 4 the left. For horizontal axes, 3
     * selects the bottom and 1 the top. Any other value selects the middle.
     */
    public int getOriginPosition() {
        int pos;
        if(this.isVertical()) {
            if(this.direction == 5) {
                pos = this.originX + this.width;
            } else if(this.direction == 4) {
                pos = this.originX;
            } else {
                pos = this.originX + this.width / 2;
            }
        } else if(this.direction == 3) {
            pos = this.originY + this.height;
        } else if(this.direction == 1) {
            pos = this.originY;
        } else {
            pos = this.originY + this.height / 2;
        }

        return pos;
    }

    // First tick value at or above the minimum, falling back to the rounded minimum.
    private double firstTickValue(double step) {
        double min = this.minValue;
        // A zero step would divide by zero below.
        if(step == 0.0D) {
            return min;
        } else {
            double lo = ChartColors.roundTo(this.extent, min);
            // steps is negative only when lo lies a whole step or more above the minimum, and then
            // lo is used directly. A smaller shortfall rounds up to 0 or more. For example,
            // minimum 3.2, lo 3 and step 0.5 give steps 1, so the candidate is 3.5 before
            // rounding.
            int steps = (int)Math.ceil((this.minValue - lo) / step);
            if(steps < 0) {
                return lo;
            } else {
                double hi = ChartColors.roundTo(this.extent, lo + step * (double)steps);
                // A candidate past the maximum would put the first tick outside the range, so lo
                // is used instead.
                return hi > this.maxValue ? lo : hi;
            }
        }
    }

    private double nextTickValue(double step) {
        double value = this.firstTickValue(step);
        double diff = value - this.minValue;
        if(diff >= step) {
            // Pulls the value back by whole steps so it lies less than one step above the minimum.
            // For example, first value 7, minimum 2 and step 2 give diff 5; going back 2 steps
            // gives 3.
            value -= step * Math.floor(diff / step);
        }

        return value;
    }

    public void updateScale() {
        // At least one pixel, so a collapsed axis still gets a nonzero scale.
        int count = Math.max(this.getPixelLength(), 1);
        int pixelOrigin = this.getPixelOrigin();
        double min = this.minValue;
        double max = this.maxValue;
        double minStep = ChartColors.tolerance(this.extent);
        if(this.reversed) {
            count = -count;
        }

        // A range narrower than both 1e-8 and the tolerance would blow up the scale, so the
        // mapping falls back to scale 1 and offset 0.
        if(Math.abs(max - min) < Math.min(1.0E-8D, minStep)) {
            this.scale = 1.0D;
            this.offset = 0.0D;
        } else {
            // Scale is pixels per data unit. For example, length 200, pixel origin 10 and range 0
            // to 50 give scale 4 and offset 10, so 0 maps to 10 and 50 to 210.
            this.scale = (double)count / (max - min);
            // A reversed axis has a negative scale and anchors the maximum at the pixel origin
            // instead. In the same example the scale is -4 and the offset 210, so 50 maps to 10
            // and 0 to 210.
            if(count < 0) {
                this.offset = (double)pixelOrigin - max * this.scale;
            } else {
                this.offset = (double)pixelOrigin - min * this.scale;
            }
        }

    }

    private int getPixelLength() {
        return this.isVertical() ? this.getVerticalLength() : this.getHorizontalLength();
    }

    private int getPixelOrigin() {
        // Vertical origins enter negated, and toPixelOriented later subtracts its result from the
        // height.
        return this.isVertical() ? -this.getVerticalOrigin() : this.getHorizontalOrigin();
    }

    /**
     * Layout text labels and their edges.
     */
    public void layoutItems()
    {
        // Disabled or pinned axes are left untouched. Locked ones only get layoutLabels.
        if (this.enabled && !this.isPinned())
        {
            if (isLocked())
            {
                this.layoutLabels();
                return;
            }

            int rotlevel = this.getDisplayValue();
            boolean bVert = this.isVertical();

            int itemCount = this.items.size();
            if (itemCount <= 0)
            {
                return;
            }

            // The slot count is one less than the item count, but never below 1, so the division
            // by labelCount below cannot divide by zero.
            int labelCount = (itemCount > 1) ? (itemCount - 1) : itemCount;
            int itemvPos = 0;
            int cutPos = this.getCrossPosition();

            // Cross positions 1 and 2 pin labels to the linked axis minimum or maximum pixel, so
            // linkedAxis must be set for them. Any other value leaves itemvPos at 0.
            if (cutPos == 1)
            {
                itemvPos = this.linkedAxis.toPixel(this.linkedAxis.getMinValue());
            } else if (cutPos == 2)
            {
                itemvPos = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue());
            }

            // Multi-line case.
            if (this.isMultiLine())
            {
                String[][] labels = this.mode == 0 || this.mode == 1 ? this.chart.getTextTableAux() : this.chart.getTextTableAux2();
                int length = labels[0].length;
                // The table is cut to maxValue + 1 columns when it is longer. Length 10 with
                // maxValue 4 gives dim 5.
                int dim = length - 1 > (int) this.maxValue ? (int) this.maxValue + 1 : length;

                int cnt = dim > 1 ? dim - 1 : dim;
                int hIncr = this.getPixelSize(true);

                CompositeFontMetrics fm = ChartColors.getFontMetrics(hIncr, this.chart.document);
                int rows = this.countVisibleRows();
                int colnums = this.chart != null ? Math.min(this.chart.getColumnCount(), labels[0].length) : labels[0].length;
                int col = 0;
                int row = rows - 1;

                int[] maxHeightArray = this.computeRowSizes(rows, colnums, bVert);
                int nextPos = 0;
                int add;
                if (maxHeightArray != null)
                {
                    add = 0;

                    // Only the interior row sizes are summed; the first and last entries are left
                    // out. With four rows of sizes a, b, c, d, add is b + c.
                    for (int j = 1; j < maxHeightArray.length - 1; ++j)
                    {
                        add += maxHeightArray[j];
                    }

                    // The starting offset stacks tick and gap once per row above the innermost.
                    // With rows 3, tickSize 8 and gap2 2, this is 6 + add + baseOffset.
                    nextPos = (this.tickSize / 2 + this.gap2) * (row - 1) + add + this.baseOffset;
                } else
                {
                    nextPos = (fm.getHeight() + this.tickSize / 2 + this.gap2) * (row - 1) + this.baseOffset;
                }

                add = this.items.size();

                // Every item except the last dim is stacked in outer rows. The last dim items form
                // the innermost row and get yBase 0.
                for (int i = 0; i < add - dim; ++i)
                {
                    // Move to the next label row once the current one is full.
                    if (col == colnums)
                    {
                        col = 0;
                        --row;
                        if (row > 0)
                        {
                            if (maxHeightArray != null)
                            {
                                int max = i / colnums + 1;
                                int gindex = maxHeightArray.length;
                                // A linked axis sums the sizes from this row to the end, each with
                                // its own tick and gap.
                                if (this.isLinked() && max < maxHeightArray.length)
                                {
                                    nextPos = 0;

                                    for (int k = max; k < gindex; ++k)
                                    {
                                        nextPos += maxHeightArray[k] + this.tickSize / 2 + this.gap2;
                                    }
                                } else
                                {
                                    nextPos = (maxHeightArray[i / colnums] + this.tickSize / 2 + this.gap2) * (row - 1) + this.baseOffset;
                                }
                            } else
                            {
                                nextPos = fm.getHeight() + this.tickSize / 2 + this.gap2;
                            }
                        }
                    }
                    ++col;

                    TextLabel tl = (TextLabel) this.items.elementAt(i);
                    // tl.angle is the label's position on the axis. The label is centred on that
                    // pixel: by half its height on a vertical axis, half its width otherwise.
                    this.placeItem(tl, this.toPixel(tl.angle) - (bVert ? tl.getHeight() / 2 : tl.getWidth() / 2), itemvPos, cutPos, nextPos);
                }

                for (int i = add - dim; i < add; ++i)
                {
                    TextLabel tl = (TextLabel) this.items.elementAt(i);
                    this.placeItem(tl, this.toPixel(tl.angle) - (bVert ? tl.getHeight() / 2 : tl.getWidth() / 2), itemvPos, cutPos, 0);
                }
                return;
            }

            int height = 0;
            if (bVert)
            {
                if (this.getMode() == 1)
                {
                    // Mode 1 gives each label an equal slot. A 400 px plot with 5 items gives 100
                    // per slot, which later caps vertical centring.
                    height = this.chart.getAuxHandles().getPlotBounds().height / labelCount;
                } else
                {
                    height = this.chart.getAuxHandles().getPlotBounds().height;
                }
            }

            boolean bReverseText = this.canExpand();

            for (int i = 0; i < itemCount; ++i)
            {
                TextLabel item = (TextLabel) this.items.elementAt(i);
                int y = this.toPixel(item.angle);

                if (bVert && (rotlevel < 0 && rotlevel > -90 && this.alignment != 2
                        || rotlevel > 0 && rotlevel < 90 && this.alignment == 2))
                {
                    y -= item.getHeight() / 2;
                } else if (!bVert && (rotlevel > 0 && rotlevel < 90 && bReverseText
                        || rotlevel < 0 && rotlevel > -90 && !bReverseText))
                {
                    if (this.direction != 3)
                    {
                        if (rotlevel > 0 && rotlevel < 90)
                        {
                            // A width of 40 at 60 degrees shifts the label by 20. Direction 3
                            // leaves y unshifted for tilted horizontal labels.
                            y = (int) (y - item.getWidth() * Math.cos(Math.toRadians(rotlevel)));
                        } else
                        {
                            y -= item.getWidth();
                        }
                    }
                } else if (rotlevel == 0 || rotlevel == 90 || rotlevel == -90)
                {
                    if (!this.parent.isVisible() && !this.isSpecial() && rotlevel == 0)
                    {
                        if (!bVert && !this.parent.isVisible())
                        {
                            y -= item.getWidth() / 2;
                        } else if (bVert && this.chart.getOriginX() == 1 && !this.parent.isVisible())
                        {
                            y -= item.getHeight() / 2;
                        } else
                        {
                            // A label taller than its slot is shifted by half the slot, not half
                            // its own height. A 120 px label in a 100 px slot moves by 50.
                            y -= bVert ? (item.getHeight() > height ? height / 2 : item.getHeight() / 2) : item.getWidth() / 2;
                        }
                    } else
                    {
                        y -= bVert ? (item.getHeight() > height ? height / 2 : item.getHeight() / 2) : item.getWidth() / 2;
                    }
                }

                this.placeItem(item, y, itemvPos, cutPos, 0);
            }
        }
    }

    /**
     * Returns the largest thickness in each full group of colnums items: width on a vertical axis,
     * height otherwise. With colnums 3 and thicknesses 10, 12, 8, 20, 5, 6, the result is [12,
     * 20]. Items after the last full group are not recorded. colnums must be non-zero, and rows
     * must cover every full group.
     */
    private int[] computeRowSizes(int rows, int colnums, boolean bVert)
    {
        if (this.items == null)
        {
            return null;
        } else
        {
            Vector visibleItems = this.items;
            int[] rowHeights = new int[rows];
            int max = 0;

            for (int i = 0; i < visibleItems.size(); ++i)
            {
                TextLabel item = (TextLabel) visibleItems.elementAt(i);
                max = Math.max(bVert ? item.getWidth() : item.getHeight(), max);
                if ((i + 1) % colnums == 0)
                {
                    rowHeights[i / colnums] = max;
                    max = 0;
                }
            }

            return rowHeights;
        }
    }

    /**
     * y is the along-axis coordinate; vPos and yBase set the cross-axis position. On a vertical
     * axis, direction 4 moves the label toward larger x and direction 5 ends it before vPos. On a
     * horizontal axis, direction 3 puts it at smaller y and every other direction at larger y.
     * Vertical directions other than 4 and 5 leave the label unmoved.
     */
    private void placeItem(TextLabel tl, int y, int vPos, int cutPos, int yBase)
    {
        if (this.isVertical())
        {
            switch (this.direction)
            {
                case 4:
                    // Cross position 3 measures from the axis origin instead of vPos.
                    if (cutPos != 3)
                    {
                        List ws = this.chart.getAuxHandles().getValueAxes();
                        List sweeps = this.chart.getAuxHandles().getCategoryAxes();
                        // With exactly two value and two category axes, a visible neighbour on the
                        // same side adds its extent, tick and gap. This keeps the labels clear of
                        // that axis.
                        if (ws.size() == 2 && sweeps.size() == 2)
                        {
                            AxisDescriptor ref0 = (AxisDescriptor) ws.get(0);
                            AxisDescriptor ref1 = (AxisDescriptor) ws.get(1);
                            AxisDescriptor sweep0 = (AxisDescriptor) sweeps.get(0);
                            AxisDescriptor sweep1 = (AxisDescriptor) sweeps.get(1);
                            boolean isRef0Linked = ref0.isLinked();
                            boolean isRef1Linked = ref1.isLinked();
                            if (!isRef0Linked && !isRef1Linked && this.mode == 3 && ref0.isVisible() && ref0.direction == 4)
                            {
                                tl.setPosition(vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + ref0.getWidth() + ref0.tickSize / 2 + ref0.gap2 + yBase, y);
                            } else if (isRef0Linked && isRef1Linked && this.mode == 2 && sweep0.isVisible() && sweep0.direction == 4)
                            {
                                tl.setPosition(vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + sweep0.getWidth() + sweep0.tickSize / 2 + sweep0.gap2 + yBase, y);
                            } else if (!isRef0Linked && isRef1Linked && this.mode == 1 && sweep1.isVisible() && sweep1.direction == 4)
                            {
                                tl.setPosition(vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + sweep1.getWidth() + sweep1.tickSize / 2 + sweep1.gap2 + yBase, y);
                            } else if (isRef0Linked && !isRef1Linked && this.mode == 3 && sweep0.isVisible() && sweep0.direction == 4)
                            {
                                tl.setPosition(vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + sweep0.getWidth() + sweep0.tickSize / 2 + sweep0.gap2 + yBase, y);
                            } else
                            {
                                tl.setPosition(vPos + this.tickSize / 2 + this.gap2 + yBase, y);
                            }
                        } else
                        {
                            tl.setPosition(vPos + this.tickSize / 2 + this.gap2 + yBase, y);
                        }
                    } else
                    {
                        tl.setPosition(this.getOriginOffset() + this.tickSize / 2 + this.gap2 + yBase, y);
                    }
                    break;
                case 5:
                    if (cutPos != 3)
                    {
                        List ws = this.chart.getAuxHandles().getValueAxes();
                        List sweeps = this.chart.getAuxHandles().getCategoryAxes();
                        if (ws.size() == 2 && sweeps.size() == 2)
                        {
                            AxisDescriptor ref0 = (AxisDescriptor) ws.get(0);
                            AxisDescriptor ref1 = (AxisDescriptor) ws.get(1);
                            AxisDescriptor sweep0 = (AxisDescriptor) sweeps.get(0);
                            boolean isRef0Linked = ref0.isLinked();
                            boolean isRef1Linked = ref1.isLinked();
                            if (!isRef0Linked && !isRef1Linked && this.mode == 3 && ref0.isVisible() && ref0.direction == 5)
                            {
                                tl.setPosition(vPos - tl.getWidth() - this.tickSize / 2 - this.gap2 - yBase
                                        - ref0.getWidth() - ref0.tickSize / 2 - ref0.gap2 - yBase, y);
                            } else if (isRef0Linked && isRef1Linked && this.mode == 2 && sweep0.isVisible() && sweep0.direction == 5)
                            {
                                tl.setPosition(vPos - tl.getWidth() - this.tickSize / 2 - this.gap2 - yBase
                                        - sweep0.getWidth() - sweep0.tickSize / 2 - sweep0.gap2 - yBase, y);
                            } else if (isRef0Linked && !isRef1Linked && this.mode == 3 && sweep0.isVisible() && sweep0.direction == 5)
                            {
                                tl.setPosition(vPos - tl.getWidth() - this.tickSize / 2 - this.gap2 - yBase
                                        - sweep0.getWidth() - sweep0.tickSize / 2 - sweep0.gap2 - yBase, y);
                            } else
                            {
                                tl.setPosition(vPos - tl.getWidth() - this.tickSize / 2 - this.gap2 - yBase, y);
                            }
                        } else
                        {
                            tl.setPosition(vPos - tl.getWidth() - this.tickSize / 2 - this.gap2 - yBase, y);
                        }
                    } else if (this.chart.getOriginX() == 5 && (this.chart.getOriginY() == 0 || this.chart.getOriginY() == 1 || this.chart.getOriginY() == 2) || this.isReversed())
                    {
                        tl.setPosition(this.getOriginOffset() + this.getWidth() - tl.getWidth() - this.tickSize - this.gap2 - yBase, y);
                    } else
                    {
                        tl.setPosition(this.getOriginOffset() + this.getWidth() - tl.getWidth() - this.tickSize / 2 - this.gap2 - yBase, y);
                    }
                    break;
                default:
                    break;
            }
        } else
        {
            switch (this.direction)
            {
                case 3:
                    if (cutPos != 3)
                    {
                        List ws = this.chart.getAuxHandles().getValueAxes();
                        List sweeps = this.chart.getAuxHandles().getCategoryAxes();
                        if (ws.size() == 2 && sweeps.size() == 2)
                        {
                            AxisDescriptor ref0 = (AxisDescriptor) ws.get(0);
                            AxisDescriptor ref1 = (AxisDescriptor) ws.get(1);
                            AxisDescriptor sweep0 = (AxisDescriptor) sweeps.get(0);
                            boolean isRef0Linked = ref0.isLinked();
                            boolean isRef1Linked = ref1.isLinked();
                            if (!isRef0Linked && !isRef1Linked && this.mode == 2 && sweep0.isVisible() && sweep0.direction == 3)
                            {
                                tl.setPosition(y, vPos - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase
                                        - sweep0.getHeight() - sweep0.tickSize / 2 - sweep0.gap2 - yBase);
                            } else if (isRef0Linked && isRef1Linked && this.mode == 3 && ref0.isVisible() && ref0.direction == 3)
                            {
                                tl.setPosition(y, vPos - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase
                                        - ref0.getHeight() - ref0.tickSize / 2 - ref0.gap2 - yBase);
                            } else if (!isRef0Linked && isRef1Linked && this.mode == 3 && sweep0.isVisible() && sweep0.direction == 3)
                            {
                                tl.setPosition(y, vPos - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase
                                        - sweep0.getHeight() - sweep0.tickSize / 2 - sweep0.gap2 - yBase);
                            } else if (isRef0Linked && !isRef1Linked && this.mode == 2 && ref0.isVisible() && ref0.direction == 3)
                            {
                                tl.setPosition(y, vPos - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase
                                        - ref0.getHeight() - ref0.tickSize / 2 - ref0.gap2 - yBase);
                            } else
                            {
                                tl.setPosition(y, vPos - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase);
                            }
                        } else
                        {
                            tl.setPosition(y, vPos - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase);
                        }
                    } else
                    {
                        tl.setPosition(y, this.getStartOffset() + this.getHeight() - tl.getHeight() - this.tickSize / 2 - this.gap2 - yBase);
                    }
                    break;
                default:
                    if (cutPos != 3)
                    {
                        List ws = this.chart.getAuxHandles().getValueAxes();
                        List sweeps = this.chart.getAuxHandles().getCategoryAxes();
                        if (ws.size() == 2 && sweeps.size() == 2)
                        {
                            AxisDescriptor ref0 = (AxisDescriptor) ws.get(0);
                            AxisDescriptor ref1 = (AxisDescriptor) ws.get(1);
                            AxisDescriptor sweep0 = (AxisDescriptor) sweeps.get(0);
                            boolean isRef0Linked = ref0.isLinked();
                            boolean isRef1Linked = ref1.isLinked();
                            if (!isRef0Linked && !isRef1Linked && this.mode == 2 && sweep0.isVisible() && sweep0.direction == 1)
                            {
                                // In compact layout a non-editable sweep0 contributes the header
                                // height minus 2 instead of its own size.
                                if (AttrOps.isCompactLayout(this.chart.document, this.chart.chartIndex) && !sweep0.isEditable())
                                {
                                    tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase + this.chart.getAuxHandles().getHeaderBounds().height - 2);
                                } else
                                {
                                    tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase
                                            + sweep0.getHeight() + sweep0.tickSize / 2 + sweep0.gap2 + yBase);
                                }
                            } else if (isRef0Linked && isRef1Linked && this.mode == 3 && ref0.isVisible() && ref0.direction == 1)
                            {
                                tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + ref0.getHeight() + ref0.tickSize / 2 + ref0.gap2 + yBase);
                            } else if (!isRef0Linked && isRef1Linked && this.mode == 3 && sweep0.isVisible() && sweep0.direction == 1)
                            {
                                tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + sweep0.getHeight() + ref0.tickSize / 2 + sweep0.gap2 + yBase);
                            } else if (isRef0Linked && !isRef1Linked && this.mode == 2 && ref0.isVisible() && ref0.direction == 1)
                            {
                                tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase
                                        + ref0.getHeight() + ref0.tickSize / 2 + ref0.gap2 + yBase);
                            } else
                            {
                                tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase);
                            }
                        } else
                        {
                            tl.setPosition(y, vPos + this.tickSize / 2 + this.gap2 + yBase);
                        }
                    } else
                    {
                        tl.setPosition(y, this.getStartOffset() + this.tickSize / 2 + this.gap2 + yBase);
                    }
                    break;
            }
        }

    }

    /**
     * Main layout entry point.
     */
    public void updateLayout()
    {
        // Nothing is laid out while the axis is disabled, locked, pinned, dirty or without items.
        if (!this.enabled || this.items == null || this.isLocked() || this.isPinned() || this.dirty)
        {
            return;
        }

        if (this.items.size() < 1)
        {
            return;
        }

        // Mode 1 and multi-line axes never go through label thinning.
        if (this.getMode() != 1 && !this.isMultiLine())
        {
            this.layoutGroups();
        }
    }

    /**
     * Finds the longest run of overlapping labels and turns it into a label step. Nothing happens
     * with an empty item list or a configuration that disables thinning.
     */
    private void layoutGroups()
    {
        if (this.items != null && this.items.size() >= 1)
        {
            int rotlevel = this.getDisplayValue();
            int mode1 = this.getMode();
            int flags = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140);
            boolean bOptimizeVert = mode1 == 0 && CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -139) == 1 && rotlevel == 0 && !CommonKit.isBitSet(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140), 5);
            // Thinning is skipped for mode 0 at rotation 0 or mode 3 when bit 5 of flags is clear,
            // and for mode 2 when bit 13 is clear. bOptimizeVert overrides all of these.
            if (((mode1 == 0 && this.getDisplayValue() == 0 || mode1 == 3) && (flags >> 5 & 1) == 0
                    || mode1 == 2 && (flags >> 13 & 1) == 0) && !bOptimizeVert)
            {
                return;
            }

            boolean useDefinedDegree = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -149) == 1;
            // A special axis with a user-defined angle takes its rotation from ColorUtil instead
            // of the display value.
            if (this.isSpecial() && useDefinedDegree)
            {
                rotlevel = ColorUtil.getRotationInfo(this.chart, this.mode)[1];
            }

            // Reset before counting, because both count methods keep the larger of the existing
            // stepCount and the new run.
            this.stepCount = 1;
            int i = 0;
            int itemCount = this.items.size();
            Rectangle renctangle = null;

            // First non-empty label at or above the minimum value.
            for (; i < itemCount; ++i)
            {
                TextLabel item = (TextLabel) this.items.elementAt(i);
                if (!(item.angle < this.minValue) && item.getWidth() != 0 && item.getHeight() != 0)
                {
                    renctangle = new Rectangle(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                    break;
                }
            }

            if (renctangle != null && i < this.items.size())
            {
                if (rotlevel > 0 && rotlevel < 90 || rotlevel < 0 && rotlevel > -90)
                {
                    int fontSize = ChartColors.getFontMetrics(this.getPixelSize(true), this.chart.document).getFont().getSize();
                    boolean bRevert = rotlevel < 0 && rotlevel > -90;
                    // For negative tilts the scan starts from the bottom edge on a vertical axis
                    // or the left edge on a horizontal one. Positive tilts start from the top or
                    // right edge.
                    if (bRevert)
                    {
                        this.countRotatedItems(this.isVertical() ? renctangle.y + renctangle.height : renctangle.x, i, rotlevel, fontSize, bRevert, renctangle);
                    } else
                    {
                        this.countRotatedItems(this.isVertical() ? renctangle.y : renctangle.x + renctangle.width, i, rotlevel, fontSize, bRevert, renctangle);
                    }
                } else
                {
                    this.countRowItems(renctangle, i);
                }

                if (mode1 != 0 && mode1 != 3)
                {
                    int old = this.dateUnit;
                    int last = (int) this.majorStep;
                    // stepCount counts labels, so it is scaled to axis units first. A run of 3
                    // with majorStep 2 asks adjustStep for 6, and adjustStep may also change
                    // dateUnit.
                    this.stepCount = this.adjustStep((int) (this.stepCount * this.majorStep));
                    if (old != this.dateUnit)
                    {
                        this.majorStep = this.stepCount;
                        // A unit below maxUnitLimit is raised to that limit. At the limit,
                        // majorStep never drops below gridLines; in both cases stepCount resets to
                        // 1.
                        if (this.dateUnit < this.maxUnitLimit || this.dateUnit == this.maxUnitLimit && this.gridLines > this.majorStep)
                        {
                            if (this.dateUnit < this.maxUnitLimit)
                            {
                                this.dateUnit = this.maxUnitLimit;
                            }

                            this.majorStep = this.gridLines;
                            this.stepCount = 1;
                        }

                        // The step or unit changed, so labels are regenerated and laid out again
                        // before being placed.
                        this.buildLabels(true);
                        this.layout(true);
                        this.layoutItems();
                    } else
                    {
                        // If the adjusted step equals the current major step, no rebuild happens
                        // and stepCount goes back to 1.
                        if (last == this.stepCount)
                        {
                            this.stepCount = 1;
                            return;
                        }

                        this.majorStep = this.stepCount;
                        if (this.dateUnit < this.maxUnitLimit || this.dateUnit == this.maxUnitLimit && this.gridLines > this.majorStep)
                        {
                            if (this.dateUnit < this.maxUnitLimit)
                            {
                                this.dateUnit = this.maxUnitLimit;
                            }

                            this.majorStep = this.gridLines;
                            this.stepCount = 1;
                        }

                        this.buildLabels(true);
                        this.layout(true);
                        this.layoutItems();
                    }
                } else
                {
                    // Category modes store the truncated value of the label at index stepCount.
                    // With values 0,1,2,3 and stepCount 2, majorStep becomes 2. Past the end, it
                    // becomes the last value plus 1.
                    this.majorStep = this.stepCount < itemCount ? (int) ((TextLabel) this.items.get(this.stepCount)).getAngle() : (int) ((TextLabel) this.items.get(itemCount - 1)).getAngle() + 1;
                }
            }
        }
    }

    /**
     * Counts overlapping neighbours of unrotated labels and keeps the largest run in the step count.
     */
    private void countRowItems(Rectangle rectangle, int r)
    {
        int itemCount = this.items.size();
        int count = 1;
        // desBounds is a single rectangle shared through ChartColors and is overwritten on every
        // pass, so no caller may keep a reference to it across this call. The anchor rectangle
        // passed in is also moved forward as the scan goes.
        Rectangle desBounds = ChartColors.sharedBounds;

        for (int i = r + 1; i < itemCount; ++i)
        {
            TextLabel item = (TextLabel) this.items.elementAt(i);
            if (!(item.angle > this.maxValue))
            {
                desBounds.setBounds(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                if (desBounds.intersects(rectangle))
                {
                    ++count;
                } else
                {
                    rectangle.setBounds(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                    this.stepCount = this.stepCount > count ? this.stepCount : count;
                    count = 1;
                }
            }
        }

        this.stepCount = this.stepCount > count ? this.stepCount : count;
    }

    /**
     * Counts overlapping neighbours of rotated labels and keeps the largest run in the step count.
     */
    private void countRotatedItems(int startPos, int r, int degree, int fontSize, boolean bRevert, Rectangle rectangle)
    {
        int itemCount = this.items.size();
        double theta = Math.toRadians(degree);
        Rectangle desBounds = ChartColors.sharedBounds;
        int count = 1;
        boolean bVert = this.isVertical();

        for (int i = r + 1; i < itemCount; ++i)
        {
            TextLabel item = (TextLabel) this.items.elementAt(i);
            if (!(item.angle > this.maxValue))
            {
                if (bVert)
                {
                    int areaIncr = Math.abs((bRevert ? item.getY() + item.getHeight() : item.getY()) - startPos);
                    double area = Math.abs(Math.cos(theta)) * areaIncr;
                    desBounds.setBounds(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                    if (area <= fontSize && rectangle.intersects(desBounds))
                    {
                        ++count;
                    } else
                    {
                        startPos = bRevert ? item.getY() + item.getHeight() : item.getY();
                        rectangle.setBounds(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                        this.stepCount = this.stepCount > count ? this.stepCount : count;
                        count = 1;
                    }
                } else
                {
                    int areaIncr = Math.abs((bRevert ? item.getX() : item.getX() + item.getWidth()) - startPos);
                    // At 45 degrees with a 14 pt font, an 18 px gap projects to about 12.7 and
                    // counts as overlap. A 20 px gap projects to about 14.1 and starts a new run.
                    double area = Math.abs(Math.sin(theta)) * areaIncr;
                    desBounds.setBounds(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                    if (area <= fontSize && rectangle.intersects(desBounds))
                    {
                        ++count;
                    } else
                    {
                        startPos = bRevert ? item.getX() : item.getX() + item.getWidth();
                        rectangle.setBounds(item.getX(), item.getY(), item.getWidth(), item.getHeight());
                        this.stepCount = this.stepCount > count ? this.stepCount : count;
                        count = 1;
                    }
                }
            }
        }

        this.stepCount = this.stepCount > count ? this.stepCount : count;
    }

    /**
     * Maps a pixel position along the axis back through the axis offset and scale.
     * On a vertical axis the position is measured from the far end.
     */
    public double valueToPixel(int pValue)
    {
        // Size 500, offset 20, scale 2 and pValue 100 give 190 on a vertical axis and 40 on a
        // horizontal one. A zero scale yields an infinite or NaN result, not an exception.
        if (this.isVertical())
        {
            return (this.getHeight() - pValue - this.offset) / this.scale;
        }
        return (pValue - this.offset) / this.scale;
    }

	private void drawSeries(Graphics g, int surface, int textAngle,
			boolean panning, int blackRec, float scaleX, float scaleY) {
		int startIdx = firstSelectedIndex();
		int endIdx = lastSelectedIndex();
		// firstSelectedIndex returns items.size() and lastSelectedIndex returns -1 when no label
		// is enabled, so the endIdx test skips all drawing in that case. Inside this block items
		// is never empty, so step below is at least 1.
		if (startIdx >= 0 && startIdx <= items.size() && endIdx >= 0 && endIdx <= items.size()) {
			int n = getMode();
			int span = items.size();
			// Mode 1 with more than one item divides by the gaps between items, otherwise by the
			// item count. For example, 5 items gives a step of 4 in mode 1 and 5 otherwise.
			int step = span > 1 ? (n == 1 ? span - 1 : span) : span;
			int start = 0;
			int end = items.size() - 1;
			boolean isMultiLine = isMultiLine() && !isReversed();
			if (isMultiLine) {
				int length = (mode != 0 && mode != 1 ? chart.getTextTableAux2() : chart.getTextTableAux())[0].length;
				// Clamp the step to maxValue + 1 when the table row is longer. For example, a row
				// length of 10 with maxValue 4 gives a step of 5. Only the last step items, from
				// total - step to total - 1, are drawn in this pass.
				step = length - 1 > (int) maxValue ? (int) maxValue + 1 : length;
				int total = items.size();
				start = total - step;
				end = total - 1;
			}
			boolean vertical = isVertical();
			int w;
			int h;
			if (isLocked()) {
				w = chart.getWidthPixels() / 3;
				h = chart.getHeightPixels() / 3;
			} else if (vertical) {
				if (isSpecial()) {
					Rectangle rect = chart.getAuxHandles().getInnerBounds();
					if (canMoveBack()) {
						w = getLabelSpan();
					} else {
						w = rect.width - getLabelSpan();
					}
				} else if (n == 1 && chart.getOwnerIndex() == 8) {
					// A width of Integer.MAX_VALUE leaves the label width unbounded.
					w = Integer.MAX_VALUE;
				} else {
					if (canMoveBack()) {
						w = (int) (Math.abs(originX) * scaleX + width * scaleX);
					} else {
						w = (int) (chart.getAuxHandles().getRight(scaleX) - originX * scaleX);
					}
				}
				if (n == 1) {
					h = (int) (chart.getAuxHandles().getFrameSize().height * scaleY / step);
				} else {
					h = (int) (chart.getAuxHandles().getFrameSize().height * scaleY);
				}
			} else {
				h = (int) (chart.getHeightPixels() * scaleY / 2.0F);
				if (textAngle == 0 && n != 2) {
					w = (int) (chart.getAuxHandles().getFrameSize().width * scaleX / step);
				} else if (n == 1) {
					w = (int) (chart.getAuxHandles().getFrameSize().width * scaleX / step);
				} else {
					w = (int) (chart.getAuxHandles().getFrameSize().width * scaleX);
				}
			}
			boolean autoPos = CommonKit.read(chart.document, chart.chartIndex,
					131072, mode, 26, -149) == 1;
			boolean verAuto = n == 0 && CommonKit.read(chart.document,
					chart.chartIndex, 131072, mode, 29, -139) == 1 && textAngle == 0
					&& !CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex,
							131072, mode, 29, -140), 5);
			boolean print;
			if (isMultiLine) {
				print = count2 == 0 && surface == 0;
			} else {
				// The inner angle test always holds, so this comes down to surface 0 with either
				// angle 0 or mode 0 or 2.
				print = (textAngle == 0 || (Math.abs(textAngle) != 90 || Math.abs(textAngle) == 90)
						&& (n == 0 || n == 2)) && surface == 0;
			}
			// The print overrides below run in order and later ones win. The fill check at the end
			// can still turn printing off.
			if (flags == 4 && Math.abs(textAngle) == 90 && n == 1 && surface == 0) {
				print = true;
			}
			if (verAuto && surface == 0) {
				print = true;
			}
			int textStyleId = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 26);
			AttrTable aq = chart.document.getBinder().getAttrTable();
			int overpass = aq.getInt(268435486, textStyleId, -149);
			boolean skipOverlap;
			// Integer.MAX_VALUE from the attribute table is treated the same as 1.
			if (overpass == Integer.MAX_VALUE) {
				skipOverlap = true;
			} else {
				skipOverlap = overpass == 1;
			}
			if (flags != 4 && !skipOverlap && surface == 0) {
				print = true;
			}
			if (isMultiLine && n == 0 && skipOverlap && surface == 0) {
				print = true;
			}
			AttributeSet2 oldStyle2 = null;
			AttributeSet2 oldStyle3 = null;
			if (n == 3 || n == 0) {
				// Use the smaller of the two scales, so the text size follows the tighter axis.
				app.text.run.FillStyle lineFill = ChartColors.getFillStyle(StyleUtil.createStyledNode(computePixelSize(false,
						chart.getScale() < chart.getRotationAngle() ? chart.getScale() : chart.getRotationAngle()),
						chart.document.getBinder().getAttrTable(), ChartAccess.borderInfo));
				if (lineFill.pattern != 0 && lineFill.weight != 0) {
					print = false;
				}
			}
			// In the non-print path the renderer's leading and trailing styles are replaced. The
			// current ones are kept in oldStyle2 and oldStyle3, and the end of the method puts
			// them back.
			if (!print) {
				ShapePainter painter = chart.prepareRenderer(null);
				TextEditor editor = painter.getEditor();
				ShapeModel model = editor.getModel();
				ShapeNode startNode = painter.getStartNode(painter.getResolver().resolve(model));
				oldStyle2 = new AttributeSet2(startNode, model);
				int formatId = model.getFormat().getFormatId(oldStyle2);
				model.getFormat().setFormatId(oldStyle2, formatId);
				ShapeNode endNode = painter.getEndNode();
				oldStyle3 = new AttributeSet2(endNode, model);
				int width2 = model.getFormat().getWidth2(oldStyle3);
				model.getFormat().setWidth2(oldStyle3, width2);
				// On surface 1 the start and end values swap roles; see createLeadingMark and
				// createTrailingMark.
				painter.setTrailingStyle(createTrailingMark(editor, surface == 1));
				painter.setLeadingStyle(createLeadingMark(editor, surface == 1));
				if (surface == 1) {
					if (getMode() == 1) {
						painter.setMergeType(5);
					} else {
						painter.setMergeType(1);
					}
				} else {
					painter.setMergeType(0);
				}
			}
			double rotation = Math.toRadians(textAngle);
			int size = computePixelSize(false, scaleX < scaleY ? scaleX : scaleY);
			chart.getTransform().applyStyle(size, chart.document);
			CompositeFontMetrics metrics = null;
			CompositeTextLayout textLayout = null;
			NativeFont font = null;
			app.text.run.FillStyle pp = null;
			Color color = null;
			boolean highlighted = false;
			int newColor = 0;
			int oldColor = 0;
			// If flag bit 5 is set, the label step comes from stepCount, otherwise from the chart.
			// It must be at least 1 for these loops to advance.
			int labelStep = CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex,
					131072, mode, 29, -140), 5) ? stepCount : chart.getScale2();
			if (!print) {
				for (int i = start; i <= end; i += labelStep) {
					if (((TextLabel) items.elementAt(i)).isHighlighted()) {
						highlighted = true;
						break;
					}
				}
				// The value returned here is kept in oldColor. After the loop it is written back
				// with putAttr.
				oldColor = aq.recordEdit(268435470, -1, -1, 268435470, size, -1);
				if (highlighted) {
					newColor = CommonKit.read(chart.document, 268435470, size, -303, Color.RED.getRGB());
				}
			} else {
				metrics = ChartColors.getFontMetrics(size, chart.document);
				textLayout = CompositeTextLayout.create((Graphics2D) g);
				FontConfig fs = StyleUtil.createStyledNode(size, chart.document.getBinder().getAttrTable(),
						ChartAccess.borderInfo);
				pp = ChartColors.getFillStyle(fs);
				font = (NativeFont) metrics.getFont();
				textLayout.setFont(font, pp);
				if (fs != null && fs.getColor() != null) {
					color = fs.getColor();
				} else {
					color = Color.black;
				}
			}
			boolean shadowed = false;
			int shadowFlag = shadowed ? 1 : 0;
			for (int i = start; i <= end; i += labelStep) {
				// Thin out rotated labels that do not fit the chart width
				if (!isVertical() && textAngle == -90 && surface == 1) {
					// When no metrics exist (the non-print path), a height of 250 is assumed. For
					// example, a width of 1000 gives gap 4. With 3 labels, 4 < 6, so only the
					// first, the last and indices divisible by 4 are drawn.
					int fontHeight = metrics != null ? metrics.getHeight() : 250;
					int gap = chart.getWidthPixels() / fontHeight;
					if (gap < (end - start + 1) * 2) {
						int[] ids = ChartUtil.getItemIds(chart.document, chart.chartIndex);
						if (ids != null && ids.length > 0 && i != start && i != end && i % gap != 0) {
							continue;
						}
					}
				}
				TextLabel item = (TextLabel) items.elementAt(i);
				if (item.isHighlighted()) {
					chart.getTransform().applyStyle(newColor, chart.document);
				} else {
					chart.getTransform().applyStyle(oldColor, chart.document);
				}
				item.draw(g, rotation, w, h, vertical, surface, textAngle, print,
						metrics, textLayout, color, font, pp, shadowed,
						(byte) shadowFlag, panning, blackRec, scaleX, scaleY);
			}
			// Write the color attributes back after the loop, so later drawing sees them
			// unchanged.
			if (highlighted) {
				aq.recordEdit(268435470, newColor, -1, -1, -1, -1);
			}
			if (!print) {
				aq.recordEdit(268435470, oldColor, -1, -1, -1, -1);
			}
			CompositeFontMetrics multiMetrics = null;
			// Dispose the first layout before the multi-line pass creates its own.
			if (textLayout != null) {
				textLayout.dispose();
				textLayout = null;
			}
			if (isMultiLine) {
				int minX = 0;
				int minY = 0;
				int maxX = (chart.getX() < 0 ? 0 : chart.getX()) + chart.getWidthPixels();
				int maxY = (chart.getY() < 0 ? 0 : chart.getY()) + chart.getHeightPixels();
				// Walk backwards from the label just before the first enabled one down to index 0.
				// The walk stops at the first label lying wholly outside the chart rectangle.
				int from = startIdx - 1;
				int to = 0;
				int cellW;
				int cellH;
				if (isVertical()) {
					// The cross-axis dimension gets half the full size, and the along-axis
					// dimension gets one step of the plot size.
					cellW = (int) (chart.getAuxHandles().getBoundsSize().width * scaleX) / 2;
					cellH = (int) (chart.getAuxHandles().getFrameSize().height * scaleY) / step;
				} else {
					cellW = (int) (chart.getAuxHandles().getBoundsSize().width * scaleX) / step;
					cellH = (int) (chart.getAuxHandles().getFrameSize().height * scaleY) / 2;
				}
				int multiSurface = 0;
				int angle;
				double multiRotation;
				// Vertical multi-line labels are rotated 90 degrees and go through the renderer.
				// Horizontal ones are printed directly with a fresh layout.
				if (vertical) {
					angle = 90;
					multiRotation = Math.toRadians(90.0);
					print = false;
					ShapePainter painter = chart.prepareRenderer(null);
					TextEditor editor = painter.getEditor();
					ShapeModel model = editor.getModel();
					ShapeNode startNode = painter.getStartNode(painter.getResolver().resolve(model));
					oldStyle2 = new AttributeSet2(startNode, model);
					CellFormat renderer = model.getFormat();
					renderer.setFormatId(oldStyle2, renderer.getFormatId(oldStyle2));
					ShapeNode endNode = painter.getEndNode();
					oldStyle3 = new AttributeSet2(endNode, model);
					renderer.setVerticalAlignment(oldStyle3, renderer.getVerticalAlignment(oldStyle3));
					painter.setTrailingStyle(createTrailingMark(editor, multiSurface == 1));
					painter.setLeadingStyle(createLeadingMark(editor, multiSurface == 1));
					if (multiSurface == 1) {
						if (getMode() != 0 && getMode() != 2) {
							painter.setMergeType(5);
						} else {
							painter.setMergeType(1);
						}
					} else {
						painter.setMergeType(0);
					}
					// Pre-scan over the same visible range to decide whether a highlight color is
					// needed.
					for (int i = from; i >= to; i--) {
						TextLabel item = (TextLabel) items.elementAt(i);
						if (item.getY() > maxY || item.getY() + item.getHeight() < minY
								|| item.getX() > maxX || item.getX() + item.getWidth() < minX) {
							break;
						}
						if (item.isHighlighted()) {
							highlighted = true;
							break;
						}
					}
					oldColor = aq.recordEdit(268435470, -1, -1, 268435470, size, -1);
					if (highlighted) {
						newColor = CommonKit.read(chart.document, 268435470, size, -303, Color.RED.getRGB());
					}
				} else {
					angle = 0;
					multiRotation = 0.0;
					multiMetrics = ChartColors.getFontMetrics(size, chart.document);
					textLayout = CompositeTextLayout.create((Graphics2D) g);
					FontConfig fs = StyleUtil.createStyledNode(size, chart.document.getBinder().getAttrTable(),
							ChartAccess.borderInfo);
					pp = ChartColors.getFillStyle(fs);
					font = (NativeFont) multiMetrics.getFont();
					textLayout.setFont(font, pp);
					if (fs != null && fs.getColor() != null) {
						color = fs.getColor();
					} else {
						color = Color.black;
					}
					print = true;
				}
				for (int i = from; i >= to; i--) {
					TextLabel item = (TextLabel) items.elementAt(i);
					if (item.getY() > maxY || item.getY() + item.getHeight() < minY
							|| item.getX() > maxX || item.getX() + item.getWidth() < minX) {
						break;
					}
					// Highlight text if it is selected
					if (item.isHighlighted()) {
						chart.getTransform().applyStyle(newColor, chart.document);
					} else {
						chart.getTransform().applyStyle(oldColor, chart.document);
					}
					// Count the merged cells that follow this label in the grid
					int strideCount = 1;
					// gridMask rows are stored bottom-up. A 0 starts a cell and each following 1
					// widens it by one stride. For example, with 3 rows of 4, i = 5 gives row 1
					// and k 1. If that row is {0,0,1,1}, strideCount becomes 3.
					int row = gridMask.length - 1 - i / gridMask[0].length;
					int k = i % gridMask[0].length;
					if (row >= 0 && gridMask[row][k] == 0) {
						while (k != gridMask[0].length - 1 && gridMask[row][k + 1] == 1) {
							k++;
							strideCount++;
						}
					}
					// Draw the label
					item.draw(g, multiRotation,
							vertical ? cellW : cellW * strideCount,
							vertical ? cellH * strideCount : cellH, vertical, multiSurface, angle,
							print, multiMetrics, textLayout,
							color, font, pp, shadowed, (byte) shadowFlag, panning,
							blackRec, scaleX, scaleY);
				}
				if (highlighted) {
					aq.recordEdit(268435470, newColor, -1, -1, -1, -1);
				}
				if (!print) {
					aq.recordEdit(268435470, oldColor, -1, -1, -1, -1);
				}
				if (textLayout != null) {
					textLayout.dispose();
					textLayout = null;
				}
			}
			// Give the renderer back the leading and trailing styles saved before drawing.
			if (!print) {
				chart.getRendererA().setLeadingStyle(oldStyle2);
				chart.getRendererA().setTrailingStyle(oldStyle3);
			}
		}
	}

	/**
	 * Returns items.size() when no label is enabled.
	 */
	private int firstSelectedIndex() {
		int startIdx = 0;
		int size = items.size();
		for (; startIdx < size; startIdx++) {
			if (((TextLabel) items.elementAt(startIdx)).enabled) break;
		}
		return startIdx;
	}

	/**
	 * Returns -1 when no label is enabled.
	 */
	private int lastSelectedIndex() {
		int endIdx = items.size() - 1;
		for (; endIdx >= 0; endIdx--) {
			if (((TextLabel) items.elementAt(endIdx)).enabled) break;
		}
		return endIdx;
	}

	/**
	 * Pinned axes never take hits. Reversed axes in modes other than 0 and 2 are tested as a box
	 * plus radial spokes. Other reversed axes test only their labels.
	 */
	public boolean hitTest(int caller, Point p, float scalevX,
			float scalevY) {
		if (isPinned()) {
			return false;
		}
		if (isReversed()) {
			if (mode != 0 && mode != 2) {
				// scratchRect is shared, so its bounds are only valid until the next setBounds.
				Rectangle rect = ChartColors.scratchRect;
				rect.setBounds((int) (originX * scalevX),
						(int) (originY * scalevY),
						(int) (width * scalevX), (int) (height * scalevY));
				if (rect.contains(p)) {
					return true;
				}
				int gap3 = chart.getItemCount();
				int fromX = (int) ((originX + width) * scalevX);
				int fromY = (int) ((originY + height) * scalevY);
				// There is one spoke per side, starting at the box's far corner with length
				// height. Spoke i sits at angle 2*PI*i/gap3. Because cos(PI - a) is -cos(a), spoke
				// 0 points up. With 4 sides the spokes point up, right, down and left.
				for (int i = 0; i < gap3; ++i) {
					int endX = (int) (Math.sin(Math.PI * 2 / gap3 * i)
							* (height * scalevX)) + fromX;
					int endY = (int) (Math.cos(Math.PI - (Math.PI * 2 / gap3 * i))
							* (height * scalevY)) + fromY;
					Rectangle line = ChartColors.getLineBounds(fromX, fromY,
							endX, endY);
					if (line.contains(p)) {
						// Caller 0 records the spoke index. drawRotatedHandles later reads it back
						// through getHandleSize to place its end handle.
						if (caller == 0) {
							chart.setHandleSize(i);
						}
						return true;
					}
				}
				return false;
			}
			int span = items.size();
			Rectangle rect = ChartColors.scratchRect;
			for (int i = 0; i < span; ++i) {
				TextLabel itmp = (TextLabel) items.elementAt(i);
				rect.setBounds((int) (itmp.getX() * scalevX),
						(int) (itmp.getY() * scalevY),
						(int) (itmp.getWidth() * scalevX),
						(int) (itmp.getHeight() * scalevY));
				if (rect.contains(p)) {
					return true;
				}
			}
			return false;
		}
		// Check the label bounds first, then each item. Special axes also check the second label
		// bounds.
		Rectangle bounds = getLabelBounds(false, scalevX, scalevY);
		if (bounds != null && bounds.contains(p)) {
			return true;
		}
		int span = items.size();
		Rectangle rect = ChartColors.scratchRect;
		for (int i = 0; i < span; ++i) {
			TextLabel block = (TextLabel) items.elementAt(i);
			rect.setBounds((int) (block.getX() * scalevX),
					(int) (block.getY() * scalevY),
					(int) (block.getWidth() * scalevX),
					(int) (block.getHeight() * scalevY));
			if (rect.contains(p)) {
				return true;
			}
		}
		if (isSpecial()) {
			Rectangle bounds2 = getLabelBounds(true, scalevX, scalevY);
			if (bounds2 != null && bounds2.contains(p)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draw the appropriate handles when an axis is selected.
	 * 
	 * @param g
	 *            a <code>Graphics</code> drawing context.
	 */
	public void drawHandles(Graphics g) {
		// drawHandles and drawRotatedHandles call each other on the opposite orientation. This
		// ends because isVertical gives the same answer to both.
		if (isVertical()) {
			drawRotatedHandles(g);
		} else {
			float scaleX = chart.getScale();
			// getRotationAngle serves as the vertical scale here.
			float scaleY = chart.getRotationAngle();
			int w = (int) (getSpanA() * scaleX);
			int h = (int) (getSpanX() * scaleX);
			int y = (int) (getOriginPosition() * scaleY);
			// Subtracting half the 6-pixel side centers each handle on its point.
			int gap2 = 3;
			int side = 6;
			if (isReversed()) {
				int span = items.size();
				for (int i = 0; i < span; ++i) {
					TextLabel item = (TextLabel) items.elementAt(i);
					ChartAccess.drawRoundHandle(g, (int) (item.getX() * scaleX) - gap2,
							(int) ((item.getY() + item.getHeight() / 2) * scaleY)
									- gap2, side, side);
					ChartAccess.drawRoundHandle(g,
							(int) ((item.getX() + item.getWidth()) * scaleX)
									- gap2,
							(int) ((item.getY() + item.getHeight() / 2) * scaleY)
									- gap2, side, side);
				}

			} else {
				ChartAccess.drawRoundHandle(g, h - gap2, y - gap2, side, side);
				ChartAccess.drawRoundHandle(g, h + w - gap2, y - gap2, side, side);
			}
		}
	}

	public void drawRotatedHandles(Graphics g) {
		if (!isVertical()) {
			drawHandles(g);
		} else {
			int w = (int) (getSpanW() * chart.getRotationAngle());
			int h = (int) (getSpanY() * chart.getRotationAngle());
			int y = (int) (getOriginPosition() * chart.getScale());
			int gap2 = 3;
			int side = 6;
			if (!isReversed()) {
				ChartAccess.drawRoundHandle(g, y - gap2, h - gap2, side, side);
				ChartAccess.drawRoundHandle(g, y - gap2, h + w - gap2, side, side);
			} else {
				int gap3 = chart.getItemCount();
				int fromX = (int) ((originX + width) * chart.getScale());
				int fromY = (int) ((originY + height) * chart.getRotationAngle());
				// This uses the same spoke formula as hitTest, so the handle lands on the spoke
				// that was hit.
				int endX = (int) (Math.sin(Math.PI * 2 / gap3 * chart.getHandleSize())
						* (height * chart.getScale()));
				int endY = (int) (Math.cos(Math.PI - (Math.PI * 2 / gap3 * chart
						.getHandleSize()))
						* (height * chart.getRotationAngle()));
				endX += fromX;
				endY += fromY;
				ChartAccess.drawRoundHandle(g, fromX - gap2, fromY - gap2, side, side);
				ChartAccess.drawRoundHandle(g, endX - gap2, endY - gap2, side, side);
			}
		}
	}

	/**
	 * Method to read the value displayed at the axis.
	 * 
	 * @return the value displayed at the axis.
	 */
	public int getDisplayValue() {
		// Returns 0 when attribute -256 is nonzero. In automatic mode (-149 equal to 1) it returns
		// count2, otherwise attribute -255.
		int value = 0;
		if (CommonKit.read(chart.document, chart.chartIndex,
				131072, mode, 26, -256) == 0) {
			if (CommonKit.read(chart.document, chart.chartIndex,
					131072, mode, 26, -149) == 1) {
				value = count2;
			} else {
				value = CommonKit.read(chart.document, chart.chartIndex,
						131072, mode, 26, -255);
			}
		}
		return value;
	}

	public int getStartValue() {
		return CommonKit.read(chart.document, chart.chartIndex,
				131072, mode, 26, -259);
	}

	public int getEndValue() {
		return CommonKit.read(chart.document, chart.chartIndex,
				131072, mode, 26, -258);
	}

	/**
	 * Maps start values 0 to 4 straight to a format id. Other values leave the style unset. When
	 * last is true the end value is used instead.
	 */
	private AttributeSet2 createLeadingMark(TextEditor handler, boolean last) {
		CellFormat renderer = handler.getModel().getEditor();
		AttributeSet2 style = new AttributeSet2();
		int type = last ? getEndValue() : getStartValue();
		switch (type) {
		case 0:
			renderer.setFormatId(style, 0);
			break;
		case 1:
			renderer.setFormatId(style, 1);
			break;
		case 2:
			renderer.setFormatId(style, 2);
			break;
		case 3:
			renderer.setFormatId(style, 3);
			break;
		case 4:
			renderer.setFormatId(style, 4);
			break;
		default:
			break;
		}
		return style;
	}

	private AttributeSet2 createTrailingMark(TextEditor handler, boolean last) {
		CellFormat renderer = handler.getModel().getEditor();
		AttributeSet2 style = new AttributeSet2();
		// Here last selects the start value, the reverse of createLeadingMark. Values 3 and 4
		// share width 3.
		int type = last ? getStartValue() : getEndValue();
		switch (type) {
		case 0:
			renderer.setVerticalAlignment(style, 0);
			break;
		case 1:
			renderer.setVerticalAlignment(style, 1);
			break;
		case 2:
			renderer.setVerticalAlignment(style, 2);
			break;
		case 3:
		case 4:
			renderer.setVerticalAlignment(style, 3);
			break;
		default:
			break;
		}
		return style;
	}

	/**
	 * Method used to see if user has clicked near tick measurements.
	 * 
	 * @param mouseRegion
	 *            the identifier of the region where the mouse events occur.
	 * @param p
	 *            the cursor position.
	 * @return a boolean value indicating if this <code>AxisDescriptor</code>
	 *         must be selected or not.
	 */
	public boolean hitTestEdge(int mouseRegion, Point p) {
		if (isPinned()) {
			return false;
		}
		boolean axisSelected = false;
		float scaleX = chart.getScale();
		float scaleY = chart.getRotationAngle();
		Rectangle clp = chart.getAuxHandles().getInnerPlotBounds();
		int axisDepth = (int) (chart.getAuxHandles().getDepthX() * chart.getScale());
		int axisDepthType = (int) (chart.getAuxHandles().getDepthY() * chart.getRotationAngle());
		boolean vertical = isVertical();
		int fromX = (int) ((originX + width) * scaleX);
		int fromY = (int) ((originY + height) * scaleY);
		int warpRadius = (int) (height * scaleY);
		if (getMode() == 0) {
			if (isLocked()) {
				return false;
			}
			// Mode 0 tests every tick from -barWidth/2 up to one step past maxValue. The interval
			// attribute must be positive for this loop to end.
			double tickUnit = ChartColors.computeStep(extent);
			double interval = CommonKit.read(chart.document, chart.chartIndex,
					131072, mode, 29, -136);
			double v1 = -barWidth / 2.0;
			double v2 = tickUnit + maxValue;
			for (; v1 <= v2; v1 += interval) {
				int absHeight;
				if (vertical) {
					absHeight = (int) (toPixel(v1) * scaleY);
				} else {
					absHeight = (int) (toPixel(v1) * scaleX);
				}
				axisSelected = isPointOnAxis(mouseRegion, p, absHeight, clp, axisDepth,
						axisDepthType);
				if (axisSelected) {
					return axisSelected;
				}
			}
			return axisSelected;
		}
		// Mode 1 tests only enabled items. Reversed axes use the spoke test at each item's angle.
		if (getMode() == 1) {
			if (isLocked()) {
				return false;
			}
			boolean reversedAxis = isReversed();
			int span = items.size();
			for (int i = 0; i < span; ++i) {
				TextLabel item = (TextLabel) items.elementAt(i);
				if (item.enabled) {
					if (reversedAxis) {
						axisSelected = hitTestSides(mouseRegion, p,
								(int) (toPixel(item.angle) * scaleY),
								fromX, fromY, warpRadius);
					} else {
						int offset3;
						if (vertical) {
							offset3 = (int) (toPixel(item.angle) * scaleY);
						} else {
							offset3 = (int) (toPixel(item.angle) * scaleX);
						}
						axisSelected = isPointOnAxis(mouseRegion, p, offset3, clp, axisDepth,
								axisDepthType);
					}
					if (axisSelected) {
						return axisSelected;
					}
				}
			}
			return axisSelected;
		}
		// Any other mode falls back to an area hit test.
		axisSelected = hitTestArea(p, 1, scaleX, scaleY);
		return axisSelected;
	}

    /**
     * Hit test for the axis line. It is true when the point lies strictly inside the grid span
     * along the axis and within 4 pixels of the line across it. In the special layout the span is
     * shifted or trimmed by the offset along the axis, and the cross offset is dropped when not
     * inverted.
     */
    private boolean isPointOnAxis(int x, Point point, int y, Rectangle rectangle, int offset, int right){
        boolean b = false;
        if (isVertical()){
            if (isSpecial()){
                if(!inverted)
                    right = 0;
                if (offset < 0){
                    b = (point.x > rectangle.x + offset
                            && point.x < rectangle.x + rectangle.width + offset
                            && point.y > (y + right) - 4 && point.y < (y + right) + 4);
                }else{
                    b = (point.x > rectangle.x + offset
                            && point.x < rectangle.x + rectangle.width
                            && point.y > (y + right) - 4 && point.y < (y + right) + 4);
                }
            }else{
                b = (point.x > rectangle.x
                        && point.x < rectangle.x + rectangle.width
                        && point.y > y - 4 && point.y < y + 4);
            }
        }else{
            if (isSpecial()){
                if(!inverted)
                    offset = 0;
                if (right < 0){
                    b = (point.y > rectangle.y
                            && point.y < rectangle.y + rectangle.height + right
                            && point.x > (offset + y) - 4 && point.x < (offset + y) + 4);
                }else{
                    b = (point.y > rectangle.y + right
                            && point.y < rectangle.y + rectangle.height
                            && point.x > (offset + y) - 4 && point.x < (offset + y) + 4);
                }
            }else{
                b = (point.y > rectangle.y
                        && point.y < rectangle.y + rectangle.height
                        && point.x > y - 4 && point.x < y + 4);
            }
        }
        return b;
    }

    /**
     * Draws handle markers at each grid line position. Horizontal positions are scaled by getScale
     * and vertical ones by getRotationAngle.
     */
    public void drawGrid(Graphics graphics){
        float scale = chart.getScale(), rotationAngle = chart.getRotationAngle();
        Rectangle rectangle = chart.getLayout().getGridBounds();
        int xOffset = (int) (chart.getLayout().getOffsetX() * chart.getScale());
        int yOffset = (int) (chart.getLayout().getOffsetY() * chart.getRotationAngle());
        boolean vertical = isVertical();
        int formatType = chart.getLayout().getShiftX();
        int majorTickStyle = chart.getLayout().getShiftY();
        if(getMode() == 0){
            double delta = 0, coordinate = 0;
            delta = ChartPainter.getMinStep(extent);
            coordinate = CommonKit.read(chart.document, chart.chartIndex, 131072, mode,  29, -136);
            int pixel = 0;
            // Starts half a bar below zero and advances by the grid step read from the axis
            // attribute.
            for (double i = -barWidth / 2.0; i <= delta + maxValue; i = i + coordinate){
                pixel = toPixel(i);
                if (vertical)
                    drawHandles(graphics, rectangle, (int) (pixel * rotationAngle), xOffset, yOffset, formatType, majorTickStyle, 11);
                else
                    drawHandles(graphics, rectangle, (int) (pixel * scale), xOffset, yOffset, formatType, majorTickStyle, 11);
            }
        }else if(getMode() == 2){
            int interval = CommonKit.read(chart.document, chart.chartIndex, 131072, mode,  -190);
            paintTicks(graphics, interval, 1, -1, -1f, -1, null
                    , -1, true, false, false, 0, scale, rotationAngle);
        }else{
            if (!isReversed()) {
                int ticks = CommonKit.read(chart.document, chart.chartIndex, 131072, 0, 70);
                int lineStyle = CommonKit.read(chart.document, 268435487, ticks, -155);
                boolean needSkip = false;
                if(parent != null && parent.isVisible() && lineStyle != 1){
                    needSkip = true;
                }
                int xCoordinate = -1;
                double numValue = toPixel(getValue());
                int majorTickCount = items.size();
                for (int i = 0; i < majorTickCount; i++) {
                    xCoordinate = toPixel(((TextLabel) items.elementAt(i)).angle);
                    // When the parent axis is shown and the line style is not 1, the item at the
                    // getValue() position gets no handles.
                    if (needSkip && xCoordinate == numValue)
                        continue;
                    if (vertical)
                        drawHandles(graphics, rectangle, (int) (xCoordinate * rotationAngle), xOffset, yOffset, formatType, majorTickStyle, 11);
                    else
                        drawHandles(graphics, rectangle, (int) (xCoordinate * scale), xOffset, yOffset, formatType, majorTickStyle, 11);
                }
            }else{
                drawSelectionHandles(graphics);
            }
        }
    }

    /**
     * Draws the handle markers at both ends of a grid line.
     * @param graphics The graphics.
     * @param rectangle The grid bounds.
     * @param coordinate The position of the grid line.
     * @param offset The offset in horizontal direction.
     * @param right The offset in vertical direction.
     * @param type The horizontal shift.
     * @param majorTickStyle The vertical shift.
     * @param markerType The type of the marker; 11 draws the larger handles.
     */
    private void drawHandles(Graphics graphics, Rectangle rectangle, int coordinate, int offset, int right, int type, int majorTickStyle, int markerType){
        // Type 11 draws 6x6 markers and other types draw 4x4. Subtracting half the size centers
        // each marker on its point.
        int newSize = (markerType == 11) ? 3 : 2;
        int newType = (markerType == 11) ? 6 : 4;
        if (isVertical()){
            if (isSpecial()){
                // When not inverted, the special layout ignores the offset across the axis.
                if(!inverted)
                    right = 0;
                if (offset < 0){
                    ChartAccess.drawMarker(graphics, rectangle.x + type - newSize,
                            coordinate + right + majorTickStyle - newSize, newType, newType);
                    ChartAccess.drawMarker(graphics, rectangle.x + rectangle.width + offset + type - newSize,
                            coordinate + right + majorTickStyle - newSize, newType, newType);
                }else{
                    ChartAccess.drawMarker(graphics, rectangle.x + offset + type - newSize,
                            coordinate + right + majorTickStyle - newSize, newType, newType);
                    ChartAccess.drawMarker(graphics, rectangle.x + type + rectangle.width - newSize,
                            coordinate + right + majorTickStyle - newSize, newType, newType);
                }
            }else{
                ChartAccess.drawMarker(graphics, rectangle.x + type + offset - newSize,
                        coordinate + right + majorTickStyle - newSize, newType, newType);
                ChartAccess.drawMarker(graphics, rectangle.x + type + rectangle.width - newSize,
                        coordinate + right + majorTickStyle - newSize, newType, newType);
            }
        }else{
            if (isSpecial()){
                if(!inverted)
                    offset = 0;
                if (right < 0){
                    ChartAccess.drawMarker(graphics, offset + coordinate + type - newSize,
                            rectangle.y + majorTickStyle - newSize, newType, newType);
                    ChartAccess.drawMarker(graphics, offset + coordinate + type - newSize,
                            rectangle.y + rectangle.height + right + majorTickStyle - newSize, newType, newType);
                }else{
                    ChartAccess.drawMarker(graphics, offset + type + coordinate - newSize,
                            rectangle.y + majorTickStyle - newSize, newType, newType);
                    ChartAccess.drawMarker(graphics, offset + type + coordinate - newSize,
                            rectangle.y + rectangle.height + right + majorTickStyle - newSize, newType, newType);
                }
            }else{
                ChartAccess.drawMarker(graphics, coordinate + type - newSize,
                        rectangle.y + majorTickStyle - newSize, newType, newType);
                ChartAccess.drawMarker(graphics, coordinate + type - newSize,
                        rectangle.y + rectangle.height + majorTickStyle - newSize, newType, newType);
            }
        }
    }

    /**
     * Measures each label against its slot and sets unitType. A label at least as wide as both
     * half the label height and the slot gives 90, as does one that fills the slot when paramA is
     * set. A label that only fills the slot gives 45. Returns true when either applies, and false
     * for vertical axes, mode 1, or no categories.
     */
    private boolean needsLabelRotation(boolean paramA, int paramB){
        int axisMode = this.getMode();
        if (this.items != null && axisMode != 1 && !this.isVertical()) {
            boolean rotate = false;
            int fontSize = this.chart.getHitIndex();
            if (fontSize <= 0) {
                return false;
            }

            int slotCount;
            int labelsCount = this.items.size();
            if (axisMode == 2) {
                slotCount = labelsCount;
            } else {
                if (paramA) {
                    labelsCount = paramB;
                }
                // Outside mode 2 the slot count is the larger of the category and label counts.
                // Example: 12 categories and 8 labels on a 600-pixel plot give slots of 50.
                slotCount = fontSize > labelsCount ? fontSize : labelsCount;
            }

            if (slotCount <= 0) {
                return false;
            }

            int halfSize;
            int slotWidth;
            if (this.isVertical()) {
                halfSize = this.chart.getLayout().getAxisBounds().width / 2;
                slotWidth = this.chart.getLayout().getAxisBounds().width / 3;
            } else {
                halfSize = this.chart.getLayout().getLabelBounds().height / 2;
                if (this.mode == 0) {
                    slotWidth = (this.chart.getLayout().getPlotBounds().width - this.parent.count3 - this.parent.gap2) / slotCount;
                } else {
                    slotWidth = this.chart.getLayout().getPlotBounds().width / slotCount;
                }
            }

            // Reset because paramB may have replaced the count above, and the scan must cover
            // every item.
            labelsCount = this.items.size();

            for (int i = 0; i < labelsCount; ++i) {
                TextLabel item = (TextLabel) this.items.elementAt(i);
                if (item != null && item.text != null) {
                    FontContext fontContext = ChartPainter.getFontContext(this.getPixelSize(true), this.chart.document);
                    float xScale = this.chart.getScale();
                    float yScale = this.chart.getRotationAngle();
                    // The text size uses the smaller of the two scale factors.
                    int pixelSize = this.computePixelSize(false, xScale < yScale ? xScale : yScale);
                    pixelSize = UnitConverter.convert(pixelSize, this.chart.document.getEnvironment().getResolution(), ChartAccess.borderInfo);
                    TextMetrics metrics = ChartPainter.getTextMetrics(pixelSize);
                    FontData font = (FontData) fontContext.getFont();
                    float textWidth = ChartPainter.measureText((item.text).toCharArray(), metrics, fontContext, false, font.styleFlags);
                    if (textWidth >= (float) halfSize && textWidth >= (float) slotWidth || paramA && textWidth >= slotWidth) {
                        rotate = true;
                        this.unitType = 90;
                        // 90 degrees is final, so the scan stops; a 45-degree result keeps
                        // scanning in case a later label needs 90. Example: label height 120 gives
                        // halfSize 60. With slots of 50, a 55-pixel label gives 45 and a 65-pixel
                        // label gives 90.
                        break;
                    }

                    if (textWidth >= (float) slotWidth) {
                        rotate = true;
                        this.unitType = 45;
                    }
                }
            }

            return rotate;
        } else {
            return false;
        }
    }

    /**
     * Sizes the label area of a horizontal category axis into paramC and may change stepCount and
     * unitType. Returns false, leaving paramC untouched, for vertical axes, mode 1, or no
     * categories.
     */
    private boolean layoutLabels(boolean paramA, int paramB, Point paramC) {
        int mode = this.getMode();
        if(this.items != null && mode != 1 && !this.isVertical()){
            int seriesCount = CommonKit.getSeriesCount(this.chart.document, this.chart.chartIndex);

            for(int i = 0; i < seriesCount; ++i) {
                int[] ids = engine.model.data.SeriesIndex.collectSortedIds(this.chart.document, this.chart.chartIndex, i, false);
                if(ids != null && ids.length == 0) {
                    continue;
                }
            }

            int categoryCount = this.chart.getHitIndex();
            if(categoryCount <= 0){
                return false;
            }
            int itemCount = this.items.size();
            int labelCount;
            if (mode == 2){
                labelCount = itemCount;
            }else{
                if (paramA){
                    itemCount = paramB;
                }
                labelCount = categoryCount > itemCount ? categoryCount : itemCount;
            }
            if (labelCount <= 0){
                return false;
            }
            int pixelSize = ChartPainter.getFontContext(getPixelSize(true), chart.document).getAwtFont().getSize();
            boolean flag = (CommonKit.getFloatAttr(chart.document, chart.chartIndex, 262144, 16664) == -1.0F);
            // True when the chart is not embedded or attribute 16664 is -1. The label bounds then
            // give the height, and placeLabelPoint applies its reduced fractions.
            boolean vertical = (!chart.getLayout().isEmbedded() || flag);
            int fontSize;

            if (!vertical){
            	fontSize = chart.getChartHeight() - chart.getLayout().getTopInset() - chart.getLayout().getBottomInset();
            }else{
                fontSize = chart.getLayout().getLabelBounds().height;
            }
            int plotWidth = chart.getLayout().getPlotBounds().width;
            int available;
            if (flag && parent != null){
                available = plotWidth - (parent.count3 + parent.gap2);
            }else{
                available = plotWidth + pixelSize;
            }
            if (isInverted()) {
                AxisDescriptor abscissa = chart.getLayout().getAxis(0);
                if (abscissa != null && abscissa.isVisible()) {
                    available -= abscissa.count3 + abscissa.gap2;
                }
            }
            if (isSpecial()){
                SeriesLayout surfaceRes = chart.getLayout().getSeriesLayout();
                if(surfaceRes != null && !surfaceRes.isEmpty()){
                    int groupStyle = chart.getOriginX();
                    int isMax = chart.getOriginY();
                    if (groupStyle != 1 && groupStyle != 3) {
                        int total = surfaceRes.getCount();
                        int columns = (groupStyle != 5 && groupStyle != 13 || total <= 1) ? total : (total - 1);
                        if (columns != 0) {
                            // Integer division inside the parentheses: 4 columns with a gap count
                            // of 2 give (4 - 1) / 4 = 0.75.
                            double ratio = (columns - (columns - surfaceRes.getGapCount()) / 2) * 1.0 / columns;
                            if (ratio != 0.0) {
                                int columnWidth = (int) (surfaceRes.getTotalWidth() * 100.0 / surfaceRes.getUnitWidth() / ratio / columns);
                                available = (groupStyle != 5 && isMax != 13 || total <= 1) ? (total * columnWidth) : ((total - 1) * columnWidth);
                            }
                        }
                    }
                }
            }
            // Clamped so that large deductions cannot make the slot width negative.
            if (available < 0)
                available = 0;
            // Fonts of 30 pixels or more get 6 pixels of padding: 24 stays 24, 32 becomes 38.
            int labelSize = pixelSize < 30 ? pixelSize : pixelSize + 6;
            if (mode == 2) {
                placeLabelPoint(paramC, labelCount, available, fontSize, labelSize, vertical);
            } else {
                placeLabelPoint(paramC, chart.getHitIndex(), available, fontSize, labelSize, vertical);
            }
            return true;
        }
        return false;
    }

    /**
     * Recursive form of the fit in placeLabelPoint, starting from the current stepCount. stepCount
     * is a divisor, so it must be at least 1 on entry. It is raised in place, so the step found
     * stays on the object. Rows drop to 1 once stepCount reaches count, so the depth is at most
     * count.
     */
    private void fitLabelPoint(Point point, int count, int available, int areaHeight, int pixelSize){
        int limit = (int) (areaHeight * 0.44D);
        int index = (int) (areaHeight * 0.4D);
        // Rows is the ceiling of count over stepCount: 10 with a step of 3 gives 4.
        int rows = count / stepCount + (count % stepCount > 0 ? 1 : 0);
        if (rows <= 1){
            point.x = available;
            point.y = limit;
        }else{
            int slotWidth = available * stepCount / count;
            double ratio = slotWidth * 1.0D / pixelSize;
            int wholeRatio = (int) ratio;
            if (wholeRatio >= 1){
                int overflow = slotWidth - pixelSize;
                if (overflow <= pixelSize / 2){
                    unitType = 90;
                    point.x = slotWidth;
                    point.y = index;
                }else{
                    unitType = 45;
                    if (stepCount == 1){
                        if (rows == 2){
                            point.x = (int) ((ratio - 0.5D) * limit / 3.5D);
                            point.y = point.x > limit ? limit : point.x;
                            point.x = point.y;
                        }else if (rows == 3){
                            point.x = (int) ((ratio - 0.5D) * limit / 2.2D);
                            point.y = point.x > limit ? limit : point.x;
                            point.x = point.y;
                        }else if (rows == 4){
                            point.x = (int) ((ratio - 0.5D) * limit / 1.5D);
                            point.y = point.x > limit ? limit : point.x;
                            point.x = point.y;
                        }else if (rows == 5){
                            point.x = (int) ((ratio - 0.5D) * limit / 1.1D);
                            point.y = point.x > limit ? limit : point.x;
                            point.x = point.y;
                        }else{
                            point.x = limit;
                            point.y = limit;
                        }
                    }else{
                        limit = (rows == 2) ? (int) (areaHeight * 0.15D) : (((rows == 3)
                                ? (int) (areaHeight * 0.25D) : (((rows == 4) ? (int) (areaHeight * 0.35D)
                                : limit))));
                        point.x = limit * overflow / pixelSize;
                        point.y = point.x > limit ? limit : point.x;
                        point.x = point.y;
                    }
                }
            }else{
                stepCount++;
                fitLabelPoint(point, count, available, areaHeight, pixelSize);
            }
        }
    }

    // Raises the label step until a label fits its slot, then sets the label angle and extent.
    private void placeLabelPoint(Point point, int labelCount, int available, int areaHeight, int pixelSize, boolean vertical){
        int limit = areaHeight;
        int index = areaHeight;
        // Only the vertical layout reserves fractions of the area: 44 percent for the extent cap
        // and 40 percent for upright labels. Otherwise both use the whole height.
        if (vertical){
            limit = (int) (areaHeight * 0.44D);
            index = (int) (areaHeight * 0.4D);
        }
        boolean placed = false;
        double ratio = 0;
        int overflow = 0;
        int slotWidth = 0;
        int rows = 0;
        stepCount = 0;
        // Integer division, so a partial trailing group is dropped from the count.
        int groups = labelCount / chart.getGroupSize();
        // Starts the search near the answer: with 500 groups and 200 pixels, stepCount begins at 1
        // and the first pass tries 2.
        if (groups > available && available > 0){
            stepCount = groups / available - 1;
        }
        // The loop runs at least once because ratio starts at 0. It stops when one slot is at
        // least one label wide or when all groups fit in one row. With available at 0 the slot
        // stays 0, so only the row test can end it, once stepCount reaches groups.
        while (((int) ratio) < 1){
            stepCount++;
            rows = groups / stepCount + (groups % stepCount > 0 ? 1 : 0);
            // Everything fits one row, so the label gets the full width and the upper height
            // limit. unitType keeps whatever angle it already had.
            if (rows <= 1){
                point.x = available;
                point.y = limit;
                placed = true;
                break;
            }
            slotWidth = available * stepCount / groups;
            ratio = slotWidth * 1.0D / pixelSize;
            overflow = slotWidth - pixelSize;
        }
        if (!placed){
            // A slot at most half a label wider than the label leaves no room to slant, so labels
            // stand at 90 degrees. Example: label 20 and slot 29 give an overflow of 9, which is
            // at most 10, so 90.
            if (overflow <= pixelSize / 2){
                unitType = 90;
                point.x = slotWidth;
                point.y = index;
            }else{
                unitType = 45;
                // At 45 degrees x and y are set equal. With a step of 1 the extent shrinks less as
                // the row count grows. Area 200 gives limit 88, and ratio 3.0 with 2 rows gives
                // 2.5 * 88 / 3.5 = 62, so the point is (62, 62). Six rows or more take the full
                // limit.
                if (stepCount == 1){
                    if (rows == 2){
                        point.x = (int) ((ratio - 0.5D) * limit / 3.5D);
                        point.y = point.x > limit ? limit : point.x;
                        point.x = point.y;
                    }else if (rows == 3){
                        point.x = (int) ((ratio - 0.5D) * limit / 2.2D);
                        point.y = point.x > limit ? limit : point.x;
                        point.x = point.y;
                    }else if (rows == 4){
                        point.x = (int) ((ratio - 0.5D) * limit / 1.5D);
                        point.y = point.x > limit ? limit : point.x;
                        point.x = point.y;
                    }else if (rows == 5){
                        point.x = (int) ((ratio - 0.5D) * limit / 1.1D);
                        point.y = point.x > limit ? limit : point.x;
                        point.x = point.y;
                    }else{
                        point.x = limit;
                        point.y = limit;
                    }
                }else{
                    // With a step above 1 the cap depends on rows: 15, 25 or 35 percent of the
                    // area for 2, 3 or 4 rows, otherwise 44 percent. The extent is the cap scaled
                    // by overflow over label size, then clamped. Area 200, 3 rows, label 20 and
                    // slot 45 give 50 * 25 / 20 = 62, clamped to 50.
                    limit = (rows == 2) ? (int) (areaHeight * 0.15D) : (((rows == 3)
                            ? (int) (areaHeight * 0.25D) : (((rows == 4) ? (int) (areaHeight * 0.35D)
                            : limit))));
                    point.x = limit * overflow / pixelSize;
                    point.y = point.x > limit ? limit : point.x;
                    point.x = point.y;
                }
            }
        }
    }

    /**
     * Draws a spoke from the center for each category, with short tick marks along each spoke.
     * Spoke i lies at 2π·i/n clockwise from straight up, so with 4 categories the spokes point up,
     * right, down and left. With no categories nothing is drawn.
     */
    private void drawRadialMarkers(Graphics graphics, boolean isVertical, int yOrigin, float y1, float y2)
	{
		int seriesCount = chart.getHitIndex();
		// coordinates of center point
		int centerX, centerY;
		centerX = originX + width;
		centerY = originY + height;
		int paintIndex = game.commonkit.ChartAttributes.getFillAttribute(chart.document, chart.chartIndex);
		int bAttr = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 70);

		int bColor = -1,
				bWidth = CommonKit.read(chart.document, 268435487, bAttr, -155),
				bStyle = CommonKit.read(chart.document, 268435487, bAttr, -154);
		float bShade = ChartColors.getLineWidth(chart.document, bColor, bAttr);
		Color color = ChartColors.getLineColor(chart.document, bColor, bAttr, bWidth);

		// An axis with no line attribute on a filled chart falls back to gray.
		if (bAttr < 0 && paintIndex >= 0)
			color = game.commonkit.ColorUtil.getColor(158, 158, 158);

		// Spokes are omitted only for lines of width 1 or less on a chart that has a fill.
		boolean majorGridFlag = (bWidth <= 1
				&& game.commonkit.ChartAttributes.getFillType(chart.document, chart.chartIndex) > 0) ? false : true;
		// A set bit 4 in attribute -189 hides this tick set; bit 8 hides the secondary ticks.
		boolean minorGridFlag = CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex, 131072, mode, -189), 4) ? false : true;
		boolean nextMinorGridFlag = CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex, 131072, mode, -189), 8) ? false : true;
		boolean tickMarksOn = (!isTickHidden() && !isGridVisible()) ? true : false;
		boolean isGridVisible = isGridVisible();
		// the length of small lines
		int offLength = 5;
		int shortLength = 3;
		// computation of delta
		double iStep = ChartPainter.getMinStep(extent), m = 0;
		int startOffset = getPixelOrigin();
		double interval =  baseValue;
		double mNext = baseValue / 5.0;
		// The secondary step is a fifth of the major step only when flag 3 is set; otherwise it is
		// read from attribute 138.
		if (!CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex, 131072, mode,  29, -140), 3))
			mNext = CommonKit.getDoubleAttr(chart.document, chart.chartIndex, 131072, mode,  138);
		// drawing big Markers
		for (int i = 0; i < seriesCount; i++)
		{
			// coordinates of the ending point
			int xo = (int) (Math.sin(2 * Math.PI / seriesCount * i) * height),
					yo = (int) (Math.cos(Math.PI - 2 * Math.PI / seriesCount * i) * height);
			int x = xo + centerX,
					y = yo + centerY;

			if (majorGridFlag)
				ChartColors.drawStyledLine(chart.document, bColor, bAttr, graphics, centerX, centerY, x, y, bShade,
					bStyle, color, bWidth, isVertical, yOrigin,
						y1, y2);
			// drawing small Markers
			if (minorGridFlag && tickMarksOn)
			{
				m = firstTickValue(interval);

				// A step below the minimum is replaced by twice the minimum, which keeps the tick
				// count bounded. The extra iStep on the upper bound keeps the last tick despite
				// rounding.
				double step = (interval < iStep) ? iStep * 2 : interval;
				double angle = 2 * Math.PI / seriesCount * i;

				for (m = m + step; m <= maxValue + iStep; m = m + step)
				{
					// Distance from the center, measured inward from the spoke end.
					int offset = height - (toPixel(m) + startOffset);
					int xi = (int) (Math.sin(angle) * offset),
							yi = (int) (Math.cos(Math.PI - angle) * offset);
					int x0 = xi + centerX, y0 = yi + centerY;
					// (cos, sin) is perpendicular to the spoke direction (sin, -cos). Each major
					// tick is therefore a 10-pixel crossbar centered on the spoke; the secondary
					// ticks below are 6 pixels.
					double offX = offLength * Math.cos(angle);
					double offY = offLength * Math.sin(angle);

					ChartColors.drawStyledLine(chart.document, bColor, bAttr, graphics, (int) (x0 + offX), (int) (y0 + offY), (int) (x0 - offX), (int) (y0
							- offY), bShade, bStyle, color,
							(bWidth <= 1) ? 0 : 2, isVertical,
							yOrigin, y1, y2);
				}
			}

			if (nextMinorGridFlag && !isGridVisible)
			{
				m = firstTickValue(mNext);

				double step = (mNext < iStep) ? iStep * 2 : mNext;
				double angle = 2 * Math.PI / seriesCount * i;

				for (m = m + step; m <= maxValue + iStep; m = m + step)
				{
					int offset = height - (toPixel(m) + startOffset);
					int xi = (int) (Math.sin(angle) * offset),
							yi = (int) (Math.cos(Math.PI - angle) * offset);
					int x0 = xi + centerX, y0 = yi + centerY;

					double offX = shortLength * Math.cos(angle);
					double offY = shortLength * Math.sin(angle);

					ChartColors.drawStyledLine(chart.document, bColor, bAttr, graphics, (int) (x0 + offX), (int) (y0 + offY), (int) (x0 - offX), (int) (y0
							- offY), bShade, bStyle, color,
							(bWidth <= 1) ? 0 : 2, isVertical, yOrigin,
							y1, y2);
				}
			}
		}
	}

    /**
     * Draws the closed polygon joining the spoke ends. Fewer than two categories are treated as
     * two, so the angle step stays finite.
     */
    private void drawPolygonEdges(int index, Graphics graphics, int yOrigin, float y1, int count, Color color, int rightAngle, boolean nonRight, int pixelSize, float y2, float y3, int fontSize)
	{
		// computation of coordinates
		int seriesCount = chart.getHitIndex();

		// keep the count >= 2
		if (seriesCount < 2) seriesCount = 2;
		int x0 = originX + width, y0 = originY + height;
		// the first point of the polygon line
		int x = x0, y = yOrigin;
		// The first edge starts from the unshifted yOrigin, while the radius uses the shifted
		// value.
		yOrigin += getPixelOrigin();
		// the paint info of the chart background
		int bgColor = -1,
		    bgAttr = game.commonkit.ChartAttributes.getFillAttribute(chart.document, chart.chartIndex),
		    bgType = game.commonkit.ChartAttributes.getFillType(chart.document, chart.chartIndex);
		int borderWidth = CommonKit.read(chart.document, 268435487, index, -155);
		// The plot bounds are scaled by y2 across and by y3 down for the plain-line path.
		Rectangle rectangle = chart.getLayout().getPlotBounds(), rc = new Rectangle((int) (rectangle.x * y2),
				(int) (rectangle.y * y3),
				(int) (rectangle.width * y2),
				(int) (rectangle.height * y3));
		// drawing edges
		for (int i = 1; i <= seriesCount; i++)
		{
			// i % seriesCount sends the last edge back to vertex 0, which closes the polygon.
			int xi = (int) (Math.sin(2 * Math.PI / seriesCount * (i % seriesCount)) * (height - yOrigin));
			int yi = (int) (Math.cos(Math.PI - 2 * Math.PI / seriesCount * (i % seriesCount)) * (height - yOrigin));
			int px = xi + x0, py = yi + y0;

			if (borderWidth < 1)
			{
				ChartColors.drawDefaultDropLine(graphics, x, y, px, py, y2, y3, pixelSize, bgAttr, bgType,
						fontSize, rc);
			}
			else if (borderWidth > 1)
			{
				ChartColors.drawStyledLine(chart.document, bgColor, index, graphics, x, y, px, py, y1,
					count, color, rightAngle, nonRight, pixelSize, y2,
						y3);
			}
			x = px;
			y = py;
		}
	}

    /**
     * Draws a selection handle at each label's point on the first two spokes.
     */
    private void drawSelectionHandles(Graphics graphics) {
        float scaleX = chart.getScaleX();
        float scaleY = chart.getScaleY();
        int offsetX = chart.getAuxHandles().getWidth3();
        int offsetY = chart.getAuxHandles().getHeight2();
        int sideCount = chart.getItemCount();
        int centerX = originX + width + offsetX;
        int centerY = originY + height + offsetY;
        int size = items.size();
        int half = 3;
        int handleSize = 6;
        for (int i = 0; i < size; i++) {
            int pixel = toPixel(((TextLabel) items.elementAt(i)).value);
            int x1 = centerX;
            int y1 = centerY - pixel;
            int inner = pixel + getPixelOrigin();
            // The second spoke sits 2π/sideCount clockwise from the top. cos(π − θ) equals −cos θ,
            // which suits y growing downward. With 4 sides it points straight right, with dy 0.
            int dx = (int) (Math.sin(6.283185307179586 / sideCount) * (height - inner));
            int dy = (int) (Math.cos(3.141592653589793 - 6.283185307179586 / sideCount) * (height - inner));
            int x2 = dx + centerX;
            int y2 = dy + centerY;
            // Handles are computed in chart units, then scaled and shifted by half so the 6 by 6
            // square is centered on the point.
            ChartPainter.drawHandle(graphics, (int) (x1 * scaleX) - half, (int) (y1 * scaleY) - half, handleSize, handleSize);
            ChartPainter.drawHandle(graphics, (int) (x2 * scaleX) - half, (int) (y2 * scaleY) - half, handleSize, handleSize);
        }
    }

    /**
     * Tests whether the point lies on one of the polygon's sides; with action 0 the side is selected.
     */
    private boolean hitTestSides(int action, Point point, int offset, int centerX, int centerY, int radius) {
        int sideCount = chart.getItemCount();
        int start = offset;
        int prevX = centerX;
        int prevY = start;
        int inner = start + getPixelOrigin();
        for (int side = 1; side <= sideCount; side++) {
            // side % sideCount brings the last side back to angle 0, closing the polygon at the
            // top vertex.
            int dx = (int) (Math.sin(6.283185307179586 / sideCount * (side % sideCount)) * (radius - inner));
            int dy = (int) (Math.cos(3.141592653589793 - 6.283185307179586 / sideCount * (side % sideCount)) * (radius - inner));
            int x = dx + centerX;
            int y = dy + centerY;
            if (ChartColors.getLineHitShape(prevX, prevY, x, y).contains(point)) {
                if (action == 0) {
                    // Sides are numbered from 0 in the selection, and the first matching side
                    // wins.
                    chart.setSelectedIndex(side - 1);
                }
                return true;
            }
            prevX = x;
            prevY = y;
        }
        return false;
    }

    public int pointX(double axisValue, int index, int pointCount) {
        int centerX = originX + width;
        int offset;
        // An active parent mirrors the angle, so points run the other way round. Index 0 stays at
        // the top in both cases.
        if (parent.isActive()) {
            offset = (int) (Math.sin(6.283185307179586 - 6.283185307179586 / pointCount * index) * (height - toPixel(axisValue) - getPixelOrigin()));
        } else {
            offset = (int) (Math.sin(6.283185307179586 / pointCount * index) * (height - toPixel(axisValue) - getPixelOrigin()));
        }
        return offset + centerX;
    }

    public int pointY(double axisValue, int index, int pointCount) {
        int centerY = originY + height;
        // Index 0 lands straight above the center because cos(π) is −1. The radius shrinks as
        // toPixel grows.
        return (int) (Math.cos(3.141592653589793 - 6.283185307179586 / pointCount * index) * (height - toPixel(axisValue) - getPixelOrigin())) + centerY;
    }

    /**
     * Places the labels around the parent axis, one per side.
     */
    private void layoutLabels() {
        int labelCount = items.size();
        int sideCount = chart.getItemCount();
        // Using at least two sides keeps the angle step finite and at most π.
        if (sideCount < 2) {
            sideCount = 2;
        }

        int centerX = parent.getCenterX() + parent.getWidthSpan();
        int centerY = parent.getCenterY() + parent.getHeightSpan();

        for (int i = 0; i < labelCount; ++i) {
            double angle = 6.283185307179586D / (double) sideCount * (double) i;
            // y is taken before reversal. Cosine is symmetric, so mirroring leaves it unchanged.
            int y = (int) (Math.cos(3.141592653589793D - angle) * (double) parent.getHeightSpan());
            if (reversed) {
                angle = 6.283185307179586D - angle;
            }

            int x = (int) (Math.sin(angle) * (double) parent.getHeightSpan()) + centerX;
            y += centerY;
            TextLabel textLabel = (TextLabel) items.elementAt(i);
            // Labels on the right start at the point and those on the left end at it. The top
            // label is centered 6 pixels above and the bottom one centered below. When reversed,
            // label 0 has angle 2π and still counts as top.
            if (angle > 0.0D && angle < 3.141592653589793D) {
                textLabel.setPosition(x, y - textLabel.getHeight() / 2);
            } else if (angle > 3.141592653589793D && angle < 6.283185307179586D) {
                textLabel.setPosition(x - textLabel.getWidth(), y - textLabel.getHeight() / 2);
            } else if (angle == 0.0D || angle == 6.283185307179586D) {
                textLabel.setPosition(x - textLabel.getWidth() / 2, y - textLabel.getHeight() - 6);
            } else {
                textLabel.setPosition(x - textLabel.getWidth() / 2, y);
            }
        }
    }

    /**
     * 释放数据
     */
    public void dispose() {
        parent = null;
        linkedAxis = null;
        bounds = null;
        chart = null;
        label = null;

        // Each label is cleared before the vector. After dispose, items and chart are null, so no
        // other method here may be called.
        if (items != null) {
            int size = items.size();

            for (int i = 0; i < size; ++i) {
                ((TextLabel) items.get(i)).clear();
            }

            items.clear();
            items = null;
        }

        if (axisPaint != null) {
            axisPaint.clearColor();
            axisPaint = null;
        }

        if (brushB != null) {
            brushB.clearColor();
            brushB = null;
        }

        if (brushC != null) {
            brushC.clearColor();
            brushC = null;
        }
        labelStyle = null;
        tickStyle = null;
        gridStyle = null;
    }

    public int getTickLabelX() {
        // tickSize / 2 truncates, so a tick size of 9 adds 4.
        return width + gap2 + tickSize / 2;
    }

    public int getTickLabelY() {
        return height + gap2 + tickSize / 2;
    }

    private void updateRange() {
        calendar = ChartColors.getCalendar();
        dirty2 = chart.document.getBinder().getActiveSheet().getOptions().usesAlternateDates(chart.document.getBinder());
        // Truncation keeps only whole serial days, rounding toward zero.
        this.minValue = (double) ((int) this.minValue);
        this.maxValue = (double) ((int) this.maxValue);
        if (this.minValue > 0.0D && this.minValue < 1.0D) {
            this.minValue = 0.0D;
        }

        if (this.maxValue > 0.0D && this.maxValue < 1.0D) {
            this.maxValue = 0.0D;
        }

        if (clipped) {
            // With clipped set, the smallest gap between the sorted data values picks the base
            // unit: under 28 days gives days, under 364 gives months, otherwise years. Values 1,
            // 31 and 62 give a gap of 30 and so months. A single value gives gap 0. An empty array
            // leaves Double.MAX_VALUE, which truncates to Integer.MAX_VALUE and gives years.
            double[] extremes = chart.getRange();
            int length = extremes.length;
            double minDistance = Double.MAX_VALUE;
            if (length != 1) {
                double[] sortedExtremes = new double[length];

                for (int i = 0; i < length; ++i) {
                    sortedExtremes[i] = extremes[i];
                }

                Arrays.sort(sortedExtremes);
                double spread = 0.0D;

                for (int i = 0; i < length - 1; ++i) {
                    double distance = Math.abs(sortedExtremes[i] - sortedExtremes[i + 1]);
                    minDistance = distance > minDistance ? minDistance : distance;
                }
            } else {
                minDistance = 0.0D;
            }

            double days = (double) ((int) minDistance);
            if (days < 28.0D) {
                unitType = 0;
                // When all values are equal, the major step is 1.
                if (days == 0.0D && this.minValue == this.maxValue) {
                    this.majorStep = 1.0D;
                }
            } else if (days >= 28.0D && days < 364.0D) {
                unitType = 1;
            } else {
                unitType = 2;
            }
        }

        // A fixed max below the min pulls the min down to it, and a fixed min above the max then
        // pushes the max up. The max check runs first, so when both are fixed the max wins.
        if (!autoMax && this.maxValue < this.minValue) {
            this.minValue = this.maxValue;
        }

        if (!autoMin && this.minValue > this.maxValue) {
            this.maxValue = this.minValue;
        }

        // Snap the range to the first day of its month or year.
        if (unitType == 1) {
            ChartColors.setCalendarDate(this.minValue, unitType);
            // The alternate-date flag adds one more month when snapping. Both bounds go to the
            // first day of their month here, or of their year below.
            this.minValue = ChartColors.toSerialDate(calendar.get(1), calendar.get(2) + (dirty2 ? 2 : 1), 1);
            ChartColors.setCalendarDate(this.maxValue, unitType);
            this.maxValue = ChartColors.toSerialDate(calendar.get(1), calendar.get(2) + (dirty2 ? 2 : 1), 1);
        } else if (unitType == 2) {
            ChartColors.setCalendarDate(this.minValue, unitType);
            this.minValue = ChartColors.toSerialDate(calendar.get(1), 1, 1);
            ChartColors.setCalendarDate(this.maxValue, unitType);
            this.maxValue = ChartColors.toSerialDate(calendar.get(1), 1, 1);
        }

        // limit and gap keep the snapped serial dates of the range. From here on, minValue and
        // maxValue may turn into month or year offsets, and labels are formatted from these two
        // fields.
        limit = this.maxValue;
        gap = this.minValue;
        if (enabled2) {
            this.currentValue = this.minValue;
        }

        // This attribute bit puts the cursor one past the max.
        if (CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -140), 8)) {
            this.currentValue = this.maxValue + 1.0D;
        }

        // baseValue2 keeps the cursor as a serial date, before any conversion to offsets;
        // getCursorInt returns it truncated.
        baseValue2 = this.currentValue;
        // When autoFit2 or autoMinor is off, the base unit is capped at dateUnit or minorUnit, or
        // at the smaller of the two when both are off. When both are on, both follow the base
        // unit.
        if (clipped) {
            if (!autoFit2 && !autoMinor) {
                int smallest = dateUnit > minorUnit ? minorUnit : dateUnit;
                unitType = unitType > smallest ? smallest : unitType;
            } else if (!autoFit2) {
                unitType = unitType > dateUnit ? dateUnit : unitType;
            } else if (!autoMinor) {
                unitType = unitType > minorUnit ? minorUnit : unitType;
            } else {
                dateUnit = unitType;
                minorUnit = unitType;
            }
        }

        if (autoFit2) {
            dateUnit = unitType;
        }

        if (autoMinor) {
            minorUnit = unitType;
        }

        // Express the range as month or year offsets from its start.
        if (unitType == 1) {
            int startMonth = ChartColors.setCalendarDate(this.minValue, unitType) + 1;
            int startYear = calendar.get(1);
            // The max becomes its month offset from the min: 12 times the year difference plus the
            // month difference. March of one year to June of the next gives 15, and minValue
            // becomes 0.
            this.maxValue = ChartColors.setCalendarDate(this.maxValue, unitType) + 1 + 12 * (calendar.get(1) - startYear) - startMonth;
            this.minValue = 0.0D;
            if (enabled2) {
                this.currentValue = this.minValue;
            } else {
                this.currentValue = ChartColors.setCalendarDate(this.currentValue, unitType) + 1 + 12 * (calendar.get(1) - startYear) - startMonth;
            }
        } else if (unitType == 2) {
            int startYear = ChartColors.setCalendarDate(this.minValue, unitType);
            this.maxValue = ChartColors.setCalendarDate(this.maxValue, unitType) - startYear;
            this.minValue = 0.0D;
            if (enabled2) {
                this.currentValue = this.minValue;
            } else {
                this.currentValue = ChartColors.setCalendarDate(this.currentValue, unitType) - startYear;
            }
        }

        // A cursor beyond the max is placed one bar width past it, after the last category. One
        // below the min is clamped to the min.
        if (this.currentValue > this.maxValue) {
            this.currentValue = this.maxValue + barWidth;
        } else if (this.currentValue < this.minValue) {
            this.currentValue = this.minValue;
        }

        // Widen the range by half a bar on each side so the first and last bar sit fully inside.
        // Offsets 0..15 with barWidth 1 become -0.5..15.5. buildLabels and collectLabels subtract
        // this half bar again.
        this.minValue -= barWidth / 2.0D;
        this.maxValue += barWidth / 2.0D;
        if (this.minValue == this.maxValue) {
            this.maxValue = this.minValue + 1.0D;
        }
    }

    private void buildLabels(boolean keepStep) {
        loadNumberFormat();
        stepCount = 1;
        int pixelSize = getPixelSize(true);
        CompositeFont compositeFont = FontCache.getStyleFontByIndex(pixelSize, chart.document.getBinder());
        TextPaint textPaint = ChartColors.createTextPaint(StyleUtil.getColor(pixelSize, chart.document.getBinder().getAttrTable(), ChartPainter.textColorAttr));
        CompositeFontMetrics fontMetrics = ChartColors.getFontMetrics(pixelSize, chart.document);
        items = new Vector<>();
        // A range of one date yields at most one label. Its value is the date for day units and
        // offset 0 for month and year units. Text starting with "#" is never added, here or below,
        // so items can stay empty.
        if (this.limit == gap) {
            FormatResult result = NumberFormatter.format(fontHandle, gap, label, compositeFont, textPaint, 5000, dirty2);
            String text = result.getText();
            if (text != null && !text.startsWith("#")) {
                text.concat("\n");
                TextLabel tickLabel;
                if (unitType == 0) {
                    tickLabel = new TextLabel(gap, text, this);
                } else {
                    tickLabel = new TextLabel(0.0D, text, this);
                }

                tickLabel.setHighlighted(result.getColor() != null && result.getColor().equals(Color.RED));
                items.addElement(tickLabel);
                return;
            }
            return;
        }

        // This is the span without the half-bar padding from updateRange. It is at least 1 so the
        // divisions below never divide by zero.
        int span = (int) (maxValue - barWidth / 2.0D - (minValue + barWidth / 2.0D));
        if (span <= 0) {
            span = 1;
        }

        int step = 1;
        int labelStep;
        if (keepStep) {
            labelStep = (int) majorStep;
        } else if (autoFit2) {
            int axisLength = isVertical() ? getHeightSpan() : getWidthSpan();
            int labelSize = fontMetrics.getHeight();
            Vector labels = collectLabels();
            // On a horizontal axis, labelSize becomes font height plus the width of every label at
            // step 1, divided by span: an average width per unit.
            if (!isVertical() && labels != null && labels.size() > 0) {
                CompositeFont metricsFont = (CompositeFont) fontMetrics.getFont();
                int count = labels.size();

                for (int i = 0; i < count; ++i) {
                    String content = ((TextLabel) labels.get(i)).getText();
                    if (content != null && content.length() > 0) {
                        char[] slotChars = content.toCharArray();
                        FontUtils.normalizeChars(slotChars, 0, slotChars.length, 0);
                        labelSize += (int) ChartColors.measureText(slotChars, textPaint, fontMetrics, false, metricsFont.styleFlags);
                    }
                }

                labelSize /= span;
            }

            // When one unit of axis is shorter than a label, step becomes span divided by the
            // number of labels that fit. Take an axis of 300 px, a span of 60 and a 20 px label:
            // 300/60 = 5 < 20, so 15 labels fit and step is 4, which adjustStep turns into 7 for
            // days.
            if (axisLength / span < labelSize) {
                int fitting = axisLength / labelSize;
                int perLabel = span / (fitting == 0 ? 1 : fitting);
                step = perLabel == 0 ? 1 : perLabel;
            }

            labelStep = adjustStep(step);
            majorStep = labelStep;
        } else {
            if (CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -471) == -1) {
                int axisLength = isVertical() ? getHeightSpan() : getWidthSpan();
                int labelSize = fontMetrics.getHeight();
                if (axisLength / span < labelSize) {
                    int fitting = axisLength / labelSize;
                    int perLabel = span / (fitting == 0 ? 1 : fitting);
                    step = perLabel == 0 ? 1 : perLabel;
                }

                // The returned step is dropped. The call runs for its effect on dateUnit, and the
                // step itself stays majorStep.
                adjustStep(step);
            }

            labelStep = (int) majorStep;
        }

        // Keep the number of labels at 500 or fewer.
        if (dateUnit == 1) {
            if ((maxValue - minValue) / (double) labelStep / 30.0D > 500.0D) {
                labelStep = (int) ((maxValue - minValue) / 500.0D / 30.0D);
                if (labelStep <= 0) {
                    return;
                }

                majorStep = labelStep;
            }
        } else if (dateUnit == 2) {
            if ((maxValue - minValue) / (double) labelStep / 365.0D > 500.0D) {
                labelStep = (int) ((maxValue - minValue) / 500.0D / 365.0D);
                if (labelStep <= 0) {
                    return;
                }

                majorStep = labelStep;
            }
        } else if ((maxValue - minValue) / (double) labelStep > 500.0D) {
            labelStep = (int) ((maxValue - minValue) / 500.0D);
            if (labelStep <= 0) {
                return;
            }

            majorStep = labelStep;
        }

        int end;
        int index;
        if (dateUnit == 0) {
            end = (int) (maxValue - barWidth / 2.0D);
            index = (int) (minValue + barWidth / 2.0D);
        } else if (dateUnit == 1) {
            int startMonth = ChartColors.setCalendarDate(gap, dateUnit) + 1;
            int startYear = calendar.get(1);
            end = ChartColors.setCalendarDate(this.limit, dateUnit) + 1 + 12 * (calendar.get(1) - startYear) - startMonth;
            index = 0;
        } else {
            int startYear = ChartColors.setCalendarDate(gap, dateUnit);
            end = ChartColors.setCalendarDate(this.limit, dateUnit) - startYear;
            index = 0;
        }

        Calendar dateCursor = ChartColors.getCalendar();
        ChartColors.setCalendarDate(gap, unitType);
        int baseYear = dateCursor.get(1);
        int baseMonth = dateCursor.get(2);
        double limitCopy = this.limit;
        for (; index <= end; index += labelStep) {
            if (dateUnit == 0) {
                // For day labels, the cursor starts from the date of serial 2 and moves to day of
                // year index − 1.
                ChartColors.setCalendarDate(2.0D, dateUnit);
                dateCursor.set(6, index - 1);
            } else if (dateUnit == 1) {
                ChartColors.setCalendarDate(gap, unitType);
                dateCursor.set(2, baseMonth + index);
                // For month ticks whose start lies before serial date 2, crossing into a later
                // year resets the day of month to 1.
                if (unitType == 1 && gap < 2.0D && baseMonth + index > 11) {
                    dateCursor.set(5, 1);
                }
            } else {
                dateCursor.set(1, baseYear + index);
                if (unitType == 2 && gap < 2.0D && baseYear + index > 1899) {
                    dateCursor.set(6, 1);
                }
            }

            double date = ChartColors.toSerialDate(dateCursor.get(1), dateCursor.get(2) + 1, dateCursor.get(5));
            // A date past limit ends the walk by pushing index past end.
            if (date > this.limit) {
                index = end + 1;
            } else {
                double tickValue;
                // When the label unit differs from the base unit, the tick value is moved into the
                // base unit's scale: the serial date for days, or a month offset from the start
                // for months. With equal units, the index already is that position.
                if (dateUnit != unitType) {
                    if (unitType == 0) {
                        tickValue = date;
                    } else {
                        tickValue = ChartColors.setCalendarDate(date, unitType) + 1 + 12 * (dateCursor.get(1) - baseYear) - baseMonth - 1;
                    }
                } else {
                    tickValue = index;
                }

                FormatResult result = NumberFormatter.format(fontHandle, date, label, compositeFont, textPaint, 5000, dirty2);
                String content = result.getText();
                if (content != null && !content.startsWith("#")) {
                    content.concat("\n");
                    TextLabel tickLabel = new TextLabel(tickValue, content, this);
                    tickLabel.setHighlighted(result.getColor() != null && result.getColor().equals(Color.RED));
                    items.addElement(tickLabel);
                }
            }
        }
    }

    /**
     * Same walk as buildLabels, but with step 1 and no 500 cap. The result only feeds label widths
     * to the automatic step and is never stored in items.
     */
    private Vector collectLabels() {
        int pixelSize = getPixelSize(true);
        CompositeFont compositeFont = FontCache.getStyleFontByIndex(pixelSize, chart.document.getBinder());
        TextPaint textPaint = ChartColors.createTextPaint(StyleUtil.getColor(pixelSize, chart.document.getBinder().getAttrTable(), ChartPainter.textColorAttr));
        Vector vector = new Vector<>();
        if (this.limit == gap) {
            FormatResult result = NumberFormatter.format(fontHandle, gap, label, compositeFont, textPaint, 5000, dirty2);
            String text = result.getText();
            if (text != null && !text.startsWith("#")) {
                text.concat("\n");
                TextLabel tickLabel;
                if (unitType == 0) {
                    tickLabel = new TextLabel(gap, text, this);
                } else {
                    tickLabel = new TextLabel(0.0D, text, this);
                }

                tickLabel.setHighlighted(result.getColor() != null && result.getColor().equals(Color.RED));
                vector.addElement(tickLabel);
                return vector;
            }
            return vector;
        }

        int end;
        int start;
        if (dateUnit == 0) {
            end = (int) (maxValue - barWidth / 2.0D);
            start = (int) (minValue + barWidth / 2.0D);
        } else if (dateUnit == 1) {
            int startMonth = ChartColors.setCalendarDate(gap, dateUnit) + 1;
            int startYear = calendar.get(1);
            end = ChartColors.setCalendarDate(this.limit, dateUnit) + 1 + 12 * (calendar.get(1) - startYear) - startMonth;
            start = 0;
        } else {
            int startYear = ChartColors.setCalendarDate(gap, dateUnit);
            end = ChartColors.setCalendarDate(this.limit, dateUnit) - startYear;
            start = 0;
        }

        Calendar dateCursor = ChartColors.getCalendar();
        ChartColors.setCalendarDate(gap, unitType);
        int yearBase = dateCursor.get(1);
        int monthBase = dateCursor.get(2);
        double limitCopy = this.limit;
        for (int i = start; i <= end; i++) {
            if (dateUnit == 0) {
                ChartColors.setCalendarDate(2.0D, dateUnit);
                dateCursor.set(6, i - 1);
            } else if (dateUnit == 1) {
                ChartColors.setCalendarDate(gap, unitType);
                dateCursor.set(2, monthBase + i);
                if (unitType == 1 && gap < 2.0D && monthBase + i > 11) {
                    dateCursor.set(5, 1);
                }
            } else {
                dateCursor.set(1, yearBase + i);
                if (unitType == 2 && gap < 2.0D && yearBase + i > 1899) {
                    dateCursor.set(6, 1);
                }
            }

            double date = ChartColors.toSerialDate(dateCursor.get(1), dateCursor.get(2) + 1, dateCursor.get(5));
            if (date > this.limit) {
                i = end + 1;
            } else {
                double tickValue;
                if (dateUnit != unitType) {
                    if (unitType == 0) {
                        tickValue = date;
                    } else {
                        tickValue = ChartColors.setCalendarDate(date, unitType) + 1 + 12 * (dateCursor.get(1) - yearBase) - monthBase - 1;
                    }
                } else {
                    tickValue = i;
                }

                FormatResult result = NumberFormatter.format(fontHandle, date, label, compositeFont, textPaint, 5000, dirty2);
                String content = result.getText();
                if (content != null && !content.startsWith("#")) {
                    content.concat("\n");
                    TextLabel tickLabel = new TextLabel(tickValue, content, this);
                    tickLabel.setHighlighted(result.getColor() != null && result.getColor().equals(Color.RED));
                    vector.addElement(tickLabel);
                }
            }
        }

        return vector;
    }

    private double dateAt(int index, int unit, int baseYear, int baseMonth) {
        if (unit == 0) {
            ChartColors.setCalendarDate(2.0D, unit);
            calendar.set(6, index - 1);
        } else if (unit == 1) {
            ChartColors.setCalendarDate(gap, unitType);
            calendar.set(2, baseMonth + index);
        } else {
            calendar.set(1, baseYear + index);
        }

        return ChartColors.toSerialDate(calendar.get(1), calendar.get(2) + 1, calendar.get(5));
    }

    private double convertUnitValue(int index, int unit, int baseYear, int baseMonth, int unused, double date) {
        double result;
        if (unit != unitType) {
            if (unitType == 0) {
                result = date;
            } else {
                result = ChartColors.setCalendarDate(date, unitType) + 1 + 12 * (calendar.get(1) - baseYear) - baseMonth - 1;
            }
        } else {
            result = index;
        }

        return result;
    }

    /**
     * Rounds a raw step to a tidy one and may switch to a coarser unit. Days round to 1, 2, 7 or
     * 14, and 8 to 17 all give 14. From 18 to 363 days the unit switches to months, and at 364 or
     * more to years, both with step 1. Month steps up to 6 stay as they are. Above 6 they switch
     * to years: 7 to 12 give 1, multiples of 12 divide exactly and others round up, so 18 gives 2.
     * Year steps pass through unchanged.
     */
    private int adjustStep(int baseStep) {
        int result = baseStep;
        switch (dateUnit) {
            case 0:
                if (baseStep >= 18 && baseStep < 364) {
                    dateUnit = 1;
                    result = 1;
                } else if (baseStep >= 364) {
                    dateUnit = 2;
                    result = 1;
                } else if (baseStep > 7) {
                    result = 14;
                } else if (baseStep > 2 && baseStep <= 7) {
                    result = 7;
                } else if (baseStep > 1) {
                    result = 2;
                } else {
                    result = 1;
                }

                return result;
            // The month case falls through to default to return result.
            case 1:
                if (baseStep > 6) {
                    dateUnit = 2;
                    if (baseStep > 12) {
                        if (baseStep % 12 == 0) {
                            result = baseStep / 12;
                        } else {
                            result = (int) Math.round((double) baseStep / 12.0D + 0.5D);
                        }
                    } else {
                        result = 1;
                    }
                }
            default:
                return result;
        }
    }

    public String getDateFormat() {
        // The patterns match the unit: year and month, year only, or the full date.
        if (unitType == 1) {
            return "yyyy\"年\"m\"月\"";
        } else if (unitType == 2) {
            return "yyyy\"年\"";
        } else {
            return "yyyy\"年\"m\"月\"d\"日\"";
        }
    }

    /**
     * Any number of 2 or less counts as prime, even 0, 1 and negatives. Even numbers above 2 never
     * do.
     */
    private boolean isPrime(int number) {
        if (number <= 2 || number % 2 != 0) {
            if (number <= 2) {
                return true;
            } else {
                int sqrt = (int) Math.ceil(Math.sqrt((double) number));

                for (int i = 2; i <= sqrt; ++i) {
                    if (number % i == 0) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns 1 when no divisor up to value / 2 exists, that is for primes and for values below 4.
     */
    private int smallestDivisor(int value) {
        int half = value / 2;

        for (int i = 2; i <= half; ++i) {
            if (value % i == 0) {
                return i;
            }
        }

        return 1;
    }

    public void setSubdivisions(int value) {
        modeOverride = value;
    }

    /**
     * These are the snapped serial dates of the range, truncated, not the offsets held in minValue
     * and maxValue.
     */
    public int getMinInt() {
        return (int) gap;
    }

    public int getMaxInt() {
        return (int) limit;
    }

    @Override
    public int getUnitType() {
        return unitType;
    }

    public int getRangeUnit() {
        return dateUnit;
    }

    public int getEffectiveRangeUnit() {
        if ((CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -140) >> 14 & 1) == 1) {
            // With bit 14 of the attribute set, a one-year major step is reported as unit 1,
            // months. Otherwise the unit is read from the stored attribute.
            return dateUnit == 2 && getStep2() == 1 ? 1 : dateUnit;
        } else {
            return CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -473);
        }
    }

    public int getStep2() {
        return (int) majorStep;
    }

    public int getSubdivisionCount() {
        if ((CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -140) >> 14 & 1) == 1) {
            // A one-year step in the bit-14 case reports 6 subdivisions. Otherwise a prime step
            // gives 1, and a composite step is divided by its smallest divisor: 12 gives 6, 9
            // gives 3, 7 gives 1.
            return dateUnit == 2 && getStep2() == 1 ? 6 : (isPrime((int) majorStep) ? 1 : (int) majorStep / smallestDivisor((int) majorStep));
        } else {
            return CommonKit.read(chart.document, chart.chartIndex, 131072, mode, 29, -474);
        }
    }

    public int getCursorInt() {
        return (int) baseValue2;
    }

    /**
     * Tick kind 1 steps main ticks by getStep2() in dateUnit. Kind 2 steps subdivisions by
     * getSubdivisionCount() in getEffectiveRangeUnit(). Any other kind draws start ticks, then end
     * ticks. Editing draws handles, paint draws by value, and otherwise segments are drawn by
     * pixel.
     */
    private void paintTicks(Graphics g, int flags, int tickKind, int styleIndex, float lineScale, int dashStyle, Color lineStyle, int style, boolean isEditing, boolean paint, boolean fromExport, int dashThickness, float dotted, float r) {
        int c, b;
        if (this.dateUnit == 0) {
            // The cast truncates toward zero: maxValue 9, minValue 0 and barWidth 1 give c = (int)
            // 9.5 = 9 and b = (int) 0.5 = 0.
            c = (int) (this.maxValue + this.barWidth / 2.0D);
            b = (int) (this.minValue + this.barWidth / 2.0D);
        } else if (this.dateUnit == 1) {

            // Date indexes here are taken relative to gap, so b is 0 and c counts the steps from
            // gap to limit.
            int i = ChartColors.setCalendarDate(this.gap, this.dateUnit) + 1;
            int i2 = this.calendar.get(1);
            c = ChartColors.setCalendarDate(this.limit, this.dateUnit) + 1 + 12 * (this.calendar.get(1) - i2) - i;
            b = 0;
        } else {

            int i = ChartColors.setCalendarDate(this.gap, this.dateUnit);
            c = ChartColors.setCalendarDate(this.limit, this.dateUnit) - i;
            b = 0;
        }

        Calendar calendar = ChartColors.createCalendar();
        ChartColors.setCalendarDate(this.gap, this.unitType);
        int year = calendar.get(1);
        int month = calendar.get(2);

        double limit = this.limit;

        // The main-tick loops advance by interval, so a non-positive one would never end.
        int interval = getStep2();

        if (interval <= 0) {
            return;
        }

        Rectangle rect = chart.getAuxHandles().getScaledBounds(dotted, r);
        int handleW = (int) (chart.getAuxHandles().getHandleWidth() * dotted);
        int handleH = (int) (chart.getAuxHandles().getHandleHeight() * r);
        int startRectX = chart.getAuxHandles().getScaledX(dotted);
        int startRectY = chart.getAuxHandles().getScaledY(r);
        boolean vertical = isVertical();
        int p = toPixel(getValue());
        if (vertical) {
            p = (int) (p * r);
        } else {
            p = (int) (p * dotted);
        }
        int p1;
        int b1;
        if (tickKind == 1) {
            int style0 = CommonKit.read(chart.document, this.chart.chartIndex, 131072, 1, 70);
            int type = CommonKit.read(chart.document, 268435487, style0, -155);
            boolean skip = false;
            // When the parent has a count and the style type exceeds 1, a tick on the crossing
            // pixel p is left out unless isSpecial() holds.
            if (this.parent != null && this.parent.hasCount() && type > 1) {
                skip = true;
            }

            for (b1 = b; b1 <= c; b1 = b1 + interval) {

                double value = dateAt(b1, this.dateUnit, year, month);

                // Moving b1 past c ends the loop at the first date beyond limit plus half a bar,
                // rounded.
                if (value > (this.limit + Math.round(this.barWidth / 2.0D))) {
                    b1 = c + 1;
                    continue;
                }
                value = convertUnitValue(b1, this.dateUnit, year, month, c, value);
                p1 = toPixel(value - this.barWidth / 2.0D);

                if (skip && p1 == p && !isSpecial()) continue;

                if (isEditing) {
                    int p2 = p1;
                    if (vertical) {
                        p2 = (int) (p2 * r);
                    } else {
                        p2 = (int) (p2 * dotted);
                    }
                    drawHandles(g, rect, p2, handleW, handleH, startRectX, startRectY, 11);
                } else if (paint) {
                    drawTick(styleIndex, g, value - this.barWidth / 2.0D, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, dotted, r);
                } else {
                    drawSegment(styleIndex, g, p1, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, dotted, r, 11);
                }
            }
        } else if (tickKind == 2) {
            int subStep = getSubdivisionCount();
            int dateUnit2 = getEffectiveRangeUnit();
            int style0 = CommonKit.read(chart.document, this.chart.chartIndex, 131072, 1, 70);
            int type = CommonKit.read(chart.document, 268435487, style0, -155);
            boolean skip = false;
            if (this.parent != null && this.parent.hasCount() && type > 1) {
                skip = true;
            }

            // With bit 1 set, index1 walks the main ticks alongside, so subdivisions that coincide
            // with one are left out.
            if ((flags >> 1 & 0x1) == 1) {
                int index1 = b;
                double value1;
                double value2 = value1 = 0.0D;
                for (b1 = b; b1 <= c; b1 = b1 + subStep) {

                    value2 = dateAt(b1, dateUnit2, year, month);

                    if (value2 > (this.limit + Math.round(this.barWidth / 2.0D))) {
                        b1 = c + 1;
                        continue;
                    }
                    value2 = convertUnitValue(b1, dateUnit2, year, month, c, value2);

                    value1 = dateAt(index1, this.dateUnit, year, month);
                    value1 = convertUnitValue(index1, this.dateUnit, year, month, c, value1);

                    // a subdivision that falls on a main tick is not drawn again
                    if (toPixel(value2 - this.barWidth / 2.0D) == toPixel(value1 - this.barWidth / 2.0D)) {
                        index1 = index1 + interval;

                        continue;
                    }
                    // Once the subdivision passes the current main tick, the main cursor moves to
                    // the next one.
                    if (value2 > value1) {
                        index1 = index1 + interval;
                    }

                    p1 = toPixel(value2 - this.barWidth / 2.0D);
                    if (skip && p1 == p && !isSpecial()) continue;

                    if (isEditing) {
                        int nx = p1;
                        if (vertical) {
                            nx = (int) (nx * r);
                        } else {
                            nx = (int) (nx * dotted);
                        }
                        drawHandles(g, rect, nx, handleW, handleH, startRectX, startRectY, 11);
                    } else if (paint) {
                        drawTick(styleIndex, g, value2 - this.barWidth / 2.0D, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, dotted, r);
                    } else {
                        drawSegment(styleIndex, g, p1, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, dotted, r, 11);
                    }
                }
            } else {
                for (b1 = b; b1 <= c; b1 = b1 + subStep) {

                    double value = dateAt(b1, dateUnit2, year, month);

                    if (value > (this.limit + Math.round(this.barWidth / 2.0D))) {
                        b1 = c + 1;
                        continue;
                    }
                    value = convertUnitValue(b1, dateUnit2, year, month, c, value);
                    p1 = toPixel(value - this.barWidth / 2.0D);
                    if (skip && p1 == p && !isSpecial()) continue;

                    if (isEditing) {
                        int nx = p1;
                        if (vertical) {
                            nx = (int) (nx * r);
                        } else {
                            nx = (int) (nx * dotted);
                        }
                        drawHandles(g, rect, nx, handleW, handleH, startRectX, startRectY, 11);
                    } else if (paint) {
                        drawTick(styleIndex, g, value - this.barWidth / 2.0D, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, dotted, r);
                    } else {
                        drawSegment(styleIndex, g, p1, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, dotted, r, 11);
                    }
                }
            }
        } else {
            int oPos = getOriginPosition();
            // The start-tick loop below consumes b, so index keeps the first value for the
            // end-tick loop.
            int index = b;

            Rectangle rect2 = chart.getAuxHandles().getPlotBounds();
            float mPos = (rect2.y + rect2.height) * r;
            float tr = r;

            int length = this.tickSize;
            // When a horizontal axis's origin scales below the plot bottom, ticks start at the
            // plot bottom instead; length is scaled by r here and tr becomes 1 for the draw calls.
            if (!isVertical() && oPos * r > mPos) {
                oPos = (int) mPos;
                length = (int) (length * r);
                tr = 1.0F;
            }

            if ((flags >> 4 & 0x1) != 1) {
                for (; b <= c; b += interval) {

                    double value = dateAt(b, this.dateUnit, year, month);
                    // Start ticks run up to limit + 1, while end ticks below stop at limit.
                    double vt = this.limit + 1.0D;
                    if (value > vt) {
                        b = c + 1;
                        continue;
                    }
                    value = convertUnitValue(b, this.dateUnit, year, month, c, value);
                    p1 = toPixel(value - this.barWidth / 2.0D);
                    int s = (int) mPos;

                    drawStartTick(g, oPos, p1, styleIndex, lineScale, dashStyle, lineStyle, style, flags, s, length, dotted, tr, fromExport, dashThickness);
                }

            }

            if ((flags >> 8 & 0x1) != 1) {
                int subStep = getSubdivisionCount();
                int dateUnit2 = getEffectiveRangeUnit();

                for (b = index; b <= c; b += subStep) {

                    double value = dateAt(b, dateUnit2, year, month);
                    if (value > this.limit) {
                        b = c + 1;
                        continue;
                    }
                    value = convertUnitValue(b, dateUnit2, year, month, c, value);
                    p1 = toPixel(value - this.barWidth / 2.0D);
                    int s = (int) mPos;
                    drawEndTick(g, oPos, p1, styleIndex, lineScale, dashStyle, lineStyle, style, flags, s, length, dotted, tr, fromExport, dashThickness);
                }
            }
        }
    }

    public void resetDefaults() {
        setCrossType(0);
        setAutoFlag(false);
        setBaseUnitType(1);
    }

    /**
     * True when linkedAxis crosses at the same pixel as a reference axis. In mode 2 the reference
     * is bottom when both share their reversal and left otherwise; mode 3 swaps them. Each pair of
     * branches is complementary, so p is always set there; other modes compare with 0.
     */
    private boolean isAligned() {
        AxisDescriptor bottom = chart.getAuxHandles().getPrimaryAxis(0);
        if (bottom.isPinned() || bottom.isOppositeLocation() || this.linkedAxis == null) {
            return false;
        }
        AxisDescriptor left = chart.getAuxHandles().getSecondaryAxis(0);
        int p = 0;
        if (this.mode == 2) {

            if ((bottom.isReversed() && isReversed()) || (!bottom.isReversed() && !isReversed())) {
                p = bottom.toPixel(bottom.getValue());
            } else if ((!bottom.isReversed() && isReversed()) || (bottom.isReversed() && !isReversed())) {
                p = left.toPixel(left.getValue());
            }
        } else if (this.mode == 3) {

            if ((left.isReversed() && isReversed()) || (!left.isReversed() && !isReversed())) {
                p = left.toPixel(left.getValue());
            } else if ((!left.isReversed() && isReversed()) || (left.isReversed() && !isReversed())) {
                p = bottom.toPixel(bottom.getValue());
            }
        }
        if (this.linkedAxis.toPixel(this.linkedAxis.getValue()) == p) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when both rectangles have positive size and overlap; touching edges count
     * as apart. For a = (0,0,10,10) and b = (10,0,5,5), ax2 = 10 <= bx, so the result is false.
     */
    private boolean isRectClear(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (aw <= 0 || ah <= 0 || bw <= 0 || bh <= 0) {
            return false;
        }
        int ax2 = ax + aw;
        int ay2 = ay + ah;
        int bx2 = bx + bw;
        int by2 = by + bh;
        // Each clause tests separation on one side; its ">= start" half fails only if the edge sum
        // overflows int.
        if ((ax2 >= ax && ax2 <= bx) || (ay2 >= ay && ay2 <= by) || (bx2 >= bx && bx2 <= ax) || (by2 >= by && by2 <= ay)) {
            return false;
        }
        return true;
    }

    /**
     * Draws minor gridlines, or when paint is true draws them by value within [from, to]. Nothing
     * is drawn when the axis is locked, bit 6 is clear or the axis is pinned.
     */
    public void paintMinorGridlines(Graphics g, boolean paint, double from, double to, boolean fromExport, int dashThickness, float dotted, float r) {
        if (isLocked()) {
            return;
        }
        int flags = CommonKit.read(chart.document, this.chart.chartIndex, 131072, this.mode, -190);
        // bit 6 of the axis flags switches these gridlines on
        if ((flags >> 6 & 0x1) != 0 && !isPinned()) {
            int styleIndex = CommonKit.read(chart.document, this.chart.chartIndex, 131072, this.mode, 82);
            int style = CommonKit.read(chart.document, 268435487, styleIndex, -155);
            if (style == 1) {
                return;
            }
            int dashStyle = CommonKit.read(chart.document, 268435487, styleIndex, -154);
            float lineScale = ChartColors.getLineWidth(chart.document, -1, styleIndex);
            Color lineStyle = ChartColors.getLineColor(chart.document, -1, styleIndex, style);
            Graphics2D g2 = (Graphics2D) g;
            float scale = 1.0F;
            boolean printing = false;
            // Export outside OS 1 works in points: with resolution[0] at 96, scale is 72/96 =
            // 0.75.
            if (fromExport && UIConstants.OS != 1) {
                scale = 72.0F / ScreenMetrics.resolution[0];
                printing = true;
            }
            boolean rescale = ChartColors.needsScaling(chart.document, styleIndex, printing);
            float sx = dotted;
            float sy = r;
            // The transform is enlarged by 1/scale and sx, sy shrunk by scale, so their product
            // still equals dotted and r.
            if (rescale) {
                g2.scale(1.0F / scale, 1.0F / scale);
                sx = dotted * scale;
                sy = r * scale;
            }
            int p = toPixel(getValue());
            int axisType = getMode();
            if (axisType == 0) {
                double gridUnit = ChartColors.getAxisPadding(this.gapType);
                double majorUnit = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136);
                int style0 = CommonKit.read(chart.document, this.chart.chartIndex, 131072, 1, 70);
                int type = CommonKit.read(chart.document, 268435487, style0, -155);
                boolean skip = false;
                if (this.parent != null && this.parent.hasCount() && type > 1) {
                    skip = true;
                }

                double end = gridUnit + this.maxValue;
                double start = -this.barWidth / 2.0D;
                double unit = start;
                if ((flags >> 1 & 0x1) == 1) {
                    int count = 1;
                    // With bit 1 set, lines sit midway between category positions at start +
                    // majorUnit/2 + (count-1)*majorUnit. With barWidth 1 and majorUnit 2 this
                    // gives 0.5, 2.5, 4.5 and so on up to end.
                    for (double bd = start + majorUnit / 2.0D; bd <= end; bd = start + majorUnit / 2.0D + (count - 1) * majorUnit) {
                        int i = toPixel(bd);
                        if (!skip || i != p) {
                            if (paint) {
                                // A from of Double.MAX_VALUE means no range was given and every
                                // line is drawn.
                                if (from == Double.MAX_VALUE || bd >= from && bd <= to) {
                                    drawTick(styleIndex, g, bd, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy);
                                }
                            } else {
                                drawSegment(styleIndex, g, i, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy, 31);
                            }
                        }
                        count++;
                    }
                } else {
                    int count = 0;
                    // Otherwise a line falls every half majorUnit from start; with barWidth 1 and
                    // majorUnit 2 that is -0.5, 0.5, 1.5 and onward.
                    for (; unit <= end; unit = start + count * majorUnit / 2.0D) {
                        int i = toPixel(unit);
                        if (!skip || i != p) {
                            if (paint) {
                                if (from == Double.MAX_VALUE || unit >= from && unit <= to) {
                                    drawTick(styleIndex, g, unit, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy);
                                }
                            } else {
                                drawSegment(styleIndex, g, i, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy, 31);
                            }
                        }
                        count++;
                    }
                }
            } else if (axisType == 1) {
                int mode = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140);
                double majorUnit = this.majorStep;
                double minorUnit;
                if ((mode >> 3 & 0x1) == 1) {
                    minorUnit = majorUnit / 5.0D;
                } else {
                    minorUnit = CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138);
                }
                // at most 500 minor steps across the axis range
                if ((this.maxValue - this.minValue) / minorUnit > 500.0D) {
                    // For a range of 0 to 1000 with minorUnit 1, the step becomes 2.
                    minorUnit = (this.maxValue - this.minValue) / 500.0D;
                }
                // A zero minorUnit over a positive range was already replaced above, since its
                // ratio is infinite. Over an empty range the ratio is NaN, the cap is skipped and
                // this return is reached, as it is for a negative unit.
                if (minorUnit <= 0.0D) {
                    return;
                }
                // With major gridlines on, equal units would put every minor line on a major one,
                // so nothing is drawn.
                if ((flags >> 1 & 0x1) == 1 && minorUnit == this.majorStep) {
                    return;
                }
                int style0 = CommonKit.read(chart.document, this.chart.chartIndex, 131072, 0, 70);
                int type = CommonKit.read(chart.document, 268435487, style0, -155);
                boolean skip = false;
                // Unlike the category branch, this skip reads axis 0's style and applies for any
                // type but 1.
                if (this.parent != null && this.parent.hasCount() && type != 1) {
                    skip = true;
                }
                boolean oppLocation = isOppositeLocation() && !isLocked();
                double mUnit = ChartColors.getAxisPadding(this.gapType);
                // Steps below the axis padding are widened to twice the padding.
                double step = minorUnit < mUnit ? mUnit * 2.0D : minorUnit;
                double startPos = firstTickValue(step);
                double pos = startPos;
                double majorPos = startPos;
                double majorUnit2 = this.majorStep;
                if ((flags >> 1 & 0x1) == 1) {
                    int count = 0;
                    int majorCount = 0;
                    // majorPos is the next major line. A minor line on the same pixel is skipped
                    // and the cursor moves on, and a minor line already past it also moves the
                    // cursor, so it never lags behind.
                    for (; pos <= this.maxValue + mUnit; pos = startPos + count * step) {
                        int i2 = toPixel(pos);
                        // a minor line that falls on a major line is not drawn again
                        if (i2 == toPixel(majorPos)) {
                            majorCount++;
                            majorPos = startPos + majorCount * majorUnit2;
                        } else {
                            if (pos > majorPos) {
                                majorCount++;
                                majorPos = startPos + majorCount * majorUnit2;
                            }
                            if (!skip || i2 != p) {
                                if (paint) {
                                    if (from == Double.MAX_VALUE || pos >= from && pos <= to) {
                                        drawTick(styleIndex, g, pos, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy);
                                    }
                                } else if (oppLocation) {
                                    drawOppositeSegment(styleIndex, g, i2, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy, 31);
                                } else {
                                    drawSegment(styleIndex, g, i2, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy, 31);
                                }
                            }
                        }
                        count++;
                    }
                } else {
                    int count = 0;
                    for (; pos <= this.maxValue + mUnit; pos = startPos + count * step) {
                        int i2 = toPixel(pos);
                        if (!skip || i2 != p) {
                            if (paint) {
                                if (from == Double.MAX_VALUE || pos >= from && pos <= to) {
                                    drawTick(styleIndex, g, pos, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy);
                                }
                            } else if (oppLocation) {
                                drawOppositeSegment(styleIndex, g, i2, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy, 31);
                            } else {
                                drawSegment(styleIndex, g, i2, lineScale, dashStyle, lineStyle, style, fromExport, dashThickness, sx, sy, 31);
                            }
                        }
                        count++;
                    }
                }
            } else {
                // Date axes use the subdivision ticks of paintTicks, never editing handles.
                paintTicks(g, flags, 2, styleIndex, lineScale, dashStyle, lineStyle, style, false, paint, fromExport, dashThickness, sx, sy);
            }
            // This reverses the 1/scale transform applied above.
            if (rescale) {
                g2.scale(scale, scale);
            }
            return;
        }
    }

    @Override
    public boolean hasMinorGridlines() {
        boolean state = false;
        int currentState = this.chart.getEditState();
        if ((this.mode == 0 && currentState == 31) || (this.mode == 1 && currentState == 30)) {
            state = true;
        }
        return state;
    }

    /**
     * Walks the same minor line positions as paintMinorGridlines and returns true on the first
     * line near point. The result is false with no parent, a pinned or locked axis, or minor units
     * equal to major ones while major gridlines are on.
     */
    public boolean hitTest2(int s, Point point, float dotted, float r) {
        if (this.parent == null) return false;

        if (isPinned() || isLocked()) return false;

        int flags = CommonKit.read(chart.document, this.chart.chartIndex, 131072, this.mode, -190);
        int p = toPixel(getValue());
        boolean result = false;
        Rectangle rect = chart.getAuxHandles().getBounds();
        int handleW = (int) (chart.getAuxHandles().getHandleWidth() * chart.getScale());
        int handleH = (int) (chart.getAuxHandles().getHandleHeight() * chart.getRotationAngle());
        boolean v = isVertical();
        if (v) {
            p = (int) (p * r);
        } else {
            p = (int) (p * dotted);
        }

        // These are the right edge, bottom edge and height of the axis box, scaled; only
        // opposite-location hit tests use them.
        int px = (int) ((this.originX + this.width) * dotted);
        int py = (int) ((this.originY + this.height) * r);
        int ph = (int) (this.height * r);
        int st = 0;
        int axisType = getMode();

        if (axisType == 0) {
            double gridUnit = ChartColors.getAxisPadding(this.gapType);
            double majorUnit = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136);
            int style0 = CommonKit.read(chart.document, this.chart.chartIndex, 131072, 1, 70);
            int type = CommonKit.read(chart.document, 268435487, style0, -155);
            boolean skip = false;
            if (this.parent != null && this.parent.hasCount() && type > 1) {
                skip = true;
            }

            double bd1 = gridUnit + this.maxValue;
            double bd2;
            double unit = bd2 = -this.barWidth / 2.0D;
            if ((flags >> 1 & 0x1) == 1) {
                int count = 1;
                for (double bd = bd2 + majorUnit / 2.0D; bd <= bd1; bd = bd2 + majorUnit / 2.0D + (count - 1) * majorUnit) {
                    int i = toPixel(bd);
                    if (v) {
                        st = (int) (i * r);
                    } else {
                        st = (int) (i * dotted);
                    }

                    // Count must go up before continue, because the loop update recomputes the
                    // position from count; without it the same position would be tested forever.
                    if (skip && st == p) {
                        count++;

                        continue;
                    }

                    result = isPointOnAxis(s, point, st, rect, handleW, handleH);
                    if (result) {
                        return result;
                    }
                    count++;
                }

            } else {
                int count = 0;
                for (; unit <= bd1; unit = bd2 + count * majorUnit / 2.0D) {
                    int i = toPixel(unit);
                    if (v) {
                        st = (int) (i * r);
                    } else {
                        st = (int) (i * dotted);
                    }

                    // Count must go up before continue for the same reason as in the branch above.
                    if (skip && st == p) {
                        count++;

                        continue;
                    }

                    result = isPointOnAxis(s, point, st, rect, handleW, handleH);
                    if (result) {
                        return result;
                    }
                    count++;
                }
            }
        } else if (axisType == 1) {
            int style0 = CommonKit.read(chart.document, this.chart.chartIndex, 131072, 0, 70);
            int type = CommonKit.read(chart.document, 268435487, style0, -155);
            boolean skip = false;
            if (this.parent != null && this.parent.hasCount() && type != 1) {
                skip = true;
            }

            boolean oppLocation = isOppositeLocation();
            int mode = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140);
            double minorUnit = this.majorStep;
            if ((mode >> 3 & 0x1) == 1) {
                minorUnit /= 5.0D;
            } else {
                minorUnit = CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138);
            }

            if ((flags >> 1 & 0x1) == 1 && minorUnit == this.majorStep) return false;

            double mUnit = ChartColors.getAxisPadding(this.gapType);
            if (minorUnit < mUnit) {
                minorUnit = mUnit * 2.0D;
            }

            double startPos = firstTickValue(minorUnit);
            double pos = startPos;
            double majorPos = startPos;
            double majorUnit2 = this.majorStep;
            if ((flags >> 1 & 0x1) == 1) {
                int count = 0;
                int majorCount = 0;
                for (; pos <= this.maxValue + mUnit; pos = startPos + count * minorUnit) {
                    int i2 = toPixel(pos);
                    if (i2 == toPixel(majorPos)) {
                        majorCount++;
                        majorPos = startPos + majorCount * majorUnit2;
                    } else {
                        if (pos > majorPos) {
                            majorCount++;
                            majorPos = startPos + majorCount * majorUnit2;
                        }

                        if (v) {
                            st = (int) (i2 * r);
                        } else {
                            st = (int) (i2 * dotted);
                        }

                        if (!skip || st != p) {
                            if (oppLocation) {
                                result = hitTestSides(s, point, (int) (toPixel(pos) * r), px, py, ph);
                            } else {
                                result = isPointOnAxis(s, point, st, rect, handleW, handleH);
                            }
                            if (result) {
                                return result;
                            }
                        }
                    }
                    count++;
                }
            } else {
                int count = 0;
                for (; pos <= this.maxValue + mUnit; pos = startPos + count * minorUnit) {
                    int i2 = toPixel(pos);
                    if (v) {
                        st = (int) (i2 * r);
                    } else {
                        st = (int) (i2 * dotted);
                    }

                    // Count must go up before continue, or the loop update yields the same
                    // position again.
                    if (skip && st == p) {
                        count++;

                        continue;
                    }

                    if (oppLocation) {
                        result = hitTestSides(s, point, (int) (toPixel(pos) * r), px, py, ph);
                    } else {
                        result = isPointOnAxis(s, point, st, rect, handleW, handleH);
                    }
                    if (result) {
                        return result;
                    }
                    count++;
                }
            }
        } else {
            result = hitTestTicks(point, 2, dotted, r);
        }
        return result;
    }

    /**
     * Hit-tests the date-axis tick marks against point and returns on the first tick that matches.
     * Positions are counted in axis units from fromMag to toMag.
     */
    private boolean hitTestTicks(Point point, int targetAxisIdx, float sx, float sy) {
        int toMag;
        int fromMag;
        // A dateUnit of 0 shifts the range by half a bar, so ticks sit on bar edges. For example,
        // minValue 0.5, maxValue 10.5 and barWidth 1 give fromMag 1 and toMag 11.
        if (this.dateUnit == 0) {
            toMag = ((int) (this.maxValue - (this.barWidth / 2.0d))) + 1;
            fromMag = (int) (this.minValue + (this.barWidth / 2.0d));
        } else if (this.dateUnit == 1) {
            int fromYear = ChartColors.setCalendarDate(this.gap, this.dateUnit) + 1;
            int startYear = this.calendar.get(1);
            fromMag = 0;
            toMag = (ChartColors.setCalendarDate(this.limit, this.dateUnit) + 1) + (12 * (this.calendar.get(1) - startYear)) + (-fromYear);
        } else {
            int startUnit = ChartColors.setCalendarDate(this.gap, this.dateUnit);
            toMag = ChartColors.setCalendarDate(this.limit, this.dateUnit) - startUnit;
            fromMag = 0;
        }
        Calendar c = ChartColors.currentCalendar();
        ChartColors.setCalendarDate(this.gap, this.unitType);
        int calYear = c.get(1);
        int calMonth = c.get(2);
        double d = this.limit;
        int majStep = getStep2();
        // Both loops below advance by this step, so a zero or negative step would never end. It is
        // treated as "no hit" instead.
        if (majStep <= 0) {
            return false;
        }
        boolean hit = false;
        int tickX = toPixel(getValue());
        Rectangle plot = this.chart.getAuxHandles().getPlotBounds();
        int plotLeft = (int) (((float) this.chart.getAuxHandles().getInsetLeft()) * this.chart.getScale());
        int plotTop = (int) (((float) this.chart.getAuxHandles().getInsetTop()) * this.chart.getRotationAngle());
        boolean vert = isVertical();
        // Tick pixels are scaled the same way as this value, by sy when vertical and sx otherwise.
        // That lets the equality tests against primaryX compare like with like.
        int primaryX = vert ? (int) (((float) tickX) * sy) : (int) (((float) tickX) * sx);
        if (targetAxisIdx == 1) {
            int lock = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, 1, 70);
            int auxW = CommonKit.read(this.chart.document, 268435487, lock, -155);
            // When locked, a tick that lands on the crossing position is skipped, so that pixel is
            // not tested twice.
            boolean isLocked = this.parent != null && this.parent.isAttached() && auxW > 1;
            while (fromMag <= toMag) {
                double dateAt = dateAt(fromMag, this.dateUnit, calYear, calMonth);
                // A date past limit ends the loop by pushing fromMag past toMag, and later
                // positions are not tested.
                if (dateAt > this.limit) {
                    fromMag = toMag + 1;
                } else {
                    int mx = toPixel(convertUnitValue(fromMag, this.dateUnit, calYear, calMonth, toMag, dateAt) - (this.barWidth / 2.0d));
                    int mx2 = vert ? (int) (((float) mx) * sy) : (int) (((float) mx) * sx);
                    if (!isLocked || mx2 != primaryX) {
                        hit = isPointOnAxis(-1, point, mx2, plot, plotLeft, plotTop);
                        if (hit) {
                            return hit;
                        }
                    }
                    fromMag += majStep;
                }
            }
        } else if (targetAxisIdx == 2) {
            // The minor loops advance by this count, so they end only when it is positive.
            int zoomLvl = getSubdivisionCount();
            int subUnit = getEffectiveRangeUnit();
            int scale = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);
            int secFlags = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, 1, 70);
            int auxW2 = CommonKit.read(this.chart.document, 268435487, secFlags, -155);
            boolean isLocked2 = this.parent != null && this.parent.isAttached() && auxW2 > 1;
            // Bit 1 of the flags chooses between ticks between categories (clear) and ticks on
            // categories (set).
            if (((scale >> 1) & 1) != 1) {
                if (zoomLvl == 1 && majStep == 1) {
                    // With one subdivision and a major step of 1, ticks go every half unit,
                    // shifted back by half. For example, fromMag 1 tests 0.5, 1.0, 1.5 and so on.
                    for (double kc = (double) fromMag; kc <= ((double) toMag); kc += 0.5d) {
                        int mx3 = toPixel(kc - 0.5d);
                        if (vert) {
                            mx3 = (int) (((float) mx3) * sy);
                        } else {
                            mx3 = (int) (((float) mx3) * sx);
                        }
                        if (!isLocked2 || mx3 != primaryX) {
                            hit = isPointOnAxis(-1, point, mx3, plot, plotLeft, plotTop);
                            if (hit) {
                                return hit;
                            }
                        }
                    }
                } else {
                    while (fromMag <= toMag) {
                        double dateAt2 = dateAt(fromMag, subUnit, calYear, calMonth);
                        if (dateAt2 > this.limit) {
                            fromMag = toMag + 1;
                        } else {
                            int mx4 = toPixel(convertUnitValue(fromMag, subUnit, calYear, calMonth, toMag, dateAt2) - (this.barWidth / 2.0d));
                            if (vert) {
                                mx4 = (int) (((float) mx4) * sy);
                            } else {
                                mx4 = (int) (((float) mx4) * sx);
                            }
                            if (!isLocked2 || mx4 != primaryX) {
                                hit = isPointOnAxis(-1, point, mx4, plot, plotLeft, plotTop);
                                if (hit) {
                                    return hit;
                                }
                            }
                            fromMag += zoomLvl;
                        }
                    }
                }
            } else if (zoomLvl == 1 && majStep == 1) {
                // Same case with bit 1 set: ticks fall on whole positions with no half-unit shift.
                for (double kc2 = (double) fromMag; kc2 <= ((double) toMag); kc2 += 1.0d) {
                    int mx5 = toPixel(kc2);
                    if (vert) {
                        mx5 = (int) (((float) mx5) * sy);
                    } else {
                        mx5 = (int) (((float) mx5) * sx);
                    }
                    if (!isLocked2 || mx5 != primaryX) {
                        hit = isPointOnAxis(-1, point, mx5, plot, plotLeft, plotTop);
                        if (hit) {
                            return hit;
                        }
                    }
                }
            } else {
                // s tracks the index of the next major tick, so minor ticks can be compared with
                // it.
                int s = fromMag;
                double dx = 0.0d;
                double dy = 0.0d;
                while (fromMag <= toMag) {
                    double dateAt3 = dateAt(fromMag, subUnit, calYear, calMonth);
                    if (dateAt3 > this.limit) {
                        fromMag = toMag + 1;
                    } else {
                        double unitValue = convertUnitValue(fromMag, subUnit, calYear, calMonth, toMag, dateAt3);
                        double majorDate = dateAt(s, this.dateUnit, calYear, calMonth);
                        double majorValue = convertUnitValue(s, this.dateUnit, calYear, calMonth, toMag, majorDate);
                        // Minor ticks that fall on a major tick are skipped.
                        if (toPixel(unitValue - (this.barWidth / 2.0d)) == toPixel(majorValue - (this.barWidth / 2.0d))) {
                            s += majStep;
                        } else {
                            // Once a minor tick has passed the current major tick, the next major
                            // tick becomes the reference.
                            if (unitValue > majorValue) {
                                s += majStep;
                            }
                            int mx6 = toPixel(unitValue - (this.barWidth / 2.0d));
                            if (vert) {
                                mx6 = (int) (((float) mx6) * sy);
                            } else {
                                mx6 = (int) (((float) mx6) * sx);
                            }
                            if (!isLocked2 || mx6 != primaryX) {
                                hit = isPointOnAxis(-1, point, mx6, plot, plotLeft, plotTop);
                                if (hit) {
                                    return hit;
                                }
                            }
                        }
                        fromMag += zoomLvl;
                    }
                }
            }
        }
        return hit;
    }

    /**
     * Draws the selection handles for this axis's tick marks. The mode picks category spacing (0),
     * value spacing (1) or delegation to paintTickLines.
     */
    public void paintTicks(Graphics g) {
        float sx = this.chart.getScale();
        float sy = this.chart.getRotationAngle();
        Rectangle plot = this.chart.getAuxHandles().getPlotBounds();
        int plotLeft = (int) (((float) this.chart.getAuxHandles().getInsetLeft()) * sx);
        int plotTop = (int) (((float) this.chart.getAuxHandles().getInsetTop()) * sy);
        int marginLeft = this.chart.getAuxHandles().getMarginX();
        int marginTop = this.chart.getAuxHandles().getMarginY();
        boolean vert = isVertical();
        int x1 = toPixel(getValue());
        int primaryX = vert ? (int) (((float) x1) * sy) : (int) (((float) x1) * sx);
        int w2 = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);
        int intervalUnit = getMode();
        if (intervalUnit == 0) {
            double tenPow = ChartColors.scaleOf(this.extent);
            double dx = CommonKit.readDouble(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136);
            int lock = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, 1, 70);
            int auxW = CommonKit.read(this.chart.document, 268435487, lock, -155);
            boolean isLocked = this.parent != null && this.parent.isAttached() && auxW > 1;
            // Adding one scale step to maxValue keeps the last tick from being dropped by
            // floating-point rounding.
            double limit = tenPow + this.maxValue;
            double v3 = (-this.barWidth) / 2.0d;
            double v5 = v3;
            // Bit 1 set places handles at category centres. For example, barWidth 1 and spacing 1
            // give 0, 1, 2 and so on.
            if (((w2 >> 1) & 1) == 1) {
                int b = 1;
                double m = v3 + (dx / 2.0d);
                while (m <= limit) {
                    int x2 = toPixel(m);
                    if (vert) {
                        x2 = (int) (((float) x2) * sy);
                    } else {
                        x2 = (int) (((float) x2) * sx);
                    }
                    if (!isLocked || x2 != primaryX) {
                        drawHandles(g, plot, x2, plotLeft, plotTop, marginLeft, marginTop, 31);
                    }
                    b++;
                    // Each position is recomputed from the index rather than summed step by step,
                    // so rounding error does not build up.
                    m = v5 + (dx / 2.0d) + (((double) (b - 1)) * dx);
                }
                return;
            }
            // Bit 1 clear places handles every half spacing from the first bar edge. For example,
            // barWidth 1 and spacing 1 give -0.5, 0, 0.5 and so on.
            int b2 = 0;
            while (v5 <= limit) {
                int x3 = toPixel(v5);
                if (vert) {
                    x3 = (int) (((float) x3) * sy);
                } else {
                    x3 = (int) (((float) x3) * sx);
                }
                if (!isLocked || x3 != primaryX) {
                    drawHandles(g, plot, x3, plotLeft, plotTop, marginLeft, marginTop, 31);
                }
                b2++;
                v5 = v3 + ((((double) b2) * dx) / 2.0d);
            }
        } else if (intervalUnit == 1) {
            int stepFlags = CommonKit.readDouble(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140);
            double stepVal;
            // Flag bit 3 means an automatic minor step, one fifth of the major step. For example,
            // a major step of 10 gives 2.
            if (((stepFlags >> 3) & 1) == 1) {
                stepVal = this.majorStep / 5.0d;
            } else {
                stepVal = CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138);
            }
            // When ticks sit on categories and the minor step equals the major step, every minor
            // tick would coincide with a major one, so nothing is drawn.
            if (((w2 >> 1) & 1) != 1 || stepVal != this.majorStep) {
                int lock2 = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, 0, 70);
                int auxW2 = CommonKit.read(this.chart.document, 268435487, lock2, -155);
                boolean isLocked2 = this.parent != null && this.parent.isAttached() && auxW2 != 1;
                boolean useMajor = isMultiLine() && !isLocked();
                double tenPow2 = ChartColors.scaleOf(this.extent);
                // A step below one scale unit is raised to two units. For example, scale 0.01 and
                // step 0.001 become 0.02. This also keeps the loops below moving forward.
                if (stepVal < tenPow2) {
                    stepVal = (double) (tenPow2 * 2.0d);
                }
                double m2 = firstTickValue(stepVal);
                double v6 = m2;
                double v7 = m2;
                double majStep = this.majorStep;
                // With bit 1 set, a minor handle whose pixel equals the current major tick's pixel
                // is skipped. v7 follows the next major value.
                if (((w2 >> 1) & 1) == 1) {
                    int b3 = 0;
                    int i = 0;
                    while (v6 <= this.maxValue + tenPow2) {
                        int x4 = toPixel(v6);
                        if (x4 == toPixel(v7)) {
                            i++;
                            v7 = m2 + (((double) i) * majStep);
                        } else {
                            if (v6 > v7) {
                                i++;
                                v7 = m2 + (((double) i) * majStep);
                            }
                            // paintMarkers scales its own coordinates, so the pixel is passed to
                            // it unscaled.
                            if (!useMajor) {
                                if (vert) {
                                    x4 = (int) (((float) x4) * sy);
                                } else {
                                    x4 = (int) (((float) x4) * sx);
                                }
                            }
                            if (!isLocked2 || x4 != primaryX) {
                                if (useMajor) {
                                    paintMarkers(g, x4);
                                } else {
                                    drawHandles(g, plot, x4, plotLeft, plotTop, marginLeft, marginTop, 31);
                                }
                            }
                        }
                        b3++;
                        v6 = m2 + (((double) b3) * stepVal);
                    }
                    return;
                }
                int b4 = 0;
                while (v6 <= this.maxValue + tenPow2) {
                    int x5 = toPixel(v6);
                    if (!useMajor) {
                        if (vert) {
                            x5 = (int) (((float) x5) * sy);
                        } else {
                            x5 = (int) (((float) x5) * sx);
                        }
                    }
                    if (!isLocked2 || x5 != primaryX) {
                        if (useMajor) {
                            paintMarkers(g, x5);
                        } else {
                            drawHandles(g, plot, x5, plotLeft, plotTop, marginLeft, marginTop, 31);
                        }
                    }
                    b4++;
                    v6 = m2 + (((double) b4) * stepVal);
                }
            }
        } else {
            // Other modes are fully handled by paintTickLines.
            paintTickLines(g, w2, 2, -1, -1.0f, -1, null, -1, true, false, false, 0, sx, sy);
        }
    }

    // Marks the tick on this axis and on the adjacent spoke.
    private void paintMarkers(Graphics g, int chartPixel) {
        float sx = this.chart.getScale();
        float sy = this.chart.getRotationAngle();
        int rightX = this.chart.getAuxHandles().getInsetRight();
        int rightY = this.chart.getAuxHandles().getInsetBottom();
        int roundness = this.chart.getItemCount();
        int x = this.originX + this.width + rightX;
        int y = this.originY + this.height + rightY;
        // markOffset is half of markSize, so each 4-pixel handle is centred on its point.
        int markOffset = 2;
        int markSize = 4;
        // With a side count of 0 the angle is infinite, so sin and cos give NaN and the casts give
        // 0. The second mark then lands on (x, y).
        double angle = (2.0d * Math.PI) / roundness;
        int fixX = x;
        int markY = y - chartPixel;
        // dist is the tick's distance from the axis origin, measured along the spoke.
        int dist = this.height - (chartPixel + getPixelOrigin());
        int x2 = (int) (Math.sin(angle) * ((double) dist));
        int y2 = (int) (Math.cos(Math.PI - angle) * ((double) dist));
        int dashX = x2 + x;
        int dashY = y2 + y;
        ChartAccess.drawRoundHandle(g, (int) (((float) fixX) * sx) - markOffset, (int) (((float) markY) * sy) - markOffset, markSize, markSize);
        ChartAccess.drawRoundHandle(g, (int) (((float) dashX) * sx) - markOffset, (int) (((float) dashY) * sy) - markOffset, markSize, markSize);
    }

    public boolean isShowGrid() {
        return this.autoMax;
    }

    public boolean isShowLabels() {
        return this.autoMin;
    }

    /**
     * Returns 1.0 unless canMoveForward() is false. In that case the stored display-unit index is
     * used.
     */
    public double scaleFactor() {
        double base = 1.0d;
        if (!canMoveForward()) {
            int intDois = CommonKit.readDouble(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -138);
            // The index is clamped to 0..9, so the DISPLAY_UNITS lookup always uses an index in
            // that range.
            if (intDois > 9) {
                intDois = 9;
            } else if (intDois < 0) {
                intDois = 0;
            }
            base = AxisConstants.DISPLAY_UNITS[intDois];
        }
        return base;
    }

    /**
     * True when the axis sits on the near side for its alignment and the currentState() value. A
     * special axis in mode 1 always counts as near side.
     */
    public boolean isNearSide() {
        if (isSpecial() && this.mode == 1) {
            return true;
        }
        int state = currentState();
        if ((isPinned() && ((this.alignment == 2 && (state == 1 || state == 3)) || ((this.alignment == 1 && (state == 2 || state == 3)) || state == 0))) || (isMarked() && ((this.alignment == 2 && state == 2) || ((this.alignment == 1 && state == 1) || state == 0)))) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of isNearSide for horizontal placement. An inverted axis with alignment 2 is treated
     * like alignment 1.
     */
    public boolean isFarSide() {
        int state = currentState();
        if ((isAutoLayoutOff() && ((this.alignment == 2 && !isInverted() && (state == 1 || state == 3)) || ((this.alignment == 1 || (this.alignment == 2 && isInverted())) && (state == 2 || state == 3)) || state == 0)) || (isLockedFlag() && ((this.alignment == 2 && !isInverted() && state == 2) || ((this.alignment == 1 || (this.alignment == 2 && isInverted())) && state == 1) || state == 0))) {
            return true;
        }
        return false;
    }

    private boolean isInverted() {
        if (isSpecial() && this.mode == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when there are no items or no linked axis.
     */
    private Rectangle getHighlightBounds() {
        if (this.items != null && this.items.size() >= 1 && this.linkedAxis != null) {
            // The result is the shared ChartColors.scratchBounds object. The next call here or in
            // getLabelBounds overwrites it, so callers must copy it before keeping it.
            Rectangle tempRect = ChartColors.scratchBounds;
            // A state of 3 places the axis at the linked axis's crossing value, 2 at its maximum,
            // and anything else at its minimum.
            int tLocate = currentState();
            int useValue2nd = 0;
            int tTextLength = 0;
            int w2 = 0;
            int w3 = 0;
            float sx = this.chart.getScale();
            float sy = this.chart.getRotationAngle();
            int doh = 0;
            int dov = 0;
            int dx1 = this.chart.getX() + this.chart.getWidthPixels();
            int dy2 = this.chart.getY() + this.chart.getHeightPixels();
            int arrowHeight = this.chart.getAuxHandles().getInsetRight();
            int arrowWidth = this.chart.getAuxHandles().getInsetBottom();
            int offset3 = 10;
            // While active, the band covers the whole clip area along the axis. Across the axis it
            // is count3 wide on the label side of the crossing.
            if (isActive()) {
                Rectangle clipBounds = this.chart.getAuxHandles().getInnerPlotBounds();
                if (isVertical()) {
                    int right;
                    int left;
                    if (isNearSide()) {
                        if (tLocate == 3) {
                            right = this.linkedAxis.toPixel(this.linkedAxis.getValue()) - this.gap2 - (this.tickSize / 2);
                        } else if (tLocate == 2) {
                            right = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) - this.gap2 - (this.tickSize / 2);
                        } else {
                            right = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) - this.gap2 - (this.tickSize / 2);
                        }
                        left = right - this.count3;
                        // doh is 0 here, so the band is pulled back inside the chart's left edge,
                        // with a margin of offset3.
                        if (left + arrowHeight < doh) {
                            left = (doh - arrowHeight) + offset3;
                        }
                    } else {
                        if (tLocate == 3) {
                            left = this.linkedAxis.toPixel(this.linkedAxis.getValue()) + (this.tickSize / 2) + this.gap2;
                        } else if (tLocate == 2) {
                            left = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) + (this.tickSize / 2) + this.gap2;
                        } else {
                            left = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) + (this.tickSize / 2) + this.gap2;
                        }
                        right = left + this.count3;
                        // The band is pulled in so the arrow inset stays inside the chart's right
                        // edge.
                        if (right + arrowHeight > dx1) {
                            right = (dx1 - offset3) - arrowHeight;
                        }
                    }
                    int top = clipBounds.y;
                    tempRect.setBounds((int) (left * sx), (int) (top * sy), (int) ((right - left) * sx), (int) ((clipBounds.y + clipBounds.height - top) * sy));
                } else {
                    int top;
                    int bottom;
                    if (isFarSide()) {
                        if (tLocate == 3) {
                            top = this.linkedAxis.toPixel(this.linkedAxis.getValue()) + (this.tickSize / 2) + this.gap2;
                        } else if (tLocate == 2) {
                            top = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) + (this.tickSize / 2) + this.gap2;
                        } else {
                            top = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) + (this.tickSize / 2) + this.gap2;
                        }
                        bottom = top + this.count3;
                        // The same clamp applies to the chart's bottom edge.
                        if (bottom + arrowWidth > dy2) {
                            bottom = (dy2 - offset3) - arrowWidth;
                        }
                    } else {
                        if (tLocate == 3) {
                            bottom = this.linkedAxis.toPixel(this.linkedAxis.getValue()) - this.gap2;
                        } else if (tLocate == 2) {
                            bottom = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) - this.gap2;
                        } else {
                            bottom = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) - this.gap2;
                        }
                        top = bottom - this.count3;
                        if (top + arrowWidth < dov) {
                            top = dov + offset3;
                        }
                    }
                    int left = clipBounds.x;
                    tempRect.setBounds((int) (left * sx), (int) (top * sy), (int) ((clipBounds.x + clipBounds.width - left) * sx), (int) ((bottom - top) * sy));
                }
                return tempRect;
            }
            // While not active, the band's length follows the first and last labels. This assumes
            // every entry in items is a TextLabel.
            if (isVertical()) {
                int left;
                if (isNearSide()) {
                    if (tLocate == 3) {
                        left = this.linkedAxis.toPixel(this.linkedAxis.getValue()) - this.gap2 - this.count3;
                    } else if (tLocate == 2) {
                        left = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) - this.gap2 - this.count3;
                    } else {
                        left = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) - this.gap2 - this.count3;
                    }
                } else if (tLocate == 3) {
                    left = this.linkedAxis.toPixel(this.linkedAxis.getValue()) + (this.tickSize / 2) + this.gap2;
                } else if (tLocate == 2) {
                    left = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) + (this.tickSize / 2) + this.gap2;
                } else {
                    left = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) + (this.tickSize / 2) + this.gap2;
                }
                int items2 = this.items.size();
                int top;
                int bottom;
                // Reversal swaps which label is at the top. Either way, top comes from one end
                // label and bottom from the other end label's lower edge.
                if (isReversed()) {
                    top = ((TextLabel) this.items.get(0)).getY();
                    TextLabel tl2 = (TextLabel) this.items.get(items2 - 1);
                    bottom = tl2.getY() + tl2.getHeight();
                } else {
                    top = ((TextLabel) this.items.get(items2 - 1)).getY();
                    TextLabel tl4 = (TextLabel) this.items.get(0);
                    bottom = tl4.getY() + tl4.getHeight();
                }
                // The band is widened to at least the axis span, so short label runs still cover
                // the whole axis.
                if (top > this.originY) {
                    top = this.originY;
                }
                if (bottom < this.originY + this.height) {
                    bottom = this.originY + this.height;
                }
                // The thickness is count3 less half a tick, matching the offset used for the
                // far-side start.
                tempRect.setBounds((int) (left * sx), (int) (top * sy), (int) ((this.count3 - (this.tickSize / 2)) * sx), (int) ((bottom - top) * sy));
            } else {
                int top;
                if (isFarSide()) {
                    if (tLocate == 3) {
                        top = this.linkedAxis.toPixel(this.linkedAxis.getValue()) + (this.tickSize / 2) + this.gap2;
                    } else if (tLocate == 2) {
                        top = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) + (this.tickSize / 2) + this.gap2;
                    } else {
                        top = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) + (this.tickSize / 2) + this.gap2;
                    }
                } else if (tLocate == 3) {
                    top = this.linkedAxis.toPixel(this.linkedAxis.getValue()) - this.gap2 - this.count3;
                } else if (tLocate == 2) {
                    top = this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) - this.gap2 - this.count3;
                } else {
                    top = this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) - this.gap2 - this.count3;
                }
                int items3 = this.items.size();
                int left;
                int right;
                if (!isReversed()) {
                    left = ((TextLabel) this.items.get(0)).getX();
                    TextLabel tl6 = (TextLabel) this.items.get(items3 - 1);
                    right = tl6.getX() + tl6.getWidth();
                } else {
                    left = ((TextLabel) this.items.get(items3 - 1)).getX();
                    TextLabel tl8 = (TextLabel) this.items.get(0);
                    right = tl8.getX() + tl8.getWidth();
                }
                if (left > this.originX) {
                    left = this.originX;
                }
                if (right < this.originX + this.width) {
                    right = this.originX + this.width;
                }
                tempRect.setBounds((int) (left * sx), (int) (top * sy), (int) ((right - left) * sx), (int) ((this.count3 - (this.tickSize / 2)) * sy));
            }
            return tempRect;
        }
        return null;
    }

    /**
     * Bounds of the thin band around where this axis crosses the linked axis. It uses the linked
     * axis's maximum when isPrimary is true and its crossing value otherwise.
     */
    private Rectangle getLabelBounds(boolean isPrimary, float sx, float sy) {
        if (this.linkedAxis == null) {
            return null;
        }
        Rectangle tempRect = ChartColors.scratchBounds;
        int useValue2nd = 2;
        double pointValue = isPrimary ? this.linkedAxis.getMaxValue() : this.linkedAxis.getValue();
        // A combined value of 0 or 3 gives a band centred on the crossing. Any other value gives a
        // half band on one side only.
        int tickW = primaryBits() | secondaryBits();

        if (tickW == 0 || tickW == 3) {
            int doy = 0;
            int dby = 0;
            if (isVertical()) {
                // For example, with tickSize 8 the band starts 4 pixels before the crossing and is
                // 10 pixels thick.
                tempRect.setBounds((int) (((float) (this.linkedAxis.toPixel(pointValue) - (this.tickSize / 2))) * sx), (int) (((float) this.originY) * sy), (int) (((float) (this.tickSize + useValue2nd)) * sx), (int) (((float) this.height) * sy));
            } else {
                tempRect.setBounds((int) (((float) this.originX) * sx), (int) (((float) (this.linkedAxis.toPixel(pointValue) - (this.tickSize / 2))) * sy), (int) (((float) this.width) * sx), (int) (((float) (this.tickSize + useValue2nd)) * sy));
            }
        } else if (isVertical()) {
            int doy2 = 0;
            int dby2 = 0;
            // The band is moved back half a tick only when the tick side matches the pinned or
            // marked placement. Otherwise it starts at the crossing pixel.
            if ((isPinned() && tickW == 1) || (isMarked() && tickW == 2)) {
                doy2 = this.linkedAxis.toPixel(pointValue) - (this.tickSize / 2);
            } else {
                doy2 = this.linkedAxis.toPixel(pointValue);
            }
            tempRect.setBounds((int) (((float) doy2) * sx), (int) (((float) this.originY) * sy), (int) (((float) ((this.tickSize / 2) + useValue2nd)) * sx), (int) (((float) this.height) * sy));
        } else {
            int doy3 = 0;
            int dby3 = 0;
            if ((isAutoLayoutOff() && tickW == 2) || (isLockedFlag() && tickW == 1)) {
                doy3 = this.linkedAxis.toPixel(pointValue) - (this.tickSize / 2);
            } else {
                doy3 = this.linkedAxis.toPixel(pointValue);
            }
            tempRect.setBounds((int) (((float) this.originX) * sx), (int) (((float) doy3) * sy), (int) (((float) this.width) * sx), (int) (((float) ((this.tickSize / 2) + useValue2nd)) * sy));
        }
        return tempRect;
    }

    // Compares the label area of this axis with the one of the axis it is laid out against.
    private boolean isLabelAreaClear() {
        AxisDescriptor categoryAxis = this.chart.getAuxHandles().getCategoryAxis(0);
        // Gives false when the category axis is suppressed or reversed, or when either text
        // rectangle is missing.
        if (!categoryAxis.isSuppressed() && !categoryAxis.isReversed()) {
            AxisDescriptor valueAxis = this.chart.getAuxHandles().getAxis(0);
            AxisDescriptor crossAxis = null;
            // In mode 2 a matching mirror state picks the category axis and a differing one the
            // value axis; mode 3 picks the other way round. Other modes find no cross axis and
            // give false.
            if (this.mode == 2) {
                if (categoryAxis.isMirrored() && isMirrored() || !categoryAxis.isMirrored() && !isMirrored()) {
                    crossAxis = categoryAxis;
                } else if (!categoryAxis.isMirrored() && isMirrored() || categoryAxis.isMirrored() && !isMirrored()) {
                    crossAxis = valueAxis;
                }
            } else if (this.mode == 3) {
                if (valueAxis.isMirrored() && isMirrored() || !valueAxis.isMirrored() && !isMirrored()) {
                    crossAxis = valueAxis;
                } else if (!valueAxis.isMirrored() && isMirrored() || valueAxis.isMirrored() && !isMirrored()) {
                    crossAxis = categoryAxis;
                }
            }
            if (crossAxis != null && crossAxis.isVisible()) {
                Rectangle crossBounds = crossAxis.getHighlightBounds();
                if (crossBounds == null) {
                    return false;
                }
                int x = crossBounds.x;
                int y = crossBounds.y;
                int width = crossBounds.width;
                int height = crossBounds.height;
                Rectangle ownBounds = getHighlightBounds();
                if (ownBounds == null) {
                    return false;
                }
                return isRectClear(x, y, width, height, ownBounds.x, ownBounds.y, ownBounds.width, ownBounds.height);
            }
            return false;
        }
        return false;
    }

    public String formatValue() {
        // Mode 1 formats its minimum value; other modes format the parsed value.
        double value = getMode() == 1 ? getMinValue() : parseValue();
        // The 1904 date setting is read from the sheet on every call, so the text follows the
        // book's current date system.
        this.dirty2 = this.chart.document.getOwnerDoor().getBinder().getSettings().isDate1904(this.chart.document.getOwnerDoor());
        return NumberFormatter.formatNumber(this.fontHandle, value, this.label, NumberFormatter.getDefaultFont(), app.text.run.FillStyle.DEFAULT, 5000, this.dirty2).getText();
    }

    public String getLabelText() {
        String text;
        if (isMarked() && getMode() == 1) {
            // A marked mode 1 axis uses a percent format, with decimals only when extent is
            // positive.
            text = this.extent <= 0 ? "0%" : "0.00%";
        } else if (getMode() == 2) {
            text = getDateFormat();
        } else {
            // Other modes use the format code of the matching cell style, or null when none is
            // found.
            CellStyle2 style = BorderEditor.findFormat(this.chart.document, this.chart.chartIndex, this.mode == 1 || this.mode == 3, this.mode == 1 || this.mode == 0);
            if (style != null) {
                text = style.formatCode;
            } else {
                text = null;
            }
        }
        return text;
    }

    public int getLabelSize() {
        int size = 0;
        if (isMarked() && getMode() == 1) {
            size = 6;
        } else if (getMode() == 2) {
            size = 11;
        } else {
            // Size stays 0 when no cell range is found.
            CellStyle2 cellRange = BorderEditor.findCellRange(this.chart.document, this.chart.chartIndex, this.mode == 1 || this.mode == 3, this.mode == 1 || this.mode == 0 || this.mode == 4, -1, false, false, this.mode == 4);
            if (cellRange != null) {
                size = cellRange.formatType;
            }
        }
        return size;
    }

    protected Rectangle computeBounds() {
        // No bounds when there are no labels, or when the axis is locked and the attribute reads
        // 0.
        if (this.items == null || this.items.size() < 1 || (isLocked() && CommonKit.read(this.chart.document, this.chart.chartIndex, 196608, this.mode == 0 || this.mode == 1 ? 58 : 59, -460) == 0)) {
            return null;
        }
        // The result is the shared ChartColors.sharedRect, which containsPoint also overwrites, so
        // its values hold only until the next such use.
        Rectangle rectangle = ChartColors.sharedRect;
        TextLabel textLabel = (TextLabel) this.items.get(0);
        int x = textLabel.getX();
        int y = textLabel.getY();
        int x2 = textLabel.getX() + textLabel.getWidth();
        int y2 = textLabel.getY() + textLabel.getHeight();
        int size = this.items.size();
        for (int i = 1; i < size; i++) {
            TextLabel textLabel2 = (TextLabel) this.items.get(i);
            x = x < textLabel2.getX() ? x : textLabel2.getX();
            y = y < textLabel2.getY() ? y : textLabel2.getY();
            x2 = x2 > textLabel2.getX() + textLabel2.getWidth() ? x2 : textLabel2.getX() + textLabel2.getWidth();
            y2 = y2 > textLabel2.getY() + textLabel2.getHeight() ? y2 : textLabel2.getY() + textLabel2.getHeight();
        }
        rectangle.setBounds(x, y, x2, y2);
        return rectangle;
    }

    private void layoutCells(String[][] fallbackTexts, String[][] texts) {
        CompositeFontMetrics metrics = ChartColors.getFontMetrics(getPixelSize(true), this.chart.document);
        int widthPixels = this.chart.getWidthPixels();
        int heightPixels = this.chart.getHeightPixels();
        // Reversed axes put all levels on one line per column, with a step of 1.
        if (isReversed()) {
            this.stepCount = 1;
            this.majorStep = 1.0d;
            layoutColumns(fallbackTexts, texts);
            return;
        }
        // Without several text rows, one label is built per major step.
        if (!isMultiLine()) {
            layoutRows(fallbackTexts, texts);
            return;
        }
        // The grid layout places one label per cell, so the step is fixed at 1.
        this.stepCount = 1;
        this.majorStep = 1.0d;
        int rowCount = texts.length;
        int firstRowLength = texts[0].length;
        // columnCount comes from maxValue alone; each row of texts is read only up to its own
        // length.
        int columnCount = ((int) this.maxValue) + 1;
        int[][] spans = new int[rowCount][columnCount];
        this.gridMask = new byte[rowCount][columnCount];
        this.hiddenRows = new byte[rowCount];
        TextLabel textLabel = null;
        // Levels are walked from the last row up, so spans[row + 1] is already filled when a row
        // caps its own span by it.
        for (int row = rowCount - 1; row >= 0; row--) {
            if (texts[row] != null) {
                boolean hidden = false;
                // Each level takes the font height plus half the tick size plus gap2: with height
                // 12, tickSize 8 and gap2 2, row 2 ends at (12 + 4 + 2) * 2 + 12 = 48 pixels.
                int rowBottom = (metrics.getHeight() + (this.tickSize / 2) + this.gap2) * row + metrics.getHeight();
                // rows that do not fit into the chart are not laid out
                switch (this.direction) {
                    case 1:
                    case 3:
                        if (rowBottom > heightPixels) {
                            hidden = true;
                            this.hiddenRows[row] = 1;
                        }
                        break;
                    default:
                        if (rowBottom > widthPixels) {
                            hidden = true;
                            this.hiddenRows[row] = 1;
                        }
                        break;
                }
                int rowLength = texts[row].length;
                for (int column = 0; column < columnCount; column++) {
                    if (column < rowLength) {
                        String text = texts[row][column];
                        if (text == null && fallbackTexts[row].length > column) {
                            text = fallbackTexts[row][column];
                        }
                        if (row > 0) {
                            // number of columns this label spans, limited by the span of the level below
                            int span = 1;
                            // Only the last level, or a cell whose level below spans more than one
                            // column, may widen; everywhere else the span stays 1.
                            if ((row < rowCount - 1 && spans[row + 1][column] > 1) || row == rowCount - 1) {
                                for (int next = column + 1; next < columnCount && next < rowLength; next++) {
                                    String nextText = texts[row][next];
                                    if (nextText == null && fallbackTexts[row].length > next) {
                                        nextText = fallbackTexts[row][next];
                                    }
                                    if (nextText != null && nextText.length() != 0) {
                                        // The first non-empty cell ends the span, so the span
                                        // counts this cell plus the empty cells right after it.
                                        next = columnCount;
                                    } else {
                                        span++;
                                    }
                                }
                                if (row < rowCount - 1) {
                                    span = span > spans[row + 1][column] ? spans[row + 1][column] : span;
                                }
                            }
                            spans[row][column] = span;
                            if (!hidden) {
                                textLabel = new TextLabel();
                                if (span == 1) {
                                    textLabel.setAngle(column);
                                } else {
                                    // The label sits at the middle of its span: column 0 with span
                                    // 3 gives 0 + 1.5 - 0.5 = 1.0, the centre of columns 0 to 2.
                                    textLabel.setAngle(column + (span / 2.0d) - 0.5d);
                                }
                            }
                            // A cell is marked in gridMask only when it and every cell below it in
                            // the same column are empty; paintTicks2 counts these marks from the
                            // last row to shorten ticks.
                            if ((text == null || text.length() == 0) && column > 0) {
                                boolean found = false;
                                for (int lower = row; lower < rowCount; lower++) {
                                    String lowerText = texts[lower][column];
                                    if (lowerText != null && lowerText.length() > 0) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    this.gridMask[row][column] = 1;
                                }
                            }
                        } else if (!hidden) {
                            textLabel = new TextLabel();
                            textLabel.setAngle(column);
                        }
                        // textLabel keeps the previous label between iterations, so a label is
                        // added only when its own row is not hidden.
                        if (!hidden && textLabel != null) {
                            // Every label text ends with a line break; a null text is passed on
                            // unchanged.
                            if (text != null && !text.endsWith("\r") && !text.endsWith("\n")) {
                                text = text.concat("\n");
                            }
                            textLabel.setText(text);
                            textLabel.setOwner(this);
                            this.items.addElement(textLabel);
                        }
                    }
                }
            }
        }
    }

    private void layoutColumns(String[][] fallbackTexts, String[][] texts) {
        int rowCount = texts.length;
        int firstRowLength = texts[0].length;
        // columnCount is the smaller of the first row's length and (int) maxValue + 1: 10 texts
        // and maxValue 4.0 give 5 columns. Every row must hold at least that many entries.
        int columnCount = ((firstRowLength - 1) * 1) + 0 > ((int) this.maxValue) ? ((int) this.maxValue) + 1 : firstRowLength;
        int[][] sourceColumns = new int[rowCount][columnCount];
        for (int row = rowCount - 1; row >= 0; row--) {
            if (texts[row] != null) {
                int lastFilled = 0;
                for (int column = 0; column < columnCount; column++) {
                    String text = texts[row][column];
                    if (text == null && fallbackTexts[row].length > column) {
                        text = fallbackTexts[row][column];
                    }
                    if (row > 0) {
                        if (text == null || text.length() == 0) {
                            // In group rows an empty cell takes the last filled column to its
                            // left, so a header repeats across the columns it covers: ["A", "",
                            // "B"] maps to 0, 0, 2.
                            sourceColumns[row][column] = lastFilled;
                        } else {
                            lastFilled = column;
                            sourceColumns[row][column] = lastFilled;
                        }
                    } else {
                        sourceColumns[row][column] = column;
                    }
                }
            }
        }
        StringBuffer buffer = ChartColors.sharedBuffer;
        for (int column = 0; column < columnCount; column++) {
            buffer.setLength(0);
            // Levels are joined from the last row to the first with spaces, so rows ["x", "y"] and
            // ["A", ""] give "A x" and "A y".
            for (int row = rowCount - 1; row >= 0; row--) {
                int source = sourceColumns[row][column];
                if (texts[row][source] != null && texts[row][source].length() > 0) {
                    buffer.append(texts[row][source]);
                    if (row > 0) {
                        buffer.append(' ');
                    }
                }
            }
            TextLabel textLabel = new TextLabel();
            String text = buffer.toString();
            if (text != null && !text.endsWith("\r") && !text.endsWith("\n")) {
                text = text.concat("\n");
            }
            textLabel.setText(text);
            textLabel.setOwner(this);
            this.items.addElement(textLabel);
        }
    }

    protected int prepareData() {
        String[][] fallbackTexts = null;
        String[][] texts = null;
        // Clears what an earlier layout left, so countVisibleRows and paintTicks2 see no stale
        // grid.
        this.customText = false;
        this.gridMask = null;
        this.hiddenRows = null;
        if (this.mode == 0 || this.mode == 1) {
            fallbackTexts = this.chart.getTextTable();
            texts = this.chart.getTextTableAux();
        } else {
            fallbackTexts = this.chart.getTextTableAlt();
            texts = this.chart.getTextTableAux2();
        }
        // Mode 1 never gets multi-line labels; customText is set only when the text table has more
        // than one row. The result is always 0.
        if (fallbackTexts == null || texts == null || getMode() == 1) {
            return 0;
        }
        this.customText = texts.length > 1;
        return 0;
    }

    protected int countVisibleRows() {
        // Without a grid layout one row counts as visible; otherwise hidden rows are subtracted,
        // so 3 rows with one hidden give 2.
        if (this.hiddenRows == null) {
            return 1;
        }
        int length = this.hiddenRows.length;
        int visible = length;
        for (int i = 0; i < length; i++) {
            if (this.hiddenRows[i] == 1) {
                visible--;
            }
        }
        return visible;
    }

    public boolean isMultiLine() {
        return this.customText;
    }

    protected void paintTicks2(Graphics graphics, boolean forPrint, int color, float scaleX, float scaleY) {
        Graphics2D graphics2D = (Graphics2D) graphics;
        Stroke stroke = graphics2D.getStroke();
        float factor = 1.0f;
        boolean scaled = false;
        // When printing on a platform other than OS 1, the graphics may be scaled down by factor
        // while the line scales are raised by it, so positions stay put and only the stroke scale
        // changes.
        if (forPrint && UIConstants.OS != 1) {
            factor = 72.0f / EditorHelper.defaultSize[0];
            scaled = true;
        }
        int lineAttribute = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70);
        boolean rescale = ChartColors.needsScaling(this.chart.document, lineAttribute, scaled);
        float lineScaleX = scaleX;
        float lineScaleY = scaleY;
        if (rescale) {
            graphics2D.scale(1.0f / factor, 1.0f / factor);
            lineScaleX = scaleX * factor;
            lineScaleY = scaleY * factor;
        }
        int left = 0;
        int top = 0;
        int right = (this.chart.getX() < 0 ? 0 : this.chart.getX()) + this.chart.getWidthPixels();
        int bottom = (this.chart.getY() < 0 ? 0 : this.chart.getY()) + this.chart.getHeightPixels();
        int handleWidth = this.chart.getAuxHandles().getHandleWidth();
        int handleHeight = this.chart.getAuxHandles().getHandleHeight();
        int side = getSide();
        double minValue = this.minValue;
        // Side 1 starts ticks at the linked axis minimum and side 2 at its maximum, so linkedAxis
        // must be set for those sides.
        int origin = side == 1 ? this.linkedAxis.toPixel(this.linkedAxis.getMinValue()) : side == 2 ? this.linkedAxis.toPixel(this.linkedAxis.getMaxValue()) : getOriginPosition();
        int lineAttribute2 = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70);
        int lineStyle = CommonKit.getLineStyle(this.chart.document, this.chart.chartIndex);
        int lineWeight = CommonKit.getLineWeight(this.chart.document, this.chart.chartIndex);
        int lineKind = CommonKit.read(this.chart.document, 268435487, lineAttribute2, -155);
        ChartColors.getFontMetrics(getPixelSize(true), this.chart.document);
        // gridMask is built only by the multi-line layout in layoutCells and is reset to null by
        // prepareData, so this method needs that layout to have run.
        int rowCount = this.gridMask.length;
        int columnCount = this.gridMask[0].length;
        int lastRow = rowCount - 1;
        for (int column = 0; column < columnCount; column++) {
            int emptyRows = 0;
            int offset = 0;
            // Counts the marked levels from the last row upward and stops at the first unmarked
            // one; row 0 is never counted.
            for (int row = rowCount - 1; row >= 1; row--) {
                if (this.gridMask[row][column] == 1) {
                    emptyRows++;
                } else {
                    row = 0;
                }
            }
            // Ticks sit at whole values from minValue, one per column; the local copy leaves the
            // field unchanged.
            int pixel = toPixel(minValue);
            minValue += 1.0d;
            // a tick between empty cells ends at the label of the first filled level
            if (emptyRows > 0 && this.items != null) {
                switch (this.direction) {
                    case 1:
                        // Labels were added level by level from the last row, columnCount per
                        // level, so a multiple of columnCount addresses the first label of a level
                        // when every level is full.
                        if (this.items.size() > (emptyRows - 1) * columnCount && this.items.get((emptyRows - 1) * columnCount) != null) {
                            offset = ((TextLabel) this.items.get((emptyRows - 1) * columnCount)).getHeight();
                        }
                        break;
                    case 3:
                        if (this.items.size() > emptyRows * columnCount && this.items.get(emptyRows * columnCount) != null) {
                            offset = ((TextLabel) this.items.get(emptyRows * columnCount)).getY();
                        }
                        break;
                    case 4:
                        if (this.items.size() > (emptyRows - 1) * columnCount && this.items.get((emptyRows - 1) * columnCount) != null) {
                            offset = ((TextLabel) this.items.get((emptyRows - 1) * columnCount)).getWidth();
                        }
                        break;
                    case 5:
                        if (this.items.size() > emptyRows * columnCount && this.items.get(emptyRows * columnCount) != null) {
                            offset = ((TextLabel) this.items.get(emptyRows * columnCount)).getX();
                        }
                        break;
                    default:
                        break;
                }
            }
            int end;
            switch (this.direction) {
                case 1:
                case 4:
                    // Directions 1 and 4 draw away from the origin in the positive direction, the
                    // others in the negative; the offset pulls the end back to the label of the
                    // first filled level.
                    end = ((origin + this.count3) + this.gap2) - offset;
                    break;
                default:
                    end = ((origin - this.count3) - this.gap2) + offset;
                    break;
            }
            if (isVertical()) {
                // An end past the chart edge, counting the handle size, is moved 3 pixels inside
                // it.
                if (end + handleWidth < left) {
                    end = left + 3;
                } else if (end + handleWidth > right) {
                    end = (right - 3) - handleWidth;
                }
                // A lineKind of exactly 1 draws nothing.
                if (lineKind < 1) {
                    ChartColors.drawLine(graphics, origin, pixel, end, pixel, lineScaleX, lineScaleY, color, lineStyle, lineWeight, 6);
                } else if (lineKind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, lineAttribute2, graphics, origin, pixel, end, pixel, forPrint, color, lineScaleX, lineScaleY);
                }
            } else {
                if (end + handleHeight < top) {
                    end = top + 3;
                } else if (end + handleHeight > bottom) {
                    end = (bottom - 3) - handleHeight;
                }
                if (lineKind < 1) {
                    ChartColors.drawLine(graphics, pixel, origin, pixel, end, lineScaleX, lineScaleY, color, lineStyle, lineWeight, 6);
                } else if (lineKind > 1) {
                    ChartColors.drawStyledLine(this.chart.document, lineAttribute2, graphics, pixel, origin, pixel, end, forPrint, color, lineScaleX, lineScaleY);
                }
            }
        }
        double nextValue = minValue + 1.0d;
        // After the columns, one more full-length tick closes the last column at minValue +
        // columnCount.
        int lastPixel = toPixel(minValue);
        int lastEnd;
        switch (this.direction) {
            case 1:
            case 4:
                lastEnd = origin + this.count3 + this.gap2;
                break;
            default:
                lastEnd = (origin - this.count3) - this.gap2;
                break;
        }
        if (isVertical()) {
            if (lastEnd + handleWidth < left) {
                lastEnd = left + 3;
            } else if (lastEnd + handleWidth > right) {
                lastEnd = (right - 3) - handleWidth;
            }
            if (lineKind < 1) {
                ChartColors.drawLine(graphics, origin, lastPixel, lastEnd, lastPixel, lineScaleX, lineScaleY, color, lineStyle, lineWeight, 6);
            } else if (lineKind > 1) {
                ChartColors.drawStyledLine(this.chart.document, lineAttribute2, graphics, origin, lastPixel, lastEnd, lastPixel, forPrint, color, lineScaleX, lineScaleY);
            }
        } else {
            if (lastEnd + handleHeight < top) {
                lastEnd = top + 3;
            } else if (lastEnd + handleHeight > bottom) {
                lastEnd = (bottom - 3) - handleHeight;
            }
            if (lineKind < 1) {
                ChartColors.drawLine(graphics, lastPixel, origin, lastPixel, lastEnd, lineScaleX, lineScaleY, color, lineStyle, lineWeight, 6);
            } else if (lineKind > 1) {
                ChartColors.drawStyledLine(this.chart.document, lineAttribute2, graphics, lastPixel, origin, lastPixel, lastEnd, forPrint, color, lineScaleX, lineScaleY);
            }
        }
        // The scale is undone only when it was applied, leaving the caller's transform as it was;
        // the stroke is restored as well.
        if (rescale) {
            graphics2D.scale(factor, factor);
        }
        graphics2D.setStroke(stroke);
    }

    protected boolean hasOption() {
        return CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -256) == 1;
    }

    public double getBaseLength() {
        int mode = getMode();
        // Modes 0 and 3 read attribute 29, mode 1 uses baseValue, and the rest use getStep2.
        return (mode == 0 || mode == 3) ? CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136) : mode == 1 ? this.baseValue : getStep2();
    }

    public double getStepLength() {
        int mode = getMode();
        // In modes 0 and 3 the step is a fifth of the base, so 10 gives 2; in mode 1, bit 3 of the
        // attribute selects baseValue / 5 over the stored value 138.
        return (mode == 0 || mode == 3) ? CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136) / 5.0d : mode == 1 ? ((CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140) >> 3) & 1) == 1 ? this.baseValue / 5.0d : CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138) : getStep2();
    }

    private void layoutRows(String[][] fallbackTexts, String[][] texts) {
        int rowCount = texts.length;
        int firstRowLength = texts[0].length;
        // Same column limit as in layoutColumns: the smaller of the first row's length and (int)
        // maxValue + 1.
        int columnCount = ((firstRowLength - 1) * 1) + 0 > ((int) this.maxValue) ? ((int) this.maxValue) + 1 : firstRowLength;
        StringBuffer buffer = ChartColors.sharedBuffer;
        // The column advances by majorStep truncated to int, so majorStep must be at least 1.0 or
        // the loop never moves on.
        for (int column = 0; column < columnCount; column = (int) (column + this.majorStep)) {
            buffer.setLength(0);
            for (int row = 0; row < rowCount; row++) {
                // Empty cells are skipped; the others are stacked top row first, one per line.
                if (texts[row][column] != null && texts[row][column].length() > 0) {
                    buffer.append(texts[row][column]);
                    if (row < rowCount - 1) {
                        buffer.append('\n');
                    }
                }
            }
            TextLabel textLabel = new TextLabel();
            textLabel.setAngle(column);
            String text = buffer.toString();
            if (text != null && !text.endsWith("\r") && !text.endsWith("\n")) {
                text = text.concat("\n");
            }
            textLabel.setText(text);
            textLabel.setOwner(this);
            this.items.addElement(textLabel);
        }
    }

    protected boolean containsPoint(Point point) {
        float scale = this.chart.getScale();
        float rotationAngle = this.chart.getRotationAngle();
        int size = this.items.size();
        Rectangle rectangle = ChartColors.sharedRect;
        for (int i = 0; i < size; i++) {
            TextLabel textLabel = (TextLabel) this.items.elementAt(i);
            // Horizontal values are scaled by getScale and vertical ones by getRotationAngle; the
            // first label holding the point ends the search.
            rectangle.setBounds((int) (textLabel.getX() * scale), (int) (textLabel.getY() * rotationAngle), (int) (textLabel.getWidth() * scale), (int) (textLabel.getHeight() * rotationAngle));
            if (rectangle.contains(point)) {
                return true;
            }
        }
        return false;
    }

    public int getRowSpacing() {
        return this.originX;
    }

    public boolean isAtEnd() {
        // True when there is no range, the range is empty, or its end lies within one major step
        // of maxValue: with maxValue 10 and majorStep 2, any end above 8.
        return this.bounds == null || this.bounds.end == this.bounds.start || this.bounds.end > this.maxValue - this.majorStep;
    }

    @Override
    public boolean isChecked() {
        int fillMode = this.chart.getFillMode();
        // Mode 0 is checked at fill mode 6 and mode 1 at fill mode 5; other modes never are.
        return (this.mode == 0 && fillMode == 6) || (this.mode == 1 && fillMode == 5);
    }

    @Override
    public void setChecked(boolean checked) {
        // Checking writes the width for the mode (6 for mode 0, 5 for mode 1); unchecking writes
        // -1 for every mode, and the handle size is reset in both cases.
        if (checked) {
            if (this.mode == 0) {
                this.chart.setStrokeWidth(6);
            } else if (this.mode == 1) {
                this.chart.setStrokeWidth(5);
            }
        } else {
            this.chart.setStrokeWidth(-1);
        }
        this.chart.setHandleSize(0);
    }

    @Override
    public int getCodeA() {
        boolean active = false;
        // Active means: in mode 4, the value axis is inactive and this axis is on side 1;
        // otherwise, the axis is horizontal and has an active parent.
        if (isAvailable()) {
            if (this.mode == 4) {
                AxisDescriptor valueAxis = this.chart.getAuxHandles().getAxis(0);
                active = valueAxis != null && !valueAxis.isActive() && getSide() == 1;
            } else {
                active = !isVertical() && this.mode != 4 && this.parent != null && this.parent.isActive();
            }
        }
        // Bit 4 gives 0 and bit 7 gives 3; bit 5 gives 1, or 2 when active; bit 6 or no bit gives
        // 2, or 1 when active.
        int attribute = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        // bits 4 to 7 of the attribute hold the selected code
        return CommonKit.isBitSet(attribute, 4) ? 0 : CommonKit.isBitSet(attribute, 5) ? active ? 2 : 1 : CommonKit.isBitSet(attribute, 7) ? 3 : active ? 1 : 2;
    }

    @Override
    public void setCodeA(int code) {
        // Codes outside 0 to 3 are ignored; otherwise the chosen bit is set and the other three
        // cleared, so exactly one of bits 4 to 7 stays set.
        if (code < 0 || code > 3) {
            return;
        }
        CommonKit.setSubValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189, CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189), code == 0, 4), code == 1, 5), code == 2, 6), code == 3, 7));
    }

    @Override
    public int getCodeB() {
        boolean active = false;
        if (isAvailable()) {
            if (this.mode == 4) {
                AxisDescriptor valueAxis = this.chart.getAuxHandles().getAxis(0);
                active = valueAxis != null && !valueAxis.isActive() && getSide() == 1;
            } else {
                active = !isVertical() && this.mode != 4 && this.parent != null && this.parent.isActive();
            }
        }
        // Bit 8 gives 0 and bit 11 gives 3; bit 9 gives 1, or 2 when active; bit 10 or no bit
        // gives 2, or 1 when active.
        int attribute = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        // bits 8 to 11 of the attribute hold the selected code
        return CommonKit.isBitSet(attribute, 8) ? 0 : CommonKit.isBitSet(attribute, 9) ? active ? 2 : 1 : CommonKit.isBitSet(attribute, 11) ? 3 : active ? 1 : 2;
    }

    @Override
    public void setCodeB(int code) {
        // Codes outside 0 to 3 are ignored; otherwise the chosen bit is set and the other three
        // cleared, so exactly one of bits 8 to 11 stays set.
        if (code < 0 || code > 3) {
            return;
        }
        CommonKit.setSubValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189, CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189), code == 0, 8), code == 1, 9), code == 2, 10), code == 3, 11));
    }

    @Override
    public void setTickLabelPosition(int mode) {
        if (mode < 0 || mode > 3) {
            return;
        }
        // The parameter shadows the axis mode field; this.mode still selects the axis, and the
        // local flags shadow the field of the same name.
        int flags = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        // Bits 12 to 15 form a one-of-four choice: exactly one ends up set for a position from 0
        // to 3.
        flags = CommonKit.setBit(flags, mode == 0, 12);
        flags = CommonKit.setBit(flags, mode == 1, 13);
        flags = CommonKit.setBit(flags, mode == 2, 14);
        flags = CommonKit.setBit(flags, mode == 3, 15);
        CommonKit.setSubValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189, flags);
        // Unlike setTickLabels, this marks the chart modified and recomputes layout because label
        // position changes the plot area.
        CommonKit.setModified(this.chart.document, this.chart.chartIndex, true);
        this.chart.markDirty();
    }

    @Override
    public TickLabelFormat getTickLabels() {
        // The same TickLabelStyle instance is returned on every call and refilled from the document
        // each time, so callers share it and a held reference changes on the next call.
        if (this.labelStyle == null) {
            this.labelStyle = new TickLabelStyle();
        }
        this.labelStyle.setAutoRotation(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -149) == 1);
        this.labelStyle.setRotation(this.getLabelRotation());
        this.labelStyle.setAlignment(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -148));
        this.labelStyle.setDisplayValue(this.getDisplayValue());
        this.labelStyle.setStartValue(this.getStartValue());
        return this.labelStyle;
    }

    @Override
    public void setTickLabels(TickLabelFormat labelStyle) {
        // Writes the stored label settings only; unlike setTickLabelPosition it neither marks the
        // chart modified nor recomputes layout.
        if (labelStyle == null) {
            return;
        }
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -149, labelStyle.isAutoRotation() ? 1 : 0);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -255, labelStyle.getRotation());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -148, labelStyle.getAlignment());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -259, labelStyle.getDisplayValue());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -258, labelStyle.getStartValue());
    }

    @Override
    public int getOrientation() {
        int type = this.getTickLabels().getRotation();
        return type;
    }

    @Override
    public void setOrientation(int angle) {
        TickLabelFormat labelStyle = this.getTickLabels();
        // This value turns auto-rotation on and resets the stored angle to 0, returning before any
        // explicit angle is written.
        if (angle == -4105) {
            CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -149, 1);
            CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -255, 0);
            return;
        }
        // -4170 and -4166 both become -90, -4128 becomes 0 and -4171 becomes 90; any other value
        // is taken as an angle in degrees as given.
        if (angle == -4170) {
            angle = -90;
        } else if (angle == -4128) {
            angle = 0;
        } else if (angle == -4171) {
            angle = 90;
        } else if (angle == -4166) {
            angle = -90;
        }
        labelStyle.setRotation(angle);
        // An explicit angle always turns auto-rotation off.
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -149, 0);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -255, labelStyle.getRotation());
    }

    @Override
    public void setMinimumAuto(boolean automatic) {
        // Bit 0 of sub-entry -140 marks the minimum as automatic; the word is read, changed and
        // stored back so the other bits survive.
        int actions = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29);
        int minFlags = CommonKit.read(this.chart.document, 268435489, actions, -140);
        minFlags = CommonKit.setBit(minFlags, automatic, 0);
        actions = CommonKit.setStyleAttr(this.chart.document, 268435489, actions, -140, minFlags);
        CommonKit.setSubValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, actions);
        // Switching to a fixed minimum stores the cached minValue as the bound, and does so after
        // the flag is written.
        if (!automatic) {
            CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 135, this.minValue);
            this.loadAxisSettings();
        }
    }

    @Override
    public void setMaximumAuto(boolean automatic) {
        int actions = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29);
        int maxFlags = CommonKit.read(this.chart.document, 268435489, actions, -140);
        maxFlags = CommonKit.setBit(maxFlags, automatic, 1);
        actions = CommonKit.setStyleAttr(this.chart.document, 268435489, actions, -140, maxFlags);
        CommonKit.setSubValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, actions);
        // Switching to a fixed maximum stores the cached maxValue as the bound, after bit 1 is
        // written.
        if (!automatic) {
            CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 136, this.maxValue);
            this.loadAxisSettings();
        }
    }

    @Override
    public int getDisplayUnit() {
        // A fresh AdjustableSettings is built on every call, so no display-unit state is kept on
        // this object.
        AdjustableSettings adjustableSettings = new AdjustableSettings(this.chart.document, this.chart.chartIndex, this.mode, this);
        int level = adjustableSettings.getUnitLevel();
        // Levels 1 to 9 map to -2 to -10, that is -(level + 1); level 0 or any other level reads
        // back as -4142.
        int result = -4142;
        switch (level) {
            case 1:
                result = -2; break;
            case 2:
                result = -3; break;
            case 3:
                result = -4; break;
            case 4:
                result = -5; break;
            case 5:
                result = -6; break;
            case 6:
                result = -7; break;
            case 7:
                result = -8; break;
            case 8:
                result = -9; break;
            case 9:
                result = -10; break;
            default:
        }
        return result;
    }

    @Override
    public void setDisplayUnit(int type) {
        // Inverse of getDisplayUnit; an unknown type, including -4142, stores level 0.
        int level = 0;
        switch (type) {
            case -2:
                level = 1; break;
            case -3:
                level = 2; break;
            case -4:
                level = 3; break;
            case -5:
                level = 4; break;
            case -6:
                level = 5; break;
            case -7:
                level = 6; break;
            case -8:
                level = 7; break;
            case -9:
                level = 8; break;
            case -10:
                level = 9; break;
            default:
        }
        AdjustableSettings adjustableSettings = new AdjustableSettings(this.chart.document, this.chart.chartIndex, this.mode, this);
        adjustableSettings.setUnitLevel(level);
    }

    @Override
    public boolean hasDisplayUnitLabel() {
        AdjustableSettings adjustableSettings = new AdjustableSettings(this.chart.document, this.chart.chartIndex, this.mode, this);
        return adjustableSettings.hasDisplayUnitLabel();
    }

    @Override
    public void setHasDisplayUnitLabel(boolean minor) {
        AdjustableSettings adjustableSettings = new AdjustableSettings(this.chart.document, this.chart.chartIndex, this.mode, this);
        adjustableSettings.setHasDisplayUnitLabel(minor);
    }

    @Override
    public void setScale(AxisScale tickAttr) {
        if (tickAttr == null) {
            return;
        }
        // Starting from the stored word keeps every bit above 8, such as the scale-visible bit 12,
        // while bits 0 to 8 are replaced one at a time.
        int tooltype = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isMinimumAuto(), 0);
        // Each store already holds all earlier bits, so the word is only ever partly updated,
        // never rolled back.
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isMaximumAuto(), 1);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isMajorUnitAuto(), 2);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isMinorUnitAuto(), 3);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isCrossesAtAuto(), 4);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isLogarithmic(), 5);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isReversed(), 6);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isCrossesAtMaximum(), 7);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isBetweenCategories(), 8);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 135, tickAttr.getMinimum());
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 136, tickAttr.getMaximum());
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 137, tickAttr.getMajorUnit());
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138, tickAttr.getMinorUnit());
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 139, tickAttr.getCrossesAt());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -139, tickAttr.getTickLabelSpacing());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -138, tickAttr.getDisplayUnit());
        CommonKit.setSubAttrLong(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -137, tickAttr.getLogBase());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136, tickAttr.getTickMarkSpacing());
        // The display-unit label is written only for axis modes 0 and 1, only for an index from 1
        // up to labels.length - 1; 0 or an out-of-range index leaves any existing label untouched.
        int legendPos = tickAttr.getDisplayUnit();
        // the two primary axes get a text label naming their display unit
        if (legendPos > 0 && (this.mode == 0 || this.mode == 1)) {
            String[] units = DisplayUnits.labels;
            if (legendPos < units.length) {
                int docId = CommonKit.read(this.chart.document, this.chart.chartIndex, 196608, 10);
                // A font handle of -1 means none is set on the chart object, so the document
                // default is used instead.
                if (docId == -1) {
                    docId = CommonKit.getDefaultAttr(this.chart.document);
                }
                TextLeaf leaf = new TextLeaf(docId, units[legendPos].concat("\n").toCharArray(), this.chart.document);
                // Mode 0 writes its label into slot 5 and mode 1 into slot 6; the label text
                // always ends with a newline.
                BinderImpl.setObjectValue(this.chart.document, this.chart.chartIndex, 786432,
                        this.mode == 0 ? 5 : 6, leaf);
            }
        }
    }

    @Override
    public AxisTitleFormat getTitleFormat() {
        if (this.gridStyle == null) {
            this.gridStyle = new TextStyle();
        }
        int gridAttrs1 = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 25);
        int gridAttrs2 = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);
        this.gridStyle.setIndex(CommonKit.read(this.chart.document, 268435485, gridAttrs1, -260));
        this.gridStyle.setTitle(CommonKit.getAttrString(this.chart.document, 268435485, gridAttrs1, 124));
        // Bit 4 of entry -190 holds the checked state; bit 1 holds automatic text colour and bit 6
        // the border, so all three writers must keep the other bits.
        this.gridStyle.setChecked(CommonKit.isBitSet(gridAttrs2, 4));
        return this.gridStyle;
    }

    @Override
    public void setTitleFormat(AxisTitleFormat gridAttr) {
        if (gridAttr == null) {
            return;
        }
        int gridAttrs2 = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);
        gridAttrs2 = CommonKit.setBit(gridAttrs2, gridAttr.isChecked(), 4);
        CommonKit.setSubValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190, gridAttrs2);
        // Entry 25 is read back only after the index has been stored through it, so the title is
        // set on the entry that already carries the new index rather than on the value read
        // earlier.
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 25, -260, gridAttr.getIndex());
        int gridAttrs1 = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 25);
        gridAttrs1 = CommonKit.setStyleObject(this.chart.document, 268435485, gridAttrs1, 124, gridAttr.getTitle());
        CommonKit.setSubValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, 25, gridAttrs1);
    }

    @Override
    public FontAttributes getFont() {
        int fontHandle = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 10);
        // -1 means no font is set on the axis, so the document default font is used.
        if (fontHandle == -1) {
            fontHandle = CommonKit.getDefaultAttr(this.chart.document);
        }
        FontAttributes fontStyle = StyleUtil.createDefaultStyle(fontHandle, this.chart.document.getBinder().getFontTable());
        return fontStyle;
    }

    @Override
    public void setFont(FontAttributes fontStyle) {
        // Only a CharacterStyle can be converted to a font handle; any other FontAttributes,
        // including null, is ignored.
        if (!(fontStyle instanceof CharacterStyle)) {
            return;
        }
        int fontHandle = StyleUtil.measureText((CharacterStyle)fontStyle, this.chart.document.getBinder().getFontTable());
        CommonKit.setSubValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, 10, fontHandle);
    }

    @Override
    public LineFormat getAxisLine() {
        // Entry 70 holds the axis line, 71 the major gridlines and 82 the minor gridlines, each
        // with the same sub-entries for transparency, width, style and colour.
        if (this.axisPaint == null) {
            this.axisPaint = new LineStyle();
        }
        this.axisPaint.setTransparency(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -155));
        this.axisPaint.setLineWidth(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -154));
        this.axisPaint.setLineStyle(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -153));
        this.axisPaint.setColor(game.commonkit.ColorUtil.toColor(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -151)));
        return this.axisPaint;
    }

    @Override
    public void setAxisLine(LineFormat lineAttr) {
        if (lineAttr == null) {
            return;
        }
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -155, lineAttr.getTransparency());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -154, lineAttr.getLineWidth());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -153, lineAttr.getLineStyle());
        // The colour is stored as its packed RGB int, so lineAttr.getColor() must not be null.
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -151, lineAttr.getColor().getRGB());
    }

    @Override
    public void setHasMajorGridlines(boolean majorOn) {
        if (majorOn) {
            // Only one chart element is active at a time, so turning gridlines on for one axis
            // replaces whatever was active; modes other than 0 and 1 change nothing but still
            // refresh.
            if (this.mode == 0) {
                this.chart.setEditMode(11);
            } else if (this.mode == 1) {
                this.chart.setEditMode(10);
            }
        } else {
            // Turning off clears the active element even when it belongs to another axis or
            // another element type.
            this.chart.setEditMode(-1);
        }
        this.chart.refreshView(0);
    }

    @Override
    public void setHasMinorGridlines(boolean minorOn) {
        if (minorOn) {
            if (this.mode == 0) {
                this.chart.setEditMode(31);
            } else if (this.mode == 1) {
                this.chart.setEditMode(30);
            }
        } else {
            this.chart.setEditMode(-1);
        }
        this.chart.refreshView(0);
    }

    @Override
    public boolean hasMajorGridlines() {
        boolean state = false;
        int currentState = this.chart.getEditState();
        // Reflects only the chart's active element, so axes other than mode 0 and 1 always report
        // false.
        if ((this.mode == 0 && currentState == 11) || (this.mode == 1 && currentState == 10)) {
            state = true;
        }
        return state;
    }

    @Override
    public void setAutoTextColor(boolean autoColor) {
        int gridAttrs2 = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);
        gridAttrs2 = CommonKit.setBit(gridAttrs2, autoColor, 1);
        CommonKit.setSubValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190, gridAttrs2);
    }

    @Override
    public void setShowBorder(boolean border) {
        int gridAttrs2 = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);
        gridAttrs2 = CommonKit.setBit(gridAttrs2, border, 6);
        CommonKit.setSubValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190, gridAttrs2);
    }

    @Override
    public LineFormat getMajorGridlineFormat() {
        if (this.brushB == null) {
            this.brushB = new LineStyle();
        }
        this.brushB.setTransparency(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -155));
        this.brushB.setLineWidth(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -154));
        this.brushB.setLineStyle(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -153));
        this.brushB.setColor(game.commonkit.ColorUtil.toColor(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -151)));
        return this.brushB;
    }

    @Override
    public LineFormat getMinorGridlineFormat() {
        if (this.brushC == null) {
            this.brushC = new LineStyle();
        }
        this.brushC.setTransparency(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -155));
        this.brushC.setLineWidth(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -154));
        this.brushC.setLineStyle(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -153));
        this.brushC.setColor(game.commonkit.ColorUtil.toColor(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -151)));
        return this.brushC;
    }

    @Override
    public void setMajorGridlineFormat(LineFormat lineAttr) {
        if (lineAttr == null) {
            return;
        }
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -155, lineAttr.getTransparency());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -154, lineAttr.getLineWidth());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -153, lineAttr.getLineStyle());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -151, lineAttr.getColor().getRGB());
    }

    @Override
    public void setMinorGridlineFormat(LineFormat lineAttr) {
        if (lineAttr == null) {
            return;
        }
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -155, lineAttr.getTransparency());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -154, lineAttr.getLineWidth());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -153, lineAttr.getLineStyle());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -151, lineAttr.getColor().getRGB());
    }

    @Override
    public void setCrosses(int position) {
        // Positions outside 0 to 2 and axes whose mode is neither 0 nor 2 are ignored without any
        // write.
        if (position < 0 || position > 2) {
            return;
        }
        int axisType = this.getMode();
        if (axisType != 0 && axisType != 2) {
            return;
        }
        int flags = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        // Position 0 is bit 16 alone; positions 1 and 2 clear bit 16 and set exactly one of bits 0
        // to 3, bit 3 for 1 and bit 2 for 2.
        if (position == 0) {
            flags = CommonKit.setBit(flags, true, 16);
        } else {
            flags = CommonKit.setBit(flags, false, 16);
            if (position == 1) {
                for (int index = 0; index < 4; index++) {
                    if (index == 3) {
                        flags = CommonKit.setBit(flags, true, index);
                    } else {
                        flags = CommonKit.setBit(flags, false, index);
                    }
                }
            } else {
                for (int index = 0; index < 4; index++) {
                    if (index == 2) {
                        flags = CommonKit.setBit(flags, true, index);
                    } else {
                        flags = CommonKit.setBit(flags, false, index);
                    }
                }
            }
        }
        CommonKit.setSubValue(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189, flags);
        CommonKit.setModified(this.chart.document, this.chart.chartIndex, true);
    }

    @Override
    public int getCrosses() {
        int flags = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        int mappedPos = 0;
        // Bit 16 wins over bits 2 and 3; with none of them set the result is 0, the same as an
        // explicit position 0.
        if (((flags >> 16) & 1) == 1) {
            mappedPos = 0;
        } else if (((flags >> 2) & 1) == 1) {
            mappedPos = 2;
        } else if (((flags >> 3) & 1) == 1) {
            mappedPos = 1;
        }
        return mappedPos;
    }

    public boolean isLayoutEnabled() {
        int[] attrCodes = ChartUtil.collectSortedIds(this.chart.document, this.chart.chartIndex, 0, false);
        // collectSortedIds must return at least one id, otherwise indexing element 0 throws; only
        // a stored value of exactly 1 counts as enabled.
        return CommonKit.read(this.chart.document, this.chart.chartIndex, 655360, attrCodes[0], -180) == 1;
    }

    @Override
    public void setUnitType(int type) {
        // Only stores the value; nothing shown here reads it back.
        this.unitType = type;
    }

    @Override
    public boolean isScaleVisible() {
        // Bit 12 of -140 holds scale visibility, apart from the scale bits 0 to 8 set by setScale.
        boolean state = CommonKit.isBitSet(CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140), 12);
        return state;
    }

    @Override
    public void setScaleVisible(boolean show) {
        int flags = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140);
        flags = CommonKit.setBit(flags, show, 12);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, flags);
    }

    public  int adjustX(int x) {
        // A vertical axis shifts x by its origin position and y by originY; a horizontal axis
        // swaps the two. For example, a vertical axis with origin position 40 maps adjustX(10) to
        // 50.
        return x + (this.isVertical() ? this.getOriginPosition() : this.originX);
    }

    public  int adjustY(int y) {
        return y + (this.isVertical() ? this.originY : this.getOriginPosition());
    }

    /**
     * Mode 0 reports the tick-mark spacing from sub-entry -136; every other mode reports
     * baseValue.
     */
    public double getCurrentValue() {
        return this.getMode() == 0
                ? CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136)
                : this.baseValue;
    }

    public double getScaledValue() {
        if (this.getMode() == 0) {
            return CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136);
        }
        double value = this.baseValue;
        // an automatic minor unit is a fifth of the major unit
        if (((CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140) >> 3) & 1) == 1) {
            value /= 5.0;
        } else {
            value = CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138);
        }
        return value;
    }

    public int getBorderIndex() {
        int flags = CommonKit.read(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        // Bits 4, 5 and 6 are tested in that order and the first set one wins, so flags with bits
        // 5 and 6 both set give 5; with none set the index is 7.
        int borderIndex = 7;
        if (CommonKit.isBitSet(flags, 4)) {
            borderIndex = 4;
        } else if (CommonKit.isBitSet(flags, 5)) {
            borderIndex = 5;
        } else if (CommonKit.isBitSet(flags, 6)) {
            borderIndex = 6;
        }
        return borderIndex;
    }

	/**
	 * 返回次刻度类型.
	 */
	public int getSubTickType() {
		// Flags 8, 9 and 10 are tested in that order, so the first one set wins; 11 is returned
		// when none of them is set.
		int tyeo = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, -189);
		if (CommonKit.isBitSet(tyeo, 8)) {
			return 8;
		}
		if (CommonKit.isBitSet(tyeo, 9)) {
			return 9;
		}
		if (CommonKit.isBitSet(tyeo, 10)) {
			return 10;
		}
		return 11;
	}

	public double getDegree() {
		int udf = 0;
		int idx = 26;
		// When the auto flag is 1 the computed count2 is used instead of the stored angle; either
		// way an int in degrees is returned as a double.
		int autoFlag = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, idx, -149);
		if (autoFlag == 1) {
			udf = count2;
		} else {
			udf = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, idx, -255);
		}
		return udf;
	}

	public boolean hasOtherAxis(int a, int c) {
		// False when there is no parent, the parent's axis line is hidden, or the parent's style
		// map is null, which happens when its line type is 1.
		if (parent == null || !parent.isAxisLineVisible() || parent.getAxisLineStyle(a, c) == null) {
			return false;
		}
		return true;
	}

	/**
	 * 获取主网格线的显示样式
	 */
	public HashMap getPrimaryGridLine(int cIdx, int tag) {
		int idx = 71;
		HashMap map = null;
		int lineType = -1;
		float width = 0;
		Color color = null;
		// Line type 1 means no line and yields a null map; 2 reads the explicit pattern, color and
		// width; any other value falls back to a solid 1.0 line.
		int cs = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, idx);
		int lt = CommonKit.read(chart.document, 268435487, cs, -155);
		switch (lt) {
		case 1:
			break;
		case 2:
			lineType = CommonKit.read(chart.document, 268435487, cs, -154);// 线型
			color = ChartColors.getLineColor(chart.document, -1, cs, lt);// 颜色
			width = ChartColors.getLineWidth(chart.document, -1, cs);// 宽度
			break;
		default:
			lineType = 0;
			width = 1.0f;
			// A positive color index takes color and width from its entry; otherwise the color is
			// grey 158,158,158 when tag is at least 0, and black when tag is negative.
			if (cIdx > 0) {
				color = (Color) BitFields.getBorderColor(cIdx, 11);// 颜色
				width = ChartColors.toLineWidth(BitFields.getWidthCode(cIdx, 11), 1.0f);// 宽度
				break;
			}
			if (tag >= 0) {
				color = game.commonkit.ColorUtil.getColor(158, 158, 158);
			}
			if (color == null) {
				color = Color.black;
			}
			break;
		}
		if (color != null) {
			map = new HashMap();
			map.put("pattern", lineType);
			// Only RGB is exported, so any alpha in the color is dropped.
			map.put("color", new int[] { color.getRed(), color.getGreen(), color.getBlue() });
			map.put("width", width);// 宽度
		}
		return map;
	}

	/**
	 * 获取次网格线的显示样式
	 */
	public HashMap getSubGridLine(int cIdx, int tag) {
		int idx = 82;
		HashMap map = null;
		int lineType = -1;
		float width = 0;
		Color color = null;
		int cs = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, idx);
		int lt = CommonKit.read(chart.document, 268435487, cs, -155);
		switch (lt) {
		case 1:
			break;
		case 2:
			lineType = CommonKit.read(chart.document, 268435487, cs, -154);// 线型
			color = ChartColors.getLineColor(chart.document, -1, cs, lt);// 颜色
			width = ChartColors.getLineWidth(chart.document, -1, cs);// 宽度
			break;
		default:
			lineType = 0;
			width = 1.0f;
			if (cIdx > 0) {
				color = (Color) BitFields.getBorderColor(cIdx, 31);// 颜色
				width = ChartColors.toLineWidth(BitFields.getWidthCode(cIdx, 31), 1.0f);// 宽度
				break;
			}
			if (tag >= 0) {
				color = game.commonkit.ColorUtil.getColor(158, 158, 158);
			}
			if (color == null) {
				color = Color.black;
			}
			break;
		}
		if (color != null) {
			map = new HashMap();
			map.put("pattern", lineType);
			map.put("color", new int[] { color.getRed(), color.getGreen(), color.getBlue() });
			map.put("width", width);// 宽度
		}
		return map;
	}

	/**
	 * 获取该轴轴线的样式
	 */
	public HashMap getAxisLineStyle(int cIdx, int tag) {
		int idx = 70;
		HashMap map = null;
		int lineType = -1;
		float width = 0;
		Color color = null;
		int cs = CommonKit.read(chart.document, chart.chartIndex, 131072, mode, idx);
		int lt = CommonKit.read(chart.document, 268435487, cs, -155);
		switch (lt) {
		case 1:
			break;
		case 2:
			lineType = CommonKit.read(chart.document, 268435487, cs, -154);// 线型
			color = ChartColors.getLineColor(chart.document, -1, cs, lt, -1, -1, -1, -1);// 颜色
			width = ChartColors.getLineWidth(chart.document, -1, cs);// 宽度
			break;
		default:
			lineType = 0;
			width = 1.0f;
			// Modes 1 and 3 use entry 5 of the color index; all other modes use entry 6.
			int id = ((mode == 1) || (mode == 3)) ? 5 : 6;
			if (cIdx > 0) {
				color = BitFields.getBorderColor(cIdx, id);// 颜色
				width = ChartColors.toLineWidth(BitFields.getWidthCode(cIdx, id), 1.0f);// 宽度
				break;
			}
			if (tag >= 0) {
				color = game.commonkit.ColorUtil.getColor(158, 158, 158);
			}
			if (color == null) {
				color = Color.black;
			}
			break;
		}
		if (color != null) {
			map = new HashMap();
			map.put("pattern", lineType);
			map.put("color", new int[] { color.getRed(), color.getGreen(), color.getBlue() });
			map.put("width", width);// 宽度
		}
		return map;
	}

	public HashMap getLabelFont() {
		HashMap fontMap = new HashMap();
		// Degrees become negated radians, e.g. 45 gives about -0.785.
		fontMap.put("degree", (-1.0D) * this.getDegree() * Math.PI / 180);// 旋转角度
		int fz = computePixelSize(false, 1.0F);
		CompositeFontMetrics fontMetric = ChartColors.getFontMetrics(fz, chart.document);
		int h = fontMetric.getHeight();
		FamilyFont ff = (FamilyFont) fontMetric.getBaseFont();
		String fontName = ff.getName();// 字名称
		float fontSize = ff.getSize();// 字号
		int style = ff.getStyle();// 字型
		CharacterStyle b = StyleUtil.createStyledNode(fz, chart.document.getSettings().getStyles(), ChartDefaults.LABEL_STYLE);
		Color color = (b != null && b.getForeground() != null) ? b.getForeground() : Color.black;// 颜色
		fontMap.put("font_name", fontName);
		fontMap.put("font_size", fontSize);
		fontMap.put("font_style", style);
		fontMap.put("font_color", new int[] { color.getRed(), color.getGreen(), color.getBlue() });

		fontMap.put("font_height", h);

		return fontMap;
	}

	/**
	 * 获取当前坐标轴的渲染属性
	 */
	public HashMap getAxisProperties() {
		HashMap map = new HashMap();
		boolean isPriGridShow = true;// 主网格线
		boolean isSubGridShow = true;// 次网格线
		boolean isAxisShow = true;// 轴线
		boolean isTickShow = true;// 刻度
		boolean isLabelShow = true;// 数据标签
		boolean isLabelMuti = false;// 数据标签是否多层
		map.put("axisNo", mode + 1);
		// Pinned or locked axes draw no grid, axis line or ticks. A locked axis also hides its
		// labels when chart attribute 58 (modes 0 and 1) or 59 (other modes) is 0.
		if (isPinned() || isLocked()) {
			isPriGridShow = false;
			isSubGridShow = false;
			isAxisShow = false;
			isTickShow = false;
			if (isLocked()) {
				int index = 58;
				if (mode != 0 && mode != 1) {
					index = 59;
				}
				boolean isShow = CommonKit.read(chart.document, chart.chartIndex, 196608, index, -460) != 0;
				if (!isShow) {
					isLabelShow = false;
				}
			}
		}
		// Each later check only switches flags off, so their order does not change the result.
		if (!isPrimaryGridVisible()) {
			isPriGridShow = false;
		}
		if (!isSubGridVisible()) {
			isSubGridShow = false;
		}
		if (!isAxisLineVisible()) {
			isAxisShow = false;
			isTickShow = false;
		}
		/**
		 * X轴Y轴这两个坐标轴重合的情况，只显示其中一个坐标轴
		 */
		if ((mode == 2 || mode == 3) && isAligned() && chart.getAuxHandles().getSeriesGroup(0).chartType != 2) {
			isAxisShow = false;
			isTickShow = false;
			isLabelShow = false;
		}
		if (!isEditable()) {
			// 主网格线和次网格线不受影响
			isTickShow = false;
			isLabelShow = false;
		}
		// Labels need at least one item and a non-zero annotation mark.
		if (items == null || items.size() < 1 || getAnnotationMark() == 0) {// 是否显示标签
			isLabelShow = false;
		}

		// 是否显示多行数据标签
		if (isLabelShow && isMultiLine() && !isReversed()) {
			isLabelMuti = true;
		}
		int dstIndex = CommonKit.getTargetIndex(chart.document, chart.chartIndex);
		int cIdx = CommonKit.getColorIndex(chart.document, chart.chartIndex);
		HashMap styleMap = new HashMap();
		map.put("drawPriGridLine", isPriGridShow);
		if (isPriGridShow) {
			HashMap priLineMap = new HashMap();
			priLineMap.put("line", getPrimaryGridLine(cIdx, dstIndex));
			styleMap.put("primaryGrid", priLineMap);
		}

		map.put("drawSubGridLine", isSubGridShow);
		if (isSubGridShow) {
			HashMap subLineMap = new HashMap();
			subLineMap.put("line", getSubGridLine(cIdx, dstIndex));
			styleMap.put("subGrid", subLineMap);
		}

		map.put("drawAxisLine", isAxisShow);
		if (isAxisShow) {
			HashMap linemap = new HashMap();
			linemap.put("line", getAxisLineStyle(cIdx, dstIndex));
			styleMap.put("axisLine", linemap);
		}

		map.put("drawTickLine", isTickShow);

		map.put("drawAnnotation", isLabelShow);
		if (isLabelShow) {
			styleMap.put("label", getLabelFont());
		}
		map.put("style", styleMap);
		int originX = chart.getAuxHandles().getWidth3();
		int originY = chart.getAuxHandles().getHeight2();
		map.put("scale", scale);
		map.put("shift", offset);
		map.put("heightValue", getHeightValue());
		map.put("leftValue", getLeftValue());
		map.put("topValue", getTopValue());
		map.put("x", adjustX(originX));
		map.put("y", adjustY(originY));
		// A vertical axis reports its height as length, any other axis its width.
		map.put("length", isVertical() ? height : width);// 轴的长度
		map.put("isVertical", isVertical());
		map.put("annoMethod", getMode());
		map.put("primaryTickType", getBorderIndex());
		map.put("subTickType", getSubTickType());
		map.put("minValue", getMinValue());
		map.put("maxValue", getMaxValue());
		map.put("step", barWidth);
		map.put("primaryInc", getCurrentValue());
		map.put("subInc", getScaledValue());
		map.put("isLeftSide", canMoveBack());
		map.put("isTopSide", canCollapse());
		map.put("isStackText", hasOption());
		ArrayList labels = new ArrayList();
		// Every element of items must be a TextLabel, or this cast fails at run time. Label
		// positions are shifted by the plot area origin.
		for (TextLabel tlb : (Vector<TextLabel>) items) {
			HashMap textMap = new HashMap();
			textMap.put("x", originX + tlb.getX());
			textMap.put("y", originY + tlb.getY());
			textMap.put("width", tlb.getWidth());
			textMap.put("height", tlb.getHeight());
			textMap.put("text", tlb.getDisplayText());// 文字
			textMap.put("isShowRed", tlb.isHighlighted());
			labels.add(textMap);
		}
		map.put("labels", labels);
		map.put("tickLabelNum", stepCount);
		map.put("otherAxisVisible", hasOtherAxis(dstIndex, cIdx));
		map.put("otherAxisPos", getValue());
		map.put("isMultiLabel", isLabelMuti);
		if (isLabelMuti) {
			// labs[0] must exist, so at least one label level is required here.
			String[][] labs = (mode == 0 || mode == 1) ? chart.getPrimaryLabelLevels() : chart.getSecondaryLabelLevels();
			// 第一层标签的个数
			map.put("firstLabelsCount", labs[0].length);
			map.put("annotationMark", getAnnotationMark());
			// Each level after the first adds font height + tickSize / 2 (integer division) +
			// gap2. With height 16, tickSize 8 and gap2 2, three levels give 2 * 22 = 44, plus
			// baseOffset. The font metrics are computed again for this.
			map.put("multiLabelLineLength",
					((Integer) getLabelFont().get("font_height") + this.tickSize / 2 + this.gap2) * (labs.length - 1)
							+ baseOffset);
		}
		return map;
	}
}
