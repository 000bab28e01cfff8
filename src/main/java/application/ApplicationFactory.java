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

	/**
	 * Starts a new application context by the parameters: embedded in their container when they
	 * name one, its main frame shown unless they hide it, and its exit refused when they disable
	 * it. The application of the new context.
	 */
	public static IApplication createInstance(AppParameters params) {
		AppContext2 context = new AppContext2();
		context.attach(params.getContainer(), null, params.getRunMode(), params.getConfigFlags());
		context.initialize(!params.isHideMainFrame());
		IApplication app = getApplication(context);
		if (params.isDisableExitSystem()) {
			app.disableExitSystem();
		}
		return app;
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
