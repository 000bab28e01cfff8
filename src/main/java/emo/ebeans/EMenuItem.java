package emo.ebeans;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import emo.ebeans.data.AcceleratorManager;
import emo.ebeans.data.MenuItemData;

/**
 * Item of the kit's menus, tool bars and galleries. Besides text, icon and mnemonic it carries
 * the bits its menus read (masks, flag, exFlag, type, order), the data it was built from
 * (menuData) and numbered properties. A check item (CHECK in masks) turns its selection over
 * when it is pressed.
 */
public class EMenuItem extends JMenuItem {

	/** masks bit: the item is a check item. */
	public static final int CHECK = 0x100;
	/** masks bit: a big button, its text under the icon. */
	public static final int BIG = 0x20000000;

	/** Bits of the menu system as a whole (0x180: an instant preview is showing). */
	public static int menuFlag;
	/** The action event the last item fired. */
	public static ActionEvent actionEvent;
	/** The graphics items paint into while a menu is drawn off screen, or null. */
	public static Object paintGraphics;
	/** Items given back by recycle, for reuse. */
	public static EMenuItem[] itemCash;
	public static int cashSize;

	private static EMenuItem previewItem;

	public int masks;
	public int flag;
	public int exFlag;
	public int type;
	/** The place of the item among its menu's items. */
	public int order;
	/** The data the item was built from, or null. */
	public MenuItemData menuData;
	/** The class or object that gives the colours of a colour item. */
	public Object colorObject;
	/** The background colours for the rollover and pressed states, or null for the theme's. */
	public Color[] stateColors;
	/** The size the item takes in its menu: width low 16 bits, height high ones; 0 for its preferred one. */
	public int preferredMenuSize;
	/**
	 * The accelerator shown at the right end of the item, as text, or null. Only shown: the key
	 * itself is handled by the accelerator tables of the menus.
	 */
	public String displayAccelerator;

	private HashMap<Integer, Object> properties;
	private Object icons;
	private int path;

	public EMenuItem() {
		this(null, null, 0, 0);
	}

	public EMenuItem(String text) {
		this(text, null, 0, 0);
	}

	public EMenuItem(String text, char mnemonic) {
		this(text, null, 0, 0);
		if (mnemonic != 0) {
			setMnemonic(mnemonic);
		}
	}

	public EMenuItem(String text, Icon icon) {
		this(text, icon, 0, 0);
	}

	/**
	 * @param icon the icon, or the data of an item that draws its own (a colour, a preview),
	 *        kept as property 0
	 * @param masks the item's kind bits (CHECK, BIG)
	 * @param flag the owner's bits
	 */
	public EMenuItem(String text, Object icon, int masks, int flag) {
		super(text);
		if (icon instanceof Icon) {
			setIcon((Icon) icon);
		} else if (icon != null) {
			setProperty(0, icon);
		}
		this.masks = masks;
		this.flag = flag;
		if (UIConstants.menuFont != null) {
			setFont(UIConstants.menuFont);
		} else if (UIConstants.FONT != null) {
			setFont(UIConstants.FONT);
		}
	}

	/**
	 * An item with a mnemonic; the listener (an ActionListener or Action) hears it.
	 */
	public static EMenuItem create(String text, char mnemonic, int masks, Object listener) {
		EMenuItem item = new EMenuItem(text, null, masks, 0);
		if (mnemonic != 0) {
			item.setMnemonic(mnemonic);
		}
		if (listener instanceof Action) {
			item.addActionListener((Action) listener);
			item.setEnabled(((Action) listener).isEnabled());
		} else if (listener instanceof ActionListener) {
			item.addActionListener((ActionListener) listener);
		}
		return item;
	}

	public static EMenuItem create(String text, Icon icon, int masks, int flag) {
		return new EMenuItem(text, icon, masks, flag);
	}

	/**
	 * @param icons an Icon, or the data of the icons of its states (as setIcons takes them)
	 * @param tip the tool tip (or the shortcut shown), may be null
	 * @param mnemonic the mnemonic in the low byte, the item's order above it
	 */
	public static EMenuItem create(String text, Object icons, String tip, int mnemonic, int masks, int flag) {
		EMenuItem item = new EMenuItem(text, null, masks, flag);
		item.setIcons(icons);
		item.order = mnemonic >>> 8;
		if ((mnemonic & 0xFF) != 0) {
			item.setMnemonic((char) (mnemonic & 0xFF));
		}
		if (tip != null) {
			item.setToolTipText(tip);
		}
		return item;
	}

