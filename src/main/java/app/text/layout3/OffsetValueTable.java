/*
 * Holds two parallel arrays that map integer offsets to float values; only the first count entries
 * are valid. setValues fills the table, getValueAt finds the value stored at an exact offset, and
 * shiftOffsets moves every offset by the same amount. Instances come from a static pool through
 * obtain and go back to it through recycle.
 */
package app.text.layout3;

import app.pool.ObjectPool;
import app.pool.Poolable;
import app.pool.Segment;

public class OffsetValueTable implements Poolable {
	private int[] offsets;
	private float[] values;
	private short count;
	private Segment owner;
	private int index;
	private boolean dirty = true;
	
	protected static ObjectPool pool = new ObjectPool(512, 256);
	private static Poolable sharedInstance;
	
	public OffsetValueTable() {
		allocate();
	}
	
	public void allocate() {
		offsets = new int[5];
		values = new float[5];
	}
	
	@Override
	public Object copy() {
		OffsetValueTable paraTable = new OffsetValueTable();
		copyTo(paraTable);
		return paraTable;
	}
	
	protected void copyTo(OffsetValueTable offsetsTable) {
		// The target's arrays are replaced only when count exceeds the 5 slots that allocate()
		// gives, so both arraycopy calls stay in bounds.
		if(count > 5) {
			offsetsTable.offsets = new int[count];
			offsetsTable.values = new float[count];
		}
		System.arraycopy(this.offsets, 0, offsetsTable.offsets, 0, count); 
		System.arraycopy(this.values, 0, offsetsTable.values, 0, count); 
	}
	
	public void recycle() {
		// The table goes back to the pool only while dirty is false, as set through
		// setInUse(false); resetting dirty to true makes a repeated recycle do nothing.
		if (!dirty) {
			pool.giveBack(this);
			dirty = true;
		}
	}

	@Override
	public void setInUse(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public Segment getSegment() {
		return owner;
	}

	@Override
	public void setSegment(Segment obj) {
		this.owner = obj;
	}

	@Override
	public int getSlot() {
		return index;
	}

	@Override
	public void setSlot(int value) {
		index = value;
	}
	
	public void setValues(int[] offsets, float[] values, short count) {
		// The arrays only grow and never shrink, and both source arrays must hold at least count
		// entries or arraycopy throws.
		if(count > this.offsets.length) {
			this.offsets = new int[count];
			this.values = new float[count];
		}
		System.arraycopy(offsets, 0, this.offsets, 0, count); 
		System.arraycopy(values, 0, this.values, 0, count); 
		this.count = count;
	}
	
	public float getValueAt(long offset) {
		float value = 0;
		int start = 0;
		int end = count - 1;
		
		// The halving search runs only when count exceeds 21 and relies on offsets being sorted
		// ascending, with a trailing zero offset left out; a miss or an out-of-range offset
		// returns 0.
		if(end > 20) {  //2分法查找
			int p = (start + end)/2;
			if(count > 1 && offsets[end] == 0) {  //校正最后一个节点
				end--;
			}
			
			while(start <= end) {
				if(start == end) {
					if(offset == offsets[start]) {
						value = values[start];
					}
					break;
				}
				if(offset < offsets[start] || offset > offsets[end] ) {
					break;
				}
				
				if(offset == offsets[start]) {
					value = values[start];
					break;
				}
				if(offset == offsets[end]) {
					value = values[end];
					break;
				}
				if(offset == offsets[p]) {
					value = values[p];
					break;
				}
				
				if(offset < offsets[p]) {
					end = p;
				}else {
					start = p;
				}
				// Both ends move inward on each pass because start, end and p have already been
				// compared against the offset.
				start += 1;
				end -= 1;
				p = (start + end)/2;
			}
		}else {
			for(int i = start; i < count; i++) {
				if(offsets[i] == offset) {
					value = values[i];
					break;
				}
			}
		}
		
		return value;
	}
	
	@Override
	public void reset() {
		clear();
	}

	public void clear() {
		for(int i = 0; i < count; i++) {
			offsets[i] = 0;
			values[i] = 0;
		}
		count = 0;
	}
	
	public void shiftOffsets(long si) {
		for(int i = 0; i < count; i++) {
			// The compound assignment narrows the long sum back to int, so a shift beyond the int
			// range wraps.
			offsets[i] += si;
		}
	}
	
	public void release() {
		this.offsets = null;
		this.values = null;
		// The owner segment must have been set before this call, since it is cleared before being
		// dropped.
		this.owner.clear();
		this.owner = null;
	}
	
	@Override
	public String toString() {
		String v = count+"个 [";
		for(int i = 0; i < count; i++) {
			v += "offset="+offsets[i]+" value="+values[i];
			if(i != count -1) {
				v += "，";
			}
		}
		v += "]";
		return v;
	}
	
	public static OffsetValueTable obtain() {
		if (sharedInstance == null) {
			sharedInstance = new OffsetValueTable();
		}
		
		OffsetValueTable kit = (OffsetValueTable) pool.borrow(sharedInstance);
		
		return kit;
	}

	public float[] getValues() {
		return values;
	}

	public int[] getOffsets() {
		return offsets;
	}
}
