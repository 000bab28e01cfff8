/*
 * Builds a scrollable task-pane section with two toggle headers: one over a data-label style panel
 * and one over a number-format panel. applySettings binds the axis settings and a style model to
 * both child panels, then arrangeContent places or removes each child according to its toggle and
 * records the expanded state in UiState, so later panes reopen the same way. Toggle clicks run
 * actionPerformed, which re-arranges and re-lays-out the content. formatChanged copies the
 * number-format panel's values into the settings and, only when something differs, records an
 * undoable chart edit and refreshes the view.
 */
package app.chart.axis;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.fill2.UiState;
import app.format2.FormatSettings;
import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import emo.chart.dialog.wizard.DataLabelPanel;
import emo.interfaces.spreadsheet.SheetLifecycle;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import app.chart.edit.ChartEditAction;
import ui.LayoutMetrics;

public class AxisFormatPanel extends EPanel implements ActionListener, SheetLifecycle, ITaskPanel {

	private NumberFormatPanel numberFormatList;
	/**
	 * Replaced on every applySettings call; formatChanged reads and writes it, so applySettings
	 * must have run first.
	 */
	private AxisSettings settings;
	private EPanel contentPanel;
	private ObjectTaskPane chartEditor;
	private JScrollPane scrollPane;
	private AppContext2 workbook;
	private ToggleButton labelOptionsCheck;
	private ToggleButton numberFormatCheck;
	private DataLabelPanel formatPanel;
	/**
	 * Reset on each formatChanged call and set true only when the number-format panel's values
	 * differ from the settings; it gates the commit.
	 */
	private Boolean changed;

	public AxisFormatPanel(AppContext2 workbook, ObjectTaskPane chartEditor) {
		this.workbook = workbook;
		this.chartEditor = chartEditor;
		buildUi();
	}

	/**
	 * Both headers start active and send clicks to actionPerformed. The number-format header
	 * starts at sectionGap + bottomGap, the same top arrangeContent gives it when the label
	 * section is collapsed. The null checks keep the child panels from being created more than
	 * once.
	 */
	private void buildUi() {
		int left = LayoutMetrics.leftGap;
		int top = LayoutMetrics.topGap;
		// 滚动面板
		contentPanel = new EPanel();
		EBeanUtilities.added(contentPanel, this, left, top, SizeConstants.metric31, SizeConstants.metric32);
		scrollPane = new ScrollPane(contentPanel);
		scrollPane.setBounds(left, top, SizeConstants.metric31, SizeConstants.metric32);
		// Sets each arrow or wheel step to 20 pixels in both directions.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		this.add(scrollPane);

		labelOptionsCheck = new ToggleButton("标签选项", null, false);
		labelOptionsCheck.setActive(true);
		labelOptionsCheck.addActionListener(this);
		numberFormatCheck = new ToggleButton("数字", null, false);
		numberFormatCheck.setActive(true);
		numberFormatCheck.addActionListener(this);

		EBeanUtilities.added(labelOptionsCheck,(EPanel)contentPanel,
				0,
				0,
				LayoutMetrics.charWidth * 29 - UIConstants.DPIAdjust(11), LayoutMetrics.titleHeight);

		EBeanUtilities.added(numberFormatCheck,(EPanel)contentPanel,
				0,
				LayoutMetrics.sectionGap + LayoutMetrics.bottomGap,
				LayoutMetrics.charWidth * 29 - UIConstants.DPIAdjust(11), LayoutMetrics.titleHeight);

		if (formatPanel == null) {
			formatPanel = new DataLabelPanel(this, workbook, chartEditor);
		}

		if (numberFormatList == null) {
			// The number-format panel is tied to the view that is active in the frame's book when
			// this panel is constructed.
			numberFormatList = new NumberFormatPanel(this, workbook.getFrame().getBook()
					.getActiveView(), chartEditor);
			numberFormatList.setChangeListener(this);
		}
	}

