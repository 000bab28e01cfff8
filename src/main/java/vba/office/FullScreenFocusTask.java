/*
 * Repairs keyboard focus after a full-screen change, then fires an application event and triggers
 * the matching menu action. Repair happens only when the focus manager reports no active window,
 * focused window or focus owner, and only for application type 1. In that case the main frame and
 * the active document's editor get synthetic FOCUS_GAINED events and the document requests focus.
 * Which states and frames qualify depends on UIConstants.OS and screen.fullScreen.
 */
package vba.office;

import emo.ebeans.UIConstants;

import app.doc.util.TextEditor;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;

import sun.awt.X11.XEmbeddedFrame;
import sun.awt.EmbeddedFrame;

import vba.word.Application;
import vba.word.Document;

class FullScreenFocusTask implements Runnable{
	final FullScreen screen;
	private final boolean enable;
	
	/**
	 * The flag enable picks the action run at the end: true runs the screen's full-screen action,
	 * false its cancel action.
	 */
	FullScreenFocusTask(FullScreen fullScreen, boolean b) {
		screen = fullScreen;
		enable = b;
	}
	
	public void run() {
		// With OS value 1, focus is checked both in and out of full screen. Outside full screen,
		// the main frame must also be an XEmbeddedFrame.
		if (UIConstants.OS == 1) {
			if (screen.fullScreen) {
	    			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	    			// A null in any of the three means focus was lost; when all three are set, no
	    			// repair is attempted.
	    			if (kfm.getActiveWindow() == null || kfm.getFocusedWindow() == null || kfm.getFocusOwner() == null) {
	    				// Only type 1 is cast to the word Application below, so other application
	    				// types get no repair.
	    				if (screen.iapp.getAppType() == 1) {
	    					Frame mf = screen.iapp.getMainFrame();
	    					// The frame receives its FOCUS_GAINED before the editor does, matching
	    					// the frame-then-component order of a normal focus change.
	    					kfm.dispatchEvent(new FocusEvent(mf, FocusEvent.FOCUS_GAINED, false));
	    					
	    					Document doc = ((Application)screen.iapp).getActiveDocument();
	    					// Without an active document, focus is requested on the main frame. A
	    					// document without an editor gets no further request.
	    					if (doc != null) {
	    						TextEditor editor = doc.getMDocument().getEditor();
	    						if (editor != null) {
	    							kfm.dispatchEvent(new FocusEvent(editor, FocusEvent.FOCUS_GAINED, false));
	    							doc.requestFocus();
	    						}
	    					} else {
	    						screen.iapp.getMainFrame().requestFocus();
	    					}
	    				}
	    			}
	    			screen.iapp.writeLog("FullScreen::fullScreen=true::FocusOwner=" + kfm.getFocusOwner());
			} else {
				KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	    			if (kfm.getActiveWindow() == null || kfm.getFocusedWindow() == null || kfm.getFocusOwner() == null) {
	    				Frame mf = screen.iapp.getMainFrame();
	    				// Outside full screen, only an XEmbeddedFrame main frame is repaired here;
	    				// any other frame is just logged below.
	    				if (mf instanceof XEmbeddedFrame) {
	    					if (screen.iapp.getAppType() == 1) {
	    						kfm.dispatchEvent(new FocusEvent(mf, FocusEvent.FOCUS_GAINED, false));
	    						
	    						Document doc = ((Application)screen.iapp).getActiveDocument();
	    						if (doc != null) {
	    							TextEditor editor = doc.getMDocument().getEditor();
	    							if (editor != null) {
	    								kfm.dispatchEvent(new FocusEvent(editor, FocusEvent.FOCUS_GAINED, false));
	    								doc.requestFocus();
	    							}
	    						} else {
	    							mf.requestFocus();
	    						}
	    					}
	    				}
	    			}	
	    			screen.iapp.writeLog("FullScreen::fullScreen=false::FocusOwner=" + kfm.getFocusOwner());
			}
		} else if (UIConstants.OS == 0 && screen.fullScreen == false) {
        		Frame mf = screen.iapp.getMainFrame();
        		// Only an embedded main frame gets focus repair here.
        		if (mf instanceof EmbeddedFrame) {
        			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        			if (kfm.getActiveWindow() == null || kfm.getFocusedWindow() == null || kfm.getFocusOwner() == null) {
        				if (screen.iapp.getAppType() == 1) {
        					kfm.dispatchEvent(new FocusEvent(mf, FocusEvent.FOCUS_GAINED, false));
        					
        					Document doc = ((Application)screen.iapp).getActiveDocument();
        					if (doc != null) {
        						TextEditor editor = doc.getMDocument().getEditor();
        						if (editor != null) {
        							kfm.dispatchEvent(new FocusEvent(editor, FocusEvent.FOCUS_GAINED, false));
        							doc.requestFocus();
        						}
        					} else {
        						mf.requestFocus();
        					}
        				}
        			}
        			// In this branch the three log lines are written only when the main frame is
        			// an EmbeddedFrame.
        			screen.iapp.writeLog("FullScreen::fullScreen=false::ActiveWindow=" + kfm.getActiveWindow());
        			screen.iapp.writeLog("FullScreen::fullScreen=false::FocusedWindow=" + kfm.getFocusedWindow());
        			screen.iapp.writeLog("FullScreen::fullScreen=false::FocusOwner=" + kfm.getFocusOwner());
        		}
        	}
		
		// The event id follows the current state, not enable: -10 when screen.fullScreen is true,
		// 3860 otherwise.
		screen.iapp.fireEvent(screen.fullScreen ? -10 : 3860);
		// The menu action follows enable rather than screen.fullScreen, so the two choices are
		// made independently.
		Object control = enable ? screen.fullScreenAction.getObject() : screen.cancelScreenAction.getObject();
		screen.iapp.actionMenuPerformed(control);
	}
}
