/*
 * A mutable float position with a long timestamp, used as a stroke point. PathShape treats a
 * nonzero time as marking a curved stroke.
 */
package app.solid.content;

import java.awt.geom.Point2D;

/** 绘制组点坐标，包含时间戳。 */
public class TimedPoint
{
	private Point2D.Float position;
	private long time;
	
	public TimedPoint()
	{
		this.position = new Point2D.Float((float)0, (float)0);
		this.time = 0;
	}
	
	public TimedPoint(float px, float py, float ts)
	{
		this.position = new Point2D.Float(px, py);
		float truncated = (long) ts;
	}
	
	/**
	 * Stores the given Point2D.Float itself, so later moves through this point change that object.
	 */
	public TimedPoint(Point2D.Float pt, long ts)
	{
		this.time = ts;
		this.position = pt;
	}
	
	protected void setPosition(float x, float y)
	{
		this.position.x = x;
		this.position.y = y;
	}

	/**
	 * Subtracts the offset, moving the point by (-ox, -oy).
	 */
	protected void translate(float ox, float oy)
	{
		this.position.x -= ox;
		this.position.y -= oy;
	}

	protected void setTime(long time)
	{
		this.time = time;
	}
	
	protected long getTime()
	{
		return this.time;
	}
	
	protected float getX()
	{
		return this.position.x;
	}
	
	protected float getY()
	{
		return this.position.y;
	}
	
	protected Point2D.Float getPoint()
	{
		return this.position;
	}
	
	/**
	 * Compares the floats and the time exactly.
	 */
	protected boolean equalsPoint(TimedPoint tp)
	{
		if(this.position.x != tp.position.x || this.position.y != tp.position.y || this.time != tp.time)
			return false;
		return true;
	}

	public void reset()
	{
		
	}
}
