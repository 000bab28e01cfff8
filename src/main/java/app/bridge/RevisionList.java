/*
 * Exposes the revisions in a text range and a block of integer view settings through the Revisions
 * interface. Each call fetches revisions again from CommentRangeTracker as a flat array with five
 * entries per revision, so counts and cursors reflect the document at call time. The settings are
 * one int array read from the document at cell 19, 3. setSlot writes an element in place, notifies
 * the style manager and refreshes the selection. Zoom keeps the percent in slot 10 and the mode in
 * slot 11, and updateZoom recomputes slot 10 from page metrics when the mode changes.
 */
package app.bridge;

import game.commonkit.DlgUtility;

public class RevisionList implements app.api.doc.Revisions {
	/**
	 * Start and end of this range bound every revision query.
	 */
	private tools.word.model.Host range;

	private app.doc.util.TextEditor document;

	public RevisionList(app.doc.util.TextEditor document, tools.word.model.Host range) {
		this.range = range;
		this.document = document;
	}

	@Override
	public int getCount() {
		app.style2.CommentRangeTracker util = new app.style2.CommentRangeTracker();
		Object[] pps = util.getRangeObjectsWithin(document.getDocument(), range.getStart(), range.getEnd(), true);
		if (pps == null)
			return 0;
		// Five entries make one revision, so 15 entries give 3; integer division drops a trailing
		// partial group.
		return pps.length / 5;
	}

	@Override
	public app.api.text.Revision getCursor(int index) {
		app.style2.CommentRangeTracker util = new app.style2.CommentRangeTracker();
		Object[] pps = util.getRangeObjectsWithin(document.getDocument(), range.getStart(), range.getEnd(), true);
		if (pps == null)
			return null;
		int count = pps.length / 5;
		// An out-of-range index, including any index on an empty range, yields null instead of
		// throwing.
		if (index < 0 || index >= count)
			return null;
		// The cursor receives the whole array and this list, so it can reach its neighbours
		// through getNext.
		return new RevisionCursor(document, this, pps, index);
	}

	@Override
	public void applyAll() {
		app.api.text.Revision iter = getCursor(0);
		while (iter != null) {
			// The next cursor is fetched before the current revision is applied, so the walk does
			// not depend on the document after the change.
			app.api.text.Revision next = iter.getNext();
			iter.applyRevision();
			iter = next;
		}
	}

	@Override
	public void clearAll() {
		app.api.text.Revision iter = getCursor(0);
		while (iter != null) {
			app.api.text.Revision next = iter.getNext();
			// Only cursors reporting isInRevision are cleared; the cast holds because getCursor
			// only creates RevisionCursor objects.
			if (((RevisionCursor) iter).isInRevision())
				iter.clearRevision();
			iter = next;
		}
	}

	public app.doc.util.TextEditor getDocument() {
		return document;
	}

	private void setSlot(int n, int v) {
		app.doc.model.DocumentModel doc = document.getDocument();
		// The array from the lookup is changed in place and then passed to notifyIfApplicable; an
		// n outside its length throws ArrayIndexOutOfBoundsException.
		int[] run = (int[]) app.style2.CellLookup.getValueAt(doc.getDocument(), 19, 3);
		run[n] = v;
		app.style2.AttrStyleManager.notifyIfApplicable(doc, doc.getDocument(), 19, 3, run);
		app.editor.input.SelectionUtil.refresh(document);
	}

	private int getSlot(int n) {
		int[] run = (int[]) app.style2.CellLookup.getValueAt(document.getDocument().getDocument(), 19, 3);
		return run[n];
	}

	@Override
	public void setSlot1(int v) {
		setSlot(1, v);
	}

	@Override
	public int getSlot1() {
		return getSlot(1);
	}

	@Override
	public int getDocState() {
		return DocumentActions.getDocState(document);
	}

	@Override
	public void setAutoMode(boolean enable) {
		DocumentActions.setAutoMode(document, enable);
	}

	@Override
	public void setSlot0(int v) {
		setSlot(0, v);
	}

	@Override
	public int getSlot0() {
		return getSlot(0);
	}

	@Override
	public void setSlot3(int v) {
		setSlot(3, v);
	}

	@Override
	public int getSlot3() {
		return getSlot(3);
	}

	@Override
	public void setSlot5(int v) {
		setSlot(5, v);
	}

	@Override
	public int getSlot5() {
		return getSlot(5);
	}

	@Override
	public void setSlot2(int v) {
		setSlot(2, v);
	}

	@Override
	public int getSlot2() {
		return getSlot(2);
	}

	@Override
	public void setSlot4(int v) {
		setSlot(4, v);
	}

	@Override
	public int getSlot4() {
		return getSlot(4);
	}

	@Override
	public void setSlot6(int v) {
		setSlot(6, v);
	}

	@Override
	public int getSlot6() {
		return getSlot(6);
	}

	@Override
	public void setSlot7(int v) {
		setSlot(7, v);
	}

	@Override
	public int getSlot7() {
		return getSlot(7);
	}

	@Override
	public void setSlot9(int v) {
		setSlot(9, v);
	}

	@Override
	public int getSlot9() {
		return getSlot(9);
	}

	@Override
	public void setZoom(float fZoom) {
		// In mode 0 the factor is stored directly as a percent, so 1.25 becomes 125. In other
		// modes, adjustZoom adjusts the percent against the component first. The cast truncates,
		// so 0.999 gives 99.
		if (getSlot(11) == 0)
			setSlot(10, (int) (fZoom * 100.0F));
		else
			setSlot(10, (int) DlgUtility.adjustZoom(document.getComponent(), fZoom * 100.0F));
	}

