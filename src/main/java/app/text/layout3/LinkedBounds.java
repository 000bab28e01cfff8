/*
 * Bounds that can be linked into a chain through next and that carry an order and an index, which
 * is -1 until set.
 */
package app.text.layout3;

import app.geom.render.Bounds;

public class LinkedBounds extends Bounds {
	
	public LinkedBounds next;

	public int order;
	
	public int index = -1;
	
	public LinkedBounds(){
		super();
	}
	
	public LinkedBounds(float x, float y, float w, float h){
		super(x, y, w, h);
	}

	/**
	 * Drops only the link to the next bounds; super.reset() is not called.
	 */
	@Override
	public void reset() {
		this.next = null;
	}
	
	public LinkedBounds chain() {
		if (true) {
			this.next = new LinkedBounds();
			this.next = this.next.chain();
		}
		return this;
	}
	
	public void clearLinks() {
		if (this.next != null) {
			this.next.clearLinks();
		}
	}
	
}
