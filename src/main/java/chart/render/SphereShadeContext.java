package chart.render;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.lang.ref.WeakReference;

/**
 * Paint context that draws a shaded sphere from a precomputed square map of ARGB pixels, size by
 * size, indexed [row][column] in user space relative to (offsetX, offsetY).
 */
public class SphereShadeContext implements PaintContext {
	private int offsetX, offsetY;

	private int size;

	private int[][] shadeMap;

	private Color color;

	/**
	 * This is our cache of reusable PixelBuffers of as ARGB pixels.
	 */
	static WeakReference cachedRaster;


	/**
	 * The color model for the PixelBuffers we share.
	 */
	static ColorModel cachedColorModel;


	double[] inverseMatrix = new double[6];

	AffineTransform inverseTransform;

	/**
	 * The raster we're using for the current paint operation.  Will be reused
	 * in future context requests, if possible.
	 */
	Raster raster;

	/**
	 * Our color model will always be ARGB.
	 */
	ColorModel colorModel;

	/**
	 * Construct a new sphere shade paint context.
	 * @param x     the x coordinate of the start point
	 * @param y     the y coordinate of the start point
	 * @param size  the size
	 * @param color the color
	 * @param shadeMap a precomputed shade map, or null to compute one
	 */
	public SphereShadeContext(int x, int y, int size, int h, Color color,
			AffineTransform xform,int[][] shadeMap) {

		// If xform cannot be inverted, inverseMatrix stays all zeros, so every device pixel maps
		// to the same map cell (-offsetX, -offsetY).
		try {
			inverseTransform = xform.createInverse();
			inverseTransform.getMatrix(inverseMatrix);
		} catch (NoninvertibleTransformException e) {
			;
		}

		colorModel = ColorModel.getRGBdefault();

		this.offsetX = x;
		this.offsetY = y;

		this.color = color;

		// size starts at 0, so no map is built or taken when size is 0, and getRaster then returns
		// null.
		if (this.size != size) {
			this.size = size;

			// buildShadeMap reads color and size, so both must be assigned before this call.
			if(shadeMap == null) {
				buildShadeMap();
			} else {
				this.shadeMap = shadeMap;
			}
		}

	}

	private void buildShadeMap() {
		if (color == null){
			return;
		}

		float Ir = color.getRed();
		float Ig = color.getGreen();
		float Ib = color.getBlue();

		int alpha = color.getAlpha();

		float f = 3.14f;
		float lf = 0;
		// Angular step for the sweep. For size 100, step is 0.02 radians and the radius m is 50.
		float step = 2.0f / size;
		int m = size / 2;

		this.shadeMap = new int[size][size];
		for (float i = lf; i < f; i += step) {
			for (float j = lf; j < 2 * f; j += step) {
				float x = (float) (m * Math.sin(i) * Math.cos(j));
				// Only the hemisphere facing the viewer (x >= 0) is projected onto the map.
				if (x >= 0) {
					float y = (float) (m * Math.sin(i) * Math.sin(j));
					float z = (float) (m * Math.cos(i));
					// Find Sn, the surface normal (unit vector normal to sphere
					// surface).

					float len = (float) Math.sqrt(x * x + y * y + z * z);

					float xN = x / len;
					float yN = y / len;
					float zN = z / len;
					int[] rgb = this.computeShade(xN, yN, zN, Ir, Ig, Ib);
					// y and z lie in [-m, m], so indices run over [0, 2m]. When size is even, 2m
					// equals size and this bound drops that row or column.
					if ((m + (int) y) < shadeMap.length && (m - (int) z) < shadeMap[m + (int) y].length) {
						// Packs the color's alpha with the shaded RGB as 0xAARRGGBB, matching the
						// default RGB color model.
						shadeMap[m + (int) y][m - (int) z] = (alpha << 24) | (rgb[0]<<16) | (rgb[1]<<8) | rgb[2];
					}
				}
			}
		}
	}

	@Override
	public void dispose() {
		if (raster != null) {
			recycleRaster(colorModel, raster);
			raster = null;
		}
	}

	/**
	 * Keeps at most one cached raster, replacing it only when the cached one is smaller in either
	 * dimension.
	 */
	static synchronized void recycleRaster(ColorModel cm, Raster raster) {
		if (cachedRaster != null) {
			Raster ras = (Raster) cachedRaster.get();
			if (ras != null) {
				int w = ras.getWidth();
				int h = ras.getHeight();
				int rw = raster.getWidth();
				int rh = raster.getHeight();

				if (w >= rw && h >= rh) {
					// Our cached one is at least as good as the one
					// we are trying to recycle.
					return;
				}
			}
		}

		cachedColorModel = cm;
		cachedRaster = new WeakReference(raster);
	}

