/*
 * Builds and drives a chart task-pane panel for data-label options: checkboxes choosing which
 * label parts to show, an editable separator combo, and, for some chart and object types, a radio
 * group of label positions. A caller invokes bind, which clears the panel, creates fresh controls,
 * resets the checkboxes and lays them out; layout then loads values from labelAttributes and marks
 * mixed parts as three-state. Checkbox and separator events go through applyLabelChange, which
 * writes flags and separator into labelAttributes and commits an undoable chart edit. Radio
 * selections go through selected, which turns button order into a position code on chartObject.
 * getPositionIndex and mapPosition are the reading and writing halves of that position mapping.
 */
package emo.chart.dialog.wizard;

import app.chart.edit.ChartEditAction;
import app.chart.axis.AxisSettings;
import app.chart.axis.CellFormatter;
import app.chart.axis.ElementStyle;
import app.fill2.ObjectTaskPane;
import app.office.labels.ChartDialogLabels;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import ui.layout.LayoutMetrics2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Serves as its own listener for checkbox actions, combo actions, combo-editor text events and
 * radio-group selection, and as a task panel whose removal hook releases its controls.
 */
public class DataLabelPanel extends EPanel implements ActionListener, TextEventListener, EButtonGroupListener, ITaskPanel {
	private ETitle titleLabel;
	private ECheckBox valueCheck;
	private ECheckBox categoryCheck;
	private ECheckBox seriesCheck;
	private ECheckBox legendKeyCheck;
	private ECheckBox percentCheck;
	private ECheckBox bubbleCheck;
	private ECheckBox leaderLineCheck;
	private ERadioButton centerRadio;
	private ERadioButton insideRadio;
	private ERadioButton axisInsideRadio;
	private ERadioButton outsideRadio;
	private ERadioButton topRadio;
	private ERadioButton bottomRadio;
	private ERadioButton leftRadio;
	private ERadioButton rightRadio;
	private ERadioButton bestFitRadio;
	private EButtonGroup positionGroup;
	private ELabel separatorLabel;
	private EComboBox separatorCombo;
	private EPanel parentPanel;
	private AppContext2 host;
	/**
	 * Bottom of the last laid-out control, later padded by 17 adjusted units; resize uses it as
	 * the panel height.
	 */
	private int nextY;
	/**
	 * Supplies chart type, subtype, object type and the stored label position, and receives the
	 * new position from selected.
	 */
	private AxisSettings chartObject;
	/**
	 * Source and target of the label part flags, separator and leader-line setting; most layout
	 * choices read its chart type.
	 */
	private AxisSettings labelAttributes;
	/**
	 * Mask of parts in the mixed state, taken from getMixedFlags in bind and replaced by the mixed
	 * mask in saveValues.
	 */
	private int labelFlags;
	/**
	 * Bits of parts last saved as checked: 1 value, 2 category, 4 series, 8 percent, 16 bubble, 32
	 * legend key.
	 */
	private int selectedFlags;
	private ELabel includeLabel;
	private ELabel positionLabel;
	/**
	 * Asked to rebuild its panels after a label edit is committed.
	 */
	private ObjectTaskPane refresher;
	private int rightEdge;

	/**
	 * No controls are built here, so bind must run before layout, resize or any event, since those
	 * read the controls and both settings objects.
	 */
	public DataLabelPanel(EPanel parentPanel, AppContext2 host, ObjectTaskPane refresher) {
		this.parentPanel = parentPanel;
		this.host = host;
		this.refresher = refresher;
	}

