/*
 * Paints a menu entry as a centred icon above a centred text label, using the size and enabled
 * state of the component passed to its own Icon.paintIcon. When no icon is set it draws an empty
 * framed placeholder box instead. When the component is disabled it paints a greyed copy of the
 * icon, built once and cached until clearIcons runs. The mouse and action listener methods do
 * nothing.
 */
package page.format;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JPanel;

public class IconTextButton extends JPanel implements ActionListener, MouseListener, Icon {
	
	/**
	 * Both sizes are the placeholder box dimensions, and getIconWidth and getIconHeight report
	 * them even when a real icon of another size is set.
	 */
	protected static final int ICON_WIDTH = UIConstants.DPIAdjust(50);
	protected static final int placeholderHeight = UIConstants.DPIAdjust(50);

	private Icon icon;
	private String label;
	private AppContext2 item;
	private Icon disabledIcon;
	private int index;

	public IconTextButton(AppContext2 item, Object[] args, int index) {
		setOpaque(false);
		this.item = item;
		this.index = index;
		// The preferred size is the menu's item size, not the icon or label size.
		setPreferredSize(new Dimension(PageNumberMenu.iconWidth, PageNumberMenu.iconHeight));
		// With null args the label stays null; otherwise the first element is cast to String.
		if (args != null)
			label = (String) args[0];
	}
	
	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public Icon getIcon() {
		return icon;
	}

	public AppContext2 getItem() {
		return item;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int w = c.getWidth();
		int h = c.getHeight();
		boolean enabled = c.isEnabled();
		// A DPI-adjusted strip at the bottom is kept for the label, and the icon is centred in the
		// height above it: for h 100, strip 25 and icon 50, y = (100 - 25 - 50) / 2 = 12.
		int lHeight = UIConstants.DPIAdjust(25);
		if (icon != null) {
			int iconW = icon.getIconWidth();
			x = (w - iconW) / 2;
			int iconH = icon.getIconHeight();
			y = (h - lHeight - iconH) / 2;
			g.setColor(Color.GRAY);
			if (UIConstants.OS == 1) {
				g.drawLine(x - 1, y - 1, x + iconW - 1, y - 1);
				g.drawLine(x - 1, y - 1, x - 1, y + iconH - 1);
			}
			if (enabled)
				icon.paintIcon(this, g, x, y);
			else {
				// The greyed image is made lazily from the current icon and reused on later
				// paints; clearIcons resets it.
				if (disabledIcon == null)
					disabledIcon = EBeanUtilities.createDisabledImage(
							this, icon);
				if (disabledIcon != null)
					disabledIcon.paintIcon(this, g, x, y);
			}
		} else {
			x = (w - ICON_WIDTH) / 2;
			y = (h - placeholderHeight - lHeight) / 2;
			g.setColor(Color.black);
			g.drawRect(x - 1, y - 1, ICON_WIDTH + 1, placeholderHeight + 1);
			g.setColor(enabled ? Color.white : ColorUtil.getColor(252, 252, 252));
			g.fillRect(x, y, ICON_WIDTH, placeholderHeight);
		}
		g.setColor(enabled ? ColorUtil.getColor(98, 98, 98)
				: UIConstants.DISABLED_TEXT_COLOR);
		int textWidth = getFontMetrics(UIConstants.FONT).stringWidth(label);
		// The text is centred on the component width and placed at the top of the label strip, h -
		// lHeight.
		EBeanUtilities.paintText(g, label, (w - textWidth) / 2, h
				- lHeight, new Font(UIConstants.FONT_NAME, getFont()
				.getStyle(), UIConstants.DPIAdjust(getFont().getSize())), 0);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
	}

	public int getIconWidth() {
		return ICON_WIDTH;
	}

	public int getIconHeight() {
		return placeholderHeight;
	}

	public int getIndex() {
		return index;
	}

	public void clearIcons() {
		disabledIcon = null;
		icon = null;
		disabledIcon = null;
	}
}
