package emo.ebeans;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicMenuItemUI;
import javax.swing.text.View;

/**
 * The look of an EMenuItem. An item in a popup menu is painted as a menu row (paintMenuItem: the
 * state background, the icon column, the text and the accelerator); an item standing elsewhere (a
 * tool bar, a task pane) as a button (paintButtonItem). The delegate is the item's mouse listener
 * too: it tracks the rollover and fires the item when the mouse is released on it.
 * <p>
 * The layout fields (checkIconX, normalIconX, textRect, arrowIconRect, the accelerator's) are set
 * by the layout of the item painted last, so painting is not reentrant.
 */
public class BasicEMenuItemUI extends BasicMenuItemUI implements MouseInputListener {

	/** The gap between the columns of a menu row (check, icon, text, accelerator). */
	protected static final int GAP = 6;

	/** The x of the check column of the row laid out last. */
	protected int checkIconX;
	/** The x of the icon column of the row laid out last. */
	protected int normalIconX;
	/** The bounds of the text of the row laid out last. */
	protected Rectangle textRect = new Rectangle();
	/** The bounds of the submenu arrow of the row laid out last. */
	protected Rectangle arrowIconRect = new Rectangle();
	/** The width of the accelerator text of the row laid out last, 0 for none. */
	protected int accelWidth;
	/** Where the accelerator text of the row laid out last starts. */
	protected int accelX;
	protected int accelY;

	/**
	 * This delegate listens to the mouse itself.
	 */
	protected MouseInputListener createMouseInputListener(JComponent c) {
		return this;
	}

	public void paint(Graphics g, JComponent c) {
		EMenuItem item = (EMenuItem) c;
		if (item.getParent() instanceof JPopupMenu) {
			paintMenuItem(g, item, item.getForeground(), item.getBackground());
		} else {
			paintButtonItem(g, item);
		}
	}

	public Dimension getPreferredSize(JComponent c) {
		return getPreferredMenuItemSize((EMenuItem) c);
	}

	/**
	 * The preferred size of the item, unpacked from preferredSize.
	 */
	protected Dimension getPreferredMenuItemSize(EMenuItem item) {
		int info = preferredSize(item);
		return new Dimension(info & 0xFFFF, info >>> 16);
	}

	/**
	 * The preferred size of the item packed: the width in the low 16 bits, the height in the high
	 * ones.
	 */
	protected int preferredSize(EMenuItem item) {
		Font font = item.getFont();
		Icon icon = item.getIcon();
		String text = item.getText();
		int iconSize = item.getDefaultIconSize();
		int width = 0;
		int height = EBeanUtilities.getFontHeight(font, 0);
		if (item.getParent() instanceof JPopupMenu) {
			// check column, icon column, text and accelerator, each followed by a gap
			String accel = getAccelerator(item.getAccelerator());
			int row = Math.max(height, icon != null ? icon.getIconHeight() : iconSize) + 4;
			width = GAP + row + GAP + (icon != null ? Math.max(icon.getIconWidth(), row) : row) + GAP;
			if (text != null && text.length() > 0) {
				width += textWidth(item, text, font) + GAP;
			}
			if (accel != null) {
				width += EBeanUtilities.getTextWidth(accel, font, 0, 768) + GAP * 2;
			}
			if (item instanceof EMenu) {
				width += row / 2 | 1;
			}
			height = row;
		} else {
			if (icon != null) {
				int iw = icon.getIconWidth(), ih = icon.getIconHeight();
				if (item.isBigIcon()) {
					iw <<= 1;
					ih <<= 1;
				}
				width = iw;
				height = (item.masks & EMenuItem.BIG) != 0 ? ih + height + GAP : Math.max(height, ih);
			}
			if (text != null && text.length() > 0) {
				int tw = textWidth(item, text, font);
				width = (item.masks & EMenuItem.BIG) != 0 ? Math.max(width, tw) : width + (width > 0 ? GAP : 0) + tw;
			}
			width += GAP;
			height += 4;
		}
		Insets insets = item.getInsets();
		if (insets != null) {
			width += insets.left + insets.right;
			height += insets.top + insets.bottom;
		}
		return (char) width | (height << 16);
	}

	private static int textWidth(EMenuItem item, String text, Font font) {
		View v = (View) item.getClientProperty(BasicHTML.propertyKey);
		return v != null ? (int) v.getPreferredSpan(View.X_AXIS) : EBeanUtilities.getTextWidth(text, font, 0, 32);
	}

