/*
 * Represents one revision drawn from a RevisionList's rows, where each revision takes five
 * consecutive objects: start and end as Long, then a type as Byte. The constructor snapshots
 * author, date, type and text and keeps the range in the form returned by mapLayoutBack; each
 * range-based method maps it forward again with mapLayoutForward. Navigation reloads the list's
 * rows and finds this revision by matching its forward-mapped range, so neighbours are found by
 * position, not by a stored index. Accepting and rejecting act only when isInRevision allows it.
 */
package app.bridge;

import java.util.ArrayList;

public class RevisionCursor implements app.api.text.Revision {
	/**
	 * Set once by load; author, date and text keep their defaults when no matching record is
	 * found.
	 */
	private String author;
	private long date;
	private int type;
	private String text;
	/**
	 * Back-mapped range; load truncates it to int before storing it in these longs.
	 */
	private long start;
	private long end;
	private app.doc.util.TextEditor document;
	private RevisionList list;

	/**
	 * rpps is the flat five-per-revision row array and pos a revision index in it; an out-of-range
	 * pos makes load throw ArrayIndexOutOfBoundsException.
	 */
	public RevisionCursor(app.doc.util.TextEditor document, RevisionList list, Object[] rpps, int pos) {
		this.document = document;
		this.list = list;
		load(rpps, pos);
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public long getDate() {
		return date;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public tools.word.model.Host getRange() {
		// Layout 1L and a 0 precede the range; the mapped start and end come back in elements 2
		// and 3.
		long[] l = new long[] { 1L, 0, (long) start, (long) end };
		l = DocumentActions.mapLayoutForward(document, l);
		long s = l[2];
		long e = l[3];
		return new TextRange3(document, s, e);
	}

	@Override
	public app.api.text.Revision getPrevious() {
		int currentIndex = findIndex();
		// No match (-1) and the first revision (0) both have no predecessor.
		if (currentIndex <= 0)
			return null;

		// Fresh rows let the new cursor reflect the document as it is now.
		Object[] revisionObjects = list.loadRows();
		return new RevisionCursor(document, list, revisionObjects, currentIndex - 1);
	}

	@Override
	public app.api.text.Revision getNext() {
		int currentIndex = findIndex();
		if (currentIndex < 0)
			return null;

		Object[] revisionObjects = list.loadRows();
		if (revisionObjects == null)
			return null;

		// Five objects per revision: 20 objects give 4 revisions, so from index 3 there is no
		// next.
		int nCount = revisionObjects.length / 5;
		if (currentIndex + 1 >= nCount)
			return null;

		return new RevisionCursor(document, list, revisionObjects, currentIndex + 1);
	}

	@Override
	public void applyRevision() {
		{
			long[] l = new long[] { 1L, 0, (long) start, (long) end };
			l = DocumentActions.mapLayoutForward(document, l);
			long s = l[2];
			long e = l[3];
			// The whole mapped array, header included, goes to the action handler.
			if (isInRevision())
				document.getActionHandler().acceptRevisions(document, l);
		}
	}

	@Override
	public void clearRevision() {
		{
			long[] l = new long[] { 1L, 0, (long) start, (long) end };
			l = DocumentActions.mapLayoutForward(document, l);
			long s = l[2];
			long e = l[3];
			if (isInRevision())
				document.getActionHandler().rejectRevisions(document, false, l);
		}
	}

	// Index of this revision in the list, matched on its mapped range.
	@Override
	public int findIndex() {
		{
			long layout = 1L;
			long[] ranges = DocumentActions.mapLayoutForward(document, new long[] { layout, 0, (long) start, (long) end });

			long start1 = ranges[2];
			long end1 = ranges[3];

			Object[] revisionObjects = list.loadRows();
			// No rows gives -1, which getPrevious and getNext treat as having no neighbour.
			if (revisionObjects == null)
				return -1;

			int nCount = revisionObjects.length / 5;
			Object[] pps = new Object[5];
			// The first row whose Long start and end equal the forward-mapped range is taken as
			// this revision.
			for (int j = 0; j < nCount; j++) {
				pps[0] = revisionObjects[5 * j];
				pps[1] = revisionObjects[5 * j + 1];
				pps[2] = revisionObjects[5 * j + 2];
				pps[3] = revisionObjects[5 * j + 3];
				pps[4] = revisionObjects[5 * j + 4];
				long cStart = (Long) pps[0];
				long cEnd = (Long) pps[1];
				if (start1 == cStart && end1 == cEnd)
					return j;
			}
		}
		return 0;
	}

	public boolean isInRevision() {
		// States 0 to 4 allow the action and state 5 forbids it; any other state falls through to
		// checking the mapped range against the ranges from LockedTextHelper.getRanges.
		int nDocState = app.doc.util.DocumentHelper.getDocState(document.getDocument());
		if (nDocState == 0 || nDocState == 1 || nDocState == 3 || nDocState == 4
				|| nDocState == 2)
			return true;
		else if (nDocState == 5)
			return false;

		long[] l = new long[] { 1L, 0, (long) start, (long) end };
		l = DocumentActions.mapLayoutForward(document, l);
		long s = l[2];
		long e = l[3];
		return isInRange(document, s, e);
	}

	// Whether [s, e] lies inside one of the ranges, which are listed as start/end pairs.
	private boolean isInRange(app.doc.util.TextEditor te, long s, long e) {
		ArrayList array = app.editor.input.LockedTextHelper.getRanges(te.getDocument());
		for (int i = 0; i < array.size(); i += 2) {
			long VS = (Long) array.get(i);
			long VE = (Long) array.get(i + 1);
			// The early break relies on the ranges being in ascending start order.
			if (e < VS)
				break;
			// With a range [10, 20], the spans [10, 20] and [12, 15] pass, while [20, 20] fails on
			// s < VE and [10, 10] fails on e > VS.
			if (s >= VS && e <= VE && s < VE && e > VS) {
				return true;
			}
		}
		return false;
	}

	// Reads type, date, author and text of the revision at pos.
	private void load(Object[] revisionObjects, int pos) {
		app.doc.model.DocumentModel doc = document.getDocument();

		Object[] pps = new Object[5];
		// Row pos starts at 5 * pos, so pos 2 reads elements 10 to 14.
		pps[0] = revisionObjects[5 * pos];
		pps[1] = revisionObjects[5 * pos + 1];
		pps[2] = revisionObjects[5 * pos + 2];
		pps[3] = revisionObjects[5 * pos + 3];
		pps[4] = revisionObjects[5 * pos + 4];
		long cpFrom = (Long) pps[0];
		app.style2.AttrStyleManager styleManager = (app.style2.AttrStyleManager) doc.getStyleManager();
		long cpTo = (Long) pps[1];

		{
			long[] l = DocumentActions.mapLayoutBack(document, new long[] { 1L, 0, cpFrom, cpTo });
			start = (int) l[2];
			end = (int) l[3];
			type = ((Byte) pps[2]).byteValue();
			int[] run;
			int pos1;
			short[] xst;
			// Type 19 reads the paragraph element at cpFrom and type 17 the section run, both
			// using record 0; other types use the leaf element and scan for a record whose value
			// equals the type.
			if (type == 19) {
				app.doc.model.TextRun prun = doc.getParagraphElement(cpFrom);
				run = styleManager.getRevisions(prun);
				int count = styleManager.countRecords(run);
				if (count > 0) {
					int size = app.style2.SprmUtil.getValue(prun.getCellRef(), 16362);
					xst = app.style2.CellLookup.getAttrTable(doc).getAttrs(268435468, size);
					pos1 = prun.getCachedAttr();
					text = app.style2.SprmUtil.formatText(
							app.style2.SprmUtil.merge(app.style2.CellLookup.getAttrTable(doc).getAttrs(268435468, pos1), xst, styleManager), -1, doc,
							xst);
					date = styleManager.getRevisionTime(run, 0);
					author = styleManager.getRevisionAuthor(run, 0);
				}
			} else if (type == 17) {
				app.doc.model.TextRun prun = doc.getSectionRun(cpFrom);
				run = styleManager.getRevisions(prun);
				int count = styleManager.countRecords(run);
				if (count > 0) {
					int size = app.style2.SprmUtil.getValue(prun.getCellRef(), 16362);
					xst = app.style2.CellLookup.getAttrTable(doc).getAttrs(268435469, size);
					pos1 = prun.getCachedAttr();
					text = app.style2.SprmUtil.formatText(
							app.style2.SprmUtil.merge(app.style2.CellLookup.getAttrTable(doc).getAttrs(268435469, pos1), xst, styleManager), -1, doc,
							xst);
					date = styleManager.getRevisionTime(run, 0);
					author = styleManager.getRevisionAuthor(run, 0);
				}
			} else {
				app.doc.model.TextRun prun = doc.getLeafElement(cpFrom);
				run = styleManager.getRevisions(prun);
				int count = styleManager.countRecords(run);
				// Only the first matching record is used; with none, author, date and text stay
				// unset.
				for (int i = 0; i < count; i++) {
					if (styleManager.getRecordValue(run, i) == type) {
						if (type == 12) {
							int size = app.style2.SprmUtil.getValue(prun.getCellRef(), 16362);
							xst = app.style2.CellLookup.getAttrTable(doc).getAttrs(268435470, size);
							pos1 = prun.getCachedAttr();
							text = app.style2.SprmUtil.formatText(
									app.style2.SprmUtil.merge(app.style2.CellLookup.getAttrTable(doc).getAttrs(268435470, pos1), xst, styleManager), -1,
									doc, xst);
						} else {
							// Reads cpTo - cpFrom positions starting at cpFrom; a null result
							// leaves the loop before date and author are set.
							app.attrs.DecodedText dt = app.word.style.TextReader.readText(doc, cpFrom, cpTo - cpFrom);
							if (dt == null)
								break;
							text = dt.toString();
						}
						date = styleManager.getRevisionTime(run, i);
						author = styleManager.getRevisionAuthor(run, i);
						break;
					}
				}
			}
		}
	}
}
