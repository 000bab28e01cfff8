/*
 * Edits how a chart series is split into a second plot, through three groups of controls. A
 * combobox picks the split mode, and beneath it sits a mode-dependent value control: a spinner for
 * modes 0 and 2, a text field for mode 1. A slider and spinner pair sets the second plot's size (5
 * to 200 percent), and another pair sets the gap (0 to 200 percent). bind must run before anything
 * else: it finds the selected chart and its SeriesOptions or FallbackOptions, from which every
 * control takes its initial and fallback values, then builds the controls. User changes go through
 * handleValueChange or actionPerformed into commitChange. commitChange checks the sheet lock,
 * creates an edit action, writes chart values through CommonKit, commits the edit and refreshes.
 */
package app.chart.axis;

import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.chart.render.FallbackOptions;
import app.chart.render.SeriesOptions;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.shape.picture.ui.Slider;
import app.shape.picture.ui.SliderUI;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import layout.LayoutConstants;
import layout.widgets.SpinnerSizes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SeriesSplitPanel extends EPanel implements ActionListener, ChangeListener, FocusListener, KeyListener, MouseListener, ITaskPanel {
	/**
	 * Set true by Backspace and false by Enter in keyPressed; while true, stateChanged ignores
	 * every event, so a value being deleted is not pushed to the chart.
	 */
	private boolean changeOn;
	private AppContext2 editorPane;
	private ObjectTaskPane optionsModel;
	private ELabel label;
	private ELabel minSizeLabel;
	private ELabel maxColNumLabel;
	private ELabel maxRowNumLabel;
	private Slider maxRowNumSlider;
	private Slider minSizeSlider;
	private EComboBox combobox;
	private ESpinner maxColNumSpinner;
	private ESpinner maxRowNumSpinner;
	private ESpinner minSizeSpinner;
	private ETextField minSizeField;
	private ChartControl chartAccess;
	/**
	 * bind sets at most one of these two; every read takes seriesOpts when it is non-null and
	 * otherwise fallbackOpts.
	 */
	private SeriesOptions seriesOpts = null;
	private FallbackOptions fallbackOpts = null;
	/**
	 * Chooses between paired chart ids on each write, such as 16418 or 16419 and 32683 or 32682,
	 * and 58 or 59 in commitChange.
	 */
	private boolean isHorizontal;

	private EPanel openPanel;

	/**
	 * No controls are built here; they are created only when bind calls initComponents.
	 */
	public SeriesSplitPanel(EPanel panel, AppContext2 context, ObjectTaskPane taskPane) {
		this.setLayout(null);
		this.setBorder(null);
		this.openPanel = panel;
		this.editorPane = context;
		this.optionsModel = taskPane;
	}

	/**
	 * Reads every initial value from the options object, so it depends on bind having set
	 * seriesOpts or fallbackOpts.
	 */
	private void initComponents() {
		int baseX = LayoutConstants.baseX;
		int y = 0;
		Object[] items = new Object[] { "位置", "数值", "百分比值" };
		this.label = new ELabel("系列分割依据(P)", 'P');
		this.label.added(this, baseX, y + LayoutConstants.labelOffsetY);

		this.combobox = new EComboBox(items, SizeConstants.comboWidth);
		this.combobox.setSelectedIndex(this.seriesOpts != null ? this.seriesOpts.getModeIndex()
				: this.fallbackOpts.getModeIndex());
		this.combobox.addActionListener(this);
		this.combobox.added(this, baseX + UIConstants.DPIAdjust(180), y);
		y += LayoutConstants.baseX + LayoutConstants.gap;

		this.maxColNumLabel = new ELabel("第二绘图区中的值(E)", 'E');
		this.maxColNumLabel.added(this, baseX + LayoutConstants.gap, y + LayoutConstants.labelOffsetY);
		this.maxColNumSpinner = new ESpinner(
				this.seriesOpts != null ? this.seriesOpts.getValueSpin() : this.fallbackOpts.getValueSpin(), 1.0,
				LayoutConstants.fieldWidth, 0, null, this);
		// In mode 0 the value is a whole count from 0 to 32000, stepping by 1.
		this.maxColNumSpinner.setLimit(0.0, 32000.0, true, false, 0.0);
		this.maxColNumSpinner.enableCheck();
		this.maxColNumSpinner.getEditor().addKeyListener(this);
		this.maxColNumSpinner.getEditor().addFocusListener(this);
		y += LayoutConstants.baseX + LayoutConstants.gap;

		this.maxRowNumLabel = new ELabel("第二绘图区大小(S)", 'S');
		this.maxRowNumLabel.added(this, baseX + LayoutConstants.gap, y + LayoutConstants.labelOffsetY);
		this.maxRowNumSlider = new Slider(0, 5, 200,
				this.seriesOpts != null ? this.seriesOpts.getSizeValue() : this.fallbackOpts.getSizeValue());
		this.maxRowNumSlider.setPaintTicks(true);
		this.maxRowNumSlider.addChangeListener(this);
		this.maxRowNumSlider.addMouseListener(this);
		this.maxRowNumSlider.setUI(new SliderUI(this.maxRowNumSlider));
		this.maxRowNumSlider.setOpaque(false);
		EBeanUtilities.added(this.maxRowNumSlider, this, baseX + LayoutConstants.gap, y + LayoutConstants.sliderOffsetY,
				SizeConstants.sliderWidth, SizeConstants.sliderHeight);
		// Starts from the same getSizeValue as the slider above; handleValueChange keeps the two
		// in step afterwards.
		this.maxRowNumSpinner = new ESpinner(
				this.seriesOpts != null ? this.seriesOpts.getSizeValue() : this.fallbackOpts.getSizeValue(), 5.0,
				SizeConstants.spinnerWidth, 0, "%", this);
		this.maxRowNumSpinner.setLimit(5.0, 200.0, true, false, 0.0);
		this.maxRowNumSpinner.enableCheck();
		this.maxRowNumSpinner.getEditor().addFocusListener(this);
		this.maxRowNumSpinner.getEditor().addKeyListener(this);
		this.maxRowNumSpinner.added(this, baseX + UIConstants.DPIAdjust(200), y + LayoutConstants.baseX);
		y += LayoutConstants.groupGap + LayoutConstants.gap;

		this.minSizeLabel = new ELabel("分类间距(W)", 'W');
		this.minSizeLabel.added(this, baseX + LayoutConstants.gap, y + LayoutConstants.labelOffsetY);
		this.minSizeSlider = new Slider(0, 0, 200,
				this.seriesOpts != null ? this.seriesOpts.getGapValue() : this.fallbackOpts.getGapValue());
		this.minSizeSlider.setPaintTicks(true);
		this.minSizeSlider.addChangeListener(this);
		this.minSizeSlider.addMouseListener(this);
		this.minSizeSlider.setUI(new SliderUI(this.minSizeSlider));
		this.minSizeSlider.setOpaque(false);
		EBeanUtilities.added(this.minSizeSlider, this, baseX + LayoutConstants.gap, y + LayoutConstants.sliderOffsetY,
				SizeConstants.sliderWidth, SizeConstants.sliderHeight);
		this.minSizeSpinner = new ESpinner(
				this.seriesOpts != null ? this.seriesOpts.getGapValue() : this.fallbackOpts.getGapValue(), 5.0,
				SizeConstants.spinnerWidth, 2, "%", this);
		this.minSizeSpinner.setLimit(0.0, 200.0, true, false, 0.0);
		this.minSizeSpinner.enableCheck();
		this.minSizeSpinner.enableBlank();
		this.minSizeSpinner.getEditor().addFocusListener(this);
		this.minSizeSpinner.getEditor().addKeyListener(this);
		this.minSizeSpinner.added(this, baseX + UIConstants.DPIAdjust(200), y + LayoutConstants.baseX);
		// Text for mode 1, produced by ESpinner.toString with 15 from the option's value text; it
		// is parsed back with the same 15 in applyChanges and focusLost.
		this.minSizeField = new ETextField(
				ESpinner.toString(15,
						this.seriesOpts != null ? this.seriesOpts.getValueText() : this.fallbackOpts.getValueText()),
				LayoutConstants.fieldWidth);
		this.minSizeField.addFocusListener(this);
		this.minSizeField.addKeyListener(this);
		// Only one value control is added, at the same spot: mode 0 gets the unitless spinner,
		// mode 1 the text field, and any other index the spinner reset to 0..100 percent in steps
		// of 5 with the percent value.
		int mode = this.seriesOpts != null ? this.seriesOpts.getModeIndex() : this.fallbackOpts.getModeIndex();
		if (mode == 0) {
			this.maxColNumSpinner.setUnitString(null);
			this.maxColNumSpinner.added(this, baseX + UIConstants.DPIAdjust(200), UIConstants.DPIAdjust(30));
		} else if (mode == 1) {
			this.minSizeField.added(this, baseX + UIConstants.DPIAdjust(200), UIConstants.DPIAdjust(30));
		} else {
			this.maxColNumSpinner.setLimit(0.0, 100.0, true, true, 0.0);
			this.maxColNumSpinner.setIncrement(5.0);
			this.maxColNumSpinner.setUnitString("%");
			this.maxColNumSpinner.setValue(this.seriesOpts != null ? this.seriesOpts.getPercentValue()
					: this.fallbackOpts.getPercentValue());
			this.maxColNumSpinner.getEditor().addKeyListener(this);
			this.maxColNumSpinner.added(this, baseX + UIConstants.DPIAdjust(200), UIConstants.DPIAdjust(30));
		}

	}

	public void bind(AxisSettings settings) {
		this.chartAccess = (ChartControl) ChartUtils.getSelectedChart(this.editorPane);
		ArrayList handles = this.chartAccess.getAuxHandles().getAxisHandle();
		// The handle index is the upper 16 bits of getHandleSize minus one; for example, a size of
		// 0x00030000 gives 3 - 1 = 2.
		int handleIndex = (this.chartAccess.getHandleSize() >> 16) - 1;
		int seriesIndex = CommonKit.findSeriesIndex(this.chartAccess.getSelectedShape(), this.chartAccess.getDrawState(),
				655360, handleIndex, 16242);
		// If the handle at seriesIndex is neither type, the options fields keep whatever they held
		// before.
		if (handles.get(seriesIndex) instanceof FallbackOptions) {
			this.fallbackOpts = (FallbackOptions) handles.get(seriesIndex);
		} else if (handles.get(seriesIndex) instanceof SeriesOptions) {
			this.seriesOpts = (SeriesOptions) handles.get(seriesIndex);
		}

		this.isHorizontal = this.seriesOpts != null ? this.seriesOpts.isHorizontal() : this.fallbackOpts.isHorizontal();
		// Clearing first lets a repeated bind replace the earlier controls instead of adding a
		// second set.
		this.removeAll();
		this.initComponents();
	}

	public void resizeComponents(int width, int height) {
		this.setSize(width, height);
		// Right-aligns controls on a column 105 scaled pixels from the right edge; the sliders
		// stretch to 60 pixels short of it. For example, a width of 300 at unit scale gives x =
		// 195 and slider width 135.
		int x = width - UIConstants.DPIAdjust(105);
		EBeanUtilities.added(this.combobox, this, x, this.combobox.getY(), this.combobox.getWidth(),
				SizeConstants.fieldHeight);
		EBeanUtilities.added(this.maxRowNumSlider, this, this.maxRowNumSlider.getX(), this.maxRowNumSlider.getY(),
				x - UIConstants.DPIAdjust(60), this.maxRowNumSlider.getHeight());
		// Chooses the control by the mode stored in the options, not the current combobox
		// selection.
		int mode = this.seriesOpts != null ? this.seriesOpts.getModeIndex() : this.fallbackOpts.getModeIndex();
		if (mode == 1) {
			EBeanUtilities.added(this.minSizeField, this, x + LayoutConstants.fieldOffsetX, this.minSizeField.getY(),
					this.minSizeField.getWidth(), SizeConstants.fieldHeight);
		} else {
			EBeanUtilities.added(this.maxColNumSpinner, this, x + LayoutConstants.fieldOffsetX,
					this.maxColNumSpinner.getY(), this.maxColNumSpinner.getWidth(), SizeConstants.fieldHeight);
		}

		EBeanUtilities.added(this.maxRowNumSpinner, this, x - LayoutConstants.leftInset, this.maxRowNumSpinner.getY(),
				this.maxRowNumSpinner.getWidth(), SizeConstants.spinnerHeight);
		EBeanUtilities.added(this.minSizeSlider, this, this.minSizeSlider.getX(), this.minSizeSlider.getY(),
				x - UIConstants.DPIAdjust(60), this.minSizeSlider.getHeight());
		EBeanUtilities.added(this.minSizeSpinner, this, x - LayoutConstants.leftInset, this.minSizeSpinner.getY(),
				this.minSizeSpinner.getWidth(), SizeConstants.spinnerHeight);
		this.maxRowNumSlider.updateUI();
		this.minSizeSlider.updateUI();
	}

	/**
	 * Writes every setting from the current controls and returns false on bad input. In mode 1 a
	 * rejected value puts focus on the field, shows a message and returns before size and gap are
	 * written.
	 */
	protected boolean applyChanges() {
		if (this.combobox.getSelectedIndex() == 1) {
			try {
				double value = this.minSizeField.getValue(this.minSizeField.getText(), 15);
				// Accepts any non-NaN value that is zero or negative, or lies in [1e-309, 1e308);
				// for example, -3, 0 and 5 pass, while 1e308 is rejected.
				if (!Double.isNaN(value) && (!(value > 0.0) || 1.0E-309 <= value && value < 1.0E308)) {
					ChartUtil.setDoubleValue(this.chartAccess.document, this.chartAccess.chartIndex, 196608,
							this.isHorizontal ? 32683 : 32682, value);
					CommonKit.setSubValue(this.chartAccess.document, this.chartAccess.chartIndex, 196608, 58,
							-114, 1);
				} else {
					this.minSizeField.requestFocus();
					MessageBox.show("w10061");
					return false;
				}

			} catch (NumberFormatException e) {
				this.minSizeField.requestFocus();
				MessageBox.show("w10061");
				return false;
			}
		} else {
			// Each branch also stores the mode index (2 or 0) as sub-value -114, matching the 1
			// written for the text-field mode above.
			if (this.combobox.getSelectedIndex() == 2) {
				CommonKit.setAttribute(this.chartAccess.document, this.chartAccess.chartIndex, 196608,
						this.isHorizontal ? 16420 : 16421, (int) this.maxColNumSpinner.getValue());
				CommonKit.setSubValue(this.chartAccess.document, this.chartAccess.chartIndex, 196608, 58,
						-114, 2);
			} else {
				CommonKit.setAttribute(this.chartAccess.document, this.chartAccess.chartIndex, 196608,
						this.isHorizontal ? 16418 : 16419, (int) this.maxColNumSpinner.getValue());
				CommonKit.setSubValue(this.chartAccess.document, this.chartAccess.chartIndex, 196608, 58,
						-114, 0);
			}

			// The spinner's error is checked only after its value was written; returning false
			// here skips the size and gap writes below.
			if (this.maxColNumSpinner.getErrorType() != 0) {
				return false;
			}
		}

		// Size and gap are written last, truncated to int.
		CommonKit.setSubValue(this.chartAccess.document, this.chartAccess.chartIndex, 196608, 58, -113,
				(int) this.maxRowNumSpinner.getValue());
		CommonKit.setSubValue(this.chartAccess.document, this.chartAccess.chartIndex, 196608, 58, -112,
				(int) this.minSizeSpinner.getValue());
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == this.combobox) {
			// Mode 0 reuses the spinner or recreates it if mode 1 dropped it, then resets it to
			// unitless 0..32000 in steps of 1 with the stored spinner value.
			if (this.combobox.getSelectedIndex() == 0) {
				this.remove(this.minSizeField);
				if (this.maxColNumSpinner == null) {
					this.maxColNumSpinner = new ESpinner(
							this.seriesOpts != null ? this.seriesOpts.getValueSpin() : this.fallbackOpts.getValueSpin(),
							1.0, SpinnerSizes.width, 0, null, this);
				}

				this.maxColNumSpinner.setIncrement(1.0);
				this.maxColNumSpinner.setUnitString(null);
				this.maxColNumSpinner.setLimit(0.0, 32000.0, true, false, 0.0);
				this.maxColNumSpinner.setValue(
						this.seriesOpts != null ? this.seriesOpts.getValueSpin() : this.fallbackOpts.getValueSpin());
				this.maxColNumSpinner.getEditor().addKeyListener(this);
				EBeanUtilities.added(this.maxColNumSpinner, this, this.combobox.getX() + 5, UIConstants.DPIAdjust(30),
						LayoutConstants.fieldWidth, SizeConstants.fieldHeight);
			} else if (this.combobox.getSelectedIndex() == 1) {
				// Mode 1 discards the spinner entirely, so later code finds maxColNumSpinner null
				// until mode 0 or 2 rebuilds it.
				if (this.maxColNumSpinner != null) {
					this.maxColNumSpinner.removeChangeListener(this);
					this.remove(this.maxColNumSpinner);
					this.maxColNumSpinner.clearReference();
					this.maxColNumSpinner = null;
				}

				EBeanUtilities.added(this.minSizeField, this, this.combobox.getX() + 5, UIConstants.DPIAdjust(30),
						LayoutConstants.fieldWidth, SizeConstants.fieldHeight);
			} else {
				this.remove(this.minSizeField);
				if (this.maxColNumSpinner == null) {
					this.maxColNumSpinner = new ESpinner(
							this.seriesOpts != null ? this.seriesOpts.getValueSpin() : this.fallbackOpts.getValueSpin(),
							1.0, SpinnerSizes.width, 0, null, this);
				}

				this.maxColNumSpinner.setIncrement(5.0);
				this.maxColNumSpinner.setLimit(0.0, 100.0, true, false, 0.0);
				this.maxColNumSpinner.setUnitString("%");
				this.maxColNumSpinner
						.setValue(this.seriesOpts != null ? this.seriesOpts.getPercentValue()
								: this.fallbackOpts.getPercentValue());
				this.maxColNumSpinner.getEditor().addKeyListener(this);
				EBeanUtilities.added(this.maxColNumSpinner, this, this.combobox.getX() + 5, UIConstants.DPIAdjust(30),
						LayoutConstants.fieldWidth, SizeConstants.fieldHeight);
			}

			// Records the new mode through commitChange kind 0, then refreshes the charts and lays
			// out the swapped control.
			this.commitChange(0, this.combobox.getSelectedIndex());
			CommonKit.setModified(this.chartAccess.document, this.chartAccess.chartIndex, true);
			ChartHelper.refreshCharts(this.chartAccess.getSurface());
			this.revalidate();
			this.repaint();
		}

	}

	/**
	 * kind selects what is written: 0 the mode, 1 the value spinner, 2 the second-plot size, 3 the
	 * gap, and any other kind runs applyChanges in full. A locked sheet without flag bit 8192
	 * returns before any write. The edit action is created before the writes. changed is set in
	 * every branch except kind 1 with mode 1, and only then is the edit committed.
	 */
	private void commitChange(int kind, int value) {
		ChartControl control = ChartAccess.getChartViewWith(this.editorPane, false, true);
		if (control != null) {
			SpreadsheetView view = control.document.getBinder().getActiveSheet();
			if (view != null && view.getActiveSheet() != null && view.getActiveSheet().isLocked()
					&& (view.getActiveSheet().getFlags() & 8192) == 0) {
				return;
			}

			ChartEditAction edit = ChartActions.createEditAction(control, false, new int[] { control.chartIndex });
			Boolean changed = Boolean.valueOf(false);
			if (kind == 0) {
				CommonKit.setSubValue(control.document, control.chartIndex, 196608, this.isHorizontal ? 58 : 59,
						-114, value);
				changed = Boolean.valueOf(true);
			} else if (kind == 1) {
				if (this.combobox.getSelectedIndex() == 2) {
					// The result of applyChanges is not checked; the edit is committed either way.
					this.applyChanges();
					changed = Boolean.valueOf(true);
				} else if (this.combobox.getSelectedIndex() == 0) {
					CommonKit.setAttribute(control.document, control.chartIndex, 196608,
							this.isHorizontal ? 16418 : 16419, (int) this.maxColNumSpinner.getValue());
					changed = Boolean.valueOf(true);
				}
			} else if (kind == 2) {
				CommonKit.setSubValue(control.document, control.chartIndex, 196608, this.isHorizontal ? 58 : 59,
						-113, value);
				changed = Boolean.valueOf(true);
			} else if (kind == 3) {
				CommonKit.setSubValue(control.document, control.chartIndex, 196608, this.isHorizontal ? 58 : 59,
						-112, value);
				changed = Boolean.valueOf(true);
			} else {
				this.applyChanges();
				changed = Boolean.valueOf(true);
			}

			if (changed.booleanValue()) {
				// Commit path: a chart selection uses commitChartEdit, the drawing layer applies
				// through the sheet with the view's path and selection, and anything else fires a
				// plain undoable edit on the shape mediator.
				if (ChartUtils.isChartSelectionKind()) {
					ChartHelper.commitChartEdit(control.getSurface(), control.getOwnerObject(), edit, "更改系列");
				} else if (control.isDrawingLayer()) {
					SheetFormulaUtil.applyFormula(control.getSurface(), edit, "更改系列", view.getPath(),
							view.getSelectedIndices(), true, true, true);
				} else {
					control.getSurface().getShapeMediator().fireUndoableEditUpdate(edit, "更改系列");
				}

				CommonKit.setModified(control.document, control.chartIndex, true);
				control.document.getBinder().refreshView();
				control.repaint();
			}
		}

	}

	@Override
	public void stateChanged(ChangeEvent event) {
		// Events are ignored when the chart shape at chartIndex is absent.
		if (event == null || this.chartAccess.getSelectedShape().getShapeAt(this.chartAccess.chartIndex) == null) {
			return;
		}

		Object source = event.getSource();
		if (!this.changeOn) {
			// Spinner changes flagged as key input are skipped here; they are handled by Enter in
			// keyPressed or by focusLost instead.
			if (!(source instanceof ESpinner) || !((ESpinner) source).isKey()) {
				this.handleValueChange(source);
			}

		}
	}

	/**
	 * Dispatches on source. For each group, a spinner error is shown and the spinner is reset to
	 * the stored option value with no commit.
	 */
	private void handleValueChange(Object source) {
		if (source == this.maxColNumSpinner) {
			int errorType = this.maxColNumSpinner.getErrorType();
			if (errorType != 0) {
				this.maxColNumSpinner.showError(errorType);
				this.maxColNumSpinner.setValue(
						this.seriesOpts != null ? this.seriesOpts.getValueSpin() : this.fallbackOpts.getValueSpin());
				return;
			}

			if (this.combobox.getSelectedIndex() == 0) {
				// In mode 0 the count is capped at the larger span from calcSpanSizes; for
				// example, spans {4, 7} and a value of 10 set the spinner to 7.
				int[] spans = BorderEditor.calcSpanSizes(this.chartAccess.document, this.chartAccess.chartIndex, true);
				int max = Math.max(spans[0], spans[1]);
				if ((int) this.maxColNumSpinner.getValue() > max) {
					this.maxColNumSpinner.setValue(max);
				}
			}

			this.commitChange(1, -1);
		} else if (source == this.maxRowNumSpinner || source == this.maxRowNumSlider) {
			int errorType = this.maxRowNumSpinner.getErrorType();
			if (errorType != 0) {
				this.maxRowNumSpinner.showError(errorType);
				this.maxRowNumSpinner.setValue(
						this.seriesOpts != null ? this.seriesOpts.getSizeValue() : this.fallbackOpts.getSizeValue());
				return;
			}

			double value = 0.0D;
			if (source == this.maxRowNumSpinner) {
				value = this.maxRowNumSpinner.getValue();
				// The listener is detached while mirroring, so updating the partner control does
				// not re-enter this method.
				this.maxRowNumSlider.removeChangeListener(this);
				// The slider takes the spinner value truncated to int, so 37.6 becomes 37.
				this.maxRowNumSlider.setValue((int) this.maxRowNumSpinner.getValue());
				this.maxRowNumSlider.addChangeListener(this);
			} else {
				value = this.maxRowNumSlider.getValue();
				this.maxRowNumSpinner.removeChangeListener(this);
				this.maxRowNumSpinner.setValue(this.maxRowNumSlider.getValue());
				this.maxRowNumSpinner.addChangeListener(this);
			}

			this.commitChange(2, (int) value);
			// After the commit the spinner is set again and its caret moved to 0, so the start of
			// the text is shown.
			this.maxRowNumSpinner.setValue(value);
			this.maxRowNumSpinner.getEditor().setCaretPosition(0);
		} else if (source == this.minSizeSpinner || source == this.minSizeSlider) {
			int errorType = this.minSizeSpinner.getErrorType();
			if (errorType != 0) {
				this.minSizeSpinner.showError(errorType);
				this.minSizeSpinner.setValue(
						this.seriesOpts != null ? this.seriesOpts.getGapValue() : this.fallbackOpts.getGapValue());
				return;
			}

			double value = 0.0D;
			if (source == this.minSizeSpinner) {
				value = this.minSizeSpinner.getValue();
				this.minSizeSlider.removeChangeListener(this);
				this.minSizeSlider.setValue((int) this.minSizeSpinner.getValue());
				this.minSizeSlider.addChangeListener(this);
			} else {
				value = this.minSizeSlider.getValue();
				this.minSizeSpinner.removeChangeListener(this);
				this.minSizeSpinner.setValue(this.minSizeSlider.getValue());
				this.minSizeSpinner.addChangeListener(this);
			}

			this.commitChange(3, (int) value);
			this.minSizeSpinner.setValue(value);
			this.minSizeSpinner.getEditor().setCaretPosition(0);
		}

	}

	@Override
	public void focusGained(FocusEvent event) {
	}

	@Override
	public void keyTyped(KeyEvent event) {
		if (event == null) {
			return;
		}

		if (event.getSource() == this.minSizeField && event.getKeyChar() == '\n') {
			// Enter in the text field runs kind 4, applying every setting through applyChanges
			// inside one edit.
			this.commitChange(4, -1);
		}

	}

	@Override
	public void focusLost(FocusEvent event) {
		Object source = event.getSource();
		if (event.getSource() == this.minSizeField) {
			try {
				double value = this.minSizeField.getValue(this.minSizeField.getText(), 15);
				// On focus loss the text-field value is written directly, with no edit action,
				// mode sub-value or refresh; an unparsable or out-of-range value changes nothing.
				if (!Double.isNaN(value) && (!(value > 0.0D) || 1.0E-309 <= value && value < 1.0E308)) {
					ChartUtil.setDoubleValue(this.chartAccess.document, this.chartAccess.chartIndex, 196608,
							this.isHorizontal ? 32683 : 32682, value);
				}
			} catch (NumberFormatException e) {
			}
		} else {
			// Other sources are spinner editors; their parent is the spinner that
			// handleValueChange dispatches on.
			this.handleValueChange(((ETextField) source).getParent());
		}

	}

	@Override
	public void keyPressed(KeyEvent event) {
		Object source = event.getSource();
		// Key code 8 is Backspace and 10 is Enter. Backspace pauses live updates, and Enter
		// resumes them and processes the edited spinner.
		if (event.getKeyCode() == 8) {
			this.changeOn = true;
		} else if (event.getKeyCode() == 10) {
			this.changeOn = false;
			this.handleValueChange(((ETextField) source).getParent());
		}

	}

	@Override
	public void keyReleased(KeyEvent event) {
	}

	/**
	 * Detaches this panel from the controls and drops references; bind must run again to rebuild
	 * the controls before the panel is used.
	 */
	public void cleanup() {
		if (this.combobox != null) {
			this.combobox.removeActionListener(this);
			this.combobox = null;
		}

		if (this.maxColNumSpinner != null) {
			this.maxColNumSpinner.removeChangeListener(this);
			this.maxColNumSpinner = null;
		}

		if (this.maxRowNumSpinner != null) {
			this.maxRowNumSpinner.removeChangeListener(this);
			this.maxRowNumSpinner = null;
		}

		if (this.minSizeSpinner != null) {
			this.minSizeSpinner.removeChangeListener(this);
			this.minSizeSpinner = null;
		}

		if (this.minSizeField != null) {
			this.minSizeField.removeFocusListener(this);
			this.minSizeField.clearReference();
			this.minSizeField = null;
		}

		this.label = null;
		this.maxColNumLabel = null;
		this.maxRowNumLabel = null;
		this.minSizeLabel = null;
		if (this.maxRowNumSlider != null) {
			this.maxRowNumSlider.removeChangeListener(this);
			this.maxRowNumSlider.removeMouseListener(this);
			this.maxRowNumSlider = null;
		}

		if (this.minSizeSlider != null) {
			this.minSizeSlider.removeChangeListener(this);
			this.minSizeSlider.removeMouseListener(this);
			this.minSizeSlider = null;
		}

		this.editorPane = null;
		this.optionsModel = null;
		this.changeOn = false;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public int getMinHeight(int width) {
		return 0;
	}

	@Override
	public void willBeRemoved() {
		// Removal from the task pane runs the same teardown as cleanup.
		this.cleanup();
	}

	@Override
	public void hasBeenAdded() {
	}

	@Override
	public Object checkInfo(int type, Object info) {
		return null;
	}
}
