/*
 * Task-pane panel that edits a chart's 3D view: right-angle axes, automatic height, height as a
 * percentage of the base (5 to 500), and a reset to defaults. The panel reads and displays chart
 * state through a ChartEffectController, so bindController must run before refreshControls,
 * hasBeenAdded does anything, or willBeRemoved is called. Checkbox, button, spinner and Enter-key
 * events all go to applyChange. applyChange changes the active chart's 3D view, records an edit
 * action, refreshes the sheet and tells the controller the new state. Each event also calls
 * updateTimer, which starts a worker thread that waits 300 ms and then calls refreshChartView; a
 * newer event within that window cancels the pending refresh.
 */
package emo.chart.control;

import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.chart.edit.ChartEditAction;
import chart.render.ChartColors;
import app.chart.ui.pane.ChartPaneHost;
import app.sheet.view.SheetView;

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

public class Chart3DPanel extends EPanel implements ITaskPanel, ActionListener, ChangeListener, KeyListener,
		FocusListener, Runnable
{
	private ETitle title;

	private ECheckBox rightAngleCheck;

	private ECheckBox autoHeightCheck;

	private ELabel heightLabel;

	private ESpinner heightSpinner;

	private ELabel unitLabel;

	private EButton defaultButton;

	/**
	 * Set when a key is pressed in the spinner editor. The next stateChanged then skips applying
	 * the half-typed value and clears the flag, so typed text only takes effect on Enter.
	 */
	private boolean keyPending;

	/**
	 * Bottom of the reset button plus the bottom margin, computed in layoutControls and returned
	 * by getMinHeight.
	 */
	private int minHeight;

	private ChartEffectController controller;

	/**
	 * Time of the previous user event. updateTimer compares against it to decide whether to cancel
	 * a pending refresh.
	 */
	private long lastActionTime = System.currentTimeMillis();

	/**
	 * Worker that runs this panel's run method. It is null when no refresh is pending.
	 */
	private Thread delayThread;

	/**
	 * Set by isInvalidInput when the text is not an integer. commitHeightText uses it to choose
	 * which message to show.
	 */
	private boolean parseFailed;

	private AppContext2 context;

	/**
	 * Must be a ChartPaneHost, because actionPerformed casts it to refresh its task pane.
	 */
	private EPanel owner;

	public Chart3DPanel(AppContext2 context, EPanel owner)
	{
		super(null);
		
		this.owner = owner;

		this.context = context;

		title = new ETitle("图表缩放");
		add(title);

		rightAngleCheck = new ECheckBox("直角坐标轴", false, 'X');
		rightAngleCheck.addActionListener(this);
		add(rightAngleCheck);

		autoHeightCheck = new ECheckBox("自动调整高度", false, 'S');
		autoHeightCheck.addActionListener(this);
		add(autoHeightCheck);

		heightLabel = new ELabel("高度:");
		add(heightLabel);

		// The spinner accepts 5 to 500, the same range that isInvalidInput checks for field 4.
		heightSpinner = new ESpinner(0, 10, 3 * LayoutMetrics.fieldWidth);
		heightSpinner.setMaximumValue(500.0);
		heightSpinner.setMinimumValue(5.0);
		heightSpinner.addEditorKeyListener(this);
		heightSpinner.addChangeListener(this);
		heightSpinner.addEditorFocusListener(this);
		add(heightSpinner);

		unitLabel = new ELabel("% 基底");
		add(unitLabel);

		defaultButton = new EButton("默认值");
		defaultButton.addActionListener(this);
		add(defaultButton);
	}

	public void bindController()
	{
		controller = ChartEffectController.getInstance(context);
	}

	public void refreshControls()
	{
		title.setEnabled(true);

		// Layout state 4 always shows right-angle axes as unchecked. States 3 and 4 also disable
		// that checkbox.
		if (controller.getLayoutState() == 4)
		{
			rightAngleCheck.setSelected(false);
		}
		else
		{
			rightAngleCheck.setSelected(controller.isRightAngled());
		}

		if (!(controller.getLayoutState() == 3 || controller.getLayoutState() == 4))
		{
			rightAngleCheck.setEnabled(true);
		}
		else
		{
			rightAngleCheck.setEnabled(false);
		}

		autoHeightCheck.setSelected(controller.isAutoHeight());

		if (controller.getLayoutState() != 4)
		{
			autoHeightCheck.setEnabled(true);
		}
		else
		{
			autoHeightCheck.setEnabled(false);
		}

		// Height controls are disabled only while auto height is on outside state 4. For example,
		// in state 3 with auto height on, both the right-angle checkbox and the height controls
		// are disabled.
		if (autoHeightCheck.isSelected() && controller.getLayoutState() != 4)
		{
			heightLabel.setEnabled(false);

			heightSpinner.setEnabled(false);

			unitLabel.setEnabled(false);
		}
		else
		{
			heightLabel.setEnabled(true);

			heightSpinner.setEnabled(true);

			unitLabel.setEnabled(true);
		}

		heightSpinner.setValue(controller.getScale());

		defaultButton.setEnabled(true);
	}

	/**
	 * Used when no chart is available. It clears every control and sets the spinner to 0, which is
	 * below its 5 minimum.
	 */
	public void disableControls()
	{
		title.setEnabled(false);

		rightAngleCheck.setSelected(false);

		rightAngleCheck.setEnabled(false);

		autoHeightCheck.setSelected(false);

		autoHeightCheck.setEnabled(false);

		heightLabel.setEnabled(false);

		heightSpinner.setValue(0.0);

		heightSpinner.setEnabled(false);

		unitLabel.setEnabled(false);

		defaultButton.setEnabled(false);
	}

	public void layoutControls(int width, int height)
	{
		setSize(width, height);

		int startX = 3 * LayoutMetrics.indent;

		int startY = LayoutMetrics.rowHeight;

		EBeanUtilities.setBounds(rightAngleCheck, this, startX, 0, 0, 0);

		EBeanUtilities.setBounds(autoHeightCheck, this, startX, startY, 0, 0);

		// Rows stack downward from startY. The label, spinner and unit text share one row, each
		// placed after the previous one's right edge plus labelGap.
		startY += 2 * LayoutMetrics.rowGap;

		EBeanUtilities.setBounds(heightLabel, this, startX, startY, 0, 0);

		EBeanUtilities.setBounds(heightSpinner, this, heightLabel.getX() + heightLabel.getWidth()
				+ LayoutMetrics.labelGap, startY, 3 * LayoutMetrics.fieldWidth, 0);

		EBeanUtilities.setBounds(unitLabel, this, heightSpinner.getX() + heightSpinner.getWidth()
				+ LayoutMetrics.labelGap, startY, 0, 0);

		startY += 2 * LayoutMetrics.sectionGap;

		EBeanUtilities.setBounds(defaultButton, this, startX, startY, 0, 0);

		minHeight = defaultButton.getY() + defaultButton.getHeight() + LayoutMetrics.bottomMargin;
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public int getMinHeight(int width)
	{
		// The returned value is whatever layoutControls last stored; width plays no part.
		doLayout();

		return minHeight;
	}

	@Override
	public void willBeRemoved()
	{
		title = null;
		if (rightAngleCheck != null)
		{
			rightAngleCheck.removeActionListener(this);
			rightAngleCheck = null;
		}
		if (autoHeightCheck != null)
		{
			autoHeightCheck.removeActionListener(this);
			autoHeightCheck = null;
		}
		heightLabel = null;
		if (heightSpinner != null)
		{
			heightSpinner.removeChangeListener(this);
			heightSpinner.removeEditorFocusListener(this);
			heightSpinner.removeEditorKeyListener(this);

			heightSpinner = null;
		}
		unitLabel = null;
		if (defaultButton != null)
		{
			defaultButton.removeActionListener(this);
			defaultButton = null;
		}
		// Dereferences controller without a check, so bindController must have been called.
		controller.detachTaskPanel();
		controller = null;
		EBeanUtilities.clearComponent(this);
	}

	@Override
	public void hasBeenAdded()
	{
		// Does nothing until bindController has supplied a controller.
		if (controller != null)
		{
			controller.setTaskPanel(this);

			heightSpinner.setValue(controller.getScale());

			controller.updateChartState(ChartAccess.getChartViewWith(context, false, true));
		}
	}

	@Override
	public Object checkInfo(int what, Object o)
	{
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent action)
	{
		updateTimer();
		Object source = action.getSource();
		if (source == rightAngleCheck)
		{
			// A checked box passes 0 and an unchecked box passes 1; applyChange treats 0 as true.
			applyChange(4, rightAngleCheck.isSelected() ? 0 : 1);
		}
		else if (source == autoHeightCheck)
		{
			applyChange(5, autoHeightCheck.isSelected() ? 0 : 1);
		}
		else if (source == defaultButton)
		{
			applyChange(6, -1);
		}

		((ChartPaneHost)owner).taskPane.refreshPane();
	}

	/**
	 * State 4 sets right-angle axes, 5 sets auto height, 6 restores defaults, and 7 sets the
	 * height percent to value. Every state then commits the edit and refreshes the view and the
	 * controller.
	 */
	private void applyChange(int state, int value)
	{
		ChartControl chart = ChartAccess.getChartViewWith(context, false, true);

		if (chart != null)
		{
			SpreadsheetView sheet = chart.document.getBinder().getActiveSheet();

			// 保护
			if (sheet != null
					&& sheet.getActiveCell() != null
					&& sheet.getActiveCell().isShapeSelected()
					&& (sheet.getActiveCell().getProtectionFlags() & 0x2000) == 0)
			{
				return;
			}
			// The edit action is created before any change, so the commit below covers all the
			// changes made in this call.
			ChartEditAction action = ChartActions.createEditAction(chart);

			// 直角
			if (state == 4)
			{
				chart.getAuxHandles().getView3D().setRightAngleAxes(value == 0);
			}
			// 自动调整高度
			else if (state == 5)
			{
				chart.getAuxHandles().getView3D()
						.setAutoHeight(value == 0);
			}
			// 恢复默认值
			else if (state == 6)
			{
				// Defaults depend on layout and chart origin. Example: layout 2 with origin X 13
				// and Y 2 gets elevation 90, rotation 0, right-angle axes off, auto height on and
				// height 100.
				int layout = controller.getLayoutState();

				if (layout == 4)
				{
					chart.getAuxHandles().getView3D().setElevation(30);
				}
				else if (chart.getOriginX() == 13
						&& (chart.getOriginY() == 2 || chart.getOriginY() == 3))
				{
					chart.getAuxHandles().getView3D().setElevation(90);
				}
				else
				{
					chart.getAuxHandles().getView3D().setElevation(15);
				}

				if (controller.getLayoutState() == 4)
				{
					CommonKit.setSubValue(chart.document, chart.chartIndex, 196608, 58, -126, 0);
				}
				else if (chart.getOriginX() == 13
						&& (chart.getOriginY() == 2 || chart.getOriginY() == 3))
				{
					chart.getAuxHandles().getView3D().setRotation(0);
				}
				else
				{
					chart.getAuxHandles().getView3D().setRotation(20);
				}

				if (layout == 0)
				{
					chart.getAuxHandles().getView3D().setDepth(30);
				}

				if (layout == 2)
				{
					if ((chart.getOriginX() == 2 && chart.getOriginY() == 6)
							|| chart.getOriginX() == 5
							|| chart.getOriginX() == 13)
					{
						// The checkboxes are set directly as well, so the panel matches the model
						// without waiting for updateTimer's refresh.
						rightAngleCheck.setSelected(false);

						chart.getAuxHandles().getView3D().setRightAngleAxes(false);
					}
					else
					{
						rightAngleCheck.setSelected(true);

						chart.getAuxHandles().getView3D().setRightAngleAxes(true);
					}

					autoHeightCheck.setSelected(true);

					chart.getAuxHandles().getView3D().setAutoHeight(true);
				}

				if (layout == 3)
				{
					autoHeightCheck.setSelected(true);

					chart.getAuxHandles().getView3D().setAutoHeight(true);
				}
				heightSpinner.setValue(100.0);

				chart.getAuxHandles().getView3D().setHeightPercent(100);

			}
			// 缩放
			else if (state == 7)
			{
				chart.getAuxHandles().getView3D().setHeightPercent(value);
			}
			chart.markDirty();

			// The commit path depends on where the chart lives: a chart selection, a drawing layer
			// on the sheet, or the surface's shape mediator.
			if (ChartUtils.isChartSelectionKind())
			{
				ChartHelper.commitChartEdit(context, chart.getOwnerObject(), action, "图表三维效果");
			}
			else if (chart.isDrawingLayer())
			{
				SheetFormulaUtil.applyFormula(context, action, "图表三维效果",
						sheet.getPath(), sheet.getSelectedIndices(), true, true, true);
			}
			else
			{
				chart.getSurface().getShapeMediator().fireUndoableEditUpdate(action, "图表三维效果");
			}
			ObjectMediatorHub mediator = context.getActiveMediator();

			// Refreshes the sheet's selection and returns focus to its text editor, when either is
			// present.
			if (mediator instanceof SheetView)
			{
				if (((SheetView)mediator).getSelectionModel() != null)
				{
					((SheetView)mediator).getSelectionModel().refreshSelection();
				}

				if (((SheetView)mediator).getTextEditor() != null)
				{
					((SheetView)mediator).getTextEditor().requestFocusInWindow();
				}
			}
			chart.document.getSheetContext().refreshSheet();

			controller.updateChartState(chart);
		}
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		Object source = event.getSource();

		updateTimer();

		if (source == heightSpinner)
		{
			// Spinner arrow clicks apply right away. A change caused by typing is skipped here and
			// committed in keyReleased.
			if (!keyPending)
			{
				// 输入合法时应用缩放
				if (!isInvalidInput(heightSpinner.getEditor().getText(), 4))
				{
					// The text has already passed isInvalidInput, so this parse cannot fail.
					applyChange(7, Integer.valueOf((String)heightSpinner
							.getEditor().getText()));
				}
			}
		}
		keyPending = false;
	}

	@Override
	public void keyTyped(KeyEvent arg0)
	{
	}

	@Override
	public void keyPressed(KeyEvent arg0)
	{
		keyPending = true;
	}

	@Override
	public void keyReleased(KeyEvent event)
	{

		Object source = event.getSource();

		// Enter commits the editor text, showing a dialog if it is rejected, and then forces a
		// chart refresh.
		if (source != null && event.getKeyChar() == '\n')
		{
			commitHeightText(source, true);

			refreshChartView();
		}
	}

	@Override
	public void focusGained(FocusEvent arg0)
	{
	}

	@Override
	public void focusLost(FocusEvent event)
	{

		Object source = event.getSource();

		if (source != null)
		{
			// Leaving the editor discards any uncommitted text by restoring the controller's
			// current scale.
			restoreHeightText(source);
		}
	}

	/**
	 * Called on Enter and also from the delay thread in run, 300 ms after the last event.
	 */
	private void refreshChartView()
	{
		ChartControl chart = ChartAccess.getChartViewWith(context, true, false);

		if (chart != null)
		{
			CommonKit.setModified(chart.document, chart.chartIndex, true);

			chart.setSnapping(true);

			SpreadsheetView view = chart.document.getBinder().getActiveSheet();

			ChartHelper.repaintCharts(context, view, true);
		}
	}

	private void restoreHeightText(Object source)
	{
		if (source == heightSpinner.getEditor())
		{
			heightSpinner.getEditor().setText(String.valueOf(controller.getScale()));
		}
	}

	/**
	 * Example: "600" parses but is out of range, so the 5-and-500 range message is shown. "abc"
	 * sets parseFailed, so message w10085 is shown instead. In both cases the text reverts to the
	 * controller scale.
	 */
	private void commitHeightText(Object controlId, boolean showDialog)
	{
		if (controlId == heightSpinner.getEditor())
		{
			if (isInvalidInput(heightSpinner.getEditor().getText(), 4))
			{
				if (showDialog)
				{
					if (!parseFailed)
					{
						final StringBuffer sb = ChartColors.sharedBuffer;

						sb.setLength(0);
						sb.append(5);
						sb.append(" 和 ");
						sb.append(500);
						MessageBox.showMessage("w10327", sb.toString(), "");
					}
					else
					{
						MessageBox.show("w10085");
					}
				}
				heightSpinner.getEditor().setText(String.valueOf(controller.getScale()));
			}
			else
			{
				applyChange(7,
						Integer.valueOf(heightSpinner.getEditor().getText()));
			}
		}
	}

	/**
	 * Returns true for null, empty or non-integer text, or a value outside the range for field.
	 * Fields 1 and 2 allow 0 to 44 in layout 3, and otherwise -90 to 90 and 0 to 360; field 3
	 * allows 0 to 100; field 4 allows 5 to 500. Any other field number accepts any integer.
	 */
	private boolean isInvalidInput(String contents, int field)
	{
		boolean invalid = false;

		// Reset on every call, so the flag describes only the latest input.
		this.parseFailed = false;

		if (contents != null)
		{
			if (contents.length() > 0)
			{
				try
				{
					int value = Integer.valueOf(contents);

					if (field == 1)
					{
						if (controller.getLayoutState() == 3)
						{
							if (value > 44 || value < 0)
							{
								invalid = true;
							}
						}
						else if (value > 90 || value < -90)
						{
							invalid = true;
						}
					}
					else if (field == 2)
					{
						if (controller.getLayoutState() == 3)
						{
							if (value > 44 || value < 0)
							{
								invalid = true;
							}
						}
						else if (value > 360 || value < 0)
						{
							invalid = true;
						}
					}
					else if (field == 3)
					{
						if (value > 100 || value < 0)
						{
							invalid = true;
						}
					}
					else if (field == 4)
					{
						if (value > 500 || value < 5)
						{
							invalid = true;
						}
					}
				}
				catch (NumberFormatException nux)
				{
					invalid = true;
					parseFailed = true;
				}
			}
			else
			{
				invalid = true;
			}
		}
		else
		{
			invalid = true;
		}
		return invalid;
	}

	private void updateTimer()
	{
		long timestamp = System.currentTimeMillis();

		// Example: two clicks 100 ms apart. The first click starts thread T1. The second
		// interrupts T1, which then skips its refresh, and starts T2, which refreshes 300 ms
		// later.
		if ((timestamp - lastActionTime) <= 300)
		{
			if (delayThread != null)
			{
				delayThread.interrupt();

				delayThread = null;
			}
		}

		if (delayThread == null)
		{
			delayThread = new Thread(this);
		}

		// A worker created earlier and still sleeping is left running, not restarted.
		if (delayThread != null && !delayThread.isAlive())
		{
			delayThread.start();
		}
		lastActionTime = timestamp;
	}

	@Override
	public void run()
	{
		try
		{
			// An interrupt during this sleep lands in the empty catch and cancels the refresh.
			Thread.sleep(300);
			refreshChartView();
			if (delayThread != null)
			{
				delayThread.interrupt();

				delayThread = null;
			}
		}
		catch (InterruptedException lnx)
		{

		}

	}
}
