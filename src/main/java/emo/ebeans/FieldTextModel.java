package emo.ebeans;

import app.attrs.ChangeEvent2;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The text model of a field or text area of the kit: tells its text event listeners of each change of the
 * field's text (insert 1, remove 2, attribute change 4). The events name this model as their
 * source, so a listener of several fields tells them apart by it.
 */
public class FieldTextModel implements DocumentListener {

	private final JTextComponent field;
	private Document document;
	private final CopyOnWriteArrayList<TextEventListener> listeners = new CopyOnWriteArrayList<>();

	public FieldTextModel(JTextComponent field) {
		this.field = field;
	}

	/** The field whose text this model reports on. */
	public JTextComponent getField() {
		return field;
	}

	/** The Swing document that holds the field's text. */
	public Document getDocument() {
		return field.getDocument();
	}

	public void addTextEventListener(TextEventListener l) {
		if (l != null && listeners.addIfAbsent(l)) {
			attach();
		}
	}

	public void removeTextEventListener(TextEventListener l) {
		listeners.remove(l);
		if (listeners.isEmpty() && document != null) {
			document.removeDocumentListener(this);
			document = null;
		}
	}

	/**
	 * Inserts the text at the offset of the field's text (clamped to its length); attr is
	 * taken by styled documents and may be null.
	 */
	public void insertString(long offset, String text, Object attr) {
		if (text == null || text.length() == 0) {
			return;
		}
		Document d = field.getDocument();
		int at = (int) Math.max(0, Math.min(offset, d.getLength()));
		try {
			d.insertString(at, text, attr instanceof AttributeSet ? (AttributeSet) attr : null);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets go of the listeners and of the field's document, when the field is done with.
	 */
	public void release() {
		listeners.clear();
		if (document != null) {
			document.removeDocumentListener(this);
			document = null;
		}
	}

	/** Listens to the field's current document (a field may be given a new one). */
	private void attach() {
		Document d = field.getDocument();
		if (d != document) {
			if (document != null) {
				document.removeDocumentListener(this);
			}
			document = d;
			d.addDocumentListener(this);
		}
	}

	private TextEvent eventOf(DocumentEvent e, int type) {
		final Object source = this;
		return new ChangeEvent2(null, e.getOffset(), e.getLength(), type, 0) {
			public Object getSource() {
				return source;
			}
		};
	}

	public void insertUpdate(DocumentEvent e) {
		TextEvent event = eventOf(e, 1);
		for (TextEventListener l : listeners) {
			l.insertUpdate(event);
			l.eventFired(event);
		}
	}

	public void removeUpdate(DocumentEvent e) {
		TextEvent event = eventOf(e, 2);
		for (TextEventListener l : listeners) {
			l.removeUpdate(event);
			l.eventFired(event);
		}
	}

	public void changedUpdate(DocumentEvent e) {
		TextEvent event = eventOf(e, 4);
		for (TextEventListener l : listeners) {
			l.changedUpdate(event);
		}
	}
}
