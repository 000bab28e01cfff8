package emo.commonkit.image;

import game.commonkit.DocumentFileKit;
import game.commonkit.SheetFormulaUtil;
import emo.dialog.texture.TextureDialog;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.system.AppPaths;
import emo.system.AppContext2;

import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.SaturationFilter;
import com.jhlabs.image.UnsharpFilter;
import office.drawing.image.filters.TemperatureFilter;
import office.drawing.image.filters.TintFilter;
import office.drawing.media.MediaFilters;
import office.platform.dialogs.NativeDialogs;
import app.shape.ShapeObject;
import office.ui.dialog.chooser.ChooserOptions;
import office.ui.dialog.chooser.FileChooserDialog;
import office.ui.dialog.chooser.FileTypeFilter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Kernel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.media.jai.remote.SerializableRenderedImage;
import javax.swing.JDialog;

/**
 * 图片处理的通用方法，根据路径获取图片。
 *
 */
public class ImageUtils {

    // -1 表示尚未从配置文件读取
    private static int pictureQualityFirst = -1;
    /**
     * True when the platform file separator is a backslash, as on Windows; normalizePath only
     * rewrites paths when this is set, so on other platforms path comparisons stay case-sensitive.
     */
    private static final boolean IS_WINDOWS = File.separatorChar == '\\';
    // 原图路径 -> 项目符号缩略图路径
    private static Hashtable bulletCache;

    /**
     * Takes the display size, owner key and document from the shape. With a null shape both sizes
     * and the key stay -1 and the document null, so the loader gets -1 sizes and nothing is
     * cached.
     */
    public static BufferedImage loadImageFor(String path, boolean useCache, ShapeObject shape,
            boolean keepAspect) {
        int width = -1;
        int height = -1;
        int ownerKey = -1;
        Document2 document = null;
        if (shape != null) {
            width = shape.getDisplayWidth();
            height = shape.getDisplayHeight();
            // The shape's hashCode serves as the owner key under which the document cache files
            // the loaded picture.
            ownerKey = shape.hashCode();
            document = shape.getDocument();
        }
        return loadImage(path, useCache, width, height, ownerKey, keepAspect, document);
    }

    /**
     * Same as loadImageCropped with no crop bounds.
     */
    public static BufferedImage loadImage(String path, boolean useCache, int width, int height, int ownerKey,
            boolean keepAspect, Document2 document) {
        return loadImageCropped(path, useCache, width, height, ownerKey, keepAspect, document, null);
    }

    /**
     * Loads through the shared loader, passing keepAspect as 1 or 0, then registers the result in
     * the document's image cache under ownerKey. Registration needs a non-null image, a non-null
     * document and an ownerKey other than 0 and -1, so callers pass 0 or -1 to load without
     * caching (flipToFile passes 0, getBulletImagePath -1).
     */
    public static BufferedImage loadImageCropped(String path, boolean useCache, int width, int height,
            int ownerKey, boolean keepAspect, Document2 document, double[] cropBounds) {
        BufferedImage image = ImageLoaders.getLoader().load(path, width, height, keepAspect ? 1 : 0, cropBounds);
        if (ownerKey != 0 && ownerKey != -1 && image != null && document != null) {
            document.getImageCache().putImage(path, image, ownerKey);
        }
        return image;
    }

    /**
     * Loads only a region of the picture; exact selects loadRegionExact over loadRegion, and
     * caching follows the same owner-key, image and document rule as loadImageCropped.
     */
    public static BufferedImage loadImageRegion(String path, boolean useCache, int width, int height, int ownerKey,
            boolean keepAspect, Document2 document, double[] cropBounds, boolean exact, int[] region) {
        ImageLoader loader = ImageLoaders.getLoader();
        BufferedImage image;
        if (exact) {
            image = loader.loadRegionExact(path, region, width, height, keepAspect ? 1 : 0, cropBounds);
        } else {
            image = loader.loadRegion(path, region, width, height, keepAspect ? 1 : 0, cropBounds);
        }
        if (ownerKey != 0 && ownerKey != -1 && image != null && document != null) {
            document.getImageCache().putImage(path, image, ownerKey);
        }
        return image;
    }

    public static BufferedImage loadImageWithColors(String path, boolean useCache, int width, int height,
            int ownerKey, boolean keepAspect, Document2 document, double[] cropBounds, Color[] colors) {
        ImageLoader loader = ImageLoaders.getLoader();
        // The colors are handed to the loader before load is called, so this order of the two
        // calls matters.
        loader.setColors(colors);
        BufferedImage image = loader.load(path, width, height, keepAspect ? 1 : 0, cropBounds);
        if (ownerKey != 0 && ownerKey != -1 && image != null && document != null) {
            document.getImageCache().putImage(path, image, ownerKey);
        }
        return image;
    }

