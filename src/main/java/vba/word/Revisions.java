package vba.word;

import app.bridge.RevisionList;

import vba.office.OfficeBaseImpl;

/**
 * 修订集合：一个区域中的修订。<p>
 * Accepting or rejecting them all goes through the range's revision list.
 */
public class Revisions extends OfficeBaseImpl {

    private final RevisionList mRevisions;

    public Revisions(Object application, Object parent, Range range, RevisionList revisions) {
        super(application, parent);
        this.mRevisions = revisions;
    }

    /**
     * Accepts every revision of the range.
     */
    public void acceptAll() {
        writeLog("Revisions::acceptAll");
        mRevisions.applyAll();
    }

    /**
     * Rejects every revision of the range.
     */
    public void rejectAll() {
        writeLog("Revisions::rejectAll");
        mRevisions.clearAll();
    }

    /**
     * Sets how the document's editor shows the revisions.
     */
    public void setViewType(int type) {
        writeLog("Revisions::setViewType(" + type + ")");
        mRevisions.getDocument().setViewType(type);
    }
}