	/**
	 * A cached raster is reused only for the same color model instance and when it is at least w
	 * by h. It is removed from the cache while in use so two contexts never write to it together.
	 */
	static synchronized Raster obtainRaster(ColorModel cm, int w, int h) {
		Raster raster = null;
		if (cm == cachedColorModel && cachedRaster != null) {
			raster = (Raster) cachedRaster.get();
			if (raster != null) {
				int rw = raster.getWidth();
				int rh = raster.getHeight();
				if (rw < w || rh < h) {
					raster = null;
				} else {
					cachedRaster = null;
				}
			}
		}
		if (raster == null) {
			raster = (cm == null) ? null : cm.createCompatibleWritableRaster(w, h);
		}
		return raster;
	}

	/**
	 * Return the ColorModel of the output.
	 */
	@Override
	public ColorModel getColorModel() {
		return colorModel;
	}

	public int[][] getShadeMap() {
		return this.shadeMap;
	}

	/**
	 * Return a Raster containing the colors generated for the graphics
	 * operation.
	 * @param x      the x coordinate of the area to render
	 * @param y      the y coordinate of the area to render
	 * @param w      the width of the area to render
	 * @param h      the height of the area to render
	 */
	@Override
	public Raster getRaster(int x, int y, int w, int h) {

		Raster raster=this.raster;

		// Reuses this context's raster across calls unless the requested area is larger.
		if (raster == null || raster.getWidth() < w || raster.getHeight() < h) {
			raster = obtainRaster(colorModel, w, h);
			this.raster=raster;
		}

		if ((raster == null) || (shadeMap == null))
			return null;

		DataBufferInt rasterDB = (DataBufferInt) raster.getDataBuffer();
		int[] pixels = rasterDB.getBankData()[0];
		int off = rasterDB.getOffset();
		// Number of ints to skip at the end of each row when the raster is wider than w.
		int adjust = ((SinglePixelPackedSampleModel) raster.getSampleModel()).getScanlineStride() - w;
		int lx,ly;
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				// Maps the device pixel back to user space through the inverse transform, then
				// shifts it into map coordinates. lx selects the row and ly the column.
				lx = (int) (inverseMatrix[0] * (x+i) + inverseMatrix[2] * (y+j) + inverseMatrix[4]-offsetX);
				ly = (int) (inverseMatrix[1] * (x+i) + inverseMatrix[3] * (y+j) + inverseMatrix[5]-offsetY);
				if (lx < shadeMap.length && ly < shadeMap[lx].length) {
					pixels[off] = shadeMap[lx][ly];
				}
				off++;
			}
			off += adjust;
		}

		return raster;
	}

	private int[] computeShade(float xN, float yN, float zN, float Ir, float Ig, float Ib){
		double Ka = 0.5;  // coefficient for ambient (global) illumination
		double Kd = 0.3;  // coefficient for diffused illumination off sphere
		double Ks = 0.5;  // coefficient for specular illumination off sphere
		float Es = 10;  // surface specularity

		// Position of the light source.

		float xS = 20;
		float yS = -10;
		float zS = 20;
		float ls = 900;  // squared distance of the light source from the origin

		// Cosine of the angle between the normal and the light direction,
		// by the law of cosines.

		float a = xN * xN + yN * yN + zN * zN;


		// By the law of cosines, |S-N|^2 = |S|^2 + |N|^2 - 2 S·N, so b is 2 S·N. With sqrt(c) =
		// 2|S||N|, Ns is the cosine. ls = 900 equals 20^2 + 10^2 + 20^2, the squared length of the
		// light vector.
		float b = ls + a - ((xS - xN) * (xS - xN) + (yN - yS) * (yN - yS) + (zS - zN) * (zS - zN));
		float c =  4.0f * ls * a;
		float Ns = (float) (b / Math.sqrt(c));  // [-1, 1]
		// NaN when the normal has zero length
		if(Ns!=Ns){
			Ns = 0;
		}

		// Compute luminous intensity for the sphere given these illuminations...

		float I = (float) (1.1 * (Ka + Kd * Math.abs(Ns / 0.7) + Ks * Math.pow(Ns, Es)));

		// Scale RGB color...

		Ir *= I;
		// Adds 0.5 so the int cast below rounds to nearest instead of truncating.
		Ir += 0.5f;
		Ig *= I;
		Ig += 0.5f;
		Ib *= I;
		Ib += 0.5f;

		// Clamp RGB color at 255...
		float max = 255;
		Ir = (Ir > max ? max : Ir);
		Ig = (Ig > max ? max : Ig);
		Ib = (Ib > max ? max : Ib);
		return new int[]{(int) Ir, (int) Ig, (int) Ib};
	}
}
