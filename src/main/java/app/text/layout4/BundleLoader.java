/*
 * Loads a ResourceBundle for the stored name and locale inside run(), so the lookup can be passed
 * to AccessController.doPrivileged as an action.
 */
package app.text.layout4;

import java.security.PrivilegedAction;
import java.util.Locale;
import java.util.ResourceBundle;

final class BundleLoader implements PrivilegedAction {
	
	private final Locale locale;
	private final String bundleName;
	
	public BundleLoader(String bundleName, Locale locale) {
		this.bundleName = bundleName;
		this.locale  = locale;
	}
	
	@Override
	public Object run() {
		return ResourceBundle.getBundle(bundleName, locale);
	}
	
}
