/*
 * Paints list rows in one of three ways, chosen by the bits of mode: an image preview when mode is
 * exactly 9, rounded highlight shapes for bits 0x20 and 0x40, and a fixed-size row layout for bit
 * 2. In that layout, bit 4 paints each font name in its own font. setPreview sets mode, the icon
 * and the font cache, and getPreferredSize and paint then read mode. The upper 16 bits hold a
 * separator row whose preceding row gets a double bottom line.
 */
package app.menu.list;

import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageScaler;

import app.imagecache.ImageCache;
import app.shape.connector.IconStyles;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EListCellRenderer;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.Icon;

/**
 * 列表项渲染器，支持图片预览和字体预览。
 */

public class ItemCellRenderer extends EListCellRenderer {

	private static EBorder sharedBorder;

	/** 预览模式下的首选尺寸。 */
	private static Dimension sharedSize;

	/**
	 * Fonts keyed by name, created only in font mode and dropped when that mode is left, so each
	 * font is built once while the list shows.
	 */
	private HashMap fontCache;

	@Override
	public void setPreview(Icon icon, boolean useFonts, int separatorIndex) {
		// The shared size is created once, DPI-adjusted, and used by every instance in fixed-size
		// mode.
		if (sharedSize == null)
			sharedSize = new Dimension(UIConstants.DPIAdjust(255),
					UIConstants.DPIAdjust(22));

		// Both values set bits 2 and 8, and 14 adds bit 4 for font previews; the separator index
		// goes above bit 16. Example: fonts with separator 3 give 14 | 196608 = 196622. A
		// separator of 0 matches no non-negative row in paint.
		mode = (useFonts ? 14 : 10) | (separatorIndex << 16);
		if (useFonts) {
			if (fontCache == null)
				fontCache = new HashMap();
		} else {
			setFont(UIConstants.FONT);
			if (fontCache != null) {
				fontCache.clear();
				fontCache = null;
			}
		}
		setIcon(icon);
	}

	@Override
	public Dimension getPreferredSize() {

		// Bit 2, set by every setPreview call, switches to the shared fixed size.
		return (mode & 2) != 0 ? sharedSize : super
				.getPreferredSize();
	}

