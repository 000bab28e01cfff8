/*
 * Shows a line-style section and a marker section inside a scrolling content panel, each under its
 * own toggle button. A button press attaches or detaches the matching section, records its open
 * state in UiState and re-lays out; refreshSelection selects buttons whose UiState flag is set and
 * hands the settings to both sections. doLayout sizes the scroll pane, sections and buttons from
 * the heights the sections report.
 */
package app.chart.axis;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.fill2.UiState;
import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import ui.LayoutMetrics;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;


public class ChartEditorPanel extends EPanel implements ActionListener {

	private JScrollPane scrollPane;

	private EPanel contentPanel;

	private ToggleButton lineButton;

	private ToggleButton markerButton;

	private LineStylePanel linePanel;

	private MarkerChartPanel markerPanel;
	
	private ObjectTaskPane chartSheet;
	
	private AppContext2 app;
	
	public ChartEditorPanel(AppContext2 app,ObjectTaskPane chartSheet){
		this.app = app;
		this.chartSheet = chartSheet;
		initComponent();
	}
	
	private void initComponent() {
		int x = LayoutMetrics.leftInset;
		int y = LayoutMetrics.topInset;
		contentPanel = new EPanel();
		EBeanUtilities.added(contentPanel, this, x, y, SizeConstants.panelWidth, SizeConstants.panelHeight);

		scrollPane = new ScrollPane(contentPanel);
		scrollPane.setBounds(x, y, SizeConstants.panelWidth, SizeConstants.panelHeight);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		add(scrollPane);

		lineButton = new ToggleButton("\u7ebf\u6761", null, false);
		lineButton.setActive(true);
		markerButton = new ToggleButton("\u6807\u8bb0", null, false);
		markerButton.setActive(true);

		lineButton.addActionListener(this);
		markerButton.addActionListener(this);

		EBeanUtilities.added(lineButton, contentPanel, 0, 0, LayoutMetrics.unitWidth * 29 - UIConstants.DPIAdjust(11),
				LayoutMetrics.rowHeight);
		EBeanUtilities.added(markerButton, contentPanel, 0, LayoutMetrics.sectionGap + LayoutMetrics.margin,
				LayoutMetrics.unitWidth * 29 - UIConstants.DPIAdjust(11), LayoutMetrics.rowHeight);

		linePanel = new LineStylePanel(this, app, this, 3,chartSheet);

		markerPanel = new MarkerChartPanel(this, this, 3,app,chartSheet);
		setMarkerPanel(markerPanel);
	}

	/**
	 * A cleared UiState flag does not deselect a button; the line section's second argument is
	 * true only for StyleAttributes or MarkerChartType settings.
	 */
	public void refreshSelection(AxisSettings settings) {
		if (UiState.isLocked()) {
			lineButton.setSelected(true);
		}
		if (UiState.isCollapsed()) {
			markerButton.setSelected(true);
		}

		if (linePanel != null) {
			linePanel.bind(settings, settings instanceof StyleAttributes ||
				settings instanceof MarkerChartType);
		}
		if (markerPanel != null) {
			markerPanel.setSettings(settings);
		}
		updateLayout();
	}

	/**
	 * Each open section uses its reported height, or DPIAdjust(75) when that is 0; a closed one
	 * counts as 0. Preferred height is the marker button's bottom plus the marker height, so the
	 * line height shows only through the button's position. Width is DPIAdjust(213) only when a
	 * section is open and either panel reports a nonzero selected index, otherwise 0; for example,
	 * marker open and reporting 0 gives a height of the marker button's bottom plus DPIAdjust(75).
	 */
	@Override
	public void doLayout() {
		scrollPane.setSize(getWidth() - LayoutMetrics.sideMargin,
				getHeight() - LayoutMetrics.margin);
		int linePrefferHeight = 0;
		int markerPrefferHeight = 0;
		int lineHeight;
		int markerHeight;

		int W = getWidth();
		int lineLinesCount = linePanel.getSelectedIndex();
		int markerLinesCount = markerPanel.getSelectedIndex();
		lineHeight = linePanel.getOffsetY();
		markerHeight = markerPanel.getPanelHeight();

		int linefirst = UIConstants.DPIAdjust(75);
		
		if (lineButton.isSelected()) {
			lineHeight = lineHeight == 0 ? linefirst : lineHeight;
			linePrefferHeight = lineHeight;
		}
		if (markerButton.isSelected()) {
			markerHeight = markerHeight == 0 ? linefirst : markerHeight;
			markerPrefferHeight = markerHeight;
		}
		int preferredHeight = markerButton.getY() + markerButton.getHeight()
				+ markerPrefferHeight;

		int preferredWidth = 0;
		if (lineLinesCount != 0 || markerLinesCount != 0) {
			if (lineButton.isSelected() || markerButton.isSelected())
				preferredWidth = UIConstants.DPIAdjust(213);
		}

		linePanel.resize(W, linePrefferHeight + LayoutMetrics.lineExtra);
		markerPanel.resizeContent(W, markerPrefferHeight + LayoutMetrics.markerExtra);
		contentPanel.setPreferredSize(new Dimension(preferredWidth, preferredHeight));

		// Both buttons get one width, the line panel's right edge plus the top inset.
		int buttonWidth = linePanel.getRightEdge() + LayoutMetrics.topInset;
		lineButton.setSize(buttonWidth, LayoutMetrics.rowHeight);
		markerButton.setSize(buttonWidth, LayoutMetrics.rowHeight);
	}

	/**
	 * Stacks the parts top to bottom: the line section at y 0 when open, the marker button 25
	 * scaled pixels below the line offset, and the marker section 32 below that offset. With the
	 * line section closed the offset is 0, so the button sits at DPIAdjust(25).
	 */
	private void updateLayout() {
		int offsetY = linePanel.getOffsetY();
		int linefirst = UIConstants.DPIAdjust(75);
		offsetY = (lineButton.isSelected() && offsetY == 0) ? linefirst : offsetY;
		int markerY = lineButton.isSelected() ? offsetY : 0;

		if (lineButton.isSelected()) {
			// Stored so a later refreshSelection reselects this section's button.
			UiState.setLocked(true);
			linePanel.added(contentPanel, 0, 0);
		} else {
			UiState.setLocked(false);
			contentPanel.remove(linePanel);
		}
		markerButton.added(contentPanel, 0, markerY + UIConstants.DPIAdjust(25));
		if (markerButton.isSelected()){
			UiState.setCollapsed(true);
			markerPanel.added(contentPanel, 0, markerY + UIConstants.DPIAdjust(32));
		}else {
			UiState.setCollapsed(false);
			contentPanel.remove(markerPanel);
		}
		if (lineButton.isSelected()){
			linePanel.refreshLayout();
		}
		if (markerButton.isSelected()){
			markerPanel.refreshLayout();
		}
		setContentPanel(contentPanel);
		setMarkerButton(markerButton);
		contentPanel.updateUI();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Sections are attached or detached first so doLayout sizes the parts now shown.
		updateLayout();
		doLayout();
	}

	public void setContentPanel(EPanel contentPanel) {
		this.contentPanel = contentPanel;
	}

	public EPanel getContentPanel() {
		return this.contentPanel;
	}

	public void setMarkerButton(ToggleButton button) {
		this.markerButton = button;
	}

	public ToggleButton getMarkerButton() {
		return this.markerButton;
	}

	public void setMarkerPanel(MarkerChartPanel markerPanel) {
		this.markerPanel = markerPanel;
	}

	public MarkerChartPanel getMarkerPanel() {
		return this.markerPanel;
	}
}
