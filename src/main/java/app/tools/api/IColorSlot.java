package app.tools.api;

/**
 * A named run of color values, one slot of a slot list.
 */
public interface IColorSlot {

	void setValues(int[] values);

	int[] getValues();

	String getName();

	/** Renames the slot; true when the name was taken. */
	boolean setName(String colorSlotName);

	/** Sets the value at index; an index out of range changes nothing. */
	void setValue(int index, int value);

	/** The value at index, or -1 when index is out of range. */
	int getValue(int index);
}
