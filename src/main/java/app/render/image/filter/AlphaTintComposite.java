package app.render.image.filter;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Tints what is drawn over: each pixel takes the colour of the source and keeps the alpha of the
 * destination, scaled by the alpha given (a glow painted in one colour over its blurred outline).
 */
public class AlphaTintComposite implements Composite {

    private final float alpha;

    public AlphaTintComposite(float alpha) {
        this.alpha = Math.max(0f, Math.min(1f, alpha));
    }

    public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
        return new CompositeContext() {
            public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
                int w = Math.min(src.getWidth(), dstIn.getWidth());
                int h = Math.min(src.getHeight(), dstIn.getHeight());
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        Object s = src.getDataElements(x + src.getMinX(), y + src.getMinY(), null);
                        Object d = dstIn.getDataElements(x + dstIn.getMinX(), y + dstIn.getMinY(), null);
                        int a = Math.round(dstColorModel.getAlpha(d) * alpha);
                        int rgb = (a << 24) | (srcColorModel.getRed(s) << 16) | (srcColorModel.getGreen(s) << 8)
                                | srcColorModel.getBlue(s);
                        dstOut.setDataElements(x + dstOut.getMinX(), y + dstOut.getMinY(),
                                dstColorModel.getDataElements(rgb, null));
                    }
                }
            }

            public void dispose() {
            }
        };
    }
}
