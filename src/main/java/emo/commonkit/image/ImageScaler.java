/*
 * Scales BufferedImage pixels to a requested size, choosing among a native zoom call, Java2D
 * drawing or getScaledInstance, a bilinear pass and a weighted box filter according to the size
 * ratios. scaleImage tries the native path when the output is not far larger than the source and
 * otherwise falls back to resizeImage. resizeImage either returns early, draws with Java2D, or
 * hands off to scaleBilinear or its own filter. loadScaledImage first asks an image service about
 * the file, then either reads it with ImageIO or builds it through CachedImageLoader. The Java
 * filters read and write pixels through small int[] buffers indexed R=0, G=1, B=2, A=3.
 */
package emo.commonkit.image;

import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * All members are static and the class has no fields. The byte helpers assume TYPE_4BYTE_ABGR or
 * TYPE_3BYTE_BGR data: pixels stored A,B,G,R or B,G,R, row after row with no padding.
 */
public class ImageScaler {

    /**
     * 将指定图片缩放为指定大小
     *
     * @param img 指定图片
     * @param toWidth 缩放后的宽度
     * @param toHeight 缩放后的高度
     * @return 缩放后的图片
     */
    public static BufferedImage scaleImage(BufferedImage img, int toWidth,
            int toHeight) {
        // A null image or a non-positive target size returns the input unchanged rather than
        // raising an error.
        if (img == null || toWidth <= 0 || toHeight <= 0)
            return img;
        // A target of Integer.MAX_VALUE in either dimension yields null instead of an image.
        if (toWidth == Integer.MAX_VALUE || toHeight == Integer.MAX_VALUE)
            return null;

        // True unless the target area exceeds 25 times the source area. For example, 100x100 to
        // 400x400 compares 250000 > 160000 and tries the native path, while 100x100 to 600x600
        // does not.
        boolean large = (img.getWidth() * img.getHeight() * 5 * 5) > (toWidth * toHeight);
        BufferedImage bi = null;
        // sw 架构平台不启用本地缩放
        if (!System.getProperty("os.arch").toLowerCase().startsWith("sw") && large)
        {
            // 使用本地方法缩放
            try
            {
                // Any null result or exception in this branch leaves bi null and hands the work to
                // resizeImage below.
                byte[] zoomData = null;
                boolean hasAlpha = img.getAlphaRaster() != null;
                try {
                    // Only byte- or int-backed rasters go to the native code; any other buffer
                    // type leaves zoomData null.
                    DataBuffer buffer = img.getRaster().getDataBuffer();
                    if (buffer instanceof DataBufferByte) {
                        // The int array carries source width and height, target width and height,
                        // an alpha flag, and a flag that is 1 unless the type is INT_RGB,
                        // INT_ARGB, INT_ARGB_PRE or CUSTOM.
                        zoomData = emo.enative.ENativeMethods.zoomImage(
                                ((DataBufferByte) img.getRaster()
                                        .getDataBuffer()).getData(), new int[] {
                                        img.getWidth(), img.getHeight(),
                                        toWidth, toHeight,
                                        hasAlpha ? 1 : 0,
                                        (img.getType() != BufferedImage.TYPE_INT_RGB
                                                && img.getType() != BufferedImage.TYPE_INT_ARGB
                                                && img.getType() != BufferedImage.TYPE_INT_ARGB_PRE
                                                && img.getType() != BufferedImage.TYPE_CUSTOM)
                                                ? 1 : 0});
                    } else if (buffer instanceof DataBufferInt) {
                        // Same call for int-backed data, but here TYPE_CUSTOM is not excluded, so
                        // it sets the last flag to 1.
                        zoomData = emo.enative.ENativeMethods.zoomImage(
                                ((DataBufferInt) img.getRaster()
                                        .getDataBuffer()).getData(), new int[] {
                                        img.getWidth(), img.getHeight(),
                                        toWidth, toHeight,
                                        hasAlpha ? 1 : 0,
                                        (img.getType() != BufferedImage.TYPE_INT_RGB
                                                && img.getType() != BufferedImage.TYPE_INT_ARGB
                                                && img.getType() != BufferedImage.TYPE_INT_ARGB_PRE)
                                                ? 1 : 0});
                    }
                } catch (Exception e) {
                    // A failing native call is treated like an unsupported buffer and falls
                    // through to the Java scaler.
                    zoomData = null;
                }
                if (zoomData != null) {
                    ColorSpace cs = ColorSpace
                            .getInstance(ColorSpace.CS_sRGB);
                    ComponentColorModel cm = null;
                    WritableRaster db = null;
                    // The returned array is wrapped directly as the raster's storage for a toWidth
                    // x toHeight image.
                    DataBufferByte dbb = new DataBufferByte(zoomData, zoomData.length);
                    if (hasAlpha) {
                        int[] nBits = {8, 8, 8, 8};
                        // These offsets put alpha at byte 0, blue at 1, green at 2 and red at 3 of
                        // each pixel, the same A,B,G,R order the Java filters use.
                        int[] bOffs = {3, 2, 1, 0};
                        cm = new ComponentColorModel(cs, nBits, true, false,
                                ComponentColorModel.TRANSLUCENT,
                                DataBuffer.TYPE_BYTE);
                        db = Raster
                                .createWritableRaster(
                                        new PixelInterleavedSampleModel(dbb
                                                .getDataType(), toWidth,
                                                toHeight, 4, 4 * toWidth, bOffs),
                                        dbb, null);
                    } else {
                        int[] nBits = {8, 8, 8};
                        // Without alpha, each 3-byte pixel is read as B,G,R.
                        int[] bOffs = {2, 1, 0};
                        cm = new ComponentColorModel(cs, nBits, false, false,
                                ComponentColorModel.TRANSLUCENT,
                                DataBuffer.TYPE_BYTE);
                        db = Raster
                                .createWritableRaster(
                                        new PixelInterleavedSampleModel(dbb
                                                .getDataType(), toWidth,
                                                toHeight, 3, 3 * toWidth, bOffs),
                                        dbb, null);
                    }
                    bi = new BufferedImage(cm, db, false, null);
                }
            }catch(Exception e)
            {
                // Errors while building the image are printed and leave bi null, so the Java path
                // still produces a result.
                e.printStackTrace();
            }
        }
        // Reached when the native path was skipped because of the architecture or the size, or
        // when it produced nothing.
        if (bi == null)
            bi = resizeImage(img, toWidth, toHeight, false);

        return bi;
    }

