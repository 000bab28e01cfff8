/*
 * EButton subclass that paints a rounded shape in one fixed colour, not in state colours. When the
 * low byte of type is 64 it adds an arrow area on the right, separated by a divider line. With
 * disableEIOLAF set, the shape is skipped and only the arrow and text are drawn. Pressing shifts
 * the icon and text by one pixel unless type bit 0x10 is set.
 */
package app.cloud.account;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;

public class VipButton extends EButton {
	public VipButton(String text) {
		super(text);
	}

	/**
	 * The border colour depends only on whether the button is enabled.
	 */
	public void paintBorder(Graphics g) {
		EBeanUtilities.drawBorder(g, 0, 0, getWidth(), getHeight(),
				isEnabled() ? UIConstants.MENU_BORDER_COLOR : UIConstants.DISABLED_TEXT_COLOR);
	}

	public void paint(Graphics g) {
		EButton b = this;
		ButtonModel model = b.getModel();
		int w = b.getWidth();

		String text = b.getText();
		if (!UIConstants.disableEIOLAF) {
			int h = b.getHeight();
			// The OR makes each size odd: a width of 100 gives 99, and 101 stays 101.
			w = w - 1 | 0x1;
			h = h - 1 | 0x1;
			boolean qq = (type & 0x1000) != 0;
			boolean rollover = ((model.isRollover()) && ((type & 0x2000) == 0) && (!qq));
			UI2019 ui = UI2019.get(g, true);
			boolean defaultButton = ((b.isEnabled()) && (b.isDefaultButton())) || (b.hasFocus());
			boolean armed = ((type & 1073741824) == 0) && (model.isPressed()) && (model.isArmed());

			int arc = UIConstants.DPIAdjust(8);
			// Text that is vertically centred on a button at least twice as wide as tall gets an
			// arc equal to the height. For example, h 25 and w 81 give an arc of 25, so the ends
			// are fully round.
			if ((b.getVerticalTextPosition() == 0) && (w >= h * 2) && (text != null) && (text.length() > 0)) {
				arc = h * 1;
			}
			ui.rect(0.0F, 0.0F, w, h, arc, 0, new Color(230, 190, 100), 0.0F);
			// The arrow variant draws a white divider 15 scaled pixels from the right, running
			// from 3 scaled pixels below the top to 2 above the bottom.
			if ((byte)(this.type) == 64) {
				g.setColor(Color.white);
				int h1 = UIConstants.DPIAdjust(3);
				g.drawLine(w - UIConstants.DPIAdjust(15), h1, w - UIConstants.DPIAdjust(15), h - UIConstants.DPIAdjust(2));
			}
		}

		int menuArrowDeltaX = 0;
		if ((byte)(this.type) == 64) {
			// The arrow offset is passed to layoutCompoundLabel in the upper 16 bits of this
			// argument.
			menuArrowDeltaX = UIConstants.DPIAdjust(15) << 16;
		}
		Icon icon = b.getIcon();
		Rectangle iconR = new Rectangle(0, 0, 0, 0);
		Rectangle textR = (Rectangle) iconR.clone();

		Object text2 = EBeanUtilities.layoutCompoundLabel(b, b.getFont(), text, icon, b.getVerticalAlignment(),
				b.getHorizontalAlignment(), b.getVerticalTextPosition(), b.getHorizontalTextPosition(), menuArrowDeltaX,
				null, iconR, textR, b.getIconTextGap());
		int deltaPressXY = 0;
		// The one-pixel press shift applies to icon and text. Only the disableEIOLAF arrow branch
		// adds deltaPressXY, so the styled arrow does not move.
		if ((model.isArmed()) && (model.isPressed()) && ((this.type & 0x10) == 0)) {
			textR.x += 1;
			textR.y += 1;
			iconR.x += 1;
			iconR.y += 1;
			deltaPressXY = 1;
		}

		if ((byte)(this.type) == 64) {
			if (UIConstants.disableEIOLAF) {
				g.setColor(model.isEnabled() ? b.getForeground() : Color.gray);
				EBeanUtilities.drawArrow(g, deltaPressXY + UIConstants.DPIAdjust(9),
						deltaPressXY + (w - UIConstants.DPIAdjust(8)), UIConstants.DPIAdjust(3), 0, null);
			} else {
				int pw = UIConstants.DPIAdjust(9);
				int px = w - UIConstants.DPIAdjust(8);

				if (model.isEnabled()) {
					g.setColor(b.getForeground());
					EBeanUtilities.drawArrow(g, pw, px, UIConstants.DPIAdjust(4), 0, Color.lightGray);
				} else {
					g.setColor(Color.gray);
					EBeanUtilities.drawArrow(g, pw, px, UIConstants.DPIAdjust(3), 0, null);
				}
			}
		}

		if (text2 != null) {
			// Disabled text keeps whatever colour g was last given.
			if (model.isEnabled()) {
				g.setColor(b.getForeground());
			}
			int textOffset = 0;
			// The mnemonic is passed in the upper 16 bits, the same form ButtonPainter uses.
			int mnemonicIndex = model.getMnemonic() << 16;
			EBeanUtilities.paintText(g, null, textR.x, textR.y, b, mnemonicIndex);
		}
	}
}
