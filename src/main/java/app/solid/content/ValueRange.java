/*
 * One bounded value range with a unit code and a scale factor, used as a RangeTable entry.
 */
package app.solid.content;

public class ValueRange
{
	protected long start;
	protected long end;
	protected float scale;
	protected byte unit;
	
	public ValueRange()
	{
	}
	
	public ValueRange(long start, long end, byte unit, float factor)
	{
		this.start = start;
		this.end = end;
		this.scale = factor;
		this.unit = unit;
	}
	
	/**
	 * True only when all four fields are equal.
	 */
	boolean matches(ValueRange vr)
	{
		if (this.start != vr.start || this.end != vr.end || this.unit != vr.unit || this.scale != vr.scale)
			return false;
		return true;
	}
}
