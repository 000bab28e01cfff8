/*
 * Paints a flat button as a filled rounded shape: the constructor turns off the default fill,
 * border, focus mark and opacity, and paintComponent picks a fill from the enabled and model
 * state, draws it through UI2019, then centres the text.
 */
package app.filedialog;

import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * 实心的按钮：以背景色画出圆角的底，文字以前景色居中；按下时底色加深，鼠标移上时变浅。
 * 如云盘的“立即登录”按钮。
 */
public class PressedStyleButton extends JButton {

	private static final long serialVersionUID = 1L;

	public PressedStyleButton(String text) {
		super(text);
		setFont(UIConstants.FONT);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setOpaque(false);
		setRolloverEnabled(true);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Paints on a copy so the antialiasing hint and font set here stay out of later painting.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			ButtonModel model = getModel();
			Color fill = getBackground();
			if (!isEnabled()) {
				fill = Color.lightGray;
			} else if (model.isPressed() && model.isArmed()) {
				fill = fill.darker();
			} else if (model.isRollover()) {
				fill = fill.brighter();
			}
			UI2019.get(g2, true).rect(0, 0, getWidth(), getHeight(), UIConstants.DPIAdjust(4), 0, fill, 0);
			String text = getText();
			if (text != null && text.length() > 0) {
				g2.setFont(getFont());
				FontMetrics fm = g2.getFontMetrics();
				g2.setColor(isEnabled() ? getForeground() : Color.gray);
				int x = (getWidth() - fm.stringWidth(text)) / 2;
				// Centres the font's line height, then adds the ascent to reach the baseline:
				// height 30, line height 16, ascent 12 gives y = 7 + 12 = 19.
				int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
				g2.drawString(text, x, y);
			}
		} finally {
			g2.dispose();
		}
	}
}
