/*
 * Builds a minute node with a ':'-prefixed label chosen by style code t, and seeds units with one
 * SecondUnit for the given second.
 */
package app.filter.dialog;

import app.format.presets.FormatConstants;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 每小时下拉菜单中每分钟节点
 * 包含秒钟节点(放到units)
 */
public class MinuteUnit implements Serializable {
	public int value;
	public String text;
	public int level=1; //指定树节点的等级
	public ArrayList units; //此节点包含的子列表
	
	MinuteUnit(int q,int w,int t){ //q-显示的分钟,w-秒
		value=q;
		// Styles 0 to 2 use the FormatConstants tables; others pad to two digits, so 4 gives
		// ":04".
		if(t>=0 && t<=2){
			 if(q<10)
			     text=":"+FormatConstants.DIGIT_TEXTS[0]+FormatConstants.DIGIT_TEXTS[q];
			else	
		     text=":"+FormatConstants.NUMBER_TEXTS[q];
		}
		else{
			 if(q>9)
				text=":"+Integer.toString(q);
		    else
                text=":"+Integer.toString(0)+Integer.toString(q);
		}

		SecondUnit su=new SecondUnit(w,t);		//子树从秒开始
		units= new ArrayList();	
		units.add(su);	
	}
}
