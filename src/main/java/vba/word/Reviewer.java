package vba.word;

import app.api.text.RevisionAuthor;

import vba.office.OfficeBaseImpl;

/**
 * Wraps one reviewer of a document: whether the revisions made under that author's name show.
 */
public class Reviewer extends OfficeBaseImpl {

    private RevisionAuthor mAuthor;

    public Reviewer(Application app, Object parent, RevisionAuthor author) {
        super(app, parent);
        mAuthor = author;
    }

    /** Shows or hides the reviewer's revisions. */
    public void setVisible(boolean visible) {
        writeLog("Reviewer::setVisible(" + visible + ")");
        mAuthor.setHidden(!visible);
    }
}