	/**
	 * Runs on every bind, replacing each control except legendKeyCheck, which is created only
	 * while null and so survives rebinds until releaseControls clears it. Category and series
	 * captions start empty because layoutControls picks them by chart type.
	 */
	public void createControls() {
		this.setLayout(null);
		this.includeLabel = new ELabel("\u6807\u7b7e\u5305\u62ec");
		this.valueCheck = new ECheckBox(ChartDialogLabels.dataLabelOptions[1], false, 'S', null, this);
		this.categoryCheck = new ECheckBox("", false, 'E', null, this);
		this.seriesCheck = new ECheckBox("", false, 'V', null, this);
		this.percentCheck = new ECheckBox(ChartDialogLabels.dataLabelOptions[4], false, 'P', null, this);
		this.bubbleCheck = new ECheckBox(ChartDialogLabels.dataLabelOptions[5], false, 'Z', null, this);
		this.leaderLineCheck = new ECheckBox("\u663e\u793a\u5f15\u5bfc\u7ebf(D)", false, 'D', null, this, false);
		if (this.legendKeyCheck == null) {
			this.legendKeyCheck = new ECheckBox(ChartDialogLabels.dataLabelOptions[9], false, 'L', null, this);
		}

		this.separatorLabel = new ELabel(ChartDialogLabels.dataLabelOptions[8], 'T');
		// These five items are dataLabelOptions 11 to 15, which actionPerformed and toComboText
		// pair with space, comma, semicolon, period and newline.
		Object[] separators = new Object[]{ChartDialogLabels.dataLabelOptions[11], ChartDialogLabels.dataLabelOptions[12], ChartDialogLabels.dataLabelOptions[13], ChartDialogLabels.dataLabelOptions[14], ChartDialogLabels.dataLabelOptions[15]};
		this.separatorCombo = new EComboBox(separators, LayoutMetrics2.comboWidth);
		this.separatorCombo.setEditable(true);
		this.separatorCombo.setNull();
		// Typing in the editor is reported through the text listener methods, while choosing or
		// confirming an item fires actionPerformed.
		this.separatorCombo.editor.getTextModel().addTextEventListener(this);
		this.separatorCombo.addActionListener(this);
		this.positionLabel = new ELabel("\u6807\u7b7e\u4f4d\u7f6e");
		this.outsideRadio = new ERadioButton("\u6570\u636e\u6807\u8bb0\u5916(O)", false, 'O');
		this.insideRadio = new ERadioButton("\u6570\u636e\u6807\u8bb0\u5185(I)", false, 'I');
		this.axisInsideRadio = new ERadioButton("\u8f74\u5185\u4fa7(D)", false, 'D');
		// The center button is the only one created selected.
		this.centerRadio = new ERadioButton("\u5c45\u4e2d(C)", true, 'C');
		this.topRadio = new ERadioButton("\u9760\u4e0a(O)", false, 'O');
		this.bottomRadio = new ERadioButton("\u9760\u4e0b(W)", false, 'W');
		this.leftRadio = new ERadioButton("\u9760\u5de6(F)", false, 'F');
		this.rightRadio = new ERadioButton("\u9760\u53f3(R)", false, 'R');
		this.bestFitRadio = new ERadioButton("\u6700\u4f73\u5339\u914d(F)", false, 'F');
	}

