/*
 * Gesture scroll bar whose UI is always a ScrollBarThumbUI, installed again whenever updateUI
 * runs.
 */
package app.template.ui;

import emo.ebeans.mt.GestureScrollBar;
import emo.ebeans.mt.GestureScrollPane;

public class RibbonScrollBar extends GestureScrollBar {
	public RibbonScrollBar(GestureScrollPane s, int type) {
		super(s, type);
	}
	
	@Override
	public void updateUI(){
		setUI(new ScrollBarThumbUI(this));
	}

}
