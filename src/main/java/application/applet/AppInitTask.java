/*
 * Builds the embedded application inside the applet in a fixed order. It clears officeContainer
 * and passes it to the shared AppParameters. It creates the application and its Office2010
 * wrapper, puts the application component in the container's centre, and then queues PostInitTask.
 */
package application.applet;

import application.AppParameters;
import application.Application;
import application.ApplicationFactory;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class AppInitTask implements Runnable {
	final BaseApplet	applet;

	AppInitTask(final BaseApplet applet) {
		this.applet = applet;
	}

	@Override
	public void run() {
		this.applet.officeContainer.removeAll();
		final AppParameters param = AppParameters.getInstance();
		// The container has to be set here, before createInstance receives these parameters.
		param.setContainer(this.applet.officeContainer);
		this.applet.iapp = ApplicationFactory.createInstance(param);
		this.applet.iapp.setTaskPanelVisible(-1, false);
		this.applet.api = new Office2010(this.applet.iapp);
		this.applet.officeContainer.add(BorderLayout.CENTER, Application.getInstance());
		SwingUtilities.invokeLater(new PostInitTask(this));
		((JComponent) Application.getInstance()).revalidate();
	}
}
