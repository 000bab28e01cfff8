package vba.excel;

import app.sheet.selection2.SelectionView;

import vba.office.OfficeBaseImpl;

/**
 * The list object that holds a range, as Range.getListObject hands it out: the filter view found
 * at the range.
 */
public class ListObject extends OfficeBaseImpl {

	private SelectionView mListObject;

	public ListObject(Object application, Object parent, SelectionView listObject) {
		super(application, parent);
		mListObject = listObject;
	}
}
