/*
 * Presents the entries stored under key 81 of a DoorData store as an indexed list of Item objects.
 * Every read, insert, replace and remove passes through to the store with that same key, and
 * getCount reads the size from the store's getFlags(81), so the list keeps no state of its own
 * beyond the store reference.
 */
package app.format2;

import app.chart.style.Item;

import emo.doors.DoorData;

public final class ItemList {

	private DoorData store;

	public ItemList(DoorData store) {
		this.store = store;
	}

	/**
	 * 获取全部字符项，没有时返回null
	 */
	public Item[] getItems() {
		int h = getCount();
		// An empty list gives null here, while getNames gives a zero-length array instead.
		if (h <= 0) {
			return null;
		}
		Item[] ds = new Item[h];
		for (int i = 0; i < h; i++) {
			ds[i] = (Item) store.getEntry(81, i);
		}
		return ds;
	}

	/**
	 * 获取字符项名称
	 */
	public String[] getNames() {
		String[] ss = new String[getCount()];
		for (int i = 0; i < ss.length; i++) {
			ss[i] = getItem(i).getName();
		}
		return ss;
	}

	public void setItem(Item item, int index) {
		store.replaceItem(81, index, item);
	}

	/**
	 * 查找指定名字的字符项
	 * 
	 * @param name
	 *            字符项名字
	 * @return 返回对应名字的字符项，找不到返回null
	 */
	public Item findItem(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		int h = getCount();
		for (int i = 0; i < h; i++) {
			// Linear scan from index 0, so the first item whose name matches is returned when
			// several share a name.
			if (name.equals(getItem(i).getName())) {
				return getItem(i);
			}
		}
		return null;
	}

	public Item getItem(int index) {
		return (Item) store.getEntry(81, index);
	}

	public void addItem(Item item) {
		// Appending is an insert at the current count, so the new item lands at index getCount() -
		// 1 afterwards.
		store.insertItem(81, getCount(), item);
	}

	public void insertItem(Item item, int index) {
		store.insertItem(81, index, item);
	}

	/**
	 * 返回字符项数目
	 */
	public int getCount() {
		return store.getFlags(81);
	}

	/**
	 * 删除字符项
	 */
	public void removeItem(int index) {
		store.removeItem(81, index);
	}
}
