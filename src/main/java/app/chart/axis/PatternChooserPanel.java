/*
 * Edits the border and area format of one chart element, reading from and writing to an
 * AxisSettings object. buildUi lays out a border box and, unless the element is line-only, an area
 * box beside it, then loadValues fills the controls from the settings. Radio groups report through
 * selected and the combos, buttons and check box through actionPerformed; each handler writes the
 * new value into the settings and then calls fireChanged. updateEnabled runs after every load and
 * group change so the enabled state follows the chosen modes.
 */
package app.chart.axis;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

/**
 * 图表格式对话框的"图案"标签页：边框（自动、无、自定义的线型、颜色和粗细）与区域（自动、无、
 * 自定义颜色）。每次改动都立即写入图表属性。kind 为 2 时（图表区）边框另有"圆角"选项；
 * patternType 为 1（高低点连线）或 2（垂直线）时只有线条，没有区域。
 */
public class PatternChooserPanel extends EPanel implements EButtonGroupListener, ActionListener {

	/** 线条样式，下标即图表属性的线型 */
	private static final String[] LINE_STYLES = { "实线", "短划线", "点线", "点划线", "双点划线" };
	/** 线条粗细，下标即图表属性的线宽 */
	private static final String[] LINE_WIDTHS = { "细线", "中等", "粗线", "特粗" };

	private AxisSettings options;
	private EDialog owner;
	private int kind;
	private int patternType;
	/** Set while the controls are filled from the settings, so that filling them writes nothing back. */
	private boolean loading;

	private EButtonGroup lineGroup;
	private EComboBox styleCombo;
	private EComboBox widthCombo;
	private EButton lineColorButton;
	private ECheckBox roundCheck;

	/**
	 * areaGroup and fillColorButton stay null for line-only elements, so code that touches them
	 * checks for null first.
	 */
	private EButtonGroup areaGroup;
	private EButton fillColorButton;

	public PatternChooserPanel(AxisSettings options, EDialog owner, int kind) {
		// Defaults to no property tab and patternType 0, a general element with both border and
		// area.
		this(options, owner, kind, false, 0);
	}

	public PatternChooserPanel(AxisSettings options, EDialog owner, int kind, boolean propertyMode) {
		this(options, owner, kind, propertyMode, 0);
	}

	/**
	 * @param options 图表属性
	 * @param owner 所在对话框
	 * @param kind 元素种类：0 绘图区、墙面和线条，1 图例和数据系列，2 图表区
	 * @param propertyMode 对话框是否另有"属性"标签页（本页的内容与之无关）
	 * @param patternType 0 一般元素，1 高低点连线，2 垂直线
	 */
	public PatternChooserPanel(AxisSettings options, EDialog owner, int kind, boolean propertyMode,
			int patternType) {
		this.options = options;
		this.owner = owner;
		this.kind = kind;
		this.patternType = patternType;
		buildUi();
	}

	/** 只有线条、没有区域的元素（高低点连线、垂直线）。 */
	public boolean isLineOnly() {
		return patternType == 1 || patternType == 2;
	}

	private void buildUi() {
		setOpaque(false);
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// Each box takes half the tab's width so the two sit side by side in the left-aligned
		// FlowLayout.
		int halfWidth = ChartLayoutMetrics.formatTab.width / 2;
		int x = LayoutMetrics.controlHeight / 2;
		// The chart area (kind 2) gets one more row of height to fit the round-corner box.
		int rows = kind == 2 ? 8 : 7;

		// A line-only element has no area box beside it, so its border box spans the whole tab
		// width.
		EPanel linePanel = new EPanel("边框", isLineOnly() ? ChartLayoutMetrics.formatTab.width : halfWidth,
				LayoutMetrics.lineHeight * rows + LayoutMetrics.controlHeight);
		int y = LayoutMetrics.controlHeight;
		ERadioButton lineAuto = new ERadioButton("自动(A)", false, 'A');
		lineAuto.added(linePanel, x, y);
		ERadioButton lineNone = new ERadioButton("无(N)", false, 'N');
		lineNone.added(linePanel, x, y += LayoutMetrics.lineHeight);
		ERadioButton lineCustom = new ERadioButton("自定义", false, 'C');
		lineCustom.added(linePanel, x, y += LayoutMetrics.lineHeight);
		// The button order makes the group index equal the settings' line mode: 0 auto, 1 none, 2
		// custom.
		lineGroup = new EButtonGroup(new ERadioButton[] { lineAuto, lineNone, lineCustom }, owner, this);

		styleCombo = new EComboBox(LINE_STYLES, LayoutMetrics.comboWidth);
		styleCombo.added(linePanel, x, y += LayoutMetrics.lineHeight);
		styleCombo.addActionListener(this);
		widthCombo = new EComboBox(LINE_WIDTHS, LayoutMetrics.comboWidth);
		widthCombo.added(linePanel, x, y += LayoutMetrics.lineHeight);
		widthCombo.addActionListener(this);
		lineColorButton = new EButton("颜色(C)...", linePanel, x, y += LayoutMetrics.lineHeight, owner);
		lineColorButton.addActionListener(this);
		if (kind == 2) {
			roundCheck = new ECheckBox("圆角(R)", options.isRoundCorner(), 'R');
			roundCheck.added(linePanel, x, y += LayoutMetrics.lineHeight);
			roundCheck.addActionListener(this);
		}
		add(linePanel);

		if (!isLineOnly()) {
			EPanel areaPanel = new EPanel("区域", halfWidth,
					LayoutMetrics.lineHeight * rows + LayoutMetrics.controlHeight);
			y = LayoutMetrics.controlHeight;
			ERadioButton areaAuto = new ERadioButton("自动(U)", false, 'U');
			areaAuto.added(areaPanel, x, y);
			ERadioButton areaNone = new ERadioButton("无(E)", false, 'E');
			areaNone.added(areaPanel, x, y += LayoutMetrics.lineHeight);
			ERadioButton areaCustom = new ERadioButton("自定义", false, 'M');
			areaCustom.added(areaPanel, x, y += LayoutMetrics.lineHeight);
			areaGroup = new EButtonGroup(new ERadioButton[] { areaAuto, areaNone, areaCustom }, owner, this);
			fillColorButton = new EButton("颜色(O)...", areaPanel, x, y += LayoutMetrics.lineHeight, owner);
			fillColorButton.addActionListener(this);
			add(areaPanel);
		}
		// Runs last, once every control it sets exists.
		loadValues();
	}

