package ui.controls;

/**
 * An entry of a SelectionListBase: its value and whether it is checked.
 */
public class ListItem {

	private final Object value;
	private boolean selected;
	private boolean indeterminate;

	public ListItem(String text) {
		this(text, false);
	}

	public ListItem(Object value, boolean selected) {
		this.value = value;
		this.selected = selected;
	}

	public Object getValue() {
		return value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Checks the entry when it is unchecked, and unchecks it when it is checked. */
	public void setOppositeSelected() {
		selected = !selected;
	}

	/** Whether the entry shows as half checked (some of what it stands for is checked). */
	public boolean isIndeterminate() {
		return indeterminate;
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
