/*
 * A growable Object array that sorts lazily. add appends and marks the list unsorted, while
 * indexOf, contains and insertSorted first sort it with Arrays.sort and then binary-search it.
 * Elements must therefore be mutually Comparable once any lookup runs.
 */
package app.filter.dialog;

import java.util.Arrays;
import java.util.Vector;

public class SortedObjectList {
	private Object[] items;
	private int count = 0;
	private boolean sorted;

	public SortedObjectList() {
		this(16);
	}

	public SortedObjectList(int initialCapacity) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		}
		this.items = new Object[initialCapacity];
		sorted = true;
	}

	public SortedObjectList(Object[] objects) {
		this(objects.length);
		count = objects.length;
		// The copy has exactly count slots and replaces the array the delegated constructor made.
		items = Arrays.copyOf(objects, count);
		sorted = false;
	}

	public void add(Object o) {
		ensureCapacity(count + 1);
		items[count++] = o;
		sorted = false;
	}

	public void insertSorted(Object o) {
		ensureSorted();
		ensureCapacity(count + 1);
		int i = indexOf(o);
		if (i < 0) {
			// binarySearch returns -(insertion point) - 1 on a miss, so -r - 1 recovers the slot;
			// for example, -3 becomes 2.
			i = -i;
			i--;
		}
		// Shifts the tail right by one; a duplicate lands at whichever match binarySearch found.
		System.arraycopy(items, i, items, i + 1, count - i);
		items[i] = o;
		count++;
	}
	
	public int size() {
		return count;
	}

	public boolean isEmpty() {
		if (count == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sorts only the live prefix, which keeps the null slots beyond count out of the comparison.
	 */
	public void sort() {
		Arrays.sort(items, 0, count);
	}

	public boolean contains(Object o) {
		if (indexOf(o) >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public int indexOf(Object o) {
		ensureSorted();
		return Arrays.binarySearch(items, 0, count, o);
	}

	public Object get(int i) {
		checkIndex(i);
		return items[i];
	}

	public void ensureCapacity(int minCapacity) {
		int oldCapacity = items.length;
		if (minCapacity > oldCapacity) {
			// Grows by half plus one (16 becomes 25), or to minCapacity if that is larger;
			// capacity 0 becomes 1.
			int newCapacity = (oldCapacity * 3 / 2) + 1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			items = Arrays.copyOf(items, newCapacity);
		}
	}

	public Object removeAt(int i) {
		checkIndex(i);
		Object oldValue = items[i];
		int moved = count - i - 1;
		if (moved > 0) {
			System.arraycopy(items, i + 1, items, i, moved);
		}
		// Nulling the freed last slot drops the list's reference to it.
		items[--count] = null;
		return oldValue;
	}

	public void clear() {
		Arrays.fill(items, null);
		count = 0;
	}

	private void checkIndex(int index) {
		if (index >= count)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
	}

	public void ensureSorted() {
		if (!sorted) {
			sort();
			sorted = true;
		}
	}
	
	public Vector toVector() {
		Vector result = new Vector(count);
		for (int i = 0; i < count; i++) {
			result.add(items[i].toString());
		}
		return result;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < count; i++) {
			sb.append(items[i]);
			sb.append(", ");
		}
		// Removes the trailing comma and space left after the last element.
		if (count > 0) {
			int length = sb.length();
			sb.delete(length - 2, length);
		}
		sb.append("]");

		return sb.toString();
	}

	public static void main(String[] args) {
		SortedObjectList sortedList = new SortedObjectList();
		System.out.println(sortedList);
		sortedList.add(5);
		System.out.println(sortedList);
		sortedList.add(1);
		System.out.println(sortedList);
		sortedList.add(3);
		System.out.println(sortedList);
		sortedList.add(9);
		System.out.println(sortedList);
		sortedList.add(7);
		System.out.println(sortedList);
	}

}
