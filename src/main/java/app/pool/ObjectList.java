/*
 * Growable Object array used as the base of LruCache, tracking used slots in size and unused ones
 * in spare. It mirrors IntList but does not grow for positions past capacity.
 */
package app.pool;

public class ObjectList {
	
	Object[] data;
	int spare;
	int size;
	
	public ObjectList(int initialSize) {
		this.data = new Object[initialSize];
		this.spare = initialSize;
		this.size = 0;
	}
	
	void grow(int newSize) {
		Object[] newData = new Object[newSize];
		int capacity = this.spare + this.size; 
		if (newSize < capacity) {
			capacity = newSize;
		}
		System.arraycopy(this.data, 0, newData, 0, capacity);
		this.data = newData;
		this.spare = newSize - this.size;
	}
	
	void insert(Object value, int pos) {
		if (this.spare < 1) {
			// Doubles as in IntList: a full list of size 3 grows to 6.
			grow(this.size + ((this.size > 1) ? this.size : 1));
		}
		if ((this.data != null) && (pos < this.size)) {
			System.arraycopy(this.data, pos, this.data, pos + 1, this.size - pos);
		}
		this.data[pos] = value;
		++this.size;
		--this.spare;
	}
	
	void set(Object value, int pos) {
		if (pos < this.size) {
			this.data[pos] = value;
		}
	}
	
	void removeAt(int pos) {
		removeRange(pos, 1);
	}
	
	void removeRange(int index, int length) {
		if (length == 0) {
			return;
		}
		// The test uses the size before removal, so removing the last element moves nothing.
		if (index + 1 < this.size) {
			System.arraycopy(this.data, index + length, this.data, index, this.size - index - length);
		}
		this.size -= length;
		this.spare += length;
		if (this.spare > this.size) {
			grow(this.size);
		}
	}
	
	Object get(int pos) {
		return this.data[pos];
	}
	
	int size() {
		return this.size;
	}
	
	/**
	 * Drops the backing array; size resets but spare keeps its value.
	 */
	public void clear() {
		this.data = null;
		this.size = 0;
	}
	
}
