/*
 * A growable list of primitive ints backed by an array whose first size slots are live. Inserts
 * and removals shift elements with System.arraycopy, and index checks cover only the live part.
 */
package app.format2;

import java.util.Arrays;

/**
 * 可增长的 int 列表。
 */
public class IntList {

	/**
	 * Shared by every list built with zero or negative capacity and by every released list.
	 */
	private static final int[] EMPTY = new int[0];

	/** 元素；前 size 个有效 */
	private int[] data;

	private int size;

	public IntList() {
		this(8);
	}

	/**
	 * @param capacity 初始容量
	 */
	public IntList(int capacity) {
		data = capacity > 0 ? new int[capacity] : EMPTY;
	}

	private void ensure(int capacity) {
		if (capacity > data.length) {
			// Grows to the larger of the request and double plus one: length 8 needing 9 becomes
			// 17, and the empty array needing 1 becomes 1.
			data = Arrays.copyOf(data, Math.max(capacity, data.length * 2 + 1));
		}
	}

	private void check(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
	}

	// ---- 添加 ----

	public void add(int value) {
		ensure(size + 1);
		data[size++] = value;
	}

	/** 添加一个 0，返回它的序号 */
	public int addEmpty() {
		add(0);
		return size - 1;
	}

	/** 列表中还没有 value 时添加它 */
	public void addIfAbsent(int value) {
		if (indexOf(value) < 0) {
			add(value);
		}
	}

	/** 添加另一个列表的全部元素 */
	public void addElement(IntList list) {
		if (list != null) {
			// Grows once for the whole batch before copying.
			ensure(size + list.size);
			System.arraycopy(list.data, 0, data, size, list.size);
			size += list.size;
		}
	}

	/** 在 index 处插入 value，其后的元素后移；index 超过末尾时中间补 0 */
	public void insert(int value, int index) {
		if (index < 0) {
			throw new IndexOutOfBoundsException("index " + index);
		}
		// An index at or past the end sets size to index + 1 instead of shifting anything.
		if (index >= size) {
			ensure(index + 1);
			size = index + 1;
		} else {
			ensure(size + 1);
			// Shifts elements index..size-1 one slot right to open the gap.
			System.arraycopy(data, index, data, index + 1, size - index);
			size++;
		}
		data[index] = value;
	}

	// ---- 取值 ----

	public int get(int index) {
		check(index);
		return data[index];
	}

	/** 最后一个元素 */
	public int last() {
		return get(size - 1);
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public int indexOf(int value) {
		for (int i = 0; i < size; i++) {
			if (data[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(int value) {
		return indexOf(value) >= 0;
	}

	public int[] toArray() {
		return Arrays.copyOf(data, size);
	}

	// ---- 修改 ----

	public void set(int index, int value) {
		check(index);
		data[index] = value;
	}

	/** 全部元素都改为 value */
	public void set(int value) {
		Arrays.fill(data, 0, size, value);
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty list, which update avoids by adding instead.
	 */
	public void setLast(int value) {
		set(size - 1, value);
	}

	/** 最后一个元素改为 value；列表为空时添加它 */
	public void update(int value) {
		if (size == 0) {
			add(value);
		} else {
			setLast(value);
		}
	}

	/** 改变元素个数：变长的部分补 0 */
	public void setSize(int newSize) {
		if (newSize > size) {
			ensure(newSize);
			Arrays.fill(data, size, newSize, 0);
		}
		// A negative size clamps to 0, and shrinking leaves the array as it is.
		size = Math.max(0, newSize);
	}

	// ---- 删除 ----

	public void removeAt(int index) {
		check(index);
		// Moves the tail one slot left over the removed element.
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		size--;
	}

	/** 删除第一个等于 value 的元素 */
	public void removeValue(int value) {
		int index = indexOf(value);
		if (index >= 0) {
			removeAt(index);
		}
	}

	public int removeLast() {
		// last() throws on an empty list before size is decremented.
		int value = last();
		size--;
		return value;
	}

	public void clear() {
		size = 0;
	}

	/** 清空并释放存储 */
	public void release() {
		size = 0;
		data = EMPTY;
	}

}
