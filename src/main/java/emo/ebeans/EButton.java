package emo.ebeans;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.Icon;
import javax.swing.JButton;

import ui.LayoutMetrics;

/**
 * Push button of the kit: the dialog font, a mnemonic registered with its window, and the
 * standard dialog button size when it is placed by the constructors that take a panel.
 */
public class EButton extends JButton implements Fireable {

	/**
	 * Type bits the owners read (0x40000000: the arrow button of a combo box that keeps its
	 * popup open when the focus leaves).
	 */
	public int type;

	private WeakReference dialog;

	public EButton() {
		this((String) null, (char) 0);
	}

	public EButton(int type) {
		this((String) null, (char) 0);
		this.type = type;
	}

	public EButton(String text) {
		this(text, EBeanUtilities.mnemonicOf(text));
	}

	public EButton(String text, char mnemonic) {
		super(text);
		if (UIConstants.FONT != null) {
			setFont(UIConstants.FONT);
		}
		if (mnemonic != 0) {
			setMnemonic(mnemonic);
		}
	}

	public EButton(Icon icon) {
		this((String) null, (char) 0);
		setIcon(icon);
	}

	/**
	 * An icon button with its tool tip.
	 */
	public EButton(Icon icon, String toolTip) {
		this(icon);
		setToolTipText(toolTip);
	}

	/**
	 * An image button with its tool tip.
	 */
	public EButton(java.awt.Image image, String toolTip) {
		this(new javax.swing.ImageIcon(image), toolTip);
	}

	/**
	 * An icon button of the type whose clicks go to the listener.
	 */
	public EButton(ActionListener listener, Icon icon, int type) {
		this(icon);
		this.type = type;
		if (listener != null) {
			addActionListener(listener);
		}
	}

	public EButton(String text, Icon icon) {
		this(text, icon, EBeanUtilities.mnemonicOf(text));
	}

	public EButton(String text, Icon icon, char mnemonic) {
		this(text, mnemonic);
		setIcon(icon);
	}

	/**
	 * A dialog button of the standard size at x, y in the panel, its mnemonic (from the
	 * "(X)" of the text) registered with the dialog.
	 */
	public EButton(String text, Container panel, int x, int y, Object dialog) {
		this(text, EBeanUtilities.mnemonicOf(text), panel, x, y, LayoutMetrics.BUTTON_WIDTH, dialog);
	}

	public EButton(String text, char mnemonic, Container panel, int x, int y, Object dialog) {
		this(text, mnemonic, panel, x, y, LayoutMetrics.BUTTON_WIDTH, dialog);
	}

	/**
	 * A dialog button of the width (the standard one for 0) at x, y in the panel.
	 */
	public EButton(String text, char mnemonic, Container panel, int x, int y, int width, Object dialog) {
		this(text, mnemonic);
		added(panel, x, y, width, dialog);
	}

	public String getName() {
		return ".B02";
	}

	/**
	 * Adds the button at x, y in its preferred size.
	 */
	public void added(Container panel, int x, int y) {
		EBeanUtilities.added(this, panel, x, y, 0, 0);
	}

	/**
	 * Adds the button at x, y in the standard dialog size and registers it with the dialog.
	 */
	public void added(Container panel, int x, int y, Object dialog) {
		added(panel, x, y, LayoutMetrics.BUTTON_WIDTH, dialog);
	}

	public void added(Container panel, int x, int y, int width, Object dialog) {
		if (width <= 0) {
			width = LayoutMetrics.BUTTON_WIDTH;
		}
		Dimension d = getPreferredSize();
		EBeanUtilities.added(this, panel, x, y, Math.max(width, getText() == null ? 0 : d.width), LayoutMetrics.BUTTON_HEIGHT);
		setDialog(dialog);
	}

	/**
	 * Registers the button's mnemonic with the dialog (an EListener, a component in one, or
	 * the reference that registration returned); null unregisters it.
	 */
	public void setDialog(Object dialog) {
		if (dialog == null) {
			EBeanUtilities.remove(this, this.dialog);
			this.dialog = null;
		} else {
			this.dialog = EBeanUtilities.add(dialog, this, getMnemonic());
		}
	}

	public void setMnemonic(int mnemonic) {
		super.setMnemonic(mnemonic);
		if (dialog != null) {
			setDialog(dialog);
		}
	}

	/**
	 * Gives the button a new text and the mnemonic that goes with it (0 for none).
	 */
	public void setText(String text, char mnemonic) {
		setText(text);
		setMnemonic(mnemonic);
	}

	/**
	 * A hidden button's mnemonic does not work.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (dialog != null) {
			if (visible) {
				setDialog(dialog);
			} else {
				EBeanUtilities.remove(this, dialog);
			}
		}
	}

	/**
	 * Drops the button's mnemonic from the window it is registered with; the registration stays
	 * known, so setDialog or showing it again restores it.
	 */
	public void remove() {
		EBeanUtilities.remove(this, dialog);
	}

	public void fireActionPerformed(ActionEvent e) {
		super.fireActionPerformed(e);
	}

	public void clearReference() {
		if (dialog != null) {
			EBeanUtilities.remove(this, dialog);
			dialog = null;
		}
		for (java.awt.event.ActionListener l : getActionListeners()) {
			removeActionListener(l);
		}
	}
}
