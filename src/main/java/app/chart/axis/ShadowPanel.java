/*
 * Builds a scrollable pane of three stacked toggle sections: shadow, chart rotation and chart
 * scaling. The shadow section shows one of two shadow panels, chosen from the selected chart's
 * data and fill mode. The rotation and scaling sections appear only while setActive(true) is in
 * effect. setActive seeds the toggles from UiState, loads the child panels and calls
 * refreshVisibility, which adds or removes each section and writes its state back to UiState.
 * doLayout then sizes the children from fixed DPI-adjusted dimensions, and a toggle click repeats
 * refreshVisibility and then doLayout.
 */
package app.chart.axis;

import app.fill2.SizeConstants;
import app.fill2.UiState;
import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import ui.LayoutMetrics;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class ShadowPanel extends EPanel implements ActionListener, ITaskPanel {

	public app.fill2.ObjectTaskPane editor;
	
	private EPanel contentPanel;

	private JScrollPane scrollPane;

	private emo.system.AppContext2 application;

	private ToggleButton shadowCheck;

	private ToggleButton rotateCheck;

	private ToggleButton zoomCheck;

	private ShadowTaskPanel shadowSettings;
	/**
	 * The app.fill2 shadow panel, shown in the shadow section instead of shadowSettings when the
	 * selected chart has data with fill mode 0, or has fill mode -1.
	 */
	private app.fill2.ShadowTaskPanel zoomSettings;

	private EPanel rotatePanel;

	private EPanel zoomPanel;

	/**
	 * Gates the rotation and scaling sections in every layout and visibility step.
	 */
	private boolean active;

	public ShadowPanel(emo.system.AppContext2 application, app.fill2.ObjectTaskPane editor) {
		this.application = application;

		this.editor = editor;

		init();
	}

	/**
	 * The toggles are stacked at y 0, one row plus a gap, and two rows plus two gaps. The child
	 * panels are created but not added; refreshVisibility adds them.
	 */
	private void init() {

		int _x = LayoutMetrics.leftMargin;
		int _y = LayoutMetrics.topMargin;

		this.contentPanel = new EPanel();
		EBeanUtilities.added(contentPanel, this, _x, _y, SizeConstants.paneWidth, SizeConstants.paneHeight);

		this.scrollPane = new ScrollPane(this.contentPanel);

		this.scrollPane.setBounds(_x, _y, SizeConstants.paneWidth, SizeConstants.paneHeight);

		this.scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		this.scrollPane.getHorizontalScrollBar().setUnitIncrement(20);

		this.add(this.scrollPane);

		shadowCheck = new ToggleButton("阴影", null, false);
		shadowCheck.setActive(true);
		shadowCheck.addActionListener(this);

		EBeanUtilities.added(shadowCheck, this.contentPanel, 0, 0,
				LayoutMetrics.charWidth * 29 - UIConstants.DPIAdjust(11),
				LayoutMetrics.buttonHeight);

		shadowSettings = new ShadowTaskPanel(application, contentPanel, this, true, editor);

		rotateCheck = new ToggleButton("图表旋转", null, false);
		rotateCheck.setActive(true);

		zoomSettings = new app.fill2.ShadowTaskPanel(application, contentPanel, true, editor);

		zoomCheck = new ToggleButton("图表缩放", null, false);
		zoomCheck.setActive(true);

		rotateCheck.addActionListener(this);
		zoomCheck.addActionListener(this);

		EBeanUtilities.added(rotateCheck, this.contentPanel, 0,
				LayoutMetrics.rowHeight + LayoutMetrics.gap,
				LayoutMetrics.charWidth * 29 - UIConstants.DPIAdjust(11),
				LayoutMetrics.buttonHeight);

		EBeanUtilities.added(zoomCheck, this.contentPanel, 0,
				LayoutMetrics.rowHeight * 2 + LayoutMetrics.gap * 2,
				LayoutMetrics.charWidth * 29 - UIConstants.DPIAdjust(11),
				LayoutMetrics.buttonHeight);

		// Held as EPanel, but setActive and doLayout cast these back to RotatePanel and
		// Chart3DPanel.
		rotatePanel = new emo.chart.control.RotatePanel(application, this);

		zoomPanel = new emo.chart.control.Chart3DPanel(application, this);
	}

	/**
	 * Passing false skips loading the rotation and scaling panels, but the shadow toggle and the
	 * shadow panel are still refreshed.
	 */
	public void setActive(boolean active) {
		this.active = active;
		if (active) {

			// Toggles are only ever selected from UiState here, never cleared.
			if (UiState.isPressed()) {
				rotateCheck.setSelected(true);
			}

			if (UiState.isChecked()) {
				zoomCheck.setSelected(true);
			}

			if (rotatePanel != null) {
				((emo.chart.control.RotatePanel) rotatePanel).loadModel();
				((emo.chart.control.RotatePanel) rotatePanel).hasBeenAdded();
				((emo.chart.control.RotatePanel) rotatePanel).refreshView();
			}

			if (zoomPanel != null) {
				((emo.chart.control.Chart3DPanel) zoomPanel).bindController();
				((emo.chart.control.Chart3DPanel) zoomPanel).hasBeenAdded();
				((emo.chart.control.Chart3DPanel) zoomPanel).refreshControls();
			}
		}

		emo.chart.control.ChartControl chart = (emo.chart.control.ChartControl) game.commonkit.ChartUtils
				.getSelectedChart(application);

		if (UiState.isTicked()) {
			shadowCheck.setSelected(true);
		}

		// The && binds tighter, so the condition reads (has data and fill mode 0) or fill mode -1.
		// With no chart selected, shadowSettings is loaded instead.
		if (chart != null && (!chart.hasNoData() && chart.getFillMode() == 0 || chart.getFillMode() == -1)) {
			if (zoomSettings != null) {
				zoomSettings.updateFromSelection();
				zoomSettings.hasBeenAdded();
				zoomSettings.loadShadowState();
			}
		} else {
			if (shadowSettings != null) {
				shadowSettings.reset();
				shadowSettings.hasBeenAdded();
				shadowSettings.loadSettings();
			}
		}

		refreshVisibility();
	}

	/**
	 * Expanded sections use fixed DPI-adjusted sizes: shadow 212 wide and 243 high, scaling 180 by
	 * 140, rotation 220 by 115. For example, with shadow and rotation expanded and active true, wd
	 * is max(180·0, 220, 212) = 220 and altH is 243 + 0 + 115 plus the bottom margin.
	 */
	@Override
	public void doLayout() {

		int wd = 0;

		int minWidth = 0;

		int h = shadowCheck.isSelected() ? UIConstants.DPIAdjust(212) : 0;

		int _h = shadowCheck.isSelected() ? UIConstants.DPIAdjust(243) : 0;

		int w2 = 0;

		int h2 = 0;

		int w1 = 0;

		int h1 = 0;

		if (active) {
			w2 = zoomCheck.isSelected() ? UIConstants.DPIAdjust(180) : 0;

			h2 = zoomCheck.isSelected() ? UIConstants.DPIAdjust(140) : 0;

			w1 = rotateCheck.isSelected() ? UIConstants.DPIAdjust(220) : 0;

			h1 = rotateCheck.isSelected() ? UIConstants.DPIAdjust(115) : 0;

			((emo.chart.control.RotatePanel) rotatePanel).layoutControls(w1, h1 + LayoutMetrics.leftMargin);
			((emo.chart.control.Chart3DPanel) zoomPanel).layoutControls(w2, h2);

		}

		int altH = _h + h2 + h1 + LayoutMetrics.bottomMargin;

		if (shadowCheck.isSelected()) {
			wd = Integer.max(Integer.max(w2, w1), h);

			minWidth = UIConstants.DPIAdjust(wd + UIConstants.DPIAdjust(26));
		} else {
			if (active && (zoomCheck.isSelected() || rotateCheck.isSelected())) {
				wd = Integer.max(w2, w1);

				minWidth = UIConstants.DPIAdjust(wd + UIConstants.DPIAdjust(26));

			} else {
				// With nothing expanded, wd falls back to 90 and minWidth stays 0, so whi is
				// simply the editor width.
				wd = UIConstants.DPIAdjust(90);
			}
		}

		// The shown shadow panel gets the editor's width, raised to minWidth when the editor is
		// narrower.
		int whi = editor.getWidth() <= minWidth ? minWidth : editor.getWidth();

		emo.chart.control.ChartControl chart = (emo.chart.control.ChartControl) game.commonkit.ChartUtils
				.getSelectedChart(application);

		// Uses the same chart test as setActive and refreshVisibility, so the panel being sized is
		// the one that is shown.
		if (chart != null && (!chart.hasNoData() && chart.getFillMode() == 0 || chart.getFillMode() == -1)) {
			zoomSettings.setPanelWidth(whi);
		} else {
			shadowSettings.layoutForWidth(whi);
		}

		this.setSize(this.getWidth(), this.getHeight());

		scrollPane.setSize(this.getWidth() - LayoutMetrics.sideMargin, this.getHeight() - LayoutMetrics.gap);

		contentPanel.setPreferredSize(new Dimension(wd, altH));

		// The rotation and scaling toggles get the larger of the pane width minus two side margins
		// and wd minus one row height.
		int tw = Integer.max(this.getWidth() - LayoutMetrics.sideMargin * 2,
				wd - LayoutMetrics.rowHeight);

		shadowCheck.setSize(whi - LayoutMetrics.sideMargin * 2, LayoutMetrics.buttonHeight);

		if (active) {
			zoomCheck.setSize(tw, LayoutMetrics.buttonHeight);

			rotateCheck.setSize(tw, LayoutMetrics.buttonHeight);

		}
	}

	/**
	 * Fails once willBeRemoved has cleared the panels.
	 */
	public void disableEffects() {
		rotatePanel.setEnabled(false);
		zoomPanel.setEnabled(false);
	}

	private void refreshVisibility() {

		// _h is where the rotation toggle starts: below the expanded shadow panel, or one row plus
		// a gap when shadow is collapsed.
		int _h = shadowCheck.isSelected() ? UIConstants.DPIAdjust(243) + LayoutMetrics.gap

				: LayoutMetrics.rowHeight + LayoutMetrics.gap;

		if (shadowCheck.isSelected()) {

			UiState.setTicked(true);

			emo.chart.control.ChartControl chart = (emo.chart.control.ChartControl) game.commonkit.ChartUtils
					.getSelectedChart(application);

			if (chart != null && (!chart.hasNoData() && chart.getFillMode() == 0 || chart.getFillMode() == -1)) {

				zoomSettings.added(contentPanel, 0, 0);
				// Removing the other shadow panel keeps only one of the two in the content at a
				// time.
				contentPanel.remove(shadowSettings);

			} else {
				shadowSettings.added(contentPanel, 0, 0);
				contentPanel.remove(zoomSettings);

			}

		} else {

			UiState.setTicked(false);

			contentPanel.remove(shadowSettings);
			contentPanel.remove(zoomSettings);

		}

		if (active) {

			// _hh is the distance from the rotation toggle to the scaling toggle; the scaling
			// panel then sits a DPI-adjusted 30 below that toggle.
			int _hh = rotateCheck.isSelected() ?

					UIConstants.DPIAdjust(130) : LayoutMetrics.rowHeight + LayoutMetrics.gap;

			rotateCheck.added(contentPanel, 0, _h);

			if (rotateCheck.isSelected()) {

				UiState.setPressed(true);

				rotatePanel.added(this.contentPanel, 0, _h);

			} else {

				UiState.setPressed(false);

				contentPanel.remove(rotatePanel);
			}

			zoomCheck.added(contentPanel, 0, _h + _hh);

			if (zoomCheck.isSelected()) {

				UiState.setChecked(true);

				zoomPanel.added(contentPanel, 0, _h + _hh + UIConstants.DPIAdjust(30));

			} else {

				UiState.setChecked(false);
				contentPanel.remove(zoomPanel);
			}

		} else {

			// While inactive, both extra sections are removed and their UiState flags are cleared,
			// so a later setActive(true) will not reselect them.
			contentPanel.remove(rotateCheck);

			UiState.setPressed(false);
			contentPanel.remove(rotatePanel);

			contentPanel.remove(zoomCheck);

			UiState.setChecked(false);
			contentPanel.remove(zoomPanel);

		}

		// Revalidates the content after components were added or removed.
		contentPanel.updateUI();

	}

	/**
	 * Visibility is rebuilt first so that doLayout sizes the new set of sections.
	 */
	@Override

	public void actionPerformed(ActionEvent e) {

		refreshVisibility();

		doLayout();

	}
	
	public ToggleButton getShadowCheck() {
		return shadowCheck;
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public int getMinHeight(int width) {
		return 0;
	}

	/**
	 * Detaches this panel from all three toggles and drops every reference; later layout calls
	 * would dereference null fields.
	 */
	@Override
	public void willBeRemoved() {
		application = null;
		contentPanel = null;
		scrollPane = null;
		if (shadowCheck != null) {
			shadowCheck.removeActionListener(this);
			shadowCheck = null;

		}
		if (rotateCheck != null) {
			rotateCheck.removeActionListener(this);
			rotateCheck = null;
		}

		if (zoomCheck != null) {
			zoomCheck.removeActionListener(this);
			zoomCheck = null;
		}
		shadowSettings = null;
		zoomSettings = null;
		rotatePanel = null;
		zoomPanel = null;

	}

	@Override
	public void hasBeenAdded() {

	}

	@Override
	public Object checkInfo(int type, Object info) {
		return null;
	}
}
