/*
 * Does the per-pixel work of a RopComposite. compose turns the source and destination rasters into
 * ARGB int arrays, combines them bitwise under the stored code, and writes the result into the
 * output raster. Codes 1 to 16 select the operations in the switch. Any other code leaves the
 * source pixels as read, and those are copied out. Beyond its color models, code and owner the
 * context holds no state, and dispose does nothing.
 */
package emo.commonkit.image.plugin.wmf;

import java.awt.CompositeContext;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

class RopCompositeContext implements CompositeContext {

    ColorModel srcModel;
    ColorModel dstModel;
    int rop;

    public RopCompositeContext(RopComposite ropComposite, ColorModel srcModel, ColorModel dstModel, int rop) {
        this.owner = ropComposite;
        this.srcModel = srcModel;
        this.dstModel = dstModel;
        this.rop = rop;
    }

    /**
     * Both input rasters are read through temporary BufferedImages built on the source color
     * model, so getRGB yields default ARGB ints. Any exception in the conversion or the write is
     * caught and ignored, and the call then returns without writing further.
     */
    public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
        try {
            int[] rgbs = null;
            int[] dstrgbs = null;
            BufferedImage temp = new BufferedImage(srcModel, src
                    .createCompatibleWritableRaster(), false, null);
            temp.setData(src);
            rgbs = new int[src.getWidth() * src.getHeight()];
            temp.getRGB(src.getMinX(), src.getMinY(), src.getWidth(), src.getHeight(), rgbs, 0, src.getWidth());
            BufferedImage temp2 = new BufferedImage(srcModel, dstIn
                    .createCompatibleWritableRaster(), false, null);
            temp2.setData(dstIn);
            dstrgbs = new int[dstIn.getWidth() * dstIn.getHeight()];
            temp2.getRGB(dstIn.getMinX(), dstIn.getMinY(), dstIn.getWidth(),
                    dstIn.getHeight(), dstrgbs, 0, dstIn.getWidth());
            // The loops run over the destination pixel count and index the source array with the
            // same index, so both rasters are expected to hold the same number of pixels.
            int length = dstrgbs.length;
            // Binary raster operation (R2_BLACK .. R2_WHITE) on source and destination pixels
            switch (rop) {
                case 1:
                    for (int i = 0; i < length; i++) {
                        // -16777216 equals 0xff000000, which is opaque black with every color bit
                        // cleared.
                        rgbs[i] = -16777216;
                    }
                    break;
                case 2:
                    for (int i = 0; i < length; i++) {
                        // Each combining case ORs in 0xff000000 after the bitwise step, which
                        // forces the alpha byte to opaque; inverting an opaque pixel would
                        // otherwise give alpha 0. Example: source 0xff00ff00 and destination
                        // 0xff0000ff give 0xff00ffff after OR, 0x00ff0000 after NOT, and
                        // 0xffff0000 once alpha is forced.
                        rgbs[i] = ~(rgbs[i] | dstrgbs[i]) | 0xff000000;
                    }
                    break;
                case 3:
                    for (int i = 0; i < length; i++) {
                        rgbs[i] = ~rgbs[i] & dstrgbs[i] | 0xff000000;
                    }
                    break;
                case 4:
                    for (int i = 0; i < length; i++) {
                        rgbs[i] = ~rgbs[i] | 0xff000000;
                    }
                    break;
                case 5:
                    for (int i = 0; i < length; i++) {
                        rgbs[i] = rgbs[i] & ~dstrgbs[i] | 0xff000000;
                    }
                    break;
                case 6:
                    for (int i = 0; i < length; i++) {
                        rgbs[i] = ~dstrgbs[i] | 0xff000000;
                    }
                    break;
                case 7:
                    for (int i = 0; i < length; i++) {
                        // XOR of two opaque pixels clears alpha (0xff ^ 0xff = 0), so the forced
                        // alpha is needed here too. For example, 0xffff0000 ^ 0xffffff00 gives
                        // 0x0000ff00, which is stored as 0xff00ff00.
                        rgbs[i] = rgbs[i] ^ dstrgbs[i] | 0xff000000;
                    }
                    break;
                case 8:
                    for (int i = 0; i < length; i++) {
                        rgbs[i] = ~(rgbs[i] & dstrgbs[i]) | 0xff000000;
                    }
                    break;
                case 9:
                    for (int i = 0; i < length; i++) {
                        rgbs[i] = rgbs[i] & dstrgbs[i] | 0xff000000;
                    }
                    break;
                case 10:
                    for (int i = 0; i < length; i++) {
                        rgbs[i] = ~(rgbs[i] ^ dstrgbs[i]) | 0xff000000;
                    }
                    break;
                case 11:
                    for (int i = 0; i < length; i++) {
                        // Copies each destination pixel as read, alpha included, so the output
                        // repeats the destination.
                        rgbs[i] = dstrgbs[i];
                    }
                    break;
                case 12:
                    for (int i = 0; i < length; i++) {
                        rgbs[i] = ~rgbs[i] | dstrgbs[i] | 0xff000000;
                    }
                    break;
                case 13:
                    for (int i = 0; i < length; i++) {
                        rgbs[i] = rgbs[i];
                    }
                    break;
                case 14:
                    for (int i = 0; i < length; i++) {
                        rgbs[i] = rgbs[i] | ~dstrgbs[i] | 0xff000000;
                    }
                    break;
                case 15:
                    for (int i = 0; i < length; i++) {
                        rgbs[i] = rgbs[i] | dstrgbs[i] | 0xff000000;
                    }
                    break;
                case 16:
                    for (int i = 0; i < length; i++) {
                        // -1 is 0xffffffff, which is opaque white.
                        rgbs[i] = -1;
                    }
                    break;
                default:
                    break;
            }
            // This image wraps dstOut directly, so setRGB converts the ARGB ints into dstOut's
            // color model. The row stride passed is the source width. copyData then copies the
            // image's raster into dstOut.
            BufferedImage temp3 = new BufferedImage(dstModel, dstOut, false, null);
            temp3.setRGB(dstOut.getMinX(), dstOut.getMinY(), dstOut.getWidth(),
                    dstOut.getHeight(), rgbs, 0, src.getWidth());
            temp3.copyData(dstOut);
            temp.flush();
            temp2.flush();
            temp3.flush();
        } catch (Exception ex) {
        }
    }

    public void dispose() {
    }
    final RopComposite owner;
}
