/*
 * Task-pane panel that shows a legend-options toggle and, while the toggle is pressed, a legend
 * position editor inside a scroll pane. refresh passes new settings to the editor and rebuilds the
 * contents. The toggle's action does the same rebuild and then runs doLayout. The pressed state is
 * written to UiState so that refresh can restore it.
 */
package app.chart.axis;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;

import emo.chart.dialog.wizard.LegendPositionPanel2;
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

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class LegendPanel extends EPanel implements ActionListener, ITaskPanel {
	private AppContext2 context;
	private ToggleButton legendToggle;
	private EPanel scrollCanvas;
	private JScrollPane scrollPane;
	private LegendPositionPanel2 legendPaositionTab;
	private ObjectTaskPane taskPane;

	public LegendPanel(AppContext2 context, ObjectTaskPane taskPane) {
		this.context = context;
		this.taskPane = taskPane;
		initLayout();
	}

	private void initLayout() {
		int x = LayoutMetrics.panelX;
		int y = LayoutMetrics.panelY;

		scrollCanvas = new EPanel();
		EBeanUtilities.added(scrollCanvas, this, x, y, SizeConstants.paneWidth, SizeConstants.paneHeight);

		scrollPane = new ScrollPane(scrollCanvas);
		scrollPane.setBounds(x, y, SizeConstants.paneWidth, SizeConstants.paneHeight);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		this.add(scrollPane);

		legendToggle = new ToggleButton("图例选项", null, false);
		legendToggle.setActive(true);
		legendToggle.addActionListener(this);

		legendPaositionTab = new LegendPositionPanel2(context, this, taskPane);
	}

	/**
	 * Restores the pressed toggle from UiState before rebuilding, so the editor reappears after a
	 * refresh.
	 */
	public void refresh(AxisSettings chartModel) {
		if (UiState.isMarked())
			legendToggle.setSelected(true);
		if (null != legendPaositionTab) {
			legendPaositionTab.setSettings(chartModel);
		}
		updateLayout();
	}

	public void doLayout() {
		// When expanded, the canvas asks for 200 by 200 scaled pixels. When collapsed, it asks for
		// 90 wide and 0 high, leaving room for the toggle only.
		int scrollHeight = legendToggle.isSelected() ? UIConstants.DPIAdjust(200) : 0;
		int scrollWidth = legendToggle.isSelected() ? UIConstants.DPIAdjust(200) : UIConstants.DPIAdjust(90);

		// The editor gets at least the canvas size plus margins. When DPIAdjust(200) is 200 and
		// the panel is expanded and 150 wide, pw becomes 200 plus marginWidth.
		int pw = Integer.max(this.getWidth(), scrollWidth + LayoutMetrics.marginWidth);
		int ph = Integer.max(this.getHeight(), scrollHeight + LayoutMetrics.marginHeight);

		this.setSize(getWidth(), getHeight());
		scrollPane.setSize(getWidth() - LayoutMetrics.marginWidth, getHeight() - LayoutMetrics.marginHeight);
		scrollCanvas.setPreferredSize(new Dimension(scrollWidth, scrollHeight));

		// When expanded, the toggle spans pw less both margins. When collapsed, it spans the panel
		// width less both margins, but never less than the canvas width minus toggleInset.
		int bw = legendToggle.isSelected() ? pw - 2 * LayoutMetrics.marginWidth
				: Integer.max(this.getWidth() - 2 * LayoutMetrics.marginWidth, scrollWidth - LayoutMetrics.toggleInset);
		legendToggle.setSize(bw, LayoutMetrics.toggleHeight);

		legendPaositionTab.resizeTo(pw, ph);
	}

	public void disableEditor() {
		legendPaositionTab.setEnabled(false);
	}

	private void updateLayout() {
		int x = 0;
		int y = 0;
		// The toggle always sits at the canvas origin. The editor is placed 19 scaled pixels below
		// it, and is removed when the toggle is released.
		legendToggle.added(scrollCanvas, x, y);

		if (legendToggle.isSelected()) {
			UiState.setMarked(true);
			y += UIConstants.DPIAdjust(19);

			legendPaositionTab.added(scrollCanvas, x, y);
		} else {
			UiState.setMarked(false);
			scrollCanvas.remove(legendPaositionTab);
		}

		scrollCanvas.updateUI();
	}

	public void actionPerformed(ActionEvent e) {
		updateLayout();
		doLayout();
	}

	public JComponent getComponent() {
		return null;
	}

	public int getMinHeight(int width) {
		return 0;
	}

	/**
	 * Drops the references and detaches the toggle listener, so the panel no longer reacts to the
	 * toggle once it is taken out of the task pane.
	 */
	public void willBeRemoved() {
		context = null;
		scrollCanvas = null;
		scrollPane = null;
		if (legendToggle != null) {
			legendToggle.removeActionListener(this);
			legendToggle = null;
		}
		legendPaositionTab = null;
	}

	public void hasBeenAdded() {
	}

	public Object checkInfo(int buttonIndex, Object oriObj) {
		return null;
	}
}
