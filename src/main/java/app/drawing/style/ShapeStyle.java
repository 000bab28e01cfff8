/*
 * Holds a shape's display attributes as a DoorsObject: scale in percent, mode, type, index and
 * extra. Most DoorsObject hooks do nothing or return fixed values. The working parts are equality,
 * cloning and getBytes, which writes the slot bytes followed by the five fields.
 */
package app.drawing.style;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.doc.util.TextEditor;
import app.dalsavia.RecordStream;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Document2;

import java.io.IOException;

public class ShapeStyle implements DoorsObject{       
    
    /**
     * Percent of the original size; 100 means unscaled.
     */
    private short scale = 100;
    private byte mode; 
    /**
     * With the no-argument constructor, index and extra start at -1.
     */
    private byte index = -1;
    private byte extra = -1;
    private byte type;
    private short[] slots;  
	
	public ShapeStyle() {
		
	}  
	
	public ShapeStyle(short scale, byte mode, byte index, byte extra){
		this.scale = scale;
		this.mode = mode;
		this.index = index;
		this.extra = extra;
	}
	
	public ShapeStyle(short scale, byte mode, byte index, byte extra, int type){
		this.scale = scale;
		this.mode = mode;
		this.index = index;
		this.extra = extra;
		this.type = (byte)type;
	}

	public void setScale(short scale){
		this.scale = scale;
	}
	
	/**
	 * The view is refreshed only for types 0, 1 and 2 and only with a non-null editor, which must
	 * be a DocumentPane for the cast to succeed.
	 */
	public void applyScale(short scale, TextEditor editor){
		this.scale = scale;
		if(editor != null && (this.type == 0 || this.type == 1 || this.type == 2)){
			DocumentViewUtils.applyCachedColor((DocumentPane)editor, editor.getMainControl(), scale);
		}
	}
	
	/**
	 * 获取图形相对于原始宽、高的比例
	 */
	public short getScale(){
		return scale;
	}

	/**
	 * 获取图形相对于原始宽高的比例
	 */
	public float getScaleRatio() {
		// Example: a scale of 150 gives 1.5f.
		return (float) (scale / 100f);
	}

	/**
	 * 设置类型
	 * @param type
	 */
	public void setType(int type){
		this.type = (byte)type;
	}

	public int getType(){
		return type;
	}
	
	/**
	 * 设置组合模型的风格
	 */
	public void setMode(byte mode){
		this.mode = mode;
	}
	
	/**
	 * 获取当前组合模型的风格
	 */
	public byte getMode(){
		return mode;
	}	
	
	public void setIndex(byte index){
		this.index = index;
	}
	
	public byte getIndex(){
		return index;
	}

	public void setExtra(byte extra){
		this.extra = extra;
	}
	
	public byte getExtra(){
		return extra;
	}
	
	public void setIndexAndExtra(byte index, byte extra) {
		this.index = index;
		this.extra = extra;
	}
	
	/**
	 * Compares the five scalar fields only; slots plays no part.
	 */
	public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShapeStyle)) {
            return false;
        }
        ShapeStyle c = (ShapeStyle) obj;
        return (scale == c.getScale() 
	            && mode == c.getMode() && index == c.getIndex() 
	            && extra == c.getExtra() && type == c.getType());
    }

	/**
	 * The copy carries the five scalar fields but not slots.
	 */
	public ShapeStyle clone(){
		ShapeStyle shapeStyle = new ShapeStyle(scale, mode, index, extra, type);
		return shapeStyle;
	}

	@Override
	public void adjustAfterOpen(DoorData doorData, int row, int col) {

	}

	@Override
	public void adjustAfterSave(DoorData doorData, int row, int col) {

	}

	@Override
	public void adjustBeforeSave(DoorData doorData, int row, int col) {

	}

	@Override
	public long getLongValue(int options) {
		return 10L;
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public long getCountOf(int position, int row, int col, int rowDelta, long timeoutMills) {
		return -1;
	}

	@Override
	public int getDoorsObjectType() {
		return 4194304;
	}

	@Override
	public int getInternalType() {
		return 4194304;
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
	public void apply(DoorData doorData, int row, int col) {
		
	}
	
	@Override
	public void blend(DoorData doorData1, int row1, DoorData doorData2, int row2, int col, int options) {
		
	}
	
	/**
	 * All arguments are ignored; the result is the same plain copy as clone().
	 */
	@Override
	public DoorsObject clone(DoorData doorData1, int row1, DoorData doorData2,
			int row2, int col) {		
		return this.clone();
	}
	 
	/**
	 * Writes the slot bytes if any, then scale in two bytes, then mode, type, index and extra one
	 * byte each. Note that type comes before index, unlike the constructor's argument order. Each
	 * reserve makes room at the end, and the value goes into the newly reserved last bytes.
	 * Without slot bytes the result is 6 bytes long.
	 */
	@Override
	public byte[] getBytes(DoorData obj, int options) {
		adjustBeforeSave(obj, -1, -1);
	    ByteWriter w = new ByteWriter();
	    byte[] buf = DoorsUtil.getAttributeBytes(slots, obj, options);
	    if (buf != null) {
	      w.write(buf);
	    }
	    w.reserve(2);
	    BinaryCodec.putShort(w.data, w.size - 2, this.scale);
	    w.reserve(1);
	    w.data[(w.size - 1)] = this.mode;
	    w.reserve(1);
	    w.data[(w.size - 1)] = this.type;
	    w.reserve(1);
	    w.data[(w.size - 1)] = this.index;
	    w.reserve(1);
	    w.data[(w.size - 1)] = this.extra;
	    adjustAfterSave(obj, -1, -1);
	    return w.toByteArray();
	}
	
	@Override
	public void setTimestamp(long ts) {

	}
	
	@Override
	public long writeSegment(RecordStream stream, long offset, DoorData doorData, int row, int col) throws IOException
	{
		return -1;
	}
	
	@Override
	public long writeSegmentHeader(RecordStream stream, DoorData doorData, int row, int col) throws IOException
	{
		return -1;
	}

	public void relinkTo(Document2 oldDoc, Document2 newDoc,
			DoorData hostObj) {
		
	}
	
	public void relinkFrom(DoorData hostObj, int options, Document2 oldDoc, int targetId) {
		
	}
}
