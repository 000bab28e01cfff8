/*
 * Implements java.awt.PaintContext for gradient fills. The constructor clamps type and direction,
 * reverses the colors for odd directions and mirrors them for symmetric linear types. It also
 * inverts the transform and precomputes lookupTable, packed ARGB colors with 256 entries per unit
 * of fraction. getRaster picks a fill routine, and each one maps every device pixel back through
 * matrix to anchor-relative user coordinates. It turns that into a lookupTable index and writes
 * the packed int into the raster buffer, jittered when noDither is false. Rasters are recycled
 * through one static, weakly held cache shared by all instances, guarded by synchronized static
 * methods and refilled in dispose.
 */
package emo.dialog.texture;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.lang.ref.WeakReference;

public class GradientPaintContext implements PaintContext {
	private boolean repeat; //渐变是否重复
	private boolean radial; //是否为径向渐变

	/**
	 * Clamped to 0..5 in the constructor. getRaster sends 0 to 3 to fillLinear and 4 to
	 * fillBidirectional, while 5 goes to fillReflect, fillRadial or fillLinear depending on repeat
	 * and radial.
	 */
	private int gradientType;
	/**
	 * Clamped to 0..3. Odd values reverse the color order, and 2 or 3 make linear types 0 to 3
	 * symmetric.
	 */
	private int direction;
	private int originX; //起点坐标 x
	private int originY; //起点坐标 y
	private int width; //渐变宽度
	private int height; //渐变高度

	/**
	 * Shared by every instance, with the weak reference letting the collector reclaim an idle
	 * raster. It is read and written only inside the synchronized static methods.
	 */
	static WeakReference cachedRaster;
	static ColorModel cachedColorModel;
	/**
	 * Packed ARGB colors; a pixel's position, scaled by the table length, is cast to an index into
	 * this table.
	 */
	int[] lookupTable; //颜色过渡分段
	float[] fractions;
	Raster raster;
	/**
	 * Filled by AffineTransform.getMatrix as m00, m10, m01, m11, m02, m12. Device (x, y) therefore
	 * maps to user x = m[0]x + m[2]y + m[4] and user y = m[1]x + m[3]y + m[5].
	 */
	double[] matrix = new double[6]; //设备空间到用户空间的反变换矩阵
	ColorModel colorModel;
	boolean symmetric; //对称
	AffineTransform inverseTransform;//反变换
	/**
	 * True with more than two colors and more than one fraction; it selects the linear ramp and
	 * turns off the per-pixel jitter.
	 */
	boolean noDither;

