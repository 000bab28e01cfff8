/*
 * Read-only, borderless text field that shows a backslash-separated path shortened to fit its
 * width, with "..." in place of leading folders. The full path is kept in text, and the shortened
 * form is computed on paint and pushed to the field only once after each setText.
 */
package emo.file.ole;

import emo.ebeans.ETextField;

import ui.LayoutMetrics;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

class PathTruncatingLabel extends ETextField {
	private String text;

	/**
	 * 显示宽度
	 */
	private int maxWidth;

	private boolean textPending;

	/**
	 * Creates a new instance of PathTruncatingLabel
	 */
	public PathTruncatingLabel(final ChangeIconDialog dialog, String title, int width) {
		super(title, width);
		this.setEditable(false);
		this.setOpaque(false);
		this.setBorder(null);
		this.setFocusable(false);
		this.text = title;
		// The usable width excludes the layout inset.
		maxWidth = width - LayoutMetrics.INSET;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// 判断，若大于最大宽度，则除去最左端文件夹名字，
		// 并插入“...”，直到小于最大宽度为止
		Graphics2D g2 = (Graphics2D) super.getGraphics();
		Font f = g2.getFont();
		FontRenderContext frc = g2.getFontRenderContext();
		String tempString = "";
		if (text == null)
			text = "";
		double sWidth = f.getStringBounds(text, frc).getWidth();
		if (sWidth <= maxWidth) {
			tempString = text;
		} else {
			// Example: a too-wide C:\a\b\f.doc becomes C:\...\b\f.doc, then C:\...\f.doc; a
			// leading quote keeps four characters instead of three.
			String restString = text.substring(text
					.indexOf("\\") + 1);

			String preStr = null;
			while (sWidth > maxWidth) {
				if (preStr == null) {
					if (text.startsWith("\"")) {
						preStr = text.substring(0, 4) + "...\\";
					} else {
						preStr = text.substring(0, 3) + "...\\";
					}
				}

				int index = restString.indexOf("\\");
				// With no folder left, the prefix's trailing backslash goes first, then characters
				// are dropped one at a time from the front.
				if (index == -1) {
					if (preStr.endsWith("\\")) {
						preStr = preStr.substring(0, preStr.length() - 1);
					} else
						restString = restString.substring(1);
				} else
					restString = restString.substring(index + 1);
				tempString = preStr + restString;
				sWidth = f.getStringBounds(tempString, frc).getWidth();
			}
		}
		if (textPending) {
			// Calling super.setText bypasses this class's setText, so the stored full path is
			// kept.
			super.setText(tempString);
			textPending = false;
		}
	}

	public void setText(String text) {
		this.text = text;
		textPending = true;
		super.setText(text);
	}

}
