package app.style2;

import app.attrs.TextDocument;
import app.doc.model.RootStore;
import emo.doors.DoorData;

/**
 * The document of the word processor: a text document of the given type over the stores of a
 * DoorData.
 */
public class WpDocument extends TextDocument {
    private RevisionTracker revisionTracker;

    public WpDocument(DoorData doc) {
        super(doc);
    }

    public WpDocument(DoorData doc, int docType) {
        super(doc, docType);
    }

    public WpDocument(DoorData doc, int docType, RootStore root) {
        super(doc, docType, root);
    }

    /** The tracker of the revisions (tracked insertions, deletions and formatting) of this document. */
    public synchronized RevisionTracker getRevisionTracker() {
        if (this.revisionTracker == null) {
            this.revisionTracker = new RevisionTracker(this);
        }
        return this.revisionTracker;
    }
}