    /**
     * 裁剪图片并调整对比度、亮度、颜色模式（低 16 位：1 灰度，2 黑白；高 16 位为黑白阈值级别）及透明色。
     */
    public static BufferedImage adjustImage(BufferedImage image, BufferedImage target, double cropLeft,
            double cropRight, double cropTop, double cropBottom, int colorMode, double contrast, double brightness,
            Color transparentColor, int tolerance) {
        // colorMode packs two values: the low 16 bits pick the mode and the high 16 bits the
        // black-and-white threshold level; e.g. (1 << 16) | 2 gives mode 2 with level 1, which
        // selects threshold 63 below.
        int thresholdLevel = colorMode >> 16;
        short mode = (short) colorMode;
        if (image == null) {
            return null;
        }
        // Crop values are percentages of the picture's width or height taken off each side; all
        // four zero means no crop.
        boolean cropped = !(cropLeft == 0.0 && cropRight == 0.0 && cropTop == 0.0 && cropBottom == 0.0);
        // Contrast 0, brightness 1, mode 0 and no transparent color leave colors untouched; with
        // no crop as well, the input object itself is returned, not a copy.
        boolean noColorChange = mode == 0 && contrast == 0.0 && brightness == 1.0 && transparentColor == null;
        if (!cropped && noColorChange) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // Worked crop: width 200, cropLeft 10 and cropRight 5 give left 20.0, x 20 and newWidth
        // (int)(200 - 20 - 10 + 0.5) = 170; each edge is rounded to the nearest pixel.
        double left = width * cropLeft / 100.0;
        double top = height * cropTop / 100.0;
        int x = (int) (left + 0.5);
        int y = (int) (top + 0.5);
        int newWidth = (int) (width - left - width * cropRight / 100.0 + 0.5);
        int newHeight = (int) (height - top - height * cropBottom / 100.0 + 0.5);
        boolean hasTransparentColor = transparentColor != null;
        boolean hasAlpha = image.getColorModel().hasAlpha();
        // Negative crops extend the frame beyond the picture; those extra cells receive no pixel,
        // so they force an alpha result just as a transparent color or a source alpha channel
        // does.
        boolean withAlpha = hasTransparentColor || hasAlpha || cropLeft < 0.0 || cropTop < 0.0 || cropRight < 0.0
                || cropBottom < 0.0;
        if (newWidth > 0 && newHeight > 0) {
            // Type 6 is TYPE_4BYTE_ABGR and type 5 TYPE_3BYTE_BGR, both byte-backed, which the
            // DataBufferByte cast below relies on; a new image starts all zero, which in the ABGR
            // case is transparent black.
            BufferedImage result = new BufferedImage(newWidth, newHeight, withAlpha ? 6 : 5);
            // A pure crop needs no per-pixel work: the source rectangle starting at (x, y) is
            // drawn into the whole result.
            if (cropped && noColorChange) {
                if (AppContext2.legacyDrawing) {
                    ((Graphics2D) result.getGraphics())
                            .drawImage(image, 0, 0, newWidth, newHeight, x, y, x + newWidth - 1, y + newHeight - 1,
                                    null);
                    return result;
                }
                ((Graphics2D) result.getGraphics())
                        .drawImage(image, 0, 0, newWidth, newHeight, x, y, x + newWidth - 1, y + newHeight - 1, null);
                return result;
            }
            // pixel holds R, G and B at indexes 0 to 2 and, when the result has alpha, A at index
            // 3.
            int[] pixel = new int[withAlpha ? 4 : 3];
            int red = 0;
            int green = 0;
            int blue = 0;
            if (hasTransparentColor) {
                red = transparentColor.getRed();
                green = transparentColor.getGreen();
                blue = transparentColor.getBlue();
            }
            double factor = contrast + 1.0;
            // unchanged skips the per-channel linear map when both the contrast factor and the
            // brightness are within 0.01 of 1.
            boolean unchanged = Math.abs(factor - 1.0) < 0.01 && Math.abs(brightness - 1.0) < 0.01;
            // A factor of exactly 2 (contrast 1) would divide by zero in 1 / (2 - factor), so it
            // is moved just below 2.
            if (factor == 2.0) {
                factor = 1.99999;
            }
            // Contrast above 0 stretches with slope 1 / (2 - factor) and contrast below 0
            // compresses with slope factor; e.g. contrast 0.5 gives factor 1.5 and slope 2, while
            // contrast -0.5 gives slope 0.5.
            double scale = factor > 1.0 ? 1.0 / (2.0 - factor) : factor;
            // offset keeps the slope centered on mid-gray and adds the brightness shift; with
            // slope 2 and brightness 1 it is (int)(-128 - 2 + 0.5) = -129, so channel 100 maps to
            // 2 * 100 - 129 = 71 and 200 maps to 271, clamped to 255.
            int offset = (int) (255.0 * (brightness - 1.0) - 128.0 * (scale - 1.0)
                    + (brightness - 1.0) * (scale - 1.0) * 128.0 - 2.0 + 0.5);
            byte[] data = ((DataBufferByte) result.getRaster().getDataBuffer()).getData();
            int position = 0;
            DataBuffer dataBuffer = image.getRaster().getDataBuffer();
            // The source is read straight from its data buffer, byte-backed or int-backed; any
            // other buffer type fails the DataBufferInt cast.
            boolean byteData = dataBuffer instanceof DataBufferByte;
            Object source = byteData ? ((DataBufferByte) dataBuffer).getData() : ((DataBufferInt) dataBuffer).getData();
            // Rows and columns walk source coordinates of the crop frame; cells that fall outside
            // the picture are skipped without writing, so their zeroed bytes remain.
            for (int row = y; row < newHeight + y; row++) {
                if (row >= 0 && row < height) {
                    for (int col = x; col < newWidth + x; col++) {
                        if (col >= 0 && col < width) {
                            if (byteData) {
                                pixel = ImageScaler.readBytePixel((byte[]) source, pixel, col, row, width, height, hasAlpha);
                            } else {
                                pixel = ImageScaler.readArgbPixel((int[]) source, pixel, col, row, width, height, hasAlpha);
                            }
                            // A source without alpha supplies no alpha value, so the pixel is made
                            // opaque when the result carries an alpha channel.
                            if (!hasAlpha && withAlpha) {
                                pixel[3] = 255;
                            }
                            // Transparency is tested on the unadjusted colors: a pixel within
                            // tolerance of the transparent color on every channel becomes
                            // transparent black. With tolerance 10 and white, the pixel (250, 248,
                            // 255) matches.
                            if (hasTransparentColor && Math.abs(pixel[0] - red) <= tolerance
                                    && Math.abs(pixel[1] - green) <= tolerance
                                    && Math.abs(pixel[2] - blue) <= tolerance) {
                                pixel[3] = 0;
                                pixel[2] = 0;
                                pixel[1] = 0;
                                pixel[0] = 0;
                            }
                            if (!unchanged) {
                                double value = scale * pixel[0] + offset;
                                pixel[0] = (int) (value < 0.0 ? 0.0 : value > 255.0 ? 255.0 : value);
                                value = scale * pixel[1] + offset;
                                pixel[1] = (int) (value < 0.0 ? 0.0 : value > 255.0 ? 255.0 : value);
                                value = scale * pixel[2] + offset;
                                pixel[2] = (int) (value < 0.0 ? 0.0 : value > 255.0 ? 255.0 : value);
                            }
                            // Mode 1 replaces each channel by a weighted luma that weights green
                            // most; pure red (255, 0, 0) becomes (int)(255 * 0.2125) = 54 on every
                            // channel.
                            if (mode == 1) {
                                int gray = (int) (double) (pixel[0] * 0.2125F + pixel[1] * 0.7154F
                                        + pixel[2] * 0.0721F);
                                pixel[2] = gray;
                                pixel[1] = gray;
                                pixel[0] = gray;
                            } else if (mode == 2) {
                                int threshold = thresholdLevel == 0 ? 127 : thresholdLevel == 1 ? 63 : 191;
                                if (pixel[0] * 0.2125F + pixel[1] * 0.7154F + pixel[2] * 0.0721F <= threshold) {
                                    pixel[2] = 0;
                                    pixel[1] = 0;
                                    pixel[0] = 0;
                                } else {
                                    pixel[2] = 255;
                                    pixel[1] = 255;
                                    pixel[0] = 255;
                                }
                            }
                            // writeBytePixel stores the pixel at position and returns the next
                            // write position, so position advances only through it or the skips
                            // below.
                            position = ImageScaler.writeBytePixel(data, pixel, position, withAlpha);
                        } else {
                            // A skipped cell advances 4 bytes and a skipped row 4 * newWidth
                            // bytes, the per-pixel stride of the alpha result type.
                            position += 4;
                        }
                    }
                } else {
                    position += 4 * newWidth;
                }
            }
            return result;
        }
        // A crop that leaves no width or height yields a 1x1 opaque image instead of null.
        return new BufferedImage(1, 1, 5);
    }

