/*
 * A label whose length field chooses the drawing: zero wraps the text over as many lines as fit, a
 * negative length adds an underline, and a positive length draws a rule from the text's end to the
 * right edge at mid-height. The rule's start is cached in offset and reset by setText.
 */
package emo.ebeans;

import ui.LayoutMetrics;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

public class ETitle extends ELabel{

	private int length;
	private int offset;
	
	public ETitle(String text, int length){
		super(text);
		this.length = length; 
	}
	
	public ETitle(String text){
		super(text);
		length = -1;
	}
	
	/** Adds the title to parent at x, y with the given width and height. */
	public static void add(Container parent, ETitle title, int x, int y, int w, int h){
		EBeanUtilities.added(title, parent, x, y, w, h);
	}
	
	public void setText(String text){
		super.setText(text);
		offset = 0;
	}
	
	public Dimension getPreferredSize() {
		if(length == 0 || isPreferredSizeSet()){
			return super.getPreferredSize();
		}
		// Width is the absolute length, so -120 and 120 both give 120.
		return new Dimension(((length > 0)?length : -length), LayoutMetrics.labelHeight); 
	}
	
	public void paint(Graphics g) {
		int height = getHeight();
		int width  = getWidth();
		Font f = getFont();
		if(length == 0){
			// For example a height of 40 with a 12-point font gives 38/14 = 2 lines; a height of
			// 20 gives one.
			int lines = (height - 2)/(f.getSize() + 2);
			if(lines <= 1)
				EBeanUtilities.paintText(g, getText(), 1, 2, f, 0);
			else{
				EBeanUtilities.paintText(g, getText(), 1, 2, f, width - 2, 0, -lines, 2, 0);
			}
			return;
		}
		super.paint(g);
		if(length < 0){
			g.setColor(UIConstants.C2019_RADIO_DISABLED);
			g.drawLine(0, height - 2, width - 1, height - 2);
			return;
		}
		
		if(offset == 0){
			int pw = EBeanUtilities.getTextWidth(getText(), f, 0, 0x20);
			// Empty text leaves offset 0, so the rule starts at the left edge and is measured
			// again each paint.
			if(pw != 0){
				pw += UIConstants.DPIAdjust(6);
			}
			offset = pw;
		}
		height >>= 1;
		g.setColor(UIConstants.C2019_RADIO_DISABLED);
		g.drawLine(offset, height, width - 1, height);
	}
}
