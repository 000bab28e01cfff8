/*
 * Growable int array where size counts used slots and spare counts unused ones, so capacity is
 * their sum.
 */
package app.pool;

public class IntList {
	
	int[] data;
	int spare;
	int size;
	
	public IntList(int initialSize) {
		this.data = new int[initialSize];
		this.spare = initialSize;
		this.size = 0;
	}
	
	/**
	 * Copies at most newSize existing slots and sets spare so that size plus spare equals newSize.
	 */
	void grow(int newSize) {
		int[] newData = new int[newSize];
		int capacity = this.spare + this.size; 
		if (newSize < capacity) {
			capacity = newSize;
		}
		System.arraycopy(this.data, 0, newData, 0, capacity);
		this.data = newData;
		this.spare = newSize - this.size;
	}
	
	public void insert(int value, int pos) {
		if (this.spare < 1) {
			// A full list doubles: size 4 grows to 8, while sizes 0 and 1 grow by one.
			grow(this.size + ((this.size > 1) ? this.size : 1));
		}
		if (pos >= this.size + this.spare) {
			grow(pos + 1);
		}
		if ((this.data != null) && (pos < this.size)) {
			System.arraycopy(this.data, pos, this.data, pos + 1, this.size - pos);
		}
		this.data[pos] = value;
		++this.size;
		--this.spare;
	}
	
	public void set(int value, int pos) {
		if (pos < this.size) {
			this.data[pos] = value;
		}
	}
	
	void removeAt(int pos) {
		removeRange(pos, 1);
	}
	
	public void removeRange(int index, int length) {
		if (length == 0) {
			return;
		}
		if (index + 1 < this.size) {
			System.arraycopy(this.data, index + length, this.data, index, this.size - index - length);
		}
		this.size -= length;
		this.spare += length;
		// Shrinks once unused slots outnumber used ones: removing 6 of 10 leaves size 4 and spare
		// 6, so the array is cut to 4.
		if (this.spare > this.size) {
			grow(this.size);
		}
	}
	
	public int get(int pos) {
		return this.data[pos];
	}
	
	public int size() {
		return this.size;
	}
	
	public void clear() {
		this.data = null;
		this.size = 0;
	}
	
	/**
	 * Returns the backing array itself, whose length may exceed size.
	 */
	public int[] getData() {
		return this.data;
	}
	
}
