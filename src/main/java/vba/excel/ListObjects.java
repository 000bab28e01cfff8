package vba.excel;

import app.sheet.selection2.SelectionList;

import vba.office.OfficeBaseImpl;

/**
 * The list objects of a worksheet, as Worksheet.getListObjects hands them out: the sheet's list
 * of filter views.
 */
public class ListObjects extends OfficeBaseImpl {

	private SelectionList mListObjects;

	public ListObjects(Object application, Object parent, SelectionList listObjects) {
		super(application, parent);
		mListObjects = listObjects;
	}
}
