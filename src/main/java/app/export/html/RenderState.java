/*
 * Holds reusable rendering state: two attribute sets, two item vectors, an index, a count, an
 * active flag and two int buffers. Calling reset returns every part to its starting values while
 * keeping the same objects. Calling release drops the references altogether.
 */
package app.export.html;

import java.util.Vector;

import app.attrs.AttributeSet2;
import app.format2.IntList;
import tools.core.model.values.DefaultValues;

public class RenderState {
	public AttributeSet2 primaryStyle;
	public boolean active;
	public AttributeSet2 secondaryStyle;
	public Vector items;
	public Vector pendingItems;
	public int index;
	public int count;
	public IntList bufferA;
	public IntList bufferB;
	
	public RenderState() {
		primaryStyle = new AttributeSet2(DefaultValues.DEFAULT);
		secondaryStyle = new AttributeSet2(DefaultValues.DEFAULT);
		items = new Vector();
		pendingItems = new Vector();
		bufferA = new IntList();
		bufferB = new IntList();
	}
	
	/**
	 * Reuses the existing objects, so every field must be non-null. Calling reset after release
	 * therefore fails at the first dereference.
	 */
	public void reset() {
		primaryStyle.reset(DefaultValues.DEFAULT);
		secondaryStyle.reset(DefaultValues.DEFAULT);
		items.clear();
		pendingItems.clear();
		index = 0; 
		active = false; 
		count = 0; 
		bufferA.clear();
		bufferB.clear();
	}
	
	/**
	 * Sets the object fields to null but leaves index, count and active as they were. After
	 * release, neither reset nor any field access is usable.
	 */
	public void release() {
		primaryStyle = null;
		secondaryStyle = null;
		if(items != null) { items.clear(); items = null; }
		if(pendingItems != null) { pendingItems.clear(); pendingItems = null; }
		if(bufferA != null) { bufferA.clear(); bufferA = null; }
		if(bufferB != null) { bufferB.clear(); bufferB = null; }
	}
}
