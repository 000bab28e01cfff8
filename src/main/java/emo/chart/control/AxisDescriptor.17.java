package emo.chart.control;

import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FamilyFont;

import app.attrs.StyleUtil;
import chart.render.BitFields;
import chart.render.ChartColors;
import chart.render.TextLabel;
import app.chart.style2.CharacterStyle;
import app.ui.chart.ChartDescribable;
import app.ui.chart.ChartDrawable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 坐标轴的描述，提供绘制坐标轴所需的属性.
 */
public class AxisDescriptor implements ChartDrawable, ChartDescribable {

	protected int extent = 1;

	protected boolean enabled4;

	private boolean dirty;

	private boolean autoFit;

	private int defaultFontSize = 14;

	private boolean autoScale2 = true;

	protected boolean reversed;

	public int mode;

	private int alignment = 1;

	public int lastSize;

	public int firstSize;

	public int count3;

	public int tickSize = 8;

	public double barWidth = 1.0d;

	private double minValue, scale = 1.0, offset;

	public double currentValue;

	private double accumulated;

	public AxisDescriptor parent;

	private int count2;

	public Vector items = new Vector();

	public DrawSurface chart;

	private String label;

	private int stepCount = 1;

	public int gap2;

	private int width, height;

	protected int baseOffset;

	/**
	 * 返回次刻度类型.
	 */
	public int getSubTickType() {
		// Flags 8, 9 and 10 are tested in that order, so the first one set wins; 11 is returned
		// when none of them is set.
		int tyeo = CommonKit.getAxisAttribute(chart.document, chart.chartIndex, 131072, mode, -189);
		if (CommonKit.hasFlag(tyeo, 8)) {
			return 8;
		}
		if (CommonKit.hasFlag(tyeo, 9)) {
			return 9;
		}
		if (CommonKit.hasFlag(tyeo, 10)) {
			return 10;
		}
		return 11;
	}

	public double getDegree() {
		int udf = 0;
		int idx = 26;
		// When the auto flag is 1 the computed count2 is used instead of the stored angle; either
		// way an int in degrees is returned as a double.
		int autoFlag = CommonKit.getAxisAttributeValue(chart.document, chart.chartIndex, 131072, mode, idx, -149);
		if (autoFlag == 1) {
			udf = count2;
		} else {
			udf = CommonKit.getAxisAttributeValue(chart.document, chart.chartIndex, 131072, mode, idx, -255);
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
		int cs = CommonKit.getAxisAttribute(chart.document, chart.chartIndex, 131072, mode, idx);
		int lt = CommonKit.getLineAttribute(chart.document, 268435487, cs, -155);
		switch (lt) {
		case 1:
			break;
		case 2:
			lineType = CommonKit.getLineAttribute(chart.document, 268435487, cs, -154);// 线型
			color = ChartColors.getLineColor(chart.document, -1, cs, lt);// 颜色
			width = ChartColors.getLineWidth(chart.document, -1, cs);// 宽度
			break;
		default:
			lineType = 0;
			width = 1.0f;
			// A positive color index takes color and width from its entry; otherwise the color is
			// grey 158,158,158 when tag is at least 0, and black when tag is negative.
			if (cIdx > 0) {
				color = (Color) BitFields.getProperty(cIdx, 11, null);// 颜色
				width = ChartColors.toLineWidth(BitFields.getWidthCode(cIdx, 11), 1.0f);// 宽度
				break;
			}
			if (tag >= 0) {
				color = ColorUtil.getColor(158, 158, 158);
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
		int cs = CommonKit.getAxisAttribute(chart.document, chart.chartIndex, 131072, mode, idx);
		int lt = CommonKit.getLineAttribute(chart.document, 268435487, cs, -155);
		switch (lt) {
		case 1:
			break;
		case 2:
			lineType = CommonKit.getLineAttribute(chart.document, 268435487, cs, -154);// 线型
			color = ChartColors.getLineColor(chart.document, -1, cs, lt);// 颜色
			width = ChartColors.getLineWidth(chart.document, -1, cs);// 宽度
			break;
		default:
			lineType = 0;
			width = 1.0f;
			if (cIdx > 0) {
				color = (Color) BitFields.getProperty(cIdx, 31, null);// 颜色
				width = ChartColors.toLineWidth(BitFields.getWidthCode(cIdx, 31), 1.0f);// 宽度
				break;
			}
			if (tag >= 0) {
				color = ColorUtil.getColor(158, 158, 158);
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
		int cs = CommonKit.getAxisAttribute(chart.document, chart.chartIndex, 131072, mode, idx);
		int lt = CommonKit.getLineAttribute(chart.document, 268435487, cs, -155);
		switch (lt) {
		case 1:
			break;
		case 2:
			lineType = CommonKit.getLineAttribute(chart.document, 268435487, cs, -154);// 线型
			color = ChartColors.getAxisLineColor(chart.document, -1, cs, lt, -1, -1, -1, -1);// 颜色
			width = ChartColors.getLineWidth(chart.document, -1, cs);// 宽度
			break;
		default:
			lineType = 0;
			width = 1.0f;
			// Modes 1 and 3 use entry 5 of the color index; all other modes use entry 6.
			int id = ((mode == 1) || (mode == 3)) ? 5 : 6;
			if (cIdx > 0) {
				color = BitFields.getAxisColor(cIdx, id);// 颜色
				width = ChartColors.toLineWidth(BitFields.getAxisWidthCode(cIdx, id), 1.0f);// 宽度
				break;
			}
			if (tag >= 0) {
				color = ColorUtil.getColor(158, 158, 158);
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
		Color color = (b != null && b.getColor() != null) ? b.getColor() : Color.black;// 颜色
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
				boolean isShow = CommonKit.getChartAttribute(chart.document, chart.chartIndex, 196608, index, -460) != 0;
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
		if ((mode == 2 || mode == 3) && isAligned() && chart.getPlotArea().getSeriesGroup(0).chartType != 2) {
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
		int originX = chart.getPlotArea().getX();
		int originY = chart.getPlotArea().getY();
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
