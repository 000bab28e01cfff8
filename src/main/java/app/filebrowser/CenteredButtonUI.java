/*
 * Paints an EButton with its icon at the left edge, vertically centred, and its text in white to
 * the right of the icon, wrapped into as many lines as fit the height. The text block is centred
 * vertically as a whole, and each line starts at the icon width plus a DPI-scaled gap of 10.
 */
package app.filebrowser;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class CenteredButtonUI extends BasicButtonUI {
	final HomeTabPanel owner;

	public CenteredButtonUI(HomeTabPanel owner) {
		this.owner = owner;
	}

	int centered;

	public void paint(Graphics g, JComponent comp) {
		EButton btn = (EButton) comp;
		String text = btn.getText();

		Icon icon = btn.getIcon();
		// 非0时图标在文本左侧，文本不居中
		int iconBeside = 1;
		g.setColor(Color.WHITE);
		Font font = g.getFont();
		int line = 0;
		Object[] lines = null;
		int py = 0;
		int x = 0;
		int top = 0;
		int ow = btn.getWidth();
		int ht = btn.getHeight();
		int oh = ht;
		int bw = 0;
		int bh = 0;
		int iw = 0;
		int ih = 0;
		int gapX = 0;
		int len = 0;
		int wd = 0;
		g.setFont(comp.getFont());
		int gap = 0;
		int iconGap = UIConstants.DPIAdjust(10);
		if (icon != null) {
			iw = icon.getIconWidth();
			ih = icon.getIconHeight() - 3;
			if (text != null) {
				gap = 1;
			}
		}

		if (text != null) {
			py = EBeanUtilities.getFontHeight(font, 0) + 1;

			// Wrapping width is the button width minus the icon and its gap; 0 is raised to 1.
			wd = ow - (iconBeside != 0 ? iw + iconGap : 0);
			if (wd == 0) {
				wd = 1;
			}
			// Rows that fit are the height divided by the line height; a height of 40 with a line
			// height of 17 gives 2 rows.
			line = (ht - (iconBeside != 0 ? 0 : ih + gap)) / py;
			if (line <= 0) {
				if (icon == null) {
					if (oh >= py) {
						line = 1;
						ht = oh;
						top = 0;
					}
				}
			}
			// changeText receives the width in the upper 16 bits and the row count in the lower
			// bits; the loop below drops trailing null entries to count the lines actually filled.
			lines = (Object[]) EBeanUtilities.changeText(text.toCharArray(), font, text.length(),
					(wd << 16) | line, 0);

			for (line = lines.length; line > 0; line--) {
				if (lines[line - 1] != null) {
					break;
				}
			}
			
			if (line == 1)
				wd = EBeanUtilities.getTextWidth(lines[0], font, 0, 768);
		}

		// Text block height is lines times line height; both the icon and the text block are
		// centred by halving the leftover height, e.g. (40 - 34) / 2 = 3.
		int y = line * py;
		int by = top + (ht - ih) / 2;
		y = top + (ht - y) / 2;
		int bx = x;
		int tx = bx + iw + iconGap;

		if (icon != null) {
			paintIcon(g, btn, new Rectangle(bx, by, iw, ih));
		}

		if (text != null) {
			by = y;

			for (int i = 0; i < line; i++) {
				char[] strLine = (char[]) lines[i];
				bx = tx;

				if (line != 1 && iconBeside == 0) {
					int textWidth = EBeanUtilities.getTextWidth(strLine, font, 0, 768);
					if (iconBeside == 0) {
						bx += (wd - textWidth) >> 1;
					}
				}
				// Lines are drawn with AppStyles.buttonFont, while the wrapping above used the
				// graphics font's metrics.
				font = AppStyles.buttonFont;
				
				g.setColor(Color.WHITE);
				EBeanUtilities.paintText(g, strLine, bx, by, font, 768);
				by += py;
			}
		}

	}

}
