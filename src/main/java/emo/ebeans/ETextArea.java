package emo.ebeans;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text area of the kit. It shows in its own scroll pane (getPane) of the size it was made with;
 * a width and height of 1 or less size it to its text instead. Mode 1 makes it read only, mode 2
 * shows no border. Ranges of its text can be links that tell a listener when clicked.
 */
public class ETextArea extends JTextArea implements Titleable {

	private final JScrollPane pane;
	private int limit;
	private boolean autoSize;
	private ELabel titleLabel;
	private String prefix;
	private WeakReference dialog;
	private final ArrayList<Object[]> links = new ArrayList<Object[]>();
	private final ArrayList<Object> editListeners = new ArrayList<Object>();

	public ETextArea() {
		this(null, -1, -1, false);
	}

	public ETextArea(int width, int height) {
		this(null, width, height, false);
	}

	public ETextArea(int width, int height, boolean wrap) {
		this(null, width, height, wrap);
	}

	/**
	 * @param width the width in pixels (1 or less: to the text)
	 * @param height the height in pixels (1 or less: to the text)
	 * @param wrap whether lines wrap at the width
	 */
	public ETextArea(String text, int width, int height, boolean wrap) {
		setDocument(new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str != null && limit > 0 && getLength() + str.length() > limit) {
					str = str.substring(0, Math.max(0, limit - getLength()));
				}
				if (str != null && str.length() > 0) {
					super.insertString(offs, str, a);
				}
			}
		});
		if (UIConstants.FONT != null) {
			setFont(UIConstants.FONT);
		}
		setLineWrap(wrap);
		setWrapStyleWord(true);
		if (text != null) {
			setText(text);
		}
		pane = EBeanUtilities.getPane(this, 0x10);
		autoSize = width <= 1 || height <= 1;
		if (!autoSize) {
			pane.setPreferredSize(new Dimension(width, height));
			pane.setSize(width, height);
		} else {
			pane.setSize(pane.getPreferredSize());
		}
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				edited(e);
			}

			public void removeUpdate(DocumentEvent e) {
				edited(e);
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Object[] link = linkAt(e);
				if (link != null && link[2] instanceof ActionListener) {
					((ActionListener) link[2]).actionPerformed(new ActionEvent(ETextArea.this, ActionEvent.ACTION_PERFORMED,
							getText().substring((Integer) link[0], (Integer) link[1])));
				}
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				setCursor(linkAt(e) != null ? EBeanUtilities.getHandCursor() : Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			}
		});
	}

	/**
	 * A text area placed at x, y of the parent, width by height.
	 */
	public ETextArea(String text, Container parent, int x, int y, int width, int height) {
		this(text, width, height, true);
		if (parent != null) {
			EBeanUtilities.added(pane, parent, x, y, width, height);
		}
	}

	private void edited(DocumentEvent e) {
		if (autoSize && pane != null) {
			pane.setSize(pane.getPreferredSize());
		}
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

	private Object[] linkAt(MouseEvent e) {
		int pos = viewToModel2D(e.getPoint());
		for (Object[] l : links) {
			if (pos >= (Integer) l[0] && pos < (Integer) l[1]) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Makes the text from start to end a link: underlined, and a click on it tells the listener
	 * (an ActionListener) with the link's text as the command.
	 */
	public void addLink(int start, int end, Object listener) {
		links.add(new Object[] {start, end, listener});
		try {
			getHighlighter().addHighlight(start, end, new DefaultHighlighter.DefaultHighlightPainter(new java.awt.Color(0xdde8ff)));
		} catch (BadLocationException e) {
			// a range outside the text marks nothing
		}
	}

	/**
	 * The scroll pane the area shows in.
	 */
	public JScrollPane getPane() {
		return pane;
	}

	/**
	 * 1 read only, 2 no border (as a label), 0 editable with a border.
	 */
	public void setMode(int mode) {
		setEditable(mode == 0);
		setBorderVisible(mode != 2);
		if (mode == 2) {
			setOpaque(false);
			pane.setOpaque(false);
			pane.getViewport().setOpaque(false);
		}
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * With auto size the area's pane takes the size of its text.
	 */
	public void setAutoSize(boolean auto) {
		autoSize = auto;
		if (auto) {
			pane.setSize(pane.getPreferredSize());
		}
	}

	public void setScrollable(boolean scroll) {
		pane.setVerticalScrollBarPolicy(scroll ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
	}

	/**
	 * Whether the view follows the caret to the end when text is added.
	 */
	public void setAutoScroll(boolean auto) {
		((javax.swing.text.DefaultCaret) getCaret()).setUpdatePolicy(auto ? javax.swing.text.DefaultCaret.ALWAYS_UPDATE
				: javax.swing.text.DefaultCaret.NEVER_UPDATE);
	}

	public void setBorderVisible(boolean visible) {
		pane.setBorder(visible ? BorderFactory.createLineBorder(UIConstants.C2019_GENERAL_BORDER != null
				? UIConstants.C2019_GENERAL_BORDER : java.awt.Color.GRAY) : null);
	}

	public void setInsetSize(int inset) {
		setMargin(new Insets(inset, inset, inset, inset));
	}

	/**
	 * Read only and without a caret that shows.
	 */
	public void setReadOnlyStyle(boolean readOnly) {
		setEditable(!readOnly);
		getCaret().setVisible(!readOnly);
	}

	public void setDisplayOnly(boolean display) {
		setReadOnlyStyle(display);
		setFocusable(!display);
	}

	/**
	 * As a label: no border, the panel's background, read only.
	 */
	public void setLabelStyle(boolean label) {
		setBorderVisible(!label);
		setOpaque(!label);
		pane.setOpaque(!label);
		pane.getViewport().setOpaque(!label);
		setEditable(!label);
	}

	/**
	 * Plain text in the dialog font.
	 */
	public void setPlainStyle(boolean plain) {
		if (plain && UIConstants.FONT != null) {
			setFont(UIConstants.FONT);
		}
	}

	/**
	 * The style of the font (Font.PLAIN, BOLD, ITALIC).
	 */
	public void setFontStyle(int style) {
		setFont(getFont().deriveFont(style));
	}

	/**
	 * The component the text is edited in: the area itself.
	 */
	public ETextArea getEditor() {
		return this;
	}

	public ETextArea getEditorPane() {
		return this;
	}

	public ETextArea getEditorView() {
		return this;
	}

	public ETextArea getTextView() {
		return this;
	}

	public ETextArea getDocumentView() {
		return this;
	}

	private FieldTextModel textModel;

	/**
	 * The model that tells text event listeners of the changes of the area's text.
	 */
	public FieldTextModel getTextModel() {
		if (textModel == null) {
			textModel = new FieldTextModel(this);
		}
		return textModel;
	}

	/**
	 * Makes the area ready to edit: the caret at the end.
	 */
	public void setupEditor() {
		setCaretPosition(getDocument().getLength());
	}

	public void updateLayout() {
		if (autoSize) {
			pane.setSize(pane.getPreferredSize());
		}
		revalidate();
		repaint();
	}

	public void addEditListener(Object listener) {
		if (listener != null && !editListeners.contains(listener)) {
			editListeners.add(listener);
		}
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

	public void setDialog(Object dialog) {
		if (dialog == null) {
			EBeanUtilities.remove(this, this.dialog);
			this.dialog = null;
		} else {
			this.dialog = EBeanUtilities.add(dialog, this, titleLabel == null ? 0 : titleLabel.getDisplayedMnemonic());
		}
	}

	/**
	 * Adds the area's pane at x, y.
	 */
	public void added(Container parent, int x, int y) {
		EBeanUtilities.added(pane, parent, x, y, pane.getWidth(), pane.getHeight());
	}

	/**
	 * Adds the title label and the area; a label width of 0 or less puts the label above.
	 */
	public void added(Container parent, int x, int y, ELabel label, int labelWidth, Object dialog) {
		if (label != null && labelWidth <= 0) {
			label.added(parent, x, y);
			setTitleLabel(label);
			Rectangle r = label.getBounds();
			EBeanUtilities.added(pane, parent, x, r.y + r.height + UIConstants.DPIAdjust(2), pane.getWidth(), pane.getHeight());
		} else {
			EBeanUtilities.added(this, pane, parent, x, y, label, labelWidth);
		}
		setDialog(dialog);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (pane != null) {
			pane.setVisible(visible);
		}
	}

	/**
	 * Drops what the area holds; with all, its text too.
	 */
	public void releaseResources(boolean all) {
		clearReference();
		if (all) {
			setText(null);
		}
	}

	public void dispose() {
		releaseResources(true);
	}

	public void clearReference() {
		links.clear();
		editListeners.clear();
		if (dialog != null) {
			EBeanUtilities.remove(this, dialog);
			dialog = null;
		}
		if (titleLabel != null) {
			titleLabel.setLabelFor(null);
			titleLabel = null;
		}
	}
}
