/*
 * Records a changed area for listeners: a row, a rectangle grown by union, an anchor and a long
 * bit mask of flags, with reset zeroing all of them between uses. The flag mask doubles as the
 * empty marker: while it is 0, setRegion and extendBounds overwrite the rectangle instead of
 * widening it.
 */
package emo.interfaces.spreadsheet;

import java.util.EventObject;

public class ChangeRegionEvent extends EventObject {
	private int row;
	private int minX;
	private int minY;
	private int maxX;
	private int maxY;
	private int anchor;
	private long flags;

	public ChangeRegionEvent(Object object) {
		super(object);
	}

	public void reset() {
		// The chain assigns 0L to flags, then its int cast 0 to every other field, so the
		// rectangle counts as empty again.
		this.row = (this.minX = this.minY = this.maxX = this.maxY = this.anchor = (int) (this.flags = 0L));
	}

	public void addFlags(long paramLong) {
		this.flags |= paramLong;
	}

	public void setCell(int paramInt1, int paramInt2, long paramLong) {
		this.anchor = paramInt2;
		setRow(paramInt1, paramLong);
	}

	public void setRow(int paramInt, long paramLong) {
		this.row = paramInt;
		this.flags |= paramLong;
	}

	/**
	 * Passes the point (x, y) as both corners, so it seeds the box while the mask is 0 and
	 * otherwise stretches the box to take in the point.
	 */
	public void extendBounds(int paramInt1, int paramInt2, int paramInt3, long paramLong) {
		setRegion(paramInt1, paramInt2, paramInt3, paramInt2, paramInt3, paramLong);
	}

	/**
	 * Example: on a reset event, setRegion(r, 2, 3, 5, 6, 1) stores the box (2, 3)-(5, 6), and
	 * then extendBounds(r, 1, 8, 1) widens it to (1, 3)-(5, 8). Passing 0 flags, or clearing every
	 * set bit, leaves the mask 0, so the next call replaces the box.
	 */
	public void setRegion(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, long paramLong) {
		if (this.flags == 0L) {
			this.maxY = paramInt5;
			this.maxX = paramInt4;
			this.minY = paramInt3;
			this.minX = paramInt2;
		} else {
			this.minX = Math.min(paramInt2, this.minX);
			this.minY = Math.min(paramInt3, this.minY);
			this.maxX = Math.max(paramInt4, this.maxX);
			this.maxY = Math.max(paramInt5, this.maxY);
		}
		setRow(paramInt1, paramLong);
	}

	public void setRowClearFlags(int paramInt, long paramLong) {
		this.row = paramInt;
		this.flags &= ~paramLong;
	}

	public void clearFlags(long paramLong) {
		this.flags &= ~paramLong;
	}

	public long getFlags() {
		return this.flags;
	}

	public int getMinX() {
		return this.minX;
	}

	public int getMinY() {
		return this.minY;
	}

	public int getRow() {
		return this.row;
	}

	public void setAnchor(int paramInt) {
		this.anchor = paramInt;
	}

	public int getAnchor() {
		return this.anchor;
	}
}
