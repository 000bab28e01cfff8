package office.drawing.image.filters;

import com.jhlabs.image.PointFilter;

/**
 * Shifts the colour temperature of an image: the colours are scaled by the white point of a
 * black body at the given temperature (in kelvin) against that at 6500 K, so 6500 K leaves the
 * image as it is, lower temperatures warm it (more red, less blue) and higher ones cool it. The
 * scale keeps the brightness (luma) of white; alpha is kept.
 */
public class TemperatureFilter extends PointFilter {

    /** The temperature that leaves colours unchanged. */
    private static final int NEUTRAL = 6500;

    private final float redFactor;
    private final float greenFactor;
    private final float blueFactor;

    public TemperatureFilter(int temperature) {
        float[] target = whitePoint(temperature);
        float[] neutral = whitePoint(NEUTRAL);
        float r = target[0] / neutral[0];
        float g = target[1] / neutral[1];
        float b = target[2] / neutral[2];
        float luma = 0.299F * r + 0.587F * g + 0.114F * b;
        if (luma <= 0.0F) {
            luma = 1.0F;
        }
        redFactor = r / luma;
        greenFactor = g / luma;
        blueFactor = b / luma;
        canFilterIndexColorModel = true;
    }

    /**
     * The red, green and blue (0 to 255) of the light of a black body at the given temperature, by
     * the usual curve fit of the black-body colours from 1000 K to 40000 K.
     */
    static float[] whitePoint(int temperature) {
        double t = temperature / 100.0;
        double red;
        double green;
        double blue;
        if (t <= 66.0) {
            red = 255.0;
            green = 99.4708025861 * Math.log(t) - 161.1195681661;
        } else {
            red = 329.698727446 * Math.pow(t - 60.0, -0.1332047592);
            green = 288.1221695283 * Math.pow(t - 60.0, -0.0755148492);
        }
        if (t >= 66.0) {
            blue = 255.0;
        } else if (t <= 19.0) {
            blue = 0.0;
        } else {
            blue = 138.5177312231 * Math.log(t - 10.0) - 305.0447927307;
        }
        return new float[] {clamp(red), clamp(green), clamp(blue)};
    }

    private static float clamp(double value) {
        return (float) (value < 0.0 ? 0.0 : value > 255.0 ? 255.0 : value);
    }

    private static int scale(int channel, float factor) {
        int value = (int) (channel * factor + 0.5F);
        return value > 255 ? 255 : value;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        int a = rgb & 0xff000000;
        int r = scale((rgb >> 16) & 0xff, redFactor);
        int g = scale((rgb >> 8) & 0xff, greenFactor);
        int b = scale(rgb & 0xff, blueFactor);
        return a | (r << 16) | (g << 8) | b;
    }
}
