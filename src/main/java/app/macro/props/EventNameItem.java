/*
 * Pairs an event name, fixed at construction, with a mutable selected flag that starts false.
 */
package app.macro.props;

public final class EventNameItem {

	private final String name;
	private boolean selected;

	public EventNameItem(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final boolean isSelected() {
		return selected;
	}
	
	public final void setSelected(boolean v) {
		selected = v;
	}
}
