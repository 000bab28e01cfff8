/*
 * Holds a list of PathShape strokes with their combined bounds, paints them, and flattens their
 * points for a CachedLayoutEngine. ContentLoader fills a group and stores the decode status in
 * type. addItem recalculates bounds after each insert, while removals only mark the group dirty.
 * Position and size getters use fixedBounds when it is non-empty and otherwise fall back to the
 * computed bounds. The copy constructor copies each shape, whereas clone puts the same shape
 * objects into a new list.
 */
package app.solid.content;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘制组，保存多条笔画，负责其添加、删除、边界计算与绘制。
 */
public class DrawingGroup
{
	/**
	 * Union of all item bounds, padded on every side by the widest stroke size plus one; see
	 * recalcBounds.
	 */
	Rectangle bounds;
	Rectangle clipBounds;
	/**
	 * When non-empty, overrides bounds in getX, getY, getWidth and getHeight.
	 */
	Rectangle fixedBounds;
	boolean dirty;
	byte type;
	List tags;
	boolean visible;
	boolean locked;
	boolean flagged;
	long stamp;
	/**
	 * Size of the widest item seen so far, compared by width only.
	 */
	Dimension size;
	List items;
	
	public DrawingGroup()
	{
		this.type = 0;
		this.visible = true;
		this.locked = true;
		this.flagged = true;
		this.stamp = 0;
		
		init();
	}
	
	/**
	 * Items are copied one by one through the PathShape copy constructor, while the bounds, tags
	 * and size objects are shared with the source.
	 */
	public DrawingGroup(DrawingGroup drawingGroup)
	{
		this.bounds = drawingGroup.bounds;
		this.fixedBounds = drawingGroup.fixedBounds;
		this.type = drawingGroup.type;
		this.tags = drawingGroup.tags;
		this.visible = drawingGroup.visible;
		this.locked = drawingGroup.locked;
		this.flagged = drawingGroup.flagged;
		this.stamp = drawingGroup.stamp;
		this.size = drawingGroup.size;	
		this.items = new ArrayList();
		for(int i = 0; i < drawingGroup.items.size(); i++)
		{
			PathShape ps = new PathShape((PathShape) drawingGroup.items.get(i));
			this.items.add(ps);
		}
	}
	
	protected void reset()
	{
		this.bounds = null;
		this.clipBounds = null;
		this.fixedBounds = null;
		if(this.tags != null)
		{
			this.tags.clear();
			this.tags = null;
		}
		this.size = null;
		if(this.items != null)
		{
			this.items.clear();
			this.items = null;
		}
	}

	/**
	 * Requires size to be non-null, as init sets it. Returns the new item's index, or -1 for a
	 * null shape.
	 */
	protected int addItem(PathShape shape)
	{
		if(shape == null) 
			return -1; 
		this.flagged = false;
		this.items.add(shape);
		this.size = (this.size.width < shape.getSize().width ? shape.getSize() : this.size);
		this.dirty = true;
		recalcBounds();
		return this.items.size() - 1;
	}
	
	protected void setBounds(Rectangle bound)
	{
		this.bounds = bound;
	}
	
	protected Rectangle getBounds()
	{
		return this.bounds;
	}
	
    protected void init()
    {
    	if (this.items != null)
    		this.items.clear();
    	else
    		this.items = new ArrayList();
    	
    	this.bounds = new Rectangle();
    	this.fixedBounds = new Rectangle();
    	this.clipBounds = new Rectangle();
    	this.type = 0;
    	this.visible = true;
    	this.locked = true;
    	this.flagged = true;
    	this.stamp = 0;
    	this.size = new Dimension();
    	this.dirty = false;
    	
    	if (this.tags != null)
    		this.tags.clear();
    	else
    		this.tags = new ArrayList();
    }
	
