/*
 * Renders one list cell as a rounded background in its state colour, with text at a fixed indent.
 * The two wrap option entries also get their icon. getListCellRendererComponent stores the value
 * and colours, and paint then reads them, so one component instance is reused for every cell.
 */
package app.fill2;

import app.strings2.CellImageKeys;
import app.text.run.FlagUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontNames;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ImageListCellRenderer extends JComponent implements ListCellRenderer {
	private Object value;
	private ImageIcon firstIcon;
	private ImageIcon secondIcon;
	private boolean highlighted = true;

	public ImageListCellRenderer(int width, int height, ImageIcon firstIcon, ImageIcon secondIcon) {
		this.firstIcon = firstIcon;
		this.secondIcon = secondIcon;
		setPreferredSize(new Dimension(width, height));
	}

	/**
	 * Focus takes precedence over selection: a focused cell gets the rollover colour even when
	 * selected, and only selected-but-unfocused cells get the selected colour. The foreground is
	 * black in all three cases.
	 */
	@Override
	public Component getListCellRendererComponent(JList jlist, Object object, int index, boolean isSelected,
			boolean cellHasFocus) {
		value = object;
		if (!isSelected && !cellHasFocus) {
			setBackground(UIConstants.WINDOW_BACKCOLOR);
			setForeground(Color.BLACK);
		} else if (cellHasFocus) {
			setBackground(UIConstants.C2019_BUTTON_ROLLOVER);
			setForeground(Color.BLACK);
		} else {
			setBackground(UIConstants.C2022_SELECTED);
			setForeground(Color.BLACK);
		}
		return this;
	}

	@Override
	public void paint(Graphics g) {
		// A composite font is built on each paint. When SheetUtils reports this component numeric,
		// the alternate font name takes the display slot.
		super.paint(g);
		FontConfig fontconfig = FontConfig.fromGraphics((Graphics2D) g);
		String schemeFont = UIConstants.FONT_SCHEME[2];
		String displayFont = (SheetUtils.isNumeric(this) ? FontNames.alternateName : schemeFont);
		CompositeFont compositefont = FontCache.createCompositeFont(schemeFont,
				UIConstants.FONT_NAME, displayFont, schemeFont, 0, UIConstants.FONT.getSize());
		CompositeFontMetrics compositefontmetrics = FontCache.getCompositeFontMetrics(compositefont);
		fontconfig.setFont(compositefont);
		int iconX = 0;
		int width = getWidth();
		int height = getHeight();
		int textStyle = 0;
		int textY = UIConstants.DPIAdjust(3);
		// The background is inset by one DPI-adjusted pixel on each side so neighbouring cells
		// keep a visible gap.
		UI2019.get(g, true).rect(UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1),
				width - UIConstants.DPIAdjust(2), height - UIConstants.DPIAdjust(2),
				UIConstants.DPIAdjust(8), 0, getBackground(), 0.0F);
		g.setColor(getForeground());
		// The value must be a non-null String: another type fails the cast here, and null fails at
		// toCharArray below.
		String text = (String) value;
		// Reference comparison: only the exact string instances in CellImageKeys.wrapOptions get an icon,
		// not equal copies.
		if (text == CellImageKeys.wrapOptions[0]) {
			iconX = UIConstants.DPIAdjust(4);
			g.drawImage(firstIcon.getImage(), iconX, (height - firstIcon.getIconHeight()) / 2,
					firstIcon.getIconWidth(), firstIcon.getIconHeight(), null);
		} else if (text == CellImageKeys.wrapOptions[1]) {
			iconX = UIConstants.DPIAdjust(4);
			g.drawImage(secondIcon.getImage(), iconX, (height - secondIcon.getIconHeight()) / 2,
					secondIcon.getIconWidth(), secondIcon.getIconHeight(), null);
		}
		// Text always starts at the same x, with or without an icon, so labels line up down the
		// list.
		int textX = UIConstants.DPIAdjust(23);
		FlagUtil.drawChars(text.toCharArray(), textX, textY, fontconfig, compositefontmetrics, null,
				(byte) 0, false, textStyle, (byte) 0, compositefont.styleFlags, 1.0F);
	}

	public void setCellSize(int i, int i_2_) {
		setSize(i, i_2_);
		repaint();
	}

	public void setHighlighted(boolean b) {
		highlighted = b;
		repaint();
	}

}
