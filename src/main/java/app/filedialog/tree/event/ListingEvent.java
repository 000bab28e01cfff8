package app.filedialog.tree.event;

import java.util.EventObject;
import java.util.Vector;

/**
 * Hands the listing listeners the entries that the directory tree which is the source listed.
 */
public class ListingEvent extends EventObject {

	private final Vector items;

	/**
	 * @param source the directory tree that made the listing
	 * @param items the entries listed
	 */
	public ListingEvent(Object source, Vector items) {
		super(source);
		this.items = items;
	}

	/**
	 * The entries listed.
	 */
	public Vector getItems() {
		return items;
	}
}
