package emo.commonkit.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Reads and writes single pixels of the raster arrays that ImageUtils works on, and scales images
 * down. A pixel is handed over as red, green, blue and, when the image has one, alpha (indexes 0
 * to 3). Int arrays hold one packed ARGB (or RGB) value a pixel; byte arrays hold the pixels one
 * after the other, as A, B, G, R (4-byte ABGR), as B, G, R (3-byte BGR) or as one grey byte.
 */
public final class PixelUtils {

    private PixelUtils() {
    }

    /**
     * The bytes a pixel takes in a byte raster of width x height: 4, 3 or 1; without a size, 4
     * with alpha and 3 without.
     */
    private static int bytesPerPixel(byte[] source, int width, int height, boolean hasAlpha) {
        int count = width * height;
        if (count > 0) {
            int stride = source.length / count;
            if (stride >= 4) {
                return 4;
            }
            if (stride == 3 || stride == 1) {
                return stride;
            }
        }
        return hasAlpha ? 4 : 3;
    }

    /**
     * Reads the pixel at col, row of a byte raster into pixel (red, green, blue, and alpha when
     * hasAlpha). pixel[3] is left as it was when the image has no alpha.
     *
     * @return pixel, or a new array when pixel was null or too short
     */
    public static int[] readPixel(byte[] source, int[] pixel, int col, int row, int width, int height,
            boolean hasAlpha) {
        if (pixel == null || pixel.length < (hasAlpha ? 4 : 3)) {
            pixel = new int[4];
        }
        int stride = bytesPerPixel(source, width, height, hasAlpha);
        int i = (row * width + col) * stride;
        if (stride == 4) {
            if (hasAlpha) {
                pixel[3] = source[i] & 0xff;
            }
            pixel[2] = source[i + 1] & 0xff;
            pixel[1] = source[i + 2] & 0xff;
            pixel[0] = source[i + 3] & 0xff;
        } else if (stride == 3) {
            pixel[2] = source[i] & 0xff;
            pixel[1] = source[i + 1] & 0xff;
            pixel[0] = source[i + 2] & 0xff;
        } else {
            int grey = source[i] & 0xff;
            pixel[0] = grey;
            pixel[1] = grey;
            pixel[2] = grey;
        }
        return pixel;
    }

    /**
     * Reads the pixel at col, row of an int raster (one packed ARGB or RGB value a pixel) into
     * pixel (red, green, blue, and alpha when hasAlpha).
     *
     * @return pixel, or a new array when pixel was null or too short
     */
    public static int[] readPixel(int[] source, int[] pixel, int col, int row, int width, int height,
            boolean hasAlpha) {
        if (pixel == null || pixel.length < (hasAlpha ? 4 : 3)) {
            pixel = new int[4];
        }
        int value = source[row * width + col];
        pixel[0] = (value >> 16) & 0xff;
        pixel[1] = (value >> 8) & 0xff;
        pixel[2] = value & 0xff;
        if (hasAlpha) {
            pixel[3] = (value >>> 24) & 0xff;
        }
        return pixel;
    }

    /**
     * The same as {@link #readPixel(byte[], int[], int, int, int, int, boolean)}, into a byte
     * array (red, green, blue, alpha as unsigned bytes).
     */
    public static byte[] readPixelBytes(byte[] source, byte[] pixel, int col, int row, int width, int height,
            boolean hasAlpha) {
        if (pixel == null || pixel.length < 4) {
            pixel = new byte[4];
        }
        int stride = bytesPerPixel(source, width, height, hasAlpha);
        int i = (row * width + col) * stride;
        if (stride == 4) {
            if (hasAlpha) {
                pixel[3] = source[i];
            }
            pixel[2] = source[i + 1];
            pixel[1] = source[i + 2];
            pixel[0] = source[i + 3];
        } else if (stride == 3) {
            pixel[2] = source[i];
            pixel[1] = source[i + 1];
            pixel[0] = source[i + 2];
        } else {
            pixel[0] = source[i];
            pixel[1] = source[i];
            pixel[2] = source[i];
        }
        return pixel;
    }

    /**
     * The same as {@link #readPixel(int[], int[], int, int, int, int, boolean)}, into a byte
     * array (red, green, blue, alpha as unsigned bytes).
     */
    public static byte[] readPixelBytes(int[] source, byte[] pixel, int col, int row, int width, int height,
            boolean hasAlpha) {
        if (pixel == null || pixel.length < 4) {
            pixel = new byte[4];
        }
        int value = source[row * width + col];
        pixel[0] = (byte) (value >> 16);
        pixel[1] = (byte) (value >> 8);
        pixel[2] = (byte) value;
        if (hasAlpha) {
            pixel[3] = (byte) (value >>> 24);
        }
        return pixel;
    }

    /**
     * Writes pixel (red, green, blue, alpha) into a byte raster from position on: A, B, G, R when
     * withAlpha (255 for A when pixel holds no alpha), else B, G, R.
     *
     * @return the position of the next pixel
     */
    public static int writePixel(byte[] data, int[] pixel, int position, boolean withAlpha) {
        if (withAlpha) {
            data[position++] = (byte) (pixel.length > 3 ? pixel[3] : 255);
        }
        data[position++] = (byte) pixel[2];
        data[position++] = (byte) pixel[1];
        data[position++] = (byte) pixel[0];
        return position;
    }

    /**
     * Writes pixel (red, green, blue, and alpha when hasAlpha; opaque otherwise) as one packed
     * ARGB value at index of an int raster.
     */
    public static void writePixel(int[] data, int[] pixel, int index, boolean hasAlpha) {
        int alpha = hasAlpha && pixel.length > 3 ? pixel[3] : 255;
        data[index] = (alpha & 0xff) << 24 | (pixel[0] & 0xff) << 16 | (pixel[1] & 0xff) << 8 | (pixel[2] & 0xff);
    }

    /**
     * Scales image to width x height (ARGB). A large reduction goes in steps that halve the size,
     * each drawn with bilinear interpolation, so that every source pixel counts; the last step
     * draws with bicubic interpolation at exactly the asked size.
     */
    public static BufferedImage resample(BufferedImage image, int width, int height) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        BufferedImage current = image;
        int w = image.getWidth();
        int h = image.getHeight();
        while (w / 2 >= width && h / 2 >= height) {
            w /= 2;
            h /= 2;
            current = draw(current, w, h, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        }
        return draw(current, width, height, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    }

    private static BufferedImage draw(BufferedImage source, int width, int height, Object interpolation) {
        BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = target.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.drawImage(source, 0, 0, width, height, null);
        graphics.dispose();
        return target;
    }
}
