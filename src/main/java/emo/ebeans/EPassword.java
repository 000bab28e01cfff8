/*
 * A password field that caps its text at a set length, takes a given width and the standard field
 * height, and passes each insert or removal of its text on to its edit listeners. Its own document
 * cuts the inserted text down to the limit, and the document listener added after it then calls
 * changed to notify the listeners. A title label, once set, is linked to the field and enabled and
 * disabled with it. Its mnemonic is handed on when the field is registered with a dialog through
 * setDialog.
 */
package emo.ebeans;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import ui.LayoutMetrics;

/**
 * Password field of the kit: the standard field height, a length limit, a title label whose
 * mnemonic reaches it, and listeners told of each change of its text.
 */
public class EPassword extends JPasswordField implements Titleable {

	private int limit;
	private ELabel titleLabel;
	private String prefix;
	private WeakReference dialog;
	private final ArrayList<Object> editListeners = new ArrayList<Object>();

	public EPassword(int width) {
		setDocument(new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				// Only what still fits is kept: with limit 8, length 6 and "abcd" pasted, 8 - 6 =
				// 2 gives "ab"; Math.max keeps the end at 0 when the text is already longer than a
				// lowered limit.
				if (str != null && limit > 0 && getLength() + str.length() > limit) {
					str = str.substring(0, Math.max(0, limit - getLength()));
				}
				// A string cut to nothing is not inserted, so no insert event reaches the
				// listeners.
				if (str != null && str.length() > 0) {
					super.insertString(offs, str, a);
				}
			}
		});
		if (UIConstants.FONT != null) {
			setFont(UIConstants.FONT);
		}
		setPreferredSize(new Dimension(width, LayoutMetrics.FIELD_HEIGHT));
		setSize(width, LayoutMetrics.FIELD_HEIGHT);
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changed(e);
			}

			public void removeUpdate(DocumentEvent e) {
				changed(e);
			}

			// Attribute changes are ignored, so listeners hear only of inserts and removals.
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	private void changed(DocumentEvent e) {
		// Iterating over a copy lets a listener add or remove listeners while it is being
		// notified.
		for (Object l : editListeners.toArray()) {
			if (l instanceof DocumentListener) {
				if (e.getType() == DocumentEvent.EventType.INSERT) {
					((DocumentListener) l).insertUpdate(e);
				} else {
					((DocumentListener) l).removeUpdate(e);
				}
			} else if (l instanceof ActionListener) {
				((ActionListener) l).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "edit"));
			}
		}
	}

	/**
	 * The most characters the field takes; 0 for no limit.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Told of each change of the text (a DocumentListener or an ActionListener).
	 */
	public void addEditListener(Object listener) {
		// Null and a listener already added are skipped, so each listener is told once per change.
		if (listener != null && !editListeners.contains(listener)) {
			editListeners.add(listener);
		}
	}

	public void removeEditListener(Object listener) {
		editListeners.remove(listener);
	}

	/**
	 * The one listener told of changes, in place of any set before.
	 */
	public void setUpdateListener(Object listener) {
		// With null this only clears the list, leaving no listener.
		editListeners.clear();
		addEditListener(listener);
	}

	public void setTitleLabel(ELabel label) {
		titleLabel = label;
		if (label != null) {
			label.setLabelFor(this);
		}
	}

	public ELabel getTitleLabel() {
		return titleLabel;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setDialog(Object dialog) {
		if (dialog == null) {
			EBeanUtilities.remove(this, this.dialog);
			this.dialog = null;
		} else {
			// Without a title label the field is registered with mnemonic 0, so setTitleLabel must
			// come first for its mnemonic to count.
			this.dialog = EBeanUtilities.add(dialog, this, titleLabel == null ? 0 : titleLabel.getDisplayedMnemonic());
		}
	}

	public void added(Container parent, int x, int y) {
		EBeanUtilities.added(this, parent, x, y, getWidth(), getHeight());
	}

	public void added(Container parent, int x, int y, ELabel label, int labelWidth, Object dialog) {
		EBeanUtilities.added(this, this, parent, x, y, label, labelWidth);
		setDialog(dialog);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (titleLabel != null) {
			titleLabel.setEnabled(enabled);
		}
	}
}
