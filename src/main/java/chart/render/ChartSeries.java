/*
 * Describes one series in the render tree: a position, an optional parent series, its slice items
 * plus a separately held last item, growable left and right item lists, item size, row, column and
 * level, two side lines, visibility, a value and a threshold that defaults to 80. Side items are
 * appended one at a time and counted, and clear() tears everything down.
 */
package chart.render;

import java.awt.geom.Line2D;

public class ChartSeries {

	protected float x,y;

	protected ChartSeries parent;

	protected SliceData[] items;
	protected SliceData lastItem;
	protected SliceData[] leftItems;
	protected SliceData[] rightItems;

	protected float itemWidth,itemHeight;
	protected int rowIndex,columnIndex,level;

	protected Line2D leftLine;
	protected Line2D rightLine;

	protected boolean visible;
	protected double value;
	protected double threshold = 80;

	public ChartSeries(){
	}

	public SliceData[] getItems(){
		return this.items;
	}

	public int countItems(){
		int count = 0;
		if(this.items!=null){
			count = this.items.length;
		}
		return count;
	}

	/**
	 * Reallocates to length+1 and copies on every call, so the new item is always last and
	 * insertion order is kept.
	 */
	public void addLeftItem(SliceData item){
		if(this.leftItems==null){
			this.leftItems = new SliceData[1];
		}else{
			SliceData[] items = new SliceData[leftItems.length+1];
			System.arraycopy(leftItems,0,items,0,leftItems.length);
			leftItems = items;
		}
		leftItems[leftItems.length-1] = item;
	}

	public void addRightItem(SliceData item){
		if(this.rightItems==null){
			this.rightItems = new SliceData[1];
		}else{
			SliceData[] items = new SliceData[rightItems.length+1];
			System.arraycopy(rightItems,0,items,0,rightItems.length);
			rightItems = items;
		}
		rightItems[rightItems.length-1] = item;
	}

	/**
	 * Yields 0 when nothing was added; otherwise the current array length.
	 */
	public int countLeftItems(){
		int count = 0;
		if(this.leftItems!=null){
			if(this.leftItems.length>0){
				count = this.leftItems.length;
			}
		}
		return count;
	}

	public int countRightItems(){
		int count = 0;
		if(this.rightItems!=null){
			if(this.rightItems.length>0){
				count = this.rightItems.length;
			}
		}
		return count;
	}

	/**
	 * Calls clear() on every slice, lastItem included, before dropping the reference, and detaches
	 * the parent; each slot must be non-null, or the unchecked clear() calls throw.
	 */
	public void clear(){
		this.parent = null;
		if(this.items!=null){
			int width = this.items.length;
			for(int i=0;i<width;i++){
				this.items[i].clear();
				this.items[i] = null;
			}
			this.items = null;
		}
		if(this.lastItem!=null){
			this.lastItem.clear();
			this.lastItem = null;
		}
		if(this.leftItems!=null){
			int width = this.leftItems.length;
			for(int i=0;i<width;i++){
				this.leftItems[i].clear();
				this.leftItems[i] = null;
			}
		}
		if(this.rightItems!=null){
			int width = this.rightItems.length;
			for(int i=0;i<width;i++){
				this.rightItems[i].clear();
				this.rightItems[i] = null;
			}
			this.rightItems = null;
		}
		this.leftLine = null;
		this.rightLine = null;
	}

}
