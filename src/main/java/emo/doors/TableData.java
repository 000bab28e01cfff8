/*
 * Attribute record holding an optional short array, an optional int array and a flag word. Copies
 * deep-clone both arrays and, outside section type 3, remap the shorts between files through
 * DoorsUtil. apply and blend also pass the shorts to DoorsUtil, and getBytes encodes all three.
 * The remaining interface methods are empty or return constants.
 */
package emo.doors;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.dalsavia.RecordStream;

import java.io.IOException;

public class TableData implements DoorsObject, Disposable    {

	 
	private short[] shortValues;

	 
	/**
	 * Starts with only the sign bit set.
	 */
	private int flags = 0x80000000;

	 
	private int[] intValues;

	 
	/**
	 * Shallow copy that shares both arrays; it yields null if cloning is refused, and the
	 * five-argument clone passes that null on.
	 */
	@Override
	public Object clone() 
	{
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	 
	@Override
	public DoorsObject clone(DoorData oldFile, int oldIndex, DoorData newFile, int newIndex, int mode) 
	{
		TableData newValue =(TableData)this.clone();
		if(newValue == null)
			return null;
		newValue.flags = this.flags;
		if(this.intValues != null) {
			newValue.intValues = (int[]) this.intValues.clone();
		}
		if(this.shortValues != null) {
			newValue.shortValues = (short[]) this.shortValues.clone();
		}
		// The arrays are cloned first so the copy never shares them with this object. For any
		// section type but 3, the shorts are then replaced by remapped ones, using each file's
		// copy() result, which for a DelegatingTable is its resolved delegate.
		int sectionType = DoorObject.getSectionType(mode);
		if(sectionType == 3)
			return newValue;
		newValue.shortValues = DoorsUtil.copyAttributes(this.shortValues, oldFile.copy(), newFile.copy(), mode);
		return newValue;
	}

	 
	@Override
	public void apply(DoorData file, int hasSubType, int mode) 
	{
		DoorsUtil.applyShortValues(shortValues, file, mode);
	}
	
	 
	@Override
	public void blend(DoorData oldFile, int oldIndex, DoorData newFile, int newIndex, int mode, int position) 
	{
		DoorsUtil.blendShortValues(shortValues, oldFile, newFile, mode, position);
	}
	
	 
	@Override
	public int getDoorsObjectType()
	{
		return 1245184;
	}
	
	@Override
	public int getInternalType(){
		return 1245184;
	}
	
	 
	@Override
	public long getLongValue(int index) {
		return -1L;
	}
	
	 
	@Override
	public long getSentinel()
	{
		return -10000L;
	}
	
	 
	@Override
	public void setTimestamp(long stamp)
	{
	}
	
	 
	@Override
	public int getLevel()
	{
		return 0;
	}
	
	 
	@Override
	public long getCountOf(int index, int subType, int aspect, int sections, long fileOffset) {
		return -1L;
	}
	
	 
	@Override
	public void adjustBeforeSave(DoorData file, int index, int subType) 
	{
	}
		
	 
	public void adjustForPaste(DoorData target, int hasSubType, Binder data, int editMode) 
	{
	}
	
	 
	@Override
	public void adjustAfterSave(DoorData file, int hasSubType, int aspect) 
	{
	}

	 
	@Override
	public void adjustAfterOpen(DoorData file, int hasSubType, int mode) 
	{
	}
	
	 
	@Override
	public int getAttrType() 
	{
		return 0;
	}
	
	 
	@Override
	public long writeSegment(RecordStream stream, long segmentID, DoorData file, int doorIndex,
			int mode) throws IOException 
	{
		return -1L;
	}
	
	 
	@Override
	public long writeSegmentHeader(RecordStream stream, DoorData file, int doorIndex,
			int mode) throws IOException 
	{
		return -1L;
	}

	 
	public short[] getShortValues() {
		return this.shortValues;
	}

	 
	public void setShortValues(short[] shortValues) {
		this.shortValues = shortValues;
	} 

	 
	public int[] getIntValues() {
		return this.intValues;
	}

	 
	public void setIntValues(int[] intValues) {
		this.intValues = intValues;
	}

	 
	public int getFlags() {
		return this.flags;
	}

	 
	public void setFlags(int flags) {
		this.flags = flags;
	} 
	
	 
	@Override
	public void dispose()
	{
		shortValues = null;
		intValues = null;
	}
	
	/**
	 * Writes the attribute bytes when DoorsUtil returns any, then the flag word at the writer's
	 * current size after reserving four bytes, then the encoded ints when present. The save hooks
	 * around it are empty in this class.
	 */
	@Override
	public byte[] getBytes(DoorData file, int index)
	{
		ByteWriter writer = new ByteWriter();
		adjustBeforeSave(file, -1, -1);
		byte[] bytes = DoorsUtil.getAttributeBytes(shortValues, file, index); 
		if(bytes != null)writer.write(bytes);		
		writer.reserve(4);
		BinaryCodec.writeInt(writer.buffer, writer.size, flags);
		if(intValues != null) writer.write(BinaryCodec.encodeInts(intValues));
		adjustAfterSave(file, -1, -1);
		return writer.toByteArray();
	}
}
