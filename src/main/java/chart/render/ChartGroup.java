/*
 * Holds one chart group's layout: an optional header and footer, growable lists of left and right
 * shapes, value bounds, grid position and two boundary lines. Shapes are appended one at a time
 * and counted per side, and clear() calls clear() on every held shape before dropping it and
 * detaches the owner.
 */
package chart.render;

import java.awt.geom.Line2D;

public class ChartGroup {

	protected LinePlotElement owner;
	protected ShapeBase header;

	protected ShapeBase[] leftElements;
	protected ShapeBase[] rightElements;
	protected ShapeBase footer;

	protected float minValue, maxValue;

	protected int index, columns, rows;

	protected Line2D topLine;
	protected Line2D bottomLine;

	/**
	 * Grows the array by exactly one slot per call and copies the old contents, so n additions
	 * cost O(n²) copies; the new element always lands at the last index, which keeps insertion
	 * order.
	 */
	public void addLeftElement(ShapeBase element){
		if(this.leftElements==null){
			this.leftElements = new ShapeBase[1];
		}else{
			ShapeBase[] items = new ShapeBase[leftElements.length+1];
			System.arraycopy(leftElements,0,items,0,leftElements.length);
			leftElements = items;
		}
		leftElements[leftElements.length-1] = element;
	}

	public void addRightElement(ShapeBase element){
		if(this.rightElements==null){
			this.rightElements = new ShapeBase[1];
		}else{
			ShapeBase[] items = new ShapeBase[rightElements.length+1];
			System.arraycopy(rightElements,0,items,0,rightElements.length);
			rightElements = items;
		}
		rightElements[rightElements.length-1] = element;
	}

	/**
	 * Returns 0 both when nothing was ever added and when the array is empty.
	 */
	public int countLeftElements(){
		int count = 0;
		if(this.leftElements!=null){
			if(this.leftElements.length>0){
				count = this.leftElements.length;
			}
		}
		return count;
	}

	public int countRightElements(){
		int count = 0;
		if(this.rightElements!=null){
			if(this.rightElements.length>0){
				count = this.rightElements.length;
			}
		}
		return count;
	}

	/**
	 * Every stored element must be non-null, since clear() is called on it without a check;
	 * afterwards header, footer, both lines and the owner are null.
	 */
	public void clear() {
		this.owner = null;
		if(this.header!=null){
			this.header.clear();
			this.header = null;
		}
		if(this.leftElements!=null){
			int width = this.leftElements.length;
			for(int i=0;i<width;i++){
				this.leftElements[i].clear();
				this.leftElements[i] = null;
			}
		}
		if(this.rightElements!=null){
			int width = this.rightElements.length;
			for(int i=0;i<width;i++){
				this.rightElements[i].clear();
				this.rightElements[i] = null;
			}
			this.rightElements = null;
		}
		if(this.footer!=null){
			this.footer.clear();
			this.footer = null;
		}
		this.topLine = null;
		this.bottomLine = null;
	}
}
