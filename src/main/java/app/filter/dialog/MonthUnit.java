/*
 * Builds a month node. For every style code from -1 to 43 except 3 to 5, text comes from
 * MONTH_TEXTS at month minus one; codes 3 to 5 use the number plus a suffix. units starts with one
 * DayUnit holding the day and time fields.
 */
package app.filter.dialog;

import app.format.presets.FormatConstants;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 每年下拉菜单中每月节点
 * 包含天节点(放到units)
 */
public class MonthUnit implements Serializable {
	public int value;
	public String text;
	public int level=1; //指定树节点的等级
	public ArrayList units; //此节点包含的子列表
	
	MonthUnit(int q,int w,int h,int mm,int ss,int t){ //q-显示的月,w-天..
		value=q;
		// Codes below -1 or above 43 match no branch and leave text null; MONTH_TEXTS is read at
		// q-1, so q counts from 1.
		if((t>=-1 && t<=2) || (t>=6 && t<=9) || (t>=10 && t<=16) || (t==32) || (t>=22 && t<=24) || (t==35) || (t>=37 && t<=41))
			text=FormatConstants.MONTH_TEXTS[q-1];
		else if(t>=3 && t<=5) 
			text=Integer.toString(q)+"\u6708"; 
		else if(t>=17 && t<=19)
			text=FormatConstants.MONTH_TEXTS[q-1]; 
		else if((t>19 && t<22)||(t>=25 && t<=31)||(t>=33 && t<=34)||(t==36)||(t>=41 && t<=43))
			text=FormatConstants.MONTH_TEXTS[q-1]; 

		DayUnit du=new DayUnit(w,h,mm,ss,t);		//子树从天开始
		units= new ArrayList();		
		units.add(du);	
	}
	
	/**
	 * Prints value, then the children in brackets separated by commas; units must hold at least
	 * one child.
	 */
	public String toString(){
		StringBuffer buff=new StringBuffer();
		buff.append(value);
		buff.append('['); 
		int size=units.size();
		for(int i=0;i<size-1;i++){ 
			buff.append(units.get(i));
			buff.append(',');
		}
		buff.append(units.get(size-1));
		buff.append(']');
		return buff.toString();
	}	

	//外部调用的复制操作：复制后的节点不含原有的units
	public MonthUnit copy()  throws CloneNotSupportedException{
		MonthUnit vm= (MonthUnit)clone();				
		vm.units=new ArrayList();		
		return vm;
	}
}
