package app.tools.api;

import app.api.slide.PageSnapshot;

/**
 * An ordered list of color slots, found by index or by name (the first slot of that name).
 */
public interface ISlotList extends PageSnapshot {

	IColorSlot[] getSlots();

	/** Replaces the slot at index, or appends it when index is at or past the end. */
	void setSlot(IColorSlot comp, int index);

	/** The first slot named name, or null. */
	IColorSlot findSlot(String name);

	/** Gives every slot named name the values. */
	void setSlotValues(String name, int[] values);

	/** The slot at index, or null when index is out of range. */
	IColorSlot getSlot(int index);

	void addSlot(IColorSlot comp);

	void removeSlot(int index);

	int getCount();

	/** Adds a new slot of that name and values. */
	boolean createSlot(String colorSlotName, int[] cIds);

	/** True when no slot has that name. */
	boolean isNameFree(String colorSlotName);

	void deleteSlot(String colorSlotName);

	/** Renames the slot colorSlotName and sets its values; false when there is no such slot. */
	boolean updateSlot(String colorSlotName, String newName, int[] colors);
}
