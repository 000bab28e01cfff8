package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * Calculated item collection; every operation is logged but returns no real data.
 */
public class CalculatedItems extends OfficeBaseImpl {
	private static final short clsid = 2018;
	
	/**
	 * CalculatedItems类构造器
	 * 
	 * @param app 类实例
	 */
	public CalculatedItems(Object app, Object parent){
		super(app, parent);
	}
	
	/**
	 * 返回计算项数
	 * 
	 * @return ret 计算项数
	 */
	public int getCount()
	{
		return (Integer)invoke(this, "getCountImpl", null, null);
	}
	
	public int getCountImpl()
	{
		writeLog("CalculatedItems::getCount");
		
		// Always -1; callers cannot rely on this as a real item count.
		return -1;
	}

	/**
	 * 新增一个计算项
	 * 
	 * @param name 计算项名
	 * @param formula 公式
	 * @param useStandardFormula 是否使用标准公式
	 * @return PivotItem对象
	 */
	public PivotItem add(String name, String formula, Object useStandardFormula)
	{
		return (PivotItem)invoke(this, "addImpl", new Class[]{String.class, String.class, Object.class},
				new Object[]{name, formula, useStandardFormula});
	}
	
	public PivotItem addImpl(String name, String formula, Object useStandardFormula)
	{
		writeLog("CalculatedItems::add(" + name + "," + formula + "," + useStandardFormula + ")");
		// No item is created; callers always get null.
		return null;
	}
	
	/**
	 * 获取指定的计算项对象
	 * 
	 * @param index 计算项标志
	 * @return PivotItem对象
	 */
	public PivotItem item(Object index)
	{
		return (PivotItem)invoke(this, "itemImpl", new Class[]{Object.class}, new Object[]{index});
	}
	
	public PivotItem itemImpl(Object index)
	{
		writeLog("CalculatedItems::item(" + index + ")");
		// Lookup always returns null whatever the index.
		return null;
	}
}
