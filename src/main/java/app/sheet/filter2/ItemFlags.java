/*
 * ItemFlags keeps the display flags of one item (hidden, selected, removed, enabled, marked)
 * together with its index, its name and a separate bits value. getBits packs the five flags into
 * an int, toRaw stores that packed int beside bits and index, and the Object constructor unpacks
 * the same layout, so toRaw output rebuilds the flags, bits, index and name. The other
 * constructors read a SheetModel2 row by id.
 */
package app.sheet.filter2;

import app.sheet.filter.PivotTable;
import emo.interfaces.spreadsheet.SheetModel2;
import game.commonkit.BitUtil;

public class ItemFlags {
	private boolean hiddenFlag;
	private boolean selected;
	private boolean removed;
	private boolean enabled = true;
	private String name;
	private int index = -1;
	private boolean marked;
	/**
	 * -2 marks that no bits were given: the index constructor leaves it, hasValue tests for it,
	 * and the no-arg constructor replaces it with -1.
	 */
	private int bits = -2;
	public int flagI = -1;

	public ItemFlags() {
		bits = -1;
	}

	public ItemFlags(int index) {
		this.index = index;
	}
	
	public ItemFlags(short bits) {
		this.bits = bits;
	}

	public int getIndex() {
		return index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean hasValue() {
		return this.bits != -2;
	}
	
	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Reads the same hiddenFlag field as isHidden.
	 */
	public boolean isReadOnly() {
		return hiddenFlag;
	}

	public void setReadOnly(boolean hiddenFlag) {
		this.hiddenFlag = hiddenFlag;
	}

	/** The item's index in the field's cached values, as the pivot rows hold it. */
	public int getId() {
		return index;
	}

	/** Whether the item is hidden: the hidden bit of {@link #getBits()}. */
	public boolean isHidden() {
		return hiddenFlag;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	/**
	 * Bit values are hidden 1, selected 2, removed 4, enabled 8 and marked 16; an item that is
	 * only selected and enabled gives 2 + 8 = 10.
	 */
	public int getBits() {
		int i = 0;
		if (this.hiddenFlag)
			i |= 1;
		if (this.selected)
			i |= 2;
		if (this.removed)
			i |= 4;
		if (this.enabled)
			i |= 8;
		if (this.marked)
			i |= 16;
		return i;
	}

	public Object toRaw() {
		Object obj = new Object();
		// Element 0 is int[]{packed flags, bits, index}, element 1 is the name.
		obj = new Object[] { new int[] { this.getBits(), this.bits, this.index }, this.name };
		return obj;
	}

	/**
	 * A null in column 2 leaves selected false; column 3 holds the inverse of enabled, so true
	 * there disables the item and null keeps it enabled.
	 */
	public ItemFlags(int id, SheetModel2 fb) {
		Object[] fs = fb.getRow(id);
		index = ((Integer) fs[1]).intValue();
		if (fs[2] != null)
			selected = ((Boolean) fs[2]).booleanValue();
		if (fs[3] != null)
			enabled = !((Boolean) fs[3]).booleanValue();
	}

	/**
	 * Items loaded this way are always hidden; column 4 is passed with ls to the pivot table's
	 * item formats.
	 */
	public ItemFlags(int id, SheetModel2 fb, int[] ls, PivotTable pif) {
		hiddenFlag = true;
		Object[] fs = fb.getRow(id);
		index = ((Integer) fs[1]).intValue();
		pif.addItemFormat(ls, (Integer) fs[4]);
	}

	public ItemFlags(Object obj) {
		Object[] ob = (Object[]) obj;
		int[] ie = (int[]) ob[0];
		int br = ie[0];
		// Flag bits 0 to 4 are read in the order getBits packs them.
		hiddenFlag = BitUtil.getIntBit(br, 0);
		selected = BitUtil.getIntBit(br, 1);
		removed = BitUtil.getIntBit(br, 2);
		enabled = BitUtil.getIntBit(br, 3);
		marked = BitUtil.getIntBit(br, 4);
		bits = ie[1];
		index = ie[2];
		name = (String) ob[1];
	}

	@Override
	public ItemFlags clone() {
		// The no-arg constructor sets bits to -1, so bits must be copied after it to keep -2 or
		// any other value.
		ItemFlags item = new ItemFlags();
		item.hiddenFlag = this.hiddenFlag;
		item.selected = this.selected;
		item.name = this.name;
		item.removed = this.removed;
		item.enabled = this.enabled;
		item.bits = this.bits;
		item.index = this.index;
		item.marked = this.marked;
		return item;
	}

}
