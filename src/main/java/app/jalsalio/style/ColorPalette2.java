/*
 * Supplies fixed theme colours and derives colour sequences from a base colour for shape styling.
 * It offers lookups by small index for text, background and accent colours, and builders for
 * plain, HSB, tint, mirrored, fading and three-step shade sequences. Helpers such as darken,
 * brighten, blendColors and withAlpha are shared by those builders. Each method takes its inputs
 * as arguments and reads only the fixed colour fields, so calls can come in any order. Bad counts
 * or null colours mostly give an empty array or a null.
 */
package app.jalsalio.style;

import emo.doors.Document2;
import emo.system.AppContext2;

import app.shape.connector.IconStyles;

import java.awt.Color;
import java.util.HashMap;

/**
 * Static colour helper for JalsaLio styling; every method is static and the private constructor
 * keeps it from being instantiated.
 */
public final class ColorPalette2 {
	
	private static Color colorBlack = Color.black;
	private static Color colorDarkBlue = new Color(0x1F497D); // 深蓝
	private static Color colorWhite = Color.white;
	private static Color colorBeige = new Color(0xEEECE1);
	private static Color colorLightBlue = new Color(0x5B9BD5);
	private static Color colorRed = new Color(0xC0504D); // red
	private static Color colorGreen = new Color(0x9BBB59); // green
	private static Color colorPurple = new Color(0x8064A2); // purple
	private static Color colorAqua = new Color(0x4BACC6); // aqua
	private static Color colorOrange = new Color(0xF79646); // orange

	private static HashMap paletteCache = new HashMap();
	
	private static final int defaultScheme = 0;
	
	static {
		// Slot layout of the default scheme: 0 and 1 are background and text light, 2 and 3
		// background and text dark, then the accent colours.
		Color[] defs = new Color[12];
		defs[0] = colorWhite;
		defs[1] = colorBlack;
		
		defs[2] = colorBeige;
		defs[3] = colorDarkBlue;
	    defs[4] = colorLightBlue;
		defs[5] = colorRed;
		defs[8] = colorGreen;
		defs[9] = colorPurple;
        defs[10] = colorAqua;
        defs[11] = colorOrange;
		paletteCache.put(defaultScheme, defs);
	}
	
	private ColorPalette2() {
		
	}
	
	public static void initTheme(AppContext2 ctx) {
		
	}
	
	public static void applyStyle(Document2 doc) {
		
	}

	/**
	 * Maps 1 to black and 2 to dark blue; any other value returns null, so callers must check.
	 */
	public static Color getTextColor(int node) {
		Color color = null;
		if (node == 1) {
			color = colorBlack;
		} else if (node == 2) {
			color = colorDarkBlue;
		}
		return color;
	}
	
	/**
	 * Same index scheme as getTextColor: 1 gives white, 2 gives beige, anything else null.
	 */
	public static Color getBackgroundColor(int node) {
		Color color = null;
		if (node == 1) {
			color = colorWhite;
		} else if (node == 2) {
			color = colorBeige;
		}
		return color;
	}

	/**
	 * Accents are numbered 1 to 6; values outside that range return null.
	 */
	public static Color getAccentColor(int accentNode) {
		Color color = null;
		if (accentNode == 1) {
			color = colorLightBlue;
		} else if (accentNode == 2) {
			color = colorRed;
		} else if (accentNode == 3) {
			color = colorGreen;
		} else if (accentNode == 4) {
			color = colorPurple;
		} else if (accentNode == 5) {
			color = colorAqua;
		} else if (accentNode == 6) {
			color = colorOrange;
		}
		return color;
	}
	
	/**
	 * Every slot holds the same Color reference, which is fine because Color is immutable.
	 */
	public static Color[] fillColors(Color c, int n) {
		if (n <= 0) {
			return new Color[0];
		}
		Color[] cs = new Color[n];
		for (int i = 0; i < n; i++) {
			cs[i] = c;
		}
		return cs;
	}
	
	public static Color[] getAccentColors(int n) {
		if (n <= 0) {
			return new Color[0];
		}
		Color[] colors = new Color[n];
		for (int i = 0; i < n; i++) {
			// Only accents 2 to 6 are used, cycling every five: for n = 7 the result is red,
			// green, purple, aqua, orange, red, green.
			int index = i % 5;
			colors[i] = getAccentColor(index + 2);
		}
		return colors;
	}
	
