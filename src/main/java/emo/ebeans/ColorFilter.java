package emo.ebeans;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Recolours icons for the states of list cells and buttons: the icon's shape (its alpha) is
 * kept and filled with the colour of the kind, so the copy can be painted over the icon of a
 * selected cell. The copies are made once for each icon and kind.
 */
public class ColorFilter {

	/** The white of the icon on a selected cell. */
	public static final int WHITE = 1;
	/** The selection colour. */
	public static final int SELECTED = 9;

	private static final Map<Icon, Map<Integer, Icon>> cache = new WeakHashMap<Icon, Map<Integer, Icon>>();

	private ColorFilter() {
	}

	/**
	 * The colour of the kind: WHITE, SELECTED; null for another kind.
	 */
	public static Color getColor(int kind) {
		switch (kind) {
		case WHITE:
			return Color.WHITE;
		case SELECTED:
			return UIConstants.C2019_SELECTED != null ? UIConstants.C2019_SELECTED : new Color(0x2b579a);
		default:
			return null;
		}
	}

	/**
	 * The icon in the colour of the kind, its alpha kept; null for no icon, an icon of no size or
	 * a kind with no colour.
	 */
	public static Icon getIcon(Icon icon, int kind) {
		Color color = getColor(kind);
		if (icon == null || color == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
			return null;
		}
		synchronized (cache) {
			Map<Integer, Icon> icons = cache.get(icon);
			if (icons == null) {
				icons = new HashMap<Integer, Icon>();
				cache.put(icon, icons);
			}
			Icon result = icons.get(kind);
			if (result == null) {
				result = new ImageIcon(filter(icon, color));
				icons.put(kind, result);
			}
			return result;
		}
	}

	private static BufferedImage filter(Icon icon, Color color) {
		int w = icon.getIconWidth(), h = icon.getIconHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		int rgb = color.getRGB() & 0xffffff;
		int alpha = color.getAlpha();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = (image.getRGB(x, y) >>> 24) * alpha / 255;
				image.setRGB(x, y, a << 24 | rgb);
			}
		}
		return image;
	}
}
