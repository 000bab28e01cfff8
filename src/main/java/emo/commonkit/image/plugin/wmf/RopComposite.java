/*
 * Wraps a binary raster operation code as a Java2D Composite. Each createContext call builds a
 * RopCompositeContext from the two color models and that code, and the context does the per-pixel
 * work.
 */
package emo.commonkit.image.plugin.wmf;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

public class RopComposite implements Composite {

    private int rop;

    public RopComposite(int rop) {
        this.rop = rop;
    }

    @Override
    public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel,
            RenderingHints hints) {
        return new RopCompositeContext(this, srcColorModel, dstColorModel, rop);
    }
}