	/**
	 * A check item, checked or not.
	 */
	public static EMenuItem createCheck(String text, Icon icon, char mnemonic, boolean selected) {
		EMenuItem item = new EMenuItem(text, icon, CHECK, 0);
		if (mnemonic != 0) {
			item.setMnemonic(mnemonic);
		}
		item.setSelected(selected);
		return item;
	}

	/**
	 * Sets the icons: an Icon, or an Object[] whose first Icon is the one shown; other data (a
	 * colour, a preview) is kept as property 0, as the constructor keeps it.
	 */
	public void setIcons(Object icons) {
		this.icons = icons;
		if (icons instanceof Icon) {
			setIcon((Icon) icons);
		} else if (icons instanceof Object[]) {
			for (Object o : (Object[]) icons) {
				if (o instanceof Icon) {
					setIcon((Icon) o);
					break;
				}
			}
		} else if (icons != null) {
			setProperty(0, icons);
		}
	}

	public Object getIcons() {
		return icons;
	}

	public Object getProperty(int key) {
		return properties == null ? null : properties.get(key);
	}

	/**
	 * Sets a numbered property; null removes it.
	 */
	public void setProperty(int key, Object value) {
		if (value == null) {
			if (properties != null) {
				properties.remove(key);
			}
			return;
		}
		if (properties == null) {
			properties = new HashMap<Integer, Object>();
		}
		properties.put(key, value);
	}

	public void setMasks(int masks) {
		this.masks = masks;
		revalidate();
		repaint();
	}

	/**
	 * The preferred size packed: the height in the high 16 bits, the width in the low ones.
	 */
	public int getPreferredInfo() {
		Dimension d = getPreferredSize();
		return (d.height << 16) | (char) d.width;
	}

	/**
	 * Marks the item on the menu path (armed, under the mouse or the keys) or not: 0 off,
	 * other values on.
	 */
	public void setPath(int state) {
		path = state;
		setArmed(state != 0);
		repaint();
	}

	public static void setPath(EMenuItem item, int state) {
		if (item != null) {
			item.setPath(state);
		}
	}

	public int getPath() {
		return path;
	}

	/**
	 * Does what pressing the item does, if it is enabled.
	 * @return whether it did
	 */
	public boolean perform() {
		if (!isEnabled()) {
			return false;
		}
		doClick(0);
		return true;
	}

	/**
	 * Fires the item's action as from the source of the event (the item itself when it is null),
	 * with the event id and modifiers.
	 */
	public void fire(ActionEvent event, int id, int modifiers) {
		fireActionPerformed(new ActionEvent(event != null ? event.getSource() : this, id == 0 ? ActionEvent.ACTION_PERFORMED : id,
				getActionCommand(), modifiers));
	}

	protected void fireActionPerformed(ActionEvent e) {
		if ((masks & CHECK) != 0) {
			setSelected(!isSelected());
		}
		actionEvent = e;
		exitInstPreview();
		super.fireActionPerformed(e);
	}

	/**
	 * Starts the instant preview of the item (what it would do, shown while the mouse is on
	 * it).
	 */
	public void enterInstPreview() {
		previewItem = this;
		menuFlag |= 0x100;
	}

	/**
	 * Shows the instant preview of the code (bit 30 marks a preview): the item's listeners get an
	 * event with the code as its id. A negative code ends the preview.
	 */
	public void instPreview(int code) {
		if (code < 0) {
			exitInstPreview();
			return;
		}
		enterInstPreview();
		actionEvent = new ActionEvent(this, code, getActionCommand());
		super.fireActionPerformed(actionEvent);
	}

	/**
	 * Ends an instant preview, if one is showing.
	 */
	public static void exitInstPreview() {
		if ((menuFlag & 0x180) != 0) {
			menuFlag &= ~0x180;
			EMenuItem item = previewItem;
			previewItem = null;
			if (item != null) {
				item.repaint();
			}
		}
	}

	/**
	 * Gives the item back for reuse: its listeners, data and properties go.
	 */
	public void recycle() {
		for (ActionListener l : getActionListeners()) {
			removeActionListener(l);
		}
		menuData = null;
		colorObject = null;
		properties = null;
		icons = null;
		preferredMenuSize = 0;
		displayAccelerator = null;
		setIcon(null);
		setText(null);
		if (itemCash == null) {
			itemCash = new EMenuItem[16];
		}
		if (cashSize < itemCash.length) {
			itemCash[cashSize++] = this;
		}
	}

