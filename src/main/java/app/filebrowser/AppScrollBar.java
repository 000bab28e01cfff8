/*
 * Gesture scroll bar whose UI refresh always installs a fresh ThumbScrollBarUI2 bound to this bar.
 */
package app.filebrowser;

import emo.ebeans.mt.GestureScrollBar;
import emo.ebeans.mt.GestureScrollPane;

public class AppScrollBar extends GestureScrollBar {

	public AppScrollBar(GestureScrollPane pane, int orientation) {
		super(pane, orientation);
	}
	public void updateUI(){
		
		this.setUI(new ThumbScrollBarUI2(this));
	}
	
	

}
