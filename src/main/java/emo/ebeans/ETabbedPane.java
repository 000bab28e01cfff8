package emo.ebeans;

import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane of the kit: the dialog font; with transfer on, Ctrl+Tab of its dialog moves
 * between its pages (EDialog.processTab).
 */
public class ETabbedPane extends JTabbedPane {

	private boolean transfer = true;

	public ETabbedPane() {
		if (UIConstants.FONT != null) {
			setFont(UIConstants.FONT);
		}
	}

	/**
	 * Whether the pane takes part in Ctrl+Tab of its dialog, and Tab moves the focus out of it.
	 */
	public void setTransfer(boolean transfer) {
		this.transfer = transfer;
		setFocusable(transfer);
	}

	public boolean isTransfer() {
		return transfer;
	}

	/**
	 * The UI of the kit's tabbed panes; subclasses paint the tabs their own way.
	 */
	public static class ETabbedPaneUI extends BasicTabbedPaneUI {
	}
}
