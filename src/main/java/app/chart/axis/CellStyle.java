/*
 * Keeps per-slot caches of textured paints, so a paint is rebuilt only when the style number
 * stored for that slot changes or no paint is held yet. ensureCapacity must run first to allocate
 * the three parallel arrays. getCachedPaint then either reuses slot i, or resolves a new paint
 * through CellAttributes3 and records the shape bounds and style beside it.
 */
package app.chart.axis;

import game.commonkit.CellAttributes3;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;

import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;

/**
	 * 渐变色缓存。
	 */
	public class CellStyle
	{

		/**
		 * 渐变色数组缓存。
		 */
		private Paint paintCache[];
		/**
		 * 渐变区域缓存。
		 */
		private Rectangle boundsCache[];
		/**
		 * 渐变色用到的样式编号。
		 */
		private int colorCache[];

		/**
		 * 初始化渐变色缓存数组。
		 * @param len 缓存长度
		 */
		public void ensureCapacity(int len)
		{
			// The arrays are reallocated only when the length differs, which drops every cached
			// entry; an equal length keeps them.
			if (paintCache == null || paintCache.length != len)
			{
				paintCache = new Paint[len];
				boundsCache = new Rectangle[len];
				colorCache = new int[len];
			}
		}

		/**
		 * 将渐变色保存在下标为 i 的位置上。
		 * @return 缓存格式中的渐变色
		 */
		public Paint getCachedPaint(DoorData wb, int sheet,
			AttrTable table, int styleIn, Shape shape,
			int colorIndex, int i, boolean cache)
		{
			// 下标超出缓存范围时直接生成，不缓存
			if (colorCache != null && i >= colorCache.length)
			{
				// An index past the arrays still gets a freshly resolved paint, but the paint is
				// not stored.
				return
					CellAttributes3.resolveTexturedPaint(table,
								268435479,
								styleIn, shape, false, null,
								colorIndex == SheetUtils.NO_INDEX ? 0 : colorIndex,
								null);
			}
			// Example: if slot 3 holds style 7 with a paint present, a request for style 7 returns
			// the stored paint, while a request for style 8 rebuilds and replaces it.
			if (colorCache == null || colorCache.length <= i || colorCache[i] != styleIn || paintCache[i] == null)
			{
				boundsCache[i] = new Rectangle(shape.getBounds());
				// A colorIndex equal to SheetUtils.NO_INDEX is passed on as 0.
				Paint gp = CellAttributes3.resolveTexturedPaint(table,
					268435479,
					styleIn, shape, false, null,
					colorIndex == SheetUtils.NO_INDEX ? 0 : colorIndex,
					null);
				paintCache[i] = gp;
				colorCache[i] = styleIn;
			}
			return paintCache[i];
		}
	}
