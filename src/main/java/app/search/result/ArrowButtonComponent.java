/*
 * Wraps an arrow button and a length-limited text field as one component painted by ComboFieldUI.
 * The wrapper refuses focus and passes focus requests on to the text field, and enabling or
 * disabling it applies to the wrapper and both children together. The Titleable methods keep no
 * title or prefix state.
 */
package app.search.result;

import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.Titleable;

import app.dialog.tabs.LimitedTextField;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class ArrowButtonComponent extends JComponent implements ActionListener, Titleable {

    public int getState() {
		return 0;
	}

	public EArrowButton arrowButton;
    public LimitedTextField inner;

    public ArrowButtonComponent(int limit) {
        arrowButton = new EArrowButton(528);
        inner = new LimitedTextField(limit);
        enableEvents(8L);
        setUI(new ComboFieldUI());
        // Kept unfocusable so that focus only reaches the text field, through requestFocus.
        setFocusable(false);
    }

    @Override
	public void requestFocus() {
        inner.requestFocus();
    }

    public LimitedTextField getInner() {
        return inner;
    }

    @Override
	public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        inner.setEnabled(enabled);
        arrowButton.setEnabled(enabled);
    }

    @Override
	public void actionPerformed(ActionEvent actionEvent) {
    }

    public void addTo(Container container, int x, int y) {
        EBeanUtilities.added((JComponent)this, this, container, x, y, (String)null, 0);
    }

    @Override
	public void setTitleLabel(ELabel eLabel) {
    }

    @Override
	public ELabel getTitleLabel() {
        return null;
    }

    @Override
	public String getPrefix() {
        return null;
    }

    @Override
	public void setPrefix(String prefix) {
    }

	/**
	 * Releases the text field's references first, then uninstalls the UI and clears it, so a
	 * repeated call skips the uninstall.
	 */
	public void clearReference() {
        if (inner != null) {
            inner.clearReference();
        }
        if (ui != null) {
            ui.uninstallUI(this);
            ui = null;
        }
    }
}
