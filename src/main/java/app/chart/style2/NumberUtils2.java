package app.chart.style2;

import emo.commonkit.font.FontUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Stroke;

/**
 * Font helpers of the font dialogs and size boxes: font sizes written and read (the Chinese size
 * names included), the font lists, the kinds of characters, and the underline styles drawn in the
 * previews.
 */
public final class NumberUtils2 {

	/** The Chinese size names, largest first, and their sizes in points. */
	private static final String[] SIZE_NAMES = {"初号", "小初", "一号", "小一", "二号", "小二", "三号", "小三", "四号",
			"小四", "五号", "小五", "六号", "小六", "七号", "八号"};
	private static final float[] SIZE_POINTS = {42, 36, 26, 24, 22, 18, 16, 15, 14, 12, 10.5F, 9, 7.5F, 6.5F, 5.5F, 5};
	/** The range of font sizes the application takes. */
	private static final float MIN_SIZE = 1;
	private static final float MAX_SIZE = 1638;

	private static String[] userFonts;

	private NumberUtils2() {
	}

	// ---- sizes written ----

	/** A size as the size boxes show it: no decimals for a whole size ("12"), else "10.5". */
	public static String format(float size) {
		float r = roundValue(size);
		return r == (int)r ? Integer.toString((int)r) : Float.toString(r);
	}

	/** A value rounded to hundredths. */
	public static float roundValue(float value) {
		return Math.round(value * 100.0F) / 100.0F;
	}

	/** A font size rounded to the half point that sizes are given in. */
	public static float roundFontSize(float size) {
		return Math.round(size * 2.0F) / 2.0F;
	}

	/** A font size rounded to the half point and held within the sizes the application takes. */
	public static float normalizeFontSize(float size) {
		return Math.max(MIN_SIZE, Math.min(MAX_SIZE, roundFontSize(size)));
	}

	// ---- sizes read ----

	/**
	 * Reads a size typed or chosen in a size box: a number of points or a Chinese size name.
	 *
	 * @return the size in points, or -1 when the text is neither
	 */
	public static float parseNumber(String text) {
		if (text == null) {
			return -1;
		}
		String t = text.trim();
		for (int i = 0; i < SIZE_NAMES.length; i++) {
			if (SIZE_NAMES[i].equals(t)) {
				return SIZE_POINTS[i];
			}
		}
		try {
			return Float.parseFloat(t);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Whether the text is no size: neither a number nor a size name, or out of range. */
	public static boolean isInvalid(String text) {
		float v = parseNumber(text);
		return v < MIN_SIZE || v > MAX_SIZE;
	}

	// ---- font lists ----

	/** The fonts the user is limited to, or null when no list was set. */
	public static String[] getUserFonts() {
		return userFonts == null ? null : userFonts.clone();
	}

	public static void setUserFonts(String[] fonts) {
		userFonts = fonts == null ? null : fonts.clone();
	}

	/** The font families installed on the system. */
	public static String[] getDefaultNames() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}

	/** The fonts offered for choice: the user's list when one is set, else the system's. */
	public static String[] getFontNames() {
		String[] fonts = getUserFonts();
		return fonts != null && fonts.length > 0 ? fonts : getDefaultNames();
	}

	/** Whether the font shows Chinese characters. */
	public static boolean isAsianFont(String name) {
		return name != null && new Font(name, Font.PLAIN, 12).canDisplay('\u4e00');
	}

	// ---- characters ----

	public static boolean isAsianChar(char c) {
		return FontUtils.isCjkChar(c);
	}

	public static boolean isCjkChar(char c) {
		return FontUtils.isCjkChar(c);
	}

	public static boolean isWide(char c) {
		return FontUtils.isWideChar(c);
	}

	/** An ASCII or full-width digit. */
	public static boolean isDigitChar(char c) {
		return c >= '0' && c <= '9' || c >= '\uff10' && c <= '\uff19';
	}

	// ---- underlines ----

	/**
	 * Draws an underline of the given style (the index into the underline style list: 0 none,
	 * 1 words only, 2 single, 3 double, 4 thick, 5 dotted, 6 thick dotted, 7 dash, 8 thick dash,
	 * 9 long dash, 10 thick long dash, 11 dot-dash, 12 thick dot-dash, 13 dot-dot-dash, 14 thick
	 * dot-dot-dash, 15 wave, 16 thick wave, 17 double wave) from x to endX at y.
	 *
	 * @param unit the length of one dot of the dash patterns and the height of the waves
	 */
	public static void drawUnderline(Graphics g, int x, int y, float unit, Color color, int style, int endX) {
		if (style <= 0 || endX <= x) {
			return;
		}
		Graphics2D g2 = (Graphics2D)g;
		Stroke oldStroke = g2.getStroke();
		Color oldColor = g2.getColor();
		g2.setColor(color);
		boolean thick = style == 4 || style == 6 || style == 8 || style == 10 || style == 12 || style == 14 || style == 16;
		float width = thick ? 2 : 1;
		float u = Math.max(1, unit);
		float[] dash = null;
		switch (style) {
			case 5:
			case 6:
				dash = new float[] {u / 2, u / 2};
				break;
			case 7:
			case 8:
				dash = new float[] {u, u / 2};
				break;
			case 9:
			case 10:
				dash = new float[] {2 * u, u / 2};
				break;
			case 11:
			case 12:
				dash = new float[] {u, u / 2, u / 2, u / 2};
				break;
			case 13:
			case 14:
				dash = new float[] {u, u / 2, u / 2, u / 2, u / 2, u / 2};
				break;
			default:
				break;
		}
		g2.setStroke(dash == null ? new BasicStroke(width) : new BasicStroke(width, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10, dash, 0));
		if (style >= 15) {
			drawWave(g2, x, y, endX, u);
			if (style == 17) {
				drawWave(g2, x, y + (int)u, endX, u);
			}
		} else {
			g2.drawLine(x, y, endX, y);
			if (style == 3) {
				g2.drawLine(x, y + 2, endX, y + 2);
			}
		}
		g2.setStroke(oldStroke);
		g2.setColor(oldColor);
	}

	private static void drawWave(Graphics2D g, int x, int y, int endX, float unit) {
		int half = Math.max(1, Math.round(unit / 2));
		int px = x;
		int py = y;
		boolean up = true;
		while (px < endX) {
			int nx = Math.min(endX, px + half);
			int ny = up ? y - half : y;
			g.drawLine(px, py, nx, ny);
			px = nx;
			py = ny;
			up = !up;
		}
	}
}
