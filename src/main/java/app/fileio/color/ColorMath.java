package app.fileio.color;

import java.awt.Color;

/**
 * Colour arithmetic of the Office formats. HSL values hold the hue in degrees (0 to 360) and the
 * saturation and luminance on the scale of the RGB channels (0 to 255); RGB values are doubles
 * from 0 to 255.
 */
public final class ColorMath {

    private ColorMath() {
    }

    /** The hue, saturation and luminance of an RGB colour. */
    public static double[] rgbToHslDoubles(double r, double g, double b) {
        double rf = r / 255d;
        double gf = g / 255d;
        double bf = b / 255d;
        double max = Math.max(rf, Math.max(gf, bf));
        double min = Math.min(rf, Math.min(gf, bf));
        double l = (max + min) / 2d;
        double h = 0;
        double s = 0;
        double d = max - min;
        if (d > 0) {
            s = l > 0.5 ? d / (2d - max - min) : d / (max + min);
            if (max == rf) {
                h = (gf - bf) / d + (gf < bf ? 6d : 0d);
            } else if (max == gf) {
                h = (bf - rf) / d + 2d;
            } else {
                h = (rf - gf) / d + 4d;
            }
            h *= 60d;
        }
        return new double[] { h, s * 255d, l * 255d };
    }

    /** Puts the RGB channels of the colour with that hue, saturation and luminance into rgb. */
    public static void hslToRgbDoubles(double h, double s, double l, double[] rgb) {
        double sf = clamp01(s / 255d);
        double lf = clamp01(l / 255d);
        double hue = ((h % 360d) + 360d) % 360d / 360d;
        if (sf == 0) {
            rgb[0] = rgb[1] = rgb[2] = lf * 255d;
            return;
        }
        double q = lf < 0.5 ? lf * (1 + sf) : lf + sf - lf * sf;
        double p = 2 * lf - q;
        rgb[0] = hueToChannel(p, q, hue + 1d / 3d) * 255d;
        rgb[1] = hueToChannel(p, q, hue) * 255d;
        rgb[2] = hueToChannel(p, q, hue - 1d / 3d) * 255d;
    }

    private static double clamp01(double v) {
        return v < 0 ? 0 : v > 1 ? 1 : v;
    }

    private static double hueToChannel(double p, double q, double t) {
        if (t < 0) {
            t += 1;
        }
        if (t > 1) {
            t -= 1;
        }
        if (t < 1d / 6d) {
            return p + (q - p) * 6d * t;
        }
        if (t < 0.5) {
            return q;
        }
        if (t < 2d / 3d) {
            return p + (q - p) * (2d / 3d - t) * 6d;
        }
        return p;
    }

    /** The hue, saturation and luminance of the colour. */
    public static float[] toHsl(Color c) {
        double[] hsl = rgbToHslDoubles(c.getRed(), c.getGreen(), c.getBlue());
        return new float[] { (float) hsl[0], (float) hsl[1], (float) hsl[2] };
    }

    /** The colour of that hue, saturation and luminance. */
    public static Color fromHsl(float h, float s, float l) {
        double[] rgb = new double[3];
        hslToRgbDoubles(h, s, l, rgb);
        return new Color(channel(rgb[0]), channel(rgb[1]), channel(rgb[2]));
    }

    private static int channel(double v) {
        int c = (int) (v + 0.5);
        return c < 0 ? 0 : c > 255 ? 255 : c;
    }

    /** A tint: the colour mixed with white, keeping that fraction (0 to 1) of the colour. */
    public static void applyTint(double[] rgb, float tint) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = rgb[i] * tint + 255d * (1 - tint);
        }
    }

    /** A shade: the colour mixed with black, keeping that fraction (0 to 1) of the colour. */
    public static void applyShade(double[] rgb, float shade) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = rgb[i] * shade;
        }
    }

    /**
     * One channel changed as DrawingML's red, green and blue transforms do: "" sets it to the
     * fraction of full, "off" adds the fraction of full, "mod" multiplies it; kept within 0..255.
     */
    public static double adjustChannel(double value, String kind, float fraction) {
        double result;
        if ("off".equals(kind)) {
            result = value + fraction * 255d;
        } else if ("mod".equals(kind)) {
            result = value * fraction;
        } else {
            result = fraction * 255d;
        }
        return result < 0 ? 0 : result > 255 ? 255 : result;
    }
}
