/*
 * Handles a click on a ribbon control's command bar button. It resolves the listener named at
 * construction into the control's listenerInfo, logs it, then runs a RibbonControlFireEventWork
 * for this listener and the event through a SyncExecutor.
 */
package vba.office.ribbon;

import vba.misc.sync.SyncExecutor;
import vba.misc.sync.Work;
import vba.office.AbstractApplication;
import vba.office.Utilities;
import vba.office.event.CommandBarButtonEvent;
import vba.office.event.CommandBarButtonListener;

/**
 * Fires the registered listener of a ribbon control when it is clicked.
 */
class RibbonClickListener implements CommandBarButtonListener {
	final RibbonControl control;
	private final AbstractApplication application;
	private final String listenerName;

	RibbonClickListener(RibbonControl control, AbstractApplication application, String listenerName) {
		this.control = control;
		this.application = application;
		this.listenerName = listenerName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void click(final CommandBarButtonEvent event) {
		// The listener is resolved again on every click, so the fire-event work sees the listener
		// info current at click time.
		control.listenerInfo = Utilities.getListenerInfo(application, listenerName);
		control.writeLog("CommandbarButton fireEvent " + control.listenerInfo);

		new SyncExecutor().exec(new Work() {
			@Override
			public void exec() {
				new RibbonControlFireEventWork(RibbonClickListener.this, event).run();
			}
		});
	}
}
