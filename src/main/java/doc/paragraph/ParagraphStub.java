/*
 * Stores a small paragraph-to-list reference: a list id, level index, offset, parent index, a
 * locked flag and optional extra attributes. It also keeps a kind byte whose low nibble and bits 5
 * to 7 act as separate fields. getBytes writes the extra attributes, then locked, kind, level,
 * offset and list id; parentIndex is not written. The save and open hooks are empty, and most of
 * the other DoorsObject methods return fixed values.
 */
package doc.paragraph;

import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Document2;

import app.text.run.FlagUtil;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.dalsavia.RecordStream;

import java.io.IOException;

public class ParagraphStub implements DoorsObject {

	private short[] extraData;
	private int listId = -1;
	/**
	 * The default 4 puts 4 in the low nibble with bits 4-7 clear.
	 */
	private byte kind = 4;
	private int level;
	private int offset;
	private boolean locked;
	/**
	 * -1 means no parent; it is kept only in memory and is neither written nor compared.
	 */
	private int parentIndex = -1;

	public ParagraphStub() {
		listId = -1;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int i) {
		listId = i;
	}

	public int getLevelIndex() {
		return level;
	}

	public void setLevelIndex(int i) {
		level = i;
	}

	public int getParentIndex() {
		return parentIndex;
	}

	public void setParentIndex(int i) {
		parentIndex = i;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int i) {
		offset = i;
	}

	/**
	 * Bits 5, 6 and 7 of kind are independent flags; setting them never changes the low nibble.
	 */
	public boolean isFlagBit5() {
		return FlagUtil.isSet(kind, 5);
	}

	public void setFlagBit5(boolean flag) {
		kind = (byte) FlagUtil.set(kind, 5, flag);
	}

	public boolean isFlagBit6() {
		return FlagUtil.isSet(kind, 6);
	}

	public void setFlagBit6(boolean flag) {
		kind = (byte) FlagUtil.set(kind, 6, flag);
	}

	public boolean isFlagBit7() {
		return FlagUtil.isSet(kind, 7);
	}

	public void setFlagBit7(boolean flag) {
		kind = (byte) FlagUtil.set(kind, 7, flag);
	}

	public byte getLowNibble() {
		return (byte) (kind & 15);
	}

	public void setLowNibble(byte i) {
		// Replaces bits 0-3 and keeps bits 4-7; for example, the default kind 4 with
		// setLowNibble(9) gives 9 + (4 & 240 = 0) = 9.
		kind = (byte) ((i & 15) + (kind & 240));
	}

	public void clearExtraData() {
		extraData = null;
	}

	@Override
	public byte[] getBytes(DoorData d, int p) {
		// Both save hooks are empty in this class, so nothing changes around the write; the layout
		// is the extra attribute bytes, if any, followed by four ints and one byte in the order
		// below.
		adjustBeforeSave(d, -1, -1);
		ByteWriter writer = new ByteWriter();
		byte[] bytes = DoorsUtil.getAttributeBytes(extraData, d, p);
		if (bytes != null) {
			writer.write(bytes);
		}

		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4, locked ? 1 : 0);

		writer.reserve(1);
		writer.buf[writer.count - 1] = kind;

		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4, level);

		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4, offset);

		writer.reserve(4);
		BinaryCodec.writeInt(writer.buf, writer.count - 4, listId);

		adjustAfterSave(d, -1, -1);
		return writer.toByteArray();
	}

	@Override
	public Object clone() {
		// Only extraData is copied; every other field is a primitive. If cloning fails, a default
		// stub is returned.
		try {
			ParagraphStub paragraphStub = (ParagraphStub) super.clone();
			if (extraData != null) {
				paragraphStub.extraData = (short[]) extraData.clone();
			}
			return paragraphStub;
		} catch (CloneNotSupportedException e) {
			return new ParagraphStub();
		}
	}

	@Override
	public DoorsObject clone(DoorData d1, int p1, DoorData d2, int p2, int count) {
		ParagraphStub paragraphStub = (ParagraphStub) clone();
		// For section type 3, extraData stays as cloned from the source, without translating it to
		// the target.
		if (DoorObject.getSectionType(count) == 3) {
			return paragraphStub;
		}
		if (extraData != null) {
			paragraphStub.extraData = DoorsUtil.copyAttributes(extraData, toDocument(d1),
					toDocument(d2), count);
		}
		return (DoorsObject) paragraphStub;
	}

	protected DoorData toDocument(DoorData door) {
		return door.copy();
	}

	@Override
	public void apply(DoorData doorData, int row, int col) {
		// Only the extra attributes are dropped; the list reference fields stay.
		extraData = null;
	}

	@Override
	public void blend(DoorData dd1, int r1, DoorData dd2, int r2, int c1, int c2) {
	}

	@Override
	public long getLongValue(int index) {
		return -1;
	}

	@Override
	public int getDoorsObjectType() {
		return 0x3c0000;
	}

	@Override
	public int getInternalType() {
		return 0x3c0000;
	}

	@Override
	public void adjustBeforeSave(DoorData d, int p, int count) {
	}

	@Override
	public void adjustAfterOpen(DoorData d, int p, int count) {
	}

	@Override
	public long writeSegment(RecordStream rs, long c, DoorData d, int p, int count)
			throws IOException {
		return -1;
	}

	@Override
	public long writeSegmentHeader(RecordStream rs, DoorData d, int p, int count)
			throws IOException {
		return -1;
	}
	
	public void onAttach(DoorData doorData, int dataIndex, Document2 doc, int count) {
		
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public long getSentinel() {
		return -10000;
	}

	@Override
	public void setTimestamp(long timestamp) {
	}

	@Override
	public long getCountOf(int timestamp, int dataIndex, int p3, int flags, long sentinel) {
		return -1;
	}

	@Override
	public void adjustAfterSave(DoorData doorData, int dataIndex, int flags) {
		
	}

}
