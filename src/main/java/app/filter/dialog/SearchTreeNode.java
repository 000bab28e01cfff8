/*
 * A checkable tree node used to build a search tree from mixed data. Strings become leaves, while
 * date-time units (year down to second), sheets and cells become nested nodes built by
 * addChildren. Check state lives in two places: FLAG_CHECKED in the inherited flags, and a
 * separate selectState byte where 2 marks partial and 1 marks all selected. Each node keeps an
 * integer mapValue, taken from a unit's level or, for string leaves, looked up in labelMap by the
 * upper-cased text.
 */
package app.filter.dialog;

import emo.ebeans.ETreeNode;

import emo.interfaces.spreadsheet.CellData;
import g.i.sheetselect.SheetData;

import java.util.ArrayList;
import java.util.TreeMap;

public class SearchTreeNode extends ETreeNode {
	/**
	 * Holds the unit's value for date-time nodes, 0 for sheets and cells, and -1 for string
	 * leaves.
	 */
	private int depth;
	private byte selectState;
	/** The state the node was made with (low 8 bits); addChildren passes it on to the children. */
	protected byte state;
	private int mapValue;
	public static final int STATE_PARTIAL = 0x2;
	public static final int FLAG_CHECKED = 0x4;
	private TreeMap labelMap;

	public SearchTreeNode(Object obj, int depth, boolean checked, int state) {
		super(obj);
		this.state = (byte) state;
		this.depth = depth;
		if (checked) {
			setChecked(checked);
		}
	}
	
	public String nodeText(ETreeNode node) {
		return node.toString();
	}

	public int getDepth() {
		return depth;
	}

	public int getFlags() {
		return flags;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setChecked(boolean checked) {
		// Checking also sets selectState to partial (2), and unchecking resets it to 0.
		if (checked) {
			setFlag(FLAG_CHECKED);
			this.selectState = STATE_PARTIAL;
		} else {
			selectState = 0;
			setFlag(~FLAG_CHECKED);
		}
	}
	
	public boolean isChecked() {
		if ((flags & FLAG_CHECKED) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getSelectState() {
		return selectState;
	}
	
	public void setAllSelected(boolean flag) {
		selectState = 1;
	}
	
	public byte getSelectStateByte() {
		return selectState;
	}
	
	public void setSelectState(byte selectState) {
		this.selectState = selectState;
	}
	
	public boolean isAllSelected() {
		if (selectState == 1) {
			return true;
		} else {
			return false;
		}
	}

	public void addChildren(Object[] children, boolean hourCondition) {
		if (children == null || children.length == 0) {
			return;
		}
		// currentState gains FLAG_CHECKED from the first non-string child onward and is passed to
		// that child and each later one; string leaves always get state 0.
		int currentState = this.state;
		for (Object o : children) {
			if (o instanceof String) {
				String value = (String) o;
				// String leaves get depth -1 and state 0, and their mapValue stays 0 unless
				// labelMap has an entry.
				SearchTreeNode newNode = new SearchTreeNode(value, -1, false, 0);
				if (labelMap != null) {
					// Keys are matched upper-cased, so text "abc" looks up "ABC"; stored values
					// must be Long, since they are cast before narrowing to int.
					if (labelMap.get(o.toString().toUpperCase()) != null) {
						newNode.mapValue = ((Long) labelMap.get(o.toString().toUpperCase())).intValue();
					} else if ("(选中所有搜索结果)".equals(o.toString()) && labelMap.get("(全选)") != null) {
						// the "select all search results" entry takes the value stored for "select all"
						newNode.mapValue = ((Long) labelMap.get("(全选)")).intValue();
					}
				}
				this.add(newNode);
			} else if (o instanceof YearUnit) {
				currentState = currentState | FLAG_CHECKED;
				YearUnit year = (YearUnit) o;
				SearchTreeNode yearNode = new SearchTreeNode(year.text, year.value, false, currentState);
				this.add(yearNode);
				yearNode.mapValue = year.level;
				// The recursion runs on yearNode, whose own labelMap is unset, so string children
				// below a year get no mapValue lookup.
				yearNode.addChildren(year.units.toArray(), hourCondition);
			} else if (o instanceof MonthUnit) {
				currentState = currentState | FLAG_CHECKED;
				MonthUnit month = (MonthUnit) o;
				SearchTreeNode monthNode = new SearchTreeNode(month.text, month.value, false, currentState);
				monthNode.mapValue = month.level;
				this.add(monthNode);
				// Without hourCondition, a month's units are cast to DayUnit and added as plain
				// leaves with state 0; with it, they recurse so days can expand into hours.
				if (!hourCondition) {
					ArrayList daysList = month.units;
					int size = daysList.size();
					for (int i = 0; i < size; i++) {
						DayUnit day = (DayUnit) daysList.get(i);
						SearchTreeNode dayNode = new SearchTreeNode(day.text, day.value, false, 0);
						dayNode.mapValue = day.level;
						monthNode.add(dayNode);
					}
				} else {
					monthNode.addChildren(month.units.toArray(), hourCondition);
				}
			} else if (o instanceof DayUnit) {
				currentState = currentState | FLAG_CHECKED;
				DayUnit day = (DayUnit) o;
				SearchTreeNode dayNode = new SearchTreeNode(day.text, day.value, false, currentState);
				dayNode.mapValue = day.level;
				this.add(dayNode);
				dayNode.addChildren(day.units.toArray(), hourCondition);
			} else if (o instanceof HourUnit) {
				currentState = currentState | FLAG_CHECKED;
				HourUnit hour = (HourUnit) o;
				SearchTreeNode hourNode = new SearchTreeNode(hour.text, hour.value, false, currentState);
				hourNode.mapValue = hour.level;
				this.add(hourNode);
				hourNode.addChildren(hour.units.toArray(), hourCondition);
			} else if (o instanceof MinuteUnit) {
				currentState = currentState | FLAG_CHECKED;
				MinuteUnit minites = (MinuteUnit) o;
				SearchTreeNode minitesNode = new SearchTreeNode(minites.text, minites.value, false, currentState);
				minitesNode.mapValue = minites.level;
				this.add(minitesNode);
				// A minute's units are cast to SecondUnit and added as leaves with state 0;
				// seconds are the last level.
				ArrayList secondList = minites.units;
				int size = secondList.size();
				for (int i = 0; i < size; i++) {
					SecondUnit second = (SecondUnit) secondList.get(i);
					SearchTreeNode secondNode = new SearchTreeNode(second.text, second.value, false, 0);
					secondNode.mapValue = second.level;
					minitesNode.add(secondNode);
				}
			} else if (o instanceof SheetData) {
				currentState = currentState | FLAG_CHECKED;
				SheetData sheet = (SheetData) o;
				// Sheet and cell nodes use depth 0, and a sheet's cells recurse through
				// addChildren.
				SearchTreeNode sheetNode = new SearchTreeNode(sheet.name, 0, false, currentState);
				this.add(sheetNode);
				sheetNode.addChildren(sheet.cells.toArray(), hourCondition);
			} else if (o instanceof CellData) {
				currentState = currentState | FLAG_CHECKED;
				CellData cell = (CellData) o;
				SearchTreeNode cellNode = new SearchTreeNode(cell.text, 0, false, currentState);
				this.add(cellNode);
			}
		}
	}

	public int getMapValue() {
		return mapValue;
	}

	public void setMapValue(int mapValue) {
		this.mapValue = mapValue;
	}

	public void setLabelMap(TreeMap labelMap) {
		this.labelMap = labelMap;

	}
}
