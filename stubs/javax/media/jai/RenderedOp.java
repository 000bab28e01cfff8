package javax.media.jai;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * Stands in for javax.media.jai.RenderedOp of Java Advanced Imaging, which no registry here
 * serves: the node that JAI.create hands back. The operation has already run, so the node holds
 * its rendering and answers as that image.
 */
public class RenderedOp implements RenderedImage {

    private final RenderedImage rendering;

    RenderedOp(RenderedImage rendering) {
        this.rendering = rendering;
    }

    /**
     * Releases what the rendering holds beyond its pixels (an image's cached and accelerated
     * copies); the node stays usable.
     */
    public void dispose() {
        if (rendering instanceof Image) {
            ((Image) rendering).flush();
        }
    }

    public Vector<RenderedImage> getSources() {
        return rendering.getSources();
    }

    public Object getProperty(String name) {
        return rendering.getProperty(name);
    }

    public String[] getPropertyNames() {
        return rendering.getPropertyNames();
    }

    public ColorModel getColorModel() {
        return rendering.getColorModel();
    }

    public SampleModel getSampleModel() {
        return rendering.getSampleModel();
    }

    public int getWidth() {
        return rendering.getWidth();
    }

    public int getHeight() {
        return rendering.getHeight();
    }

    public int getMinX() {
        return rendering.getMinX();
    }

    public int getMinY() {
        return rendering.getMinY();
    }

    public int getNumXTiles() {
        return rendering.getNumXTiles();
    }

    public int getNumYTiles() {
        return rendering.getNumYTiles();
    }

    public int getMinTileX() {
        return rendering.getMinTileX();
    }

    public int getMinTileY() {
        return rendering.getMinTileY();
    }

    public int getTileWidth() {
        return rendering.getTileWidth();
    }

    public int getTileHeight() {
        return rendering.getTileHeight();
    }

    public int getTileGridXOffset() {
        return rendering.getTileGridXOffset();
    }

    public int getTileGridYOffset() {
        return rendering.getTileGridYOffset();
    }

    public Raster getTile(int tileX, int tileY) {
        return rendering.getTile(tileX, tileY);
    }

    public Raster getData() {
        return rendering.getData();
    }

    public Raster getData(Rectangle rect) {
        return rendering.getData(rect);
    }

    public WritableRaster copyData(WritableRaster raster) {
        return rendering.copyData(raster);
    }
}