	/**
	 * Shows the accelerator at the right end of the item: a text as it is, a key value of the
	 * accelerator tables (an Integer) or a KeyStroke as its text ("Ctrl+S"); null shows none.
	 */
	public void setDisplayAccelerator(Object accelerator) {
		if (accelerator instanceof KeyStroke) {
			KeyStroke ks = (KeyStroke) accelerator;
			displayAccelerator = AcceleratorManager.getAcceleratorText(ks.getKeyCode(), ks.getModifiers());
		} else if (accelerator instanceof Integer) {
			displayAccelerator = AcceleratorManager.getAcceleratorText((Integer) accelerator);
		} else {
			displayAccelerator = accelerator == null ? null : accelerator.toString();
		}
		if (displayAccelerator != null && displayAccelerator.length() == 0) {
			displayAccelerator = null;
		}
		revalidate();
		repaint();
	}

	public Dimension getPreferredSize() {
		if (displayAccelerator != null && preferredMenuSize == 0 && !isPreferredSizeSet()) {
			Dimension d = super.getPreferredSize();
			FontMetrics fm = getFontMetrics(getFont());
			d.width += fm.stringWidth(displayAccelerator) + UIConstants.DPIAdjust(24);
			return d;
		}
		if (preferredMenuSize != 0 && !isPreferredSizeSet()) {
			Dimension d = super.getPreferredSize();
			return new Dimension((char) preferredMenuSize != 0 ? (char) preferredMenuSize : d.width,
					preferredMenuSize >>> 16 != 0 ? preferredMenuSize >>> 16 : d.height);
		}
		return super.getPreferredSize();
	}

	/**
	 * Sets the size the item takes (kept in preferredMenuSize); a width or height of 0 keeps the
	 * item's own.
	 */
	public void setPreferredSize(int width, int height) {
		preferredMenuSize = (width & 0xFFFF) | (height & 0xFFFF) << 16;
		revalidate();
	}

	public boolean isBigIcon() {
		Icon icon = getIcon();
		return (masks & BIG) != 0 || icon != null && icon.getIconHeight() > UIConstants.DPIAdjust(20);
	}

	/**
	 * Whether the item paints as selected (on the menu path, or a checked item).
	 */
	public boolean isPaintSelected() {
		return isArmed() || path != 0 || getModel().isRollover() || (masks & CHECK) == 0 && isSelected();
	}

	public int getDefaultIconSize() {
		return UIConstants.DPIAdjust(isBigIcon() ? 32 : 16);
	}

	/**
	 * The colour of the background when the item is neither pressed nor selected: its own when
	 * opaque, else none.
	 */
	protected Color defaultBackground() {
		return isOpaque() ? getBackground() : null;
	}

	/**
	 * Fills the background for the item's state: stateColors (rollover, pressed) or the
	 * theme's.
	 */
	protected void paintBackground(Graphics g) {
		boolean pressed = getModel().isPressed();
		Color c = null;
		if (pressed || isPaintSelected()) {
			if (stateColors != null && stateColors.length > 1) {
				c = stateColors[pressed ? 1 : 0];
			} else {
				c = pressed ? UIConstants.C2019_BUTTON_D_PRESSED : UIConstants.C2019_BUTTON_ROLLOVER;
			}
		}
		if (c == null) {
			c = defaultBackground();
		}
		if (c != null) {
			g.setColor(c);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * A check item draws its mark in the icon column when checked.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if ((masks & CHECK) != 0 && isSelected() && getIcon() == null) {
			int s = UIConstants.DPIAdjust(12);
			EBeanUtilities.drawCheck(g, UIConstants.DPIAdjust(4), (getHeight() - s) / 2, s, s, getForeground());
		}
		if (displayAccelerator != null) {
			FontMetrics fm = g.getFontMetrics(getFont());
			g.setFont(getFont());
			g.setColor(isEnabled() ? getForeground() : Color.GRAY);
			g.drawString(displayAccelerator, getWidth() - fm.stringWidth(displayAccelerator) - UIConstants.DPIAdjust(8),
					(getHeight() - fm.getHeight()) / 2 + fm.getAscent());
		}
	}
}
