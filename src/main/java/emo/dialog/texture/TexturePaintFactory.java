package emo.dialog.texture;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

/**
 * The strokes of the line dash styles, the line-end arrows and the pattern fills.
 * <p>
 * Dash styles: 0 solid, 1 round dot, 2 square dot, 3 dash, 4 dash dot, 5 long dash, 6 long dash
 * dot, 7 long dash dot dot. Arrow styles: 0 none, 1 triangle, 2 stealth, 3 diamond, 4 oval,
 * 5 open; the arrow size (0 to 8) picks the width (size / 3) and the length (size % 3) from
 * small, medium and large. Patterns are 8 by 8 pixels: 0 to 11 the percentage fills (5 to 90),
 * 12 to 23 lines (horizontal, vertical, down and up diagonals, each light, normal and dark),
 * 24 grid, 25 diagonal grid, 26 small and 27 large checks.
 */
public final class TexturePaintFactory {

	/** The dash lengths of the styles, in line widths. */
	private static final float[][] DASHES = {null, {0.01f, 2f}, {1f, 1f}, {4f, 3f}, {4f, 3f, 1f, 3f}, {8f, 3f},
			{8f, 3f, 1f, 3f}, {8f, 3f, 1f, 3f, 1f, 3f}};
	private static final int[] PERCENTS = {5, 10, 20, 25, 30, 40, 50, 60, 70, 75, 80, 90};
	/** The 8 by 8 ordered-dither thresholds (0 to 63). */
	private static final int[] BAYER = {0, 32, 8, 40, 2, 34, 10, 42, 48, 16, 56, 24, 50, 18, 58, 26, 12, 44, 4, 36,
			14, 46, 6, 38, 60, 28, 52, 20, 62, 30, 54, 22, 3, 35, 11, 43, 1, 33, 9, 41, 51, 19, 59, 27, 49, 17, 57, 25,
			15, 47, 7, 39, 13, 45, 5, 37, 63, 31, 55, 23, 61, 29, 53, 21};
	public static final int PATTERN_COUNT = 28;

	private TexturePaintFactory() {
	}

	// ------------------------------------------------------------------ strokes

	/** The stroke of the dash style and width, with the cap and join. */
	public static BasicStroke createStroke(int style, float width, int cap, int join) {
		float w = Math.max(width, 0.01f);
		float[] dash = style > 0 && style < DASHES.length ? DASHES[style].clone() : null;
		if (dash != null) {
			for (int i = 0; i < dash.length; i++) {
				dash[i] *= w;
			}
			if (style == 1) {
				cap = BasicStroke.CAP_ROUND;
			}
		}
		return new BasicStroke(w, cap, join, 10f, dash, 0f);
	}

