/*
 * Groups a layer's arc shapes with its position, visibility and min, max and total values.
 */
package chart.render;

public class ChartLayer {

	protected float x,y;
	protected boolean visible;
	protected ArcShape[] items;
	protected double minValue,maxValue,total;

	public ChartLayer(){

	}

	public ArcShape[] getItems(){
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
	 * Clears each arc and nulls its slot, then drops the array, so countItems() returns 0
	 * afterwards.
	 */
	public void clear(){
		if(this.items!=null){
			int width = this.items.length;
			for(int i=0;i<width;i++){
				this.items[i].clear();
				this.items[i] = null;
			}
			this.items = null;
		}
	}

}
