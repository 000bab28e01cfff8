/*
 * Holds a range and key for one entry of a ColumnFilterList and routes removal back to that list.
 */
package app.sheet.selection2;

import emo.interfaces.ss.ma.CellRange;
import emo.interfaces.ss.ma.FilterColumnItem;

public class FilterItem implements FilterColumnItem
{
	private CellRange range;
	private long key;
	private long first;
	private long last;
	private ColumnFilterList owner;
	
	public FilterItem(CellRange range, ColumnFilterList owner) {
		this.range = range;
		this.owner = owner;
	}

	@Override
	public long getSpan() {
		// Always reports a span of 1.
		return 1;
	}
	
	@Override
	public CellRange getRange()
	{
		return range;
	}
	
	@Override
	public void setRange(CellRange range)
	{
		this.range = range;
	}
	
	@Override
	public void setKey(long key)
	{
		this.key = key;
	}
	
	@Override
	public long getKey()
	{
		return key;
	}

	@Override
	public void remove()
	{
		owner.removeColumnFilter(this);
	}
	
	@Override
	public void setBounds(long column, long length)
	{
		// Stores both values, then asks the owner to remove the filter at the list index given by
		// length, cast to int. An index outside the list returns false and removes nothing.
		first = column;
		last = length;
		owner.removeColumnFilterAt((int)last);
	}
}
