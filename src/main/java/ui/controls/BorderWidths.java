package ui.controls;

import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Shape;

/**
 * Sizes and painting of the small arrows of the spinner buttons.
 */
public final class BorderWidths {

	private BorderWidths() {
	}

	/** Side of the square an arrow icon is built round. */
	public static final int iconSize = UIConstants.DPIAdjust(9);
	/** Width of an up or down arrow (the height of a left or right one). */
	public static final int arrowWidth = UIConstants.DPIAdjust(7);
	/** Height of an up or down arrow (the width of a left or right one). */
	public static final int arrowHeight = UIConstants.DPIAdjust(4);

	/**
	 * Paints a filled arrow whose box has its top left corner at ax, ay, kept inside the icon of
	 * width by height at x, y.
	 * @param direction 0 up, 1 down, 2 left, 3 right
	 * @param disabled whether the arrow is painted in the disabled colour
	 */
	public static void paintArrow(Graphics g, int width, int height, int direction, int ax, int ay, int x, int y,
			boolean disabled) {
		Shape clip = g.getClip();
		Color color = g.getColor();
		g.clipRect(x, y, width, height);
		Color text = UIConstants.WINDOW_FONTCOLOR != null ? UIConstants.WINDOW_FONTCOLOR : Color.black;
		Color gray = UIConstants.DISABLED_TEXT_COLOR != null ? UIConstants.DISABLED_TEXT_COLOR : Color.gray;
		g.setColor(disabled ? gray : text);
		Polygon p = new Polygon();
		switch (direction) {
			case 0:
				p.addPoint(ax, ay + arrowHeight);
				p.addPoint(ax + arrowWidth, ay + arrowHeight);
				p.addPoint(ax + arrowWidth / 2, ay);
				break;
			case 1:
				p.addPoint(ax, ay);
				p.addPoint(ax + arrowWidth, ay);
				p.addPoint(ax + arrowWidth / 2, ay + arrowHeight);
				break;
			case 2:
				p.addPoint(ax + arrowHeight, ay);
				p.addPoint(ax + arrowHeight, ay + arrowWidth);
				p.addPoint(ax, ay + arrowWidth / 2);
				break;
			default:
				p.addPoint(ax, ay);
				p.addPoint(ax, ay + arrowWidth);
				p.addPoint(ax + arrowHeight, ay + arrowWidth / 2);
				break;
		}
		g.fillPolygon(p);
		g.setColor(color);
		g.setClip(clip);
	}
}
