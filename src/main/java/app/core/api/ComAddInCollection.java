package app.core.api;

/**
 * The COM add-ins registered with the application.
 */
public interface ComAddInCollection {

	/** The number of add-ins. */
	int getCount();

	/** The add-in at an index (an Integer) or under a programmatic id; null when there is none. */
	ComAddInItem getAddIn(Object progIDOrIndex);

	/** Reads the list of add-ins again from the registry. */
	void updateAddIns();
}