	/**
	 * Stacks controls down from the top margin in steps of 27 adjusted units, 35 before a section
	 * caption, with the separator combo shifted right by the caption width plus a gap. Requires
	 * bind to have set both settings objects.
	 */
	public void layoutControls() {
		TextFontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		int labelWidth = metrics.stringWidth(ChartDialogLabels.dataLabelOptions[8]);
		labelWidth += LayoutMetrics2.labelGap;
		int x = LayoutMetrics2.dialogLeft - LayoutMetrics2.leftOffset + LayoutMetrics2.leftMargin;
		int y = LayoutMetrics2.topMargin;
		int top = y;
		y += UIConstants.DPIAdjust(35);
		this.includeLabel.added(this, x + UIConstants.DPIAdjust(4), top + UIConstants.DPIAdjust(10));
		x += UIConstants.DPIAdjust(12);
		this.valueCheck.added(this, x, y);
		y += UIConstants.DPIAdjust(27);
		String caption = ChartDialogLabels.dataLabelOptions[2];
		// Chart types 4 and 8 use captions 6 and 7 instead of 2 and 3 for the category and series
		// boxes.
		if (this.labelAttributes.getChartType() == 4 || this.labelAttributes.getChartType() == 8) {
			caption = ChartDialogLabels.dataLabelOptions[6];
		}

		this.categoryCheck.setText(caption);
		this.categoryCheck.added(this, x, y);
		y += UIConstants.DPIAdjust(27);
		caption = ChartDialogLabels.dataLabelOptions[3];
		if (this.labelAttributes.getChartType() == 4 || this.labelAttributes.getChartType() == 8) {
			caption = ChartDialogLabels.dataLabelOptions[7];
		}

		this.seriesCheck.setText(caption);
		this.seriesCheck.added(this, x, y);
		int chartType = this.labelAttributes.getChartType();
		// Types 3 and 6 add a percent row and type 8 a bubble row; every other type adds neither,
		// so the following rows move up.
		if (chartType != 3 && chartType != 6) {
			if (chartType == 8) {
				y += UIConstants.DPIAdjust(27);
				this.bubbleCheck.added(this, x, y);
				this.bubbleCheck.setEnabled(true);
			}
		} else {
			y += UIConstants.DPIAdjust(27);
			this.percentCheck.added(this, x, y);
			this.percentCheck.setEnabled(true);
		}

		// The leader-line row is skipped for types 10 to 13; it is added disabled here, and
		// loadValues enables it when any part is shown.
		if (this.labelAttributes.getChartType() != 13 && this.labelAttributes.getChartType() != 12 && this.labelAttributes.getChartType() != 11 && this.labelAttributes.getChartType() != 10) {
			y += UIConstants.DPIAdjust(27);
			this.leaderLineCheck.setSelected(this.labelAttributes.isShowLeaderLines());
			this.leaderLineCheck.added(this, x, y);
			this.leaderLineCheck.setEnabled(false);
		}

		y += UIConstants.DPIAdjust(27);
		// The legend-key row is always added and starts disabled; loadValues decides its final
		// enabled state.
		this.legendKeyCheck.added(this, x, y);
		this.legendKeyCheck.setEnabled(false);
		y += UIConstants.DPIAdjust(27);
		Object[] separators = new Object[]{ChartDialogLabels.dataLabelOptions[11], ChartDialogLabels.dataLabelOptions[12], ChartDialogLabels.dataLabelOptions[13], ChartDialogLabels.dataLabelOptions[14], ChartDialogLabels.dataLabelOptions[15]};
		this.separatorLabel.added(this, x, y);
		this.separatorCombo.added(this, x + labelWidth, y);
		// Without a position group the panel ends at the combo's bottom edge.
		this.nextY = this.separatorCombo.getY() + this.separatorCombo.getHeight();
		if (this.chartObject instanceof CellFormatter && (((CellFormatter)this.chartObject).getObjectType() == 655360 || ((CellFormatter)this.chartObject).getObjectType() == 327680)) {
			int type = this.chartObject.getChartType();
			int subType = this.chartObject.getSubType();
			// Position choices are only offered for chart types that support them
			if (type < 2 && subType < 3 || type > 1 && type < 5 && type != 2 || type == 8 || type == 2 && subType != 6) {
				if (type != 0 && type != 1) {
					if (type == 3) {
						y += UIConstants.DPIAdjust(35);
						this.positionLabel.added(this, x - UIConstants.DPIAdjust(8), y);
						y += UIConstants.DPIAdjust(27);
						this.centerRadio.added(this, x, y);
						y += UIConstants.DPIAdjust(27);
						this.insideRadio.added(this, x, y);
						y += UIConstants.DPIAdjust(27);
						this.outsideRadio.added(this, x, y);
						y += UIConstants.DPIAdjust(27);
						this.bestFitRadio.added(this, x, y);
						this.positionGroup = new EButtonGroup(new ERadioButton[]{this.centerRadio, this.insideRadio, this.outsideRadio, this.bestFitRadio}, null, this);
						this.nextY = this.bestFitRadio.getY() + this.bestFitRadio.getHeight();
					} else {
						y += UIConstants.DPIAdjust(35);
						this.positionLabel.added(this, x - UIConstants.DPIAdjust(8), y);
						y += UIConstants.DPIAdjust(27);
						this.centerRadio.added(this, x, y);
						y += UIConstants.DPIAdjust(27);
						this.leftRadio.added(this, x, y);
						y += UIConstants.DPIAdjust(27);
						this.rightRadio.added(this, x, y);
						y += UIConstants.DPIAdjust(27);
						this.topRadio.added(this, x, y);
						y += UIConstants.DPIAdjust(27);
						this.bottomRadio.added(this, x, y);
						this.positionGroup = new EButtonGroup(new ERadioButton[]{this.centerRadio, this.leftRadio, this.rightRadio, this.topRadio, this.bottomRadio}, null, this);
						this.nextY = this.bottomRadio.getY() + this.bottomRadio.getHeight();
					}
				} else if (subType == 0) {
					y += UIConstants.DPIAdjust(35);
					this.positionLabel.added(this, x - UIConstants.DPIAdjust(8), y);
					y += UIConstants.DPIAdjust(27);
					this.centerRadio.added(this, x, y);
					y += UIConstants.DPIAdjust(27);
					this.insideRadio.added(this, x, y);
					y += UIConstants.DPIAdjust(27);
					this.axisInsideRadio.added(this, x, y);
					y += UIConstants.DPIAdjust(27);
					this.outsideRadio.added(this, x, y);
					this.positionGroup = new EButtonGroup(new ERadioButton[]{this.centerRadio, this.insideRadio, this.axisInsideRadio, this.outsideRadio}, null, this);
					this.nextY = this.outsideRadio.getY() + this.outsideRadio.getHeight();
				} else {
					y += UIConstants.DPIAdjust(35);
					this.positionLabel.added(this, x - UIConstants.DPIAdjust(8), y);
					y += UIConstants.DPIAdjust(27);
					this.centerRadio.added(this, x, y);
					y += UIConstants.DPIAdjust(27);
					this.insideRadio.added(this, x, y);
					y += UIConstants.DPIAdjust(27);
					this.axisInsideRadio.added(this, x, y);
					this.positionGroup = new EButtonGroup(new ERadioButton[]{this.centerRadio, this.insideRadio, this.axisInsideRadio}, null, this);
					this.nextY = this.axisInsideRadio.getY() + this.axisInsideRadio.getHeight();
				}

				// chartType here comes from labelAttributes, so a value of 6 there skips
				// preselecting the button from the stored position.
				if (chartType != 6) {
					this.positionGroup.setSelectIndex(this.getPositionIndex());
				}
			}
		}

		// loadValues must run after the controls exist, and applyThreeState after loadValues so
		// mixed parts end in state 1 over the plain selection.
		this.setNextY(this.nextY + UIConstants.DPIAdjust(17));
		this.loadValues();
		this.applyThreeState();
	}

