/*
 * Footnote form of Note whose delete passes through invoke to deleteImpl, which clears the note's
 * reference range in the document.
 */
package vba.word;

import tools.word.model.NoteRecord;

public class Footnote extends Note {
	private static final short clsid = 81;
	public Footnote(Application app, Object parent, NoteRecord adjacent) {			
		super(app, parent, adjacent);
	}
	
	//1.删除Footnote对象
	@Override
	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}
	@Override
	public void deleteImpl() {
		writeLog("Footnote::delete");
		Range range=getReference();
		long start=range.getStart();
		long end=range.getEnd();
		// An empty reference range is widened by one position so clearRange has content to remove.
		// For example, start = end = 50 becomes 50..51.
		if (start==end) {
			range.setEnd(end+1);
		}
		range.getMRange().clearRange();
	}
}
