/*
 * Composite that stores a raster-operation code and a DelayTimer brush source, and creates a
 * RopCompositeContext2 for each request, ignoring colour models and hints.
 */
package emo.commonkit.image.plugin.wmf;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

public class RopComposite2 implements Composite {
    int rop;

    DelayTimer brush;

    RopComposite2(int rop, DelayTimer brush) {
        this.rop = rop;
        this.brush = brush;
    }

    @Override
    public CompositeContext createContext(ColorModel srcCM, ColorModel dstCM, RenderingHints hints) {
        return new RopCompositeContext2(this);
    }
}
