/*
 * Holds an embedded object's box position and size, bit flags, label, file name, preview bytes and
 * raw data as a text-leaf element, and packs them into one byte record for saving. getBytes wraps
 * its work between adjustBeforeSave and adjustAfterSave and appends this class's fields after the
 * superclass bytes in a fixed order. clone(...) fills the superclass copy with this object's
 * fields and copies its arrays. readFromStream and writeToStream exchange the geometry and file
 * name with a DataStream.
 */
package emo.doors;

import app.attrs.TextLeaf;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.io.binary.DataStream;

/**
 * 嵌入对象类
 * */
public class EmbeddedObject extends TextLeaf implements StreamContent
{
	/**
	 * Returned by getIndex and written as the first int after the superclass bytes in getBytes.
	 */
	private int zone;
	private int attrType;
	private String label;
	/**
	 * Bit mask: bits 0x1, 0x2, 0x4 and 0x8 are only read here, and bit 0x10 can also be set or
	 * cleared through setFlag16.
	 */
	private int flags;
	/**
	 * Stored through Float.floatToIntBits in getBytes, so the exact float bits are written, NaN
	 * and negative zero included.
	 */
	private float offsetX,offsetY,width,height;
	/**
	 * Both arrays are copied, not shared, by clone(...), and both are dropped by clear().
	 */
	private byte[] previewBytes,data;
	private String fileName;
	/**
	 * Kept by clone(...) only when the target section type is 3, and otherwise set to null on the
	 * copy.
	 */
	private int[] extraData;
	@Override
	public int getAttrType()
	{
		return this.attrType;
	}
	public String getLabel()
	{
		return this.label;
	}
	/**
	 * Each isFlagN tests one bit on its own; for example, flags 0x13 gives true for 1, 2 and 16
	 * and false for 4 and 8.
	 */
	public boolean isFlag1()
	{
		if ((this.flags & 0x1) != 0)
		{
			return true;
		}
		return false;
	}
	public boolean isFlag2()
	{
		if ((this.flags & 0x2) != 0)
		{
			return true;
		}
		return false;
	}
	public boolean isFlag4()
	{
		if ((this.flags & 0x4) != 0)
		{
			return true;
		}
		return false;
	}
	public boolean isFlag8()
	{
		if ((this.flags & 0x8) != 0)
		{
			return true;
		}
		return false;
	}
	/**
	 * The clear branch masks with 0xFFFFFFEF, the inverse of 0x10, so only that bit changes; for
	 * example, 0x13 becomes 0x03.
	 */
	public void setFlag16(boolean flag){
		if(flag)
			this.flags |= 0x10;
		else
			this.flags &= 0xFFFFFFEF;
	}
	public boolean isFlag16(){
		if ((this.flags & 0x10) != 0)
		{
			return true;
		}
		return false;
	}
	public byte[] getPreviewBytes()
	{
		return this.previewBytes;
	}
	public float getWidth()
	{
		return this.width;
	}
	public float getHeight()
	{
		return this.height;
	}
	@Override
	public int getDoorsObjectType()
	{
		// getDoorsObjectType and getInternalType return the same fixed code.
		return 4329472;
	}
	@Override
	public int getInternalType()
	{
		return 4329472;
	}
	public int getIndex()
	{
		return this.zone;
	}
	@Override
	public Object clone()
	{
		return super.clone();
	}
	
