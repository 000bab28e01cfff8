/*
 * A plain sheet cell that holds one value, with no attribute index (-1) and no extra attribute
 * bits; any request for attributes is handed to CellPool or to a new StyledCell. The with...
 * methods never change this object: they return it when nothing differs and otherwise return a
 * pooled cell. Before saving, a RowSpanElement value is swapped for its Integer link reference;
 * after open or save, that Integer is resolved back through getEntry(23, ...) on the document
 * copy. Simple values are shared on clone and survive dispose, while other values are deep-copied
 * and disposed.
 */
package emo.spreadsheet;

import game.commonkit.CellPool;
import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.Disposable;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;

import app.layout.BorderMatcher;
import app.view.control.ControlEditor;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.dalsavia.RecordStream;
import app.media.MediaObject;
import app.sheet.edit2.SheetEditHandler;
import app.sheet.picture.editor.PictureEditor;
import app.attrs.RowSpanElement;

import java.io.IOException;

public class Cell implements DoorsObject, Anchored, Disposable, CellData {
	
	/**
	 * The field is public and mutable; adjustAfterOpen, adjustBeforeSave and dispose all reassign
	 * it.
	 */
	public Object value;

	public Cell() {
		
	}
	
	public Cell(Object value) {
		this.value = value;
	}
	
	public String toString() {
		return value == null ? "null" : value.toString();
	}
	
	public int getAttrIndex() {
		return -1;
	}

	/**
	 * Promotes the value into a new StyledCell with index -1 and stores the attribute there, so
	 * the caller gets a different object and this cell is unchanged.
	 */
	public CellData subCell(int a, int b) {
		StyledCell cell = new StyledCell(value, -1);
		return cell.subCell(a, b);
	}

	public int getMaxExtent(int i) {
		return Integer.MAX_VALUE;
	}

	public CellData normalize(int attrId) {
		return this;
	}

	/**
	 * -1 is the no-attribute index this class reports, so asking for it keeps this cell; any other
	 * index goes through the pool.
	 */
	public CellData withAttrIndex(int anchor) {
		if (anchor == -1) {
			return this;
		}
		return CellPool.findOrCreateCell(value, anchor);
	}

	/**
	 * A null value yields null rather than an empty cell. The same reference returns this;
	 * anything else returns a pooled cell for v.
	 */
	public CellData withValue(Object v) {
		if (v == null)
			return null;
		return v == value ? this : CellPool.getCell(v);
	}

	/**
	 * The value is compared by reference, so an equal but distinct object still goes through the
	 * pool.
	 */
	public CellData withValueAndAttr(Object v, int anchor) {
		if (v == value && anchor == -1)
			return this;
		return CellPool.findOrCreateCell(v, anchor);
	}

	public Object getValue() {
		return value;
	}

	public short[] getExtraBits() {
		return null;
	}

	public int getSubKind() {
		return 0;
	}

	/**
	 * Span counts must match, and the values are compared by reference, not with equals(); so two
	 * cells holding equal but distinct strings are not equal.
	 */
	public boolean equals(Object obj) {
		if (obj != this) {
			if (!(obj instanceof CellData) || ((CellData)obj).getSpanCount() != this.getSpanCount() || (this.value != ((Cell)obj).value)) {
				return false;
			}
		}
		return true;
	}

	public boolean isValueNull() {
		if (value == null) {
			return true;
		}
		return false;
	}

	public CellData toEmptyCell() {
		return CellPool.getCell(null);
	}

	public CellData duplicateRange(DoorData src, DoorData dst, boolean deep) {
		return null;
	}

	public int getSpanCount() {
		return 0;
	}

	/**
	 * A value that ColorUtil.isSimpleValue accepts is shared, so this cell is returned as is.
	 * Otherwise a shallow clone receives a deep copy of the value, and this is returned if cloning
	 * is refused.
	 */
	public Object clone() {
		if (ColorUtil.isSimpleValue(value)) {
			return this;
		} else {
			try {
				Cell cell = (Cell)super.clone();
				cell.value = SheetUtils.deepCopy(value);
				return cell;
			} catch (CloneNotSupportedException e) {
				return this;
			}
		}
	}

	public void setExtraBits(short[] bits) {
		
	}

	public DoorsObject clone(DoorData src, int sPos, DoorData dst, int dPos, int deep) {
		return adjust(src, sPos, dst, dPos, deep, false);
	}

