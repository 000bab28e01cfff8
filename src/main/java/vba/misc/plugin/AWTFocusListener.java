/*
 * Watches focus events across the whole AWT toolkit. When focus enters the given frame with no
 * opposite component, it notifies the native host through Applications.executeCommand and hands
 * focus back to the active Word document or Excel sheet. register must be called before any events
 * arrive, and lastComp and lastTime suppress repeated activations.
 */
package vba.misc.plugin;

import emo.ebeans.EBeanUtilities;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;

import vba.excel.Worksheet;
import vba.office.AbstractApplication;
import vba.word.Application;
import vba.word.Document;

public class AWTFocusListener implements AWTEventListener {
	
	Object lastComp;
	
	long lastTime;
	
	long info;
	
	Frame frame;
	
	AbstractApplication app;
	
	public AWTFocusListener(Frame f, long info, AbstractApplication app) {
		this.frame = f;
		this.info = info;
		this.app = app;
	}
	
	public void register() {
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.FOCUS_EVENT_MASK);
	}
	
    public void eventDispatched(AWTEvent evt)
    {
    	if (evt instanceof FocusEvent)	{
	    	FocusEvent e = (FocusEvent)evt;
	    	if (e.getID() == FocusEvent.FOCUS_GAINED) {
	    		// Only focus gains with no previous owner count, and lastTime is refreshed on each
	    		// of them, so gaps are measured between consecutive such events.
	    		if (e.getOppositeComponent() == null) {
	    			long curTime = System.currentTimeMillis();
	    			Object comp = e.getSource();
	    			if (comp != lastComp) {
	    				Window w = EBeanUtilities.getWindow((Component)comp);
	  				if (w instanceof Frame) {
	  					comp = w;
	  				}
	    				// Example: gains at 1000 ms and 1300 ms are 300 ms apart, so the second is
	    				// ignored; because lastTime then becomes 1300, a steady burst of events
	    				// keeps being ignored.
	    				if((comp instanceof Frame)
	    					&& (comp == frame) && (curTime - lastTime > 500)) {
	    				Applications.executeCommand(info, 0);
	    				if (app instanceof Application) {
	    					Application wordApp = (Application)app;
		    				Document doc = wordApp.getActiveDocument();
		    				if (doc != null) {
		    					doc.requestFocus();
		    				}
	    				} else if (app instanceof vba.excel.Application) {
	    					vba.excel.Application excelApp = (vba.excel.Application)app;
	    					Worksheet sheet = (Worksheet) excelApp.getActiveSheet();
	    					if (sheet != null) {
	    						excelApp.getMainFrame().requestFocus();
	    						sheet.requestFocus();
	    					}
	    				}
	    				}
	    			}
	    			lastTime = curTime;
	    			lastComp = comp;
	    		}
	    	}
    	}
    }
}
