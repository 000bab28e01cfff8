package app.pool;

/**
 * Contract for objects kept in an ObjectPool, which records each item's segment and slot.
 */
public interface Poolable {
	
	/** A new item of the same kind (the pool makes its items with it). */
	Object copy();
	
	void reset();
	
	void setInUse(boolean inUse);
	
	Segment getSegment();
	
	void setSegment(Segment segment);
	
	int getSlot();
	
	void setSlot(int slot);
	
}