	/**
	 * Order matters: the fields are set before createControls because layout and loading read
	 * them, and resetCheckBoxes clears selection and three-state before loadValues sets them
	 * again.
	 */
	public void bind(AxisSettings chartObject, AxisSettings labelAttributes) {
		this.removeAll();
		this.chartObject = chartObject;
		this.labelAttributes = labelAttributes;
		this.labelFlags = labelAttributes.getMixedFlags();
		this.createControls();
		this.resetCheckBoxes();
		this.layoutControls();
	}

	/**
	 * Leaves each box unchecked, in state 0 and two-state, so values from a previous bind cannot
	 * leak into the new one.
	 */
	private void resetCheckBoxes() {
		if (this.valueCheck != null) {
			this.valueCheck.setSelected(false);
			this.valueCheck.setState(0);
			this.valueCheck.setThreeState(false);
		}

		if (this.categoryCheck != null) {
			this.categoryCheck.setSelected(false);
			this.categoryCheck.setState(0);
			this.categoryCheck.setThreeState(false);
		}

		if (this.seriesCheck != null) {
			this.seriesCheck.setSelected(false);
			this.seriesCheck.setState(0);
			this.seriesCheck.setThreeState(false);
		}

		if (this.percentCheck != null) {
			this.percentCheck.setSelected(false);
			this.percentCheck.setState(0);
			this.percentCheck.setThreeState(false);
		}

		if (this.bubbleCheck != null) {
			this.bubbleCheck.setSelected(false);
			this.bubbleCheck.setState(0);
			this.bubbleCheck.setThreeState(false);
		}

		if (this.leaderLineCheck != null) {
			this.leaderLineCheck.setSelected(false);
			this.leaderLineCheck.setState(0);
			this.leaderLineCheck.setThreeState(false);
		}

	}

	/**
	 * Puts the combo 128 adjusted units in from the right edge and 80 wide; if DPIAdjust returned
	 * its argument, width 300 gives x 172 and a right edge of 252. Height comes from getNextY, so
	 * layout must have run.
	 */
	public void resize(int width) {
		int comboX = width - UIConstants.DPIAdjust(128);
		this.setSize(width, this.getNextY());
		EBeanUtilities.setBounds(this.separatorCombo, this, comboX, this.separatorCombo.getY(), UIConstants.DPIAdjust(80), UIConstants.DPIAdjust(23));
		this.rightEdge = this.separatorCombo.getX() + this.separatorCombo.getWidth();
	}

