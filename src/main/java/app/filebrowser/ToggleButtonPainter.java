/*
 * Paints a TypeToggleButton in three layers. The whole button is first filled with the rollover
 * colour when selected, pressed or rolled over. The icon is then drawn 4 DPI-scaled units from the
 * left and centred vertically. The text is wrapped and drawn 10 units to the right of the icon in
 * the foreground colour, or in the disabled colour when the button is disabled.
 */
package app.filebrowser;

import emo.ebeans.EDialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EToggleButton;
import emo.ebeans.UIConstants;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalToggleButtonUI;

public class ToggleButtonPainter extends MetalToggleButtonUI {
	final TypeToggleButton toggle;
	private EDialog dialog;
	
	public ToggleButtonPainter(TypeToggleButton toggle, EDialog dialog) {
		this.toggle = toggle;
		this.dialog = dialog;
	}
	
	@Override
	public void paint(Graphics g, JComponent comp) {
		EToggleButton c = (EToggleButton) comp;
		String text = c.getText();
		// Empty text is treated like no text, so no wrapping or painting happens for it.
		if (text != null && text.length() == 0) {
			text = null;
		}
		Icon icon = c.getIcon();
		boolean decline = false;
		ButtonModel bm = c.getModel();
		int align = 0;

		// With align fixed at 0, halign and valign are both 0, so the offsets below start from the
		// left and top edges.
		int halign = align & 0xf;
		int valign = (align >> 4) & 0xf;

		int wd = c.getWidth();
		int ht = c.getHeight();
		int oh = ht;
		int iconGap = 0;
		int invalidRect = 0;
		int iw = 0;
		int ih = 0;
		int sx = 0;
		int sy = 0;
		int widths = 0;
		g.setFont(c.getFont());
		int gap = 0;
		int gapX = 0;
		
		if (bm.isSelected()) {
			g.setColor(UIConstants.C2019_BUTTON_ROLLOVER);
			g.fillRect(0,0, wd, ht);
		}
		else if (bm.isPressed()) {
			g.setColor(UIConstants.C2019_BUTTON_ROLLOVER);
			g.fillRect(0,0, wd, ht);
		} else if (c.isRollover()) {
			g.setColor(UIConstants.C2019_BUTTON_ROLLOVER);
			g.fillRect(0,0, wd, ht);
		}
		
		if (icon != null) {
			iw = icon.getIconWidth();
			ih = icon.getIconHeight();
			if (text != null) {
				gap = 1;
			}
		}

		Font font = g.getFont();
		int line = 0;
		Object[] lines = null;
		int fh = 0;
		if (text != null) {
			fh = EBeanUtilities.getFontHeight(font, 0) + 1;

			int textWidth = wd - (decline ? iw + gapX : 0);
			if (textWidth == 0) {
				textWidth = 1;
			}
			// Since decline is false, the icon height plus gap is taken from the height before
			// dividing: 49 - (32 + 1) = 16, and with a line height of 16 that gives 1 row. If no
			// row fits but the full height holds one line, one row is used at full height.
			int rows = (ht - (decline ? 0 : ih + gap)) / fh;
			if (rows <= 0 && oh >= fh) {
				rows = 1;
				ht = oh;
				valign = 0;
			}
			// 折行
			lines = (Object[]) EBeanUtilities.changeText(text.toCharArray(),
					font, text.length(), (textWidth << 16) | rows,
					0);

			// Trailing null entries from changeText are dropped, so line counts only the filled
			// rows.
			for (line = lines.length; line > 0; line--) {
				if (lines[line - 1] != null) {
					break;
				}
			}
			
			if (line == 1) {
				EBeanUtilities.getTextWidth(lines[0],
						font, 0, 768);
			}
		}

		int y = line * fh;
		int by = valign + (ht - ih) / 2;
		// The icon and the text block are each centred vertically by halving the height left over.
		y = valign + (ht - y) / 2;
		int bw = 0;
		// 图标离左边框的距离
		int bx = halign + UIConstants.DPIAdjust(4);
		int bh = 0;
		// 文本位于图标右侧
		int tx = bx + iw + (halign + UIConstants.DPIAdjust(10));
		if (icon != null) {
			paintIcon(g, c, new Rectangle(bx, by, iw, ih));
		}
		if (text != null) {
			if (!bm.isEnabled()) {
				g.setColor(getDisabledTextColor());
			} else {
				g.setColor(c.getForeground());
			}
			// The text block is shifted down one pixel before the lines are drawn.
			y = y + 1;
			for (int i = 0; i < line; i++) {
				EBeanUtilities.paintText(g, (char[]) lines[i], tx,
					y, font, 768);
				y += fh;
			}
		}
		
	}

}
