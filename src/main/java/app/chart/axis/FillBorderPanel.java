/*
 * Builds a scrollable task pane with two collapsible toggle sections, one revealing a
 * FillTaskPanel under fillCheck and one revealing an IndexMarker under borderCheck. applyStyle
 * seeds both toggles from the shared UiState flags, hands the AxisSettings to both child panels,
 * and calls refreshState. refreshState places or removes the sections depending on the chart's
 * fill mode and disables controls for certain selections. Each toggle click reruns refreshState
 * and then doLayout, whose steps depend on their order: computeSizes reads child sizes,
 * layoutChildren resizes the children, updateScrollArea sets the scrollable size, and resizeChecks
 * widens the toggles. Expanded state is written back to UiState, so other readers of those flags
 * see it.
 */
package app.chart.axis;

import app.doc.util.TextEditor;
import app.fill2.SizeConstants;
import app.fill2.UiState;
import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import app.sheet.view.SheetView;
import app.editor.input.LockedTextHelper;
import ui.LayoutMetrics;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class FillBorderPanel extends EPanel implements ActionListener, ITaskPanel {

	emo.system.AppContext2 application;

	private EPanel contentPanel;

	private ToggleButton fillCheck;

	private ToggleButton borderCheck;

	protected FillTaskPanel fillSettings;

	private JScrollPane scrollPane;

	private IndexMarker borderSettings;

	/**
	 * Fill section height, taken from fillSettings.getContentY() by readHeights, or 0 while the
	 * fill toggle is collapsed; layoutControls places the border toggle below it.
	 */
	private int contentHeight;
	private int contentWidth;
	private int panelWidth;
	private int panelHeight;
	/**
	 * Border section height from borderSettings.getBorderHeight(), or 0 while the border toggle is
	 * collapsed.
	 */
	private int borderHeight;

	private app.fill2.ObjectTaskPane context;

	private AxisSettings styleInfo;

	/**
	 * application and context are stored before init because init passes both to the child panels
	 * it creates.
	 */
	public FillBorderPanel(emo.system.AppContext2 application, app.fill2.ObjectTaskPane context) {

		this.application = application;

		this.context = context;

		init();
	}

	/**
	 * Both child settings panels are created here but not added to contentPanel; layoutControls
	 * adds or removes them later according to toggle state.
	 */
	private void init() {

		int _x = LayoutMetrics.leftMargin;
		int _y = LayoutMetrics.topMargin;

		this.contentPanel = new EPanel();

		EBeanUtilities.added(contentPanel, this, _x, _y, SizeConstants.paneWidth,
				SizeConstants.paneHeight);

		this.scrollPane = new ScrollPane(this.contentPanel);

		this.scrollPane.setBounds(_x, _y, SizeConstants.paneWidth, SizeConstants.paneHeight);

		this.add(this.scrollPane);

		// The toggles start unselected; applyStyle selects them from UiState.
		this.fillCheck = new ToggleButton("填充", null, false);
		this.fillCheck.setActive(true);

		this.borderCheck = new ToggleButton("边框", null, false);

		this.borderCheck.setActive(true);

		this.fillCheck.addActionListener(this);
		this.borderCheck.addActionListener(this);

		EBeanUtilities.added(fillCheck, this.contentPanel, 0, 0,
				LayoutMetrics.charWidth * 29 - UIConstants.DPIAdjust(11),
				LayoutMetrics.buttonHeight);

		// The border toggle starts one row height plus one gap below the fill toggle;
		// layoutControls moves it later.
		EBeanUtilities.added(borderCheck, this.contentPanel, 0,
				LayoutMetrics.rowHeight
						+ LayoutMetrics.gap,
				LayoutMetrics.charWidth * 29 - UIConstants.DPIAdjust(11),
				LayoutMetrics.buttonHeight);

		this.fillSettings = new FillTaskPanel(application, this, null, this, context);

		this.borderSettings = new IndexMarker(this, this, application, context);

		this.setFillSettings(this.fillSettings);
		this.setBorderSettings(this.borderSettings);

	}

	/**
	 * Must run before any toggle click, because refreshState dereferences styleInfo to read the
	 * style kind; a null argument makes that call fail.
	 */
	public void applyStyle(AxisSettings styleInfo) {

		this.styleInfo = styleInfo;

		// Only ever selects: a toggle that is already selected stays selected even when its
		// UiState flag is false.
		if (UiState.isExpanded()) {
			this.fillCheck.setSelected(true);
		}

		if (UiState.isPinned()) {
			this.borderCheck.setSelected(true);
		}

		if (this.fillSettings != null) {
			this.fillSettings.attachModel(styleInfo);
		}

		if (this.borderSettings != null) {
			this.borderSettings.setStyleInfo(styleInfo);
		}

		this.refreshState();

	}

	@Override
	public void doLayout() {

		// The scroll pane fills the panel minus a side margin and a gap; the size steps below then
		// use that size.
		this.scrollPane.setSize(this.getWidth() - LayoutMetrics.sideMargin,
				this.getHeight() - LayoutMetrics.gap);
		this.computeSizes();
		this.layoutChildren();
		this.updateScrollArea();
		this.resizeChecks();
	}

	/**
	 * Both toggles get the same width, the fill panel's solid height plus padding; their height
	 * stays at buttonHeight.
	 */
	public void resizeChecks() {
		int pw = this.fillSettings.getSolidHeight();
		pw = pw + LayoutMetrics.padding;

		this.fillCheck.setSize(pw, LayoutMetrics.buttonHeight);

		this.borderCheck.setSize(pw, LayoutMetrics.buttonHeight);
	}

	public void updateScrollArea() {
		// Each scroll-bar step moves 20 pixels.
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		this.scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		// This preferred size is what makes the scroll pane show scroll bars, so it must follow
		// computeSizes.
		this.contentPanel.setPreferredSize(new Dimension(this.contentWidth,
				this.panelHeight + LayoutMetrics.gap));
		this.contentPanel.setSize(this.contentPanel.getWidth(), this.contentPanel.getHeight());
	}

	public void layoutChildren() {

		// A collapsed section receives a height of 0, because readHeights zeroes it.
		this.fillSettings.resizeContent(this.panelWidth, this.contentHeight);
		this.borderSettings.layout(this.panelWidth, this.borderHeight + LayoutMetrics.lineGap);
	}

	/**
	 * The content width is the larger of the visible sections' sizes. For example, with fill
	 * giving 300 and border giving 250, contentWidth is 300; with a panel 200 wide and a
	 * scrollBarWidth of 17, panelWidth becomes 317. The panel height is the bottom edge of the
	 * border toggle plus the borderHeight field set by readHeights.
	 */
	public void computeSizes() {
		this.readHeights();
		int _panelHeight = this.fillCheck.isSelected() ? this.fillSettings.getPanelHeight() : 0;
		int borderHeight = this.borderCheck.isSelected() ? this.borderSettings.getPreferredWidth() : 0;
		this.panelHeight = this.borderCheck.getY() + this.borderCheck.getHeight();
		this.panelHeight += this.borderHeight;
		this.contentWidth = _panelHeight > borderHeight ? _panelHeight : borderHeight;
		this.panelWidth = this.getWidth() > this.contentWidth + LayoutMetrics.scrollBarWidth
				? this.getWidth() : this.contentWidth + LayoutMetrics.scrollBarWidth;
	}

	/**
	 * The children are always queried, but the results are zeroed for collapsed sections, so
	 * collapsed sections contribute no height.
	 */
	public void readHeights() {
		this.contentHeight = this.fillSettings.getContentY();
		this.borderHeight = this.borderSettings.getBorderHeight();
		this.contentHeight = this.fillCheck.isSelected() ? this.contentHeight : 0;
		this.borderHeight = this.borderCheck.isSelected() ? this.borderHeight : 0;
	}

	private void refreshState() {

		// Heights are read first because layoutControls positions the border toggle from
		// contentHeight.
		this.readHeights();

		emo.chart.control.ChartControl chartControl = emo.chart.control.ChartAccess.getChartView(application);

		int fillMode = chartControl.getFillMode();

		int checked = this.styleInfo.getStyleKind();

		this.layoutControls();

		if (this.fillCheck.isSelected()) {
			this.fillSettings.refresh();
		}

		if (this.borderCheck.isSelected()) {

			// The border controls are disabled for these specific style-kind and fill-mode pairs;
			// nothing in this method enables them again.
			if (checked == 13 && fillMode == 3 || (fillMode == 6 || fillMode == 20) && checked == 7) {
				this.borderSettings.setControlsEnabled(false);
			}
		}

		IShapeMediator mediator = application.getShapeMediator();

		ISolidObject[] objects = null;

		if (mediator != null) {
			objects = mediator.getSelectedObjects();
		}
		// The selection is narrowed to its children. If exactly one child of type 3 results, the
		// top-level selection is checked again, and a single object of type 22 disables both
		// sections.
		objects = game.commonkit.ShapeObjectUtils.getSelectedChildren(objects);
		checked = this.getSingleObjectType(objects);
		if (checked == 3 && mediator != null) {
			objects = mediator.getSelectedObjects();
			checked = this.getSingleObjectType(objects);
			if (checked == 22) {
				this.fillSettings.showPaneAndEnable(-1, false);
				this.borderSettings.setControlsEnabled(false);
			}
		}

		this.setFillCheck(this.fillCheck);
		this.setBorderCheck(this.borderCheck);
		this.setContentPanel(this.contentPanel);

		this.contentPanel.updateUI();

		// On the drawing layer, focus returns to the active view, which this cast requires to be a
		// SheetView.
		if (chartControl.isDrawingLayer()) {

			SheetView view = (SheetView) application.getActiveView();

			view.requestFocusInWindow();
		}

		// In mode 1, both toggles are disabled when the active editor's selection fails
		// canEditSelection and is not a locked range.
		if (application.getMode() == 1) {

			TextEditor editor = app.doc.util.EditorHelper.getActiveEditor(application);

			if (editor != null && !LockedTextHelper.canEditSelection(editor, false)
					&& !LockedTextHelper.isLockedRange(editor.getSelectionState())) {
				this.fillCheck.setEnabled(false);
				this.borderCheck.setEnabled(false);

			}
		}
	}

	/**
	 * Returns -1 for a null array, an empty array, or more than one object; the loop condition
	 * lets the body run only when the array has exactly one element. For example, two selected
	 * shapes give -1.
	 */
	public int getSingleObjectType(ISolidObject[] objects) {
		int result = -1;

		if (objects == null) {
			return result;
		}
		int length = objects.length;

		// only a single selected object yields a type
		for (int i = 0; length == 1 && i < length; i++) {

			result = objects[i].getObjectType();

		}

		return result;
	}

	private void layoutControls() {

		emo.chart.control.ChartControl chartControl = emo.chart.control.ChartAccess.getChartView(application);
		this.fillCheck.setSize(this.fillCheck.getWidth(), LayoutMetrics.buttonHeight);

		this.borderCheck.setSize(this.borderCheck.getWidth(), LayoutMetrics.buttonHeight);
		int fillMode = chartControl.getFillMode();
		// Both sections are shown only when the fill mode is outside this list. Mode 3 is also
		// accepted only when the upper 16 bits of the handle size are not positive and the origin
		// X is not 13. Otherwise only the border section is shown, at the top.
		if (fillMode != 5 && fillMode != 6 && fillMode != 19 && fillMode != 20 && fillMode != 30 && fillMode != 31
				&& fillMode != 33 && fillMode != 35 && fillMode != 36 && fillMode != 41 && fillMode != 44
				&& fillMode != 10 && fillMode != 11 && fillMode != 12 && fillMode != 21
				&& (fillMode != 3 || chartControl.getHandleSize() >> 16 <= 0)
				&& (chartControl.getOriginX() != 13 || fillMode != 3)) {
			this.fillCheck.added(this.contentPanel, 0, 0);
			if (this.fillCheck.isSelected()) {
				UiState.setExpanded(true);
				this.fillSettings.added(this.contentPanel, 0, 0);
			} else {
				UiState.setExpanded(false);
				this.contentPanel.remove(this.fillSettings);
			}
			// With fill collapsed, contentHeight is 0, so the border toggle sits a DPI-adjusted 25
			// pixels from the top.
			this.borderCheck.added(this.contentPanel, 0,
					this.contentHeight + UIConstants.DPIAdjust(25));
			if (this.borderCheck.isSelected()) {

				UiState.setPinned(true);

				this.borderSettings.added(this.contentPanel, 0,
						this.borderCheck.getY() + LayoutMetrics.gap);
			} else {

				UiState.setPinned(false);

				this.contentPanel.remove(this.borderSettings);
			}
		} else {
			// The fill section and its toggle are removed entirely, and the border section moves
			// up to y 0.
			this.contentHeight = 0;
			this.contentPanel.remove(this.fillCheck);
			this.contentPanel.remove(this.fillSettings);
			this.borderCheck.added(this.contentPanel, 0, 0);
			if (this.borderCheck.isSelected()) {

				UiState.setPinned(true);

				this.borderSettings.added(this.contentPanel, 0, LayoutMetrics.gap);
			} else {

				UiState.setPinned(false);

				this.contentPanel.remove(this.borderSettings);
			}
		}
	}

	/**
	 * Fires for either toggle; visibility is rebuilt before sizing so that doLayout measures the
	 * new set of sections.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		this.refreshState();

		this.doLayout();
	}

	public EPanel getContentPanel() {
		return contentPanel;
	}

	public void setContentPanel(EPanel contentPanel) {
		this.contentPanel = contentPanel;
	}

	public ToggleButton getBorderCheck() {
		return borderCheck;
	}

	public void setBorderCheck(ToggleButton borderCheck) {
		this.borderCheck = borderCheck;
	}

	public ToggleButton getFillCheck() {
		return fillCheck;
	}

	public void setFillCheck(ToggleButton fillCheck) {
		this.fillCheck = fillCheck;
	}

	public FillTaskPanel getFillSettings() {
		return fillSettings;
	}

	public void setFillSettings(FillTaskPanel fillSettings) {
		this.fillSettings = fillSettings;
	}

	public IndexMarker getBorderSettings() {
		return borderSettings;
	}

	public void setBorderSettings(IndexMarker borderSettings) {
		this.borderSettings = borderSettings;
	}

	/**
	 * These ITaskPanel callbacks do nothing here: they return null or 0 or have an empty body.
	 */
	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public int getMinHeight(int width) {
		return 0;
	}

	/**
	 * Detaches this panel as listener and drops every reference; any later refreshState or
	 * doLayout would then dereference null fields.
	 */
	@Override
	public void willBeRemoved() {

		this.application = null;

		this.contentPanel = null;

		this.scrollPane = null;

		if (this.fillCheck != null) {
			this.fillCheck.removeActionListener(this);
			this.fillCheck = null;

		}
		if (this.borderCheck != null) {
			this.borderCheck.removeActionListener(this);
			this.borderCheck = null;
		}

		this.fillSettings = null;

		this.borderSettings = null;

	}

	@Override
	public void hasBeenAdded() {
	}

	@Override
	public Object checkInfo(int type, Object info) {
		return null;
	}
}