	/**
	 * The ends are exactly c1 and c2; inner steps move hue, saturation and brightness in equal
	 * parts. For n = 3 the middle colour sits halfway in each HSB part.
	 */
	public static Color[] gradientColors(Color c1, Color c2, int n) {
		if (n <= 0 || c1 == null || c2 == null) {
			return new Color[0];
		}
		if (n == 1) {
			return new Color[] { c1 };
		}
		Color[] cs = new Color[n];
		cs[0] = c1;
		cs[n - 1] = c2;
		
		int r1 = c1.getRed();
		int g1 = c1.getGreen();
		int b1 = c1.getBlue();
		
		int r2 = c2.getRed();
		int g2 = c2.getGreen();
		int b2 = c2.getBlue();
		
		float[] hsb1 = Color.RGBtoHSB(r1, g1, b1, null);
		float h1 = hsb1[0];
		float s1 = hsb1[1];
		float b_1 = hsb1[2];
		
		float[] hsb2 = Color.RGBtoHSB(r2, g2, b2, null);
		float h2 = hsb2[0];
		float s2 = hsb2[1];
		float b2_ = hsb2[2];
		
		int nm = n - 1;
		// Hue is stepped as a plain number between the two hue values, with no wrap-around at 1.0.
		float dh = (h2 - h1) / nm;
		float db = (b2_ - b_1) / nm;
		float ds = (s2 - s1) / nm;
		// Starts at 1 and stops before nm because both ends are already set.
		for (int i = 1; i < nm; i++) {
			int argb = Color.HSBtoRGB(h1 + dh * i, s1 + ds * i, b_1 + db * i);
			Color c = new Color(argb);
			cs[i] = c;
		}
		return cs;
	}
	
	/**
	 * Runs from c1 darkened by 10% at index 0 to a light colour at the last index. The light
	 * colour keeps 58% of c1 and adds 42% white: a red of 100 becomes 100*0.58 + 0.42*255 = 165.1,
	 * truncated to 165, while the dark end is 90.
	 */
	private static Color[] tintGradient(Color c1, int n) {
		if (c1 == null || n <= 0) {
			return new Color[0];
		}
		float percent = 0.58f;
		Color darker = darken(c1, 0.1f);
		if (n <= 1) {
			return new Color[] { darker };
		}
		
		/** 渐变结束颜色 */
		int r1 = c1.getRed();
		int g1 = c1.getGreen();
		int b1 = c1.getBlue();
		
		int rl = (int) (r1 * percent + (1 - percent) * 255);
		int gl = (int) (g1 * percent + (1 - percent) * 255);
		int bl = (int) (b1 * percent + (1 - percent) * 255);

		int r2 = darker.getRed();
		int g2 = darker.getGreen();
		int b2 = darker.getBlue();

		
		Color[] colors = new Color[n];
		int nm = n - 1;
		for (int i = 0; i < n; i++) {
			// n is at least 2 here, so nm is never zero.
			float t = i * 1.f / nm;
			float t1 = 1.f - t;
			colors[i] = new Color((int) (r2 * t1 + rl * t), (int) (g2 * t1 + gl * t), (int) (b2 * t1 + bl * t));
		}
		return colors;
	}
	
	/**
	 * Alpha falls in even steps from 229 at the first slot to 127 at the last, using getStepValue.
	 */
	private static Color[] fadeColors(Color c1, int n) {
		if (n <= 0 || c1 == null) {
			return new Color[0];
		}
		Color[] colors = new Color[n];
		for (int i = 0; i < n; i++) {
			colors[i] = withAlpha(c1, getStepValue(i, n));
		}
		return colors;
	}
	
