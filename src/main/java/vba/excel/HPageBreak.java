/*
 * Wraps one page-break entry of a sheet's list; each public method dispatches by name through
 * invoke to its Impl twin, which logs and then works on that entry.
 */
package vba.excel;

import emo.interfaces.ss.ma.FilterColumnItem;

import vba.office.OfficeBaseImpl;

/**
 * 水平分页符：Location 为分页符下方的第一个单元格。
 */
public class HPageBreak extends OfficeBaseImpl {

	private FilterColumnItem mBreak;

	public HPageBreak(Object app, Object parent, FilterColumnItem pageBreak) {
		super(app, parent);
		mBreak = pageBreak;
	}

	/** 返回分页符下方的单元格区域。 */
	public Range getLocation() {
		return (Range) invoke(this, "getLocationImpl", null, null);
	}

	public Range getLocationImpl() {
		writeLog("HPageBreak::getLocation");
		// A new Range is made on each call over the entry's cell range, with this break as its
		// parent.
		return new Range(getApplication(), this, mBreak.getRange());
	}

	/** 返回分页符的类型（-4135 为手动分页符）。 */
	public long getType() {
		return ((Long) invoke(this, "getTypeImpl", null, null)).longValue();
	}

	public long getTypeImpl() {
		writeLog("HPageBreak::getType");
		return mBreak.getKey();
	}

	/** 删除分页符。 */
	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		writeLog("HPageBreak::delete");
		mBreak.remove();
	}
}
