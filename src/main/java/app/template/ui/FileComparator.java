/*
 * Orders FileItems for a sorted list. The active sort mode selects name, modified time or size,
 * each ascending or descending.
 */
package app.template.ui;

import java.util.Comparator;

public class FileComparator implements Comparator {
	/**
	 * Modes: 0 is name ascending, 2 name descending, 1 time ascending, 3 time descending, 4 size
	 * ascending, 5 size descending. Any other value makes every pair equal.
	 */
	int sortMode;

	public FileComparator(int m) {
		sortMode = m;
	}

	public void setSortMode(int m) {
		sortMode = m;
	}

	public int compareItems(FileItem item1, FileItem item2) {
		int res = 0;

		if (sortMode == 0) {// 文件名或云文档节点名称升序
			// A null first name makes the pair equal. In descending mode a null second name sorts
			// the pair first instead.
			if (item1.getName() != null) {
				res = item1.getName().compareTo(item2.getName());
			}
		} else if (sortMode == 2) {// 文件名或云文档节点名称降序
			if (item2.getName() != null) {
				res = item2.getName().compareTo(item1.getName());
			} else {
				res = -1;
			}
		} else if (sortMode == 1) {// 修改时间升序
			// Items without a modified date compare equal to everything in the time modes.
			if (item1.getModified() == null || item2.getModified() == null) {
				return 0;
			}

			long itemL1 = item1.getModified().getTime();
			long itemL2 = item2.getModified().getTime();
			long itemR = itemL1 - itemL2;
			if (itemR > 0) {
				res = 1;
			} else if (itemR < 0) {
				res = -1;
			} else {
				res = 0;
			}
		} else if (sortMode == 3) {// 修改时间降序
			if (item1.getModified() == null || item2.getModified() == null) {
				return 0;
			}

			long itemL2 = item2.getModified().getTime();
			long itemL1 = item1.getModified().getTime();
			long itemR = itemL2 - itemL1;
			if (itemR > 0) {
				res = 1;
			} else if (itemR < 0) {
				res = -1;
			} else {
				res = 0;
			}
		} else if (sortMode == 4) {// 文档大小升序
			// Only the sign of the size difference is used, so any two equal sizes give 0.
			if (item1.getSize() - item2.getSize() > 0) {
				res = 1;
			} else if (item1.getSize() - item2.getSize() < 0) {
				res = -1;
			}
		} else if (sortMode == 5) {// 文档大小降序
			if (item1.getSize() - item2.getSize() < 0) {
				res = 1;
			} else if (item1.getSize() - item2.getSize() > 0) {
				res = -1;
			}
		}

		return res;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		// A non-FileItem argument fails the cast with ClassCastException.
		return compareItems((FileItem) obj1, (FileItem) obj2);
	}

}