	/**
	 * Indices 0 to n/2 run from c1 darkened by 27% up to a light colour made of 60% c1 and 40%
	 * white. Later slots copy an earlier one: for n = 5, slots 3 and 4 copy slots 2 and 1.
	 */
	private static Color[] mirroredGradient(Color c1, int n) {
		if (n <= 0 || c1 == null) {
			return new Color[0];
		}
		float percent = 0.6f;
		int r1 = c1.getRed();
		int g1 = c1.getGreen();
		int b1 = c1.getBlue();
		
		int rl = (int) (r1 * percent + (1 - percent) * 255);
		int gl = (int) (g1 * percent + (1 - percent) * 255);
		int bl = (int) (b1 * percent + (1 - percent) * 255);
		
		Color darker = darken(c1, 0.27f);
		int r2 = darker.getRed();
		int g2 = darker.getGreen();
		int b2 = darker.getBlue();
		
		Color[] colors = new Color[n];
		if (n == 1) {
			colors[0] = darker;
			return colors;
		}
		
		int nm = n - 1;
		int nh = n / 2;
		for (int i = 0; i < n; i++) {
			if (i > n / 2) {
				// n - i is at most n/2 and so smaller than i, which means that slot is already
				// filled.
				colors[i] = colors[n - i];
			} else {
				float t = i * 1.f / nh;
				float t1 = 1.f - t;
				colors[i] = new Color((int) (r2 * t1 + rl * t), (int) (g2 * t1 + gl * t), (int) (b2 * t1 + bl * t));
			}
		}
		return colors;
	}
	
	/**
	 * @param type 0: tint; 1: mirrored; 2: fade;
	 */
	public static Color[] getGradientColors(Color c, int n, int type) {
		if (n <= 0 || c == null) {
			return new Color[0];
		}
		switch (type) {
			case 0: {
				return tintGradient(c, n);
			}
			case 1: {
				return mirroredGradient(c, n);
			}
			case 2: {
				return fadeColors(c, n);
			}
			default: {
				return new Color[0];
			}
		}
	}
	
	/**
	 * Gives the three brightened shades, light variant when light is true.
	 */
	public static Color[] getShadeColors(Color c, boolean light) {
		return getFilteredShades(c, light, true);
	}

	/**
	 * Builds three shades, then, unless needDark is false, raises each one's HSB brightness. The
	 * light variant gets 10%, 20% and 10%. The dark variant gets 40%, 50% and 40%, or 20%, 30% and
	 * 20% when the input is exactly white.
	 */
	public static Color[] getFilteredShades(Color c, boolean light, boolean needDark) {
		if (c == null) {
			return new Color[0];
		}

		Color[] shades = buildShades(c, light ? 1 : 2);
		if (!needDark) {
			return shades;
		}
		
		if (light) {
			shades[0] = brighten(shades[0], 0.1f);
			shades[1] = brighten(shades[1], 0.2f);
			shades[2] = brighten(shades[2], 0.1f);
		} else {
			float[] ds = new float[] { 0.4f, 0.5f, 0.4f };
			if (Color.white.equals(c)) {
				ds[0] = 0.2f;
				ds[1] = 0.3f;
				ds[2] = 0.2f;
			}
			
			shades[0] = brighten(shades[0], ds[0]);
			shades[1] = brighten(shades[1], ds[1]);
			shades[2] = brighten(shades[2], ds[2]);
		}
		return shades;
	}

	/**
	 * Variant 1 passes weights 80 and 30 and white to IconStyles.blendColor for the outer shades;
	 * other variants pass 20 and 40 and 0. The middle shade mixes the outer two, taking 10% of
	 * shades[0] for variant 1 and 60% otherwise.
	 */
	private static Color[] buildShades(Color color, int styleVariant) {
		if (color == null) {
			return new Color[0];
		}
		
		float fillFraction = styleVariant == 1 ? 0.1f : 0.6f;
		Color[] shades = new Color[3];
		
		shades[0] = new Color(IconStyles.blendColor(color.getRGB(), styleVariant == 1 ? 80 : 20, styleVariant == 1 ? Color.white.getRGB() : 0));
		shades[2] = new Color(IconStyles.blendColor(color.getRGB(), styleVariant == 1 ? 30 : 40, styleVariant == 1 ? Color.white.getRGB() : 0));
		shades[1] = blendColors(shades[0], shades[2], fillFraction);
		
		return shades;
	}
	
