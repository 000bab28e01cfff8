/*
 * Lists COM add-ins through ENativeMethods, making a new ComAddIn wrapper on each lookup.
 */
package app.control;

import app.core.api.ComAddInCollection;
import app.core.api.ComAddInItem;

import emo.enative.ENativeMethods;
import emo.system.AppContext2;

public class ComAddInList implements ComAddInCollection {

	private AppContext2 editor;

	public ComAddInList(AppContext2 editor) {
		this.editor = editor;
	}

	@Override
	public int getCount() {
		return ENativeMethods.getCOMAddInsCount();
	}

	@Override
	public ComAddInItem getAddIn(Object progIDOrIndex) {
		ComAddInItem item = null;
		// Only Integer keys are looked up; a negative index, a zero handle or any other key type
		// gives null.
		if (progIDOrIndex instanceof Integer) {
			long handle = ((Integer) progIDOrIndex).intValue() < 0 ? 0
					: ENativeMethods
							.COMAddInsItem(((Integer) progIDOrIndex).intValue());
			if (handle != 0) {
				item = new ComAddIn(editor, handle);
			}
		}
		return item;
	}

	@Override
	public void updateAddIns() {
		ENativeMethods.COMAddInsUpdate();
	}
}