	@Override
	public float getZoom() {
		// Returns the stored percent, such as 125.0, not the 1.25 factor that setZoom takes.
		return getSlot(10);
	}

	@Override
	public void setZoomMode(int nZoomType) {
		// Setting the current mode again does nothing, so slot 10 is not recomputed.
		if (getSlot(11) == nZoomType)
			return;
		setSlot(11, nZoomType);
		// The mode is stored first, and updateZoom then rewrites slot 10 for that mode.
		updateZoom(nZoomType);
	}

	@Override
	public int getZoomMode() {
		return getSlot(11);
	}

	@Override
	public void setSlot12(int v) {
		setSlot(12, v);
	}

	@Override
	public int getSlot12() {
		return getSlot(12);
	}

	@Override
	public void setFlag13(boolean enabled) {
		setSlot(13, enabled ? 1 : 0);
	}

	@Override
	public boolean isFlag13() {
		// Only a stored 1 reads as true; every other value gives false.
		int nShowBlankCharacter = getSlot(13);
		if (nShowBlankCharacter == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setSlot14(int v) {
		setSlot(14, v);
	}

	@Override
	public int getSlot14() {
		return getSlot(14);
	}

	@Override
	public float getSuggestedZoom() {
		app.doc.model.DocumentModel doc = document.getDocument();
		app.style2.AttrStyleManager asm = (app.style2.AttrStyleManager) doc.getStyleManager();

		long start = document.getCaret().getStart();
		long end = document.getCaret().getEnd();

		// For a reversed selection, the end is used as the starting position.
		if (start > end) {
			start = end;
			document.getCaret().getStart();
		}
		start = app.border.BorderUtil.resolveSelectionTarget(document, start);

		app.doc.model.TextRun itm = doc.getParagraphElement(start);
		app.doc.model.CellRef pn = itm.getCellRef();
		// The paragraph's cell supplies the section properties, which give the field width, and
		// the margin properties, which give the left and right margins.
		short[] sep = asm.getSectionProperties(pn);
		short[] sap = asm.getMarginProperties(pn);

		float fieldWidth = asm.getFieldWidth(sep);
		float fLeft = asm.getLeftMargin(sap);
		float fRight = asm.getRightMargin(sap);
		// Slot 12 selects the margin to subtract: 0 selects the left margin, and any other value
		// selects the right.
		int nDrawTextBoundary = getSlot(12);

		// computeZoom receives twice the field width minus that margin. Its result is rounded to
		// two decimals, so 1.2345 becomes 123.45, then 123, then 1.23.
		final float fZoom = Math.round(
				100f * DlgUtility.computeZoom(document.getComponent(), fieldWidth + fieldWidth - (nDrawTextBoundary == 0 ? fLeft : fRight)))
				/ 100f;
		return fZoom;
	}

	@Override
	public void setCurrentLayoutItem(int nCurrentLayout) {
		DocumentActions.setCurrentLayoutItem(document, nCurrentLayout);
	}

	// Recomputes the stored zoom (slot 10) for the new zoom mode.
	private void updateZoom(int nZoomType) {
		app.doc.model.DocumentModel doc = document.getDocument();
		app.style2.AttrStyleManager asm = (app.style2.AttrStyleManager) doc.getStyleManager();

		long start = document.getCaret().getStart();
		long end = document.getCaret().getEnd();

		if (start > end) {
			start = end;
			document.getCaret().getStart();
		}
		start = app.border.BorderUtil.resolveSelectionTarget(document, start);

		app.doc.model.TextRun itm = doc.getParagraphElement(start);
		app.doc.model.CellRef pn = itm.getCellRef();
		short[] sep = asm.getSectionProperties(pn);
		short[] sap = asm.getMarginProperties(pn);

		float fieldWidth = asm.getFieldWidth(sep);
		float fLeft = asm.getLeftMargin(sap);
		float fRight = asm.getRightMargin(sap);
		int nDrawTextBoundary = getSlot(12);

		if (nZoomType == 1) {
			// Slot 10 holds a percent, so 125 becomes 1.25 here.
			float fZoom = getSlot(10) / 100f;
			// Example with fieldWidth 600, margin 50 and zoom 1.25: 600 + 7.5 - 50 = 557.5, and
			// 557.5 × 1.25 = 696.875, which is stored as 696.
			float fResult = (fieldWidth + fieldWidth * fZoom / 100 - (nDrawTextBoundary == 0 ? fLeft : fRight)) * fZoom / 100 * 100;

			setSlot(10, (int) (fResult));

		} else {
			float fZoom = getSlot(10) / 100f;
			float fBound = nDrawTextBoundary == 0 ? fLeft : fRight;
			// This is the positive root of fieldWidth·x² + (fieldWidth − margin)·x − zoom = 0,
			// scaled by 10000. With 600, 50 and 1.25: sqrt(302500 + 3000) ≈ 552.72; adding 50 and
			// subtracting 600 gives 2.72; 2.72 / 1200 × 10000 ≈ 22.67, which is stored as 22.
			float fResult = (float) (Math.sqrt((fieldWidth - fBound) * (fieldWidth - fBound) + 4 * fieldWidth * fZoom) + fBound - fieldWidth)
					/ (2 * fieldWidth) * 100 * 100;
			final int nZoom = (int) (fResult);

			setSlot(10, nZoom);
		}
	}

	/**
	 * The raw flat array is returned unchanged and can be null, a case getCount counts as zero
	 * revisions.
	 */
	public Object[] loadRows() {
		app.style2.CommentRangeTracker util = new app.style2.CommentRangeTracker();
		Object[] pps = util.getRangeObjectsWithin(document.getDocument(), range.getStart(), range.getEnd(), true);
		return pps;
	}
}