	/**
	 * When fractions or colors are null, or their lengths do not fit, lookupTable and colorModel
	 * stay null and getRaster then returns null.
	 */
	public GradientPaintContext(int gradientType, int direction, Rectangle anchor, float[] fractions, Color[] colors,
			AffineTransform trans, boolean repeat, boolean radial) {
		//初始化用户空间矩形和种子变量
		if (gradientType < 0 || gradientType > 5)
			gradientType = 0;//容错处理
		this.gradientType = gradientType;

		if (direction < 0 || direction > 3)
			direction = 0;//容错处理
		this.direction = direction; 

		// Example: type 1 with direction 2 is symmetric, so the colors run out and back across the
		// area. Types 4 and 5 are never symmetric.
		this.symmetric = (gradientType >= 0 && gradientType <= 3)//填充渐变的模式 0 ~ 3
				&& (direction == 2 || direction == 3);

		this.repeat = repeat; //渐变是否重复
		this.radial = radial; //是否为径向渐变 

		this.originX = anchor.x; //起点坐标 x
		this.originY = anchor.y; //起点坐标 y
		this.width = anchor.width;  //渐变宽度
		this.height = anchor.height; //渐变高度
		// Type 3 starts at the right edge with a negative width, so ax / width grows leftwards and
		// its diagonal runs opposite to type 2's.
		if (gradientType == 3)
		{
			originX = originX + width; //渐变水平方向起点
			width = -width; //渐变宽度
		}

		//处理输入
		if (fractions == null || colors == null)
			return;

		int fLength = fractions.length;
		int cLength = colors.length;
		// Example: three colors and two fractions set noDither, while two colors with one fraction
		// keep the smooth ramp and the jitter.
		if (cLength > 2 && fLength > 1) { //渐变设置数量大于2 且范围设置大于1
			noDither = true; //不抖动
		}

		Color preColor = null;
		Color css = null;

		// Directions 1 and 3 reverse both arrays, so [A, B, C] with fractions [0.3, 0.7] becomes
		// [C, B, A] with [0.7, 0.3].
		if ((direction % 2) != 0) {// 颜色数组反转
			float[] tempFractions = new float[fLength];
			Color[] tempColors = new Color[cLength];
			for (int i = 0; i < fLength; i++) {
				tempFractions[i] = fractions[fLength - i - 1];
			}
			for (int i = 0; i < cLength; i++) {
				tempColors[i] = colors[cLength - i - 1];
			}
			fractions = tempFractions; //渐变比重
			colors = tempColors;
		}

		// Mirrors the sequence around its last color at half scale. Colors [A, B] with fractions
		// [1] become [A, B, A] with [0.5, 0.5], so each half takes 128 table entries.
		if (symmetric) { //对称方向
			//颜色反转
			Color[] tempColors = new Color[2 * cLength - 1];
			System.arraycopy(colors, 0, tempColors, 0, cLength);
			int j = tempColors == null ? 0 : tempColors.length;
			for (int i = cLength; i < j; i++) {
				tempColors[i] = colors[j - i - 1];
			}
			//渐变比重减半处理
			float[] tempFractions = new float[2 * fLength];
			for (int i = 0; i < fLength; i++) {
				tempFractions[i] = fractions[i] / 2.0f;
			}
			for (int i = 0; i < fLength; i++) {
				tempFractions[fLength + i] = fractions[fLength - i - 1] / 2.0f;
			}
			fractions = tempFractions;
			colors = tempColors;
		}

		// On a non-invertible transform only the translation is set, so every pixel maps to the
		// same point and the whole area gets one table entry.
		try {
			inverseTransform = (trans).createInverse(); //获取反变换
			inverseTransform.getMatrix(matrix); //把反变换矩阵保存在矩阵中
		} catch (NoninvertibleTransformException e) {
			//不可逆时仅以锚点作为平移
			matrix[4] = anchor.x;
			matrix[5] = anchor.y;
		}
		this.fractions = fractions;

		if (fractions==null || colors==null) {
			return;
		}
		int fractionsLength = fractions.length;
		int colorsLength = colors.length;
		// Each fraction is the share of the segment between colors i and i+1, so colors must
		// outnumber fractions by exactly one.
		if (colorsLength != fractionsLength+1) {
			return;
		}

		int[][] gradients = new int[fractionsLength][];
		// Starts at 1 to reserve the final table slot, which is written after the copy loop.
		int nGrad = 1;//number of gradients
		int i, rgb1, rgb2;
		int a1, r1, g1, b1, da, dr, dg, db;
		for (i = 0; i < fractionsLength; i++) {
			// Example: a fraction of 0.5 gives 128 entries and 0.25 gives 64, while a nonzero
			// fraction below 1/256 gives an empty segment.
			int steps = (int) Math.abs(256 * fractions[i]);
			//initial values
			if( fractions[i] == 0f) { //do not need this gradient
				// A zero fraction still contributes one entry holding its start color.
				gradients[i] = new int[1];
				gradients[i][0] = colors[i].getRGB();
				nGrad++;
			}
			else {
				nGrad += steps;
				gradients[i] = new int[steps];
				rgb1 = colors[i].getRGB();
				rgb2 = colors[i + 1].getRGB();
				a1 = ((rgb1 >> 24) & 0xff);
				r1 = ((rgb1 >> 16) & 0xff);
				g1 = ((rgb1 >> 8) & 0xff);
				b1 = ((rgb1) & 0xff);
				da = ((rgb2 >> 24) & 0xff) - a1;
				dr = ((rgb2 >> 16) & 0xff) - r1;
				dg = ((rgb2 >> 8) & 0xff) - g1;
				db = ((rgb2) & 0xff) - b1;

				// Deltas are signed per channel, so a segment can fade any channel up or down.
				if (noDither)
					fillColorRamp(gradients[i], steps, r1, dr, g1, dg, b1, db, a1, da);
				else
					fillColorRampSmooth(gradients[i], steps, r1, dr, g1, dg, b1, db, a1, da);
			}
		}

		// Put all gradients in a single array
		lookupTable = new int[nGrad];
		// Concatenates the segments in order; k is the running offset and ends at nGrad - 1.
		int k = 0;
		for (i = 0; i < fractionsLength; i++) {
			System.arraycopy(gradients[i], 0, lookupTable, k, gradients[i].length);
			k += gradients[i].length;
		}
		// The reserved last slot repeats the previous entry, or falls back to the last color when
		// it is the only slot. Example: fractions [1] give 256 ramp entries plus this copy, 257 in
		// all.
		lookupTable[lookupTable.length - 1] = lookupTable.length > 1 ? lookupTable[lookupTable.length - 2] :
				colors[colorsLength - 1].getRGB();

		// The default ARGB int model matches the packing used by the ramps and the fill routines.
		colorModel = ColorModel.getRGBdefault();
	}

