/*
 * Handles a command bar button click by resolving the button's listener info from the application,
 * logging it, and firing an application event through a SyncExecutor. While that event runs, the
 * application's first view host slot holds a fresh ViewHost and the main view is unfocusable. Both
 * are put back afterwards in reverse order.
 */
package vba.office;

import vba.misc.sync.SyncExecutor;
import vba.misc.sync.Work;
import vba.office.event.CommandBarButtonEvent;
import vba.office.event.CommandBarButtonListener;

class CommandBarButtonClickListener implements CommandBarButtonListener {
	final CommandBarButton button;
	private final AbstractApplication app;
	private final String listenerName;
	
	CommandBarButtonClickListener(CommandBarButton bar, AbstractApplication iapp, String string) {
		button = bar;
		app = iapp;
		listenerName = string;
	}

	@Override
	public void click(CommandBarButtonEvent e) {
		// Listener info is looked up on each click and stored on the button, so the log line and
		// the fired event use the same value.
		button.listenerInfo = Utilities.getListenerInfo(app, listenerName);
		button.writeLog("CommandbarButton fireEvent " + button.listenerInfo);
		
		SyncExecutor executor = new SyncExecutor();
		executor.exec(new Work() {
			@Override
			public void exec() {
				// The previous slot value is kept so it can be put back once the event has been
				// fired.
				Object object = app.viewHost[0];
				ViewHost host = new ViewHost();
				app.viewHost[0] = host;
				ViewHost.setMainViewFocusable(false);
				app.fireApplicationEvent(0, null, null, button.listenerInfo, app.getSource(e));			
				ViewHost.setMainViewFocusable(true);
				app.viewHost[0] = object;
			}
		});
	}
}
