package ui.controls;

/**
 * An entry of a SelectionListBase: its value and whether it is checked.
 */
public class ListItem {

	private final Object value;
	private boolean selected;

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

	public String toString() {
		return String.valueOf(value);
	}
}
