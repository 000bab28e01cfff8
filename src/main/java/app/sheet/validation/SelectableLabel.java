/*
 * A label with a selected flag and its owning dropdown; setSelected here ignores dirty, and
 * DayLabel overrides it.
 */
package app.sheet.validation;

import emo.ebeans.ELabel;

class SelectableLabel extends ELabel {
	protected boolean selected;
	final ValidationDropdown owner;

	public SelectableLabel(ValidationDropdown dropdown, String string) {
		super(string);
		this.owner = dropdown;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selectd, boolean dirty) {
		selected = selectd;
	}

}
