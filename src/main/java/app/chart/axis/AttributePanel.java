/*
 * Shows an axis attribute section that the user can open and close. A toggle button sits at the
 * top of a container, and a CellFormatPanel appears under it only while the toggle is selected.
 * The container scrolls inside a fixed-size scroll pane. setInfo binds AxisSettings to the editor
 * and reopens the section when the shared UiState filtered flag is set. Clicking the toggle writes
 * that flag back in updateVisibility and then re-lays out the panel. After willBeRemoved drops
 * every reference, the panel can no longer be used.
 */
package app.chart.axis;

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

import app.fill2.SizeConstants;
import app.fill2.UiState;
import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import app.sheet.view.SheetView;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.system.AppContext2;
import ui.ChartLayoutMetrics;

public class AttributePanel extends EPanel implements ActionListener, ITaskPanel {

	private AppContext2 context;

	private ToggleButton attributeToggle;

	private EPanel container;

	private JScrollPane scrollPane;

	private CellFormatPanel attributeEditor;

	public AttributePanel(AppContext2 ctx) {
		context = ctx;
		build();
	}

	private void build() {

		int lch = ChartLayoutMetrics.PANE_X;
		int lcv = ChartLayoutMetrics.PANE_Y;
		container = new EPanel();
		// The container is first placed on this panel at the pane origin and size, then wrapped in
		// the scroll pane, which gets the same bounds.
		EBeanUtilities.added(container, this, lch, lcv, SizeConstants.paneWidth, SizeConstants.paneHeight);
		scrollPane = new ScrollPane(container);
		scrollPane.setBounds(lch, lcv, SizeConstants.paneWidth, SizeConstants.paneHeight);
		// Each arrow click on either scrollbar moves the view 20 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		this.add(scrollPane);

		attributeToggle = new ToggleButton("\u5c5e\u6027", null, false);
		attributeToggle.setActive(true);
		attributeToggle.addActionListener(this);

		// The editor is created once here but is only attached to the container by
		// updateVisibility when the toggle is selected.
		attributeEditor = new CellFormatPanel(this, this.context);
	}

	public void setInfo(AxisSettings info) {
		// This can only open the section, never close it: when the shared flag is clear, the
		// toggle keeps whatever state it already has.
		if (UiState.isFiltered()) {
			attributeToggle.setSelected(true);
		}
		if (attributeEditor != null) {
			attributeEditor.bind(info);
		}
		updateVisibility();
	}

	public void disableEditor() {
		attributeEditor.setEnabled(false);
	}

	public void doLayout() {

		// A closed section gives 0 for both sizes, so the container asks for no space; an open one
		// reaches down to the editor's bottom edge, its y offset plus its cell-position height.
		int attrHeight = attributeToggle.isSelected() ? (attributeEditor.getCellPositionHeight() + attributeEditor.getY()) : 0;
		int attrWidth = attributeToggle.isSelected() ? UIConstants.DPIAdjust(215) : 0;

		// The editor is never smaller than this panel but grows to fit the content plus margins;
		// at a scale where DPIAdjust(215) is 215, a 180-wide open panel gives the editor 215 +
		// ROW_STEP.
		int auto_Width = Integer.max(getWidth(), attrWidth + ChartLayoutMetrics.ROW_STEP);
		int auto_Height = Integer.max(getHeight(), attrHeight + LayoutMetrics.INDENT);

		setSize(getWidth(), getHeight());
		scrollPane.setSize(getWidth() - ChartLayoutMetrics.ROW_STEP, getHeight() - LayoutMetrics.INDENT);
		container.setPreferredSize(new Dimension(attrWidth, attrHeight));
		// The toggle bar spans the content width or the panel width less three edge margins,
		// whichever is larger.
		attributeToggle.setSize(Integer.max(attrWidth, getWidth() - 3 * LayoutMetrics.EDGE), ChartLayoutMetrics.BAR_SIZE);
		attributeEditor.resize(auto_Width, auto_Height);

	}

	private void updateVisibility() {
		// The toggle is re-added on every call so it always sits at the container's top-left,
		// ahead of the editor.
		attributeToggle.added(container, 0, 0);
		if (attributeToggle.isSelected()) {
			UiState.setFiltered(true);
			// The editor goes 19 scaled pixels down, just below the toggle bar.
			attributeEditor.added(container, 0, UIConstants.DPIAdjust(19));

		} else {
			UiState.setFiltered(false);
			container.remove(attributeEditor);
		}
		container.updateUI();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Visibility is updated first so the container holds the editor, or not, before sizes are
		// recomputed from the toggle state.
		updateVisibility();
		doLayout();
		ChartControl cc = ChartAccess.getChartView(context);
		// On the drawing layer, focus goes back to the active view, which this cast requires to be
		// a SheetView.
		if (cc.isDrawingLayer()) {
			SheetView csv = (SheetView) context.getActiveView();
			csv.requestFocusInWindow();
		}
	}

	public JComponent getComponent() {
		return null;
	}

	public int getMinHeight(int w) {
		return 0;
	}

	public void willBeRemoved() {
		context = null;
		container = null;
		scrollPane = null;
		if (attributeToggle != null) {
			attributeToggle.removeActionListener(this);
			attributeToggle = null;
		}
		attributeEditor = null;
	}

	public void hasBeenAdded() {
	}

	public Object checkInfo(int i, Object o) {
		return null;
	}

}
