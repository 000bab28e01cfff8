/*
 * Paints the panel and its children, then draws a three-tone soft shadow around each marker in the
 * current dialog's pendingObjects list. It reads JalsaLioTextDialog.current directly, so a dialog
 * must be current whenever this panel paints. Each entry must be a CommentMarker whose bounds are
 * in this panel's coordinates.
 */
package app.comment2;

import emo.ebeans.EPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public class SideBarPanel extends EPanel {
	/**
	 * Dark to light: the darkest lines touch the marker's edge and the lightest lie farthest out.
	 */
	private Color shadowColor1 = new Color(0x84, 0x84, 0x84);

	private Color shadowColor2 = new Color(0xbc, 0xbc, 0xbc);

	private Color shadowColor3 = new Color(0xd8, 0xd8, 0xd8);

	SideBarPanel(LayoutManager lay) {
		super(lay);
	}

	public void paint(Graphics g) {
		// Children are painted first so the shadows lie over them instead of being covered.
		super.paint(g);
		// draw a shadow around each marker

		if (JalsaLioTextDialog.current.pendingObjects != null) {
			int size = JalsaLioTextDialog.current.pendingObjects.size();
			if (size > 0) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_RENDERING,
						RenderingHints.VALUE_RENDER_QUALITY);

				Color saveColor = g2.getColor();
				for (int indx = 0; indx < size; indx++) {
					Rectangle r = ((CommentMarker) JalsaLioTextDialog.current.pendingObjects
							.get(indx)).getBounds();
					// Right and bottom edges get dark, mid and light lines at offsets 0, 1 and 2
					// past the edge, while top and left get one light line a pixel outside, so the
					// shadow falls down and right. Example: bounds (10, 20, 50, 50) give x21 = 60
					// and y21 = 70, and the dark right line runs from (60, 22) to (60, 68).
					int x11 = r.x;
					int y11 = r.y;
					int x21 = x11 + r.width;
					int y21 = y11 + r.height;

					g2.setColor(shadowColor1);
					g2.drawLine(x21, y11 + 2, x21, y21 - 2);
					g2.drawLine(x11 + 2, y21, x21 - 2, y21);
					g2.drawArc(x21 - 1, y11 + 1, 3, 3, 0, 90);
					g2.drawArc(x21 - 3, y21 - 3, 3, 3, 270, 90);

					g2.setColor(shadowColor2);
					g2.drawLine(x11 + 1, y21, x11 + 1, y21);
					g2.drawLine(x21 + 1, y11 + 2, x21 + 1, y21 - 2);
					g2.drawLine(x11 + 2, y21 + 1, x21 - 2, y21 + 1);
					g2.drawArc(x21 - 2, y11, 3, 3, 0, 90);
					g2.drawArc(x21 - 2, y21 - 2, 3, 3, 0, -90);

					g2.setColor(shadowColor3);
					g2.drawLine(x11, y21, x11, y21);
					g2.drawLine(x11 + 2, y11 - 1, x21 - 2, y11 - 1);
					g2.drawLine(x11 - 1, y11 + 2, x11 - 1, y21 - 2);
					g2.drawLine(x21 + 2, y11 + 2, x21 + 2, y21 - 2);
					g2.drawLine(x11 + 2, y21 + 2, x21 - 2, y21 + 2);
					// The arcs round each corner to match the marker's rounded cells, using the
					// same colour ranks as the adjoining lines.
					g2.drawArc(x11 - 1, y11 - 1, 6, 6, 90, 90);
					g2.drawArc(x11 - 1, y21 - 6, 8, 8, 180, 90);
					g2.drawArc(x21 - 3, y11 - 1, 5, 5, 0, 90);
					g2.drawArc(x21 - 3, y21 - 3, 5, 5, 0, -90);
				}
				g2.setColor(saveColor);
			}
		}
	}
}
