/*
 * Builds java.awt.TexturePaint tiles for shape pattern fills from a numeric pattern type, a style,
 * a foreground color, an orientation flag (isWall) and sizes. createTexturePaint sends each type
 * to one of two kinds of creator. The procedural generators draw lines, grids, dots or boxes into
 * a small BufferedImage. The image-based creators resolve a WMF resource name, rasterize it
 * through a temporary file and WMFParser, replace its dark pixels with the foreground color and
 * place it inside a tile. Those creators share two static maps: imageCache holds rasterized images
 * by a hashed size/resource key, and paintCache holds finished paints by StyleOptions. Both maps
 * are created lazily and emptied and dropped by clearCaches; spacing stretches tile lengths so a
 * whole number of tiles fills the available length, and no access to the static state is
 * synchronized.
 */
package app.draw.pattern;

import emo.commonkit.image.plugin.wmf.WMFParser;
import emo.commonkit.image.plugin.wmf.WmfRandomAccessFile;
import game.commonkit.ColorUtil2;
import emo.ebeans.UIConstants;
import emo.system.AppPaths;
import app.shape.draw.ShapeUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 图形填充的图案生成类
 * 图形填充支持的图案样式有线条型，块状型，还有图片型
 */

public class PatternFactory {
	
	/**
	 * Finished paints from the image-based creators, keyed by StyleOptions carrying the pattern
	 * type, style, a size pair, the logo and the color. createTexturePaint creates it before
	 * dispatching, which the creators rely on because they put into it without a null check.
	 * Lookups scan every key linearly rather than hashing.
	 */
	public static HashMap paintCache;
	/**
	 * Rasterized WMF images keyed by the int from computeImageKey, so one resource at two sizes or
	 * with a different isLarger flag is stored twice. A null from loadWmfImage is stored as well,
	 * and containsKey then reports it present, so that key is not loaded again until clearCaches
	 * runs.
	 */
	private static HashMap imageCache;
	/**
	 * Scratch slot written by each image lookup just before its containsKey, get and put. It
	 * carries no meaning between calls and, being static, is shared by every caller.
	 */
	private static int imageKey = -1;

	/**
	 * 使用图片来填充的样式id的起始值
	 */
	private static final int MIN_IMAGE_CODE = 64;
	
	public PatternFactory() {}

	/*
	 * 生成前景线条
	 */
	public final static TexturePaint createLinePaint(int lineStyle, Color lineColor, boolean isWall, float gap) {

		TexturePaint p = null;
		if (lineColor == null) lineColor = UIConstants.WINDOW_FONTCOLOR;
		// Only styles 17, 18 and 19 build a paint; any other style returns null. A null color has
		// already been replaced by the UI font color at this point.
		switch (lineStyle) {
		case 17:// Slash
			p = createSlashPaint(lineColor, isWall, gap);
			break;
		case 18:// Cross
			p = createCrossPaint(lineColor, isWall, gap);
			break;
		case 19:// Diagonal
			p = createDiagonalPaint(lineColor, isWall, gap);
			break;
		}
		return p;
	}

	/**
	 * 依据外观的参数，生成用于Java2d里颜色填充的TexturePaint。
	 * @param gap	可生成填充的空间的基准线
	 * @param spaceLimit	生成填充的面积的空间上限
	 */
	public static TexturePaint createTexturePaint(int patternType,int style, Color color, boolean isWall, float gap, float spaceLimit) {
		TexturePaint p = null;

		// Created here and not in the creators because every image-based creator below puts into
		// paintCache directly, and clearCaches may have set it back to null.
		if (paintCache == null)
			paintCache = new HashMap();
		// 前景色为空时赋予一个默认值
		if (color == null) color = UIConstants.WINDOW_FONTCOLOR;
		// The order of tests matters: the explicit codes 206 to 219, 125, 203 and the listed
		// scaled codes are all at least MIN_IMAGE_CODE, so they must be checked before the final
		// createImagePaint branch. That branch takes every remaining value from 64 up, such as 211
		// to 214 or 220. Values below 64 leave p null.
		if (patternType == 206) {// Wedge
			p = createWedgePaint(color,style, isWall, gap, spaceLimit);
		} else if (patternType == 207) {// vertical line
			p = createVerticalLinePaint(color, isWall, gap, spaceLimit);
		} else if (patternType == 208) {// grid
			p = createGridPaint(color,style, isWall, gap, spaceLimit);
		} else if (patternType == 209) {// horizontal
			p = createHorizontalLinePaint(color,style, isWall, gap, spaceLimit);
		} else if (patternType == 210) { 
			p = createDotPaint(color,style, isWall, gap, spaceLimit);
		} else if (patternType == 215) { 
			p = createRectPaint(color,style, isWall, gap, spaceLimit);
		} else if (patternType == 216) { 
			p = createOutlineBoxPaint(color,style, isWall, gap, spaceLimit);
		} else if (patternType == 217) { 
			p = createFilledBoxPaint(color,style, isWall, gap, spaceLimit);
		} else if (patternType == 218) { 
			p = createFilledRectPaint(color,style, isWall, gap, spaceLimit);
		} else if (patternType == 219) { 
			p = createOvalPaint(color,style, isWall, gap, spaceLimit);
		} else if (patternType == 125) { 
			p = createDoublePaint(patternType,style, color, isWall, gap, spaceLimit);
		} else if (patternType == 203) { 
			p = createBarPaint(patternType,style, color, isWall, gap, spaceLimit);
		} else if (patternType == 107 ||
				patternType == 110 ||  
				patternType == 146 ||
				patternType == 159 ||
				patternType == 167 ||  
				patternType == 168 ||
				patternType == 176 ||
				patternType == 188 ||
				patternType == 189 || 
				patternType == 192 ||
				patternType == 194)
			p = createScaledPaint(patternType,style, color, isWall, gap, spaceLimit);
		else if (patternType >= 222 && patternType <= 225)
			p = createSpecialPaint(patternType, color, style, isWall, gap, spaceLimit);
		else if (patternType >= MIN_IMAGE_CODE)
			p = createImagePaint(patternType,style, color, isWall, gap, spaceLimit);
		return p;
	}
	
	/**
	 * 斜杠线条
	 */
	private final static TexturePaint createSlashPaint(Color c,
			boolean isWall, float gap) {
		TexturePaint p = null;
		Rectangle r = null;
		// The cast binds before the multiply, so the fraction of gap is dropped first: gap 5.7
		// gives a 10 by 5 tile, or 5 by 10 when isWall. A gap below 1 gives a zero dimension,
		// which the BufferedImage constructor rejects with IllegalArgumentException.
		int width = (int) gap * 2;
		int height = width / 2;
		if (isWall) {
			height = (int) gap * 2;
			width = height / 2;
		}
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(c);
		if (!isWall) {
			// Horizontal runs draw a caret: a stroke from bottom-left to the top center, a
			// two-pixel cap, and a stroke back down to bottom-right. Each tile ends where the next
			// begins, so repeated tiles form a continuous zigzag.
			g2d.drawLine(0, height - 1, width / 2 - 1, 0);
			g2d.drawLine(width / 2 - 1, 0, width / 2, 0);
			g2d.drawLine(width / 2, 0, width - 1, height - 1);
		} else {
			// The wall variant turns the same zigzag on its side: it points toward the right edge
			// and returns to the bottom-left corner.
			g2d.drawLine(0, 0, width - 1, height / 2 - 1);
			g2d.drawLine(width - 1, height / 2 - 1, width - 1, height / 2);
			g2d.drawLine(width - 1, height / 2, 0, height - 1);
		}

		g2d.dispose();
		r = new Rectangle(0, 0, width, height);
		p = new TexturePaint(image, r);
		return p;
	}

