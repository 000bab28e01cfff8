/*
 * Recycles arrays of one component type with lengths from minLength to maxLength, keeping one
 * Segment chain per length. giveBack pushes an array onto its length's chain and borrow pops the
 * latest one. borrow makes a new array when none is stored or the length is out of range, and the
 * bucket table is built on first in-range use.
 */
package app.pool;

import java.lang.reflect.Array;

public class ArrayPool {
	
	private static final int DEFAULT_LIMIT = 20;
	private int minLength;
	private int maxLength;
	private Class componentType;
	/**
	 * Slot "length minus minLength" holds that length's Segment chain: length 5 with minLength 2
	 * uses slot 3.
	 */
	private Object[] buckets;
	private int perBucket;
	
	public ArrayPool(int maxLength, Class componentType) {
		this(0, maxLength, componentType);
	}
	
	public ArrayPool(int minLength, int maxLength, Class componentType) {
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.componentType = componentType;
		this.perBucket = DEFAULT_LIMIT;
	}
	
	/**
	 * A changed limit drops every pooled array.
	 */
	public synchronized void setPerBucket(int perBucket) {
		if (this.perBucket != perBucket) {
			this.perBucket = perBucket;
			if (this.buckets != null) {
				for (int i = 0, length = this.buckets.length; i < length; ++i) {
					this.buckets[i] = null;
				}
			}
		}
	}
	
	public synchronized Object borrow(int length) {
		if ((length < this.minLength) || (length > this.maxLength)) {
			return Array.newInstance(this.componentType, length);
		}
		if (this.buckets == null) {
			this.buckets = new Object[this.maxLength - this.minLength + 1];
		}
		int index = length - this.minLength;
		if (this.buckets[index] == null) {
			return Array.newInstance(this.componentType, length);
		}
		Object obj;
		Segment seg = (Segment) this.buckets[index];
		// Here freeCount counts empty slots and arrays fill slots from 0 upward, so this skips
		// segments that hold none.
		while ((seg != null) && (seg.freeCount == seg.capacity)) {
			seg = seg.next;
		}
		if (seg != null) {
			// Pops the top: capacity 20 with freeCount 18 means slots 0 and 1 are filled, so slot
			// 1 is taken.
			index = seg.capacity - seg.freeCount - 1;
			obj = seg.items[index];
			seg.items[index] = null;
			++seg.freeCount;
			return obj;
		}
		return Array.newInstance(this.componentType, length);
	}
	
	public synchronized void giveBack(Object obj) {
		if (obj == null) {
			return;
		}
		Class cClass = obj.getClass();
		// Component types are compared by identity.
		if ((!cClass.isArray()) || (cClass.getComponentType() != this.componentType)) {
			return;
		}
		int length = Array.getLength(obj);
		if ((length < this.minLength) || (length > this.maxLength)) {
			return;
		}
		if (this.buckets == null) {
			this.buckets = new Object[this.maxLength - this.minLength + 1];
		}
		int index = length - this.minLength;
		if (this.buckets[index] == null) {
			Segment seg = new Segment();
			seg.capacity = this.perBucket;
			seg.freeCount = this.perBucket;
			seg.items = new Object[this.perBucket];
			this.buckets[index] = seg;
		}
		Segment old = (Segment) this.buckets[index];
		Segment seg = old;
		while ((seg != null) && (seg.freeCount == 0)) {
			seg = seg.next;
		}
		if (seg != null) {
			seg.items[seg.capacity - seg.freeCount] = obj;
			--seg.freeCount;
		} else {
			// Every segment is full, so a new one goes in front of the chain holding the array in
			// slot 0.
			seg = new Segment();
			seg.capacity = this.perBucket;
			seg.freeCount = this.perBucket - 1;
			seg.items = new Object[this.perBucket];
			seg.items[0] = obj;
			seg.next = old;
			this.buckets[index] = seg;
		}
	}
	
	/**
	 * Keeps the first numItems arrays along the chain and cuts the rest. With stored counts 20, 5,
	 * 20 and numItems 22, the first segment keeps all 20 and the second keeps 2 of its 5. The
	 * third segment is unlinked and cleared.
	 */
	private synchronized void discardFrom (Segment first, int numItems) {
		Segment seg = first;
		Segment prev;
		Segment next;
		while (seg != null) {
			int used = seg.capacity - seg.freeCount;
			if (used < numItems) {
				numItems -= used;
			} else if (used == numItems) {
				next = seg.next;
				seg.next = null;
				while (next != null) {
					prev = next.next;
					next.clear();
					next = prev;
				}
			} else {
				for (int i = numItems; i < used; ++i) {
					seg.items[i] = null;
				}
				seg.freeCount = seg.capacity - numItems;
				next = seg.next;
				seg.next = null;
				while (next != null) {
					prev = next.next;
					next.clear();
					next = prev;
				}
			}
			seg = seg.next; 
		}
		
		// Then unlinks the empty segments after the first; the first stays even when empty.
		next = ((first != null) ? first.next : null);
		prev = first;
		
		while (next != null) {
			if (next.freeCount == next.capacity) {
				prev.next = next.next;
				seg = next;
				next = next.next;
				seg.clear();
			} else {
				prev = next;
				next = next.next;
			}
		}
	}
	
	public synchronized void trim(int numItems) {
		if (this.buckets == null) {
			return;
		}
		for (int i = 0, length = this.buckets.length; i < length; ++i) {
			Segment seg = (Segment) this.buckets[i];
			if (seg != null) {
				discardFrom(seg, numItems);
			}
		}
	}
	
	public void dispose() {
		this.componentType = null;
		this.buckets = null;
	}

}
