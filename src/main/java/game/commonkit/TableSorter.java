/*
 * Sorts table rows by their cell values and reports the resulting moves to a subclass. sort
 * merge-sorts an index permutation by comparing rows of sortCol column by column through a
 * CompareContext. emitChanges then calls onBegin once and onChanged for each position whose model
 * value changes. The comparator and flags fields are set by sort and read by every compareRows
 * call.
 */
package game.commonkit;

import emo.system.AppContext2;
import sheet.edit.ActionList;

/**
 *Table 数据的排序
 */
public abstract  class TableSorter {
	private CompareContext comparator;
	private boolean[] flags;
	public void sort(AppContext2 maxCol, Object[][] sortCol,  int[] model,  boolean[] up, boolean[] index, ActionList makeAction, int col, boolean ptr){
		// Both arrays start as the same identity permutation because mergeSort alternates them as
		// source and target, and the sorted result ends in ints1.
		int[] ints = new int[model.length];
		int[] ints1 = new int[model.length];
		int i=model.length;
		while(i-->0)
			ints[i] = ints1[i] = i;
		comparator = new CompareContext();
	    comparator.setReversed(ptr);
		flags = index;
		// compareRows changes the static suspended flag per column, so its value is saved here and
		// restored after sorting.
		boolean flag = CompareContext.isSuspended();
		if(col>=0)
			comparator.setup(maxCol, col);
		mergeSort(ints, ints1, 0, ints.length, sortCol, up);
		CompareContext.setSuspended(flag);
		emitChanges(ints1, model, makeAction);
	}
	protected abstract void onChanged(int row1, int row2, ActionList makeAction);
	protected abstract void onBegin();
	private void swap(int[] ints, int i, int j) {
		int value = ints[i];
		ints[i] = ints[j];
		ints[j] = value;
	}
	/**
	 * Example: model {10, 11, 12} with ints {2, 0, 1} calls onBegin, then onChanged(12, 11), (11,
	 * 10) and (10, 12); an unchanged order calls neither.
	 */
	protected void emitChanges(int[] ints, int[] model, ActionList makeAction) {
		boolean flag = false;
		int index = model.length;
        while(index-- > 0){
        	if(model[index] != model[ints[index]] ){
        		if(flag==false)
        			onBegin();
        		flag = true;
        		onChanged(model[index], model[ints[index]], makeAction);
        	}
        }
	}
	/**
	 * Sorts indices from size inclusive to startIndex exclusive into dest, reading from src. A
	 * two-entry range is swapped when the second compares greater, so rows end with
	 * compareRows(earlier, later) at least 0.
	 */
	private void mergeSort(int[] src, int[] dest, int size, int startIndex, Object[][] sortCol, boolean[] up) {
		int count = startIndex - size;
		if (count < 3) {
			if (count <= 1)
				return;
			if (compareRows(sortCol, dest[size + 1], dest[size], up) > 0) {
				swap(dest, size + 1, size);
			}
			return;
		}
		int index = (size + startIndex) / 2;
		mergeSort(dest, src, size, index, sortCol, up);
		mergeSort(dest, src, index, startIndex, sortCol, up);
		if (compareRows(sortCol, src[index - 1], src[index], up) >= 0) {
			System.arraycopy(src, size, dest, size, count);
			return;
		}
		if (compareRows(sortCol, src[size], src[startIndex - 1], up) < 0) {
			System.arraycopy(src, index, dest, size, startIndex - index);
			System.arraycopy(src, size, dest, size + startIndex - index, index
					- size);
			return;
		}
		int i = size;
		int j = index;
		int k = size;
		while (k < startIndex) {
			// Ties take from the lower half, so rows that compare equal keep their original order.
			if (j < startIndex
					&& (i >= index || compareRows(sortCol, src[i], src[j], up) < 0)) {
				dest[k] = src[j++];
			} else {
				dest[k] = src[i++];
			}
			k++;
		}
	}
	/**
	 * The first column whose values differ decides, with up[column] negating the result; flags and
	 * up need an entry for every column of the row.
	 */
	private int compareRows(Object[][] sortCol, int rowIndex1, int rowIndex2, boolean[] up) {
		for (int column = 0; column < sortCol[rowIndex1].length; column++) {
			CompareContext.setSuspended(flags[column]);
			int result = comparator.compare(sortCol[rowIndex1][column], sortCol[rowIndex2][column] );
			if (result != 0) {
				return up[column] ? -result : result;
			}
		}
		return 0;
	}

}
