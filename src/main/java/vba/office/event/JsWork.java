/*
 * Bundles an event name, product type, target object and sync executor; on run it passes them,
 * together with the target's clsid, to CefApp.callback.
 */
package vba.office.event;

import java.lang.reflect.Field;

import org.cef.CefApp;

import vba.misc.sync.SwingSyncExecutor;

public class JsWork {

	SwingSyncExecutor sync;
	String eventName;
	int productType;
	Object app;
	
	public JsWork(SwingSyncExecutor sync, String name, int type, Object app) {
		this.sync = sync;
		this.eventName = name;
		this.productType = type;
		this.app = app;
	}

	public void run() {
		short clsid = 0;
		// read the private clsid constant of the target object
		try {
			// getDeclaredField sees only fields declared on the runtime class itself, so a clsid
			// inherited from a superclass is not found.
			Field f = app.getClass().getDeclaredField("clsid");
			f.setAccessible(true);
			clsid = f.getShort(app);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached even when the lookup failed, in which case clsid is still 0.
		CefApp.callback(clsid, productType, eventName, app, sync);
	}

}
