/*
 * Runnable that fires a button event through Applications.fireEvent, passing the listener's
 * control and the event; the control's listenerInfo is read when run executes.
 */
package vba.office.ribbon;

import vba.misc.plugin.Applications;
import vba.office.event.CommandBarButtonEvent;

class RibbonControlFireEventWork
	implements Runnable
{
	final RibbonClickListener listener;
	private final CommandBarButtonEvent event;

	RibbonControlFireEventWork(RibbonClickListener listener, CommandBarButtonEvent event)
	{
		this.listener = listener;
		this.event = event;
	}

	public void run()
	{
		Applications.fireEvent(this.listener.control.listenerInfo, new Object[] { this.listener.control, this.event }, 1);
	}
}
