/*
 * Button event whose cancel-default accessors read and write the inherited cancel flag, so
 * setCancelDefault and setCancel change one value.
 */
package vba.office.event;

import vba.office.AbstractApplication;

public class CommandBarButtonEvent extends CommandBarControlEvent{
	private final static short clsid = (short)0x276B;
	private static final long serialVersionUID = -907236336163933573L;

	public CommandBarButtonEvent(AbstractApplication app, Object source, int actionID) {
		super(app, source, actionID);
	}
	
	public void setCancelDefault(boolean cancelDefault){
		setCancel(cancelDefault);
	}
	
	public boolean isCancelDefault(){
		return isCancel();
	}
}
