/*
 * Color helpers for pickers and palettes. They map palette indexes to colors and back, apply
 * transparency, brightness and shading, average an image's pixels, name and categorize colors, and
 * resolve theme color indexes through a ColorPalette and ColorScheme. Colors are built by
 * ColorUtil and palette lookups go to the ColorTable arrays. colorName and colorCategory share one
 * gray test, which averages r, g and b and accepts channels within 3 of that mean. Both fall back
 * to a nearest-color search over ColorTable.WEB_COLORS.
 */
package game.commonkit;

import app.chart.style.ColorPalette;
import app.color.picker.ColorTable;
import app.color.picker.RecentColors;
import app.props.ColorScheme;
import app.shape.draw.ArrayUtils2;
import emo.ebeans.EShortcut;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;

public class ColorUtil2 {

    public static Color colorFromIndex(int index) {
        return ColorUtil.getColor(index);
    }

    /**
     * Transparency is a percentage. 0 or less, or above 100, returns the color unchanged;
     * otherwise alpha = (100 - t) / 100 * 255, so 25 gives (int) 191.25 = 191.
     */
    public static Color applyTransparency(Color color, int transparency) {
        if (color == null)
            return null;
        if (transparency <= 0 || transparency > 100)
            return color;
        return ColorUtil.getColor(color.getRed(), color.getGreen(), color.getBlue(),
                (int) ((100 - transparency) / 100.0f * 255.0f));
    }

    /**
     * Approximates the mean color by sampling every third pixel in both directions and dividing
     * each channel sum by a ninth of the pixel count. It returns null if the grab is interrupted.
     */
    public static Color averageColor(Image image) {
        if (image != null) {
            int w = image.getWidth(null);
            int h = image.getHeight(null);
            int[] rgbs = new int[w * h];
            PixelGrabber pg = new PixelGrabber(image, 0, 0, w, h, rgbs, 0, w);
            try {
                pg.grabPixels();
            } catch (InterruptedException e) {
                return null;
            }
            ColorModel cm = pg.getColorModel();
            int red = 0;
            int green = 0;
            int blue = 0;
            // For a 6x6 image, rows and columns 0 and 3 are sampled (four pixels), and the divisor
            // is 36 / 9 = 4.
            for (int i = 0; i < h; i += 3) {
                for (int j = 0; j < w; j += 3) {
                    red = red + cm.getRed(rgbs[i * w + j]);
                    green = green + cm.getGreen(rgbs[i * w + j]);
                    blue = blue + cm.getBlue(rgbs[i * w + j]);
                }
            }
            red = (int) (red / (w * h / 9f));
            green = (int) (green / (w * h / 9f));
            blue = (int) (blue / (w * h / 9f));
            red = red % 255;
            green = green % 255;
            blue = blue % 255;
            return ColorUtil.getColor(red, green, blue);
        } else
            return null;
    }

    /**
     * Brightness is clamped to 0..510 with 255 as neutral, and a null color is treated as white.
     * Below 255 each channel scales toward black: red 200 at 127 gives 200 * 127 / 255 = 99. Above
     * 255 it scales toward white: red 200 at 383 gives 255 - 55 * 127 / 255 = 228.
     */
    public static Color adjustBrightness(Color color, int brightness) {
        if (color == null)
            color = Color.WHITE;

        if (brightness > 510)
            brightness = 510;
        if (brightness < 0)
            brightness = 0;
        if (brightness < 255)
            return ColorUtil.getColor(
                    color.getRed() * brightness / 255,
                    color.getGreen() * brightness / 255,
                    color.getBlue() * brightness / 255);
        else if (brightness > 255)
            return ColorUtil.getColor(
                    255 - (255 - color.getRed()) * (510 - brightness) / 255,
                    255 - (255 - color.getGreen()) * (510 - brightness) / 255,
                    255 - (255 - color.getBlue()) * (510 - brightness) / 255);
        else
            return color;
    }

