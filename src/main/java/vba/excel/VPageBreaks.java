/*
 * Exposes a FilterRowList of vertical breaks to macros and wraps each entry in a new VPageBreak
 * when it is asked for. As in VPageBreak, each public method reaches its Impl twin through invoke
 * by name.
 */
package vba.excel;

import emo.interfaces.ss.ma.RowFilter;
import emo.interfaces.ss.ma.FilterRowList;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * 工作表中垂直分页符的集合，按设置的先后从 1 开始编号。
 */
public class VPageBreaks extends OfficeBaseImpl {

	private FilterRowList mBreaks;

	public VPageBreaks(Object app, Object parent, FilterRowList breaks) {
		super(app, parent);
		mBreaks = breaks;
	}

	/** 返回集合中分页符的个数。 */
	public int getCount() {
		return ((Integer) invoke(this, "getCountImpl", null, null)).intValue();
	}

	public int getCountImpl() {
		writeLog("VPageBreaks::getCount");
		return mBreaks.size();
	}

	/** 返回指定索引号（从 1 开始）的分页符。 */
	public VPageBreak item(int index) {
		// The index is boxed so that invoke can pass it to the int parameter named in the Class
		// array.
		return (VPageBreak) invoke(this, "itemImpl", new Class[] { int.class }, new Object[] { index });
	}

	public VPageBreak itemImpl(int index) {
		writeLog("VPageBreaks::item(" + index + ")");
		// Macro index 1 is list slot 0; a null entry ends the macro with an error instead of
		// producing a wrapper with nothing in it.
		RowFilter pageBreak = mBreaks.getRowFilter(index - 1);
		if (pageBreak == null)
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c: ".concat("index"));
		return new VPageBreak(getApplication(), this, pageBreak);
	}

	/** 在指定区域之前添加一个分页符。 */
	public VPageBreak add(Object before) {
		return (VPageBreak) invoke(this, "addImpl", new Class[] { Object.class }, new Object[] { before });
	}

	public VPageBreak addImpl(Object before) {
		writeLog("VPageBreaks::add(" + before + ")");
		// A null or non-Range argument fails here, before the model is changed.
		if (!(before instanceof Range))
			throw new MacroRunException("\u53c2\u6570\u9519\u8bef: ".concat("Before"));
		return new VPageBreak(getApplication(), this, mBreaks.getOrAddRowFilter(((Range) before).getMRange()));
	}
}
