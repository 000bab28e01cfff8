/*
 * Draggable splitter handle that must sit inside a SelectionHandler, since it casts its parent to
 * one for dragging, zoom and cursor choice. Left-button drags go to the parent's dragSplit while
 * no editor is open, with a resize cursor set for the length of the drag. Releasing the button
 * ends the drag, and a double click calls the parent's setZoom with 0.618. It paints either a flat
 * filled box or a bevelled one, depending on the view's flat style.
 */
package app.ui.autocomplete;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;

import app.sheet.view.SheetView;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * 拉动条。
 */
public class ScrollThumb extends JComponent {
    private boolean dragging;
    private SheetView view;

    public ScrollThumb(SheetView view) {
        setRequestFocusEnabled(false);
        this.view = view;
        // Enabling these masks lets the process methods see mouse events even without registered
        // listeners.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        if (view.getAppContext().flatStyle) {
        	g.setColor(PaintGraphics.normalThumb);
        	g.fillRect(1, 1, w - 2, h - 2);
        	g.setColor(PaintGraphics.normalThumbLine);
        	g.drawRect(0,0,w-1,h-1);
        } else {
	        g.setColor(UIConstants.OBJECT_BACKCOLOR);
	        g.fillRect(0, 0, w, h);
	        g.setColor(Color.lightGray);
	        g.drawLine(0, 0, w, 0);
	        g.drawLine(0, 0, 0, h);
	        g.setColor(Color.white);
	        g.drawLine(1, 1, w, 1);
	        g.drawLine(1, 1, 1, h);
	        g.setColor(Color.darkGray);
	        g.drawLine(w - 1, 0, w - 1, h);
	        g.drawLine(0, h - 1, w, h - 1);
        }
    }

    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        int id = e.getID();
        if (id == MouseEvent.MOUSE_RELEASED) {
            // The drag ends only once button 1 is no longer held, so releasing another button
            // mid-drag keeps it going.
            if (dragging && (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0) {
                dragging = false;
                EBeanUtilities.setCursor(this, null, 11);
            }
        }
        else if (id == MouseEvent.MOUSE_CLICKED) {
        	if (e.getClickCount() >= 2)
        	((SelectionHandler) getParent()).setZoom(0.618);
        }
    }

    protected void processMouseMotionEvent(MouseEvent e) {
    	super.processMouseMotionEvent(e);
    	if (this.contains(e.getPoint())){
    		setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
    	}
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
            SelectionHandler tab = (SelectionHandler) getParent();
            if (tab.editor != null) {
            	return;
            }
            // The first drag event sets the drag state and cursor; every drag event, the first
            // included, moves the split.
            if (!dragging) {
                dragging = true;
                EBeanUtilities.setCursor(this, Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR), 3);
            }
            tab.dragSplit(e);
        }
    }

    public String getName() {
        return ".S05";
    }
    
    public boolean contains(int x , int y){
		// Bit 1 of the context flags makes the thumb ignore mouse hits, as ArrowButton does.
		if ((((SelectionHandler) this.getParent()).sheetPanel.getAppContext().getFlags() & 1) != 0)
			return false;
		return super.contains(x ,y);
	}
    
    public Cursor getCursor() {
    	// While not dragging, an open editor lends the parent's cursor, and otherwise the sheet
    	// panel's override cursor wins if it has one. The east-resize cursor is the fallback and
    	// is the cursor used during a drag.
    	if (!dragging) {
    		SelectionHandler tab = (SelectionHandler) this.getParent();
    		if (tab.editor != null) {        		
        		return  tab.getCursor();        		
        	}else if(tab.sheetPanel != null) {
        		Cursor c = tab.sheetPanel.getOverrideCursor();
        		if (c != null) {
        			return c;
        		}
        	}
		}
    	return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    }
}