    /**
     * Uses the same 0..510 scale, with 255 as neutral. The distance from the ends is turned into a
     * ratio, raised to the power 2.2222222222222223 and scaled by 100000; shading 0 gives 0. That
     * value is added to three operations of the scheme. Above 255 it uses 510 - shading, and the
     * three operations are bracketed by two identical additions of operation 3. A scheme is
     * created only when operations are added, so exactly 255 returns the input as is, possibly
     * null.
     */
    public static ColorScheme applyShading(ColorScheme colorScheme, int shading) {
        if (shading > 510)
            shading = 510;
        if (shading < 0)
            shading = 0;
        if (shading < 255) {
            if (colorScheme == null)
                colorScheme = new ColorScheme();
            int v = (int) (Math.pow(shading / 255.0, 2.2222222222222223) * 100000);
            colorScheme.addOp(0,
                    -1, 19, v);
            colorScheme.addOp(0,
                    -1, 22, v);
            colorScheme.addOp(0,
                    -1, 25, v);
        } else if (shading > 255) {
            if (colorScheme == null)
                colorScheme = new ColorScheme();
            colorScheme.addOp(0,
                    -1, 3, -1);
            int v = (int) (Math.pow((510 - shading) / 255.0, 2.2222222222222223) * 100000);
            colorScheme.addOp(0,
                    -1, 19, v);
            colorScheme.addOp(0,
                    -1, 22, v);
            colorScheme.addOp(0,
                    -1, 25, v);
            colorScheme.addOp(0,
                    -1, 3, -1);
        }
        return colorScheme;
    }

    /**
     * Maps a palette index to a color in three bands. 134 to 143 read the recent-colors list, with
     * 134 as its first entry. 64 to 123 pass (index & 0x3f) + 768 to EShortcut.checkObject, e.g.
     * 70 gives 774. Every other index, including 124 to 133, passes index - 124 + 1024.
     */
    public static Color paletteColor(int paletteIndex) {
        Color color = null;
        int alpha = 0;
        if (paletteIndex > 133 && paletteIndex <= 143) {
            RecentColors recentColors = RecentColors.getInstance(AppContext2
                    .findContext(null));
            color = recentColors.getRecentColors()[paletteIndex - 134];
        } else if (paletteIndex >= 64 && paletteIndex <= 123) {
            color = (Color) EShortcut.checkObject(null,
                    (paletteIndex & 0x3f) + 768, null);
        } else {
            color = (Color) EShortcut.checkObject(null, paletteIndex - 124
                    + 1024, null);
        }
        return color;
    }

	/**
	 * The reverse layout: theme colors map to 64 plus their position, theme tints to 74 plus
	 * position, and standard colors to 124 plus position. A null or unmatched color gives -1.
	 * Matching is by exact getRGB, so alpha must match as well; e.g. the third tint gives 2 + 74 =
	 * 76.
	 */
	public static int indexOfColor(Color color) {
		int rtn = -1;
		if (color != null) {
			rtn = indexInPalette(ColorTable.THEME_COLORS, color);
			if (rtn == -1) {
				rtn = indexInPalette(ColorTable.THEME_TINTS, color);
				if (rtn == -1) {
					rtn = indexInPalette(ColorTable.STANDARD_COLORS, color);
					if (rtn != -1) {
						rtn += 124;
					}
				} else {
					rtn += 64 + 10;
				}
			} else {
				rtn += 64;
			}
		}
		return rtn;
	}

	/**
	 * Returns the first position whose packed ARGB equals the color's; a null array or no match
	 * gives -1.
	 */
	private static int indexInPalette(Color[] sources, Color color) {
		int rtn = -1;
        if (sources != null) {
            for (int i = 0, length = sources.length; i < length; i++) {
                if (sources[i].getRGB() == color.getRGB()) {
                    rtn = i;
                    break;
                }
            }
        }
        return rtn;
    }

    /**
     * The result length comes from the recent-colors count, not from colors.length, so the array
     * passed in must hold at least that many entries.
     */
    public static String[] colorNames(Color[] colors) {
        int size = RecentColors.getInstance(AppContext2.findContext(null))
                .countRecentColors();
        String[] results = new String[size];
        for (int i = 0; i < size; i++) {
            results[i] = colorName(colors[i]);
        }
        return results;
    }

    /**
     * Sorts a color into a small category: grays by lightness, other colors
     * by their nearest palette entry.
     */
    public static int colorCategory(Color color) {
        int rtn = -1;
        int r = color.getRed(), g = color.getGreen(), b = color.getBlue();
        int v = (r + g + b) / 3;
        // Gray examples: (250, 252, 254) averages 252 and gives 2; 100 falls in the 51..203 band
        // and gives -1; 30 gives 3; pure black gives 1. Non-gray colors give 0 or 1 only when the
        // nearest web color is at position 138 or 146, and 4 otherwise.
        if (Math.abs(r - v) < 4 && Math.abs(g - v) < 4 && Math.abs(b - v) < 4) {
            if (v == 255) {
                rtn = 0;
            } else if (v >= 204) {
                rtn = 2;
            } else if (v <= 203 && v >= 51) {
                rtn = -1;
            } else if (v == 0) {
                rtn = 1;
            } else {
                rtn = 3;
            }
        } else {
            int i = nearestPaletteIndex(color);
            if (i == 138) {
                rtn = 0;
            } else if (i == 146) {
                rtn = 1;
            } else {
                rtn = 4;
            }
        }
        return rtn;
    }