	/**
	 * fraction is the weight of a; for example red 200 and red 100 at 0.6 give 120 + 40 = 160. The
	 * result is always opaque, and if one input is null the other is returned.
	 */
	private static Color blendColors(Color a, Color b, float fraction) {
		if (a == null) return b;
		if (b == null) return a;
		
		int argbA = a.getRGB();
		int argbB = b.getRGB();

		// get the components for color1
		int red1 = (argbA & 0x00FF0000) >>> 16;
		int green1 = (argbA & 0x0000FF00) >>> 8;
		int blue1 = argbA & 0x000000FF;

		// get the components for color2
		int red2 = (argbB & 0x00FF0000) >>> 16;
		int green2 = (argbB & 0x0000FF00) >>> 8;
		int blue2 = argbB & 0x000000FF;

		int red = Math.min((int) (red1 * fraction + red2 * (1.f - fraction)), 255);
		int green = Math.min((int) (green1 * fraction + green2 * (1.f - fraction)), 255);
		int blue = Math.min((int) (blue1 * fraction + blue2 * (1.f - fraction)), 255);
		return new Color(0xFF000000 | red << 16 | green << 8 | blue);
	}
	
	private static Color brighten(Color c, float percent) {
		if (c == null) return null;
		
		float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
		float h = hsb[0];
		float s = hsb[1];
		float b = hsb[2];
		
		// Scales brightness by (1 + percent) and caps it at 1: a brightness of 0.5 with 0.2
		// becomes 0.6. Hue and saturation are kept, and the alpha is lost.
		b += b * percent;
		if (b > 1.f) b = 1.f;
		
		return new Color(Color.HSBtoRGB(h, s, b));
	}

	public static Color tint(Color c, int percent) {
		 if (c == null) {
			 return null;
		 }
		 // The mix with white is done in IconStyles.blendColor, with percent passed through
		 // unchanged.
		 return new Color(IconStyles.blendColor(c.getRGB(), percent, Color.white.getRGB()));
	}
	
	public static Color lightTint(Color c) {
		return tint(c, 75);
	}
	
	public static Color getMidShade(Color base) {
		// The dark-variant middle shade with no extra brightening.
		return getFilteredShades(base, false, false)[1];
	}
	
	/**
	 * Multiplies each RGB part by 1 - f and keeps alpha, so 200 with f = 0.1 gives 180. f must lie
	 * in 0..1, or Color throws IllegalArgumentException for parts outside 0..255.
	 */
	public static Color darken(Color c, float f) {
		if (c == null) {
			return null;
		}
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		int a = c.getAlpha();
		float k = 1- f;
		
		return new Color((int) (r * k), (int) (g * k), (int) (b * k), a);
	}
	
	public static Color withAlpha(final Color c, int a) {
		// If the alpha is outside 0..255, the input is returned unchanged rather than raising an
		// error.
		if (c == null || a < 0 || a > 255) {
			return c;
		}
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), a);
	}
	
	/**
	 * as must be at least as long as cs, or an ArrayIndexOutOfBoundsException is thrown. Null
	 * entries stay null.
	 */
	public static Color[] applyAlphas(final Color[] cs, final int[] as) {
		if (cs == null) {
			return null;
		}
		int len = cs.length;
		Color[] rcs = new Color[len];
		
		for (int i = 0; i < len; i++) {
			rcs[i] = withAlpha(cs[i], as[i]);
		}
		return rcs;
	}
	
	public static void swapColors(final Color[] cs, int i, int j) {
		if (cs == null)
			return;
		int len = cs.length;
		// Bad indices give a silent no-op.
		if (i < 0 || i >= len || j < 0 || j >= len)
			return;
		Color tmp = cs[i];
		cs[i] = cs[j];
		cs[j] = tmp;
	}
	
	/**
	 * Runs from 229.5 down to 127.5, truncated: for n = 3 it gives 229, 178, 127. With n of 1 or
	 * less it gives 229.
	 */
	public static int getStepValue(int i, int n) {
		float a = 127.5f;
		float b = 229.5f;
		return interpolate(b, a, i, n);
	}

	/**
	 * Linear step from start toward end, truncated toward zero. When n <= 1, start is returned
	 * whatever i is.
	 */
	public static int interpolate(float start, float end, int i, int n) {
		if (n <= 1) {
			return (int) start;
		}
		float dt = (end - start) / (n - 1);
		return (int) (start + dt * i);
	}
	
	public static String getDefaultFontName() {
		return "Calibri";
	}
}
