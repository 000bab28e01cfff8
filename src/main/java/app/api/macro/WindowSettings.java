package app.api.macro;

/**
 * The commands bound to the bodies of a window's document, as the macro object model runs them:
 * one for a single view, two for a split one (app.control.CommandBindingProvider).
 */
public interface WindowSettings {

	/** The binding of the body at index, or null for an index out of range. */
	WindowFormat getBinding(int index);

	/** How many bodies the window's document has bound. */
	int getBindingCount();
}
