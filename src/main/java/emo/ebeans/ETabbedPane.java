package emo.ebeans;

import java.awt.Component;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane of the kit: the dialog font; with transfer on, Ctrl+Tab of its dialog moves
 * between its pages (EDialog.processTab).
 */
public class ETabbedPane extends JTabbedPane {

	private boolean transfer = true;
	/** The pages whose controls are built. */
	private final Set<Component> built = Collections.newSetFromMap(new WeakHashMap<Component, Boolean>());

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

	public void addNotify() {
		super.addNotify();
		initSelectedPage();
	}

	protected void fireStateChanged() {
		initSelectedPage();
		super.fireStateChanged();
	}

	/**
	 * Builds the controls of the selected page (EPanel.initComponents) the first time it is
	 * selected while the pane stands in its dialog.
	 */
	private void initSelectedPage() {
		Component page = getSelectedComponent();
		if (built == null || !(page instanceof EPanel) || built.contains(page)) {
			return;
		}
		EDialog dialog = (EDialog) SwingUtilities.getAncestorOfClass(EDialog.class, this);
		if (dialog != null) {
			built.add(page);
			((EPanel) page).initComponents(dialog);
		}
	}

	/**
	 * The UI of the kit's tabbed panes; subclasses paint the tabs their own way.
	 */
	public static class ETabbedPaneUI extends BasicTabbedPaneUI {
	}
}
