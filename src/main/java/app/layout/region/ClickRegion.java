package app.layout.region;

import java.awt.Rectangle;

/**
 * Tracks one rectangular selection: anchor point, candidate points, and
 * resolved rectangles.
 */
public class ClickRegion {

	/**
	 * Anchor and last coordinates hold -1 until setAnchor or start sets them, so -1 means no
	 * anchor yet.
	 */
	public int anchorX;
	public int anchorY;
	/**
	 * The parallel arrays pointsX, pointsY, altX and altY always have the same length, and index i
	 * in each describes the same point. Every insert or removal rebuilds all four together.
	 */
	public int[] pointsX = new int[0];
	public int[] pointsY = new int[0];
	public int lastX;
	public int lastY;
	public int[] altX = new int[0];
	public int[] altY = new int[0];
	/**
	 * The rects and altRects arrays are kept the same length, so entry i of altRects belongs to
	 * entry i of rects.
	 */
	public Rectangle[] rects = new Rectangle[0];
	public Rectangle[] altRects = new Rectangle[0];
	public boolean started = false;
	/**
	 * Index into the point arrays of the point reserved by tryAddPoint, or -1 when none is
	 * reserved. indexOfPoint ignores this index, so the active point never blocks a duplicate
	 * check.
	 */
	public int activeIndex = -1;

	/**
	 * Constructor
	 */
	public ClickRegion()
	{
		this.anchorX = -1;
		this.anchorY = -1;
		this.lastX = -1;
		this.lastY = -1;
	}
	 
	/**
	 * Sets click region anchor
	 */
	public void setAnchor(int anchorX, int anchorY, int lastX, int lastY)
	{
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		setLast(lastX, lastY);
	}
	 
	/**
	 * Sets the last coordinates
	 */
	private void setLast(int lastX, int lastY)
	{
		this.lastX = lastX;
		this.lastY = lastY;
	}
	 
	/**
	 * Set the anchor point and mark the region as active
	 */
	public void start(int x, int y, int altX, int altY)
	{
		started = true;
		// started is set before the anchor, but nothing here reads it back, so the order has no
		// effect within this class.
		setAnchor(x, y, altX, altY);
	}

	/**
	 * Adds a point to the region if one is not already active
	 */
	public boolean tryAddPoint(int x, int y, int altX, int altY)
	{
		if (activeIndex == -1)
		{
			// The index is reserved before the insert, and the new point lands exactly at the old
			// length. insertPoint runs without the duplicate check, so a point equal to an
			// existing one is still added.
			activeIndex = pointsX.length;
			return insertPoint(x, y, altX, altY, false);
		}
		else
			return false;
	}
	 
	/**
	 * Adds a point to the region
	 */
	public boolean addPoint(int x, int y, int altX, int altY)
	{
		return insertPoint(x, y, altX, altY, true);
	}

	/**
	 * Returns true if no point of the region is active.
	 */
	public boolean canStart(int x, int y)
	{
		// With the check flag false, checkFree always returns true, so this result depends only on
		// whether a point is already active.
		if (activeIndex == -1)
			return checkFree(x, y, false);
		else
			return false;
	}
	 
	/**
	 * Returns true if no equal rectangle is registered
	 */
	public boolean isNewRect(Rectangle r)
	{
		if (hasRectEqual(r))
			return false;
		else
			return true;
	}

	/**
	 * Returns true if the cell at x,y is free
	 */
	public boolean isFree(int x, int y)
	{
		return checkFree(x, y, true);
	}

	/**
	 * Returns true if the contains has no point at x,y.
	 * The deside-array may be checked also.
	 */
	private boolean checkFree(int x, int y, boolean checkDecissionArray)
	{
		// When the flag is false, neither the points nor the rectangles are consulted.
		if (checkDecissionArray && (indexOfPoint(x, y) != -1 || containsRect(x, y)))
			return false;
		else
			return true;
	}

	/**
	 * Add point to region array
	 */
	private boolean insertPoint(int x, int y, int altX, int altY, boolean checkDecissionArray)
	{
		// A point is rejected if it matches a non-active point or the top-left corner of a
		// registered rectangle.
		if (checkDecissionArray && (indexOfPoint(x, y) != -1 || containsRect(x, y)))
			return false;

		final int newLength = pointsX.length + 1;
		int[] oldX = pointsX, oldY = pointsY;

		pointsX = new int[newLength];
		pointsY = new int[newLength];
		// Each insert copies the whole array, so building n points costs O(n squared) copying.
		System.arraycopy(oldX, 0, pointsX, 0, newLength - 1);
		System.arraycopy(oldY, 0, pointsY, 0, newLength - 1);
		pointsX[newLength - 1] = x;
		pointsY[newLength - 1] = y;

		// The alt pair is appended right after the point so both sets of arrays keep matching
		// indices.
		appendAlt(altX, altY);
		return true;
	}

	/**
	 * Adds an alternative point value
	 */
	private void appendAlt(int x, int y)
	{
		final int newLength = altX.length + 1;

		int[] oldX = altX, oldY = altY;

		altX = new int[newLength];
		altY = new int[newLength];
		System.arraycopy(oldX, 0, altX, 0, newLength - 1);
		System.arraycopy(oldY, 0, altY, 0, newLength - 1);

		altX[newLength - 1] = x;
		altY[newLength - 1] = y;
	}
	 
