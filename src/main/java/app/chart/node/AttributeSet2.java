/*
 * Contract for sets of short type/value attributes that can be read, changed, copied, merged,
 * compared, iterated and written into an AttrTable.
 */
package app.chart.node;

import emo.doors.AttrTable;

public interface AttributeSet2
{
	/**
	 * 标记attribute set 可以更改
	 */
	public AttributeSet2 toMutable();

	/**
	 * 复制
	 */
	public AttributeSet2 copy();

	public short getValue(short type);

	public AttributeSet2 setValue(short type, short val);

	public AttributeSet2 merge(AttributeSet2 a);

	public StateHolder iterator();

	public boolean conflictsWith(AttributeSet2 a);

	public int write(AttrTable manager);
}
