package emo.ebeans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A square of a colour (or an icon drawn at the size), as a colour entry of a menu shows it.
 */
public class ColorIcon implements Icon {

	/** The colour shown; null shows the icon, or nothing. */
	public Color color;

	private final int size;
	private Icon icon;
	private boolean border;
	private byte style;

	public ColorIcon(Color color, int size) {
		this(color, size, true, (byte) 0);
	}

	/**
	 * @param border whether a grey frame goes round the colour
	 * @param style 1 draws it round
	 */
	public ColorIcon(Color color, int size, boolean border, byte style) {
		this.color = color;
		this.size = size;
		this.border = border;
		this.style = style;
	}

	public ColorIcon(Icon icon, int size) {
		this((Color) null, size);
		this.icon = icon;
	}

	public int getIconWidth() {
		return size;
	}

	public int getIconHeight() {
		return size;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (color != null) {
			g.setColor(color);
			if (style == 1) {
				g.fillOval(x, y, size, size);
			} else {
				g.fillRect(x, y, size, size);
			}
			if (border) {
				g.setColor(Color.GRAY);
				if (style == 1) {
					g.drawOval(x, y, size - 1, size - 1);
				} else {
					g.drawRect(x, y, size - 1, size - 1);
				}
			}
		} else if (icon != null) {
			EBeanUtilities.paintIcon(g, icon, x, y, size, size);
		}
	}
}
