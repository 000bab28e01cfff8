package vba.excel;

import emo.interfaces.ss.ma.CellRange;

import vba.office.OfficeBaseImpl;

/**
 * The areas of a range, as Range.getAreas hands them to macros: the blocks of cells of the range
 * it is made over.
 */
public class Areas extends OfficeBaseImpl {

	private static final short clsid = 2002;

	private CellRange mRange;

	public Areas(Object app, Range parent, CellRange range) {
		super(app, parent);
		this.mRange = range;
	}
}