	/**
	 * 十字线条
	 */
	private final static TexturePaint createCrossPaint(Color c,
			boolean isWall, float gap) {
		TexturePaint p = null;
		Rectangle r = null;
		// The gap is rounded to the nearest pixel for a square tile: 3.6 becomes 4.
		int width = (int) (gap + 0.5);
		int heigth = width;

		// Tiles of 4 pixels or less get one extra pixel on one axis, height when isWall and width
		// otherwise: gap 4 on a horizontal run gives a 5 by 4 tile. A gap under 0.5 still leaves
		// the other side at 0, which BufferedImage rejects.
		if (width <= 4) {
			if (isWall)
				heigth += 1;
			else
				width += 1;
		}
		BufferedImage image = new BufferedImage(width, heigth,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(c);
		if (!isWall) {
			// Two stacked carets. The first three strokes form one with its apex on the top edge
			// and its feet at mid-height. The next three repeat the shape with its apex at
			// mid-height and its feet on the bottom edge.
			g2d.drawLine(heigth / 2 - 1, 0, 0, heigth / 2 - 1);
			g2d.drawLine(width / 2 - 1, 0, width / 2, 0);
			g2d.drawLine(width / 2, 0, width - 1, heigth / 2 - 1);

			g2d.drawLine(0, heigth - 1, width / 2 - 1, heigth / 2);
			g2d.drawLine(width / 2 - 1, heigth / 2, width / 2, heigth / 2);
			g2d.drawLine(width / 2, heigth / 2, width - 1, heigth - 1);
		} else {
			// Wall tiles draw two right-pointing chevrons side by side, one in each half of the
			// tile width.
			g2d.drawLine(0, 0, width / 2 - 1, heigth / 2 - 1);
			g2d.drawLine(width / 2 - 1, heigth / 2 - 1, width / 2 - 1,
					heigth / 2);
			g2d.drawLine(width / 2 - 1, heigth / 2, 0, heigth - 1);

			g2d.drawLine(width / 2, 0, width - 1, heigth / 2 - 1);
			g2d.drawLine(width - 1, heigth / 2 - 1, width - 1, heigth / 2);
			g2d.drawLine(width - 1, heigth / 2, width / 2, heigth - 1);
		}
		g2d.dispose();
		r = new Rectangle(0, 0, width, heigth);
		p = new TexturePaint(image, r);
		return p;
	}

	/**
	 * 对角线条
	 */
	private final static TexturePaint createDiagonalPaint(Color c,
			boolean isWall, float gap) {
		TexturePaint p = null;
		Rectangle r = null;
		// The gap is clamped to at least 4 so that step is at least 1. With gap 8 the tile is 16
		// by 8 (8 by 16 for walls) and step is 2.
		if (gap < 4)
	 		gap = 4;
		int width = (int) (gap * 2);
		int height = width / 2;
		if (isWall) {
			height = (int) (gap * 2);
			width = height / 2;
		}

		BufferedImage image = new BufferedImage(width, height,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(c);

		int step = (int) (gap / 4);

		if (!isWall) {
			// Each loop draws parallel strokes offset by step pixels. Most offsets land partly or
			// wholly outside the image and are clipped, leaving hatching in the top-left corner
			// here and in the bottom-right corner in the second loop.
			for (int i = 0; i < height; i++) {
				g2d.drawLine(width / 2 - 1 - i * step, 0, 0, height - 1 - i
						* step);
			}
			// One more stroke parallel to the hatching, through the middle of the tile between the
			// two hatched corners.
			g2d.drawLine(width / 2 - 1 + width / 4, 0, width / 2 - width / 4,
					height - 1);

			for (int i = 0; i < height; i++) {
				g2d.drawLine(width / 2 + i * step, height - 1, width - 1, i
						* step);
			}
		} else {
			// The wall variant has the same structure with axes swapped: strokes from the left
			// edge to the top edge, a middle stroke, then strokes from the right edge to the
			// bottom edge.
			for (int i = 0; i < width; i++) {
				g2d.drawLine(0, height / 2 - 1 - i * step, width - 1 - i * step,
						0);
			}
			g2d.drawLine(0, height / 2 - 1 + height / 4, width - 1, height / 2
					- height / 4);
			for (int i = 0; i < width; i++) {
				g2d.drawLine(width - 1, height / 2 + i * step, i * step,
						height - 1);
			}
		}

		g2d.dispose();
		r = new Rectangle(0, 0, width, height);
		p = new TexturePaint(image, r);
		return p;
	}
	
	/**
	 * 按times调整颜色的明度，明度超过上限时返回null
	 */
	public static Color darkenColor(Color c, int times) {
		float[] hsb = new float[3];
		//1. 获取RGB转换成HSB的数据
		Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsb);
		//2. 调整HSB中数据的明度
		float n = 2.0238f;
		float scale = 172.025f;
		// The expression reduces to hsb[2] + times * n / scale, so each step raises HSB brightness
		// by about 0.0118. Brightness 0.5 with times 10 gives about 0.618; hue and saturation are
		// kept.
		float value = (255 - ((255 - hsb[2] * scale) / n - times) * n) / scale;

		// Results above 1 are not clamped; the caller gets null and has to handle it. A negative
		// times lowers brightness instead, and only the upper bound is tested.
		if(value > 1.0f) {
			return null;
		}
		
		//3. 再转换为RGB格式
		int color =  Color.HSBtoRGB(hsb[0], hsb[1], value);
		
		// The packed int from HSBtoRGB is turned back into a Color through
		// ColorUtil2.colorFromIndex.
		Color c1 = ColorUtil2.colorFromIndex(color);
		
		return c1;
	}
	
	/**
	 * 按times调整颜色的明度，明度低于下限时返回null
	 */
	public static Color lightenColor(Color c, int times) {
		float[] hsb = new float[3];
		//1. 获取RGB转换成HSB的数据
		Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsb);
		//2. 调整HSB中数据的明度
		float n = 2.0238f;
		float scale = 172.025f;
		// This reduces to hsb[2] - times * n / scale: brightness 0.5 with times 10 gives about
		// 0.382.
		float value = (255 - ((255 - hsb[2] * scale) / n + times) * n) / scale;

		// Only the lower bound is tested, so a negative times can push brightness past 1.
		if(value < 0.0f) {
			return null;
		}
		//3. 再转换为RGB格式
		int color = Color.HSBtoRGB(hsb[0], hsb[1], value);
		Color c1 = ColorUtil2.colorFromIndex(color);
		return c1;
	}
	
