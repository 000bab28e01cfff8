/*
 * A button that paints its own text after the inherited painting, shifted right by an offset and
 * centered vertically using font ascent and descent.
 */
package app.sheet.input;

import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TextButton extends EButton {
	private int width, height;
	private int offset;
	private String text;
	private FontMetrics metrics;

	public TextButton(final int w, final int h, final String str) {
		this.width = w;
		this.height = h;
		this.text = str;
		this.offset = 0;
		this.metrics = this.getFontMetrics(UIConstants.FONT);
		this.setPreferredSize(new Dimension(this.width, this.height));
		this.setFocusable(false);
		this.type = 1024;
	}

	@Override
	public void paintComponent(final Graphics g) {
		super.paintComponent(g);
		// (height + ascent - descent) / 2 centers the glyphs; height 24, ascent 12 and descent 4
		// give a baseline of 16.
		final int baseline = (this.getHeight() + this.metrics.getAscent()
				- this.metrics.getDescent())
				/ 2;
		g.drawString(this.text, this.offset + 1, baseline);
	}

	/**
	 * setOffset and setText both repaint, so a change shows without any further call.
	 */
	protected void setOffset(final int offset) {
		this.offset = offset;
		this.repaint();
	}

	@Override
	public void setText(final String s) {
		this.text = s;
		this.repaint();
	}
}
