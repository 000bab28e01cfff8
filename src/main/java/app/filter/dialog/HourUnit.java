/*
 * Builds an hour node whose text depends on style code t, and whose units starts with one
 * MinuteUnit built from the minute, second and t.
 */
package app.filter.dialog;

import app.format.presets.FormatConstants;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 每天下拉菜单中每小时节点
 * 包含分钟节点(放到units)
 */
public class HourUnit implements Serializable {
	public int value;
	public String text;
	public int level=1; //指定树节点的等级
	public ArrayList units; //此节点包含的子列表
	
	HourUnit(int q,int w,int h,int t){ //q-显示的小时,w-分钟,h-秒
		value=q;
		// Outside 0 to 2, hours pad to two digits (5 gives "05"); inside, hours below 10 join two
		// DIGIT_TEXTS entries.
		if(t<0 || t>2){
		    if(q>9)
				text=Integer.toString(q);
		    else
                text=Integer.toString(0)+Integer.toString(q);
		}
		else{
			 if(q<10)
			     text=String.valueOf(FormatConstants.DIGIT_TEXTS[0])+FormatConstants.DIGIT_TEXTS[q];
			 else
			     text=FormatConstants.NUMBER_TEXTS[q];
		}
		
		MinuteUnit mu=new MinuteUnit(w,h,t);//子树从分开始			
		units= new ArrayList();		
		units.add(mu);	
	}
}
