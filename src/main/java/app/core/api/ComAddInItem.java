package app.core.api;

/**
 * One COM add-in registered with the application: its identity, its description, whether it is
 * connected, and an object the macro layer may attach to it.
 */
public interface ComAddInItem {

	/** Whether the add-in is loaded and connected. */
	boolean isConnected();

	/** Connects the add-in, or disconnects it. */
	void setConnected(boolean connected);

	/** The text that describes the add-in. */
	String getDescription();

	void setDescription(String description);

	/** The object the add-in exposes to macros. */
	Object getExtra();

	void setExtra(Object extra);

	/** The class id of the add-in. */
	String getGuid();

	/** The programmatic id the add-in is registered under. */
	String getProgId();
}