	/**
	 * Strings are assigned by reference, which is harmless because Java strings are immutable,
	 * while both byte arrays are cloned so that edits to the copy's data do not reach this object.
	 */
	@Override
	public DoorsObject clone(DoorData paramDoorData1, int paramInt1, DoorData paramDoorData2, int paramInt2, int paramInt3)
	{
		EmbeddedObject localEmbeddedObject = (EmbeddedObject)super.clone(paramDoorData1, paramInt1, paramDoorData2, paramInt2, paramInt3);
		if (localEmbeddedObject == null)
			return null;
		localEmbeddedObject.zone = this.zone;
		localEmbeddedObject.attrType = this.attrType;
		localEmbeddedObject.label = this.label;
		localEmbeddedObject.flags = this.flags;
		localEmbeddedObject.offsetX = this.offsetX;
		localEmbeddedObject.offsetY = this.offsetY;
		localEmbeddedObject.width = this.width;
		localEmbeddedObject.height = this.height;
		localEmbeddedObject.fileName = this.fileName;
		if (this.previewBytes != null)
			localEmbeddedObject.previewBytes = ((byte[])this.previewBytes.clone());
		
		if (this.data != null)
			localEmbeddedObject.data = ((byte[])this.data.clone());
		// paramInt3 decides through DoorObject.getSectionType whether extraData travels with the
		// copy; for any type other than 3 the copy gets null.
		if (DoorObject.getSectionType(paramInt3) == 3)
		{
			if (this.extraData != null)
				localEmbeddedObject.extraData = ((int[])this.extraData.clone());
		} 
		else
			localEmbeddedObject.extraData = null;
		return localEmbeddedObject;
	}
	@Override
	public void clear()
	{
		// Only the references are released; zone, attrType, flags and the four geometry floats
		// keep their values.
		super.clear();
		this.previewBytes = null;
		this.extraData = null;
		this.data = null;
		this.label = null;
		this.fileName = null;
	}
	@Override
	public byte[] getBytes(DoorData paramDoorData, int paramInt)
	{
		ByteWriter localByteWriter = new ByteWriter();

		// Paired with adjustAfterSave just before the return, so any state the superclass changes
		// for saving is put back after the record is built.
		adjustBeforeSave(paramDoorData, -1, -1);

		byte[] arrayOfByte = super.getBytes(paramDoorData, paramInt);
		if (arrayOfByte != null)
			localByteWriter.write(arrayOfByte);
		// Each int is written by reserving four bytes and then filling them at count - 4, which is
		// the slot just reserved.
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, this.zone);

		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, this.attrType);
		if (this.label != null)
			localByteWriter.write(BinaryCodec.encodeString(this.label));
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, this.flags);
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, Float.floatToIntBits(this.offsetX));
		
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, Float.floatToIntBits(this.offsetY));
		
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, Float.floatToIntBits(this.width));
		
		localByteWriter.reserve(4);
		BinaryCodec.writeInt(localByteWriter.buffer, localByteWriter.count - 4, Float.floatToIntBits(this.height));
		
		// The optional parts follow in the order preview, file name, extraData, data, and a null
		// field writes nothing at all.
		if (this.previewBytes != null)
			localByteWriter.write(BinaryCodec.encodeBytes(this.previewBytes));
		if (this.fileName != null)
			localByteWriter.write(BinaryCodec.encodeString(this.fileName));
		
		if (this.extraData != null)
			localByteWriter.write(BinaryCodec.encodeInts(this.extraData));
		if (this.data != null)
			localByteWriter.write(BinaryCodec.encodeBytes(this.data));
		adjustAfterSave(paramDoorData, -1, -1);
		return localByteWriter.toByteArray();
	}
	@Override
	public byte[] getData()
	{
		return this.data;
	}
	@Override
	public void setData(byte[] paramArrayOfByte)
	{
		this.data = paramArrayOfByte;
	}
	
	@Override
	public void writeToStream(DataStream paramDataStream)
	{
		// Only the file name and geometry go out; attrType is read in readFromStream but never
		// written here.
		paramDataStream.setFileName(this.fileName);
		paramDataStream.setOffsetX(this.offsetX);
		paramDataStream.setOffsetY(this.offsetY);
		paramDataStream.setWidth(this.width);
		paramDataStream.setHeight(this.height);
	}
	@Override
	public void readFromStream(DataStream paramDataStream)
	{
		this.attrType = paramDataStream.getAttrType();
		this.fileName = paramDataStream.getFileName();
		this.offsetX = paramDataStream.getOffsetX();
		this.offsetY = paramDataStream.getOffsetY();
		this.width = paramDataStream.getWidth();
		this.height = paramDataStream.getHeight();
	}
}
