/*
 * Swing UI delegate that paints an EButton as a rounded shape, then lays out and draws its icon
 * and text. The fill colour follows the button's enabled, pressed, rollover and focus state, and
 * some of those states can be switched off by bits in the button's type field.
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
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

class ButtonPainter extends BasicButtonUI {
	public void paint(Graphics g, JComponent c) {
		EButton b = (EButton) c;
		int type = b.type;
		ButtonModel model = b.getModel();
		int w = c.getWidth();
		int h = c.getHeight();
		UI2019 ui = UI2019.get(g, true);
		boolean qq = (type & 0x1000) != 0;
		// Rollover is ignored when either of the two type bits tested here is set, so hovering
		// leaves the normal colour.
		boolean rollover = (!qq) && (model.isRollover()) && ((type & 0x2000) == 0);
		boolean enabled = b.isEnabled();
		// A set 1073741824 type bit keeps a pressed button from using the pressed colour.
		boolean armed = ((type & 1073741824) == 0) && (model.isPressed()) && (model.isArmed());

		// Enabled buttons pick from the D colour set, where pressed wins over rollover or focus;
		// disabled buttons only separate rollover or focus from normal.
		Color BorderColor = enabled ? armed ? UIConstants.C2019_BUTTON_D_PRESSED
				: (rollover || b.hasFocus()) ? UIConstants.C2019_BUTTON_D_ROLLOVER : UIConstants.C2019_BUTTON_D_NORMAL
				: (rollover || b.hasFocus()) ? UIConstants.C2019_BUTTON_ROLLOVER : UIConstants.C2019_BUTTON_NORMAL;

		int arc = UIConstants.DPIAdjust(40);

		ui.rect(0.0F, 0.0F, w - 1, h, arc, 0, BorderColor, 0.0F);

		String text = b.getText();
		Icon icon = b.getIcon();
		int menuArrowDeltaX = 0;

		Rectangle iconR = new Rectangle(0, 0, 0, 0);
		Rectangle textR = (Rectangle) iconR.clone();

		EBeanUtilities.layoutCompoundLabel(b, b.getFont(), text, icon, b.getVerticalAlignment(),
				b.getHorizontalAlignment(), b.getVerticalTextPosition(), b.getHorizontalTextPosition(), menuArrowDeltaX,
				null, iconR, textR, b.getIconTextGap());

		if (icon != null) {
			paintIcon(g, c, iconR);
		}
		g.setColor(b.getForeground());
		int mnemonicIndex = 0;
		// The mnemonic is passed shifted into the upper 16 bits, with the lower 16 bits left zero.
		mnemonicIndex = model.getMnemonic() << 16;
		EBeanUtilities.paintText(g, null, textR.x, textR.y, b, mnemonicIndex);
	}
}