    /**
     * amount 小于 0 时模糊，大于 0 时锐化。
     */
    public static BufferedImage applySharpness(BufferedImage image, BufferedImage target, double amount) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // With no target supplied, one of the source's size and image type is created for the
        // filter to write into.
        if (target == null) {
            target = new BufferedImage(width, height, image.getType());
        }
        // amount is clamped to [-1, 1] and scaled to a radius of up to 15; e.g. -0.5 gives a
        // Gaussian blur of radius 7 and 0.3 an unsharp mask of radius 4.
        double clamped = amount < -1.0 ? -1.0 : amount > 1.0 ? 1.0 : amount;
        int radius = (int) (Math.abs(clamped) * 15.0);
        // Amounts smaller than 1/15 truncate to radius 0, and the source is then drawn into the
        // target unchanged.
        if (radius > 0) {
            if (clamped < 0.0) {
                target = new GaussianFilter(radius).filter(image, target);
            } else {
                UnsharpFilter filter = new UnsharpFilter();
                // The unsharp mask uses a fixed strength of 0.5 and threshold 6; only its radius
                // follows amount.
                filter.setAmount(0.5F);
                filter.setThreshold(6);
                filter.setRadius(radius);
                target = filter.filter(image, target);
            }
        } else {
            Graphics graphics = target.getGraphics();
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();
        }
        return target;
    }

    /**
     * Clamps the amount to [0, 4] before the SaturationFilter is applied; the target is created
     * like in applySharpness when none is given.
     */
    public static BufferedImage applySaturation(BufferedImage image, BufferedImage target, double amount) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (target == null) {
            target = new BufferedImage(width, height, image.getType());
        }
        double clamped = amount < 0.0 ? 0.0 : amount > 4.0 ? 4.0 : amount;
        return new SaturationFilter((float) clamped).filter(image, target);
    }

    /**
     * Clamps the temperature to 1500..11500 before TemperatureFilter runs, so 20000 behaves like
     * 11500 and 1000 like 1500.
     */
    public static BufferedImage applyTemperature(BufferedImage image, BufferedImage target, int temperature) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (target == null) {
            target = new BufferedImage(width, height, image.getType());
        }
        int clamped = temperature < 1500 ? 1500 : temperature > 11500 ? 11500 : temperature;
        return new TemperatureFilter(clamped).filter(image, target);
    }

    public static BufferedImage applyTint(BufferedImage image, BufferedImage target, int intensity, int rgb) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (target == null) {
            target = new BufferedImage(width, height, image.getType());
        }
        TintFilter filter = new TintFilter();
        filter.setIntensity(intensity);
        // The packed rgb value is split into 8-bit channels; 0x336699 gives 51, 102 and 153, and
        // bits above the low 24 are ignored.
        filter.setColor(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff);
        return filter.filter(image, target);
    }

    /**
     * 旋转图片（0：90 度，1：180 度，2：270 度）并保存，返回保存的路径。
     */
    public static String rotateToFile(BufferedImage image, int direction) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        int newWidth = width;
        int newHeight = height;
        double dx = 0.0;
        double dy = 0.0;
        // width / 2 is integer division, so for odd sizes the center is truncated by half a pixel
        // before it becomes a double; the dx and dy values are truncated the same way.
        double centerX = width / 2;
        double centerY = height / 2;
        double angle;
        // Worked 90-degree case for a 400x200 picture: the canvas becomes 200x400, dx = -100, dy =
        // 100 and the turn is about (100, 200). The translate applies first, so the picture's
        // corner (0, 0) lands at (200, 0) and (400, 200) at (0, 400), filling the swapped canvas.
        if (direction == 0) {
            newWidth = height;
            newHeight = width;
            dx = -(width - height) / 2;
            dy = -(height - width) / 2;
            centerX = height / 2;
            centerY = width / 2;
            angle = 1.5707963267948966;
        } else if (direction == 1) {
            angle = 3.141592653589793;
        } else {
            // Directions other than 0, 1 and 2 return null without drawing or saving.
            if (direction != 2) {
                return null;
            }
            // 270 degrees swaps the canvas like direction 0 but turns about the unrotated
            // picture's center, with dy taking the opposite sign.
            newWidth = height;
            newHeight = width;
            dx = -(width - height) / 2;
            dy = (height - width) / 2;
            angle = 4.71238898038469;
        }
        // The rotated copy has an alpha channel only if the source has one (type 6 ABGR, otherwise
        // type 5 BGR).
        BufferedImage rotated = new BufferedImage(newWidth, newHeight, image.getColorModel().hasAlpha() ? 6 : 5);
        Graphics2D graphics = (Graphics2D) rotated.getGraphics();
        AffineTransform transform = graphics.getTransform();
        transform.rotate(angle, centerX, centerY);
        transform.translate(dx, dy);
        graphics.setTransform(transform);
        graphics.drawImage(image, 0, 0, null);
        // The path returned by ImageSaver.saveAsPng is passed back to the caller, and the
        // in-memory copy is flushed afterwards.
        String path = ImageSaver.saveAsPng(rotated);
        rotated.flush();
        return path;
    }

    /**
     * Builds one or two single-color silhouettes of the picture through fillWithColor. A target is
     * reused only when it already matches the source size; otherwise a new TYPE_INT_ARGB image
     * (type 2) is made. The first element is the mask for color. The second is the mask for
     * secondColor, or the secondTarget argument untouched when secondColor is null. A null image
     * or color returns null.
     */
    public static BufferedImage[] createColoredMasks(BufferedImage image, BufferedImage target, Color color,
            BufferedImage secondTarget, Color secondColor) {
        if (image != null && color != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            if (target == null || target.getWidth() != width || target.getHeight() != height) {
                target = new BufferedImage(width, height, 2);
            }
            BufferedImage mask = fillWithColor(image, target, width, height, color);
            if (secondColor != null) {
                if (secondTarget == null || secondTarget.getWidth() != width || secondTarget.getHeight() != height) {
                    secondTarget = new BufferedImage(width, height, 2);
                }
                secondTarget = fillWithColor(image, secondTarget, width, height, secondColor);
            }
            return new BufferedImage[]{mask, secondTarget};
        }
        return null;
    }

    /**
     * 用指定颜色填充，保留原图的透明度（乘以颜色的透明度）。
     */
    public static BufferedImage fillWithColor(BufferedImage image, BufferedImage target, int width, int height,
            Color color) {
        // width and height must not exceed the size of either image, because getRGB and setRGB
        // move whole rows of exactly width pixels.
        if (image != null && target != null && color != null) {
            int rgb = color.getRGB();
            // The color's alpha becomes a fraction by which each source alpha is multiplied.
            float alpha = (rgb >> 24 & 0xff) * 1.0F / 255.0F;
            int colorRgb = rgb & 0xffffff;
            int[] line = new int[width];
            for (int row = 0; row < height; row++) {
                line = image.getRGB(0, row, width, 1, line, 0, width);
                for (int col = 0; col < width; col++) {
                    // Every pixel takes the fill color and keeps only its scaled coverage, and the
                    // source RGB is dropped. Source alpha 200 with color alpha 51 (a fraction of
                    // 0.2) gives about 40, and fully transparent pixels stay transparent.
                    line[col] = colorRgb + ((int) ((line[col] >> 24 & 0xff) * alpha) << 24);
                }
                target.setRGB(0, row, width, 1, line, 0, width);
            }
            return target;
        }
        return null;
    }

    /**
     * Multiplies every pixel's alpha by alpha into a new TYPE_4BYTE_ABGR copy; e.g. alpha 0.5
     * turns an opaque 255 into (int)127.5 = 127. An alpha of exactly 1 returns the same object,
     * and a source buffer that is neither byte (type 0) nor int (type 3) also comes back
     * unchanged, so callers may receive the input itself.
     */
    public static BufferedImage applyAlpha(BufferedImage image, float alpha) {
        if (image == null) {
            return null;
        }
        if (alpha == 1.0F) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage result = new BufferedImage(width, height, 6);
        // The result's bytes run A, B, G, R for each pixel, which is why the writes below go from
        // pixel[3] down to pixel[0].
        byte[] data = ((DataBufferByte) result.getRaster().getDataBuffer()).getData();
        int position = 0;
        byte[] pixel = new byte[4];
        DataBuffer dataBuffer = image.getRaster().getDataBuffer();
        int dataType = dataBuffer.getDataType();
        if (dataType == 3) {
            int[] source = ((DataBufferInt) dataBuffer).getData();
            boolean hasAlpha = image.getColorModel().hasAlpha();
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    // Index 3 is reset to 0xFF, the opaque value, before each pixel is read.
                    pixel[3] = -1;
                    pixel = ImageScaler.writeIntAsBytePixel(source, pixel, col, row, width, height, hasAlpha);
                    // & 0xff turns the signed byte back into 0..255 before scaling.
                    pixel[3] = (byte) (int) ((pixel[3] & 0xff) * alpha);
                    data[position++] = pixel[3];
                    data[position++] = pixel[2];
                    data[position++] = pixel[1];
                    data[position++] = pixel[0];
                }
            }
            return result;
        }
        if (dataType == 0) {
            byte[] source = ((DataBufferByte) dataBuffer).getData();
            boolean hasAlpha = image.getColorModel().hasAlpha();
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    pixel[3] = -1;
                    pixel = ImageScaler.copyBytePixel(source, pixel, col, row, width, height, hasAlpha);
                    pixel[3] = (byte) (int) ((pixel[3] & 0xff) * alpha);
                    data[position++] = pixel[3];
                    data[position++] = pixel[2];
                    data[position++] = pixel[1];
                    data[position++] = pixel[0];
                }
            }
            return result;
        }
        result = image;
        return result;
    }

    /**
     * 水平和/或垂直翻转图片并保存，返回保存的路径。
     */
    public static String flipToFile(String path, Image image, boolean horizontal, boolean vertical) {
        if (path == null) {
            return null;
        }
        // With no image given, the file is loaded with -1 sizes and owner key 0, so it enters no
        // document cache.
        if (image == null) {
            image = loadImage(path, false, -1, -1, 0, false, null);
        }
        if (image == null) {
            return null;
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        BufferedImage flipped = new BufferedImage(width, height, 2);
        Graphics2D graphics = (Graphics2D) flipped.getGraphics();
        int scaleX = horizontal ? -1 : 1;
        int scaleY = vertical ? -1 : 1;
        // Translating to the center, scaling by -1 and translating back mirrors about the center:
        // with horizontal set, a point at x maps to width - x, so the picture stays on the canvas.
        graphics.translate(width / 2.0, height / 2.0);
        graphics.scale(scaleX, scaleY);
        graphics.translate(-width / 2.0, -height / 2.0);
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        return ImageSaver.saveAsPng(flipped);
    }

    public static BufferedImage loadThumbnail(String path, int width, int height) {
        // Same as the four-argument form with flag 0.
        return loadThumbnail(path, width, height, 0);
    }

    public static BufferedImage loadThumbnail(String path, int width, int height, int flag) {
        // The loader first reads a version near the box size, then scaleToFit shrinks it to fit
        // inside width by height.
        return scaleToFit(ImageLoaders.getLoader().loadForSize(path, width, height, flag), width, height, flag);
    }

    public static BufferedImage scaleToFit(BufferedImage image, int width, int height) {
        return scaleToFit(image, width, height, 0);
    }

    /**
     * 按比例缩小到指定区域内，图片本身更小时不放大。
     */
    public static BufferedImage scaleToFit(BufferedImage image, int width, int height, int flag) {
        if (image == null) {
            return null;
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // Cross-multiplying finds the limiting side: for 400x200 into 100x100, 400 * 100 > 200 *
        // 100, so width stays 100 and height becomes (int)(100 / 2.0 + 0.5) = 50.
        float ratio = 1.0F * imageWidth / imageHeight;
        if (imageWidth * height > imageHeight * width) {
            height = (int) (width / ratio + 0.5F);
            // A very thin picture could round one side to 0, so that side is forced to at least 1.
            if (height <= 0) {
                height = 1;
            }
        } else {
            width = (int) (height * ratio + 0.5F);
            if (width <= 0) {
                width = 1;
            }
        }
        // Only pictures larger than the fitted box are scaled, so nothing is enlarged: a 50x20
        // picture in a 100x100 box fits as 100x40 but is returned as it is.
        if (image != null && image.getWidth() > 0 && image.getHeight() > 0
                && (image.getWidth() > width || image.getHeight() > height)) {
            BufferedImage scaled = ImageScaler.scaleImage(image, width, height);
            // If ImageScaler.scaleImage returns another size, the copy is redrawn with
            // getScaledInstance (hint 2, SCALE_FAST) onto an exact-size TYPE_INT_ARGB canvas, so
            // callers always get the fitted size.
            if (scaled.getWidth() != width || scaled.getHeight() != height) {
                BufferedImage exact = new BufferedImage(width, height, 2);
                exact.getGraphics().drawImage(scaled.getScaledInstance(width, height, 2), 0, 0, null);
                scaled = exact;
            }
            return scaled;
        }
        return image;
    }

    /**
     * 大图片作为项目符号时，生成缩小的副本并返回其路径。
     */
    public static String getBulletImagePath(String path) {
        // The reduced bullet picture is 80 pixels wide; 80x80 is also the reference area for the
        // size test below.
        int width = 80;
        int height = 80;
        // Paths starting with ImageConstants.RESERVED_PREFIX, compared in lower case, are returned
        // unchanged and never cached.
        if (path != null && path.toLowerCase().startsWith(ImageConstants.RESERVED_PREFIX)) {
            return path;
        }
        if (ImageUtils.bulletCache == null) {
            ImageUtils.bulletCache = new Hashtable<>();
        }
        // The cache key is the normalized path, so on Windows different spellings of one file
        // share a single entry.
        String normalized = normalizePath(path);
        String cached = (String) ImageUtils.bulletCache.get(normalized);
        if (cached != null) {
            return cached;
        }
        ImageInfo info = ImageLoaders.getLoader().getImageInfo(normalized);
        // When the loader can't read image info, the path is returned without caching, so the next
        // call tries again.
        if (info == null) {
            return normalized;
        }
        int imageWidth = info.getWidth();
        int imageHeight = info.getHeight();
        // Pictures with less than four times the pixels of 80x80 are used as they are: 100x100
        // gives 10000 / 6400 = 1.56 and keeps the original, while 400x300 gives 18.75 and is
        // reduced.
        if (imageWidth * imageHeight * 1.0F / width / height < 4.0F) {
            ImageUtils.bulletCache.put(normalized, normalized);
            return normalized;
        }
        // The reduced copy is 80 wide and keeps its aspect ratio: 400x300 becomes 80 by (int)(80 /
        // 1.333 + 0.5) = 60, loaded with owner key -1 so no document cache is involved.
        BufferedImage image = loadImage(normalized, false, width,
                (int) (width / (imageWidth * 1.0F / imageHeight) + 0.5F), -1, true, null);
        if (image != null) {
            String baseName = getBaseName(normalized);
            String bulletPath = null;
            if (!baseName.endsWith("_#bullet.png")) {
                // The copy goes to the temp directory, named after the source's base name plus the
                // bullet suffix, and is remembered so later calls return it directly.
                bulletPath = new StringBuilder(String.valueOf(DocumentFileKit.getTempPath())).append(baseName)
                        .append("_#bullet.png").toString();
            }
            ImageSaver.saveToFileName(image, bulletPath);
            ImageUtils.bulletCache.put(normalized, bulletPath);
            return bulletPath;
        }
        // A failed load is remembered as the original path, so it is not retried.
        ImageUtils.bulletCache.put(normalized, normalized);
        return normalized;
    }

    /**
     * 比较两个文件：长度相同且抽样的字节相同即视为同一文件。
     */
    public static boolean isSameFile(String path, String otherPath) {
        // Both paths are normalized first, so on Windows paths that differ only in case or slash
        // style count as the same file without any reading.
        String normalized = normalizePath(path);
        String otherNormalized = normalizePath(otherPath);
        if (normalized.equals(otherNormalized)) {
            return true;
        }
        File file = new File(normalized);
        File otherFile = new File(otherNormalized);
        long length = file.length();
        // Different lengths mean different files; missing files both report length 0 and then fail
        // to open below, which gives false.
        if (length != otherFile.length()) {
            return false;
        }
        boolean same = true;
        // The comparison samples bytes: one byte is compared, then step bytes are skipped in both
        // streams. A 1000-byte file has step 20, so bytes 0, 21, 42 and so on are compared, about
        // 48 in all; files under 50 bytes get step 0 and are compared byte for byte.
        int step = (int) (length / 50L);
        try {
            FileInputStream stream = new FileInputStream(file);
            FileInputStream otherStream = new FileInputStream(otherFile);
            for (int read = stream.read(); read != -1; read = stream.read()) {
                if (read != otherStream.read()) {
                    same = false;
                    break;
                }
                stream.skip(step);
                otherStream.skip(step);
            }
            stream.close();
            otherStream.close();
        } catch (IOException e) {
            same = false;
        }
        return same;
    }

    /**
     * Strips the directory and the extension, cutting at the last separator and the last '.' (46);
     * on Windows "c:\pics\a.png" gives "a". The name must have a '.' after its last separator,
     * because otherwise substring gets an end index of -1 or one before its start and throws.
     */
    public static String getBaseName(String path) {
        if (path != null) {
            int lastIndexOf = path.lastIndexOf(File.separatorChar);
            return lastIndexOf != -1 ? path.substring(lastIndexOf + 1, path.lastIndexOf(46))
                    : path.substring(0, path.lastIndexOf(46));
        }
        return null;
    }

    /**
     * Windows 下去掉盘符路径前多余的斜杠，统一分隔符并转为小写。
     */
    public static String normalizePath(String path) {
        if (path != null && IS_WINDOWS) {
            int start = 0;
            // Leading slashes (47) and backslashes (92) are stripped only when the path contains a
            // colon (58), so "/C:/Pics/A.PNG" becomes "c:\pics\a.png", while a path without a
            // colon keeps its leading separators.
            if (path.indexOf(58) != -1) {
                for (; path.indexOf(47, start) == start || path.indexOf(92, start) == start; start++) {}
            }
            String result = start == 0 ? path : path.substring(start, path.length());
            if (result.indexOf(47) != -1) {
                result = result.replace('/', File.separatorChar);
            }
            // Lowercasing makes the result usable as a case-insensitive key, as bulletCache and
            // isSameFile use it.
            return result.toLowerCase();
        }
        return path;
    }

    public static String[] chooseImages(AppContext2 context, Frame frame) {
        // Uses the default dialog title.
        return chooseImages(context, frame, "\u63d2\u5165\u56fe\u7247");
    }

    public static String[] chooseImages(AppContext2 context, Frame frame, String title) {
        // When UIConstants.OS is 1 the native chooser is used; otherwise the Swing chooser, with
        // chooser state remembered.
        if (UIConstants.OS == 1) {
            return showNativeChooser(context, title, frame, true);
        }
        return chooseImagesFromFrame(context, frame, title, true);
    }

    public static String[] chooseImagesFromFrame(AppContext2 context, Frame frame, String title,
            boolean rememberState) {
        if (context == null) {
            return null;
        }
        if (UIConstants.OS == 1) {
            return showNativeChooser(context, title, frame, rememberState);
        }
        FileChooserDialog chooser = new FileChooserDialog(context, frame, 2);
        // The remember-state flag is static on FileChooserDialog; it is cleared here and then set
        // again from rememberState in showChooserWithOptions just before the dialog shows.
        FileChooserDialog.setRememberState(false);
        chooser.preview.setShowPreview(true);
        return showChooserWithOptions(chooser, title, rememberState);
    }

    public static String[] chooseImagesFromDialog(AppContext2 context, JDialog dialog) {
        // Uses the default dialog title.
        return chooseImagesFromDialog(context, dialog, "\u63d2\u5165\u56fe\u7247");
    }

    public static String[] chooseImagesFromDialog(AppContext2 context, JDialog dialog, String title) {
        if (context == null) {
            return null;
        }
        if (UIConstants.OS == 1) {
            return showNativeChooser(context, title, dialog, true);
        }
        FileChooserDialog chooser = new FileChooserDialog(context, dialog, 2);
        // A TextureDialog owner gets a chooser that doesn't remember its state; other owners go
        // through showChooser, which does.
        if (dialog instanceof TextureDialog) {
            return showChooserWithOptions(chooser, title, false);
        }
        return showChooser(chooser, title);
    }

    /**
     * Same flow as chooseImagesFromFrame but owned by a dialog; the preview pane is switched on
     * before showing.
     */
    public static String[] chooseImagesFromDialogWithOptions(AppContext2 context, JDialog dialog, String title,
            boolean rememberState) {
        if (UIConstants.OS == 1) {
            return showNativeChooser(context, title, dialog, rememberState);
        }
        FileChooserDialog chooser = new FileChooserDialog(context, dialog, 2);
        FileChooserDialog.setRememberState(false);
        chooser.preview.setShowPreview(true);
        return showChooserWithOptions(chooser, title, rememberState);
    }

    private static String[] showChooser(FileChooserDialog chooser, String title) {
        // Shorthand for a chooser that remembers its state.
        return showChooserWithOptions(chooser, title, true);
    }

    private static String[] showNativeChooser(AppContext2 context, String title, Object owner, boolean rememberState) {
        if (UIConstants.OS == 1) {
            // The configured picture directory (type 2 in getDefaultDirectory) is the starting
            // folder.
            String directory = getDefaultDirectory(context, 2);
            // Filters go to the native dialog as alternating pattern and label entries, with
            // patterns inside one entry separated by ';'.
            File[] files = NativeDialogs.openFiles(owner, context, true, rememberState, title,
                    new String[]{"*.jpg;*.jpeg;*.bmp;*.png;*.gif;*.tif;*.tiff;*.wmf;*.emf;*.dib;*.fpx;*.pgm;*.ppm",
                    "\u6240\u6709\u56fe\u7247", "*.jpg;*.jpeg", "JPEG \u6587\u4ef6\u4ea4\u6362\u683c\u5f0f", "*.png",
                    "\u53ef\u79fb\u690d\u7f51\u7edc\u56fe\u5f62", "*.bmp;*.dib", "Windows \u4f4d\u56fe", "*.gif",
                    "\u56fe\u5f62\u4ea4\u6362\u683c\u5f0f", "*.emf",
                    "Windows \u589e\u5f3a\u578b\u56fe\u5143\u6587\u4ef6", "*.wmf", "Windows \u56fe\u5143\u6587\u4ef6",
                    "*.tif;*.tiff", "\u6807\u8bb0\u56fe\u50cf\u6587\u4ef6\u683c\u5f0f"}, directory, 2);
            String[] paths = null;
            // A null or empty selection returns null.
            if (files != null && files.length > 0) {
                int length = files.length;
                paths = new String[length];
                for (int i = 0; i < length; i++) {
                    // If any chosen file can't be read as an image, the whole selection is dropped
                    // and null returned.
                    if (ImageLoaders.getLoader().getImageInfo(files[i].getAbsolutePath()) == null) {
                        return null;
                    }
                    // Entries that aren't regular files stay null in the result array.
                    if (files[i] != null && files[i].isFile()) {
                        paths[i] = files[i].getPath();
                    }
                }
                // 反转顺序
                for (int i = 0; i < length / 2; i++) {
                    // Swapping index i with length - i - 1 over the first half reverses in place;
                    // with three paths, 0 and 2 swap and 1 stays.
                    String temp = paths[i];
                    paths[i] = paths[length - i - 1];
                    paths[length - i - 1] = temp;
                }
                return paths;
            }
            return paths;
        }
        return null;
    }

    private static String[] showChooserWithOptions(FileChooserDialog chooser, String title, boolean rememberState) {
        String[] paths = null;
        // The flag is static, so it holds for this and every later chooser until something sets it
        // again.
        FileChooserDialog.setRememberState(rememberState);
        chooser.preview.refresh();
        chooser.clearFilters();
        // The all-images filter, built from SheetFormulaUtil.imageFormats, is added first and made
        // current; the single-format filters follow as alternatives.
        FileTypeFilter allImagesFilter = new FileTypeFilter(SheetFormulaUtil.imageFormats, "\u6240\u6709\u56fe\u7247");
        chooser.addFilter(allImagesFilter);
        chooser.setFilter(allImagesFilter);
        chooser.addFilter(new FileTypeFilter(new String[]{"jpg", "jpeg"}, "JPEG \u6587\u4ef6\u4ea4\u6362\u683c\u5f0f"));
        chooser.addFilter(new FileTypeFilter("png", "\u53ef\u79fb\u690d\u7f51\u7edc\u56fe\u5f62"));
        chooser.addFilter(new FileTypeFilter(new String[]{"bmp", "dib"}, "Windows \u4f4d\u56fe"));
        chooser.addFilter(new FileTypeFilter("gif", "\u56fe\u5f62\u4ea4\u6362\u683c\u5f0f"));
        chooser.addFilter(new FileTypeFilter("emf", "Windows \u589e\u5f3a\u578b\u56fe\u5143\u6587\u4ef6"));
        chooser.addFilter(new FileTypeFilter("wmf", "Windows \u56fe\u5143\u6587\u4ef6"));
        chooser.addFilter(new FileTypeFilter(new String[]{"tif", "tiff"}, "\u6807\u8bb0\u56fe\u50cf\u6587\u4ef6\u683c\u5f0f"));
        chooser.setTitle(title);
        chooser.setApproveText("\u63d2\u5165(S)");
        chooser.setApproveButton("\u63d2\u5165(S)", 'S');
        chooser.setMultiSelection(true);
        chooser.show();
        File[] files = chooser.getSelectedFiles();
        // A selection that fails the image check disposes the dialog before returning null; every
        // other exit disposes it at the end.
        if (files != null) {
            int length = files.length;
            // A non-null but empty selection yields an empty array rather than null.
            paths = new String[length];
            for (int i = 0; i < length; i++) {
                if (ImageLoaders.getLoader().getImageInfo(files[i].getAbsolutePath()) == null) {
                    chooser.disposeDialog();
                    return null;
                }
                if (files[i] != null && files[i].isFile()) {
                    paths[i] = files[i].getPath();
                }
            }
            // 反转顺序
            for (int i = 0; i < length / 2; i++) {
                String temp = paths[i];
                paths[i] = paths[length - i - 1];
                paths[length - i - 1] = temp;
            }
        }
        chooser.disposeDialog();
        return paths;
    }

    public static String[] selectImagesForFrame(AppContext2 context, Frame frame, String title, boolean multiple) {
        if (context == null) {
            return null;
        }
        String[] paths = null;
        // The picture directory (type 2) is the dialog's starting folder.
        String directory = getDefaultDirectory(context, 2);
        Vector vector = new Vector<>();
        vector.add(new FileTypeFilter(SheetFormulaUtil.imageFormats, "\u6240\u6709\u56fe\u7247"));
        vector.add(new FileTypeFilter(new String[]{"jpg", "jpeg"}, "JPEG \u6587\u4ef6\u4ea4\u6362\u683c\u5f0f"));
        vector.add(new FileTypeFilter("png", "\u53ef\u79fb\u690d\u7f51\u7edc\u56fe\u5f62"));
        vector.add(new FileTypeFilter(new String[]{"bmp", "dib"}, "Windows \u4f4d\u56fe"));
        vector.add(new FileTypeFilter("gif", "\u56fe\u5f62\u4ea4\u6362\u683c\u5f0f"));
        vector.add(new FileTypeFilter("emf", "Windows \u589e\u5f3a\u578b\u56fe\u5143\u6587\u4ef6"));
        vector.add(new FileTypeFilter("wmf", "Windows \u56fe\u5143\u6587\u4ef6"));
        vector.add(new FileTypeFilter(new String[]{"tif", "tiff"}, "\u6807\u8bb0\u56fe\u50cf\u6587\u4ef6\u683c\u5f0f"));
        FileTypeFilter[] filters = new FileTypeFilter[vector.size()];
        vector.toArray(filters);
        // The native dialog result holds the chosen paths from index 1 through length - 3, and
        // other entries are not read here; a result of length 5 carries two paths, at indices 1
        // and 2.
        String[] result = NativeDialogs.showFileDialog(frame, 1, title, NativeDialogs.toFilterSpec(filters), directory,
                multiple ? NativeDialogs.MULTIPLE_SELECTION : NativeDialogs.SINGLE_SELECTION, 2, context);
        if (result == null) {
            return null;
        }
        int count = result.length - 3;
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            // A null or empty entry leaves no File at that index.
            if (result[i + 1] != null && !result[i + 1].equals("")) {
                files[i] = new File(result[i + 1]);
            }
        }
        if (files != null) {
            int length = files.length;
            paths = new String[length];
            for (int i = 0; i < length; i++) {
                // Any chosen file the loader can't read as an image makes the whole call return
                // null.
                if (ImageLoaders.getLoader().getImageInfo(files[i].getAbsolutePath()) == null) {
                    return null;
                }
                if (files[i] != null && files[i].isFile()) {
                    paths[i] = files[i].getPath();
                }
            }
            // 反转顺序
            for (int i = 0; i < length / 2; i++) {
                String temp = paths[i];
                paths[i] = paths[length - i - 1];
                paths[length - i - 1] = temp;
            }
            return paths;
        }
        return paths;
    }

    public static String[] selectImagesForDialog(AppContext2 context, JDialog dialog, String title) {
        // Same as the four-argument form with multiple selection allowed.
        return selectImagesForDialog(context, dialog, title, true);
    }

    /**
     * Same steps as selectImagesForFrame but with a dialog as the native dialog's owner.
     */
    public static String[] selectImagesForDialog(AppContext2 context, JDialog dialog, String title, boolean multiple) {
        if (context == null) {
            return null;
        }
        String[] paths = null;
        String directory = getDefaultDirectory(context, 2);
        Vector vector = new Vector<>();
        vector.add(new FileTypeFilter(SheetFormulaUtil.imageFormats, "\u6240\u6709\u56fe\u7247"));
        vector.add(new FileTypeFilter(new String[]{"jpg", "jpeg"}, "JPEG \u6587\u4ef6\u4ea4\u6362\u683c\u5f0f"));
        vector.add(new FileTypeFilter("png", "\u53ef\u79fb\u690d\u7f51\u7edc\u56fe\u5f62"));
        vector.add(new FileTypeFilter(new String[]{"bmp", "dib"}, "Windows \u4f4d\u56fe"));
        vector.add(new FileTypeFilter("gif", "\u56fe\u5f62\u4ea4\u6362\u683c\u5f0f"));
        vector.add(new FileTypeFilter("emf", "Windows \u589e\u5f3a\u578b\u56fe\u5143\u6587\u4ef6"));
        vector.add(new FileTypeFilter("wmf", "Windows \u56fe\u5143\u6587\u4ef6"));
        vector.add(new FileTypeFilter(new String[]{"tif", "tiff"}, "\u6807\u8bb0\u56fe\u50cf\u6587\u4ef6\u683c\u5f0f"));
        FileTypeFilter[] filters = new FileTypeFilter[vector.size()];
        vector.toArray(filters);
        String[] result = NativeDialogs.showFileDialog(dialog, 1, title, NativeDialogs.toFilterSpec(filters), directory,
                multiple ? NativeDialogs.MULTIPLE_SELECTION : NativeDialogs.SINGLE_SELECTION, 2, context);
        if (result == null) {
            return null;
        }
        int count = result.length - 3;
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            if (result[i + 1] != null && !result[i + 1].equals("")) {
                files[i] = new File(result[i + 1]);
            }
        }
        if (files != null) {
            int length = files.length;
            paths = new String[length];
            for (int i = 0; i < length; i++) {
                if (ImageLoaders.getLoader().getImageInfo(files[i].getAbsolutePath()) == null) {
                    return null;
                }
                if (files[i] != null && files[i].isFile()) {
                    paths[i] = files[i].getPath();
                }
            }
            // 反转顺序
            for (int i = 0; i < length / 2; i++) {
                String temp = paths[i];
                paths[i] = paths[length - i - 1];
                paths[length - i - 1] = temp;
            }
            return paths;
        }
        return paths;
    }

    /**
     * 2：图片目录，3：声音目录，4：影片目录。
     */
    public static String getDefaultDirectory(AppContext2 context, int type) {
        // context must be non-null; type values other than 2, 3 and 4 return null.
        String directory = null;
        if (type == 2) {
            directory = context.getOptions().getPictureDirectory();
        } else if (type == 3) {
            directory = context.getOptions().getSoundDirectory();
        } else if (type == 4) {
            directory = context.getOptions().getVideoDirectory();
        }
        return directory;
    }

    /**
     * 选择媒体文件（0：影片，1：声音，2：媒体剪辑，3：影片，4：Flash）。
     */
    public static String selectMediaFile(AppContext2 context, int type) {
        String title = null;
        Vector vector = new Vector<>();
        if (type >= 0 && type <= 4) {
            String directory;
            // Sound (type 1) starts in the sound directory; every other type starts in the video
            // directory.
            if (type == 1) {
                directory = getDefaultDirectory(context, 3);
            } else {
                directory = getDefaultDirectory(context, 4);
            }
            switch (type) {
                case 0:
                    vector = MediaFilters.getFilters((byte) 1);
                    title = "\u63d2\u5165\u5f71\u7247";
                    break;
                case 1:
                    vector = MediaFilters.getFilters((byte) 2);
                    title = "\u63d2\u5165\u58f0\u97f3";
                    break;
                case 2:
                    {
                        vector.add(MediaFilters.getFilter((byte) 1));
                        vector.add(MediaFilters.getFilter((byte) 2));
                        title = "\u63d2\u5165\u5a92\u4f53\u526a\u8f91";
                        break;
                    }
                case 3:
                    // Case 3 spells out the video filters when UIConstants.OS is 0 and takes the
                    // MediaFilters video set otherwise.
                    if (UIConstants.OS == 0) {
                        vector.add(new FileTypeFilter(new String[]{"asf", "avi", "wmv", "mpeg", "mpg", "mov", "mp4", "rmvb"},
                                "\u6240\u6709\u5f71\u97f3\u6587\u4ef6"));
                        vector.add(new FileTypeFilter("asf", "Windows Media \u6587\u4ef6"));
                        vector.add(new FileTypeFilter(new String[]{"avi", "wmv"}, "Windows \u89c6\u9891\u6587\u4ef6"));
                        vector.add(new FileTypeFilter(new String[]{"mpeg", "mpg"}, "\u7535\u5f71\u6587\u4ef6"));
                        vector.add(new FileTypeFilter(new String[]{"rmvb"}, "rm \u6587\u4ef6"));
                        vector.add(new FileTypeFilter("mp4", "MP4 \u89c6\u9891\u6587\u4ef6"));
                    } else {
                        vector = MediaFilters.getFilters((byte) 1);
                    }
                    title = "\u63d2\u5165\u5f71\u7247";
                    break;
                case 4:
                    {
                        vector.add(new FileTypeFilter("swf", "Shockwave Flash"));
                        title = "\u63d2\u5165 Flash";
                        break;
                    }
                default:
                    break;
            }
            FileTypeFilter[] filters = new FileTypeFilter[vector.size()];
            vector.toArray(filters);
            int dialogType = -1;
            // The dialog kind passed on is 0 for types 0, 3 and 4, and 1 for types 1 and 2.
            if (type != 0 && type != 3 && type != 4) {
                if (type == 1 || type == 2) {
                    dialogType = 1;
                }
            } else {
                dialogType = 0;
            }
            // Single selection; the chosen path is read from index 1 of the result.
            String[] result = NativeDialogs.showFileDialog(context.getMainFrame(), 1, title,
                    NativeDialogs.toFilterSpec(filters), directory, NativeDialogs.SINGLE_SELECTION, dialogType, context);
            if (result == null) {
                return null;
            }
            File file = new File(result[1]);
            String path = null;
            // A choice that isn't a regular file gives null.
            if (file != null && file.isFile()) {
                path = file.getPath();
            }
            return path;
        }
        return null;
    }

    /**
     * 选择媒体文件（0：影片，1：声音，2：媒体剪辑，3：影片，4：Flash）。
     */
    public static String chooseMediaFile(AppContext2 context, int type) {
        FileChooserDialog chooser = null;
        File file = null;
        // When UIConstants.OS is 1 a native dialog with pattern and label pairs is shown and no
        // Swing chooser is built, so the dispose at the end is skipped.
        if (UIConstants.OS == 1) {
            String[] filters;
            String title;
            if (type == 1) {
                filters = new String[]{"*.mp3;*.wav;*.snd;*.au;*.aif;*.aifc;*.aiff;*.wma;*.mid;*.midi",
                        "\u6240\u6709\u58f0\u97f3\u6587\u4ef6", "*.*", "\u6240\u6709\u6587\u4ef6", "*.mp3",
                        "MP3 \u97f3\u9891\u6587\u4ef6", ";*.wav;*.snd;*.au;*.aif;*.aifc;*.aiff;*.wma",
                        "Windows \u97f3\u9891\u6587\u4ef6", "*.mid;*.midi", "MIDI \u6587\u4ef6"};
                title = "\u63d2\u5165\u58f0\u97f3";
            } else if (type == 2) {
                filters = new String[]{"*.asf;*.avi;*.wmv;*.mpeg;*.mpg;*.mov;*.mp4;*.rmvb;*.dat;*.rm",
                        "\u6240\u6709\u5f71\u97f3\u6587\u4ef6", "*.mp3;*.wav;*.snd;*.au;*.aif;*.aifc;*.aiff;*.wma",
                        "\u6240\u6709\u58f0\u97f3\u6587\u4ef6"};
                title = "\u63d2\u5165\u5a92\u4f53\u526a\u8f91";
            } else if (type != 3 && type != 0) {
                if (type != 4) {
                    return null;
                }
                filters = new String[]{"*.swf", "Shockwave Flash", "*.*", "\u6240\u6709\u6587\u4ef6"};
                title = "\u63d2\u5165 Flash";
            } else {
                filters = new String[]{"*.asf;*.avi;*.wmv;*.mpeg;*.mpg;*.mov;*.mp4;*.rmvb;*.rm;*.DAT",
                        "\u6240\u6709\u5f71\u97f3\u6587\u4ef6", "*.*", "\u6240\u6709\u6587\u4ef6", "*.asf",
                        "Windows Media \u6587\u4ef6", "*.avi;*.wmv", "Windows \u89c6\u9891\u6587\u4ef6", "*.mpeg;*.mpg",
                        "\u7535\u5f71\u6587\u4ef6", "*.mov", "QuickTime \u5f71\u7247\u89c6\u9891", "*.mp4",
                        "MP4 \u89c6\u9891\u6587\u4ef6", "*.rmvb;*.rm", "rm \u6587\u4ef6"};
                title = "\u63d2\u5165\u5f71\u7247";
            }
            // Only the first returned file is used.
            File[] files = NativeDialogs.openMediaFiles(context, true, false, title, filters);
            if (files != null && files.length > 0) {
                file = files[0];
            }
        } else {
            if (type < 0 || type > 4) {
                return null;
            }
            if (type == 1) {
                // Sound uses chooser kind 3; every other media type uses kind 4.
                chooser = new FileChooserDialog(context, context.getMainFrame(), 3);
            } else {
                chooser = new FileChooserDialog(context, context.getMainFrame(), 4);
            }
            // Both settings are static, so turning off remember-state and preview here also
            // affects choosers opened later until something sets them again.
            FileChooserDialog.setRememberState(false);
            ChooserOptions.showPreview = false;
            switch (type) {
                case 0:
                    MediaFilters.addFilters(chooser, (byte) 1);
                    chooser.setTitle("\u63d2\u5165\u5f71\u7247");
                    break;
                case 1:
                    MediaFilters.addFilters(chooser, (byte) 2);
                    chooser.setTitle("\u63d2\u5165\u58f0\u97f3");
                    break;
                case 2:
                    {
                        // The video filter is added first and made current, with the sound filter
                        // as the alternative.
                        FileTypeFilter videoFilter = MediaFilters.getFilter((byte) 1);
                        chooser.addFilter(videoFilter);
                        chooser.addFilter(MediaFilters.getFilter((byte) 2));
                        chooser.setFilter(videoFilter);
                        chooser.setTitle("\u63d2\u5165\u5a92\u4f53\u526a\u8f91");
                        break;
                    }
                case 3:
                    if (UIConstants.OS == 0) {
                        FileTypeFilter allFilter = new FileTypeFilter(
                                new String[]{"asf", "avi", "wmv", "mpeg", "mpg", "mov", "mp4", "rmvb"},
                                "\u6240\u6709\u5f71\u97f3\u6587\u4ef6");
                        chooser.addFilter(allFilter);
                        chooser.setFilter(allFilter);
                        chooser.addFilter(new FileTypeFilter("asf", "Windows Media \u6587\u4ef6"));
                        chooser.addFilter(new FileTypeFilter(new String[]{"avi", "wmv"}, "Windows \u89c6\u9891\u6587\u4ef6"));
                        chooser.addFilter(new FileTypeFilter(new String[]{"mpeg", "mpg"}, "\u7535\u5f71\u6587\u4ef6"));
                        chooser.addFilter(new FileTypeFilter(new String[]{"rmvb"}, "rm \u6587\u4ef6"));
                        chooser.addFilter(new FileTypeFilter("mp4", "MP4 \u89c6\u9891\u6587\u4ef6"));
                    } else {
                        MediaFilters.addFilters(chooser, (byte) 1);
                    }
                    chooser.setTitle("\u63d2\u5165\u5f71\u7247");
                    break;
                case 4:
                    {
                        FileTypeFilter flashFilter = new FileTypeFilter("swf", "Shockwave Flash");
                        chooser.addFilter(flashFilter);
                        chooser.setFilter(flashFilter);
                        chooser.setTitle("\u63d2\u5165 Flash");
                        break;
                    }
                default:
                    break;
            }
            if (chooser != null) {
                chooser.setApproveText("\u63d2\u5165(S)");
                chooser.setApproveButton("\u63d2\u5165(S)", 'S');
            }
            chooser.show();
            file = chooser.getSelectedFile();
        }
        String path = null;
        if (file != null && file.isFile()) {
            path = file.getPath();
        }
        if (chooser != null) {
            chooser.disposeDialog();
        }
        return path;
    }

    /**
     * 计算使图片像素数不超过上限的采样倍数。
     */
    public static int getSampleFactor(int width, int height, int maxWidth, int maxHeight, int mode) {
        // The pixel budget is maxWidth * maxHeight in mode 1 and 900000 otherwise, four times
        // larger when the current context enables large images.
        int maxPixels = mode == 1 ? maxWidth * maxHeight : 900000;
        if (AppContext2.current != null && AppContext2.current.getOptions().isLargeImageEnabled()) {
            maxPixels *= 4;
        }
        int pixels = width * height;
        int factor;
        // The loop stops at the first factor whose square times the budget covers the picture, and
        // the result is one less: for 4000x3000 (12,000,000 pixels) and a 900,000 budget it stops
        // at 4 (14,400,000), giving 3.
        for (factor = 1; pixels > maxPixels * factor * factor; factor++) {}
        // A picture already within budget leaves the loop at 1, which drops to 0 and is raised
        // back to 1.
        if (--factor < 1) {
            factor = 1;
        }
        return factor;
    }

    /**
     * Scales any AWT Image by separate x and y factors. It first draws the image into a
     * TYPE_INT_ARGB copy with bicubic hints, then runs a bilinear (type 2) AffineTransformOp into
     * a target of |scale| times each side, truncated. An unknown or zero size returns null, and
     * each truncated side must be at least 1 for the target to be created.
     */
    public static final BufferedImage scaleImage(Image image, double scaleX, double scaleY) {
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        if (width > 0 && height > 0) {
            BufferedImage target = new BufferedImage((int) (width * Math.abs(scaleX)), (int) (height * Math.abs(scaleY)), 2);
            BufferedImage source = new BufferedImage(width, height, 2);
            Graphics2D graphics = (Graphics2D) source.getGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            graphics.drawImage(image, 0, 0, null);
            graphics.dispose();
            AffineTransform scaleInstance = AffineTransform.getScaleInstance(scaleX, scaleY);
            return new AffineTransformOp(scaleInstance, 2).filter(source, target);
        }
        return null;
    }

    /**
     * Builds a one-dimensional Gaussian convolution over 2 * radius + 1 pixels, horizontal or
     * vertical, so each op blurs along one axis only.
     */
    public static ConvolveOp createGaussianBlurOp(int radius, boolean horizontal) {
        if (radius < 1) {
            throw new IllegalArgumentException("Radius must be >= 1");
        }
        int size = radius * 2 + 1;
        float[] weights = new float[size];
        // sigma is a third of the radius, so the kernel reaches three standard deviations on each
        // side.
        float sigma = radius / 3.0F;
        float twoSigmaSquare = 2.0F * sigma * sigma;
        float root = (float) Math.sqrt(twoSigmaSquare * 3.141592653589793);
        float total = 0.0F;
        for (int i = -radius; i <= radius; i++) {
            float distance = i * i;
            int index = i + radius;
            // The 1 / sqrt(2 pi sigma²) factor cancels in the normalization below, where dividing
            // by total makes the weights sum to 1 and keeps brightness. For radius 3 (sigma 1) the
            // raw shape is 1, 0.607, 0.135, 0.011 from the center out, giving a center weight near
            // 0.399.
            weights[index] = (float) Math.exp(-distance / twoSigmaSquare) / root;
            total += weights[index];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= total;
        }
        Kernel kernel;
        if (horizontal) {
            kernel = new Kernel(size, 1, weights);
        } else {
            kernel = new Kernel(1, size, weights);
        }
        // Edge condition 1 is EDGE_NO_OP: pixels within radius of the border are copied unchanged
        // rather than zero-filled.
        return new ConvolveOp(kernel, 1, null);
    }

    /**
     * 从安装配置文件读取是否图片质量优先，结果只读取一次。
     */
    public static boolean isPictureQualityFirst() {
        if (pictureQualityFirst == -1) {
            Properties properties = new Properties();
            try {
                // The file read is Config/InstallInfo.ini under the directory that
                // AppPaths.getPath(7) returns.
                String home = AppPaths.getPath(7);
                String configPath = new StringBuilder(String.valueOf(home)).append(File.separator).append("Config")
                        .append(File.separator).append("InstallInfo.ini").toString();
                properties.load(new FileInputStream(new File(configPath)));
                String property = properties.getProperty("picure_quality_first");
                // A missing key returns false without storing a value, so the file is read again
                // on the next call; any exception behaves the same way.
                if (property == null) {
                    return false;
                }
                // Only a parsed value is kept in pictureQualityFirst; any value other than 1 means
                // false, and a non-numeric value throws into the catch.
                pictureQualityFirst = Integer.valueOf(property);
                if (pictureQualityFirst != 1) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        if (pictureQualityFirst == 1) {
            return true;
        }
        return false;
    }

    public static String saveSerializedImage(String directory, String name, BufferedImage image) {
        // Keeps an existing file instead of overwriting it.
        return saveSerializedImage(directory, name, image, false);
    }

    public static String saveSerializedImage(String directory, String name, BufferedImage image, boolean overwrite) {
        // The path is plain concatenation, so directory must end with a separator. The method
        // returns only name, not the full path, both after writing and when an existing file is
        // kept, and null when writing fails.
        String path = new StringBuilder(String.valueOf(directory)).append(name).toString();
        File file = new File(path);
        if (file.exists()) {
            if (!overwrite) {
                return new StringBuilder().append(name).toString();
            }
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            ObjectOutputStream objectStream = new ObjectOutputStream(stream);
            // The image is wrapped in JAI's SerializableRenderedImage, since BufferedImage itself
            // isn't serializable.
            objectStream.writeObject(new SerializableRenderedImage(image, true));
            objectStream.close();
            stream.close();
            return new StringBuilder().append(name).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static BufferedImage loadSerializedImage(String directory, String name) {
        File file = new File(new StringBuilder(String.valueOf(directory)).append(name).toString());
        if (!file.exists()) {
            return null;
        }
        Object object = null;
        try {
            FileInputStream stream = new FileInputStream(file);
            // resolveClass is overridden so every class named in the stream must pass
            // isImageStreamClass; any other name aborts the read with InvalidClassException, which
            // the catch below turns into a null result.
            ObjectInputStream objectStream = new ObjectInputStream(stream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isImageStreamClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in image stream");
                    }
                    return super.resolveClass(desc);
                }
            };
            object = objectStream.readObject();
            objectStream.close();
            stream.close();
        } catch (Exception e) {}
        if (object != null && object instanceof RenderedImage) {
            RenderedImage image = (RenderedImage) object;
            ColorModel rgbDefault = ColorModel.getRGBdefault();
            // The pixels come from the root raster of the image's data, which must suit the
            // default int ARGB color model; otherwise null is returned.
            WritableRaster parent = (WritableRaster) image.getData().getParent();
            if (!rgbDefault.isCompatibleRaster(parent)) {
                return null;
            }
            boolean alphaPremultiplied = rgbDefault.isAlphaPremultiplied();
            Hashtable hashtable = new Hashtable<>();
            // Image properties are copied into the table the BufferedImage constructor takes; a
            // null name list leaves it empty.
            String[] propertyNames = image.getPropertyNames();
            if (propertyNames != null) {
                for (int i = 0; i < propertyNames.length; i++) {
                    hashtable.put(propertyNames[i], image.getProperty(propertyNames[i]));
                }
            }
            return new BufferedImage(rgbDefault, parent, alphaPremultiplied, hashtable);
        }
        return null;
    }

    /**
     * 序列化图片流中允许出现的类：JDK 类型及 JAI 图片类型。
     */
    private static boolean isImageStreamClass(String name) {
        // Leading '[' characters mark array types; they are counted so the element type can be
        // checked.
        int start = 0;
        while (start < name.length() && name.charAt(start) == '[') {
            start++;
        }
        if (start > 0) {
            // Object arrays such as "[[Ljava.lang.String;" are reduced to their element class
            // "java.lang.String" and checked; arrays of primitives such as "[I" are accepted at
            // once.
            if (start < name.length() && name.charAt(start) == 'L' && name.endsWith(";")) {
                name = name.substring(start + 1, name.length() - 1);
            } else {
                return true;
            }
        }
        // Only names in the java., javax.media.jai. and com.sun.media.jai. packages pass.
        return name.startsWith("java.") || name.startsWith("javax.media.jai.")
                || name.startsWith("com.sun.media.jai.");
    }

    /**
     * 将颜色按其透明度混合到图片的每个像素上（直接修改原图）。
     */
    public static BufferedImage blendColor(BufferedImage image, Color color) {
        // A null image comes back as null; color must be non-null.
        if (image == null) {
            return image;
        }
        boolean hasAlpha = image.getColorModel().hasAlpha();
        // pixel has an alpha slot only when the image has one; without it the pixel's alpha counts
        // as 255 in the blend.
        int[] pixel = new int[hasAlpha ? 4 : 3];
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        int alpha = color.getAlpha();
        int width = image.getWidth();
        int height = image.getHeight();
        DataBuffer dataBuffer = image.getRaster().getDataBuffer();
        boolean byteData = dataBuffer instanceof DataBufferByte;
        // As in adjustImage, only byte- and int-backed buffers are handled.
        Object source = byteData ? ((DataBufferByte) dataBuffer).getData() : ((DataBufferInt) dataBuffer).getData();
        int position = 0;
        if (byteData) {
            for (int row = 0; row < height; row++) {
                if (row >= 0 && row < height) {
                    for (int col = 0; col < width; col++) {
                        if (col >= 0 && col < width) {
                            // Each pixel is read from and written back into the same byte array,
                            // so the image changes in place; writeBytePixel returns the next write
                            // position.
                            pixel = ImageScaler.readBytePixel((byte[]) source, pixel, col, row, width, height, hasAlpha);
                            pixel[0] = blendChannel(pixel[0], hasAlpha ? pixel[3] : 255, red, alpha);
                            pixel[1] = blendChannel(pixel[1], hasAlpha ? pixel[3] : 255, green, alpha);
                            pixel[2] = blendChannel(pixel[2], hasAlpha ? pixel[3] : 255, blue, alpha);
                            position = ImageScaler.writeBytePixel((byte[]) source, pixel, position, hasAlpha);
                        } else {
                            position += 4 * width;
                        }
                    }
                } else {
                    position += 4 * height;
                }
            }
            return image;
        }
        // Int-backed pixels are addressed as row * width + col and written back at that same
        // index.
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int index = row * width + col;
                pixel = ImageScaler.readArgbPixel((int[]) source, pixel, col, row, width, height, hasAlpha);
                pixel[0] = blendChannel(pixel[0], hasAlpha ? pixel[3] : 255, red, alpha);
                pixel[1] = blendChannel(pixel[1], hasAlpha ? pixel[3] : 255, green, alpha);
                pixel[2] = blendChannel(pixel[2], hasAlpha ? pixel[3] : 255, blue, alpha);
                ImageScaler.writeIntPixel((int[]) source, pixel, index, hasAlpha);
            }
        }
        return image;
    }

    /**
     * 按 source-over 规则混合单个颜色分量。
     */
    public static int blendChannel(int value, float alpha, int overlay, float overlayAlpha) {
        // Both alphas arrive as 0..255 and are turned into fractions.
        float baseAlpha = alpha / 255.0F;
        float topAlpha = overlayAlpha / 255.0F;
        // Source-over for one channel: the overlay weighted by its alpha plus the base weighted by
        // its own alpha and what the overlay lets through, divided by the combined alpha. Base 200
        // at alpha 255 under overlay 0 at alpha 128 gives 200 * 0.498 / 1, which truncates to 99.
        int result = (int) ((value * baseAlpha * (1.0F - topAlpha) + overlay * topAlpha)
                / (baseAlpha + topAlpha - baseAlpha * topAlpha));
        // Results are capped at 255; when both alphas are 0 the division is 0 / 0, a NaN, and the
        // int cast yields 0.
        return result > 255 ? 255 : result;
    }

    /**
     * Returns a new image: the picture is drawn first, then a full-size rectangle of color is
     * composited over it with rule 3 (SRC_OVER) at the given alpha. For an opaque color, alpha
     * 0.25 gives each pixel 75% picture and 25% color. The result has an alpha channel only if the
     * source has one, and alpha must lie in 0..1.
     */
    public static BufferedImage overlayColor(BufferedImage image, Color color, float alpha) {
        if (image == null) {
            return image;
        }
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(),
                image.getColorModel().hasAlpha() ? 6 : 5);
        Graphics2D graphics = result.createGraphics();
        AlphaComposite composite = AlphaComposite.getInstance(3, alpha);
        graphics.drawImage(image, 0, 0, null);
        graphics.setComposite(composite);
        graphics.setColor(color);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        return result;
    }
}
