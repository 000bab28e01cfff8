package emo.dialog.texture;

import java.awt.geom.AffineTransform;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * The paint context of a texture kept one packed pixel an int: each tile is filled by stepping
 * through the texture with the fixed-point steps TexturePaintContext works out, taking the
 * nearest texel or, with interpolation, a blend of the four around the point. A texture held in
 * any other form is copied into default ARGB pixels first.
 */
class HistorySnapshot extends TexturePaintContext {

	/** The texture the tile is filled from, as an int packed raster, or null when copied to texels. */
	private final Raster intRaster;
	private final int[] texels;
	private final int texelOffset;
	private final int texelSpan;
	private final boolean interpolate;

	/**
	 * @param src the texture
	 * @param cm its colour model
	 * @param xform the transform from texture space to device space
	 * @param maxWidth the widest tile row that is asked for at once
	 * @param interpolate whether pixels between texels are blended
	 */
	HistorySnapshot(WritableRaster src, ColorModel cm, AffineTransform xform, int maxWidth, boolean interpolate) {
		super(cm, xform, src.getWidth(), src.getHeight(), maxWidth);
		this.interpolate = interpolate;
		if (isIntPacked(src) && (colorModel == ARGB_MODEL || colorModel == DEFAULT_MODEL)) {
			SinglePixelPackedSampleModel sm = (SinglePixelPackedSampleModel) src.getSampleModel();
			intRaster = src;
			texels = ((DataBufferInt) src.getDataBuffer()).getData();
			texelSpan = sm.getScanlineStride();
			texelOffset = src.getDataBuffer().getOffset() + sm.getOffset(src.getMinX() - src.getSampleModelTranslateX(),
					src.getMinY() - src.getSampleModelTranslateY());
		} else {
			int w = src.getWidth();
			int h = src.getHeight();
			texels = new int[w * h];
			Object pixel = null;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixel = src.getDataElements(src.getMinX() + x, src.getMinY() + y, pixel);
					texels[y * w + x] = cm.getRGB(pixel);
				}
			}
			intRaster = null;
			texelSpan = w;
			texelOffset = 0;
			colorModel = DEFAULT_MODEL;
		}
	}

	private static boolean isIntPacked(Raster r) {
		return r.getDataBuffer() instanceof DataBufferInt && r.getSampleModel() instanceof SinglePixelPackedSampleModel
				&& r.getNumBands() >= 3;
	}

	@Override
	public WritableRaster createRaster(int w, int h) {
		return obtainRaster(colorModel, intRaster, w, h);
	}

	@Override
	public void fillRaster(int intX, int intY, int fracX, int fracY, int w, int h, int srcWidth, int srcHeight,
			int intXStepX, int fracXStepX, int intYStepX, int fracYStepX, int intXStepY, int fracXStepY,
			int intYStepY, int fracYStepY, int devX, int devY) {
		WritableRaster out = tile;
		SinglePixelPackedSampleModel osm = (SinglePixelPackedSampleModel) out.getSampleModel();
		int[] outData = ((DataBufferInt) out.getDataBuffer()).getData();
		int outSpan = osm.getScanlineStride();
		int outOffset = out.getDataBuffer().getOffset() + osm.getOffset(out.getMinX() - out.getSampleModelTranslateX(),
				out.getMinY() - out.getSampleModelTranslateY());
		int[] quad = interpolate ? new int[4] : null;
		for (int j = 0; j < h; j++) {
			int x = intX;
			int y = intY;
			int xf = fracX;
			int yf = fracY;
			int o = outOffset + j * outSpan;
			for (int i = 0; i < w; i++) {
				if (interpolate) {
					int x1 = x + 1 >= srcWidth ? 0 : x + 1;
					int y1 = y + 1 >= srcHeight ? 0 : y + 1;
					quad[0] = texel(x, y);
					quad[1] = texel(x1, y);
					quad[2] = texel(x, y1);
					quad[3] = texel(x1, y1);
					outData[o + i] = bilinearInterpolate(quad, xf, yf);
				} else {
					outData[o + i] = texel(x, y);
				}
				// One device pixel to the right: the fractions carry into the integer parts when
				// their sum passes 31 bits, and the point wraps round the tile.
				x += intXStepX;
				xf += fracXStepX;
				if (xf < 0) {
					xf &= Integer.MAX_VALUE;
					x++;
				}
				if (x >= srcWidth) {
					x -= srcWidth;
				}
				y += intYStepX;
				yf += fracYStepX;
				if (yf < 0) {
					yf &= Integer.MAX_VALUE;
					y++;
				}
				if (y >= srcHeight) {
					y -= srcHeight;
				}
			}
			// One device row down.
			intX += intXStepY;
			fracX += fracXStepY;
			if (fracX < 0) {
				fracX &= Integer.MAX_VALUE;
				intX++;
			}
			if (intX >= srcWidth) {
				intX -= srcWidth;
			}
			intY += intYStepY;
			fracY += fracYStepY;
			if (fracY < 0) {
				fracY &= Integer.MAX_VALUE;
				intY++;
			}
			if (intY >= srcHeight) {
				intY -= srcHeight;
			}
		}
	}

	private int texel(int x, int y) {
		return texels[texelOffset + y * texelSpan + x];
	}
}
