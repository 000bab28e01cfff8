package emo.ebeans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

import ui.LayoutMetrics;

/**
 * Combo box of the kit: the dialog font, an arrow button of the kit (button, made by
 * createButton), a title label whose mnemonic reaches it, and the standard height.
 */
public class EComboBox extends JComboBox implements Titleable {

	/** The widest the arrow button gets. */
	public static final int MAX_BUTTON_WIDTH = UIConstants.DPIAdjust(18);

	/** The arrow button (an EArrowButton unless a subclass makes another). */
	public JButton button;
	/** The text field of the box's editor (typed in while the box is editable). */
	public ETextField editor;

	private ELabel titleLabel;
	private String prefix;
	private WeakReference dialog;
	private boolean forToolbar;
	private boolean escRestore;
	private String restoreText;

	public EComboBox() {
		this(new DefaultComboBoxModel(), 0);
	}

	/**
	 * An empty box of the width (0 for its preferred width).
	 */
	public EComboBox(int width) {
		this(new DefaultComboBoxModel(), width);
	}

	/**
	 * An empty box that can be typed in, or not.
	 */
	public EComboBox(boolean editable) {
		this(new DefaultComboBoxModel(), 0);
		setEditable(editable);
	}

	public EComboBox(Object[] items, int width) {
		this(new DefaultComboBoxModel(items), width);
	}

	public EComboBox(Vector items, int width) {
		this(new DefaultComboBoxModel(items), width);
	}

	public EComboBox(ComboBoxModel model, int width) {
		super(model);
		if (UIConstants.FONT != null) {
			setFont(UIConstants.FONT);
		}
		if (width > 0) {
			setPreferredSize(new Dimension(width, LayoutMetrics.COMBO_HEIGHT));
			setSize(width, LayoutMetrics.COMBO_HEIGHT);
		}
		getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (escRestore && e.getKeyCode() == KeyEvent.VK_ESCAPE && restoreText != null) {
					getEditor().setItem(restoreText);
				}
			}
		});
		getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				restoreText = getSelectedText();
			}
		});
	}

	public String getName() {
		return ".B05";
	}

	public void setEditor(ComboBoxEditor e) {
		super.setEditor(e);
		Component c = e == null ? null : e.getEditorComponent();
		editor = c instanceof ETextField ? (ETextField) c : null;
	}

	public void updateUI() {
		setUI(new UI());
	}

	/**
	 * Makes the arrow button; a subclass makes its own kind.
	 */
	protected JButton createButton() {
		return new EArrowButton(0);
	}

	/**
	 * The UI of the kit's combo boxes: it takes the box's own arrow button.
	 */
	public static class UI extends BasicComboBoxUI {

		protected JButton createArrowButton() {
			if (comboBox instanceof EComboBox) {
				EComboBox c = (EComboBox) comboBox;
				if (c.button == null) {
					c.button = c.createButton();
				}
				return c.button;
			}
			return new EArrowButton(0);
		}

		/** The kit's text field, which serves as the editor of the box. */
		protected ComboBoxEditor createEditor() {
			return new ETextField(null, 16384);
		}
	}

	/**
	 * The text shown: what is typed in an editable box, else the selected item's text ("" for
	 * none).
	 */
	public String getSelectedText() {
		if (isEditable()) {
			Object item = getEditor().getItem();
			return item == null ? "" : item.toString();
		}
		Object item = getSelectedItem();
		return item == null ? "" : item.toString();
	}

	/**
	 * Shows nothing: no item selected and no text.
	 */
	public void setNull() {
		setSelectedIndex(-1);
		if (isEditable()) {
			getEditor().setItem("");
		}
	}

	/**
	 * With restore, Escape in the box's text puts back what it held when it got the focus.
	 */
	public void setEscRestore(boolean restore) {
		escRestore = restore;
	}

	/**
	 * A box on a tool bar takes no focus of its own and has no border.
	 */
	public void setForToolbar(boolean forToolbar) {
		this.forToolbar = forToolbar;
		setFocusable(!forToolbar || isEditable());
		if (forToolbar) {
			setBorder(null);
		}
	}

	public boolean isForToolbar() {
		return forToolbar;
	}

	/**
	 * Shows or hides the vertical scroll bar of the drop-down list.
	 */
	public void setVerScrollBarVisible(boolean visible) {
		Object child = getUI().getAccessibleChild(this, 0);
		if (child instanceof ComboPopup) {
			JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, ((ComboPopup) child).getList());
			if (sp == null && child instanceof BasicComboPopup) {
				for (Component c : ((BasicComboPopup) child).getComponents()) {
					if (c instanceof JScrollPane) {
						sp = (JScrollPane) c;
					}
				}
			}
			if (sp != null) {
				sp.setVerticalScrollBarPolicy(visible ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
						: ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
			}
		}
	}

	public void setTitleLabel(ELabel label) {
		titleLabel = label;
		if (label != null) {
			label.setLabelFor(this);
			if (dialog != null) {
				setDialog(dialog);
			}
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
	 * Registers the box, under its title's mnemonic, with the dialog; null unregisters it.
	 */
	public void setDialog(Object dialog) {
		if (dialog == null) {
			EBeanUtilities.remove(this, this.dialog);
			this.dialog = null;
		} else {
			this.dialog = EBeanUtilities.add(dialog, this, titleLabel == null ? 0 : titleLabel.getDisplayedMnemonic());
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (titleLabel != null) {
			titleLabel.setEnabled(enabled);
		}
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (titleLabel != null) {
			titleLabel.setVisible(visible);
		}
	}

	/**
	 * Adds the box at x, y in its size (its preferred size when it has none).
	 */
	public void added(Container parent, int x, int y) {
		EBeanUtilities.added(this, parent, x, y, getWidth(), LayoutMetrics.COMBO_HEIGHT);
	}

	/**
	 * Adds the box with its title label: the label at x, y, the box labelWidth to the right.
	 */
	public void added(Container parent, int x, int y, ELabel label, int labelWidth, Object dialog) {
		if (getHeight() <= 0) {
			setSize(getPreferredSize().width, LayoutMetrics.COMBO_HEIGHT);
		}
		EBeanUtilities.added(this, this, parent, x, y, label, labelWidth);
		setDialog(dialog);
	}

	/**
	 * Drops the box's mnemonic from the window it is registered with; the registration stays
	 * known, so setDialog or showing it again restores it.
	 */
	public void remove() {
		EBeanUtilities.remove(this, dialog);
	}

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
}
