/*
 * Renders list cells that show a label and, after it, either a picture or sample text drawn in a
 * given composite font, on a rounded background with a selection mark.
 * getListCellRendererComponent reads the cell value into the text, picture and font fields, and
 * paint then draws the background, calls paintContent for the picture or sample, and finally draws
 * the label. An Object[] value carries the label, then either a Paragraph or a sample string, then
 * an optional font, while a String value is either the label or, for a right-aligned renderer, the
 * sample.
 */
package app.dialog.numbering;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import app.text.run.FillStyle;
import app.text.run.FlagUtil;

import doc.paragraph.Paragraph;

import ui.CurveFlags;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class PinyinCellRenderer extends ELabel implements ListCellRenderer {

	private String primaryText;

	private String secondaryText;

	private String picturePath;

	private boolean marked;

	private FillStyle textLayout;

	private CompositeFontMetrics itemFont;

	/**
	 * At 0 the ELabel paints the label and the sample starts after the label; any other value
	 * right-aligns the label and places the sample from the right edge.
	 */
	private byte alignment = 0;

	/**
	 * Measures the label so the picture or sample can be placed after it; only the no-argument
	 * constructor sets it.
	 */
	private CompositeFontMetrics defaultFont;

	private boolean rightAlign;

	private boolean selected;

	private boolean focused;

	public PinyinCellRenderer() {
		defaultFont = FontCache.getCompositeMetrics(UIConstants.FONT);
	}

	public PinyinCellRenderer(boolean rightAlign) {
		this.rightAlign = rightAlign;
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		// paint draws the selection dot when either of these flags is set.
		selected = cellHasFocus;
		focused = isSelected;

		primaryText = "";
		secondaryText = "";
		picturePath = "";

		Font font = list.getFont();
		if (value != null) {
			if (value instanceof Object[]) {
				Object[] array = (Object[]) value;
				// If the first string contains "\r", the text before it is the label and array[1]
				// is a Paragraph giving the picture path, the sample text and the auto-picture
				// flag; otherwise array[1] is the sample string.
				int idx = ((String) array[0]).indexOf("\r");
				if (idx > -1) {
					primaryText = ((String) array[0]).substring(0, idx);
					Paragraph p = (Paragraph) array[1];
					picturePath = p.getPicturePath();
					secondaryText = String.valueOf(p.getText());
					marked = p.isAutoPicture();
				} else {
					primaryText = (String) array[0];
					secondaryText = (String) array[1];
				}

				textLayout = new FillStyle();
				// A null font slot falls back to the standard UI font.
				if (array[2] != null) {
					itemFont = FontCache
							.getCompositeFontMetrics((CompositeFont) array[2]);
				} else {
					itemFont = FontCache.getCompositeMetrics(UIConstants.FONT);
				}
			} else if (value instanceof String) {
				// A right-aligned renderer treats a plain string as sample text in the list's font
				// and leaves the label empty.
				if (rightAlign) {
					secondaryText = (String) value;
					textLayout = new FillStyle();
					itemFont = FontCache.getCompositeMetrics(font);
				} else {
					primaryText = (String) value;
				}
			}
		}

		setFont(font);
		// With rightAlign the label text is not replaced, so only the sample is drawn.
		if (!rightAlign) {
			setText(primaryText);
		}

		return this;
	}

	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		UI2019 ui = UI2019.get(g, true);
		// The background is a rounded rectangle with a DPI-adjusted radius of 8.
		ui.rect(0, 0, w, h, UIConstants.DPIAdjust(8), 0, getBackground(), 0.0f);
		if (this.selected || this.focused) {
			ui.dot(0, 0, w, h, UIConstants.DPIAdjust(8), UIConstants.C2019_SELECTED);
		}
		g.setColor(getForeground());
		paintContent(g, w, h);
		if (alignment == 0) {
			super.paint(g);
		} else {
			if (this.primaryText != null) {
				Font f = g.getFont();
				int wid = EBeanUtilities.getTextWidth(this.primaryText, f, w - 3, 0);
				EBeanUtilities.paintText(g, null, w - (char) wid - UIConstants.DPIAdjust(3),
						UIConstants.DPIAdjust(4), f, 768);
			}
		}
	}

	private void paintContent(Graphics g, int width, int height) {

		if (picturePath != null && picturePath.length() > 0) {

			BufferedImage image = AlignParams.loadPicture(picturePath,
					12, marked);
			if (image != null) {
				int num = defaultFont.stringWidth(primaryText);
				// The picture is centred vertically, 2 DPI-adjusted pixels lower, and placed one
				// gap after the label (more when right-aligned).
				int y = UIConstants.DPIAdjust(2) + (height - image.getHeight()) / 2;
				if (alignment == 0) {
					num = num + CurveFlags.GAP;
				} else {
					num = num + CurveFlags.GAP + CurveFlags.TEXT_OFFSET;
				}
				g.drawImage(image, num, y, null);
				// A loaded picture replaces the sample text; if it fails to load, the sample is
				// drawn instead.
				return;
			}
		}

		if (secondaryText != null && secondaryText.length() > 0
				&& itemFont != null) {

			Font defaultFont = g.getFont();

			int drawOrigin = 0;

			// With no label the sample starts at x 0, otherwise one gap after the label's width.
			if (primaryText.length() > 0) {
				drawOrigin = this.defaultFont.stringWidth(primaryText)
						+ CurveFlags.GAP;
			}

			FontConfig renderConfig = FontConfig.fromGraphics((Graphics2D) g);
			CompositeFont style = (CompositeFont) itemFont.getFont();
			renderConfig.applyFont(style, textLayout);

			int drawX;
			if (alignment == 0) {
				drawX = drawOrigin;
			} else {
				drawX = width - drawOrigin - CurveFlags.TEXT_OFFSET;
			}

			FlagUtil.drawChars(secondaryText.toCharArray(),
					drawX + 2, 0, renderConfig, itemFont, null, (byte) 0,
					false, 0, alignment, style.styleFlags, 1.0f, true);

			// Restores the font that was active before the sample was drawn, then frees the render
			// config.
			g.setFont(defaultFont);

			renderConfig.dispose();
		}
	}

	/**
	 * Drops the cached fonts and layout; the renderer needs a new getListCellRendererComponent
	 * call before painting again.
	 */
	public void release() {
		textLayout = null;
		defaultFont = null;
		itemFont = null;
	}
}