	/**
	 * Only the upper bound is checked, so the index must not be negative. Bounds are not
	 * recalculated here; dirty is set instead.
	 */
	protected boolean removeItemAt(int index)
	{
		if(index >= this.items.size())
			return false;
		
		PathShape item = (PathShape) this.items.get(index);
		this.items.remove(item);
		item = null;
		this.dirty = true;
		return true;
	}
	
	protected boolean removeItem(PathShape item)
	{
		if(!this.items.contains(item))
			return false;
		
		return removeItemAt(this.items.indexOf(item));
	}
	
	/**
	 * 返回解码状态：0 表示正常，非 0 表示解码失败。
	 */
	protected byte getType()
	{
		return this.type;
	}
	
	public boolean isEmpty()
	{
		return (this.items == null) ? true : this.items.size() < 1;
	}
	
	protected Dimension getSize()
	{
		Dimension size = new Dimension(this.bounds.width, this.bounds.height);
		return size;
	}
	
	/**
	 * Example: item bounds that union to (10, 10, 20, 30) with size 4x4 become (5, 5, 30, 40),
	 * because the box grows by size plus one on each side. With no items, the empty rectangle at
	 * the origin is still padded.
	 */
	private void recalcBounds()
	{
		this.bounds = new Rectangle();
		PathShape itr = null;
		Rectangle nextRt = null;
		
		for(int i = 0; i < this.items.size(); i++)
		{
			itr = (PathShape) this.items.get(i);
			nextRt = itr.getBounds();
			if(i == 0)
				this.bounds = nextRt;
			else
				this.bounds = this.bounds.union(nextRt);
			this.size = (this.size.width < itr.getSize().width ? itr.getSize() : this.size);
		}
		this.bounds.setRect(this.bounds.x - this.size.width - 1, this.bounds.y - this.size.height - 1, 
				this.bounds.width + 2 * (this.size.width + 1), this.bounds.height + 2 * (this.size.height + 1));
	}
	
	protected byte[] getRawData()
	{
		return null;
	}
	
	public void paintItems(Graphics g, Color col, float scaleX, float scaleY)
	{

		int itemCnt = this.items == null ? 0 : this.items.size();
		if(itemCnt <= 0)
			return;
		for(int i = 0; i < itemCnt; i++)
			((PathShape)this.items.get(i)).draw(g, col, scaleX, scaleY);
	}
	
	protected void refresh()
	{
		int itemCnt = this.items == null ? 0 : this.items.size();
		if(itemCnt <= 0)
			return;
		for(int i = 0; i < itemCnt; i++)
			((PathShape)this.items.get(i)).buildPath();
	}
	
	/**
	 * Moves every point in place by subtracting the offset. When a cache is given, it then adds
	 * each point scaled down by scale_x and scale_y, with code 0 for each shape's first point and
	 * 1 for the rest.
	 */
	protected void collectPoints(CachedLayoutEngine layCache, float offset_x, float offset_y, float scale_x, float scale_y)
	{
		int itemCnt = (this.items == null ? 0 : this.items.size());
		TimedPoint cpTP = null;
		List list = null;
		PathShape ps = null;
		byte code = 0;
		for(int i = 0; i < itemCnt; i++)
		{
			ps = (PathShape) this.items.get(i);
			list = ps.getPoints();
			int cnt = list == null ? 0 : list.size();
			for(int j = 0; j < cnt; j++)
			{
				cpTP = (TimedPoint) list.get(j);
				cpTP.translate(offset_x, offset_y);
				if(layCache != null)
				{
					code = (j == 0) ? (byte) 0 : (byte) 1;
					layCache.addPoint(code, cpTP.getX() / scale_x, cpTP.getY() / scale_y);
				}
			}
		}
	}