	/**
	 * Paints the item as a row of a menu: the state background, the icon, the text, the
	 * accelerator and, for a menu, its arrow.
	 * @param foreColor the colour of the text
	 * @param bkColor the colour behind the text
	 */
	protected void paintMenuItem(Graphics g, EMenuItem menuItem, Color foreColor, Color bkColor) {
		Color old = g.getColor();
		Font oldFont = g.getFont();
		foreColor = getColor(g, menuItem, foreColor);
		Font font = menuItem.getFont();
		int width = menuItem.getWidth();
		int height = menuItem.getHeight();
		Insets insets = menuItem.getInsets();
		int left = insets != null ? insets.left : 0;
		String accel = getAccelerator(menuItem.getAccelerator());
		int fh = EBeanUtilities.getFontHeight(font, 0);

		// the columns: check, icon, text; the accelerator and the arrow at the right
		checkIconX = left + GAP;
		normalIconX = checkIconX + height;
		int textX = normalIconX + Math.max(height, menuItem.getIcon() != null ? menuItem.getIcon().getIconWidth() : 0) + GAP;
		String text = menuItem.getText();
		int tw = text == null || text.length() == 0 ? 0 : textWidth(menuItem, text, font);
		textRect.setBounds(textX, (height - fh) / 2, tw, fh);
		int arrow = menuItem instanceof EMenu ? (height / 2 | 1) : 0;
		arrowIconRect.setBounds(width - GAP - arrow, (height - arrow) / 2, arrow, arrow);
		accelWidth = accel == null ? 0 : EBeanUtilities.getTextWidth(accel, font, 0, 768);
		accelX = width - GAP - arrow - accelWidth;
		accelY = (height - fh) / 2;

		Icon icon = menuItem.getIcon();
		if (icon != null) {
			if (!menuItem.isEnabled()) {
				icon = menuItem.getDisabledIcon();
			} else if (menuItem.getModel().isPressed() && menuItem.getPressedIcon() != null) {
				icon = menuItem.getPressedIcon();
			}
			if (icon != null) {
				icon.paintIcon(menuItem, g, normalIconX + (height - icon.getIconWidth()) / 2,
						(height - icon.getIconHeight()) / 2);
			}
		}
		if (tw > 0) {
			paintText(g, menuItem, null, textRect, bkColor, foreColor);
		}
		if (accel != null) {
			g.setColor(foreColor);
			EBeanUtilities.paintText(g, accel, accelX, accelY, font, 0);
		}
		if (arrow > 0) {
			g.setColor(foreColor);
			EBeanUtilities.drawArrow(g, arrowIconRect.x, height >> 1, (arrowIconRect.height >> 1) + 1, 2, null);
		}
		g.setFont(oldFont);
		g.setColor(old);
	}

	/**
	 * Paints the item as a button: the state background, the icon (centred, or above the text of
	 * a big item, or left of it) and the text.
	 */
	protected void paintButtonItem(Graphics g, EMenuItem item) {
		Color old = g.getColor();
		int width = item.getWidth();
		int height = item.getHeight();
		if ((item.masks & 0x800000) == 0) {
			item.paintBackground(g);
		}
		Icon icon = item.getIcon();
		if (icon != null && !item.isEnabled()) {
			icon = item.getDisabledIcon();
		}
		String text = item.getText();
		if (text != null && text.length() == 0) {
			text = null;
		}
		Font font = item.getFont();
		int fh = EBeanUtilities.getFontHeight(font, 0);
		ButtonModel model = item.getModel();
		// a pressed item is drawn a pixel down and right
		int shift = model.isPressed() && model.isArmed() ? 1 : 0;
		boolean big = (item.masks & EMenuItem.BIG) != 0;
		int x = GAP / 2;
		if (icon != null) {
			int iw = icon.getIconWidth(), ih = icon.getIconHeight();
			int ix, iy;
			if (text == null) {
				ix = (width - iw) >> 1;
				iy = (height - ih) >> 1;
			} else if (big) {
				ix = (width - iw) >> 1;
				iy = (height - ih - fh - GAP / 2) >> 1;
			} else {
				ix = x;
				iy = (height - ih) >> 1;
				x += iw + GAP;
			}
			icon.paintIcon(item, g, ix + shift, iy + shift);
		}
		if (text != null) {
			g.setColor(item.isEnabled() ? item.getForeground() : UIConstants.DISABLED_TEXT_COLOR);
			int tw = EBeanUtilities.getTextWidth(text, font, 0, 32);
			int ty;
			if (big && icon != null) {
				x = (width - tw) >> 1;
				ty = height - fh - GAP / 2;
			} else {
				if (icon == null) {
					x = (width - tw) >> 1;
				}
				ty = (height - fh) >> 1;
			}
			EBeanUtilities.paintText(g, null, x + shift, ty + shift, item, item.getMnemonic() << 16);
		}
		g.setColor(old);
	}

