package app.slide.view;

import app.transition.PageRenderer;
import emo.ebeans.mt.GestureEvent;
import emo.ebeans.mt.IProcessGesture;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Shows a PageRenderer's pages on a black panel with no layout manager and turns touch gestures
 * into page turns and mouse presses. The first paint with a renderer jumps it to the stored page
 * index, so setPageIndex must be called before that paint. Gestures are ignored after detach
 * clears the renderer.
 */
public class SlideCanvas extends JPanel implements IProcessGesture {
	
	private PageRenderer view;
	private int pageIndex;
	/**
	 * Cleared on the first paint that has a renderer, so later setPageIndex calls do not move the
	 * renderer.
	 */
	private boolean firstPaint = true;
	
	public SlideCanvas() {
		super(null);
		setBackground(Color.black);
	}
	
	public void setView(PageRenderer view) {
		this.view = view;
	}
	
	public void setPageIndex(int index) {
		this.pageIndex = index;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		if(firstPaint && view != null) {
			firstPaint = false;
			view.gotoPage(pageIndex);
		}
	}
	
	public void detach() {
		view = null;
	}
	
	/**
	 * Allows one page turn per gesture; only a release event clears it.
	 */
	private boolean panning;
    private boolean pressed;
	
	@Override
	public void processGestureEvent(GestureEvent e) {
		if (view == null)
            return;
        switch (e.getID())
        {
            case 4098:
                // a horizontal pan turns the page once per gesture
                if (!panning)
                {
                    // A negative distance beyond 5 advances and a positive one beyond 5 goes back.
                    // A distance within 5 in either direction leaves panning false, so a later pan
                    // event in the same gesture can still turn.
                    int gapx = e.getPanDistanceX();
                    if (gapx < -5)
                    {
                        view.advance();
                        panning = true;
                    }
                    else if (gapx > 5)
                    {
                        view.undo();
                        panning = true;
                    }
                }
                return;
            case 4099:
            {
                // A press is forwarded to the current page as a left-button mouse press at the
                // gesture position.
                MouseEvent ev = new MouseEvent(e.getComponent(), MouseEvent.MOUSE_PRESSED,
                        System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, e.getX(), e.getY(), 0, false);
                view.getPage().mousePressed(ev);
                pressed = true;
                return;
            }

            case 4100:
            {
                MouseEvent ev = new MouseEvent(e.getComponent(), MouseEvent.MOUSE_RELEASED,
                        System.currentTimeMillis(), 0, e.getX(), e.getY(), 0, false);
                view.getPage().mouseReleased(ev);
                // A release resets both flags, so the next gesture can turn a page again.
                panning = false;
                pressed = false;
                return;
            }
            case 4107:
            {
            	e.consume();
                return;
            }
        }
	}
	
	@Override
	public boolean canProcessGestureEvent(int id) {
		// Accepts every gesture id, including the ones the switch ignores.
		return true;
	}
	
	public boolean isPressed() {
		return pressed;
	}

}
