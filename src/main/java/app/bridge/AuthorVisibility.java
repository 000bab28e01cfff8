/*
 * Reports and changes whether one named revision author's changes are shown, through the
 * RevisionAuthor interface. Both isHidden and setHidden find the author's position by a linear
 * search of the tracker's active-author list, and pass that short index to the tracker. setHidden
 * wraps the change in an edit session on the editor, then refreshes the selection and the view.
 */
package app.bridge;

public class AuthorVisibility implements app.api.text.RevisionAuthor {
	private app.doc.util.TextEditor document;
	private String authorName;

	public AuthorVisibility(app.doc.util.TextEditor document, String authorName) {
		this.document = document;
		this.authorName = authorName;
	}

	@Override
	public boolean isHidden() {
		app.style2.RevisionTracker rt = ((app.style2.WpDocument) document.getDocument()).getRevisionTracker();
		String[] names = rt.getActiveAuthors();
		// Stays -1 when the names array is null or holds no equal entry, and that value is passed
		// to the tracker as is.
		short idx = -1;
		if (names != null) {
			for (short i = 0; i < names.length; i++) {
				if (authorName.equals(names[i])) {
					idx = i;
					break;
				}
			}
		}
		boolean hidden = !rt.isAuthorVisible(idx);
		return hidden;
	}

	@Override
	public String getAuthorName() {
		return authorName;
	}

	@Override
	public void setHidden(boolean hidden) {
		app.doc.model.DocumentModel doc = document.getDocument();
		// Any edit in progress is stopped before a new one begins, so that beginEdit and endEdit
		// group the visibility change.
		document.stopEditing();
		document.beginEdit();

		Object[] pps = new Object[4];
		for (int i = 0; i < pps.length; i++) {
			pps[i] = app.style2.CellLookup.getValueAt(doc.getProperties(), 19, i);
		}
		Object[] umfpps = new Object[pps.length];
		System.arraycopy(pps, 0, umfpps, 0, pps.length);

		app.style2.RevisionTracker rt = ((app.style2.WpDocument) document.getDocument()).getRevisionTracker();
		String[] names = rt.getActiveAuthors();
		short idx = -1;
		if (names != null) {
			for (short i = 0; i < names.length; i++) {
				if (authorName.equals(names[i])) {
					idx = i;
					break;
				}
			}
		}
		// The tracker stores visibility rather than hiddenness, so the flag is inverted.
		rt.setAuthorVisible(idx, !hidden);
		app.editor.input.SelectionUtil.refresh(document);

		Object[] rfpps = new Object[4];
		for (int i = 0; i < umfpps.length; i++) {
			rfpps[i] = app.style2.CellLookup.getValueAt(doc.getProperties(), 19, i);
		}
		System.arraycopy(rfpps, 0, new Object[rfpps.length], 0, rfpps.length);

		// The edit is closed first, then the caret is marked changed, the edit is named and the
		// action handler updates the view.
		document.endEdit();
		document.getCaret().setChanged(true);
		document.setEditName("改变修订显示状态");
		document.getActionHandler().updateView(document, 4);
	}
}
