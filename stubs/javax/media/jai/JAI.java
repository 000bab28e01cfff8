package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stands in for javax.media.jai.JAI of Java Advanced Imaging, which no registry here serves. It
 * runs the two file operations of JAI through javax.imageio: "fileload" reads an image file and
 * "filestore" writes an image to a file in a named format. Operation names are matched without
 * regard to case, as in JAI; any other operation is refused.
 */
public final class JAI {

    private JAI() {
    }

    /**
     * Runs "fileload": reads the image file named by param.
     *
     * @param opName "fileload"
     * @param param the path of the file
     * @return the node holding the loaded image
     * @throws IllegalArgumentException when the operation is unknown or the file can't be read as
     *             an image
     */
    public static RenderedOp create(String opName, Object param) {
        if (!"fileload".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("JAI: operation \"" + opName + "\" is not available");
        }
        String path = (String) param;
        BufferedImage image;
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException e) {
            throw new IllegalArgumentException("FileLoad: the file " + path + " can't be read", e);
        }
        if (image == null) {
            throw new IllegalArgumentException("FileLoad: the file " + path + " holds no image format known");
        }
        return new RenderedOp(image);
    }

    /**
     * Runs "filestore": writes source to the file param1 in the format param2 (a format name
     * javax.imageio knows, such as "png", "bmp", "jpg", "tiff"), with the writer's own encoding
     * settings. Where that writer does not take the image as it is (the JDK's JPEG and BMP writers
     * refuse an alpha channel), its colors are stored as plain 8-bit RGB, the alpha dropped. An I/O failure is reported on the error stream and leaves the file
     * missing or empty, as JAI's default imaging listener does.
     *
     * @param opName "filestore"
     * @param source the image to store
     * @param param1 the path of the file
     * @param param2 the format name
     * @param param3 JAI's encoding parameters; the writer's own settings are used instead
     * @return the node of the stored image
     * @throws IllegalArgumentException when the operation or the format is unknown
     */
    public static RenderedOp create(String opName, RenderedImage source, Object param1, Object param2,
            Object param3) {
        if (!"filestore".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("JAI: operation \"" + opName + "\" is not available");
        }
        String path = (String) param1;
        String format = (String) param2;
        if (!ImageIO.getImageWritersByFormatName(format).hasNext()) {
            throw new IllegalArgumentException("FileStore: the format " + format + " is not known");
        }
        File file = new File(path);
        try {
            if (!ImageIO.write(source, format, file)) {
                ImageIO.write(toRgb(source), format, file);
            }
        } catch (IOException e) {
            System.err.println("FileStore: " + path + " could not be written");
            e.printStackTrace();
        }
        return new RenderedOp(source);
    }

    /**
     * The colors of the image in an 8-bit RGB image, its alpha channel dropped.
     */
    private static BufferedImage toRgb(RenderedImage source) {
        BufferedImage image;
        if (source instanceof BufferedImage) {
            image = (BufferedImage) source;
        } else {
            WritableRaster raster = source.getColorModel().createCompatibleWritableRaster(
                    source.getWidth(), source.getHeight());
            source.copyData(raster.createWritableTranslatedChild(source.getMinX(), source.getMinY()));
            image = new BufferedImage(source.getColorModel(), raster,
                    source.getColorModel().isAlphaPremultiplied(), null);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            image.getRGB(0, y, width, 1, row, 0, width);
            rgb.setRGB(0, y, width, 1, row, 0, width);
        }
        return rgb;
    }
}
