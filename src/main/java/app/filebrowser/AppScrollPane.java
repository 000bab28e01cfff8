/*
 * Gesture scroll pane that creates both of its scroll bars as AppScrollBar instances, so each gets
 * the thumb-only UI, and whose own component painting draws nothing.
 */
package app.filebrowser;

import emo.ebeans.mt.GestureScrollPane;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JScrollBar;

public class AppScrollPane extends GestureScrollPane{

	public AppScrollPane(Component view) {
		super(view);
	}
	public AppScrollPane(){
		super(20,31);
	}

	public AppScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		super(view, vsbPolicy, hsbPolicy);
	}

	public JScrollBar createVerticalScrollBar() {
        return new AppScrollBar(this,JScrollBar.VERTICAL); 
    }
 
    public JScrollBar createHorizontalScrollBar() {
        return new AppScrollBar(this,JScrollBar.HORIZONTAL);
    }
    public void paintComponent(Graphics g){
    }




}
