/*
 * Draws a string spread across an extra width: drawJustified hands that width out over the spaces
 * between words, and drawSpaced hands it out between single characters. Both pass each piece to
 * drawSegment, which keeps the pen x in gaup and the pending shift in advance, so the caller
 * resets both before its first piece and metrics must be set beforehand.
 */
package app.ui.typeset;

import emo.commonkit.font.CompositeFontMetrics;
import emo.ebeans.EPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

/**
 * 类<code> JustifiedRulerPanel </code> 是绘制两端分散对齐文字的面板类
 *
 */
public class JustifiedRulerPanel extends EPanel{

	protected CompositeFontMetrics metrics;
	private int length;
	private float gap;
	private float gaup;
	private float advance;
	
    /**
     * 绘制两端分散对齐，按空格分段并把 width 平均分到各个空格上
     */
	protected void drawJustified(Graphics g, String s, int x, int y, int width) {
		advance=0f;
		String ss=null;

		length = s.length();
		gaup = x;
		int index=0;
		int  spaceNum = 0;
		Vector<String> v = new Vector<String>();
		String temp = s;
		boolean firstChar = false;
		int index1 = temp.indexOf(' ');
		if(index1==0){
			firstChar = true;
			temp=temp.substring(index1 + 1);
		}
		while(temp.length()>0){
			int SpaceIndex = temp.indexOf(' ');
			if(SpaceIndex>-1){
				spaceNum++;
				v.add(temp.substring(0,SpaceIndex));
				temp=temp.substring(SpaceIndex+1);
			}else{
				v.add(temp);
				break;
			}
		}
		// With "ab cd" and a width of 10 there is one space, so gap is 10 and "cd" is drawn 10 px
		// past the end of "ab ".
		gap = (float)width/(float)spaceNum;
		if(firstChar){
			drawSegment(g," ",y);
		}
		int ll = v.size();
		for(int i=0;i<(ll-1);i++){
			String sss = (String)v.get(i);
			ss = sss+" ";
			drawSegment(g,ss,y);
		}
		String sss = (String)v.get(ll-1);
		// spaceNum equals the word count only when s ends with a space, and that trailing space is
		// put back on the last word.
		if(spaceNum==ll){
			sss = sss+" ";
		}
		drawSegment(g,sss,y);
	}


	private void drawSegment(Graphics g, String s, int y) {
		// advance still holds the previous piece's width plus gap, so each piece begins where the
		// last one ended plus the share of width; the first call adds the 0 the caller set.
		gaup += advance;
		g.drawString(s, (int)gaup, y);
		advance = metrics.stringWidth(s) + gap;
	}

	/**
	 * 绘制字符间距对齐，把 width 平均分到相邻字符之间
	 */
	protected void drawSpaced(Graphics g, String s, int x, int y, int width) {
		g.setColor(Color.black);

		advance = 0f;
		String ss = null;

		length = s.length();
		gap = ((float)width)/((float)(length-1));
		gaup = x;
		for (int i = 0; i < length;i++) {
			ss = s.substring(i, i + 1);
			drawSegment(g, ss, y);
		}
	}
	
	public void clear(){
		metrics =null;
	}
}
