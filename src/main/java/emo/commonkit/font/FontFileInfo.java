/*
 * Carries metadata about one font family: its panose bytes, name, family class byte, a similar
 * family name and extra bytes. The one- and two-argument constructors fill these through
 * FontFileParseKit and FontUtils lookups, while the others take the values directly. Equality and
 * hashing depend on the family name alone. The DoorsObject methods keep no document state: they do
 * nothing or return null, zero or fixed constants.
 */
package emo.commonkit.font;

import app.dalsavia.RecordStream;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.Document2;
import java.io.IOException;

public class FontFileInfo implements DoorsObject {
	
	private byte[] panose;
	private String family;
	private byte familyClass;
	private String similarFamily;
	private byte[] extraBytes;
	
	public FontFileInfo() {

	}
	
	/**
	 * Uses the family for every lookup and also as its own similar family.
	 */
	public FontFileInfo(String family) {
		this(FontFileParseKit.getPanose(family, 0), family, FontUtils.familyClassOf(family), family,
				FontUtils.extraBytesOf(family));
	}
	
	/**
	 * Only the family class comes from similarFamily; panose and extra bytes are still looked up
	 * by family.
	 */
	public FontFileInfo(String family, String similarFamily) {
		this(FontFileParseKit.getPanose(family, 0), family, FontUtils.familyClassOf(similarFamily), similarFamily,
				FontUtils.extraBytesOf(family));
	}
	
	/**
	 * Leaves extraBytes null.
	 */
	public FontFileInfo(byte[] panose, String family, byte familyClass, String similarFamily) {
		this(panose, family, familyClass, similarFamily, null);
	}
	
	public FontFileInfo(byte[] panose, String family, byte familyClass, String similarFamily, byte[] extraBytes) {
		this.panose = panose;
		this.family = family;
		this.familyClass = familyClass;
		this.similarFamily = similarFamily;
		this.extraBytes = extraBytes;
	}
	
	public byte[] getPanose() {
		return panose;
	}
	
	public void setPanose(byte[] panose) {
		this.panose = panose;
	}
	
	public String getFamily() {
		return family;
	}
	
	public void setFamily(String family) {
		this.family = family;
	}
	
	public byte getFamilyClass() {
		return familyClass;
	}
	
	public void setFamilyClass(byte familyClass) {
		this.familyClass = familyClass;
	}
	
	public String getSimilarFamily() {
		return similarFamily;
	}
	
	public void setSimilarFamily(String similarFamily) {
		this.similarFamily = similarFamily;
	}
	
	public byte[] getExtraBytes() {
		return extraBytes;
	}

	public void setExtraBytes(byte[] extraBytes) {
		this.extraBytes = extraBytes;
	}

	public String toString() {
		return "family :" + family + " similar family :" + similarFamily;
	}
	
	/**
	 * Agrees with equals, which compares only family, so two infos with the same name but
	 * different panose count as equal; family must be non-null here.
	 */
	public int hashCode() {
		return family.hashCode();
	}
	
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof FontFileInfo) {
			FontFileInfo item = (FontFileInfo)o;
			// An object whose family is null never equals another instance, even one whose family
			// is also null.
			return item.family != null ? item.family.equals(this.family) : false;
		}
		return false;
	}
	
	/**
	 * Returns every field to the state the no-argument constructor leaves, so family is null
	 * afterwards.
	 */
	public void reset() {
		panose = null;
		family = null;
		familyClass = 0;
		similarFamily = null;
		extraBytes = null;
	}

	public void adjustAfterOpen(DoorData arg0, int arg1, int arg2) {
	}

	public void adjustAfterSave(DoorData arg0, int arg1, int arg2) {
	}

	public void adjustBeforeSave(DoorData arg0, int arg1, int arg2) {
	}

	public long getCountOf(int arg0, int arg1, int arg2, int arg3, long arg4) {
		return 0;
	}

	public void apply(DoorData arg0, int arg1, int arg2) {
	}
	
	/**
	 * The panose and extra byte arrays are cloned so edits to the copy's arrays do not reach this
	 * object; the strings are shared. If super.clone throws CloneNotSupportedException, null is
	 * returned.
	 */
	public Object clone() {
		try {
			FontFileInfo item = (FontFileInfo) super.clone();
			if (this.panose != null) {
				item.panose = this.panose.clone();
			}
			item.family = family;
			item.familyClass = this.familyClass;
			item.similarFamily = this.similarFamily;
			if (extraBytes != null) {
				item.extraBytes = this.extraBytes.clone();
			}
			return item;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Unlike clone(), this copy for the document layer returns null.
	 */
	@Override
	public DoorsObject clone(DoorData arg0, int arg1, DoorData arg2, int arg3,
			int arg4) {
		return null;
	}

	@Override
	public byte[] getBytes(DoorData arg0, int arg1) {
		return null;
	}

	@Override
	public long getSentinel() {
		return -10000;
	}

	@Override
	public long getLongValue(int arg0) {
		return 0;
	}

	/**
	 * getDoorsObjectType and getInternalType return the same constant.
	 */
	@Override
	public int getDoorsObjectType() {
		return 4784128;
	}

	@Override
	public int getInternalType() {
		return 4784128;
	}

	@Override
	public void blend(DoorData arg0, int arg1, DoorData arg2, int arg3,
			int arg4, int arg5) {
		
	}

	@Override
	public long writeSegment(RecordStream arg0, long arg1, DoorData arg2,
			int arg3, int arg4) throws IOException {
		return 0;
	}

	public void adjustAfterAttach(DoorData doorData, int pos, Document2 ds,
			int id) {
		
	}

	@Override
	public void setTimestamp(long time) {
		
	}

	@Override
	public long writeSegmentHeader(RecordStream out, DoorData data, int start,
			int recnum) throws IOException {
		
		return 0;
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	

}
