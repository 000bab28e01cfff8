/*
 * A cell with an extra attribute array (extraBits) of values keyed by type, managed through
 * DoorsUtil and exposed as named getters and setters. While extraBits is null, the with... methods
 * use the parent's pooled behaviour; once the array exists, the cell is changed in place and
 * returns itself. Key 16251 is a bit field for three flags, three keys store scales in hundredths,
 * and the others store ints; any value that DoorsUtil.isValid rejects reads as 0. clone, adjust
 * and duplicateRange copy the array, and normalize drops back to a plain pooled cell when the
 * array empties.
 */
package emo.spreadsheet;

import game.commonkit.CellPool;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetPropertySet;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.ss.ma.CellAttributes;

import app.format2.PictureObject;
import app.media.MediaObject;
import app.sheet.calc.FormulaRecalc;
import app.storage.ByteWriter;

import java.awt.Image;
import java.util.Arrays;

public class StyledCell extends AttributeCell implements SheetPropertySet,
		CellAttributes {

	/**
	 * null means there are no extra attributes; a non-null array switches the with... methods to
	 * in-place changes and makes isEmpty false.
	 */
	private short[] extraBits;

	public StyledCell() {

	}

	public StyledCell(Object v, int anchor) {
		super(v, anchor);
	}

	/**
	 * With attributes present, the index is overwritten in place and this cell is returned,
	 * keeping extraBits attached.
	 */
	public CellData withAttrIndex(int anchor) {
		if (extraBits != null) {
			if (anchor != attrIndex) {
				this.attrIndex = anchor;
			}
			return this;
		}
		return super.withAttrIndex(anchor);
	}

	public CellData withValue(Object v) {
		if (extraBits != null) {
			if (v != value) {
				releaseValue(v);
				this.value = v;
			}
			return this;
		}
		return super.withValue(v);
	}

	public CellData withValueAndAttr(Object v, int anchor) {
		if (extraBits != null) {
			if (v != value) {
				releaseValue(v);
				this.value = v;
			}
			if (anchor != attrIndex) {
				this.attrIndex = anchor;
			}
			return this;
		}
		return super.withValueAndAttr(v, anchor);
	}

	/**
	 * Called before the old value is replaced: if the old value is a SheetStorage, it goes to
	 * FormulaRecalc.recalcCell. Nothing happens when v is the same object.
	 */
	private void releaseValue(Object v){
		if (this.value == v) {
			return;
		}
		if (value instanceof SheetStorage) {
			FormulaRecalc.recalcCell(((SheetStorage) value));
		}
	}
	
	/**
	 * Writes value under key type into extraBits through DoorsUtil.growAttrs and returns this;
	 * every named setter goes through here.
	 */
	public CellData subCell(int type, int value) {
		extraBits = DoorsUtil.growAttrs(extraBits, type, value, false, true);
		return this;
	}

	public int getMaxExtent(int type) {
		return DoorsUtil.getValue(extraBits, type);
	}

	/**
	 * Removes the attribute. If none are left, a pooled cell with the same value and index is
	 * returned instead of this, so callers must keep the returned object.
	 */
	public CellData normalize(int type) {
		extraBits = DoorsUtil.removeAttr(extraBits, type);
		return extraBits != null
				? this
				: CellPool.findOrCreateCell(getValue(), attrIndex);
	}

	public short[] getExtraBits() {
		return extraBits;
	}

	public void setExtraBits(short[] bits) {
		this.extraBits = bits;
	}

	/**
	 * The arrays are compared element by element, so a null array equals only another null array.
	 */
	public boolean equals(Object o) {
		if (super.equals(o)) {
			if (Arrays.equals(extraBits, ((StyledCell) o).extraBits)) {
				return true;
			}
		}
		return false;
	}

	public int getDoorsObjectType() {
		return 2822400;
	}

	public int getInternalType() {
		return 2822400;
	}

	public boolean isEmpty() {
		return super.isEmpty() && extraBits == null;
	}

	/**
	 * The attribute array is copied with clone() rather than shared.
	 */
	public Object clone() {
		if (extraBits == null) {
			return super.clone();
		} else {
			StyledCell cell = (StyledCell) super.clone();
			cell.extraBits = (short[]) this.extraBits.clone();
			return cell;
		}
	}

	public DoorsObject clone(DoorData src, int sPos, DoorData dst, int dPos, int deep) {
		return adjust(src, sPos, dst, dPos, deep, true);
	}

	/**
	 * The parent copies the value first. When attributes exist, the copy is wrapped in a new
	 * StyledCell: with draw (clone(DoorData...) passes true) the attributes go through
	 * DoorsUtil.copyAttributes between the documents; otherwise the array is cloned as is.
	 */
	public DoorsObject adjust(DoorData src, int sPos, DoorData dst, int dPos, int deep, boolean draw) {
		Cell cell = (Cell) super.adjust(src, sPos, dst, dPos, deep, draw);
		if (extraBits == null) {
			return cell;
		}
		StyledCell styledCell = new StyledCell(cell.getValue(), cell.getAttrIndex());
		if (draw) {
			styledCell.extraBits = DoorsUtil.copyAttributes(extraBits, src.copy(), dst.copy(), deep);
		} else {
			styledCell.extraBits = (short[]) extraBits.clone();
		}
		return styledCell;
	}

	/**
	 * The copy carries only the attributes, not the value. deep copies them between documents;
	 * otherwise the array is cloned.
	 */
	public CellData duplicateRange(DoorData src, DoorData dst, boolean deep) {
		if (extraBits == null) {
			return super.duplicateRange(src, dst, deep);
		}
		StyledCell cell = new StyledCell();
		if (deep) {
			cell.extraBits = DoorsUtil.copyAttributes(extraBits, src.copy(), dst.copy(),0);
		}else{
			cell.extraBits = (short[])this.extraBits.clone();
		}
		return cell;
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public int getAttrA() {
		int result = getMaxExtent(16252);
		if(!DoorsUtil.isValid(result)){
			return 0;
		}
		return result;
	}

	public void setAttrA(int attr) {
		subCell(16252, attr);
	}

	public int getAttrB() {
		int result = getMaxExtent(16253);
		if(!DoorsUtil.isValid(result)){
			return 0;
		}
		return result;
	}

	public void setAttrB(int attr) {
		subCell(16253, attr);
	}

	public int getAttrC() {
		int result = getMaxExtent(16254);
		if(!DoorsUtil.isValid(result)){
			return 0;
		}
		return result;
	}

	public void setAttrC(int attr) {
		subCell(16254, attr);
	}

	public int getAttrD() {
		int result = getMaxExtent(16255);
		if(!DoorsUtil.isValid(result)){
			return 0;
		}
		return result;
	}

	public void setAttrD(int attr) {
		subCell(16255, attr);
	}

	public boolean isFlagA() {
		return ((getFlags() >> 1) & 1) == 1;
	}

	/**
	 * Reads the whole flag field, sets or clears bit 1 and writes it back, e.g. 0b101 with true
	 * becomes 0b111.
	 */
	public void setFlagA(boolean selected) {
		int flags = getFlags();
		if (selected) {
			flags =flags | 2;
		}else{
			flags = flags & ~(1<<1);
		}
		subCell(16251, flags);
	}

	/**
	 * The scale is stored in hundredths, so a stored 125 reads as 1.25f.
	 */
	public float getScaleA() {
		int result= getMaxExtent(16259);
		if(!DoorsUtil.isValid(result)){
			return 0f;
		}
		return ((float)result) / 100;
	}

	/**
	 * Rounds to the nearest hundredth, e.g. 1.234f stores 123 and 2.5f stores 250.
	 */
	public void setScaleA(float scale) {
		subCell(16259, (int) (scale * 100 + 0.5));
	}

	public float getScaleB() {
		int result= getMaxExtent(16257);
		if(!DoorsUtil.isValid(result)){
			return 0f;
		}
		return ((float)result) / 100;
	}

	public void setScaleB(float scale) {
		subCell(16257, (int) (scale * 100 + 0.5));
	}

	public float getScaleC() {
		int result= getMaxExtent(16258);
		if(DoorsUtil.isValid(result)){
			return (float)result / 100; 
		}
		return 0f;
	}

	public void setScaleC(float scale) {
		subCell(16258, (int) (scale * 100 + 0.5));
	}

	public boolean isFlagB() {
		return ((getFlags() >> 2) & 1) == 1;
	}

	public void setFlagB(boolean flag) {
		int flags = getFlags();
		if (flag) {
			flags = flags | 4;
		}else{
			flags = flags & ~(1 << 2);
		}
		subCell(16251, flags);
	}

	public int getIntA() {
		int result= getMaxExtent(16256);
		if(DoorsUtil.isValid(result)){
			return result;
		}
		return 0;
	}

	public void setIntA(int intA) {
		subCell(16256, intA);
	}

	public boolean isFlagC() {
		return (getFlags() & 1) == 1;
	}

	public void setFlagC(boolean flag) {
		int flags = getFlags();
		if (flag) {
			flags = flags | 1 ;
		}else{
			flags = flags & 0xFFFFFFFE;
		}
		subCell(16251, flags);
	}

	/**
	 * Bit 0 is flag C, bit 1 is flag A and bit 2 is flag B, all stored under key 16251. A missing
	 * or invalid field counts as 0, so every flag reads false.
	 */
	private int getFlags() {
		int result = getMaxExtent(16251);
		if(DoorsUtil.isValid(result)){
			return result;
		}
		return 0;
	}

	/**
	 * Only a PictureObject that is not a MediaObject has a width. The loaded image's width is used
	 * first, and the physical width when getImage returns null. Image.getWidth(null) can give -1
	 * while the size is still unknown.
	 */
	public int getImageWidth() {
		if (getValue() instanceof PictureObject) {
			if(getValue() instanceof MediaObject){
				return 0;
			}
			Image image = ((PictureObject) getValue()).getImage();
			if (image != null) {
				return image.getWidth(null);
			} else {
				return ((PictureObject)getValue()).getPhysicalWidth();
			}
		}
		return 0;
	}

	public int getImageHeight() {
		if (getValue() instanceof PictureObject) {
			if(getValue() instanceof MediaObject){
				return 0;
			}
			Image image = ((PictureObject) getValue()).getImage();
			if (image != null) {
				return image.getHeight(null);
			} else {
				return ((PictureObject)getValue()).getPhysicalHeight();
			}
		}
		return 0;
	}

	/**
	 * Appends the attribute bytes after the parent's encoding, skipping whichever part is null.
	 */
	public byte[] getBytes(DoorData doorData, int flags) {
		byte[] b = super.getBytes(doorData, flags);
		ByteWriter byteWriter = new ByteWriter();
		if(b != null){
			byteWriter.write(b);
		}
		b = DoorsUtil.getAttributeBytes(extraBits, doorData, flags);
		if(b != null){
			byteWriter.write(b);
		}
		return byteWriter.toByteArray();
	}

	
	public void setFlagCValue(boolean flagC) {
		setFlagC(flagC);
	}

	
	public void setFlagAValue(boolean flagA) {
		setFlagA(flagA);
	}

	
	/**
	 * Converts back to hundredths with the same rounding, so a stored 125 gives 125 even if the
	 * float division is inexact.
	 */
	public int getScaleCInt() {
		return (int) (getScaleC() * 100 + 0.5);
	}

	
	public int getAttrAInt() {
		return getAttrA();
	}

	
	public boolean isFlagCValue() {
		return isFlagC();
	}

	
	public int getAttrBInt() {
		return getAttrB();
	}

	
	public int getScaleAInt() {
		return (int) (getScaleA() * 100 + 0.5);
	}

	
	public boolean isFlagAValue() {
		return isFlagA();
	}

	
	public int getScaleBInt() {
		return (int) (getScaleB() * 100 + 0.5);
	}

	
	/**
	 * Divides by 100f, and the setter multiplies back and rounds, so 125 stores 125 again.
	 */
	public void setScaleCInt(int scale) {
		setScaleC( scale / 100f);
	}

	
	public void setAttrAInt(int attr) {
		setAttrA(attr);
	}

	
	public void setAttrBInt(int attr) {
		setAttrB(attr);
	}

	
	public void setScaleAInt(int scale) {
		setScaleA(scale / 100f);
	}

	
	public void setScaleBInt(int scale) {
		setScaleB(scale / 100f);
	}

	
	public void setAttrCInt(int attr) {
		setAttrC(attr);
	}

	
	public void setAttrDInt(int attr) {
		setAttrD(attr);
	}

	
	/**
	 * A span count of 2, against Cell's 0, makes Cell.equals reject a StyledCell even when both
	 * hold the same value.
	 */
	public int getSpanCount() {
		return 2;
	}
	
}
