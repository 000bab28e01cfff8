package app.filedialog.tree.event;

import java.util.EventListener;

/**
 * Hears a directory tree of a file dialog hand on a new listing of entries to show.
 */
public interface ListingListener extends EventListener {

	/**
	 * The tree that is the event's source has a new listing; the event holds its entries.
	 */
	void listingChanged(ListingEvent event);
}
