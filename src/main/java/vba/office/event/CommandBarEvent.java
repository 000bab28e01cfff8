/*
 * Event for a whole command bar, carrying the application alongside the source object and nothing
 * else.
 */
package vba.office.event;

import java.util.EventObject;

import vba.office.AbstractApplication;

public class CommandBarEvent extends EventObject{
	private final static short clsid = (short)0x276D;
	private static final long serialVersionUID = -5933948912240253283L;
	private AbstractApplication app;

	public CommandBarEvent(AbstractApplication app, Object source) {
		super(source);
		this.app = app;
	}

	public AbstractApplication getApplication(){
		return app;
	}

}
