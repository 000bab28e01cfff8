package app.widget.menu.dropdown;

import emo.ebeans.EButtonMenu;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * The drop-down button of the print settings: it shows the chosen entry of its list (an icon, the
 * entry's text and, under it, a description) with an arrow, and opens the list of its entries
 * below it when it is clicked. Entries added to it go to that list (EButtonMenu).
 */
public class DropDownButton extends EButtonMenu {

	private static final long serialVersionUID = 1L;

	/** The line shown under the text, or null for none. */
	private String description;
	/** The listener set by setActionListener, told of clicks of the button as well. */
	private ActionListener buttonListener;
	/** Closes the list when one of its entries is clicked. */
	private final MouseAdapter closer = new MouseAdapter() {
		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.getComponent().contains(e.getPoint())) {
				setPopupMenuVisible(false);
			}
		}
	};

	/**
	 * @param action told of clicks of the button, or null
	 * @param icon the icon of the chosen entry, or null
	 * @param type the kind of button (the owner's code for it)
	 * @param text the text of the chosen entry, or null
	 * @param description the line under the text, or null
	 */
	public DropDownButton(Action action, Icon icon, int type, String text, String description) {
		super(type);
		if (action != null) {
			addActionListener(action);
		}
		setIcon(icon);
		setText(text);
		this.description = description;
		setFocusable(true);
		setOpaque(false);
	}

	/** Sets the line shown under the text (null for none). */
	public void setDescription(String description) {
		this.description = description;
		revalidate();
		repaint();
	}

	/**
	 * The listener hears the entries of the list, and the button itself when it is clicked (before
	 * the list opens, so it can mark the chosen entry).
	 */
	@Override
	public void setActionListener(ActionListener listener) {
		super.setActionListener(listener);
		if (buttonListener != null) {
			removeActionListener(buttonListener);
		}
		buttonListener = listener;
		if (listener != null) {
			addActionListener(listener);
		}
	}

	/**
	 * Entries go to the list; a click on an entry that is no menu item (a list entry drawn by the
	 * dialog) closes the list as a menu item's does.
	 */
	@Override
	public Component add(Component c) {
		super.add(c);
		if (!(c instanceof JMenuItem)) {
			c.addMouseListener(closer);
		}
		return c;
	}

	@Override
	public void removeAll() {
		if (popupMenu != null) {
			for (Component c : popupMenu.getComponents()) {
				c.removeMouseListener(closer);
			}
		}
		super.removeAll();
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		FontMetrics fm = getFontMetrics(getFont());
		Icon icon = getIcon();
		int gap = UIConstants.DPIAdjust(6);
		int width = getText() != null ? fm.stringWidth(getText()) : 0;
		if (description != null) {
			width = Math.max(width, fm.stringWidth(description));
		}
		int lines = description != null && description.length() > 0 ? 2 : 1;
		int height = Math.max(fm.getHeight() * lines, icon != null ? icon.getIconHeight() : 0);
		return new Dimension(gap + (icon != null ? icon.getIconWidth() + gap : 0) + width + UIConstants.DPIAdjust(24),
				height + gap * 2);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			boolean open = isPopupMenuVisible();
			if (isEnabled() && (open || isSelected() || getModel().isRollover())) {
				g2.setColor(open || getModel().isPressed() ? UIConstants.C2019_BUTTON_D_PRESSED : UIConstants.C2019_BUTTON_ROLLOVER);
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
			int gap = UIConstants.DPIAdjust(6);
			int x = gap;
			Icon icon = isEnabled() || getDisabledIcon() == null ? getIcon() : getDisabledIcon();
			if (icon != null) {
				icon.paintIcon(this, g2, x, (getHeight() - icon.getIconHeight()) / 2);
				x += icon.getIconWidth() + gap;
			}
			Font font = getFont();
			FontMetrics fm = g2.getFontMetrics(font);
			boolean twoLines = description != null && description.length() > 0;
			int y = (getHeight() - fm.getHeight() * (twoLines ? 2 : 1)) / 2 + fm.getAscent();
			Color text = isEnabled() ? getForeground() : Color.GRAY;
			String caption = getText();
			if (caption != null) {
				g2.setFont(twoLines ? font.deriveFont(Font.BOLD) : font);
				g2.setColor(text);
				g2.drawString(caption, x, y);
			}
			if (twoLines) {
				g2.setFont(font);
				g2.setColor(isEnabled() ? Color.DARK_GRAY : Color.GRAY);
				g2.drawString(description, x, y + fm.getHeight());
			}
			int ax = getWidth() - UIConstants.DPIAdjust(14);
			int ay = getHeight() / 2 - UIConstants.DPIAdjust(2);
			int aw = UIConstants.DPIAdjust(7);
			g2.setColor(text);
			g2.fillPolygon(new int[] {ax, ax + aw, ax + aw / 2}, new int[] {ay, ay, ay + aw / 2 + 1}, 3);
			g2.setColor(hasFocus() ? Color.GRAY : new Color(198, 198, 198));
			g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		} finally {
			g2.dispose();
		}
	}
}