	/**
	 * Works in two passes. The first counts all points to size the arrays, and the second fills
	 * arrCode with 0 or 1 and arrPt with x and y pairs at 2*pos and 2*pos+1, each divided by its
	 * own shape's scale. Returns null when no shape has points.
	 */
	protected CachedLayoutEngine buildCache(float rgX, float rgY, float rgW, float rgH)
	{
		int itemCnt = this.items == null ? 0 : this.items.size();
		
		PathShape ps = null;
		List list = null;
		int cnt = 0;
		byte[] arrCode = null;
		float[] arrPt = null;
		for(int i = 0; i < itemCnt; i++)
		{
			ps = (PathShape) this.items.get(i);
			list = ps.getPoints();
			cnt += list == null ? 0 : list.size();
		}

		if(cnt > 0)
		{
			arrCode = new byte[cnt];
			arrPt = new float[cnt << 1];
			int pos = 0;
			for(int i = 0; i < itemCnt; i++)
			{
				ps = (PathShape) this.items.get(i);
				float scX = ps.getScaleX(), scY = ps.getScaleY();
				list = ps.getPoints();
				int ptCnt = list == null ? 0 : list.size();
				for(int j = 0; j < ptCnt; j++)
				{
					TimedPoint tp = (TimedPoint) list.get(j);
					arrCode[pos] = j == 0 ? (byte) 0 : (byte) 1;
					arrPt[pos << 1] = tp.getX() / scX;
					arrPt[(pos << 1) + 1] = tp.getY() / scY;
					pos++;
				}
			}
			// Color and stroke width come from the last shape in the list.
			CachedLayoutEngine layCache = new CachedLayoutEngine(cnt, ps.getColor().getRGB(), ps.getSize().width, rgX, rgY, rgW, rgH, arrCode, arrPt);
			return layCache;
		}
		return null;
	}
	
	/**
	 * Recomputes bounds when they are null; getHeight, getX and getY repeat the same pattern.
	 */
	protected float getWidth()
	{
		if(this.fixedBounds.isEmpty())
		{
			if(this.bounds == null)
				recalcBounds();
			return getBounds().width;
		}
		return this.fixedBounds.width;
	}
	
	protected float getHeight()
	{
		if(this.fixedBounds.isEmpty())
		{
			if(this.bounds == null)
				recalcBounds();
			return getBounds().height;
		}
		return this.fixedBounds.height;
	}
	
	public float getX()
	{
		if(this.fixedBounds.isEmpty())
		{
			if(this.bounds == null)
				recalcBounds();
			return getBounds().x;
		}
		return this.fixedBounds.x;
	}
	
	public float getY()
	{
		if(this.fixedBounds.isEmpty())
		{
			if(this.bounds == null)
				recalcBounds();
			return getBounds().y;
		}
		return this.fixedBounds.y;
	}

	/**
	 * Unlike the copy constructor, this builds a new items list that holds the same PathShape
	 * objects, and copies the bounds rectangles.
	 */
	protected DrawingGroup clone()
	{
		DrawingGroup drawingGroup = new DrawingGroup();
		drawingGroup.bounds = (Rectangle) this.bounds.clone();
		drawingGroup.clipBounds = (Rectangle) this.clipBounds.clone();
		drawingGroup.fixedBounds = (Rectangle) this.fixedBounds.clone();
		drawingGroup.dirty = this.dirty;
		drawingGroup.type = this.type;
		drawingGroup.visible = this.visible;
		drawingGroup.locked = this.locked;
		drawingGroup.flagged = this.flagged;
		drawingGroup.stamp = this.stamp;
		drawingGroup.size = this.size;
		if(this.tags != null)
		{
			List list = new ArrayList();
			int cnt = this.tags.size();
			for(int i = 0; i < cnt; i++)
				list.add(this.tags.get(i));
			drawingGroup.tags = list;
		}
		if(this.items != null)
		{
			List list = new ArrayList();
			int cnt = this.items.size();
			for(int i = 0; i < cnt; i++)
				list.add(this.items.get(i));
			drawingGroup.items = list;
		}
		return drawingGroup;
	}
}