	// 以相同比率处理色阶
	private void fillColorRamp(int[] array, int n, int r1, int dr, int g1, int dg, int b1, int db, int a1, int da) {
		// Linear interpolation that stops one step short of the end color, which is never stored.
		// Example: r1 = 0, dr = 255, n = 256 gives r = 127 at i = 128 and 254 at i = 255.
		float stepSize = 1.0f / n;
		int a, r, g, b;
		for (int i = 0; i < n; i++) {//以相同比率处理色阶
			a = (int) (a1 + i * da * stepSize);
			r = (int) (r1 + i * dr * stepSize);
			g = (int) (g1 + i * dg * stepSize);
			b = (int) (b1 + i * db * stepSize);
			a = (a < 0) ? 0 : (a > 255) ? 255 : a;
			r = (r < 0) ? 0 : (r > 255) ? 255 : r;
			g = (g < 0) ? 0 : (g > 255) ? 255 : g;
			b = (b < 0) ? 0 : (b > 255) ? 255 : b;
			array[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
	}

	//分段非线性处理色阶
	private void fillColorRampSmooth(int[] array, int n, int r1, int dr, int g1, int dg, int b1, int db, int a1, int da) {
		//分段定义颜色过渡的值
		float dir[] = new float[24];
		// Each channel gets three segments, each with a start value in dir[base + 0..2] and a
		// slope per entry in dir[base + 3..5]; base is 0 for red, 6 for green and 12 for blue. A
		// rising channel covers three quarters of its change in the first half and the last
		// quarter by 85 percent, then holds. A falling channel holds for 15 percent, covers a
		// quarter by the middle and the rest in the second half.
		if(dr > 0) {
			dir[0] = r1;
			dir[1] = r1 + dr * 3 / 4f;
			dir[2] = r1 + dr;
			dir[3] = dr * 3 / 4f / (n * 0.5f);
			dir[4] = dr / 4f / (n * 0.35f);
			dir[5] = 0;
		} else {
			dir[0] = r1;
			dir[1] = r1;
			dir[2] = r1 + dr / 4f;
			dir[3] = 0;
			dir[4] = dr / 4f / (n * 0.35f);
			dir[5] = dr * 3 / 4f / (n * 0.5f);
		}
		if(dg > 0) {
			dir[6] = g1;
			dir[7] = g1 + dg * 3 / 4f;
			dir[8] = g1 + dg;
			dir[9] = dg * 3 / 4f / (n * 0.5f);
			dir[10] = dg / 4f / (n * 0.35f);
			dir[11] = 0;
		} else {
			dir[6] = g1;
			dir[7] = g1;
			dir[8] = g1 + dg / 4f;
			dir[9] = 0;
			dir[10] = dg / 4f / (n * 0.35f);
			dir[11] = dg * 3 / 4f / (n * 0.5f);
		}
		if(db > 0) {
			dir[12] = b1;
			dir[13] = b1 + db * 3 / 4f;
			dir[14] = b1 + db;
			dir[15] = db * 3 / 4f / (n * 0.5f);
			dir[16] = db / 4f / (n * 0.35f);
			dir[17] = 0;
		} else {
			dir[12] = b1;
			dir[13] = b1;
			dir[14] = b1 + db / 4f;
			dir[15] = 0;
			dir[16] = db / 4f / (n * 0.35f);
			dir[17] = db * 3 / 4f / (n * 0.5f);
		}
		float stepSize = 1.0f / n;
		for (int i = 0; i < n; i++) {
			int r = 0xFF, g = 0xFF, b = 0xFF, a = 0xFF;
			// Runs when any delta is positive and sets only the rising channels, with breaks at 50
			// and 85 percent. Example: r1 = 0, dr = 200, n = 100 gives a slope of 3, so r = 75 at
			// i = 25.
			if(da > 0 || dr > 0 || dg > 0 || db > 0) {
				int dix = 0, bas = 0;
				if(i < n * 0.5) {
					dix = 0;
					bas = 0;
				} else if(i < n * 0.85) {
					dix = 1;
					bas = (int)(n * 0.5);
				} else {
					dix = 2;
					bas = (int)(n * 0.85);
				}
				if(dr > 0){
					r = (int)(dir[dix] + (i - bas) * dir[dix + 3]);
				}
				if(dg > 0) {
					g = (int)(dir[6 + dix] + (i - bas) * dir[9 + dix]);
				}
				if(db > 0) {
					b = (int)(dir[12 + dix] + (i - bas) * dir[15 + dix]);
				}
			}

			// Runs when any delta is zero or negative and sets only those channels, with breaks at
			// 15 and 50 percent. Between the two blocks every color channel gets set.
			if(da <= 0 || dr <=0 || dg <= 0 || db <= 0) {
				int dix = 0, bas = 0;
				if(i < n * 0.15) {
					dix = 0;
					bas = 0;
				} else if(i < n * 0.5) {
					dix = 1;
					bas = (int)(n * 0.15);
				} else {
					dix = 2;
					bas = (int)(n * 0.5);
				}
				if(dr <= 0){
					r = (int)(dir[dix] + (i - bas) * dir[dix + 3]);
				}
				if(dg <= 0) {
					g = (int)(dir[6 + dix] + (i - bas) * dir[9 + dix]);
				}
				if(db <= 0) {
					b = (int)(dir[12 + dix] + (i - bas) * dir[15 + dix]);
				}
			}

			// Alpha is always interpolated linearly, whatever curve the color channels follow.
			a = (int)(a1 + i * da * stepSize);

			a = (a < 0) ? 0 : (a > 255) ? 255 : a;
			r = (r < 0) ? 0 : (r > 255) ? 255 : r;
			g = (g < 0) ? 0 : (g > 255) ? 255 : g;
			b = (b < 0) ? 0 : (b > 255) ? 255 : b;
			array[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
	}

	/**
	 * Hands this context's raster back to the shared cache so that a later context can reuse it.
	 */
	@Override
	public void dispose() {
		if (raster != null) {
			cacheRaster(colorModel, raster);
			raster = null;
		}
	}

	/**
	 * Keeps the current cached raster when it covers the new one in both dimensions or has at
	 * least as many pixels; otherwise the new raster and its color model replace it. Example: a
	 * cached 100 x 10 raster is replaced by a new 50 x 50 one, since 1000 pixels are fewer than
	 * 2500.
	 */
	static synchronized void cacheRaster(ColorModel cm, Raster ras) {
		if (cachedRaster != null) {
			Raster cras = (Raster) cachedRaster.get();
			if (cras != null) {
				int cw = cras.getWidth();
				int ch = cras.getHeight();
				int iw = ras.getWidth();
				int ih = ras.getHeight();
				if (cw >= iw && ch >= ih) {
					return;
				}
				if (cw * ch >= iw * ih) {
					return;
				}
			}
		}
		cachedColorModel = cm;
		cachedRaster = new WeakReference(ras);
	}

	/**
	 * Reuses the cached raster only for the identical ColorModel object, and only when it is at
	 * least w by h. Taking it clears the cache, so it is not handed out twice. Otherwise a fresh
	 * raster is created, or null is returned when cm is null.
	 */
	static synchronized Raster obtainRaster(ColorModel cm, int w, int h) {
		Raster ras = null;
		if (cm == cachedColorModel && cachedRaster != null) {
			ras = (Raster) cachedRaster.get();
			if (ras != null) {
				if (ras.getWidth() < w || ras.getHeight() < h) {
					ras = null;
				} else {
					cachedRaster = null;
				}
			}
		}
		if (ras == null && cm != null) {
			ras = cm.createCompatibleWritableRaster(w, h);
		}
		return ras;
	}

	@Override
	public ColorModel getColorModel() {
		return colorModel;
	}

	@Override
	//填充渐变操作
	public Raster getRaster(int x, int y, int w, int h) {
		// 初始化栅格
		Raster rastNew = raster;
		// The context keeps its own raster across calls and asks for a new one only when the
		// requested tile is larger.
		if (rastNew == null || rastNew.getWidth() < w || rastNew.getHeight() < h) {
			//栅格为空或宽度高度不足时，得到新的栅格
			raster = rastNew = obtainRaster(colorModel, w, h);
		}
		if(rastNew == null) {
			return null;
		}
		// The casts assume an int-packed single-pixel raster, such as the default RGB ColorModel
		// creates.
		SinglePixelPackedSampleModel pickelModeNew= (SinglePixelPackedSampleModel) rastNew.getSampleModel();
		DataBufferInt dbuf = (DataBufferInt)rastNew.getDataBuffer();
		int data[] = dbuf.getBankData()[0];
		// A reused raster may be wider than w, so adjust counts the buffer slots skipped at the
		// end of each row.
		int off = dbuf.getOffset();

		//设置填充位置
		int adjust = pickelModeNew.getScanlineStride() - w;
		//填充数据
		if (gradientType >= 0 && gradientType <= 3) {
			//线性渐变
			fillLinear(data, off, adjust, w, h, x, y);
		} else if (gradientType == 4) {
			fillBidirectional(data, off, adjust, w, h, x, y);
		} else if (repeat == false) {
			// Only type 5 reaches these branches. Without repeat it reflects from the center; with
			// radial it is elliptical; otherwise it gets a vertical linear fill.
			fillReflect(data, off, adjust, w, h, x, y);
		} else if (radial == true) {
			fillRadial(data, off, adjust, w, h, x, y);
		} else {
			fillLinear(data, off, adjust, w, h, x, y);
		}

		return rastNew;
	}
	
	/**
	 * x and y are the tile's device origin. i starts at the buffer offset and advances one slot
	 * per pixel, plus adjust per row.
	 */
	void fillLinear(int data[], int  i,int adjust,int w, int h,float x, float y) {
		float frac = 0;
		int ii = 0;
		int len = lookupTable.length;
		int end = len - 1;
		int seed = 0x00000004;
		double ax;
		double ay;
		for (int y0 = 0; y0 < h; y0++) {     // go through each scan line pixel
			for (int x0 = 0; x0 < w; x0++) {
				ax = matrix[0] * (x + x0) + matrix[2] * (y + y0) + matrix[4] - originX;
				ay = matrix[1] * (x + x0) + matrix[3] * (y + y0) + matrix[5] - originY;

				// Types 0 and 5 scale by height (vertical), type 1 by width (horizontal), and
				// types 2 and 3 average both for a diagonal. Example: height 100, 257 entries and
				// ay = 50 give frac 128.5, so entry 128.
				if (gradientType == 0 || gradientType == 5) { 
					frac = (float) ay / height * len;
				} else if (gradientType == 1) {
					frac = (float) ax / width * len;
				} else {
					frac = (float) (ax / (2 * width) + ay / (2 * height)) * len;
				}

				// Positions outside the anchor clamp to the first or last entry instead of
				// indexing out of range.
				if (frac > end) { //fix rounding errors
					data[i++] = lookupTable[end];
				}else if (frac < 0) { //fix rounding errors
					data[i++] = lookupTable[0];
				}
				else if(!noDither){
					
					// Starting from 4, the seed cycles 5, 0, 4 and carries across rows, restarting
					// only with each call. Channel offsets therefore repeat +2, -3, +1.
					seed = seed*23 + 11; //random color
					seed = seed%7;
					
					ii = lookupTable[(int) frac];
					//fix repeating color
					int red = (ii>>16)&0xff;
					// Only channels from 4 to 251 are shifted, so the result stays within 1..253
					// and never leaves its byte.
					if(red>3 && red<252) red += seed - 3;
					//re-calc
					int green = (ii>>8)&0xff;
					if(green>3 && green<252) green += seed - 3;
					//re-calc
					int blue = (ii)&0xff;
					if(blue>3 && blue<252) blue += seed - 3;
					
					data[i++] = (ii&0xff000000) | (red<<16) | (green<<8) | blue;
				}
				else {
					data[i++] = lookupTable[(int) frac];
				}
			}
			// Skips the unused tail of the scan line.
			i = i + adjust; //go to next scan line
		}

	}
	
	void fillBidirectional(int data[], int  i,int adjust,int w, int h,float x, float y) {
		float frac = 0;
		int ii = 0;
		int len = lookupTable.length;
		int end = len - 1;
		
		int seed = 0x00000004;
		double ax;
		double ay;
		// The slope of the anchor's diagonal; comparing ay with ratio times ax tells which side of
		// a diagonal the pixel lies on.
		double ratio = ((double)height) / width;
		
		for (int y0 = 0; y0 < h; y0++) {     // go through each scan line pixel
			for (int x0 = 0; x0 < w; x0++) {
				ax = matrix[0] * (x + x0) + matrix[2] * (y + y0) + matrix[4] - originX;
				ay = matrix[1] * (x + x0) + matrix[3] * (y + y0) + matrix[5] - originY;

				//按方向选择横向或纵向的比例
				if(direction == 0){
					// Direction picks the diagonal and which side uses the horizontal or the
					// vertical fraction, so the two ramps meet along that diagonal. Example:
					// direction 0, width 100, height 50 and point (60, 10) give 10 < 30, so the
					// horizontal fraction 0.6 is used.
					if(ay < ratio * ax){
						frac = (float) ax / width * len;
					}else{
						frac = (float) ay / height * len;
					}
				}else if(direction == 1){
					if(ay < ratio * (width - ax)){
						frac = (float) ax / width * len;
					}else{
						frac = (float) (height - ay) / height * len;
					}
				}else if(direction == 2){
					if(ay < ratio * (width - ax)){
						frac = (float) (height - ay) / height * len;
					}else{
						frac = (float) ax / width * len;
					}
				}else {
					if(ay > ratio * ax){
						frac = (float) ax / width * len;
					}else{
						frac = (float) ay / height * len;
					}
				}

				if (frac >= end) { //fix rounding errors
					data[i++] = lookupTable[end];
				}else if (frac <= 0) { //fix rounding errors
					data[i++] = lookupTable[0];
				}
				else if(!noDither){
					
					seed = seed*23 + 11; //random color
					seed = seed%7;
					
					ii = lookupTable[(int) frac];
					//fix repeating color
					int red = (ii>>16)&0xff;
					if(red>3 && red<252) red += seed - 3;
					//re-calc
					int green = (ii>>8)&0xff;
					if(green>3 && green<252) green += seed - 3;
					//re-calc
					int blue = (ii)&0xff;
					if(blue>3 && blue<252) blue += seed - 3;
					
					data[i++] = (ii&0xff000000) | (red<<16) | (green<<8) | blue;
				}
				else {
					data[i++] = lookupTable[(int) frac];
				}
			}
			i = i +adjust; //go to next scan line
		}

	}
	
	void fillReflect(int data[], int  i,int adjust,int w, int h,float x, float y) {
		float frac = 0;
		int ii = 0;
		int len = lookupTable.length;
		int end = len - 1;
		double ax;
		double ay;
		// The two diagonals split the anchor into left, up, down and right triangles, and each
		// triangle is measured along its own axis from the center.
		double ratio = ((double)height) / width;
		int seed = 0x00000004;
		for (int y0 = 0; y0 < h; y0++) {     // go through each scan line pixel
			for (int x0 = 0; x0 < w; x0++) {
				ax = matrix[0] * (x + x0) + matrix[2] * (y + y0) + matrix[4] - originX;
				ay = matrix[1] * (x + x0) + matrix[3] * (y + y0) + matrix[5] - originY;

				//以对角线划分的四个区域分别计算比例
				if(ay <= ratio * (width - ax)){
					if(ay > ratio * ax){
						// width / 2 is integer division. Example: width 100 and ax = 25 give 1 -
						// 25 / 50 = 0.5, halfway between the center and the left edge, while the
						// center itself gives 0, the first entry.
						frac = (float)(1-ax/(width/2)) * len;  //left
					}else{
						frac = (float)(1-ay/(height/2)) * len;  //up
					}
				}else{
					if(ay > ratio * ax){
						frac = (float)(ay/(height/2)-1) * len;  //down
					}else{
						frac = (float)(ax/(width/2)-1) * len;  //right
					}
				}

				if (frac >= end) { //fix rounding errors
					data[i++] = lookupTable[end];
				}else if (frac <= 0) { //fix rounding errors
					data[i++] = lookupTable[0];
				}
				else if(!noDither){
					
					seed = seed*23 + 11; //random color
					seed = seed%7;
					
					ii = lookupTable[(int) frac];
					//fix repeating color
					int red = (ii>>16)&0xff;
					if(red>3 && red<252) red += seed - 3;
					//re-calc
					int green = (ii>>8)&0xff;
					if(green>3 && green<252) green += seed - 3;
					//re-calc
					int blue = (ii)&0xff;
					if(blue>3 && blue<252) blue += seed - 3;
					
					data[i++] = (ii&0xff000000) | (red<<16) | (green<<8) | blue;
				}
				else {
					data[i++] = lookupTable[(int) frac];
				}
			}
			i = i +adjust; //go to next scan line
		}

	}
	void fillRadial(int data[], int  i,int adjust,int w, int h,float x, float y) {
		float frac = 0;
		int ii = 0;
		int len = lookupTable.length;
		int end = len - 1;
		double ax;
		double ay;
		// Integer half sizes; the center of the ellipse is (cx, cy).
		int cx = width/2;
		int cy = height/2;
		double frx = 0;
		
		int seed = 0x00000004;
		for (int y0 = 0; y0 < h; y0++) {     // go through each scan line pixel
			for (int x0 = 0; x0 < w; x0++) {
				ax = matrix[0] * (x + x0) + matrix[2] * (y + y0) + matrix[4] - originX;
				ay = matrix[1] * (x + x0) + matrix[3] * (y + y0) + matrix[5] - originY;

				//径向渐变
				if(ax == cx) {
					// On the vertical center line the distance is taken without the square root:
					// above the center it is len minus ay / cy * len, and below it height - ay
					// replaces ay. Example: ay = 0 gives len, which clamps to the last entry.
					if(ay <= cy)
						frac= (float)(ay) / cy * len;  //up
					 else 
						frac= (float)(height - ay) / cy * len;		// down			
					
					frac = len - frac;
				} else { 
					// Equals the square root of (ax / cx - 1)^2 + (ay / cy - 1)^2, the normalized
					// distance from the center. It is 0 at the center, 1 at each edge midpoint and
					// larger toward the corners, where it clamps to the last entry.
					frac = (float)Math.sqrt(ax*ax / (cx*cx) + ay*ay / (cy*cy) - 2*ax/cx - 2*ay/cy + 2) * len;  //out 
				}

				if (frac >= end) { //fix rounding errors
					data[i++] = lookupTable[end];
				}else if (frac <= 0) { //fix rounding errors
					data[i++] = lookupTable[0];
				}
				else if(!noDither){
					
					seed = seed*23 + 11; //random color
					seed = seed%7;
					
					ii = lookupTable[(int) frac];
					//fix repeating color
					int red = (ii>>16)&0xff;
					if(red>3 && red<252) red += seed - 3;
					//re-calc
					int green = (ii>>8)&0xff;
					if(green>3 && green<252) green += seed - 3;
					//re-calc
					int blue = (ii)&0xff;
					if(blue>3 && blue<252) blue += seed - 3;
					
					data[i++] = (ii&0xff000000) | (red<<16) | (green<<8) | blue;
				}
				else {
					data[i++] = lookupTable[(int) frac];
				}
			}
			i = i +adjust; //go to next scan line
		}

	}
}
