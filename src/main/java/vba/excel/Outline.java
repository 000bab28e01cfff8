package vba.excel;

import app.sheet.selection2.DrawingObjects;

import vba.office.OfficeBaseImpl;

/**
 * The outline of a worksheet, as Worksheet.getOutline hands it out: the sheet's outline settings
 * and level collapsing.
 */
public class Outline extends OfficeBaseImpl {

	private DrawingObjects mOutline;

	public Outline(Object application, Object parent, DrawingObjects outline) {
		super(application, parent);
		mOutline = outline;
	}
}