    public static BufferedImage resizeImage(BufferedImage img, int toWidth,
            int toHeight, boolean fast) {

        if (img == null || toWidth <= 0 || toHeight <= 0)
            return img;

        try {
            int width = img.getWidth();
            int height = img.getHeight();

            int fr_div_fac = 100;
            float fr_div_val = 1.0f;

            // Horizontal shrink ratio, truncated to hundredths by integer division. For width 1000
            // and toWidth 300, (100000 + 50) / 300 = 333, giving 3.33. Values below 1 mean
            // enlargement, and fr_zoom_val does the same for height.
            fr_div_val = (width * fr_div_fac + fr_div_fac / 2) / toWidth
                    / (float) fr_div_fac;
            float fr_zoom_val = (height * fr_div_fac + fr_div_fac / 2)
                    / toHeight / (float) fr_div_fac;

            // Sizes within 3 pixels on both axes are left alone when the target area is above
            // 250000 or below 2000. An 800x600 image asked for 802x600 therefore comes back
            // unchanged.
            if ((Math.abs(width - toWidth) < 4 && Math.abs(height - toHeight) < 4)
                    && (toWidth * toHeight > 250000 || toWidth * toHeight < 2000)) {
                return img;
            }

            // 放大倍数过大时直接返回原图
            if (fr_div_val * fr_zoom_val < 0.05f
                    && (width * height > 60000
                    || toWidth * toHeight > 1600 * 1600)) {
                // A ratio product under 0.05 means the area grows more than 20 times. For example,
                // 100x100 to 500x500 gives 0.2 * 0.2 = 0.04, but 500*500 does not exceed 1600*1600
                // and the 10000 source pixels do not exceed 60000, so scaling continues.
                return img;
            }

            // Decides between the ABGR and BGR layouts for every buffer created below.
            boolean alpha = img.getColorModel().hasAlpha();

            // Targets under 4 pixels on either axis are drawn with Java2D. This keeps
            // scaleBilinear from getting a size whose first and last columns or rows coincide.
            if (toWidth < 4 || toHeight < 4) {
                BufferedImage img1 = new BufferedImage(toWidth, toHeight,
                        (alpha) ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
                Graphics2D g = (Graphics2D) (img1.getGraphics());
                g.drawImage(img, 0, 0, toWidth, toHeight, null);
                return img1;
            }

            // getScaledInstance is used when the document manager requests system scaling, or when
            // a target of at most 8200 pixels is shrunk hard. Hard means at least 10 times on both
            // axes, or a ratio product of 8 or more from a source of at most 210000 pixels. For
            // example, 400x300 to 40x30 gives ratios 10.01 and 10.01 and takes this branch.
            if (AppContext2.current.getDocumentManager().useSystemScaling() || (toWidth * toHeight <= 8200 && ((fr_div_val >= 10.0f && fr_zoom_val >= 10.0f) || (fr_div_val * fr_zoom_val >= 8.0f && width * height <= 210000)))) {
                BufferedImage img1 = new BufferedImage(toWidth, toHeight,
                        (alpha) ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
                Graphics2D g = (Graphics2D) (img1.getGraphics());
                Image bi = img.getScaledInstance(toWidth, toHeight, Image.SCALE_SMOOTH);

                g.drawImage(bi, 0, 0, null);
                return img1;
            }

            BufferedImage img1;

            // The filters below index the raster as raw bytes, so other types are first redrawn
            // into a byte image. With AppContext2.keepImageType set, the image is kept as is, and
            // a non-byte raster then fails the DataBufferByte cast and lands in the catch block.
            if (img.getType() == BufferedImage.TYPE_4BYTE_ABGR
                    || img.getType() == BufferedImage.TYPE_3BYTE_BGR || AppContext2.keepImageType) {
                img1 = img;
            } else {
                img1 = new BufferedImage(width, height,
                        (alpha) ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
                Graphics2D g1 = (Graphics2D) (img1.getGraphics());
                g1.drawImage(img, 0, 0, null);
            }

            // Ratios under 1.5 on both axes use bilinear interpolation; a ratio of 1.5 or more on
            // either axis uses the weighted filter.
            if (fr_div_val < 1.5f && fr_zoom_val < 1.5f)
                return scaleBilinear(img1, toWidth, toHeight);

            // Both arrays are the rasters' own storage, so writing pixbufB1 fills bi1 directly.
            byte[] pixbufB = ((DataBufferByte) img1.getRaster().getDataBuffer()).getData();
            BufferedImage bi1 = new BufferedImage(toWidth, toHeight,
                    (alpha) ? BufferedImage.TYPE_4BYTE_ABGR
                            : BufferedImage.TYPE_3BYTE_BGR);
            byte[] pixbufB1 = ((DataBufferByte) bi1.getRaster().getDataBuffer()).getData();

            int pr1 = 0;
            int w1 = toWidth - 1;
            int h1 = toHeight - 1;
            boolean nc_even, nr_even;
            int nc, nr, nc_half, nr_half;
            int[] coeff_x, coeff_y;
            int nsum_x = 0;
            int nsum_y = 0;
            int[] acum;
            int[][] pixpx, pixpy;
            int xstart, ystart, i, j;
            int xr, yr;
            float xp, yp;
            int xtmp, ytmp;

            // 采样点数: 缩小倍数向上取整, 放大时为 1 或 2
            if (fr_div_val > 1)
                nc = (int) (fr_div_val + 1);
            else if (fr_div_val == 1)
                nc = 1;
            else if (fr_div_val < 0.25f)
                nc = 1;
            else
                nc = 2;

            // 权重为 1, 2, 4, ..., 4, 2, 1 的对称系数
            nc_even = (nc % 2 == 0);
            // A ratio of 3.33 gives 4 taps. The 0.25 cut-off means enlargements of more than 4
            // times sample one rounded source pixel per axis.
            nc_half = nc / 2;
            coeff_x = new int[nc];
            // Rising half of the weights: 4 taps get 1, 2, and the odd case adds a centre weight,
            // so 5 taps get 1, 2, 4.
            for (i = 0; i < nc_half; i++) {
                coeff_x[i] = (int) (Math.pow(2, i));
                nsum_x += coeff_x[i];
            }
            if (!nc_even) {
                coeff_x[nc_half] = (int) (Math.pow(2, nc_half));
                nsum_x += coeff_x[nc_half];
            }

            // Mirrors the rising half: 4 taps end as 1, 2, 2, 1 with nsum_x 6, 5 taps as 1, 2, 4,
            // 2, 1 with a sum of 10, and 1 tap as a single weight of 1.
            for (i = nc_even ? nc_half : nc_half + 1; i < nc; i++) {
                coeff_x[i] = coeff_x[nc - i - 1];
                nsum_x += coeff_x[i];
            }
            // The vertical taps and weights follow the same rules, driven by fr_zoom_val.
            if (fr_zoom_val > 1)
                nr = (int) (fr_zoom_val + 1);
            else if (fr_zoom_val == 1)
                nr = 1;
            else if (fr_zoom_val < 0.25f)
                nr = 1;
            else
                nr = 2;

            nr_even = (nr % 2 == 0);
            nr_half = nr / 2;
            coeff_y = new int[nr];
            for (i = 0; i < nr_half; i++) {
                coeff_y[i] = (int) (Math.pow(2, i));
                nsum_y += coeff_y[i];
            }
            if (!nr_even) {
                coeff_y[nr_half] = (int) (Math.pow(2, nr_half));
                nsum_y += coeff_y[nr_half];
            }

            for (i = nr_even ? nr_half : nr_half + 1; i < nr; i++) {
                coeff_y[i] = coeff_y[nr - i - 1];
                nsum_y += coeff_y[i];
            }

            // Total kernel weight and final divisor; 4 taps on both axes give 6 * 6 = 36.
            int nsum = nsum_x * nsum_y;
            // The scratch buffers are allocated once and reused for every output pixel. pixpx
            // holds one row of taps and pixpy the horizontal sum of each tap row.
            pixpx = new int[nc][];
            pixpy = new int[nr][];
            acum = new int[alpha ? 4 : 3];

            for (i = 0; i < nc; i++)
                pixpx[i] = new int[alpha ? 4 : 3];
            for (i = 0; i < nr; i++)
                pixpy[i] = new int[alpha ? 4 : 3];

            // Output pixels are produced in row-major order, matching the sequential writes
            // through pr1.
            for (yr = 0; yr <= h1; ++yr) {
                // Source position of this output row; row 2 with ratio 3.33 maps to 6.66.
                yp = yr * fr_zoom_val;
                if (nr_even)
                    ystart = (int) yp - nr_half + 1;
                else
                    ystart = (int) (yp + 0.5f) - nr_half;
                for (xr = 0; xr <= w1; ++xr) {
                    // The window is centred on xp. With 4 taps at 6.66 it starts at 6 - 2 + 1 = 5
                    // and covers columns 5 to 8. With 5 taps it starts at round(6.66) - 2 = 5 and
                    // covers 5 to 9.
                    xp = xr * fr_div_val;
                    if (nc_even)
                        xstart = (int) xp - nc_half + 1;
                    else
                        xstart = (int) (xp + 0.5f) - nc_half;

                    // Taps beyond the edge are clamped by readBytePixel, so border pixels are
                    // weighted repeatedly instead of reading outside the buffer.
                    ytmp = ystart;
                    for (i = 0; i < nr; ++i) {
                        xtmp = xstart;
                        for (j = 0; j < nc; ++j) {
                            // Fully transparent source pixels arrive as white and pull the
                            // averaged colour toward white.
                            pixpx[j] = readBytePixel(pixbufB, pixpx[j], xtmp++, ytmp, width, height, alpha);
                        }
                        // Collapses this tap row horizontally into pixpy[i].
                        accumulatePixels(pixpx, coeff_x, pixpy[i], nc, alpha);
                        ytmp++;
                    }

                    // Weights the row sums vertically and divides by nsum with rounding, leaving
                    // 0-255 components in acum.
                    averagePixels(pixpy, coeff_y, acum, nr, nsum, alpha);
                    // pr1 advances 4 or 3 bytes per pixel.
                    pr1 = writeBytePixel(pixbufB1, acum, pr1, alpha);
                }
            }

            // When UIConstants.OS is 1, the result is redrawn into a fresh image of the same type;
            // otherwise the filled image is returned as is.
            if (UIConstants.OS == 1)
            {
                BufferedImage bi2 = new BufferedImage(bi1.getWidth(), bi1.getHeight(), (alpha) ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
                Graphics g2 = bi2.getGraphics();
                g2.drawImage(bi1, 0, 0, null);
                return bi2;
            }
            else
            {
                return bi1;
            }
        } catch (Exception e) {
            // 出现异常时直接绘制缩放
            System.out.println("Exception : " + e.toString());
            // Any exception above ends here, and the image is simply drawn at the target size.
            boolean alpha = img.getColorModel().hasAlpha();
            BufferedImage shrinkImage = new BufferedImage(toWidth, toHeight,
                    (alpha) ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g2d = shrinkImage.createGraphics();
            g2d.drawImage(img, 0, 0, toWidth, toHeight, null);
            g2d.dispose();
            return shrinkImage;
        }
    }

    /**
     * 将指定图片加载到内存中按照指定大小缩放
     *
     * @param fileName 图片文件名
     * @param toWidth 缩放后的宽度
     * @param toHeight 缩放后的高度
     * @return 缩放后的图片
     */
    public static BufferedImage loadScaledImage(String fileName, int toWidth, int toHeight) {
        BufferedImage bi = null;

        // info is filled by canLoad and then passed to the native cacheImage call.
        ImageInfo picService = CachedImageLoader.getService();
        
        // The array starts zero-filled, so when the service is null or not a d, info[0] stays 0
        // and loading falls through to createImageFromKey.
        int []info = new int[7];
        
        if (picService != null && picService instanceof d)
        {
        	if(picService.canLoad(fileName, info))
        	{
        		emo.enative.ENativeMethods.cacheImage(fileName, info);
        	}
        }
        
        // -2 in the first slot ends the load with null.
        if(info[0] == -2)
        	return null;
        
        // -1 reads the file through ImageIO. A missing file or an IOException gives null, and an
        // undecodable file gives a null image that scaleImage passes back unchanged.
        if(info[0] == -1)
        {
        	File file = new File(fileName);
        	
        	if(file.exists())
        	{
        		try
    			{
        			bi = scaleImage(ImageIO.read(file),toWidth,toHeight);
    			}
        		catch(IOException ex)
        		{
        			bi = null;
        		}
        	}
        	
        	return bi;
        }

        // Any other first value builds the image from the cache key, the requested size and the
        // filled info.
        bi = CachedImageLoader.createImageFromKey(fileName, toWidth, toHeight, info);
        
        return bi;
    }

    /**
     * 将指定图片缩放
     * @param img 图片
     * @param toWidth 缩放后的宽度
     * @param toHeight 缩放后的高度
     * @return 缩放后的图片
     */
    private static BufferedImage scaleBilinear(BufferedImage img, int toWidth, int toHeight) {
        // resizeImage calls this only with a byte raster and a target of at least 4x4. The first,
        // last and interior columns and rows are therefore distinct, and each output row receives
        // exactly toWidth pixels.
        int width = img.getWidth();
        int height = img.getHeight();

        if (toWidth == -1 || toHeight == -1)
        {
            return img;
        }

        boolean alpha = img.getColorModel().hasAlpha();

        byte[] pData = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
        int[][] xyP = new int[4][];
        for (int j = 0; j < 4; j++) {
            xyP[j] = new int[alpha?4:3];
        }
        int t0 = 0;
        int t1 = 0;
        int t2 = 0;
        int t3 = 0;
        int t4 = 0;
        int pr = 0;

        BufferedImage toImg = new BufferedImage(toWidth, toHeight,
                (alpha) ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
        byte[] pBufData = ((DataBufferByte) toImg.getRaster().getDataBuffer()).getData();

        // Source pixels per output pixel; 300 to 250 gives 1.2.
        float xr = (float) width / toWidth;
        float yr = (float) height / toHeight;
        int w1 = width - 1;
        int h1 = height - 1;
        float x = 0, xf = 0, y = 0, yf = 0, d = 0, e = 0;
        float p = 0, q = 0;
        int w2 = toWidth - 1;
        int h2 = toHeight - 1;
        t0 = 0;
        // The top-left output pixel copies source (0, 0).
        xyP[0] = readBytePixel(pData, xyP[0], 0, 0, width, height, alpha);
        pr = writeBytePixel(pBufData, xyP[0], t0, alpha);

        // Top row: only horizontal interpolation along source row 0.
        for (int xp = 1; xp < w2; ++xp) {
            x = xp * xr;
            t0 = (int) x;
            t1 = t0 + 1;
            // xf weights the left pixel. Output column 3 maps to 3.6, giving t0 3, t1 4 and xf
            // 0.4, so the result is 0.4 of column 3 plus 0.6 of column 4.
            xf = t1 - x;
            xyP[0] = readBytePixel(pData, xyP[0], t0, 0, width, height, alpha);
            xyP[1] = readBytePixel(pData, xyP[1], t1, 0, width, height, alpha);
            xyP[0] = lerpPixel(xf, xyP[0], xyP[1], alpha);
            pr = writeBytePixel(pBufData, xyP[0], pr, alpha);
        }
        // 以下是处理最后一列图象
        x = w1;
        // The last output column copies source column w1 without interpolating.
        xyP[0] = readBytePixel(pData, xyP[0], (int) x, 0, width, height, alpha);
        pr = writeBytePixel(pBufData, xyP[0], pr, alpha);

        // Middle rows start with a vertical blend between rows t0 and t1, where yf weights the
        // upper row.
        for (int yp = 1; yp < h2; ++yp) {
            y = (yp * yr);
            t0 = (int) y;
            t1 = t0 + 1;
            yf = t1 - y;
            xyP[0] = readBytePixel(pData, xyP[0], 0, t0, width, height, alpha);
            xyP[1] = readBytePixel(pData, xyP[1], 0, t1, width, height, alpha);
            xyP[0] = lerpPixel(yf, xyP[0], xyP[1], alpha);
            pr = writeBytePixel(pBufData, xyP[0], pr, alpha);
            // For the interior, the upper row is y rounded to the nearest row, while t1 stays at
            // (int) y + 1. The yf from the first column is reused as the vertical weight.
            t0 = (int) (y + 0.5f);
            for (int xp = 1; xp < w2; ++xp) {
                x = xp * xr;
                t3 = (int) x;
                t4 = t3 + 1;
                xf = t4 - x;
                xyP[0] = readBytePixel(pData, xyP[0], t3, t0, width, height, alpha);
                xyP[1] = readBytePixel(pData, xyP[1], t4, t0, width, height, alpha);
                xyP[2] = readBytePixel(pData, xyP[2], t3, t1, width, height, alpha);
                xyP[3] = readBytePixel(pData, xyP[3], t4, t1, width, height, alpha);
                // Combines columns t3, t4 and rows t0, t1 using xf and yf; the result lands in
                // xyP[0].
                xyP[0] = blendQuad(xyP, xf, yf, alpha);
                pr = writeBytePixel(pBufData, xyP[0], pr, alpha);
            }
            // The row's last column blends vertically within source column w1.
            x = w1;
            t1 = (int) y;
            t2 = t1 + 1;
            xyP[0] = readBytePixel(pData, xyP[0], (int) x, t1, width, height, alpha);
            xyP[1] = readBytePixel(pData, xyP[1], (int) x, t2, width, height, alpha);
            xyP[0] = lerpPixel(yf, xyP[0], xyP[1], alpha);
            pr = writeBytePixel(pBufData, xyP[0], pr, alpha);
        }
        //Last line
        y = h1;
        // The last output row reads source row h1 only, interpolating horizontally as in the top
        // row.
        t1 = 0;
        t2 = (int) y;
        xyP[0] = readBytePixel(pData, xyP[0], t1, t2, width, height, alpha);
        pr = writeBytePixel(pBufData, xyP[0], pr, alpha);
        for (int xp = 1; xp < w2; ++xp) {
            x = xp * xr;
            t1 = (int) x;
            t2 = t1 + 1;
            xf = t2 - x;
            xyP[0] = readBytePixel(pData, xyP[0], t1, (int) y, width, height, alpha);
            xyP[1] = readBytePixel(pData, xyP[1], t2, (int) y, width, height, alpha);
            xyP[0] = lerpPixel(xf, xyP[0], xyP[1], alpha);
            pr = writeBytePixel(pBufData, xyP[0], pr, alpha);

        }
        // The bottom-right pixel copies source (w1, h1); the returned index is no longer needed.
        x = w1;
        t1 = (int) x;
        xyP[0] = readBytePixel(pData, xyP[0], t1, (int) y, width, height, alpha);
        writeBytePixel(pBufData, xyP[0], pr, alpha);
        if (UIConstants.OS == 1)
        {
            BufferedImage bi2 = new BufferedImage(toImg.getWidth(), toImg.getHeight(), (alpha) ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = bi2.getGraphics();
            g.drawImage(toImg, 0, 0, null);
            return bi2;
        }
        else
        {
            return toImg;
        }
    }


    /**
     * Writes the blend back into pleft: f weights pleft and 1 - f weights pright, truncated to
     * int. With f 0.25 and components 200 and 100, the result is 50 + 75 = 125.
     */
    private static final int[] lerpPixel(float f, int[] pleft, int[] pright, boolean alpha) {
        float pixf = (1 - f), pixf1 = f;
        if (alpha)
            pleft[3] = (int) (pixf1 * pleft[3] + pixf * pright[3]);
        pleft[0] = (int) (pixf1 * pleft[0] + pixf * pright[0]);
        pleft[1] = (int) (pixf1 * pleft[1] + pixf * pright[1]);
        pleft[2] = (int) (pixf1 * pleft[2] + pixf * pright[2]);
        return pleft;
    }

    /**
     * Bilinear weights are xf*yf for p[0], (1-xf)*yf for p[1], xf*(1-yf) for p[2] and
     * (1-xf)*(1-yf) for p[3], summing to 1. The result overwrites p[0], so all four pixels must be
     * reread before the next call.
     */
    private static final int[] blendQuad(int[][] p, float xf, float yf, boolean alphaFlg) {
        int[] t = p[0];
        int[] r = p[1];
        int[] b = p[2];
        int[] br = p[3];
        float pixelf = 1 - xf;
        float pixel1f = 1 - yf;
        t[0] = (int) (t[0] * xf * yf + r[0] * pixelf * yf + b[0] * xf * pixel1f + br[0] * pixel1f * pixelf);
        t[1] = (int) (t[1] * xf * yf + r[1] * pixelf * yf + b[1] * xf * pixel1f + br[1] * pixel1f * pixelf);
        t[2] = (int) (t[2] * xf * yf + r[2] * pixelf * yf + b[2] * xf * pixel1f + br[2] * pixel1f * pixelf);
        if (alphaFlg)
            t[3] = (int) (t[3] * yf * xf + r[3] * pixelf * yf + b[3] * xf * pixel1f + br[3] * pixel1f * pixelf);
        return t;
    }

    /**
     * Weighted sum of the first nc pixels per component, overwriting out without normalising.
     * out[3] is touched only when alpha is set.
     */
    private static final void accumulatePixels(int[][] pixels, int[] coeff, int[] out, int nc, boolean alpha) {
        int i;
        out[0] = 0;
        out[1] = 0;
        out[2] = 0;
        for (i = 0; i < nc; ++i) {
            out[0] += pixels[i][0] * coeff[i];
            out[1] += pixels[i][1] * coeff[i];
            out[2] += pixels[i][2] * coeff[i];
        }
        if (alpha) {
            out[3] = 0;
            for (i = 0; i < nc; ++i) {
                out[3] += pixels[i][3] * coeff[i];
            }
        }
    }

    /**
     * Second pass of the 2D filter: weights the row totals vertically, then divides by the whole
     * kernel weight.
     */
    private static final void averagePixels(int[][] pixels,
            int[] coeff,
            int[] out,
            int nr,
            int nsum,
            boolean alpha) {
        int nr2;
        // Adding half of nsum before the integer division rounds to nearest; with nsum 36, a total
        // of 9000 becomes (9000 + 18) / 36 = 250.
        nr2 = nsum / 2;

        accumulatePixels(pixels, coeff, out, nr, alpha);
        out[0] = (out[0] + nr2) / nsum;
        out[1] = (out[1] + nr2) / nsum;
        out[2] = (out[2] + nr2) / nsum;
        if (alpha)
            out[3] = (out[3] + nr2) / nsum;
    }

    /**
     * 从 int 像素数组读取指定位置像素的各分量
     */
    protected static final int[] readArgbPixel(int[] imagePixels, int[] pixel,
            int x, int y, int width, int height, boolean hasAlpha) {
        // Coordinates outside the image are clamped to the nearest edge, so windows may overhang
        // the border.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x >= width) {
            x = width - 1;
        }
        if (y >= height) {
            y = height - 1;
        }
        if (pixel == null) {
            pixel = (hasAlpha) ? new int[4] : new int[3];
        }
        int pixelIndex = y * width + x;
        // Unpacks a 0xAARRGGBB int: blue from the low byte, green from bits 8-15, red from bits
        // 16-23, alpha from the top byte.
        pixel[2] = imagePixels[pixelIndex] & 0xff;
        pixel[1] = (imagePixels[pixelIndex] >> 8) & 0xff;
        pixel[0] = (imagePixels[pixelIndex] >> 16) & 0xff;

        if (hasAlpha) {
            pixel[3] = (imagePixels[pixelIndex] >> 24) & 0xff;
            //if completely transparent
            if (pixel[3] == 0) {
                // Fully transparent pixels report -1 for every colour component.
                pixel[0] = -1;
                pixel[1] = -1;
                pixel[2] = -1;
            }
        }
        return pixel;
    }

    /**
     * Reads one pixel at the 4- or 3-byte offset for (x, y) into R, G, B, A slots, allocating a
     * correctly sized array when pixel is null.
     */
    protected static final int[] readBytePixel(byte[] imagePixels, int[] pixel,
            int x, int y, int width, int height, boolean hasAlpha) {
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x >= width) {
            x = width - 1;
        }
        if (y >= height) {
            y = height - 1;
        }
        if (pixel == null) {
            pixel = (hasAlpha) ? new int[4] : new int[3];
        }

        int offset = 0;
        if (hasAlpha) {
            offset = 4 * (y * width + x);
            pixel[3] = imagePixels[offset++] & 0xff;
            // Fully transparent pixels read as white regardless of their stored colour bytes.
            if (pixel[3] == 0) {
                pixel[0] = 255;
                pixel[1] = 255;
                pixel[2] = 255;
                offset += 3;    // skip B, G, R
            } else {
                pixel[2] = imagePixels[offset++] & 0xff;    // B
                pixel[1] = imagePixels[offset++] & 0xff;    // G
                pixel[0] = imagePixels[offset++] & 0xff;    // R
            }

        } else {
            offset = (y * width + x) * 3;
            pixel[2] = imagePixels[offset++] & 0xff;    // B
            pixel[1] = imagePixels[offset++] & 0xff;    // G
            pixel[0] = imagePixels[offset++] & 0xff;    // R
        }
        return pixel;
    }

    /**
     * Uses the same addressing and transparent-to-white rule as readBytePixel, but copies raw
     * bytes into dst in R, G, B, A order.
     */
    protected static byte[] copyBytePixel(byte[] src, byte[] dst,
            int x, int y, int width, int height, boolean hasAlpha) {
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x >= width) {
            x = width - 1;
        }
        if (y >= height) {
            y = height - 1;
        }
        if (dst == null) {
            dst = (hasAlpha) ? new byte[4] : new byte[3];
        }
        int offset = 0;
        if (hasAlpha) {
            offset = 4 * (y * width + x);
            dst[3] = src[offset++];
            if (dst[3] == 0) {
                //set all the RGB components to white
                dst[0] = (byte) 0xff;
                dst[1] = (byte) 0xff;
                dst[2] = (byte) 0xff;
                offset += 3;    // skip B, G, R
            } else {
                dst[2] = src[offset++];    // B
                dst[1] = src[offset++];    // G
                dst[0] = src[offset++];    // R
            }
        } else {
            offset = (y * width + x) * 3;
            dst[2] = src[offset++];
            dst[1] = src[offset++];
            dst[0] = src[offset++];
        }
        return dst;
    }

    /**
     * Reads a packed ARGB int at (x, y), one int per pixel, and stores it as bytes in R, G, B, A
     * order, turning fully transparent pixels white.
     */
    protected static byte[] writeIntAsBytePixel(int[] src, byte[] dst,
            int x, int y, int width, int height, boolean hasAlpha) {
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x >= width) {
            x = width - 1;
        }
        if (y >= height) {
            y = height - 1;
        }
        if (dst == null) {
            dst = (hasAlpha) ? new byte[4] : new byte[3];
        }
        int offset = 0;
        offset = y * width + x;
        dst[2] = (byte) (src[offset] & 0xff);
        dst[1] = (byte) ((src[offset] >> 8) & 0xff);
        dst[0] = (byte) ((src[offset] >> 16) & 0xff);
        if (hasAlpha) {
            dst[3] = (byte) ((src[offset] >> 24) & 0xff);
            if (dst[3] == 0) {
                //set all the RGB components to white
                dst[0] = (byte) 0xff;
                dst[1] = (byte) 0xff;
                dst[2] = (byte) 0xff;
            }
        }
        return dst;
    }

    /**
     * Writes A (when hasAlpha), then B, G and R, mirroring readBytePixel, and returns the next
     * pixel's index. The casts keep only the low 8 bits, so components should already be 0-255.
     */
    protected static final int writeBytePixel(byte[] dest, int[] pixel, int pixelIndex, boolean hasAlpha) {
        if (hasAlpha) {
            dest[pixelIndex++] = (byte) pixel[3];//alpha
        }
        dest[pixelIndex++] = (byte) pixel[2];    // B
        dest[pixelIndex++] = (byte) pixel[1];    // G
        dest[pixelIndex++] = (byte) pixel[0];    // R
        return pixelIndex;
    }

    /**
     * Packs the components into one 0xAARRGGBB int without masking, so each must be 0-255; an
     * index past the end writes nothing. The index is returned unchanged, so callers advance it
     * themselves.
     */
    protected static final int writeIntPixel(int[] dest, int[] pixel, int pixelIndex, boolean hasAlpha) {
        if (pixelIndex >= dest.length) {
            return pixelIndex;
        }

        int intPixel = 0;
        if (hasAlpha) {
            intPixel = (pixel[3] << 24) |    //ALPHA
                    (pixel[0] << 16) |    // R
                    (pixel[1] << 8) | // G
                    pixel[2];    // B;
        } else {
            intPixel = ((pixel[0] << 16) |    // R
                    (pixel[1] << 8) | // G
                    pixel[2]);    // B;
        }
        dest[pixelIndex] = intPixel;
        return pixelIndex;
    }
}