	public static BasicStroke createStroke(int style, float width) {
		return createStroke(style, width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
	}

	public static BasicStroke createStroke(int style, float width, int join) {
		return createStroke(style, width, BasicStroke.CAP_BUTT, join);
	}

	// ------------------------------------------------------------------ arrows

	private static float arrowWidth(int size, float lineWidth) {
		return (size / 3 + 2) * Math.max(lineWidth, 1f);
	}

	/** The length of the arrow of the style and size on a line of the width. */
	public static double arrowLength(int style, int size, float lineWidth) {
		return style <= 0 ? 0 : (size % 3 + 2) * Math.max(lineWidth, 1f);
	}

	/** How far the line stops short of its end for the arrow (it ends inside triangles and stealth arrows). */
	public static double getPatternOffset(int style, int size, float lineWidth) {
		return style == 1 || style == 2 ? arrowLength(style, size, lineWidth) * (style == 2 ? 0.5 : 1) : 0;
	}

	/** The arrow of the style and size, its tip at (x, y), pointing at angle degrees (0 to the right, clockwise). */
	public static Shape createArrow(int style, int size, float lineWidth, float x, float y, int angle) {
		float len = (float) arrowLength(style, size, lineWidth);
		float half = arrowWidth(size, lineWidth) / 2;
		Shape s;
		switch (style) {
			case 1: {
				GeneralPath p = new GeneralPath();
				p.moveTo(0, 0);
				p.lineTo(-len, -half);
				p.lineTo(-len, half);
				p.closePath();
				s = p;
				break;
			}
			case 2: {
				GeneralPath p = new GeneralPath();
				p.moveTo(0, 0);
				p.lineTo(-len, -half);
				p.lineTo(-len / 2, 0);
				p.lineTo(-len, half);
				p.closePath();
				s = p;
				break;
			}
			case 3: {
				GeneralPath p = new GeneralPath();
				p.moveTo(len / 2, 0);
				p.lineTo(0, -half);
				p.lineTo(-len / 2, 0);
				p.lineTo(0, half);
				p.closePath();
				s = p;
				break;
			}
			case 4:
				s = new Ellipse2D.Float(-len / 2, -half, len, half * 2);
				break;
			case 5: {
				GeneralPath p = new GeneralPath();
				p.moveTo(-len, -half);
				p.lineTo(0, 0);
				p.lineTo(-len, half);
				s = new BasicStroke(Math.max(lineWidth, 1f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER)
						.createStrokedShape(p);
				break;
			}
			default:
				return new GeneralPath();
		}
		AffineTransform t = AffineTransform.getTranslateInstance(x, y);
		t.rotate(Math.toRadians(angle));
		return t.createTransformedShape(s);
	}

	/** A 40 by 12 image of a line with the arrow at its start (begin) or end. */
	private static BufferedImage arrowImage(int style, int size, Color color, boolean begin, boolean selected) {
		BufferedImage img = new BufferedImage(40, 12, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (selected) {
			g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 48));
			g.fillRect(0, 0, 40, 12);
		}
		g.setColor(color);
		float off = (float) getPatternOffset(style, size, 1f);
		g.draw(new Line2D.Float(begin ? 4 + off : 4, 6, begin ? 36 : 36 - off, 6));
		g.fill(createArrow(style, size, 1f, begin ? 4 : 36, 6, begin ? 180 : 0));
		g.dispose();
		return img;
	}

	public static BufferedImage createBeginArrowImage(int style, int size, Color color, boolean selected) {
		return arrowImage(style, size, color, true, selected);
	}

	public static BufferedImage createFrontArrowImage(int style, int size, Color color, boolean selected) {
		return arrowImage(style, size, color, true, selected);
	}

	public static BufferedImage createEndArrowImage(int style, int size, Color color, boolean selected) {
		return arrowImage(style, size, color, false, selected);
	}

	public static BufferedImage createBackArrowImage(int style, int size, Color color, boolean selected) {
		return arrowImage(style, size, color, false, selected);
	}

	public static BufferedImage createForeTexture(int style, int size, Color color, boolean selected) {
		return arrowImage(style, size, color, true, selected);
	}

	public static BufferedImage createBackTexture(int style, int size, Color color, boolean selected) {
		return arrowImage(style, size, color, false, selected);
	}

	public static BufferedImage buildRowPattern(int style, int size, Color color, boolean selected) {
		return arrowImage(style, size, color, true, selected);
	}

	public static BufferedImage buildColumnPattern(int style, int size, Color color, boolean selected) {
		return arrowImage(style, size, color, false, selected);
	}

	// ------------------------------------------------------------------ dash styles

	/** A 96 by 14 image of a 2-pixel line in the dash style. */
	public static BufferedImage dashImage(int style, Color color, boolean selected) {
		BufferedImage img = new BufferedImage(96, 14, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		if (selected) {
			g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 48));
			g.fillRect(0, 0, 96, 14);
		}
		g.setColor(color);
		g.setStroke(createStroke(style, 2f));
		g.draw(new Line2D.Float(4, 7, 92, 7));
		g.dispose();
		return img;
	}

	// ------------------------------------------------------------------ patterns

	/** Whether pixel (x, y) of the 8 by 8 pattern is drawn in the fore colour. */
	public static boolean isForePixel(int index, int x, int y) {
		if (index >= 0 && index < PERCENTS.length) {
			return BAYER[y * 8 + x] < PERCENTS[index] * 64 / 100;
		}
		if (index >= 12 && index < 24) {
			int dir = (index - 12) % 4;
			int weight = (index - 12) / 4; // 0 light, 1 normal, 2 dark
			int step = weight == 0 ? 8 : 4;
			int v = dir == 0 ? y : dir == 1 ? x : dir == 2 ? (x - y + 8) : (x + y);
			return v % step < (weight == 2 ? 2 : 1);
		}
		switch (index) {
			case 24:
				return x % 4 == 0 || y % 4 == 0;
			case 25:
				return (x + y) % 4 == 0 || (x - y + 8) % 4 == 0;
			case 26:
				return (x / 2 + y / 2) % 2 == 0;
			case 27:
				return (x / 4 + y / 4) % 2 == 0;
			default:
				return false;
		}
	}

	/** The 8 by 8 image of the pattern in the fore and back colours. */
	public static BufferedImage createPatternImage(int index, Color fore, Color back) {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		int f = fore == null ? Color.BLACK.getRGB() : fore.getRGB();
		int b = back == null ? Color.WHITE.getRGB() : back.getRGB();
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				img.setRGB(x, y, isForePixel(index, x, y) ? f : b);
			}
		}
		return img;
	}

	public static BufferedImage createPatternImage(int index) {
		return createPatternImage(index, Color.BLACK, Color.WHITE);
	}

	/** The pattern with its colours swapped. */
	public static BufferedImage createAlternatePatternImage(int index, Color fore, Color back) {
		return createPatternImage(index, back, fore);
	}
}
