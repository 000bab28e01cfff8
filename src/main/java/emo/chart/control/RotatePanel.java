/*
 * Shows a task-pane panel that edits a chart's three-dimensional view. It has three rows
 * (elevation, rotation and depth), and each row has a spinner and a pair of step buttons. Values
 * come from the shared ChartEffectController through refreshView and hasBeenAdded. Edits arrive
 * from step buttons, spinner changes, the Enter key and loss of focus. They pass through
 * validateInput into applyValue, which writes the chart's View3D, records an undoable edit and
 * repaints. Every button or spinner event also restarts a 300 ms background thread that finally
 * calls commitChange. loadModel must run before any other method that reads model.
 */
package emo.chart.control;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;

import app.chart.axis.ShadowPanel;
import app.chart.edit.ChartEditAction;
import app.sheet.view.SheetView;
import chart.render.ChartColors;

import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the listener for all its own controls, and also as the Runnable body of the
 * delayed-commit thread.
 */
public class RotatePanel extends EPanel implements ITaskPanel, ActionListener, ChangeListener, KeyListener,
		FocusListener, Runnable {

	private ETitle titleLabel;

	private ELabel tiltLabel;
	/**
	 * Holds the elevation; refreshView resets its bounds from the model's layout state.
	 */
	private ESpinner tiltSpinner;
	private EButton upButton;
	private EButton downButton;

	private ELabel rotateLabel;
	/**
	 * Holds the rotation; its bounds are 0 to 44 in layout state 3 and 0 to 359.9 otherwise.
	 */
	private ESpinner rotateSpinner;
	private EButton leftButton;
	private EButton rightButton;

	private ELabel perspectiveLabel;
	/**
	 * Holds the depth, fixed to 0 to 100 by the constructor.
	 */
	private ESpinner perspectiveSpinner;
	private EButton shrinkButton;
	private EButton enlargeButton;

	/**
	 * Set by keyPressed so that the change event caused by typing in an editor is not applied;
	 * stateChanged clears it at its end for any source, so one key press suppresses one change
	 * event.
	 */
	private boolean suppressEvent;
	/**
	 * Null until loadModel; willBeRemoved detaches and nulls it again.
	 */
	private ChartEffectController model;
	/**
	 * Time of the last scheduleCommit call, seeded at construction so the first event is compared
	 * against creation time.
	 */
	private long lastEventTime;
	/**
	 * The pending delayed-commit thread, or null when none is pending.
	 */
	private Thread updateThread;
	/**
	 * True only when the last validateInput call failed to parse an integer; commitEditor uses it
	 * to pick which message to show.
	 */
	private boolean inputError;

    private AppContext2 context;
    /**
     * Cast to ShadowPanel at the end of actionPerformed, so it must be one whenever a step button
     * is pressed.
     */
    private EPanel parentPanel;

    /**
     * Builds every control and registers this panel as change listener and as editor key and focus
     * listener on each spinner; positions are set later by layoutControls and values by
     * refreshView.
     */
    public RotatePanel(AppContext2 ctx, EPanel parent) {
		super(null);
		this.lastEventTime = System.currentTimeMillis();
        this.parentPanel = parent;
        this.context = ctx;

		this.titleLabel = new ETitle("\u56fe\u8868\u65cb\u8f6c");
		add(this.titleLabel);

		this.tiltLabel = new ELabel("\u4e0a\u4e0b\u4ef0\u89d2:");
		add(this.tiltLabel);
		this.tiltSpinner = new ESpinner(0, 1, LayoutMetrics.spinnerUnit * 3);
		this.tiltSpinner.addEditorKeyListener(this);
		this.tiltSpinner.addChangeListener(this);
		this.tiltSpinner.addEditorFocusListener(this);
		add(this.tiltSpinner);

		this.upButton = new EButton(ImageLoader.getIcon(541), "\u5411\u4e0a");
		this.upButton.addActionListener(this);
		add(this.upButton);
		this.downButton = new EButton(ImageLoader.getIcon(538), "\u5411\u4e0b");
		this.downButton.addActionListener(this);
		add(this.downButton);

		this.rotateLabel = new ELabel("\u5de6\u8f6c\u89d2\u5ea6:");
		add(this.rotateLabel);
		this.rotateSpinner = new ESpinner(0, 1, LayoutMetrics.spinnerUnit * 3);
		this.rotateSpinner.addEditorKeyListener(this);
		this.rotateSpinner.addChangeListener(this);
		this.rotateSpinner.addEditorFocusListener(this);
		add(this.rotateSpinner);

		this.leftButton = new EButton(ImageLoader.getIcon(539), "\u5411\u5de6");
		this.leftButton.addActionListener(this);
		add(this.leftButton);
		this.rightButton = new EButton(ImageLoader.getIcon(540), "\u5411\u53f3");
		this.rightButton.addActionListener(this);
		add(this.rightButton);

		this.perspectiveLabel = new ELabel("\u900f\u89c6\u7cfb\u6570:");
		add(this.perspectiveLabel);
		this.perspectiveSpinner = new ESpinner(0, 1, LayoutMetrics.spinnerUnit * 3);
		// Only the depth spinner gets fixed bounds here; the other two are bounded per layout
		// state in refreshView.
		this.perspectiveSpinner.setMaximumValue(100.0D);
		this.perspectiveSpinner.setMinimumValue(0.0D);
		this.perspectiveSpinner.addEditorKeyListener(this);
		this.perspectiveSpinner.addChangeListener(this);
		this.perspectiveSpinner.addEditorFocusListener(this);
		add(this.perspectiveSpinner);

		this.shrinkButton = new EButton(ImageLoader.getIcon(4606), "\u7f29\u5c0f\u89c6\u91ce");
		this.shrinkButton.addActionListener(this);
		add(this.shrinkButton);
		this.enlargeButton = new EButton(ImageLoader.getIcon(4607), "\u6269\u5927\u89c6\u91ce");
		this.enlargeButton.addActionListener(this);
		add(this.enlargeButton);
	}

	/**
	 * Every handler and refreshView, hasBeenAdded and willBeRemoved dereference model, so this
	 * call must come first.
	 */
	public void loadModel() {
		this.model = ChartEffectController.getInstance(this.context);
	}

	/**
	 * Enables all controls and copies elevation, rotation and depth from the model. It greys out
	 * the depth row when the model is right-angled or in layout state 3 or 4, and then narrows the
	 * spinner bounds to the current layout state.
	 */
	public void refreshView() {
		this.titleLabel.setEnabled(true);
		this.tiltLabel.setEnabled(true);
		this.tiltSpinner.setValue(this.model.getElevation());
		this.tiltSpinner.setEnabled(true);
		this.upButton.setEnabled(true);
		this.downButton.setEnabled(true);
		this.rotateLabel.setEnabled(true);
		this.rotateSpinner.setValue(this.model.getRotation());
		this.rotateSpinner.setEnabled(true);
		this.leftButton.setEnabled(true);
		this.rightButton.setEnabled(true);
		if ((this.model.isRightAngled()) || (this.model.getLayoutState() == 3)
				|| (this.model.getLayoutState() == 4)) {
			this.perspectiveLabel.setEnabled(false);
			this.perspectiveSpinner.setEnabled(false);
			this.shrinkButton.setEnabled(false);
			this.enlargeButton.setEnabled(false);
		} else {
			this.perspectiveLabel.setEnabled(true);
			this.perspectiveSpinner.setEnabled(true);
			this.shrinkButton.setEnabled(true);
			this.enlargeButton.setEnabled(true);
		}
		// The depth value is copied even when its row is disabled.
		this.perspectiveSpinner.setValue(this.model.getDepth());

		// Tilt bounds: state 3 gives 0 to 44, state 4 gives 10 to 80, any other state gives -90 to
		// 90.
		if (this.model.getLayoutState() == 3) {
			this.tiltSpinner.setMaximumValue(44.0D);
			this.tiltSpinner.setMinimumValue(0.0D);
		} else if (this.model.getLayoutState() == 4) {
			this.tiltSpinner.setMaximumValue(80.0D);
			this.tiltSpinner.setMinimumValue(10.0D);
		} else {
			this.tiltSpinner.setMaximumValue(90.0D);
			this.tiltSpinner.setMinimumValue(-90.0D);
		}

		if (this.model.getLayoutState() == 3) {
			this.rotateSpinner.setMaximumValue(44.0D);
			this.rotateSpinner.setMinimumValue(0.0D);
		} else {
			this.rotateSpinner.setMaximumValue(359.9D);
			this.rotateSpinner.setMinimumValue(0.0D);
		}
	}

	/**
	 * Zeroes all three spinners and disables every control, the title included.
	 */
	public void disableControls() {
		this.titleLabel.setEnabled(false);
		this.tiltLabel.setEnabled(false);
		this.tiltSpinner.setValue(0.0D);
		this.tiltSpinner.setEnabled(false);
		this.upButton.setEnabled(false);
		this.downButton.setEnabled(false);
		this.rotateLabel.setEnabled(false);
		this.rotateSpinner.setValue(0.0D);
		this.rotateSpinner.setEnabled(false);
		this.leftButton.setEnabled(false);
		this.rightButton.setEnabled(false);
		this.perspectiveLabel.setEnabled(false);
		this.perspectiveSpinner.setValue(0.0D);
		this.perspectiveSpinner.setEnabled(false);
		this.shrinkButton.setEnabled(false);
		this.enlargeButton.setEnabled(false);
	}

	/**
	 * Stacks the three rows from the top margin. Each label starts at three small gaps from the
	 * left; all spinners share one column placed after the widest label, and the two buttons
	 * follow to the right.
	 */
	public void layoutControls(int width, int height) {
		setSize(width, height);

		int gap = LayoutMetrics.smallGap * 3;
		// Takes the widest of the three labels, e.g. widths 60, 72 and 65 give 72, so the spinner
		// column clears every label.
		int minLabelWidth = this.tiltLabel.getPreferredSize().width;
		int minLabelWidth2 = this.rotateLabel.getPreferredSize().width;
		int minLabelWidth3 = this.perspectiveLabel.getPreferredSize().width;
		if (minLabelWidth < minLabelWidth2) {
			minLabelWidth = minLabelWidth2;
		}
		if (minLabelWidth < minLabelWidth3) {
			minLabelWidth = minLabelWidth3;
		}

		EBeanUtilities.setBounds(this.tiltLabel, this, gap, LayoutMetrics.topMargin + LayoutMetrics.spacing, 0, 0);
		EBeanUtilities.setBounds(this.tiltSpinner, this, LayoutMetrics.indent + this.tiltLabel.getX()
				+ minLabelWidth + LayoutMetrics.labelGap, this.tiltLabel.getY(), LayoutMetrics.spinnerUnit * 3, 0);
		EBeanUtilities.setBounds(this.upButton, this,
				this.tiltSpinner.getX() + this.tiltSpinner.getWidth() + LayoutMetrics.spacing,
				this.tiltLabel.getY(), LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
		EBeanUtilities.setBounds(this.downButton, this, this.upButton.getX() + this.upButton.getWidth()
				+ LayoutMetrics.smallGap, this.tiltLabel.getY(), LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);

		// The second row starts one spacing below the bottom of the first row's up button; the
		// third row repeats this below the left button.
		EBeanUtilities.setBounds(this.rotateLabel, this, gap, this.upButton.getY() + this.upButton.getHeight()
				+ LayoutMetrics.spacing, this.rotateLabel.getWidth(), 0);
		EBeanUtilities.setBounds(this.rotateSpinner, this, LayoutMetrics.indent
				+ this.tiltLabel.getX() + minLabelWidth + LayoutMetrics.labelGap, this.rotateLabel.getY(),
				LayoutMetrics.spinnerUnit * 3, 0);

		// The rotation buttons take their x from the tilt spinner and up button; because all
		// spinners share one x and width, the button columns line up across rows.
		EBeanUtilities.setBounds(this.leftButton, this,
				this.tiltSpinner.getX() + this.tiltSpinner.getWidth() + LayoutMetrics.spacing,
				this.rotateLabel.getY(), LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
		EBeanUtilities.setBounds(this.rightButton, this, this.upButton.getX() + this.upButton.getWidth()
				+ LayoutMetrics.smallGap, this.rotateLabel.getY(), LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);

		EBeanUtilities.setBounds(this.perspectiveLabel, this, gap, this.leftButton.getY()
				+ this.leftButton.getHeight() + LayoutMetrics.spacing, this.perspectiveLabel.getWidth(),
				0);
		EBeanUtilities.setBounds(this.perspectiveSpinner, this, LayoutMetrics.indent
				+ this.tiltLabel.getX() + minLabelWidth + LayoutMetrics.labelGap,
				this.perspectiveLabel.getY(), LayoutMetrics.spinnerUnit * 3, 0);

		EBeanUtilities.setBounds(this.shrinkButton, this,
				this.perspectiveSpinner.getX() + this.perspectiveSpinner.getWidth()
						+ LayoutMetrics.spacing, this.perspectiveLabel.getY(), LayoutMetrics.buttonSize,
				LayoutMetrics.buttonSize);
		// Like the right button, the enlarge button is placed relative to the tilt row's up
		// button.
		EBeanUtilities.setBounds(this.enlargeButton, this, this.upButton.getX() + this.upButton.getWidth() + LayoutMetrics.smallGap,
				this.perspectiveLabel.getY(), LayoutMetrics.buttonSize, LayoutMetrics.buttonSize);
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * Forces a layout pass and returns 0 for any width.
	 */
	@Override
	public int getMinHeight(int width) {
		doLayout();
		return 0;
	}

	/**
	 * Removes this panel as listener from each spinner and button, drops the component references,
	 * detaches from the model and clears the container. model is dereferenced without a null
	 * check, so loadModel must have run before.
	 */
	@Override
	public void willBeRemoved() {
		this.titleLabel = null;

		this.tiltLabel = null;
		if (this.tiltSpinner != null) {
			this.tiltSpinner.removeChangeListener(this);
			this.tiltSpinner.removeEditorFocusListener(this);
			this.tiltSpinner.removeEditorKeyListener(this);
			this.tiltSpinner = null;
		}
		if (this.upButton != null) {
			this.upButton.removeActionListener(this);
			this.upButton = null;
		}
		if (this.downButton != null) {
			this.downButton.removeActionListener(this);
			this.downButton = null;
		}

		this.rotateLabel = null;
		if (this.rotateSpinner != null) {
			this.rotateSpinner.removeChangeListener(this);
			this.rotateSpinner.removeEditorFocusListener(this);
			this.rotateSpinner.removeEditorKeyListener(this);
			this.rotateSpinner = null;
		}
		if (this.leftButton != null) {
			this.leftButton.removeActionListener(this);
			this.leftButton = null;
		}
		if (this.rightButton != null) {
			this.rightButton.removeActionListener(this);
			this.rightButton = null;
		}

		this.perspectiveLabel = null;
		if (this.perspectiveSpinner != null) {
			this.perspectiveSpinner.removeChangeListener(this);
			this.perspectiveSpinner.removeEditorFocusListener(this);
			this.perspectiveSpinner.removeEditorKeyListener(this);
			this.perspectiveSpinner = null;
		}
		if (this.shrinkButton != null) {
			this.shrinkButton.removeActionListener(this);
			this.shrinkButton = null;
		}
		if (this.enlargeButton != null) {
			this.enlargeButton.removeActionListener(this);
			this.enlargeButton = null;
		}

		this.model.detachTaskPanel();
		this.model = null;

		EBeanUtilities.clearComponent(this);
	}

	/**
	 * Runs only when a model is loaded. It registers this panel with the model, copies the three
	 * values into the spinners and lets the model update its state from the current chart view.
	 */
	@Override
	public void hasBeenAdded() {
		if (this.model != null) {
			this.model.setTaskPanel(this);
			this.tiltSpinner.setValue(this.model.getElevation());
			this.rotateSpinner.setValue(this.model.getRotation());
			this.perspectiveSpinner.setValue(this.model.getDepth());
			this.model.updateChartState(ChartAccess.getChartViewWith(this.context, false, true));
		}
	}

	/**
	 * Returns null for every type and info.
	 */
	@Override
	public Object checkInfo(int type, Object info) {
		return null;
	}

	/**
	 * Steps the spinner that belongs to the pressed button. It parses the editor text, adds or
	 * subtracts a step, clamps or wraps the result, writes it back and applies it. Tilt and depth
	 * move by DPIAdjust(5), rotation by 10.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs before parsing, so the delayed commit restarts even if the text turns out not to be
		// a number.
		scheduleCommit();
		Object source = e.getSource();
		if (source == this.upButton) {
			try {
				// The base is the editor text rather than the spinner value, so text typed but not
				// yet committed is stepped.
				int tilt = Integer.valueOf(this.tiltSpinner.getEditor().getText()).intValue()
						+ UIConstants.DPIAdjust(5);

				// Upper clamp by layout state: 44 in state 3, 90 in state 13, 80 in state 4, 90
				// otherwise; e.g. a result of 47 in state 3 becomes 44.
				if (this.model.getLayoutState() == 3) {
					if (tilt > 44) {
						tilt = 44;
					}
				} else if (this.model.getLayoutState() == 13) {
					if (tilt > 90) {
						tilt = 90;
					}
				} else if (this.model.getLayoutState() == 4) {
					if (tilt > 80) {
						tilt = 80;
					}
				} else if (tilt > 90) {
					tilt = 90;
				}
				this.tiltSpinner.getEditor().setText(String.valueOf(tilt));
				applyValue(1, tilt);
			} catch (NumberFormatException localNumberFormatException1) {
				// Unparsable text is replaced by 5 and nothing is applied.
				this.tiltSpinner.getEditor().setText(String.valueOf(5));
			}
		} else if (source == this.downButton) {
			try {
				int tilt = Integer.valueOf(this.tiltSpinner.getEditor().getText()).intValue()
						- UIConstants.DPIAdjust(5);
				if (this.model.getLayoutState() == 3) {
					if (tilt < 0) {
						tilt = 0;
					}
				} else if (this.model.getLayoutState() == 4) {
					if (tilt < 10) {
						tilt = 10;
					}
				} else if (tilt < -90) {
					tilt = -90;
				}
				this.tiltSpinner.getEditor().setText(String.valueOf(tilt));
				applyValue(1, tilt);
			} catch (NumberFormatException localNumberFormatException2) {
				this.tiltSpinner.getEditor().setText(String.valueOf(-5));
			}
		} else if (source == this.leftButton) {
			try {
				int rotation = Integer.valueOf(this.rotateSpinner.getEditor().getText())
						.intValue() + 10;
				if (this.model.getLayoutState() == 3) {
					if (rotation > 44) {
						rotation = 44;
					}
				} else if (rotation >= 360) {
					rotation -= 360;
				}
				this.rotateSpinner.getEditor().setText(String.valueOf(rotation));
				applyValue(2, rotation);
			} catch (NumberFormatException localNumberFormatException3) {
				// 10 is what a left step from 0 would give.
				this.rotateSpinner.getEditor().setText(String.valueOf(10));
			}
		} else if (source == this.rightButton) {
			try {
				int rotation = Integer.valueOf(this.rotateSpinner.getEditor().getText())
						.intValue() - 10;
				// States 3 and 13 clamp at 0; other states wrap, e.g. 5 - 10 = -5 becomes 355.
				if ((this.model.getLayoutState() == 3)
						|| (this.model.getLayoutState() == 13)) {
					if (rotation < 0) {
						rotation = 0;
					}
				} else if (rotation < 0) {
					rotation += 360;
				}
				this.rotateSpinner.getEditor().setText(String.valueOf(rotation));
				applyValue(2, rotation);
			} catch (NumberFormatException localNumberFormatException4) {
				// 350 is what a right step from 0 would give.
				this.rotateSpinner.getEditor().setText(String.valueOf(350));
			}
		} else if (source == this.shrinkButton) {
			try {
				int depth = Integer.valueOf(this.perspectiveSpinner.getEditor().getText())
						.intValue() - UIConstants.DPIAdjust(5);
				if (depth < 0) {
					depth = 0;
				}
				this.perspectiveSpinner.getEditor().setText(String.valueOf(depth));
				applyValue(3, depth);
			} catch (NumberFormatException localNumberFormatException5) {
			}
		} else if (source == this.enlargeButton) {
			int depth = Integer.valueOf(this.perspectiveSpinner.getEditor().getText())
					.intValue() + UIConstants.DPIAdjust(5);
			// Depth is capped at 100, matching the spinner's maximum.
			if (depth > 100) {
				depth = 100;
			}
			this.perspectiveSpinner.getEditor().setText(String.valueOf(depth));
			applyValue(3, depth);
		}
		((ShadowPanel) this.parentPanel).editor.refresh();
	}

	/**
	 * Writes one value to the current chart view: valueType 1 is elevation, 2 rotation and 3
	 * depth. It returns early when a shape is selected and bit 0x2000 of the sheet's protection
	 * flags is clear, and also when the value is unchanged, so no edit is recorded, nothing is
	 * repainted and focus stays put.
	 */
	private void applyValue(int valueType, int value) {
		ChartControl chartControl = ChartAccess.getChartViewWith(this.context, false, true);
		if (chartControl != null) {
			SpreadsheetView view = chartControl.document.getBinder().getActiveSheet();
			if ((view != null) && (view.getActiveSheet() != null)) {
				if ((view.getActiveSheet().isShapeSelected()) && ((view.getActiveSheet().getProtectionFlags() & 0x2000) == 0)) {
					return;
				}
			}

			// The edit action is obtained before any value is written to the chart.
			ChartEditAction editAction = ChartActions.createEditAction(chartControl);
			if (valueType == 1) {
				if (chartControl.getAuxHandles().getView3D().getElevation() == value) {
					return;
				}
				chartControl.getAuxHandles().getView3D().setElevation(value);
			} else if (valueType == 2) {
				// In layout state 4, rotation is read and written through CommonKit attributes
				// instead of View3D.
				if (this.model.getLayoutState() == 4) {
					if (CommonKit.read(chartControl.document,
							chartControl.chartIndex, 196608, 58, -126) == value) {
						return;
					}
					CommonKit.setSubValue(chartControl.document,
							chartControl.chartIndex, 196608, 58, -126, value);
				} else {
					if (chartControl.getAuxHandles().getView3D().getRotation() == value) {
						return;
					}
					// When the origin is X 13 with Y 2 or 3, bit 5 of attribute -197 is cleared
					// before the rotation is set.
					if (chartControl.getOriginX() == 13) {
						if ((chartControl.getOriginY() == 2)
								|| (chartControl.getOriginY() == 3)) {
							int rotation = CommonKit.read(
									chartControl.document,
									chartControl.chartIndex, 196608, -197);
							rotation = CommonKit.setBit(rotation, false, 5);
							CommonKit.setAttribute(chartControl.document, chartControl.chartIndex, 196608, -197,
											rotation);
						}
					}
					chartControl.getAuxHandles().getView3D().setRotation(value);
				}
			} else if (valueType == 3) {
				if (chartControl.getAuxHandles().getView3D().getDepthPercent() == value) {
					return;
				}
				chartControl.getAuxHandles().getView3D().setDepth(value);
			}

			chartControl.markDirty();
			// The edit is recorded in one of three ways: through ChartHelper for a chart
			// selection, through SheetFormulaUtil with the sheet path and selected indices for a
			// drawing-layer chart, and otherwise as an undoable edit on the surface's shape
			// mediator.
			if (ChartUtils.isChartSelectionKind()) {
				ChartHelper.commitChartEdit(this.context, chartControl.getOwnerObject(),
						editAction, "\u56fe\u8868\u4e09\u7ef4\u6548\u679c");
			} else if (chartControl.isDrawingLayer()) {
				SheetFormulaUtil.applyFormula(this.context, editAction, "\u56fe\u8868\u4e09\u7ef4\u6548\u679c",
						view.getPath(), view.getSelectedIndices(), true, true, true);
			} else {
				chartControl.getSurface().getShapeMediator().fireUndoableEditUpdate(editAction,
						"\u56fe\u8868\u4e09\u7ef4\u6548\u679c");
			}

			// Hands focus back to the sheet's text editor, then repaints and lets the model
			// re-read the chart's state.
			restoreFocus();
			chartControl.document.getBinder().repaintViews();
			this.model.updateChartState(chartControl);
		}
	}

	/**
	 * Applies a spinner change unless a key press set suppressEvent. validateInput returns true
	 * for rejected input, so only values that pass are applied; a rejected value is silently
	 * ignored here.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		scheduleCommit();
		if (source == this.tiltSpinner) {
			if (!this.suppressEvent) {
				if (!validateInput(this.tiltSpinner.getEditor().getText(), 1)) {
					applyValue(1, Integer.valueOf(this.tiltSpinner.getEditor().getText()).intValue());
				}
			}
		} else if (source == this.rotateSpinner) {
			if (!this.suppressEvent) {
				if (!validateInput(this.rotateSpinner.getEditor().getText(), 2)) {
					applyValue(2,
							Integer.valueOf(this.rotateSpinner.getEditor().getText()).intValue());
				}
			}
		} else if (source == this.perspectiveSpinner) {
			if (!this.suppressEvent) {
				if (!validateInput(this.perspectiveSpinner.getEditor().getText(), 3)) {
					applyValue(3, Integer.valueOf(this.perspectiveSpinner.getEditor().getText())
							.intValue());
				}
			}
		}
		this.suppressEvent = false;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Marks the next change event as typing, so stateChanged skips it and Enter or focus loss
		// commits instead.
		this.suppressEvent = true;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		Object source = e.getSource();
		// Enter validates and applies the editor text with messages shown, then calls commitChange
		// even if the text was rejected.
		if ((source != null) && (e.getKeyChar() == '\n')) {
			commitEditor(source, true);
			commitChange();
		}
	}

	/**
	 * Acts only when the mediator hub is a SheetView: it resets its selection model and asks its
	 * text editor for focus.
	 */
	private void restoreFocus() {
		ObjectMediatorHub editor = this.context.getMediatorHub();
		if ((editor instanceof SheetView)) {
			if (((SheetView) editor).getSelectionModel() != null) {
				((SheetView) editor).getSelectionModel().reset();
			}
			if (((SheetView) editor).getTextEditor() != null) {
				((SheetView) editor).getTextEditor().requestFocusInWindow();
			}
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		Object source = e.getSource();
		// commitChange runs only when commitEditor applied the text.
		if ((source != null) && (commitEditor(source, true))) {
			commitChange();
		}
	}

	/**
	 * Marks the chart modified, turns snapping on and repaints the charts of the active sheet. It
	 * is called on Enter, on accepted focus loss, and from the delayed thread in run.
	 */
	private void commitChange() {
		ChartControl chartControl = ChartAccess.getChartViewWith(this.context, true, false);
		if (chartControl != null) {
			CommonKit.setModified(chartControl.document,
					chartControl.chartIndex, true);
			chartControl.setSnapping(true);
			SpreadsheetView view = chartControl.document.getBinder().getActiveSheet();
			ChartHelper.repaintCharts(this.context, view, true);
		}
	}

	/**
	 * Puts the model's value back into whichever spinner editor is given; an editor that matches
	 * none of the three is left alone.
	 */
	private void restoreEditorText(Object editor) {
		if (editor == this.tiltSpinner.getEditor()) {
			this.tiltSpinner.getEditor().setText(String.valueOf(this.model.getElevation()));
		} else if (editor == this.rotateSpinner.getEditor()) {
			this.rotateSpinner.getEditor().setText(String.valueOf(this.model.getRotation()));
		} else if (editor == this.perspectiveSpinner.getEditor()) {
			this.perspectiveSpinner.getEditor().setText(String.valueOf(this.model.getDepth()));
		}
	}

	/**
	 * Validates the given editor's text. If it is rejected and quiet is true, it shows "w10327"
	 * with the allowed range, or "w10085" when the text was not an integer, and then resets the
	 * text from the model. If it is accepted, it applies the value. It returns true only when a
	 * value was applied.
	 */
	private boolean commitEditor(Object editor, boolean quiet) {
		boolean restored = false;
		if (editor == this.tiltSpinner.getEditor()) {
			if (validateInput(this.tiltSpinner.getEditor().getText(), 1)) {
				if (quiet) {
					if (!this.inputError) {
						int min;
						int max;
						if (this.model.getLayoutState() == 3) {
							min = 0;
							max = 44;
						} else if (this.model.getLayoutState() == 4) {
							min = 10;
							max = 80;
						} else {
							min = -90;
							max = 90;
						}

						// The shared buffer is emptied before use; its text is built as min,
						// separator, max, e.g. "0 和 44".
						StringBuffer buffer = ChartColors.sharedBuffer;
						buffer.setLength(0);
						buffer.append(min);
						buffer.append(" 和 ");
						buffer.append(max);
						MessageBox.showMessage("w10327", buffer.toString(), "");
					} else {
						MessageBox.show("w10085");
					}
				}
				this.tiltSpinner.getEditor().setText(String.valueOf(this.model.getElevation()));
			} else {
				applyValue(1, Integer.valueOf(this.tiltSpinner.getEditor().getText()).intValue());
				restored = true;
			}
		} else if (editor == this.rotateSpinner.getEditor()) {
			if (validateInput(this.rotateSpinner.getEditor().getText(), 2)) {
				if (quiet) {
					if (!this.inputError) {
						int min;
						int max;
						if (this.model.getLayoutState() == 3) {
							min = 0;
							max = 44;
						} else {
							min = 0;
							max = 360;
						}

						StringBuffer buffer = ChartColors.sharedBuffer;
						buffer.setLength(0);
						buffer.append(min);
						buffer.append(" 和 ");
						buffer.append(max);
						MessageBox.showMessage("w10327", buffer.toString(), "");
					} else {
						MessageBox.show("w10085");
					}
				}

				this.rotateSpinner.getEditor().setText(String.valueOf(this.model.getRotation()));
			} else {
				applyValue(2, Integer.valueOf(this.rotateSpinner.getEditor().getText()).intValue());
				restored = true;
			}
		} else if (editor == this.perspectiveSpinner.getEditor()) {
			if (validateInput(this.perspectiveSpinner.getEditor().getText(), 3)) {
				if (quiet) {
					if (!this.inputError) {
						int min = 0;
						int max = 100;
						StringBuffer buffer = ChartColors.sharedBuffer;
						buffer.setLength(0);
						buffer.append(min);
						buffer.append(" 和 ");
						buffer.append(max);
						MessageBox.showMessage("w10327", buffer.toString(), "");
					} else {
						MessageBox.show("w10085");
					}
				}

				this.perspectiveSpinner.getEditor().setText(String.valueOf(this.model.getDepth()));
			} else {
				applyValue(3, Integer.valueOf(this.perspectiveSpinner.getEditor().getText())
						.intValue());
				restored = true;
			}
		}
		return restored;
	}

	/**
	 * Returns true when the input must be rejected: null, empty, not an integer, or outside the
	 * range for its type. Type 1 allows 0 to 44 in state 3 and -90 to 90 otherwise; type 2 allows
	 * 0 to 44 in state 3 and 0 to 360 otherwise; type 3 allows 0 to 100 and type 4 allows 5 to
	 * 500. For example "45" as type 1 in state 3 gives true, and "abc" gives true with inputError
	 * set.
	 */
	private boolean validateInput(String inputValue, int type) {
		boolean restore = false;
		// Reset on each call so that inputError describes only this input.
		this.inputError = false;
		if (inputValue != null) {
			if (inputValue.length() > 0) {
				try {
					int value = Integer.valueOf(inputValue).intValue();
					if (type == 1) {
						if (this.model.getLayoutState() == 3) {
							if ((value > 44) || (value < 0)) {
								restore = true;
							}
						} else if ((value > 90) || (value < -90)) {
							restore = true;
						}
					} else if (type == 2) {
						if (this.model.getLayoutState() == 3) {
							if ((value > 44) || (value < 0)) {
								restore = true;
							}
						} else if ((value > 360) || (value < 0)) {
							restore = true;
						}
					} else if (type == 3) {
						if ((value > 100) || (value < 0)) {
							restore = true;
						}
					} else if (type == 4) {
						if ((value > 500) || (value < 5))
							restore = true;
					}
				} catch (NumberFormatException e) {
					restore = true;
					this.inputError = true;
				}

			} else {
				// Empty text is rejected without setting inputError, so commitEditor shows the
				// range message for it.
				restore = true;
			}
		} else
			restore = true;
		return restore;
	}

	// Restarts the delayed commit thread; events closer than 300 ms cancel the pending one.
	private void scheduleCommit() {
		long now = System.currentTimeMillis();
		if (now - this.lastEventTime <= 300L) {
			if (this.updateThread != null) {
				this.updateThread.interrupt();
				this.updateThread = null;
			}
		}
		// A new thread is made only when none is pending. The isAlive check keeps a running thread
		// from being started again, which Thread forbids. E.g. events at 0 ms and 200 ms: the
		// first thread is interrupted and the commit happens at about 500 ms.
		if (this.updateThread == null) {
			this.updateThread = new Thread(this);
		}
		if ((this.updateThread != null) && (!this.updateThread.isAlive())) {
			this.updateThread.start();
		}
		this.lastEventTime = now;
	}

	@Override
	public void run() {
		// Sleeps 300 ms and then commits; an interrupt during the sleep ends the thread without
		// committing.
		try {
			Thread.sleep(300L);
			commitChange();
			// Clears the field so the next scheduleCommit creates a fresh thread, because a
			// finished Thread cannot be restarted.
			if (this.updateThread != null) {
				this.updateThread.interrupt();
				this.updateThread = null;
			}
		} catch (InterruptedException localInterruptedException) {
		}
	}
}
