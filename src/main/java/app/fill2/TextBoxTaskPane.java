/*
 * Shows a single collapsible text box section: one toggle and a LinePatternPanel inside a
 * scrolling content panel. updateToggle copies UiState.isEnabled into the toggle. layoutTextBox
 * adds or removes the panel below the toggle and writes the flag back to UiState. doLayout sizes
 * the scroll pane and content to the panel's measured height, and a toggle click runs both steps,
 * then hands focus back through the listener.
 */
package app.fill2;

import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;
import layout.PaneMetrics;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * 文本框面板
 */
public class TextBoxTaskPane extends EPanel implements ActionListener, ITaskPanel {
	
	private AppContext2 document;
	
	private ToggleButton textBoxToggle;
	private LinePatternPanel textBoxPanel;
	private EPanel contentPanel;
	private JScrollPane scrollPane;
	
	private ObjectTaskPane listener;
	
	public TextBoxTaskPane(AppContext2 document,ObjectTaskPane listener) {
		this.document = document;
		this.listener = listener;
		initComponents();
	}

	private void initComponents() {
		int x = PaneMetrics.paneX, y = PaneMetrics.paneY;
		contentPanel = new EPanel();
		EBeanUtilities.added(contentPanel, this, x, y, SizeConstants.metric31, SizeConstants.metric32);
		scrollPane = new ScrollPane(contentPanel);
		scrollPane.setBounds(x, y, SizeConstants.metric31, SizeConstants.metric32);
		add(scrollPane);
		textBoxToggle = new ToggleButton("\u6587\u672c\u6846",null,false);
		textBoxToggle.setActive(true);
		// The toggle is added at construction with a height of 17 DPI units; layoutTextBox moves
		// it back to the origin each time.
		EBeanUtilities.added(textBoxToggle, contentPanel, 0, 0, UIConstants.DPIAdjust(283), UIConstants.DPIAdjust(17));
		textBoxToggle.addActionListener(this);
		textBoxPanel = new LinePatternPanel(document,this,listener);
	}
	
	/**
 * Update the toggle button selection states from UI state.
 */
public void updateToggle() {
		if (UiState.isEnabled()) {
			textBoxToggle.setSelected(true);
		 } else {
			textBoxToggle.setSelected(false);
		}
		layoutTextBox();
	}
	
	@Override
	public void doLayout() {
		
		// When open, the content height is the panel height plus bottomPad and the width is 248
		// DPI units; when closed, both are 0.
		int textField = textBoxToggle.isSelected() ? textBoxPanel.getContentHeight() + PaneMetrics.bottomPad : 0;
		int WIDTH = getWidth() ;
		int width = textBoxToggle.isSelected() ? UIConstants.DPIAdjust(248) : 0;
		setSize(WIDTH, getHeight());
		// The scroll pane is inset by gap horizontally and heightInset vertically.
		scrollPane.setSize(WIDTH - PaneMetrics.gap, getHeight() - PaneMetrics.heightInset);
		textBoxPanel.resizePanel(WIDTH, textField);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		contentPanel.setPreferredSize( new Dimension(width, textField) );
		contentPanel.setSize(contentPanel.getWidth(), contentPanel.getHeight());
		// The toggle width follows the panel's right edge, whether or not the panel is shown.
		textBoxToggle.setSize(textBoxPanel.getRightEdge(), PaneMetrics.toggleHeight);
	}
	
	/**
	 * Returns the textbox panel instance.
	 *
	 * @return text box panel
	 */
	public LinePatternPanel getTextBoxPanel() {
		return textBoxPanel;
	}
	
	private void layoutTextBox(){
		// Unlike the multi-section pane, nothing is cleared first, and the panel goes 19 DPI units
		// below the toggle.
		textBoxToggle.added(contentPanel, 0, 0);
		if(textBoxToggle.isSelected()){
			UiState.setEnabled(true);
			textBoxPanel.added(contentPanel, 0, UIConstants.DPIAdjust(19));
			textBoxPanel.layoutControls();
			textBoxPanel.refreshSelection();
		}else{
			UiState.setEnabled( false );
			contentPanel.remove(textBoxPanel);
		}
		contentPanel.updateUI();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The toggle has already changed its state, so the panel is added or removed first, then
		// sized, and then focus returns to the view.
		layoutTextBox();
		doLayout();
		listener.restoreFocusToView();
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
	 * Enables or disables the text box toggle button.
	 *
	 * @param enabled true to enable
	 */
	public void setTextEnabled(boolean enabled) {
		if (textBoxToggle != null) {
			textBoxToggle.setEnabled(enabled);
		}
	}
	
	@Override
	public void willBeRemoved() {
		// Removes this pane as the toggle's listener and calls the panel's willBeRemoved; later
		// calls would meet null fields.
		this.document = null;
		this.listener = null;
		if (contentPanel != null) {
			contentPanel.removeAll();
			contentPanel = null;
		}
		if (scrollPane != null) {
			scrollPane.removeAll();
			scrollPane = null;
		}
		if (textBoxToggle != null) {
			textBoxToggle.removeActionListener(this);
			textBoxToggle = null;
		}
		if (textBoxPanel != null) {
			textBoxPanel.willBeRemoved();
			textBoxPanel.clearReference();
			textBoxPanel.removeAll();
			textBoxPanel = null;
		}
	}

	@Override
	public void hasBeenAdded() {
		
	}

	@Override
	public Object checkInfo(int aArg0, Object aArg1) {
		return null;
	}
	
}
