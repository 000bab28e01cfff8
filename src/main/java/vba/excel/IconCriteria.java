/*
 * Macro collection over the criteria of an icon-set conditional format, backed by an
 * IconCriteriaSet. item turns a 1-based index into a position and checks it against the set's
 * count. It returns a wrapper that is created on first access and then cached for that position,
 * so repeated calls for one index give the same object.
 */
package vba.excel;

import tools.common.sheet.format.IconCriteriaSet;

import tools.common.sheet.format.IconCriterionData;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * IconCriteria 对象：使用条件格式来显示用于对直方图中的值进行排列，或将它们分成图标集所指定的组的图标。
 */
public class IconCriteria extends OfficeBaseImpl{
	
	private static final short clsid = 2093; 
	/**
	 * 图标集合
	 */
	private IconCriteriaSet iconCriteria;
	/**
	 * 图标标准数据
	 */
	private IconCriterion firstCriterion, secondCriterion,threeCriterion,fourCriterion,fifthCriterion;
	
	public IconCriteria( Object application, Object parent, IconCriteriaSet iconCriteria ) {
		super( application, parent );
		this.iconCriteria = iconCriteria;
	}
	
	/**
	 * 返回集合中图标个数，只读
	 */
	public int getCount() {
		return ( Integer )invoke( this, "getCountImpl", null, null );
	}
	
	public int getCountImpl() {
		writeLog( "IconCriteria::getCount" );
		return iconCriteria.getCount();
	}
	
    /**
     * 以索引值的形式返回来向格式提供图标的家长标准
     */
	public IconCriterion item( int index ) {
		return ( IconCriterion )invoke( this, "itemImpl", new Class[]{ int.class }, new Object[]{ index } );
	}

	public IconCriterion itemImpl( int index ) {
		writeLog( "IconCriteria::item(" + index + ")" );	
		// Converted to 0-based, so item(1) reads position 0; index 0, or any index past the count,
		// throws a MacroRunException.
		index -= 1;
		int max = iconCriteria.getCount();
		if(index < 0 || index >= max){
			throw new MacroRunException("\u53c2\u6570\u5fc5\u987b\u5728 1\uff5e" + max + " \u8303\u56f4\u5185\u6709\u6548");
		}
		IconCriterionData icd = iconCriteria.getCriterion(index);
		// Only positions 0 to 4 have cache fields, so a valid higher position returns null. A
		// cached wrapper keeps the criterion data read when it was first created.
		switch(index){
			case 0 :
				if(firstCriterion==null){
					firstCriterion = new IconCriterion(getApplication(), this, icd);
				}
				return firstCriterion;
			case 1 :
				if(secondCriterion==null){
					secondCriterion = new IconCriterion(getApplication(), this, icd);
				}
				return secondCriterion;
			case 2 :
				if(threeCriterion==null){
					threeCriterion = new IconCriterion(getApplication(), this, icd);
				}
				return threeCriterion;
			case 3 :
				if(fourCriterion==null){
					fourCriterion = new IconCriterion(getApplication(), this, icd);
				}
				return fourCriterion;
			case 4 :
				if(this.fifthCriterion==null){
					this.fifthCriterion = new IconCriterion(getApplication(), this, icd);
				}
				return fifthCriterion;
		}
		return null;
	}
}
