/*
 * Shows note text in a read-only text area inside a borderless scroll pane, placed at DPI-scaled
 * bounds inside a panel sized from the host popup. A left click while not editable asks the
 * listener popup to turn editing on. setEditable then switches the area's editability and, when
 * enabling, focuses it and selects all text. Every mouse event the area receives is also passed to
 * this panel's own mouse processing.
 */
package app.slide.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.border.Border;

class NoteTextPanel extends EPanel implements MouseListener, FocusListener {
	JScrollPane scrollPane;
	ETextArea textArea;
	PopupPanel listener;
	boolean editable;
	final PopupPanel host;

	public NoteTextPanel(PopupPanel host, String text, int rows, int columns, boolean wrap, PopupPanel listener) {
		this.host = host;
		this.editable = false;
		this.listener = listener;
		// A null text becomes an empty string, so the area never starts from null.
		this.textArea = new ETextArea(text == null ? "" : text, rows, columns, wrap);
		this.textArea.setEditable(false);
		this.textArea.setOpaque(true);
		this.textArea.setBackground(PopupPanel.panelColor);
		this.textArea.setMode(-3);
		this.textArea.addMouseListener(this);
		this.textArea.addFocusListener(this);
		this.textArea.addKeyListener(new EmptyKeyListener(this));
		this.scrollPane = EBeanUtilities.getPane(this.textArea, 4);
		this.scrollPane.setPreferredSize(host.preferredSize);
		this.scrollPane.setBorder((Border)null);
		this.add(this.scrollPane);
		// At 100% DPI the scroll pane sits 11 by 10 in and is 225 by 107; the text area inside it
		// is 20 narrower at 205.
		EBeanUtilities.setBounds(this.scrollPane, this, UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(225), UIConstants.DPIAdjust(107));
		EBeanUtilities.setBounds(this.textArea, this.scrollPane, 0, 0, UIConstants.DPIAdjust(205), UIConstants.DPIAdjust(107));
	}

	public String getText() {
		return this.textArea.getText();
	}

	public boolean getEditable() {
		return this.editable;
	}

	public void setEditable(boolean editable) {
		// The flag mirrors the area's state; mouseClicked reads it to decide whether a click
		// should start editing.
		this.editable = editable;
		this.textArea.setEditable(editable);
		if (editable) {
			this.focusText();
			this.textArea.selectAll();
		}

	}

	public void focusText() {
		// Focusable is set before the request because a non-focusable component cannot take focus.
		this.textArea.setFocusable(true);
		this.textArea.requestFocusInWindow();
	}

	@Override
	public void focusGained(FocusEvent event) {
	}

	@Override
	public void focusLost(FocusEvent event) {
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		if (EBeanUtilities.isLeftButton(event) && !this.editable) {
			// Editing is switched through the listener popup rather than through this panel's own
			// setEditable.
			this.listener.setEditable(true);
		}

		// Forwarding lets mouse listeners registered on this panel see events that landed on the
		// text area.
		super.processMouseEvent(event);
	}

	@Override
	public void mousePressed(MouseEvent event) {
		super.processMouseEvent(event);
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		super.processMouseEvent(event);
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		super.processMouseEvent(event);
	}

	@Override
	public void mouseExited(MouseEvent event) {
		super.processMouseEvent(event);
	}

	/**
	 * After this, getText, setEditable and focusText must not be called, since each of them
	 * dereferences textArea.
	 */
	void clearReferences() {
		this.scrollPane = null;
		this.textArea = null;
		this.listener = null;
	}
}
