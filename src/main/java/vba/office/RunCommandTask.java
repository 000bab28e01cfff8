/*
 * Runnable that passes its command string to the application's Run with -1L as the second
 * argument. CommandBarControlListener2 starts it on a new thread.
 */
package vba.office;

class RunCommandTask implements Runnable {
	final CommandBarControlListener2 owner;
	private final AbstractApplication app;
	private final String command;

	RunCommandTask(CommandBarControlListener2 commandBarControlListener, AbstractApplication iapp, String s) {
		owner = commandBarControlListener;
		app = iapp;
		command = s;
	}

	@Override
	public void run() {
		app.Run(command, -1L);
	}
}