	/**
	 * Modes 0 and 2 bind a StyleAttributes model built from the selected shape. Mode 1 binds an
	 * ElementStyle keyed by document and chart index. Any other mode leaves the style panel
	 * unbound. Mode 2 is also passed to setFormat as its last flag.
	 */
	public void applySettings(AxisSettings axisSettings, int mode) {
		this.settings = axisSettings;
		if (UiState.isLabelOptionsExpanded()) {
			labelOptionsCheck.setSelected(true);
		}
		if (UiState.isNumberFormatExpanded()) {
			numberFormatCheck.setSelected(true);
		}
		ChartControl ctl = ChartAccess.getChartView(this.workbook);
		if (formatPanel != null) {
			if (mode == 0 || mode == 2) {
				StyleAttributes stylePanelModel = new StyleAttributes(ctl.getSelectedShape(),
						ctl.getDrawState(),
						(ctl.getHandleSize() >> 16) - 1);
				stylePanelModel.loadStyle();
				formatPanel.bind(settings, stylePanelModel);

			} else if (mode == 1) {
				// Subtracts one from each 16-bit half of the handle size. Subtraction binds
				// tighter than the shift, so 0x00030005 becomes (2 << 16) + 4 = 0x00020004.
				int anObject = ((ctl.getHandleSize() >> 16) - 1 << 16)
						+ ((ctl.getHandleSize() & 0x0000FFFF) - 1);
				ElementStyle stylePanelModel = new ElementStyle(
						ctl.document, ctl.chartIndex, anObject);
				stylePanelModel.loadStyle();
				formatPanel.bind(settings, stylePanelModel);
			}
		}
		if (numberFormatList != null) {
			FormatSettings tmpSettings = new FormatSettings(
					workbook);
			tmpSettings
					.setWeight(settings.isSourceFormat() ? -1 : settings.getWeight());
			tmpSettings.setLabel(settings.getLabel());
			// The listener is detached while values are loaded, so change events raised by
			// setFormat cannot reach formatChanged and record an edit.
			numberFormatList.clearChangeListener(this);
			numberFormatList.setFormat(settings, tmpSettings, settings.isSourceLinked(), mode == 2);
			numberFormatList.setChangeListener(this);

		}
		arrangeContent();

	}

	/**
	 * Relies on both child panels still existing, which holds until willBeRemoved.
	 */
	public void disableControls() {
		formatPanel.setEnabled(false);
		numberFormatList.setEnabled(false);
	}

	/*
	 * 重写此方法,用于动态设置content Panel的size
	 * 
	 * @see java.awt.Component#doLayout()
	 */
	@Override
	public void doLayout() {
		this.setSize(this.getWidth(), this.getHeight());
		// The content width is DPI-adjusted 263 when either section is open and 90 when both are
		// collapsed. Children are resized to at least DPI-adjusted 283.
		scrollPane.setSize(this.getWidth() - LayoutMetrics.sideGap,
				this.getHeight() - LayoutMetrics.bottomGap);
		// 最小宽度设置
		int maxPreferredWidth = Integer.max(this.getWidth(),
				UIConstants.DPIAdjust(283));
		int width;
		if (labelOptionsCheck.isSelected() || numberFormatCheck.isSelected()) {
			width = UIConstants.DPIAdjust(263);
		} else {
			width = UIConstants.DPIAdjust(90);
		}

		// 根据最小宽度
		numberFormatList.resizeContent(maxPreferredWidth);
		formatPanel.resizeContent(maxPreferredWidth);
		int listH = 0;
		if (numberFormatCheck.isSelected()) {
			listH = numberFormatList.getContentHeight();
		}
		// The height ends at the number header's bottom, plus the list height only when expanded.
		// For example, a header at y 40 with height 24 and a 300-high list gives 364.
		int contentH = numberFormatCheck.getY()
				+ numberFormatCheck.getHeight() + listH;
		contentPanel.setPreferredSize(new Dimension(width, contentH));
		contentPanel.setSize(contentPanel.getWidth(), contentH);
		int checkWidth;
		// Open sections make the headers match the label panel's content width plus 2. Otherwise
		// they fill the panel minus both side gaps, but are never narrower than width minus
		// sectionGap.
		if (labelOptionsCheck.isSelected() || numberFormatCheck.isSelected()) {
			checkWidth = formatPanel.getContentWidth() + UIConstants.DPIAdjust(2);
		} else {
			checkWidth = Integer.max(this.getWidth() - LayoutMetrics.sideGap
					* 2, width - LayoutMetrics.sectionGap);
		}
		labelOptionsCheck.setSize(checkWidth, LayoutMetrics.titleHeight);
		numberFormatCheck.setSize(checkWidth, LayoutMetrics.titleHeight);
	}

