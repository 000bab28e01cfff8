/*
 * Keeps a list of points, each a one-byte code in codes and an x,y pair in points, with count
 * telling how many are filled; addPoint grows both arrays together, clone gives a copy with arrays
 * of its own, and release empties the list so the next addPoint starts over at 16 slots.
 */
package app.solid.content;

/**
 * 笔画路径缓存：按顺序保存各点的类型码（0 起笔、1 续笔）与坐标，以及颜色、线宽和所在区域。
 */
public class CachedLayoutEngine implements Cloneable
{
	/**
	 * Number of points filled; codes and points may be longer than this needs.
	 */
	int count;
	int color;
	int strokeWidth;
	float x;
	float y;
	float width;
	float height;
	byte[] codes;
	/** Two floats per point, x then y. */
	float[] points;

	public CachedLayoutEngine(int count, int color, int strokeWidth, float x, float y, float width, float height,
		byte[] codes, float[] points)
	{
		this.count = count;
		this.color = color;
		this.strokeWidth = strokeWidth;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.codes = codes;
		this.points = points;
	}

	/** 追加一个点，数组不足时扩容。 */
	public void addPoint(byte code, float px, float py)
	{
		int capacity = this.codes == null ? 0 : this.codes.length;
		if(this.count >= capacity)
		{
			// Capacity goes 0 to 16, then 32, 64 and on; points always gets twice as many slots as
			// codes.
			int grown = Math.max(16, capacity << 1);
			byte[] newCodes = new byte[grown];
			float[] newPoints = new float[grown << 1];
			if(capacity > 0)
			{
				System.arraycopy(this.codes, 0, newCodes, 0, this.count);
				System.arraycopy(this.points, 0, newPoints, 0, this.count << 1);
			}
			this.codes = newCodes;
			this.points = newPoints;
		}
		this.codes[this.count] = code;
		this.points[this.count << 1] = px;
		this.points[(this.count << 1) + 1] = py;
		this.count++;
	}

	@Override
	public CachedLayoutEngine clone()
	{
		try
		{
			CachedLayoutEngine copy = (CachedLayoutEngine) super.clone();
			// super.clone shares the arrays, so they are cloned here, or addPoint on the copy
			// would write into this object's points.
			copy.codes = this.codes == null ? null : this.codes.clone();
			copy.points = this.points == null ? null : this.points.clone();
			return copy;
		}
		catch(CloneNotSupportedException e)
		{
			// Not reached, as the class implements Cloneable.
			throw new InternalError(e);
		}
	}

	/** 释放缓存的点数据。 */
	public void release()
	{
		this.codes = null;
		this.points = null;
		this.count = 0;
	}
}
