package emo.ebeans;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.im.InputContext;
import java.lang.ref.WeakReference;
import java.text.AttributedCharacterIterator;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * The text component of the widget kit that ETextField and the tree editor build on: a one-line
 * field with a length limit, a title label, selection of the whole text when it gets the focus
 * (setAutoSelect), and placing in a dialog by added().
 */
public class ETextComponent extends JTextField implements Titleable {

	/** The mode bits the component was made with. */
	protected int mode;
	/** The kind of the component (the low four bits of the mode of a field). */
	protected int componentFlag;
	/** The most characters the field takes (0 for no limit). */
	protected int limit;
	protected boolean autoSelect;
	protected ELabel titleLabel;
	protected String prefix;
	protected WeakReference dialog;
	/** Whether an input method is composing text (set from the input method events). */
	private boolean composing;
	/** Whether setText is running. */
	private boolean processing;
	/** Told of each change of the text (an ActionListener gets an ActionEvent with id -1). */
	protected Object updataListener;
	private FieldTextModel textModel;

	/**
	 * The model that tells text event listeners of the changes of the field's text.
	 */
	public FieldTextModel getTextModel() {
		if (textModel == null) {
			textModel = new FieldTextModel(this);
		}
		return textModel;
	}

	public ETextComponent(int columns, int flag, int mode, int limit) {
		this(columns, flag, mode, limit, false);
	}

	/**
	 * @param columns the columns of the field
	 * @param flag the kind of the component
	 * @param mode the mode bits
	 * @param limit the most characters it takes
	 * @param autoSelect whether the text is selected when the field gets the focus
	 */
	public ETextComponent(int columns, int flag, int mode, int limit, boolean autoSelect) {
		super(columns);
		this.componentFlag = flag;
		this.mode = mode;
		this.autoSelect = autoSelect;
		setLimit(limit);
		final DocumentListener updates = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				fireUpdate(1);
			}

			public void removeUpdate(DocumentEvent e) {
				fireUpdate(2);
			}

