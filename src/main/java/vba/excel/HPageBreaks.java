/*
 * Exposes a sheet's page-break entry list to macros: count, 1-based lookup and adding at a range.
 * Public methods hand invoke their Impl's name, parameter types and arguments; each Impl logs,
 * then reads or changes the list, wrapping entries in a new HPageBreak parented to this
 * collection.
 */
package vba.excel;

import emo.interfaces.ss.ma.FilterColumnItem;
import emo.interfaces.ss.ma.FilterColumnList;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * 工作表中水平分页符的集合，按设置的先后从 1 开始编号。
 */
public class HPageBreaks extends OfficeBaseImpl {

	private FilterColumnList mBreaks;

	public HPageBreaks(Object app, Object parent, FilterColumnList breaks) {
		super(app, parent);
		mBreaks = breaks;
	}

	/** 返回集合中分页符的个数。 */
	public int getCount() {
		return ((Integer) invoke(this, "getCountImpl", null, null)).intValue();
	}

	public int getCountImpl() {
		writeLog("HPageBreaks::getCount");
		return mBreaks.size();
	}

	/** 返回指定索引号（从 1 开始）的分页符。 */
	public HPageBreak item(int index) {
		return (HPageBreak) invoke(this, "itemImpl", new Class[] { int.class }, new Object[] { index });
	}

	public HPageBreak itemImpl(int index) {
		writeLog("HPageBreaks::item(" + index + ")");
		// Macro indices start at 1 and the list at 0, so item(3) reads position 2; a null entry
		// there fails with a MacroRunException naming index.
		FilterColumnItem pageBreak = mBreaks.getColumnFilter(index - 1);
		if (pageBreak == null)
			throw new MacroRunException("\u53c2\u6570\u8d8a\u754c: ".concat("index"));
		return new HPageBreak(getApplication(), this, pageBreak);
	}

	/** 在指定区域之前添加一个分页符。 */
	public HPageBreak add(Object before) {
		return (HPageBreak) invoke(this, "addImpl", new Class[] { Object.class }, new Object[] { before });
	}

	public HPageBreak addImpl(Object before) {
		writeLog("HPageBreaks::add(" + before + ")");
		// Anything but a Range, null included, fails with a MacroRunException naming Before.
		if (!(before instanceof Range))
			throw new MacroRunException("\u53c2\u6570\u9519\u8bef: ".concat("Before"));
		return new HPageBreak(getApplication(), this, mBreaks.getOrAddColumnFilter(((Range) before).getMRange()));
	}
}
