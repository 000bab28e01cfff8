/*
 * Builds the root year node: text is formatted by style code t, and units starts with one
 * MonthUnit, whose constructor chains down to the second node.
 */
package app.filter.dialog;

import app.format.presets.FormatConstants;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 年下拉菜单中每年节点
 * 包含月节点(放到units)
 */
public class YearUnit implements Serializable {
	public int value;
	/**
	 * Starts empty rather than null, so the digit loop can append to it, and a t below -1 or above
	 * 43 leaves an empty label.
	 */
	public String text="";
	public int level=1; //指定树节点的等级
	public ArrayList units; //此节点包含的子列表
	
	YearUnit(int q,int w,int h,int mm,int ss,int sss,int t){ //q-显示的年,w-月
		value=q;
		if(t==-1 || (t>=6 && t<=43))				
			 text=Integer.toString(q);
		else if(t>=0 && t<=2){
			String str=Integer.toString(q);
			for(int i=0;i<str.length();i++){ 
			     // Subtracting 48, the code of '0', turns each digit into a table index, so 305
			     // reads indexes 3, 0 and 5.
			     int index=str.charAt(i)-48; //数字字符转为下标
			     text=text+FormatConstants.DIGIT_TEXTS[index];
			}
			text=text+"\u5e74";
		}
		else if(t>=3 && t<=5)
			text=Integer.toString(q)+"\u5e74";
		
		MonthUnit mu=new MonthUnit(w,h,mm,ss,sss,t);		
		units= new ArrayList();		
		units.add(mu);	
	}

	/**
	 * Same layout as MonthUnit.toString but with braces; units must hold at least one child.
	 */
	public String toString(){
		StringBuffer buff=new StringBuffer();
		buff.append(value);
		buff.append('{'); 
		int size=units.size();
		for(int i=0;i<size-1;i++){ 
			buff.append(units.get(i));
			buff.append(',');
		}
		buff.append(units.get(size-1));
		buff.append('}');
		return buff.toString();
	}	

	//外部调用的复制操作：复制后的节点不含原有的units
	public YearUnit copy()  throws CloneNotSupportedException{
		YearUnit vm= (YearUnit)clone();				
		vm.units=new ArrayList();		
		return vm;
	}
}