	/** 从图表属性读出当前的边框和区域。 */
	private void loadValues() {
		loading = true;
		int lineMode = options.getLineMode();
		// A stored mode outside 0 to 2 shows as automatic; for example, mode 5 selects index 0.
		lineGroup.setSelectIndex(lineMode < 0 || lineMode > 2 ? 0 : lineMode);
		// In automatic mode the combos show the automatic style and width, so switching to custom
		// starts from what is drawn now; clamp turns an out-of-range value into 0, so style 7 with
		// five entries shows the solid line.
		styleCombo.setSelectedIndex(clamp(lineMode == 0 ? options.getAutoLineStyle() : options.getLineStyle(),
				LINE_STYLES.length));
		widthCombo.setSelectedIndex(clamp(lineMode == 0 ? options.getAutoLineWidth() : options.getLineWidth(),
				LINE_WIDTHS.length));
		if (areaGroup != null) {
			// No-fill takes precedence over a colour; otherwise a null fill colour means automatic
			// and any colour means custom.
			if (options.getNoFill() == 1) {
				areaGroup.setSelectIndex(1);
			} else {
				areaGroup.setSelectIndex(options.getFillColor() == null ? 0 : 2);
			}
		}
		// Cleared before updateEnabled, which only changes enabled states and writes nothing.
		loading = false;
		updateEnabled();
	}

	private static int clamp(int index, int count) {
		return index < 0 || index >= count ? 0 : index;
	}

	/** 线型、粗细和颜色只在"自定义"边框时可改。 */
	private void updateEnabled() {
		boolean custom = lineGroup.getSelectIndex() == 2;
		styleCombo.setEnabled(custom);
		widthCombo.setEnabled(custom);
		lineColorButton.setEnabled(custom);
		if (fillColorButton != null) {
			// The fill colour stays available in automatic mode as well, because choosing a colour
			// switches the area to custom.
			fillColorButton.setEnabled(areaGroup.getSelectIndex() != 1);
		}
	}

	public void selected(EButtonGroup group, int index) {
		if (group == lineGroup) {
			options.setLineMode(index);
			// Switching to custom writes the style and width the combos show, so the settings
			// match the controls even if the combos were never touched.
			if (index == 2) {
				options.setLineStyle(styleCombo.getSelectedIndex());
				options.setLineWidth(widthCombo.getSelectedIndex());
			}
			options.fireChanged();
		} else if (group == areaGroup) {
			if (index == 1) {
				options.setNoFill(1);
			} else {
				options.setNoFill(0);
				// Automatic fill is stored as a null colour; choosing custom with no colour yet
				// opens the colour chooser right away.
				if (index == 0) {
					options.setFillColor(null);
				} else if (options.getFillColor() == null) {
					chooseFillColor();
				}
			}
			options.fireChanged();
		}
		updateEnabled();
	}

	public void actionPerformed(ActionEvent e) {
		// setSelectedIndex in loadValues fires combo action events; this guard keeps those from
		// being written back into the settings.
		if (loading) {
			return;
		}
		Object source = e.getSource();
		if (source == styleCombo) {
			options.setLineStyle(styleCombo.getSelectedIndex());
			options.fireChanged();
		} else if (source == widthCombo) {
			options.setLineWidth(widthCombo.getSelectedIndex());
			options.fireChanged();
		} else if (source == lineColorButton) {
			Color color = JColorChooser.showDialog(owner, "边框颜色", options.getLineColor());
			// showDialog returns null when the user cancels, which leaves the settings unchanged.
			if (color != null) {
				options.setLineColor(color);
				options.fireChanged();
			}
		} else if (source == fillColorButton) {
			chooseFillColor();
		} else if (source == roundCheck) {
			options.setRoundCorner(roundCheck.isSelected());
			options.fireChanged();
		}
	}

	/** 选择区域颜色；选定后区域成为"自定义"。 */
	private void chooseFillColor() {
		Color color = JColorChooser.showDialog(owner, "区域颜色", options.getFillColor());
		if (color != null) {
			// Picking a colour also ends no-fill and selects the custom area button, so the
			// controls show what the settings now hold.
			options.setNoFill(0);
			options.setFillColor(color);
			areaGroup.setSelectIndex(2);
			options.fireChanged();
		}
	}
}