	@Override
	public void paint(Graphics g) {

		if (mode == 9) {
			int w = getWidth();
			Icon icon = getIcon();
			int icWidth = UIConstants.DPIAdjust(25);
			// The icon is centred in a DPI-adjusted 25-pixel column, and the text or image starts
			// right after it.
			if (icon != null) {
				icon.paintIcon(this, g, (icWidth - icon.getIconWidth()) / 2, Math.max(UIConstants.DPIAdjust(2), (UIConstants.DPIAdjust(26) - icon.getIconHeight()) / 2));
			}
			// n is the number of text lines that fit, using font height plus one per line; it is
			// passed to the text painter as -n.
			int n = (getHeight() - 6) / (EBeanUtilities.getFontHeight(UIConstants.FONT, 0) + 1);
			g.setColor(getForeground());
			if (value instanceof String)
				EBeanUtilities.paintText(g, (String) value, icWidth, 3,
						UIConstants.FONT, w - UIConstants.DPIAdjust(35),
						0, -n, 0, 1024);
			else if (value instanceof Object[]) {
				Graphics2D g2d = (Graphics2D) g;
				int scrWidth = w - UIConstants.DPIAdjust(35);
				int iconHeight = getHeight() - 6;
				int iw = 0, ih = 0;
				Object[] values = (Object[]) value;
				String type = null;
				int[] custom = null;
				BufferedImage image = null;
				BufferedImage tempImage = null;
				int key = -1;
				// Two values hold a source image and a cache key; three hold a type string, an int
				// array whose entries 3 and 4 give the full size, and a cache key.
				if (values.length == 2) {
					key = (Integer) values[1];
					image = ImageCache.getInstance().getImageByKey(key);
					tempImage = (BufferedImage) values[0];
					iw = tempImage.getWidth(null);
					ih = tempImage.getHeight(null);
				} else if (values.length == 3) {
					type = (String) values[0];
					custom = (int[]) values[1];
					key = (Integer) values[2];
					image = ImageCache.getInstance().getImageByKey(key);
					iw = custom[3];
					ih = custom[4];
				}
				// A cached image is reused if the full-size image already fits the area, or if the
				// cached one fills one dimension without exceeding the other; otherwise it is
				// evicted and rebuilt below.
				if (image != null) {
					int tw = image.getWidth(null);
					int th = image.getHeight(null);
					if ((iw <= scrWidth && ih <= iconHeight)
							|| ((tw == scrWidth || th == iconHeight)
									&& tw <= scrWidth && th <= iconHeight)) {
						int ix = icWidth + (scrWidth - tw) / 2;
						int iy = (iconHeight - th) / 2 + 3;
						Color oldColor = g2d.getColor();
						Stroke oldStroke = g2d.getStroke();
						g2d.setColor(UIConstants.MENU_BORDER_COLOR);
						g2d.setStroke(IconStyles.thickStroke);
						g2d.drawRect(ix - 1, iy - 1, tw + 2, th + 2);
						g2d.setColor(oldColor);
						g2d.setStroke(oldStroke);
						g2d.drawImage(image, ix, iy, tw, th, null);

						return;
					} else {
						ImageCache.getInstance().removeImageByKey(key);
					}
				}
				if (values.length == 2)
					image = tempImage;
				// Aspect fit by comparing integer ratios. Example: a 600 by 200 image in a 220 by
				// 100 area gives 3 >= 2 and 600 > 220, so the height becomes 220*200/600 = 73 and
				// the width 220.
				int drawwidth = iw;
				int drawheight = ih;
				if (drawwidth / drawheight >= scrWidth / iconHeight) {
					if (drawwidth > scrWidth) {
						drawheight = (scrWidth * drawheight) / drawwidth;
						drawwidth = scrWidth;
					}
				} else {
					if (drawheight > iconHeight) {
						drawwidth = (drawwidth * iconHeight) / drawheight;
						drawheight = iconHeight;
					}
				}

				int ix = icWidth + (scrWidth - drawwidth) / 2;
				int iy = (iconHeight - drawheight) / 2 + 3;
				BufferedImage cacheImage;
				if(custom != null) {
					cacheImage = CachedImageLoader.createImageFromKey(type, drawwidth, drawheight, 
						custom);
				} else {
					cacheImage = ImageScaler.scaleImage(image, drawwidth, drawheight);
				}
				// The scaled result is stored under the same key, so the next paint of this row
				// can take the cached branch.
				ImageCache.getInstance().putImageByKey(key, cacheImage, false);
				Color oldColor = g2d.getColor();
				Stroke oldStroke = g2d.getStroke();
				g2d.setColor(UIConstants.MENU_BORDER_COLOR);
				g2d.setStroke(IconStyles.thickStroke);
				g2d.drawRect(ix - 1, iy - 1, drawwidth + 2, drawheight + 2);
				g2d.setColor(oldColor);
				g2d.setStroke(oldStroke);
				g2d.drawImage(cacheImage, ix, iy, drawwidth, drawheight, null);
			}
			return;
		} else if ((mode & 0x60) != 0) {
			// Highlights span the cell bounds when those are set, otherwise the whole width, inset
			// 2 pixels and drawn with a DPI-adjusted corner radius.
			int bx = cellBounds != null ? cellBounds.x : 0;
			int bw = cellBounds != null ? cellBounds.width : getWidth();

			UI2019 ui2019 = UI2019.get(g, true);
			if ((mode & 0x20) != 0) {

				ui2019.rect(bx + 2, 1.0F, bw - 4, getHeight() - 2, UIConstants.DPIAdjust(6), 0, UIConstants.C2022_SELECTED, 0.0F);
			}
			if ((mode & 0x40) != 0) {
				ui2019.dot(bx + 2, 1, bw - 4, getHeight() - 2, UIConstants.DPIAdjust(6), UIConstants.C2019_BUTTON_D_NORMAL);
			}
		}

		if ((mode & 2) != 0) {
			if ((mode & 4) != 0) {
				String name = getText();
				// Names are looked up in the cache first; a symbol font, or one that cannot
				// display its own first character, falls back to the UI font name.
				Font font = (Font) fontCache.get(name);
				if (font == null
						&& (FontUtils.isSymbolFont(name) || !FontFileParseKit.canDisplay(name, 0,
								name.charAt(0)))) {
					name = UIConstants.FONT_NAME;
					font = (Font) fontCache.get(name);
				}
				if (font == null) {
					font = new Font(name, Font.PLAIN, UIConstants.DPIAdjust(16));
					fontCache.put(name, font);
				}
				// If the font still cannot show its own name, or its family is "test", a plain UI
				// font is used for this paint and is not cached.
				if (font.canDisplayUpTo(name) != -1 || font.getFamily().equals("test"))
					font = new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(16));
				setFont(font);
			}
			super.paint(g);
			// The row just before the stored separator index gets a double line at its bottom.
			// Example: separator 3 marks row 2.
			if (rowIndex == (mode >> 16) - 1) {
				int w = getWidth() - 1;
				int h = getHeight() - 1;
				g.drawLine(0, h - 2, w, h - 2);
				g.drawLine(0, h, w, h);
			}
		} else
			super.paint(g);
	}

	private int rowIndex;
	private Object value;

	protected Rectangle cellBounds;

}
