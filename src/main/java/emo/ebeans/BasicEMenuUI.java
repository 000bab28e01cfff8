package emo.ebeans;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * The look of an EButtonMenu: a button with a drop arrow (at its right, or under a big one) that
 * opens its menu; in a popup menu it is a row with a submenu arrow. Type bit 1 leaves the arrow
 * out. Pressing on the arrow, or anywhere on a button that is wholly a menu, opens or closes the
 * menu; elsewhere it presses the button.
 */
public class BasicEMenuUI extends BasicEMenuItemUI {

	/** The width of the drop arrow area. */
	protected static final int ARROW_WIDTH = 12;

	public void paint(Graphics g, JComponent c) {
		EMenuItem item = (EMenuItem) c;
		paintMenuItem(g, item, item.getForeground(), item.getBackground());
	}

	protected int preferredSize(EMenuItem item) {
		int info = super.preferredSize(item);
		if (!(item.getParent() instanceof JPopupMenu) && (item.type & 1) == 0) {
			if ((item.masks & EMenuItem.BIG) != 0) {
				info += UIConstants.DPIAdjust(ARROW_WIDTH) << 16;
			} else {
				info += UIConstants.DPIAdjust(ARROW_WIDTH);
			}
		}
		return info;
	}

	protected void paintMenuItem(Graphics g, EMenuItem menuItem, Color foreColor, Color bkColor) {
		if (menuItem.getParent() instanceof JPopupMenu) {
			super.paintMenuItem(g, menuItem, foreColor, bkColor);
			return;
		}
		Color old = g.getColor();
		int width = menuItem.getWidth();
		int height = menuItem.getHeight();
		if ((menuItem.masks & 0x800000) == 0) {
			menuItem.paintBackground(g);
		}
		boolean big = (menuItem.masks & EMenuItem.BIG) != 0;
		int arrow = (menuItem.type & 1) == 0 ? UIConstants.DPIAdjust(ARROW_WIDTH) : 0;
		// the room left for the icon and the text
		int w = big ? width : width - arrow;
		int h = big ? height - arrow : height;
		Icon icon = menuItem.getIcon();
		if (icon != null && !menuItem.isEnabled()) {
			icon = menuItem.getDisabledIcon();
		}
		String text = menuItem.getText();
		if (text != null && text.length() == 0 || (menuItem.type & 0x20) == 0 && icon != null) {
			text = null;
		}
		Font font = menuItem.getFont();
		int fh = EBeanUtilities.getFontHeight(font, 0);
		ButtonModel model = menuItem.getModel();
		int shift = model.isPressed() && model.isArmed() ? 1 : 0;
		int x = GAP / 2;
		if (icon != null) {
			int iw = icon.getIconWidth(), ih = icon.getIconHeight();
			if (text == null || big) {
				icon.paintIcon(menuItem, g, ((w - iw) >> 1) + shift, ((text == null ? h - ih : h - ih - fh) >> 1) + shift);
			} else {
				icon.paintIcon(menuItem, g, x + shift, ((h - ih) >> 1) + shift);
				x += iw + GAP;
			}
		}
		Color textColor = menuItem.isEnabled() ? foreColor : UIConstants.DISABLED_TEXT_COLOR;
		if (text != null) {
			g.setColor(textColor);
			int tw = EBeanUtilities.getTextWidth(text, font, 0, 32);
			if (icon == null || big) {
				x = (w - tw) >> 1;
			}
			int y = big && icon != null ? h - fh - 2 : (h - fh) >> 1;
			EBeanUtilities.paintText(g, null, x + shift, y + shift, menuItem, menuItem.getMnemonic() << 16);
		}
		if (arrow > 0) {
			g.setColor(textColor);
			int size = Math.max(3, arrow / 4);
			if (big) {
				EBeanUtilities.drawArrow(g, height - arrow + (arrow - size) / 2, width >> 1, size, 0, null);
			} else {
				EBeanUtilities.drawArrow(g, (height - size) >> 1, width - arrow / 2 - 1, size, 0, null);
			}
		}
		g.setColor(old);
	}

	/**
	 * Opens or closes the menu when the press is on the arrow or the button is wholly a menu; else
	 * presses the button.
	 */
	public void mouseReleased(MouseEvent e) {
		Object source = e.getSource();
		if (source instanceof EButtonMenu) {
			EButtonMenu menu = (EButtonMenu) source;
			if (menu.isEnabled() && menu.contains(e.getPoint()) && menu.getItemCount() > 0
					&& (menu.isMenu() || menu.checkOnArrow(e.getX(), e.getY()))) {
				menu.getModel().setPressed(false);
				menu.getModel().setArmed(false);
				menu.setPopupMenuVisible(!menu.isPopupMenuVisible());
				menu.repaint();
				return;
			}
		}
		super.mouseReleased(e);
	}
}
