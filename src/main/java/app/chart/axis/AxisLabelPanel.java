/*
 * Builds the axis-label part of the axis format pane: a label-interval row with auto and
 * specified-interval radio buttons plus a text field, and a label-position combo. bind stores the
 * settings and chart descriptor, lays out the rows and loads the values. The interval row appears
 * only for some axis types and crossings. Radio choice, Enter, focus loss and combo selection all
 * lead to applyLabelOption. It updates AxisSettings and, when the settings have a chart, records
 * an undoable edit, marks the chart modified and refreshes the view and task pane. Typed intervals
 * must be whole numbers from 1 to 31999.
 */
package app.chart.axis;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ITaskPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import ui.LayoutMetrics;
import ui.UiMetrics;

/**
 * 轴-造型面板中标签面板
 */
public class AxisLabelPanel extends EPanel implements ITaskPanel, ActionListener, FocusListener, KeyListener, EButtonGroupListener {

	private int labelMode;
	private static final int LABEL_GAP = 2;
	private static final int LABEL_ROW_HEIGHT = 32;
	/**
	 * refreshFromModel loads interval values only when this is 0.
	 */
	private int chartType;
	/**
	 * 标签间隔标题
	 */
	private ELabel intervalLabel;
	/**
	 * 标签位置标题
	 */
	private ELabel positionLabel;
	private ERadioButton autoRadio;
	private ERadioButton specifyRadio;
	private EButtonGroup radioGroup;
	private ETextField intervalField;
	/**
	 * 标签位置下拉框
	 */
	private ETPComboBox positionCombo;
	/**
	 * The item order fixes the combo index that actionPerformed passes to applyLabelOption as the
	 * position value, 0 to 3.
	 */
	private String[] positionItems = { "无", "高端", "低端", "轴旁" };
	private boolean readOnly;
	private ObjectTaskPane chartEditor;
	private AxisSettings axisSettings;
	private AxisDescriptor chartModel;
	/**
	 * The row tops are computed by layoutControls and reused by resizeContent to move the field
	 * and combo without recomputing rows.
	 */
	private int baseTop;
	private int intervalTop;
	private int positionTop;
	private int contentHeight;
	private AppContext2 workbook;

	/**
	 * 构造函数 .
	 * 
	 * @param parentPanel
	 *            所属面板
	 * @param chartType
	 *            图表类型
	 * @param readOnly
	 *            是否只读
	 * @param workbook
	 *            应用上下文
	 * @param chartEditor
	 *            任务窗格
	 */
	public AxisLabelPanel(EPanel parentPanel, int chartType, boolean readOnly, AppContext2 workbook,
			ObjectTaskPane chartEditor) {
		this.chartType = chartType;
		this.readOnly = readOnly;
		this.workbook = workbook;
		this.chartEditor = chartEditor;
		buildUi();
	}

	/**
	 * 创建，初始化 ，
	 */
	private void buildUi() {
		// With a null layout, every control is positioned explicitly by added or setBounds. The
		// radio group reports selections to selected(). Only the combo is added here; the other
		// controls are added in layoutControls.
		this.setLayout(null);
		intervalLabel = new ELabel("标签间隔");
		autoRadio = new ERadioButton(" 自动(U)", true, 'U');
		specifyRadio = new ERadioButton(" 指定间隔单位(S)", false, 'S');
		radioGroup = new EButtonGroup(new ERadioButton[] { autoRadio, specifyRadio }, null, this);
		intervalField = new ETextField("", LayoutMetrics.fieldWidth);
		intervalField.addFocusListener(this);
		intervalField.addKeyListener(this);
		positionLabel = new ELabel("标签位置");
		positionCombo = new ETPComboBox(positionItems);
		positionCombo.addActionListener(this);
		this.add(positionCombo);
	}

	/**
	 * 控件布置
	 */
	private void layoutControls() {
		// The first row starts one rowStep down, at baseTop.
		int rowStep = LayoutMetrics.rowHeight + LayoutMetrics.leftGap;
		int x = LayoutMetrics.indent;
		int y = 0;
		baseTop = y += rowStep;
		// The cast requires axisSettings to be an AdjustableSettings.
		int axisType = ((AdjustableSettings) axisSettings).axisType;
		int crossing = axisSettings.getCrossing();
		boolean isThreeDimensionalChart = (chartModel.getChartDimension() == 2);
		// The interval row is shown when getChartDimension() is not 2 and either axisType is 0 or
		// 2 with crossing neither 4 nor 8, or axisType is 4. For example, axisType 0 with crossing
		// 1 puts the label at rowStep and the radios at 2 * rowStep, then moves y to 3 * rowStep +
		// metric4 for the position row.
		if (!isThreeDimensionalChart
				&& (((axisType == 0 || axisType == 2) && crossing != 4 && crossing != 8) || axisType == 4)) {
			intervalLabel.added(this, x, y);
			intervalTop = y += rowStep;
			autoRadio.added(this, x, y);
			specifyRadio.added(this, x, y + LayoutMetrics.radioSpacing);
			intervalField.added(this, x + UiMetrics.ChartLayoutMetrics.FieldMetrics.inputIndent,
					y + LayoutMetrics.radioSpacing);
			y += rowStep;
			y += SizeConstants.metric4;
		}
		// The condition is the negation of the one above, so when the interval row is hidden the
		// position row falls back to baseTop, matching y.
		positionTop = (isThreeDimensionalChart
				|| !((axisType == 0 || axisType == 2) && crossing != 4 && crossing != 8)
				&& !(axisType == 4)) ? baseTop : y;
		positionLabel.added(this, x, y);
		EBeanUtilities.setBounds(positionCombo, this, x + LayoutMetrics.labelWidth, y,
				LayoutMetrics.fieldWidth, SizeConstants.metric4);
		positionCombo.setSelectedItem(axisSettings.getLabelPosition());
		// The panel height ends one control height below the position row.
		contentHeight = y += SizeConstants.metric4;
	}

