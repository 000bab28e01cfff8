package emo.interfaces.ss.ma;

import java.util.Vector;

/**
 * The filter ranges of a sheet: toggles and reapplies the auto filter, filters a field, runs the
 * advanced and top filters and hands back the rows left visible.
 */
public interface SheetRangeSource {
	void toggleFilter();
	int[] filterField(int field, int grp1, String sub1, int type, String sub2, int grp2);
	void reapplyFilter();
	int[] advancedFilter(String field, String v1, String v2, boolean range, boolean idx);
	int[] getVisibleRows();
	int[] filterTop(int column, int start, int num);
	int getFieldState(int index, int row);
	boolean hasRange();
	Vector getRanges();
}
