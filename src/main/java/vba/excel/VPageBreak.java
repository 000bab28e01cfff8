/*
 * Wraps one vertical break, held as a RowFilter, for macros: each public method hands the name of
 * its Impl twin to invoke, and the twin logs the call and then reads or detaches the filter.
 */
package vba.excel;

import emo.interfaces.ss.ma.RowFilter;

import vba.office.OfficeBaseImpl;

/**
 * 垂直分页符：Location 为分页符右侧的第一个单元格。
 */
public class VPageBreak extends OfficeBaseImpl {

	private RowFilter mBreak;

	public VPageBreak(Object app, Object parent, RowFilter pageBreak) {
		super(app, parent);
		mBreak = pageBreak;
	}

	/** 返回分页符右侧的单元格区域。 */
	public Range getLocation() {
		return (Range) invoke(this, "getLocationImpl", null, null);
	}

	public Range getLocationImpl() {
		writeLog("VPageBreak::getLocation");
		return new Range(getApplication(), this, mBreak.getHost());
	}

	/** 返回分页符的类型（-4135 为手动分页符）。 */
	public long getType() {
		return ((Long) invoke(this, "getTypeImpl", null, null)).longValue();
	}

	public long getTypeImpl() {
		writeLog("VPageBreak::getType");
		return mBreak.getValue();
	}

	/** 删除分页符。 */
	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		writeLog("VPageBreak::delete");
		// Detaches the filter from the model; this wrapper keeps its reference to it afterwards.
		mBreak.detach();
	}
}
