/*
 * Leaf second node with no children; text is ':' plus the second, from the FormatConstants tables
 * for style codes 0 to 2 and padded otherwise, so 8 gives ":08".
 */
package app.filter.dialog;

import app.format.presets.FormatConstants;

import java.io.Serializable;

/*
 * 每分钟下拉菜单中每秒节点
 */
public class SecondUnit implements Serializable {
	public int value;
	public String text;
	public int level=1; //指定树节点的等级
	
	SecondUnit(int q,int t){ //q-显示的秒
		value=q;
		if(t>=0 && t<=2){
			 if(q<10)
			     text=":"+FormatConstants.DIGIT_TEXTS[0]+FormatConstants.DIGIT_TEXTS[q];
			else	
		        text=":"+FormatConstants.NUMBER_TEXTS[q];
		}
		else{
			 if(q<10) 
		        text=":"+Integer.toString(0)+Integer.toString(q);
			 else 
				text=":"+Integer.toString(q);
		}
	}
}
