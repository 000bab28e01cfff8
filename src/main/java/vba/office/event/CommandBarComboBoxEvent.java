/*
 * Combo box event that adds nothing to the inherited control event except its own clsid, which
 * JsWork reads from the exact class.
 */
package vba.office.event;

import vba.office.AbstractApplication;

public class CommandBarComboBoxEvent extends CommandBarControlEvent{
	private final static short clsid = (short)0x276C;
	private static final long serialVersionUID = -4698981682885437960L;

	public CommandBarComboBoxEvent(AbstractApplication app, Object source, int actionID) {
		super(app, source, actionID);
	}
	
}
