/*
 * Paints one list row: an optional number right-aligned against a left margin, an optional left
 * icon, a required right icon, and a description cut with an ellipsis to fit the remaining width.
 * setItem sets all four values and widens the margin for longer numbers. The single-value setters
 * each change one value and repaint the owning list instead of this component.
 */
package emo.page.taskpane;

import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontNames;

import app.text.run.FlagUtil;
import ui.LayoutMetrics;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPAnimationList;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;


public final class ItemCaptionCell extends JComponent {

	private String indexText;
	private ImageIcon leftIcon, rightIcon;
	private String description;
	/**
	 * Right edge of the index number and base of the icon layout; setItem only ever grows it.
	 */
	private int leftMargin = UIConstants.DPIAdjust(10);
	private ETPAnimationList list;

	public ItemCaptionCell(ETPAnimationList list) {
		this.list = list;
		setBackground(ColorUtil.panelBackground);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(UIConstants.WINDOW_FONTCOLOR);
		int sizeUnit = 12;
		FontConfig config = FontConfig.fromGraphics((Graphics2D) g);
		String lang = UIConstants.FONT_SCHEME[2];
		String country = UIConstants.FONT_NAME;
		String en = SheetUtils.isEnglish(this) ? FontNames.alternateName : lang;
		// The font is rebuilt on every paint from the UI font scheme at a DPI-scaled size 12,
		// using FontNames.alternateName when SheetUtils.isEnglish reports true.
		CompositeFont font = FontCache.getFont(lang, country, en, lang, 0, UIConstants.DPIAdjust(sizeUnit));
		CompositeFontMetrics metrics = FontCache.getFontMetrics(font);
		config.setFont(font);
		config.setTextMode((byte) 0);

		int rowPositionMode = 0;

		int cellHeight = getHeight();
		int cellWeight = getWidth();
		int indexTextWidth = 0;
		if (indexText != null) {
			indexTextWidth = metrics.stringWidth(indexText);
		}
		int descriptionWidth = 0;
		if (description != null) {
			descriptionWidth = EBeanUtilities.getTextWidth(description, font, 0, 0);
		}

		// Each slot starts one icon width plus gap after the previous one, all offset from
		// leftMargin plus the indent, so a wider margin shifts icons and text together.
		int leftIconBeginPosition = leftMargin + LayoutMetrics.indent;
		int rightIconBeginPosition = leftIconBeginPosition + LayoutMetrics.iconWidth + LayoutMetrics.gap;
		int descriptionBeginPosition = rightIconBeginPosition + LayoutMetrics.iconWidth + LayoutMetrics.gap;

		if (indexText != null) {
			// the index text ends at the left margin
			int indexTextPosition = leftMargin - indexTextWidth;
			FlagUtil.drawChars(indexText.toCharArray(), indexTextPosition, 2f, config, metrics, null, (byte) 0, false, 0, (byte) rowPositionMode,
					font.fontFlags, 1);
		}

		if (leftIcon != null) {
			// Icons are centred vertically; for example, a 16-pixel icon in a 24-pixel cell is
			// drawn at y = 4.
			g.drawImage(leftIcon.getImage(), leftIconBeginPosition, (cellHeight - leftIcon.getIconHeight()) / 2, null);
		}
		g.drawImage(rightIcon.getImage(), rightIconBeginPosition, (cellHeight - rightIcon.getIconHeight()) / 2, null);

		int descriptionRegionWidth = cellWeight - descriptionBeginPosition;

		// Finds the longest prefix that still fits with "..." appended, stopping at the first
		// prefix that does not fit; if even one character plus the ellipsis is too wide,
		// rememberCharPos stays 0 and only "..." is drawn.
		if (descriptionWidth > descriptionRegionWidth) {
			String shorten1 = "";
			int rememberCharPos = 0;
			int descriptionLength = description.length();
			String shorten2 = "...";
			for (int k = 1; k <= descriptionLength; k++) {
				shorten1 = description.substring(0, k) + shorten2;
				int shorten1width = metrics.stringWidth(shorten1);
				if (shorten1width <= descriptionRegionWidth) {
					rememberCharPos = k;
				} else {
					break;
				}
			}
			shorten1 = description.substring(0, rememberCharPos) + shorten2;
			FlagUtil.drawChars(shorten1.toCharArray(), descriptionBeginPosition, 2f, config, metrics, null, (byte) 0, false, 0,
					(byte) rowPositionMode, font.fontFlags, 1);
		} else {
			if (description != null) {
				FlagUtil.drawChars(description.toCharArray(), descriptionBeginPosition, 2f, config, metrics, null, (byte) 0, false, 0, (byte) rowPositionMode, font.fontFlags, 1);
			}
		}
	}

	public void setItem(int index, ImageIcon leftIcon, ImageIcon rightIcon, String description) {
		// An index of -1 means no number is shown. Each digit after the first adds a DPI-scaled 5
		// to the margin already stored, so 123 adds two steps.
		indexText = (index != -1) ? String.valueOf(index) : null;
		if (indexText != null) {
			int lengthnum = indexText.length();
			for (int lengthind = 1; lengthind < lengthnum; lengthind++) {
				leftMargin += UIConstants.DPIAdjust(5);
			}
		}
		this.leftIcon = leftIcon;
		this.rightIcon = rightIcon;
		this.description = description;
		repaint();
	}

	/**
	 * This setter and the three below repaint the list given to the constructor rather than this
	 * cell.
	 */
	public void setIndexText(String text) {
		indexText = text;
		list.repaint();
	}

	public void setDescription(String description) {
		this.description = description;
		list.repaint();
	}

	public void setRightIcon(ImageIcon icon) {
		rightIcon = icon;
		list.repaint();
	}

	public void setLeftIcon(ImageIcon icon) {
		leftIcon = icon;
		list.repaint();
	}

}
