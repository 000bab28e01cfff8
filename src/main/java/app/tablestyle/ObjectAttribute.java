/*
 * Style attribute record holding a name, group, style, color, lock and hide bits and a map index,
 * usable as a DoorsObject. Plain clone gives a copy with map index -1. The DoorData clone keeps
 * the map index and remaps the color when copying between views. getBytes writes the fields in a
 * fixed order, while most other DoorsObject methods return 0 or do nothing.
 */
package app.tablestyle;

import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.dalsavia.RecordStream;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;

import java.io.IOException;

/**
 * 对象属性类，实现了Anchored和DoorsObject接口，用于管理工作表中样式对象的属性
 * 包括名称、分组、样式、颜色、锁定状态、隐藏状态和映射索引等属性
 * 支持克隆、序列化和保存等操作
 */

public class ObjectAttribute implements Anchored, DoorsObject {
	/**
	 * Group is set to -1 here as well as by its field initializer, so the only constructor that
	 * starts with another group is the two-argument one.
	 */
	public ObjectAttribute() {
		group = -1;
		name = null;
	}

	public ObjectAttribute(String n) {
		name = n;
	}

	public ObjectAttribute(String n, short g) {
		name = n;
		group = g;
	}

	public void setName(String n) {
		name = n;
	}

	public String getName() {
		return name;
	}

	public void setGroup(short g) {
		group = g;
	}

	public short getGroup() {
		return group;
	}

	public void setStyle(short s) {
		style = s;
	}

	public short getStyle() {
		return style;
	}

	public void setColor(int rgba) {
		color = rgba;
	}

	/**
	 * Only the LOCKED bit changes; e.g. flags 0x02 with setLocked(true) becomes 0x03, and
	 * setLocked(false) returns it to 0x02.
	 */
	public void setLocked(boolean b) {
		if (b)
			flags |= LOCKED;
		else
			flags &= ~LOCKED;
	}

	public boolean isLocked() {
		return (flags & LOCKED) == 0 ? false : true;
	}

	/**
	 * Works like setLocked on the HIDDEN bit, leaving the lock bit as it is.
	 */
	public void setHidden(boolean b) {
		if (b)
			flags |= HIDDEN;
		else
			flags &= ~HIDDEN;
	}

	public boolean isHidden() {
		return (flags & HIDDEN) == 0 ? false : true;
	}

	public int getColor() {
		return color;
	}

	public void setMapIndex(int i) {
		mapIndex = i;
	}

	public int getMapIndex() {
		return mapIndex;
	}

	public Object clone() {
		try {
			ObjectAttribute obj = (ObjectAttribute) super.clone();
			// The copy is shallow and gets map index -1 instead of the original's index.
			obj.mapIndex = -1;
			return obj;
		} catch (CloneNotSupportedException ex) {
		}
		// Reached only when super.clone throws CloneNotSupportedException.
		return null;
	}

	public int getDoorsObjectType() {
		return 6422528;
	}

	public int getInternalType() {
		return 6422528;
	}

	/**
	 * Shallow copy that keeps the map index. When the source and destination bind different views,
	 * the color is translated through AttrTable.copyAttr from the source attribute table to the
	 * destination one; within one view it is copied as is. Any exception yields null.
	 */
	public DoorsObject clone(DoorData src, int options, DoorData dest,
			int opcode, int param) {
		try {
			ObjectAttribute obj = (ObjectAttribute) super.clone();
			SpreadsheetView srcView = src.getBinder().getView();
			SpreadsheetView destView = dest.getBinder().getView();
			int color = this.color;
			if (srcView != destView) {
				color = AttrTable
						.copyAttr(src.getBinder().getAttrTable(),
								dest.getBinder().getAttrTable(), 268435484, color, 0);
				obj.setColor(color);
			}
			return obj;
		} catch (Exception e) {
			return null;
		}
	}

	public void apply(DoorData dd, int opcode, int param) {
	}
	
	public void blend(DoorData ds1, int d1, DoorData ds2, int d2,
			int opcode, int param) {		
	}

	public byte[] getBytes(DoorData dd, int options) {
		ByteWriter buf = new ByteWriter();
		// A null name writes no bytes at all, so the record then begins with the group.
		if (name != null) {
			byte[] b = BinaryCodec.encodeString(name);
			buf.write(b);
		}
		// The remaining fields use fixed-width arrays: group and style 2 bytes each, color 4,
		// flags 1 and map index 4, 13 bytes in total.
		byte[] b = new byte[2];
		BinaryCodec.putShort(b, 0, group);
		buf.write(b);
		b = new byte[2];
		BinaryCodec.putShort(b, 0, style);
		buf.write(b);
		b = new byte[4];
		BinaryCodec.writeInt(b, 0, color);
		buf.write(b);
		b = new byte[1];
		b[0] = flags;
		buf.write(b);
		b = new byte[4];
		BinaryCodec.writeInt(b, 0, mapIndex);
		buf.write(b);
		return (buf.toByteArray());
	}

	public int getAttrType() {
		return 0;
	}

	public void adjustBeforeSave(DoorData dd, int prevLen, int len) {
	}

	public void adjustAfterSave(DoorData dd, int prevLen, int len) {
	}

	public void adjustAfterOpen(DoorData dd, int prevLen, int len) {
	}

	public int getLevel() {
		return 0;
	}

	public long writeSegment(RecordStream rs, long minTimestamp, DoorData dd,
			int prevLen, int len) throws IOException {
		return 0;
	}

	public long writeSegmentHeader(RecordStream rs, DoorData dd,
			int prevLen, int len) throws IOException {
		return 0;
	}

	public long getSentinel() {
		return 0;
	}

	public long getLongValue(int index) {
		return 0;
	}

	@Override
	public void setTimestamp(long ts) { }

	public long getCountOf(int type, int arg1, int arg2, int arg3, long period) {
		return 0;
	}

	private String name;
	private short group = -1;
	private short style;
	private int color;
	/**
	 * Bit set for LOCKED and HIDDEN; each setter changes only its own bit.
	 */
	private byte flags;
	/**
	 * Starts at -1, and clone() resets it to -1.
	 */
	private int mapIndex = -1;

	private static final int LOCKED = 0x01;
	private static final int HIDDEN = 0x02;

}
