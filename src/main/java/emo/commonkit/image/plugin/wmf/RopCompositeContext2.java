/*
 * Combines two 4-band rasters pixel by pixel with the raster operation held by its RopComposite2,
 * writing the result to dstOut. Every band uses the same bitwise formula, and then alpha decides.
 * Where the srcIn pixel is not fully opaque the dstIn value is kept; otherwise a non-opaque dstIn
 * pixel yields the srcIn value. Output alpha is 0 only when neither input is opaque and 255
 * otherwise.
 */
package emo.commonkit.image.plugin.wmf;

import java.awt.CompositeContext;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

class RopCompositeContext2 implements CompositeContext {
    final RopComposite2 composite;

    RopCompositeContext2(RopComposite2 comp) {
        this.composite = comp;
    }

    @Override
    public void compose(Raster dstIn, Raster srcIn, WritableRaster dstOut) {
        // rSrc receives the dstIn pixel and rDstIn the srcIn pixel; the formulas below use these
        // array names.
        int[] rSrc = new int[4];
        int[] rDstIn = new int[4];
        int[] rDstOut = new int[4];
        // Bounds come from dstIn; the other two rasters must be at least this large.
        int width = dstIn.getWidth();
        int height = dstIn.getHeight();

        // MERGECOPY uses an all-ones pattern unless the brush gives a color
        int solid = composite.rop == 12583114 ? -1 : 0;

        // A non-hollow brush replaces the pattern with its colour's packed ARGB value, which is
        // applied to each band.
        if (composite.brush != null && composite.brush.getBrush() != null && !composite.brush.getBrush().isHollow()) {
            solid = composite.brush.getBrush().getColor().getRGB();
        }

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                dstIn.getPixel(x, y, rSrc);
                srcIn.getPixel(x, y, rDstIn);
                for (int k = 0; k < 4; k++) {
                    switch (composite.rop) {
                        case 1114278: // NOTSRCERASE
                            rDstOut[k] = ~rSrc[k] & ~rDstIn[k];
                            break;
                        case 3342344: // NOTSRCCOPY
                            rDstOut[k] = ~rDstIn[k];
                            break;
                        case 4457256: // SRCERASE
                            rDstOut[k] = ~rSrc[k] & rDstIn[k];
                            break;
                        case 5570569: // DSTINVERT
                            rDstOut[k] = ~rDstIn[k];
                            break;
                        case 5898313: // PATINVERT
                        case 6684742: // SRCINVERT
                            rDstOut[k] = rSrc[k] ^ rDstIn[k];
                            break;
                        case 8913094: // SRCAND
                            rDstOut[k] = rSrc[k] & rDstIn[k];
                            break;
                        case 12255782: // MERGEPAINT
                            rDstOut[k] = rSrc[k] | ~rDstIn[k];
                            break;
                        case 12583114: // MERGECOPY
                            rDstOut[k] = rDstIn[k] & solid;
                            break;
                        case 15597702: // SRCPAINT
                            rDstOut[k] = rSrc[k] | rDstIn[k];
                            break;
                        case 16452105: // PATPAINT
                            rDstOut[k] = ~rDstIn[k] | solid | rSrc[k];
                            break;
                        default:
                            break;
                    }

                    // This override comes after the formula, so for non-opaque pixels it decides
                    // the band value.
                    if (rDstIn[3] != 0xff) {
                        rDstOut[k] = rSrc[k];
                    } else if (rSrc[3] != 0xff) {
                        rDstOut[k] = rDstIn[k];
                    }
                }

                if (rDstIn[3] != 0xff && rSrc[3] != 0xff) {
                    rDstOut[3] = 0;
                } else {
                    rDstOut[3] = 255;
                }

                dstOut.setPixel(x, y, rDstOut);
            }
        }
    }

    @Override
    public void dispose() {
    }
}