    public static String colorName(Color color) {
        String rtn = grayName(color);
        if (rtn == null) {
            // WEB_COLOR_NAMES is indexed with the position found in WEB_COLORS, so the two arrays
            // must stay in step.
            int i = nearestPaletteIndex(color);
            rtn = ColorTable.WEB_COLOR_NAMES[i];
        }
        return rtn;
    }

	private static String grayName(Color color) {
		String rtn = null;
		int r = color.getRed(), g = color.getGreen(), b = color.getBlue();
		int v = (r + g + b) / 3;

        if (Math.abs(r - v) < 4 && Math.abs(g - v) < 4 && Math.abs(b - v) < 4) {
            if (v == 255) {
                rtn = "白色";
            } else if (v == 0) {
                rtn = "黑色";
            } else if (v == 245) {
                rtn = "白烟";
            } else if (v == 220) {
                rtn = "淡灰色";
            } else if (v == 211) {
                rtn = "浅灰色";
            } else if (v == 192) {
                rtn = "银灰色";
            } else if (v == 169) {
                rtn = "深灰色";
            } else if (v == 128) {
                rtn = "灰色";
            } else if (v == 105) {
                rtn = "暗灰色";
            } else {
                // The gray percentage is darkness rounded to a multiple of 5, rounding up from a
                // remainder of 3. For v = 180, 100 * 75 / 255 = 29, and 29 / 5 = 5 with remainder
                // 4, so it becomes 30%. For v = 200, the value 21 rounds down to 20%.
                rtn = "灰色-" + ((100 * (255 - v) / 255) / 5 + ((100 * (255 - v) / 255) % 5 >= 3 ? 1 : 0))
                        * 5 + "%";
            }
        }

		return rtn;
	}

	/**
	 * A linear search by summed absolute channel differences. Only a strictly smaller distance
	 * replaces the best, so ties keep the earliest index, and an empty table returns 0.
	 */
	private static int nearestPaletteIndex(Color color) {
		int mini = 255 * 3;
        int minIndex = 0;
        int r = color.getRed(), g = color.getGreen(), b = color.getBlue();

        for (int i = 0, length = ColorTable.WEB_COLORS.length; i < length; i++) {
			int m = Math.abs(ColorTable.WEB_COLORS[i].getBlue() - b)
					+ Math.abs(ColorTable.WEB_COLORS[i].getGreen() - g)
					+ Math.abs(ColorTable.WEB_COLORS[i].getRed() - r);
			if (mini > m) {
				mini = m;
				minIndex = i;
			}
		}
		return minIndex;
	}

    public static Color toPaletteColor(Color color) {
        if (color == null) {
            return null;
        } else {
            return ColorUtil2.colorFromIndex(color.getRGB());
        }
    }

	/**
	 * @return Color#getRGB(), or MAX_INT if skipped.
	 */
    public static int resolveColorRgb(int color_index, ColorScheme colorScheme,
                                      ColorPalette option, int[] colorSchemeArray) {
        // Non-negative indexes are cut to their low 16 bits before the range check, so only 0 to
        // 11 proceed. For example 0x10005 checks as 5, yet the full 0x10005 is still passed to
        // getMappedColor.
        int i = color_index < 0 ? color_index : (short) color_index;
        if (option == null || i < 0 || i >= 12) {
            return Integer.MAX_VALUE;
        }
        Color color = option.getMappedColor(colorSchemeArray, color_index);
        if (colorScheme != null) {
            // The scheme transforms the mapped color before its ARGB value is returned.
            color = colorScheme.applyColor(color, 0);
        }
        return color.getRGB();
    }

    /**
     * @return color_index or actual color index.
     */
    public static int resolveColorIndex(int color_index, int[] id2index, boolean flag) {
        // The low 16 bits hold the index, and a value of 1 in the next 16 bits sets fill. With
        // flag true, a fill index is looked up by value in id2index; with flag false, a non-fill
        // index is used as a position into id2index. Otherwise the low 16 bits come back as they
        // are, e.g. 0x10003 with flag false returns 3.
        if (color_index == -1) {
            return color_index;
        }
        int i = (short) color_index;
        boolean fill = ((short) (color_index >> 16)) == 1;
        if (flag) {
            if (fill && id2index != null) {
                i = ArrayUtils2.indexOf(id2index, i);
            }
        } else {
            if (!fill && id2index != null) {
                i = id2index[i];
            }
        }
        return i;
    }
}
