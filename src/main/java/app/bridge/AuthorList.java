/*
 * Lists the authors named in the editor document's revision tracker, wrapping each name in an
 * AuthorVisibility. Every method re-reads the active author names, so results follow the tracker's
 * current state and nothing is cached.
 */
package app.bridge;

public class AuthorList implements app.api.text.RevisionAuthors {
	private app.doc.util.TextEditor document;

	public AuthorList(app.doc.util.TextEditor document) {
		this.document = document;
	}

	@Override
	public app.api.text.RevisionAuthor[] getAuthors() {
		app.style2.RevisionTracker rt = ((app.style2.WpDocument) document.getDocument()).getRevisionTracker();
		String[] names = rt.getActiveAuthors();
		// A null name array gives an empty array here and a count of 0 in getCount.
		if (names == null)
			return new AuthorVisibility[0];
		AuthorVisibility[] authors = new AuthorVisibility[names.length];
		for (int i = 0; i < authors.length; i++) {
			authors[i] = new AuthorVisibility(document, names[i]);
		}
		return authors;
	}

	@Override
	public int getCount() {
		app.style2.RevisionTracker rt = ((app.style2.WpDocument) document.getDocument()).getRevisionTracker();
		String[] names = rt.getActiveAuthors();
		int count = 0;
		if (names != null)
			count = names.length;
		return count;
	}

	@Override
	public app.api.text.RevisionAuthor findAuthor(String name) {
		AuthorVisibility av = null;
		app.style2.RevisionTracker rt = ((app.style2.WpDocument) document.getDocument()).getRevisionTracker();
		String[] names = rt.getActiveAuthors();
		if (names == null)
			return null;
		for (int i = 0; i < names.length; i++) {
			// name must be non-null; the match is exact and the first equal entry wins, otherwise
			// null is returned.
			if (name.equals(names[i])) {
				av = new AuthorVisibility(document, names[i]);
				break;
			}
		}
		return av;
	}
}
