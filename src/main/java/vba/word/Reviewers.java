package vba.word;

import app.api.text.RevisionAuthor;
import app.api.text.RevisionAuthors;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * VBA collection of the reviewers of a document: the authors of its tracked revisions.
 */
public class Reviewers extends OfficeBaseImpl {

    private RevisionAuthors mAuthors;

    public Reviewers(Application app, Object parent, RevisionAuthors authors) {
        super(app, parent);
        mAuthors = authors;
    }

    public int getCount() {
        writeLog("Reviewers::getCount");
        return mAuthors.getCount();
    }

    /**
     * The reviewer of the name, or of the 1-based index; null where the document has none such.
     */
    public Reviewer item(Object index) {
        writeLog("Reviewers::item(" + index + ")");
        if (index == null) {
            return null;
        }
        RevisionAuthor author;
        if (index instanceof String) {
            author = mAuthors.findAuthor((String) index);
        } else {
            long n;
            try {
                n = Utilities.getDefaultArgByLong(index, 1L);
            } catch (Exception e) {
                return null;
            }
            RevisionAuthor[] authors = mAuthors.getAuthors();
            author = n >= 1 && n <= authors.length ? authors[(int) n - 1] : null;
        }
        return author == null ? null : new Reviewer((Application) getApplication(), this, author);
    }
}
