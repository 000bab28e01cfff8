package application;

import emo.system.AppContext2;

import java.util.Vector;

/**
 * Finds the application object of an application context: each context has one, an Application2
 * kept as the context's property, made on first use.
 */
public final class ApplicationFactory {

	private ApplicationFactory() {
	}

	/** The application of the context, made on first use. */
	public static IApplication getApplication(AppContext2 context) {
		Object app = context.getAttribute(Application2.class);
		return app instanceof Application2 ? (Application2) app : new Application2(context);
	}

	/** The applications of all open contexts, in the order the contexts were opened. */
	public static Vector getAllApplications() {
		Vector apps = new Vector();
		Object[] contexts = AppContext2.instances.toArray();
		for (int i = 0; i < contexts.length; i++) {
			apps.add(getApplication((AppContext2) contexts[i]));
		}
		return apps;
	}
}
