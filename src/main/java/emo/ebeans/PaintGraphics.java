package emo.ebeans;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * An off-screen surface the menus and galleries paint item backgrounds on (rollover blocks and
 * borders) before copying them to the screen, and the colours of the theme's window parts.
 * get gives the one shared surface, sized for the item.
 */
public class PaintGraphics {

	/** Colours of the window parts; null until a theme sets them, and callers fall back then. */
	public static Color windowTabFontScheme, tabScheme, slideBorderColor, pg_backColor, windowTabBorderScheme,
			windowBack, headFore, headBack, statusBarRolloverScheme, selectedColor, normalThumbLine, normalThumb,
			tabLineColor, tabBack, rolloverColor, sheetTabBack, formulaBack, cornerColor2, rolloverScheme,
			pageBorderColor;

	private static PaintGraphics shared;

	/** The colour (ARGB) that fillRect, drawLine and drawRect use; callers set it before drawing. */
	public int color;

	private BufferedImage image;
	private Graphics2D g2;
	private int width, height;

	public PaintGraphics(int width, int height) {
		adjust(width, height);
	}

	/**
	 * The shared surface, at least width by height and cleared.
	 */
	public static PaintGraphics get(int width, int height) {
		if (shared == null) {
			shared = new PaintGraphics(Math.max(1, width), Math.max(1, height));
		} else {
			shared.adjust(width, height);
		}
		return shared;
	}

	/**
	 * Makes the surface width by height (growing its image as needed) and clears it.
	 */
	public void adjust(int width, int height) {
		width = Math.max(1, width);
		height = Math.max(1, height);
		if (image == null || image.getWidth() < width || image.getHeight() < height) {
			if (g2 != null) {
				g2.dispose();
			}
			image = new BufferedImage(Math.max(width, image == null ? 0 : image.getWidth()),
					Math.max(height, image == null ? 0 : image.getHeight()), BufferedImage.TYPE_INT_ARGB);
			g2 = image.createGraphics();
		}
		this.width = width;
		this.height = height;
		g2.setComposite(java.awt.AlphaComposite.Clear);
		g2.fillRect(0, 0, image.getWidth(), image.getHeight());
		g2.setComposite(java.awt.AlphaComposite.SrcOver);
	}

	/**
	 * The colour rgb made lighter (percent above 0) or darker (below 0), as ARGB: the bars and
	 * lines of the menus take the application colour darkened this way.
	 */
	public int getColor(int rgb, int percent) {
		return emo.dialog.texture.GradientPaintContext2.adjustBrightness(rgb, percent);
	}

	/**
	 * The colour of a part in a state: scheme 0 the rollover block, 1 the pressed block, 2 the
	 * selected block, 3 the border; state 0 normal, 1 under the mouse.
	 */
	private Color schemeColor(int scheme, int state) {
		Color c;
		switch (scheme) {
			case 0:
				c = state == 0 ? UIConstants.C2019_BUTTON_ROLLOVER : rolloverColor;
				break;
			case 1:
				c = UIConstants.C2019_BUTTON_D_PRESSED;
				break;
			case 2:
				c = selectedColor != null ? selectedColor : UIConstants.C2019_SELECTED;
				break;
			default:
				c = UIConstants.C2019_BUTTON_ROLLOVER_BORDER;
				break;
		}
		return c != null ? c : scheme == 3 ? Color.GRAY : new Color(0xdde8f5);
	}

	/**
	 * Makes pg the shared surface that get hands out; null lets the shared one go (a popup menu
	 * holds it while it is open and releases it when it closes).
	 */
	public static void set(PaintGraphics pg) {
		shared = pg;
	}

	public void fillRect(int x, int y, int w, int h) {
		g2.setColor(new Color(color, true));
		g2.fillRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g2.setColor(new Color(color, true));
		g2.drawLine(x1, y1, x2, y2);
	}

	public void drawRect(int x, int y, int w, int h) {
		g2.setColor(new Color(color, true));
		g2.drawRect(x, y, w, h);
	}

	/**
	 * Fills a block: mode 1 rollover, 2 selected, 3 pressed.
	 */
	public void paintMenuBlock(int x, int y, int w, int h, int mode) {
		g2.setColor(schemeColor(mode == 3 ? 1 : mode == 2 ? 2 : 0, 1));
		g2.fillRect(x, y, w, h);
	}

	/**
	 * Draws a border: mode 1 none, 3 the rollover one, others the selected one; flags bit 1
	 * rounds its corners.
	 */
	public void paintBorder(int x, int y, int w, int h, int mode, int flags) {
		if (mode == 1) {
			return;
		}
		g2.setColor(schemeColor(mode == 3 ? 3 : 2, 1));
		if ((flags & 1) != 0) {
			g2.drawRoundRect(x, y, w - 1, h - 1, UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(4));
		} else {
			g2.drawRect(x, y, w - 1, h - 1);
		}
	}

	/**
	 * Paints a block and border of the mode straight onto g.
	 */
	public void drawBorder(Graphics g, int x, int y, int w, int h, int mode) {
		adjust(w, h);
		paintMenuBlock(0, 0, w, h, mode >= 5 ? 2 : mode == 3 ? 3 : 1);
		paintBorder(0, 0, w, h, mode, 0);
		paint(g, x, y);
	}

	/**
	 * Copies the surface onto g at x, y.
	 */
	public void paint(Graphics g, int x, int y) {
		g.drawImage(image, x, y, x + width, y + height, 0, 0, width, height, null);
	}

	/**
	 * Paints the background of the item for its state (rollover, pressed, selected).
	 */
	public void paintBackground(Graphics g, EMenuItem item) {
		int w = item.getWidth(), h = item.getHeight();
		boolean pressed = item.getModel().isPressed();
		int mode = pressed ? 3 : item.isPaintSelected() ? 2 : item.getModel().isRollover() ? 1 : 0;
		if (mode == 0) {
			return;
		}
		adjust(w, h);
		paintMenuBlock(0, 0, w, h, mode);
		paintBorder(0, 0, w, h, mode == 1 ? 3 : mode, 0);
		paint(g, 0, 0);
	}
}
