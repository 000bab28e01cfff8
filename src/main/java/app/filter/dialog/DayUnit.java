/*
 * Builds a day node: value keeps the day, text is formatted by style code t, and units starts with
 * one HourUnit built from the remaining fields.
 */
package app.filter.dialog;

import app.format.presets.FormatConstants;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 每月下拉菜单中每天节点
 * 包含小时节点(放到units)
 */
public class DayUnit implements Serializable {
	public int value;
	public String text;
	public int level=1; //指定树节点的等级
	public ArrayList units; //此节点包含的子列表
	
	DayUnit(int q,int w,int h,int mm,int t){ //q-显示的天数,w-小时,h-分,mm-秒
		value=q;
		// Style -1 or 6 to 43 pads to two digits, so 7 gives "07".
		if(t==-1 || (t>=6 && t<=43))		     
		     if(q>9)
		        text=Integer.toString(q); 
		     else
		        text=Integer.toString(0)+Integer.toString(q); 

		else if(t>=0 && t<=2)
		     text=FormatConstants.NUMBER_TEXTS[q]+"\u65e5"; 
		else if(t>=3 && t<=5)
			text=Integer.toString(q)+"\u65e5";//"13日"等等		      
		HourUnit hu=new HourUnit(w,h,mm,t);		//子树从时开始	
		units= new ArrayList();		
		units.add(hu);	
	}
}
