/*
 * Fixed block of slots shared by both pools. The sized constructor threads slots 1 to capacity
 * minus one into a free list, leaving slot 0 for the caller.
 */
package app.pool;

public class Segment {
	
	int capacity;
	int freeCount;
	int freeHead;
	Segment next;
	Object[] items;
	int[] links;
	
	public Segment(int capacity) {
		this.capacity = capacity;
		this.freeCount = capacity - 1;
		this.freeHead = 1;
		this.next = null;
		this.items = new Object[capacity];
		this.links = new int[capacity];
		for (int i = 1; i < capacity; ++i) {
			this.links[i - 1] = i;
		}
	}
	
	public Segment() {
		return;
	}
	
	public void clear() {
		this.items = null;
		this.links = null;
		this.next = null;
	}
}