	public int getRightEdge() {
		return this.rightEdge;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event != null) {
			Object source = event.getSource();
			if (source instanceof ECheckBox) {
				this.applyLabelChange(0, source);
			} else if (source == this.separatorCombo) {
				String separator = this.separatorCombo.editor.getText();
				if (separator.equals(ChartDialogLabels.dataLabelOptions[11])) {
					separator = " ";
				} else if (separator.equals(ChartDialogLabels.dataLabelOptions[12])) {
					separator = ",";
				} else if (separator.equals(ChartDialogLabels.dataLabelOptions[13])) {
					separator = ";";
				} else if (separator.equals(ChartDialogLabels.dataLabelOptions[14])) {
					separator = ".";
				} else if (separator.equals(ChartDialogLabels.dataLabelOptions[15])) {
					separator = "\n";
				}

				// A comma is not applied while the combo's selected index is 0; any other text, or
				// a comma at another index, is written as kind 1.
				if (!",".equals(separator) || this.separatorCombo.getSelectedIndex() != 0) {
					this.applyLabelChange(1, separator);
				}

				// Selecting all the editor text lets the next keystrokes replace it.
				this.separatorCombo.getEditor().selectAll();
			}

		}
	}

	/**
	 * Kind 0 means a checkbox changed and value is that box; kind 1 means value is a separator
	 * string. Work proceeds only when no view or active sheet exists, no shape is selected there,
	 * or bit 8192 of its protection flags is set.
	 */
	private void applyLabelChange(int kind, Object value) {
		ChartControl chart = ChartAccess.getChartViewWith(this.host, false, true);
		if (chart != null) {
			SpreadsheetView view = chart.document.getBinder().getActiveSheet();
			if (view == null || view.getActiveSheet() == null || !view.getActiveSheet().isShapeSelected() || (view.getActiveSheet().getProtectionFlags() & 8192) != 0) {
				Object activeSheet = null;
				if (chart.isDrawingLayer()) {
					activeSheet = view.getActiveSheet();
				}

				// The edit action is created before any attribute changes; the commit paths below
				// receive it once labelAttributes reports a modification.
				ChartEditAction editAction = ChartActions.createEditAction(chart, false, new int[]{chart.chartIndex});
				if (kind == 0) {
					// With an ElementStyle whose label is not shown and none of value, category or
					// series checked, only the legend-key and leader-line boxes are disabled and
					// the method returns without writing or committing.
					if (this.labelAttributes instanceof ElementStyle && !this.labelAttributes.isLabelShown() && !this.valueCheck.isSelected() && !this.categoryCheck.isSelected() && !this.seriesCheck.isSelected()) {
						this.legendKeyCheck.setEnabled(false);
						if (this.leaderLineCheck != null) {
							this.leaderLineCheck.setEnabled(false);
						}

						return;
					}

					// The current combo text is stored again so a checkbox change also carries the
					// visible separator.
					String separator = this.separatorCombo.editor.getText();
					if (separator.equals(ChartDialogLabels.dataLabelOptions[11])) {
						separator = " ";
					} else if (separator.equals(ChartDialogLabels.dataLabelOptions[12])) {
						separator = ",";
					} else if (separator.equals(ChartDialogLabels.dataLabelOptions[13])) {
						separator = ";";
					} else if (separator.equals(ChartDialogLabels.dataLabelOptions[14])) {
						separator = ".";
					} else if (separator.equals(ChartDialogLabels.dataLabelOptions[15])) {
						separator = "\n";
					}

					this.labelAttributes.setSeparator(String.valueOf(separator));
					// The leader-line setting is written only when that box fired the event.
					if (this.leaderLineCheck != null && value == this.leaderLineCheck) {
						this.labelAttributes.setShowLeaderLines(this.leaderLineCheck.isSelected());
					}

					// Mask 31 covers the five part bits, so a checked legend key alone counts as
					// nothing shown: selectedFlags 32 gives 32 & 31 = 0 and disables both
					// dependent boxes.
					this.saveValues();
					if ((this.selectedFlags & 31) == 0) {
						this.legendKeyCheck.setEnabled(false);
						if (this.leaderLineCheck != null) {
							this.leaderLineCheck.setEnabled(false);
						}

						((ECheckBox)value).requestFocus();
					} else {
						this.legendKeyCheck.setEnabled(true);
						if (this.leaderLineCheck != null) {
							this.leaderLineCheck.setEnabled(true);
						}
					}

					// saveValues counts only enabled boxes, so this second pass drops a legend key
					// that was just disabled from the saved flags.
					this.saveValues();
				} else if (value instanceof String) {
					this.labelAttributes.setSeparator(String.valueOf(value));
				}

				// Commits through the chart-selection path, the drawing-layer formula path using
				// the view's path and selected indices, or an undoable edit on the surface; then
				// it refreshes the chart, rebuilds the panels, marks the document modified and
				// redraws.
				if (this.labelAttributes.isModified()) {
					if (ChartUtils.isChartSelectionKind()) {
						ChartHelper.commitChartEdit(chart.getSurface(), chart.getOwnerObject(), editAction, "\u66f4\u6539\u56fe\u8868\u5143\u7d20");
					} else if (chart.isDrawingLayer()) {
						SheetFormulaUtil.applyFormula(chart.getSurface(), editAction, "\u66f4\u6539\u56fe\u8868\u5143\u7d20", view.getPath(), view.getSelectedIndices(), true, true, true);
					} else {
						chart.getSurface().getShapeMediator().fireUndoableEditUpdate(editAction, "\u66f4\u6539\u56fe\u8868\u5143\u7d20");
					}

					chart.applyMode(6, false, 1);
					this.refresher.rebuildPanels();
					CommonKit.setModified(chart.document, chart.chartIndex, true);
					chart.document.getBinder().refreshView();
				}
			}
		}

	}

	@Override
	public void selected(EButtonGroup group, int index) {
		ChartControl chart = ChartAccess.getChartViewWith(this.host, false, true);
		if (chart != null) {
			SpreadsheetView view = chart.document.getBinder().getActiveSheet();
			if (view == null || view.getActiveSheet() == null || !view.getActiveSheet().isShapeSelected() || (view.getActiveSheet().getProtectionFlags() & 8192) != 0) {
				if (this.chartObject instanceof CellFormatter && (((CellFormatter)this.chartObject).getObjectType() == 655360 || ((CellFormatter)this.chartObject).getObjectType() == 327680)) {
					ChartEditAction editAction = ChartActions.createEditAction(chart, false, new int[]{chart.chartIndex});
					int position = 0;
					int type = this.chartObject.getChartType();
					int subType = this.chartObject.getSubType();
					// Translate the radio button order into the position code of the current chart type
					if (type < 2 && subType < 3 || type > 1 && type < 5 || type == 8) {
						if (type != 0 && type != 1) {
							if (type == 3) {
								// Type 3 order center, inside, outside, best fit becomes 3, 2, 1,
								// 0.
								position = index == 0 ? 3 : (index == 1 ? 2 : (index == 2 ? 1 : 0));
							} else {
								// Five-button order center, left, right, top, bottom becomes 2, 3,
								// 4, 0, 1; for type 4, left gives 3 and then code 6, which
								// getPositionIndex returns as index 1.
								position = index == 0 ? 2 : (index == 1 ? 3 : (index == 2 ? 4 : (index == 3 ? 0 : 1)));
							}
						} else if (subType == 0) {
							// Subtype 0 order center, inside, axis inside, outside becomes 2, 1,
							// 3, 0.
							position = index == 0 ? 2 : (index == 1 ? index : (index == 2 ? 3 : 0));
						} else {
							// Three-button order center, inside, axis inside becomes 1, 0, 2.
							position = index == 0 ? 1 : (index == 1 ? 0 : index);
						}
					}

					this.chartObject.setLabelPosition(this.mapPosition(position));
					if (this.chartObject.isModified()) {
						if (ChartUtils.isChartSelectionKind()) {
							ChartHelper.commitChartEdit(chart.getSurface(), chart.getOwnerObject(), editAction, "\u66f4\u6539\u56fe\u8868\u5143\u7d20");
						} else if (chart.isDrawingLayer()) {
							SheetFormulaUtil.applyFormula(chart.getSurface(), editAction, "\u66f4\u6539\u56fe\u8868\u5143\u7d20", view.getPath(), view.getSelectedIndices(), true, true, true);
						} else {
							this.host.getShapeMediator().fireUndoableEditUpdate(editAction, "\u66f4\u6539\u56fe\u8868\u5143\u7d20");
						}

						// This path refreshes the chart layout instead of switching mode, and it
						// does not rebuild the task-pane panels.
						ChartEditUtil.refreshLayout(chart);
						CommonKit.setModified(chart.document, chart.chartIndex, true);
						chart.document.getBinder().refreshView();
					}

				}
			}
		}
	}

	/**
	 * Turns a neutral position into the stored code for the chart type: type 3 maps 0, 1, 2, 3 to
	 * 8, 0, 1, 3; types 2, 4 and 8 map 0 to 4 onto 4, 5, 3, 6, 7; types 0 and 1 map by subtype.
	 * Combinations not listed, such as 4 with type 3, return -1.
	 */
	private int mapPosition(int index) {
		int type = this.chartObject.getChartType();
		int subType = this.chartObject.getSubType();
		switch (index) {
			case 0:
				if (type == 3) {
					return 8;
				} else {
					if (type != 2 && type != 4 && type != 8) {
						if (type == 0 || type == 1) {
							if (subType == 0) {
								return 0;
							}

							if (subType == 1 || subType == 2) {
								return 1;
							}
						}
					} else {
						return 4;
					}
				}
				break;
			case 1:
				if (type == 3) {
					return 0;
				} else {
					if (type != 2 && type != 4 && type != 8) {
						if (type == 0 || type == 1) {
							if (subType == 0) {
								return 1;
							}

							if (subType == 1 || subType == 2) {
								return 3;
							}
						}
					} else {
						return 5;
					}
				}
				break;
			case 2:
				if (type == 3) {
					return 1;
				} else {
					if (type != 2 && type != 4 && type != 8) {
						if (type == 0 || type == 1) {
							if (subType == 0) {
								return 3;
							}

							if (subType == 1 || subType == 2) {
								return 2;
							}
						}
					} else {
						return 3;
					}
				}
				break;
			case 3:
				if (type == 3) {
					return 3;
				} else {
					if (type != 2 && type != 4 && type != 8) {
						if ((type == 0 || type == 1) && subType == 0) {
							return 2;
						}
					} else {
						return 6;
					}
				}
				break;
			case 4:
				if (type != 2 && type != 4 && type != 8) {
					break;
				}

				return 7;
		}

		return -1;
	}

	@Override
	public void textInserted(TextEvent event) {
		// Typing reaches onDataChanged only; the separator itself is written from actionPerformed.
		this.onDataChanged();
	}

	@Override
	public void textRemoved(TextEvent event) {
		this.onDataChanged();
	}

	@Override
	public void textChanged(TextEvent event) {
	}

	/**
	 * The inverse of selected plus mapPosition: it turns the stored code into a button index.
	 * Codes of 100 or more return -1, so no button is preselected.
	 */
	private int getPositionIndex() {
		int position = this.chartObject.getLabelPosition();
		if (position >= 100) {
			return -1;
		} else {
			int type = this.chartObject.getChartType();
			int subType = this.chartObject.getSubType();
			int index = -1;
			switch (position) {
				case 0:
					if (type == 3) {
						index = 2;
					} else if ((type == 0 || type == 1) && subType == 0) {
						index = 3;
					}
					break;
				case 1:
					if (type == 3) {
						index = 1;
					} else if (type == 0 || type == 1) {
						if (subType == 0) {
							index = 1;
						} else if (subType == 1 || subType == 2) {
							index = 1;
						}
					}
					break;
				case 2:
					if (type == 0 || type == 1) {
						if (subType == 0) {
							index = 2;
						} else if (subType == 1 || subType == 2) {
							index = 2;
						}
					}
					break;
				case 3:
					if (type == 3) {
						index = 0;
					} else if (type != 2 && type != 4 && type != 8) {
						if (type == 0 || type == 1) {
							if (subType == 0) {
								index = 0;
							} else if (subType == 1 || subType == 2) {
								index = 0;
							}
						}
					} else {
						index = 0;
					}
					break;
				case 4:
					if (type == 2 || type == 4 || type == 8) {
						index = 3;
					}
					break;
				case 5:
					if (type == 2 || type == 4 || type == 8) {
						index = 4;
					}
					break;
				case 6:
					if (type == 2 || type == 4 || type == 8) {
						index = 1;
					}
					break;
				case 7:
					if (type == 2 || type == 4 || type == 8) {
						index = 2;
					}
					break;
				case 8:
					if (type == 3) {
						index = 3;
					}
			}

			// Fall back to a default button when the stored position has no match
			if (index < 0) {
				// Worked case: type 4 with stored code 0 matches nothing, and this branch gives
				// index 2, the right button of the five-button group.
				if ((type != 0 && type != 1 || subType != 1 && subType != 2) && type != 8) {
					if (type != 2 && type != 4) {
						index = 3;
					} else {
						index = 2;
					}
				} else {
					index = 0;
				}
			}

			return index;
		}
	}

	/**
	 * Unchecks the legend key whenever it is disabled, so a hidden choice does not stay selected.
	 */
	protected void syncLegendKey() {
		if (!this.legendKeyCheck.isEnabled()) {
			this.legendKeyCheck.setSelected(false);
		}

	}

	/**
	 * Each part bit n is isolated by shifting right n, left 31 and unsigned right 31; flags 6
	 * (binary 110) give 1 for category and series and 0 for value. updateEnableStates runs first
	 * so the chart type decides percent and bubble availability.
	 */
	private void loadValues() {
		int flags = this.labelAttributes.getLabelFlags();
		String separator = this.labelAttributes.getSeparator();
		boolean anyShown = false;
		this.updateEnableStates();
		if ((flags & 1) == 1) {
			this.valueCheck.setSelected(true);
			anyShown = true;
		}

		if (flags >> 1 << 31 >>> 31 == 1) {
			this.categoryCheck.setSelected(true);
			anyShown = true;
		}

		if (flags >> 2 << 31 >>> 31 == 1) {
			this.seriesCheck.setSelected(true);
			anyShown = true;
		}

		if (flags >> 3 << 31 >>> 31 == 1) {
			this.percentCheck.setSelected(true);
			anyShown = true;
		}

		if (flags >> 4 << 31 >>> 31 == 1) {
			this.bubbleCheck.setSelected(true);
			anyShown = true;
		}

		// Legend key and leader line are enabled only when at least one of the five part bits is
		// set, and the legend selection follows bit 5 only in that case.
		this.legendKeyCheck.setEnabled(anyShown);
		if (this.leaderLineCheck != null) {
			this.leaderLineCheck.setEnabled(anyShown);
		}

		if (anyShown) {
			if (flags >> 5 << 31 >>> 31 == 1) {
				this.legendKeyCheck.setSelected(true);
			} else {
				this.legendKeyCheck.setSelected(false);
			}
		}

		this.separatorCombo.editor.setText(this.toComboText(separator));
		// The listener is detached around setSelectedItem so loading a value does not fire
		// actionPerformed and write the separator back.
		this.separatorCombo.removeActionListener(this);
		this.separatorCombo.setSelectedItem(this.toComboText(separator));
		this.separatorCombo.addActionListener(this);
	}

	/**
	 * Types 3 and 6 allow percent only, type 8 bubble only, and every other type neither; disabled
	 * boxes are then ignored by saveValues.
	 */
	private void updateEnableStates() {
		int type = this.chartObject.getChartType();
		switch (type) {
			case 3:
			case 6:
				this.percentCheck.setEnabled(true);
				this.bubbleCheck.setEnabled(false);
				break;
			case 8:
				this.bubbleCheck.setEnabled(true);
				this.percentCheck.setEnabled(false);
				break;
			default:
				this.percentCheck.setEnabled(false);
				this.bubbleCheck.setEnabled(false);
		}

	}

	/**
	 * Uses the mixed mask rather than the checked flags; each part whose bit is set becomes
	 * three-state and shows state 1.
	 */
	private void applyThreeState() {
		int flags = this.labelFlags;
		if ((flags & 1) == 1) {
			this.valueCheck.setThreeState(true);
			this.valueCheck.setState(1);
		}

		if (flags >> 1 << 31 >>> 31 == 1) {
			this.categoryCheck.setThreeState(true);
			this.categoryCheck.setState(1);
		}

		if (flags >> 2 << 31 >>> 31 == 1) {
			this.seriesCheck.setThreeState(true);
			this.seriesCheck.setState(1);
		}

		if (flags >> 3 << 31 >>> 31 == 1) {
			this.percentCheck.setThreeState(true);
			this.percentCheck.setState(1);
		}

		if (flags >> 4 << 31 >>> 31 == 1) {
			this.bubbleCheck.setThreeState(true);
			this.bubbleCheck.setState(1);
		}

		if (flags >> 5 << 31 >>> 31 == 1) {
			this.legendKeyCheck.setThreeState(true);
			this.legendKeyCheck.setState(1);
		}

	}

	/**
	 * Reverse of the combo mapping: a null separator shows as empty text, the five known
	 * characters show their item captions, and any other string shows unchanged.
	 */
	private String toComboText(String separator) {
		if (separator == null) {
			return "";
		} else {
			String text = separator;
			if (separator.equals(" ")) {
				text = ChartDialogLabels.dataLabelOptions[11];
			} else if (separator.equals(",")) {
				text = ChartDialogLabels.dataLabelOptions[12];
			} else if (separator.equals(";")) {
				text = ChartDialogLabels.dataLabelOptions[13];
			} else if (separator.equals(".")) {
				text = ChartDialogLabels.dataLabelOptions[14];
			} else if (separator.equals("\n")) {
				text = ChartDialogLabels.dataLabelOptions[15];
			}

			return text;
		}
	}

	// Collects the checked parts as bit flags; parts in the mixed (three-state) state also go into a second mask
	private void saveValues() {
		this.selectedFlags = 0;
		int mixed = 0;
		// Only enabled boxes count, so a percent or bubble box disabled for the chart type never
		// sets its bit even if it is checked.
		if (this.valueCheck.isEnabled() && this.valueCheck.isSelected()) {
			this.selectedFlags |= 1;
			if (this.valueCheck.getState() == 1) {
				mixed |= 1;
			}
		}

		if (this.categoryCheck.isEnabled() && this.categoryCheck.isSelected()) {
			this.selectedFlags |= 2;
			if (this.categoryCheck.getState() == 1) {
				mixed |= 2;
			}
		}

		if (this.seriesCheck.isEnabled() && this.seriesCheck.isSelected()) {
			this.selectedFlags |= 4;
			if (this.seriesCheck.getState() == 1) {
				mixed |= 4;
			}
		}

		if (this.percentCheck.isEnabled() && this.percentCheck.isSelected()) {
			this.selectedFlags |= 8;
			if (this.percentCheck.getState() == 1) {
				mixed |= 8;
			}
		}

		if (this.bubbleCheck.isEnabled() && this.bubbleCheck.isSelected()) {
			this.selectedFlags |= 16;
			if (this.bubbleCheck.getState() == 1) {
				mixed |= 16;
			}
		}

		if (this.legendKeyCheck.isEnabled() && this.legendKeyCheck.isSelected()) {
			this.selectedFlags |= 32;
			if (this.legendKeyCheck.getState() == 1) {
				mixed |= 32;
			}
		}

		// labelFlags takes the new mixed mask so a later applyThreeState reflects what was just
		// saved.
		this.labelAttributes.setLabelFlags(this.selectedFlags, mixed);
		this.labelFlags = mixed;
	}

	private void onDataChanged() {
	}

	/**
	 * Removes and nulls the listed controls and detaches the text listener from the combo editor
	 * before dropping the combo. Afterwards bind must run before any method that reads these
	 * fields.
	 */
	public void releaseControls() {
		if (this.titleLabel != null) {
			this.remove(this.titleLabel);
			this.titleLabel = null;
		}

		if (this.valueCheck != null) {
			this.remove(this.valueCheck);
			this.valueCheck = null;
		}

		if (this.categoryCheck != null) {
			this.remove(this.categoryCheck);
			this.categoryCheck = null;
		}

		if (this.seriesCheck != null) {
			this.remove(this.seriesCheck);
			this.seriesCheck = null;
		}

		if (this.legendKeyCheck != null) {
			this.remove(this.legendKeyCheck);
			this.legendKeyCheck = null;
		}

		if (this.percentCheck != null) {
			this.remove(this.percentCheck);
			this.percentCheck = null;
		}

		if (this.bubbleCheck != null) {
			this.remove(this.bubbleCheck);
			this.bubbleCheck = null;
		}

		if (this.separatorLabel != null) {
			this.remove(this.separatorLabel);
			this.separatorLabel = null;
		}

		if (this.separatorCombo != null) {
			this.remove(this.separatorCombo);
			this.separatorCombo.editor.getTextModel().removeTextEventListener(this);
			this.separatorCombo.clearReference();
			this.separatorCombo = null;
		}

	}

	/**
	 * Layout writes the padded bottom here, and resize reads it back as the panel height.
	 */
	public void setNextY(int nextY) {
		this.nextY = nextY;
	}

	public int getNextY() {
		return this.nextY;
	}

	@Override
	public void textReplaced(TextEvent event) {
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
		this.releaseControls();
	}

	@Override
	public void hasBeenAdded() {
	}

	@Override
	public Object checkInfo(int id, Object info) {
		return null;
	}
}
