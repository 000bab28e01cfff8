package app.pool;

/**
 * Contract for objects kept in an ObjectPool, which records each item's segment and slot.
 */
public interface Poolable {
	
	Object create();
	
	void reset();
	
	void setInUse(boolean inUse);
	
	Segment getSegment();
	
	void setSegment(Segment segment);
	
	int getSlot();
	
	void setSlot(int slot);
	
}
