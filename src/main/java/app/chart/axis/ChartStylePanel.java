/*
 * Builds an absolutely positioned options panel whose controls depend on the chart type and
 * dimension read from an AxisSettings, and writes each edit straight back to that settings object.
 * The constructor picks one of several layouts and creates only the spinners and check boxes that
 * layout needs, so any control field may stay null. stateChanged stores valid spinner values as
 * the user edits, actionPerformed stores check box states and keeps the vertical-line and
 * high-low-line boxes mutually exclusive, and selected stores the radio group index. commitValues
 * re-validates every spinner that exists and stops at the first error; dispose detaches listeners
 * and drops references.
 */
package app.chart.axis;
import ui.LayoutMetrics;
import ui.UiMetrics;

import app.chart.data.ChartUtil;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChartStylePanel extends EPanel implements ActionListener, ChangeListener, EButtonGroupListener {
	/**
	 * Copied from settings once at construction; the layout branches and both listeners compare
	 * against these integer codes, so a later change to the chart type does not rebuild the
	 * controls.
	 */
	private int chartType;	
	private int dimension;
	private EPanel sizePanel;
	private ERadioButton areaRadio, widthRadio;
	private EButtonGroup sizeGroup;
	private ECheckBox negativeBubbleBox;
	/**
	 * depthSpinner and seriesGapSpinner are shared between layouts: depthSpinner holds the depth
	 * in the 3D layout but a first-slice angle for chartType 3 and 6, and seriesGapSpinner holds
	 * the overlap in the 2D chartType 0/1 layout; stateChanged and commitValues route their values
	 * by the same chartType tests.
	 */
	private ESpinner seriesGapSpinner, categoryGapSpinner, depthSpinner, ringDiameterSpinner, bubbleScaleSpinner;
	private ECheckBox colorByDataBox, verticalLineBox, highLowLineBox, upDownBarBox;
	private AxisSettings settings;

	/**
	 * flag only matters in the non-3D chartType 0/1 layout with dimension 2 or less: when true, no
	 * colorByDataBox is created there.
	 */
	public ChartStylePanel(EDialog dialog, AxisSettings settings, boolean flag) {
		setLayout(null);
		setBorder(null);
		this.settings = settings;
		TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		chartType = settings.getChartType();
		dimension = settings.getDimension();

		int texWidth1 = 0, texWidth2 = 0;	
		if (chartType < 2) {
			texWidth1 = fm.stringWidth("\u91CD\u53E0\u6BD4\u4F8B(O):");
			texWidth2 = fm.stringWidth("\u5206\u7C7B\u95F4\u8DDD(W):");
		} else {
			texWidth1 = fm.stringWidth("\u7B2C\u4E00\u6247\u533A\u8D77\u59CB\u89D2\u5EA6(A)");
			texWidth2 = fm.stringWidth("\u5706\u73AF\u56FE\u5185\u5F84\u5927\u5C0F(D)");
		}
		// The wider of the two measured captions plus labelGap becomes one shared label column, so
		// every spinner in a layout starts at the same x; chartType below 2 measures one pair of
		// captions, every other type measures the other pair.
		int labelWidth = (texWidth1 > texWidth2) ? texWidth1 : texWidth2;
		labelWidth += LayoutMetrics.labelGap;
		int controlX = UiMetrics.ChartLayoutMetrics.optionsTab.left + LayoutMetrics.gap;
		// x of the unit labels placed right of the spinners
		int unitX = controlX + labelWidth + LayoutMetrics.spinnerWidth + LayoutMetrics.gap;

		if (chartType == 8) {
			int width1 = fm.stringWidth("\u7F29\u653E\u6C14\u6CE1\u5927\u5C0F\u4E3A(S):") + LayoutMetrics.labelGap;
			// Rows start below the size group box: l_y is one gap under it, l_y1 one row plus two
			// gaps lower, l_y2 one row plus one gap further.
			int l_y = UiMetrics.ChartLayoutMetrics.optionsTab.sizePanelY + UiMetrics.ChartLayoutMetrics.optionsTab.sizePanelHeight + LayoutMetrics.gap;
			int l_y1 = l_y + LayoutMetrics.rowHeight + 2 * LayoutMetrics.gap; 
			int l_y2 = l_y1 + LayoutMetrics.rowHeight + LayoutMetrics.gap;
			sizePanel = new EPanel("\u5927\u5C0F\u8868\u793A", UiMetrics.ChartLayoutMetrics.optionsTab.sizePanelWidth, UiMetrics.ChartLayoutMetrics.optionsTab.sizePanelHeight);
			EBeanUtilities.added(sizePanel, this, UiMetrics.ChartLayoutMetrics.optionsTab.left, UiMetrics.ChartLayoutMetrics.optionsTab.sizePanelY, UiMetrics.ChartLayoutMetrics.optionsTab.sizePanelWidth, UiMetrics.ChartLayoutMetrics.optionsTab.sizePanelHeight);
			areaRadio = new ERadioButton("\u6C14\u6CE1\u9762\u79EF(A)", false, 'A');
			EBeanUtilities.added(areaRadio, sizePanel, 3, LayoutMetrics.rowHeight, UIConstants.DPIAdjust(140), LayoutMetrics.controlHeight);
			widthRadio = new ERadioButton("\u6C14\u6CE1\u5BBD\u5EA6(W)", false, 'W');
			EBeanUtilities.added(widthRadio, sizePanel, 3, LayoutMetrics.rowHeight + LayoutMetrics.controlHeight, UIConstants.DPIAdjust(140), LayoutMetrics.controlHeight);
			// The stored mode is used as the index into the {areaRadio, widthRadio} array, and
			// selected() writes the chosen index back unchanged, so both sides use the same
			// numbering.
			sizeGroup = new EButtonGroup(new ERadioButton[]{areaRadio, widthRadio}, dialog, this);
			sizeGroup.setSelectIndex(settings.getBubbleSizeMode());

			ELabel label2 = new ELabel("\u7F29\u653E\u6C14\u6CE1\u5927\u5C0F\u4E3A(S):", 'S');
			bubbleScaleSpinner = new ESpinner(settings.getBubbleScale(), 5, LayoutMetrics.spinnerWidth);
			// The 0 and 300 bounds match the range that stateChanged and commitValues check again
			// before storing the scale.
			bubbleScaleSpinner.setLimit(0, 300, true, false, 100);
			bubbleScaleSpinner.added(this, controlX, l_y, label2, width1, dialog);
			bubbleScaleSpinner.addChangeListener(this);
			new ELabel("% \u9ED8\u8BA4").added(this, controlX + width1 + LayoutMetrics.spinnerWidth + LayoutMetrics.gap, l_y);
			negativeBubbleBox = new ECheckBox("\u663E\u793A\u8D1F\u6C14\u6CE1(N)", settings.getShowNegativeBubbles() == 1, 'N', dialog, this);
			negativeBubbleBox.added(this, controlX, l_y1);
			if (settings.isVaryColorsAvailable()) {
				colorByDataBox = new ECheckBox("\u4F9D\u6570\u636E\u70B9\u5206\u8272(V)", settings.getVaryColors() == 1, 'V', dialog, this);
				colorByDataBox.added(this, controlX, l_y2);
			}
		} else if (ChartUtil.is3D(settings.book, settings.chartIndex) && chartType != 3 && chartType != 6) {
	
			int l_y = LayoutMetrics.top + LayoutMetrics.rowHeight + LayoutMetrics.gap; 
			int l_y1 = l_y + LayoutMetrics.rowHeight + LayoutMetrics.gap;
			int l_y2 = l_y1 + LayoutMetrics.rowHeight + LayoutMetrics.gap;
			seriesGapSpinner = new ESpinner(settings.getSeriesGap(), 10, LayoutMetrics.spinnerWidth);
			ELabel label = new ELabel("\u7CFB\u5217\u95F4\u8DDD(G):", 'G');
			seriesGapSpinner.setLimit(0, 500, true, false, 0);
			seriesGapSpinner.added(this, controlX, LayoutMetrics.top, label, labelWidth, dialog);
			seriesGapSpinner.addChangeListener(this);
			// chartType 2 and 5 get no categoryGapSpinner in 3D, so the depth row moves up to l_y;
			// only chartType 2 may add colorByDataBox.
			if (chartType == 2 || chartType == 5) {
				depthSpinner = new ESpinner(settings.getDepth(), 10, LayoutMetrics.spinnerWidth);
				ELabel label2 = new ELabel("\u900F\u89C6\u6DF1\u5EA6(C):", 'c');
				depthSpinner.setLimit(0, 2000, true, false, 0);
				depthSpinner.added(this, controlX, l_y, label2, labelWidth, dialog);
				depthSpinner.addChangeListener(this);
				if (chartType == 2 && settings.isVaryColorsAvailable()) {
					colorByDataBox = new ECheckBox("\u4F9D\u6570\u636E\u70B9\u5206\u8272(V)", settings.getVaryColors() == 1, 'V', dialog, this);
					colorByDataBox.added(this, controlX, l_y1 + LayoutMetrics.gap);
				}
			} else {
				categoryGapSpinner = new ESpinner(settings.getCategoryGap(), 10, LayoutMetrics.spinnerWidth);
				ELabel label2 = new ELabel("\u5206\u7C7B\u95F4\u8DDD(W):", 'w');
				categoryGapSpinner.setLimit(0, 500, true, false, 0);
				categoryGapSpinner.added(this, controlX, l_y, label2, labelWidth, dialog);
				categoryGapSpinner.addChangeListener(this);
				depthSpinner = new ESpinner(settings.getDepth(), 10, LayoutMetrics.spinnerWidth);
				ELabel label3 = new ELabel("\u900F\u89C6\u6DF1\u5EA6(C):", 'c');
				depthSpinner.setLimit(0, 2000, true, false, 0);
				depthSpinner.added(this, controlX, l_y1, label3, labelWidth, dialog);
				depthSpinner.addChangeListener(this);
				if (settings.isVaryColorsAvailable()) {
					colorByDataBox = new ECheckBox("\u4F9D\u6570\u636E\u70B9\u5206\u8272(V)", settings.getVaryColors() == 1, 'V', dialog, this);
					colorByDataBox.added(this, controlX, l_y2 + LayoutMetrics.gap);
				}
			}
		} else if (chartType == 0 || chartType == 1) {
			int l_y = LayoutMetrics.top + LayoutMetrics.rowHeight + LayoutMetrics.gap;
			int l_y1 = l_y + LayoutMetrics.rowHeight + 2 * LayoutMetrics.gap;
			// With dimension above 2 only the category gap is shown; otherwise seriesGapSpinner is
			// loaded from getOverlap with a -100..100 range and sits on the top row.
			if (dimension > 2) {
				categoryGapSpinner = new ESpinner(settings.getCategoryGap(), 10, LayoutMetrics.spinnerWidth);
				ELabel label2 = new ELabel("\u5206\u7C7B\u95F4\u8DDD(W):", 'w');
				categoryGapSpinner.setLimit(0, 500, true, false, 150);
				categoryGapSpinner.added(this, controlX, l_y, label2, labelWidth, dialog);
				categoryGapSpinner.addChangeListener(this);
			} else {
				categoryGapSpinner = new ESpinner(settings.getCategoryGap(), 10, LayoutMetrics.spinnerWidth);
				seriesGapSpinner = new ESpinner(settings.getOverlap(), 10, LayoutMetrics.spinnerWidth);
				ELabel label2 = new ELabel("\u91CD\u53E0\u6BD4\u4F8B(O):", 'o');
				seriesGapSpinner.setLimit(-100, 100, true, false, 0);
				seriesGapSpinner.added(this, controlX, LayoutMetrics.top, label2, labelWidth, dialog);
				seriesGapSpinner.addChangeListener(this);
				ELabel label3 = new ELabel("\u5206\u7C7B\u95F4\u8DDD(W):", 'w');
				categoryGapSpinner.setLimit(0, 500, true, false, 150);
				categoryGapSpinner.added(this, controlX, l_y, label3, labelWidth, dialog);
				categoryGapSpinner.addChangeListener(this);
				if (!flag && settings.isVaryColorsAvailable()) {
					colorByDataBox = new ECheckBox("\u4F9D\u6570\u636E\u70B9\u5206\u8272(V)", settings.getVaryColors() == 1, 'V', dialog, this);
					colorByDataBox.added(this, controlX, l_y1);
				}
			}
		} else {
			// Reached for chart types not handled above, including 3 and 6 when the chart is 3D.
			if (chartType == 3) {
				int l_y = LayoutMetrics.top + LayoutMetrics.rowHeight + LayoutMetrics.gap;
				ELabel label2 = new ELabel("\u7B2C\u4E00\u6247\u533A\u8D77\u59CB\u89D2\u5EA6(A)", 'a');
				depthSpinner = new ESpinner(settings.getFirstSliceAngle(), 10, LayoutMetrics.spinnerWidth);
				depthSpinner.setLimit(0, 360, true, false, 0);
				depthSpinner.added(this, controlX, LayoutMetrics.top, label2, labelWidth, dialog);
				depthSpinner.addChangeListener(this);
				// The unit label lines up with the spinner row at unitX, which was computed from
				// the shared label column.
				new ELabel("\u5EA6").added(this, unitX, LayoutMetrics.top);
				colorByDataBox = new ECheckBox("\u6309\u6247\u533A\u7740\u8272(V)", settings.getVaryColors() == 1, 'V', dialog, this);
				colorByDataBox.added(this, controlX, l_y);
			} else if (chartType == 6) {
				int l_y = LayoutMetrics.top + LayoutMetrics.rowHeight + LayoutMetrics.gap;
				int l_y1 = l_y + LayoutMetrics.rowHeight + 2 * LayoutMetrics.gap;
				ELabel label2 = new ELabel("\u7B2C\u4E00\u6247\u533A\u8D77\u59CB\u89D2\u5EA6(A)", 'a');
				depthSpinner = new ESpinner(settings.getDoughnutFirstSliceAngle(), 10, LayoutMetrics.spinnerWidth);
				depthSpinner.setLimit(0, 360, true, false, 0);
				depthSpinner.added(this, controlX, LayoutMetrics.top, label2, labelWidth, dialog);
				depthSpinner.addChangeListener(this);
				ELabel label3 = new ELabel("\u5706\u73AF\u56FE\u5185\u5F84\u5927\u5C0F(D)", 'd');
				ringDiameterSpinner = new ESpinner(settings.getDoughnutHoleSize(), 5, LayoutMetrics.spinnerWidth);
				ringDiameterSpinner.setLimit(10, 90, true, false, 50);
				ringDiameterSpinner.added(this, controlX, l_y, label3, labelWidth, dialog);
				ringDiameterSpinner.addChangeListener(this);
				new ELabel("\u5EA6").added(this, unitX, LayoutMetrics.top);
				// Each unit label uses the y of its own spinner row: LayoutMetrics.top for the
				// angle, l_y for the hole size.
				new ELabel("%").added(this, unitX, l_y);
				colorByDataBox = new ECheckBox("\u6309\u6247\u533A\u7740\u8272(V)", settings.getVaryColors() == 1, 'V', dialog, this);
				colorByDataBox.added(this, controlX, l_y1);
			} else if (chartType == 2) {
				// The boxes stack downward, and l_y advances only when colorByDataBox is created,
				// so no empty row is left when it is unavailable.
				int l_y = LayoutMetrics.top;
				if (settings.isVaryColorsAvailable()) {
					colorByDataBox = new ECheckBox("\u4F9D\u6570\u636E\u70B9\u5206\u8272(V)", settings.getVaryColors() == 1, 'V', dialog, this);
					colorByDataBox.added(this, controlX, l_y);
					colorByDataBox.setEnabled(settings.isVaryColorsAvailable());
					l_y = l_y + LayoutMetrics.rowHeight + LayoutMetrics.gap;
				}
				verticalLineBox = new ECheckBox("\u5782\u76F4\u7EBF(D)", settings.getVerticalLines() == 1, 'D', dialog, this);
				verticalLineBox.added(this, controlX, l_y);
				l_y = l_y + LayoutMetrics.rowHeight + LayoutMetrics.gap;
				highLowLineBox = new ECheckBox("\u9AD8\u4F4E\u70B9\u8FDE\u7EBF(H)", settings.getHighLowLines() == 1, 'H', dialog, this);
				highLowLineBox.added(this, controlX, l_y);
				l_y = l_y + LayoutMetrics.rowHeight + LayoutMetrics.gap;
				upDownBarBox = new ECheckBox("\u6DA8/\u8DCC\u67F1\u7EBF(U)", settings.getUpDownBars() == 1, 'U', dialog, this);
				upDownBarBox.added(this, controlX, l_y);
			} else if (chartType == 5) {
				verticalLineBox = new ECheckBox("\u5782\u76F4\u7EBF(D)", settings.getVerticalLines() == 1, 'D', dialog, this);
				verticalLineBox.added(this, controlX, LayoutMetrics.top);
			} else {
				if (settings.isVaryColorsAvailable()) {
					colorByDataBox = new ECheckBox("\u4F9D\u6570\u636E\u70B9\u5206\u8272(V)", settings.getVaryColors() == 1, 'V', dialog, this);
					colorByDataBox.added(this, controlX, LayoutMetrics.top);
					colorByDataBox.setEnabled(settings.isVaryColorsAvailable());
				}
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Without the chart row there is nothing to write to, so the event is ignored.
		if (e == null || settings.book.getRow(settings.chartIndex) == null)
			return;
		Object source = e.getSource();
		if (source == seriesGapSpinner) {
			int errType = seriesGapSpinner.getErrorType();
			// A spinner reporting an error returns before any write, so settings keep the last
			// valid value until the entry is corrected.
			if (errType != 0) {

				return;
			}

			double value = seriesGapSpinner.getValue();
			// A single spinner maps to different properties by layout: in 3D it is the series gap,
			// in the 2D chartType 0/1 layout it is the overlap.
			if (ChartUtil.is3D(settings.book, settings.chartIndex) && chartType != 3 && chartType != 6) {
				settings.setSeriesGap((int) value);
			} else if (chartType == 0 || chartType == 1) {
				settings.setOverlap((int) value);
			}
		}
		if (source == categoryGapSpinner) {
			int errType = categoryGapSpinner.getErrorType();
			if (errType != 0) {

				return;
			}

			double value = categoryGapSpinner.getValue();
			if (ChartUtil.is3D(settings.book, settings.chartIndex) && chartType != 3 && chartType != 6) {
				settings.setCategoryGap((int) value);
			} else if (chartType == 0 || chartType == 1) {
				settings.setCategoryGap((int) value);
			}
		}
		if (source == depthSpinner) {
			int errType = depthSpinner.getErrorType();
			if (errType != 0) {
				// the error is shown only for values outside 0..2000
				int value = 100;
				try {
					// Unparsable text falls back to 100, which is inside the range, so no error is
					// shown for it: text 2500 shows the error, text abc does not.
					value = Integer.valueOf(depthSpinner.getEditorValue());
				} catch (NumberFormatException ex) {
					value = 100;
				}
				if (value < 0 || value > 2000) {
					depthSpinner.showError(errType);
				}
				return;
			}
			// The cast truncates toward zero, e.g. 12.7 is stored as 12.
			double value = depthSpinner.getValue();
			if (ChartUtil.is3D(settings.book, settings.chartIndex) && chartType != 3 && chartType != 6) {
				settings.setDepth((int) value);
			} else if (chartType == 6) {
				settings.setDoughnutFirstSliceAngle((int) value);
			} else if (chartType == 3) {
				settings.setFirstSliceAngle((int) value);
			}
		}
		if (source == ringDiameterSpinner) {
			int errType = ringDiameterSpinner.getErrorType();
			if (errType != 0) {

				return;
			}
			double value = ringDiameterSpinner.getValue();
			// Values outside 10..90 are dropped silently, leaving the previous hole size in
			// settings.
			if (value < 10 || value > 90) {

				return;
			} else {
				settings.setDoughnutHoleSize((int) value);
			}
		}
		if (source == bubbleScaleSpinner) {
			int errType = bubbleScaleSpinner.getErrorType();
			if (errType != 0) {

				return;
			}
			double value = bubbleScaleSpinner.getValue();
			if (value < 0 || value > 300) {

				return;
			} else {
				settings.setBubbleScale((int) value);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e == null)
			return;
		Object source = e.getSource();
		if (source == colorByDataBox) {
			// Check box states are stored as 1 for selected and 0 for not selected, matching the
			// == 1 tests used when the boxes were created.
			settings.setVaryColors(colorByDataBox.isSelected() ? 1 : 0);
		}
		if (source == negativeBubbleBox) {
			settings.setShowNegativeBubbles(negativeBubbleBox.isSelected() ? 1 : 0);
		}
		if (source == verticalLineBox) {
			boolean selected = verticalLineBox.isSelected();
			settings.setVerticalLines(selected ? 1 : 0);
			// The null check is needed because highLowLineBox exists only in the chartType 2
			// layout, while verticalLineBox also exists for chartType 5; both the box and the
			// setting are cleared so they stay in step.
			if (selected && highLowLineBox != null && highLowLineBox.isSelected()) {
				highLowLineBox.setSelected(false);
				settings.setHighLowLines(0);
			}
		}
		if (source == highLowLineBox) {
			boolean selected = highLowLineBox.isSelected();
			settings.setHighLowLines(selected ? 1 : 0);
			if (selected && verticalLineBox != null && verticalLineBox.isSelected()) {
				verticalLineBox.setSelected(false);
				settings.setVerticalLines(0);
			}
		}
		if (source == upDownBarBox) {
			settings.setUpDownBars(upDownBarBox.isSelected() ? 1 : 0);
		}
	}

	/**
	 * Checks the spinners in a fixed order and stops at the first failure, showing its error and
	 * returning false, so spinners later in the order are not written; returns true only when
	 * every created spinner passes, and true at once when none exist.
	 */
	protected boolean commitValues() {
		if (seriesGapSpinner != null) {
			int errType = seriesGapSpinner.getErrorType();
			if (errType != 0) {
				seriesGapSpinner.showError(errType);
				return false;
			}
			double value = seriesGapSpinner.getValue();
			if (ChartUtil.is3D(settings.book, settings.chartIndex)) {
				settings.setSeriesGap((int) value);
			} else if (chartType == 0 || chartType == 1) {
				settings.setOverlap((int) value);
			}
		}
		if (categoryGapSpinner != null) {
			int errType = categoryGapSpinner.getErrorType();
			if (errType != 0) {
				categoryGapSpinner.showError(errType);
				return false;
			}
			double value = categoryGapSpinner.getValue();
			if (ChartUtil.is3D(settings.book, settings.chartIndex)) {
				settings.setCategoryGap((int) value);
			} else if (chartType == 0 || chartType == 1) {
				settings.setCategoryGap((int) value);
			}
		}
		if (depthSpinner != null) {
			int errType = depthSpinner.getErrorType();
			if (errType != 0) {
				depthSpinner.showError(errType);
				return false;
			}
			double value = depthSpinner.getValue();
			if (ChartUtil.is3D(settings.book, settings.chartIndex)) {
				settings.setDepth((int) value);
			} else if (chartType == 6) {
				settings.setDoughnutFirstSliceAngle((int) value);
			} else if (chartType == 3) {
				settings.setFirstSliceAngle((int) value);
			}
		}
		if (ringDiameterSpinner != null) {
			int errType = ringDiameterSpinner.getErrorType();
			if (errType != 0) {
				ringDiameterSpinner.showError(errType);
				return false;
			}
			double value = ringDiameterSpinner.getValue();
			// This range failure returns false without calling showError.
			if (value < 10 || value > 90) {
				
				return false;
			} else {
				settings.setDoughnutHoleSize((int) value);
			}
		}
		if (bubbleScaleSpinner != null) {
			int errType = bubbleScaleSpinner.getErrorType();
			if (errType != 0) {
				bubbleScaleSpinner.showError(errType);
				return false;
			}
			double value = bubbleScaleSpinner.getValue();
			if (value < 0 || value > 300) {
				
				return false;
			} else {
				settings.setBubbleScale((int) value);
			}
		}
		return true;
	}

	@Override
	public void selected(EButtonGroup group, int index) {
		// index is the position in the {areaRadio, widthRadio} array passed to the group.
		settings.setBubbleSizeMode(index);
	}

	/**
	 * Removes this panel as change listener and releases each spinner editor's text model before
	 * nulling the field; a second call finds the fields null and skips those blocks.
	 */
	public void dispose() {
		if (seriesGapSpinner != null) {
			seriesGapSpinner.removeChangeListener(this);
			if (seriesGapSpinner.getEditor() != null && seriesGapSpinner.getEditor().getTextModel() != null)
				seriesGapSpinner.getEditor().getTextModel().release();
			seriesGapSpinner = null;
		}
		if (categoryGapSpinner != null) {
			categoryGapSpinner.removeChangeListener(this);
			if (categoryGapSpinner.getEditor() != null && categoryGapSpinner.getEditor().getTextModel() != null)
				categoryGapSpinner.getEditor().getTextModel().release();
			categoryGapSpinner = null;
		}
		if (depthSpinner != null) {
			depthSpinner.removeChangeListener(this);
			if (depthSpinner.getEditor() != null && depthSpinner.getEditor().getTextModel() != null)
				depthSpinner.getEditor().getTextModel().release();
			depthSpinner = null;
		}
		if (ringDiameterSpinner != null) {
			ringDiameterSpinner.removeChangeListener(this);
			if (ringDiameterSpinner.getEditor() != null && ringDiameterSpinner.getEditor().getTextModel() != null)
				ringDiameterSpinner.getEditor().getTextModel().release();
			ringDiameterSpinner = null;
		}
		settings = null;
		areaRadio = widthRadio = null;
		sizeGroup = null;
		sizePanel = null;
	}
}
