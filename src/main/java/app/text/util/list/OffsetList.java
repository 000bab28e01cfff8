package app.text.util.list;

/**
 * A growable list of objects by index: add appends, insert puts an element before the one at an
 * index and moves the later ones up, remove closes the gap again.
 */
public class OffsetList {

	private Object[] items;
	private int size;

	public OffsetList(int capacity) {
		items = new Object[Math.max(capacity, 1)];
	}

	public OffsetList() {
		this(16);
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public Object get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return items[index];
	}

	public void add(Object item) {
		ensureCapacity(size + 1);
		items[size++] = item;
	}

	/** Puts item at index; the element there and the later ones move up by one. */
	public void insert(int index, Object item) {
		if (index < 0 || index > size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		ensureCapacity(size + 1);
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = item;
		size++;
	}

	/** Takes the element at index out; the later ones move down by one. */
	public Object remove(int index) {
		Object old = get(index);
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		items[--size] = null;
		return old;
	}

	/** Takes count elements out from index on; the later ones move down to close the gap. */
	public void removeRange(int index, int count) {
		if (index < 0 || count < 0 || index + count > size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Count: " + count + ", Size: " + size);
		}
		System.arraycopy(items, index + count, items, index, size - index - count);
		for (int i = size - count; i < size; i++) {
			items[i] = null;
		}
		size -= count;
	}

	public void clear() {
		for (int i = 0; i < size; i++) {
			items[i] = null;
		}
		size = 0;
	}

	private void ensureCapacity(int needed) {
		if (needed > items.length) {
			Object[] grown = new Object[Math.max(needed, items.length * 2)];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
	}
}
