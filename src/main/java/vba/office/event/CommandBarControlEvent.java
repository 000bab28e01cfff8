/*
 * Event for a command bar control, carrying the application, the source and an action id. It also
 * holds a cancel flag that starts false, which handlers can set and the caller can read back.
 */
package vba.office.event;

import emo.ebeans.data.MenuItemData;

import java.util.EventObject;

import vba.office.AbstractApplication;

public class CommandBarControlEvent extends EventObject {
	private final static short clsid = (short)0x276A;
	
	private static final long serialVersionUID = -328025099627748825L;
	private int actionID;
	private boolean cancel;
	private AbstractApplication app;
	
	public CommandBarControlEvent(AbstractApplication app, Object source, int actionID) {
		super(source);
		this.actionID = actionID;
		this.app = app;
	}
	
	public AbstractApplication getApplication(){
		return app;
	}

	public int getActionID(){
		return this.actionID;
	}
	
	public void setCancel(boolean cancel){
		this.cancel = cancel;
	}
	
	public boolean isCancel(){
		return this.cancel;
	}
	
	/**
	 * Only a MenuItemData source has a style; for flag 0x23 this yields 3, and any other source
	 * gives -1.
	 */
	public int getControlType(){
		if(source instanceof MenuItemData){
			int flag = ((MenuItemData) source).flag;
			// the low four bits hold the control style
			return flag & 0xf;
		}
		return -1;
	}
}