	/**
	 * Registers a rectangle and its physical/alt coordinates
	 */
	public boolean addRectPair(Rectangle r, Rectangle altR, int altX, int altY)
	{
		// check if identical rectangle exist
		if (hasRectEqual(r))
			return false;

		// add rectangle points as array of points
		addPoint(r.x, r.y, altX, altY);

		// if rectangle has only one cell then return
		if (r.x == r.width && r.y == r.height)
			return true;

		// add rectangle to rectangle arrays
		final int newLength = rects.length + 1;

		// The addPoint result is ignored, so an existing point at r.x,r.y does not stop the
		// rectangle from being stored. Rectangles where x equals width and y equals height are
		// never stored in rects and only leave a point.
		Rectangle[] oldArr = rects;

		rects = new Rectangle[newLength];
		System.arraycopy(oldArr, 0, rects, 0, newLength - 1);
		rects[newLength - 1] = r;

		oldArr = altRects;
		altRects = new Rectangle[newLength];
		System.arraycopy(oldArr, 0, altRects, 0, newLength - 1);
		altRects[newLength - 1] = altR;
		return true;
	}

	/**
	 * Removes the point from the region, and removes every rectangle
	 * starting at that point from the rectangle arrays.
	 */
	public boolean removePoint(int x, int y)
	{
		// try to find point in array
		int index = indexOfPoint(x,  y);

		// return false if not found
		if (index == -1)
			return false;

		// From here on, the point is known to exist, so newLength is at least 0.
		final int newLength = pointsX.length - 1;
		int[] oldX = pointsX, oldY = pointsY;
		int[] oldAltX = altX, oldAltY = altY;

		pointsX = new int[newLength];
		pointsY = new int[newLength];
		altX = new int[newLength];
		altY = new int[newLength];

		// create new point arrays
		System.arraycopy(oldX, 0, pointsX, 0, index);
		// The tail copy moves newLength - index elements. For example, with length 5 and index 1,
		// elements 2 to 4 shift down to 1 to 3.
		System.arraycopy(oldX, index + 1, pointsX, index , newLength - index);
		System.arraycopy(oldY, 0, pointsY, 0, index);
		System.arraycopy(oldY, index + 1, pointsY, index , newLength - index);

		System.arraycopy(oldAltX, 0, altX, 0, index);
		System.arraycopy(oldAltX, index + 1, altX, index , newLength - index);
		System.arraycopy(oldAltY, 0, altY, 0, index);
		System.arraycopy(oldAltY, index + 1, altY, index , newLength - index);

		// A cleared active slot frees tryAddPoint for a new point. Later indices shift down by one
		// so activeIndex keeps naming the same point.
		if (activeIndex == index)
			activeIndex = -1;

		if (activeIndex > index)
			activeIndex -= 1;

		// remove possibly associated rectangles
		int rectsLength = rects.length;

		// The loop walks backwards, so removing entry i only shifts entries that have already been
		// visited. Every rectangle whose corner equals x,y is removed, not just the first one.
		for (int i = rectsLength - 1; i >= 0; i--)
		{
			if (x == rects[i].x && y == rects[i].y)
			{
				Rectangle[] oldRects = rects, oldRects2 = altRects;

				rects = new Rectangle[rectsLength - 1];
				altRects = new Rectangle[rectsLength - 1];

				System.arraycopy( oldRects, 0, rects, 0, i);
				System.arraycopy( oldRects2, 0, altRects, 0, i);

				System.arraycopy(oldRects, i + 1, rects, i, rectsLength - i - 1);
				System.arraycopy(oldRects2, i + 1, altRects, i, rectsLength - i - 1);

				// rectsLength tracks the current array length after each removal, so the next copy
				// uses the shrunken size.
				rectsLength--;
			}
		}
		return true;
	}

	/**
	 * Returns true if a rectangle starts at x,y
	 */
	private boolean containsRect(int x, int y)
	{
		final int len = rects.length;

		for (int i = 0; i < len; i++)
		{
			if (x == rects[i].x && y == rects[i].y)
				return true;
		}
		return false;
	}

	/**
	 * Returns the index of the point x,y, skipping the active point, or -1
	 */
	private int indexOfPoint(int x, int y)
	{
		// The search runs from the newest point and returns the highest matching index.
		for (int i = pointsX.length - 1; i >= 0; i--)
		{
			if (i != activeIndex && x == pointsX[i] && y == pointsY[i])
				return i;
		}
		return -1;
	}

	/**
	 * Returns true if an equal rectangle is registered
	 */
	private boolean hasRectEqual(Rectangle r)
	{
		final int len = rects.length;

		for (int i = 0; i < len; i++)
		{
			// Equality compares all four fields, so rectangles with the same corner but a
			// different size count as distinct.
			if (r.x == rects[i].x && r.y == rects[i].y && r.width == rects[i].width && r.height == rects[i].height)
				return true;
		}
		return false;
	}

	/**
	 * Returns anchor x coordinate  
	 */
	public int getAnchorX()
	{
		return this.anchorX;
	}
	 
	/**
	 * Returns anchor y coordinate
	 */
	public int getAnchorY()
	{
		return this.anchorY;
	}

	/**
	 * Returns regions candidate point array-x  
	 */	
	public int[] getPointsX()
	{
		// These getters return the live arrays, not copies. Writing into them changes this region
		// directly.
		return pointsX;
	}

	/**
	 * Returns regions candidate point array-y 
	 */	
	public int[] getPointsY()
	{
		return pointsY;
	}
	 
	/**
	 * Returns the region array  
	 */
	public Rectangle[] getRects()
	{
		// The rects array is replaced on every add or remove, so a reference held by a caller
		// stops tracking later changes.
		return rects;
	}
}