	/**
	 * Fills the background of the row for its state and gives the colour its text takes: the
	 * selection colours for an item on the menu path, the disabled colour for a disabled item,
	 * else foreColor.
	 */
	protected Color getColor(Graphics g, EMenuItem menuItem, Color foreColor) {
		int width = menuItem.getWidth();
		int height = menuItem.getHeight();
		boolean selected = menuItem.isPaintSelected() && (menuItem.masks & EMenuItem.CHECK) == 0
				|| menuItem.isArmed() || menuItem.getPath() != 0;
		if (selected) {
			if ((menuItem.flag & 0x40000000) != 0) {
				UI2019.get(g, true).rect(1, 1, width - 2, height - 2, UIConstants.DPIAdjust(4), 0,
						menuItem.isEnabled() ? UIConstants.C2019_BUTTON_ROLLOVER : UIConstants.C2019_PANEL, 0);
			} else if (menuItem.isEnabled()) {
				g.setColor(UIConstants.MENU_SELECTED_BACKCOLOR);
				g.fillRect(0, 0, width, height);
			}
		} else if (menuItem.isOpaque()) {
			g.setColor(menuItem.getBackground());
			g.fillRect(0, 0, width, height);
		}
		if (!menuItem.isEnabled()) {
			return UIConstants.DISABLED_TEXT_COLOR;
		}
		if (selected && (menuItem.flag & 0x40000000) == 0 && UIConstants.MENU_SELECTED_FONTCOLOR != null) {
			return UIConstants.MENU_SELECTED_FONTCOLOR;
		}
		return foreColor;
	}

	/**
	 * The text a menu shows for an accelerator ("Ctrl+Shift+S"), or null for none.
	 */
	protected String getAccelerator(KeyStroke accelerator) {
		if (accelerator == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int modifiers = accelerator.getModifiers();
		if ((modifiers & InputEvent.CTRL_DOWN_MASK) != 0 || (modifiers & InputEvent.CTRL_MASK) != 0) {
			sb.append("Ctrl+");
		}
		if ((modifiers & InputEvent.ALT_DOWN_MASK) != 0 || (modifiers & InputEvent.ALT_MASK) != 0) {
			sb.append("Alt+");
		}
		if ((modifiers & InputEvent.SHIFT_DOWN_MASK) != 0 || (modifiers & InputEvent.SHIFT_MASK) != 0) {
			sb.append("Shift+");
		}
		if ((modifiers & InputEvent.META_DOWN_MASK) != 0 || (modifiers & InputEvent.META_MASK) != 0) {
			sb.append("Meta+");
		}
		int key = accelerator.getKeyCode();
		if (key != KeyEvent.VK_UNDEFINED) {
			sb.append(KeyEvent.getKeyText(key));
		} else {
			sb.append(accelerator.getKeyChar());
		}
		return sb.toString();
	}

	/**
	 * Paints the text of the item in textRect: an HTML text through its view, else the string
	 * (the item's own text when null) with its mnemonic underlined.
	 * @param bkColor the colour behind the text, for the raised copy of a disabled text
	 */
	protected void paintText(Graphics g, EMenuItem menuItem, String text, Rectangle textRect, Color bkColor,
			Color foreColor) {
		View v = (View) menuItem.getClientProperty(BasicHTML.propertyKey);
		if (v != null) {
			v.paint(g, textRect);
			return;
		}
		int flags = menuItem.getMnemonic() << 16;
		if (!menuItem.isEnabled() && bkColor != null && (menuItem.flag & 0x40000000) == 0) {
			// a disabled text is etched: a light copy a pixel down and right under it
			g.setColor(bkColor.brighter());
			EBeanUtilities.paintText(g, text != null ? text : menuItem.getText(), textRect.x + 1, textRect.y + 1,
					menuItem.getFont(), flags);
		}
		g.setColor(foreColor);
		EBeanUtilities.paintText(g, text != null ? text : menuItem.getText(), textRect.x, textRect.y,
				menuItem.getFont(), flags);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		EMenuItem item = (EMenuItem) e.getSource();
		if (!item.isEnabled() || !EBeanUtilities.isLeftButton(e)) {
			return;
		}
		ButtonModel model = item.getModel();
		model.setArmed(true);
		model.setPressed(true);
		item.repaint();
	}

	/**
	 * Fires the item when the mouse is released on it, and closes the menu it stands in.
	 */
	public void mouseReleased(MouseEvent e) {
		EMenuItem item = (EMenuItem) e.getSource();
		ButtonModel model = item.getModel();
		boolean wasPressed = model.isPressed();
		model.setPressed(false);
		if (!item.isEnabled()) {
			return;
		}
		if (item.contains(e.getPoint())) {
			if (item.getParent() instanceof JPopupMenu) {
				MenuSelectionManager.defaultManager().clearSelectedPath();
				item.doClick(0);
			} else if (wasPressed) {
				item.doClick(0);
			}
		} else {
			model.setArmed(false);
		}
		item.repaint();
	}

	public void mouseEntered(MouseEvent e) {
		EMenuItem item = (EMenuItem) e.getSource();
		if (!item.isEnabled()) {
			return;
		}
		item.getModel().setRollover(true);
		item.setPath(1);
	}

	public void mouseExited(MouseEvent e) {
		EMenuItem item = (EMenuItem) e.getSource();
		item.getModel().setRollover(false);
		item.setPath(0);
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}
}
