package emo.ebeans;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Borders of the kit. The low byte of the type gives the style: 0 none, 1 lowered, 2 the line of
 * text fields, 3 raised, 4 a dotted focus mark, 5 a sharp dark line, 6 the line of panes; bit
 * 0x100 gives no insets, bit 0x200 an inset of 2 inside the line; values from 0xf0 up to 0xff
 * are a line of the selection colour.
 */
public class EBorder extends AbstractBorder {

	/** Empty margins. */
	public static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
	public static final EBorder LOWER_BORDER = new EBorder(1);
	public static final EBorder TEXT_BORDER = new EBorder(2);
	public static final EBorder RAISE_BORDER = new EBorder(3);
	public static final EBorder SELECT_BORDER = new EBorder(4);
	public static final EBorder SHARP_BORDER = new EBorder(5);
	public static final EBorder PANE_BORDER = new EBorder(6);

	private final int type;

	public EBorder(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	public Insets getBorderInsets(Component c, Insets in) {
		int n = (type & 0x100) != 0 ? 0 : (type & 0xff) == 0 ? 0 : (type & 0x200) != 0 ? 3 : 1;
		in.set(n, n, n, n);
		return in;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		int style = type & 0xff;
		Color old = g.getColor();
		if (style >= 0xf0) {
			g.setColor(UIConstants.C2019_SELECTED != null ? UIConstants.C2019_SELECTED : Color.BLUE);
			g.drawRect(x, y, w - 1, h - 1);
		} else {
			switch (style) {
				case 1:
				case 3: {
					Color dark = Color.GRAY, light = Color.WHITE;
					g.setColor(style == 1 ? dark : light);
					g.drawLine(x, y, x + w - 1, y);
					g.drawLine(x, y, x, y + h - 1);
					g.setColor(style == 1 ? light : dark);
					g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
					g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
					break;
				}
				case 2:
				case 6: {
					boolean focus = c != null && c.hasFocus();
					Color line = focus ? UIConstants.C2019_SELECTED : UIConstants.C2019_GENERAL_BORDER;
					g.setColor(line != null ? line : Color.GRAY);
					g.drawRect(x, y, w - 1, h - 1);
					break;
				}
				case 4: {
					Graphics2D g2 = (Graphics2D) g.create();
					g2.setColor(old != null ? old : Color.BLACK);
					g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {1, 1}, 0));
					g2.drawRect(x, y, w - 1, h - 1);
					g2.dispose();
					break;
				}
				case 5:
					g.setColor(Color.DARK_GRAY);
					g.drawRect(x, y, w - 1, h - 1);
					break;
				default:
					break;
			}
		}
		g.setColor(old);
	}
}
