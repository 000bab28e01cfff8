/*
 * Scroll-bar look that draws the thumb through EBeanUtilities.drawScrollBarThumb4Ribbon, passing
 * the hover and pressed flags kept by its mouse handlers. Mouse movement sets hovered when the
 * pointer is over thumbRect, entry and exit update it, and press and release toggle pressed; each
 * change triggers a repaint. dispatchGesture turns gesture events into synthetic mouse drag, press
 * and release events for the base class's trackListener, so a gesture moves the thumb the way a
 * mouse drag would.
 */
package app.template.ui;

import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EScrollBarUI;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;
import emo.system.AppContext2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

public class ScrollBarThumbUI extends EScrollBarUI implements MouseListener, MouseMotionListener {
	
	final RibbonScrollBar scrollOwner;
	
	public ScrollBarThumbUI(RibbonScrollBar p) {
		super();
		scrollOwner = p;
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
		// Both arrow buttons come from EArrowButton.getButton with the scroll bar's orientation.
		return EArrowButton.getButton(orientation, true);
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		return EArrowButton.getButton(orientation, true);
	}

    /**
     * 滚动条拖动事件
     * @param e MouseEvent
     */
	@Override
	public void mouseDragged(MouseEvent e) {

	}

    /**
     * 鼠标移动事件
     * @param e MouseEvent
     */
	@Override
	public void mouseMoved(MouseEvent e) {
		if(thumbRect != null){
			// A null event counts as not over the thumb; only the thumb area is repainted, and
			// only when the flag changes.
			boolean over = e == null ? false : thumbRect.contains(e.getX(), e.getY());
			if(hovered != over){
				hovered = over;
				scrollbar.repaint(thumbRect);
			}
			
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	private boolean hovered = false;
	private boolean pressed = false;

    /**
     * 鼠标进入事件
     * @param e MouseEvent
     */
	@Override
	public void mouseEntered(MouseEvent e) {
		// When bit 0x4000 of systemConfig is set, entry and exit leave the hover flag as it is.
		if((UIConstants.systemConfig & 0x4000) != 0) return;		
		mouseMoved(e);
	}

    /**
     * 鼠标退出事件
     * @param e MouseEvent
     */
	@Override
	public void mouseExited(MouseEvent e) {
		if((UIConstants.systemConfig & 0x4000) != 0) return;		
		hovered = false;
		scrollbar.repaint();
	}

    /**
     * 鼠标按下事件
     * @param e MouseEvent
     */
	@Override
	public void mousePressed(MouseEvent e) {
		pressed = true;
		scrollbar.repaint();
	}

    /**
     * 鼠标释放事件
     * @param e MouseEvent
     */
	@Override
	public void mouseReleased(MouseEvent e) {
		pressed = false;
		scrollbar.repaint();

	}
	
	AppContext2 gestureTarget;
	
    /**
     * 滚动条手势事件
     * @param e GestureEvent
     */
	public void dispatchGesture(GestureEvent e){
		
		switch(e.getID()){
			// IDs 4098, 4099 and 4100 map to drag, press and release, and other IDs are ignored.
			// Drag and press carry modifier 16, the left-button mask, and release carries none.
			case 4098:{
				MouseEvent e2 = new MouseEvent(e.getComponent(), MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), 16, e.getX() , e.getY() , 0, false);
				trackListener.mouseDragged(e2);
				break;
			}
			case 4099:{ 
				MouseEvent e2 = new MouseEvent(e.getComponent(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 16, e.getX() , e.getY() , 0, false);
				trackListener.mousePressed(e2);
				break;
			}
			case 4100:{
				MouseEvent e2 = new MouseEvent(e.getComponent(), MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, e.getX() , e.getY() , 0, false);
				trackListener.mouseReleased(e2);
				break;
			}
			
		}
	}
	
	

	@Override
	public void paint(Graphics g, JComponent c){
		// Track and thumb are painted explicitly after the base paint.
		super.paint(g, c);	
		Rectangle trackBounds = getTrackBounds();
		paintTrack(g, c, trackBounds);
		Rectangle thumbBounds = getThumbBounds();
		paintThumb(g, c, thumbBounds);
		
	}
	@Override
	public void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds){
		// Nothing is drawn for an empty thumb or a disabled bar.
		if(thumbBounds.isEmpty() || !scrollbar.isEnabled())	return;

		EBeanUtilities.drawScrollBarThumb4Ribbon((Graphics2D)g, thumbBounds, scrollbar.getOrientation()
				, hovered, pressed);
		
	}

}