	/*
	 * 使用图片形式做填充
	 */
	private final static TexturePaint createImagePaint(int patternType, int style,
			Color theme, boolean isWall, float gap, float spaceLimit) {
		float newGap = gap;
		// Pattern types map to one-based resource numbers: type 64 is 1 and type 100 is 37. Every
		// branch below tests this number, not patternType.
		int newCode = patternType - MIN_IMAGE_CODE + 1;
		// Resources 102, 157, 158 and 161 with style 2 or 3 return null, which createTexturePaint
		// passes back unchanged.
		if(newCode == 102 || newCode == 157 || newCode == 158 || newCode == 161) {
			if(style == 2 || style == 3) {
				return null;
			}
		}
		// currCompress divides the drawn image's width and lastCompress divides its height (see
		// the divisions of width and heigth further down). A factor of 1 means full tile size on
		// that axis.
		float currCompress = 1f, lastCompress = 1f;
		// This if stands apart from the chain below, and 5, 9 and 16 appear nowhere in that chain,
		// so they keep a factor of 2 on width.
		if (newCode == 5 || newCode == 9 || newCode == 16) {
			currCompress = 2f;
		}
		// Codes 17, 18, 19, 26 and 68 match here first. The later branch that also lists them
		// therefore applies both 1.2 factors only to 29, 30, 31 and 33.
		if (newCode == 80 || newCode == 68 || newCode == 68 || newCode == 17
				|| newCode == 18 || newCode == 19 || newCode == 26) {
			currCompress = 1.2f;
		} else if (newCode == 24) {
			currCompress = 1.1f;
			lastCompress = 2.5f;
		} else if(newCode == 37 || newCode == 158 || newCode == 161) {
			lastCompress = 2.0f;
		} else if (newCode == 2) {
			currCompress = 1.1f;
			lastCompress = 1.1f;
		} else if (newCode == 34) {
			currCompress = 1.1f;
			lastCompress = 1.2f;
		} else if(newCode == 28 ||newCode == 12) {
			currCompress = 1.7f;
			lastCompress = 1.1f;
		} else if(newCode == 82 ||newCode == 71) {
			currCompress = 3f;
			lastCompress = 1.1f;
		} else if(newCode == 17 || newCode == 18 || newCode == 19 || 
				newCode == 26 || newCode == 29 || newCode == 30 ||
				newCode == 31 || newCode == 33 || newCode == 68) {	
			currCompress = 1.2f;
			lastCompress = 1.2f;
		} else if ((newCode == 90 || newCode == 124)
				&& style < 4) {
			// For 90 and 124 with styles below 4, the shrink goes onto the cross axis: height on
			// horizontal runs and width on walls.
			if (!isWall) {
				lastCompress = newCode == 90 ? 2f : 2.21f;
			} else {
				currCompress = newCode == 90 ? 2f : 2.21f;
			}
		} else if(newCode == 46 && style < 2){
			// Resource 46 with style 0 or 1 is drawn at one sixth of the tile height; for style 1
			// it is placed at the bottom further down.
			lastCompress = 6f;
		} else if(newCode == 50 || newCode == 89) {
			// Resources 50 and 89 shrink width for styles 2 and 3 and height for styles 0 and 1;
			// other styles keep full size.
			if(style == 2 || style == 3) {
				currCompress = 1.4f;
			}else if(style == 0 || style == 1) {
				lastCompress = 1.3f;
			}
		} else if(newCode == 92) {
			if (style == 2 || style == 3) {
				currCompress = 1.9f;
			} else if (style == 0 || style == 1) {
				lastCompress = 1.9f;
			}
		} else if(newCode == 157) {
			// Resource 157 uses a third of the height for styles 1, 6 and 7 and 1/1.3 of it
			// otherwise. Styles 2 and 3 have already returned null above.
			lastCompress = style == 1 || style == 6 || style == 7 ? 3f : 1.3f;
		}
		// newGap becomes the smaller of the shrunken gaps. For 24 with gap 10 it is min(10 / 1.1,
		// 10 / 2.5) = 4.
		if(currCompress != 1) {
			newGap = gap / currCompress;
		}
		if(lastCompress != 1) {
			newGap = Math.min(newGap, gap / lastCompress);
		}
		// A plain color tile is built instead of a WMF image when newGap is under 3, or under 4
		// once any factor differs from 1. For code 24, gap 9 gives newGap 3.6 and takes this path,
		// while gap 10 does not.
		if(newGap < 3 || (newGap < 4 && (currCompress != 1 || lastCompress != 1))) {	//使用Color进行填充
			// The fallback tile is a square of the rounded gap, at least 1 pixel. It is ARGB, so
			// it is transparent wherever nothing is drawn.
			int imageWidth = (int) (gap + 0.5);
			if (imageWidth < 1)
				imageWidth = 1;
			BufferedImage image = new BufferedImage(imageWidth, imageWidth,BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = image.createGraphics();
			g2d.setColor(theme);
			int val = 2;
			if (newGap < 2)
				val = 1;
			// Resource 46 gets a full-width band newGap pixels thick, at the bottom for style 1.
			// Shrunken codes, 24 and 164 get a corner dot 2 pixels wide, or 1 when newGap is under
			// 2. Everything else fills the whole tile.
			if(newCode == 46) {
				int h = (int) (newGap + 0.5);
				if (h < 1)
					h = 1;
				int y = style == 1 ? imageWidth - h : 0;
				g2d.fillRect(0, y, imageWidth, h);
			} else if(newCode == 24 || currCompress != 1 || lastCompress  != 1 || newCode == 164) {
				if (isWall) {
					g2d.fillRect(0, 0, val, val);
				} else {
					g2d.fillRect(0, 0, val, val);
				}
			} else if (isWall) {
				g2d.fillRect(0, 0, imageWidth, imageWidth);
			} else {
				g2d.fillRect(0, 0, imageWidth, imageWidth);
			}
			g2d.dispose();
			Rectangle r = new Rectangle(0, 0, imageWidth, imageWidth);
			return new TexturePaint(image, r);
		}

		// Tile size uses spacing on the run axis, so tiles fit spaceLimit, and the rounded gap on
		// the cross axis. Gap 10 gives a 10 by 10 tile with spaceLimit 100, and 11 by 10 with
		// spaceLimit 95.
		int width, heigth, startX = 0, startY = 0;
		float spaced = spacing(gap, spaceLimit);
		if (!isWall) {
			width = (int) spaced;
			heigth = (int) (gap + 0.5);
		} else {
			width = (int) (gap + 0.5);
			heigth = (int) spaced;
		}
		// w and h keep the tile size, while width and heigth become the drawn image size. For 24
		// in a 10 by 10 tile that is round(10 / 1.1) = 9 by round(10 / 2.5) = 4.
		int w = width, h = heigth;
		width = (int) (width / currCompress + 0.5f);
		heigth = (int) (heigth / lastCompress + 0.5f);
		String key = null;
		BufferedImage logo = null;
		
		// A hit needs the same pattern type and style, getMargin equal to the tile width w,
		// getCornerRadius equal to h, and the very same Color object: Color is compared with ==,
		// so an equal color in a new instance misses. logo is overwritten for each key and keeps
		// the last one when nothing matches.
		if (paintCache != null &&!paintCache.isEmpty()) {
			Iterator iter = paintCache.keySet().iterator();
			while (iter.hasNext()) {
				StyleOptions temp = (StyleOptions) iter.next();
				logo = temp.getLogo();
				if (temp.getModuleSize() == patternType
						&& temp.getBorderWidth() == style
						&& temp.getMargin() == w && temp.getCornerRadius() == h
						&& temp.getColor() == theme) {
					return (TexturePaint) paintCache.get(temp);
				}
			}
		}

		// The name is built from the resource number, not the pattern type.
		String resource = buildResourceName(style,newCode);
		if (imageCache == null)
			imageCache = new HashMap();

		// Resources in these ranges are rasterized with the isLarger flag false, and all others
		// with true; the 71-to-71 range is the single value 71. The flag goes to
		// WMFParser.getImage and into the cache key.
		if (newCode == 36 || (newCode >= 43 && newCode <= 49)
				|| (newCode >= 54 && newCode <= 55)
				|| (newCode >= 59 && newCode <= 60)
				|| (newCode >= 65 && newCode <= 67) 
				|| (newCode == 69)
				|| (newCode <= 71 && newCode >= 71)
				|| newCode == 72
				|| (newCode >= 75 && newCode <= 79)
				|| (newCode >= 81 && newCode <= 87) 
				|| (newCode == 89)
				|| (newCode == 90)
				|| (newCode >= 92 && newCode <= 94)
				|| (newCode >= 97 && newCode <= 100)
				|| (newCode >= 102 && newCode <= 110)
				|| (newCode == 113)
				|| (newCode >= 115 && newCode <= 123)
				|| (newCode >= 125 && newCode <= 129)
				|| (newCode >= 131 && newCode <= 133)
				|| (newCode >= 136 && newCode <= 140)
				|| (newCode >= 142 && newCode <= 157)
				|| (newCode >= 159 && newCode <= 160)) {

			// The key covers drawn size, resource name and flag, so a new size means a new
			// rasterization. The loaded image is stored for later calls even when it is null.
			imageKey = computeImageKey(width, heigth, resource, false);
			if (imageCache.containsKey(imageKey)) {
				logo = (BufferedImage) imageCache.get(imageKey);
			} else {
				logo = loadWmfImage(logo, width, heigth, resource, false);
				imageCache.put(imageKey, logo);
			}
		} else {
				imageKey = computeImageKey(width, heigth, resource, true);
				if (imageCache.containsKey(imageKey)) {
					logo = (BufferedImage) imageCache.get(imageKey);
				} else {
					logo = loadWmfImage(logo, width, heigth, resource, true);
					imageCache.put(imageKey, logo);
				}
		}

		Rectangle r = null;
		TexturePaint p = null;
		// When no image could be loaded, nothing is cached and null is returned.
		if (logo != null) {
			// The tile follows the logo's color model. With alpha it is 4-byte ABGR and starts
			// fully transparent; otherwise it is 3-byte BGR, whose fresh pixels are black wherever
			// the logo does not cover.
			BufferedImage img = new BufferedImage(w, h, logo.getColorModel().hasAlpha() ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g2d = img.createGraphics();
			// x and y place the drawn image inside the tile. For 58, 90 and 124, style 1 hugs the
			// bottom and style 3 the right edge; 24 starts a third of the way down (y 3 in a
			// 10-pixel tile); 37 and 158 are centered vertically. 46 with style 1 and 157 sit at
			// the bottom, 5, 9 and 16 are centered horizontally, and the group including 12 and 68
			// is centered both ways.
			int x = 0, y = 0;
			if(newCode == 58 || newCode == 90 || newCode == 124) {
				if(style == 1) {
					y = h - heigth;
				} else if(style == 3) {
					x = w - width;
				}
			} else if(newCode == 24) {
				y = h / 3;
			} else if (newCode == 37 || newCode == 158) {
				y = (h - heigth) / 2;
			} else if (newCode != 37 && newCode != 158
					&& (newCode == 46 && style == 1 || newCode == 157)) {
				x = 0;
				y = h - heigth;
			} else if(newCode == 5 || newCode == 9 || newCode == 16) {
				x = (w - width) / 2;
			} else if (newCode == 68 || newCode == 17 || newCode == 18 ||
					newCode == 19 || newCode == 26 || newCode == 28 || newCode == 29 || 
					newCode == 30 || newCode == 31 || newCode == 33 || newCode == 12) {
				x = (w - width) / 2;
				y = (h - heigth) / 2;
			} else if(newCode == 50 || newCode == 89) {
				// Resources 50 and 89 sit one pixel above the bottom for styles 0 and 1 and are
				// centered horizontally for styles 2 and 3.
				if(style < 2) {
					y = h - heigth - 1;
				} else if(style < 4) {
					x = (w - width) / 2;
				}
			} else if(newCode == 92) {
				if(style < 2) {
					y = (h - heigth) / 2;
				} else if(style < 4) {
					x = (w - width) / 2;
				}
			}
			// The default recolor pass replaces near-black pixels with the theme color.
			// recolorImage writes into logo itself, the same object imageCache holds, so the
			// cached raster keeps the new colors.
			if (newCode == 37 || (newCode >= 43 && newCode <= 49)
					|| (newCode >= 54 && newCode <= 55)
					|| (newCode >= 58 && newCode <= 60)
					|| (newCode >= 65 && newCode <= 67) 
					|| (newCode >= 69 && newCode <= 87)
					|| (newCode >= 89 && newCode <= 94)
					|| (newCode >= 96 && newCode <= 100)
					|| (newCode >= 102 && newCode <= 113)
					|| (newCode >= 115 && newCode <= 133)
					|| (newCode >= 135 && newCode <= 140)
					|| (newCode >= 142 && newCode <= 160)
					|| (newCode == 162)) {
				recolorImage(logo, theme, width, heigth);// recolor image
			}
			// These codes get a pass with a higher threshold (151, 192 or 207), so lighter grays
			// are recolored as well. Each such call also repeats the default test inside
			// recolorImage. For 91, 111, 112 and 130 this pass follows the default one above.
			if (newCode == 95 || newCode == 101) {
				recolorImage(logo, theme, width, heigth, 151);
			} else if (newCode == 91 || newCode == 111 || newCode == 112 || newCode == 130) {
				recolorImage(logo, theme, width, heigth, 192);
			} else if (newCode == 163 || newCode == 164) {
				recolorImage(logo, theme, width, heigth, 207);
			} else if(newCode == 36) {
				// Resource 36 passes its threshold followed by three per-channel upper bounds;
				// recolorImage applies those bounds only when the first extra value is 36.
				recolorImage(logo, theme, width, heigth, 36, 236, 76, 24);
			}
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			// drawImage scales the logo to width by heigth at the chosen offset, with antialiasing
			// on.
			g2d.drawImage(logo, x, y, width, heigth, null);
			r = new Rectangle(0, 0, w, h);
			p = new TexturePaint(img, r);
			// The paint is cached under a key carrying the drawn size and this exact theme
			// instance.
			paintCache.put(new StyleOptions(patternType, style, width, heigth, logo, theme),p);

		}

		return p;
	}
	
	/**
	 * 载入wmf图片。
	 */
	private final static BufferedImage loadWmfImage(BufferedImage logo, int width, int heigth, String resource, boolean isLarger) {
		// The WMF is copied from the classpath to a file because the parser reads through a
		// WmfRandomAccessFile. If the resource is missing, getResourceAsStream yields null and the
		// first read throws IOException, which the empty catch swallows.
		InputStream inputimage = PatternFactory.class.getResourceAsStream("/emo/rs/wmf/" + resource + "." + "wmf");
		BufferedInputStream reader = new BufferedInputStream(inputimage);
		// The temp folder is AppPaths.getPath(6) plus a Temp subfolder; a separator is added only
		// when missing.
		String tempDir = AppPaths.getPath(6);
		if (!tempDir.endsWith(File.separator))
			tempDir += File.separator;
		tempDir += "Temp" + File.separator;
		// Every load uses the same art.wmf name and overwrites the previous contents, so loads
		// have to run one at a time.
		String filePath = tempDir + "art.wmf";
		FileOutputStream output = null;
		try {
			// If the Temp folder does not exist, FileOutputStream throws FileNotFoundException, an
			// IOException that is swallowed. No file exists then, and the logo argument is
			// returned.
			output = new FileOutputStream(filePath);
			int rValue = -1;
			byte[] b = new byte[1024];
			// Copies in 1 KB chunks until read returns -1.
			while ((rValue = reader.read(b)) != -1) {
				output.write(b, 0, rValue);
			}
			output.close();
			reader.close();
		} catch (IOException e) {
		} finally {
			// Closes again for the failure path; closing an already closed stream here has no
			// further effect.
			try {
				if (output != null)
					output.close();
				if (reader != null)
					reader.close();
			} catch (IOException e1) {
			}
		}

		File tempFile = new File(filePath);
		WmfRandomAccessFile wmfFile = null;
		WMFParser parser = null;
		// Parsing happens only when the copy produced a file. Otherwise the logo argument comes
		// back unchanged, which in the callers can be a logo left over from their cache scan.
		if(tempFile != null && tempFile.exists()) {
			try {
				// Any exception from opening the file or building the parser returns null, and the
				// temp file then stays on disk.
				wmfFile = new WmfRandomAccessFile(new File(filePath), "r");
				parser = new WMFParser(wmfFile);
			} catch (Exception e) {
				return null;
			}

			parser.setChangeColor(null);
			// getImage rasterizes at the requested width by heigth with isLarger forwarded. The
			// parser and file are released before the temp file is deleted.
			logo = parser.getImage(width, heigth, new double[4], isLarger);
			parser.dispose();
			wmfFile.close();
			
			tempFile.delete();
		}
			
		return logo;
	}

	private final static String buildResourceName(int style, int patternType) {
		String resource;
		int tail = 0;
		// Styles 0 to 7 map to tails 5, 6, 7, 8, 1, 2, 4 and 3; any other style leaves tail 0.
		switch (style) {
		case 0:
			tail = 5;
			break;
		case 1:
			tail = 6;
			break;
		case 2:
			tail = 7;
			break;
		case 3:
			tail = 8;
			break;
		case 4:
			tail = 1;
			break;
		case 5:
			tail = 2;
			break;
		case 6:
			tail = 4;
			break;
		case 7:
			tail = 3;
			break;
		}

		// The number is zero-padded to three digits: 7 becomes 007, 37 becomes 037 and 124 stays
		// 124.
		String prefix = "";
		int temp = patternType;
		if (temp < 10)
			prefix = "00";
		else if (temp < 100)
			prefix = "0";
		temp = 0;
		resource = prefix + patternType;

		// Numbers in this list append the style tail directly: 31 with style 2 gives 031-7.
		// Numbers that no branch lists get no suffix at all; for example, 24 gives 024.
		if (patternType == 31 || patternType == 42
				|| patternType == 46 || patternType == 47
				|| patternType == 55 || patternType == 56
				|| patternType == 58 || patternType == 59
				|| patternType == 61 || patternType == 4
				|| patternType == 64 || patternType == 63
				|| patternType == 87 || patternType == 90
				|| patternType == 91 || patternType == 96
				|| patternType == 95 
				|| patternType == 99 || patternType == 104
				|| patternType == 105 || patternType == 107
				|| patternType == 108 || patternType == 109
				|| patternType == 112 
				|| patternType == 124 || patternType == 125
				|| patternType == 129 || patternType == 131
				|| patternType == 133 
				|| patternType == 134 || patternType == 135
				|| patternType == 136 || patternType == 137
				|| patternType == 140 
				|| patternType == 163 || patternType == 164
				|| patternType == 159 || patternType == 160
				|| patternType == 162) {
			resource += "-" + tail;
		} else if (patternType == 44 || patternType == 60
				|| patternType == 141) {
			// Uses -5 for styles 0 and 1, -6 for styles 2 and 3, and the normal tail for other
			// styles.
			if (style == 0 || style == 1) {
				resource += "-" + 5;
			} else if (style == 2 || style == 3) {
				resource += "-" + 6;
			} else {
				resource += "-" + tail;
			}
		} else if (patternType == 50 || patternType == 54
				|| patternType == 100 || patternType == 93 
				|| patternType == 110 || patternType == 126) {
			// Uses -2 for styles 0 and 1, -3 for styles 2 and 3, and -1 for the rest.
			if (style == 2 || style == 3) {
				resource += "-3";
			} else if (style == 0 || style == 1) {
				resource += "-2";
			} else {
				resource += "-1";
			}
		} else if (patternType == 139) {
			// Uses -1 for styles 4 and 6, -2 for 5 and 7, and -3 for any other style.
			if (style == 4 || style == 6) {
				resource += "-1";
			} else if (style == 5 || style == 7) {
				resource += "-2";
			} else {
				resource += "-3";
			}
		} else if (patternType == 52) {
			if (style == 2 || style == 3) {
				resource += "-4";
			} else if (style == 0 || style == 1) {
				resource += "-3";
			} else if (style == 4 || style == 6) {
				resource += "-1";
			} else {
				resource += "-2";
			}
		} else if (patternType == 94 || patternType == 83 || patternType == 113
				|| patternType == 130) {
			// Styles 0 to 3 give tail minus 3, that is -2, -3, -4 and -5; all other styles give
			// -1.
			if (style < 4)
				resource += "-" + (tail - 3);
			else
				resource += "-1";
		} else if (patternType == 92 || patternType == 89) {
			// Only styles 0 to 7 get a suffix here; any other style leaves the bare number.
			if (style == 2 || style == 3) {
				resource += "-4";
			} else if (style == 0 || style == 1) {
				resource += "-3";
			} else if (style == 4 || style == 5) {
				resource += "-1";
			} else if (style == 7 || style == 6) {
				resource += "-2";
			}
		} else if(patternType == 106) {
			if(style < 4) {
				resource += "-1";
			} else {
				resource += "-2";
			}
		} else if(patternType == 142) {
			// Styles 0 to 3 fall to the else and use tail minus 2, that is -3 to -6.
			if(style == 4 || style == 5) {
				resource += "-1";
			} else if(style == 6 || style == 7) {
				resource += "-2";
			} else
				resource += "-" + (tail - 2);
		} else if(patternType == 158) {
			// Styles 4 and above use the tail, and a style of 8 or more gives -0 because tail
			// stays 0; lower styles get -5.
			if(style >= 4) {
				resource += "-" + tail;
			} else 
				resource += "-5";
		} else if(patternType == 157 || patternType == 161) {
			// Styles 2 and 3 get no suffix; createImagePaint and createSpecialPaint return null
			// for those styles before asking for a name.
			if(style == 0 || style == 4 || style == 5) {
				resource += "-1";
			} else if (style == 1 || style == 6 || style == 7) {
				resource += "-2";
			}
		} else if(patternType == 119) {
			// Uses -1 for styles 2 and 4, -2 for styles 3 and 5, and the tail for the rest.
			if(style == 2 || style == 4) {
				resource += "-1";
			} else if (style == 3 || style == 5) {
				resource += "-2";
			} else
				resource += "-" + tail;
		}
		return resource;
	} 
	
	/*
	 * 都是相邻的图片为主。
	 */
	private final static TexturePaint createScaledPaint(int patternType, int style,
			Color theme, boolean isWall, float gap, float spaceLimit) {

		int imageWidth, imageHeight, startX = 0, startY = 0;
		float newGap = gap;
		// Reached for pattern types 107, 110, 146, 159, 167, 168, 176, 188, 189, 192 and 194, that
		// is, resource numbers 44, 47, 83, 96, 104, 105, 113, 125, 126, 129 and 131.
		int newCode = patternType - MIN_IMAGE_CODE + 1;
		// Gaps under 3 give an opaque square of the theme color; the background fill is painted
		// over completely.
		if(newGap < 3) {
			int imageSize = (int) (gap + 0.5);
			if (imageSize < 1)
				imageSize = 1;
			BufferedImage image = new BufferedImage(imageSize, imageSize,BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = image.createGraphics();
			g2d.setColor(UIConstants.WINDOW_BACKCOLOR);
			g2d.fillRect(0, 0, imageSize, imageSize);
			g2d.setColor(theme);
			if (isWall) {
				g2d.fillRect(0, 0, imageSize, imageSize);
			} else {
				g2d.fillRect(0, 0, imageSize, imageSize);
			}
			g2d.dispose();
			Rectangle r = new Rectangle(0, 0, imageSize, imageSize);
			return new TexturePaint(image, r);
		}

		// These images are stretched along the run, which becomes gap times this factor: 2 by
		// default, 2.2 for 44, 1.4 for 47 and 113, and 1.7 for 104.
		float currCompress = 2f;
		if(newCode == 44) {
			currCompress = 2.2f;
		} else if(newCode == 47 || newCode == 113) {
			currCompress = 1.4f;
		} else if(newCode == 104) {
			currCompress = 1.7f;
		}

		String key = null;
		BufferedImage logo = null;

		// gap now holds the run length, and newGap keeps the original gap for the cross axis. For
		// 44 with gap 10 and spaceLimit 100, spacing(22, 100) gives 25, so the tile is 25 by 10.
		gap = spacing(gap * currCompress, spaceLimit);
		
		if (!isWall) {
			imageWidth = (int) gap;
			imageHeight = (int) (newGap + 0.5);
		} else {
			imageWidth = (int) (newGap + 0.5);
			imageHeight = (int) gap;
		}

		// width and height keep the tile size, while imageWidth and imageHeight are what the logo
		// is rasterized and drawn at.
		int width = imageWidth, height = imageHeight;
		
		if(newCode == 92 || newCode == 89) {
			if(style == 2 || style == 3) {
				imageWidth = imageWidth - (int)(imageWidth * (newCode == 92 ? 0.48 : 0.28));
			} else if(style == 0 || style == 1) {
				imageHeight = imageHeight - (int)(imageHeight * (newCode == 92 ? 0.48 : 0.25));
			}
		}
		
		// Same linear lookup as in createImagePaint: it matches tile width and height and the
		// identical Color object.
		if (paintCache != null && !paintCache.isEmpty()) {
			Iterator iter = paintCache.keySet().iterator();
			while (iter.hasNext()) {
				StyleOptions temp = (StyleOptions) iter.next();
				logo = temp.getLogo();
				if (temp.getModuleSize() == patternType
						&& temp.getBorderWidth() == style
						&& temp.getMargin() == width
						&& temp.getCornerRadius() == height
						&& temp.getColor() == theme) {
					return (TexturePaint) paintCache.get(temp);
				}
			}
		}

		String resource = buildResourceName(style,newCode);
		if (imageCache == null)
			imageCache = new HashMap();
		
		// Resource 96 is rasterized with isLarger true and recolored with threshold 191; the
		// others use false and the default pass.
		if(newCode == 96) { 
			imageKey = computeImageKey(imageWidth, imageHeight, resource, true);
			if(imageCache.containsKey(imageKey)) {
				logo = (BufferedImage) imageCache.get(imageKey);
			} else {
				logo = loadWmfImage(logo, imageWidth, imageHeight, resource, true);
				imageCache.put(imageKey, logo);
			}
		} else {
			imageKey = computeImageKey(imageWidth, imageHeight, resource, false);
			if(imageCache.containsKey(imageKey)) {
				logo = (BufferedImage) imageCache.get(imageKey);
			} else {
				logo = loadWmfImage(logo, imageWidth, imageHeight, resource, false);
				imageCache.put(imageKey, logo);
			}
		}
		Rectangle r = null;
		TexturePaint p = null;
		BufferedImage img = null;
		if (logo != null) {
			img = new BufferedImage(width, height, logo.getColorModel().hasAlpha() ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g2d = img.createGraphics();
			int x = 0, y = 0;
			if(newCode == 92) {
				if(style < 2) {
					y = (int) (imageHeight * 0.44);
				} else if(style < 4) {
					x = (int) (imageWidth * 0.44);
				}
			} 
		
			if(newCode == 96) { 
				recolorImage(logo, theme, imageWidth, imageHeight, 191);
			} else
				recolorImage(logo, theme, imageWidth, imageHeight);// recolor image
			// The logo was recolored in place just before, so the cached raster keeps the theme
			// color.
			g2d.drawImage(logo, x, y, imageWidth, imageHeight, null);
		}
		r = new Rectangle(0, 0, width, height);
		p = new TexturePaint(img, r);
		paintCache.put(new StyleOptions(patternType, style, imageWidth, imageHeight, logo, theme),p);

		return p;
	}
	
	/*
	 * 都是相邻的图片为主。
	 */
	private final static TexturePaint createDoublePaint(int patternType, int style,
			Color theme, boolean isWall, float gap, float spaceLimit) {
		// The tile holds two half-size images, so the fallback test uses half the gap. Gaps under
		// 6 give a background square with a theme-colored corner dot 2 pixels wide, or 1 when gap
		// is under 4.
		float newGap = gap / 2;
		if(newGap < 3) {
			int imageSize = (int) (gap + 0.5);
			if (imageSize < 1)
				imageSize = 1;
			BufferedImage image = new BufferedImage(imageSize, imageSize,BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = image.createGraphics();
			g2d.setColor(UIConstants.WINDOW_BACKCOLOR);
			g2d.fillRect(0, 0, imageSize, imageSize);
			g2d.setColor(theme);
			if (isWall) {
				g2d.fillRect(0, 0, newGap < 2 ? 1 : (int)2, newGap < 2 ? 1 : (int)2);
			} else {
				g2d.fillRect(0, 0, newGap < 2 ? 1 : (int)2, newGap < 2 ? 1 : (int)2);
			}
			g2d.dispose();
			Rectangle r = new Rectangle(0, 0, imageSize, imageSize);
			return new TexturePaint(image, r);
		}

		int width, heigth, startX = 0, startY = 0;

	    float spaced = spacing(gap, spaceLimit);
		
		if (!isWall) {
			width = (int) spaced;
			heigth = (int) (gap + 0.5);
		} else {
			width = (int) (gap + 0.5);
			heigth = (int) spaced;
		}
		// w by h is the tile, and each of the two images is drawn at half of it, rounded: a 10 by
		// 10 tile gives 5 by 5 halves.
		int w = width, h = heigth;
		width = (int) (width / 2.0 + 0.5);
		heigth = (int) (heigth / 2.0 + 0.5);
		
		int newCode = patternType - MIN_IMAGE_CODE + 1;

		String key = null;
		BufferedImage logo1 = null;
		BufferedImage logo2 = null;
		if (paintCache != null && !paintCache.isEmpty()) {
			Iterator iter = paintCache.keySet().iterator();
			while (iter.hasNext()) {
				StyleOptions temp = (StyleOptions) iter.next();
				logo1 = temp.getLogo();
				if (temp.getModuleSize() == patternType
						&& temp.getBorderWidth() == style
						&& temp.getMargin() == w && temp.getCornerRadius() == h
						&& temp.getColor() == theme) {
					return (TexturePaint) paintCache.get(temp);
				}
			}
		}
		
		// Styles 1, 3 and 6 swap which of the two numbered images comes first.
		boolean isChange1 = style == 1 || style == 6 || style == 3;
		String prefix = "";
		int temp = newCode;
		if (temp < 10)
			prefix = "00";
		else if (temp < 100)
			prefix = "0";
		
		// For resource 62 this builds 062-1, or 062-2 when swapped. The second name swaps the last
		// digit, so the pair is the -1 and -2 images in one order or the other.
		String resource1 = prefix + newCode + "-" + (isChange1 ? "2" : "1");
		if (imageCache == null)
			imageCache = new HashMap();

		// Both images use isLarger true and share imageCache with the other creators.
		imageKey = computeImageKey(width, heigth, resource1, true);
		if(imageCache.containsKey(imageKey)) {
			logo1 = (BufferedImage) imageCache.get(imageKey);
		} else {
			logo1 = loadWmfImage(logo1, width, heigth, resource1, true);
			imageCache.put(imageKey, logo1);
		}
		String resource2 = resource1.substring(0, resource1.length() - 1) + (isChange1 ? "1" : "2");
		imageKey = computeImageKey(width, heigth, resource2, true);
		if(imageCache.containsKey(imageKey)) {
			logo2 = (BufferedImage) imageCache.get(imageKey);
		} else {
			logo2 = loadWmfImage(logo2, width, heigth, resource2, true);
			imageCache.put(imageKey, logo2);
		}

		Rectangle r = null;
		TexturePaint p = null;
		BufferedImage img = null;
		// Drawing happens only when both images loaded.
		if (logo1 != null && logo2 != null) {
			img = new BufferedImage(w, h, logo1.getColorModel().hasAlpha() ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g2d = img.createGraphics();
			int x = 0, y = 0;
			// Styles below 4 place the pair side by side on horizontal runs and stacked on walls,
			// moved down one half for style 1 or right one half for style 3. Styles 4 to 7 fill
			// three cells of a 2 by 2 grid and leave one empty: bottom-right for 4, bottom-left
			// for 5, top-right for 6 and top-left for 7.
			if(style == 1) {
				y = heigth;
			}else if(style == 3 || style == 7) {
				x = width;
			} 
			if(style < 4) {
				g2d.drawImage(logo1, x, y, width, heigth, null);
				g2d.drawImage(logo2, x + (isWall ? 0 : width), y + (isWall ? heigth : 0), width, heigth, null);
			} else if(style == 4) {
				g2d.drawImage(logo1, 0, 0, width, heigth, null);
				g2d.drawImage(logo2, 0, heigth, width, heigth, null);
				g2d.drawImage(logo2, width, 0, width, heigth, null);
			} else if(style == 5) {
				g2d.drawImage(logo1, 0, 0, width, heigth, null);
				g2d.drawImage(logo2, width, 0, width, heigth, null);
				g2d.drawImage(logo1, width, heigth, width, heigth, null);
			} else if(style == 6) {
				g2d.drawImage(logo2, 0, 0, width, heigth, null);
				g2d.drawImage(logo1, 0, heigth, width, heigth, null);
				g2d.drawImage(logo2, width, heigth, width, heigth, null);
			} else if(style == 7) {
				g2d.drawImage(logo2, width, 0, width, heigth, null);
				g2d.drawImage(logo2, 0, heigth, width, heigth, null);
				g2d.drawImage(logo1, width, heigth, width, heigth, null);
			}
		}
		recolorImage(logo1, theme, width, heigth);
		r = new Rectangle(0, 0, w, h);
		p = new TexturePaint(img, r);
		paintCache.put(new StyleOptions(patternType, style, width, heigth, logo1, theme),p);
		return p;
	}
	
	/*
	 * 都是相邻的图片为主。
	 */
	private final static TexturePaint createBarPaint(int patternType, int style,
			Color theme, boolean isWall, float gap, float spaceLimit) {
		int newCode = patternType - MIN_IMAGE_CODE + 1;
		// Here the two variables hold pixel sizes, not factors. For styles below 4 the bar is a
		// third of the gap thick and twice the gap long: currCompress is its height and
		// lastCompress its width, with the roles swapped on walls. Styles 4 and up keep both at
		// gap.
		float currCompress = gap;
		float lastCompress = gap;
		
		if (style < 4) {
			if(!isWall) {
				currCompress = gap / 3;
				lastCompress = gap * 2;
			} else {
				lastCompress = gap / 3;
				currCompress = gap * 2;
			}
		} 
		// The thin side is tested, and under 3 pixels a solid bar replaces the image. Gap 6 on a
		// horizontal run gives a 6-pixel square tile with a 12 by 2 bar, clipped to 6 by 2, at the
		// top, or at y 4 for style 1.
		if((!isWall ? currCompress : lastCompress) < 3) {
			int imageSize = (int) (gap + 0.5);
			int imageSize1 = (int) (lastCompress + 0.5);
			int imageSize2 = (int) (currCompress + 0.5);
			if(imageSize1 < 1)
				imageSize1 = 1;
			if(imageSize2 < 1) 
				imageSize2 = 1;
			BufferedImage image = new BufferedImage(imageSize, imageSize,BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = image.createGraphics();
			g2d.setColor(theme);
			int x = 0, y = 0;
			if(style == 1) {
				y = imageSize - imageSize2;
			} else if(style == 3) {
				x = imageSize - imageSize1;
			}
			g2d.fillRect(x, y, imageSize1, imageSize2);
			g2d.dispose();
			Rectangle r = new Rectangle(0, 0, imageSize, imageSize);
			return new TexturePaint(image, r);
		}

		int width, heigth, startX = 0, startY = 0;
		
		// The long side goes through spacing. Gap 12 with spaceLimit 100 gives spacing(24, 100) =
		// 25, so the tile is 25 by 12, and the drawn bar is 25 by round(12 / 3) = 4.
		if (!isWall) {
			width = (int) spacing(lastCompress, spaceLimit);
			heigth = (int) (gap + 0.5);
		} else {
			width = (int) (gap + 0.5);
			heigth = (int) spacing(currCompress, spaceLimit);
		}
		int w = width, h = heigth;
		if (!isWall) {
			heigth = (int) (currCompress + 0.5f);
		} else {
			width = (int) (lastCompress + 0.5f);
		}

		String key = null;
		BufferedImage logo = null;
		
		if (paintCache != null && !paintCache.isEmpty()) {
			Iterator iter = paintCache.keySet().iterator();
			while (iter.hasNext()) {
				StyleOptions temp = (StyleOptions) iter.next();
				logo = temp.getLogo();
				if (temp.getModuleSize() == patternType
						&& temp.getBorderWidth() == style
						&& temp.getMargin() == w && temp.getCornerRadius() == h
						&& temp.getColor() == theme) {
					return (TexturePaint) paintCache.get(temp);
				}
			}
		}

		String resource = buildResourceName(style,newCode);
		if (imageCache == null)
			imageCache = new HashMap();
		
		imageKey = computeImageKey(width, heigth, resource, false);
		if(imageCache.containsKey(imageKey)) {
			logo = (BufferedImage) imageCache.get(imageKey);
		} else {
			logo = loadWmfImage(logo, width, heigth, resource, false);
			imageCache.put(imageKey, logo);
		}
		
		Rectangle r = null;
		TexturePaint p = null;
		if (logo != null) {
			BufferedImage img = new BufferedImage(w, h, logo.getColorModel().hasAlpha() ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g2d = img.createGraphics();
			int x = 0, y = 0;
			// Style 1 aligns the bar to the bottom (y 8 in the example above), and style 3 aligns
			// it to the right edge.
			if(style == 1) {
				y = h - heigth;
			} else if(style == 3) {
				x = w - width;
			}
			recolorImage(logo, theme, width, heigth);// recolor image
			g2d.drawImage(logo, x, y, width, heigth, null);
			r = new Rectangle(0, 0, w, h);
			p = new TexturePaint(img, r);
			paintCache.put(new StyleOptions(patternType, style, width, heigth, logo, theme),p);
		}

		return p;
	}
	
	/*
	 * 楔形线条填充
	 */
	private final static TexturePaint createWedgePaint(Color c, int style,
			boolean isWall, float gap, float spaceLimit) {

		TexturePaint p = null;
		Rectangle r = null;
		// The tile is spaced along the run and gap across it, both truncated. gap is not clamped
		// here, so a gap under 1 gives a zero dimension that BufferedImage rejects.
		float spaced = spacing(gap, spaceLimit);

		int width = (int) spaced, heigth = (int) gap;
		if (isWall) {
			heigth = (int) spaced;
			width = (int) gap;
		}

		// The tile is opaque RGB pre-filled with the window background, so this paint covers the
		// background as well as drawing the lines.
		BufferedImage image = new BufferedImage(width, heigth,BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(UIConstants.WINDOW_BACKCOLOR);
		g2d.fillRect(0, 0, width, heigth);
		g2d.setColor(c);

		// On horizontal runs style 1 draws a peak with its apex at top center, and style 0 a
		// valley with its apex at the bottom. On walls style 2 points right, and style 3 draws two
		// strokes from the left middle to the right corners.
		if (!isWall) {
			if (style == 1) {
				g2d.drawLine(0, heigth - 1, width / 2 - 1, 0);
				g2d.drawLine(width / 2 - 1, 0, width - 1, heigth - 1);
			} else if (style == 0) {
				g2d.drawLine(0, 0, width / 2 + 1, heigth - 1);
				g2d.drawLine(width / 2 + 1, heigth - 1, width - 1, 0);
			}
		} else {
			if (style == 2) {
				g2d.drawLine(0, 0, width - 1, heigth / 2);
				g2d.drawLine(width - 1, heigth / 2, 0, heigth - 1);
			} else if (style == 3) {
				g2d.drawLine(0, heigth / 2, width - 1, 0);
				g2d.drawLine(0, heigth / 2 + 1, width - 1, heigth - 1);
			}
		}
		// Styles 4 to 7 add one diagonal across the whole tile in either orientation: 4 and 7 run
		// from top-right to bottom-left, and 5 and 6 from top-left to bottom-right.
		if (style == 4 || style == 7) {
			g2d.drawLine(width, 0, 0, heigth);
		} else if (style == 5 || style == 6) {
			g2d.drawLine(0, 0, width, heigth);
		}

		g2d.dispose();
		r = new Rectangle(0, 0, width, heigth);

		p = new TexturePaint(image, r);
		return p;
	}

	/**
	 * 纵向线条填充
	 */
	private final static TexturePaint createVerticalLinePaint(Color c,
			boolean isWall, float gap, float spaceLimit) {
		TexturePaint p = null;
		Rectangle r = null;
	    if (gap < 4)  
			gap = 4;

	    float spaced = spacing(gap, spaceLimit);
	    
		// The tile is spaced by gap (gap by spaced on walls), and center splits the cross axis in
		// half.
		int width = (int) spaced;
		int heigth = (int) gap;
		int center = heigth / 2;
		if (isWall) {
			width = (int) gap;
			heigth = (int) spaced;
			center = width / 2;
		}

		BufferedImage image = new BufferedImage(width, heigth,BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(UIConstants.WINDOW_BACKCOLOR);
		g2d.fillRect(0, 0, width, heigth);
		g2d.setColor(c);

		// Horizontal runs get full top and bottom rows. The upper half is filled from the left
		// edge to the middle plus the right edge pixel, and the lower half from just right of the
		// middle to the right edge plus the left edge pixel, giving offset blocks.
		if (!isWall) {
			g2d.drawLine(0, 0, width, 0);

			for (int i = 1; i < center; i++) {
				g2d.drawLine(0, i, width / 2, i);
				g2d.drawLine(width - 1, i, width - 1, i);
			}
			for (int i = center; i < heigth; i++) {
				g2d.drawLine(0, i, 0, i);
				g2d.drawLine(width / 2 + 1, i, width - 1, i);
			}
			g2d.drawLine(0, heigth - 1, width, heigth - 1);
		} else {
			// Walls repeat the same layout with rows and columns swapped; coordinates at heigth
			// fall outside the image and are clipped.
			g2d.drawLine(0, 0, 0, heigth);

			for (int i = 1; i < center; i++) {
				g2d.drawLine(i, 0, i, heigth / 2);
				g2d.drawLine(i, heigth, i, heigth);
			}
			for (int i = center; i < width; i++) {
				g2d.drawLine(i, 0, i, 0);
				g2d.drawLine(i, heigth / 2, i, heigth);
			}
			g2d.drawLine(width - 1, 0, width - 1, heigth);

		}

		g2d.dispose();
		r = new Rectangle(0, 0, width, heigth);
		p = new TexturePaint(image, r);
		return p;
	}

	/**
	 * Grid
	 */
	private final static TexturePaint createGridPaint(Color c, int style,
			boolean isWall, float gap, float spaceLimit) {
		TexturePaint p = null;
	    if (gap < 4)
			gap = 4;

		Rectangle r = null;
	    float spaced = spacing(gap, spaceLimit);
	    
		int width = (int) spaced;
		int heigth = (int) gap;
		// center is the band thickness, a 4.5th of the cross size truncated: gap 9 gives 2 and gap
		// 4 gives 0.
		int center = (int) (heigth / 4.5);
		if (isWall) {
			width = (int) gap;
			heigth = (int) spaced;
			center = (int) (width / 4.5);
		}

		BufferedImage image = new BufferedImage(width, heigth,BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(UIConstants.WINDOW_BACKCOLOR);
		g2d.fillRect(0, 0, width, heigth);
		g2d.setColor(c);
		if (!isWall) {
			// Styles 0 to 3 draw double border lines at top and bottom, center pixels apart. The
			// middle rows are filled on the left half for style 0 and on the right half for the
			// others, keeping one pixel at the opposite edge.
			if (style < 4) {
				g2d.drawLine(0, 0, width, 0);
				g2d.drawLine(0, center, width, center);
				for (int i = center + 1; i < heigth - center; i++) {
					if (style == 0) {
						g2d.drawLine(0, i, width / 2 - 1, i);
						g2d.drawLine(width - 1, i, width, i);
					} else {
						g2d.drawLine(0, i, 0, i);
						g2d.drawLine(width / 2, i, width - 1, i);
					}

				}
				g2d.drawLine(0, heigth - center - 1, width, heigth - center - 1);
				g2d.drawLine(0, heigth - 1, width, heigth - 1);
			}
		} else {
			// Walls use columns instead: style 2 fills the lower half of each column plus its top
			// two pixels, and other styles fill the upper half.
			if (style < 4) {
				g2d.drawLine(0, 0, 0, heigth);
				g2d.drawLine(center, 0, center, heigth);
				for (int i = center + 1; i < width - center; i++) {
					if (style == 2) {
						g2d.drawLine(i, 0, i, 1);
						g2d.drawLine(i, heigth / 2, i, heigth);
					} else {

						g2d.drawLine(i, 0, i, heigth / 2 - 1);
						g2d.drawLine(i, heigth, i, heigth);

					}

				}
				g2d.drawLine(width - center - 1, 0, width - center - 1,
						heigth - 1);
				g2d.drawLine(width - 1, 0, width - 1, heigth - 1);
			}
		}

		// Styles 4 to 7 ignore isWall and draw two border lines plus a triangle filled line by
		// line, with each line's length following the index. The triangle is lower-left for 4,
		// upper-left for 5, lower-right for 6 and upper-right for 7.
		if (style == 4) {
			g2d.drawLine(0, 0, width, 0);
			g2d.drawLine(0, 0, 0, heigth - 1);
			g2d.drawLine(center, center, width, center);

			for (int i = center; i < width - center; i++) {
				g2d.drawLine(i, i, i, heigth);
			}
			g2d
					.drawLine(width - center - 1, heigth - center - 1, width,
							heigth - center - 1);
			g2d.drawLine(width - 1, heigth - 1, width, heigth - 1);
		} else if (style == 5) {
			g2d.drawLine(0, heigth - 1, 0, heigth - 1);
			g2d.drawLine(0, 0, width, 0);
			g2d.drawLine(width - 1, 0, width - 1, heigth - 1);

			for (int i = center; i < heigth - center; i++) {
				g2d.drawLine(0, i, width - i - 1, i);
			}
			g2d.drawLine(width - center - 1, center, width - center - 1, heigth);
			g2d.drawLine(center, heigth - center, center, heigth);
		} else if (style == 6) {
			g2d.drawLine(0, heigth - 1, width, heigth - 1);
			g2d.drawLine(0, 0, 0, heigth - 1);
			g2d.drawLine(center, 0, center, heigth - center - 1);

			for (int i = center; i < heigth - center; i++) {
				g2d.drawLine(width - i, i, width, i);
			}
			g2d.drawLine(width - center - 1, 0, width - center - 1, center);
			g2d.drawLine(width - 1, 0, width - 1, 0);
		} else if (style == 7) {
			g2d.drawLine(width - 1, 0, width - 1, heigth - 1);
			g2d.drawLine(0, heigth - 1, width - 1, heigth - 1);
			g2d.drawLine(0, heigth - center - 1, width - center - 1, heigth
					- center - 1);

			for (int i = center; i < width - center; i++) {
				g2d.drawLine(i, 0, i, i);
			}
			g2d.drawLine(0, center, center, center);
			g2d.drawLine(0, 0, 0, 0);
		}

		g2d.dispose();
		r = new Rectangle(0, 0, width, heigth);
		p = new TexturePaint(image, r);
		return p;
	}

	/**
	 * 横向线条填充
	 */
	private final static TexturePaint createHorizontalLinePaint(Color c, int style,
			boolean isWall, float gap, float spaceLimit) {
		TexturePaint p = null;
		Rectangle r = null;
		
	    if (gap < 4)
			gap = 4;

		// The run length is spacing of 4.5 times the clamped gap. Gap 4 with spaceLimit 100 gives
		// spacing(18, 100) = 20, a 20 by 4 tile.
		float spaced = spacing(gap * 4.5f, spaceLimit);
		int width = (int) spaced;
		int heigth = (int) gap;
		if (isWall) {
			width = (int) gap;
			heigth = (int) spaced;
		}

		BufferedImage image = new BufferedImage(width, heigth,BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(UIConstants.WINDOW_BACKCOLOR);
		g2d.fillRect(0, 0, width, heigth);
		g2d.setColor(c);

		if (!isWall) {
			if (style < 4) {
				g2d.drawLine(0, 0, width, 0);

				// Rows between the top and bottom lines are filled only in the outer quarters,
				// leaving the middle half open. The loop runs to width - 1, and rows past the tile
				// height are clipped.
				for (int i = 1; i < width - 1; i++) {
					g2d.drawLine(0, i, (int) (0.25 * width), i);
					g2d.drawLine((int) (0.75 * width), i, width - 1, i);
				}
				g2d.drawLine(0, heigth - 1, width, heigth - 1);
			}
		} else {
			if (style < 4) {
				g2d.drawLine(0, 0, 0, heigth);
				for (int i = 1; i < width; i++) {
					g2d.drawLine(i, 0, i, (int) (0.25 * heigth));
					g2d.drawLine(i, (int) (0.75 * heigth), i, heigth);
				}
				g2d.drawLine(width - 1, 0, width - 1, heigth - 1);

			}
		}
		// Styles 4 and up skip the pattern above and fill the tile solid with the foreground
		// color.
		if(style >= 4)
			g2d.fillRect(0, 0, width, heigth);

		g2d.dispose();
		r = new Rectangle(0, 0, width, heigth);
		p = new TexturePaint(image, r);
		return p;
	}

	/**
	 * Dot
	 */
	private final static TexturePaint createDotPaint(Color c, int style,
			boolean isWall, float gap, float spaceLimit) {
		TexturePaint p = null;
		Rectangle r = null;
		if (gap < 4)
			gap = 4;

		float spaced = spacing(gap, spaceLimit);
		int width = (int) spaced;
		int heigth = (int) gap;
		if (isWall) {
			width = (int) gap;
			heigth = (int) spaced;
		}

		BufferedImage image = new BufferedImage(width, heigth, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(c);
		g2d.fillRect(0, 0, width, heigth);

		// The tile is already filled with the foreground color, so the dot is punched out in the
		// window background color.
		g2d.setColor(UIConstants.WINDOW_BACKCOLOR);
		// The dot is 30% of each side, rounded, at least 2 and bumped to odd, and is drawn from
		// 35% in. A 10 by 10 tile gives a 3 by 3 oval at 3, 3, and a 20 by 10 tile gives 7 by 3 at
		// 7, 3.
		int w = (int)(0.3 * width + 0.5);
		w = w < 2 ? 2 : w;
		int h = (int)(0.3f * heigth + 0.5);
		h = h < 2 ? 2 : h;
		if(w % 2 == 0) {
			w++;
		}
		if(h % 2 == 0) 
			h++;
		if (!isWall) {
			g2d.fillOval((int) (0.35f * width), (int) (0.35f * heigth), w, h);
		} else
			g2d.fillOval((int) (0.35f * width), (int) (0.35f * heigth), w, h);

		g2d.dispose();
		r = new Rectangle(0, 0, width, heigth);
		p = new TexturePaint(image, r);
		return p;
	}

	/**
	 * rectangle
	 */
	private final static TexturePaint createRectPaint(Color c, int style,
			boolean isWall, float gap, float spaceLimit) {
		TexturePaint p = null;
		Rectangle r = null;
		// thinkness keeps the gap before clamping and drives the small sizes below. Under 4 the
		// bar moves to the top or left edge, and at 2 or less it is 1 pixel thick.
		int thinkness = (int)gap;
		
	    if (gap < 4) {
			gap = 4;
	    } 

	    // The run length is spacing of 2.5 times the gap, never less than gap. Gap 8 with
	    // spaceLimit 100 gives spacing(20, 100) = 20, a 20 by 8 tile.
	    float spaced = spacing(gap * 2.5f, spaceLimit);  
	    if(spaced < gap)
	    	spaced = gap;
	    
		int width = (int) spaced;
		int heigth = (int) gap;
		// border is half the clamped gap, at least 1, so 4 for gap 8.
		int border = (int)gap / 2 > 1 ? (int)gap / 2 : (int)1;
		if (isWall) {
			width = (int) gap;
			heigth = (int) spaced;
		}

		BufferedImage image = new BufferedImage(width, heigth, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(c);
			
		// Horizontal styles 0 to 3 outline one bar starting border pixels from the left, at the
		// top for style 0 and near the bottom otherwise. In the example, styles 1 to 3 cover x 4
		// to 18 and y 3 to 7, since drawRect spans one extra pixel.
		if(!isWall && style < 4) {
			if(style == 2) {
				g2d.drawRect(border, thinkness < 4 ? 0 : heigth - border - 1, width - border - heigth / 3, thinkness <= 2 ? 1 : border);
			} else if(style == 3) {
				g2d.drawRect(border, thinkness < 4 ? 0 : heigth - border - 1, width - border - heigth / 3, thinkness <= 2 ? 1 : border);
			} else {
				g2d.drawRect(border, style == 0 ? 0 : thinkness < 4 ? 0 : heigth - border - 1, width - border - heigth / 3, thinkness <= 2 ? 1 : border);
			}
		} else if(style < 4){
			// Walls place the bar vertically: at the left edge for style 2 or when thinkness is
			// under 4, and otherwise just left of the middle column.
			g2d.drawRect(style == 2 ? 0 : thinkness < 4 ? 0 : width - width / 2 - 1, border, (int)thinkness <= 2 ? 1 : border, heigth - border - width / 3);
		}
		
		// Styles 4 to 7 ignore isWall and outline a stepped shape built from half-width and
		// half-height segments, one orientation per style.
		if(style == 4) {
			g2d.drawLine(0, 0, width, 0);
			g2d.drawLine(0, 0, 0, heigth);
			
			g2d.drawLine(width - 1, 0, width - 1, heigth / 2);
			
			g2d.drawLine(0, heigth - 1, width / 2, heigth - 1);
			
			g2d.drawLine(width / 2, heigth / 2, width, heigth / 2);
			g2d.drawLine(width / 2, heigth / 2, width / 2, heigth);
		} else if(style == 5) {
			g2d.drawLine(0, 0, width - 1, 0);
			g2d.drawLine(width - 1, 0, width - 1, heigth);
			g2d.drawLine(0, 0, 0, heigth / 2);
			g2d.drawLine(0, heigth / 2, width / 2, heigth / 2);
			g2d.drawLine(width / 2, heigth / 2, width / 2, heigth - 1);
			g2d.drawLine(width / 2, heigth - 1, width, heigth - 1);
		}else if(style == 6) {
			g2d.drawLine(0, heigth - 1, width, heigth - 1);
			g2d.drawLine(0, 0, 0, heigth);
			
			g2d.drawLine(width / 2, 0, width / 2, heigth / 2);
			g2d.drawLine(0, 0, width / 2, 0);
			g2d.drawLine(width / 2, heigth / 2, width - 1, heigth / 2);
			g2d.drawLine(width - 1, heigth / 2, width - 1, heigth - 1);
		}else if(style == 7) {
			g2d.drawLine(width - 1, 0, width - 1, heigth);
			g2d.drawLine(0, heigth - 1, width - 1, heigth - 1);
			g2d.drawLine(width / 2, 0, width - 1, 0);
			g2d.drawLine(width / 2, 0, width / 2, heigth / 2);
			g2d.drawLine(0, heigth / 2, width / 2, heigth / 2);
			g2d.drawLine(0, heigth / 2, 0, heigth - 1);
		}
		
		g2d.dispose();
		r = new Rectangle(0, 0, width, heigth);
		p = new TexturePaint(image, r);
		return p;
	}


	/**
	 * outlined box
	 */
	private final static TexturePaint createOutlineBoxPaint(Color c, int style,
			boolean isWall, float gap, float spaceLimit) {

		TexturePaint p = null;
		Rectangle r = null;
		if (gap < 4)
			gap = 4;

		float spaced = spacing(gap, spaceLimit);
		
		int width = (int) spaced;
		int heigth = (int) gap;
		if (isWall) {
			width = (int) gap;
			heigth = (int) spaced;
		}

		BufferedImage image = new BufferedImage(width, heigth, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(c);

		// The box is a third of each side, starting a third in. A 12 by 12 tile outlines x and y 4
		// to 8, because drawRect covers one extra pixel each way.
		int boxWidth = width / 3;
		int boxHeight = heigth / 3;

		g2d.drawRect(boxWidth, boxHeight, boxWidth, boxHeight);

		g2d.dispose();
		r = new Rectangle(0, 0, width, heigth);
		p = new TexturePaint(image, r);
		return p;
	}

	/**
	 * Filled box
	 */
	private final static TexturePaint createFilledBoxPaint(Color c, int style,
			boolean isWall, float gap, float spaceLimit) {

		TexturePaint p = null;
		Rectangle r = null;
		if (gap < 4)
			gap = 4;

		float spaced = spacing(gap, spaceLimit);
		
		int width = (int) spaced;
		int heigth = (int) gap;
		if (isWall) {
			width = (int) gap;
			heigth = (int) spaced;
		}

		BufferedImage image = new BufferedImage(width, heigth, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(c);

		// The placement matches the outlined box, but fillRect covers exactly boxWidth by
		// boxHeight: 4 to 7 for a 12 by 12 tile.
		int boxWidth = width / 3;
		int boxHeight = heigth / 3;

		g2d.fillRect(boxWidth, boxHeight, boxWidth, boxHeight);

		g2d.dispose();
		r = new Rectangle(0, 0, width, heigth);
		p = new TexturePaint(image, r);
		return p;
	}

	/**
	 * Filled rectangle
	 */
	private final static TexturePaint createFilledRectPaint(Color c, int style,
			boolean isWall, float gap, float spaceLimit) {
		TexturePaint p = null;
		Rectangle r = null;
		// Sizes, thinkness and border follow createRectPaint, and styles below 4 fill the same
		// bars that method outlines.
		int thinkness = (int)gap;
		
	    if (gap < 4) {
			gap = 4;
	    }

	    float spaced = spacing(gap * 2.5f, spaceLimit);
	    if(spaced < gap)
	    	spaced = gap;
	    
		int width = (int) spaced;
		int heigth = (int) gap;
		int border = (int)gap / 2 > 1 ? (int)gap / 2 : (int)1;
		if (isWall) {
			width = (int) gap;
			heigth = (int) spaced;
		}

		BufferedImage image = new BufferedImage(width, heigth, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(c);
		
		if(!isWall && style < 4) {
			if(style == 2) {
				g2d.fillRect(border, thinkness < 4 ? 0 : heigth - border - 1, width - border - heigth / 3, thinkness <= 2 ? 1 : border);
			} else if(style == 3) {
				g2d.fillRect(border, thinkness < 4 ? 0 : heigth - border - 1, width - border - heigth / 3, thinkness <= 2 ? 1 : border);
			} else {
				g2d.fillRect(border, style == 0 ? 0 : thinkness < 4 ? 0 : heigth - border - 1, width - border - heigth / 3, thinkness <= 2 ? 1 : border);
			}
		} else if(style < 4){
			g2d.fillRect(style == 2 ? 0 : thinkness < 4 ? 0 : width - width / 2 - 1, border, (int)thinkness <= 2 ? 1 : border, heigth - border - width / 3);
		}
		
		// Styles 4 to 7 fill bands border pixels thick: style 4 along the top and left edges, and
		// style 6 along the left and bottom edges. Styles 5 and 7 combine a band with a vertical
		// bar or a small square at offsets chosen from thinkness.
		if(style == 4) {
			g2d.fillRect(0, 0, width, border);
			g2d.fillRect(0, 0, border, heigth - 1);
		} else if(style == 5) {
			g2d.fillRect(0, 0, width - 1, border);
			g2d.fillRect(thinkness < 4 ? 0: width - width / 2 - 1, 0, border, heigth);
		}else if(style == 6) {
			g2d.fillRect(0, 0, border, heigth - 1);
			g2d.fillRect(0, thinkness < 4 ? 0 : heigth - border - 1, width - 1, heigth - 1);
		}else if(style == 7) {
			g2d.fillRect(thinkness < 4 ? 0 : heigth - border - 1, 0, border, heigth - 1);
			g2d.fillRect(0, thinkness < 4 ? 0 : heigth - border - 1, border, border);
		}

		g2d.dispose();
		r = new Rectangle(0, 0, width, heigth);
		p = new TexturePaint(image, r);
		return p;
	}


	/**
	 * 圆点形状
	 */
	private final static TexturePaint createOvalPaint(Color c, int style,
			boolean isWall, float gap, float spaceLimit) {
		TexturePaint p = null;

		if (gap < 4)
			gap = 4;

		Rectangle r = null;
		float spaced = spacing(gap, spaceLimit);
		
		int width = (int) spaced;
		int heigth = (int) gap;
		if (isWall) {
			width = (int) gap;
			heigth = (int) spaced;
		}

		BufferedImage image = new BufferedImage(width, heigth, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(c);

		// Sizing and placement are the same as in createDotPaint, but here the oval is drawn in
		// the foreground color on a transparent tile.
		int w = (int)(0.3 * width + 0.5);
		w = w < 2 ? 2 : w;
		int h = (int)(0.3f * heigth + 0.5);
		h = h < 2 ? 2 : h;
		if(w % 2 == 0) {
			w++;
		}
		if(h % 2 == 0) 
			h++;
		if (!isWall) {
			g2d.fillOval((int) (0.35f * width), (int) (0.35f * heigth), w, h);
		} else
			g2d.fillOval((int) (0.35f * width), (int) (0.35f * heigth), w, h);

		g2d.dispose();
		r = new Rectangle(0, 0, width, heigth);
		p = new TexturePaint(image, r);
		return p;
	}
	
	/**
	 * 按空间上限调整间距：能整除时返回原间距，否则把上限平均分成若干份。
	 */
	private static float spacing(float modulearea, float margin) {
       // mod is how many whole modules fit into margin.
       int mod = (int)(margin / modulearea);
       
       float rmd = margin % modulearea;
	   // Fewer than two whole modules count as one, and the result is then the whole margin,
	   // rounded: spacing(30, 50) gives 50 and spacing(30, 20) gives 20.
	   if(mod > 1)
			mod = (int)(margin / modulearea);
       else
       		mod = 1;
			
	   // An exact fit keeps modulearea, so spacing(10, 100) = 10. Otherwise margin is split into
	   // mod equal parts rounded to whole pixels: spacing(22, 100) = 25, and four tiles fill 100.
	   // A margin of 0 returns modulearea because the remainder is 0.
	   float modmm = rmd == 0 ? modulearea : (int)(margin / (float) mod + 0.5);
       return modmm;
	}
	
	/**
	 * 使用图片填充的特殊样式。
	 */
	private final static TexturePaint createSpecialPaint(int patternType,
			Color theme, int style, boolean isWall, float gap, float spaceLimit) {
		
		TexturePaint p = null;
		int startX = 0, startY = 0;
		float newGap = gap;
		// Reached for pattern types 222 to 225, that is, resource numbers 159 to 162.
		int newCode = patternType - MIN_IMAGE_CODE + 1;
		 
		if(newCode == 161 && (style==2 || style==3) )
			return null;

		float currCompress = 1f, lastCompress = 1f;
		// Resource 161 is drawn at half the tile height.
		if(newCode == 161) {
			lastCompress = 2f;
		}
		
		if(currCompress != 1) {
			newGap = gap / currCompress;
		}
		if(lastCompress != 1) {
			newGap = Math.min(newGap, gap / lastCompress);
		}
		
		String key = null;
		BufferedImage logo = null;

		// The tile spans the whole spaceLimit along the run without going through spacing, so one
		// image covers the full length. Gap 10 with spaceLimit 100 gives a 100 by 10 tile, and for
		// 161 a 100 by 5 image.
		int width, heigth;
		if (!isWall) {
			width = (int) (spaceLimit + 0.5);
			heigth = (int) (gap + 0.5);
		} else {
			width = (int) (gap + 0.5);
			heigth = (int) (spaceLimit + 0.5);
		}
		int w = width, h = heigth;
		width = (int) (width / currCompress + 0.5f);
		heigth = (int) (heigth / lastCompress + 0.5f);
		
		if (paintCache != null && !paintCache.isEmpty()) {
			Iterator iter = paintCache.keySet().iterator();
			while (iter.hasNext()) {
				StyleOptions temp = (StyleOptions) iter.next();
				logo = temp.getLogo();
				if (temp.getModuleSize() == patternType
						&& temp.getBorderWidth() == style
						&& temp.getMargin() == w
						&& temp.getCornerRadius() == h
						&& temp.getColor() == theme) {
					return (TexturePaint) paintCache.get(temp);
				}
			}
		}

		String resource = buildResourceName(style,newCode);

		if (imageCache == null)
			imageCache = new HashMap();

		// Resources 160 and 162 use isLarger true and the 191 recolor threshold; 159 and 161 use
		// false and the default pass.
		if(newCode == 160 || newCode == 162) {
			imageKey = computeImageKey(width, heigth, resource, true);
			if(imageCache.containsKey(imageKey)) {
				logo = (BufferedImage) imageCache.get(imageKey);
			} else {
				logo = loadWmfImage(logo, width, heigth, resource, true);
				imageCache.put(imageKey, logo);
			}
		} else {
			imageKey = computeImageKey(width, heigth, resource, false);
			if(imageCache.containsKey(imageKey)) {
				logo = (BufferedImage) imageCache.get(imageKey);
			} else {
				logo = loadWmfImage(logo, width, heigth, resource, false);
				imageCache.put(imageKey, logo);
			}
		}
		
		Rectangle r = null;
		if (logo != null) {
			BufferedImage img = new BufferedImage(w, h, logo.getColorModel().hasAlpha() ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g2d = img.createGraphics();
			
			int x = 0, y = 0;
			// Resources 159, 160 and 162 align to the right edge for style 3 and to the bottom for
			// style 1. Resource 161 and all other styles stay at the top-left corner.
			if(newCode != 161 && (newCode == 159 || newCode == 160 || newCode == 162)) {
				if(style == 1 || style == 3) {
					if(style == 3)
						x = w - width;
					else
						y = h - heigth;
				}
			}
			if(newCode != 160 && newCode != 162)
				recolorImage(logo, theme, width, heigth);// recolor image
			else 
				recolorImage(logo, theme, width, heigth, 191);// recolor image
			
			g2d.drawImage(logo, x, y, width, heigth, null);

			r = new Rectangle(0, 0, w, h);
			p = new TexturePaint(img, r);
			paintCache.put(new StyleOptions(patternType, style, width, heigth,logo, theme), p);
		}
		return p;
	}
	
	/**
	 * Releases both caches: each StyleOptions key gets clearLogo, and each cached image is flushed
	 * and removed. Both maps are then set to null, so the next createTexturePaint call starts with
	 * a fresh paintCache and WMF images are rasterized again.
	 */
	public static void clearCaches() {
		if(paintCache != null) {
			if (paintCache != null && !paintCache.isEmpty()) {
				Iterator itr = paintCache.keySet().iterator();
				while (itr.hasNext()) {
					StyleOptions temp = (StyleOptions) itr.next();
					temp.clearLogo();
				}
			}
			paintCache.clear();
			paintCache = null;
		}
		
		if(imageCache != null) {
			if(imageCache.size() > 0) {
				for (Iterator it = imageCache.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					BufferedImage image = (BufferedImage)entry.getValue();
					image.flush();
					it.remove();
				}
				imageCache.clear();
			}
			imageCache = null;
		}
	}
	
	/**
	 * Replaces dark pixels of logo in place with c and returns the same image. values, when given,
	 * must start with an Integer threshold; any other type fails the cast with ClassCastException.
	 */
	public static BufferedImage recolorImage(BufferedImage logo, Color c, int width, int height, Object ...values) {
		// Images with alpha compare each channel against thresholds, while opaque images use a
		// weighted gray level.
		if(logo.getColorModel().hasAlpha()) {
			for (int i = 0; i < logo.getWidth(); i++) {
				for (int j = 0; j < logo.getHeight(); j++) {
					int rgb = logo.getRGB(i, j);

					int alpha = (rgb >> 24) & 0xff;
					int red = (rgb >> 16) & 0xff;
					int green = (rgb >> 8) & 0xff;
					int blue = (rgb) & 0xff;
					// Fully transparent pixels are skipped. A pixel whose red, green and blue are
					// all 96 or less takes c, alpha included: 80, 90, 60 is replaced, and 100, 50,
					// 50 is not.
					if (alpha != 0x00) {
						if (red <= 96 && green <= 96 && blue <= 96) {
							alpha = c.getAlpha();
							red = c.getRed();
							green = c.getGreen();
							blue = c.getBlue();
							int color = (alpha << 24) | (red << 16) | (green << 8) | blue;
							logo.setRGB(i, j, color);
						}
					}
					// Without extra values only the 96 test runs.
					if(values.length == 0)
						continue;
					// The second test uses values[0] as the bound; 151, for example, also catches
					// 100, 100, 100. If the first test already replaced the pixel, alpha, red,
					// green and blue now hold c's values, so this test is made against c.
					if (alpha != 0x00) {
						if (red <= (int)values[0] && green <= (int)values[0] && blue <= (int)values[0]) {
							alpha = c.getAlpha();
							red = c.getRed();
							green = c.getGreen();
							blue = c.getBlue();
							int color = (alpha << 24) | (red << 16) | (green << 8) | blue;
							logo.setRGB(i, j, color);
						}
					} if (alpha != 0x00 && (int)values[0] == 36) {
						// Only when values[0] is 36: values[1], values[2] and values[3] are
						// separate upper bounds for red, green and blue.
						if (red <= (int)values[1] && green <= (int)values[2] && blue <= (int)values[3] ) {
							int color = (c.getAlpha() << 24) | (c.getRed() << 16) | (c.getGreen() << 8) | c.getBlue();
							logo.setRGB(i, j, color);
						}
					}

				}
			}

		} else {
			for (int i = 0; i < logo.getWidth(); i++) {
				for (int j = 0; j < logo.getHeight(); j++) {
					int rgb = logo.getRGB(i, j);
					// For opaque images the gray level is a weighted sum of the channels, and
					// under 40 the pixel becomes c's RGB; values are ignored. 30, 30, 30 gives 30
					// and is replaced, while 200, 0, 0 gives about 42.5 and is kept.
					double gray = 0.2126 * ((rgb >> 16) & 0xff) + 0.7152
							* ((rgb >> 8) & 0xff) + 0.0722 * ((rgb) & 0xff);
					if (gray < 40) {
						int color = c.getRed() << 16 | c.getGreen() << 8
								| c.getBlue();
						logo.setRGB(i, j, color);
					}
				}
			}
		} 
		return logo;
	}
	
	private static int computeImageKey(int w, int h, String resource, boolean isLarge) {
		int key = 0;
		// Combines drawn width, height, resource name and isLarger into one int through
		// ShapeUtil.hashObjects, boxing the numbers. imageCache then compares only this int.
		key = ShapeUtil.hashObjects(new Object[] { w, h, resource, isLarge });
		return key;
	}
}
