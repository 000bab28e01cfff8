/*
 * Paints a small arrow button: after the normal button painting, it draws a 5-pixel arrow pointing
 * in `direction`, centred across the button. Bit 2 of the inherited `type` centres it
 * horizontally, otherwise vertically. When disabled, a lighter copy is drawn one pixel down-right
 * under the main arrow, giving an etched look.
 */
package app.ui.widget;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;

class ArrowButton extends EButton {

	private int direction;

	final PaintOwner owner;

	/**
	 * Create Arrow Button
	 */
	public ArrowButton(PaintOwner owner, int direction) {
		super();
		this.owner = owner;
		this.direction = direction;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		int w = getWidth();
		int h = getHeight();
		if (h < 4 || w < 4) {
			return;
		}
		int type = this.type;
		Color bg = getBackground();

		int min = Math.min(h, w);
		int size = 5;
		if (size < 3) {
			size = 3;
		}
		int x = 1;
		int y = 1;

		// Midline passed to drawArrow as its cross coordinate. For example, w=20 and h=12 with bit
		// 2 clear give center 9 and y = 1 + ((12-5)>>1) = 4.
		int center = (w - 1) >> 1;
		
		if ((type & 0x20000) == 0 || model.isPressed() && model.isArmed()) {
			x--;
			y--;
		}

		if ((type & 2) != 0) {
			x += ((w - size) >> 1);
			center = (h - 1) >> 1;
		} else {
			y += ((h - size) >> 1);
		}

		g.translate(x, y);

		if (isEnabled()) {
			g.setColor(UIConstants.disableEIOLAF ? getForeground() : model.isPressed() || hasFocus()
					? Color.WHITE
					: UIConstants.C2019_TPLIST_ARROW);
		} else {
			g.setColor((type & 0x40) == 0 ? bg.brighter() : UIConstants.disableEIOLAF ? UIConstants.OBJECT_BRIGHTER_BACKCOLOR : UIConstants.C2019_DISABLED_INNER_FONT);

			g.translate(1, 1);

			EBeanUtilities.drawArrow(g, 0, center, size, direction, UIConstants.disableEIOLAF ? null : g.getColor());

			g.translate(-1, -1);

			g.setColor((type & 0x40) == 0 ? bg.darker() : UIConstants.disableEIOLAF ? UIConstants.OBJECT_DARKER_BACKCOLOR : UIConstants.C2019_DISABLED_INNER_FONT);
		}

		EBeanUtilities.drawArrow(g, 0, center, size, direction, UIConstants.disableEIOLAF ? null : g.getColor());

		// Undoes the earlier shift, so the shared Graphics returns to its original origin.
		g.translate(-x, -y);
	}
}
