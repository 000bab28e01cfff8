package javax.media.jai.remote;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stands in for javax.media.jai.remote.SerializableRenderedImage of Java Advanced Imaging, which
 * no registry here serves. It carries a copy of an image through object serialization: the
 * pixels go out in the layout of the image's own raster (a BufferedImage type, its data elements
 * and, for an indexed image, its palette), so the image read back has a raster of the same layout
 * and fits the color model of the image that was written. getData() hands out a child of that
 * raster, whose parent is the whole writable raster. The image is always copied whole; JAI's tile
 * server, which it starts when no deep copy is asked for, is not part of this stand-in.
 */
public final class SerializableRenderedImage implements RenderedImage, Serializable {

    private static final long serialVersionUID = 1L;

    /** The image's properties whose values can be serialized. */
    private Hashtable<String, Object> properties = new Hashtable<String, Object>();

    /** The image on this side of the stream, rebuilt by readObject on the reading side. */
    private transient BufferedImage image;

    /**
     * Wraps the source for serialization.
     *
     * @param source the image to carry
     * @param useDeepCopy whether the whole image goes into the stream (it always does here)
     */
    public SerializableRenderedImage(RenderedImage source, boolean useDeepCopy) {
        if (source == null) {
            throw new IllegalArgumentException("source is null");
        }
        if (source instanceof BufferedImage) {
            image = (BufferedImage) source;
        } else {
            ColorModel cm = source.getColorModel();
            SampleModel sm = source.getSampleModel().createCompatibleSampleModel(source.getWidth(),
                    source.getHeight());
            WritableRaster raster = Raster.createWritableRaster(sm, new Point(source.getMinX(),
                    source.getMinY()));
            source.copyData(raster);
            image = new BufferedImage(cm, raster.createWritableTranslatedChild(0, 0),
                    cm.isAlphaPremultiplied(), null);
        }
        String[] names = source.getPropertyNames();
        if (names != null) {
            for (String name : names) {
                Object value = source.getProperty(name);
                if (value instanceof Serializable) {
                    properties.put(name, value);
                }
            }
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        BufferedImage stored = image;
        if (stored.getType() == BufferedImage.TYPE_CUSTOM) {
            // A layout of its own can't be rebuilt from a type, so its colors go as ARGB.
            stored = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = stored.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        int width = stored.getWidth();
        int height = stored.getHeight();
        out.writeInt(stored.getType());
        out.writeInt(width);
        out.writeInt(height);
        int[] palette = null;
        int paletteBits = 0;
        int transparentPixel = -1;
        boolean paletteAlpha = false;
        if (stored.getColorModel() instanceof IndexColorModel) {
            IndexColorModel icm = (IndexColorModel) stored.getColorModel();
            palette = new int[icm.getMapSize()];
            icm.getRGBs(palette);
            paletteBits = icm.getPixelSize();
            transparentPixel = icm.getTransparentPixel();
            paletteAlpha = icm.hasAlpha();
        }
        out.writeObject(palette);
        out.writeInt(paletteBits);
        out.writeInt(transparentPixel);
        out.writeBoolean(paletteAlpha);
        out.writeObject(stored.getRaster().getDataElements(0, 0, width, height, null));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int type = in.readInt();
        int width = in.readInt();
        int height = in.readInt();
        int[] palette = (int[]) in.readObject();
        int paletteBits = in.readInt();
        int transparentPixel = in.readInt();
        boolean paletteAlpha = in.readBoolean();
        Object elements = in.readObject();
        if (palette != null) {
            IndexColorModel icm = new IndexColorModel(paletteBits, palette.length, palette, 0, paletteAlpha,
                    transparentPixel, DataBuffer.TYPE_BYTE);
            image = new BufferedImage(width, height, type, icm);
        } else {
            image = new BufferedImage(width, height, type);
        }
        image.getRaster().setDataElements(0, 0, width, height, elements);
    }

    public Vector<RenderedImage> getSources() {
        return null;
    }

    public Object getProperty(String name) {
        Object value = properties.get(name);
        return value != null ? value : Image.UndefinedProperty;
    }

    public String[] getPropertyNames() {
        if (properties.isEmpty()) {
            return null;
        }
        return properties.keySet().toArray(new String[properties.size()]);
    }

    public ColorModel getColorModel() {
        return image.getColorModel();
    }

    public SampleModel getSampleModel() {
        return image.getSampleModel();
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getMinX() {
        return image.getMinX();
    }

    public int getMinY() {
        return image.getMinY();
    }

    public int getNumXTiles() {
        return image.getNumXTiles();
    }

    public int getNumYTiles() {
        return image.getNumYTiles();
    }

    public int getMinTileX() {
        return image.getMinTileX();
    }

    public int getMinTileY() {
        return image.getMinTileY();
    }

    public int getTileWidth() {
        return image.getTileWidth();
    }

    public int getTileHeight() {
        return image.getTileHeight();
    }

    public int getTileGridXOffset() {
        return image.getTileGridXOffset();
    }

    public int getTileGridYOffset() {
        return image.getTileGridYOffset();
    }

    public Raster getTile(int tileX, int tileY) {
        return image.getTile(tileX, tileY);
    }

    /**
     * The whole image as a child of its raster; getParent() of the result is that raster.
     */
    public Raster getData() {
        return getData(new Rectangle(getMinX(), getMinY(), getWidth(), getHeight()));
    }

    /**
     * The given region as a child of the image's raster, sharing its pixels.
     */
    public Raster getData(Rectangle rect) {
        Rectangle region = rect.intersection(new Rectangle(getMinX(), getMinY(), getWidth(), getHeight()));
        return image.getRaster().createChild(region.x, region.y, region.width, region.height, region.x,
                region.y, null);
    }

    public WritableRaster copyData(WritableRaster raster) {
        return image.copyData(raster);
    }
}
