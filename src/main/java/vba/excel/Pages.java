/*
 * A page collection for one worksheet. Only the count is real, taken from
 * MWorksheet.getTotalPages, while item always yields null.
 */
package vba.excel;

import emo.interfaces.ss.ma.MWorksheet;

import vba.office.OfficeBaseImpl;

/**
 * 用于表示一个工作表中所有页对象的集合。
 */
public class Pages extends OfficeBaseImpl{

	private MWorksheet mWorksheet;
	
	public Pages(Object app, Object parent, MWorksheet worksheet){
		super(app, parent);
		
		mWorksheet = worksheet;
	}
	
	/** 返回 Pages 集合中 Page 的个数。 */
	public int getCount(){
		Object res = invoke(this, "getCountImpl", null, null);
		// A null or non-Integer result from invoke becomes 0.
		if(res instanceof Integer){
			return ((Integer)res).intValue();
		}
		return 0;
	}
	/** 返回工作表的总页数。 */
	public int getCountImpl(){
		writeLog("Panes::getCount");
		int ttlPages = mWorksheet.getTotalPages();
		return ttlPages;
	}
	
	/** 返回指定索引号的 Page 对象。 */
	public Page item(int index){
		Object res = invoke(this, "itemImpl", new Class[]{int.class}, new Object[]{index});
		// Returns a Page only when invoke yields one; because itemImpl returns null, every index
		// gives null.
		if(res instanceof Page){
			return (Page)res;
		}
		return null;
	}
	/** 桩方法：返回 Page 对象。 */
	public Page itemImpl(int index){
		writeLog("Panes::item(" + index + ")");
		return null;
	}
}