	/**
	 * Builds the copy for position dPos in dst; the draw flag is ignored here. When the section
	 * type of deep is 3 and the value is a RowSpanElement, the linked entry is looked up in dst by
	 * its link ref instead of being cloned. Other DoorsObject values clone themselves across the
	 * two documents, and any other value is deep-copied. Each branch wraps its result with
	 * CellPool.getCell.
	 */
	public DoorsObject adjust(DoorData src, int sPos, DoorData dst, int dPos, int deep, boolean draw) {
		if (value instanceof DoorsObject) {
			if ((DoorObject.getSectionType(deep) == 3) && value instanceof RowSpanElement) {
				int linkRef = ((RowSpanElement)value).getLinkRef();
				return (DoorsObject)CellPool.getCell(dst.copy().getEntry(23, linkRef));
			} else {
				return (DoorsObject)CellPool.getCell(((DoorsObject)value).clone(src.copy(), sPos, dst.copy(), dPos, deep));
			}
		} else {
			return (DoorsObject)CellPool.getCell(SheetUtils.deepCopy(value));
		}
	}

	public boolean isEmpty() {
		if (value == null) {
			return true;
		}
		return false;
	}

	public int getDoorsObjectType() {
		return 2818048;
	}

	/**
	 * Simple values are left in place; any other value is disposed and cleared, so isEmpty reports
	 * true afterwards.
	 */
	public void dispose() {
		if (!ColorUtil.isSimpleValue(value)) {
			SheetUtils.disposeAll(value);
			value = null;
		}
	}

	/**
	 * An Integer value is a link ref stored by adjustBeforeSave and is replaced by the matching
	 * entry. For editor, picture, media or series values, the owning sheet is checked for a
	 * handler (getOperations(22) or findEntry(25)). A PictureEditor or SheetEditHandler is
	 * constructed only when none is found, and the reference to it is not kept.
	 */
	public void adjustAfterOpen(DoorData doorData, int streamId, int flags) {
		if (value instanceof Integer) {
			int entryIndex = ((Integer)value).intValue();
			value = doorData.copy().getEntry(23, entryIndex);
		} else if (value instanceof ControlEditor) {
			Object object = ((SheetModel2)doorData.duplicate()).getOperations(22);
			if(object == null){
				new PictureEditor((SheetModel2)doorData.duplicate());
			}
		} else if (value instanceof DataSeries || value instanceof MediaObject || value instanceof PictureObject) {
			CellOperations editor = ((SheetModel2)doorData.duplicate()).getSheet()
					.findEntry(25);
			if (editor == null) {
				new SheetEditHandler(((SheetModel2)doorData.duplicate()).getSheet());
			}
		}
	}

	/**
	 * Turns a RowSpanElement into its Integer link ref so it can be written. Subtype 10000 is left
	 * as an object and is not resolved again after the save.
	 */
	public void adjustBeforeSave(DoorData doorData, int streamId, int flags) {
		if (value instanceof RowSpanElement) {
			if(((RowSpanElement)value).getSubType() == 10000){
				return;
			}
			value = Integer.valueOf(((RowSpanElement)value).getLinkRef());
		}
	}

	public void apply(DoorData doorData, int streamId, int flags) {
		
	}

	public long getLongValue(int i) {
		return 0;
	}

	/**
	 * Runs the open-time resolution so the cell holds live objects again after the save swapped
	 * them for link refs.
	 */
	public void adjustAfterSave(DoorData doorData, int streamId, int flags) {
		adjustAfterOpen(doorData, streamId, flags);
	}

	public void blend(DoorData Data, int sPos, DoorData dst, int dPos, int num, int deep) {
	}

	public long writeSegment(RecordStream is, long cellAnchor, DoorData doorData, int idc, int flags)
			throws IOException {
		return -1;
	}

	public long writeSegmentHeader(RecordStream os, DoorData doorData, int idc, int flags)
			throws IOException {
		return -1;
	}

	public long getSentinel() {
		return -10000L;
	}

	public void setTimestamp(long attrs) {
		
	}

	public long getCountOf(int a, int b, int c, int d, long e) {
		return -1L;
	}

	/**
	 * BorderMatcher does the encoding; StyledCell appends its attribute bytes after these.
	 */
	public byte[] getBytes(DoorData doorData, int flags) {
		return BorderMatcher.encode(doorData, value, flags);
	}

	/**
	 * A Long that fits in an int, e.g. 5L, gets a different code from one that does not, e.g.
	 * 1L<<40, whose intValue is 0. Any other value kind falls back to the same code as
	 * getDoorsObjectType.
	 */
	public int getInternalType() {
		if (value instanceof Long) {
			Long lv = (Long)value;
			if (lv.longValue() == lv.intValue()) {
				return 38915;
			} else {
				return 38913;
			}
		} else if (value instanceof Double) {
			return 38917;
		} else if (value instanceof SheetStorage) {
			return 38919;
		} else if (value instanceof String) {
			return 38924;
		}
		return 2818048;
	}

	public int getAttrType() {
		return 0;
	}

	/** A cell keeps no attribute level: its attribute type is 0, which turns level handling off. */
	public int getLevel() {
		return 0;
	}
}
