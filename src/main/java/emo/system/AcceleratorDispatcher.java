package emo.system;

/**
 * Sets the accelerator tables that a menu resource dispatches keys by, and loads a resource's
 * default tables for a scheme (the language).
 */
public class AcceleratorDispatcher {

	private final MenuResource resource;

	public AcceleratorDispatcher(MenuResource resource) {
		this.resource = resource;
	}

	/**
	 * Sets the key table, with length its used bytes; null takes the tables away, so that no key
	 * is dispatched until tables are loaded again.
	 */
	public void setAccelerators(byte[] data, int length) {
		MenuResource r = resource;
		r.accelerator = data;
		r.acceleratorLength = data == null ? 0 : length;
		if (data == null) {
			r.menuAccelerator = null;
			r.menuAcceleratorLength = 0;
		}
	}

	/**
	 * Loads the default tables of from for the scheme, as copies of their own when copy is set,
	 * and dispatches by them.
	 */
	public void loadAccelerators(MenuResource from, int scheme, boolean copy) {
		from.setAccelerator(null, null, scheme, copy);
		if (from != resource) {
			resource.setAccelerator(from.accelerator, from.menuAccelerator, scheme, copy);
		}
	}
}