	/**
	 * 将数据框整个界面绑定到数据模型 .
	 * 
	 * @param axisSettings
	 *            模型
	 * @param chartModel
	 *            图表模型
	 */
	public void bind(AxisSettings axisSettings, AxisDescriptor chartModel) {
		this.axisSettings = axisSettings;
		this.chartModel = chartModel;
		layoutControls();
		refreshFromModel();
	}

	/**
	 * 从数据源获取数据
	 */
	private void refreshFromModel() {
		// 标签间隔选项
		if (chartType == 0) {
			boolean logarithmic = chartModel.isLogScale();
			if (readOnly || logarithmic) {
				if (labelMode != 3 && intervalField != null) {
					intervalField.setEnabled(false);
				} else {
					intervalField.setEnabled(true);
				}
			}
			intervalField.setEnabled(specifyRadio.isSelected());
			if (intervalField != null) {
				float value = axisSettings.getLabelInterval();
				// Whole values drop the decimal: 2.0 is shown as "2", while 2.5 stays "2.5".
				if ((value - (int) value) == 0) {
					intervalField.setText(String.valueOf((int) value));
				} else {
					intervalField.setText(String.valueOf(value));
				}

				if ( chartModel.isMultiChart() && !ChartUtil.supportsLabelInterval(axisSettings.ownerIndex, axisSettings.axisIndex)) {
					intervalField.setEnabled(false);
				} else {
					intervalField.setEnabled(true);
				}

				// Auto is chosen only when the integer part is 1 and the auto flag is set.
				// Interval 1 with auto off selects the specified-interval button. The field's
				// enabled state ends as set in this branch, because it runs last.
				if ((int) value == 1 && axisSettings.isAutoInterval()) {
					// 自动
					radioGroup.setSelectIndex(0);
					intervalField.setEnabled(false);
				} else {
					radioGroup.setSelectIndex(1);
					intervalField.setEnabled(true);
				}
			}
		}
		positionCombo.addActionListener(this);
	}

	/**
	 * 重置位置
	 * 
	 * @param width
	 *            面板宽度
	 */
	public void resizeContent(int width) {
		// Right-aligns the field and combo at the same x. For example, a width of 283 with an
		// 80-wide field and DPI-adjusted 46 equal to 46 gives x 157.
		this.setSize(width, getContentHeight());
		int fieldX = getWidth() - UIConstants.DPIAdjust(46) - intervalField.getWidth();
		EBeanUtilities.setBounds(intervalField, this, fieldX, intervalTop + LayoutMetrics.fieldOffsetY,
				intervalField.getWidth(), SizeConstants.metric4);
		EBeanUtilities.setBounds(positionCombo, this, fieldX, positionTop, positionCombo.getWidth(),
				SizeConstants.metric4);
	}

	/**
	 * 得到面板高度 .
	 */
	public int getContentHeight() {
		return contentHeight;
	}

	/**
	 * 标签间隔事件
	 * 
	 * @param group
	 *            EButtonGroup
	 * @param index
	 *            按钮索引
	 */
	@Override
	public void selected(EButtonGroup group, int index) {
		// Choosing auto applies interval 1; choosing specified commits whatever the field
		// currently holds.
		if (index == 0) {
			// 自动
			intervalField.setEnabled(false);
			applyLabelOption(1, 1);
		} else if (index == 1) {
			// 自定义
			intervalField.setEnabled(true);
			commitIntervalValue(intervalField);
		}
	}

