/*
 * Pairs an int array of cells with a FilterColumn condition.
 */
package app.filter.ui;

import app.sheet.filter2.FilterColumn;

public class RangeBinding
{
	public RangeBinding()
	{
		
	}
	
	public RangeBinding(int[] cells, FilterColumn condition)
	{
		this.cells = cells;
		this.condition = condition;
	}
	
	public int[] getCells() {
		return cells;
	}

	public void setCells(int[] cells) {
		this.cells = cells;
	}
	public FilterColumn getCondition() {
		return condition;
	}

	public void setCondition(FilterColumn condition) {
		this.condition = condition;
	}
	private int[] cells;
	private FilterColumn condition;
	
	/**
	 * The duplicate gets its own clone of the cells array and takes originalCondition instead of
	 * this condition. cells must be set first, since the no-arg constructor leaves it null.
	 */
	public RangeBinding duplicate(FilterColumn originalCondition)
	{
		RangeBinding dup = new RangeBinding();
		dup.condition = originalCondition;
		dup.cells = cells.clone();
		return dup;
	}
}
