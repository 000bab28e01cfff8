/*
 * Scroll bar UI that shows only a thin rounded thumb: arrow buttons are shrunk and then removed,
 * the track is not painted, and gesture events become mouse events for the inherited track
 * listener. Mouse movement keeps a hover flag on the thumb and repaints only when it changes.
 */
package app.filebrowser;

import emo.ebeans.EArrowButton;
import emo.ebeans.EScrollBarUI;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;

import game.commonkit.ColorUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public class ThumbScrollBarUI2 extends EScrollBarUI implements MouseListener, MouseMotionListener{
	final AppScrollBar scrollBar;
	public ThumbScrollBarUI2(AppScrollBar scrollBar) {
		super();
		this.scrollBar = scrollBar;
	}

    private int barSize = UIConstants.DPIAdjust(20);
    int buttonSize=UIConstants.DPIAdjust(2);
	@Override
	public void initSize(int height_) {
		super.initSize(height_);
		Dimension dim0=new Dimension(barSize, barSize);
	    scrollbar.setPreferredSize(dim0);
	    dim0=new Dimension(buttonSize, buttonSize);
	    this.incrButton.setPreferredSize(dim0);
	    ((EArrowButton)incrButton).type|=0x4000000;
	    this.decrButton.setPreferredSize(dim0);
	    ((EArrowButton)decrButton).type|=0x4000000;
	}

	@Override
	protected void installComponents() {
		// The superclass adds the arrow buttons; removing them right after leaves the thumb as the
		// bar's only visible part.
		super.installComponents();
	    scrollbar.remove(this.incrButton);
		scrollbar.remove(this.decrButton);
	}
    private boolean thumbHover;
	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if(thumbRect != null){
			// A null event counts as leaving the thumb.
			boolean hover0 = e != null && thumbRect.contains(e.getX(), e.getY());
			if(thumbHover != hover0){
				thumbHover = hover0;
				scrollbar.repaint(thumbRect);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		// While this system flag is set, enter and exit events leave the hover state alone.
		if((UIConstants.systemConfig & 0x4000) != 0)
			 return;
	    	this.mouseMoved(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if((UIConstants.systemConfig & 0x4000) != 0)
    		return;
		thumbHover =false;
		scrollbar.repaint();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		scrollbar.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		scrollbar.repaint();
	}

	 public void dispatchGesture(GestureEvent ge){
			
			MouseEvent me=null;
			// Gesture ids map to drag, press and release; drag and press carry the button-one
			// mask, release none, and other ids are ignored.
			switch (ge.getID()) {
				
				case 4098:
					 me=new MouseEvent(ge.getComponent(), MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), MouseEvent.BUTTON1_MASK,ge.getX(),ge.getY(),0,false);
					 trackListener.mouseDragged(me);
					 break;
			    case 4099:
			    	 me=new MouseEvent(ge.getComponent(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_MASK,ge.getX(),ge.getY(),0,false);
			    	 trackListener.mousePressed(me);
			    	break;
			    case 4100:
			    	 me=new MouseEvent(ge.getComponent(), MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, ge.getX(),ge.getY(),0,false);
			    	 trackListener.mouseReleased(me);
			    	break;
			  
			}
			}
		   
	public void paint(Graphics g, JComponent c) {
  	  paintThumb(g, c, getThumbBounds());
	} 
	
	   public void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		   
	    	g.setColor(Color.lightGray);
	        int width = c.getWidth();
	        int height = c.getHeight();
	        int x1=thumbBounds.x ;
	        int y0=thumbBounds.y ;

	        // Nothing is drawn for an empty thumb or a disabled bar.
	        if (!thumbBounds.isEmpty() && scrollbar.isEnabled()) {

	            int w = thumbBounds.width;
	            int bw=buttonSize;
	            int h = thumbBounds.height;
	            UI2019 ui2019 = UI2019.get(g, true);
	            int r=UIConstants.DPIAdjust(2);
	            // The bar is buttonSize wide, ends DPIAdjust(10) in from the thumb's right edge
	            // and loses one pixel top and bottom; if DPIAdjust leaves values unchanged, a
	            // thumb at x 0 and width 20 gets a 2-pixel bar at x 8.
	            ui2019.rect(x1+w-bw*1-UIConstants.DPIAdjust(10), y0+1, bw, h-2, r, 0, ColorUtil.getColor(96, 119, 255),0);

	        }
	    }

}
