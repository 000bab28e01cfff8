/*
 * Provides a macro-facing collection of pivot-table calculated fields. Each public method
 * dispatches through invoke to an Impl method that only logs, so the count is -1 and add and item
 * return null.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;

public class CalculatedFields extends OfficeBaseImpl {
	private static final short clsid = 2017;
	
	/**
	 * CalculatedFields类构造器
	 * 
	 * @param app 类实例
	 */
	public CalculatedFields(Object app, Object parent){
		super(app, parent);
	}
	
	/**
	 * 返回表格中字段的个数
	 * 
	 * @return ret
	 */
	public int getCount()
	{
		// The Impl result is unboxed, so invoke must return a non-null Integer here.
		return (Integer)invoke(this, "getCountImpl", null, null);
	}
	
	public int getCountImpl()
	{
		writeLog("CalculatedFields::getCount");
		
		// A fixed -1; no fields are counted.
		return -1;
	}
	
	/**
	 * 增加一个计算字段到透视表中
	 * 
	 * @param name 字段的名称
	 * @param formula 字段的Formula属性
	 * @param useStandardFormula 公式是否标准
	 * @return PivotField对象
	 */
	public PivotField add(String name, String formula, Object useStandardFormula)
	{
		return (PivotField)invoke(this, "addImpl", new Class[]{String.class, String.class, Object.class},
				new Object[]{name, formula, useStandardFormula});
	}
	
	public PivotField addImpl(String name, String formula, Object useStandardFormula)
	{
		// The three arguments are only logged; no field is created.
		writeLog("CalculatedFields::add(" + name + "," + formula + "," + useStandardFormula + ")");
		return null;
	}
	
	/**
	 * 获取指定index的计算项
	 * 
	 * @param index 计算项的标志
	 * @return PivotField对象
	 */
	public PivotField item(Object index)
	{
		return (PivotField)invoke(this, "itemImpl", new Class[]{Object.class}, new Object[]{index});
	}
	
	public PivotField itemImpl(Object index)
	{
		writeLog("CalculatedFields::item(" + index + ")");
		return null;
	}
}
