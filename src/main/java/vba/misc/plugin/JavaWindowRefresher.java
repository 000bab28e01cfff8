/*
 * Event-thread task that lays out, validates and repaints an embedded frame and then its root
 * pane; a null frame makes it do nothing.
 */
package vba.misc.plugin;

import javax.swing.JRootPane;

import sun.awt.EmbeddedFrame;

class JavaWindowRefresher implements Runnable {

	private final EmbeddedFrame frame;
	private final JRootPane pane;

	JavaWindowRefresher(EmbeddedFrame frame_, JRootPane pane_) {
		this.frame= frame_;
		this.pane = pane_;
	}

	public void run(){
		try {
			if (frame != null){
				frame.doLayout();
				frame.validate();
				frame.repaint();
				pane.repaint();
			}
		} catch (Exception e) { }
	}
}
