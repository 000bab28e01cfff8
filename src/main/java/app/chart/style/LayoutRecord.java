package app.chart.style;

import app.slide.layout.SlideLayout;

import java.util.Arrays;

/**
 * The layout record of a slide: the layout type and the placeholder kind of each of its eight
 * slots (0 for an empty slot), with the layout it came from, named by its group (the master) and
 * its id in that group. The binary slide record stores the same type and eight slots.
 */
public class LayoutRecord implements Cloneable {

	/** The number of placeholder slots a record holds. */
	public static final int SLOTS = 8;

	private int type;
	private int[] ids = new int[SLOTS];
	private int groupId = -1;
	private int layoutId = -1;

	public LayoutRecord() {
	}

	/**
	 * @param type the layout type
	 * @param ids the placeholder kind of each slot
	 * @param groupId the group (master) of the layout the record was made from
	 * @param layoutId the id of that layout in its group
	 */
	public LayoutRecord(int type, int[] ids, int groupId, int layoutId) {
		this.type = type;
		setValues(ids);
		this.groupId = groupId;
		this.layoutId = layoutId;
	}

	public int getType() {
		return type;
	}

	public int getTypeCode() {
		return type;
	}

	public int getKindCode() {
		return type;
	}

	public int getLayoutType() {
		return type;
	}

	public int getCode() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The placeholder kind in slot index, 0 when the slot is empty or out of range. */
	public int getPlaceholderType(int index) {
		return index >= 0 && index < ids.length ? ids[index] : 0;
	}

	/** Whether slot index holds a placeholder. */
	public boolean isActive(int index) {
		return getPlaceholderType(index) != 0;
	}

	/** Sets the slots from values; the slots past its end are emptied. */
	public void setValues(int[] values) {
		Arrays.fill(ids, 0);
		if (values != null) {
			System.arraycopy(values, 0, ids, 0, Math.min(values.length, SLOTS));
		}
	}

	/** The number of slots up to the last that holds a placeholder. */
	public int getCount() {
		for (int i = ids.length - 1; i >= 0; i--) {
			if (ids[i] != 0) {
				return i + 1;
			}
		}
		return 0;
	}

	/** The group (master) of the layout the record was made from. */
	public int getGroupId() {
		return groupId;
	}

	public int getMasterId() {
		return groupId;
	}

	public int getKey() {
		return groupId;
	}

	public int getSubType() {
		return groupId;
	}

	/** The id of the layout in its group. */
	public int getOrderNumber() {
		return layoutId;
	}

	public int getIndex() {
		return layoutId;
	}

	/** One number for the layout the record was made from: two records of one layout share it. */
	public int getLayoutKey() {
		return (groupId << 16) ^ layoutId;
	}

	/** Whether the record was made from the given layout. */
	public boolean containsLayout(SlideLayout layout) {
		return layout != null && layout.getGroupIndex() == groupId && layout.getId() == layoutId;
	}

	@Override
	public Object clone() {
		try {
			LayoutRecord copy = (LayoutRecord)super.clone();
			copy.ids = ids.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LayoutRecord)) {
			return false;
		}
		LayoutRecord r = (LayoutRecord)o;
		return type == r.type && groupId == r.groupId && layoutId == r.layoutId && Arrays.equals(ids, r.ids);
	}

	@Override
	public int hashCode() {
		return 31 * (31 * type + getLayoutKey()) + Arrays.hashCode(ids);
	}
}