	/**
	 * 标签位置事件
	 * 
	 * @param event
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == positionCombo) {
			applyLabelOption(0, positionCombo.getIndex(positionCombo.getSelectedItem()));
		}
	}

	/**
	 * 应用标签选项：0 为标签位置，1 为自动间隔，2 为指定间隔
	 */
	private void applyLabelOption(int option, int value) {
		// Uses the same guard as the format panel: it stops without a chart view, or while the
		// active sheet's view is editing with the 0x2000 edit-state bit clear.
		ChartControl ctl = ChartAccess.getChartViewWith(workbook, false, true);
		if (ctl == null) {
			return;
		}
		// 防止修改处于编辑状态的公式
		SpreadsheetView sv = ctl.document.getBinder().getActiveSheet();
		if (sv != null && sv.getAppContext().getMediator().getView() != null && sv.getAppContext().getMediator().getView().isEditing()
				&& (sv.getAppContext().getMediator().getView().getEditState() & 0x2000) == 0) {
			return;
		}

		ChartEditAction changeEvent = ChartActions.createEditAction( ctl, false, new int[] { ctl.chartIndex });
		switch (option) {
		case 0:
			if (axisSettings instanceof AdjustableSettings) {
				// The current position is read from the chart attribute bits: bit 12 gives 0, 13
				// gives 1, 14 gives 2, and none of them gives 3. A MAX_VALUE result is first
				// replaced by a fixed fallback. Picking the current position returns before
				// anything is recorded.
				int compReadChange = CommonKit.getChartAttribute( ctl.document, ctl.chartIndex,
						131072, ((AdjustableSettings) axisSettings).axisType, -189, false);
				if (compReadChange == Integer.MAX_VALUE)
					compReadChange = 98577;
				int i = 0;
				if (CommonKit.isBitSet(compReadChange, 12))
					i = 0;
				else if (CommonKit.isBitSet(compReadChange, 13))
					i = 1;
				else if (CommonKit.isBitSet(compReadChange, 14))
					i = 2;
				else
					i = 3;

				if (value == i)
					return;
			}
			axisSettings.setLabelPosition(value);
			break;
		case 1:
			axisSettings.setAutoInterval(true);
			axisSettings.setLabelInterval(value);
			break;
		case 2:
			axisSettings.setAutoInterval(false);
			axisSettings.setLabelInterval(value);
			break;

		default:
			break;
		}

		// The commit routes match the format panel's. This path also repaints the chart and
		// refreshes the task pane state.
		if (axisSettings.hasChart()) {

			if (ChartUtils.isChartSelectionKind()) {
				ChartHelper.commitChartEdit(
						ctl.getSurface(), 
						ctl.getOwnerObject(), changeEvent,
						"更改轴标签");
			} else {
				if (ctl.isDrawingLayer()) {

					SheetFormulaUtil.applyFormula( ctl.getSurface(),
							changeEvent, "更改轴标签", sv.getPath(), sv.getSelectedIndices(),
							true, true, true);

				} else {
					ctl.getSurface().getShapeMediator().fireUndoableEditUpdate(changeEvent, "更改轴标签");
				}
			}

			ctl.repaint();
			CommonKit.setModified( ctl.document, ctl.chartIndex, true);
			ctl.document.getBinder().refreshView();
			chartEditor.refreshState();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * 回车时提交间隔值 。
	 * 
	 * @param event
	 *            键盘事件
	 */
	@Override
	public void keyPressed(KeyEvent event) {
		if (event == null)
			return;

		// Enter commits only in specified-interval mode. The event source is passed on, so only
		// events from the interval field commit.
		if (event.getKeyChar() == '\n') {
			if (radioGroup.getSelectIndex() == 1) {
				commitIntervalValue(event.getSource());
				return;
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent keyEvent) {
	}

	@Override
	public void focusGained(FocusEvent event) {
	}

	/**
	 * 焦点失去时提交
	 * 
	 * @param event
	 *            事件
	 */
	@Override
	public void focusLost(FocusEvent event) {
		if (event == null)
			return;

		// Losing focus commits in the same way as Enter, and only in specified-interval mode.
		if (radioGroup.getSelectIndex() == 1) {
			commitIntervalValue(event.getSource());
		}
	}

	/**
	 * 提交值
	 * 
	 * @param obj
	 *            来源对象
	 */
	private void commitIntervalValue(Object obj) {
		if (obj == null)
			return;
		String msgID = null;
		// "2.5" or an empty field throws NumberFormatException and shows w10085, while 0 or 32000
		// shows w10561. In both cases focus returns to the field, and the field is reset to the
		// stored interval printed as a float, for example "3.0".
		if (obj == intervalField) {
			String tmp = intervalField.getText();
			try {
				int tmpValue = Integer.valueOf(tmp).intValue();
				if ((tmpValue >= 1) && (tmpValue <= 31999)) {
					applyLabelOption( 2, tmpValue);
					return;
				} else {
					msgID = "w10561";
					intervalField.requestFocus();
					MessageBox.show( msgID);
					intervalField.setText(String.valueOf(axisSettings.getLabelInterval()));
					return;
				}
			} catch (NumberFormatException e) {
				msgID = "w10085";
				intervalField.requestFocus();
				MessageBox.show( msgID);
				intervalField.setText(String.valueOf(axisSettings.getLabelInterval()));
				return;
			}
		}
	}

	/**
	 * 防止内存泄露 .
	 */
	public void clearModel() {
		// After this call, bind must run again before any handler fires, since every handler
		// dereferences axisSettings.
		axisSettings = null;
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public int getMinHeight(int w) {
		return 0;
	}

	@Override
	public void willBeRemoved() {
	}

	@Override
	public void hasBeenAdded() {
	}

	@Override
	public Object checkInfo(int index, Object info) {
		return null;
	}

}
