/*
 * Wraps one revision of a document for macros, keeping the revision cursor it is built with;
 * getMRevision hands that same cursor back to callers.
 */
package vba.word;

import app.bridge.RevisionCursor;

import vba.office.OfficeBaseImpl;

/**
 * 修订：文档中的一处修订，由修订列表中的游标给出。
 */
public class Revision extends OfficeBaseImpl {

    private final RevisionCursor mRevision;

    public Revision(Object application, Object parent, RevisionCursor revision) {
        super(application, parent);
        this.mRevision = revision;
    }

    public RevisionCursor getMRevision() {
        return mRevision;
    }
}
