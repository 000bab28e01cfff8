/*
 * Lends Poolable items from a chain of Segments, each keeping a linked free list of slot numbers.
 * An item is made by copying the caller's prototype the first time its slot is used, and then it
 * stays in that slot. Each item is tagged with its segment and slot so giveBack can push the slot
 * back onto that segment's free list. borrow and giveBack are synchronized; clear and trim are
 * not.
 */
package app.pool;

public class ObjectPool {
	
	Segment head = null;
	private int firstSize;
	private int growSize;
	
	public ObjectPool() {
		this(512, 256);
	}
	
	public ObjectPool(int firstSize, int growSize) {
		this.firstSize = firstSize;
		this.growSize = growSize;
	}
	
	public void clear() {
		Segment seg = head;
		Segment next;
		
		while (seg != null) {
			next = seg;
			seg = seg.next;
			next.clear();
		}
		
		head = null;
	}
	
	public void trim(int numItems) {
		Segment seg = head;
		int slot;
		int count;
		Segment next;
		
		while (seg != null) {
			numItems -= seg.capacity - seg.freeCount;
			// Walks each segment's free list, keeping up to numItems idle items beyond those in
			// use and nulling the rest. With 5 in use, numItems 10 and 20 idle items, 5 idle ones
			// survive.
			for (count = seg.freeCount, slot = seg.freeHead; count > 0; --count) {
				if (seg.items[slot] != null) {
					if (numItems > 0) {
						--numItems;
					} else {
						seg.items[slot] = null;
					}
				}
				slot = seg.links[slot];
			}
			seg = seg.next;
		}
		
		seg = ((head != null) ? head.next : null);
		
		while (seg != null) {
			if (seg.freeCount == seg.capacity) {
				head.next = seg.next;
				next = seg;
				seg = seg.next;
				next.clear();
			} else {
				seg = seg.next;
			}
		}
	}
	
	private Object createItem(Poolable poolable, Segment seg, int slot) {
		poolable = (Poolable) poolable.copy();
		poolable.setSegment(seg);
		poolable.setSlot(slot);
		return poolable;
	}
	
	public synchronized Object borrow(Poolable poolable) {
		Segment seg;
		if (this.head == null) {
			this.head = new Segment(this.firstSize);
			this.head.items[0] = createItem(poolable, this.head, 0);
			((Poolable)this.head.items[0]).setInUse(false);
			return ((Poolable) this.head.items[0]);
		} else {
			seg = this.head;
			while ((seg != null) && (seg.freeCount == 0)) {
				seg = seg.next;
			}
			if (seg != null) {
				// A slot that was never filled, or was emptied by trim, gets a fresh copy of the
				// prototype.
				if (seg.items[seg.freeHead] == null) {
					seg.items[seg.freeHead] = createItem(poolable, seg, seg.freeHead);
				}
				poolable = (Poolable) seg.items[seg.freeHead];
				seg.freeHead = seg.links[seg.freeHead];
				--seg.freeCount;
				poolable.setInUse(false);
				return poolable;
			} else if (this.growSize == 0){
				return null;
			} else {
				seg = new Segment(this.growSize);
				seg.next = this.head.next;
				this.head.next = seg;
				seg.items[0] = createItem(poolable, seg, 0);
				((Poolable) seg.items[0]).setInUse(false);
				return ((Poolable)seg.items[0]);
			}
		}
	}
	
	public synchronized void giveBack(Poolable poolable) {
		if (poolable == null) {
			return;
		}
		Segment seg = this.head;
		Segment prevSeg = null;
		Segment srcSeg = poolable.getSegment();
		while (seg != srcSeg) {
			prevSeg = seg;
			seg = seg.next;
		}
		if (seg == srcSeg) {
			++seg.freeCount;
			seg.links[poolable.getSlot()] = seg.freeHead;
			seg.freeHead = poolable.getSlot();
			// A non-head segment whose slots are all free is dropped; otherwise it moves right
			// behind head so borrow finds it early.
			if ((prevSeg != null) && (seg.freeCount == seg.capacity)) {
				prevSeg.next = seg.next;
				seg.clear();
			} else if (prevSeg != null) { 
				prevSeg.next = seg.next;
				seg.next = this.head.next;
				this.head.next = seg;
			}
		}
	}
}
