/*
 * Gesture scroll pane whose vertical and horizontal bars are both RibbonScrollBar instances, so
 * both are drawn by ScrollBarThumbUI; the constructors only pass the view and scroll-bar policies
 * through.
 */
package app.template.ui;

import emo.ebeans.mt.GestureScrollPane;
import emo.system.AppContext2;

import java.awt.Component;

import javax.swing.JScrollBar;

public class RibbonScrollPane extends GestureScrollPane{
	public RibbonScrollPane(Component view) {
		super(view);
	}
	public RibbonScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}

	
	AppContext2 source;
	
	@Override
	public JScrollBar createVerticalScrollBar(){
		JScrollBar sb = new RibbonScrollBar(this, JScrollBar.VERTICAL);
		return sb;
	}
	@Override
	public JScrollBar createHorizontalScrollBar(){
		return new RibbonScrollBar(this, JScrollBar.HORIZONTAL);
	}
	

}
