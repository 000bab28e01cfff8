/*
 * Event-thread task that resizes the embedded frame stored in Applications.winMap under the window
 * id, then validates and repaints it; an unknown id or any exception is ignored.
 */
package vba.misc.plugin;

import sun.awt.EmbeddedFrame;

class FrameResizer implements Runnable {

	private final long windowId;
	private final int width;
	private final int height;
	
	FrameResizer(long windowId_, int width_, int height_) {
		this.windowId= windowId_;
		this.width = width_;
		this.height = height_;
	}

	public void run(){
		try {
			EmbeddedFrame frame = (EmbeddedFrame)Applications.winMap.get(String.valueOf(windowId));
			if (frame !=null){
				frame.setSize(width,height);
				frame.validate();
				frame.repaint();
			}
		} catch (Exception e) { }
	}
}