			public void changedUpdate(DocumentEvent e) {
			}
		};
		getDocument().addDocumentListener(updates);
		addPropertyChangeListener("document", evt -> {
			if (evt.getOldValue() instanceof javax.swing.text.Document) {
				((javax.swing.text.Document) evt.getOldValue()).removeDocumentListener(updates);
			}
			if (evt.getNewValue() instanceof javax.swing.text.Document) {
				((javax.swing.text.Document) evt.getNewValue()).addDocumentListener(updates);
			}
		});
	}

	/** The one listener told of changes of the text, in place of any set before; null for none. */
	public void setUpdateListener(Object listener) {
		updataListener = listener;
	}

	/**
	 * Called on each change of the text: type 1 for an insert, 2 for a removal. Tells the update
	 * listener, an ActionListener by an ActionEvent with id -1 from this component.
	 */
	protected void fireUpdate(int type) {
		Object l = updataListener;
		if (l instanceof ActionListener) {
			((ActionListener) l).actionPerformed(new ActionEvent(this, -1, getText()));
		}
	}

	/** Installs the behaviour on the focus: the text is selected when the field gets it and autoSelect is on. */
	protected void fo() {
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (autoSelect && !e.isTemporary()) {
					selectAll();
				}
			}
		});
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setAutoSelect(boolean autoSelect) {
		this.autoSelect = autoSelect;
	}

	/** Limits the text to limit characters (0 or less: no limit); longer input is cut. */
	public void setLimit(int limit) {
		this.limit = limit;
		if (getDocument() instanceof AbstractDocument) {
			((AbstractDocument) getDocument()).setDocumentFilter(limit <= 0 ? null : new DocumentFilter() {
				@Override
				public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
						throws BadLocationException {
					replace(fb, offset, 0, text, attr);
				}

				@Override
				public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
						throws BadLocationException {
					int room = ETextComponent.this.limit - (fb.getDocument().getLength() - length);
					if (text != null && text.length() > room) {
						text = text.substring(0, Math.max(0, room));
					}
					super.replace(fb, offset, length, text, attrs);
				}
			});
		}
	}

	public int getLimit() {
		return limit;
	}

	/** The number the text reads as (full-width digits, signs and points taken as ASCII); 0 for none. */
	public double getValue(String text, int kind) {
		if (text == null) {
			return 0;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			sb.append(c >= '\uff01' && c <= '\uff5e' ? (char) (c - 0xfee0) : c);
		}
		try {
			return Double.parseDouble(sb.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ text and selection

	/** Removes length characters at start. */
	public void removeText(int start, int length) {
		try {
			getDocument().remove(start, Math.min(length, getDocument().getLength() - start));
		} catch (BadLocationException e) {
			// outside the text: nothing to remove
		}
	}

	public void deleteText(long start, int length) {
		removeText((int) start, length);
	}

	/**
	 * Puts text in place of the characters from start to end (an AttributeSet attr, or null,
	 * for the inserted text), and leaves the caret after it.
	 */
	public void insertText(String text, long start, long end, Object attr) {
		int length = getDocument().getLength();
		int from = (int) Math.max(0, Math.min(Math.min(start, end), length));
		int to = (int) Math.max(from, Math.min(Math.max(start, end), length));
		try {
			getDocument().remove(from, to - from);
			if (text != null) {
				getDocument().insertString(from, text, attr instanceof AttributeSet ? (AttributeSet) attr : null);
			}
			setCaretPosition(from + (text != null ? Math.min(text.length(), getDocument().getLength() - from) : 0));
		} catch (BadLocationException e) {
			// the range was checked against the text above
		}
	}

	public void selectRange(long start, long end) {
		select((int) start, (int) end);
	}

	public void setSelectionRange(long start, long end) {
		select((int) start, (int) end);
	}

	public void setSelection(long start, long end) {
		select((int) start, (int) end);
	}

	public void restoreSelection(long start, long end) {
		select((int) start, (int) end);
	}

	/** Whether the field is read-only. */
	protected boolean ff() {
		return !isEditable();
	}

	/**
	 * Whether an input method is composing text in the field (typed text not yet committed).
	 */
	public boolean isComposing() {
		return composing;
	}

	/**
	 * Whether the program is setting the text (setText), so the change being reported was not
	 * typed.
	 */
	public boolean isProcessing() {
		return processing;
	}

	@Override
	public void setText(String t) {
		boolean outer = processing;
		processing = true;
		try {
			super.setText(t);
		} finally {
			processing = outer;
		}
	}

	@Override
	protected void processInputMethodEvent(InputMethodEvent e) {
		if (e.getID() == InputMethodEvent.INPUT_METHOD_TEXT_CHANGED) {
			AttributedCharacterIterator text = e.getText();
			int total = text == null ? 0 : text.getEndIndex() - text.getBeginIndex();
			composing = total > e.getCommittedCharacterCount();
		}
		super.processInputMethodEvent(e);
	}

	/** Ends the composition of the input method (the text typed so far is committed). */
	public void endComposition() {
		InputContext ic = getInputContext();
		if (ic != null) {
			ic.endComposition();
		}
	}

	// ------------------------------------------------------------------ placing and title

	public void added(Container parent, int x, int y) {
		EBeanUtilities.added(this, parent, x, y, getWidth(), getHeight());
	}

	public void added(Container parent, int x, int y, int width, int height) {
		EBeanUtilities.added(this, parent, x, y, width, height);
	}

	/** Adds the field with its title label: the label at x, y, the field labelWidth to the right. */
	public void added(Container parent, int x, int y, ELabel label, int labelWidth, Object dialog) {
		EBeanUtilities.added(this, this, parent, x, y, label, labelWidth);
		setDialog(dialog);
	}

	public void setDialog(Object dialog) {
		if (dialog == null) {
			EBeanUtilities.remove(this, this.dialog);
			this.dialog = null;
		} else {
			this.dialog = EBeanUtilities.add(dialog, this, titleLabel == null ? 0 : titleLabel.getDisplayedMnemonic());
		}
	}

	/** Lets go of the dialog and the title label. */
	public void clearReference() {
		if (dialog != null) {
			EBeanUtilities.remove(this, dialog);
			dialog = null;
		}
		if (titleLabel != null) {
			titleLabel.setLabelFor(null);
			titleLabel = null;
		}
	}

	public void setTitleLabel(ELabel label) {
		this.titleLabel = label;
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
}