	private void arrangeContent() {
		int top = 0;
		// For selection type 32 the label section is removed entirely, and the number header moves
		// to top 0.
		if (ChartAccess.getChartView(this.workbook).getSelectionType() == 32) {
			// 该选中类型下不显示标签选项
			contentPanel.remove(labelOptionsCheck);
			contentPanel.remove(formatPanel);
		} else {
			labelOptionsCheck.added(contentPanel, labelOptionsCheck.getX(), labelOptionsCheck
					.getY());
			if (labelOptionsCheck.isSelected()) {
				UiState.setLabelOptionsExpanded(true);
				formatPanel.added(contentPanel,0, 0);
			} else {
				UiState.setLabelOptionsExpanded(false);
				contentPanel.remove(formatPanel);
			}
			// When expanded, the number header goes directly below the label panel's content
			// height. When collapsed, it takes the fixed gap used in buildUi.
			if (labelOptionsCheck.isSelected()) {
				top = formatPanel.getContentHeight();
			} else {
				top = LayoutMetrics.sectionGap + LayoutMetrics.bottomGap;
			}
		}

		numberFormatCheck.added(contentPanel,0, top);
		if (numberFormatCheck.isSelected()) {
			UiState.setNumberFormatExpanded(true);
			// The number list sits 10 DPI-adjusted pixels below its header's top.
			numberFormatList.added(contentPanel,0, top + UIConstants.DPIAdjust(10));
		} else {
			UiState.setNumberFormatExpanded(false);
			contentPanel.remove(numberFormatList);
		}
		// Repaints the content panel after children are added or removed.
		contentPanel.updateUI();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		arrangeContent();
		this.doLayout();

	}

	@Override
	public void formatChanged() {
		// Does nothing without a chart view, or while the active sheet's view is editing and the
		// 0x2000 bit of its edit state is clear.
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

		// The edit action is created before any setting is changed.
		ChartEditAction changeEvent = ChartActions.createEditAction( ctl,
				false, new int[] { ctl.chartIndex });
		changed = false;

		// A category of -1 marks the format as source format. The link flag is copied here only
		// when the panel is not indeterminate.
		if (!numberFormatList.getFormatCode().equals(settings.getFormatCode()) || numberFormatList.getCategory() != settings.category) {
			settings.setCategory(numberFormatList.getCategory());
			settings.setFormatCode( numberFormatList.getFormatCode());
			settings.setSourceFormat(numberFormatList.getCategory() == -1);
			if (!numberFormatList.isIndeterminate()) {
				settings.setSourceLinked(numberFormatList.isLinked());
			}
			settings.setSourceFormat(numberFormatList.getCategory() == -1);
			settings.setFormatIndeterminate(numberFormatList.isIndeterminate());
			changed = true;
		}
		// Checked separately so that toggling the source link alone still counts as a change.
		if (settings.isSourceLinked() != numberFormatList.isLinked()) {
			// 与源数据链接有修改
			settings.setSourceLinked(numberFormatList.isLinked());
			changed = true;
		}

		// The commit takes one of three routes: a chart-selection kind goes through ChartHelper; a
		// drawing layer applies the edit with the sheet's path and selection; anything else fires
		// an undoable edit on the shape mediator. After that, a linked source is refreshed, the
		// chart is marked modified and the view is refreshed.
		if (settings.hasChart() && changed) {
			if (ChartUtils.isChartSelectionKind()) {
				ChartHelper.commitChartEdit(
						ctl.getSurface(), 
						ctl.getOwnerObject(), changeEvent,
						"更改设置格式");
			} else {
				if (ctl.isDrawingLayer()) {

					SheetFormulaUtil.applyFormula( ctl.getSurface(),
							changeEvent, "更改设置格式", sv.getPath(), sv.getSelectedIndices(),
							true, true, true);

				} else {
					ctl.getSurface().getShapeMediator().fireUndoableEditUpdate(changeEvent, "更改设置格式");
				}
			}
			if (settings.isSourceLinked()) {
				// 若数据与源数据链接，则有更新
				chartEditor.refreshSourceLink();
			}
			CommonKit.setModified( ctl.document, ctl.chartIndex, true);
			ctl.document.getBinder().refreshView();
		}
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
		// Drops the model and every child, and detaches the toggle listeners. After this call the
		// panel cannot be re-bound or laid out.
		workbook = null;
		settings = null;
		contentPanel = null;
		scrollPane = null;
		if (labelOptionsCheck != null) {
			labelOptionsCheck.removeActionListener(this);
			labelOptionsCheck = null;
		}
		if (numberFormatCheck != null) {
			numberFormatCheck.removeActionListener(this);
			numberFormatCheck = null;
		}
		if (formatPanel != null) {
			formatPanel.removeAll();
			formatPanel = null;
		}
		if (numberFormatList != null) {
			numberFormatList.removeAll();
			numberFormatList = null;
		}
	}

	@Override
	public void hasBeenAdded() {
	}

	@Override
	public Object checkInfo(int index, Object info) {
		return null;
	}

}
