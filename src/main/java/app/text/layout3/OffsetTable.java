/*
 * Keeps Offset objects sorted by value in one list. Inserting or removing an offset moves every
 * later offset's value up or down by one. The table must not be used after dispose, which drops
 * the list.
 */
package app.text.layout3;

import app.text.util.list.OffsetList;

public class OffsetTable {

	private OffsetList offsets = new OffsetList(500);

	private void shiftOffsets(int idx, int delta) {
		int len = offsets.size();
		for (int i = idx; i < len; i++) {
			((Offset) offsets.get(i)).value += delta;
		}

	}

	/**
	 * A binary search narrows minIdx and maxIdx to adjacent indexes, and the new offset goes
	 * before the first one whose value is at least value. Inserting 5 into [2,5,9] places it at
	 * index 1 and gives [2,5,6,10]; inserting 12 appends it.
	 */
	public Offset insertOffset(int value) {
		int minIdx = 0;
		int maxIdx = offsets.size() - 1;
		while (maxIdx - minIdx > 1) {
			int tmp = (minIdx + maxIdx) / 2;
			if (((Offset) offsets.get(tmp)).value >= value) {
				maxIdx = tmp;
			} else {
				minIdx = tmp;
			}
		}
		Offset e = null;
		if (offsets.size() == 0) {
			e = new Offset(value);
			offsets.add(e);
		} else if (((Offset) offsets.get(minIdx)).value >= value) {
			e = new Offset(value);
			offsets.insert(minIdx, e);
			shiftOffsets(minIdx + 1, 1);
		} else if (((Offset) offsets.get(maxIdx)).value >= value) {
			e = new Offset(value);
			offsets.insert(maxIdx, e);
			shiftOffsets(maxIdx + 1, 1);
		} else {
			e = new Offset(value);
			offsets.insert(maxIdx + 1, e);
			shiftOffsets(maxIdx + 2, 1);
		}
		return e;
	}

	public void dispose() {
		offsets.clear();
		offsets = null;
	}

	/**
	 * Matches by identity. An offset that is not in the table leaves it unchanged.
	 */
	public void removeOffset(Offset element) {
		int len = offsets.size();
		for (int i = 0; i < len; i++) {
			if (offsets.get(i) == element) {
				offsets.remove(i);
				shiftOffsets(i + 1, -1);
				return;
			}

		}

	}

}
