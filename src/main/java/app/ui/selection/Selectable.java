package app.ui.selection;

/**
 * A document whose objects the user may select, as its stored selectable flag says.
 */
public interface Selectable {

	/** Whether the document's objects can be selected. */
	boolean isSelectable();

	/** Sets whether the document's objects can be selected. */
	void setSelectable(boolean selectable);
}
