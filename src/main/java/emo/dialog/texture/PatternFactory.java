package emo.dialog.texture;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * The pattern fills of the pattern grids, as 8 by 8 pixel tiles in a fore and a back colour.
 * <p>
 * Patterns 0 to 47 are the cells of the 6 by 8 grid (PatternFills.patternFillNames, row by row):
 * columns 0 and 1 hold the percentages 5, 10, 20, 25, 30, 40 and 50, 60, 70, 75, 80, 90; columns 2
 * to 7 the diagonals, the vertical and horizontal lines, the dashed lines and confetti, the zigzag,
 * wave, bricks, weave and plaid, the divot, dotted grid, dotted diamond, shingle, trellis and sphere,
 * and the grids, checkerboards and diamonds. Pattern 48 is the back colour alone ("clear"), 49 the
 * fore colour alone ("solid"), and 50 to 60 the shading percentages that the grid has no cell for
 * (12.5, 15, 35, 37.5, 45, 55, 62.5, 65, 85, 87.5, 95).
 * <p>
 * Shading indexes (0 to 60: clear, solid, the 23 percentages from 5 to 95 in order, then the 36
 * line and figure patterns, grid column by grid column) are turned into pattern numbers by
 * {@link #mapPatternIndex(int)}. In shading (hyperline) mode a percentage is drawn as the fore colour
 * mixed into the back colour by that share, as shading is shown; otherwise as a dot pattern.
 */
public final class PatternFactory {

	private static final int SIZE = 8;

	/** The 8 by 8 ordered-dither thresholds (0 to 63). */
	private static final int[] BAYER = {0, 32, 8, 40, 2, 34, 10, 42, 48, 16, 56, 24, 50, 18, 58, 26, 12, 44, 4, 36,
			14, 46, 6, 38, 60, 28, 52, 20, 62, 30, 54, 22, 3, 35, 11, 43, 1, 33, 9, 41, 51, 19, 59, 27, 49, 17, 57, 25,
			15, 47, 7, 39, 13, 45, 5, 37, 63, 31, 55, 23, 61, 29, 53, 21};

	/** The rows of the line and figure patterns, the left pixel in the high bit; null for the percentages. */
	private static final int[][] BITS = {
			null, null, {0x88, 0x44, 0x22, 0x11, 0x88, 0x44, 0x22, 0x11}, // 5%, 50%, light downward diagonal
			{0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88}, // light vertical
			{0x88, 0x44, 0x22, 0x11, 0x00, 0x00, 0x00, 0x00}, // dashed downward diagonal
			{0x81, 0x42, 0x24, 0x18, 0x81, 0x42, 0x24, 0x18}, // zigzag
			{0x00, 0x08, 0x04, 0x08, 0x00, 0x80, 0x40, 0x80}, // divot
			{0xFF, 0x88, 0x88, 0x88, 0xFF, 0x88, 0x88, 0x88}, // small grid
			null, null, {0x11, 0x22, 0x44, 0x88, 0x11, 0x22, 0x44, 0x88}, // 10%, 60%, light upward diagonal
			{0xFF, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x00, 0x00}, // light horizontal
			{0x11, 0x22, 0x44, 0x88, 0x00, 0x00, 0x00, 0x00}, // dashed upward diagonal
			{0x00, 0x18, 0xA4, 0x03, 0x00, 0x18, 0xA4, 0x03}, // wave
			{0xAA, 0x00, 0x80, 0x00, 0x80, 0x00, 0x80, 0x00}, // dotted grid
			{0xFF, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80}, // large grid
			null, null, {0xCC, 0x66, 0x33, 0x99, 0xCC, 0x66, 0x33, 0x99}, // 20%, 70%, dark downward diagonal
			{0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA}, // narrow vertical
			{0xF0, 0x00, 0x00, 0x00, 0x0F, 0x00, 0x00, 0x00}, // dashed horizontal
			{0x80, 0x40, 0x20, 0x10, 0x18, 0x24, 0x42, 0x81}, // diagonal brick
			{0x80, 0x00, 0x22, 0x00, 0x08, 0x00, 0x22, 0x00}, // dotted diamond
			{0xCC, 0xCC, 0x33, 0x33, 0xCC, 0xCC, 0x33, 0x33}, // small checkerboard
			null, null, {0x33, 0x66, 0xCC, 0x99, 0x33, 0x66, 0xCC, 0x99}, // 25%, 75%, dark upward diagonal
			{0xFF, 0x00, 0xFF, 0x00, 0xFF, 0x00, 0xFF, 0x00}, // narrow horizontal
			{0x80, 0x80, 0x80, 0x80, 0x08, 0x08, 0x08, 0x08}, // dashed vertical
			{0xFF, 0x80, 0x80, 0x80, 0xFF, 0x08, 0x08, 0x08}, // horizontal brick
			{0x03, 0x84, 0x48, 0x30, 0x0C, 0x02, 0x01, 0x01}, // shingle
			{0xF0, 0xF0, 0xF0, 0xF0, 0x0F, 0x0F, 0x0F, 0x0F}, // large checkerboard
			null, null, {0xE0, 0x70, 0x38, 0x1C, 0x0E, 0x07, 0x83, 0xC1}, // 30%, 80%, wide downward diagonal
			{0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC, 0xCC}, // dark vertical
			{0x80, 0x04, 0x40, 0x02, 0x20, 0x01, 0x10, 0x08}, // small confetti
			{0x88, 0x54, 0x22, 0x45, 0x88, 0x14, 0x22, 0x51}, // weave
			{0xFF, 0x66, 0xFF, 0x99, 0xFF, 0x66, 0xFF, 0x99}, // trellis
			{0x80, 0x41, 0x22, 0x14, 0x08, 0x14, 0x22, 0x41}, // outlined diamond
			null, null, {0x07, 0x0E, 0x1C, 0x38, 0x70, 0xE0, 0xC1, 0x83}, // 40%, 90%, wide upward diagonal
			{0xFF, 0xFF, 0x00, 0x00, 0xFF, 0xFF, 0x00, 0x00}, // dark horizontal
			{0xB1, 0x30, 0x03, 0x1B, 0xD8, 0xC0, 0x0C, 0x8D}, // large confetti
			{0xAA, 0x55, 0xAA, 0x55, 0xF0, 0xF0, 0xF0, 0xF0}, // plaid
			{0x77, 0x98, 0xF8, 0xF8, 0x77, 0x89, 0x8F, 0x8F}, // sphere
			{0x10, 0x38, 0x7C, 0xFE, 0x7C, 0x38, 0x10, 0x00}}; // solid diamond

	/** The shade of each percentage pattern, in tenths of a percent (0 for the others). */
	private static final int[] SHARES = new int[61];

	/** Shading index to pattern number. */
	private static final int[] SHADING_PATTERNS = {48, 49, 0, 8, 50, 51, 16, 24, 32, 52, 53, 40, 54, 1, 55, 9, 56,
			57, 17, 25, 33, 58, 59, 41, 60, 2, 10, 18, 26, 34, 42, 3, 11, 19, 27, 35, 43, 4, 12, 20, 28, 36, 44, 5, 13, 21,
			29, 37, 45, 6, 14, 22, 30, 38, 46, 7, 15, 23, 31, 39, 47};

	/**
	 * Shading index to pattern number, the shading percentages that have no grid cell falling to the
	 * next lower one that has (12.5 and 15 to 10, 35 and 37.5 to 30, and so on).
	 */
	private static final int[] SHADING_VARIANTS = SHADING_PATTERNS.clone();

	/** Pattern number to shading index. */
	private static final int[] PATTERN_SHADINGS = new int[61];

	static {
		int[] numbers = {0, 8, 16, 24, 32, 40, 1, 9, 17, 25, 33, 41, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60};
		int[] shares = {50, 100, 200, 250, 300, 400, 500, 600, 700, 750, 800, 900, 125, 150, 350, 375, 450, 550, 625,
				650, 850, 875, 950};
		for (int i = 0; i < numbers.length; i++) {
			SHARES[numbers[i]] = shares[i];
		}
		for (int i = 0; i < SHADING_PATTERNS.length; i++) {
			PATTERN_SHADINGS[SHADING_PATTERNS[i]] = i;
			if (SHADING_PATTERNS[i] >= 50) {
				SHADING_VARIANTS[i] = SHADING_VARIANTS[i - 1];
			}
		}
	}

	private PatternFactory() {
	}

	/** The pattern number of a shading index; values outside 0 to 60 come back unchanged. */
	public static int mapPatternIndex(int index) {
		return index >= 0 && index < SHADING_PATTERNS.length ? SHADING_PATTERNS[index] : index;
	}

	/**
	 * The pattern number of a shading index, a percentage with no grid cell taken as the next lower
	 * one with a cell; values outside 0 to 60 come back unchanged.
	 */
	public static int mapVariantPatternIndex(int index) {
		return index >= 0 && index < SHADING_VARIANTS.length ? SHADING_VARIANTS[index] : index;
	}

	/** The shading index to store for a grid cell (pattern number); others come back unchanged. */
	public static int toPatternId(int pattern) {
		return pattern >= 0 && pattern < PATTERN_SHADINGS.length ? PATTERN_SHADINGS[pattern] : pattern;
	}

	/**
	 * An image of the bounds' size (at least 1 by 1) filled with the colour through the alpha rule,
	 * so that it can be drawn with SrcOver; a null rule fills plainly.
	 */
	public static BufferedImage createPatternImage(AlphaComposite rule, Color color, Rectangle bounds) {
		int w = bounds == null ? 1 : Math.max(1, bounds.width);
		int h = bounds == null ? 1 : Math.max(1, bounds.height);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		if (rule != null) {
			g.setComposite(rule);
		}
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}

	// ------------------------------------------------------------------ tiles

	private static TexturePaint tile(BufferedImage img) {
		return new TexturePaint(img, new Rectangle(0, 0, SIZE, SIZE));
	}

	public static TexturePaint fill(Color color) {
		BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		int rgb = color.getRGB();
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		return tile(img);
	}

	/** The fore colour laid over the back colour by share tenths of a percent. */
	private static Color mix(Color fore, Color back, int share) {
		return new Color(mix(fore.getRed(), back.getRed(), share), mix(fore.getGreen(), back.getGreen(), share),
				mix(fore.getBlue(), back.getBlue(), share), mix(fore.getAlpha(), back.getAlpha(), share));
	}

	private static int mix(int fore, int back, int share) {
		return back + Math.round((fore - back) * share / 1000f);
	}

	/** A percentage pattern: the mixed colour in shading mode, else dots spread by ordered dither. */
	private static TexturePaint shade(int pattern, Color fore, Color back, boolean isHyperline) {
		int share = SHARES[pattern];
		if (isHyperline) {
			return fill(mix(fore, back, share));
		}
		int limit = Math.round(share * 64 / 1000f);
		BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		int f = fore.getRGB();
		int b = back.getRGB();
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				img.setRGB(x, y, BAYER[y * SIZE + x] < limit ? f : b);
			}
		}
		return tile(img);
	}

	private static TexturePaint bitmap(int pattern, Color fore, Color back) {
		int[] rows = BITS[pattern];
		BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		int f = fore.getRGB();
		int b = back.getRGB();
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				img.setRGB(x, y, (rows[y] & (0x80 >> x)) != 0 ? f : b);
			}
		}
		return tile(img);
	}

	// ------------------------------------------------------------------ the patterns

	/** 5%. */
	public static TexturePaint createPattern0(Color fore, Color back, boolean isHyperline) {
		return shade(0, fore, back, isHyperline);
	}

	/** 50%. */
	public static TexturePaint createPattern1(Color fore, Color back, boolean isHyperline) {
		return shade(1, fore, back, isHyperline);
	}

	public static TexturePaint createPattern2(Color fore, Color back) {
		return bitmap(2, fore, back);
	}

	public static TexturePaint createPattern3(Color fore, Color back) {
		return bitmap(3, fore, back);
	}

	public static TexturePaint createPattern4(Color fore, Color back) {
		return bitmap(4, fore, back);
	}

	public static TexturePaint createPattern5(Color fore, Color back) {
		return bitmap(5, fore, back);
	}

	public static TexturePaint createPattern6(Color fore, Color back) {
		return bitmap(6, fore, back);
	}

	public static TexturePaint createPattern7(Color fore, Color back) {
		return bitmap(7, fore, back);
	}

	/** 10%. */
	public static TexturePaint createPattern8(Color fore, Color back, boolean isHyperline) {
		return shade(8, fore, back, isHyperline);
	}

	/** 60%. */
	public static TexturePaint createPattern9(Color fore, Color back, boolean isHyperline) {
		return shade(9, fore, back, isHyperline);
	}

	public static TexturePaint createPattern10(Color fore, Color back) {
		return bitmap(10, fore, back);
	}

	public static TexturePaint createPattern11(Color fore, Color back) {
		return bitmap(11, fore, back);
	}

	public static TexturePaint createPattern12(Color fore, Color back) {
		return bitmap(12, fore, back);
	}

	public static TexturePaint createPattern13(Color fore, Color back) {
		return bitmap(13, fore, back);
	}

	public static TexturePaint createPattern14(Color fore, Color back) {
		return bitmap(14, fore, back);
	}

	public static TexturePaint createPattern15(Color fore, Color back) {
		return bitmap(15, fore, back);
	}

	/** 20%. */
	public static TexturePaint createPattern16(Color fore, Color back, boolean isHyperline) {
		return shade(16, fore, back, isHyperline);
	}

	/** 70%. */
	public static TexturePaint createPattern17(Color fore, Color back, boolean isHyperline) {
		return shade(17, fore, back, isHyperline);
	}

	public static TexturePaint createPattern18(Color fore, Color back) {
		return bitmap(18, fore, back);
	}

	public static TexturePaint createPattern19(Color fore, Color back) {
		return bitmap(19, fore, back);
	}

	public static TexturePaint createPattern20(Color fore, Color back) {
		return bitmap(20, fore, back);
	}

	public static TexturePaint createPattern21(Color fore, Color back) {
		return bitmap(21, fore, back);
	}

	public static TexturePaint createPattern22(Color fore, Color back) {
		return bitmap(22, fore, back);
	}

	public static TexturePaint createPattern23(Color fore, Color back) {
		return bitmap(23, fore, back);
	}

	/** 25%. */
	public static TexturePaint createPattern24(Color fore, Color back, boolean isHyperline) {
		return shade(24, fore, back, isHyperline);
	}

	/** 75%. */
	public static TexturePaint createPattern25(Color fore, Color back, boolean isHyperline) {
		return shade(25, fore, back, isHyperline);
	}

	public static TexturePaint createPattern26(Color fore, Color back) {
		return bitmap(26, fore, back);
	}

	public static TexturePaint createPattern27(Color fore, Color back) {
		return bitmap(27, fore, back);
	}

	public static TexturePaint createPattern28(Color fore, Color back) {
		return bitmap(28, fore, back);
	}

	public static TexturePaint createPattern29(Color fore, Color back) {
		return bitmap(29, fore, back);
	}

	public static TexturePaint createPattern30(Color fore, Color back) {
		return bitmap(30, fore, back);
	}

	public static TexturePaint createPattern31(Color fore, Color back) {
		return bitmap(31, fore, back);
	}

	/** 30%. */
	public static TexturePaint createPattern32(Color fore, Color back, boolean isHyperline) {
		return shade(32, fore, back, isHyperline);
	}

	/** 80%. */
	public static TexturePaint createPattern33(Color fore, Color back, boolean isHyperline) {
		return shade(33, fore, back, isHyperline);
	}

	public static TexturePaint createPattern34(Color fore, Color back) {
		return bitmap(34, fore, back);
	}

	public static TexturePaint createPattern35(Color fore, Color back) {
		return bitmap(35, fore, back);
	}

	public static TexturePaint createPattern36(Color fore, Color back) {
		return bitmap(36, fore, back);
	}

	public static TexturePaint createPattern37(Color fore, Color back) {
		return bitmap(37, fore, back);
	}

	public static TexturePaint createPattern38(Color fore, Color back) {
		return bitmap(38, fore, back);
	}

	public static TexturePaint createPattern39(Color fore, Color back) {
		return bitmap(39, fore, back);
	}

	/** 40%. */
	public static TexturePaint createPattern40(Color fore, Color back, boolean isHyperline) {
		return shade(40, fore, back, isHyperline);
	}

	/** 90%. */
	public static TexturePaint createPattern41(Color fore, Color back, boolean isHyperline) {
		return shade(41, fore, back, isHyperline);
	}

	public static TexturePaint createPattern42(Color fore, Color back) {
		return bitmap(42, fore, back);
	}

	public static TexturePaint createPattern43(Color fore, Color back) {
		return bitmap(43, fore, back);
	}

	public static TexturePaint createPattern44(Color fore, Color back) {
		return bitmap(44, fore, back);
	}

	public static TexturePaint createPattern45(Color fore, Color back) {
		return bitmap(45, fore, back);
	}

	public static TexturePaint createPattern46(Color fore, Color back) {
		return bitmap(46, fore, back);
	}

	public static TexturePaint createPattern47(Color fore, Color back) {
		return bitmap(47, fore, back);
	}

	/** Clear: the back colour alone. A one-colour tile looks the same turned, so isRotate changes nothing. */
	public static TexturePaint createPattern48(Color back, boolean isRotate) {
		return fill(back);
	}

	/** 12.5% (patterns 50 to 60 are reached from shadings only, so they are mixed colours). */
	public static TexturePaint createPattern50(Color fore, Color back) {
		return shade(50, fore, back, true);
	}

	/** 15%. */
	public static TexturePaint createPattern51(Color fore, Color back) {
		return shade(51, fore, back, true);
	}

	/** 35%. */
	public static TexturePaint createPattern52(Color fore, Color back) {
		return shade(52, fore, back, true);
	}

	/** 37.5%. */
	public static TexturePaint createPattern53(Color fore, Color back) {
		return shade(53, fore, back, true);
	}

	/** 45%. */
	public static TexturePaint createPattern54(Color fore, Color back) {
		return shade(54, fore, back, true);
	}

	/** 55%. */
	public static TexturePaint createPattern55(Color fore, Color back) {
		return shade(55, fore, back, true);
	}

	/** 62.5%. */
	public static TexturePaint createPattern56(Color fore, Color back) {
		return shade(56, fore, back, true);
	}

	/** 65%. */
	public static TexturePaint createPattern57(Color fore, Color back) {
		return shade(57, fore, back, true);
	}

	/** 85%. */
	public static TexturePaint createPattern58(Color fore, Color back) {
		return shade(58, fore, back, true);
	}

	/** 87.5%. */
	public static TexturePaint createPattern59(Color fore, Color back) {
		return shade(59, fore, back, true);
	}

	/** 95%. */
	public static TexturePaint createPattern60(Color fore, Color back) {
		return shade(60, fore, back, true);
	}
}
